package de.evretra.localsync.data.asp;

import de.evretra.localsync.data.dsp.LoginDSP;
import de.evretra.localsync.model.webservice.LoginResult;

/**
 * Login-Business-Schicht für den Zugriff auf die Logik-Schicht für den Zugriff auf den Webservice-Login.
 * 
 *
 */
public class LoginASP {
	
	private LoginDSP loginDSP = new LoginDSP();
	/**
	 * Shares the ConfASP singleton, so saved credentials are the ones MatrixASP.uploadMatrixConf
	 * later reads.
	 */
	private ConfASP confASP = ConfASP.getInstance();
	private static LoginASP instance;
	
	public static synchronized LoginASP getInstance() {
		if (instance == null) {
			instance = new LoginASP();
		}
		return instance;
	}
	
	private LoginASP() {
		
	}

	/**
	 * Führt einen Webservice-Login durch
	 * 
	 * @param loginName E-Mail-Adresse des Nutzers
	 * @param loginPW Passwort des Nutzers
	 * @return true bei Erfolg, sonst false
	 */
	public boolean doLogin(String loginName, String loginPW) {
		return this.loginDSP.doLogin(loginName, loginPW);
	}
	
	/**
	 * Ruft das Ergebnis des Webservice-Logins auf
	 * 
	 * @return das Ergebnis des Webservice-Logins in der Klasse LoginResult
	 */
	public LoginResult getLoginResult() {
		return this.loginDSP.getLoginResult();
	}
	
	/**
	 * Speichert E-Mail und Passwort in der Konfigurationsdatei
	 * 
	 * @param loginName E-Mail-Adresse des Nutzers
	 * @param loginPW Passwort des Nutzers
	 * @return true bei Erfolg, sonst false
	 */
	public boolean saveLoginData(String loginName, String loginPW) {
		this.confASP.setLoginName(loginName);
		this.confASP.setLoginPW(loginPW);
		return this.confASP.save();
	}
	
	/**
	 * Führt einen Logout durch
	 */
	public void doLogout() {
		// Stores empty credentials, then nulls the inner result so isLoggedIn returns false;
		// expects a login result object to exist.
		saveLoginData("","");
		this.loginDSP.getLoginResult().setLoginResult(null);
	}
	
	/**
	 * Überprüft ob der Nutzer angemeldet ist
	 * 
	 * @return true wenn der Nutzer angemeldet ist, sonst false
	 */
	public boolean isLoggedIn() {
		// Each level is null-checked in order before the status code is read; only the code "ok"
		// counts as logged in.
		if (this.getLoginResult() != null && this.getLoginResult().getLoginResult() != null && this.getLoginResult().getLoginResult().getStatus().getCode().equals("ok")) return true;
		return false;
	}
}
