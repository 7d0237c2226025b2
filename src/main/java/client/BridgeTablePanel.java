/*
 * Runs the client side of one bridge table: it reads server packets for each deal, keeps the
 * auction, hands, tricks and board history in a shared BidCodec and parallel 64-slot arrays,
 * paints the table, and sends bids, card plays, claims and seat requests back. nextTurn starts a
 * deal, startRound restores a deal joined midway, and endRound dispatches each later table event
 * by action code. Along the way it updates status (0 bidding, 1 play, 3 claim pending, 4 board
 * over) and ownSeat, the seat to move. When hasTurn is set, ClientThread robots fill empty seats
 * and are prodded after events. Finished boards feed a scrolling score dialog.
 */
package client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.SpringLayout;

import app.Assets;
import app.Deck;
import app.GameConfig;
import app.GameFlags;
import app.GameUtils;
import app.PacketFactory;
import app.ParamBuffer;
import app.TimedOptionPane;
import bridge.bidding.BidCodec;
import bridge.bidding.DealRecord;
import app.cards.CardImages;
import app.cards.LocaleManager;

/**
 * Serves as the ActionListener for the claim, claim-dialog, convention, Join and score-board
 * buttons and as the AdjustmentListener of the score scroll bar, so actionPerformed tells them
 * apart by event source.
 */
final class BridgeTablePanel extends AbstractGamePanel implements ActionListener, AdjustmentListener {
    /**
     * Per absolute seat, whether that hand is painted face up; nextTurn resets it for each deal,
     * and dummy's entry is set once play starts.
     */
    private boolean[] handRevealed = new boolean[4];
    public BidPanel bidPanel = null;
    private byte[] seatTable = new byte[5];
    /**
     * Indexed by bidCode % 10 when a contract is printed on the table, so index 4 gives NT;
     * suitHtml below uses the same index for the score board's HTML labels.
     */
    private String[] suitNames = {"C", "D", "H", "S", "NT"};
    private String[] suitHtml = {"&clubs;", "<font color=red>&diams;</font>",
        "<font color=red>&hearts;</font>", "&spades;", "NT"};
    /**
     * A one-element array rather than a plain byte, so the card renderer receives the same object
     * and can raise the selected card; -1 means nothing is selected.
     */
    private byte[] selectedCard = new byte[1];
    /**
     * Shared game state: deal, auction, hands, trick cards and trick winners. Each robot gets this
     * same instance as its rules.
     */
    public BidCodec bidState = new BidCodec();
    private int gameId = 0;
    private CardImages cardRenderer;
    /**
     * Table phase as this class uses it: 0 bidding, 1 card play, 3 a claim awaiting reply, 4 board
     * finished with the original hands shown.
     */
    public byte status;
    /**
     * Index of the newest entry in the board history arrays below, or -1 while they are empty.
     * finishBoard advances it modulo 64, so the arrays form a ring holding the last 64 boards.
     */
    public byte lastBoardIndex = -1;
    public int[] boardNumbers = new int[64];
    private int[] deckSets = new int[64];
    private int[] deckNumbers = new int[64];
    private byte[] vulnerabilities = new byte[64];
    public byte[] declarers = new byte[64];
    public byte[] bidCodes = new byte[64];
    public byte[] doubles = new byte[64];
    public byte[] tricksMade = new byte[64];
    /**
     * imps holds the signed contract score in points, positive when it favours NS, while impScores
     * holds the IMP value; recordBoard fills both for a slot.
     */
    public int[] imps = new int[64];
    public float[] impScores = new float[64];
    /**
     * Index 0 is NS and index 1 is EW. recordBoard adds to these totals, and only initSeats resets
     * them.
     */
    public int[] totalPoints = new int[2];
    public float[] totalImps = new float[2];
    private boolean showBids = false;
    private boolean showLastTrick = false;
    /**
     * Eight vertices of the compass star. Even indices are the four tips and odd indices the inner
     * corners; updateSeatPoints computes them.
     */
    private int[] polyX = new int[8];
    private int[] polyY = new int[8];
    private String[] pairNames = new String[2];
    /**
     * The claim fields are shared by the sending and receiving paths. claimedTricks is the trick
     * index when the claim was made, claimedWins the further tricks claimed, and claimRequestId
     * identifies the claim so that replies can echo it.
     */
    private byte claimedTricks;
    private byte claimedWins;
    private int claimRequestId;
    /**
     * Alert beep. It stays null if the sound fails to load, and the playback attempts in endRound
     * then fail silently inside their catch.
     */
    private Clip beepClip = null;
    private JButton[] joinButtons = new JButton[4];
    /**
     * Per seat, a robot that this client drives. An entry is non-null only for a seat this client
     * plays for, as decided in updateTurnFlag and onSeatChanged.
     */
    private ClientThread[] robots = new ClientThread[4];
    /**
     * True when the local user may act now. It is cleared as soon as a bid or card is sent, so a
     * second click does nothing until the server's reply arrives.
     */
    public boolean myTurn;
    public boolean waitingPlay = true;
    private final Color tableColor = new Color(0, 128, 0);
    private final Color textColor = new Color(0, 0, 0);
    private int centerX;
    private int centerY;
    private int labelHeight = 12;
    /**
     * Static, and rewritten by onRefresh from seatSizes, so every panel instance shares the
     * current scale.
     */
    private static int seatHeight = 71;
    private static int seatWidth = 62;
    /**
     * The two-entry arrays below are indexed by sizeIndex: 0 for the normal board, 1 for the
     * enlarged one.
     */
    private static Font[] seatFonts = {font9, font14};
    private static Font[] infoFonts = {plainFont12, font14};
    private static Font[] joinFonts = {font10, font14};
    /**
     * Width of the right-hand info column for each size; the playing area is the panel width minus
     * this value.
     */
    static final int[] sideWidths = {96, 154};
    private static int[][] seatSizes = {{62, 71}, {87, 97}};
    private static int[] labelHeights = {12, 18};
    private static int[] decorSizes = {5, 10};
    private static int[] buttonY = {200, 200};
    /**
     * Top-left corner of each screen position's hand: 0 top, 1 right, 2 bottom, 3 left. onRefresh
     * sets them, and onMouseClick uses them for hit-testing.
     */
    private Point[] seatPositions = new Point[] {new Point(), new Point(), new Point(), new Point()};
    private static int sizeIndex = 0;
    JButton viewBidsButton;
    JButton lastTrickButton;
    private JButton claimButton;
    private JButton conventionButton;
    private JDialog claimDialog;
    private JComboBox claimCombo;
    private JButton claimOkButton;
    private JButton claimCancelButton;
    private Vector claimChoices;
    private SpringLayout claimLayout = null;
    JDialog scoreDialog;
    private JLabel gameHeader;
    private JLabel nsHeader;
    private JLabel ewHeader;
    private JLabel duplicateLabel;
    private JLabel nsPointsLabel;
    private JLabel nsImpLabel;
    private JLabel ewPointsLabel;
    private JLabel ewImpLabel;
    /**
     * Number of visible score-board rows; row r shows board scrollOffset + r.
     */
    private int rowCount = 10;
    private JLabel[][] scoreLabels = new JLabel[rowCount][5];
    private JButton[] scoreButtons = new JButton[rowCount];
    private JLabel totalLabel;
    private JLabel nsTotalPoints;
    private JLabel nsTotalImps;
    private JLabel ewTotalPoints;
    private JLabel ewTotalImps;
    private JScrollBar scoreScroll;
    private int wideColumnWidth = 90;
    private int columnWidth = 40;
    private int rowHeight = 20;
    private int buttonWidth = 60;
    private SpringLayout scoreLayout = null;
    private Color buttonColor = new Color(101, 101, 254);
    private Color defaultButtonBg = null;
    private Font headerFont = new Font("SansSerif", 1, 16);
    private Font valueFont = new Font("SansSerif", 1, 13);
    private JLabel scoreSpacer;
    private JLabel totalSpacer;
    private JLabel scrollSpacer;
    private int scrollWidth = 20;
    private int scrollOffset;
    /**
     * One reusable buffer for every outgoing packet and for parsing incoming endRound payloads.
     * Each use starts with clear or readFromWithStrings, so no data carries over between uses.
     */
    private ParamBuffer outBuffer = new ParamBuffer(80, 80, 80);

