/*
 * Draws and runs a four-seat flight-chess board inside the game room, keeping every piece as a
 * slot index into a shared table of screen points and replaying moves read from the network. A
 * local click rolls the dice, computeMovable marks which pieces may move, and the chosen move is
 * sent as a packet; the board itself changes only when endRound reads that move back, walks it
 * step by step with computeTarget, then applies captures, shortcuts and goal entry. advanceTurn
 * then picks the next seat, may send a win or state packet, and triggers a MoveSender for seats
 * this client plays as robot. The constructor fills positions and seatButtons2 before calling
 * resetGame, which may already start a robot move.
 */
package client;

import app.GameConfig;
import app.GameUtils;
import app.Assets;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Cursor;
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

// Plane Chess board panel.
final class BoardPanel extends AbstractGamePanel {
    /**
     * Takes over the room's top panel, hides the lobby and builds an offscreen image the size of
     * the board, which paint draws into before copying it to the screen.
     */
    public BoardPanel(GameRoom frame) {
        this.frame = frame;

        setLayout(null);
        setSize(GameConfig.boardWidth, GameConfig.boardHeight);
        setPreferredSize(new Dimension(GameConfig.boardWidth, GameConfig.boardHeight));
        setBackground(boardColor);
        frame.setTitle(GameConfig.titles[frame.currentPlayer.table.gameKind]);

        frame.logStream = frame.createImage(getSize().width, getSize().height);
        frame.offscreenGraphics = frame.logStream.getGraphics();

        frame.topPanel.add(this);
        frame.lobbyPanel.hide();
        setVisible(true);
        frame.focusInput();
        loadImages();

        // A turnIndex below 4 is a seat this client plays; otherwise the seat comes from seatFlags
        // and partnerMode is set, which keeps updateMyTurn from ever granting the turn, so clicks
        // never act on this board.
        if (frame.currentPlayer.turnIndex < 4) {
            currentPlayer = frame.currentPlayer.turnIndex;
            partnerMode = false;
        } else {
            currentPlayer = frame.currentPlayer.table.seatFlags[frame.currentPlayer.turnIndex];
            partnerMode = true;
        }

        // Initialize the track coordinates and the base positions of each color.
        positions[1] = new Point(31, 115);
        // Slots 1 to 52 form the shared loop track in walking order, with 52 wrapping to 1 in
        // computeTarget; seats enter the loop at slots 1, 14, 27 and 40.
        positions[2] = new Point(54, 106);
        positions[3] = new Point(75, 106);
        positions[4] = new Point(98, 115);
        positions[5] = new Point(115, 98);
        positions[6] = new Point(105, 75);
        positions[7] = new Point(105, 54);
        positions[8] = new Point(115, 32);
        positions[9] = new Point(137, 22);
        positions[10] =new Point(158, 22);
        positions[11] =new Point(179, 22);
        positions[12] =new Point(200, 22);
        positions[13] =new Point(221, 22);
        positions[14] =new Point(242, 32);
        positions[15] =new Point(253, 54);
        positions[16] =new Point(253, 75);
        positions[17] =new Point(245, 98);
        positions[18] =new Point(261, 115);
        positions[19] =new Point(283, 106);
        positions[20] =new Point(304, 106);
        positions[21] =new Point(326, 116);
        positions[22] =new Point(335, 137);
        positions[23] =new Point(335, 158);
        positions[24] =new Point(335, 179);
        positions[25] =new Point(335, 200);
        positions[26] =new Point(335, 221);
        positions[27] =new Point(326, 243);
        positions[28] =new Point(304, 251);
        positions[29] =new Point(284, 251);
        positions[30] =new Point(261, 245);
        positions[31] =new Point(245, 261);
        positions[32] =new Point(253, 283);
        positions[33] =new Point(253, 304);
        positions[34] =new Point(244, 326);
        positions[35] =new Point(221, 336);
        positions[36] =new Point(200, 336);
        positions[37] =new Point(179, 336);
        positions[38] =new Point(158, 336);
        positions[39] =new Point(137, 336);
        positions[40] =new Point(115, 326);
        positions[41] =new Point(107, 304);
        positions[42] =new Point(107, 283);
        positions[43] =new Point(114, 261);
        positions[44] =new Point(97, 243);
        positions[45] =new Point(75, 251);
        positions[46] =new Point(54, 251);
        positions[47] =new Point(32, 243);
        positions[48] =new Point(24, 221);
        positions[49] =new Point(24, 200);
        positions[50] =new Point(24, 179);
        positions[51] =new Point(24, 158);
        positions[52] =new Point(24, 137);

        // Slots 53 to 58 are seat 0's home column, entered from slot 50; seat 1 uses 59 to 64 from
        // slot 11, seat 2 uses 65 to 70 from 24, and seat 3 uses 71 to 76 from 37.
        positions[53] = new Point(55, 179);
        positions[54] = new Point(76, 179);
        positions[55] = new Point(97, 179);
        positions[56] = new Point(118, 179);
        positions[57] = new Point(139, 179);
        positions[58] = new Point(160, 179);

        positions[59] = new Point(179, 54);
        positions[60] = new Point(179, 75);
        positions[61] = new Point(179, 96);
        positions[62] = new Point(179, 117);
        positions[63] = new Point(179, 138);
        positions[64] = new Point(179, 159);

        positions[65] = new Point(304, 179);
        positions[66] = new Point(283, 179);
        positions[67] = new Point(262, 179);
        positions[68] = new Point(241, 179);
        positions[69] = new Point(220, 179);
        positions[70] = new Point(199, 179);

        positions[71] = new Point(179, 304);
        positions[72] = new Point(179, 283);
        positions[73] = new Point(179, 262);
        positions[74] = new Point(179, 241);
        positions[75] = new Point(179, 220);
        positions[76] = new Point(179, 199);

        // red
        positions[80] = new Point(16, 98);
        // Seat s uses slot 80 + 10s as start square, 81 + 10s to 84 + 10s as base and 86 + 10s to
        // 89 + 10s as goal; each goal slot shares the Point of the base slot five below it, and
        // slots ending in 5 stay null.
        positions[81] = positions[86] = new Point(24, 24);
        positions[82] = positions[87] = new Point(24, 64);
        positions[83] = positions[88] = new Point(64, 24);
        positions[84] = positions[89] = new Point(64, 64);

        // yellow
        positions[90] = new Point(260, 16);
        positions[91] = positions[96] = new Point(296, 24);
        positions[92] = positions[97] = new Point(296, 64);
        positions[93] = positions[98] = new Point(336, 24);
        positions[94] = positions[99] = new Point(336, 64);

        // blue
        positions[100] =new Point(344, 260);
        positions[101] = positions[106] = new Point(296, 296);
        positions[102] = positions[107] = new Point(296, 336);
        positions[103] = positions[108] = new Point(336, 296);
        positions[104] = positions[109] = new Point(336, 336);

        // green
        positions[110] =new Point(98, 344);
        positions[111] = positions[116] = new Point(24, 296);
        positions[112] = positions[117] = new Point(24, 336);
        positions[113] = positions[118] = new Point(64, 296);
        positions[114] = positions[119] = new Point(64, 336);
        // seatButtons2 must exist before resetGame, which may send the first robot move at once.
        createSeatButtons();
        myTurn = false;

        resetGame();

        // Listeners are attached only after the board has been reset.
        addMouseListener(new AeroplaneChessClickListener(this));
        addMouseMotionListener(new GameMouseMotionListener(this));
    }

