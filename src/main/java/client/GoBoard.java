/*
 * A Swing panel that holds a Go position in a matrix of Cells and draws it. placeStone writes a
 * stone into the matrix, then removes every opposite-colour chain left with no empty neighbour,
 * records the removed stones under the placing Cell, and repaints. For dead-stone marking,
 * toggleDeadGroup sets marked flags on a group plus same-colour groups reached across one empty
 * point; drawStone crosses those stones out and removeDeadStones takes them off the board. The
 * constructor calls setBoardSize(9), which allocates the matrices and pixel grid and resets the
 * position, so any later size change discards the stones. encodeBoard and loadBoard share a
 * one-character-per-point string layout.
 */
package client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JPanel;

import app.Assets;
import app.GameUtils;

/**
 * Per-colour arrays are indexed by a stone's colour byte; colour 0 is drawn black and encoded as
 * 'X'.
 */
final class GoBoard extends JPanel {
  final GoBoardPanel game;
  int boardSize;
  int cellSize;
  /**
   * The canvas is a fixed 360-pixel square; originX and originY are the pixel position of the
   * first grid point, computed in setBoardSize.
   */
  private int canvasSize = 360, originX, originY;
  /**
   * points[i][j] is a grid point's pixel centre; the first index moves along the screen's x axis,
   * the second along y.
   */
  Point points[][];
  
  Cell stones[][];  // Board matrix of current stones (no captures)
  /**
   * Dead-stone marks, set by toggleDeadGroup and read by drawStone, listMarked and
   * removeDeadStones.
   */
  boolean marked[][];
  int stonesOnBoard[] = new int[2];  // Total stones on board
  /**
   * Stones to paint, in placement order; a captured stone is removed from this list.
   */
  private LinkedList stoneList = new LinkedList();
  /**
   * Move Cells; paintComponent highlights the last one when it is a placed stone, and clearBoard
   * unlinks their groups.
   */
  LinkedList moves = new LinkedList();
  int captures[] = new int[2];   // store total captures per color
  LinkedList chains = new LinkedList();  // stone chains on the board
  private Point[][] boundCorners = new Point[2][2];  // coordinates of the corners of the black and white regions
  private Point[][] cornerPoints = new Point[2][2];  // coordinates of the corners of the canvas
  /**
   * L-shaped border strip along the left and bottom edges, rebuilt by setBoardSize.
   */
  private Polygon blackArea = new Polygon();
  /**
   * L-shaped border strip along the top and right edges.
   */
  private Polygon whiteArea = new Polygon();
  HashMap chainByKey = new HashMap();      // stores the map of empty points to the chain they belong to
  /**
   * Lists of stones per colour, whose sizes countGroupStones adds up.
   */
  LinkedList[] chainsByColor = {new LinkedList(),new LinkedList()};
  LinkedList spareChains = new LinkedList();
  /**
   * mergeGroups removes a chain from this list once its keys have moved to another chain.
   */
  LinkedList mergedChains = new LinkedList();

  public GoBoard(GoBoardPanel g) {
    game = g;
    setLocation(0, 0);
    setSize(canvasSize, canvasSize);
    setBackground(GoBoardPanel.goldColor);
    setBoardSize(9);
  }

