/*
 * Runs the client side of a four-seat falling-block match. The local field players[0] is moved by
 * a 25 ms drop thread and by key events, while the other three fields change only through packets
 * read in endRound. Each incoming packet carries a function byte and a sender seat, and
 * previousSeats maps that seat to a field index. Grid snapshots, piece locks, row removals and
 * magic effects are then applied to that field. The drop thread and the packet reader share
 * players[0], the packet buffer and the cooldown array, and lock on players[0] when they touch
 * them. Painting goes to the room's offscreen image, which is then copied to the screen.
 */
package client;

import app.GameConfig;
import app.GameFlags;
import app.GameUtils;
import app.PacketFactory;
import app.ParamBuffer;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

final class GameBoardPanel extends AbstractGamePanel implements Runnable {

   // 玩家的场地
   private PlayerField[] players;

   // 线程对象
   private Thread thread;
   /**
    * Read by the drop loop on each tick and cleared by refresh, so the thread ends after its
    * current sleep.
    */
   private volatile boolean running;

   // 键盘监听器
   private FrameKeyListener keyHandler;

   // 游戏参数设置
   byte dropInterval;
   // magic button images
   Image[] magicImages;
   // magic costs
   byte[] magicCosts;
   // cooldown added to a magic when another player uses it
   private int[] magicScores;
   // cooldowns
   int[] magicCooldowns;
   // backgrounds
   Image[] backgroundImages;

   /**
    * One buffer serves both directions: endRound reads incoming data into it, and sync replies and
    * piece states are built in it before sending.
    */
   ParamBuffer packet;

   // all the formats of pieces
   static final int[][] pieceShapes;
   // highest piece index
   static final byte maxPieceIndex;

   // 是否等待玩家同步grid
   private boolean[] awaitingSync;

   public GameBoardPanel(final GameRoom room) {
      super(room);

      players = new PlayerField[4];
      // Counted in 25 ms drop ticks, so 15 makes the piece fall one row every 375 ms.
      dropInterval = 15;

      magicImages = new Image[5];
      // Indexed like magicImages and the button bar; a magic is enabled once players[0].charge
      // reaches its cost.
      magicCosts = new byte[] { 40, 70, 50, 50, 30 };
      // Milliseconds added to the local cooldown when another seat uses a magic; only entries 2
      // and 3 are read, in endRound.
      magicScores = new int[] { 0, 10000, 8000, 8000, 0 };
      magicCooldowns = new int[] { 0, 0, 0, 0, 0 };
      packet = new ParamBuffer(80, 32, 1);
      awaitingSync = new boolean[4];
      backgroundImages = new Image[3];
      setLayout(null);
      setSize(GameConfig.width, GameConfig.height);
      setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
      setBackground(backgroundColor);
      room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
      // The offscreen image takes the panel size, so it must be created after setSize.
      room.logStream = room.createImage(getSize().width, getSize().height);
      room.offscreenGraphics = room.logStream.getGraphics();
      room.topPanel.add(this);
      room.lobbyPanel.hide();
      setVisible(true);
      room.focusInput();
      GameUtils.fillBooleans(awaitingSync, false);
      // Both seat maps must exist before updateSeatNeighbours fills them for four seats.
      previousSeats = new byte[4];
      nextSeats = new byte[4];
      updateCurrentPlayer();
      updateSeatNeighbours(4);
      // A malformed URL leaves the rest of the images null; paint skips null magic images.
      try {
         magicImages[0] = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/wetris-magic-1.gif"));
         magicImages[1] = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/wetris-magic-2.gif"));
         magicImages[2] = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/wetris-magic-3.gif"));
         magicImages[3] = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/wetris-magic-4.gif"));
         magicImages[4] = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/wetris-magic-5.gif"));
         backgroundImages[0] = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/wetris-bg1.jpg"));
         backgroundImages[1] = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/wetris-bg2.jpg"));
         backgroundImages[2] = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/wetris-bg3.jpg"));
      } catch (MalformedURLException e) {
      }
      // Index 0 is the local seat and gets 14 as its last argument; the three remote fields get 10
      // and sit in a row from x 170 to 390.
      players[0] = new PlayerField(this, (byte) 0, 5, 75, (byte) 10, (byte) 20, (byte) 14);
      players[1] = new PlayerField(this, (byte) 1, 170, 145, (byte) 10, (byte) 20, (byte) 10);
      players[2] = new PlayerField(this, (byte) 2, 280, 145, (byte) 10, (byte) 20, (byte) 10);
      players[3] = new PlayerField(this, (byte) 3, 390, 145, (byte) 10, (byte) 20, (byte) 10);

      running = true;

      // In partner mode no drop thread runs, so the local piece never falls on its own.
      if (partnerMode == false) {
         thread = new Thread(this);
         thread.start();
      }

      // The listener is added last, so key events never arrive before the four fields exist.
      keyHandler = new FrameKeyListener(this);

      // Add key listener.
      room.inputField.addKeyListener(keyHandler);
   }

