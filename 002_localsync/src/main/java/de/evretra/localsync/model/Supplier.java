/*
 * Represents a supplier with its internal and external identifiers, a display name as a JavaFX
 * property, and the data formats it offers. Only id and formats carry the
 * MatrixUploadConfiguration JSON view tag.
 */
package de.evretra.localsync.model;

import com.fasterxml.jackson.annotation.JsonView;

import de.evretra.localsync.model.webservice.JsonViews;

import java.util.concurrent.ConcurrentLinkedDeque;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Supplier {

	@JsonView(JsonViews.MatrixUploadConfiguration.class)
	private String id;
	private String supplierIdExternal; // externe Kennung des Lieferanten
	private StringProperty name;
	@JsonView(JsonViews.MatrixUploadConfiguration.class)
	private ConcurrentLinkedDeque<DataFormat> formats;
	
	/**
	 * Leaves every field null, including the name property.
	 */
	public Supplier() {}
	
	public Supplier(String id, String name, String supplierIdExternal, ConcurrentLinkedDeque<DataFormat> formats) {
		this.id = id;
		this.name = new SimpleStringProperty(name);
		this.supplierIdExternal = supplierIdExternal;
		this.formats = formats;
	}
	
	public StringProperty getName() {
		return name;
	}
	public void setName(String name) {
		// Replaces the property object, so anything bound to the old name property does not see
		// the new value; the overload below adopts a given property instead.
		this.name = new SimpleStringProperty(name);
	}
	public ConcurrentLinkedDeque<DataFormat> getFormats() {
		return formats;
	}
	public void setFormats(ConcurrentLinkedDeque<DataFormat> formats) {
		this.formats = formats;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getSupplierIdExternal() {
		return supplierIdExternal;
	}

	public void setSupplierIdExternal(String supplierIdExternal) {
		this.supplierIdExternal = supplierIdExternal;
	}

	public void setName(StringProperty name) {
		this.name = name;
	}
	
}
