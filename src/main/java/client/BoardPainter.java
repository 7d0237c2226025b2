/*
 * Holds the letter, colour state and square type of a 15x15 word-game board, and paints it cell by
 * cell onto a Graphics context. The constructor lays out the square types and precomputes each
 * cell's pixel origin. pixelToCell maps a mouse point back to grid indices, and clearCells empties
 * the board. paintBoard draws either a tile with its letter and value, or the bare coloured
 * square, using glyphs and values from the owner panel's letterTable indexed by the byte stored in
 * cellLetters.
 */
package client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

final class BoardPainter
{
  /**
   * Supplies letterTable, whose symbols, charPair and values arrays are indexed by cellLetters
   * entries.
   */
  private CrosswordPanel owner;
  /**
   * Loop counters shared as fields by the constructor and paintBoard; clearCells declares its own
   * local counters instead.
   */
  private byte row;
  private byte col;

  // index into the letter set
  // -1 indicates empty cell
  public byte[][] cellLetters = new byte[15][15];  

  private char[] stars = new char[2];

  // indicates the cell type (board square colour)
  public static final byte[][] cellTypes = new byte[15][15];

  // x and y coord for each cell
  private static int[][] cellX = new int[15][15];
  private static int[][] cellY = new int[15][15];

  // tile colour: 1 = white, 2 = yellow, 3 = black
  public byte[][] cellStates = new byte[15][15];

  // Fonts for drawing on the Graphics object
  private static Font letterFont = new Font("FixedLength", Font.BOLD, 16);
  private static Font numberFont = new Font("SansSerif", Font.PLAIN, 9);

  /**
   * Constructor
   *
   * @param owner   Panel that owns the board.
   */
  public BoardPainter(CrosswordPanel owner) {
    this.owner = owner;
    // Runs before the layout loops so every cell starts with letter -1 (empty) and state 0.
    this.clearCells();

    // init board
    for (row = 0; row < 15; row++) {
      for (col = 0; col < 15; col++) {
        // cellTypes is static, so each new BoardPainter rewrites the one shared layout; type 1 is
        // the plain green square, and the assignments below overwrite it.
        cellTypes[row][col] = 1;
      }
    }

    stars[0] = '*';
    stars[1] = '*';

    // center piece 
    cellTypes[7][7] = 2;
 
    // red squares
    cellTypes[0][0] = 6;
    cellTypes[0][7] = 6;
    cellTypes[7][0] = 6;
    cellTypes[7][14] = 6;
    cellTypes[0][14] = 6;
    cellTypes[14][0] = 6;
    cellTypes[14][7] = 6;
    cellTypes[14][14] = 6;

    // pink squares
    cellTypes[1][1] = 5;
    cellTypes[1][13] = 5;
    cellTypes[1][1] = 5;
    cellTypes[1][13] = 5;
    cellTypes[2][2] = 5;
    cellTypes[2][12] = 5;
    cellTypes[3][3] = 5;
    cellTypes[3][11] = 5;
    cellTypes[4][4] = 5;
    cellTypes[4][10] = 5;
    cellTypes[5][5] = 5;
    cellTypes[5][9] = 5;
    cellTypes[9][5] = 5;
    cellTypes[9][9] = 5;
    cellTypes[10][4] = 5;
    cellTypes[10][10] = 5;
    cellTypes[11][3] = 5;
    cellTypes[11][11] = 5;
    cellTypes[12][2] = 5;
    cellTypes[12][12] = 5;
    cellTypes[13][1] = 5;
    cellTypes[13][13] = 5;

    // light grey squares
    cellTypes[0][3] = 3;
    cellTypes[0][11] = 3;
    cellTypes[2][6] = 3;
    cellTypes[2][8] = 3;
    cellTypes[3][0] = 3;
    cellTypes[3][7] = 3;
    cellTypes[3][14] = 3;
    cellTypes[6][2] = 3;
    cellTypes[6][6] = 3;
    cellTypes[6][8] = 3;
    cellTypes[6][12] = 3;
    cellTypes[7][3] = 3;
    cellTypes[7][11] = 3;
    cellTypes[8][2] = 3;
    cellTypes[8][6] = 3;
    cellTypes[8][8] = 3;
    cellTypes[8][12] = 3;
    cellTypes[11][0] = 3;
    cellTypes[11][7] = 3;
    cellTypes[11][14] = 3;
    cellTypes[12][6] = 3;
    cellTypes[12][8] = 3;
    cellTypes[14][3] = 3;
    cellTypes[14][11] = 3;

    // cyan squares
    cellTypes[1][5] = 4;
    cellTypes[1][9] = 4;
    cellTypes[5][1] = 4;
    // Later assignments in this sequence win, so (5,5), (5,9), (9,5) and (9,9), set to 5 in the
    // pink block, end as 4.
    cellTypes[5][5] = 4;
    cellTypes[5][9] = 4;
    cellTypes[5][13] = 4;
    cellTypes[9][1] = 4;
    cellTypes[9][5] = 4;
    cellTypes[9][9] = 4;
    cellTypes[9][13] = 4;
    cellTypes[13][5] = 4;
    cellTypes[13][9] = 4;

    // precalc cell coords 
    for (row = 0; row < 15; row++) {
      for (col = 0; col < 15; col++) {
        // Cells are 21 px apart, with the first index moving horizontally from x=90 and the second
        // vertically from y=0; cell [3][5] starts at (153, 105), and paintBoard fills 20 px of it,
        // leaving a 1 px gap.
        cellX[row][col] = 90 + row * 21;
        cellY[row][col] = 0 + col * 21;
      }
    }
  } /* end constructor */

