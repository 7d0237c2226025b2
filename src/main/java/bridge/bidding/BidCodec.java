package bridge.bidding;

import app.Deck;
import java.util.LinkedList;

/**
 * The bridge table model shared by the table and its robots (deal, auction, contract and play),
 * together with the static codec for calls, cards and seats.
 * <p>
 * Encodings: a call is level * 10 + strain (strain 0 clubs, 1 diamonds, 2 hearts, 3 spades,
 * 4 notrump, so 14 is 1NT), 99 pass, 97 double, 98 redouble. A card is 0..51 as in app.Deck
 * (0-12 spades A..K, 13-25 hearts, 26-38 clubs, 39-51 diamonds); the suit of a card as a strain
 * is 0 clubs .. 3 spades; -1 is an empty card. Seats are 0..3 clockwise (0 North), the partner
 * sits two seats on.
 */
public class BidCodec {

	// ---------------------------------------------------------------- static codec

	public static final byte PASS = 99;
	public static final byte DOUBLE = 97;
	public static final byte REDOUBLE = 98;

	/** The most calls an auction can hold here (the size of BidEvaluator's scores). */
	public static final int MAX_CALLS = 80;

	public static final String[] SEAT_NAMES = {"North", "East", "South", "West"};
	/** One line of the score board per board, headed by the first letter of the declarer's seat. */
	public static final String[] labels = SEAT_NAMES;
	public static final String[] suitNames = {"club", "diamond", "heart", "spade"};
	private static final String STRAIN_LETTERS = "CDHSN";

	public static boolean isValidSeat(int seat) {
		return seat >= 0 && seat <= 3;
	}

	/** true for a real suit 0..3 (clubs .. spades) */
	public static boolean isSuit(int strain) {
		return strain >= 0 && strain <= 3;
	}

	/** true for a strain 0..4 (clubs .. notrump) */
	private static boolean isStrain(int strain) {
		return strain >= 0 && strain <= 4;
	}

	/** true for a suit 0..3: the strain index TrickBounds' per-suit bound arrays take (notrump has no row) */
	public static boolean isValidStrain(int strain) {
		return strain >= 0 && strain <= 3;
	}

	public static boolean isNoTrump(int strain) {
		return strain == 4;
	}

	public static boolean isMajorSuit(int strain) {
		return strain == 2 || strain == 3;
	}

	public static boolean isMinorSuit(int strain) {
		return strain == 0 || strain == 1;
	}

	public static byte partnerOf(int seat) {
		return (byte) ((seat + 2) % 4);
	}

	/** the seat on the left, the next to act */
	public static byte leftOf(int seat) {
		return (byte) ((seat + 1) % 4);
	}

	/** the seat on the right, the one who acted before */
	public static byte rightOf(int seat) {
		return (byte) ((seat + 3) % 4);
	}

	/** the partnership of a seat: 0 for North-South, 1 for East-West */
	public static byte partnershipOf(int seat) {
		return (byte) (seat % 2);
	}

	public static boolean sameSide(int seat, int other) {
		return isValidSeat(seat) && isValidSeat(other) && seat % 2 == other % 2;
	}

	/** true for a contract call 10..74 (level 1..7, strain 0..4) */
	public static boolean isSuitCall(int call) {
		return call >= 10 && call <= 74 && call % 10 <= 4;
	}

	public static boolean isPass(int call) {
		return call == PASS;
	}

	public static boolean isDouble(int call) {
		return call == DOUBLE;
	}

	public static boolean isRedouble(int call) {
		return call == REDOUBLE;
	}

	/** the strain of a contract call, -1 for anything else */
	public static byte suitOf(int call) {
		return isSuitCall(call) ? (byte) (call % 10) : -1;
	}

	/** the level of a contract call, 0 for anything else */
	public static byte levelOf(int call) {
		return isSuitCall(call) ? (byte) (call / 10) : 0;
	}

	/** the call of a level and a strain, -1 when that is no contract call */
	public static byte makeBid(int level, int strain) {
		if (level < 1 || level > 7 || !isStrain(strain))
			return -1;
		return (byte) (level * 10 + strain);
	}

	/** parses a call such as "2C", "3NT", "P", "X" or "XX"; -1 when it is none */
	public static byte bid(String text) {
		if (text == null)
			return -1;
		String s = text.trim().toUpperCase();
		if (s.equals("P") || s.equals("PASS"))
			return PASS;
		if (s.equals("X") || s.equals("D") || s.equals("DOUBLE"))
			return DOUBLE;
		if (s.equals("XX") || s.equals("R") || s.equals("REDOUBLE"))
			return REDOUBLE;
		if (s.length() < 2 || s.charAt(0) < '1' || s.charAt(0) > '7')
			return -1;
		int strain = STRAIN_LETTERS.indexOf(s.charAt(1));
		if (strain < 0)
			return -1;
		return makeBid(s.charAt(0) - '0', strain);
	}

	/** the text of a call: "1C" .. "7N", "P", "X", "XX" */
	public static String nameOf(int call) {
		if (call == PASS)
			return "P";
		if (call == DOUBLE)
			return "X";
		if (call == REDOUBLE)
			return "XX";
		if (!isSuitCall(call))
			return "?";
		return "" + (call / 10) + STRAIN_LETTERS.charAt(call % 10);
	}

	/** the suit of a card as a strain (0 clubs .. 3 spades), -1 for an empty card */
	public static byte suitIndexOf(int card) {
		if (card < 0 || card >= Deck.DECL)
			return -1;
		return Deck.byteSlot[card];
	}

	/** the rank of a card, 0 for the two .. 12 for the ace, -1 for an empty card */
	public static byte rankOfCard(int card) {
		if (card < 0 || card >= Deck.DECL)
			return -1;
		return (byte) (Deck.bytFaces[card] - 2);
	}

	/** the suit letter 'C', 'D', 'H', 'S' (or 'N') of a strain, ' ' for anything else */
	public static char suitLetter(int strain) {
		return isStrain(strain) ? STRAIN_LETTERS.charAt(strain) : ' ';
	}

	/** the number of cards of each suit (indexed 0 clubs .. 3 spades) in a hand */
	public static byte[] suitsOf(byte[] hand) {
		byte[] lengths = new byte[4];
		if (hand == null)
			return lengths;
		for (byte card : hand)
			if (card >= 0 && card < Deck.DECL)
				lengths[suitIndexOf(card)]++;
		return lengths;
	}

	/**
	 * Sorts a hand by suit (spades, hearts, diamonds, clubs) and by rank from the ace down; empty
	 * cards (-1) go to the end. With ascending set the order is reversed (clubs first, low
	 * cards first).
	 */
	public static void sortHand(byte[] hand, boolean ascending) {
		if (hand == null)
			return;
		for (int i = 1; i < hand.length; i++) {
			byte card = hand[i];
			int j = i - 1;
			while (j >= 0 && comesBefore(card, hand[j], ascending)) {
				hand[j + 1] = hand[j];
				j--;
			}
			hand[j + 1] = card;
		}
	}

	public static void sortHand(byte[] hand) {
		sortHand(hand, false);
	}

	private static boolean comesBefore(byte a, byte b, boolean ascending) {
		if (a < 0 || b < 0)
			return b < 0 && a >= 0;
		int ka = suitIndexOf(a) * 13 + rankOfCard(a);
		int kb = suitIndexOf(b) * 13 + rankOfCard(b);
		return ascending ? ka < kb : ka > kb;
	}

	/** the elements found in both lists, in the order of the first */
	public static LinkedList intersect(LinkedList first, LinkedList second) {
		LinkedList both = new LinkedList();
		for (Object o : first)
			if (second.contains(o))
				both.add(o);
		return both;
	}

	/** true for a contract call in a suit (not notrump) */
	public static boolean isSuitBid(int call) {
		return isSuitCall(call) && call % 10 <= 3;
	}

	/** true for a contract call in notrump */
	public static boolean isNoTrumpBid(int call) {
		return isSuitCall(call) && call % 10 == 4;
	}

	/** true when the call is a contract call at the level */
	public static boolean isLevel(int level, int call) {
		return isSuitCall(call) && call / 10 == level;
	}

	/** -1, 0 or 1 as the first call ranks below, equal to or above the second */
	public static int compareCalls(int first, int second) {
		return Integer.compare(first, second);
	}

	/** -1, 0 or 1 as the strain of the first call ranks below, equal to or above the second's */
	public static int compareStrains(int first, int second) {
		return Integer.compare(suitOf(first), suitOf(second));
	}

	/** true when both are contract calls in the same strain */
	public static boolean sameStrain(int first, int second) {
		return isSuitCall(first) && isSuitCall(second) && first % 10 == second % 10;
	}

	/** true when both are contract calls at the same level */
	public static boolean sameLevel(int first, int second) {
		return isSuitCall(first) && isSuitCall(second) && first / 10 == second / 10;
	}

	/**
	 * The levels a call skips over the cheapest bid of its strain after the previous contract
	 * call: 0 for a simple bid, 1 for a single jump; -1 when call is no contract call.
	 */
	public static int jumpOver(int previous, int call) {
		if (!isSuitCall(call))
			return -1;
		int cheapest = 1;
		if (isSuitCall(previous))
			cheapest = previous / 10 + (call % 10 > previous % 10 ? 0 : 1);
		return call / 10 - cheapest;
	}

	/** jumpOver, as the opcode matchers name it: 0 for a simple bid over the first call, 1 for a single jump */
	public static int compareCodes(int previous, int call) {
		return jumpOver(previous, call);
	}

	/** jumpOver, as the direction rules name it */
	public static int compareCall(int previous, int call) {
		return jumpOver(previous, call);
	}

	/** jumpOver, as the overcall matchers name it (a jump overcall is 1 or more over the opening) */
	public static int compareSuit(int previous, int call) {
		return jumpOver(previous, call);
	}

	/** true for an interfering call: anything but a pass (a contract call, double or redouble) */
	public static boolean isSpecialBid(int call) {
		return isSuitCall(call) || call == DOUBLE || call == REDOUBLE;
	}

	/** the other suit of the same kind: the other major of a major, the other minor of a minor; -1 otherwise */
	public static byte complementOf(int suit) {
		return isSuit(suit) ? (byte) (suit ^ 1) : -1;
	}

	/** a card of a seat is hidden from view unless the seat is the declaring owner or the one shown */
	public static boolean isHidden(int owner, int seat, int shown) {
		return seat != owner && seat != shown;
	}

	/** the honors of a suit, for counting top cards held */
	public static final String HONORS = "AKQJT";

	/** the fourth suit, the one not among the three given */
	public static byte remainingSuit(int first, int second, int third) {
		return (byte) (6 - first - second - third);
	}

	/** the game contract in a strain: 3NT, four of a major, five of a minor */
	public static byte gameBidIn(int strain) {
		return makeBid(strain == 4 ? 3 : isMajorSuit(strain) ? 4 : 5, strain);
	}

	/** true when the first suit ranks above the second */
	public static boolean isHigherSuit(int first, int second) {
		return first > second;
	}

	/** the cue bid in an opponent's suit: the two-level bid of that suit */
	public static byte cueBid(int suit) {
		return makeBid(2, suit);
	}

	// ---------------------------------------------------------------- table model

	/** the deal being played */
	public DealRecord deal = new DealRecord();
	/** the cards still held by each seat (-1 for a card already played) */
	public byte[][] hands = new byte[4][13];

	/** the calls of the auction, index 0 is the dealer's first call */
	public byte[] bidCodes = new byte[MAX_CALLS];
	/** alert flag of each call */
	public boolean[] bidFlags = new boolean[MAX_CALLS];
	/** index of the last call made, -1 before the first call */
	public int lastBidIndex = -1;
	/** the seat that makes the first call */
	public byte dealer;

