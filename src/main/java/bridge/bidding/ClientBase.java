/*
 * Chooses the card a seat plays in a trick-taking deal that has a declarer, a dummy and an
 * optional trump suit. selectBid is the entry point. It first rebuilds, for each observing seat,
 * the known minimum and maximum suit lengths of every seat from the visible hands and the cards
 * played. It prepares suit plans once per reset, then asks a fixed chain of helpers in turn, and
 * each helper returns -1 when it has no card. Many helpers only change seatScores (per suit) and
 * cardBonus (per card) and return -1, and those arrays then order the candidates that
 * generateMoves builds for the later Monte Carlo playout and the alpha-beta search. The search
 * plays and undoes cards on a private copy refreshed from rules, and fallbackCard supplies the
 * first playable card when every other step gives -1.
 */
package bridge.bidding;

import app.Deck;
import app.GameUtils;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Inherited state carries the live position and the knowledge tables. That includes rules, seat,
 * suitLengths and the seatSuitCounts, seatSuitRanges, seatSuitLevels and seatSuitLimits arrays,
 * each indexed [observer][seat][suit]. Every heuristic here reads the current trick from rules,
 * never from the working deal.
 */
public class ClientBase extends BidChooser {

    /**
     * Guards the one-time setup in selectBid, which resets suitPlans, rebuilds planList and
     * applies the trump weights. reset() sets it back to false, so the setup runs again on the
     * first selectBid after a reset.
     */
    private boolean prepared = false;

    /**
     * Working copy for the search, refreshed from rules by resetState. searchNode plays and
     * undoes on it in place.
     */
    private BidCodec deal = new BidCodec();

    /**
     * Side parity that searchNode maximises. searchBestCard sets it from the root mover's
     * partnership, and searchNode also uses it to index deal.teamCounts at the horizon. It must be
     * set before searchNode is first called.
     */
    private byte trump;

    /**
     * Search horizon in tricks, between trickIndex and 13. searchNode stops expanding once
     * playedCount() reaches 4 * cardLimit - 1.
     */
    private int cardLimit;

    /**
     * Extra tricks searched past the current trick when offsetTable has no positive entry for that
     * trick. For example, at trick 2 the horizon becomes 2 + 3 = 5.
     */
    private int defaultOffset = 3;

    /**
     * Indexed by trickIndex, 14 entries for 0 to 13. A positive entry replaces defaultOffset, so
     * trick 6 searches to 6 + 4 = 10 and trick 7 to 7 + 5 = 12. Every other trick uses the default
     * of 3.
     */
    private int[] offsetTable = {0, 0, 0, 0, 0, 0, 4, 5, 0, 0, 0, 0, 0, 0};

    /**
     * From this trick on, searchBestCard searches to the end of the deal. tryCover also gives up
     * at or after this trick.
     */
    private int lateRound = 8;

    private long startTime;
    private long nodeCount;
    /**
     * The time budget in milliseconds for searchBestCard. It is checked only between root moves,
     * so a single root move's subtree can run past it.
     */
    private int timeLimitMs = 60000;

    /**
     * One reusable move buffer per ply, indexed by playedCount() + 1 and allocated lazily in
     * searchBestCard and searchNode. A parent and its child always use different slots because
     * playCard advances playedCount before the child reads its slot, so a child never overwrites
     * the list its parent is iterating.
     */
    private byte[][] moveCache = null;
    /**
     * Per-ply record of the move that last improved the best score at that ply. The displaced move
     * goes to prevBestMoves, and reset() fills both tables with -1.
     */
    private byte[] bestMoves = new byte[52];
    private byte[] prevBestMoves = new byte[52];
    /**
     * Best maximiser and minimiser scores seen per ply. resetState sets them to -13 and 13,
     * outside any real trick count, so the first result at each ply always counts as an
     * improvement.
     */
    private int[] bestScoresMax = new int[52];
    private int[] bestScoresMin = new int[52];

    private boolean debugFlag = false;

    private long[] timings = new long[1];

    private int declarerTricks = 0;
    private int defenderTricks = 0;
    private int nsTricks = 0;
    private int ewTricks = 0;

    private int trickCount = 0;
    /**
     * monteCarloPlay and tryGenerated run only while this equals 2.
     */
    private int playerIndex = 1;

    /**
     * Per-suit trick counts from DoubleDummySolver.countTricks, taken at the start of the current
     * trick for declarer and dummy against both opponents. selectDefaultBid sums the four entries
     * as tricks already counted, and tryLastTrick compares the sum with targetTricks.
     */
    private int[] tricksPerSuit = new int[4];
    /**
     * Per-suit trick estimates from DoubleDummySolver.estimateTricks. tryDeclarer compares their
     * sum with remainingTricks.
     */
    private int[] estimate = new int[4];

    /**
     * Per-suit holding class from DoubleDummySolver.classifyHolding, filled alongside
     * tricksPerSuit when the declarer side is to play.
     */
    private byte[] dangerSuits = new byte[4];

    /**
     * Solver result for the current position. DoubleDummySolver.parseNodeCount reads its trick
     * count, and parseMaxCashStack reads the card line in tryPlayFromHand. It stays null until the
     * first solve.
     */
    private StringBuilder winningLine = null;

    /**
     * One plan step per trick, indexed by trickIndex. tryPlanPlay stores a step here when it leads
     * low toward partner's planned card, and selectDefaultBid reads it on the same trick to finish
     * that step. selectBid clears the entry when a new trick is led.
     */
    private String[] suitPlans = new String[13];

    /**
     * Each entry is itself a list. Element 0 names the suit: it is converted with seatOfName and
     * prefixed to ranks for Deck.parseCard. Elements 1 and 2 are holding strings, element 3 is a
     * decimal trick count, and element 5 holds semicolon-separated steps such as "C:", "L:", "D:"
     * or "F1:". Entries with fewer than 6 elements are skipped everywhere.
     */
    private LinkedList planList = new LinkedList();

    /**
     * Per-card sort key used by every generateMoves call. It starts as Deck.bytFaces, and
     * applyContractWeights adds 14 to each card of the trump suit, so trumps sort as a block apart
     * from side cards.
     */
    private byte[] cardWeights = new byte[52];

    /**
     * Per-suit preference, despite the name, zeroed at the start of each selectBid. Heuristic
     * helpers add to or subtract from it, and generateMoves with checkVoid sorts candidates by the
     * score of their suit.
     */
    private byte[] seatScores = new byte[]{0, 0, 0, 0};

    /**
     * Per-card preference within a suit, zeroed each selectBid. Helpers raise it directly or
     * through CardHand.addToRun, and generateMoves uses it to reorder cards inside each suit's
     * slots.
     */
    private byte[] cardBonus = new byte[52];

    /**
     * Suits, and in the next field cards, that generateMoves drops when checkVoid is true. Both
     * are cleared each selectBid. An exclusion that would leave no candidate is ignored.
     */
    private boolean[] suitFlags = new boolean[4];

    private boolean[] cardFlags = new boolean[52];

    /**
     * Shared by every instance and read only by updateSeatInfo. It maps a suit-holding pattern to
     * a score added when choosing a discard in the playout, and holdings missing from the map add
     * nothing.
     */
    private static HashMap honorScores = null;
    /**
     * Lead patterns for chooseBid2. Character 0 is the contract kind ("N" for no trump, "S" for a
     * suit contract). Character 1 is "S" for a prefix match or "E" for an exact match of the
     * holding. Character 2 is the digit passed to cardWith, and the rest is the holding. For
     * example, "NE1AX" leads cardWith(leader, suit, 1) in no trump when the holding is exactly
     * "AX". Scanning follows array order and the first match wins.
     */
    private String[] cardPatterns = new String[]{
            "NS1AKQ", "NE1AK", "NE1AKJ", "NE1AKX", "NE1AKXX",
            "NS4AKXX", "NS2AQJ", "NS2AJT", "NE1AX", "NE3AXX",
            "NS4AXXX", "NS4KQXX", "NS1KQ", "NS1QJ", "NE1QX",
            "NE3QXX", "NS4QXXX", "NS1JT", "NE1JX", "NE1JXX",
            "NS4JXXX", "NS1T9", "NE1XX", "NE3XXX", "NS4XXXX",
            "SS1AK", "SS2AQJ", "SS2AJT", "SE1AX", "SS1KQ",
            "SS2KJT", "SE1KX", "SE3KXX", "SS4KXXX", "SS1QJ",
            "SE1QT", "SE3QTX", "SS4QTXX", "SS1JT", "SE1JX",
            "SE3JXX", "SS4JXXX", "SE1XX", "SE3XXX", "SS4XXXX"
    };

    /**
     * Construct Client with a Seat
     *
     * @param aSeat Seat
     */
    public ClientBase(byte aSeat) {
        // Stores the seat this client plays for, since selectBid and monteCarloPlay read
        // this.seat.
        this.seat = aSeat;
        // The map is static, so the first construction creates it and later ones reuse it. The
        // puts below rewrite the same values on every construction.
        if (honorScores == null) {
            honorScores = new HashMap();
        }
        honorScores.put("AXX", -8);
        honorScores.put("AX", -18);
        honorScores.put("KXX", -10);
        honorScores.put("KX", -20);
        honorScores.put("QXX", -9);
        honorScores.put("QX", -19);
        honorScores.put("JX", -7);
        honorScores.put("JXX", -8);
        honorScores.put("JXXX", -9);

        // cardWeights must hold face values before any move generation. reset() then clears the
        // best-move tables and the prepared flag.
        initWeights();
        this.reset();
    }

    /**
     * Alpha-beta search over the working deal. A seat whose parity (seat % 2) equals trump
     * maximises and the other side minimises. At the horizon the score is deal.teamCounts[trump].
     * Every playCard is matched by undo before returning, so the deal comes back unchanged.
     */
    private int searchNode(int alpha, int beta) {
        final BidCodec analyzer = rules;
        int score = 0;
        nodeCount++;

        // The mover's seat parity decides below whether this node maximises or minimises.
        byte level = deal.seatToPlay();

        // Expands only while cards remain in the deal and the horizon has not been reached. For
        // example, with cardLimit 5 the node recurses while playedCount() is below 19 and
        // otherwise returns the horizon score.
        if (deal.playedCount() < 4 * deal.totalCards() - 1 && deal.playedCount() < (4 * cardLimit) - 1) {
            // The buffer is sized by the cards left in one hand (totalCards - trickIndex), which
            // bounds the candidates at one ply.
            if (moveCache[deal.playedCount() + 1] == null) {
                moveCache[deal.playedCount() + 1] = new byte[deal.totalCards() - deal.trickIndex()];
            }
            byte[] moves = moveCache[deal.playedCount() + 1];

            // checkVoid false skips the heuristic reordering and solver hints, so inner nodes get
            // only legal, pruned moves sorted by cardWeights.
            byte moveCount = generateMoves(deal, moves, false);

            for (int i = 0; i < moveCount; i++) {
                deal.playCard(moves[i]);
                score = searchNode(alpha, beta);
                // undo restores the position, so playedCount() + 1 below refers again to this
                // node's ply, the same slot the move came from.
                deal.undo();

                if (level % 2 == trump) {
                    if (score > alpha) {
                        alpha = score;
                        // Records a move only when it beats the best maximiser score ever seen at
                        // this ply, not just the current alpha.
                        if (alpha > bestScoresMax[deal.playedCount() + 1]) {
                            prevBestMoves[deal.playedCount() + 1] = bestMoves[deal.playedCount() + 1];
                            bestMoves[deal.playedCount() + 1] = moves[i];
                            bestScoresMax[deal.playedCount() + 1] = alpha;
                        }
                        // Beta cutoff: the minimiser above already has a line no better than this,
                        // so the remaining siblings cannot matter.
                        if (alpha >= beta) {
                            return alpha;
                        }
                    }
                } else {
                    if (score < beta) {
                        beta = score;
                        if (beta < bestScoresMin[deal.playedCount() + 1]) {
                            prevBestMoves[deal.playedCount() + 1] = bestMoves[deal.playedCount() + 1];
                            bestMoves[deal.playedCount() + 1] = moves[i];
                            bestScoresMin[deal.playedCount() + 1] = beta;
                        }
                        // Alpha cutoff for the minimiser, the mirror of the test above.
                        if (alpha >= beta) {
                            return beta;
                        }
                    }
                }
            }
            // Fail-hard: the node returns the bound it tightened, so a node whose moves all fall
            // outside the window returns the unchanged alpha or beta.
            if (level % 2 == trump) {
                return alpha;
            } else {
                return beta;
            }
        } else {
            // At the horizon the value is the trick count of side trump so far, so searches deeper
            // than the end of the deal are never needed.
            return deal.teamCounts[trump];
        }
    }

