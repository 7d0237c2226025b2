/*
 * Passes mouse clicks on the game panel itself to the panel's click handler; clicks from any other
 * source are dropped.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseClickHandler extends MouseAdapter {

    private WarGamePanel game;


    MouseClickHandler(WarGamePanel g) {

        super();
        game = g;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {

        Object s = null;
        if ((s = e.getSource()) == game) {
            game.handleMouseClick(e);
        }
    }

}
