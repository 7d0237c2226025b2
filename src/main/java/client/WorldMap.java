/*
 * Holds the 32 by 32 grid of 32-pixel tiles, the building and unit tables keyed by each object's
 * id as a decimal string, the current selection and the view and scroll used to turn world
 * coordinates into screen coordinates. The constructor lays out a fixed starting scenario, and the
 * finder methods search the tables by owner, status, job and kind for the game's other code.
 * Hashtable enumeration order is unspecified, so when several objects qualify, the first-match
 * finders may return any one of them.
 */
package client;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Hashtable;

final class WorldMap
{
	AbstractGamePanel view;
	TileSprite[][] tiles;
	Hashtable buildings;
	Hashtable units;

	double scale;
	double minScale;
	int tileWidth;
	int tileHeight;
	int columns;
	int rows;
	int viewX;
	int viewY;
	int viewWidth;
	int viewHeight;
	int scrollX;
	int scrollY;

	byte selectedType;
	int selectedId;
	int zoomCells;
	boolean dirty;
	StringBuffer buffer;

	final WarGamePanel game;

	WorldMap(WarGamePanel gamePanel, AbstractGamePanel abstractGamePanel)
	{
		this.game = gamePanel;
		this.tiles = new TileSprite[32][32];
		this.buildings = new Hashtable();
		this.units = new Hashtable();
		this.scale = 1d;
		this.minScale = 0.25d;
		this.tileWidth = 32;
		this.tileHeight = 32;
		this.columns = 32;
		this.rows = 32;
		this.selectedType = -1;
		this.selectedId = -1;
		this.zoomCells = 4;
		this.dirty = false;
		this.buffer = new StringBuffer();
		this.view = abstractGamePanel;

		// Every tile gets its own TileSprite, built with its column and row.
		for (int column = 0; column < this.tiles.length; ++column)
			for (int row = 0; row < this.tiles[0].length; ++row)
				this.tiles[column][row] = new TileSprite(gamePanel, this, column, row);

		// Starting layout in tile cells: four neutral kind-0 objects around the centre (14..16)
		// with capacity 10000, one kind-1 object for each player 0..5, three more for player 0,
		// and six neutral kind-2 objects on the top and bottom edges with capacity 5000.
		Projectile building = new Projectile(gamePanel, this, 0, (byte) -1);
		building.setCellPos(14, 14);
		building.capacity = 10000;
		building = new Projectile(gamePanel, this, 0, (byte) -1);
		building.setCellPos(14, 16);
		building.capacity = 10000;
		building = new Projectile(gamePanel, this, 0, (byte) -1);
		building.setCellPos(16, 14);
		building.capacity = 10000;
		building = new Projectile(gamePanel, this, 0, (byte) -1);
		building.setCellPos(16, 16);
		building.capacity = 10000;
		building = new Projectile(gamePanel, this, 1, (byte) 0, true);
		building.setCellPos(4, 4);
		building = new Projectile(gamePanel, this, 5, (byte) 0, true);
		building.setCellPos(4, 8);
		building = new Projectile(gamePanel, this, 7, (byte) 0, true);
		building.setCellPos(7, 4);
		building = new Projectile(gamePanel, this, 4, (byte) 0, true);
		building.setCellPos(4, 0);
		building = new Projectile(gamePanel, this, 1, (byte) 1, true);
		building.setCellPos(15, 4);
		building = new Projectile(gamePanel, this, 1, (byte) 2, true);
		building.setCellPos(27, 4);
		building = new Projectile(gamePanel, this, 1, (byte) 3, true);
		building.setCellPos(4, 27);
		building = new Projectile(gamePanel, this, 1, (byte) 4, true);
		building.setCellPos(15, 27);
		building = new Projectile(gamePanel, this, 1, (byte) 5, true);
		building.setCellPos(27, 27);
		building = new Projectile(gamePanel, this, 2, (byte) -1);
		building.setCellPos(0, 0);
		building.capacity = 5000;
		building = new Projectile(gamePanel, this, 2, (byte) -1);
		building.setCellPos(15, 0);
		building.capacity = 5000;
		building = new Projectile(gamePanel, this, 2, (byte) -1);
		building.setCellPos(31, 0);
		building.capacity = 5000;
		building = new Projectile(gamePanel, this, 2, (byte) -1);
		building.setCellPos(0, 31);
		building.capacity = 5000;
		building = new Projectile(gamePanel, this, 2, (byte) -1);
		building.setCellPos(15, 31);
		building.capacity = 5000;
		building = new Projectile(gamePanel, this, 2, (byte) -1);
		building.setCellPos(31, 31);
		building.capacity = 5000;
		// Must run after all placements so that every owned building in the table is credited.
		this.refreshBuildings();
	}

	/**
	 * Draws only the empty command grid, with the same sizing as GameObject.paint; 4 cells give 5
	 * lines each way.
	 */
	final void paint(Graphics graphics)
	{
		int cellWidth = WarGamePanel.COMMAND_PANEL.width / this.zoomCells;
		int cellHeight = WarGamePanel.COMMAND_PANEL.height / this.zoomCells;
		// Clear panel.
		graphics.setColor(Color.black);
		graphics.fillRect(WarGamePanel.COMMAND_PANEL.x, WarGamePanel.COMMAND_PANEL.y, WarGamePanel.COMMAND_PANEL.width,
				WarGamePanel.COMMAND_PANEL.height);
		// Draw grid.
		graphics.setColor(Color.white);

		for (int line = 0; line < this.zoomCells + 1; ++line)
		{
			graphics.drawLine(WarGamePanel.COMMAND_PANEL.x, WarGamePanel.COMMAND_PANEL.y + line * cellHeight,
					WarGamePanel.COMMAND_PANEL.x + WarGamePanel.COMMAND_PANEL.width, WarGamePanel.COMMAND_PANEL.y + line * cellHeight);
			graphics.drawLine(WarGamePanel.COMMAND_PANEL.x + line * cellWidth, WarGamePanel.COMMAND_PANEL.y,
					WarGamePanel.COMMAND_PANEL.x + line * cellWidth, WarGamePanel.COMMAND_PANEL.y + WarGamePanel.COMMAND_PANEL.height);
		}
	}

