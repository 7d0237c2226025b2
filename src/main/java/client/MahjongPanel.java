/*
 * Runs one client's view of a four-seat mahjong table. Server messages come in through the frame's
 * input stream: nextTurn deals a new hand from the wall, endRound applies each discard, claim,
 * kong, win or option message, and startRound skips past a game already in progress. After a state
 * change, updateActions recomputes which buttons the local seat may press, and paint and
 * handleClick both read those flags. Clicks become seven-field packets sent with frame.sendBytes.
 * Robot seats (TurnPlayer) are told to act after the relevant messages, and the server-driven
 * methods are synchronized on the panel, as is the game part of handleClick.
 */
package client;

import app.ArchiveLoader;
import app.Assets;
import app.GameConfig;
import app.PacketFactory;
import app.RotateFilter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

// 麻将对局面板：绘制牌桌，处理出牌、吃、碰、杠、胡等操作以及选项框。
final class MahjongPanel extends AbstractGamePanel {

    private boolean tileSelected = false;
    boolean gameOver = false;
    GameRoom frame;
    // ── 轮次/回合状态 ──
    private byte turnState;
    byte roundWind;
    byte dealerSeat;
    /**
     * Game phase: 1 while the seat in ownSeat acts on its own tiles, 2 while a discard waits for
     * claims, and 3 while the result box is shown.
     */
    byte phase;
    /**
     * Seat of the winning hand, or -1 when there is none; paint draws that seat's concealed tiles
     * the same way as the local hand.
     */
    byte winnerSeat;
    /**
     * Reset to -1 for each hand; when it equals winnerSeat the result box adds an extra glyph pair
     * and fan line, and drawSeatScore uses it to pick the larger score column.
     */
    byte prevailingSeat;
    boolean drawPending;
    
    // ── 牌面图及其旋转版本、文字图、按钮图 ──
    Image tileImage = null;
    /**
     * Rotated copies of tileImage: A is turned by +π/2, B by -π/2 and C by π, for drawing the side
     * and top seats.
     */
    Image tileImageFilteredA = null;
    Image tileImageFilteredB = null;
    Image tileImageFilteredC = null;
    private Image charImage1 = null;
    private Image charImage2 = null;
    private Image buttonImage1 = null;
    private Image buttonImage2 = null;
    
    // ── 旋转滤镜 ──
    private RotateFilter filterMinusHalfPi = new RotateFilter(-(Math.PI / 2));
    private RotateFilter filterHalfPi = new RotateFilter((Math.PI / 2));
    private RotateFilter filterPi = new RotateFilter(Math.PI);
    /**
     * Used only to block in loadAssets until the three rotated tile images have been produced.
     */
    private MediaTracker mediaTracker = new MediaTracker(this);

    // ── 骰子、牌、牌墙 ──
    private byte[] diceValues = new byte[3];
    /**
     * One sprite per physical tile, indexed by tile id (0 to 143); the server, the wall and the
     * hands all refer to tiles by this index.
     */
    DiscSprite[] tiles = new DiscSprite[144];
    /**
     * Tile ids in dealing order; tiles are taken with wall[--wallPosition], so the last entry is
     * drawn first.
     */
    short[] wall = new short[144];
    /**
     * Tiles left in the wall, counting down from 144; paint shows it as a large number.
     */
    short wallPosition;
    // ── 手牌和弃牌记录 ──
    TileHand[] hands = new TileHand[4];
    /**
     * Discards in table order, paired entry by entry with discardSeats; only the first
     * discardCount entries are valid, and both arrays hold 100 entries.
     */
    short[] discardHistory = new short[100];
    byte[] discardSeats = new byte[100];
    short discardCount;
    /**
     * Maps a table seat to a screen position, as (seat + 6 - local seat) % 4, so the local seat is
     * always position 2 (bottom); e.g. local seat 1 gives seats 0,1,2,3 positions 1,2,3,0.
     */
    byte[] screenSeat = new byte[4];
    /**
     * Inverse of screenSeat, as (pos + 6 + local seat) % 4; for local seat 1 it maps positions
     * 0,1,2,3 back to seats 3,0,1,2.
     */
    private byte[] screenSeatInverse = new byte[4];
    /**
     * Tile currently lying face up in the middle after a discard, or -1 when none; the claim
     * checks in updateActions and the chow packets are all built around it.
     */
    short selectedTile = -1;
    /**
     * Seats that announced a claim (type 1, code 11) on the current discard; cleared on every new
     * discard, marked in white in paint, and a local declaration blocks further claim clicks.
     */
    private boolean[] declared = new boolean[4];
    
    /**
     * Filled through the hand's collectCandidates with tiles the local seat can declare a kong on;
     * entries of 0 or more are valid and index the self-kong buttons.
     */
    short[] claimTiles = new short[3];
    TileHand spareHandA = new TileHand(this, (byte) -1, (short) 26);
    /**
     * Fan count of the finished hand, fed to tileScore in the score column and spelled out with
     * digit glyphs in the result box.
     */
    byte points;
    TileHand spareHandB = new TileHand(this, (byte) -1, (short) 26);
    /**
     * Running totals per seat; drawSeatScore treats them as already including the last hand's
     * result.
     */
    int[] scores = new int[4];
    
    // ── 空位由机器人代打 ──
    TurnPlayer[] bots = new TurnPlayer[4];

    /**
     * Set after startRound skipped a game in progress; while it is set in watch mode, endRound
     * ignores game messages and paint shows a waiting notice, until nextTurn clears it.
     */
    private boolean dealt = false;
    /**
     * Set only on the local seat's own turn in phase 1; handleClick accepts a click on a hand tile
     * as a discard only while it is true.
     */
    private boolean discardReady;

    // ── 操作可用性标志 ──
    private boolean claimPhase;

    // ── 吃位选择行 ──
    private boolean canChow;
    /**
     * One flag per place the discarded tile can take in a sequence: 0 lowest, 1 middle, 2 highest,
     * matching the tileAtOffset pairs handleClick sends; kept only when two or more apply.
     */
    private boolean[] chowOptions = new boolean[3];
    private boolean canPung;

    // ── 杠牌选择行 ──
    private boolean canKong;
    /**
     * Set per claimTiles entry when more than one self-kong is possible, so each candidate gets
     * its own button.
     */
    private boolean[] selfKongOptions = new boolean[3];
    private boolean canWin;
    /**
     * Enables the New Game button in the result box; any click inside optionsBox then sends the
     * next-hand request once.
     */
    boolean newGameOffered;

    // ── 选项框 ──
    private boolean optionsOpen = false;
    /**
     * When on, endRound sends a pass by itself for a discard the local seat cannot claim, and
     * claim clicks are ignored in that case.
     */
    private boolean autoPass = true;
    // minFans 是生效值，minFansDraft 是在 options 框里预览草稿值，OK 提交后才 send。
    byte minFans = 0;
    private byte minFansDraft = 0;

    // ── 连续杠次数：杠时加一，其他动作清零 ──
    byte flowerCount = 0;

    /**
     * Every cell is set to [143, 0] in loadAssets.
     */
    short[][][] tileCounts = new short[6][9][2];

    /**
     * Last pointer position, kept so endRound can refresh the cursor after state changes without a
     * mouse event.
     */
    private int mouseX = 0;
    private int mouseY = 0;

    /**
     * Action buttons share one row at y 264, each 25 px wide: pass 199, chow 224, pung 249, kong
     * 274, win 299, options 324; paint reads the same source cells from buttonImage1.
     */
    private Rectangle claimRect = new Rectangle(199, 264, 25, 25);
    // 点击底部手牌区也视为过牌
    private Rectangle claimAreaRect = new Rectangle(40, 328, 346, 32);
    private Rectangle chowRect = new Rectangle(224, 264, 25, 25);
    /**
     * Their x positions are rewritten by updateActions to pack the active options leftwards; only
     * the y row is fixed.
     */
    private Rectangle[] chowOptionRects = new Rectangle[]{new Rectangle(199, 289, 25, 25), new Rectangle(224, 289, 25, 25), new Rectangle(259, 289, 25, 25)};
    private Rectangle pongRect = new Rectangle(249, 264, 25, 25);
    private Rectangle kongRect = new Rectangle(274, 264, 25, 25);
    /**
     * Self-kong choices reuse the pung, chow and pass slots, so choice 0 sits at x 249, choice 1
     * at 224 and choice 2 at 199.
     */
    private Rectangle[] selfKongRects = new Rectangle[]{pongRect, chowRect, claimRect};
    private Rectangle huRect = new Rectangle(299, 264, 25, 25);
    private Rectangle optionsRect = new Rectangle(324, 264, 25, 25);

    private Color tableColor = new Color(128, 255, 128);

    private Font smallFont4 = new Font("SansSerif", Font.PLAIN, 12);
    private Font titleFont2 = new Font("ScanSerif", Font.PLAIN, 18);
    private Font bigFont = new Font("SansSerif", Font.PLAIN, 36);

    final Font boldFont = new Font("SansSerif", Font.BOLD, 16);
    private Font monoFont = new Font("Monospaced", Font.PLAIN, 12);

    private Font tinyFont2 = new Font("SansSerif", Font.PLAIN, 10);

    // 选项框矩形
    private Rectangle optionsBox = new Rectangle(70, 70, 280, 220);
    /**
     * Sits inside optionsBox, which also frames the result box in phase 3.
     */
    private Rectangle newGameRect = new Rectangle(90, 270, 170, 17);
    private Rectangle okRect = new Rectangle(110, 265, 80, 20);
    private Rectangle cancelRect = new Rectangle(210, 265, 80, 20);

    // 4 个最少番数选项位置
    private Rectangle[] minFanRects = new Rectangle[]{
        new Rectangle(190, 112, 8, 10),   // 0
        new Rectangle(220, 112, 8, 10),   // 1
        new Rectangle(250, 112, 8, 10),   // 2
        new Rectangle(280, 112, 8, 10),   // 3
    };

    // AutoPass 的 Yes/No 位置
    private Rectangle autoPassYesRect = new Rectangle(190, 172, 20, 10);
    private Rectangle autoPassNoRect = new Rectangle(250, 172, 15, 10);

    /**
     * Builds the panel in the frame's top panel: the off-screen buffer is created first because
     * paint draws into it, assets and seat state are set up before the lobby is hidden, and the
     * mouse listeners are added last so no click arrives before the tables exist.
     */
    public MahjongPanel(GameRoom frame) {
        this.frame = frame;
        setLayout(null);
        setSize(GameConfig.width, GameConfig.height);
        setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        this.setBackground(tableColor);
        this.frame.setTitle(GameConfig.titles[this.frame.currentPlayer.table.gameKind]);

        // The frame owns the buffer image (logStream) and its Graphics; paint fills it completely
        // and then copies it to the screen in one call.
        this.frame.logStream = this.frame.createImage(getSize().width, getSize().height);
        this.frame.offscreenGraphics = this.frame.logStream.getGraphics();

        this.frame.topPanel.add(this);
        loadAssets();

        this.frame.lobbyPanel.hidePanel();
        setVisible(true);
        this.frame.focusInput();
        addMouseListener(new MahjongClickListener(this));
        addMouseMotionListener(new MahjongMotionListener(this));
    }

