/*
 * Picks and evaluates card plays for a bridge deal held in a BidCodec. solve runs a two-hand
 * depth-first search (searchPlays, fed by chooseCards) in which the declaring side's two hands
 * play in turn against opponents reduced to a first card and a count per suit, and it keeps the
 * longest run of tricks won without a loss. findBestCard deals one suit's unseen cards at random
 * and scores each candidate with a four-seat alpha-beta search over rank strings; in that search
 * every playTrickCard call must be undone by undoPlay in reverse order. The other public methods
 * pick cards from fixed tables or rules, or count tricks in a suit.
 */
package bridge.bidding;

import app.Deck;
import app.GameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Card-play analysis for bridge: a two-hand search over the remaining cards, a four-hand
 * alpha-beta search over a single suit, and table-driven card choices for common holdings.
 */
public final class DoubleDummySolver {

    /** Rank value of every card code, used as sort key. */
    private static byte[] cardOrder = new byte[52];

    /** Suit-combination tables, selected by the combined length of the partnership (5 to 10 cards). */
    private static String[][] holdingsSmall;
    /**
     * All six holdings tables are read only by collectPlays. It compares their first two columns,
     * upper-cased, with the holdingOf strings of the declarer and dummy, in either order.
     */
    private static String[][] holdingsMedium;
    private static String[][] holdingsLarge;
    private static String[][] holdings4;
    private static String[][] holdings5;
    private static String[][] holdingsSpecial;

    /** Holding-pattern and card-pattern tables used during card selection. */
    private static final String[][] emptyTableG;
    /**
     * Each row is a prefix of an owner-digit string and a result. classifyHolding returns the
     * result of the first prefix that matches, except that a result of 5 is either skipped or
     * replaced by 2, depending on suit lengths.
     */
    private static final String[][] lengthPatterns;
    /**
     * Rows have four columns for findCardFromShortTable: the pattern of the led card, a spec for
     * dummy's holding, a spec for the declarer's holding, and the rank to play, where X means the
     * highest card of the seat to play.
     */
    private static final String[][] shapeA;
    private static final String[][] emptyTableJ;
    /**
     * Rows have five columns for findCardFromPairTable: the patterns of the led card and of the
     * second-hand card, a spec for dummy's holding, a spec for the holding of the seat to play,
     * and the rank to play or X.
     */
    private static final String[][] shapeK;
    /**
     * Uses the same five-column layout as shapeK. findMatchingCard reads this table directly in
     * notrump before it falls back to shapeK.
     */
    private static final String[][] shapeL;
    private static final String[][] emptyTableM;
    /**
     * Five-column pair table that findMatchingCard uses when the second hand is not dummy.
     */
    private static final String[][] shapeN;
    /**
     * Rows have six columns for findCardFromTable: the patterns of the first three cards of the
     * trick, specs for dummy's and the declarer's holdings, and the rank for the fourth seat, or X
     * for that seat's highest card.
     */
    private static final String[][] shapeO;

    static {
        // Card codes are sorted by rank value; Deck.bytFaces must cover all 52 codes.
        System.arraycopy(Deck.bytFaces, 0, cardOrder, 0, cardOrder.length);
        // Each row holds two holding strings and two number strings, and some rows add a
        // semicolon-separated step list. collectPlays copies every matching row unchanged after
        // the suit letter, so its result rows have five or six fields.
        holdingsSmall = new String[][] {{"AKQT", "X", "4", "50"}, {"AKJT", "X", "4", "11"}};
        holdingsMedium = new String[][] {
            {"AKQJ9", "X", "5", "72"}, {"AKQT9", "X", "5", "36"}, {"AKQTX", "X", "5", "31"}, {"AKQTX", "X", "5", "81"},
            {"AKQT", "XX", "4", "50"}, {"AKQ9", "XX", "4", "24"}, {"AKTX", "QX", "4", "50"}, {"AK9X", "QX", "4", "10"},
            {"AKJT9", "X", "5", "18"}, {"AKJ98", "X", "5", "5"}, {"AKJ98", "X", "4", "58"}, {"AKJ9", "XX", "4", "24"},
            {"AKJ9", "XX", "3", "76"}, {"AK89", "JX", "4", "6"}, {"AK89", "JX", "3", "76"}, {"AK9X", "JX", "3", "74"},
            {"AJ98", "KX", "4", "6"}, {"AJ98", "KX", "3", "69"}, {"AJXX", "K9", "3", "68"}, {"AK9", "JXX", "3", "24"},
            {"AKX", "J98", "3", "24"},
        };
        // Step lists in the fifth column are passed along as plain strings, exactly as written
        // here.
        holdingsLarge = new String[][] {
            {"AKQJXX", "X", "7", "84", "C:A;C:K;C:Q;C:J"}, {"AQXX", "JTx", "4", "18", "F1:J,K;F1:x,K"},
            {"AQXX", "JTx", "3", "100", "F1:J,K;F1:x,K"}, {"AQTX", "xxx", "3", "47", "F1:x,J"}, {"KQXX", "Jxx", "3", "45", "F1:x,A;F1:x,A"},
            {"KQT9", "XXX", "3", "51", "L:K;F1:X,J;F1:X,J"}, {"AKQJ9X", "X", "6", "86"}, {"AKQJ9X", "X", "5", "99"},
            {"AKQJ9", "XX", "5", "87"}, {"AKQ9X", "JX", "5", "87"}, {"AKQJ8", "XX", "5", "84"}, {"AKQ8X", "JX", "5", "84"},
            {"AKQT9X", "X", "6", "54"}, {"AKQTXX", "X", "6", "52"}, {"AKQTXX", "X", "5", "91"}, {"AKQTXX", "X", "4", "99"},
            {"AQXXXX", "K", "6", "68", "C:K;C:A;C:Q"}, {"AQXXXX", "K", "5", "96", "C:K;C:A;C:Q;D:X"}, {"AKQT9", "XX", "5", "54"},
            {"AKQTX", "XX", "5", "52"}, {"AKQTX", "XX", "4", "93"}, {"AKQ9X", "XX", "5", "39"}, {"AKQ9X", "XX", "4", "90"},
            {"AKT9X", "QX", "5", "54"}, {"AKTXX", "QX", "5", "52"}, {"AKTXX", "QX", "4", "93"}, {"AK9XX", "QT", "5", "54"},
            {"AK9XX", "QT", "4", "100"}, {"AKXXX", "QT", "5", "42"}, {"AKXXX", "QT", "4", "92"}, {"AKQT", "XXX", "4", "61"},
            {"AKQ9", "XXX", "4", "48"}, {"AKTX", "QXX", "4", "61"}, {"AKXX", "QTX", "4", "55"}, {"ATXX", "KQX", "4", "61"},
            {"A9XX", "KQX", "4", "47"}, {"AXXX", "KQT", "4", "55"}, {"AKJT9X", "X", "6", "27"}, {"AKJ987", "X", "6", "19"},
            {"AKJ987", "X", "5", "71"}, {"AKJT9", "XX", "5", "43"}, {"AKJ9X", "XX", "5", "19"}, {"AKJ9X", "XX", "4", "73"},
            {"AKJ9X", "XX", "3", "94"}, {"AK98X", "JX", "5", "9"}, {"AK98X", "JX", "4", "73"}, {"AK9XX", "JX", "5", "7"},
            {"AK9XX", "JX", "4", "68"}, {"AK9XX", "JX", "3", "99"}, {"AJXXX", "K9", "5", "18"}, {"AJXXX", "K9", "4", "68"},
            {"AJXXX", "K9", "3", "94"}, {"KJ9XX", "AX", "5", "21"}, {"KJ9XX", "AX", "4", "69"}, {"AKJT", "XXX", "4", "51"},
            {"AKJ9", "XXX", "4", "29"}, {"AKJ9", "XXX", "3", "85"}, {"AKJX", "XXX", "4", "18"}, {"AKJX", "XXX", "3", "77"},
            {"AKTX", "JXX", "4", "28"}, {"AK98", "JXX", "4", "25"}, {"AK98", "JXX", "3", "94"}, {"AK9X", "JXX", "4", "9"},
            {"AK9X", "JXX", "3", "84"}, {"AKXX", "JT9", "4", "50"}, {"AKXX", "J98", "4", "8"}, {"AKXX", "J98", "3", "78"},
            {"AKXX", "J9X", "4", "1"}, {"AKXX", "J9X", "3", "78"}, {"AKXX", "JXX", "3", "69"}, {"AJ98", "KXX", "4", "29"},
            {"AJ98", "KXX", "3", "85"}, {"AJ9X", "KXX", "4", "29"}, {"AJ9X", "KXX", "3", "85"}, {"AJXX", "K9X", "4", "19"},
            {"AJXX", "K9X", "3", "85"}, {"AJXX", "KXX", "4", "18"}, {"AJXX", "KXX", "3", "77"}, {"K9XX", "AJX", "4", "21"},
            {"K9XX", "AJX", "3", "84"}, {"JTXX", "AKX", "4", "20"}, {"J98X", "AKX", "4", "12"}, {"J98X", "AKX", "3", "85"},
            {"JXXX", "AK9", "4", "9"}, {"JXXX", "AK9", "3", "85"},
        };
        holdings4 = new String[][] {
            {"KQ9XXX", "AX", "6", "68"}, {"JXXXX", "KQT", "4", "96", "L:K;L:Q;L:T;L:J"}, {"AXXXX", "QJX", "4", "68", "L:Q;L:J;C:A"},
            {"AKTXX", "JXX", "5", "50", "C:A;F1:J,Q"}, {"AKTXX", "JXX", "4", "100", "C:A;F1:J,Q"}, {"KXXXX", "AJX", "5", "37", "F1:X,J"},
            {"AKQ8X", "JXX", "5", "98"}, {"AKQTXXX", "X", "7", "73"}, {"AKQTXXX", "X", "6", "98"}, {"AKQ9XX", "XX", "6", "68"},
            {"AKQ9XX", "XX", "5", "98"}, {"AKQ8XX", "TX", "6", "73"}, {"AKQ8XX", "TX", "5", "100"}, {"AK9XX", "Q8X", "5", "73"},
            {"AK9XX", "Q8X", "4", "100"}, {"AKTX", "Q9XX", "4", "92"}, {"AK9X", "Q8XX", "4", "79"}, {"AK9X", "QXXX", "4", "75"},
            {"AJXXX", "K9X", "5", "34"}, {"AJXXX", "K9X", "4", "96"}, {"A9XXX", "KJX", "5", "37"}, {"A9XXX", "KJX", "4", "96"},
            {"AJXX", "K9XX", "4", "37"}, {"AJXX", "K9XX", "3", "100"},
        };
        holdings5 = new String[][] {
            {"AKJXXX", "XXX", "6", "53", "C:A"}, {"AKQ8XXX", "9X", "7", "90"}, {"AKQ7XX", "8XX", "6", "100"},
            {"AKTXXX", "Q9X", "6", "100"}, {"AK9XXX", "QXX", "6", "95"}, {"AKQ7X", "8XXX", "5", "90"},
            {"AKTXX", "Q9XX", "5", "100"}, {"AK9XX", "QXXX", "5", "95"},
        };
        holdingsSpecial = new String[][] {{"AJXXX", "QJXXX", "5", "50", "F1:Q,K;F1:J,K"}};
        emptyTableG = new String[0][];
        lengthPatterns = new String[][] {{"1111", "2"}, {"0111", "5"}, {"0101", "5"}};
        shapeA = new String[][] {{"X", "QX", "AX", "Q"}, {"X", "QJX", "ATX", "Q"}};
        emptyTableJ = new String[0][];
        // The holding columns may end in *, which BidCodec.matchesSpec deals with. The first two
        // columns are compared with BidCodec.cardPattern results by exact string equality.
        shapeK = new String[][] {
            {"Q", "X", "XX", "KX", "K"}, {"Q", "X", "TX", "KX", "X"}, {"X", "J", "X*", "KX*", "K"},
            {"X", "J", "X*", "KT*", "K"}, {"X", "X", "QX*", "AJX", "J"}, {"X", "X", "KX*", "ATX*", "T"},
            {"X", "X", "JX*", "KTX*", "T"}, {"X", "X", "TX*", "QJX*", "J"},
        };
        shapeL = new String[][] {
            {"X", "X", "X*", "AQX*", "Q"}, {"X", "X", "X*", "AJX*", "A"}, {"J", "X", "AX*", "KTX*", "X"},
        };
        emptyTableM = new String[0][];
        shapeN = new String[][] {{"X", "X", "AX*", "JX", "J"}};
        shapeO = new String[][] {
            {"X", "X", "K", "X", "AQ", "A"}, {"X", "X", "K", "X", "AQJ", "A"}, {"X", "X", "X", "X", "AQJ", "Q"}, {"X", "Q", "X", "X", "AX", "X"},
        };
    }

    /**
     * Four-seat minimax over one suit with alpha-beta pruning. deck holds each seat's remaining
     * rank letters and trickDeal the letters each seat has played, one column per trick with a
     * space for no card. orderedSuits holds the leading seat of each trick, playI the number of
     * cards played, and firstHandScore the tricks taken by seats 0/2 and 1/3. Seats 0 and 2
     * maximise the tricks of seats 0 and 2, and seats 1 and 3 minimise them. Every card played
     * here is undone before the method returns. Because a and b are copied per call, a child's
     * narrowed window does not reach its parent.
     */
    private static int alphaBeta(long[] gnb, int a, int b, StringBuilder[] deck, StringBuilder[] trickDeal,
        int[] orderedSuits, int[] playI, int[] firstHandScore, String[] ab_play, String[] prevBestPlay,
        int[] maxScore, int[] minScore, int leadSide) {
        int rv;
        int j;
        // Card number within the current trick. orderedSuits[playI / 4] is that trick's leader, so
        // p is the seat to play, and its parity decides whether this node maximises or minimises.
        int cardi = playI[0] % 4;
        StringBuilder cardList = new StringBuilder();

        int p = (orderedSuits[playI[0] / 4] + cardi) % 4;
        // Counts every node visited, terminal ones included, in the caller's one-element array.
        ++gnb[0];
        // The end test runs only at trick boundaries, so a trick already in progress is always
        // finished before the position is scored.
        if (cardi == 0) {
            if (deck[0].length() + deck[2].length() == 0 || deck[1].length() + deck[3].length() == 0) {
                // When seats 1 and 3 are empty, seats 0 and 2 win each remaining trick, which is
                // as many tricks as the longer of their two hands. Example: 2 tricks already won,
                // with hands AK and Q, scores 2 + 2 = 4. When seats 0 and 2 are empty, only the
                // tricks already won count.
                if (deck[1].length() + deck[3].length() == 0 && deck[0].length() + deck[2].length() > 0) {
                    rv = firstHandScore[0] + Math.max(deck[0].length(), deck[2].length());
                } else {
                    rv = firstHandScore[0];
                }
                return rv;
            }
        }
        // At a lead the candidates come from both hands of the side named by leadSide, which is
        // the same at every depth. Later in the trick they come only from the seat to play.
        // Touching ranks collapse to one candidate, and ranks played in earlier tricks count as
        // touching.
        appendLegalPlays(cardList, deck, trickDeal, orderedSuits, playI, leadSide);
        // With three or more candidates, every rank up to 6 except the highest of them is dropped.
        // 2459K becomes 59K, while 59K stays as it is because it has only one rank of 6 or lower.
        if (cardList.length() >= 3) {
            removeRanksAtMost(cardList, "6", 1);
        }
        if (cardList.length() == 0) {
            // no card to play in this seat: record an empty play
            playTrickCard("", deck, trickDeal, orderedSuits, playI, firstHandScore);
            // The search carries on with the rest of the trick, and the value it returns stands
            // for this seat's only option.
            rv = alphaBeta(gnb, a, b, deck, trickDeal, orderedSuits, playI, firstHandScore, ab_play, prevBestPlay,
                maxScore, minScore, leadSide);
            undoPlay(deck, trickDeal, orderedSuits, playI, firstHandScore);
            if (p % 2 == 0) {
                if (rv > a) {
                    a = rv;
                    // j is the position of the play just undone. ab_play, prevBestPlay, maxScore
                    // and minScore therefore hold one entry per play position, shared by every
                    // branch of the whole search that reaches that position.
                    j = playI[0];
                    if (a > maxScore[j]) {
                        prevBestPlay[j] = ab_play[j];
                        // A space records the empty play as the best play at this position when it
                        // improves on the stored score.
                        ab_play[j] = " ";
                        maxScore[j] = a;
                    }
                }
            } else {
                if (rv < b) {
                    b = rv;
                    j = playI[0];
                    if (b < minScore[j]) {
                        prevBestPlay[j] = ab_play[j];
                        ab_play[j] = " ";
                        minScore[j] = b;
                    }
                }
            }
        } else {
            for (int i = 0; i < cardList.length(); ++i) {
                String card = cardList.substring(i, i + 1);
                // Each candidate is played, searched and undone in turn. undoPlay has to run
                // before the next candidate, so that every candidate starts from the same
                // position.
                playTrickCard(card, deck, trickDeal, orderedSuits, playI, firstHandScore);
                rv = alphaBeta(gnb, a, b, deck, trickDeal, orderedSuits, playI, firstHandScore, ab_play, prevBestPlay,
                    maxScore, minScore, leadSide);
                undoPlay(deck, trickDeal, orderedSuits, playI, firstHandScore);
                if (p % 2 == 0) {
                    if (rv > a) {
                        a = rv;
                        j = playI[0];
                        if (a > maxScore[j]) {
                            prevBestPlay[j] = ab_play[j];
                            ab_play[j] = cardList.substring(i, i + 1);
                            maxScore[j] = a;
                        }
                        // Fail-hard cutoff: once alpha reaches beta, the parent will not choose
                        // this line, so the remaining candidates are skipped.
                        if (a >= b) {
                            break;
                        }
                    }
                } else {
                    if (rv < b) {
                        b = rv;
                        j = playI[0];
                        if (b < minScore[j]) {
                            prevBestPlay[j] = ab_play[j];
                            ab_play[j] = cardList.substring(i, i + 1);
                            minScore[j] = b;
                        }
                        if (a >= b) {
                            break;
                        }
                    }
                }
            }
        }
        // Returns the mover's bound. This can be the unchanged window edge when no candidate
        // improved on it.
        if (p % 2 == 0) {
            return a;
        } else {
            return b;
        }
    }

