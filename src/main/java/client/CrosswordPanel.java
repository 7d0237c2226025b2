/*
 * Runs one client's view of a four-seat crossword tile game: it draws the 15×15 board, the
 * viewer's seven-slot rack and the players around the table, and turns clicks and keys into moves.
 * nextTurn reads a new game from frame.inputStream and rebuilds racks and board from letterTable,
 * whose per-tile state puts each tile in the stock, a rack or on the board. While the viewer
 * plays, rack slots carry marks (0 in rack, 1 selected, 2 put on the board) and board cells carry
 * states (0 empty, 1 older tile, 2 last move, 3 put down but not yet sent). pass, placeTiles and
 * redrawTiles all end in commitMove, which scores words against the local dictionary, draws
 * replacement tiles, picks the next seat and sends the packet. endRound then applies each move
 * arriving on the stream to racks, board, table and scores, and paint renders into the frame's
 * off-screen image and copies it in one step.
 */
package client;

import app.Assets;
import app.CodeTable;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;

// crossword game panel (client)!!!
final class CrosswordPanel extends AbstractGamePanel
{
    /**
     * True only while this client may move; setControlsEnabled sets it, and pass, placeTiles,
     * redrawTiles and handleClick do nothing while it is false.
     */
    private boolean active;
    private BoardPainter board = new BoardPainter(this);
    /**
     * Move counter within the current game: nextTurn sets it to 1, endRound adds one per move that
     * hands the turn on, and paint shows it as "Game: moveNumber/roundIndex".
     */
    private byte moveNumber;
    /**
     * Tile codes by seat and rack slot, -1 for an empty slot; a code indexes every per-tile array
     * of letterTable, and for a rack tile letterTable.pairCodes holds the same seat and slot.
     */
    private byte[][] rackTiles = new byte[4][7];
    /**
     * Number of tiles whose letterTable state is 0; nextTurn recounts it, endRound lowers it once
     * per refill, and at zero setControlsEnabled keeps Redraw disabled.
     */
    private byte stockCount = 0; // stock size
    /**
     * Left edge of the rack: slot i is the 40-pixel square at rackX + i*45, and paint, handleClick
     * and the blank-letter text field all use that same formula with rackY as the top.
     */
    private int rackX = 93;
    private int rackY = 315;
    /**
     * Blank tiles in the viewer's rack, stored at index code % 2 so each of the two
     * letterTable.charPair entries has its own box; -1 means no blank for that entry.
     */
    private byte[] pendingLetters = new byte[2];
    /**
     * Left edges of the two blank-letter boxes; the constructor puts the second 20 pixels
     * (letterSize + 5) to the right of the first.
     */
    private int[]  letterSlotX = new int[2];
    private int    letterSlotY = 277;
    private int    letterSize = 15;
    /**
     * Which charPair entry commitLetter writes; handleClick sets it to 0 or 1 just before showing
     * the text field and back to -1 on every other click.
     */
    private byte   editSlot = -1;
    /**
     * Per-tile table read in nextTurn: firstCodes holds the state (0 stock, 1 rack, 2 board),
     * pairCodes the seat and slot or the row and column, and symbols, values and charPair give the
     * letter, its points and the letters chosen for blanks.
     */
    CodeTable      letterTable = new CodeTable();
    /**
     * Per seat: [0] score of its last move, [1] and [2] sums that addScore adds to; nextTurn
     * replaces all three columns with values read from the stream.
     */
    public int[][] scoreStats = new int[4][3];
    /**
     * Same layout as scoreStats but in seconds, filled by addTime and nextTurn; drawPlayerInfo
     * shows [1] in whole minutes.
     */
    private int[][] timeStats = new int[4][3];
    private int[]  ratingStats = new int[4];
    /**
     * Per-seat status text such as "6/Pass" or "5/Place3", rebuilt in endRound from the mover's
     * rack count and the move record.
     */
    private StringBuffer[] statusArray = new StringBuffer[4];
    /**
     * Per-game score of each seat in row (roundIndex - 1) % 50, so a 51st game adds into row 0
     * again.
     */
    public int [][] historyScores = new int[50][4];
    // games started at this table, counted by nextTurn; the scoreboard pages through them
    public int      roundIndex;
    private final Color  bgColor = new Color(0, 128, 0);
    private final Color  bgColorK = new Color(0, 0, 0);
    private final Font   cellChFont= new Font("FixedLength", Font.BOLD, 32);
    private final Font   cellWgFont= new Font("SansSerif", Font.PLAIN,  9);
    /**
     * Owning window: supplies the input stream, the off-screen image and its graphics, chat
     * output, the table with its players, and the dictionary.
     */
    GameRoom         frame;
    Button           btnPass;
    Button           btnPlace;
    Button           btnRedraw;
    Button           btnReorder;
    TextField        textField1;
    /**
     * Turn timer drawn beside the board; restarted when a turn begins, stopped when a move is
     * sent, and started again by scoreWord after a first rejected word.
     */
    CountdownTimer   tPanel = new CountdownTimer(this, 420, 170, 120);
    /**
     * Moment the player pressed Pass, Place or Redraw; commitMove turns its distance from
     * lastSaveTime into whole seconds.
     */
    private long     startTime;
    /**
     * Moment the current turn began, set at the end of nextTurn and endRound.
     */
    private long     lastSaveTime;
    /**
     * Rejected placements in this turn: at 0 commitMove lets the player try again and raises it to
     * 1, at 1 the next rejection is sent as a pass; reset to 0 whenever a move is sent.
     */
    private byte       force_pass = 0;
    // move parameters
    private byte[] tile_codes = new byte[7];
    /**
     * Board row of the tile each rack slot has put down, -1 after unplaceTile takes it back;
     * tile_cols holds the matching column.
     */
    private byte[] tile_rows  = new byte[7];
    private byte[]  tile_cols  = new byte[7];
    /**
     * Per rack slot: 0 in the rack, 1 selected, 2 lying on the board in cell state 3.
     */
    private byte[]  tile_marks = new byte[7];
    /**
     * Board cell of each tile_codes entry in a placement, copied from tile_rows and tile_cols when
     * sending and read from the stream when receiving.
     */
    private byte[]  word_cols  = new byte[7];
    private byte[]  word_rows  = new byte[7];
    /**
     * Letter a blank tile in the move stands for, '*' for every other tile.
     */
    private char[] word_text  = new char[7];
    /**
     * Tile drawn from the stock to replace each tile_codes entry, -1 when none was drawn.
     */
    private byte[]  more_codes = new byte[7];
    /**
     * Seat that made the move being sent or applied.
     */
    private byte move_id;
    /**
     * Kind of move: 0 pass, 1 place, 2 redraw.
     */
    private byte move_code;
    /**
     * Points of the move; inside commitMove, -1 marks a rejected placement.
     */
    private int  move_wgt;
    private int  time_used;


