/*
 * Asks the remote system for the data formats available to a customer account. Credentials and the
 * configured system token go out as a form-encoded POST body, and a non-empty JSON reply is mapped
 * by Jackson onto DataFormatResult.
 */
package de.evretra.localsync.webservice;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.model.webservice.DataFormatResult;
import de.evretra.localsync.util.Utils;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class DataFormatWS {

	private ConfASP confASP = ConfASP.getInstance();
	private Utils utils = new Utils();

	private static final Logger log4j = Logger
			.getLogger(DataFormatWS.class);

	public DataFormatResult getAvailableDataFormat(String loginName, String loginPW) {

		DataFormatResult result = null;

		try {
			// Name and password are URL-encoded so characters such as & or = cannot split the form
			// fields. A null argument makes encode throw, which ends in a null result.
			String urlParameters = "name_kunde=" + URLEncoder.encode(loginName, "UTF-8") + "&pw_kunde=" + URLEncoder.encode(loginPW, "UTF-8") + "&systemtoken=" + confASP.getSystemToken();

			URL u = new URL(confASP.getSystemURL() + "/rest/localsync/availabledataformats" + confASP.getSystemEndpoint());

			String responce = this.utils.callHTTPSPOSTWebservice(u, urlParameters);

			if(responce != null && !responce.isEmpty()){
				ObjectMapper mapper = new ObjectMapper();
				result = mapper.readValue(responce, DataFormatResult.class);
			}

		} catch (Exception e) {
			log4j.error(
							"Fehler beim Aufruf des Webservices für die Verfügbaren Datenformate.",
							e);
		}
		

		return result;
	}

}
