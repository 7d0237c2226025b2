package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class OthelloMoveListener extends MouseMotionAdapter {
  private OthelloPanel board;

  /**
   * Constructor
   */
  OthelloMoveListener(OthelloPanel board) {
    super();
    this.board = board;
  } /* end constructor */

  /**
   * Handles mouse moves.
   *
   * @e     Contains mouse move data.
   */
  @Override
  public final void mouseMoved(MouseEvent e) {
    Object source = e.getSource();

    if (source == board) {
      board.handleMouseMove(e);
    }
  } /* end mouseMoved */

} /* end OthelloMoveListener */