    /**
     * Builds the controls, swaps the lobby for this panel inside frame, creates the off-screen
     * image and wires the listeners; frame.currentPlayer.table must already be set, since the
     * title, the seat mapping and the dictionary check all read it.
     */
    public CrosswordPanel(GameRoom frame)
    {
        this.frame = frame;
        setLayout(null);
        // Setting the preferred size as well lets frame.pack() below size the window around the
        // panel.
        setSize(GameConfig.width, GameConfig.height);
        setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        setBackground(bgColor);

        // Four buttons stacked 25 pixels apart in the right-hand column; Reorder stays disabled
        // until nextTurn has filled the racks.
        btnPlace = new Button();
        btnPlace.setLabel("Place");
        btnPlace.setBounds(GameConfig.width - 75, GameConfig.height - 185, 70, 22);
        btnPlace.setBackground(new Color(0xc0c0c0));
        add(btnPlace);

        btnRedraw = new Button();
        btnRedraw.setLabel("Redraw");
        btnRedraw.setBounds(GameConfig.width - 75, GameConfig.height - 160, 70, 22);
        btnRedraw.setBackground(new Color(0xc0c0c0));
        add(btnRedraw);

        btnPass = new Button();
        btnPass.setLabel("Pass");
        btnPass.setBounds(GameConfig.width - 75, GameConfig.height - 135, 70, 22);
        btnPass.setBackground(new Color(0xc0c0c0));
        add(btnPass);

        btnReorder = new Button();
        btnReorder.setLabel("Reorder");
        btnReorder.setBounds(GameConfig.width - 75, GameConfig.height - 110, 70, 22);
        btnReorder.setBackground(new Color(0xc0c0c0));
        btnReorder.setEnabled(false);
        add(btnReorder);

        // One-character field for choosing a blank's letter, in the rack's large font; it stays
        // hidden until handleClick moves it over the blank's rack slot and shows it.
        textField1 = new TextField(1);
        textField1.setBounds(0, 460, 40, 40);
        textField1.setForeground(Color.red);
        textField1.setBackground(Color.white);
        textField1.setFont(cellChFont);
        textField1.setVisible(false);
        add(textField1);
        setVisible(true);
        // The lobby is hidden and this panel added to the top panel before pack, so the window is
        // laid out around the game view.
        frame.lobbyPanel.hidePanel();
        frame.setTitle(GameConfig.titles[frame.currentPlayer.table.gameKind]);
        // The off-screen image matches the panel size; paint draws everything into it, so it has
        // to exist before the first paint.
        frame.logStream    = frame.createImage(getSize().width, getSize().height);
        frame.offscreenGraphics = frame.logStream.getGraphics();
        frame.topPanel.add(this);
        frame.pack();
        frame.scoreboardDialog.initLayout();
        // Both blank boxes must read as empty until the first game arrives.
        clearPending();
        letterSlotX[0] = 420;
        letterSlotX[1] = letterSlotX[0] + letterSize + 5;
        clearScores();
        clearTimes();
        clearStatuses();
        roundIndex = 0;

        // Seats 0 to 3 are playing seats; a higher index is mapped through seatFlags to the seat
        // whose rack is shown, and partnerMode then keeps the controls disabled because nextTurn
        // and endRound enable them only when partnerMode is false.
        if (frame.currentPlayer.turnIndex < 4) {
            // no partner seat
            currentPlayer = frame.currentPlayer.turnIndex;
            partnerMode = false;
        } else {
            // partner seat
            currentPlayer = frame.currentPlayer.table.seatFlags[frame.currentPlayer.turnIndex];
            partnerMode = true;
        }

        try {
            // The dictionary is loaded once per window and only for seats below seatCount; later
            // panels reuse frame.boardView, and scoreWord turns any failure to consult it into -1.
            if (frame.boardView == null && frame.currentPlayer.turnIndex < frame.currentPlayer.table.seatCount) {
                frame.boardView = new DictionaryLoader(frame);
                frame.appendNoticeText("Xword> Local dictionary loaded (" +
                                       frame.boardView.knownWords.size() + " words).");
            }
        } catch(IOException e) {
            // A failed load is only printed; the panel still opens.
            System.out.println(e);
        }

        // One handler receives clicks on the panel and on all four buttons, and one key handler
        // serves both the text field and the panel.
        CrosswordClickHandler mouseHandler = new CrosswordClickHandler(this);
        addMouseListener(mouseHandler);

        btnPass.addMouseListener(mouseHandler);
        btnPlace.addMouseListener(mouseHandler);
        btnRedraw.addMouseListener(mouseHandler);
        btnReorder.addMouseListener(mouseHandler);

        CrosswordKeyHandler keyHandler = new CrosswordKeyHandler(this);
        textField1.addKeyListener(keyHandler);

        FocusHandler focusHandler = new FocusHandler(this);
        textField1.addFocusListener(focusHandler);
        addKeyListener(keyHandler);

        // The time-up listener is attached to tPanel so it is notified when the countdown runs
        // out.
        CrosswordTimeUpListener timeUpListener = new CrosswordTimeUpListener(this);
        tPanel.addListener(timeUpListener);
    }


    /**
     * -1 in both entries means neither blank box is drawn or clickable.
     */
    private void clearPending()
    {
        pendingLetters[0] = -1;
        pendingLetters[1] = -1;
    }


    /**
     * Clears all three score columns and every history row; only the constructor calls it, so
     * history lasts for the panel's lifetime.
     */
    private void clearScores()
    {
        byte i, j;

        for (i=0; i<4; i++) {
            for (j=0; j<3; j++) {
                scoreStats[i][j] = 0;
            }
            for (j=0; j<50; j++) {
                historyScores[j][i] = 0;
            }
        }
    }


    /**
     * unplaceTile lowers a mark by one step, so callers run this with 2 and then 1: the first call
     * takes placed tiles off the board and leaves them selected, the second deselects them.
     */
    private void releaseTilesOf(byte mark_id)
    {
        for (byte i=0; i<7; i++) {
            if (tile_marks[i] == mark_id) {
                unplaceTile(i);
            }
        }
    }


    /**
     * Zeroes the time sums; only the constructor calls it.
     */
    private void clearTimes()
    {
        byte i, j;

        for (i=0; i<4; i++) {
            for (j=0; j<3; j++) {
                timeStats[i][j] = 0;
            }
        }
    }


    /**
     * Fresh buffers for every seat, so endRound can reset and append to them without a null check.
     */
    private void clearStatuses()
    {
        for (byte i=0; i<4; i++) {
            statusArray[i] = new StringBuffer();
        }
    }


    /**
     * Moves one slot down one step: mark 2 empties its board cell and becomes 1, mark 1 becomes 0,
     * so two calls bring a placed tile fully back. -1 is ignored so a failed findTileInRack result
     * can be passed straight in.
     */
    private void unplaceTile(byte idx)
    {
        // no tile?
        if (idx == -1) {
            return;
        }
        // tile is selected?
        if (tile_marks[idx] == 1) {
            tile_marks[idx] = 0;
            return;
        }
        // tile is placed?
        if (tile_marks[idx] == 2) {
            board.cellLetters[tile_rows[idx]][tile_cols[idx]] = -1;
            board.cellStates[tile_rows[idx]][tile_cols[idx]] = 0;
            tile_marks[idx] = 1; // reset mark
            tile_rows[idx] = -1; // reset row
            tile_cols[idx] = -1; // reset col
        }
    }


    /**
     * Counts rack slots carrying the mark; empty slots count as well when their mark matches.
     */
    private byte countTilesWithState(byte mark_id)
    {
        byte num=0, i;

        for (i=0; i<7; i++) {
            if (tile_marks[i] == mark_id) {
                num++;
            }
        }
        return num;
    }


    // draw gray cell crossed in black
    private static void drawCrossedCell(Graphics g, int x, int y, int width, int height)
    {
        g.setColor(Color.gray);
        g.fillRect(x, y, width, height);
        g.setColor(Color.black);
        g.drawLine(x, y, (x + width - 1), (y + height - 1));  // '\' line
        g.drawLine((x + width - 1), y, x, (y + height - 1));  // '/' line
    }


