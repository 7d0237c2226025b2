package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class OthelloClickListener extends MouseAdapter {
  private OthelloPanel board;

  OthelloClickListener(OthelloPanel board) {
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

} /* end OthelloClickListener */
