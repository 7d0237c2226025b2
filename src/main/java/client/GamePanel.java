/*
 * Runs one client's view of a two-player drop-four game on an 8x8 grid, kept in a bordered 14x14
 * int array. nextTurn resets the board from a start packet. endRound then handles each later
 * packet by kind: 4 drops a stone and decides win, draw or turn change, while 2 and 3 arrange and
 * apply a full state snapshot. Mouse listeners feed handleHover and handleClick, which act only
 * while updateTurn has set myTurn. Everything is drawn into the room's offscreen image. The client
 * picked in updateRobotSlots reports results and runs a DropFourSearch for each empty seat.
 */
package client;

import app.GameConfig;
import app.GameUtils;
import app.Assets;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.io.IOException;

final class GamePanel extends AbstractGamePanel {
    GameRoom room;
    private boolean myTurn;
    /**
     * dataLength/dataBytes and dataIntCount/dataInts are shared buffers: every packet read
     * overwrites them and outgoing packets are built in them, so packet values must be used before
     * the next read or send.
     */
    short dataLength;
    byte[] dataBytes;
    short dataIntCount;
    int[] dataInts;
    /**
     * 14x14 cells indexed row*14+col, with row 0 at the bottom of the drawing; -1 is empty, 0 or 1
     * is a stone, 99 is the three-cell border around the playable rows and columns 3..10.
     */
    int[] board;
    /**
     * Per board column, the index of the next free cell in that column; it rises by 14 for each
     * stone dropped.
     */
    int[] columnFill;
    private int lastScore;
    /**
     * Last column (0..7) dropped by each seat, shown as an arrow above the board; -1 means none.
     */
    private int[] selectedCols;
    private int hoverCol;
    /**
     * One-element out parameter that receives countLines' line score.
     */
    private int[] pendingCol;
    /**
     * Result of the round: -1 none yet, -2 draw, 0 or 1 the winning seat.
     */
    private byte pendingMove;
    private int[] ratings;
    private byte[] wins;
    private byte draws;
    /**
     * While set, endRound drops every packet except a kind 3 snapshot.
     */
    private boolean opponentReady;
    /**
     * Set on the driving client after a kind 2 packet, so that it sends a snapshot the next time
     * the turn passes to currentPlayer.
     */
    private boolean rematchPending;
    /**
     * One search per seat, non-null only for empty seats on the driving client.
     */
    private DropFourSearch[] cellSlots;
    private static Rectangle boardBounds;
    private static final Color[] playerColors;
    private static final Color backgroundColor;
    private static final Color gridColor;

    public GamePanel(GameRoom gameroom) {
        // 225 ints leave room for the 212-int snapshot: 196 board cells, 14 column pointers and 2
        // ratings.
        dataBytes = new byte[80];
        dataInts = new int[225];
        board = new int[196];
        columnFill = new int[14];
        selectedCols = new int[]{-1, -1};
        hoverCol = -1;
        pendingCol = new int[1];
        pendingMove = -1;
        ratings = new int[2];
        wins = new byte[2];
        draws = 0;
        opponentReady = false;
        rematchPending = false;
        cellSlots = new DropFourSearch[2];
        room = gameroom;
        setLayout(null);
        setSize(GameConfig.width, GameConfig.height);
        setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        setBackground(backgroundColor);
        gameroom.setTitle(GameConfig.titles[gameroom.currentPlayer.table.gameKind]);
        // Back buffer the size of the panel; paint draws into it and then copies it to the screen
        // in one step.
        gameroom.logStream = gameroom.createImage(getSize().width, getSize().height);
        gameroom.offscreenGraphics = gameroom.logStream.getGraphics();
        gameroom.topPanel.add(this);
        gameroom.lobbyPanel.hidePanel();
        setVisible(true);
        gameroom.focusInput();
        // Seats 0 and 1 play as themselves. Higher seats map through seatFlags and run in partner
        // mode, which updateTurn never treats as this client's turn.
        if (room.currentPlayer.turnIndex < 2) {
            currentPlayer = room.currentPlayer.turnIndex;
            partnerMode = false;
        } else {
            currentPlayer = room.currentPlayer.table.seatFlags[room.currentPlayer.turnIndex];
            partnerMode = true;
        }
        // Runs after currentPlayer and partnerMode are set, because it reads both.
        updateRobotSlots();
        myTurn = false;
        addMouseListener(new DropFourClickListener(this));
        addMouseMotionListener(new BoardMoveListener(this));
    }

