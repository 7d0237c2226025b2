/*
 * Passes a mouse click on to the GBridgePanel it was built with, but only when that panel is the
 * source of the click.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GBridgeClickListener extends MouseAdapter {

    private GBridgePanel target;

    GBridgeClickListener(GBridgePanel game) {
        this.target = game;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        Object src;
        if ((src = event.getSource())
                == target) {
            target.handleClick(event);
        }
    }
}
