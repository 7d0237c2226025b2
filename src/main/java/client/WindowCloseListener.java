/*
 * Handles the window-closing event of the given OptionsDialog by calling its close(), which
 * disposes it without applying settings.
 */
package client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {

    private OptionsDialog dialog;

    WindowCloseListener(final OptionsDialog dialog) {
		this.dialog = dialog;
	}

	public final void windowClosing(WindowEvent e) {
		Object o = e.getSource();

		if (o == dialog) {
			dialog.close();
		}
	}
}
