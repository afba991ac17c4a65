package de.evretra.localsync.model.webservice;

import de.evretra.localsync.model.Supplier;

/**
 * Status plus two supplier arrays; lastDelivery holds Supplier objects here, not strings as in
 * DataFormat.
 */
public class SupplierResult {

	private Status status;
	private Supplier[] suppliers, lastDelivery;
	
	public SupplierResult() {
		
	}
	
	public SupplierResult(Status status, Supplier[] suppliers, Supplier[] lastDelivery) {
		super();
		this.status = status;
		this.suppliers = suppliers;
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
	 * @return the suppliers
	 */
	public Supplier[] getSuppliers() {
		return suppliers;
	}

	/**
	 * @param suppliers the suppliers to set
	 */
	public void setSuppliers(Supplier[] suppliers) {
		this.suppliers = suppliers;
	}

	/**
	 * @return the lastDelivery
	 */
	public Supplier[] getLastDelivery() {
		// May return null; there is no empty-array fallback here.
		return lastDelivery;
	}

	/**
	 * @param lastDelivery the lastDelivery to set
	 */
	public void setLastDelivery(Supplier[] lastDelivery) {
		this.lastDelivery = lastDelivery;
	}
}
