/*
 * Per-player totals, changed in place by GameObject's charge, refund, startWork and takeDamage;
 * items holds 20 per-kind counts that meetsRequirements checks.
 */
package client;

final class PlayerState {
    
    byte kind;
    int resources;
    int capacity;
    byte used;
    byte available;
    int buildings;
    int[] items;
    int units;
    
    final WarGamePanel game;

    PlayerState(WarGamePanel gamePanel, byte playerKind)
    {
        this.resources = 0;
	this.capacity = 0;
	this.used = 0;
	this.available = 0;
	this.buildings = 0;
	this.items = new int[20];
	this.units = 0;
	this.game = gamePanel;
	this.kind = playerKind;
    }
}
