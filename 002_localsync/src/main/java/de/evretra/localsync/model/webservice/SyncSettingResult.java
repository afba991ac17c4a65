/*
 * Carries the status and the sync setting of a sync-settings reply. SyncJob runs only when the
 * status code equals "ok" and the setting's directory is non-null and exists.
 */
package de.evretra.localsync.model.webservice;

import com.fasterxml.jackson.annotation.JsonView;

import de.evretra.localsync.model.SyncSetting;

public class SyncSettingResult {

	/**
	 * Both fields carry the SyncSettings view, so under that view every property of this class is
	 * written.
	 */
	@JsonView(JsonViews.SyncSettings.class)
	private Status status;
	
	@JsonView(JsonViews.SyncSettings.class)
	private SyncSetting syncConfiguration;
	
	public SyncSettingResult() {
		
	}

	public SyncSettingResult(Status status, SyncSetting syncSetting) {
		super();
		// The order of the two assignments does not matter, because each stores its reference as
		// given.
		this.syncConfiguration = syncSetting;
		this.status = status;
	}

	/**
	 * @return the syncConfiguration
	 */
	public SyncSetting getSyncConfiguration() {
		return syncConfiguration;
	}

	/**
	 * @param syncConfiguration the syncConfiguration to set
	 */
	public void setSyncConfiguration(SyncSetting syncConfiguration) {
		this.syncConfiguration = syncConfiguration;
	}

	/**
	 * @return the status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

}
