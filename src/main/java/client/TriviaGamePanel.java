/*
 * Runs one client's side of a six-seat trivia game that has an item auction. It reads server
 * messages, draws each phase and sends the player's choices back. nextTurn parses the opening data
 * and starts bidding. endRound dispatches later messages by type: purchase result, question, one
 * seat's answer time, and scores. Each message sets the byte state that paint, handleClick and
 * handleHover switch on, and clicks move that state forward by sending replies built in the same
 * payload arrays that incoming messages fill. One CountdownTimer is moved and restarted for each
 * timed phase, and partner mode leaves it idle and ignores input.
 */
package client;

import app.ArchiveLoader;
import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

final class TriviaGamePanel extends AbstractGamePanel {
    /**
     * Phase code checked by every drawer and handler. States 0, 2, 4 and 9 draw only a waiting
     * message. State 1 is the item shop, 3 is item choice, 5 shows an open question, 6 means an
     * answer has been sent, 7 is the item-use table and 8 is the final score table.
     */
    byte state;
    short byteCount;
    /**
     * Scratch buffers shared by both directions. Incoming sections are read into them up to the
     * counts, and outgoing messages are assembled in them before PacketFactory.build, so each send
     * overwrites what the last message left. checkCount holds every incoming count to these
     * capacities of 80, 80 and 10.
     */
    byte[] payloadBytes = new byte[80];
    short intCount;
    int[] payloadInts = new int[80];
    short stringCount;
    String[] payloadStrings = new String[10];
    /**
     * Per-seat score for the current game. It is reset to zero by nextTurn and filled by each type
     * 10 message. It shows only in the player's own column and in the final table.
     */
    private int[] playerScores = new int[6];
    /**
     * Per-seat running totals, taken from the first six ints of the nextTurn data and shown in
     * every occupied column.
     */
    private int[] playerTotals = new int[6];
    private boolean debugLog = true;
    CountdownTimer countdown;
    byte round;
    byte question;
    /**
     * Money given to this player by nextTurn. Only the entry at the player's own seat is kept, and
     * it is left unchanged in partner mode.
     */
    private int budget;
    /**
     * Sum of price times ownedCounts over all items while the shop is open. Every shop click
     * changes it together with the price or count it depends on, and the shop shows budget minus
     * spent.
     */
    private int spent;
    /**
     * Index into itemNames, or -1 when nothing is chosen; it is reset to -1 after each confirm or
     * clear.
     */
    byte selectedItem;
    /**
     * A seat number, not an index into targetIndices. It is compared against targetIndices entries
     * when drawing and clicking.
     */
    private byte selectedTarget;
    /**
     * Number of valid entries at the front of targetIndices. These are the other occupied seats in
     * seat order.
     */
    private byte targetCount;
    private byte[] targetIndices;
    private String questionText;
    private String[] answerTexts;
    /**
     * Index 0 to 3 of the right answer, taken from byte 2 of a type 7 message.
     */
    private byte correctAnswer;
    /**
     * Four ints sent with each question. They are used only to pick wrongAnswer when
     * limitedChoices is on.
     */
    private int[] answerVotes;
    /**
     * Answer under the pointer in state 5, or -1. It selects the hover image in drawQuestion.
     */
    private byte hoverAnswer;
    byte chosenAnswer;
    /**
     * Per-seat answer time. A type 7 message sets every entry to 100, which paint draws as "?",
     * and a type 9 message replaces one seat's entry with its elapsed seconds.
     */
    private int[] answerPoints;
    /**
     * Per seat, holds the item index and the target seat, where -1 means none. These come from the
     * last question's type 10 message and feed drawUseResults.
     */
    private byte[][] playerItems;
    /**
     * Set when the player confirms item 7. While it is on, only correctAnswer and wrongAnswer are
     * drawn, hovered or clickable in state 5.
     */
    boolean limitedChoices;
    private byte wrongAnswer;
    /**
     * Three counts per seat. The final table uses the first as the numerator of the accuracy
     * percentage.
     */
    private byte[][] answerStats;
    private Image questionImage;
    /**
     * The left column (answers 0 and 2) and the right column (answers 1 and 3) each share one
     * image object, and a null entry is simply not drawn.
     */
    private Image[] answerImages;
    private Image[] answerHoverImages;
    private Point questionPosition;
    private Point[] answerPositions;
    private Rectangle questionArea;
    private Rectangle[] answerAreas;
    private static final Color background;
    private Font baseFont;
    /**
     * Its length, eight, sizes every per-item array and button array. Items 0 to 2 need a target
     * seat, item 3 is never offered in the item choice screen, and item 7 turns on limitedChoices.
     */
    static final String[] itemNames;
    /**
     * Per-item bidding data from nextTurn. minPrices is the floor, prices is the current unit
     * price the player sets, and maxCounts caps how many can be bought.
     */
    private int[] minPrices;
    private byte[] maxCounts;
    int[] prices;
    /**
     * Count per item. In the shop it holds the quantity being bought; after a type 5 message it
     * holds the server's granted counts, which item use then decrements.
     */
    byte[] ownedCounts;
    /**
     * Static rectangles created lazily by drawItemShop and drawPurchase and shared by all
     * instances. Clicks in states 1 and 3 test against them, so those screens must have been
     * painted once first.
     */
    private static Rectangle[] bidUpButtons;
    private static Rectangle[] bidDownButtons;
    private static Rectangle[] priceUpButtons;
    private static Rectangle[] priceDownButtons;
    private static Rectangle[] buyUpButtons;
    private static Rectangle[] buyDownButtons;
    private static Rectangle[] useButtons;
    /**
     * Per instance, because its length is targetCount and depends on who else is seated.
     */
    private Rectangle[] targetButtons;
    private static Rectangle confirmBidButton;
    private static Rectangle clearBidButton;
    private static Rectangle confirmItemButton;
    private static Rectangle clearItemButton;
    private static Rectangle panelArea;
    private static Rectangle confirmButton;
    
    static {
        background = new Color(0, 0, 0);
        itemNames = new String[] { "\u5077\u53d6 10%", "\u5077\u53d6 50%", "\u4ea4\u63db", "\u9632\u8b77", "\u7121\u8ca0\u5206\u4fdd\u96aa", "\u6b63\u5206\u500d\u534a", "\u8ca0\u5206\u6e1b\u534a", "\u7b54\u6848\u6e1b\u534a" };
        // The shop and the item choice screen reuse the same confirm and clear positions. This
        // works because each drawer returns unless its own state is active.
        TriviaGamePanel.confirmBidButton = new Rectangle(330, 270, 70, 30);
        TriviaGamePanel.clearBidButton = new Rectangle(400, 270, 70, 30);
        TriviaGamePanel.confirmItemButton = new Rectangle(330, 270, 70, 30);
        TriviaGamePanel.clearItemButton = new Rectangle(400, 270, 70, 30);
        TriviaGamePanel.panelArea = new Rectangle(100, 150, 300, 200);
        // Centers a 70x30 button near the bottom of panelArea: x = 100 + (300 - 70) / 2 = 215 and
        // y = 150 + 200 - 30 - 10 = 310.
        TriviaGamePanel.confirmButton = new Rectangle(TriviaGamePanel.panelArea.x + (TriviaGamePanel.panelArea.width - 70) / 2, TriviaGamePanel.panelArea.y + TriviaGamePanel.panelArea.height - 30 - 10, 70, 30);
    }
    