	/** card played by each seat in each trick, [trick][seat], -1 for none */
	public byte[][] playedCards = new byte[13][4];
	/** the seat that won each trick, -1 while a trick is open */
	public byte[] trickWinners = new byte[13];
	/** tricks won by each partnership (0 North-South, 1 East-West) */
	public byte[] teamCounts = new byte[2];
	/** index of the last card played (4 * trick + position), -1 before the opening lead */
	protected int playedCount = -1;

	public BidCodec() {
		for (int i = 0; i < 4; i++)
			java.util.Arrays.fill(this.hands[i], (byte) -1);
		startBidding();
	}

	/** takes a new deal: its hands and dealer, and starts the auction */
	public void setDeal(DealRecord record) {
		record.copyTo(this.deal);
		for (int i = 0; i < 4; i++)
			System.arraycopy(this.deal.hands[i], 0, this.hands[i], 0, 13);
		this.dealer = this.deal.dealer;
		startBidding();
	}

	public void setDealer(byte seat) {
		this.dealer = seat;
	}

	/** clears the auction and the play */
	public void startBidding() {
		this.lastBidIndex = -1;
		java.util.Arrays.fill(this.bidCodes, (byte) -1);
		java.util.Arrays.fill(this.bidFlags, false);
		java.util.Arrays.fill(this.callMarks, (byte) 0);
		for (byte[] trick : this.playedCards)
			java.util.Arrays.fill(trick, (byte) -1);
		java.util.Arrays.fill(this.trickWinners, (byte) -1);
		java.util.Arrays.fill(this.teamCounts, (byte) 0);
		this.playedCount = -1;
	}

	/** index of the last call, -1 before the first */
	public int lastIndex() {
		return this.lastBidIndex;
	}

	/** the seat that makes the call at an auction index */
	public byte seatAt(int index) {
		return (byte) (((this.dealer + index) % 4 + 4) % 4);
	}

	/** the call at an auction index, -1 outside the calls made so far */
	public byte bidAt(int index) {
		if (index < 0 || index > this.lastBidIndex)
			return -1;
		return this.bidCodes[index];
	}

	/** the seat to call next */
	public byte currentSeat() {
		return seatAt(this.lastBidIndex + 1);
	}

	/** the last contract call made before the auction index, -1 when there is none */
	public byte lastBidBefore(int index) {
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (isSuitCall(this.bidCodes[i]))
				return this.bidCodes[i];
		return -1;
	}

	/** the auction index of the last contract call before index, -1 when there is none */
	public int lastBidIndexBefore(int index) {
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (isSuitCall(this.bidCodes[i]))
				return i;
		return -1;
	}

	/** true when the auction is over: three passes after a call, or four passes */
	public boolean isFinished() {
		if (this.lastBidIndex < 3)
			return false;
		for (int i = this.lastBidIndex - 2; i <= this.lastBidIndex; i++)
			if (this.bidCodes[i] != PASS)
				return false;
		return true;
	}

	/** takes back the last call of the auction */
	public void undoCall() {
		if (this.lastBidIndex >= 0) {
			this.bidFlags[this.lastBidIndex] = false;
			this.callMarks[this.lastBidIndex] = 0;
			this.bidCodes[this.lastBidIndex--] = -1;
		}
	}

	/** tells whether the seat to call may make this call now */
	public boolean isLegal(int call) {
		return isLegalAt(call, this.lastBidIndex);
	}

	/**
	 * Tells whether the call would be legal right after the call at the auction index (the
	 * chooser's bidIndex), with the calls up to that one.
	 */
	public boolean isLegalAt(int call, int index) {
		if (call == PASS)
			return true;
		int last = Math.min(index, this.lastBidIndex);
		int lastBid = -1;
		for (int i = last; i >= 0; i--)
			if (isSuitCall(this.bidCodes[i])) {
				lastBid = i;
				break;
			}
		if (isSuitCall(call))
			return lastBid < 0 || call > this.bidCodes[lastBid];
		if (lastBid < 0)
			return false;
		boolean opponents = !sameSide(handOf(index), seatAt(lastBid));
		int doubles = 0;
		for (int i = lastBid + 1; i <= last; i++)
			if (this.bidCodes[i] == DOUBLE)
				doubles = 1;
			else if (this.bidCodes[i] == REDOUBLE)
				doubles = 2;
		if (call == DOUBLE)
			return opponents && doubles == 0;
		if (call == REDOUBLE)
			return !opponents && doubles == 1;
		return false;
	}

	/** makes the call for the seat to act */
	public void applyCall(byte call) {
		if (this.lastBidIndex + 1 >= MAX_CALLS)
			return;
		this.bidCodes[++this.lastBidIndex] = call;
		this.bidFlags[this.lastBidIndex] = false;
	}

	public boolean isAlertAt(int index) {
		return index >= 0 && index <= this.lastBidIndex && this.bidFlags[index];
	}

	public void setAlert(int index, boolean alert) {
		if (index >= 0 && index < MAX_CALLS)
			this.bidFlags[index] = alert;
	}

	/** the final contract call, -1 while there is none */
	public byte contract() {
		return lastBidBefore(this.lastBidIndex + 1);
	}

	/** the contract call the table shows and sends: 99 for a board passed out by all four, -1 while there is none */
	public byte getBidCode() {
		return isFinished() && contract() == -1 ? PASS : contract();
	}

	/** the declarer: the first of the declaring side to name the strain of the contract */
	public byte declarer() {
		int last = lastBidIndexBefore(this.lastBidIndex + 1);
		if (last < 0)
			return -1;
		byte strain = suitOf(this.bidCodes[last]);
		for (int i = last % 2; i <= last; i += 2)
			if (isSuitCall(this.bidCodes[i]) && suitOf(this.bidCodes[i]) == strain)
				return seatAt(i);
		return seatAt(last);
	}

	/** the strain of the contract, 4 for notrump, -1 without a contract */
	public byte trumpSuit() {
		return suitOf(contract());
	}

	/** 0 undoubled, 1 doubled, 2 redoubled */
	public byte doubleState() {
		int last = lastBidIndexBefore(this.lastBidIndex + 1);
		byte state = 0;
		if (last < 0)
			return state;
		for (int i = last + 1; i <= this.lastBidIndex; i++)
			if (this.bidCodes[i] == DOUBLE)
				state = 1;
			else if (this.bidCodes[i] == REDOUBLE)
				state = 2;
		return state;
	}

	/** the cards a seat was dealt */
	public byte[] dealtHand(int seat) {
		return this.deal.hands[seat];
	}

	/** the number of cards of a suit in the seat's dealt hand */
	public int suitLength(int seat, int suit) {
		if (!isValidSeat(seat) || !isSuit(suit))
			return 0;
		return suitsOf(this.deal.hands[seat])[suit];
	}

	/** high-card points of the seat's dealt hand (A 4, K 3, Q 2, J 1) */
	public int hcp(int seat) {
		int points = 0;
		if (!isValidSeat(seat))
			return 0;
		for (byte card : this.deal.hands[seat]) {
			int rank = rankOfCard(card);
			if (rank >= 9)
				points += rank - 8;
		}
		return points;
	}

	/** the shape of the seat's hand, the suit lengths from the longest down, such as "5-4-3-1" */
	public String shapeOf(int seat) {
		byte[] lengths = suitsOf(isValidSeat(seat) ? this.deal.hands[seat] : null);
		java.util.Arrays.sort(lengths);
		return lengths[3] + "-" + lengths[2] + "-" + lengths[1] + "-" + lengths[0];
	}

	// ---------------------------------------------------------------- auction queries

	/**
	 * The chooser's bidIndex: the index of the last call made, -1 before the first call (the
	 * first commit's currentBid / bidCount / currentIndex). The seat to call is handOf(bidIndex),
	 * its partner's last call is at bidIndex - 1, its own at bidIndex - 3.
	 */
	public byte currentIndex() {
		return (byte) this.lastBidIndex;
	}

	/** the index of the call to be made next */
	public byte nextIndex() {
		return (byte) (this.lastBidIndex + 1);
	}

	/** the seat that acts after the call at the index: handOf(currentIndex()) is the seat to call */
	public byte handOf(int index) {
		return seatAt(index + 1);
	}

	/** the strain of the call at an auction index, -1 when it is no contract call */
	public byte strainAt(int index) {
		return suitOf(bidAt(index));
	}

	/** the level of the call at an auction index, 0 when it is no contract call */
	public byte levelAt(int index) {
		return levelOf(bidAt(index));
	}

	public boolean isPassAt(int index) {
		return bidAt(index) == PASS;
	}

	public boolean isDoubleAt(int index) {
		return bidAt(index) == DOUBLE;
	}

	/** true when the call at the index interferes: a contract call, double or redouble, not a pass */
	public boolean isInterferenceAt(int index) {
		return isSpecialBid(bidAt(index));
	}

	/** true when the call at the index names a suit its bidder's partner bid before */
	public boolean isRaiseAt(int index) {
		byte suit = strainAt(index);
		return isSuit(suit) && hasBidSuit(partnerOf(seatAt(index)), suit, index);
	}

	/** true when the call was made at some index up to and including the index given */
	public boolean hasCallBefore(int call, int index) {
		for (int i = Math.min(index, this.lastBidIndex); i >= 0; i--)
			if (this.bidCodes[i] == call)
				return true;
		return false;
	}

	/** true when the call at the index was made by the side that opened the bidding */
	public boolean isOpenerSide(int index) {
		int opening = openingIndex();
		return opening >= 0 && isSameSide(index, opening);
	}

	/** true while no contract call is made: the seat to call is the opener */
	public boolean isOpener() {
		return openingIndex() < 0;
	}

	/** true when the partner of the seat to call made the opening bid: the seat to call responds */
	public boolean isResponder() {
		return hasOpened(partnerOf(currentSeat()));
	}

	/** true when an opponent of the seat to call made the opening bid: the chooser's competitive bidding */
	public boolean isCompetitive() {
		return openingIndex() >= 0 && !isOpenerSide(nextIndex());
	}

	/** true when the call at the index names a suit no seat named before it */
	public boolean isNewSuitAt(int index) {
		byte suit = strainAt(index);
		return isSuit(suit) && !suitsBid(index - 1, 4).contains(Byte.valueOf(suit));
	}

	/** true when the call at the index is a contract call */
	public boolean hasBidAt(int index) {
		return isSuitCall(bidAt(index));
	}

	/** the call offset places from the last one: 0 is the last call made, -1 the partner's */
	public byte recentCall(int offset) {
		return bidAt(currentIndex() + offset);
	}

	/** true when the calls at the two indexes were made by the same partnership */
	public boolean isSameSide(int index, int other) {
		return sameSide(seatAt(index), seatAt(other));
	}

	/** true when the calls at the two indexes are contract calls at the same level */
	public boolean sameLevelAt(int index, int other) {
		return sameLevel(bidAt(index), bidAt(other));
	}

	/** true when the calls at the two indexes are contract calls in the same strain */
	public boolean sameStrainAt(int index, int other) {
		return sameStrain(bidAt(index), bidAt(other));
	}

	/** true when the call at the index is one of the calls given */
	public boolean bidIsOneOf(int index, byte... calls) {
		byte call = bidAt(index);
		for (byte c : calls)
			if (c == call)
				return true;
		return false;
	}

	/** true when the calls given, in auction order, are the calls that end at the index */
	public boolean matchesCalls(int index, byte... calls) {
		int first = index - calls.length + 1;
		for (int k = 0; k < calls.length; k++)
			if (first + k < 0 || bidAt(first + k) != calls[k])
				return false;
		return true;
	}

