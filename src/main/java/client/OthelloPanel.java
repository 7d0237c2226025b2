/*
 * Runs one Othello table in an AWT panel: it draws an 8 by 8 board in perspective, reads round and
 * move data from the game room's input stream, and sends moves played here back through the room
 * as packets. startRound, nextTurn and endRound each read their data from the room's stream. Each
 * then updates the shared board array and currentPlayer2, and either enables mouse input for the
 * local seat or calls chooseMove to play a computer move. A click goes through handleClick,
 * applyMove and sendMove. chooseMove uses a one-ply heuristic, or an opening book plus alpha-beta
 * search over a Board object. sideColors and opponentColors translate between seat indices and
 * disc colors 0 and 1, and setPlayerColors must refresh them whenever moveNumber changes.
 */
package client;

import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

final class OthelloPanel extends AbstractGamePanel {
   /**
    * Read at the start of each round; its parity decides which seat gets color 0 in
    * setPlayerColors, and sendMove echoes it in every move packet.
    */
   private int moveNumber = 0;
   /**
    * Seat index, 0 or 1, of the side to move; sideColors[currentPlayer2] is that side's disc
    * color, and the search maximises for that color.
    */
   byte currentPlayer2;
   /**
    * Changed only through setInputEnabled; while false, clicks and hovering over the board are
    * ignored.
    */
   private boolean inputEnabled;

   // themes
   private final Color boardBackground;
   /**
    * Theme colors are fixed in the constructor; paint draws each disc's highlight color first and
    * the face 2 pixels above it, so the highlight shows as the disc's edge.
    */
   private final Color gridLineColor;
   private final Color evenCellColor;
   private final Color oddCellColor;
   private final Color blackDisc;
   private final Color blackDiscHighlight;
   private final Color whiteDisc;
   private final Color whiteDiscHighlight;
   private final Font labelFont;

   // board geometry
   private Polygon[][] cellShapes = new Polygon[8][8];
   /**
    * Alternating shades filled in by initCells; entries whose index sum is even get evenCellColor.
    */
   private Color[][] cellColors = new Color[8][8];
   /**
    * Live position: -1 is an empty square, 0 and 1 are the two disc colors. As setCellShape shows,
    * the first index picks the horizontal position on screen and the second picks the horizontal
    * band.
    */
   private byte[][] board = new byte[8][8];
   /**
    * Top y of each horizontal band; bands grow from 16 pixels high at the top (127 - 111) to 36 at
    * the bottom (339 - 303), which gives the board its perspective.
    */
   private int[] rowTops = new int[8];
   /**
    * Bottom y of each band, paired with rowTops through the second board index.
    */
   private int[] rowBottoms = new int[8];
   /**
    * Centre of each trapezoid cell; paint centres the disc ellipse on it.
    */
   private Point[][] cellCenters = new Point[8][8];
   /**
    * Average of each cell's top and bottom widths, used as the disc ellipse width.
    */
   private int[][] cellWidths = new int[8][8];

   // mappings
   byte[] sideColors = new byte[2];
   /**
    * Maps a disc color back to the seat that owns it. setPlayerColors fills it with the same
    * values as sideColors, which works because both mappings are either the identity or a swap.
    * sendMove uses it to report the winning seat.
    */
   private byte[] opponentColors = new byte[2];

   // search results
   private int[] bestMove = new int[3];
   /**
    * Per-square scores for the one-ply heuristic in chooseMove; -999 marks a square where no move
    * is possible.
    */
   private int[][] moveScores = new int[8][8];
   /**
    * For each candidate move of the heuristic, the summed countSquareValue of every reply the
    * opponent would have afterwards.
    */
   private int[][] flipCounts = new int[8][8];
   /**
    * While true, paint overlays the win, loss or draw message; endRound keeps it up for two
    * seconds.
    */
   private boolean showResult = false;
   /**
    * Winning seat index, or -1 for a draw, as read in endRound.
    */
   private byte resultCode;
   /**
    * Games won per seat, drawn in the score bar and cleared by initCells.
    */
   private int[] wins = new int[2];

   // game state
   private int[] discCounts = new int[2];
   /**
    * Nodes visited by the current search; minimax reads the clock only when this reaches a
    * multiple of 500000.
    */
   private long nodeCount;
   /**
    * Once set, every further minimax call returns its static evaluation at once, so the search
    * unwinds with the scores found so far.
    */
   private boolean searchAborted;
   /**
    * When set and it is the local seat's turn, chooseMove(0) plays for that seat instead of
    * enabling mouse input.
    */
   boolean mustPass = false;
   /**
    * Mode of the last chooseMove call: -1 is the one-ply heuristic, while 0 and 1 index
    * searchDepths.
    */
   private int difficulty = -1;
   /**
    * Search depth in plies for difficulty 0 and difficulty 1.
    */
   private int[] searchDepths = new int[]{2, 6};

   // evaluation weights
   float[] positionWeights = new float[]{0.5F, 1.0F, 1.0F};
   /**
    * Weight of the mobility term per phase; only phase 0 counts mobility, while phases 1 and 2
    * score position alone.
    */
   float[] mobilityWeights = new float[]{1.0F, 0.0F, 0.0F};

   // timing
   private long searchStartTime;
   /**
    * Search time budget in milliseconds, measured from searchStartTime.
    */
   private long timeLimitMs = 30000L;

   // phase indices
   int phase = 0;
   /**
    * Values eval stores into phase; they index evalTable, positionWeights and mobilityWeights.
    */
   int quietPhase = 0;
   int midPhase = 1;
   int endPhase = 2;

   // edge squares, used to detect the middle game
   long parityMask = -35604928818740737L;

   /**
    * One row of square weights per game phase, with ten columns, one per distinct square of a
    * quarter board after folding through symmetryIndex.
    */
   private static final float[][] evalTable = new float[][]{
      {0.0F, 0.0F, 0.0F, 0.0F, -0.022F, 0.056F, 0.02F, -0.101F, -0.109F, -0.102F},
      {106.327F, -3.328F, 0.339F, -2.005F, -1.529F, -1.876F, -0.182F, 1.069F, 0.624F, 0.105F},
      {105.501F, -0.178F, -2.589F, -0.59F, 0.968F, -2.16F, -2.017F, -0.491F, -1.071F, 0.735F}
   };

   /**
    * Symmetric 4 by 4 table, so a square and its mirror across the diagonal share a weight;
    * together with the fold in evaluateSquare, all 64 squares reduce to the ten indices 0 to 9.
    */
   private static final byte[][] symmetryIndex = new byte[][]{
      {0, 1, 2, 3}, {1, 4, 5, 6}, {2, 5, 7, 8}, {3, 6, 8, 9}
   };

   /**
    * Four first moves; one is picked at random when the computer opens a game with the book
    * active.
    */
   private static final String[] openingMoves = new String[]{"C4", "D3", "E6", "F5"};

   /**
    * Opening book lines, uppercased as read; each starts with a run of two-character squares and
    * may carry a second field after a comma.
    */
   private ArrayList openingBook = new ArrayList();
   /**
    * Reset to true by resetBoard; switched off for the rest of the game as soon as the book has no
    * continuation for the moves played.
    */
   private boolean bookActive;

