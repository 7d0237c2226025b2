/*
 * Runs the client side of a two-seat Go game: it builds absolutely positioned Swing panels, turns
 * incoming play packets into board, clock and label updates, and turns the local player's clicks
 * into outgoing packets. Server messages reach endRound, which dispatches on a play-mode byte
 * (start, stone, pass, final pass, score, withdrawal, board snapshot, dead-stone marking and
 * confirmation) and usually ends in setState. setState alone decides which overlay panel shows and
 * whether the local player may act. The shared mouse listener calls the on* handlers, which check
 * state, change the shared board and send packets built in the one reusable ParamBuffer. Seats are
 * 0 and 1, and playerColors maps each seat to BLACK or WHITE; the top widgets show the opponent
 * and the bottom widgets show the local seat.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import app.ParamBuffer;

// Go game panel: game option, score, message and question panels, the board, both players' info and the move clock.

final class GoBoardPanel extends AbstractGamePanel
{
	/**
	 * replayPending is set when the local seat requested a board snapshot; while it is true,
	 * endRound drops every mode except 7. syncPending is set only on the host and makes it send
	 * that snapshot after the next stone packet that leaves the host to move.
	 */
	private boolean replayPending = false, syncPending = false;
	GoBoard board = new GoBoard(this);
	/**
	 * Indexed by seat, each entry is BLACK or WHITE; assignColors fills both entries together so
	 * they always differ.
	 */
	private byte[] playerColors = new byte[2];
	/**
	 * Added to per seat from the elapsed value in each stone or pass packet, then shown through
	 * formatHoursMinutes in updateInfo.
	 */
	private int[] timeUsed = new int[2];
	/**
	 * Zero or a count from the handicap combo; the host sets it in onStartGame and the other seat
	 * reads it from the start or snapshot packet.
	 */
	private byte handicap;
	/**
	 * Fixed in the constructor from hasTurn; only the host sees the options panel and computes the
	 * score for both sides.
	 */
	private boolean isHost;
	/**
	 * Seat that withdrew, or -1, in which case setState shows the withdrawal text without a name.
	 */
	private byte withdrawnPlayer = -1;
	/**
	 * Set when play resumes after a dead-stone disagreement, so the next pass is sent as an
	 * ordinary pass even if the last move was a pass; any stone, pass or final-pass packet clears
	 * it.
	 */
	private boolean confirmPending = false;
	private CountdownTimer clock;
	private JLabel clockLabel;
	/**
	 * One buffer both parses incoming packets and builds outgoing ones, and every use starts with
	 * clear or a position reset, so values read from a packet must be used before the next send
	 * overwrites them.
	 */
	private ParamBuffer packet = new ParamBuffer(20, 80, 80);
	// panels
	private JPanel gameOptionsPanel;
	private JComboBox colorCombo;
	JButton startButton;
	private JComboBox boardSizeCombo;
	private JComboBox handicapCombo;
	private JComboBox scoringCombo;
	private JPanel topInfoPanel;
	private JLabel topIconLabel;
	private JLabel topNameLabel;
	private JLabel topRatingLabel;
	private JPanel bottomInfoPanel;
	private JLabel bottomNameLabel;
	private JLabel bottomRatingLabel;
	private JLabel[] timeUsedLabels = new JLabel[2];
	private JLabel[] stonesLabels = new JLabel[2];
	private JLabel[] capturesLabels = new JLabel[2];
	private JLabel[] lastMoveLabels = new JLabel[2];
	private JLabel topStoneIcon, bottomStoneIcon;
	JButton passButton;
	JButton resignButton;
	private JPanel scorePanel;
	private JLabel resultLabels[] = new JLabel[2];
	private JLabel playerLabels[] = new JLabel[2];
	private JLabel stonesTitleLabel;
	private JLabel[] stoneCountLabels = new JLabel[2];
	private JLabel territoryTitleLabel;
	private JLabel[] territoryCountLabels = new JLabel[2];
	private JLabel komiTitleLabel;
	private JLabel[] komiLabels = new JLabel[2];
	private JLabel totalLabels[] = new JLabel[2];
	JButton scoreOkButton;
	private JPanel resignedPanel;
	private JLabel resignedTitleLabel;
	private JLabel resignedMessageLabel;
	JButton resignedOkButton;
	private JPanel messagePanel, questionPanel;
	private JLabel messageLabel, questionLabel;
	JButton messageOkButton, yesButton, noButton;
	/**
	 * Holds one of the STATE_ values and changes only through setState, which sets it after
	 * updating the panels.
	 */
	byte state;
	/**
	 * Mirrors whether the local player may place a stone, pass or resign; written only by
	 * setMyTurn.
	 */
	private boolean myTurn;
	/**
	 * Colour whose move it is; setState compares it with the local seat's colour to decide whether
	 * to enable input.
	 */
	private byte turnColor;
	/**
	 * Indexed by colour, so index 0 is the black stone image and index 1 the white one.
	 */
	Image[] stoneImages = new Image[2];
	private static Color backgroundColor = new Color(166, 202, 240);
	static final Color goldColor = new Color(200, 165, 0);
	final Color darkGoldColor = new Color(168, 138, 0), brightGoldColor = new Color(250, 206, 0);
	private static Color titleBarColor = new Color(44, 72, 135);
	/**
	 * NEUTRAL marks territory with no owner; the MOVE_ values are the kinds stored on each
	 * recorded move, and MOVE_SETUP moves are skipped by updateInfo.
	 */
	static byte NEUTRAL = -1,
			BLACK = 0, WHITE = 1,
			MOVE_PLAY = 0, MOVE_PASS = 1, MOVE_SETUP = 2;
	/**
	 * Instance fields rather than constants; each value selects one combination of visible panels
	 * in setState.
	 */
	private byte STATE_IDLE = 0, STATE_GAME_OPTIONS = 1, STATE_PLAYING = 2, STATE_SCORE_WAIT = 3, STATE_SCORE_RESULT = 4,
			STATE_WITHDRAWN = 5;
	byte STATE_MARK_DEAD = 6, STATE_MARKING = 7, STATE_CONFIRM_DEAD = 8, STATE_WAIT_CONFIRM = 9, STATE_WAIT_MARK = 10;
	private byte STATE_WAIT_PLAYERS = 11;

	/**
	 * Any value other than BLACK, NEUTRAL included, maps to BLACK.
	 */
	static byte oppositeColor(byte color) {
		return color == BLACK ? WHITE : BLACK; // 0 <--> 1
	}

	/**
	 * Returns seat 1 whenever seat 0 does not hold the colour, so a colour held by neither seat
	 * also gives 1.
	 */
	private byte playerIndex(byte color) {
		return playerColors[0] == color ? (byte) 0 : (byte) 1;
	}

	private static boolean isSideIndex(byte value) {
		return value == 0 || value == 1;
	}

	/**
	 * Ratings below 100 show "20k-"; 100 to 2099 give kyu as (2199 - rating) / 100, so 1500 gives
	 * 699 / 100 = "6k" and 2099 gives "1k"; 2100 to 2699 give dan as (rating - 2000) / 100, so
	 * 2100 gives "1d" and 2699 gives "6d"; 2700 and up show "7d".
	 */
	private static String formatRating(int rating) {
		return // formatted rating
		rating < 100 ? "20k-" : rating < 2100 ? ((2199 - rating) / 100) + "k" : rating < 2700
				? ((rating - 2000) / 100) + "d" : "7d";
	}

	/**
	 * Returns 1 when the colour belongs to the local seat and 0 otherwise, matching the bottom (1)
	 * and top (0) slots of the per-player label arrays.
	 */
	private byte labelIndex(byte color) {
		return playerIndex(color) == currentPlayer ? (byte) 1 : (byte) 0;
	}

	/**
	 * Builds every widget, fills the name labels and icons from the table's seats, and picks the
	 * host before registering the mouse listener, so no click can reach a handler before the panel
	 * is complete.
	 */
	public GoBoardPanel(GameRoom room) {
		super(room);
		// With no layout manager, every child below places itself through setLocation and setSize.
		setLayout(null);
		setSize(GameConfig.width, GameConfig.height);
		setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
		setBackground(backgroundColor);
		room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
		room.topPanel.add(this);
		// game option panel
		gameOptionsPanel = new JPanel();
		gameOptionsPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		gameOptionsPanel.setLayout(new BorderLayout());
		gameOptionsPanel.setLocation(100, 80);
		gameOptionsPanel.setSize(290, 200);
		gameOptionsPanel.setBackground(Color.lightGray);
		gameOptionsPanel.setVisible(false);
		JLabel titleLabel = // title label
				new JLabel(" Game Option");
		titleLabel.setBackground(titleBarColor);
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setOpaque(true);
		gameOptionsPanel.add(titleLabel, BorderLayout.PAGE_START);
		JPanel optionGridPanel = // option grid panel
				new JPanel(new GridLayout(0, 2));
		// Empty labels pad the two-column grid with a blank row above and below the options.
		optionGridPanel.add(new JLabel());
		optionGridPanel.add(new JLabel());
		optionGridPanel.add(new JLabel(" Player Color"));
		// The selected index, 0 or 1, is passed straight to assignColors as the colour, which
		// works because BLACK is 0 and WHITE is 1.
		colorCombo = new JComboBox();
		colorCombo.addItem("Black");
		colorCombo.addItem("White");
		optionGridPanel.add(colorCombo);
		optionGridPanel.add(new JLabel(" Board Size"));
		// onStartGame maps indices 0, 1 and 2 to board sizes 9, 13 and 19.
		boardSizeCombo = new JComboBox();
		boardSizeCombo.addItem("9 x 9");
		boardSizeCombo.addItem("13 x 13");
		boardSizeCombo.addItem("19 x 19");
		optionGridPanel.add(boardSizeCombo);
		optionGridPanel.add(new JLabel(" Handicap"));
		// Item texts are parsed as numbers in onStartGame; index 0 means no handicap and is the
		// only index allowed on the two smaller boards.
		handicapCombo = new JComboBox();
		handicapCombo.addItem("0");
		handicapCombo.addItem("4");
		handicapCombo.addItem("5");
		handicapCombo.addItem("6");
		handicapCombo.addItem("7");
		handicapCombo.addItem("8");
		handicapCombo.addItem("9");
		optionGridPanel.add(handicapCombo);
		optionGridPanel.add(new JLabel(" Scoring System"));
		scoringCombo = new JComboBox();
		scoringCombo.addItem("Chinese (Area)");
		optionGridPanel.add(scoringCombo);
		optionGridPanel.add(new JLabel());
		optionGridPanel.add(new JLabel());
		gameOptionsPanel.add(optionGridPanel, BorderLayout.CENTER);
		startButton = new JButton("Start Game");
		gameOptionsPanel.add(startButton, BorderLayout.PAGE_END);
		add(gameOptionsPanel);
		// score panel
		scorePanel = new JPanel();
		scorePanel.setBorder(BorderFactory.createRaisedBevelBorder());
		scorePanel.setLayout(new BorderLayout());
		scorePanel.setLocation(GameConfig.width - 160, 0);
		scorePanel.setSize(160, 160);
		scorePanel.setBackground(Color.lightGray);
		scorePanel.setVisible(false);
		JLabel titleLabel1 = // title label
				new JLabel(" Game Score");
		titleLabel1.setBackground(titleBarColor);
		titleLabel1.setForeground(Color.WHITE);
		titleLabel1.setOpaque(true);
		scorePanel.add(titleLabel1, BorderLayout.PAGE_START);
		JPanel optionGridPanel1 = // option grid panel
				new JPanel(new GridLayout(0, 3));
		// Three columns: row heading, then Black, then White, so index 0 of each score array is
		// the black column, not a seat.
		optionGridPanel1.add(new JLabel());
		optionGridPanel1.add(resultLabels[0] = new JLabel("Black", JLabel.CENTER));
		resultLabels[0].setFont(font9);
		optionGridPanel1.add(resultLabels[1] = new JLabel("White", JLabel.CENTER));
		resultLabels[1].setFont(font9);
		optionGridPanel1.add(new JLabel());
		optionGridPanel1.add(playerLabels[0] = new JLabel("", JLabel.CENTER));
		playerLabels[0].setFont(font9);
		optionGridPanel1.add(playerLabels[1] = new JLabel("", JLabel.CENTER));
		playerLabels[1].setFont(font9);
		optionGridPanel1.add(stonesTitleLabel = new JLabel(" Stones"));
		stonesTitleLabel.setFont(font9);
		stoneCountLabels[0] = new JLabel("0");
		stoneCountLabels[0].setHorizontalAlignment(JLabel.CENTER);
		stoneCountLabels[0].setFont(font9);
		optionGridPanel1.add(stoneCountLabels[0]);
		stoneCountLabels[1] = new JLabel("0");
		stoneCountLabels[1].setHorizontalAlignment(JLabel.CENTER);
		stoneCountLabels[1].setFont(font9);
		optionGridPanel1.add(stoneCountLabels[1]);
		optionGridPanel1.add(territoryTitleLabel = new JLabel(" Territories"));
		territoryTitleLabel.setFont(font9);
		territoryCountLabels[0] = new JLabel("0");
		territoryCountLabels[0].setHorizontalAlignment(JLabel.CENTER);
		territoryCountLabels[0].setFont(font9);
		optionGridPanel1.add(territoryCountLabels[0]);
		territoryCountLabels[1] = new JLabel("0");
		territoryCountLabels[1].setHorizontalAlignment(JLabel.CENTER);
		territoryCountLabels[1].setFont(font9);
		optionGridPanel1.add(territoryCountLabels[1]);
		optionGridPanel1.add(komiTitleLabel = new JLabel(" Komi"));
		komiTitleLabel.setFont(font9);
		komiLabels[0] = new JLabel("0");
		komiLabels[0].setHorizontalAlignment(JLabel.CENTER);
		komiLabels[0].setFont(font9);
		optionGridPanel1.add(komiLabels[0]);
		komiLabels[1] = new JLabel("0");
		komiLabels[1].setHorizontalAlignment(JLabel.CENTER);
		komiLabels[1].setFont(font9);
		optionGridPanel1.add(komiLabels[1]);
		JLabel totalTitleLabel = new JLabel(" Total");
		optionGridPanel1.add(totalTitleLabel);
		totalTitleLabel.setFont(boldFont9);
		totalLabels[0] = new JLabel("0");
		totalLabels[0].setHorizontalAlignment(JLabel.CENTER);
		totalLabels[0].setFont(font9);
		optionGridPanel1.add(totalLabels[0]);
		totalLabels[1] = new JLabel("0");
		totalLabels[1].setHorizontalAlignment(JLabel.CENTER);
		totalLabels[1].setFont(font9);
		optionGridPanel1.add(totalLabels[1]);
		scorePanel.add(optionGridPanel1, BorderLayout.CENTER);
		scoreOkButton = new JButton("OK");
		scorePanel.add(scoreOkButton, BorderLayout.PAGE_END);
		add(scorePanel);
		// message panel
		messagePanel = new JPanel();
		messagePanel.setBorder(BorderFactory.createRaisedBevelBorder());
		messagePanel.setLayout(new BorderLayout());
		messagePanel.setLocation(GameConfig.width - 140, 0);
		messagePanel.setSize(140, 160);
		messagePanel.setBackground(Color.lightGray);
		messagePanel.setVisible(false);
		JLabel messageTitleLabel = // title label
				new JLabel(" Message");
		messageTitleLabel.setBackground(titleBarColor);
		messageTitleLabel.setForeground(Color.WHITE);
		messageTitleLabel.setOpaque(true);
		messagePanel.add(messageTitleLabel, BorderLayout.PAGE_START);
		messageLabel = new JLabel("");
		messagePanel.add(messageLabel, BorderLayout.CENTER);
		messageOkButton = new JButton("OK");
		messagePanel.add(messageOkButton, BorderLayout.PAGE_END);
		add(messagePanel);
		// question panel
		questionPanel = new JPanel();
		questionPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		questionPanel.setLayout(new BorderLayout());
		questionPanel.setLocation(GameConfig.width - 140, 0);
		questionPanel.setSize(140, 160);
		questionPanel.setBackground(Color.lightGray);
		questionPanel.setVisible(false);
		JLabel questionTitleLabel = // title label
				new JLabel(" Question");
		questionTitleLabel.setBackground(titleBarColor);
		questionTitleLabel.setForeground(Color.WHITE);
		questionTitleLabel.setOpaque(true);
		questionPanel.add(questionTitleLabel, BorderLayout.PAGE_START);
		questionLabel = new JLabel("");
		questionPanel.add(questionLabel, BorderLayout.CENTER);
		yesButton = new JButton("Yes");
		noButton = new JButton("No");
		JPanel yesNoPanel = new JPanel(new GridLayout(0, 2));
		yesNoPanel.add(yesButton);
		yesNoPanel.add(noButton);
		questionPanel.add(yesNoPanel, BorderLayout.PAGE_END);
		add(questionPanel);
		// resigned panel
		resignedPanel = new JPanel();
		resignedPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		resignedPanel.setLayout(new BorderLayout());
		resignedPanel.setLocation(100, 80);
		resignedPanel.setSize(290, 150);
		resignedPanel.setBackground(Color.lightGray);
		resignedPanel.setVisible(false);
		resignedTitleLabel = // title label
				new JLabel(" Player Resigned");
		resignedTitleLabel.setBackground(titleBarColor);
		resignedTitleLabel.setForeground(Color.WHITE);
		resignedTitleLabel.setOpaque(true);
		resignedPanel.add(resignedTitleLabel, BorderLayout.PAGE_START);
		resignedMessageLabel = new JLabel();
		resignedMessageLabel.setText("No one is Resigning.");
		resignedMessageLabel.setFont(font14);
		resignedMessageLabel.setHorizontalAlignment(JLabel.CENTER);
		resignedPanel.add(resignedMessageLabel, BorderLayout.CENTER);
		resignedOkButton = new JButton("OK");
		resignedPanel.add(resignedOkButton, BorderLayout.PAGE_END);
		add(resignedPanel);
		// board
		add(board);
		// top player info panel
		topInfoPanel = new JPanel();
		topInfoPanel.setLayout(null);
		topInfoPanel.setLocation(GameConfig.width - 87, 0);
		topInfoPanel.setSize(87, 181);
		topIconLabel = new JLabel();
		topIconLabel.setBackground(Color.DARK_GRAY);
		topIconLabel.setSize(87, 97);
		topInfoPanel.add(topIconLabel);
		topNameLabel = new JLabel();
		topNameLabel.setLocation(0, 97);
		topNameLabel.setSize(87, 14);
		topNameLabel.setBackground(Color.BLACK);
		topNameLabel.setForeground(Color.WHITE);
		topNameLabel.setOpaque(true);
		topInfoPanel.add(topNameLabel);
		topRatingLabel = new JLabel("Rating:");
		topRatingLabel.setLocation(0, 111);
		topRatingLabel.setSize(87, 14);
		topRatingLabel.setFont(font9);
		topInfoPanel.add(topRatingLabel);
		timeUsedLabels[0] = new JLabel("Time used:");
		timeUsedLabels[0].setLocation(0, 125);
		timeUsedLabels[0].setSize(87, 14);
		timeUsedLabels[0].setFont(font9);
		topInfoPanel.add(timeUsedLabels[0]);
		stonesLabels[0] = new JLabel("Stones:");
		stonesLabels[0].setLocation(0, 139);
		stonesLabels[0].setSize(87, 14);
		stonesLabels[0].setFont(font9);
		topInfoPanel.add(stonesLabels[0]);
		capturesLabels[0] = new JLabel("Captures:");
		capturesLabels[0].setLocation(0, 153);
		capturesLabels[0].setSize(87, 14);
		capturesLabels[0].setFont(font9);
		topInfoPanel.add(capturesLabels[0]);
		lastMoveLabels[0] = new JLabel("Last Move:");
		lastMoveLabels[0].setLocation(0, 167);
		lastMoveLabels[0].setSize(87, 14);
		lastMoveLabels[0].setFont(font9);
		topInfoPanel.add(lastMoveLabels[0]);
		add(topInfoPanel);
		// bottom player info panel
		bottomInfoPanel = new JPanel();
		bottomInfoPanel.setLayout(null);
		bottomInfoPanel.setLocation(GameConfig.width - 87, GameConfig.height - 84);
		bottomInfoPanel.setSize(87, 84);
		bottomNameLabel = new JLabel();
		bottomNameLabel.setLocation(0, 0);
		bottomNameLabel.setSize(87, 14);
		bottomNameLabel.setBackground(Color.BLACK);
		bottomNameLabel.setForeground(Color.WHITE);
		bottomNameLabel.setOpaque(true);
		bottomInfoPanel.add(bottomNameLabel);
		bottomRatingLabel = new JLabel("Rating:");
		bottomRatingLabel.setLocation(0, 14);
		bottomRatingLabel.setSize(87, 14);
		bottomRatingLabel.setFont(font9);
		bottomInfoPanel.add(bottomRatingLabel);
		timeUsedLabels[1] = new JLabel("Time used:");
		timeUsedLabels[1].setLocation(0, 28);
		timeUsedLabels[1].setSize(87, 14);
		timeUsedLabels[1].setFont(font9);
		bottomInfoPanel.add(timeUsedLabels[1]);
		stonesLabels[1] = new JLabel("Stones:");
		stonesLabels[1].setLocation(0, 42);
		stonesLabels[1].setSize(87, 14);
		stonesLabels[1].setFont(font9);
		bottomInfoPanel.add(stonesLabels[1]);
		capturesLabels[1] = new JLabel("Captures:");
		capturesLabels[1].setLocation(0, 56);
		capturesLabels[1].setSize(87, 14);
		capturesLabels[1].setFont(font9);
		bottomInfoPanel.add(capturesLabels[1]);
		lastMoveLabels[1] = new JLabel("Last Move:");
		lastMoveLabels[1].setLocation(0, 70);
		lastMoveLabels[1].setSize(87, 14);
		lastMoveLabels[1].setFont(font9);
		bottomInfoPanel.add(lastMoveLabels[1]);
		add(bottomInfoPanel);
		// move clock
		clockLabel = new JLabel();
		clockLabel.setFont(clockLabel.getFont().deriveFont(14F));
		clockLabel.setHorizontalAlignment(JLabel.CENTER);
		clockLabel.setSize(53, 20);
		clockLabel.setText("");
		clockLabel.setBorder(BorderFactory.createRaisedBevelBorder());
		clockLabel.setOpaque(true);
		clockLabel.setBackground(Color.BLACK);
		clockLabel.setForeground(Color.GREEN);
		add(clockLabel);
		// The clock drives clockLabel; setTurn moves the label next to whichever player is to
		// move.
		clock = new CountdownTimer(clockLabel, 300);
		// stone colour icons
		topStoneIcon = new JLabel();
		topStoneIcon.setSize(40, 40);
		topStoneIcon.setLocation(GameConfig.width - 87 - 45, 0);
		add(topStoneIcon);
		bottomStoneIcon = new JLabel();
		bottomStoneIcon.setSize(40, 40);
		bottomStoneIcon.setLocation(GameConfig.width - 87 - 45, GameConfig.height - 40);
		add(bottomStoneIcon);
		// buttons
		passButton = new JButton("Pass");
		passButton.setSize(87, 22);
		passButton.setLocation(GameConfig.width - 87, 200);
		passButton.setFont(smallFont);
		// Pass and resign stay disabled until setMyTurn(true) enables them.
		passButton.setEnabled(false);
		add(passButton);
		resignButton = new JButton("Resign");
		resignButton.setSize(87, 22);
		resignButton.setLocation(GameConfig.width - 87, 222);
		resignButton.setFont(smallFont);
		resignButton.setEnabled(false);
		add(resignButton);
		GoBoardPanel self = this;
		// Must run before the seat lookups below, which all use currentPlayer as the local seat.
		updateCurrentPlayer();
		self.setPlayerName("GNU Go");
		try {
			self.stoneImages[0] = Toolkit.getDefaultToolkit()
					.getImage(new URL(GameConfig.codeBase, "graphics/go-black-stone.gif"));
			self.stoneImages[1] = Toolkit.getDefaultToolkit()
					.getImage(new URL(GameConfig.codeBase, "graphics/go-white-stone.gif"));
		} catch (MalformedURLException ex) {
		}
		// The opponent seat is (currentPlayer + 1) % 2, so local seat 1 looks at seat 0; an empty
		// seat gets the GNU Go icon and a taken one gets that player's image.
		if (self.game.currentPlayer.table.players[(byte) ((self.currentPlayer + 1) % 2)] == null) // opponent seat empty
			try {
				self.topIconLabel.setIcon(new ImageIcon(Toolkit.getDefaultToolkit()
						.getImage(new URL(GameConfig.codeBase, "graphics/gnu_cow_head.gif"))));
			} catch (MalformedURLException ex2) {
			}
		else
			self.topIconLabel.setIcon(new ImageIcon(
					Assets.suitImages[self.game.currentPlayer.table.players[(byte) ((self.currentPlayer + 1) % 2)].imageIndex]));
		self.topNameLabel.setText(self.getSeatName((byte) ((self.currentPlayer + 1) % 2)));
		self.bottomNameLabel.setText(self.getSeatName(self.currentPlayer));
		// isHost copies hasTurn right after updateTurnFlag, so whichever seat has the turn at
		// creation chooses the game options.
		self.updateTurnFlag();
		self.isHost = self.hasTurn;
		if (self.isHost)
			self.setState(self.STATE_GAME_OPTIONS);
		room.lobbyPanel.hidePanel();
		setVisible(true);
		room.focusInput();
		// One listener serves the board and all buttons.
		GameMouseListener p = new GameMouseListener(this);
		board.addMouseListener(p);
		startButton.addMouseListener(p);
		passButton.addMouseListener(p);
		resignButton.addMouseListener(p);
		scoreOkButton.addMouseListener(p);
		resignedOkButton.addMouseListener(p);
		messageOkButton.addMouseListener(p);
		yesButton.addMouseListener(p);
		noButton.addMouseListener(p);
	}

	@Override
	public final synchronized void startRound() {
	}

	@Override
	public final synchronized void endRound() throws IOException {
		byte playMode = game.inputStream.readByte();
		byte theUser = game.inputStream.readByte();
		packet.readFromWithStrings(game.inputStream);
		System.out.println("GoCTable.hdPlayReply.play_mode=" + playMode + ",the_player=" + theUser);
		// While a requested snapshot is outstanding, other updates are dropped because the
		// snapshot will replace the whole board.
		if (replayPending && playMode != 7)
			return;
		byte x, y;
		if (playMode == 0) { // start game
			// Both entries are reset, since BLACK and WHITE are the indices 0 and 1.
			timeUsed[BLACK] = timeUsed[WHITE] = 0;
			// The host already set colours, size and handicap in onStartGame, so only the other
			// seat reads them here.
			if (!isHost) {
				packet.setBytePos(0);
				byte color = packet.readByte();
				byte size = packet.readByte();
				// Checks run before any state changes, so a bad seat, colour or size leaves the
				// board untouched.
				if (!isSideIndex(theUser) || !isSideIndex(color) || size <= 0)
					return;
				// The sender's seat gets the sent colour, because the host wrote its own colour.
				assignColors(theUser, color);
				board.setBoardSize(size);
				handicap = packet.readByte();
			}
			// Handicap stones go only on the 3, 9 and 15 star points of a 19 x 19 board; 4 gives
			// the four corners, 5 adds the centre, 6 adds the two points at row 9, 7 adds the
			// centre to that, 8 uses corners plus all four sides, and 9 uses all nine points.
			if (handicap > 0) {
				// handicap stones, only on a 19 x 19 board
				if (board.boardSize == 19) {
					if (handicap == 9 || handicap == 7 || handicap == 5) {
						board.placeStone(MOVE_PLAY, BLACK, (byte) 9, (byte) 9);
					}
					if (handicap == 9 || handicap == 8) {
						board.placeStone(MOVE_PLAY, BLACK, (byte) 9, (byte) 3);
						board.placeStone(MOVE_PLAY, BLACK, (byte) 9, (byte) 15);
					}
					if (handicap == 9 || handicap == 8 || handicap == 7 || handicap == 6) {
						board.placeStone(MOVE_PLAY, BLACK, (byte) 3, (byte) 9);
						board.placeStone(MOVE_PLAY, BLACK, (byte) 15, (byte) 9);
					}
					board.placeStone(MOVE_PLAY, BLACK, (byte) 3, (byte) 3);
					board.placeStone(MOVE_PLAY, BLACK, (byte) 15, (byte) 3);
					board.placeStone(MOVE_PLAY, BLACK, (byte) 3, (byte) 15);
					board.placeStone(MOVE_PLAY, BLACK, (byte) 15, (byte) 15);
				}
				// With handicap stones White moves first; otherwise the seat holding colour 0,
				// Black, starts.
				turnColor = WHITE;
				setTurn(playerIndex(WHITE));
			} else {
				turnColor = 0;
				setTurn(playerIndex((byte) 0));
			}
			updateStoneIcons();
			updateInfo();
			setState(STATE_PLAYING);
			clock.reset();
			clock.setVisible(true);
		} else if (playMode == 1) { // play (place) stone
			// Any stone clears confirmPending, so only a pass straight after the disagreement
			// counts as an ordinary pass.
			confirmPending = false;
			if (!isSideIndex(theUser))
				return;
			// The local seat placed its own stone in onBoardClick, so only the opponent's stone is
			// placed here.
			if (theUser != game.currentPlayer.turnIndex) {
				// The index is bounds-checked against size squared, e.g. 0 to 80 on a 9 x 9 board,
				// before it reaches the board.
				short index = (short) packet.intParams[0];
				if (index < 0 || index >= board.boardSize * board.boardSize)
					return;
				board.placeStone((byte) 0, playerColors[theUser], index);
			}
			// The second int is the elapsed time from the mover's clock.
			timeUsed[theUser] += packet.intParams[1];
			setTurn((byte) ((theUser + 1) % 2));
			// Read after setTurn has stored the next seat in ownSeat, so turnColor becomes the
			// colour now to move.
			turnColor = playerColors[ownSeat];
			// The host answers a pending snapshot request only when the local seat is to move; the
			// snapshot overwrites packet, so it must follow every read of this packet above.
			if (syncPending && ownSeat == currentPlayer) {
				syncPending = false;
				packet.clear();
				packet.writeByte(playerColors[currentPlayer]);
				packet.writeByte((byte) board.boardSize);
				packet.writeByte(handicap);
				packet.writeInts(board.captures);
				packet.writeInts(timeUsed);
				packet.writeString(board.encodeBoard());
				// Sent with ownSeat, equal to currentPlayer here, as sender, so the receiver's
				// assignColors gives the host's seat the colour written first.
				game.sendBytes(PacketFactory.build(42, (byte) 7, this.ownSeat, packet.count,
						packet.byteParams, packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
			}
			// Input is re-enabled only if the shared turn flag says the local seat is to move.
			if (isMyTurn())
				setMyTurn(true);
			updateInfo();
			clock.reset();
		} else if (playMode == 2) { // pass
			if (!isSideIndex(theUser))
				return;
			game.appendGameText(getSeatName(theUser) + " selected pass.");
			confirmPending = false;
			// The pass is recorded as a move so onPass can see that the last move was a pass.
			board.placeStone(GoBoardPanel.MOVE_PASS, playerColors[theUser], (byte) -1, (byte) -1);
			// The pass packet carries the elapsed time as its first int.
			packet.rewindInts(0);
			timeUsed[theUser] += packet.readInt();
			setTurn((byte) ((theUser + 1) % 2));
			turnColor = playerColors[ownSeat];
			if (isMyTurn())
				setMyTurn(true);
			updateInfo();
			clock.reset();
		} else if (playMode == 3) { // second pass ends play
			if (!isSideIndex(theUser))
				return;
			// The final pass ends timed play, so the clock stops and hides until play resumes.
			clock.stop();
			clock.setVisible(false);
			board.placeStone(GoBoardPanel.MOVE_PASS, playerColors[theUser], (byte) -1, (byte) -1);
			packet.rewindInts(0);
			timeUsed[theUser] += packet.readInt();
			setTurn((byte) ((theUser + 1) % 2));
			turnColor = playerColors[ownSeat];
			// In partner mode the client only waits; with a real opponent seated it enters
			// marking; with the seat empty the state stays as it was.
			if (partnerMode)
				setState(STATE_WAIT_PLAYERS);
			else if (game.currentPlayer.table.players[(byte) ((currentPlayer + 1) % 2)] != null) {
				messageLabel.setText(
						"<html>Plesae mark oppenent's dead stones on board. When finishing, press OK button.</html>");
				setState(STATE_MARKING);
			}
			updateInfo();
		} else if (playMode == 4) { // score result and ratings
			// The host already showed the result through setScores in onScoreDone, so only the
			// other seat removes dead stones and fills the score panel here.
			if (state != STATE_SCORE_RESULT) {
				board.removeDeadStones();
				setScores(packet.intParams[0], packet.intParams[1], packet.intParams[2], packet.intParams[3],
						packet.intParams[4], packet.intParams[5]);
			}
			// Ints 6 and 7 are the updated ratings of seats 0 and 1.
			seatScores[0] = packet.intParams[6];
			seatScores[1] = packet.intParams[7];
			updateRatings();
		} else if (playMode == 6) { // board state requested
			// The host answers after the next stone (see mode 1); the requesting seat blocks other
			// updates until the snapshot arrives.
			if (isHost)
				syncPending = true;
			if (game.currentPlayer.turnIndex == theUser) {
				replayPending = true;
			}
		} else if (playMode == 7) { // board state received
			if (!replayPending)
				return;
			// The layout mirrors the writer in mode 1: three bytes (colour, size, handicap), then
			// captures and timeUsed as ints, then the encoded board as one string.
			packet.setBytePos(0);
			byte color = packet.readByte();
			byte size = packet.readByte();
			if (!isSideIndex(theUser) || !isSideIndex(color) || size <= 0)
				return;
			assignColors(theUser, color);
			board.setBoardSize(size);
			handicap = packet.readByte();
			packet.rewindInts(0);
			packet.readInts(board.captures);
			packet.readInts(timeUsed);
			packet.setStringPos(0);
			board.loadBoard(packet.readString());
			updateStoneIcons();
			replayPending = false;
			repaint();
		} else if (playMode == 5) { // a player withdrew
			// Ints 0 and 1 are the seats' adjusted ratings; setState names the withdrawn seat in
			// the resigned panel.
			withdrawnPlayer = theUser;
			setState(STATE_WITHDRAWN);
			seatScores[0] = packet.intParams[0];
			seatScores[1] = packet.intParams[1];
			updateRatings();
		} else if (playMode == 9) { // mark dead stones
			System.out.println("Packet.GO_MODE_REM_DEAD_STONE:" + packet.stringParams[0]);
			// The string lists board indices separated by spaces; on a 9 x 9 board index 22 gives
			// x 22 % 9 = 4 and y 22 / 9 = 2, and any entry that fails to parse or index the array
			// is skipped by the catch.
			String[] deadStones = packet.stringParams[0].split(" ", 0);
			for (int i = 0; i < deadStones.length; i++) {
				try {
					x = (byte) (Short.parseShort(deadStones[i]) % board.boardSize);
					y = (byte) (Short.parseShort(deadStones[i]) / board.boardSize);
					board.marked[x][y] = true;
				} catch (Exception ex) {
				}
			}
			messageLabel.setText("<html>The marked stones will be removed.</html>");
			setState(STATE_MARK_DEAD);
		} else if (playMode == 10) { // confirm dead stones
			// In partner mode confirmation requests are ignored.
			if (partnerMode)
				return;
			System.out.println("Packet.GO_MODE_REQ_CFM_DEAD_STONE:" + packet.stringParams[0]);
			// Old marks are cleared first, so only the opponent's listed stones stay marked for
			// the yes/no question.
			GameUtils.clearBooleanMatrix(board.marked, false);
			String[] deadStones = packet.stringParams[0].split(" ", 0);
			for (int i = 0; i < deadStones.length; i++) {
				try {
					x = (byte) (Short.parseShort(deadStones[i]) % board.boardSize);
					y = (byte) (Short.parseShort(deadStones[i]) / board.boardSize);
					board.marked[x][y] = true;
				} catch (Exception ex) {
				}
			}
			questionLabel.setText("<html>Please confirm marked dead stones.</html>");
			setState(STATE_CONFIRM_DEAD);
		} else if (playMode == 12) { // confirm dead result
			// A -1 in a seat's slot means that seat disagreed; play resumes for both seats
			// whatever the values.
			if (packet.intParams[0] == -1)
				game.appendGameText(getSeatName((byte) 0) + " disagreed the stone removal, play resumed.");
			if (packet.intParams[1] == -1)
				game.appendGameText(getSeatName((byte) 1) + " disagreed the stone removal, play resumed.");
			GameUtils.clearBooleanMatrix(board.marked, false);
			setState(STATE_PLAYING);
			// confirmPending makes the mover's next pass an ordinary pass rather than an immediate
			// end.
			if (isMyTurn()) {
				confirmPending = true;
				setMyTurn(true);
			}
			clock.reset();
			clock.setVisible(true);
		}
		repaint();
	}

	@Override
	public final void playCard(byte cardNumber, byte seat) {
	}

	/**
	 * Returns the chosen option index, 0 for Yes or 1 for No, or JOptionPane.CLOSED_OPTION when
	 * the dialog is closed; No is preselected and callers treat anything but 0 as a refusal.
	 */
	private int askConfirm(String title, String message, int beginSelection) {
		int answer;
		Object[] options = { "Yes", "No" };
		answer = JOptionPane.showOptionDialog(this, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		return answer;
	}

	@Override
	public final synchronized void nextTurn() throws IOException {
		seatIndex = game.inputStream.readByte();
		game.inputStream.readByte();
		packet.readFrom(game.inputStream);
		packet.rewindInts(0);
		packet.readInts(seatScores);
		updateRatings();
		repaint();
	}

	@Override
	public final void refresh() {
		clock.active = false;
	}

	@Override
	public final void onSeatChanged(byte playerSeat) {
	}

	/**
	 * Records the seat to move in ownSeat and highlights that player's name label in red on white;
	 * a seat other than 0 or 1 changes only ownSeat.
	 */
	private void setTurn(byte seat) {
		ownSeat = seat;
		if (seat == currentPlayer) { // self
			topNameLabel.setBackground(Color.BLACK);
			topNameLabel.setForeground(Color.WHITE);
			bottomNameLabel.setBackground(Color.WHITE);
			bottomNameLabel.setForeground(Color.RED);
			// The clock sits beside the bottom info panel while the local seat moves and near the
			// top while the opponent moves.
			clockLabel.setLocation(GameConfig.width - 87 - 53, GameConfig.height - 40 - 25);
		} else if (seat == (byte) ((currentPlayer + 1) % 2)) { // opponent
			topNameLabel.setBackground(Color.WHITE);
			topNameLabel.setForeground(Color.RED);
			bottomNameLabel.setBackground(Color.BLACK);
			bottomNameLabel.setForeground(Color.WHITE);
			clockLabel.setLocation(GameConfig.width - 87 - 53, 45);
		}
	}

	/**
	 * Toggling the cursor and both buttons together keeps them in step with myTurn; setState may
	 * override the cursor afterwards.
	 */
	private void setMyTurn(boolean flag) {
		myTurn = flag;
		if (myTurn) {
			board.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			passButton.setEnabled(true);
			resignButton.setEnabled(true);
		} else {
			board.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			passButton.setEnabled(false);
			resignButton.setEnabled(false);
		}
	}

	/**
	 * Gives the named seat the colour and the other seat the opposite through (color + 1) % 2;
	 * seat 1 given 0 yields playerColors [1, 0].
	 */
	private void assignColors(byte givenPlayer, byte color) {
		playerColors[givenPlayer] = color; // BLACK or WHITE color
		playerColors[(givenPlayer + 1) % 2] = (byte) ((color + 1) % 2);
		// The score panel's name row is indexed by colour, so with playerColors [1, 0] column 1,
		// White, shows seat 0 and column 0 shows seat 1.
		playerLabels[playerColors[0]].setText(getSeatName((byte) 0));
		playerLabels[playerColors[1]].setText(getSeatName((byte) 1));
		System.out.println("playerColor[0,1]=[" + playerColors[0] + "," + playerColors[1] + "]");
	}

	/**
	 * Top shows the opponent's rating and bottom the local one, each with its kyu or dan form from
	 * formatRating.
	 */
	private void updateRatings() {
		topRatingLabel.setText("Rating: " + seatScores[(byte) ((currentPlayer + 1) % 2)] + " ("
				+ formatRating(seatScores[(byte) ((currentPlayer + 1) % 2)]) + ")");
		bottomRatingLabel.setText("Rating: " + seatScores[currentPlayer] + " (" + formatRating(seatScores[currentPlayer])
				+ ")");
	}

	/**
	 * The six values are black and white stones, black and white territory, then black and white
	 * komi in quarter points; totals add komi / 4, so stones 40, territory 20 and komi 26 give
	 * 66.5.
	 */
	private void setScores(int score1, int score2, int score3, int score4, int score5, int score6) {
		stoneCountLabels[0].setText(Integer.toString(score1));
		stoneCountLabels[1].setText(Integer.toString(score2));
		territoryCountLabels[0].setText(Integer.toString(score3));
		territoryCountLabels[1].setText(Integer.toString(score4));
		komiLabels[0].setText(Double.toString(score5 / 4.0));
		komiLabels[1].setText(Double.toString(score6 / 4.0));
		totalLabels[0].setText(Double.toString(score1 + score3 + score5 / 4.0));
		totalLabels[1].setText(Double.toString(score2 + score4 + score6 / 4.0));
		// Black must score strictly more, so a tie is shown as a White win, matching the host's
		// winner choice in onScoreDone.
		if (score1 + score3 + score5 / 4.0 > score2 + score4 + score6 / 4.0) {
			resultLabels[0].setText("Black(Win)");
			resultLabels[1].setText("White");
		} else {
			resultLabels[0].setText("Black");
			resultLabels[1].setText("White(Win)");
		}
		setState(STATE_SCORE_RESULT);
	}

	/**
	 * Shows exactly the overlay belonging to the new state and hides the rest; the options panel
	 * appears only on the host.
	 */
	private void setState(byte newState) {
		gameOptionsPanel.setVisible(isHost ? newState == STATE_GAME_OPTIONS : false);
		scorePanel.setVisible(newState == STATE_SCORE_RESULT);
		if (newState == STATE_WITHDRAWN) {
			if (withdrawnPlayer != -1)
				resignedMessageLabel.setText("<html>Player " + getSeatName(withdrawnPlayer)
						+ " has withdrawn from game. Rating was adjusted.</html>");
			else
				resignedMessageLabel.setText("Player has withdrawn from game. Rating was adjusted.");
			resignedPanel.setVisible(true);
		} else
			resignedPanel.setVisible(false);
		messagePanel.setVisible(newState == STATE_MARK_DEAD || newState == STATE_MARKING);
		if (newState == STATE_CONFIRM_DEAD)
			questionPanel.setVisible(true);
		else
			questionPanel.setVisible(false);
		if (newState == STATE_WAIT_PLAYERS)
			game.appendGameText("Waiting players to mark stones...");
		// Input opens only while playing, when the local colour equals turnColor and not in
		// partner mode.
		setMyTurn(newState == STATE_PLAYING && playerColors[currentPlayer] == turnColor && !partnerMode);
		// Marking also needs the hand cursor although myTurn is false, so the cursor set by
		// setMyTurn is corrected here.
		if (newState == STATE_MARKING || myTurn)
			board.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		else
			board.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Stored last, so the checks above compare against newState and the old state is not
		// consulted.
		state = newState;
		repaint();
	}

	private void updateStoneIcons() {
		// Icons are looked up by each seat's colour, so colours must be assigned before this runs.
		topStoneIcon.setIcon(new ImageIcon(stoneImages[playerColors[(byte) ((currentPlayer + 1) % 2)]]));
		bottomStoneIcon.setIcon(new ImageIcon(stoneImages[playerColors[currentPlayer]]));
	}

	/**
	 * Refreshes the per-player labels; index 0 is the top (opponent) label and index 1 the bottom
	 * (local) one, and stone counts and captures are read by the seat's colour.
	 */
	final void updateInfo() {
		timeUsedLabels[0].setText("Time used: " + GameUtils.formatHoursMinutes(timeUsed[(byte) ((currentPlayer + 1) % 2)]));
		timeUsedLabels[1].setText("Time used: " + GameUtils.formatHoursMinutes(timeUsed[currentPlayer]));
		stonesLabels[0].setText("Stones: " + board.stonesOnBoard[playerColors[(byte) ((currentPlayer + 1) % 2)]]);
		stonesLabels[1].setText("Stones: " + board.stonesOnBoard[playerColors[currentPlayer]]);
		capturesLabels[1].setText("Captures: " + board.captures[playerColors[(byte) ((currentPlayer + 1) % 2)]]);
		capturesLabels[0].setText("Captures: " + board.captures[playerColors[currentPlayer]]);
		lastMoveLabels[0].setText("Last Move: ");
		lastMoveLabels[1].setText("Last Move: ");
		// With no moves the last-move labels stay at their bare captions.
		if (board.moves.size() == 0)
			return;
		int count = 0;
		Cell m;
		// Walks from the newest move backwards, skips setup moves and fills at most two labels,
		// each placed top or bottom through labelIndex.
		for (int i = board.moves.size() - 1; i >= 0; i--) {
			m = (Cell) board.moves.get(i);
			if (m.kind == MOVE_SETUP)
				continue;
			if (m.kind == 0)
				lastMoveLabels[labelIndex(m.colour)].setText("Last Move: " + m.row + "," + m.column);
			else
				lastMoveLabels[labelIndex(m.colour)].setText("Last Move: PASS");
			if (++count >= 2)
				break;
		}
	}

	/**
	 * During the local player's turn a click places a stone after the occupied, ko and suicide
	 * checks; during marking it toggles an opponent group as dead.
	 */
	final void onBoardClick(MouseEvent e) {
		short index;
		byte myStone;
		int result;
		int x = e.getX(), y = e.getY();
		if (myTurn || state == STATE_MARKING) {
			// find the intersection under the pointer
			index = -1;
			// Takes the first intersection whose centre lies within cellSize / 2 - 1 pixels of the
			// pointer; with a cell size of 20 that radius is 9, and a click further from every
			// point does nothing.
			search: for (int i = 0; i < board.boardSize; i++)
				for (int j = 0; j < board.boardSize; j++)
					if (GameUtils.distance(board.points[i][j].x, board.points[i][j].y, x, y) <= board.cellSize / 2 - 1) {
						index = board.toIndex(i, j);
						break search;
					}
			if (index == -1)
				return;
			// Column is index % size and row is index / size, the same decoding the dead-stone
			// lists use.
			byte column = (byte) (index % board.boardSize), row = (byte) (index / board.boardSize);
			if (myTurn) {
				myStone = playerColors[currentPlayer];
				// An occupied point is always an invalid move.
				if (board.stones[column][row] != null) {
					// If the stone would capture a neighbouring group, only ko can make it
					// illegal; suicide is not checked in this branch.
					result = 0;
				} else if (board.isCapturable(myStone, column, row, (byte) (column - 1), row)
						|| board.isCapturable(myStone, column, row, (byte) (column + 1), row)
						|| board.isCapturable(myStone, column, row, column, (byte) (row - 1))
						|| board.isCapturable(myStone, column, row, column, (byte) (row + 1))) {
					System.out.println("isKo(" + column + "," + row + ")");
					// KO rule: retaking a single stone that was just played is not allowed
					int captureQty = 0;
					boolean isKo = false;
					LinkedList group = null;
					koCheck: {
						if (board.isCapturable(myStone, column, row, (byte) (column - 1), row)) {
							group = board.stones[column - 1][row].group;
							captureQty = group.size();
							System.out.println("isKo[" + (column - 1) + "," + row + "],captureQty=" + captureQty);
							if (captureQty > 1)
								break koCheck;
						}
						if (board.isCapturable(myStone, column, row, (byte) (column + 1), row)) {
							group = board.stones[column + 1][row].group;
							captureQty += group.size();
							System.out.println("isKo[" + (column + 1) + "," + row + "],captureQty=" + captureQty);
							if (captureQty > 1)
								break koCheck;
						}
						if (board.isCapturable(myStone, column, row, column, (byte) (row - 1))) {
							group = board.stones[column][row - 1].group;
							captureQty += group.size();
							System.out.println("isKo[" + column + "," + (row - 1) + "],captureQty=" + captureQty);
							if (captureQty > 1)
								break koCheck;
						}
						if (board.isCapturable(myStone, column, row, column, (byte) (row + 1))) {
							group = board.stones[column][row + 1].group;
							captureQty += group.size();
							System.out.println("isKo[" + column + "," + (row + 1) + "],captureQty=" + captureQty);
							if (captureQty > 1)
								break koCheck;
						}
						// Ko means the single stone to be captured is the last move played and
						// that move's group is one stone; retaking it at once is rejected.
						if (captureQty != 0 && group.getFirst() == board.moves.getLast()
								&& ((Cell) board.moves.getLast()).countCells() == 1) {
							System.out.println(
									"isKo:Stone=[" + ((Cell) board.moves.getLast()).row + "," + ((Cell) board.moves.getLast()).column + "]");
							isKo = true;
						}
					}
					if (isKo)
						result = 0;
					else
						result = 1;
				} else {
					// suicide: no liberty and every own neighbouring group would lose its last liberty
					boolean isSuicide;
					suicideCheck: {
						if (board.hasEmptyNeighbour(column, row)) {
							isSuicide = false;
							break suicideCheck;
						}
						if (board.hasColorAt(myStone, (byte) (column - 1), row)
								&& !board.isCapturable(oppositeColor(myStone), column, row, (byte) (column - 1), row)) {
							isSuicide = false;
							break suicideCheck;
						}
						if (board.hasColorAt(myStone, (byte) (column + 1), row)
								&& !board.isCapturable(oppositeColor(myStone), column, row, (byte) (column + 1), row)) {
							isSuicide = false;
							break suicideCheck;
						}
						if (board.hasColorAt(myStone, column, (byte) (row - 1))
								&& !board.isCapturable(oppositeColor(myStone), column, row, column, (byte) (row - 1))) {
							isSuicide = false;
							break suicideCheck;
						}
						if (board.hasColorAt(myStone, column, (byte) (row + 1))
								&& !board.isCapturable(oppositeColor(myStone), column, row, column, (byte) (row + 1))) {
							isSuicide = false;
							break suicideCheck;
						}
						isSuicide = true;
					}
					if (isSuicide)
						result = 0;
					else
						result = 1;
				}
				// A legal move stops the clock and locks input before sending, so a second click
				// cannot send another move.
				if (result != 0) {
					clock.stop();
					setMyTurn(false);
					packet.clear();
					packet.writeInt((int) index);
					packet.writeInt(clock.getElapsed());
					game.sendBytes(PacketFactory.build(42, (byte) 1, currentPlayer, packet.count, packet.byteParams,
							packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
					// The stone is placed locally after sending; the echoed stone packet skips
					// placing it again because it names the local seat.
					board.placeStone((byte) 0, playerColors[currentPlayer], index);
					return;
				} else
					try {
						JOptionPane.showMessageDialog(this, "Invalid move!", GameConfig.titles[game.currentPlayer.table.gameKind], JOptionPane.WARNING_MESSAGE);
						return;
					} catch (Exception ignored) {
						return;
					}
			} else {
				// In marking, empty points and own stones are refused with a warning, and only
				// opponent groups are toggled.
				if (board.stones[column][row] == null) {
					JOptionPane.showMessageDialog(this, "No stone on location.", GameConfig.titles[game.currentPlayer.table.gameKind], JOptionPane.WARNING_MESSAGE);
				} else if (board.stones[column][row].colour == playerColors[currentPlayer]) {
					JOptionPane.showMessageDialog(this, "Only can mark opponent's stones.", GameConfig.titles[game.currentPlayer.table.gameKind], JOptionPane.WARNING_MESSAGE);
				} else {
					board.toggleDeadGroup(column, row);
					repaint();
				}
			}
		}
	}

	/**
	 * Runs when the message OK is pressed in a marking state; any other state is ignored.
	 */
	final void onScoreDone() {
		if (state != STATE_MARK_DEAD && state != STATE_MARKING)
			return;
		if (state == STATE_MARK_DEAD) {
			// In MARK_DEAD the agreed dead stones are removed; a non-host then waits for the
			// host's score packet (mode 4).
			board.removeDeadStones();
			if (!isHost) {
				setState(STATE_SCORE_WAIT);
				return;
			}
			int[] komi = { 0, 0 };
			System.out.println("doScoring");
			System.out.println("genTerritoryInfo()");
			// All chain collections are cleared so that the territory pass below starts from an
			// empty set of regions.
			board.chainByKey.clear();
			board.chainsByColor[0].clear();
			board.chainsByColor[1].clear();
			board.spareChains.clear();
			board.mergedChains.clear();
			// join empty intersections into regions
			for (int i = 0; i < board.boardSize; i++) {
				for (int j = 0; j < board.boardSize; j++) {
					if (board.stones[i][j] == null) {
						String key = GoBoard.positionKey(i, j);
						if (!board.chainByKey.containsKey(key)) {
							board.mergeGroups(i, j, i - 1, j);
							board.mergeGroups(i, j, i + 1, j);
							board.mergeGroups(i, j, i, j - 1);
							board.mergeGroups(i, j, i, j + 1);
							if (!board.chainByKey.containsKey(key)) {
								LinkedList region = new LinkedList<>();
								region.add(key);
								board.chainByKey.put(key, region);
								board.mergedChains.add(region);
							}
						}
					}
				}
			}
			// give each region to the colour owning it, or to the neutral list
			ListIterator iterator = board.mergedChains.listIterator();
			while (iterator.hasNext()) {
				LinkedList region = (LinkedList) iterator.next();
				byte owner;
				if ((owner = board.territoryOwner(region)) == NEUTRAL) {
					board.spareChains.add(region);
					continue;
				}
				board.chainsByColor[owner].add(region);
			}
			board.mergedChains.clear();
			// white's komi in quarter points, by board size
			if (handicap == 0) {
				if (board.boardSize >= 19) {
					komi[1] = 26;
				} else if (board.boardSize >= 15) {
					komi[1] = 18;
				} else if (board.boardSize >= 13) {
					komi[1] = 14;
				} else if (board.boardSize >= 11) {
					komi[1] = 10;
				} else if (board.boardSize >= 9) {
					komi[1] = 6;
				}
			} else {
				komi[1] = 1;
			}
			// The six ints follow setScores' parameter order, so the host's panel and the packet
			// show the same numbers.
			packet.clear();
			packet.writeInts(board.stonesOnBoard);
			packet.writeInt(board.countGroupStones((byte) 0));
			packet.writeInt(board.countGroupStones(WHITE));
			packet.writeInts(komi);
			setScores(packet.intParams[0], packet.intParams[1], packet.intParams[2], packet.intParams[3],
					packet.intParams[4], packet.intParams[5]);
			// The winner seat is chosen in quarter points with integers: Black 60 points gives
			// 240, White 59 points plus komi 26 gives 262, so White's seat is sent, and a tie also
			// goes to White.
			game.sendBytes(PacketFactory.build(42, (byte) 4,
					4 * (packet.intParams[0] + packet.intParams[2]) + packet.intParams[4]
							> 4 * (packet.intParams[1] + packet.intParams[3]) + packet.intParams[5]
									? playerIndex((byte) 0) : playerIndex(WHITE),
					packet.count, packet.byteParams, packet.intCount, packet.intParams, packet.stringCount,
					packet.stringParams));
		} else if (state == STATE_MARKING) {
			// In MARKING the local marks are sent as a space-separated index list, and the client
			// waits for the opponent.
			setState(STATE_WAIT_MARK);
			game.appendGameText("Wait opponent to finish marking dead stones.");
			packet.clear();
			packet.writeString(board.listMarked());
			game.sendBytes(PacketFactory.build(42, (byte) 8, currentPlayer, packet.count,
					packet.byteParams, packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
		}
	}

	/**
	 * A first pass is sent right away as mode 2; a pass straight after a pass ends play as mode 3
	 * after a confirmation, unless confirmPending forces an ordinary pass.
	 */
	final void onPass() {
		if (!myTurn)
			return;
		setMyTurn(false);
		if (board.moves.size() <= 0
				|| ((Cell) board.moves.getLast()).kind != MOVE_PASS
				|| confirmPending) {
			clock.stop();
			packet.clear();
			packet.writeInt(clock.getElapsed());
			game.sendBytes(PacketFactory.build(42, (byte) 2, currentPlayer, packet.count, packet.byteParams,
					packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
			return;
		}
		// Declining the dialog hands the turn back without sending anything.
		if (askConfirm("", "Pass will end the game, are you sure?", 1) != 0) {
			setMyTurn(true);
			return;
		}
		clock.stop();
		confirmPending = false;
		packet.clear();
		packet.writeInt(clock.getElapsed());
		game.sendBytes(PacketFactory.build(42, (byte) 3, currentPlayer, packet.count, packet.byteParams,
				packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
	}

	/**
	 * Sends the local refusal of the opponent's dead-stone list as the string "N" and waits.
	 */
	final void onDeclineDeadStones() {
		if (state != STATE_CONFIRM_DEAD)
			return;
		setState(STATE_WAIT_CONFIRM);
		game.appendGameText("Wait opponent's confirmation...");
		packet.clear();
		packet.writeString("N");
		game.sendBytes(PacketFactory.build(42, (byte) 11, currentPlayer, packet.count, packet.byteParams,
				packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
	}

	/**
	 * Sends agreement with the opponent's dead-stone list as the string "Y" and waits.
	 */
	final void onAcceptDeadStones() {
		if (state != STATE_CONFIRM_DEAD)
			return;
		setState(STATE_WAIT_CONFIRM);
		game.appendGameText("Wait opponent's confirmation...");
		packet.clear();
		packet.writeString("Y");
		game.sendBytes(PacketFactory.build(42, (byte) 11, currentPlayer, packet.count, packet.byteParams,
				packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
	}

	/**
	 * Closes the score result; the host returns to the options panel for a new game and the other
	 * seat goes idle.
	 */
	final void onMessageOk() {
		if (state != STATE_SCORE_RESULT)
			return;
		if (isHost)
			setState(STATE_GAME_OPTIONS);
		else
			setState((byte) STATE_IDLE);
	}

	/**
	 * Only the host in STATE_GAME_OPTIONS can start; it sets colours, size and handicap locally
	 * before sending them, since mode 0 will not read them on the host.
	 */
	final void onStartGame() {
		System.out.println("btnStartGame_MouseClick");
		if (state != STATE_GAME_OPTIONS)
			return;
		// A handicap on anything but 19 x 19, e.g. 9 x 9 with handicap 4, is refused and the
		// options stay open.
		if (boardSizeCombo.getSelectedIndex() != 2 && handicapCombo.getSelectedIndex() != 0) {
			JOptionPane.showMessageDialog(this, "Only 19 x 19 board has handicap mode!");
			return;
		}
		setState((byte) STATE_IDLE);
		colorCombo.getSelectedIndex();
		// The local seat gets the selected colour and the opponent the other.
		assignColors(currentPlayer, (byte) colorCombo.getSelectedIndex());
		int boardSize = 19;
		switch (boardSizeCombo.getSelectedIndex()) {
		case 2:
			boardSize = 19;
			break;
		case 1:
			boardSize = 13;
			break;
		case 0:
			boardSize = 9;
			break;
		}
		board.setBoardSize(boardSize);
		// The item text is parsed as the stone count; if parsing fails the handicap falls back to
		// 0.
		try {
			handicap = (byte) Integer.parseInt((String) handicapCombo.getSelectedItem());
		} catch (Exception ex) {
			handicap = 0;
		}
		// The three bytes follow the order that mode 0 reads on the other seat: colour, size,
		// handicap.
		packet.clear();
		packet.writeByte(playerColors[currentPlayer]);
		packet.writeByte((byte) board.boardSize);
		packet.writeByte(handicap);
		game.sendBytes(PacketFactory.build(42, (byte) 0, game.currentPlayer.turnIndex, packet.count,
				packet.byteParams, packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
	}

	/**
	 * Resigning needs at least one move on the board and a confirmation; otherwise the turn is
	 * handed back without sending.
	 */
	final void onResign() {
		if (!myTurn)
			return;
		System.out.println("btnResign");
		setMyTurn(false);
		if (board.moves.size() > 0) {
			if (askConfirm("", "Resign will lose the game, are you sure?", 1) != 0) {
				setMyTurn(true);
				return;
			}
			packet.clear();
			game.sendBytes(PacketFactory.build(42, (byte) 5, currentPlayer, packet.count,
					packet.byteParams, packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
		} else
			setMyTurn(true);
	}

	/**
	 * Closes the withdrawal panel; the host returns to the options panel and the other seat goes
	 * idle.
	 */
	final void onResignOk() {
		if (state != STATE_WITHDRAWN)
			return;
		System.out.println("btnResignOK");
		if (isHost)
			setState(STATE_GAME_OPTIONS);
		else
			setState((byte) STATE_IDLE);
	}
}
