/*
 * Runs a two-seat backgammon table inside the game room window: it draws the board, takes clicks,
 * exchanges move packets with the server and drives robot players for empty seats. The position
 * lives in board.letterCounts[seat][point] for points 0..25, and ownSeat holds the seat whose turn
 * it is. endRound and nextTurn run on the network side and only change state or queue work. Mouse
 * handlers only set flags. The game thread in run polls those flags to roll, animate, apply moves
 * and send them, and paint draws the whole frame into the room's offscreen image before copying it
 * to the screen.
 */
package client;

import app.Assets;
import app.ArchiveLoader;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

final class BackgammonPanel extends AbstractGamePanel implements Runnable {
	private GameRoom frame;
	/**
	 * Screen state. 1 shows an active Roll Dice button, 2 waits for a click on a hint box, 3 shows
	 * Pass and any click passes, 4 lets the new-game button send a restart, and 0 is set while a
	 * roll or pass is in flight.
	 */
	private byte phase;
	/**
	 * True only while the local player may click. updateTurn derives it from whose turn it is, and
	 * every accepted click clears it at once, so a second click is ignored until the game thread
	 * turns it back on.
	 */
	private boolean canAct;
	private short byteCount;
	/**
	 * Shared buffer for received and sent packet bytes. endRound and nextTurn read and drop bytes
	 * past index 79 so the stream stays aligned, and the largest message written here (the 55-byte
	 * board snapshot) fits.
	 */
	private byte[] payload;
	private short intCount;
	private int[] payloadInts;
	private byte winnerSeat;
	private int[] ratings;
	/**
	 * Set when a type-2 packet names this client's turnIndex. While it is set, endRound ignores
	 * every packet except the type-3 board snapshot, which clears it.
	 */
	private boolean syncPending;
	/**
	 * Set by a type-2 packet on the client that runs the robots. The next time the turn passes to
	 * the local player, endRound sends a board snapshot and clears the flag.
	 */
	private boolean opponentReady;
	private Thread gameThread;
	/**
	 * One entry per seat, non-null only for an empty seat on the client where isStarted is true,
	 * so a single client plays each robot.
	 */
	private ChoiceAction[] robots;
	/**
	 * Polled by run: when true, the game thread rolls, picks moves with chooseBestMoves and sends
	 * them for activeSeat. This class only reads and clears it; both fields are package-visible.
	 */
	boolean rollRequested;
	byte activeSeat;
	/**
	 * Hand-off flags from the event and network threads to run. The game thread checks them in
	 * this order on each pass and clears each one before doing its work.
	 */
	private boolean rollPending;
	private boolean movePending;
	private boolean remoteMovesPending;
	/**
	 * Row 0 is the source point and the stack index of the moving checker; row 1 is the
	 * destination point and the stack slot it will fill. paint skips the checker named by row 0
	 * while animating is true.
	 */
	private byte[][] animMove;
	private Point animPoint;
	private byte animSeat;
	private boolean animating;
	private Move selectedMove;
	private byte hoverPoint;
	private byte[] dice;
	private Evaluator board;
	/**
	 * Move tree for the current roll. Each Move's followUps holds the moves still possible with
	 * the next die after that move has been played.
	 */
	private Vector legalMoves;
	/**
	 * Moves already played this turn, in order, ready for sendMoves. For remote turns it is also
	 * used as a replay queue.
	 */
	private Vector pendingMoves;
	/**
	 * Byte arrays queued by endRound for moves made at other clients; run drains them in arrival
	 * order.
	 */
	private Vector incomingMoves;
	/**
	 * For each seat, the end its checkers start from (25 for seat 0, 0 for seat 1). collectMoves
	 * moves checkers on this point before any others, and checkerPosition draws them in the gap
	 * beside the bar.
	 */
	static final byte[] goalPoint;
	/**
	 * For each seat, the end its checkers leave the board at (0 for seat 0, 25 for seat 1).
	 * stepPoint clamps to it, and winningSeat looks for all 15 checkers there.
	 */
	static final byte[] barPoint;
	private int[][] pipPositions;
	private byte[] pipDirections;
	/**
	 * Indexed [point][stackIndex][0 for x, 1 for y], filled by layoutPoints for points 1..24; the
	 * two end points use homeCheckerPositions and offCheckerPositions instead.
	 */
	private int[][][] checkerPositions;
	private int[][][] homeCheckerPositions;
	private int[][][] offCheckerPositions;
	private int checkerSize;
	private Image diceImage;
	private byte[] shownDice;
	/**
	 * Top-left corners of the two dice, centred in trayRect by the constructor.
	 */
	private Point[] diceLocations;
	/**
	 * Dice to play, as distances minus one: two entries for a plain roll, or four equal entries
	 * for doubles, with -1 marking an unused slot so collectMoves stops there.
	 */
	private byte[] rollResult;
	/**
	 * Indexed [row][point]: the distance a checker on that point can move, shown in a clickable
	 * box. Two rows let one point offer two different dice.
	 */
	private byte[][] hintCounts;
	private static final Color backgroundColor;
	private static final Color frameColor;
	private static final Color tableColor;
	private static final Color[] pipColors;
	private static final Font boldFont;
	private static final Font smallFont2;
	/**
	 * Static and shared by every panel. It stays at 0x0 until the constructor sets its size.
	 */
	private static final Rectangle boardRect;
	private static final Rectangle innerBoardRect;
	private static final Rectangle barRect;
	private static final Rectangle bearOffRect;
	private static final Rectangle trayRect;
	private static final Rectangle[][] pointHitRects;
	private static final Rectangle rollButtonRect;
	private static final Rectangle passButtonRect;

	static {
		goalPoint = new byte[] { 25, 0 };
		barPoint = new byte[] { 0, 25 };
		final Color[] checkerColors = { Color.white, Color.red };
		backgroundColor = new Color(0, 128, 0);
		frameColor = new Color(255, 153, 102);
		tableColor = new Color(208, 183, 111);
		pipColors = new Color[] { new Color(164, 68, 4), new Color(220, 140, 12) };
		boldFont = new Font("SansSerif", 1, 12);
		smallFont2 = new Font("SansSerif", 0, 9);
		boardRect = new Rectangle(0, 0, 0, 0);
		// All the other rectangles derive from boardRect's origin (0,0). That gives inner board
		// (29,29,148x220), bar frame (26,26,154x226), bear-off frame (206,26,154x226) and tray
		// (209,29,148x220).
		innerBoardRect = new Rectangle(BackgammonPanel.boardRect.x + 26 + 3, BackgammonPanel.boardRect.y + 26 + 3, 148,
				220);
		barRect = new Rectangle(BackgammonPanel.innerBoardRect.x - 3, BackgammonPanel.innerBoardRect.y - 3,
				BackgammonPanel.innerBoardRect.width + 6, BackgammonPanel.innerBoardRect.height + 6);
		bearOffRect = new Rectangle(BackgammonPanel.barRect.x + BackgammonPanel.barRect.width + 26,
				BackgammonPanel.barRect.y, BackgammonPanel.barRect.width, BackgammonPanel.barRect.height);
		trayRect = new Rectangle(BackgammonPanel.bearOffRect.x + 3, BackgammonPanel.innerBoardRect.y,
				BackgammonPanel.innerBoardRect.width, BackgammonPanel.innerBoardRect.height);
		new Rectangle(400, 230, 80, 30);
		pointHitRects = new Rectangle[2][26];
		// Centred in the inner board at (29+(148-80)/2, 29+(220-20)/2) = (63,129).
		rollButtonRect = new Rectangle(
				BackgammonPanel.innerBoardRect.x + (BackgammonPanel.innerBoardRect.width - 80) / 2,
				BackgammonPanel.innerBoardRect.y + (BackgammonPanel.innerBoardRect.height - 20) / 2, 80, 20);
		// The same Rectangle object as the roll button, so Pass is drawn and clicked where Roll
		// Dice was.
		passButtonRect = BackgammonPanel.rollButtonRect;
	}

