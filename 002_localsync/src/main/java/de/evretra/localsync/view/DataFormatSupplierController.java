/*
 * Shows an editable grid of suppliers against data formats, where a checkbox marks whether a
 * supplier is configured for a format in the matrix fetched from the server. initialize downloads
 * the matrix and keeps a working copy in tempMatrix. It then builds one name column plus one
 * checkbox column per data format. Toggling a box rewrites tempMatrix through MatrixASP. save
 * uploads that copy and reloads the rows, cancel asks for confirmation and then downloads again,
 * and refreshView replaces the rows and tempMatrix only when the download succeeds. setMain must
 * be called before cancel, because the dialog's owner stage comes from Main.
 */
package de.evretra.localsync.view;

import de.evretra.localsync.Main;
import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.data.asp.DataFormatASP;
import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.SupplierASP;
import de.evretra.localsync.model.DataFormat;
import de.evretra.localsync.model.Supplier;
import de.evretra.localsync.model.webservice.MatrixResponse;
import de.evretra.localsync.util.Utils;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.StageStyle;

/**
 * Controller class for matrix manager
 */

public class DataFormatSupplierController {
	
	// LINKS TO FXML
	@FXML private TableView<Supplier> matrixTable;
	@FXML private ImageView ivLogo;
	@FXML private Label lbDownloadSize;
	@FXML private Button btnSave;
	@FXML private Button btnCancel;
	@FXML private HBox messageBox;
	
	// VARIABLES
	private long allFileSize = 0;
	private Main main;
	private ConfASP confASP;
	private DataFormatASP dataFormatASP;
	private SupplierASP supplierASP;
	private MatrixASP matrixASP;
	private MatrixResponse tempMatrix;	
	private Utils utils;
	private ObservableList<Supplier> supplierData = FXCollections.observableArrayList();
	private ObservableList<DataFormat> dataformatData = FXCollections.observableArrayList();
		
	@FXML 
	private void initialize() {
			
		utils = new Utils();
		confASP = ConfASP.getInstance();
		dataFormatASP = DataFormatASP.getInstance();
		supplierASP = SupplierASP.getInstance();
		matrixASP = MatrixASP.getInstance();
		ivLogo.setImage(confASP.getLogo());
        matrixASP.downloadMatrixConf(confASP.getLoginName(), confASP.getLoginPW());
		// The per-view working copy of the matrix, read after the download. Checkbox toggles
		// change it, and only save() uploads it.
		tempMatrix = matrixASP.getMatrixResponce();
        
        loadSupplierData();
        loadDataFormatData();
        
        TableColumn<Supplier, String> columnSupplierName = new TableColumn<Supplier, String>("Hersteller");
        columnSupplierName.setCellValueFactory(
        		cellData -> cellData.getValue().getName());
        matrixTable.getColumns().add(columnSupplierName);
        
        // The column count is fixed here from the formats loaded just above. Later reloads in save
        // or refreshView replace dataformatData but add or remove no columns.
        final int numCols = dataformatData.size();
        for (int i = 0; i < numCols; i++) {
        	// Copied into a final local so each lambda keeps its own column index, since the loop
        	// variable i cannot be captured.
        	final int columnIndex = i;
        	final TableColumn<Supplier, CheckBox> column = new TableColumn<Supplier, CheckBox>(dataformatData.get(i).getName());
        	column.setCellValueFactory(
        			cellData -> new SimpleObjectProperty<CheckBox>(createDataFormatCheckbox(cellData.getValue(), dataformatData.get(columnIndex))));
        	matrixTable.getColumns().add(column);
        }
        
        matrixTable.setItems(supplierData);
	}
	
	/**
	 * Lade alle vorhandenen Hersteller
	 */	
	private void loadSupplierData() {	
		// A fresh list replaces the old one rather than clearing it, so callers must hand
		// supplierData to setItems again afterwards, as save and refreshView do. A null result
		// leaves the list empty.
		supplierData = FXCollections.observableArrayList();
		Supplier[] supplierList = supplierASP.getAvailableSupplier();
		if(supplierList != null) {
        	for (Supplier s:supplierList) {
        		supplierData.add(s);
        	}
        }
	}

