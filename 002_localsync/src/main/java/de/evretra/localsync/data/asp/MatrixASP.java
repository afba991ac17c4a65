package de.evretra.localsync.data.asp;

import de.evretra.localsync.model.DataFormat;
import de.evretra.localsync.model.DownloadListEntry;
import de.evretra.localsync.model.Supplier;
import de.evretra.localsync.model.webservice.MatrixResponse;
import de.evretra.localsync.model.webservice.MatrixResult;
import de.evretra.localsync.webservice.MatrixWS;

import java.util.concurrent.ConcurrentLinkedDeque;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Matrix-Business-Schicht für den Zugriff auf die Logik-Schicht für den Zugriff auf die Webservice-Matrix des Webservice und die Anzeige des Downloads.
 * 
 *
 */
public class MatrixASP {
	
	private static MatrixASP instance;
	private MatrixResponse matrixResponce;
	private MatrixResult matrixResult;
	private MatrixWS matrixWS;
	private ConfASP confASP;
	private SupplierASP supplierASP;
	private DataFormatASP dataFormatASP;
	private ScheduledServiceASP ssASP;
	private Stage mainStage;
	private int counterDownloads = 0;
	
	public static synchronized MatrixASP getInstance() {
		if (instance == null) {
			instance = new MatrixASP();
		}
		return instance;
	}
	
	/**
	 * Takes the other singletons at construction; matrixResponce stays null until a download or
	 * upload returns a response.
	 */
	private MatrixASP() {
		this.matrixWS = new MatrixWS();
		this.confASP = ConfASP.getInstance();
		this.supplierASP = SupplierASP.getInstance();
		this.dataFormatASP = DataFormatASP.getInstance();
		this.ssASP = ScheduledServiceASP.getInstance();
		this.matrixResponce = null;
	}
	
	/**
	 * Setzt das Hauptfenster als Besitzer der Hinweismeldungen.
	 * 
	 * @param mainStage Hauptfenster
	 */
	public void setMainStage(Stage mainStage) {
		this.mainStage = mainStage;
	}
	
	/**
	 * Überprüft ob vom Lieferanten das angegebene Datenformat in der Matrix hinterlegt ist.
	 * 
	 * @param supplier Lieferant
	 * @param dataformat Datenformat
	 * @return true wenn das Datenformat in der Matrix hinterlegt ist
	 */
	public boolean hasConfiguration(Supplier supplier, DataFormat dataformat) {
		// Matches by supplier id and format name in the last downloaded result; false when none is
		// loaded or its status is not "ok".
		boolean hasConf = false;
		if (this.matrixResult != null && this.matrixResult.getStatus().getCode().equals("ok")) {
			for (Supplier sup : this.matrixResult.getDl4suppliers()) {
				if (sup.getId().equals(supplier.getId())) {
					for (DataFormat df : sup.getFormats()) {
						if (df.getName().equals(dataformat.getName())) {
							hasConf = true;
							break;
						}
					}
					if (hasConf == true) break;
				}
			}
		} else {
			hasConf = false;
		}
		return hasConf;
	}
	
	/**
	 * Überprüft ob vom Lieferanten das angegebene Datenformat in der temporären Matrix hinterlegt ist.
	 * 
	 * @param supplier Lieferant
	 * @param dataformat Datenformat
	 * @param tempMatrix temporäre Matrix die im Benutzerdialog verändert wird
	 * @return true wenn das Datenformat in der temporären Matrix hinterlegt ist
	 */
	public boolean hasConfiguration(Supplier supplier, DataFormat dataformat, MatrixResponse tempMatrix) {
		boolean hasConf = false;
		if (tempMatrix != null) {
			for (Supplier sup : tempMatrix.getDownloadConfiguration().getDl4suppliers()) {
				if (sup.getId().equals(supplier.getId())) {
					for (DataFormat df : sup.getFormats()) {
						if (df.getName().equals(dataformat.getName())) {
							hasConf = true;
							break;
						}
					}
					if (hasConf == true) break;
				}
			}
		} else {
			// Without a temporary matrix, falls back to the last downloaded result.
			hasConf = hasConfiguration(supplier, dataformat);
		}
		return hasConf;
	}
	
