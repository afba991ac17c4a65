/*
 * Pairs a download and an upload MatrixResult in one holder. With no active view, Jackson writes
 * both fields. With an active view that is not MatrixUploadConfiguration or one of its subclasses,
 * uploadConfiguration is left out because of its view tag.
 */
package de.evretra.localsync.model.webservice;

import com.fasterxml.jackson.annotation.JsonView;

public class MatrixResponse {

	private MatrixResult downloadConfiguration;
	
	/**
	 * Written only when serialization runs without a view or under MatrixUploadConfiguration.
	 */
	@JsonView(JsonViews.MatrixUploadConfiguration.class)
	private MatrixResult uploadConfiguration;
	
	public MatrixResponse() {
		
	}
	
	/**
	 * Konstruktor
	 * @param downloadConfiguration
	 * @param uploadConfiguration
	 */
	public MatrixResponse(MatrixResult downloadConfiguration, MatrixResult uploadConfiguration) {
		super();
		// Both references are stored as given, and either one may be null.
		this.downloadConfiguration = downloadConfiguration;
		this.uploadConfiguration = uploadConfiguration;
	}
	
	/**
	 * @return the downloadConfiguration
	 */
	public MatrixResult getDownloadConfiguration() {
		return downloadConfiguration;
	}
	/**
	 * @param downloadConfiguration the downloadConfiguration to set
	 */
	public void setDownloadConfiguration(MatrixResult downloadConfiguration) {
		this.downloadConfiguration = downloadConfiguration;
	}
	/**
	 * @return the uploadConfiguration
	 */
	public MatrixResult getUploadConfiguration() {
		return uploadConfiguration;
	}
	/**
	 * @param uploadConfiguration the uploadConfiguration to set
	 */
	public void setUploadConfiguration(MatrixResult uploadConfiguration) {
		this.uploadConfiguration = uploadConfiguration;
	}
}
