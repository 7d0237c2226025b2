/*
 * Passes mouse clicks on the scoreboard dialog itself to handleScrollClick, which pages the bridge
 * board list.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ScoreboardMouseListener extends MouseAdapter {
	private ScoreboardDialog dialog;

	ScoreboardMouseListener(ScoreboardDialog w) {
		dialog = w;
	}

	public final void mouseClicked(MouseEvent e) {
		Object source;
		if ((source = e.getSource()) == dialog) {
			dialog.handleScrollClick(e);
		}			
	}
}