	/** the levels the call at the index jumps over the cheapest bid of its strain, see jumpOver */
	public int jumpAt(int index) {
		return jumpOver(lastBidBefore(index), bidAt(index));
	}

	/**
	 * The level of the cheapest contract call still open: 1 before any bid and while 1NT is open,
	 * -1 after 7NT (BidEvaluator's seat2, which the competitive chooser tests for the one level).
	 */
	public byte cheapestLevel() {
		byte call = cheapestBid(0, 4);
		return call == -1 ? -1 : levelOf(call);
	}

	/**
	 * The cheapest bid of a strain above the last contract call so far, raised by jump levels;
	 * -1 when that would be above seven.
	 */
	public byte cheapestBid(int jump, int strain) {
		if (!isStrain(strain))
			return -1;
		byte last = lastBidBefore(nextIndex());
		int level = 1;
		if (isSuitCall(last))
			level = last / 10 + (strain > last % 10 ? 0 : 1);
		return makeBid(level + jump, strain);
	}

	/** the index of the opening bid (the first contract call), -1 while there is none */
	public int openingIndex() {
		for (int i = 0; i <= this.lastBidIndex; i++)
			if (isSuitCall(this.bidCodes[i]))
				return i;
		return -1;
	}

	/** true when the seat has made a contract call before the auction index */
	public boolean hasBidBefore(int seat, int index) {
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (seatAt(i) == seat && isSuitCall(this.bidCodes[i]))
				return true;
		return false;
	}

	/** the strains the seat has bid before the auction index, most recent first, without repeats */
	public LinkedList suitsBidBy(int seat, int index) {
		LinkedList suits = new LinkedList();
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (seatAt(i) == seat && isSuitCall(this.bidCodes[i]) && !suits.contains(suitOf(this.bidCodes[i])))
				suits.add(Byte.valueOf(suitOf(this.bidCodes[i])));
		return suits;
	}

	/** true when no contract call was made before the auction index */
	public boolean isAllPass(int index) {
		return lastBidBefore(index) == -1;
	}

	/** true when the seat made the opening bid */
	public boolean hasOpened(int seat) {
		int opening = openingIndex();
		return opening >= 0 && seatAt(opening) == seat;
	}

	/** true when the auction was opened (a contract call made) before the index */
	public boolean isOpenedAt(int index) {
		return lastBidBefore(index) != -1;
	}

	/** true when the call at the index is a contract call: the chooser's test that the right-hand opponent bid over partner */
	public boolean isOpened(int index) {
		return hasBidAt(index);
	}

	/** true when the call at the index is the opening bid */
	public boolean isOpeningAt(int index) {
		return index >= 0 && openingIndex() == index;
	}

	/** true when the seat named the suit in a contract call before the auction index */
	public boolean hasBidSuit(int seat, int suit, int index) {
		return suitsBidBy(seat, index).contains(Byte.valueOf((byte) suit));
	}

	/** true when the seat holds three cards of the suit, or four when fourCards is set */
	public boolean hasFitWith(int seat, int suit, boolean fourCards) {
		return suitLength(seat, suit) >= (fourCards ? 4 : 3);
	}

	/** true when both partnerships made a contract call up to and including the auction index */
	public boolean isContested(int index) {
		boolean[] sides = new boolean[2];
		for (int i = Math.min(index, this.lastBidIndex); i >= 0; i--)
			if (isSuitCall(this.bidCodes[i]))
				sides[seatAt(i) % 2] = true;
		return sides[0] && sides[1];
	}

	/** true when a contract call stands strictly between the two auction indexes */
	public boolean hasBidBetween(int from, int to) {
		for (int i = Math.min(from, to) + 1; i < Math.max(from, to); i++)
			if (hasBidAt(i))
				return true;
		return false;
	}

	/**
	 * The suits (0..3, most recent first, no repeats) named in contract calls up to and including
	 * the auction index, by seats related to the seat at that index: 0 the seat itself, 1 its
	 * partner, 2 the opponents, 3 its partnership, 4 or more every seat.
	 */
	public LinkedList<Byte> suitsBid(int index, int who) {
		LinkedList<Byte> suits = new LinkedList<Byte>();
		byte seat = seatAt(index);
		for (int i = Math.min(index, this.lastBidIndex); i >= 0; i--) {
			byte bidder = seatAt(i);
			boolean related = who == 0 ? bidder == seat : who == 1 ? bidder == partnerOf(seat)
					: who == 2 ? !sameSide(bidder, seat) : who == 3 ? sameSide(bidder, seat) : true;
			byte suit = suitOf(this.bidCodes[i]);
			if (related && isSuit(suit) && !suits.contains(Byte.valueOf(suit)))
				suits.add(Byte.valueOf(suit));
		}
		return suits;
	}

	/** true when the call at the auction index was made by an opponent of the seat to call next */
	public boolean isOpponentAt(int index) {
		return !isSameSide(index, nextIndex());
	}

	/** true when the call at the index is a bid, double or redouble by an opponent of the seat to call: interference */
	public boolean isOpponentBid(int index) {
		return isInterferenceAt(index) && isOpponentAt(index);
	}

	/** true when an opponent of the seat after the index made a contract call up to the index */
	public boolean hasOpponentBid(int index) {
		for (int i = Math.min(index, this.lastBidIndex); i >= 0; i--)
			if (!sameSide(seatAt(i), handOf(index)) && hasBidAt(i))
				return true;
		return false;
	}

	// ---------------------------------------------------------------- hand evaluation

	/** true when the seat has a stopper (see hasStopper) in every suit of the list */
	public boolean stopsAll(int seat, LinkedList suits, boolean loose) {
		for (Object suit : suits)
			if (!hasStopper(seat, ((Byte) suit).byteValue(), loose))
				return false;
		return true;
	}

	/** the longer of two suits in the seat's hand, the first on equal length */
	public byte longerSuit(int seat, int first, int second) {
		return (byte) (suitLength(seat, second) > suitLength(seat, first) ? second : first);
	}

	/** true when the seat's side is vulnerable (deal vulnerability 0 none, 1 N-S, 2 E-W, 3 both) */
	public boolean isVulnerable(int seat) {
		byte v = this.deal.vulnerability;
		return v == 3 || v == 1 && seat % 2 == 0 || v == 2 && seat % 2 == 1;
	}

	/** true when the seat has a suit of exactly one card */
	public boolean hasSingleton(int seat) {
		return suitLength(seat, suitByRank(seat, 4)) == 1 || suitLength(seat, suitByRank(seat, 3)) == 1;
	}

	/** true when the seat has a void */
	public boolean hasVoid(int seat) {
		return suitLength(seat, suitByRank(seat, 4)) == 0;
	}

	/** true when the seat holds at least length cards in a major */
	public boolean hasMajorLength(int seat, int length) {
		return suitLength(seat, 2) >= length || suitLength(seat, 3) >= length;
	}

	/** true when the seat holds at least length cards in a minor */
	public boolean hasLongMinor(int seat, int length) {
		return suitLength(seat, 0) >= length || suitLength(seat, 1) >= length;
	}

	/** how many of the honors (rank letters such as "AK") the seat holds in the suit */
	public int countHonors(int seat, int suit, String honors) {
		int held = 0;
		if (!isValidSeat(seat) || !isSuit(suit))
			return 0;
		for (int i = 0; i < honors.length(); i++)
			if (holdsRank(seat, suit, honors.charAt(i)))
				held++;
		return held;
	}

	/** controls: two for each ace, one for each king */
	public int countControls(int seat) {
		return 2 * countRank(seat, 'A') + countRank(seat, 'K');
	}

	/** the flat shape 4-3-3-3 */
	public boolean isFlat(int seat) {
		return shapeOf(seat).equals("4-3-3-3");
	}

	/** true when the seat's high-card points lie between low and high, each end included when its flag is set */
	public boolean hasPointsRange(int seat, int low, boolean lowIncluded, int high, boolean highIncluded) {
		int points = hcp(seat);
		return (lowIncluded ? points >= low : points > low) && (highIncluded ? points <= high : points < high);
	}

	/** true when the seat holds four cards of the suit, or five when fiveCards is set */
	public boolean hasSuit(int seat, int suit, boolean fiveCards) {
		return suitLength(seat, suit) >= (fiveCards ? 5 : 4);
	}

	/** a strong hand: 16 or more high-card points, counting length points too when withLength is set */
	public boolean isStrong(int seat, boolean withLength) {
		return hcp(seat) + (withLength ? distributionPoints(seat, -1) : 0) >= 16;
	}

	/** a three-suited shape: 4-4-4-1 or 5-4-4-0 */
	public boolean isThreeSuited(int seat) {
		String shape = shapeOf(seat);
		return shape.equals("4-4-4-1") || shape.equals("5-4-4-0");
	}

	/** the number of cards of a suit given by its letter ('C', 'D', 'H', 'S') in the seat's hand */
	public int suitLength(int seat, char letter) {
		return suitLength(seat, "CDHS".indexOf(letter));
	}

	/** how many cards of the rank ('A', 'K', ..., '2') the seat holds */
	public int countRank(int seat, char rank) {
		int count = 0;
		if (!isValidSeat(seat))
			return 0;
		for (byte card : this.deal.hands[seat])
			if (card >= 0 && Deck.numFaces[card] == rank)
				count++;
		return count;
	}

	/** true when the seat holds the card of the rank letter in the suit */
	private boolean holdsRank(int seat, int suit, char rank) {
		for (byte card : this.deal.hands[seat])
			if (card >= 0 && suitIndexOf(card) == suit && Deck.numFaces[card] == rank)
				return true;
		return false;
	}

	/** true when the seat holds at least count of the honors (rank letters such as "AKQ") in the suit */
	public boolean hasHonors(int seat, int suit, String honors, int count) {
		if (!isValidSeat(seat) || !isSuit(suit))
			return false;
		int held = 0;
		for (int i = 0; i < honors.length(); i++)
			if (holdsRank(seat, suit, honors.charAt(i)))
				held++;
		return held >= count;
	}

	public boolean hasHonors(int seat, char letter, String honors, int count) {
		return hasHonors(seat, "CDHS".indexOf(letter), honors, count);
	}

	/** high-card points of the seat in the suits given */
	public int pointsIn(int seat, byte[] suits) {
		int points = 0;
		if (!isValidSeat(seat))
			return 0;
		for (byte card : this.deal.hands[seat])
			for (byte suit : suits)
				if (card >= 0 && suitIndexOf(card) == suit && rankOfCard(card) >= 9)
					points += rankOfCard(card) - 8;
		return points;
	}

	/**
	 * Suit quality: the spec holds pairs (length, points), true when the suit has at least one
	 * such length with at least those high-card points in it; a last single value is a length
	 * that is enough alone. For example 5, 3, 6 means five cards with three points, or six cards.
	 */
	public boolean hasSuitQuality(int seat, int suit, int... spec) {
		int length = suitLength(seat, suit);
		int points = isSuit(suit) ? pointsIn(seat, new byte[]{(byte) suit}) : 0;
		for (int k = 0; k < spec.length; k += 2) {
			if (k + 1 >= spec.length)
				return length >= spec[k];
			if (length >= spec[k] && points >= spec[k + 1])
				return true;
		}
		return false;
	}

	/** the suit of the n-th greatest length (1 the longest); of equal lengths the higher suit comes first */
	public byte suitByRank(int seat, int n) {
		if (!isValidSeat(seat) || n < 1 || n > 4)
			return -1;
		byte[] lengths = suitsOf(this.deal.hands[seat]);
		byte[] order = {3, 2, 1, 0};
		for (int i = 1; i < 4; i++)
			for (int j = i; j > 0 && lengths[order[j]] > lengths[order[j - 1]]; j--) {
				byte t = order[j];
				order[j] = order[j - 1];
				order[j - 1] = t;
			}
		return order[n - 1];
	}

