package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PuzzleMouseListener extends MouseAdapter {
  private ArmySetupBoard puzzle;

  PuzzleMouseListener(ArmySetupBoard puzzle) {
    super();
    this.puzzle = puzzle;
  } /* end constructor */

  /**
   * Handles mouse clicks on the puzzle.
   *
   * @e        Mouse click event.
   */
  @Override
  public final void mouseClicked(MouseEvent e) {
    Object source = e.getSource();

    // select the cell in the puzzle
    if (source == puzzle) {
      puzzle.onMousePressed(e);
    }
  } /* end mouseClicked */

  /**
   * Handles mouse click releases.
   *
   * @e     Mouse click event.
   */
  @Override
  public final void mouseReleased(MouseEvent e) {
    Object source = e.getSource(); 

    if (source == puzzle) {
      puzzle.onMouseUp(e);
    }
  } /* end mouseReleased */

  /**
   * Handles mouse presses.
   *
   * @e     Mouse click event.
   */
  @Override
  public final void mousePressed(MouseEvent e) {
    Object source = e.getSource(); 

    if (source == puzzle) {
      puzzle.onMouseDown(e);
    }
  } /* end mousePressed */

} /* end PuzzleMouseListener */
