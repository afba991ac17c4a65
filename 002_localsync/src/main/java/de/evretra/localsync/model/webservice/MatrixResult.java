package de.evretra.localsync.model.webservice;

import com.fasterxml.jackson.annotation.JsonView;

import de.evretra.localsync.model.Supplier;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * One matrix configuration: status, supplier list and data format names.
 */
public class MatrixResult {
	
	private Status status;
	private Supplier[] suppliers;
	private String[] dataformats;
	
	/**
	 * A concurrent deque, so several threads can add or remove suppliers at once. The view tag
	 * keeps it out of output unless the upload view is active.
	 */
	@JsonView(JsonViews.MatrixUploadConfiguration.class) // Nur für den Upload
	private ConcurrentLinkedDeque<Supplier> dl4suppliers;
	
	public MatrixResult() {
		
	}

	/**
	 * The parameter order differs from the assignment order; dl4suppliers is the last parameter.
	 */
	public MatrixResult(Status status, Supplier[] suppliers, String[] dataformats,
						ConcurrentLinkedDeque<Supplier> dl4suppliers) {
		super();
		this.status = status;
		this.dl4suppliers = dl4suppliers;
		this.suppliers = suppliers;
		this.dataformats = dataformats;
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
	 * @return the dl4suppliers
	 */
	public ConcurrentLinkedDeque<Supplier> getDl4suppliers() {
		return dl4suppliers;
	}

	/**
	 * @param dl4suppliers the dl4suppliers to set
	 */
	public void setDl4suppliers(ConcurrentLinkedDeque<Supplier> dl4suppliers) {
		this.dl4suppliers = dl4suppliers;
	}

	/**
	 * @return the suppliers
	 */
	public Supplier[] getSuppliers() {
		// Returns the array itself and may return null; there is no empty-array fallback here.
		return suppliers;
	}

	/**
	 * @param suppliers the suppliers to set
	 */
	public void setSuppliers(Supplier[] suppliers) {
		this.suppliers = suppliers;
	}

	/**
	 * @return the dataformats
	 */
	public String[] getDataformats() {
		return dataformats;
	}

	/**
	 * @param dataformats the dataformats to set
	 */
	public void setDataformats(String[] dataformats) {
		this.dataformats = dataformats;
	}

}
