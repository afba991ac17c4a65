/*
 * Loads the application configuration and the stored login once at construction through Utils,
 * then hands out single values and images built from the configured file paths. Login changes made
 * through the setters stay in memory until save writes both files back.
 */
package de.evretra.localsync.data.dsp;

import de.evretra.localsync.model.Conf;
import de.evretra.localsync.model.Login;
import de.evretra.localsync.util.Utils;

import java.io.File;

import javafx.scene.image.Image;

public class ConfDSP {
	
	private Conf conf = null;
	private Login login = null;
	private Utils utils = null;
	/**
	 * Returned by getSystemToken whenever a configuration was loaded, whatever that configuration
	 * contains.
	 */
	private static String SYSTEM_TOKEN = "<SYSTEM_TOKEN>";
	
	public ConfDSP(){
		this.utils = new Utils();
		
		if (conf == null){
			conf = utils.loadConf();
			login = utils.loadLogin();
		}
	}
	
	/**
	 * Speichert die Daten der Model-Klassen "Conf" und "Login" in die jeweilige XML-Datei.
	 * 
	 * @return boolean
	 */
	public boolean save(){
		// Both files are written in turn, so a failed configuration save does not stop the login
		// save.
		boolean successC = utils.saveConf(conf);
		boolean successL = utils.saveLogin(login);
		
		if (successC && successL){
			return true;
		}
		
		return false;
	}
	
	public String getProgramTitle(){
		return "LocalSync";
	}
	
	public Image getLogo(){
		if (conf != null && conf.getLogoFilePath() != null){
			// The configured path is appended to utils.getCurrentPath() with no separator added,
			// then loaded as a file URI.
			File f = new File(utils.getCurrentPath() + conf.getLogoFilePath());
			return new Image(f.toURI().toString());
		}
		return null;
	}
	
	public Image getStartImage(){
		if (conf != null && conf.getStartImageFilePath() != null){
			File f = new File(utils.getCurrentPath() + conf.getStartImageFilePath());
			return new Image(f.toURI().toString());
		}
		return null;
	}
	
	public Image getFavIcon(){
		if (conf != null && conf.getFaviconFilePath() != null){
			File f = new File(utils.getCurrentPath() + conf.getFaviconFilePath());
			return new Image(f.toURI().toString());
		}
		return null;
	}
	
	public String getLoginName(){
		if (login != null){
			return login.getLoginName();
		}
		// Gives an empty string rather than null when no login was loaded, unlike the
		// configuration getters.
		return "";
	}
	
	public String getLoginPW(){
		if (login != null){
			return login.getLoginPW();
		}
		return "";
	}
	
	public String getSystemURL(){
		if (conf != null){
			return conf.getPortalURL();
		}
		return null;
	}
	
	/**
	 * Liefert den Uri-Endpoint, wohinter die Daten im System liegen.
	 */
	public String getSystemEndpoint(){
		if (conf != null){
			return conf.getPortalEndpoint();
		}
		return null;
	}
	
	/**
	 * Liefert den festen Token, welcher für die Webservice-Abfragen verwendet wird. 
	 */
	public String getSystemToken(){
		if (conf != null){
			return SYSTEM_TOKEN;
		}
		return null;
	}
	
	public void setLoginName(String loginName){
		// Requires a loaded login; the change reaches disk only through save.
		login.setLoginName(loginName);
	}
	
	public void setLoginPW(String loginPW){
		login.setLoginPW(loginPW);
	}
	
	public String getVersion(){
		if (conf != null)
			return conf.getVersion();
		
		return null;
	}
}