    // Create robot move senders for the empty seats when this client drives them.
    private void createSeatButtons() {
        // seatEmpty stays true only when no seat is empty; the first empty seat found clears it.
        boolean seatEmpty = true;
        isStarted = false;
seatLoop:
        for(byte i = 0; i < 4; i++) {
            if (frame.currentPlayer.table.players[i] == null) {
                seatEmpty = false;
                // At the first empty seat, the first occupied seat in order decides: isStarted is
                // true only if this client sits there, and the outer loop ends either way.
                for (byte j = 0; j < 4; j++) {
                    if (frame.currentPlayer.table.players[j] != null) {
                        if (frame.currentPlayer.table.players[j] == frame.currentPlayer) {
                            isStarted = true;
                            break seatLoop;
                        }
                        isStarted = false;
                        break seatLoop;
                    }
                }
            }
        }
        // With every seat taken, isStarted goes only to the client on seat 0 outside partnerMode;
        // no MoveSender is made then, but isStarted still decides who sends the win packet and
        // answers state requests.
        if (seatEmpty && currentPlayer == 0 && !partnerMode) {
            isStarted = true;
        }
        // Empty seats get a MoveSender only on the client with isStarted; elsewhere the entry is
        // null, which advanceTurn and resetGame check before calling sendMove.
        for (byte i = 0; i < 4; i++) {
            if (frame.currentPlayer.table.players[i] == null && isStarted) {
                seatButtons2[i] = new MoveSender(this, i);
            } else {
                seatButtons2[i] = null;
            }
        }
    }

