/*
 * Runs the client side of a two-seat board game on a 60-square field with three middle crossing
 * squares, covering each side placing its 25 pieces and then moves and battles. Board state is
 * held in two mirrored arrays, pieceLocations (piece to square) and squarePiece (square to piece),
 * which placePiece and removePiece keep in step; squares 70 to 119 hold pieces that are off the
 * board. Mouse handlers edit the local setup or propose a move and send it as a packet. endRound
 * reads each incoming packet and applies setups, moves, battle results and state snapshots, then
 * passes the turn. The phase field orders the flow: 1 while arranging, 0 after sending the setup,
 * 2 while waiting for the other side, 3 during play.
 */
package client;

import app.GameConfig;
import app.GameUtils;
import app.Assets;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

final class ArmySetupBoard extends AbstractGamePanel
{
	GameRoom		frame;
	/**
	 * Flow stage: 1 arranging pieces, 0 setup sent, 2 waiting for the other side's setup, 3
	 * playing; paint and the mouse handlers branch on it.
	 */
	private byte	phase;
	/**
	 * True only when it is this client's move outside partner mode; set by updateMyTurn and
	 * cleared as soon as a move is sent.
	 */
	private boolean	myTurn;
	/**
	 * Rank of each of the 50 pieces, 0-24 for side 0 and 25-49 for side 1; compareRank lets a
	 * lower number beat a higher one, with 0 as the flag and 10 and 11 handled specially.
	 */
	private byte[]	pieceRank		= new byte[50];
	/**
	 * Square each piece stands on; squarePiece holds the inverse mapping, and both must change
	 * together through placePiece and removePiece.
	 */
	byte[]			pieceLocations	= new byte[50];
	/**
	 * Screen centre of each square; null entries (the other side's reserve and indexes 63-69) are
	 * never drawn or hit-tested.
	 */
	private Point[]	squarePoints	= new Point[120];
	/**
	 * Piece on each square, or -1 when empty: 0-59 the field, 60-62 the crossing squares, 70-119
	 * reserve slots.
	 */
	private byte[] squarePiece   = new byte[120];
	/**
	 * Copy of pieceLocations taken when play starts; hidden enemy pieces are labelled with the
	 * square they started on.
	 */
	private byte[]	savedLocations	= new byte[50];
	/**
	 * Piece being dragged, or -1.
	 */
	private byte selected = (byte)-1;
	/**
	 * Mouse position at which the dragged piece is drawn.
	 */
	private int		xCoord;
	private int		yCoord;
	/**
	 * Squares of a move awaiting its result: paint hides the piece at fromPos and shows it, or a
	 * battle marker, at toPos; placePiece resets both to -1.
	 */
	private byte	fromPos			= -1;
	private byte	toPos			= -1;
	/**
	 * Per side, set when that side's rank-1 piece is removed; from then on drawPiece shows that
	 * side's flag to everyone.
	 */
	private boolean[] revealed = new boolean[2];
	/**
	 * Steps found by collectMoves for the side to move; an empty list after a move ends the game.
	 */
	Vector<GraphicsUtil> moveList = new Vector<>();
	GraphicsUtil helper;
	/**
	 * Packet payload in both directions: sendLength bytes in sendBuffer and sendCount ints in
	 * sendInts; 80 bytes fits the 53-byte state snapshot.
	 */
	short sendLength;
	byte[] sendBuffer = new byte[80];
	short sendCount;
	int[] sendInts = new int[32];
	/**
	 * Winning side once the game is decided, else -1; paint shows the result banner while it is
	 * set.
	 */
	private byte pendingTurn = -1;
	/**
	 * Ratings of both seats, taken from the ints of the packet handled by nextTurn.
	 */
	private int[]	ratings = new int[2];
	/**
	 * Set on the client of the seat named in a type-4 packet; while set, endRound drops every
	 * packet except the type-5 snapshot that clears it.
	 */
	private boolean opponentDone = false;
	/**
	 * Set on a client with isStarted when a type-4 packet arrives; the next time this client's own
	 * side is to move, it sends a full snapshot.
	 */
	private boolean setupPending = false;
	private String  statusText = null;
	/**
	 * True once all of this side's reserve slots are empty; only then is the End Setup button
	 * drawn and clickable.
	 */
	private boolean canConfirm  = false;
	// Squares directly reachable from each board square
	private static byte[][] adjacency = {
		{ 1, 5 }, { 0, 2, 6 }, { 1, 3, 7 }, { 2, 4, 8 }, { 3, 9 }, { 0, 6, 10, 11 },
		{ 1, 5, 7, 11 }, { 2, 6, 8, 11, 12, 13 }, { 3, 7, 9, 13 }, { 4, 8, 13, 14 }, { 5, 11, 15 },
		{ 5, 6, 7, 10, 12, 15, 16, 17 }, { 7, 11, 13, 17 }, { 7, 8, 9, 12, 14, 17, 18, 19 },
		{ 9, 13, 19 }, { 10, 11, 16, 20, 21 }, { 11, 15, 17, 21 }, { 11, 12, 13,
			16, 18, 21, 22, 23 }, { 13, 17, 19, 23 }, { 13, 14, 18, 23, 24 }, { 15, 21, 25 },
		{ 15, 16, 17, 20, 22, 25, 26, 27 }, { 17, 21, 23, 27 }, { 17, 18, 19, 22, 24, 27, 28, 29 },
		{ 19, 23, 29 }, { 20, 21, 26, 60 }, { 21, 25, 27 }, { 21, 22, 23, 26,
			28, 61 }, { 23, 27, 29 }, { 23, 24, 28, 62 }, { 60, 31, 35, 36 },
		{ 30, 32, 36 }, { 61, 31, 33, 36, 37, 38 }, { 32, 34, 38 }, { 62, 33, 38, 39 },
		{ 30, 36, 40 }, { 30, 31, 32, 35, 37, 40, 41, 42 }, { 32, 36, 38, 42 }, { 32,
			33, 34, 37, 39, 42, 43, 44 }, { 34, 38, 44 }, { 35, 36, 41, 45, 46 }, { 36,
		40, 42, 46 }, { 36, 37, 38, 41, 43, 46, 47, 48 }, { 38, 42, 44, 48 }, { 38, 39, 43,
		48, 49 }, { 40, 46, 50 }, { 40, 41, 42, 45, 47, 50, 51, 52 }, { 42, 46,
		48, 52 }, { 42, 43, 44, 47, 49, 52, 53, 54 }, { 44, 48, 54 }, { 45, 46, 51,
		55 }, { 46, 50, 52, 56 }, { 46, 47, 48, 51, 53, 57 }, { 48, 52, 54, 58 }, { 48,
		49, 53,
		59 }, { 50, 56 }, { 51, 55, 57 }, { 52, 56,
		58 }, { 53, 57,
		59 }, { 54, 58 }
		, { 25, 30 }, { 27, 32 }, { 29, 34 }
	};
	// Railway lines: a piece may travel along one as long as the squares between are empty
	private static byte[][] lineGroups = {
		{ 5, 10, 15, 20, 25, 60 },
		{ 5, 6, 7, 8, 9 },
		{ 9, 14, 19, 24, 29, 62 },
		{ 25, 26, 27, 28, 29 },
		{ 30, 31, 32, 33, 34 },
		{ 50, 51, 52, 53, 54 },
		{ 50, 45, 40, 35, 30, 60 },
		{ 54, 49, 44, 39, 34, 62 }
	};
	private static final Color backgroundColor = new Color(166, 202, 240);
	private static final Color[] sideColors = { Color.red, new Color(0, 255, 255) };
	private static Font font = new Font("SansSerif", Font.PLAIN, 8);
	private static Font font12 = new Font("SansSerif", Font.PLAIN, 12);
	private static Font font13 = new Font("SansSerif", Font.PLAIN, 12);
	/**
	 * Indexed first by rank and then by language: 0 picks the first text column, 1 the second.
	 */
	private static final String[][] rankNames = { { "Flag", "軍旗" }, { "Marshal", "司令" }, { "General", "軍長" }, { "Colonel", "師長" },
						{ "Major", "旅長" }, { "Caption", "團長" }, { "Officer", "營長" },
						{ "Sergeant", "連長" }, { "Corporal", "排長" }, { "Private", "工兵" },
						{ "Bomb", "炸彈" }, { "Mime", "地雷" } };
	private static String[] waitMessages = { "Please wait...", "請稍候..." };
	private static String[] setupMessages = { "Please setup your army.", "請佈兵" };
	private static String[] opponentMessages = { "Wait for opponent setup army.", "等待對方佈兵" };
	private static String[] autoSetupLabels = { "Automatic Setup.", "自動佈兵" };
	private static String[] endSetupLabels = { "End Setup", "完成佈兵" };
	/**
	 * Top-left of this side's reserve grid; the status box and both buttons are placed relative to
	 * it.
	 */
	private static Point origin = new Point(305, 140);
	private static Rectangle statusRect = new Rectangle(origin.x - 22, origin.y - 30, 220, 20);
	private static Rectangle autoButton = new Rectangle(origin.x - 22, origin.y + 90, 218, 20);
	private static Rectangle confirmButton = new Rectangle(origin.x + 20, origin.y + 20, 120, 30);
	/**
	 * One entry per seat; non-null only for an empty seat, and only on a client where isStarted is
	 * true.
	 */
	private RandomClueTask[] autoPlayers = new RandomClueTask[2];
	/**
	 * Column used in every two-language string table.
	 */
	private int language = GraphicsUtil.chineseLocaleIndex();

