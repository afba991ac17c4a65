package de.evretra.localsync.updater.data;

/**
 * Ein Update aus der Versionsliste des Update-Servers: von welcher Version es auf welche
 * aktualisiert, die Archivdatei und ihre Gr&ouml;&szlig;e in Byte.
 */
public class Version
{
	private String von;
	private String bis;
	private String fileName;
	private long size;

	public Version (String von, String bis, String fileName, long size)
	{
		this.von = von;
		this.bis = bis;
		this.fileName = fileName;
		this.size = size;
	}

	public String getVon ()
	{
		return von;
	}

	public String getBis ()
	{
		return bis;
	}

	public String getFileName ()
	{
		return fileName;
	}

	public long getSize ()
	{
		return size;
	}
}
