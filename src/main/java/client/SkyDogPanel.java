/*
 * Runs the client side of a four-seat trick-taking card table: it draws the hands, tricks, seats
 * and scores, and turns mouse clicks into card plays and seat requests. Incoming packets are read
 * in endRound, which dispatches on a command byte. A deal arrives through nextTurn. Outgoing
 * packets are built in the shared ParamBuffer and sent through PacketFactory.build(33, command,
 * seat, buffer). The seat whose turn it is lives in ownSeat, and advancing it after every play is
 * what drives whose turn it is. Empty seats are played by PlayOutSearch timers, created only on
 * the client whose hasTurn is true. A late joiner's state is restored by a command-2 request,
 * answered with a command-3 snapshot from the client whose turn comes up next.
 */
package client;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import app.ArchiveLoader;
import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import app.ParamBuffer;
import app.BridgePlayer;

public final class SkyDogPanel extends AbstractGamePanel implements ActionListener, ItemListener
{
    /**
     * Holds the hands, the tricks, the lead seat and the per-seat counters. It is filled by the
     * deal and snapshot packets and changed by every card play.
     */
    BridgePlayer           roundState;
    /**
     * Read from the deal packet as an int; a value of 1 with hasTurn set opens the editable
     * options dialog. It is copied verbatim into and out of resume snapshots.
     */
    private int            tricksPlayed;
    /**
     * True only when the seat to move is this client's seat and the table is not in partner mode.
     * It gates all card clicks and is cleared right after a play is sent.
     */
    private boolean        myTurn;
    ParamBuffer            packet;
    /**
     * Set when a command-2 packet names this client. While it is set, endRound handles only
     * commands 3, 6 and 7, and it is cleared once a snapshot has been applied.
     */
    private boolean        roundStarted = false;
    /**
     * Set on a started client when another client asks to resume. The next time the turn reaches
     * this client's seat, a full state snapshot is sent and the flag is cleared.
     */
    private boolean        resumePending = false;
    /**
     * One flag per hand slot, matching the 8 cards drawn and hit-tested in handleClick. A selected
     * card is drawn 10 pixels higher.
     */
    private boolean[]      selectedCards = new boolean[8];
    /**
     * One flag per bonus check box, in the same index order as bonusCheckBoxes. It is all true at
     * start and is overwritten by command 10, by snapshots and by the dialog's OK button.
     */
    private boolean[]      bonusOptions = new boolean[9];
    private boolean        canPlay;
    private boolean        optionEnabled = false;
    /**
     * Running totals per seat. At the end of each round, roundState.evaluation is added to them,
     * and they travel in snapshots.
     */
    private int[]          totalScores = new int[4];
    /**
     * Card faces, indexed by BridgePlayer.cardRank rather than by card number. Slots stay null if
     * loading fails, and drawCard then skips the face.
     */
    private Image[]        cardImages = new Image[21];
    private Image          bankerImage;
    /**
     * Hides this player's hand while the options dialog for a new deal is shown.
     */
    private boolean        suppressHands = false;
    /**
     * True for the pause after a trick completes, so that paint shows the finished trick
     * (trickIndex) instead of the new empty one.
     */
    private boolean        showingTrick = false;

    // Dialog variables
    private JDialog          optionsDialog;
    private JPanel           leadBonusPanel;
    private JPanel           endBonusPanel;
    private JPanel           endBonusRowOne;
    private JPanel           endBonusRowTwo;
    private JPanel           dialogButtonPanel;
    private JCheckBox[]      bonusCheckBoxes = new JCheckBox[9];
    private JButton          okButton;
    private JButton          resetButton;
    private JButton          closeButton;
    private Dimension        buttonSize = new Dimension(80, 25);
    private Insets           buttonMargin = new Insets(0, 0, 0, 0);

    /**
     * A robot player per seat, or null. chooseCard is called when the turn reaches a seat that has
     * one.
     */
    private PlayOutSearch[] turnTimers = new PlayOutSearch[4];
    /**
     * Only the first seatCount slots are created. drawPlayerSeat checks for null, and it also
     * positions the buttons because the panel has no layout manager.
     */
    private JButton[] joinButtons = new JButton[4];

    private static final Color backgroundColor = new Color(166, 202, 240);
    /**
     * The same rectangle is drawn as the Play label and hit-tested in handleClick, so moving it
     * moves both.
     */
    private Rectangle playButtonBounds = new Rectangle(GameConfig.width - 140, 330, 80, 20);
    private Rectangle optionButtonBounds = new Rectangle(10, 330, 80, 20);
    private final Font labelFont= new Font("SansSerif", Font.PLAIN, 12);