    /**
     * Decides whether this client drives the table (isStarted). If a seat is empty, it drives only
     * when it is the first seated player found. If both seats are empty, it does not drive. With
     * both seats taken, only seat 0 outside partner mode drives.
     */
    private void updateRobotSlots() {
        boolean allSeated = true;
        isStarted = false;

        for (byte seat = 0; seat < 2; seat++) {
            if (room.currentPlayer.table.players[seat] == null) {
                allSeated = false;
                for (byte other = 0; other < 2; other++)
                    if (room.currentPlayer.table.players[other] != null) {
                        if (room.currentPlayer.table.players[other] == room.currentPlayer)
                            isStarted = true;
                        else
                            isStarted = false;
                        break;
                    }

                break;
            }
        }

        // Reached with allSeated still true only if neither seat was null.
        if (allSeated && currentPlayer == 0 && !partnerMode)
            isStarted = true;
        // Only the driving client gets a DropFourSearch, and only for empty seats.
        for (byte seat = 0; seat < 2; seat++)
            if (room.currentPlayer.table.players[seat] == null && isStarted)
                cellSlots[seat] = new DropFourSearch(this, seat);
            else
                cellSlots[seat] = null;

    }

    /**
     * Applies a move for columns 0..7 by shifting to board columns 3..10. It returns the filled
     * cell index, or -1 if the column is out of range or full. Outside partner mode it also clears
     * the opponent's arrow.
     */
    private int scoreMove(byte player, int column) {
        int cell = -1;
        if (isValidColumn(column))
            cell = placeStone(player, column + 3);
        if (!partnerMode)
            selectedCols[(player + 1) % 2] = -1;
        return cell;
    }

    /**
     * Takes a board column (3..10) with no bounds or room check; callers must test columnHasRoom
     * first, or the stone overwrites the cell above the top row.
     */
    final int placeStone(byte player, int column) {
        int cell = columnFill[column];
        board[cell] = player;
        columnFill[column] += 14;
        return cell;
    }

    /**
     * Draws a down-pointing arrow whose tip is at y=30 under the column centre. For example, with
     * cellWidth 40 and column 2, the tip x is 90+80+20=190, the head spans 182..198 at y=20, and
     * the shaft spans 186..194 from y=20 up to y=10.
     */
    private static void drawArrow(Graphics g, int cellWidth, int top, int column, Color color, boolean filled) {
        int[] xs = new int[8];
        int[] ys = new int[8];
        g.setColor(color);
        xs[0] = boardBounds.x + column * cellWidth + cellWidth / 2;
        ys[0] = 30;
        xs[1] = xs[0] + cellWidth / 5;
        ys[1] = ys[0] - 10;
        xs[2] = xs[0] + cellWidth / 10;
        ys[2] = ys[1];
        xs[3] = xs[2];
        ys[3] = ys[0] - 20;
        xs[4] = xs[0] - cellWidth / 10;
        ys[4] = ys[3];
        xs[5] = xs[4];
        ys[5] = ys[1];
        xs[6] = xs[0] - cellWidth / 5;
        ys[6] = ys[1];
        xs[7] = xs[0];
        ys[7] = ys[0];

        if (filled)
            g.fillPolygon(xs, ys, 8);
        else
            g.drawPolygon(xs, ys, 8);
    }

