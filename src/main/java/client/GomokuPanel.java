/*
 * Runs one client-side Gomoku table on a 15 by 15 board whose 225 squares are numbered row*15+col.
 * It reads game setup and moves from game.inputStream, draws the board through an offscreen image,
 * turns mouse clicks into move packets, and picks moves itself for an empty seat. nextTurn resets
 * everything for a new game, startRound restores a game in progress, and endRound applies each
 * move it reads; handleClick and makeComputerMove only send moves, so the board changes only when
 * endRound reads one. ownSeat holds the seat whose turn it is and flips after each ordinary move,
 * while currentPlayer is the local seat; comparing the two decides who may click and when
 * makeComputerMove runs. Every ordinary or winning move also feeds updateLineScores, which keeps
 * per-window stone counts and per-square scores that makeComputerMove reads to rank squares.
 */
package client;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import app.GameConfig;
import app.GameUtils;
import app.Assets;
import app.PacketFactory;

/**
 * Fields used here but not declared, such as game, currentPlayer, ownSeat, seatIndex, partnerMode,
 * isStarted and the fonts, are inherited from AbstractGamePanel.
 */
final class GomokuPanel extends AbstractGamePanel
{
    /**
     * Stone color of the local seat: 0 uses the black stone image and 1 the white one, and
     * nextTurn gives 0 to whichever seat moves first.
     */
    private byte myColor;
    /**
     * Always the other color from myColor, set in nextTurn as (myColor + 1) % 2.
     */
    private byte opponentColor;
    /**
     * True only while the local user may place a stone; handleClick ignores clicks otherwise, and
     * setAwaitingMove keeps the cursor in step with it.
     */
    private boolean awaitingMove;

    /**
     * 0 is drawn as the simple rule and any other value as the standard rule; isValidMove and
     * makeComputerMove restrict opening squares only under the standard rule.
     */
    private byte ruleType;

    /**
     * Wall-clock milliseconds at which the current turn began, reset when endRound applies a move
     * and when nextTurn starts a game.
     */
    private long moveStartTime;

    /**
     * Seconds spent on the last move, taken by integer division, so 2999 ms counts as 2.
     */
    private int moveElapsed;

    /**
     * Per-seat time in the current game; nextTurn zeroes both entries and endRound adds each
     * move's seconds to the seat that moved.
     */
    private int[] gameTimes = new int[2];

    /**
     * Per-seat accumulated time, which nextTurn does not reset.
     */
    private int[] totalTimes = new int[2];

    /**
     * Per-seat win counts, shown as Win and Loss for the local seat.
     */
    private byte[] scores = new byte[2];

    private int[] ratings = new int[2];

    private CellGrid board;

    /**
     * Number of stones placed and also the next free slot in moveHistory, so it must stay below
     * 255 before any append.
     */
    private short moveCount = 0;

    /**
     * Squares in play order; startRound colors entry i with i % 2 when it restores a game.
     */
    private short[] moveHistory = new short[255];

    private Image[] stoneImages = new Image[2];

    /**
     * Squares of the completed five, or -1 after nextTurn; paint hides these stones while
     * showWinningLine is true, which makes them blink.
     */
    private short[] winningLine = new short[5];

    private boolean showWinningLine;

    private Color backgroundColor = new Color(0, 128, 0);

    private Color boardColor;

    /**
     * Darker and lighter bevel shades, filled into leftPolygon and rightPolygon to give the board
     * frame a raised look.
     */
    private Color leftBorderColor;

    private Color rightBorderColor;

    /**
     * Pixel centre of each intersection, indexed [column][row], with rows counting upward from the
     * bottom edge; see initBoard.
     */
    private Point[][] gridPoints;

    /**
     * Board corners 15 px outside the outer grid corners, indexed [0 left, 1 right][0 bottom, 1
     * top].
     */
    private Point[][] cornerPoints;

    /**
     * The same corners pushed a further 10 px out; the band between the two sets is the frame.
     */
    private Point[][] outerCornerPoints;

    /**
     * L-shaped frame band down the left edge and across the top.
     */
    private Polygon leftPolygon;

    /**
     * L-shaped frame band along the bottom edge and up the right.
     */
    private Polygon rightPolygon;

    /**
     * Added to 16 to give the attack multiplier in sixteenths, so 4 weighs a square's own-color
     * score at 20/16 = 1.25 times the opponent's in makeComputerMove.
     */
    private byte weightBias;

    // Score for a five-cell window indexed by how many stones of one color it holds
    private short[] scoreTable;

    /**
     * Decremented by updateLineCount each time a window first holds both colors.
     */
    private short openThreatCount;

    // Stone counts per direction, start column, start row and color of each five-cell window
    private byte[][][][] lineCounts;

    /**
     * For each [column][row] and color, the gain from adding one more stone there, summed over the
     * windows that hold only that color; updateLineScore keeps it current and makeComputerMove
     * ranks squares by it.
     */
    private short[][][] positionScores;

    public GomokuPanel(GameRoom room)
    {
        new Color(0, 0, 0);
        boardColor = new Color(200, 165, 0);
        leftBorderColor = new Color(168, 138, 0);
        rightBorderColor = new Color(250, 206, 0);
        gridPoints = new Point[15][15];
        cornerPoints = new Point[2][2];
        outerCornerPoints = new Point[2][2];
        leftPolygon = new Polygon();
        rightPolygon = new Polygon();
        weightBias = 4;
        scoreTable = new short[]
            {
                0, 0, 4, 20, 100, 500, 0
            };
        lineCounts = new byte[4][15][15][2];
        positionScores = new short[15][15][2];
        this.game = room;
        setLayout(null);
        setSize(GameConfig.width, GameConfig.height);
        setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        setBackground(backgroundColor);
        room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
        // The offscreen buffer that paint draws into is sized to this panel and created before the
        // panel is shown, so the first paint has a target.
        room.logStream = room.createImage(getSize().width, getSize().height);
        room.offscreenGraphics = room.logStream.getGraphics();
        room.topPanel.add(this);
        // Must run after game is assigned, because initBoard reads game.currentPlayer to find the
        // local seat.
        initBoard();
        room.lobbyPanel.hidePanel();
        setVisible(true);
        room.focusInput();
        addMouseListener(new SourceClickListener(this));
    }