    /**
     * Runs the two-hand cashing search for the side to play and returns a report. Its first field
     * (before ':') is the number of tricks in the best sequence, and the third line holds that
     * sequence after "maxCashStack=". Returns null without a deal, after the play is done, or when
     * the seat to play is a defender.
     */
    public static StringBuilder solve(BidCodec contract, int nTricks, boolean disableSelector) {
        if (contract == null) return null;
        if (!contract.hasDeal() || contract.isGameOver()) return null;
        // The same start time limits the search in searchPlays, which stops expanding after
        // 2,000,000 ms, and it also supplies the time line of the report.
        long startTime = System.currentTimeMillis();
        long[] nodeCount = {0};
        // 1999 slots, each holding the last position key that hashed to it; a 0 marks an empty
        // slot.
        long[] transpositionTable = new long[1999];
        long[] transHits = {0};
        // Holds the declaring side's two hands, each split into four suit lists indexed by suit.
        // Index 0 is the hand that plays first in the search: the seat to play when on lead or in
        // second seat, and its partner in third and fourth seat.
        ArrayList<ArrayList<LinkedList<Byte>>> deck = new ArrayList<ArrayList<LinkedList<Byte>>>(2);
        ArrayList<LinkedList<Byte>> trickDeal0 = new ArrayList<LinkedList<Byte>>(4);
        // For each suit, the opponents' card that sortCardsInHands places first, or -1 when they
        // hold none. chooseCards, bestSeat and countWinningPlays compare the declaring side's
        // cards against it.
        byte[] firstHandCards = new byte[4];
        // For each suit, how many cards the two opponents hold together, adjusted for their cards
        // already on the table.
        int[] trickSuit = new int[4];
        LinkedList<Byte> bestSequence = new LinkedList<Byte>();
        // Score of bestSequence, used to break ties between sequences of equal length; 9999 means
        // no real score yet.
        int[] result = {9999};
        LinkedList<Byte> sequence = new LinkedList<Byte>();
        LinkedList<Byte> currentTrickCard = null;
        // trickI[t] says which of the two hands (0 or 1) leads trick t of the search. Nothing here
        // assigns trickI[0] after this line, so trick 0 is always led by hand 0.
        int[] trickI = new int[13];
        trickI[0] = 0;
        int maxCardsInPlay = 0;
        // Set once bestSequence covers maxCardsInPlay tricks, which ends the search early.
        boolean[] maxTricksFound = new boolean[1];
        boolean firstTrickHand = false;
        byte firstLedSuit = (byte) (-1);
        // The opponents' cards already on the table in the current real trick, with -1 where there
        // is none.
        byte[] secondPlayedCard = {(byte) (-1), (byte) (-1)};
        byte hashSeed = 0;
        for (int i = 0; i < 2; ++i) {
            deck.add(new ArrayList<LinkedList<Byte>>(4));
            for (int j = 0; j < 4; ++j) {
                deck.get(i).add(new LinkedList<Byte>());
            }
        }
        for (int i = 0; i < 4; ++i) {
            trickDeal0.add(new LinkedList<Byte>());
        }
        byte trump = BidCodec.suitOf(contract.contract());
        // Every branch returns null for the defenders, so only the declarer's side is analysed; the
        // declarer's two neighbours are its opponents.
        if (contract.isOnLead()) {
            if (!BidCodec.sameSide(contract.seatToPlay(), contract.declarer())) {
                return null;
            }

            // the player and partner go into deck.get(0) and deck.get(1), the two opponents into trickDeal0
            clearAndAddCards('O', contract.hands[contract.seatToPlay()], deck.get(0));
            clearAndAddCards('O', contract.hands[BidCodec.partnerOf(contract.seatToPlay())], deck.get(1));
            // 'O' clears the suit lists before adding and 'A' appends, so trickDeal0 ends up
            // holding both opponents' hands pooled by suit.
            clearAndAddCards('O', contract.hands[BidCodec.leftOf(contract.declarer())], trickDeal0);
            clearAndAddCards('A', contract.hands[BidCodec.rightOf(contract.declarer())], trickDeal0);
            // fill firstHandCards and trickSuits
            sortCardsInHands(trickDeal0, firstHandCards, trickSuit);

            // Candidate leads for hand 0. markPlayed then keeps one card of each run of touching
            // candidates, treating cards that nobody holds any more as touching.
            currentTrickCard = chooseCards((byte) (-1), trump, deck, firstHandCards, trickSuit, trickI,
                sequence, false, secondPlayedCard, disableSelector);
            markPlayed(currentTrickCard, deck.get(0), deck.get(1), trickDeal0, secondPlayedCard[0], secondPlayedCard[1]);
        } else if (contract.seatToPlay() == BidCodec.leftOf(contract.leaderOf(contract.trickIndex()))) {
            byte ledSuit = contract.ledSuit();
            byte playedCard = contract.trickCard(contract.leaderOf(contract.trickIndex()), contract.trickIndex());

            if (!BidCodec.sameSide(contract.seatToPlay(), contract.declarer())) return null;
            clearAndAddCards('O', contract.hands[contract.seatToPlay()], deck.get(0));
            clearAndAddCards('O', contract.hands[BidCodec.partnerOf(contract.seatToPlay())], deck.get(1));
            clearAndAddCards('O', contract.hands[BidCodec.leftOf(contract.declarer())], trickDeal0);
            clearAndAddCards('A', contract.hands[BidCodec.rightOf(contract.declarer())], trickDeal0);
            sortCardsInHands(trickDeal0, firstHandCards, trickSuit);

            firstTrickHand = true;
            firstLedSuit = ledSuit;
            secondPlayedCard[0] = playedCard;
            // The led card has left the opponent's hand, so its suit count is raised again.
            // searchPlays lowers the count for each card in secondPlayedCard when the first trick
            // is completed, which keeps trickSuit balanced.
            if (Deck.isValidCard(secondPlayedCard[0]))
                ++trickSuit[BidCodec.suitIndexOf(secondPlayedCard[0])];

            // firstTrick is true, so chooseCards uses the opponents' cards on the table when it
            // picks a card to follow with.
            currentTrickCard = chooseCards(ledSuit, trump, deck, firstHandCards, trickSuit, trickI,
                sequence, true, secondPlayedCard, disableSelector);

            markPlayed(currentTrickCard, deck.get(0), deck.get(1), trickDeal0, secondPlayedCard[0], secondPlayedCard[1]);
        } else if (contract.seatToPlay() == BidCodec.partnerOf(contract.leaderOf(contract.trickIndex()))) {
            // third seat: partner has led, the opponent on the right has followed
            byte ledSuit = contract.ledSuit();
            byte playedCard = contract.trickCard(contract.leaderOf(contract.trickIndex()), contract.trickIndex());
            if (!BidCodec.sameSide(contract.seatToPlay(), contract.declarer())) return null;
            // The partner led, so hand 0 is the partner. The led card goes back into hand 0 and is
            // the only first move below, which makes the search replay the real trick before it
            // goes on.
            clearAndAddCards('O', contract.hands[BidCodec.partnerOf(contract.seatToPlay())], deck.get(0));
            clearAndAddCards('O', contract.hands[contract.seatToPlay()], deck.get(1));
            clearAndAddCards('O', contract.hands[BidCodec.leftOf(contract.declarer())], trickDeal0);
            clearAndAddCards('A', contract.hands[BidCodec.rightOf(contract.declarer())], trickDeal0);
            sortCardsInHands(trickDeal0, firstHandCards, trickSuit);
            firstTrickHand = true;
            firstLedSuit = ledSuit;
            // The card of the second-hand opponent, who sits to the right of the seat to play.
            secondPlayedCard[0] = contract.trickCard(BidCodec.rightOf(contract.seatToPlay()), contract.trickIndex());
            if (Deck.isValidCard(secondPlayedCard[0]))
                ++trickSuit[BidCodec.suitIndexOf(secondPlayedCard[0])];

            currentTrickCard = new LinkedList<Byte>();
            currentTrickCard.add(playedCard);
            deck.get(0).get(BidCodec.suitIndexOf(playedCard)).add(playedCard);
        } else if (contract.seatToPlay() == BidCodec.rightOf(contract.leaderOf(contract.trickIndex()))) {
            // fourth seat: three cards of the trick are already known
            byte ledSuit = contract.ledSuit();
            contract.trickCard(contract.leaderOf(contract.trickIndex()), contract.trickIndex());
            if (!BidCodec.sameSide(contract.seatToPlay(), contract.declarer())) return null;
            // Fourth seat: the partner played second, so hand 0 is the partner and its card is
            // replayed as the first move. The leader on the left and the third-hand opponent on
            // the right supply the two cards on the table.
            clearAndAddCards('O', contract.hands[BidCodec.partnerOf(contract.seatToPlay())], deck.get(0));
            clearAndAddCards('O', contract.hands[contract.seatToPlay()], deck.get(1));
            clearAndAddCards('O', contract.hands[BidCodec.leftOf(contract.declarer())], trickDeal0);
            clearAndAddCards('A', contract.hands[BidCodec.rightOf(contract.declarer())], trickDeal0);
            sortCardsInHands(trickDeal0, firstHandCards, trickSuit);

            firstTrickHand = true;
            firstLedSuit = ledSuit;
            secondPlayedCard[0] = contract.trickCard(BidCodec.leftOf(contract.seatToPlay()), contract.trickIndex());
            secondPlayedCard[1] = contract.trickCard(BidCodec.rightOf(contract.seatToPlay()), contract.trickIndex());
            if (Deck.isValidCard(secondPlayedCard[0]))
                ++trickSuit[BidCodec.suitIndexOf(secondPlayedCard[0])];
            if (Deck.isValidCard(secondPlayedCard[1]))
                ++trickSuit[BidCodec.suitIndexOf(secondPlayedCard[1])];

            currentTrickCard = new LinkedList<Byte>();
            currentTrickCard.add(contract.trickCard(BidCodec.partnerOf(contract.seatToPlay()), contract.trickIndex()));
            deck.get(0).get(BidCodec.suitIndexOf(contract.trickCard(BidCodec.partnerOf(contract.seatToPlay()), contract.trickIndex()))).add(contract.trickCard(BidCodec.partnerOf(contract.seatToPlay()), contract.trickIndex()));
        }
        // maxCardsInPlay starts as the number of cards in hand 0, the most tricks a sequence can
        // reach. A positive nTricks lowers it, and searchPlays stops as soon as bestSequence holds
        // that many tricks.
        for (int i = 0; i < deck.get(0).size(); ++i) {
            maxCardsInPlay += deck.get(0).get(i).size();
        }
        if (nTricks > 0)
            maxCardsInPlay = Math.min(maxCardsInPlay, nTricks);
        long[] selectorHits = {0};
        // hashSeed becomes the first valid opponents' card code in suit order, or stays 0 when the
        // opponents hold no cards. searchPlays uses it as the bit position of the side-to-play
        // flag in its keys.
        for (int i = 0; i < firstHandCards.length; ++i) {
            if (Deck.isValidCard(firstHandCards[i])) {
                hashSeed = firstHandCards[i];
                break;
            }
        }
        // Every first move is searched with the same shared state, and bestSequence and result
        // carry the best line across these calls.
        for (int i = 0; i < currentTrickCard.size(); ++i) {
            searchPlays(nodeCount, startTime, true, transpositionTable, transHits, hashSeed, trump,
                currentTrickCard.get(i), true, true, selectorHits, bestSequence, result, sequence, deck, firstHandCards,
                trickSuit, trickI, true, maxCardsInPlay, maxTricksFound, firstTrickHand, firstLedSuit,
                secondPlayedCard, disableSelector);
        }
        int count = 0;
        // Counts the filled slots for the report only.
        for (int i = 0; i < transpositionTable.length; ++i) {
            if (transpositionTable[i] != 0) ++count;
        }
        StringBuilder c2 = new StringBuilder();
        for (int i = 0; i < bestSequence.size(); ++i) {
            c2.append(Deck.cardName(bestSequence.get(i)));
        }
        StringBuilder sb1 = new StringBuilder();
        // bestSequence holds two cards per trick, so this first field is the trick count;
        // parseNodeCount reads this field back.
        sb1.append(bestSequence.size() / 2).append(":Nodes = ").append(nodeCount[0]).append('\n');
        sb1.append("Time used: ").append((System.currentTimeMillis() - startTime) / 1000.0f).append(" sec.").append('\n');
        sb1.append("maxCashStack=").append(c2).append('\n');
        sb1.append("transTable size = ").append(count).append(", hits = ").append(transHits[0]).append('\n');
        sb1.append("selector hits = ").append(selectorHits[0]);
        return sb1;
    }

    /**
     * Returns the integer before the first ':' of a report from solve, which is its trick count. A
     * null report, or a prefix that does not parse, gives 0.
     */
    public static int parseNodeCount(StringBuilder maxCashStack) {
        if (maxCashStack == null) return 0;
        String[] s = maxCashStack.toString().split(":", 2);
        int rv = 0;
        try {
            rv = Integer.parseInt(s[0]);
        } catch (Exception ex) { }
        return rv;
    }

    /**
     * Returns the card names after the first '=' on the third line of a report from solve. A null
     * report, a report with fewer than three lines, or an empty sequence with nothing after '='
     * gives an empty string.
     */
    public static String parseMaxCashStack(StringBuilder maxCashStack) {
        if (maxCashStack == null) return "";
        String s = "";
        try {
            s = maxCashStack.toString().split("\n")[2].split("=")[1];
        } catch (Exception ex) { }
        return s;
    }

