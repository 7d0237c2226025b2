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
	public static boolean isValidStrain(int strain) {
		return strain >= 0 && strain <= 4;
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
		if (level < 1 || level > 7 || !isValidStrain(strain))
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
		return isValidStrain(strain) ? STRAIN_LETTERS.charAt(strain) : ' ';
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

	/** tells whether the seat to call may make this call now */
	public boolean isLegal(int call) {
		return isLegalAt(call, this.lastBidIndex + 1);
	}

	/** tells whether the call would be legal at the auction index (with the calls before it) */
	public boolean isLegalAt(int call, int index) {
		if (call == PASS)
			return true;
		int last = Math.min(index - 1, this.lastBidIndex);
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
		boolean opponents = !sameSide(seatAt(index), seatAt(lastBid));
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
}