    // Scores the lines through the cell into score[0]; returns 1 for four in a row, -1 for a full board, else 0.
    final int countLines(int cell, int[] score) {
        int stone = board[cell];
        int rowCount = 1;
        int diagCount = 1;
        int antiDiagCount = 1;
        int colCount = 1;
        int rowOpen = 0;
        int diagOpen = 0;
        int antiDiagOpen = 0;
        int colOpen = 0;
        int left = cell;
        int right = cell;
        int upRight = cell;
        int downLeft = cell;
        int upLeft = cell;
        int downRight = cell;
        int up = cell;
        int down = cell;
        boolean leftActive = true;
        boolean rightActive = true;
        boolean downLeftActive = true;
        boolean upRightActive = true;
        boolean downRightActive = true;
        boolean upLeftActive = true;
        boolean leftRun = true;
        boolean rightRun = true;
        boolean downLeftRun = true;
        boolean upRightRun = true;
        boolean downRightRun = true;
        boolean upLeftRun = true;
        boolean downActive = true;
        boolean upActive = true;
        boolean downRun = true;
        boolean upRun = true;
        // An empty or border cell scores nothing and never counts as a win.
        if (stone == -1 || stone == 99)
            return 0;
        int opponent = (stone + 1) % 2;
        // Three steps each way are enough to see four in a row. From any playable cell, a
        // three-cell border keeps every index inside 0..195, and a 99 stops the scan earlier.
        for (int step = 1; step < 4; step++) {
            if (rightActive) {
                int value;
                // Each direction first extends the run of equal stones. When an empty cell breaks
                // the run, it keeps counting non-opponent cells as open space until it meets an
                // opponent stone or the border.
                if ((value = board[++right]) == 99)
                    rightActive = false;
                else if (rightRun) {
                    if (value == stone)
                        rowCount++;
                    else {
                        rightRun = false;
                        if (value == -1)
                            rowOpen++;
                        else
                            rightActive = false;
                    }
                } else if (value == opponent)
                    rightActive = false;
                else
                    rowOpen++;
            }
            if (leftActive) {
                int value;
                if ((value = board[--left]) == 99)
                    leftActive = false;
                else if (leftRun) {
                    if (value == stone)
                        rowCount++;
                    else {
                        leftRun = false;
                        if (value == -1)
                            rowOpen++;
                        else
                            leftActive = false;
                    }
                } else if (value == opponent)
                    leftActive = false;
                else
                    rowOpen++;
            }
            if (upRightActive) {
                int value;
                // A step of +15 moves up one row and right one column. A step of +13 moves up one
                // row and left one column. A step of +14 moves straight up.
                if ((value = board[upRight += 15]) == 99)
                    upRightActive = false;
                else if (upRightRun) {
                    if (value == stone)
                        diagCount++;
                    else {
                        upRightRun = false;
                        if (value == -1)
                            diagOpen++;
                        else
                            upRightActive = false;
                    }
                } else if (value == opponent)
                    upRightActive = false;
                else
                    diagOpen++;
            }
            if (downLeftActive) {
                int value;
                if ((value = board[downLeft -= 15]) == 99)
                    downLeftActive = false;
                else if (downLeftRun) {
                    if (value == stone)
                        diagCount++;
                    else {
                        downLeftRun = false;
                        if (value == -1)
                            diagOpen++;
                        else
                            downLeftActive = false;
                    }
                } else if (value == opponent)
                    downLeftActive = false;
                else
                    diagOpen++;
            }
            if (upLeftActive) {
                int value;
                if ((value = board[upLeft += 13]) == 99)
                    upLeftActive = false;
                else if (upLeftRun) {
                    if (value == stone)
                        antiDiagCount++;
                    else {
                        upLeftRun = false;
                        if (value == -1)
                            antiDiagOpen++;
                        else
                            upLeftActive = false;
                    }
                } else if (value == opponent)
                    upLeftActive = false;
                else
                    antiDiagOpen++;
            }
            if (downRightActive) {
                int value;
                if ((value = board[downRight -= 13]) == 99)
                    downRightActive = false;
                else if (downRightRun) {
                    if (value == stone)
                        antiDiagCount++;
                    else {
                        downRightRun = false;
                        if (value == -1)
                            antiDiagOpen++;
                        else
                            downRightActive = false;
                    }
                } else if (value == opponent)
                    downRightActive = false;
                else
                    antiDiagOpen++;
            }
            if (upActive) {
                int value;
                if ((value = board[up += 14]) == 99)
                    upActive = false;
                else if (upRun) {
                    if (value == stone)
                        colCount++;
                    else {
                        upRun = false;
                        if (value == -1)
                            colOpen++;
                        else
                            upActive = false;
                    }
                } else if (value == opponent)
                    upActive = false;
                else
                    colOpen++;
            }
            if (downActive) {
                int value;
                if ((value = board[down -= 14]) == 99)
                    downActive = false;
                else if (downRun) {
                    if (value == stone)
                        colCount++;
                    else {
                        downRun = false;
                        if (value == -1)
                            colOpen++;
                        else
                            downActive = false;
                    }
                } else if (value == opponent)
                    downActive = false;
                else
                    colOpen++;
            }
        }

        // Each axis scores only if run plus open cells could still hold four, adding
        // (count-1)*6+open. For example, two in a row with five open cells gives 6+5=11. An axis
        // boxed in to fewer than four cells scores 0.
        score[0] = 0;
        if (rowOpen + rowCount > 3)
            score[0] = (rowCount - 1) * 6 + rowOpen;
        if (diagOpen + diagCount > 3)
            score[0] += (diagCount - 1) * 6 + diagOpen;
        if (antiDiagOpen + antiDiagCount > 3)
            score[0] += (antiDiagCount - 1) * 6 + antiDiagOpen;
        if (colOpen + colCount > 3)
            score[0] += (colCount - 1) * 6 + colOpen;
        if (rowCount > 3 || diagCount > 3 || antiDiagCount > 3 || colCount > 3)
            return 1;
        // The result is a draw (-1) only when no win was found and every playable column is full.
        for (int col = 3; col < 11; col++)
            if (columnHasRoom(col))
                return 0;

        return -1;
    }