   /**
    * Moves of the current game in play order, each encoded as the second board index times 8 plus
    * the first; sixty entries match the squares left empty after the four starting discs.
    */
   private byte[] moveHistory = new byte[60];
   /**
    * Number of entries in moveHistory; in chooseMove its parity also decides which side a book
    * line applies to.
    */
   private byte historyLength = 0;

   /**
    * Cleared before each search; only its size is read, for the diagnostic print.
    */
   private HashMap transpositionTable = new HashMap();
   private int visitedCount;
   /**
    * Cleared by refresh, after which sendMove sends nothing; volatile so the write is seen by
    * whichever thread calls sendMove.
    */
   private volatile boolean running = true;

   /**
    * Builds the panel around the room: sizes itself, creates the room's offscreen image that paint
    * draws into, and maps the player's turn index to a seat. A turn index of 0 or 1 is the seat
    * itself. Any other index is looked up in the table's seatFlags and turns on partnerMode, in
    * which nextTurn and endRound neither enable input nor call chooseMove. When either seat is
    * empty, isStarted is set and the opening book is loaded; isStarted later lets the computer
    * play its own moves.
    */
   public OthelloPanel(GameRoom room) {
      super(room);
      float[] neutralWeights = {1.0F, 1.0F, 1.0F};
      boardBackground = new Color(166, 202, 240);
      gridLineColor = new Color(255, 255, 255);
      evenCellColor = new Color(12, 162, 47);
      oddCellColor = new Color(66, 178, 92);
      blackDisc = Color.black;
      blackDiscHighlight = Color.lightGray;
      whiteDisc = Color.white;
      whiteDiscHighlight = Color.lightGray;
      labelFont = new Font("SansSerif", 0, 14);
      setLayout(null);
      setSize(GameConfig.width, GameConfig.height);
      setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
      setBackground(boardBackground);
      room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
      // The offscreen image has to exist before the first paint, which draws into
      // offscreenGraphics and copies logStream to the screen.
      room.logStream = room.createImage(this.getSize().width, this.getSize().height);
      room.offscreenGraphics = room.logStream.getGraphics();
      room.topPanel.add(this);
      if(room.currentPlayer.turnIndex < 2) {
         this.currentPlayer = room.currentPlayer.turnIndex;
         partnerMode = false;
      } else {
         this.currentPlayer = room.currentPlayer.table.seatFlags[room.currentPlayer.turnIndex];
         partnerMode = true;
      }

      if(room.currentPlayer.table.players[0] == null || room.currentPlayer.table.players[1] == null) {
         isStarted = true;
         this.loadOpeningBook();
      }

      setPlayerColors();
      room.lobbyPanel.hidePanel();

      // A malformed URL is ignored, and backgroundImage keeps whatever value it had.
      try {
         this.backgroundImage = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/apple-table.gif"));
      } catch (MalformedURLException e) {
         ;
      }

      // initCells builds the cell polygons that the mouse listeners hit-test, so it runs before
      // the listeners are added.
      initCells();
      setVisible(true);
      room.focusInput();
      this.addMouseListener(new OthelloClickListener(this));
      this.addMouseMotionListener(new OthelloMoveListener(this));
   }

   // Alpha-beta search; gives up on deeper levels once the time limit is reached.
   private float minimax(int depth, Board state, float alpha, float beta) {
      ++nodeCount;
      // Reading the clock only every 500000 nodes keeps System.currentTimeMillis off the hot path;
      // once the budget is spent, searchAborted stays set until chooseMove clears it.
      if(nodeCount % 500000L == 0L && System.currentTimeMillis() - searchStartTime >= timeLimitMs) {
         searchAborted = true;
      }

      // Leaves and an aborted search both fall back to eval; with depth 0 this is exactly a static
      // evaluation, which orderMoves relies on.
      if(depth == 0 || searchAborted) {
         return eval(state);
      } else {
         ArrayList moves;
         // The turn is flipped, searched one ply shallower, then flipped back so the caller sees
         // the state unchanged. The pass score narrows the window like any move would, and the
         // loop below then runs zero times.
         if((moves = state.getMoves()).size() == 0) {
            // no move available: pass the turn
            state.turn = opponentOf(state.turn);
            float passScore = minimax(depth - 1, state, alpha, beta);
            state.turn = opponentOf(state.turn);
            if(state.turn == sideColors[currentPlayer2]) {
               if(passScore > alpha) {
                  alpha = passScore;
               }
            } else if(passScore < beta) {
               beta = passScore;
            }
         }

         // Each move is applied, searched and undone on the same Board, so undoMove must restore
         // exactly what applyMove changed. The side whose color is sideColors[currentPlayer2]
         // raises alpha; the other side lowers beta.
         for(int i = 0; i < moves.size(); ++i) {
            state.applyMove((Square)moves.get(i));
            float score = minimax(depth - 1, state, alpha, beta);
            state.undoMove((Square)moves.get(i));
            if(state.turn == sideColors[currentPlayer2]) {
               if(score > alpha) {
                  alpha = score;
               }
            } else if(score < beta) {
               beta = score;
            }

            // Once the window closes, the remaining siblings cannot change the result, so the loop
            // stops.
            if(alpha >= beta) {
               break;
            }
         }

         // Returns the bound for the side to move rather than an exact value. For example, with
         // alpha -1 and beta 10, and the computer's moves scoring 2, 5 and 3, alpha ends at 5 and
         // that is returned.
         if(state.turn == sideColors[currentPlayer2]) {
            return alpha;
         } else {
            return beta;
         }
      }
   }

   private float eval(Board state) {
      float score = 0.0F;
      float mobility = 0.0F;
      // +1 when the side being searched for plays color 0, otherwise -1. Color-0 terms are added
      // and color-1 terms subtracted, so multiplying by this gives a score from the searching
      // side's view.
      float mobilityWeight = state.game.sideColors[state.game.currentPlayer2] == 0?1.0F:-1.0F;
      // An empty mask for a color scores as the largest float, signed by whose side that is; if
      // the computer plays color 0 and bits[0] is 0, the result is -Float.MAX_VALUE.
      if(state.bits[0] == 0L) {
         return -mobilityWeight * Float.MAX_VALUE;
      } else if(state.bits[1] == 0L) {
         return mobilityWeight * Float.MAX_VALUE;
      } else {
         int blackCorners = 0;
         int whiteCorners = 0;
         // a disc on the edge starts the middle game, two corners of one side the end game
         state.game.phase = 0;
         // phase is a panel field, not a local, and evaluateSquare reads it, so it must be set
         // before the square loop below. A set bit under parityMask in either color's mask selects
         // the middle game.
         if((state.bits[0] & state.game.parityMask) != 0L || (state.bits[1] & state.game.parityMask) != 0L) {
            state.game.phase = state.game.midPhase;
         }

         // r * 7 and c * 7 visit the four corners (0,0), (0,7), (7,0) and (7,7).
         for(int r = 0; r < 2; ++r) {
            for(int c = 0; c < 2; ++c) {
               if(state.getCell(r * 7, c * 7) == 0) {
                  ++blackCorners;
               }

               if(state.getCell(r * 7, c * 7) == 1) {
                  ++whiteCorners;
               }
            }
         }

         // Two corners held by one color override the middle-game test and select the end game.
         if(blackCorners >= 2 || whiteCorners >= 2) {
            state.game.phase = state.game.endPhase;
         }

         // The position score adds the square weight of each color-0 disc and subtracts it for
         // each color-1 disc.
         for(byte row = 0; row < 8; ++row) {
            for(byte col = 0; col < 8; ++col) {
               if(state.getCell(row, col) == 0) {
                  score += mobilityWeight * state.game.evaluateSquare(row, col);
               } else if(state.getCell(row, col) == 1) {
                  score -= mobilityWeight * state.game.evaluateSquare(row, col);
               }

               // Mobility counts one point per legal square for the side to move and one for its
               // opponent, added for color 0 and subtracted for color 1, so a square legal for
               // both cancels out.
               if(state.isValidMove(state.turn, row, col)) {
                  if(state.turn == 0) {
                     mobility += mobilityWeight;
                  } else {
                     mobility -= mobilityWeight;
                  }
               }

               if(state.isValidMove(opponentOf(state.turn), row, col)) {
                  if(opponentOf(state.turn) == 0) {
                     mobility += mobilityWeight;
                  } else {
                     mobility -= mobilityWeight;
                  }
               }
            }
         }

         // In phase 0, a position score of 4 and a mobility of 3 give 0.5 * 4 + 1.0 * 3 = 5.0; in
         // phases 1 and 2 mobility has weight 0, so only the position score counts.
         return 0.0F + state.game.positionWeights[state.game.phase] * score + state.game.mobilityWeights[state.game.phase] * mobility;
      }
   }