   /**
    * Picks nibble pos from the left of the low 16 bits, with shift = (3 - pos) * 4; for f = 0x1230
    * and pos 1 the shift is 8 and the result is 2.
    */
   static byte extractNibble(int f, int pos) {
      byte shift = (byte) ((3 - pos) << 2);
      byte piece_val = (byte) ((f & (15 << shift)) >> shift);
      return piece_val;
   }

   static {
      pieceShapes = new int[][] { new int[0], { 1, 3, 21, 0, 0, 4369, 0, 0 }, { 2, 3, 22, 0, 0, 544, 544, 0 }, { 3, 4, 21, 0, 768, 13104, 0, 0 }, { 4, 4, 21, 0, 16384, 17472, 0, 0 }, { 5, 4, 21, 0, 80, 21840, 0, 0 }, { 6, 4, 21, 0, 26112, 1632, 0, 0 },
            { 7, 4, 21, 0, 1904, 30464, 0, 0 } };
      // Row 0 of pieceShapes is empty, so with eight rows the highest index is 7.
      maxPieceIndex = (byte) (pieceShapes.length - 1);
   }
/**
 * Style 3 is bold plus italic, and style 1 is bold.
 */
static Font titleFont3 = new Font("SansSerif", 3, 20);
 static Font labelFont = new Font("SansSerif", 3, 14);
 static Font smallBoldFont = new Font("SansSerif", 1, 12);
 static Font tinyFont3 = new Font("ScanSerif", 1, 10);
 private static final Color backgroundColor = new Color(0xa6, 0xca, 0xf0);

   @Override
   public final void startRound() {
   }

