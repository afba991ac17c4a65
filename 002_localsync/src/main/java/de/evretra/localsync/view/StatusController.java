package de.evretra.localsync.view;

import de.evretra.localsync.Main;
import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.data.asp.DataFormatASP;
import de.evretra.localsync.data.asp.LoginASP;
import de.evretra.localsync.data.asp.MatrixASP;
import de.evretra.localsync.data.asp.SupplierASP;
import de.evretra.localsync.data.asp.SyncSettingASP;
import de.evretra.localsync.model.webservice.LoginResult;
import de.evretra.localsync.util.DoughnutChart;
import de.evretra.localsync.util.Utils;

import java.io.File;
import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

/**
 * Controller of the status view. FXMLLoader calls initialize() before setMain() can run, so
 * initialize() and createInformation() must not touch main.
 */
public class StatusController {
	// Component
	@FXML private ImageView ivLogo;
	@FXML private Label lbUserName,
						lbLastLogin,
						lbLastSync,
						lbOpenDownloads,
						lbNewSupplier,
						lbDeletedSupplier,
						lbNewDataFormat,
						lbDeletedDataFormat,
						lbDownloadSize;
	private PieChart supplierChart,
					 dataFormatChart;
	@FXML private VBox chartVBox;
	
	// Daten
	private ConfASP confASP;
	private LoginASP loginASP;
	private DataFormatASP dataFormatASP;
	private SupplierASP supplierASP;
	private Main main;
	private Utils utils;
	
	// Logger
	private static final Logger log4j = Logger.getLogger(StatusController.class);
	
	/**
	 * Initialisiert die Klasse.
	 */
	@FXML
	private void initialize() {
		// Instanzen initialisieren
		confASP = ConfASP.getInstance();
		loginASP = LoginASP.getInstance();
		dataFormatASP = DataFormatASP.getInstance();
		supplierASP = SupplierASP.getInstance();
		utils = new Utils();
		
		// Logo in die Form laden
		ivLogo.setImage(confASP.getLogo());
		
		// loading konfiguration
		MatrixASP.getInstance().downloadMatrixConf(confASP.getLoginName(), confASP.getLoginPW());
		
		// Informationen in die Form laden
		createInformation();
	}
	
	/**
	 * Öffnet den Dialog mit der Download-Liste, sofern ein gültiges Download-Verzeichnis eingestellt ist.
	 * @throws IOException 
	 */
	@FXML
	public void startSyncProcess() throws IOException {
		// Prüfen ob das Verzeichnis zum speicher der Runterladenen Dateien in den Sync-Einstellungen korrekt ausgefüllt wurde.
		if(SyncSettingASP.getInstance().getSyncSettingResponce() != null && 
				SyncSettingASP.getInstance().getSyncSettingResponce().getDownloadConfiguration().getStatus().getCode().equals("ok") && 
				SyncSettingASP.getInstance().getSyncSettingResponce().getDownloadConfiguration().getSyncConfiguration().getDirectory() != null && 
				SyncSettingASP.getInstance().getSyncSettingResponce().getDownloadConfiguration().getSyncConfiguration().getDirectory().length() != 0 &&
				new File(SyncSettingASP.getInstance().getSyncSettingResponce().getDownloadConfiguration().getSyncConfiguration().getDirectory()).exists()) {
			// Dialog erzeugen
			Dialog<ButtonType> dialog = new Dialog<>();
			// Styling
			DialogPane dialogPane = dialog.getDialogPane();
			// setMain() must have been called before this; main is used here and in the error
			// alert.
			dialogPane.getStylesheets().add(main.getClass().getResource("application.css").toExternalForm());
			dialogPane.getStyleClass().add("background");
			// plug in OK button
			ButtonType okButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
			dialog.getDialogPane().getButtonTypes().addAll(okButtonType);
			
			// fxmlLoader for the download list dialog
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(main.getClass().getResource("view/DownloadListView.fxml"));
			AnchorPane downloadListView = loader.load();
			
			// Hand over main instance to the controller
			DownloadListController controller = loader.getController();
			controller.setMain(main);
			
			// set inhalt to the dialog
			dialog.getDialogPane().setContent(downloadListView);
			
			// favIcon for dialog
			Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
			stage.getIcons().add(confASP.getFavIcon());
			
			// hand over the dialog stage to the matrix ASP
			MatrixASP.getInstance().setMainStage(stage);
			
			// get user response
			dialog.showAndWait().ifPresent(response -> {
			     // The custom button carries OK_DONE, the same button data as ButtonType.OK, so
			     // pressing it reloads the view data.
			     if(response.getButtonData() == ButtonType.OK.getButtonData())
			    	// reload of the main view data
			    	createInformation();
			});
				
			
		} else { // Anzeigen das das Download-Verzeichnis nicht festgelegt wurde.
			Alert alert = new Alert(Alert.AlertType.ERROR, "", ButtonType.OK);
			alert.initStyle(StageStyle.UNDECORATED);
			alert.initOwner(main.getPrimaryStage());
			alert.setHeaderText("Das Verzeichnis für die Downloads wurde in den Sync-Einstellungen nicht festgelegt.");
			alert.showAndWait();
		}
	}
	
