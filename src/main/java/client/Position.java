/*
 * Holds a screen point together with a byte value; the panel argument is not stored.
 */
package client;

final class Position
{
    int x;
    int y;
    byte value;

    public Position(TerritoryGamePanel board, int x, int y, byte value)
    {
        this.value = value;
        this.x = x;
        this.y = y;
    }
}
