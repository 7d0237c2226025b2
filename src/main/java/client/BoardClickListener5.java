package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class BoardClickListener5 extends MouseAdapter {
  private OthelloPanel board;

  BoardClickListener5(OthelloPanel board) {
    super();
    this.board = board;
  } /* end constructor */

  /**
   * Handles mouse clicks on the board.
   *
   * @e        Mouse click event.
   */
  @Override
  public final void mouseClicked(MouseEvent e) {
    Object source = e.getSource();

    // select the cell in the board
    if (source == board) {
      board.handleClick(e);
    }
  } /* end mouseClicked */

} /* end BoardClickListener5 */