    @Override
    public final void startRound() {
    }

    @Override
    public final void endRound() throws IOException {
        // Packet layout: kind byte, seat byte, then a short count of bytes and a short count of
        // ints. checkedCount rejects counts that would overflow the buffers.
        room.focusInput();
        byte kind = room.inputStream.readByte();
        byte seat = room.inputStream.readByte();
        dataLength = checkedCount(room.inputStream.readShort(), dataBytes.length);
        for (int i = 0; i < dataLength; i++)
            dataBytes[i] = room.inputStream.readByte();

        dataIntCount = checkedCount(room.inputStream.readShort(), dataInts.length);
        for (int i = 0; i < dataIntCount; i++)
            dataInts[i] = room.inputStream.readInt();

        // While waiting for a snapshot, moves are ignored, because the snapshot replaces the whole
        // board.
        if (opponentReady && kind != 3)
            return;
        if (kind == 4) {
            // The column index is checked before it is used as an array index into selectedCols
            // and columnFill.
            if (seat < 0 || seat >= 2 || dataIntCount < 1 || dataInts[0] < 0 || dataInts[0] >= 8)
                return;
            // This client's own moves were already placed in handleClick, so only other seats'
            // moves, or every move in partner mode, are applied here.
            if (currentPlayer != seat || partnerMode)
                scoreMove(seat, dataInts[0]);
            selectedCols[seat] = dataInts[0];
            int result;
            // columnFill minus 14 is the cell just filled, so the move is judged on the stone that
            // was dropped.
            if ((result = countLines(columnFill[dataInts[0] + 3] - 14, pendingCol)) == -1) {
                pendingMove = -2;
                draws++;
            } else if (result == 1) {
                repaint();
                GraphicsUtil.playSound((byte) 1);
                // Shows the winning board for two seconds before the result is set and drawn.
                GameUtils.sleepMillis(2000);

                pendingMove = seat;
                wins[seat]++;
            } else {

                // After a move that neither wins nor draws, ownSeat flips to the other seat;
                // updateTurn and the seat highlight in paint treat it as the seat to move.
                ownSeat = (byte) ((ownSeat + 1) % 2);
                // The snapshot is 4 bytes (seatIndex, both win counts, draws) plus 212 ints. This
                // is the exact layout the kind 3 branch reads back.
                if (rematchPending && ownSeat == currentPlayer) {
                    rematchPending = false;
                    dataLength = 4;
                    dataBytes[0] = seatIndex;
                    dataBytes[1] = wins[0];
                    dataBytes[2] = wins[1];
                    dataBytes[3] = draws;
                    dataIntCount = 0;

                    for (int i = 0; i < 196; i++)
                        dataInts[dataIntCount++] = board[i];

                    for (int i = 0; i < 14; i++)
                        dataInts[dataIntCount++] = columnFill[i];

                    for (int i = 0; i < 2; i++)
                        dataInts[dataIntCount++] = ratings[i];

                    room.sendBytes(PacketFactory.build(30, (byte) 3, ownSeat, dataLength,
                            dataBytes, dataIntCount, dataInts));
                }
                // The robot, if the seat to move has one, answers right after the turn flips.
                updateTurn();
                if (cellSlots[ownSeat] != null)
                    cellSlots[ownSeat].chooseMove();
            }
            // Only the driving client reports the result, in a kind 1 packet whose byte is the
            // winning seat or -2 for a draw.
            if (isStarted && pendingMove != -1) {

                repaint();
                GameUtils.sleepMillis(1000);

                dataLength = 1;
                dataBytes[0] = pendingMove;
                dataIntCount = 0;
                room.sendBytes(PacketFactory.build(30, (byte) 1, currentPlayer, dataLength,
                        dataBytes, dataIntCount, dataInts));
            }
            repaint();
        } else if (kind == 2) {
            // A kind 2 packet tells the driving client to send a snapshot later. If its seat is
            // this client's own turnIndex, this client instead starts waiting for that snapshot.
            if (isStarted)
                rematchPending = true;
            if (room.currentPlayer.turnIndex == seat) {
                opponentReady = true;
                return;
            }
        } else if (kind == 3) {
            if (!opponentReady) {
                return;
            }
            // Needs at least the 4 bytes and 212 ints written by the sender. A shorter snapshot is
            // ignored and the client keeps waiting.
            if (seat < 0 || seat >= 2 || dataLength < 4 || dataIntCount < 212)
                return;
            // The seat field of the snapshot carries the seat to move, not the sender.
            ownSeat = seat;
            seatIndex = dataBytes[0];
            wins[0] = dataBytes[1];
            wins[1] = dataBytes[2];
            draws = dataBytes[3];
            int index = 0;
            for (int i = 0; i < 196; i++)
                board[i] = dataInts[index++];

            for (int i = 0; i < 14; i++)
                columnFill[i] = dataInts[index++];

            for (int i = 0; i < 2; i++)
                ratings[i] = dataInts[index++];

            opponentReady = false;
            repaint();
        }
    }

