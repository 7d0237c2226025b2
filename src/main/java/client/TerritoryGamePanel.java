/*
 * Runs the client side of a six-seat territory-conquest board game with 42 territories in six
 * continents, armies, dice battles and card sets. The server drives play through three calls:
 * startRound sends a full state snapshot, nextTurn sends the deal and opening armies, and endRound
 * sends one command per message (0 place, 1 attack result, 2 card trade, 3 reinforcement totals, 4
 * move and end of turn). Each call updates the shared territory, card and phase state. Mouse input
 * comes through handleClick, handlePress, handleDrag and handleRelease and is checked against
 * phase and myTurn. The input is then sent as a packet with myTurn cleared, so the board changes
 * only when the server echoes it through endRound. ownSeat is advanced by nextPlayer and marks the
 * seat to move; the local user acts only when it equals currentPlayer outside partner mode, and
 * AiPlayer objects can act for empty seats.
 */
package client;

import app.ArchiveLoader;
import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Fills in AbstractGamePanel's hooks (startRound, endRound, nextTurn, paint, refresh) and keeps
 * all board state in instance fields, while the static tables below are shared by every instance
 * and read by the static continent helpers at the end.
 */
final class TerritoryGamePanel extends AbstractGamePanel {
  /**
   * When true, endRound prints each decoded command and its arguments to standard error.
   */
  boolean debug = true;
    private boolean myTurn; // i'm the player and can issue commands
    
    /**
     * Number of seats in play, read by nextTurn; nextPlayer wraps ownSeat modulo this value and
     * initialArmies is indexed by it minus one.
     */
    private byte playerCount;
    /**
     * One entry per seat: an AiPlayer for an empty seat this client plays, otherwise null;
     * updateSubPanels fills it, and the game handlers call the entry for ownSeat after each state
     * change.
     */
    AiPlayer[] subPanels = new AiPlayer[6];
    
    /**
     * Per seat, 1 once the seat has lost its last territory; nextPlayer skips such seats and paint
     * strikes their names through.
     */
    private byte[] eliminated = new byte[6];
    
    /**
     * Count of the next card trade, starting at 1; together with cardSet it picks the bonus in
     * cardBonusArmies, and command 2 raises it after every trade.
     */
    private byte cardSetCount = 1;
    private byte cardSet = 1;
    
    private boolean exchangeOpen = false;
    private boolean hasCards = false;
    /**
     * Armies each seat still has to put down during the opening claim and placement phases, filled
     * from initialArmies by nextTurn and decremented by each command 0.
     */
    private byte[] armiesToPlace = new byte[6];
    /**
     * Army pool for the current turn: reinforcements keeps the full amount so Reset can restore
     * it, while armiesLeft is what remains to place on any territory.
     */
    private short reinforcements;
    short armiesLeft;
    /**
     * continentBonus holds each continent's bonus for the seat to move; armiesPerContinent is the
     * spendable copy, reduced as armies go onto that continent and refilled from continentBonus by
     * Reset; both use the continentTerritories order.
     */
    private byte[] continentBonus = new byte[6];
    byte[] armiesPerContinent = new byte[6];
    
    /**
     * Step buttons for placing reinforcements: the button whose flag is false is the selected
     * step, because clicking one disables it and enables the others; clampStep reads these flags.
     */
    private boolean oneEnabled = false;
    private static Rectangle oneButton = new Rectangle(50, 325, 15, 15);
    private boolean fiveEnabled = false;
    private static Rectangle fiveButton = new Rectangle(65, 325, 15, 15);
    private boolean tenEnabled = false;
    private static Rectangle tenButton = new Rectangle(80, 325, 15, 15);
    private boolean aEnabled = false;
    private static Rectangle aButton = new Rectangle(95, 325, 15, 15);
    private boolean resetEnabled = true;
    private static Rectangle resetButton = new Rectangle(110, 325, 45, 15);
    private boolean okEnabled = false;
    private static Rectangle okButton = new Rectangle(155, 325, 45, 15);
    
    private byte attackMode = 1; // 0:single, 1:conquer, 2:conquer&move
    /**
     * The three mode buttons are stacked 15 pixels apart and share screen space with the Reset and
     * OK buttons; handleClick tests them only in phase 5 and the others only in phase 4.
     */
    private static Rectangle onceButton = new Rectangle(110, 295, 60, 15);
    private static Rectangle conquerButton = new Rectangle(110, 310, 60, 15);
    private static Rectangle conquerMoveButton = new Rectangle(110, 325, 60, 15);
    
    
    /**
     * Indexed by card symbol (0, 1, 2) in the card dialog and by attackMode for the drag marker;
     * filled by loadResources.
     */
    private Image[] unitImages = new Image[3];
    
    /**
     * Source and target of the current drag, -1 when there is none.
     */
    byte attackFrom = -1;
    byte attackTo = -1;
    short attackDice;
    short moveArmies;
    
    /**
     * moveMin and moveMax bound moveArmies while phase 6 or 8 shows the slider; dragX and dragY
     * place the unit image that follows the pointer.
     */
    private short moveMin;
    private short moveMax;
    private int dragX;
    private int dragY;
    
    /**
     * Single-element out-parameters for rollBattle. They collect losses as negative numbers, so
     * troops plus the entry is the army still standing.
     */
    short[] attackerLosses = new short[1];
    short[] defenderLosses = new short[1];
    /**
     * Pending battle overlay for paint: set by endRound command 1 and cleared once it has been
     * shown.
     */
    private boolean showBattle = false;
    private byte battleFrom;
    private byte battleTo;
    private short attackerLoss;
    private short defenderLoss;
    /**
     * Set by conquer and cleared by beginReinforce and nextTurn; the end-of-turn packets send 0
     * when it is set and -1 otherwise, and command 4 draws a card for any value other than -1.
     */
    boolean conquered;
    
    private byte phase;
    // 1: claim territory, 2: place army, 4: reinforcements, 5: attack,
    // 6: move after conquest, 7: choose move, 8: move
    
    private StringBuffer statusText = new StringBuffer();
    /**
     * statusText and infoText are drawn by paint as "status | info"; setStatus and setInfo rewrite
     * these buffers in place.
     */
    private StringBuffer infoText = new StringBuffer();
    
    /**
     * Draw pile of card numbers: 0 to 41 are territory cards and 42 and 43 (symbol -1 in
     * cardSymbols) are jokers. Draws take the last element and traded cards are put back at the
     * front.
     */
    private Vector cardDeck = new Vector(44);
    /**
     * Each seat's hand, held as Byte card numbers.
     */
    private Vector[] playerCards = {
	new Vector(5, 5), new Vector(5, 5), new Vector(5, 5),
	new Vector(5, 5), new Vector(5, 5), new Vector(5, 5)
    };
    private byte[] deckCards = new byte[44];
    private byte[] territoryCards = new byte[42];
    /**
     * Army count per territory, filled from the server by command 3 and by the OK button before
     * the placement is sent.
     */
    short[] territoryArmyCounts = new short[42];
    
    /**
     * Sized for the most dice each side can roll: three for the attacker and two for the defender.
     */
    private byte[] attackerDice = new byte[3];
    private byte[] defenderDice = new byte[2];
    
    /**
     * Map picture whose pixel values mark territory numbers; it is static, so each new panel's
     * loadResources replaces it.
     */
    private static Image mapImage;
    /**
     * Pixels of mapImage, one int per board pixel in row-major order, filled by scanMapRegions.
     */
    private int[] mapPixels = new int[GameConfig.boardWidth * GameConfig.boardHeight];
    /**
     * For each board row, the horizontal runs of territory pixels found by scanMapRegions, or null
     * when the row has none; territoryAt searches only the row it is given.
     */
    private Vector[] continentRegions = new Vector[GameConfig.boardHeight];
    /**
     * Shared by renderMap and updateTerritoryImage; both wait on id 1 for their filtered image
     * before drawing it.
     */
    private MediaTracker tracker = new MediaTracker(this);
    private TerritoryColorFilter grayFilter = new TerritoryColorFilter(this);
    
    /**
     * Graphics of backgroundImage, created in renderMap and reused by updateTerritoryImage to
     * redraw one territory, so renderMap must run first.
     */
    private Graphics gridGraphics;
    
    
    // command buttons
    private boolean canEndTurn = false;
    /**
     * drawButton shows a disabled label in white; handleClick reacts to End Turn, Move and Card
     * only while their flags are set, and never to Option.
     */
    private Rectangle endTurnButton = new Rectangle(280, 240, 50, 20);
    private boolean canMove = false;
    private Rectangle moveButton = new Rectangle(280, 260, 50, 20);
    private boolean canCard = true;
    private Rectangle cardButton = new Rectangle(280, 280, 50, 20);
    private Rectangle optionButton = new Rectangle(280, 300, 50, 20);
    
    /**
     * Area of the card dialog; it covers the board, and while exchangeOpen is set handleClick
     * sends every click to the dialog.
     */
    private static Rectangle exchangeArea = new Rectangle(0, 0, 500, 345);
    /**
     * True when the dialog was opened on the local turn during reinforcement with a possible set;
     * only then can cards be picked and Exchange sent.
     */
    private boolean exchangeReady = false;
    
    private static Rectangle exchangeButton = new Rectangle(300, 315, 80, 20);
    private static Rectangle quitButton = new Rectangle(400, 315, 80, 20);
    
    /**
     * Card numbers chosen for a trade, -1 for an empty slot; canFormCardSet also writes its
     * candidate triples here and leaves the last one tried.
     */
    byte[] selectedCards = new byte[3];
    
    
    /**
     * Indexed by seat number for army labels and the seat list.
     */
    static final Color[] playerColors = { Color.red,
					      Color.orange,
					      Color.cyan,
					      Color.pink,
					      new Color(23, 211, 94),
					      Color.lightGray
    };
    
    /**
     * Opening armies per seat, indexed by player count minus one; with three players each seat
     * gets initialArmies[2] = 35.
     */
    private static byte[] initialArmies = { 45, 40, 35, 30, 25, 10 };
    
    /**
     * Territory numbers of each continent in the order Africa, Asia, Australia, Europe, N.America,
     * S.America; the continent argument of each Territory and the continent labels in paint use
     * the same numbering.
     */
    static byte[][] continentTerritories;
    private static byte[] continentBonuses;
    
    static {
	String[] continentNames = {"Africa", "Asia", "Australia", "Europe", "N.America", "S.America"};
	continentTerritories = new byte[][] {{7, 8, 11, 20, 24, 33}, {0, 6, 15, 17, 18, 19, 21, 22, 31, 32, 36, 41},
					     {9, 16, 23, 38}, {12, 14, 25, 30, 34, 35, 39},
					     {1, 2, 5, 10, 13, 26, 27, 29, 40}, {3, 4, 28, 37}};
	// Bonus for holding a whole continent, in the same order: Asia 7, Europe and N.America 5,
	// Africa 3, Australia and S.America 2.
	continentBonuses = new byte[] {3, 7, 2, 5, 5, 2};
	new Font("SansSerif", Font.PLAIN, 20);
    }
    
