/*
 * Reads and writes the synchronization settings of a customer account on the remote system. The
 * download posts credentials and token and maps the reply onto SyncSettingResponse. The upload
 * serializes only the sync configuration nested in the given response object, sends it, and maps
 * the reply into the same type. A failure in any step is logged and gives null.
 */
package de.evretra.localsync.webservice;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.model.webservice.JsonViews;
import de.evretra.localsync.model.webservice.SyncSettingResponse;
import de.evretra.localsync.util.Utils;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class SyncSettingWS {

	private ConfASP confASP = ConfASP.getInstance();
	private Utils utils = new Utils();

	private static final Logger log4j = Logger
			.getLogger(SyncSettingWS.class);

	public SyncSettingResponse getSyncConfiguration(String loginName, String loginPW) {

		SyncSettingResponse result = null;

		try {
			String urlParameters = "name_kunde=" + URLEncoder.encode(loginName, "UTF-8") + "&pw_kunde=" + URLEncoder.encode(loginPW, "UTF-8") + "&systemtoken=" + confASP.getSystemToken();

			URL u = new URL(confASP.getSystemURL() + "/rest/localsync/syncconfigdownload" + confASP.getSystemEndpoint());

			String responce = this.utils.callHTTPSPOSTWebservice(u, urlParameters);
			
			if(responce != null && !responce.isEmpty()){
				ObjectMapper mapper = new ObjectMapper();
				result = mapper.readValue(responce, SyncSettingResponse.class);
			}

		} catch (Exception e) {
			log4j.error(
							"Fehler beim Aufruf des Webservices für die Konfigurationen der Sync-Einstellungen.",
							e);
		}
		

		return result;
	}
	
	
	public SyncSettingResponse setSyncConfiguration(String loginName, String loginPW, SyncSettingResponse currentSettings) {

		SyncSettingResponse result = null;

		try {
			
			ObjectMapper mapper = new ObjectMapper();
			
			// Null fields are left out of the uploaded JSON, so an unset value is omitted rather
			// than sent as null.
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		
			// Without default view inclusion, only properties marked for the SyncSettings view are
			// written.
			mapper.disable(MapperFeature.DEFAULT_VIEW_INCLUSION);
			
			// The serialized settings are wrapped under a syncConfiguration key: if they serialize
			// to {"x":1}, the text becomes {"syncConfiguration":{"x":1}}. A null download
			// configuration throws here, and the method returns null.
			String jsonString = "{\"syncConfiguration\":" + mapper.writerWithView(JsonViews.SyncSettings.class).writeValueAsString(currentSettings.getDownloadConfiguration().getSyncConfiguration()) + "}";
			
			String urlParameters = "name_kunde=" + URLEncoder.encode(loginName, "UTF-8") + "&pw_kunde=" + URLEncoder.encode(loginPW, "UTF-8") + "&systemtoken=" + confASP.getSystemToken() + "&uploadSyncConfiguration=" + URLEncoder.encode(jsonString, "UTF-8");

			URL u = new URL(confASP.getSystemURL() + "/rest/localsync/syncconfigupload" + confASP.getSystemEndpoint());

			String responce = this.utils.callHTTPSPOSTWebservice(u, urlParameters);
			
			if(responce != null && !responce.isEmpty()){
				// The same mapper reads the reply; the view and null-inclusion settings apply only
				// to writing, since no view is set for reading.
				result = mapper.readValue(responce, SyncSettingResponse.class);
			}

		} catch (Exception e) {
			log4j.error(
							"Fehler beim Aufruf des Webservices zum Setzen der Sync-Einstellungen.",
							e);
		}
		

		return result;
	}

}
