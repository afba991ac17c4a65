/*
 * Holds the login name and password, read from and written to XML with Jackson under a LOGIN root,
 * with both values written as CDATA sections. Both start as empty strings, so they are empty
 * rather than null until set.
 */
package de.evretra.localsync.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlCData;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JacksonXmlRootElement(localName = "LOGIN")
public class Login {
	private String loginName = "";
	private String loginPW = "";
	
	@JacksonXmlCData
	@JacksonXmlProperty(localName="LOGIN_NAME")
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	
	@JacksonXmlCData
	@JacksonXmlProperty(localName="LOGIN_PW")
	public String getLoginPW() {
		return loginPW;
	}
	public void setLoginPW(String loginPW) {
		this.loginPW = loginPW;
	}
	
	
}
