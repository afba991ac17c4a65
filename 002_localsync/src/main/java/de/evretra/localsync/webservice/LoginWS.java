/*
 * Sends a customer's login name and password with the system token to the remote login endpoint
 * and turns the JSON reply into a LoginResult.
 */
package de.evretra.localsync.webservice;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.evretra.localsync.data.asp.ConfASP;
import de.evretra.localsync.model.webservice.LoginResult;
import de.evretra.localsync.util.Utils;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class LoginWS {

	private ConfASP confASP = ConfASP.getInstance();
	private Utils utils = new Utils();

	private static final Logger log4j = Logger
			.getLogger(LoginWS.class);

	public LoginResult doLogin(String loginName, String loginPW) {

		// Stays null when the reply is null or empty, or when any step throws, because the catch
		// only logs; null therefore means the call itself failed or returned nothing.
		LoginResult result = null;

		try {
			String urlParameters = "name_kunde=" + URLEncoder.encode(loginName, "UTF-8") + "&pw_kunde=" + URLEncoder.encode(loginPW, "UTF-8") + "&systemtoken=" + confASP.getSystemToken();

			URL u = new URL(confASP.getSystemURL() + "/rest/localsync/login" + confASP.getSystemEndpoint());

			String responce = this.utils.callHTTPSPOSTWebservice(u, urlParameters);
			
			if(responce != null && !responce.isEmpty()){
				ObjectMapper mapper = new ObjectMapper();
				result = mapper.readValue(responce, LoginResult.class);
			}

		} catch (Exception e) {
			log4j.error(
							"Fehler beim Aufruf des Webservices für den Login.",
							e);
		}
		

		return result;
	}

}
