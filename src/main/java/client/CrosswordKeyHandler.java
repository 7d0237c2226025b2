package client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class CrosswordKeyHandler extends KeyAdapter {
  private CrosswordPanel owner;

  CrosswordKeyHandler(CrosswordPanel owner) {
    super();
    this.owner = owner;
  } /* end constructor */

  /**
   * Handles keyboard events typed into the letter field.
   *
   * @e     Keyboard event typed into the field.
   */
  @Override
  public final void keyPressed(KeyEvent e) {
    Object source = e.getSource();

    if (source == owner.textField1) {
      owner.handleKey(e);
    }
  } /* end keyPressed */

} /* end CrosswordKeyHandler */