	/**
	 * Fügt einer temporären Matrix eine Neuanlage oder Entfernung einer Konfiguration hinzu.
	 * 
	 * @param supplier Lieferant
	 * @param dataformat Datenformat
	 * @param tempMatrix temporäre Matrix
	 * @param selected ob das Datenformat in der Matrix neu aufgenommen werden soll
	 * @return veränderte temporäre Matrix
	 */
	public MatrixResponse changeMatrixConf(Supplier supplier, DataFormat dataformat, MatrixResponse tempMatrix, boolean selected) {
		// Changes tempMatrix in place and returns the same object; a null matrix or one whose
		// status is not "ok" comes back unchanged.
		if (tempMatrix != null && tempMatrix.getDownloadConfiguration().getStatus().getCode().equals("ok")) {
			// Neuanlage einer Konfiguration
			if (selected == true) {
				boolean hasSupplier = false;
				for (Supplier sup : tempMatrix.getDownloadConfiguration().getDl4suppliers()) {
					if (sup.getId().equals(supplier.getId())) {
						// Zuordnung zu einem existierenden Lieferanten
						sup.getFormats().add(dataformat);
						hasSupplier = true;
						break;
					}
				}
				if (hasSupplier == false) {
					// Lieferant noch im Verzeichnis nicht vorhanden
					if (supplier.getFormats() != null && supplier.getFormats().size() >= 0) 
						// Lieferant hat bereits eine Formatliste
						supplier.getFormats().add(dataformat);
					else {
						// Lieferant ohne Formatliste
						supplier.setFormats(new ConcurrentLinkedDeque<DataFormat>());
						supplier.getFormats().add(dataformat);
					}
					// The caller's Supplier object itself, with the format added to its list,
					// becomes the new entry.
					tempMatrix.getDownloadConfiguration().getDl4suppliers().add(supplier);
				}
				return tempMatrix;
			}
			// Entfernung einer Konfiguration
			else {
				for (Supplier sup : tempMatrix.getDownloadConfiguration().getDl4suppliers()) {
					if (sup.getId().equals(supplier.getId())) {
						boolean deleted = false;
						for (DataFormat df : sup.getFormats()) {
							if (df.getName().equals(dataformat.getName())) {
								// Each remove is followed at once by break, so neither loop
								// continues over the collection it just changed.
								sup.getFormats().remove(df);
								deleted = true;
								break;
							}
						}
						if (deleted == true) {
							if (sup.getFormats().size() == 0) {
								// Lieferanteneintrag löschen
								tempMatrix.getDownloadConfiguration().getDl4suppliers().remove(sup);
							}
							break;
						}
					}
				}
				return tempMatrix;
			}
		} else {
			return tempMatrix;
		}
	}
	
	/**
	 * Ersetzt in einer temporären Matrix ein vorhandenes Datenformat des Lieferanten.
	 * 
	 * @param supplier Lieferant
	 * @param dataformat Datenformat
	 * @param tempMatrix temporäre Matrix
	 * @return veränderte temporäre Matrix
	 */
	public MatrixResponse changeDataFormatInMatrixConf(Supplier supplier, DataFormat dataformat, MatrixResponse tempMatrix) {
		if (tempMatrix != null && tempMatrix.getDownloadConfiguration().getStatus().getCode().equals("ok")) {
			for (Supplier sup : tempMatrix.getDownloadConfiguration().getDl4suppliers()) {
				if (sup.getId().equals(supplier.getId())) {
					if (sup.getFormats() != null && sup.getFormats().size() >= 0) {
						for (DataFormat df : sup.getFormats()) {
							if (df.getName().equals(dataformat.getName())) {
								// The replacement is appended, so the format moves to the end of
								// the supplier's list. Other suppliers are still scanned.
								sup.getFormats().remove(df);
								sup.getFormats().add(dataformat);
								break;
							}
						}
					}
				}
			}
			return tempMatrix;
		} else {
			return tempMatrix;
		}
	}
	