	/** true when the longest suit has at least first cards and the second longest at least second */
	public boolean hasTwoSuits(int seat, int first, int second) {
		return suitLength(seat, suitByRank(seat, 1)) >= first && suitLength(seat, suitByRank(seat, 2)) >= second;
	}

	/** true when some suit of the seat has at least length cards */
	public boolean hasSuitOfLength(int seat, int length) {
		return suitLength(seat, suitByRank(seat, 1)) >= length;
	}

	/** balanced: 4-3-3-3, 4-4-3-2 or 5-3-3-2; with semi set also 5-4-2-2 and 6-3-2-2 */
	public boolean isBalanced(int seat, boolean semi) {
		String shape = shapeOf(seat);
		if (shape.equals("4-3-3-3") || shape.equals("4-4-3-2") || shape.equals("5-3-3-2"))
			return true;
		return semi && (shape.equals("5-4-2-2") || shape.equals("6-3-2-2"));
	}

	/**
	 * A stopper in the suit: the ace, K-x, Q-x-x or J-x-x-x; with loose set a guard one card
	 * shorter (K, Q-x, J-x-x) also counts.
	 */
	public boolean hasStopper(int seat, int suit, boolean loose) {
		if (!isValidSeat(seat) || !isSuit(suit))
			return false;
		int length = suitLength(seat, suit);
		int extra = loose ? 1 : 0;
		return holdsRank(seat, suit, 'A') || holdsRank(seat, suit, 'K') && length + extra >= 2
				|| holdsRank(seat, suit, 'Q') && length + extra >= 3 || holdsRank(seat, suit, 'J') && length + extra >= 4;
	}

	public boolean hasStopper(int seat, char letter, boolean loose) {
		return hasStopper(seat, "CDHS".indexOf(letter), loose);
	}

	/** losing-trick count: per suit the missing A, K, Q among the first three cards */
	public float loserCount(int seat) {
		float losers = 0;
		for (int suit = 0; suit < 4; suit++) {
			int length = suitLength(seat, suit);
			String top = "AKQ";
			for (int i = 0; i < Math.min(3, length); i++)
				if (!holdsRank(seat, suit, top.charAt(i)))
					losers++;
		}
		return losers;
	}

	/**
	 * Distribution points with the strain as trumps: 3 for a void, 2 for a singleton and 1 for
	 * a doubleton in the other suits; in notrump (or without a strain) 1 for each card over four
	 * in a suit.
	 */
	public int distributionPoints(int seat, int strain) {
		int points = 0;
		for (int suit = 0; suit < 4; suit++) {
			int length = suitLength(seat, suit);
			if (!isSuit(strain))
				points += Math.max(0, length - 4);
			else if (suit != strain && length < 3)
				points += 3 - length;
		}
		return points;
	}

	// ---------------------------------------------------------------- play

	/** the seat that leads to a trick: the declarer's left for the first, else the last winner */
	public byte leaderOf(int trick) {
		if (trick <= 0)
			return leftOf(declarer());
		byte winner = this.trickWinners[Math.min(trick, 13) - 1];
		return winner >= 0 ? winner : -1;
	}

	/** the card a seat played to a trick, -1 for none */
	public byte trickCard(int seat, int trick) {
		if (!isValidSeat(seat) || trick < 0 || trick >= 13)
			return -1;
		return this.playedCards[trick][seat];
	}

	/** index of the last card played, -1 before the opening lead */
	public int playedCount() {
		return this.playedCount;
	}

	public void setPlayedCount(int count) {
		this.playedCount = count;
	}

	// ---------------------------------------------------------------- card play (table and robot player)
	// hands[] holds the cards still in each hand, played cards removed and the rest packed to the
	// front; playedCards, trickWinners, teamCounts and playedCount follow the play. The robot
	// (ClientBase) searches on a copy with playCard and undo.

	/** the contract the server settled at the end of the auction: declarer, call and double */
	public byte settledDeclarer = -1;
	public byte settledContract = -1;
	public byte settledDouble = -1;

	/** the declarer's left-hand opponent, who makes the opening lead; -1 without a contract */
	public byte openingLeader() {
		byte declarer = declarer();
		return declarer < 0 ? -1 : leftOf(declarer);
	}

	/** the declarer's partner; -1 without a contract */
	public byte dummy() {
		byte declarer = declarer();
		return declarer < 0 ? -1 : partnerOf(declarer);
	}

	/** the trick being played, which is the number of finished tricks (13 after the last one) */
	public byte trickIndex() {
		return (byte) Math.min(13, (this.playedCount + 1) / 4);
	}

	/** the cards each hand is dealt */
	public int totalCards() {
		return 13;
	}

	/** the seat to play the next card, -1 after the last trick */
	public byte seatToPlay() {
		int trick = trickIndex();
		if (trick >= 13)
			return -1;
		byte leader = leaderOf(trick);
		if (leader < 0)
			return -1;
		return (byte) ((leader + (this.playedCount + 1) % 4) % 4);
	}

	/** true when the next card opens a trick */
	public boolean isOnLead() {
		return (this.playedCount + 1) % 4 == 0;
	}

	/** true when the third card of the trick is to be played */
	public boolean isThirdHand() {
		return (this.playedCount + 1) % 4 == 2;
	}

	/** the card led to the current trick, -1 while the trick is empty */
	public byte leadCard() {
		if (isOnLead())
			return -1;
		int trick = trickIndex();
		return trickCard(leaderOf(trick), trick);
	}

	/** the suit led to the current trick, -1 while the trick is empty */
	public byte ledSuit() {
		return suitIndexOf(leadCard());
	}

	/** the suit led to a trick, -1 when no card has been led to it */
	public byte trickSuit(int trick) {
		if (trick < 0 || trick >= 13)
			return -1;
		return suitIndexOf(trickCard(leaderOf(trick), trick));
	}

	/** the card played at a play index (0 is the opening lead), -1 when not played yet */
	public byte cardAtIndex(int index) {
		if (index < 0 || index > this.playedCount)
			return -1;
		return trickCard(playedAtIndex(index), index / 4);
	}

	/** the seat that played the card at a play index */
	public byte playedAtIndex(int index) {
		return (byte) ((leaderOf(index / 4) + index % 4) % 4);
	}

	/** the last card played, -1 before the opening lead */
	public byte lastCard() {
		return cardAtIndex(this.playedCount);
	}

	public int remainingTricks() {
		return 13 - trickIndex();
	}

	/** true while the auction has ended in a contract and tricks remain */
	public boolean isInPlay() {
		return isFinished() && contract() != -1 && trickIndex() < 13;
	}

	/** true while the seat to play follows a card already led to the trick (the discard rules' test) */
	public boolean canPlayCard() {
		return isInPlay() && !isOnLead();
	}

	public boolean isGameOver() {
		return trickIndex() >= 13;
	}

	/** true once the opening lead is made, when the dummy is face up */
	public boolean isOpenDummy() {
		return contract() != -1 && this.playedCount >= 0;
	}

	/** true when cards are dealt */
	public boolean hasDeal() {
		for (byte[] hand : this.hands)
			for (byte card : hand)
				if (card >= 0)
					return true;
		return false;
	}

	/** true when the seat to play is the declarer or the dummy */
	public boolean isDeclarerTurn() {
		return sameSide(seatToPlay(), declarer());
	}

	public boolean isDefenderTurn() {
		return isValidSeat(seatToPlay()) && isValidSeat(declarer()) && !sameSide(seatToPlay(), declarer());
	}

	/** true for the declarer and the dummy */
	public boolean isLeadingSide(int seat) {
		return sameSide(seat, declarer());
	}

	/** tricks the side to play still needs: the contract for the declarer's side, the set for the defenders */
	public int targetTricks() {
		byte seat = seatToPlay();
		if (!isValidSeat(seat) || !isSuitCall(contract()))
			return 0;
		int declarerTarget = levelOf(contract()) + 6;
		if (sameSide(seat, declarer()))
			return declarerTarget - this.teamCounts[seat % 2];
		return 14 - declarerTarget - this.teamCounts[seat % 2];
	}

	// ---------------------------------------------------------------- holdings during play

	/** the cards of a suit the seat still holds */
	public int suitCount(int seat, int suit) {
		if (!isValidSeat(seat))
			return 0;
		return countInSuit(this.hands[seat], suit);
	}

	public boolean isVoid(int seat, int suit) {
		return suitCount(seat, suit) == 0;
	}

	/** the cards the seat still holds */
	public int cardCountOf(int seat) {
		int count = 0;
		if (isValidSeat(seat))
			for (byte card : this.hands[seat])
				if (card >= 0)
					count++;
		return count;
	}

	/** the cards the seat holds in the listed suits */
	public int countInSuit(int seat, byte[] suits) {
		int count = 0;
		for (byte suit : suits)
			count += suitCount(seat, suit);
		return count;
	}

	/** the n-th highest card (1 the top) the seat holds in the suit, -1 when it holds fewer */
	public byte cardWith(int seat, int suit, int n) {
		if (!isValidSeat(seat) || n < 1)
			return -1;
		byte[] cards = cardsOfSuit(this.hands[seat], suit);
		return n <= cards.length ? cards[n - 1] : -1;
	}

	public byte highestCard(int seat, int suit) {
		return cardWith(seat, suit, 1);
	}

	public byte lowestCard(int seat, int suit) {
		return cardWith(seat, suit, suitCount(seat, suit));
	}

	/** the first card of the rank letter the seat holds, -1 when none */
	public byte rankCard(int seat, char rank) {
		if (isValidSeat(seat))
			for (byte card : this.hands[seat])
				if (card >= 0 && Deck.numFaces[card] == rank)
					return card;
		return -1;
	}

	/** the seat's holding in the suit as a pattern such as "AQX" (see holdingOf) */
	public String holdingString(int seat, int suit, int detail) {
		return isValidSeat(seat) ? holdingOf(this.hands[seat], suit, detail) : "";
	}

	/** cards of the suit played by all seats from the given trick on */
	public int holdingCount(int suit, int fromTrick) {
		int count = 0;
		for (byte seat = 0; seat < 4; seat++)
			count += cardsLeft(seat, suit, fromTrick);
		return count;
	}

	/** cards of the suit the seat has played from the given trick on */
	public int cardsLeft(int seat, int suit, int fromTrick) {
		int count = 0;
		for (int trick = Math.max(0, fromTrick); trick < 13; trick++)
			if (suitIndexOf(trickCard(seat, trick)) == suit)
				count++;
		return count;
	}

	/** the share (0 to 1) of the suit's unplayed cards held by the partnership (0 or 1) */
	public float fitRatio(int side, int suit) {
		int all = 0;
		int ours = 0;
		for (byte seat = 0; seat < 4; seat++) {
			int count = suitCount(seat, suit);
			all += count;
			if (seat % 2 == side)
				ours += count;
		}
		return all == 0 ? 0.0F : (float) ours / all;
	}

	/** the first suit the seat holds, trying from the given suit upward; -1 for an empty hand */
	public byte defaultCard(int seat, int fromSuit) {
		for (int i = 0; i < 4; i++) {
			byte suit = (byte) ((fromSuit + i) % 4);
			if (!isVoid(seat, suit))
				return suit;
		}
		return -1;
	}

	/** true when no unplayed card of the card's suit ranks above it */
	public boolean isTopCard(int card) {
		if (card < 0 || card >= Deck.DECL)
			return false;
		for (byte[] hand : this.hands)
			for (byte other : hand)
				if (other >= 0 && suitIndexOf(other) == suitIndexOf(card) && Deck.bytFaces[other] > Deck.bytFaces[card])
					return false;
		return true;
	}

