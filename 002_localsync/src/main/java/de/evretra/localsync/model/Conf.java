/*
 * Holds the application configuration read from XML with Jackson: portal address and endpoint,
 * image file paths and version. Each getter names its XML element under the CONF root; Jackson
 * applies that name to the whole property, so the plain setters fill the same fields when reading.
 * ConfDSP reads these values and joins the image paths to the program's current path.
 */
package de.evretra.localsync.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement(localName = "CONF")
public class Conf {
	/**
	 * Read by ConfDSP.getSystemURL; stays null when the element is missing.
	 */
	private String portalURL;
	private String portalEndpoint;
	private String logoFilePath;
	private String faviconFilePath;
	private String startImageFilePath;
	private String version;
	
	@JacksonXmlProperty(localName="PORTAL_URL")
	public String getPortalURL() {
		return portalURL;
	}
	public void setPortalURL(String portalURL) {
		this.portalURL = portalURL;
	}
	
	@JacksonXmlProperty(localName="LOGO_FILE")
	public String getLogoFilePath() {
		return logoFilePath;
	}
	public void setLogoFilePath(String logoFilePath) {
		this.logoFilePath = logoFilePath;
	}
	
	@JacksonXmlProperty(localName="FAVICON_FILE")
	public String getFaviconFilePath() {
		return faviconFilePath;
	}
	public void setFaviconFilePath(String faviconFilePath) {
		this.faviconFilePath = faviconFilePath;
	}
	
	@JacksonXmlProperty(localName="START_IMAGE_FILE")
	public String getStartImageFilePath() {
		return startImageFilePath;
	}
	public void setStartImageFilePath(String startImageFilePath) {
		this.startImageFilePath = startImageFilePath;
	}
	
	@JacksonXmlProperty(localName="VERSION")
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	@JacksonXmlProperty(localName="PORTAL_ENDPOINT")
	public String getPortalEndpoint() {
		return portalEndpoint;
	}
	public void setPortalEndpoint(String portalEndpoint) {
		this.portalEndpoint = portalEndpoint;
	}
	
}