    /**
     * Adds one stone of color to a window's count; when this is the color's first stone there and
     * the other color already has stones, the window becomes mixed and openThreatCount drops by
     * one.
     */
    private void updateLineCount(byte dir, byte col, byte row, byte color)
    {
        if(lineCounts[dir][col][row][color] == 0 && lineCounts[dir][col][row][(color + 1) % 2] > 0)
            openThreatCount--;
        lineCounts[dir][col][row][color]++;
    }

    /**
     * Rejects squares outside 0..224 read from the stream with an IOException, so bad input ends
     * the read instead of indexing past board.cells.
     */
    private static short checkSquare(short square) throws IOException
    {
        if(square < 0 || square >= 225)
            throw new IOException("Invalid square " + square);
        return square;
    }

    /**
     * Maps a column and row to row*15+col, for example (7, 7) to 112, and returns -1 for
     * coordinates off the board, which isValidMove rejects.
     */
    private static short toIndex(byte col, byte row)
    {
        if(col < 0 || col >= 15)
            return -1;
        if(row < 0 || row >= 15)
            return -1;
        return (short)(row * 15 + col);
    }

    /**
     * Color of the seat whose turn it is: ownSeat names that seat, so the result is the local
     * color on the local seat's turn and the other color otherwise. Read it before ownSeat flips.
     */
    private byte currentPlayerColor()
    {
        if(currentPlayer == ownSeat)
            return myColor;
        else
            return opponentColor;
    }

    /**
     * Restores a game in progress by reading, in order, an ignored byte, the seat to move, the
     * rule, the move list, both scores, both game times and both total times; stones are colored
     * by their position in the list, so it must start with the first mover's stone.
     */
    @Override
	public final synchronized void startRound() throws IOException
    {
        game.inputStream.readByte();
        ownSeat = game.inputStream.readByte();
        ruleType = game.inputStream.readByte();
        // Checked before ownSeat is used to index scores, gameTimes and totalTimes.
        if(ownSeat < 0 || ownSeat >= scores.length)
            throw new IOException("Invalid seat " + ownSeat);
        moveCount = game.inputStream.readShort();
        // Keeps the count within moveHistory's 255 slots before the loop writes into it.
        if(moveCount < 0 || moveCount > moveHistory.length)
            throw new IOException("Invalid move count " + moveCount);
        for(short i = 0; i < moveCount; i++)
        {
            moveHistory[i] = checkSquare(game.inputStream.readShort());
            board.cells[moveHistory[i]] = (byte)(i % 2);
        }

        scores[0] = game.inputStream.readByte();
        scores[1] = game.inputStream.readByte();
        gameTimes[0] = game.inputStream.readInt();
        gameTimes[1] = game.inputStream.readInt();
        totalTimes[0] = game.inputStream.readInt();
        totalTimes[1] = game.inputStream.readInt();
        repaint();
    }

