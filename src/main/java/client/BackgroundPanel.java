/*
 * Paints GameRoom's wallpaper image at the panel's top-left corner over the normal background, or
 * only the background while wallpaper is null.
 */
package client;

import java.awt.Graphics;

import javax.swing.JPanel;

final class BackgroundPanel extends JPanel {
	private GameRoom gameFrame;

	BackgroundPanel(final GameRoom gameFrame) {
		this.gameFrame = gameFrame;
	}

	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (gameFrame.wallpaper == null) {
			return;
		}

		g.drawImage(gameFrame.wallpaper, 0, 0, null);
	}
}
