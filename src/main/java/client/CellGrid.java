/*
 * Keeps a 15 by 15 board as a flat byte array, resetting every cell to -1 and ignoring writes
 * outside the grid.
 */
package client;

final class CellGrid {

    byte[] cells = new byte[15 * 15];

    public CellGrid(GomokuPanel panel) {
        this.reset();
    }

    final void reset() {
        for (short i = 0; i < 15 * 15; ++i) {
            this.setCell(i, (byte) -1);
        }
    }

    final void setCell(short pos, byte v) {
        if (pos < 0 || pos >= 15 * 15) {
            return;
        }
        this.cells[pos] = v;
    }
}
