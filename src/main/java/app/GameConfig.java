package app;

import java.net.URL;
import java.util.Arrays;
import java.util.Random;

/**
 * Program-wide settings: the resource base, window and board sizes, the names and seat counts of
 * the game kinds, and the user's sound, music, font and language choices. The start class fills
 * baseUrl and codeBase; the options dialog and the server's settings packet change the rest.
 */
public final class GameConfig
{
	/** Resources (graphics/, audio/, jars/) resolve against these; both point at the same root. */
	public static URL baseUrl;
	public static URL codeBase;

	/** Size of the lobby floor and of a game panel. */
	public static int width = 640;
	public static int height = 480;
	/** Size of the left side of the main window: the chat and input line follow its width. */
	public static int windowWidth = 640;
	public static int windowHeight = 480;
	/** Board size at the normal font size; the large size is 760×570. */
	public static int boardWidth = 640;
	public static int boardHeight = 480;

	public static Random random = new Random();

	public static boolean soundEnabled = true;
	public static boolean musicEnabled = false;
	public static boolean fontsEnabled = true;
	/** "def" (system default), "en" or "zh", as LocaleManager.setLanguage takes it; the settings packet carries it. */
	public static String language = "def";
	/** An idle player is alerted with a sound when a message comes after this many ms. */
	public static long alertTimeout = 60000;
	public static String locationList = "HK,TW,CN,MO,SG,MY,US,CA,GB,AU,JP,KR,OTHER";

	/** One name per game kind; "(D)" marks a game still under development. */
	public static String[] gameNames = { "Crossword", "Bridge", "Apple", "Big Two", "CChess", "World", "Gomoku",
			"Mahjong", "Plane Chess", "Last Card", "GBridge", "BBoss", "Chinese Checkers", "Army Chess", "Wetris",
			"Drop Four", "Checkers", "Chess", "SkyDog", "Snooker", "Backgammon", "Trivia", "War", "Draw and Guess",
			"Go", "Show Hand", "Partner Bridge" };
	/** Window titles while a game of that kind is open. */
	public static String[] titles = Arrays.stream(gameNames).map(name -> name + " Table").toArray(String[]::new);
	/** Seats of each game kind; the lobby draws tables of 2, 4, 5, 6 or 8 seats. */
	private static final byte[] seats = { 4, 4, 2, 4, 2, 6, 2, 4, 4, 4, 4, 4, 6, 2, 4, 2, 2, 2, 4, 2, 2, 6, 6, 6,
			2, 5, 5 };
	/** 1: a player who leaves is handed to the panel (onSeatChanged); 0: the game ends for all. */
	public static byte[] seatPolicies = { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0,
			1, 1 };
	/** The games offered when a room names none. */
	public static byte[] gameIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
			23, 24, 25, 26 };
	/** Icon of each game kind in the lobby, under graphics/. */
	public static String[] rankNames = Arrays.stream(gameNames).map(name -> "icon-" + name.replace(' ', '_')
			.toLowerCase() + ".gif").toArray(String[]::new);
	/** Chat smileys: the text typed and its image under graphics/. */
	public static String[][] smileys = { { ":)", "smile.gif" }, { ":(", "sad.gif" }, { ":D", "laugh.gif" },
			{ ";)", "wink.gif" }, { ":P", "tongue.gif" } };
	public static String[] iconNames = Arrays.stream(smileys).map(smiley -> smiley[1]).toArray(String[]::new);

	public static byte seatCount(byte kind)
	{
		return seats[kind];
	}

	public static byte playerLimit(byte kind)
	{
		return seats[kind];
	}
}