	/**
	 * Lädt die Matrix über den Webservice herunter.
	 * 
	 * @param loginName E-Mail-Adresse des Nutzers
	 * @param loginPW Passwort des Nutzers
	 * @return true bei Erfolg, sonst false
	 */
	public boolean downloadMatrixConf(String loginName, String loginPW) {
		boolean success = false;
		// Success means only that a response arrived; supplier and format lists are refreshed only
		// for status "ok". Those setters expect SupplierASP and DataFormatASP to hold an earlier
		// download.
		this.matrixResponce = this.matrixWS.getMatrixConfiguration(loginName, loginPW);
		if (matrixResponce != null) {
			success = true;
			this.setMatrixResult(this.matrixResponce.getDownloadConfiguration());
			if (matrixResponce.getDownloadConfiguration().getStatus().getCode().equals("ok")) {
				//Lieferanten in der Lieferantenliste mit Zulieferungen absetzen
				this.supplierASP.setAvailableSupplier(matrixResponce.getDownloadConfiguration().getSuppliers());
				//Datenformate in der Datenformatliste absetzen
				this.dataFormatASP.setAvailableDataFormats(matrixResponce.getDownloadConfiguration().getDataformats());
			}
		}
		return success;
	}
	
	/**
	 * Lädt eine Matrix über den Webservice hoch.
	 * 
	 * @param newMatrixConfig Matrix
	 * @return true bei Erfolg, sonst false
	 */
	public boolean uploadMatrixConf(MatrixResponse newMatrixConfig) {
		boolean success = false;
		// Uses the stored credentials; the server's answer replaces both matrixResponce and
		// matrixResult.
		this.matrixResponce = this.matrixWS.setMatrixConfiguration(confASP.getLoginName(), confASP.getLoginPW(), newMatrixConfig);
		if (matrixResponce != null) {
			success = true;
			this.setMatrixResult(this.matrixResponce.getDownloadConfiguration());
			if (matrixResponce.getDownloadConfiguration().getStatus().getCode().equals("ok")) {
				//Lieferanten in der Lieferantenliste mit Zulieferungen absetzen
				this.supplierASP.setAvailableSupplier(matrixResponce.getDownloadConfiguration().getSuppliers());
				//Datenformate in der Datenformatliste absetzen
				this.dataFormatASP.setAvailableDataFormats(matrixResponce.getDownloadConfiguration().getDataformats());
			}
		}
		return success;
	}
	
	public MatrixResponse getMatrixResponce() {
		return matrixResponce;
	}

	public void setMatrixResponce(MatrixResponse matrixResponce) {
		this.matrixResponce = matrixResponce;
	}

	public MatrixResult getMatrixResult() {
		return matrixResult;
	}

	public void setMatrixResult(MatrixResult matrixResult) {
		this.matrixResult = matrixResult;
	}
	
	/**
	 * Zählt die zu sichernden Datenformate um nach dem letzen Download ein ok der Matrix-Web-Services abzusetzen.
	 * 
	 * @param maxDownloads zu sichernde Datenformate
	 */
	public void setMaxDownloads(int maxDownloads) {
		// Adds rather than assigns, so lists created before the counter reaches zero accumulate,
		// e.g. 3 then 2 gives 5.
		this.counterDownloads = this.counterDownloads + maxDownloads;
	}
	
