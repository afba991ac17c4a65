package de.evretra.localsync.updater;

import de.evretra.localsync.updater.data.Version;
import de.evretra.localsync.updater.dialog.DialogStarter;
import de.evretra.localsync.updater.dialog.UpdaterDialog;
import de.evretra.localsync.updater.util.HTTPHelper;
import de.evretra.localsync.updater.util.ProxyConf;
import de.evretra.localsync.updater.util.Translator;
import de.evretra.localsync.updater.util.UnZip;
import de.evretra.localsync.updater.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;

public class Start
{
	private static final String JAVA_JAR_LOCAL_SYNC_JAR = "java -jar LocalSync.jar";

	private final static Logger log4j = Logger.getLogger(Start.class);

	private static final String ES_IST_EIN_FEHLER_BEIM_STARTEN_DER_HAUPTANWENDUNG_AUFGETRETEN = "fehler.start.hauptanwendung";

	private static final String DAVID_3_0_HAUPTANWENDUNG_GESTARTET = "starte.hauptanwendung";

	private static final String STARTE_DAVID_3_0_HAUPTANWENDUNG = "starte.hauptanwendung2";

	private static final String INSTALLIERE_DATEIEN = "installiere.dateien";

	private static final String ES_IST_EIN_FEHLER_BEIM_AUSTAUSCHEN_DER_DATEIEN_AUFGETRETEN = "fehler.austausch.dateien2";

	private static final String FEHLER_BEIM_LESEN_DER_UPDATEVERSIONEN = "fehler.lesen.updateversion";

	private static final String ES_IST_EIN_PROBLEM_BEIM_LESEN_DER_KONFIGURATION_AUFGETRETEN = "fehler.lesen.konfiguration";

	private static final String FEHLER_BEIM_VERBINDUNGSAUFBAU_ÜBERPRUEFEN_SIE_IHRE_INTERNETVERBINDUNG = "fehler.internetverbindung";

	private static final String ES_IST_EIN_FEHLER_BEIM_ZUGRIFF_AUF_DEN_SERVER_AUFGETRETEN = "fehler.zugriff.server2";

	private static final String DATEIEN_INSTALLIERT = "installiere.dateien2";

	private static final String DATEIEN_GELADEN = "lade.dateien";

	private static final String LADE_DATEIEN = "lade.dateien2";

	private static final String DIE_ANWENDUNG_IST_AKTUELL_ES_IST_KEIN_UPDATE_ERFORDERLICH = "anwendung.aktuell";

	private static final String PRUEFE_AUF_NEUE_VERSION = "pruefe.version";

	private final String ressourceName = "localSyncUpdater";

	/**
	 * The update-id parameter
	 */
	private final static String UPDATE_ID = "update-id=";

	/**
	 * gibt die update-id an
	 */
	private static String updateId = null;

	/**
	 * Der Proxyhost
	 */
	private static String proxyHost = null;

	/**
	 * Der ProxyPort
	 */
	private static int proxyPort = 0;

	/**
	 * Soll ein Proxi benutzt werden.
	 */
	private static boolean useProxy = false;

	/**
	 * Der Pfad f&uuml;r das Auspacken des Archievs
	 */
	public static final String TEMP_PATH = "temp";
	private static final String TEMP_PATH_UNZIP = "temp/unzip";

	UpdaterDialog dialog = null;
	Translator translator = null;
	/**
	 * Heftet die Debugmeldungen an die Ausgabe.
	 */
	boolean debugMode = false;

	// Getter / Setter

	/**
	 * @return the updateId
	 */
	public static String getUpdateId ()
	{
		return updateId;
	}