   /**
    * Scans squares in order and stops at the first legal one; false when no empty square flanks an
    * opponent run for this player.
    */
   private boolean hasLegalMove(byte player, byte[][] state) {
      for(byte row = 0; row < 8; ++row) {
         for(byte col = 0; col < 8; ++col) {
            if(this.isLegalMove(player, state, row, col)) {
               return true;
            }
         }
      }

      return false;
   }

   private void countDiscs() {
      // Both counters are cleared first because the loop only increments.
      // sideColors[currentPlayer] and its opponent are colors 0 and 1, so every disc lands in one
      // counter and empty squares (-1) in neither.
      discCounts[0] = 0;
      discCounts[1] = 0;

      for(byte row = 0; row < 8; ++row) {
         for(byte col = 0; col < 8; ++col) {
            if(board[row][col] == sideColors[currentPlayer]) {
               ++discCounts[sideColors[currentPlayer]];
            }

            if(board[row][col] == opponentOf(sideColors[currentPlayer])) {
               ++discCounts[opponentOf(sideColors[currentPlayer])];
            }
         }
      }

   }

   // Counts the opponent discs flanked from (row, col) in one direction.
   // Mode 0 only counts, mode 1 flips them on the live board, any other mode flips them in state.
   private byte countFlips(byte player, byte[][] state, byte row, byte col, byte deltaRow, byte deltaCol, byte mode) {
      byte r = row;
      byte c = col;
      byte opponent = opponentOf(player);
      byte flips = 0;

      while(true) {
         // This while returns on its first test, so it acts as a bounds check: reaching the edge
         // before a bracketing disc means nothing is flanked in this direction.
         while(r + deltaRow < 0 || r + deltaRow > 7 || c + deltaCol < 0 || c + deltaCol > 7) {
            return 0;
         }

         // Each opponent disc extends the run, and the walk continues from it.
         if(state[r + deltaRow][c + deltaCol] == opponent) {
            ++flips;
            r += deltaRow;
            c += deltaCol;
         } else {
            // An empty square ends the run unbracketed, so nothing flips.
            if(state[r + deltaRow][c + deltaCol] == -1) {
               return 0;
            }

            // Any other value is the player's own disc closing the run; mode 0 reports the count
            // without changing anything.
            if(mode == 0) {
               return flips;
            }

            byte flipRow = row;
            byte flipCol = col;

            // Runs flips + 1 times starting at the origin, so it also writes the placed disc: with
            // flips 2 it writes (row, col) and the two discs beyond it.
            for(byte i = 0; i <= flips; ++i) {
               if(mode == 1) {
                  this.board[flipRow][flipCol] = player;
                  // Only the changed cell's bounds are repainted, grown 2 pixels upward to cover
                  // the disc face, which paint draws 2 pixels above its edge.
                  this.repaint(this.cellShapes[flipRow][flipCol].getBounds().x, this.cellShapes[flipRow][flipCol].getBounds().y - 2, this.cellShapes[flipRow][flipCol].getBounds().width, this.cellShapes[flipRow][flipCol].getBounds().height + 2);
               } else {
                  state[flipRow][flipCol] = player;
               }

               flipRow += deltaRow;
               flipCol += deltaCol;
            }

            return flips;
         }
      }
   }

   /**
    * Reads a letter A to H as the column and a digit 1 to 8 as the row and returns row * 8 +
    * column; "C4" gives (3 << 3) + 2 = 26. Lowercase letters, other characters or a length other
    * than 2 give -1.
    */
   static byte parseSquare(String notation) {
      if(notation.length() != 2) {
         return -1;
      } else {
         char col = notation.charAt(0);
         char row = notation.charAt(1);
         if(col >= 65 && col <= 72) {
            return row >= 49 && row <= 56?(byte)((row - 49 << 3) + (col - 65)):-1;
         } else {
            return -1;
         }
      }
   }

   /**
    * Inverse of parseSquare: 26 gives 'A' + 2 = C and 26 / 8 + 1 = 4, so "C4". Indexes outside
    * 0..63 give "PP".
    */
   private static String squareName(byte cellIndex) {
      if(cellIndex < 0 || cellIndex > 63) {
         return "PP";
      } else {
         char col = (char)(65 + cellIndex % 8);
         String row = String.valueOf(cellIndex / 8 + 1);
         return String.valueOf(col) + row;
      }
   }

   /**
    * Swaps colors 0 and 1; any other value, such as the empty marker -1, gives -1.
    */
   static byte opponentOf(byte player) {
      return (byte)(player == 0?1:(player == 1?0:-1));
   }

   /**
    * Folds the square into the top-left quarter by mirroring rows and columns above 3, then reads
    * the weight for the current phase. For example, (6, 5) folds to (1, 2), symmetryIndex[1][2] is
    * 5, and the result is evalTable[phase][5]. Callers must set phase first, as eval does.
    */
   final float evaluateSquare(byte row, byte col) {
      if(row > 3) {
         row = (byte)(7 - row);
      }

      if(col > 3) {
         col = (byte)(7 - col);
      }

      return evalTable[this.phase][symmetryIndex[row][col]];
   }

   /**
    * Reads a full position in this order: move number, seat to move, 64 board bytes row by row,
    * then the two win counts; the sender must write them in that order. setPlayerColors runs right
    * after moveNumber because the color mapping depends on its parity. If the board holds more
    * than the four starting discs and the other color has a legal move, the turn passes to the
    * other seat. Input stays disabled until a later call enables it.
    */
   @Override
   public final void startRound() throws IOException {
      this.game.focusInput();
      this.moveNumber = this.game.inputStream.readInt();
      this.currentPlayer2 = this.game.inputStream.readByte();
      this.setPlayerColors();

      for(byte row = 0; row < 8; ++row) {
         this.game.inputStream.readFully(board[row], 0, 8);
      }

      this.wins[0] = this.game.inputStream.readByte();
      this.wins[1] = this.game.inputStream.readByte();
      this.countDiscs();
      if(this.discCounts[0] + this.discCounts[1] > 4 && this.hasLegalMove((byte)((this.sideColors[this.currentPlayer2] + 1) % 2), this.board)) {
         this.currentPlayer2 = (byte)((this.currentPlayer2 + 1) % 2);
      }

      this.setInputEnabled(false);
      this.repaint();
   }