	/**
	 * Decrementiert die zu sichernden Datenformate um nach dem letzen Download ein ok der Matrix-Web-Services abzusetzen.
	 * 
	 * @return true bei Erfolg, sonst false
	 */
	public boolean decrementCounter() {
		this.counterDownloads = this.counterDownloads - 1;
		boolean success = true;
		// Only the exact step to zero finishes the run: acknowledgement upload, sync flag cleared,
		// then a blocking notice when a main stage is set. The Alert must be created on the JavaFX
		// application thread.
		if (this.counterDownloads == 0) {
			success = quitDownload();
			this.ssASP.setSyncRunning(false); 
			if (this.mainStage != null) {
				Alert alert = new Alert(Alert.AlertType.INFORMATION, "", ButtonType.OK);
				alert.initStyle(StageStyle.UNDECORATED);
				alert.initOwner(this.mainStage);
				alert.setHeaderText("Die Downloads sind abgeschlossen.");
				alert.showAndWait();
			}
		}
		return success;
	}
	
	/**
	 * Setzt ein ok der Matrix-Web-Services ab.
	 * 
	 * @return true bei Erfolg, sonst false
	 */
	public boolean quitDownload() {
		// Sends the current response back as the acknowledgement; the answer replaces
		// matrixResponce.
		return uploadMatrixConf(matrixResponce);
	}
	
	/**
	 * Zählt die offenen Downloads.
	 * 
	 * @return Anzahl Downloads
	 */
	public int countOpenDownloads() {
		int count = 0;
		if (matrixResponce != null && matrixResponce.getDownloadConfiguration().getStatus().getCode().equals("ok")) {
			for (Supplier sup : matrixResponce.getDownloadConfiguration().getDl4suppliers()) {
				if (sup.getFormats() != null && sup.getFormats().size() >= 0) {
					for (DataFormat df : sup.getFormats()) {
						// Compares the raw values, without the 10-digit seconds handling of
						// DataFormatASP.hasNewDownload.
						if (df.getLastDownloadDate() < df.getDate()) count++;
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * Zählt die Byte-Größe der offenen Downloads.
	 * 
	 * @return Byte-Größe
	 */
	public long countOpenDownloadsSize() {
		long count = 0;
		if (matrixResponce != null && matrixResponce.getDownloadConfiguration().getStatus().getCode().equals("ok")) {
			for (Supplier sup : matrixResponce.getDownloadConfiguration().getDl4suppliers()) {
				if (sup.getFormats() != null && sup.getFormats().size() >= 0) {
					for (DataFormat df : sup.getFormats()) {
						// Sums in a long, e.g. open formats of 1000 and 2500 bytes give 3500.
						if (df.getLastDownloadDate() < df.getDate()) count = count + df.getSize();
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * Erzeugt "dynamisch" ein Array mit zu downloadenden Dokumenten.
	 * 
	 * @return Array von zu sichernden Dokumenten
	 */
	public ObservableList<DownloadListEntry> createDownloadList() {
		ObservableList<DownloadListEntry> downloadList = FXCollections.observableArrayList();
		if (matrixResponce != null && matrixResponce.getDownloadConfiguration().getStatus().getCode().equals("ok")) {
			// Liste der Liferanten
			for (Supplier supplier : matrixResponce.getDownloadConfiguration().getDl4suppliers()) {
				// Liste der Datenformate
				if (supplier.getFormats() != null) {
					for (DataFormat dataFormat : supplier.getFormats()) {
						// Takes formats with a path that were never downloaded (date 0) or carry a
						// newer date.
						if (dataFormat.getFilepath() != null && dataFormat.getFilepath().length() > 0 && (dataFormat.getLastDownloadDate() == 0 || this.dataFormatASP.hasNewDownload(dataFormat))) {
							// nur nicht vom Server gelöschte Lieferanten
							Supplier sup = supplierASP.getSupplierById(supplier.getId());
							if (sup != null) {
								String fileName = dataFormatASP.getDataFormatFileName(dataFormat);
								DownloadListEntry dle = new DownloadListEntry(sup, dataFormat, fileName, null);
								downloadList.add(dle);
							}
						}
					}
				}
			}
		}
		// Notwendig für die Meldung in der Hauptmaske wann alle Downloads abgeschlossen sind
		this.setMaxDownloads(downloadList.size());
		return downloadList;
	}
}
