/*
 * Calls GameSelectDialog.onClose when the window-closing event comes from the dialog passed in,
 * which then releases and disposes that dialog.
 */
package client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener extends WindowAdapter {

    private GameSelectDialog dialog;

    DialogCloseListener(GameSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        if(event.getSource() == dialog) {
            dialog.onClose();
        }
    }

}