  /**
   * Joins the empty-point chain of (row2,col2) with that of (row1,col1), using the "x,y" keys in
   * chainByKey. It does nothing if either point is off the board, (row2,col2) holds a stone, or
   * (row2,col2) has no chain. Example: if "3,4" maps to list A and "3,5" to list B, calling
   * (3,5,3,4) moves every key of A into B and leaves A empty.
   */
  final void mergeGroups(int row1, int col1, int row2, int col2) {
    LinkedList targetChain = null, sourceChain = null;
    if (!inBounds(row1, col1)) return;
    if (!inBounds(row2, col2 )) return;

    if (stones[row2][col2] != null) return;  // Point already has a stone.

    // Empty current point, check if it belongs to a chain. Give up if it doesn't.
    if ((sourceChain = (LinkedList) chainByKey.get(positionKey(row2,col2))) == null) return;

    // Now check if there is an adjacent chain to merge with.
    if ((targetChain = (LinkedList) chainByKey.get(positionKey(row1,col1))) == null) {
        // With no chain at (row1,col1), that point just joins the source chain. The point is not
        // checked for a stone.
        sourceChain.add(positionKey(row1,col1));
        chainByKey.put(positionKey(row1,col1), sourceChain);
        return;
      }
    // Merge chains
    ListIterator li;
    // Skipping lists that are already the same avoids adding to a list while iterating it, which
    // would throw ConcurrentModificationException.
    if (targetChain != sourceChain) {
      mergedChains.remove(sourceChain);
      li = sourceChain.listIterator();
      while (li.hasNext()) {
        String s = (String) li.next();
        chainByKey.put(s, targetChain);
        targetChain.add(s);
      }
      // Every key of the source now points at the target, so the emptied source list is no longer
      // reachable through chainByKey.
      sourceChain.clear();
    }
  }

  /**
   * Resets marks, stones, per-colour counters, stoneList, chains and moves. chainByKey and
   * chainsByColor are left as they are.
   */
  private void clearBoard() {
    GameUtils.clearBooleanMatrix(marked, false);
    GameUtils.clearObjectMatrix(stones, null);
    stonesOnBoard[1] = stonesOnBoard[0] = 0;
    stoneList.clear();
    captures[1] = captures[0] = 0;
    // Each chain list is emptied before the outer list is dropped, so any Cell still holding one
    // of these lists sees it empty.
    ListIterator li1 = chains.listIterator();
    while (li1.hasNext()) {
      LinkedList list = (LinkedList) li1.next();
      list.clear();  // remove the cells from this chain
    }
    chains.clear();
    // Breaks each move Cell's links to its own group, its captured groups and its parent.
    ListIterator li2 = moves.listIterator();
    while (li2.hasNext()) {
      Cell c = (Cell) li2.next();
      if (c.group!=null) c.group.clear();
      c.group = null;
      if (c.groups!=null) c.groups.clear();
      c.groups = null;
      c.parent = null;
    }
    moves.clear();
  }

  /**
   * Breadth-first walk: newGroups is the queue of groups still to visit, and targetChain collects
   * the visited ones. For each stone of a visited group, expandChain looks at its four neighbours.
   * Same-colour groups that touch the same empty point are queued. So two groups one empty point
   * apart end up together.
   */
  private void collectChain(LinkedList targetChain,
                            LinkedList newGroups) {
    LinkedList list;
    ListIterator li1;
    Cell c;

    // Ends once no unvisited group is queued. addAdjacentChain never queues a group twice, so the
    // loop finishes.
    while (newGroups.size() != 0) {
      list = (LinkedList) newGroups.getFirst();
      newGroups.remove(list);
      targetChain.add(list);
      li1 = list.listIterator();
      while (li1.hasNext()) {
        c = (Cell) li1.next();
        expandChain(targetChain, newGroups, c.colour, (byte)(c.row-1), c.column);
        expandChain(targetChain, newGroups, c.colour, (byte)(c.row+1), c.column);
        expandChain(targetChain, newGroups, c.colour, c.row, (byte)(c.column-1));
        expandChain(targetChain, newGroups, c.colour, c.row, (byte)(c.column+1));
      }
    }
  }

  /**
   * Only an empty, on-board neighbour is followed. Its four neighbours are then tested for stones
   * of the given colour.
   */
  private void expandChain(LinkedList targetChain,
                           LinkedList newGroups,
                           byte colour, byte x, byte y)
  {
    if (!inBounds(x,y)) return;
    if (stones[x][y] != null) return;
    addAdjacentChain(targetChain, newGroups, colour, (byte)(x-1), y);
    addAdjacentChain(targetChain, newGroups, colour, (byte)(x+1), y);
    addAdjacentChain(targetChain, newGroups, colour, x, (byte)(y-1));
    addAdjacentChain(targetChain, newGroups, colour, x, (byte)(y+1));
  }

