/*
 * Holds the state shared by map buildings (type 0) and units (type 1): grid and scaled world
 * geometry, health, selection, ownership and a job/work record for training. Costs move through
 * the owner's PlayerState in game.players, using the static tables on WarGamePanel: charge and
 * startWork subtract, refund adds, and takeDamage reverses counts when the object dies. map must
 * be set before any setter or paint call, because geometry is multiplied by map.scale and drawing
 * reads map sizes. takeDamage later sets map to null, so a dead object cannot be positioned,
 * selected or painted again.
 */
package client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

class GameObject
{
	WorldMap map;
	int id;
	byte type;
	int kind;
	byte player;
	/**
	 * Grid position and size in map pixels; posX/posY and sizeX/sizeY are these values times
	 * map.scale, recomputed only by the setters below, so a later change of scale leaves them
	 * stale.
	 */
	int gridX;
	int gridY;
	int gridW;
	int gridH;
	private double posX;
	private double posY;
	private double sizeX;
	private double sizeY;
	private double offsetX;
	private double offsetY;
	double radius;
	int maxHealth;
	int health;
	boolean selected;
	Image icon;
	byte job;
	byte jobPhase;
	byte workState;
	GameObject workUnit;
	long workStart;
	long workEnd;
	long lastTick;
	GameObject holdObject;
	byte status;
	int capacity;
	int selectedSlot;
	int lastSlot;
	int level;
	long spawnTime;
	long lastUpdate;
	long nextEvent;
	double targetX;
	double targetY;
	double dirX;
	double dirY;

	final WarGamePanel game;

	GameObject(WarGamePanel gamePanel)
	{
		this.player = -1;
		this.selected = false;
		this.job = 0;
		this.jobPhase = 0;
		this.workState = -1;
		this.workUnit = null;
		this.workStart = 0L;
		this.workEnd = 0L;
		this.lastTick = 0L;
		this.holdObject = null;
		this.status = 1;
		this.selectedSlot = -1;
		this.lastSlot = -1;
		this.level = -1;
		this.spawnTime = 0L;
		this.lastUpdate = 0L;
		this.nextEvent = 0L;
		this.targetX = 0.0D;
		this.targetY = 0.0D;
		this.dirX = 0.0D;
		this.dirY = 0.0D;
		this.game = gamePanel;
		// The id comes from a counter on the panel that is read and bumped under the tickByte
		// monitor, so two constructors running here at once cannot take the same id.
		synchronized (gamePanel.tickByte)
		{
			this.id = gamePanel.defaultSpeed;
			++gamePanel.defaultSpeed;
		}
	}

	/**
	 * Gives back the BUILD_FOOD_COST entry to the player's available count, but only for buildings
	 * (type 0). A negative player, such as neutral -1, or a negative index does nothing. available
	 * is a byte, so the compound add narrows and wraps outside -128..127.
	 */
	final void refund(byte player, byte type, int index)
	{
		if (player >= 0 && index >= 0)
		{
			if (type == 0)
				this.game.players[player].available += WarGamePanel.BUILD_FOOD_COST[index];
		}
	}

	/**
	 * Each entry of ITEM_LEVELS[index] is an item slot that this player must own at least one of;
	 * the first empty slot fails, and an empty requirement list passes. this.player indexes
	 * players, so it must not be -1.
	 */
	final boolean meetsRequirements(int index)
	{
		for (int requirement = 0; requirement < WarGamePanel.ITEM_LEVELS[index].length; ++requirement)
		{
			if (WarGamePanel.ITEM_LEVELS[index][requirement] == 1)
			{
				if (this.game.players[this.player].items[WarGamePanel.ITEM_LEVELS[index][requirement]] <= 0
						&& this.game.players[this.player].items[WarGamePanel.ITEM_LEVELS[index][requirement]] <= 0
						&& this.game.players[this.player].items[WarGamePanel.ITEM_LEVELS[index][requirement]] <= 0)
				{
					return false;
				}
			}
			else if (this.game.players[this.player].items[WarGamePanel.ITEM_LEVELS[index][requirement]] <= 0)
			{
				return false;
			}
		}

		return true;
	}

	final void clearWork()
	{
		this.workState = -1;
		this.workUnit = null;
	}