	/**
	 * Sizes the panel, prepares the frame's off-screen image, swaps this panel in for the lobby,
	 * and builds the board before the mouse listeners are attached.
	 */
	public ArmySetupBoard(GameRoom frame)
	{
		this.frame = frame;
		setLayout(null);
		setSize(GameConfig.width, GameConfig.height);
		setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
		setBackground(backgroundColor);
		frame.setTitle(GameConfig.titles[frame.currentPlayer.table.gameKind]);

		// paint renders into this image and copies it to the screen in one step, so the image must
		// exist before the first repaint.
		frame.logStream = frame.createImage(getSize().width, getSize().height);
		frame.offscreenGraphics = frame.logStream.getGraphics();
		frame.topPanel.add(this);
		frame.lobbyPanel.hidePanel();
		setVisible(true);
		frame.focusInput();
		setupBoard();

		addMouseListener(new PuzzleMouseListener(this));
		addMouseMotionListener(new PuzzleMotionListener(this));
	}

	/**
	 * Places every piece of the given side that is still in reserve onto its half of the field,
	 * leaving pieces already placed untouched.
	 */
	final void autoArrange(byte paramByte)
	{
		for (byte b1 = (byte)0; b1 < 25; b1 = (byte)(b1 + 1))
		{
			byte b2 = (byte)(b1 + ((paramByte == 0) ? 0 : 25));
			if (!isRemoved(b2)) {
				continue;
			}
			// The flag goes only to a flag square: 1 then 3 for side 0, or 58 then 56 for side 1;
			// with both taken it stays in reserve.
			if (pieceRank[b2] == 0)
			{
				if ((squarePiece)[paramByte == 0 ? 1 : 58] == -1) {
					placePiece(b2, (byte)((paramByte == 0) ? 1 : 58));
				} else if ((squarePiece)[paramByte == 0 ? 3 : 56] == -1) {
					placePiece(b2, (byte)((paramByte == 0) ? 3 : 56));
				}

			}
			else
			{
				// The scan starts at a random offset and wraps modulo 30 over the side's half,
				// squares 0-29 or 30-59; for example, offset 12 on side 1 begins at square 42.
				byte b3 = GameUtils.randomByte((byte)30);
				for (byte b = (byte)0; b < 30; b = (byte)(b + 1))
				{
					byte b4 = (byte)(((b + b3) % 30) + ((paramByte == 0) ? 0 : 30));
					if ((isCamp(b4)) ||
						((squarePiece)[b4] != -1)) {
						continue;
					}
					// When one flag square is left and this side's flag, piece 0 or 25, is still
					// in reserve, that square is kept free for it.
					if (isFlagSquare(b4, paramByte))
					{
						if (countEmptyFlags(paramByte) == 0)
						{
							continue;
						}
						if (countEmptyFlags(paramByte) == 1)
						{
							if (isRemoved((byte)((paramByte == 0) ? 0 : 25)))
							{
								continue;
							}
						}

					}
					placePiece(b2, b4);
				}
			}
		}
	}