    public SkyDogPanel(GameRoom parent)
    {
        super(parent);
        this.roundState = new BridgePlayer();
        // A single buffer is shared by every read and write in this class; each use clears it or
        // refills it from the stream first.
        this.packet = new ParamBuffer(272, 80, 65);
        setLayout(null);
        setSize(GameConfig.width, GameConfig.height);
        setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        setBackground(SkyDogPanel.backgroundColor);
        this.game.setTitle(GameConfig.titles[this.game.currentPlayer.table.gameKind]);
        setVisible(false); // shown below, once initComponents has set the seats that paint reads
        this.game.topPanel.add(this);

        // Each seat gets a hidden, disabled Join button; updateSeatButtons and initComponents
        // decide later which ones to show.
        for (int i = 0; i < game.currentPlayer.table.seatCount; i++)
        {
            joinButtons[i] = new JButton("Join");
            joinButtons[i].setEnabled(false);
            joinButtons[i].setVisible(false);
            joinButtons[i].setMargin(new Insets(0, 0, 0, 0));
            add(joinButtons[i]);
            joinButtons[i].addActionListener(this);
        }

        // Must run before setVisible(true), because paint reads the seat arrays and hands that it
        // sets up.
        initComponents();
        this.game.lobbyPanel.hidePanel();
        setVisible(true);
        this.game.focusInput();
        addMouseListener(new ClickHandler(this));
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        int i;

        // On Reset button pushed
        if (src == resetButton)
        {
            for (i = 0; i < bonusOptions.length; i++)
            {
                bonusCheckBoxes[i].setSelected(bonusOptions[i]);
            }
        }
        // On OK button pushed
        else if (src == okButton)
        {
            // OK stores the boxes into bonusOptions and broadcasts them as command 10, which other
            // clients show in a read-only dialog.
            for (i = 0; i < bonusOptions.length; i++)
            {
                bonusOptions[i] = bonusCheckBoxes[i].isSelected();
            }
            packet.clear();
            packet.writeBooleans(bonusOptions);
            game.sendBytes(PacketFactory.build(33, (byte) 10, currentPlayer, packet));
            optionsDialog.setVisible(false);
        }
        else if (src == closeButton)
        {
            optionsDialog.setVisible(false);
            repaint();
        }

        // The join request carries the seat index, Seat.STATE_STARTED and this player's label, and
        // is sent as command 7.
        for (i = 0; i < joinButtons.length; i++)
        {
            if (src == joinButtons[i] && joinButtons[i].isEnabled())
            {
                packet.clear();
                packet.writeByte((byte)i);
                packet.writeByte(Seat.STATE_STARTED);
                packet.writeString(game.currentPlayer.label);
                game.sendBytes(PacketFactory.build(33, (byte) 7, game.currentPlayer.turnIndex, packet));
                // Every Join button is disabled after one request, so no second seat can be
                // claimed before the server's seat update arrives and updateSeatButtons redraws
                // them.
                for (int j = 0; j < joinButtons.length; j++)
                {
                    joinButtons[j].setEnabled(false);
                }
            }
        }
    }

    /**
     * Gives dialog buttons the small font, the fixed 80x25 size and zero margins; the same button
     * is returned so calls can be chained.
     */
    private JButton styleButton(JButton b)
    {
        b.setFont(smallFont);
        b.setPreferredSize(buttonSize);
        b.setMargin(buttonMargin);
        return b;
    }

