package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class BoardMouseListener3 extends MouseAdapter {
   private ChineseCheckersPanel board;

   BoardMouseListener3(ChineseCheckersPanel board) {
      this.board = board;
   }

   /**
    * Clicks are forwarded only when they come from the window itself.
    */
   @Override
   public final void mouseClicked(MouseEvent event) {
      Object source;
      if((source = event.getSource()) == this.board) {
         this.board.handleClick(event);
      }

   }
}
