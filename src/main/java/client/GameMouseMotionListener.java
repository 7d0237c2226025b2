/*
 * Sends each mouse movement over the board panel given at construction to its handleMouseMove, and
 * ignores motion reported by any other component.
 */
package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class GameMouseMotionListener extends MouseMotionAdapter {
   private BoardPanel game;

   GameMouseMotionListener(BoardPanel game) {
      this.game = game;
   }

   @Override
   public final void mouseMoved(MouseEvent event) {
      Object source;
      if((source = event.getSource()) == this.game) {
         this.game.handleMouseMove(event);
      }

   }
}