   @Override
   public final void endRound() throws IOException {
      game.focusInput();
      // The drop thread writes this panel's packet when this seat's piece locks, and holds
      // players[0] while it does.
      synchronized (players[0]) {
      // Each packet starts with a function byte and the sender's seat, followed by a parameter
      // block.
      byte game_func = game.inputStream.readByte();
      byte the_player = game.inputStream.readByte();
      packet.readFrom(game.inputStream);
      // Both read cursors are rewound so the handlers below start at the first byte and int.
      packet.setBytePos(0);
      packet.rewindInts(0);
      GraphicsUtil.debugPrint(5, "mode=" + game_func + "," + "the_player=" + the_player);
      
      if (GameFlags.roundCount >= 5)
         packet.dump();

      // Every function except 9 uses the_player as an index into awaitingSync and previousSeats,
      // so an out-of-range seat drops the packet.
      if (game_func != 9 && (the_player < 0 || the_player >= awaitingSync.length || the_player >= previousSeats.length))
         return;
      
      if (game_func == 9) {
         // If the local seat is empty or partner mode is on, a sync request for our own turnIndex
         // makes us wait for fresh grids from all four seats; otherwise we answer with a snapshot
         // of players[0].
         if (table.players[currentPlayer] == null || partnerMode == true) {
            if (game.currentPlayer.turnIndex == the_player)
               for (int i = 0; i < 4; i++)
                  awaitingSync[i] = true;
         } else {
            GraphicsUtil.debugPrint(0, "WetrisCTable.sendSync()");
            // Java monitors are reentrant, so taking players[0] again here does not block.
            synchronized (players[0]) {
               packet.clear();
               // The order state, cells, charge, score must match the function 10 reader below.
               packet.writeByte(players[0].state);
               packet.writeByteMatrix(players[0].cells);
               packet.writeByte(players[0].charge);
               packet.writeInt(players[0].score);
               game.sendBytes(PacketFactory.build(29, (byte) 10, currentPlayer, packet.count, packet.byteParams, packet.intCount, packet.intParams));
            }
         }
      } else if (game_func == 10) {
         // A snapshot is only taken while that seat is awaited; clearing the flag makes any repeat
         // of it ignored.
         if (!awaitingSync[the_player])
            return;

         awaitingSync[the_player] = false;
         // Maps the sender's seat to the index of the field that shows it.
         byte playerowner = previousSeats[the_player];

         players[playerowner].state = packet.readByte();
         packet.readByteMatrix(players[playerowner].cells);
         players[playerowner].charge = packet.readByte();
         players[playerowner].score = packet.readInt();
         repaint();
         return;
      } else if (game_func == 1) {
         // Locks from a seat we await are dropped, since its snapshot will overwrite that field's
         // cells.
         if (awaitingSync[the_player])
            return;

         // Outside partner mode our own lock messages are skipped because the drop thread and keys
         // already drive the local field.
         if (the_player == currentPlayer && partnerMode == false)
            return;

         // Read in the order Piece.sendState writes: pending bonus, x, y, four row masks.
         players[previousSeats[the_player]].pendingBonus = packet.readByte();
         players[previousSeats[the_player]].activePiece.position.x = packet.readInt();
         players[previousSeats[the_player]].activePiece.position.y = packet.readInt();
         packet.readInts(players[previousSeats[the_player]].activePiece.cells);
         players[previousSeats[the_player]].lockPiece();
         repaint();
         return;
      } else if (game_func == 2) {
         if (awaitingSync[the_player])
            return;
         if (the_player == currentPlayer && partnerMode == false)
            return;

         players[previousSeats[the_player]].skillRemoveRows();
      } else if (game_func == 4) {
         if (awaitingSync[the_player])
            return;
         // Only a first byte of -1 applies the magic. When another seat used it, 8000 ms go onto
         // magicCooldowns[2], which blocks rotation in handleKeyPressed.
         if (packet.byteParams[0] == -1) {
            if (the_player != currentPlayer && partnerMode == false)
               magicCooldowns[2] += magicScores[2];
            if (the_player == currentPlayer && partnerMode == false)
               return;
            players[previousSeats[the_player]].useSkillTwo();
            return;
         } else {
            return;
         }
      } else if (game_func == 5) {
         if (awaitingSync[the_player])
            return;
         if (packet.byteParams[0] == -1) {
            if (the_player != currentPlayer && partnerMode == false)
               magicCooldowns[3] += magicScores[3];
            if (the_player == currentPlayer && partnerMode == false)
               return;
            players[previousSeats[the_player]].useSkillThree();
            return;
         } else {
            return;
         }
      } else if (game_func == 6) {
         if (awaitingSync[the_player])
            return;
         // A first byte of 0 maps to syncGrid(1) and 2 maps to syncGrid(3); other values do
         // nothing.
         if (packet.byteParams[0] == 0) {
            if (currentPlayer == the_player && partnerMode == false)
               return;
            players[previousSeats[the_player]].syncGrid((byte) 1);
            return;
         } else if (packet.byteParams[0] == 2) {
            if (currentPlayer == the_player && partnerMode == false)
               return;
            players[previousSeats[the_player]].syncGrid((byte) 3);
            return;
         }
      } else {
         return;
      }
      }
   }

   @Override
   public final void playCard(byte cardOwener, byte card) {

   }

   @Override
   public final synchronized void nextTurn() throws IOException {
      // The two header bytes are read and discarded; only the parameter block is kept.
      game.inputStream.readByte();
      game.inputStream.readByte();
      packet.readFrom(game.inputStream);
      packet.setBytePos(0);
      packet.rewindInts(0);
      repaint();
   }