  /**
   * Queues the group of a same-colour stone at (x,y) unless it is already queued or collected.
   * contains compares lists with equals.
   */
  private void addAdjacentChain(LinkedList targetGroup,
                          LinkedList newGroups,
                          byte colour_, byte x, byte y) {
    if (!inBounds(x,y)) return;
    if (stones[x][y] == null) return;
    if (stones[x][y].colour != colour_) return;
    if (newGroups.contains(stones[x][y].group)) return;
    if (targetGroup.contains(stones[x][y].group)) return;
    newGroups.add(stones[x][y].group);
  }

  /**
   * Emits boardSize squared characters, with stones[x][y] at index x*boardSize+y. A 9x9 board
   * gives 81 characters. Empty is '.', colour 0 is 'X', any other colour is 'O'.
   */
  final String encodeBoard() {
    // Walk through the board, one char per point
    StringBuffer b = new StringBuffer();
    for (int x = 0; x < boardSize; x++) {
      for (int y = 0; y < boardSize; y++) {        
        if (stones[x][y] == null) b.append('.');
        else b.append((stones[x][y].colour == 0) ? 'X' : 'O');
      }
    }
    return b.toString();
  }

  /**
   * Adds up the sizes of all lists stored for the colour. The colour must be 0 or 1 to index
   * chainsByColor.
   */
  final int countGroupStones(byte color) {
    int count = 0;
    ListIterator li = chainsByColor[color].listIterator();
    while (li.hasNext()) {
      count += ((LinkedList)li.next()).size();
    }
    return count;
  }

  /**
   * Packs a point into one number. On a 9x9 board, (2,3) becomes 2+3*9 = 29. Taking index %
   * boardSize and index / boardSize gives (x, y) back.
   */
  final short toIndex(int x, int y) { return (short) (x + y*boardSize); }

  // Parses an "x,y" key into a packed board index.
  private short parsePosition(String s) {
    int x=0, y=0;
    String[] a;
    a = s.split(",");
    // A part that fails to parse leaves its coordinate, and any later one, at 0. For example, "5"
    // gives x=5, y=0, index 5.
    try {
      x = Integer.parseInt(a[0]);
      y = Integer.parseInt(a[1]);
    } catch (Exception e) {
    }
    return toIndex(x, y);
  }


  /**
   * Builds the "x,y" key format that parsePosition reads back.
   */
  static String positionKey(int x, int y) { return x+","+y; }

  /**
   * Lists the toIndex values of marked points, separated by spaces, scanning the first index in
   * the outer loop. On 9x9, marks at [0][1] and [2][0] give "9 2". With no marks, trim returns "".
   */
  final String listMarked() {
    StringBuffer b = new StringBuffer();
    for (int x = 0; x < boardSize; x++) {
      for (int y = 0; y < boardSize; y++) {        
        if (marked[x][y])  b.append(" "+toIndex(x,y));
      }
    }
    return b.toString().trim();
  }

  /**
   * Decides who owns a list of "x,y" keys by counting the stones that border each point. Counts
   * add up over the whole territory.
   */
  final byte territoryOwner(LinkedList territory) {
    // Check neighbour stones of every point in the territory.
    int[] adjColors = {0,0};
    ListIterator li = territory.listIterator();
    while (li.hasNext()) {
      String key = (String) li.next();
      short s = parsePosition(key);
      byte x = (byte) (s % boardSize), y = (byte) (s / boardSize);
      if (inBounds(x-1,y) && stones[x-1][y] != null) ++adjColors[stones[x-1][y].colour];
      if (inBounds(x+1,y) && stones[x+1][y] != null) ++adjColors[stones[x+1][y].colour];
      if (inBounds(x,y-1) && stones[x][y-1] != null) ++adjColors[stones[x][y-1].colour];
      if (inBounds(x,y+1) && stones[x][y+1] != null) ++adjColors[stones[x][y+1].colour];
      // As soon as both colours have been seen, the answer is fixed, so the scan stops early.
      if (adjColors[0] > 0 && adjColors[GoBoardPanel.WHITE] > 0) return GoBoardPanel.NEUTRAL;
    }
    // Only one colour borders the territory, or none at all
    if (adjColors[0] > 0) return 0;
    if (adjColors[GoBoardPanel.WHITE] > 0) return GoBoardPanel.WHITE;
    // A territory with no bordering stone, including an empty list, is NEUTRAL.
    return GoBoardPanel.NEUTRAL;
  }

