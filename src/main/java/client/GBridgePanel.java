/*
 * Client-side table view for a four-seat trick-taking card game. It keeps a copy of the hands,
 * bids, tricks and scores, draws them, and turns clicks into bid and play packets. nextTurn loads
 * a full state snapshot from the input stream. endRound applies single updates: a bid, a played
 * card, or seat-role changes. Both move ownSeat, which here holds the seat whose turn it is. After
 * each change, updateTurnState recomputes myTurn, the panel repaints, and the bot for the seat to
 * act, if any, is prompted: adjustTarget while bidding, assignSlot during play. handleClick and
 * the join buttons send their packets through outBuffer.
 */
package client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JButton;

import app.Assets;
import app.GameConfig;
import app.GameFlags;
import app.GameUtils;
import app.PacketFactory;
import app.ParamBuffer;
import app.cards.CardImages;

/**
 * Acts as listener for its own join buttons; mouse clicks on the table reach handleClick through
 * GBridgeClickListener.
 */
final class GBridgePanel extends AbstractGamePanel implements ActionListener {
   
   
    // Bridge-specific state
    private byte gameStatus;         // 0=ended, 1=bidding, 2=playing
    /**
     * True only while the local user may click a bid box or a card; it is cleared as soon as a bid
     * or play is sent, so a second click cannot send twice.
     */
    private boolean myTurn;
    /**
     * Sort key for each of the 52 card codes, filled in initGame and read by sortHand.
     */
    private byte[] aiDecisionInput = new byte[52];
    /**
     * One-element array holding the card picked by the first click during play, or -1; it is
     * passed to drawHighlightedCards, and a second click on the same card sends it.
     */
    private byte[] pendingPlayDecision = new byte[1];
    private CardImages cardRenderer;
    /**
     * Suit index 0 to 3 of the trump; paint draws the trump icon only when it is not negative.
     */
    byte trumpSuit;
    /**
     * Highest bid allowed this hand; bid boxes 0 to maxBid are offered, and it is shown as the
     * level.
     */
    private byte maxBid;
    /**
     * Cards by absolute seat, 13 slots each; after sortHand the filled slots come first and the
     * empty ones hold -1.
     */
    byte[][] hands = new byte[4][13];
    /**
     * Number of filled slots in each row of hands; when all four reach zero the hand is over.
     */
    byte[] handCounts = new byte[4];
    /**
     * -1 means the seat has not bid yet; bidding ends once no entry is -1.
     */
    byte[] bids = new byte[4];
    byte[] tricksWon = new byte[4];
    /**
     * Card each absolute seat put into a trick, -1 where none; on completion currentTrick is
     * copied here and then cleared.
     */
    private byte[] lastTrick = new byte[4];
    private byte[] currentTrick = new byte[4];
    /**
     * Two score values per seat, shown as first/second in drawBidStats.
     */
    private int[][] scores = new int[4][2];
    /**
     * Seat that led the trick now held in lastTrick; paint uses it to pick the drawing order of
     * those cards.
     */
    private byte trickLeader;
    private boolean showLastTrick;
    /**
     * Per-seat bot, or null when this client does not drive that seat; rebuilt by updateTurnFlag
     * and onSeatChanged.
     */
    private SelectionPlanner[] bots = new SelectionPlanner[4];
    private JButton[] joinButtons = new JButton[4];
    /**
     * Holds incoming update fields for endRound; outBuffer is cleared before each outgoing packet
     * so it can be reused.
     */
    private ParamBuffer inBuffer = new ParamBuffer(80, 80, 80);
    private ParamBuffer outBuffer = new ParamBuffer(80, 80, 80);
    
    // Layout constants
    private static final Color tableColor  = new Color(0x008000);
    private static final Color color = new Color(255, 255, 255);
    private static final Font smallFont5 = new Font("SansSerif", Font.PLAIN, 12);
    private static final Font bigFont    = new Font("SansSerif", Font.PLAIN, 30);
    private static final Font mediumFont = new Font("SansSerif", Font.PLAIN, 20);
    /**
     * Bounds of the first bid box; later boxes step right by its width, and handleClick divides by
     * that width to find which box was hit.
     */
    private static final Rectangle bidRect = new Rectangle(158, 268, 15, 15);
    private final Font buttonFont2 = new Font("SansSerif", Font.PLAIN, 12);
    /**
     * Area of the Show/Hide Last Turn label, drawn by paint and tested first in handleClick.
     */
    private static final Rectangle toggleRect = new Rectangle( 385, 250, 100, 17);
    
    
    // Constructor
    public GBridgePanel(GameRoom room) {
        // Builds the table view: join buttons, window size and title. It then swaps this panel in
        // for the lobby, sets up game state, and only then adds the mouse listener, so handleClick
        // never runs before initGame.
        super(room);
        // Null layout: the join buttons are placed by hand in drawSeat on every paint.
        this.setLayout(null);
        this.setSize(GameConfig.windowWidth, GameConfig.windowHeight);
        this.setPreferredSize(new Dimension(GameConfig.windowWidth, GameConfig.windowHeight));
        this.setBackground(tableColor);
        // Buttons start hidden and disabled; initGame and updateSeatButtons decide which ones to
        // show.
        for (int i = 0; i < this.table.seatCount; ++i) {
            this.joinButtons[i] = new JButton("Join");
            this.joinButtons[i].setFont(AbstractGamePanel.buttonFont);
            this.joinButtons[i].setEnabled(false);
            this.joinButtons[i].setVisible(false);
            this.joinButtons[i].setMargin(new Insets(0, 0, 0, 0));
            this.add(this.joinButtons[i]);
            this.joinButtons[i].addActionListener(this);
        }
        this.game.setTitle(GameConfig.titles[this.table.gameKind]);
        this.game.topPanel.add(this);
        this.game.lobbyPanel.hidePanel();
        this.setVisible(true);
        this.game.focusInput();
        this.initGame();
        this.addMouseListener(new GBridgeClickListener(this));
    }
    