    // Animate dice rolling.
    private void animateDice() {
        byte deg;

        // Draws 20 random faces straight to the screen 50 ms apart, so the caller blocks for about
        // a second; the face left afterwards comes from diceValue on the next paint.
        for(byte j = 0; j < 20; j ++) {
            deg = GameUtils.randomByte((byte) 6);
            Graphics dg = getGraphics();
            drawDice(dg, deg, diceCenter.x, diceCenter.y);
            // getGraphics may return null when the panel is not displayable, hence the check
            // before dispose.
            if (dg != null) dg.dispose();
            GameUtils.sleepMillis(50);
        }
    }

    // Count how many pieces of specific player is on certain index of board.
    private byte countPiece(byte player, byte index) {
        byte count = 0;

        // Only this player's four pieces are counted; other seats on the same slot are ignored.
        for(byte i = 0; i < 4; i++) {
            if (pieces[player][i] == index) count++;
        }
        return count;
    }

    // Update if the piece is movable.
    final void computeMovable(byte player, byte side) {
        byte index;
        byte occupier;

        for (byte i = 0; i < 4; i++) {
            // Pieces in goal never move again.
            if (isGoalSquare(pieces[player][i])) {
                movable[i] = false;
            } else
            if (isBaseSquare(pieces[player][i]) && side % 2 == 0) {
                movable[i] = false;
            } else
            if (isBaseSquare(pieces[player][i]) && hasStartPiece(player)) {
                movable[i] = false;
            } else {
                if (isBaseSquare(pieces[player][i])) {
                    // Leaving base reaches the start square in one step whatever side is, as
                    // endRound does.
                    index = computeTarget(player, pieces[player][i], false);
                } else {
                    // Walk the same side + 1 steps as endRound, then restore the walking direction.
                    byte savedOffset = moveOffset;
                    index = pieces[player][i];
                    for (byte step = 0; step <= side; step++) {
                        index = computeTarget(player, index, true);
                    }
                    moveOffset = savedOffset;
                }
                // Check if the target slot is available
                occupier = -1;
                byte count = 0;
                for (byte j = 0; j < 4; j++)
                    for (byte k = 0; k < 4; k++) {
                        if (pieces[j][k] == index) {
                            count++;
                            occupier = j;
                        }
                    }
                if (count <= 1) occupier = -1;
                movable[i] = (occupier == -1 || occupier == player);
            }
        }
    }

    // Get entry position of a player.
    private static byte startSquare(byte player) {
        // Seat 2 gives 80 + 20 = 100.
        return (byte)(80 + player * 10);
    }

    // Assign bases for captured player.
    private void assignSlots(byte player) {
        byte slot;
        byte base;
        byte home;

        // Only loop slots 1 to 52 can match, since every other slot belongs to one seat. Each
        // matched piece of another seat j goes to the first base slot 81 + 10j + l where neither
        // that slot nor its goal twin five above holds a piece of seat j.
        for (byte i = 0; i < 4; i++) {
            slot = pieces[player][i];
            for (byte j = 0; j < 4; j++) {
                if (j == player) continue;
                for (byte k = 0; k < 4; k++) {
                    if (pieces[j][k] == slot) {
                        base = (byte) (81 + j * 10);
                        home = -1;
                        for (byte l = 0; l < 4; l++) {
                            if (countPiece(j, (byte) (base + l)) == 0 &&
                                countPiece(j, (byte) (base + l + 5)) == 0) {
                                home = (byte) (base + l);
                                break;
                            }
                        }
                        pieces[j][k] = home;
                    }
                }
            }
        }
    }

    // Check if any movable piece exists.
    final boolean hasMovable() {
        for (byte i = 0; i < 4; i++) {
            if (movable[i])
                return true;
        }
        return false;
    }

    // Check if any piece of the player is on its start square.
    final boolean hasStartPiece(byte player) {
        for (byte i = 0; i < 4; i++)
            if (isStartSquare(pieces[player][i]))
                return true;
        return false;
    }

    // No per-round setup is needed for this game.
    @Override
    public final void startRound() {
    }

