package client;

import app.Assets;
import app.GameConfig;
import app.PacketFactory;
import app.ParamBuffer;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 * Chinese checkers (game kind 12): six seats with ten pegs each on the 121 holes of the star board.
 * Holes are numbered row by row from the top tip, in rows of 1, 2, 3, 4, 13, 12, 11, 10, 9, 10, 11,
 * 12, 13, 4, 3, 2, 1 holes; SquareIndex keeps which peg (seat * 10 + n) stands in which hole. Seat 0
 * starts in the top triangle and the others follow clockwise, so seat s has to fill the triangle of
 * seat (s + 3) % 6. A move is a step to an adjacent empty hole, or a chain of jumps, each over one
 * adjacent peg to the empty hole beyond. Seats with no player have no pegs and are skipped.
 *
 * Start (server type 59): int game number, then one int rating per seat; seat (number - 1) % 6,
 * or the next seat with a player after it, moves first. Move (client packet 27, back from the
 * server as type 60 to every member of the table, the mover included): byte 1, byte the mover's
 * seat, short count and the holes of the path from the peg's hole to its last hole, short 0 ints.
 */
final class ChineseCheckersPanel extends AbstractGamePanel {
   private static final Color BACKGROUND = new Color(166, 202, 240);
   private static final Color BOARD_COLOR = new Color(222, 184, 135);
   private static final Color[] PEG_COLORS = {Color.red, Color.yellow, Color.blue, Color.green, Color.black, Color.white};
   private static final int ROW_HEIGHT = 25;
   private static final int PEG_RADIUS = 10;
   private static final int BOARD_X = 235;
   private static final int BOARD_Y = 240;
   private static final int PANEL_X = 470;
   /** Row and doubled column steps to the six neighbours of a hole. */
   private static final int[][] DIRECTIONS = {{0, 2}, {0, -2}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
   /** The tip hole of each seat's triangle. */
   private static final byte[] TIPS = {0, 22, 110, 120, 98, 10};

   // Row (0..16) and doubled column (-12..12) of each hole, and the hole at a row and column.
   private static final byte[] holeRow = new byte[121];
   private static final byte[] holeCol = new byte[121];
   private static final byte[][] grid = new byte[17][25];

   static {
      byte hole = 0;
      for(byte row = 0; row < 17; ++row) {
         for(int col = 0; col < 25; ++col) {
            grid[row][col] = -1;
         }

         int count = row < 4 || row >= 9 && row < 13 ? row + 1 : 17 - row;
         for(int i = 0; i < count; ++i, ++hole) {
            holeRow[hole] = row;
            holeCol[hole] = (byte)(2 * i - (count - 1));
            grid[row][holeCol[hole] + 12] = hole;
         }
      }
   }

   private final int[] holeX = new int[121];
   private final int[] holeY = new int[121];
   /** The seat whose pegs start in a hole, or -1 for the middle of the board. */
   private final byte[] homeOf = new byte[121];
   private final SquareIndex pegs;
   /** The board before the first jump of the chain in progress, to take the chain back. */
   private final SquareIndex turnStart;
   private final ParamBuffer packet = new ParamBuffer();
   private final boolean[] seated = new boolean[6];
   /** The chain in progress: the chosen peg's hole, then every hole it has reached. */
   private final byte[] path = new byte[121];
   private byte pathLength = 0;
   private byte lastFrom = -1;
   private byte lastTo = -1;
   private byte winner = -1;
   private boolean inputEnabled = false;

   public ChineseCheckersPanel(GameRoom room) {
      super(room);
      setLayout(null);
      setSize(GameConfig.width, GameConfig.height);
      setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
      setBackground(BACKGROUND);
      room.setTitle(GameConfig.titles[this.table.gameKind]);
      room.logStream = room.createImage(this.getSize().width, this.getSize().height);
      room.offscreenGraphics = room.logStream.getGraphics();
      room.topPanel.add(this);
      room.lobbyPanel.hidePanel();
      // the own seat, or in partnerMode the seat watched; the board is turned to have it at the bottom
      updateCurrentPlayer();
      this.pegs = new SquareIndex(this);
      this.turnStart = new SquareIndex(this);
      for(byte hole = 0; hole < 121; ++hole) {
         this.homeOf[hole] = (byte)(this.pegs.slotToCell[hole] == -1 ? -1 : this.pegs.slotToCell[hole] / 10);
      }

      placeHoles();
      this.ownSeat = -1;
      setVisible(true);
      room.focusInput();
      this.addMouseListener(new ChineseCheckersClickListener(this));
   }

   /** Screen positions of the holes, turned by a multiple of 60 degrees so currentPlayer's triangle is at the bottom. */
   private void placeHoles() {
      double angle = Math.toRadians(60 * (3 - this.currentPlayer));
      double halfStep = ROW_HEIGHT / Math.sqrt(3.0);
      for(int hole = 0; hole < 121; ++hole) {
         double x = holeCol[hole] * halfStep;
         double y = (holeRow[hole] - 8) * ROW_HEIGHT;
         this.holeX[hole] = BOARD_X + (int)Math.round(x * Math.cos(angle) - y * Math.sin(angle));
         this.holeY[hole] = BOARD_Y + (int)Math.round(x * Math.sin(angle) + y * Math.cos(angle));
      }
   }

   /** The hole steps times away in a direction, or -1 off the board. */
   private static byte neighbour(byte hole, int direction, int steps) {
      int row = holeRow[hole] + DIRECTIONS[direction][0] * steps;
      int col = holeCol[hole] + DIRECTIONS[direction][1] * steps;
      return row < 0 || row > 16 || col < -12 || col > 12 ? -1 : grid[row][col + 12];
   }

   private static int directionOf(byte from, byte to, int steps) {
      for(int direction = 0; direction < 6; ++direction) {
         if(neighbour(from, direction, steps) == to) {
            return direction;
         }
      }

      return -1;
   }

   private boolean canStep(byte from, byte to) {
      return directionOf(from, to, 1) >= 0 && this.pegs.slotToCell[to] == -1;
   }

   /**
    * A jump from one hole over an adjacent peg to the empty hole beyond, in a move that started at
    * origin. The origin is free once its peg has left, even where the board still shows it there.
    */
   private boolean canJump(byte origin, byte from, byte to) {
      int direction = directionOf(from, to, 2);
      if(direction < 0) {
         return false;
      }

      byte over = neighbour(from, direction, 1);
      return over >= 0 && over != origin && this.pegs.slotToCell[over] != -1 && this.pegs.slotToCell[to] == -1;
   }

   private static boolean contains(byte[] holes, int count, byte hole) {
      for(int i = 0; i < count; ++i) {
         if(holes[i] == hole) {
            return true;
         }
      }

      return false;
   }

   /** A step, or a chain of jumps that visits no hole twice, by a peg of seat. */
   private boolean isLegalPath(byte seat, byte[] holes, int count) {
      if(count < 2) {
         return false;
      }

      for(int i = 0; i < count; ++i) {
         if(holes[i] < 0 || holes[i] > 120 || contains(holes, i, holes[i])) {
            return false;
         }
      }

      if(this.pegs.slotToCell[holes[0]] == -1 || this.pegs.slotToCell[holes[0]] / 10 != seat) {
         return false;
      }

      if(count == 2 && canStep(holes[0], holes[1])) {
         return true;
      }

      for(int i = 1; i < count; ++i) {
         if(!canJump(holes[0], holes[i - 1], holes[i])) {
            return false;
         }
      }

      return true;
   }

   private boolean hasWon(byte seat) {
      for(int cell = seat * 10; cell < seat * 10 + 10; ++cell) {
         if(this.homeOf[this.pegs.cellToSlot[cell]] != (seat + 3) % 6) {
            return false;
         }
      }

      return true;
   }

   /** The first seat with a player from seat on, clockwise, or -1 when all are empty. */
   private byte nextSeated(int seat) {
      for(int i = 0; i < 6; ++i) {
         if(this.seated[(seat + i) % 6]) {
            return (byte)((seat + i) % 6);
         }
      }

      return -1;
   }

   @Override
   public final synchronized void nextTurn() throws IOException {
      int gameNumber = this.game.inputStream.readInt();
      for(int i = 0; i < this.table.seatCount; ++i) {
         this.seatScores[i] = this.game.inputStream.readInt();
      }

      this.pegs.init();
      for(byte seat = 0; seat < 6; ++seat) {
         this.seated[seat] = this.table.players[seat] != null;
         if(!this.seated[seat]) {
            for(int cell = seat * 10; cell < seat * 10 + 10; ++cell) {
               this.pegs.slotToCell[this.pegs.cellToSlot[cell]] = -1;
               this.pegs.cellToSlot[cell] = -1;
            }
         }
      }

      this.pathLength = 0;
      this.lastFrom = -1;
      this.lastTo = -1;
      this.winner = -1;
      this.ownSeat = nextSeated(Math.floorMod(gameNumber - 1, 6));
      this.inputEnabled = isMyTurn();
      repaint();
   }

   @Override
   public final synchronized void endRound() throws IOException {
      this.game.focusInput();
      byte action = this.game.inputStream.readByte();
      byte seat = this.game.inputStream.readByte();
      this.packet.readFrom(this.game.inputStream);
      if(action != 1 || seat != this.ownSeat || this.winner != -1) {
         return;
      }

      // The own move is on the board already (its echo only passes the turn on); the others'
      // moves, and every move when only watching, are replayed.
      if(seat != this.currentPlayer || this.partnerMode) {
         if(!isLegalPath(seat, this.packet.byteParams, this.packet.count)) {
            return;
         }

         for(int i = 1; i < this.packet.count; ++i) {
            this.pegs.relocate(this.packet.byteParams[i - 1], this.packet.byteParams[i]);
         }

         GraphicsUtil.playSound((byte)1);
      }

      this.lastFrom = this.packet.byteParams[0];
      this.lastTo = this.packet.byteParams[this.packet.count - 1];
      if(hasWon(seat)) {
         this.winner = seat;
         this.inputEnabled = false;
      } else {
         this.ownSeat = nextSeated(seat + 1);
         this.inputEnabled = isMyTurn();
      }

      repaint();
   }

   /** Picks a peg of the own seat, steps or jumps it, and ends or takes back a chain of jumps. */
   final synchronized void handleClick(MouseEvent event) {
      if(!this.inputEnabled) {
         return;
      }

      byte hole = holeAt(event.getX(), event.getY());
      if(hole < 0) {
         return;
      }

      byte cell = this.pegs.slotToCell[hole];
      if(this.pathLength < 2) {
         if(cell != -1 && cell / 10 == this.currentPlayer) {
            this.path[0] = hole;
            this.pathLength = 1;
         } else if(this.pathLength == 1 && canStep(this.path[0], hole)) {
            this.pegs.relocate(this.path[0], hole);
            this.path[this.pathLength++] = hole;
            sendMove();
         } else if(this.pathLength == 1 && canJump(this.path[0], this.path[0], hole)) {
            jump(hole);
         }
      } else if(hole == this.path[this.pathLength - 1]) {
         // a click on the jumping peg ends its chain
         sendMove();
      } else if(hole == this.path[0]) {
         // a click on the hole it came from takes the chain back
         this.pegs.copyFrom(this.turnStart);
         this.pathLength = 0;
      } else if(!contains(this.path, this.pathLength, hole) && canJump(this.path[0], this.path[this.pathLength - 1], hole)) {
         jump(hole);
      }

      repaint();
   }

   private void jump(byte hole) {
      if(this.pathLength == 1) {
         this.turnStart.copyFrom(this.pegs);
      }

      this.pegs.relocate(this.path[this.pathLength - 1], hole);
      this.path[this.pathLength++] = hole;
      // with no jump left the chain ends by itself
      for(int direction = 0; direction < 6; ++direction) {
         byte next = neighbour(hole, direction, 2);
         if(next >= 0 && !contains(this.path, this.pathLength, next) && canJump(this.path[0], hole, next)) {
            return;
         }
      }

      sendMove();
   }

   private void sendMove() {
      this.inputEnabled = false;
      this.game.sendBytes(PacketFactory.build(27, (byte)1, this.currentPlayer, (short)this.pathLength, this.path, (short)0, new int[0]));
      this.pathLength = 0;
   }

   private byte holeAt(int x, int y) {
      for(byte hole = 0; hole < 121; ++hole) {
         int dx = x - this.holeX[hole];
         int dy = y - this.holeY[hole];
         if(dx * dx + dy * dy <= PEG_RADIUS * PEG_RADIUS) {
            return hole;
         }
      }

      return -1;
   }

   @Override
   public final void update(Graphics graphics) {
      this.paint(graphics);
   }

   @Override
   public final void paint(Graphics graphics) {
      Graphics g = this.game.offscreenGraphics;
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(BACKGROUND);
      g.fillRect(0, 0, this.getSize().width, this.getSize().height);
      // the star: two big triangles through the tips, a fifth wider than the holes
      g.setColor(BOARD_COLOR);
      for(int first = 0; first < 2; ++first) {
         int[] xs = new int[3];
         int[] ys = new int[3];
         for(int i = 0; i < 3; ++i) {
            byte tip = TIPS[first + 2 * i];
            xs[i] = BOARD_X + (this.holeX[tip] - BOARD_X) * 6 / 5;
            ys[i] = BOARD_Y + (this.holeY[tip] - BOARD_Y) * 6 / 5;
         }

         g.fillPolygon(xs, ys, 3);
      }

      for(int i = 1; i < this.pathLength; ++i) {
         g.setColor(Color.white);
         g.drawLine(this.holeX[this.path[i - 1]], this.holeY[this.path[i - 1]], this.holeX[this.path[i]], this.holeY[this.path[i]]);
      }

      for(byte hole = 0; hole < 121; ++hole) {
         int x = this.holeX[hole];
         int y = this.holeY[hole];
         if(this.homeOf[hole] != -1) {
            g.setColor(PEG_COLORS[this.homeOf[hole]]);
            g.drawOval(x - 7, y - 7, 14, 14);
         }

         g.setColor(Color.darkGray);
         g.fillOval(x - 4, y - 4, 8, 8);
         byte cell = this.pegs.slotToCell[hole];
         if(cell != -1) {
            g.setColor(PEG_COLORS[cell / 10]);
            g.fillOval(x - PEG_RADIUS + 1, y - PEG_RADIUS + 1, 2 * PEG_RADIUS - 2, 2 * PEG_RADIUS - 2);
            g.setColor(Color.gray);
            g.drawOval(x - PEG_RADIUS + 1, y - PEG_RADIUS + 1, 2 * PEG_RADIUS - 2, 2 * PEG_RADIUS - 2);
         }

         if(this.pathLength > 0 && hole == this.path[this.pathLength - 1] || hole == this.lastFrom || hole == this.lastTo) {
            g.setColor(this.pathLength > 0 && hole == this.path[this.pathLength - 1] ? Color.cyan : Color.orange);
            g.drawOval(x - PEG_RADIUS, y - PEG_RADIUS, 2 * PEG_RADIUS, 2 * PEG_RADIUS);
            g.drawOval(x - PEG_RADIUS - 1, y - PEG_RADIUS - 1, 2 * PEG_RADIUS + 2, 2 * PEG_RADIUS + 2);
         }
      }

      // one box per seat: picture, name, rating and peg colour; the seat at the turn is white
      for(byte seat = 0; seat < 6; ++seat) {
         int y = seat * 80;
         Player player = this.table.players[seat];
         g.setColor(seat == this.ownSeat && this.winner == -1 ? Color.white : Color.lightGray);
         g.fill3DRect(PANEL_X, y, GameConfig.width - PANEL_X, 78, true);
         if(player != null) {
            g.drawImage(Assets.suitImages[player.imageIndex], PANEL_X + 5, y + 5, 40, 50, this);
         } else {
            GraphicsUtil.drawCrossedBox(g, PANEL_X + 5, y + 5, 40, 50);
         }

         g.setColor(PEG_COLORS[seat]);
         g.fillOval(PANEL_X + 17, y + 59, 16, 16);
         g.setColor(Color.gray);
         g.drawOval(PANEL_X + 17, y + 59, 16, 16);
         g.setFont(smallFont);
         g.setColor(Color.black);
         g.drawString(player == null ? "(empty)" : player.label, PANEL_X + 50, y + 18);
         g.drawString("Rating: " + this.seatScores[seat], PANEL_X + 50, y + 36);
         if(seat == this.currentPlayer && !this.partnerMode) {
            g.setColor(Color.red);
            g.drawString("You", PANEL_X + 50, y + 54);
         }
      }

      if(this.inputEnabled) {
         g.setFont(smallFont);
         g.setColor(Color.black);
         g.drawString(this.pathLength < 2 ? "Your turn: pick a peg, then a hole." : "Jump on, or click the peg to stop.", 5, GameConfig.height - 8);
      }

      if(this.winner != -1) {
         AbstractGamePanel.drawResult(g, getSeatName(this.winner));
      }

      graphics.drawImage(this.game.logStream, 0, 0, this);
   }

   @Override
   public final void startRound() {
      // kind 12 has no round message: a game opens with nextTurn (server type 59)
   }

   @Override
   public final void playCard(byte seatFrom, byte seatTo) {
      // a watcher who takes a seat only changes the names beside the board
      repaint();
   }

   @Override
   public final synchronized void onSeatChanged(byte seat) {
      // a player who left is skipped in the turn order; his pegs stay where they stand
      if(seat < 0 || seat >= 6) {
         return;
      }

      this.seated[seat] = false;
      if(seat == this.ownSeat && this.winner == -1) {
         this.ownSeat = nextSeated(seat + 1);
         this.inputEnabled = isMyTurn();
      }

      repaint();
   }

   @Override
   public final void refresh() {
      this.inputEnabled = false;
      if(this.backgroundImage != null) {
         this.backgroundImage.flush();
      }

      this.backgroundImage = null;
   }
}