  /**
   * Off-board neighbours count as not empty, because isEmptyPoint returns false for them.
   */
  final boolean hasEmptyNeighbour(byte x, byte y) {
    if (isEmptyPoint((byte)(x-1), y)) return true;
    if (isEmptyPoint((byte)(x+1), y)) return true;
    if (isEmptyPoint(x, (byte)(y-1))) return true;
    if (isEmptyPoint(x, (byte)(y+1))) return true;
    return false;
  }

  /**
   * Reports whether a stone by colorOwner at (x,y) would take the last liberty of the opposing
   * group at (px,py). It searches that group for any empty neighbour other than (x,y). It returns
   * false when (px,py) holds no stone, holds the owner's own colour, or is off the board, because
   * the exception is caught.
   */
  final boolean isCapturable(byte colorOwner, byte x, byte y, byte px, byte py) {
    try {
      Cell c = stones[px][py];
      if (c.colour != GoBoardPanel.oppositeColor(colorOwner)) return false;
      boolean other_liberties = false;
      LinkedList chain = c.group;
      ListIterator li = chain.listIterator();
      while (li.hasNext()) {
        c = (Cell) li.next();
        // Each test leaves out (x,y) itself, since that point is about to be filled.
        if (((x != c.row - 1) || (y != c.column))
             && isEmptyPoint((byte)(c.row - 1), c.column))
          {other_liberties = true; break;}
        if (((x != c.row + 1) || (y != c.column))
             && isEmptyPoint((byte)(c.row + 1), c.column))
          {other_liberties = true; break;}
        if (((x != c.row ) || (y != c.column - 1))
             && isEmptyPoint(c.row, (byte)(c.column - 1)))
          {other_liberties = true; break;}
        if (((x != c.row ) || (y != c.column + 1))
             && isEmptyPoint(c.row, (byte)(c.column + 1)))
          {other_liberties = true; break;}
      }
      return (!other_liberties);
    }
    catch (Exception e) { return false; }
  }

  /**
   * An out-of-range index throws ArrayIndexOutOfBoundsException, which is caught here, so points
   * past the edge read as not empty.
   */
  private boolean isEmptyPoint(byte x, byte y) {
    try {
      if (stones[x][y] != null) return false;
      return true;
    }
    catch (Exception e) { return false; }
  }

  /**
   * True only for an on-board point holding a stone of exactly this colour.
   */
  final boolean hasColorAt(byte colour_, byte x, byte y) {
    try {
      if (stones[x][y] == null) return false;
      if (stones[x][y].colour == colour_) return true;
      return false;
    }
    catch (Exception e) { return false; }
  }

  private boolean inBounds(int x, int y) {
    if (x < 0 || x > boardSize - 1 ||
        y < 0 || y > boardSize - 1) return false;
    return true;
  }