	public BackgammonPanel(final GameRoom frame) {
		// Buffers sized for the largest payloads handled here; sendMoves needs 3 bytes plus 4 per
		// move.
		this.payload = new byte[80];
		this.payloadInts = new int[80];
		this.winnerSeat = -1;
		this.ratings = new int[2];
		this.syncPending = false;
		this.opponentReady = false;
		this.gameThread = null;
		this.robots = new ChoiceAction[2];
		this.rollRequested = false;
		this.activeSeat = -1;
		this.rollPending = false;
		this.movePending = false;
		this.remoteMovesPending = false;
		this.animMove = new byte[2][2];
		this.animPoint = new Point(0, 0);
		this.animSeat = 0;
		this.animating = false;
		this.selectedMove = null;
		this.hoverPoint = -1;
		this.dice = new byte[2];
		this.board = new Evaluator(this);
		this.pendingMoves = new Vector();
		this.incomingMoves = new Vector();
		this.pipPositions = new int[24][2];
		this.pipDirections = new byte[24];
		this.checkerPositions = new int[26][15][2];
		this.homeCheckerPositions = new int[2][15][2];
		this.offCheckerPositions = new int[2][15][2];
		this.checkerSize = 20;
		this.shownDice = new byte[2];
		this.diceLocations = new Point[] { new Point(0, 0), new Point((int) (this.checkerSize * 1.5), 0) };
		this.rollResult = new byte[4];
		this.hintCounts = new byte[2][26];
		this.frame = frame;
		this.setLayout(null);
		this.setSize(GameConfig.width, GameConfig.height);
		this.setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
		this.setBackground(BackgammonPanel.backgroundColor);
		frame.setTitle(GameConfig.titles[frame.currentPlayer.table.gameKind]);
		frame.logStream = frame.createImage(this.getSize().width, this.getSize().height);
		frame.offscreenGraphics = frame.logStream.getGraphics();
		frame.topPanel.add(this);
		this.loadResources();
		// A turnIndex of 0 or 1 is a seated player. Any other index is mapped through seatFlags
		// and sets partnerMode, which keeps updateTurn from ever letting this client act.
		if (this.frame.currentPlayer.turnIndex < 2) {
			this.currentPlayer = this.frame.currentPlayer.turnIndex;
			this.partnerMode = false;
		} else {
			this.currentPlayer = this.frame.currentPlayer.table.seatFlags[this.frame.currentPlayer.turnIndex];
			this.partnerMode = true;
		}
		this.updateRobotSeats();
		this.canAct = false;
		// With barRect 154x226, the board becomes 78+2*154 = 386 wide and 52+226 = 278 high.
		BackgammonPanel.boardRect.width = 78 + 2 * BackgammonPanel.barRect.width;
		BackgammonPanel.boardRect.height = 52 + BackgammonPanel.barRect.height;
		final Point[] diceLocations = this.diceLocations;
		final int n = 0;
		// Both dice share one vertical centre line of the tray. Die 0 gets x = 209+(148-40-10)/2 =
		// 258 and y = 29+(220-20)/2 = 129, and die 1 starts 30 px further right, at 288.
		diceLocations[n].x += BackgammonPanel.trayRect.x
				+ (BackgammonPanel.trayRect.width - 2 * this.checkerSize - this.checkerSize / 2) / 2;
		final Point[] diceLocations2 = this.diceLocations;
		final int n2 = 0;
		diceLocations2[n2].y += BackgammonPanel.trayRect.y + (BackgammonPanel.trayRect.height - this.checkerSize) / 2;
		final Point[] diceLocations3 = this.diceLocations;
		final int n3 = 1;
		diceLocations3[n3].x += BackgammonPanel.trayRect.x
				+ (BackgammonPanel.trayRect.width - 2 * this.checkerSize - this.checkerSize / 2) / 2;
		final Point[] diceLocations4 = this.diceLocations;
		final int n4 = 1;
		diceLocations4[n4].y += BackgammonPanel.trayRect.y + (BackgammonPanel.trayRect.height - this.checkerSize) / 2;
		(this.gameThread = new Thread(this)).start();
		this.layoutPoints();
		frame.lobbyPanel.hidePanel();
		this.setVisible(true);
		frame.focusInput();
		this.addMouseListener(new GameClickListener(this));
		this.addMouseMotionListener(new GameMoveListener(this));
	}

	/**
	 * Shows n random frames 50 ms apart, then the real dice. Only the dice strip is repainted:
	 * 288-258+20 = 50 px wide and 20 high.
	 */
	private void animateRoll(final int n) {
		for (int i = 0; i < n; ++i) {
			this.shownDice[0] = GameUtils.randomByte((byte) 6);
			this.shownDice[1] = GameUtils.randomByte((byte) 6);
			this.repaint(this.diceLocations[0].x, this.diceLocations[0].y,
					this.diceLocations[1].x - this.diceLocations[0].x + this.checkerSize, this.checkerSize);
			GameUtils.sleepMillis(50);
		}
		this.shownDice[0] = this.dice[0];
		this.shownDice[1] = this.dice[1];
		this.repaint(this.diceLocations[0].x, this.diceLocations[0].y,
				this.diceLocations[1].x - this.diceLocations[0].x + this.checkerSize, this.checkerSize);
	}

	/**
	 * Slides one checker from animMove[0] to animMove[1] while paint hides the source checker.
	 * Coordinates come from checkerPosition, so the two end points use their own stacks.
	 */
	private void animateMove() {
		final int seat = this.animSeat;
		final int checkerPosition = this.checkerPosition((byte) seat, this.animMove[0][0], this.animMove[0][1], (byte) 0);
		final int checkerPosition2 = this.checkerPosition((byte) seat, this.animMove[0][0], this.animMove[0][1], (byte) 1);
		final int checkerPosition3 = this.checkerPosition((byte) seat, this.animMove[1][0], this.animMove[1][1], (byte) 0);
		final int checkerPosition4 = this.checkerPosition((byte) seat, this.animMove[1][0], this.animMove[1][1], (byte) 1);
		// number of frames grows with the distance travelled, at least 5
		int steps = (30 * GameUtils.distanceInt(checkerPosition, checkerPosition2, checkerPosition3, checkerPosition4))
				/ GameUtils.distanceInt(BackgammonPanel.boardRect.x, BackgammonPanel.boardRect.y,
						BackgammonPanel.boardRect.x + BackgammonPanel.boardRect.width,
						BackgammonPanel.boardRect.height);
		// The floor of 5 frames also keeps steps-1 from being zero in the interpolation below.
		if (steps < 5) {
			steps = 5;
		}
		this.animating = true;
		for (int i = 0; i < steps; ++i) {
			// The i/(steps-1) factor puts frame 0 on the source and the last frame exactly on the
			// destination.
			this.animPoint.x = checkerPosition + (checkerPosition3 - checkerPosition) * i / (steps - 1);
			this.animPoint.y = checkerPosition2 + (checkerPosition4 - checkerPosition2) * i / (steps - 1);
			this.repaint();
			GameUtils.sleepMillis(100);
		}
		this.animating = false;
	}

	/**
	 * Decides whether this client runs the robots (isStarted) and creates them. If a seat is
	 * empty, the client in the lowest occupied seat runs them. For example, seats [null, me] gives
	 * isStarted true and a robot in seat 0. If both seats are empty, no client does.
	 */
	private void updateRobotSeats() {
		boolean b = true;
		this.isStarted = false;
	seatSearch:
		for (byte b2 = 0; b2 < 2; ++b2) {
			if (this.frame.currentPlayer.table.players[b2] == null) {
				b = false;
				for (byte b3 = 0; b3 < 2; ++b3) {
					if (this.frame.currentPlayer.table.players[b3] != null) {
						if (this.frame.currentPlayer.table.players[b3] == this.frame.currentPlayer) {
							this.isStarted = true;
							break seatSearch;
						}
						this.isStarted = false;
						break seatSearch;
					}
				}
			}
		}
		// With both seats taken there are no robots, but the seat-0 player still counts as
		// started, which lets it send restarts and react to opponentReady.
		if (b && this.currentPlayer == 0 && !this.partnerMode) {
			this.isStarted = true;
		}
		for (byte b4 = 0; b4 < 2; ++b4) {
			if (this.frame.currentPlayer.table.players[b4] == null && this.isStarted) {
				this.robots[b4] = new ChoiceAction(this, b4);
			} else {
				this.robots[b4] = null;
			}
		}
	}