    // Play the moves of sender, received from network.
    @Override
    public final void endRound() throws IOException {
        frame.focusInput();
        // Each packet carries a command byte, the sender seat, a length and that many data bytes;
        // every byte is read even past data.length so the stream stays aligned, and a negative
        // length reads none.
        byte command = frame.inputStream.readByte();
        byte piece;
        byte sender = frame.inputStream.readByte();
        dataLength = frame.inputStream.readByte();
        for (byte i = 0; i < dataLength; i ++) {
            byte value = frame.inputStream.readByte();
            if (i < data.length) {
                data[i] = value;
            }
        }

        // While a snapshot is awaited, every packet except command 5 is dropped, so earlier moves
        // are not replayed over the state that follows.
        if (waitingForState && command != 5) {
            return;
        }
        // Command 2 is a roll with no legal move; the roller already animated it in handleClick,
        // so only other clients and a client in partnerMode animate it here.
        if (command == 2) {
            if (sender != currentPlayer || partnerMode) {
                animateDice();
                diceValue = (byte)data[0];
                repaint();
            }
            advanceTurn();
        } else
        if (command == 3) {
            // data[0] is the side value 0 to 5 and data[1] the slot of the chosen piece.
            if (!isSeat(sender) || data[0] < 0 || data[0] >= 6 || !isSlot(data[1])) {
                return;
            }
            if (sender != currentPlayer || partnerMode) {
                animateDice();
                diceValue = (byte)data[0];
                repaint();
            }
            piece = (byte)data[1];

            byte index = piece;
            for (byte i = 0; i < 4; i ++) {
                selected[i] = false;
            }
            // Every piece of the sender on that slot is selected, so a stack moves as one.
            for (byte i = 0; i < 4; i ++) {
                if (pieces[sender][i] == index)
                    selected[i] = true;
            }

            if (isBaseSquare(piece)) {
                applyMove(sender, startSquare(sender));
                GraphicsUtil.playSound((byte) 1);
                GameUtils.sleepMillis(250);
            } else {
                // The walk takes data[0] + 1 steps, repainting after each with a 250 ms pause.
                // Example for seat 0 from slot 56 with data[0] = 3: 57, 58, then the direction
                // turns to -1 at 58, giving 57 and 56, so the stack ends on 56.
                for (byte step = 0; step <= data[0]; step ++) {
                    piece = computeTarget(sender, piece, true);
                    applyMove(sender, piece);
                    GraphicsUtil.playSound((byte) 1);
                    repaint();
                    GameUtils.sleepMillis(250);
                }
            }
            // Update board
            assignSlots(sender);
            if (getShortcut(sender, piece) != -1) {
                for (byte i = 0; i < 4; i ++) {
                    if (pieces[sender][i] == piece) {
                        pieces[sender][i] = getShortcut(sender, piece);
                    }
                }
            }
            assignSlots(sender);
            for (byte i = 0; i < 4; i ++) {
                byte slot = pieces[sender][i];
                // Slots 58, 64, 70 and 76 end the home columns; a piece landing exactly there
                // moves to the first goal slot whose base twin and goal slot both hold none of its
                // seat's pieces.
                if (slot == 58 || slot == 64 || slot == 70 || slot == 76) {
                    byte base = (byte) (81 + sender * 10);
                    slot = -1;
                    for (byte j = 0; j < 4; j ++) {
                        if (countPiece(sender, (byte) (base + j)) == 0 &&
                            countPiece(sender, (byte) (base + j + 5)) == 0) {
                            slot = (byte) (base + j + 5);
                            break;
                        }
                    }
                    pieces[sender][i] = slot;
                }
            }
            // Resets the direction the column-end bounce may have turned to -1.
            moveOffset = 1;
            repaint();

            advanceTurn();
        } else
        if (command == 4) {
            // Command 4 asks for the board state: a client with isStarted marks it for advanceTurn
            // to send, and the client whose own turnIndex equals sender starts waiting for it.
            if (isStarted) {
                stateSent = true;
            }
            if (frame.currentPlayer.turnIndex == sender) {
                waitingForState = true;
            }
        } else
        if (command == 5) {
            // Command 5 is that snapshot, accepted only while waiting, with a valid seat and 16
            // valid slots; sender is the seat whose turn it is, as advanceTurn sends it, and data
            // holds pieces seat by seat.
            if (!waitingForState) return;
            if (!isSeat(sender)) return;
            for (byte i = 0; i < 16; i ++) {
                if (!isSlot(data[i])) return;
            }
            ownSeat = sender;
            for (byte i = 0; i < 4; i ++)
                for (byte j = 0; j < 4; j ++) {
                    pieces[i][j] = (byte)data[i * 4 + j];
                }
            waitingForState = false;
            repaint();
        }
    }

    // Not used by this game.
    @Override
    public final void playCard(byte target, byte card) {
    }

    // Check if a value names one of the four seats.
    private static boolean isSeat(byte seat) {
        return seat >= 0 && seat < 4;
    }

    // Check if a value names a slot of the board.
    private static boolean isSlot(byte index) {
        // Checks the array range 0 to 119 only; slots without a Point are skipped by paint and
        // handleClick.
        return index >= 0 && index < positions.length;
    }