	/**
	 * Buildings pay from the BUILD_GOLD_COST and BUILD_WOOD_COST tables and add one to the
	 * building count; units pay from UNIT_RANGES and UNIT_LEVEL_REQS and add UNIT_TYPE_IDS to
	 * used. Nothing is checked against the current totals, so they can go negative.
	 */
	final void charge(byte player, byte type, int index)
	{
		if (player >= 0 && index >= 0)
		{
			if (type == 0)
			{
				this.game.players[player].resources -= WarGamePanel.BUILD_GOLD_COST[index];
				this.game.players[player].capacity -= WarGamePanel.BUILD_WOOD_COST[index];
				this.game.players[player].buildings++;
			}
			else if (type == 1)
			{
				this.game.players[player].resources -= WarGamePanel.UNIT_RANGES[index];
				this.game.players[player].capacity -= WarGamePanel.UNIT_LEVEL_REQS[index];
				this.game.players[player].used += WarGamePanel.UNIT_TYPE_IDS[index];
			}
		}
	}

	/**
	 * Clears the map's selection without checking that it still points at this object.
	 */
	final void deselect()
	{
		if (this.selected)
		{
			this.map.selectedType = -1;
			this.map.selectedId = -1;
			this.selected = false;
			this.selectedSlot = -1;
		}
	}

	/**
	 * Draws the command panel for this object over a black background, cell by cell on a zoomCells
	 * by zoomCells grid, then draws the grid lines on top.
	 */
	final void paint(Graphics graphics)
	{
		int selectedWidth = WarGamePanel.COMMAND_PANEL.width / this.map.zoomCells;
		int selectedHeight = WarGamePanel.COMMAND_PANEL.height / this.map.zoomCells;
		graphics.setColor(Color.black);
		graphics.fillRect(WarGamePanel.COMMAND_PANEL.x, WarGamePanel.COMMAND_PANEL.y, WarGamePanel.COMMAND_PANEL.width,
				WarGamePanel.COMMAND_PANEL.height);
		graphics.setColor(Color.white);
		int slot;
		int option;
		if (this.type == 0)
		{
			// Training choices fill row 1, four per row by slot % 4; a fifth option would wrap
			// back to column 0 of the same row.
			for (slot = 0; slot < WarGamePanel.TRAIN_OPTIONS[this.kind].length; ++slot)
			{
				option = WarGamePanel.TRAIN_OPTIONS[this.kind][slot];
				int column = slot % 4;
				int row = 1;
				Image image = this.game.charImages[option];
				int cellWidth = WarGamePanel.COMMAND_PANEL.width / this.map.zoomCells;
				int cellHeight = WarGamePanel.COMMAND_PANEL.height / this.map.zoomCells;
				if (option == 3)
				{
					graphics.drawImage(image, WarGamePanel.COMMAND_PANEL.x + column * cellWidth,
							WarGamePanel.COMMAND_PANEL.y + row * cellHeight, cellWidth, cellHeight, this.map.view);
				}
				else
				{
					// Draw only the third sprite row of the character sheet.
					int top = WarGamePanel.COMMAND_PANEL.y + row * cellHeight;
					int right = WarGamePanel.COMMAND_PANEL.x + (column + 1) * cellWidth;
					int bottom = WarGamePanel.COMMAND_PANEL.y + (row + 1) * cellHeight;
					// Picks the third band of the sheet, source y 2*tileHeight to 3*tileHeight and
					// x 0 to tileWidth; with 32-pixel tiles that is the region 0,64 to 32,96. The
					// destination is given as corners, not as width and height.
					int sourceTop = 2 * this.map.tileHeight;
					int sourceRight = this.map.tileWidth;
					int sourceBottom = 3 * this.map.tileHeight;
					graphics.drawImage(image, WarGamePanel.COMMAND_PANEL.x + column * cellWidth, top, right, bottom, 0,
							sourceTop, sourceRight, sourceBottom, this.map.view);
				}
			}

			// Build choices go in row 2 and appear only when their item requirements are met, so
			// their slot may be left blank.
			for (slot = 0; slot < WarGamePanel.BUILD_COMMANDS[this.kind].length; ++slot)
			{
				if (this.meetsRequirements(WarGamePanel.BUILD_COMMANDS[this.kind][slot]))
				{
					this.drawCell(graphics, this.game.buildingImages[WarGamePanel.BUILD_COMMANDS[this.kind][slot]], slot % 4, 2);
				}
			}
		}
		else if (this.type == 1 && this.kind == 0)
		{
			// With no slot chosen, the map's dirty flag selects either the full build menu, with
			// back at column 3 row 2, or a single build icon; once a slot is chosen, only stop is
			// shown.
			if (this.selectedSlot < 0)
			{
				if (this.map.dirty)
				{
					this.drawCell(graphics, this.game.buildingImages[1], 0, 0);
					this.drawCell(graphics, this.game.buildingImages[3], 1, 0);
					this.drawCell(graphics, this.game.buildingImages[4], 2, 0);
					this.drawCell(graphics, this.game.buildingImages[5], 3, 0);
					this.drawCell(graphics, this.game.buildingImages[6], 0, 1);
					this.drawCell(graphics, this.game.buildingImages[7], 1, 1);
					this.drawCell(graphics, this.game.backImage, 3, 2);
				}
				else
				{
					this.drawCell(graphics, this.game.buildImage, 1, 1);
				}
			}
			else
			{
				this.drawCell(graphics, this.game.stopImage, 3, 3);
			}
		}

		// zoomCells + 1 lines in each direction close the outer edge; with 4 cells that makes 5
		// lines each way.
		for (slot = 0; slot < this.map.zoomCells + 1; ++slot)
		{
			graphics.drawLine(WarGamePanel.COMMAND_PANEL.x, WarGamePanel.COMMAND_PANEL.y + slot * selectedHeight,
					WarGamePanel.COMMAND_PANEL.x + WarGamePanel.COMMAND_PANEL.width, WarGamePanel.COMMAND_PANEL.y + slot * selectedHeight);
			graphics.drawLine(WarGamePanel.COMMAND_PANEL.x + slot * selectedWidth, WarGamePanel.COMMAND_PANEL.y,
					WarGamePanel.COMMAND_PANEL.x + slot * selectedWidth, WarGamePanel.COMMAND_PANEL.y + WarGamePanel.COMMAND_PANEL.height);
		}

	}

