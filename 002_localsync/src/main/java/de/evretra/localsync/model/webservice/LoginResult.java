package de.evretra.localsync.model.webservice;

/**
 * Wrapper holding one Login; the property is named loginResult, though the parameters say login.
 */
public class LoginResult {
	
	private Login loginResult;
	
	public LoginResult() {
		
	}

	public LoginResult(Login login) {
		super();
		this.loginResult = login;
	}

	/**
	 * @return the login
	 */
	public Login getLoginResult() {
		return loginResult;
	}

	/**
	 * @param login the login to set
	 */
	public void setLoginResult(Login login) {
		this.loginResult = login;
	}

}
