package app;

import java.util.LinkedList;

public class Player {

    public int    id;    		    	// player id
    public String name;        	    // the player's name
    public int 	  score = 0;    		// the total score is here
    public LinkedList cards;   		// all of the cards for this player

    public Player(){}

    /**
     * Only calls to this method hold the lock. score is public, so direct writes bypass it.
     */
    synchronized final public void setScore(int value) { score = value;}
}