    /**
     * Proposes candidate cards, in order of preference, for the hand to move in the two-hand
     * search. That hand is (trickI[trick] + card number) % 2 of the sequence so far; deck0 is that
     * hand and deck1 its partner. When following suit it gives one or two cards of the led suit.
     * When leading it runs a chain of rules, each tried only while no earlier rule has added a
     * card. When void it offers the last card of each side suit and then a trump. As a side
     * effect, suit lists are sorted in place by cardOrder.
     */
    private static LinkedList<Byte> chooseCards(byte ledSuit, byte trump, ArrayList<ArrayList<LinkedList<Byte>>> deck, byte[] firstHandCards, int[] trickSuits, int[] trickI, LinkedList<Byte> sequence, boolean firstTrick, byte[] secondPlayedCard, boolean disableSelector) {
        LinkedList<Byte> retv = new LinkedList<Byte>();
        boolean flag = false;
        int tricki = sequence.size() / 2;
        int cardi = sequence.size() % 2;
        // s1 is the hand to move and s2 its partner, since the second card of a trick always comes
        // from the other hand.
        int s1 = (trickI[tricki] + cardi) % 2;
        int s2 = (s1 + 1) % 2;
        ArrayList<LinkedList<Byte>> deck0 = deck.get(s1);
        ArrayList<LinkedList<Byte>> deck1 = deck.get(s2);
        // Built once per call; only one lead rule reads it, through toSuitString.
        CardHand[] playedHands = CardHand.buildHands(deck, firstHandCards, trickSuits, sequence, secondPlayedCard);

        // Following needs a valid led suit that this hand still holds. A valid led suit in which
        // the hand is void falls through to the discard branch.
        if (BidCodec.isValidSeat(ledSuit) && deck0.get(ledSuit).size() > 0)
            flag = true;
        if (flag) {
            // following suit
            GameUtils.sortListByKey(deck0.get(ledSuit), 0, deck0.get(ledSuit).size() - 1, false, cardOrder);
            // This is the side's first trick inside a partly played real trick, so the opponents'
            // cards on the table decide the choice.
            if (tricki == 0 && firstTrick) {
                byte player1Card = secondPlayedCard[0];
                byte player2Card = secondPlayedCard[1];
                // If the second opponent card is missing, player2Card becomes the opponents' first
                // trump when they hold trumps and disableSelector is off. Otherwise it becomes
                // their first card of the led suit, if they hold that suit.
                if (player2Card == (byte) -1) {
                    if (BidCodec.isValidSeat(trump) && trickSuits[trump] > 0 && !disableSelector)
                        player2Card = firstHandCards[trump];
                    else if (trickSuits[ledSuit] > 0)
                        player2Card = firstHandCards[ledSuit];
                }
                // cardi 0 means this hand plays the first of the side's two cards in the trick.
                if (cardi == 0) {
                    if (deck1.get(ledSuit).size() == 0) {
                        retv.add(deck0.get(ledSuit).get(0));
                    } else {
                        GameUtils.sortListByKey(deck1.get(ledSuit), 0, deck1.get(ledSuit).size() - 1, false, cardOrder);
                        // A shorter holding plays its first card when bestSeat gives the trick to
                        // the side with it. A longer holding plays its last card when the
                        // partner's first card would take the trick. In every other case the first
                        // card is played.
                        if (deck0.get(ledSuit).size() < deck1.get(ledSuit).size()
                            && bestSeat(ledSuit, trump, deck0.get(ledSuit).get(0), (byte) -1, player1Card, player2Card) != -1) {
                            retv.add(deck0.get(ledSuit).get(0));
                        } else if (deck0.get(ledSuit).size() > deck1.get(ledSuit).size()
                            && bestSeat(ledSuit, trump, (byte) -1, deck1.get(ledSuit).get(0), player1Card, player2Card) != -1) {
                            retv.add(deck0.get(ledSuit).get(deck0.get(ledSuit).size() - 1));
                        } else {
                            retv.add(deck0.get(ledSuit).get(0));
                        }
                    }
                } else if (bestSeat(ledSuit, trump, sequence.get(0), deck0.get(ledSuit).get(deck0.get(ledSuit).size() - 1), player1Card, player2Card) != -1) {
                    if (deck1.get(ledSuit).size() == 0 && deck0.get(ledSuit).size() > 1
                        && countWinningPlays(sequence.get(sequence.size() - 1), deck1, deck0, trump, firstHandCards, trickSuits) == 1
                        && BidCodec.beats(sequence.get(0), deck0.get(ledSuit).get(0), trump)
                        && !BidCodec.beats(sequence.get(0), deck0.get(ledSuit).get(deck0.get(ledSuit).size() - 1), trump)) {
                        retv.add(deck0.get(ledSuit).get(0));
                    } else if (deck0.get(ledSuit).size() > 1
                        && countWinningPlaysAlt(false, sequence.get(sequence.size() - 1), deck1, deck0, trump, firstHandCards, trickSuits) == 1
                        && BidCodec.beats(sequence.get(0), deck0.get(ledSuit).get(0), trump)
                        && !BidCodec.beats(sequence.get(0), deck0.get(ledSuit).get(deck0.get(ledSuit).size() - 1), trump)) {
                        retv.add(deck0.get(ledSuit).get(0));
                    }
                    retv.add(deck0.get(ledSuit).get(deck0.get(ledSuit).size() - 1));
                } else {
                    retv.add(deck0.get(ledSuit).get(0));
                }
            } else if (trickSuits[ledSuit] > 0) {
                if (BidCodec.beats(firstHandCards[ledSuit], sequence.get(sequence.size() - 1), trump)) {
                    if (deck1.get(ledSuit).size() == 0 && deck0.get(ledSuit).size() > 1
                        && countWinningPlays(sequence.get(sequence.size() - 1), deck1, deck0, trump, firstHandCards, trickSuits) == 1
                        && BidCodec.beats(sequence.get(sequence.size() - 1), deck0.get(ledSuit).get(0), trump)) {
                        retv.add(deck0.get(ledSuit).get(0));
                    } else {
                        retv.add(deck0.get(ledSuit).get(deck0.get(ledSuit).size() - 1));
                    }
                } else if (BidCodec.beats(firstHandCards[ledSuit], deck0.get(ledSuit).get(0), trump)) {
                    retv.add(deck0.get(ledSuit).get(0));
                } else {
                    retv.add(deck0.get(ledSuit).get(deck0.get(ledSuit).size() - 1));
                }
            } else if (deck1.get(ledSuit).size() > 0) {
                if (deck0.get(ledSuit).size() >= deck1.get(ledSuit).size() + 1) {
                    retv.add(deck0.get(ledSuit).get(deck0.get(ledSuit).size() - 1));
                } else {
                    retv.add(deck0.get(ledSuit).get(0));
                }
            } else if (countWinningPlays(sequence.get(sequence.size() - 1), deck1, deck0, trump, firstHandCards, trickSuits) == 1) {
                retv.add(deck0.get(ledSuit).get(0));
            } else {
                retv.add(deck0.get(ledSuit).get(deck0.get(ledSuit).size() - 1));
            }
            if (retv.size() == 0) {
                for (int i = 0; i < deck0.get(ledSuit).size(); ++i)
                    retv.add(deck0.get(ledSuit).get(i));
            }
        } else if (!BidCodec.isValidSeat(ledSuit)) {
            // leading to a new trick
            if (retv.size() == 0 && BidCodec.isValidSeat(trump) && trickSuits[trump] > 0 && deck0.get(trump).size() > 0) {
                GameUtils.sortListByKey(deck0.get(trump), 0, deck0.get(trump).size() - 1, false, cardOrder);
                if (deck0.get(trump).size() > 0) {
                    retv.add(deck0.get(trump).get(0));
                }
                if (deck0.get(trump).size() >= 2) {
                    retv.add(deck0.get(trump).get(deck0.get(trump).size() - 1));
                }
            }
            // Rule 2: the first side suit in suit order that the partner lacks, when the opponents
            // hold none of it or this hand's first card beats their first card. The first card of
            // that suit is led.
            if (retv.size() == 0) {
                for (byte i = 0; i < 4; ++i) {
                    if (i != trump && deck0.get(i).size() != 0 && deck1.get(i).size() <= 0) {
                        GameUtils.sortListByKey(deck0.get(i), 0, deck0.get(i).size() - 1, false, cardOrder);
                        if (trickSuits[i] > 0 && !BidCodec.beats(firstHandCards[i], deck0.get(i).get(0), trump)) {
                            continue;
                        }
                        if (i != trump) {
                            retv.addFirst(deck0.get(i).get(0));
                        } else {
                            retv.addLast(deck0.get(i).get(0));
                        }
                        break;
                    }
                }
            }
            // Rule 3: a singleton opposite three or more of the partner's cards. With the
            // opponents void, it is led when it beats the partner's first card. Otherwise it must
            // beat the opponents' first card and the partner's last card, and the partner's first
            // two cards must also beat the opponents' first card.
            if (retv.size() == 0) {
                for (byte i = 0; i < 4; ++i) {
                    if (i != trump && deck0.get(i).size() == 1 && deck1.get(i).size() >= 3) {
                        GameUtils.sortListByKey(deck0.get(i), 0, deck0.get(i).size() - 1, false, cardOrder);
                        GameUtils.sortListByKey(deck1.get(i), 0, deck1.get(i).size() - 1, false, cardOrder);
                        if (trickSuits[i] <= 0) {
                            if (BidCodec.beats(deck1.get(i).get(0), deck0.get(i).get(0), trump)) {
                                retv.add(deck0.get(i).get(0));
                                break;
                            }
                            continue;
                        }
                        if (BidCodec.beats(firstHandCards[i], deck0.get(i).get(0), trump)
                            && BidCodec.beats(deck1.get(i).getLast(), deck0.get(i).get(0), trump)
                            && BidCodec.beats(firstHandCards[i], deck1.get(i).get(0), trump)
                            && BidCodec.beats(firstHandCards[i], deck1.get(i).get(1), trump)) {
                            retv.add(deck0.get(i).get(0));
                            break;
                        }
                    }
                }
            }
            // Rule 4: a side suit shorter than the partner's, whose CardHand string starts with 2
            // followed by one 0 for each card of this hand; its first card is led.
            if (retv.size() == 0) {
                for (byte i = 0; i < 4; ++i) {
                    if (i != trump && deck0.get(i).size() != 0 && deck0.get(i).size() < deck1.get(i).size()
                        && playedHands[i].toSuitString().startsWith("2" + GameUtils.repeatString("0", deck0.get(i).size()))) {
                        retv.add(deck0.get(i).get(0));
                        break;
                    }
                }
            }
            // Rule 5 mirrors rule 3, with three or more cards opposite the partner's singleton.
            // With the opponents void, the last card is led when the singleton beats this hand's
            // first card. Otherwise the singleton must beat the opponents' first card and this
            // hand's last card, and this hand's first two cards must beat the opponents' first
            // card.
            if (retv.size() == 0) {
                for (byte i = 0; i < 4; ++i) {
                    if (i != trump && deck0.get(i).size() >= 3 && deck1.get(i).size() == 1) {
                        GameUtils.sortListByKey(deck0.get(i), 0, deck0.get(i).size() - 1, false, cardOrder);
                        GameUtils.sortListByKey(deck1.get(i), 0, deck1.get(i).size() - 1, false, cardOrder);
                        if (trickSuits[i] <= 0) {
                            if (BidCodec.beats(deck0.get(i).get(0), deck1.get(i).get(0), trump)) {
                                retv.add(deck0.get(i).getLast());
                                break;
                            }
                            continue;
                        }
                        if (BidCodec.beats(firstHandCards[i], deck1.get(i).get(0), trump)
                            && BidCodec.beats(deck0.get(i).getLast(), deck1.get(i).get(0), trump)
                            && BidCodec.beats(firstHandCards[i], deck0.get(i).get(0), trump)
                            && BidCodec.beats(firstHandCards[i], deck0.get(i).get(1), trump)) {
                            retv.add(deck0.get(i).getLast());
                            break;
                        }
                    }
                }
            }
            byte forcePlayCard = (byte) -1;
            byte authPlaySuit = (byte) -1;
            // Rule 6 looks for one side suit held by both hands in which each hand's first card
            // beats the other's last card. When the opponents hold that suit, both first cards
            // must also beat their first card. A second such suit resets authPlaySuit to -1 and
            // ends the scan. No card is added here: rules 7 and 10 skip the suit and rule 11 leads
            // from it.
            if (retv.size() == 0) {
                for (byte i = 0; i < 4; ++i) {
                    if (i != trump && deck0.get(i).size() != 0 && deck1.get(i).size() != 0) {
                        GameUtils.sortListByKey(deck0.get(i), 0, deck0.get(i).size() - 1, false, cardOrder);
                        if (trickSuits[i] <= 0) {
                            GameUtils.sortListByKey(deck1.get(i), 0, deck1.get(i).size() - 1, false, cardOrder);
                            if (BidCodec.beats(deck1.get(i).get(deck1.get(i).size() - 1), deck0.get(i).get(0), trump)
                                && BidCodec.beats(deck0.get(i).get(deck0.get(i).size() - 1), deck1.get(i).get(0), trump)) {
                                if (authPlaySuit != -1) {
                                    authPlaySuit = -1;
                                    break;
                                }
                                authPlaySuit = i;
                            }
                        } else if (BidCodec.beats(firstHandCards[i], deck0.get(i).get(0), trump)) {
                            GameUtils.sortListByKey(deck1.get(i), 0, deck1.get(i).size() - 1, false, cardOrder);
                            if (BidCodec.beats(firstHandCards[i], deck1.get(i).get(0), trump)
                                && BidCodec.beats(deck1.get(i).get(deck1.get(i).size() - 1), deck0.get(i).get(0), trump)
                                && BidCodec.beats(deck0.get(i).get(deck0.get(i).size() - 1), deck1.get(i).get(0), trump)) {
                                if (authPlaySuit != -1) {
                                    authPlaySuit = -1;
                                    break;
                                }
                                authPlaySuit = i;
                            }
                        }
                    }
                }
            }
            // Rule 7 covers side suits in which this hand is shorter than the partner. A singleton
            // beaten by the partner's first card is held back as forcePlayCard, the first such one
            // only. Otherwise the first card is led: with the opponents void when it beats the
            // partner's last card, and with the opponents holding the suit when it beats their
            // first card.
            if (retv.size() == 0) {
                for (byte i = 0; i < 4; ++i) {
                    if (i != trump && i != authPlaySuit && deck0.get(i).size() != 0 && deck1.get(i).size() != 0 && deck0.get(i).size() < deck1.get(i).size()) {
                        GameUtils.sortListByKey(deck0.get(i), 0, deck0.get(i).size() - 1, false, cardOrder);
                        if (trickSuits[i] <= 0) {
                            GameUtils.sortListByKey(deck1.get(i), 0, deck1.get(i).size() - 1, false, cardOrder);
                            if (forcePlayCard == (byte) -1 && deck0.get(i).size() == 1 && BidCodec.beats(deck0.get(i).get(0), deck1.get(i).get(0), trump)) {
                                forcePlayCard = deck0.get(i).get(0);
                                continue;
                            }
                            if (BidCodec.beats(deck1.get(i).get(deck1.get(i).size() - 1), deck0.get(i).get(0), trump)) {
                                retv.add(deck0.get(i).get(0));
                                break;
                            }
                        } else if (BidCodec.beats(firstHandCards[i], deck0.get(i).get(0), trump)) {
                            if (forcePlayCard != (byte) -1 || deck0.get(i).size() != 1 || !BidCodec.beats(deck0.get(i).get(0), deck1.get(i).get(0), trump)) {
                                retv.add(deck0.get(i).get(0));
                                break;
                            }
                            forcePlayCard = deck0.get(i).get(0);
                        }
                    }
                }
            }
            // Rule 8: lead the singleton held back by rule 7.
            if (retv.size() == 0 && forcePlayCard != (byte) -1) {
                retv.add(forcePlayCard);
            }
            // Rule 9: lead the first trump when the partner has no trumps left and
            // countWinningPlays, with no extra card, returns 0.
            if (retv.size() == 0 && BidCodec.isValidSeat(trump) && deck0.get(trump).size() > 0
                && deck1.get(trump).size() == 0 && countWinningPlays((byte) -1, deck1, deck0, trump, firstHandCards, trickSuits) == 0) {
                retv.add(deck0.get(trump).get(0));
            }
            // Rule 10: the last card of the first side suit both hands hold, when the opponents
            // are void in it or the partner's first card beats their first card.
            if (retv.size() == 0) {
                for (byte i = 0; i < 4; ++i) {
                    if (i != trump && i != authPlaySuit && deck0.get(i).size() != 0 && deck1.get(i).size() != 0) {
                        GameUtils.sortListByKey(deck1.get(i), 0, deck1.get(i).size() - 1, false, cardOrder);
                        GameUtils.sortListByKey(deck0.get(i), 0, deck0.get(i).size() - 1, false, cardOrder);
                        if (trickSuits[i] <= 0
                            || BidCodec.beats(firstHandCards[i], deck1.get(i).get(0), trump)) {
                            retv.add(deck0.get(i).get(deck0.get(i).size() - 1));
                            break;
                        }
                    }
                }
            }
            // Rule 11 leads from the suit found by rule 6: the first card when this hand is not
            // longer, otherwise the last card, followed by the first card when the partner holds
            // exactly one.
            if (retv.size() == 0 && authPlaySuit != (byte) -1) {
                if (deck0.get(authPlaySuit).size() <= deck1.get(authPlaySuit).size()) {
                    retv.add(deck0.get(authPlaySuit).get(0));
                } else {
                    retv.add(deck0.get(authPlaySuit).get(deck0.get(authPlaySuit).size() - 1));
                    if (deck1.get(authPlaySuit).size() == 1) {
                        retv.add(deck0.get(authPlaySuit).get(0));
                    }
                }
            }
            // Rule 12: while the partner holds trumps, lead the last card of a side suit the
            // partner lacks.
            if (retv.size() == 0 && BidCodec.isValidSeat(trump) && deck1.get(trump).size() > 0) {
                for (byte i = 0; i < 4; ++i) {
                    if (i != trump && deck0.get(i).size() != 0 && deck1.get(i).size() <= 0) {
                        GameUtils.sortListByKey(deck0.get(i), 0, deck0.get(i).size() - 1, false, cardOrder);
                        retv.add(deck0.get(i).get(deck0.get(i).size() - 1));
                        break;
                    }
                }
            }
            // Rule 13 offers every card of the hand, with side-suit cards pushed to the front and
            // trumps appended at the back.
            if (retv.size() == 0) {
                for (byte i = 0; i < 4; ++i) {
                    for (int j = 0; j < deck0.get(i).size(); ++j) {
                        if (i != trump) {
                            retv.addFirst(deck0.get(i).get(j));
                        } else {
                            retv.addLast(deck0.get(i).get(j));
                        }
                    }
                }
            }
        } else {
            // void in the led suit: one discard per side suit, then a trump
            for (byte i = 0; i < 4; ++i) {
                if (i != trump && deck0.get(i).size() != 0) {
                    GameUtils.sortListByKey(deck0.get(i), 0, deck0.get(i).size() - 1, false, cardOrder);
                    retv.add(deck0.get(i).get(deck0.get(i).size() - 1));
                }
            }
            // With two or more discards, the list is sorted in the other direction. If the first
            // discard is one that the opponents' first card of its suit beats, the order stays as
            // it is. Otherwise the last such discard found is moved to the front.
            if (retv.size() >= 2) {
                GameUtils.sortListByKey(retv, 0, retv.size() - 1, true, cardOrder);
                byte promoted = -1;
                for (int i = 0; i < retv.size(); ++i) {
                    byte suit = BidCodec.suitIndexOf(retv.get(i));
                    if (trickSuits[suit] > 0 && BidCodec.beats(retv.get(i), firstHandCards[suit], trump)) {
                        if (i == 0) {
                            break;
                        }
                        promoted = retv.get(i);
                    }
                }
                if (promoted != -1) {
                    retv.remove(Byte.valueOf(promoted));
                    retv.addFirst(promoted);
                }
            }
            // The hand's last trump is appended after all the discards.
            if (BidCodec.isValidSeat(trump) && deck0.get(trump).size() > 0) {
                GameUtils.sortListByKey(deck0.get(trump), 0, deck0.get(trump).size() - 1, false, cardOrder);
                retv.addLast(deck0.get(trump).get(deck0.get(trump).size() - 1));
            }
        }
        return retv;
    }

    /**
     * Decides who wins a trick: 0 or 1 for the hand of the declaring side whose card (firstCard or
     * secondCard) wins, -1 for the opponents. beats(a, b, trump) is read as b beating a, as its
     * uses here imply. The starting best is the first of oppCard1, oppCard2 and firstCard that is
     * of the suit or a trump, else secondCard. firstCard and then secondCard replace it when they
     * beat it, and oppCard2 finally turns the result to -1 if it beats the current best. Example
     * with spades and no trump: oppCard1 SQ, firstCard SK, secondCard S2 and oppCard2 S3 give 0.
     */
    private static byte bestSeat(byte suit, byte trump, byte firstCard, byte secondCard, byte oppCard1, byte oppCard2) {
        int playerId;
        byte bestCard;
        if (oppCard1 != -1 && (BidCodec.suitIndexOf(oppCard1) == suit || BidCodec.suitIndexOf(oppCard1) == trump)) {
            playerId = -1;
            bestCard = oppCard1;
        } else if (oppCard2 != -1 && (BidCodec.suitIndexOf(oppCard2) == suit || BidCodec.suitIndexOf(oppCard2) == trump)) {
            playerId = -1;
            bestCard = oppCard2;
        } else if (firstCard != -1 && (BidCodec.suitIndexOf(firstCard) == suit || BidCodec.suitIndexOf(firstCard) == trump)) {
            playerId = 0;
            bestCard = firstCard;
        } else {
            playerId = 1;
            bestCard = secondCard;
        }
        if (BidCodec.beats(bestCard, firstCard, trump)) {
            playerId = 0;
            bestCard = firstCard;
        }
        if (BidCodec.beats(bestCard, secondCard, trump)) {
            playerId = 1;
            bestCard = secondCard;
        }
        if (BidCodec.beats(bestCard, oppCard2, trump))
            playerId = -1;
        return (byte) playerId;
    }