    /**
     * Reads one game packet (command byte, seat byte, parameter block) and dispatches on the
     * command. 10 is the bonus options, 2 a resume request, 3 a resume snapshot, 6 and 7 seat
     * reservations, and 4 a card play. Any other command is read and ignored.
     */
    @Override
    public final void endRound() throws IOException
    {
        this.game.focusInput();
        byte cmd = this.game.inputStream.readByte();
        byte tidx = this.game.inputStream.readByte();
        this.packet.readFromWithStrings(game.inputStream);
        this.packet.resetPositions();

        // While waiting for the resumed game state, only state and seat packets are handled
        if (roundStarted && cmd != 3 && cmd != 6 && cmd != 7)
            return;

        switch (cmd) {
            case 10:
                boolean tmpBonusOpt[] = new boolean[bonusOptions.length];
                System.arraycopy(bonusOptions, 0, tmpBonusOpt, 0, bonusOptions.length);
                // The received options replace the local ones. Players without hasTurn see them in
                // a modal dialog, so this reading thread waits until that dialog is closed.
                this.packet.readBooleans(bonusOptions);
                if (! hasTurn)
                {
                    showOptionsDialog(false);
                }
                optionEnabled = true;
                break;
            case 2:
                // A started client remembers to answer the request. The client named by tidx marks
                // itself as waiting for the snapshot.
                if (isStarted) resumePending = true;
                if (game.currentPlayer.turnIndex == tidx) roundStarted = true;
                break;
            case 3:
                // Only a client waiting for resume applies the snapshot. tidx is the sender's turn
                // seat, which becomes the local turn seat.
                if (! roundStarted) return;
                ownSeat = tidx;
                roundState.leadSeat = packet.readByte();
                roundState.sameLeadCount = packet.readByte();
                // The read order here must mirror the write order in the command-4 branch below,
                // field by field, or every later value is misread.
                packet.readByteMatrix(roundState.hands);
                packet.readBooleans(bonusOptions);
                roundState.cardsPlayed = packet.readByte();
                packet.readBytes(roundState.trickLength);
                packet.readByteCube(roundState.trickCards);
                packet.readBooleanMatrix(roundState.discarded);
                packet.readBytes(roundState.trickWinners);
                tricksPlayed = packet.readInt();
                packet.readInts(roundState.scores);
                packet.readInts(roundState.evaluation);
                packet.readInts(totalScores);
                roundState.recountTricks();
                optionEnabled = true;
                roundStarted = false;
                repaint();

                break;
            case 6:
                // Commands 6 and 7 both update one seat's role and name; 7 also plays a sound.
                byte si1 = packet.readByte();
                table.seatRoles[si1] = packet.readByte();
                table.seatNames[si1] = packet.readString();
                updateSeatButtons();
                break;
            case 7:
                byte si2 = packet.readByte();
                table.seatRoles[si2] = packet.readByte();
                table.seatNames[si2] = packet.readString();
                updateSeatButtons();
                GraphicsUtil.playSound((byte) 1);
                break;
            case 4:
                // A client's own play was already applied locally in handleClick, so its echo is
                // skipped. In partner mode every play is read and applied.
                if (currentPlayer != tidx || partnerMode)
                {
                    packet.readBytes(roundState.getCurrentTrick());
                    roundState.playCard(roundState.getCurrentTrick());
                }
                // A completed trick is left on screen for 2 seconds by sleeping, which also delays
                // processing of later packets. The trick winner then gets the turn.
                if (roundState.atTrickStart())
                {
                    showingTrick = true;
                    repaint();
                    GameUtils.sleepMillis(2000);
                    showingTrick = false;
                    ownSeat = roundState.trickWinnerAt(roundState.trickIndex());
                    // After the last trick the round is scored once and added to totalScores. The
                    // return skips the turn handling below.
                    if (roundState.allTricksWon())
                    {
                        GameUtils.sleepMillis(1000);
                        roundState.evaluateMoves();
                        for (byte i = 0; i < 4; i++)
                            totalScores[i] += roundState.evaluation[i];
                        repaint();
                        return;
                    }
                }
                else
                {
                    // Inside a trick the turn passes to the next seat modulo 4; for example seat 3
                    // is followed by seat 0.
                    ownSeat = (byte)((ownSeat + 1) % 4);
                }
                // The snapshot is sent by whichever started client reaches its own turn first
                // after a resume request, and it is addressed with the turn seat.
                if (resumePending && ownSeat == currentPlayer)
                {
                    resumePending = false;
                    packet.clear();
                    packet.writeByte(roundState.leadSeat);
                    packet.writeByte(roundState.sameLeadCount);
                    packet.writeByteMatrix(roundState.hands);
                    packet.writeBooleans(bonusOptions);
                    packet.writeByte(roundState.cardsPlayed);
                    packet.writeBytes(roundState.trickLength);
                    // The trick cube and the discarded matrix are written element by element, in
                    // index order.
                    byte[][][] tricks = roundState.trickCards;
                    for (int i = 0; i < tricks.length; i++)
                    {
                        for (int j = 0; j < tricks[i].length; j++)
                        {
                            for (int k = 0; k < tricks[i][j].length; k++)
                            {
                                packet.writeByte(tricks[i][j][k]);
                            }
                        }
                    }
                    boolean[][] hidden = roundState.discarded;
                    for (int i = 0; i < hidden.length; i++)
                    {
                        packet.writeBooleans(hidden[i]);
                    }
                    packet.writeBytes(roundState.trickWinners);
                    packet.writeInt(tricksPlayed);
                    packet.writeInts(roundState.scores);
                    packet.writeInts(roundState.evaluation);
                    packet.writeInts(totalScores);
                    game.sendBytes(PacketFactory.build(33, (byte) 3, ownSeat, packet));
                }

                updateMyTurn();
                // When this player holds exactly as many cards as the trick requires (for example
                // 2 left and 2 needed), all of them are preselected and Play is enabled if the
                // selection is valid.
                if (myTurn && roundState.cardCount(currentPlayer) > 0 && roundState.cardCount(currentPlayer) == roundState.cardsInCurrentTrick())
                {
                    for (int i = 0; i < roundState.hands[currentPlayer].length; i++)
                    {
                        if (roundState.hands[currentPlayer][i] != 99) selectedCards[i] = true;
                    }
                    canPlay = isSelectionValid();
                }

                repaint();

                // If the seat now on turn is robot-controlled on this client, the robot is asked
                // to play.
                if (turnTimers[ownSeat] != null)
                {
                    turnTimers[ownSeat].chooseCard();
                }
                break;
        }
    }

    @Override
    public final void startRound()
    {
    }

    /**
     * Handles a seat change for the given index. A value of -1 only refreshes the Join buttons.
     * Otherwise this client rebuilds its seat mapping if it is the one affected, refreshes
     * presence and robots, clears the seat's reservation and announces the new player by name.
     */
    @Override
    public final void playCard(byte hdWatcherIndex, byte changedCurrentPlayer)
    {
        GraphicsUtil.debugPrint(5, "SkyDogCTable.hdWatcherToPlayer(" + hdWatcherIndex + "," + changedCurrentPlayer + ")");
        if (changedCurrentPlayer == -1)
        {
            updateSeatButtons();
            return;
        }
        if (this.game.currentPlayer.turnIndex == changedCurrentPlayer)
        {
            updateCurrentPlayer();
            updateSeatNeighbours(6);
        }
        setPlayerPresence(roundState, table);
        updateTurnFlag();
        table.seatRoles[changedCurrentPlayer] = 0;
        table.seatNames[changedCurrentPlayer] = null;
        updateSeatButtons();
        this.repaint();
        this.game.appendGameText(this.game.currentPlayer.table.players[changedCurrentPlayer].label + " joins the game.");
    }

    /**
     * Sets the table to its starting state: every bonus option on, fresh seat mappings, zero
     * totals, engine presence and robots. It then loads the card images and, in partner mode,
     * opens Join buttons on free seats.
     */
    private void initComponents()
    {
        // This label is shown in drawPlayerName for any seat with no player.
        playerName = "Robot way";
        GameUtils.fillBooleans(bonusOptions, true);
        previousSeats = new byte[4];
        nextSeats = new byte[4];

        updateCurrentPlayer();
        updateSeatNeighbours(6);
        GameUtils.fillInts(totalScores, 0);
        roundState.setAllowed(bonusOptions);

        setPlayerPresence(roundState, table);
        updateTurnFlag();

        // The images come from one zip next to GameConfig.baseUrl. A bad URL or a failed entry
        // leaves the remaining images null; drawing then skips faces and the banker marker, and no
        // error is shown.
        ArchiveLoader jar = null;
        try
        {
            jar = new ArchiveLoader(new URL(GameConfig.baseUrl,  "graphics/skydog-image.zip"));
        }
        catch (MalformedURLException e)
        {
        }
        if (jar != null)
        {
            try
            {
                for (int i = 0; i < cardImages.length; i++)
                {
                    cardImages[i] = Toolkit.getDefaultToolkit().createImage(jar.getEntryBytes("skydog" + i + ".gif"));
                }
                bankerImage = Toolkit.getDefaultToolkit().createImage(jar.getEntryBytes("skydog-banker.gif"));
            }
            catch (Exception e)
            {
            }
        }

        if (partnerMode)
        {
            for (int i = 0; i < table.seatCount; i++)
            {
                // Only seats with no player and no reservation (role 0) get an enabled Join
                // button.
                if (table.players[i] == null && table.seatRoles[i] == (byte)0)
                {
                    joinButtons[i].setVisible(true);
                    joinButtons[i].setEnabled(true);
                }
            }
        }

        this.resetRound();
    }

