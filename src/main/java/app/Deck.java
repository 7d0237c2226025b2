package app;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A deck of 52 cards ordered spades, hearts, clubs, diamonds, each suit running
 * ace to king.  The static tables give the suit and face of every card index.
 */

public class Deck {

    static public final int    DECL = 52;       		// cards in a deck
    static public char []      charSuits = new char [DECL];
    static public byte []      bytSuits  = new byte [DECL];
    static public byte []      byteSlot   = new byte [DECL];
    static public char []      numFaces  = new char [DECL];
    static public byte []      bytFaces  = new byte [DECL];
    static public byte []      byteCard = new byte [DECL];
    static private String      chrSuits  = "SHCD";             // Spades, Hearts, Clubs, Diamonds
    static public String       chrFaces  = "A23456789TJQK";

    public byte [] bytDeck = new byte[DECL];
    /**
     * Index of the next card pop deals; -1 means empty.
     */
    public byte    topDeck = (byte)(bytDeck.length - 1);
    static public final String[] SUIT_SYMBOLS = {"\u2666", "\u2663", "\u2665", "\u2660"};

    static {											// suit assignment
        // Blocks of 13 indexes: 0-12 spades, 13-25 hearts, 26-38 clubs, 39-51 diamonds. byteSlot
        // holds the suit number used by cardOf and suitGroupOf.
        for (byte i = 0; i < 13; i++) { charSuits[i] = 'S'; bytSuits[i] = 4; byteSlot[i] = 3; }
        for (byte i = 13; i < 26; i++) { charSuits[i] = 'H'; bytSuits[i] = 3; byteSlot[i] = 2; }
        for (byte i = 26; i < 39; i++) { charSuits[i] = 'C'; bytSuits[i] = 2; byteSlot[i] = 0; }
        for (byte i = 39; i < DECL; i++) { charSuits[i] = 'D'; bytSuits[i] = 1; byteSlot[i] = 1; }
        // The face is index % 13. The ace is valued 14 so it ranks above the king.
        for (byte i = 0; i < DECL; i += 13) { numFaces[i] = 'A'; bytFaces[i] =14; }		// face value assignment
        for (byte i = 1; i < DECL; i += 13) { numFaces[i] = '2'; bytFaces[i] = 2; }
        for (byte i = 2; i < DECL; i += 13) { numFaces[i] = '3'; bytFaces[i] = 3; }
        for (byte i = 3; i < DECL; i += 13) { numFaces[i] = '4'; bytFaces[i] = 4; }
        for (byte i = 4; i < DECL; i += 13) { numFaces[i] = '5'; bytFaces[i] = 5; }
        for (byte i = 5; i < DECL; i += 13) { numFaces[i] = '6'; bytFaces[i] = 6; }
        for (byte i = 6; i < DECL; i += 13) { numFaces[i] = '7'; bytFaces[i] = 7; }
        for (byte i = 7; i < DECL; i += 13) { numFaces[i] = '8'; bytFaces[i] = 8; }
        for (byte i = 8; i < DECL; i += 13) { numFaces[i] = '9'; bytFaces[i] = 9; }
        for (byte i = 9; i < DECL; i += 13) { numFaces[i] = 'T'; bytFaces[i] = 10; }
        for (byte i = 10; i < DECL; i += 13) { numFaces[i] = 'J'; bytFaces[i] = 11; }
        for (byte i = 11; i < DECL; i += 13) { numFaces[i] = 'Q'; bytFaces[i] = 12; }
        for (byte i = 12; i < DECL; i += 13) { numFaces[i] = 'K'; bytFaces[i] = 13; }
        // populate byteCard
        for (byte i = 0; i < DECL; i++)
            byteCard[i] = (byte)(((bytFaces[i]-1)<<2)+bytSuits[i]-5);
    }

    public Deck() { // fills the deck in order
        // Index k holds card k, so a fresh deck follows the table order.
        for (byte i = 0; i <= topDeck; i++) { bytDeck[i] = (byte)i; }
    }

    /**
     * builds a card from a suit number (0 clubs, 1 diamonds, 2 hearts, 3 spades)
     * and a face character
     */
    static public byte cardOf(byte seat, String face) {
        // Any seat other than 0-3 gives a one-character name, so parseCard returns -1.
        String suitt = "";
        if (seat == 0) { suitt = "C";}
        else if (seat == 1) { suitt = "D";}
        else if (seat == 2) { suitt = "H";}
        else if (seat == 3) { suitt = "S";}
        return parseCard(suitt+face);
    }

    /**
     * returns the face character of a card
     * @param card is the card
     * @return the face character, or a space for an index outside the table
     */
    static public  char rankCharOf( byte card) {
        if (card <0 || card >= numFaces.length) return ' ';
        return numFaces[card];
    }

    /** returns 3 for spades, 2 for hearts, 0 for clubs, 1 for diamonds, -1 for an invalid card */
    static private byte suitGroupOf(byte a) {
        if (!isValidCard(a)) return -1;
        if (a < 13) return 3;
        if (a < 26) return 2;
        if (a < 39) return 0;
        return  1;
    }

    /** maps a suit number (3 spades, 2 hearts, 0 clubs, other diamonds) to its position in the deck order */
    public static byte toSuitIndex (byte slot){
        // Inverse of byteSlot: the result times 13 is the first index of that suit's block.
        if (slot==3) return 0;      // spades
        if (slot==2) return 1;      // hearts
        if (slot==0) return 2;      // clubs
        return 3;                       // diamonds
    }

