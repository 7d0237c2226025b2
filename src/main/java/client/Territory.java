/*
 * Describes one map territory: its name, continent type, and six neighbour slots holding indices
 * or -1 for none. It also holds the owner, troops, a pending bonus, and its on-screen center and
 * hit rectangle.
 */
package client;

import java.awt.Point;
import java.awt.Rectangle;

final class Territory
{
    String name;
    byte type;

    byte[] neighbors;

    byte owner;

    boolean active;

    Point center;
    short troops;
    short bonus;
    Rectangle bounds;


    public Territory(TerritoryGamePanel board, byte type, String toFind, byte bonus, int troops, int owner, int neighbor0, int neighbor1, int neighbor2, int neighbor3, int neighbor4, int neighbor5) {
        this.name = toFind;
        // The parameter named bonus, not type, is what is stored as the continent type.
        this.type = bonus;

        this.neighbors = new byte[6];
        this.neighbors[0] = (byte)neighbor0;
        this.neighbors[1] = (byte)neighbor1;
        this.neighbors[2] = (byte)neighbor2;
        this.neighbors[3] = (byte)neighbor3;
        this.neighbors[4] = (byte)neighbor4;
        this.neighbors[5] = (byte)neighbor5;

        // Every territory starts unowned (owner -1), active and with no troops.
        this.owner = -1;
        this.active = true;
        this.troops = 0;

        // The troops and owner parameters are the center's x and y. The default bounds is an
        // 80-by-80 square around that point, e.g. center (100, 60) gives (60, 20, 80, 80).
        this.center = new Point(troops, owner);
        if (this.bounds == null) this.bounds = new Rectangle(troops - 40, owner - 40, 80, 80);

    }

    public Territory(TerritoryGamePanel board, byte type, String toFind, byte bonus, int troops, int owner, int neighbor0, int neighbor1, int neighbor2, int neighbor3, int neighbor4, int neighbor5, int owner2, int troops2, int width, int height)
    {
        this(board, type, toFind, bonus, troops, owner, neighbor0, neighbor1, neighbor2, neighbor3, neighbor4, neighbor5);
        // Replaces the default square with an explicit rectangle whose x and y are owner2 and
        // troops2.
        this.bounds.setBounds(owner2, troops2, width, height);
    }

}
