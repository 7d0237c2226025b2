package client;

import app.Assets;
import app.GameConfig;
import app.PacketFactory;
import app.ParamBuffer;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;

/**
 * Chinese chess (xiangqi, "CChess", game kind 4) for two seats. Server type 38 opens the panel and
 * starts a game (nextTurn), 39 hands on a move (endRound), 40 resumes a game in progress
 * (startRound). Moves go out as client packet 19 (15 + kind); the server hands them back to both
 * seats, the mover included.
 */
final class ChineseChessPanel extends AbstractGamePanel {
	static final byte RED = 0, BLACK = 1;
	// A piece is its type + 8 * side, so red pieces are 1-7 and black pieces 9-15; 0 is empty.
	static final byte GENERAL = 1, ADVISOR = 2, ELEPHANT = 3, HORSE = 4, CHARIOT = 5, CANNON = 6, SOLDIER = 7;
	private static final byte[] BACK_RANK = {CHARIOT, HORSE, ELEPHANT, ADVISOR, GENERAL, ADVISOR, ELEPHANT, HORSE, CHARIOT};
	// pieces of each type in one side's starting set
	private static final byte[] PIECE_COUNT = {0, 1, 2, 2, 2, 2, 2, 5};
	private static final int[][] ORTHOGONAL = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
	private static final int[][] DIAGONAL = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
	private static final int[][] HORSE_JUMPS = {{-2, -1}, {-2, 1}, {2, -1}, {2, 1}, {-1, -2}, {1, -2}, {-1, 2}, {1, 2}};
	private static final String[][] NAMES = {
		{"", "\u5E25", "\u4ED5", "\u76F8", "\u508C", "\u4FE5", "\u70AE", "\u5175"},
		{"", "\u5C07", "\u58EB", "\u8C61", "\u99AC", "\u8ECA", "\u7832", "\u5352"}};
	private static final String LETTERS = " KAEHRCP";

	// points of the 9 x 10 grid on the screen
	private static final int X0 = 34, Y0 = 36, STEP = 42, RADIUS = 19;
	private static final Color BACKGROUND = new Color(166, 202, 240);
	private static final Color WOOD = new Color(236, 196, 128);
	private static final Color PIECE_FACE = new Color(250, 232, 190);
	private static final Color RED_INK = new Color(200, 0, 0);
	private final Font pieceFont = new Font("Serif", Font.BOLD, 22);
	private final Font smallPieceFont = new Font("Serif", Font.BOLD, 16);
	private final Font tinyPieceFont = new Font("Serif", Font.BOLD, 12);
	// Without a font for the Chinese characters the pieces show letters.
	private final boolean chineseFont;

	/** key: the 90 points, row * 9 + column, row 0 being black's back rank; iv: the captured pieces. */
	final CryptoKeys board = new CryptoKeys(this);
	private final ParamBuffer packet = new ParamBuffer();
	private int gameNumber;
	// red moves first; red is seat 0 in odd games and seat 1 in even ones
	private byte redSeat = 0;
	private byte winner = -1;
	private int[] wins = new int[2];
	private boolean inputEnabled;
	private int selected = -1;
	private int[] targets = new int[20];
	private int targetCount;
	private boolean dragging;
	private int dragX, dragY;
	private int lastFrom = -1, lastTo = -1;

	public ChineseChessPanel(GameRoom room) {
		super(room);
		chineseFont = pieceFont.canDisplayUpTo(NAMES[0][1] + NAMES[1][1] + NAMES[0][7] + NAMES[1][7]) == -1;
		setLayout(null);
		setSize(GameConfig.width, GameConfig.height);
		setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
		setBackground(BACKGROUND);
		room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
		room.logStream = room.createImage(getSize().width, getSize().height);
		room.offscreenGraphics = room.logStream.getGraphics();
		room.topPanel.add(this);
		// Seats 0 and 1 play; any other index watches the seat that seatFlags names (partnerMode).
		updateCurrentPlayer();
		room.lobbyPanel.hidePanel();
		resetBoard();
		setVisible(true);
		room.focusInput();
		addMouseListener(new BoardClickListener(this));
		addMouseMotionListener(new BoardDragListener(this));
	}

	// ------------------------------------------------------------------ rules

	private static boolean onBoard(int r, int c) {
		return r >= 0 && r < 10 && c >= 0 && c < 9;
	}

	private static boolean inPalace(int side, int r, int c) {
		return c >= 3 && c <= 5 && (side == RED ? r >= 7 && r <= 9 : r >= 0 && r <= 2);
	}

