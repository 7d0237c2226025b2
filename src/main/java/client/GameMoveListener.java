/*
 * Forwards mouse motion to BackgammonPanel.handleHover, and ignores any event whose source is not
 * the panel this listener was built with.
 */
package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class GameMoveListener extends MouseMotionAdapter {

    private BackgammonPanel game;

    GameMoveListener(BackgammonPanel game) {
        this.game = game;
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
        if(event.getSource() == game) {
        	game.handleHover(event);
        }
    }

}