    /**
     * Lowest-index slot that holds a tile and carries the mark, or -1.
     */
    private byte findTileInRack(byte player_id, byte mark_id)
    {
        byte idx = -1, i;

        for (i=0; i<7; i++) {
            if (rackTiles[player_id][i] != -1) {
                if (tile_marks[i] == mark_id) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }


    /**
     * Rack slot holding the given tile code, or -1.
     */
    private byte indexOfTile(byte player_id, byte tile_id)
    {
        byte idx = -1, i;

        for (i=0; i<7; i++) {
            if (rackTiles[player_id][i] == tile_id) {
                idx = i;
                break;
            }
        }
        return idx;
    }


    /**
     * Tiles the seat still holds, 0 to 7.
     */
    private byte countRackTiles(byte player_id)
    {
        byte n = 0;

        for (byte i=0; i<7; i++) {
            if (rackTiles[player_id][i] != -1) {
                n++;
            }
        }
        return n;
    }


    /**
     * Counts filled entries of tile_codes, that is, the tiles the current move record plays or
     * returns.
     */
    private byte countPendingLetters()
    {
        byte n = 0, i;

        for (i=0; i<7; i++) {
            if (tile_codes[i] != -1) {
                n++;
            }
        }
        return n;
    }


    // true when the placed tiles share one column
    private boolean placedTilesAligned()
    {
        // Only the first two placed tiles are compared; with none or one placed it returns true,
        // so a lone tile counts as a vertical play. Example: tiles at (7,3) and (7,4) have columns
        // 3 and 4, giving false, a horizontal play.
        byte cnt=0, col0=0, i;

        for (i=0; i<7; i++) {
            if (tile_marks[i] == 2) {
                cnt++;

                col0 = (cnt == 1 ? tile_cols[i] : col0);

                if (cnt >= 2) {
                    if (col0 == tile_cols[i]) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Walks from the cell to the last filled cell in each direction, staying within 0 to 14, and
     * counts the span including the cell. Example: letters in columns 5 to 8 of row 7, asked from
     * column 6 horizontally: i1 stops at 5 and i2 at 8, giving 4.
     */
    private byte wordLength(byte row, byte col, boolean vertical)
    {
        byte i1, i2;

        if (vertical) {
            for (i1 = row; i1 > 0 && board.cellLetters[i1 - 1][col] != -1; i1--);

            for (i2 = row; i2 < 14 && board.cellLetters[i2 + 1][col] != -1; i2++);
        } else {
            for (i1 = col; i1 > 0 && board.cellLetters[row][i1 - 1] != -1; i1--);

            for (i2 = col; i2 < 14 && board.cellLetters[row][i2 + 1] != -1; i2++);
        }
        return (byte)(i2 - i1 + 1);
    }


    /**
     * Finds the same span as wordLength, spells it and scores it: tiles already on the board count
     * face value, tiles in state 3 get letter premiums (cell type 3 doubles, 4 triples) and word
     * premiums (types 2 and 5 double, type 6 triples the multiplier). Example: new tiles worth 1,
     * 3 and 1, the 3 on a type-3 cell and one 1 on a type-2 cell, give (1 + 6 + 1) * 2 = 16. A
     * word not in the dictionary gives -1.
     */
    private int scoreWord(byte row, byte col, boolean vertical)
    {
        int total = 0;
        // Counts newly placed tiles for the 50-point bonus below.
        byte tiles = 0;
        int mul = 1;
        byte i1, i2;
        StringBuffer buffer = new StringBuffer("");

        if (vertical) {
            for (i1 = row; i1 > 0 && board.cellLetters[i1-1][col] != -1; i1--);
            for (i2 = row; i2 < 14 && board.cellLetters[i2+1][col] != -1; i2++);
            for (byte i = i1; i <= i2; i++) {
                // A blank's table symbol is '*'; the letter it stands for comes from charPair by
                // the parity of its tile code.
                if (letterTable.symbols[board.cellLetters[i][col]] != '*') {
                    buffer.append(letterTable.symbols[board.cellLetters[i][col]]);
                } else {
                    buffer.append(letterTable.charPair[board.cellLetters[i][col]%2]);
                }
                if (board.cellStates[i][col] != 3) {
                    // add old score to total
                    total += letterTable.values[board.cellLetters[i][col]];
                } else {
                    // add new score to total
                    tiles++; // newly placed!!!
                    if (BoardPainter.cellTypes[i][col] == 2 || BoardPainter.cellTypes[i][col] == 5) {
                        mul <<= 1;
                    }
                    if (BoardPainter.cellTypes[i][col] == 6) {
                        mul *= 3;
                    }
                    if (BoardPainter.cellTypes[i][col] == 3) {
                        total += (letterTable.values[board.cellLetters[i][col]] << 1);
                    } else if (BoardPainter.cellTypes[i][col] == 4) {
                        total += (letterTable.values[board.cellLetters[i][col]] * 3);
                    } else {
                        total += letterTable.values[board.cellLetters[i][col]];
                    }
                }
            }
        } else {
            for (i1 = col; i1 > 0 && board.cellLetters[row][i1-1] != -1; i1--);
            for (i2 = col; i2 < 14 && board.cellLetters[row][i2+1] != -1; i2++);
            for (byte i = i1; i <= i2; i++) {
                if (letterTable.symbols[board.cellLetters[row][i]] != '*') {
                    buffer.append(letterTable.symbols[board.cellLetters[row][i]]);
                } else {
                    buffer.append(letterTable.charPair[board.cellLetters[row][i]%2]);
                }
                if (board.cellStates[row][i] != 3) {
                    // add old score to total
                    total += letterTable.values[board.cellLetters[row][i]];
                } else {
                    // add new score to total
                    tiles++; // newly placed!!!
                    if (BoardPainter.cellTypes[row][i] == 2 || BoardPainter.cellTypes[row][i] == 5) {
                        mul <<= 1;
                    }
                    if (BoardPainter.cellTypes[row][i] == 6) {
                        mul *= 3;
                    }
                    if (BoardPainter.cellTypes[row][i] == 3) {
                        total += (letterTable.values[board.cellLetters[row][i]] << 1);
                    } else if (BoardPainter.cellTypes[row][i] == 4) {
                        total += (letterTable.values[board.cellLetters[row][i]] * 3);
                    } else {
                        total += letterTable.values[board.cellLetters[row][i]];
                    }
                }
            }
        }
        // Words are looked up in lower case; on a first rejection the timer restarts so the player
        // can change the play, while a later one only announces the forced pass.
        try {
            if (!frame.boardView.isWordValid(buffer.toString().toLowerCase())) {
                if (force_pass <= 0) {
                    frame.appendChatText("Xword> '" + buffer.toString().toLowerCase() +
                                         "' not found in dictionary, try again.");
                    tPanel.start();
                    tPanel.setVisible(true);
                } else {
                    frame.appendChatText("Xword> '" + buffer.toString().toLowerCase() +
                                         "' not found in dictionary, forcing pass.");
                }
                return -1;
            }
        } catch(Exception e) {
            // Any exception while checking also counts as a rejected word.
            System.out.println(e);
            return -1;
        }
        // bonus for using all 7 tiles
        if (tiles < 7) {
            return total * mul;
        }
        return (total * mul + 50);
    }


    /**
     * Games begin through nextTurn, so this hook has no work here.
     */
    @Override
    public final void startRound()
    {
        // do nothing!!!
    }


    /**
     * Sends a pass for the seat to move; startTime is stamped for time_used, and the controls go
     * off before commitMove, so a second click returns at the active check.
     */
    public final void pass()
    {
        if (!active) {
            return;
        }
        startTime = System.currentTimeMillis();
        GraphicsUtil.playSound((byte)0);
        setControlsEnabled(false);
        tPanel.stop();
        tPanel.setVisible(false);
        commitMove((byte)0);
        frame.focusInput();
    }


    // read a move result from the server
    @Override
    public final void endRound()throws IOException
    {
        // Applies one move read from the stream, whose fields come in a fixed order: next seat,
        // mover, kind, score, seconds, then seven each of tile codes, rows, columns, chars and
        // replacement codes. checkMoveData rejects bad values before any state changes, and a next
        // seat of -1 means the game is over.
        byte i, j, nextIdx;

        nextIdx = frame.inputStream.readByte();
        move_id = frame.inputStream.readByte();
        move_code = frame.inputStream.readByte();
        move_wgt = frame.inputStream.readInt();
        time_used = frame.inputStream.readInt();
        frame.inputStream.readFully(tile_codes, 0, 7);
        frame.inputStream.readFully(word_rows, 0, 7);
        frame.inputStream.readFully(word_cols, 0, 7);
        for (i=0; i<7; i++) {
            word_text[i] = frame.inputStream.readChar();
        }
        frame.inputStream.readFully(more_codes, 0, 7);
        checkMoveData(nextIdx);
        // In every case ownSeat still names the mover, so its status line is written first and
        // only then does the turn pass to nextIdx.
        switch (move_code) {
            case 0: // PASS
                addScore(move_id, move_wgt);
                addTime(move_id, time_used);
                statusArray[ownSeat].setLength(0);
                statusArray[ownSeat].append(countRackTiles(move_id)).append("/Pass");
                if (nextIdx != -1) {
                    ownSeat = nextIdx;
                    moveNumber++;
                }
                break;
            case 1: // PLACE
                // mark the tiles of the last move as old
                for (i=0; i<100; i++) {
                    // Only tiles in board state are looked at; cells still in state 2 from the
                    // previous move drop to 1, so afterwards only this move's tiles show as the
                    // last move. The loop covers codes 0 to 99.
                    if (letterTable.firstCodes[i] == 2) {
                        if (board.cellStates[letterTable.pairCodes[i][0]][letterTable.pairCodes[i][1]] == 2) {
                            board.cellStates[letterTable.pairCodes[i][0]][letterTable.pairCodes[i][1]] = 1;
                        }
                    }
                }
                // set new codes on board
                for (i=0; i<7; i++) {
                    // For each played tile its rack slot is read from pairCodes before pairCodes
                    // is overwritten with the board cell; that slot receives the replacement, or
                    // -1 when none was drawn, and the replacement's entry takes over the same seat
                    // and slot.
                    if (tile_codes[i] != -1) { // is new code???
                        // we will exchange old tile codes for new tile codes
                        rackTiles[letterTable.pairCodes[tile_codes[i]][0]][letterTable.pairCodes[tile_codes[i]][1]] = more_codes[i];
                        // refill stock if applicable
                        if (more_codes[i] != -1) { // is more code???
                            // Each refill takes one tile out of the stock.
                            stockCount--;
                            letterTable.firstCodes[more_codes[i]] = 1;
                            letterTable.pairCodes[more_codes[i]][0] = letterTable.pairCodes[tile_codes[i]][0];
                            letterTable.pairCodes[more_codes[i]][1] = letterTable.pairCodes[tile_codes[i]][1];
                        }
                        // The played tile becomes a board tile at the sent cell, in cell state 2
                        // as part of the last move.
                        letterTable.firstCodes[tile_codes[i]] = 2;
                        letterTable.pairCodes[tile_codes[i]][0] = word_rows[i];
                        letterTable.pairCodes[tile_codes[i]][1] = word_cols[i];
                        board.cellLetters[word_rows[i]][word_cols[i]] = tile_codes[i];
                        board.cellStates[word_rows[i]][word_cols[i]] = 2;
                        // A blank's chosen letter goes into the charPair entry for its parity, so
                        // scoring and paint show it from now on.
                        if (letterTable.symbols[tile_codes[i]] == '*') { // is blank tile???
                            letterTable.charPair[tile_codes[i]%2] = word_text[i];
                        }
                    }
                }
                addScore(move_id, move_wgt);
                addTime(move_id, time_used);
                statusArray[ownSeat].setLength(0);
                statusArray[ownSeat].append(countRackTiles(move_id)).append("/Place").append(countPendingLetters());
                if (nextIdx != -1) {
                    ownSeat = nextIdx;
                    moveNumber++;
                }
                break;
            case 2: // REDRAW
                int scoreTemp = 0;
                int rowTemp, colTemp, idxTemp;

                // Redraw swaps the whole table entry of each returned tile with its replacement:
                // state, location and counts trade places, so the drawn tile takes the rack slot
                // and the returned tile takes the replacement's stock entry, leaving stockCount
                // unchanged. Slots without a replacement or with the same code are skipped.
                for (i=0; i<7; i++) {
                    if (more_codes[i] != -1 && tile_codes[i] != more_codes[i]) {
                        rackTiles[letterTable.pairCodes[tile_codes[i]][0]][letterTable.pairCodes[tile_codes[i]][1]] = more_codes[i];
                        idxTemp = letterTable.firstCodes[tile_codes[i]];
                        letterTable.firstCodes[tile_codes[i]] = letterTable.firstCodes[more_codes[i]];
                        letterTable.firstCodes[more_codes[i]] = (byte)idxTemp;
                        rowTemp = letterTable.pairCodes[tile_codes[i]][0];
                        letterTable.pairCodes[tile_codes[i]][0] = letterTable.pairCodes[more_codes[i]][0];
                        letterTable.pairCodes[more_codes[i]][0] = (byte)rowTemp;
                        colTemp = letterTable.pairCodes[tile_codes[i]][1];
                        letterTable.pairCodes[tile_codes[i]][1] = letterTable.pairCodes[more_codes[i]][1];
                        letterTable.pairCodes[more_codes[i]][1] = (byte)colTemp;
                        scoreTemp = letterTable.counts[tile_codes[i]];
                        letterTable.counts[tile_codes[i]] = letterTable.counts[more_codes[i]];
                        letterTable.counts[more_codes[i]] = (byte)scoreTemp;
                    }
                }
                addScore(move_id, move_wgt);
                addTime(move_id, time_used);
                statusArray[ownSeat].setLength(0);
                statusArray[ownSeat].append(countRackTiles(move_id)).append("/Rdraw").append(countPendingLetters());
                ownSeat = nextIdx;
                moveNumber++;
                break;
        }
        // start next turn
        if (nextIdx != -1) {
            // Controls open only when the turn reaches the viewer's own seat outside partner mode,
            // and the sound and timer follow only then.
            setControlsEnabled(!partnerMode && ownSeat == currentPlayer);
            if (active) {
                GraphicsUtil.playSound((byte)1);
                tPanel.restart();
                tPanel.setVisible(true);
            }
        } else {
            // game ends
            repaint(); // redraw to show move!!!
            // The final board is repainted and this thread then waits two seconds before the
            // end-of-game scores change and the scoreboard opens.
            GameUtils.sleepMillis(2000);
            // Every seat loses the points left in its rack; when the game ended on a placement,
            // the mover (ownSeat, left unchanged because nextIdx is -1) gains their sum. Example:
            // seat 0 holds tiles worth 3 and 1 and seat 2 one worth 5: seat 0 loses 4, seat 2
            // loses 5 and the mover gains 9.
            int total = 0;
            // post game stuff
            for (i = 0; i < 4; i++) {
                for (j = 0; j < 7; j++) {
                    if (rackTiles[i][j] != -1) {
                        addScore(i, (-1)*letterTable.values[rackTiles[i][j]]);
                        total += letterTable.values[rackTiles[i][j]];
                    }
                }
            }
            if (move_code == 1) {
                addScore(ownSeat, total);
            }
            frame.scoreboardDialog.setVisible(true);
        }
        // Marks the start of the next turn for time_used.
        lastSaveTime = System.currentTimeMillis();
        // The blank boxes are rebuilt from the viewer's rack, since the move may have played or
        // drawn a blank.
        clearPending();
        // check for pending tile codes
        for (i=0; i<7; i++) {
            if (rackTiles[currentPlayer][i] != -1 && letterTable.symbols[rackTiles[currentPlayer][i]] == '*') {
                pendingLetters[rackTiles[currentPlayer][i]%2] = rackTiles[currentPlayer][i];
            }
        }
        repaint();
    }


    // reject move data that does not fit the board, racks or tile table
    private void checkMoveData(byte nextIdx) throws IOException
    {
        // Seats must lie in 0 to 3 (nextIdx may also be -1), every tile and replacement code must
        // index both firstCodes and pairCodes, placed tiles must name a cell on the board, and a
        // redraw replacement needs a returned tile in the same slot; the IOException leaves
        // endRound before it changes anything.
        int seats = rackTiles.length;
        int codes = Math.min(letterTable.firstCodes.length, letterTable.pairCodes.length);

        if (!inRange(move_id, seats) || (nextIdx != -1 && !inRange(nextIdx, seats))) {
            throw new IOException("Invalid seat in move data");
        }
        for (byte i=0; i<7; i++) {
            if (tile_codes[i] != -1 && !inRange(tile_codes[i], codes)) {
                throw new IOException("Invalid tile code in move data");
            }
            if (more_codes[i] != -1 && !inRange(more_codes[i], codes)) {
                throw new IOException("Invalid tile code in move data");
            }
            if (move_code == 1 && tile_codes[i] != -1) {
                // The row is checked first because it picks the row whose length bounds the
                // column.
                if (!inRange(word_rows[i], board.cellLetters.length) ||
                    !inRange(word_cols[i], board.cellLetters[word_rows[i]].length)) {
                    throw new IOException("Invalid board cell in move data");
                }
            }
            if (move_code == 2 && more_codes[i] != -1 && tile_codes[i] == -1) {
                throw new IOException("Invalid tile code in move data");
            }
        }
    }


    /**
     * Half-open range, 0 <= value < length.
     */
    private static boolean inRange(int value, int length)
    {
        return value >= 0 && value < length;
    }


    @Override
    public final void playCard(byte arg1, byte arg2)
    {
        // do nothing!!!
    }


    /**
     * Starts a new game from the stream: seat to move, the letter table, 4×3 scores, 4×3 times and
     * 4 ratings in that order, then rebuilds racks, board and stock from each tile's state. It is
     * synchronized like swapTiles and shuffleRack, so a shuffle cannot run while the racks are
     * rebuilt, and Reorder is disabled until the rebuild ends.
     */
    @Override
    public final synchronized void nextTurn()throws IOException
    {
        byte i, j;

        btnReorder.setEnabled(false);
        // clear scores!!!
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 2; j++) {
                scoreStats[i][j] = 0;
            }
        }
        // clear times!!!
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 2; j++) {
                timeStats[i][j] = 0;
            }
        }
        ownSeat = frame.inputStream.readByte();
        letterTable.readFrom(frame.inputStream);
        // get scores and times!!!
        for (i = 0; i < scoreStats.length; i++) {
            for (j = 0; j < scoreStats[i].length; j++) {
                scoreStats[i][j] = frame.inputStream.readInt();
            }
        }
        for (i = 0; i < timeStats.length; i++) {
            for (j = 0; j < timeStats[i].length; j++) {
                timeStats[i][j] = frame.inputStream.readInt();
            }
        }
        for (i = 0; i < ratingStats.length; i++) {
            ratingStats[i] = frame.inputStream.readInt();
        }
        // roundIndex rises before any move of this game is applied, so addScore's history row for
        // it is roundIndex - 1.
        roundIndex++;
        moveNumber = 1;

        // initialize move piece codes
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 7; j++) {
                rackTiles[i][j] = -1;
            }
        }

        // Every slot starts in the rack with no selection.
        for (i = 0; i < 7; i++) {
            tile_marks[i] = 0;
        }

        // initialize move board cells
        board.clearCells();
        stockCount = 0;

        // fill game pieces!!!
        for (i = 0; i < letterTable.firstCodes.length; i++) {
            // Each tile goes where its state says: 0 counts toward the stock, 1 goes to the seat
            // and slot in pairCodes, 2 goes to the cell in pairCodes as an older tile in cell
            // state 1; any other state value is skipped.
            switch (letterTable.firstCodes[i]) {
                case 0: // stock code
                    stockCount++;
                    break;
                case 1: // rack code
                    rackTiles[letterTable.pairCodes[i][0]][letterTable.pairCodes[i][1]] = (byte)i;
                    break;
                case 2: // board code
                    board.cellLetters[letterTable.pairCodes[i][0]][letterTable.pairCodes[i][1]] = (byte)i;
                    board.cellStates[letterTable.pairCodes[i][0]][letterTable.pairCodes[i][1]] = 1;
                    break;
            }
        }
        // The blank boxes are rebuilt from the viewer's new rack.
        clearPending();
        // check for pending tile codes
        for (i = 0; i < 7; i++) {
            if (rackTiles[currentPlayer][i] != -1 && letterTable.symbols[rackTiles[currentPlayer][i]] == '*') {
                pendingLetters[rackTiles[currentPlayer][i]%2] = rackTiles[currentPlayer][i];
            }
        }
        // is active panel???
        setControlsEnabled(!partnerMode && ownSeat == currentPlayer);
        if (active) {
            GraphicsUtil.playSound((byte)1);
            tPanel.restart();
            tPanel.setVisible(true);
        }
        lastSaveTime = System.currentTimeMillis();
        btnReorder.setEnabled(true);
        repaint();
    }


