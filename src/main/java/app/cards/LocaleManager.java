/*
 * Holds the locale and the UIResource bundle the UI reads. setLanguage switches both and records
 * the code in GameConfig.language; "def" means the system default.
 */
package app.cards;

import app.GameConfig;

import java.util.Locale;
import java.util.ResourceBundle;

public final class LocaleManager
{
	public static Locale locale = Locale.getDefault();
	public static ResourceBundle bundle = ResourceBundle.getBundle("UIResource", locale);
	public static String[] languageNames = { "def (System Default)", "en (English)", "zh (中文繁體)" };
	public static int languageIndex = 0;

	public static void setLanguage(String language)
	{
		try
		{
			if (language.equals("def"))
				locale = Locale.getDefault();
			else
				locale = new Locale(language);

			// If no bundle is found, the exception is swallowed after locale has already changed,
			// so bundle and GameConfig.language keep their old values.
			bundle = ResourceBundle.getBundle("UIResource", locale);
			GameConfig.language = language;
		}
		catch (Exception e)
		{
		}
	}
}
