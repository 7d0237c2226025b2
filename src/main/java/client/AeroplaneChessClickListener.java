/*
 * Passes each mouse click whose source is the board panel given at construction to that panel's
 * handleClick, and ignores clicks from any other component.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class AeroplaneChessClickListener extends MouseAdapter {
   private BoardPanel game;

   AeroplaneChessClickListener(BoardPanel game) {
      this.game = game;
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
      Object source;
      if((source = event.getSource()) == this.game) {
         this.game.handleClick(event);
      }

   }
}
