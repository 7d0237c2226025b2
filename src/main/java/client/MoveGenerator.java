package client;

import java.util.ArrayList;

/**
 * The chess position and its legal moves. pieces holds the 64 squares (row * 8 + column, -1 for
 * an empty square); piece codes are 0-5 for side 0 and 6-11 for side 1, in the order king, queen,
 * rook, bishop, knight, pawn. Side 0 (white) starts on rows 0 and 1 and moves up the rows; both
 * kings start on column 3, so column 0 is the king's side. flags[side][0] and flags[side][1] are
 * the castling rights towards column 0 and towards column 7.
 */
final class MoveGenerator
{
    static final byte EMPTY = -1;
    static final byte KING = 0, QUEEN = 1, ROOK = 2, BISHOP = 3, KNIGHT = 4, PAWN = 5;
    private static final byte[] HOME_ROW = { ROOK, KNIGHT, BISHOP, KING, QUEEN, BISHOP, KNIGHT, ROOK };
    // even entries are straight steps, odd entries diagonal ones
    private static final int[][] KING_STEPS = { { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 } };
    private static final int[][] KNIGHT_STEPS = { { 1, 2 }, { 2, 1 }, { 2, -1 }, { 1, -2 }, { -1, -2 }, { -2, -1 }, { -2, 1 }, { -1, 2 } };

    final byte[] pieces = new byte[64];
    final boolean[][] flags = new boolean[2][2];
    /** The side to move. */
    byte side;

    /** The starting position, side 0 to move. */
    void reset()
    {
        for (int i = 0; i < 64; i++)
            pieces[i] = EMPTY;
        for (int col = 0; col < 8; col++)
        {
            pieces[col] = HOME_ROW[col];
            pieces[8 + col] = PAWN;
            pieces[48 + col] = PAWN + 6;
            pieces[56 + col] = (byte) (HOME_ROW[col] + 6);
        }
        flags[0][0] = flags[0][1] = flags[1][0] = flags[1][1] = true;
        side = 0;
    }

    private static boolean inside(int row, int col)
    {
        return row >= 0 && row < 8 && col >= 0 && col < 8;
    }

    private byte at(int row, int col)
    {
        return inside(row, col) ? pieces[row * 8 + col] : EMPTY;
    }

    /** Whether a piece of side by attacks the square. */
    boolean isAttacked(int square, int by)
    {
        int row = square >> 3, col = square & 7, base = 6 * by;
        // a pawn of side 0 attacks from the row below, one of side 1 from the row above
        int pawnRow = by == 0 ? row - 1 : row + 1;
        if (at(pawnRow, col - 1) == base + PAWN || at(pawnRow, col + 1) == base + PAWN)
            return true;
        for (int[] step : KNIGHT_STEPS)
            if (at(row + step[0], col + step[1]) == base + KNIGHT)
                return true;
        for (int i = 0; i < 8; i++)
        {
            int[] step = KING_STEPS[i];
            if (at(row + step[0], col + step[1]) == base + KING)
                return true;
            for (int r = row + step[0], c = col + step[1]; inside(r, c); r += step[0], c += step[1])
            {
                byte piece = pieces[r * 8 + c];
                if (piece == EMPTY)
                    continue;
                if (piece == base + QUEEN || piece == base + (i % 2 == 0 ? ROOK : BISHOP))
                    return true;
                break;
            }
        }
        return false;
    }

    boolean inCheck(int who)
    {
        for (int i = 0; i < 64; i++)
            if (pieces[i] == 6 * who + KING)
                return isAttacked(i, 1 - who);
        return false;
    }

    /** Plays the move; castling also moves the rook, and the move's own flags are left as they were. */
    void make(ChessMove move)
    {
        int mover = move.piece / 6;
        pieces[move.to] = move.piece;
        pieces[move.from] = EMPTY;
        if (move.piece % 6 == KING)
        {
            if (move.isSpecial)
                moveRook(move.from & ~7, (move.to & 7) == 1, false);
            flags[mover][0] = flags[mover][1] = false;
        }
        // a rook leaving its corner, or taken there, ends castling on that side
        for (int s = 0; s < 2; s++)
            for (int w = 0; w < 2; w++)
                if (move.from == s * 56 + w * 7 || move.to == s * 56 + w * 7)
                    flags[s][w] = false;
        side = (byte) (1 - side);
    }

