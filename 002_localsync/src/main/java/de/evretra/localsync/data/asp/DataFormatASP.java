package de.evretra.localsync.data.asp;

import de.evretra.localsync.model.DataFormat;
import de.evretra.localsync.model.webservice.DataFormatResult;
import de.evretra.localsync.webservice.DataFormatWS;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;

/**
 * Datenformat-Business-Schicht für den Zugriff auf die Logik-Schicht für den Zugriff auf die Webservice-Datenformate des Webservice.
 * 
 *
 */
public class DataFormatASP {
	
	private DataFormatWS dataFormatWS = new DataFormatWS();
	private DataFormatResult dataFormatResult = null;
	private static DataFormatASP instance;
	private static final Logger log4j = Logger.getLogger(DataFormatASP.class);
	
	public static synchronized DataFormatASP getInstance() {
		if (instance == null) {
			instance = new DataFormatASP();
		}
		return instance;
	}
	
	private DataFormatASP() {
		
	}

	public DataFormatResult getDataFormatResult() {
		return dataFormatResult;
	}
	
	/**
	 * Übergibt mit den Web-Services die E-Mail und das Passwort und lädt dann die verfügbaren Datenformate.
	 * 
	 * @param loginName E-Mail-Adresse des Nutzers
	 * @param loginPW Passwort
	 * @return true bei Erfolg, sonst false
	 */
	public boolean downloadAvailableDataFormats(String loginName, String loginPW) {
		boolean success = false;
		this.dataFormatResult = dataFormatWS.getAvailableDataFormat(loginName, loginPW);
		// Success only means a result object came back; its status code may still differ from
		// "ok".
		if (dataFormatResult != null) success = true;
		return success;
	}
	
	/**
	 * Lädt die verfügbaren Datenformate aus dem DataFormatResult.
	 * 
	 * @return Liste von Datenformat-Namen
	 */
	public String[] getAvailableDataFormats() {
		if (dataFormatResult != null) {
			return this.dataFormatResult.getAvailableDataformats().getDataformats();
		}
		return null;
	}
	
	/**
	 * Schreibt die Datenformate in den DataFormatResult.
	 * 
	 * @param dataFormats Liste von Datenformat-Namen
	 */
	public void setAvailableDataFormats(String[] dataFormats) {		
		// Order matters: the current formats are copied to lastDelivery before being replaced, so
		// the count methods can compare old and new. Expects a successful
		// downloadAvailableDataFormats, as dataFormatResult is used without a null check.
		dataFormatResult.getAvailableDataformats().setLastDelivery(getAvailableDataFormats());
		dataFormatResult.getAvailableDataformats().setDataformats(dataFormats);
	}
	
	/**
	 * Ruft die letzte erfolgreiche Lieferung der Datenformate auf.
	 * 
	 * @return Liste von Datenformat-Namen
	 */
	public String[] getLastDeliveryDataFormats() {
		if (dataFormatResult != null) {
			return this.dataFormatResult.getAvailableDataformats().getLastDelivery();
		}
		return null;
	}
	
	/**
	 * Ruft den Dateinamen des heruntergeladenen Datenformats auf.
	 * 
	 * @param dataFormat Datenformat aus der Matrix
	 * @return Dateiname
	 */
	public String getDataFormatFileName(DataFormat dataFormat) {
		String fileName = "";
		// Null or empty paths, and a failed decode, return "".
		if (dataFormat.getFilepath() != null && dataFormat.getFilepath().length() > 0) {
			try {
				// Backslash separators take precedence; only paths without one are split at the
				// last '/'. The tail is URL-decoded, e.g. "dir\my%20file.zip" gives "my file.zip".
				if (dataFormat.getFilepath().contains("\\")) {
					fileName = URLDecoder.decode(dataFormat.getFilepath().substring(dataFormat.getFilepath().lastIndexOf("\\") + 1, dataFormat.getFilepath().length()), "UTF-8");
				}
				else {
					fileName = URLDecoder.decode(dataFormat.getFilepath().substring(dataFormat.getFilepath().lastIndexOf("/") + 1, dataFormat.getFilepath().length()), "UTF-8");
				}
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				log4j.error("Der Dateiname konnte nicht ermittelt werden.", e);
			}
		}
		return fileName;
	}
	
	/**
	 * Zählt wieviele neue Datenformate gegenüber der letzten heruntergeladenen Matrix hinzugekommen sind.
	 * 
	 * @return Anzahl neuer Datenformate
	 */
	public int countNewDataFormats() {
		int count = 0;
		if (dataFormatResult.getAvailableDataformats().getStatus().getCode().equals("ok")) {
			// Counts current names absent from lastDelivery; with no lastDelivery every name
			// counts, e.g. current [A,B,C] against last [B] gives 2. Nothing counts unless the
			// status is "ok".
			for (String newDataFormat : dataFormatResult.getAvailableDataformats().getDataformats()) {
				boolean find = false;
				if (dataFormatResult.getAvailableDataformats().getLastDelivery() != null) {
					for (String oldDataFormat : dataFormatResult.getAvailableDataformats().getLastDelivery()) {
						if (newDataFormat.equals(oldDataFormat)) {
							find = true;
							break;
						}
					}
				}
				if (find == false) count++;
			}
		}
		return count;
	}
	
	/**
	 * Zählt wieviele Datenformate gegenüber der letzten heruntergeladenen Matrix entfernt wurden.
	 * 
	 * @return Anzahl entfernter Datenformate
	 */
	public int countRemoveDataFormats() {
		int count = 0;
		if (dataFormatResult.getAvailableDataformats().getStatus().getCode().equals("ok")) {
			if (dataFormatResult.getAvailableDataformats().getLastDelivery() != null) {
				// Counts lastDelivery names missing now, e.g. last [B,D] against current [A,B,C]
				// gives 1; no lastDelivery gives 0.
				for (String oldDataFormat : dataFormatResult.getAvailableDataformats().getLastDelivery()) {
					boolean find = false;
					for (String newDataFormat : dataFormatResult.getAvailableDataformats().getDataformats()) {
						if (oldDataFormat.equals(newDataFormat)) {
							find = true;
							break;
						}
					}
					if (find == false) count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Überprüft ob das Datenformat gegenüber dem letzten erfolgreichen Download aktualisiert wurde.
	 * 
	 * @param df Datenformat aus der Matrix
	 * @return true wenn das Datenformat aktualisiert wurde
	 */
	public boolean hasNewDownload(DataFormat df) {
		// A 10-digit date is taken as seconds, so the millisecond download time is divided by 1000
		// first, e.g. date 1234567890 against 1234567890500 gives 1234567890, not newer. Otherwise
		// both compare as they are.
		if (Long.toString(df.getDate()).length() == 10) {
			// Datum ohne Millisekunden
			if ((df.getLastDownloadDate() / 1000) < df.getDate()) return true;
		} else {
			if (df.getLastDownloadDate() < df.getDate()) return true;
		}
		return false;
	}
}