	/**
	 * Returns the first building that matches: owned by the player (or any owner for -1), at
	 * status 1, with job 0 and of kind 1. The tests run under the building's monitor, the same one
	 * startWork takes. Null if none match.
	 */
	final Projectile findBuilding(byte player, int index, byte type)
	{
		Enumeration objects = this.buildings.elements();

		while (objects.hasMoreElements())
		{
			Projectile building = (Projectile) objects.nextElement();
			synchronized (building)
			{
				if (player != -1 && building.player != player)
					continue;

				if (building.status != 1)
					continue;

				if (building.job != 0)
					continue;

				if (building.kind != 1)
					continue;
			}
			return building;
		}

		return null;
	}

	/**
	 * The unit counterpart of findBuilding: the first idle, living kind-0 unit of the player.
	 */
	final Walker findUnit(byte player, int index, byte type)
	{
		Enumeration objects = this.units.elements();

		while (objects.hasMoreElements())
		{
			Walker unit = (Walker) objects.nextElement();
			synchronized (unit)
			{
				if (player != -1 && unit.player != player)
					continue;

				if (unit.status != 1)
					continue;

				if (unit.job != 0)
					continue;

				if (unit.kind != 0)
					continue;
			}
			return unit;
		}

		return null;
	}

	/**
	 * player -1 turns off the ownership filter; otherwise sameOwner keeps only that player's
	 * buildings, or only other players' when false. kind -1 matches any kind, and includeNeutral
	 * decides whether owner -1 counts. Distance is squared between top-left positions, not
	 * centres.
	 */
	final Projectile findNearest(GameObject origin, boolean sameOwner, byte player, int kind, boolean includeNeutral)
	{
		// Acts as a cutoff: only a squared distance below 999999, about 1000 world units, can win.
		// At scale 1, two opposite corners of the 1024-pixel map are farther apart than that.
		double bestDistance = 999999d;
		Projectile nearest = null;
		if (origin == null)
			return null;

		for (Enumeration objects = this.buildings.elements(); objects.hasMoreElements();)
		{
			Projectile building = (Projectile) objects.nextElement();
			if ((player == -1 || !sameOwner || building.player == player) && (player == -1 || sameOwner || building.player != player)
					&& (kind == -1 || building.kind == kind) && (includeNeutral || building.player != -1))
			{
				double distance = (building.getPosX() - origin.getPosX()) * (building.getPosX() - origin.getPosX())
						+ (building.getPosY() - origin.getPosY()) * (building.getPosY() - origin.getPosY());
				if (distance < bestDistance)
				{
					bestDistance = distance;
					nearest = building;
				}
			}
		}

		return nearest;
	}

	/**
	 * The nearest living (status 1) unit of another, non-neutral player, compared like findNearest
	 * by squared distance between top-left positions. Null when there is none.
	 */
	final Walker findNearestEnemyUnit(GameObject origin, byte player)
	{
		// Unlike findNearest, there is no distance cutoff.
		double bestDistance = Double.MAX_VALUE;
		Walker nearest = null;
		if (origin == null)
			return null;

		for (Enumeration objects = this.units.elements(); objects.hasMoreElements();)
		{
			Walker unit = (Walker) objects.nextElement();
			if (unit.player != player && unit.player != -1 && unit.status == 1)
			{
				double distance = (unit.getPosX() - origin.getPosX()) * (unit.getPosX() - origin.getPosX())
						+ (unit.getPosY() - origin.getPosY()) * (unit.getPosY() - origin.getPosY());
				if (distance < bestDistance)
				{
					bestDistance = distance;
					nearest = unit;
				}
			}
		}

		return nearest;
	}

	/**
	 * Any type other than 0 or 1, such as -1 for no selection, gives null; so does an id missing
	 * from the table.
	 */
	final GameObject getObject(byte type, int id)
	{
		if (type == 0)
			return (GameObject) this.buildings.get(Integer.toString(id));
		else if (type == 1)
			return (GameObject) this.units.get(Integer.toString(id));

		return null;
	}

	final GameObject getSelected()
	{
		return this.getObject(this.selectedType, this.selectedId);
	}

	/**
	 * screen = scrollX + x / scale - viewX. Example: scale 0.5, x 100, viewX 50, scrollX 10 gives
	 * 10 + 200 - 50 = 160.
	 */
	final int toScreenX(double x)
	{
		return (int) ((double) this.scrollX + x / this.scale - (double) this.viewX);
	}

	final int toScreenY(double y)
	{
		return (int) ((double) this.scrollY + y / this.scale - (double) this.viewY);
	}

	/**
	 * Calls refund for every building in the table; refund skips neutral owners (-1) and
	 * non-building types.
	 */
	private void refreshBuildings()
	{
		Enumeration objects = this.buildings.elements();

		while (objects.hasMoreElements())
		{
			Projectile building;
			building = (Projectile) objects.nextElement();
			building.refund(building.player, building.type, building.kind);
		}

	}
}
