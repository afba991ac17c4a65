package de.evretra.localsync.updater.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Liest die Texte des Updaters aus dem Resource-Bundle; ein unbekannter Schl&uuml;ssel wird
 * unver&auml;ndert zur&uuml;ckgegeben.
 */
public class Translator
{
	private ResourceBundle bundle = null;

	public Translator (String ressourceName)
	{
		this.bundle = ResourceBundle.getBundle (ressourceName);
	}

	public String translate (String key)
	{
		try
		{
			return this.bundle.getString (key);
		}
		catch (MissingResourceException ex)
		{
			return key;
		}
	}

	/**
	 * Setzt die Argumente in die Platzhalter {0}, {1} ... des Textes ein.
	 */
	public String translate (String key, String[] args)
	{
		return MessageFormat.format (this.translate (key), (Object[]) args);
	}
}
