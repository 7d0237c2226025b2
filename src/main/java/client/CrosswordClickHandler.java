package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CrosswordClickHandler extends MouseAdapter {
  private CrosswordPanel owner;

  CrosswordClickHandler(CrosswordPanel owner) {
    super();
    this.owner = owner;
  } /* end constructor */

  /**
   * Handles mouse clicks on the panel and its buttons.
   *
   * @e     Mouse click event.
   */
  @Override
  public final void mouseClicked(MouseEvent e) {
    Object source = e.getSource();

    // select the cell in the grid
    if (source == owner) {
      owner.handleClick(e);
    }

    if (source == owner.btnPlace) {
      owner.placeTiles();
    }
    else if (source == owner.btnPass) {
      owner.passTurn();
    }
    else if (source == owner.btnRedraw) {
      owner.redrawTiles();
    }
    else if (source == owner.btnReorder) {
      owner.shuffleRack();
    }
  } /* end mouseClicked */

} /* end CrosswordClickHandler */
