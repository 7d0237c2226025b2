/*
 * Shared static store of the program's sounds, colours, fonts and images, read by other classes
 * through its public fields. The rank and icon image arrays take their lengths from GameConfig's
 * name arrays, so each name gets one slot. loadFonts creates the four fonts only when
 * GameConfig.fontsEnabled is true; otherwise they stay null.
 */
package app;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;

public final class Assets
{
	public static AudioClip ambientClip;
	public static AudioClip clickClip;
	public static AudioClip alertClip;
	public static Color feltColor = new Color(0, 128, 0);
	public static Color textColor = new Color(255, 255, 255);

	public static Font smallFont;
	public static Font normalFont;
	public static Font boldFont;
	public static Font tinyFont;

	public static Image[] suitImages = new Image[8];
	public static Image[] suitImagesAlt = new Image[8];

	public static Image[] rankImages = new Image[GameConfig.rankNames.length];
	public static ImageIcon[] iconImages = new ImageIcon[GameConfig.iconNames.length];

	public static void loadFonts()
	{
		if (GameConfig.fontsEnabled)
		{
			smallFont = new Font("SansSerif", 0, 9);
			normalFont = new Font("SansSerif", 0, 12);
			boldFont = new Font("SansSerif", 1, 12);
			tinyFont = new Font("SansSerif", 0, 10);
			new Font("SansSerif", 0, 12);
		}
	}
}