    // Reset chess pieces.
    private void resetGame() {
        for (byte j = 0; j < 4; j ++) {
            for (byte k = 0; k < 4; k ++) {
                // Seat j's piece k starts on base slot 81 + 10j + k, so seat 2's pieces sit on 101
                // to 104.
                pieces[j][k] = (byte)(81 + j * 10 + k);
            }
        }
        // ownSeat holds the seat whose turn it is, so seat 0 always opens; if this client drives
        // that seat as robot, its move is sent right away.
        ownSeat = 0;
        winnerSeat = -1;
        phase = 1;
        waitingForState = false;
        stateSent = false;

        updateMyTurn();

        if (seatButtons2[ownSeat] != null)
            seatButtons2[ownSeat].sendMove();
    }

    // Check if a piece is on base slot.
    static boolean isBaseSquare(byte index) {
        return (index >= 81 && index <= 84 || index >= 91 && index <= 94 ||
                index >= 101 && index <= 104 || index >= 111 && index <= 114);
    }

    // Check if every piece of this player is finished.
    private boolean isRowFinished(byte player) {
        for(byte i = 0; i < 4; i++) {
            // Only goal slots count; a piece at a column end has already been moved to goal by
            // endRound.
            if (!isGoalSquare(pieces[player][i])) return false;
        }
        return true;
    }

    // Check if a piece is in goal area.
    private static boolean isGoalSquare(byte index) {
        return (index >= 86 && index <= 89 || index >= 96 && index <= 99 ||
                index >= 106 && index <= 109 || index >= 116 && index <= 119);
    }

    // Check if a piece is in exit slot.
    static boolean isStartSquare(byte index) {
        return (index == 80 || index == 90 || index == 100 || index == 110);
    }

    // Get shortcut when reached given slot.
    private static byte getShortcut(byte player, byte index) {
        byte number;

        // Only loop slots 1 to 52 have shortcuts.
        if (index > 52) return -1;
        byte index1 = -1;
        // The slot is made relative to the seat's entry by subtracting 13 per seat and adding 52
        // when the result is not positive, giving 1 to 52.
        number = (byte) (index - player * 13);
        if (number <= 0) number += 52;
        // Relative squares 2, 6, 10 and so on up to 46 jump four ahead, except 18, which jumps to
        // 30.
        switch (number) {
            case 2: case 6: case 10: case 14: case 22: case 26:
            case 30: case 34: case 38: case 42: case 46:
                index1 = (byte)(number + 4);
                break;
            case 18:
                index1 = 30;
                break;
        }
        if (index1 == -1) return index1;
        // Example: seat 3 on slot 5 gives 5 - 39 + 52 = 18, which jumps to 30, then 30 + 39 - 52 =
        // 17; seat 1 on slot 15 gives 2, then 6 + 13 = 19.
        index1 = (byte)(index1 + player * 13);
        if (index1 > 52) index1 -= 52;
        return index1;
    }

    // Load necessary images.
    private void loadImages() {
        // Images load relative to GameConfig.baseUrl; a malformed URL leaves the fields null, and
        // paint and drawDice skip the piece and dice images when null.
        try {
            backgroundImage = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/plane-board.gif"));
            planeChessImage = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/plane-chess.gif"));
            diceImage= Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/dice-w0.gif"));
        } catch (MalformedURLException _ex) {
        }
    }

    // Read the seat index from the server and restart the game.
    @Override
    public final synchronized void nextTurn() throws IOException {
        // The seat byte is consumed from the stream before the reset puts every piece back in
        // base.
        seatIndex = frame.inputStream.readByte();
        resetGame();
        repaint();
    }

    // Check for a winner, then pass the turn to the next unfinished player.
    private void advanceTurn() {
        byte index;
        boolean flag;

        // The first seat, in order 0 to 3, with all four pieces in goal wins; the turn is not
        // passed on, and after a 2 second pause showing the final board, the client with isStarted
        // sends the result with no data.
        flag = false;
        for (byte i = 0; i < 4; i ++) {
            if (isRowFinished(i)) {
                flag = true;
                winnerSeat = i;
                break;
            }
        }
        if (flag) {
            repaint();
            GameUtils.sleepMillis(2000);
            if (isStarted) {
                dataLength = 0;
                frame.sendBytes(PacketFactory.build(23, (byte) 1, winnerSeat, dataLength, data));
            }
            return;
        }

        byte sender = ownSeat;
        // A side value of 5 lets the same seat roll again unless it has just finished; otherwise
        // the turn goes to the next seat in increasing order, wrapping after 3, that still has
        // pieces out. Example: seat 3 moves with side 2 and seat 0 is finished, so 0 is skipped
        // and seat 1 plays.
        if (diceValue != 5 || isRowFinished(ownSeat)) {
            index = 0;
            do {
                if (index >= 4) break;
                index ++;
                if (!isRowFinished((byte)((ownSeat + index) % 4))) {
                    sender = (byte)((ownSeat + index) % 4);
                    break;
                }
            } while (true);
            ownSeat = sender;
        }

        // Send state if needed.
        if (stateSent && ownSeat == currentPlayer) {
            stateSent = false;
            dataLength = 16;
            for (byte i = 0; i < 4; i ++)
                for (byte j = 0; j < 4; j ++)
                    data[i * 4 + j] = (byte)pieces[i][j];
            frame.sendBytes(PacketFactory.build(23, (byte) 5, ownSeat, dataLength, data));
        }

        // The new seat starts in the roll phase; a robot seat driven here gets its move sent at
        // once.
        phase = 1;
        updateMyTurn();
        repaint();
        if (seatButtons2[ownSeat] != null) {
            seatButtons2[ownSeat].sendMove();
        }
    }