    /**
     * Reads one move message and applies it. Two fields are skipped, then a kind byte; only kind 0
     * is handled. It carries the square, the mover's seconds and a move type: -1 ordinary, 0 a
     * winning five, 1 credits the other seat, 2 as the senders mark the 225th stone.
     */
    @Override
	public final synchronized void endRound() throws IOException
    {
        game.focusInput();
        game.inputStream.readInt();
        game.inputStream.readByte();
        byte moveType;
        short moveData;
        switch(game.inputStream.readByte())
        {
        case 0: // '\0'
            moveData = checkSquare(game.inputStream.readShort());
            // Appending needs a free slot, so moveCount must be below 255 here.
            if(moveCount < 0 || moveCount >= moveHistory.length)
                throw new IOException("Invalid move count " + moveCount);
            moveElapsed = game.inputStream.readInt();
            moveType = game.inputStream.readByte();
            // The time goes to ownSeat, which at this point is still the seat that made this move.
            gameTimes[ownSeat] += moveElapsed;
            totalTimes[ownSeat] += moveElapsed;
            GraphicsUtil.playSound((byte)1);
            // Restarts the clock for the next turn.
            moveStartTime = System.currentTimeMillis();
            switch(moveType)
            {
            // Ordinary move: the color is read before ownSeat flips, because currentPlayerColor
            // depends on it, and the scoring tables are updated for that color before the turn
            // passes.
            case -1:
                board.setCell(moveData, currentPlayerColor());
                moveHistory[moveCount++] = moveData;
                updateLineScores(moveData, currentPlayerColor());
                ownSeat = (byte)((ownSeat + 1) % 2);
                // Clicks are enabled only when the new mover is the local seat and partner mode is
                // off.
                setAwaitingMove(ownSeat == currentPlayer && !partnerMode);
                // When the next mover is not the local seat and isStarted is set, this client
                // chooses that seat's move; makeComputerMove only sends it.
                if(ownSeat != currentPlayer && isStarted)
                    makeComputerMove();
                repaint();
                break;

            // Places the stone and credits a win to the seat other than ownSeat, without passing
            // the turn or updating the scoring tables.
            case 1: // '\001'
                board.setCell(moveData, currentPlayerColor());
                moveHistory[moveCount++] = moveData;
                scores[(byte)((ownSeat + 1) % 2)]++;
                repaint();
                break;

            // Places the stone with no score change and no change of turn.
            case 2: // '\002'
                board.setCell(moveData, currentPlayerColor());
                moveHistory[moveCount++] = moveData;
                repaint();
                break;

            // Winning move: after placing it, search the windows through the move for five cells
            // of the mover's color so they can blink.
            case 0: // '\0'
                board.setCell(moveData, currentPlayerColor());
                moveHistory[moveCount++] = moveData;
                updateLineScores(moveData, currentPlayerColor());
                byte color = currentPlayerColor();
                short move = moveData;
                GomokuPanel panel = this;
                byte col = (byte)(move % 15);
                byte row = (byte)(move / 15);
                // Find the five-in-a-row through the winning move so it can be flashed
                for(byte k = 4; k >= 0; k--)
                {
                    // k is how far the window starts before the move, so running k from 4 down to
                    // 0 tries each of the five windows that contain it, and startCol < 11 keeps
                    // startCol + 4 on the board. Example: a move at column 7 with stones on
                    // columns 5 to 9 matches at k = 2.
                    byte startCol = (byte)(col - k);
                    if(startCol >= 0 && startCol < 11 && panel.board.cells[toIndex(startCol, row)] == color && panel.board.cells[toIndex((byte)(startCol + 1), row)] == color && panel.board.cells[toIndex((byte)(startCol + 2), row)] == color && panel.board.cells[toIndex((byte)(startCol + 3), row)] == color && panel.board.cells[toIndex((byte)(startCol + 4), row)] == color)
                    {
                        panel.winningLine[0] = toIndex(startCol, row);
                        panel.winningLine[1] = toIndex((byte)(startCol + 1), row);
                        panel.winningLine[2] = toIndex((byte)(startCol + 2), row);
                        panel.winningLine[3] = toIndex((byte)(startCol + 3), row);
                        panel.winningLine[4] = toIndex((byte)(startCol + 4), row);
                        panel.showWinningLine = true;
                    }
                    // Vertical windows, using the same scheme on rows.
                    byte startRow = (byte)(row - k);
                    if(startRow >= 0 && startRow < 11 && panel.board.cells[toIndex(col, startRow)] == color && panel.board.cells[toIndex(col, (byte)(startRow + 1))] == color && panel.board.cells[toIndex(col, (byte)(startRow + 2))] == color && panel.board.cells[toIndex(col, (byte)(startRow + 3))] == color && panel.board.cells[toIndex(col, (byte)(startRow + 4))] == color)
                    {
                        panel.winningLine[0] = toIndex(col, startRow);
                        panel.winningLine[1] = toIndex(col, (byte)(startRow + 1));
                        panel.winningLine[2] = toIndex(col, (byte)(startRow + 2));
                        panel.winningLine[3] = toIndex(col, (byte)(startRow + 3));
                        panel.winningLine[4] = toIndex(col, (byte)(startRow + 4));
                        panel.showWinningLine = true;
                        break;
                    }
                    // Rising diagonal windows: cells (diagCol + m, diagRow + m).
                    byte diagCol = (byte)(col - k);
                    byte diagRow = (byte)(row - k);
                    if(diagCol >= 0 && diagCol < 11 && diagRow >= 0 && diagRow < 11 && panel.board.cells[toIndex(diagCol, diagRow)] == color && panel.board.cells[toIndex((byte)(diagCol + 1), (byte)(diagRow + 1))] == color && panel.board.cells[toIndex((byte)(diagCol + 2), (byte)(diagRow + 2))] == color && panel.board.cells[toIndex((byte)(diagCol + 3), (byte)(diagRow + 3))] == color && panel.board.cells[toIndex((byte)(diagCol + 4), (byte)(diagRow + 4))] == color)
                    {
                        panel.winningLine[0] = toIndex(diagCol, diagRow);
                        panel.winningLine[1] = toIndex((byte)(diagCol + 1), (byte)(diagRow + 1));
                        panel.winningLine[2] = toIndex((byte)(diagCol + 2), (byte)(diagRow + 2));
                        panel.winningLine[3] = toIndex((byte)(diagCol + 3), (byte)(diagRow + 3));
                        panel.winningLine[4] = toIndex((byte)(diagCol + 4), (byte)(diagRow + 4));
                        panel.showWinningLine = true;
                        break;
                    }
                    // Falling diagonal windows: columns increase while rows decrease, so antiRow
                    // >= 4 keeps antiRow - 4 on the board.
                    byte antiCol = (byte)(col - k);
                    byte antiRow = (byte)(row + k);
                    if(antiCol >= 0 && antiCol < 11 && antiRow >= 4 && antiRow < 15 && panel.board.cells[toIndex(antiCol, antiRow)] == color && panel.board.cells[toIndex((byte)(antiCol + 1), (byte)(antiRow - 1))] == color && panel.board.cells[toIndex((byte)(antiCol + 2), (byte)(antiRow - 2))] == color && panel.board.cells[toIndex((byte)(antiCol + 3), (byte)(antiRow - 3))] == color && panel.board.cells[toIndex((byte)(antiCol + 4), (byte)(antiRow - 4))] == color)
                    {
                        panel.winningLine[0] = toIndex(antiCol, antiRow);
                        panel.winningLine[1] = toIndex((byte)(antiCol + 1), (byte)(antiRow - 1));
                        panel.winningLine[2] = toIndex((byte)(antiCol + 2), (byte)(antiRow - 2));
                        panel.winningLine[3] = toIndex((byte)(antiCol + 3), (byte)(antiRow - 3));
                        panel.winningLine[4] = toIndex((byte)(antiCol + 4), (byte)(antiRow - 4));
                        panel.showWinningLine = true;
                        break;
                    }
                }

                try
                {
                    // Six passes of repaint, a half-second sleep and a toggle make the line blink
                    // for about three seconds, and the monitor stays held the whole time because
                    // endRound is synchronized.
                    if(panel.showWinningLine)
                    {
                        for(byte k = 0; k < 6; k++)
                        {
                            panel.repaint();
                            Thread.sleep(500L);
                            panel.showWinningLine = !panel.showWinningLine;
                        }

                        // Six toggles leave the flag true, so it is cleared to show the line
                        // steadily again.
                        panel.showWinningLine = false;
                        panel.repaint();
                    }
                }
                catch(InterruptedException _ex) { }
                // Credits the winner, which is still ownSeat because a winning move does not pass
                // the turn.
                scores[ownSeat]++;
                repaint();
                panel = this;
                // The packet is sent when the local seat made the winning move or isStarted is
                // set, and never in partner mode; it carries seatIndex + 1, type 1 and the current
                // ruleType.
                if((currentPlayer == panel.ownSeat || panel.isStarted) && !panel.partnerMode)
                    panel.game.sendBytes(PacketFactory.createMove((byte)(panel.seatIndex + 1), panel.ownSeat, (byte)1, (short)0, 0, panel.ruleType));
                break;
            }
            break;
        }
    }

