/*
 * Keeps narrowing bounds for each seat: minimum and maximum trick counts per suit, and minimum and
 * maximum points. These are combined with a BidCodec rules object that evaluates the hand itself.
 * A seat's score range is its own hcp, plus distribution points when a valid strain is given, plus
 * the partner's recorded point bound. The game and slam tests compare that range with fixed
 * thresholds. reset restores the widest bounds, the set methods tighten them, and rules must be
 * assigned before any score method runs, because it is used without a check.
 */
package bridge.bidding;

// Base class holding per-seat trick and point bounds.

public class TrickBounds {

	public byte seat;
	public BidCodec rules;

	public TrickBounds() {
		super();
	}

	/**
	 * Gives 0 for an invalid seat. Example: hcp 14 plus a partner minimum of 12 gives 26, which
	 * meets the suit threshold of 25 but not the no-trump threshold of 27.
	 */
	public final int minScore(byte trick, byte suit) {
		if (!BidCodec.isValidSeat(trick))
			return 0;
		if (!BidCodec.isValidStrain(suit))
			return rules.hcp(trick) + this.getMinPoints(BidCodec.partnerOf(trick));
		return rules.hcp(trick) + rules.distributionPoints(trick, suit)
				+ this.getMinPoints(BidCodec.partnerOf(trick));
	}

	/**
	 * Mirrors minScore but adds the partner's maximum points, so the two together bracket the
	 * partnership total.
	 */
	public final int maxScore(byte trick, byte suit) {
		if (!BidCodec.isValidSeat(trick))
			return 0;
		if (!BidCodec.isValidStrain(suit))
			return rules.hcp(trick) + this.getMaxPoints(BidCodec.partnerOf(trick));
		return rules.hcp(trick) + rules.distributionPoints(trick, suit)
				+ this.getMaxPoints(BidCodec.partnerOf(trick));
	}

	protected final int pointsOf(int tricks) {
		return rules.jumpAt(tricks);
	}

	/**
	 * select is ignored; the result is the seat's partnership from BidCodec.
	 */
	protected static int partnershipScore(byte seat, byte select) {
		return BidCodec.partnershipOf(seat);
	}

	/**
	 * Returns the recorded maximum for [seat][suit], or 0 when either index is invalid.
	 */
	public final int maxTricksOf(byte trick, byte suit) {
		if (!BidCodec.isValidSeat(trick))
			return 0;
		if (!BidCodec.isValidStrain(suit))
			return 0;
		return this.maxTricks[trick][suit];
	}

	public final int getMaxPoints(byte seat) {
		if (!BidCodec.isValidSeat(seat))
			return 0;
		return this.maxPoints[seat];
	}

	public final int getMinTricks(byte trick, byte suit) {
		if (!BidCodec.isValidSeat(trick))
			return 0;
		if (!BidCodec.isValidStrain(suit))
			return 0;
		return this.minTricks[trick][suit];
	}

	/**
	 * Adds the seat's recorded minimum to its partner's minimum in the same suit.
	 */
	public final int partnershipMinTricks(byte trick, byte suit) {
		if (!BidCodec.isValidSeat(trick))
			return 0;
		if (!BidCodec.isValidStrain(suit))
			return 0;
		return this.minTricks[trick][suit]
				+ this.minTricks[BidCodec.partnerOf(trick)][suit];
	}

	/**
	 * Combines the seat's actual suit length from rules with the partner's recorded minimum. For
	 * example, 5 cards held plus a partner minimum of 3 gives 8.
	 */
	public final int minTotalTricks(byte trick, byte suit) {
		if (!BidCodec.isValidSeat(trick))
			return 0;
		if (!BidCodec.isValidStrain(suit))
			return 0;
		return rules.suitLength(trick, suit) + this.getMinTricks(BidCodec.partnerOf(trick), suit);
	}

	/**
	 * Like minTotalTricks, but uses the partner's recorded maximum.
	 */
	public final int maxTotalTricks(byte trick, byte suit) {
		if (!BidCodec.isValidSeat(trick))
			return 0;
		if (!BidCodec.isValidStrain(suit))
			return 0;
		return rules.suitLength(trick, suit) + this.maxTricksOf(BidCodec.partnerOf(trick), suit);
	}

	public final int getMinPoints(byte seat) {
		if (!BidCodec.isValidSeat(seat))
			return 0;
		return this.minPoints[seat];
	}

	// the threshold is 27 in no-trump and 25 otherwise
	protected final boolean isGame(byte seat, byte select) {
		// Uses minScore, so game counts as reached only when even the lowest estimate gets there.
		final int target = BidCodec.isNoTrump(select) ? 27 : 25;
		return reachesTarget(seat, select, target);
	}

	private boolean reachesTarget(byte seat, byte select, int target) {
		if (this.minScore(seat, select) >= target)
			return true;
		return false;
	}

	protected final boolean isSmallSlam(byte seat, byte select) {
		return isInRange(seat, select, 22);
	}