  /**
   * Converts a set of x,y pixel coordinates to a game cell.
   *           
   * @return    true on success, false if the point is out of bounds.
   */
  public final boolean pixelToCell(int x, int y, byte[] coords) {

    final int minX, maxX, minY, maxY;   
    minX = 90;
    maxX = 404;
    minY = 0;
    maxY = 314;

    // Points outside the board return false and leave coords untouched.
    if (x < minX || x > maxX || y < minY || y > maxY) {
      return false;
    }

    // coords must hold at least two bytes; dividing by the 21 px pitch gives the indices in the
    // constructor's layout, so (300, 50) yields {10, 2}.
    coords[0] = (byte) ((x - minX) / 21);
    coords[1] = (byte) ((y - minY) / 21);
    return true;

  } /* end pixelToCell */

  /**
   * Reset cell vars and empty cells for a new game.
   */
  public final synchronized void clearCells() {
    for (byte row=0; row < 15; row++) {
      for (byte col=0; col < 15; col++) {
        // -1 marks an empty cell, which paintBoard draws as a bare square instead of a tile.
        cellLetters[row][col] = -1;
        cellStates[row][col] = 0;
      }
    }
  } /* end clearCells */

  /**
   * Paints the crossword board onto the image buffer.
   *
   * @g         Context to draw.
   */
  public final synchronized void paintBoard(Graphics g)  {

    // Holding the instance lock keeps clearCells from emptying the arrays partway through a paint.
    for (row=0; row < 15; row++) {
      for (col=0; col < 15; col++) {
        // convenience vars
        final int x = cellX[row][col];
        final int y = cellY[row][col];
        final int width = 10;
        final int height = width;
        final int centerX = x + 10;
        final int centerY = y + 10;
        int drawX = 0;
        int drawY = 0;
        
        // position tile on filled cell
        if (this.cellLetters[row][col] >= 0) {    
          // The state picks the tile face and a contrasting text colour: white or yellow with
          // black text, or black with white text.
          switch (this.cellStates[row][col]) {
            case 1:
              g.setColor(Color.white);
              g.fill3DRect(x, y, 2*width, 2*height, true);
              g.setColor(Color.black);
              break;
            case 2:
              g.setColor(Color.yellow);
              g.fill3DRect(x, y, 2*width, 2*height, true);
              g.setColor(Color.black);
              break;
            case 3:
              g.setColor(Color.black);
              g.fill3DRect(x, y, 2*width, 2*height, true);
              g.setColor(Color.white);
              break;
          }
          // draw tile text
          g.setFont(letterFont);
          // the star is drawn in red from its own character pair
          if (owner.letterTable.symbols[this.cellLetters[row][col]] == '*') {              
            g.setColor(Color.red);
            // The letter index modulo 2 selects one of the two charPair entries.
            g.drawChars(owner.letterTable.charPair, this.cellLetters[row][col]%2, 1, x+2, y+13);
          }
          else
            g.drawChars(owner.letterTable.symbols, this.cellLetters[row][col], 1, x+2, y+13);

          // draw tile value          
          g.setFont(numberFont);
          // Q and Z values start at x+10 instead of x+15, five pixels further left.
          if (owner.letterTable.symbols[this.cellLetters[row][col]] == 'Q')
            drawX = centerX;
          else if (owner.letterTable.symbols[this.cellLetters[row][col]] == 'Z')
            drawX = centerX;
          else
            drawX = x+15;
          // Baseline y+19 puts the value below the letter, whose baseline is y+13.
          drawY = y + 19;

          g.drawString(Integer.toString(owner.letterTable.values[this.cellLetters[row][col]]), drawX, drawY);
        }
        // draw the grid
        else {
          // Type codes map to colours: 1 green, 2 pink with a black star, 3 light grey, 4 cyan, 5
          // pink, 6 red; any other code fills with the colour already on g.
          switch (cellTypes[row][col]) {
            case 1:
              g.setColor(Color.green);
              g.fillRect(x, y, 2*width, 2*height);
              break;
            case 2:
              g.setColor(Color.pink);
              g.fillRect(x, y, 2*width, 2*height);
              // draw the star
              g.setColor(Color.black);
              // Two overlapping triangles of radius 10 form a six-point star; this one points up,
              // with its tip at centerY-10 and base corners at centerY+5, offset about 8 px
              // sideways (10*0.866 truncated).
              final int[] starx = {centerX, (int)(centerX + width*.866), (int)(centerX - width*.866)};
              final int[] stary = {centerY - width, (int)(centerY + .5*width), (int)(centerY + .5*width)};      
              g.fillPolygon(starx, stary, starx.length);
              // The same arrays are refilled with the mirrored triangle pointing down.
              starx[0] = centerX;
              starx[1] = (int)(centerX - width*.866);
              starx[2] = (int)(centerX + width*.866);
              stary[0] = centerY + width;
              stary[1] = (int)(centerY - .5*width);
              stary[2] = (int)(centerY - .5*width);
              g.fillPolygon(starx, stary, starx.length);
              break;
            case 3:
              g.setColor(Color.lightGray);
              g.fillRect(x, y, 2*width, 2*height);
              break;
            case 4:
              g.setColor(Color.cyan);
              g.fillRect(x, y, 2*width, 2*height);
              break;
            case 5:
              g.setColor(Color.pink);
              g.fillRect(x, y, 2*width, 2*height);
              break;
            case 6:
              g.setColor(Color.red);
              g.fillRect(x, y, 2*width, 2*height);
              break;
            default:
              g.fillRect(x, y, 2*width, 2*height);
              break;
          }
        }
      }
    }

  } /* end paintBoard */

} /* end BoardPainter */