   /**
    * Reads a played move: an int and a byte that are discarded, the move's square, the game-over
    * flag and the result code. The move is applied here only when it came from the other seat in a
    * game without a computer opponent, or in partnerMode. Otherwise handleClick or chooseMove
    * already applied it locally before sending.
    */
   @Override
   public final void endRound() throws IOException {
      this.game.focusInput();
      this.game.inputStream.readInt();
      this.game.inputStream.readByte();
      byte row = this.game.inputStream.readByte();
      byte col = this.game.inputStream.readByte();
      boolean gameOver = this.game.inputStream.readBoolean();
      this.resultCode = this.game.inputStream.readByte();
      if(this.currentPlayer2 != this.currentPlayer && !this.isStarted || this.partnerMode) {
         this.applyMove(this.sideColors[this.currentPlayer2], row, col);
      }

      this.countDiscs();

      try {
         // blink the last placed disc
         for(byte i = 0; i < 4; ++i) {
            // Four toggles flip the disc to the other color and back twice, so the square ends as
            // it began after about 1.6 seconds; the sleeps block the calling thread.
            this.board[row][col] = opponentOf(this.board[row][col]);
            this.repaint();
            Thread.sleep(400L);
         }
      } catch (InterruptedException e) {
         ;
      }

      if(gameOver) {
         // Only a seat index increments wins; a draw (-1) leaves both counts alone.
         if(this.resultCode == 0 || this.resultCode == 1) {
            ++this.wins[this.resultCode];
         }

         this.showResult = true;
         this.repaint();

         try {
            Thread.sleep(2000L);
         } catch (InterruptedException e) {
            ;
         }

         this.showResult = false;
      } else {
         // The turn moves to the other seat only if its color has a legal move; otherwise the same
         // seat plays again, which is how a pass happens.
         if(this.hasLegalMove(opponentOf(this.sideColors[this.currentPlayer2]), this.board)) {
            this.currentPlayer2 = (byte)((this.currentPlayer2 + 1) % 2);
         }

         this.repaint();
         // On the other seat's turn, the computer moves only in a game with an empty seat. On the
         // local seat's turn the player clicks, unless mustPass is set, in which case
         // chooseMove(0) moves for them.
         if(!this.partnerMode) {
            if(this.currentPlayer != this.currentPlayer2) {
               if(this.isStarted) {
                  this.chooseMove(1);
               }

            } else if(!this.mustPass) {
               this.setInputEnabled(true);
            } else {
               this.chooseMove(0);
            }
         }
      }
   }

   /**
    * Band edges are set first because setCellShape reads rowTops and rowBottoms for every cell.
    */
   private void initCells() {
      this.rowTops[0] = 111;
      this.rowBottoms[0] = 127;
      this.rowTops[1] = 130;
      this.rowBottoms[1] = 150;
      this.rowTops[2] = 153;
      this.rowBottoms[2] = 176;
      this.rowTops[3] = 179;
      this.rowBottoms[3] = 204;
      this.rowTops[4] = 207;
      this.rowBottoms[4] = 233;
      this.rowTops[5] = 236;
      this.rowBottoms[5] = 264;
      this.rowTops[6] = 267;
      this.rowBottoms[6] = 300;
      this.rowTops[7] = 303;
      this.rowBottoms[7] = 339;

      // Both indices run over 0..7 and (i + j) % 2 is symmetric, so writing [j][i] gives the same
      // checkerboard as [i][j].
      for(int i = 0; i < 8; ++i) {
         for(int j = 0; j < 8; ++j) {
            if((i + j) % 2 == 0) {
               this.cellColors[j][i] = evenCellColor;
            } else {
               this.cellColors[j][i] = oddCellColor;
            }
         }
      }

      // Each call gives one cell's x coordinates: top-left, top-right, bottom-right, bottom-left.
      // The first argument moves right along a band and the second picks the band, so the x spans
      // widen towards the lower bands.
      this.setCellShape(0, 0, 105, 139, 136, 101);
      this.setCellShape(1, 0, 142, 174, 172, 139);
      this.setCellShape(2, 0, 177, 210, 209, 175);
      this.setCellShape(3, 0, 212, 245, 245, 211);
      this.setCellShape(4, 0, 248, 281, 282, 248);
      this.setCellShape(5, 0, 283, 316, 317, 284);
      this.setCellShape(6, 0, 318, 351, 354, 319);
      this.setCellShape(7, 0, 353, 386, 390, 356);
      this.setCellShape(0, 1, 101, 135, 131, 96);
      this.setCellShape(1, 1, 138, 171, 169, 134);
      this.setCellShape(2, 1, 174, 208, 207, 172);
      this.setCellShape(3, 1, 211, 245, 245, 210);
      this.setCellShape(4, 1, 248, 281, 283, 248);
      this.setCellShape(5, 1, 284, 317, 320, 286);
      this.setCellShape(6, 1, 321, 354, 357, 323);
      this.setCellShape(7, 1, 357, 392, 397, 359);
      this.setCellShape(0, 2, 96, 131, 126, 90);
      this.setCellShape(1, 2, 134, 169, 166, 129);
      this.setCellShape(2, 2, 172, 206, 204, 169);
      this.setCellShape(3, 2, 209, 245, 245, 208);
      this.setCellShape(4, 2, 248, 283, 284, 248);
      this.setCellShape(5, 2, 286, 320, 322, 287);
      this.setCellShape(6, 2, 324, 358, 362, 326);
      this.setCellShape(7, 2, 362, 397, 402, 365);
      this.setCellShape(0, 3, 89, 125, 120, 83);
      this.setCellShape(1, 3, 129, 165, 162, 124);
      this.setCellShape(2, 3, 168, 205, 203, 166);
      this.setCellShape(3, 3, 208, 245, 245, 206);
      this.setCellShape(4, 3, 248, 284, 286, 248);
      this.setCellShape(5, 3, 288, 323, 326, 289);
      this.setCellShape(6, 3, 327, 363, 368, 329);
      this.setCellShape(7, 3, 366, 404, 409, 371);
      this.setCellShape(0, 4, 83, 120, 116, 76);
      this.setCellShape(1, 4, 123, 162, 159, 119);
      this.setCellShape(2, 4, 165, 203, 202, 162);
      this.setCellShape(3, 4, 206, 245, 245, 205);
      this.setCellShape(4, 4, 248, 286, 288, 248);
      this.setCellShape(5, 4, 289, 327, 330, 292);
      this.setCellShape(6, 4, 330, 368, 373, 333);
      this.setCellShape(7, 4, 371, 409, 416, 376);
      this.setCellShape(0, 5, 76, 115, 110, 69);
      this.setCellShape(1, 5, 118, 159, 155, 113);
      this.setCellShape(2, 5, 162, 201, 200, 158);
      this.setCellShape(3, 5, 204, 245, 245, 203);
      this.setCellShape(4, 5, 248, 288, 290, 248);
      this.setCellShape(5, 5, 291, 330, 334, 294);
      this.setCellShape(6, 5, 333, 374, 378, 337);
      this.setCellShape(7, 5, 377, 417, 424, 382);
      this.setCellShape(0, 6, 68, 109, 103, 60);
      this.setCellShape(1, 6, 112, 155, 150, 105);
      this.setCellShape(2, 6, 159, 199, 198, 154);
      this.setCellShape(3, 6, 203, 245, 245, 201);
      this.setCellShape(4, 6, 248, 289, 291, 248);
      this.setCellShape(5, 6, 294, 334, 338, 295);
      this.setCellShape(6, 6, 337, 378, 385, 342);
      this.setCellShape(7, 6, 383, 425, 432, 389);
      this.setCellShape(0, 7, 59, 102, 96, 51);
      this.setCellShape(1, 7, 105, 149, 146, 99);
      this.setCellShape(2, 7, 153, 197, 195, 149);
      this.setCellShape(3, 7, 200, 245, 245, 198);
      this.setCellShape(4, 7, 248, 292, 295, 248);
      this.setCellShape(5, 7, 296, 339, 342, 298);
      this.setCellShape(6, 7, 342, 386, 392, 346);
      this.setCellShape(7, 7, 389, 434, 442, 397);
      // Places the starting discs and clears the move history; wins are cleared here too, so they
      // reset only when the panel is built.
      this.resetBoard();
      this.wins[0] = 0;
      this.wins[1] = 0;
   }