    // ── 把当前打出的牌记入弃牌记录 ──
    private void recordDiscard(byte seat) {
        // Expects selectedTile to hold the tile on the table; the seat passed in must be the
        // discarder, so callers run this before changing ownSeat. Variant 5 is what makes paint
        // draw the tile in the discard pile.
        this.discardHistory[this.discardCount] = this.selectedTile;
        this.discardSeats[this.discardCount] = seat;
        this.discardCount++;
        tiles[this.selectedTile].variant = 5;
        this.selectedTile = -1;
    }

    // ── 清空所有操作可用标志 ──
    private void clearActions() {
        this.discardReady = false;
        this.canChow = this.chowOptions[2] = this.chowOptions[1] = this.chowOptions[0] = false;
        this.canPung = false;
        this.canKong = this.selfKongOptions[2] = this.selfKongOptions[1] = this.selfKongOptions[0] = false;
        this.canWin = false;
        this.claimPhase = false;
    }

    // ── 轮到自己时允许出牌 ──
    private void enableSelfActions() {
        // Only allows the discard; unlike updateActions it does not look for kongs or a win, which
        // is what a seat gets right after a chow or pung.
        if (partnerMode)
            return;
        if (phase == 1 && currentPlayer == ownSeat) {
            this.discardReady = true;
        }
    }

    // ── 点击命中检测：返回该座位手中被点到的牌 ──
    private short findTileAt(byte seat, int x, int y) {
        // Only tiles in state 0 or 1 can be hit, so melded and set-aside tiles are never returned;
        // the first sprite whose bounds contain the point wins.
        for (byte i = 0; i < hands[seat].count; i++) {
            if (hands[seat].states[i] != 0 && hands[seat].states[i] != 1)
                continue;
            if (GraphicsUtil.rectContains(x, y, tiles[hands[seat].tiles[i]].bounds)) {
                return hands[seat].tiles[i];
            }
        }
        return -1;
    }

    // ── 按番数返回结算分（正为赢，负为输） ──
    static short tileScore(byte numFans, boolean discarded, boolean isDrawn) {
        // The first flag picks the positive (winning) side and the second the larger column: e.g.
        // 3 fans give 48 or 32 for the winner and -16 or -8 for the others. Tables are zero-sum as
        // handleClick uses them: self-draw with 2 fans is 24 - 3×8; a 2-fan win on a discard is 16
        // - 8 - 4 - 4.
        if (discarded) {
            if (isDrawn) {
                if (numFans == 0) return 6;
                if (numFans == 1) return 12;
                if (numFans == 2) return 24;
                if (numFans == 3) return 48;
                if (numFans == 4) return 96;
                if (numFans == 5) return 126;
                if (numFans == 6) return 156;
                if (numFans == 7) return 192;
                if (numFans == 8) return 252;
                if (numFans == 9) return 312;
                if (numFans >= 10) return 384;
            } else {
                if (numFans == 0) return 4;
                if (numFans == 1) return 8;
                if (numFans == 2) return 16;
                if (numFans == 3) return 32;
                if (numFans == 4) return 64;
                if (numFans == 5) return 84;
                if (numFans == 6) return 104;
                if (numFans == 7) return 128;
                if (numFans == 8) return 168;
                if (numFans == 9) return 208;
                if (numFans >= 10) return 256;
            }
        } else if (isDrawn) {
            // Losing side: the isDrawn column is twice the plain one, e.g. 5 fans give -42 against
            // -21.
            if (numFans == 0) return -2;
            if (numFans == 1) return -4;
            if (numFans == 2) return -8;
            if (numFans == 3) return -16;
            if (numFans == 4) return -32;
            if (numFans == 5) return -42;
            if (numFans == 6) return -52;
            if (numFans == 7) return -64;
            if (numFans == 8) return -84;
            if (numFans == 9) return -104;
            if (numFans >= 10) return -128;
        } else {
            if (numFans == 0) return -1;
            if (numFans == 1) return -2;
            if (numFans == 2) return -4;
            if (numFans == 3) return -8;
            if (numFans == 4) return -16;
            if (numFans == 5) return -21;
            if (numFans == 6) return -26;
            if (numFans == 7) return -32;
            if (numFans == 8) return -42;
            if (numFans == 9) return -52;
            if (numFans >= 10) return -64;
        }
        // Reached only for a negative fan count, which scores nothing.
        return 0;
    }

    // ── 中途观战：读取并跳过当前局的状态，只保留分数 ──
    @Override
    public final synchronized void startRound() throws IOException {
        // Consumes the whole snapshot of a game already running so the stream stays aligned,
        // keeping only the four scores. The field order and counts must match the sender exactly;
        // the hand loops read as many values as each TileHand's tiles and states arrays hold.
        frame.inputStream.readByte();
        frame.inputStream.readByte();
        frame.inputStream.readByte();
        for (short i = 0; i < 4; i++)
            this.scores[i] = frame.inputStream.readInt();
        frame.inputStream.readByte();
        frame.inputStream.readShort();
        for (short i = 0; i < wall.length; i++)
            frame.inputStream.readShort();
        frame.inputStream.readByte();
        for (short i = 0; i < this.discardHistory.length; i++)
            frame.inputStream.readShort();
        for (short i = 0; i < this.discardSeats.length; i++)
            frame.inputStream.readShort();
        for (short i = 0; i < this.hands.length; i++)
            frame.inputStream.readByte();
        for (short i = 0; i < this.hands.length; i++)
            for (short j = 0; j < this.hands[i].tiles.length; j++)
                frame.inputStream.readShort();
        for (short i = 0; i < this.hands.length; i++)
            for (short j = 0; j < this.hands[i].states.length; j++)
                frame.inputStream.readByte();
        for (short i = 0; i < this.hands.length; i++)
            frame.inputStream.readByte();
        // Marks that the skipped game is still going, so endRound will ignore its messages until
        // nextTurn starts a fresh hand.
        this.dealt = true;
        repaint();
    }