	/** true when the seat's best card of the suit is its top unplayed card */
	public boolean isSafeSuit(int seat, int suit) {
		return isTopCard(highestCard(seat, suit));
	}

	/** true when the seat holds the top unplayed card of some suit */
	public boolean hasEntry(int seat) {
		for (byte suit = 0; suit < 4; suit++)
			if (isSafeSuit(seat, suit))
				return true;
		return false;
	}

	/** true when the first seat's best card of the suit beats the second seat's best */
	public boolean hasHigherHonor(int seat, int other, int suit) {
		byte mine = highestCard(seat, suit);
		byte theirs = highestCard(other, suit);
		return mine >= 0 && (theirs < 0 || Deck.bytFaces[mine] > Deck.bytFaces[theirs]);
	}

	/** true when the seat holds an honor (jack or better) outside the suit */
	public boolean hasHonorsOutSuit(int seat, int suit) {
		if (isValidSeat(seat))
			for (byte card : this.hands[seat])
				if (card >= 0 && suitIndexOf(card) != suit && Deck.bytFaces[card] >= 11)
					return true;
		return false;
	}

	/**
	 * true when the seat's best card of the suit beats every card the other seat holds there; with
	 * trumps counted, a void other seat that can ruff makes it false
	 */
	public boolean isUnbeatable(int seat, int other, int suit, boolean countTrumps) {
		byte mine = highestCard(seat, suit);
		if (mine < 0)
			return false;
		if (isVoid(other, suit))
			return !countTrumps || !isSuit(trumpSuit()) || isVoid(other, trumpSuit());
		return Deck.bytFaces[mine] > Deck.bytFaces[highestCard(other, suit)];
	}

	/** true when an opponent of the seat is winning the current trick by ruffing a side suit */
	public boolean isTrumped(int seat) {
		byte best = winningCard();
		byte led = ledSuit();
		if (best < 0 || !isSuit(trumpSuit()) || led == trumpSuit() || suitIndexOf(best) != trumpSuit())
			return false;
		return !sameSide(seat, bestSeatOf(trickIndex()));
	}

	/** true when the seat has no trump left in a suit contract */
	public boolean isVoidOf(int seat) {
		return isSuit(trumpSuit()) && isVoid(seat, trumpSuit());
	}

	/** true when the seat holds exactly one card of the suit led to the current trick */
	public boolean isSingletonOf(int seat) {
		byte suit = ledSuit();
		return suit >= 0 && suitCount(seat, suit) == 1;
	}

	/** true when no other seat than the one to play (or no seat at all, with own set) holds the suit */
	public boolean isSuitGone(int suit, boolean countOwn) {
		byte own = seatToPlay();
		for (byte seat = 0; seat < 4; seat++)
			if ((countOwn || seat != own) && !isVoid(seat, suit))
				return false;
		return true;
	}

	/** true when the seat's partner has no card of the suit left to reach */
	public boolean isLocked(int seat, int suit) {
		return isVoid(partnerOf(seat), suit);
	}

	/** true when the seat still holds the suit named by its letter */
	public boolean isHeld(int seat, char letter) {
		int suit = "CDHS".indexOf(letter);
		return suit >= 0 && !isVoid(seat, suit);
	}

	/** puts the seat's remaining cards back in hand order */
	public void markSuitKnown(int seat) {
		if (isValidSeat(seat))
			sortHand(this.hands[seat]);
	}

	/** sorts every hand again after its cards were rewritten, packing the empty slots to the end */
	public void refreshCounts() {
		for (byte[] hand : this.hands)
			sortHand(hand);
	}

	/** false only when the other seat is out of the suit */
	public boolean canHold(int seat, int other, int suit) {
		return !isVoid(other, suit);
	}

	/** true when the two cards of one suit have no unplayed card between them (trick cards count as played unless told) */
	public boolean areEquivalent(int card, int other, boolean tableCardsPlayed) {
		if (card < 0 || other < 0 || suitIndexOf(card) != suitIndexOf(other))
			return false;
		int low = Math.min(Deck.bytFaces[card], Deck.bytFaces[other]);
		int high = Math.max(Deck.bytFaces[card], Deck.bytFaces[other]);
		for (byte c = 0; c < Deck.DECL; c++)
			if (suitIndexOf(c) == suitIndexOf(card) && Deck.bytFaces[c] > low && Deck.bytFaces[c] < high
					&& (isHeldByAnyone(c) || !tableCardsPlayed && isOnTable(c)))
				return false;
		return true;
	}

	private boolean isHeldByAnyone(byte card) {
		for (byte[] hand : this.hands)
			for (byte c : hand)
				if (c == card)
					return true;
		return false;
	}

	private boolean isOnTable(byte card) {
		int trick = trickIndex();
		if (trick >= 13 || isOnLead())
			return false;
		for (byte seat = 0; seat < 4; seat++)
			if (this.playedCards[trick][seat] == card)
				return true;
		return false;
	}

	/** the table lookups apply to the trick being played only */
	public boolean canCheck(int trick) {
		return trick >= 0 && trick < 13 && trick == trickIndex();
	}

	/**
	 * The cards of one suit in all four hands and on the table in the trick being played, ace
	 * first: [0] the card, [1] the seat holding or having played it. A suit led to the trick has
	 * its led card here, so the layout of a suit led is never empty.
	 */
	public byte[][] handFor(int suit) {
		byte[] cards = new byte[13];
		byte[] seats = new byte[13];
		int n = 0;
		for (int face = 14; face >= 2; face--)
			for (byte seat = 0; seat < 4; seat++)
				for (int i = 0; i <= 13; i++) {
					byte card = i < 13 ? this.hands[seat][i] : trickCard(seat, trickIndex());
					if (card >= 0 && suitIndexOf(card) == suit && Deck.bytFaces[card] == face) {
						cards[n] = card;
						seats[n++] = seat;
					}
				}
		if (n == 0)
			return null;
		byte[][] layout = new byte[2][n];
		System.arraycopy(cards, 0, layout[0], 0, n);
		System.arraycopy(seats, 0, layout[1], 0, n);
		return layout;
	}

	// ---------------------------------------------------------------- legal cards and tricks

	/** true when the seat holds the card and it follows the suit led (or the seat is out of it) */
	public boolean isPlayable(int card, int seat) {
		if (card < 0 || card >= Deck.DECL || !isValidSeat(seat))
			return false;
		boolean held = false;
		for (byte c : this.hands[seat])
			if (c == card)
				held = true;
		if (!held)
			return false;
		byte led = ledSuit();
		return led < 0 || suitIndexOf(card) == led || isVoid(seat, led);
	}

	/** the card when the seat to play may play it, otherwise -1 */
	public byte legalizeCard(int card) {
		return isPlayable(card, seatToPlay()) ? (byte) card : -1;
	}

	/** the seat winning the trick so far (the leader while it is empty) */
	private byte bestSeatOf(int trick) {
		byte leader = leaderOf(trick);
		byte best = leader;
		for (int i = 1; i < 4 && leader >= 0; i++) {
			byte seat = (byte) ((leader + i) % 4);
			byte card = trickCard(seat, trick);
			if (card >= 0 && beats(trickCard(best, trick), card, trumpSuit()))
				best = seat;
		}
		return best;
	}

	/** the card now winning the current trick, -1 while it is empty */
	private byte winningCard() {
		if (isOnLead())
			return -1;
		int trick = trickIndex();
		return trickCard(bestSeatOf(trick), trick);
	}

	/** true when the card, played now by the seat, would win the trick so far */
	public boolean canBeatWith(int seat, int card) {
		return isPlayable(card, seat) && beats(winningCard(), card, trumpSuit());
	}

	/** the lowest card of the seat to play that wins the trick so far, -1 when none does */
	public byte cheapestCard() {
		byte seat = seatToPlay();
		if (!isValidSeat(seat) || isOnLead())
			return -1;
		byte cheapest = -1;
		for (byte card : this.hands[seat])
			if (canBeatWith(seat, card) && (cheapest < 0 || cardOrder(card) < cardOrder(cheapest)))
				cheapest = card;
		return cheapest;
	}

	/** orders cards by trump first, then face, so the lowest winning card is found */
	private int cardOrder(byte card) {
		return (suitIndexOf(card) == trumpSuit() ? 100 : 0) + Deck.bytFaces[card];
	}

	/** the legal cards of the seat to play, each as a one-card move {card} */
	public LinkedList candidateMoves() {
		LinkedList moves = new LinkedList();
		byte seat = seatToPlay();
		if (isValidSeat(seat))
			for (byte card : this.hands[seat])
				if (isPlayable(card, seat))
					moves.add(new byte[] {card});
		return moves;
	}

	/** {the seat that led the current trick, the seat winning it so far} */
	public byte[] ledSeats() {
		int trick = trickIndex();
		if (trick >= 13)
			return new byte[] {-1, -1};
		return new byte[] {leaderOf(trick), bestSeatOf(trick)};
	}

	/**
	 * Keeps one card of each run of equivalent cards in the moves (cards of one suit with no
	 * unplayed card of another hand between them), the highest; returns the new count.
	 */
	public byte restrictCards(int seat, byte[] moves, byte count) {
		byte kept = 0;
		for (int i = 0; i < count; i++) {
			byte card = moves[i];
			boolean covered = false;
			for (int j = 0; j < count && !covered; j++)
				if (j != i && moves[j] >= 0 && Deck.bytFaces[moves[j]] > Deck.bytFaces[card]
						&& suitIndexOf(moves[j]) == suitIndexOf(card) && areEquivalent(card, moves[j], true))
					covered = true;
			if (!covered)
				moves[kept++] = card;
		}
		for (int i = kept; i < count; i++)
			moves[i] = -1;
		return kept;
	}

	/**
	 * records a card the server reports, before the table counts it with setPlayedCount and sets
	 * the trick's winner; the table removes it from the hand itself. A fourth card counts the
	 * trick for its winner's side.
	 */
	public void recordPlay(int seat, int trick, byte card) {
		if (!isValidSeat(seat) || trick < 0 || trick >= 13)
			return;
		this.playedCards[trick][seat] = card;
		if ((this.playedCount + 2) % 4 == 0)
			this.teamCounts[bestSeatOf(trick) % 2]++;
	}

	/**
	 * Plays a card for the seat to play and closes the trick after the fourth card. A card the
	 * seat cannot play is replaced by its first legal card, so a playout always moves on.
	 */
	public void playCard(int card) {
		byte seat = seatToPlay();
		if (!isValidSeat(seat))
			return;
		if (!isPlayable(card, seat)) {
			card = -1;
			for (byte c : this.hands[seat])
				if (card < 0 && isPlayable(c, seat))
					card = c;
			if (card < 0)
				return;
		}
		byte[] hand = this.hands[seat];
		int to = 0;
		for (int from = 0; from < hand.length; from++)
			if (hand[from] != card)
				hand[to++] = hand[from];
		while (to < hand.length)
			hand[to++] = -1;
		int trick = trickIndex();
		this.playedCards[trick][seat] = (byte) card;
		this.playedCount++;
		if (isOnLead()) {
			byte winner = bestSeatOf(trick);
			this.trickWinners[trick] = winner;
			this.teamCounts[winner % 2]++;
		}
	}

	/** takes back the last card played by playCard */
	public void undo() {
		if (this.playedCount < 0)
			return;
		int trick = this.playedCount / 4;
		byte seat = playedAtIndex(this.playedCount);
		if (this.playedCount % 4 == 3 && this.trickWinners[trick] >= 0) {
			this.teamCounts[this.trickWinners[trick] % 2]--;
			this.trickWinners[trick] = -1;
		}
		byte card = this.playedCards[trick][seat];
		this.playedCards[trick][seat] = -1;
		this.playedCount--;
		byte[] hand = this.hands[seat];
		for (int i = 0; i < hand.length; i++)
			if (hand[i] < 0) {
				hand[i] = card;
				break;
			}
		sortHand(hand);
	}

