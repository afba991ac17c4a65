/*
 * Loads the imprint HTML from conf/impressum.html under the application's current path into a
 * WebView, or shows a fixed message when that file is missing. It hides the button box while a
 * user is logged in. goBackToLoginView needs setMain to have been called first, since it uses
 * main.
 */
package de.evretra.localsync.view;

import de.evretra.localsync.Main;
import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.data.asp.LoginASP;
import de.evretra.localsync.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javafx.fxml.FXML;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.apache.log4j.Logger;

/**
 * Controller class for imprint view
 */

public class ImpressumController {
	
	// LINKS TO FXML
	@FXML private ImageView ivLogo;
	@FXML private WebView webViewImpressum;
	@FXML private VBox vboxButtons;
	
	// VARIABLES
	private static final Logger log4j = Logger.getLogger(ImpressumController.class);
	private ConfASP confASP;
	private LoginASP loginASP;
	private Utils utils;
	private Main main;
	
	@FXML 
	private void initialize() {
			
		confASP = ConfASP.getInstance();
		loginASP = LoginASP.getInstance();
		utils = new Utils();
		
		ivLogo.setImage(confASP.getLogo());
		if(loginASP.isLoggedIn()) {
			vboxButtons.setVisible(false);
		}
		else {
			vboxButtons.setVisible(true);
		}
		
		try {	
			WebEngine webEngine = webViewImpressum.getEngine();
			// The file is read from disk relative to Utils' current path, not from the classpath.
			String path = utils.getCurrentPath() + "/conf/impressum.html";
			File file = new File(path);
			if(file.exists()) {
				// The file is decoded as UTF-8, so non-ASCII characters in the HTML keep their
				// form before the text is handed to loadContent as a string.
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
				StringBuilder builder = new StringBuilder();
				String str;
				while ((str = in.readLine()) != null) {
					// readLine drops the line breaks, so each line gets its own back.
					builder.append(str).append("\n");
				}
				in.close();				
				webEngine.loadContent(builder.toString());
			}
			else {
				webEngine.loadContent("Das Impressum konnte nicht geladen weden.");
			}			
		}	
		catch(Exception ex) {
			log4j.error("Impressum error", ex);
		}			
	}
	
	@FXML
	public void goBackToLoginView() {
		main.showLoginView();
	}
	
	public void setMain(Main main) {
		this.main = main;
	}
}
