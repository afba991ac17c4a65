/*
 * Holds one DataFormat under the property availableDataformats. The empty constructor and the
 * setter let a bean mapper fill an instance property by property.
 */
package de.evretra.localsync.model.webservice;

public class DataFormatResult {

	private DataFormat availableDataformats;
	
	public DataFormatResult() {
		
	}

	public DataFormatResult(DataFormat availableDataformats) {
		super();
		this.availableDataformats = availableDataformats;
	}

	/**
	 * @return the availableDataformats
	 */
	public DataFormat getAvailableDataformats() {
		// Null until it is set through the constructor or the setter.
		return availableDataformats;
	}

	/**
	 * @param availableDataformats the availableDataformats to set
	 */
	public void setAvailableDataformats(DataFormat availableDataformats) {
		this.availableDataformats = availableDataformats;
	}

}