	private static boolean ownHalf(int side, int r) {
		return side == RED ? r >= 5 : r <= 4;
	}

	private static boolean canLand(byte[] b, int side, int point) {
		return b[point] == 0 || b[point] >> 3 != side;
	}

	/** The points the piece on from reaches by its own way of moving, checks left aside. */
	static int pseudoTargets(byte[] b, int from, int[] out) {
		int piece = b[from], side = piece >> 3, type = piece & 7, r = from / 9, c = from % 9, n = 0;
		switch (type) {
		case GENERAL:
		case ADVISOR:
			for (int[] d : type == GENERAL ? ORTHOGONAL : DIAGONAL) {
				int nr = r + d[0], nc = c + d[1];
				if (inPalace(side, nr, nc) && canLand(b, side, nr * 9 + nc))
					out[n++] = nr * 9 + nc;
			}
			break;
		case ELEPHANT:
			// two points diagonally, on its own side of the river, with the eye between them empty
			for (int[] d : DIAGONAL) {
				int nr = r + 2 * d[0], nc = c + 2 * d[1];
				if (onBoard(nr, nc) && ownHalf(side, nr) && b[(r + d[0]) * 9 + c + d[1]] == 0 && canLand(b, side, nr * 9 + nc))
					out[n++] = nr * 9 + nc;
			}
			break;
		case HORSE:
			// the leg is the point next to the horse in the long direction of the jump
			for (int[] d : HORSE_JUMPS) {
				int nr = r + d[0], nc = c + d[1];
				if (onBoard(nr, nc) && b[(r + d[0] / 2) * 9 + c + d[1] / 2] == 0 && canLand(b, side, nr * 9 + nc))
					out[n++] = nr * 9 + nc;
			}
			break;
		case CHARIOT:
		case CANNON:
			// The chariot takes the first piece in line; the cannon moves like it but takes only
			// the first piece behind one screen.
			for (int[] d : ORTHOGONAL) {
				boolean screen = false;
				for (int nr = r + d[0], nc = c + d[1]; onBoard(nr, nc); nr += d[0], nc += d[1]) {
					int point = nr * 9 + nc;
					if (b[point] == 0) {
						if (!screen)
							out[n++] = point;
					} else if (type == CHARIOT || screen) {
						if (b[point] >> 3 != side)
							out[n++] = point;
						break;
					} else {
						screen = true;
					}
				}
			}
			break;
		case SOLDIER: {
			// forward only; sideways too once across the river
			int nr = r + (side == RED ? -1 : 1);
			if (onBoard(nr, c) && canLand(b, side, nr * 9 + c))
				out[n++] = nr * 9 + c;
			if (!ownHalf(side, r)) {
				for (int dc = -1; dc <= 1; dc += 2) {
					if (onBoard(r, c + dc) && canLand(b, side, r * 9 + c + dc))
						out[n++] = r * 9 + c + dc;
				}
			}
			break;
		}
		default:
			break;
		}
		return n;
	}

	static int findGeneral(byte[] b, int side) {
		for (int point = 0; point < 90; point++) {
			if (b[point] == GENERAL + 8 * side)
				return point;
		}
		return -1;
	}

	/** True when the side's general is gone, faces the other general on an open file, or is attacked. */
	static boolean inCheck(byte[] b, int side) {
		int own = findGeneral(b, side), other = findGeneral(b, 1 - side);
		if (own < 0)
			return true;
		if (other >= 0 && own % 9 == other % 9) {
			int point = Math.min(own, other) + 9;
			while (point < Math.max(own, other) && b[point] == 0)
				point += 9;
			if (point == Math.max(own, other))
				return true;
		}
		int[] out = new int[20];
		for (int from = 0; from < 90; from++) {
			if (b[from] != 0 && b[from] >> 3 != side) {
				int n = pseudoTargets(b, from, out);
				for (int i = 0; i < n; i++) {
					if (out[i] == own)
						return true;
				}
			}
		}
		return false;
	}

	/** The legal targets of the piece on from: those after which its own general is safe. */
	static int legalTargets(byte[] b, int from, int[] out) {
		int n = pseudoTargets(b, from, out), side = b[from] >> 3, legal = 0;
		for (int i = 0; i < n; i++) {
			int to = out[i];
			byte moved = b[from], taken = b[to];
			b[to] = moved;
			b[from] = 0;
			boolean safe = !inCheck(b, side);
			b[from] = moved;
			b[to] = taken;
			if (safe)
				out[legal++] = to;
		}
		return legal;
	}