    @Override
	public final void playCard(byte seatIndex, byte cardResult)
    {
    }

    /**
     * Builds the pixel geometry, loads the stone images and works out which seat is local and
     * whether this client plays an empty seat.
     */
    private void initBoard()
    {
        board = new CellGrid(this);
        byte j;
        byte k;
        // Intersections are 21 px apart, starting at (30, 328) for column 0, row 0 and rising
        // upward, so column 14, row 14 sits at (324, 34).
        for(j = 0; j < 15; j++)
        {
            for(k = 0; k < 15; k++)
                gridPoints[j][k] = new Point(30 + j * 21, 328 - k * 21);

        }

        // Example: cornerPoints[0][0] is (15, 343) and outerCornerPoints[0][0] is (5, 353).
        cornerPoints[0][0] = new Point(gridPoints[0][0].x - 15, gridPoints[0][0].y + 15);
        cornerPoints[1][0] = new Point(gridPoints[14][0].x + 15, gridPoints[14][0].y + 15);
        cornerPoints[0][1] = new Point(gridPoints[0][14].x - 15, gridPoints[0][14].y - 15);
        cornerPoints[1][1] = new Point(gridPoints[14][14].x + 15, gridPoints[14][14].y - 15);
        outerCornerPoints[0][0] = new Point(cornerPoints[0][0].x - 10, cornerPoints[0][0].y + 10);
        outerCornerPoints[1][0] = new Point(cornerPoints[1][0].x + 10, cornerPoints[1][0].y + 10);
        outerCornerPoints[0][1] = new Point(cornerPoints[0][1].x - 10, cornerPoints[0][1].y - 10);
        outerCornerPoints[1][1] = new Point(cornerPoints[1][1].x + 10, cornerPoints[1][1].y - 10);
        // Both bands run between outer and inner corners; leftPolygon covers the left and top
        // sides, and rightPolygon, built the same way, covers the bottom and right.
        leftPolygon.addPoint(outerCornerPoints[0][0].x, outerCornerPoints[0][0].y);
        leftPolygon.addPoint(outerCornerPoints[0][1].x, outerCornerPoints[0][1].y);
        leftPolygon.addPoint(outerCornerPoints[1][1].x, outerCornerPoints[1][1].y);
        leftPolygon.addPoint(cornerPoints[1][1].x, cornerPoints[1][1].y);
        leftPolygon.addPoint(cornerPoints[0][1].x, cornerPoints[0][1].y);
        leftPolygon.addPoint(cornerPoints[0][0].x, cornerPoints[0][0].y);
        rightPolygon.addPoint(outerCornerPoints[0][0].x, outerCornerPoints[0][0].y);
        rightPolygon.addPoint(outerCornerPoints[1][0].x, outerCornerPoints[1][0].y);
        rightPolygon.addPoint(outerCornerPoints[1][1].x, outerCornerPoints[1][1].y);
        rightPolygon.addPoint(cornerPoints[1][1].x, cornerPoints[1][1].y);
        rightPolygon.addPoint(cornerPoints[1][0].x, cornerPoints[1][0].y);
        rightPolygon.addPoint(cornerPoints[0][0].x, cornerPoints[0][0].y);
        // A malformed URL leaves the image slots null, and paint then draws plain discs for the
        // stones instead.
        try
        {
            stoneImages[0] = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/go-black-stone.gif"));
            stoneImages[1] = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/go-white-stone.gif"));
        }
        catch(MalformedURLException _ex) { }

        // Seat numbers 0 and 1 play directly; others map through seatFlags and turn on partner
        // mode.
        if(game.currentPlayer.turnIndex < 2)
        {
            currentPlayer = game.currentPlayer.turnIndex;
            partnerMode = false;
        }
        else
        {
            currentPlayer = game.currentPlayer.table.seatFlags[game.currentPlayer.turnIndex];
            partnerMode = true;
        }
        // isStarted is set when either table seat is empty outside partner mode; this client then
        // plays that seat through makeComputerMove, and drawPlayerPanel labels it "Robot Baby 1".
        isStarted = (game.currentPlayer.table.players[0] == null || game.currentPlayer.table.players[1] == null) && !partnerMode;
    }

    /**
     * Reports whether a stone of color on square completes five: with square still empty, a window
     * through it that already holds exactly four of color becomes full. Callers check this before
     * the move is applied to mark it as type 0. The four loops cover lineCounts directions 0 to 3:
     * horizontal, rising diagonal, vertical and falling diagonal.
     */
    private boolean hasFourNear(byte color, short square)
    {
        byte col = (byte)(square % 15);
        byte row = (byte)(square / 15);
        for(byte k = 0; k < 5; k++)
        {
            byte startCol = (byte)(col - k);
            if(startCol >= 0 && startCol <= 10 && lineCounts[0][startCol][row][color] == 4)
                return true;
        }

        for(byte k = 0; k < 5; k++)
        {
            byte startCol = (byte)(col - k);
            byte startRow = (byte)(row - k);
            if(startCol >= 0 && startCol <= 10 && startRow >= 0 && startRow <= 10 && lineCounts[1][startCol][startRow][color] == 4)
                return true;
        }

        for(byte k = 0; k < 5; k++)
        {
            byte startRow = (byte)(row - k);
            if(startRow >= 0 && startRow <= 10 && lineCounts[2][col][startRow][color] == 4)
                return true;
        }

        for(byte k = 0; k < 5; k++)
        {
            // Falling-diagonal windows are keyed by their end with the largest column and smallest
            // row, so startCol moves up from col and must lie in 4..14.
            byte startCol = (byte)(col + k);
            byte startRow = (byte)(row - k);
            if(startCol >= 4 && startCol <= 14 && startRow >= 0 && startRow <= 10 && lineCounts[3][startCol][startRow][color] == 4)
                return true;
        }

        return false;
    }