    /**
     * Sends a join request for the seat whose enabled button fired. The body is the seat index,
     * the Seat.STATE_STARTED role and the user's label, sent as packet 25 subtype 4. A disabled
     * button is ignored even if it fires.
     */
    @Override
    public final void actionPerformed(final ActionEvent e) {
        final Object obj = e.getSource();
        for (int i = 0; i < this.joinButtons.length; ++i) {
            if (obj == this.joinButtons[i] && this.joinButtons[i].isEnabled()) {
				this.outBuffer.clear();
				this.outBuffer.writeByte((byte)i);
				this.outBuffer.writeByte(Seat.STATE_STARTED);
				this.outBuffer.writeString(this.game.currentPlayer.label);
                this.game.sendBytes(PacketFactory.build(25, (byte)4, this.game.currentPlayer.turnIndex, this.outBuffer));
                // Every button is disabled at once, so no second seat can be requested until
                // updateSeatButtons enables them again.
                for (int k = 0; k < this.joinButtons.length; ++k) {
                    this.joinButtons[k].setEnabled(false);
                }
            }
        }
    }
    
    /**
     * Maps a card code 0 to 51 to its suit 0 to 3 in blocks of 13; for example, 27 gives 2. Any
     * negative code, as used for an empty slot, gives -1.
     */
    private static byte suitOf(final byte i) {
        if (i < 0) {
            return -1;
        }
        return (byte)(i / 13);
    }
    
    /**
     * Returns the one bid the seat to act may not make: maxBid minus the other three bids. With
     * maxBid 13 and bids 4, 3 and 2 it is 4. It is -1, barring nothing, while any other seat has
     * not bid or when their sum already exceeds maxBid.
     */
    final byte getHookBid() {
        if (this.bids[(this.ownSeat + 1) % 4] == -1 || this.bids[(this.ownSeat + 2) % 4] == -1 || this.bids[(this.ownSeat + 3) % 4] == -1) {
            return -1;
        }
        final byte n = (byte)(this.bids[(this.ownSeat + 1) % 4] + this.bids[(this.ownSeat + 2) % 4] + this.bids[(this.ownSeat + 3) % 4]);
        if (n > this.maxBid) {
            return -1;
        }
        return (byte)(this.maxBid - n);
    }
    
    /**
     * For the seat to act playing nextCard as the last card of a trick, returns the seat that
     * takes it, or -1 if any of the other three has not played. Since the other three have played,
     * ownSeat + 1 led; they are compared in order, and nextCard is tested last. handleClick sends
     * the result with the play.
     */
    final byte findTrickWinner(final byte nextCard) {
        if (this.currentTrick[(this.ownSeat + 1) % 4] == -1 || this.currentTrick[(this.ownSeat + 2) % 4] == -1 || this.currentTrick[(this.ownSeat + 3) % 4] == -1) {
            return -1;
        }
        final byte first = (byte)((this.ownSeat + 1) % 4);
        byte winner = first;
        if (beats(this.currentTrick[winner], this.currentTrick[(first + 1) % 4], this.trumpSuit)) {
            winner = (byte)((first + 1) % 4);
        }
        if (beats(this.currentTrick[winner], this.currentTrick[(first + 2) % 4], this.trumpSuit)) {
            winner = (byte)((first + 2) % 4);
        }
        // (first + 3) % 4 equals ownSeat, the seat that would play nextCard.
        if (beats(this.currentTrick[winner], nextCard, this.trumpSuit)) {
            winner = (byte)((first + 3) % 4);
        }
        return winner;
    }
    
    /**
     * Returns the seat that would hold the trick if seat n played nextCard now. The first seat
     * after n with a card down is taken as the leader; if there is none, n would lead and n is
     * returned. From that seat it walks the next three seats, using nextCard for seat n, and keeps
     * the seat whose card beats the best so far.
     */
    final byte findLeadWinner(final byte n, final byte nextCard) {
        byte winner = n;
        for (int i = 0; i < 4; ++i) {
            if (this.currentTrick[(n + i + 1) % 4] != -1) {
                winner = (byte)((n + i + 1) % 4);
                break;
            }
        }
        if (winner == n) {
            return n;
        }
        byte bestIdx = winner;
        for (int i = 1; i < 4; ++i) {
            byte candidate;
            if ((winner + i) % 4 == n) {
                candidate = nextCard;
            }
            else {
                candidate = this.currentTrick[(winner + i) % 4];
            }
            // candidate >= 0 skips seats that have not played yet.
            if (candidate >= 0 && beats(this.currentTrick[bestIdx], candidate, this.trumpSuit)) {
                bestIdx = (byte)((winner + i) % 4);
            }
        }
        return bestIdx;
    }
    /**
     * Does nothing; this panel builds its state in nextTurn and endRound.
     */
    @Override
    public final void startRound() {
    }
    