    /**
     * Each entry's second argument equals its array index, which territoryAt, the card numbers and
     * continentTerritories rely on, and its continent argument matches the continent list that
     * contains it.
     */
    final Territory[] territories = {
	new Territory(this, (byte) 0, "Afghanistan", (byte) 1, 298, 155, 6, 15, 21, 35, 36, -1, 265, 123, 84, 75),
	new Territory(this, (byte) 1, "Alaska", (byte) 4, 15, 30, 2, 19, 26, -1, -1, -1),
	new Territory(this, (byte) 2, "Alberta", (byte) 4, 48, 75, 1, 26, 27, 40, -1, -1),
	new Territory(this, (byte) 3, "Argentina", (byte) 5, 53, 285, 4, 28, -1, -1, -1, -1, 31, 258, 56, 82),
	new Territory(this, (byte) 4, "Brazil", (byte) 5, 90, 230, 3, 24, 28, 37, -1, -1, 59, 200, 70, 94),
	new Territory(this, (byte) 5, "Central America", (byte) 4, 40, 155, 10, 37, 40, -1, -1, -1),
	new Territory(this, (byte) 6, "China", (byte) 1, 360, 165, 0, 15, 22, 31, 32, 36, 322, 143, 86, 56),
	new Territory(this, (byte) 7, "Congo", (byte) 0, 213, 270, 8, 24, 33, -1, -1, -1),
	new Territory(this, (byte) 8, "East Africa", (byte) 0, 234, 245, 7, 11, 20, 21, 24, 33, 217, 227, 52, 69),
	new Territory(this, (byte) 9, "Eastern Australia", (byte) 2, 455, 305, 23, 38, -1, -1, -1, -1),
	new Territory(this, (byte) 10, "Eastern United States", (byte) 4, 85, 120, 5, 27, 29, 40, -1, -1, 53, 102, 89, 56),
	new Territory(this, (byte) 11, "Egypt", (byte) 0, 215, 216, 8, 21, 24, 34, -1, -1),
	new Territory(this, (byte) 12, "Great Britain", (byte) 3, 169, 141, 14, 25, 30, 39, -1, -1),
	new Territory(this, (byte) 13, "Greenland", (byte) 4, 164, 30, 14, 26, 27, 29, -1, -1, 93, 0, 112, 84),
	new Territory(this, (byte) 14, "Iceland", (byte) 3, 169, 100, 12, 13, 30, -1, -1, -1),
	new Territory(this, (byte) 15, "India", (byte) 1, 317, 200, 0, 6, 21, 31, -1, -1),
	new Territory(this, (byte) 16, "Indonesia", (byte) 2, 392, 256, 23, 31, 38, -1, -1, -1, 357, 210, 80, 78),
	new Territory(this, (byte) 17, "Irkutsk", (byte) 1, 398, 100, 19, 22, 32, 41, -1, -1),
	new Territory(this, (byte) 18, "Japan", (byte) 1, 442, 164, 19, 22, -1, -1, -1, -1),
	new Territory(this, (byte) 19, "Kamchatka", (byte) 1, 472, 42, 1, 17, 18, 22, 41, -1, 408, 17, 88, 158),
	new Territory(this, (byte) 20, "Madagascar", (byte) 0, 258, 311, 8, 33, -1, -1, -1, -1),
	new Territory(this, (byte) 21, "Middle East", (byte) 1, 259, 202, 0, 8, 11, 15, 34, 35),
	new Territory(this, (byte) 22, "Mognolia", (byte) 1, 390, 141, 6, 17, 18, 19, 32, -1),
	new Territory(this, (byte) 23, "New Guinea", (byte) 2, 457, 260, 9, 16, 38, -1, -1, -1),
	new Territory(this, (byte) 24, "North Africa", (byte) 0, 170, 230, 4, 7, 8, 11, 34, 39, 148, 204, 76, 79),
	new Territory(this, (byte) 25, "Northern Europe", (byte) 3, 196, 155, 12, 30, 34, 35, 39, -1),
	new Territory(this, (byte) 26, "Northwest Territory", (byte) 4, 50, 35, 1, 2, 13, 27, -1, -1, 35, 0, 71, 62),
	new Territory(this, (byte) 27, "Ontaro", (byte) 4, 90, 80, 2, 10, 13, 26, 29, 40),
	new Territory(this, (byte) 28, "Peru", (byte) 5, 47, 235, 3, 4, 37, -1, -1, -1),
	new Territory(this, (byte) 29, "Quebec", (byte) 4, 127, 92, 10, 13, 27, -1, -1, -1),
	new Territory(this, (byte) 30, "Scandinavia", (byte) 3, 210, 103, 12, 14, 25, 35, -1, -1),
	new Territory(this, (byte) 31, "Siam", (byte) 1, 370, 202, 6, 15, 16, -1, -1, -1),
	new Territory(this, (byte) 32, "Siberia", (byte) 1, 360, 84, 6, 17, 22, 36, 41, -1, 341, 16, 66, 134),
	new Territory(this, (byte) 33, "South Africa", (byte) 0, 214, 301, 7, 8, 20, -1, -1, -1),
	new Territory(this, (byte) 34, "Southern Europe", (byte) 3, 208, 175, 11, 21, 24, 25, 35, 39),
	new Territory(this, (byte) 35, "Ukraine", (byte) 3, 259, 117, 0, 21, 25, 30, 34, 36, 221, 59, 89, 132),
	new Territory(this, (byte) 36, "Ural", (byte) 1, 317, 95, 0, 6, 32, 35, -1, -1, 293, 19, 65, 131),
	new Territory(this, (byte) 37, "Venezuela", (byte) 5, 54, 193, 4, 5, 28, -1, -1, -1, 39, 187, 64, 29),
	new Territory(this, (byte) 38, "Western Australia", (byte) 2, 415, 311, 9, 16, 23, -1, -1, -1),
	new Territory(this, (byte) 39, "Western Europe", (byte) 3, 163, 180, 12, 24, 25, 34, -1, -1),
	new Territory(this, (byte) 40, "Western United States", (byte) 4, 40, 112, 2, 5, 10, 27, -1, -1),
	new Territory(this, (byte) 41, "Yakutsk", (byte) 1, 425, 43, 17, 19, 32, -1, -1, -1, 386, 12, 84, 86),
    };
    
    /**
     * Symbol of each card number: 0, 1 and 2 pick unitImages 0, 1 and 2 (soldier, horse and cannon
     * pictures), and -1 marks the two jokers, which count as all three symbols in the set checks.
     */
    private byte[] cardSymbols =     { 1,  0,  1,  0,  2,  2,  0,  0,  0,  2,
				      2,  0,  2,  1,  0,  2,  2,  1,  1,  0,
				      1,  0,  0,  0,  1,  2,  2,  1,  0,  1,
				      1,  0,  1,  2,  2,  1,  1,  0,  2,  2,
				      2,  1, -1, -1 };
    
    private Color background = new Color(0, 128, 0);
    
    /* fonts */
    private static Font smallFont6 = new Font("SansSerif", Font.PLAIN, 9);
    
    private static Font cardFont = new Font("Serif", Font.BOLD, 10);
    
    private static Font labelFont = new Font("SansSerif", Font.PLAIN, 9);
    
    private static Font statusFont = new Font("SansSerif", Font.PLAIN, 10);
    
    private static Font tabFont = new Font("SansSerif", Font.PLAIN, 10);
    
    private static Font titleFont5 = new Font("SansSerif", Font.PLAIN, 12);
    
    private static Rectangle mapArea = new Rectangle(70, 70, 280, 220);
    
    private static Rectangle cardArea = new Rectangle(110, 265, 80, 20);
    
    private static Rectangle attackArea = new Rectangle(210, 265, 80, 20);
    
    /**
     * The slider track is drawn 100 pixels wide from moveBar.x, and moveSlider runs 5 pixels
     * beyond each end (110 wide) so clicks just past the ends still land on the clamps.
     */
    private static Rectangle moveBar = new Rectangle(90, 300, 40, 15);
    
    private static Rectangle moveSlider = new Rectangle(moveBar.x - 5, moveBar.y + 15, 110, 10);
    
    /**
     * Marker under the slider, rebuilt in place by updateMoveArrow.
     */
    private static Polygon moveMarker = new Polygon();
    
    
    /**
     * Builds the panel into the room: sizes it to the board, creates the room's off-screen buffer
     * (logStream) at that size, and picks currentPlayer. loadResources must come before
     * scanMapRegions, which reads mapImage's pixels, and the listeners are attached last, once the
     * map runs exist.
     */
    public TerritoryGamePanel(GameRoom room) {
	Color color = new Color(0, 0, 0);
	game = room;
	setLayout(null);
	setSize(GameConfig.boardWidth, GameConfig.boardHeight);
	setPreferredSize(new Dimension(GameConfig.boardWidth, GameConfig.boardHeight));
	setBackground(background);
	room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
	room.logStream = room.createImage(getSize().width, getSize().height);
	room.offscreenGraphics = room.logStream.getGraphics();
	room.topPanel.add(this);
	playerName = "Robot Baby 1";
	// Seat indices 6 and above are mapped through seatFlags with partner mode on; every check that
	// hands control to this client also requires !partnerMode, so such a user only watches.
	if (game.currentPlayer.turnIndex < 6) {
	    currentPlayer = game.currentPlayer.turnIndex;
	    partnerMode = false;
	} else {
	    currentPlayer = game.currentPlayer.table.seatFlags[game.currentPlayer.turnIndex];
	    partnerMode = true;
	}
	updateSubPanels();
	loadResources();
	scanMapRegions();
	room.lobbyPanel.hidePanel();
	setVisible(true);
	room.focusInput();
	addMouseListener(new TerritoryMouseListener(this));
	addMouseMotionListener(new TerritoryMotionListener(this));
	addContainerListener(new BoardContainerListener(this));
    }
    
    
    /**
     * Tests the three selected cards: false if any slot is -1, otherwise each card adds to its
     * symbol's count and a joker adds to all three. The set fails only when no symbol reaches 3
     * and at least one symbol is missing. Example: symbols 0,0,1 give counts 2,1,0 and fail, while
     * 0,1,2 and 0,0,joker pass.
     */
    private boolean isValidCardSet() {
	byte soldiers = 0;
	byte horses = 0;
	byte cannons = 0;
	for (byte b = 0; b < 3; ++b) {
	    if (selectedCards[b] == -1)
		return false;
	    switch (cardSymbols[selectedCards[b]]) {
	    case -1:
		++soldiers;
		++horses;
		++cannons;
		break;
	    case 0:
		++soldiers;
		break;
	    case 1:
		++horses;
		break;
	    case 2:
		++cannons;
		break;
	    }
	}
	if (soldiers <= 2 && horses <= 2 && cannons <= 2 && (soldiers <= 0 || horses <= 0 || cannons <= 0))
	    return false;
	return true;
    }
    
    
    
