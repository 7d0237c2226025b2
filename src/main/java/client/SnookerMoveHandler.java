package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

// Forwards mouse movement on the game board to the board
final class SnookerMoveHandler extends MouseMotionAdapter {

    // Reference to the game board instance
    private GameBoard board;

    // Constructor to set the game board reference
    SnookerMoveHandler(GameBoard board) {
        this.board = board;
    }

    // Handle mouse movement on the game board
    @Override
    public final void mouseMoved(MouseEvent event) {
        // Identity check against the board; motion from any other component sharing this listener
        // is dropped, and drags never arrive here.
        Object source = null;

        // If the source of the mouse event is the game board, handle the mouse movement
        if ((source = event.getSource()) == this.board) {
            this.board.onAimMove(event);
        }
    }
}
