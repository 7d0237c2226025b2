/*
 * Holds an 8 by 8 Othello-style position as two bitboards plus the side to move, and generates,
 * applies and undoes moves on it. getMoves asks isValidMove about every cell, and isValidMove
 * probes all eight directions through countFlips without flipping. applyMove calls countFlips
 * again with flipping on and then hands the turn over. Undo depends on the Square keeping a saved
 * board. equals and hashCode use exactly the two bitboards and the turn.
 */
package client;

import app.GameUtils;
import java.util.ArrayList;

final class Board {
   final OthelloPanel game;
   /**
    * Bit row*8+column of bits[0] marks a disc of player 0 and the same bit of bits[1] a disc of
    * player 1; setCell never leaves both bits set, and neither set means empty.
    */
   long[] bits;
   /**
    * Player to move, 0 or 1; applyMove flips it, and so does undoing a pass.
    */
   byte turn;

   Board(OthelloPanel game) {
      this.game = game;
      this.bits = new long[]{0L, 0L};
   }

   /**
    * Cells are indexed column first, as cells[column][row], and any value other than 0 or 1 is
    * stored as empty.
    */
   Board(OthelloPanel game, byte[][] cells, byte turn) {
      this.game = game;
      this.bits = new long[]{0L, 0L};

      for(int column = 0; column < 8; ++column) {
         for(int row = 0; row < 8; ++row) {
            this.setCell(column, row, cells[column][row]);
         }
      }

      this.turn = turn;
   }

   final void copyFrom(Board other) {
      // A null source leaves this board unchanged.
      if(other == null) {
         return;
      }

      this.bits[0] = other.bits[0];
      this.bits[1] = other.bits[1];
      this.turn = other.turn;
   }

   final void applyMove(Square square) {
      // A Square with index -1 is a pass: no disc is placed and only the turn changes.
      if(square.index != -1) {
         for(byte dx = -1; dx <= 1; ++dx) {
            for(byte dy = -1; dy <= 1; ++dy) {
               // The dx = dy = 0 probe looks at the square itself, so it turns over no other disc.
               this.countFlips(this.turn, square.column(), square.row(), dx, dy, (byte)1);
            }
         }
      }

      this.turn = OthelloPanel.opponentOf(this.turn);
   }

   @Override
   public final boolean equals(Object obj) {
      if(!(obj instanceof Board)) {
         return false;
      }

      Board other;
      return (other = (Board)obj).bits[0] == this.bits[0] && other.bits[1] == this.bits[1] && other.turn == this.turn;
   }

   // Walks over opponent discs in one direction; only a run closed by the player's own disc counts,
   // and with flip set the run is turned over starting at the given square.
   private byte countFlips(byte player, byte column, byte row, byte dx, byte dy, byte flip) {
      byte x = column;
      byte y = row;
      int opponent = player == 0?1:0;
      byte count = 0;

      while(true) {
         int nextX = x + dx;
         int nextY = y + dy;
         // Running off the board before the run of opponent discs ends leaves the run open, so it
         // counts for nothing.
         if(!(nextX >= 0 && nextX <= 7 && nextY >= 0 && nextY <= 7)) {
            return 0;
         }

         if(this.getCell(x + dx, y + dy) != opponent) {
            break;
         }

         ++count;
         x += dx;
         y += dy;
      }

      // An empty cell right after the run also leaves it open. Example: player 0 at column 2, row
      // 3, looking right over opponent discs at columns 3 and 4 with its own disc at column 5,
      // returns 2.
      if(this.getCell(x + dx, y + dy) == -1) {
         return 0;
      }

      if(flip != 0) {
         x = column;
         y = row;

         // i runs from 0 to count, so the starting square is set first and then the count opponent
         // discs after it.
         for(byte i = 0; i <= count; ++i) {
            this.setCell(x, y, player);
            x += dx;
            y += dy;
         }
      }

      return count;
   }

   final byte getCell(int column, int row) {
      // Example: column 3, row 2 is bit 19; player 0's bitboard is checked first.
      return (byte)(GameUtils.isBitSet(this.bits[0], (row << 3) + column)?0:(GameUtils.isBitSet(this.bits[1], (row << 3) + column)?1:-1));
   }

   @Override
   public final int hashCode() {
      // Built from the same three values that equals compares, so equal boards get equal hash
      // codes.
      return (Long.toHexString(this.bits[0]) + "|" + Long.toHexString(this.bits[1]) + "|" + Byte.toString(this.turn)).hashCode();
   }

   final ArrayList getMoves() {
      ArrayList moves = new ArrayList();

      for(byte column = 0; column < 8; ++column) {
         for(byte row = 0; row < 8; ++row) {
            if(this.isValidMove(this.turn, column, row)) {
               moves.add(new Square(this.game, this, this.turn, column, row));
            }
         }
      }

      // With no legal cell the list holds a single pass Square built without a cell, so callers
      // always get at least one move.
      if(moves.size() == 0) {
         moves.add(new Square(this.game, this, this.turn));
      }

      return moves;
   }

   final boolean isValidMove(byte player, byte column, byte row) {
      // Occupied cells are never legal; an empty one is legal once any direction would flip at
      // least one disc.
      if(this.getCell(column, row) != -1) {
         return false;
      }

      for(byte dx = -1; dx <= 1; ++dx) {
         for(byte dy = -1; dy <= 1; ++dy) {
            if(this.countFlips(player, column, row, dx, dy, (byte)0) > 0) {
               return true;
            }
         }
      }

      return false;
   }

   private void setCell(int column, int row, byte owner) {
      if(owner == 0) {
         this.bits[0] = GameUtils.withBit(this.bits[0], (row << 3) + column, true);
         this.bits[1] = GameUtils.withBit(this.bits[1], (row << 3) + column, false);
      } else if(owner == 1) {
         this.bits[0] = GameUtils.withBit(this.bits[0], (row << 3) + column, false);
         this.bits[1] = GameUtils.withBit(this.bits[1], (row << 3) + column, true);
      } else {
         this.bits[0] = GameUtils.withBit(this.bits[0], (row << 3) + column, false);
         this.bits[1] = GameUtils.withBit(this.bits[1], (row << 3) + column, false);
      }

   }

   /**
    * Restores the board saved in the square. A pass restores only the turn.
    */
   final void undoMove(Square square) {
      if(square.index != -1) {
         this.copyFrom(square.bits);
      } else {
         this.turn = OthelloPanel.opponentOf(this.turn);
      }
   }
}