	/**
	 * True when the minimum is at least low and still below the game threshold, while the maximum
	 * reaches that threshold. Example in no-trump with low 22: min 24 and max 29 gives true, but
	 * min 27 gives false.
	 */
	protected final boolean isInRange(byte seat, byte select, int low) {
		int high = BidCodec.isNoTrump(select) ? 27 : 25;
		return this.minScore(seat, select) >= low && this.minScore(seat, select) < high
				&& this.maxScore(seat, select) >= high;
	}

	/**
	 * True only when even the maximum stays under the game threshold.
	 */
	protected final boolean isBelowGame(byte seat, byte select) {
		return this.maxScore(seat, select) < (BidCodec.isNoTrump(select) ? 27 : 25);
	}

	protected final boolean isGrandSlam(byte seat, byte select) {
		return reachesMinimum(seat, select, 32);
	}

	protected final boolean reachesMinimum(byte seat, byte select, int target) {
		if (this.minScore(seat, select) >= target)
			return true;
		return false;
	}

	protected final byte lookupCard(int rank, byte select) {
		return rules.cheapestBid(rank, select);
	}

	/**
	 * Each suit is reset to 0..13 tricks, and each seat to 0 minimum points and 37 maximum points.
	 */
	protected void reset() {
		for (byte seat = 0; seat < 4; seat++) {
			minTricks[seat][3] = this.minTricks[seat][2] = this.minTricks[seat][1] = this.minTricks[seat][0] = 0;
			maxTricks[seat][3] = this.maxTricks[seat][2] = this.maxTricks[seat][1] = this.maxTricks[seat][0] = 13;
			this.minPoints[seat] = 0;
			this.resetMaxPoints(seat);
		}
	}

	protected final void resetMaxPoints(byte seat) {
		if (!BidCodec.isValidSeat(seat))
			return;
		this.maxPoints[seat] = 37;
	}

	/**
	 * Bounds only ever narrow, and a negative value leaves that side alone. The minimum rises only
	 * if the new value is above the current minimum and not above the current maximum. The maximum
	 * falls only if the new value is below the current maximum. Example: 2..13 with (4, 6) becomes
	 * 4..6, and a later (3, 8) leaves it unchanged.
	 */
	protected final void setTrickBounds(byte seat, byte suit, int min, int max) {
		if (seat < 0 || seat > 3)
			return;
		if (suit < 0 || suit > 3)
			return;
		if (min >= 0 && min > this.minTricks[seat][suit] && min <= this.maxTricks[seat][suit])
			this.minTricks[seat][suit] = min;
		if (max >= 0 && max < this.maxTricks[seat][suit])
			this.maxTricks[seat][suit] = max;
	}

	/**
	 * Any non-negative min overwrites the stored minimum, even a lower one; max is ignored.
	 */
	protected final void setMinTricks(byte seat, byte suit, int min, int max) {
		if (seat < 0 || seat > 3)
			return;
		if (suit < 0 || suit > 3)
			return;
		if (min >= 0)
			this.minTricks[seat][suit] = min;
	}

	/**
	 * The four pairs apply to suit indexes 0, 1, 2 and 3 in that order, each following the
	 * narrowing rules of setTrickBounds.
	 */
	protected final void setDefaultBounds(byte seat, int minMinor, int maxMinor,
	                                      int minMajor, int maxMajor, int minShape, int maxShape, int minLength, int maxLength) {
		setTrickBounds(seat, (byte) 0, minMinor, maxMinor);
		setTrickBounds(seat, (byte) 1, minMajor, maxMajor);
		setTrickBounds(seat, (byte) 2, minShape, maxShape);
		setTrickBounds(seat, (byte) 3, minLength, maxLength);
	}

	/**
	 * Follows the same narrowing rules as setTrickBounds, applied to the seat's point range.
	 */
	protected final void setPointBounds(byte seat, int min, int max) {
		if (seat < 0 || seat > 3)
			return;
		if (min >= 0 && min > this.minPoints[seat] && min <= this.maxPoints[seat])
			this.minPoints[seat] = min;
		if (max >= 0 && max < this.maxPoints[seat])
			this.maxPoints[seat] = max;
	}

	// stores the given value
	protected final void setMinPoints(byte seat, int min) {
		if (seat < 0 || seat > 3)
			return;
		// Skips the narrowing checks of setPointBounds, so a lower value or a negative value is
		// stored as given.
		this.minPoints[seat] = min;
	}

	/**
	 * Indexed [seat][suit]. These arrays are allocated before the constructor body runs; reset and
	 * the set methods fill them.
	 */
	protected int[][] minTricks = new int[4][4];
	protected int[][] maxTricks = new int[4][4];
	protected int[] minPoints = new int[4];
	protected int[] maxPoints = new int[4];
	protected int[][][] seatSuitLevels = new int[4][4][4];
	protected int[][][] seatSuitLimits = new int[4][4][4];
	protected int[][][] seatSuitRanges = new int[4][4][4];
	protected int[][][] seatSuitCounts = new int[4][4][4];

}
