/*
 * Hides the watcher list dialog when its window is closed instead of disposing it, so setList can
 * show the same dialog again.
 */
package client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WatchListCloseHandler extends WindowAdapter {

    private WatchListDialog dialog;


    WatchListCloseHandler(WatchListDialog d) {

        super();
        dialog = d;
    }

    @Override
    public final void windowClosing(WindowEvent w) {

        Object s = null;
        if ((s = w.getSource()) == dialog) {
            dialog.hideDialog();
        }
    }
}
