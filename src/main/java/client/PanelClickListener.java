/*
 * Forwards mouse clicks to TriviaGamePanel.handleClick, but only those whose source is the panel
 * this listener was built with.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanelClickListener extends MouseAdapter {
	private TriviaGamePanel panel;

	PanelClickListener(TriviaGamePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseClicked(MouseEvent objEvent) {
		// get click event source
		Object objSource;

		if ((objSource = objEvent.getSource()) == panel) {
			panel.handleClick(objEvent);
		}
	}
}
