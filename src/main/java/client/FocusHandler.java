package client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusHandler extends FocusAdapter {

  private CrosswordPanel owner;

  FocusHandler(CrosswordPanel owner) {
    super();
    this.owner = owner;
  } /* end constructor */

  /**
   * Commit the letter field when it loses focus.
   */
  @Override
  public final void focusLost(FocusEvent e) {
    Object source = e.getSource();

    if (source == owner.textField1) {
      owner.commitLetter();
    }
  } /* end focusLost */

} /* end FocusHandler */
