/*
 * Forwards mouse clicks to the CardGamePanel given at construction, calling its handleClick only
 * when the event's source is that same panel instance.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class LastCardClickListener extends MouseAdapter {

  private CardGamePanel board;

  LastCardClickListener(CardGamePanel r) {
    this.board = r;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    Object src = e.getSource();
    // Only clicks on the panel itself are forwarded.
    if (src == this.board) {
      this.board.handleClick(e);
    }
  }
}
