/*
 * Keeps a fixed 128 by 128 grid of colours that stands for the world map's tiles, and paints it
 * inside a raised frame with the current view outlined in white. Other code changes tiles through
 * setPixel: markObject colours a footprint by owner, and GameObject.takeDamage resets one to
 * fillColors[0]. The constructor fills everything with that colour and then marks every building
 * already in the map's table.
 */
package client;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;

final class Minimap
{
	WorldMap map;
	int x;
	int y;
	private Color[][] pixels;
	double scale;
	private int cellSize;
	Color[] fillColors;

	Minimap(WarGamePanel gamePanel, WorldMap worldMap, int xx, int yy)
	{
		this.pixels = new Color[128][128];
		this.fillColors = new Color[]
		{ Color.green };
		byte[] margins = new byte[]
		{ 3, 2 };
		Color[] palette = new Color[]
		{ Color.black, Color.green, Color.gray, Color.yellow };
		this.map = worldMap;
		this.x = xx;
		this.y = yy;
		// With the 32-tile map, each tile is a 4 by 4 block (cellSize 4, scale 4.0); more than 128
		// tiles gives a cellSize of 0 and a scale below 1.
		this.cellSize = 128 / worldMap.tiles.length;
		this.scale = 128d / (double) worldMap.tiles.length;

		int row;
		for (int column = 0; column < this.map.tiles.length; ++column)
			for (row = 0; row < this.map.tiles[0].length; ++row)
				this.setPixel(column, row, this.fillColors[0]);

		Enumeration objects;
		objects = this.map.buildings.elements();

		while (objects.hasMoreElements())
			this.markObject((Projectile) objects.nextElement());

	}

	final void markObject(GameObject object)
	{
		for (int plotX = object.gridX / this.map.tileWidth; plotX < (object.gridX + object.gridW) / this.map.tileWidth; ++plotX)
		{
			for (int plotY = object.gridY / this.map.tileHeight; plotY < (object.gridY + object.gridH) / this.map.tileHeight; ++plotY)
			{
				Color color;
				if (object.player < 0)
					if (object.kind == 0)
						color = Color.yellow;
					else
						color = Color.white;
				else
					color = WarGamePanel.PLAYER_COLORS[object.player];

				this.setPixel(plotX, plotY, color);
			}
		}

	}

	final void paint(Graphics graphics)
	{
		graphics.setColor(Color.lightGray);
		// Frame of 130 by 130: 128 pixels plus a 1-pixel border on each side, which is why each
		// pixel below is drawn offset by 1.
		graphics.fill3DRect(this.x, this.y, (1 + 1) * 1 + 128, (1 + 1) * 1 + 128, true);

		for (int column = 0; column < 128; ++column)
			for (int row = 0; row < 128; ++row)
			{
				Color color = this.pixels[column][row];
				graphics.setColor(color);
				int left = this.x + column;
				int top = this.y + row;
				graphics.drawLine(left + 1, top + 1, left + 1, top + 1);
			}

		// Outline of the visible part of the map.
		graphics.setColor(Color.white);
		
		// Converts the view from map pixels to tiles to minimap pixels; with viewX 320, 32-pixel
		// tiles and scale 4, the outline starts 40 pixels in, plus the border.
		graphics.drawRect(this.x + (int)(this.scale * this.map.viewX / this.map.tileWidth) + 1,
				this.y
						+ (int)(this.scale * this.map.viewY / this.map.tileHeight) + 1,
				(int)(this.scale * this.map.viewWidth / this.map.tileWidth),
				(int)(this.scale * this.map.viewHeight / this.map.tileHeight));
	}

	/**
	 * For scale 1 or more, fills a cellSize square; tile 2,3 with cellSize 4 fills pixels 8..11 by
	 * 12..15. Below 1, several tiles share one pixel and the last write wins.
	 */
	final void setPixel(int x, int y, Color color)
	{
		if (this.scale < 1d)
		{
			this.pixels[(int) ((double) x * this.scale)][(int) ((double) y * this.scale)] = color;
		}
		else
		{
			for (int offsetX = 0; offsetX < this.cellSize; ++offsetX)
				for (int offsetY = 0; offsetY < this.cellSize; ++offsetY)
					this.pixels[x * this.cellSize + offsetX][y * this.cellSize + offsetY] = color;
		}

	}
}