	/** copies the whole table (deal, auction and play) into the other model */
	public void copyTo(BidCodec other) {
		this.deal.copyTo(other.deal);
		for (int i = 0; i < 4; i++)
			System.arraycopy(this.hands[i], 0, other.hands[i], 0, 13);
		System.arraycopy(this.bidCodes, 0, other.bidCodes, 0, MAX_CALLS);
		System.arraycopy(this.bidFlags, 0, other.bidFlags, 0, MAX_CALLS);
		other.lastBidIndex = this.lastBidIndex;
		other.dealer = this.dealer;
		for (int i = 0; i < 13; i++)
			System.arraycopy(this.playedCards[i], 0, other.playedCards[i], 0, 4);
		System.arraycopy(this.trickWinners, 0, other.trickWinners, 0, 13);
		System.arraycopy(this.teamCounts, 0, other.teamCounts, 0, 2);
		other.playedCount = this.playedCount;
		other.settledDeclarer = this.settledDeclarer;
		other.settledContract = this.settledContract;
		other.settledDouble = this.settledDouble;
	}

	// ---------------------------------------------------------------- table panel

	/** the index of the seat's last call, -1 when it has made none */
	public byte selectSeat(int seat) {
		for (int i = this.lastBidIndex; i >= 0; i--)
			if (seatAt(i) == seat)
				return (byte) i;
		return -1;
	}

	/** -1 when the contract is not doubled, else the double (97) or redouble (98) call */
	public byte getDoubleState() {
		byte state = doubleState();
		return state == 0 ? -1 : state == 1 ? DOUBLE : REDOUBLE;
	}

	/** the vulnerability of the deal as shown on the table (0 none, 1 North-South, 2 East-West, 3 both) */
	public String getVulnerabilityText() {
		switch (this.deal.getVulnerability()) {
			case 0:
				return "None";
			case 1:
				return "N-S";
			case 2:
				return "E-W";
			default:
				return "Both";
		}
	}

	/** the declarer the server settled, else the one the auction gives */
	public byte getLevel() {
		return this.settledDeclarer >= 0 ? this.settledDeclarer : declarer();
	}

	public void setLevel(byte declarer) {
		this.settledDeclarer = declarer;
	}

	/** the contract call the server settled, else the one the auction gives */
	public byte getSuit() {
		return this.settledContract >= 0 ? this.settledContract : contract();
	}

	public void setSuit(byte contract) {
		this.settledContract = contract;
	}

	/** the double state the server settled (-1, 97 or 98), else the one the auction gives */
	public byte getDoubled() {
		return this.settledDouble >= 0 ? this.settledDouble : getDoubleState();
	}

	public void setDoubled(byte state) {
		this.settledDouble = state;
	}

	// ---------------------------------------------------------------- card codec and scoring

	/** true when the second card beats the first under the trump suit (4 or -1 for none) */
	public static boolean beats(int first, int second, int trump) {
		if (second < 0 || second >= Deck.DECL)
			return false;
		if (first < 0 || first >= Deck.DECL)
			return true;
		if (suitIndexOf(first) == suitIndexOf(second))
			return Deck.bytFaces[second] > Deck.bytFaces[first];
		return suitIndexOf(second) == trump;
	}

	/** the cards of the suit in the hand, ace first */
	private static byte[] cardsOfSuit(byte[] hand, int suit) {
		byte[] cards = new byte[countInSuit(hand, suit)];
		int n = 0;
		for (int face = 14; face >= 2; face--)
			for (byte card : hand)
				if (card >= 0 && suitIndexOf(card) == suit && Deck.bytFaces[card] == face)
					cards[n++] = card;
		return cards;
	}

	/** the cards of the suit in the hand */
	public static int countInSuit(byte[] hand, int suit) {
		int count = 0;
		if (hand != null)
			for (byte card : hand)
				if (card >= 0 && card < Deck.DECL && suitIndexOf(card) == suit)
					count++;
		return count;
	}

	/**
	 * A holding as a pattern, ace first: cards whose face value (2..14) is at least detail show
	 * their rank letter, lower cards show 'X'. Example: A Q 7 3 with detail 10 gives "AQXX".
	 */
	public static String holdingOf(byte[] hand, int suit, int detail) {
		StringBuilder holding = new StringBuilder();
		if (hand != null)
			for (byte card : cardsOfSuit(hand, suit))
				holding.append(cardPattern(card, detail));
		return holding.toString();
	}

	/** one card as in holdingOf: its rank letter, or "X" below detail; "" for no card */
	public static String cardPattern(int card, int detail) {
		if (card < 0 || card >= Deck.DECL)
			return "";
		return Deck.bytFaces[card] >= detail ? Character.toString(Deck.numFaces[card]) : "X";
	}

	/** a holding spec: a trailing '*' matches any rest, otherwise the holding must be equal */
	public static boolean matchesSpec(String spec, String holding) {
		if (spec.endsWith("*"))
			return holding.startsWith(spec.substring(0, spec.length() - 1));
		return spec.equals(holding);
	}

	/** true when the face value of the card is at least the given one */
	public static boolean containsRank(int card, int face) {
		return card >= 0 && card < Deck.DECL && Deck.bytFaces[card] >= face;
	}

	/** true for two seats of different partnerships */
	public static boolean isOpponent(int seat, int other) {
		return isValidSeat(seat) && isValidSeat(other) && seat % 2 != other % 2;
	}

	/** the suit (0 clubs .. 3 spades) named by the first letter of the text, -1 for none */
	public static byte seatOfName(String name) {
		if (name == null || name.length() == 0)
			return -1;
		return (byte) "CDHS".indexOf(Character.toUpperCase(name.charAt(0)));
	}

	/** moves the cards of the suit to the front of the hand, ace first; the others keep their order */
	public static void markSeen(byte[] hand, int suit) {
		byte[] first = cardsOfSuit(hand, suit);
		byte[] rest = new byte[hand.length - first.length];
		int n = 0;
		for (byte card : hand)
			if (card < 0 || suitIndexOf(card) != suit)
				rest[n++] = card;
		System.arraycopy(first, 0, hand, 0, first.length);
		System.arraycopy(rest, 0, hand, first.length, rest.length);
	}

	private static final int[] IMP_LIMITS = {20, 50, 90, 130, 170, 220, 270, 320, 370, 430, 500, 600, 750, 900,
			1100, 1300, 1500, 1750, 2000, 2250, 2500, 3000, 3500, 4000};

	/** the IMPs for a score difference (0 to 24) */
	public static int toImps(int points) {
		int difference = Math.abs(points);
		int imps = 0;
		while (imps < IMP_LIMITS.length && difference >= IMP_LIMITS[imps])
			imps++;
		return imps;
	}

	/**
	 * The duplicate score of the declaring side for a contract call, its double state (-1, 97
	 * double or 98 redouble) and the tricks the declarer took; negative when the contract fails.
	 */
	public static int computeScore(boolean vulnerable, byte contract, byte doubled, byte tricks) {
		if (!isSuitCall(contract))
			return 0;
		int level = levelOf(contract);
		int strain = suitOf(contract);
		int factor = doubled == REDOUBLE ? 4 : doubled == DOUBLE ? 2 : 1;
		int over = tricks - (level + 6);
		if (over < 0) {
			int down = -over;
			if (factor == 1)
				return -down * (vulnerable ? 100 : 50);
			int penalty = 0;
			for (int i = 1; i <= down; i++)
				penalty += vulnerable ? (i == 1 ? 200 : 300) : (i == 1 ? 100 : i <= 3 ? 200 : 300);
			return -penalty * factor / 2;
		}
		int perTrick = isMinorSuit(strain) ? 20 : 30;
		int contractPoints = (level * perTrick + (isNoTrump(strain) ? 10 : 0)) * factor;
		int score = contractPoints;
		score += contractPoints >= 100 ? (vulnerable ? 500 : 300) : 50;
		if (level == 6)
			score += vulnerable ? 750 : 500;
		if (level == 7)
			score += vulnerable ? 1500 : 1000;
		if (factor > 1)
			score += 50 * factor / 2 + over * (vulnerable ? 100 : 50) * factor;
		else
			score += over * perTrick;
		return score;
	}

	// ---------------------------------------------------------------- names the robot bidder uses

	/** a mark per auction index, set by markCall while the rules are tried and read by stateOf */
	public byte[] callMarks = new byte[MAX_CALLS];

	/** the text of the honors a holding is checked against (see holdsFromTable) */
	public static final String codeTable = HONORS;

	/** the seat a number stands for, counted round the table (5 is East again) */
	public static byte toSeat(int value) {
		return (byte) ((value % 4 + 4) % 4);
	}

	/** the suit of a strain, -1 for notrump or anything else */
	public static byte codeOf(int strain) {
		return isSuit(strain) ? (byte) strain : -1;
	}

	public static byte holdingsOf(int strain) {
		return codeOf(strain);
	}

	public static byte countOf(int strain) {
		return codeOf(strain);
	}

	/** the seat whose partnership owns a suit: the partnership of the seat */
	public static byte ownerOf(int seat) {
		return partnershipOf(seat);
	}

	public static byte partnerSuitOf(int seat) {
		return partnerOf(seat);
	}

	public static byte noteSuit(int seat) {
		return partnerOf(seat);
	}

	/** true when the seat opened the bidding: its partner is responding */
	public boolean matchesRule(int seat) {
		return hasOpened(seat);
	}

	public static boolean isSameHand(int seat, int other) {
		return isValidSeat(seat) && seat == other;
	}

	/** a one-level opening bid in the strain */
	public static byte openingOf(int strain) {
		return makeBid(1, strain);
	}

	/** the game bid in the strain (3NT, four of a major, five of a minor) */
	public static byte bidOf(int strain) {
		return gameBidIn(strain);
	}

	/** the bid that takes the strain to game; a jump must stay below it */
	public static byte reverseOf(int strain) {
		return gameBidIn(strain);
	}

	/** true for a strain whose four-level bid is game: a major */
	public static boolean isTrumpLevel(int strain) {
		return isMajorSuit(strain);
	}

	/** the strain preferred for showing length: a major */
	public static boolean isPreferredSuit(int strain) {
		return isMajorSuit(strain);
	}

	/** true for two different real suits, which can be shown together */
	public static boolean pairOk(int suit, int other) {
		return isSuit(suit) && isSuit(other) && suit != other;
	}

	/** true when a strain, or the strain of a call, is hearts */
	public static boolean isHearts(int code) {
		return (isSuit(code) || isSuitCall(code)) && code % 10 == 2;
	}

	/** true when a strain, or the strain of a call, is a suit (not notrump) */
	public static boolean isLongSuit(int code) {
		return (isSuit(code) || isSuitCall(code)) && code % 10 <= 3;
	}

	/** true when a strain, or the strain of a call, is notrump */
	public static boolean isWeakSuit(int code) {
		return (isStrain(code) || isSuitCall(code)) && code % 10 == 4;
	}

	/** true for a strain that is no real suit (notrump, or none) */
	public static boolean isSpecial(int strain) {
		return !isSuit(strain);
	}

	/** a suit bid that can be supported: a bid in a major */
	public static boolean isSupport(int call) {
		return isSuitBid(call) && isMajorSuit(suitOf(call));
	}

	/** a bid in a suit, which partner may support */
	public static boolean hasSupport(int call) {
		return isSuitBid(call);
	}

	/** true when the second call raises the first: the same strain, higher */
	public static boolean isSupportOf(int call, int other) {
		return sameStrain(call, other) && call > other;
	}

	public static boolean isSameBid(int call, int other) {
		return call == other;
	}