    /**
     * Under the simple rule, and for color 1, any empty square is allowed. Under the standard rule
     * color 0 must open at 112, the center (7*15+7), and its stone at moveCount 2 must lie within
     * two rows and two columns of the center.
     */
    private boolean isValidMove(CellGrid board, byte color, short square)
    {
        // This also rejects the -1 that handleClick passes for a click that is off every
        // intersection.
        if(square < 0 || square >= 225)
            return false;
        if(board.cells[square] != -1)
            return false;
        if(color == 1 || ruleType == 0)
            return true;
        if(moveCount == 0 && square != 112)
            return false;
        // Example: 110 is column 5, row 7, within two of the centre, so it is allowed; 108 is
        // column 3, four away, so it is refused.
        if(moveCount == 2)
            return Math.abs((byte)(square % 15) - 7) <= 2 && Math.abs((byte)(square / 15) - 7) <= 2;
        else
            return true;
    }

    /**
     * Starts a new game: reads the seatIndex, the rule and both ratings, clears the board and
     * scoring tables, and assigns colors. The first mover is (seatIndex + 1) % 2 and plays color
     * 0, so myColor is 0 exactly when that seat is the local one.
     */
    @Override
	public final synchronized void nextTurn() throws IOException
    {
        seatIndex = game.inputStream.readByte();
        ruleType = game.inputStream.readByte();
        for(byte k = 0; k < 2; k++)
            ratings[k] = game.inputStream.readInt();

        GomokuPanel panel = this;
        panel.ownSeat = (byte)((panel.seatIndex + 1) % 2);
        panel.moveCount = 0;
        panel.myColor = (byte)((panel.currentPlayer == panel.ownSeat) ? 0 : 1);
        panel.opponentColor = (byte)((panel.myColor + 1) % 2);
        // Game times restart while totalTimes keep accumulating.
        panel.gameTimes[1] = panel.gameTimes[0] = 0;
        panel.showWinningLine = false;
        for(short i = 0; i < 5; i++)
            panel.winningLine[i] = -1;

        // Window counts and square scores must start from zero, since updateLineScores only
        // adjusts them from their current values.
        panel.board.reset();
        for(short i = 0; i < panel.lineCounts.length; i++)
        {
            for(short j = 0; j < panel.lineCounts[i].length; j++)
            {
                for(short k = 0; k < panel.lineCounts[i][j].length; k++)
                {
                    for(short m = 0; m < panel.lineCounts[i][j][k].length; m++)
                        panel.lineCounts[i][j][k][m] = 0;

                }

            }

        }

        for(short i = 0; i < panel.positionScores.length; i++)
        {
            for(short j = 0; j < panel.positionScores[i].length; j++)
            {
                for(short k = 0; k < panel.positionScores[i][j].length; k++)
                    panel.positionScores[i][j][k] = 0;

            }

        }

        setAwaitingMove(currentPlayer == ownSeat && !partnerMode);
        moveStartTime = System.currentTimeMillis();
        // A robot first mover plays at once.
        if(currentPlayer != ownSeat && isStarted)
            makeComputerMove();
        repaint();
    }

