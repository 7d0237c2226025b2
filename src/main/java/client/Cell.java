/*
 * Keeps the stones of a Go board and the chains of same-coloured stones they form. A cell built
 * with a row and column checks its four orthogonal neighbours in the board's stones grid and
 * merges their chain lists into one list, which is kept in the board's chains. All members of a
 * chain share that list through their group field. Every constructed cell is appended to the
 * board's moves, and countCells sums the sizes of the lists held in groups.
 */
package client;

import java.util.LinkedList;
import java.util.ListIterator;

final class Cell {

  byte colour;
  byte kind;
  byte row;
  byte column;

  LinkedList group;
  LinkedList groups;
  Cell parent;

  private GoBoardPanel game;

  Cell(GoBoardPanel m, byte cellType, byte playerNumber) {
    this.game = m;

    this.game.board.moves.size();
    this.colour = playerNumber;
    this.kind = cellType;
    // A row and column of -1 keep this cell off the grid, and it belongs to no chain.
    this.row = -1;
    this.column = -1;
    this.group = null;
    this.groups = null;
    this.parent = null;

    m.board.moves.add(this);
  }

  Cell(GoBoardPanel m, byte playerNumber, byte row, byte col) {
    this.game = m;

    this.game.board.moves.size();
    this.colour = playerNumber;
    this.kind = 0;
    this.row = row;
    this.column = col;

    // The first call sets group, either adopting that neighbour's list or starting and registering
    // a new one when it is null; the other three calls merge any different same-coloured list into
    // it.
    joinGroup(groupAt((byte) (row - 1), col));
    joinGroup(groupAt(row, (byte) (col - 1)));
    joinGroup(groupAt((byte) (row + 1), col));
    joinGroup(groupAt(row, (byte) (col + 1)));

    this.groups = null;
    this.parent = null;
    m.board.moves.add(this);
  }

  /**
   * With no group yet, the cell adopts the neighbour's list, or starts and registers a new one.
   * Later, a different neighbour list is moved into this one, dropped from the board's chains and emptied.
   */
  private void joinGroup(LinkedList adjacentGroup) {
    if (this.group != null) {
      if (adjacentGroup != null && this.group != adjacentGroup) {
        if (adjacentGroup.contains(this)) {
          adjacentGroup.remove(this);
        }

        this.game.board.chains.remove(adjacentGroup);
        ListIterator iter = adjacentGroup.listIterator();

        while (iter.hasNext()) {
          Cell cell = (Cell) iter.next();
          cell.group = this.group;
          this.group.add(cell);
        }

        adjacentGroup.clear();
      }
    } else {
      if (adjacentGroup == null) {
        this.group = new LinkedList();
        this.game.board.chains.add(this.group);
      } else {
        this.group = adjacentGroup;
      }

      this.group.add(this);
    }

  }

  private LinkedList groupAt(byte row, byte col) {
    try {
      Cell c = this.game.board.stones[row][col];
      return c == null ? null : (c.colour != this.colour ? null : c.group);
    } catch (Exception e) {
      // Off-grid indices throw here and are caught, so an edge or corner counts as having no
      // neighbour on that side; for example, row 0 gives row - 1 = -1.
      return null;
    }
  }

  final int countCells() {
    int count = 0;
    if (this.groups != null) {
      // Returns 0 when groups is null; lists of sizes 3 and 2 give 5.
      for (int i = 0; i < this.groups.size(); ++i) {
        LinkedList group = (LinkedList) this.groups.get(i);
        count += group.size();
      }
    }

    return count;
  }
}