    /**
     * bidPanel and cardRenderer are created first because onRefresh scales both, and the buttons
     * are added before onRefresh places them. The score dialog and seat state are built after the
     * first pack, and the mouse and action listeners are attached last.
     */
    public BridgeTablePanel(GameRoom gameRoom) {
        this.game = gameRoom;
        this.table = this.game.currentPlayer.table;
        this.bidPanel = new BidPanel(this);
        this.cardRenderer = new CardImages(this);
        this.setLayout(null);
        this.setBackground(this.tableColor);
        this.viewBidsButton = new JButton("View Bids");
        this.viewBidsButton.setMargin(new Insets(0, 0, 0, 0));
        this.viewBidsButton.setEnabled(false);
        this.add(this.viewBidsButton);
        this.lastTrickButton = new JButton("Last Trick");
        this.lastTrickButton.setMargin(new Insets(0, 0, 0, 0));
        this.lastTrickButton.setEnabled(false);
        this.add(this.lastTrickButton);
        this.claimButton = new JButton("Claim Hand");
        this.claimButton.setMargin(new Insets(0, 0, 0, 0));
        this.claimButton.setEnabled(false);
        this.add(this.claimButton);
        this.conventionButton = new JButton("Opp.Conv.Card");
        this.conventionButton.setMargin(new Insets(0, 0, 0, 0));
        this.conventionButton.setEnabled(false);
        this.conventionButton.setEnabled(true);
        this.add(this.conventionButton);

        // One hidden, disabled Join button per seat. initSeats and updateSeatButtons later decide
        // which buttons to show and enable.
        for (byte seat = 0; seat < this.game.currentPlayer.table.seatCount; ++seat) {
            this.joinButtons[seat] = new JButton("Join");
            this.joinButtons[seat].setEnabled(false);
            this.joinButtons[seat].setVisible(false);
            this.joinButtons[seat].setMargin(new Insets(0, 0, 0, 0));
            this.add(this.joinButtons[seat]);
            this.joinButtons[seat].addActionListener(this);
        }

        this.game.setTitle(GameConfig.titles[this.game.currentPlayer.table.gameKind]);
        this.game.topPanel.add(this);

        // Loads the alert beep once. Any failure, such as a missing file or no available audio
        // line, is ignored and leaves beepClip null.
        try {
            AudioInputStream audioStream = AudioSystem.getAudioInputStream(new URL(GameConfig.baseUrl, "audio/beep-6.wav"));
            AudioFormat format = audioStream.getFormat();
            this.beepClip = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class, format));
            this.beepClip.open(audioStream);
        } catch (Exception e) {
        }

        this.game.lobbyPanel.hidePanel();
        this.onRefresh();
        this.setVisible(true);
        this.game.pack();
        this.game.focusInput();
        this.buildScoreDialog();
        this.initSeats();
        // View Bids and Last Trick are wired to the mouse listener, unlike the claim and
        // convention buttons, which use this class as their action listener.
        BridgeTableMouseListener mouseListener = new BridgeTableMouseListener(this);
        this.addMouseListener(mouseListener);
        this.viewBidsButton.addMouseListener(mouseListener);
        this.lastTrickButton.addMouseListener(mouseListener);
        this.claimButton.addActionListener(this);
        this.conventionButton.addActionListener(this);
    }

    /**
     * Dispatches on event source. The claim, Cancel, OK and convention branches exclude each
     * other, but the Join and score-button loops below run for every event and find no match for
     * other sources.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.claimButton) {
            if (!this.claimButton.isEnabled()) {
                return;
            }

            this.game.focusInput();
            // The claim button stays disabled while the dialog is up. Cancel re-enables it, while
            // OK leaves it off until endRound reads a rejection.
            this.claimButton.setEnabled(false);
            // The dialog is built once and reused. On reuse only the choices are rebuilt, because
            // fewer tricks remain: for example, trickIndex 9 gives the choices 4, 3, 2, 1, 0.
            if (this.claimDialog != null) {
                this.claimCombo.removeAllItems();

                for (int tricks = 13 - this.bidState.trickIndex(); tricks >= 0; --tricks) {
                    this.claimCombo.addItem(tricks);
                }
            } else {
                // Modal, so setVisible(true) below blocks until OK or Cancel hides the dialog.
                // Close operation 0 makes the window close box do nothing, so one of the two
                // buttons must be used.
                this.claimDialog = new JDialog(this.game, "Claim Hand", true);
                this.claimDialog.setSize(200, 150);
                this.claimDialog.setDefaultCloseOperation(0);
                Container root = this.claimDialog.getContentPane();
                root.setLayout(this.claimLayout = new SpringLayout());
                this.claimChoices = new Vector();

                for (int tricks = 13 - this.bidState.trickIndex(); tricks >= 0; --tricks) {
                    this.claimChoices.add(Integer.valueOf(tricks));
                }

                this.claimCombo = new JComboBox(this.claimChoices);
                // The prototype value fixes the combo's width independently of its items.
                this.claimCombo.setPrototypeDisplayValue("012");
                root.add(this.claimCombo);
                root.add(this.claimOkButton = new JButton(LocaleManager.bundle.getString("ok")));
                root.add(this.claimCancelButton = new JButton(LocaleManager.bundle.getString("cancel")));
                this.claimLayout.putConstraint("West", this.claimCombo, 60, "West", root);
                this.claimLayout.putConstraint("North", this.claimCombo, 20, "North", root);
                this.claimLayout.putConstraint("West", this.claimOkButton, 20, "West", root);
                this.claimLayout.putConstraint("North", this.claimOkButton, 30, "South", this.claimCombo);
                this.claimLayout.putConstraint("East", this.claimCancelButton, -20, "East", root);
                this.claimLayout.putConstraint("North", this.claimCancelButton, 30, "South", this.claimCombo);
                this.claimOkButton.addActionListener(this);
                this.claimCancelButton.addActionListener(this);
                this.claimDialog.setLocationRelativeTo(this);
            }

            this.claimDialog.setVisible(true);
        } else if (source == this.claimCancelButton) {
            this.claimDialog.setVisible(false);
            this.claimButton.setEnabled(true);
        } else if (source == this.claimOkButton) {
            byte seat = this.currentPlayer;
            byte claimed = ((Integer) this.claimCombo.getSelectedItem()).byteValue();
            if (GameFlags.roundCount >= 5) {
                System.out.println(new StringBuilder("BridgeCTable.sendClaimRequest(").append(seat).append(",").append(claimed).toString());
            }

            // The claim packet is action 3: game id, a random request id kept in claimRequestId,
            // the trick index at claim time kept in claimedTricks, then the number of further
            // tricks claimed. Replies echo these fields back.
            this.outBuffer.clear();
            this.outBuffer.writeInt(this.gameId);
            this.outBuffer.writeInt(this.claimRequestId = GameUtils.randomInt(1000000));
            this.outBuffer.writeByte(this.claimedTricks = this.bidState.trickIndex());
            this.claimedWins = claimed;
            this.outBuffer.writeByte(claimed);
            this.game.sendBytes(PacketFactory.build(16, (byte) 3, seat, this.outBuffer));
            // Status 3 makes paintComponent show the declarer's hand face up and the waiting
            // banner to the claimer until endRound reads a reply.
            this.status = 3;
            this.claimDialog.setVisible(false);
            this.claimButton.setEnabled(false);
            this.repaint();
        } else if (source == this.conventionButton) {
            if (!this.conventionButton.isEnabled()) {
                return;
            }

            // The opponents are the seats at +1 and +3. If either seat is empty, a robot plays it,
            // so the robot bidding-system page opens instead of a player profile.
            if (this.table.players[(this.currentPlayer + 1) % 4] == null || this.table.players[(this.currentPlayer + 3) % 4] == null) {
                this.game.openAlertWindow("Robot Bidding System (SAYC)", "http://www.cardclub.example/game/webpage/bridge/robot_bid_sys_sayc.html", 700, 600);
                return;
            }

            // The profile dialog is created lazily and kept on the game window for reuse.
            if (this.game.bridgeProfileDialog == null) {
                this.game.bridgeProfileDialog = new BridgeProfileDialog(this.game, false);
            }

            this.game.bridgeProfileDialog.setNames(this.table.players[(this.currentPlayer + 1) % 4].label, this.table.players[(this.currentPlayer + 3) % 4].label);
            this.game.bridgeProfileDialog.show(this.table.players[(this.currentPlayer + 1) % 4]);
        }

        // A Join request is action 7, carrying the seat, the STATE_STARTED value and the user's
        // label, sent under the user's own turn index. All Join buttons are then disabled so that
        // only one request is outstanding.
        for (int seat = 0; seat < this.joinButtons.length; ++seat) {
            if (source == this.joinButtons[seat] && this.joinButtons[seat].isEnabled()) {
                this.outBuffer.clear();
                this.outBuffer.writeByte((byte) seat);
                this.outBuffer.writeByte(Seat.STATE_STARTED);
                this.outBuffer.writeString(this.game.currentPlayer.label);
                this.game.sendBytes(PacketFactory.build(16, (byte) 7, this.game.currentPlayer.turnIndex, this.outBuffer));

                for (int other = 0; other < this.joinButtons.length; ++other) {
                    this.joinButtons[other].setEnabled(false);
                }
            }
        }

        for (int row = 0; row < this.scoreButtons.length; ++row) {
            if (source == this.scoreButtons[row]) {
                if (!this.scoreButtons[row].isEnabled()) {
                    return;
                }

                // Rows map to boards as boardIndex = scrollOffset + row; for example, offset 5 and
                // row 3 give board 8. Rows past lastBoardIndex have no board, so the click is
                // ignored.
                int boardIndex;
                if ((boardIndex = this.scrollOffset + row) < 0 || boardIndex > this.lastBoardIndex) {
                    return;
                }

                // The deck set and deck number identify the deal in the duplicate log that the
                // window opens.
                int deckSet = this.deckSets[boardIndex];
                int deckNo = this.deckNumbers[boardIndex];
                this.game.openAlertWindow("Score Board", new StringBuilder("http://servlet.cardclub.example/bridge_dup_log.jsp?deck_set=").append(deckSet).append("&deck_no=").append(deckNo).toString(), 850, 900);
            }
        }
    }

    /**
     * Keeps scrollOffset such that the visible window never runs past the last board. For example,
     * with lastBoardIndex 14, rowCount 10 and a requested value 10, 10 + 9 > 14, so the offset
     * becomes 5 and boards 5 to 14 show. The clamp to 0 covers histories shorter than a page.
     */
    @Override
    public final void adjustmentValueChanged(AdjustmentEvent event) {
        Object source = event.getSource();
        if (source == this.scoreScroll) {
            // With no boards yet there is nothing to scroll.
            if (this.lastBoardIndex == -1) {
                return;
            }

            int value = this.scoreScroll.getValue();
            // setValue below fires this listener again; this equality check ends that second call.
            if (this.scrollOffset == value) {
                return;
            }

            this.scrollOffset = value;
            if (this.scrollOffset + this.rowCount - 1 > this.lastBoardIndex) {
                this.scrollOffset = this.lastBoardIndex - this.rowCount + 1;
            }

            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }

            this.scoreScroll.setValue(this.scrollOffset);
            this.refreshScoreBoard();
            this.repaint();
        }
    }

    /**
     * Restarts the auction in bidState while holding this panel's lock.
     */
    private synchronized void resetBidState() {
        this.bidState.startBidding();
    }

    /**
     * Builds the score board once; later calls return at the first check. A SpringLayout grid
     * holds a double-height header row, rowCount rows of five labels plus a View button, a TOTAL
     * row and a vertical scroll bar, separated by 1-pixel gaps that show the coloured background.
     * The content pane's east and south edges are pinned to the scroll bar and the TOTAL row, so
     * pack sizes the dialog to the grid.
     */
    private void buildScoreDialog() {
        if (this.scoreDialog != null) {
            return;
        }

        this.scoreDialog = new JDialog(this.scoreDialog, "Score Board", false);
        // Close operation 1 hides the dialog rather than disposing it, so showScoreBoard can
        // reopen the same dialog.
        this.scoreDialog.setDefaultCloseOperation(1);
        Container content = this.scoreDialog.getContentPane();
        content.setLayout(this.scoreLayout = new SpringLayout());
        this.gameHeader = new JLabel("<html>Game<br>Contract");
        this.gameHeader.setForeground(Color.white);
        // Header cells that span two rows are rowHeight * 2 + 1 tall, the extra pixel covering the
        // gap between the rows they span. The NS and EW headers are likewise columnWidth * 2 + 1
        // wide over their Points and IMP columns.
        this.gameHeader.setPreferredSize(new Dimension(this.wideColumnWidth, (this.rowHeight << 1) + 1));
        this.gameHeader.setMinimumSize(new Dimension(this.wideColumnWidth, (this.rowHeight << 1) + 1));
        this.scoreLayout.putConstraint("West", this.gameHeader, 0, "West", content);
        this.scoreLayout.putConstraint("North", this.gameHeader, 0, "North", content);
        content.add(this.gameHeader);
        this.nsHeader = new JLabel("NS", 0);
        this.nsHeader.setFont(this.headerFont);
        this.nsHeader.setForeground(Color.red);
        this.nsHeader.setPreferredSize(new Dimension((this.columnWidth << 1) + 1, this.rowHeight));
        this.nsHeader.setMinimumSize(new Dimension((this.columnWidth << 1) + 1, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.nsHeader, 1, "East", this.gameHeader);
        this.scoreLayout.putConstraint("North", this.nsHeader, 0, "North", this.gameHeader);
        content.add(this.nsHeader);
        this.nsPointsLabel = new JLabel("Points");
        this.nsPointsLabel.setForeground(Color.white);
        this.nsPointsLabel.setPreferredSize(new Dimension(this.columnWidth, this.rowHeight));
        this.nsPointsLabel.setMinimumSize(new Dimension(this.columnWidth, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.nsPointsLabel, 0, "West", this.nsHeader);
        this.scoreLayout.putConstraint("North", this.nsPointsLabel, 1, "South", this.nsHeader);
        content.add(this.nsPointsLabel);
        this.nsImpLabel = new JLabel("IMP");
        this.nsImpLabel.setForeground(Color.white);
        this.nsImpLabel.setPreferredSize(new Dimension(this.columnWidth, this.rowHeight));
        this.nsImpLabel.setMinimumSize(new Dimension(this.columnWidth, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.nsImpLabel, 1, "East", this.nsPointsLabel);
        this.scoreLayout.putConstraint("North", this.nsImpLabel, 0, "North", this.nsPointsLabel);
        content.add(this.nsImpLabel);
        this.ewHeader = new JLabel("EW", 0);
        this.ewHeader.setFont(this.headerFont);
        this.ewHeader.setForeground(Color.red);
        this.ewHeader.setPreferredSize(new Dimension((this.columnWidth << 1) + 1, this.rowHeight));
        this.ewHeader.setMinimumSize(new Dimension((this.columnWidth << 1) + 1, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.ewHeader, 1, "East", this.nsHeader);
        this.scoreLayout.putConstraint("North", this.ewHeader, 0, "North", this.nsHeader);
        content.add(this.ewHeader);
        this.ewPointsLabel = new JLabel("Points");
        this.ewPointsLabel.setForeground(Color.white);
        this.ewPointsLabel.setPreferredSize(new Dimension(this.columnWidth, this.rowHeight));
        this.ewPointsLabel.setMinimumSize(new Dimension(this.columnWidth, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.ewPointsLabel, 0, "West", this.ewHeader);
        this.scoreLayout.putConstraint("North", this.ewPointsLabel, 1, "South", this.ewHeader);
        content.add(this.ewPointsLabel);
        this.ewImpLabel = new JLabel("IMP");
        this.ewImpLabel.setForeground(Color.white);
        this.ewImpLabel.setPreferredSize(new Dimension(this.columnWidth, this.rowHeight));
        this.ewImpLabel.setMinimumSize(new Dimension(this.columnWidth, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.ewImpLabel, 1, "East", this.ewPointsLabel);
        this.scoreLayout.putConstraint("North", this.ewImpLabel, 0, "North", this.ewPointsLabel);
        content.add(this.ewImpLabel);
        this.duplicateLabel = new JLabel("<html>Duplicate<br>Result");
        this.duplicateLabel.setForeground(Color.white);
        this.duplicateLabel.setPreferredSize(new Dimension(this.buttonWidth, (this.rowHeight << 1) + 1));
        this.duplicateLabel.setMinimumSize(new Dimension(this.buttonWidth, (this.rowHeight << 1) + 1));
        this.scoreLayout.putConstraint("West", this.duplicateLabel, 1, "East", this.ewHeader);
        this.scoreLayout.putConstraint("North", this.duplicateLabel, 0, "North", this.ewHeader);
        content.add(this.duplicateLabel);
        // A vertical bar whose extent of 10 matches rowCount and whose maximum of 63 matches the
        // 64-slot history. Both increments move a full page.
        this.scoreScroll = new JScrollBar(1, 0, 10, 0, 63);
        this.scoreScroll.setUnitIncrement(10);
        this.scoreScroll.setBlockIncrement(10);
        this.scoreScroll.setPreferredSize(new Dimension(this.scrollWidth, (this.rowHeight + 1) * this.rowCount));
        this.scoreScroll.setMinimumSize(new Dimension(this.scrollWidth, (this.rowHeight + 1) * this.rowCount));
        this.scoreLayout.putConstraint("West", this.scoreScroll, 1, "East", this.duplicateLabel);
        this.scoreLayout.putConstraint("North", this.scoreScroll, 0, "South", this.duplicateLabel);
        content.add(this.scoreScroll);
        this.scoreScroll.addAdjustmentListener(this);

        // Each body cell is chained to its diagonal neighbour (row-1, col-1), one pixel right of
        // that cell's east edge and one pixel below its south edge. Because each column keeps one
        // width and each row one height, this lines the grid up. The first row hangs off the
        // headers, and the first column off the cell above.
        for (int row = 0; row < this.rowCount; ++row) {
            for (int col = 0; col < 5; ++col) {
                this.scoreLabels[row][col] = new JLabel();
                this.scoreLabels[row][col].setFont(this.valueFont);
                this.scoreLabels[row][col].setForeground(Color.black);
                if (col == 0) {
                    this.scoreLabels[row][col].setMinimumSize(new Dimension(this.wideColumnWidth, this.rowHeight));
                    this.scoreLabels[row][col].setPreferredSize(new Dimension(this.wideColumnWidth, this.rowHeight));
                } else {
                    this.scoreLabels[row][col].setMinimumSize(new Dimension(this.columnWidth, this.rowHeight));
                    this.scoreLabels[row][col].setPreferredSize(new Dimension(this.columnWidth, this.rowHeight));
                }

                if (row == 0 && col == 0) {
                    this.scoreLayout.putConstraint("West", this.scoreLabels[row][col], 0, "West", this.gameHeader);
                    this.scoreLayout.putConstraint("North", this.scoreLabels[row][col], 1, "South", this.gameHeader);
                } else if (row == 0) {
                    this.scoreLayout.putConstraint("West", this.scoreLabels[row][col], 1, "East", this.scoreLabels[row][col - 1]);
                    this.scoreLayout.putConstraint("North", this.scoreLabels[row][col], 0, "North", this.scoreLabels[row][col - 1]);
                } else if (col == 0) {
                    this.scoreLayout.putConstraint("West", this.scoreLabels[row][col], 0, "West", this.scoreLabels[row - 1][col]);
                    this.scoreLayout.putConstraint("North", this.scoreLabels[row][col], 1, "South", this.scoreLabels[row - 1][col]);
                } else {
                    this.scoreLayout.putConstraint("West", this.scoreLabels[row][col], 1, "East", this.scoreLabels[row - 1][col - 1]);
                    this.scoreLayout.putConstraint("North", this.scoreLabels[row][col], 1, "South", this.scoreLabels[row - 1][col - 1]);
                }

                content.add(this.scoreLabels[row][col]);
            }

            this.scoreButtons[row] = new JButton("N/A");
            // Captures the look-and-feel background once, before setScoreButton and the
            // recolouring loop change it, so enabled buttons can be restored to it.
            if (this.defaultButtonBg == null) {
                this.defaultButtonBg = this.scoreButtons[row].getBackground();
            }

            this.setScoreButton(this.scoreButtons[row], false);
            this.scoreButtons[row].setForeground(Color.white);
            this.scoreButtons[row].setMargin(new Insets(0, 0, 0, 0));
            this.scoreButtons[row].setMinimumSize(new Dimension(this.buttonWidth, this.rowHeight));
            this.scoreButtons[row].setPreferredSize(new Dimension(this.buttonWidth, this.rowHeight));
            this.scoreButtons[row].setEnabled(false);
            this.scoreLayout.putConstraint("West", this.scoreButtons[row], 1, "West", this.duplicateLabel);
            this.scoreLayout.putConstraint("North", this.scoreButtons[row], 0, "North", this.scoreLabels[row][0]);
            content.add(this.scoreButtons[row]);
            this.scoreButtons[row].addActionListener(this);
        }

        this.totalLabel = new JLabel("TOTAL");
        this.totalLabel.setForeground(Color.white);
        this.totalLabel.setMinimumSize(new Dimension(this.wideColumnWidth, this.rowHeight));
        this.totalLabel.setPreferredSize(new Dimension(this.wideColumnWidth, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.totalLabel, 0, "West", this.gameHeader);
        this.scoreLayout.putConstraint("North", this.totalLabel, 1, "South", this.scoreLabels[this.rowCount - 1][0]);
        content.add(this.totalLabel);
        this.nsTotalPoints = new JLabel("0");
        this.nsTotalPoints.setFont(this.valueFont);
        this.nsTotalPoints.setForeground(Color.black);
        this.nsTotalPoints.setMinimumSize(new Dimension(this.columnWidth, this.rowHeight));
        this.nsTotalPoints.setPreferredSize(new Dimension(this.columnWidth, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.nsTotalPoints, 0, "West", this.nsPointsLabel);
        this.scoreLayout.putConstraint("North", this.nsTotalPoints, 0, "North", this.totalLabel);
        content.add(this.nsTotalPoints);
        this.nsTotalImps = new JLabel("0");
        this.nsTotalImps.setFont(this.valueFont);
        this.nsTotalImps.setForeground(Color.black);
        this.nsTotalImps.setMinimumSize(new Dimension(this.columnWidth, this.rowHeight));
        this.nsTotalImps.setPreferredSize(new Dimension(this.columnWidth, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.nsTotalImps, 0, "West", this.nsImpLabel);
        this.scoreLayout.putConstraint("North", this.nsTotalImps, 0, "North", this.totalLabel);
        content.add(this.nsTotalImps);
        this.ewTotalPoints = new JLabel("0");
        this.ewTotalPoints.setFont(this.valueFont);
        this.ewTotalPoints.setForeground(Color.black);
        this.ewTotalPoints.setMinimumSize(new Dimension(this.columnWidth, this.rowHeight));
        this.ewTotalPoints.setPreferredSize(new Dimension(this.columnWidth, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.ewTotalPoints, 0, "West", this.ewPointsLabel);
        this.scoreLayout.putConstraint("North", this.ewTotalPoints, 0, "North", this.totalLabel);
        content.add(this.ewTotalPoints);
        this.ewTotalImps = new JLabel("0");
        this.ewTotalImps.setFont(this.valueFont);
        this.ewTotalImps.setForeground(Color.black);
        this.ewTotalImps.setMinimumSize(new Dimension(this.columnWidth, this.rowHeight));
        this.ewTotalImps.setPreferredSize(new Dimension(this.columnWidth, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.ewTotalImps, 0, "West", this.ewImpLabel);
        this.scoreLayout.putConstraint("North", this.ewTotalImps, 0, "North", this.totalLabel);
        content.add(this.ewTotalImps);
        this.scoreSpacer = new JLabel();
        this.scoreSpacer.setMinimumSize(new Dimension(this.scrollWidth, (this.rowHeight << 1) + 1));
        this.scoreSpacer.setPreferredSize(new Dimension(this.scrollWidth, (this.rowHeight << 1) + 1));
        this.scoreLayout.putConstraint("West", this.scoreSpacer, 0, "West", this.scoreScroll);
        this.scoreLayout.putConstraint("North", this.scoreSpacer, 0, "North", this.gameHeader);
        content.add(this.scoreSpacer);
        this.totalSpacer = new JLabel();
        this.totalSpacer.setMinimumSize(new Dimension(this.columnWidth << 1, this.rowHeight));
        this.totalSpacer.setPreferredSize(new Dimension(this.columnWidth << 1, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.totalSpacer, 0, "West", this.duplicateLabel);
        this.scoreLayout.putConstraint("North", this.totalSpacer, 0, "North", this.totalLabel);
        content.add(this.totalSpacer);
        this.scrollSpacer = new JLabel();
        this.scrollSpacer.setMinimumSize(new Dimension(this.scrollWidth, this.rowHeight));
        this.scrollSpacer.setPreferredSize(new Dimension(this.scrollWidth, this.rowHeight));
        this.scoreLayout.putConstraint("West", this.scrollSpacer, 0, "West", this.scoreScroll);
        this.scoreLayout.putConstraint("North", this.scrollSpacer, 0, "North", this.totalLabel);
        content.add(this.scrollSpacer);
        this.scoreLayout.putConstraint("East", content, 0, "East", this.scoreScroll);
        this.scoreLayout.putConstraint("South", content, 0, "South", this.totalLabel);
        // Each child gets the dialog colour and is made opaque so that colour is actually painted;
        // labels are also centred. Score buttons switch to defaultButtonBg when setScoreButton
        // enables them.
        Component[] components = content.getComponents();

        for (int i = 0; i < components.length; ++i) {
            components[i].setBackground(this.buttonColor);
            if (components[i] instanceof JComponent) {
                ((JComponent) components[i]).setOpaque(true);
            }

            if (components[i] instanceof JLabel) {
                ((JLabel) components[i]).setHorizontalAlignment(0);
            }
        }

        this.scoreDialog.pack();
        this.scoreDialog.setLocationRelativeTo(this);
    }

    /**
     * Restores a deal already in progress from the input stream, in a fixed order: game id, seat
     * to move, status and dealer, then the bids so far, then the hands and trick winners if play
     * has begun, then the board history. The read order must match the server's packet. Afterwards
     * it derives who is to move and whether that is the local user.
     */
    @Override
    public final void startRound() throws IOException {
        this.game.focusInput();
        this.gameId = this.game.inputStream.readInt();
        this.ownSeat = this.game.inputStream.readByte();
        this.status = this.game.inputStream.readByte();
        this.bidState.setDealer(this.game.inputStream.readByte());
        // lastIndex() >= 0 means at least one bid exists; lastBidIndex + 1 bid codes follow, then
        // as many boolean flags.
        if (this.bidState.lastIndex() >= 0) {
            this.game.inputStream.readFully(this.bidState.bidCodes, 0, this.bidState.lastBidIndex + 1);

            for (int i = 0; i < this.bidState.lastBidIndex + 1; ++i) {
                this.bidState.bidFlags[i] = this.game.inputStream.readBoolean();
            }
        }

        // playedCount is the index of the last card played. Hands and trick winners are read only
        // when it is 0 or more, that is, when at least one card is down.
        this.bidState.setPlayedCount(this.game.inputStream.readByte());
        if (this.bidState.playedCount() >= 0) {
            for (int seat = 0; seat < 4; ++seat) {
                this.game.inputStream.readFully(this.bidState.hands[seat], 0, 13);
            }

            // A short read of the 13 trick winners is reported to the server as a text message,
            // and reading continues anyway.
            if (this.game.inputStream.read(this.bidState.trickWinners, 0, 13) != 13) {
                this.game.sendBytes(PacketFactory.createMessage((byte) 2, "read problem!!!"));
            }

            // Recounts tricks per side from winner parity: seats 0 and 2 count into teamCounts[0],
            // seats 1 and 3 into teamCounts[1]. A value of -1 marks an unfinished trick and is
            // skipped.
            GameUtils.fillBytes(this.bidState.teamCounts, (byte) 0);

            for (int trick = 0; trick < this.bidState.trickWinners.length; ++trick) {
                if (this.bidState.trickWinners[trick] >= 0 && this.bidState.trickWinners[trick] <= 3) {
                    ++this.bidState.teamCounts[this.bidState.trickWinners[trick] % 2];
                }
            }
        }

        // History of finished boards. IMP scores arrive in hundredths, so 350 becomes 3.5.
        this.lastBoardIndex = this.game.inputStream.readByte();
        if (this.lastBoardIndex >= 0) {
            for (int board = 0; board <= this.lastBoardIndex; ++board) {
                this.boardNumbers[board] = this.game.inputStream.readInt();
                this.deckSets[board] = this.game.inputStream.readInt();
                this.deckNumbers[board] = this.game.inputStream.readInt();
                this.vulnerabilities[board] = this.game.inputStream.readByte();
                this.declarers[board] = this.game.inputStream.readByte();
                this.bidCodes[board] = this.game.inputStream.readByte();
                this.doubles[board] = this.game.inputStream.readByte();
                this.tricksMade[board] = this.game.inputStream.readByte();
                this.impScores[board] = this.game.inputStream.readInt() / 100.0F;
            }
        }

        // Replays each board through recordBoard with flag false. This rebuilds the point totals
        // and derived fields but keeps the IMP scores the server sent.
        for (int board = 0; board <= this.lastBoardIndex; ++board) {
            this.recordBoard(this.boardNumbers[board], this.vulnerabilities[board], this.declarers[board], this.bidCodes[board], this.doubles[board], this.tricksMade[board], (byte) board, false);
        }

        this.refreshScoreBoard();
        // Still bidding, so the next bidder follows the last bid. For example, dealer 1 with
        // lastIndex 2 (three bids made) gives (1 + 2 + 1) % 4 = 0.
        if (this.status == 0) {
            this.ownSeat = (byte) ((this.bidState.dealer + this.bidState.lastIndex() + 1) % 4);
            this.myTurn = this.currentPlayer == this.ownSeat && !this.partnerMode;
            this.repaint();
            return;
        }

        this.bidState.setLevel(this.bidState.getLevel());
        this.bidState.setSuit(this.bidState.getSuit());
        this.bidState.setDoubled(this.bidState.getDoubled());
        this.viewBidsButton.setEnabled(true);
        // The auction is over but no card has been led. The opening lead comes from the declarer's
        // left, and a user on the declaring side sees the top hand at once.
        if (this.bidState.playedCount() == -1) {
            if (this.currentPlayer % 2 == this.bidState.declarer() % 2) {
                this.handRevealed[this.nextSeats[0]] = true;
            }

            this.ownSeat = (byte) ((this.bidState.declarer() + 1) % 4);
            this.myTurn = this.currentPlayer == this.ownSeat && !this.partnerMode;
            this.repaint();
            return;
        }

        // remove every card already played from the hands
        for (int played = 0; played <= this.bidState.playedCount(); ++played) {
            // Cards are stored in playing order: card number played lies in trick played / 4 and
            // is the (played % 4)-th card after that trick's leader. For example, played 5 is
            // trick 1, offset 1, so the card of the leader's left-hand seat for trick 1 is
            // removed.
            byte trick = (byte) (played / 4);
            byte leader = this.bidState.leaderOf(trick);
            byte offset = (byte) (played % 4);
            Deck.removeCard(this.bidState.hands[(leader + offset) % 4], this.bidState.trickCard((leader + offset) % 4, (int) trick));
        }

        for (int seat = 0; seat < 4; ++seat) {
            BidCodec.sortHand(this.bidState.hands[seat]);
        }

        // Dummy, opposite the declarer, is face up once play has started.
        this.handRevealed[(byte) ((this.bidState.declarer() + 2) % 4)] = true;
        // trickWinners is -1 while the latest trick is still open, and play then passes to the
        // seat after ownSeat. Otherwise the winner of that trick leads next.
        if (this.bidState.trickWinners[(byte) (this.bidState.playedCount() / 4)] == -1) {
            this.ownSeat = (byte) ((this.ownSeat + 1) % 4);
        } else {
            this.ownSeat = this.bidState.trickWinners[(byte) (this.bidState.playedCount() / 4)];
        }

        // The user may act if they are not dummy and either their own seat is to move, or dummy is
        // to move and they are the declarer. In partner mode the user never acts.
        this.myTurn = this.currentPlayer != (byte) ((this.bidState.declarer() + 2) % 4)
                && (this.ownSeat == this.currentPlayer || this.ownSeat == (byte) ((this.currentPlayer + 2) % 4) && this.currentPlayer == this.bidState.declarer())
                && !this.partnerMode;
        this.repaint();
    }

    /**
     * Handles one table event: an action code, the acting seat and a payload parsed through
     * outBuffer. Code 1 is a bid, 2 a card, 3 a claim, 4 a claim reply, 5 claim settlement, 6 and
     * 7 seat-waiting updates, 8 an alert, 20 pair names, 21 a robot's bidding answer, and 22 a
     * revised IMP score. Code 24 clears waitingPlay. Most branches update ownSeat and myTurn and
     * prod any robot due to act.
     */
    @Override
    public final void endRound() throws IOException {
        byte action = this.game.inputStream.readByte();
        byte player = this.game.inputStream.readByte();
        this.outBuffer.readFromWithStrings(this.game.inputStream);
        this.outBuffer.resetPositions();
        if (action == 1) {
            byte bid = this.outBuffer.readByte();
            boolean lastBid = this.outBuffer.readBoolean();
            byte declarer = this.outBuffer.readByte();
            byte contract = this.outBuffer.readByte();
            byte contractDouble = this.outBuffer.readByte();
            if (GameFlags.roundCount >= 5) {
                System.out.println(new StringBuilder("BridgeCTable.hdPlay:play_status=").append(0).append(",bid=").append(bid).append(",last_bid=").append(lastBid).append(",bg.declarer=").append(this.bidState.declarer()).append(",contract=").append(contract).append(",contract_x_info=").append(contractDouble).toString());
            }

            // The bid is applied to the panel only if it did not already pass through this client.
            // That covers a bid from another seat that no local robot plays, or any bid in partner
            // mode. Branch 21 applies a robot's bid locally before sending it.
            if (player != this.currentPlayer && this.robots[player] == null || this.partnerMode) {
                this.bidPanel.applyBid(bid);
            }

            // On the final bid, the three trailing bytes go to setLevel, setSuit and setDoubled. A
            // value of 99 in the second byte ends the board at once with 0 tricks, which the score
            // board lists as All Pass.
            if (lastBid) {
                this.bidState.setLevel(declarer);
                this.bidState.setSuit(contract);
                this.bidState.setDoubled(contractDouble);
                if (contract == 99) {
                    this.repaint();
                    this.finishBoard((byte) 0);
                    return;
                }

                this.status = 1;
                if (this.currentPlayer % 2 == this.bidState.declarer() % 2) {
                    this.handRevealed[this.nextSeats[0]] = true;
                }

                this.myTurn = this.currentPlayer == (byte) ((this.bidState.declarer() + 1) % 4) && !this.partnerMode;
                this.ownSeat = (byte) ((this.bidState.declarer() + 1) % 4);
                this.viewBidsButton.setEnabled(true);
                this.repaint();
                // The opening leader may be a robot, which is prompted to act.
                if (this.robots[this.ownSeat] != null) {
                    this.robots[this.ownSeat].requestRead();
                }
                return;
            }

            // The auction continues with the seat to the bidder's left.
            this.ownSeat = (byte) ((player + 1) % 4);
            this.myTurn = this.currentPlayer == this.ownSeat && !this.partnerMode;
            if (this.robots[this.ownSeat] != null) {
                this.robots[this.ownSeat].sendStatus();
            }

            this.repaint();
            return;
        }

        if (action == 2) {
            // After the user's own card, the last-trick view closes and its button is disabled
            // until the next trick completes.
            if (player == this.currentPlayer) {
                this.lastTrickButton.setEnabled(false);
                if (this.showLastTrick) {
                    this.showLastTrick = false;
                    this.repaintScoreSide();
                }
            }

            // winner is -1 unless this card completed its trick.
            byte card = this.outBuffer.readByte();
            byte winner = this.outBuffer.readByte();
            if (GameFlags.roundCount >= 5) {
                System.out.println(new StringBuilder("BridgeCTable.hdPlay:play_status=").append(1).append(",play=").append(card).append(",winner=").append(winner).toString());
            }

            // Dummy is marked revealed on every card, so it is face up from the opening lead
            // onward.
            this.handRevealed[(byte) ((this.bidState.declarer() + 2) % 4)] = true;
            this.selectedCard[0] = -1;
            // The new card's trick is (playedCount + 1) / 4 because playedCount still holds the
            // previous card's index. For example, the fourth card of trick 0 arrives with
            // playedCount 2, giving trick 0.
            byte trick = (byte) ((this.bidState.playedCount() + 1) / 4);
            this.bidState.recordPlay((int) player, (int) trick, card);
            this.bidState.trickWinners[trick] = winner;
            CardImages.removeCard(this.bidState.hands[player], card);
            BidCodec.sortHand(this.bidState.hands[player]);
            if (winner == -1) {
                this.ownSeat = (byte) ((player + 1) % 4);
            } else {
                // A completed trick is repainted and held for one second. paintComponent still
                // shows trick (playedCount + 1) / 4, which is this trick until playedCount is
                // raised below, so all four cards stay visible; the winner then leads.
                this.repaint();

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }

                this.ownSeat = winner;
                this.lastTrickButton.setEnabled(true);
            }

            this.bidState.setPlayedCount((byte) (this.bidState.playedCount() + 1));
            // Same turn rule as in startRound. The ownSeat >= 0 test guards the partner
            // comparison.
            this.myTurn = !(this.currentPlayer == this.bidState.dummy())
                    && (this.ownSeat == this.currentPlayer || this.ownSeat >= 0 && (this.ownSeat + 2) % 4 == this.currentPlayer && (this.currentPlayer == this.bidState.declarer()))
                    && !this.partnerMode;
            this.repaint();
            // playedCount 51 is the 52nd card, so all 13 tricks are done. The declaring side's
            // total is counted by winner parity.
            if (this.bidState.playedCount() >= 51) {
                byte declarerTricks = 0;

                for (byte t = 0; t < 13; ++t) {
                    if (this.bidState.trickWinners[t] % 2 == this.bidState.declarer() % 2) {
                        ++declarerTricks;
                    }
                }

                this.finishBoard(declarerTricks);
                return;
            }

            // Only the declarer, while on turn, may claim.
            this.claimButton.setEnabled(this.myTurn && (this.currentPlayer == this.bidState.declarer()));
            // When the declaring side is to move, the declarer's robot, if there is one, acts for
            // both hands: requestRead when the declarer's own hand plays, requestDisconnect when
            // dummy plays. A defender's robot is prompted with requestRead.
            if (this.ownSeat % 2 == this.bidState.declarer() % 2) {
                if (this.robots[this.bidState.declarer()] != null) {
                    if (this.ownSeat == this.bidState.declarer()) {
                        this.robots[this.bidState.declarer()].requestRead();
                        return;
                    }
                    this.robots[this.bidState.declarer()].requestDisconnect();
                    return;
                }
            } else if (this.robots[this.ownSeat] != null) {
                this.robots[this.ownSeat].requestRead();
                return;
            }
        } else if (action == 3) {
            // Skips the game id, then stores the claim so that sendClaimReply can echo it.
            this.outBuffer.readInt();
            this.claimRequestId = this.outBuffer.readInt();
            this.claimedTricks = this.outBuffer.readByte();
            this.claimedWins = this.outBuffer.readByte();
            // Tricks still to play are 13 - claimedTricks, so a claim of 3 made at trick index 9
            // reads 'claim 3 out of 4'.
            this.game.appendGameText(this.getSeatName(player) + " wants to claim " + this.claimedWins + " out of " + (13 - this.claimedTricks) + " tricks.");
            if (this.partnerMode) {
                return;
            }

            // Only a defender, a user not on the declarer's side, is asked. The timed dialog
            // defaults to reject, and a timeout result of -1 also counts as a reject.
            if (!BidCodec.sameSide(this.currentPlayer, this.bidState.declarer())) {
                this.status = 3;
                this.repaint();
                Object[] options = {LocaleManager.bundle.getString("accept"), LocaleManager.bundle.getString("reject")};
                int choice;
                if ((choice = TimedOptionPane.showTimedOptionDialog(this.game, this.getSeatName(player) + " wants to claim " + this.claimedWins + " out of " + (13 - this.claimedTricks) + " tricks", "Claim Hand", -1, 3, options, options[1])) == -1) {
                    choice = 1;
                }

                this.sendClaimReply(this.currentPlayer, choice == 0);
                this.status = 1;
            }

            // Robots sitting on either side of the claimer that are not on the declarer's side
            // answer through requestSend with the claimed count.
            if (!BidCodec.sameSide(BidCodec.leftOf(player), this.bidState.declarer()) && this.robots[BidCodec.leftOf(player)] != null) {
                this.robots[BidCodec.leftOf(player)].requestSend(this.claimedWins);
            }

            if (!BidCodec.sameSide(BidCodec.rightOf(player), this.bidState.declarer()) && this.robots[BidCodec.rightOf(player)] != null) {
                this.robots[BidCodec.rightOf(player)].requestSend(this.claimedWins);
                return;
            }
        } else if (action == 4) {
            // Skips the echoed game id, request id and claim counts; only the accepted flag is
            // used. A rejection returns the table to play and restores the claim button.
            this.outBuffer.readInt();
            this.outBuffer.readInt();
            this.outBuffer.readByte();
            this.outBuffer.readByte();
            if (!this.outBuffer.readBoolean()) {
                this.game.appendGameText(this.getSeatName(player) + " rejected the claim.");
                this.status = 1;
                this.claimButton.setEnabled(this.myTurn && (this.currentPlayer == this.bidState.declarer()));
                this.repaint();
                return;
            }

            this.game.appendGameText(this.getSeatName(player) + " accepted the claim.");
        } else if (action == 5) {
            // Settles an accepted claim: the declaring side's wins among the claimedTricks tricks
            // already finished, plus the claimed tricks. For example, a claim at trick 9 with 6 of
            // the first 9 tricks won and 3 claimed gives 9.
            byte declarerTricks = 0;

            for (byte t = 0; t < this.claimedTricks; ++t) {
                if (this.bidState.trickWinners[t] % 2 == this.bidState.declarer() % 2) {
                    ++declarerTricks;
                }
            }

            this.finishBoard((byte) (declarerTricks + this.claimedWins));
        } else if (action == 6) {
            // Full list of seat roles and waiting names for count seats.
            byte count = this.outBuffer.readByte();
            this.outBuffer.readBytes(this.table.seatRoles, count);
            this.outBuffer.readStrings(this.table.seatNames, count);
            this.updateSeatButtons();
        } else if (action == 7) {
            // Update for a single seat, followed by a notification sound.
            byte seat = this.outBuffer.readByte();
            this.table.seatRoles[seat] = this.outBuffer.readByte();
            this.table.seatNames[seat] = this.outBuffer.readString();
            this.updateSeatButtons();
            GraphicsUtil.playSound((byte) 1);
        } else if (action == 8) {
            byte bidIndex = this.outBuffer.readByte();
            if (GameFlags.roundCount >= 5) {
                System.out.println(new StringBuilder("BridgeCTable.hdPlay:play_mode=").append(action).append(",ptr=").append(bidIndex).append(",the_player=").append(player).toString());
            }

            // Marks the bid at bidIndex as alerted. The beep is drained, rewound and restarted,
            // and any failure, including a null clip, is ignored.
            this.bidState.setAlert(bidIndex, true);

            try {
                this.beepClip.drain();
                this.beepClip.stop();
                this.beepClip.setFramePosition(0);
                this.beepClip.start();
            } catch (Exception e) {
            }

            // An empty seat is played by a robot, so the fixed robot name is printed instead.
            if (this.table.players[player] != null) {
                this.game.appendGameText(this.table.players[player].label + " issued alert. " + this.outBuffer.readString());
            } else {
                this.game.appendGameText(new StringBuilder("Robot Snow issued alert. ").append(this.outBuffer.readString()).toString());
            }

            this.repaint();
        } else if (action == 20) {
            this.outBuffer.readStrings(this.pairNames, this.pairNames.length);
            this.repaint();
        } else if (action == 21) {
            // Answer to a robot's bidding request. It is discarded unless it carries that robot's
            // current pointCount, so replies to earlier requests are ignored. A flag of 1 calls
            // onGameStart; otherwise the bid text is applied, one string is skipped, and the bid
            // is sent for that seat with its alert text.
            if (this.outBuffer.readInt() != this.robots[player].pointCount) {
                return;
            }

            if (this.outBuffer.readByte() == 1) {
                this.robots[player].onGameStart();
                return;
            }

            String bidText = this.outBuffer.readString();
            this.outBuffer.readString();
            String alertText = this.outBuffer.readString();
            this.bidPanel.applyBid(BidCodec.bid(bidText));
            this.sendTrickInfo(player, alertText);
        } else if (action == 22) {
            // Revised IMP score for a board number, sent in hundredths as in startRound. The
            // matching history slot is updated and the totals recomputed. An open score board is
            // refreshed unless the window is iconified (extended state 1).
            int boardNumber = this.outBuffer.readInt();
            this.outBuffer.readInt();
            this.outBuffer.readInt();
            this.outBuffer.readByte();
            this.outBuffer.readByte();
            this.outBuffer.readByte();
            float impScore = this.outBuffer.readInt() / 100.0F;

            for (byte board = 0; board < this.boardNumbers.length; ++board) {
                if (this.boardNumbers[board] == boardNumber) {
                    this.impScores[board] = impScore;
                    this.recomputeImpTotals();
                    if (this.game.getExtendedState() != 1 && this.scoreDialog != null && this.scoreDialog.isVisible()) {
                        this.showScoreBoard(true);
                    }
                    break;
                }
            }
        } else if (action == 24) {
            // Clears waitingPlay and prompts whichever robot must act next, by the same declarer
            // and defender rule used after a card.
            this.waitingPlay = false;
            if (this.ownSeat % 2 == this.bidState.declarer() % 2) {
                if (this.robots[this.bidState.declarer()] != null) {
                    if (this.ownSeat == this.bidState.declarer()) {
                        this.robots[this.bidState.declarer()].requestRead();
                        return;
                    }
                    this.robots[this.bidState.declarer()].requestDisconnect();
                }
            } else if (this.robots[this.ownSeat] != null) {
                this.robots[this.ownSeat].requestRead();
            }
        }
    }

    /**
     * Handles a watcher taking a seat; a seat of -1 only refreshes the Join buttons. If the local
     * user is the one taking the seat, their seat and screen neighbours are recomputed first. Then
     * robot ownership is refreshed through updateTurnFlag and the seat's waiting entry is cleared.
     */
    @Override
    public final void playCard(byte watcher, byte seat) {
        if (GameFlags.roundCount >= 5) {
            System.out.println(new StringBuilder("BridgeCTable.hdWatcherToPlayer(").append(watcher).append(",").append(seat).append(")").toString());
        }

        if (seat == -1) {
            this.updateSeatButtons();
            return;
        }

        if (this.game.currentPlayer.turnIndex == seat) {
            this.updateCurrentPlayer();
            this.updateSeatNeighbours(6);
        }

        this.updateTurnFlag();
        // Role 0 with no name is the free state that the Join logic checks for.
        this.table.seatRoles[seat] = 0;
        this.table.seatNames[seat] = null;
        this.updateSeatButtons();
        this.repaint();
        this.game.appendGameText(this.game.currentPlayer.table.players[seat].label + " joins the game.");
    }

    /**
     * Resets per-table view state: seat maps, selection, hidden hands and totals. nextSeats and
     * previousSeats are allocated here, so updateCurrentPlayer and updateSeatNeighbours must fill
     * them before anything indexes them. In partner mode, each empty seat with role 0 gets an
     * enabled Join button.
     */
    private void initSeats() {
        this.previousSeats = new byte[4];
        this.nextSeats = new byte[4];
        this.selectedCard[0] = -1;
        this.seatTable[0] = 0;
        this.seatTable[1] = 1;
        this.seatTable[2] = 0;
        this.seatTable[3] = 2;
        this.seatTable[4] = 3;
        this.updateCurrentPlayer();
        this.updateSeatNeighbours(6);

        int i;
        for (i = 0; i < 4; ++i) {
            this.handRevealed[i] = false;
        }

        this.updateTurnFlag();

        for (i = 0; i < 2; ++i) {
            this.totalPoints[i] = 0;
            this.totalImps[i] = 0.0F;
        }

        if (this.partnerMode) {
            for (i = 0; i < this.table.seatCount; ++i) {
                if (this.table.players[i] == null && this.table.seatRoles[i] == 0) {
                    this.joinButtons[i].setVisible(true);
                    this.joinButtons[i].setEnabled(true);
                }
            }
        }
    }

    /**
     * Starts a new deal. It reads the game id and a DealRecord, resets the auction to the dealer,
     * rebuilds the compass for the new vulnerability and hides every hand except the bottom one.
     * Robots are flushed, and then the dealer's robot, if any, is asked to bid.
     */
    @Override
    public final synchronized void nextTurn() throws IOException {
        // The score board left open after the previous board is hidden only if it overlaps the
        // game window.
        if (this.game.getBounds().intersects(this.scoreDialog.getBounds())) {
            this.showScoreBoard(false);
        }

        this.gameId = this.game.inputStream.readInt();
        DealRecord deal = new DealRecord();
        deal.readFrom(this.game.inputStream);
        // A user labelled tester also sees the deck number here, and paintComponent shows that
        // user every hand face up.
        if (this.game.currentPlayer.label.equals("tester")) {
            this.game.appendNoticeText(new StringBuilder("Board#").append(deal.getDeckNo()).toString());
        }

        this.bidState.setDeal(deal);
        this.bidState.startBidding();
        this.ownSeat = this.bidState.dealer;
        this.status = 0;
        this.updateSeatPoints();
        this.bidPanel.reset();
        this.resetBidState();
        this.selectedCard[0] = -1;

        // Screen position 2 is the bottom of the table; only that hand starts face up.
        for (byte position = 0; position < 4; ++position) {
            if (position == 2) {
                this.handRevealed[this.nextSeats[2]] = true;
            } else {
                this.handRevealed[this.nextSeats[position]] = false;
            }
        }

        this.viewBidsButton.setEnabled(false);
        this.lastTrickButton.setEnabled(false);
        this.claimButton.setEnabled(false);
        this.showBids = false;
        this.showLastTrick = false;
        this.myTurn = this.currentPlayer == this.bidState.dealer && !this.partnerMode;
        this.repaint();

        for (byte seat = 0; seat < this.robots.length; ++seat) {
            if (this.robots[seat] != null) {
                this.robots[seat].flush();
            }
        }

        if (this.robots[this.ownSeat] != null) {
            this.robots[this.ownSeat].sendStatus();
        }
    }

    /**
     * Paints the table in layers: background, the four hands, the seat corners, and the compass
     * with the contract. Then come dealer and vulnerability, pair names, and during play the
     * current trick and tally. Overlays for a pending claim, a finished board, the last trick and
     * the bidding box go on top. Any exception while painting is swallowed so later repaints still
     * run; its trace prints only at debug level 5 or above.
     */
    @Override
    protected final void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (this.game.currentPlayer.table == null) {
            return;
        }

        try {
            graphics.setColor(this.tableColor);
            graphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
            graphics.setColor(this.textColor);
            // The top and bottom hands (positions 0 and 2) are drawn horizontally with the
            // selected card raised; the side hands are drawn vertically. A hand is face up if
            // revealed, if the user is labelled tester, or while a claim is pending and the hand
            // is the declarer's.
            this.cardRenderer.drawHighlightedCards(graphics, this.bidState.hands[this.nextSeats[0]], this.seatPositions[0].x, this.seatPositions[0].y, (byte) 0,
                    this.handRevealed[this.nextSeats[0]] || this.game.currentPlayer.label.equals("tester") || this.status == 3 && (this.nextSeats[0] == this.bidState.declarer()), this.selectedCard);
            this.cardRenderer.drawCardRow(graphics, this.bidState.hands[this.nextSeats[1]], this.seatPositions[1].x, this.seatPositions[1].y, (byte) 1,
                    this.handRevealed[this.nextSeats[1]] || this.game.currentPlayer.label.equals("tester") || this.status == 3 && (this.nextSeats[1] == this.bidState.declarer()));
            this.cardRenderer.drawHighlightedCards(graphics, this.bidState.hands[this.nextSeats[2]], this.seatPositions[2].x, this.seatPositions[2].y, (byte) 0,
                    this.handRevealed[this.nextSeats[2]] || this.game.currentPlayer.label.equals("tester") || this.status == 3 && (this.nextSeats[2] == this.bidState.declarer()), this.selectedCard);
            this.cardRenderer.drawCardRow(graphics, this.bidState.hands[this.nextSeats[3]], this.seatPositions[3].x, this.seatPositions[3].y, (byte) 1,
                    this.handRevealed[this.nextSeats[3]] || this.game.currentPlayer.label.equals("tester") || this.status == 3 && (this.nextSeats[3] == this.bidState.declarer()));

            if (this.game.currentPlayer.table != null) {
                int arrow = decorSizes[sizeIndex];
                this.drawSeat(graphics, (byte) 0, 0, 0);
                this.drawSeatLabel(graphics, (byte) 0, 0, seatHeight - this.labelHeight);
                this.drawSeat(graphics, (byte) 1, this.getSize().width - sideWidths[sizeIndex] - seatWidth, 0);
                this.drawSeatLabel(graphics, (byte) 1, this.getSize().width - sideWidths[sizeIndex] - seatWidth, seatHeight - this.labelHeight);
                this.drawSeatLabel(graphics, (byte) 2, this.getSize().width - sideWidths[sizeIndex] - seatWidth, this.getSize().height - this.labelHeight);
                this.drawSeat(graphics, (byte) 3, 0, this.getSize().height - seatHeight);
                this.drawSeatLabel(graphics, (byte) 3, 0, this.getSize().height - this.labelHeight);
                GraphicsUtil.fillTriangle(graphics, this.getSize().width - sideWidths[sizeIndex] - seatWidth - 3 - arrow, this.getSize().height - seatHeight + arrow, arrow, -arrow, arrow, arrow, Color.red);
                GraphicsUtil.fillTriangle(graphics, seatWidth + 3 + arrow, this.getSize().height - seatHeight, -arrow, arrow, arrow, arrow, Color.red);
                GraphicsUtil.fillTriangle(graphics, seatWidth + 3 + arrow, seatHeight - arrow, -arrow, -arrow, -arrow, arrow, Color.red);
                GraphicsUtil.fillTriangle(graphics, this.getSize().width - sideWidths[sizeIndex] - seatWidth - 3 - arrow, seatHeight, -arrow, -arrow, arrow, -arrow, Color.red);
            }

            // compass with vulnerability and current contract
            graphics.setColor(Color.yellow);
            graphics.fillPolygon(this.polyX, this.polyY, 8);
            graphics.setColor(Color.black);
            graphics.drawPolygon(this.polyX, this.polyY, 8);
            graphics.drawLine(this.polyX[0], this.polyY[0], this.polyX[4], this.polyY[4]);
            graphics.drawLine(this.polyX[2], this.polyY[2], this.polyX[6], this.polyY[6]);
            graphics.setColor(Color.darkGray);
            graphics.fillOval(this.centerX - 17, this.centerY - 17, 34, 34);
            graphics.setColor(Color.white);
            graphics.fillOval(this.centerX - 14, this.centerY - 14, 28, 28);
            // Each compass tip shows the initial of the seat at that screen position, magenta for
            // the declarer and cyan for the others.
            graphics.setFont(boldFont12);
            if (this.nextSeats[0] == this.bidState.declarer()) {
                graphics.setColor(Color.magenta);
            } else {
                graphics.setColor(Color.cyan);
            }

            graphics.drawString(BidCodec.SEAT_NAMES[this.nextSeats[0]].substring(0, 1),
                    this.polyX[0] - GraphicsUtil.stringWidth2(graphics, BidCodec.SEAT_NAMES[this.nextSeats[0]].substring(0, 1)) / 2, this.polyY[0]);
            if (this.nextSeats[1] == this.bidState.declarer()) {
                graphics.setColor(Color.magenta);
            } else {
                graphics.setColor(Color.cyan);
            }

            graphics.drawString(BidCodec.SEAT_NAMES[this.nextSeats[1]].substring(0, 1), this.polyX[2], this.polyY[2] + 5);
            if (this.nextSeats[2] == this.bidState.declarer()) {
                graphics.setColor(Color.magenta);
            } else {
                graphics.setColor(Color.cyan);
            }

            graphics.drawString(BidCodec.SEAT_NAMES[this.nextSeats[2]].substring(0, 1),
                    this.polyX[4] - GraphicsUtil.stringWidth2(graphics, BidCodec.SEAT_NAMES[this.nextSeats[2]].substring(0, 1)) / 2, this.polyY[4] + 10);
            if (this.nextSeats[3] == this.bidState.declarer()) {
                graphics.setColor(Color.magenta);
            } else {
                graphics.setColor(Color.cyan);
            }

            graphics.drawString(BidCodec.SEAT_NAMES[this.nextSeats[3]].substring(0, 1),
                    this.polyX[6] - GraphicsUtil.stringWidth2(graphics, BidCodec.SEAT_NAMES[this.nextSeats[3]].substring(0, 1)), this.polyY[6] + 5);
            graphics.setColor(Color.black);
            // The contract goes in the compass centre. With a double or redouble it moves up 4 px
            // and the doubling code is drawn beneath it.
            if (this.bidState.getBidCode() != -1) {
                if (this.bidState.getDoubleState() == -1) {
                    this.bidPanel.drawBid(graphics, this.bidState.getBidCode(), this.centerX - 3, this.centerY);
                } else {
                    this.bidPanel.drawBid(graphics, this.bidState.getBidCode(), this.centerX - 3, this.centerY - 4);
                    this.bidPanel.drawBid(graphics, this.bidState.getDoubleState(), this.centerX, this.centerY + 8);
                }
            }

            graphics.setFont(infoFonts[sizeIndex]);
            graphics.setColor(Color.white);
            graphics.drawString(BidCodec.SEAT_NAMES[this.bidState.dealer].substring(0, 1) + " / " + this.bidState.getVulnerabilityText(),
                    this.getSize().width - sideWidths[sizeIndex] - seatWidth, this.getSize().height - seatHeight + GraphicsUtil.fontAscent(graphics, infoFonts[sizeIndex]));

            graphics.setColor(Color.white);
            graphics.setFont(infoFonts[sizeIndex]);
            int infoX = this.getSize().width - sideWidths[sizeIndex];
            graphics.drawString("NS Pair:", infoX, 140);
            if (GameUtils.nullToEmpty(this.pairNames[0]).equals("")) {
                graphics.drawString("Nil", infoX + 5, 155);
            } else {
                graphics.drawString(this.pairNames[0], infoX + 5, 155);
            }

            graphics.drawString("EW Pair:", infoX, 170);
            if (GameUtils.nullToEmpty(this.pairNames[1]).equals("")) {
                graphics.drawString("Nil", infoX + 5, 185);
            } else {
                graphics.drawString(this.pairNames[1], infoX + 5, 185);
            }

            // During play or a pending claim, the current trick is drawn around the middle of the
            // playing area. (playedCount + 1) / 4 is the trick that takes the next card, and it
            // stays on the completed trick during endRound's one-second pause.
            if (this.status == 1 || this.status == 3) {
                byte trick = (byte) ((this.bidState.playedCount() + 1) / 4);
                int trickX = (this.getSize().width - sideWidths[sizeIndex]) / 2;
                int trickY = this.getSize().height / 2;
                if (trick >= 0 && trick <= 12) {
                    int sideGap;
                    int verticalGap;
                    int arrowSize;
                    if (sizeIndex == 0) {
                        sideGap = 40;
                        verticalGap = 20;
                        arrowSize = 10;
                    } else {
                        sideGap = 60;
                        verticalGap = 30;
                        arrowSize = 15;
                    }

                    // arrow pointing at the player to move
                    if (this.ownSeat >= 0) {
                        // previousSeats maps an absolute seat to its screen position, the inverse
                        // of nextSeats, so the arrow points at the seat to move.
                        byte position = this.previousSeats[this.ownSeat];
                        graphics.setColor(Color.red);
                        if (position == 0) {
                            GraphicsUtil.fillTriangle(graphics, trickX, trickY - verticalGap - CardImages.cardHeight / 2, -arrowSize, arrowSize, arrowSize, arrowSize, Color.red);
                        } else if (position == 1) {
                            GraphicsUtil.fillTriangle(graphics, trickX + sideGap + CardImages.cardWidth / 2, trickY, -arrowSize, -arrowSize, -arrowSize, arrowSize, Color.red);
                        } else if (position == 2) {
                            GraphicsUtil.fillTriangle(graphics, trickX, trickY + verticalGap + CardImages.cardHeight / 2, -arrowSize, -arrowSize, arrowSize, -arrowSize, Color.red);
                        } else if (position == 3) {
                            GraphicsUtil.fillTriangle(graphics, trickX - sideGap - CardImages.cardWidth / 2, trickY, arrowSize, -arrowSize, arrowSize, arrowSize, Color.red);
                        }
                    }

                    this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[0], trick), trickX - CardImages.cardWidth / 2, trickY - verticalGap - CardImages.cardHeight, (byte) 0, true);
                    this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[1], trick), trickX + sideGap, trickY - CardImages.cardHeight / 2, (byte) 0, true);
                    this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[2], trick), trickX - CardImages.cardWidth / 2, trickY + verticalGap, (byte) 0, true);
                    this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[3], trick), trickX - sideGap - CardImages.cardWidth, trickY - CardImages.cardHeight / 2, (byte) 0, true);
                }

                this.drawTricks(graphics);
            }

            // Only the claimer, the declarer outside partner mode, sees the waiting banner.
            if (this.status == 3 && (this.currentPlayer == this.bidState.declarer()) && !this.partnerMode) {
                graphics.setColor(Color.yellow);
                graphics.setFont(titleFont);
                GraphicsUtil.drawCenteredString(graphics, 0, 0, this.getSize().width - sideWidths[sizeIndex], this.getSize().height, "Waiting for claim reply...");
            }

            // Finished board: the original deal from bidState.deal is drawn over the played-out
            // hands.
            if (this.status == 4) {
                graphics.setColor(Color.yellow);
                graphics.setFont(largeFont);
                GraphicsUtil.drawCenteredString(graphics, 0, 0, this.getSize().width - sideWidths[sizeIndex], this.getSize().height - 30, "Here are the original hands.");
                GraphicsUtil.drawCenteredString(graphics, 0, 0, this.getSize().width - sideWidths[sizeIndex], this.getSize().height + 30, "Next game will start soon...");
                this.cardRenderer.drawCardRow(graphics, this.bidState.deal.hands[this.nextSeats[0]], this.seatPositions[0].x, this.seatPositions[0].y, (byte) 0, true);
                this.cardRenderer.drawCardRow(graphics, this.bidState.deal.hands[this.nextSeats[1]], this.seatPositions[1].x, this.seatPositions[1].y, (byte) 1, true);
                this.cardRenderer.drawCardRow(graphics, this.bidState.deal.hands[this.nextSeats[2]], this.seatPositions[2].x, this.seatPositions[2].y, (byte) 0, true);
                this.cardRenderer.drawCardRow(graphics, this.bidState.deal.hands[this.nextSeats[3]], this.seatPositions[3].x, this.seatPositions[3].y, (byte) 1, true);
                this.repaint();
            }

            // Last-trick panel. trickIndex() - 1 is the latest completed trick, and only indices 0
            // to 11 are drawn.
            if (this.status == 1 && this.showLastTrick) {
                byte lastTrick = (byte) (this.bidState.trickIndex() - 1);
                int panelX = this.getSize().width - sideWidths[sizeIndex] / 2;
                int panelY;
                int sideOffset;
                int verticalOffset;
                if (sizeIndex == 0) {
                    panelY = 68;
                    sideOffset = -12;
                    verticalOffset = -10;
                } else {
                    panelY = 98;
                    sideOffset = -10;
                    verticalOffset = -14;
                }

                graphics.setColor(Color.orange);
                graphics.fillRect(panelX - sideWidths[sizeIndex] / 2, 0, panelX - sideWidths[sizeIndex], 2 * panelY);
                // Each case starts at the leader's screen position and goes round in order, so
                // each card drawn later overlaps the one before it, as on the table.
                if (lastTrick >= 0 && lastTrick <= 11) {
                    // cards are drawn starting with the trick's leader
                    switch (this.previousSeats[this.bidState.leaderOf(lastTrick)]) {
                        case 0:
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[0], lastTrick), panelX - CardImages.cardWidth / 2, panelY - CardImages.cardHeight - verticalOffset, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[1], lastTrick), panelX + sideOffset, panelY - CardImages.cardHeight / 2, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[2], lastTrick), panelX - CardImages.cardWidth / 2, panelY + verticalOffset, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[3], lastTrick), panelX - CardImages.cardWidth - sideOffset, panelY - CardImages.cardHeight / 2, (byte) 0, true);
                            break;
                        case 1:
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[1], lastTrick), panelX + sideOffset, panelY - CardImages.cardHeight / 2, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[2], lastTrick), panelX - CardImages.cardWidth / 2, panelY + verticalOffset, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[3], lastTrick), panelX - CardImages.cardWidth - sideOffset, panelY - CardImages.cardHeight / 2, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[0], lastTrick), panelX - CardImages.cardWidth / 2, panelY - CardImages.cardHeight - verticalOffset, (byte) 0, true);
                            break;
                        case 2:
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[2], lastTrick), panelX - CardImages.cardWidth / 2, panelY + verticalOffset, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[3], lastTrick), panelX - CardImages.cardWidth - sideOffset, panelY - CardImages.cardHeight / 2, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[0], lastTrick), panelX - CardImages.cardWidth / 2, panelY - CardImages.cardHeight - verticalOffset, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[1], lastTrick), panelX + sideOffset, panelY - CardImages.cardHeight / 2, (byte) 0, true);
                            break;
                        case 3:
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[3], lastTrick), panelX - CardImages.cardWidth - sideOffset, panelY - CardImages.cardHeight / 2, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[0], lastTrick), panelX - CardImages.cardWidth / 2, panelY - CardImages.cardHeight - verticalOffset, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[1], lastTrick), panelX + sideOffset, panelY - CardImages.cardHeight / 2, (byte) 0, true);
                            this.cardRenderer.drawCard(graphics, this.bidState.trickCard(this.nextSeats[2], lastTrick), panelX - CardImages.cardWidth / 2, panelY + verticalOffset, (byte) 0, true);
                            break;
                        default:
                            break;
                    }
                }
            }

            // The bidding box is painted during the auction and whenever View Bids is toggled on.
            if (this.status == 0 || this.showBids) {
                this.bidPanel.paint(graphics);
            }
        } catch (Exception e) {
            if (GameFlags.roundCount >= 5) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The label of the seat to move is drawn raised in white with red text; the others are flat
     * black with white text. An empty seat shows the robot name.
     */
    private void drawSeatLabel(Graphics graphics, byte position, int x, int y) {
        byte seat = this.nextSeats[position];
        boolean active = seat == this.ownSeat;
        graphics.setColor(active ? Color.white : Color.black);
        graphics.fill3DRect(x, y, seatWidth, this.labelHeight, active);
        graphics.setColor(active ? Color.red : Color.white);
        graphics.setFont(seatFonts[sizeIndex]);
        if (this.game.currentPlayer.table.players[seat] == null) {
            graphics.drawString("Robot Snow", x + 1, y + GraphicsUtil.textBaseline(graphics, this.labelHeight));
            return;
        }

        graphics.drawString(this.game.currentPlayer.table.players[seat].label, x + 1, y + GraphicsUtil.textBaseline(graphics, this.labelHeight));
    }

    /**
     * Draws the avatar, or a crossed box for an empty seat, and moves that seat's Join button over
     * the avatar area above the label. Join button placement therefore follows painting.
     */
    private void drawSeat(Graphics graphics, byte position, int x, int y) {
        byte seat = this.nextSeats[position];
        if (this.game.currentPlayer.table.players[seat] != null) {
            graphics.drawImage(Assets.suitImages[this.game.currentPlayer.table.players[seat].imageIndex], x, y, seatWidth, seatHeight, this);
        } else {
            GraphicsUtil.drawCrossedBox(graphics, x, y, seatWidth, seatHeight);
        }

        if (this.joinButtons[seat] != null) {
            this.joinButtons[seat].setLocation(x, y);
            this.joinButtons[seat].setSize(seatWidth, seatHeight - this.labelHeight);
        }
    }

    /**
     * Tallies finished tricks at the bottom of the side column. The user's side's tricks are
     * upright card backs and the other side's are sideways ones on the same baseline, each 5 px
     * right of the last. It then prints the contract and the We/They counts. For example, bid code
     * 34 prints 3NT (34 / 10 = 3, suitNames[4]), with (x) for doubling code 97 and (xx) for 98.
     */
    private void drawTricks(Graphics graphics) {
        byte ourTricks = 0;
        byte theirTricks = 0;
        int cardShort;
        int cardLong;
        if (sizeIndex == 0) {
            cardShort = 15;
            cardLong = 19;
        } else {
            cardShort = 18;
            cardLong = 23;
        }

        int x = this.getSize().width - sideWidths[sizeIndex] + 5;
        int y = this.getSize().height - cardLong - 2;

        for (byte trick = 0; trick < 13; ++trick) {
            if (this.bidState.trickWinners[trick] != -1) {
                // Sides are decided by seat parity, as elsewhere in this class.
                if (this.bidState.trickWinners[trick] % 2 == this.currentPlayer % 2) {
                    graphics.setColor(Color.white);
                    graphics.fillRoundRect(x, y, cardShort, cardLong, 4, 4);
                    graphics.setColor(Color.blue);
                    graphics.fillRect(x + 1, y + 1, cardShort - 2, cardLong - 2);
                    x += 5;
                    ++ourTricks;
                } else {
                    graphics.setColor(Color.white);
                    graphics.fillRoundRect(x, y + cardLong - cardShort, cardLong, cardShort, 4, 4);
                    graphics.setColor(Color.blue);
                    graphics.fillRect(x + 1, y + 1 + cardLong - cardShort, cardLong - 2, cardShort - 2);
                    x += 5;
                    ++theirTricks;
                }
            }
        }

        graphics.setFont(infoFonts[sizeIndex]);
        graphics.setColor(Color.white);
        graphics.drawString(BidCodec.SEAT_NAMES[this.bidState.declarer()].substring(0, 1) + " plays " + this.bidState.getBidCode() / 10 + this.suitNames[this.bidState.getBidCode() % 10]
                + (this.bidState.getDoubleState() == 98 ? "(xx)" : this.bidState.getDoubleState() == 97 ? "(x)" : ""), this.getSize().width - sideWidths[sizeIndex] - seatWidth,
                this.getSize().height - seatHeight + 2 * (GraphicsUtil.fontAscent(graphics, infoFonts[sizeIndex]) + 1));
        graphics.drawString(new StringBuilder("We:").append(Integer.toString(ourTricks)).append(" They:").append(Integer.toString(theirTricks)).toString(),
                this.getSize().width - sideWidths[sizeIndex] - seatWidth, this.getSize().height - seatHeight + 3 * (GraphicsUtil.fontAscent(graphics, infoFonts[sizeIndex]) + 1));
    }

    /**
     * Closes the board: status becomes 4 and the history slot advances modulo 64, so 63 wraps to 0
     * and -1 starts at 0. The slot is recorded with flag true, so its IMP score is computed
     * locally. The score board is scrolled so the new board is the bottom row; lastBoardIndex 14
     * with rowCount 10 gives offset 5. It is shown unless the window is iconified.
     */
    private void finishBoard(byte declarerTricks) {
        this.status = 4;
        this.selectedCard[0] = -1;
        this.lastBoardIndex = (byte) ((this.lastBoardIndex + 1) % 64);
        this.tricksMade[this.lastBoardIndex] = declarerTricks;
        this.deckSets[this.lastBoardIndex] = this.bidState.deal.getDeckSet();
        this.deckNumbers[this.lastBoardIndex] = this.bidState.deal.getDeckNo();
        this.recordBoard(this.gameId, this.bidState.deal.getVulnerability(), this.bidState.declarer(), this.bidState.getBidCode(), this.bidState.getDoubleState(), this.tricksMade[this.lastBoardIndex], this.lastBoardIndex, true);
        this.viewBidsButton.setEnabled(false);
        this.lastTrickButton.setEnabled(false);
        this.showBids = false;
        this.showLastTrick = false;
        this.repaint();
        this.scrollOffset = this.lastBoardIndex - this.rowCount + 1;
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

        this.scoreScroll.setValue(this.scrollOffset);
        if (this.game.getExtendedState() != 1) {
            this.showScoreBoard(true);
        }
    }

    /**
     * Sets the Join buttons from seat roles and waiting names. A seat in STATE_STARTED always
     * shows its waiting player's name, disabled. In partner mode, an empty seat with role 0 shows
     * Join, enabled only if the user is not already waiting for any seat; occupied seats hide the
     * button and other roles are left unchanged. Outside partner mode, every non-waiting seat's
     * button is hidden.
     */
    @Override
    protected final void updateSeatButtons() {
        if (this.partnerMode) {
            boolean alreadyWaiting = false;

            for (int seat = 0; seat < this.table.seatCount; ++seat) {
                if (this.table.seatNames[seat] != null && this.game.currentPlayer.label.equals(this.table.seatNames[seat])) {
                    alreadyWaiting = true;
                    break;
                }
            }

            for (int seat = 0; seat < this.table.seatCount; ++seat) {
                if (this.table.seatRoles[seat] == Seat.STATE_STARTED) {
                    this.joinButtons[seat].setText(new StringBuilder("<html><center><font color=blue>").append(this.table.seatNames[seat]).append("<br>is waiting<br>to join...</font>").toString());
                    this.joinButtons[seat].setEnabled(false);
                    this.joinButtons[seat].setVisible(true);
                } else if (this.table.seatRoles[seat] == 0) {
                    if (this.table.players[seat] == null) {
                        if (alreadyWaiting) {
                            this.joinButtons[seat].setText("Join");
                            this.joinButtons[seat].setEnabled(false);
                            this.joinButtons[seat].setVisible(true);
                        } else {
                            this.joinButtons[seat].setText("Join");
                            this.joinButtons[seat].setEnabled(true);
                            this.joinButtons[seat].setVisible(true);
                        }
                    } else {
                        this.joinButtons[seat].setVisible(false);
                    }
                }
            }
            return;
        }

        for (int seat = 0; seat < this.table.seatCount; ++seat) {
            if (this.table.seatRoles[seat] == Seat.STATE_STARTED) {
                this.joinButtons[seat].setText(new StringBuilder("<html><center><font color=blue>").append(this.table.seatNames[seat]).append("<br>is waiting<br>to join...</font>").toString());
                this.joinButtons[seat].setEnabled(false);
                this.joinButtons[seat].setVisible(true);
            } else {
                this.joinButtons[seat].setVisible(false);
            }
        }
    }

    /**
     * Fills the visible rows from the history. Column 0 holds the board number and contract,
     * columns 1 and 3 the NS and EW points, and columns 2 and 4 the NS and EW IMPs. Each value
     * goes to the side its sign favours, and the other side shows 0. The result suffix is
     * tricksMade - level - 6, so 4 hearts taking 11 tricks shows +1 and taking 9 shows -1.
     */
    private void refreshScoreBoard() {
        // Makes sure the labels exist before they are written.
        this.buildScoreDialog();

        for (int board = this.scrollOffset; board < this.scrollOffset + this.rowCount; ++board) {
            int row = board - this.scrollOffset;
            // Rows past the last board are blanked and their button is set to N/A.
            if (board > this.lastBoardIndex) {
                for (int col = 0; col < 5; ++col) {
                    this.scoreLabels[row][col].setText("");
                }

                this.setScoreButton(this.scoreButtons[row], false);
            } else {
                this.scoreLabels[row][0].setVerticalAlignment(0);
                this.scoreLabels[row][0].setText(new StringBuilder("<html>").append(this.boardNumbers[board]).append(". ").toString());
                this.scoreLabels[row][2].setText("0");
                this.scoreLabels[row][4].setText("0");
                if (this.bidCodes[board] == 99) {
                    this.scoreLabels[row][0].setText(this.scoreLabels[row][0].getText() + "All Pass");
                    this.scoreLabels[row][1].setText("0");
                    this.scoreLabels[row][3].setText("0");
                    if (this.impScores[board] > 0.0F) {
                        this.scoreLabels[row][2].setText(Float.toString(this.impScores[board]));
                    } else if (this.impScores[board] < 0.0F) {
                        this.scoreLabels[row][4].setText(Float.toString(-this.impScores[board]));
                    }
                } else {
                    this.scoreLabels[row][0].setText(this.scoreLabels[row][0].getText() + BidCodec.SEAT_NAMES[this.declarers[board]].substring(0, 1) + " ");
                    this.scoreLabels[row][0].setText(this.scoreLabels[row][0].getText() + this.bidCodes[board] / 10);
                    this.scoreLabels[row][0].setText(this.scoreLabels[row][0].getText() + this.suitHtml[this.bidCodes[board] % 10]);
                    if (this.doubles[board] != -1) {
                        if (this.doubles[board] == 98) {
                            this.scoreLabels[row][0].setText(this.scoreLabels[row][0].getText() + "xx ");
                        } else if (this.doubles[board] == 97) {
                            this.scoreLabels[row][0].setText(this.scoreLabels[row][0].getText() + "x ");
                        } else {
                            this.scoreLabels[row][0].setText(this.scoreLabels[row][0].getText() + " ");
                        }
                    }

                    if (this.tricksMade[board] - this.bidCodes[board] / 10 - 6 < 0) {
                        this.scoreLabels[row][0].setText(this.scoreLabels[row][0].getText() + Integer.toString(this.tricksMade[board] - this.bidCodes[board] / 10 - 6));
                    } else {
                        this.scoreLabels[row][0].setText(this.scoreLabels[row][0].getText() + "+" + Integer.toString(this.tricksMade[board] - this.bidCodes[board] / 10 - 6));
                    }

                    if (this.imps[board] >= 0) {
                        this.scoreLabels[row][1].setText(Integer.toString(this.imps[board]));
                        this.scoreLabels[row][3].setText("0");
                    } else {
                        this.scoreLabels[row][1].setText("0");
                        this.scoreLabels[row][3].setText(Integer.toString(-this.imps[board]));
                    }

                    if (this.impScores[board] > 0.0F) {
                        this.scoreLabels[row][2].setText(Float.toString(this.impScores[board]));
                    } else if (this.impScores[board] < 0.0F) {
                        this.scoreLabels[row][4].setText(Float.toString(-this.impScores[board]));
                    }
                }

                this.setScoreButton(this.scoreButtons[row], true);
            }
        }

        this.nsTotalPoints.setText(Integer.toString(this.totalPoints[0]));
        this.nsTotalImps.setText(Integer.toString(Math.round(this.totalImps[0])));
        this.ewTotalPoints.setText(Integer.toString(this.totalPoints[1]));
        this.ewTotalImps.setText(Integer.toString(Math.round(this.totalImps[1])));
    }

    /**
     * Repaints only the 96×136 block at the panel's right edge, which covers the last-trick panel
     * at the normal size, instead of the whole table.
     */
    private void repaintScoreSide() {
        this.repaint(this.getSize().width - 96, 0, 96, 136);
    }

    /**
     * Tears the table down: stops and closes the beep, releases the bid panel, disposes both
     * dialogs and removes the two side buttons from the game window. bidPanel is null afterwards.
     */
    @Override
    public final void refresh() {
        if (this.beepClip != null) {
            this.beepClip.stop();
            this.beepClip.close();
            this.beepClip = null;
        }

        this.bidPanel.release();
        this.bidPanel = null;
        if (this.claimDialog != null) {
            this.claimDialog.setVisible(false);
            this.claimDialog.dispose();
        }
        this.claimDialog = null;
        if (this.scoreDialog != null) {
            this.scoreDialog.setVisible(false);
            this.scoreDialog.dispose();
            this.scoreDialog = null;
        }

        this.game.remove(this.viewBidsButton);
        this.game.remove(this.lastTrickButton);
    }

    /**
     * Handles a player leaving a seat. A leaver whose turn index is not a valid seat only loses
     * their waiting entries. Otherwise the seat may reopen for joining in partner mode, the pair
     * name is cleared, and robot ownership is redistributed. If findOpponentSeat(-1) returns the
     * leaving seat, hasTurn is recomputed and, when true, robots are made for that seat and every
     * empty seat. Otherwise only the leaving seat's robot follows hasTurn. The robot now due to
     * act is then prodded.
     */
    @Override
    public final void onSeatChanged(byte seat) {
        GraphicsUtil.debugPrint(5, new StringBuilder("QuitGamePlayer(").append(seat).append(")").toString());
        if (this.table == null) {
            return;
        }

        Player player = this.table.players[seat];
        if (player == null) {
            return;
        }

        if (this.table.isInvalidSeat(player.turnIndex)) {
            for (byte i = 0; i < this.table.seatRoles.length; ++i) {
                if (this.table.seatNames[i] != null && this.table.seatNames[i].equals(player.label) && this.table.seatRoles[i] == Seat.STATE_STARTED) {
                    this.table.seatRoles[i] = 0;
                    this.table.seatNames[i] = null;
                }
            }

            this.updateSeatButtons();
            return;
        }

        if (this.partnerMode) {
            this.table.seatRoles[seat] = 0;
            this.table.seatNames[seat] = null;
            this.joinButtons[seat].setText("Join");
            this.joinButtons[seat].setEnabled(true);
            this.joinButtons[seat].setVisible(true);
        }

        // Seat parity picks the pair: even seats use index 0 (NS) and odd seats index 1 (EW).
        this.pairNames[seat % 2] = null;
        boolean firstHumanPlayerQuit = false;
        if (this.findOpponentSeat((byte) -1) == seat) {
            firstHumanPlayerQuit = true;
            this.hasTurn = this.currentPlayer == this.findOpponentSeat(seat) && !this.partnerMode;
            this.isStarted = this.hasTurn;
        }

        GraphicsUtil.debugPrint(5, new StringBuilder("QuitGamePlayer#1:firstHumanPlayerQuit=").append(firstHumanPlayerQuit).append(",firstHumanPlayer=")
                .append(this.hasTurn).append(",cur_player=").append(this.ownSeat).append(",status=").append(this.status).toString());

        if (firstHumanPlayerQuit) {
            for (byte i = 0; i < this.table.seatCount; ++i) {
                if (i != seat && this.table.players[i] != null || !this.hasTurn) {
                    this.robots[i] = null;
                } else {
                    this.robots[i] = new ClientThread(i);
                    this.robots[i].rules = this.bidState;
                    this.robots[i].setSession(this);
                }
            }
        } else if (this.hasTurn) {
            this.robots[seat] = new ClientThread(seat);
            this.robots[seat].rules = this.bidState;
            this.robots[seat].setSession(this);
        } else {
            this.robots[seat] = null;
        }

        // During bidding, the robot due to bid gets sendStatus. During play, if dummy is to move,
        // the declarer's robot acts for it.
        if (this.status == 0) {
            if (this.ownSeat >= 0 && this.robots[this.ownSeat] != null) {
                this.robots[this.ownSeat].sendStatus();
            }
        } else if (this.status == 1) {
            if ((this.ownSeat == this.bidState.dummy())) {
                if (this.bidState.declarer() >= 0 && this.robots[this.bidState.declarer()] != null) {
                    this.robots[this.bidState.declarer()].requestDisconnect();
                }
            } else if (this.ownSeat >= 0 && this.robots[this.ownSeat] != null) {
                this.robots[this.ownSeat].requestRead();
            }
        }
    }

    /**
     * Action 8 carries the alerted bid's index and explanation text, sent under the alerting seat.
     */
    private void sendAlert(byte seat, byte bidIndex, String text) {
        this.outBuffer.clear();
        this.outBuffer.writeByte(bidIndex);
        this.outBuffer.writeString(text);
        this.game.sendBytes(PacketFactory.build(16, (byte) 8, seat, this.outBuffer));
    }

    /**
     * Sends the seat's latest bid as action 1: game id, the bid, and whether the auction is over.
     * If it is over, declarer, contract code and doubling state follow; otherwise three zero
     * bytes. Alert text is sent as a separate action 8 only for a bid that does not end the
     * auction, and only when the text is non-empty.
     */
    final void sendTrickInfo(byte seat, String alert) {
        this.outBuffer.clear();
        this.outBuffer.writeInt(this.gameId);
        if (this.bidState.isFinished()) {
            this.outBuffer.writeByte(this.bidState.bidAt(this.bidState.lastIndex()));
            this.outBuffer.writeBoolean(true);
            this.bidState.setLevel(this.bidState.getLevel());
            this.outBuffer.writeByte(this.bidState.declarer());
            this.bidState.setSuit(this.bidState.getSuit());
            this.outBuffer.writeByte(this.bidState.getBidCode());
            this.bidState.setDoubled(this.bidState.getDoubled());
            this.outBuffer.writeByte(this.bidState.getDoubleState());
            this.game.sendBytes(PacketFactory.build(16, (byte) 1, seat, this.outBuffer));
            return;
        }

        this.outBuffer.writeByte(this.bidState.bidAt(this.bidState.lastIndex()));
        this.outBuffer.writeBoolean(false);
        this.outBuffer.writeByte((byte) 0);
        this.outBuffer.writeByte((byte) 0);
        this.outBuffer.writeByte((byte) 0);
        this.game.sendBytes(PacketFactory.build(16, (byte) 1, seat, this.outBuffer));
        if (alert != null && alert.length() > 0) {
            this.sendAlert(seat, (byte) this.bidState.lastIndex(), alert);
        }
    }

    /**
     * Action 4 echoes the pending claim's request id and counts together with the verdict,
     * matching the claim read in endRound.
     */
    final void sendClaimReply(byte seat, boolean accepted) {
        this.outBuffer.clear();
        this.outBuffer.writeInt(this.gameId);
        this.outBuffer.writeInt(this.claimRequestId);
        this.outBuffer.writeByte(this.claimedTricks);
        this.outBuffer.writeByte(this.claimedWins);
        this.outBuffer.writeBoolean(accepted);
        this.game.sendBytes(PacketFactory.build(16, (byte) 4, seat, this.outBuffer));
    }

    /**
     * Same action-2 layout that onMouseClick sends. The second byte is the trick winner when the
     * card completes a trick, otherwise -1.
     */
    final void sendCardPlay(byte handSeat, byte code) {
        this.outBuffer.clear();
        this.outBuffer.writeInt(this.gameId);
        this.outBuffer.writeByte(code);
        this.outBuffer.writeByte(this.computeClaimCard(code));
        this.game.sendBytes(PacketFactory.build(16, (byte) 2, handSeat, this.outBuffer));
    }

    /**
     * Action 23 with an empty payload, sent under seat -1.
     */
    final void sendReady() {
        this.outBuffer.clear();
        this.game.sendBytes(PacketFactory.build(16, (byte) 23, (byte) -1, this.outBuffer));
    }

    /**
     * Recomputes the compass star around (centerX, centerY) for the deal's vulnerability. Inner
     * corners sit 10 px from the centre; tips reach 30 px or 40 px. Value 0 leaves all four tips
     * at 30 and 3 stretches all four. For 1 or 2, the horizontal tips grow when the value's parity
     * equals currentPlayer's, otherwise the vertical ones. This uses the same parity rule as
     * recordBoard, where 1 makes even declarers vulnerable and 2 odd ones.
     */
    private void updateSeatPoints() {
        this.polyX[1] = this.centerX + 10;
        this.polyY[1] = this.centerY - 10;
        this.polyX[3] = this.centerX + 10;
        this.polyY[3] = this.centerY + 10;
        this.polyX[5] = this.centerX - 10;
        this.polyY[5] = this.centerY + 10;
        this.polyX[7] = this.centerX - 10;
        this.polyY[7] = this.centerY - 10;
        switch (this.bidState.deal.getVulnerability()) {
            case 0:
                this.polyX[0] = this.centerX;
                this.polyY[0] = this.centerY - 30;
                this.polyX[2] = this.centerX + 30;
                this.polyY[2] = this.centerY;
                this.polyX[4] = this.centerX;
                this.polyY[4] = this.centerY + 30;
                this.polyX[6] = this.centerX - 30;
                this.polyY[6] = this.centerY;
                return;
            case 1:
            case 2:
                if (this.bidState.deal.getVulnerability() % 2 == this.currentPlayer % 2) {
                    this.polyX[0] = this.centerX;
                    this.polyY[0] = this.centerY - 30;
                    this.polyX[2] = this.centerX + 40;
                    this.polyY[2] = this.centerY;
                    this.polyX[4] = this.centerX;
                    this.polyY[4] = this.centerY + 30;
                    this.polyX[6] = this.centerX - 40;
                    this.polyY[6] = this.centerY;
                    return;
                }

                this.polyX[0] = this.centerX;
                this.polyY[0] = this.centerY - 40;
                this.polyX[2] = this.centerX + 30;
                this.polyY[2] = this.centerY;
                this.polyX[4] = this.centerX;
                this.polyY[4] = this.centerY + 40;
                this.polyX[6] = this.centerX - 30;
                this.polyY[6] = this.centerY;
                return;
            case 3:
                this.polyX[0] = this.centerX;
                this.polyY[0] = this.centerY - 40;
                this.polyX[2] = this.centerX + 40;
                this.polyY[2] = this.centerY;
                this.polyX[4] = this.centerX;
                this.polyY[4] = this.centerY + 40;
                this.polyX[6] = this.centerX - 40;
                this.polyY[6] = this.centerY;
                break;
            default:
                break;
        }
    }

    /**
     * Enabled buttons show View in normal colours; disabled ones show N/A in the dialog colour so
     * they blend into the grid.
     */
    private void setScoreButton(JButton button, boolean enabled) {
        if (enabled) {
            button.setText("View");
            button.setBackground(this.defaultButtonBg);
            button.setForeground(Color.black);
        } else {
            button.setText("N/A");
            button.setBackground(this.buttonColor);
            button.setForeground(Color.white);
        }

        button.setEnabled(enabled);
    }

    /**
     * Lays the table out for the current font size. fontSizeIndex 0 picks the configured board
     * size and card set 0; anything else picks 760×570 and card set 1. The static seat sizes and
     * sizeIndex are updated and the panel resized through layoutRoomPanels before any position is
     * computed from getSize(). Hands are centred on their spread width, cardWidth plus 12 steps
     * for 13 overlapping cards.
     */
    @Override
    public final void onRefresh() {
        int boardWidth;
        int boardHeight;
        int sideButtonWidth;
        int sideButtonHeight;
        if (GameRoom.fontSizeIndex == 0) {
            boardWidth = GameConfig.boardWidth;
            boardHeight = GameConfig.boardHeight;
            this.cardRenderer.setCardSet(0);
            sizeIndex = 0;
            sideButtonWidth = sideWidths[sizeIndex];
            sideButtonHeight = 22;
        } else {
            boardWidth = 760;
            boardHeight = 570;
            this.cardRenderer.setCardSet(1);
            sizeIndex = 1;
            sideButtonWidth = sideWidths[sizeIndex];
            sideButtonHeight = 30;
        }

        seatWidth = seatSizes[sizeIndex][0];
        seatHeight = seatSizes[sizeIndex][1];
        this.labelHeight = labelHeights[sizeIndex];
        this.game.layoutRoomPanels(this, boardWidth, boardHeight);
        // The compass centre sits in the middle of the side column, 55 px from the top.
        this.centerX = this.getSize().width - sideWidths[sizeIndex] / 2;
        this.centerY = 55;
        this.updateSeatPoints();
        this.seatPositions[0].x = (this.getSize().width - sideWidths[sizeIndex] - CardImages.cardWidth - 12 * CardImages.getCardWidth()) / 2;
        this.seatPositions[0].y = 3;
        this.seatPositions[1].x = this.getSize().width - sideWidths[sizeIndex] - CardImages.cardHeight - 5;
        this.seatPositions[1].y = (this.getSize().height - CardImages.cardWidth - 12 * CardImages.getCardHeight()) / 2;
        this.seatPositions[2].x = (this.getSize().width - sideWidths[sizeIndex] - CardImages.cardWidth - 12 * CardImages.getCardWidth()) / 2;
        this.seatPositions[2].y = this.getSize().height - CardImages.cardHeight - 3;
        this.seatPositions[3].x = 5;
        this.seatPositions[3].y = (this.getSize().height - CardImages.cardWidth - 12 * CardImages.getCardHeight()) / 2;
        // The side buttons stack downward from buttonY, one button height apart.
        this.viewBidsButton.setBounds(this.getSize().width - sideWidths[sizeIndex], buttonY[sizeIndex], sideButtonWidth, sideButtonHeight);
        this.viewBidsButton.setFont(infoFonts[sizeIndex]);
        this.lastTrickButton.setBounds(this.getSize().width - sideWidths[sizeIndex], buttonY[sizeIndex] + sideButtonHeight, sideButtonWidth, sideButtonHeight);
        this.lastTrickButton.setFont(infoFonts[sizeIndex]);
        this.claimButton.setBounds(this.getSize().width - sideWidths[sizeIndex], buttonY[sizeIndex] + (sideButtonHeight << 1), sideButtonWidth, sideButtonHeight);
        this.claimButton.setFont(infoFonts[sizeIndex]);
        this.conventionButton.setBounds(this.getSize().width - sideWidths[sizeIndex], buttonY[sizeIndex] + sideButtonHeight * 3, sideButtonWidth, sideButtonHeight);
        this.conventionButton.setFont(infoFonts[sizeIndex]);

        for (int seat = 0; seat < this.game.currentPlayer.table.seatCount; ++seat) {
            this.joinButtons[seat].setFont(joinFonts[sizeIndex]);
        }

        this.game.pack();
        this.bidPanel.setScale(sizeIndex);
        // Scrolls the chat pane to its bottom after the relayout.
        this.game.chatPane.scrollRectToVisible(new Rectangle(0, this.game.chatPane.getHeight() - 2, 1, 1));
    }

    /**
     * After the base class sets hasTurn, a robot is created for each empty seat when hasTurn is
     * true; every other seat's robot is dropped. isStarted mirrors hasTurn.
     */
    @Override
    protected final void updateTurnFlag() {
        super.updateTurnFlag();
        this.isStarted = this.hasTurn;

        for (byte seat = 0; seat < this.table.seatCount; ++seat) {
            if (this.table.players[seat] == null && this.hasTurn) {
                this.robots[seat] = new ClientThread(seat);
                this.robots[seat].rules = this.bidState;
                this.robots[seat].setSession(this);
            } else {
                this.robots[seat] = null;
            }
        }
    }

    /**
     * Rebuilds the IMP totals from all 64 slots. Positive scores go to NS and the magnitudes of
     * negative scores to EW, so -3.5 adds 3.5 to EW.
     */
    private void recomputeImpTotals() {
        this.totalImps[1] = 0.0F;
        this.totalImps[0] = 0.0F;

        for (int board = 0; board < this.impScores.length; ++board) {
            if (this.impScores[board] > 0.0F) {
                this.totalImps[0] += this.impScores[board];
            }

            if (this.impScores[board] < 0.0F) {
                this.totalImps[1] -= this.impScores[board];
            }
        }
    }

    /**
     * Refreshes the rows before showing the dialog so it shows current data; hiding needs no
     * refresh.
     */
    final void showScoreBoard(boolean visible) {
        if (!visible) {
            this.scoreDialog.setVisible(false);
            return;
        }

        this.refreshScoreBoard();
        this.scoreDialog.setVisible(true);
    }

    /**
     * Routes update straight to paint, with no background clear first.
     */
    @Override
    public final void update(Graphics g) {
        this.paint(g);
    }

    /**
     * Stores one board in slot board_idx and scores it: gid becomes the board number, decl the
     * vulnerability, lvl the declarer seat, strain the contract code, type the doubling state and
     * score the tricks made. decl 0 is not vulnerable, 1 is vulnerable for even lvl, 2 for odd
     * lvl, and anything else always. The score is negated for an odd declarer: 620 is stored as
     * -620 and adds 620 to EW. With flag true the IMPs come from that score.
     */
    private void recordBoard(int gid, byte decl, byte lvl, byte strain, byte type, byte score, byte board_idx, boolean flag) {
        this.boardNumbers[board_idx] = gid;
        this.vulnerabilities[board_idx] = decl;
        this.bidCodes[board_idx] = strain;
        // Contract code 99 (all pass) records an empty board with no declarer, score or IMPs.
        if (strain == 99) {
            this.declarers[board_idx] = -1;
            this.doubles[board_idx] = -1;
            this.tricksMade[board_idx] = 0;
            this.imps[board_idx] = 0;
            this.impScores[board_idx] = 0.0F;
        } else {
            this.declarers[board_idx] = lvl;
            this.doubles[board_idx] = type;
            this.tricksMade[board_idx] = score;
            boolean vulnerable;
            switch (decl) {
                case 0:
                    vulnerable = false;
                    break;
                case 1:
                    vulnerable = lvl % 2 == 0;
                    break;
                case 2:
                    vulnerable = lvl % 2 == 1;
                    break;
                default:
                    vulnerable = true;
                    break;
            }

            this.imps[board_idx] = BidCodec.computeScore(vulnerable, strain, type, this.tricksMade[board_idx]);
            if (lvl % 2 == 1) {
                this.imps[board_idx] = -this.imps[board_idx];
            }

            if (this.imps[board_idx] > 0) {
                if (flag) {
                    this.impScores[board_idx] = BidCodec.toImps(this.imps[board_idx]);
                }

                this.totalPoints[0] += this.imps[board_idx];
            } else {
                if (flag) {
                    this.impScores[board_idx] = -1 * BidCodec.toImps(-this.imps[board_idx]);
                }

                this.totalPoints[1] -= this.imps[board_idx];
            }
        }

        this.recomputeImpTotals();
    }

    // winner of the current trick if the given card completes it, otherwise -1
    private byte computeClaimCard(byte card) {
        // The trump index passed to BidCodec.beats comes from the contract code's last digit.
        byte suit = (byte) (this.bidState.getBidCode() % 10);
        // Only a fourth card completes a trick. With playedCount 2 (three cards in trick 0), (2 +
        // 2) % 4 is 0 and a winner is computed; any other count returns -1.
        if ((this.bidState.playedCount() + 2) % 4 != 0) {
            return -1;
        }

        byte trickIdx = (byte) ((this.bidState.playedCount() + 1) / 4);
        byte leader = this.bidState.leaderOf(trickIdx);
        byte winner = leader;
        // Walks the trick from the leader, moving winner to each later card that beats the current
        // winner. The card being played is compared last, as the fourth seat's card.
        if (BidCodec.beats(this.bidState.trickCard(leader, trickIdx), this.bidState.trickCard((leader + 1) % 4, (int) trickIdx), suit)) {
            winner = (byte) ((leader + 1) % 4);
        }

        if (BidCodec.beats(this.bidState.trickCard(winner, trickIdx), this.bidState.trickCard((leader + 2) % 4, (int) trickIdx), suit)) {
            winner = (byte) ((leader + 2) % 4);
        }

        if (BidCodec.beats(this.bidState.trickCard(winner, trickIdx), card, suit)) {
            winner = (byte) ((leader + 3) % 4);
        }

        return winner;
    }

    /**
     * Handles a click on the table. During bidding, or while bids are shown, the bid panel gets
     * the click first. Code 2 ends handling, 3 sends an alert for the user's latest bid if it is a
     * suit call, and any other code except -1 sends the bid. Otherwise, during play and on the
     * user's turn, the clicked card is found in the hand to move and is played on a second click.
     */
    final void onMouseClick(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        this.game.focusInput();
        if (this.status == 0 || this.showBids) {
            byte clicked = this.bidPanel.handleClick(x, y);
            if (clicked != -1) {
                this.bidPanel.repaintBidArea();
                GraphicsUtil.playSound((byte) 0);
                if (clicked == 2) {
                    return;
                }

                if (clicked == 3 && !this.partnerMode) {
                    byte bidIndex;
                    // selectSeat gives the index of the user's latest bid, or -1 if there is none.
                    if ((bidIndex = this.bidState.selectSeat(this.currentPlayer)) == -1) {
                        return;
                    }

                    if (!BidCodec.isSuitCall(this.bidState.bidAt(bidIndex))) {
                        return;
                    }

                    this.sendAlert(this.currentPlayer, bidIndex, "");
                    return;
                }

                this.myTurn = false;
                this.sendTrickInfo(this.currentPlayer, "");
                this.bidPanel.repaintBidArea();
                return;
            }
        }

        if (this.myTurn && this.status == 1) {
            byte clickedCard = -1;
            // the declarer plays dummy's cards from the top row, everyone else from the bottom row
            if (this.ownSeat != (byte) ((this.bidState.declarer() + 2) % 4)) {
                // Cards are scanned from index 12 downward because later cards overlap earlier
                // ones, so the topmost card under the pointer wins. The selected card is drawn 14
                // px toward the table centre, and its hit box is shifted the same way.
                for (byte index = 12; index >= 0; --index) {
                    if (this.bidState.hands[this.ownSeat][index] != -1) {
                        if (this.bidState.hands[this.ownSeat][index] != this.selectedCard[0]) {
                            if (GameUtils.isInsideRect(x, y, this.seatPositions[2].x + CardImages.getCardWidth() * index, this.seatPositions[2].y, CardImages.cardWidth, CardImages.cardHeight)) {
                                clickedCard = this.bidState.hands[this.ownSeat][index];
                                break;
                            }
                        } else if (GameUtils.isInsideRect(x, y, this.seatPositions[2].x + CardImages.getCardWidth() * index, this.seatPositions[2].y - 14, CardImages.cardWidth, CardImages.cardHeight)) {
                            clickedCard = this.bidState.hands[this.ownSeat][index];
                            break;
                        }
                    }
                }
            } else {
                for (byte index = 12; index >= 0; --index) {
                    if (this.bidState.hands[this.ownSeat][index] != -1) {
                        if (this.bidState.hands[this.ownSeat][index] != this.selectedCard[0]) {
                            if (GameUtils.isInsideRect(x, y, this.seatPositions[0].x + CardImages.getCardWidth() * index, this.seatPositions[0].y, CardImages.cardWidth, CardImages.cardHeight)) {
                                clickedCard = this.bidState.hands[this.ownSeat][index];
                                break;
                            }
                        } else if (GameUtils.isInsideRect(x, y, this.seatPositions[0].x + CardImages.getCardWidth() * index, this.seatPositions[0].y + 14, CardImages.cardWidth, CardImages.cardHeight)) {
                            clickedCard = this.bidState.hands[this.ownSeat][index];
                            break;
                        }
                    }
                }
            }

            // isPlayable rejects cards the seat may not play, so an illegal click changes nothing.
            if (clickedCard != -1 && this.bidState.isPlayable(clickedCard, this.ownSeat)) {
                GraphicsUtil.playSound((byte) 0);
                // first click selects the card, second click plays it
                if (this.selectedCard[0] != clickedCard) {
                    this.selectedCard[0] = clickedCard;
                    this.repaint();
                    return;
                }

                // The card is sent under ownSeat, which is dummy's seat when the declarer plays
                // for dummy. The second byte is the trick winner if this card completes the trick.
                this.myTurn = false;
                this.outBuffer.clear();
                this.outBuffer.writeInt(this.gameId);
                this.outBuffer.writeByte(clickedCard);
                this.outBuffer.writeByte(this.computeClaimCard(clickedCard));
                this.game.sendBytes(PacketFactory.build(16, (byte) 2, this.ownSeat, this.outBuffer));
            }
        }
    }

    /**
     * Toggles the bidding overlay. It and the last-trick panel are exclusive, so opening one
     * closes the other. The toggle is ignored while the button is disabled, since the button
     * reaches this method through a mouse listener rather than an action listener.
     */
    final void toggleBids() {
        this.game.focusInput();
        if (!this.viewBidsButton.isEnabled()) {
            return;
        }

        if (this.showLastTrick) {
            this.showLastTrick = false;
            this.repaintScoreSide();
        }

        this.showBids = !this.showBids;
        this.bidPanel.repaintBidArea();
    }

    /**
     * Same pattern as toggleBids, applied to the last-trick panel, which is repainted through
     * repaintScoreSide.
     */
    final void toggleLastTrick() {
        this.game.focusInput();
        if (!this.lastTrickButton.isEnabled()) {
            return;
        }

        if (this.showBids) {
            this.showBids = false;
            this.bidPanel.repaintBidArea();
        }

        this.showLastTrick = !this.showLastTrick;
        this.repaintScoreSide();
    }
}