   @Override
   public final void paint(Graphics g) {
      // The whole buffer is refilled each time, which update relies on.
      game.offscreenGraphics.setColor(backgroundColor);
      game.offscreenGraphics.fillRect(0, 0, getSize().width, getSize().height);
      game.offscreenGraphics.setColor(Color.black);

      if (players[0] != null)
         players[0].paint(game.offscreenGraphics);

      if (players[1] != null)
         players[1].paint(game.offscreenGraphics);

      if (players[2] != null)
         players[2].paint(game.offscreenGraphics);

      if (players[3] != null)
         players[3].paint(game.offscreenGraphics);

      // draw magic buttons
      Graphics g3 = game.offscreenGraphics;

      try {
         g3.setColor(Color.lightGray);
         g3.fill3DRect(165, 0, 335, 70, true);

         for (byte m = 0; m < magicCosts.length; m++) {
            // Buttons are 50 pixels apart: x is 180, 230, 280, 330 and 380.
            int current_x = 180 + (m) * 50;

            // enable
            if (players[0].charge >= magicCosts[m]) {
               g3.setColor(Color.lightGray);
               g3.fill3DRect(current_x - 1, 9, 42, 42, true);
            }
            // disable
            else {
               g3.setColor(Color.white);
               g3.drawRect(current_x - 1, 9, 42, 42);
            }

            if (magicImages[m] != null)
               g3.drawImage(magicImages[m], current_x, 10, null);

            g3.setColor(Color.black);
            g3.setFont(AbstractGamePanel.font9);

            if (players[0].charge >= magicCosts[m])
               g3.drawString("F" + Integer.toString(m + 1), current_x, 17);

         }
      } catch (Exception ex) {
      }

      // The buffer is copied to the screen even if drawing the bar threw.
      g.drawImage(game.logStream, 0, 0, this);
   }

   @Override
   public final void refresh() {
      // Stops key input first, then ends the drop loop.
      game.inputField.removeKeyListener(keyHandler);
      running = false;
   }

   @Override
   public final void onSeatChanged(byte currentplayer) {
   }

   @Override
   public final void run() {
      byte dropped = 0;
      int mv = 0;
      Thread.currentThread();

      while (running) {

         GameUtils.sleepMillis(25);
         synchronized (players[0]) {
         // Each tick takes 25 ms off every cooldown, so 8000 ms lasts 320 ticks. A value pushed
         // below zero is reset to 0 on the next tick.
         for(byte i = 0; i < magicCooldowns.length; i++) {
        	 if (magicCooldowns[i] > 0)
        		 magicCooldowns[i] -= 25;
        	 else
        		 magicCooldowns[i] = 0;
         }
         }
         synchronized (players[0]) {

            // Falling pauses in state 2, but cooldowns keep running.
            if (players[0].state == 2) {
               continue;
            }

            // skip the repaint until the drop interval passes, unless the piece is pushed down
            if (++dropped < dropInterval && players[0].finished == false) {
               continue;
            }

            dropped = 0;

            // Falling lowers y; a step that fails locks the piece in place.
            if (!players[0].activePiece.tryMove(0, -1))
               players[0].lockPiece();
         }

         // Only the local field's area is repainted.
         repaint(0, 0, 150, 360);

      }

   }

