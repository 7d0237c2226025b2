/*
 * Forwards mouse clicks to BackgammonPanel.handleClick, and ignores any event whose source is not
 * the panel this listener was built with.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GameClickListener extends MouseAdapter {

    private BackgammonPanel game;

    GameClickListener(BackgammonPanel game) {
        this.game = game;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        if(event.getSource() == game) {
        	game.handleClick(event);
        }
    }

}