	/**
	 * Startet den Updatingprocess (es wird mit dem Server gesprochen usw.)
	 * 
	 * @param confDatei
	 *            der Pfad zur Konfigurationsdatei.
	 * @param util
	 *            Die Hilfsfunktionen
	 * @return 0 ,1 oder -1
	 * <br/><ul><li><code>0</code> = Das Aktualisieren einer Datei ist nicht(oder nicht mehr) erforderlich.
	 * <li><code>1</code> = Es wurde erfolgreich ein Update durchgef&uuml;hrt.</li>
	 * <li><code>-1</code> = Das Update konnte nicht oder nicht vollst&auml;ndig durchgef&uuml;hrt werden.
	 * </li></ul>
	 */
	private int get (String confDatei, Util util)
	{
		HTTPHelper http = new HTTPHelper (dialog, translator);
		this.configureHttpProxy (http);
		String urlString = null;
		String appVersion = null;

		Element root = util.getRoot (confDatei);
		if (root != null)
		{
			Element url = root.getChild ("URL");
			if (url != null)
			{
				urlString = url.getText ();
			}
			Element eVersion = root.getChild ("APP");
			if (eVersion != null)
			{
				Attribute aVersion = eVersion.getAttribute ("version");
				if (aVersion != null)
				{
					appVersion = aVersion.getValue ();
				}
			}
		}
		if (Util.hasData (urlString) && Util.hasData (appVersion))
		{
			this.dialog.setChecke (this.translator
					.translate (Start.PRUEFE_AUF_NEUE_VERSION));
			try
			{
				this.dialog.setChecke (this.translator
						.translate (Start.PRUEFE_AUF_NEUE_VERSION));
				HashMap<String, Version> map = http.getVersionsList (urlString,
						util, util.getOs ());
				this.dialog.okChecke ();
				if (appVersion.equals (http.getActuell ()))
				{
					this.dialog.setLade (this.translator
							.translate (Start.DIE_ANWENDUNG_IST_AKTUELL_ES_IST_KEIN_UPDATE_ERFORDERLICH));

					return 0;
				}
				else
				{
					if (map != null && map.size () > 0)
					{
						this.dialog.setLade (this.translator
								.translate (Start.LADE_DATEIEN));

						// Principe ist aus der localsync.xml eine ~localsync.xml
						// Datei machen.
						int pos = confDatei.lastIndexOf ('\\');
						if (pos == -1)
						{
							pos = confDatei.lastIndexOf ('/');
						}
						if (pos >= 0)
						{
							String newConfDatei =
									new StringBuilder ().append ("~").append (
											confDatei.substring (pos + 1)).toString ();
							Util.copyBin (new File (confDatei), new File (
									new File (confDatei).getParentFile (),
									newConfDatei));
						}
						List<Version> list = this.getUpdates (map, appVersion,
								http.getActuell ());
						String zipFile = null;
						List<String> lstDateien = new ArrayList<String> ();
						if (list != null)
						{
							long totalSize = this.getTotalSize (list);

							for (Version version : list)
							{
								if ((zipFile = http.getFile (urlString, version
										.getFileName (), totalSize, util)) != null)
								{
									lstDateien.add (zipFile);
								}
								else
								{
									return -1;
								}
							}

							this.dialog.setLade (this.translator
									.translate (Start.DATEIEN_GELADEN));

							this.dialog.okLade ();

							this.dialog.setInstalliere (this.translator
									.translate (Start.INSTALLIERE_DATEIEN));

							// Alle Zip-Files entpacken.
							for (String zip : lstDateien)
							{
								UnZip unZip = new UnZip (TEMP_PATH_UNZIP,
										this.dialog, this.translator);
								if (!unZip.unzip (zip))
								{
									return -1;
								}
							}

							return 1;
						}
						return -1;
					}
					else
					{
						this.dialog
								.setMessage (this.translator
										.translate (Start.ES_IST_EIN_FEHLER_BEIM_ZUGRIFF_AUF_DEN_SERVER_AUFGETRETEN));
						Start.log4j
								.error ("Fehler beim Zugriff auf den Server. Versionsfile konnte nicht uebertragen werden.");
						return -1;
					}
				}
			}
			catch (Exception ex)
			{
				this.dialog
						.setMessage (this.translator
								.translate (Start.FEHLER_BEIM_VERBINDUNGSAUFBAU_ÜBERPRUEFEN_SIE_IHRE_INTERNETVERBINDUNG));
				Start.log4j.error (
						Start.FEHLER_BEIM_VERBINDUNGSAUFBAU_ÜBERPRUEFEN_SIE_IHRE_INTERNETVERBINDUNG,
						ex);
				return -1;
			}
		}
		else
		{
			this.dialog
					.setMessage (this.translator
							.translate (Start.ES_IST_EIN_PROBLEM_BEIM_LESEN_DER_KONFIGURATION_AUFGETRETEN));

			Start.log4j
					.error ("Konfiguration ist fehlerhaft. Keine Daten f\u00fcr den Verbindungsaufbau gefunden.");
			return -1;
		}
	}

