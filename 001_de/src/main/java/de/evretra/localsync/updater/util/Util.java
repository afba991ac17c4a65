package de.evretra.localsync.updater.util;

import de.evretra.localsync.updater.dialog.UpdaterDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Allgemeine Hilfsfunktionen des Updaters.
 */
public class Util
{
	private final static Logger log4j = Logger.getLogger (Util.class);

	UpdaterDialog dialog = null;
	Translator translator = null;

	public Util (UpdaterDialog dialog, Translator translator)
	{
		this.dialog = dialog;
		this.translator = translator;
	}

	/**
	 * Liest eine XML-Datei ein.
	 * 
	 * @param path
	 *            Pfad der Datei
	 * @return das Wurzelelement, null wenn die Datei nicht gelesen werden kann
	 */
	public Element getRoot (String path)
	{
		try
		{
			return new SAXBuilder ().build (new File (path)).getRootElement ();
		}
		catch (Exception ex)
		{
			log4j.error ("Die Datei " + path + " konnte nicht gelesen werden.", ex);
			return null;
		}
	}

	public static boolean hasData (String text)
	{
		return text != null && text.trim ().length () > 0;
	}

	/**
	 * Kopiert eine Datei bin&auml;r; fehlende Verzeichnisse des Ziels werden angelegt.
	 */
	public static void copyBin (File from, File to) throws Exception
	{
		File dir = to.getAbsoluteFile ().getParentFile ();
		if (dir != null)
		{
			dir.mkdirs ();
		}
		Files.copy (from.toPath (), to.toPath (), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * @return 0 = Windows, 1 = alle anderen Systeme
	 */
	public int getOs ()
	{
		return System.getProperty ("os.name").toLowerCase ().startsWith ("windows") ? 0 : 1;
	}

	public void write (String fileName, String text, boolean append)
	{
		try (FileWriter writer = new FileWriter (fileName, append))
		{
			writer.write (text);
		}
		catch (Exception ex)
		{
			log4j.error ("Die Datei " + fileName + " konnte nicht geschrieben werden.", ex);
		}
	}
}
