/*
 * Runs a two-player checkers table on an 8x8 board: it draws the board, clocks and move list,
 * turns mouse clicks into moves, checks the rules, and trades moves and state with the server
 * through the room's input stream and sendBytes. A local move is applied to board click by click,
 * recorded in path and sent by submitTurn. endRound reads each incoming packet, replays other
 * seats' paths, logs the move, hands the turn over and detects the end of the game. Legal moves
 * come from checkMove and applyMove, while findValidMoves and collectJumps build whole capture
 * chains encoded as decimal digits. Empty seats are played by MoveSearch robots only on the client
 * that updateRobots marks as started.
 */
package client;

import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * currentPlayer holds this client's seat and ownSeat the seat whose turn it is; startTurn lets
 * clicks through only when the two match outside partner mode.
 */
final class CheckersBoardPanel extends AbstractGamePanel{
    private GameRoom applet;
    /**
     * Set to 1 by startTurn; handleClick acts on board clicks only in this phase.
     */
    private byte phase;
    /**
     * True only while this client's own seat is to move and the player may click; handleClick
     * clears it while a click is processed and leaves it cleared after a move is submitted.
     */
    private boolean myTurn;

    /**
     * dataLength and byteBuffer hold the byte part of the last packet read or of the next one
     * sent; readPayload caps dataLength at 80 so later indexes stay inside the buffer.
     */
    private short dataLength;
    private byte[] byteBuffer=new byte[80];
    /**
     * Count and values of the int part of a packet, used here for the two ratings and the two
     * clocks.
     */
    private short intCount;
    private int[] intBuffer=new int[80];
    /**
     * Seat of the winner once the game is over, or -1 while it runs; paint shows the result banner
     * whenever it is not -1.
     */
    private byte winnerIndex=-1;
    private int[] ratings=new int[2];
    /**
     * Games won per seat, sent and restored in state packets and shown as the Win and Lost counts.
     */
    private byte[] wins=new byte[2];

    /**
     * Copied into the type 3 state packet and read back from it; nothing else here uses it.
     */
    private byte pendingFlag=0;
    /**
     * Remaining time per seat in seconds; a new game sets 600 each, which paint shows as 10:00.
     */
    private int[] clocks=new int[2];
    /**
     * Countdown shown for the seat to move; startTurn loads it from clocks and submitTurn reads
     * back what is left.
     */
    private CountdownTimer clock=new CountdownTimer(this, 420, 170, 120);
    /**
     * Set when a type 2 packet names this player's turnIndex; every packet except type 3 is then
     * ignored until a type 3 restores the state.
     */
    private boolean paused=false;
    /**
     * Set by a type 2 packet on the started client; the next finished move that leaves this
     * client's seat to move makes it send the full state.
     */
    private boolean sendPending=false;

    // -1 unusable square, 0 empty, 1/2 men of each side, 3/4 kings of each side
    byte[][] board=new byte[8][8];
    /**
     * Pixel rectangle of each square; initBoard places them so the viewer's own men start at the
     * bottom of the screen, and handleClick hit-tests clicks against them.
     */
    private Rectangle[][] squareBounds=new Rectangle[8][8];
    /**
     * Squares of the move being made or received: path[0] is the start and each later entry a
     * landing square, so the 13 slots hold a start plus up to 12 steps.
     */
    private byte pathLength=0;
    private byte[][] path=new byte[13][2];
    /**
     * Color, 1 or 2, that moves next; nextTurn sets 1 because color 1 opens each game.
     */
    byte sideToMove=1;
    /**
     * Square of the selected piece; after each capture in a chain handleClick moves it to the
     * landing square.
     */
    private byte fromRow=0;
    private byte fromCol=0;
    /**
     * Last square clicked as a target.
     */
    private byte toRow=0;
    private byte toCol=0;
    /**
     * pieceSelected marks that a start square is chosen; multiJump marks that the piece has
     * captured and must keep capturing, which blocks picking another piece.
     */
    private boolean pieceSelected=false;
    private boolean multiJump=false;
    /**
     * Moves open to sideToMove as int[4] entries from findValidMoves; a click may only select a
     * piece that starts one of them.
     */
    private Vector validMoves=new Vector();
    /**
     * Color played by each seat; nextTurn gives color 1 to seat 0 when seatIndex is even and to
     * seat 1 otherwise.
     */
    private byte[] colorOfSide=new byte[2];

    /**
     * Log of moves as pairs of square numbers: even slots hold color 1 moves and odd slots color 2
     * moves, wrapping after 400 entries.
     */
    private byte[][] moveHistory=new byte[400][2];
    private short historyCount=0;
    /**
     * Index of the first log entry shown; every update keeps it even, so each scoreboard line
     * starts with a color 1 move.
     */
    private short historyScroll=0;

    private Image[] pieceImages=new Image[2];
    private Image[] crownImages=new Image[2];
    private Image upArrowImage;
    private Image downArrowImage;

    /**
     * Robot for each empty seat on the started client, or null; endRound and nextTurn call
     * findMove when the seat to move has one.
     */
    private MoveSearch[] robotPlayers=new MoveSearch[2];

    private final static Color BACKGROUND_COLOR=new Color(166, 202, 240);
    private final static Color SCROLL_COLOR=new Color(210, 210, 210);

    private final Color frameColor=new Color(250, 206, 0);
    private Font clockFont=new Font("Monospaced", Font.BOLD, 26);
    private Font squareFont=new Font("Scans", Font.PLAIN, 9);
    private Font historyFont=new Font("Monospaced", Font.PLAIN, 12);

    /**
     * Scroll arrows of the move list; drawScoreboard draws them and handleClick tests clicks
     * against the same rectangles.
     */
    private Rectangle scrollUpBounds=new Rectangle(480, 105, 20, 20);
    private Rectangle scrollDownBounds=new Rectangle(480, 210, 20, 20);

    /**
     * Creates the off-screen image and its Graphics on the room, which paint draws into before
     * copying to the screen, then loads images and seat state, shows this panel in place of the
     * lobby and registers a BoardMouseAdapter for clicks.
     */
    public CheckersBoardPanel(GameRoom root) {
        applet=root;
        setLayout(null);
        setSize(GameConfig.width, GameConfig.height);
        setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        setBackground(BACKGROUND_COLOR);
        applet.setTitle(GameConfig.titles[applet.currentPlayer.table.gameKind]);
        applet.logStream=applet.createImage(
                getSize().width, getSize().height);
        applet.offscreenGraphics=applet.logStream.getGraphics();
        loadImages();
        applet.topPanel.add(this);
        applet.lobbyPanel.hidePanel();
        setVisible(true);
        applet.focusInput();
        addMouseListener(new BoardMouseAdapter(this));
    }

