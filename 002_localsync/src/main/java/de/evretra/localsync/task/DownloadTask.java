package de.evretra.localsync.task;

import de.evretra.localsync.data.asp.DataFormatASP;
import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.model.DataFormat;
import de.evretra.localsync.model.Supplier;
import de.evretra.localsync.model.webservice.MatrixResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javafx.concurrent.Task;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.log4j.Logger;

/**
 * Task, die eine Datei eines Datenformats eines Lieferanten herunterlädt und
 * im Sync-Verzeichnis unter dem Lieferantenordner speichert.<br>
 * <br>
 * Nach erfolgreichem Abschluss wird das <code>dataFormat</code>-Objekt mit dem
 * aktuellen <i>lastDownloadDate</i> versehen und in der Matrixkonfiguration aktualisiert.
 */
public class DownloadTask extends Task<Void> {

	private String url, filePath;
	private File file;
	private DataFormat dataFormat;
	private Supplier supplier;
	private MatrixResponse matrixResponse;
	
	private static final Logger log4j = Logger.getLogger(DownloadTask.class);


	public DownloadTask(Supplier supplier, DataFormat dataFormat, String syncDir, MatrixResponse matrixResponse) {

		this.dataFormat = dataFormat;
		this.supplier = supplier;
		this.matrixResponse = matrixResponse;
		this.url = dataFormat.getFilepath();
		
		this.filePath = syncDir + "/" + supplier.getSupplierIdExternal()
		+ "/" + DataFormatASP.getInstance().getDataFormatFileName(dataFormat);
		this.file = new File(filePath);

		/*
		 * Legt das Lieferantenverzeichnis an, falls es noch nicht existiert.
		 */
		File dir = new File(syncDir + "/" + supplier.getSupplierIdExternal()
		+ "/");
		// mkdirs also creates any missing parent folders.
		if(!dir.exists()) {
			dir.mkdirs();
		}
	}


	/**
	 * Lädt die Datei über HTTPS herunter und schreibt sie in die Zieldatei.
	 * Eine bereits vorhandene Datei wird ersetzt. Wird die Task abgebrochen,
	 * wird die unvollständige Datei gelöscht.
	 */
	@Override
	protected Void call() throws Exception {

		HttpsURLConnection http = null;
		HttpsURLConnection conHttps = null;
		InputStream is = null;
		BufferedInputStream bIn = null;
		BufferedOutputStream output = null;

		try {

			/*
			 * Anfang des Einlesens der Datei, die wir herunterladen wollen.
			 */
			http = (HttpsURLConnection) new URL(url).openConnection();

			// The cast above already requires HTTPS, so this branch always runs.
			if (http instanceof HttpsURLConnection) {
				conHttps = http;

				// TLSv1.2 mit den Standard-Trustmanagern und der Standard-Hostnamenprüfung
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				// Null key and trust managers mean the JDK default ones are used.
				sc.init(null, null, new SecureRandom());
				conHttps.setSSLSocketFactory(sc.getSocketFactory());
			}


			// Any status other than 200 writes no file and ends the task as failed.
			if ((conHttps != null && conHttps.getResponseCode() == HttpURLConnection.HTTP_OK)
					|| (http != null && http.getResponseCode() == HttpURLConnection.HTTP_OK)) {

				long fileLength = 0;

				if(conHttps != null) {
					// getContentLengthLong returns -1 when the server sends no length.
					fileLength = conHttps.getContentLengthLong();
					is = conHttps.getInputStream();
				} else {
					fileLength = http.getContentLengthLong();
					is = http.getInputStream();
				}

				// An existing file is deleted and recreated empty, so a previous download is
				// replaced.
				if(!file.exists()) {
					file.createNewFile();
				} else {
					file.delete();
					file.createNewFile();
				}

				bIn = new BufferedInputStream(is);
				output = new BufferedOutputStream(new FileOutputStream(file));

				// Reads in chunks of 8192*10 = 81,920 bytes.
				byte data[] = new byte[8192*10]; 
				long num = 0, nread = 0;

				do {				
					// End of stream returns at once. The finally block still closes everything,
					// and succeeded() runs afterwards.
					if ((num = bIn.read(data)) == -1) {
						return null;
					}

					output.write(data, 0 , (int) num);
					// Flushing each chunk puts the bytes on disk as they arrive.
					output.flush();

					// Running total of bytes written, reported against fileLength.
					nread += num;

					updateProgress(nread, fileLength);

				} while (!isCancelled());

				// Abgebrochen: unvollständige Datei entfernen
				output.close();
				// Reached only when the task was cancelled between reads; the partial file is
				// removed.
				file.delete();
			} else {
				throw new IOException("HTTP-Status " + http.getResponseCode());
			}

		} catch (IOException e) {
			// The IOException is logged and rethrown, so the task fails and failed() leaves the
			// download date unchanged.
			log4j.error("Die Datei konnte nicht heruntergeladen werden. URL: " + url, e);
			throw e;
		} finally {
			// Each close is guarded on its own, so one failure does not skip the others.
			if (bIn != null) {
				try {
					bIn.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (output != null) {
				try {
					output.flush();
				} catch (Exception e) {
				}
				try {
					output.close();
				} catch (Exception e) {
				}
			}
			// conHttps and http refer to the same object, so disconnect is called on it twice.
			if (conHttps != null) {
				conHttps.disconnect(); // https
			}
			if (http != null) {
				http.disconnect(); // http
			}
		}

		return null;
	}
	
	/**
	 * Wird nach erfolgreichem Abschluss der Task aufgerufen.<br><br>
	 * 
	 * Setzt <i>lastDownloadDate</i> des Datenformats auf die aktuelle Systemzeit
	 * und übernimmt die Änderung in die Matrixkonfiguration.
	 */
	@Override
	protected void succeeded() {
		// Runs on the JavaFX application thread after call() returns normally.
		super.succeeded();
		this.dataFormat.setLastDownloadDate(System.currentTimeMillis());
		MatrixResponse tempMatrix = MatrixASP.getInstance().changeDataFormatInMatrixConf(this.supplier, this.dataFormat,  matrixResponse);
		
		MatrixASP.getInstance().setMatrixResponce(tempMatrix);
		// Each end path decrements the counter once: success, failure or cancel.
		MatrixASP.getInstance().decrementCounter();
		updateProgress(1,1);
	}

	@Override
	protected void failed() {
		super.failed();
		MatrixASP.getInstance().decrementCounter();
		updateProgress(1,1);
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		super.cancel(mayInterruptIfRunning);
		// Decrements even when super.cancel returned false, and always reports true.
		MatrixASP.getInstance().decrementCounter();
		return true;
	}
}
