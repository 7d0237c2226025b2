/*
 * Forwards mouse-motion events to the GamePanel's hover handler, and ignores any event whose
 * source is a different component.
 */
package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class BoardMoveListener extends MouseMotionAdapter {

    private GamePanel board;

    BoardMoveListener(GamePanel board) {
        this.board = board;
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
        if(event.getSource() == board) {
            board.handleHover(event);
        }
    }

}