    /**
     * Appends a landing square after the last entry of path.
     */
    private void addPathStep(byte i, byte j) {
        path[pathLength][0]=i;
        path[pathLength][1]=j;
        pathLength++;
    }

    /**
     * Performs the move on the given board if it is legal.
     * 
     * @return 1 for a finished move, 2 for an invalid move, 3 for a capture
     *         after which the same piece can capture again
     */
    private byte applyMove(byte[][] squares, byte i, byte j, byte k, byte l) {
        // The side is taken from the moving piece itself, so one call serves either color, and the
        // board is changed only when checkMove did not return 2.
        byte result;
        if((result=checkMove(squares, i, j, k, l,
                colorOfPiece(squares[i][j])))!=2) {
            // A change of one in the first index is a simple step; otherwise it is a jump, and the
            // square halfway between, e.g. (3,4) between (2,3) and (4,5), is cleared.
            if(Math.abs(k-i)==1) {
                squares[k][l]=squares[i][j];
                squares[i][j]=0;
            } else {
                squares[(i+k)/2][(j+l)/2]=0;
                squares[k][l]=squares[i][j];
                squares[i][j]=0;
            }
            // A capture keeps the turn only when the landed piece can capture again; this test
            // runs before promotion, and a man on its last row fails the forward bounds test, so
            // reaching that row always ends the move.
            if(result==3&&!canCaptureFrom(squares, k, l)) {
                result=1;
            }
            // Men of color 1 are crowned on second index 7 and men of color 2 on 0, the rows
            // farthest from where initBoard sets them.
            if(squares[k][l]==1&&l==7) {
                squares[k][l]=3;
            } else if(squares[k][l]==2&&l==0) {
                squares[k][l]=4;
            }
        }
        return result;
    }

