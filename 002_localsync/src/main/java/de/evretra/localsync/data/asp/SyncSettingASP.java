/*
 * Keeps the sync settings for the whole application behind one shared instance, loads them from
 * and saves them to the web service, and restarts the scheduler after each successful exchange.
 * downloadSettings must run before save, because save writes the new settings into the response
 * object that the download stored. The same German interval labels drive the options offered to
 * the user and the switch in getCronTab, which turns the current settings into a Quartz cron
 * expression. createSyncDir builds a fresh timestamped download folder under the configured
 * directory.
 */
package de.evretra.localsync.data.asp;

import de.evretra.localsync.model.SyncSetting;
import de.evretra.localsync.model.webservice.SyncSettingResponse;
import de.evretra.localsync.webservice.SyncSettingWS;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

public class SyncSettingASP {

	/**
	 * Created lazily by getInstance; the public constructor can still build further instances that
	 * share none of this state.
	 */
	private static SyncSettingASP instance;
	private ObservableList<String> optionsUpdateInterval;
	private ObservableList<String> optionsWeekDay;
	private SyncSetting syncSetting;
	private SyncSettingWS syncSettingWS;
	/**
	 * Last response from the web service; save edits and resends this same object, so it must be
	 * non-null before save is called.
	 */
	private SyncSettingResponse syncSettingResponce;

	/**
	 * These labels must match what decodeUpdateInterval in SyncSetting returns, because getCronTab
	 * switches on them.
	 */
	private final String SYNC_EVERY_DAY = "täglich";
	private final String SYNC_EVERY_WEEK = "wöchentlich";
	private final String SYNC_EVERY_MONTH = "monatlich";

	private static final Logger log4j = Logger.getLogger(SyncSettingASP.class);

	public static synchronized SyncSettingASP getInstance() {
		if (instance == null) {
			instance = new SyncSettingASP();
		}
		return instance;
	}

	public SyncSettingASP() {
		syncSettingWS = new SyncSettingWS();
	}

	/**
	 * Läd die SyncSettings von der Webschnittstelle herunter und startet danach den Scheduler neu, sofern ein Updateinterval gesetzt ist.
	 */
	public boolean downloadSettings(String loginName, String loginPW) {
		// The response is stored even when its status is not "ok", so getSyncSettingResponce also
		// shows failed answers.
		syncSettingResponce = syncSettingWS.getSyncConfiguration(loginName, loginPW); // Request an den Server - Einstellungen abfragen
		if (syncSettingResponce != null && syncSettingResponce.getDownloadConfiguration().getStatus().getCode().equals("ok")){
			setSyncSetting(syncSettingResponce.getDownloadConfiguration().getSyncConfiguration());

			if (syncSetting != null && syncSetting.getUpdateinterval() != null){
				try {
					// A restart failure is only logged; the download still counts as successful
					// and true is returned.
					ScheduledServiceASP.getInstance().restartScheduler();
				} catch (SchedulerException e) {
					log4j.error("Der Scheduler konnte nicht neu gestartet werden.", e);
				}
			}

			return true;	
		} else {
			// A missing or non-ok answer clears the settings, so getCronTab and createSyncDir then
			// return empty strings.
			setSyncSetting(null);
			return false;
		}
	}

	/**
	 * Speichert die SyncSettings über den Webservice und startet den Scheduler mit dem neuen CRON-Job neu. 
	 */
	public boolean save(String loginName, String loginPW, SyncSetting settings){
		// The stored response is changed in place, so it already holds the new settings even if
		// the call below gets no answer.
		syncSettingResponce.getDownloadConfiguration().setSyncConfiguration(settings); // Neue Daten übernehmen, Responcecode wird ignoriert
		SyncSettingResponse response = syncSettingWS.setSyncConfiguration(loginName, loginPW, syncSettingResponce); // Übertragen an den Webservice
		if (response == null) {
			// Keine Antwort: die bisherige Antwort bleibt für das nächste Speichern erhalten.
			return false;
		}
		syncSettingResponce = response;
		if (syncSettingResponce != null && syncSettingResponce.getDownloadConfiguration().getStatus().getCode().equals("ok")){
			// The configuration the server sends back wins; without one, the local settings go
			// into both the field and the stored response so the next save sends them.
			if (syncSettingResponce.getDownloadConfiguration() != null && syncSettingResponce.getDownloadConfiguration().getSyncConfiguration() != null){
				setSyncSetting(syncSettingResponce.getDownloadConfiguration().getSyncConfiguration());
			}else{
				setSyncSetting(settings); // Keine Einstellungen vom Server zurückgeliefert, lokale übernehmen
				syncSettingResponce.getDownloadConfiguration().setSyncConfiguration(settings);
			}

			if (syncSetting != null && syncSetting.getUpdateinterval() != null){
				try {
					ScheduledServiceASP.getInstance().restartScheduler(); // Scheduler neu starten	
				} catch (SchedulerException e) {
					log4j.error("Der Scheduler konnten nicht neu gestartet werden.", e);
				}
			}

			return true;
		}else {
			return false;
		}

	}

