/*
 * Shares seat, turn and painting logic among game board panels built from a GameRoom whose current
 * player's table gives the seat count, occupants, names and roles. Subclasses supply the round,
 * turn, card and refresh callbacks. updateCurrentPlayer turns the player's turnIndex into
 * currentPlayer and partnerMode, which isMyTurn and updateSeatButtons then read, so it has to run
 * before them. The painting helpers draw an optional background image and a fixed-position result
 * box with an optional New Game label.
 */
package client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Abstract base class for game board panels: seat buttons, result overlay and background image.
 */
public abstract class AbstractGamePanel extends JPanel
{
	GameRoom game;

	Seat table;
	byte seatIndex;
	/**
	 * Seat whose turn it is, as set by updateCurrentPlayer; isMyTurn compares it with ownSeat.
	 */
	protected byte currentPlayer;
	protected byte ownSeat;
	/**
	 * True when the turn index reached the seat count and was mapped through seatFlags; it makes
	 * isMyTurn false and switches updateSeatButtons to its Join logic.
	 */
	protected boolean partnerMode;
	protected boolean hasTurn = false;
	protected boolean isStarted = false;
	/**
	 * Name that getSeatName returns for an empty seat; setPlayerName replaces it.
	 */
	protected String playerName = "Robot";
	/**
	 * Neither neighbour array is allocated here; updateSeatNeighbours writes seatCount entries
	 * into each, so both must exist first.
	 */
	protected byte[] previousSeats;
	protected byte[] nextSeats;
	int[] seatScores;
	JButton[] seatButtons;
	Image backgroundImage = null;
	final static Font smallFont = new Font("SansSerif", Font.PLAIN, 12);
	final static Font tinyFont = new Font("SansSerif", Font.PLAIN, 10);
	final static Font largeFont = new Font("SansSerif", Font.PLAIN, 20);
	final static Font bigFont18 = new Font("SansSerif", Font.PLAIN, 18);
	final static Font font16 = new Font("SansSerif", Font.PLAIN, 16);
	final static Font boldFont16 = new Font("SansSerif", Font.BOLD, 16);
	final static Font font14 = new Font("SansSerif", Font.PLAIN, 14);
	final static Font boldFont14 = new Font("SansSerif", Font.BOLD, 14);
	final static Font plainFont12 = new Font("SansSerif", Font.PLAIN, 12);
	final static Font boldFont12 = new Font("SansSerif", Font.BOLD, 12);
	final static Font font10 = new Font("SansSerif", Font.PLAIN, 10);
	final static Font font9 = new Font("SansSerif", Font.PLAIN, 9);
	final static Font boldFont9 = new Font("SansSerif", Font.BOLD, 9);

	static
	{
		new Font("SansSerif", Font.PLAIN, 8);
	}

	final static Font titleFont = new Font("SansSerif", Font.PLAIN, 20);
	final static Font buttonFont = new Font("SansSerif", Font.PLAIN, 12);
	/**
	 * Lies inside the box drawn by drawResult, which spans x 140 to 350 and y 120 to 240; the
	 * button covers x 170 to 320 and y 205 to 225.
	 */
	protected final static Rectangle newGameButtonBounds = new Rectangle(170, 205, 150, 20);

	public AbstractGamePanel()
	{
	}

	public AbstractGamePanel(GameRoom game)
	{
		this();
		this.game = game;
		if (this.game.currentPlayer != null)
		{
			this.table = this.game.currentPlayer.table;
		}
		// One score and one button slot per seat; the button slots start null and
		// updateSeatButtons calls methods on them, so they must be filled before it runs.
		this.seatScores = new int[this.table.seatCount];
		this.seatButtons = new JButton[this.table.seatCount];
	}

	/**
	 * Draw the background image if it's available else do nothing. The hight and width is checked using the
	 * ImageObserver interface, as this is required if the image is still loading.
	 *
	 * @param g the Graphics object used to draw with
	 */
	final void paintBackground(Graphics g)
	{
		if (this.backgroundImage == null)
		{
			return;
		}
		if (this.backgroundImage.getHeight(this) == 0)
		{
			return;
		}
		if (this.backgroundImage.getWidth(this) == 0)
		{
			return;
		}
		// The panel is the image observer, so AWT asks it to repaint as more of a still-loading
		// image arrives.
		g.drawImage(this.backgroundImage, 0, 0, this);
	}


	public abstract void startRound() throws IOException;

	public abstract void endRound() throws IOException;

	public abstract void playCard(byte seat, byte index);