    public TriviaGamePanel(final GameRoom game) {
        super(game);
        // The timer is created here only once; each timed phase later moves it and sets a new
        // total before restarting.
        this.countdown = new CountdownTimer(this, 420, 250, 120);
        this.round = 0;
        this.question = 0;
        this.budget = 0;
        this.spent = 0;
        this.selectedItem = -1;
        this.selectedTarget = -1;
        this.targetCount = 0;
        this.targetIndices = new byte[6];
        this.answerTexts = new String[4];
        this.answerVotes = new int[4];
        this.hoverAnswer = -1;
        this.chosenAnswer = -1;
        this.answerPoints = new int[6];
        this.playerItems = new byte[6][2];
        this.limitedChoices = false;
        this.wrongAnswer = -1;
        this.answerStats = new byte[6][3];
        this.answerImages = new Image[4];
        this.answerHoverImages = new Image[4];
        this.questionPosition = new Point(0, 236);
        this.answerPositions = new Point[] { new Point(0, 292), new Point(250, 292), new Point(0, 326), new Point(250, 326) };
        this.questionArea = new Rectangle(58, 236, 390, 52);
        this.answerAreas = new Rectangle[] { new Rectangle(50, 292, 180, 30), new Rectangle(275, 292, 180, 30), new Rectangle(50, 326, 180, 30), new Rectangle(275, 326, 180, 30) };
        this.baseFont = new Font("SansSerif", 0, 16);
        this.minPrices = new int[TriviaGamePanel.itemNames.length];
        this.maxCounts = new byte[TriviaGamePanel.itemNames.length];
        this.prices = new int[TriviaGamePanel.itemNames.length];
        this.ownedCounts = new byte[TriviaGamePanel.itemNames.length];
        this.setLayout(null);
        this.setSize(GameConfig.width, GameConfig.height);
        this.setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        this.setBackground(TriviaGamePanel.background);
        game.setTitle(GameConfig.titles[game.currentPlayer.table.gameKind]);
        // paint draws into this shared off-screen image and then copies it to the screen, so the
        // image must exist before the first repaint.
        game.logStream = game.createImage(this.getSize().width, this.getSize().height);
        game.offscreenGraphics = game.logStream.getGraphics();
        game.topPanel.add(this);
        // initAssets reads game.currentPlayer.table to build the target list, so the room's table
        // must already be set.
        this.initAssets();
        game.lobbyPanel.hidePanel();
        this.setVisible(true);
        game.focusInput();
        this.addMouseListener(new PanelClickListener(this));
        this.addMouseMotionListener(new PanelMotionListener(this));
        final ExpiryHandler handler = new ExpiryHandler(this);
        this.countdown.addListener(handler);
    }
    
    /**
     * Timer for the item choice screen: 60 seconds at (400, 260), beside the time label that
     * drawPurchase draws at (350, 260). It is called both when a type 5 message arrives and when
     * state 7 is confirmed.
     */
    private void resetCountdown() {
        this.countdown.setPosition(400, 260);
        this.countdown.setTotal(60);
        this.countdown.restart();
        this.countdown.setVisible(true);
    }
    
    private void scanPlayers() {
        for (int seatIndex = 0; seatIndex < this.game.currentPlayer.table.seatCount; ++seatIndex) {
            if (this.game.currentPlayer.table.players[seatIndex] != null) {
                final int[] playerScores = this.playerScores;
            }
        }
    }
    
    @Override
    public final void endRound() throws IOException {
        this.game.focusInput();
        // Message layout: a type byte and a seat byte, then three sections, each led by a short
        // count, holding bytes, ints and UTF strings. All three sections are read before dispatch,
        // so the stream ends at the next message even when the type is ignored.
        final byte packetType = this.game.inputStream.readByte();
        final byte seat = this.game.inputStream.readByte();
        this.byteCount = checkCount(this.game.inputStream.readShort(), this.payloadBytes.length);
        for (short i = 0; i < this.byteCount; ++i) {
            this.payloadBytes[i] = this.game.inputStream.readByte();
        }
        this.intCount = checkCount(this.game.inputStream.readShort(), this.payloadInts.length);
        for (short j = 0; j < this.intCount; ++j) {
            this.payloadInts[j] = this.game.inputStream.readInt();
        }
        this.stringCount = checkCount(this.game.inputStream.readShort(), this.payloadStrings.length);
        for (short j = 0; j < this.stringCount; ++j) {
            this.payloadStrings[j] = this.game.inputStream.readUTF();
        }
        // Type 5 takes the first eight bytes as the granted ownedCounts and opens item choice in
        // state 3.
        if (packetType == 5) {
            if (this.debugLog) {
                System.out.println("Got ModeReplyRequestBuy");
            }
            byte count = 0;
            for (byte i = 0; i < this.ownedCounts.length; ++i) {
                this.ownedCounts[i] = this.payloadBytes[count++];
            }
            if (!this.partnerMode) {
                this.resetCountdown();
            }
            this.state = 3;
        }
        else if (packetType == 7) {
            // Type 7 reads the round, question and correct index from bytes 0 to 2, the votes from
            // ints 0 to 3, and the question followed by the four answer texts from strings 0 to 4.
            this.round = this.payloadBytes[0];
            this.question = this.payloadBytes[1];
            this.correctAnswer = this.payloadBytes[2];
            if (this.debugLog) {
                System.out.println(new StringBuilder("Got ModeSendQuestion, round = ").append(this.round).append(", question = ").append(this.question).toString());
            }
            byte count = 0;
            for (byte i = 0; i < 4; ++i) {
                this.answerVotes[i] = this.payloadInts[count++];
            }
            // Starts from the first index that is not correct, then takes any later index whose
            // votes exceed those of the index just before it. Example: votes {5, 9, 3, 7} with
            // correct = 1 start at 0; i = 1 is skipped as correct, 3 > 9 fails, and 7 > 3 gives
            // wrongAnswer = 3.
            if (this.limitedChoices) {
                if (this.correctAnswer == 0) {
                    this.wrongAnswer = 1;
                }
                else {
                    this.wrongAnswer = 0;
                }
                for (byte i = 1; i < 4; ++i) {
                    if (this.answerVotes[i] > this.answerVotes[i - 1] && i != this.correctAnswer) {
                        this.wrongAnswer = i;
                    }
                }
            }
            int textCount = 0;
            this.questionText = this.payloadStrings[textCount++];
            for (int i2 = 0; i2 < 4; ++i2) {
                this.answerTexts[i2] = this.payloadStrings[textCount++];
            }
            // Marks all six seats as unanswered; paint shows "?" for any value above 99.
            for (int i2 = 0; i2 < 6; ++i2) {
                this.answerPoints[i2] = 100;
            }
            if (!this.partnerMode) {
                final TriviaGamePanel panel = this;
                panel.countdown.setPosition(360, 170);
                // Allows 20 seconds for round indices 0 to 3 and 40 seconds from index 4, which is
                // shown as round 5.
                panel.countdown.setTotal((panel.round > 3) ? 40 : 20);
                panel.countdown.restart();
                panel.countdown.setVisible(true);
            }
            this.state = 5;
        }
        else if (packetType == 9) {
            // The seat is checked here because it indexes answerPoints directly.
            if (seat < 0 || seat >= this.answerPoints.length) {
                throw new IOException("Invalid seat: " + seat);
            }
            // Converts the remaining seconds sent by a seat into seconds used. Example: in round
            // index 2, with 14 remaining, the entry becomes 20 - 14 = 6.
            this.answerPoints[seat] = ((this.round > 3) ? (40 - this.payloadInts[0]) : (20 - this.payloadInts[0]));
        }
        else {
            if (packetType != 10) {
                return;
            }
            if (this.debugLog) {
                System.out.println(new StringBuilder("Got ModeSendScore, round = ").append(this.round).append(", question = ").append(this.question).toString());
            }
            byte count = 0;
            // Reads one int per seat, up to the table's seatCount, in seat order.
            for (byte i = 0; i < this.game.currentPlayer.table.seatCount; ++i) {
                this.playerScores[i] = this.payloadInts[count++];
            }
            this.scanPlayers();
            // Question index 4 is the fifth question, and only that message carries the item and
            // accuracy data that close a round.
            if (this.question >= 4) {
                // Bytes 0 and 1 are skipped. Next come two bytes per seat (item, target), then
                // three stat bytes per seat. With six seats, the items fill bytes 2 to 13 and the
                // stats fill bytes 14 to 31.
                byte offset = 2;
                for (byte i = 0; i < this.game.currentPlayer.table.seatCount; ++i) {
                    this.playerItems[i][0] = this.payloadBytes[offset++];
                    this.playerItems[i][1] = this.payloadBytes[offset++];
                }
                for (byte i = 0; i < this.game.currentPlayer.table.seatCount; ++i) {
                    for (byte stat = 0; stat < 3; ++stat) {
                        this.answerStats[i][stat] = this.payloadBytes[offset++];
                    }
                }
                // Round indices run from 0 to 5. Below 5 the round advances and the use-results
                // table opens; after index 5 the final table opens instead.
                if (this.round < 5) {
                    ++this.round;
                    this.question = 0;
                    this.state = 7;
                }
                else {
                    this.state = 8;
                }
            }
        }
        // Unknown types returned earlier, so only handled messages repaint.
        this.repaint();
    }
    
