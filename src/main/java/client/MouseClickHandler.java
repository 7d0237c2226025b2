package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseClickHandler extends MouseAdapter {

    private GamePanel3 game;


    MouseClickHandler(GamePanel3 g) {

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
