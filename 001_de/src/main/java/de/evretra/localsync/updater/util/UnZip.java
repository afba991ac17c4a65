/*
 * Extracts every entry of a ZIP archive into the target directory given to the constructor.
 * Directories are created as they appear, and existing files are overwritten. Any exception stops
 * the run: it is logged, shown in the dialog with the archive's bare file name, and unzip returns
 * false. Entries written before the failure stay on disk.
 */
package de.evretra.localsync.updater.util;

import de.evretra.localsync.updater.dialog.UpdaterDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * Entpackt ein Update-Archiv in das Zielverzeichnis, Unterverzeichnisse eingeschlossen.
 */
public class UnZip
{
	private static final String FEHLER_ENTPACKEN = "fehler.entpacken";

	private final static Logger log4j = Logger.getLogger (UnZip.class);

	String targetDir = null;
	UpdaterDialog dialog = null;
	Translator translator = null;

	public UnZip (String targetDir, UpdaterDialog dialog, Translator translator)
	{
		this.targetDir = targetDir;
		this.dialog = dialog;
		this.translator = translator;
	}

	/**
	 * @param zipPath
	 *            das Archiv
	 * @return true wenn jeder Eintrag geschrieben wurde
	 */
	public boolean unzip (String zipPath)
	{
		File target = new File (this.targetDir);
		try (ZipInputStream in = new ZipInputStream (new FileInputStream (zipPath)))
		{
			ZipEntry entry;
			while ((entry = in.getNextEntry ()) != null)
			{
				// Entry names resolve against the target, so "lib/a.txt" lands in
				// targetDir/lib/a.txt.
				File datei = new File (target, entry.getName ());
				if (entry.isDirectory ())
				{
					datei.mkdirs ();
				}
				else
				{
					// The parent folders are created for every file, because an archive need not
					// list a separate directory entry first.
					datei.getParentFile ().mkdirs ();
					// Files.copy reads the ZipInputStream only to the end of the current entry and
					// leaves the stream open, so getNextEntry can go on to the next entry.
					Files.copy (in, datei.toPath (), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			log4j.error ("Fehler beim Entpacken von " + zipPath, ex);
			this.dialog.setMessage (this.translator.translate (FEHLER_ENTPACKEN,
					new String[] { new File (zipPath).getName () }));
			return false;
		}
	}
}
