/*
 * Draws cards from a Deck's card bytes, using images loaded from zip archives under
 * GameConfig.baseUrl on a background thread. The images and the current set index are static, so
 * all instances share them. Drawing skips bytes outside bytDeck and shows the back while a face
 * image is null. run loads the suit images once, then the set's 52 faces and back, makes 90-degree
 * copies and repaints the host.
 */
package app.cards;

import app.ArchiveLoader;
import app.Deck;
import app.GameConfig;

import client.GraphicsUtil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public final class CardImages extends Deck implements Runnable
{
	public static Image[] cardImages = new Image[52];
	private static Image[] rotatedCardImages = new Image[52];
	private static Image backImage;
	public static Image rotatedBackImage;
	public static Image[] suitImages = new Image[5];

	private Component host;
	public static int cardWidth = 54;
	public static int cardHeight = 72;
	/**
	 * Per-set spacing for a row of cards, horizontal step then vertical step. Both are smaller
	 * than the images, so the cards overlap.
	 */
	private static int[][] layout = { { 14, 13 }, { 20, 20 } };
	/**
	 * Image sizes per set; index 0 matches the starting cardWidth and cardHeight.
	 */
	private static int[] widths = { 54, 71 };
	private static int[] heights = { 72, 96 };
	private static int cardSet = 0;

	public CardImages(Component host)
	{
		this(host, 0);
	}

	private CardImages(Component host, int index)
	{
		this.host = host;
		// cardSet starts at 0, so this only starts loading if no back image exists yet.
		this.setCardSet(0);
	}

	/**
	 * Valid indices are 0 and 1, the lengths of widths and heights. Switching sets updates the
	 * image size and always reloads. Repeating the current set reloads only when nothing has
	 * loaded.
	 */
	public final void setCardSet(int cardSetIndex)
	{
		if (cardSetIndex == cardSet)
		{
			this.startLoading(false);
		}
		else
		{
			cardSet = cardSetIndex;
			cardWidth = widths[cardSetIndex];
			cardHeight = heights[cardSetIndex];
			this.startLoading(true);
		}
	}

	/**
	 * Returns the horizontal row step, 14 for set 0, not the image width held in cardWidth.
	 */
	public static int getCardWidth()
	{
		return layout[cardSet][0];
	}

	/**
	 * Returns the vertical step, 13 for set 0.
	 */
	public static int getCardHeight()
	{
		return layout[cardSet][1];
	}

	private void startLoading(boolean force)
	{
		if (backImage == null || force)
		{
			Thread thread;
			(thread = new Thread(this)).start();
		}
	}

	/**
	 * Always lays cards out left to right. Cards listed in highlights are offset 14 pixels: down
	 * when y is below 200, otherwise up.
	 */
	public final void drawHighlightedCards(Graphics g, byte[] cards, int x, int y, byte orientation, boolean face, byte[] highlights)
	{
		int curX = x;
		int curY = y;

		for (byte index = 0; index < cards.length; index++)
		{
			if (cards[index] >= 0 && cards[index] < this.bytDeck.length)
			{
				boolean hit = false;

				if (highlights != null)
					for (byte j = 0; j < highlights.length; j++)
						if (highlights[j] == cards[index])
						{
							hit = true;
							break;
						}

				if (!hit)
				{
					curY = y;
				}
				else
				{
					if (y < 200)
						curY = y + 14;
					else
						curY = y - 14;
				}

				this.drawCard(g, cards[index], curX, curY, (byte)0, face);
				// With set 0 and x = 10, three valid cards land at 10, 24 and 38; skipped bytes
				// don't advance x.
				curX += layout[cardSet][0];
			}
		}
	}

	public final void drawCardRow(Graphics g, byte[] cards, int x, int y, byte orientation, boolean face)
	{
		int curX = x;
		int curY = y;

		for (byte index = 0; index < cards.length; index++)
		{
			if (cards[index] >= 0 && cards[index] < this.bytDeck.length)
			{
				// Orientation 0 runs across by the horizontal step. Any other value runs down by
				// the vertical step and draws the rotated images.
				if (orientation == 0)
				{
					this.drawCard(g, cards[index], curX, curY, orientation, face);
					curX += layout[cardSet][0];
				}
				else
				{
					this.drawCard(g, cards[index], curX, curY, orientation, face);
					curY += layout[cardSet][1];
				}
			}
		}
	}

	public final void drawCard(Graphics g, byte card, int x, int y, byte orientation, boolean face)
	{
		if (card >= 0 && card < this.bytDeck.length)
		{
			// Orientation 0 uses upright images; any other value uses the 90-degree copies, which
			// exist only after run finishes.
			if (orientation == 0)
			{
				if (face)
				{
					if (cardImages[card] == null)
						g.drawImage(backImage, x, y, null);
					else
						g.drawImage(cardImages[card], x, y, null);
				}
				else if (backImage == null)
				{

				}
				else
				{
					g.drawImage(backImage, x, y, null);
				}
			}
			else if (face)
			{
				if (rotatedCardImages[card] == null)
					g.drawImage(rotatedBackImage, x, y, null);
				else
					g.drawImage(rotatedCardImages[card], x, y, null);
			}
			else if (backImage == null)
			{

			}
			else
			{
				g.drawImage(rotatedBackImage, x, y, null);
			}
		}
	}

	/**
	 * Draws the whole card shrunk by scale, 27x36 at 0.5 for set 0.
	 */
	public final void drawCardScaled(Graphics g, byte card, int x, int y, byte orientation, boolean face, float scale)
	{
		if (card >= 0 && card < this.bytDeck.length)
		{
			if (face)
			{
				// The source is the whole card, and the destination size is cut to an int, so set
				// 1 at 0.5 gives 35x48 from 71x96.
				if (cardImages[card] == null)
					g.drawImage(backImage, x, y, x + (int)(cardWidth * scale), y + (int)(cardHeight * scale), 0, 0, cardWidth, cardHeight, null);
				else
					g.drawImage(cardImages[card], x, y, x + (int)(cardWidth * scale), y + (int)(cardHeight * scale), 0, 0, cardWidth, cardHeight, null);
			}
			else if (backImage == null)
			{

			}
			else
			{
				g.drawImage(backImage, x, y, x + (int)(cardWidth * scale), y + (int)(cardHeight * scale), 0, 0, cardWidth, cardHeight, null);
			}
		}
	}

	public final void readCardData(DataInputStream stream) throws IOException
	{
		// readFully blocks until 52 bytes arrive or throws EOFException; topDeck 51 then points at
		// the last of them.
		stream.readFully(this.bytDeck, 0, 52);
		this.topDeck = 51;
	}

	public final void run()
	{
		// Suit images are shared by all sets and loaded once. Only missing ones are created, but
		// all five are tracked.
		if (suitImages[0] == null || suitImages[1] == null || suitImages[2] == null || suitImages[3] == null || suitImages[4] == null)
		{
			ArchiveLoader archive;
			try
			{
				archive = new ArchiveLoader(new URL(GameConfig.baseUrl, "graphics/card-image.zip"));
			}
			catch (MalformedURLException e)
			{
				// A malformed URL abandons loading silently and leaves the images as they were.
				return;
			}

			MediaTracker tracker = new MediaTracker(this.host);
			if (suitImages[0] == null)
				suitImages[0] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("club.gif"));

			if (suitImages[1] == null)
				suitImages[1] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("diamond.gif"));

			if (suitImages[2] == null)
				suitImages[2] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("heart.gif"));

			if (suitImages[3] == null)
				suitImages[3] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("spade.gif"));

			if (suitImages[4] == null)
				suitImages[4] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("notrump.gif"));

			for (int i = 0; i < suitImages.length; i++)
				tracker.addImage(suitImages[i], 0);

			try
			{
				// An interruption is ignored, and loading goes on with whatever has arrived.
				tracker.waitForAll();
			}
			catch (InterruptedException e)
			{
			}
		}

		ArchiveLoader archive;
		try
		{
			archive = new ArchiveLoader(new URL(GameConfig.baseUrl, "graphics/cardset_" + cardSet + ".zip"));
		}
		catch (MalformedURLException e)
		{
			return;
		}

		MediaTracker tracker = new MediaTracker(this.host);
		for (int i = 0; i < cardImages.length; i++)
		{
			// Each entry name joins the set number, '_', Deck's charSuits[i] and numFaces[i], then
			// ".gif".
			cardImages[i] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes(cardSet + "_" + charSuits[i] + numFaces[i] + ".gif"));
			tracker.addImage(cardImages[i], 0);
		}

		backImage = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes(cardSet + "_cardback1.gif"));
		tracker.addImage(backImage, 0);
		try
		{
			tracker.waitForAll();
		}
		catch (InterruptedException e)
		{
		}

		// Rotation runs after waitForAll, so it works on decoded images. A null face gets no
		// rotated copy, and drawCard then uses the rotated back.
		for (int i = 0; i < cardImages.length; i++)
			if (cardImages[i] != null)
				rotatedCardImages[i] = GraphicsUtil.rotateImage(cardImages[i], 90.0);

		rotatedBackImage = GraphicsUtil.rotateImage(backImage, 90.0);
		// Repaints so cards drawn earlier with the back image are redrawn with their faces.
		this.host.repaint();
	}
}