    /**
     * Draws the whole view into the off-screen graphics and copies it with one drawImage, so the
     * screen only receives finished images. Seats are laid out relative to the viewer:
     * currentPlayer + 1 bottom left, + 2 top left, + 3 top right, and the viewer's own seat as
     * text at the bottom right.
     */
    @Override
    public final void paint(Graphics g)
    {
        frame.offscreenGraphics.setColor(bgColor);
        frame.offscreenGraphics.fillRect(0, 0, getSize().width, getSize().height);
        board.paintBoard(frame.offscreenGraphics);
        // draw player rack
        for (int i = 0; i < 7; i++) {
            // An empty slot is drawn as a crossed gray square.
            if (rackTiles[currentPlayer][i] == -1) {
                drawCrossedCell(frame.offscreenGraphics, rackX+i*45, rackY, 40, 40);
                continue;
            }
            // fill cell color
            if (tile_marks[i] == 0) {
                // Mark 0 shows white with a black letter, mark 1 light gray and mark 2 black, both
                // with a white letter.
                frame.offscreenGraphics.setColor(Color.white);
            } else if (tile_marks[i] == 1) {
                frame.offscreenGraphics.setColor(Color.lightGray);
            } else {
                frame.offscreenGraphics.setColor(Color.black);
            }
            frame.offscreenGraphics.fill3DRect(rackX+i*45, rackY, 40, 40, true);
            // draw char color
            if (tile_marks[i] == 0) {
                frame.offscreenGraphics.setColor(Color.black);
            } else {
                frame.offscreenGraphics.setColor(Color.white);
            }
            frame.offscreenGraphics.setFont(cellChFont);
            // A blank shows its chosen letter from charPair in red, or '*' while no letter is
            // assigned.
            if (letterTable.symbols[rackTiles[currentPlayer][i]] == '*') {
                frame.offscreenGraphics.setColor(Color.red);
                frame.offscreenGraphics.drawChars(letterTable.charPair, rackTiles[currentPlayer][i]%2, 1,
                                                  rackX + i * 45 + 8, rackY + 30);
            } else {
                frame.offscreenGraphics.drawChars(letterTable.symbols, rackTiles[currentPlayer][i], 1,
                                                  rackX + i * 45 + 8, rackY + 30);
            }
            // draw weight
            frame.offscreenGraphics.setFont(cellWgFont);
            // The tile's points go small in its lower right corner.
            frame.offscreenGraphics.drawString(Integer.toString(letterTable.values[rackTiles[currentPlayer][i]]),
                                               rackX + i * 45 + 30, rackY + 38);
        }
        // draw pending letters
        if (pendingLetters[0] != -1) {
            frame.offscreenGraphics.setColor(Color.white);
            frame.offscreenGraphics.fillRect(letterSlotX[0], letterSlotY, letterSize, letterSize);
            frame.offscreenGraphics.setColor(Color.red);
            frame.offscreenGraphics.setFont(smallFont);
            // The text baseline sits letterSize * 4 / 5 below the box top, 12 pixels for a
            // 15-pixel box.
            frame.offscreenGraphics.drawChars(letterTable.charPair, 0, 1,
                                              letterSlotX[0] + 2, letterSlotY + (letterSize<<2)/5);
        }
        if (pendingLetters[1] != -1) {
            frame.offscreenGraphics.setColor(Color.white);
            frame.offscreenGraphics.fillRect(letterSlotX[1], letterSlotY, letterSize, letterSize);
            frame.offscreenGraphics.setColor(Color.red);
            frame.offscreenGraphics.setFont(smallFont);
            frame.offscreenGraphics.drawChars(letterTable.charPair, 1, 1,
                                              letterSlotX[1] + 2, letterSlotY + (letterSize<<2)/5);
        }
        frame.offscreenGraphics.setFont(smallFont);
        frame.offscreenGraphics.setColor(Color.white);
        // display round index and available tile count
        frame.offscreenGraphics.drawString("Game: " + moveNumber + "/" + roundIndex, 2, 175);
        frame.offscreenGraphics.drawString("Stock: " + stockCount, 2, 190);
        // display online players!!!
        if (frame.currentPlayer.table != null) {
            // The table object is locked while its players array is read.
            synchronized (frame.currentPlayer.table) {
                if (frame.currentPlayer.table.players[currentPlayer] != null) {
                    drawPlayerInfo(frame.offscreenGraphics, currentPlayer, GameConfig.width-79, GameConfig.height, false);
                }
                // Other seats get an avatar picked from Assets.suitImages by the player's
                // imageIndex; an empty seat is drawn crossed instead.
                if (frame.currentPlayer.table.players[((currentPlayer + 1) % 4)] != null) {
                    frame.offscreenGraphics.drawImage(Assets.suitImages[
                    frame.currentPlayer.table.players[((currentPlayer + 1) % 4)].imageIndex],
                    0, GameConfig.height-89, 79, 89, this);
                    drawPlayerInfo(frame.offscreenGraphics, (byte)((currentPlayer + 1) % 4), 0, GameConfig.height-89, false);
                } else {
                    drawCrossedCell(frame.offscreenGraphics, 0, GameConfig.height-89, 79, 89);
                }
                if (frame.currentPlayer.table.players[((currentPlayer + 2) % 4)] != null) {
                    frame.offscreenGraphics.drawImage(Assets.suitImages[
                    frame.currentPlayer.table.players[((currentPlayer + 2) % 4)].imageIndex],
                    0, 0, 79, 89, this);
                    drawPlayerInfo(frame.offscreenGraphics, (byte)((currentPlayer + 2) % 4), 0, 89, true);
                } else {
                    drawCrossedCell(frame.offscreenGraphics, 0, 0, 79, 89);
                }
                if (frame.currentPlayer.table.players[((currentPlayer + 3) % 4)] != null) {
                    frame.offscreenGraphics.drawImage(Assets.suitImages[
                    frame.currentPlayer.table.players[((currentPlayer + 3) % 4)].imageIndex],
                    GameConfig.width-79, 0, 79, 89, this);
                    drawPlayerInfo(frame.offscreenGraphics, (byte)((currentPlayer + 3) % 4), GameConfig.width-79, 89, true);
                } else {
                    drawCrossedCell(frame.offscreenGraphics, GameConfig.width-79, 0, 79, 89);
                }
            }
        }
        // refresh time panel!!!
        tPanel.paint(frame.offscreenGraphics);
        // Copies the finished off-screen image to the screen.
        g.drawImage(frame.logStream, 0, 0, this);
    }