	/**
	 * Decides whether this client drives robots, and creates a RandomClueTask for each empty seat
	 * when it does.
	 */
	private void refreshAutoPlayers()
	{
		boolean bool = true;
		isStarted = false;
		for (byte b1 = (byte)0; b1 < 2; b1 = (byte)(b1 + 1))
		{
			// With a seat empty, the client whose player fills the first occupied seat is chosen;
			// for example, seat 0 empty and seat 1 held by this player gives isStarted true.
			if (frame.currentPlayer.table.players[b1] == null)
			{
				bool = false;
				for (byte b2 = (byte)0; b2 < 2; b2 = (byte)(b2 + 1))
				{
					if (frame.currentPlayer.table.players[b2] != null) {
						if (frame.currentPlayer.table.players[b2] == frame.currentPlayer)
						{
							isStarted = true;
						}
						else
						{
							isStarted = false;
						}
						break;
					}
				}
				break;
			}
		}
		// With both seats filled, the seat-0 player outside partner mode sets isStarted; endRound
		// then lets it report a finished game and answer join requests.
		if (bool)
		{
			if (currentPlayer == 0)
			{
				if (!partnerMode) {
					isStarted = true;
				}
			}
		}
		for (byte b = (byte)0; b < 2; b = (byte)(b + 1))
		{
			if (frame.currentPlayer.table.players[b] == null) {
				if (isStarted)
				{
					autoPlayers[b] = new RandomClueTask(this, b);
				}
				else
				{
					autoPlayers[b] = null;
				}

			}
			else
			{
				autoPlayers[b] = null;
			}
		}
	}

	/**
	 * Appends to moveList one entry per legal step of the side's pieces, skipping reserve pieces
	 * and the flag; only adjacency steps are listed, not longer runs along railway lines.
	 */
	final void collectMoves(byte paramByte) {
		for (byte b1 = (byte)0; b1 < 25; b1 = (byte)(b1 + 1))
		{
			byte b2 = (byte)(b1 + ((paramByte == 0) ? 0 : 25));
			if ((isRemoved(b2)) || (isFlagInZone(b2, paramByte))) {
				continue;
			}
			if ((pieceLocations)[b2] != -1) {
				for (byte b = (byte)0; b < (adjacency)[pieceLocations[b2]].length; b = (byte)(b + 1)) {
					if (isValidMove(pieceLocations[b2], (adjacency)[pieceLocations[b2]][b]))
					{
						byte b3 = pieceLocations[b2];
						byte b4 = (adjacency[pieceLocations[b2]])[b];
						byte b5 = b2;
						byte b6 = b3;
						byte b7 = b4;
						// The target's occupant, or -1, is stored so the entry records whether the
						// step is an attack.
						byte b8 = (byte)squarePiece[b4];
						GraphicsUtil gb = new GraphicsUtil(this, b5, b6, b7,
							b8);
						moveList.addElement(gb);
					}
				}
			}
		}
	}

	/**
	 * Returns 1 when the first piece wins, -1 when it loses and 0 when both are removed. Equal
	 * ranks tie, any other piece beats the flag, and rank 10 on either side gives 0. Attacking
	 * rank 11 wins only with rank 9 and otherwise gives 0; in all other cases the lower number
	 * wins, so rank 3 against rank 5 returns 1.
	 */
	private byte compareRank(byte paramByte1, byte paramByte2)
	{
		if (pieceRank[paramByte1] == pieceRank[paramByte2]) {
			return (byte)0;
		}
		if (pieceRank[paramByte2] == 0) {
			return (byte)1;
		}
		if ((pieceRank[paramByte1] != 10) && (pieceRank[paramByte2] != 10))
		{
			if (pieceRank[paramByte2] == 11)
			{
				if (pieceRank[paramByte1] == 9) {
					return (byte)1;
				}
				return (byte)0;
			}

			if (pieceRank[paramByte1] < pieceRank[paramByte2]) {
				return (byte)1;
			}
			return (byte)-1;
		}

		return (byte)0;
	}

	/**
	 * Number of this side's two flag squares still empty, 0 to 2.
	 */
	private byte countEmptyFlags(byte paramByte)
	{
		byte b = (byte)0;
		if ((squarePiece)[paramByte == 0 ? 1 : 58] == -1) {
			b = (byte)1;
		}
		if ((squarePiece)[paramByte == 0 ? 3 : 56] == -1) {
			b = (byte)(b + 1);
		}
		return b;
	}

	/**
	 * Hit test returning the first square whose centre is within 20 pixels horizontally and 10
	 * vertically, matching the 41-by-20 piece box; -1 when none matches.
	 */
	private byte findSquare(int paramInt1, int paramInt2)
	{
		for (byte b = (byte)0; b < (squarePoints).length; b = (byte)(b + 1))
		{
			if ((squarePoints)[b] != null)
			{
				Point localPoint = (squarePoints)[b];
				if ((Math.abs(localPoint.x - paramInt1) << 1 <= 40) && (Math.abs(localPoint.y -
					paramInt2) << 1 <= 20))
					return b;
			}
		}
		return (byte)-1;
	}

	/**
	 * Side owning the piece on a square: 0 or 1, or -1 for an empty square; isValidMove uses it
	 * both for the mover and for blocking squares.
	 */
	private byte zoneOfPiece(byte paramByte)
	{
		if ((paramByte < 0) || (paramByte > (squarePiece).length)) {
			return (byte)-1;
		}
		if ((squarePiece)[paramByte] < 0) {
			return (byte)-1;
		}
		if ((squarePiece)[paramByte] < 25) {
			return (byte)0;
		}
		if ((squarePiece)[paramByte] < 50) {
			return (byte)1;
		}
		return (byte)-1;
	}

	/**
	 * Side of a piece index: below 25 is side 0, everything else side 1.
	 */
	private static byte getPieceSide(byte paramByte)
	{
		if (paramByte < 25) {
			return (byte)0;
		}
		return (byte)1;
	}

	@Override
	public final void startRound() {
	}

