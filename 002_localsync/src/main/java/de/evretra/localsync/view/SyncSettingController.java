package de.evretra.localsync.view;

import de.evretra.localsync.Main;
import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.data.asp.SyncSettingASP;
import de.evretra.localsync.model.SyncSetting;
import de.evretra.localsync.util.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.DirectoryChooser;

/**
 * Controller of the sync settings form. It fills the form from the stored SyncSetting and saves a
 * new SyncSetting built from the form.
 */
public class SyncSettingController {
	// Elemente in der Form
	@FXML private ComboBox<String> cBoxUpdateInterval,
									cBoxWeekDay;
	@FXML private Spinner<Integer> spTimeHour,
									spTimeMinutes;
	@FXML private DatePicker dpMonth;
	@FXML private Label lbDirectoryPath;
	@FXML private ImageView ivLogo;
	@FXML private HBox messageBox;
	private Main main;
	private Utils utils;
	
	// Daten
	private ConfASP confASP;
	private SyncSettingASP syncSettingASP;

	/**
	 * Both formatters use the same pattern. The DateFormat parses the stored date string, and the
	 * DateTimeFormatter writes the picked LocalDate back, so a date keeps its format on the round
	 * trip.
	 */
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	String pattern = "yyyy-MM-dd";
	DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(pattern);
	