    // Get the slot a piece reaches after one step; optionally remember the direction.
    private byte computeTarget(byte player, byte index, boolean offSet) {
        // One step: goal slots stay put, base slots go to the seat's start square, and the start
        // square goes to the seat's loop entry; each seat turns into its home column at a fixed
        // loop slot, for example seat 1 from 11 to 59.
        byte index1 = index;
        byte delta = moveOffset;
        if (isGoalSquare(index1)) {
            return index1;
        }
        if (isBaseSquare(index1)) {
            index1 = startSquare(player);
            return index1;
        }
        switch (player) {
            case 0:
                if (index1 == 50) {
                    return 53;
                }
                // At the last column slot the step becomes -1, so an overshooting piece bounces
                // back; with offSet true that direction is stored in moveOffset and reused by the
                // later steps of the same walk.
                if (index1 == 58) {
                    delta = -1;
                }
                if (isStartSquare(index1)) {
                    return 1;
                }
                break;

            case 1:
                if (index1 == 11) {
                    return 59;
                }
                if (index1 == 64) {
                    delta = -1;
                }
                if (isStartSquare(index1)) {
                    return 14;
                }
                break;

            case 2:
                if (index1 == 24) {
                    return 65;
                }
                if (index1 == 70) {
                    delta = -1;
                }
                if (isStartSquare(index1)) {
                    return 27;
                }
                break;

            case 3:
                if (index1 == 37) {
                    return 71;
                }
                if (index1 == 76) {
                    delta = -1;
                }
                if (isStartSquare(index1)) {
                    return 40;
                }
                break;
        }
        // Slot 52 wraps to 1 without touching moveOffset.
        if (index1 == 52) index1 = 1;
        else {
            index1 += delta;
            if (offSet) {
                moveOffset = delta;
            }
        }
        return index1;
    }

