/*
 * Holds a SyncSettingResult as downloadConfiguration. SyncJob reads the status code and the sync
 * directory through this getter before it starts a run.
 */
package de.evretra.localsync.model.webservice;

import com.fasterxml.jackson.annotation.JsonView;

public class SyncSettingResponse {

	/**
	 * Tagged with the SyncSettings view, so it is written under that view.
	 */
	@JsonView(JsonViews.SyncSettings.class)
	private SyncSettingResult downloadConfiguration;
	
	public SyncSettingResponse() {
		
	}

	public SyncSettingResponse(SyncSettingResult downloadConfiguration) {
		super();
		this.downloadConfiguration = downloadConfiguration;
	}

	/**
	 * @return the downloadConfiguration
	 */
	public SyncSettingResult getDownloadConfiguration() {
		return downloadConfiguration;
	}

	/**
	 * @param downloadConfiguration the downloadConfiguration to set
	 */
	public void setDownloadConfiguration(SyncSettingResult downloadConfiguration) {
		this.downloadConfiguration = downloadConfiguration;
	}
	
}
