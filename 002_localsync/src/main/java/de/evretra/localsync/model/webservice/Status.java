package de.evretra.localsync.model.webservice;

/**
 * Status einer Webservice-Antwort; nur der Code "ok" gilt als Erfolg, message ist die Meldung des
 * Portals.
 */
public class Status {

	private String code;
	private String message;
	
	public Status() {
		
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
}