    private void drawPlayerInfo(Graphics g, byte seatId, int x, int y, boolean clearInfo)
    {
        int dy, my;

        if (clearInfo) {
            my = y;
            dy = 1;
        } else {
            my = y - 15;
            dy = -1;
        }
        g.setFont(smallFont);
        g.setColor(Color.white);
        if (seatId == ownSeat) {
            g.fillRect(x, my + 4, 79, 11);
            g.setColor(Color.red);
        }
        my += 15;
        g.drawString(frame.currentPlayer.table.players[seatId].label, x, my);
        g.setFont(tinyFont);
        g.setColor(Color.white);
        my += dy*12;
        g.drawString("Rating: " + ratingStats[seatId], x, my);
        my += dy*12;
        g.drawString("Score: " + scoreStats[seatId][0] + "/" + scoreStats[seatId][1], x, my);
        my += dy*12;
        // Integer division shows whole minutes: 150 seconds appear as 2m.
        g.drawString("Time: " + timeStats[seatId][0] + "/" + timeStats[seatId][1]/60 + "m", x, my);
        my += dy*12;
        g.drawString("Status: " + ((statusArray[seatId] != null) ? statusArray[seatId].toString() : "N/A"), x, my);
    }


    /**
     * Exchanges two of the viewer's rack slots, keeping letterTable.pairCodes' slot column in step
     * with each tile's new position, and moves each slot's mark and board cell along so a tile
     * already on the board stays tied to its slot. When one slot is empty the tile simply takes
     * that slot's index; equal indices or ones past the rack end change nothing.
     */
    private synchronized void swapTiles(byte idx1, byte idx2)
    {
        // argument checking
        if (idx1 == idx2) {
            return;
        }
        if (idx1 >= rackTiles[currentPlayer].length) {
            return;
        }
        if (idx2 >= rackTiles[currentPlayer].length) {
            return;
        }
        byte tile_id;

        if (rackTiles[currentPlayer][idx1] != -1 && rackTiles[currentPlayer][idx2] != -1) {
            // swap pos1 <--> pos2
            byte pos_id = letterTable.pairCodes[rackTiles[currentPlayer][idx1]][1];
            letterTable.pairCodes[rackTiles[currentPlayer][idx1]][1] = letterTable.pairCodes[rackTiles[currentPlayer][idx2]][1];
            letterTable.pairCodes[rackTiles[currentPlayer][idx2]][1] = pos_id;
            tile_id = rackTiles[currentPlayer][idx1];
            rackTiles[currentPlayer][idx1] = rackTiles[currentPlayer][idx2];
            rackTiles[currentPlayer][idx2] = tile_id;
        } else if (rackTiles[currentPlayer][idx1] == -1 && rackTiles[currentPlayer][idx2] == -1) {
            // both slots empty: no tile to move
        } else if (rackTiles[currentPlayer][idx1] == -1) {
            // swap pos1 <--> pos2
            letterTable.pairCodes[rackTiles[currentPlayer][idx2]][1] = idx1;
            tile_id = rackTiles[currentPlayer][idx1];
            rackTiles[currentPlayer][idx1] = rackTiles[currentPlayer][idx2];
            rackTiles[currentPlayer][idx2] = tile_id;
        } else {
            if (rackTiles[currentPlayer][idx2] != -1) {
                return;
            }
            // swap pos1 <--> pos2
            letterTable.pairCodes[rackTiles[currentPlayer][idx1]][1] = idx2;
            tile_id = rackTiles[currentPlayer][idx1];
            rackTiles[currentPlayer][idx1] = rackTiles[currentPlayer][idx2];
            rackTiles[currentPlayer][idx2] = tile_id;
        }
        byte stat_id = tile_marks[idx1];
        tile_marks[idx1] = tile_marks[idx2];
        tile_marks[idx2] = stat_id;
        byte row_id = tile_rows[idx1];
        tile_rows[idx1] = tile_rows[idx2];
        tile_rows[idx2] = row_id;
        byte col_id = tile_cols[idx1];
        tile_cols[idx1] = tile_cols[idx2];
        tile_cols[idx2] = col_id;
    }