    /** returns the face value of the parameter card, 0 for an invalid card */
    static public int rankValue( byte card) {
        if (!isValidCard(card)) return 0;
        return bytFaces[card];
    }

    /** returns the face of a card as a string, null for an invalid card */
    static public   String rankString( byte c) {
        if (!isValidCard(c)) return null;
        return Character.toString(numFaces[c]);
    }

    /** returns the suit and face of a card, such as "SA", null for an invalid card */
    static public   String cardName(byte c) {
        if (!isValidCard(c)) return null;
        return  Character.toString(charSuits[c])+rankString(c);
    }

    /** returns the names of the valid cards separated by spaces */
    static public  String handToString(byte[] cardstr) {
        if (cardstr == null) return "";

        StringBuilder ts = new StringBuilder();

        for (int i = 0; i <cardstr.length; i++)
            if (isValidCard(cardstr[i]))
                ts.append(" ").append(cardName(cardstr[i]));

        // Drops the single leading separator added before the first name.
        if (ts.length()>0 && ts.substring(0,1).equals(" ")) ts.deleteCharAt(0);
        return ts.toString();
    }

    static public boolean sameSuit(byte a, byte b) {
        if (!isValidCard(a) || !isValidCard(b)) return false;
        if (suitGroupOf(a) == suitGroupOf(b)) return true;
        else return false;
    }

    static public boolean isValidCard(byte a) {
        return a < 52 && a >= 0;
    }

    /** tells whether the face of the card occurs in the string */
    static public boolean  containsCard(byte c, String hand) {
        if (hand == null) return false;

        // Matches on the face only, so the same face in any suit counts. c should be a valid card.
        String sstr = rankString(c);
        return hand.contains(sstr);
    }

    /** parses a two-character card name such as "SA"; returns -1 if it is not a card */
    static public byte parseCard(String s) {
        if (s == null) return -1;
        try {
            if (s.length() == 2) {
                int face = chrFaces.indexOf(s.substring(1, 2));
                if (face < 0) return -1;     // an unknown face must not be added to the suit offset
                // Example: "SA" gives 0*13+0 = 0 and "DK" gives 3*13+12 = 51. An unknown suit
                // gives -13+face, which is negative and rejected below.
                byte c = (byte)(chrSuits.indexOf(s.substring(0, 1)) * 13 + face);
                return c < 0 || c > 51 ? -1 : c;
            }
        } catch (Exception nfe) {return -1;}
        return -1;
    }

    /** deals the top card, -1 when the deck is empty */
    final public byte pop() {
        // Cards are dealt from the end of the array downward.
        if (topDeck == -1) { return -1;}
        else {return bytDeck[topDeck--];}
    }

    /** debugging output */

    static public void printCards(byte[] intCarrs) {
        printRange(intCarrs, intCarrs.length);
    }

    static private void printRange(byte[] intCarrs, int intSize) {
        if (intCarrs == null) return;

        for(int i = 0;i< intSize; i++) 	{ System.out.print(cardName(intCarrs[i])+","); }
    }

    /** prints the label and the cards, then always ends the line */
    static public void  printLabeled(byte[] sbarr, String s, boolean r) {
        int length = sbarr.length;
        System.out.print(s);
        printRange(sbarr, length);
        System.out.println();
    }

    /**
     * moves every -1 entry to the end of the array, keeping the order of the rest
     * @return the number of -1 entries
     */
    static public  int  removeEmpty(byte[] deck) {
        int sum = 0;
        // Entries from length-sum onward are already -1, so the scan stops before them. Example:
        // {5,-1,-1,7} becomes {5,7,-1,-1} and returns 2.
        for (int i = 0; i<deck.length-sum; i++) {
            if (deck[i] == -1) {
                sum++;
                for (int j = i; j<deck.length-sum; j++) {    		// shift the rest one place left
                    // j+1 is at most length-sum, so this stays in bounds.
                    deck[j] = deck[j+1];
                }
                deck[deck.length-sum] = -1;
                // The following entry has moved into this slot and must be checked too.
                i--;                                 				// check the entry shifted into this place
            }
        }
        return sum;
    }

    /** replaces the first occurrence of the card with -1 */
    static public  void removeCard(byte[] deck, byte fish) {
        boolean stop = true;
        for (int i = 0; i<deck.length; i++) {
            if (deck[i] == fish) {
                deck[i] = -1;
                stop = false;
                break;
            }
        }
    }

    /** removes each card of v from u, repeated once per entry of u after the first */
    static public void removeCards(byte[] u, byte[] v) {
        for (int i = 0; i<v.length; i++) {
            // -1 is skipped because removeCard would otherwise match slots already cleared. When u
            // has one entry, the inner loop does not run and nothing is removed.
            if (v[i] != -1) {
                for (int j = 1; j < u.length; j++) {
                    removeCard(u, v[i]);
                }
            }
        }
    }

    final public void shuffle() {
        // Resets the top, so cards already dealt go back into the deck before shuffling.
        topDeck = (byte)(bytDeck.length - 1);
        if (topDeck <= 0 || topDeck >= bytDeck.length) return;

        ArrayList<Byte> u = new ArrayList<Byte>();
        for(int k = 0; k<=topDeck; k++)												// copy the deck into a list
            u.add(bytDeck[k]);

        // Uses the default random source, so the order differs on each call.
        Collections.shuffle(u);         										// shuffle it (random)

        for(int k = 0; k<=topDeck; k++)                 								// copy back
            bytDeck[k] = u.get(k);
    }
}