    /**
     * Applies a capture the server confirmed: moves armies from 'from' into 'to', gives 'to' to
     * the attacker, marks it active and sets conquered. If the old owner now holds nothing, it is
     * marked eliminated and its hand moves card by card to the attacker; an attacker left with
     * more than five cards enters beginReinforce(false), a placement phase with empty pools, so
     * armies can only come from trading cards.
     */
    private void conquer(byte from, byte to, short armies) {
	byte oldOwner = territories[to].owner;
	conquered = true;
	territories[from].troops -= armies;
	territories[to].troops = armies;
	territories[to].owner = territories[from].owner;
	territories[to].active = true;
	boolean wiped = true;
	// 'to' already has its new owner, so this scan finds only what the old owner has left.
	for (byte b = 0; b < 42; ++b) {
	    if (territories[b].owner == oldOwner) {
		wiped = false;
		break;
	    }
	}
	if (wiped) {
	    eliminated[oldOwner] = 1;
	    byte newOwner = territories[from].owner;
	    while (playerCards[oldOwner].size() > 0) {
		playerCards[newOwner].addElement(playerCards[oldOwner].lastElement());
		playerCards[oldOwner].removeElementAt(playerCards[oldOwner].size() - 1);
	    }
	    setInfo(getSeatName(oldOwner) + " was eliminated.");
	    if (playerCards[territories[from].owner].size() > 5)
		beginReinforce(false);
	}
	updateTerritoryImage(to);
    }
    /**
     * Decides whether this client runs the AI for empty seats. At the first empty seat it finds
     * the lowest occupied seat and sets isStarted only if that seat holds this client's player;
     * with every seat taken, isStarted is set for seat 0 outside partner mode. An AiPlayer is
     * created for each empty seat only when isStarted is set.
     */
    private void updateSubPanels() {
	boolean allSeated = true;
	isStarted = false;
    label40:
	for (byte b = 0; b < 6; ++b) {
	    if (game.currentPlayer.table.players[b] == null) {
		allSeated = false;
		for (byte b1 = 0; b1 < 6; ++b1) {
		    if (game.currentPlayer.table.players[b1] != null) {
			if (game.currentPlayer.table.players[b1] == game.currentPlayer) {
			    isStarted = true;
			    break label40;
			}
			isStarted = false;
			break label40;
		    }
		}
	    }
	}
	if (allSeated && currentPlayer == 0 && !partnerMode)
	    isStarted = true;
	for (byte b = 0; b < 6; ++b) {
	    if (game.currentPlayer.table.players[b] == null && isStarted)
		subPanels[b] = new AiPlayer(this, b);
	    else
		subPanels[b] = null;
	}
    }
    /**
     * Turns mapImage into per-row runs. A pixel whose low 24 bits lie in 1..42 belongs to that
     * value minus one, and neighbouring pixels with the same value form a Position(start, end,
     * territory) that closes when the value changes, a non-territory pixel appears or the row
     * ends. Example: a row 0,0,5,5,5,7,0 gives runs 2..4 for territory 4 and 5..5 for territory 6.
     */
    private void scanMapRegions() {
	int width = GameConfig.boardWidth;
	int height = GameConfig.boardHeight;
	int start = -1;
	byte id = -1;
	// grabPixels blocks until the pixels are copied into mapPixels; if it is interrupted no runs
	// are built and territoryAt returns -1 everywhere.
	PixelGrabber grabber = new PixelGrabber(mapImage, 0, 0, width, height, mapPixels, 0, width);
	try {
	    grabber.grabPixels();
	} catch (InterruptedException e) {
	    System.err.println("interrupted waiting for pixels!");
	    return;
	}
	// collect the horizontal runs of each territory id, row by row
	for (int y = 0; y < height; ++y) {
	    int x;
	    for (x = 0; x < width; ++x) {
		if ((mapPixels[y * width + x] & 0xFFFFFF) > 0 && (mapPixels[y * width + x] & 0xFFFFFF) <= territories.length) {
		    if (start == -1) {
			start = x;
			// The byte cast keeps only the low byte, which equals the full value because of the
			// range check, so comparing the low byte with id is enough.
			id = (byte)mapPixels[y * width + x];
		    } else if ((mapPixels[y * width + x] & 0xFF) != id) {
			if (continentRegions[y] == null)
			    continentRegions[y] = new Vector(5, 5);
			continentRegions[y].addElement(new Position(this, start, x - 1, (byte)(id - 1)));
			start = x;
			id = (byte)mapPixels[y * width + x];
		    }
		} else if (start != -1) {
		    if (continentRegions[y] == null)
			continentRegions[y] = new Vector(5, 5);
		    continentRegions[y].addElement(new Position(this, start, x - 1, (byte)(id - 1)));
		    start = -1;
		    id = -1;
		}
	    }
	    // Closes a run that reaches the right edge; x equals width here, so the run ends on the
	    // last column, and the reset keeps runs from spanning rows.
	    if (start != -1) {
		if (continentRegions[y] == null)
		    continentRegions[y] = new Vector(5, 5);
		continentRegions[y].addElement(new Position(this, start, x - 1, (byte)(id - 1)));
		start = -1;
		id = -1;
	    }
	}
    }
    
    /**
     * Rebuilds the whole background: passes mapImage through grayFilter, waits on the tracker
     * until the result is ready, creates backgroundImage and gridGraphics if either is missing,
     * and draws the result into them. paint calls it whenever refresh has dropped backgroundImage.
     */
    private synchronized void renderMap() {
	ImageProducer source = mapImage.getSource();
	Image image = createImage(new FilteredImageSource(source, grayFilter));
	tracker.addImage(image, 1);
	try {
	    tracker.waitForID(1);
	} catch (InterruptedException e) {}
	tracker.removeImage(image, 1);
	if (gridGraphics == null || backgroundImage == null) {
	    backgroundImage = createImage(GameConfig.boardWidth, GameConfig.boardHeight);
	    gridGraphics = backgroundImage.getGraphics();
	}
	gridGraphics.drawImage(image, 0, 0, this);
	image.flush();
    }
    /**
     * Rolls one round and adds each side's losses into the out-parameters as negative numbers.
     * Unused dice stay 0; after sortBytes, slot 0 of each side is compared, and slot 1 as well
     * when both sides rolled two or more. A pair goes to the attacker only on a strictly higher
     * die, so ties cost the attacker. Example: attacker slots 6,3 against defender slots 5,3 cost
     * each side one army.
     */
    final void rollBattle(short attackCount, short defendCount, short[] attackerResult, short[] defenderResult) {
	attackerDice[2] = 0;
	attackerDice[1] = 0;
	attackerDice[0] = 0;
	defenderDice[1] = 0;
	defenderDice[0] = 0;
	for (short s = 0; s < attackCount; ++s)
	    attackerDice[s] = rollDie();
	for (short s = 0; s < defendCount; ++s)
	    defenderDice[s] = rollDie();
	GameUtils.sortBytes(attackerDice, false);
	GameUtils.sortBytes(defenderDice, false);
	short s = (short)Math.min((byte)attackCount, (byte)defendCount);
	if (attackerDice[0] > defenderDice[0]) {
	    --defenderResult[0];
	} else {
	    --attackerResult[0];
	}
	if (s == 2) {
	    if (attackerDice[1] > defenderDice[1]) {
		--defenderResult[0];
	    } else {
		--attackerResult[0];
	    }
	}
    }
    /**
     * Sets bit 1, 2 or 4 when the card in slot 0, 1 or 2 is a territory card whose territory
     * player owns; jokers never set a bit. Example: cards 5, 43 and 12 with 5 and 12 owned give 1
     * | 4 = 5. It runs only after isValidCardSet, so no slot is -1, and command 2 adds two armies
     * for each bit.
     */
    final byte selectedCardMask(byte player) {
	byte b = 0;
	if (selectedCards[0] < 42 && territories[selectedCards[0]].owner == player)
	    b = 1;
	if (selectedCards[1] < 42 && territories[selectedCards[1]].owner == player)
	    b |= 2;
	if (selectedCards[2] < 42 && territories[selectedCards[2]].owner == player)
	    b |= 4;
	return b;
    }
    
    /**
     * Returns how many armies one click places. The disabled step button is the chosen step, so 1,
     * 5 or 10 caps amount, and with A chosen, as beginReinforce leaves it, the whole amount goes
     * at once. Example: amount 7 with step 5 places 5, then 2 on the next click.
     */
    private short clampStep(short amount) {
	if (!oneEnabled)
	    return (amount <= 0) ? amount : 1;
	if (!fiveEnabled)
	    return (amount < 5) ? amount : 5;
	if (!tenEnabled)
	    return (amount < 10) ? amount : 10;
	return amount;
    }
    /**
     * Returns the player's territory with the most troops among those whose neighbours all share
     * its owner, or -1 when none has more than zero troops; on equal counts the lower index is
     * kept.
     */
    final byte findAttackSource(byte player, boolean flag) {
	byte b = -1;
	short s = 0;
	for (byte b1 = 0; b1 < 42; ++b1) {
	    if ((territories[b1].owner == player) && (!hasHostileNeighbour(b1)) && (territories[b1].troops > s)) {
		b = b1;
		s = territories[b1].troops;
	    }
	}
	return b;
    }
    /**
     * Number of territories owned by seat p; passing -1 counts unclaimed ones.
     */
    final byte countTerritories(byte p) {
	byte count = 0;
	for (byte i = 0; i < 42; i++)
	    if (territories[i].owner == p)
		count++;
	return count;
    }
    /**
     * Maps a board point to a territory index through that row's runs, treating each run's x and y
     * as its first and last column; points off the board, on rows without runs or between runs
     * give -1.
     */
    private byte territoryAt(int x, int y) {
	Object v = null;
	if (x < 0 || x >= GameConfig.boardWidth || y < 0 || y >= GameConfig.boardHeight)
	    return -1;
	if (continentRegions[y] == null)
	    return -1;
	for (byte b = 0; b < continentRegions[y].size(); b++) {
	    Position p = (Position)continentRegions[y].elementAt(b);
	    if (x >= p.x && x <= p.y)
		return p.value;
	}
	return -1;
    }
    /**
     * Armies for the count-th trade under schedule 1: 2 plus twice count up to count 5, then 5
     * times (count - 3). Examples: 1 gives 4, 5 gives 12, 6 gives 15, 7 gives 20. Any other set
     * gives 0; paint shows this value for the next trade.
     */
    private static int cardBonusArmies(byte set, byte count) {
	count = (byte)Math.abs(count);
	if (set == 1) {
	    if (count < 6)
		return 2 + (count << 1);
	    return 5 * (count - 3);
	}
	return 0;
    }
    /**
     * Quick check whether a hand could hold a set: never below three cards, always at five or more
     * (five cards over three symbols hold three alike or one of each), and for three or four cards
     * the isValidCardSet symbol test over the whole hand. canFormCardSet follows with an exact
     * search.
     */
    private boolean hasCardSet(byte player) {
	if (playerCards[player].size() < 3)
	    return false;
	if (playerCards[player].size() > 4)
	    return true;
	byte soldiers = 0;
	byte horses = 0;
	byte cannons = 0;
	for (byte b = 0; b < playerCards[player].size(); ++b) {
	    switch (cardSymbols[((Byte)playerCards[player].elementAt(b)).byteValue()]) {
	    case -1:
		++soldiers;
		++horses;
		++cannons;
		break;
	    case 0:
		++soldiers;
		break;
	    case 1:
		++horses;
		break;
	    case 2:
		++cannons;
		break;
	    }
	}
	if (soldiers <= 2 && horses <= 2 && cannons <= 2 && (soldiers <= 0 || horses <= 0 || cannons <= 0))
	    return false;
	return true;
    }
    /**
     * True while any territory still has owner -1; command 0 uses it to switch phase 1 to phase 2.
     */
    private boolean hasUnclaimedTerritory() {
	for (byte b = 0; b < 42; ++b) {
	    if (territories[b].owner == -1)
		return true;
	}
	return false;
    }
    