	/**
	 * Reads one game packet: a type byte, a seat byte, a length-prefixed byte payload and a
	 * count-prefixed int payload.
	 */
	@Override
	public final void endRound()
		throws IOException
	{
		frame.focusInput();
		byte b1 = frame.inputStream.readByte();
		byte b2 = frame.inputStream.readByte();
		sendLength = frame.inputStream.readShort();
		// Every value is read even past the buffer sizes, so the stream stays aligned for the next
		// packet; extra values are dropped.
		for (int b = 0; b < sendLength; b++)
		{
			byte value = frame.inputStream.readByte();
			if (b < sendBuffer.length) {
				sendBuffer[b] = value;
			}
		}

		sendCount = frame.inputStream.readShort();
		for (int b = 0; b < sendCount; b++)
		{
			int value = frame.inputStream.readInt();
			if (b < sendInts.length) {
				(sendInts)[b] = value;
			}
		}

		// A client waiting for a snapshot ignores every other packet until the snapshot arrives.
		if ((opponentDone) &&
			(b1 != 5)) {
			return;
		}
		// Type 2 is a side's finished setup, with its 25 square indexes in sendBuffer.
		if (b1 == 2)
		{
			// This client's own setup: play starts at once if the other side is already on the
			// field; otherwise this client waits.
			if ((currentPlayer == b2) &&
				(!partnerMode))
			{
				if (hasPlacedSetup((byte)((currentPlayer + 1) % 2)))
				{
					statusText = null;
					phase = (byte)3;
					snapshotLocations();
					updateMyTurn();
					if (autoPlayers[ownSeat] != null)
					{
						autoPlayers[ownSeat].run();
					}
				}
				else
				{
					phase = (byte)2;
					statusText = opponentMessages[language];
					// If the other seat is a robot, its setup is generated here and sent as a
					// type-2 packet under the robot's seat.
					if (autoPlayers[((currentPlayer + 1) % 2)] != null)
					{
						RandomClueTask localRandomClueTask = autoPlayers[((currentPlayer + 1) % 2)];

						(localRandomClueTask.game).autoArrange(localRandomClueTask.i);
						(localRandomClueTask.game).sendLength = 25;
						byte b3 = (byte)0;
						for (byte b = (byte)0; b < 25; b = (byte)(b + 1))
						{
							(localRandomClueTask.game).sendBuffer[(b3++)] = (localRandomClueTask.game).pieceLocations[(localRandomClueTask.i == 0 ? b : b + 25)];
						}
						(localRandomClueTask.game).sendCount = 0;
						(localRandomClueTask.game).frame.sendBytes(PacketFactory.build(28, (byte)2, localRandomClueTask.i, (localRandomClueTask.game).sendLength, (localRandomClueTask.game).sendBuffer, (localRandomClueTask.game).sendCount, (localRandomClueTask.game).sendInts));
					}

				}

			}
			else
			{
				// The other side's setup: each in-range square index places the matching piece of
				// seat b2.
				for (byte b = (byte)0; b < 25; b = (byte)(b + 1))
				{
					if (isSquareIndex(sendBuffer[b])) {
						placePiece((byte)((b2 == 0) ? b : b + 25), sendBuffer[b]);
					}
				}

				// A partner-mode viewer starts play once the side it follows is also on the field.
				if (partnerMode)
				{
					if (hasPlacedSetup(currentPlayer))
					{
						statusText = null;
						phase = (byte)3;
						snapshotLocations();
						updateMyTurn();
					}
					else
					{
						phase = (byte)2;
						statusText = opponentMessages[language];
					}

				}
				else if (phase == 2)
				{
					statusText = null;
					phase = (byte)3;
					snapshotLocations();
					updateMyTurn();
					if (autoPlayers[ownSeat] != null)
					{
						autoPlayers[ownSeat].run();
					}
				}

			}

			repaint();
		}
		else if (b1 == 3)
		{
			// Type 3 is a move: sendBuffer[0] is the piece and sendBuffer[1] the target square;
			// out-of-range values drop the packet.
			if ((sendBuffer[0] < 0) || (sendBuffer[0] >= pieceLocations.length) || (!isSquareIndex(sendBuffer[1]))) {
				return;
			}
			// An attack is first shown as a question-mark box on the target for one second before
			// the outcome is applied.
			if ((squarePiece)[sendBuffer[1]] != -1)
			{
				recordMove(sendBuffer[0], sendBuffer[1]);
				repaint();
				GraphicsUtil.playSound((byte)1);
				GameUtils.sleepMillis(1000);
			}
			if ((squarePiece)[sendBuffer[1]] != -1)
			{
				if (compareRank(sendBuffer[0], (squarePiece)[sendBuffer[1]]) == 0)
				{
					// Removing a side's rank-1 piece reveals that side's flag.
					if (pieceRank[sendBuffer[0]] == 1) {
						revealed[getPieceSide(sendBuffer[0])] = true;
					}
					if (pieceRank[(squarePiece)[sendBuffer[1]]] == 1) {
						revealed[getPieceSide((squarePiece)[sendBuffer[1]])] = true;
					}
					removePiece(sendBuffer[0]);
					removePiece((squarePiece)[sendBuffer[1]]);
					fromPos = (toPos = -1);
				}
				else if (compareRank(sendBuffer[0], (squarePiece)[sendBuffer[1]]) == 1)
				{
					if (pieceRank[(squarePiece)[sendBuffer[1]]] == 1) {
						revealed[getPieceSide((squarePiece)[sendBuffer[1]])] = true;
					}
					removePiece((squarePiece)[sendBuffer[1]]);
					placePiece(sendBuffer[0], sendBuffer[1]);
				}
				else
				{
					if (pieceRank[sendBuffer[0]] == 1) {
						revealed[getPieceSide(sendBuffer[0])] = true;
					}
					removePiece(sendBuffer[0]);
					fromPos = (toPos = -1);
				}

			}
			else
			{
				placePiece(sendBuffer[0], sendBuffer[1]);
			}
			repaint();
			GraphicsUtil.playSound((byte)1);
			// The turn passes; the new side loses when its flag is off the field or it has no step
			// in collectMoves, and the other side is recorded as winner.
			ownSeat = (byte)((ownSeat + 1) % 2);
			boolean isStr = isRemoved((byte)((ownSeat == 0) ? 0 : 25));
			if (isStr)
			{
				pendingTurn = (byte)((ownSeat + 1) % 2);
			}
			else
			{
				moveList.removeAllElements();
				collectMoves(ownSeat);
				if (moveList.size() == 0)
				{
					pendingTurn = (byte)((ownSeat + 1) % 2);
					isStr = true;
				}
				else
				{
					isStr = false;
				}
			}

			if (isStr) {
				repaint();
				GameUtils.sleepMillis(2000);
				// Only the client with isStarted reports the result, as a type-1 packet carrying
				// the winning side.
				if (isStarted)
				{
					sendLength = 0;
					sendCount = 0;
					frame.sendBytes(PacketFactory.build(28, (byte)1, pendingTurn, sendLength, sendBuffer, sendCount, sendInts));
				}
			}
			else
			{
				// A pending join request is answered on this client's own move with a type-5
				// snapshot: phase, the 50 piece squares and both revealed flags, 53 bytes in all.
				if ((setupPending) && (ownSeat == currentPlayer))
				{
					setupPending = false;
					sendLength = 0;
					sendBuffer[(sendLength++)] = phase;

					for (byte b = (byte)0; b < 50; b = (byte)(b + 1))
					{
						sendBuffer[(sendLength++)] = pieceLocations[b];
					}

					sendBuffer[(sendLength++)] = (byte)(revealed[0] ? 1 : 0);
					sendBuffer[(sendLength++)] = (byte)(revealed[1] ? 1 : 0);
					sendCount = 0;
					frame.sendBytes(PacketFactory.build(28, (byte)5, ownSeat, sendLength, sendBuffer, sendCount, sendInts));
				}

				updateMyTurn();
				if (autoPlayers[ownSeat] != null)
				{
					autoPlayers[ownSeat].run();
				}

			}

		}
		else if (b1 == 4)
		{
			if (isStarted)
			{
				setupPending = true;
			}

			if (frame.currentPlayer.turnIndex == b2)
			{
				opponentDone = true;
			}
		}
		else if (b1 == 5)
		{
			if (!opponentDone) {
				return;
			}
			if ((b2 < 0) || (b2 > 1)) {
				return;
			}
			ownSeat = b2;
			phase = sendBuffer[0];
			for (byte b = (byte)1; b < 51; b = (byte)(b + 1)) {
				if (isSquareIndex(sendBuffer[b])) {
					placePiece((byte)(b - 1), sendBuffer[b]);
				}
			}

			revealed[0] = (sendBuffer[51] != 0);
			revealed[1] = (sendBuffer[52] != 0);
			opponentDone = false;
			repaint();
		}
	}