	/**
	 * Integer division sets the cell size; for a 200-pixel-wide panel and 4 cells each cell is 50
	 * wide, and any remainder is left undrawn at the right.
	 */
	private void drawCell(Graphics graphics, Image image, int column, int row)
	{
		int cellWidth = WarGamePanel.COMMAND_PANEL.width / this.map.zoomCells;
		int cellHeight = WarGamePanel.COMMAND_PANEL.height / this.map.zoomCells;
		graphics.drawImage(image, WarGamePanel.COMMAND_PANEL.x + column * cellWidth,
				WarGamePanel.COMMAND_PANEL.y + row * cellHeight, cellWidth, cellHeight, this.map.view);
	}

	/**
	 * Draws a black segment centred on the target along dir; the ends lie 5*scale world units
	 * either side, and toScreen divides by scale, so a unit-length dir gives 10 screen pixels.
	 */
	final void paintDirection(Graphics graphics)
	{
		graphics.setColor(Color.black);
		graphics.drawLine(this.map.toScreenX(this.targetX - 5d * this.map.scale * this.dirX),
				this.map.toScreenY(this.targetY - 5d * this.map.scale * this.dirY),
				this.map.toScreenX(this.targetX + 5d * this.map.scale * this.dirX),
				this.map.toScreenY(this.targetY + 5d * this.map.scale * this.dirY));
	}

	final void printDebug()
	{
		// Prints only for players 0 and 1 and for neutral objects (-1).
		if (this.player <= 1)
			System.out.println("oid:" + this.id + ", type:" + this.kind + ", player:" + this.player + ", state:" + this.status + ", job:"
					+ this.job + ", job_phase:" + this.jobPhase + ", hold_object:"
					+ (this.holdObject == null ? "null" : Integer.toString(this.holdObject.id)));
	}

