package bridge.bidding;

import java.util.LinkedList;

import app.GameUtils;

/**
 * 根据叫牌序列和牌力评估选择叫牌代码.
 */
public class BidChooser extends BidEvaluator {

    /**
     * 在满贯叫牌序列中选择叫牌.<p>
     *
     * @param code 有效叫牌代码
     * @return 如果不适合, 则为-1, 否则为叫牌代码
     */
    private byte chooseSlamBid(byte code) {
        byte hand = evaluator.playerAt(code);
        int longestSuit = 0;
        LinkedList list = evaluator.bidSuits(code, (byte) 1);

        // Everything below runs only when the score recorded for the previous code is 490. Any
        // other score falls through to -1, which the Javadoc defines as "not suitable".
        if (getScore(code - 1) == 490) {
            if (!evaluator.isConventional((int) code)) {
                if (evaluator.hasBidAt(code - 4)) {
                    byte agreedBid = evaluator.agreedBid(code);
                    if (evaluator.shouldPass(hand, agreedBid)) {
                        return (byte) 99;
                    }
                    // When suits 3 and 2 are both in the list, the preferred suit is tried first.
                    // Otherwise the first four-card suit in list order wins.
                    if (list.contains((byte) 3)
                            && list.contains((byte) 2)) {
                        byte preferred = evaluator.preferredSuit(hand);
                        if (evaluator.suitLength(hand, preferred) >= 4) {
                            return pickBid(0, preferred);
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (evaluator.suitLength(hand, (Byte) list.get(i)) >= 4) {
                            return pickBid(0, ((Byte) list.get(i)).byteValue());
                        }
                    }
                    // This 14 is considered before three-card support. It needs level 9 or more, a
                    // balanced hand, a stopper in the agreed strain and a valid bid.
                    if (biddingLevel >= 9
                            && evaluator.isBalanced(hand, false)
                            && evaluator.hasStopper(hand, BidCodec.strainOf(agreedBid), true)
                            && evaluator.isValidBid((byte) 14, code)) {
                        return (byte) 14;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (evaluator.suitLength(hand, (Byte) list.get(i)) >= 3) {
                            return pickBid(0, ((Byte) list.get(i)).byteValue());
                        }
                    }
                    // With no three-card support either, the next bid after the agreed bid is
                    // returned.
                    return BidCodec.nextBid(agreedBid, false);
                }
                if (GameUtils.containsInt(getScore(code - 5), new int[]{501, 502})) {
                    byte shortSuit = evaluator.bidAt(code - 5);
                    if (BidCodec.isMinor(BidCodec.strainOf(shortSuit)) && hasStrength(hand, shortSuit)) {
                        return pickBid(0, shortSuit);
                    }
                    byte fitSuit;
                    if ((fitSuit = evaluator.findFit(hand, list, true, 6, 0, 5, 0, 4, 0)) != -1) {
                        return pickBid(0, fitSuit);
                    }
                }

                byte bidVal;
                if ((bidVal = selectResponse(code)) != -1) {
                    return bidVal;
                }

                // 按花色顺序寻找满贯花色
                int slamSuit = -1;
                // Suits are tried in the fixed order 1, 0, 3, 2, and the first one with strength
                // wins. If none qualifies, slamSuit stays -1, so slamBid becomes -1 and the search
                // continues.
                if (hasStrength(hand, (byte) 1)) {
                    slamSuit = 1;
                } else if (hasStrength(hand, (byte) 0)) {
                    slamSuit = 0;
                } else if (hasStrength(hand, (byte) 3)) {
                    slamSuit = 3;
                } else if (hasStrength(hand, (byte) 2)) {
                    slamSuit = 2;
                }
                byte slamBid;
                if (!BidCodec.isSuit((byte) slamSuit)) {
                    slamBid = -1;
                } else if (isSlamSuit(hand, (byte) slamSuit) && matchesCode814(code)) {
                    explain("Blackwood (04123).");
                    slamBid = 44;
                } else {
                    byte fiveLevelBid;
                    // Because of short-circuit evaluation, fiveLevelBid is assigned only when
                    // hasFit holds, and it is read only in that case.
                    slamBid = hasFit(hand, (byte) slamSuit)
                            && evaluator.canBid(fiveLevelBid = BidCodec.bidFor(5, (byte) slamSuit))
                            ? fiveLevelBid : pickBid(0, (byte) slamSuit);
                }
                if (slamBid != -1) {
                    return slamBid;
                }

                // 从高到低寻找价值足够的花色
                for (int minValue = 8; minValue >= 6; minValue--) {
                    for (byte suit = 3; suit >= 0; suit--) {
                        if (suitValue(hand, suit) >= minValue) {
                            return pickBid(0, suit);
                        }
                    }
                }

                // The top-ranked suit only needs not to be weak. Ranks 2 to 4 also need at least
                // three cards.
                bidVal = evaluator.suitByRank(hand, 1);
                if (!isWeakFor(hand, bidVal)) {
                    return pickBid(0, bidVal);
                }

                bidVal = evaluator.suitByRank(hand, 2);
                if (!isWeakFor(hand, bidVal)
                        && evaluator.suitLength(hand, bidVal) >= 3) {
                    return pickBid(0, bidVal);
                }

                bidVal = evaluator.suitByRank(hand, 3);
                if (!isWeakFor(hand, bidVal)
                        && evaluator.suitLength(hand, bidVal) >= 3) {
                    return pickBid(0, bidVal);
                }

                bidVal = evaluator.suitByRank(hand, 4);
                if (!isWeakFor(hand, bidVal)
                        && evaluator.suitLength(hand, bidVal) >= 3) {
                    return pickBid(0, bidVal);
                }

                // If every rank is weak, the top-ranked suit is bid anyway.
                return pickBid(0, evaluator.suitByRank(hand, 1));
            }
            if (evaluator.hasBidAt(code - 4)) {
                evaluator.bidAt(code - 4);
                byte priorBid = evaluator.lastBidBefore(code);
                if (evaluator.shouldPass(hand, priorBid)) {
                    return (byte) 99;
                }
                // Below level 8, and whenever the chosen bid would be above level 2, 99 is
                // returned.
                if (biddingLevel >= 8) {
                    byte bidVal;
                    if (list.contains((byte) 3)
                            && list.contains((byte) 2)) {
                        byte preferred = evaluator.preferredSuit(hand);
                        if (evaluator.suitLength(hand, preferred) >= 4
                                && BidCodec.levelOf(bidVal = pickBid(0, preferred)) <= 2) {
                            return bidVal;
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (evaluator.suitLength(hand, (Byte) list.get(i)) >= 4
                                && BidCodec.levelOf(bidVal = pickBid(0, ((Byte) list.get(i)).byteValue())) <= 2) {
                            return bidVal;
                        }
                    }
                }

                return (byte) 99;
            }
        }
        return -1;
    }

    /**
     * 选择将牌相关的叫牌.<p>
     *
     * @param code 有效叫牌代码
     * @return 有效叫牌代码
     */
    private byte chooseTrumpBid(byte code) {
        byte hand = evaluator.playerAt(code);
        final byte trumpSuit = BidCodec.suitOf(evaluator.lastBid());

        byte bidVal;
        // A response from chooseResponse takes precedence over every rule below.
        if ((bidVal = chooseResponse(code)) != -1) {
            return bidVal;
        }

        // Score 203 with bid 14 two codes back, followed by two 99s, sends this hand to
        // chooseOpening.
        if (getScore(code - 2) == 203
                && evaluator.bidAt(code - 2) == 14
                && evaluator.bidAt(code - 1) == 99
                && evaluator.lastBidBefore(code) == 99) {
            return chooseOpening(code);
        }

        if (evaluator.bidAt(code - 3) == -1) {
            // The shapes are matched as exact regular expressions against the shape string.
            if (biddingLevel >= 9
                    && evaluator.shapeOf(hand).matches("4-4-4-1|5-4-4-0")
                    && BidCodec.isMajor(trumpSuit)
                    && evaluator.isShortIn(hand, trumpSuit)
                    && evaluator.isValidBid((byte) 97, code)) {
                return (byte) 97;
            }
            if (biddingLevel >= 16
                    && evaluator.shapeOf(hand).matches("4-4-3-2")
                    && BidCodec.isMajor(trumpSuit)
                    && evaluator.suitLength(hand, trumpSuit) == 2
                    && !evaluator.hasStopper(hand, trumpSuit, false)
                    && evaluator.isValidBid((byte) 97, code)) {
                return (byte) 97;
            }

            // 有至少5张的非将牌花色
            if (secondCode != trumpSuit && evaluator.suitLength(hand, secondCode) >= 5
                    || thirdCode != trumpSuit && evaluator.suitLength(hand, thirdCode) >= 5) {
                byte longSuit;
                if (secondCode != trumpSuit) {
                    longSuit = secondCode;
                } else {
                    longSuit = thirdCode;
                }
                // The stricter jump with pickBid(1, ...) needs a 6-5 pattern and level 13, and is
                // capped at level 3.
                if (biddingLevel >= 13
                        && evaluator.matchesLengths(hand, longSuit, new int[]{6, 5})
                        && BidCodec.levelOf(bidVal = pickBid(1, longSuit)) <= 3) {
                    return bidVal;
                }
                if (biddingLevel >= 10
                        && evaluator.pointsIn(hand, new byte[]{longSuit}) >= 2
                        && BidCodec.levelOf(bidVal = pickBid(0, longSuit)) <= 2) {
                    return bidVal;
                }
                // For example, level 9 with 3 points in trumps gives 6, which passes the test of
                // at least 5.
                if (biddingLevel - evaluator.pointsIn(hand, new byte[]{trumpSuit}) >= 5
                        && BidCodec.isSuit(trumpSuit)
                        && evaluator.suitLength(hand, trumpSuit) <= 2
                        && evaluator.hasMinimum(hand, 4)
                        && evaluator.hasSuitQuality(hand, longSuit, 5, 2, 6)
                        && BidCodec.levelOf(bidVal = pickBid(0, longSuit)) == 1) {
                    return bidVal;
                }
            } else if (GameUtils.isInRange(biddingLevel, 15, 18)
                    && evaluator.isBalanced(hand, true)
                    && evaluator.canBid((byte) 14)) {
                return (byte) 14;
            }
            if (GameUtils.isInRange(biddingLevel, 12, 14)
                    && evaluator.suitLength(hand, secondCode) <= 4
                    && evaluator.isBalanced(hand, true)
                    && BidCodec.isMajor(trumpSuit)
                    && evaluator.hasStopper(hand, trumpSuit, false)
                    && evaluator.canBid((byte) 14)) {
                return (byte) 14;
            }
            if (biddingLevel >= 19
                    && evaluator.isBalanced(hand, false)
                    && evaluator.isValidBid((byte) 97, code)) {
                return (byte) 97;
            }
        } else {
            byte fitSuit = BidCodec.suitOf(evaluator.bidAt(code - 4));
            // This branch reads seat and suitLengths rather than hand.
            if (secondCode != trumpSuit
                    && trumpSuit == fitSuit
                    && suitLengths[secondCode] >= 5) {
                if (biddingLevel >= 12
                        && evaluator.pointsIn(seat, new byte[]{secondCode}) >= 5
                        && evaluator.suitLength(seat, secondCode) >= 6
                        && BidCodec.levelOf(bidVal = pickBid(1, secondCode)) <= 3) {
                    return bidVal;
                }

                if (biddingLevel >= 8
                        && evaluator.pointsIn(seat, new byte[]{secondCode}) >= 2
                        && BidCodec.levelOf(bidVal = pickBid(0, secondCode)) <= 2) {
                    return bidVal;
                }
            }
        }
        // When no rule matches, 99 is returned, so this method does not return -1 itself.
        return (byte) 99;
    }

}