	/** artificial calls of the system: two clubs (strong, or Stayman), Gerber 4C and Blackwood 4NT */
	public static boolean isArtificialBid(int call) {
		return call == 20 || call == 40 || call == 44;
	}

	public static boolean isNaturalBid(int call) {
		return isSuitCall(call) && !isArtificialBid(call);
	}

	/** a suit bid below game: partner is expected to bid again */
	public static boolean isForcing(int call) {
		return isSuitBid(call) && call < gameBidIn(suitOf(call));
	}

	public static boolean isForcingBid(int call) {
		return isForcing(call);
	}

	/** a contract call at game or higher: to play */
	public static boolean isSignoff(int call) {
		return isSuitCall(call) && call >= gameBidIn(suitOf(call));
	}

	/** a contract call at level three or higher, which no simple first-round bid reaches */
	public static boolean isJumpBid(int call) {
		return isSuitCall(call) && levelOf(call) >= 3;
	}

	/** an auction type (see auctionTypeAt) in which the opponents have bid */
	public static boolean isCompetitive(int auctionType) {
		return auctionType == 2 || auctionType == 3;
	}

	/** the steps from one contract call up to another (1C to 1D is one, 1NT to 2C is one) */
	public static int gapToCallerRaise(int previous, int call) {
		if (!isSuitCall(previous) || !isSuitCall(call))
			return 0;
		return (levelOf(call) * 5 + suitOf(call)) - (levelOf(previous) * 5 + suitOf(previous));
	}

	/** the next suit up, spades going round to clubs */
	public static byte higherSuit(int suit) {
		return isSuit(suit) ? (byte) ((suit + 1) % 4) : -1;
	}

	/** the higher-ranking of two suits */
	public static byte combinedSuit(int suit, int other) {
		return (byte) Math.max(suit, other);
	}

	/** of two suits the one whose cheapest bid over the call is the lower */
	public static byte bestSuit(int call, int suit, int other) {
		int level = levelOf(call);
		int first = (level + (isSuitCall(call) && suit <= suitOf(call) ? 1 : 0)) * 5 + suit;
		int second = (level + (isSuitCall(call) && other <= suitOf(call) ? 1 : 0)) * 5 + other;
		return (byte) (second < first ? other : suit);
	}

	/** the suits ranking strictly between two suits */
	public static LinkedList bidsBetween(int suit, int other) {
		LinkedList suits = new LinkedList();
		for (int s = Math.min(suit, other) + 1; s < Math.max(suit, other); s++)
			suits.add(Byte.valueOf((byte) s));
		return suits;
	}

	/** the suit not named by the call and the two suits, -1 when they are not three different suits */
	public static byte pickSuit(int call, int suit, int other) {
		int first = suitOf(call);
		if (!isSuit(first) || !isSuit(suit) || !isSuit(other) || first == suit || first == other || suit == other)
			return -1;
		return remainingSuit(first, suit, other);
	}

	/** the suits (lowest first) not named by the seats that suitsBid(index, who) looks at */
	public LinkedList<Byte> unbidSuits(int index, int who) {
		LinkedList<Byte> bid = suitsBid(index, who);
		LinkedList<Byte> suits = new LinkedList<Byte>();
		for (byte s = 0; s < 4; s++)
			if (!bid.contains(Byte.valueOf(s)))
				suits.add(Byte.valueOf(s));
		return suits;
	}

	/** the three suits other than the strain */
	public LinkedList otherSuits(int strain) {
		LinkedList suits = new LinkedList();
		for (byte s = 3; s >= 0; s--)
			if (s != strain)
				suits.add(Byte.valueOf(s));
		return suits;
	}

	/** high-card points of the cards (A 4, K 3, Q 2, J 1) */
	public static float evaluate(byte[] hand) {
		int points = 0;
		if (hand != null)
			for (byte card : hand)
				if (rankOfCard(card) >= 9)
					points += rankOfCard(card) - 8;
		return points;
	}

	// auction

	/** true when the call at the index is the last call made */
	public boolean isLastPlayer(int index) {
		return index >= 0 && index == this.lastBidIndex;
	}

	/** true when the call at the index is a contract at game or higher (see isSignoff) */
	public boolean isFinalCall(int index) {
		return isSignoff(bidAt(index));
	}

	/** true when the call at the index is a notrump bid */
	public boolean isWeakCard(int index) {
		return isNoTrumpBid(bidAt(index));
	}

	/** the call after the index */
	public byte bidAfter(int index) {
		return bidAt(index + 1);
	}

	/** the bidding round (1 the first) of the call at the index */
	public int roundOf(int index) {
		return index / 4 + 1;
	}

	/** true when the seat at the index bids straight over the last contract call (made just before) */
	public boolean isDirectSeat(int index) {
		return index > 0 && lastBidIndexBefore(index) == index - 1;
	}

	/** the last contract call before the index */
	public byte topCard(int index) {
		return lastBidBefore(index);
	}

	/** true when the seat at the index faces interference: the call just before it is not a pass */
	public boolean isLocked(int index) {
		return isInterferenceAt(index - 1);
	}

	public boolean isBetween(int from, int to) {
		return hasBidBetween(from, to);
	}

	public boolean isSafeBid(int call, int index) {
		return isLegalAt(call, index);
	}

	/** true when the call at the index could be made there */
	public boolean isEligible(int index) {
		return isLegalAt(bidAt(index), index - 1);
	}

	public boolean hasDouble(int index) {
		return isDoubleAt(index);
	}

	public boolean matchesPair(int index, byte first, byte second) {
		return matchesCalls(index, first, second);
	}

	public boolean matchesTriple(int index, byte first, byte second, byte third) {
		return matchesCalls(index, first, second, third);
	}

	/** true when the calls given are the last ones made before the index */
	public boolean lastBidsAre(int index, byte[] calls) {
		return matchesCalls(index - 1, calls);
	}

	/** true when the seat made one of the calls at some index up to and including the index */
	public boolean containsBid(int seat, int index, byte[] calls) {
		for (int i = Math.min(index, this.lastBidIndex); i >= 0; i--)
			if (seatAt(i) == seat)
				for (byte call : calls)
					if (this.bidCodes[i] == call)
						return true;
		return false;
	}

	/** true when the partner of the seat at the index made the call before the index */
	public boolean isPartnerFixed(int call, int index) {
		byte partner = partnerOf(seatAt(index));
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (seatAt(i) == partner && this.bidCodes[i] == call)
				return true;
		return false;
	}

	/** true when the bidder of the call at the index is the first of its side to name that strain */
	public boolean isDeclarable(int index) {
		byte strain = strainAt(index);
		if (!isStrain(strain))
			return false;
		for (int i = 0; i < index; i++)
			if (isSameSide(i, index) && strainAt(i) == strain)
				return seatAt(i) == seatAt(index);
		return true;
	}

	/** how many contract calls the other side made in the strain of the call at the index before it */
	public int openingCount(int index) {
		int count = 0;
		byte strain = strainAt(index);
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (!isSameSide(i, index) && hasBidAt(i) && strainAt(i) == strain)
				count++;
		return count;
	}

	/** how many contract calls, doubles or redoubles the other side made before the index */
	public int interventionCount(int index) {
		int count = 0;
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (!isSameSide(i, index) && isInterferenceAt(i))
				count++;
		return count;
	}

	/**
	 * The auction as seen from the seat at the index: 0 no contract call yet, 1 only its side
	 * has bid, 2 only the other side, 3 both sides.
	 */
	public byte auctionTypeAt(int index) {
		boolean own = false;
		boolean other = false;
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (hasBidAt(i)) {
				if (isSameSide(i, index))
					own = true;
				else
					other = true;
			}
		return (byte) ((own ? 1 : 0) + (other ? 2 : 0));
	}

	/** the mark of the call at the index (see markCall), 0 when it has none */
	public byte stateOf(int index) {
		return index >= 0 && index < MAX_CALLS ? this.callMarks[index] : 0;
	}

	/** marks the call at the index (see callMarks) */
	public void markCall(int index, byte mark) {
		if (index >= 0 && index < MAX_CALLS)
			this.callMarks[index] = mark;
	}

	/** takes back the calls from the index on */
	public void resetTo(int index) {
		while (this.lastBidIndex >= Math.max(index, 0))
			undoCall();
	}

	/** true while the auction runs: not finished and no card played */
	public boolean isActive() {
		return !isFinished() && this.playedCount < 0;
	}

	/** the last contract call of the partner of the seat to call, -1 when there is none */
	public byte partnerBid() {
		byte partner = partnerOf(currentSeat());
		for (int i = this.lastBidIndex; i >= 0; i--)
			if (seatAt(i) == partner && isSuitCall(this.bidCodes[i]))
				return this.bidCodes[i];
		return -1;
	}

	/** the seat that made the first contract call of the side of the seat at the index, -1 when none */
	public byte ownBid(int index) {
		for (int i = 0; i <= Math.min(index, this.lastBidIndex); i++)
			if (isSameSide(i, index) && hasBidAt(i))
				return seatAt(i);
		return -1;
	}

	/** the opponent of the seat who made the last contract call, the left-hand one when neither did */
	public byte highestSuit(int seat) {
		for (int i = this.lastBidIndex; i >= 0; i--)
			if (isSuitCall(this.bidCodes[i]) && isOpponent(seatAt(i), seat))
				return seatAt(i);
		return leftOf(seat);
	}

	/** the partnership that named the suit before the index: the given side if one of its seats did, else the other, -1 for none */
	public byte countMember(int index, int suit, int side) {
		byte other = -1;
		if (!isStrain(suit))
			return other;
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (strainAt(i) == suit) {
				if (seatAt(i) % 2 == side)
					return (byte) side;
				other = (byte) (seatAt(i) % 2);
			}
		return other;
	}

	/** true when the seat's side has agreed a suit: both seats have named it */
	public boolean isKnownSuit(int side) {
		LinkedList first = suitsBidBy(side % 2, this.lastBidIndex + 1);
		LinkedList second = suitsBidBy(side % 2 + 2, this.lastBidIndex + 1);
		return !intersect(first, second).isEmpty();
	}

	public boolean isFitKnown() {
		return isKnownSuit(partnershipOf(currentSeat()));
	}

	/** true when the partner of the seat after the index bid a suit that is a slam try: above game and below six */
	public boolean isSlamTry(int index) {
		byte call = bidAt(index - 1);
		return isSuitCall(call) && call > gameBidIn(suitOf(call)) && levelOf(call) < 6;
	}

	/** true when the partner's last contract call is forcing (see isForcing) */
	public boolean isForced(int seat) {
		byte partner = partnerOf(seat);
		for (int i = this.lastBidIndex; i >= 0; i--)
			if (seatAt(i) == partner && isSuitCall(this.bidCodes[i]))
				return isForcing(this.bidCodes[i]);
		return false;
	}

	/** true when a seat made an alerted call */
	public boolean hasNote(int seat) {
		for (int i = 0; i <= this.lastBidIndex; i++)
			if (seatAt(i) == seat && isAlertAt(i))
				return true;
		return false;
	}

	public boolean isAlertedHand(int seat) {
		return hasNote(seat);
	}

	/** true when the seat made a limit bid before the index: a notrump bid or a raise of partner's suit */
	public boolean isLimited(int seat, int index) {
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (seatAt(i) == seat && (isNoTrumpBid(this.bidCodes[i]) || isRaiseAt(i)))
				return true;
		return false;
	}

	public boolean isLimited(int seat) {
		return isLimited(seat, this.lastBidIndex + 1);
	}

