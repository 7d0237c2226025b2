/*
 * When the window-closing event comes from the GameRoom this listener was built with, calls that
 * frame's exit method.
 */
package client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FrameCloseListener extends WindowAdapter {

    private GameRoom frame;

    FrameCloseListener(GameRoom frame) {
        this.frame = frame;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        if(event.getSource() == frame) {
        	frame.exit();
        }
    }

}