	/**
	 * Konfiguriert die vom Proxy gelesenen Daten auf
	 * den HTTP-Request-handler
	 * 
	 * @param http
	 *            Der http-Request-hadler
	 */
	private void configureHttpProxy (HTTPHelper http)
	{
		ProxyConf proxyConf = new ProxyConf ();
		proxyConf.init (new File (ProxyConf.DEFAULT_PATH));

		if (proxyConf.isUseProxy ())
		{
			http.setProxyConf (proxyConf);
		}
	}

	/**
	 * Summiert die Dateigr&ouml;&szlig;en
	 * 
	 * @param list
	 *            Die Liste mit den Dateien
	 * @return die gesamte Dateigr&ouml;&szlig;e in Byte.
	 */
	private long getTotalSize (final List<Version> list)
	{
		long size = 0;
		for (Version version : list)
		{
			size += version.getSize ();
		}
		return size;
	}

	/**
	 * Liest die Updates aus der Liste.
	 * 
	 * @param map
	 *            Die Hashmap mit den Updates
	 * @param appVersion
	 *            version des Programms
	 * @param aktuelleVersion
	 *            Die aktuelle Version
	 * @return Eine Liste mit den Update-Versionen
	 */
	private List<Version> getUpdates (final HashMap<String, Version> map,
			String appVersion, String aktuelleVersion)
	{

		List<Version> versions = new ArrayList<Version> ();

		Version version = null;
		if (map.containsKey ("*"))
		{
			version = map.get ("*");
			versions.add (version);
		}
		else
		{
			if (map.containsKey (appVersion))
			{
				version = map.get (appVersion);
				versions.add (version);
				while (map.containsKey (version.getBis ()))

				{
					version = map.get (version.getBis ());
					versions.add (version);
				}
			}
			else
			{
				version = map.get ("0");
				versions.add (version);
			}
		}
		if (version == null || !version.getBis ().equals (aktuelleVersion))
		{
			this.dialog
					.setMessage (this.translator
							.translate (Start.FEHLER_BEIM_LESEN_DER_UPDATEVERSIONEN));
			Start.log4j.error ("Verion from: "
					+ (version == null ? appVersion : version.getVon ())
					+ ", to: "
					+ (version == null ? null : version.getBis ())
					+ " entspricht nicht der aktuellen Version: "
					+ aktuelleVersion);
			versions = null;
		}
		return versions;
	}

	/**
	 * Inhalt (Dateien) im 'temp'-order in den startbaren Rekursiv austauschen
	 * 
	 * @param confDatei
	 *            die Konfigurationsdatei
	 * @param copyConfDatei
	 *            Soll die Konfigurationsdatei ausgetauscht werden oder nicht.
	 */
	private void austausch (String confDatei, boolean copyConfDatei)
			throws Exception
	{
		File newDir = new File (Start.TEMP_PATH_UNZIP);
		File oldDir = new File (".");
		this.copy (newDir, oldDir, confDatei, copyConfDatei);
	}

	/**
	 * Kopiert die Dateien.
	 * 
	 * @param src
	 *            Quelle
	 * @param dest
	 *            Zielverzeichniss
	 * @param confDatei
	 *            die Konfigurationsdatei
	 * @param copyConfDatei
	 *            Soll die Konfigurationsdatei ausgetauscht werden oder nicht.
	 */
	private void copy (File src, File dest, String confDatei,
			boolean copyConfDatei) throws Exception
	{
		String[] files = src.list ();
		for (String file : files)
		{
			File datei = new File (src, file);
			// Handelt es sich um ein Verzeichniss?
			if (datei.isDirectory ())
			{
				this.copy (datei, new File (dest, file), confDatei, copyConfDatei);
			}
			else
			{
				// Soll die Konfigurationsdatei mit ausgetauscht werden"
				if (file.equalsIgnoreCase (confDatei) && copyConfDatei)
				{
					Util.copyBin (datei, new File (dest, file));
				}
				else
				{
					// Sollen alle Dateien bis auf die Konfigurationsdatei ausgetauscht werden.
					if (!file.equalsIgnoreCase (confDatei) && !copyConfDatei)
					{
						Util.copyBin (datei, new File (dest, file));
					}
				}
			}
		}
	}