	static boolean hasLegalMove(byte[] b, int side) {
		int[] out = new int[20];
		for (int from = 0; from < 90; from++) {
			if (b[from] != 0 && b[from] >> 3 == side && legalTargets(b, from, out) > 0)
				return true;
		}
		return false;
	}

	private boolean isLegal(int from, int to, int side) {
		if (from < 0 || from >= 90 || to < 0 || to >= 90 || board.key[from] == 0 || board.key[from] >> 3 != side)
			return false;
		int[] out = new int[20];
		int n = legalTargets(board.key, from, out);
		for (int i = 0; i < n; i++) {
			if (out[i] == to)
				return true;
		}
		return false;
	}

	private byte sideOf(byte seat) {
		return seat == redSeat ? RED : BLACK;
	}

	private void resetBoard() {
		byte[] b = board.key;
		Arrays.fill(b, (byte) 0);
		for (int c = 0; c < 9; c++) {
			b[c] = (byte) (BACK_RANK[c] + 8);
			b[81 + c] = BACK_RANK[c];
		}
		for (int c = 1; c < 9; c += 6) {
			b[18 + c] = CANNON + 8;
			b[63 + c] = CANNON;
		}
		for (int c = 0; c < 9; c += 2) {
			b[27 + c] = SOLDIER + 8;
			b[54 + c] = SOLDIER;
		}
		lastFrom = lastTo = -1;
		updateCaptured();
	}

	/** iv lists the captured pieces: those of the starting set that are no longer on the board. */
	private void updateCaptured() {
		int n = 0;
		for (int piece = 1; piece < 16; piece++) {
			if ((piece & 7) == 0)
				continue;
			int left = PIECE_COUNT[piece & 7];
			for (byte onBoard : board.key) {
				if (onBoard == piece)
					left--;
			}
			while (left-- > 0 && n < board.iv.length)
				board.iv[n++] = (byte) piece;
		}
		Arrays.fill(board.iv, n, board.iv.length, (byte) 0);
	}

	private void applyMove(int from, int to) {
		board.key[to] = board.key[from];
		board.key[from] = 0;
		lastFrom = from;
		lastTo = to;
		updateCaptured();
	}

	// ------------------------------------------------------------------ packets

	@Override
	public final synchronized void nextTurn() throws IOException {
		// A new game: the game number, then the ratings of seats 0 and 1.
		game.focusInput();
		gameNumber = game.inputStream.readInt();
		for (int i = 0; i < 2; i++)
			seatScores[i] = game.inputStream.readInt();
		redSeat = (byte) ((gameNumber + 1) % 2);
		resetBoard();
		ownSeat = redSeat;
		winner = -1;
		setInputEnabled(isMyTurn());
		repaint();
	}

	@Override
	public final synchronized void startRound() throws IOException {
		// A game in progress: the game number, the seat at the turn and the 90 points.
		game.focusInput();
		gameNumber = game.inputStream.readInt();
		ownSeat = game.inputStream.readByte();
		game.inputStream.readFully(board.key);
		redSeat = (byte) ((gameNumber + 1) % 2);
		lastFrom = lastTo = -1;
		updateCaptured();
		int side = sideOf(ownSeat);
		winner = findGeneral(board.key, side) < 0 || !hasLegalMove(board.key, side) ? (byte) ((ownSeat + 1) % 2) : -1;
		setInputEnabled(winner == -1 && isMyTurn());
		repaint();
	}

	@Override
	public final synchronized void endRound() throws IOException {
		// A move: action 1, the mover's seat, bytes {from, to}, ints {game number}.
		game.focusInput();
		byte action = game.inputStream.readByte();
		byte seat = game.inputStream.readByte();
		packet.readFrom(game.inputStream);
		if (action != 1 || packet.count < 2 || packet.intCount < 1 || packet.intParams[0] != gameNumber
				|| seat != ownSeat || winner != -1)
			return;
		int from = packet.byteParams[0], to = packet.byteParams[1];
		// A move made here is already on the board when the server hands it back.
		if (seat != currentPlayer || partnerMode) {
			if (!isLegal(from, to, sideOf(seat)))
				return;
			applyMove(from, to);
			GraphicsUtil.playSound((byte) 1);
		}
		ownSeat = (byte) ((seat + 1) % 2);
		// checkmate and stalemate both lose, as does a captured general
		int side = sideOf(ownSeat);
		if (findGeneral(board.key, side) < 0 || !hasLegalMove(board.key, side)) {
			winner = seat;
			wins[seat]++;
		}
		setInputEnabled(winner == -1 && isMyTurn());
		repaint();
	}

