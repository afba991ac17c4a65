package de.evretra.localsync.model;

import com.fasterxml.jackson.annotation.JsonView;

import de.evretra.localsync.model.webservice.JsonViews;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Ein Datenformat eines Lieferanten aus der Matrix: Name, Datei (HTTPS-Pfad, Größe in Byte, Datum)
 * und der Zeitpunkt des letzten Downloads. Name und lastDownloadDate tragen die
 * MatrixUploadConfiguration-View, damit der Upload die Matrix und die Quittung der Downloads
 * zurückträgt.
 */
public class DataFormat {

	@JsonView(JsonViews.MatrixUploadConfiguration.class)
	private StringProperty name;
	private long date;
	@JsonView(JsonViews.MatrixUploadConfiguration.class)
	private long lastDownloadDate;
	private long size;
	private String filepath;
	private boolean selected;
	
	public DataFormat() {
		this(null, 0, 0, 0, null, false);
	}
	
	public DataFormat(String name, long date, long lastDownloadDate, long size, String filepath, boolean selected) {
		this.name = new SimpleStringProperty(name);
		this.date = date;
		this.lastDownloadDate = lastDownloadDate;
		this.size = size;
		this.filepath = filepath;
		this.selected = selected;
	}

	public String getName() {
		return name.get();
	}
	public void setName(String name) {
		this.name.set(name);
	}
	public StringProperty getNameProperty() {
		return name;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public long getLastDownloadDate() {
		return lastDownloadDate;
	}
	public void setLastDownloadDate(long lastDownloadDate) {
		this.lastDownloadDate = lastDownloadDate;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	
}