	/**
	 * Methode zum aktualisieren der View.
	 */
	public void refreshView() {
		// Konfiguration der Matrix laden
		if(!MatrixASP.getInstance().downloadMatrixConf(confASP.getLoginName(), confASP.getLoginPW())) {
			// The matrix configuration failing to load is only logged, and the labels are still
			// refreshed with whatever data is present.
			log4j.error("Fehler beim Laden der Konfigurationen der Matrix.");
		}
		
		// Informationen in die Form laden
		createInformation();
	}
	
	/**
	 * Setzt eine Referenz auf die Java-Fx Main Klasse.
	 * @param main Referenz auf die Main Klasse
	 */
	public void setMain(Main main) {
		this.main = main;
	}
	
	/**
	 * Erzeugt die Informationen in der Form.
	 */
	private void createInformation() {
		// Statische Parameter laden
		LoginResult result = loginASP.getLoginResult();
		// The name is shown only when a login result exists and its status code is exactly "ok".
		// Title, first name and last name are joined with single spaces.
		if(result != null && result.getLoginResult().getStatus().getCode().equals("ok")) {
			lbUserName.setText(result.getLoginResult().getUserData().getTitle() + " " + result.getLoginResult().getUserData().getFirstname() + " " + result.getLoginResult().getUserData().getLastname());
		} else {
			// Without a valid login the previous name is cleared rather than kept.
			lbUserName.setText("");
		}
		
		// Anzahl der neuen Datenformate
		int countNewDataFormat = dataFormatASP.countNewDataFormats();
		// Anzahl der entfallenen Datenformate
		int countRemoveDataFormat = dataFormatASP.countRemoveDataFormats();
		// Anzahl der neuen Hersteller
		int countNewSupplier = supplierASP.countNewSupplier();
		// Anzahl der entfallenen Hersteller
		int countRemoveSupplier = supplierASP.countRemoveSupplier();
		
		// Werte in die Labels schreiben
		lbLastLogin.setText("16.11.2017 09:58 Uhr");
		lbLastSync.setText("15.11.2017 12:30 Uhr");
		lbOpenDownloads.setText(String.valueOf(MatrixASP.getInstance().countOpenDownloads()));
		lbNewSupplier.setText(String.valueOf(countNewSupplier));
		lbNewDataFormat.setText(String.valueOf(countNewDataFormat));
		lbDeletedSupplier.setText(String.valueOf(countRemoveSupplier));
		lbDeletedDataFormat.setText(String.valueOf(countRemoveDataFormat));
		long countOpenDownloadSize = MatrixASP.getInstance().countOpenDownloadsSize();
		// Every dot in the formatted size becomes a comma for German display, so a result like
		// 12.3456 is shown as 12,3456.
		lbDownloadSize.setText(utils.getByteAs(countOpenDownloadSize, "MB", 4).replace(".", ","));
		
		// createInformation() runs again after the download dialog and on refresh, so the charts
		// are rebuilt from the current counts each time.
		createDoughnutCharts(countNewDataFormat, countRemoveDataFormat, countNewSupplier, countRemoveSupplier);
	}

