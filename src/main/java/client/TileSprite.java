package client;

import java.awt.Graphics;
import java.awt.Image;

final class TileSprite {
	/**
	 * tile image and map for retrieving additional information about the tile
	 */
	private Image image;
	private WarGamePanel map;
	WorldMap source;

	TileSprite(WarGamePanel map, WorldMap source, int tileX, int tileY) {
		this.map = map;
		this.image = this.map.landImage;
		this.source = source;
	}

	final void drawTile(Graphics objGraphics, int x, int y, int width, int height) {
		objGraphics.drawImage(image, x, y, x + width, y + height, 0, 0, width, height, source.view);
	}
}