	private void drop(int to) {
		int from = selected;
		setInputEnabled(false);
		applyMove(from, to);
		GraphicsUtil.playSound((byte) 1);
		repaint();
		game.sendBytes(PacketFactory.build(19, (byte) 1, currentPlayer, (short) 2, new byte[] {(byte) from, (byte) to},
				(short) 1, new int[] {gameNumber}));
	}

	@Override
	public final void playCard(byte seatFrom, byte seatTo) {
		// a player took or changed a seat at this table: the names are drawn again
		repaint();
	}

	@Override
	public final void onSeatChanged(byte seat) {
		repaint();
	}

	@Override
	public final void refresh() {
		// a piece held is put back
		dragging = false;
		selected = -1;
		targetCount = 0;
		repaint();
	}

	// ------------------------------------------------------------------ mouse

	private void setInputEnabled(boolean enabled) {
		inputEnabled = enabled;
		selected = -1;
		targetCount = 0;
		dragging = false;
		setCursor(Cursor.getPredefinedCursor(enabled ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	// The own colour is drawn at the bottom, so black's view is turned half round.
	private boolean flipped() {
		return sideOf(currentPlayer) == BLACK;
	}

	private int screenX(int point) {
		return X0 + STEP * (flipped() ? 8 - point % 9 : point % 9);
	}

	private int screenY(int point) {
		return Y0 + STEP * (flipped() ? 9 - point / 9 : point / 9);
	}

	/** The point under (x, y), or -1 when (x, y) is not within a piece's reach of a point. */
	private int pointAt(int x, int y) {
		int c = Math.round((x - X0) / (float) STEP), r = Math.round((y - Y0) / (float) STEP);
		if (!onBoard(r, c) || Math.abs(x - X0 - c * STEP) > RADIUS || Math.abs(y - Y0 - r * STEP) > RADIUS)
			return -1;
		return flipped() ? (9 - r) * 9 + 8 - c : r * 9 + c;
	}

	private boolean isTarget(int point) {
		for (int i = 0; i < targetCount; i++) {
			if (targets[i] == point)
				return true;
		}
		return false;
	}

	/** Pressing on a piece of the own colour picks it up. */
	final void press(MouseEvent e) {
		if (!inputEnabled)
			return;
		int point = pointAt(e.getX(), e.getY());
		if (point >= 0 && board.key[point] != 0 && board.key[point] >> 3 == sideOf(currentPlayer)) {
			selected = point;
			targetCount = legalTargets(board.key, point, targets);
			dragging = true;
			dragX = e.getX();
			dragY = e.getY();
			repaint();
		}
	}

	final void drag(MouseEvent e) {
		if (dragging) {
			dragX = e.getX();
			dragY = e.getY();
			repaint();
		}
	}

	/** A piece dragged onto a legal point is moved; anywhere else it goes back and stays picked up. */
	final void release(MouseEvent e) {
		if (!dragging)
			return;
		dragging = false;
		int point = pointAt(e.getX(), e.getY());
		if (isTarget(point))
			drop(point);
		else
			repaint();
	}

	/** A click on a legal point moves the piece picked up; a click elsewhere puts it down. */
	final void click(MouseEvent e) {
		if (!inputEnabled || selected < 0)
			return;
		int point = pointAt(e.getX(), e.getY());
		if (isTarget(point)) {
			drop(point);
		} else if (point != selected) {
			selected = -1;
			targetCount = 0;
			repaint();
		}
	}

	// ------------------------------------------------------------------ drawing

	@Override
	public final void update(Graphics g) {
		paint(g);
	}

	@Override
	public final void paint(Graphics graphics) {
		Graphics g = game.offscreenGraphics;
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, getSize().width, getSize().height);
		paintBackground(g);
		drawBoard(g);
		g.setColor(Color.blue);
		for (int point : new int[] {lastFrom, lastTo}) {
			if (point >= 0)
				g.drawRect(screenX(point) - RADIUS - 2, screenY(point) - RADIUS - 2, 2 * RADIUS + 4, 2 * RADIUS + 4);
		}
		for (int point = 0; point < 90; point++) {
			if (board.key[point] != 0 && !(dragging && point == selected))
				drawPiece(g, board.key[point], screenX(point), screenY(point), RADIUS, point == selected, pieceFont);
		}
		g.setColor(new Color(0, 160, 0));
		for (int i = 0; i < targetCount; i++)
			g.fillOval(screenX(targets[i]) - 5, screenY(targets[i]) - 5, 10, 10);
		if (dragging)
			drawPiece(g, board.key[selected], dragX, dragY, RADIUS, true, pieceFont);
		drawSeats(g);
		if (winner != -1)
			drawResult(g, getSeatName(winner));
		else if (inCheck(board.key, sideOf(ownSeat))) {
			g.setFont(titleFont);
			g.setColor(Color.red);
			g.drawString("CHECK!", 480, 240);
		}
		graphics.drawImage(game.logStream, 0, 0, this);
	}

	private void drawBoard(Graphics g) {
		g.setColor(WOOD);
		g.fillRect(X0 - 26, Y0 - 26, 8 * STEP + 52, 9 * STEP + 52);
		g.setColor(Color.black);
		g.drawRect(X0 - 4, Y0 - 4, 8 * STEP + 8, 9 * STEP + 8);
		for (int r = 0; r < 10; r++)
			g.drawLine(X0, Y0 + r * STEP, X0 + 8 * STEP, Y0 + r * STEP);
		for (int c = 0; c < 9; c++) {
			int x = X0 + c * STEP;
			// the river between rows 4 and 5 cuts the inner files
			if (c == 0 || c == 8) {
				g.drawLine(x, Y0, x, Y0 + 9 * STEP);
			} else {
				g.drawLine(x, Y0, x, Y0 + 4 * STEP);
				g.drawLine(x, Y0 + 5 * STEP, x, Y0 + 9 * STEP);
			}
		}
		// the diagonals of both palaces
		for (int top = 0; top <= 7; top += 7) {
			g.drawLine(X0 + 3 * STEP, Y0 + top * STEP, X0 + 5 * STEP, Y0 + (top + 2) * STEP);
			g.drawLine(X0 + 5 * STEP, Y0 + top * STEP, X0 + 3 * STEP, Y0 + (top + 2) * STEP);
		}
		g.setFont(smallPieceFont);
		GraphicsUtil.drawCenteredString(g, X0, Y0 + 4 * STEP, 8 * STEP, STEP,
				chineseFont ? "\u695A \u6CB3            \u6F22 \u754C" : "R  I  V  E  R");
	}

	private void drawPiece(Graphics g, byte piece, int x, int y, int radius, boolean picked, Font font) {
		g.setColor(picked ? Color.yellow : PIECE_FACE);
		g.fillOval(x - radius, y - radius, 2 * radius, 2 * radius);
		g.setColor(piece >> 3 == RED ? RED_INK : Color.black);
		g.drawOval(x - radius, y - radius, 2 * radius, 2 * radius);
		g.drawOval(x - radius + 3, y - radius + 3, 2 * radius - 6, 2 * radius - 6);
		g.setFont(font);
		GraphicsUtil.drawCenteredString(g, x - radius, y - radius, 2 * radius, 2 * radius,
				chineseFont ? NAMES[piece >> 3][piece & 7] : LETTERS.substring(piece & 7, (piece & 7) + 1));
	}

	private void drawSeats(Graphics g) {
		Seat seat = game.currentPlayer.table;
		if (seat == null)
			return;
		for (int slot = 0; slot < 2; slot++) {
			// the opponent at the top, the own (or watched) seat at the bottom
			byte s = (byte) (slot == 0 ? (currentPlayer + 1) % 2 : currentPlayer);
			int y = slot == 0 ? 0 : GameConfig.height - 110;
			if (seat.players[s] != null)
				g.drawImage(Assets.suitImages[seat.players[s].imageIndex], 410, y, 87, 97, this);
			else
				GraphicsUtil.drawCrossedBox(g, 410, y, 87, 97);
			// the seat at the turn has a white name label with red letters
			boolean atTurn = s == ownSeat && winner == -1;
			g.setFont(Assets.normalFont);
			g.setColor(atTurn ? Color.white : Color.black);
			g.fillRect(410, y + 97, 87, 12);
			g.setColor(atTurn ? Color.red : Color.white);
			g.drawString(getSeatName(s), 410, y + 107);
			byte side = sideOf(s);
			drawPiece(g, (byte) (GENERAL + 8 * side), 522, y + 22, 16, false, smallPieceFont);
			g.setFont(smallFont);
			g.setColor(Color.black);
			g.drawString(side == RED ? "Red" : "Black", 545, y + 27);
			g.drawString("Rating: " + seatScores[s], 505, y + 60);
			g.drawString("Win: " + wins[s] + "   Lost: " + wins[1 - s], 505, y + 80);
			// the pieces this seat has taken
			int n = 0;
			for (byte piece : board.iv) {
				if (piece != 0 && piece >> 3 != side) {
					drawPiece(g, piece, 424 + n % 8 * 26, (slot == 0 ? 135 : 305) + n / 8 * 26, 11, false, tinyPieceFont);
					n++;
				}
			}
		}
	}
}