    // Paint bitmaps onto screen.
    @Override
    public final void paint(Graphics g) {
        // Everything is drawn into the room's offscreen image and copied to g in one call at the
        // end, so the screen gets a finished frame.
        Graphics imageG = frame.offscreenGraphics;

        imageG.setColor(boardColor);
        imageG.fillRect(0, 0, getSize().width, getSize().height);

        paintBackground(imageG);

        // Only slots 80 and above, the start, base and goal squares, get a drawn disc here.
        for(byte i = 80; i < positions.length; i++) {
            if(positions[i] != null) {
                imageG.setColor(Color.white);
                imageG.fillOval(positions[i].x - 9, positions[i].y - 9, 19, 19);
                imageG.setColor(Color.black);
                imageG.drawOval(positions[i].x - 9, positions[i].y - 9, 19, 19);
            }
        }

        for(byte i = 0; i < 4; i++) {
            // Seats are drawn starting after ownSeat, so the pieces of the seat whose turn it is
            // come last and lie on top.
            byte sender = (byte)((ownSeat + i + 1) % 4);
            for (byte j = 0; j < 4; j ++) {
                if (positions[pieces[sender][j]] == null) {
                    continue;
                }
                // Goal pieces show as dark grey discs because goal slots share their points with
                // base slots.
                if (isGoalSquare(pieces[sender][j])) {
                    imageG.setColor(Color.darkGray);
                    imageG.fillOval(positions[pieces[sender][j]].x - 9, positions[pieces[sender][j]].y - 9, 19, 19);
                    imageG.setColor(Color.black);
                    imageG.drawOval(positions[pieces[sender][j]].x - 9, positions[pieces[sender][j]].y - 9, 19, 19);
                } else {
                    if (planeChessImage == null) continue;
                    // planeChessImage holds one 20-pixel-wide sprite per seat side by side; sender
                    // * 20 picks the column.
                    imageG.drawImage(planeChessImage,
                                     positions[pieces[sender][j]].x - 9, positions[pieces[sender][j]].y - 9,
                                     positions[pieces[sender][j]].x + 10, positions[pieces[sender][j]].y + 10,
                                     sender * 20, 0, (sender + 1) * 20, 20, this
                    );
                }
                // A stack of one seat's pieces shows its count.
                if (countPiece(sender, pieces[sender][j]) > 1) {
                    imageG.setColor(Color.black);
                    imageG.setFont(font9);
                    imageG.drawString(Integer.toString(countPiece(sender, pieces[sender][j])), positions[pieces[sender][j]].x - 2, positions[pieces[sender][j]].y + 2);
                }
            }
        }

        if(diceValue >= 0) drawDice(imageG, diceValue, diceCenter.x, diceCenter.y);

        if(phase == 1 && myTurn) {
            // langIndex is 1, so the second entries of titles and prompts are shown.
            GraphicsUtil.drawCenteredLabel(imageG, diceBounds, titles[langIndex], font, true);
        }
        if (frame.currentPlayer.table != null) {
            // Each seat gets a 60-pixel-high panel at x 360 in its seat colour, with avatar or
            // crossed box, and a name tag highlighted for the seat whose turn it is.
            for(byte i = 0; i < 4; i++) {
                imageG.setColor(seatColors[i]);
                imageG.fill3DRect(360, i * 60, 140, 60, true);
                if(frame.currentPlayer.table.players[i] != null) {
                    imageG.drawImage(Assets.suitImages[frame.currentPlayer.table.players[i].imageIndex], 365, 5 + i * 60, 45, 50, this);
                }  else {
                    GraphicsUtil.drawCrossedBox(imageG, 365, 5 + i * 60, 45, 50);
                }
                imageG.setColor(i == ownSeat ? Color.white : Color.black);
                imageG.fill3DRect(415, 5 + i * 60, 70, 12, i == ownSeat);
                imageG.setColor(i == ownSeat ? Color.red : Color.white);
                imageG.setFont(font9);
                if (frame.currentPlayer.table.players[i] == null) {
                    imageG.drawString("Robot", 415, 15 + i * 60);
                } else {
                    imageG.drawString(frame.currentPlayer.table.players[i].label, 415, 15 + i * 60);
                }
            }
        }

        if (myTurn && phase == 2) {
            imageG.setColor(Color.black);
            imageG.setFont(tinyFont);
            imageG.drawString(prompts[langIndex], 47, 150);
        }

        if(winnerSeat != -1) {
            AbstractGamePanel.drawResult(imageG, frame.currentPlayer.table.players[winnerSeat] == null ? "Robot" : frame.currentPlayer.table.players[winnerSeat].label);
        }

        g.drawImage(frame.logStream, 0, 0, this);
    }

    // Display the dice picture.
    private void drawDice(Graphics g, byte side, int x, int y) {
        if(diceImage == null) return;
        // The dice image is a strip of 40-pixel faces and side picks one, so side 5 copies columns
        // 200 to 240; x and y are the top-left corner.
        g.drawImage(diceImage, x, y, x + 40, y + 40, side * 40, 0, 40 * (side + 1), 40, this);
    }

    // Clear images.
    @Override
    public final void refresh() {
        // Only the background image is released; the piece and dice images stay loaded.
        if(backgroundImage != null) backgroundImage.flush();
        backgroundImage = null;
    }

    // Not used by this game.
    @Override
    public final void onSeatChanged(byte seat) {
    }

    // Move the selected pieces of a player to the given slot.
    private void applyMove(byte player, byte index) {
        for (byte i = 0; i < 4; i ++) {
            if (selected[i]) {
                // selected is filled by endRound before every call.
                pieces[player][i] = (byte)index;
            }
        }
    }

    // Determine whether it is this client's turn.
    private void updateMyTurn() {
        // In partnerMode this is never true, so clicks and the hover cursor stay inactive.
        if (ownSeat == currentPlayer && !partnerMode) {
            myTurn = true;
        } else {
            myTurn = false;
        }
    }

    // Draw bitmaps on screen memory.
    @Override
    public final void update(Graphics g) {
        // Calling paint directly skips the default clear, since paint fills the whole board
        // itself.
        paint(g);
    }