   /**
    * Card plays have no meaning on this board, so the override does nothing.
    */
   @Override
   public final void playCard(byte player, byte delta) {
   }

   private void resetBoard() {
      for(byte row = 0; row < 8; ++row) {
         for(byte col = 0; col < 8; ++col) {
            this.board[row][col] = -1;
         }
      }

      // The four centre discs sit on the diagonals: color 1 at (3,3) and (4,4), color 0 on the
      // other two.
      this.board[3][3] = 1;
      this.board[3][4] = 0;
      this.board[4][3] = 0;
      this.board[4][4] = 1;
      this.discCounts[0] = 2;
      this.discCounts[1] = 2;
      // Clearing the history and re-enabling the book lets each new game start from the book's
      // first moves.
      this.historyLength = 0;
      this.bookActive = true;
   }

   /**
    * A square is legal only when it is empty and at least one of the eight directions flanks
    * opponent discs.
    */
   private boolean isLegalMove(byte player, byte[][] state, byte row, byte col) {
      if(state[row][col] != -1) {
         return false;
      } else {
         // The (0, 0) pair makes countFlips look at the origin itself, which is empty here, so it
         // adds nothing.
         for(byte direction1 = -1; direction1 <= 1; ++direction1) {
            for(byte direction2 = -1; direction2 <= 1; ++direction2) {
               if(this.countFlips(player, state, row, col, direction1, direction2, (byte)0) > 0) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Flips in every direction straight on this.board through mode 1, then records the move. It
    * does not check legality itself; handleClick checks before calling.
    */
   private void applyMove(byte player, byte row, byte col) {
      for(byte direction1 = -1; direction1 <= 1; ++direction1) {
         for(byte direction2 = -1; direction2 <= 1; ++direction2) {
            this.countFlips(player, this.board, row, col, direction1, direction2, (byte)1);
         }
      }

      // The first index lands in the low three bits, so squareName turns it into the letter: first
      // index 2 and second index 3 give 26, "C4".
      this.moveHistory[this.historyLength++] = (byte)((col << 3) + row);
   }

   /**
    * Reads the first entry of a zip fetched relative to GameConfig.baseUrl, one uppercased line
    * per book game. I/O errors are caught and ignored, leaving the book with the lines read so
    * far, possibly none. An empty book only means chooseMove leaves the book after the opening
    * move.
    */
   private void loadOpeningBook() {
      URL url = null;
      ZipInputStream stream = null;
      BufferedReader reader = null;
      GameUtils.printLine("Apple> Loading opening book...");

      try {
         url = new URL(GameConfig.baseUrl, "jars/apple_ob.zip");
      } catch (MalformedURLException e) {
         ;
      }

      try {
         (stream = new ZipInputStream(url.openStream())).getNextEntry();
      } catch (IOException e) {
         ;
      }

      try {
         reader = new BufferedReader(new InputStreamReader(stream));
      } catch (Exception e) {
         ;
      }

      if(reader != null) {
         try {
            String line;
            while((line = reader.readLine()) != null) {
               openingBook.add(line.toUpperCase());
            }
         } catch (IOException e) {
            ;
         }

         try {
            reader.close();
         } catch (IOException e) {
            ;
         }
      }

      if(stream != null) {
         try {
            stream.close();
         } catch (IOException e) {
            ;
         }
      }

      GameUtils.printLine(new StringBuilder("Apple> Finished loading opening book. (").append(openingBook.size()).append(" games)").toString());
   }

   /**
    * Starts a new game: reads the move number and both seats' ratings, resets the board and
    * decides who moves first. The seat to move is (moveNumber + 1) % 2, and setPlayerColors gives
    * that seat color 0. For example, moveNumber 4 gives seat 1, which an even number maps to color
    * 0; moveNumber 5 gives seat 0, which an odd number maps to color 0.
    */
   @Override
   public final synchronized void nextTurn() throws IOException {
      this.moveNumber = this.game.inputStream.readInt();

      for(byte i = 0; i < 2; ++i) {
         this.seatScores[i] = this.game.inputStream.readInt();
      }

      this.currentPlayer2 = (byte)((this.moveNumber + 1) % 2);
      this.setPlayerColors();
      this.resetBoard();
      if(!this.partnerMode) {
         if(this.currentPlayer != this.currentPlayer2) {
            if(this.isStarted) {
               this.chooseMove(1);
            }
         } else if(!this.mustPass) {
            this.setInputEnabled(true);
         } else {
            this.chooseMove(0);
         }
      }

      this.repaint();
   }

   // Scores each move with a static evaluation and sorts the list.
   private void orderMoves(Board state, ArrayList moves) {
      // With a single move there is nothing to order, so it returns before scoring anything.
      for(int i = 0; i < moves.size(); ++i) {
         if(moves.size() == 1) {
            return;
         }

         state.applyMove((Square)moves.get(i));
         ((Square)moves.get(i)).score = this.minimax(0, state, 0.0F, 0.0F);
         state.undoMove((Square)moves.get(i));
      }

      // The resulting order comes from Square's compareTo.
      Collections.sort(moves);
   }

   /**
    * Draws the whole frame into the room's offscreen image and copies it to the screen with one
    * drawImage at the end, so the screen never shows a half-drawn board.
    */
   @Override
   public final void paint(Graphics graphics) {
      ((Graphics2D)this.game.offscreenGraphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      this.game.offscreenGraphics.setColor(this.boardBackground);
      this.game.offscreenGraphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
      this.paintBackground(this.game.offscreenGraphics);
      this.game.offscreenGraphics.setColor(this.gridLineColor);
      Graphics discGraphics = this.game.offscreenGraphics;

      for(byte row = 0; row < 8; ++row) {
         for(byte col = 0; col < 8; ++col) {
            if(this.cellShapes[row][col] != null) {
               byte disc = this.board[row][col];
               if(disc != -1) {
                  Color face = disc == 0?this.blackDisc:this.whiteDisc;
                  Color edge = disc == 0?this.blackDiscHighlight:this.whiteDiscHighlight;
                  discGraphics.setColor(edge);
                  // The edge oval is drawn first and the same-sized face 2 pixels higher, leaving
                  // a sliver of edge color below each disc. The height is the band height of the
                  // second index: 127 - 111 = 16 pixels for band 0.
                  discGraphics.fillOval(this.cellCenters[row][col].x - this.cellWidths[row][col] / 2, this.cellCenters[row][col].y - (this.rowBottoms[col] - this.rowTops[col]) / 2, this.cellWidths[row][col], this.rowBottoms[col] - this.rowTops[col]);
                  discGraphics.setColor(face);
                  discGraphics.fillOval(this.cellCenters[row][col].x - this.cellWidths[row][col] / 2, this.cellCenters[row][col].y - ((this.rowBottoms[col] - this.rowTops[col]) / 2 + 2), this.cellWidths[row][col], this.rowBottoms[col] - this.rowTops[col]);
               }
            }
         }
      }

      // The opponent's portrait and label go top left and the local seat's go top right; an empty
      // seat shows a crossed box.
      Graphics seatGraphics = this.game.offscreenGraphics;
      Seat seat;
      if((seat = this.game.currentPlayer.table) != null) {
         byte opponentSeat = (byte)((this.currentPlayer + 1) % 2);
         if(seat.players[opponentSeat] != null) {
            seatGraphics.drawImage(Assets.suitImages[seat.players[opponentSeat].imageIndex], 0, 0, 87, 97, this);
         } else {
            GraphicsUtil.drawCrossedBox(seatGraphics, 0, 0, 87, 97);
         }

         this.drawPlayerLabel(seatGraphics, opponentSeat, 0, 97, 87);
         byte ownSeat = this.currentPlayer;
         if(seat.players[ownSeat] != null) {
            seatGraphics.drawImage(Assets.suitImages[seat.players[ownSeat].imageIndex], GameConfig.width - 87, 0, 87, 97, this);
            this.drawPlayerLabel(seatGraphics, ownSeat, GameConfig.width - 87, 97, 87);
         } else {
            GraphicsUtil.drawCrossedBox(seatGraphics, GameConfig.width - 87, 0, 87, 97);
         }
      }

      Graphics scoreGraphics = this.game.offscreenGraphics;
      scoreGraphics.setColor(Color.gray);
      scoreGraphics.fill3DRect(100, 0, 290, 97, true);
      // The left disc shows the opponent's color and the right one the local color, above the disc
      // counts kept by countDiscs.
      if(opponentOf(this.sideColors[this.currentPlayer]) == 0) {
         scoreGraphics.setColor(this.blackDisc);
      } else {
         scoreGraphics.setColor(this.whiteDisc);
      }

      scoreGraphics.fillOval(120, 20, 30, 30);
      if(this.sideColors[this.currentPlayer] == 0) {
         scoreGraphics.setColor(this.blackDisc);
      } else {
         scoreGraphics.setColor(this.whiteDisc);
      }

      scoreGraphics.fillOval(340, 20, 30, 30);
      scoreGraphics.setColor(Color.yellow);
      scoreGraphics.setFont(titleFont);
      scoreGraphics.drawString(Integer.toString(this.discCounts[opponentOf(this.sideColors[this.currentPlayer])]), 180, 45);
      scoreGraphics.drawString("VS", 235, 45);
      scoreGraphics.drawString(Integer.toString(this.discCounts[this.sideColors[this.currentPlayer]]), 300, 45);
      scoreGraphics.setFont(this.labelFont);
      byte otherSeat = (byte)((this.currentPlayer + 1) % 2);
      // Wins and ratings are indexed by seat, not by color.
      scoreGraphics.drawString(Integer.toString(this.wins[otherSeat]), 130, 70);
      scoreGraphics.drawString(Integer.toString(this.wins[this.currentPlayer]), 350, 70);
      otherSeat = (byte)((this.currentPlayer + 1) % 2);
      scoreGraphics.drawString((new StringBuilder("Rating: ")).append(Integer.toString(this.seatScores[otherSeat])).toString(), 110, 90);
      scoreGraphics.drawString((new StringBuilder("Rating: ")).append(Integer.toString(this.seatScores[this.currentPlayer])).toString(), 300, 90);
      if(this.showResult) {
         Graphics resultGraphics = this.game.offscreenGraphics;
         resultGraphics.setColor(Color.lightGray);
         resultGraphics.fillRect(180, 150, 150, 80);
         resultGraphics.setFont(titleFont);
         // resultCode is compared with the local seat index: -1 is a draw, a match is a win, and
         // any other seat is a loss.
         if(this.resultCode == -1) {
            resultGraphics.setColor(Color.orange);
            resultGraphics.drawString("DRAW.", 220, 200);
         } else if(this.resultCode == this.currentPlayer) {
            resultGraphics.setColor(Color.red);
            resultGraphics.drawString("YOU WIN!!!", 200, 200);
         } else {
            resultGraphics.setColor(Color.blue);
            resultGraphics.drawString("YOU LOST!", 200, 200);
         }
      }

      graphics.drawImage(this.game.logStream, 0, 0, this);
   }

   /**
    * Shows the seat to move with red text on a white strip and other seats with white on black; an
    * empty seat falls back to playerName.
    */
   private void drawPlayerLabel(Graphics graphics, byte seat, int x1, int y1, int x2) {
      graphics.setFont(Assets.normalFont);
      if(seat == this.currentPlayer2) {
         graphics.setColor(Color.white);
         graphics.fillRect(x1, 97, 87, 12);
         graphics.setColor(Color.red);
      } else {
         graphics.setColor(Color.black);
         graphics.fillRect(x1, 97, 87, 12);
         graphics.setColor(Color.white);
      }

      Seat tableSeat;
      if((tableSeat = this.game.currentPlayer.table) == null) {
         return;
      }

      graphics.drawString(tableSeat.players[seat] == null?this.playerName:tableSeat.players[seat].label, x1, 107);
   }

   /**
    * Clears running so no further moves are sent, and releases the background image.
    */
   @Override
   public final void refresh() {
      this.running = false;
      if(this.backgroundImage != null) {
         this.backgroundImage.flush();
      }

      this.backgroundImage = null;
   }

   @Override
   public final void onSeatChanged(byte seatIndex) {
   }

   // Number of discs a move would flip; edge moves count 63, corners 64.
   private int countSquareValue(byte player, byte[][] state, byte row, byte col) {
      int flips = 0;
      // An occupied square is worth 0.
      if(state[row][col] != -1) {
         return 0;
      } else {
         for(byte direction1 = -1; direction1 <= 1; ++direction1) {
            for(byte direction2 = -1; direction2 <= 1; ++direction2) {
               flips += this.countFlips(player, state, row, col, direction1, direction2, (byte)0);
            }
         }

         // Legal moves are rescored by square type: an edge square becomes 63 and a corner, tested
         // afterwards, 64, whatever the flips. A legal inner move flipping 3 discs stays 3, and an
         // illegal square stays 0.
         if(flips > 0) {
            if(row == 0 || row == 7 || col == 0 || col == 7) {
               flips = 63;
            }

            if((row == 0 || row == 7) && (col == 0 || col == 7)) {
               flips = 64;
            }

            if(((row == 0 || row == 7) && col == 1 || col == 6) && ((row == 1 || row == 6) && col == 0 || col == 7) && ((row == 1 || row == 6) && col == 1 || col == 6)) {
               flips = 1;
            }
         }

         return flips;
      }
   }

   // difficulty -1 uses a one-ply heuristic, 0 and 1 the opening book and alpha-beta search.
   private void chooseMove(int difficulty) {
      // Whichever branch runs, the square left in bestMove[1] and bestMove[2] is applied to the
      // live board and sent.
      this.difficulty = difficulty;
      if(this.difficulty == -1) {
         this.bestMove[0] = -998;
         this.bestMove[1] = 0;
         this.bestMove[2] = 0;
         byte player = this.sideColors[this.currentPlayer2];

         for(byte row = 0; row < 8; ++row) {
            for(byte col = 0; col < 8; ++col) {
               // For each legal move, the board is copied and the move played on the copy with
               // mode 2, leaving the live board untouched.
               this.moveScores[row][col] = this.countSquareValue(player, this.board, row, col);
               if(this.moveScores[row][col] != 0) {
                  int total = 0;
                  byte[][] staticBoard = new byte[8][8];

                  for(byte r = 0; r < 8; ++r) {
                     for(byte c = 0; c < 8; ++c) {
                        staticBoard[r][c] = this.board[r][c];
                     }
                  }

                  for(byte direction1 = -1; direction1 <= 1; ++direction1) {
                     for(byte direction2 = -1; direction2 <= 1; ++direction2) {
                        this.countFlips(player, staticBoard, row, col, direction1, direction2, (byte)2);
                     }
                  }

                  // value of the opponent's replies after this move
                  if(this.hasLegalMove(opponentOf(player), staticBoard)) {
                     for(byte r = 0; r < 8; ++r) {
                        for(byte c = 0; c < 8; ++c) {
                           total += this.countSquareValue(opponentOf(player), staticBoard, r, c);
                        }
                     }
                  }

                  this.flipCounts[row][col] = total;
               } else {
                  this.flipCounts[row][col] = 0;
               }
            }
         }

         for(byte row = 0; row < 8; ++row) {
            for(byte col = 0; col < 8; ++col) {
               // Squares with no move get -999, below the -998 starting best, so they are never
               // chosen. Corners keep 64. Every other move loses its opponent total: an inner move
               // worth 5 whose replies total 70 scores -65.
               if(this.moveScores[row][col] == 0 && this.flipCounts[row][col] == 0) {
                  this.moveScores[row][col] = -999;
               } else if(this.moveScores[row][col] != 64) {
                  this.moveScores[row][col] -= this.flipCounts[row][col];
               }
            }
         }

         for(byte row = 0; row < 8; ++row) {
            for(byte col = 0; col < 8; ++col) {
               // The strict comparison keeps the first of equal scores in scan order.
               if(this.moveScores[row][col] > this.bestMove[0]) {
                  this.bestMove[1] = row;
                  this.bestMove[2] = col;
                  this.bestMove[0] = this.moveScores[row][col];
               }
            }
         }
      } else if(this.difficulty == 0 || this.difficulty == 1) {
         // Difficulty 0 searches 2 plies and difficulty 1 searches 6.
         Board searchBoard = new Board(this, this.board, this.sideColors[this.currentPlayer2]);
         float bestScore = -3.4028235E38F;
         float beta = Float.MAX_VALUE;
         int maxDepth = this.searchDepths[this.difficulty];
         Square bestOpening;
         if(!this.bookActive) {
            bestOpening = null;
         } else if(this.historyLength == 0) {
            bestOpening = new Square(this, (byte)0, openingMoves[GameUtils.randomInt(4)]);
         } else {
            // The moves so far are rewritten through transformSquare using the first move, so the
            // string reads in the book's orientation, such as "C4E3".
            StringBuffer played = new StringBuffer();

            for(int i = 0; i < this.historyLength; ++i) {
               played.append(squareName(transformSquare(this.moveHistory[i], this.moveHistory[0])));
            }

            StringBuffer candidates = new StringBuffer();

            for(int i = 0; i < this.openingBook.size(); ++i) {
               String candidateLine;
               if(((String)this.openingBook.get(i)).startsWith(played.toString())) {
                  if(((String)this.openingBook.get(i)).contains(",")) {
                     String[] lineParts;
                     // A second field containing "-" is skipped after an even number of moves and
                     // one containing "+" after an odd number, so a line can apply to one side
                     // only.
                     if((lineParts = ((String)this.openingBook.get(i)).split(","))[1].contains("-") && this.historyLength % 2 == 0 || lineParts[1].contains("+") && this.historyLength % 2 != 0) {
                        continue;
                     }

                     candidateLine = lineParts[0];
                  } else {
                     candidateLine = (String)this.openingBook.get(i);
                  }

                  // The next square is the two characters right after the moves played; each is
                  // collected once, and a line ending exactly at the current position adds
                  // nothing.
                  if(!candidateLine.equals(played.toString()) && !candidates.toString().contains(candidateLine.substring(2 * this.historyLength, 2 * this.historyLength + 2))) {
                     candidates.append(candidateLine.substring(2 * this.historyLength, 2 * this.historyLength + 2));
                  }
               }
            }

            // With no continuation, book play ends for the rest of the game.
            if(candidates.length() == 0) {
               this.bookActive = false;
               bestOpening = null;
            } else {
               // A random candidate is mapped back with the same transform, which undoes itself in
               // all three cases, so the square matches the real board's orientation.
               int pick = GameUtils.randomInt(candidates.length() / 2);
               String pickedSquare = candidates.substring(pick << 1, (pick << 1) + 2);
               bestOpening = new Square(this, this.sideColors[this.currentPlayer], squareName(transformSquare(parseSquare(pickedSquare), this.moveHistory[0])));
            }
         }

         Square chosen = bestOpening;
         Square result;
         if(bestOpening != null) {
            result = chosen;
         } else {
            // The clock, the abort flag and the table are reset on every search.
            this.searchStartTime = System.currentTimeMillis();
            this.searchAborted = false;
            this.transpositionTable.clear();
            this.visitedCount = 0;
            ArrayList moves;
            if((moves = searchBoard.getMoves()) == null) {
               result = null;
            } else {
               this.orderMoves(searchBoard, moves);
               this.nodeCount = 1L;

               for(int i = 0; i < moves.size(); ++i) {
                  // A single legal move is taken without searching.
                  if(moves.size() == 1) {
                     chosen = (Square)moves.get(0);
                     break;
                  }

                  ++this.nodeCount;
                  searchBoard.applyMove((Square)moves.get(i));
                  // bestScore is passed as alpha, so each later root move is searched against the
                  // best score so far; only a strictly better score replaces the choice.
                  float score = this.minimax(maxDepth - 1, searchBoard, bestScore, beta);
                  searchBoard.undoMove((Square)moves.get(i));
                  if(score > bestScore) {
                     bestScore = score;
                     chosen = (Square)moves.get(i);
                  }
               }

               // Diagnostics on standard output: the chosen move, its score, the node count and
               // whole seconds elapsed.
               System.out.println((new StringBuilder("Move = ")).append(chosen.toNotation()).append("(").append(bestScore).append("), Total nodes = ").append(this.nodeCount).append(", Total time = ").append((System.currentTimeMillis() - this.searchStartTime) / 1000L).append("sec.").toString());
               System.out.println((new StringBuilder("Transposition Table = ")).append(0).append("/").append(this.transpositionTable.size()).append(" entries.").toString());
               result = chosen;
            }
         }

         if(result == null) {
            System.out.println("Null move");
         } else {
            // column() goes into the board's first index and row() into the second, matching
            // applyMove's argument order.
            this.bestMove[1] = result.column();
            this.bestMove[2] = result.row();
         }
      }

      this.applyMove(this.sideColors[this.currentPlayer2], (byte)this.bestMove[1], (byte)this.bestMove[2]);
      this.sendMove(this.currentPlayer2, (byte)this.bestMove[1], (byte)this.bestMove[2]);
   }

   /**
    * Works out from the live board whether the game is over and who leads, then sends the move as
    * a packet; nothing is sent once refresh has cleared running.
    */
   private void sendMove(byte player, byte row, byte col) {
      if(this.running) {
         GameRoom room = this.game;
         int number = this.moveNumber;

         boolean full = true;
         search:
         for(byte r = 0; r < 8; ++r) {
            for(byte c = 0; c < 8; ++c) {
               if(this.board[r][c] == -1) {
                  full = false;
                  break search;
               }
            }
         }

         // The game ends when no square is empty or neither color has a legal move.
         boolean gameOver = full ? true : !this.hasLegalMove((byte)0, this.board) && !this.hasLegalMove((byte)1, this.board);

         // positive when color 0 has more discs
         byte balance = 0;
         for(byte r = 0; r < 8; ++r) {
            for(byte c = 0; c < 8; ++c) {
               switch(this.board[r][c]) {
                  case 0:
                     ++balance;
                     break;
                  case 1:
                     --balance;
                     break;
                  default:
                     break;
               }
            }
         }

         // The leading color is turned into its seat through opponentColors, with -1 for a tie.
         // With an even moveNumber and color 0 ahead by 6, opponentColors[0] is 1, so seat 1 is
         // reported. The balance fits in a byte because it stays within -64..64.
         room.sendBytes(PacketFactory.createMove(number, player, row, col, gameOver, balance > 0 ? this.opponentColors[0] : balance < 0 ? this.opponentColors[1] : (byte)-1));
      }
   }

   /**
    * Even move numbers give seat 0 color 1 and seat 1 color 0; odd ones use the identity.
    * opponentColors gets the same values, and since each mapping is its own inverse it maps colors
    * back to seats.
    */
   private void setPlayerColors() {
      if(this.moveNumber % 2 == 0) {
         this.sideColors[0] = 1;
         this.sideColors[1] = 0;
         this.opponentColors[1] = 0;
         this.opponentColors[0] = 1;
      } else {
         this.sideColors[0] = 0;
         this.sideColors[1] = 1;
         this.opponentColors[0] = 0;
         this.opponentColors[1] = 1;
      }
   }

   /**
    * Also restores the default cursor (predefined 0), clearing a hand cursor left by hovering.
    */
   private void setInputEnabled(boolean enabled) {
      this.inputEnabled = enabled;
      this.setCursor(Cursor.getPredefinedCursor(0));
   }

   /**
    * Adds the four corners clockwise from top left, taking the band's y from the second index. For
    * cell (0, 0) the centre is ((105 + 139 + 136 + 101) / 4, (111 + 127) / 2) = (120, 119) and the
    * width is ((139 - 105) + (136 - 101)) / 2 = 34.
    */
   private void setCellShape(int row, int col, int x1, int x2, int x3, int x4) {
      this.cellShapes[row][col] = new Polygon();
      this.cellShapes[row][col].addPoint(x1, this.rowTops[col]);
      this.cellShapes[row][col].addPoint(x2, this.rowTops[col]);
      this.cellShapes[row][col].addPoint(x3, this.rowBottoms[col]);
      this.cellShapes[row][col].addPoint(x4, this.rowBottoms[col]);
      this.cellCenters[row][col] = new Point((x1 + x2 + x3 + x4) / 4, (this.rowTops[col] + this.rowBottoms[col]) / 2);
      this.cellWidths[row][col] = (x2 - x1 + x3 - x4) / 2;
   }

   // Mirrors or rotates a square according to the first move, so it matches the book's orientation.
   private static byte transformSquare(byte cellIndex, byte transform) {
      // 19 swaps the two 3-bit halves of the index, 37 gives 63 minus the index, and 44 does both:
      // (7 - index % 8) * 8 + 7 - index / 8. Any other value returns the index unchanged. Each
      // transform sends its own value to 26, "C4"; for example, 19 gives (3 << 3) + 2 = 26, so a
      // game opened at 19, 37 or 44 reads as if opened at C4.
      return (byte)(transform == 19?(byte)((cellIndex % 8 << 3) + cellIndex / 8):(transform == 37?(byte)((7 - cellIndex / 8 << 3) + (7 - cellIndex % 8)):(transform == 44?(byte)((7 - cellIndex % 8 << 3) + (7 - cellIndex / 8)):cellIndex)));
   }

   /**
    * Calls paint directly, skipping AWT's default background clear, since paint covers the whole
    * panel from its offscreen image.
    */
   @Override
   public final void update(Graphics graphics) {
      this.paint(graphics);
   }

   /**
    * Finds the first cell polygon that contains the click. A legal move there disables input
    * before applying and sending, so a second click cannot play twice; an illegal square leaves
    * input enabled, and a click outside every cell does nothing.
    */
   final void handleClick(MouseEvent mouseEvent) {
      if(this.inputEnabled) {
         int x = mouseEvent.getX();
         int y = mouseEvent.getY();

         for(byte row = 0; row < 8; ++row) {
            for(byte col = 0; col < 8; ++col) {
               if(this.cellShapes[row][col] != null && this.cellShapes[row][col].contains(x, y)) {
                  if(this.isLegalMove(this.sideColors[this.currentPlayer], this.board, row, col)) {
                     this.setInputEnabled(false);
                     this.applyMove(this.sideColors[this.currentPlayer], row, col);
                     this.sendMove(this.currentPlayer, row, col);
                  }

                  return;
               }
            }
         }

      }
   }

   /**
    * Shows the hand cursor (predefined 12) over a cell where the local color may move and the
    * default cursor over other cells; outside every cell the last cursor stays.
    */
   final void handleMouseMove(MouseEvent mouseEvent) {
      if(this.inputEnabled) {
         int x = mouseEvent.getX();
         int y = mouseEvent.getY();

         for(byte row = 0; row < 8; ++row) {
            for(byte col = 0; col < 8; ++col) {
               if(this.cellShapes[row][col] != null && this.cellShapes[row][col].contains(x, y)) {
                  if(this.isLegalMove(this.sideColors[this.currentPlayer], this.board, row, col)) {
                     this.setCursor(Cursor.getPredefinedCursor(12));
                  } else {
                     this.setCursor(Cursor.getPredefinedCursor(0));
                  }

                  return;
               }
            }
         }

      }
   }
}