	/**
	 * Lade alle vorhandenen Dataformate
	 */
	private void loadDataFormatData() {
		dataformatData = FXCollections.observableArrayList();
		String[] dataFormats = dataFormatASP.getAvailableDataFormats();
		if(dataFormats != null) {
			for (String dataFormat : dataFormats) {
				// Only the name comes from the service; the other constructor values are zeros, an
				// empty string and false. This class reads only the name, for column headers.
				dataformatData.add(new DataFormat(dataFormat, 0, 0, 0, "", false));
			}		
		}
	}
	
	/**
	 * Erstellte eine CheckBox und entsprechenden Listener für ein angegebenes Dataformate
	 */
    private CheckBox createDataFormatCheckbox(Supplier supplier, DataFormat dataformat) {
    	
        CheckBox cb = new CheckBox();
        // The check runs against tempMatrix, not the last downloaded matrix, so unsaved toggles
        // survive when cells are rebuilt.
        if (matrixASP.hasConfiguration(supplier, dataformat, tempMatrix)) {
        	cb.setSelected(true);
        }
        else {
        	cb.setSelected(false);
        }
        	
        // The listener is added after the starting state is set, so initialising the box does not
        // write back into tempMatrix.
        cb.selectedProperty().addListener(new ChangeListener<Boolean>() {
        	
        	@Override
        	public void changed(ObservableValue<? extends Boolean> observable,
        			Boolean oldValue, 
        			Boolean newValue) {
        		// changeMatrixConf returns the matrix to keep. Assigning it back makes later
        		// checkboxes and save work on the same updated copy.
        		tempMatrix = matrixASP.changeMatrixConf(supplier, dataformat, tempMatrix, newValue);    		
        	}
        });
        
        return cb;
    }

	public void setMain(Main main) {
		this.main = main;
	}

	public void save() {
		// Any earlier message is removed before the result of this save is shown.
		messageBox = utils.removeMessageBox(messageBox);
		if(matrixASP.uploadMatrixConf(tempMatrix)) {
			messageBox = utils.createMessageOK(messageBox, "Die Änderungen wurden gespeichert!");
			// On success the rows are reloaded, but tempMatrix keeps the uploaded copy instead of
			// being downloaded again.
			matrixTable.getItems().clear();
			// TABELLE AKTUALISIEREN
			loadSupplierData();
	        loadDataFormatData();
	        matrixTable.setItems(supplierData);
	        matrixTable.refresh();
		}
		else {
			messageBox = utils.createMessageERROR(messageBox, "Die Änderungen konnten nicht gespeichert!");
		}		
	}

	public void cancel() {
		messageBox = utils.removeMessageBox(messageBox);
		
		Alert alert = new Alert(Alert.AlertType.WARNING, "", ButtonType.OK, ButtonType.CANCEL);
		alert.initStyle(StageStyle.UNDECORATED);
		alert.initOwner(main.getPrimaryStage());
        alert.setHeaderText("Wollen Sie die vorgenommenen Änderungen wirklich verwerfen?");
        alert.showAndWait();
        
        // Only OK discards the edits. Cancelling the dialog leaves them in tempMatrix, still ready
        // for save.
        if (alert.getResult() == ButtonType.OK) {
        	// Matrix des Portals neu laden, die Meldung ersetzt die von refreshView
        	refreshView();
        	messageBox = utils.createMessageOK(messageBox, "Die Änderungen wurden verworfen!");
        }
        else {
        	alert.close();
        }	
	}

	public void refreshView() {
		// If the download fails, the table and tempMatrix stay as they were, so pending edits are
		// kept.
		if(matrixASP.downloadMatrixConf(confASP.getLoginName(), confASP.getLoginPW())){																					
			matrixTable.getItems().clear();
			
			loadSupplierData();
	        loadDataFormatData();
	        matrixTable.setItems(supplierData);
	        matrixTable.refresh();
	        // HOLE AKTUELLE MATRIX
	        tempMatrix = matrixASP.getMatrixResponce();
	        
	        messageBox = utils.createMessageOK(messageBox, "Die Tabelle wurde neu geladen!");
		}
		else {
			messageBox = utils.createMessageERROR(messageBox, "Die Tabelle konnte nicht aktualisiert werden!");
		}		
	}
}