    /**
     * Detaches the panel's controls from the layout, resets the timer and drops the timer
     * reference.
     */
    @Override
    public final void refresh()
    {
        // remove all panel components???
        remove(btnPass);
        remove(btnPlace);
        remove(btnRedraw);
        remove(btnReorder);
        remove(textField1);
        tPanel.reset();
        tPanel = null;
    }


    @Override
    public final void onSeatChanged(byte mapSeatId)
    {
        // do nothing!!!
    }


    /**
     * Puts the tile in slot code_pos of seat ref_id on the cell in state 3, marks the slot 2 and
     * records the cell; the cell is not checked here, which handleClick does first. A slot of -1
     * is ignored.
     */
    private void placeTile(byte ref_id, byte code_pos, byte row_pos, byte col_pos)
    {
        // no tile?
        if (code_pos == -1) {
            return;
        }
        // place it
        board.cellLetters[row_pos][col_pos] = rackTiles[ref_id][code_pos];
        board.cellStates[row_pos][col_pos] = 3;
        tile_marks[code_pos] = 2;
        tile_rows[code_pos] = row_pos;
        tile_cols[code_pos] = col_pos;
    }


    /**
     * Builds the move record for the chosen kind, then stamps seat, kind and time, draws
     * replacements, names the next seat and sends the packet. The while loop lets a rejected
     * placement fall back to a pass through continue, reusing the pass case.
     */
    private void commitMove(byte move_type)
    {
        byte i;

        while(true) {
        switch(move_type) {
            case 0: // pass move
                // A pass returns every placed and selected tile to the rack and sends no tiles.
                releaseTilesOf((byte)2);
                releaseTilesOf((byte)1);
                for (i=0; i<7; i++) {
                    tile_codes[i] = -1;
                }
                move_wgt = 0;
                break;
            case 1: // tile place
                // set word codes & texts & rows & columns
                for (i=0; i<7; i++) {
                    // Only slots marked 2 fill the record; blanks also carry their chosen letter.
                    tile_codes[i] = -1;
                    word_text[i] = '*';
                    if (tile_marks[i] == 2) {
                        tile_codes[i] = rackTiles[currentPlayer][i];
                        word_rows[i] = tile_rows[i];
                        word_cols[i] = tile_cols[i];
                        if (letterTable.symbols[tile_codes[i]] == '*') { // is blank tile???
                            word_text[i] = letterTable.charPair[(byte)(tile_codes[i]%2)];
                        }
                    }
                }
                byte test_result = 0;

                if (countTilesWithState((byte)2) == 0) {
                    move_wgt = -1;
                } else {
                    // The main word runs along the direction of placement and is scored once, at
                    // the first placed tile (test_result); afterwards each placed tile adds its
                    // cross word when that is longer than one letter.
                    boolean vertical = placedTilesAligned();
                    int word_wgt;

                    move_wgt = 0;
                    for (i=0; i<7; i++) {
                        if (tile_marks[i] == 2) {
                            if (test_result == 0) {
                                test_result = 1;
                                word_wgt = 0;
                                // The main word is skipped only when it is a single letter that
                                // already forms a longer cross word, so a lone tile is not counted
                                // twice. Example: one tile placed right of an existing letter has
                                // vertical length 1 and horizontal length 2, so only the
                                // horizontal cross word scores.
                                if (wordLength(tile_rows[i], tile_cols[i], vertical) != 1 || wordLength(tile_rows[i], tile_cols[i], !vertical) <= 1) {
                                    word_wgt = scoreWord(tile_rows[i], tile_cols[i], vertical);
                                }
                                if (word_wgt < 0) { // invalid word, get out!!!
                                    move_wgt = -1;
                                    break;
                                }
                                move_wgt += word_wgt;
                            }
                            word_wgt = 0;
                            if (wordLength(tile_rows[i], tile_cols[i], !vertical) > 1) {
                                word_wgt = scoreWord(tile_rows[i], tile_cols[i], !vertical);
                            }
                            if (word_wgt < 0) { // invalid word, get out!!!
                                move_wgt = -1;
                                break;
                            }
                            move_wgt += word_wgt;
                        }
                    }
                }
                // A first rejection re-enables the controls and returns with the tiles still on
                // the board; a second one is sent as a pass.
                if (move_wgt == -1) {
                    if (force_pass <= 0) {
                        // one more try
                        force_pass++;
                        setControlsEnabled(true);
                        return;
                    }
                    move_type = 0; // PASS!!!
                    continue;
                }
                // The placed tiles leave the board locally; they reappear once endRound applies
                // the move arriving on the stream.
                releaseTilesOf((byte)2);
                releaseTilesOf((byte)1);
                break;
            case 2: // tile redraw
                // set codes to redraw
                for (i=0; i<7; i++) {
                    tile_codes[i] = -1;
                    // A redraw returns the selected slots and scores 0.
                    if (tile_marks[i] == 1) { // set code to redraw
                        tile_codes[i] = rackTiles[currentPlayer][i];
                    }
                }
                // set 0 score for REDRAW move!!!
                move_wgt = 0;
                break;
        } // switch(move_type)
        // The mover is the seat whose turn it is. drawFromStock must run before nextSeat, which
        // counts the replacements it picked.
        move_id = ownSeat;
        move_code = move_type;
        // Example: a turn starting at 10,000 ms with the button pressed at 105,400 ms gives 95
        // seconds.
        time_used = (int)((startTime - lastSaveTime) / 1000);
        // reset force pass var
        force_pass = 0;
        // The server hands the move on unchanged, so the mover also draws the replacement tiles
        // from the stock and names the next seat.
        drawFromStock();
        // send a request to server!!!
        frame.sendBytes(PacketFactory.createMovePacket(nextSeat(), move_id, move_code, move_wgt, time_used, tile_codes, word_rows, word_cols, word_text, more_codes));
        // Repainting clears the tiles that were just taken off the board.
        repaint(); // remove invalid word!!!
        return;
        } // while(true)
    }