	@Override
	public final void playCard(byte paramByte1, byte paramByte2)
	{
	}

	/**
	 * Guards indexes taken from packets before they reach squarePiece.
	 */
	private boolean isSquareIndex(byte paramByte)
	{
		return (paramByte >= 0) && (paramByte < squarePiece.length);
	}

	/**
	 * Derives this client's side, assigns ranks and lays out screen positions with this side at
	 * the bottom, then runs refreshAutoPlayers and resetBoard.
	 */
	private void setupBoard() {
		try {
			backgroundImage = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/army-board.gif"));
		} catch (MalformedURLException localMalformedURLException) {
		}
		// Turn indexes 0 and 1 play their own side; higher indexes follow the side given by
		// seatFlags in partner mode, where mouse input is ignored.
		if (frame.currentPlayer.turnIndex < 2)
		{
			currentPlayer = frame.currentPlayer.turnIndex;
			partnerMode = false;
		}
		else
		{
			currentPlayer = frame.currentPlayer.table.seatFlags[frame.currentPlayer.turnIndex];
			partnerMode = true;
		}
		(pieceRank)[0] = (byte)0;
		(pieceRank)[1] = (byte)1;
		(pieceRank)[2] = (byte)2;
		// Ranks 0-2 have one piece each, ranks 3-6 and 10 two each, and ranks 7-9 and 11 three
		// each, 25 in all; side 1 copies them.
		pieceRank[3] = (pieceRank[4] = (byte)3);
		pieceRank[5] = (pieceRank[6] = (byte)4);
		pieceRank[7] = (pieceRank[8] = (byte)5);
		pieceRank[9] = (pieceRank[10] = (byte)6);
		pieceRank[11] = (pieceRank[12] = pieceRank[13] = (byte)7);
		pieceRank[14] = (pieceRank[15] = pieceRank[16] = (byte)8);
		pieceRank[17] = (pieceRank[18] = pieceRank[19] = (byte)9);
		pieceRank[20] = (pieceRank[21] = (byte)10);
		pieceRank[22] = (pieceRank[23] = pieceRank[24] = (byte)11);
		for (byte b = (byte)0; b < 25; b = (byte)(b + 1)) {
			pieceRank[(b + 25)] = (pieceRank)[b];
		}
		for (byte b = 0; b < 30; b = (byte)(b + 1)) {
			if (currentPlayer == 0)
			{
				// Square b sits in column b%5 and row b/5; for side 0, square 7 is drawn at (141,
				// 319) and its mirror 52 at (141, 39), while side 1 swaps the two formulas.
				squarePoints[b] = new Point(23 + b % 5 * 59, 347 - b / 5 * 28);
				squarePoints[(59 - b)] = new Point(259 - b % 5 * 59, 11 + b / 5 * 28);
			}
			else
			{
				squarePoints[b] = new Point(259 - b % 5 * 59, 11 + b / 5 * 28);
				squarePoints[(59 - b)] = new Point(23 + b % 5 * 59, 347 - b / 5 * 28);
			}

		}

		// The three crossing squares share the middle row at y 179, with 60 and 62 swapped for
		// side 1.
		squarePoints[61] = new Point(141, 179);
		if (currentPlayer == 0)
		{
			squarePoints[60] = new Point(23, 179);
			squarePoints[62] = new Point(259, 179);
		}
		else
		{
			squarePoints[60] = new Point(259, 179);
			squarePoints[62] = new Point(23, 179);
		}

		// Reserve squares (70-94 and 95-119) for pieces not yet on the board
		for (byte b = 0; b < 25; b = (byte)(b + 1)) {
			// Reserve slot b is drawn at column b%5, 43 pixels apart, and row b/5, 20 pixels
			// apart; for example, slot 7 sits at (391, 160). Only this side's reserve gets points.
			squarePoints[(currentPlayer == 0 ? b + 70 : b + 95)] = new Point(origin.x + b % 5 * 43, origin.
				y + b / 5 * 20);
		}

		refreshAutoPlayers();
		myTurn = false;
		resetBoard();
	}

	/**
	 * Returns every piece to its reserve slot, piece b to square b+70 (so side 1's piece 25 lands
	 * on 95), and restores the setup phase with side 0 to move.
	 */
	private void resetBoard() {
		for (byte b = (byte)0; b < (squarePiece).length; b = (byte)(b + 1)) {
			(squarePiece)[b] = -1;
		}

		for (byte b = 0; b < 25; b = (byte)(b + 1))
		{
			(pieceLocations)[b] = (byte)(b + 70);
			(squarePiece)[(b + 70)] = b;
			(pieceLocations)[(b + 25)] = (byte)(b + 95);
			(squarePiece)[(b + 95)] = (byte)(b + 25);
		}

		phase = (byte)1;
		opponentDone = false;
		setupPending = false;
		ownSeat = (byte)0;
		pendingTurn = (byte)-1;
		revealed[1] = (revealed[0] = false);
		selected = (byte)-1;
		// Partner-mode viewers get no setup prompt.
		if (!partnerMode) {
			statusText = setupMessages[language];
		}
		updateMyTurn();
	}

