/*
 * A board square or candidate move for OthelloPanel, with its own copy of a Board, a packed index
 * and a float score. Sorting squares puts the highest score first.
 */
package client;

final class Square implements Comparable
{
    Board bits;
    

    private OthelloPanel grid;
    
    byte index;
    float score;

    Square(OthelloPanel paramOthelloPanel, byte col, String label)
    {
        this.grid = paramOthelloPanel;
        this.bits = new Board(this.grid);
        this.score = 0.0F;
        this.index = OthelloPanel.parseSquare(label);
    }

    Square(OthelloPanel paramOthelloPanel, Board bits, byte paramByte)
    {
        this.grid = paramOthelloPanel;
        this.bits = new Board(this.grid);
        this.score = 0.0F;
        this.bits.copyFrom(bits);
        // Index -1 marks a square with no position, and column() and row() then return -1.
        this.index = -1;
    }

    // The index packs the row in the upper bits and the column in the lower three bits.
    Square(OthelloPanel paramOthelloPanel, Board bits, byte paramByte1, byte col, byte paramByte3)
    {
        this.grid = paramOthelloPanel;
        this.bits = new Board(this.grid);
        this.score = 0.0F;
        this.bits.copyFrom(bits);
        // Row 2, column 5 gives 2*8+5 = 21.
        this.index = (byte)((paramByte3 << 3) + col);
    }

    final byte column() {
        if (index == -1) return -1;
        return (byte) (index % 8);
    }

    final byte row() {
        if (index == -1) return -1;
        return (byte) (index / 8);
    }

    final String toNotation()
    {
        // Column 0 maps to 'A' and rows are shown 1-based, so index 21 gives "F3".
        return String.valueOf((char)(65 + column())) + String.valueOf(row() + 1);
    }

    @Override
    public final int compareTo(Object localSquare)
    {
        Square localSquare2 = this;
        Square localSquare1 = (Square)localSquare;
        // Higher scores compare as smaller, so an ascending sort runs from best to worst.
        if (localSquare2.score > localSquare1.score) {
            return -1;
        }
        if (localSquare2.score < localSquare1.score) {
            return 1;
        }
        return 0;
    }

}
