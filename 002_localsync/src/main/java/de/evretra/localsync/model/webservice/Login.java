package de.evretra.localsync.model.webservice;

/**
 * Ergebnis des Webservice-Logins: Status, Kundendaten (nur bei Kunden gesetzt) und Benutzerdaten.
 */
public class Login {

	private Status status;
	private String customerData;
	private UserData userData;
	
	public Login() {
		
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

	/**
	 * @return the customerData, null when the user is not a customer
	 */
	public String getCustomerData() {
		return customerData;
	}

	/**
	 * @param customerData the customerData to set
	 */
	public void setCustomerData(String customerData) {
		this.customerData = customerData;
	}

	/**
	 * @return the userData
	 */
	public UserData getUserData() {
		return userData;
	}

	/**
	 * @param userData the userData to set
	 */
	public void setUserData(UserData userData) {
		this.userData = userData;
	}
	
}
