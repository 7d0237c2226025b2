package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class PuzzleMotionListener extends MouseMotionAdapter {
  private ArmySetupBoard puzzle;

  /**
   * Constructor
   *
   * @param puzzle  Puzzle whose mouse motion is handled.
   */
  PuzzleMotionListener(ArmySetupBoard puzzle) {
    super();
    this.puzzle = puzzle;
  } /* end constructor */

  /**
   * Handles mouse moves.
   *
   * @e     Contains mouse move data.
   */
  @Override
  public final void mouseMoved(MouseEvent e) {
    Object source = e.getSource(); 

    if (source == puzzle) {
      puzzle.onMouseEnter(e);
    }
  } /* end mouseMoved */

  /**
   * Handles user drag events.
   *
   * @e     Dragging mouse event.
   */
  @Override
  public final void mouseDragged(MouseEvent e) {
    Object source = e.getSource(); 

    if (source == puzzle) {
      puzzle.onMouseDrag(e);
    }
  } /* end mouseDragged */

} /* end PuzzleMotionListener */
