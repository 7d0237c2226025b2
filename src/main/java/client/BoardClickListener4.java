package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class BoardClickListener4 extends MouseAdapter {

    private GBridgePanel target;

    BoardClickListener4(GBridgePanel game) {
        this.target = game;
    }

    /**
     * Forwards a click only when it comes from the panel given at construction.
     */
    @Override
    public final void mouseClicked(MouseEvent event) {
        Object src;
        if ((src = event.getSource())
                == target) {
            target.handleClick(event);
        }
    }
}