   // handle key pressed
   final void handleKeyPressed(KeyEvent ke) {
      int kc = ke.getKeyCode();

      if (players[0].state == 2)
         return;

      if (kc == 38) {// up
         // Rotation is blocked while cooldown 2, set when another seat uses that magic, is
         // running.
         if (magicCooldowns[2] > 0)return;
         Piece v = players[0].activePiece;
         int p1 = 0;
         int p2 = 0;
         int p3 = 0;
         int p4 = 0;

         synchronized (v) {
            if (v.state == 1) {
               if (v.rotation == 0) {
                  // For the long piece at rotation 0 or 2, row 1 becomes column 1: x=3 goes to row
                  // 0, x=2 to row 1, x=1 stays in row 2 and x=0 goes to row 3.
                  p1 = (v.cells[1] & 0xf) << 8;
                  p2 = (v.cells[1] & 0xf0) << 4;
                  p3 = (v.cells[1] & 0xf00);
                  p4 = (v.cells[1] & 0xf000) >> 4;

                  // try move
                  if (!v.tryMoveWithCells(0, 1, p1, p2, p3, p4))
                     return;
               } else if (v.rotation == 1) {
                  p1 = 0;
                  // At rotation 1 or 3, column 1 of rows 0 to 3 is gathered back into row 1 from
                  // left to right.
                  p2 = ((v.cells[0] & 0xf00) << 4 | (v.cells[1] & 0xf00) | (v.cells[2] & 0xf00) >> 4 | (v.cells[3] & 0xf00) >> 8);
                  p3 = 0;
                  p4 = 0;

                  // try move
                  if (!v.tryMoveWithCells(-1, -1, p1, p2, p3, p4))
                     return;
               } else if (v.rotation == 2) {
                  p1 = (v.cells[1] & 0xf) << 8;
                  p2 = (v.cells[1] & 0xf0) << 4;
                  p3 = (v.cells[1] & 0xf00);
                  p4 = (v.cells[1] & 0xf000) >> 4;

                  // try move
                  if (!v.tryMoveWithCells(1, 0, p1, p2, p3, p4))
                     return;
               } else if (v.rotation == 3) {
                  p1 = 0;
                  p2 = ((v.cells[0] & 0xf00) << 4 | (v.cells[1] & 0xf00) | (v.cells[2] & 0xf00) >> 4 | (v.cells[3] & 0xf00) >> 8);
                  p3 = 0;
                  p4 = 0;

                  // try move
                  if (!v.tryMoveWithCells(0, 0, p1, p2, p3, p4))
                     return;
               }
            } else if (v.state == 2) {
               // Turns the 2x2 block at rows 1–2, columns 1–2 a quarter turn, with no call to
               // tryMoveWithCells.
               p1 = 0;
               p2 = ((v.cells[1] & 0xf0) << 4 | v.cells[2] & 0xf0);
               p3 = ((v.cells[1] & 0xf00) | (v.cells[2] & 0xf00) >> 4);
               p4 = 0;
            } else if (v.state >= 3 && v.state <= 7) {
               // Turns the 3x3 block: new row 0 is old column 2, row 1 is column 1, row 2 is
               // column 0, and row 3 is cleared. A cell at row 0, column 2 ends at row 0, column
               // 0.
               p1 = ((v.cells[0] & 0xf0) << 8 | (v.cells[1] & 0xf0) << 4 | v.cells[2] & 0xf0);
               p2 = ((v.cells[0] & 0xf00) << 4 | (v.cells[1] & 0xf00) | (v.cells[2] & 0xf00) >> 4);
               p3 = ((v.cells[0] & 0xf000) | (v.cells[1] & 0xf000) >> 4 | (v.cells[2] & 0xf000) >> 8);
               p4 = 0;

               // try move
               if (!v.tryMoveWithCells(0, 0, p1, p2, p3, p4))
                  return;
            }

            // A failed test has already returned, so rotation only advances for a turn that fits;
            // for the long piece it picks the next branch.
            v.rotation = (byte) ((v.rotation + 1) % 4);

            // apply the changes
            v.cells[0] = p1;
            v.cells[1] = p2;
            v.cells[2] = p3;
            v.cells[3] = p4;
         }

         v.board.repaint();

      } else if (kc == 37)// left
         players[0].activePiece.tryMove(-1, 0);

      else if (kc == KeyEvent.VK_RIGHT)
         players[0].activePiece.tryMove(1, 0);

      else if (kc == KeyEvent.VK_DOWN)
         players[0].finished = true;

      else if (kc == KeyEvent.VK_F1) {
         players[0].skillRemoveRows();
      } else if (kc == KeyEvent.VK_F3) {
         players[0].useSkillTwo();
      } else if (kc == KeyEvent.VK_F4) {
         players[0].useSkillThree();
      } else if (kc == KeyEvent.VK_F5) {
         players[0].syncGrid((byte) 0);
      }
   }

   // handle key released
   final void handleKeyReleased(KeyEvent ke) {
      int kc;
      if ((kc = ke.getKeyCode()) == KeyEvent.VK_DOWN) {
         // Releasing the key brings back the normal drop rate.
         players[0].finished = false;
      }
   }

@Override
public final void update(Graphics g) {
	// AWT's default update clears the background first; calling paint directly avoids that
	// flicker, since paint fills the whole buffer.
	this.paint(g);
}
}
