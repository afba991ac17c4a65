/*
 * Loads and saves two XML settings files, conf/conf.xml and conf/login.xml, under the process
 * working directory using a Jackson XmlMapper. It also fills a JavaFX HBox as a green or red
 * status bar, sends a form-encoded HTTPS POST and returns the response body, and formats byte
 * counts. The load and save methods log failures rather than throwing, and return a default object
 * or false, so callers always get a usable value back. Every file path is built from the working
 * directory captured when the instance is created.
 */
package de.evretra.localsync.util;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import de.evretra.localsync.model.Conf;
import de.evretra.localsync.model.Login;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

public class Utils {
	/**
	 * The empty path is resolved against the working directory when the instance is created; every
	 * conf and image path below is this absolute string plus a relative suffix.
	 */
	Path currentRelativePath = Paths.get("");
    String currentPath = currentRelativePath.toAbsolutePath().toString();
    
	private static final Logger log4j = Logger.getLogger(Utils.class);
	
	public String getCurrentPath () {
		return this.currentPath;
	}
	
	/**
	 * Starts from a freshly constructed Conf and keeps it when the file is missing or parsing
	 * throws; both cases are only logged, so a caller cannot tell defaults from loaded values.
	 */
	public Conf loadConf () {
		Conf conf = new Conf();
		
		try {
	        XmlMapper xmlMapper = new XmlMapper();
	        
	        File file = new File(this.currentPath+"/conf/conf.xml");
	        
	        if (file.exists()) {
		        conf = xmlMapper.readValue(inputStreamToString(new FileInputStream(file)), Conf.class);
	        } else {
	        	log4j.error("Conf-Datei nicht gefunden.");
	        }
		} catch (Exception e) {
			log4j.error("Fehler beim Laden der Konfigurationen.", e);
		}
        
		return conf;
	}
	
	/**
	 * If login.xml is absent, it is created and seeded with a default Login, so later calls read
	 * it back and saveLogin can write to it.
	 */
	public Login loadLogin () {
		Login login = new Login();
		
		try {
	        XmlMapper xmlMapper = new XmlMapper();
	        
	        File file = new File(this.currentPath+"/conf/login.xml");
	        
	        if (file.exists()) {
		        login = xmlMapper.readValue(inputStreamToString(new FileInputStream(file)), Login.class);
	        } else {
	        	// saveLogin writes only to a file that already exists, so the empty file must be
	        	// created before the call below or nothing is written.
	        	file.createNewFile();
	        	
	        	login = new Login();
	        	saveLogin (login);
	        }
		} catch (Exception e) {
			log4j.error("Fehler beim Laden der Login Informationen.", e);
		}
        
		return login;
	}
	
	/**
	 * Lines are appended without separators, so the XML reaches the mapper as one line and text
	 * that spans lines is joined. Closing the reader also closes the stream passed in.
	 */
	private static String inputStreamToString(InputStream is) throws IOException {
	    StringBuilder sb = new StringBuilder();
	    BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF8"));
	    String line;
	    while ((line = br.readLine()) != null) {
	        sb.append(line);
	    }

	    br.close();
	    return sb.toString();
	}
	
	/**
	 * Overwrites conf.xml only when it already exists; returns false without writing when the file
	 * is missing or serialisation throws.
	 */
	public boolean saveConf (Conf conf) {
		boolean success = false;
		
		try {
	        XmlMapper xmlMapper = new XmlMapper();
	        
	        File file = new File(this.currentPath+"/conf/conf.xml");
	        
	        if (file.exists()) {
	        	xmlMapper.writeValue(file, conf);
	        	
	        	success = true;
	        } else {
	        	log4j.error("Conf-Datei nicht gefunden.");
	        }
		} catch (Exception e) {
			log4j.error("Fehler beim Speichern der Konfigurationen.", e);
		}
		
		return success;
	}
	
	/**
	 * Same contract as saveConf, but for login.xml; loadLogin creates that file on first use so
	 * this can succeed.
	 */
	public boolean saveLogin (Login login) {
		boolean success = false;
		
		try {
	        XmlMapper xmlMapper = new XmlMapper();
	        
	        File file = new File(this.currentPath+"/conf/login.xml");
	        
	        if (file.exists()) {
	        	xmlMapper.writeValue(file, login);
	        	
	        	success = true;
	        } else {
	        	log4j.error("Conf-Datei nicht gefunden.");
	        }
		} catch (Exception e) {
			log4j.error("Fehler beim Speichern der Login Informationen.", e);
		}
		
		return success;
	}
	