    /** Takes the move back: a promoted queen turns back into its pawn, the castling flags come from the move. */
    void undo(ChessMove move)
    {
        side = (byte) (1 - side);
        byte moved = move.piece;
        if (move.isSpecial && move.piece % 6 == KING)
            moveRook(move.from & ~7, (move.to & 7) == 1, true);
        else if (move.isSpecial)
            moved = (byte) (move.piece + PAWN - QUEEN);
        pieces[move.from] = moved;
        pieces[move.to] = move.captured;
        for (int s = 0; s < 2; s++)
            for (int w = 0; w < 2; w++)
                flags[s][w] = move.flags[s][w];
    }

    /** The castling rook of the home row starting at rowStart: column 0 to 2, or column 7 to 4. */
    private void moveRook(int rowStart, boolean towardsZero, boolean back)
    {
        int corner = rowStart + (towardsZero ? 0 : 7), next = rowStart + (towardsZero ? 2 : 4);
        int from = back ? next : corner, to = back ? corner : next;
        pieces[to] = pieces[from];
        pieces[from] = EMPTY;
    }

    /** The legal moves of the side to move; none left means checkmate or stalemate. */
    ArrayList<ChessMove> legalMoves(ChessGame board)
    {
        ArrayList<ChessMove> moves = new ArrayList<>();
        for (int from = 0; from < 64; from++)
        {
            byte piece = pieces[from];
            if (piece == EMPTY || piece / 6 != side)
                continue;
            int row = from >> 3, col = from & 7;
            switch (piece % 6)
            {
                case PAWN:
                    int dir = side == 0 ? 1 : -1;
                    if (inside(row + dir, col) && at(row + dir, col) == EMPTY)
                    {
                        add(board, moves, from, row + dir, col);
                        if (row == (side == 0 ? 1 : 6) && at(row + 2 * dir, col) == EMPTY)
                            add(board, moves, from, row + 2 * dir, col);
                    }
                    for (int dc = -1; dc <= 1; dc += 2)
                    {
                        byte target = at(row + dir, col + dc);
                        if (target != EMPTY && target / 6 != side)
                            add(board, moves, from, row + dir, col + dc);
                    }
                    break;
                case KNIGHT:
                    steps(board, moves, from, KNIGHT_STEPS, 0, 1, false);
                    break;
                case BISHOP:
                    steps(board, moves, from, KING_STEPS, 1, 2, true);
                    break;
                case ROOK:
                    steps(board, moves, from, KING_STEPS, 0, 2, true);
                    break;
                case QUEEN:
                    steps(board, moves, from, KING_STEPS, 0, 1, true);
                    break;
                default:
                    steps(board, moves, from, KING_STEPS, 0, 1, false);
                    // castling: the squares between king and rook empty, the king not in check
                    // and not passing an attacked square (the target is checked by add)
                    int home = side * 56 + 3;
                    if (from == home && !isAttacked(home, 1 - side))
                    {
                        if (flags[side][0] && pieces[home - 1] == EMPTY && pieces[home - 2] == EMPTY
                                && !isAttacked(home - 1, 1 - side))
                            add(board, moves, from, side * 7, 1);
                        if (flags[side][1] && pieces[home + 1] == EMPTY && pieces[home + 2] == EMPTY
                                && pieces[home + 3] == EMPTY && !isAttacked(home + 1, 1 - side))
                            add(board, moves, from, side * 7, 5);
                    }
                    break;
            }
        }
        return moves;
    }

    /** Steps (or slides, when far) along every stride-th direction from first on. */
    private void steps(ChessGame board, ArrayList<ChessMove> moves, int from, int[][] directions, int first,
            int stride, boolean far)
    {
        for (int i = first; i < directions.length; i += stride)
        {
            int[] step = directions[i];
            for (int r = (from >> 3) + step[0], c = (from & 7) + step[1]; inside(r, c); r += step[0], c += step[1])
            {
                byte target = pieces[r * 8 + c];
                if (target == EMPTY || target / 6 != side)
                    add(board, moves, from, r, c);
                if (target != EMPTY || !far)
                    break;
            }
        }
    }

    /** Adds the move unless it leaves the mover's own king in check. */
    private void add(ChessGame board, ArrayList<ChessMove> moves, int from, int row, int col)
    {
        ChessMove move = new ChessMove(board, this, (byte) from, (byte) (row * 8 + col));
        int mover = side;
        make(move);
        if (!inCheck(mover))
            moves.add(move);
        undo(move);
    }
}
