/*
 * Passes mouse movement over the game panel to the panel, which sets its move target; moves from
 * other sources are ignored.
 */
package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class MouseMoveHandler extends MouseMotionAdapter {

    private WarGamePanel game;

    MouseMoveHandler(WarGamePanel g) {

        super();
        game = g;
    }

    @Override
    public final void mouseMoved(MouseEvent e) {

        Object s = null;
        if ((s = e.getSource()) == game) {
            game.setMoveTarget(e);
        }
    }
}