	/**
	 * Leert den Austausch-Ordner
	 * 
	 * @param dir
	 *            dir wird gel&ouml;scht
	 */
	private void deleteAustausch (final File dir)
	{
		if (dir.exists ())
		{
			for (String file : dir.list ())
			{
				File datei = new File (dir, file);
				if (datei.isDirectory ())
				{
					this.deleteAustausch (datei);
				}

				datei.delete ();
			}

			dir.delete ();
		}
	}

	/**
	 * 
	 * @param pfad
	 *            Der zu l&ouml;schende Pfad
	 * @param extention
	 *            die Dateiendung die gel&ouml;scht werden soll.
	 */
	private void deleteFiles (final String pfad, final String extention)
	{
		File dir = new File (pfad);
		if (dir.exists ())
		{
			for (String datei : dir.list ())
			{
				if (datei.endsWith ("." + extention))
				{
					new File (dir, datei).delete ();
				}
			}

		}

	}

	/**
	 * Erstellt den Startbefehl.
	 * liest die Daten des Classpathes
	 * 
	 * @param confDatei
	 *            der Pfad zur Konfigurationsdatei.
	 * @param util
	 *            Klasse mit allg. Funktionen.
	 * @return gibt die Argumente des Starters zur&uuml;ck, Pfade je als ein Argument.
	 */
	private List<String> createStarter (String confDatei, Util util)
	{
		List<String> cmd = new ArrayList<String> ();
		Element root = util.getRoot (confDatei);
		Element eClassPath = root.getChild ("CLASSPATH");

		boolean win = (util.getOs () == 0);

		Element java = root.getChild ("JAVA");
		if (java != null)
		{
			cmd.add (correctPath (java.getText ()));
		}

		Element mx = root.getChild ("MX");
		if (mx != null)
		{
			cmd.addAll (Arrays.asList (mx.getText ().trim ().split ("\\s+")));
		}

		if (eClassPath != null)
		{
			List<Element> items = eClassPath.getChildren ("ITEM");
			cmd.add ("-cp");
			String classPath = "";
			for (Element item : items)
			{
				classPath = new StringBuilder ().append (classPath).append (
						correctPath (item.getText ())).append (
						win ? ";" : ":").toString ();
			}
			cmd.add (classPath);
		}

		Element starter = root.getChild ("STARTER");
		if (starter != null)
		{
			cmd.addAll (Arrays.asList (starter.getText ().trim ().split ("\\s+")));
		}

		return cmd;
	}

	/**
	 * Verbessert den Pfad (ab und zu sind die Seperatoren in Windows nicht
	 * mehr gegeben.
	 * 
	 * @param path
	 *            Der anzupassende Pfad
	 * @return Der korrigierte Pfad
	 */
	private String correctPath (String path)
	{
		String fileSep = System.getProperty ("file.separator");
		if (fileSep.equals ("\\"))
		{
			// Unix-Format ab, Windows-Seperatoren an.
			path = path.replaceAll ("/", "\\\\");
		}
		else
		{
			// Windows-Seperatoren aus, Unix-Format an.
			path = path.replaceAll ("\\\\", "/");
		}
		return path;
	}

