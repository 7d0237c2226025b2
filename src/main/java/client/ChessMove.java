/*
 * Records one chess move between squares from and to. The moving and captured pieces are taken
 * from the generator's board at creation time, and its 2x2 flag table is copied.
 */
package client;

final class ChessMove
{
    byte piece;
    byte from;
    byte to;
    byte captured;
    boolean isSpecial;
    boolean[][] flags;
    final ChessGame board;
    
    public ChessMove(final ChessGame board, final MoveGenerator moveGenerator, final byte from, final byte to) {
        this.board = board;
        this.flags = new boolean[2][2];
        this.from = from;
        this.to = to;
        this.piece = moveGenerator.pieces[from];
        this.captured = moveGenerator.pieces[to];
        this.isSpecial = false;
        // two-square moves of piece 0 or 6 from column 3 of its home row (squares are row * 8 + column)
        if ((this.piece == 0 && (byte)((0 << 3) + 3) == from && (byte)((0 << 3) + 1) == to) || (this.piece == 0 && (byte)((0 << 3) + 3) == from && (byte)((0 << 3) + 5) == to) || (this.piece == 6 && (byte)((7 << 3) + 3) == from && (byte)((7 << 3) + 1) == to) || (this.piece == 6 && (byte)((7 << 3) + 3) == from && (byte)((7 << 3) + 5) == to)) {
            this.isSpecial = true;
        }
        // piece 5 or 11 reaching the far row is replaced by piece 1 or 7
        if (this.piece == 5 && ChessGame.rowOf(to) == 7) {
            this.isSpecial = true;
            // From here on, piece holds the replacement code rather than the code of the piece
            // that moved.
            this.piece = 1;
        }
        else if (this.piece == 11 && ChessGame.rowOf(to) == 0) {
            this.isSpecial = true;
            this.piece = 7;
        }
        // The booleans are copied one by one, so later changes to the generator's flags do not
        // change this move.
        this.flags[0][0] = moveGenerator.flags[0][0];
        this.flags[0][1] = moveGenerator.flags[0][1];
        this.flags[1][0] = moveGenerator.flags[1][0];
        this.flags[1][1] = moveGenerator.flags[1][1];
    }
}