    /**
     * Opening-lead heuristic that acts only when the seat to play leads trick 0 and otherwise
     * returns -1. It scores each suit of the leader's hand, with separate rules for no trump and
     * suit contracts, picks the highest-scoring suit, and then picks the card from cardPatterns or
     * from fallbacks based on length. It can return -1 when no rule matches the chosen suit.
     */
    private byte chooseBid2() {
        byte declarer = this.rules.openingLeader();
        byte dummy = BidCodec.partnerOf(declarer);
        int[] weights = new int[4];

        // Applies only to the lead of the first trick. Later leads fall through to the final -1.
        if (this.rules.isOnLead() && this.rules.trickIndex() == 0) {
            // Overwrites the inherited suitLengths with the leader's lengths, which every test
            // below reads.
            this.suitLengths = BidCodec.suitsOf(this.rules.hands[declarer]);

            GameUtils.fillInts(weights, 0);

            String strategy = "N";
            if (BidCodec.isNoTrump(this.rules.trumpSuit())) {
                // A grand slam in no trump leads the first suit, in suit order, where the leader
                // holds the ace, taking that suit's highest card.
                if (BidCodec.levelOf(this.rules.contract()) == 7) {
                    for (byte suit = 0; suit <= 3; suit++) {
                        if (this.rules.hasHonors(declarer, suit, "A", 1)) {
                            return this.rules.highestCard(declarer, suit);
                        }
                    }
                }

                // At the six level the leader leads an ace when holding at least two aces, or
                // otherwise the top of a suit headed by ace and king.
                if (BidCodec.levelOf(this.rules.contract()) == 6) {
                    if (this.rules.countRank(declarer, 'A') >= 2) {
                        return this.rules.rankCard(declarer, 'A');
                    }
                    for (byte suit = 0; suit <= 3; suit++) {
                        if (this.rules.hasHonors(declarer, suit, "AK", 2)) {
                            return this.rules.highestCard(declarer, suit);
                        }
                    }
                }

                // Each test adds independently except the else-if chains. For example, a five-card
                // suit headed AKQJ with no dummy or opponent terms gets +2 for length, +1 for
                // length with an honour, +5 for AKQJ and +3 from the chain for AKQ, so 11 before
                // any countInSuit terms.
                for (byte suit = 0; suit <= 3; suit++) {
                    String suitHolding = BidCodec.holdingOf(this.rules.hands[declarer], suit, 10);
                    if (suitLengths[suit] == 4) {
                        weights[suit]++;
                    }
                    if (suitLengths[suit] == 5) {
                        weights[suit] += 2;
                    }
                    if (suitLengths[suit] >= 6) {
                        weights[suit] += 3;
                    }
                    if (suitLengths[suit] >= 4 && this.rules.hasHonors(declarer, suit, "AKQJ", 1)) {
                        weights[suit]++;
                    }
                    if (this.rules.countInSuit(declarer, new byte[]{suit}) > 4) {
                        weights[suit] += 2;
                    }
                    if (this.rules.countInSuit(declarer, new byte[]{suit}) > 7) {
                        weights[suit] += 2;
                    }
                    // Only the first dummy test that holds adds, from +4 down to +1. The total of
                    // the leader's suitCount and getMinTricks for dummy is checked before dummy's
                    // value alone.
                    if (this.rules.suitCount(declarer, suit) + this.getMinTricks(dummy, suit) >= 8) {
                        weights[suit] += 4;
                    } else if (this.rules.suitCount(declarer, suit) + this.getMinTricks(dummy, suit) >= 7) {
                        weights[suit] += 3;
                    } else if (this.getMinTricks(dummy, suit) >= 5) {
                        weights[suit] += 2;
                    } else if (this.getMinTricks(dummy, suit) >= 4) {
                        weights[suit]++;
                    }
                    // Length shown by an opponent lowers the suit, and the seat on the leader's
                    // right costs twice as much as the one on the left.
                    if (this.getMinTricks(BidCodec.leftOf(declarer), suit) >= 4) {
                        weights[suit] -= 2;
                    }
                    if (this.getMinTricks(BidCodec.rightOf(declarer), suit) >= 4) {
                        weights[suit] -= 4;
                    }
                    if (suitHolding.startsWith("AQT")) {
                        weights[suit] -= 2;
                    }
                    if (suitHolding.startsWith("AQX")) {
                        weights[suit] -= 2;
                    }
                    if (suitHolding.startsWith("KJX")) {
                        weights[suit] -= 2;
                    }
                    if (suitHolding.startsWith("AKQJ")) {
                        weights[suit] += 5;
                    }
                    // Only the first matching prefix in this chain adds. The order matters because
                    // "AKQ" is tested before "AK", so an AKQ holding gets +3, not +5. A holding of
                    // exactly "KX" is penalised and skips the chain.
                    if (suitHolding.equals("KX")) {
                        weights[suit] -= 2;
                    } else if (suitHolding.startsWith("AKQ")) {
                        weights[suit] += 3;
                    } else if (suitHolding.startsWith("AQJ")) {
                        weights[suit]++;
                    } else if (suitHolding.startsWith("AJT")) {
                        weights[suit]++;
                    } else if (suitHolding.startsWith("KQJ")) {
                        weights[suit] += 3;
                    } else if (suitHolding.startsWith("AK")) {
                        weights[suit] += 2;
                    } else if (suitHolding.startsWith("KQ")) {
                        weights[suit] += 2;
                    } else if (suitHolding.startsWith("QJT")) {
                        weights[suit] += 2;
                    } else if (suitHolding.startsWith("QJ")) {
                        weights[suit]++;
                    } else if (suitHolding.startsWith("JT")) {
                        weights[suit]++;
                    }
                    if (this.getMinTricks(dummy, suit) == 5) {
                        weights[suit] += 3;
                    }
                    if (this.getMinTricks(dummy, suit) >= 6) {
                        weights[suit] += 4;
                    }
                }
            } else {
                // The strategy letter selects which half of cardPatterns is scanned below.
                strategy = "S";
                byte trumpSuit = BidCodec.suitOf(this.rules.contract());
                for (byte suit = 0; suit <= 3; suit++) {
                    String suitHolding = BidCodec.holdingOf(this.rules.hands[declarer], suit, 10);
                    // Short side suits are preferred for leads in a suit contract: a singleton
                    // gets +3 and a doubleton +1. The trump suit itself loses 2.
                    if (suitLengths[suit] == 1 && suit != trumpSuit) {
                        weights[suit] += 3;
                    }
                    if (suitLengths[suit] == 2 && suit != trumpSuit) {
                        weights[suit]++;
                    }
                    if (suit == trumpSuit) {
                        weights[suit] -= 2;
                    }
                    if (this.rules.suitCount(declarer, suit) + this.getMinTricks(dummy, suit) >= 8) {
                        weights[suit] += 4;
                    } else if (this.rules.suitCount(declarer, suit) + this.getMinTricks(dummy, suit) >= 7) {
                        weights[suit] += 3;
                    } else if (this.getMinTricks(dummy, suit) >= 5) {
                        weights[suit] += 2;
                    } else if (this.getMinTricks(dummy, suit) >= 4) {
                        weights[suit]++;
                    }
                    if (this.getMinTricks(BidCodec.leftOf(declarer), suit) >= 4) {
                        weights[suit] -= 2;
                    }
                    if (this.getMinTricks(BidCodec.rightOf(declarer), suit) >= 4) {
                        weights[suit] -= 4;
                    }
                    if (suitHolding.startsWith("AQJ")) {
                        weights[suit] -= 3;
                    }
                    if (suitHolding.startsWith("AQT")) {
                        weights[suit] -= 3;
                    }
                    if (suitHolding.startsWith("AQX")) {
                        weights[suit] -= 3;
                    }
                    if (suitHolding.startsWith("KJX")) {
                        weights[suit] -= 2;
                    }
                    if (suitHolding.startsWith("KXX")) {
                        weights[suit] -= 1;
                    }
                    if (suitHolding.equals("KX")) {
                        weights[suit] -= 3;
                    }
                    if (suitHolding.equals("KT")) {
                        weights[suit] -= 3;
                    }
                    if (suitHolding.equals("KJ")) {
                        weights[suit] -= 3;
                    }
                    // Ace doubleton in a side suit gets +3, so that suit tends to be led.
                    if (suitHolding.equals("AX") && suit != trumpSuit) {
                        weights[suit] += 3;
                    }
                    // Here AKQJ takes +5 and skips the AKQ bonus, unlike the no-trump chain where
                    // both apply.
                    if (suitHolding.startsWith("AKQJ")) {
                        weights[suit] += 5;
                    } else {
                        if (suitHolding.startsWith("AKQ")) {
                            weights[suit] += 3;
                        } else if (suitHolding.startsWith("AJT")) {
                            weights[suit] += 1;
                        } else if (suitHolding.startsWith("KQJ")) {
                            weights[suit] += 3;
                        } else if (suitHolding.startsWith("AK")) {
                            weights[suit] += 2;
                        } else if (suitHolding.startsWith("KQ")) {
                            weights[suit] += 2;
                        } else if (suitHolding.startsWith("QJT")) {
                            weights[suit] += 2;
                        } else if (suitHolding.startsWith("QJ")) {
                            weights[suit]++;
                        } else if (suitHolding.startsWith("JT")) {
                            weights[suit]++;
                        }
                    }

                    if (suitHolding.startsWith("AJX")) {
                        weights[suit]--;
                    }
                    if (suitHolding.startsWith("AXX")) {
                        weights[suit]--;
                    }
                }
            }

            // Void suits get -9999 so indexOfMax picks a suit the leader can actually lead
            // whenever any suit is held.
            for (byte suit = 0; suit <= 3; suit++) {
                if (suitLengths[suit] == 0) {
                    weights[suit] = -9999;
                }
            }

            byte suit = (byte) GameUtils.indexOfMax(weights);
            // A singleton is led directly and skips the pattern scan.
            if (suitLengths[suit] == 1) {
                return this.rules.cardWith(declarer, suit, 1);
            }
            // The holding is built again with a different last argument before it is compared with
            // cardPatterns.
            String betterHolding = BidCodec.holdingOf(this.rules.hands[declarer], suit, 9);
            for (int i = 0; i < cardPatterns.length; i++) {
                if (cardPatterns[i].startsWith(strategy)) {
                    // Parsing errors in a pattern are swallowed and the scan moves to the next
                    // pattern. Every listed pattern has a digit at position 2.
                    try {
                        String str1 = cardPatterns[i].substring(3, cardPatterns[i].length());
                        int len = Integer.parseInt(cardPatterns[i].substring(2, 3));

                        if (strategy.equals("N")) {
                            // In no trump, a long suit headed by AK (eight or more) or AKJ (six or
                            // more) leads cardWith index 1 ahead of any table match. These tests
                            // run inside the loop, so they take effect at the first "N" pattern
                            // reached.
                            if ((suitLengths[suit] >= 8) && betterHolding.startsWith("AK")) {
                                return this.rules.cardWith(declarer, suit, 1);
                            }

                            if ((suitLengths[suit] >= 6) && betterHolding.startsWith("AKJ")) {
                                return this.rules.cardWith(declarer, suit, 1);
                            }
                        }

                        // The second letter picks the match kind. For example, "SS2AQJ" matches
                        // any holding starting with AQJ and leads cardWith index 2, while "SE1AX"
                        // needs the holding to be exactly "AX".
                        if (cardPatterns[i].startsWith(strategy + "S")) {
                            if (betterHolding.startsWith(str1)) {
                                return this.rules.cardWith(declarer, suit, len);
                            }
                        } else if (cardPatterns[i].startsWith(strategy + "E")) {
                            if (betterHolding.equals(str1)) {
                                return this.rules.cardWith(declarer, suit, len);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // In a suit contract, a holding headed by the ace without the king leads cardWith
            // index 1.
            if (betterHolding.startsWith("A") && !betterHolding.startsWith("AK") && !BidCodec.isNoTrump(this.rules.trumpSuit())) {
                return this.rules.cardWith(declarer, suit, 1);
            }
            // Length fallbacks when no pattern matched: four or more leads cardWith index 4, three
            // leads index 3 (or index 1 when partner shows five or more), and two leads index 1.
            if (suitLengths[suit] >= 4) {
                return this.rules.cardWith(declarer, suit, 4);
            }
            if (suitLengths[suit] == 3) {
                if (this.getMinTricks(BidCodec.partnerOf(declarer), suit) >= 5 && this.rules.countInSuit(declarer, new byte[]{suit}) > 0) {
                    return this.rules.cardWith(declarer, suit, 1);
                }
                return this.rules.cardWith(declarer, suit, 3);
            }
            if (suitLengths[suit] == 2) {
                return this.rules.cardWith(declarer, suit, 1);
            }
        }

        return -1;
    }

    /**
     * Fills moves with the candidate cards for the seat to play and returns how many lead the
     * array, leaving -1 in unused slots. It always prunes equivalent discards and some trump leads
     * and sorts by cardWeights. With checkVoid true it also drops flagged suits and cards, orders
     * by seatScores and cardBonus, and moves solver-suggested cards to the front.
     */
    private byte generateMoves(final BidCodec deal, byte[] moves, boolean checkVoid) {
        byte count = 0;
        // The trick index doubles as the number of cards each hand has played. Only the first
        // length - played slots of a hand are scanned, so unplayed cards must sit at the front of
        // each hand array.
        byte played = deal.trickIndex();
        deal.leaderOf(played);
        deal.declarer();
        deal.dummy();
        byte currentSeat = deal.seatToPlay();
        byte leadSuit = deal.trickSuit(played);
        byte trumpSuit = deal.trumpSuit();

        // Clearing to -1 first lets the later filters and sorts treat non-negative entries as the
        // filled part.
        GameUtils.fillBytes(moves, (byte) -1);

        // The leader may lead any card it holds.
        if (currentSeat == deal.leaderOf(played)) {
            for (int i = 0; i < deal.hands[currentSeat].length - played; i++) {
                if (Deck.isValidCard(deal.hands[currentSeat][i])) {
                    moves[count++] = deal.hands[currentSeat][i];
                }
            }
        } else {
            // A seat that can follow suit gets only the cards isPlayable accepts.
            if (!deal.isVoid(currentSeat, leadSuit)) {
                for (int i = 0; i < deal.totalCards() - played; i++) {
                    if (Deck.isValidCard(deal.hands[currentSeat][i])) {
                        if (deal.isPlayable(deal.hands[currentSeat][i], currentSeat)) {
                            moves[count++] = deal.hands[currentSeat][i];
                        }
                    }
                }
            } else {
                // void in the led suit: every trump, but only the best card of each other suit
                byte[] trick = new byte[4];
                GameUtils.fillBytes(trick, (byte) -1);
                for (int i = 0; i < deal.hands[currentSeat].length - played; i++) {
                    byte card = deal.hands[currentSeat][i];
                    if (Deck.isValidCard(card)) {
                        byte suit = BidCodec.suitIndexOf(card);
                        if (suit == trumpSuit) {
                            moves[count++] = card;
                        } else if (trick[suit] == -1) {
                            // trick[suit] holds the slot of the one card kept so far for that
                            // suit. For example, a void follower holding a 9 and a 4 of a side
                            // suit keeps one of them, whichever BidCodec.beats prefers, while
                            // every trump is kept.
                            trick[suit] = count;
                            moves[count++] = card;
                        } else {
                            if (BidCodec.beats(deal.hands[currentSeat][i], moves[trick[suit]], trumpSuit)) {
                                moves[trick[suit]] = deal.hands[currentSeat][i];
                            }
                        }
                    }
                }
            }
        }

        // drop leads in trump once the opponents have none left
        int trumpCount;
        // Applies only when the declarer side leads a suit contract before trick 8, both opponents
        // hold no trumps, the leader and partner both hold trumps, and the leader's trumps are
        // fewer than 13 - played.
        if (currentSeat == deal.leaderOf(played) &&
                    BidCodec.sameSide(currentSeat, deal.declarer()) &&
                    !BidCodec.isNoTrump(deal.trumpSuit()) &&
                    deal.suitCount(BidCodec.leftOf(currentSeat), trumpSuit) == 0 &&
                    deal.suitCount(BidCodec.rightOf(currentSeat), trumpSuit) == 0 &&
                    (trumpCount = deal.suitCount(currentSeat, trumpSuit)) > 0 &&
                    deal.suitCount(BidCodec.partnerOf(currentSeat), trumpSuit) > 0 &&
                    trumpCount < 13 - played &&
                    played < 8) {
            // Removes a trump by moving the last candidate into its slot. The i-- makes the
            // swapped-in card get checked too. The loop stops at one remaining move, so the list
            // never becomes empty.
            for (int i = 0; (i < count) && (count != 1); i++) {
                if (BidCodec.suitIndexOf(moves[i]) == trumpSuit) {
                    moves[i] = moves[count - 1];
                    moves[count - 1] = -1;
                    count--;
                    i--;
                }
            }
        }

        // restrictCards may trim the list further and returns the new count.
        count = deal.restrictCards(currentSeat, moves, count);

        // Counts filled slots across the whole array, giving the range for the weight sort below.
        byte validCount = 0;
        for (byte i = 0; i < moves.length; i++) {
            if (moves[i] >= 0) {
                validCount++;
            }
        }
        // The descending sort moves the -1 slots behind every real card, since cards are
        // non-negative, so the key sort can work on a prefix.
        GameUtils.sortDescending(moves);

        GameUtils.sortBytesByKey(moves, 0, validCount - 1, true, cardWeights);

        // Only root calls (selectBid, monteCarloPlay, searchBestCard) pass true, so the costly
        // reordering and solver lookups are kept out of searchNode.
        if (checkVoid) {
            byte count2 = count;
            byte[] mvs = new byte[moves.length];
            GameUtils.copyBytes(moves, mvs);

            for (byte suit = 0; suit < suitFlags.length; suit++) {
                if (suitFlags[suit]) {
                    count2 = removeSuit(mvs, count2, suit);
                }
            }

            // Falls back to the unfiltered list when dropping the flagged suits would leave
            // nothing.
            if (count2 > 0) {
                GameUtils.copyBytes(mvs, moves);
            } else {
                count2 = count;
            }

            byte count3 = count2;
            byte[] mvs2 = new byte[moves.length];
            GameUtils.copyBytes(moves, mvs2);

            for (byte card = 0; card < cardFlags.length; card++) {
                if (cardFlags[card]) {
                    int i = 0;
                    // Removes every flagged card with a left shift that keeps the order. The
                    // continue re-tests slot i, which now holds the next card.
                    while (i < count3) {
                        if (mvs2[i] == card) {
                            for (int j = i; j < count3 - 1; j++) {
                                mvs2[j] = mvs2[j + 1];
                            }
                            mvs2[count3 - 1] = -1;
                            count3--;
                            continue;
                        }
                        i++;
                    }
                }
            }

            if (count3 > 0) {
                GameUtils.copyBytes(mvs2, moves);
            } else {
                count3 = count2;
            }
            count = count3;

            // Maps each of the 52 cards to its suit's score so the sort below groups moves by suit
            // preference.
            byte[] weights = new byte[52];

            for (byte i = 0; i < weights.length; i++) {
                weights[i] = seatScores[BidCodec.suitIndexOf(i)];
            }

            GameUtils.sortBytesByKey(moves, 0, (byte) (moves.length - Deck.removeEmpty(moves)) - 1, false, weights);

            LinkedList suits = new LinkedList();

            for (int i = 0; i < 4; i++) {
                suits.add(new LinkedList());
            }
            for (int i = 0; i < moves.length; i++) {
                if (Deck.isValidCard(moves[i])) {
                    ((LinkedList) suits.get(BidCodec.suitIndexOf(moves[i]))).add(Integer.valueOf(i));
                }
            }
            // Each suit's cards are reordered by cardBonus inside the slots that suit already
            // occupies, so the suit order from the previous sort is kept. For example, if spades
            // fill slots 0 and 2 and hearts slot 1, the two spades swap only between slots 0 and
            // 2.
            for (int i = 0; i < 4; i++) {
                if (((LinkedList) suits.get(i)).size() > 1) {
                    byte[] nextMoves2 = new byte[((LinkedList) suits.get(i)).size()];
                    for (int j = 0; j < nextMoves2.length; j++) {
                        nextMoves2[j] = moves[((Integer) ((LinkedList) suits.get(i)).get(j)).intValue()];
                    }

                    GameUtils.sortBytesByKey(nextMoves2, 0, nextMoves2.length - 1, false, cardBonus);

                    for (int j = 0; j < nextMoves2.length; j++) {
                        moves[((Integer) ((LinkedList) suits.get(i)).get(j)).intValue()] = nextMoves2[j];
                    }
                }
            }

            CardHand[] hands = CardHand.dealHands(deal);

            if (currentSeat == deal.leaderOf(played)) {
                // When the leader is on the declarer side, a suit is dropped when its CardHand
                // matches "010" for the leader, all 13 cards are present, and the partnership's
                // count is below 11. The loop stops as soon as the moves cover only one suit, so
                // at least one suit always remains.
                for (byte suit = 0; (suit <= 3) && (countSuits(moves, count) > 1); suit++) {
                    if (hands[suit].getCardRanks() != null) {
                        if (BidCodec.sameSide(deal.declarer(), currentSeat)) {
                            if (hands[suit].matchesPattern(currentSeat, "010")) {
                                if (hands[suit].size2() == 13) {
                                    if (hands[suit].countSuit(BidCodec.partnershipOf(currentSeat)) < 11) {
                                        count = removeSuit(moves, count, suit);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Solver hints are moved to the front one after another, so when several apply, the
            // later one (finally the second-hand card) ends up first.
            byte cardWith = DoubleDummySolver.findFollowCard(this, deal);
            if (cardWith != -1) {
                byte cardIndex = (byte) GameUtils.indexOfByte(moves, cardWith);
                if (cardIndex >= 0) {
                    GameUtils.swapWithFirst(moves, cardIndex, 0);
                }
            }

            byte specialCard = DoubleDummySolver.findMatchingCard(deal);
            if (Deck.isValidCard(specialCard)) {
                int cardIndex = GameUtils.indexOfByte(moves, specialCard);
                if (cardIndex >= 0) {
                    GameUtils.swapWithFirst(moves, cardIndex, 0);
                }
            }

            // When a declarer-side seat is void in the led suit but holds trumps, a trump that
            // isTopCard accepts is brought to the front.
            if (deal.isDeclarerTurn() &&
                        !BidCodec.isNoTrump(this.rules.trumpSuit()) &&
                        !deal.isVoid(deal.seatToPlay(), deal.trumpSuit()) &&
                        deal.isVoid(deal.seatToPlay(), deal.ledSuit()) &&
                        deal.ledSeats()[1] != deal.leadCard()) {
                for (int i = 0; i < moves.length; i++) {
                    if (Deck.isValidCard(moves[i])) {
                        if (BidCodec.suitIndexOf(moves[i]) == deal.trumpSuit()) {
                            if (deal.isTopCard(moves[i])) {
                                GameUtils.swapWithFirst(moves, i, 0);
                                break;
                            }
                        }
                    }
                }
            }

            byte card = DoubleDummySolver.findThirdHandCard(deal);
            if (card != -1) {
                byte cardIndex = (byte) GameUtils.indexOfByte(moves, card);
                if (cardIndex >= 0) {
                    GameUtils.swapWithFirst(moves, cardIndex, 0);
                }
            }

            card = DoubleDummySolver.findSecondHandCard(deal);
            if (card != -1) {
                byte cardIndex = (byte) GameUtils.indexOfByte(moves, card);
                if (cardIndex >= 0) {
                    GameUtils.swapWithFirst(moves, cardIndex, 0);
                }
            }
        }

        // With checkVoid true this is the count after the flag filters, and it can differ from the
        // number of filled slots that the sorts used.
        return count;
    }


    /**
     * Returns true when the declarer side can be shown to take requiredTricks from here. It tries
     * a quick trump test first and then asks DoubleDummySolver for the number of tricks. Any
     * exception prints a message and gives false.
     */
    public final boolean canClaim(byte requiredTricks) {
        // Zero tricks is always claimable, so the solver is not called.
        if (requiredTricks == 0) {
            return true;
        }

        try {
            if (!BidCodec.isNoTrump(this.rules.trumpSuit())) {
                CardHand hand = new CardHand(this.rules, this.rules.trumpSuit());

                // In a suit contract, when CardHand.countSuit is 0 for the seat left of declarer
                // and the larger trump getSuitCount of declarer or dummy reaches the target, the
                // claim is granted. For example, a target of 4 with five trumps in declarer's hand
                // returns true.
                if (hand.countSuit(BidCodec.leftOf(this.rules.declarer())) == 0) {
                    int top = Math.max(hand.getSuitCount(this.rules.declarer()), hand.getSuitCount(this.rules.dummy()));

                    if (top >= (int) requiredTricks) {
                        return true;
                    }
                }
            }

            // Otherwise the solver decides: the claim holds when its parsed count reaches
            // requiredTricks. A null result falls through to false.
            StringBuilder claim = DoubleDummySolver.solve(this.rules, (int) requiredTricks, false);

            if (claim != null) {
                int val = DoubleDummySolver.parseNodeCount(claim);

                if (val >= requiredTricks) {
                    return true;
                }
            }
        } catch (Exception ex) {
            System.out.println("Something is wrong in the fast claim alogrithm");
        }

        return false;
    }


    /**
     * Returns the internal seatSuitLimits row for the seat, not a copy, so changes by the caller alter
     * this object's state. An invalid seat gives null.
     */
    public final int[][] getDistribution(byte seat) {
        if (!BidCodec.isValidSeat(seat)) {
            return null;
        }
        return seatSuitLimits[seat];
    }


    /**
     * Plan-driven play for the declarer side, used only when the actor leads or isDeclarerTurn
     * holds. It first finishes a step stored in suitPlans for this trick. It then checks each plan
     * in planList against the tricks already played and starts or continues the first plan that
     * fits. It returns -1 when the solver already reaches the target or no plan yields a card.
     */
    private byte selectDefaultBid() {
        byte bid = -1;

        try {
            this.rules.playedCount();

            byte actor = this.rules.seatToPlay();
            if (!BidCodec.sameSide(actor, this.rules.declarer())) {
                return -1;
            }
            if (!this.rules.isOnLead() && !this.rules.isDeclarerTurn()) {
                return -1;
            }
            // In a suit contract the first and the last plans must both be in the trump suit, and
            // an empty planList gives -1.
            if (!BidCodec.isNoTrump(this.rules.trumpSuit())) {
                byte trump = this.rules.trumpSuit();
                if (this.planList.size() == 0) {
                    return -1;
                }
                if ((DoubleDummySolver.cardAt(this.planList, 0) != trump) ||
                            (DoubleDummySolver.cardAt(this.planList, this.planList.size() - 1) != trump)) {
                    return -1;
                }

                new CardHand(this.rules, trump);
            }

            byte cardCount = this.rules.trickIndex();
            // A step stored for this trick means this side led low toward a planned card, and this
            // turn completes that step.
            if (!GameUtils.isNullOrEmpty(this.suitPlans[cardCount]) && this.rules.isDeclarerTurn()) {
                String plan = this.suitPlans[cardCount];
                byte suit = this.rules.trickSuit(cardCount);
                // "C:" names one rank at position 2. The named card is played when canBeatWith
                // allows it, otherwise the lowest card of the suit.
                if (plan.startsWith("C:")) {
                    if (this.rules.isVoid(actor, suit)) {
                        return -1;
                    }
                    byte card = Deck.cardOf(suit, plan.substring(2, 3));
                    if (Deck.isValidCard(card)) {
                        if (this.rules.canBeatWith(actor, card)) {
                            return card;
                        }
                        return this.rules.lowestCard(actor, suit);
                    }
                } else if (plan.startsWith("L:")) {
                    if (this.rules.isVoid(actor, suit)) {
                        return -1;
                    }
                    // An "X" or "x" rank means any small card, so the lowest card of the suit is
                    // played.
                    if ("Xx".contains(plan.substring(2, 3))) {
                        return this.rules.lowestCard(actor, suit);
                    }
                    byte card = Deck.cardOf(suit, plan.substring(2, 3));
                    if (Deck.isValidCard(card)) {
                        if (this.rules.canBeatWith(actor, card)) {
                            return card;
                        }
                        return this.rules.lowestCard(actor, suit);
                    }
                } else if (plan.startsWith("D:")) {
                    if (this.rules.isVoid(actor, suit)) {
                        return -1;
                    }
                    return this.rules.lowestCard(actor, suit);
                } else if (plan.startsWith("F1:")) {
                    String[] toks = plan.substring(3).split(",");
                    CardHand hand = new CardHand(this.rules, suit);

                    byte ledCard = this.rules.leadCard();
                    if ("Xx".contains(toks[0]) || (ledCard == Deck.cardOf(suit, toks[0]))) {
                        byte nextHand = this.rules.trickCard(BidCodec.rightOf(actor), cardCount);
                        byte[] cards = new byte[toks[1].length()];

                        for (int i = 0; i < cards.length; i++) {
                            cards[i] = Deck.cardOf(suit, toks[1].substring(i, i + 1));
                        }

                        // When the right-hand seat played one of the watched ranks, BidCodec.beats
                        // on the led card against it chooses between the cheapest card and the
                        // lowest card of the suit.
                        if (GameUtils.indexOfByte(cards, nextHand) != -1) {
                            if (BidCodec.beats(ledCard, nextHand, this.rules.trumpSuit())) {
                                bid = this.rules.cheapestCard();
                            } else {
                                bid = this.rules.lowestCard(actor, suit);
                            }
                            return bid;
                        } else {
                            // Otherwise the actor looks at the group just above the highest
                            // watched rank. It plays that rank when the actor holds it, plays low
                            // when partner holds it and sameGroupBetween agrees, and gives -1 when
                            // there is no such group.
                            int idx = hand.previousGroupStart(hand.maxIndexOf(cards));
                            if (idx == -1) {
                                return -1;
                            }
                            if (hand.getSuitAt(idx) == BidCodec.partnerOf(actor)) {
                                if (hand.sameGroupBetween(ledCard, hand.getRankAt(idx), true)) {
                                    bid = this.rules.lowestCard(actor, suit);
                                    return bid;
                                }
                            } else if (hand.getSuitAt(idx) == actor) {
                                bid = hand.getRankAt(idx);
                                return bid;
                            }
                        }
                    }
                }
            }

            // Marks these seats in rules before the solver count is read, so this changes rules
            // for every later helper.
            this.rules.markSuitKnown(actor);
            this.rules.markSuitKnown(BidCodec.leftOf(actor));
            int tricks = DoubleDummySolver.parseNodeCount(this.winningLine);
            int needed = this.rules.targetTricks();

            // When the stored solver line already reaches the target, plans are not needed and
            // other helpers decide.
            if (tricks >= needed) {
                return -1;
            }

            // Tricks counted across all suits at the start of this trick, used below to project
            // each plan's total.
            int done = this.tricksPerSuit[0] + this.tricksPerSuit[1] + this.tricksPerSuit[2] + this.tricksPerSuit[3];

            boolean isGood = true;
            // progress of each stored plan: -1 rejected, otherwise the number of half-steps already played
            LinkedList delta = new LinkedList();
            for (int i = 0; i < this.planList.size(); i++) {
                delta.add(Integer.valueOf(0));
            }
            for (int i = 0; i < this.planList.size(); i++) {
                // Too-short plans are rejected outright.
                if (((LinkedList) this.planList.get(i)).size() < 6) {
                    delta.set(i, Integer.valueOf(-1));
                } else {
                    byte s = BidCodec.seatOfName((String) ((LinkedList) this.planList.get(i)).get(0));
                    String[] plays = ((String) ((LinkedList) this.planList.get(i)).get(5)).split(";");
                    int v = 0;
                    // Walks every trick so far, skipping the current one when it has not been led
                    // yet.
                    for (byte k = 0; k <= cardCount; k++) {
                        if ((k != cardCount) || !this.rules.isOnLead()) {
                            // Only tricks led in the plan's suit by the actor's side advance or
                            // reject the plan.
                            if (this.rules.trickSuit(k) == s) {
                                byte o = this.rules.leaderOf(k);

                                if (BidCodec.sameSide(actor, o)) {
                                    byte actual = this.rules.trickCard(o, k);
                                    if (actual != -1) {
                                        // Progress counts half-steps: a finished trick adds 2 and
                                        // the current trick adds 1, so v / 2 is the index of the
                                        // step being tested. For example, one earlier matching
                                        // trick plus the current one gives v = 2, testing step 1,
                                        // then v = 3.
                                        if (v / 2 >= plays.length) {
                                            delta.set(i, Integer.valueOf(-1));
                                            break;
                                        }

                                        String play = plays[(v / 2)];

                                        if (play.startsWith("C:")) {
                                            byte planned = Deck.parseCard((String) ((LinkedList) this.planList.get(i)).get(0) + play.substring(2));
                                            // Rejects the plan when the actual card departs from
                                            // the planned one, apart from the exceptions this
                                            // condition allows for partner holding the first
                                            // step's honour and for partner's card in an earlier
                                            // trick.
                                            if (((!Deck.isValidCard(planned)) || (k != cardCount) || (actual != planned)
                                                    && !this.rules.hasHonors(BidCodec.partnerOf(o), s, plays[0].substring(2), 1))
                                                    && ((k >= cardCount) || (actual != planned)
                                                    && (this.rules.trickCard(BidCodec.partnerOf(o), k) != planned))) {
                                                delta.set(i, Integer.valueOf(-1));
                                                break;
                                            }

                                            v += (k == cardCount ? 1 : 2);
                                            delta.set(i, Integer.valueOf(v));
                                        } else if (play.startsWith("L:")) {
                                            byte planned = Deck.parseCard((String) ((LinkedList) this.planList.get(i)).get(0) + play.substring(2));
                                            if (((!Deck.isValidCard(planned)) || (k != cardCount) || (actual != planned)
                                                    && !this.rules.hasHonors(BidCodec.partnerOf(o), s, plays[0].substring(2), 1))
                                                    && ((k >= cardCount) || (actual != planned)
                                                    && (this.rules.trickCard(BidCodec.partnerOf(o), k) != planned))) {
                                                delta.set(i, Integer.valueOf(-1));
                                                break;
                                            }

                                            v += (k == cardCount ? 1 : 2);
                                            delta.set(i, Integer.valueOf(v));
                                        } else if (play.startsWith("F1:")) {
                                            String[] toks = play.substring(3).split(",");
                                            if (!"Xx".contains(toks[0])) {
                                                if (actual != Deck.parseCard((String) ((LinkedList) this.planList.get(i)).get(0) + toks[0])) {
                                                    delta.set(i, Integer.valueOf(-1));
                                                    break;
                                                }

                                                v += (k == cardCount ? 1 : 2);
                                                delta.set(i, Integer.valueOf(v));
                                            } else {
                                                int index = ((String) ((LinkedList) this.planList.get(i)).get(1)).contains(toks[0]) ? 1 : 2;
                                                String opps = ((String) ((LinkedList) this.planList.get(i)).get(index)).toUpperCase(Locale.getDefault());
                                                // The last test needs a face value of at least 10,
                                                // which already passes the 8 and 9 tests. So the
                                                // plan is rejected exactly when the actual card's
                                                // face value is 10 or more.
                                                if ((!opps.contains("8") || Deck.bytFaces[actual] >= 8)
                                                        && (!opps.contains("9") || Deck.bytFaces[actual] >= 9)
                                                        && Deck.bytFaces[actual] >= 10) {
                                                    delta.set(i, Integer.valueOf(-1));
                                                    break;
                                                }

                                                v += (k == cardCount ? 1 : 2);
                                                delta.set(i, Integer.valueOf(v));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // If any plan is already under way, the code continues plans instead of starting a new
            // one.
            for (int i = 0; i < this.planList.size(); i++) {
                if ((((Integer) delta.get(i)).intValue() != -1) && (((Integer) delta.get(i)).intValue() > 0)) {
                    isGood = false;
                    break;
                }
            }

            if (isGood) {
                for (int i = 0; i < this.planList.size(); i++) {
                    if (((Integer) delta.get(i)).intValue() != -1) {
                        byte s = BidCodec.seatOfName((String) ((LinkedList) this.planList.get(i)).get(0));
                        // Projected total if this plan replaced its suit's counted tricks. For
                        // example, 8 tricks counted, a plan of 4 and 2 already counted in that
                        // suit give 10, so a target of 10 starts the plan.
                        int win = done + Integer.parseInt((String) ((LinkedList) this.planList.get(i)).get(3)) - this.tricksPerSuit[s];

                        if (win >= needed) {
                            if (((LinkedList) this.planList.get(i)).size() >= 6) {
                                byte result = tryPlanPlay((LinkedList) this.planList.get(i), 0, true);
                                if (result != -1) {
                                    return result;
                                }
                            }
                        }
                    }
                }

                return bid;
            }

            // Continues plans that are still valid, skipping those whose steps are used up. The
            // bound is one step looser when following than when on lead.
            for (int i = 0; i < this.planList.size(); i++) {
                if (((Integer) delta.get(i)).intValue() != -1) {
                    String[] plays = ((String) ((LinkedList) this.planList.get(i)).get(5)).split(";");
                    if (this.rules.isDeclarerTurn()) {
                        if (plays.length < ((Integer) delta.get(i)).intValue() / 2) {
                            continue;
                        }
                    }
                    if (this.rules.isOnLead()) {
                        if (plays.length <= ((Integer) delta.get(i)).intValue() / 2) {
                            continue;
                        }
                    }
                    byte result = tryPlanPlay((LinkedList) this.planList.get(i), ((Integer) delta.get(i)).intValue(), true);
                    if (result != -1) {
                        return result;
                    }
                }
            }

            return bid;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bid;
    }

    /**
     * Plays the step of one plan at index progress / 2 and returns -1 when the step does not
     * apply. When it leads low toward a card held by partner it stores the step in suitPlans, so
     * selectDefaultBid can finish it when the turn comes round in the same trick.
     */
    private byte tryPlanPlay(LinkedList plan, int progress, boolean checkNext) {
        byte bid = -1;

        try {
            if (plan.size() < 6) {
                return -1;
            }

            byte s = BidCodec.seatOfName((String) plan.get(0));

            // When following on the declarer's turn, the plan's suit must be the suit led.
            if (this.rules.isDeclarerTurn() && (s != this.rules.ledSuit())) {
                return -1;
            }
            byte actor = this.rules.seatToPlay();
            byte cardCount = this.rules.trickIndex();

            String[] plays = ((String) plan.get(5)).split(";");
            if (plays.length <= progress / 2) {
                return -1;
            }

            String play = plays[(progress / 2)];

            // "C:" on lead: play the planned card if the actor holds it, else lead low toward
            // partner's copy, else take the first card from rules.candidateMoves. When not on lead
            // the actor plays the lowest card of the suit.
            if (play.startsWith("C:")) {
                if (this.rules.isOnLead()) {
                    byte c = Deck.parseCard((String) plan.get(0) + play.substring(2));
                    if (Deck.isValidCard(c)) {
                        if (this.rules.hasHonors(actor, s, play.substring(2), 1)) {
                            return c;
                        }
                        byte low;
                        if (this.rules.hasHonors(BidCodec.partnerOf(actor), s, play.substring(2), 1)
                                && Deck.isValidCard(low = this.rules.lowestCard(actor, s))) {
                            this.suitPlans[cardCount] = play;
                            return low;
                        }
                        LinkedList mvs = this.rules.candidateMoves();
                        if ((mvs != null) && (mvs.size() != 0)) {
                            return ((byte[]) mvs.get(0))[0];
                        }
                    }
                    return bid;
                }
                return this.rules.lowestCard(actor, s);
            }
            if (play.startsWith("L:")) {
                byte c = Deck.parseCard((String) plan.get(0) + play.substring(2));
                if (Deck.isValidCard(c)) {
                    if (this.rules.isOnLead()) {
                        if (this.rules.hasHonors(actor, s, play.substring(2), 1)) {
                            return c;
                        }
                        byte low;
                        if (this.rules.hasHonors(BidCodec.partnerOf(actor), s, play.substring(2), 1)
                                && Deck.isValidCard(low = this.rules.lowestCard(actor, s))) {
                            this.suitPlans[cardCount] = play;
                            return low;
                        }
                        LinkedList mvs = this.rules.candidateMoves();
                        if ((mvs != null) && (mvs.size() != 0)) {
                            bid = ((byte[]) mvs.get(0))[0];
                        }
                        return bid;
                    }
                    // When following and partner has already played the planned card, the actor
                    // plays low rather than spend a second high card.
                    if (c == this.rules.trickCard(BidCodec.partnerOf(actor), this.rules.trickIndex())) {
                        return this.rules.lowestCard(actor, s);
                    }
                    if (this.rules.isPlayable(c, actor)) {
                        return c;
                    }
                }
                return bid;
            }
            if (play.startsWith("D:")) {
                if (!this.rules.isVoid(actor, s)) {
                    return this.rules.lowestCard(actor, s);
                }
                LinkedList mvs = this.rules.candidateMoves();
                if ((mvs != null) && (mvs.size() != 0)) {
                    bid = ((byte[]) mvs.get(0))[0];
                }
                return bid;
            }
            if (!play.startsWith("F1:")) {
                return bid;
            }
            String[] toks = play.substring(3).split(",");

            if (this.rules.isOnLead()) {
                // buildPlanSuitsCard returns the seat that should lead this step. Only that seat
                // leads the named rank (or its lowest for X), and the others take the first
                // candidate move.
                if (DoubleDummySolver.buildPlanSuitsCard(this.rules, s, (String) plan.get(1), (String) plan.get(2), toks[0]) == actor) {
                    byte c1;
                    if ("Xx".contains(toks[0])) {
                        c1 = this.rules.lowestCard(actor, s);
                    } else {
                        c1 = Deck.parseCard((String) plan.get(0) + toks[0]);
                    }
                    if (Deck.isValidCard(c1)) {
                        bid = c1;
                        this.suitPlans[cardCount] = play;
                    }
                    return bid;
                }
                LinkedList mvs = this.rules.candidateMoves();
                if ((mvs != null) && (mvs.size() != 0)) {
                    bid = ((byte[]) mvs.get(0))[0];
                }
                return bid;
            }
            CardHand hand = new CardHand(this.rules, s);
            byte target = this.rules.leadCard();
            byte c = this.rules.trickCard(BidCodec.rightOf(actor), cardCount);
            byte[] cards = new byte[toks[1].length()];
            for (int i = 0; i < cards.length; i++) {
                cards[i] = Deck.parseCard((String) plan.get(0) + toks[1].substring(i, i + 1));
            }

            // The same watched-rank test as in selectDefaultBid: a watched card from the
            // right-hand seat makes BidCodec.beats choose between the cheapest card and the lowest
            // card of the suit.
            if (GameUtils.indexOfByte(cards, c) != -1) {
                if (BidCodec.beats(target, c, this.rules.trumpSuit())) {
                    return this.rules.cheapestCard();
                }
                return this.rules.lowestCard(actor, s);
            }
            int best = hand.maxIndexOf(cards);
            int pos = hand.previousGroupStart(best);
            if (pos == -1) {
                return -1;
            }

            int tail = hand.groupIndexAt(best);
            // When the led card falls in the group after the highest watched rank, or in the one
            // after that with the actor owning the group between, the actor plays low.
            if (hand.containsRankIn(tail + 1, target) || (hand.containsRankIn(tail + 2, target) && hand.getGroupSuit(tail + 1) == actor)) {
                return this.rules.lowestCard(actor, s);
            }
            if (hand.getSuitAt(pos) != actor) {
                return bid;
            }
            return hand.getRankAt(pos);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }


    /**
     * Mostly adjusts seatScores and returns -1. It returns a card only for a defender off the
     * leading side whose side holds the suit's top card in a suit contract, and then takes the
     * first rank of the side suit with the fewest runs. For example, with val rising from 0, a
     * suit where the actor has 0 runs and 2 cards is chosen before one with 1 run.
     */
    private byte findRebidBid() {
        try {
            if (!this.rules.canPlayCard()) {
                return -1;
            }
            byte actor = this.rules.seatToPlay();
            byte trump = this.rules.trumpSuit();
            byte playedCount = this.rules.trickIndex();
            byte partnerSeat = this.rules.leaderOf(playedCount);

            byte cardInTrick = this.rules.trickCard(partnerSeat, playedCount);

            byte suitInTrick = BidCodec.suitIndexOf(cardInTrick);

            CardHand trickHand = new CardHand(this.rules, suitInTrick);

            if (!BidCodec.isNoTrump(this.rules.trumpSuit())) {
                if (this.rules.isDefenderTurn() && !this.rules.isLeadingSide(actor) &&
                            BidCodec.sameSide(actor, trickHand.getTopSuit())) {
                    for (int val = 0; val <= 3; val++) {
                        for (byte suit = 0; suit <= 3; suit++) {
                            if ((suit != suitInTrick) && (suit != trump)) {
                                CardHand hand = new CardHand(this.rules, suit);

                                if ((hand.getSuitCount(actor) != 0) &&
                                            (hand.countRunsOf(actor) == val)) {
                                    if (hand.countRunsOf(actor) < hand.getSuitCount(actor)) {
                                        return hand.getFirstRank(actor);
                                    }
                                }
                            }
                        }
                    }
                }

                // Lowers the trump preference by 2 when the seat on the right played a trump and
                // the actor's highest trump is not the top remaining card.
                if (!this.rules.isVoid(actor, trump) &&
                            (BidCodec.suitIndexOf(this.rules.trickCard(BidCodec.rightOf(actor), playedCount)) == trump) &&
                            !this.rules.isTopCard(this.rules.highestCard(actor, trump))) {
                    this.seatScores[trump] -= 2;
                }

                for (byte suit = 0; suit <= 3; suit++) {
                    CardHand hand = new CardHand(this.rules, suit);
                    if (hand.getSuitCount(actor) != 0) {
                        this.rules.isLeadingSide(actor);
                    }
                }
            } else {
                for (byte suit = 0; suit <= 3; suit++) {
                    CardHand hand = new CardHand(this.rules, suit);
                    if (hand.getSuitCount(actor) != 0) {
                        if (this.rules.isLeadingSide(actor)) {
                            // No-trump leading side: a suit with all 13 cards out, a card of the
                            // actor's in the top four and five or fewer cards in hand loses 1.
                            if (hand.containsSuitBefore(actor, 4) && hand.size2() == 13 && hand.getSuitCount(actor) <= 5) {
                                this.seatScores[suit]--;
                            }

                            if ((hand.getSuitAt(0) == actor) && (hand.countRunsOf(actor) == 1)) {
                                if ((hand.countGroups() > 1) || this.rules.isHeld(actor, BidCodec.suitLetter(suit))) {
                                    this.seatScores[suit] -= 3;
                                }
                            }

                            if (hand.size2() >= 9 && hand.lastIndexOfSuit(actor) < 5) {
                                this.seatScores[suit] -= 2;
                            }

                            // The thresholds shift with holdingCount and with declarer's
                            // cardsLeft. For example, avgHolding 2 and dummyHolding 1 need
                            // declarer's getMinTricks of at least 3 and an actor length of 3 or 4.
                            int avgHolding = this.rules.holdingCount(suit, 0);
                            if (avgHolding < 5) {
                                int dummyHolding = this.rules.cardsLeft(this.rules.declarer(), suit, 1);

                                if (getMinTricks(this.rules.declarer(), suit) >= 4 - avgHolding + dummyHolding
                                        && GameUtils.isInRange(this.rules.suitCount(actor, suit), 4 - avgHolding + dummyHolding, 4 - avgHolding + 1 + dummyHolding)
                                        || this.rules.suitCount(this.rules.dummy(), suit) >= 4 - avgHolding
                                        && this.rules.suitCount(actor, suit) == this.rules.suitCount(this.rules.dummy(), suit)) {
                                    this.seatScores[suit] -= 1;
                                }
                            }
                        } else if (hand.size2() == 13 && hand.getSuitCount(actor) == 3
                                && hand.getSuitCount(BidCodec.partnerOf(actor)) == 3
                                && hand.countRunsOf(actor) == 2
                                && hand.countSuitBefore(BidCodec.leftOf(actor), 2) >= 2) {
                            this.seatScores[suit] += 2;
                        }
                    }
                }
            }

            for (byte suit = 0; suit <= 3; suit++) {
                CardHand hand = new CardHand(this.rules, suit);
                if (hand.getSuitCount(actor) != 0) {
                    if (this.rules.isLeadingSide(actor)) {
                        // Lowers a suit by 1 when getCommonSuit points to the actor at depth 1 or
                        // 2 with dummy above, and the actor is short.
                        for (int len = 1; len <= 2; len++) {
                            if (hand.getCommonSuit(len, len) == actor) {
                                if (hand.getCommonSuit(0, len) == this.rules.dummy()) {
                                    if (hand.getSuitCount(actor) <= len + 1) {
                                        this.seatScores[suit] -= 1;
                                    }
                                }
                            }
                        }
                    } else {
                        if (hand.getSuitCount(actor) <= hand.countRunsOf(BidCodec.leftOf(actor))) {
                            this.seatScores[suit]++;
                        }
                    }
                }
            }
            return -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Runs only on lead. It raises cardBonus for a run of three or more directly under an
     * opponent's top card, and lowers side suits where partner is void and ruffs could be
     * overtaken. It leads high or low in a side suit only in a suit contract before lateRound,
     * with no opposing trumps left and the target not yet reached.
     */
    private byte tryCover() {
        try {
            if (!this.rules.isOnLead()) {
                return -1;
            }

            byte count = this.rules.trickIndex();
            byte actor = this.rules.seatToPlay();
            byte ally = BidCodec.partnerOf(actor);
            byte opponent = BidCodec.leftOf(actor);
            CardHand tHand = null;

            if (!BidCodec.isNoTrump(this.rules.trumpSuit())) {
                // tHand stays null in no trump, and every later use sits behind a suit-contract
                // test or the early return.
                tHand = new CardHand(this.rules, this.rules.trumpSuit());
            }

            for (byte suit = 0; suit <= 3; suit++) {
                CardHand hand = new CardHand(this.rules, suit);
                if (hand.size2() != 0) {

                    if (!BidCodec.sameSide(actor, hand.getSuitAt(0))) {
                        if (hand.getSuitAt(1) == actor) {
                            int len = hand.getRunLength(1);
                            if (len >= 3) {
                                for (int k = 0; k < len; k++) {
                                    // Each card of the run gets +5. For example, an opponent's ace
                                    // above the actor's KQJ raises those three cards.
                                    this.cardBonus[hand.getRankAt(k + 1)] += 5;
                                }
                            }
                        }
                    }

                    if (!BidCodec.isNoTrump(this.rules.trumpSuit()) && (suit != this.rules.trumpSuit())) {
                        if (hand.getSuitCount(ally) == 0) {
                            int len = hand.getSuitCount(actor);

                            // Penalises by 5 a side suit where partner is void, the actor is
                            // shorter than partner's extra trumps, and the seat on the left has
                            // many cards and more runs than the actor's length.
                            if (len < tHand.getSuitCount(ally) - tHand.getSuitCount(actor)) {
                                if (hand.countSuit(opponent) >= 2 * len - 1) {
                                    if (hand.countRunsOf(opponent) > len) {
                                        this.seatScores[suit] -= 5;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (BidCodec.isNoTrump(this.rules.trumpSuit())) {
                return -1;
            }
            int tricks = DoubleDummySolver.parseNodeCount(this.winningLine);
            int tricksNeeded = this.rules.targetTricks();

            if (count >= this.lateRound || this.rules.isLeadingSide(actor)
                    || tHand.countSuit(opponent) != 0 || tHand.countSuit(actor) <= 0
                    || tHand.getSuitCount(actor) != 0 && tHand.getSuitCount(ally) != 0
                    || tricks >= tricksNeeded) {
                return -1;
            }

            for (byte suit = 0; suit <= 3; suit++) {
                if (suit != this.rules.trumpSuit()) {
                    CardHand hand = new CardHand(this.rules, suit);

                    if (hand.getSuitCount(actor) != 0) {
                        if (hand.countRunsOf(opponent) > 0) {
                            int opHand = hand.countRunsOf(opponent);
                            if (opHand < Math.max(hand.getSuitCount(actor), hand.getSuitCount(ally))) {
                                int hand2 = hand.countSuitBefore(actor, opHand);

                                // The actor needs more cards in the top positions than the
                                // opponent has runs. When partner's first card comes before those
                                // positions combined, the actor leads low, otherwise high.
                                if (hand2 <= opHand) {
                                    continue;
                                }
                                if (hand.indexOfSuit(ally) < opHand + hand2) {
                                    return this.rules.lowestCard(actor, suit);
                                }
                                return this.rules.highestCard(actor, suit);
                            }
                        }
                    }
                }
            }
            return -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    private byte tryNoPlay() {
        try {
            if (!this.rules.isDefenderTurn()) {
                return -1;
            }
            byte actor = this.rules.seatToPlay();
            if (BidCodec.leftOf(actor) == this.rules.dummy()) {
                return -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Defender with dummy on the right. When the led suit is not exhausted and dummy's card sits
     * alone in its group within the top five, the actor plays the next lower rank it holds if that
     * rank is at most two positions below. With nine cards out and the second group all with
     * partner and declarer, it only raises cardBonus.
     */
    private byte tryFinesse() {
        try {
            if (!this.rules.isDefenderTurn()) {
                return -1;
            }
            byte actor = this.rules.seatToPlay();
            if (BidCodec.rightOf(actor) != this.rules.dummy()) {
                return -1;
            }
            byte cardCount = this.rules.trickIndex();
            byte dummy = BidCodec.rightOf(actor);
            byte lef = this.rules.ledSuit();
            // Despite the name, this holds dummy's card in the current trick, the card the rank
            // tests below compare against.
            byte suit = this.rules.trickCard(dummy, cardCount);

            CardHand hand = new CardHand(this.rules, lef);
            // A singleton or void has no choice, so other helpers handle it.
            if (hand.getSuitCount(actor) <= 1) {
                return -1;
            }

            if (!this.rules.isSuitGone(lef, false)) {
                if (hand.indexOfRank(suit) <= 4) {
                    if (hand.getRunLengthOf(suit) == 1) {
                        byte s = hand.rankBelowAny(actor, new byte[]{suit});
                        if (s != -1) {
                            if (hand.indexOfRank(suit) - hand.indexOfRank(s) <= 2) {
                                return s;
                            }
                        }
                    }
                }
            }

            if (hand.size2() == 9) {
                if (hand.allRanksIn(1, new byte[]{BidCodec.partnerOf(actor), this.rules.declarer()})) {
                    if (hand.getSuitAt(1) == actor) {
                        if (hand.getRunLength(1) >= 2) {
                            hand.addToRun(hand.getRankAt(2), this.cardBonus, 1);
                        }
                    }
                }
            }
            return -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Defender heuristic keyed on the card played by the seat on the actor's right. It plays the
     * rank above that card, the third card of the suit, or the top of a run that outnumbers the
     * other seats' cards, and returns -1 otherwise.
     */
    private byte tryDuck() {
        try {
            if (!this.rules.isDefenderTurn()) {
                return -1;
            }
            byte cardCount = this.rules.trickIndex();
            byte actor = this.rules.seatToPlay();
            byte dummy = BidCodec.rightOf(actor);
            byte lead = this.rules.ledSuit();
            byte suit = this.rules.trickCard(dummy, cardCount);

            if (this.rules.isVoid(actor, lead)) {
                return -1;
            }

            CardHand hand = new CardHand(this.rules, lead);

            // When dummy's card lies between two of the actor's two runs, the actor plays the card
            // from the group just above it.
            if (hand.isBetween(suit, actor, actor, false) && hand.countRunsOf(actor) == 2) {
                return hand.getPreviousGroupRank(suit);
            }
            if (hand.isBetween(suit, actor, actor, true) && hand.countRunsOf(actor) == 2
                    && hand.getRunLengthOf(suit) <= hand.getRunLengthOf(hand.getRankAt(hand.nextGroupStart(hand.indexOfRank(suit))))
                    && this.rules.hasEntry(dummy)) {
                return hand.getPreviousGroupRank(suit);
            }
            // When the actor owns positions 2 and 3 and holds more than two cards, and the card is
            // not the ace or king, it plays the third-ranked card, subject to the partner and
            // left-seat tests below.
            if (hand.allSuitsAt(actor, new int[]{2, 3}) && hand.getSuitCount(actor) > 2 && !Deck.containsCard(suit, "AK")) {
                if (BidCodec.sameSide(actor, this.rules.declarer())) {
                    if (!GameUtils.containsByte(BidCodec.partnerOf(actor), new byte[]{hand.getSuitAt(0), hand.getSuitAt(1)})) {
                        return hand.getRankAt(2);
                    }
                } else {
                    byte left = BidCodec.leftOf(actor);
                    if (left != this.rules.dummy()) {
                        return hand.getRankAt(2);
                    }
                    if ((hand.getSuitCount(left) != 1 || !hand.anySuitAt(left, 0, 1))
                            && (hand.getSuitCount(left) != 2 || !hand.allSuitsAt(left, new int[]{0, 1}))) {
                        return hand.getRankAt(2);
                    }
                }
            }

            int run = hand.runLengthFrom(actor, 0);
            int others = 0;
            for (int i = 0; i < hand.size2(); i++) {
                if (hand.getSuitAt(i) != actor) {
                    others++;
                }
            }
            // The actor cashes only when its top run is at least as long as all other cards
            // together. For example, holding AKQ with two cards elsewhere gives 3 ≥ 2, so it plays
            // the nearest rank to the top.
            if (run < others) {
                return -1;
            }
            return hand.nearestRank(hand.getRankAt(0), true, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Only adds to cardBonus and always returns -1. In no trump, when the declarer side has as
     * many cards in the led suit as tricks remain and the led card is the lone card of the second
     * group, it raises the actor's first run if the first and third groups cover the left
     * opponent's remaining length.
     */
    private byte trySqueeze() {
        try {
            if (!this.rules.isDeclarerTurn()) {
                return -1;
            }
            byte cardCount = this.rules.trickIndex();
            byte actor = this.rules.seatToPlay();
            byte leader = this.rules.leaderOf(cardCount);
            byte lead = this.rules.ledSuit();

            byte card = this.rules.trickCard(leader, cardCount);
            byte left = BidCodec.leftOf(leader);
            BidCodec.suitIndexOf(this.rules.trickCard(left, cardCount));
            byte dummyHand = this.rules.dummy();
            CardHand hand = new CardHand(this.rules, lead);
            if (BidCodec.isNoTrump(this.rules.trumpSuit()) && (this.rules.isLeadingSide(actor)) &&
                        (this.rules.remainingTricks() <= this.rules.suitCount(actor, lead))) {
                // The distance string is collapsed with collapseRepeats so the prefix test reads
                // groups rather than single cards.
                String str = hand.toDistanceString(actor, true, false);
                str = GameUtils.collapseRepeats(str);

                if (str.startsWith("020")) {
                    if (hand.groupIndexOf(card) == 1) {
                        if (hand.getRunLengthOfGroup(1) == 1) {
                            if (hand.getRunLengthOfGroup(0) + hand.getRunLengthOfGroup(2) >= Math.max(hand.getSuitCount(leader) - 1 + hand.countSuit(left) - hand.getSuitCount(dummyHand), hand.getSuitCount(dummyHand))) {
                                hand.addToRun(hand.getFirstRank(actor), this.cardBonus, 1);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Only raises cardBonus for the card DoubleDummySolver.findFollowCard suggests, when dummy
     * sits on the actor's right, the actor can follow, dummy's card matches the trick's card for
     * that seat and all 13 cards of the suit are out. It always returns -1.
     */
    private byte tryEntry() {
        try {
            if (!this.rules.isDeclarerTurn()) {
                return -1;
            }
            byte cardCount = this.rules.trickIndex();
            byte actor = this.rules.seatToPlay();
            byte dummy = BidCodec.rightOf(actor);
            byte lead = this.rules.ledSuit();
            byte suit = this.rules.trickCard(dummy, cardCount);
            byte trickCard = this.rules.trickCard(this.rules.dummy(), cardCount);

            if (this.rules.dummy() != BidCodec.rightOf(actor)) {
                return -1;
            }
            if (this.rules.isVoid(actor, lead)) {
                return -1;
            }

            CardHand hand = new CardHand(this.rules, lead);
            if (Deck.sameSuit(suit, trickCard) && (hand.size2() == 13)) {
                byte card = DoubleDummySolver.findFollowCard(this, this.rules);

                if (this.rules.isPlayable(card, this.rules.seatToPlay())) {
                    hand.addToRun(card, this.cardBonus, 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Declarer-side play in no trump. The many early exits limit it to short holdings with a
     * single run. With all 13 cards out and nothing yet counted by holdingCount, a non-leading
     * seat plays the cheapest card unless it is an ace, with an extra check against dummy holding
     * JXX; otherwise the lowest card of the suit.
     */
    private byte tryCompleteSuit() {
        try {
            if (!this.rules.isDefenderTurn() && !!this.rules.isOnLead()) {
                return -1;
            }
            byte actor = this.rules.seatToPlay();

            if (!BidCodec.sameSide(actor, this.rules.declarer())) {
                return -1;
            }

            byte lead = this.rules.ledSuit();

            byte lastCard = this.rules.lastCard();
            byte opponent = this.rules.dummy();

            CardHand hand = new CardHand(this.rules, lead);
            if (hand.getSuitCount(lead) == 0) {
                return -1;
            }
            // hand reads the live position through rules, while hand2 reads this.rules.deal, and
            // the length and run tests below use the latter.
            CardHand hand2 = new CardHand(this.rules.deal, lead);

            byte cardCount = this.rules.trickIndex();
            byte suit = this.rules.trickCard(lastCard, cardCount);

            if (this.rules.remainingTricks() == 1) {
                return -1;
            }
            if (!BidCodec.isNoTrump(this.rules.trumpSuit())) {
                return -1;
            }
            if (hand2.countSuit(actor) >= 7) {
                return -1;
            }
            if (hand2.getSuitCount(actor) >= 4) {
                return -1;
            }
            if (hand2.getSuitCount(BidCodec.partnerOf(actor)) >= 4) {
                return -1;
            }
            if (hand2.countRunsOf(actor) != 1) {
                return -1;
            }
            if (hand2.countSuitBefore(BidCodec.leftOf(actor), 1) <= 4 && !hand2.matchesPattern(actor, "01101")) {
                return -1;
            }

            if ((hand.size2() == 13) && (this.rules.holdingCount(lead, 0) == 0)) {
                if (!this.rules.isOnLead()) {
                    byte card = this.rules.cheapestCard();
                    if ((card != -1) && !"A".equals(Deck.rankString(card))) {
                        return card;
                    }
                    if (Deck.containsCard(suit, "K")) {
                        String str;
                        if (hand.isInvalid()) {
                            str = "";
                        } else {
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < hand.size2(); i++) {
                                if (hand.getSuitAt(i) == opponent) {
                                    buffer.append(BidCodec.cardPattern(hand.getRankAt(i), 11));
                                }
                            }
                            str = buffer.toString();
                        }

                        if (str.startsWith("JXX")) {
                            if (getMinTricks(BidCodec.partnerOf(lastCard), lead) < 3) {
                                return -1;
                            }
                        }
                    }
                }
                return this.rules.lowestCard(actor, lead);
            }

            // The second case needs exactly nine cards out, one card counted and at most five for
            // the actor in hand2.
            if ((hand.size2() != 9) || (this.rules.holdingCount(lead, 0) != 1) || (hand2.countSuit(actor) > 5)) {
                return -1;
            }

            if (!this.rules.isOnLead()) {
                byte card = this.rules.cheapestCard();
                if ((card != -1) && !"A".equals(Deck.rankString(card))) {
                    return card;
                }
            }

            String str = hand.toMaskedString(actor, true, this.rules.declarer());
            // "0?0" is a masked view for the actor with declarer marked, and when the cheapest
            // card equals the top card of the suit the actor plays it.
            if (str.startsWith("0?0") && this.rules.cheapestCard() == hand.getRankAt(0)) {
                return hand.getRankAt(0);
            }
            return this.rules.lowestCard(actor, lead);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Dummy's play to the first trick. It plays low unless dummy holds a card in the top six of
     * the led suit, and otherwise takes findThirdHandCard's suggestion.
     */
    private byte tryLastTrick() {
        try {
            if (this.rules.trickIndex() != 0) {
                return -1;
            }

            byte actor = this.rules.seatToPlay();

            if (actor != this.rules.dummy()) {
                return -1;
            }
            byte suit = this.rules.ledSuit();

            CardHand hand = new CardHand(this.rules, suit);

            if (!hand.containsSuitBefore(this.rules.dummy(), 6) && hand.getSuitCount(actor) > 0) {
                return this.rules.lowestCard(actor, suit);
            }

            if (BidCodec.isNoTrump(this.rules.trumpSuit())
                    && this.tricksPerSuit[0] + this.tricksPerSuit[1] + this.tricksPerSuit[2] + this.tricksPerSuit[3] < this.rules.targetTricks()) {
                byte[] dangerSuits = this.dangerSuits;
            }

            byte card = DoubleDummySolver.findThirdHandCard(this.rules);
            if (card == -1) {
                return -1;
            }
            return card;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Declarer's play to trick 0. It may first raise cardBonus for an unblocking card. After that
     * only no trump continues: it takes findMatchingCard's card, or the actor's first rank when
     * the QJX holding and count tests fit.
     */
    private byte tryRuff() {
        try {
            if (this.rules.trickIndex() != 0) {
                return -1;
            }
            if (!this.rules.isDeclarerTurn()) {
                return -1;
            }
            byte actor = this.rules.seatToPlay();

            this.rules.lastCard();
            byte lead = this.rules.ledSuit();
            byte target = this.rules.leadCard();
            byte opening = this.rules.dummy();
            byte openingCard = this.rules.trickCard(opening, 0);
            this.rules.declarer();

            CardHand hand = new CardHand(this.rules, lead);

            if (BidCodec.suitIndexOf(openingCard) != lead || this.rules.isLocked(actor, lead)) {
                return -1;
            }

            if (hand.indexOfRank(target) > 5 && hand.indexOfRank(openingCard) > 5 && hand.containsSuitBefore(actor, 6)) {
                // pick the card to unblock behind the opening lead
                byte rank;
                // rank ends as the actor's card to unblock. When the actor's top card outranks the
                // opening card (with 4 as the trump argument), that is its first rank. Otherwise
                // it is the last card of the actor's cards reachable before a card held by another
                // seat or the opening card itself.
                if (!BidCodec.isValidSeat(actor)) {
                    rank = -1;
                } else {
                    byte owner = hand.getSuitOfRank(openingCard);
                    if (owner == -1) {
                        rank = -1;
                    } else {
                        int before = hand.indexOfSuit(actor);
                        if (before == -1) {
                            rank = -1;
                        } else if (!BidCodec.beats(hand.getRankAt(before), openingCard, (byte) 4)) {
                            int last = before;
                            for (int i = before; i < hand.size2(); i++) {
                                if (hand.getSuitAt(i) == actor) {
                                    last = i;
                                } else if ((hand.getSuitAt(i) != owner || hand.getRankAt(i) == openingCard)
                                        && (hand.getRankAt(i) == openingCard || !GameUtils.containsByte(hand.getSuitAt(i), new byte[]{actor, owner}))) {
                                    break;
                                }
                            }
                            rank = hand.getRankAt(last);
                        } else {
                            rank = hand.getFirstRank(actor);
                        }
                    }
                }
                if (Deck.isValidCard(rank)) {
                    hand.addToRun(hand.nearestRank(rank, true, 0), this.cardBonus, 1);
                }
            }

            if (!BidCodec.isNoTrump(this.rules.trumpSuit())) {
                return -1;
            }
            byte oppCard = DoubleDummySolver.findMatchingCard(this.rules);
            if (oppCard != -1) {
                return oppCard;
            }
            if (this.rules.isSingletonOf(actor) ||
                        !Deck.containsCard(openingCard, "AK") ||
                        !"QJX".equals(this.rules.holdingString(actor, lead, 10))) {
                return -1;
            }
            // needed is 11 minus the led card's rank value. For example, a rank value of 7 gives
            // 4, and the card is played only when exactly 4 cards above the lead sit with the
            // actor and dummy.
            int needed = 11 - Deck.rankValue(target);
            byte[] seats = {actor, opening};

            int pos = hand.indexOfRank(target);
            int ahead;
            if (pos == -1) {
                ahead = 0;
            } else {
                ahead = 0;
                for (int i = 0; i < pos; i++) {
                    if (GameUtils.containsByte(hand.getSuitAt(i), seats)) {
                        ahead++;
                    }
                }
            }
            if (needed != ahead || hand.countSuitBefore(opening, 6) > 1) {
                return -1;
            }
            return hand.getFirstRank(actor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Suit contracts only, and it always returns -1. When dummy on the right ruffed a side-suit
     * lead, a declarer-side actor holding only trumps, or facing a dummy void by isVoidOf, raises
     * the cheapest card's bonus. The second case also raises trumps by 1.
     */
    private byte tryDiscardBest() {
        try {
            if (!this.rules.canPlayCard()) {
                return -1;
            }
            if (BidCodec.isNoTrump(this.rules.trumpSuit())) {
                return -1;
            }
            byte actor = this.rules.seatToPlay();
            byte count = this.rules.trickIndex();
            byte leader = this.rules.ledSuit();
            byte trump = this.rules.trumpSuit();

            byte dummy = BidCodec.rightOf(actor);
            byte rob = BidCodec.leftOf(actor);

            if (this.rules.isVoid(actor, trump)) {
                return -1;
            }

            byte tricker = this.rules.trickCard(dummy, count);
            CardHand hand = new CardHand(this.rules, trump);

            byte card;
            if (this.rules.isDeclarerTurn() &&
                        (this.rules.ledSuit() != trump) &&
                        BidCodec.suitIndexOf(tricker) == trump &&
                        this.rules.suitCount(actor, trump) == this.rules.cardCountOf(actor) &&
                        (card = this.rules.cheapestCard()) != -1) {
                hand.addToRun(card, this.cardBonus, 1);
            }
            if (this.rules.isDeclarerTurn() &&
                        this.rules.isVoidOf(dummy) &&
                        BidCodec.suitIndexOf(tricker) == trump &&
                        (card = this.rules.cheapestCard()) != -1 &&
                        ((!this.rules.isVoid(rob, leader)) || this.rules.isVoid(rob, trump))) {
                hand.addToRun(card, this.cardBonus, 1);
                this.seatScores[trump]++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Returns DoubleDummySolver.findBestCard's card, or -1 when that call throws.
     */
    private byte tryStandard() {
        byte bid = -1;

        try {
            bid = DoubleDummySolver.findBestCard(this.rules);
            if (bid == -1) {
                return bid;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bid;
    }

    /**
     * On lead only. It adjusts seatScores and cardBonus for each suit from CardHand snapshots and
     * always returns -1. Leading-side and defending rules differ, and no-trump and suit contracts
     * differ, and a last pass raises the highest card of short suits for the defending side.
     */
    private byte tryRoute() {
        try {
            if (!this.rules.isOnLead()) {
                return -1;
            }
            byte cardCount = this.rules.trickIndex();
            byte actor = this.rules.seatToPlay();
            byte partner = BidCodec.partnerOf(actor);
            byte dummy = this.rules.declarer();
            byte opening = this.rules.dummy();
            byte opponent = BidCodec.leftOf(actor);

            CardHand[] oppHands = CardHand.dealHands(this.rules);
            if (BidCodec.isNoTrump(this.rules.trumpSuit())) {
                if (this.rules.isLeadingSide(actor)) {
                    for (byte s = 0; s <= 3; s++) {
                        CardHand hand = oppHands[s];
                        if (hand.getSuitCount(actor) != 0) {
                            // Leading side in no trump: a suit where an opponent holds the top
                            // card and the actor holds one of the next three gains 2. If the actor
                            // holds both the second and third cards, the second also gets a card
                            // bonus.
                            if (hand.getSuitAt(0) != actor && hand.anySuitAt(actor, 1, 2, 3)) {
                                this.seatScores[s] += 2;
                            }
                            if (hand.getSuitAt(0) != actor && hand.allSuitsAt(actor, new int[]{1, 2})) {
                                hand.addToRun(hand.getRankAt(1), this.cardBonus, 1);
                            }
                            if (!this.rules.isOpenDummy() &&
                                        (s == this.rules.trickSuit(cardCount - 1)) &&
                                        (this.rules.holdingCount(s, 0) == 1) &&
                                        !this.rules.isLeadingSide(this.rules.leaderOf(cardCount)) &&
                                        hand.getSuitCount(actor) + hand.getSuitCount(opening) <= 3) {
                                this.seatScores[s] -= 2;
                            }
                            if (hand.size2() == 13 &&
                                        BidCodec.leftOf(actor) == opening &&
                                        this.rules.holdingString(opening, s, 8).startsWith("JX") &&
                                        this.rules.holdingString(actor, s, 8).startsWith("T9X")) {
                                hand.addToRun(hand.getFirstRank(actor), this.cardBonus, 1);
                            }
                            if (hasLongSuit(actor, s) && hand.toDistanceString(actor, true, true).startsWith("*0*")) {
                                this.seatScores[s]--;
                            }
                            if (this.rules.hasHigherHonor(actor, BidCodec.partnerOf(actor), s) &&
                                        DoubleDummySolver.hasLengthAdvantage(hand, actor)) {
                                this.seatScores[s] += 2;
                            }
                        }
                    }
                } else {
                    for (byte s = 0; s <= 3; s++) {
                        CardHand hand = oppHands[s];
                        if (hand.getSuitCount(actor) != 0) {
                            // Defenders in no trump favour, by the length difference, a suit where
                            // the actor outnumbers the seat on its left and holds enough of the
                            // top cards.
                            int diff = hand.countSuit(actor) - hand.countSuit(BidCodec.leftOf(actor));
                            if (diff >= 2 && hand.countMatchesIn(actor, 0, 5) >= 3 && hand.countMatchesIn(actor, 0, 3) >= 2) {
                                this.seatScores[s] += diff;
                            }
                            if (diff > 0 && hand.countRunsOf(actor) >= 3 &&
                                        hand.getSuitCount(actor) < hand.getSuitCount(partner) &&
                                        hand.containsSuitBefore(actor, 3)) {
                                hand.addToRun(this.rules.highestCard(actor, s), this.cardBonus, 1);
                            }
                        }
                    }
                }
            } else {
                byte trumpSuit = this.rules.trumpSuit();
                CardHand tHand = oppHands[trumpSuit];
                if (this.rules.isLeadingSide(actor)) {
                    for (byte s = 0; s <= 3; s++) {
                        CardHand hand = new CardHand(this.rules, s);
                        if (hand.getSuitCount(actor) != 0) {
                            if ((s != this.rules.trumpSuit()) &&
                                        this.rules.isVoid(opening, s) &&
                                        !this.rules.isVoid(opening, this.rules.trumpSuit())) {
                                this.seatScores[s] -= 2;
                            }
                            if (hand.getSuitAt(0) != actor && hand.allSuitsAt(actor, new int[]{1, 2})) {
                                hand.addToRun(hand.getRankAt(1), this.cardBonus, 1);
                            }
                            if (hand.getSuitAt(0) == actor && hand.getRunLength(0) >= hand.size2() - hand.getSuitCount(actor)) {
                                hand.addToRun(hand.getRankAt(0), this.cardBonus, 2);
                            }
                        }
                    }
                    if (tHand.getSuitCount(opening) == 1 && tHand.getSuitCount(actor) > 0) {
                        for (byte s = 0; s <= 3; s++) {
                            CardHand oHand = oppHands[s];
                            if (oHand.size2() != 0 && s != trumpSuit &&
                                        oHand.getSuitCount(opening) <= 0 &&
                                        !this.rules.hasHigherHonor(actor, dummy, s) &&
                                        this.rules.isUnbeatable(actor, opening, trumpSuit, false)) {
                                this.seatScores[trumpSuit]++;
                                break;
                            }
                        }
                    }
                } else {
                    for (byte s = 0; s <= 3; s++) {
                        CardHand hand = oppHands[s];
                        if (hand.getSuitCount(actor) != 0) {
                            // A side suit held entirely by the actor gains 1 when the seat on the
                            // left is out of trumps or has one trump in one run, and otherwise
                            // loses 1.
                            if (s != trumpSuit && hand.getSuitCount(actor) == hand.size2()) {
                                if (tHand.countSuit(BidCodec.leftOf(actor)) == 0) {
                                    this.seatScores[s]++;
                                } else if (tHand.countSuit(BidCodec.leftOf(actor)) == 1 && tHand.countRunsOf(BidCodec.leftOf(actor)) == 1) {
                                    this.seatScores[s]++;
                                } else {
                                    this.seatScores[s]--;
                                }
                            }
                            if (s != trumpSuit && tHand.countSuit(opponent) == 0 &&
                                        hand.getSuitCount(actor) >= hand.countSuit(opponent) &&
                                        hand.runLengthOfSuit(actor) >= 2) {
                                hand.addToRun(hand.getFirstRank(actor), this.cardBonus, 1);
                            }
                            // An actor holding only trumps, with the top trump and an opponent
                            // holding the second, raises its first trump.
                            if (s == trumpSuit && this.rules.cardCountOf(actor) == hand.getSuitCount(actor) &&
                                        hand.getSuitAt(0) == actor && BidCodec.isOpponent(actor, hand.getSuitAt(1))) {
                                hand.addToRun(hand.getFirstRank(actor), this.cardBonus, 1);
                            }
                        }
                    }
                }
            }

            if (!this.rules.isLeadingSide(actor)) {
                for (byte suit = 0; suit <= 3; suit++) {
                    CardHand hand = oppHands[suit];

                    if (hand.getSuitCount(actor) != 0) {
                        // A defender shorter than partner in a suit where every card it holds
                        // starts a run near the top raises its highest card by 1.
                        if (hand.getSuitCount(actor) < hand.getSuitCount(partner) &&
                                    hand.countRunsOf(actor) >= hand.getSuitCount(actor) &&
                                    hand.containsSuitBefore(actor, hand.countRunsOf(actor))) {
                            this.cardBonus[this.rules.highestCard(actor, suit)]++;
                        }
                        if (hand.getSuitCount(partner) == 0 &&
                                    hand.runLengthOfSuit(actor) > 0 &&
                                    hand.getSuitCount(actor) >= hand.countSuit(BidCodec.leftOf(partner)) &&
                                    hand.countSuit(BidCodec.leftOf(partner)) >= 2 &&
                                    !this.rules.isSafeSuit(actor, suit)) {
                            this.cardBonus[this.rules.highestCard(actor, suit)]++;
                        }
                    }
                }
            }
            return -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Acts on the lead to trick 1. In no trump it may return a card: a high card back in partner's
     * suit, or a card from a suit headed by the actor's side. In a suit contract it only adjusts
     * the trump score and refreshes tricksPerSuit and estimate, and then returns -1.
     */
    private byte tryDeclarer() {
        try {
            if (this.rules.trickIndex() != 1) {
                return -1;
            }
            if (!this.rules.isOnLead()) {
                return -1;
            }

            byte actor = this.rules.seatToPlay();
            byte partner = BidCodec.partnerOf(actor);
            byte suit = this.rules.trickSuit((byte) 0);

            CardHand hand = new CardHand(this.rules.handFor(suit));

            if (BidCodec.isNoTrump(this.rules.trumpSuit())) {

                if (this.rules.isTrumped(actor)) {
                    return -1;
                }

                if (actor == this.rules.openingLeader()) {

                    // With strength in the first suit led, the actor returns its highest card
                    // there only when holding one or two cards.
                    if (hasStrength(actor, suit)) {
                        if (GameUtils.isInRange(this.rules.suitCount(actor, suit), 1, 2)) {
                            return this.rules.highestCard(actor, suit);
                        }
                        return -1;
                    }
                    if (this.rules.suitCount(actor, suit) >= 4 &&
                                !this.rules.hasHigherHonor(actor, partner, suit) &&
                                getMinTricks(BidCodec.rightOf(actor), suit) < 4) {
                        if (BidCodec.sameSide(actor, hand.getSuitAt(0)) && hand.getSuitAt(1) == actor && hand.runLengthFrom(actor, 1) >= 2) {
                            return hand.nearestRank(hand.getRankAt(1), true, 0);
                        }
                        if (hand.toMaskedString(actor, true, this.rules.declarer()).startsWith("?01") &&
                                    !this.rules.isVoid(this.rules.dummy(), suit)) {
                            return this.rules.highestCard(actor, suit);
                        }
                        return -1;
                    }
                    if (this.getMinTricks(partner, suit) >= 5) {
                        return -1;
                    }
                    return -1;
                }
                if (actor == BidCodec.partnerOf(this.rules.openingLeader())) {

                    // The partner of the opening leader continues the opening suit when any of
                    // these three tests holds, high from two or more cards with a card in the top
                    // five and otherwise low. It can also cash a short top when no honours are
                    // held outside the suit, partner is not long and the contract is below the six
                    // level.
                    if (this.getMinTricks(BidCodec.partnerOf(actor), suit) >= 4 ||
                                !this.rules.isSingletonOf(actor) ||
                                BidCodec.containsRank(this.rules.cardAtIndex((byte) 0), 8)) {
                        if ((hand.allRanksIn(2, new byte[]{partner, this.rules.declarer()})
                                || hand.countSuitBefore(this.rules.dummy(), 2) == 1)
                                && this.rules.suitCount(this.rules.dummy(), suit) <= 2
                                && this.rules.suitCount(actor, suit) > 0) {
                            if ((this.rules.suitCount(actor, suit) >= 2) && hand.containsSuitBefore(actor, 5)) {
                                return this.rules.highestCard(actor, suit);
                            }
                            return this.rules.lowestCard(actor, suit);
                        }
                        if (!this.rules.hasHonorsOutSuit(actor, suit) &&
                                    !hasLongSuit(partner, suit) &&
                                    BidCodec.levelOf(this.rules.contract()) < 6 &&
                                    GameUtils.isInRange(this.rules.suitCount(actor, suit), 1, 2)) {
                            return this.rules.highestCard(actor, suit);
                        }
                    }

                    // Rescores every suit against dummy: top cards in dummy, long dummy suits and
                    // length in declarer's hand count against a lead, and a suit with no dummy
                    // card in the top positions counts for it.
                    for (byte ss = 0; ss <= 3; ss++) {
                        CardHand suitHand = new CardHand(this.rules.handFor(ss));

                        if (suitHand.containsSuitBefore(this.rules.dummy(), 3)) {
                            this.seatScores[ss]--;
                        }
                        if (this.rules.suitCount(this.rules.dummy(), ss) >= (ss == suit ? 4 : 5)) {
                            this.seatScores[ss]--;
                        }
                        if (!suitHand.containsSuitBefore(this.rules.dummy(), (ss == suit ? 4 : 6))) {
                            this.seatScores[ss]++;
                        }
                        if (this.getMinTricks(this.rules.declarer(), ss) == 4) {
                            this.seatScores[ss]--;
                        } else if (this.getMinTricks(this.rules.declarer(), ss) > 4) {
                            this.seatScores[ss] -= 2;
                        }
                        if (suitHand.containsSuitBefore(this.rules.dummy(), 3) && suitHand.containsSuitBefore(actor, 3)) {
                            this.seatScores[ss]--;
                        }
                        if (suitHand.toDistanceString(this.rules.dummy(), true, true).startsWith("0*0")) {
                            this.seatScores[ss] -= 2;
                        }
                    }
                }

                return -1;
            }

            byte trumpSuit = this.rules.trumpSuit();
            CardHand tHand = (suit == trumpSuit)
                             ? hand
                             : new CardHand(this.rules.handFor(trumpSuit));

            if (!this.rules.isLeadingSide(partner)) {
                // Against a trump contract with the trumps split four or more each and at least
                // three runs, the trump score rises by 1.
                if (tHand.size2() == 13 &&
                            tHand.countSuit(actor) >= 9 &&
                            Math.min(tHand.getSuitCount(actor), tHand.getSuitCount(partner)) >= 4 &&
                            tHand.countRunsOf(actor) >= 3) {
                    this.seatScores[trumpSuit]++;
                }

                if (this.rules.leadCard() != -1) {
                    BidCodec gen = new BidCodec();
                    this.rules.copyTo(gen);

                    // Rewinds a copy to the start of the current trick so that counts and
                    // estimates do not depend on the cards already played to it.
                    while (!gen.isOnLead()) {
                        gen.undo();
                    }

                    for (byte s = 0; s <= 3; s++) {
                        this.tricksPerSuit[s] = DoubleDummySolver.countTricks(DoubleDummySolver.cardsOfSuit(s, gen.hands[gen.declarer()]),
                                DoubleDummySolver.cardsOfSuit(s, gen.hands[gen.dummy()]),
                                DoubleDummySolver.cardsOfSuit(s, gen.hands[BidCodec.leftOf(gen.declarer())])
                                        + DoubleDummySolver.cardsOfSuit(s, gen.hands[BidCodec.rightOf(gen.declarer())]));

                        this.estimate[s] = DoubleDummySolver.estimateTricks(gen, s, true);
                    }
                }
                if (GameUtils.sumInts(this.estimate) < this.rules.remainingTricks()) {
                    GameUtils.sumInts(this.tricksPerSuit);
                    this.rules.targetTricks();
                    return -1;
                }
            }
            return -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Acts on the lead to trick 2. In a suit contract it only raises trumps when the declarer side
     * led trumps at trick 1 and opponents still hold some. In no trump it continues the suit of
     * the first two tricks: high when the actor or partner's strength warrants it, low or the
     * third card otherwise.
     */
    private byte tryDummy() {
        try {
            if (this.rules.trickIndex() != 2) {
                return -1;
            }
            if (!this.rules.isOnLead()) {
                return -1;
            }

            byte actor = this.rules.seatToPlay();
            byte partner = BidCodec.partnerOf(actor);
            byte suit1 = this.rules.trickSuit((byte) 0);

            byte suit2 = this.rules.trickSuit((byte) 1);

            CardHand hand = new CardHand(this.rules.handFor(suit2));

            if (!BidCodec.isNoTrump(this.rules.trumpSuit())) {
                if ((suit2 == this.rules.trumpSuit()) &&
                            BidCodec.sameSide(this.rules.leaderOf(2), actor) &&
                            BidCodec.sameSide(this.rules.declarer(), actor) &&
                            hand.countSuit(BidCodec.leftOf(actor)) > 0 &&
                            ((hand.countSuit(BidCodec.leftOf(actor)) != 1) || !hand.matchesPattern(partner, "1"))) {
                    this.seatScores[suit2]++;
                }
                return -1;
            }

            if (this.rules.isTrumped(actor)) {
                return -1;
            }

            if (actor == this.rules.openingLeader()) {
                if ((suit1 == suit2) && (hand.getSuitCount(actor) > 0)) {
                    // When the actor holds the top card it cashes it. When dummy holds the top
                    // card alone the actor plays low, and when dummy holds the top card with more
                    // behind it the suit loses 1 and the method gives -1.
                    if (hand.getTopSuit() == actor) {
                        return this.rules.highestCard(actor, suit2);
                    }
                    if (hand.getTopSuit() == this.rules.dummy()) {
                        if (hand.getSuitCount(this.rules.dummy()) == 1) {
                            return this.rules.lowestCard(actor, suit2);
                        }
                        if ((hand.getSuitCount(this.rules.dummy()) >= 2) &&
                                    hand.anySuitAt(this.rules.dummy(), 1, 2)) {
                            this.seatScores[suit2] -= 1;
                            return -1;
                        }
                    }
                    if (hand.getSuitCount(actor) == 1 && getMinTricks(partner, suit2) >= 4) {
                        return this.rules.highestCard(actor, suit2);
                    }
                    if (hand.getSuitCount(actor) >= 2) {
                        if (hand.allSuitsAt(actor, new int[]{1, 2})) {
                            return hand.getRankAt(2);
                        }
                        return this.rules.lowestCard(actor, suit2);
                    }
                }
                return -1;
            }
            if (actor != BidCodec.partnerOf(this.rules.openingLeader()) || suit1 != suit2 || hand.getSuitCount(actor) <= 0) {
                return -1;
            }
            return this.rules.highestCard(actor, suit2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Acts only for defenders on lead in a suit contract where both the seat on the left and the
     * actor still hold trumps. It asks the solver for lead estimates per suit and returns -1.
     */
    private byte tryEndgame() {
        try {
            byte actor = this.rules.seatToPlay();
            if (BidCodec.isNoTrump(this.rules.trumpSuit())) {
                return -1;
            }
            if (!this.rules.isOnLead()) {
                return -1;
            }
            if (this.rules.isLeadingSide(actor)) {
                return -1;
            }

            byte trumpSuit = this.rules.trumpSuit();
            CardHand[] hands = CardHand.dealHands(this.rules);

            if (hands[trumpSuit].countSuit(BidCodec.leftOf(actor)) == 0) {
                return -1;
            }

            if (hands[trumpSuit].getSuitCount(actor) == 0) {
                return -1;
            }

            for (byte s = 0; s <= 3; s++) {
                DoubleDummySolver.estimateLeadTricks(this.rules, actor, s);
            }
            this.rules.cardCountOf(actor);
        } catch (Exception exc) {
            exc.printStackTrace(System.err);
        }

        return -1;
    }

    /**
     * Last resort: the first of the 13 hand slots that holds a valid, playable card, or -1 when
     * none qualifies.
     */
    private byte fallbackCard() {
        for (byte i = 0; i < 13; i++) {
            byte card = this.rules.hands[this.rules.seatToPlay()][i];
            if (Deck.isValidCard(card) && this.rules.isPlayable(card, this.rules.seatToPlay())) {
                return card;
            }
        }
        return -1;
    }

    /**
     * Picks a card by depth-limited alpha-beta search from a fresh copy of rules. The
     * search horizon depends on how many cards are played. The root loop is bounded by
     * timeLimitMs.
     */
    private byte searchBestCard() {
        // The search must start from the live position and fresh best-score bounds, since
        // searchNode mutates deal in place.
        resetState();

        byte played = deal.trickIndex();

        if (played >= this.lateRound) {
            this.cardLimit = 13;
        } else {
            // The range check guards the table lookup. For example, trick 3 has no positive entry,
            // so the horizon is 3 + 3 = 6, while trick 10 is past lateRound and searches to 13.
            if ((played >= 0) && (played <= 13) && (this.offsetTable[played] > 0)) {
                this.cardLimit = played + this.offsetTable[played];
            } else {
                this.cardLimit = played + this.defaultOffset;
            }
        }

        // Caps the horizon at the end of the deal. For example, trick 7 with offset 5 gives 12,
        // which needs no cap.
        if (this.cardLimit > 13) {
            this.cardLimit = 13;
        }

        byte bid = -1;
        this.nodeCount = 0;
        this.startTime = System.currentTimeMillis();

        // -13 is below any trick count, so the first root move always becomes the current best.
        int bestValue = -13;

        if (this.moveCache == null) {
            this.moveCache = new byte[52][];
        }

        if (this.moveCache[this.deal.playedCount() + 1] == null) {
            this.moveCache[this.deal.playedCount() + 1] = new byte[this.deal.totalCards() - this.deal.trickIndex()];
        }

        byte[] moves = this.moveCache[this.deal.playedCount() + 1];

        // Root moves get the full heuristic ordering, so the best candidates are searched first
        // and time-outs keep a good card.
        byte moveCount = generateMoves(this.deal, moves, true);
        // The side to move at the root becomes the maximiser, and its trick count is the searched
        // score.
        this.trump = BidCodec.partnershipOf(this.deal.seatToPlay());

        for (int index = 0; index < moveCount; index++) {
            // A single legal card is returned without searching.
            if (moveCount == 1) {
                bid = moves[0];
                break;
            }
            BidCodec gen = this.deal;
            byte card = moves[index];
            gen.playCard(card);
            // The window (bestValue, 13) lets later root moves stop as soon as they cannot beat
            // the best found.
            int value = searchNode(bestValue, 13);
            gen.undo();

            if (value > bestValue) {
                bestValue = value;
                if (bestValue > this.bestScoresMax[this.deal.playedCount() + 1]) {
                    this.prevBestMoves[this.deal.playedCount() + 1] = this.bestMoves[this.deal.playedCount() + 1];
                    this.bestMoves[this.deal.playedCount() + 1] = moves[index];
                    this.bestScoresMax[this.deal.playedCount() + 1] = bestValue;
                }

                bid = moves[index];
            }

            // After the time budget the loop stops. The best move so far is kept, or the move just
            // searched if none improved.
            if (System.currentTimeMillis() - this.startTime >= this.timeLimitMs) {
                System.err.println("Search time out(" + (System.currentTimeMillis() - this.startTime) / 1000L + "s)!");
                if (bid == -1) {
                    bid = moves[index];
                }
                break;
            }
        }

        System.currentTimeMillis();

        // replace the chosen card by an equivalent one from the same run
        if (!Deck.isValidCard(bid)) {
            return bid;
        }
        byte actor = this.deal.seatToPlay();
        byte suit = BidCodec.suitIndexOf(bid);
        if (!this.deal.isPlayable(bid, actor)) {
            return bid;
        }
        CardHand hand = new CardHand(this.deal, suit);
        if (hand.getSuitOfRank(bid) != actor) {
            return bid;
        }
        byte result = bid;
        // The chosen card is replaced by nearestRank in the same suit, upward or downward
        // depending on whose turn it is. The swap happens only when the actor holds that rank and
        // it is playable.
        if (this.deal.isDeclarerTurn()) {
            if (!BidCodec.sameSide(actor, this.deal.declarer())) {
                result = hand.nearestRank(bid, true, 0);
            }
        } else {
            result = hand.nearestRank(bid, false, 0);
        }
        return result;
    }


    /**
     * Monte Carlo lead choice. For up to 100 samples, or until 2 seconds pass, it redeals the two
     * hands this seat cannot see, plays each candidate followed by a simple fixed playout, and
     * adds the resulting trick count of the mover's side. The candidate with the highest total is
     * returned.
     */
    private byte monteCarloPlay() {
        BidCodec deal = new BidCodec();
        BidCodec deal2 = new BidCodec();
        long t1 = System.currentTimeMillis();
        byte played = this.rules.trickIndex();
        byte actor = this.rules.seatToPlay();
        byte[] moves = new byte[this.rules.totalCards() - played];
        byte moveCount = generateMoves(this.rules, moves, true);
        if (moveCount == 0) {
            return -1;
        }

        if (moveCount == 1) {
            return moves[0];
        }

        int[] scores = new int[moves.length];

        this.rules.copyTo(deal);

        for (int i = 0; i < 100; i++) {
            BidCodec gen = deal;
            // the two hands this seat cannot see are dealt again at random
            byte seatA;
            byte seatB;
            // A defender cannot see declarer or its partner, since dummy is visible. Declarer and
            // dummy cannot see the two opponents.
            if ((this.seat != gen.dummy()) && (this.seat != gen.declarer())) {
                seatA = gen.declarer();
                seatB = BidCodec.partnerOf(this.seat);
            } else {
                seatA = BidCodec.leftOf(this.seat);
                seatB = BidCodec.rightOf(this.seat);
            }

            // tail and headA are the current card counts of the two hidden seats. They also serve
            // as fill positions, and each hand is refilled from its top slot downward so both keep
            // their original lengths.
            int tail = gen.countRank(seatA, '*');
            int headA = gen.countRank(seatB, '*');
            byte[] pool = new byte[tail + headA];

            int m = 0;
            // Every held card of both seats goes into the pool and its slot is cleared to -1
            // before the redeal.
            for (int n = 0; n < 13; n++) {
                if (gen.hands[seatA][n] != -1) {
                    pool[(m++)] = gen.hands[seatA][n];
                    gen.hands[seatA][n] = -1;
                }
                if (gen.hands[seatB][n] != -1) {
                    pool[(m++)] = gen.hands[seatB][n];
                    gen.hands[seatB][n] = -1;
                }
            }
            GameUtils.shufflePrefix(pool, pool.length);

            int remaining = pool.length;
            // A suit this seat knows one hidden seat to be void in (its maximum length is 0) sends
            // every pooled card of that suit to the other seat. Pulled cards are swap-removed from the pool with p-- so the
            // swapped-in card is checked too.
            for (int suit = 0; suit < 4; suit++) {
                if (this.seatSuitLimits[this.seat][seatA][suit] == 0) {
                    for (int p = 0; p < remaining; p++) {
                        if (BidCodec.suitIndexOf(pool[p]) == suit) {
                            gen.hands[seatB][headA - 1] = pool[p];
                            headA--;
                            pool[p] = pool[remaining - 1];
                            remaining--;
                            p--;
                        }
                    }
                }
                if (this.seatSuitLimits[this.seat][seatB][suit] == 0) {
                    for (int p = 0; p < remaining; p++) {
                        if (BidCodec.suitIndexOf(pool[p]) == suit) {
                            gen.hands[seatA][tail - 1] = pool[p];
                            tail--;
                            pool[p] = pool[remaining - 1];
                            remaining--;
                            p--;
                        }
                    }
                }
            }
            // The remaining shuffled cards fill seatA first and then seatB, so each hidden seat
            // gets back exactly as many cards as it had.
            for (int n = 0; n < remaining; n++) {
                if (tail > 0) {
                    gen.hands[seatA][tail - 1] = pool[n];
                    tail--;
                    continue;
                }
                if (headA <= 0) {
                    continue;
                }
                gen.hands[seatB][headA - 1] = pool[n];
                headA--;
            }

            BidCodec.sortHand(gen.hands[seatA]);
            BidCodec.sortHand(gen.hands[seatB]);

            // Counts are refreshed because the hands were rewritten directly, not through
            // playCard.
            gen.refreshCounts();
            for (int j = 0; j < moveCount; j++) {
                // Each candidate starts from the same sampled deal, so their totals are compared
                // on identical hidden hands.
                deal.copyTo(deal2);
                deal2.playCard(moves[j]);
                BidCodec gen2 = deal2;

                playout:
                while (!gen2.isGameOver()) {
                    // The leader in the playout scores each suit: void suits get -999999. Suits
                    // where opponents can ruff lose points, ruff chances for the leader's side
                    // gain points, and a suit held mostly by the leader's side (by fitRatio) gains
                    // up to 5.
                    if (gen2.isOnLead()) {
                        byte played2 = gen2.trickIndex();
                        byte actor2 = gen2.seatToPlay();
                        byte trumpSuit = gen2.trumpSuit();
                        int[] scores2 = new int[4];
                        for (byte s = 0; s < 4; s++) {
                            if (gen2.isVoid(actor2, s)) {
                                scores2[s] -= 999999;
                            } else {
                                int ownCount = gen2.suitCount(actor2, s);
                                int partnerCount = gen2.suitCount(BidCodec.partnerOf(actor2), s);
                                int leftCt = gen2.suitCount(BidCodec.leftOf(actor2), s);
                                int rightCt = gen2.suitCount(BidCodec.rightOf(actor2), s);

                                int trumpOwn;
                                int trumpPartner;
                                if (!BidCodec.isNoTrump(gen2.trumpSuit())) {
                                    trumpOwn = gen2.suitCount(actor2, trumpSuit);
                                    trumpPartner = gen2.suitCount(BidCodec.partnerOf(actor2), trumpSuit);
                                    int trumpLeft = gen2.suitCount(BidCodec.leftOf(actor2), trumpSuit);
                                    int trumpRight = gen2.suitCount(BidCodec.rightOf(actor2), trumpSuit);

                                    if (s != trumpSuit && ownCount > 0 && partnerCount > 0 && leftCt == 0 && rightCt == 0) {
                                        if (trumpLeft > 0 && trumpRight > 0) {
                                            scores2[s] -= 8;
                                        } else if (trumpLeft > 0 || trumpRight > 0) {
                                            scores2[s] -= 4;
                                        }
                                    }
                                } else {
                                    trumpOwn = 0;
                                    trumpPartner = 0;
                                }
                                if (gen2.isLeadingSide(actor2)) {
                                    if (!BidCodec.isNoTrump(gen2.trumpSuit()) &&
                                                (((ownCount > 0) && (partnerCount == 0) && (trumpPartner > 0)) ||
                                                 ((ownCount == 0) && (partnerCount > 0) && (trumpOwn > 0))) &&
                                                (leftCt > 0) && (rightCt > 0)) {
                                        scores2[s] += 9;
                                    }
                                } else if (!BidCodec.isNoTrump(gen2.trumpSuit())) {
                                    if (s != trumpSuit) {
                                        if ((((ownCount >= 3) && (partnerCount == 2) && (trumpPartner > 0)) ||
                                                    ((ownCount == 2) && (partnerCount >= 3) && (trumpOwn > 0))) &&
                                                    (leftCt >= 3) && (rightCt >= 3)) {
                                            scores2[s] += 3;
                                        }
                                        if ((((ownCount >= 2) && (partnerCount == 1) && (trumpPartner > 0)) ||
                                                    ((ownCount == 1) && (partnerCount >= 2) && (trumpOwn > 0))) &&
                                                    (leftCt >= 2) && (rightCt >= 2)) {
                                            scores2[s] += 6;
                                        }
                                        if ((((ownCount > 0) && (partnerCount == 0) && (trumpPartner > 0)) ||
                                                    ((ownCount == 0) && (partnerCount > 0) && (trumpOwn > 0))) &&
                                                    (leftCt > 0) && (rightCt > 0)) {
                                            scores2[s] += 9;
                                        }
                                    } else if ((partnerCount == 0) && (leftCt > 0) && (rightCt > 0)) {
                                        scores2[s] += 3;
                                    } else if ((partnerCount > 0) && (leftCt > 0) && (rightCt > 0)) {
                                        scores2[s] += 2;
                                    } else if ((leftCt > 0) || (rightCt > 0)) {
                                        scores2[s] += 1;
                                    }
                                } else if (ownCount + partnerCount > leftCt + rightCt) {
                                    scores2[s] += leftCt + rightCt - ownCount - partnerCount;
                                }

                                float fit = gen2.fitRatio((byte) (actor2 % 2), s);

                                if (s != trumpSuit) {
                                    if (fit >= 0.9F) {
                                        scores2[s] += 5;
                                    } else if (fit >= 0.8F) {
                                        scores2[s] += 4;
                                    } else if (fit >= 0.7F) {
                                        scores2[s] += 3;
                                    } else if (fit >= 0.6F) {
                                        scores2[s] += 1;
                                    }
                                }
                            }
                        }

                        // Continuing the suit led to the previous trick gets +5.
                        if (played2 != 0) {
                            scores2[gen2.trickSuit((byte) (played2 - 1))] += 5;
                        }

                        byte leadChoice;
                        // When no suit scored, defaultCard picks the lead instead of indexOfMax.
                        if ((scores2[0] == 0) && (scores2[1] == 0) && (scores2[2] == 0) && (scores2[3] == 0)) {
                            leadChoice = gen2.defaultCard(actor2, 1);
                        } else {
                            leadChoice = (byte) GameUtils.indexOfMax(scores2);
                        }

                        gen2.suitCount(actor2, leadChoice);
                        int partnerCt = gen2.suitCount(BidCodec.partnerOf(actor2), leadChoice);
                        int leftCt = gen2.suitCount(BidCodec.leftOf(actor2), leadChoice);
                        int rightCt = gen2.suitCount(BidCodec.rightOf(actor2), leadChoice);
                        // Row 0 lists the suit's cards and row 1 the seat holding each, as the
                        // comparisons with seats show.
                        byte[][] hands = gen2.handFor(leadChoice);

                        int cardsLeft = gen2.totalCards() - gen2.trickIndex();
                        byte partnerCard;
                        // When the actor's side holds the top card, it leads the top card or the
                        // head of the next group as the run pattern allows, and otherwise leads
                        // the lowest card of the suit.
                        if (partnerCt > 0 && (leftCt > 0 || rightCt > 0)) {
                            if (BidCodec.sameSide(actor2, hands[1][0]) &&
                                        (hands[1][0] != actor2 || CardHand.getValueAt(hands, 0, 1) != BidCodec.partnerOf(actor2))) {
                                if ((hands[1][0] == BidCodec.partnerOf(actor2)) && (CardHand.getValueAt(hands, 0, 1) == BidCodec.leftOf(actor2)) &&
                                            (CardHand.getValueAt(hands, CardHand.findNextGroupStart(hands, 0), 1) == actor2)) {
                                    partnerCard = CardHand.getValueAt(hands, CardHand.findNextGroupStart(hands, 0), 0);
                                } else if ((hands[1].length >= 2) && (hands[1][0] == actor2) && (hands[1][1] == actor2)) {
                                    partnerCard = hands[0][0];
                                } else if ((hands[1][0] == actor2) && (CardHand.getValueAt(hands, 0, 1) == BidCodec.leftOf(actor2)) &&
                                                   (CardHand.getValueAt(hands, CardHand.findNextGroupStart(hands, 0), 1) == BidCodec.leftOf(actor2))) {
                                    partnerCard = hands[0][0];
                                } else {
                                    partnerCard = gen2.lowestCard(actor2, leadChoice);
                                }
                            } else {
                                partnerCard = gen2.lowestCard(actor2, leadChoice);
                            }
                        } else if (BidCodec.sameSide(actor2, hands[1][0]) &&
                                           (hands[1][0] != actor2 || CardHand.getValueAt(hands, 0, 1) != BidCodec.partnerOf(actor2))) {
                            if ((hands[1][0] == BidCodec.partnerOf(actor2)) && (CardHand.getValueAt(hands, 0, 1) == BidCodec.leftOf(actor2)) &&
                                        (CardHand.getValueAt(hands, CardHand.findNextGroupStart(hands, 0), 1) == actor2)) {
                                partnerCard = CardHand.getValueAt(hands, CardHand.findNextGroupStart(hands, 0), 0);
                            } else if ((hands[1][0] == actor2) && (CardHand.getValueAt(hands, 0, 1) == BidCodec.leftOf(actor2)) &&
                                               (CardHand.getValueAt(hands, CardHand.findNextGroupStart(hands, 0), 1) == BidCodec.leftOf(actor2))) {
                                partnerCard = hands[0][0];
                            } else {
                                partnerCard = gen2.lowestCard(actor2, leadChoice);
                            }
                        } else {
                            partnerCard = gen2.lowestCard(actor2, leadChoice);
                        }
                        if ((partnerCard != -1) && gen2.isPlayable(partnerCard, actor2)) {
                            gen2.playCard(partnerCard);
                            continue;
                        }
                        // A chosen card that is not playable is replaced by a random card from the
                        // actor's remaining slots.
                        gen2.playCard(gen2.hands[actor2][GameUtils.randomInt(cardsLeft)]);
                        continue;
                    }

                    if (!gen2.isOnLead()) {
                        byte follower = gen2.seatToPlay();

                        // A void follower discards through updateSeatInfo in no trump, when out of
                        // trumps, or when it is an opponent of ledSeats()[0]. Otherwise it ruffs
                        // with its lowest trump.
                        if (gen2.isVoid(follower, gen2.ledSuit())) {
                            if (BidCodec.isNoTrump(gen2.trumpSuit())) {
                                updateSeatInfo(gen2);
                                continue;
                            }
                            if (gen2.isVoid(follower, gen2.trumpSuit())) {
                                updateSeatInfo(gen2);
                                continue;
                            }
                            if (BidCodec.isOpponent(follower, gen2.ledSeats()[0])) {
                                updateSeatInfo(gen2);
                                continue;
                            }
                            gen2.playCard(gen2.lowestCard(gen2.seatToPlay(), gen2.trumpSuit()));
                            continue;
                        }

                        byte tricks = gen2.trickIndex();
                        byte leader = gen2.leaderOf(tricks);
                        byte leadSuit = gen2.ledSuit();
                        gen2.trickCard(leader, tricks);
                        byte[] starts = gen2.ledSeats();
                        // Fixed follow rules: low when following the seat in ledSeats()[0] or
                        // sitting left of the leader, high when partner of the leader, low when
                        // partner started the trick.
                        if (starts[0] == leader) {
                            gen2.playCard(gen2.lowestCard(follower, leadSuit));
                            continue;
                        }
                        if (follower == BidCodec.leftOf(leader)) {
                            gen2.playCard(gen2.lowestCard(follower, leadSuit));
                            continue;
                        }
                        if (follower == BidCodec.partnerOf(leader)) {
                            gen2.playCard(gen2.highestCard(follower, leadSuit));
                            continue;
                        }
                        if (starts[0] == BidCodec.partnerOf(follower)) {
                            gen2.playCard(gen2.lowestCard(follower, leadSuit));
                            continue;
                        }
                        // Otherwise the first card of the led suit that passes both beats tests
                        // against the leader's and the leader's partner's cards is played. The
                        // labelled continue restarts the playout loop at once.
                        for (int n2 = 0; n2 < gen2.totalCards() - tricks; n2++) {
                            if (BidCodec.suitIndexOf(gen2.hands[follower][n2]) == leadSuit &&
                                        BidCodec.beats(gen2.trickCard(leader, tricks), gen2.hands[follower][n2], leadSuit) &&
                                        BidCodec.beats(gen2.trickCard(BidCodec.partnerOf(leader), tricks), gen2.hands[follower][n2], leadSuit)) {
                                gen2.playCard(gen2.hands[follower][n2]);
                                continue playout;
                            }
                        }
                        gen2.playCard(gen2.lowestCard(follower, leadSuit));
                    }
                }
                // The total adds the tricks of the mover's side parity after the playout ends.
                scores[j] += deal2.teamCounts[actor % 2];
            }
            long t2 = System.currentTimeMillis();
            if (t2 - t1 >= 2000L) {
                break;
            }
        }
        return moves[GameUtils.indexOfMax(scores)];
    }

    private byte tryGenerated() {
        try {
            return DoubleDummySolver.findDummyCard(this.rules);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }


    /**
     * Asks the solver for the remaining 13 - played tricks. With j false it returns a card once
     * the solver reaches the contract target, and with j true only when it takes every remaining
     * trick. For example, at trick 9 with j true the solver must report 4.
     */
    private byte tryPlayFromHand(final BidCodec gen, boolean i, boolean j) {
        byte bid = -1;
        byte played = gen.trickIndex();

        try {
            this.winningLine = DoubleDummySolver.solve(gen, 13 - played, i);
            if (this.winningLine != null) {
                int tricks = DoubleDummySolver.parseNodeCount(this.winningLine);
                int needed = gen.targetTricks();
                if (tricks > 0 && (tricks >= needed && !j || tricks == 13 - played && j)) {
                    String line = DoubleDummySolver.parseMaxCashStack(this.winningLine);
                    // Cards in the solver line are two characters each. The leader or the seat
                    // after it takes the first card of the line, and the other seats take the
                    // second.
                    if (gen.seatToPlay() != gen.leaderOf(played) && gen.seatToPlay() != BidCodec.leftOf(gen.leaderOf(played))) {
                        bid = Deck.parseCard(line.substring(2, 4));
                    } else {
                        bid = Deck.parseCard(line.substring(0, 2));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bid;
    }


    /**
     * Main entry, returning the card for the seat to play. It rebuilds suit-length knowledge,
     * prepares plans once per reset, tries solver-based declarer play, then each heuristic helper
     * in a fixed order, then legalizes the result. After that come the opening-lead rule, the
     * Monte Carlo playout, the generated card, the alpha-beta search and finally the first
     * playable card.
     */
    public final byte selectBid() {
        byte chosen = -1;
        this.suitLengths = BidCodec.suitsOf(this.rules.hands[this.seat]);
        // Per-call heuristic state starts empty, so scores from an earlier turn never bias this
        // one.
        GameUtils.fillBytes(this.seatScores, (byte) 0);
        GameUtils.fillBytes(this.cardBonus, (byte) 0);
        GameUtils.fillBooleans(this.suitFlags, false);
        GameUtils.fillBooleans(this.cardFlags, false);

        try {
            // rebuild the known minimum / maximum suit lengths as seen from each seat
            for (byte seen = 0; seen < 4; seen++) {
                // Counts of followed and shown-out cards start at 0. Lengths start with minimum 0
                // and maximum 13 and are narrowed below.
                GameUtils.fillIntMatrix(this.seatSuitCounts[seen], 0);
                GameUtils.fillIntMatrix(this.seatSuitRanges[seen], 0);
                GameUtils.fillIntMatrix(this.seatSuitLevels[seen], 0);
                GameUtils.fillIntMatrix(this.seatSuitLimits[seen], 13);

                // The observer's own hand and the exposed hand (dummy, or declarer when the
                // observer is dummy) are known exactly.
                prepareDistribution(seen, seen);

                byte other;
                if (seen == this.rules.dummy()) {
                    prepareDistribution(seen, other = this.rules.declarer());
                } else {
                    prepareDistribution(seen, other = this.rules.dummy());
                }

                for (byte seen3 = 0; seen3 < 4; seen3++) {
                    if ((seen3 != seen) && (seen3 != other)) {
                        for (byte hand = 0; hand < 4; hand++) {
                            // Hidden seats start from the inherited minimum and maximum estimates
                            // per suit.
                            this.seatSuitLevels[seen][seen3][hand] = this.getMinTricks(seen3, hand);
                            this.seatSuitLimits[seen][seen3][hand] = this.maxTricksOf(seen3, hand);
                        }
                    }
                }
                // Replays every card played. Following suit records a count. Showing out records
                // the card under its own suit and sets the hidden seat's maximum and minimum for
                // the led suit to 0.
                for (byte m = 0; m <= this.rules.playedCount(); m++) {
                    byte played = this.rules.playedAtIndex(m);
                    byte lead = (byte) (m / 4);
                    byte leadSuit = this.rules.trickSuit(lead);
                    byte dealt = BidCodec.suitIndexOf(this.rules.trickCard(played, lead));
                    if (dealt == leadSuit) {
                        this.seatSuitCounts[seen][played][dealt]++;
                        if ((played != seen) && (played != other)) {
                            this.seatSuitLevels[seen][played][dealt]--;
                            this.seatSuitLimits[seen][played][dealt]--;
                        }
                    } else {
                        this.seatSuitRanges[seen][played][dealt]++;
                        if ((played != seen) && (played != other)) {
                            this.seatSuitLevels[seen][played][dealt]--;
                            this.seatSuitLimits[seen][played][dealt]--;
                            this.seatSuitLevels[seen][played][leadSuit] = 0;
                            this.seatSuitLimits[seen][played][leadSuit] = 0;
                        }
                    }

                    // Bounds are clamped at zero, since a hidden seat's estimate can run below the
                    // cards it actually played.
                    if (this.seatSuitLevels[seen][played][dealt] < 0) {
                        this.seatSuitLevels[seen][played][dealt] = 0;
                    }
                    if (this.seatSuitLimits[seen][played][dealt] < 0) {
                        this.seatSuitLimits[seen][played][dealt] = 0;
                    }
                }

                // Across seats for one suit: when three seats' lengths are fixed (minimum equals
                // maximum), the fourth gets 13 minus the known cards, and when two are fixed its
                // maximum is capped. For example, fixed lengths of 4, 3 and 2 with nothing played
                // leave 13 - 9 = 4 for the last seat.
                for (byte i = 0; i < 4; i++) {
                    int missing = 0;
                    int known = 0;
                    for (byte j = 0; j < 4; j++) {
                        known += this.seatSuitCounts[seen][j][i] + this.seatSuitRanges[seen][j][i];
                        if (this.seatSuitLevels[seen][j][i] == this.seatSuitLimits[seen][j][i]) {
                            missing++;
                            known += this.seatSuitLimits[seen][j][i];
                        }
                    }
                    if ((missing == 3) && (known <= 13)) {
                        for (byte j = 0; j < 4; j++) {
                            if (this.seatSuitLevels[seen][j][i] != this.seatSuitLimits[seen][j][i]) {
                                this.seatSuitLevels[seen][j][i] = this.seatSuitLimits[seen][j][i] = 13 - known;
                            }
                        }
                    }
                    if ((missing == 2) && (known <= 13)) {
                        for (byte j = 0; j < 4; j++) {
                            if (this.seatSuitLevels[seen][j][i] != this.seatSuitLimits[seen][j][i]) {
                                this.seatSuitLimits[seen][j][i] = Math.min(this.seatSuitLimits[seen][j][i], 13 - known);
                                if (this.seatSuitLimits[seen][j][i] < this.seatSuitLevels[seen][j][i]) {
                                    this.seatSuitLevels[seen][j][i] = this.seatSuitLimits[seen][j][i];
                                }
                            }
                        }
                    }
                }
                // The same rule across the four suits of one seat, whose hand totals 13. For
                // example, known lengths of 5, 4 and 3 fix the last suit at 1.
                for (byte i = 0; i < 4; i++) {
                    int guaranteedSuits = 0;
                    int cards = 0;
                    for (byte j = 0; j < 4; j++) {
                        cards += this.seatSuitCounts[seen][i][j] + this.seatSuitRanges[seen][i][j];
                        if (this.seatSuitLevels[seen][i][j] == this.seatSuitLimits[seen][i][j]) {
                            guaranteedSuits++;
                            cards += this.seatSuitLimits[seen][i][j];
                        }
                    }
                    if ((guaranteedSuits == 3) && (cards <= 13)) {
                        for (byte j = 0; j < 4; j++) {
                            if (this.seatSuitLevels[seen][i][j] != this.seatSuitLimits[seen][i][j]) {
                                this.seatSuitLevels[seen][i][j] = this.seatSuitLimits[seen][i][j] = 13 - cards;
                            }
                        }
                    }
                    if ((guaranteedSuits == 2) && (cards <= 13)) {
                        for (byte j = 0; j < 4; j++) {
                            if (this.seatSuitLevels[seen][i][j] != this.seatSuitLimits[seen][i][j]) {
                                this.seatSuitLimits[seen][i][j] = Math.min(this.seatSuitLimits[seen][i][j], 13 - cards);
                                if (this.seatSuitLimits[seen][i][j] < this.seatSuitLevels[seen][i][j]) {
                                    this.seatSuitLevels[seen][i][j] = this.seatSuitLimits[seen][i][j];
                                }
                            }
                        }
                    }
                }
                // The suit pass runs again so limits tightened by the seat pass can fix more
                // seats.
                for (byte i = 0; i < 4; i++) {
                    int guaranteedSuits = 0;
                    int cards = 0;
                    for (byte j = 0; j < 4; j++) {
                        cards += this.seatSuitCounts[seen][j][i] + this.seatSuitRanges[seen][j][i];
                        if (this.seatSuitLevels[seen][j][i] == this.seatSuitLimits[seen][j][i]) {
                            guaranteedSuits++;
                            cards += this.seatSuitLimits[seen][j][i];
                        }
                    }
                    if ((guaranteedSuits == 3) && (cards <= 13)) {
                        for (byte j = 0; j < 4; j++) {
                            if (this.seatSuitLevels[seen][j][i] != this.seatSuitLimits[seen][j][i]) {
                                this.seatSuitLevels[seen][j][i] = this.seatSuitLimits[seen][j][i] = 13 - cards;
                            }
                        }
                    }
                    if ((guaranteedSuits == 2) && (cards <= 13)) {
                        for (byte j = 0; j < 4; j++) {
                            if (this.seatSuitLevels[seen][j][i] != this.seatSuitLimits[seen][j][i]) {
                                this.seatSuitLimits[seen][j][i] = Math.min(this.seatSuitLimits[seen][j][i], 13 - cards);
                                if (this.seatSuitLimits[seen][j][i] < this.seatSuitLevels[seen][j][i]) {
                                    this.seatSuitLevels[seen][j][i] = this.seatSuitLimits[seen][j][i];
                                }
                            }
                        }
                    }
                }
            }
            // For the declarer side, per-suit counts, estimates, holding classes and a solver line
            // are taken from the start of the current trick, for use by selectDefaultBid, tryCover
            // and tryLastTrick.
            if (BidCodec.sameSide(this.rules.seatToPlay(), this.rules.declarer())) {
                BidCodec gen = this.rules;
                if (gen.isInPlay() && !gen.isGameOver() && gen.leadCard() != -1) {
                    BidCodec generated = new BidCodec();
                    gen.copyTo(generated);

                    while (!generated.isOnLead()) {
                        generated.undo();
                    }
                    for (byte suit = 0; suit <= 3; suit++) {
                        this.tricksPerSuit[suit] = DoubleDummySolver.countTricks(DoubleDummySolver.cardsOfSuit(suit, generated.hands[generated.declarer()]),
                                DoubleDummySolver.cardsOfSuit(suit, generated.hands[generated.dummy()]),
                                DoubleDummySolver.cardsOfSuit(suit, generated.hands[BidCodec.leftOf(generated.declarer())])
                                        + DoubleDummySolver.cardsOfSuit(suit, generated.hands[BidCodec.rightOf(generated.declarer())]));

                        this.estimate[suit] = DoubleDummySolver.estimateTricks(generated, suit, false);
                        this.dangerSuits[suit] = DoubleDummySolver.classifyHolding(DoubleDummySolver.cardsOfSuit(suit, generated.hands[generated.declarer()]),
                                DoubleDummySolver.cardsOfSuit(suit, generated.hands[generated.dummy()]),
                                DoubleDummySolver.cardsOfSuit(suit, generated.hands[BidCodec.leftOf(generated.declarer())])
                                        + DoubleDummySolver.cardsOfSuit(suit, generated.hands[BidCodec.rightOf(generated.declarer())]));

                        BidCodec.markSeen(generated.hands[generated.declarer()], suit);
                        BidCodec.markSeen(generated.hands[generated.dummy()], suit);
                    }
                    this.winningLine =
                            DoubleDummySolver.solve(generated, 13 - generated.trickIndex(), false);
                }
            }
            // A new trick led by this seat starts with no stored plan step.
            if (GameUtils.isInRange(this.rules.trickIndex(), 0, 12) && this.rules.isOnLead()) {
                this.suitPlans[this.rules.trickIndex()] = "";
            }

            for (byte suit = 0; suit <= 3; suit++) {
                DoubleDummySolver.buildPlanSuits(this.rules, suit);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // One-time setup after reset: empty suit plans, plans collected from the solver and trump
        // weights for move ordering.
        if (!this.prepared) {
            this.prepared = true;

            GameUtils.fillObjects((Object[]) this.suitPlans, (Object) "");
            this.planList.clear();
            DoubleDummySolver.collectPlays(this.rules, this.planList);
            applyContractWeights(this.rules.trumpSuit());
        }

        byte cardCount = this.rules.trickIndex();

        resetState();

        byte[] moves = new byte[this.rules.totalCards() - cardCount];
        // Moves are generated before any helper runs, so this ordering sees zeroed seatScores and
        // cardBonus. A single candidate is returned at once.
        byte moveCount = generateMoves(this.rules, moves, true);

        if (moveCount == 1) {
            chosen = moves[0];
            if (chosen != -1) {
                return chosen;
            }
        }

        if (chosen == -1) {
            if (BidCodec.sameSide(this.rules.seatToPlay(), this.rules.declarer())) {
                if (!BidCodec.isNoTrump(this.rules.trumpSuit())) {
                    if (this.rules.trickSuit(cardCount) != this.rules.trumpSuit()) {
                        if (!BidCodec.sameSide(this.rules.declarer(), this.rules.leaderOf(cardCount))) {
                            // At the last trick, a declarer-side seat following to an opponent's
                            // side-suit lead takes the solver's card.
                            if (this.rules.remainingTricks() == 1) {
                                chosen = tryPlayFromHand(this.rules, true, false);
                                if (chosen != -1) {
                                    System.out.println("critical play=" + Deck.rankString(chosen));
                                }
                            }
                        }
                    }
                }
            }
        }

        if (chosen == -1) {
            if (BidCodec.sameSide(this.rules.seatToPlay(), this.rules.declarer())) {
                // The declarer side first asks for every remaining trick, then, before trick 8,
                // for just the contract.
                chosen = tryPlayFromHand(this.rules, false, true);
                if (chosen == -1) {
                    if (cardCount < 8) {
                        chosen = tryPlayFromHand(this.rules, false, false);
                    }
                }
            }
        }

        // Order matters: the first helper to return a card wins. Helpers that only adjust
        // seatScores, cardBonus or suitPlans still run while nothing is chosen, and they shape the
        // ordering used by the later search steps.
        if (chosen == -1) {
            chosen = tryCompleteSuit();
        }
        if (chosen == -1) {
            chosen = tryCover();
        }
        if (chosen == -1) {
            chosen = tryDuck();
        }
        if (chosen == -1) {
            chosen = tryNoPlay();
        }
        if (chosen == -1) {
            chosen = tryFinesse();
        }
        if (chosen == -1) {
            chosen = tryEntry();
        }
        if (chosen == -1) {
            chosen = trySqueeze();
        }
        if (chosen == -1) {
            chosen = tryStandard();
        }
        if (chosen == -1) {
            chosen = tryLastTrick();
        }
        if (chosen == -1) {
            chosen = tryRuff();
        }
        if (chosen == -1) {
            chosen = tryDeclarer();
        }
        if (chosen == -1) {
            chosen = tryDummy();
        }
        if (chosen == -1) {
            chosen = findRebidBid();
        }
        if (chosen == -1) {
            chosen = tryDiscardBest();
        }
        if (chosen == -1) {
            chosen = selectDefaultBid();
        }
        if (chosen == -1) {
            chosen = tryEndgame();
        }
        if (chosen == -1) {
            chosen = tryRoute();
        }

        // legalizeCard decides the card actually used, including when chosen is still -1.
        byte bid = this.rules.legalizeCard(chosen);

        if (bid == -1) {
            // Only the opening lead of trick 0 can produce a card here.
            bid = chooseBid2();
        }
        if (bid == -1) {
            // The Monte Carlo playout is used only when on lead after the first trick, up to trick
            // 8, and when playerIndex is 2.
            if ((cardCount <= 8) && (this.playerIndex == 2)) {
                if (this.rules.isOnLead()) {
                    if (cardCount != 0) {
                        bid = monteCarloPlay();
                    }
                }
            }
        }
        if (bid == -1) {
            if (cardCount < 8) {
                if (this.playerIndex == 2) {
                    bid = tryGenerated();
                }
            }
        }
        if (bid == -1) {
            try {
                bid = searchBestCard();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Reports the failure and returns the first playable card, so a card is still produced
        // when every other step fails.
        if (bid == -1) {
            GameUtils.printLine("No card selected!");
            bid = fallbackCard();
        }

        return bid;
    }

    /**
     * Counts the distinct suits among the first handSize moves. generateMoves uses it to keep at
     * least two suits while dropping suits from a lead.
     */
    private static int countSuits(byte[] hand, int handSize) {
        boolean[] flags = new boolean[4];
        for (int i = 0; i < handSize; i++) {
            flags[BidCodec.suitIndexOf(hand[i])] = true;
        }
        int count = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Refreshes the working deal from rules and resets best scores to bounds outside any
     * trick count, so the first result at each depth is always recorded.
     */
    private void resetState() {
        this.rules.copyTo(this.deal);
        GameUtils.fillInts(this.bestScoresMax, -13);
        GameUtils.fillInts(this.bestScoresMin, 13);
    }

    /**
     * Marks a fully visible hand as exact knowledge: for each suit, the minimum and maximum seen
     * by observer both become the number of valid cards held. An invalid seat is logged and leaves
     * the tables untouched.
     */
    private void prepareDistribution(byte observer, byte player) {
        if (!BidCodec.isValidSeat(player)) {
            System.err.println("prepareDistAnalysisFromSeenHand:seat=" + player);
            return;
        }

        for (byte s = 0; s < 4; s++) {
            this.seatSuitLevels[observer][player][s] = 0;
            this.seatSuitLimits[observer][player][s] = 0;
        }

        for (byte n = 0; n < this.rules.hands[player].length; n++) {
            byte card = this.rules.hands[player][n];
            if (Deck.isValidCard(card)) {
                byte suit = BidCodec.suitIndexOf(card);

                this.seatSuitLevels[observer][player][suit]++;
                this.seatSuitLimits[observer][player][suit]++;
            }
        }
    }

    private void initWeights() {
        System.arraycopy(Deck.bytFaces, 0, this.cardWeights, 0, this.cardWeights.length);
    }

    /**
     * Resets to face order and then adds 14 to each of the trump suit's 13 cards, whose indexes
     * start at toSuitIndex(trumpSuit) * 13. No trump leaves face order alone.
     */
    private void applyContractWeights(byte trumpSuit) {
        initWeights();
        if (BidCodec.isSuit(trumpSuit)) {
            for (int i = 0; i < 13; i++) {
                this.cardWeights[(Deck.toSuitIndex(trumpSuit) * 13 + i)] += 14;
            }
        }
    }

    @Override
    public final void reset() {
        // Clears the inherited state, then empties the best-move tables and forces the one-time
        // plan setup on the next selectBid.
        super.reset();
        GameUtils.fillBytes(this.bestMoves, (byte) -1);
        GameUtils.fillBytes(this.prevBestMoves, (byte) -1);

        this.prepared = false;
    }

    /**
     * Removes every card of one suit from the first moveCount entries, shifting later cards left
     * and writing -1 into freed slots, and returns the new count. For example, [S5, H2, S3] with
     * count 3 and spades removed becomes [H2, -1, -1] with count 1.
     */
    private static byte removeSuit(byte[] moves, byte moveCount, byte suit) {
        byte index = moveCount;
        int i = 0;
        while (i < index) {
            if (BidCodec.suitIndexOf(moves[i]) == suit) {
                for (int j = i; j < index - 1; j++) {
                    moves[j] = moves[(j + 1)];
                }
                moves[(index - 1)] = -1;
                index--;
                continue;
            }
            i++;
        }
        return index;
    }

    /**
     * Discard choice for a void follower in the playout. It scores each suit of the seat to play
     * and plays the lowest card of the best one. Known honour holdings come from honorScores, long
     * suits the side mostly holds are kept, short low side suits are preferred in a suit contract,
     * and the trump suit loses 20.
     */
    private static void updateSeatInfo(final BidCodec deal) {
        byte tricks = deal.seatToPlay();
        byte trumps = deal.trumpSuit();

        int[] scores = new int[4];

        for (byte i = 0; i <= 3; i++) {
            // A void suit gets -999999 so it is never chosen while any other suit is held.
            if (deal.isVoid(tricks, i)) {
                scores[i] -= 999999;
            } else {
                String holding = BidCodec.holdingOf(deal.hands[tricks], i, 11);
                if (honorScores.get(holding) != null) {
                    scores[i] += ((Integer) honorScores.get(holding)).intValue();
                }

                int ownCount = deal.suitCount(tricks, i);

                float fit = deal.fitRatio((byte) (tricks % 2), i);

                if (BidCodec.isNoTrump(deal.trumpSuit())) {
                    if (ownCount >= 3) {
                        if (fit > 0.9F) {
                            scores[i] -= 15;
                        } else if (fit > 0.8F) {
                            scores[i] -= 10;
                        } else if (fit > 0.7F) {
                            scores[i] -= 5;
                        }
                    }
                } else {
                    if ((ownCount == 2) && (Deck.bytFaces[deal.highestCard(tricks, i)] < 8) && (i != trumps)) {
                        scores[i]++;
                    }
                    if ((ownCount == 1) && (Deck.bytFaces[deal.highestCard(tricks, i)] < 8) && (i != trumps)) {
                        scores[i] += 2;
                    }
                }
                if (ownCount >= 3) {
                    if (fit < 0.1F) {
                        scores[i] += 10;
                    } else if (fit < 0.2F) {
                        scores[i] += 6;
                    } else if (fit < 0.3F) {
                        scores[i] += 3;
                    }
                }
            }
        }
        // When trumps is not 4, the trump suit loses 20 so trumps are not discarded.
        if (trumps != 4) {
            scores[trumps] -= 20;
        }

        int defaultClub;
        // When every score is 0, defaultCard picks the suit instead of indexOfMax.
        if ((scores[0] == 0) && (scores[1] == 0) && (scores[2] == 0) && (scores[3] == 0)) {
            defaultClub = deal.defaultCard(tricks, 1);
        } else {
            defaultClub = GameUtils.indexOfMax(scores);
        }

        deal.playCard(deal.lowestCard(tricks, (byte) defaultClub));
    }
}