  /**
   * kind 0 puts a stone on the board and captures; MOVE_PASS and MOVE_SETUP only build a Cell. Any
   * other kind returns null but still plays the sound.
   */
  final Cell placeStone(byte kind, byte color, byte x, byte y) {
    Cell newCell = null;
    if (kind == 0) {
      newCell = new Cell(game,color,x,y);
      // The stone goes into the matrix before the liberty scan, so the point it fills no longer
      // counts as a liberty.
      stones[x][y] = newCell;
      stoneList.add(newCell);
      stonesOnBoard[color]++;
      GoBoard board = game.board;
      byte colorToRemove = GoBoardPanel.oppositeColor(color);
      byte x1 = x, y1 = y, colour = colorToRemove;
      LinkedList chain = null;
      Cell first = null;
      ListIterator li1 = board.chains.listIterator();
      while (li1.hasNext()) {
        chain = (LinkedList) li1.next();
        first = (Cell) chain.getFirst();
        // Only opposite-colour chains are tested. A chain whose first stone already has a parent
        // was captured earlier and is skipped.
        if (first.colour != colour) continue;
        if (first.parent != null) continue;
        boolean groupHasLiberty = false;
        ListIterator li2 = chain.listIterator();
        while (li2.hasNext()) {
          Cell c = (Cell) li2.next();
          if (!board.hasEmptyNeighbour(c.row, c.column)) continue;
          groupHasLiberty = true; break;
        }
        // The chain is recorded in the new stone's groups list, then each stone leaves the matrix
        // and stoneList. Its parent points at the capturing stone, which also makes drawStone skip
        // it.
        if (!groupHasLiberty) {
          if (board.stones[x1][y1].groups == null)
            board.stones[x1][y1].groups = new LinkedList();
          board.stones[x1][y1].groups.add(chain);
          li2 = chain.listIterator();
          while (li2.hasNext()) {
            Cell c = (Cell) li2.next();
            System.out.println("captureDeadChain:move("+c.row+","+c.column+")");
            board.stones[c.row][c.column] = null;  // Remove from the board
            board.stoneList.remove(c);  // Remove from the list of placed stones
            c.parent = board.stones[x1][y1];
            board.captures[c.colour]++;  // counted under the captured stone's colour
            board.stonesOnBoard[c.colour]--;
            System.out.println("captureQty["+c.colour+"]="+board.captures[c.colour]);
          }
        }
      }
      game.updateInfo();
      repaint();
    }
    else if (kind == GoBoardPanel.MOVE_PASS) {
      newCell = new Cell(game,kind,color);
      game.updateInfo();
    }
    else if (kind == GoBoardPanel.MOVE_SETUP) {
      newCell = new Cell(game,kind,color);
      return newCell;
    }
    // Plays for placed stones and passes.
    GraphicsUtil.playClip(Assets.alertClip);
    return newCell;
  }

  /**
   * Decodes a toIndex value. On 9x9, 29 gives x=2, y=3.
   */
  final Cell placeStone(byte kind, byte color, short position) {
    return placeStone(kind, color,(byte)(position % boardSize), (byte)(position / boardSize));
  }