	/**
	 * Initialisiert die Klasse.
	 */
	@FXML
	private void initialize() {
		// Instanzen initialisieren
		utils = new Utils();
		syncSettingASP = SyncSettingASP.getInstance();
		confASP = ConfASP.getInstance();
		
		// Logo in die Form laden
		ivLogo.setImage(confASP.getLogo());
		
		// Box mit den Optionen füllen
		cBoxUpdateInterval.setItems(syncSettingASP.getOptionsUpdateInterval());
		
		// Box mit den Optionen füllen
		cBoxWeekDay.setItems(syncSettingASP.getOptionsWeekDay());
		
		
		// Time picker initialisieren
		spTimeHour.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 23));
		spTimeMinutes.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59));
		
		// Listener für change auf die ComboBox zur Auswahl des Zeitabstands
		cBoxUpdateInterval.getSelectionModel().selectedItemProperty()
		  .addListener(new ChangeListener<String>() {
			    // The weekday box is enabled for every interval except "täglich" and "monatlich".
			    // The month picker is enabled for every interval except "täglich" and
			    // "wöchentlich". With no selection, both are enabled.
			    @Override
			    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			      // Auswahl des Wochentages wird freigegeben, falls weder "täglich" noch "monatlich" ausgewählt wurde.
			    	if(!"täglich".equals(newValue) && !"monatlich".equals(newValue)) {
			    		cBoxWeekDay.setDisable(false);
			    	} else {
			    		cBoxWeekDay.setDisable(true);
			    	}
			    	
			    	// Auswahl der Monats wird freigegebn, falls "Täglich" und "Wöchentlich" nicht ausgewählt wurde.
			    	if(!"täglich".equals(newValue) && !"wöchentlich".equals(newValue)) {
			    		dpMonth.setDisable(false);
			    	} else {
			    		dpMonth.setDisable(true);
			    	}
			    }
			  });
		
		// Lade Werte aus der Konfiguartion
		SyncSetting setting = syncSettingASP.getSyncSetting();
		if(setting != null) {
			// Updateinterval
			if(setting.getUpdateintervalDisplay() != null) {
				cBoxUpdateInterval.getSelectionModel().select(setting.getUpdateintervalDisplay());
			}
			
			// Time
			if(setting.getHour() != 0) {
				// A stored 0 is skipped because the spinners already start at their minimum of 0,
				// so the form shows the same value.
				spTimeHour.getValueFactory().setValue(setting.getHour());
			}
			
			if(setting.getMinutes() != 0) {
				spTimeMinutes.getValueFactory().setValue(setting.getMinutes());
			}
			
			// DayOfWeek
			if(setting.getDayOfWeekDisplay() != null) {
				cBoxWeekDay.getSelectionModel().select(setting.getDayOfWeekDisplay());
			}
			
			// Date
			if(setting.getDate() != null) {
				try {
					// The parsed date is midnight in the default zone and is converted back with
					// that same zone, so the picker gets the stored calendar day. An unparsable
					// date clears the picker.
					dpMonth.setValue(format.parse(setting.getDate()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
				} catch (ParseException e) {
					dpMonth.setValue(null);
				}
			}
			
			// Directory
			if(setting.getDirectory() != null) {
				lbDirectoryPath.setText(setting.getDirectory());
			}
		}
	}
	
	/**
	 * Öffnen des Dialogs um ein Verzeichniss auszuwählen.
	 */
	@FXML
    public void openFileDialog() {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Verzeichnis auswählen");
        // main must be set before this is called. A cancelled dialog returns null, which keeps the
        // previous path.
        File selectedDirectory = directoryChooser.showDialog(main.getPrimaryStage());
 
        if (selectedDirectory != null) {
            lbDirectoryPath.setText(selectedDirectory.getAbsolutePath());
        }
    }
	
	
	/**
	 * Setzt eine Referenz auf die Java-Fx Main Klasse.
	 * @param main Referenz auf die Main Klasse
	 */
	public void setMain(Main main) {
		this.main = main;
	}
	
	/**
	 * Methode zum Speichern der Einstellungen.
	 */
	public void save() {
		// Entferne die Message Box
		messageBox = utils.removeMessageBox(messageBox);
		
		// Prüfen ob die Formulardaten gefüllt sind
		if(isValid()) {
			// SyncSetting
			SyncSetting setting = new SyncSetting();
				setting.setUpdateinterval(cBoxUpdateInterval.getSelectionModel().getSelectedItem());
				// The hour and minute are joined without zero padding, so 9 and 5 become "9:5".
				setting.setTime(spTimeHour.getValue() + ":" + spTimeMinutes.getValue());
				// The weekday is saved even while its box is disabled. The date is saved only when
				// one was picked.
				setting.setDayOfWeek(cBoxWeekDay.getSelectionModel().getSelectedItem());
				if(dpMonth.getValue() != null) {
					setting.setDate(dpMonth.getValue().format(dateFormatter));
				}
				setting.setDirectory(lbDirectoryPath.getText());
				
				// Persistenz über die ASP ansteuern
				if(syncSettingASP.save(confASP.getLoginName(), confASP.getLoginPW(), setting)) {
					// The helper's return value replaces the field, so the next save removes this
					// box.
					messageBox = utils.createMessageOK(messageBox, "Die Änderungen wurden gespeichert!");
				} else {
					messageBox = utils.createMessageERROR(messageBox, "Die Änderungen konnten nicht gespeichert werden!");
				}
		} else {
			messageBox = utils.createMessageERROR(messageBox, "Bitte alle Pflichtfelder angeben!");
		}
	}
	
	/**
	 * Methode zum Prüfen ob die Formulardaten valide sind.
	 * @return true, wenn alle Pflichtfelder gefüllt sind
	 */
	private boolean isValid() {
		// Only the interval, the time and the directory are required. Every check runs, and any
		// single failure makes the form invalid.
		boolean valid = true;
		
		if(cBoxUpdateInterval.getSelectionModel().getSelectedItem() == null || cBoxUpdateInterval.getSelectionModel().getSelectedItem().length() <= 0) {
			valid = false;
		}
		
		if(spTimeHour.getValue() == null || spTimeHour.getValue() < 0) {
			valid=false;
		}
		
		if(spTimeMinutes.getValue() == null || spTimeMinutes.getValue() < 0) {
			valid=false;
		}
		
		if(lbDirectoryPath.getText() == null || lbDirectoryPath.getText().length() <= 0) {
			valid = false;
		}
		
		return valid;
	}
}
