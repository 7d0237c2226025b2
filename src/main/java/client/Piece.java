/*
 * Holds one falling piece as four row masks with one nibble per column, plus a grid position and a
 * rotation step. tryMoveWithCells tests a candidate shape at an offset against the owner field's
 * width, floor and occupied cells, and moves the piece only if every set cell fits. sendState
 * packs the piece into the board's shared packet and sends it as function 1, in the order endRound
 * reads.
 */
package client;

import app.PacketFactory;
import java.awt.Point;

final class Piece {

   private PlayerField owner;
   // piece type, selects the rotation rule
   byte state;
   /**
    * y is the row of cells[0]; cells[1] to cells[3] lie one, two and three rows lower.
    */
   Point position;
   byte rotation;
   int[] cells;
   final GameBoardPanel board;

   public Piece(GameBoardPanel board0, PlayerField owner) {
      board = board0;
      cells = new int[4];
      this.owner = owner;
      state = 0;
      position = new Point(0, 0);
      rotation = 0;
      cells[0] = 0;
      cells[1] = 0;
      cells[2] = 0;
      cells[3] = 0;
   }

   final boolean tryMove(int p_x, int p_y) {

      return tryMoveWithCells(p_x, p_y, cells[0], cells[1], cells[2], cells[3]);

   }

   /**
    * Reports whether the given masks fit at the position shifted by (p_x, p_y), and moves the
    * piece when they do.
    */
   final boolean tryMoveWithCells(int p_x, int p_y, int cell0, int cell1, int cell2, int cell3) {

      synchronized (this) {
         boolean key_pressed = true;

         for (byte y_cell = 0; y_cell < 4; y_cell++) {

            // With position.y 5 and p_y -1, rows 4, 3, 2 and 1 are checked.
            int y = position.y + p_y - y_cell;
            int piece_val = 0;
            switch (y_cell) {
            case 0:
               piece_val = cell0;
               break;
            case 1:
               piece_val = cell1;
               break;
            case 2:
               piece_val = cell2;
               break;
            case 3:
               piece_val = cell3;
               break;
            default:
               break;
            }

            if (y < 0 && piece_val > 0) {
               key_pressed = false;
               break;
            }

            for (byte x = 0; x < 4; x++) {
               int x_cell = position.x + p_x + x;

               /////// fail because out of boundry
               if (x_cell < 0 || x_cell > owner.columns - 1) {

                  if (board.extractNibble(piece_val, x) > 0) {
                     key_pressed = false;
                     break;
                  }

               }
               // Rows above rows + 1 are skipped, so part of a piece may sit above the field.
               if (x_cell < 0 || x_cell > owner.columns - 1 || y < 0 || y > owner.rows + 1)
                  continue;

               /////// fail because overlap
               if (board.extractNibble(piece_val, x) > 0
                     && ((owner.cells[x_cell][y] > 0))) {
                  key_pressed = false;
                  break;
               }

            }

            if (key_pressed == false)
               break;
         }


         if (key_pressed == false)
            return false;

         position.x += p_x;
         position.y += p_y;
         // Each row moved down (p_y = -1) adds 1 to the owner's pending bonus.
         owner.pendingBonus -= p_y;
      }

      // Repainting happens after the lock is released.
      board.repaint();

      return true;

   }

   final void sendState() {

      board.packet.clear();
      board.packet.writeByte(owner.pendingBonus);
      board.packet.writeInt(position.x);
      board.packet.writeInt(position.y);
      board.packet.writeInts(cells);
      // The third argument is the owner field's seat number, as currentPlayer is in endRound's
      // sync reply.
      board.game.sendBytes(PacketFactory.build(29, (byte) 1,
            board.nextSeats[owner.playerIndex],
            board.packet.count, board.packet.byteParams, board.packet.intCount, board.packet.intParams));
   }
}