    @Override
    public final void playCard(byte card, byte target) {
    }

    /**
     * Guards buffer writes. A negative count or one larger than the buffer raises IOException
     * instead of overrunning the array.
     */
    private static short checkedCount(short count, int capacity) throws IOException {
        if (count < 0 || count > capacity)
            throw new IOException("Invalid payload length: " + count);
        return count;
    }

    /**
     * Takes a 0..7 column and checks range and room. Both hover and click rely on it before
     * placing.
     */
    private boolean isValidColumn(int column) {
        if (column < 0 || column >= 8)
            return false;
        return columnHasRoom(column + 3);
    }

    /**
     * Every column's top playable cell is below 151 (column 10's is 150), and every cell one row
     * higher is at least 157. Example: column 3 filled to the top points at 157 and has no room.
     */
    final boolean columnHasRoom(int column) {
        if (columnFill[column] < 151)
            return true;
        else
            return false;
    }

    @Override
    public final synchronized void nextTurn() throws IOException {
        // The kind and seat bytes of the start packet are read and ignored.
        room.inputStream.readByte();
        room.inputStream.readByte();
        dataLength = checkedCount(room.inputStream.readShort(), dataBytes.length);
        for (int i = 0; i < dataLength; i++)
            dataBytes[i] = room.inputStream.readByte();

        dataIntCount = checkedCount(room.inputStream.readShort(), dataInts.length);
        for (int i = 0; i < dataIntCount; i++)
            dataInts[i] = room.inputStream.readInt();

        // A start packet needs seatIndex in byte 0 and both ratings as the first two ints.
        if (dataLength < 1 || dataIntCount < 2 || dataBytes[0] < 0)
            throw new IOException("Invalid start packet");
        seatIndex = dataBytes[0];
        ratings[0] = dataInts[0];
        ratings[1] = dataInts[1];
        // Playable 8x8 area inside a border of 99 cells
        for (int i = 0; i < 196; i++)
            if (i % 14 > 2 && i % 14 < 11 && i / 14 > 2 && i / 14 < 11)
                board[i] = -1;
            else
                board[i] = 99;

        // i+42 is row 3, column i, the bottom playable row. Only columns 3..10 point at playable
        // cells.
        for (int i = 0; i < 14; i++)
            columnFill[i] = i + 42;

        opponentReady = false;
        rematchPending = false;
        // The parity of seatIndex decides which seat moves first.
        ownSeat = (byte) (seatIndex % 2);
        pendingMove = -1;
        hoverCol = -1;
        selectedCols[0] = selectedCols[1] = -1;
        updateTurn();
        repaint();
        if (cellSlots[ownSeat] != null)
            cellSlots[ownSeat].chooseMove();
    }