    /**
     * Applies one update read from the stream: a type byte, a seat index, then a buffer whose
     * byte, int and string cursors are rewound before reading. Type 1 is a bid, 2 a played card, 3
     * a block of seat roles and names, and 4 one seat's role and name.
     */
    @Override
    public final void endRound() throws IOException {
        final byte playType = this.game.inputStream.readByte();
        final byte readIdx = this.game.inputStream.readByte();
        this.inBuffer.readFromWithStrings(this.game.inputStream);
        this.inBuffer.setBytePos(0);
        this.inBuffer.rewindInts(0);
        this.inBuffer.setStringPos(0);
        if (playType == 1) {
            // Bid action
        	this.bids[readIdx] = this.inBuffer.readByte();
            // While any seat still holds -1 the turn passes to the next seat. Once all four have
            // bid, the turn moves two seats on, the bids stay on screen for one second, and play
            // begins.
            if (this.bids[0] == -1 || this.bids[1] == -1 || this.bids[2] == -1 || this.bids[3] == -1) {
                this.ownSeat = (byte)((this.ownSeat + 1) % 4);
            }
            else {
                this.ownSeat = (byte)((this.ownSeat + 2) % 4);
                this.repaint();
                GameUtils.sleepMillis(1000);
                this.gameStatus = 2;
            }
            this.updateTurnState();
            this.repaint();
            // The bot for the new seat to act, if any, is prompted: adjustTarget while bidding,
            // assignSlot once play has started.
            if (this.bots[this.ownSeat] != null) {
                if (this.gameStatus == 1) {
                	this.bots[this.ownSeat].adjustTarget();
                    return;
                }
                if (this.gameStatus == 2) {
                	this.bots[this.ownSeat].assignSlot();
                }
            }
        }
        else if (playType == 2) {
            // card play action
            final byte playedCard = this.inBuffer.readByte();
            // trickWinner stays -1 unless this card completed the trick, in which case it names
            // the seat that took it.
            final byte trickWinner = this.inBuffer.readByte();
            // Any card picked by a first click is dropped, since a card has just been played.
            this.pendingPlayDecision[0] = -1;
            this.currentTrick[readIdx] = playedCard;
            byte[] localArray = this.hands[readIdx];
            byte cardValue = playedCard;
            byte playerIndex = readIdx;
            GBridgePanel localThis = this;
            byte tripSuit = 0;
            // Removes the played card by copying the seat's last filled card over it, then
            // shrinking the count and marking the freed last slot -1; sortHand restores the order.
            while (tripSuit < localThis.handCounts[playerIndex]) {
                if (localArray[tripSuit] == cardValue) {
                	localArray[tripSuit] = localArray[localThis.handCounts[playerIndex] - 1];
                    break;
                }
                ++tripSuit;
            }
            --localThis.handCounts[playerIndex];
            localThis.hands[playerIndex][localThis.handCounts[playerIndex]] = -1;
            this.sortHand(this.hands[readIdx]);
            // For a completed trick, the winner's count goes up and the full trick stays visible
            // for one second. The trick then moves to lastTrick and the table is cleared.
            if (trickWinner != -1) {
                ++this.tricksWon[trickWinner];
                this.repaint();
                GameUtils.sleepMillis(1000);
                for (byte i = 0; i < 4; ++i) {
                    this.lastTrick[i] = this.currentTrick[i];
                    this.currentTrick[i] = -1;
                }
                // The seat after the fourth player is the one that led. For example, leader 2
                // plays, then 3, 0 and 1, so readIdx 1 gives 2.
                this.trickLeader = (byte)((readIdx + 1) % 4);
                // The trick winner acts next; otherwise the turn passes to the next seat.
                this.ownSeat = trickWinner;
            }
            else {
                this.ownSeat = (byte)((this.ownSeat + 1) % 4);
            }
            // When every hand is empty the hand ends; gameStatus 0 makes updateTurnState clear
            // myTurn and stops bot prompts.
            if (this.handCounts[0] == 0 && this.handCounts[1] == 0 && this.handCounts[2] == 0 && this.handCounts[3] == 0) {
                this.gameStatus = 0;
            }
            this.updateTurnState();
            this.repaint();
            if (this.bots[this.ownSeat] != null && this.gameStatus == 2) {
            	this.bots[this.ownSeat].assignSlot();
            }
        }
        else {
            if (playType == 3) {
                // The leading byte gives how many seats' roles and names follow.
                final byte byteIdx = this.inBuffer.readByte();
				this.inBuffer.readBytes(this.table.seatRoles, byteIdx);
				this.inBuffer.readStrings(this.table.seatNames, byteIdx);
                this.updateSeatButtons();
                return;
            }
            if (playType == 4) {
                final byte quitIdx = this.inBuffer.readByte();
                this.table.seatRoles[quitIdx] = this.inBuffer.readByte();
                this.table.seatNames[quitIdx] = this.inBuffer.readString();
                this.updateSeatButtons();
                GraphicsUtil.playSound((byte)1);
            }
        }
    }
    
    /**
     * Called when a watcher takes a seat. joinIdx -1 only refreshes the join buttons. If the local
     * player is the one joining, its player and neighbour data are refreshed first. The seat's
     * pending role and name are then cleared, bots are reassigned through updateTurnFlag, and the
     * join is announced in the game text.
     */
    @Override
    public final void playCard(final byte byte1, final byte joinIdx) {
        GraphicsUtil.debugPrint(5, "BridgeCTable.hdWatcherToPlayer(" + byte1 + "," + joinIdx + ")");
        if (joinIdx == -1) {
            this.updateSeatButtons();
            return;
        }
        if (this.game.currentPlayer.turnIndex == joinIdx) {
            this.updateCurrentPlayer();
            this.updateSeatNeighbours(6);
        }
        this.updateTurnFlag();
        this.table.seatRoles[joinIdx] = 0;
        this.table.seatNames[joinIdx] = null;
        this.updateSeatButtons();
        this.repaint();
        this.game.appendGameText(this.game.currentPlayer.table.players[joinIdx].label + " joins the game.");
    }
    
    /**
     * Sets up the state the first paint and the first snapshot rely on: the card renderer, sort
     * keys, seat maps, empty bids and bots.
     */
    private void initGame() {
        this.cardRenderer = new CardImages(this);
        for (byte i = 0; i < 52; ++i) {
            // Per-card sort key used by sortHand. Suits are grouped in blocks of 13 by bytSuits
            // and ranked within the block. For example, bytSuits 1 and bytFaces 5 give 13 + 5 -
            // 2 = 16.
            this.aiDecisionInput[i] = (byte)(13 * CardImages.bytSuits[i] + CardImages.bytFaces[i] - 2);
        }
        // Seat maps for the local view, created before updateCurrentPlayer and
        // updateSeatNeighbours; every draw helper indexes them.
        this.previousSeats = new byte[4];
        this.nextSeats = new byte[4];
        this.updateCurrentPlayer();
        this.updateSeatNeighbours(6);
        // -1 marks each seat as not having bid.
        GameUtils.fillBytes(this.bids, (byte)(-1));
        this.updateTurnFlag();
        // No input is accepted until updateTurnState runs after a snapshot or update.
        this.myTurn = false;
        // In partnerMode, every empty seat with role 0 gets a visible, enabled Join button.
        if (this.partnerMode) {
            for (byte i = 0; i < this.table.seatCount; ++i) {
                if (this.table.players[i] == null && this.table.seatRoles[i] == 0) {
                    this.joinButtons[i].setVisible(true);
                    this.joinButtons[i].setEnabled(true);
                }
            }
        }
    }
    