    /**
     * Gives every tile in tile_codes a replacement picked at random from the stock (state 0 in
     * the letter table), or -1 once the stock has run out; slots without a tile get -1.
     */
    private void drawFromStock()
    {
        // Lists every stock code, then for each played or returned tile picks one at random and
        // moves the list's last entry into its place, so no code is drawn twice; letterTable
        // changes only when endRound applies the move. Example: stock [4, 9, 12] with pick 0
        // yields 4 and leaves [12, 9].
        byte[] stock = new byte[letterTable.firstCodes.length];
        int n = 0;

        for (byte i=0; i<letterTable.firstCodes.length; i++) {
            if (letterTable.firstCodes[i] == 0) {
                stock[n++] = i;
            }
        }
        for (byte i=0; i<7; i++) {
            more_codes[i] = -1;
            if (tile_codes[i] != -1 && n > 0) {
                int pick = GameConfig.random.nextInt(n);
                more_codes[i] = stock[pick];
                stock[pick] = stock[--n];
            }
        }
    }


    /**
     * The first seat after the mover that holds a player, or -1 when this placement leaves the
     * mover's rack empty because the stock could not refill it, which ends the game.
     */
    private byte nextSeat()
    {
        // Example: the mover held 2 tiles, placed both and the stock gave none: 2 - 2 + 0 = 0, so
        // -1. Otherwise seats are tried in order after the mover, wrapping at 4; when no other
        // seat is filled the mover itself is found at i = 4.
        byte drawn = 0, i;

        for (i=0; i<7; i++) {
            if (more_codes[i] != -1) {
                drawn++;
            }
        }
        if (move_code == 1 && countRackTiles(move_id) - countPendingLetters() + drawn <= 0) {
            return -1;
        }
        for (i=1; i<=4; i++) {
            if (frame.currentPlayer.table.players[(move_id + i) % 4] != null) {
                return (byte)((move_id + i) % 4);
            }
        }
        return move_id;
    }


    /**
     * Switches the three move buttons together; Reorder is left to nextTurn.
     */
    private void setControlsEnabled(boolean status)
    {
        active = status;
        btnPlace.setEnabled(status);
        btnPass.setEnabled(status);
        btnRedraw.setEnabled(status);
        if (stockCount <= 0) {
            btnRedraw.setEnabled(false);
        }
    }


    /**
     * [0] is replaced by the move's points, [1] and [2] accumulate, and the game's history row
     * gains the value; roundIndex must be at least 1, which nextTurn ensures before moves arrive.
     */
    private void addScore(byte seat, int value)
    {
        scoreStats[seat][0] = value;
        scoreStats[seat][1] += value;
        scoreStats[seat][2] += value;
        historyScores[(roundIndex-1)%historyScores.length][seat] += value;
    }


    /**
     * [0] is replaced by the move's seconds, [1] and [2] accumulate.
     */
    private void addTime(byte seat, int value)
    {
        timeStats[seat][0] = value;
        timeStats[seat][1] += value;
        timeStats[seat][2] += value;
    }


    /**
     * The default update clears to the background first; paint already covers the whole area.
     */
    @Override
    public final void update(Graphics g)
    {
        // skip the default background clear
        paint(g);
    }


    /**
     * Both edges are inclusive, so a square covers size + 1 pixels: rack slot 0 at x 93 answers to
     * 93 through 133.
     */
    private static boolean inRect(int px, int py, int x, int y, int size)
    {
        if (px >=x && px <= x + size) {
            if (py >= y && py <= y + size) {
                return true;
            }
        }
        return false;
    }


    final void passTurn()
    {
        pass();
    }