  @Override
  protected final void paintComponent(Graphics g) {
    super.paintComponent(g);  // Paint background
    g.setColor(GoBoardPanel.goldColor);
    g.fillRect(boundCorners[0][1].x,boundCorners[0][1].y,
               boundCorners[1][0].x - boundCorners[0][1].x,
               boundCorners[1][0].y - boundCorners[0][1].y);
    // Fills the two border strips in different gold shades, then outlines them in black.
    g.setColor(game.darkGoldColor);
    g.fillPolygon(blackArea);
    g.setColor(game.brightGoldColor);
    g.fillPolygon(whiteArea);
    // Stone radius. On 9x9, cellSize 31 gives d=14, so stones are 29 pixels wide and adjacent
    // stones leave a small gap.
    int d = cellSize / 2 - 1;

    g.setColor(Color.black);
    g.drawPolygon(blackArea);
    g.drawPolygon(whiteArea);

    // Draw boundary lines between black and white areas
    g.drawLine(cornerPoints[1][0].x,cornerPoints[1][0].y,boundCorners[1][0].x,boundCorners[1][0].y);
    g.drawLine(cornerPoints[0][1].x,cornerPoints[0][1].y,boundCorners[0][1].x,boundCorners[0][1].y);

    // Draw lines on the board
    g.drawLine(points[0][0].x - 1,points[0][0].y + 1, points[0][boardSize - 1].x - 1, points[0][boardSize - 1].y - 1);
    g.drawLine(points[0][0].x - 1,points[0][0].y + 1, points[boardSize - 1][0].x + 1, points[boardSize - 1][0].y + 1);
    g.drawLine(points[boardSize - 1][boardSize - 1].x + 1,points[boardSize - 1][boardSize - 1].y - 1, points[0][boardSize - 1].x - 1, points[0][boardSize - 1].y - 1);
    g.drawLine(points[boardSize - 1][boardSize - 1].x + 1,points[boardSize - 1][boardSize - 1].y - 1, points[boardSize - 1][0].x + 1, points[boardSize - 1][0].y + 1);
    for (int i = 0; i < boardSize; i++) {
      g.drawLine(points[i][0].x, points[i][0].y, points[i][boardSize - 1].x, points[i][boardSize - 1].y);
      g.drawLine(points[0][i].x, points[0][i].y, points[boardSize - 1][i].x, points[boardSize - 1][i].y);
    }

    // Draw hoshi points on the board
    if (boardSize > 11) {
      // Boards over 11 lines get nine dots: the four points on the fourth line from the edges, the
      // centre, and four side dots. Each side dot takes one coordinate from a fourth-line point
      // and the other from the centre. Each dot is 7 pixels wide and centred by the -3 offset.
      g.fillOval(points[3][3].x - 3, points[3][3].y - 3, 7, 7);
      g.fillOval(points[3][boardSize - 4].x - 3, points[3][boardSize - 4].y - 3, 7, 7);
      g.fillOval(points[boardSize - 4][3].x - 3, points[boardSize - 4][3].y - 3, 7, 7);
      g.fillOval(points[boardSize - 4][boardSize - 4].x - 3, points[boardSize - 4][boardSize - 4].y - 3, 7, 7);
      g.fillOval(points[boardSize / 2][boardSize / 2].x - 3, points[boardSize / 2][boardSize / 2].y - 3, 7, 7);
      g.fillOval(points[3][3].x - 3, points[boardSize / 2][boardSize / 2].y - 3, 7, 7);
      g.fillOval(points[boardSize - 4][3].x - 3, points[boardSize / 2][boardSize / 2].y - 3, 7, 7);
      g.fillOval(points[boardSize / 2][boardSize / 2].x - 3, points[3][3].y - 3, 7, 7);
      g.fillOval(points[boardSize / 2][boardSize / 2].x - 3, points[3][boardSize - 4].y - 3, 7, 7);
    } else {
      // Smaller boards use the third line. On 9x9 the dots are at [2][2], [2][6], [6][2], [6][6]
      // and [4][4].
      g.fillOval(points[2][2].x - 3, points[2][2].y - 3, 7, 7);
      g.fillOval(points[2][boardSize - 3].x - 3, points[2][boardSize - 3].y - 3, 7, 7);
      g.fillOval(points[boardSize - 3][2].x - 3, points[boardSize - 3][2].y - 3, 7, 7);
      g.fillOval(points[boardSize - 3][boardSize - 3].x - 3, points[boardSize - 3][boardSize - 3].y - 3, 7, 7);
      g.fillOval(points[boardSize / 2][boardSize / 2].x - 3, points[boardSize / 2][boardSize / 2].y - 3, 7, 7);
    }

    Cell c = null;
    for (int i = 0; i < stoneList.size(); i++) {
      c = (Cell) stoneList.get(i);
      drawStone(g, c, d);
    }

    // If a stone was placed, mark it with red lines
    c = null;
    // The last move, if it placed a stone, gets a red plus reaching 3 pixels each way.
    if (moves.size() > 0) {
      c = (Cell)moves.getLast();
      if (c != null && c.kind == 0) {
        g.setColor(Color.red);
        g.drawLine(points[c.row][c.column].x - 3, points[c.row][c.column].y, points[c.row][c.column].x + 3,points[c.row][c.column].y);
        g.drawLine(points[c.row][c.column].x, points[c.row][c.column].y - 3, points[c.row][c.column].x,points[c.row][c.column].y + 3);
      }
    }
  }

