/*
 * Hands each mouse click on the panel given at construction to its handleClick, and drops clicks
 * whose source is any other component.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ChineseCheckersClickListener extends MouseAdapter {
   private ChineseCheckersPanel board;

   ChineseCheckersClickListener(ChineseCheckersPanel board) {
      this.board = board;
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
      Object source;
      if((source = event.getSource()) == this.board) {
         this.board.handleClick(event);
      }

   }
}