    /**
     * Draws the whole frame into game.offscreenGraphics and copies game.logStream to the screen in
     * a single call at the end, so the screen never shows a half-drawn frame.
     */
    @Override
	public final void paint(Graphics graphics)
    {
        game.offscreenGraphics.setColor(backgroundColor);
        game.offscreenGraphics.fillRect(0, 0, getSize().width, getSize().height);
        Graphics g = game.offscreenGraphics;
        GomokuPanel panel = this;
        g.setColor(panel.boardColor);
        // The board fill spans from the top-left corner cornerPoints[0][1] to the bottom-right
        // corner cornerPoints[1][0].
        g.fillRect(panel.cornerPoints[0][1].x, panel.cornerPoints[0][1].y, panel.cornerPoints[1][0].x - panel.cornerPoints[0][1].x, panel.cornerPoints[1][0].y - panel.cornerPoints[0][1].y);
        g.setColor(panel.leftBorderColor);
        g.fillPolygon(panel.leftPolygon);
        g.setColor(panel.rightBorderColor);
        g.fillPolygon(panel.rightPolygon);
        g.setColor(Color.black);
        g.drawPolygon(panel.leftPolygon);
        g.drawPolygon(panel.rightPolygon);
        // These two short lines draw the mitred corners at the bottom right and top left, inside
        // each bevel band.
        g.drawLine(panel.outerCornerPoints[1][0].x, panel.outerCornerPoints[1][0].y, panel.cornerPoints[1][0].x, panel.cornerPoints[1][0].y);
        g.drawLine(panel.outerCornerPoints[0][1].x, panel.outerCornerPoints[0][1].y, panel.cornerPoints[0][1].x, panel.cornerPoints[0][1].y);
        // Outer grid border, drawn 1 px outside the edge lines so the edge looks doubled.
        g.drawLine(panel.gridPoints[0][0].x - 1, panel.gridPoints[0][0].y + 1, panel.gridPoints[0][14].x - 1, panel.gridPoints[0][14].y - 1);
        g.drawLine(panel.gridPoints[0][0].x - 1, panel.gridPoints[0][0].y + 1, panel.gridPoints[14][0].x + 1, panel.gridPoints[14][0].y + 1);
        g.drawLine(panel.gridPoints[14][14].x + 1, panel.gridPoints[14][14].y - 1, panel.gridPoints[0][14].x - 1, panel.gridPoints[0][14].y - 1);
        g.drawLine(panel.gridPoints[14][14].x + 1, panel.gridPoints[14][14].y - 1, panel.gridPoints[14][0].x + 1, panel.gridPoints[14][0].y + 1);
        byte k;
        // k is a column for the vertical lines and a row for the horizontal lines.
        for(k = 0; k < 15; k++)
        {
            g.drawLine(panel.gridPoints[k][0].x, panel.gridPoints[k][0].y, panel.gridPoints[k][14].x, panel.gridPoints[k][14].y);
            g.drawLine(panel.gridPoints[0][k].x, panel.gridPoints[0][k].y, panel.gridPoints[14][k].x, panel.gridPoints[14][k].y);
        }

        // Star points on the four 3-3 points and the centre.
        g.fillOval(panel.gridPoints[3][3].x - 3, panel.gridPoints[3][3].y - 3, 6, 6);
        g.fillOval(panel.gridPoints[3][11].x - 3, panel.gridPoints[3][11].y - 3, 6, 6);
        g.fillOval(panel.gridPoints[11][3].x - 3, panel.gridPoints[11][3].y - 3, 6, 6);
        g.fillOval(panel.gridPoints[11][11].x - 3, panel.gridPoints[11][11].y - 3, 6, 6);
        g.fillOval(panel.gridPoints[7][7].x - 3, panel.gridPoints[7][7].y - 3, 6, 6);
        g = game.offscreenGraphics;
        panel = this;
        // Each square maps back to pixels by column s % 15 and row s / 15; stones on winningLine
        // are skipped while showWinningLine is true, which is the off phase of the blink.
        for(short s = 0; s < 225; s++)
        {
            if(panel.showWinningLine && (panel.winningLine[0] == s || panel.winningLine[1] == s || panel.winningLine[2] == s || panel.winningLine[3] == s || panel.winningLine[4] == s))
                continue;
            Point point = panel.gridPoints[(byte)(s % 15)][(byte)(s / 15)];
            k = panel.board.cells[s];
            if(k == -1)
                continue;
            // Images are used only when both have loaded; otherwise color 0 is a black disc and
            // color 1 a white disc with a black outline.
            Graphics g1 = g;
            if(panel.stoneImages[0] != null && panel.stoneImages[1] != null)
                g1.drawImage(panel.stoneImages[k], point.x - 9, point.y - 9, 19, 19, panel);
            else
            if(k == 0)
            {
                g1.setColor(Color.black);
                g1.fillOval(point.x - 9, point.y - 9, 19, 19);
            }
            else
            {
                g1.setColor(Color.white);
                g1.fillOval(point.x - 9, point.y - 9, 19, 19);
                g1.setColor(Color.black);
                g1.drawOval(point.x - 10, point.y - 10, 20, 20);
            }
        }

        // A red cross marks the last square in moveHistory, skipped before the first move so
        // moveCount - 1 is never -1.
        if(panel.moveCount > 0)
        {
            g.setColor(Color.red);
            g.drawLine(panel.gridPoints[(byte)(panel.moveHistory[panel.moveCount - 1] % 15)][(byte)(panel.moveHistory[panel.moveCount - 1] / 15)].x - 3, panel.gridPoints[(byte)(panel.moveHistory[panel.moveCount - 1] % 15)][(byte)(panel.moveHistory[panel.moveCount - 1] / 15)].y, panel.gridPoints[(byte)(panel.moveHistory[panel.moveCount - 1] % 15)][(byte)(panel.moveHistory[panel.moveCount - 1] / 15)].x + 3, panel.gridPoints[(byte)(panel.moveHistory[panel.moveCount - 1] % 15)][(byte)(panel.moveHistory[panel.moveCount - 1] / 15)].y);
            g.drawLine(panel.gridPoints[(byte)(panel.moveHistory[panel.moveCount - 1] % 15)][(byte)(panel.moveHistory[panel.moveCount - 1] / 15)].x, panel.gridPoints[(byte)(panel.moveHistory[panel.moveCount - 1] % 15)][(byte)(panel.moveHistory[panel.moveCount - 1] / 15)].y - 3, panel.gridPoints[(byte)(panel.moveHistory[panel.moveCount - 1] % 15)][(byte)(panel.moveHistory[panel.moveCount - 1] / 15)].x, panel.gridPoints[(byte)(panel.moveHistory[panel.moveCount - 1] % 15)][(byte)(panel.moveHistory[panel.moveCount - 1] / 15)].y + 3);
        }
        g = game.offscreenGraphics;
        panel = this;
        // The top right shows the seat other than the local one, with its avatar or a crossed box
        // when it is empty; the bottom right shows the local seat, and each gets its stone color
        // drawn beside it.
        if(game.currentPlayer.table != null)
        {
            byte otherSeat = (byte)((panel.currentPlayer + 1) % 2);
            if(panel.game.currentPlayer.table.players[otherSeat] != null)
                g.drawImage(Assets.suitImages[panel.game.currentPlayer.table.players[otherSeat].imageIndex], GameConfig.width - 87, 0, 87, 97, panel);
            else
                GraphicsUtil.drawCrossedBox(g, GameConfig.width - 87, 0, 87, 97);
            panel.drawPlayerPanel(g, otherSeat, GameConfig.width - 87, 97, 87, 48);
            g.drawImage(panel.stoneImages[panel.opponentColor], (GameConfig.width - 87) - 42, 2, panel);
            panel.drawPlayerPanel(g, panel.currentPlayer, GameConfig.width - 87, GameConfig.height - 60, 87, 60);
            g.drawImage(panel.stoneImages[panel.myColor], (GameConfig.width - 87) - 42, GameConfig.height - 42, panel);
        }
        g = game.offscreenGraphics;
        panel = this;
        g.setFont(tinyFont);
        // The rule boxes are drawn dark only while the local seat may move and no stone is down,
        // and light gray otherwise; the X marks ruleType 0 as Simple and any other value as
        // Standard.
        if(panel.awaitingMove && panel.moveCount == 0)
            g.setColor(Color.black);
        else
            g.setColor(Color.lightGray);
        g.drawRect(GameConfig.width - 85, GameConfig.height - 115, 10, 10);
        g.drawString("Simple Rule", GameConfig.width - 72, GameConfig.height - 106);
        g.drawRect(GameConfig.width - 85, GameConfig.height - 100, 10, 10);
        g.drawString("Standard Rule", GameConfig.width - 72, GameConfig.height - 91);
        if(panel.ruleType == 0)
        {
            g.drawLine(GameConfig.width - 85, GameConfig.height - 115, GameConfig.width - 75, GameConfig.height - 105);
            g.drawLine(GameConfig.width - 85, GameConfig.height - 105, GameConfig.width - 75, GameConfig.height - 115);
        }
        else
        {
            g.drawLine(GameConfig.width - 85, GameConfig.height - 100, GameConfig.width - 75, GameConfig.height - 90);
            g.drawLine(GameConfig.width - 85, GameConfig.height - 90, GameConfig.width - 75, GameConfig.height - 100);
        }
        graphics.drawImage(game.logStream, 0, 0, this);
    }

