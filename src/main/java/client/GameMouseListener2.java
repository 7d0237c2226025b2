package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GameMouseListener2 extends MouseAdapter {
   private BoardPanel game;

   GameMouseListener2(BoardPanel game) {
      this.game = game;
   }

   /**
    * Forwards clicks only when the panel itself is the source.
    */
   @Override
   public final void mouseClicked(MouseEvent event) {
      Object source;
      if((source = event.getSource()) == this.game) {
         this.game.handleClick(event);
      }

   }
}