    /**
     * Rejects a negative count or one above the array size before any loop indexes with it.
     * Example: 81 for the 80-byte buffer throws IOException.
     */
    private static short checkCount(final short count, final int capacity) throws IOException {
        if (count < 0 || count > capacity) {
            throw new IOException("Invalid payload count: " + count);
        }
        return count;
    }
    
    @Override
    public final void startRound() {
    }
    
    /**
     * Only items 0, 1 and 2 take a seat; every other item sends -1 as the target.
     */
    final byte getTargetChoice() {
        if (this.selectedItem == 0 || this.selectedItem == 1 || this.selectedItem == 2) {
            return this.selectedTarget;
        }
        return -1;
    }
    
    @Override
    public final void playCard(final byte seat, final byte cardIndex) {
    }
    
    private void initAssets() {
        final TriviaGamePanel panel = this;
        try {
            // Loads the archive relative to GameConfig.baseUrl. If an entry fails, the error is
            // printed and the remaining images stay null; a malformed URL leaves all of them null.
            final ArchiveLoader archive = new ArchiveLoader(new URL(GameConfig.baseUrl, "graphics/trivia-image.zip"));
            try {
                panel.questionImage = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("quest.gif"));
                panel.answerImages[0] = (panel.answerImages[2] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("ans1.gif")));
                panel.answerImages[1] = (panel.answerImages[3] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("ans2.gif")));
                panel.answerHoverImages[0] = (panel.answerHoverImages[2] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("ans1_h.gif")));
                panel.answerHoverImages[1] = (panel.answerHoverImages[3] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("ans2_h.gif")));
            }
            catch (Exception e1) {
                System.out.println(e1);
            }
        }
        catch (MalformedURLException ex) {
            // the images stay unloaded
        }
        this.setupLayout();
        this.state = 0;
        this.targetCount = 0;
        // Looks at all six seats, skips empty ones and the player's own, and records the other
        // seat numbers in order.
        for (byte seat = 0; seat < 6; ++seat) {
            if (this.game.currentPlayer.table.players[seat] != null && this.game.currentPlayer.table.players[seat] != this.game.currentPlayer) {
                this.targetIndices[this.targetCount++] = seat;
            }
        }
        this.targetButtons = new Rectangle[this.targetCount];
        // With a single opponent the target is preselected, so items 0 to 2 can be confirmed
        // without a target click.
        if (this.targetCount == 1) {
            this.selectedTarget = this.targetIndices[0];
        }
        // The timer uses the 16-point base font instead of its own.
        this.countdown.setFont(this.baseFont);
    }
    
    /**
     * Takes this player's seat from the room. The six seat columns are drawn in fixed seat order,
     * so only currentPlayer and partnerMode are set; a watcher follows the seat it watches in
     * partner mode and never sends.
     */
    private void setupLayout() {
        this.updateCurrentPlayer();
    }
    
    @Override
    public final void nextTurn() throws IOException {
        // Opening layout: seatIndex and ownSeat bytes, a byte section whose first eight bytes are
        // the per-item maxCounts, then an int section.
        this.seatIndex = this.game.inputStream.readByte();
        this.ownSeat = this.game.inputStream.readByte();
        this.byteCount = checkCount(this.game.inputStream.readShort(), this.payloadBytes.length);
        for (short i = 0; i < this.byteCount; ++i) {
            this.payloadBytes[i] = this.game.inputStream.readByte();
        }
        this.intCount = checkCount(this.game.inputStream.readShort(), this.payloadInts.length);
        byte count = 0;
        for (byte i = 0; i < TriviaGamePanel.itemNames.length; ++i) {
            this.maxCounts[i] = this.payloadBytes[count++];
            // Bidding always starts from zero of every item.
            this.ownedCounts[i] = 0;
        }
        for (short i2 = 0; i2 < this.intCount; ++i2) {
            this.payloadInts[i2] = this.game.inputStream.readInt();
        }
        count = 0;
        // Int layout: six totals, six budgets (one per seat) and eight minimum prices, 20 ints in
        // all. The index still advances past the budgets of other seats, so the prices always
        // start at int 12.
        for (byte seat = 0; seat < 6; ++seat) {
            this.playerTotals[seat] = this.payloadInts[count++];
        }
        this.spent = 0;
        for (byte seat = 0; seat < 6; ++seat) {
            if (this.currentPlayer == seat && !this.partnerMode) {
                this.budget = this.payloadInts[count++];
            }
            else {
                ++count;
            }
        }
        for (byte i2 = 0; i2 < TriviaGamePanel.itemNames.length; ++i2) {
            // Each price starts at its minimum, and minPrices stays fixed as the floor for the
            // down buttons.
            this.minPrices[i2] = this.prices[i2] = this.payloadInts[count++];
        }
        // In partner mode the shop is never opened and the timer stays off, so the panel stays in
        // the waiting state 0.
        if (!this.partnerMode) {
            this.countdown.setTotal(120);
            this.countdown.restart();
            this.countdown.setVisible(true);
            this.state = 1;
        }
        else {
            this.state = 0;
        }
        final TriviaGamePanel panel = this;
        panel.countdown.setPosition(400, 170);
        // Clears this game's scores for the seats in use; seats beyond seatCount keep their
        // values.
        for (int i3 = 0; i3 < panel.game.currentPlayer.table.seatCount; ++i3) {
            panel.playerScores[i3] = 0;
        }
        this.repaint();
    }
    
    @Override
    public final void paint(final Graphics g) {
        // Fills the whole buffer first, so nothing drawn in an earlier phase shows through.
        this.game.offscreenGraphics.setColor(TriviaGamePanel.background);
        this.game.offscreenGraphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
        final Graphics buffer = this.game.offscreenGraphics;
        final TriviaGamePanel self = this;
        for (int seat = 0; seat < 6; ++seat) {
            buffer.setColor(Color.lightGray);
            // Each seat gets an 83-pixel column from x = 1 + seat * 83, so seat 5 spans 416 to
            // 499, with the avatar, label and score stacked inside.
            buffer.fill3DRect(1 + seat * 83, 0, 83, 120, true);
            if (self.game.currentPlayer.table.players[seat] != null) {
                buffer.drawImage(Assets.suitImages[self.game.currentPlayer.table.players[seat].imageIndex], 1 + seat * 83 + 6, 6, 71, 79, self);
            }
            else {
                GraphicsUtil.drawCrossedBox(buffer, 1 + seat * 83 + 6, 6, 71, 79);
            }
            if (self.game.currentPlayer.table.players[seat] != null) {
                GraphicsUtil.drawLabelBox(buffer, 1 + seat * 83 + 6, 85, 71, 15, 1, Color.black, Color.green, Color.white, self.game.currentPlayer.table.players[seat].label, TriviaGamePanel.tinyFont);
                // The player's own column shows "score / total"; every other column shows only the
                // total.
                GraphicsUtil.drawLabelBox(buffer, 1 + seat * 83 + 6, 100, 71, 15, 1, Color.black, Color.green, Color.white, ((self.currentPlayer == seat) ? (Integer.toString(self.playerScores[seat]) + " / ") : "") + Integer.toString(self.playerTotals[seat]), TriviaGamePanel.tinyFont);
            }
            else {
                GraphicsUtil.drawLabelBox(buffer, 1 + seat * 83 + 6, 85, 71, 15, 1, Color.black, Color.green, Color.white, "--", TriviaGamePanel.tinyFont);
                GraphicsUtil.drawLabelBox(buffer, 1 + seat * 83 + 6, 100, 71, 15, 1, Color.black, Color.green, Color.white, "--", TriviaGamePanel.tinyFont);
            }
        }
        // An answer-time row under the columns shows during the answering states 5 and 6.
        if (self.state == 5 || self.state == 6) {
            for (int seat = 0; seat < 6; ++seat) {
                GraphicsUtil.drawLabelBox(buffer, 1 + seat * 83, 120, 83, 15, 1, Color.black, Color.white, Color.white, (self.game.currentPlayer.table.players[seat] == null) ? "--" : ((self.answerPoints[seat] > 99) ? "?" : GameUtils.formatHoursMinutes(self.answerPoints[seat])), TriviaGamePanel.tinyFont);
            }
        }
        if (this.state == 0) {
            buffer.setColor(Color.red);
            buffer.setFont(AbstractGamePanel.font14);
            buffer.drawString("\u8acb\u7a0d\u5f8c...", 100, 200);
        }
        if (this.state == 2) {
            buffer.setColor(Color.red);
            buffer.setFont(AbstractGamePanel.font14);
            buffer.drawString("\u8acb\u7a0d\u5f8c\u5176\u4ed6\u73a9\u5bb6\u8cfc\u73a9\u9053\u5177...", 100, 200);
        }
        // Each drawer returns unless its own state is active, so at most one of them draws; the
        // timer is painted last so it sits on top.
        this.drawItemShop(this.game.offscreenGraphics);
        this.drawPurchase(this.game.offscreenGraphics);
        if (this.state == 4) {
            buffer.setColor(Color.red);
            buffer.setFont(AbstractGamePanel.font14);
            buffer.drawString("\u8acb\u7a0d\u5f8c\u5176\u4ed6\u73a9\u5bb6...", 100, 200);
        }
        this.drawQuestion(this.game.offscreenGraphics);
        this.drawAnswerReveal(this.game.offscreenGraphics);
        this.drawUseResults(this.game.offscreenGraphics);
        this.drawScores(this.game.offscreenGraphics);
        if (this.state == 9) {
            buffer.setColor(Color.red);
            buffer.setFont(AbstractGamePanel.font14);
            buffer.drawString("\u8acb\u7a0d\u5f8c\u5176\u4ed6\u73a9\u5bb6...", 100, 200);
        }
        if (this.countdown != null) {
            this.countdown.paint(this.game.offscreenGraphics);
        }
        g.drawImage(this.game.logStream, 0, 0, this);
    }
    
    /**
     * Draws an open question in state 5. It shares its layout with drawAnswerReveal but uses
     * hoverAnswer for the highlight and hides answers that limitedChoices excludes.
     */
    private void drawQuestion(final Graphics g) {
        if (this.state != 5) {
            return;
        }
        this.drawRoundInfo(g);
        g.drawImage(this.questionImage, this.questionPosition.x, this.questionPosition.y, this);
        for (byte answer = 0; answer < 4; ++answer) {
            if (this.answerImages[answer] != null) {
                if (this.hoverAnswer != answer) {
                    g.drawImage(this.answerImages[answer], this.answerPositions[answer].x, this.answerPositions[answer].y, this);
                }
                else {
                    g.drawImage(this.answerHoverImages[answer], this.answerPositions[answer].x, this.answerPositions[answer].y, this);
                }
            }
        }
        g.setColor(Color.white);
        g.setFont(AbstractGamePanel.font14);
        // Text shorter than 30 characters fits on one line. Longer text is split after 26
        // characters into two half-height lines; for example, a 40-character question draws 26
        // characters and then 14.
        if (this.questionText.length() < 30) {
            g.drawString(this.questionText, this.questionArea.x, this.questionArea.y + GraphicsUtil.textBaseline(g, this.questionArea.height));
        }
        else {
            g.drawString(this.questionText.substring(0, 26), this.questionArea.x, this.questionArea.y + GraphicsUtil.textBaseline(g, this.questionArea.height / 2));
            g.drawString(this.questionText.substring(26, this.questionText.length()), this.questionArea.x, this.questionArea.y + this.questionArea.height / 2 + GraphicsUtil.textBaseline(g, this.questionArea.height / 2));
        }
        for (byte answer = 0; answer < 4; ++answer) {
            // With limitedChoices on, only the correct answer and wrongAnswer are drawn, matching
            // what handleClick accepts.
            if (!this.limitedChoices || answer == this.correctAnswer || answer == this.wrongAnswer) {
                if (this.answerTexts[answer].length() < 10) {
                    // 65 + answer gives the letters 'A' to 'D' for indices 0 to 3.
                    g.drawString(new StringBuilder().append((char)(65 + answer)).append(". ").append(this.answerTexts[answer]).toString(), this.answerAreas[answer].x, this.answerAreas[answer].y + GraphicsUtil.textBaseline(g, this.answerAreas[answer].height));
                }
                else {
                    g.drawString(new StringBuilder().append((char)(65 + answer)).append(". ").append(this.answerTexts[answer]).toString(), this.answerAreas[answer].x, this.answerAreas[answer].y + GraphicsUtil.textBaseline(g, this.answerAreas[answer].height));
                }
            }
        }
    }
    
    private void drawItemShop(final Graphics g) {
        if (this.state != 1) {
            return;
        }
        // The static arrays are allocated on the first shop paint, and the rectangles are created
        // row by row below.
        if (TriviaGamePanel.bidUpButtons == null) {
            TriviaGamePanel.bidUpButtons = new Rectangle[TriviaGamePanel.itemNames.length];
        }
        if (TriviaGamePanel.bidDownButtons == null) {
            TriviaGamePanel.bidDownButtons = new Rectangle[TriviaGamePanel.itemNames.length];
        }
        if (TriviaGamePanel.priceUpButtons == null) {
            TriviaGamePanel.priceUpButtons = new Rectangle[TriviaGamePanel.itemNames.length];
        }
        if (TriviaGamePanel.priceDownButtons == null) {
            TriviaGamePanel.priceDownButtons = new Rectangle[TriviaGamePanel.itemNames.length];
        }
        if (TriviaGamePanel.buyUpButtons == null) {
            TriviaGamePanel.buyUpButtons = new Rectangle[TriviaGamePanel.itemNames.length];
        }
        if (TriviaGamePanel.buyDownButtons == null) {
            TriviaGamePanel.buyDownButtons = new Rectangle[TriviaGamePanel.itemNames.length];
        }
        g.setFont(AbstractGamePanel.smallFont);
        g.setColor(Color.white);
        drawLabeledBox(g, 1, 120, 100, 20, "\u9053\u5177");
        for (byte i = 0; i < TriviaGamePanel.itemNames.length; ++i) {
            drawLabeledBox(g, 1, 120 + (i + 1) * 20, 100, 20, TriviaGamePanel.itemNames[i]);
        }
        drawLabeledBox(g, 101, 120, 100, 20, "\u51fa\u50f9/\u4f4e\u50f9");
        // Item i sits on the row at y = 120 + (i + 1) * 20, so item 0 is at 140 and item 7 at 280.
        // The left half of the price cell holds the ±100 buttons and its right edge holds the ±10
        // buttons.
        for (byte i = 0; i < this.minPrices.length; ++i) {
            drawLabeledBox(g, 101, 120 + (i + 1) * 20, 100, 20, Integer.toString(this.prices[i]) + "/" + Integer.toString(this.minPrices[i]));
            if (TriviaGamePanel.bidUpButtons[i] == null) {
                TriviaGamePanel.bidUpButtons[i] = new Rectangle(101, 120 + (i + 1) * 20, 20, 10);
            }
            GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.bidUpButtons[i], "++", AbstractGamePanel.font9, true);
            if (TriviaGamePanel.bidDownButtons[i] == null) {
                TriviaGamePanel.bidDownButtons[i] = new Rectangle(101, 120 + (i + 1) * 20 + 10, 20, 10);
            }
            GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.bidDownButtons[i], "--", AbstractGamePanel.font9, true);
            if (TriviaGamePanel.priceUpButtons[i] == null) {
                TriviaGamePanel.priceUpButtons[i] = new Rectangle(181, 120 + (i + 1) * 20, 20, 10);
            }
            GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.priceUpButtons[i], "+", AbstractGamePanel.font9, true);
            if (TriviaGamePanel.priceDownButtons[i] == null) {
                TriviaGamePanel.priceDownButtons[i] = new Rectangle(181, 120 + (i + 1) * 20 + 10, 20, 10);
            }
            GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.priceDownButtons[i], "-", AbstractGamePanel.font9, true);
        }
        drawLabeledBox(g, 201, 120, 100, 20, "\u8cfc\u5165\u91cf/\u53ef\u8cb7\u6578");
        // The quantity cell shows "ownedCounts / maxCounts" with the ± buttons at its right edge.
        for (byte i = 0; i < this.maxCounts.length; ++i) {
            drawLabeledBox(g, 201, 120 + (i + 1) * 20, 100, 20, Integer.toString(this.ownedCounts[i]) + "/" + Integer.toString(this.maxCounts[i]));
            if (TriviaGamePanel.buyUpButtons[i] == null) {
                TriviaGamePanel.buyUpButtons[i] = new Rectangle(281, 120 + (i + 1) * 20, 20, 10);
            }
            GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.buyUpButtons[i], "+", AbstractGamePanel.font9, true);
            if (TriviaGamePanel.buyDownButtons[i] == null) {
                TriviaGamePanel.buyDownButtons[i] = new Rectangle(281, 120 + (i + 1) * 20 + 10, 20, 10);
            }
            GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.buyDownButtons[i], "-", AbstractGamePanel.font9, true);
        }
        g.setFont(this.baseFont);
        g.setColor(Color.white);
        g.drawString("\u91d1 \u9322: ", 350, 150);
        // Shows money left: budget minus what the current counts and prices cost.
        g.drawString(Integer.toString(this.budget - this.spent), 400, 150);
        g.drawString("\u6642 \u9650: ", 350, 170);
        GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.confirmBidButton, "\u78ba\u5b9a", AbstractGamePanel.font14, true);
        GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.clearBidButton, "\u6e05\u9664", AbstractGamePanel.font14, true);
    }
    
    /**
     * The final table lists each occupied seat's game score and accuracy, with a confirm button
     * unless in partner mode.
     */
    private void drawScores(final Graphics g) {
        if (this.state != 8) {
            return;
        }
        g.setColor(Color.lightGray);
        g.fill3DRect(TriviaGamePanel.panelArea.x, TriviaGamePanel.panelArea.y, TriviaGamePanel.panelArea.width, TriviaGamePanel.panelArea.height, true);
        g.setColor(Color.black);
        g.setFont(this.baseFont);
        byte rows = 0;
        g.drawString("\u73a9 \u5bb6", TriviaGamePanel.panelArea.x + 20, TriviaGamePanel.panelArea.y + 20);
        g.drawString("\u7e3d \u5206", TriviaGamePanel.panelArea.x + 120, TriviaGamePanel.panelArea.y + 20);
        g.drawString("\u6e96 \u78ba \u5ea6", TriviaGamePanel.panelArea.x + 180, TriviaGamePanel.panelArea.y + 20);
        g.drawLine(TriviaGamePanel.panelArea.x + 10, TriviaGamePanel.panelArea.y + 22, TriviaGamePanel.panelArea.x + TriviaGamePanel.panelArea.width - 10, TriviaGamePanel.panelArea.y + 22);
        ++rows;
        for (byte seat = 0; seat < this.game.currentPlayer.table.seatCount; ++seat) {
            if (this.game.currentPlayer.table.players[seat] != null) {
                g.drawString(this.game.currentPlayer.table.players[seat].label, TriviaGamePanel.panelArea.x + 20, TriviaGamePanel.panelArea.y + 20 + rows * 20);
                g.drawString(Integer.toString(this.playerScores[seat]), TriviaGamePanel.panelArea.x + 120, TriviaGamePanel.panelArea.y + 20 + rows * 20);
                // Accuracy is the first stat over the sum of all three, in integer percent.
                // Example: stats 3, 1, 1 give 300 / 5 = 60%; a zero sum shows N/A.
                final int total = this.answerStats[seat][0] + this.answerStats[seat][1] + this.answerStats[seat][2];
                g.drawString((total > 0) ? (Integer.toString(this.answerStats[seat][0] * 100 / total) + "%") : "N/A", TriviaGamePanel.panelArea.x + 180, TriviaGamePanel.panelArea.y + 20 + rows * 20);
                ++rows;
            }
        }
        if (!this.partnerMode) {
            GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.confirmButton, "\u78ba\u5b9a", AbstractGamePanel.font14, true);
        }
    }
    
    /**
     * Lists who used which item at the end of a round, and on whom.
     */
    private void drawUseResults(final Graphics g) {
        if (this.state != 7) {
            return;
        }
        g.setColor(Color.lightGray);
        g.fill3DRect(TriviaGamePanel.panelArea.x, TriviaGamePanel.panelArea.y, TriviaGamePanel.panelArea.width, TriviaGamePanel.panelArea.height, true);
        g.setColor(Color.black);
        g.setFont(this.baseFont);
        byte rows = 0;
        g.drawString("\u73a9 \u5bb6 / \u5c0d \u8c61", TriviaGamePanel.panelArea.x + 20, TriviaGamePanel.panelArea.y + 20);
        g.drawString("\u4f7f \u7528 \u9053 \u5177", TriviaGamePanel.panelArea.x + 180, TriviaGamePanel.panelArea.y + 20);
        g.drawLine(TriviaGamePanel.panelArea.x + 10, TriviaGamePanel.panelArea.y + 22, TriviaGamePanel.panelArea.x + TriviaGamePanel.panelArea.width - 10, TriviaGamePanel.panelArea.y + 22);
        ++rows;
        for (byte seat = 0; seat < this.game.currentPlayer.table.seatCount; ++seat) {
            // Seats whose item is -1 are left out; when a target is present, its seat's label is
            // appended after a slash.
            if (this.game.currentPlayer.table.players[seat] != null && this.playerItems[seat][0] != -1) {
                g.drawString(this.game.currentPlayer.table.players[seat].label + ((this.playerItems[seat][1] != -1) ? (" / " + this.game.currentPlayer.table.players[this.playerItems[seat][1]].label) : ""), TriviaGamePanel.panelArea.x + 20, TriviaGamePanel.panelArea.y + 20 + rows * 20);
                g.drawString(TriviaGamePanel.itemNames[this.playerItems[seat][0]], TriviaGamePanel.panelArea.x + 180, TriviaGamePanel.panelArea.y + 20 + rows * 20);
                ++rows;
            }
        }
        if (!this.partnerMode) {
            GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.confirmButton, "\u78ba\u5b9a", AbstractGamePanel.font14, true);
        }
    }
    
    /**
     * Draws a box at the given width and a fixed 20 pixels tall with the label centered inside;
     * every caller passes 20 as the height.
     */
    private static void drawLabeledBox(final Graphics g, final int x, final int y, final int width, final int height, final String label) {
        g.setFont(AbstractGamePanel.smallFont);
        g.setColor(Color.white);
        g.drawRect(x, y, width, 20);
        g.drawString(label, x + GraphicsUtil.centeredTextX(g, label, width), y + GraphicsUtil.textBaseline(g, 20));
    }
    
    /**
     * Round and question are stored 0-based and drawn 1-based; the time label appears only while
     * the timer is active.
     */
    private void drawRoundInfo(final Graphics g) {
        g.setColor(Color.white);
        g.setFont(this.baseFont);
        g.drawString(new StringBuilder("\u56de\u5408: ").append(Integer.toString(this.round + 1)).toString(), 10, 170);
        g.drawString(new StringBuilder("\u554f\u984c: ").append(Integer.toString(this.question + 1)).toString(), 100, 170);
        if (this.countdown.active) {
            g.drawString("\u6642\u9650:", 320, 170);
        }
    }
    
    /**
     * The item choice screen has one use button per item, and shows a target column only while an
     * item needing a target is selected.
     */
    private void drawPurchase(final Graphics g) {
        if (this.state != 3) {
            return;
        }
        if (TriviaGamePanel.useButtons == null) {
            TriviaGamePanel.useButtons = new Rectangle[TriviaGamePanel.itemNames.length];
        }
        drawLabeledBox(g, 1, 120, 100, 20, "\u9053\u5177");
        for (byte i = 0; i < TriviaGamePanel.itemNames.length; ++i) {
            drawLabeledBox(g, 1, 120 + (i + 1) * 20, 100, 20, TriviaGamePanel.itemNames[i]);
        }
        drawLabeledBox(g, 101, 120, 100, 20, "\u91cf\u6578");
        for (byte i = 0; i < this.maxCounts.length; ++i) {
            drawLabeledBox(g, 101, 120 + (i + 1) * 20, 100, 20, Integer.toString(this.ownedCounts[i]));
        }
        drawLabeledBox(g, 201, 120, 100, 20, "\u4f7f\u7528");
        for (byte i = 0; i < this.ownedCounts.length; ++i) {
            if (TriviaGamePanel.useButtons[i] == null) {
                TriviaGamePanel.useButtons[i] = new Rectangle(201, 120 + (i + 1) * 20, 100, 20);
            }
            // Item 3 is never offered here, and any other item needs at least one owned copy; the
            // selected one is drawn in red.
            if (this.ownedCounts[i] > 0 && i != 3) {
                if (i == this.selectedItem) {
                    GraphicsUtil.drawButton(g, TriviaGamePanel.useButtons[i], "\u5df2\u9078\u53d6", AbstractGamePanel.smallFont, null, null, Color.red, false);
                }
                else {
                    GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.useButtons[i], "\u53ef\u9078\u53d6", AbstractGamePanel.smallFont, true);
                }
            }
            else {
                GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.useButtons[i], "\u4e0d\u53ef\u4f7f\u7528", AbstractGamePanel.smallFont, false);
            }
        }
        if (this.selectedItem == 0 || this.selectedItem == 1 || this.selectedItem == 2) {
            drawLabeledBox(g, 321, 120, 100, 20, "\u73a9\u5bb6");
            for (byte i = 0; i < this.targetCount; ++i) {
                drawLabeledBox(g, 321, 120 + (i + 1) * 20, 100, 20, this.game.currentPlayer.table.players[this.targetIndices[i]].label);
            }
            drawLabeledBox(g, 421, 120, 50, 20, "\u9078\u53d6");
            for (byte i = 0; i < this.targetCount; ++i) {
                if (this.targetButtons[i] == null) {
                    this.targetButtons[i] = new Rectangle(421, 120 + (i + 1) * 20, 50, 20);
                }
                if (this.targetIndices[i] == this.selectedTarget) {
                    GraphicsUtil.drawButton(g, this.targetButtons[i], "\u5df2\u9078\u53d6", AbstractGamePanel.smallFont, null, null, Color.red, false);
                }
                else {
                    GraphicsUtil.drawCenteredLabel(g, this.targetButtons[i], "\u53ef\u9078\u53d6", AbstractGamePanel.smallFont, true);
                }
            }
        }
        g.setFont(this.baseFont);
        g.setColor(Color.white);
        g.drawString("\u6642 \u9650: ", 350, 260);
        GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.confirmItemButton, "\u78ba\u5b9a", AbstractGamePanel.font14, true);
        GraphicsUtil.drawCenteredLabel(g, TriviaGamePanel.clearItemButton, "\u6e05\u9664", AbstractGamePanel.font14, true);
    }
    
    /**
     * Draws state 6, the same question layout after answering. It highlights chosenAnswer with the
     * hover image and draws all four texts whether or not limitedChoices is on.
     */
    private void drawAnswerReveal(final Graphics g) {
        if (this.state != 6) {
            return;
        }
        g.setColor(Color.red);
        g.setFont(AbstractGamePanel.font14);
        g.drawString("\u8acb\u7a0d\u5f8c\u5176\u4ed6\u73a9\u5bb6\u4f5c\u7b54...", 100, 200);
        g.drawImage(this.questionImage, this.questionPosition.x, this.questionPosition.y, this);
        for (byte answer = 0; answer < 4; ++answer) {
            if (this.answerImages[answer] != null) {
                if (this.chosenAnswer != answer) {
                    g.drawImage(this.answerImages[answer], this.answerPositions[answer].x, this.answerPositions[answer].y, this);
                }
                else {
                    g.drawImage(this.answerHoverImages[answer], this.answerPositions[answer].x, this.answerPositions[answer].y, this);
                }
            }
        }
        this.drawRoundInfo(g);
        g.setColor(Color.white);
        g.setFont(AbstractGamePanel.font14);
        if (this.questionText.length() < 30) {
            g.drawString(this.questionText, this.questionArea.x, this.questionArea.y + GraphicsUtil.textBaseline(g, this.questionArea.height));
        }
        else {
            g.drawString(this.questionText.substring(0, 26), this.questionArea.x, this.questionArea.y + GraphicsUtil.textBaseline(g, this.questionArea.height / 2));
            g.drawString(this.questionText.substring(26, this.questionText.length()), this.questionArea.x, this.questionArea.y + this.questionArea.height / 2 + GraphicsUtil.textBaseline(g, this.questionArea.height / 2));
        }
        for (byte answer = 0; answer < 4; ++answer) {
            if (this.answerTexts[answer].length() < 10) {
                g.drawString(new StringBuilder().append((char)(65 + answer)).append(". ").append(this.answerTexts[answer]).toString(), this.answerAreas[answer].x, this.answerAreas[answer].y + GraphicsUtil.textBaseline(g, this.answerAreas[answer].height));
            }
            else {
                g.drawString(new StringBuilder().append((char)(65 + answer)).append(". ").append(this.answerTexts[answer]).toString(), this.answerAreas[answer].x, this.answerAreas[answer].y + GraphicsUtil.textBaseline(g, this.answerAreas[answer].height));
            }
        }
    }
    
    /**
     * Stops and drops the timer. From then on, paint skips the timer through its null check.
     */
    @Override
    public final void refresh() {
        this.countdown.reset();
        this.countdown = null;
    }
    
    @Override
    public final void onSeatChanged(final byte seat) {
    }
    
    /**
     * Sends update straight to paint, which already covers the whole buffer before copying it to
     * the screen.
     */
    @Override
    public final void update(final Graphics g) {
        this.paint(g);
    }
    
    /**
     * Reacts to a click according to the current state; the first matching button acts, and each
     * branch returns after it repaints.
     */
    final void handleClick(final MouseEvent event) {
        final int x = event.getX();
        final int y = event.getY();
        if (this.partnerMode) {
            return;
        }
        if (this.state == 1) {
            for (byte i = 0; i < TriviaGamePanel.itemNames.length; ++i) {
                if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.buyUpButtons[i])) {
                    // Buying one more needs the unit price to fit in the money left and the count
                    // to be under its cap. Example: budget 1000, spent 600, price 300 gives 900
                    // and is accepted; a second click would reach 1200 and is refused.
                    if (this.spent + this.prices[i] <= this.budget && this.ownedCounts[i] < this.maxCounts[i]) {
                        ++this.ownedCounts[i];
                        this.spent += this.prices[i];
                        this.repaint();
                        return;
                    }
                }
                else if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.buyDownButtons[i])) {
                    if (this.spent - this.prices[i] >= 0 && this.ownedCounts[i] > 0) {
                        --this.ownedCounts[i];
                        this.spent -= this.prices[i];
                        this.repaint();
                        return;
                    }
                }
                else if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.priceUpButtons[i])) {
                    // Raising the price also raises the cost of units already counted. Example:
                    // price 200 with 2 units and spent 400 becomes price 210 and spent 420.
                    if (this.spent + 10 * this.ownedCounts[i] <= this.budget) {
                        this.prices[i] += 10;
                        this.spent += 10 * this.ownedCounts[i];
                        this.repaint();
                        return;
                    }
                }
                else if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.bidUpButtons[i])) {
                    if (this.spent + 100 * this.ownedCounts[i] <= this.budget) {
                        this.prices[i] += 100;
                        this.spent += 100 * this.ownedCounts[i];
                        this.repaint();
                        return;
                    }
                }
                else if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.priceDownButtons[i])) {
                    // Lowering a price is refused if it would drop below minPrices; each step
                    // refunds 10 (or 100) times the count.
                    if (this.spent - 10 * this.ownedCounts[i] >= 0 && this.prices[i] - 10 >= this.minPrices[i]) {
                        this.prices[i] -= 10;
                        this.spent -= 10 * this.ownedCounts[i];
                        this.repaint();
                        return;
                    }
                }
                else if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.bidDownButtons[i]) && this.spent - 100 * this.ownedCounts[i] >= 0 && this.prices[i] - 100 >= this.minPrices[i]) {
                    this.prices[i] -= 100;
                    this.spent -= 100 * this.ownedCounts[i];
                    this.repaint();
                    return;
                }
            }
            // Clear restores every price to its minimum and every count to zero, which brings
            // spent back to zero.
            if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.clearBidButton)) {
                this.spent = 0;
                for (byte i = 0; i < TriviaGamePanel.itemNames.length; ++i) {
                    this.prices[i] = this.minPrices[i];
                    this.ownedCounts[i] = 0;
                }
                this.repaint();
                return;
            }
            // Confirm sends subtype 4 with eight count bytes and eight price ints, stops the timer
            // and moves to state 2.
            if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.confirmBidButton)) {
                if (this.state != 1) {
                    return;
                }
                this.countdown.stop();
                this.countdown.setVisible(false);
                this.state = 2;
                this.byteCount = 0;
                for (byte i = 0; i < TriviaGamePanel.itemNames.length; ++i) {
                    this.payloadBytes[this.byteCount++] = this.ownedCounts[i];
                }
                this.intCount = 0;
                for (byte i = 0; i < TriviaGamePanel.itemNames.length; ++i) {
                    this.payloadInts[this.intCount++] = this.prices[i];
                }
                this.stringCount = 0;
                this.game.sendBytes(PacketFactory.build(36, (byte)4, this.currentPlayer, this.byteCount, this.payloadBytes, this.intCount, this.payloadInts, this.stringCount, this.payloadStrings));
                this.repaint();
                return;
            }
        }
        else if (this.state == 3) {
            for (byte i = 0; i < TriviaGamePanel.itemNames.length; ++i) {
                // Only offered items can be chosen (owned, and not item 3); clicking the already
                // selected item does nothing.
                if (this.ownedCounts[i] > 0 && i != 3 && i != this.selectedItem && GraphicsUtil.rectContains(x, y, TriviaGamePanel.useButtons[i])) {
                    if (this.state != 3) {
                        return;
                    }
                    this.selectedItem = i;
                    this.repaint();
                    return;
                }
            }
            for (byte i = 0; i < this.targetCount; ++i) {
                if (this.targetIndices[i] != this.selectedTarget && GraphicsUtil.rectContains(x, y, this.targetButtons[i])) {
                    if (this.state != 3) {
                        return;
                    }
                    this.selectedTarget = this.targetIndices[i];
                    this.repaint();
                    return;
                }
            }
            if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.confirmItemButton)) {
                if (this.state != 3) {
                    return;
                }
                this.countdown.stop();
                this.countdown.setVisible(false);
                this.state = 4;
                // Set before the question arrives, so the type 7 handler knows to pick
                // wrongAnswer.
                this.limitedChoices = (this.selectedItem == 7);
                this.byteCount = 0;
                this.payloadBytes[this.byteCount++] = this.selectedItem;
                // Sends the item index and getTargetChoice as subtype 6. With no selection both
                // bytes are -1 and no count is decremented.
                this.payloadBytes[this.byteCount++] = this.getTargetChoice();
                this.intCount = 0;
                this.stringCount = 0;
                this.game.sendBytes(PacketFactory.build(36, (byte)6, this.currentPlayer, this.byteCount, this.payloadBytes, this.intCount, this.payloadInts, this.stringCount, this.payloadStrings));
                if (this.selectedItem != -1) {
                    --this.ownedCounts[this.selectedItem];
                }
                this.selectedItem = -1;
                this.repaint();
                return;
            }
            if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.clearItemButton)) {
                if (this.state != 3) {
                    return;
                }
                this.selectedItem = -1;
                this.repaint();
                return;
            }
        }
        else if (this.state == 5) {
            // Answering sends round, question, the chosen index and the remaining seconds as
            // subtype 8. getRemaining is read after stop, so it holds the time left at the click.
            for (byte i = 0; i < 4; ++i) {
                if (GraphicsUtil.rectContains(x, y, this.answerAreas[i]) && (!this.limitedChoices || i == this.correctAnswer || i == this.wrongAnswer)) {
                    if (this.state != 5) {
                        return;
                    }
                    this.countdown.stop();
                    this.countdown.setVisible(false);
                    this.state = 6;
                    this.byteCount = 0;
                    this.payloadBytes[this.byteCount++] = this.round;
                    this.payloadBytes[this.byteCount++] = this.question;
                    this.payloadBytes[this.byteCount++] = i;
                    this.chosenAnswer = i;
                    this.intCount = 0;
                    this.payloadInts[this.intCount++] = this.countdown.getRemaining();
                    this.stringCount = 0;
                    this.game.sendBytes(PacketFactory.build(36, (byte)8, this.currentPlayer, this.byteCount, this.payloadBytes, this.intCount, this.payloadInts, this.stringCount, this.payloadStrings));
                    this.repaint();
                    return;
                }
            }
        }
        else if (this.state == 7) {
            // Confirming the round's use-results table reopens item choice with a fresh 60-second
            // timer; no message is sent.
            if (GraphicsUtil.rectContains(x, y, TriviaGamePanel.confirmButton)) {
                this.resetCountdown();
                this.state = 3;
                this.repaint();
                return;
            }
        }
        else if (this.state == 8 && GraphicsUtil.rectContains(x, y, TriviaGamePanel.confirmButton)) {
            this.state = 9;
            this.byteCount = 0;
            this.intCount = 0;
            this.stringCount = 0;
            this.game.sendBytes(PacketFactory.build(36, (byte)1, this.currentPlayer, this.byteCount, this.payloadBytes, this.intCount, this.payloadInts, this.stringCount, this.payloadStrings));
            this.repaint();
        }
    }
    
    /**
     * Tracks the answer under the pointer in state 5, applying the same limitedChoices rule as
     * clicks, and repaints only when it changes.
     */
    final void handleHover(final MouseEvent event) {
        final int x = event.getX();
        final int y = event.getY();
        if (this.partnerMode) {
            return;
        }
        if (this.state == 5) {
            final byte oldAnswer = this.hoverAnswer;
            for (byte i = 0; i < 4; ++i) {
                if (GraphicsUtil.rectContains(x, y, this.answerAreas[i]) && (!this.limitedChoices || i == this.correctAnswer || i == this.wrongAnswer)) {
                    this.hoverAnswer = i;
                    if (oldAnswer != this.hoverAnswer) {
                        this.repaint();
                    }
                    return;
                }
            }
            this.hoverAnswer = -1;
            if (oldAnswer != this.hoverAnswer) {
                this.repaint();
            }
        }
    }
}
