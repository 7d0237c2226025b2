/*
 * Forwards mouse moves to TriviaGamePanel.handleHover, but only when the event comes from the
 * panel this listener was built with.
 */
package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class PanelMotionListener extends MouseMotionAdapter {
	private TriviaGamePanel panel;

	PanelMotionListener(TriviaGamePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseMoved(MouseEvent objEvent) {
		// get move event source
		Object objSource;

		if ((objSource = objEvent.getSource()) == panel) {
			panel.handleHover(objEvent);
		}
	}
}
