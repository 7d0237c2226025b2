/*
 * Keeps piece counts for two players on 26 points and scores a position from one player's side, so
 * a move can be applied, scored and undone in turn. applyMove and undoMove are inverses for the
 * same Move, and a capture is reversed as well. A capture empties the opponent's count on the
 * target point and adds one to that opponent's goalPoint entry. Nested moves must be undone in
 * reverse order for the counts to return to their start.
 */
package client;

final class Evaluator {

    byte letterCounts[][];

    byte turn;

    byte pendingLetter;

    Evaluator(BackgammonPanel game) {
        letterCounts = new byte[2][26];
        turn = (byte) 1;
        pendingLetter = -1;
    }

    /**
     * Moves one piece of the mover from fromLetter to toLetter; the byte counts are not
     * bounds-checked, so an empty source goes to -1.
     */
    final void applyMove(Move nextMove) {
        letterCounts[nextMove.player][nextMove.fromLetter] = (byte) (letterCounts[nextMove.player][nextMove.fromLetter] - 1);
        letterCounts[nextMove.player][nextMove.toLetter] = (byte) (letterCounts[nextMove.player][nextMove.toLetter] + 1);
        if(nextMove.capturesOpponent) {
            letterCounts[(nextMove.player + 1) % 2][nextMove.toLetter] = (byte) 0;
            letterCounts[(nextMove.player + 1) % 2][BackgammonPanel.goalPoint[(nextMove.player + 1) % 2]] = (byte) (letterCounts[(nextMove.player + 1) % 2][BackgammonPanel.goalPoint[(nextMove.player + 1) % 2]] + 1);
        }
    }

    /**
     * Lower scores favour player: its pieces on its own goalPoint count -2 each, and its lone
     * pieces on other points -1 each. Opponent pieces are counted the same way but with the signs
     * reversed. Pieces on a barPoint count +1 each for player and -1 each for the opponent. The
     * point checks come before the lone-piece check, so a single piece on goalPoint counts -2, not
     * -3; one piece there plus one lone piece elsewhere gives -2 - 1 = -3 before the opponent's
     * terms.
     */
    final double score(byte player) {
        double points = 0.0D;
        for(int team = 0; team < 2; team++) {
            for(int letter = 0; letter < 26; letter++) {
                if(team == player && letter == BackgammonPanel.goalPoint[player]) {
                    points = points - 2D * (double) letterCounts[team][letter];
                } else if(team != player && letter == BackgammonPanel.goalPoint[(player + 1) % 2]) {
                    points = points + 2D * (double) letterCounts[team][letter];
                } else if(team == player && letter == BackgammonPanel.barPoint[player]) {
                    points = points + (double) letterCounts[team][letter];
                } else if(team != player && letter == BackgammonPanel.barPoint[(player + 1) % 2]) {
                    points = points - (double) letterCounts[team][letter];
                } else if(team == player && letterCounts[team][letter] == 1) {
                    points--;
                } else if(team != player && letterCounts[team][letter] == 1) {
                    points++;
                }
            }

        }

        return points;
    }

    final void undoMove(Move previousMove) {
        letterCounts[previousMove.player][previousMove.fromLetter] = (byte) (letterCounts[previousMove.player][previousMove.fromLetter] + 1);
        letterCounts[previousMove.player][previousMove.toLetter] = (byte) (letterCounts[previousMove.player][previousMove.toLetter] - 1);
        if(previousMove.capturesOpponent) {
            // Restores exactly one opponent piece on the target point, the piece that applyMove's
            // capture removed.
            letterCounts[(previousMove.player + 1) % 2][previousMove.toLetter] = (byte) 1;
            letterCounts[(previousMove.player + 1) % 2][BackgammonPanel.goalPoint[(previousMove.player + 1) % 2]] = (byte) (letterCounts[(previousMove.player + 1) % 2][BackgammonPanel.goalPoint[(previousMove.player + 1) % 2]] - 1);
        }
    }

}
