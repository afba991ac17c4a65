/*
 * Describes one file download in a list: the supplier and data format it belongs to, the file name
 * as an observable JavaFX property for display, and the task that performs the download.
 */
package de.evretra.localsync.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;

public class DownloadListEntry {

	private Supplier supplier;
	private DataFormat dataFormat;
	private StringProperty fileName;
	private Task<Void> downloadTask;
	
	public DownloadListEntry() {
		// Every field starts empty; the file name property exists but holds null.
		this(null, null, null, null);
	}
	
	public DownloadListEntry(Supplier supplier, DataFormat dataFormat, String fileName, Task<Void> downloadTask) {
		this.supplier = supplier;
		this.dataFormat = dataFormat;
		this.fileName = new SimpleStringProperty(fileName);
		this.downloadTask = downloadTask;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public DataFormat getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(DataFormat dataFormat) {
		this.dataFormat = dataFormat;
	}

	public StringProperty getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		// Updates the existing property instead of replacing it, so bindings to the name see the
		// change.
		this.fileName.set(fileName);
	}

	public Task<Void> getDownloadTask() {
		return downloadTask;
	}

	public void setDownloadTask(Task<Void> downloadTask) {
		this.downloadTask = downloadTask;
	}
	
}