    /**
     * True when challenger takes the trick from defender. Off suit, only a trump wins. In suit,
     * the higher bytFaces value wins, so equal faces keep the defender. For example, with trump 1,
     * card 14 (suit 1) beats card 12 (suit 0) whatever their faces.
     */
    private boolean beats(final byte defender, final byte challenger, final byte trump) {
        if (suitOf(challenger) != suitOf(defender)) {
            if (suitOf(challenger) == trump) {
                return true;
            }
            return false;
        }
        else {
            if (CardImages.bytFaces[challenger] > CardImages.bytFaces[defender]) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Follow-suit rule for the seat to act. An empty trick allows any card. Otherwise the lead
     * suit comes from the first card found going round from ownSeat + 1, which is the leader's.
     * nextCard is allowed if it is of that suit, or if the hand holds no card of that suit. -1 is
     * never playable.
     */
    final boolean canPlayCard(final byte nextCard) {
        if (nextCard == -1) {
            return false;
        }
        byte leadSuit;
        if (this.currentTrick[0] == -1 && this.currentTrick[1] == -1 && this.currentTrick[2] == -1 && this.currentTrick[3] == -1) {
            leadSuit = -1;
        }
        else {
            GBridgePanel localThis = this;
            int i;
            // Empty body: the loop only moves i to the first seat with a card down.
            for (i = 0; i < 4 && localThis.currentTrick[(this.ownSeat + 1 + i) % 4] < 0; ++i) {}
            leadSuit = (byte)(this.currentTrick[(this.ownSeat + 1 + i) % 4] / 13);
        }
        if (leadSuit == -1) {
            return true;
        }
        if ((byte)(nextCard / 13) == leadSuit) {
            return true;
        }
        for (byte j = 0; j < 13; ++j) {
            if (this.hands[this.ownSeat][j] != -1 && (byte)(this.hands[this.ownSeat][j] / 13) == leadSuit) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Reads a full state snapshot; fields carry no markers, so the read order must match the
     * stream exactly. The first int is read and dropped. After loading, hands are sorted,
     * gameStatus is set to bidding unless all four bids are in, and the bot for the seat to act is
     * prompted. Being synchronized, it never runs at the same time as another synchronized call on
     * this panel.
     */
    @Override
    public final synchronized void nextTurn() throws IOException {
        this.game.inputStream.readInt();
        this.ownSeat = this.game.inputStream.readByte(); // current player
        this.trumpSuit = this.game.inputStream.readByte(); // Trump
        this.maxBid = this.game.inputStream.readByte(); // Max Bid value
        for (byte i = 0; i < 4; ++i) {
            this.handCounts[i] = this.game.inputStream.readByte(); // Number of Cards in each player hand
        }
        for (byte i = 0; i < 4; ++i) {
            // Every slot is reset to -1 first, so slots beyond the new count are empty.
            for (byte j = 0; j < this.hands[i].length; ++j) {
                this.hands[i][j] = -1;
            }
            for (byte j = 0; j < this.handCounts[i]; ++j) {
                this.hands[i][j] = this.game.inputStream.readByte(); // Cards on each player hand
            }
        }
        for (byte i = 0; i < 4; ++i) {
            this.bids[i] = this.game.inputStream.readByte(); // player's bid values
        }
        for (byte i = 0; i < 4; ++i) {
            this.tricksWon[i] = this.game.inputStream.readByte(); // player's current trick count
        }
        for (byte i = 0; i < 4; ++i) {
            this.lastTrick[i] = this.game.inputStream.readByte(); // last trick
        }
        for (byte i = 0; i < 4; ++i) {
            this.currentTrick[i] = this.game.inputStream.readByte(); // current ongoing trick
        }
        for (byte i = 0; i < 4; ++i) {
            for (byte j = 0; j < this.scores[i].length; ++j) {
                this.scores[i][j] = this.game.inputStream.readInt(); // score
            }
        }
        for (byte i = 0; i < 4; ++i) {
            this.seatScores[i] = this.game.inputStream.readInt(); // ratings
        }
        GBridgePanel localThis = this;
        for (byte i = 0; i < 4; ++i) {
            localThis.sortHand(this.hands[i]);
        }
        localThis.gameStatus = 1;
        // All four bids in means play; any missing bid means bidding goes on.
        if (this.bids[0] != -1 && this.bids[1] != -1 && this.bids[2] != -1 && this.bids[3] != -1) {
        	localThis.gameStatus = 2;
        }
        localThis.updateTurnState();
        this.repaint();
        if (this.bots[this.ownSeat] != null) {
            if (localThis.gameStatus == 1) {
            	localThis.bots[this.ownSeat].adjustTarget();
            }
            else {
            	localThis.bots[this.ownSeat].assignSlot();
            }
        }
    }
    
    // ---- Paint ----

	@Override
    protected final void paintComponent(final Graphics g) {
        // Draws the centre area, then the bids or the current trick depending on phase, the bottom
        // hand, the trump and level boxes, and the bid boxes when the user may bid. It then draws
        // the four seats with their stats, and the last trick if toggled. An exception while
        // drawing is caught; its trace is printed only when GameFlags.roundCount is 5 or more.
        super.paintComponent(g);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Nothing is drawn before the table is set.
        if( table == null ) return;
        try {
            g.setColor(tableColor);
            g.setColor(Color.orange);
            g.fill3DRect( 130, 82, 239, 183, true);
            if (gameStatus == 1) {
                this.drawBid(g, 0, 230, 100);
                this.drawBid(g, 1, 310, 160);
                this.drawBid(g, 2, 230, 220);
                this.drawBid(g, 3, 150, 160);
            }
            if (gameStatus == 2) {
                this.drawTrickCard(g, 0, 250, 125);
                this.drawTrickCard(g, 1, 330, 175);
                this.drawTrickCard(g, 2, 250, 223);
                this.drawTrickCard(g, 3, 168, 175);
            }
            // Hand of relative seat 2, the bottom seat, drawn from x 127; the hit test in
            // handleClick assumes the same start x.
            cardRenderer.drawHighlightedCards(g, hands[nextSeats[2]], 127, getSize().height - CardImages.cardHeight - 3, (byte) 0, true, pendingPlayDecision);
            final int trumpX = GameConfig.windowWidth - 100;
            final int nextLevelInfoX = 20;
            int trNcX = trumpX;
            g.setColor(color);
            g.setFont(smallFont5);
            g.drawString("TRUMP", trNcX + 1, 18);
            g.drawString("LEVEL", trNcX + 40 + 5 + 1, 18);
            g.fillRect(trNcX, 20, 40, 40);
            g.setColor(Color.black);
            g.drawRect(trNcX, 20, 40, 40);
            // The icon is cut from the first card image of the trump suit, index trumpSuit * 13,
            // with a crop set per suit.
            if (trumpSuit >= 0 && CardImages.cardImages[trumpSuit * 13] != null) {
                if (trumpSuit == 0) {
                    g.drawImage(CardImages.cardImages[0], trNcX + 6, nextLevelInfoX + 2, trNcX + 6 + 30, nextLevelInfoX + 2 + 36, 12, 18, 40, 53, this);
                }
                else if (trumpSuit == 1) {
                    g.drawImage(CardImages.cardImages[13], trNcX + 5, nextLevelInfoX + 4, trNcX + 5 + 30, nextLevelInfoX + 4 + 34, 16, 20, 40, 54, this);
                }
                else if (trumpSuit == 2) {
                    g.drawImage(CardImages.cardImages[26], trNcX + 5, nextLevelInfoX + 3, trNcX + 5 + 30, nextLevelInfoX + 3 + 35, 12, 18, 41, 53, this);
                }
                else if (trumpSuit == 3) {
                    g.drawImage(CardImages.cardImages[39], trNcX + 5, nextLevelInfoX + 5, trNcX + 5 + 31, nextLevelInfoX + 5 + 32, 11, 20, 42, 52, this);
                }
            }
            final String trumpLevel = Integer.toString(maxBid);
            trNcX += 40 + 5;
            final int nextLevelInfoY = 20;
            GraphicsUtil.drawLabelBox(g, trNcX, nextLevelInfoY, 40, 40, 1, Color.white, Color.black, Color.black, trumpLevel, bigFont);
            int newLeft;
            newLeft = (newLeft = bidRect.x);
            final int newTop = bidRect.y;
            // Bid boxes run from 0 to maxBid, left to right. The barred getHookBid value is left
            // out without a gap, so boxes after it sit one place left, and handleClick undoes that
            // shift.
            if (myTurn && gameStatus == 1) {
                g.setColor(color);
                g.setFont(smallFont5);
                g.drawString("Bid:", newLeft - 28, newTop + 13);
                final byte hookBid = getHookBid();
                for (byte i = 0; i <= maxBid; ++i) {
                    if (i != hookBid) {
                        GraphicsUtil.drawLabelBox(g, newLeft, newTop, bidRect.width, bidRect.height, 1, Color.white, Color.black, Color.black, Integer.toString(i), smallFont5);
                        newLeft += bidRect.width;
                    }
                }
            }
            // Relative seats 0 to 3 are drawn at the top, right, bottom right and left, each with
            // stats beside the avatar.
            if (this.game.currentPlayer.table != null) {
                this.drawSeat(g, (byte)0, 150, 0);
                this.drawBidStats(g, (byte)0, 212, 0);
                this.drawSeat(g, (byte)1, GameConfig.windowWidth - 57, 100);
                this.drawBidStats(g, (byte)1, GameConfig.windowWidth - 57 - 65, 100);
                this.drawSeat(g, (byte)2, GameConfig.windowWidth - 57, GameConfig.windowHeight - 68);
                this.drawBidStats(g, (byte)2, GameConfig.windowWidth - 57 - 65, GameConfig.windowHeight - 68);
                this.drawSeat(g, (byte)3, 0, 100);
                this.drawBidStats(g, (byte)3, 62, 100);
            }
            final int newHeight = this.getSize().height - 68;
            // Shown only when toggled on and a trick has been completed; the last trick fills a 96
            // by 136 box at the lower left.
            if (this.showLastTrick && this.lastTrick[0] != -1) {
                g.setColor(Color.orange);
                g.fillRect(0, newHeight - 68, 96, 136);
                // The case value is the relative position drawn first; drawing then goes round the
                // other positions in order, so each later card is painted over the one before.
                switch (this.previousSeats[this.trickLeader]) {
                case 0: {
                	cardRenderer.drawCard(g, lastTrick[nextSeats[0]], 48 - CardImages.cardWidth / 2, newHeight - -10 - CardImages.cardHeight, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[1]], 36, newHeight - CardImages.cardHeight / 2, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[2]], 48 - CardImages.cardWidth / 2, newHeight - 10, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[3]], 60 - CardImages.cardWidth, newHeight - CardImages.cardHeight / 2, (byte)0, true);
                    break;
                }
                case 1: {
                	cardRenderer.drawCard(g, lastTrick[nextSeats[1]], 36, newHeight - CardImages.cardHeight / 2, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[2]], 48 - CardImages.cardWidth / 2, newHeight - 10, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[3]], 60 - CardImages.cardWidth, newHeight - CardImages.cardHeight / 2, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[0]], 48 - CardImages.cardWidth / 2, newHeight - -10 - CardImages.cardHeight, (byte)0, true);
                    break;
                }
                case 2: {
                	cardRenderer.drawCard(g, lastTrick[nextSeats[2]], 48 - CardImages.cardWidth / 2, newHeight - 10, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[3]], 60 - CardImages.cardWidth, newHeight - CardImages.cardHeight / 2, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[0]], 48 - CardImages.cardWidth / 2, newHeight - -10 - CardImages.cardHeight, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[1]], 36, newHeight - CardImages.cardHeight / 2, (byte)0, true);
                    break;
                }
                case 3: {
                	cardRenderer.drawCard(g, lastTrick[nextSeats[3]], 60 - CardImages.cardWidth, newHeight - CardImages.cardHeight / 2, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[0]], 48 - CardImages.cardWidth / 2, newHeight - -10 - CardImages.cardHeight, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[1]], 36, newHeight - CardImages.cardHeight / 2, (byte)0, true);
                	cardRenderer.drawCard(g, lastTrick[nextSeats[2]], 48 - CardImages.cardWidth / 2, newHeight - 10, (byte)0, true);
                    break;
                }
                }
            }
            GraphicsUtil.drawCenteredLabel(g, toggleRect, (this.showLastTrick ? "Hide" : "Show") + " Last Turn", buttonFont2, true);
        }
        catch (Exception ex) {
            if (GameFlags.roundCount >= 5) {
                ex.printStackTrace();
            }
        }
	}
	
    /**
     * Draws the bid of the seat at relativePos in a box. If that seat has not bid and is the one
     * to act, it draws a red BID marker instead; otherwise it draws nothing.
     */
    private void drawBid(final Graphics g, final int relativePos, final int startX, final int startY) {
        final byte i = this.nextSeats[relativePos];
        if (this.bids[i] >= 0) {
        	GraphicsUtil.drawLabelBox(g, startX, startY, 40, 30, 2, Color.white, Color.black, Color.black, Integer.toString(this.bids[i]), mediumFont);
        }
        else if (this.ownSeat == i) {
        	GraphicsUtil.drawLabelBox(g, startX, startY, 40, 30, 2, Color.white, Color.black, Color.red, "BID", mediumFont);
        }
    }
    
    /**
     * Four text lines per seat: bid and tricks won (with - for negative values), cards left, the
     * two scores, and the rating from seatScores.
     */
    private void drawBidStats(final Graphics g, final byte relativePos, final int x, final int y) {
        final byte playerIdx = this.nextSeats[relativePos];
        g.setColor(color);
        g.setFont(font10);
        g.drawString("Bid/Win: " + ((this.bids[playerIdx] >= 0) ? Integer.toString(this.bids[playerIdx]) : "-") + " / " + ((this.tricksWon[playerIdx] >= 0) ? Integer.toString(this.tricksWon[playerIdx]) : "-"), x, y + 10);
        g.drawString("Hand: " + Integer.toString(this.handCounts[playerIdx]), x, y + 15 + 10);
        g.drawString("Score: " + Integer.toString(this.scores[playerIdx][0]) + "/" + Integer.toString(this.scores[playerIdx][1]), x, y + 15 + 10 + 15);
        g.drawString("Rating: " + Integer.toString(this.seatScores[playerIdx]), x, y + 15 + 10 + 15 + 15);
        g.setColor(Color.red);
    }
    
    /**
     * Name tag for a seat. The seat to act gets a raised white tag with red text; others get black
     * with white text. An empty seat shows the fixed robot name.
     */
    private void drawPlayerName(final Graphics g, final byte byteIdx, final int bg, final int height) {
        final byte typeBid = this.nextSeats[byteIdx];
        g.setColor((typeBid == this.ownSeat) ? Color.white : Color.black);
        g.fill3DRect(bg, height, 57, 12, typeBid == this.ownSeat);
        g.setColor((typeBid == this.ownSeat) ? Color.red : Color.white);
        g.setFont(font10);
        if (this.game.currentPlayer.table.players[typeBid] == null) {
            g.drawString("Robot Tracy", bg + 1, height + GraphicsUtil.textBaseline(g, 10));
        }
        else {
            g.drawString(this.game.currentPlayer.table.players[typeBid].label, bg + 1, height + GraphicsUtil.textBaseline(g, 10));
        }
    }
    
    /**
     * Draws the avatar, or a crossed box for an empty seat. The name tag goes below it, except for
     * relative seat 2 at the bottom edge, where it goes above. The seat's join button is moved and
     * sized over the avatar on every paint, which is how the null layout places it.
     */
    private void drawSeat(final Graphics g, final byte byteIndx, final int bg, final int height) {
        final byte playerBid = this.nextSeats[byteIndx];
        if (this.table.players[playerBid] != null) {
            g.drawImage(Assets.suitImages[this.table.players[playerBid].imageIndex], bg, height, 57, 68, this);
        }
        else {
        	GraphicsUtil.drawCrossedBox(g, bg, height, 57, 68);
        }
        if (byteIndx != 2) {
            this.drawPlayerName(g, byteIndx, bg, height + 68);
        }
        else {
            this.drawPlayerName(g, byteIndx, bg, height - 12);
        }
        if (this.joinButtons[playerBid] != null) {
			this.joinButtons[playerBid].setLocation(bg, height);
			this.joinButtons[playerBid].setSize(57, 68);
		}
    }
    
    /**
     * Centres the seat's trick card on the given point. If the seat has no card down and is the
     * one to act, it draws a red PLAY marker instead.
     */
    private void drawTrickCard(final Graphics g, final int relativePos, final int startX, final int startY) {
        final byte i = this.nextSeats[relativePos];
        if (currentTrick[i] >= 0) {
        	cardRenderer.drawCard(g, currentTrick[i], startX - CardImages.cardWidth / 2, startY - CardImages.cardHeight / 2, (byte)0, true);
        }
        else if (this.ownSeat == i) {
        	GraphicsUtil.drawLabelBox( g, startX - 54 / 2, startY - 30 / 2, 54, 30, 2, Color.white, Color.black, Color.red, "PLAY", mediumFont);
        }
    }
    
    // Escapes markup characters so a seat name is shown as plain text.
    private static String escapeHtml(final String text) {
        // String.valueOf turns null into the text null; & is replaced first so the entities added
        // for < and > are not escaped again.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    
    /**
     * Sets each join button from the seat roles. A seat with role Seat.STATE_STARTED shows its
     * name as waiting to join, disabled. In partnerMode, an open seat (role 0, no player) shows
     * Join, enabled only if the user's label is on no seat name, so one user waits for at most one
     * seat; seats with a player hide the button. Outside partnerMode, only waiting seats are
     * shown.
     */
    @Override
    protected final void updateSeatButtons() {
        int found = 0;
        if (this.partnerMode) {
            for (int i = 0; i < this.table.seatCount; ++i) {
                if (this.table.seatNames[i] != null && this.game.currentPlayer.label.equals(this.table.seatNames[i])) {
                    found = 1;
                    break;
                }
            }
            for (int i = 0; i < this.table.seatCount; ++i) {
                if (this.table.seatRoles[i] == Seat.STATE_STARTED) {
                	this.joinButtons[i].setText("<html><center><font color=blue>" + escapeHtml(this.table.seatNames[i]) + "<br>is waiting<br>to join..." + "</font>");
                	this.joinButtons[i].setEnabled(false);
                	this.joinButtons[i].setVisible(true);
                }
                else if (this.table.seatRoles[i] == 0) {
                    if (this.table.players[i] == null) {
                        if (found != 0) {
                        	this.joinButtons[i].setText("Join");
                        	this.joinButtons[i].setEnabled(false);
                        	this.joinButtons[i].setVisible(true);
                        }
                        else {
                        	this.joinButtons[i].setText("Join");
                        	this.joinButtons[i].setEnabled(true);
                        	this.joinButtons[i].setVisible(true);
                        }
                    }
                    else {
                    	this.joinButtons[i].setVisible(false);
                    }
                }
            }
        }
        else {
            for (int i = 0; i < this.table.seatCount; ++i) {
                if (this.table.seatRoles[i] == Seat.STATE_STARTED) {
                	this.joinButtons[i].setText("<html><center><font color=blue>" + escapeHtml(this.table.seatNames[i]) + "<br>is waiting<br>to join..." + "</font>");
                	this.joinButtons[i].setEnabled(false);
                	this.joinButtons[i].setVisible(true);
                }
                else {
                	this.joinButtons[i].setVisible(false);
                }
            }
        }
    }
    
    /**
     * Flushes and drops the cached backgroundImage, so the next draw has none cached.
     */
    @Override
    public final void refresh() {
        if (backgroundImage != null) {
			backgroundImage.flush();
		}
        backgroundImage = null;
    }
    
    @Override
	public final void onSeatChanged(byte nSeatNo) {
		boolean firstHumanPlayerQuit;
		GraphicsUtil.debugPrint(5, "QuitGamePlayer(" + nSeatNo + ")");
		if (table == null) {
			return;
		}
		Player pSoldier = table.players[nSeatNo];
		if (pSoldier == null) {
			return;
		} else if (table.isInvalidSeat(pSoldier.turnIndex)) {
			for (byte j = 0; j < table.seatRoles.length; ++j) {
				if (table.seatNames[j] != null && table.seatNames[j].equals(pSoldier.label) && table.seatRoles[j] == Seat.STATE_STARTED) {
					table.seatRoles[j] = 0;
					table.seatNames[j] = null;
				}
			}
			updateSeatButtons();
			return;
		}
		if (partnerMode) {
			table.seatRoles[nSeatNo] = 0;
			table.seatNames[nSeatNo] = null;
			joinButtons[nSeatNo].setText("Join");
			joinButtons[nSeatNo].setEnabled(true);
			joinButtons[nSeatNo].setVisible(true);
		}
		// If the leaving seat is the one findOpponentSeat(-1) returns, hasTurn and isStarted are
		// recomputed. They become true only outside partnerMode, when currentPlayer matches
		// findOpponentSeat(nSeatNo).
		if (firstHumanPlayerQuit = findOpponentSeat((byte) -1) == nSeatNo) {
			hasTurn = currentPlayer == findOpponentSeat(nSeatNo) && !partnerMode;
			isStarted = hasTurn;
		}
		GraphicsUtil.debugPrint(5, "QuitGamePlayer#1:firstHumanPlayerQuit=" + firstHumanPlayerQuit + ",firstHumanPlayer=" + hasTurn + ",cur_player=" + ownSeat + ",status=" + gameStatus);
		if (firstHumanPlayerQuit) {
			// With hasTurn set, this client runs bots for the leaving seat and every empty seat.
			// Seats held by another player get none, and so does every seat when hasTurn is false.
			for (byte i = (byte) 0; i < table.seatCount; ++i) {
				if ((i != nSeatNo && table.players[i] != null) || !hasTurn) {
					bots[i] = null;
					continue;
				}
				bots[i] = new SelectionPlanner(this, i);
			}
		} else if (hasTurn) {
			bots[nSeatNo] = new SelectionPlanner(this, nSeatNo);
		} else {
			bots[nSeatNo] = null;
		}
		// Prompts the bot now holding the seat to act, so play does not wait on the player who
		// left.
		if (gameStatus == 1) {
			if (ownSeat < 0 || bots[ownSeat] == null) {
				return;
			}
			bots[ownSeat].adjustTarget();
			return;
		}
		if (gameStatus != 2 || ownSeat < 0 || bots[ownSeat] == null) {
			return;
		}
		bots[ownSeat].assignSlot();
		return;
	}
    
    /**
     * Bid packet: type 25, subtype 1, seat n; the body is one byte with the bid value.
     */
    final void sendBid(final byte n, final byte val) {
		this.outBuffer.clear();
		this.outBuffer.writeByte(val);
        this.game.sendBytes(PacketFactory.build(25, (byte)1, n, this.outBuffer));
    }
    
    /**
     * Play packet: type 25, subtype 2, seat n. The body is the card and the trick winner from
     * findTrickWinner (or -1), the same two bytes endRound reads for play type 2.
     */
    final void sendPlay(final byte n, final byte card, final byte condition) {
		this.outBuffer.clear();
		this.outBuffer.writeByte(card);
		this.outBuffer.writeByte(condition);
        this.game.sendBytes(PacketFactory.build(25, (byte)2, n, this.outBuffer));
    }
    
    /**
     * myTurn is true only while a hand is in progress, the seat to act is this client's
     * currentPlayer, and partnerMode is off.
     */
    private void updateTurnState() {
        if (this.gameStatus == 0) {
            this.myTurn = false;
            return;
        }
        if (this.ownSeat == this.currentPlayer && !this.partnerMode) {
            this.myTurn = true;
            return;
        }
        this.myTurn = false;
    }
    
    /**
     * After the base update, isStarted copies hasTurn. Every empty seat gets a new bot while
     * hasTurn is set; otherwise all bots are dropped.
     */
    @Override
    protected final void updateTurnFlag() {
        super.updateTurnFlag();
        this.isStarted = this.hasTurn;
        for (byte i = 0; i < this.table.seatCount; ++i) {
            if (this.table.players[i] == null && this.hasTurn) {
                this.bots[i] = new SelectionPlanner(this, i);
            }
            else {
                this.bots[i] = null;
            }
        }
    }
    
    /**
     * Counts the real cards (code >= 0) and sorts descending so the -1 slots end up last. It then
     * sorts the first count slots by their aiDecisionInput key. With 11 cards, slots 0 to 10 are
     * keyed and slots 11 and 12 stay -1.
     */
    private void sortHand(final byte[] array) {
        byte byte1 = 0;
        for (byte i = 0; i < array.length; ++i) {
            if (array[i] >= 0) {
                ++byte1;
            }
        }
        GameUtils.sortDescending(array);
        GameUtils.sortBytesByKey(array, 0, byte1 - 1, true, this.aiDecisionInput);
    }
    
    /**
     * Turns a click into an action. The last-turn toggle always works; other clicks count only
     * when myTurn is set.
     */
    final void handleClick(final MouseEvent e) {
        final int x = e.getX();
        final int y = e.getY();
        if (GraphicsUtil.rectContains(x, y, toggleRect)) {
            this.showLastTrick = !this.showLastTrick;
            this.repaint();
            return;
        }
        if (!this.myTurn) {
            return;
        }
        if (this.gameStatus == 1) {
            byte byte1 = -1;
            if (x < bidRect.x) {
                byte1 = -1;
            }
            else if (y < bidRect.y || y > bidRect.y + bidRect.height) {
                byte1 = -1;
            }
            else {
                // The box index is (x - bidRect.x) / 15. With maxBid 5 and hookBid 2 the boxes
                // read 0, 1, 3, 4, 5, so index 2 becomes 3, index 4 becomes 5, and index 5 or more
                // is rejected. With no hookBid, any index up to maxBid is taken as is.
                byte1 = (byte)((x - bidRect.x) / bidRect.width);
                final byte hookBid = this.getHookBid();
                if (hookBid == -1) {
                    if (byte1 > this.maxBid) {
                        byte1 = -1;
                    }
                }
                else if (byte1 >= this.maxBid) {
                    byte1 = -1;
                }
                else {
                    if (hookBid <= byte1) {
                        ++byte1;
                    }
                }
            }
            if (byte1 != -1) {
                GraphicsUtil.playSound((byte)0);
                this.myTurn = false;
                this.sendBid(this.currentPlayer, byte1);
            }
        }
        else if (this.gameStatus == 2) {
            byte byte1 = -1;
            // Cards overlap left to right 14 pixels apart, so slots are tested from the right to
            // hit the topmost card first. The picked card is tested 14 pixels higher than the
            // others.
            for (int i = 12; i >= 0; --i) {
                if (this.hands[this.ownSeat][i] != -1) {
                    if (this.hands[this.ownSeat][i] == this.pendingPlayDecision[0]) {
                        if (GameUtils.isInsideRect(x, y, 127 + i * 14, this.getSize().height - CardImages.cardHeight - 3 - 14, CardImages.cardWidth, CardImages.cardHeight)) {
                            byte1 = this.hands[this.ownSeat][i];
                            break; // jump to playing a card
                        }
                    }
                    else if (GameUtils.isInsideRect(x, y, 127 + i * 14, this.getSize().height - CardImages.cardHeight - 3, CardImages.cardWidth, CardImages.cardHeight)) {
                        byte1 = this.hands[this.ownSeat][i];
                        break;
                    }
                }
            }
            if (byte1 != -1) {
                GraphicsUtil.playSound((byte)0);
                // An illegal card does nothing beyond the sound. A first click on a legal card
                // only picks it and repaints; a second click on the same card sends it, together
                // with findTrickWinner's result.
                if (this.canPlayCard(byte1)) {
                    if (this.pendingPlayDecision[0] != byte1) {
						this.pendingPlayDecision[0] = byte1;
						this.repaint();
					}
                    else {
                        this.myTurn = false;
                        this.sendPlay(this.currentPlayer, byte1, this.findTrickWinner(byte1));
                    }
                }
            }
        }
    }
}
