/*
 * Starts the game through Starter.startGame when the click comes from the starter's start button;
 * clicks on anything else are ignored.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StarterClickListener extends MouseAdapter {
	private Starter starter;

	StarterClickListener(Starter starter) {
		this.starter = starter;
	}

	@Override
	public final void mouseClicked(MouseEvent objEvent) {
		// get click event source
		Object objSource;

		if ((objSource = objEvent.getSource()) == starter.startButton) {
			starter.startGame();
		}
	}
}