	// Camp squares; an occupied camp cannot be entered
	private static boolean isCamp(byte paramByte)
	{
		if ((paramByte == 11) || (paramByte == 13) || (paramByte == 17) || (paramByte == 21) || (paramByte == 23) || (paramByte == 36) || (paramByte == 38) || (paramByte == 42) || (paramByte == 46) || (paramByte == 48))
			return true;
		return false;
	}

	/**
	 * True for a piece in a reserve slot, 70-119: either not yet placed or taken in battle.
	 */
	private boolean isRemoved(byte paramByte)
	{
		if ((pieceLocations[paramByte] >= 70) && (pieceLocations[paramByte] < 120)) {
			return true;
		}
		return false;
	}

	/**
	 * True only for the given side's flag, which is kept to flag squares during setup and cannot
	 * be picked up in play.
	 */
	private boolean isFlagInZone(byte paramByte1, byte paramByte2)
	{
		if ((pieceRank[paramByte1] == 0) && (inSide(paramByte1, paramByte2))) {
			return true;
		}
		return false;
	}

	// Squares on which the given side may place its flag
	private static boolean isFlagSquare(byte paramByte1, byte paramByte2)
	{
		if (paramByte2 == 0)
		{
			if ((paramByte1 == 1) || (paramByte1 == 3)) {
				return true;
			}
			return false;
		}

		if ((paramByte1 == 56) || (paramByte1 == 58)) {
			return true;
		}
		return false;
	}

	/**
	 * Whether a piece index belongs to the side: 0-24 for side 0, 25-49 for side 1.
	 */
	private static boolean inSide(byte paramByte1, byte paramByte2)
	{
		if (paramByte2 == 0)
		{
			if ((paramByte1 >= 0) && (paramByte1 <= 24)) {
				return true;
			}
			return false;
		}

		if ((paramByte1 >= 25) && (paramByte1 <= 49)) {
			return true;
		}
		return false;
	}