    /**
     * True if any listed neighbour (-1 fills unused slots among the six) has a different owner,
     * unclaimed territories included.
     */
    final boolean hasHostileNeighbour(byte territory) {
	for (byte b = 0; b < 6; ++b) {
	    if ((territories[territory].neighbors[b] != -1) &&
		(territories[territories[territory].neighbors[b]].owner != territories[territory].owner))
		return true;
	}
	return false;
    }
    
    /**
     * Reads a full snapshot in fixed order: seat to move, trade count, six eliminated flags, 42
     * owners, 42 troop counts, the deck as a count and its cards, six hand sizes, then each hand's
     * cards. setSize fits each Vector to its count before setElementAt fills it, so the stream
     * must match those counts exactly. The background is rebuilt afterwards.
     */
    @Override
    public final synchronized void startRound() throws IOException {
	ownSeat = game.inputStream.readByte();
	cardSetCount = game.inputStream.readByte();
	for (byte b = 0; b < 6; ++b)
	    eliminated[b] = game.inputStream.readByte();
	for (byte b = 0; b < 42; ++b)
	    territories[b].owner = game.inputStream.readByte();
	for (byte b = 0; b < 42; ++b)
	    territories[b].troops = game.inputStream.readShort();
	cardDeck.setSize(readCount());
	for (byte b = 0; b < cardDeck.size(); ++b)
	    cardDeck.setElementAt(new Byte(game.inputStream.readByte()), b);
	for (byte b = 0; b < 6; ++b)
	    playerCards[b].setSize(readCount());
	for (byte b = 0; b < 6; ++b) {
	    for (byte b1 = 0; b1 < playerCards[b].size(); ++b1)
		playerCards[b].setElementAt(new Byte(game.inputStream.readByte()), b1);
	}
	renderMap();
	repaint();
    }
    
    /**
     * Reads a count byte and rejects negatives, which Vector.setSize cannot take.
     */
    private byte readCount() throws IOException {
	byte count = game.inputStream.readByte();
	if (count < 0)
	    throw new IOException("invalid card count: " + count);
	return count;
    }
    
    private static boolean isTerritory(short index) {
	return index >= 0 && index < 42;
    }
    