    @Override
    public final void paint(Graphics g) {
        // Everything is drawn into the room's offscreen buffer and copied to the screen at the
        // end.
        room.offscreenGraphics.setColor(backgroundColor);
        room.offscreenGraphics.fillRect(0, 0, getSize().width, getSize().height);
        getSize();
        room.offscreenGraphics.setColor(Color.white);
        room.offscreenGraphics.fillRect(0, 0, getSize().width, getSize().height);
        room.offscreenGraphics.setColor(gridColor);
        room.offscreenGraphics.fillRect(0, 0, 90, getSize().height);
        room.offscreenGraphics.fillRect(getSize().width - 90, 0, 90, getSize().height);
        room.offscreenGraphics.setColor(Color.blue.darker().darker());
        room.offscreenGraphics.fillRect(boardBounds.x, boardBounds.y, boardBounds.width, boardBounds.height);
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                int cellWidth = boardBounds.width / 8;
                int cellHeight = boardBounds.height / 8;
                int x = boardBounds.x + col * cellWidth + cellWidth / 8;
                // Row 0 is drawn at the bottom. Example: with 40-pixel cells, row 0 col 0 gets a
                // 30x30 oval at (95, 325).
                int y = (boardBounds.y + boardBounds.height - (row + 1) * cellHeight) + cellHeight / 8;
                int width = cellWidth * 3 / 4;
                int height = cellHeight * 3 / 4;
                Color color;
                // Maps grid row and column to board index with the border offset of 3, e.g. row 0
                // col 0 to 45.
                switch (board[(row + 3) * 14 + 3 + col]) {
                    case 0:
                        color = Color.green;
                        break;

                    case 1:
                        color = Color.red;
                        break;

                    default:
                        color = Color.white;
                        break;
                }
                ((Graphics2D) room.offscreenGraphics)
                        .setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                room.offscreenGraphics.setColor(color);
                room.offscreenGraphics.fillOval(x, y, width, height);
            }

        }

        Graphics offscreenGraphics = room.offscreenGraphics;
        GamePanel gamePanel = this;
        Color white = Color.white;
        int arrowWidth = boardBounds.width / 8;
        ((Graphics2D) room.offscreenGraphics)
                .setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        room.offscreenGraphics.setColor(white);
        room.offscreenGraphics.fillRect(boardBounds.x, 0, boardBounds.width, 40);
        if (gamePanel.partnerMode) {
            if (gamePanel.selectedCols[gamePanel.currentPlayer] != -1) {
                Color playerColor = playerColors[gamePanel.currentPlayer];
                drawArrow(offscreenGraphics, arrowWidth, 40, gamePanel.selectedCols[gamePanel.currentPlayer],
                        playerColor, true);
            }
        } else if (gamePanel.hoverCol >= 0 && gamePanel.hoverCol < 8) {
            Color arrowColor;
            if (!gamePanel.isValidColumn(gamePanel.hoverCol))
                arrowColor = Color.gray;
            else
                arrowColor = playerColors[gamePanel.currentPlayer];
            drawArrow(offscreenGraphics, arrowWidth, 40, gamePanel.hoverCol, arrowColor, true);
        }
        // The opponent's last column is drawn filled, or only as an outline when it coincides with
        // the arrow already drawn for this side, so both arrows stay visible.
        if (gamePanel.selectedCols[(gamePanel.currentPlayer + 1) % 2] != -1) {
            Color opponentColor = playerColors[(gamePanel.currentPlayer + 1) % 2];
            drawArrow(offscreenGraphics, arrowWidth, 40,
                    gamePanel.selectedCols[(gamePanel.currentPlayer + 1) % 2], opponentColor,
                    gamePanel.selectedCols[(gamePanel.currentPlayer + 1) % 2] != (gamePanel.partnerMode ? gamePanel.selectedCols[gamePanel.currentPlayer]
                            : gamePanel.hoverCol));
        }

        Graphics offscreenGraphics1 = room.offscreenGraphics;
        GamePanel gamePanel1 = this;
        if (room.currentPlayer.table != null)
            for (byte seat = 0; seat < 2; seat++) {
                // Seat 0's panel sits in the left 90-pixel strip. Seat 1's starts at 410, right of
                // the 320-wide board that starts at x=90.
                int left = seat != 0 ? 410 : 0;
                offscreenGraphics1.setColor(playerColors[seat]);
                offscreenGraphics1.fill3DRect(left, 0, 90, 100, true);
                if (gamePanel1.room.currentPlayer.table.players[seat] != null)
                    offscreenGraphics1.drawImage(
                            Assets.suitImages[gamePanel1.room.currentPlayer.table.players[seat].imageIndex],
                            left + 10, 10, 70, 80, gamePanel1);
                else
                    GraphicsUtil.drawCrossedBox(offscreenGraphics1, left + 10, 10, 70, 80);
                // The name bar of the seat to move is drawn white and raised, with red text.
                offscreenGraphics1.setColor(seat == gamePanel1.ownSeat ? Color.white : Color.black);
                offscreenGraphics1.fill3DRect(left, 100, 90, 15, seat == gamePanel1.ownSeat);
                offscreenGraphics1.setColor(seat == gamePanel1.ownSeat ? Color.red : Color.white);
                offscreenGraphics1.setFont(smallFont);
                if (gamePanel1.room.currentPlayer.table.players[seat] == null)
                    offscreenGraphics1.drawString("Robot", left + 2, 110);
                else
                    offscreenGraphics1.drawString(gamePanel1.room.currentPlayer.table.players[seat].label, left + 2,
                            110);
                GraphicsUtil.drawShadowedString(offscreenGraphics1,
                        (new StringBuilder()).append("Rating: ").append(Integer.toString(gamePanel1.ratings[seat])).toString(),
                        left + 2, 125, 1, 1, Color.white, Color.black);
                GraphicsUtil.drawShadowedString(offscreenGraphics1,
                        (new StringBuilder()).append("Win: ").append(Integer.toString(gamePanel1.wins[seat])).toString(),
                        left + 2, 140, 1, 1, Color.white, Color.black);
                GraphicsUtil.drawShadowedString(offscreenGraphics1,
                        (new StringBuilder()).append("Draw: ").append(Integer.toString(gamePanel1.draws)).toString(),
                        left + 2, 155, 1, 1, Color.white, Color.black);
            }

        Graphics offscreenGraphics2 = room.offscreenGraphics;
        GamePanel gamePanel2 = this;
        // A draw (-2) draws the result with an empty label. A winning seat with no player is
        // labelled Robot.
        if (pendingMove != -1)
            if (gamePanel2.pendingMove >= 0)
                AbstractGamePanel.drawResult(offscreenGraphics2,
                        gamePanel2.room.currentPlayer.table.players[gamePanel2.pendingMove] != null ? gamePanel2.room.currentPlayer.table.players[gamePanel2.pendingMove].label
                                : "Robot");
            else
                AbstractGamePanel.drawResult(offscreenGraphics2, "");
        g.drawImage(room.logStream, 0, 0, this);
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onSeatChanged(byte seat) {
    }

    private void updateTurn() {
        // Partner mode never gets a turn, so clicks and hovers stay ignored there.
        if (ownSeat == currentPlayer && !partnerMode)
            myTurn = true;
        else
            myTurn = false;
    }

    @Override
    public final void update(Graphics g) {
        // Goes straight to paint, which fills the whole buffer itself.
        paint(g);
    }

    final void handleClick(MouseEvent event) {
        event.getX();
        event.getY();
        // Clicks outside this client's turn, or before any hover has picked a column, do nothing.
        if (!myTurn)
            return;
        if (hoverCol != -1) {
            if (isValidColumn(hoverCol))
                lastScore = scoreMove(currentPlayer, hoverCol);
            else
                lastScore = -1;
            // scoreMove returned a cell, so the stone is placed locally. myTurn stays false until
            // the echoed move flips the turn back.
            if (lastScore != -1) {
                myTurn = false;
                dataLength = 0;
                dataIntCount = 1;
                dataInts[0] = hoverCol;
                room.sendBytes(PacketFactory.build(30, (byte) 4, currentPlayer, dataLength,
                        dataBytes, dataIntCount, dataInts));
                repaint();
            }
        }
    }

    final void handleHover(MouseEvent event) {
        if (!myTurn) {
            return;
        }
        int x = event.getX();
        event.getY();
        int col;
        // (x-90)<<3 divided by 320 maps the pointer to a column. For example, x=175 gives 680/320,
        // which is column 2. floorDiv makes points left of the board negative so they are
        // rejected. Outside 0..7, and on the column in selectedCols for the seat to move, hoverCol
        // keeps its last value.
        if ((col = Math.floorDiv(x - boardBounds.x << 3, boardBounds.width)) != selectedCols[ownSeat]
                && col >= 0 && col < 8) {
            hoverCol = col;
            repaint();
        }
    }

    static {
        // The board is a 320x320 square at (90,40). The 40 pixels above it hold the arrows, and
        // 90-pixel strips on each side hold the seat panels.
        boardBounds = new Rectangle(90, 40, 320, 320);
        playerColors = new Color[]{Color.green, Color.red};
        backgroundColor = new Color(166, 202, 240);
        gridColor = new Color(200, 200, 255);
    }
}
