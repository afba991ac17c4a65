/*
 * Exposes the program title, images, version, system address, token, endpoint and login
 * credentials through one shared instance that forwards every call to a single ConfDSP.
 */
package de.evretra.localsync.data.asp;

import de.evretra.localsync.data.dsp.ConfDSP;

import javafx.scene.image.Image;

/**
 * Konfigurations-Business-Schicht für den Zugriff auf die Konfigurationseinstellungen.
 * 
 *
 */
public class ConfASP {
	
	/**
	 * The constructor is private and getInstance caches the object, so all callers share this one
	 * ConfDSP and whatever state it holds.
	 */
	private ConfDSP confDSP = new ConfDSP();
	private static ConfASP instance;
	
	/**
	 * Synchronized so that two threads calling this at once cannot both see null and create
	 * separate instances.
	 */
	public static synchronized ConfASP getInstance() {
		if (instance == null) {
			instance = new ConfASP();
		}
		return instance;
	}
	
	private ConfASP() {
		
	}
	
	public String getProgramTitle() {
		return confDSP.getProgramTitle();
	}

	public Image getLogo() {
		return confDSP.getLogo();
	}
	
	public Image getStartImage() {
		return confDSP.getStartImage();
	}
	
	public Image getFavIcon() {
		return confDSP.getFavIcon();
	}
	
	public String getVersion() {
		return confDSP.getVersion();
	}
	
	public String getSystemURL() {
		return confDSP.getSystemURL();
	}
	
	public String getSystemToken() {
		return confDSP.getSystemToken();
	}
	
	public String getLoginName() {
		return confDSP.getLoginName();
	}
	
	public String getLoginPW() {
		return confDSP.getLoginPW();
	}
	
	/**
	 * Speichert die Login-Einstellungen in der Konfigurations-Datei
	 * 
	 * @return true bei Erfolg, sonst false
	 */
	public boolean save() {
		return confDSP.save();
	}
	
	/**
	 * Only updates the shared ConfDSP; save() is the call documented to write the login settings
	 * to the configuration file.
	 */
	public void setLoginName(String loginName) {
		this.confDSP.setLoginName(loginName);
	}
	
	public void setLoginPW(String loginPW) {
		this.confDSP.setLoginPW(loginPW);
	}
	
	public String getSystemEndpoint() {
		return confDSP.getSystemEndpoint();
	}
	
}