    /**
     * Clears the engine's round state and disables Play, then recomputes whether this client is on
     * turn from the current ownSeat.
     */
    private void resetRound()
    {
        roundState.reset();
        canPlay = false;
        updateMyTurn();
    }

    /**
     * Keeps the first two bonus boxes consistent: box 1 can only be on while box 0 is on.
     * Unchecking 0 clears 1, and checking 1 sets 0.
     */
    @Override
    public final void itemStateChanged(ItemEvent event) {
        ItemSelectable e = event.getItemSelectable();
        if (e == bonusCheckBoxes[0])
        {
            if (event.getStateChange() == ItemEvent.DESELECTED)
            {
                bonusCheckBoxes[1].setSelected(false);
            }
        }
        else if (e == bonusCheckBoxes[1])
        {
            if (event.getStateChange() == ItemEvent.SELECTED)
            {
                bonusCheckBoxes[0].setSelected(true);
            }
        }
    }

    /**
     * Reads a new deal: the trick counter, seat ratings, all four hands and the lead seat with its
     * repeat count. It then sorts each hand, gives the turn to the lead seat, and starts a robot
     * if that seat has one.
     */
    @Override
    public final void nextTurn() throws IOException
    {
        // The command and seat bytes of the header are read only to keep the stream aligned.
        game.inputStream.readByte();
        game.inputStream.readByte();
        packet.readFromWithStrings(game.inputStream);
        packet.resetPositions();

        tricksPlayed = packet.readInt();
        packet.readInts(seatScores);
        packet.readByteMatrix(roundState.hands);
        roundState.leadSeat = packet.readByte();
        roundState.sameLeadCount = packet.readByte();
        for (byte i = 0; i < 4; i++)
            GameUtils.sortBytes(roundState.hands[i], true);
        ownSeat = roundState.leadSeat;
        // On the first deal the turn-holding client edits the options before play. The modal
        // dialog blocks here, with this player's hand hidden until it closes.
        if (tricksPlayed == 1 && hasTurn)
        {
            suppressHands = true;
            showOptionsDialog(true);
            suppressHands = false;
        }

        resetRound();
        repaint();

        if (this.turnTimers[this.ownSeat] != null)
        {
            this.turnTimers[this.ownSeat].chooseCard();
        }
    }

