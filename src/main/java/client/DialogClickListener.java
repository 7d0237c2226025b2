/*
 * Routes mouse clicks to GameSelectDialog.onClick, but only when the event's source is the same
 * dialog this listener was built with.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DialogClickListener extends MouseAdapter {

    private GameSelectDialog dialog;

    DialogClickListener(GameSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        if(event.getSource() == dialog) {
            dialog.onClick(event);
        }
    }

}
