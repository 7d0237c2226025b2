package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Forwards mouse clicks on the game board to the board
final class SnookerClickListener extends MouseAdapter {

    // Reference to the game board instance
    private GameBoard board;

    // Constructor to set the game board reference
    SnookerClickListener(GameBoard board) {
        this.board = board;
    }

    // Handle mouse clicks on the game board
    @Override
    public final void mouseClicked(MouseEvent event) {
        // Compared by identity, so only events raised by this board itself reach handleMouseClick;
        // other sources are dropped.
        Object source = null;

        // If the source of the mouse event is the game board, handle the click
        if ((source = event.getSource()) == this.board) {
            this.board.onClick(event);
        }
    }
}