    /**
     * Checks the placement before sending: the placed tiles' span along their line must hold no
     * empty cell, and then either a new tile covers the centre (7,7) on the first play, or some
     * new tile touches an older tile orthogonally. A failure only prints a message and leaves the
     * turn open.
     */
    final void placeTiles()
    {
        if (active) {
            startTime = System.currentTimeMillis();
            GraphicsUtil.playSound((byte)0);
            // placing check: for valid placements!!!
            boolean place_idx = false;
            // start_y collects the largest and end_y the smallest row (or column) among placed
            // tiles; rs is their shared column (or row), -1 when none is placed.
            byte start_y = 0;
            byte end_y = 14;
            byte rs = -1;
            if (placedTilesAligned()) { // vertical placement
                for (byte i=0; i<7; i++) {
                    if (tile_marks[i] == 2) {
                        start_y = ((tile_rows[i] > start_y) ? tile_rows[i] : start_y);
                        end_y = ((tile_rows[i] < end_y) ? tile_rows[i] : end_y);
                        rs = tile_cols[i];
                    }
                }
                if (rs != -1) {
                    // Example: new tiles at rows 3 and 5 of column 7 with row 4 empty: state 0 at
                    // row 4 marks a gap.
                    for (byte i=end_y; i<=start_y; i++) {
                        if (board.cellStates[i][rs] == 0) {
                            place_idx = true;
                            break;
                        }
                    }
                }
            } else { // horizontal placement
                for (byte i=0; i<7; i++) {
                    if (tile_marks[i] == 2) {
                        start_y = ((tile_cols[i] > start_y) ? tile_cols[i] : start_y);
                        end_y = ((tile_cols[i] < end_y) ? tile_cols[i] : end_y);
                        rs = tile_rows[i];
                    }
                }
                if (rs != -1) {
                    for (byte i=end_y; i<=start_y; i++) {
                        if (board.cellStates[rs][i] == 0) {
                            place_idx = true;
                            break;
                        }
                    }
                }
            }
            if (place_idx) {
                // gap between placed tiles
                place_idx = false;
            } else {
                // any tile on the center cell yet???
                if (board.cellStates[7][7] != 0) {
                    // center covered by an earlier move?
                    if (board.cellStates[7][7] != 3) {
                        // restrict new tiles to be next to old tiles!!!
                        place_idx = false;
                        // Neighbours above, left, below and right are checked within 0 to 14;
                        // cells in state 3 do not count, so the play has to reach an earlier tile.
                        for (byte i=0; i<7; i++) {
                            if (tile_marks[i] == 2) {
                                if (tile_rows[i] - 1 >= 0 && (board.cellStates[tile_rows[i] - 1][tile_cols[i]] == 1 || board.cellStates[tile_rows[i] - 1][tile_cols[i]] == 2)) {
                                    place_idx = true;
                                    break;
                                }
                                if (tile_cols[i] - 1 >= 0 && (board.cellStates[tile_rows[i]][tile_cols[i] - 1] == 1 || board.cellStates[tile_rows[i]][tile_cols[i] - 1] == 2)) {
                                    place_idx = true;
                                    break;
                                }
                                if (tile_rows[i] + 1 <= 14 && (board.cellStates[tile_rows[i] + 1][tile_cols[i]] == 1 || board.cellStates[tile_rows[i] + 1][tile_cols[i]] == 2)) {
                                    place_idx = true;
                                    break;
                                }
                                if (tile_cols[i] + 1 <= 14 && (board.cellStates[tile_rows[i]][tile_cols[i] + 1] == 1 || board.cellStates[tile_rows[i]][tile_cols[i] + 1] == 2)) {
                                    place_idx = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        // A new tile on the centre makes a valid first play.
                        place_idx = true;
                    }
                } else {
                    // An empty centre means the first play does not cover it.
                    place_idx = false;
                }
            }
            if (!place_idx) {
                frame.appendChatText("Xword> Invalid placement!!!");
                return;
            }
            setControlsEnabled(false);
            tPanel.stop();
            tPanel.setVisible(false);
            frame.focusInput();
            commitMove((byte)1);
        }
    }


    /**
     * Refuses while any tile lies on the board and requires at least one selected tile; the
     * selected slots become the returned tiles.
     */
    final void redrawTiles()
    {
        if (active) {
            startTime = System.currentTimeMillis();
            GraphicsUtil.playSound((byte)0);
            if (findTileInRack(currentPlayer, (byte)2) != -1) {
                frame.appendChatText("Xword> Tile(s) on board!!!");
                return;
            }
            if (findTileInRack(currentPlayer, (byte)1) == -1) {
                frame.appendChatText("Xword> No tile selected!!!");
                return;
            }
            setControlsEnabled(false);
            tPanel.stop();
            tPanel.setVisible(false);
            frame.focusInput();
            commitMove((byte)2);
        }
    }


    /**
     * Each slot is swapped with a random one; Math.abs of the remainder keeps the index in 0 to 6,
     * and swapTiles takes the same lock re-entrantly.
     */
    final synchronized void shuffleRack()
    {
        for (byte i = 0; i < rackTiles[currentPlayer].length; i++) {
            swapTiles(i, (byte)Math.abs(GameConfig.random.nextInt() % rackTiles[currentPlayer].length));
        }
        repaint();
    }


    /**
     * Handles a click in three stages: blank boxes first, then rack slots, then board cells; the
     * board check still runs after a rack slot was hit.
     */
    final void handleClick(MouseEvent evt)
    {
        byte i;
        int mx, my;
        byte tile_spot = -1;

        if (!active) {
            return;
        }
        // pixelToCell fills row then column.
        byte[] coord = new byte[2];
        mx = evt.getX();
        my = evt.getY();
        // check pending letters first!!!
        editSlot = -1;
        if (pendingLetters[0] != -1 && inRect(mx, my, letterSlotX[0], letterSlotY, letterSize)) {
            GraphicsUtil.playSound((byte)0);
            editSlot = 0;
            // pairCodes[code][1] of a rack tile is its slot, so the field covers the blank itself.
            textField1.setBounds(rackX + letterTable.pairCodes[pendingLetters[0]][1]*45, rackY, 40, 40);
            textField1.setText("");
            textField1.setVisible(true);
            textField1.requestFocus();
            return;
        }
        if (pendingLetters[1] != -1 && inRect(mx, my, letterSlotX[1], letterSlotY, letterSize)) {
            GraphicsUtil.playSound((byte)0);
            editSlot = 1;
            textField1.setBounds(rackX + letterTable.pairCodes[pendingLetters[1]][1]*45, rackY, 40, 40);
            textField1.setText("");
            textField1.setVisible(true);
            textField1.requestFocus();
            return;
        }
        // check rack second!!!
        for (i = 0; i < 7; i++) {
            // is click over slot???
            if (inRect(mx, my, rackX+i*45, rackY, 40)) {
                tile_spot = i;
                break;
            }
        }
        if (tile_spot != -1) {
            if (rackTiles[currentPlayer][tile_spot] == -1) {
                return;
            }
            if (tile_marks[tile_spot] == 2) {
                // take tile back from board
                unplaceTile(tile_spot);
                // and de-hilite it
                unplaceTile(tile_spot);
            } else if (tile_marks[tile_spot] == 1) {
                // de-hilite mark
                unplaceTile(tile_spot);
            } else { // normal tile
                // any placed yet???
                if (countTilesWithState((byte)2) > 0) {
                    // While tiles lie on the board only one slot stays selected, so the earlier
                    // selection is dropped first.
                    unplaceTile(findTileInRack(currentPlayer, (byte)1));
                }
                tile_marks[tile_spot] = 1; // set hilite mark
            }
            repaint();
        }
        if (board.pixelToCell(mx, my, coord)) {
            // invalid dest cell???
            if (board.cellLetters[coord[0]][coord[1]] != -1 && board.cellStates[coord[0]][coord[1]] != 3) {
                return;
            }
            if (board.cellLetters[coord[0]][coord[1]] == -1) { // empty???
                byte row = coord[0];
                byte col = coord[1];

                // first_row and first_col describe the line so far: once a later tile shares the
                // row, first_col becomes -1 so only that row stays open, and likewise for a shared
                // column. Example: tiles at (7,7) and (7,8) leave first_row 7 and first_col -1, so
                // (8,7) is refused while (7,10) is allowed.
                byte first_row = -1;
                byte first_col = -1;
                byte perimeter = 0, num_tiles = 0;

                for (i=0; i<7; i++) {
                    if (tile_marks[i] == 2) {
                        if (num_tiles == 0) {
                            first_row = tile_rows[i];
                            first_col = tile_cols[i];
                            perimeter = 1;
                        } else {
                            if (first_row == tile_rows[i]) {
                                perimeter++;
                                first_col = -1;
                            }
                            if (first_col == tile_cols[i]) {
                                perimeter++;
                                first_row = -1;
                            }
                        }
                        num_tiles++;
                    }
                }
                // A new cell is accepted when nothing is placed yet or it lies on first_row or
                // first_col.
                boolean place_ok;
                if (row == -1 || col == -1) {
                    place_ok = ((num_tiles == perimeter) ? true : false);
                } else {
                    place_ok = ((num_tiles == 0 || row == first_row || col == first_col) ? true : false);
                }
                if (!place_ok) {
                    frame.appendChatText("Xword> Invalid placement!!!");
                    return;
                }
                // With nothing selected the first unselected rack tile goes down; with one
                // selected, that one; with several, the first of them goes down and the rest are
                // deselected. A blank whose letter is still '*' is refused.
                if (countTilesWithState((byte)1) == 0) {
                    if (findTileInRack(currentPlayer, (byte)0) != -1 && letterTable.symbols[rackTiles[currentPlayer][findTileInRack(currentPlayer, (byte)0)]] == '*' && letterTable.charPair[rackTiles[currentPlayer][findTileInRack(currentPlayer, (byte)0)]%2] == '*') {
                        frame.appendChatText("Xword> Assign blank tile first!!!");
                        return;
                    }
                    placeTile(currentPlayer, findTileInRack(currentPlayer, (byte)0), coord[0], coord[1]);
                } else if (countTilesWithState((byte)1) == 1) {
                    if (findTileInRack(currentPlayer, (byte)1) != -1 && letterTable.symbols[rackTiles[currentPlayer][findTileInRack(currentPlayer, (byte)1)]] == '*' && letterTable.charPair[rackTiles[currentPlayer][findTileInRack(currentPlayer, (byte)1)]%2] == '*') {
                        frame.appendChatText("Xword> Assign blank tile first!!!");
                        return;
                    }
                    placeTile(currentPlayer, findTileInRack(currentPlayer, (byte)1), coord[0], coord[1]);
                } else {
                    if (findTileInRack(currentPlayer, (byte)1) != -1 && letterTable.symbols[rackTiles[currentPlayer][findTileInRack(currentPlayer, (byte)1)]] == '*' && letterTable.charPair[rackTiles[currentPlayer][findTileInRack(currentPlayer, (byte)1)]%2] == '*') {
                        frame.appendChatText("Xword> Assign blank tile first!!!");
                        return;
                    }
                    placeTile(currentPlayer, findTileInRack(currentPlayer, (byte)1), coord[0], coord[1]);
                    releaseTilesOf((byte)1);
                }
            } else { // undo move
                // Taking back an own tile: a lone selection is cleared first, then one unplaceTile
                // step leaves the taken-back slot selected, ready for another cell.
                if (countTilesWithState((byte)1) == 1) {
                    releaseTilesOf((byte)1);
                }
                unplaceTile(indexOfTile(currentPlayer, board.cellLetters[coord[0]][coord[1]]));
            }
            repaint(); // redraw player rect!!!
        }
    }


    /**
     * Key codes 65 to 90 are VK_A to VK_Z, whose key text is the capital letter; any other key
     * writes '*', the unassigned marker. The event is consumed so it goes no further.
     */
    final void handleKey(KeyEvent evt)
    {
        int kc = evt.getKeyCode();

        if (kc >= 65 && kc <= 90) {
            textField1.setText(KeyEvent.getKeyText(kc));
        } else {
            textField1.setText("*");
        }
        evt.consume();
        frame.focusInput();
    }


    /**
     * Stores the field's first character as the letter for the blank chosen by editSlot; an empty
     * field leaves the letter unchanged.
     */
    final void commitLetter()
    {
        if (!textField1.getText().equals("")) {
            letterTable.charPair[editSlot] = textField1.getText().charAt(0);
        }
        textField1.setVisible(false);
        repaint();
    }
}
