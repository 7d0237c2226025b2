package client;

final class Projectile extends GameObject {
	Projectile(WarGamePanel game, WorldMap map, int index, byte ownerId) {
		// call the base class constructor
		super(game);

		// setup properties
		this.map = map;
		type = 0;
		kind = index;
		player = ownerId;

		// set icon according to the kind
		icon = game.buildingImages[index];
		maxHealth = WarGamePanel.BUILD_HP[index];

		// set the size of this building
		setSize(WarGamePanel.ICON_SIZES[index][0], WarGamePanel.ICON_SIZES[index][1]);

		// set spawning time
		spawnTime = WarGamePanel.BUILD_TIME[index] * 1000;

		// add this object to the world
		this.map.buildings.put(Integer.toString(id), this);

		// increase the counter of the owning player
		if (this.player >= 0) {
			game.players[this.player].buildings++;
		}
	}

	// constructor for a prebuilt structure
	Projectile(WarGamePanel game, WorldMap map, int index, byte ownerId, boolean isPrebuilt) {
		this(game, map, index, ownerId);
		game.players[player].items[index]++;
		// health is set to maximum provided that it is a prebuilt structure
		health = maxHealth;
	}

	final void setTarget(GameObject target) {
		if (target == null) {
			return;
		}

		// set target phase
		job = 2;
		jobPhase = 4;
		// record the target's type
		workState = target.type;
		// set start time
		workUnit = target;
		workStart = System.currentTimeMillis();
		lastTick = workStart;
		// set relative position
		targetX = getCenterX();
		targetY = getCenterY() - map.tileHeight;
		// no direction yet
		dirX = 0.0;
		dirY = 0.0;
	}

	// check the state of this unit every move
	final synchronized void advance(long playTime) {
		Walker target;
		if (playTime < workEnd) {
			// record the time this advance is called
			lastTick = playTime;
			return;
		}

		// otherwise, finish actions
		lastTick = workEnd;

		// when the missile has finished flying towards its target, set the
		// target's status back to normal
		target = (Walker)workUnit;
		target.status = 1;
		// release any captive target
		target.holdObject = null;
		// remove the work
		clearWork();

		// move the target next to this object
		if (gridX == 0 && gridY == 0) {
			target.setGridPos(gridX + gridW, gridY + gridH);
		} else if (gridX == 0) {
			target.setGridPos(gridX + gridW, gridY - target.gridH);
		} else if (gridY == 0) {
			target.setGridPos(gridX - target.gridW, gridY + gridH);
		} else {
			target.setGridPos(gridX - target.gridW, gridY - target.gridH);
		}

		// reset the health to maximum
		target.health = target.maxHealth;

		// set the job to idle
		job = 0;
	}
}
