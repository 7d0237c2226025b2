package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Forwards mouse clicks on the SkyDogPanel component to that panel
final class ClickHandler extends MouseAdapter {

    // A reference to the SkyDogPanel component
    private SkyDogPanel view = null;

    // Constructor for ClickHandler
    ClickHandler(SkyDogPanel view){
        this.view = view;
    }

    // Method to handle mouse click events
    @Override
    public final void mouseClicked(MouseEvent event) {
        Object source = null;
        if ((source = event.getSource()) == this.view) {
            // If the event source is the SkyDogPanel component, handle the click event
            this.view.handleClick(event);
        }
    }
}