	public ObservableList<String> getOptionsUpdateInterval(){
		// Builds a new list on every call, in day, week, month order.
		optionsUpdateInterval = FXCollections.observableArrayList();
		optionsUpdateInterval.add(SYNC_EVERY_DAY);
		optionsUpdateInterval.add(SYNC_EVERY_WEEK);
		optionsUpdateInterval.add(SYNC_EVERY_MONTH);
		return optionsUpdateInterval;
	}

	public ObservableList<String> getOptionsWeekDay(){
		// These names are the keys that getCodeForWeekDay and SyncSetting's day mapping
		// understand; other spellings would not map.
		optionsWeekDay = FXCollections.observableArrayList();
		optionsWeekDay.add("Montag");
		optionsWeekDay.add("Dienstag");
		optionsWeekDay.add("Mittwoch");
		optionsWeekDay.add("Donnerstag");
		optionsWeekDay.add("Freitag");
		optionsWeekDay.add("Samstag");
		optionsWeekDay.add("Sonntag");
		return optionsWeekDay;
	}

	public SyncSetting getSyncSetting() {
		return syncSetting;
	}

	public void setSyncSetting(SyncSetting syncSetting) {
		this.syncSetting = syncSetting;
	}

	public SyncSettingResponse getSyncSettingResponce() {
		return syncSettingResponce;
	}

	public void setSyncSettingResponce(SyncSettingResponse syncSettingResponce) {
		this.syncSettingResponce = syncSettingResponce;
	}

	/**
	 * Erstellt einen Ordner mit dem aktuellen Zeit- und Datumsstempel, so dass bei Download Dateien in dem Ordner gespeichert werden.
	 * @return absoluter Pfad des Ordners oder ein leerer String
	 */
	public String createSyncDir(){
		String syncDir = "";

		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy_HH-mm-ss");
		Date date = new Date();
		date.setTime(System.currentTimeMillis());

		if (getSyncSetting() != null && getSyncSetting().getDirectory() != null){
			// The folder name has seconds resolution, so two calls within the same second return
			// the same existing folder.
			File dir = new File(getSyncSetting().getDirectory() + "/" + dateFormat.format(date));
			dir.mkdirs();

			if(dir.exists()){
				syncDir = dir.getAbsolutePath();
			}
		}


		return syncDir;
	}

	/**
	 * Erstellt einen CRON-Job, anhand der gespeicherten SyncSettings.
	 * @return CRON-Ausdruck oder ein leerer String
	 */
	public String getCronTab(){
		String crontab = "";
		if (this.syncSetting != null && this.syncSetting.getUpdateinterval() != null){
			String[] dateSplit = null;
			// getUpdateinterval gives the English code and decodeUpdateInterval turns it back into
			// the German label the cases use; an unknown interval matches no case and leaves the
			// result empty.
			switch (this.syncSetting.decodeUpdateInterval(this.syncSetting.getUpdateinterval())){
			case SYNC_EVERY_DAY:
				// Quartz fields are seconds, minutes, hours, day of month, month, day of week; for
				// time "07:30" this gives "0 30 7 * * ?".
				crontab = "0 " + this.syncSetting.getMinutes() + " " + this.syncSetting.getHour() + " * * ?";
				break;
			case SYNC_EVERY_WEEK:
				// The stored day is turned into its code and back into the German name before
				// mapping; for Mittwoch at "07:30" the result is "0 30 7 ? * 4".
				crontab = "0 " + this.syncSetting.getMinutes() + " " + this.syncSetting.getHour() + " ? * " + 
						this.getCodeForWeekDay(this.syncSetting.decodeDayOfWeek(this.syncSetting.getDayOfWeek()));
				break;
			case SYNC_EVERY_MONTH:
				// The date is expected as three parts split on "-" with the day of month last;
				// Integer.valueOf drops a leading zero, so "05" becomes 5. Any other shape leaves
				// the result empty.
				dateSplit = this.syncSetting.getDate().split("-");
				if (dateSplit != null && dateSplit.length == 3){
					crontab = "0 " + this.syncSetting.getMinutes() + " " + this.syncSetting.getHour() + " " + Integer.valueOf(dateSplit[2]) + " * ?";
				}
				break;
			}
		}
		return crontab;
	}

	/**
	 * Maps German day names to Quartz day-of-week numbers, where 1 is Sunday and 7 is Saturday; an
	 * unknown name yields "*", meaning every day.
	 */
	private String getCodeForWeekDay(String weekDay){
		String code = "*";
		switch (weekDay){
		case "Montag":
			code = "2";
			break;
		case "Dienstag":
			code = "3";
			break;
		case "Mittwoch":
			code = "4";
			break;
		case "Donnerstag":
			code = "5";
			break;
		case "Freitag":
			code = "6";
			break;
		case "Samstag":
			code = "7";
			break;
		case "Sonntag":
			code = "1";
			break;
		}
		return code;
	}



}
