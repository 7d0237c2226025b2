/*
 * Forwards key events from the game frame's input field to the game panel. Presses go to the
 * panel's key handler and releases go to a static key-code reader. Keys from any other source are
 * ignored.
 */
package client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyHandler extends KeyAdapter {

    private WarGamePanel game;

    KeyHandler(WarGamePanel g) {

        super();
        game = g;
    }

    @Override
    public final void keyPressed(KeyEvent e) {

        Object s = null;
        if ((s = e.getSource()) == game.frame.inputField) {
            game.handleKey(e);
        }
    }

    @Override
    public final void keyReleased(KeyEvent e) {

        Object s = null;
        if ((s = e.getSource()) == game.frame.inputField) {
            WarGamePanel.readKeyCode(e);
        }
    }
}
