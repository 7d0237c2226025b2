/*
 * Forwards mouse clicks to the board panel's handleClick, but only when the event's source is that
 * same panel, so clicks reported from any other component are ignored.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class BoardMouseAdapter extends MouseAdapter
{
    private CheckersBoardPanel board;
    
    BoardMouseAdapter(final CheckersBoardPanel board) {
        super();
        this.board = board;
    }
    
    @Override
    public final void mouseClicked(final MouseEvent e) {
        final Object source;
        if ((source = e.getSource()) == this.board) {
            this.board.handleClick(e);
        }
    }
}