    /**
     * Removes from legalSpades every candidate that is equivalent to a lower candidate of the same
     * suit. Cards already in spadePlay (the search sequence) count as touching, and any other rank
     * separates. Ranks map to suit * 13 + (bytFaces - 2), and the walk goes upwards from the 2, so
     * the lowest candidate of each run is kept: with the K in the sequence and the Q and A as
     * candidates, the A goes. Each removal adds one to gnb[0]. The result says whether anything
     * was removed, which searchPlays uses to stop pruning further down that line.
     */
    private static boolean pruneEquivalent(LinkedList<Byte> legalSpades, LinkedList<Byte> spadePlay, long[] gnb) {
        int si;
        int ri;
        byte c0;
        boolean flag = false;
        byte retCards[] = new byte[52];
        byte suitCount[] = new byte[4];
        for (int i = 0; i < spadePlay.size(); ++i) {
            si = BidCodec.suitIndexOf(spadePlay.get(i));
            ri = Deck.bytFaces[spadePlay.get(i)] - 2;
            if (si * 13 + ri >= 0)
                retCards[si * 13 + ri] = 2;
        }
        for (int i = 0; i < legalSpades.size(); ++i) {
            si = BidCodec.suitIndexOf(legalSpades.get(i));
            ri = Deck.bytFaces[legalSpades.get(i)] - 2;
            if (si * 13 + ri >= 0) {
                retCards[si * 13 + ri] = 1;
                ++suitCount[si];
            }
        }

        // keep only the highest candidate of each run of equivalent cards
        for (byte i = 0; i < 4; ++i) {
            // A suit with fewer than two candidates cannot hold a run of them.
            if (suitCount[i] >= 2) {
                c0 = 0;
                for (int j = 0; j < 13; ++j) {
                    if (retCards[i * 13 + j] == 0) {
                        c0 = 0;
                        continue;
                    }
                    if (retCards[i * 13 + j] != 1)
                        continue;
                    if (c0 != 0) {
                        legalSpades.remove(Byte.valueOf(cardFromIndex(i, j)));
                        ++gnb[0];
                        flag = true;
                    } else {
                        c0 = 1;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Cuts a list of candidate cards down to one per run of touching candidates. A card still held
     * by either hand of the side, by the opponents, or lying on the table as skip0 or skip1
     * separates runs, and any other card bridges them. The walk goes up from the 2 and keeps the
     * first candidate of each run: with Q and K as candidates, the J gone and the T held by an
     * opponent, the Q is kept and the K removed.
     */
    private static void markPlayed(LinkedList<Byte> cards, ArrayList<LinkedList<Byte>> declSide, ArrayList<LinkedList<Byte>> oppSide, ArrayList<LinkedList<Byte>> trickDeal, byte skip0, byte skip1) {
        int card;
        byte[] discard = new byte[52];

        // cards still held are marked 0, cards already gone stay 2
        GameUtils.fillBytes(discard, (byte) 2);
        for (byte i = 0; i < 4; ++i) {
            for (int j = 0; j < declSide.get(i).size(); ++j) {
                card = Deck.bytFaces[declSide.get(i).get(j)] - 2;
                if (i * 13 + card >= 0)
                    discard[i * 13 + card] = 0;
            }
            for (int j = 0; j < oppSide.get(i).size(); ++j) {
                card = Deck.bytFaces[oppSide.get(i).get(j)] - 2;
                if (i * 13 + card >= 0)
                    discard[i * 13 + card] = 0;
            }
            for (int j = 0; j < trickDeal.get(i).size(); ++j) {
                card = Deck.bytFaces[trickDeal.get(i).get(j)] - 2;
                if (i * 13 + card >= 0)
                    discard[i * 13 + card] = 0;
            }
        }
        // The opponents' cards on the table are no longer in their hands, so they are marked here
        // as held; this stops them from bridging runs.
        if (Deck.isValidCard(skip0)) {
            int jSuit = BidCodec.suitIndexOf(skip0);
            card = Deck.bytFaces[skip0] - 2;
            if (jSuit * 13 + card >= 0)
                discard[jSuit * 13 + card] = 0;
        }
        if (Deck.isValidCard(skip1)) {
            int jSuit = BidCodec.suitIndexOf(skip1);
            card = Deck.bytFaces[skip1] - 2;
            if (jSuit * 13 + card >= 0)
                discard[jSuit * 13 + card] = 0;
        }
        // Candidates are marked last so that the 1 overrides the 0 written for the hands that hold
        // them.
        for (int i = 0; i < cards.size(); ++i) {
            int pSuit = BidCodec.suitIndexOf(cards.get(i));
            card = Deck.bytFaces[cards.get(i)] - 2;
            if (pSuit * 13 + card >= 0)
                discard[pSuit * 13 + card] = 1;
        }

        for (byte j = (byte) 0; j < 4; ++j) {
            byte c0 = 0;
            for (int k = 0; k < 13; ++k) {
                if (discard[j * 13 + k] == 0) c0 = 0;
                else if (discard[j * 13 + k] == 1) {
                    if (c0 != 0) {
                        cards.remove(Byte.valueOf(cardFromIndex(j, k)));
                    } else c0 = 1;
                }
            }
        }
    }

    /**
     * Depth-first search of the two-hand model for the longest run of tricks the declaring side
     * takes without losing one. Each call plays card p from the hand to move, scores the trick
     * when p is its second card, asks chooseCards for the next candidates and recurses. It then
     * returns p to its hand and pops it from sequence. maxCash turns false once a trick goes to
     * the opponents, which ends that line. firstCall marks the cards of trick 0 of a search that
     * began inside a real trick, whose opponent cards come from secondPlayedCard.
     */
    private static void searchPlays(long[] numberOfNodes, long time, boolean useTransposition,
            long[] transTable, long[] transHits, byte hashSeed, byte trump, byte p,
            boolean pruneOurs, boolean pruneTheirs, long[] selectorHits, LinkedList<Byte> bestSequence,
            int[] result, LinkedList<Byte> sequence, ArrayList<ArrayList<LinkedList<Byte>>> deck,
            byte[] firstHandCards, int[] trickSuits, int[] trickI, boolean maxCash, int maxCardsInPlay,
            boolean[] out_maxTricksFound, boolean firstCall, byte ledSuit, byte[] secondPlayedCard,
            boolean disableSelector) {
        ++numberOfNodes[0];

        int tricki = sequence.size() / 2;
        int cardi = sequence.size() % 2;

        // The hand to move is (trickI[trick] + card number) % 2. p is removed from its suit list
        // and must be put back before the call returns.
        deck.get((trickI[tricki] + cardi) % 2).get(BidCodec.suitIndexOf(p)).remove(Byte.valueOf(p));
        sequence.add(Byte.valueOf(p));

        byte oppCard2 = (byte) (-1);
        byte bestSeat0 = (byte) (-1);

        // after the second card of a trick, decide which side wins it
        if (cardi == 1) {
            byte suit;
            byte oppCard1;
            // In the first trick of a search that began inside a real trick, the led suit and the
            // opponents' cards are the real ones. A missing second opponent card is filled in the
            // same way as in chooseCards.
            if (firstCall) {
                suit = ledSuit;
                oppCard1 = secondPlayedCard[0];
                if ((oppCard2 = secondPlayedCard[1]) == (byte) -1) {
                    if (BidCodec.isValidSeat(trump) && trickSuits[trump] > 0 && !disableSelector) {
                        oppCard2 = firstHandCards[trump];
                    } else if (trickSuits[ledSuit] > 0) {
                        oppCard2 = firstHandCards[ledSuit];
                    }
                }
            } else {
                // In later tricks one card represents the opponents: their first trump while they
                // hold trumps, else their first card of the led suit, else none.
                suit = BidCodec.suitIndexOf(sequence.get(2 * tricki));
                if (BidCodec.isValidSeat(trump) && trickSuits[trump] > 0) {
                    oppCard1 = firstHandCards[trump];
                } else if (trickSuits[suit] > 0) {
                    oppCard1 = firstHandCards[suit];
                } else {
                    oppCard1 = -1;
                }
            }
            bestSeat0 = bestSeat(suit, trump, sequence.get(2 * tricki), sequence.get(2 * tricki + 1), oppCard1, oppCard2);

            // Only a line that has won every trick so far, this one included, can update
            // bestSequence.
            if (maxCash && bestSeat0 != (byte) -1) {
                int ab_score = 9999;
                boolean replace = true;
                // A longer sequence always replaces the stored one but leaves its score at 9999,
                // so the next sequence of the same length with any computed score replaces it in
                // turn. From then on, sequences of equal length are decided by the lower
                // sequenceScore. A shorter sequence never replaces the stored one.
                if (bestSequence.size() >= sequence.size()) {
                    if (bestSequence.size() != sequence.size()) {
                        replace = false;
                    } else {
                        int bestScore = result[0];
                        ab_score = sequenceScore(sequence, trump);
                        if (bestScore <= ab_score) {
                            replace = false;
                        }
                    }
                }
                if (replace) {
                    bestSequence.clear();
                    for (int i = 0; i < sequence.size(); ++i)
                        bestSequence.add(sequence.get(i));
                    result[0] = ab_score;
                }
            } else {
                // A lost trick clears maxCash for this call, and the expansion below needs
                // maxCash, so bestSequence never receives a line that contains a lost trick.
                maxCash = false;
            }
        }

        int nextSide;
        // After the second card, the hand that won leads next: the leading hand when bestSeat
        // gives 0, otherwise the other hand. An opponents' win has already cleared maxCash. After
        // a first card, the other hand plays.
        if (cardi == 1) {
            if (bestSeat0 == 0)
                nextSide = trickI[tricki];
            else
                nextSide = (trickI[tricki] + 1) % 2;
        } else {
            nextSide = (trickI[tricki] + 1) % 2;
        }
        // Once bestSequence covers maxCardsInPlay tricks, no longer line is possible, so this flag
        // stops every loop up the stack.
        if (bestSequence.size() == maxCardsInPlay * 2)
            out_maxTricksFound[0] = true;
        // Expansion needs an unfinished search, a line that is still winning every trick, and no
        // more than 2,000,000 ms elapsed since solve began.
        if (!out_maxTricksFound[0] && maxCash && System.currentTimeMillis() - time <= 2000000L) {
            // Positions are cached only at trick ends, from the second trick onwards, when
            // sequence holds four or more cards.
            if (cardi == 1 && useTransposition) {
                boolean match;
                if (sequence.size() < 4) {
                    match = false;
                } else {
                    // position key: remaining cards, trick counts per suit and side to play
                    long bitstring = 0;
                    // Each card code still in either hand sets its own bit. Each suit's opponent
                    // count goes into three bits starting at 61 - 3s, so suit 0 uses bits 61 to 63
                    // and suit 3 uses bits 52 to 54.
                    for (byte s0 = 0; s0 < 4; ++s0) {
                        for (int i = 0; i < deck.get(0).get(s0).size(); ++i) {
                            bitstring |= 1L << deck.get(0).get(s0).get(i).byteValue();
                        }
                        for (int i = 0; i < deck.get(1).get(s0).size(); ++i) {
                            bitstring |= 1L << deck.get(1).get(s0).get(i).byteValue();
                        }
                        long len;
                        // Counts are clamped to 0..7 so they fit in three bits; 9 opponent cards
                        // in suit 1 store 7 in bits 58 to 60.
                        if (trickSuits[s0] >= 8) {
                            len = 7;
                        } else if (trickSuits[s0] < 0) {
                            len = 0;
                        } else {
                            len = trickSuits[s0];
                        }
                        bitstring |= len << (61 - s0 * 3);
                    }
                    // The side to play next, 0 or 1, is OR-ed in at bit position hashSeed.
                    long key = bitstring | (long) nextSide << hashSeed;
                    // The slot is the key's absolute value modulo 1999. A miss overwrites the
                    // slot, so each slot keeps only the latest key.
                    int index = (int) (Math.abs(key) % transTable.length);
                    // A hit means this exact key was stored before, so the subtree is skipped.
                    if (transTable[index] != 0 && transTable[index] == key) {
                        match = true;
                    } else {
                        transTable[index] = key;
                        match = false;
                    }
                }
                if (match) {
                    ++transHits[0];
                    // The card and its sequence entry are restored before this early return, just
                    // as at the end of the method.
                    deck.get((trickI[tricki] + cardi) % 2).get(BidCodec.suitIndexOf(p)).add(Byte.valueOf(p));
                    sequence.remove(sequence.size() - 1);
                    return;
                }
            }

            // The line goes on only while the hand due to play still holds a card.
            if (deck.get(nextSide).get(0).size() > 0 || deck.get(nextSide).get(1).size() > 0 || deck.get(nextSide).get(2).size() > 0 || deck.get(nextSide).get(3).size() > 0) {

                // At a trick end the opponents' counts drop. In the first trick of a search begun
                // inside a real trick, the count drops by one for each real card on the table; in
                // other tricks, by one in the led suit. The same amounts are added back after the
                // children return.
                if (cardi == 1) {
                    if (firstCall) {
                        if (Deck.isValidCard(secondPlayedCard[0]))
                            --trickSuits[BidCodec.suitIndexOf(secondPlayedCard[0])];
                        if (Deck.isValidCard(secondPlayedCard[1]))
                            --trickSuits[BidCodec.suitIndexOf(secondPlayedCard[1])];
                    } else {
                        --trickSuits[BidCodec.suitIndexOf(sequence.get(2 * tricki))];
                    }
                }

                // Records who leads the next trick. Sibling calls overwrite this entry, so it is
                // not restored.
                if (cardi == 1)
                    trickI[tricki + 1] = nextSide;

                // The led suit passed to chooseCards is the real led suit for the side's second
                // card of that first trick, -1 at a new trick, and otherwise the suit of this
                // trick's lead.
                LinkedList<Byte> currentTrick = chooseCards(
                    tricki == 0 && cardi == 0 && firstCall ? ledSuit : (cardi == 1 ? (byte) -1 : BidCodec.suitIndexOf(sequence.get(2 * tricki))),
                    trump, deck, firstHandCards, trickSuits, trickI, sequence, tricki == 0 && firstCall, secondPlayedCard, disableSelector);

                // Equivalent candidates are pruned only at the start of a trick, separately for
                // each hand. Once a prune removes nothing, its flag stays false for the rest of
                // that line.
                if (cardi == 1) {
                    if (nextSide == 0) {
                        if (pruneOurs)
                            pruneOurs = pruneEquivalent(currentTrick, sequence, selectorHits);
                    } else if (pruneTheirs) {
                        pruneTheirs = pruneEquivalent(currentTrick, sequence, selectorHits);
                    }
                }

                // The children share every structure with this call, so they run one after another
                // and each one undoes its own changes.
                for (int i = 0; i < currentTrick.size() && !out_maxTricksFound[0]; ++i) {
                    searchPlays(numberOfNodes, time, useTransposition, transTable, transHits, hashSeed, trump,
                        currentTrick.get(i), pruneOurs, pruneTheirs, selectorHits, bestSequence, result,
                        sequence, deck, firstHandCards, trickSuits, trickI, maxCash, maxCardsInPlay,
                        out_maxTricksFound, tricki == 0 && cardi == 0 && firstCall, ledSuit, secondPlayedCard,
                        disableSelector);
                }

                // restore the trick counts
                if (cardi == 1) {
                    if (firstCall) {
                        if (Deck.isValidCard(secondPlayedCard[0]))
                            ++trickSuits[BidCodec.suitIndexOf(secondPlayedCard[0])];
                        if (Deck.isValidCard(secondPlayedCard[1]))
                            ++trickSuits[BidCodec.suitIndexOf(secondPlayedCard[1])];
                    } else {
                        ++trickSuits[BidCodec.suitIndexOf(sequence.get(2 * tricki))];
                    }
                }
            }
        }

        // The card goes back at the end of its suit list; chooseCards sorts the lists before using
        // them, so the position does not matter there.
        deck.get((trickI[tricki] + cardi) % 2).get(BidCodec.suitIndexOf(p)).add(Byte.valueOf(p));
        sequence.remove(sequence.size() - 1);
    }

    /** Sum of rank values of a card sequence, trumps counting 13 more. */
    private static int sequenceScore(LinkedList<Byte> sequence, byte trump) {
        // A null sequence scores 9999, the value solve uses to mean no score yet.
        if (sequence == null) {
            return 9999;
        }
        int score = 0;
        for (int i = 0; i < sequence.size(); ++i) {
            byte card = sequence.get(i);
            if (BidCodec.suitIndexOf(card) != trump) {
                // The code maps bytFaces minus 2 onto 23456789TJQKA, so an ace counts 14. With
                // hearts as trumps, SA and H2 score 14 + 2 + 13 = 29. searchPlays keeps the lower
                // score among sequences of equal length.
                score += Deck.bytFaces[card];
            } else {
                score += Deck.bytFaces[card] + 13;
            }
        }
        return score;
    }

    /**
     * For two holdings of one side in a suit, finds the longest play order in which each of the
     * first tricks, as many as deckHolding has cards, contains a rank above the best opposing
     * rank; after those tricks every trick qualifies. ourHolding leads the first trick and
     * opponentHolding is the other hand. The order is returned as rank letters, with a space for
     * an empty play. A blank ourHolding gives null.
     */
    private static StringBuilder combineHoldings(String ourHolding, String opponentHolding, String deckHolding) {
        if (ourHolding == null || ourHolding.trim().equals(""))
            return null;
        if (opponentHolding == null)
            opponentHolding = "";
        StringBuilder[] cards = {new StringBuilder(ourHolding), new StringBuilder(opponentHolding)};
        int maxSize = Math.max(ourHolding.length(), opponentHolding.length());
        int[] p = new int[maxSize];
        GameUtils.fillInts(p, 0);
        p[0] = 0;
        int[] i = {0};
        boolean[] stop = {false};
        System.currentTimeMillis();
        StringBuilder pstr = new StringBuilder();
        StringBuilder pOppstr = new StringBuilder();
        StringBuilder opStr = new StringBuilder();

        int ntricks = deckHolding == null ? 0 : deckHolding.length();

        // sortRanks puts the highest rank first, so eqi is the index in 23456789TJQKA of the
        // highest opposing rank. Without opposing cards, indexOf(" ") gives -1, so every rank is
        // above it.
        int eqi = "23456789TJQKA".indexOf(deckHolding != null && deckHolding.length() != 0
            ? sortRanks(deckHolding).substring(0, 1) : " ");
        // Each starting lead is the lowest rank of one run in ourHolding.
        String str = sequenceLeaders(ourHolding, "");
        for (int j = 0; j < str.length() && !stop[0]; ++j) {
            String rank = str.substring(j, j + 1);
            expandSequence(rank, pstr, pOppstr, opStr, cards, eqi, ntricks, p, i, true, maxSize, stop);
        }
        return pOppstr;
    }

    /**
     * Plays rank p0, or a space for no card, recurses over every continuation and then undoes the
     * play. Cards alternate between the two hands in pairs: i[0] counts the cards played, p[t]
     * holds the hand that leads trick t, and the higher rank of a pair wins its trick and leads
     * next. pstr keeps the longest order seen and pOppstr the longest one in which every trick so
     * far qualified. stop is set once both reach twice the length of the longer holding.
     */
    private static void expandSequence(String p0, StringBuilder pstr, StringBuilder pOppstr, StringBuilder opStr,
                                       StringBuilder[] cards, int eqi, int ntricks, int[] p, int[] i,
                                       boolean maxCash, int maxSize, boolean[] stop) {
        int tricki = i[0] / 2;
        int p_oi = i[0] % 2;
        if (!p0.equals(" ")) {
            // The card comes from hand (p[trick] + card in trick) % 2, which is the same hand it
            // is returned to at the end.
            cards[(p[tricki] + p_oi) % 2].deleteCharAt(cards[(p[tricki] + p_oi) % 2].indexOf(p0));
        }
        opStr.append(p0);
        ++i[0];
        if (pstr.length() < opStr.length()) {
            pstr.setLength(0);
            pstr.append(opStr.toString());
        }
        int p_i = -1, opp_i = -1;
        if (p_oi == 1) {
            p_i = "23456789TJQKA".indexOf(opStr.charAt(2 * tricki));
            opp_i = "23456789TJQKA".indexOf(opStr.charAt(2 * tricki + p_oi));
            // keep the longest sequence that still wins every trick above the given rank
            if (maxCash && (ntricks <= 0 || p_i > eqi || opp_i > eqi)) {
                // Example: AK opposite Q2 against J3 gives eqi 9, the J. A followed by 2 is a
                // trick containing a rank above the J, so the order A2 is kept.
                if (pOppstr.length() < opStr.length()) {
                    pOppstr.setLength(0);
                    pOppstr.append(opStr.toString());
                }
            } else {
                maxCash = false;
            }
        }
        int new_p;
        // The second card wins only with a higher rank. A space scores -1 and loses, so the
        // leading hand keeps the lead.
        if (p_oi == 1 && opp_i <= p_i) {
            new_p = p[tricki];
        } else {
            new_p = (p[tricki] + 1) % 2;
        }
        // Both best strings have reached full length, so no longer order exists and the whole
        // search stops.
        if (pstr.length() == 2 * maxSize && pOppstr.length() == 2 * maxSize) {
            stop[0] = true;
        }
        if (!stop[0]) {
            if (cards[new_p].length() > 0) {
                if (p_oi == 1) {
                    p[tricki + 1] = new_p;
                }
                String legalPlay = sequenceLeaders(cards[new_p].toString(), opStr.toString());
                for (int j = 0; j < legalPlay.length() && !stop[0]; ++j) {
                    String card = legalPlay.substring(j, j + 1);
                    // The trick budget drops by one after each completed trick.
                    expandSequence(card, pstr, pOppstr, opStr, cards, eqi, p_oi == 1 ? ntricks - 1 : ntricks, p, i, maxCash, maxSize, stop);
                }
            } else if (cards[new_p].length() == 0 && p_oi == 0) {
                // A hand with no cards still owes the second card of a trick, so a space is played
                // to complete it.
                expandSequence(" ", pstr, pOppstr, opStr, cards, eqi, ntricks, p, i, maxCash, maxSize, stop);
            }
        }
        if (!p0.equals(" ")) {
            cards[(p[tricki] + p_oi) % 2].append(p0);
        }
        opStr.deleteCharAt(opStr.length() - 1);
        --i[0];
    }

    /**
     * Builds a card from a suit index 0..3, mapped to C, D, H, S, and a rank index 0..12, mapped
     * to 2 through A; for example (3, 12) gives the spade ace through Deck.parseCard.
     */
    private static byte cardFromIndex(byte iSuit, int iRank) {
        return Deck.parseCard("CDHS".substring(iSuit, iSuit + 1) + "23456789TJQKA".substring(iRank, iRank + 1));
    }

    /**
     * Returns the rank letters of the valid cards of one suit in array order, skipping invalid
     * codes; a hand with no such cards gives an empty string.
     */
    public static String cardsOfSuit(byte suit, byte[] cards) {
        StringBuilder retv = new StringBuilder();
        for (int i = 0; i < cards.length; ++i) {
            if (!Deck.isValidCard(cards[i])) continue;
            if (BidCodec.suitIndexOf(cards[i]) == suit) {
                retv.append(Deck.rankCharOf(cards[i]));
            }
        }
        return retv.toString();
    }

    /**
     * Per suit, counts the declSide0 cards that beat their paired oppSide0 card. Card j of
     * declSide0 is paired with card offset + j of oppSide0, where offset is how much longer
     * oppSide0 is. The count for a suit stops at the first declSide0 card that the opponents'
     * first card beats. spadeCard, when valid, is added to oppSide0 for the count only. When
     * spadePlayer, the trump suit in every call here, is valid, the count gains the smaller of the
     * oppSide0 side-suit cards facing a void in declSide0 and declSide0's trumps not already
     * counted. The lists are left sorted.
     */
    private static int countWinningPlays(byte spadeCard, ArrayList<LinkedList<Byte>> oppSide0,
                                        ArrayList<LinkedList<Byte>> declSide0, byte spadePlayer,
                                        byte[] firstHandCards, int[] trickSuits) {
        int q = 0;
        int partnerCards = 0, partnerCardsPlayed = 0;
        if (Deck.isValidCard(spadeCard))
            oppSide0.get(BidCodec.suitIndexOf(spadeCard)).add(spadeCard);
        for (int i = 0; i < 4; ++i) {
            if (oppSide0.get(i).size() == 0) continue;
            if (BidCodec.isValidSeat(spadePlayer)) {
                if (i != spadePlayer) {
                    if (declSide0.get(i).size() == 0)
                        partnerCards += oppSide0.get(i).size();
                }
            }
            GameUtils.sortListByKey(declSide0.get(i), 0, declSide0.get(i).size() - 1, false, cardOrder);
            GameUtils.sortListByKey(oppSide0.get(i), 0, oppSide0.get(i).size() - 1, false, cardOrder);
            int offset = oppSide0.get(i).size() - declSide0.get(i).size();
            if (offset < 0) offset = 0;

            for (int j = 0; j < declSide0.get(i).size(); ++j) {
                if (trickSuits[i] >= 0 && BidCodec.beats(declSide0.get(i).get(j), firstHandCards[i], spadePlayer)) {
                    break;
                }
                // Stops when oppSide0 has no card left to pair with.
                if (oppSide0.get(i).size() <= j) break;
                if (BidCodec.beats(oppSide0.get(i).get(offset + j), declSide0.get(i).get(j), spadePlayer)) {
                    ++q;
                    if (i == spadePlayer)
                        ++partnerCardsPlayed;
                }
            }
        }
        if (BidCodec.isValidSeat(spadePlayer))
            q += Math.min(partnerCards, declSide0.get(spadePlayer).size() - partnerCardsPlayed);
        if (Deck.isValidCard(spadeCard))
            oppSide0.get(BidCodec.suitIndexOf(spadeCard)).remove(Byte.valueOf(spadeCard));
        return q;
    }

    /**
     * Mirror of countWinningPlays with the two lists' roles swapped. spadeCard is added to first,
     * and the count is of first's cards beating their paired cards in second, with offset taken
     * from how much longer second is. The trump bonus is credited to first.
     */
    private static int countWinningPlaysAlt(boolean maxCash, byte spadeCard, ArrayList<LinkedList<Byte>> first,
                                            ArrayList<LinkedList<Byte>> second, byte spadePlayer, byte[] firstHandCards,
                                            int[] trickSuits) {
        int q = 0;
        int partnerCards = 0, partnerCardsPlayed = 0;
        ArrayList<LinkedList<Byte>> declSide0, oppSide0;
        boolean additionalCard = false;
        if (Deck.isValidCard(spadeCard)) {
            first.get(BidCodec.suitIndexOf(spadeCard)).add(spadeCard);
            additionalCard = true;
        }
        declSide0 = second;
        oppSide0 = first;
        for (int i = 0; i < 4; ++i) {
            if (declSide0.get(i).size() == 0) continue;
            if (BidCodec.isValidSeat(spadePlayer)) {
                if (i != spadePlayer) {
                    if (oppSide0.get(i).size() == 0)
                        partnerCards += declSide0.get(i).size();
                }
            }
            GameUtils.sortListByKey(oppSide0.get(i), 0, oppSide0.get(i).size() - 1, false, cardOrder);
            GameUtils.sortListByKey(declSide0.get(i), 0, declSide0.get(i).size() - 1, false, cardOrder);
            int offset = declSide0.get(i).size() - oppSide0.get(i).size();
            if (offset < 0) offset = 0;

            for (int j = 0; j < oppSide0.get(i).size(); ++j) {
                if (trickSuits[i] >= 0 && BidCodec.beats(oppSide0.get(i).get(j), firstHandCards[i], spadePlayer)) {
                    break;
                }
                if (declSide0.get(i).size() <= j) break;
                if (BidCodec.beats(declSide0.get(i).get(offset + j), oppSide0.get(i).get(j), spadePlayer)) {
                    ++q;
                    if (i == spadePlayer)
                        ++partnerCardsPlayed;
                }
            }
        }
        if (BidCodec.isValidSeat(spadePlayer))
            q += Math.min(partnerCards, oppSide0.get(spadePlayer).size() - partnerCardsPlayed);
        if (additionalCard) {
            first.get(BidCodec.suitIndexOf(spadeCard)).remove(Byte.valueOf(spadeCard));
        }
        return q;
    }

    /**
     * Writes the candidate ranks for the seat to play into legalPlays. At a lead these are the
     * ranks of seats 0 and 2 (leadSide 0) or of seats 1 and 3, one hand after the other; otherwise
     * they are the ranks of seat (leader + card number) % 4. Ranks played in earlier tricks are
     * marked first, so appendSuitCards treats them as touching and emits only the lowest rank of
     * each run. Example: AQ3 with the K played gives 3Q.
     */
    private static void appendLegalPlays(StringBuilder legalPlays, StringBuilder[] deck, StringBuilder[] playerDeck, int[] trickI,
                                       int[] playI, int leadSide) {
        int tricki = playI[0] / 4;
        int cardi = playI[0] % 4;
        int s1 = (trickI[tricki] + cardi) % 4;

        // ranks already played in earlier tricks are marked 2
        byte[] played = new byte[13];
        GameUtils.fillBytes(played, (byte) 0);
        // Each played string has one character per trick, a space for no card, so column j is
        // trick j for every seat.
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < tricki; ++j) {
                int c = "23456789TJQKA".indexOf(playerDeck[i].substring(j, j + 1));
                if (c >= 0) {
                    played[c] = 2;
                }
            }
        }
        byte[] discard = new byte[13];
        legalPlays.setLength(0);
        if (cardi == 0) {
            if (leadSide == 0) {
                // Each hand gets a fresh copy of the played marks, because appendSuitCards writes
                // the hand's own ranks into the array.
                System.arraycopy(played, 0, discard, 0, discard.length);
                appendSuitCards(legalPlays, deck[0].toString(), discard);
                System.arraycopy(played, 0, discard, 0, discard.length);
                appendSuitCards(legalPlays, deck[2].toString(), discard);
            } else {
                System.arraycopy(played, 0, discard, 0, discard.length);
                appendSuitCards(legalPlays, deck[1].toString(), discard);
                System.arraycopy(played, 0, discard, 0, discard.length);
                appendSuitCards(legalPlays, deck[3].toString(), discard);
            }
        } else {
            System.arraycopy(played, 0, discard, 0, discard.length);
            appendSuitCards(legalPlays, deck[s1].toString(), discard);
        }
    }

    /**
     * Builds one random layout of a suit in cardStr, indexed by distance from the declarer: 0
     * declarer, 1 left, 2 dummy, 3 right. Dummy is placed as given, and so is the known hand: the
     * declarer when the declaring side is to play, otherwise the defender to play. The other two
     * seats get their given strings, and then the hiddenCards one at a time to a randomly picked
     * seat. If that seat has reached its cap (maxFirst, maxSecond), the card goes to the other
     * seat, and a card for which both seats are full is left out.
     */
    private static void dealSuitStrings(StringBuilder[] cardStr, byte openerDist, byte currDist, String openerCards,
                                        String dummyCards, String nextCards, String prevCards, String hiddenCards,
                                        int maxFirst, int maxSecond) {
        String firstCards = "";
        String secondCards = "";
        int firstSeat = 0;
        int secondSeat = 0;
        for (int i = 0; i < 4; ++i) {
            cardStr[i].setLength(0);
        }
        cardStr[2].append(dummyCards);
        if ((openerDist + currDist) % 2 == 0) {
            cardStr[0].append(openerCards);
            firstCards = nextCards;
            firstSeat = 1;
            secondCards = prevCards;
            secondSeat = 3;
        } else if ((openerDist + currDist) % 4 == 1) {
            cardStr[1].append(nextCards);
            firstCards = prevCards;
            firstSeat = 3;
            secondCards = openerCards;
            secondSeat = 0;
        } else if ((openerDist + currDist) % 4 == 3) {
            cardStr[3].append(prevCards);
            firstCards = nextCards;
            firstSeat = 1;
            secondCards = openerCards;
            secondSeat = 0;
        }
        cardStr[firstSeat].append(firstCards);
        cardStr[secondSeat].append(secondCards);
        // deal the unseen cards at random between the two hidden hands
        for (int i = 0; i < hiddenCards.length(); ++i) {
            int pick = GameUtils.randomInt(2);
            if (pick == 0 && cardStr[firstSeat].length() < maxFirst) {
                cardStr[firstSeat].append(hiddenCards.charAt(i));
            } else if (pick == 1 && cardStr[secondSeat].length() < maxSecond) {
                cardStr[secondSeat].append(hiddenCards.charAt(i));
            } else if (cardStr[firstSeat].length() < maxFirst) {
                cardStr[firstSeat].append(hiddenCards.charAt(i));
            } else if (cardStr[secondSeat].length() < maxSecond) {
                cardStr[secondSeat].append(hiddenCards.charAt(i));
            }
        }
    }

    /**
     * Rank letters of the led suit held by seat1, followed by those held by seat2.
     */
    private static String combinedPattern(BidCodec contract, byte seat1, byte seat2) {
        byte suit = contract.ledSuit();
        return cardsOfSuit(suit, contract.hands[seat1]) + cardsOfSuit(suit, contract.hands[seat2]);
    }

    /**
     * Classifies a suit by an owner string: for each rank present, from the ace down, 0 for ours,
     * 1 for the opponents, and for the partner 2 in the first pass and 0 in the second. When two
     * strings hold the same rank, the later string wins. The first matching lengthPatterns prefix
     * gives the result; a 5 is skipped when our length plus the partner's reaches the opponents'
     * length, and becomes 2 otherwise. Example: ours A against KQJ gives 0111, and 1 < 3, so 2. No
     * match in both passes, or no cards at all, gives 0.
     */
    public static byte classifyHolding(String ourCards, String partnerCards, String opponentCards) {
        for (int pass = 0; pass < 2; ++pass) {
            String opp = opponentCards;
            String partner = partnerCards;
            String ours = ourCards;
            int firstPass = pass == 0 ? 1 : 0;
            byte[] owner = new byte[13];
            GameUtils.fillBytes(owner, (byte) -1);
            int count = 0;
            if (ours == null) {
                ours = "";
            }
            if (partner == null) {
                partner = "";
            }
            if (opp == null) {
                opp = "";
            }
            for (int i = 0; i < ours.length(); ++i) {
                if ("23456789TJQKA".indexOf(ours.charAt(i)) != -1) {
                    owner["23456789TJQKA".indexOf(ours.charAt(i))] = 0;
                    count++;
                }
            }
            for (int i = 0; i < partner.length(); ++i) {
                if ("23456789TJQKA".indexOf(partner.charAt(i)) != -1) {
                    owner["23456789TJQKA".indexOf(partner.charAt(i))] = firstPass == 0 ? (byte) 0 : (byte) 2;
                    count++;
                }
            }
            for (int i = 0; i < opp.length(); ++i) {
                if ("23456789TJQKA".indexOf(opp.charAt(i)) != -1) {
                    owner["23456789TJQKA".indexOf(opp.charAt(i))] = 1;
                    count++;
                }
            }
            // owner digits from the ace downwards
            String pattern;
            if (count == 0) {
                pattern = "";
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = owner.length - 1; i >= 0; --i) {
                    if (owner[i] != -1) {
                        sb.append(Byte.toString(owner[i]));
                    }
                }
                pattern = sb.toString();
            }
            if (pattern.length() == 0) {
                return 0;
            }
            for (int i = 0; i < emptyTableG.length; ++i) {
                if (pattern.equals(emptyTableG[i][0])) {
                    return Byte.parseByte(emptyTableG[i][1]);
                }
            }
            for (int i = 0; i < lengthPatterns.length; ++i) {
                if (pattern.startsWith(lengthPatterns[i][0])) {
                    byte value = Byte.parseByte(lengthPatterns[i][1]);
                    if (value == 5) {
                        if (ours.length() + partner.length() >= opp.length()) {
                            continue;
                        }
                        value = 2;
                    }
                    return value;
                }
            }
        }
        return 0;
    }

    /**
     * Chooses a card to follow with by simulation. The known cards of the suit are kept and the
     * two unseen seats' cards are dealt again at random, up to 200 times within 2000 ms. Each
     * time, the trick's earlier cards are replayed and every candidate rank is scored with
     * alphaBeta; the candidate with the best average for the player's side is chosen. Returns -1
     * with no contract, when isOnLead() is true, when the seat is void, or once the trick has been
     * trumped, since the search compares ranks only.
     */
    public static byte findBestCard(BidCodec contract) {
        if (contract == null) return (byte) -1;

        if (contract.isOnLead()) return (byte) -1;

        byte trickIndex = contract.trickIndex();
        byte q = contract.seatToPlay();
        byte openerSeat = contract.declarer();
        byte leaderSeat = contract.leaderOf(trickIndex);
        byte suit = contract.trickSuit(trickIndex);
        if (contract.isVoid(q, suit))
            return (byte) -1;
        if (!BidCodec.isNoTrump(contract.trumpSuit()) && contract.trumpSuit() != contract.ledSuit()) {
            // give up once someone has already trumped this trick
            for (int i = 1; i < ((q - leaderSeat + 4) % 4); ++i) {
                if (BidCodec.suitIndexOf(contract.trickCard((byte) ((leaderSeat + i) % 4), trickIndex)) == contract.trumpSuit()) {
                    return (byte) -1;
                }
            }
        }
        // openerDist is the leader's distance from the declarer and currDist is the seat to play's
        // distance from the leader. Their sum mod 4 is therefore the seat to play's distance from
        // the declarer, the same indexing cardStr uses.
        byte openerDist = (byte) ((leaderSeat - openerSeat + 4) % 4);
        byte currDist = (byte) ((q - leaderSeat + 4) % 4);
        // p is the rank letter of the led card.
        char p = Deck.rankCharOf(contract.trickCard(leaderSeat, trickIndex));
        char p0 = '?';
        char p1 = '?';
        String openerCards = "";
        String dummyCards = cardsOfSuit(suit, contract.hands[BidCodec.partnerOf(openerSeat)]);
        String nextCards = "";
        String prevCards = "";
        String togCardShape = "";
        int maxCards = 13;
        int maxCards1 = 13;

        // Each branch loads the seat to play's own cards in the suit (the declarer's when dummy is
        // to play) into the matching string. togCardShape is set to the real ranks of the two
        // seats whose cards will be dealt again.
        if (currDist == 1) {
            if (openerDist == 0) {
                nextCards = cardsOfSuit(suit, contract.hands[BidCodec.leftOf(openerSeat)]);
                togCardShape = combinedPattern(contract, BidCodec.rightOf(openerSeat), openerSeat);
            } else if (openerDist == 1) {
                openerCards = cardsOfSuit(suit, contract.hands[openerSeat]);
                togCardShape = combinedPattern(contract, BidCodec.leftOf(openerSeat), BidCodec.rightOf(openerSeat));
            } else if (openerDist == 2) {
                prevCards = cardsOfSuit(suit, contract.hands[BidCodec.rightOf(openerSeat)]);
                togCardShape = combinedPattern(contract, BidCodec.leftOf(openerSeat), openerSeat);
            } else if (openerDist == 3) {
                openerCards = cardsOfSuit(suit, contract.hands[openerSeat]);
                togCardShape = combinedPattern(contract, BidCodec.leftOf(openerSeat), BidCodec.rightOf(openerSeat));
            }
        } else if (currDist == 2) {
            // p0 is the second card's rank, or a space when there is no second card or it is
            // off-suit. In some branches a space then caps one of the unseen seats at zero cards.
            if (contract.trickCard(BidCodec.leftOf(leaderSeat), trickIndex) == -1
                || BidCodec.suitIndexOf(contract.trickCard(BidCodec.leftOf(leaderSeat), trickIndex)) != suit)
                p0 = ' ';
            else
                p0 = Deck.rankCharOf(contract.trickCard(BidCodec.leftOf(leaderSeat), trickIndex));
            if (openerDist == 0) {
                openerCards = cardsOfSuit(suit, contract.hands[openerSeat]);
                togCardShape = combinedPattern(contract, BidCodec.leftOf(openerSeat), BidCodec.rightOf(openerSeat));
                if (p0 == ' ')
                    maxCards = 0;
            } else if (openerDist == 1) {
                prevCards = cardsOfSuit(suit, contract.hands[BidCodec.rightOf(openerSeat)]);
                togCardShape = combinedPattern(contract, BidCodec.leftOf(openerSeat), openerSeat);
            } else if (openerDist == 2) {
                openerCards = cardsOfSuit(suit, contract.hands[openerSeat]);
                togCardShape = combinedPattern(contract, BidCodec.leftOf(openerSeat), BidCodec.rightOf(openerSeat));
                if (p0 == ' ')
                    maxCards1 = 0;
            } else if (openerDist == 3) {
                nextCards = cardsOfSuit(suit, contract.hands[BidCodec.leftOf(openerSeat)]);
                togCardShape = combinedPattern(contract, BidCodec.rightOf(openerSeat), openerSeat);
                if (p0 == ' ')
                    maxCards1 = 0;
            }
        } else if (currDist == 3) {
            if (contract.trickCard(BidCodec.leftOf(leaderSeat), trickIndex) == -1
                || BidCodec.suitIndexOf(contract.trickCard(BidCodec.leftOf(leaderSeat), trickIndex)) != suit)
                p0 = ' ';
            else
                p0 = Deck.rankCharOf(contract.trickCard(BidCodec.leftOf(leaderSeat), trickIndex));
            if (contract.trickCard(BidCodec.partnerOf(leaderSeat), trickIndex) == -1
                || BidCodec.suitIndexOf(contract.trickCard(BidCodec.partnerOf(leaderSeat), trickIndex)) != suit)
                p1 = ' ';
            else
                p1 = Deck.rankCharOf(contract.trickCard(BidCodec.partnerOf(leaderSeat), trickIndex));
            if (openerDist == 0) {
                prevCards = cardsOfSuit(suit, contract.hands[BidCodec.rightOf(openerSeat)]);
                togCardShape = combinedPattern(contract, BidCodec.leftOf(openerSeat), openerSeat);
                if (p0 == ' ')
                    maxCards = 0;
            } else if (openerDist == 1) {
                openerCards = cardsOfSuit(suit, contract.hands[openerSeat]);
                togCardShape = combinedPattern(contract, BidCodec.leftOf(openerSeat), BidCodec.rightOf(openerSeat));
                if (p1 == ' ')
                    maxCards1 = 0;
            } else if (openerDist == 2) {
                nextCards = cardsOfSuit(suit, contract.hands[BidCodec.leftOf(openerSeat)]);
                togCardShape = combinedPattern(contract, BidCodec.rightOf(openerSeat), openerSeat);
                if (p0 == ' ')
                    maxCards = 0;
                if (p1 == ' ')
                    maxCards1 = 0;
            } else if (openerDist == 3) {
                openerCards = cardsOfSuit(suit, contract.hands[openerSeat]);
                togCardShape = combinedPattern(contract, BidCodec.leftOf(openerSeat), BidCodec.rightOf(openerSeat));
                if (p0 == ' ')
                    maxCards1 = 0;
                if (p1 == ' ')
                    maxCards = 0;
            }
        }
        long[] numberOfNodes = {0};
        // One deal is enough when there is nothing to deal again; otherwise up to 200 deals are
        // run.
        int maxLen = togCardShape.equals("") ? 1 : 200;
        String openerAll = openerCards;
        String dummyAll = dummyCards;
        String nextAll = nextCards;
        String prevAll = prevCards;
        String p00 = p0 == ' ' ? "" : Character.toString(p0);
        String p11 = p1 == ' ' ? "" : Character.toString(p1);

        // add the cards already played to this trick to their owners
        if (currDist == 1) {
            if (openerDist == 0) {
                openerAll = openerCards + p;
            } else if (openerDist == 1) {
                nextAll = nextCards + p;
            } else if (openerDist == 2) {
                dummyAll = dummyCards + p;
            } else if (openerDist == 3) {
                prevAll = prevCards + p;
            }
        } else if (currDist == 2) {
            if (openerDist == 0) {
                openerAll = openerCards + p;
                nextAll = nextCards + p00;
            } else if (openerDist == 1) {
                nextAll = nextCards + p;
                dummyAll = dummyCards + p00;
            } else if (openerDist == 2) {
                dummyAll = dummyCards + p;
                prevAll = prevCards + p00;
            } else if (openerDist == 3) {
                prevAll = prevCards + p;
                openerAll = openerCards + p00;
            }
        } else if (currDist == 3) {
            if (openerDist == 0) {
                openerAll = openerCards + p;
                nextAll = nextCards + p00;
                dummyAll = dummyCards + p11;
            } else if (openerDist == 1) {
                nextAll = nextCards + p;
                dummyAll = dummyCards + p00;
                prevAll = prevCards + p11;
            } else if (openerDist == 2) {
                dummyAll = dummyCards + p;
                prevAll = prevCards + p00;
                openerAll = openerCards + p11;
            } else if (openerDist == 3) {
                prevAll = prevCards + p;
                openerAll = openerCards + p00;
                nextAll = nextCards + p11;
            }
        }
        // A * pattern with all 13 ranks already placed leaves nothing to deal, so one deal is
        // enough.
        if (togCardShape.equals("*") && openerAll.length() + dummyAll.length() + nextAll.length() + prevAll.length() == 13) {
            maxLen = 1;
        }
        // missingRanks turns a * pattern into the ranks placed nowhere. trimRanks then drops the
        // lowest of them until the unseen hands fit the limit, which is the smaller of the longer
        // known hand and the longer capped unseen hand.
        if ((openerDist + currDist) % 2 == 0) {
            String missing = missingRanks(openerAll, dummyAll, nextAll, prevAll, togCardShape);
            togCardShape = trimRanks(Math.min(Math.max(dummyAll.length(), openerAll.length()),
                Math.max(Math.min(nextAll.length() + missing.length(), maxCards), Math.min(prevAll.length() + missing.length(), maxCards1))),
                nextAll, prevAll, missing);
        } else if ((openerDist + currDist) % 4 == 1) {
            String missing = missingRanks(nextAll, dummyAll, prevAll, openerAll, togCardShape);
            togCardShape = trimRanks(Math.min(Math.max(dummyAll.length(), Math.min(openerAll.length() + missing.length(), maxCards1)),
                Math.max(nextAll.length(), Math.min(prevAll.length() + missing.length(), maxCards))),
                prevAll, openerAll, missing);
        } else if ((openerDist + currDist) % 4 == 3) {
            String missing = missingRanks(prevAll, dummyAll, nextAll, openerAll, togCardShape);
            togCardShape = trimRanks(Math.min(Math.max(dummyAll.length(), Math.min(openerAll.length() + missing.length(), maxCards1)),
                Math.max(Math.min(nextAll.length() + missing.length(), maxCards), prevAll.length())),
                nextAll, openerAll, missing);
        }
        String[] str_plays = new String[52];
        String[] prevBestPlay = new String[52];
        int[] maxScore = new int[52];
        int[] minScore = new int[52];
        boolean funcSwitch = false;
        // cardStr holds each seat's remaining ranks and cardStr0 the ranks played in each trick
        // column, both indexed by distance from the declarer.
        StringBuilder[] cardStr = {new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder()};
        StringBuilder[] cardStr0 = {new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder()};
        int[] trickI = new int[13];
        // playTrickCard credits tricks by seat parity, so oscore[0] counts the tricks of the
        // declarer and dummy, which is the number alphaBeta scores.
        int[] oscore = new int[2];
        int[] playI = {0};
        int cardi = 0;
        long sTime = System.currentTimeMillis();
        StringBuilder candidates = new StringBuilder();
        byte[] rankMarks = new byte[13];
        StringBuilder str = new StringBuilder();
        // str holds the seat to play's own ranks, which supply the candidates.
        if ((openerDist + currDist) % 4 == 0)
            str.append(openerCards);
        else if ((openerDist + currDist) % 4 == 1)
            str.append(nextCards);
        else if ((openerDist + currDist) % 4 == 2)
            str.append(dummyCards);
        else if ((openerDist + currDist) % 4 == 3)
            str.append(prevCards);
        GameUtils.fillBytes(rankMarks, (byte) 0);
        // Ranks found in none of the strings are marked 2 so that they join runs; ranks held by
        // anyone, including cards already in this trick, stay 0 and split runs.
        markMissingRanks(rankMarks, false, openerAll + dummyAll + nextAll + prevAll + togCardShape);
        appendSuitCards(candidates, str.toString(), rankMarks);
        // candidateScores adds up each candidate's alphaBeta value over all deals.
        int[] candidateScores = new int[candidates.length()];
        while (!funcSwitch) {
            dealSuitStrings(cardStr, openerDist, currDist, openerAll, dummyAll, nextAll, prevAll, togCardShape, maxCards, maxCards1);
            // Leaders are reset for each deal; the played strings are emptied again by the undo
            // calls at the end of each pass.
            GameUtils.fillInts(trickI, -1);
            // replay the cards already in the trick
            if (currDist > 0)
                playTrickCard(Character.toString(p), cardStr, cardStr0, trickI, playI, oscore);
            // A space for p0 or p1 is replayed by playTrickCard as an empty play.
            if (currDist >= 2)
                playTrickCard(Character.toString(p0), cardStr, cardStr0, trickI, playI, oscore);
            if (currDist >= 3)
                playTrickCard(Character.toString(p1), cardStr, cardStr0, trickI, playI, oscore);

            for (int i = 0; i < candidates.length(); ++i) {
                playTrickCard(candidates.substring(i, i + 1), cardStr, cardStr0, trickI, playI, oscore);
                // Each candidate is played as the current seat's card, scored with the fixed
                // window -6 to 6, and undone.
                int score = alphaBeta(numberOfNodes, -6, 6, cardStr, cardStr0, trickI, playI, oscore, str_plays, prevBestPlay, maxScore, minScore, 0);
                candidateScores[i] += score;
                undoPlay(cardStr, cardStr0, trickI, playI, oscore);
            }
            // Undoes the replayed trick cards so the next deal starts from an empty trick.
            for (int i = 0; i < currDist; ++i)
                undoPlay(cardStr, cardStr0, trickI, playI, oscore);

            // cardi counts finished deals. The loop ends after maxLen deals, or once 2000 ms have
            // passed, which is checked after each full deal.
            if (++cardi < maxLen && System.currentTimeMillis() - sTime < 2000L)
                continue;
            funcSwitch = true;
        }
        String[] scArray = new String[candidates.length()];
        HashMap<String, Double> kvString = new HashMap<String, Double>();
        for (int i = 0; i < candidates.length(); ++i) {
            // Average score of each candidate over the cardi deals.
            kvString.put(candidates.substring(i, i + 1), 1.0 * candidateScores[i] / cardi);
        }
        HashMap<String, Double> sortedKvString = new HashMap<String, Double>();
        // sortByValue returns a LinkedHashMap in descending order of value, so iterating its key
        // set fills scArray from the highest average to the lowest.
        sortedKvString = sortByValue(kvString, false);

        Set<String> key = sortedKvString.keySet();
        int j = 0;
        for (String s : key) {
            Double sc = sortedKvString.get(s);
            scArray[j++] = s + "," + sc;
        }

        if (scArray == null) return (byte) -1;
        // one side takes the highest average, the other the lowest
        String bestCharString = (openerDist + currDist) % 2 == 0 ? scArray[0] : scArray[scArray.length - 1];
        if (bestCharString == null)
            return (byte) -1;
        // Only the rank letter before ',' is used; it is joined with the led suit's letter to form
        // the card.
        String bestCharS = bestCharString.substring(0, 1);
        if ("23456789TJQKA".indexOf(bestCharS) == -1) {
            return (byte) -1;
        }
        return Deck.parseCard(BidCodec.suitLetter(suit) + bestCharS);
    }

    /**
     * Finds which of the leader, the next seat and the leader's partner currently wins the trick.
     * Unless it is the next seat, returns the first card of the led suit, in the order left by
     * BidCodec.sortHand with true, that beats the winning card. Returns -1 otherwise, and whenever
     * isOnLead() is false or the seat is void in the suit. The hand array is sorted in place.
     */
    public static byte findSecondHandCard(BidCodec contract) {
        byte q = contract.seatToPlay();
        byte trump = contract.trumpSuit();
        byte first_play = contract.trickIndex();
        byte tricki = contract.leaderOf(first_play);
        byte leadCard = contract.leadCard();
        byte suit = contract.trickSuit(first_play);
        if (contract.isOnLead() && !contract.isVoid(q, suit)) {
            byte nextPlayer = BidCodec.leftOf(tricki);
            byte nextPlayedCard = contract.trickCard(nextPlayer, first_play);
            BidCodec.suitIndexOf(nextPlayedCard);
            byte partnerPlayer = BidCodec.partnerOf(tricki);
            byte partnerPlayedCard = contract.trickCard(partnerPlayer, first_play);
            BidCodec.suitIndexOf(partnerPlayedCard);
            // seat currently winning the trick
            byte firstHandRankAhead = tricki;
            // beats(a, b, trump) is read as b beating a, so the winner moves to the next seat when
            // that seat's card beats the lead.
            if (BidCodec.beats(leadCard, nextPlayedCard, trump)) {
                firstHandRankAhead = nextPlayer;
            }
            if (BidCodec.beats(contract.trickCard(firstHandRankAhead, first_play), partnerPlayedCard, trump)) {
                firstHandRankAhead = partnerPlayer;
            }
            BidCodec.sortHand(contract.hands[q], true);
            if (firstHandRankAhead != nextPlayer) {
                for (int i = 0; i < contract.hands[q].length; ++i) {
                    byte card = contract.hands[q][i];
                    if (Deck.isValidCard(card) && BidCodec.suitIndexOf(card) == suit
                        && BidCodec.beats(contract.trickCard(firstHandRankAhead, first_play), card, trump))
                        return card;
                }
            }
            return (byte) -1;
        }
        return (byte) -1;
    }

    /**
     * When isThirdHand() holds and the seat has the suit, tries two rank-order patterns around the
     * led card on the CardHand built from contract.handFor(suit). It then tries the shapeA table
     * when dummy is to play and emptyTableJ when the declarer is. Returns -1 when nothing applies.
     */
    public static byte findThirdHandCard(BidCodec contract) {
        byte q = contract.seatToPlay();
        contract.trumpSuit();
        byte first_play = contract.trickIndex();
        byte tricki = contract.leaderOf(first_play);
        byte leadCard = contract.leadCard();
        byte suit = contract.trickSuit(first_play);
        if (contract.isThirdHand() && !contract.isVoid(q, suit)) {
            CardHand hand = new CardHand(contract.handFor(suit));
            int leadIndex = hand.indexOfRank(leadCard);
            byte nextPlayer = BidCodec.leftOf(tricki);
            if (hand.getTopSuit() == nextPlayer && hand.getSuitAt(0) == tricki
                && hand.getSuitAt(hand.nextGroupStart(0)) == nextPlayer
                && hand.sameGroupBetween(leadCard, hand.getRankAt(hand.nextGroupStart(0)), true)
                && hand.getRankAt(0) >= hand.getRankAt(hand.getSuitAt(0))) {
                return hand.nearestRank(hand.getRankAt(0), true, 0);
            }
            // The positions around the led card's index, read through toSubstring for this seat,
            // must spell 0030; the rank at the position just before the led card is then returned.
            if (GameUtils.isInRange(leadIndex, 1, 5) && "0030".equals(hand.toSubstring(q, true, false, leadIndex - 2, leadIndex + 2))) {
                return hand.getRankAt(leadIndex - 1);
            }
            byte retv;
            if (q == contract.dummy() && (retv = findCardFromShortTable(shapeA, contract)) != (byte) -1)
                return retv;
            if (q == contract.declarer() && (retv = findCardFromShortTable(emptyTableJ, contract)) != (byte) -1)
                return retv;
            return (byte) -1;
        }
        return (byte) -1;
    }

    /**
     * Rule-based choice of a card to follow with. First, dummy may unblock in a long suit. Then,
     * depending on whether the second hand was dummy or the declarer and whether it followed suit,
     * a chain of checks on the suit's CardHand returns the highest card, the cheapest card, a card
     * just below given cards, or -1. Last, the top card is played when its run covers the lengths
     * plan.getDistribution(q) gives the seats on the leader's left and right. Returns -1 when
     * isOnLead() is true, the seat is void, or no rule applies.
     */
    public static byte findFollowCard(ClientBase plan, BidCodec contract) {
        byte q = contract.seatToPlay();
        byte trump = contract.trumpSuit();
        byte first_play = contract.trickIndex();
        byte tricki = contract.leaderOf(first_play);
        byte leadCard = contract.leadCard();
        byte suit = contract.trickSuit(first_play);
        if (!contract.isOnLead() && !contract.isVoid(q, suit)) {
            // unblocking play from the responder's seat in a long suit
            byte unblockCard;
            byte seat = contract.seatToPlay();
            contract.trumpSuit();
            byte trick = contract.trickIndex();
            byte leader = contract.leaderOf(trick);
            byte ledCard = contract.leadCard();
            byte trickSuit = contract.trickSuit(trick);
            if (!contract.isOnLead() && !contract.isVoid(seat, trickSuit)) {
                if (seat == contract.dummy()) {
                    byte secondCard = contract.trickCard(BidCodec.leftOf(leader), trick);
                    BidCodec.suitIndexOf(secondCard);
                    byte[][] layout = contract.handFor(trickSuit);
                    // The unblock needs nine or more entries in layout[0], between 3 and 6
                    // partnership cards counted by countMatches from 0 to 6, and the led card at
                    // position 6 or later. Dummy then plays its last card of the suit from
                    // position 6, or from the second card's position when that comes first.
                    if (CardHand.isValidCards(layout) && layout[0].length >= 9
                        && GameUtils.isInRange(CardHand.countMatches(layout, BidCodec.partnershipOf(seat), 0, 6), 3, 6)
                        && CardHand.indexOfRankIn(layout, ledCard) >= 6) {
                        unblockCard = CardHand.indexOfRankIn(layout, secondCard) >= 6
                            ? CardHand.lastRankOfSuitFrom(layout, seat, 6, true)
                            : CardHand.lastRankOfSuitFrom(layout, seat, CardHand.indexOfRankIn(layout, secondCard), true);
                    } else {
                        unblockCard = -1;
                    }
                } else {
                    unblockCard = -1;
                }
            } else {
                unblockCard = -1;
            }
            if (unblockCard != -1) {
                return unblockCard;
            }
            byte secondSeat = BidCodec.leftOf(tricki);
            byte secondCard = contract.trickCard(secondSeat, first_play);
            byte secondSuit = BidCodec.suitIndexOf(secondCard);
            CardHand hand;
            if ((BidCodec.suitIndexOf(secondCard) == suit || !BidCodec.beats(leadCard, secondCard, trump))
                && (hand = new CardHand(contract, suit)).getRankAt(0) != leadCard) {
                // The second hand is dummy and it followed suit.
                if (BidCodec.leftOf(tricki) == contract.dummy() && secondSuit == suit) {
                    if (contract.areEquivalent(secondCard, hand.getRankAt(0), true)) {
                        return (byte) -1;
                    }
                    if (hand.indexOfRank(leadCard) >= 5 && !hand.containsSuitBefore(secondSeat, 5)) {
                        return contract.highestCard(q, suit);
                    }
                    if (contract.isVoid(BidCodec.rightOf(tricki), suit) && BidCodec.beats(leadCard, secondCard, trump)) {
                        return contract.cheapestCard();
                    }
                    if (hand.indexOfRank(secondCard) < 5 && BidCodec.beats(leadCard, secondCard, trump)) {
                        return contract.cheapestCard();
                    }
                    // Walks on from this seat's last position, skipping the second seat's entries
                    // and moving last onto each of this seat's cards that the second card does not
                    // beat. The walk stops at any other seat or at a card of this seat that the
                    // second card beats.
                    if (hand.containsSuitBefore(secondSeat, 5) && hand.indexOfRank(secondCard) >= 5 && hand.indexOfRank(leadCard) >= 5) {
                        int last = hand.lastIndexOfSuit(q);
                        for (int i = last + 1; i < hand.size2(); ++i) {
                            if (hand.getSuitAt(i) != secondSeat) {
                                if (hand.getSuitAt(i) == q && BidCodec.beats(hand.getRankAt(i), secondCard, trump)
                                    || hand.getSuitAt(i) != secondSeat && hand.getSuitAt(i) != q) {
                                    break;
                                }
                                last = i;
                            }
                        }
                        if (hand.getSuitAt(last) == q) {
                            return hand.getRankAt(last);
                        }
                    }
                } else if (BidCodec.leftOf(tricki) == contract.dummy() && secondSuit != suit) {
                    if (hand.indexOfRank(leadCard) >= 5) {
                        return contract.highestCard(q, suit);
                    }
                } else if (BidCodec.leftOf(tricki) == contract.declarer() && secondSuit == suit) {
                    if (contract.areEquivalent(secondCard, hand.getRankAt(0), true)) {
                        return (byte) -1;
                    }
                    if (hand.indexOfRank(secondCard) < 5 && BidCodec.beats(leadCard, secondCard, trump)) {
                        return contract.cheapestCard();
                    }
                    if (contract.isVoid(BidCodec.rightOf(tricki), suit) && BidCodec.beats(leadCard, secondCard, trump)) {
                        return contract.cheapestCard();
                    }
                    if (hand.indexOfRank(secondCard) >= 5 && !contract.isVoid(contract.dummy(), suit)) {
                        byte ourHigh = contract.highestCard(q, suit);
                        byte dummyHigh = contract.highestCard(contract.dummy(), suit);
                        if (BidCodec.beats(ourHigh, contract.highestCard(contract.dummy(), suit), trump)) {
                            return contract.highestCard(q, suit);
                        }
                        if (BidCodec.beats(secondCard, leadCard, trump) && (BidCodec.beats(dummyHigh, leadCard, trump)
                            || BidCodec.beats(ourHigh, leadCard, trump)
                            || !hand.toSubstring(q, true, false, hand.indexOfRank(ourHigh), hand.indexOfRank(leadCard) + 1).contains("1"))) {
                            return contract.highestCard(q, suit);
                        }
                        if (BidCodec.beats(dummyHigh, ourHigh, trump) && BidCodec.beats(secondCard, ourHigh, trump)) {
                            return hand.rankBelowAny(q, new byte[]{dummyHigh, secondCard});
                        }
                        if (Math.abs(hand.indexOfRank(leadCard) - hand.indexOfRank(ourHigh)) != 1) {
                            if (hand.getTopSuit() == BidCodec.leftOf(q) && hand.runLengthOfSuit(BidCodec.leftOf(q)) == 1) {
                                return contract.highestCard(q, suit);
                            }
                            if (BidCodec.beats(leadCard, secondCard, trump)) {
                                int secondPos = hand.indexOfRank(secondCard);
                                if (hand.getSuitAt(0) == BidCodec.leftOf(q)) {
                                    byte nextOfUs = BidCodec.leftOf(q);
                                    boolean heldBetween = false;
                                    if (BidCodec.sameSide(nextOfUs, contract.declarer()) && secondPos > 1 && secondPos <= hand.size2()) {
                                        for (int i = 1; i < secondPos; ++i) {
                                            if (hand.getSuitAt(i) == nextOfUs) {
                                                heldBetween = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!heldBetween) {
                                        return hand.rankBelowAny(q, new byte[]{secondCard});
                                    }
                                }
                            }
                            return contract.highestCard(q, suit);
                        }
                        return (byte) -1;
                    }
                }
                // Reached when none of the checks above has returned. The top card is cashed when
                // this seat's run from position 0 covers the left opponent's length, plus one when
                // the second hand followed, and the right opponent's length.
                int topTricks;
                if (hand.getSuitAt(0) == q && (topTricks = hand.runLengthFrom(q, 0)) >= plan.getDistribution(q)[BidCodec.rightOf(tricki)][suit]
                    && topTricks >= plan.getDistribution(q)[BidCodec.leftOf(tricki)][suit] + (secondSuit == suit ? 1 : 0)) {
                    return hand.getRankAt(0);
                }
            }
            return (byte) -1;
        }
        return (byte) -1;
    }

    /**
     * Looks up shapeO through findCardFromTable only when isOnLead() is true, canCheck passes for
     * the current trick and the declarer is to play; otherwise returns -1.
     */
    public static byte findDummyCard(BidCodec contract) {
        byte retv;
        if (contract == null) return (byte) -1;
        retv = (byte) -1;
        if (!contract.isOnLead()) return (byte) -1;
        if (!contract.canCheck(contract.trickIndex())) return (byte) -1;
        if (contract.seatToPlay() == contract.declarer()) {
            retv = findCardFromTable(shapeO, contract);
            if (retv != (byte) -1)
                return retv;
        }
        return retv;
    }

    /**
     * When firstPlayCard is *, returns the ranks from 2 to A that appear in none of the four
     * strings, lowest first; any other firstPlayCard is returned unchanged. Example: * with AK,
     * Q2, J and T3 gives 456789.
     */
    private static String missingRanks(String spadeCardStr, String pCardStr,
                                       String sCardStr, String jzCardStr, String firstPlayCard) {
        StringBuilder retv = new StringBuilder("23456789TJQKA");
        if (firstPlayCard.equals("*")) {
            int ci;
            for (int i = 0; i < spadeCardStr.length(); ++i) {
                ci = retv.indexOf(spadeCardStr.substring(i, i + 1));
                if (ci >= 0)
                    retv.deleteCharAt(ci);
            }
            for (int i = 0; i < pCardStr.length(); ++i) {
                ci = retv.indexOf(pCardStr.substring(i, i + 1));
                if (ci >= 0)
                    retv.deleteCharAt(ci);
            }
            for (int i = 0; i < sCardStr.length(); ++i) {
                ci = retv.indexOf(sCardStr.substring(i, i + 1));
                if (ci >= 0)
                    retv.deleteCharAt(ci);
            }
            for (int i = 0; i < jzCardStr.length(); ++i) {
                ci = retv.indexOf(jzCardStr.substring(i, i + 1));
                if (ci >= 0)
                    retv.deleteCharAt(ci);
            }
        } else {
            return firstPlayCard;
        }
        return retv.toString();
    }

    /**
     * Returns the seat named by the first string of entry pos. Gives -1 for a null list, a pos
     * past the size, or any failure while reading or parsing; pos equal to the size fails in get
     * and so also gives -1.
     */
    public static byte cardAt(LinkedList<LinkedList<String>> positions, int pos) {
        byte id = -1;
        if (positions == null) return (byte) -1;
        if (positions.size() < pos) return (byte) -1;
        try {
            id = BidCodec.seatOfName(positions.get(pos).get(0));
        } catch (Exception ex) { }
        return id;
    }

    /**
     * Every path returns null. Before that, it marks for each seat whether a card may be drawn: an
     * opponent when void in the CardHand, a partnership seat by canHold. It then runs
     * combineHoldings on the declarer's, dummy's and both opponents' ranks in the suit, each
     * extended by that seat's card on the table when it is of the suit.
     */
    public static LinkedList<LinkedList<String>> buildPlanSuits(BidCodec contract, byte suit) {
        if (contract == null) return null;
        if (!BidCodec.isValidSeat(suit)) return null;
        if (!contract.isOpenDummy() || contract.isGameOver()) return null;
        byte trickIndex = contract.trickIndex();
        CardHand myDeck = new CardHand(contract, suit);
        boolean[] willDrawCard = {false, false, false, false};
        for (byte i = 0; i < 4; ++i) {
            if (BidCodec.isOpponent(contract.declarer(), i)) {
                willDrawCard[i] = myDeck.getSuitCount(i) == 0;
            } else {
                willDrawCard[i] = contract.canHold(contract.declarer(), i, suit);
            }
        }
        byte openerCard = contract.trickCard(contract.declarer(), trickIndex);
        byte responderCard;
        byte nextCard;
        byte prevCard;
        combineHoldings(
            cardsOfSuit(suit, contract.hands[contract.declarer()])
                + (Deck.isValidCard(openerCard) && BidCodec.suitIndexOf(openerCard) == suit ? Character.toString(Deck.rankCharOf(openerCard)) : ""),
            cardsOfSuit(suit, contract.hands[contract.dummy()])
                + (Deck.isValidCard(responderCard = contract.trickCard(contract.dummy(), trickIndex)) && BidCodec.suitIndexOf(responderCard) == suit
                ? Character.toString(Deck.rankCharOf(responderCard)) : ""),
            cardsOfSuit(suit, contract.hands[BidCodec.leftOf(contract.declarer())]) + cardsOfSuit(suit, contract.hands[BidCodec.rightOf(contract.declarer())])
                + (Deck.isValidCard(nextCard = contract.trickCard(BidCodec.leftOf(contract.declarer()), trickIndex)) && BidCodec.suitIndexOf(nextCard) == suit
                ? Character.toString(Deck.rankCharOf(nextCard)) : "")
                + (Deck.isValidCard(prevCard = contract.trickCard(BidCodec.rightOf(contract.declarer()), trickIndex)) && BidCodec.suitIndexOf(prevCard) == suit
                ? Character.toString(Deck.rankCharOf(prevCard)) : ""));
        return null;
    }

    /**
     * Finds which hand holds shape3. seat is 0 when hands 0 and 2 together hold as many cards in
     * the suit as shape1 and shape2 combined, and 1 otherwise, so seat and seat + 2 form a
     * partnership. At holdingOf detail 8, then 9, then 10, shape1 and shape2 are matched against
     * the two hands in either order. On a match, shape1's hand is returned when shape1 contains
     * shape3, and shape2's hand otherwise. Returns -1 when no level matches.
     */
    public static byte buildPlanSuitsCard(BidCodec contract, byte suit,
                                          String shape1, String shape2, String shape3) {
        byte retv = -1;
        int total = shape1.length() + shape2.length();
        int seat = BidCodec.countInSuit(contract.deal.hands[0], suit) + BidCodec.countInSuit(contract.deal.hands[2], suit) == total ? 0 : 1;
        String upper1 = shape1.toUpperCase(Locale.getDefault());
        String upper2 = shape2.toUpperCase(Locale.getDefault());
        int detail = 8;
        while (detail <= 10) {
            if (upper1.equals(BidCodec.holdingOf(contract.deal.hands[seat], suit, detail))
                && upper2.equals(BidCodec.holdingOf(contract.deal.hands[seat + 2], suit, detail))) {
                if (shape1.contains(shape3)) {
                    retv = (byte) seat;
                } else {
                    retv = (byte) (seat + 2);
                }
                break;
            }
            if (!upper2.equals(BidCodec.holdingOf(contract.deal.hands[seat], suit, detail))
                || !upper1.equals(BidCodec.holdingOf(contract.deal.hands[seat + 2], suit, detail))) {
                detail++;
                continue;
            }
            if (shape1.contains(shape3)) {
                retv = (byte) (seat + 2);
            } else {
                retv = (byte) seat;
            }
            break;
        }
        return retv;
    }

    /**
     * Counts the tricks the two holdings can take in a suit against the given opposing cards.
     *
     * @param spadeCardsPattern first holding
     * @param pCardsPatten      partner's holding
     * @param firstCard         opposing cards
     * @return number of tricks
     */
    public static int countTricks(String spadeCardsPattern, String pCardsPatten, String firstCard) {
        if (spadeCardsPattern == null && pCardsPatten == null) return 0;
        if (spadeCardsPattern == null) spadeCardsPattern = "";
        if (pCardsPatten == null) pCardsPatten = "";
        int count;
        int nRanksPerSuit = Math.max(spadeCardsPattern.length(), pCardsPatten.length());
        // Without opposing cards, every card of the longer holding counts as a trick.
        if (firstCard == null || firstCard.equals(""))
            return nRanksPerSuit;

        count = 0;
        // sortRanks lists distinct ranks highest first, so the walk visits the top nRanksPerSuit
        // ranks of all three strings. Example: AKJ and 32 against Q54 sort to AKQJ5432. The A and
        // K count; the Q at index 2 is not ours and 2 < 3 opposing cards, so the count stops at 2.
        String availableCards = sortRanks(spadeCardsPattern + pCardsPatten + firstCard);
        for (int ri = 0; ri < nRanksPerSuit; ++ri) {
            String rankChar = availableCards.substring(ri, ri + 1);

            if (spadeCardsPattern.contains(rankChar) || pCardsPatten.contains(rankChar)) {
                count++;
                continue;
            }
            if (ri < firstCard.length()) {
                // an opponent holds this rank: no further tricks
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * Estimates the tricks the declaring side can cash in a suit.
     *
     * @param contract          the game state
     * @param suit              the suit
     * @param useMaxValueMethod also limit by the length of the declaring hands
     * @return number of tricks
     */
    public static int estimateTricks(BidCodec contract, byte suit, boolean useMaxValueMethod) {
        if (contract == null) return 0;
        if (!contract.hasDeal()) return 0;
        if (!BidCodec.sameSide(contract.declarer(), contract.declarer()))
            return 0;
        if (!BidCodec.isValidSeat(suit))
            return 0;
        CardHand deckStat = new CardHand(contract, suit);
        // The starting estimate is the length of the declarer's run in this suit's CardHand.
        int nTricksEstimate0 = deckStat.runLengthOfSuit(contract.declarer());
        if (useMaxValueMethod && suit != contract.trumpSuit()) {
            // A void hand counts as 13 so that it does not limit the minimum. A run of 5 with a
            // 6-card declarer and a void dummy gives min(5, 6, 13) = 5; with a 3-card dummy it
            // gives 3.
            int tricks0 = contract.isVoid(contract.declarer(), suit) ? 13 :
                deckStat.getSuitCount(contract.declarer());
            int tricks1 = contract.isVoid(contract.dummy(), suit) ? 13 :
                deckStat.getSuitCount(contract.dummy());
            return Math.min(nTricksEstimate0, Math.min(tricks0, tricks1));
        }
        return nTricksEstimate0;
    }

    /**
     * Estimates tricks for declSide0's partnership in a suit, starting from the longer of the two
     * hands of partnershipOf(declSide0). It returns the run length of devSeat instead when
     * CardHand finds an entry for declSide0's partner and that run is shorter than both the
     * partner's count from that entry on and the starting estimate. Returns 0 for a missing
     * contract, a seat not on the declarer's side, or an invalid suit.
     */
    public static int estimateLeadTricks(BidCodec contract, byte declSide0, byte suit) {
        if (contract == null) return 0;
        if (!BidCodec.sameSide(declSide0, contract.declarer()))
            return 0;
        if (!BidCodec.isValidSeat(suit))
            return 0;
        byte devSeat = BidCodec.partnershipOf(declSide0);
        CardHand deckStat = new CardHand(contract, suit);
        int nTricksEstimate0 = Math.max(deckStat.getSuitCount(devSeat), deckStat.getSuitCount(BidCodec.partnerOf(devSeat)));
        int openerPartnerSuitIndex = deckStat.indexOfSameSide(BidCodec.partnerOf(declSide0));
        if (openerPartnerSuitIndex == -1)
            return nTricksEstimate0;
        int spadeSuitCount = deckStat.countMatchesIn(BidCodec.partnerOf(devSeat),
            openerPartnerSuitIndex, deckStat.size2() - openerPartnerSuitIndex);
        int playerSuitRuns = deckStat.runLengthOfSuit(devSeat);
        if (playerSuitRuns >= spadeSuitCount)
            return nTricksEstimate0;
        if (playerSuitRuns >= nTricksEstimate0)
            return nTricksEstimate0;
        return playerSuitRuns;
    }

    /**
     * Sorts a seat's valid cards into the four suit lists. Zone 'O' clears the lists first and any
     * other zone appends, which lets solve pool two opponents in one structure.
     */
    private static void clearAndAddCards(char placeZone, byte[] seatCards, ArrayList<LinkedList<Byte>> deck) {
        if (placeZone == 'O') {
            deck.get(0).clear();
            deck.get(1).clear();
            deck.get(2).clear();
            deck.get(3).clear();
        }
        for (int i = 0; i < seatCards.length; ++i) {
            if (!Deck.isValidCard(seatCards[i]))
                continue;
            deck.get(BidCodec.suitIndexOf(seatCards[i])).add(seatCards[i]);
        }
    }

    /**
     * For each suit, stores the opponents' count in trickSuits, sorts the suit with
     * BidCodec.sortHand(false), writes it back in that order, and stores its first card in
     * firstHandCards. An empty suit gets count 0 and card -1.
     */
    private static void sortCardsInHands(ArrayList<LinkedList<Byte>> trickDeal, byte[] firstHandCards, int[] trickSuits) {
        byte[] sCards;

        for (int i = 0; i < trickDeal.size(); ++i) {
            firstHandCards[i] = (byte) -1;
            trickSuits[i] = trickDeal.get(i).size();
            if (trickDeal.get(i).size() == 0 || trickSuits[i] == 0) continue;
            sCards = new byte[trickDeal.get(i).size()];
            for (int j = 0; j < trickDeal.get(i).size(); ++j) {
                sCards[j] = trickDeal.get(i).get(j);
            }
            BidCodec.sortHand(sCards, false);
            trickDeal.get(i).clear();
            for (int j = 0; j < sCards.length; ++j) {
                trickDeal.get(i).add(sCards[j]);
            }
            firstHandCards[i] = (byte) trickDeal.get(i).get(0);
        }
    }

    /**
     * Sets to 2 the entry of every rank letter missing from cardStr and leaves the other entries
     * as they are. A null string, or an array whose length is not 13, leaves the array untouched.
     */
    private static void markMissingRanks(byte[] RanksPos, boolean update, String cardStr) {
        if (RanksPos == null || RanksPos.length != 13) return;
        if (cardStr == null) return;
        int ci;
        for (int i = 0; i < 13; ++i) {
            ci = cardStr.indexOf("23456789TJQKA".substring(i, i + 1));
            if (ci == -1) {
                RanksPos[i] = 2;
            }
        }
    }

    /**
     * For each suit, appends rows to results: the suit letter, the declarer's and dummy's
     * holdings, a count, a number string and, where present, L:rank steps. When countSuit(opener)
     * is 7 or more, some shape rules run first; they do not stop the table lookup. The combined
     * length of the two hands then picks a holdings table for 5 to 10 cards, searched at holdingOf
     * detail 8, then 9, then 10, stopping at the first level that matches. With 11 cards, one
     * fixed row may be added instead.
     */
    public static void collectPlays(BidCodec contract, LinkedList<LinkedList<String>> results) {
        for (byte suit = 0; suit <= 3; ++suit) {
            DealRecord deal = contract.deal;
            byte opener = contract.declarer();
            byte responder = contract.dummy();
            if (!BidCodec.sameSide(opener, contract.declarer())) continue;
            CardHand param0 = new CardHand(deal, suit);
            LinkedList<String> rlt = new LinkedList<String>();
            StringBuilder param1 = new StringBuilder();
            if (param0.countSuit(opener) >= 7) {
                int runQ;
                // Rule 1: the partner's run from the top is one card and the declarer's run from
                // position 1 is 4 or more. The count field is the longer hand's length minus one.
                if (param0.runLengthOfSuit(BidCodec.partnerOf(opener)) == 1 && (runQ = param0.runLengthFrom(opener, 1)) >= 4) {
                    results.add(rlt);
                    rlt.add(Character.toString(BidCodec.suitLetter(suit)));
                    rlt.add(BidCodec.holdingOf(deal.hands[opener], suit, 10));
                    rlt.add(BidCodec.holdingOf(deal.hands[responder], suit, 10));
                    rlt.add(Integer.toString(Math.max(param0.getSuitCount(opener), param0.getSuitCount(responder)) - 1));
                    rlt.add("100");
                    if (param0.getSuitCount(opener) >= param0.getSuitCount(responder)) {
                        // Steps walk positions runQ down to 1 twice. The first pass skips the
                        // longer hand and the second pass skips the other hand, so a rank held by
                        // neither hand appears twice.
                        for (int i = runQ; i > 0; --i) {
                            if (param0.getSuitAt(i) == opener) continue;
                            param1.append("L:" + Deck.rankCharOf(param0.getRankAt(i)) + ";");
                        }
                        for (int i = runQ; i > 0; --i) {
                            if (param0.getSuitAt(i) == responder) continue;
                            param1.append("L:" + Deck.rankCharOf(param0.getRankAt(i)) + ";");
                        }
                    } else {
                        for (int i = runQ; i > 0; --i) {
                            if (param0.getSuitAt(i) == responder) continue;
                            param1.append("L:" + Deck.rankCharOf(param0.getRankAt(i)) + ";");
                        }
                        for (int i = runQ; i > 0; --i) {
                            if (param0.getSuitAt(i) == opener) continue;
                            param1.append("L:" + Deck.rankCharOf(param0.getRankAt(i)) + ";");
                        }
                    }
                    if (param1.length() > 0)
                        param1.deleteCharAt(param1.length() - 1);
                    rlt.add(param1.toString());
                }
                // Rule 2: matchesPattern(opener, 00000) with 8 or more in countSuit(opener). No
                // row is added when both hands hold four cards. The steps list the shorter hand's
                // ranks among the top five positions, then the longer hand's.
                if (param0.matchesPattern(opener, "00000") && param0.countSuit(opener) >= 8) {
                    int ntf0;
                    if (BidCodec.sameSide(opener, contract.declarer()) && param0.isValid()) {
                        if (param0.getSuitCount(opener) == 4 && param0.getSuitCount(BidCodec.partnerOf(opener)) == 4)
                            ntf0 = 1;
                        else if (param0.getSuitCount(opener) == 4 && param0.getSuitCount(BidCodec.partnerOf(opener)) == 4)
                            ntf0 = 1;
                        else
                            ntf0 = 0;
                    } else {
                        ntf0 = 0;
                    }
                    if (ntf0 == 0) {
                        byte longSeat = param0.getSuitCount(opener) > param0.getSuitCount(responder) ?
                            opener : responder;
                        LinkedList<String> rlt0 = new LinkedList<String>();
                        results.add(rlt0);
                        rlt0.add(Character.toString(BidCodec.suitLetter(suit)));
                        rlt0.add(BidCodec.holdingOf(deal.hands[opener], suit, 10));
                        rlt0.add(BidCodec.holdingOf(deal.hands[responder], suit, 10));
                        rlt0.add(String.valueOf(param0.getSuitCount(longSeat)));
                        rlt0.add("100");
                        param1.setLength(0);
                        for (int i = 0; i < 5; ++i) {
                            if (param0.getSuitAt(i) == BidCodec.partnerOf(longSeat)) {
                                param1.append("L:" + Deck.rankCharOf(param0.getRankAt(i)) + ";");
                            }
                        }
                        for (int i = 0; i < 5; ++i) {
                            if (param0.getSuitAt(i) == longSeat) {
                                param1.append("L:" + Deck.rankCharOf(param0.getRankAt(i)) + ";");
                            }
                        }
                        if (param1.length() > 0)
                            param1.deleteCharAt(param1.length() - 1);
                        rlt0.add(param1.toString());
                    }
                }
                // Rule 3: a 5-2 split. Pattern 00011 adds a row with count 5 and a copy with count
                // 4 and number 86; pattern 00001 adds one row with count 5. The steps list the
                // short hand's ranks among the top three or four positions, then the long hand's.
                if (param0.getSuitCount(opener) == 5 && param0.getSuitCount(responder) == 2 ||
                    param0.getSuitCount(opener) == 2 && param0.getSuitCount(responder) == 5) {
                    byte longSeat = param0.getSuitCount(opener) > param0.getSuitCount(responder) ? opener : responder;
                    if (param0.matchesPattern(opener, "00011")) {
                        LinkedList<String> rlt0 = new LinkedList<String>();
                        results.add(rlt0);
                        rlt0.add(Character.toString(BidCodec.suitLetter(suit)));
                        rlt0.add(BidCodec.holdingOf(deal.hands[opener], suit, 10));
                        rlt0.add(BidCodec.holdingOf(deal.hands[responder], suit, 10));
                        rlt0.add("5");
                        rlt0.add("39");
                        param1.setLength(0);
                        for (int i = 0; i < 3; ++i) {
                            if (param0.getSuitAt(i) == BidCodec.partnerOf(longSeat)) {
                                param1.append("L:" + Deck.rankCharOf(param0.getRankAt(i)) + ";");
                            }
                        }
                        for (int i = 0; i < 3; ++i) {
                            if (param0.getSuitAt(i) == longSeat) {
                                param1.append("L:" + Deck.rankCharOf(param0.getRankAt(i)) + ";");
                            }
                        }
                        if (param1.length() > 0)
                            param1.deleteCharAt(param1.length() - 1);
                        rlt0.add(param1.toString());
                        // The shallow clone is a separate list, so setting its fields leaves the
                        // first row unchanged.
                        results.add((LinkedList<String>) rlt0.clone());
                        LinkedList<String> last = results.getLast();
                        last.set(3, "4");
                        last.set(4, "86");
                    }
                    if (param0.matchesPattern(opener, "00001")) {
                        LinkedList<String> rlt0 = new LinkedList<String>();
                        results.add(rlt0);
                        rlt0.add(Character.toString(BidCodec.suitLetter(suit)));
                        rlt0.add(BidCodec.holdingOf(deal.hands[opener], suit, 10));
                        rlt0.add(BidCodec.holdingOf(deal.hands[responder], suit, 10));
                        rlt0.add("5");
                        rlt0.add("84");
                        param1.setLength(0);
                        for (int i = 0; i < 4; ++i) {
                            if (param0.getSuitAt(i) == BidCodec.partnerOf(longSeat)) {
                                param1.append("L:" + Deck.rankCharOf(param0.getRankAt(i)) + ";");
                            }
                        }
                        for (int i = 0; i < 4; ++i) {
                            if (param0.getSuitAt(i) == longSeat) {
                                param1.append("L:" + Deck.rankCharOf(param0.getRankAt(i)) + ";");
                            }
                        }
                        if (param1.length() > 0)
                            param1.deleteCharAt(param1.length() - 1);
                        rlt0.add(param1.toString());
                    }
                }
            }
            // The combined length of the declarer and dummy picks the table.
            int tsum = BidCodec.countInSuit(deal.hands[opener], suit) +
                BidCodec.countInSuit(deal.hands[responder], suit);
            String[][] hds;
            if (tsum == 5)
                hds = holdingsSmall;
            else if (tsum == 6)
                hds = holdingsMedium;
            else if (tsum == 7)
                hds = holdingsLarge;
            else if (tsum == 8)
                hds = holdings4;
            else if (tsum == 9)
                hds = holdings5;
            else if (tsum == 10)
                hds = holdingsSpecial;
            else {
                if (tsum == 11) {
                    byte partner = BidCodec.partnerOf(opener);
                    CardHand dailyDeck = new CardHand(deal, suit);
                    LinkedList<String> rlt11 = new LinkedList<String>();
                    // The 11-card row is added only when the card at position 0 belongs to an
                    // opponent of the declarer and the card at position 1 does not; otherwise the
                    // suit is skipped.
                    if (!BidCodec.isOpponent(dailyDeck.getSuitAt(0), opener) && !BidCodec.isOpponent(dailyDeck.getSuitAt(1), opener)
                        || !BidCodec.isOpponent(dailyDeck.getSuitAt(0), opener)
                        || BidCodec.isOpponent(dailyDeck.getSuitAt(1), opener)) {
                        continue;
                    }
                    results.add(rlt11);
                    rlt11.add(Character.toString(BidCodec.suitLetter(suit)));
                    rlt11.add(BidCodec.holdingOf(deal.hands[opener], suit, 10));
                    rlt11.add(BidCodec.holdingOf(deal.hands[partner], suit, 10));
                    rlt11.add(Integer.toString(Math.max(dailyDeck.getSuitCount(opener), dailyDeck.getSuitCount(partner))));
                    rlt11.add("52");
                    rlt11.add("C:A;D:*");
                }
                continue;
            }
            // Each row is tried in both orientations. Several rows can match at one level, and all
            // of them are added.
            String h0 = BidCodec.holdingOf(deal.hands[opener], suit, 8);
            String h1 = BidCodec.holdingOf(deal.hands[responder], suit, 8);
            boolean found = false;
            for (int i = 0; i < hds.length; ++i) {
                if (hds[i][0].toUpperCase(Locale.getDefault()).equals(h0) && hds[i][1].toUpperCase(Locale.getDefault()).equals(h1)) {
                    results.add(rlt = new LinkedList<String>());
                    rlt.add(Character.toString(BidCodec.suitLetter(suit)));
                    for (int j = 0; j < hds[i].length; ++j)
                        rlt.add(hds[i][j]);
                    found = true;
                }
                if (hds[i][1].toUpperCase(Locale.getDefault()).equals(h0) && hds[i][0].toUpperCase(Locale.getDefault()).equals(h1)) {
                    results.add(rlt = new LinkedList<String>());
                    rlt.add(Character.toString(BidCodec.suitLetter(suit)));
                    for (int j = 0; j < hds[i].length; ++j)
                        rlt.add(hds[i][j]);
                    found = true;
                }
            }
            if (found)
                continue;
            h0 = BidCodec.holdingOf(deal.hands[opener], suit, 9);
            h1 = BidCodec.holdingOf(deal.hands[responder], suit, 9);
            for (int i = 0; i < hds.length; ++i) {
                if (hds[i][0].toUpperCase(Locale.getDefault()).equals(h0) && hds[i][1].toUpperCase(Locale.getDefault()).equals(h1)) {
                    results.add(rlt = new LinkedList<String>());
                    rlt.add(Character.toString(BidCodec.suitLetter(suit)));
                    for (int j = 0; j < hds[i].length; ++j)
                        rlt.add(hds[i][j]);
                    found = true;
                }
                if (hds[i][1].toUpperCase(Locale.getDefault()).equals(h0) && hds[i][0].toUpperCase(Locale.getDefault()).equals(h1)) {
                    results.add(rlt = new LinkedList<String>());
                    rlt.add(Character.toString(BidCodec.suitLetter(suit)));
                    for (int j = 0; j < hds[i].length; ++j)
                        rlt.add(hds[i][j]);
                    found = true;
                }
            }
            if (found)
                continue;
            h0 = BidCodec.holdingOf(deal.hands[opener], suit, 10);
            h1 = BidCodec.holdingOf(deal.hands[responder], suit, 10);
            for (int i = 0; i < hds.length; ++i) {
                if (hds[i][0].toUpperCase(Locale.getDefault()).equals(h0) && hds[i][1].toUpperCase(Locale.getDefault()).equals(h1)) {
                    results.add(rlt = new LinkedList<String>());
                    rlt.add(Character.toString(BidCodec.suitLetter(suit)));
                    for (int j = 0; j < hds[i].length; ++j)
                        rlt.add(hds[i][j]);
                }
                if (hds[i][1].toUpperCase(Locale.getDefault()).equals(h0) && hds[i][0].toUpperCase(Locale.getDefault()).equals(h1)) {
                    results.add(rlt = new LinkedList<String>());
                    rlt.add(Character.toString(BidCodec.suitLetter(suit)));
                    for (int j = 0; j < hds[i].length; ++j)
                        rlt.add(hds[i][j]);
                }
            }
        }
    }

    /**
     * Returns each distinct rank letter of cards once, highest first, followed by one X for each X
     * in the input. Other characters are dropped and lower case is accepted. Example: t9xA9 gives
     * AT9X; null gives an empty string.
     */
    private static String sortRanks(String cards) {
        final int nRanks = 13;
        boolean[] ranksExist = new boolean[nRanks];
        StringBuilder retv = new StringBuilder();
        if (cards == null) return "";
        GameUtils.fillBooleans(ranksExist, false);
        for (int i = 0; i < cards.length(); ++i) {
            if (cards.toUpperCase().charAt(i) == 'X') {
                retv.append("X");
            } else if ("23456789TJQKA".indexOf(cards.toUpperCase().substring(i, i + 1)) >= 0) {
                ranksExist["23456789TJQKA".indexOf(cards.toUpperCase().substring(i, i + 1))] = true;
            }
        }
        for (int i = 0; i < ranksExist.length; ++i) {
            if (ranksExist[i]) {
                retv.insert(0, "23456789TJQKA".charAt(i));
            }
        }
        return retv.toString();
    }

    /**
     * Orders entries by value, highest first, in a LinkedHashMap. Values are matched back to keys
     * by their string form, taking for each value the alphabetically first key not yet used. Equal
     * values therefore keep alphabetical key order: digits first, then A, J, K, Q, T. The input
     * map is emptied as a side effect.
     */
    private static LinkedHashMap<String, Double> sortByValue(HashMap<String, Double> unsortedMap, boolean order) {
        List<String> keys = new ArrayList<String>(unsortedMap.keySet());
        List<Double> values = new ArrayList<Double>(unsortedMap.values());
        Collections.sort(values);
        Collections.reverse(values);
        Collections.sort(keys);

        // entries are inserted in descending order of value
        LinkedHashMap<String, Double> sortedMap = new LinkedHashMap<String, Double>();
        for (Double value : values) {
            for (String key : keys) {
                if (unsortedMap.get(key).toString().equals(value.toString())) {
                    unsortedMap.remove(key);
                    keys.remove(key);
                    sortedMap.put(key, value);
                    break;
                }
            }
        }
        return sortedMap;
    }

    /**
     * Third-hand table play with an open dummy. The seat to play must be the leader's partner, the
     * second card must follow suit, and the four seats' counts in the suit plus 2 must total 13.
     * With dummy in second seat it tries shapeL in notrump or emptyTableM with a trump suit, then
     * shapeK; otherwise shapeN. Returns the first playable match, the highest card for X, or -1.
     */
    public static byte findMatchingCard(BidCodec contract) {
        if (contract == null)
            return -1;
        if (!contract.isOpenDummy())
            return (byte) -1;
        byte first_play = contract.trickIndex();
        byte q = contract.seatToPlay();
        byte tricki = contract.leaderOf(first_play);
        byte firstPlayCard = contract.trickCard(tricki, first_play);
        byte suit = contract.trickSuit(first_play);
        byte openerCard = contract.trickCard(BidCodec.leftOf(tricki), first_play);
        if (q != BidCodec.partnerOf(tricki))
            return (byte) -1;
        if (!(q == contract.seatToPlay()))
            return (byte) -1;
        if (BidCodec.suitIndexOf(openerCard) != suit)
            return (byte) -1;
        if (contract.suitCount(tricki, suit) + contract.suitCount(BidCodec.partnerOf(tricki), suit) +
            contract.suitCount(BidCodec.leftOf(tricki), suit) +
            contract.suitCount(BidCodec.rightOf(tricki), suit) + 2 != 13)
            return (byte) -1;
        if ((BidCodec.leftOf(tricki) == contract.dummy())) {
            if (BidCodec.isNoTrump(contract.trumpSuit())) {
                for (int i = 0; i < shapeL.length; ++i) {
                    if (!shapeL[i][0].equals(BidCodec.cardPattern(firstPlayCard, 10))) continue;
                    if (!shapeL[i][1].equals(BidCodec.cardPattern(openerCard, 10))) continue;
                    if (!BidCodec.matchesSpec(shapeL[i][2], BidCodec.holdingOf(contract.hands[contract.dummy()], suit, 10)))
                        continue;
                    if (!BidCodec.matchesSpec(shapeL[i][3], BidCodec.holdingOf(contract.hands[q], suit, 10)))
                        continue;
                    if (shapeL[i][4].equals("X")) {
                        return contract.highestCard(q, suit);
                    }
                    byte retv = Deck.parseCard(BidCodec.suitLetter(suit) + shapeL[i][4]);
                    if (Deck.isValidCard(retv) && contract.isPlayable(retv, q))
                        return retv;
                }
            }
            if (!BidCodec.isNoTrump(contract.trumpSuit())) {
                for (int i = 0; i < emptyTableM.length; ++i) {
                    if (!emptyTableM[i][0].equals(BidCodec.cardPattern(firstPlayCard, 10))) continue;
                    if (!emptyTableM[i][1].equals(BidCodec.cardPattern(openerCard, 10))) continue;
                    if (!BidCodec.matchesSpec(emptyTableM[i][2], BidCodec.holdingOf(contract.hands[contract.dummy()], suit, 10)))
                        continue;
                    if (!BidCodec.matchesSpec(emptyTableM[i][3], BidCodec.holdingOf(contract.hands[q], suit, 10)))
                        continue;
                    if (emptyTableM[i][4].equals("X")) {
                        return contract.highestCard(q, suit);
                    }
                    byte retv = Deck.parseCard(BidCodec.suitLetter(suit) + emptyTableM[i][4]);
                    if (Deck.isValidCard(retv) && contract.isPlayable(retv, q))
                        return retv;
                }
            }

            byte retv = findCardFromPairTable(shapeK, contract);
            if (retv != (byte) -1)
                return retv;
        } else {
            byte retv = findCardFromPairTable(shapeN, contract);
            if (retv != (byte) -1)
                return retv;
        }
        return (byte) -1;
    }

    /**
     * True when the seat's run from the top is longer than the left opponent's countSuit, or
     * equals the longer of the seat's and the partner's lengths. False for an invalid hand, a suit
     * the partnership lacks, or a run of 0.
     */
    public static boolean hasLengthAdvantage(CardHand myCards, byte seat) {
        if (myCards.isInvalid()) return false;
        int mySuitCount = myCards.getSuitCount(seat);
        int partnerSuitCount = myCards.getSuitCount(BidCodec.partnerOf(seat));
        if (mySuitCount == 0 && partnerSuitCount == 0) return false;
        int oppSuitCount = myCards.countSuit(BidCodec.leftOf(seat));

        int cSuitCount = myCards.runLengthOfSuit(seat);
        if (cSuitCount == 0) return false;
        if (cSuitCount > oppSuitCount) return true;
        if (cSuitCount == Math.max(mySuitCount, partnerSuitCount)) return true;
        return false;
    }

    /**
     * Matches six-column rows: the leader's, second and third cards by cardPattern at detail 10,
     * then specs for dummy's and the declarer's holdings. Returns the sixth column's rank for the
     * fourth seat when it is playable, or that seat's highest card for X. Only tricks led by the
     * declaring side with a 13-entry CardHand are considered. The first row that yields a card
     * wins, and any exception gives -1.
     */
    private static byte findCardFromTable(String[][] table, BidCodec contract) {
        try {
            byte first_play = contract.trickIndex();
            byte tricki = contract.leaderOf(first_play);
            byte firstPlayCard = contract.trickCard(tricki, first_play);
            byte suit = contract.trickSuit(first_play);
            if (BidCodec.isOpponent(tricki, contract.declarer())) return (byte) -1;
            byte nextCard = contract.trickCard(BidCodec.leftOf(tricki), first_play);
            byte partnerCard = contract.trickCard(BidCodec.partnerOf(tricki), first_play);
            byte forthSeat = BidCodec.rightOf(tricki);
            CardHand myCards = new CardHand(contract, suit);
            if (myCards.size2() != 13) return (byte) -1;
            for (int i = 0; i < table.length; ++i) {
                if (!table[i][0].equals(BidCodec.cardPattern(firstPlayCard, 10))) continue;
                if (!table[i][1].equals(BidCodec.cardPattern(nextCard, 10))) continue;
                if (!table[i][2].equals(BidCodec.cardPattern(partnerCard, 10))) continue;
                if (!BidCodec.matchesSpec(table[i][3], BidCodec.holdingOf(contract.hands[contract.dummy()], suit, 10)))
                    continue;
                if (!BidCodec.matchesSpec(table[i][4], BidCodec.holdingOf(contract.hands[contract.declarer()], suit, 10)))
                    continue;
                if (table[i][5].equals("X")) {
                    return contract.highestCard(forthSeat, suit);
                }
                byte retv = Deck.parseCard(BidCodec.suitLetter(suit) + table[i][5]);
                if (Deck.isValidCard(retv) && contract.isPlayable(retv, forthSeat))
                    return retv;
            }
        } catch (Exception ex) {
            return (byte) -1;
        }
        return (byte) -1;
    }

    /**
     * Four-column version for the seat to play: the leader's card pattern, dummy's and the
     * declarer's specs, and the answer. It has the same conditions on the leader and on the 13
     * entries, and exceptions give -1.
     */
    private static byte findCardFromShortTable(String[][] table, BidCodec contract) {
        try {
            byte first_play = contract.trickIndex();
            byte q = contract.seatToPlay();
            byte tricki = contract.leaderOf(first_play);
            byte firstPlayCard = contract.trickCard(tricki, first_play);
            byte suit = contract.trickSuit(first_play);
            if (BidCodec.isOpponent(tricki, contract.declarer())) return (byte) -1;
            CardHand myCards = new CardHand(contract, suit);
            if (myCards.size2() != 13) return (byte) -1;
            for (int i = 0; i < table.length; ++i) {
                if (!table[i][0].equals(BidCodec.cardPattern(firstPlayCard, 10))) continue;
                if (!BidCodec.matchesSpec(table[i][1], BidCodec.holdingOf(contract.hands[contract.dummy()], suit, 10)))
                    continue;
                if (!BidCodec.matchesSpec(table[i][2], BidCodec.holdingOf(contract.hands[contract.declarer()], suit, 10)))
                    continue;
                if (table[i][3].equals("X")) {
                    return contract.highestCard(q, suit);
                }
                byte retv = Deck.parseCard(BidCodec.suitLetter(suit) + table[i][3]);
                if (Deck.isValidCard(retv) && contract.isPlayable(retv, q))
                    return retv;
            }
        } catch (Exception ex) {
            return (byte) -1;
        }
        return (byte) -1;
    }

    /**
     * Five-column version: the leader's and second hand's card patterns, dummy's spec, the spec
     * for the seat to play, and the answer. There is no leader or size check here, and exceptions
     * give -1.
     */
    private static byte findCardFromPairTable(String[][] table, BidCodec contract) {
        try {
            byte first_play = contract.trickIndex();
            byte q = contract.seatToPlay();
            byte tricki = contract.leaderOf(first_play);
            byte firstPlayCard = contract.trickCard(tricki, first_play);
            byte suit = contract.trickSuit(first_play);
            byte nextCard = contract.trickCard(BidCodec.leftOf(tricki), first_play);

            for (int i = 0; i < table.length; ++i) {
                if (!table[i][0].equals(BidCodec.cardPattern(firstPlayCard, 10))) continue;
                if (!table[i][1].equals(BidCodec.cardPattern(nextCard, 10))) continue;
                if (!BidCodec.matchesSpec(table[i][2], BidCodec.holdingOf(contract.hands[contract.dummy()], suit, 10)))
                    continue;
                if (!BidCodec.matchesSpec(table[i][3], BidCodec.holdingOf(contract.hands[q], suit, 10)))
                    continue;
                if (table[i][4].equals("X")) {
                    return contract.highestCard(q, suit);
                }
                byte retv = Deck.parseCard(BidCodec.suitLetter(suit) + table[i][4]);
                if (Deck.isValidCard(retv) && contract.isPlayable(retv, q))
                    return retv;
            }
        } catch (Exception ex) {
            return (byte) -1;
        }
        return (byte) -1;
    }

    /**
     * Plays rank playC for the seat in turn in the four-seat search, or an empty play for an empty
     * string or a space. At a lead, the leader is the first seat whose hand contains the rank, so
     * either hand of a side may lead. When the fourth card lands, the highest rank in the trick's
     * column wins; a space ranks below every card and an equal rank keeps the earlier seat. The
     * winner's parity gets the trick. playI advances by one, and each call is reversed by exactly
     * one undoPlay.
     */
    private static void playTrickCard(String playC, StringBuilder[] playOutDeal, StringBuilder[] playedCards, int[] leaders,
                                      int[] playI, int[] tricksWon) {
        int tricki = playI[0] / 4;
        int cardi = playI[0] % 4;
        if (cardi == 0) {
            for (int i = 0; i < 4; ++i) {
                if (playOutDeal[i].toString().contains(playC)) {
                    leaders[tricki] = i;
                    break;
                }
            }
        }
        int s0 = (leaders[tricki] + cardi) % 4;
        if (playC.equals("") || playC.equals(" ")) {
            playedCards[s0].append(" ");
        } else {
            playOutDeal[s0].deleteCharAt(playOutDeal[s0].indexOf(playC));
            playedCards[s0].append(playC);
        }
        // the trick is complete: credit the side of the highest card
        if (cardi == 3) {
            int firstPlayIndex = 0;
            for (int i = 1; i < 4; ++i) {
                if (("23456789TJQKA".indexOf(playedCards[i].charAt(tricki)) >
                    "23456789TJQKA".indexOf(playedCards[firstPlayIndex].charAt(tricki)))) {
                    firstPlayIndex = i;
                }
            }
            tricksWon[firstPlayIndex % 2]++;
        }
        playI[0]++;
    }

    /**
     * Marks the ranks of cardString as 1 in cards, then walks up from the 2 and appends the first
     * rank of each run of 1s. A 0 ends a run, and a 2 (already played) neither ends nor starts
     * one. The array is changed in place, so callers pass a fresh copy for each hand.
     */
    private static void appendSuitCards(StringBuilder retv, String cardString, byte[] cards) {
        int ci;
        boolean flag;

        for (int i = 0; i < cardString.length(); ++i) {
            if ((ci = ("23456789TJQKA".indexOf(cardString.substring(i, i + 1)))) >= 0) {
                cards[ci] = 1;
            }
        }
        flag = false;
        for (int i = 0; i < cards.length; ++i) {
            if (cards[i] == 0) {
                flag = false;
                continue;
            }
            if (cards[i] == 1) {
                if (!flag) {
                    flag = true;
                    retv.append("23456789TJQKA".charAt(i));
                }
            }
        }
    }

    /**
     * Applies the same run logic as appendSuitCards to a local array: ranks in bestMaxPlay are 2
     * and bridge runs, ranks in cardString are 1, and the lowest rank of each run is returned.
     * Example: KQ9 with the J played gives 9Q, because the unplayed T separates the 9 from Q-K.
     */
    private static String sequenceLeaders(String cardString, String bestMaxPlay) {
        StringBuilder retv = new StringBuilder();
        byte[] cardOwnerSeat = new byte[13];
        GameUtils.fillBytes(cardOwnerSeat, (byte) 0);
        for (int i = 0; i < bestMaxPlay.length(); ++i) {
            int ci;
            if ((ci = ("23456789TJQKA".indexOf(bestMaxPlay.charAt(i)))) >= 0) {
                cardOwnerSeat[ci] = 2;
            }
        }
        for (int i = 0; i < cardString.length(); ++i) {
            int ci;
            if ((ci = ("23456789TJQKA".indexOf(cardString.charAt(i)))) >= 0) {
                cardOwnerSeat[ci] = 1;
            }
        }
        boolean flag = false;
        for (int i = 0; i < cardOwnerSeat.length; ++i) {
            if (cardOwnerSeat[i] == 0) {
                flag = false;
                continue;
            }
            if (cardOwnerSeat[i] == 1) {
                if (!flag) {
                    flag = true;
                    retv.append("23456789TJQKA".charAt(i));
                }
            }
        }
        return retv.toString();
    }

    /**
     * Drops the lowest ranks of remainSeq until the two given hands plus the remaining ranks fit
     * into two hands of limit cards. remainSeq is returned unchanged when they already fit, or
     * when it has fewer ranks than the excess. Example: hands J and empty with AQ862 fit a limit
     * of 3 (6 cards); a limit of 2 gives an excess of 2, so the 2 and 6 go, leaving AQ8.
     */
    private static String trimRanks(int limit, String eCardSeq, String partnerCardSeq, String remainSeq) {
        int sumCardNum = eCardSeq.length() + partnerCardSeq.length() + remainSeq.length();
        int ci1;
        if (sumCardNum - limit * 2 <= 0)
            return remainSeq;
        int eCardSeqNum = sumCardNum - limit * 2;
        if (remainSeq.length() < eCardSeqNum)
            return remainSeq;
        StringBuilder remainSeqSb = new StringBuilder(remainSeq);
        // drop the lowest ranks until the hands fit
        while (remainSeqSb.length() > 0 && eCardSeqNum > 0) {
            ci1 = 0;
            for (int j = 1; j < remainSeqSb.length(); ++j) {
                if ("23456789TJQKA".indexOf(remainSeqSb.charAt(j)) <
                    "23456789TJQKA".indexOf(remainSeqSb.charAt(ci1))) {
                    ci1 = j;
                }
            }
            remainSeqSb.deleteCharAt(ci1);
            --eCardSeqNum;
        }
        return remainSeqSb.toString();
    }

    /**
     * Counts the ranks in retv at or below rank and, when there are two or more, deletes the
     * lowest rank one time fewer than that count, keeping the highest of those low ranks: 2345K
     * with rank 6 becomes 5K.
     */
    private static void removeRanksAtMost(StringBuilder retv, String rank, int numsToRemain) {
        int ri;
        int riLimit = "23456789TJQKA".indexOf(rank);
        int leftCount = 0;
        for (int i = 0; i < retv.length(); ++i) {
            ri = "23456789TJQKA".indexOf(retv.substring(i, i + 1));
            if (ri <= riLimit)
                ++leftCount;
        }
        if (leftCount <= 1)
            return;
        // keep a single low card
        for (int i = leftCount; i > 1; --i) {
            ri = 0;
            for (int k = 1; k < retv.length(); ++k) {
                if ("23456789TJQKA".indexOf(retv.charAt(k)) < "23456789TJQKA".indexOf(retv.charAt(ri))) {
                    ri = k;
                }
            }
            retv.deleteCharAt(ri);
        }
    }

    /**
     * Reverses the latest playTrickCard: steps playI back, takes back the trick credit when the
     * card was the fourth of its trick, returns a real rank to the end of its seat's hand, deletes
     * the trick column entry and clears the leader after a lead. It finds the seat and column from
     * the current play count, so calls must mirror playTrickCard calls in reverse order.
     */
    private static void undoPlay(StringBuilder[] deck, StringBuilder[] played,
                                 int[] leaders, int[] playI, int[] tricksWon) {
        playI[0]--;
        int tricki = playI[0] / 4;
        int cardi0 = playI[0] % 4;
        int s1 = (leaders[tricki] + cardi0) % 4;
        // The winner is found again from the column before the card is removed, so the same side
        // loses the credit it received.
        if (cardi0 == 3) {
            int firstHand = 0;
            for (int i = 1; i < 4; ++i) {
                if (("23456789TJQKA".indexOf(played[i].charAt(tricki)) >
                    "23456789TJQKA".indexOf(played[firstHand].charAt(tricki)))) {
                    firstHand = i;
                }
            }
            tricksWon[firstHand % 2]--;
        }
        String cardStr = played[s1].substring(tricki, tricki + 1);
        if (!cardStr.equals(" ")) {
            deck[s1].append(cardStr);
            played[s1].deleteCharAt(tricki);
        } else {
            played[s1].deleteCharAt(tricki);
        }
        if (cardi0 == 0)
            leaders[tricki] = -1;
    }
}
