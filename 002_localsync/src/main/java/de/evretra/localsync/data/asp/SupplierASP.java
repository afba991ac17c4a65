package de.evretra.localsync.data.asp;

import de.evretra.localsync.model.Supplier;
import de.evretra.localsync.model.webservice.SupplierResponse;
import de.evretra.localsync.webservice.SupplierWS;

/**
 * Lieferanten-Business-Schicht für den Zugriff auf die Logik-Schicht für den Zugriff auf die Webservice-Lieferanten des Webservice.
 * 
 *
 */
public class SupplierASP {
	
	private SupplierWS supplierWS = new SupplierWS();
	private SupplierResponse supplierResponce = null;
	private static SupplierASP instance;
	
	public static synchronized SupplierASP getInstance() {
		if (instance == null) {
			instance = new SupplierASP();
		}
		return instance;
	}
	
	private SupplierASP() {
		
	}

	public SupplierResponse getSupplierResult() {
		return supplierResponce;
	}
	
	/**
	 * Übergibt mit den Web-Services die E-Mail und das Passwort und lädt dann die verfügbaren Lieferanten.
	 * 
	 * @param loginName E-Mail-Adresse des Nutzers
	 * @param loginPW Passwort
	 * @return true bei Erfolg, sonst false
	 */
	public boolean downloadAvailableSupplier(String loginName, String loginPW) {
		boolean success = false;
		this.supplierResponce = supplierWS.getAvailableSupplier(loginName, loginPW);
		// Success only means a response arrived; its status code is not checked here.
		if (supplierResponce != null) success = true;
		return success;
	}
	
	/**
	 * Lädt die verfügbaren Lieferanten aus dem SupplierResult.
	 * 
	 * @return Liste von Lieferanten
	 */
	public Supplier[] getAvailableSupplier() {
		if (supplierResponce != null) {
			return this.supplierResponce.getAvailableSupplier().getSuppliers();
		}
		return null;
	}
	
	/**
	 * Schreibt die Lieferanten in den SupplierResult.
	 * 
	 * @param suppliers Liste von Lieferanten
	 */
	public void setAvailableSupplier(Supplier[] suppliers) {
		// Order matters: the current suppliers are kept as lastDelivery before being replaced, so
		// the count methods can compare. Expects an earlier successful downloadAvailableSupplier.
		supplierResponce.getAvailableSupplier().setLastDelivery(getAvailableSupplier());
		supplierResponce.getAvailableSupplier().setSuppliers(suppliers);
	}
	
	/**
	 * Ermittelt den Lieferanten aus einer Lieferantenliste.
	 * 
	 * @param id der Lieferanten-ID
	 * @return ein Lieferant
	 */
	public Supplier getSupplierById(String id) {
		// Null or empty ids give null, as does an id not in the available list; that list is
		// expected to be loaded.
		if (id != null && id.length() > 0) {
			for (Supplier supplier : getAvailableSupplier()) {
				if (supplier.getId().equals(id)) return supplier;
			}
		} else 
			return null;
		return null;
	}
	
	/**
	 * Zählt wieviele neue Lieferanten gegenüber der letzten heruntergeladenen Matrix hinzugekommen sind.
	 * 
	 * @return Anzahl neuer Lieferanten
	 */
	public int countNewSupplier() {
		int count = 0;
		// Suppliers match by id; with no lastDelivery every current one counts as new, e.g.
		// current ids [1,2,3] against last [2] give 2. Nothing counts unless the status is "ok".
		if (supplierResponce.getAvailableSupplier().getStatus().getCode().equals("ok")) {
			for (Supplier newSupplier : supplierResponce.getAvailableSupplier().getSuppliers()) {
				boolean find = false;
				if (supplierResponce.getAvailableSupplier().getLastDelivery() != null) {
					for (Supplier oldSupplier : supplierResponce.getAvailableSupplier().getLastDelivery()) {
						if (newSupplier.getId().equals(oldSupplier.getId())) {
							find = true;
							break;
						}
					}
				}
				if (find == false) count++;
			}
		}
		return count;
	}
	
	/**
	 * Zählt wieviele Lieferanten gegenüber der letzten heruntergeladenen Matrix entfernt wurden.
	 * 
	 * @return Anzahl entfernter Lieferanten
	 */
	public int countRemoveSupplier() {
		int count = 0;
		if (supplierResponce.getAvailableSupplier().getStatus().getCode().equals("ok")) {
			if (supplierResponce.getAvailableSupplier().getLastDelivery() != null) {
				// Counts last-delivery ids missing now, e.g. last [2,4] against current [1,2,3]
				// gives 1; no lastDelivery gives 0.
				for (Supplier oldSupplier : supplierResponce.getAvailableSupplier().getLastDelivery()) {
					boolean find = false;
					for (Supplier newSupplier : supplierResponce.getAvailableSupplier().getSuppliers()) {
						if (oldSupplier.getId().equals(newSupplier.getId())) {
							find = true;
							break;
						}
					}
					if (find == false) count++;
				}
			}
		}
		return count;
	}
}
