/*
 * Calls Starter.shutdown when the window being closed is the static Starter.frame; closing events
 * from other windows are ignored.
 */
package client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class StarterWindowListener extends WindowAdapter {
	private Starter starter;

	StarterWindowListener(Starter starter) {
		this.starter = starter;
	}

	@Override
	public final void windowClosing(WindowEvent objEvent) {
		// get window event source
		Object objSource;

		if ((objSource = objEvent.getSource()) == Starter.frame) {
			starter.shutdown();
		}
	}
}
