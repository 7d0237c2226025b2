/*
 * Holds one player's move between two points, a capture flag and follow-up moves.
 */
package client;

import java.util.Vector;

final class Move {

    byte player;

    byte fromLetter;

    byte toLetter;

    boolean capturesOpponent;

    Vector followUps;

    Move(BackgammonPanel game) {
        followUps = new Vector();
    }

}