    /**
     * True when any piece of the given color can capture, which is what forces captures in
     * findValidMoves.
     */
    private boolean hasCaptureFor(byte[][] squares, byte side) {
        for(byte x=0; x<8; x++) {
            for(byte y=0; y<8; y++) {
                if(colorOfPiece(squares[x][y])==side&&
                        canCaptureFrom(squares, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests only jumps from square (i,j): men look two squares ahead along increasing second index
     * for color 1 and decreasing for color 2, kings in all four directions, and each jump needs an
     * enemy man or king in between and an empty landing square on the board. Empty and unusable
     * squares give false.
     */
    private static boolean canCaptureFrom(byte[][] squares, byte i, byte j) {
        switch(squares[i][j]) {
            case 1: // '\001'
                if(i+2<8&&j+2<8&&(squares[i+1][j+1]==2||squares[i+1][j+1]==4)
                        &&squares[i+2][j+2]==0) {
                    return true;
                }
                if(i-2>=0&&j+2<8&&(squares[i-1][j+1]==2||squares[i-1][j+1]==4)
                        &&squares[i-2][j+2]==0) {
                    return true;
                }
                break;

            case 2: // '\002'
                if(i+2<8&&j-2>=0&&(squares[i+1][j-1]==1||squares[i+1][j-1]==3)
                        &&squares[i+2][j-2]==0) {
                    return true;
                }
                if(i-2>=0&&j-2>=0&&(squares[i-1][j-1]==1||squares[i-1][j-1]==3)
                        &&squares[i-2][j-2]==0) {
                    return true;
                }
                break;

            case 3: // '\003'
                if(i+2<8) {
                    if(j+2<8&&(squares[i+1][j+1]==2||squares[i+1][j+1]==4)
                            &&squares[i+2][j+2]==0) {
                        return true;
                    }
                    if(j-2>=0&&(squares[i+1][j-1]==2||squares[i+1][j-1]==4)
                            &&squares[i+2][j-2]==0) {
                        return true;
                    }
                }
                if(i-2>=0) {
                    if(j+2<8&&(squares[i-1][j+1]==2||squares[i-1][j+1]==4)
                            &&squares[i-2][j+2]==0) {
                        return true;
                    }
                    if(j-2>=0&&(squares[i-1][j-1]==2||squares[i-1][j-1]==4)
                            &&squares[i-2][j-2]==0) {
                        return true;
                    }
                }
                break;

            case 4: // '\004'
                if(i+2<8) {
                    if(j+2<8&&(squares[i+1][j+1]==1||squares[i+1][j+1]==3)
                            &&squares[i+2][j+2]==0) {
                        return true;
                    }
                    if(j-2>=0&&(squares[i+1][j-1]==1||squares[i+1][j-1]==3)
                            &&squares[i+2][j-2]==0) {
                        return true;
                    }
                }
                if(i-2>=0) {
                    if(j+2<8&&(squares[i-1][j+1]==1||squares[i-1][j+1]==3)
                            &&squares[i-2][j+2]==0) {
                        return true;
                    }
                    if(j-2>=0&&(squares[i-1][j-1]==1||squares[i-1][j-1]==3)
                            &&squares[i-2][j-2]==0) {
                        return true;
                    }
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Organizes and initializes the AI robot players.
     */
    private void updateRobots() {
        // isStarted ends true when a seat is empty and the first occupied seat is this client, or
        // when both seats are taken and this client sits at seat 0 outside partner mode; with both
        // seats empty it stays false.
        boolean seatsFilled=true;
        isStarted=false;
        search:
        for(byte seat=0; seat<2; seat++) {
            if(applet.currentPlayer.table.players[seat]!=null) {
                continue;
            }
            seatsFilled=false;
            for(byte other=0; other<2; other++) {
                if(applet.currentPlayer.table.players[other]==null) {
                    continue;
                }
                if(applet.currentPlayer.table.players[other]==
                        applet.currentPlayer) {
                    isStarted=true;
                    break search;
                }
                isStarted=false;
                break search;
            }
        }
        if(seatsFilled&&currentPlayer==0&&!partnerMode) {
            isStarted=true;
        }
        // Robots are made only for empty seats and only when isStarted is true; every other seat
        // gets null.
        for(byte seat=0; seat<2; seat++) {
            if(applet.currentPlayer.table.players[seat]==null&&isStarted) {
                robotPlayers[seat]=new MoveSearch(this, seat);
            } else {
                robotPlayers[seat]=null;
            }
        }
    }

    /**
     * Returns a new 8x8 array filled row by row, so trial moves in findValidMoves and collectJumps
     * leave the source board untouched.
     */
    static byte[][] copyBoard(byte[][] source) {
        byte[][] copy=new byte[8][8];
        for(byte x=0; x<8; x++) {
            System.arraycopy(source[x], 0, copy[x], 0, 8);
        }
        return copy;
    }

    /**
     * Follows a chain of captures. The destination coordinates of each jump
     * are packed as decimal digits into move[2] and move[3]; factor is the
     * digit weight of the next jump.
     */
    private void collectJumps(byte[][] squares, byte side, int[] move,
                              Vector vector, int factor) {
        // The current square is the highest digit of the packed destinations: both values are
        // divided by 10 together until each is at most 7, e.g. 53 and 64 give (5,6).
        int l=move[2];
        int k=move[3];
        for(; l>7||k>7; k/=10) {
            l/=10;
        }
        // Tries the four jumps of two squares; each loop steps -2, then 2, then stops at 6.
        for(byte dx=-2; dx<=2; dx+=4) {
            for(byte dy=-2; dy<=2; dy+=4) {
                if(!inBounds((byte)(l+dx), (byte)(k+dy))) {
                    continue;
                }
                // Each branch works on its own copy, so sibling chains do not see each other's
                // captures.
                byte[][] next=copyBoard(squares);
                byte result;
                // Result 1 ends the chain and stores it, 3 adds the landing digits and recurses
                // with the next weight, and 2 drops the branch; e.g. a chain (1,2)->(3,4)->(5,6)
                // is stored as {1,2,53,64}.
                if((result=applyMove(next, (byte)l, (byte)k,
                        (byte)(l+dx), (byte)(k+dy)))==1) {
                    int[] finished=new int[4];
                    finished[0]=move[0];
                    finished[1]=move[1];
                    finished[2]=move[2]+factor*(l+dx);
                    finished[3]=move[3]+factor*(k+dy);
                    vector.addElement(finished);
                } else if(result==3) {
                    int[] partial=new int[4];
                    partial[0]=move[0];
                    partial[1]=move[1];
                    partial[2]=move[2]+factor*(l+dx);
                    partial[3]=move[3]+factor*(k+dy);
                    collectJumps(next, side, partial, vector, factor*10);
                }
            }
        }
    }

    /**
     * Lists every legal move of a color as int[4] {start, start, packed destinations}; when any
     * capture exists only captures are listed, each expanded into full chains, otherwise only
     * one-square steps. The scan runs with the first index from 7 down to 0, which fixes the order
     * of entries, and the given board is never changed.
     */
    final Vector findValidMoves(byte[][] squares, byte side) {
        Vector vector=new Vector();
        for(byte x=7; x>=0; x--) {
            for(byte y=0; y<8; y++) {
                if(side!=colorOfPiece(squares[x][y])) {
                    continue;
                }
                // With a capture anywhere, a piece that has none adds nothing, because only
                // checkMove results of 3 are kept.
                if(hasCaptureFor(squares, side)) {
                    for(byte dx=-2; dx<=2; dx+=4) {
                        for(byte dy=-2; dy<=2; dy+=4) {
                            byte check;
                            if((check=checkMove(squares, x, y,
                                    (byte)(x+dx),
                                    (byte)(y+dy),
                                    side))==3) {
                                int[] move=new int[4];
                                move[0]=x;
                                move[1]=y;
                                move[2]=x+dx;
                                move[3]=y+dy;
                                byte[][] next=copyBoard(
                                        squares);
                                byte result;
                                // If the first jump leaves the piece able to capture again, only
                                // the longer chains from collectJumps are added; the single jump
                                // is not a legal stopping point.
                                if((result=applyMove(next, x, y,
                                        (byte)(x+dx),
                                        (byte)(y+dy)))==3) {
                                    collectJumps(next, side, move,
                                            vector, 10);
                                } else {
                                    vector.addElement(move);
                                }
                            }
                        }

                    }

                } else {
                    // Steps -1 then 1 on each index, the bound of 2 stopping the loop at 3. The
                    // checks below repeat checkMove's simple-step rules without its capture scan,
                    // which hasCaptureFor has already ruled out.
                    for(byte dx=-1; dx<=2; dx+=2) {
                        for(byte dy=-1; dy<=2; dy+=2) {
                            if(!inBounds((byte)(x+dx),
                                    (byte)(y+dy))) {
                                continue;
                            }
                            byte toY=(byte)(y+dy);
                            byte toX=(byte)(x+dx);
                            byte fromY=y;
                            byte fromX=x;
                            int i;
                            if(!inBounds(fromX, fromY)||!inBounds(
                                    toX, toY))
                                i=2;
                            else if(squares[toX][toY]!=0) {
                                i=2;
                            } else {
                                byte piece=squares[fromX][fromY];
                                if(Math.abs(fromX-toX)==1) {
                                    switch(piece) {
                                        case 1: // '\001'
                                            if(toY-fromY==1) {
                                                i=1;
                                            } else {
                                                i=2;
                                            }
                                            break;

                                        case 2: // '\002'
                                            if(toY-fromY==-1) {
                                                i=1;
                                            } else {
                                                i=2;
                                            }
                                            break;

                                        case 3: // '\003'
                                        case 4: // '\004'
                                            if(Math.abs(toY-fromY)==1) {
                                                i=1;
                                            } else {
                                                i=2;
                                            }
                                            break;

                                        default:
                                            i=2;
                                            break;
                                    }
                                } else {
                                    i=2;
                                }
                            }
                            // Only a result of 1 becomes a move entry.
                            if(i!=1) continue;
                            int[] move=new int[4];
                            move[0]=x;
                            move[1]=y;
                            move[2]=x+dx;
                            move[3]=y+dy;
                            vector.addElement(move);
                        }

                    }

                }
            }

        }
        return vector;
    }

    /**
     * Maps a square value to its color: men and kings of one side share a color, while empty (0)
     * and unusable (-1) squares give 0.
     */
    private static byte colorOfPiece(byte piece) {
        switch(piece) {
            case 1: // '\001'
            case 3: // '\003'
                return 1;

            case 2: // '\002'
            case 4: // '\004'
                return 2;
        }
        return 0;
    }

    /**
     * Any value other than 2, including 0, maps to 2.
     */
    static byte opponentOf(byte side) {
        if(side==2) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Gives the negation of Integer.MAX_VALUE for color 2 pieces and Integer.MAX_VALUE for every
     * other value, empty squares included.
     */
    final int bestScoreFor(byte piece) {
        if(colorOfPiece(piece)==2) {
            return -2147483647;
        } else {
            return 0x7fffffff;
        }
    }

    private void clampHistoryScroll() {
        // Points the list at its last page: the start is the count minus 16, rounded up to an even
        // index, e.g. 21 entries give 6, so indexes 6 to 20 fill eight lines; short logs give 0.
        historyScroll=(short)(historyCount-16+historyCount%2);
        if(historyScroll<0) {
            historyScroll=0;
        }
    }

    private void advanceHistory() {
        // Wraps to 0 after slot 399, so beyond 400 entries older moves are overwritten.
        historyCount=(short)((historyCount+1)%moveHistory.length);
    }

    /**
     * Resets any previously recorded path and begins a new path from the given
     * starting square.
     * 
     * @param i first board index of the initial square
     * @param j second board index of the initial square
     */
    private void startPath(byte i, byte j) {
        pathLength=0;
        path[pathLength][0]=i;
        path[pathLength][1]=j;
        pathLength=1;
    }

    /**
     * Accepts only indexes 0 to 7 on both axes.
     */
    private static boolean inBounds(byte x, byte y) {
        if(x<0||x>=8||y<0||y>=8) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks a single step of the given side's piece.
     * 
     * @return 1 for a legal simple move, 2 for an invalid move, 3 for a legal
     *         capture
     */
    private byte checkMove(byte[][] squares, byte i, byte j, byte k, byte l,
                           byte side) {
        // Returns 2 when either square is off the board or the target is not empty, which also
        // rejects unusable -1 squares.
        if(!inBounds(i, j)||!inBounds(k, l))
            return 2;
        if(squares[k][l]!=0)
            return 2;
        byte piece=squares[i][j];
        // A change of one in the first index marks a simple step and a change of two a jump; any
        // other distance falls through to 2.
        if(Math.abs(i-k)==1) {
            // a simple move is not allowed while any capture is available
            switch(piece) {
                case 1: // '\001'
                case 3: // '\003'
                    // The color scanned follows the moving piece, not the side argument.
                    for(byte x=0; x<8; x++) {
                        for(byte y=0; y<8; y++) {
                            if((squares[x][y]==1||squares[x][y]==3)
                                    &&canCaptureFrom(squares, x, y)) {
                                return 2;
                            }
                        }
                    }

                    break;

                case 2: // '\002'
                case 4: // '\004'
                    for(byte x=0; x<8; x++) {
                        for(byte y=0; y<8; y++) {
                            if((squares[x][y]==2||squares[x][y]==4)
                                    &&canCaptureFrom(squares, x, y)) {
                                return 2;
                            }
                        }
                    }
                    break;
            }
            // Men must step toward increasing second index for color 1 and decreasing for color 2;
            // kings may step either way.
            switch(piece) {
                case 1: // '\001'
                    if(l-j==1) {
                        return 1;
                    }
                    break;

                case 2: // '\002'
                    if(l-j==-1) {
                        return 1;
                    }
                    break;

                case 3: // '\003'
                case 4: // '\004'
                    if(Math.abs(l-j)==1) {
                        return 1;
                    }
                    break;
            }
        } else if(Math.abs(i-k)==2) {
            // The jumped square is the midpoint, and it must hold a man or king of the color
            // opposite to side.
            int i1=(i+k)/2;
            int j1=(j+l)/2;
            byte jumped=squares[i1][j1];
            if(side==1) {
                if(jumped!=2&&jumped!=4) {
                    return 2;
                }
            } else if(jumped!=1&&jumped!=3) {
                return 2;
            }
            // The direction rules match the simple step but with a distance of two; the first
            // index's distance is already fixed at two.
            switch(piece) {
                case 1: // '\001'
                    if(l-j!=2) {
                        return 2;
                    }
                    break;

                case 2: // '\002'
                    if(l-j!=-2) {
                        return 2;
                    }
                    break;

                case 3: // '\003'
                case 4: // '\004'
                    if(Math.abs(l-j)!=2) {
                        return 2;
                    }
                    break;
            }
            return 3;
        }
        return 2;
    }

    /**
     * Reads a short count then that many bytes, and a short count then that many ints; values past
     * 80 are still read so the stream stays aligned but are dropped, and each count is cut to 80
     * so later loops stay inside the buffers.
     */
    private void readPayload()
            throws IOException {
        dataLength=applet.inputStream.readShort();
        for(int i=0; i<dataLength; i++) {
            byte value=applet.inputStream.readByte();
            if(i<byteBuffer.length)
                byteBuffer[i]=value;
        }
        if(dataLength>byteBuffer.length)
            dataLength=(short)byteBuffer.length;

        intCount=applet.inputStream.readShort();
        for(int i=0; i<intCount; i++) {
            int value=applet.inputStream.readInt();
            if(i<intBuffer.length)
                intBuffer[i]=value;
        }
        if(intCount>intBuffer.length)
            intCount=(short)intBuffer.length;
    }

    @Override
    public final void startRound() {
    }

    @Override
    public final void endRound()
            throws IOException {
        // Each packet starts with a type byte and a seat byte before the payload; type 4 carries a
        // move, type 2 pauses the seat it names and type 3 carries a full state.
        applet.focusInput();
        byte type=applet.inputStream.readByte();
        byte seat=applet.inputStream.readByte();
        readPayload();

        // While paused every packet except a state packet is skipped, so moves cannot change the
        // board before the state arrives.
        if(paused&&type!=3)
            return;
        if(type==4) {
            // A move payload is side, step count, then that many coordinate pairs; it is dropped
            // whole, before any field changes, if the count is outside 1..13, the bytes are too
            // few, or a coordinate is outside 0..7.
            byte steps=byteBuffer[1];
            if(steps<1||steps>path.length||2+2*steps>dataLength)
                return;
            for(int i=2; i<2+2*steps; i++) {
                if(byteBuffer[i]<0||byteBuffer[i]>7)
                    return;
            }
            sideToMove=byteBuffer[0];
            pathLength=steps;
            int index=2;
            for(int i=0; i<pathLength; i++) {
                path[i][0]=byteBuffer[index++];
                path[i][1]=byteBuffer[index++];
            }

            // The mover's own client already changed board while clicking, so only other seats, or
            // every client in partner mode, replay the path step by step with applyMove.
            if(currentPlayer!=seat||partnerMode) {
                for(int i=1; i<pathLength; i++) {
                    applyMove(board, path[i-1][0], path[i-1][1],
                            path[i][0], path[i][1]);
                    GraphicsUtil.playSound((byte)1);
                }
            }
            // Keeps color 1 moves on even slots and color 2 moves on odd ones: if the log is out
            // of step, a 0-0 entry fills the skipped slot first.
            if(sideToMove==1) {
                if(historyCount%2!=0) {
                    moveHistory[historyCount][0]=0;
                    moveHistory[historyCount][1]=0;
                    advanceHistory();
                }
            } else if(historyCount%2!=1) {
                moveHistory[historyCount][0]=0;
                moveHistory[historyCount][1]=0;
                advanceHistory();
            }
            // Only the start and final square numbers are logged, e.g. a chain from (1,2) to (5,6)
            // is logged as 9-27.
            moveHistory[historyCount][0]=squareNumber(path[0][0], path[0][1]);
            moveHistory[historyCount][1]=
                    squareNumber(path[pathLength-1][0], path[pathLength-1][1]);
            advanceHistory();
            clampHistoryScroll();
            // Both clocks come from the int part of the packet, which for a move holds the values
            // stored by submitTurn, bonus included.
            for(int i=0; i<2; i++)
                clocks[i]=intBuffer[i];

            sideToMove=opponentOf(sideToMove);
            multiJump=false;
            pieceSelected=false;
            // ownSeat flips to the other seat together with sideToMove.
            ownSeat=(byte)((ownSeat+1)%2);
            validMoves=findValidMoves(board, sideToMove);
            // The game ends when the new side has no move or the seat that just moved ran out of
            // time; in the first case the mover wins, in the second the seat now to move wins.
            if(validMoves.size()==0||clocks[seat]<=0) {
                if(clocks[seat]<=0) {
                    winnerIndex=ownSeat;
                    wins[ownSeat]++;
                } else {
                    winnerIndex=seat;
                    wins[seat]++;
                }
                repaint();
                GraphicsUtil.playSound((byte)1);
                GameUtils.sleepMillis(2000);
                // Only the started client reports the winner, as a one-byte payload built with
                // type 1.
                if(isStarted) {
                    dataLength=1;
                    byteBuffer[0]=winnerIndex;
                    intCount=0;
                    applet.sendBytes(PacketFactory.build(
                            31, (byte)1, currentPlayer,
                            dataLength, byteBuffer, intCount, intBuffer));
                }
                return;
            }
            // A pending state request is answered by the client of the seat now to move: 5 header
            // bytes and the 64 board bytes, then ratings and clocks as ints, the same order type 3
            // reads back.
            if(sendPending&&ownSeat==currentPlayer) {
                sendPending=false;
                dataLength=5;
                byteBuffer[0]=seatIndex;
                byteBuffer[1]=wins[0];
                byteBuffer[2]=wins[1];
                byteBuffer[3]=pendingFlag;
                byteBuffer[4]=sideToMove;
                for(int k=0; k<8; k++) {
                    for(int i=0; i<8; i++)
                        byteBuffer[dataLength++]=board[k][i];

                }

                intCount=0;
                for(int k=0; k<2; k++)
                    intBuffer[intCount++]=ratings[k];

                for(int k=0; k<2; k++)
                    intBuffer[intCount++]=clocks[k];

                applet.sendBytes(PacketFactory.build(
                        31, (byte)3, ownSeat, dataLength,
                        byteBuffer, intCount, intBuffer));
            }
            // startTurn runs after ownSeat changes so the timer loads the clock of the seat now to
            // move; a robot seat then searches its move at once.
            startTurn();
            repaint();
            if(robotPlayers[ownSeat]!=null) {
                robotPlayers[ownSeat].findMove();
                return;
            }
        } else {
            // Type 2 marks that the state must be sent if this client is started; if it names this
            // player's turnIndex, the client waits paused for that state.
            if(type==2) {
                if(isStarted) {
                    sendPending=true;
                }
                if(applet.currentPlayer.turnIndex==seat) {
                    paused=true;
                    return;
                }
                return;
            }

            // Type 3 is taken only while paused; it overwrites seat, wins, side to move, all 64
            // squares, ratings and clocks in the order the sender writes them.
            if(type==3) {
                if(!paused) {
                    return;
                }
                ownSeat=seat;
                seatIndex=byteBuffer[0];
                wins[0]=byteBuffer[1];
                wins[1]=byteBuffer[2];
                pendingFlag=byteBuffer[3];
                sideToMove=byteBuffer[4];
                int index=5;
                for(int k=0; k<8; k++) {
                    for(int i=0; i<8; i++)
                        board[k][i]=byteBuffer[index++];

                }

                int intIndex=0;
                for(int i=0; i<2; i++)
                    ratings[i]=intBuffer[intIndex++];

                for(int i=0; i<2; i++)
                    clocks[i]=intBuffer[intIndex++];

                paused=false;
                repaint();
                return;
            }
        }
    }

    @Override
    public final void playCard(byte first, byte second) {
    }

    /**
     * Loads the checker piece images (standard and king for both sides) plus
     * the scroll arrow buttons, and initializes the board state.
     */
    private void loadImages() {
        // Image paths resolve against GameConfig.codeBase; a malformed URL is caught and ignored,
        // leaving that image and any later ones unset.
        try {
            pieceImages[0]=
                    Toolkit.getDefaultToolkit().getImage(
                    new URL(GameConfig.codeBase,
                    "graphics/checker-piece-0.gif"));
            pieceImages[1]=
                    Toolkit.getDefaultToolkit().getImage(
                    new URL(GameConfig.codeBase,
                    "graphics/checker-piece-1.gif"));
            crownImages[0]=
                    Toolkit.getDefaultToolkit().getImage(
                    new URL(GameConfig.codeBase,
                    "graphics/checker-crown-0.gif"));
            crownImages[1]=
                    Toolkit.getDefaultToolkit().getImage(
                    new URL(GameConfig.codeBase,
                    "graphics/checker-crown-1.gif"));
            upArrowImage=
                    Toolkit.getDefaultToolkit().getImage(
                    new URL(GameConfig.codeBase,
                    "graphics/button-up-arrow.gif"));
            downArrowImage=
                    Toolkit.getDefaultToolkit().getImage(
                    new URL(GameConfig.codeBase,
                    "graphics/button-down-arrow.gif"));
        } catch(MalformedURLException e) {
        }
        clock.setColor(Color.black);
        // A turnIndex below 2 is a seat at the board; higher values take their seat from seatFlags
        // and turn partner mode on, which keeps myTurn false.
        if(applet.currentPlayer.turnIndex<2) {
            currentPlayer=applet.currentPlayer.turnIndex;
            partnerMode=false;
        } else {
            currentPlayer=applet.currentPlayer.table.seatFlags[
                    applet.currentPlayer.turnIndex];
            partnerMode=true;
        }
        // Robots are set up before any game starts, and squareBounds is filled before initBoard
        // sets their bounds.
        updateRobots();
        for(byte x=0; x<8; x++) {
            for(byte y=0; y<8; y++)
                squareBounds[x][y]=new Rectangle();

        }

        initBoard();
        myTurn=false;
    }

    /**
     * Plays an encoded move on the given board, taking destinations from the lowest digit upward,
     * e.g. {1,2,53,64} jumps (1,2)->(3,4)->(5,6); a start outside 0..7 is printed as a trace.
     */
    final void applyMoveSequence(byte[][] squares, int[] move) {
        int i=move[0];
        int j=move[1];
        int l=move[2];
        int k=move[3];
        for(; l>0||k>0; k/=10) {
            if(i<0||i>7||j<0||j>7) {
                System.out.println(
                        new StringBuilder()
                        .append("Move board:").append(move[0]).append(
                        ",").append(move[1]).append(
                        ",").append(move[2]).append(
                        ",").append(move[3]).toString());
            }
            applyMove(squares, (byte)i, (byte)j,
                    (byte)(l%10), (byte)(k%10));
            i=l%10;
            j=k%10;
            l/=10;
        }

    }

    @Override
    public final void nextTurn()
            throws IOException {
        // Starts a new game: the two header bytes are skipped, payload byte 0 gives seatIndex and
        // ints 0 and 1 give the ratings.
        applet.inputStream.readByte();
        applet.inputStream.readByte();
        readPayload();

        seatIndex=byteBuffer[0];
        ratings[0]=intBuffer[0];
        ratings[1]=intBuffer[1];
        this.paused=false;
        sendPending=false;
        clocks[1]=600;
        clocks[0]=600;
        // Seat 0 plays color 1 when seatIndex is even; the seat holding color 1 is set to move,
        // since color 1 opens.
        if(seatIndex%2==0) {
            colorOfSide[0]=1;
        } else {
            colorOfSide[0]=2;
        }
        colorOfSide[1]=opponentOf(colorOfSide[0]);
        ownSeat=colorOfSide[0]==1?(byte)0:(byte)1;
        sideToMove=1;
        // The log, winner and move list are reset after the board, so the first move list is built
        // from the starting position.
        initBoard();
        winnerIndex=-1;
        historyCount=0;
        historyScroll=0;
        validMoves=findValidMoves(board, sideToMove);
        startTurn();
        if(robotPlayers[ownSeat]!=null) {
            robotPlayers[ownSeat].findMove();
        }
        repaint();
        this.repaint();
    }

    @Override
    public final void paint(Graphics g) {
        // Everything is drawn into the room's off-screen image and copied to the screen in one
        // drawImage at the end.
        applet.offscreenGraphics.setColor(BACKGROUND_COLOR);
        applet.offscreenGraphics.fillRect(
                0, 0, getSize().width, getSize().height);
        applet.offscreenGraphics.setColor(Color.white);
        Graphics boardGraphics=applet.offscreenGraphics;
        // A 360-pixel frame with a black border and diagonals, then a magenta field; the squares
        // of 40 pixels on a 41-pixel pitch from 16 cover pixels 16 to 343 of it.
        boardGraphics.setColor(frameColor);
        boardGraphics.fillRect(0, 0, 360, 360);
        boardGraphics.setColor(Color.black);
        boardGraphics.fillRect(13, 13, 334, 334);
        boardGraphics.drawLine(0, 0, 360, 360);
        boardGraphics.drawLine(0, 360, 360, 0);
        boardGraphics.setColor(Color.magenta);
        boardGraphics.fillRect(14, 14, 332, 332);
        for(byte x=0; x<8; x++) {
            for(byte y=0; y<8; y++) {
                drawSquare(boardGraphics, x, y);
            }

        }

        Graphics infoGraphics=applet.offscreenGraphics;
        if(applet.currentPlayer.table!=null) {
            // The top panel shows the opponent's seat and the bottom one, at y 300, this client's
            // seat; each has a clock box at y 60 or 255.
            for(byte slot=0; slot<2; slot++) {
                int l;
                int i=0;
                int k;
                if(slot==0) {
                    l=0;
                    k=(currentPlayer+1)%2;
                } else {
                    l=0+300;
                    k=currentPlayer;
                }
                infoGraphics.setColor(Color.lightGray);
                infoGraphics.fill3DRect(360, l, 240, 60, true);
                if(applet.currentPlayer.table.players[k]!=
                        null) {
                    infoGraphics.drawImage(Assets.suitImages[
                            applet.currentPlayer.table.players[k].
                            imageIndex],
                            360+5, l+5, 40, 50, this);
                } else {
                    GraphicsUtil.drawCrossedBox(infoGraphics, 360+5, l+5, 40, 50);
                }
                infoGraphics.setFont(smallFont);
                infoGraphics.setColor(Color.black);
                if(applet.currentPlayer.table.players[k]==
                        null) {
                    infoGraphics.drawString("Robot", 360+45+2, l+15);
                } else {
                    infoGraphics.drawString(applet
                            .currentPlayer.table.players[k].
                            label, 360+45+2, l+15);
                }
                GraphicsUtil.drawShadowedString(infoGraphics,
                        new StringBuilder()
                        .append("Rating: ").append(Integer.toString(
                        ratings[k])).toString(),
                        360+45+2, l+30, 1, 1, Color.white, Color.black);
                GraphicsUtil.drawShadowedString(infoGraphics,
                        new StringBuilder()
                        .append("Win: ").append(Integer.toString(
                        wins[k])).append("   Lost: ").append(Integer.toString(
                        wins[(k+1)%2])).toString(),
                        360+45+2, l+45, 1, 1, Color.white, Color.black);
                if(slot==0) {
                    i=60;
                } else {
                    i=255;
                }
                // The seat to move gets a white box and, while the timer runs, the live timer is
                // moved there in place of the fixed time.
                if(k==ownSeat) {
                    infoGraphics.setColor(Color.white);
                    infoGraphics.fill3DRect(360, i, 140, 45, true);
                }
                infoGraphics.drawImage(
                        pieceImages[colorOfSide[k]==1?0:1],
                        360+2, i+2, this);
                infoGraphics.setFont(clockFont);
                infoGraphics.setColor(Color.black);
                if(k==ownSeat&&clock.isActive())
                    clock.setPosition(360+50, i+30);
                else
                    infoGraphics.drawString(
                            new StringBuilder()
                            .append(clocks[k]/60).append(
                            ":").append(
                            clocks[k]%60>9?"":"0").append(
                            clocks[k]%60).toString(),
                            360+50, i+30);
            }
        }
        drawScoreboard(applet.offscreenGraphics);
        clock.paint(applet.offscreenGraphics);
        Graphics resultGraphics=applet.offscreenGraphics;
        // A negative winner other than -1 shows the result with an empty name; an empty winning
        // seat is named Robot.
        if(winnerIndex!=-1) {
            if(winnerIndex>=0) {
                AbstractGamePanel.drawResult(resultGraphics,
                        applet.currentPlayer.table.players[winnerIndex]==
                        null?"Robot":
                            applet.currentPlayer.table.players[
                            winnerIndex].label);
            } else {
                AbstractGamePanel.drawResult(resultGraphics, "");
            }
        }
        g.drawImage(applet.logStream, 0, 0, this);
    }

    private void drawScoreboard(Graphics g) {
        g.setColor(Color.black);
        g.fill3DRect(360, 105, 140, 125, false);
        g.setColor(SCROLL_COLOR);
        g.fillRect(480, 105, 20, 125);
        g.setColor(Color.lightGray);
        g.fill3DRect(scrollUpBounds.x, scrollUpBounds.y,
                scrollUpBounds.width, scrollUpBounds.height, true);
        g.fill3DRect(scrollDownBounds.x, scrollDownBounds.y,
                scrollDownBounds.width, scrollDownBounds.height, true);
        g.drawImage(upArrowImage, scrollUpBounds.x+7, scrollUpBounds.y+8, this);
        g.drawImage(
                downArrowImage, scrollDownBounds.x+7, scrollDownBounds.y+8,
                this);
        short lineNo=-1;
        g.setFont(historyFont);
        for(short i=historyScroll;
                i<historyScroll+16&&i<historyCount; i+=2) {
            lineNo=(short)(lineNo+1);
            g.setColor(Color.white);
            g.drawString(
                    new StringBuilder()
                    .append(Integer.toString(i/2+1)).append(". ").append(
                    moveHistory[i][0]).append(
                    "-").append(moveHistory[i][1]).toString(),
                    365, 118+lineNo*15);
            if(i+1>=historyCount) {
                break;
            }
            g.setColor(Color.red.brighter());
            g.drawString(
                    new StringBuilder()
                    .append(moveHistory[i+1][0]).append("-").append(
                    moveHistory[i+1][1]).toString(),
                    440, 118+lineNo*15);
        }

    }

    /**
     * Fills unusable squares light gray, playable ones green and the selected start orange, labels
     * playable squares with their number, and draws the piece image with a crown 10 pixels in for
     * kings; any drawing exception is swallowed.
     */
    private void drawSquare(Graphics g, byte x, byte y) {
        if(board[x][y]==-1) {
            g.setColor(Color.lightGray);
        } else {
            g.setColor(Color.green);
        }
        if(pieceSelected&&x==fromRow&&y==fromCol) {
            g.setColor(Color.orange);
        }
        g.fillRect(squareBounds[x][y].x, squareBounds[x][y].y,
                squareBounds[x][y].width,
                squareBounds[x][y].width);
        if(board[x][y]!=-1) {
            g.setColor(Color.black);
            g.setFont(squareFont);
            g.drawString(Integer.toString(squareNumber(x, y)),
                    squareBounds[x][y].x+1,
                    squareBounds[x][y].y+7);
        }
        try {
            if(board[x][y]==1||board[x][y]==3) {
                g.drawImage(
                        pieceImages[0], squareBounds[x][y].x,
                        squareBounds[x][y].y, this);
            } else if(board[x][y]==2||board[x][y]==4) {
                g.drawImage(
                        pieceImages[1], squareBounds[x][y].x,
                        squareBounds[x][y].y, this);
            }
            if(board[x][y]==3) {
                g.drawImage(
                        crownImages[0], squareBounds[x][y].x+10,
                        squareBounds[x][y].y+10, this);
            } else if(board[x][y]==4) {
                g.drawImage(
                        crownImages[1], squareBounds[x][y].x+10,
                        squareBounds[x][y].y+10, this);
            }
        } catch(Exception e) {
        }
    }

    @Override
    public final void refresh() {
        // Resets and releases the timer; startTurn, submitTurn and paint all use clock, so none of
        // them may run after this.
        clock.reset();
        clock=null;
    }

    @Override
    public final void onSeatChanged(byte seat) {
    }

    /**
     * The pixel layout depends on the viewer's color: color 2 sees square (x,y) at (16+41x,
     * 16+41y), while color 1 sees the board turned half round, (7-x,7-y) there, so each player's
     * men start at the bottom.
     */
    private void initBoard() {
        for(byte x=0; x<8; x++) {
            int k=16+x*41;
            for(byte y=0; y<8; y++) {
                int l=16+y*41;
                if(colorOfSide[currentPlayer]==2) {
                    squareBounds[x][y].setBounds(k, l, 40, 40);
                } else {
                    squareBounds[7-x][7-y].setBounds(k, l, 40, 40);
                }
            }

        }

        // Dark squares, where x+y is odd, start empty and the rest are unusable; the three rows at
        // each end of the second index get 12 men of each color.
        for(byte x=0; x<8; x++) {
            for(byte y=0; y<8; y++) {
                if(isDarkSquare(x, y)) {
                    board[x][y]=0;
                } else {
                    board[x][y]=-1;
                }
            }

            for(byte y=0; y<3; y++) {
                if(isDarkSquare(x, y)) {
                    board[x][y]=1;
                }
            }

            for(byte y=5; y<8; y++) {
                if(isDarkSquare(x, y)) {
                    board[x][y]=2;
                }
            }

        }

    }

    final void submitTurn(byte seat) {
        // Stores the timer's remaining time for the seat and adds a bonus while time is left: 20
        // seconds when the path has more than two squares, i.e. at least two jumps, otherwise 15.
        clock.stop();
        clock.setVisible(false);
        clocks[seat]=clock.getRemaining();
        if(clocks[seat]>0) { // time bonus
            if(pathLength>2) {
                clocks[seat]+=20;
            } else {
                clocks[seat]+=15;
            }
        }
        // Payload: sideToMove, pathLength, then each square as two bytes, at most 28 bytes,
        // followed by both clocks as ints; endRound's type 4 branch reads the same layout.
        dataLength=0;
        byteBuffer[dataLength++]=sideToMove;
        byteBuffer[dataLength++]=pathLength;
        for(byte i=0; i<pathLength; i++) {
            byteBuffer[dataLength++]=path[i][0];
            byteBuffer[dataLength++]=path[i][1];
        }
        intCount=0;
        for(byte i=0; i<2; i++)
            intBuffer[intCount++]=clocks[i];

        applet.sendBytes(PacketFactory.build(
                31, (byte)4, seat, dataLength,
                byteBuffer, intCount, intBuffer));
    }

    /**
     * Clicks are allowed only for this client's seat outside partner mode, but the timer always
     * counts down the clock of the seat to move.
     */
    private void startTurn() {
        if(ownSeat==currentPlayer&&!partnerMode) {
            myTurn=true;
        } else {
            myTurn=false;
        }
        clock.setTotal(clocks[ownSeat]);
        clock.restart();
        clock.setVisible(true);
        phase=1;
    }

    /**
     * Prints each encoded move as start and packed destinations, as a debugging trace.
     */
    static void printValidMoves(Vector vector) {
        System.out.print("Valid move:");
        for(byte i=0; i<vector.size(); i++)
            System.out.print(
                    new StringBuilder()
                    .append(i).append(":").append(
                    ((int[])vector.elementAt(i))[0]).append(
                    ",").append(((int[])vector.elementAt(i))[1]).append(
                    "->").append(((int[])vector.elementAt(i))[2]).append(
                    ",").append(((int[])vector.elementAt(i))[3]).append(
                    ";").toString());

        System.out.println();
    }

    /**
     * Returns the standard checkers number (1-32) of the square.
     */
    private static byte squareNumber(byte x, byte y) {
        // Four numbers per value of the second index plus half the first index, e.g. (1,0) is 1,
        // (2,1) is 6 and (7,7) is 32.
        return (byte)((y<<2)+(x%8)/2+1);
    }

    /**
     * Rebuilds path from an encoded move, lowest digit first, so the squares come in the order
     * played; {1,2,53,64} gives (1,2),(3,4),(5,6).
     */
    final void applyEncodedMove(int[] move) {
        startPath((byte)move[0], (byte)move[1]);
        int k=move[2];
        int i=move[3];
        for(; k>0||i>0; i/=10) {
            addPathStep((byte)(k%10), (byte)(i%10));
            k/=10;
        }
    }

    /**
     * Calls paint directly instead of letting the default update clear the background first.
     */
    @Override
    public final void update(Graphics g) {
        paint(g);
    }

    private static boolean isDarkSquare(byte x, byte y) {
        if((x+y)%2==1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The scroll buttons work at any time and move by 16 entries, i.e. eight lines; scrolling down
     * past the end snaps back to the last page.
     */
    final void handleClick(MouseEvent event) {
        int x=event.getX();
        int y=event.getY();
        if(GraphicsUtil.rectContains(x, y, scrollUpBounds)) { // scroll up
            historyScroll=(short)(historyScroll-16);
            if(historyScroll<0) {
                historyScroll=0;
            }
            repaint();
        } else if(GraphicsUtil.rectContains(x, y, scrollDownBounds)) { // scroll down
            historyScroll=(short)(historyScroll+16);
            if(historyScroll+16>=historyCount) {
                clampHistoryScroll();
            }
            repaint();
        }
        // Board clicks count only on this client's turn while a turn is running.
        if(!myTurn) {
            return;
        }
        if(phase==1) {
            search:
            for(byte i=0; i<8; i++) {
                for(byte j=0; j<8; j++) {
                    if(board[i][j]==-1||
                            !GraphicsUtil.rectContains(x, y,
                            squareBounds[i][j]))
                        continue;
                    // myTurn is cleared while the click is handled and set back at the end, except
                    // after a finished move, which leaves it false until the next startTurn.
                    myTurn=false;
                    // Clicking one of the mover's pieces selects it only if it starts an entry in
                    // validMoves and no capture chain is in progress.
                    if(sideToMove==1&&(board[i][j]==1||board[i][j]==3)
                            ||sideToMove==2&&(board[i][j]==2||board[i][j]==4)) {
                        boolean found=false;
                        for(int k=0; k<validMoves.size(); k++) {
                            if(((int[])validMoves.elementAt(k))[0]==i
                                    &&((int[])validMoves.elementAt(k))[1]==j) {
                                found=true;
                                break;
                            }
                        }
                        if(found&&!multiJump) {
                            startPath(i, j);
                            pieceSelected=true;
                            fromRow=i;
                            fromCol=j;
                        } else {
                            applet.appendChatText("Error> Invalid move!");
                            GraphicsUtil.playSound((byte)0);
                        }
                    } else if(pieceSelected&&(i+j)/2.0F!=(i+j)/2) {
                        toRow=i;
                        toCol=j;
                        switch(applyMove(board, fromRow, fromCol,
                                toRow, toCol)) {
                            case 1:
                                multiJump=false;
                                pieceSelected=false;
                                addPathStep(i, j);
                                submitTurn(currentPlayer);
                                break search;

                            case 2:
                                applet.appendChatText(
                                        "Error> Invalid move!");
                                GraphicsUtil.playSound((byte)0);
                                break;

                            case 3:
                                multiJump=true;
                                pieceSelected=true;
                                fromRow=i;
                                fromCol=j;
                                addPathStep(i, j);
                                validMoves=findValidMoves(board, sideToMove);
                                break;

                            default:
                                break;
                        }
                    }
                    myTurn=true;
                    break search;
                }

            }

            repaint();
            return;
        }
    }

}
