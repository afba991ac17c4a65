package de.evretra.localsync.updater.util;

import de.evretra.localsync.updater.Start;
import de.evretra.localsync.updater.data.Version;
import de.evretra.localsync.updater.dialog.UpdaterDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Spricht mit dem Update-Server: l&auml;dt die Versionsliste (URL/versions) und die Archive
 * (URL/Dateiname), bei gesetzter Proxy-Konfiguration &uuml;ber den Proxy.<br>
 * Die Versionsliste ist Text: in der ersten Zeile die aktuelle Version, danach je Update eine
 * Zeile <code>von;bis;Dateiname;Gr&ouml;&szlig;e</code>.
 */
public class HTTPHelper
{
	private static final String FEHLER_DOWNLOAD = "fehler.download";

	private final static Logger log4j = Logger.getLogger (HTTPHelper.class);

	UpdaterDialog dialog = null;
	Translator translator = null;
	ProxyConf proxyConf = null;

	/**
	 * Die aktuelle Version laut Versionsliste.
	 */
	String actuell = null;

	/**
	 * Die Byte-Anzahl der bereits geladenen Dateien.
	 */
	long geladen = 0;

	public HTTPHelper (UpdaterDialog dialog, Translator translator)
	{
		this.dialog = dialog;
		this.translator = translator;
	}

	public void setProxyConf (ProxyConf proxyConf)
	{
		this.proxyConf = proxyConf;
	}

	public String getActuell ()
	{
		return actuell;
	}

	/**
	 * &Ouml;ffnet eine Verbindung, bei gesetzter Proxy-Konfiguration &uuml;ber den Proxy.
	 */
	private HttpURLConnection open (String url) throws IOException
	{
		if (this.proxyConf == null)
		{
			return (HttpURLConnection) new URL (url).openConnection ();
		}
		Proxy proxy = new Proxy (Proxy.Type.HTTP, new InetSocketAddress (
				this.proxyConf.getProxyHost (), this.proxyConf.getProxyPort ()));
		HttpURLConnection http = (HttpURLConnection) new URL (url).openConnection (proxy);
		if (this.proxyConf.isUseProxyAuth ())
		{
			String auth = this.proxyConf.getProxyUser () + ":" + this.proxyConf.getProxyPass ();
			http.setRequestProperty ("Proxy-Authorization", "Basic "
					+ Base64.getEncoder ().encodeToString (auth.getBytes (StandardCharsets.UTF_8)));
		}
		return http;
	}

	/**
	 * L&auml;dt die Versionsliste.
	 * 
	 * @return die Updates, nach der Version, von der sie ausgehen
	 * @throws IOException
	 *             wenn der Server nicht erreichbar ist
	 */
	public HashMap<String, Version> getVersionsList (String url, Util util, int os)
			throws IOException
	{
		String request = url + "/versions?os=" + os;
		if (Start.getUpdateId () != null)
		{
			request += "&update-id=" + URLEncoder.encode (Start.getUpdateId (), "UTF-8");
		}
		HashMap<String, Version> map = new HashMap<String, Version> ();
		HttpURLConnection http = this.open (request);
		try (BufferedReader in = new BufferedReader (new InputStreamReader (
				http.getInputStream (), StandardCharsets.UTF_8)))
		{
			String zeile = null;
			while ((zeile = in.readLine ()) != null)
			{
				zeile = zeile.trim ();
				if (zeile.length () == 0)
				{
					continue;
				}
				if (this.actuell == null)
				{
					this.actuell = zeile;
				}
				else
				{
					String[] teile = zeile.split (";");
					map.put (teile[0], new Version (teile[0], teile[1], teile[2], Long.parseLong (teile[3])));
				}
			}
		}
		finally
		{
			http.disconnect ();
		}
		return map;
	}

	/**
	 * L&auml;dt ein Archiv nach Start.TEMP_PATH und zeigt dabei den Fortschritt &uuml;ber alle
	 * Dateien.
	 * 
	 * @return der lokale Pfad, null bei einem Fehler
	 */
	public String getFile (String url, String fileName, long totalSize, Util util)
	{
		File dir = new File (Start.TEMP_PATH);
		dir.mkdirs ();
		File datei = new File (dir, fileName);
		Fortschritt fortschritt = new Fortschritt (totalSize, this.geladen, Start.TEMP_PATH, fileName,
				this.dialog, this.translator);
		fortschritt.start ();
		try
		{
			HttpURLConnection http = this.open (url + "/" + URLEncoder.encode (fileName, "UTF-8"));
			try (InputStream in = http.getInputStream ())
			{
				Files.copy (in, datei.toPath (), StandardCopyOption.REPLACE_EXISTING);
			}
			finally
			{
				http.disconnect ();
			}
			this.geladen += datei.length ();
			return datei.getPath ();
		}
		catch (Exception ex)
		{
			log4j.error ("Fehler beim Laden der Datei " + fileName, ex);
			this.dialog.setMessage (this.translator.translate (FEHLER_DOWNLOAD, new String[] { fileName }));
			return null;
		}
		finally
		{
			fortschritt.stopp ();
		}
	}
}