	/**
	 * Returns the x of a point at distance radius + other.radius from the other object's centre,
	 * on the line through both centres. Example: other centred at 0,0, this at 3,4, both radii 5:
	 * distance 5, x = 0 + 10*3/5 = 6 and separateY gives 8. If the centres coincide, the own
	 * centre is returned unchanged.
	 */
	final double separateX(GameObject other, double gap)
	{
		double distance;
		if ((distance = Math.sqrt((this.getCenterX() - other.getCenterX()) * (this.getCenterX() - other.getCenterX())
				+ (this.getCenterY() - other.getCenterY()) * (this.getCenterY() - other.getCenterY()))) == 0.0D)
		{
			return this.getCenterX();
		}

		distance = (this.radius + other.radius + 0.0D) * (this.getCenterX() - other.getCenterX()) / distance;
		return other.getCenterX() + distance;
	}

	final double separateY(GameObject other, double gap)
	{
		double distance;
		if ((distance = Math.sqrt((this.getCenterX() - other.getCenterX()) * (this.getCenterX() - other.getCenterX())
				+ (this.getCenterY() - other.getCenterY()) * (this.getCenterY() - other.getCenterY()))) == 0.0D)
		{
			return this.getCenterY();
		}

		distance = (this.radius + other.radius + 0.0D) * (this.getCenterY() - other.getCenterY()) / distance;
		return other.getCenterY() + distance;
	}

	final double getPosX()
	{
		return this.posX;
	}

	final double getPosY()
	{
		return this.posY;
	}

	/**
	 * Measures from this object's target point, not its centre, to the other object's centre; null
	 * gives 0.
	 */
	final double distanceToTarget(GameObject other)
	{
		return other == null ? 0.0D
				: Math.sqrt((this.targetX - other.getCenterX()) * (this.targetX - other.getCenterX())
						+ (this.targetY - other.getCenterY()) * (this.targetY - other.getCenterY()));
	}

	final double distanceTo(GameObject other)
	{
		return Math.sqrt(this.squaredDistanceTo(other));
	}

	/**
	 * A null other counts as distance 0, so distanceTo also returns 0 for null.
	 */
	final double squaredDistanceTo(GameObject other)
	{
		return other == null ? 0.0D
				: (this.getCenterX() - other.getCenterX()) * (this.getCenterX() - other.getCenterX())
						+ (this.getCenterY() - other.getCenterY()) * (this.getCenterY() - other.getCenterY());
	}

	final double getCenterX()
	{
		return this.posX + this.offsetX;
	}

	final double getCenterY()
	{
		return this.posY + this.offsetY;
	}

	/**
	 * Half-open box: the left and top edges are inside, the right and bottom edges are not.
	 */
	final boolean containsPoint(double x, double y)
	{
		return x >= this.posX && x < this.posX + this.sizeX && y >= this.posY
				&& y < this.posY + this.sizeY;
	}

	/**
	 * Inverse of getCenterX/Y: removes the offsets, divides by scale and truncates. Example at
	 * scale 1 with offsetX 16: x 100 gives gridX 84.
	 */
	final void placeAt(double x, double y)
	{
		this.setGridPos((int) ((x - this.offsetX) / this.map.scale), (int) ((y - this.offsetY) / this.map.scale));
	}

	/**
	 * Starts training a unit at this building; it does nothing unless the job is idle (0). Being
	 * synchronized, it shares the monitor that the map's finders hold while they test job and
	 * status.
	 */
	final synchronized void startWork(byte kind, int index)
	{
		if (this.job != 0)
			return;

		byte playerIdx = this.player;
		this.charge(this.player, (byte) 1, index);
		this.workStart = System.currentTimeMillis();
		// UNIT_DAMAGE[index] is taken as seconds; a value of 5 ends the work 5000 ms after the
		// start.
		this.workEnd = this.workStart + 1000 * WarGamePanel.UNIT_DAMAGE[index];
		this.lastTick = this.workStart;
		this.workState = 1;
		this.workUnit = new Walker(this.game, this.map, index, this.player);
		this.workUnit.status = 0;
		// The new unit is linked back to this building and kept at status 0; job 7 is the value
		// takeDamage checks to drop it if the building dies.
		this.workUnit.holdObject = this;
		this.job = 7;
	}

