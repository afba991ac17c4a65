/*
 * Fetches the suppliers available to a customer account from the remote system. Login name,
 * password and system token form a POST body, and a non-empty JSON reply is read into
 * SupplierResponse.
 */
package de.evretra.localsync.webservice;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.model.webservice.SupplierResponse;
import de.evretra.localsync.util.Utils;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class SupplierWS {

	private ConfASP confASP = ConfASP.getInstance();
	private Utils utils = new Utils();

	private static final Logger log4j = Logger
			.getLogger(SupplierWS.class);

	public SupplierResponse getAvailableSupplier(String loginName, String loginPW) {

		// Returned as null when the reply is null or empty, and also when encoding, building the
		// URL, the call or the JSON mapping throws, since the catch only logs.
		SupplierResponse result = null;

		try {
			String urlParameters = "name_kunde=" + URLEncoder.encode(loginName, "UTF-8") + "&pw_kunde=" + URLEncoder.encode(loginPW, "UTF-8") + "&systemtoken=" + confASP.getSystemToken();

			URL u = new URL(confASP.getSystemURL() + "/rest/localsync/availablesupplier" + confASP.getSystemEndpoint());

			String responce = this.utils.callHTTPSPOSTWebservice(u, urlParameters);
			
			if(responce != null && !responce.isEmpty()){
				ObjectMapper mapper = new ObjectMapper();
				result = mapper.readValue(responce, SupplierResponse.class);
			}

		} catch (Exception e) {
			log4j.error(
							"Fehler beim Aufruf des Webservices für die verfügbaren Lieferanten.",
							e);
		}
		

		return result;
	}

}