    // ── 处理服务端下发的对局动作 ──
    @Override
    public final synchronized void endRound() throws IOException {
        this.frame.focusInput();
        // All seven fields are read before any early return so the next message starts at the
        // right byte; the order is seat, type, code, then four shorts, the same order handleClick
        // passes to PacketFactory.build.
        byte fromSeat = this.frame.inputStream.readByte();
        byte type = this.frame.inputStream.readByte();
        byte toSeat = this.frame.inputStream.readByte();
        short tile1 = this.frame.inputStream.readShort();
        short tile2 = this.frame.inputStream.readShort();
        short tile3 = this.frame.inputStream.readShort();
        short tile4 = this.frame.inputStream.readShort();
        // A watcher who joined mid-game only counts the skipped hand's messages off here.
        if (partnerMode && this.dealt)
            return;
        if (type == 0) {
            if (toSeat == 0) {
                this.flowerCount = 0;
                // 从出牌者手中移除打出的牌
                TileHand hand = this.hands[fromSeat];
                // Removes the discarded tile from the discarder's hand: the matching slot is
                // cleared to -1 and pushed to the end by adjacent swaps, then the count drops by
                // one.
                for (byte i = 0; i < hand.count; i++) {
                    if (hand.tiles[i] != tile1)
                        continue;
                    hand.tiles[i] = -1;
                    hand.states[i] = -1;
                    // E.g. count 14 with the tile at index 3: the empty slot moves step by step to
                    // index 13, and after count-- the 13 live tiles are again at 0–12.
                    for (byte j = (byte) (i + 1); j < hand.count; j++)
                        hand.swapTiles(j, (byte) (j - 1));
                    hand.count--;
                    hand.clearStates((byte) 0, (byte) 1);
                    hand.sortTiles();
                    // The tile becomes the table tile (variant 4); it only joins the discard pile
                    // when a later message calls recordDiscard.
                    hand.table.selectedTile = tile1;
                    hand.table.tiles[tile1].variant = 4;
                    break;
                }
                // Phase must be 2 before updateActions so that the claim options for this discard
                // are computed.
                this.phase = 2;
                updateActions();
                // Declarations belong to one discard, so they are cleared for the new one.
                for (byte i = 0; i < 4; i++)
                    this.declared[i] = false;
                // 自动跳过：没有可宣告的操作时直接发送过牌
                if (autoPass && currentPlayer != fromSeat && !partnerMode && claimPhase
                        && !canChow && !canPung && !canKong && !canWin) {
                    clearActions();
                    repaint(199, 264, 125, 25);
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 1, (short) 0, (short) 0,
                            (short) 0, (short) 0));
                }
                GraphicsUtil.playSound((byte) 1);
                updateCursor(mouseX, mouseY);
                repaint();
                // Every robot seat gets a chance to react to the new discard.
                for (byte i = 0; i < 4; i++)
                    if (this.bots[i] != null)
                        this.bots[i].playTurn();
                return;
            }
            // Kong from the discarder's own tiles: the seat takes the tile, and if handleDraw
            // returns false the phase and buttons are left as they are.
            if (toSeat == 4) {
                this.flowerCount++;
                this.ownSeat = fromSeat;
                this.hands[ownSeat].claimTile(tile1);
                // handleDraw(true) presumably deals the replacement tile; only when it returns
                // true does the seat continue in phase 1.
                if (!this.hands[this.ownSeat].handleDraw(true))
                    return;
                this.phase = 1;
                updateActions();
                repaint();
                if (this.bots[this.ownSeat] != null)
                    this.bots[this.ownSeat].chooseTarget();
                return;
            }
            if (toSeat == 5) {
                // A seat of -1 ends the hand with no winner: the result box opens, the local
                // player may offer a new game unless watching, and robots are told to pass.
                if (fromSeat == -1) {
                    this.phase = 3;
                    this.winnerSeat = -1;
                    if (!partnerMode) this.newGameOffered = true;
                    for (byte i = 0; i < 4; i++)
                        if (this.bots[i] != null)
                            this.bots[i].passTurn();
                } else {
                    this.hands[fromSeat].commitWin(tile1, tile2, tile3, tile4);
                }
                repaint();
                return;
            }
            return;
        }
        if (type == 1) {
            // Claim announcement: only the marker area in the middle is repainted, unless the
            // announcing seat is the local one, which also needs the cursor and buttons refreshed.
            if (toSeat == 11) {
                this.declared[fromSeat] = true;
                repaint(160, 120, 100, 100);
                if (fromSeat == this.currentPlayer) {
                    updateCursor(mouseX, mouseY);
                    repaint();
                }
                return;
            }
            // Everyone passed: the pending discard goes to the pile under the old discarder, and
            // fromSeat takes over and draws.
            if (toSeat == 1) {
                this.flowerCount = 0;
                // recordDiscard reads ownSeat before it is overwritten on the next line; swapping
                // the two would file the discard under the wrong seat.
                recordDiscard(this.ownSeat);
                this.ownSeat = fromSeat;
                if (!this.hands[this.ownSeat].handleDraw(true))
                    return;
                this.phase = 1;
                updateActions();
                repaint();
                if (this.bots[this.ownSeat] != null)
                    this.bots[this.ownSeat].chooseTarget();
                return;
            }
            if (toSeat == 2) {
                this.flowerCount = 0;
                recordDiscard(this.ownSeat);
                this.ownSeat = fromSeat;
                // 吃：三张牌组成一个新的副露
                TileHand hand = this.hands[this.ownSeat];
                // Each claim opens a new meld number; hand tiles whose state equals it belong to
                // that meld.
                hand.stackDepth++;
                // tile3 is the claimed discard (handleClick sends it third); it is added to the
                // hand only when its sprite variant does not already equal this seat.
                if (hand.table.tiles[tile3].variant != hand.seat)
                    hand.addTile(tile3, hand.stackDepth);
                for (byte i = 0; i < hand.count; i++) {
                    if (hand.tiles[i] == tile1)
                        hand.states[i] = hand.stackDepth;
                    if (hand.tiles[i] == tile2)
                        hand.states[i] = hand.stackDepth;
                    if (hand.tiles[i] == tile3)
                        hand.states[i] = hand.stackDepth;
                }
                // Records meld kind 0 for a chow; paint looks kinds up through stack[state].
                hand.stack[hand.stackDepth] = 0;
                hand.sortTiles();
                this.phase = 1;
                // After a chow or pung the seat may only discard; no kong or win buttons are
                // computed.
                enableSelfActions();
                repaint();
                if (this.bots[this.ownSeat] != null)
                    this.bots[this.ownSeat].chooseTarget();
                return;
            }
            if (toSeat == 3) {
                this.flowerCount = 0;
                recordDiscard(this.ownSeat);
                this.ownSeat = fromSeat;
                // The discard just recorded is the tile being claimed.
                short lastDiscard = this.discardHistory[this.discardCount - 1];
                // 碰：与上一张弃牌相同的三张组成副露
                TileHand hand = this.hands[this.ownSeat];
                // Marks at most three tiles of the same row and column that are still in state 0
                // or 1; the claimed tile has just been added with state 1, so it can be one of
                // them.
                byte remaining = 3;
                hand.stackDepth++;
                if (hand.table.tiles[lastDiscard].variant != hand.seat)
                    hand.addTile(lastDiscard, (byte) 1);
                for (byte i = 0; i < hand.count; i++) {
                    if (hand.table.tiles[hand.tiles[i]].row == hand.table.tiles[lastDiscard].row
                            && hand.table.tiles[hand.tiles[i]].column == hand.table.tiles[lastDiscard].column
                            && (hand.states[i] == 0 || hand.states[i] == 1)) {
                        hand.states[i] = hand.stackDepth;
                        if (--remaining <= 0)
                            break;
                    }
                }
                // Meld kind 1 for a pung.
                hand.stack[hand.stackDepth] = 1;
                hand.sortTiles();
                this.phase = 1;
                enableSelfActions();
                repaint();
                if (this.bots[this.ownSeat] != null)
                    this.bots[this.ownSeat].chooseTarget();
                return;
            }
            // Kong on the discard: counted toward flowerCount like a self kong, and the claiming
            // seat then needs handleDraw to succeed before it continues.
            if (toSeat == 4) {
                this.flowerCount++;
                recordDiscard(this.ownSeat);
                this.ownSeat = fromSeat;
                this.hands[this.ownSeat].claimTile(this.discardHistory[this.discardCount - 1]);
                if (!this.hands[this.ownSeat].handleDraw(true))
                    return;
                this.phase = 1;
                enableSelfActions();
                repaint();
                if (this.bots[this.ownSeat] != null)
                    this.bots[this.ownSeat].chooseTarget();
                return;
            }
            // Win on a discard: the discard is filed first, then the winner's hand commits the
            // four tiles sent in the message.
            if (toSeat == 5) {
                recordDiscard(this.ownSeat);
                this.ownSeat = fromSeat;
                this.hands[fromSeat].commitWin(tile1, tile2, tile3, tile4);
                repaint();
                return;
            }
            return;
        }
        if (type == 10) {
            // 最少番数设置：自己发出的不再处理
            if (!partnerMode && this.currentPlayer == fromSeat) {
                return;
            }
            // Also reached for the local seat in watch mode; both the live and the draft value
            // take the received setting, and the box opens to show it.
            this.minFans = (byte) tile1;
            this.minFansDraft = this.minFans;
            this.optionsOpen = true;
            repaint(this.optionsBox.x, this.optionsBox.y, this.optionsBox.width, this.optionsBox.height);
            return;
        }
    }

    @Override
    public final void playCard(byte card, byte owner) {
    }

    // ── 初始化牌、座位、机器人并加载图片 ──
    private void loadAssets() {
        // Each cell starts as the last tile index and zero.
        for (byte i = 0; i < this.tileCounts.length; i++)
            for (byte j = 0; j < this.tileCounts[i].length; j++) {
                this.tileCounts[i][j][0] = (short) (this.tiles.length - 1);
                this.tileCounts[i][j][1] = 0;
            }

        // Tile ids are handed out group by group: three groups of 9 values ×4 copies (108), then
        // 4×4 and 3×4 (28 more), then 8 single tiles, 144 in all; row counts up once per value.
        short count = 0;
        byte row = 0;
        for (byte n = 1; n < 10; n++) {
            for (byte k = 0; k < 4; k++)
                this.tiles[count++] = new DiscSprite(this, count, (byte) 1, n, row);
            row++;
        }
        for (byte n = 1; n < 10; n++) {
            for (byte k = 0; k < 4; k++)
                this.tiles[count++] = new DiscSprite(this, count, (byte) 2, n, row);
            row++;
        }
        for (byte n = 1; n < 10; n++) {
            for (byte k = 0; k < 4; k++)
                this.tiles[count++] = new DiscSprite(this, count, (byte) 3, n, row);
            row++;
        }
        for (byte n = 1; n < 5; n++) {
            for (byte k = 0; k < 4; k++)
                this.tiles[count++] = new DiscSprite(this, count, (byte) 4, n, row);
            row++;
        }
        for (byte n = 1; n < 4; n++) {
            for (byte k = 0; k < 4; k++)
                this.tiles[count++] = new DiscSprite(this, count, (byte) 5, n, row);
            row++;
        }
        // 花牌：每种一张
        for (byte n = 1; n < 9; n++)
            this.tiles[count++] = new DiscSprite(this, count, (byte) 6, n, row++);

        for (byte i = 0; i < this.hands.length; i++) {
            if (this.hands[i] == null)
                this.hands[i] = new TileHand(this, i, (short) 26);
        }

        // Placeholder order until nextTurn reads the real wall.
        for (short i = 0; i < this.wall.length; i++)
            this.wall[i] = i;

        // A turn index below 4 is a seated player; otherwise the player is watching and follows
        // the seat stored in the table's seatFlags.
        if (frame.currentPlayer.turnIndex < 4) {
            this.currentPlayer = frame.currentPlayer.turnIndex;
            this.partnerMode = false;
        } else {
            this.currentPlayer = frame.currentPlayer.table.seatFlags[frame.currentPlayer.turnIndex];
            this.partnerMode = true;
        }
        // screenSeat and screenSeatInverse are built together and must stay exact inverses, since
        // paint uses one for tiles and the other for the side panel.
        for (short i = 0; i < 4; ++i) {
            this.screenSeat[i] = (byte) ((i + 6 - this.currentPlayer) % 4);
            this.screenSeatInverse[i] = (byte) ((i + 6 + this.currentPlayer) % 4);
        }
        this.turnState = 0;
        this.dealerSeat = 0;
        this.roundWind = 0;
        this.isStarted = false;
        // isStarted decides which client runs the robots: with an empty seat it is true only when
        // the first occupied seat belongs to the local player; with a full table only a seated
        // local seat 0 gets it.
        boolean full = true;
        for (byte i = 0; i < 4; i++) {
            if (this.frame.currentPlayer.table.players[i] == null) {
                full = false;
                for (byte j = 0; j < 4; j++) {
                    if (this.frame.currentPlayer.table.players[j] != null) {
                        if (this.frame.currentPlayer.table.players[j] != this.frame.currentPlayer)
                            this.isStarted = false;
                        else
                            this.isStarted = true;
                        break;
                    }
                }
                break;
            }
        }
        if (full && this.currentPlayer == 0 && !this.partnerMode) this.isStarted = true;
        // Robots are created only on that client and only for empty seats.
        for (byte i = 0; i < 4; i++) {
            if (this.frame.currentPlayer.table.players[i] != null || !this.isStarted)
                this.bots[i] = null;
            else
                this.bots[i] = new TurnPlayer(this, i);
        }

        // 牌桌背景与牌、文字、按钮图片
        try {
            // A malformed URL leaves the background null; the archive URL failing instead returns
            // early with every image null, which paint tolerates by its null checks.
            this.backgroundImage = Toolkit.getDefaultToolkit()
                    .getImage(new URL(GameConfig.baseUrl, "graphics/mahjong-table.gif"));
        } catch (MalformedURLException e) {
        }
        ArchiveLoader archive;
        try {
            archive = new ArchiveLoader(new URL(GameConfig.baseUrl, "graphics/mahjong-image.zip"));
        } catch (MalformedURLException e) {
            return;
        }
        this.tileImage = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("mj-tites.gif"));
        this.charImage1 = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("mj-char-1.gif"));
        this.charImage2 = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("mj-char-2.gif"));
        this.buttonImage1 = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("mj-but-1.gif"));
        this.buttonImage2 = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("mj-but-2.gif"));

        // The three rotations are produced from the one tile sheet through RotateFilter, then
        // registered with the tracker.
        if (this.tileImage != null) {
            this.tileImageFilteredA = Toolkit.getDefaultToolkit()
                    .createImage(new FilteredImageSource(this.tileImage.getSource(), this.filterHalfPi));
            this.tileImageFilteredB = Toolkit.getDefaultToolkit()
                    .createImage(new FilteredImageSource(this.tileImage.getSource(), this.filterMinusHalfPi));
            this.tileImageFilteredC = Toolkit.getDefaultToolkit()
                    .createImage(new FilteredImageSource(this.tileImage.getSource(), this.filterPi));
            this.mediaTracker.addImage(this.tileImageFilteredA, 0);
            this.mediaTracker.addImage(this.tileImageFilteredB, 0);
            this.mediaTracker.addImage(this.tileImageFilteredC, 0);
        }

        try {
            // Blocks until the rotated images are ready; an interrupt just ends the wait early.
            this.mediaTracker.waitForAll();
        } catch (InterruptedException e) {
            /* ignored */ }

    }

    // ── 开始新一局：读入牌墙，发牌并补花 ──
    @Override
    public final synchronized void nextTurn() throws IOException {
        // Header of a new hand: turn state, round wind, dealer and three dice values, followed by
        // all 144 wall entries.
        this.turnState = frame.inputStream.readByte();
        this.roundWind = frame.inputStream.readByte();
        this.dealerSeat = frame.inputStream.readByte();
        for (short i = 0; i < 3; i++) {
            diceValues[i] = frame.inputStream.readByte();
        }
        // Each sprite's variant is reset to -1 so no tile from the last hand still counts as a
        // discard.
        for (short i = 0; i < 144; i++) {
            wall[i] = frame.inputStream.readShort();
            tiles[i].variant = -1;
        }

        MahjongPanel board = this;
        board.dealt = false;
        board.wallPosition = 144;
        board.discardCount = 0;
        board.selectedTile = -1;
        board.ownSeat = board.dealerSeat;
        board.winnerSeat = -1;
        board.prevailingSeat = -1;
        board.flowerCount = 0;
        board.newGameOffered = false;
        board.clearActions();

        // Deals 13 tiles to each seat in seat order, all in state 1, from the end of the wall; 52
        // tiles leave wallPosition at 92.
        for (byte i = 0; i < 4; i++) {
            board.hands[i].reset();
            for (byte j = 0; j < 13; j++) {
                board.hands[i].addTile(board.wall[--board.wallPosition], (byte) 1);
            }
        }
        // The dealer's fourteenth tile goes in state 0, the state paint shows apart from the rest
        // of the hand, leaving wallPosition at 91.
        board.hands[board.dealerSeat].addTile(board.wall[--board.wallPosition], (byte) 0);

        // Any tile whose sprite row is 6 and that is not yet in state 2 is set aside in state 2
        // and replaced from the wall with the same state, starting from the dealer. Passes repeat
        // until one finds nothing, because a replacement can itself need replacing; tiles added
        // during a pass are checked in it too, since the loop rereads count.
        while (true) {
            boolean hadFlower = false;
            for (byte i = 0; i < 4; i++) {
                byte playerToAdd = (byte) ((board.dealerSeat + i) % 4);
                for (byte j = 0; j < board.hands[playerToAdd].count; j++) {
                    if (board.tiles[board.hands[playerToAdd].tiles[j]].row == 6
                    && board.hands[playerToAdd].states[j] != 2) {
                        board.hands[playerToAdd].addTile(board.wall[--board.wallPosition],
                                board.hands[playerToAdd].states[j]);
                        board.hands[playerToAdd].states[j] = 2;
                        hadFlower = true;
                    }
                }
            }
            if (!hadFlower)
                break;
        }

        // Hands are sorted only after all replacements so the drawing order is settled once.
        for (byte i = 0; i < 4; i++) {
            board.hands[i].markBonusTiles();
            board.hands[i].sortTiles();
        }

        // The dealer starts in phase 1 and, if a robot holds that seat, it picks its move at once.
        board.phase = 1;
        board.updateActions();
        repaint();
        if (bots[ownSeat] != null) {
            bots[ownSeat].chooseTarget();
        }
    }

    // ── 绘制：先画到离屏缓冲，再一次贴到屏幕 ──
    @Override
    public final void paint(Graphics g) {
        // Everything is drawn into the frame's off-screen buffer and copied to the screen at the
        // end, so the buffer is cleared to the table colour first.
        Graphics gfx = this.frame.offscreenGraphics;
        gfx.setColor(this.tableColor);
        gfx.fillRect(0, 0, getSize().width, getSize().height);
        this.paintBackground(gfx);
        // Shown to a watcher who joined a game in progress.
        if (this.dealt && partnerMode) {
            gfx.setFont(Assets.normalFont);
            gfx.setColor(Color.black);
            gfx.drawString("Watch after this game...", 100, 150);
        }

        // The centre of the table depends on charImage1; without it, none of the round markers,
        // table tile, discards or wall count are drawn.
        if (this.charImage1 != null) {
            // Round markers go beside the dealer's screen position; the first cell is chosen by
            // roundWind in 25 px steps, e.g. roundWind 2 reads source x 50–75.
            switch (this.screenSeat[this.dealerSeat]) {
                case 0: {
                    gfx.drawImage(this.charImage1, 75, 45, 100, 70, this.roundWind * 25, 0, this.roundWind * 25 + 25,
                            25, this);
                    gfx.drawImage(this.charImage1, 100, 45, 125, 70, 100, 0, 125, 25, this);
                    break;
                }
                case 1: {
                    gfx.drawImage(this.charImage1, 350, 75, 375, 100, this.roundWind * 25, 0, this.roundWind * 25 + 25,
                            25, this);
                    gfx.drawImage(this.charImage1, 350, 100, 375, 125, 100, 0, 125, 25, this);
                    break;
                }
                case 2: {
                    gfx.drawImage(this.charImage1, 300, 290, 325, 315, this.roundWind * 25, 0, this.roundWind * 25 + 25,
                            25, this);
                    gfx.drawImage(this.charImage1, 325, 290, 350, 315, 100, 0, 125, 25, this);
                    break;
                }
                case 3: {
                    gfx.drawImage(this.charImage1, 45, 235, 70, 260, this.roundWind * 25, 0, this.roundWind * 25 + 25,
                            25, this);
                    gfx.drawImage(this.charImage1, 45, 260, 70, 285, 100, 0, 125, 25, this);
                    break;
                }
                default:
                    break;
            }

            if (this.selectedTile != -1)
                this.tiles[this.selectedTile].draw(gfx, 198, 186, (byte) 2, (byte) 0);

            // While a discard is open, a line beside the centre tile marks the discarder in red
            // and each seat that declared in white.
            if (this.phase == 2)
                for (byte i = 0; i < 4; i++) {
                    if (i == this.ownSeat)
                        gfx.setColor(Color.red);
                    else if (this.declared[i])
                        gfx.setColor(Color.white);
                    else
                        continue;
                    switch (this.screenSeat[i]) {
                        case 3:
                            gfx.drawLine(193, 154, 193, 186);
                            break;
                        case 1:
                            gfx.drawLine(227, 154, 227, 186);
                            break;
                        case 0:
                            gfx.drawLine(198, 149, 222, 149);
                            break;
                        case 2:
                            gfx.drawLine(198, 191, 222, 191);
                            break;
                        default:
                            break;
                    }
                }

            {
                // Discard piles switch to 90% scale once 55 tiles have been discarded. Bottom and
                // top piles run 8 per line, the side piles 5 per column; e.g. the bottom seat's
                // tenth discard (n2 = 9) lands at x 71 + 24·1 = 95, y 260 - 32·1 = 228.
                float scale = (this.discardCount < 55) ? 1.0f : 0.9f;
                int hUp = (int) (24 * scale);
                int vUp = (int) (32 * scale);
                int hDown = (int) (32 * scale);
                int vDown = (int) (24 * scale);
                byte n0 = 0;
                byte n1 = 0;
                byte n2 = 0;
                byte n3 = 0;
                for (short i = 0; i < this.discardCount; i++) {
                    // Only sprites still marked 5 are drawn, so a history entry whose tile has
                    // since changed variant is skipped.
                    if (this.discardHistory[i] >= 0 && this.tiles[this.discardHistory[i]].variant == 5) {
                        switch (this.screenSeat[this.discardSeats[i]]) {
                            case 3:
                                this.tiles[this.discardHistory[i]].draw(gfx, 71 + hDown * (n3 / 5),
                                        70 + vDown * (byte) (n3 % 5), (byte) 3, (byte) 0, scale);
                                n3++;
                                break;
                            case 1:
                                this.tiles[this.discardHistory[i]].draw(gfx, 350 - hDown * (n1 / 5),
                                        260 - vDown * (byte) (n1 % 5), (byte) 1, (byte) 0, scale);
                                n1++;
                                break;
                            case 0:
                                this.tiles[this.discardHistory[i]].draw(gfx, 350 - hUp * (n0 % 8),
                                        70 + vUp * (byte) (n0 / 8), (byte) 0, (byte) 0, scale);
                                n0++;
                                break;
                            case 2:
                                this.tiles[this.discardHistory[i]].draw(gfx, 71 + hUp * (n2 % 8),
                                        260 - vUp * (byte) (n2 / 8), (byte) 2, (byte) 0, scale);
                                n2++;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // Two tiles drawn in mode 2 at the corner with the remaining wall count beside them.
            this.tiles[0].draw(gfx, 73, 290, (byte) 2, (byte) 2);
            this.tiles[0].draw(gfx, 97, 290, (byte) 2, (byte) 2);
            gfx.setColor(Color.black);
            gfx.setFont(this.bigFont);
            gfx.drawString(Integer.toString(this.wallPosition), 127, 287);
        }

        // Each hand is laid out from its screen position: melds (state above 2) first, set-aside
        // tiles (state 2) on their own line, then state 1 tiles, a 5 px gap, then state 0 tiles.
        for (short i = 0; i < 4; i++) {
            TileHand hand2 = this.hands[i];
            byte gangCount = -1;
            switch (hand2.table.screenSeat[hand2.seat]) {
                case 3: {
                    int boxY = 48;
                    int posY = 0;
                    for (byte k = 0; k < hand2.count; k++) {
                        // gangCount counts tiles of melds whose kind is 2, starting at -1. In each
                        // run of four, the second does not advance the position and the third is
                        // drawn in mode 2 on the same spot, so the four tiles take three slots;
                        // this relies on the four being counted together.
                        if (hand2.states[k] > 2) {
                            if (hand2.stack[hand2.states[k]] == 2)
                                gangCount++;
                            if (gangCount % 4 == 2)
                                hand2.table.tiles[hand2.tiles[k]].draw(gfx, 0, posY, (byte) 3, (byte) 2);
                            else
                                hand2.table.tiles[hand2.tiles[k]].draw(gfx, 0, posY, (byte) 3, (byte) 0);
                            if (gangCount % 4 != 1)
                                posY += 24;
                            continue;
                        }
                        if (hand2.states[k] != 2)
                            continue;
                        hand2.table.tiles[hand2.tiles[k]].draw(gfx, 37, boxY, (byte) 3, (byte) 0);
                        boxY += 24;
                    }
                    // Concealed tiles of the side and top seats are drawn in mode 1 unless that
                    // seat won.
                    for (byte k = 0; k < hand2.count; k++)
                        if (hand2.states[k] == 1) {
                            hand2.table.tiles[hand2.tiles[k]].draw(gfx, 0, posY, (byte) 3,
                                    hand2.seat == hand2.table.winnerSeat ? (byte) 0 : (byte) 1);
                            posY += 24;
                        }
                    posY += 5;
                    for (byte k = 0; k < hand2.count; k++)
                        if (hand2.states[k] == 0) {
                            hand2.table.tiles[hand2.tiles[k]].draw(gfx, 0, posY, (byte) 3,
                                    hand2.seat == hand2.table.winnerSeat ? (byte) 0 : (byte) 1);
                            posY += 24;
                        }
                    break;
                }
                case 1: {
                    int boxY = 311;
                    int posY = 359;
                    for (byte k = 0; k < hand2.count; k++) {
                        if (hand2.states[k] > 2) {
                            if (hand2.stack[hand2.states[k]] == 2)
                                gangCount++;
                            if (gangCount % 4 == 2)
                                hand2.table.tiles[hand2.tiles[k]].draw(gfx, 428, posY, (byte) 1, (byte) 2);
                            else
                                hand2.table.tiles[hand2.tiles[k]].draw(gfx, 428, posY, (byte) 1, (byte) 0);
                            if (gangCount % 4 != 1)
                                posY -= 24;
                            continue;
                        }
                        if (hand2.states[k] != 2)
                            continue;
                        hand2.table.tiles[hand2.tiles[k]].draw(gfx, 391, boxY, (byte) 1, (byte) 0);
                        boxY -= 24;
                    }
                    for (byte k = 0; k < hand2.count; k++)
                        if (hand2.states[k] == 1) {
                            hand2.table.tiles[hand2.tiles[k]].draw(gfx, 428, posY, (byte) 1,
                                    hand2.seat == hand2.table.winnerSeat ? (byte) 0 : (byte) 1);
                            posY -= 24;
                        }
                    posY -= 5;
                    for (byte k = 0; k < hand2.count; k++)
                        if (hand2.states[k] == 0) {
                            hand2.table.tiles[hand2.tiles[k]].draw(gfx, 428, posY, (byte) 1,
                                    hand2.seat == hand2.table.winnerSeat ? (byte) 0 : (byte) 1);
                            posY -= 24;
                        }
                    break;
                }
                // Bottom (local) seat: melds and concealed tiles share one line at y 359, with
                // set-aside tiles on the line above; concealed tiles are always drawn in mode 0.
                case 2: {
                    int boxY = 61;
                    int posY = 37;
                    for (byte k = 0; k < hand2.count; k++) {
                        if (hand2.states[k] > 2) {
                            if (hand2.stack[hand2.states[k]] == 2)
                                gangCount++;
                            if (gangCount % 4 == 2)
                                hand2.table.tiles[hand2.tiles[k]].draw(gfx, posY, 359, (byte) 2, (byte) 2);
                            else
                                hand2.table.tiles[hand2.tiles[k]].draw(gfx, posY, 359, (byte) 2, (byte) 0);
                            if (gangCount % 4 != 1)
                                posY += 24;
                            continue;
                        }
                        if (hand2.states[k] != 2)
                            continue;
                        hand2.table.tiles[hand2.tiles[k]].draw(gfx, boxY, 322, (byte) 2, (byte) 0);
                        boxY += 24;
                    }
                    // The 5 px gap after melds is added only when at least one meld tile moved the
                    // position off its start.
                    if (posY != 37)
                        posY += 5;
                    for (byte k = 0; k < hand2.count; k++)
                        if (hand2.states[k] == 1) {
                            hand2.table.tiles[hand2.tiles[k]].draw(gfx, posY, 359, (byte) 2, (byte) 0);
                            posY += 24;
                        }
                    posY += 5;
                    for (byte k = 0; k < hand2.count; k++)
                        if (hand2.states[k] == 0) {
                            hand2.table.tiles[hand2.tiles[k]].draw(gfx, posY, 359, (byte) 2, (byte) 0);
                            posY += 24;
                        }
                    break;
                }
                case 0: {
                    int boxY = 332;
                    int posY = 380;
                    for (byte k = 0; k < hand2.count; k++) {
                        if (hand2.states[k] > 2) {
                            if (hand2.stack[hand2.states[k]] == 2)
                                gangCount++;
                            if (gangCount % 4 == 2)
                                hand2.table.tiles[hand2.tiles[k]].draw(gfx, posY, 0, (byte) 0, (byte) 2);
                            else
                                hand2.table.tiles[hand2.tiles[k]].draw(gfx, posY, 0, (byte) 0, (byte) 0);
                            if (gangCount % 4 != 1)
                                posY -= 24;
                            continue;
                        }
                        if (hand2.states[k] != 2)
                            continue;
                        hand2.table.tiles[hand2.tiles[k]].draw(gfx, boxY, 37, (byte) 0, (byte) 0);
                        boxY -= 24;
                    }
                    for (byte k = 0; k < hand2.count; k++)
                        if (hand2.states[k] == 1) {
                            hand2.table.tiles[hand2.tiles[k]].draw(gfx, posY, 0, (byte) 0,
                                    hand2.seat == hand2.table.winnerSeat ? (byte) 0 : (byte) 1);
                            posY -= 24;
                        }
                    posY -= 5;
                    for (byte k = 0; k < hand2.count; k++)
                        if (hand2.states[k] == 0) {
                            hand2.table.tiles[hand2.tiles[k]].draw(gfx, posY, 0, (byte) 0,
                                    hand2.seat == hand2.table.winnerSeat ? (byte) 0 : (byte) 1);
                            posY -= 24;
                        }
                    break;
                }
                default:
                    break;
            }
        }

        // Buttons are drawn from buttonImage1 in 25 px cells in the same order as their
        // rectangles; the options button is always present.
        if (this.buttonImage1 != null) {
            if (this.claimPhase)
                gfx.drawImage(this.buttonImage1, 199, 264, 224, 289, 0, 0, 25, 25, this);
            if (this.canChow)
                gfx.drawImage(this.buttonImage1, 224, 264, 249, 289, 25, 0, 50, 25, this);
            // Chow option buttons come from buttonImage2 and follow the x positions updateActions
            // packed.
            for (byte ck = 0; ck < 3; ck++) {
                if (this.chowOptions[ck]) {
                    gfx.drawImage(this.buttonImage2, this.chowOptionRects[ck].x, this.chowOptionRects[ck].y,
                            this.chowOptionRects[ck].x + this.chowOptionRects[ck].width,
                            this.chowOptionRects[ck].y + this.chowOptionRects[ck].height,
                            ck * 25, 0, (ck + 1) * 25, 25, this);
                }
            }
            if (this.canPung)
                gfx.drawImage(this.buttonImage1, 249, 264, 274, 289, 50, 0, 75, 25, this);
            if (this.canKong)
                gfx.drawImage(this.buttonImage1, 274, 264, 299, 289, 75, 0, 100, 25, this);
            for (byte sk = 0; sk < 3; sk++) {
                if (this.selfKongOptions[sk]) {
                    // Self-kong buttons show the candidate tile itself, cut from the tile sheet in
                    // 24×32 cells, 9 per row; e.g. frame 10 is read from x 24, y 32.
                    DiscSprite ts = this.tiles[this.claimTiles[sk]];
                    Rectangle br = this.selfKongRects[sk];
                    gfx.drawImage(ts.board.tileImage, br.x, br.y, br.x + br.width, br.y + br.height,
                            ts.frame % 9 * 24, ts.frame / 9 << 5,
                            ts.frame % 9 * 24 + 24, (ts.frame / 9 << 5) + 32, null);
                }
            }
            if (this.canWin)
                gfx.drawImage(this.buttonImage1, 299, 264, 324, 289, 100, 0, 125, 25, this);
            gfx.drawImage(this.buttonImage1, 324, 264, 349, 289, 125, 0, 150, 25, this);
        }

        Rectangle activeR = null;
        // The options box is painted over the table each frame while open; it shows the draft
        // value, not the live one.
        if (this.optionsOpen) {
            // ── 绘制：选项框 ──
            // 窗口底框
            gfx.setColor(Color.lightGray);
            gfx.fill3DRect(this.optionsBox.x, this.optionsBox.y, this.optionsBox.width, this.optionsBox.height, true);

            // 标题
            gfx.setColor(Color.black);
            gfx.setFont(this.titleFont2);
            gfx.drawString("< MAHJONG OPTION >", this.optionsBox.x + 40, this.optionsBox.y + 20);

            // 行 1：最少番数，不可修改时显示为白色
            gfx.setFont(this.monoFont);
            // The same condition gates clicks on the row in handleClick and the hand cursor in
            // updateCursor; the three must be changed together.
            if (this.turnState == 1 && this.discardCount == 0 && this.currentPlayer == 0 && !this.partnerMode) {
                gfx.setColor(Color.black);
            } else {
                gfx.setColor(Color.white);
            }
            gfx.drawString("Minimum Fans: ", this.optionsBox.x + 10, this.optionsBox.y + 50);
            gfx.drawString("0", this.optionsBox.x + 120, this.optionsBox.y + 50);
            gfx.drawString("1", this.optionsBox.x + 150, this.optionsBox.y + 50);
            gfx.drawString("2", this.optionsBox.x + 180, this.optionsBox.y + 50);
            gfx.drawString("3", this.optionsBox.x + 210, this.optionsBox.y + 50);
            // Underlines the draft choice; the underline uses minFanRects, which sit under the
            // digits drawn at x +120 to +210.
            if (this.minFansDraft >= 0 && this.minFansDraft <= 3) {
                activeR = this.minFanRects[this.minFansDraft];
            }
            gfx.drawLine(activeR.x, activeR.y + activeR.height, activeR.x + activeR.width, activeR.y + activeR.height);

            // 行 2：Loss Pay，始终显示为白色
            gfx.setColor(Color.white);
            // This row has no rectangles and no click handling.
            gfx.drawString("Loss Pay:", this.optionsBox.x + 10, this.optionsBox.y + 80);
            gfx.drawString("Yes", this.optionsBox.x + 120, this.optionsBox.y + 80);
            gfx.drawString("No", this.optionsBox.x + 180, this.optionsBox.y + 80);

            // 行 3：自动跳过
            gfx.setColor(Color.black);
            gfx.drawString("AutoPass:", this.optionsBox.x + 10, this.optionsBox.y + 110);
            gfx.drawString("Yes", this.optionsBox.x + 120, this.optionsBox.y + 110);
            gfx.drawString("No", this.optionsBox.x + 180, this.optionsBox.y + 110);
            Rectangle r = this.autoPass ? this.autoPassYesRect : this.autoPassNoRect;
            gfx.drawLine(r.x, r.y + r.height, r.x + r.width, r.y + r.height);

            // 底部 OK + Cancel
            this.drawButton(gfx, this.okRect, "OK", true);
            this.drawButton(gfx, this.cancelRect, "Cancel", true);
        }

        // Result box: winner's name and fan glyphs plus one line per scoring feature on the left,
        // four score columns on the right of the divider.
        if (this.phase == 3) {
            gfx.setColor(Color.lightGray);
            gfx.fill3DRect(this.optionsBox.x, this.optionsBox.y, this.optionsBox.width, this.optionsBox.height, true);
            gfx.setColor(Color.black);
            // Divider 68 px from the right edge, just left of where the score columns start.
            gfx.drawLine(this.optionsBox.x + this.optionsBox.width - 68, this.optionsBox.y + 1,
                    this.optionsBox.x + this.optionsBox.width - 68, this.optionsBox.y + this.optionsBox.height - 1);
            if (this.winnerSeat >= 0) {
                TileHand hand = this.hands[this.winnerSeat];
                Graphics gfx2 = gfx;
                int fanX = this.optionsBox.x + 10;
                int y = this.optionsBox.y + 20;
                int score = fanX;
                TileHand hand2 = hand;
                // 绘制：胜者名字与番数
                gfx2.setColor(Color.black);
                gfx2.setFont(hand2.table.boldFont);
                // An empty seat is shown as "Robot Baby 1", here and in the side panel.
                gfx2.drawString(hand2.table.frame.currentPlayer.table.players[hand2.table.winnerSeat] == null
                                ? "Robot Baby 1"
                                : hand2.table.frame.currentPlayer.table.players[hand2.table.winnerSeat].label,
                        score, y);
                score += gfx2.getFontMetrics()
                        .stringWidth(hand2.table.frame.currentPlayer.table.players[hand2.table.winnerSeat] == null
                                ? "Robot Baby 1"
                                : hand2.table.frame.currentPlayer.table.players[hand2.table.winnerSeat].label)
                        + 5;
                // When the winner is prevailingSeat, glyphs 12 and 13 go first.
                if (hand2.table.prevailingSeat == hand2.table.winnerSeat) {
                    hand2.table.drawNumber(gfx2, 12, score, y - 16);
                    score += 17;
                    hand2.table.drawNumber(gfx2, 13, score, y - 16);
                    score += 17;
                }
                // The fan count is spelled with digit glyphs: 30 or more shows glyph 14; 10–29
                // shows the tens glyph (only when tens > 1), glyph 9, then the units glyph; e.g.
                // 23 gives glyphs 1, 9, 2, and 7 gives glyph 6.
                if (hand2.table.points >= 30) {
                    hand2.table.drawNumber(gfx2, 14, score, y - 16);
                    score += 17;
                } else if (hand2.table.points > 9) {
                    if (hand2.table.points / 10 > 1) {
                        hand2.table.drawNumber(gfx2, hand2.table.points / 10 - 1, score, y - 16);
                        score += 17;
                    }
                    hand2.table.drawNumber(gfx2, 9, score, y - 16);
                    score += 17;
                    if (hand2.table.points % 10 != 0) {
                        hand2.table.drawNumber(gfx2, hand2.table.points % 10 - 1, score, y - 16);
                        score += 17;
                    }
                } else if (hand2.table.points > 0) {
                    hand2.table.drawNumber(gfx2, hand2.table.points % 10 - 1, score, y - 16);
                    score += 17;
                }
                // No fans shows glyphs 10 and 11; otherwise glyph 17 closes the line.
                if (hand2.table.points == 0) {
                    hand2.table.drawNumber(gfx2, 10, score, y - 16);
                    score += 17;
                    hand2.table.drawNumber(gfx2, 11, score, y - 16);
                } else {
                    hand2.table.drawNumber(gfx2, 17, score, y - 16);
                }
                // 绘制：逐行列出番种
                TileHand hand3 = this.hands[this.winnerSeat];
                Graphics gfx3 = gfx;
                int x2 = this.optionsBox.x + 10;
                int ty = this.optionsBox.y + 35;
                int tx = x2;
                TileHand hand4 = hand3;
                gfx3.setColor(Color.black);
                gfx3.setFont(hand4.table.boldFont);
                if (hand4.isFirstDraw()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 41, 11, -1, -1, -1, -1, 14, 17);
                    ty += 20;
                }
                if (hand4.isSevenPairs()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 42, 11, -1, -1, -1, -1, 14, 17);
                    ty += 20;
                }
                if (hand4.isSevenPairsOpen()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 43, 11, -1, -1, -1, -1, 14, 17);
                    ty += 20;
                }
                if (hand4.isKokushi()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 9, 2, 40, -1, -1, -1, 14, 17);
                    ty += 20;
                }
                if (hand4.isAllHonors()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 44, 0, 24, -1, -1, -1, 14, 17);
                    ty += 20;
                }
                if (hand4.isAllTriplets()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 15, 2, 27, -1, -1, -1, 14, 17);
                    ty += 20;
                }
                // Only hand types 0 and 1 add a line; any other value adds none.
                switch (hand4.getHandType()) {
                    case 0: {
                        hand4.table.drawFanLine(gfx3, tx, ty, 22, 0, 24, -1, -1, -1, 6, 17);
                        ty += 20;
                        break;
                    }
                    case 1: {
                        hand4.table.drawFanLine(gfx3, tx, ty, 23, 0, 24, -1, -1, -1, 2, 17);
                        ty += 20;
                        break;
                    }
                    default:
                        break;
                }
                if (hand4.isMixedSets()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 16, 2, 27, -1, -1, -1, 2, 17);
                    ty += 20;
                }
                if (hand4.hasNoPairs()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 19, 19, 11, -1, -1, -1, 2, 17);
                    ty += 20;
                }
                if (hand4.hasFourFirstType()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 18, 11, -1, -1, -1, -1, 0, 17);
                    ty += 20;
                }
                if (hand4.countPeopleTiles() > 0) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 30, 33, -1, -1, -1, -1,
                            hand4.countPeopleTiles() - 1, 17);
                    ty += 20;
                }
                // Pair count shows only when neither the mixed-sets nor the all-triplets line
                // applies.
                if (hand4.countPairs((byte) 1) > 0 && !hand4.isMixedSets() & !hand4.isAllTriplets()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, hand4.countPairs((byte) 1) - 1, 27, -1, -1, -1, -1,
                            hand4.countPairs((byte) 1) - 1, 17);
                    ty += 20;
                }
                if (hand4.countFlowers() > 0) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 30, 21, -1, -1, -1, -1,
                            hand4.countFlowers() - 1, 17);
                    ty += 20;
                }
                if (hand4.hasFourWinds()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 0, 25, 21, -1, -1, -1, 0, 17);
                    ty += 20;
                }
                if (hand4.hasFourDragons()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 0, 25, 21, -1, -1, -1, 0, 17);
                    ty += 20;
                }
                if (hand4.hasFourSecondThirdType()) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 20, 21, -1, -1, -1, -1, 0, 17);
                    ty += 20;
                }
                if (hand4.table.prevailingSeat == hand4.table.winnerSeat) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 12, 13, -1, -1, -1, -1, 0, 17);
                    ty += 20;
                }
                // Consecutive kongs show as one line whose last glyph is the count minus one.
                if (hand4.table.flowerCount > 0) {
                    hand4.table.drawFanLine(gfx3, tx, ty, 38, 39, 21, -1, -1, -1,
                            hand4.table.flowerCount - 1, 17);
                    ty += 20;
                }
                // An empty wall adds a final line and does not advance ty.
                if (hand4.table.wallPosition <= 0)
                    hand4.table.drawFanLine(gfx3, tx, ty, 34, 35, 36, 37, -1, -1, 0, 17);
            } else {
                // Without a winner, only glyphs 31 and 32 are drawn, in the fourth and fifth
                // cells.
                this.drawFanLine(gfx, this.optionsBox.x + 40, this.optionsBox.y + 80, -1, -1, -1, 31, 32, -1, -1, -1);
            }
            // One score column per table seat, 55 px apart, in seat order rather than screen
            // order.
            this.drawSeatScore(gfx, (byte) 0, this.optionsBox.x + this.optionsBox.width - 65, this.optionsBox.y + 10);
            this.drawSeatScore(gfx, (byte) 1, this.optionsBox.x + this.optionsBox.width - 65, this.optionsBox.y + 65);
            this.drawSeatScore(gfx, (byte) 2, this.optionsBox.x + this.optionsBox.width - 65, this.optionsBox.y + 120);
            this.drawSeatScore(gfx, (byte) 3, this.optionsBox.x + this.optionsBox.width - 65, this.optionsBox.y + 175);
            // The button's text is black only while the new-game offer is open.
            this.drawButton(gfx, this.newGameRect, "New Game", this.newGameOffered);
        }

        // Side panel: the three other seats top to bottom in screen order via screenSeatInverse,
        // 109 px apart, each with picture, name and score; the local seat's name and score sit at
        // the bottom.
        if (this.frame.currentPlayer.table != null) {
            gfx.setFont(Assets.tinyFont);
            byte drawn = 0;
            int px = GameConfig.width - 80;
            for (byte i = 0; i < 4; i++) {
                byte seat = this.screenSeatInverse[i];
                if (seat != this.currentPlayer) {
                    int py = drawn * 109;
                    if (this.frame.currentPlayer.table.players[seat] != null)
                        gfx.drawImage(Assets.suitImages[this.frame.currentPlayer.table.players[seat].imageIndex],
                                GameConfig.width - 68 - 3, py + 2, 68, 76, this);
                    else
                        GraphicsUtil.drawCrossedBox(gfx, GameConfig.width - 68 - 3, py + 2, 68, 76);
                    this.drawSeatName(gfx, seat, px + 13, py + 80);
                    gfx.setColor(Color.black);
                    gfx.fill3DRect(px + 33, py + 94, 44, 12, false);
                    gfx.setColor(Color.white);
                    gfx.drawString(Integer.toString(this.scores[seat]), px + 35,
                            py + 94 + GraphicsUtil.textBaseline(gfx, 10));
                    drawn++;
                }
            }
            int py = GameConfig.height - 33;
            this.drawSeatName(gfx, this.currentPlayer, px + 13, py + 3);
            gfx.setColor(Color.black);
            gfx.fill3DRect(px + 33, py + 18, 44, 12, false);
            gfx.setColor(Color.white);
            gfx.drawString(Integer.toString(this.scores[this.currentPlayer]), px + 35,
                    py + 18 + GraphicsUtil.textBaseline(gfx, 10));
        }

        // Single copy of the finished buffer to the screen.
        g.drawImage(this.frame.logStream, 0, 0, this);
    }

    /**
     * Draws a raised grey button with its label centred; a disabled button only changes the text
     * to white.
     */
    private void drawButton(Graphics gfx, Rectangle r, String text, boolean enabled) {
        gfx.setFont(this.smallFont4);
        gfx.setColor(Color.lightGray);
        gfx.fill3DRect(r.x, r.y, r.width, r.height, true);
        if (enabled)
            gfx.setColor(Color.black);
        else
            gfx.setColor(Color.white);
        gfx.drawString(text, r.x + GraphicsUtil.centeredTextX(gfx, text, r.width), r.y + GraphicsUtil.textBaseline(gfx, r.height));
    }

    /**
     * Copies glyph n from charImage2, a grid of 16 px cells, 10 per row: n = 23 reads source (48,
     * 32). Values outside 0–99 draw nothing, which is why callers pass -1 for a blank cell.
     */
    final void drawNumber(Graphics gfx, int n, int x, int y) {
        if (n < 0 || n > 99)
            return;
        if (this.charImage2 == null)
            return;
        gfx.drawImage(this.charImage2, x, y, x + 16, y + 16, 16 * (n % 10), 16 * (n / 10), 16 * (n % 10 + 1),
                16 * (n / 10 + 1), this);
    }

    // ── 画一行番种说明：每格一个字图，第六格总是空白 ──
    final void drawFanLine(Graphics gfx, int startX, int y, int n1, int n2, int n3, int n4,
            int n5, int n6, int n7, int n8) {
        // Eight cells 17 px apart starting at startX; the sixth cell always receives -1, so n6 is
        // never drawn.
        this.drawNumber(gfx, n1, startX, y);
        startX += 17;
        this.drawNumber(gfx, n2, startX, y);
        startX += 17;
        this.drawNumber(gfx, n3, startX, y);
        startX += 17;
        this.drawNumber(gfx, n4, startX, y);
        startX += 17;
        this.drawNumber(gfx, n5, startX, y);
        startX += 17;
        this.drawNumber(gfx, -1, startX, y);
        startX += 17;
        this.drawNumber(gfx, n7, startX, y);
        startX += 17;
        this.drawNumber(gfx, n8, startX, y);
    }

    private void drawSeatName(Graphics gfx, byte seat, int x, int y) {
        // The seat whose turn it is gets a white, raised box with red text; other seats a black,
        // sunken box with white text.
        boolean own = seat == this.ownSeat;
        gfx.setFont(this.tinyFont2);
        gfx.setColor(own ? Color.white : Color.black);
        gfx.fill3DRect(x, y, 64, 12, own);
        gfx.setColor(own ? Color.red : Color.white);
        if (this.frame.currentPlayer.table.players[seat] == null)
            gfx.drawString("Robot Baby 1", x + 1, y + GraphicsUtil.textBaseline(gfx, 10));
        else
            gfx.drawString(this.frame.currentPlayer.table.players[seat].label, x + 1,
                    y + GraphicsUtil.textBaseline(gfx, 10));
    }

    private void drawSeatScore(Graphics gfx, byte seat, int x, int y) {
        // The column reads before, change, a rule, then after: with scores[seat] = 100 and a
        // change of -8 it shows 108, -8, 100. The change is 0 when there is no winner.
        short bonus = 0;
        gfx.setFont(this.monoFont);
        gfx.drawString(this.frame.currentPlayer.table.players[seat] == null ? "Robot Baby 1"
                : this.frame.currentPlayer.table.players[seat].label, x, y);
        if (this.winnerSeat != -1) {
            // The larger column applies to prevailingSeat and, when the winner is prevailingSeat,
            // to every seat.
            bonus = tileScore(this.points, seat == this.winnerSeat, seat == this.prevailingSeat || this.winnerSeat == this.prevailingSeat);
        }
        gfx.setFont(this.monoFont);
        // Every number is right-aligned in a 60 px column by subtracting its string width.
        gfx.drawString(Integer.toString(this.scores[seat] - bonus), x
                + (60 - gfx.getFontMetrics().stringWidth(Integer.toString(this.scores[seat] - bonus))),
                y + 13);
        if (bonus > 0) {
            gfx.setColor(Color.red);
            gfx.drawString("+" + Integer.toString(bonus), x
                    + (60 - gfx.getFontMetrics().stringWidth("+" + Integer.toString(bonus))), y + 24);
            gfx.setColor(Color.black);
        } else {
            gfx.drawString(Integer.toString(bonus),
                    x + (60 - gfx.getFontMetrics().stringWidth(Integer.toString(bonus))), y + 24);
        }
        gfx.drawLine(x, y + 28, x + 60, y + 28);
        gfx.drawString(Integer.toString(this.scores[seat]),
                x + (60 - gfx.getFontMetrics().stringWidth(Integer.toString(this.scores[seat]))), y + 37);
    }

    @Override
    public final void refresh() {
        // Drops all images and the special cursor; paint's null checks then skip those layers
        // until assets are loaded again.
        setCursor(Cursor.getDefaultCursor());
        this.backgroundImage = null;
        this.tileImage = null;
        this.tileImageFilteredA = null;
        this.tileImageFilteredB = null;
        this.tileImageFilteredC = null;
        this.charImage1 = null;
        this.charImage2 = null;
        this.buttonImage1 = null;
        this.buttonImage2 = null;
    }

    @Override public final void onSeatChanged(byte reason) {}
    
    // ── 鼠标位于可点击处时显示手型光标 ──
    private void updateCursor(int mx, int my) {
        // Uses the same tests as handleClick so that the hand cursor (12) appears only over
        // targets a click would act on; everything else falls through to the default cursor at the
        // end.
        if (this.optionsOpen) {
            if (GraphicsUtil.rectContains(mx, my, this.okRect) || GraphicsUtil.rectContains(mx, my, this.cancelRect) || GraphicsUtil.rectContains(mx, my, this.autoPassYesRect) || GraphicsUtil.rectContains(mx, my, this.autoPassNoRect)) {
                setCursor(Cursor.getPredefinedCursor(12));
                return;
            }
            if (this.turnState == 1 && this.discardCount == 0 && this.currentPlayer == 0 && !this.partnerMode) {
                for (byte gi = 0; gi < 4; gi++) {
                    if (GraphicsUtil.rectContains(mx, my, minFanRects[gi])) {
                        setCursor(Cursor.getPredefinedCursor(12));
                        return;
                    }
                }
            }
        } else {
            if (this.newGameOffered && GraphicsUtil.rectContains(mx, my, this.optionsBox)) {
                setCursor(Cursor.getPredefinedCursor(12));
                return;
            }
            if (GraphicsUtil.rectContains(mx, my, this.optionsRect)) {
                setCursor(Cursor.getPredefinedCursor(12));
                return;
            }
            if (this.phase == 2 && this.ownSeat != this.currentPlayer ) {
                if (this.claimPhase
                        && (GraphicsUtil.rectContains(mx, my, this.claimRect) || GraphicsUtil.rectContains(mx, my, this.claimAreaRect))) {
                    // With AutoPass on and nothing claimable, the pass area gets no hand cursor
                    // because handleClick ignores clicks there.
                    if (!autoPass || !claimPhase || canChow || canPung || canKong || canWin) {
                        setCursor(Cursor.getPredefinedCursor(12));
                        return;
                    }
                } else if (this.canChow && !this.chowOptions[0] && !this.chowOptions[1] && !this.chowOptions[2]
                        && GraphicsUtil.rectContains(mx, my, this.chowRect)) {
                    if (this.hands[this.currentPlayer].isSequenceAt(this.selectedTile, (byte) 0)) {
                        setCursor(Cursor.getPredefinedCursor(12)); return; 
                    } else if (this.hands[this.currentPlayer].isSequenceAt(this.selectedTile, (byte) 1)) {
                        setCursor(Cursor.getPredefinedCursor(12)); return; 
                    } else if (this.hands[this.currentPlayer].isSequenceAt(this.selectedTile, (byte) 2)) {
                        setCursor(Cursor.getPredefinedCursor(12)); return; 
                    }
                } else if (this.chowOptions[0] && GraphicsUtil.rectContains(mx, my, this.chowOptionRects[0])) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                } else if (this.chowOptions[1] && GraphicsUtil.rectContains(mx, my, this.chowOptionRects[1])) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                } else if (this.chowOptions[2] && GraphicsUtil.rectContains(mx, my, this.chowOptionRects[2])) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                } else if (this.canPung
                        && GraphicsUtil.rectContains(mx, my, this.pongRect)
                        && this.hands[this.currentPlayer].isDuplicate(this.selectedTile)) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                } else if (this.canKong
                        && GraphicsUtil.rectContains(mx, my, this.kongRect)
                        && this.hands[this.currentPlayer].isUseful(this.selectedTile)) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                } else if (this.canWin && GraphicsUtil.rectContains(mx, my, this.huRect)) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                }
            } else if (this.phase == 1 && this.ownSeat == this.currentPlayer) {
                if (this.canKong && !this.selfKongOptions[0] && !this.selfKongOptions[1] && !this.selfKongOptions[2]
                        && GraphicsUtil.rectContains(mx, my, this.kongRect)) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                } else if (this.selfKongOptions[0] && GraphicsUtil.rectContains(mx, my, this.selfKongRects[0])) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                } else if (this.selfKongOptions[1] && GraphicsUtil.rectContains(mx, my, this.selfKongRects[1])) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                } else if (this.selfKongOptions[2] && GraphicsUtil.rectContains(mx, my, this.selfKongRects[2])) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                } else if (this.canWin && GraphicsUtil.rectContains(mx, my, this.huRect)) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                } else if (this.findTileAt(this.currentPlayer, mx, my) != -1) {
                    setCursor(Cursor.getPredefinedCursor(12)); return; 
                }
            }
        }
        setCursor(Cursor.getDefaultCursor());
    }

    // ── 根据当前阶段计算可用操作 ──
    private void updateActions() {
        // Starts from all flags cleared; a watcher never gets any action.
        this.clearActions();
        if (partnerMode)
            return;
        if (phase == 1) {
            if (ownSeat == currentPlayer) {
                this.discardReady = true;
                // collectCandidates fills claimTiles; when it reports at least one kong, the kong
                // button appears.
                if (hands[this.currentPlayer].collectCandidates()) {
                    this.canKong = true;
                    byte tmpCount = 0;
                    for (byte i = 0; i < 3; i++)
                        if (hands[this.currentPlayer].table.claimTiles[i] >= 0)
                            tmpCount++;
                    // With a single candidate the plain kong button sends claimTiles[0]; with two
                    // or more each candidate gets its own button.
                    if (tmpCount > 1)
                        for (byte i = 0; i < 3; i++)
                            if (this.claimTiles[i] >= 0)
                                this.selfKongOptions[i] = true;
                }
                // tryImprove(-1) tests the hand as it stands, with no extra tile, for a self-drawn
                // win.
                if (hands[this.currentPlayer].tryImprove((short) -1))
                    this.canWin = true;
            }
        } else if (phase == 2) {
            if (ownSeat == currentPlayer) {
                clearActions();
                return;
            }
            this.claimPhase = true;
            // Chow is offered only when the local seat number is one less, mod 4, than the
            // discarder's; e.g. a discard from seat 0 can be chowed by seat 3.
            if (currentPlayer == (4 + ownSeat - 1) % 4) {
                if (hands[currentPlayer].isSequenceAt(selectedTile, (byte) -1))
                    this.canChow = true;
                for (byte i = 0; i < 3; i++)
                    if (hands[currentPlayer].isSequenceAt(selectedTile, i))
                        this.chowOptions[i] = true;
                // With exactly one possible position the option flags are cleared and the plain
                // chow button covers it; with two or three, the choices are shown as separate
                // buttons.
                if ((this.chowOptions[0] && !this.chowOptions[1] && !this.chowOptions[2])
                        || (!this.chowOptions[0] && this.chowOptions[1] && !this.chowOptions[2])
                        || (!this.chowOptions[0] && !this.chowOptions[1] && this.chowOptions[2])) {
                    this.chowOptions[2] = this.chowOptions[1] = this.chowOptions[0] = false;
                } else {
                    // Active options are packed from the pass button's x in 25 px steps; e.g.
                    // options 0 and 2 get x 199 and 224.
                    int x = this.claimRect.x;
                    for (byte i = 0; i < 3; i++)
                        if (this.chowOptions[i]) {
                            this.chowOptionRects[i].x = x;
                            x += 25;
                        }
                }
            }
            // Pung, kong and win are checked against the discard for any seat, not only the next
            // one.
            if (hands[this.currentPlayer].isDuplicate(this.selectedTile))
                this.canPung = true;
            if (hands[this.currentPlayer].isUseful(this.selectedTile))
                this.canKong = true;
            // tryImprove with the discard tests whether taking it would complete a win.
            if (this.hands[this.currentPlayer].tryImprove(this.selectedTile)) {
                this.canWin = true;
            }
        }
    }

    @Override
    public final void update(Graphics gfx) {
        // Skips AWT's default background clear before paint; paint already fills the whole buffer.
        paint(gfx);
    }

    final void handleClick(MouseEvent e) {
        // While the options box is open it takes every click; the game actions below are only
        // reached when it is closed.
        int mx = e.getX();
        int my = e.getY();
        if (this.optionsOpen) {
            if (GraphicsUtil.rectContains(mx, my, this.cancelRect)) {
                this.optionsOpen = false;
            }
            if (GraphicsUtil.rectContains(mx, my, this.okRect)) {
                // 番数有变化时才发送给服务端
                if (this.minFansDraft != this.minFans) {
                    // Only a changed value is sent, as a type 10 message carrying the new minimum
                    // in the first tile field.
                    this.frame.sendBytes(PacketFactory.build(this.currentPlayer, (byte) 10, (byte) 31, (short) this.minFansDraft, (short) 0, (short) 0, (short) 0));
                    this.minFans = this.minFansDraft;
                }
                this.optionsOpen = false;
            }
            if (GraphicsUtil.rectContains(mx, my, this.autoPassYesRect)) {
                this.autoPass = true;
            }
            if (GraphicsUtil.rectContains(mx, my, this.autoPassNoRect)) {
                this.autoPass = false;
            }
            // 番数只能在第一局开始前由 0 号座位修改
            if (this.turnState == 1 && this.discardCount == 0 && this.currentPlayer == 0 && !this.partnerMode) {
                // The draft changes only when the row is editable; it is committed by OK or
                // dropped by Cancel.
                for (byte gi = 0; gi < 4; gi++) {
                    if (GraphicsUtil.rectContains(mx, my, this.minFanRects[gi])) {
                        this.minFansDraft = gi;
                    }
                }
            }
            this.repaint(this.optionsBox.x, this.optionsBox.y, this.optionsBox.width, this.optionsBox.height);
            return;
        }
        // Opening the box starts the draft from the live value.
        if (GraphicsUtil.rectContains(mx, my, this.optionsRect)) {
            this.optionsOpen = true;
            this.minFansDraft = this.minFans;
            this.repaint(this.optionsBox.x, this.optionsBox.y, this.optionsBox.width, this.optionsBox.height);
            return;
        }
        // Watchers can use the options box but take no game action.
        if (partnerMode)
            return;
        // Game state is also changed by the synchronized server methods, so these reads and sends
        // are done under the same lock.
        synchronized (this) {
            if (this.newGameOffered && GraphicsUtil.rectContains(mx, my, this.optionsBox)) {
                this.newGameOffered = false;
                this.repaint(this.newGameRect.x, this.newGameRect.y, this.newGameRect.width, this.newGameRect.height);
                // Only the robot-hosting client proposes the next dealer and wind; others send -1.
                // If someone other than the dealer won, the dealer becomes (dealer + 3) % 4 and
                // the wind advances when that new dealer is seat 0: dealer 1, winner 2 gives
                // dealer 0 and wind + 1; a dealer win keeps both.
                this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 2, (byte) 21, this.isStarted ? (this.winnerSeat != -1 && this.winnerSeat != this.dealerSeat ? ((this.dealerSeat + 3) % 4 == 0 ? (short) ((this.roundWind + 1) % 4) : (short) this.roundWind) : (short) this.roundWind) : (short) -1, this.isStarted ? ((this.winnerSeat != -1 && this.winnerSeat != this.dealerSeat) ? (short) ((this.dealerSeat + 3) % 4) : (short) this.dealerSeat) : (short) -1, (short) -1, (short) -1));
                return;
            }
            if (this.phase == 2 && this.ownSeat != this.currentPlayer ) {
                // A seat that already declared on this discard gets no second action.
                if (this.declared[this.currentPlayer])
                    return;
                // 自动跳过时，没有可宣告的操作就不处理点击
                if (autoPass && claimPhase && !canChow && !canPung && !canKong && !canWin) {
                    return;
                }
                if (this.claimPhase
                        && (GraphicsUtil.rectContains(mx, my, this.claimRect) || GraphicsUtil.rectContains(mx, my, this.claimAreaRect))) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 1, (short) 0, (short) 0, (short) 0, (short) 0));
                    return;
                }
                if (this.canChow && !this.chowOptions[0] && !this.chowOptions[1] && !this.chowOptions[2]
                        && GraphicsUtil.rectContains(mx, my, this.chowRect)) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    // The packet carries the two hand tiles around the discard and then the
                    // discard itself: option 0 sends offsets +1 and +2, option 1 sends -1 and +1,
                    // option 2 sends -2 and -1.
                    if (hands[currentPlayer].isSequenceAt(selectedTile, (byte) 0))
                        this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 2, hands[currentPlayer].tileAtOffset(selectedTile, (byte) 1), hands[currentPlayer].tileAtOffset(selectedTile, (byte) 2), selectedTile, (short) -1));
                    else if (hands[currentPlayer].isSequenceAt(selectedTile, (byte) 1))
                        this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 2, hands[currentPlayer].tileAtOffset(selectedTile, (byte) -1), hands[currentPlayer].tileAtOffset(selectedTile, (byte) 1), selectedTile, (short) -1));
                    else if (hands[currentPlayer].isSequenceAt(selectedTile, (byte) 2))
                        this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 2, hands[currentPlayer].tileAtOffset(selectedTile, (byte) -2), hands[currentPlayer].tileAtOffset(selectedTile, (byte) -1), selectedTile, (short) -1));
                    return;
                }
                if (this.chowOptions[0] && GraphicsUtil.rectContains(mx, my, this.chowOptionRects[0])) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 2, hands[currentPlayer].tileAtOffset(selectedTile, (byte) 1), hands[currentPlayer].tileAtOffset(selectedTile, (byte) 2), selectedTile, (short) -1));
                    return;
                }
                if (this.chowOptions[1] && GraphicsUtil.rectContains(mx, my, this.chowOptionRects[1])) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 2, hands[currentPlayer].tileAtOffset(selectedTile, (byte) -1), hands[currentPlayer].tileAtOffset(selectedTile, (byte) 1), selectedTile, (short) -1));
                    return;
                }
                if (this.chowOptions[2] && GraphicsUtil.rectContains(mx, my, this.chowOptionRects[2])) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 2, hands[currentPlayer].tileAtOffset(selectedTile, (byte) -2), hands[currentPlayer].tileAtOffset(selectedTile, (byte) -1), selectedTile, (short) -1));
                    return;
                }
                if (this.canPung
                        && GraphicsUtil.rectContains(mx, my, this.pongRect)
                        && this.hands[this.currentPlayer].isDuplicate(this.selectedTile)) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    // Pung and kong on a discard send only the code; endRound works out the tiles
                    // from the discard history.
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 3, (short) 0, (short) 0, (short) 0, (short) -1));
                    return;
                }
                if (this.canKong
                        && GraphicsUtil.rectContains(mx, my, this.kongRect)
                        && this.hands[this.currentPlayer].isUseful(this.selectedTile)) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 4, (short) 0, (short) 0, (short) 0, (short) -1));
                    return;
                }
                if (this.canWin && GraphicsUtil.rectContains(mx, my, this.huRect)) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    // One score per seat: the winner gets the positive table, the discarder
                    // (ownSeat) the larger losing value and the rest the smaller; with 2 fans that
                    // is 16, -8, -4, -4.
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 1, (byte) 5, tileScore(this.hands[currentPlayer].score, currentPlayer == 0, this.ownSeat == 0),
                            tileScore(this.hands[currentPlayer].score, currentPlayer == 1, this.ownSeat == 1),
                            tileScore(this.hands[currentPlayer].score, currentPlayer == 2, this.ownSeat == 2),
                            tileScore(this.hands[currentPlayer].score, currentPlayer == 3, this.ownSeat == 3)));
                    return;
                }
            } else if (this.phase == 1 && this.ownSeat == this.currentPlayer) {
                if (this.canKong && !this.selfKongOptions[0] && !this.selfKongOptions[1] && !this.selfKongOptions[2]
                        && GraphicsUtil.rectContains(mx, my, this.kongRect)) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    // Self kong sends the chosen candidate tile; the plain button always uses the
                    // first entry.
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 0, (byte) 4, this.claimTiles[0], (short) 0,
                            (short) 0, (short) -1));
                    return;
                }
                if (this.selfKongOptions[0] && GraphicsUtil.rectContains(mx, my, this.selfKongRects[0])) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 0, (byte) 4, this.claimTiles[0], (short) 0,
                            (short) 0, (short) -1));
                    return;
                }
                if (this.selfKongOptions[1] && GraphicsUtil.rectContains(mx, my, this.selfKongRects[1])) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 0, (byte) 4, this.claimTiles[1], (short) 0,
                            (short) 0, (short) -1));
                    return;
                }
                if (this.selfKongOptions[2] && GraphicsUtil.rectContains(mx, my, this.selfKongRects[2])) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 0, (byte) 4, this.claimTiles[2], (short) 0,
                            (short) 0, (short) -1));
                    return;
                }
                if (this.canWin && GraphicsUtil.rectContains(mx, my, this.huRect)) {
                    this.clearActions();
                    this.repaint(199, 264, 125, 25);
                    // Self-drawn win uses the larger column for every seat, e.g. 2 fans give 24 to
                    // the winner and -8 to each of the three others.
                    this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 0, (byte) 5, tileScore(this.hands[currentPlayer].score, currentPlayer == 0, true), tileScore(this.hands[currentPlayer].score, currentPlayer == 1, true), tileScore(this.hands[currentPlayer].score, currentPlayer == 2, true), tileScore(this.hands[currentPlayer].score, currentPlayer == 3, true)));
                    return;
                }
                if (this.discardReady) {
                    // The discard sends the clicked tile id; the hand is only updated when the
                    // server's discard message comes back through endRound.
                    short tfc = this.findTileAt(this.currentPlayer, mx, my);
                    if (tfc != -1) {
                        this.clearActions();
                        this.repaint(199, 264, 125, 25);
                        this.frame.sendBytes(PacketFactory.build(currentPlayer, (byte) 0, (byte) 0, tfc, (short) 0, (short) 0, (short) -1));
                        return;
                    }
                }
            }
        }
    }

    final void handleMove(MouseEvent e) {
        // Position is stored before the cursor update so later state changes can reuse it.
        this.mouseX = e.getX();
        this.mouseY = e.getY();
        updateCursor(mouseX, mouseY);
    }
    
}