	/**
	 * Changes the given box in place and returns the same instance. The icon is added only when
	 * the image file exists; otherwise the bar shows the label alone.
	 */
	public HBox createMessageOK (HBox hBox, String message) {
		hBox.setPrefHeight(25);
		hBox.getChildren().clear();
		hBox.setStyle("-fx-background-color: #f8fff0; -fx-border-size: 1; -fx-border-color: #bbee77;");
		
		ImageView icon = null;
		
		File iconFile = new File(this.currentPath+"/images/message-24-ok.png");
		
		if (iconFile.exists()) {
			icon = new ImageView (iconFile.toURI().toString());
		}
		
		Label label = new Label();
		label.setText(message);
		label.setStyle("-fx-text-fill: #234600; -fx-font-weight: bold;");
		
		if (icon != null) {
			hBox.getChildren().add(icon);
		}
		hBox.getChildren().add(label);
		
		return hBox;
	}
	
	/**
	 * Same layout as createMessageOK, with the error colours and error icon.
	 */
	public HBox createMessageERROR (HBox hBox, String message) {
		hBox.setPrefHeight(25);
		hBox.getChildren().clear();
		hBox.setStyle("-fx-background-color: #fef5f1; -fx-border-size: 1; -fx-border-color: #ed541d;");
		
		ImageView icon = null;
		
		File iconFile = new File(this.currentPath+"/images/message-24-error.png");
		
		if (iconFile.exists()) {
			icon = new ImageView (iconFile.toURI().toString());
		}
		
		Label label = new Label();
		label.setText(message);
		label.setStyle("-fx-text-fill: #8c2e0b; -fx-font-weight: bold;");
		
		if (icon != null) {
			hBox.getChildren().add(icon);
		}
		hBox.getChildren().add(label);
		
		return hBox;
	}
	
	/**
	 * Undoes either message method by collapsing the box to zero height and removing its children
	 * and style.
	 */
	public HBox removeMessageBox (HBox hBox) {
		hBox.setPrefHeight(0);
		hBox.getChildren().clear();
		hBox.setStyle("");
		
		return hBox;
	}
	
	/**
	 * Returns the response body, or an empty string on any failure. A connection that is not HTTPS
	 * fails the cast below and ends up in the catch block. Only non-empty parameters switch the
	 * request to POST and send a body; empty parameters leave the connection's default method.
	 */
	public String callHTTPSPOSTWebservice (URL u, String urlParameters) {
		String result = "";
		
		InputStream is = null;
        BufferedReader reader = null;
        HttpsURLConnection http = null;
        String line = null;
        
		try {
			http = (HttpsURLConnection) u.openConnection();

			if (http instanceof HttpsURLConnection) {
				HttpsURLConnection conHttps = http;
				
				if (!urlParameters.isEmpty()) {
					byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
					// Content-Length counts UTF-8 bytes, not characters: "a=ä" is 3 characters but
					// 4 bytes.
					int postDataLength = postData.length;
					
					conHttps.setDoOutput(true);
					conHttps.setInstanceFollowRedirects(true);
					conHttps.setRequestMethod("POST");
					conHttps.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conHttps.setRequestProperty("charset", "utf-8");
					conHttps.setRequestProperty("Content-Length", Integer.toString(postDataLength));
					conHttps.setUseCaches(false);
					
					DataOutputStream wr = new DataOutputStream(conHttps.getOutputStream());
					wr.write(postData);
				}
			}

			is = http.getInputStream();
			// The response is decoded as UTF-8. Every line gets "\n", so a non-empty result ends
			// with a newline.
			reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			StringBuilder stringBuilder = new StringBuilder();
			
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}

			System.out.println(stringBuilder.toString());
			result = stringBuilder.toString();
			
		} catch (Exception e) {
			log4j.error("Fehler beim Laden der URL: " + u.toExternalForm() + " oder beim Verarbeiten der Informationen.", e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
			
			if (http != null)
				http.disconnect();
		}
		
		return result;
	}
	
	/**
	 * Divides by 1024 once per unit step and then rounds. For example, 1536 bytes as "KB" with
	 * round 1 gives "1.5 KB". Any other type string returns the raw count with " Byte".
	 */
	public String getByteAs (long bytes, String type, int round) {
		switch (type) {
			case "KB":
				return round(bytes * 1d / 1024d, round) + " " + type;
			case "MB":
				return round(bytes * 1d / 1024d / 1024d, round) + " " + type;
			case "GB":
				return round(bytes * 1d / 1024d / 1024d / 1024d, round) + " " + type;
		}
		
		return bytes + " Byte";
	}
	
	/**
	 * Scales by 10^places, rounds with Math.round, then scales back. For example, 3.14159 with 2
	 * places gives 314.159, then 314, then 3.14. A negative places value throws.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();
	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}
}
