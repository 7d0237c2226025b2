/*
 * Draws one tile picture, cut from a grid of 24 by 32 cells in the board's tile images, at a
 * screen point for any of four sides. The constructor also widens the board's tileCounts entry for
 * its cell, so that index 0 holds the smallest value seen and index 1 the largest. Both draw
 * methods do nothing until the board has all four images. Side 2 reads the upright image and is
 * the only side that stores its screen rectangle in bounds. Sides 0, 1 and 3 read the three
 * filtered images, and sides 1 and 3 swap width and height.
 */
package client;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

final class DiscSprite {
   final MahjongPanel board;
   short value;
   byte row;
   byte column;
   /**
    * Picks the grid cell: column frame % 9, row frame / 9.
    */
   byte frame;
   byte variant;
   Rectangle bounds;

   public DiscSprite(MahjongPanel board, short value, byte row, byte column, byte frame) {
      this.board = board;
      this.bounds = new Rectangle();
      this.value = value;
      this.row = row;
      this.column = column;
      this.frame = frame;
      // row and column are 1-based here, so row 1, column 1 updates tileCounts[0][0].
      if(board.tileCounts[row - 1][column - 1][0] > value) {
         board.tileCounts[row - 1][column - 1][0] = value;
      }

      if(board.tileCounts[row - 1][column - 1][1] < value) {
         board.tileCounts[row - 1][column - 1][1] = value;
      }

   }

   /**
    * (x, y) is the bottom-left corner for side 2, the top-right for side 0, the top-left for side
    * 3 and the bottom-right for side 1. kind 0 draws the frame's own cell, kinds 1 and 2 draw
    * fixed areas of the images instead, and any other kind draws nothing.
    */
   final void draw(Graphics graphics, int x, int y, byte side, byte kind) {
      if(this.board.tileImage != null && this.board.tileImageFilteredA != null && this.board.tileImageFilteredB != null && this.board.tileImageFilteredC != null) {
         if(kind == 0) {
            if(side == 2) {
               this.bounds.x = x;
               this.bounds.y = y - 32;
               this.bounds.width = 24;
               this.bounds.height = 32;
               // Example: frame 20 is column 2, row 2, so the source spans x 48 to 72 and y 64 to
               // 96.
               graphics.drawImage(this.board.tileImage, x, y - 32, x + 24, y, this.frame % 9 * 24, (this.frame / 9 << 5) + 0, this.frame % 9 * 24 + 24, (this.frame / 9 << 5) + 32, (ImageObserver)null);
            } else if(side == 0) {
               // Here the source cell is counted back from the far end, at column 8 minus frame %
               // 9 and row 4 minus frame / 9, so frame 0 reads column 8, row 4.
               graphics.drawImage(this.board.tileImageFilteredC, x - 24, y, x, y + 32, (8 - this.frame % 9) * 24 + 1, (4 - this.frame / 9 << 5) + 2, (8 - this.frame % 9) * 24 + 24 + 1, (4 - this.frame / 9 << 5) + 32 + 2, (ImageObserver)null);
            } else if(side == 3) {
               // Side 3 swaps the axes: the frame's row picks the source x range and its column
               // picks the y range.
               graphics.drawImage(this.board.tileImageFilteredB, x, y, x + 32, y + 24, (4 - this.frame / 9 << 5) + 1, this.frame % 9 * 24, (4 - this.frame / 9 << 5) + 32 + 1, this.frame % 9 * 24 + 24, (ImageObserver)null);
            } else if(side == 1) {
               graphics.drawImage(this.board.tileImageFilteredA, x - 32, y - 24, x, y, this.frame / 9 << 5, (8 - this.frame % 9) * 24 + 1, (this.frame / 9 << 5) + 32, (8 - this.frame % 9) * 24 + 24 + 1, (ImageObserver)null);
            }
         } else if(kind == 1) {
            if(side == 2) {
               graphics.drawImage(this.board.tileImage, x, y - 16, x + 24, y, 192, 144, 216, 160, (ImageObserver)null);
            } else if(side == 0) {
               graphics.drawImage(this.board.tileImageFilteredC, x - 24 - 1, y - 2, x, y + 16, 0, 0, 25, 18, (ImageObserver)null);
            } else if(side == 3) {
               graphics.drawImage(this.board.tileImageFilteredB, x, y, x + 16, y + 24, 0, 192, 16, 216, (ImageObserver)null);
            } else if(side == 1) {
               graphics.drawImage(this.board.tileImageFilteredA, x - 16, y - 24 - 1, x, y, 144, 0, 160, 25, (ImageObserver)null);
            }
         } else if(kind == 2) {
            if(side == 2) {
               graphics.drawImage(this.board.tileImage, x, y - 32, x + 24, y, 168, 128, 192, 160, (ImageObserver)null);
            } else if(side == 0) {
               graphics.drawImage(this.board.tileImageFilteredC, x - 24, y, x, y + 32, 25, 2, 49, 34, (ImageObserver)null);
            } else if(side == 3) {
               graphics.drawImage(this.board.tileImageFilteredB, x, y, x + 32, y + 24, 0, 168, 32, 192, (ImageObserver)null);
            } else if(side == 1) {
               graphics.drawImage(this.board.tileImageFilteredA, x - 32, y - 24, x, y, 128, 25, 160, 49, (ImageObserver)null);
            }
         }

      }
   }

   /**
    * Scales the 24 by 32 tile and truncates each side, so scale 0.75 gives 18 by 24. Unlike the
    * other overload it takes no kind and always draws the frame's own cell.
    */
   final void draw(Graphics graphics, int x, int y, byte side, byte kind, float scale) {
      int height = (int)(scale * 32.0F);
      int width = (int)(scale * 24.0F);
      if(this.board.tileImage != null && this.board.tileImageFilteredC != null && this.board.tileImageFilteredA != null && this.board.tileImageFilteredB != null) {
         if(side == 2) {
            this.bounds.x = x;
            this.bounds.y = y - height;
            this.bounds.width = width;
            this.bounds.height = height;
            graphics.drawImage(this.board.tileImage, x, y - height, x + width, y, this.frame % 9 * 24, this.frame / 9 << 5, this.frame % 9 * 24 + 24, (this.frame / 9 << 5) + 32, (ImageObserver)null);
         } else if(side == 0) {
            graphics.drawImage(this.board.tileImageFilteredC, x - width, y, x, y + height, (8 - this.frame % 9) * 24 + 1, (4 - this.frame / 9 << 5) + 2, (8 - this.frame % 9) * 24 + 24 + 1, (4 - this.frame / 9 << 5) + 32 + 2, (ImageObserver)null);
         } else if(side == 3) {
            // Sides 3 and 1 use height as the on-screen width, which keeps the turned shape.
            graphics.drawImage(this.board.tileImageFilteredB, x, y, x + height, y + width, (4 - this.frame / 9 << 5) + 1, this.frame % 9 * 24, (4 - this.frame / 9 << 5) + 32 + 1, this.frame % 9 * 24 + 24, (ImageObserver)null);
         } else if(side == 1) {
            graphics.drawImage(this.board.tileImageFilteredA, x - height, y - width, x, y, this.frame / 9 << 5, (8 - this.frame % 9) * 24 + 1, (this.frame / 9 << 5) + 32, (8 - this.frame % 9) * 24 + 24 + 1, (ImageObserver)null);
         }

      }
   }
}