    /**
     * Paints the table: this player's hand, one trick group per seat, a red turn arrow, the four
     * seat boxes with stats, the banker marker, and the Play and option labels greyed out when
     * disabled.
     */
    @Override
    protected final void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.orange);
        g.fill3DRect(90, 82, 330, 188, true);

        if (!suppressHands)
        {
            for (byte i = 0; i < 8; i++)
            {
                // Hand cards sit 31 pixels apart starting at x 100, the same spacing handleClick
                // uses to turn a click into a slot.
                this.drawCard(g, roundState.hands[currentPlayer][i], 100 + i * 31, selectedCards[i] ? (GameConfig.height - 80) - 10 : GameConfig.height - 80, true, true, true);
            }
        }
        byte pi;
        int cardX;
        byte leadSuit;
        byte noCardsPlayed;
        for (byte hdWatcherIndex = 0; hdWatcherIndex < 4; hdWatcherIndex++)
        {
            noCardsPlayed = 0;
            // previousSeats maps a seat to its screen position here (0 top, 1 right, 2 bottom, 3
            // left), which picks the group's anchor point.
            pi = this.previousSeats[hdWatcherIndex];
            leadSuit = roundState.currentTrickIndex();
            if (showingTrick) leadSuit = roundState.trickIndex();
            // Before any trick exists, or past the eighth, the index is out of range and the
            // seat's group is skipped.
            if (leadSuit < 0 || leadSuit >= 8) continue;

            cardX = pi == 0 ?  250 : pi == 1 ? 350 : pi == 2 ? 250 : 150;
            int y = pi == 0 ? 90 : pi == 1 ? 130 : pi == 2 ? 200 : 130;

            for (byte i = 0; i < 4; i++)
            {
                if (roundState.trickCards[hdWatcherIndex][leadSuit][i] != 99)
                    noCardsPlayed++;
            }

            // Each played card moves the group 12 pixels left, half the 25-pixel step, so it stays
            // centered. For example, 3 cards on the right start at 350-36=314 and occupy 314, 339
            // and 364.
            if (noCardsPlayed == 1)
            {
                cardX -= 12;
            }
            else if (noCardsPlayed == 2)
            {
                cardX -= 24;
            }
            else if (noCardsPlayed == 3)
            {
                cardX -= 36;
            }
            else if (noCardsPlayed == 4)
            {
                cardX -= 48;
            }
            for (byte i = 0; i < 4; i++)
            {
                // Cards that the seat marked discarded for this trick are drawn face down.
                drawCard(g, roundState.trickCards[hdWatcherIndex][leadSuit][i], cardX + i * 25, y, false, !roundState.discarded[hdWatcherIndex][leadSuit], true);
            }
        }

        // The arrow points from the centre toward the screen position of the seat on turn.
        switch (previousSeats[ownSeat]) {
            case 0:
                GraphicsUtil.fillTriangle(g, 250, 155, -10, 10, 10, 10, Color.red);
                break;
            case 1:
                GraphicsUtil.fillTriangle(g, 300, 180, -10, -10, -10, 10, Color.red);
                break;
            case 2:
                GraphicsUtil.fillTriangle(g, 250, 195, -10, -10, 10, -10, Color.red);
                break;
            case 3:
                GraphicsUtil.fillTriangle(g, 200, 180, 10, -10, 10, 10, Color.red);
                break;
        }

        if (game.currentPlayer.table != null)
        {
            this.drawPlayerSeat(g, (byte)0, 150, 0);
            this.drawPlayerStats(g, (byte)0, 212, 15);
            this.drawPlayerSeat(g, (byte)1, GameConfig.width - 57, 100);
            this.drawPlayerStats(g, (byte)1, GameConfig.width - 57 + 2 - 10, 200);
            this.drawPlayerSeat(g, (byte)2, GameConfig.width - 57, GameConfig.height - 68);
            this.drawPlayerStats(g, (byte)2, GameConfig.width - 57 - 65, GameConfig.height - 68 - 5);
            this.drawPlayerSeat(g, (byte)3, 0, 100);
            this.drawPlayerStats(g, (byte)3, 2, 200);

            // The banker icon marks the lead seat's screen position, with sameLeadCount printed
            // beside it.
            if (roundState.leadSeat != -1 && bankerImage != null)
            {
                pi = previousSeats[roundState.leadSeat];
                int x = pi == 0 ? 87 : (pi == 1 ?  438 : pi == 2 ? 438 : 2);
                int y = pi == 0 ? 2 : (pi == 1 ?  72 : pi == 2 ? 253 : 72);
                g.drawImage(bankerImage, x, y, this);
                g.setColor(Color.green.brighter());
                g.setFont(labelFont);
                g.drawString(Integer.toString(roundState.sameLeadCount), x + 45, y + 17);
            }
        }

        GraphicsUtil.drawCenteredLabel(g, playButtonBounds,         "Play", labelFont, canPlay);
        GraphicsUtil.drawCenteredLabel(g, optionButtonBounds, app.cards.LocaleManager.bundle.getString("option"), labelFont, optionEnabled);
    }

    /**
     * Draws a seat's name bar; the seat on turn gets a raised white bar with red text. nextSeats
     * maps a screen position to a seat here.
     */
    private void drawPlayerName(Graphics g, byte index, int cx, int cy)
    {
        byte pi = nextSeats[index];
        boolean isCurPlayer = (pi == ownSeat);
        g.setColor(isCurPlayer ?  Color.white : Color.black);
        g.fill3DRect(cx, cy, 57, 12, isCurPlayer);
        g.setColor(isCurPlayer ? Color.red : Color.white);
        g.setFont(font9);
        if (this.game.currentPlayer.table.players[pi] == null)
        {
            g.drawString(playerName, cx + 1, cy + GraphicsUtil.textBaseline(g, 10));
        }
        else
        {
            g.drawString(this.game.currentPlayer.table.players[pi].label, cx + 1, cy + GraphicsUtil.textBaseline(g, 10));
        }
    }

    /**
     * Prints four 12-pixel lines: cards in hand, tricks won over score, round evaluation over
     * total, and rating.
     */
    private void drawPlayerStats(Graphics g, byte index, int ox, int oy)
    {
        byte pi = nextSeats[index];
        g.setColor(Color.black);
        g.setFont(font9);
        g.drawString("Hand: " + Integer.toString(roundState.cardCount(pi)), ox, oy);
        g.drawString("Win: " + Integer.toString(roundState.tricksWon[pi]) + "/" + roundState.scores[pi], ox, oy + 12);
        g.drawString("Score: " + Integer.toString(roundState.evaluation[pi]) + "/" + Integer.toString(totalScores[pi]), ox, oy + 24);
        g.drawString("Rating: " + Integer.toString(seatScores[pi]), ox, oy + 36);
    }

    /**
     * Draws a seat's picture, or a crossed box when it is empty. The name goes below, except for
     * the bottom position (index 2), where it goes above. The seat's Join button is laid over the
     * box on every paint.
     */
    private void drawPlayerSeat(Graphics g, byte index, int ox, int oy)
    {
        byte pi = nextSeats[index];
        if (this.game.currentPlayer.table.players[pi] == null)
        {
            GraphicsUtil.drawCrossedBox(g, ox, oy, 57, 68);
        }
        else
        {
            g.drawImage(Assets.suitImages[this.game.currentPlayer.table.players[pi].imageIndex], ox, oy, 57, 68, this);
        }
        if (index != 2)
        {
            this.drawPlayerName(g, index, ox, oy + 68);
        }
        else
        {
            this.drawPlayerName(g, index, ox, oy - 12);
        }

        if (joinButtons[pi] != null)
        {
            joinButtons[pi].setLocation(ox, oy);
            joinButtons[pi].setSize(57, 68);
        }
    }

    /**
     * Draws one card, or nothing for an invalid card number. Own cards are 30x80 and others 24x64.
     * Face-up cards show the rank image with the card symbol in cyan near the centre; face-down
     * cards are a black block.
     */
    private void drawCard(Graphics g, byte cardNum, int cx, int cy, boolean isMyCard, boolean isFacedUp, boolean isPlayed)
    {
        if (!BridgePlayer.isValidCard(cardNum))
        {
            return;
        }
        int cardSizeX = 30;
        int cardSizeY = 80;
        if (!isMyCard)
        {
            cardSizeX = 24;
            cardSizeY = 64;
        }
        if (isFacedUp)
        {
            if (cardImages[BridgePlayer.cardRank[cardNum]] ==null) return;
            g.drawImage(cardImages[BridgePlayer.cardRank[cardNum]], cx, cy, cardSizeX, cardSizeY, this);
            g.setColor(Color.cyan);
            g.drawString(String.valueOf(BridgePlayer.cardSymbols[cardNum]), cx + cardSizeX / 2 - 5,  cy + cardSizeY / 2);
        }
        else
        {
            g.setColor(Color.black);
            g.fillRect(cx, cy, cardSizeX, cardSizeY);
        }
    }

    @Override
    public final void refresh()
    {
    }

    /**
     * Handles a player leaving. Watchers only release their reservations. For a seated player, the
     * seat is reopened in partner mode, control of the robots may move to this client, a robot
     * takes the seat, and play resumes if the seat on turn is now robot-controlled.
     */
    @Override
    public final void onSeatChanged(byte vacatedSeat)
    {
        boolean firstHumanPlayerQuit;
        GraphicsUtil.debugPrint(5, "QuitGamePlayer(" + vacatedSeat + ")");
        if (table == null) return;
        Player p;
        if ((p = table.players[vacatedSeat]) == null) return;
        // When the leaving player holds no playing seat (a watcher), every seat still claimed
        // under that name (Seat.STATE_STARTED) is released, and nothing else changes.
        if (table.isInvalidSeat(p.turnIndex))
        {
            for (byte i = 0; i < table.seatRoles.length; i++)
            {
                if (table.seatNames[i] != null && table.seatNames[i].equals(p.label) && table.seatRoles[i] ==  Seat.STATE_STARTED)
                {
                    table.seatRoles[i] = 0;
                    table.seatNames[i] = null;
                }
            }
            updateSeatButtons();
            return;
        }

        if (partnerMode)
        {
            table.seatRoles[vacatedSeat] = 0;
            table.seatNames[vacatedSeat] = null;
            joinButtons[vacatedSeat].setText("Join");
            joinButtons[vacatedSeat].setEnabled(true);
            joinButtons[vacatedSeat].setVisible(true);
        }

        // If the leaving seat is the one findOpponentSeat(-1) returns, control passes to the
        // client in seat findOpponentSeat(vacatedSeat), and never in partner mode.
        firstHumanPlayerQuit = false;
        if (findOpponentSeat((byte)-1) == vacatedSeat)
        {
            firstHumanPlayerQuit = true;
            hasTurn = (currentPlayer == findOpponentSeat(vacatedSeat)) && !partnerMode;
            isStarted = hasTurn;
        }
        GraphicsUtil.debugPrint(5, "QuitGamePlayer#1:firstHumanPlayerQuit=" + firstHumanPlayerQuit + ",firstHumanPlayer=" + hasTurn + ",cur_player=" + ownSeat);

        // On a control change, robots are rebuilt for every seat: occupied seats other than the
        // leaving one get none, while the leaving seat and empty seats get one only on the client
        // that now has control.
        if (firstHumanPlayerQuit)
        {
            for (byte i = 0; i < table.seatCount; i++)
            {
                if (i != vacatedSeat && table.players[i] != null)
                {
                    turnTimers[i] = null;
                }
                else
                {
                    if (hasTurn)
                    {
                        turnTimers[i] = new PlayOutSearch(this, i);
                    }
                    else
                    {
                        turnTimers[i] = null;
                    }
                }
            }
        }
        else
        {
            if (hasTurn)
            {
                turnTimers[vacatedSeat] = new PlayOutSearch(this, vacatedSeat);
            }
            else
            {
                turnTimers[vacatedSeat] = null;
            }
        }

        // The engine is told the seat no longer has a player present.
        roundState.clearSuitPresent(vacatedSeat, false);
        if (ownSeat >= 0 && turnTimers[ownSeat] != null)
        {
            turnTimers[ownSeat].chooseCard();
        }
    }

    /**
     * After the base class sets hasTurn, robots are created for every empty seat on the client
     * with hasTurn; clients without it hold none.
     */
    @Override
    protected final void updateTurnFlag()
    {
        super.updateTurnFlag();
        isStarted = hasTurn;
        for (byte i = 0; i < table.seatCount; i++)
        {
            if (table.players[i] == null && hasTurn)
            {
                turnTimers[i] = new PlayOutSearch(this, i);
            }
            else
            {
                turnTimers[i] = null;
            }
        }
    }

    /**
     * Builds the options dialog on first use and reuses it afterwards, resyncing the boxes from
     * bonusOptions. In read-only mode OK and Reset are removed for good and replaced by a single
     * close button. The dialog is modal, so the call returns only after it is hidden.
     */
    private void showOptionsDialog(boolean makeEditable)
    {
        int i;
        if (optionsDialog == null)
        {
            optionsDialog = new JDialog(game, app.cards.LocaleManager.bundle.getString("option"), true);
            // The window close control does nothing, so the dialog can only be dismissed through
            // its own buttons.
            optionsDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            Container contentPane = optionsDialog.getContentPane();
            contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

            leadBonusPanel = new JPanel();
            leadBonusPanel.setBorder(BorderFactory.createTitledBorder(app.cards.LocaleManager.bundle.getString("leadbonus")));
            bonusCheckBoxes[0] = new JCheckBox(app.cards.LocaleManager.bundle.getString("manjun"), bonusOptions[0]);
            bonusCheckBoxes[0].setToolTipText(app.cards.LocaleManager.bundle.getString("manjuntip"));
            leadBonusPanel.add(bonusCheckBoxes[0]);
            bonusCheckBoxes[1] = new JCheckBox(app.cards.LocaleManager.bundle.getString("capturejun"), bonusOptions[1]);
            bonusCheckBoxes[1].setToolTipText(app.cards.LocaleManager.bundle.getString("capturejuntip"));
            leadBonusPanel.add(bonusCheckBoxes[1]);
            bonusCheckBoxes[2] = new JCheckBox(app.cards.LocaleManager.bundle.getString("leadjun"), bonusOptions[2]);
            bonusCheckBoxes[2].setEnabled(true);
            leadBonusPanel.add(bonusCheckBoxes[2]);
            bonusCheckBoxes[3] = new JCheckBox(app.cards.LocaleManager.bundle.getString("lead4big"), bonusOptions[3]);
            bonusCheckBoxes[3].setEnabled(true);
            leadBonusPanel.add(bonusCheckBoxes[3]);
            
            endBonusPanel = new JPanel();
            endBonusPanel.setLayout(new BoxLayout(endBonusPanel, BoxLayout.Y_AXIS));

            endBonusPanel.setBorder(BorderFactory.createTitledBorder(app.cards.LocaleManager.bundle.getString("endbonus")));
            endBonusRowOne = new JPanel(new FlowLayout());
            bonusCheckBoxes[4] = new JCheckBox(app.cards.LocaleManager.bundle.getString("endsmallest"), bonusOptions[4]);
            bonusCheckBoxes[4].setEnabled(true);
            endBonusRowOne.add(bonusCheckBoxes[4]);
            bonusCheckBoxes[5] = new JCheckBox(app.cards.LocaleManager.bundle.getString("endjun"), bonusOptions[5]);
            bonusCheckBoxes[5].setEnabled(true);
            endBonusRowOne.add(bonusCheckBoxes[5]);
            bonusCheckBoxes[6] = new JCheckBox(app.cards.LocaleManager.bundle.getString("endcapturecover"), bonusOptions[6]);
            bonusCheckBoxes[6].setEnabled(true);
            endBonusRowOne.add(bonusCheckBoxes[6]);
            endBonusRowTwo = new JPanel(new FlowLayout());
            bonusCheckBoxes[7] = new JCheckBox(app.cards.LocaleManager.bundle.getString("end4big"), bonusOptions[7]);
            bonusCheckBoxes[7].setEnabled(true);
            endBonusRowTwo.add(bonusCheckBoxes[7]);
            bonusCheckBoxes[8] = new JCheckBox(app.cards.LocaleManager.bundle.getString("end78"), bonusOptions[8]);
            bonusCheckBoxes[8].setEnabled(true);
            endBonusRowTwo.add(bonusCheckBoxes[8]);

            dialogButtonPanel = new JPanel(new FlowLayout());

            okButton = styleButton(new JButton(app.cards.LocaleManager.bundle.getString("ok")));
            dialogButtonPanel.add(okButton);
            resetButton = styleButton(new JButton(app.cards.LocaleManager.bundle.getString("reset")));
            dialogButtonPanel.add(resetButton);

            contentPane.add(leadBonusPanel);
            endBonusPanel.add(endBonusRowOne);
            endBonusPanel.add(endBonusRowTwo);
            contentPane.add(endBonusPanel);
            contentPane.add(dialogButtonPanel);

            for (i = 0; i < bonusCheckBoxes.length; i++)
            {
                bonusCheckBoxes[i].addItemListener(this);
            }

            okButton.addActionListener(this);
            resetButton.addActionListener(this);
        }
        else
        {
            for (i = 0; i < bonusOptions.length; i++)
            {
                bonusCheckBoxes[i].setSelected(bonusOptions[i]);
            }
        }

        // Read-only mode disables the boxes, and they stay disabled in later calls because nothing
        // re-enables them.
        if (!makeEditable)
        {
            for (i = 0; i < bonusCheckBoxes.length; i++)
            {
                bonusCheckBoxes[i].setEnabled(false);
            }
            if (okButton != null)
            {
                okButton.removeItemListener(this);
                dialogButtonPanel.remove(okButton);
                okButton = null;
            }
            if (resetButton != null)
            {
                resetButton.removeItemListener(this);
                dialogButtonPanel.remove(resetButton);
                resetButton = null;
            }
            if (closeButton == null)
            {
                closeButton = styleButton(new JButton(app.cards.LocaleManager.bundle.getString("ok")));
                dialogButtonPanel.add(closeButton);
                closeButton.addActionListener(this);
            }
        }

        // The dialog is packed again every time, because its button row may have changed.
        optionsDialog.pack();
        optionsDialog.setLocationRelativeTo(this);
        optionsDialog.setVisible(true);
    }

    /**
     * Refreshes the Join buttons from the seat roles and names. A reserved seat
     * (Seat.STATE_STARTED) shows who is waiting. In partner mode a free seat offers Join, enabled
     * only if this player has not already reserved a seat. In other modes, buttons are shown only
     * for reservations.
     */
    @Override
    protected final void updateSeatButtons()
    {
        int i;
        boolean hasSeated = false;

        if (partnerMode)
        {
            for (i = 0; i < table.seatCount; i++)
            {
                if (table.seatNames[i] != null && game.currentPlayer.label.equals(table.seatNames[i]))
                {
                    hasSeated = true;
                    break;
                }
            }
            for (i = 0; i < table.seatCount; i++)
            {
                if (table.seatRoles[i] == Seat.STATE_STARTED)
                {
                    joinButtons[i].setText("<html><center><font color=blue>" + table.seatNames[i] + "<br>is waiting<br>to join...</font>");
                    joinButtons[i].setEnabled(false);
                    joinButtons[i].setVisible(true);
                }
                else if (table.seatRoles[i] == (byte)0)
                {
                    if (table.players[i] == null)
                    {
                        if (hasSeated)
                        {
                            joinButtons[i].setText("Join");
                            joinButtons[i].setEnabled(false);
                            joinButtons[i].setVisible(true);
                        }
                        else
                        {
                            joinButtons[i].setText("Join");
                            joinButtons[i].setEnabled(true);
                            joinButtons[i].setVisible(true);
                        }
                    }
                    else
                    {
                        joinButtons[i].setVisible(false);
                    }
                }
            }
            return;
        }

        for (i = 0; i < table.seatCount; i++)
        {
            if (table.seatRoles[i] == Seat.STATE_STARTED)
            {
                joinButtons[i].setText("<html><center><font color=blue>" + table.seatNames[i] + "<br>is waiting<br>to join...</font>");
                joinButtons[i].setEnabled(false);
                joinButtons[i].setVisible(true);
            }
            else
            {
                joinButtons[i].setVisible(false);
            }
        }
    }

    /**
     * Checks whether the selected cards form a legal play. The selection must hold 1 to 4 cards.
     * When the engine reports 0 cards in the current trick, the sorted cards must be a pattern
     * isKnownPattern accepts. Otherwise the count must match: with 2 in the trick, 2 selected
     * passes and 3 fails.
     */
    private boolean isSelectionValid()
    {
        byte count = 0;
        for (byte i = 0;  i < 8;  i++)
        {
            if (selectedCards[i])
            {
                count++;
            }
        }
        if (count <= 0 || count > 4)
        {
            return false;
        }

		// The sorted selection is written into the engine's current-trick buffer, padded with 99,
		// and the pattern check reads it from there.
		byte[] cards = roundState.getCurrentTrick();
		byte j = 0;
		for (byte k = 0; k < 4; k++)
		{
			cards[k] = 99;
		}
		for (byte i = 0; i < 8; i++)
		{
			if (selectedCards[i])
			{
				cards[j++] = roundState.hands[currentPlayer][i];
			}
		}
        GameUtils.sortBytes(cards, true);

		if (roundState.cardsInCurrentTrick() == 0) return roundState.isKnownPattern(roundState.getCurrentTrick());
		if (roundState.cardsInCurrentTrick() == count) return true;
		
		return false;
    }

    /**
     * The turn seat must equal this client's seat. In partner mode this client never takes turns
     * by clicking.
     */
    private void updateMyTurn()
    {
        myTurn  = (ownSeat == currentPlayer) && ! partnerMode;
    }

    /**
     * Passes the engine one presence flag per seat, true where a player is seated.
     */
    private static void setPlayerPresence(BridgePlayer engine, Seat table)
    {
        engine.setSuitPresent(table.players[0] != null, table.players[1] != null, table.players[2] != null, table.players[3] != null);
    }

    /**
     * Handles a click on the panel. The option label opens a read-only view of the options
     * whenever it is enabled. Card and Play clicks count only on this client's own turn and never
     * in partner mode.
     */
    final void handleClick(MouseEvent me)
    {
        int xPos = me.getX();
        int yPos = me.getY();
        if (GraphicsUtil.rectContains(xPos, yPos, optionButtonBounds) && optionEnabled)
        {
            showOptionsDialog(false);
            return;
        }

        if (partnerMode) return;

        if (!myTurn) return;

        byte cardIndex;
        // The card strip spans x 100 to 348 below y 260. For example, x=165 gives (165-100)/31 =
        // slot 2. Clicks on empty slots are ignored.
        if (yPos > 260 && xPos > 100 && xPos < 348)
        {
            cardIndex = (byte)((xPos - 100) / 31);
            if (roundState.hands[currentPlayer][cardIndex] != 99)
            {
                // When the trick holds a single card, clicking an unselected card first clears the
                // selection, so only one card is ever selected.
                if (roundState.cardsInCurrentTrick() == 1 && ! selectedCards[cardIndex])
                {
                    GameUtils.fillBooleans(selectedCards, false);
                }
                selectedCards[cardIndex] = ! selectedCards[cardIndex];
                canPlay = isSelectionValid();
                repaint();
            }
            return;
        }

        // Playing applies the sorted selection locally, clears the selection, and sends it as
        // command 4. myTurn stays false until the echoed play advances the turn.
        if (GraphicsUtil.rectContains(xPos, yPos, playButtonBounds) && canPlay)
        {
            byte[] cards = roundState.getCurrentTrick();
			int j = 0;

			GameUtils.fillBytes(cards, (byte) 99);
			for (int i = 0; i < 8; i++)
			{
			    if (selectedCards[i])
				{
				    cards[j++] = roundState.hands[currentPlayer][i];
				}
			}
			GameUtils.sortBytes(cards, true);
			
			roundState.playCard(roundState.getCurrentTrick());
			
			for (int i = 0; i < selectedCards.length; i++)
			{
				selectedCards[i] = false;
			}

            repaint();

            myTurn = canPlay = false;
            packet.clear();
            packet.writeBytes(roundState.getCurrentTrick());
            game.sendBytes(PacketFactory.build(33, (byte) 4, currentPlayer, packet));
        }
    }

}
