/*
 * Keeps a round counter and two game flags as shared static state.
 */
package app;

public final class GameFlags {
    public static int     roundCount   = 0;					// round
    public static boolean debugMode    = false;
    public static boolean gameOver     = false;
}