	// creates the doughnut charts for suppliers and data formats
	private void createDoughnutCharts(int countNewDataFormat, int countRemoveDataFormat, int countNewSupplier,
			int countRemoveSupplier) {
		// remove the previous charts
		chartVBox.getChildren().clear();
		// erzeuge die Daten für das Torten-Diagram
        ObservableList<PieChart.Data> supplierChartData =
                FXCollections.observableArrayList(
                new PieChart.Data("entfallene", countRemoveSupplier), new PieChart.Data("neue", countNewSupplier),
                new PieChart.Data("unverändert", SupplierASP.getInstance().getAvailableSupplier().length - countNewSupplier));
        // erzeuge ein neues Torten-Diagram
        supplierChart = new DoughnutChart(supplierChartData);
        // The 250 height is also used to place the supplier caption in the click handler.
        supplierChart.setPrefWidth(250);
        supplierChart.setPrefHeight(250);
        supplierChart.setTitle("Hersteller");
        // Slice labels are hidden; a slice's value appears in the caption below the chart only
        // when the slice is pressed.
        supplierChart.setLabelsVisible(false);
        supplierChart.setLegendSide(Side.LEFT);
        // label for the value of the clicked slice
		Label supplierCaption = new Label("");
		supplierCaption.setTextFill(Color.BLACK);
		supplierCaption.setStyle("-fx-font: 12 arial;");
		// click listener for pie slices
		for (final PieChart.Data data : supplierChart.getData()) {
			// PieChart builds each slice's node only once the data belongs to a chart, so the
			// handlers are attached after the DoughnutChart is constructed.
			data.getNode().addEventHandler(MouseEvent.MOUSE_PRESSED,
					new EventHandler<MouseEvent>() {
						@Override public void handle(MouseEvent e) {
							supplierCaption.setTranslateX(e.getSceneX() - chartVBox.getLayoutX());
							// The caption is shifted by the click's scene position minus the logo
							// height and 250, the supplier chart's preferred height. A click at
							// sceneY 500 with a logo fitHeight of 100 gives a translateY of 150.
							supplierCaption.setTranslateY(e.getSceneY() - ivLogo.getFitHeight() - 250);
							// The counts are ints, so the cast to int shows the exact value, e.g.
							// "3 neue".
							supplierCaption.setText(String.valueOf((int) data.getPieValue()) + " " + data.getName());
						}
					});
		}
		// fügt das Torten-Diagram in die Form ein
		chartVBox.getChildren().addAll(supplierChart, supplierCaption);
		
		// erzeuge die Daten für das Torten-Diagram
        ObservableList<PieChart.Data> dataFormatChartData =
                FXCollections.observableArrayList(
                new PieChart.Data("entfallene", countRemoveDataFormat), new PieChart.Data("neue", countNewDataFormat),
                new PieChart.Data("unverändert", DataFormatASP.getInstance().getAvailableDataFormats().length - countNewDataFormat));
     // erzeuge ein neues Torten-Diagram
        dataFormatChart = new DoughnutChart(dataFormatChartData);
        // Changing this height moves where the data format caption is placed.
        dataFormatChart.setPrefWidth(250);
        dataFormatChart.setPrefHeight(250);
        dataFormatChart.setTitle("Datenformate");
        dataFormatChart.setLabelsVisible(false);
        dataFormatChart.setLegendSide(Side.LEFT);
        // label for the value of the clicked slice
		Label dataCaption = new Label("");
		dataCaption.setTextFill(Color.BLACK);
		dataCaption.setStyle("-fx-font: 12 arial;");
		// click listener for pie slices
		for (final PieChart.Data data : dataFormatChart.getData()) {
			data.getNode().addEventHandler(MouseEvent.MOUSE_PRESSED,
					new EventHandler<MouseEvent>() {
						@Override public void handle(MouseEvent e) {
							dataCaption.setTranslateX(e.getSceneX() - chartVBox.getLayoutX());
							// The same offset as the supplier caption, but 450 lies below two
							// charts and one caption. A click at sceneY 700 with a logo fitHeight
							// of 100 gives a translateY of 150.
							dataCaption.setTranslateY(e.getSceneY() - ivLogo.getFitHeight() - 450);
							dataCaption.setText(String.valueOf((int) data.getPieValue()) + " " + data.getName());
						}
					});
		}
		// fügt das Torten-Diagram in die Form ein
		chartVBox.getChildren().addAll(dataFormatChart, dataCaption);
	}
}