	/**
	 * Builds the move of seat b from point b2 by b3 points, or returns null if the rules forbid
	 * it. A landing point holding two or more opposing checkers is refused. Bearing off is allowed
	 * only when the seat has no checker on its start point and none outside its last six points,
	 * checked against this.board.
	 */
	private Move buildMove(final Evaluator evaluator, final byte b, final byte b2, final byte b3) {
		if (evaluator == null) {
			return null;
		}
		// Returns null when neither seat has a checker on the source point.
		if (evaluator.letterCounts[0][b2] == 0 && evaluator.letterCounts[1][b2] == 0) {
			return null;
		}
		// The target is clamped to the seat's exit point, so a larger die also bears off: seat 0
		// moving 5 from point 3 lands on 0.
		final byte stepPoint = stepPoint(b, b2, b3);
		boolean b4 = false;
		final byte b5 = stepPoint;
		final byte b6 = b;
		// A target equal to the start point only arises with a zero step; it is accepted without
		// further checks.
		if (b5 == BackgammonPanel.goalPoint[b6]) {
			b4 = true;
		} else if (b5 == BackgammonPanel.barPoint[b6]) {
			// Seat 0 can bear off only with no checkers on 7..24, and seat 1 only with none on
			// 1..18, that is, with every remaining checker in the last six points.
			if (this.board.letterCounts[b6][BackgammonPanel.goalPoint[b6]] <= 0) {
				b4 = true;
				if (b6 == 0) {
					for (int i = 24; i >= 7; --i) {
						if (this.board.letterCounts[b6][i] > 0) {
							b4 = false;
							break;
						}
					}
				} else {
					for (int j = 1; j <= 18; ++j) {
						if (this.board.letterCounts[b6][j] > 0) {
							b4 = false;
							break;
						}
					}
				}
			}
		} else if (this.board.letterCounts[(b6 + 1) % 2][b5] < 2) {
			b4 = true;
		}
		if (!b4) {
			return null;
		}
		final Move move = new Move(this);
		move.player = b;
		move.fromLetter = b2;
		move.toLetter = stepPoint;
		// A hit is recorded when one or more opposing checkers sit on a normal target point;
		// bearing off never hits.
		move.capturesOpponent = (move.toLetter != BackgammonPanel.barPoint[b]
				&& evaluator.letterCounts[(b + 1) % 2][stepPoint] > 0);
		return move;
	}

	/**
	 * Reads one packet body: type, seat, a short-counted byte list and a short-counted int list.
	 * Type 7 reports a finished turn, type 2 announces a joining player, and type 3 carries a full
	 * board snapshot. The method is synchronized with sendMoves because both use payload and
	 * byteCount.
	 */
	@Override
	public final synchronized void endRound() throws IOException {
		this.frame.focusInput();
		final byte byte1 = this.frame.inputStream.readByte();
		final byte byte2 = this.frame.inputStream.readByte();
		this.byteCount = this.frame.inputStream.readShort();
		for (int i = 0; i < this.byteCount; ++i) {
			final byte value = this.frame.inputStream.readByte();
			if (i < this.payload.length) {
				this.payload[i] = value;
			}
		}
		this.intCount = this.frame.inputStream.readShort();
		for (int j = 0; j < this.intCount; ++j) {
			final int value = this.frame.inputStream.readInt();
			if (j < this.payloadInts.length) {
				this.payloadInts[j] = value;
			}
		}
		// While waiting for a snapshot, only type 3 is processed; any other packet has already
		// been read off the stream, so skipping it keeps framing intact.
		if (this.syncPending && byte1 != 3) {
			return;
		}
		if (byte1 == 7) {
			// Moves of this client's own seat or its robots were already applied by run before
			// they were sent, so here the code only checks for a winner or passes the turn.
			if ((this.currentPlayer == byte2 || this.robots[byte2] != null) && !this.partnerMode) {
				if (winningSeat(this.board) != -1) {
					this.winnerSeat = winningSeat(this.board);
					this.phase = 4;
					if (this.isStarted) {
						this.canAct = true;
					}
				} else {
					// Turns alternate: 0 becomes 1 and 1 becomes 0.
					this.ownSeat = (byte) ((this.ownSeat + 1) % 2);
					if (this.opponentReady && this.ownSeat == this.currentPlayer) {
						this.opponentReady = false;
						this.byteCount = 0;
						// Snapshot layout: seatIndex, then 26 pairs of seat-0 and seat-1 counts,
						// then turn and pendingLetter, for 1+52+2 = 55 bytes. The type-3 branch
						// below reads the same layout back.
						this.payload[this.byteCount++] = this.seatIndex;
						for (int k = 0; k < 26; ++k) {
							this.payload[this.byteCount++] = this.board.letterCounts[0][k];
							this.payload[this.byteCount++] = this.board.letterCounts[1][k];
						}
						this.payload[this.byteCount++] = this.board.turn;
						this.payload[this.byteCount++] = this.board.pendingLetter;
						this.intCount = 0;
						this.frame.sendBytes(PacketFactory.build(35, (byte) 3, this.ownSeat, this.byteCount,
								this.payload, this.intCount, this.payloadInts));
					}
					this.updateTurn();
					if (this.canAct) {
						this.phase = 1;
					}
					this.repaint();
					// The next robot move is started right away instead of waiting for a click.
					if (this.robots[this.ownSeat] != null) {
						this.robots[this.ownSeat].perform();
					}
				}
			} else {
				// moves of other seats are replayed on the game thread
				final byte[] array = new byte[20];
				// The array holds the seat plus payload bytes 0..18. That is exactly what
				// sendMoves writes for four moves: 2 dice, a count and 4x4 move bytes.
				array[0] = byte2;
				for (int l = 1; l < array.length; ++l) {
					array[l] = this.payload[l - 1];
				}
				this.incomingMoves.addElement(array);
				this.remoteMovesPending = true;
			}
			this.repaint();
			return;
		}
		if (byte1 == 2) {
			if (this.isStarted) {
				this.opponentReady = true;
			}
			// Only the client whose turnIndex matches waits for a snapshot; the others just note
			// that a snapshot should be sent.
			if (this.frame.currentPlayer.turnIndex == byte2) {
				this.syncPending = true;
			}
		} else if (byte1 == 3) {
			if (!this.syncPending) {
				return;
			}
			// The snapshot also sets whose turn it is, so a joining client picks up mid-game.
			this.ownSeat = byte2;
			int n = 0;
			this.seatIndex = this.payload[n++];
			for (int n2 = 0; n2 < 26; ++n2) {
				this.board.letterCounts[0][n2] = this.payload[n++];
				this.board.letterCounts[1][n2] = this.payload[n++];
			}
			this.board.turn = this.payload[n++];
			this.board.pendingLetter = this.payload[n];
			this.syncPending = false;
			this.repaint();
		}
	}

	@Override
	public final void startRound() {
	}

	@Override
	public final void playCard(final byte b, final byte b2) {
	}

	/**
	 * Recursively fills vector with moves of seat b using die array[b2], attaching each move's
	 * continuations for the next die to its followUps. Each applyMove is paired with undoMove so
	 * the evaluator is back in its starting position before the next branch. The recursion ends at
	 * a -1 slot or at the end of the array.
	 */
	private void collectMoves(final Vector vector, final Evaluator evaluator, final byte b, final byte[] array,
			final byte b2) {
		if (b2 >= array.length) {
			return;
		}
		if (array[b2] < 0) {
			return;
		}
		// A checker on the start point must move first. Only the first legal entry is explored; if
		// it is blocked, this die adds no moves at all.
		if (evaluator.letterCounts[b][BackgammonPanel.goalPoint[b]] > 0) {
			final Move buildMove;
			if ((buildMove = this.buildMove(evaluator, b, BackgammonPanel.goalPoint[b], (byte) (array[b2] + 1))) != null) {
				vector.addElement(buildMove);
				evaluator.applyMove(buildMove);
				this.collectMoves(buildMove.followUps, evaluator, b, array, (byte) (b2 + 1));
				evaluator.undoMove(buildMove);
				return;
			}
		} else {
			// Any own checker on points 1..24 may use this die, and each success opens a separate
			// branch of the tree.
			for (int i = 1; i <= 24; ++i) {
				if (evaluator.letterCounts[b][i] != 0) {
					final Move buildMove2;
					if ((buildMove2 = this.buildMove(evaluator, b, (byte) i, (byte) (array[b2] + 1))) != null) {
						vector.addElement(buildMove2);
						evaluator.applyMove(buildMove2);
						this.collectMoves(buildMove2.followUps, evaluator, b, array, (byte) (b2 + 1));
						evaluator.undoMove(buildMove2);
					}
				}
			}
		}
	}

	/**
	 * Returns the x (b4 = 0) or y (b4 = 1) coordinate of stack slot b3 on point b2 for seat b. The
	 * start point maps to homeCheckerPositions and the exit point to offCheckerPositions.
	 */
	private int checkerPosition(final byte b, final byte b2, final byte b3, final byte b4) {
		if (b2 == BackgammonPanel.goalPoint[b]) {
			return this.homeCheckerPositions[b][b3][b4];
		}
		if (b2 == BackgammonPanel.barPoint[b]) {
			return this.offCheckerPositions[b][b3][b4];
		}
		return this.checkerPositions[b2][b3][b4];
	}