  /**
   * Captured stones, which have a parent, are not drawn. If either stone image is missing, both
   * colours fall back to filled ovals, with white ones outlined in black.
   */
  private void drawStone(Graphics g, Cell c, int d) {
    if (c == null || c.parent != null) return;
    Point p = points[c.row][c.column];
    if (game.stoneImages[0]==null || game.stoneImages[1]==null) {
      if (c.colour == 0) {
        g.setColor(Color.black);
        g.fillOval(p.x - d, p.y - d, d * 2 + 1, d * 2 + 1);
      } else {
        g.setColor(Color.white);
        g.fillOval(p.x - d, p.y - d, d * 2 + 1, d * 2 + 1);
        g.setColor(Color.black);
        g.drawOval(p.x - d, p.y - d, d * 2 + 1, d * 2 + 1);
      }
    } else g.drawImage(game.stoneImages[c.colour],
        p.x - d, p.y - d, (d << 1) + 1, (d << 1) + 1, this);
    // Dead marks are shown only in the marking and confirming states, as a red box with both
    // diagonals.
    if ((game.state == game.STATE_MARK_DEAD ||
        game.state == game.STATE_MARKING ||
        game.state == game.STATE_CONFIRM_DEAD ||
        game.state == game.STATE_WAIT_MARK ||
        game.state == game.STATE_WAIT_CONFIRM) &&
        marked[c.row][c.column]) {
      // Red cross over stones marked as dead
      g.setColor(Color.red);
      g.drawRect(p.x - d, p.y - d, d * 2 + 1, d * 2 + 1);
      g.drawLine(p.x - d, p.y - d, p.x + d, p.y + d);
      g.drawLine(p.x - d, p.y + d, p.x + d, p.y - d);
    }
  }

  /**
   * Captures every group that has a marked stone. The capturer is a setup Cell of the opposite
   * colour, created at (-1,-1); the setup branch returns before using the position.
   */
  final void removeDeadStones() {
    System.out.println("removeDeadStones");
    for (int y = 0; y < boardSize; y++) {
      for (int x = 0; x < boardSize; x++) {
        if (marked[y][x] && stones[y][x] != null) {
          Cell c = placeStone(GoBoardPanel.MOVE_SETUP,GoBoardPanel.oppositeColor(stones[y][x].colour),(byte)-1,(byte)-1);
          LinkedList chain = stones[y][x].group;
          if (c.groups == null) c.groups = new LinkedList();
          c.groups.add(chain);
          // Remove from list
          ListIterator li = chain.listIterator();
          // The whole group leaves the board at once, so later marked points of the same group
          // find no stone and are skipped. Each group is therefore counted once.
          while (li.hasNext()) {
            Cell s = (Cell) li.next();
            stones[s.row][s.column] = null;  // Remove from board
            stoneList.remove(s);  // Remove from list of placed stones
            s.parent = c;
            captures[s.colour]++;
            stonesOnBoard[s.colour]--;
            System.out.println("captureQty["+s.colour+"]="+captures[s.colour]);
          }
        }
      }
    }
  }

  /**
   * Reads the layout encodeBoard writes, with the character at y*boardSize+x going to
   * stones[y][x]. The string needs at least boardSize squared characters, or charAt throws
   * StringIndexOutOfBoundsException. Characters other than 'O' and 'X' leave a point empty. The
   * board is not cleared first, and each stone goes through placeStone, so captures run and the
   * sound plays once per stone.
   */
  final void loadBoard(String string) {
    // Now place the stones.
    char c;
    for (byte y = 0; y < boardSize; y++) {
      for (byte x = 0; x < boardSize; x++) {
        c=string.charAt(y * boardSize + x);
        if (c == 'O') placeStone((byte) 0,GoBoardPanel.WHITE,y,x);
        else if (c == 'X') placeStone((byte) 0,(byte) 0,y,x);
      }
    }
  }