    /**
     * The header highlights the seat to move, ownSeat, in red on white, and an empty seat is
     * labelled "Robot Baby 1". Win and Loss appear only for the local seat, counting scores of
     * currentPlayer against the other seat.
     */
    private void drawPlayerPanel(Graphics graphics, byte player, int x, int y, int width, int height)
    {
        graphics.setColor(Color.pink);
        graphics.fill3DRect(x, y, 87, height, true);
        graphics.setFont(smallFont);
        if(player == ownSeat)
        {
            graphics.setColor(Color.white);
            graphics.fillRect(x + 1, y + 1, 85, 12);
            graphics.setColor(Color.red);
        } else
        {
            graphics.setColor(Color.black);
            graphics.fillRect(x + 1, y + 1, 85, 12);
            graphics.setColor(Color.white);
        }
        graphics.drawString(game.currentPlayer.table.players[player] == null ? "Robot Baby 1" : game.currentPlayer.table.players[player].label, x + 1, y + 11);
        graphics.setColor(Color.blue);
        graphics.setFont(font9);
        graphics.drawString((new StringBuilder("Rating: ")).append(Integer.toString(ratings[player])).toString(), x + 1, y + 23);
        graphics.drawString((new StringBuilder("Game Time: ")).append(GameUtils.formatTime(gameTimes[player])).toString(), x + 1, y + 34);
        graphics.drawString((new StringBuilder("Total Time: ")).append(GameUtils.formatTime(totalTimes[player])).toString(), x + 1, y + 45);
        if(player == currentPlayer)
            graphics.drawString((new StringBuilder("Win:")).append(scores[currentPlayer]).append(" Loss:").append(scores[(byte)((currentPlayer + 1) % 2)]).toString(), x + 1, y + 56);
    }

    @Override
	public final void refresh()
    {
        // Cursor constant 0 is the default arrow.
        setCursor(Cursor.getPredefinedCursor(0));
    }

    @Override
	public final void onSeatChanged(byte i)
    {
    }

    /**
     * Chooses and sends a move for the seat whose turn it is, used when that seat is played by
     * this client. Under the standard rule the first three stones follow fixed openings; otherwise
     * every valid square is scored and the best one is sent.
     */
    private void makeComputerMove()
    {
        short square = -1;
        int moveType = -1;
        if(moveCount == 0 && ruleType == 1)
            square = 112;
        // Java's % keeps the sign, so nextInt() % 2 is -1, 0 or 1, and the second stone lands at
        // column 8, row 6, 7 or 8, next to the centre.
        if(moveCount == 1 && ruleType == 1)
            square = toIndex((byte)8, (byte)(7 + GameConfig.random.nextInt() % 2));
        // Third stone: column and row are each 7 plus -2..2, retried until the square is empty and
        // within Manhattan distance 4 of the second stone, which stays inside the 5 by 5 area
        // isValidMove requires.
        if(moveCount == 2 && ruleType == 1)
            do
                square = toIndex((byte)(7 + GameConfig.random.nextInt() % 3), (byte)(7 + GameConfig.random.nextInt() % 3));
            while(board.cells[square] != -1 || Math.abs((byte)(square % 15) - (byte)(moveHistory[moveCount - 1] % 15)) + Math.abs((byte)(square / 15) - (byte)(moveHistory[moveCount - 1] / 15)) > 4);
        if(square == -1)
        {
            // Pick the valid square with the best weighted attack plus defence score
            byte color = currentPlayerColor();
            GomokuPanel panel = this;
            // With the centre empty, another square wins only by scoring above 4; with the centre
            // taken, the search starts at -999999, so any valid square wins.
            int bestScore = -999999;
            short square1 = 112;
            if(panel.board.cells[112] == -1)
                bestScore = 4;
            for(byte col = 0; col < 15; col++)
            {
                for(byte row = 0; row < 15; row++)
                {
                    if(panel.isValidMove(panel.board, color, toIndex(col, row)))
                    {
                        // Attack is scaled by (16 + weightBias) / 16, and 0..3 of noise is added
                        // to defence to vary ties. Example: an own score of 100 and an opponent
                        // score of 20 with noise 2 give 125 + 22 = 147. Strict > keeps the
                        // earliest square on equal totals.
                        int s1 = (panel.positionScores[col][row][color] * (16 + panel.weightBias)) / 16;
                        int s2 = panel.positionScores[col][row][(color + 1) % 2] + Math.abs(GameConfig.random.nextInt()) % 4;
                        int totalScore = s1 + s2;
                        if(totalScore > bestScore)
                        {
                            square1 = toIndex(col, row);
                            bestScore = totalScore;
                        }
                    }
                }
            }
            square = square1;
        }
        if(square != -1)
        {
            // Type 2 marks the 225th stone and 0 a completed five, which takes precedence;
            // otherwise the type stays -1.
            if(moveCount == 224)
                moveType = 2;
            if(hasFourNear(currentPlayerColor(), square))
                moveType = 0;
        }
        if(square == -1)
        {
            for(short i = 0; i < 225; i++)
            {
                if(board.cells[i] != -1)
                    continue;
                square = board.cells[i];
                break;
            }

        }
        // Whole seconds since the turn began are sent with the move.
        moveElapsed = (int)((
            System.currentTimeMillis() - moveStartTime) / 1000L);
        game.sendBytes(PacketFactory.createMove(seatIndex, ownSeat, (byte)0, square, moveElapsed, (byte)moveType));
    }