	/**
	 * Precomputes every screen position used by paint, animateMove and the click handlers. Points
	 * 1..12 run right to left along the bottom, and points 13..24 run left to right along the top.
	 */
	private void layoutPoints() {
		for (int i = 1; i <= 24; ++i) {
			int x;
			if (i <= 6) {
				// Points are 24 px apart. Point 1 sits at 209+4+5*24 = 333, the tray's right end,
				// and point 6 at 213.
				x = BackgammonPanel.trayRect.x + 4 + (6 - i) * 24;
			} else if (i <= 12) {
				x = BackgammonPanel.innerBoardRect.x + 4 + (12 - i) * 24;
			} else if (i <= 18) {
				x = BackgammonPanel.innerBoardRect.x + 4 + (i - 13) * 24;
			} else {
				x = BackgammonPanel.trayRect.x + 4 + (i - 19) * 24;
			}
			for (int j = 0; j < 15; ++j) {
				this.checkerPositions[i][j][0] = x;
				if (i <= 12) {
					// A point's 15 slots stack as a pyramid of 5, 4, 3, 2 and 1 checkers, each
					// layer shifted 10 px into the gaps of the one below. Bottom points grow
					// upward from y = 29+220-22 = 227, and top points grow downward from y = 29.
					if (j < 5) {
						this.checkerPositions[i][j][1] = BackgammonPanel.innerBoardRect.y
								+ BackgammonPanel.innerBoardRect.height - 20 - 2 - j * 20;
					} else if (j < 9) {
						this.checkerPositions[i][j][1] = BackgammonPanel.innerBoardRect.y
								+ BackgammonPanel.innerBoardRect.height - 20 - 2 - 20 * (j - 5) - 10;
					} else if (j < 12) {
						this.checkerPositions[i][j][1] = BackgammonPanel.innerBoardRect.y
								+ BackgammonPanel.innerBoardRect.height - 20 - 2 - 20 * (j - 9) - 20;
					} else if (j < 14) {
						this.checkerPositions[i][j][1] = BackgammonPanel.innerBoardRect.y
								+ BackgammonPanel.innerBoardRect.height - 20 - 2 - 20 * (j - 12) - 30;
					} else {
						this.checkerPositions[i][j][1] = BackgammonPanel.innerBoardRect.y
								+ BackgammonPanel.innerBoardRect.height - 20 - 2 - 20 * (j - 14) - 40;
					}
				} else if (j < 5) {
					this.checkerPositions[i][j][1] = BackgammonPanel.innerBoardRect.y + j * 20;
				} else if (j < 9) {
					this.checkerPositions[i][j][1] = BackgammonPanel.innerBoardRect.y + 20 * (j - 5) + 10;
				} else if (j < 12) {
					this.checkerPositions[i][j][1] = BackgammonPanel.innerBoardRect.y + 20 * (j - 9) + 20;
				} else if (j < 14) {
					this.checkerPositions[i][j][1] = BackgammonPanel.innerBoardRect.y + 20 * (j - 12) + 30;
				} else {
					this.checkerPositions[i][j][1] = BackgammonPanel.innerBoardRect.y + 20 * (j - 14) + 40;
				}
			}
		}
		// Borne-off checkers are thin 7 px slices at the board's right edge: seat 0 stacks up from
		// the bottom and seat 1 down from the top. Start-point checkers stand in the gap x =
		// (180+206-20)/2 = 183, seat 0 above the middle and seat 1 below it.
		for (int k = 0; k < 15; ++k) {
			this.offCheckerPositions[0][k][0] = BackgammonPanel.bearOffRect.x + BackgammonPanel.bearOffRect.width;
			this.offCheckerPositions[0][k][1] = BackgammonPanel.bearOffRect.y + BackgammonPanel.bearOffRect.height
					- (k + 1) * 7;
			this.offCheckerPositions[1][k][0] = BackgammonPanel.bearOffRect.x + BackgammonPanel.bearOffRect.width + 2;
			this.offCheckerPositions[1][k][1] = BackgammonPanel.bearOffRect.y + k * 7;
			this.homeCheckerPositions[0][k][0] = (BackgammonPanel.barRect.x + BackgammonPanel.barRect.width
					+ BackgammonPanel.bearOffRect.x - 20) / 2;
			this.homeCheckerPositions[0][k][1] = BackgammonPanel.barRect.y
					+ (BackgammonPanel.barRect.height - 20) / 2 - (k + 1) * 20 - 2;
			this.homeCheckerPositions[1][k][0] = (BackgammonPanel.barRect.x + BackgammonPanel.barRect.width
					+ BackgammonPanel.bearOffRect.x - 20) / 2;
			this.homeCheckerPositions[1][k][1] = BackgammonPanel.barRect.y
					+ (BackgammonPanel.barRect.height - 20) / 2 + (k + 1) * 20 + 2;
		}
		// pipPositions[l] is the tip centre of point l+1, which is 10 px right of that point's
		// checker column.
		for (int l = 0; l < this.pipPositions.length; ++l) {
			if (l < 6) {
				this.pipDirections[l] = -1;
				this.pipPositions[l][0] = BackgammonPanel.trayRect.x + 4 + 10 + (5 - l) * 24;
				this.pipPositions[l][1] = BackgammonPanel.innerBoardRect.y + BackgammonPanel.innerBoardRect.height - 20
						- 2;
			} else if (l < 12) {
				this.pipDirections[l] = -1;
				this.pipPositions[l][0] = BackgammonPanel.innerBoardRect.x + 4 + 10 + (11 - l) * 24;
				this.pipPositions[l][1] = BackgammonPanel.innerBoardRect.y + BackgammonPanel.innerBoardRect.height - 20
						- 2;
			} else if (l < 18) {
				this.pipDirections[l] = 1;
				this.pipPositions[l][0] = BackgammonPanel.innerBoardRect.x + 4 + 10 + (l - 12) * 24;
				this.pipPositions[l][1] = BackgammonPanel.innerBoardRect.y;
			} else {
				this.pipDirections[l] = 1;
				this.pipPositions[l][0] = BackgammonPanel.trayRect.x + 4 + 10 + (l - 18) * 24;
				this.pipPositions[l][1] = BackgammonPanel.innerBoardRect.y;
			}
		}
		// Each point gets two 12x10 hint boxes, row 1 twelve px below row 0. Boxes for points
		// 1..12 sit under the frame at y = 253, and boxes for 13..24 sit above it at y = 3.
		for (int n = 0; n < 24; ++n) {
			final int n2 = (n >= 12) ? (BackgammonPanel.barRect.y - 20 - 3) : (BackgammonPanel.barRect.y
					+ BackgammonPanel.barRect.height + 1);
			BackgammonPanel.pointHitRects[0][n + 1] = new Rectangle(this.pipPositions[n][0] - 6, n2, 12, 10);
			BackgammonPanel.pointHitRects[1][n + 1] = new Rectangle(this.pipPositions[n][0] - 6, n2 + 12, 12, 10);
		}
		// Points 25 and 0 have their boxes side by side just right of the bar, at the top and
		// bottom edges respectively.
		BackgammonPanel.pointHitRects[0][25] = new Rectangle(
				BackgammonPanel.barRect.x + BackgammonPanel.barRect.width + 1, BackgammonPanel.barRect.y - 11, 12, 10);
		BackgammonPanel.pointHitRects[1][25] = new Rectangle(
				BackgammonPanel.barRect.x + BackgammonPanel.barRect.width + 1 + 12, BackgammonPanel.barRect.y - 11, 12,
				10);
		BackgammonPanel.pointHitRects[0][0] = new Rectangle(
				BackgammonPanel.barRect.x + BackgammonPanel.barRect.width + 1,
				BackgammonPanel.barRect.y + BackgammonPanel.barRect.height + 1, 12, 10);
		BackgammonPanel.pointHitRects[1][0] = new Rectangle(
				BackgammonPanel.barRect.x + BackgammonPanel.barRect.width + 1 + 12,
				BackgammonPanel.barRect.y + BackgammonPanel.barRect.height + 1, 12, 10);
	}

	/**
	 * Target point for seat b moving b3 from b2, clamped to the board ends. Seat 0 counts down and
	 * seat 1 counts up, so seat 1 moving 5 from 22 gives 27, clamped to 25.
	 */
	private static byte stepPoint(final byte b, final byte b2, final byte b3) {
		byte b4;
		if (b == 0) {
			if ((b4 = (byte) (b2 - b3)) < 0) {
				b4 = 0;
			}
		} else if ((b4 = (byte) (b2 + b3)) > 25) {
			b4 = 25;
		}
		return b4;
	}

	/**
	 * A seat wins once all 15 of its checkers are on its exit point; seat 0 is checked first.
	 */
	private static byte winningSeat(final Evaluator evaluator) {
		if (evaluator.letterCounts[0][0] == 15) {
			return 0;
		}
		if (evaluator.letterCounts[1][25] == 15) {
			return 1;
		}
		return -1;
	}