  /**
   * Rebuilds all geometry for the new size, then clears the position.
   */
  final void setBoardSize(int size) {
    boardSize = size;
    points = new Point[boardSize][boardSize];
    marked = new boolean[boardSize][boardSize];
    stones = new Cell[boardSize][boardSize];
    // On 9x9: 360/12+1 = 31 pixels between lines.
    cellSize = canvasSize / (boardSize + 3) + 1;
    
    cornerPoints[0][0] = new Point(0,0);
    cornerPoints[1][0] = new Point(canvasSize - 1,0);
    cornerPoints[0][1] = new Point(0,canvasSize - 1);
    cornerPoints[1][1] = new Point(canvasSize - 1,canvasSize - 1);
    
    // Inner corners sit cellSize-4 pixels in from the canvas corners, 27 pixels on 9x9.
    boundCorners[0][0] = new Point(cornerPoints[0][0].x + (cellSize - 4),cornerPoints[0][0].y + (cellSize - 4));
    boundCorners[1][0] = new Point(cornerPoints[1][0].x - (cellSize - 4),cornerPoints[1][0].y + (cellSize - 4));
    boundCorners[0][1] = new Point(cornerPoints[0][1].x + (cellSize - 4),cornerPoints[0][1].y - (cellSize - 4));
    boundCorners[1][1] = new Point(cornerPoints[1][1].x - (cellSize - 4),cornerPoints[1][1].y - (cellSize - 4));

    // Centres the grid span cellSize*(boardSize-1) between the inner corners. On 9x9: 27 +
    // (332-27-248)/2 = 55, so the grid runs from 55 to 303.
    originX = originY = boundCorners[0][0].x + (boundCorners[1][0].x - boundCorners[0][0].x - cellSize * (boardSize - 1)) / 2;

    for (int i = 0; i < boardSize; i++) {
      for (int j = 0; j < boardSize; j++) {
        points[i][j] = new Point(originX + i * cellSize,originY + j * cellSize);
      }
    }
    
    // Black and White border areas as polygons
    blackArea = new Polygon();
    blackArea.addPoint(cornerPoints[0][0].x,cornerPoints[0][0].y);
    blackArea.addPoint(cornerPoints[0][1].x,cornerPoints[0][1].y);
    blackArea.addPoint(cornerPoints[1][1].x,cornerPoints[1][1].y);
    blackArea.addPoint(boundCorners[1][1].x,boundCorners[1][1].y);
    blackArea.addPoint(boundCorners[0][1].x,boundCorners[0][1].y);
    blackArea.addPoint(boundCorners[0][0].x,boundCorners[0][0].y);

    whiteArea = new Polygon();
    whiteArea.addPoint(cornerPoints[0][0].x,cornerPoints[0][0].y);
    whiteArea.addPoint(cornerPoints[1][0].x,cornerPoints[1][0].y);
    whiteArea.addPoint(cornerPoints[1][1].x,cornerPoints[1][1].y);
    whiteArea.addPoint(boundCorners[1][1].x,boundCorners[1][1].y);
    whiteArea.addPoint(boundCorners[1][0].x,boundCorners[1][0].y);
    whiteArea.addPoint(boundCorners[0][0].x,boundCorners[0][0].y);

    clearBoard();
    repaint();
  }

  /**
   * Flips dead marks on the clicked stone's group and on every same-colour group that collectChain
   * reaches through single empty points. Clicking an empty point does nothing.
   */
  final void toggleDeadGroup(byte row, byte col) {
    if (stones[row][col]==null) return;

    final byte color = stones[row][col].colour;
    // All collected stones take the opposite of the clicked stone's current mark, so a mixed
    // collection ends up uniform.
    final boolean state = !marked[row][col];    
    LinkedList chain,newGroups;

    chain = new LinkedList();
    newGroups = new LinkedList();

    // First add the clicked stones group
    newGroups.add(stones[row][col].group);

    // Collect adjacent stones
    collectChain(chain, newGroups);

    // Finally toggle the dead stones using the state from the first stone touched
    ListIterator li1 = chain.listIterator();
    while (li1.hasNext()) {
      LinkedList group = (LinkedList) li1.next();
      ListIterator li2 = group.listIterator();
      while (li2.hasNext()) {
        Cell c = (Cell) li2.next();
        marked[c.row][c.column] = state;
      }
    }
    // Only the outer list of groups is emptied; the groups themselves stay intact.
    chain.clear();  // drop the collected list of groups
  }

}
