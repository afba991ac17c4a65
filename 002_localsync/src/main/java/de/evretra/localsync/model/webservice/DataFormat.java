package de.evretra.localsync.model.webservice;

/**
 * Web-service wrapper for a status, the available data format names and the last-delivered names.
 */
public class DataFormat {

	private Status status;
	private String[] dataformats, lastDelivery;
	
	public DataFormat() {
		
	}
	
	public DataFormat(Status status, String[] dataformats, String[] lastDelivery) {
		super();
		this.status = status;
		this.dataformats = dataformats;
		this.lastDelivery = lastDelivery;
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
	 * @return the dataformats, or an empty array if none are set
	 */
	public String[] getDataformats() {
		// A null array becomes a new empty array, so callers can loop without a null check; a set
		// array is returned itself.
		if(dataformats == null) {
			return new String[0];
		}
		return dataformats;
	}

	/**
	 * @param dataformats the dataformats to set
	 */
	public void setDataformats(String[] dataformats) {
		this.dataformats = dataformats;
	}

	/**
	 * @return the lastDelivery, or an empty array if none is set
	 */
	public String[] getLastDelivery() {
		// Same null rule as getDataformats.
		if(lastDelivery == null) {
			return new String[0];
		}
		return lastDelivery;
	}

	/**
	 * @param lastDelivery the lastDelivery to set
	 */
	public void setLastDelivery(String[] lastDelivery) {
		this.lastDelivery = lastDelivery;
	}
	
}
