package de.evretra.localsync.data.dsp;

import de.evretra.localsync.model.webservice.LoginResult;
import de.evretra.localsync.webservice.LoginWS;

import org.apache.log4j.Logger;

/**
 * Logs in through the web service and keeps the last result so callers can read its status
 * afterwards.
 */
public class LoginDSP {
	
	private LoginResult loginResult;
	private static final Logger log4j = Logger.getLogger(LoginDSP.class);
	
	
	public boolean doLogin(String loginName, String loginPW){
		LoginWS loginWS = new LoginWS();
		loginResult = loginWS.doLogin(loginName, loginPW);
		// Success needs both status "ok" and customer data; "ok" without customer data counts as
		// failure.
		if (loginResult != null && loginResult.getLoginResult().getStatus().getCode().equals("ok") && loginResult.getLoginResult().getCustomerData() != null){
			return true;
		}else if(loginResult != null){
			// Overwrites whatever code the server sent, so callers see "loginPasswordError" for
			// every non-null failure.
			loginResult.getLoginResult().getStatus().setCode("loginPasswordError");
			log4j.error("Der Login ist fehlgeschlagen. Entweder die Login-Daten passen nicht oder der Benutzer ist kein Kunde.");
		}
		return false;
	}
	
	public LoginResult getLoginResult(){
		return this.loginResult;
	}
	
}
