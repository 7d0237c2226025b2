/*
 * Picks a column for a computer player on a GamePanel by a depth-limited game-tree search and
 * sends the choice as a packet. search tries each column that has room, places a stone, reads the
 * result from countLines and recurses for the other player. Every stone it places is removed again
 * before the next column is tried, so the board is unchanged when the search returns. chooseMove
 * resets the node counter, searches four plies deep and sends the chosen column shifted down by 3.
 */
package client;

import app.PacketFactory;

final class DropFourSearch {

    private byte player;

    private int nodeCount;

    private int depth;

    private int bestMove[];

    private GamePanel board;

    public DropFourSearch(GamePanel board, byte player) {
        this.board = board;
        this.bestMove = new int[1];
        this.player = player;
        depth = 4;
    }

    private int search(byte player, int nextMove[], int depth) {
        int state = -1;
        int currentMove[] = new int[1];
        int lineCount[] = new int[1];
        int bestLines = -1;
        nextMove[0] = -1;
        // Depth is reduced before the loop, so a call made with depth 1 treats its own placements
        // as leaves; the top call with 4 places stones on four levels.
        depth = depth - 1;
        lineCount[0] = 0;
        // Only columns 3 to 10 are tried, and nodeCount grows for every column, including full
        // ones skipped by continue.
        for (int column = 3; column < 11; column++, nodeCount++) {
            if (!board.columnHasRoom(column)) {
                continue;
            }
            if (nextMove[0] == -1) {
                nextMove[0] = column;
            }
            // column may be set to 11 below to end the loop, so keep the placed one for undoing
            int placedColumn = column;
            int row = board.placeStone(player, column);
            switch (board.countLines(row, lineCount)) {
            // A -1 from countLines is taken only if no column has scored yet; it ends the loop
            // with state 0.
            case -1:
                if (state == -1) {
                    state = 0;
                    nextMove[0] = column;
                    column = 11;
                }
                break;

            // A 1 from countLines ends the loop at once with state 1 and this column as the move.
            case 1:
                state = 1;
                nextMove[0] = column;
                column = 11;
                break;

            default:
                if (depth == 0) {
                    // leaf
                    if ((state == -1 || state == 0) && lineCount[0] > bestLines) {
                        state = 0;
                        nextMove[0] = column;
                        bestLines = lineCount[0];
                    }
                    break;
                }
                // The reply is searched for the other side, so player 1 becomes 0 and player 0
                // becomes 1.
                int childState = search((byte) ((player + 1) % 2), currentMove, depth);
                switch (childState) {
                // A child result of -1 makes this column state 1; if a state-1 column is already
                // held, the new one replaces it only with more lines.
                case -1:
                    if (state != 1 || lineCount[0] > bestLines) {
                        state = 1;
                        nextMove[0] = column;
                        bestLines = lineCount[0];
                    }
                    break;

                // A column whose reply returns 1 is kept only as a fallback while state is still
                // -1 and it has more lines, so state stays -1.
                case 1:
                    if (state == -1 && lineCount[0] > bestLines) {
                        nextMove[0] = column;
                        bestLines = lineCount[0];
                    }
                    break;

                case 0:
                    // Because && binds tighter than ||, any column is taken while state is -1, but
                    // at state 0 only one with more lines replaces the current move.
                    if (state == -1 || state == 0 && lineCount[0] > bestLines) {
                        state = 0;
                        nextMove[0] = column;
                        bestLines = lineCount[0];
                    }
                    break;
                }
                break;
            }
            // Undoes placeStone as this search relies on it: the cell goes back to -1 and the
            // column's fill is reduced by 14.
            board.board[row] = -1;
            board.columnFill[placedColumn] -= 14;
        }

        return state;
    }

    final void chooseMove() {
        nodeCount = 0;
        search(player, bestMove, depth);
        // The searched column is shifted to the range that is sent, so column 5 is sent as 2.
        bestMove[0] = bestMove[0] - 3;
        board.dataLength = 0;
        board.dataIntCount = 1;
        board.dataInts[0] = bestMove[0];
        board.room.sendBytes(PacketFactory.build(30, (byte) 4,
                player, board.dataLength, board.dataBytes, board.dataIntCount,
                board.dataInts));
    }

}
