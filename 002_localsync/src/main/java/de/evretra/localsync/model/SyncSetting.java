/*
 * Holds one sync schedule: interval, time of day, weekday, date and target directory. Interval and
 * weekday are kept as German labels; the plain getters return short codes and the Display getters
 * return the labels. Setters and the constructor decode codes into labels and keep any other value
 * unchanged, so both forms are accepted. getHour and getMinutes split the time for
 * SyncSettingASP's cron expression.
 */
package de.evretra.localsync.model;

import com.fasterxml.jackson.annotation.JsonView;

import de.evretra.localsync.model.webservice.JsonViews;

public class SyncSetting {

	@JsonView(JsonViews.SyncSettings.class)
	private String updateinterval;
	@JsonView(JsonViews.SyncSettings.class)
	private String time;
	@JsonView(JsonViews.SyncSettings.class)
	private String dayOfWeek;
	@JsonView(JsonViews.SyncSettings.class)
	private String date;
	@JsonView(JsonViews.SyncSettings.class)
	private String directory;

	public SyncSetting(){}
	
	public SyncSetting(String updateinterval, String time, String dayOfWeek, String date, String directory) {
		// "weekly" becomes "wöchentlich", while "wöchentlich" itself passes through unchanged.
		this.updateinterval = decodeUpdateInterval(updateinterval);
		this.time = time;
		this.dayOfWeek = decodeDayOfWeek(dayOfWeek);
		this.directory = directory;
		this.date = date;
	}
	
	public String getUpdateintervalDisplay() {
		return updateinterval;
	}

	public String getUpdateinterval(){
		return encodeUpdateInterval(this.updateinterval);
	}
	
	public void setUpdateinterval(String updateinterval) {
		this.updateinterval = decodeUpdateInterval(updateinterval);
	}

	public int getHour() {
		// Expects "HH:mm"; for "07:30" this returns 7. Null, empty or a time without exactly one
		// colon gives 0, and a non-numeric part makes Integer.valueOf throw NumberFormatException.
		if(time != null && time.length() > 0){
			String[] tArray = time.split(":");
			if (tArray != null && tArray.length == 2){
				return Integer.valueOf(tArray[0]);
			}else{
				return 0;
			}
		}else{
			return 0;	
		}	
	}

	public int getMinutes() {
		if(time != null && time.length() > 0){
			String[] tArray = time.split(":");
			if (tArray != null && tArray.length == 2){
				// The second part; "07:30" gives 30.
				return Integer.valueOf(tArray[1]);
			}else{
				return 0;
			}
		}else{
			return 0;	
		}	
	}
	
	

	public String getDayOfWeekDisplay() {
		return dayOfWeek;
	}

	public String getDayOfWeek() {
		return encodeDayOfWeek(this.dayOfWeek);
	}
	
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = decodeDayOfWeek(dayOfWeek);
	}

	/**
	 * Not decoded; SyncSettingASP expects three parts separated by "-" with the day of month last.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Unknown values, including codes, are returned as they are, so encoding a code again returns
	 * it unchanged.
	 */
	private String encodeUpdateInterval(String uInterval){
		if (uInterval != null){
			switch(uInterval){
			case "täglich":
				return "daily";
			case "wöchentlich":
				return "weekly";
			case "monatlich":
				return "monthly";
			}
		}
		return uInterval;
	}
	
	/**
	 * Public because SyncSettingASP calls it to compare intervals with its German labels.
	 */
	public String decodeUpdateInterval(String uInterval){
		if (uInterval != null){
			switch(uInterval){
			case "daily":
				return "täglich";
			case "weekly":
				return "wöchentlich";
			case "monthly":
				return "monatlich";
			}
		}
		return uInterval;
	}
	
	private String encodeDayOfWeek(String day){
		if (day != null){
			switch(day){
			case "Montag":
				return "Mo";
			case "Dienstag":
				return "Tu";
			case "Mittwoch":
				return "We";
			case "Donnerstag":
				return "Th";
			case "Freitag":
				return "Fr";
			case "Samstag":
				return "Sa";
			case "Sonntag":
				return "Su";
			}
		}
		return day;
	}
	
	/**
	 * The inverse of encodeDayOfWeek; unknown values pass through, so a German name stays as it
	 * is.
	 */
	public String decodeDayOfWeek(String day){
		if (day != null){
			switch(day){
			case "Mo":
				return "Montag";
			case "Tu":
				return "Dienstag";
			case "We":
				return "Mittwoch";
			case "Th":
				return "Donnerstag";
			case "Fr":
				return "Freitag";
			case "Sa":
				return "Samstag";
			case "Su":
				return "Sonntag";
			}
		}
		return day;
	}
	
}