    /**
     * Applies one server command for seat 'player'. Commands 0, 1, 2 and 4 carry five shorts and
     * command 3 carries 42 army counts, and other commands read nothing more. A seat outside 0..5
     * stops after reading, so the stream stays aligned. Each branch checks its territory arguments
     * with isTerritory before indexing.
     */
    @Override
    public final synchronized void endRound() throws IOException {
	short arg1 = -1;
	short arg2 = -1;
	short arg3 = -1;
	short arg4 = -1;
	short arg5 = -1;
	short placed = 0;
	byte command = game.inputStream.readByte();
	byte player = game.inputStream.readByte();
	if ((command == 0) || (command == 1) || (command == 2) || (command == 4)) {
	    arg1 = game.inputStream.readShort();
	    arg2 = game.inputStream.readShort();
	    arg3 = game.inputStream.readShort();
	    arg4 = game.inputStream.readShort();
	    arg5 = game.inputStream.readShort();
	    if (debug)
		System.err.println("hdPlay: player" + player + "," + command + "," + arg1 + "," + arg2 + "," + arg3 + "," + arg4 + "," + arg5);
	} else if (command == 3) {
	    for (byte b = 0; b < 42; ++b)
		territoryArmyCounts[b] = game.inputStream.readShort();
	    if (debug)
		System.err.println("hdPlay: player" + player + "," + command);
	}
	if (player < 0 || player >= 6)
	    return;
	// Command 0 is one army claimed or placed in the opening. Phase 1 becomes 2 once every
	// territory is owned, and when no seat has armies left to place the first reinforcement starts
	// instead.
	if (command == 0) {
	    if (isTerritory(arg1)) {
		territories[arg1].owner = player;
		++territories[arg1].troops;
		--armiesToPlace[player];
		if ((phase == 1) && !hasUnclaimedTerritory())
		    phase = 2;
		setInfo(getSeatName(player) + " placed 1 army to " + territories[arg1].name + ".");
		nextPlayer();
		if ((currentPlayer == ownSeat) && !partnerMode)
		    setStatus("Please place army, armies remain = " + Integer.toString(armiesToPlace[currentPlayer]) + ".");
		else
		    setStatus("Wait " + getSeatName(ownSeat) + " to place army...");
		updateTerritoryImage((byte)arg1);
		if ((armiesToPlace[0] + armiesToPlace[1] + armiesToPlace[2] + armiesToPlace[3] + armiesToPlace[4] +
		     armiesToPlace[5]) == 0) {
		    beginReinforce(true);
		    return;
		}
		// Lets this client's AI act when the next seat is one it plays.
		if (subPanels[ownSeat] != null) {
		    subPanels[ownSeat].placeRandomly();
		}
		if ((currentPlayer == ownSeat) && !partnerMode) {
		    myTurn = true;
		}
	    }
	} else if (command == 1) {
	    if (!isTerritory(arg1) || !isTerritory(arg2))
		return;
	    if ((arg5 == 0))
		setInfo(territories[arg1].name + " attacked " + territories[arg2].name + ".");
	    else
		setInfo(getSeatName(player) + " captured " + territories[arg2].name + ".");
	    showBattle = true;
	    battleFrom = (byte)arg1;
	    battleTo = (byte)arg2;
	    attackerLoss = arg3;
	    defenderLoss = arg4;
	    repaint();
	    // Losses are negative, so adding them shrinks both armies.
	    territories[arg1].troops += arg3;
	    territories[arg2].troops += arg4;
	    // In the cases tested here, Move is switched off when no other territory of the attacking
	    // owner has more than one army.
	    if ((currentPlayer == player && !partnerMode &&
		 (territories[battleFrom].troops == 2 && arg5 == 1)) ||
		(territories[battleFrom].troops == 1 && arg5 == 0)) {
		// moving is disabled when no other territory of the owner has spare armies
		boolean movable = false;
		for (byte b = 0; b < 42; b++) {
		    if (b != battleFrom && territories[b].owner == territories[battleFrom].owner &&
			territories[b].troops > 1) {
			movable = true;
			break;
		    }
		}
		if (!movable)
		    canMove = false;
	    }
	    // A positive arg5 is a capture: conquer moves arg5 armies in and may eliminate the
	    // defender.
	    if (arg5 > 0) {
		conquer(battleFrom, battleTo, arg5);
	    }
	    if (currentPlayer == player && !partnerMode) {
		setStatus("Please attack.");
		myTurn = true;
	    } else {
		setStatus("Wait for " + getSeatName(player) + " to attack.");
	    }
	    if (subPanels[ownSeat] != null) {
		subPanels[ownSeat].planAttack();
	    }
	    repaint();
	} else if (command == 3) {
	    for (byte b = 0; b < 42; b++) {
		placed += (short)((territoryArmyCounts[b] - territories[b].troops));
		territories[b].troops = territoryArmyCounts[b];
		territories[b].bonus = 0;
	    }
	    phase = 5;
	    setInfo(getSeatName(player) + " finished placing " + Integer.toString(placed) + " armies.");
	    if (currentPlayer == player && !partnerMode) {
		setStatus("Please attack.");
		canEndTurn = true;
		canMove = true;
		myTurn = true;
	    } else {
		setStatus("Wait for " + getSeatName(player) + " to attack...");
	    }
	    if (subPanels[ownSeat] != null) {
		subPanels[ownSeat].planAttack();
	    }
	    repaint();
	} else if (command == 2) {
	    byte b = 0;
	    // Only masked slots must be territories; joker slots hold 42 or 43 and are never masked.
	    if (((arg4 & 0x1) != 0 && !isTerritory(arg1)) ||
		((arg4 & 0x2) != 0 && !isTerritory(arg2)) ||
		((arg4 & 0x4) != 0 && !isTerritory(arg3)))
		return;
	    if ((arg4 & 0x1) != 0) {
		b = (byte)(b + 2);
		territories[arg1].troops += 2;
	    }
	    if ((arg4 & 0x2) != 0) {
		b = (byte)(b + 2);
		territories[arg2].troops += 2;
	    }
	    if ((arg4 & 0x4) != 0) {
		b = (byte)(b + 2);
		territories[arg3].troops += 2;
	    }
	    transferCard(player, (byte)arg1);
	    transferCard(player, (byte)arg2);
	    transferCard(player, (byte)arg3);
	    setInfo(getSeatName(player) + " exchanged card and get " +
		    Integer.toString(cardBonusArmies(cardSet, cardSetCount) + b) + " armies.");
	    phase = 4;
	    reinforcements += (short)cardBonusArmies(cardSet, cardSetCount);
	    armiesLeft += (short)cardBonusArmies(cardSet, cardSetCount);
	    if (currentPlayer == player && !partnerMode) {
		setStatus("Please place armies.");
		myTurn = true;
	    } else {
		setStatus("Wait for " + getSeatName(ownSeat) + " to place armies.");
	    }
	    cardSetCount++;
	    if (subPanels[ownSeat] != null)
		subPanels[ownSeat].reinforce();
	    repaint();
	} else if (command == 4) {
	    if (arg3 > 0 && (!isTerritory(arg1) || !isTerritory(arg2)))
		return;
	    if (arg3 > 0) {
		territories[arg1].troops -= arg3;
		territories[arg2].troops += arg3;
	    }
	    
	    if ((arg4 != -1) && cardDeck.size() > 0) {
		playerCards[player].addElement(cardDeck.lastElement());
		cardDeck.removeElementAt(cardDeck.size() - 1);
	    }
	    if (arg3 > 0)
		setInfo(getSeatName(player) + " moved " + Integer.toString(arg3) + " armies from " + territories[arg1].name +
			" to " + territories[arg2].name + ".");
	    else
		setInfo(getSeatName(player) + " did not move any army.");
	    nextPlayer();
	    beginReinforce(true);
	}
    }
    @Override
    public final void playCard(byte player, byte card) {
    }
    /**
     * Out-of-range indices give false; otherwise only from's own neighbour list is searched, so
     * adjacency is read in that direction.
     */
    private boolean areAdjacent(byte from, byte to) {
	if (from < 0 || from >= 42 || to < 0 || to >= 42)
	    return false;
	for (byte b = 0; b < 6; b++) {
	    if (territories[from].neighbors[b] == to)
		return true;
	}
	return false;
    }
    /**
     * Loads the map and the three unit pictures from the resource archive under
     * GameConfig.baseUrl; a malformed URL returns early and leaves all four images unset.
     */
    private void loadResources() {
	URL url;
	ArchiveLoader loader;
	try {
	    url = new URL(GameConfig.baseUrl, "jars/wisk-resource.zip");
	} catch (MalformedURLException e) {
	    return;
	}
	loader = new ArchiveLoader(url);
	mapImage = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("wisk-table.gif"));
	unitImages[0] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("wisk-soldier.gif"));
	unitImages[1] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("wisk-horse.gif"));
	unitImages[2] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("wisk-cannon.gif"));
    }
    
    /**
     * Exact search for a trade. After the quick hasCardSet check it tries every triple i<j<k of
     * the hand in order, writing each into selectedCards and testing it with isValidCardSet. On
     * true, selectedCards holds the first valid triple; on false it holds the last triple tried,
     * or is untouched when hasCardSet fails.
     */
    final boolean canFormCardSet(byte player) {
	if (!hasCardSet(player))
	    return false;
	for (byte i = 0; i < playerCards[player].size() - 2; i++) {
	    selectedCards[0] = ((Byte)playerCards[player].elementAt(i)).byteValue();
	    for (byte j = (byte)(i + 1); j < playerCards[player].size() - 1; j++) {
		selectedCards[1] = ((Byte)playerCards[player].elementAt(j)).byteValue();
		for (byte k = (byte)(j + 1); k < playerCards[player].size(); k++) {
		    selectedCards[2] = ((Byte)playerCards[player].elementAt(k)).byteValue();
		    if (isValidCardSet())
			return true;
		}
	    }
	}
	return false;
    }
    /**
     * Starts a game from the server's deal: seat index, player count, seat to move, a skipped
     * byte, 44 deck cards appended to cardDeck and 42 territory card bytes. Each seat below the
     * player count gets initialArmies[playerCount - 1] armies and the rest get none. Phase 1 then
     * begins with the seat to move, which its AI answers at once if this client plays it.
     */
    @Override
    public final synchronized void nextTurn() throws IOException {
	seatIndex = game.inputStream.readByte();
	playerCount = game.inputStream.readByte();
	ownSeat = game.inputStream.readByte();
	game.inputStream.readByte();
	for (byte b = 0; b < 44; b++) {
	    deckCards[b] = game.inputStream.readByte();
	    cardDeck.addElement(new Byte(deckCards[b]));
	}
	for (byte b = 0; b < 42; b++)
	    territoryCards[b] = game.inputStream.readByte();
	for (byte b = 0; b < 6; b++)
	    armiesToPlace[b] = (b < playerCount) ? initialArmies[playerCount - 1] : 0;
	phase = 1;
	if ((phase == 1) || (phase == 2)) {
	    if ((currentPlayer == ownSeat) && !partnerMode)
		setStatus("Please place army, armies remain = " + Integer.toString(armiesToPlace[currentPlayer]) + ".");
	    else
		setStatus("Wait " + getSeatName(ownSeat) + " to place army...");
	}
	conquered = false;
	if (subPanels[ownSeat] != null)
	    subPanels[ownSeat].placeRandomly();
	if ((currentPlayer == ownSeat) && !partnerMode)
	    myTurn = true;
	repaint();
    }
    /**
     * Builds the whole frame in the room's off-screen buffer and copies it to the screen. The
     * frame holds the background, army labels (troops plus bonus not yet sent), seat list, status
     * bar, command buttons, card dialog and phase controls. A pending battle is then drawn
     * straight onto the screen over the copy, held for the pause and wiped by copying the buffer
     * again; clearing showBattle first makes it appear once.
     */
    @Override
    public final void paint(Graphics graphics) {
	// refresh drops backgroundImage, and the next paint rebuilds it here.
	if (backgroundImage == null)
	    renderMap();
	paintBackground(game.offscreenGraphics);
	Graphics g = game.offscreenGraphics;
	for (byte b = 0; b < territories.length; b++) {
	    if (territories[b] != null && territories[b].owner >= 0)
		GraphicsUtil.drawLabelBox(g,
					  territories[b].center.x,
					  territories[b].center.y,
					  15, 12, 1,
					  playerColors[territories[b].owner], Color.white, Color.black,
					  Integer.toString(territories[b].troops + territories[b].bonus), labelFont);
	}
	g = game.offscreenGraphics;
	int off = 0;
	Seat s;
	if ((s = game.currentPlayer.table) != null) {
	    // Seat rows sit 12 pixels apart: picture, hand size in the seat colour, and name, green
	    // for the seat to move and struck through once eliminated.
	    for (byte b = 0; b < s.seatCount; b++) {
		if (s.players[b] != null)
		    g.drawImage(Assets.suitImages[s.players[b].imageIndex], 208, off, 10, 12, this);
		GraphicsUtil.drawLabelBox(g, 218, off, 15, 12, 1,
					  playerColors[b], Color.black, Color.black,
					  Integer.toString(playerCards[b].size()), labelFont);
		if (b == ownSeat)
		    g.setColor(Color.green);
		else
		    g.setColor(Color.white);
		g.setFont(tabFont);
		g.drawString(getSeatName(b), 238, off + 10);
		if (eliminated[b] == 1)
		    g.drawLine(238, off + 7, 238 + g.getFontMetrics().stringWidth(getSeatName(b)), off + 7);
		off += 12;
	    }
	}
	g = game.offscreenGraphics;
	g.setColor(Color.white);
	g.fill3DRect(0, getSize().height - 15, getSize().width - 40, 15, false);
	g.fill3DRect(getSize().width - 40, getSize().height - 15, 40, 15, false);
	g.setFont(statusFont);
	g.setColor(Color.black);
	g.drawString(statusText.toString() + " | " + infoText.toString(), 2, getSize().height - 3);
	// The right-hand box shows the armies the next card trade would give.
	g.drawString("Wisk:" + Integer.toString(cardBonusArmies(cardSet, cardSetCount)), getSize().width - 38, getSize().height - 3);
	g = game.offscreenGraphics;
	drawButton(g, endTurnButton, "End Turn", canEndTurn);
	drawButton(g, moveButton, "Move", canMove);
	drawButton(g, cardButton, "Card", canCard);
	drawButton(g, optionButton, "Option", false);
	g = game.offscreenGraphics;
	drawExchangeDialog(game.offscreenGraphics);
	g = game.offscreenGraphics;
	// Placement panel: armiesLeft beside "Anywhere" and each continent pool beside its name,
	// placed by continent index (Asia 1, Africa 0 and Europe 3 on the left; Australia 2, S.America
	// 5 and N.America 4 on the right).
	if ((phase == 4) && !exchangeOpen && myTurn) {
	    GraphicsUtil.drawLabelBox(g, 115, 275, 16, 10, 1,
				      Color.white, Color.black, Color.black,
				      Integer.toString(armiesLeft), labelFont);
	    GraphicsUtil.drawLabelBox(g, 89, 290, 12, 10, 1, Color.white, Color.black, Color.black,
				      Integer.toString(armiesPerContinent[1]), labelFont);
	    GraphicsUtil.drawLabelBox(g, 140, 290, 12, 10, 1, Color.white, Color.black, Color.black,
				      Integer.toString(armiesPerContinent[2]), labelFont);
	    GraphicsUtil.drawLabelBox(g, 89, 300, 12, 10, 1, Color.white, Color.black, Color.black,
				      Integer.toString(armiesPerContinent[0]), labelFont);
	    GraphicsUtil.drawLabelBox(g, 140, 300, 12, 10, 1, Color.white, Color.black, Color.black,
				      Integer.toString(armiesPerContinent[5]), labelFont);
	    GraphicsUtil.drawLabelBox(g, 89, 310, 12, 10, 1, Color.white, Color.black, Color.black,
				      Integer.toString(armiesPerContinent[3]), labelFont);
	    GraphicsUtil.drawLabelBox(g, 140, 310, 12, 10, 1, Color.white, Color.black, Color.black,
				      Integer.toString(armiesPerContinent[4]), labelFont);
	    g.setColor(Color.white);
	    g.drawString("Anywhere", 135, 283);
	    g.drawString("Asia", 105, 298);
	    g.drawString("Africa", 105, 308);
	    g.drawString("Europe", 105, 318);
	    g.drawString("Australia", 156, 298);
	    g.drawString("S.America", 156, 308);
	    g.drawString("N.America", 156, 318);
	    drawButton(g, oneButton, "1", oneEnabled);
	    drawButton(g, fiveButton, "5", fiveEnabled);
	    drawButton(g, tenButton, "10", tenEnabled);
	    drawButton(g, aButton, "A", aEnabled);
	    drawButton(g, resetButton, "Reset", resetEnabled);
	    drawButton(g, okButton, "OK", okEnabled);
	}
	// During an attack or move drag, the unit image for attackMode is drawn at half size, centred
	// on the pointer.
	g = game.offscreenGraphics;
	// attack marker
	if ((phase == 5 || phase == 7) && attackFrom >= 0)
	    g.drawImage(unitImages[attackMode],
			dragX - unitImages[attackMode].getWidth(this) / 4,
			dragY - unitImages[attackMode].getHeight(this) / 4,
			unitImages[attackMode].getWidth(this) / 2,
			unitImages[attackMode].getHeight(this) / 2, this);
	// The chosen mode is drawn as a disabled button with a white label, which marks the selection.
	g = game.offscreenGraphics;
	// attack mode selection:
	if (myTurn && phase == 5 && !exchangeOpen) {
	    drawButton(g, onceButton, "Once", (attackMode != 0));
	    drawButton(g, conquerButton, "Conquer", (attackMode != 1));
	    drawButton(g, conquerMoveButton, "Conq & Move", (attackMode != 2));
	}
	g = game.offscreenGraphics;
	// Slider for phases 6 and 8: the track runs 100 pixels from moveBar.x with moveMin and moveMax
	// at its ends, and clicking the Move bar confirms moveArmies.
	if ((phase == 6 || phase == 8) && myTurn) {
	    drawButton(g, moveBar, "Move", true);
	    int bx = moveBar.x;
	    int by = moveBar.y;
	    GraphicsUtil.drawLabelBox(g, moveBar.x + moveBar.width + 10, moveBar.y, 20, 14, 1,
				      Color.white, Color.black, Color.black,
				      Integer.toString(moveArmies), statusFont);
	    g.setColor(Color.white);
	    g.drawLine(bx, by + 20, bx + 100, by + 20);
	    g.drawLine(bx, by + 18, bx, by + 22);
	    g.drawLine(bx + 100, by + 18, bx + 100, by + 22);
	    g.drawString(Integer.toString(moveMin), bx - 5, by + 35);	
	    g.drawString(Integer.toString(moveMax), bx + 100 - 5, by + 35);	
	    g.setColor(Color.lightGray);
	    g.fillPolygon(moveMarker);
	    g.setColor(Color.black);
	    g.drawPolygon(moveMarker);
	}
	graphics.drawImage(game.logStream, 0, 0, this);
	if (showBattle) {
	    showBattle = false;
	    graphics.setFont(labelFont);
	    graphics.setColor(Color.black);
	    if (attackerLoss != 0)
		graphics.drawString(Integer.toString(attackerLoss), territories[battleFrom].center.x + 7, territories[battleFrom].center.y);
	    if (defenderLoss != 0)
		graphics.drawString(Integer.toString(defenderLoss), territories[battleTo].center.x + 7, territories[battleTo].center.y);
	    graphics.drawLine(territories[battleFrom].center.x + 8, territories[battleFrom].center.y + 6, territories[battleTo].center.x + 8, territories[battleTo].center.y + 6);
	    pause(1000);
	    graphics.drawImage(game.logStream, 0, 0, this);
	}
    }
    
    /**
     * Draws a raised grey button with its label centred; a disabled button keeps its shape and
     * shows the label in white, and nothing is stored.
     */
    private static void drawButton(Graphics graphics, Rectangle rect, String label, boolean enabled) {
	graphics.setFont(smallFont6);
	graphics.setColor(Color.lightGray);
	graphics.fill3DRect(rect.x, rect.y, rect.width, rect.height, true);
	if (enabled)
	    graphics.setColor(Color.black);
	else
	    graphics.setColor(Color.white);
	graphics.drawString(label, rect.x + GraphicsUtil.centeredTextX(graphics, label, rect.width), rect.y + GraphicsUtil.textBaseline(graphics, rect.height));
    }
    
    /**
     * Lays the current player's cards out five per row, 95 pixels across and 120 down, the same
     * grid handleClick uses for hits, so both must change together. Selected cards are drawn
     * inverted. Territory cards show their symbol at four fifths size and their name, with '*'
     * when currentPlayer owns it (worth two extra armies), and jokers show all three pictures.
     */
    private void drawExchangeDialog(Graphics graphics) {
	if (!exchangeOpen) return;
	graphics.setColor(Color.lightGray);
	graphics.fill3DRect(exchangeArea.x, exchangeArea.y, exchangeArea.width, exchangeArea.height, true);
	for (byte b = 0; b < playerCards[currentPlayer].size(); b++) {
	    int bx = exchangeArea.x + 10;
	    int by = exchangeArea.y + 10;
	    int column = b % 5;
	    bx += column * 95;
	    by += (b / 5) * 120;
	    byte card = ((Byte)playerCards[currentPlayer].elementAt(b)).byteValue();
	    int x = bx; int y = by;
	    Graphics g = graphics;
	    if (selectedCards[0] == card || selectedCards[1] == card ||
		selectedCards[2] == card)
		g.setColor(Color.black);
	    else
		g.setColor(Color.white);
	    g.fillRoundRect(x, y, 80, 110, 10, 10);
	    g.setFont(cardFont);
	    if (selectedCards[0] == card || selectedCards[1] == card ||
		selectedCards[2] == card)
		g.setColor(Color.white);
	    else
		g.setColor(Color.black);
	    if (card < 42) {
		int w = (unitImages[cardSymbols[card]].getWidth(this) << 2) / 5;
		int h = (unitImages[cardSymbols[card]].getHeight(this) << 2) / 5;
		g.drawImage(unitImages[cardSymbols[card]], x + (80 - w) / 2, y + (75 - h) / 2, w, h, this);
		int length;
		// Names longer than 12 characters are split at the first space onto two lines; every such
		// name in the territory table contains a space.
		if ((length = territories[card].name.length()) <= 12) {
		    g.drawString(territories[card].name + (territories[card].owner == currentPlayer ? "*" : ""),
				 x + GraphicsUtil.centeredTextX(g, territories[card].name, 80), y + 100);
		} else {
		    int space = territories[card].name.indexOf(" ");
		    // print out the first part
		    g.drawString(territories[card].name.substring(0, space),
				 x + GraphicsUtil.centeredTextX(g, territories[card].name.substring(0, space), 80), y + 85);
		    g.drawString(territories[card].name.substring(space + 1, length) +
				 (territories[card].owner == currentPlayer ? "*" : ""),
				 x + GraphicsUtil.centeredTextX(g, territories[card].name.substring(space + 1, length), 80), y + 100);
		}
	    } else { // joker
		g.drawImage(unitImages[0], x + 2, y + 5, 28, 60, this);
		g.drawImage(unitImages[1], x + 2 + 33, y + 5, 40, 60, this);
		g.drawImage(unitImages[2], x + 13, y + 70, 55, 36, this);
	    }
	}
	drawButton(graphics, exchangeButton, "Exchange", exchangeReady);
	drawButton(graphics, quitButton, "Quit", true);
    }
    /**
     * Moves the matching card from the player's hand to the front of the deck, away from the end
     * draws take from; a number not in the hand changes nothing.
     */
    private void transferCard(byte player, byte card) {
	for (byte b = 0; b < playerCards[player].size(); b++) {
	    if (((Byte)playerCards[player].elementAt(b)).byteValue() == card) {
		cardDeck.insertElementAt(playerCards[player].elementAt(b), 0);
		playerCards[player].removeElementAt(b);
	    }
	}
    }
    
    /**
     * Restores the default cursor and drops the background image so the next paint rebuilds the
     * map.
     */
    @Override
    public final void refresh() {
	setCursor(Cursor.getDefaultCursor());
	backgroundImage = null;
    }
    
    @Override
    public final void onSeatChanged(byte seat) {
    }
    /**
     * Redraws one territory after a change: crops mapImage to the territory's bounds, passes the
     * crop through grayFilter, waits for it on the tracker and draws it into the background at the
     * same spot. It needs the gridGraphics made by an earlier renderMap.
     */
    private synchronized void updateTerritoryImage(byte territory) {
	ImageProducer source = mapImage.getSource();
	CropImageFilter filter = new CropImageFilter(territories[territory].bounds.x, territories[territory].bounds.y, territories[territory].bounds.width, territories[territory].bounds.height);
	FilteredImageSource croppedSource = new FilteredImageSource(source, filter);
	Image image = createImage(new FilteredImageSource(croppedSource, grayFilter));
	tracker.addImage(image, 1);
	try {
	    tracker.waitForID(1);
	} catch (InterruptedException e) {
	}
	tracker.removeImage(image, 1);
	gridGraphics.drawImage(image, territories[territory].bounds.x, territories[territory].bounds.y, this);
	image.flush();
	repaint();
    }
    /**
     * nextInt % 6 lies in -5..5, so its absolute value plus one gives 1 to 6.
     */
    private static byte rollDie() {
	return (byte)(Math.abs(GameConfig.random.nextInt() % 6) + 1);
    }
    /**
     * Places the marker tip at moveBar.x plus 100 times (moveArmies - moveMin) / (moveMax -
     * moveMin), or at the right end when the range is one value, and after the first call rewrites
     * the five points of the existing Polygon. Example: min 3, max 13 and moveArmies 8 put the tip
     * 50 pixels in.
     */
    private void updateMoveArrow() {
	int bx = moveBar.x + ((moveMax == moveMin) ? 100 : 100 * (moveArmies - moveMin) / (moveMax - moveMin));
	int by = moveBar.y + 16;
	if (moveMarker.npoints == 0) {
	    moveMarker.addPoint(bx, by);
	    moveMarker.addPoint(bx - 3, by + 3);
	    moveMarker.addPoint(bx - 3, by + 8);
	    moveMarker.addPoint(bx + 3, by + 8);
	    moveMarker.addPoint(bx + 3, by + 3);
	} else {
	    moveMarker.xpoints[0] = bx;
	    moveMarker.ypoints[0] = by;
	    moveMarker.xpoints[1] = bx - 3;
	    moveMarker.ypoints[1] = by + 3;
	    moveMarker.xpoints[2] = bx - 3;
	    moveMarker.ypoints[2] = by + 8;
	    moveMarker.xpoints[3] = bx + 3;
	    moveMarker.ypoints[3] = by + 8;
	    moveMarker.xpoints[4] = bx + 3;
	    moveMarker.ypoints[4] = by + 3;
	}
    }
    private void setInfo(String text) {
	infoText.setLength(0);
	infoText.append(text);
    }
    private void setStatus(String text) {
	statusText.setLength(0);
	statusText.append(text);
    }
    /**
     * Advances ownSeat to the next seat below playerCount that is not eliminated, trying at most
     * six seats, and plays a sound when isMyTurn reports true. Example: with four players, ownSeat
     * 3 and seat 0 eliminated, it stops at 1.
     */
    private void nextPlayer() {
	for (byte b = 0; b < 6; b++) {
	    ownSeat = (byte)((ownSeat + 1) % playerCount);
	    if (eliminated[ownSeat] == 0)
		break;
	}
	if (isMyTurn())
	    GraphicsUtil.playSound((byte)1);
    }
    private static void pause(int millis) {
	try {
	    Thread.sleep(1000L );
	} catch (InterruptedException e) {}
    }
    /**
     * Enters phase 4 for the seat to move, turns off End Turn and Move, clears conquered and
     * resets the step to 'A'. With computeArmies, the anywhere pool is a third of the seat's
     * territories (at least 3), plus a pool for each continent it owns wholly; otherwise every
     * pool is zero. Example: 14 territories and all of Australia give 4 anywhere and 2 for
     * Australia.
     */
    private void beginReinforce(boolean computeArmies) {
	phase = 4;
	canEndTurn = false;
	canMove = false;
	conquered = false;
	tenEnabled = true;
	fiveEnabled = true;
	oneEnabled = true;
	aEnabled = false;
	okEnabled = false;
	if (computeArmies) {
	    byte seat = ownSeat;
	    byte owned = 0;
	    for (byte b = 0; b < territories.length; b++) {
		if (territories[b].owner == seat)
		    owned++;
	    }
	    byte third;
	    armiesLeft = reinforcements = (short)((third = (byte)(owned / 3)) < 3 ? 3 : third);
	    for (byte c = 0; c < 6; c++) {
		continentBonus[c] = 0;
		boolean ownsAll = true;
		for (byte t = 0; t < continentTerritories[c].length; t++) {
		    if (territories[continentTerritories[c][t]].owner != seat) {
			ownsAll = false;
			break;
		    }
		}
		if (ownsAll)
		    continentBonus[c] = continentBonuses[c];
	    }
	    // continentBonus keeps the original amounts so Reset can refill armiesPerContinent from
	    // it.
	    System.arraycopy(continentBonus, 0, armiesPerContinent, 0, 6);
	} else {
	    reinforcements = 0;
	    armiesLeft = 0;
	    for (byte b = 0; b < 6; b++)
		armiesPerContinent[b] = continentBonus[b] = 0;
	}
	if ((currentPlayer == ownSeat) && !partnerMode) {
	    setStatus("Please place armies.");
	    myTurn = true;
	} else {
	    setStatus("Wait for " + getSeatName(ownSeat) + " to place armies.");
	}
	if (subPanels[ownSeat] != null)
	    subPanels[ownSeat].reinforce();
	repaint();
    }
    
    /**
     * Skips the default background clearing, since paint covers the whole panel with the buffer.
     */
    @Override
    public final void update(Graphics graphics) {
	paint(graphics);
    }
    
    /**
     * Handles a click in order: the card dialog first (it covers the board), then the Card button,
     * then the turn check, then the current phase. Claims, attacks and moves are not applied here:
     * the click sends a packet with myTurn cleared, and the server's echo through endRound updates
     * the board. Phase 4 edits only local bonus values until OK sends them.
     */
    final void handleClick(MouseEvent evt) {
	int mx = evt.getX();
	int my = evt.getY();
	byte clicked = territoryAt(mx, my);
	if (exchangeOpen) {
	    if (GraphicsUtil.rectContains(mx, my, quitButton)) {
		exchangeOpen = false;
		exchangeReady = false;
		repaint();
		return;
	    }
	    // Clicks use the dialog's grid: a chosen card leaves its slot, any other fills the first
	    // empty slot, and a fourth pick is ignored.
	    if (exchangeReady) {
		byte p = currentPlayer;
		byte i = 0, card = -1;
		for (; i < playerCards[p].size(); i++) {
		    if (GameUtils.isInsideRect(mx, my,
					 exchangeArea.x + 10 + i % 5 * 95,
					 exchangeArea.y + 10 + i / 5 * 120,
					 80, 110)) {
			card = ((Byte)playerCards[p].elementAt(i)).byteValue();
			break;
		    }
		}
		if (card != -1) {
		    if (selectedCards[0] == card) selectedCards[0] = -1;
		    else if (selectedCards[1] == card) selectedCards[1] = -1;
		    else if (selectedCards[2] == card) selectedCards[2] = -1;
		    else if (selectedCards[0] == -1) selectedCards[0] = card;
		    else if (selectedCards[1] == -1) selectedCards[1] = card;
		    else if (selectedCards[2] == -1) selectedCards[2] = card;
		    repaint();
		    return;
		}
	    }
	    // Exchange sends command 2 with the three cards and the ownership mask for the seat to
	    // move.
	    if (exchangeReady && GraphicsUtil.rectContains(mx, my, exchangeButton)) {
		if (isValidCardSet()) {
		    myTurn = false;
		    exchangeReady = false;
		    game.sendBytes(PacketFactory.build(20, (byte)2, currentPlayer, (short)selectedCards[0], (short)selectedCards[1], (short)selectedCards[2], (short)selectedCardMask(ownSeat), (short)-1));
		    repaint(exchangeButton.x, exchangeButton.y, exchangeButton.width, exchangeButton.height);
		}
	    }
	    return;
	}
	if (canCard && GraphicsUtil.rectContains(mx, my, cardButton)) {
	    // The dialog always opens to show the hand, but cards can be picked only on the local turn
	    // in phase 4 when hasCardSet allows a set.
	    exchangeReady = myTurn & hasCardSet(currentPlayer) & phase == 4;
	    selectedCards[0] = selectedCards[1] = selectedCards[2] = -1;
	    exchangeOpen = true;
	    repaint();
	    return;
	}
	if (!myTurn) {
	    game.appendChatText("Error> Wait, not your turn!");
	    return;
	}
	// In phase 1 only an unclaimed territory can be taken; in phase 2 only one's own territory
	// gets the army.
	if (phase == 1 || phase == 2) {
	    if (ownSeat != currentPlayer)
		return;
	    if (clicked < 0)
		return;
	    if (territories[clicked].owner != -1 && territories[clicked].owner != currentPlayer)
		return;
	    if (phase == 1 && territories[clicked].owner != -1) {
		game.appendChatText("Error> Please claim territory first!!!");
		return;
	    }
	    myTurn = false;
	    game.sendBytes(PacketFactory.build(20, (byte)0, currentPlayer, (short)clicked, (short)-1, (short)-1, (short)-1, (short)-1));
	} else if (phase == 4) {
	    // Each step button disables itself and enables the other three, which is how clampStep
	    // learns the step.
	    if (GraphicsUtil.rectContains(mx, my, oneButton) && oneEnabled) {
		oneEnabled = false;
		aEnabled = true;
		tenEnabled = true;
		fiveEnabled = true;
		repaint(oneButton.x, oneButton.y, 60, 15);
		return;
	    } else if (GraphicsUtil.rectContains(mx, my, fiveButton) && fiveEnabled) {
		fiveEnabled = false;
		aEnabled = true;
		tenEnabled = true;
		oneEnabled = true;
		repaint(oneButton.x, oneButton.y, 60, 15);
		return;
	    } else if (GraphicsUtil.rectContains(mx, my, tenButton) && tenEnabled) {
		tenEnabled = false;
		aEnabled = true;
		fiveEnabled = true;
		oneEnabled = true;
		repaint(oneButton.x, oneButton.y, 60, 15);
		return;
	    } else if (GraphicsUtil.rectContains(mx, my, aButton) && aEnabled) {
		aEnabled = false;
		tenEnabled = true;
		fiveEnabled = true;
		oneEnabled = true;
		repaint(oneButton.x, oneButton.y, 60, 15);
		return;
	    } else if (GraphicsUtil.rectContains(mx, my, resetButton)) {
		okEnabled = false;
		for (byte b = 0; b < territories.length; b++)
		    territories[b].bonus = 0;
		armiesLeft = reinforcements;
		for (byte b = 0; b < 6; b++)
		    armiesPerContinent[b] = continentBonus[b];
		repaint();
		return;
	    } else if (GraphicsUtil.rectContains(mx, my, okButton) && okEnabled) {
		myTurn = false;
		for (byte b = 0; b < 42; b++)
		    territoryArmyCounts[b] = (short)(territories[b].troops + territories[b].bonus);
		game.sendBytes(PacketFactory.build(20, (byte)3, currentPlayer, territoryArmyCounts));
		repaint();
		return;
	    }
	    if (clicked == -1)
		return;
	    if (territories[clicked].owner != currentPlayer)
		return;
	    // A hand of five or more cards must be traded before any army is placed.
	    if (playerCards[ownSeat].size() >= 5) {
		game.appendChatText("Error> Please exchange card!");
		GraphicsUtil.playSound((byte)1);
		return;
	    }
	    // Armies come from the anywhere pool first, then from the pool of the clicked territory's
	    // continent. Example: with 0 anywhere, Asia pool 7 and step 5, a click on Siam adds 5 and
	    // leaves 2.
	    if (armiesLeft > 0) {
		territories[clicked].bonus += clampStep(armiesLeft);
		armiesLeft -= clampStep(armiesLeft);
	    } else {
		if (armiesPerContinent[territories[clicked].type] > 0) {
		    territories[clicked].bonus += clampStep((short)armiesPerContinent[territories[clicked].type]);
		    armiesPerContinent[territories[clicked].type] -= clampStep((short)armiesPerContinent[territories[clicked].type]);
		} else if ((armiesPerContinent[0] + armiesPerContinent[1] + armiesPerContinent[2] +
			    armiesPerContinent[3] + armiesPerContinent[4] + armiesPerContinent[5]) == 0) {
		    game.appendChatText("Error> No more army to place!");
		    return;
		} else {
		    game.appendChatText("Error> Place army to occupied continent(s)!");
		    return;
		}
	    }
	    // OK becomes available only once every pool is empty.
	    okEnabled = (armiesLeft + armiesPerContinent[0] + armiesPerContinent[1] + armiesPerContinent[2] +
			  armiesPerContinent[3] + armiesPerContinent[4] + armiesPerContinent[5]) == 0;
	    repaint();
	} else if (phase == 5) {
	    // Move switches to phase 7 for the end-of-turn move; End Turn sends command 4 with no move
	    // and the card flag; the mode buttons only change attackMode.
	    if (canMove && GraphicsUtil.rectContains(mx, my, moveButton)) {
		phase = 7;
		canMove = false;
		setStatus("Please move armies (drag from one territory to the other).");
		repaint();
		return;
	    } else if (canEndTurn && GraphicsUtil.rectContains(mx, my, endTurnButton)) {
		myTurn = false;
		canEndTurn = false;
		canMove = false;
		game.sendBytes(PacketFactory.build(20, (byte)4, currentPlayer, (short)0, (short)0, (short)0, ((conquered) ? ((short)0) : ((short)-1)), (short)0));
		repaint();
		return;
	    } else if (GraphicsUtil.rectContains(mx, my, onceButton)) {
		attackMode = 0;
		repaint(onceButton.x, onceButton.y, onceButton.width, 45);
		return;
	    } else if (GraphicsUtil.rectContains(mx, my, conquerButton)) {
		attackMode = 1;
		repaint(onceButton.x, onceButton.y, onceButton.width, 45);
		return;
	    } else if (GraphicsUtil.rectContains(mx, my, conquerMoveButton)) {
		attackMode = 2;
		repaint(onceButton.x, onceButton.y, onceButton.width, 45);
		return;
	    }
	} else if (phase == 6) {
	    // Confirming sends the battle result (command 1) with the chosen moveArmies and returns to
	    // phase 5 with the buttons back on.
	    if (GraphicsUtil.rectContains(mx, my, moveBar)) {
		myTurn = false;
		game.sendBytes(PacketFactory.build(20, (byte)1, currentPlayer,
					 (short)attackFrom, (short)attackTo, (short)attackerLosses[0], (short)defenderLosses[0], moveArmies));
		attackFrom = attackTo = -1;
		phase = 5;
		canEndTurn = true;
		canMove = true;
		canCard = true;
		repaint();
		return;
	    } else if (GraphicsUtil.rectContains(mx, my, moveSlider)) {
		// The click maps linearly onto moveMin..moveMax over 100 pixels and is then clamped.
		// Example: min 3, max 13, a click 50 pixels in gives 3 + 50 * 10 / 100 = 8.
		moveArmies = (short)(moveMin + (mx - moveBar.x) * (moveMax - moveMin) / 100);
		if (moveArmies < moveMin) moveArmies = moveMin;
		if (moveArmies > moveMax) moveArmies = moveMax;
		updateMoveArrow();
		repaint(moveBar.x - 10, moveBar.y, 120, 50);
		return;
	    }
	} else if (phase == 8) {
	    // Confirming sends command 4 with the move and the card flag, which also ends the turn.
	    if (GraphicsUtil.rectContains(mx, my, moveBar)) {
		myTurn = false;
		phase = 4;
		canCard = true;
		game.sendBytes(PacketFactory.build(20, (byte)4, currentPlayer,
					 (short)attackFrom, (short)attackTo, moveArmies, ((conquered) ? ((short)0) : ((short)-1)), (short)0));
		attackFrom = attackTo = -1;
		repaint();
		return;
	    } else if (GraphicsUtil.rectContains(mx, my, moveSlider)) {
		moveArmies = (short)(moveMin + (mx - moveBar.x) * (moveMax - moveMin) / 100);
		if (moveArmies < moveMin) moveArmies = moveMin;
		if (moveArmies > moveMax) moveArmies = moveMax;
		updateMoveArrow();
		repaint(moveBar.x - 10, moveBar.y, 120, 50);
		return;
	    }
	}
    }
    /**
     * Starts a drag in phase 5 (attack) or 7 (move) from a territory of currentPlayer with at
     * least two armies, since one must stay behind; the source and pointer go into attackFrom,
     * dragX and dragY.
     */
    final void handlePress(MouseEvent evt) {
	if (!myTurn) return;
	if (exchangeOpen) return;
	int mx = evt.getX();
	int my = evt.getY();
	byte clicked = territoryAt(mx, my);
	if (phase == 5) {
	    if (clicked == -1) {
		return;
	    } else if (territories[clicked].owner != currentPlayer) {
		game.appendChatText("Error> Not your territory!");
		return;
	    } else if (territories[clicked].troops < 2) {
		game.appendChatText("Error> No army to attack!");
		return;
	    }
	    attackFrom = clicked;
	    dragX = mx;
	    dragY = my;
	    repaint();
	} else if (phase == 7) {
	    if (clicked == -1) {
		game.appendChatText("Error> Select your territory!");
		return;
	    } else if (territories[clicked].owner != currentPlayer) {
		game.appendChatText("Error> Not your territory!");
		return;
	    } else if (territories[clicked].troops < 2) {
		game.appendChatText("Error> No army to move!");
		return;
	    }
	    attackFrom = clicked;
	    dragX = mx;
	    dragY = my;
	    repaint();
	}
    }
    /**
     * Finishes a drag. In phase 5, a release on an adjacent enemy territory resolves the battle
     * here with local dice and sends command 1 with the losses and the armies to move in. In phase
     * 7, a release on an adjacent own territory opens the phase 8 slider. Any other outcome
     * reports an error, if there is one, and clears the drag.
     */
    final void handleRelease(MouseEvent evt) {
	if (!myTurn) return;
	if (exchangeOpen) return;
	int mx = evt.getX();
	int my = evt.getY();
	byte clicked = territoryAt(mx, my);
	if (phase == 5) {
	    if (attackFrom == -1) {
		attackFrom = attackTo = -1;
		repaint();
		return;
	    }
	    if (clicked == -1) {
		game.appendChatText("Error> Select your territory!");
	    } else if (clicked == attackFrom) {
		// released on the source territory
	    } else if (territories[clicked].owner == currentPlayer) {
		game.appendChatText("Error> Select enemy's territory!");
	    } else {
		byte attacker = attackFrom;
		attackTo = clicked;
		if (!areAdjacent(attacker, clicked)) {
		    game.appendChatText("Error> Not a neighbour territory!");
		} else {
		    myTurn = false;
		    // Losses and the move count start at zero for each attack; the board stays unchanged
		    // until the server echoes the result.
		    defenderLosses[0] = attackerLosses[0] = moveArmies = 0;
		    if (attackMode == 0) {
			// single attack mode
			attackDice = (short)((territories[attackFrom].troops > 3) ? 3 : (territories[attackFrom].troops - 1));
			// The attacker rolls one die per army beyond the one left behind, up to three; the
			// defender rolls two with more than one army, otherwise one.
			rollBattle(attackDice, (short)((territories[attackTo].troops > 1) ? 2 : 1), attackerLosses, defenderLosses);
			// Defender wiped out. If the attacker has more armies left than the dice just rolled
			// plus one, the slider (phase 6, minimum 3, maximum all but one) lets the player
			// choose; otherwise all but one move in at once. Example: 8 armies, no loss and 3 dice
			// give 8 > 4, so the slider runs 3..7; 5 armies losing one leave 4, so 3 move in.
			if (territories[attackTo].troops + defenderLosses[0] == 0) {
			    // conquered & move to its maximum
			    if (territories[attackFrom].troops + attackerLosses[0] > (attackDice + 1)) {
				phase = 6;
				canEndTurn = false;
				canMove = false;
				canCard = false;
				moveMin = 3;
				moveArmies = moveMax = (short)(territories[attackFrom].troops + attackerLosses[0] - 1);
				// The captured territory shows empty and inactive until the server's echo runs
				// conquer.
				territories[attackTo].troops = 0;
				territories[attackTo].active = false;
				updateTerritoryImage(attackTo);
				updateMoveArrow();
				setStatus("Territory conquered, move armies (minimum 3).");
				myTurn = true;
				repaint();
				return;
			    }
			    moveArmies = (short)(territories[attackFrom].troops + attackerLosses[0] - 1);
			}
			game.sendBytes(PacketFactory.build(20, (byte)1, currentPlayer,
						 (short)attackFrom, (short)attackTo, (short)attackerLosses[0], (short)defenderLosses[0], moveArmies));		
		    } else if (attackMode == 1) {
			// conquer mode
			while (territories[attackFrom].troops + attackerLosses[0] > 1 &&
			       territories[attackTo].troops + defenderLosses[0] > 0) {
			    // Each round recomputes the dice from the running totals; the loop stops when the
			    // attacker is down to one army or the defender has none.
			    attackDice = (short)((territories[attackFrom].troops + attackerLosses[0] > 3) ? 3 : (territories[attackFrom].troops + attackerLosses[0] - 1));
			    rollBattle(attackDice, (short)((territories[attackTo].troops + defenderLosses[0] > 1) ? 2 : 1), attackerLosses, defenderLosses);
			}
			// Same capture handling as the single attack above.
			if (territories[attackTo].troops + defenderLosses[0] == 0) {
			    // conquered
			    if (territories[attackFrom].troops + attackerLosses[0] > (attackDice + 1)) {
				phase = 6;
				canEndTurn = false;
				canMove = false;
				canCard = false;
				moveMin = 3;
				moveArmies = moveMax = (short)(territories[attackFrom].troops + attackerLosses[0] - 1);
				territories[attackTo].troops = 0;
				territories[attackTo].active = false;
				updateTerritoryImage(attackTo);
				updateMoveArrow();
				myTurn = true;
				setStatus("Territory conquered, move armies (minimum 3).");
				repaint();
				return;
			    }
			    moveArmies = (short)(territories[attackFrom].troops + attackerLosses[0] - 1);
			}
			game.sendBytes(PacketFactory.build(20, (byte)1, currentPlayer,
						 (short)attackFrom, (short)attackTo, (short)attackerLosses[0], (short)defenderLosses[0], moveArmies));
		    } else if (attackMode == 2) {
			// conquer&move mode
			while (territories[attackFrom].troops + attackerLosses[0] > 1 &&
			       territories[attackTo].troops + defenderLosses[0] > 0) {
			    attackDice = (short)((territories[attackFrom].troops + attackerLosses[0] > 3) ? 3 : (territories[attackFrom].troops + attackerLosses[0] - 1));
			    rollBattle(attackDice, (short)((territories[attackTo].troops + defenderLosses[0] > 1) ? 2 : 1), attackerLosses, defenderLosses);
			}
			// Conquer & move rolls the same way but always moves all but one army, with no slider.
			if (territories[attackTo].troops + defenderLosses[0] == 0) {
			    // conquered
			    moveArmies = (short)(territories[attackFrom].troops + attackerLosses[0] - 1);
			}
			game.sendBytes(PacketFactory.build(20, (byte)1, currentPlayer,
						 (short)attackFrom, (short)attackTo, (short)attackerLosses[0], (short)defenderLosses[0], moveArmies));
		    }
		}
	    }
	    attackFrom = attackTo = -1;
	    repaint();
	    return;
	} else if (phase == 7) {
	    if (attackFrom == -1) {
		attackFrom = attackTo = -1;
		repaint();
		return;
	    }
	    if (clicked == -1) {
		game.appendChatText("Error> Select your territory!");
	    } else if (territories[clicked].owner != currentPlayer) {
		game.appendChatText("Error> No your territory!");
	    } else {
		byte attacker = attackFrom;
		attackTo = clicked;
		if (!areAdjacent(attacker, clicked)) {
		    game.appendChatText("Error> Not a neighbour territory!");
		} else {
		    // The free move may take every army but one, so moveMin is 1 here.
		    phase = 8;
		    moveMin = 1;
		    moveArmies = moveMax = (short)(territories[attackFrom].troops - 1);
		    repaint();
		    return;
		}
	    }
	    attackFrom = attackTo = -1;
	    repaint();
	    return;
	}
	// if phase == 6 or 8, moving is already done in handleClick.
    }
    /**
     * Moves the unit marker with the pointer during an attack or move drag, repainting only a
     * 150-pixel square around it.
     */
    final void handleDrag(MouseEvent evt) {
	if (!myTurn) return;
	if (exchangeOpen) return;
	if (phase == 5 || phase == 7) {
	    if (attackFrom == -1) return;
	    int x = evt.getX();
	    int y = evt.getY();
	    dragX = x;
	    dragY = y;
	    repaint(x - 75, y - 75, 150, 150);
	}
    }
    static void doNothing() {
    }
    
    /* owner of every territory of the continent, or -1 when it is shared */
    static byte continentOwner(TerritoryGamePanel board, byte continent) {
	// A continent with no claimed territories also gives -1, since that is the owner value of its
	// first territory.
	byte owner = board.territories[continentTerritories[continent][0]].owner;
	for (byte b = 1; b < continentTerritories[continent].length; b++) {
	    if (board.territories[continentTerritories[continent][b]].owner != owner)
		return -1;
	}
	return owner;
    }
    
    /**
     * Sums the troops on the continent's territories not owned by player, unclaimed ones included.
     */
    static short enemyTroopsInContinent(TerritoryGamePanel board, byte continent, byte player) {
	short s = 0;
	for (byte b = 0; b < continentTerritories[continent].length; b++) {
	    if (board.territories[continentTerritories[continent][b]].owner != player)
		s += board.territories[continentTerritories[continent][b]].troops;
	}
	return s;
    }
    
    /**
     * Counts the continent's territories not owned by player, unclaimed ones included.
     */
    static byte enemyTerritoriesInContinent(TerritoryGamePanel board, byte continent, byte player) {
	byte count = 0;
	for (byte b = 0; b < continentTerritories[continent].length; b++) {
	    if (board.territories[continentTerritories[continent][b]].owner != player)
		count++;
	}
	return count;
    }
    
    /* troops of the player's territories listed before the first foreign one */
    static short leadingOwnTroops(TerritoryGamePanel board, byte continent, byte player) {
	// The order of continentTerritories matters: for Australia {9, 16, 23, 38}, owning 9 and 16
	// but not 23 sums only 9 and 16, even if 38 is owned too.
	short s = 0;
	for (byte b = 0; b < continentTerritories[continent].length &&
		 board.territories[continentTerritories[continent][b]].owner == player; b++) {
	    s += board.territories[continentTerritories[continent][b]].troops;
	}
	return s;
    }
}
