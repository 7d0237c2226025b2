/*
 * Keeps a static word table, filled by every new loader from a client_dict resource resolved
 * against GameConfig.baseUrl. Words missing from it are checked with the server: isWordValid sends
 * a check packet and waits on this object, and onWordReply, run when the answer arrives, reads it,
 * caches a valid word and wakes the waiter.
 */
package client;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import app.GameConfig;
import app.PacketFactory;

final class DictionaryLoader
{
	private GameRoom game = null;
	public static Hashtable knownWords = null;
	/**
	 * 0 when idle, 1 while a check is waiting for its reply, 2 once a reply said the word is
	 * valid.
	 */
	private static byte waitState = 0;

	public DictionaryLoader(GameRoom game) throws IOException
	{
		this.game = game;
		if (knownWords == null)
		{
			knownWords = new Hashtable();
		}
		String dictFile = "client_dict";
		// File URLs are read straight from their path; any other protocol is opened as a URL
		// stream.
		if (GameConfig.baseUrl.getProtocol().equals("file"))
		{
			loadFromFile(GameConfig.baseUrl.getPath() + dictFile);
		}
		else
		{
			URL url = new URL(GameConfig.baseUrl, dictFile);
			loadFromUrl(url);
		}
	}

	private synchronized void addWord(String word)
	{
		knownWords.put(word, new Boolean(true));
	}

	public final synchronized boolean isWordValid(String word) throws InterruptedException
	{
		if (knownWords.containsKey(word))
		{
			return true;
		}
		waitState = 1;
		this.game.sendBytes(PacketFactory.wordCheckPacket(word));
		// wait releases this object's lock so the synchronized onWordReply can run; it returns
		// after notifyAll or 5000 ms.
		wait(5000);
		// Still 1 means the wait timed out or the reply said invalid, since only a valid reply
		// sets 2; both give false.
		if (waitState == 1)
		{
			waitState = 0;
			return false;
		}
		waitState = 0;
		return true;
	}

	public final synchronized void onWordReply() throws IOException
	{
		String word = this.game.inputStream.readUTF();
		boolean isValid = this.game.inputStream.readBoolean();
		if (isValid)
		{
			addWord(word);
			waitState = 2;
		}
		notifyAll();
	}

	private synchronized void loadFromFile(String path) throws IOException
	{
		String line;
		BufferedReader reader = new BufferedReader(new FileReader(path));
		while ((line = reader.readLine()) != null)
		{
			// Lines starting with a capital A to Z are skipped; every other line is stored as a
			// word.
			if ((line.charAt(0) < 'A') || (line.charAt(0) > 'Z'))
			{
				knownWords.put(line, new Boolean(true));
			}
		}
		reader.close();
	}

	private synchronized void loadFromUrl(URL url) throws IOException
	{
		String line;
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		while ((line = reader.readLine()) != null)
		{
			if ((line.charAt(0) < 'A') || (line.charAt(0) > 'Z'))
			{
				knownWords.put(line, new Boolean(true));
			}
		}
		reader.close();
	}
}