	/**
	 * Pr&uuml;fit ob der Debugmode f&uuml;r den Updater angeschalten ist.
	 */
	private void checkDebug ()
	{
		// Einlesen aller Variablen.
		File debug = new File ("debug.mode");
		if (debug.exists ())
		{
			this.debugMode = true;
			FileReader reader = null;
			BufferedReader in = null;
			try
			{
				reader = new FileReader ("debug.mode");
				in = new BufferedReader (reader);
				String zeile = null;
				while ((zeile = in.readLine ()) != null)
				{
					zeile = zeile.trim ();
					if (zeile.toLowerCase ().startsWith (Start.UPDATE_ID))
					{
						Start.updateId = zeile.substring (
								Start.UPDATE_ID.length ()).trim ();
					}
				}
			}
			catch (Exception ex)
			{
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close ();
					}
					catch (Exception ex)
					{
					}
				}
				if (reader != null)
				{
					try
					{
						reader.close ();
					}
					catch (Exception ex)
					{
					}
				}
			}
		}
	}

	/**
	 * @param confDatei
	 *            Der Pfad zur Konfigurationsdatei
	 * @param util
	 *            Klasse mit den Gesch&auml;ftlogiken
	 * @throws Exception
	 *             Ausnahme die geworfen wir, falls Probleme beim Starten der
	 *             Anwendung auftreten.
	 */
	private void startDavid (String confDatei, Util util) throws Exception
	{
		File dir = new File (".");
		List<String> cmd = createStarter (confDatei, util);
		if (this.debugMode)
		{
			util.write ("cmdString.out", String.join (" ", cmd), false);
		}
		Runtime.getRuntime ().exec (cmd.toArray (new String[0]), null, dir);
	}

	/**
	 * Wertet die Konfiguration aus und pr&uuml;ft ob sich bei den Daten was
	 * ge&auml;ndert hat.
	 * 
	 * @param confDatei
	 *            Die konfigurationsdatei als voller Pfad
	 */
	private void check (String confDatei)
	{
		this.translator = new Translator (this.ressourceName);
		this.checkDebug ();
		DialogStarter dialogStart = new DialogStarter (this.translator);
		this.dialog = dialogStart.getDialog ();
		dialogStart.start ();
		this.deleteAustausch (new File (Start.TEMP_PATH_UNZIP));
		this.deleteFiles (Start.TEMP_PATH, "zip");

		Util util = new Util (this.dialog, this.translator);
		boolean fehler = false;
		int status = 0;
		if ((status = this.get (confDatei, util)) == 1)
		{
			try
			{
				// Alle Dateien bis auf die Konfigurationsdatei austauschen
				this.austausch ("localsync.xml", false);
				// Die Konfigurationsdatei austauschen
				this.austausch ("localsync.xml", true);
				// Austausch-Ordner bereinigen.
				this.deleteAustausch (new File (Start.TEMP_PATH_UNZIP));
				// Entfernen der Zip-Dateien
				this.deleteFiles (Start.TEMP_PATH, "zip");

			}
			catch (Exception ex)
			{
				Start.log4j.error ("Fehler beim Austauschen der Dateien", ex);
				this.dialog
						.setMessage (this.translator
								.translate (Start.ES_IST_EIN_FEHLER_BEIM_AUSTAUSCHEN_DER_DATEIEN_AUFGETRETEN));
				fehler = true;
			}
			if (!fehler)
			{
				// Starten der Anwendung
				try
				{
					this.dialog.setInstalliere (this.translator
							.translate (DATEIEN_INSTALLIERT));
					this.dialog.okInstalliere ();
					this.dialog.setStart (this.translator
							.translate (Start.STARTE_DAVID_3_0_HAUPTANWENDUNG));
					// Wartet eine Sekunde vor dem Start.
					try
					{
						Thread.sleep (1000);
					}
					catch (Exception ex)
					{
					}
					this.startDavid (confDatei, util);
					this.dialog.setStart (this.translator
							.translate (Start.DAVID_3_0_HAUPTANWENDUNG_GESTARTET));
					this.dialog.okStart ();
					this.dialog.close ();
					System.exit (0);
				}
				catch (Exception ex)
				{
					Start.log4j.error ("David kann nicht gestartet werden", ex);
					this.dialog.setMessage (this.translator
							.translate (Start.ES_IST_EIN_FEHLER_BEIM_STARTEN_DER_HAUPTANWENDUNG_AUFGETRETEN));
				}
			}
		}
		else
		{
			if (status == 0)
			{
				// Es liegen keine updates vor, man kann David direkt starten.
				try
				{
					// Starten der Anwendung
					this.startDavid (confDatei, util);
					System.exit (0);
				}
				catch (Exception ex)
				{
					Start.log4j.error ("David kann nicht gestartet werden", ex);
					this.dialog.setMessage (this.translator
							.translate (Start.ES_IST_EIN_FEHLER_BEIM_STARTEN_DER_HAUPTANWENDUNG_AUFGETRETEN));
				}
			}
		}
	}

	public static void main (String[] args)
	{
		File conf = new File ("conf/localsync.xml");
		if (conf.exists () && conf.isFile ())
		{
			Start start = new Start ();
			start.check (conf.getAbsolutePath ());
		}
		else
		{
			System.out
					.println ("'"
							+ conf
							+ "' ist keine gueltige Datei");
			System.exit (-1);
		}
	}
}
