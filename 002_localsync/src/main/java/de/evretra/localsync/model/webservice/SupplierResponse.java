/*
 * Holds one SupplierResult under the property availableSupplier, so the supplier lists and their
 * status sit one level below the top object.
 */
package de.evretra.localsync.model.webservice;

public class SupplierResponse {

	private SupplierResult availableSupplier;
	
	public SupplierResponse() {
		
	}
	
	public SupplierResponse(SupplierResult availableSupplier) {
		super();
		this.availableSupplier = availableSupplier;
	}
	/**
	 * @return the availableSupplier
	 */
	public SupplierResult getAvailableSupplier() {
		// Null until it is set through the constructor or the setter.
		return availableSupplier;
	}
	/**
	 * @param availableSupplier the availableSupplier to set
	 */
	public void setAvailableSupplier(SupplierResult availableSupplier) {
		this.availableSupplier = availableSupplier;
	}
	
}