	// True once every reserve square of the side is empty
	private boolean isSetupComplete(byte paramByte)
	{
		for (byte b = (byte)0; b < 25; b = (byte)(b + 1)) {
			if ((squarePiece)[(((paramByte == 0) ? 70 : 95) + b)] != -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A side counts as set up once its flag, piece 0 or 25, stands on a square below 60.
	 */
	private boolean hasPlacedSetup(byte paramByte)
	{
		if (pieceLocations[(paramByte == 0 ? 0 : 25)] < 60)
			return true;
		return false;
	}

	/**
	 * Checks a single move. The mover must exist and not be rank 11, an occupied camp cannot be
	 * entered, and own pieces cannot be hit; after that an adjacent step, or a railway run with
	 * empty squares between, is accepted.
	 */
	private boolean isValidMove(byte paramByte1, byte paramByte2) {
		if ((paramByte1 < 0) || (paramByte1 > 62)) {
			return false;
		}
		if ((paramByte2 < 0) || (paramByte2 > 62)) {
			return false;
		}
		byte b1 = zoneOfPiece(paramByte1);
		if (b1 == -1) {
			return false;
		}
		byte b2 = (byte)(squarePiece)[paramByte1];
		boolean flag1 = (b2 >= 0) && (b2 < 50);
		boolean flag2 = (flag1) && (pieceRank[b2] == 11);
		if (flag2) {
			return false;
		}
		flag2 = (isCamp(paramByte2)) && ((squarePiece)[paramByte2] != -1);
		if (flag2) {
			return false;
		}
		if (b1 == zoneOfPiece(paramByte2)) {
			return false;
		}
		byte b3;
		for(b3=0;b3<adjacency[paramByte1].length;b3++){
			if(adjacency[paramByte1][b3]==paramByte2)
				return true;
		}

		boolean bool = false;
		// Example: from 5 to 20 on the first railway are positions 0 and 3, so squares 10 and 15
		// must be empty.
		for(b3=0;b3<lineGroups.length;b3++){
			byte b4=(byte)-1;
			byte b5=(byte)-1;
			for(byte b6=0;b6<lineGroups[b3].length;b6++){
				if(lineGroups[b3][b6]==paramByte1)
					b5=b6;
				if(lineGroups[b3][b6]==paramByte2)
					b4=b6;
				if ((b5 != -1) && (b4 != -1)){
					bool = true;
					break;
				}
			}
			if (bool) {
				if (b5 < b4) {
					for (byte b7 = (byte)(b5 + 1); b7 < b4; b7 = (byte)(b7 + 1)) {
						if (zoneOfPiece((lineGroups)[b3][b7]) != -1) {
							return false;
						}
					}
				} else {
					for (byte b7 = (byte)(b4 + 1); b7 < b5; b7 = (byte)(b7 + 1)) {
						if (zoneOfPiece((lineGroups)[b3][b7]) != -1) {
							return false;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads a new-round packet: sendBuffer[0] gives seatIndex and the first two ints give both
	 * ratings, then the board is reset to setup.
	 */
	@Override
	public final synchronized void nextTurn() throws IOException {
		frame.inputStream.readByte();
		frame.inputStream.readByte();
		sendLength = frame.inputStream.readShort();
		for (short s = 0; s < sendLength; s = (short)(s + 1)) {
			byte value = frame.inputStream.readByte();
			if (s < sendBuffer.length) {
				sendBuffer[s] = value;
			}
		}

		sendCount = frame.inputStream.readShort();
		for (short s = 0; s < sendCount; s = (short)(s + 1)) {
			int value = frame.inputStream.readInt();
			if (s < sendInts.length) {
				(sendInts)[s] = value;
			}
		}

		seatIndex = sendBuffer[0];
		ratings[0] = (sendInts)[0];
		ratings[1] = (sendInts)[1];
		resetBoard();
		repaint();
	}

	/**
	 * Draws the whole frame off-screen, then copies it to the screen in one call.
	 */
	@Override
	public final void paint(Graphics paramGraphics)
	{
		frame.offscreenGraphics.setColor(backgroundColor);
		frame.offscreenGraphics.fillRect(0, 0, getSize().width, getSize().height);
		paintBackground(frame.offscreenGraphics);

		Graphics localGraphics = frame.offscreenGraphics;
		localGraphics.setColor(Color.white);
		localGraphics.fill3DRect(statusRect.x, statusRect.y, statusRect.width, statusRect.height, false);

		localGraphics.setColor(Color.black);
		localGraphics.setFont(font12);
		if (statusText != null) {
			localGraphics.drawString(statusText, statusRect.x + 5, statusRect.y + 15);
		}

		for (byte b = (byte)0; b < 50; b = (byte)(b + 1))
		{
			// The dragged piece and the piece waiting on a move are skipped here and drawn later
			// at their moving positions.
			if ((b != selected) && (b != -1) && (pieceLocations[b] != -1) && ((squarePoints)[(pieceLocations)[b]] != null))
			{
				if (pieceLocations[b] != fromPos)
				{
					drawPiece(localGraphics, b, (squarePoints)[(pieceLocations)[b]].x, (squarePoints)[(pieceLocations)[b]].y);
				}

			}

		}

		if (toPos != -1)
		{
			byte b1 = toPos;
			if ((squarePiece)[toPos] != -1)
			{
				// A battle is pending on the target square
				if ((b1 != -1) && ((squarePoints)[b1] != null))
				{
					int i = (squarePoints)[b1].x;
					int j = (squarePoints)[b1].y;
					localGraphics.setColor(Color.black);
					localGraphics.fill3DRect(i - 20, j - 10, 41, 20, true);
					localGraphics.setColor(Color.yellow);
					localGraphics.drawRect(i - 20 - 1, j - 10 - 1, 42, 21);
					localGraphics.setFont(smallFont);
					localGraphics.drawString("?", i - 20 + 15, j - 10 + 16);
				}
			}
			else
			{
				// A move to an empty square shows the moving piece at its target until the result
				// arrives.
				byte b2 = (byte)(squarePiece)[fromPos];
				drawPiece(localGraphics, b2, (squarePoints)[b1].x, (squarePoints)[b1].y);
			}
		}
		drawPiece(localGraphics, selected, xCoord, yCoord);

		localGraphics = frame.offscreenGraphics;
		if (frame.currentPlayer.table != null)
		{
			for (byte b = (byte)0; b < 2; b = (byte)(b + 1)) {
				// This side's panel sits at y 300 and the other side's at the top; the side to
				// move gets the white name bar.
				int i = (b == currentPlayer) ? 300 : 0;
				localGraphics.setColor(sideColors[b]);
				localGraphics.fill3DRect(360, i, 140, 60, true);
				if (frame.currentPlayer.table.players[b] != null) {
					localGraphics.drawImage(Assets.suitImages[frame.currentPlayer.table.players[b].imageIndex], 365, i + 5, 45, 50, this);
				} else {
					GraphicsUtil.drawCrossedBox(localGraphics, 365, i + 5, 45, 50);
				}
				localGraphics.setColor(b == ownSeat ? Color.white : Color.black);
				localGraphics.fill3DRect(415, i + 5, 70, 12, b == ownSeat);

				localGraphics.setColor(b == ownSeat ? Color.red : Color.white);
				localGraphics.setFont(font9);
				if (frame.currentPlayer.table.players[b] == null) {
					localGraphics.drawString("Robot", 415, i + 15);
				} else {
					localGraphics.drawString(frame.currentPlayer.table.players[b].label, 415, i + 15);
				}

				localGraphics.setColor(Color.black);
				localGraphics.drawString("Rating: " + Integer.toString(ratings[b]), 415, i + 28);
			}

		}

		localGraphics = frame.offscreenGraphics;
		if (canConfirm) {
			GraphicsUtil.drawCenteredLabel(localGraphics, confirmButton, endSetupLabels[language], font12, true);
		}
		if (phase == 1) {
			GraphicsUtil.drawCenteredLabel(localGraphics, autoButton, autoSetupLabels[language], font12, true);
		}
		localGraphics = frame.offscreenGraphics;
		// The result banner names the winning seat's player, or Robot for an empty seat.
		if (pendingTurn != -1) {
			drawResult(localGraphics, frame.currentPlayer.table.players[pendingTurn] == null ? "Robot" : frame.currentPlayer.table.players[pendingTurn].label);
		}
		paramGraphics.drawImage(frame.logStream, 0, 0, this);
	}

	/**
	 * Draws one piece as a 41-by-20 box centred at (x, y), framed in its side's colour; -1 draws
	 * nothing.
	 */
	private void drawPiece(Graphics localGraphics, byte b, int x, int y)
	{
		if (b == -1) {
			return;
		}
		localGraphics.setColor(Color.black);
		localGraphics.fill3DRect(x - 20, y - 10, 41, 20, true);
		if (b > 24) {
			localGraphics.setColor(sideColors[1]);
		} else {
			localGraphics.setColor(sideColors[0]);
		}
		localGraphics.drawRect(x - 20 - 1, y - 10 - 1, 42, 21);

		if (language == 0) {
			localGraphics.setFont(tinyFont);
		} else {
			localGraphics.setFont(smallFont);
		}
		// Own pieces and a revealed flag show their rank; others show their saved square
		if ((currentPlayer == 0) && (b >= 0) && (b < 25) ||
			(currentPlayer == 1) && (b >= 25) && (b < 50) ||
			(b == 0) && (revealed[0]) ||
			(b == 25) && (revealed[1]))
		{
			localGraphics.drawString(rankNames[pieceRank[b]][language], x - 20 + 10, y - 10 + 16);
			return;
		}
		// One-digit and two-digit square numbers use different offsets so each stays centred in
		// the box.
		if (savedLocations[b] < 10) {
			localGraphics.drawString(Integer.toString(savedLocations[b]), x - 20 + 16, y - 10 + 15);
		} else {
			localGraphics.drawString(Integer.toString(savedLocations[b]), x - 20 + 13, y - 10 + 15);
		}
	}

	// Moves the piece back to its reserve square
	private void removePiece(byte b)
	{
		if (b == -1) {
			return;
		}
		if ((pieceLocations)[b] != -1) {
			(squarePiece)[pieceLocations[b]] = -1;
		}
		(pieceLocations)[b] = (byte)(b + 70);
		(squarePiece)[(b + 70)] = b;
	}

	@Override
	public final void refresh()
	{
		if (backgroundImage != null) {
			backgroundImage.flush();
		}
		backgroundImage = null;
	}

	@Override
	public final void onSeatChanged(byte paramByte)
	{
	}

	/**
	 * Moves a piece to a square, freeing its old square only if that square still holds this
	 * piece, and ends any pending move display.
	 */
	private void placePiece(byte paramByte1, byte paramByte2)
	{
		if (paramByte1 == -1) {
			return;
		}
		if ((pieceLocations)[paramByte1] != -1) {
			if ((squarePiece)[pieceLocations[paramByte1]] == paramByte1) {
				(squarePiece)[pieceLocations[paramByte1]] = -1;
			}
		}
		(pieceLocations)[paramByte1] = paramByte2;
		(squarePiece)[paramByte2] = paramByte1;
		fromPos = (toPos = -1);
	}

	private void snapshotLocations()
	{
		for (byte b = (byte)0; b < 50; b = (byte)(b + 1)) {
			(savedLocations)[b] = pieceLocations[b];
		}
	}

	private void updateMyTurn()
	{
		if ((ownSeat == currentPlayer) && (!partnerMode)) {
			myTurn = true;
		} else {
			myTurn = false;
		}
	}

	/**
	 * Marks the move that paint shows until placePiece or a battle result clears it.
	 */
	private void recordMove(byte paramByte1, byte paramByte2)
	{
		fromPos = pieceLocations[paramByte1];
		toPos = paramByte2;
	}

	/**
	 * Forwards straight to paint without clearing first, since paint fills the whole image itself.
	 */
	@Override
	public final void update(Graphics paramGraphics) {
		paint(paramGraphics);
	}

	/**
	 * Handles the two setup buttons; partner-mode viewers and other phases are ignored.
	 */
	final void onMousePressed(MouseEvent paramMouseEvent) {
		int i = paramMouseEvent.getX();
		int j = paramMouseEvent.getY();
		if (partnerMode) {
			return;
		}
		if (phase == 1) {
			if ((canConfirm) && (GraphicsUtil.rectContains(i, j, confirmButton)))
			{
				// Phase 0 blocks further edits and button clicks; this side's 25 squares go out as
				// a type-2 packet.
				phase = (byte)0;
				canConfirm = false;
				sendLength = 25;
				short s = (short)0;
				for (byte b = (byte)0; b < 25; b = (byte)(b + 1))
				{
					sendBuffer[(s++)] = pieceLocations[(currentPlayer == 0 ? b : b + 25)];
				}

				sendCount = (short)0;
				frame.sendBytes(PacketFactory.build(28, (byte)2, currentPlayer, sendLength, sendBuffer, sendCount, sendInts));

				statusText = waitMessages[language];
				repaint();
				return;
			}
			if (GraphicsUtil.rectContains(i, j, autoButton))
			{
				autoArrange(currentPlayer);
				// Auto setup may leave the flag in reserve, so the confirm button appears only if
				// every reserve slot is now empty.
				canConfirm = isSetupComplete(currentPlayer);
				repaint();
			}
		}
	}

	/**
	 * Picks up a piece: during setup, any piece on the hit square; during play, only this side's
	 * non-flag pieces and only on its turn.
	 */
	final void onMouseDown(MouseEvent paramMouseEvent) {
		if (partnerMode) {
			return;
		}
		int i = paramMouseEvent.getX();
		int j = paramMouseEvent.getY();
		if (phase == 1)
		{
			byte b1 = findSquare(i, j);
			if (b1 == -1) {
				return;
			}
			selected = (byte)(squarePiece)[b1];
			if (selected == -1) {
				return;
			}
			xCoord = i;
			yCoord = j;
			repaint();
		}
		else if (phase == 3)
		{
			if (!myTurn) {
				return;
			}
			byte b1 = findSquare(i, j);
			if (b1 == -1) {
				return;
			}
			byte b2 = (byte)(squarePiece)[b1];
			if (b2 == -1) {
				return;
			}
			if (!inSide(b2, currentPlayer)) {
				return;
			}
			if (isFlagInZone(b2, currentPlayer)) {
				return;
			}
			selected = b2;
			xCoord = i;
			yCoord = j;
			repaint();
		}
	}

	final void onMouseUp(MouseEvent paramMouseEvent) {
		if (partnerMode) {
			return;
		}
		int i = paramMouseEvent.getX();
		int j = paramMouseEvent.getY();
		if (selected == -1) {
			return;
		}
		byte b1 = findSquare(i, j);
		if (phase == 1)
		{
			if (b1 != -1)
			{
				// During setup a drop is allowed on a non-camp square of this side's half, with
				// the flag only on a flag square; a piece already there goes back to reserve.
				boolean bool = currentPlayer == 0 ? (b1 >= 0) && (b1 <= 29) : (b1 >= 30) && (b1 <= 59);
				if (bool)
					if (isCamp(b1)) {} else if ((!isFlagInZone(selected, currentPlayer)) || (isFlagSquare(b1, currentPlayer)))
					{
						removePiece((byte)(squarePiece)[b1]);
						placePiece(selected, b1);
						canConfirm = isSetupComplete(currentPlayer);
					}
			}
		}
		else if (phase == 3)
		{
			if ((myTurn) && (b1 != -1))
			{
				// A legal move is sent as a type-3 packet and shown at once through recordMove;
				// the board arrays change only when endRound applies a type-3 packet.
				if (isValidMove(pieceLocations[selected], b1))
				{
					myTurn = false;
					sendLength = 2;
					sendBuffer[0] = selected;
					sendBuffer[1] = b1;
					sendCount = 0;
					frame.sendBytes(PacketFactory.build(28, (byte)3, currentPlayer, sendLength, sendBuffer, sendCount, sendInts));

					recordMove(selected, b1);
				}

			}

		}

		// The drag ends whether or not the drop was accepted.
		selected = (byte)-1;
		repaint();
	}

	final void onMouseEnter(MouseEvent paramMouseEvent)
	{
		if ((phase != 1) || (partnerMode)) {
			return;
		}
		paramMouseEvent.getX();
		paramMouseEvent.getY();
	}

	/**
	 * Drags follow the mouse only while pieces may be moved: during setup, or on this side's turn
	 * in play.
	 */
	final void onMouseDrag(MouseEvent paramMouseEvent)
	{
		if (partnerMode) {
			return;
		}
		boolean bool = (phase == 1) || ((phase == 3) && (myTurn));
		if (!bool) {
			return;
		}
		int i = paramMouseEvent.getX();
		int j = paramMouseEvent.getY();
		if (selected != -1) {
			xCoord = i;
			yCoord = j;
			repaint();
		}
	}
}
