/*
 * Holds the proxy settings from a properties file and reads each value from the loaded Properties
 * whenever a getter is called. init must run before the getters can see values from the file. If
 * init is never called or the file is absent, every getter returns its default: false for the two
 * flags, an empty string for host, user and password, and 0 for the port.
 */
package de.evretra.localsync.updater.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Die Proxy-Einstellungen aus conf/proxy.properties (useProxy, proxyHost, proxyPort,
 * useProxyAuth, proxyUser, proxyPass). Fehlt die Datei, wird kein Proxy benutzt.
 */
public class ProxyConf
{
	public static final String DEFAULT_PATH = "conf/proxy.properties";

	private final static Logger log4j = Logger.getLogger (ProxyConf.class);

	private Properties properties = new Properties ();

	public void init (File file)
	{
		// A missing path or a directory is skipped without a message, so the defaults stay in
		// effect.
		if (file.isFile ())
		{
			try (FileInputStream in = new FileInputStream (file))
			{
				this.properties.load (in);
			}
			catch (Exception ex)
			{
				log4j.error ("Die Proxy-Konfiguration konnte nicht gelesen werden.", ex);
			}
		}
	}

	public boolean isUseProxy ()
	{
		// Boolean.parseBoolean is true only for "true" in any letter case, so a missing key or
		// "yes" counts as false.
		return Boolean.parseBoolean (this.properties.getProperty ("useProxy"));
	}

	public String getProxyHost ()
	{
		return this.properties.getProperty ("proxyHost", "");
	}

	public int getProxyPort ()
	{
		// The value is trimmed first, so "8080 " gives 8080; a value that is not an integer makes
		// parseInt throw NumberFormatException.
		return Integer.parseInt (this.properties.getProperty ("proxyPort", "0").trim ());
	}

	public boolean isUseProxyAuth ()
	{
		return Boolean.parseBoolean (this.properties.getProperty ("useProxyAuth"));
	}

	public String getProxyUser ()
	{
		return this.properties.getProperty ("proxyUser", "");
	}

	public String getProxyPass ()
	{
		return this.properties.getProperty ("proxyPass", "");
	}
}
