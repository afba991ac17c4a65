/*
 * Downloads and uploads the matrix configuration of a customer account through two endpoints that
 * share the same credential and token parameters. The download maps the JSON reply onto
 * MatrixResponse; the upload serializes part of a MatrixResponse, sends it, and maps the reply the
 * same way. Both return null on an empty reply or on any exception, which is only logged.
 */
package de.evretra.localsync.webservice;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.model.webservice.JsonViews;
import de.evretra.localsync.model.webservice.MatrixResponse;
import de.evretra.localsync.util.Utils;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class MatrixWS {

	private ConfASP confASP = ConfASP.getInstance();
	private Utils utils = new Utils();

	private static final Logger log4j = Logger
			.getLogger(MatrixWS.class);

	public MatrixResponse getMatrixConfiguration(String loginName, String loginPW) {

		MatrixResponse result = null;

		try {
			String urlParameters = "name_kunde=" + URLEncoder.encode(loginName, "UTF-8") + "&pw_kunde=" + URLEncoder.encode(loginPW, "UTF-8") + "&systemtoken=" + confASP.getSystemToken();

			URL u = new URL(confASP.getSystemURL() + "/rest/localsync/configdownload" + confASP.getSystemEndpoint());

			String responce = this.utils.callHTTPSPOSTWebservice(u, urlParameters);
			
			if(responce != null && !responce.isEmpty()){
				ObjectMapper mapper = new ObjectMapper();
				result = mapper.readValue(responce, MatrixResponse.class);
			}

		} catch (Exception e) {
			log4j.error(
							"Fehler beim Aufruf des Webservices für die Konfigurationen der Matrix.",
							e);
		}
		

		return result;
	}
	
	
	public MatrixResponse setMatrixConfiguration(String loginName, String loginPW, MatrixResponse currentSettings) {

		MatrixResponse result = null;

		try {
			
			// The upload sends what is held as the download configuration: it is copied into the
			// upload slot of the caller's object, which stays changed after the call.
			currentSettings.setUploadConfiguration(currentSettings.getDownloadConfiguration());
			
			ObjectMapper mapper = new ObjectMapper();
			// With default view inclusion off, the view writer below emits only properties
			// annotated for MatrixUploadConfiguration; unannotated ones are left out instead of
			// being written by default.
			mapper.disable(MapperFeature.DEFAULT_VIEW_INCLUSION);
		
			String jsonString = mapper.writerWithView(JsonViews.MatrixUploadConfiguration.class).writeValueAsString(currentSettings);
			
			// The JSON text is URL-encoded into the uploadConfiguration form field next to the
			// login parameters.
			String urlParameters = "name_kunde=" + URLEncoder.encode(loginName, "UTF-8") + "&pw_kunde=" + URLEncoder.encode(loginPW, "UTF-8") + "&systemtoken=" + confASP.getSystemToken() + "&uploadConfiguration=" + URLEncoder.encode(jsonString, "UTF-8");

			URL u = new URL(confASP.getSystemURL() + "/rest/localsync/configupload" + confASP.getSystemEndpoint());

			String responce = this.utils.callHTTPSPOSTWebservice(u, urlParameters);
			
			if(responce != null && !responce.isEmpty()){
				result = mapper.readValue(responce, MatrixResponse.class);
			}

		} catch (Exception e) {
			log4j.error(
							"Fehler beim Aufruf des Webservices für das Setzen der Konfigurationen der Matrix.",
							e);
		}
		

		return result;
	}

}
