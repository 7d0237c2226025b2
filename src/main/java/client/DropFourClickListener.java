/*
 * Forwards mouse clicks to the GamePanel's click handler, and ignores any event whose source is a
 * different component.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DropFourClickListener extends MouseAdapter {

    private GamePanel board;

    DropFourClickListener(GamePanel board) {
        this.board = board;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        if(event.getSource() == board) {
            board.handleClick(event);
        }
    }

}