	/**
	 * The archive loader is created only for its constructor's effect. The dice image is loaded
	 * through Toolkit, and a malformed URL leaves diceImage null, which makes drawDice draw
	 * nothing.
	 */
	private void loadResources() {
		try {
			new ArchiveLoader(new URL(GameConfig.baseUrl, "jars/bboss-resource.zip"));
			this.diceImage = Toolkit.getDefaultToolkit()
					.getImage(new URL(GameConfig.baseUrl, "graphics/dice-w0.gif"));
		} catch (MalformedURLException ex) {
		}
	}

	/**
	 * Starts a new game from a packet that names the starting turn seat and carries both ratings
	 * as the first two ints. It resets the board and phase, and hands the first move to a robot if
	 * that seat has one.
	 */
	@Override
	public final void nextTurn() throws IOException {
		this.seatIndex = this.frame.inputStream.readByte();
		this.ownSeat = this.frame.inputStream.readByte();
		this.byteCount = this.frame.inputStream.readShort();
		for (int b = 0; b < this.byteCount; ++b) {
			final byte value = this.frame.inputStream.readByte();
			if (b < this.payload.length) {
				this.payload[b] = value;
			}
		}
		this.intCount = this.frame.inputStream.readShort();
		for (int b2 = 0; b2 < this.intCount; ++b2) {
			final int value = this.frame.inputStream.readInt();
			if (b2 < this.payloadInts.length) {
				this.payloadInts[b2] = value;
			}
		}
		this.ratings[0] = this.payloadInts[0];
		this.ratings[1] = this.payloadInts[1];
		// Remote moves still queued from the previous game are dropped so they are not replayed
		// onto the new board.
		this.incomingMoves.removeAllElements();
		final Evaluator board = this.board;
		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 26; ++j) {
				board.letterCounts[i][j] = 0;
			}
		}
		// starting position
		board.letterCounts[0][24] = 2;
		// Each seat gets 2+5+3+5 = 15 checkers, mirrored: seat 0 on point p corresponds to seat 1
		// on point 25-p.
		board.letterCounts[0][13] = 5;
		board.letterCounts[0][8] = 3;
		board.letterCounts[0][6] = 5;
		board.letterCounts[1][1] = 2;
		board.letterCounts[1][12] = 5;
		board.letterCounts[1][17] = 3;
		board.letterCounts[1][19] = 5;
		this.phase = 1;
		this.winnerSeat = -1;
		this.syncPending = false;
		this.opponentReady = false;
		this.updateTurn();
		if (this.robots[this.ownSeat] != null) {
			this.robots[this.ownSeat].perform();
		}
		this.repaint();
	}

	/**
	 * Redraws the whole frame into the room's offscreen image: board, dice, hints, checkers, the
	 * moving checker, buttons, result and player cards. It then copies that image to the screen in
	 * one drawImage.
	 */
	@Override
	public final void paint(final Graphics graphics) {
		((Graphics2D) this.frame.offscreenGraphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		this.frame.offscreenGraphics.setColor(BackgammonPanel.backgroundColor);
		this.frame.offscreenGraphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
		final Graphics offscreenGraphics = this.frame.offscreenGraphics;
		offscreenGraphics.setColor(BackgammonPanel.frameColor);
		offscreenGraphics.fill3DRect(BackgammonPanel.boardRect.x, BackgammonPanel.boardRect.y,
				BackgammonPanel.boardRect.width, BackgammonPanel.boardRect.height, true);
		offscreenGraphics.setColor(BackgammonPanel.tableColor);
		offscreenGraphics.fill3DRect(BackgammonPanel.barRect.x, BackgammonPanel.barRect.y,
				BackgammonPanel.barRect.width, BackgammonPanel.barRect.height, true);
		offscreenGraphics.fill3DRect(BackgammonPanel.bearOffRect.x, BackgammonPanel.bearOffRect.y,
				BackgammonPanel.bearOffRect.width, BackgammonPanel.bearOffRect.height, true);
		offscreenGraphics.fill3DRect(BackgammonPanel.innerBoardRect.x, BackgammonPanel.innerBoardRect.y,
				BackgammonPanel.innerBoardRect.width, BackgammonPanel.innerBoardRect.height, false);
		offscreenGraphics.fill3DRect(BackgammonPanel.trayRect.x, BackgammonPanel.trayRect.y,
				BackgammonPanel.trayRect.width, BackgammonPanel.trayRect.height, false);
		for (int i = 0; i < 6; ++i) {
			GraphicsUtil.fillTriangle(offscreenGraphics,
					BackgammonPanel.innerBoardRect.x + 4 + 10 + i * 24, BackgammonPanel.innerBoardRect.y + 100, -10,
					-100, 10, -100, BackgammonPanel.pipColors[i % 2]);
			GraphicsUtil.fillTriangle(offscreenGraphics,
					BackgammonPanel.innerBoardRect.x + 4 + 10 + i * 24,
					BackgammonPanel.innerBoardRect.y + BackgammonPanel.innerBoardRect.height - 100 - 1, -10, 100, 10,
					100, BackgammonPanel.pipColors[(i + 1) % 2]);
			GraphicsUtil.fillTriangle(offscreenGraphics, BackgammonPanel.trayRect.x + 4 + 10 + i * 24,
					BackgammonPanel.trayRect.y + 100, -10, -100, 10, -100, BackgammonPanel.pipColors[(i + 1) % 2]);
			GraphicsUtil.fillTriangle(offscreenGraphics, BackgammonPanel.trayRect.x + 4 + 10 + i * 24,
					BackgammonPanel.trayRect.y + BackgammonPanel.trayRect.height - 100 - 1, -10, 100, 10, 100,
					BackgammonPanel.pipColors[i % 2]);
		}
		// The centre box shows board.turn.
		GraphicsUtil.drawLabelBox(offscreenGraphics,
				BackgammonPanel.boardRect.x + BackgammonPanel.boardRect.width / 2 - 10,
				BackgammonPanel.boardRect.y + BackgammonPanel.boardRect.height / 2 - 10, 20, 20, 1, Color.white,
				Color.black, Color.red, Integer.toString(this.board.turn), BackgammonPanel.boldFont);
		// The button is drawn enabled only in phase 1 while this client may act.
		GraphicsUtil.drawCenteredLabel(offscreenGraphics, BackgammonPanel.rollButtonRect, "Roll Dice",
				this.buttonFont, this.phase == 1 && this.canAct);
		this.drawDice(offscreenGraphics);
		this.drawHints(offscreenGraphics);
		for (int j = 1; j <= 24; ++j) {
			for (int k = 0; k < this.board.letterCounts[0][j] + this.board.letterCounts[1][j]; ++k) {
				if (!this.animating || this.animMove[0][0] != j || this.animMove[0][1] != k) {
					// A point is coloured by whichever seat has checkers on it, and its stack
					// height is the sum of both seats' counts.
					drawChecker(offscreenGraphics, (this.board.letterCounts[0][j] > 0) ? (byte) 0 : (byte) 1,
							this.checkerPositions[j][k][0], this.checkerPositions[j][k][1]);
				}
			}
		}
		// Seat 0's borne-off checkers are drawn as white slices rising from the bottom of the
		// right edge.
		if (this.board.letterCounts[0][0] > 0) {
			for (int l = 0; l < this.board.letterCounts[0][0]; ++l) {
				offscreenGraphics.setColor(Color.black);
				offscreenGraphics.fillRect(BackgammonPanel.bearOffRect.x + BackgammonPanel.bearOffRect.width + 2,
						BackgammonPanel.bearOffRect.y + BackgammonPanel.bearOffRect.height - (l + 1) * 7, 20, 7);
				offscreenGraphics.setColor(Color.white);
				offscreenGraphics.fillRect(BackgammonPanel.bearOffRect.x + BackgammonPanel.bearOffRect.width + 3,
						BackgammonPanel.bearOffRect.y + BackgammonPanel.bearOffRect.height - (l + 1) * 7 + 1, 18, 5);
			}
		}
		// Seat 0's checkers on point 25 and seat 1's on point 0 stand in the gap beside the bar,
		// with the moving one left out.
		if (this.board.letterCounts[0][25] > 0) {
			for (int n = 0; n < this.board.letterCounts[0][25]; ++n) {
				if (!this.animating || this.animMove[0][0] != 25 || this.animMove[0][1] != n) {
					drawChecker(offscreenGraphics, (byte) 0,
							this.checkerPosition((byte) 0, (byte) 25, (byte) n, (byte) 0),
							this.checkerPosition((byte) 0, (byte) 25, (byte) n, (byte) 1));
				}
			}
		}
		if (this.board.letterCounts[1][0] > 0) {
			for (int n2 = 0; n2 < this.board.letterCounts[1][0]; ++n2) {
				if (!this.animating || this.animMove[0][0] != 0 || this.animMove[0][1] != n2) {
					drawChecker(offscreenGraphics, (byte) 1,
							this.checkerPosition((byte) 1, (byte) 0, (byte) n2, (byte) 0),
							this.checkerPosition((byte) 1, (byte) 0, (byte) n2, (byte) 1));
				}
			}
		}
		if (this.board.letterCounts[1][25] > 0) {
			for (int n3 = 0; n3 < this.board.letterCounts[1][25]; ++n3) {
				offscreenGraphics.setColor(Color.black);
				offscreenGraphics.fillRect(BackgammonPanel.bearOffRect.x + BackgammonPanel.bearOffRect.width + 2,
						BackgammonPanel.barRect.y + n3 * 7, 20, 7);
				offscreenGraphics.setColor(Color.red);
				offscreenGraphics.fillRect(BackgammonPanel.bearOffRect.x + BackgammonPanel.bearOffRect.width + 3,
						BackgammonPanel.barRect.y + n3 * 7 + 1, 18, 5);
			}
		}
		// The moving checker is drawn last so it passes over the stacks.
		if (this.animating && (this.animPoint.x != 0 || this.animPoint.y != 0)) {
			drawChecker(offscreenGraphics, this.animSeat, this.animPoint.x, this.animPoint.y);
		}
		if (this.phase == 3) {
			GraphicsUtil.drawCenteredLabel(offscreenGraphics, BackgammonPanel.passButtonRect, "Pass",
					this.buttonFont, true);
		}
		// The winner is shown by player name, or as "Robot" when the seat is empty.
		if (this.winnerSeat != -1) {
			this.drawResultWithButton(offscreenGraphics,
					(this.frame.currentPlayer.table.players[this.winnerSeat] == null) ? "Robot"
							: this.frame.currentPlayer.table.players[this.winnerSeat].label,
					this.isStarted, this.canAct);
		}
		if (this.frame.currentPlayer.table != null) {
			this.drawPlayerCards(offscreenGraphics);
		}
		graphics.drawImage(this.frame.logStream, 0, 0, this);
	}

	private static void drawChecker(final Graphics graphics, final byte b, final int n, final int n2) {
		graphics.setColor((b == 0) ? Color.white : Color.red);
		graphics.fillOval(n, n2, 20, 20);
		graphics.setColor(Color.black);
		graphics.drawOval(n, n2, 20, 20);
	}

	private void drawDice(final Graphics graphics) {
		for (byte b = 0; b < 2; ++b) {
			if (this.shownDice[b] >= 0) {
				final byte b2 = this.shownDice[b];
				final int x = this.diceLocations[b].x;
				final int y = this.diceLocations[b].y;
				if (this.diceImage != null) {
					// Face v is cut from the strip at x = 40*v..40*(v+1) and scaled to 20x20, so a
					// stored 2 shows the third face.
					graphics.drawImage(this.diceImage, x, y, x + this.checkerSize, y + this.checkerSize, b2 * 40, 0,
							40 * (b2 + 1), 40, this);
				}
			}
		}
	}

	/**
	 * Only in phase 2 with a pending local choice: draws each hint box with its distance, then an
	 * arrow at the point the hovered box leads to. Point 0 is marked below the right edge and
	 * point 25 above it.
	 */
	private void drawHints(final Graphics graphics) {
		if (this.canAct && this.phase == 2) {
			for (int i = 0; i < 26; ++i) {
				for (int j = 0; j < 2; ++j) {
					if (this.hintCounts[j][i] > 0) {
						GraphicsUtil.drawLabelBox(graphics, BackgammonPanel.pointHitRects[j][i].x,
								BackgammonPanel.pointHitRects[j][i].y, BackgammonPanel.pointHitRects[j][i].width,
								BackgammonPanel.pointHitRects[j][i].height, 1, Color.white, Color.black, Color.black,
								Integer.toString(this.hintCounts[j][i]), BackgammonPanel.smallFont2);
					}
				}
			}
			if (this.hoverPoint >= 0) {
				if (this.hoverPoint == 0) {
					GraphicsUtil.fillTriangle(graphics,
							BackgammonPanel.bearOffRect.x + BackgammonPanel.bearOffRect.width + 10,
							BackgammonPanel.barRect.y + BackgammonPanel.barRect.height, -5, 10, 5, 10, Color.black);
				} else if (this.hoverPoint <= 6) {
					GraphicsUtil.fillTriangle(graphics,
							BackgammonPanel.trayRect.x + 4 + 10 + 24 * (6 - this.hoverPoint),
							BackgammonPanel.barRect.y + BackgammonPanel.barRect.height, -5, 10, 5, 10, Color.black);
				} else if (this.hoverPoint <= 12) {
					GraphicsUtil.fillTriangle(graphics,
							BackgammonPanel.innerBoardRect.x + 4 + 10 + 24 * (12 - this.hoverPoint),
							BackgammonPanel.barRect.y + BackgammonPanel.barRect.height, -5, 10, 5, 10, Color.black);
				} else if (this.hoverPoint <= 18) {
					GraphicsUtil.fillTriangle(graphics,
							BackgammonPanel.innerBoardRect.x + 4 + 10 + 24 * (this.hoverPoint - 13),
							BackgammonPanel.barRect.y, -5, -10, 5, -10, Color.black);
				} else if (this.hoverPoint <= 24) {
					GraphicsUtil.fillTriangle(graphics,
							BackgammonPanel.trayRect.x + 4 + 10 + 24 * (this.hoverPoint - 19),
							BackgammonPanel.barRect.y, -5, -10, 5, -10, Color.black);
				} else {
					GraphicsUtil.fillTriangle(graphics,
							BackgammonPanel.bearOffRect.x + BackgammonPanel.bearOffRect.width + 10,
							BackgammonPanel.barRect.y, -5, -10, 5, -10, Color.black);
				}
			}
		}
	}

	/**
	 * Draws a card per seat (seat 1 at the top, seat 0 at y = 300) with picture, name or "Robot",
	 * and rating. It also draws two turn panels whose text depends on ownSeat and currentPlayer;
	 * the loop draws those panels once per seat.
	 */
	private void drawPlayerCards(final Graphics graphics) {
		for (byte b = 0; b < 2; ++b) {
			int y;
			if (b == 1) {
				y = 0;
			} else {
				y = 300;
			}
			graphics.setColor(Color.lightGray);
			graphics.fill3DRect(385, y, 115, 60, true);
			if (this.frame.currentPlayer.table.players[b] != null) {
				graphics.drawImage(Assets.suitImages[this.frame.currentPlayer.table.players[b].imageIndex], 390, y + 5,
						40, 50, this);
			} else {
				GraphicsUtil.drawCrossedBox(graphics, 390, y + 5, 40, 50);
			}
			graphics.setFont(this.smallFont);
			graphics.setColor(Color.black);
			if (this.frame.currentPlayer.table.players[b] == null) {
				graphics.drawString("Robot", 432, y + 15);
			} else {
				graphics.drawString(this.frame.currentPlayer.table.players[b].label, 432, y + 15);
			}
			graphics.setFont(this.tinyFont);
			GraphicsUtil.drawShadowedString(graphics, "Rating: " + Integer.toString(this.ratings[b]), 432, y + 30, 1, 1,
					Color.white, Color.black);
			graphics.setColor(Color.lightGray);
			graphics.fill3DRect(385, 60, 115, 45, true);
			drawChecker(graphics, (byte) 1, 390, 65);
			graphics.setFont(this.boldFont12);
			if (this.ownSeat == 0) {
				GraphicsUtil.drawShadowedString(graphics, "Wait...", 415, 80, 1, 1, Color.white, Color.black);
			} else if (this.ownSeat == this.currentPlayer) {
				GraphicsUtil.drawShadowedString(graphics, "Your Turn", 415, 80, 1, 1, Color.white, Color.black);
			} else {
				GraphicsUtil.drawShadowedString(graphics, "Opp. Turn", 415, 80, 1, 1, Color.white, Color.black);
			}
			graphics.setColor(Color.lightGray);
			graphics.fill3DRect(385, 255, 115, 45, true);
			drawChecker(graphics, (byte) 0, 390, 260);
			if (this.ownSeat == 1) {
				GraphicsUtil.drawShadowedString(graphics, "Wait...", 415, 275, 1, 1, Color.white, Color.black);
			} else if (this.ownSeat == this.currentPlayer) {
				GraphicsUtil.drawShadowedString(graphics, "Your Turn", 415, 275, 1, 1, Color.white, Color.black);
			} else {
				GraphicsUtil.drawShadowedString(graphics, "Opp. Turn", 415, 275, 1, 1, Color.white, Color.black);
			}
		}
	}

	/**
	 * Clearing the field makes the run loop exit at its next condition check, because it runs only
	 * while gameThread is the current thread.
	 */
	@Override
	public final void refresh() {
		this.gameThread = null;
	}

	@Override
	public final void onSeatChanged(final byte b) {
	}

	/**
	 * The game thread loop: roughly every 500 ms it handles a local roll, a chosen local move,
	 * queued remote turns, and a robot turn. Each is triggered by its flag, and all animation and
	 * board changes happen here.
	 */
	@Override
	public final void run() {
		for (Thread gameThread = Thread.currentThread(); this.gameThread == gameThread; gameThread = Thread
				.currentThread()) {
			if (this.rollPending) {
				this.rollPending = false;
				this.dice[0] = GameUtils.randomByte((byte) 6);
				this.dice[1] = GameUtils.randomByte((byte) 6);
				this.animateRoll(20);
				// Slots 2 and 3 are -1 unless the dice match, in which case all four slots hold
				// the value and up to four moves are searched.
				this.rollResult[2] = (this.rollResult[3] = -1);
				if (this.dice[0] != this.dice[1]) {
					this.rollResult[0] = this.dice[0];
					this.rollResult[1] = this.dice[1];
				} else {
					this.rollResult[1] = (this.rollResult[0] = this.dice[0]);
					this.rollResult[3] = (this.rollResult[2] = this.dice[0]);
				}
				this.legalMoves = new Vector();
				this.pendingMoves.removeAllElements();
				// The tree is built twice for a plain roll, once for each die order, so either die
				// can be played first; both trees share legalMoves' top level.
				this.collectMoves(this.legalMoves, this.board, this.ownSeat, this.rollResult, (byte) 0);
				if (this.rollResult[0] != this.rollResult[1]) {
					final byte b = this.rollResult[0];
					this.rollResult[0] = this.rollResult[1];
					this.rollResult[1] = b;
					this.collectMoves(this.legalMoves, this.board, this.ownSeat, this.rollResult, (byte) 0);
				}
				// With no legal move the player must pass, and phase 3 turns the next click into
				// an empty move report.
				if (this.legalMoves == null || this.legalMoves.size() == 0) {
					this.phase = 3;
				} else {
					this.updateHints();
					this.phase = 2;
				}
				this.canAct = true;
				this.repaint();
			}
			if (this.movePending) {
				this.movePending = false;
				// selectedMove is null when no top-level move matched the clicked box; the hints
				// are just recomputed.
				if (this.selectedMove != null) {
					this.animMove[0][0] = this.selectedMove.fromLetter;
					// The source slot is the top checker (count-1), and the destination slot is
					// the next free one (count). For example, moving from a point holding 3 lands
					// in slot 2 of the source stack's layout.
					this.animMove[0][1] = (byte) (this.board.letterCounts[this.ownSeat][this.selectedMove.fromLetter]
							- 1);
					this.animMove[1][0] = this.selectedMove.toLetter;
					this.animMove[1][1] = this.board.letterCounts[this.ownSeat][this.selectedMove.toLetter];
					this.animSeat = this.ownSeat;
					this.animateMove();
					this.pendingMoves.addElement(this.selectedMove);
					this.board.applyMove(this.selectedMove);
					this.repaint();
					this.legalMoves = this.selectedMove.followUps;
					// When the chosen move has no continuation, the turn is over and every move
					// played is sent at once.
					if (this.legalMoves == null || this.legalMoves.size() == 0) {
						this.sendMoves(this.ownSeat, this.pendingMoves);
					} else {
						this.updateHints();
						this.phase = 2;
						this.canAct = true;
					}
				} else {
					this.updateHints();
				}
			}
			if (this.remoteMovesPending) {
				this.remoteMovesPending = false;
				while (this.incomingMoves.size() > 0) {
					final byte[] array = (byte[]) this.incomingMoves.elementAt(0);
					this.incomingMoves.removeElementAt(0);
					this.ownSeat = array[0];
					if (this.ownSeat == 1) {
						System.out.println("a_move:" + array[0] + "," + array[1] + array[2] + "," + array[3]);
					}
					this.dice[0] = array[1];
					this.dice[1] = array[2];
					this.pendingMoves.removeAllElements();
					int n = 4;
					// At most (20-4)/4 = 4 moves fit the queued array; the count byte is capped to
					// that, and moves naming a seat or point out of range are skipped.
					final int moveCount = Math.min(array[3], (array.length - 4) / 4);
					for (int i = 0; i < moveCount; ++i) {
						final Move move = new Move(this);
						move.player = array[n++];
						move.fromLetter = array[n++];
						move.toLetter = array[n++];
						move.capturesOpponent = (array[n++] != 0);
						if (move.player < 0 || move.player > 1 || move.fromLetter < 0 || move.fromLetter > 25
								|| move.toLetter < 0 || move.toLetter > 25) {
							continue;
						}
						this.pendingMoves.addElement(move);
					}
					this.animateRoll(10);
					while (this.pendingMoves.size() != 0) {
						final Move move2 = (Move) this.pendingMoves.elementAt(0);
						this.animMove[0][0] = move2.fromLetter;
						this.animMove[0][1] = (byte) (this.board.letterCounts[this.ownSeat][move2.fromLetter] - 1);
						this.animMove[1][0] = move2.toLetter;
						this.animMove[1][1] = this.board.letterCounts[this.ownSeat][move2.toLetter];
						this.animSeat = this.ownSeat;
						this.animateMove();
						this.board.applyMove(move2);
						this.pendingMoves.removeElementAt(0);
					}
					// After a remote turn is replayed, the game ends here or the turn passes,
					// mirroring endRound's handling of local turns.
					if (winningSeat(this.board) != -1) {
						this.winnerSeat = winningSeat(this.board);
						this.phase = 4;
						if (this.isStarted) {
							this.canAct = true;
						}
					} else {
						this.ownSeat = (byte) ((this.ownSeat + 1) % 2);
						this.updateTurn();
						if (this.canAct) {
							this.phase = 1;
						}
					}
					this.repaint();
				}
			}
			// Robot turn: it rolls, searches both die orders, lets chooseBestMoves pick the
			// highest-scoring sequence, plays it with animation and reports it for activeSeat.
			if (this.rollRequested) {
				this.pendingMoves.removeAllElements();
				this.rollResult[0] = GameUtils.randomByte((byte) 6);
				this.rollResult[1] = GameUtils.randomByte((byte) 6);
				this.rollResult[2] = (this.rollResult[3] = -1);
				if (this.rollResult[0] == this.rollResult[1]) {
					this.rollResult[3] = (this.rollResult[2] = this.rollResult[0]);
				}
				this.dice[0] = this.rollResult[0];
				this.dice[1] = this.rollResult[1];
				this.animateRoll(20);
				this.legalMoves = new Vector();
				this.pendingMoves.removeAllElements();
				this.collectMoves(this.legalMoves, this.board, this.ownSeat, this.rollResult, (byte) 0);
				if (this.rollResult[0] != this.rollResult[1]) {
					final byte b = this.rollResult[0];
					this.rollResult[0] = this.rollResult[1];
					this.rollResult[1] = b;
					this.collectMoves(this.legalMoves, this.board, this.ownSeat, this.rollResult, (byte) 0);
				}
				// Moves are searched for ownSeat, the seat whose turn it is, but animated and sent
				// under activeSeat.
				this.chooseBestMoves(this.ownSeat);
				for (int j = 0; j < this.pendingMoves.size(); ++j) {
					final Move move3 = (Move) this.pendingMoves.elementAt(j);
					this.animMove[0][0] = move3.fromLetter;
					this.animMove[0][1] = (byte) (this.board.letterCounts[this.ownSeat][move3.fromLetter] - 1);
					this.animMove[1][0] = move3.toLetter;
					this.animMove[1][1] = this.board.letterCounts[this.ownSeat][move3.toLetter];
					this.animSeat = this.activeSeat;
					this.animateMove();
					this.board.applyMove(move3);
				}
				this.sendMoves(this.activeSeat, this.pendingMoves);
				this.rollRequested = false;
			}
			GameUtils.sleepMillis(500);
		}
	}

	/**
	 * Rebuilds the hint boxes from the top level of legalMoves. Each move writes its distance at
	 * its source point in row 0, or in row 1 when row 0 is already taken. A bear-off from point 3
	 * with a 5 stores 3, because the target was clamped to 0.
	 */
	private void updateHints() {
		for (byte b = 0; b < 2; ++b) {
			for (int i = 0; i < 26; ++i) {
				this.hintCounts[b][i] = 0;
			}
		}
		if (this.legalMoves != null) {
			if (this.legalMoves.size() == 0) {
				return;
			}
			for (int j = 0; j < this.legalMoves.size(); ++j) {
				final Move move = (Move) this.legalMoves.elementAt(j);
				this.hintCounts[(this.hintCounts[0][move.fromLetter] > 0) ? 1 : 0][move.fromLetter] = (byte) (Math
						.abs(move.fromLetter - move.toLetter));
			}
		}
	}

	/**
	 * Reports a turn as packet type 7 for seat b: die 0, die 1, move count, then seat, from, to
	 * and hit flag for each move. A null vector sends a count of 0, which is a pass. Four moves
	 * use 3+16 = 19 bytes.
	 */
	private synchronized void sendMoves(final byte b, final Vector vector) {
		this.byteCount = 0;
		this.payload[this.byteCount++] = this.dice[0];
		this.payload[this.byteCount++] = this.dice[1];
		if (vector == null) {
			this.payload[this.byteCount++] = 0;
		} else {
			this.payload[this.byteCount++] = (byte) vector.size();
			for (int i = 0; i < vector.size(); ++i) {
				this.payload[this.byteCount++] = ((Move) vector.elementAt(i)).player;
				this.payload[this.byteCount++] = ((Move) vector.elementAt(i)).fromLetter;
				this.payload[this.byteCount++] = ((Move) vector.elementAt(i)).toLetter;
				this.payload[this.byteCount++] = (byte) (((Move) vector.elementAt(i)).capturesOpponent ? 1 : 0);
			}
		}
		this.intCount = 0;
		this.frame.sendBytes(PacketFactory.build(35, (byte) 7, b, this.byteCount, this.payload, this.intCount,
				this.payloadInts));
	}

	/**
	 * Only the seated, non-partner player whose seat is on turn may act.
	 */
	private void updateTurn() {
		this.canAct = (this.ownSeat == this.currentPlayer && !this.partnerMode);
	}

	/**
	 * Picks the highest-scoring sequence for seat b by walking up to four levels of the move tree
	 * on a copy of the board. Each leaf position is scored with score(b), and the winning path is
	 * appended to pendingMoves. The strict comparison keeps the first of equally scored sequences.
	 */
	private void chooseBestMoves(final byte b) {
		final Evaluator evaluator;
		final Evaluator evaluator2 = evaluator = new Evaluator(this);
		final Evaluator evaluator3 = this.board;
		final Evaluator evaluator4 = evaluator;
		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 26; ++j) {
				evaluator4.letterCounts[i][j] = evaluator3.letterCounts[i][j];
			}
		}
		evaluator4.turn = evaluator3.turn;
		evaluator4.pendingLetter = evaluator3.pendingLetter;
		final Move[] array = new Move[4];
		// The score starts far below any expected evaluation, so the first leaf is always taken.
		// With an empty tree nothing is added and the robot sends a pass.
		double n = -99999.0;
		int n2 = 0;
		if (this.legalMoves == null) {
			return;
		}
		for (int k = 0; k < this.legalMoves.size(); ++k) {
			final Move move = (Move) this.legalMoves.elementAt(k);
			evaluator2.applyMove(move);
			if (move.followUps.size() == 0) {
				if (n < evaluator2.score(b)) {
					n = evaluator2.score(b);
					array[0] = move;
					n2 = 1;
				}
			} else {
				for (int l = 0; l < move.followUps.size(); ++l) {
					final Move move2 = (Move) move.followUps.elementAt(l);
					evaluator2.applyMove(move2);
					if (move2.followUps.size() == 0) {
						if (n < evaluator2.score(b)) {
							n = evaluator2.score(b);
							array[0] = move;
							array[1] = move2;
							n2 = 2;
						}
					} else {
						for (int n3 = 0; n3 < move2.followUps.size(); ++n3) {
							final Move move3 = (Move) move2.followUps.elementAt(n3);
							evaluator2.applyMove(move3);
							if (move3.followUps.size() == 0) {
								if (n < evaluator2.score(b)) {
									n = evaluator2.score(b);
									array[0] = move;
									array[1] = move2;
									array[2] = move3;
									n2 = 3;
								}
							} else {
								// The fourth level is the last die of doubles, so each move there
								// is scored without looking further.
								for (int n4 = 0; n4 < move3.followUps.size(); ++n4) {
									final Move move4 = (Move) move3.followUps.elementAt(n4);
									evaluator2.applyMove(move4);
									if (n < evaluator2.score(b)) {
										n = evaluator2.score(b);
										array[0] = move;
										array[1] = move2;
										array[2] = move3;
										array[3] = move4;
										n2 = 4;
									}
									evaluator2.undoMove(move4);
								}
							}
							evaluator2.undoMove(move3);
						}
					}
					evaluator2.undoMove(move2);
				}
			}
			evaluator2.undoMove(move);
		}
		for (int n5 = 0; n5 < n2; ++n5) {
			this.pendingMoves.addElement(array[n5]);
		}
	}

	/**
	 * Painting without clearing first is enough because paint fills the whole frame itself.
	 */
	@Override
	public final void update(final Graphics graphics) {
		this.paint(graphics);
	}

	/**
	 * Returns the first top-level move with the given source and target, or null when the vector
	 * is null, empty or has no match.
	 */
	private static Move findMove(final Vector vector, final byte from, final byte to) {
		if (vector != null && vector.size() != 0) {
			for (int i = 0; i < vector.size(); ++i) {
				final Move move = (Move) vector.elementAt(i);
				if (move.fromLetter == from && move.toLetter == to) {
					return move;
				}
			}
		}
		return null;
	}

	/**
	 * Turns a click into a flag for run or a packet, depending on phase. Each branch clears canAct
	 * first, so only one action is taken per turn step.
	 */
	final void handleClick(final MouseEvent mouseEvent) {
		final int x = mouseEvent.getX();
		final int y = mouseEvent.getY();
		if (!this.canAct) {
			return;
		}
		if (this.phase == 1 && GraphicsUtil.rectContains(x, y, BackgammonPanel.rollButtonRect)) {
			this.canAct = false;
			this.phase = 0;
			this.repaint();
			this.rollPending = true;
		}
		// In phase 3 a click anywhere passes.
		if (this.phase == 3) {
			this.canAct = false;
			this.phase = 0;
			this.sendMoves(this.ownSeat, null);
			this.repaint();
		}
		if (this.phase == 2) {
			for (int i = 0; i < 2; ++i) {
				for (int j = 0; j < 26; ++j) {
					if (this.hintCounts[i][j] != 0 && GraphicsUtil.rectContains(x, y, BackgammonPanel.pointHitRects[i][j])) {
						this.canAct = false;
						final Vector vector = this.legalMoves;
						// The target is recomputed from the stored distance. A box showing 3 on
						// point 3 for seat 0 gives stepPoint 0, the same clamped target the move
						// was built with, so findMove matches it.
						final byte stepPoint = stepPoint(this.ownSeat, (byte) j, this.hintCounts[i][j]);
						this.selectedMove = findMove(vector, (byte) j, stepPoint);
						this.movePending = true;
					}
				}
			}
		}
		// Only the client running the robots sends the restart, and it passes the winner's seat
		// with an empty payload.
		if (this.phase == 4 && GraphicsUtil.rectContains(x, y, this.newGameButtonBounds)) {
			this.canAct = false;
			this.repaint();
			this.byteCount = 0;
			this.intCount = 0;
			if (this.isStarted) {
				this.byteCount = 0;
				this.frame.sendBytes(PacketFactory.build(35, (byte) 1, this.winnerSeat, this.byteCount, this.payload,
						this.intCount, this.payloadInts));
			}
		}
	}

	/**
	 * Sets hoverPoint to the target of the first hint box under the cursor, so drawHints can mark
	 * it with an arrow, or to -1 when none is hit. It repaints in either case, so a stale arrow
	 * disappears.
	 */
	final void handleHover(final MouseEvent mouseEvent) {
		this.hoverPoint = -1;
		if (!this.canAct) {
			return;
		}
		if (this.phase != 2) {
			return;
		}
		final int x = mouseEvent.getX();
		final int y = mouseEvent.getY();
		for (byte b = 0; b < 2; ++b) {
			for (byte b2 = 0; b2 < 26; ++b2) {
				if (this.hintCounts[b][b2] != 0 && GraphicsUtil.rectContains(x, y, BackgammonPanel.pointHitRects[b][b2])) {
					this.hoverPoint = stepPoint(this.ownSeat, b2, this.hintCounts[b][b2]);
					this.repaint();
					return;
				}
			}
		}
		this.hoverPoint = -1;
		this.repaint();
	}
}