	/**
	 * Lowers health and clamps it at 0. Only the first call that reaches 0 on an object whose
	 * status is not 2 does the cleanup, so repeated hits on a dead object change nothing else.
	 */
	final void takeDamage(int amount)
	{
		this.health -= amount;
		if (this.health <= 0)
		{
			this.health = 0;
			if (this.status != 2)
			{
				// Only an object still at status 1 gives back its BUILD_FOOD_COST by kind, and
				// this applies to units as well as buildings.
				if (this.status == 1)
					this.game.players[this.player].available -= WarGamePanel.BUILD_FOOD_COST[this.kind];

				this.status = 2;
				if (this.type == 0)
				{
					this.map.buildings.remove(Integer.toString(this.id));
					this.game.players[this.player].buildings--;
					this.game.players[this.player].items[this.kind]--;
					// A unit still in training (job 7) is released with this building and takes
					// its used count with it.
					if (this.job == 7 && this.workUnit != null && this.workUnit.type == 1)
					{
						this.game.players[this.workUnit.player].used -= WarGamePanel.UNIT_TYPE_IDS[this.workUnit.kind];
						this.workUnit.status = 2;
						this.map.units.remove(Integer.toString(this.workUnit.id));
					}

					// Clear the building's footprint on the minimap.
					Minimap minimap = this.game.minimap;
					// The footprint is turned into tile columns and rows with the ends excluded;
					// gridX 128, gridW 64 and 32-pixel tiles reset columns 4 and 5.
					for (int column = this.gridX / minimap.map.tileWidth; column < (this.gridX + this.gridW) / minimap.map.tileWidth; ++column)
					{
						for (int row = this.gridY / minimap.map.tileHeight; row < (this.gridY + this.gridH) / minimap.map.tileHeight; ++row)
						{
							minimap.setPixel(column, row, minimap.fillColors[0]);
						}
					}
				}
				else if (this.type == 1)
				{
					this.map.units.remove(Integer.toString(this.id));
					// Job 3 links a unit to another object through workUnit; if that object still
					// holds this unit, the link is cut so it does not point at a dead unit.
					if (this.job == 3 && this.workUnit != null && this.workUnit.holdObject != null
							&& this.workUnit.holdObject.equals(this))
					{
						this.workUnit.holdObject = null;
					}

					this.game.players[this.player].units--;
				}

				if (this.map.selectedType == this.type && this.map.selectedId == this.id)
				{
					this.map.selectedType = -1;
					this.map.selectedId = -1;
				}

				this.workState = -1;
				this.workUnit = null;
				// From here on, any method that reads map throws a NullPointerException, so
				// callers must test status 2 first.
				this.map = null;
			}
		}
	}

	/**
	 * Sets the position in map pixels and derives the scaled position from the current scale.
	 */
	final void setGridPos(int x, int y)
	{
		this.gridX = x;
		this.gridY = y;
		this.posX = (double) this.gridX * this.map.scale;
		this.posY = (double) this.gridY * this.map.scale;
	}

	/**
	 * Takes tile coordinates; cell 14,14 with 32-pixel tiles puts gridX and gridY at 448.
	 */
	final void setCellPos(int x, int y)
	{
		this.gridX = x * this.map.tileWidth;
		this.gridY = y * this.map.tileHeight;
		this.posX = (double) this.gridX * this.map.scale;
		this.posY = (double) this.gridY * this.map.scale;
	}

	/**
	 * Radius is half the scaled width, and the centre sits one radius in from the left and up from
	 * the bottom. Example at scale 1 with w 32 and h 48: radius 16, offsetX 16, offsetY 32.
	 */
	final void setSize(int w, int h)
	{
		this.gridW = w;
		this.gridH = h;
		this.sizeX = (double) this.gridW * this.map.scale;
		this.sizeY = (double) this.gridH * this.map.scale;
		this.radius = this.sizeX / 2d;
		this.offsetX = this.radius;
		this.offsetY = this.sizeY - this.radius;
	}

	/**
	 * Toggles selection. When selecting, the earlier selection is found in the buildings or units
	 * table by its id string and unmarked, so it must still be present there or the cast result is
	 * null and the call throws.
	 */
	final void select()
	{
		if (this.selected)
		{
			this.deselect();
		}
		else
		{
			if (this.map.selectedId >= 0)
			{
				if (this.map.selectedType == 0)
					((GameObject) this.map.buildings.get(Integer.toString(this.map.selectedId))).selected = false;
				else
					((GameObject) this.map.units.get(Integer.toString(this.map.selectedId))).selected = false;
			}

			this.map.selectedType = this.type;
			this.map.selectedId = this.id;
			this.selected = true;
		}
	}
}