	/** true when the seat is the first of its side to make a contract call (or a double, with doubles set) before the index */
	public boolean isFirstToBid(int seat, int index, boolean doubles) {
		for (int i = Math.min(index, this.lastBidIndex + 1) - 1; i >= 0; i--)
			if (seatAt(i) == partnerOf(seat) && (hasBidAt(i) || doubles && isDoubleAt(i)))
				return false;
		return true;
	}

	// hand evaluation (the dealt hand)

	/** true when no card was dealt to the seat */
	public boolean isEmpty(int seat) {
		if (isValidSeat(seat))
			for (byte card : this.deal.hands[seat])
				if (card >= 0)
					return false;
		return true;
	}

	public int countCards(int seat, int suit) {
		return suitLength(seat, suit);
	}

	/** true when the seat holds the ace or the king of the suit */
	public boolean holdsCard(int seat, int suit) {
		return hasHonors(seat, suit, "AK", 1);
	}

	/** true when the seat holds at least count aces, kings and queens together */
	public boolean hasHonors(int seat, int count) {
		return countRank(seat, 'A') + countRank(seat, 'K') + countRank(seat, 'Q') >= count;
	}

	/** true when the seat's controls (ace 2, king 1) reach count */
	public boolean hasAces(int seat, int count) {
		return countControls(seat) >= count;
	}

	/** opening values: 12 or more high-card points (chooseBid reads a hand without them as one that only preempts or passes) */
	public boolean hasStopper(int seat, boolean loose) {
		return hcp(seat) >= 12;
	}

	/** true when the seat stops every suit but the two given */
	public boolean hasStoppersOutside(int seat, int suit, int other, boolean loose) {
		for (int s = 0; s < 4; s++)
			if (s != suit && s != other && !hasStopper(seat, s, loose))
				return false;
		return true;
	}

	public boolean canPlayNotrump(int seat, int suit, int other, boolean loose) {
		return hasStoppersOutside(seat, suit, other, loose);
	}

	/** true when the seat stops every suit of the array (null for none) */
	public boolean hasStrength(int seat, byte[] suits, boolean loose) {
		if (suits != null)
			for (byte suit : suits)
				if (!hasStopper(seat, suit, loose))
					return false;
		return true;
	}

	public boolean hasSuitIn(int seat, LinkedList suits, boolean loose) {
		return stopsAll(seat, suits, loose);
	}

	public boolean matchesList(int seat, LinkedList suits, boolean loose) {
		return stopsAll(seat, suits, loose);
	}

	public boolean hasSuitFlag(int seat, int suit, boolean loose) {
		return hasStopper(seat, suit, loose);
	}

	public boolean hasSuitFor(int seat, int suit, boolean loose) {
		return hasStopper(seat, suit, loose);
	}

	/** true when the seat holds no stopper in the suit */
	public boolean isWeakIn(int seat, int suit, boolean loose) {
		return !hasStopper(seat, suit, loose);
	}

	/** a call the bidding can be opened with: a contract call at the one or two level */
	public static boolean isOpenable(int call) {
		return isSuitCall(call) && levelOf(call) <= 2;
	}

	/** opening values (12 high-card points) with a stopper in the suit */
	public boolean isOpenable(int seat, int suit, boolean loose) {
		return hcp(seat) >= 12 && hasStopper(seat, suit, loose);
	}

	/** three-card support for the suit together with a stopper in the other suit */
	public boolean hasFit(int seat, int suit, int other, boolean loose) {
		return hasFitWith(seat, suit, false) && hasStopper(seat, other, loose);
	}

	/** support (three cards, four with fourCards) for either suit */
	public boolean hasFitIn(int seat, int suit, int other, boolean fourCards) {
		return hasFitWith(seat, suit, fourCards) || hasFitWith(seat, other, fourCards);
	}

	public boolean isFitting(int seat, int suit, int other, boolean fourCards) {
		return hasFitIn(seat, suit, other, fourCards);
	}

	public boolean suitFits(int seat, int suit, boolean fourCards) {
		return hasFitWith(seat, suit, fourCards);
	}

	/** dummy points for the suit as trumps, -1 without three-card support */
	public int supportValue(int seat, int suit) {
		return suitLength(seat, suit) >= 3 ? distributionPoints(seat, suit) : -1;
	}

	/** high-card points within a range and suit length within a range (-1 leaves an end open) */
	public boolean meetsRequirement(int seat, int minPoints, int maxPoints, int suit, int minLength, int maxLength) {
		int points = hcp(seat);
		int length = suitLength(seat, suit);
		return (minPoints < 0 || points >= minPoints) && (maxPoints < 0 || points <= maxPoints)
				&& (minLength < 0 || length >= minLength) && (maxLength < 0 || length <= maxLength);
	}

	public boolean matchesSuitPattern(int seat, int suit, int... spec) {
		return hasSuitQuality(seat, suit, spec);
	}

	/** the seat's high-card points plus length points and the partner's points, less the 13 an opening hand brings: 12 or more is game together */
	public float adjustedPoints(int seat, float partnerPoints) {
		return hcp(seat) + distributionPoints(seat, -1) + partnerPoints - 13.0F;
	}

	/** high-card points plus one for each card over four in the suits given */
	public float adjustedPoints(int seat, byte[] suits) {
		int points = hcp(seat);
		for (byte suit : suits)
			points += Math.max(0, suitLength(seat, suit) - 4);
		return points;
	}

	/** the top three honors of the suit */
	public boolean isSolidSuit(int seat, int suit) {
		return hasHonors(seat, suit, "AKQ", 3);
	}

	/** a suit of five or more cards headed by the ace, king and queen */
	public boolean hasSolidSuit(int seat) {
		for (int s = 0; s < 4; s++)
			if (suitLength(seat, s) >= 5 && isSolidSuit(seat, s))
				return true;
		return false;
	}

	/** a suit of five or more cards with two of the top three honors */
	public boolean hasGoodSuit(int seat) {
		for (int s = 0; s < 4; s++)
			if (suitLength(seat, s) >= 5 && hasHonors(seat, s, "AKQ", 2))
				return true;
		return false;
	}

	/** a five-card suit with a second suit of four or more cards */
	public boolean hasSecondSuit(int seat) {
		return hasTwoSuits(seat, 5, 4);
	}

	/** the seat's void suit, -1 without a void */
	public byte voidSuit(int seat) {
		for (byte s = 3; s >= 0; s--)
			if (isValidSeat(seat) && suitLength(seat, s) == 0)
				return s;
		return -1;
	}

	/** the seat's shortest suit when it has at most one card, -1 otherwise */
	public byte shortSuit(int seat) {
		byte suit = suitByRank(seat, 4);
		return suit >= 0 && suitLength(seat, suit) <= 1 ? suit : -1;
	}

	/** the number of suits of at most two cards */
	public int shortSuitCount(int seat) {
		int count = 0;
		for (int s = 0; s < 4; s++)
			if (suitLength(seat, s) <= 2)
				count++;
		return count;
	}

	/** the shape for a takeout double: at most one suit shorter than three cards */
	public boolean isTakeoutShape(int seat) {
		int shortSuits = 0;
		for (int s = 0; s < 4; s++)
			if (suitLength(seat, s) < 3)
				shortSuits++;
		return isValidSeat(seat) && shortSuits <= 1;
	}

	/** a balanced hand */
	public boolean isSimpleHand() {
		return isBalanced(currentSeat(), false);
	}

	/** a balanced hand without support (at most two cards) for the suit */
	public boolean isBalancedFor(int seat, int suit, boolean semi) {
		return isBalanced(seat, semi) && suitLength(seat, suit) <= 2;
	}

	public boolean isBalancedFor(int seat, int suit, int other, boolean semi) {
		return isBalancedFor(seat, suit, semi) && suitLength(seat, other) <= 2;
	}

	/** three or more cards in the strain of the call and, unless withVoid is set, no void */
	public boolean hasShape(int seat, int call, boolean withVoid) {
		return suitLength(seat, suitOf(call)) >= 3 && (withVoid || !hasVoid(seat));
	}

	/** the seat's longest suit */
	public byte suitBidOf(int seat) {
		return suitByRank(seat, 1);
	}

	/** the seat's second longest suit */
	public byte altSuitBidOf(int seat) {
		return suitByRank(seat, 2);
	}

	/** the longest suit other than the one given with at least length cards, -1 when none */
	public byte findSuitWithLength(int seat, int except, int length) {
		for (int n = 1; n <= 4; n++) {
			byte suit = suitByRank(seat, n);
			if (suit >= 0 && suit != except && suitLength(seat, suit) >= length)
				return suit;
		}
		return -1;
	}

	public byte findOtherSuit(int seat, int except, int length) {
		return findSuitWithLength(seat, except, length);
	}

	/** the first suit of the list with at least length cards, -1 when none */
	public byte findSuitCode(int seat, LinkedList suits, int length) {
		for (Object suit : suits)
			if (suitLength(seat, ((Byte) suit).byteValue()) >= length)
				return ((Byte) suit).byteValue();
		return -1;
	}

	public byte pickSuitBid(int seat, LinkedList suits, int length) {
		return findSuitCode(seat, suits, length);
	}

	/** the longest suit not in the list with at least length cards, -1 when none */
	public byte suitWithLength(int seat, LinkedList suits, int length) {
		for (int n = 1; n <= 4; n++) {
			byte suit = suitByRank(seat, n);
			if (suit >= 0 && !suits.contains(Byte.valueOf(suit)) && suitLength(seat, suit) >= length)
				return suit;
		}
		return -1;
	}

	/** true when one of the listed suits has at least length cards */
	public boolean hasLengthInAny(int seat, LinkedList suits, int length) {
		return findSuitCode(seat, suits, length) != -1;
	}

	/**
	 * The first suit of the list that meets the spec (pairs of length and points, see
	 * hasSuitQuality); with byLength set the pairs are tried one by one over the whole list, so a
	 * longer suit comes before an earlier shorter one. -1 when none meets it.
	 */
	public byte findFit(int seat, LinkedList suits, boolean byLength, int... spec) {
		if (suits == null)
			return -1;
		if (!byLength) {
			for (Object suit : suits)
				if (hasSuitQuality(seat, ((Byte) suit).byteValue(), spec))
					return ((Byte) suit).byteValue();
			return -1;
		}
		for (int k = 0; k + 1 < spec.length; k += 2)
			for (Object suit : suits)
				if (hasSuitQuality(seat, ((Byte) suit).byteValue(), spec[k], spec[k + 1]))
					return ((Byte) suit).byteValue();
		return -1;
	}

	/**
	 * The first suit from the given one up, other than except, whose holding (honors shown,
	 * lower cards as 'X') matches one of the comma-separated patterns; -1 when none does.
	 */
	public byte findSuitWithHonors(int seat, int from, int except, String patterns) {
		if (!isValidSeat(seat))
			return -1;
		for (int s = Math.max(from, 0); s < 4; s++)
			if (s != except)
				for (String pattern : patterns.split(","))
					if (holdingOf(this.deal.hands[seat], s, 10).matches(pattern))
						return (byte) s;
		return -1;
	}

	public boolean holdsFromTable(int seat, int suit, String honors, int count) {
		return hasHonors(seat, suit, honors, count);
	}

	public boolean hasMinimum(int seat, int length) {
		return hasSuitOfLength(seat, length);
	}

	/** playing tricks: the cards that are not losers (see loserCount) */
	public float playingTricks(int seat) {
		return 13.0F - loserCount(seat);
	}

	/** tricks the seat can run from the top: the unbroken top cards, or the whole suit with the top three */
	public float runningTricks(int seat) {
		float tricks = 0;
		for (int s = 0; s < 4; s++) {
			int top = 0;
			while (top < HONORS.length() && holdsRank(seat, s, HONORS.charAt(top)))
				top++;
			tricks += top >= 3 ? suitLength(seat, s) : top;
		}
		return tricks;
	}
}