    // A mouse click event occurred, check rectangular boundaries of the dice and game operation buttons.
    final void handleClick(java.awt.event.MouseEvent me) {
        if (!myTurn) return;
        byte index;
        int x = me.getX(), y = me.getY();

        if(!myTurn) return;
        // Phase 1: a click on the dice rolls locally and computes movable pieces; with none
        // movable the roll goes out as command 2 and phase 0 waits for the network, otherwise
        // phase 2 waits for a piece click.
        if (phase == 1 && GraphicsUtil.rectContains(x, y, diceBounds)) {
            myTurn = false;
            diceValue = GameUtils.randomByte((byte) 6);
            animateDice();
            repaint();

            computeMovable(currentPlayer, diceValue);

            if (hasMovable()) {
                phase = 2;
                myTurn = true;
            } else {
                phase = 0;
                dataLength = 1;
                data[0] = diceValue;
                frame.sendBytes(PacketFactory.build(23, (byte) 2, currentPlayer, dataLength, data));
            }
        } else {
            if (phase == 2) {
                index = -1;
                // The first piece whose centre lies within 10 pixels is taken; stacked pieces
                // share a centre, so the lowest index wins, and endRound moves the whole stack
                // anyway.
                for (byte j = 0; j < 4; j ++) {
                    if (positions[pieces[currentPlayer][j]] != null && GameUtils.distance(x, y, positions[pieces[currentPlayer][j]].x, positions[pieces[currentPlayer][j]].y) <= 10) {
                        index = j;
                        break;
                    }
                }
                if (index == -1) return;
                if (!movable[index]) return;

                // The move is only sent, as command 3 with the side value and the piece's slot;
                // pieces change when endRound reads command 3 back.
                myTurn = false;
                phase = 0;
                dataLength = 2;
                data[0] = diceValue;
                data[1] = pieces[currentPlayer][index];
                frame.sendBytes(PacketFactory.build(23, (byte) 3, currentPlayer, dataLength, data));
            }
        }
    }

    // Mouse moved over certain position. It's used to change mouse cursor.
    final void handleMouseMove(MouseEvent me) {
        if (!myTurn) return;
        int x = me.getX(), y = me.getY();

        if (phase == 2) {
            for (byte j = 0; j < 4; j++) {
                if (movable[j] && positions[pieces[currentPlayer][j]] != null && GameUtils.distance(x, y, positions[pieces[currentPlayer][j]].x, positions[pieces[currentPlayer][j]].y) <= 10) {
                    // Cursor 12 is Cursor.HAND_CURSOR and 0 is Cursor.DEFAULT_CURSOR; the hand
                    // shows only over a movable piece in phase 2.
                    setCursor(Cursor.getPredefinedCursor(12));
                    return;
                }
            }
        }
        setCursor(Cursor.getPredefinedCursor(0));
    }

    GameRoom frame;
    /**
     * 1 waits for a roll, 2 waits for a piece click, 0 waits for the network.
     */
    byte phase;
    private boolean myTurn;
    private byte langIndex = 1;
    byte dataLength;
    /**
     * Shared by incoming and outgoing packets together with dataLength; longer incoming payloads
     * are read but cut at 80 bytes.
     */
    byte[] data = new byte[80];
    /**
     * pieces[seat][k] holds the slot index of each piece, as laid out in positions.
     */
    byte[][] pieces = new byte[4][4];
    /**
     * Static, so every BoardPanel shares it and each constructor rewrites the same Points.
     */
    private static Point positions[] = new Point[120];
    /**
     * Indexed by piece and refreshed by computeMovable for the seat that rolled.
     */
    boolean[] movable = new boolean[4];
    private boolean[] selected = new boolean[4];
    /**
     * Side value of the last roll; -1 hides the dice in paint.
     */
    byte diceValue = -1;
    /**
     * Step direction for computeTarget: 1 forward, -1 after a home column end.
     */
    private byte moveOffset = 1;
    private byte winnerSeat = -1;
    /**
     * waitingForState is set on the client that asked for a snapshot, stateSent on the client that
     * will answer it.
     */
    private boolean waitingForState = false;
    private boolean stateSent = false;
    private Image planeChessImage;
    private Image diceImage;

    private static Color boardColor = new Color(166, 202, 240);
    private static Color seatColors[] = { new Color(255, 0, 0), new Color(255, 255, 0), new Color(0, 255, 255), new Color(80, 180, 80) };

    static {
        new Font("SansSerif", Font.PLAIN, 8);
        new Font("SansSerif", Font.PLAIN, 12);
    }

    private static Font font = new Font("SansSerif", Font.PLAIN, 12);
    private static String[] titles = { "Roll Dice!", "擲骰仔" },
                            prompts = { "Select piece to move...", "請行棋..." };
    private static Point diceCenter = new Point(160, 160);
    /**
     * diceCenter serves as the top-left corner of the 40-pixel dice and its click area.
     */
    private static Rectangle diceBounds = new Rectangle(diceCenter.x, diceCenter.y, 40, 40);

    /**
     * One entry per seat, non-null only for empty seats this client drives.
     */
    private MoveSender seatButtons2[] = new MoveSender[4];

}