    /**
     * Sets the hand cursor, constant 12, while clicks are accepted and the default cursor, 0,
     * otherwise.
     */
    private void setAwaitingMove(boolean awaiting)
    {
        awaitingMove = awaiting;
        if(awaitingMove)
        {
            setCursor(Cursor.getPredefinedCursor(12));
            return;
        } else
        {
            setCursor(Cursor.getPredefinedCursor(0));
            return;
        }
    }

    /**
     * Calls paint directly, with no separate background clear, because paint covers the whole
     * panel from the offscreen image.
     */
    @Override
	public final void update(Graphics graphics)
    {
        paint(graphics);
    }

    /**
     * Applies a placed stone of color to every five-cell window that contains square, in all four
     * directions, then refreshes positionScores for all five cells of each such window. Counts are
     * raised first because updateLineScore reads the new count. Off-board windows are skipped; a
     * stone in column 1, for example, has only two horizontal windows, starting at columns 0 and
     * 1.
     */
    private void updateLineScores(short square, byte color)
    {
        byte col = (byte)(square % 15);
        byte row = (byte)(square / 15);
        for(byte k = 0; k < 5; k++)
        {
            byte startCol = (byte)(col - k);
            if(startCol < 0 || startCol > 10)
                continue;
            updateLineCount((byte)0, startCol, row, color);
            for(byte m = 0; m < 5; m++)
                updateLineScore(lineCounts[0][startCol][row], positionScores[startCol + m][row], color);
        }

        for(byte k = 0; k < 5; k++)
        {
            byte startCol = (byte)(col - k);
            byte startRow = (byte)(row - k);
            if(startCol < 0 || startCol > 10 || startRow < 0 || startRow > 10)
                continue;
            updateLineCount((byte)1, startCol, startRow, color);
            for(byte m = 0; m < 5; m++)
                updateLineScore(lineCounts[1][startCol][startRow], positionScores[startCol + m][startRow + m], color);

        }

        for(byte k = 0; k < 5; k++)
        {
            byte startRow = (byte)(row - k);
            if(startRow < 0 || startRow > 10)
                continue;
            updateLineCount((byte)2, col, startRow, color);
            for(byte m = 0; m < 5; m++)
                updateLineScore(lineCounts[2][col][startRow], positionScores[col][startRow + m], color);

        }

        for(byte k = 0; k < 5; k++)
        {
            // Falling-diagonal windows are stored at their largest column, so the start moves
            // right (col + k) as the row moves down, and the cells run (startCol - m, startRow +
            // m).
            byte startCol = (byte)(col + k);
            byte startRow = (byte)(row - k);
            if(startCol < 4 || startCol > 14 || startRow < 0 || startRow > 10)
                continue;
            updateLineCount((byte)3, startCol, startRow, color);
            for(byte m = 0; m < 5; m++)
                updateLineScore(lineCounts[3][startCol][startRow], positionScores[startCol - m][startRow + m], color);

        }
    }

    /**
     * Adjusts one cell's scores after color's count in the window has been raised. With no
     * opposing stones there, the cell gains scoreTable[n+1] - scoreTable[n] for the new count n,
     * so the first stone adds 4, the second 16, the fourth 400, and a fifth takes back 500. When
     * color's first stone lands in a window the other color uses, that color's whole gain from the
     * window, scoreTable[its count + 1], is removed; two opposing stones had given 4 + 16 = 20.
     */
    private void updateLineScore(byte lineCounts[], short positionScores[], byte color)
    {
        byte opponentColor = (byte)((color + 1) % 2);
        if(lineCounts[opponentColor] == 0)
        {
            positionScores[color] += scoreTable[lineCounts[color] + 1] - scoreTable[lineCounts[color]];
            return;
        }
        if(lineCounts[color] == 1 && lineCounts[opponentColor] > 0)
            positionScores[opponentColor] -= scoreTable[lineCounts[opponentColor] + 1];
    }

    /**
     * Turns a click into a move when the local seat may play. It finds the intersection within 10
     * px of the click (points are 21 px apart, so at most one qualifies), checks it with
     * isValidMove, disables further clicks and sends the move.
     */
    final void handleClick(MouseEvent e)
    {
        int clickX = e.getX();
        int clickY = e.getY();
        int moveType = -1;
        if(!awaitingMove) return;
        short square;
        byte x;
        byte y;
        findSquare:
        {
            // Clicks outside the outer frame skip the search and leave square at -1.
            if(GameUtils.isInsideRect(clickX, clickY, outerCornerPoints[0][1].x, outerCornerPoints[0][1].y, outerCornerPoints[1][0].x - outerCornerPoints[0][1].x, outerCornerPoints[1][0].y - outerCornerPoints[0][1].y))
                for(x = 0; x < 15; x++)
                    for(y = 0; y < 15; y++)
                        if(GameUtils.distanceInt(gridPoints[x][y].x, gridPoints[x][y].y, clickX, clickY) <= 10)
                        {
                            square = toIndex(x, y);
                            break findSquare;
                        }
            square = -1;
        }
        if(!isValidMove(board, currentPlayerColor(), square)) return;
        // Cleared before sending, so a second click cannot send another move for the same turn.
        setAwaitingMove(false);
        // This loop acts as an if: moveType becomes 2 only when this move is the 225th stone.
        for(moveElapsed = (int)((System.currentTimeMillis() - moveStartTime) / 1000L); moveCount == 224;) {
            moveType = 2;
            break;
        }
        // A completed five overrides type 2 with 0.
        if(hasFourNear(currentPlayerColor(), square)) moveType = 0;

        game.sendBytes(PacketFactory.createMove(seatIndex, ownSeat, (byte) 0, square, moveElapsed, (byte) moveType));
    }
}