	/**
	 * Returns the lowest-numbered occupied seat other than except, or -1 if there is none; with
	 * seats 0 and 2 occupied and except 0 it returns 2.
	 */
	protected final byte findOpponentSeat(byte except)
	{
		for (byte i = 0; i < game.currentPlayer.table.seatCount; i++)
		{
			if (game.currentPlayer.table.players[i] != null)
			{
				if (i != except)
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * An empty seat yields playerName; any exception on the way, such as an index past the players
	 * array, yields "N/A".
	 */
	protected final String getSeatName(byte i)
	{
		try
		{
			if (game.currentPlayer.table.players[i] != null)
			{
				return game.currentPlayer.table.players[i].label;
			}
			return playerName;

		}
		catch (Exception e)
		{
			return "N/A";
		}
	}

	final boolean isMyTurn()
	{
		if (this.currentPlayer == this.ownSeat && !this.partnerMode)
		{
			return true;
		}
		return false;
	}

	public abstract void nextTurn() throws IOException;


	static void drawResult(Graphics g, String name)
	{
		g.setColor(Color.lightGray);
		g.fill3DRect(140, 120, 210, 120, true);
		g.setColor(Color.black);
		g.draw3DRect(150, 130, 190, 100, false);
		g.setFont(titleFont);
		g.setColor(Color.blue);
		// A name other than the empty literal gives two winner lines; otherwise the draw message
		// is shown.
		if (name != "")
		{
			g.drawString(name, 170, 160);
			g.setColor(Color.red);
			g.drawString("is the WINNER!!!", 170, 200);
		}
		else
		{
			g.drawString("Game is drawn!", 170, 190);

		}
	}

	/**
	 * Draws the game result and, when hasWin is set, a "New Game" button.
	 *
	 * @param g        Graphics
	 * @param teamName String : the name of the winner
	 * @param hasWin   boolean
	 * @param auto     boolean
	 */
	final void drawResultWithButton(Graphics g, String teamName, boolean hasWin, boolean auto)
	{
		drawResult(g, teamName);

		if (hasWin)
		{
			GraphicsUtil.drawCenteredLabel(g, newGameButtonBounds, "New Game", buttonFont, auto);
		}
	}

	protected void updateSeatButtons()
	{
		// In partner mode the local player counts as joined when their label matches any seat
		// name; free Join buttons are then shown but disabled.
		if (this.partnerMode)
		{
			boolean isJoined = false;
			for (int i = 0; i < this.table.seatCount; i++)
			{
				if (this.table.seatNames[i] != null && this.game.currentPlayer.label.equals(this.table.seatNames[i]))
				{
					isJoined = true;
					break;
				}
			}
			for (int i = 0; i < this.table.seatCount; i++)
			{
				if (this.table.seatRoles[i] == Seat.STATE_STARTED)
				{
					this.seatButtons[i].setText(
							"<html><center><font color=blue>" + this.table.seatNames[i] + "<br>is waiting<br>to join...</font>");
					this.seatButtons[i].setEnabled(false);
					this.seatButtons[i].setVisible(true);
				}
				else if (this.table.seatRoles[i] == 0)
				{
					if (this.table.players[i] == null)
					{
						if (isJoined)
						{
							this.seatButtons[i].setText("Join");
							this.seatButtons[i].setEnabled(false);
							this.seatButtons[i].setVisible(true);
						}
						else
						{
							this.seatButtons[i].setText("Join");
							this.seatButtons[i].setEnabled(true);
							this.seatButtons[i].setVisible(true);
						}
					}
					else
					{
						this.seatButtons[i].setVisible(false);
					}
				}
			}
		}
		else
		{
			// Outside partner mode no Join buttons appear: only waiting seats stay visible.
			for (int i = 0; i < this.table.seatCount; i++)
			{
				if (this.table.seatRoles[i] == Seat.STATE_STARTED)
				{
					this.seatButtons[i].setText(
							"<html><center><font color=blue>" + this.table.seatNames[i] + "<br>is waiting<br>to join...</font>");
					this.seatButtons[i].setEnabled(false);
					this.seatButtons[i].setVisible(true);
				}
				else
				{
					this.seatButtons[i].setVisible(false);
				}
			}
		}
	}

	public abstract void refresh();

	public abstract void onSeatChanged(byte index);

	/**
	 * With 4 seats, seatIndex 1 and currentPlayer 1, previousSeats becomes 0,1,2,3 and nextSeats
	 * becomes 2,3,0,1.
	 */
	protected final void updateSeatNeighbours(int seatIndex)
	{
		for (int i = 0; i < this.table.seatCount; i++)
		{
			this.previousSeats[i] = (byte) ((seatIndex + i - this.currentPlayer) % this.table.seatCount);
			this.nextSeats[i] = (byte) ((seatIndex + i + this.currentPlayer) % this.table.seatCount);
		}
	}

	/**
	 * Only the lowest-numbered occupied seat is compared with turnIndex, and the loop returns
	 * after it; with no occupied seat hasTurn is false.
	 */
	protected void updateTurnFlag()
	{
		for (int i = 0; i < game.currentPlayer.table.seatCount; i++)
		{
			if (game.currentPlayer.table.players[i] != null)
			{
				if (game.currentPlayer.turnIndex == i)
				{
					this.hasTurn = true;
				}
				else
				{
					this.hasTurn = false;
				}
				return;
			}
		}
		this.hasTurn = false;
	}

	protected final void setPlayerName(String clientName)
	{
		this.playerName = clientName;
	}

	/**
	 * 子类可覆盖
	 */
	protected void onRefresh()
	{
	}

	/**
	 * A turnIndex below the seat count is itself a seat; a larger one is looked up in seatFlags
	 * and sets partnerMode. With 4 seats, turnIndex 2 gives currentPlayer 2 and turnIndex 5 gives
	 * seatFlags[5]; the default -1 counts as below and gives -1.
	 */
	protected final void updateCurrentPlayer()
	{
		if (game.currentPlayer.turnIndex < this.table.seatCount)
		{
			this.currentPlayer = (byte) (game.currentPlayer.turnIndex);
			this.partnerMode = false;
		}
		else
		{
			this.currentPlayer = (byte) (this.table.seatFlags[game.currentPlayer.turnIndex]);
			this.partnerMode = true;
		}
	}

	/** The lobby's player list, in the same font as its channel list. */
	final static Font listFont = new Font("Courier", Font.PLAIN, 12);
}
