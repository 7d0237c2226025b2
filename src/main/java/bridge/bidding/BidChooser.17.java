package bridge.bidding;

import app.GameUtils;

/**
 * BidChooser 类负责根据同伴的开叫与自己的手牌选择应叫。
 */
public class BidChooser extends BidEvaluator {

    /**
     * 应叫选择逻辑。
     *
     * 返回叫品编码（十位为阶数，个位为花色，4 为无将）；
     * 99 表示 Pass，-1 表示此处不处理。
     */
    private byte chooseResponse() {

        byte seat = handAnalyzer.currentSeat();
        byte shape = handAnalyzer.shapeOf(seat);

        // 上一位的叫品及其花色
        byte previousBid;
        // previousBid is the actual bid of the seat before, so it is partner's opening. pattern is
        // that bid's suit, and the rules below use it as partner's suit.
        byte pattern = bidCodec.suitOf(previousBid = handAnalyzer.typeOf(seat - 1));

        int count1 = 0;
        int count2 = 0;

        int lastBid;

        // ───────────────────────────────────────
        // 同伴开叫低花
        // ───────────────────────────────────────
        if ((lastBid = bidAt(seat - 1)) == 201) {
            if (!handAnalyzer.isOpened((int) seat)) {
                // Under 5 points the response is always Pass. At exactly 5 points a reply depends
                // on shape only.
                if (biddingLevel < 5) {
                    return 99;
                }
                if (biddingLevel == 5) {
                    if (handAnalyzer.countOf(shape, pattern) >= 5) {
                        return 99;
                    }
                    // An unbalanced hand with more than 8 points, or one that fails holds(shape,
                    // 5), passes unless the narrow 6-card case below applies. A balanced hand, or
                    // one with at most 8 points that passes holds, bids its longest suit.
                    if (!handAnalyzer.isBalanced(shape)
                            && (!(handAnalyzer.pointCount(shape) <= 8.0F) || !handAnalyzer.holds(shape, 5))) {
                        byte testBid;
                        if (handAnalyzer.countOf(shape, pattern) <= 2
                                && handAnalyzer.countOf(shape, wCode) >= 6
                                && bidCodec.levelOfCode(testBid = levelBid(0, wCode)) == 1) {
                            return testBid;
                        }
                        return 99;
                    }
                    return levelBid(0, handAnalyzer.longestSuit(shape));
                }
                if (previousBid == 10) {
                    // The 2-level jump is never made in suit 0, even with 19+ points and five of
                    // it.
                    if (biddingLevel >= 19 && handAnalyzer.countOf(shape, wCode) >= 5 && wCode != 0) {
                        return bidCodec.bidFor(2, wCode);
                    }
                    if (GameUtils.inRange(biddingLevel, 16, 17) && !handAnalyzer.isThreeSuited(shape)
                            && handAnalyzer.isNotrumpShape(shape, true)) {
                        return 34;
                    }
                    if (GameUtils.inRange(biddingLevel, 13, 15) && !handAnalyzer.isThreeSuited(shape)
                            && handAnalyzer.isNotrumpShape(shape, true)) {
                        return 24;
                    }
                    // Five-card suits are tried from code 3 down, so with two of them the higher
                    // code is bid.
                    if (handAnalyzer.countOf(shape, (byte) 3) >= 5) {
                        return 13;
                    }
                    if (handAnalyzer.countOf(shape, (byte) 2) >= 5) {
                        return 12;
                    }
                    if (handAnalyzer.countOf(shape, (byte) 1) >= 5) {
                        return 11;
                    }
                    // These read the suitCounts field rather than querying shape. Their order is
                    // 1, then 2, then 3, with a strength test between 1 and 2.
                    if (suitCounts[1] >= 4) {
                        return 11;
                    }
                    if (handAnalyzer.suitPoints(shape, 'H') >= 4
                            && handAnalyzer.suitPoints(shape, 'S') > handAnalyzer.suitPoints(shape, 'H')) {
                        return 13;
                    }
                    if (suitCounts[2] >= 4) {
                        return 12;
                    }
                    if (suitCounts[3] >= 4) {
                        return 13;
                    }
                    if (GameUtils.inRange(biddingLevel, 6, 10) && handAnalyzer.countOf(shape, (byte) 0) >= 5) {
                        // This is a special case inside the 6-10 range. At exactly 10 with 6-4
                        // lengths in suit 0 and pointCount at most 7, the bid is 30 instead of 20.
                        // biddingLevel and pointCount are separate measures.
                        if (biddingLevel == 10 && handAnalyzer.matchesLengths(shape, (byte) 0, new int[]{6, 4})
                                && handAnalyzer.pointCount(shape) <= 7.0F) {
                            return 30;
                        }
                        return 20;
                    }
                    if (GameUtils.inRange(biddingLevel, 11, 12) && handAnalyzer.countOf(shape, (byte) 0) >= 5) {
                        return 30;
                    }
                    if (GameUtils.inRange(biddingLevel, 13, 15) && handAnalyzer.isSemiBalanced(shape, true)) {
                        return 24;
                    }
                    if (GameUtils.inRange(biddingLevel, 16, 17) && handAnalyzer.isSemiBalanced(shape, true)) {
                        return 34;
                    }
                    if (biddingLevel >= 18 && handAnalyzer.isNotrumpShape(shape, false)) {
                        return 11;
                    }
                    if (GameUtils.inRange(biddingLevel, 13, 18) && handAnalyzer.countOf(shape, (byte) 0) >= 5) {
                        return 30;
                    }
                    return 14;
                }
                if (previousBid == 11) {
                    if (biddingLevel >= 19) {
                        byte longest = handAnalyzer.longestSuit(shape);
                        if (handAnalyzer.countOf(shape, longest) >= 5) {
                            return levelBid(1, longest);
                        }
                        if (handAnalyzer.countOf(shape, (byte) 0) >= 5) {
                            return levelBid(1, (byte) 0);
                        }
                    }
                    if (handAnalyzer.isNotrumpShape(shape, false)) {
                        if (GameUtils.inRange(biddingLevel, 16, 17) && !handAnalyzer.isThreeSuited(shape)) {
                            return 34;
                        }
                        if (GameUtils.inRange(biddingLevel, 13, 15) && !handAnalyzer.isThreeSuited(shape)) {
                            return 24;
                        }
                    }
                    // The long-suit test runs before the 4-card checks. With 13+ the bid is 12,
                    // otherwise 13.
                    if (handAnalyzer.hasLongSuit(shape, 5)) {
                        if (biddingLevel >= 13) {
                            return 12;
                        }
                        return 13;
                    }
                    if (handAnalyzer.countOf(shape, (byte) 3) >= 5 && handAnalyzer.countOf(shape, (byte) 2) == 4) {
                        return 13;
                    }
                    if (handAnalyzer.countOf(shape, (byte) 2) >= 4) {
                        return 12;
                    }
                    if (handAnalyzer.countOf(shape, (byte) 3) >= 4) {
                        return 13;
                    }
                    if (handAnalyzer.meetsRequirement(shape, 6, 10, (byte) 1, 4, -1)) {
                        if (biddingLevel == 10 && handAnalyzer.matchesLengths(shape, (byte) 1, new int[]{6, 4})
                                && handAnalyzer.pointCount(shape) <= 7.0F) {
                            return 31;
                        }
                        return 21;
                    }
                    if (handAnalyzer.meetsRequirement(shape, 11, -1, (byte) 0, 5, -1)) {
                        return 20;
                    }
                    if (handAnalyzer.meetsRequirement(shape, 11, 12, (byte) 1, 4, -1)) {
                        return 31;
                    }
                    if (biddingLevel >= 18 && handAnalyzer.matchesLengths(shape, (byte) 1, new int[]{6, 5})) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (GameUtils.inRange(biddingLevel, 16, 17) && !handAnalyzer.isThreeSuited(shape)) {
                        return 34;
                    }
                    if (GameUtils.inRange(biddingLevel, 13, 15) && !handAnalyzer.isThreeSuited(shape)) {
                        return 24;
                    }
                    if (biddingLevel >= 21) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (biddingLevel >= 18) {
                        return 34;
                    }
                    return 14;
                }
            }
        }
        // ───────────────────────────────────────
        // 同伴开叫高花
        // ───────────────────────────────────────
        else if (lastBid == 202) {
            if (!handAnalyzer.isOpened((int) seat)) {
                // With five or more in partner's suit and at most 9 points the response jumps to
                // the 4-level in that suit. pointCount must also be at most 7.
                if (handAnalyzer.meetsRequirement(shape, -1, 9, pattern, 5, -1) && handAnalyzer.pointCount(shape) <= 7.0F) {
                    return bidCodec.bidFor(4, pattern);
                }
                if (handAnalyzer.meetsRequirement(shape, 9, 9, pattern, 4, -1) && handAnalyzer.pointCount(shape) <= 6.0F) {
                    return bidCodec.bidFor(4, pattern);
                }
                if (biddingLevel <= 5 && handAnalyzer.matchesLengths(shape, pattern, new int[]{4, 2})
                        && handAnalyzer.pointCount(shape) <= 8.0F) {
                    return bidCodec.bidFor(2, pattern);
                }
                if (biddingLevel == 5
                        && handAnalyzer.countOf(shape, pattern) >= 4
                        && handAnalyzer.supportValue(shape, pattern) >= 0
                        && !handAnalyzer.isFlat(shape, false)) {
                    return bidCodec.bidFor(2, pattern);
                }
                // This is reached only when none of the raises above applied. Hands of up to 5
                // points pass here.
                if (biddingLevel <= 5) {
                    return 99;
                }
                // This block returns on every path, so the rules after it only see 11 or more
                // points.
                if (GameUtils.inRange(biddingLevel, 6, 10)) {
                    if (handAnalyzer.countOf(shape, pattern) >= 3) {
                        if (biddingLevel == 10 && handAnalyzer.pointCount(shape) <= 8.0F) {
                            return bidCodec.bidFor(3, pattern);
                        }
                        return bidCodec.bidFor(2, pattern);
                    }
                    if (pattern == 2 && handAnalyzer.countOf(shape, (byte) 3) >= 4) {
                        return 13;
                    }
                    if (biddingLevel == 10 && handAnalyzer.pointCount(shape) <= 8.0F
                            && handAnalyzer.matchesSuitPattern(shape, wCode, 5, 4, 6, 3, 7)) {
                        return bidCodec.bidFor(2, wCode);
                    }
                    return 14;
                }
                // Because the 6-10 block always returns, this ace-asking bid is only made with 11+
                // points.
                if (handAnalyzer.matchesLengths(shape, pattern, new int[]{5, 3})
                        && handAnalyzer.pointCount(shape) <= 4.0F
                        && handAnalyzer.countRank(shape, 'A') > 0) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                if (GameUtils.inRange(biddingLevel, 11, 12)) {
                    if (handAnalyzer.countOf(shape, pattern) >= 3) {
                        return bidCodec.bidFor(3, pattern);
                    }
                    if (pattern == 2 && handAnalyzer.countOf(shape, (byte) 3) >= 4 && wCode == 3) {
                        return 13;
                    }
                    if (pattern == 3 && handAnalyzer.countOf(shape, wCode) == 4 && wCode == 2) {
                        return bidCodec.bidFor(2, thirdCode);
                    }
                    return bidCodec.bidFor(2, wCode);
                }
                // Four-card support at 13+ takes Jacoby 2NT before the 3NT raise and the 13-18
                // new-suit rules. Those rules therefore only see hands with at most three cards in
                // partner's suit.
                if (biddingLevel >= 13 && handAnalyzer.countOf(shape, pattern) >= 4) {
                    setNote("Jacoby 2NT.");
                    return 24;
                }
                if (GameUtils.inRange(biddingLevel, 15, 17) && handAnalyzer.isNotrumpShape(shape, false)
                        && handAnalyzer.suitFits(shape, pattern, false)) {
                    return 34;
                }
                if (GameUtils.inRange(biddingLevel, 13, 18)) {
                    if (pattern == 2 && wCode == 3) {
                        return 13;
                    }
                    if (pattern == 3 && wCode == 2 && handAnalyzer.countOf(shape, wCode) == 4) {
                        // The exact "4-3-3-3" string gets 2NT. Other shapes with four in wCode bid
                        // the second longest suit instead.
                        if ("4-3-3-3".equals(handAnalyzer.shapeString(shape))) {
                            setNote("Jacoby 2NT.");
                            return 24;
                        }
                        return bidCodec.bidFor(2, handAnalyzer.secondLongestSuit(shape));
                    }
                    return bidCodec.bidFor(2, wCode);
                }
                // This is reached only with fewer than four in partner's suit, because the 13+
                // four-card case has already returned.
                if (biddingLevel >= 19) {
                    if (pattern == 2 && handAnalyzer.countOf(shape, (byte) 3) >= 5) {
                        return 23;
                    }
                    if (handAnalyzer.countOf(shape, wCode) >= 5 && wCode != pattern) {
                        return levelBid(1, wCode);
                    }
                    if (pattern == 2 && handAnalyzer.countOf(shape, (byte) 3) >= 4) {
                        return 13;
                    }
                    return bidCodec.bidFor(2, wCode);
                }
            }
        }
        // ───────────────────────────────────────
        // 同伴开叫无将
        // ───────────────────────────────────────
        else if (lastBid == 203 && !handAnalyzer.isOpened((int) seat)) {
            if (previousBid == 14) {
                if (biddingLevel >= 22 && handAnalyzer.isNotrumpShape(shape, true)) {
                    return 74;
                }
                if (biddingLevel >= 20 && biddingLevel <= 21 && handAnalyzer.isNotrumpShape(shape, true)) {
                    return 54;
                }
                if (biddingLevel >= 18 && biddingLevel <= 19 && handAnalyzer.isNotrumpShape(shape, true)) {
                    return 64;
                }
                if (biddingLevel >= 16 && biddingLevel <= 17 && handAnalyzer.isNotrumpShape(shape, true)) {
                    return 44;
                }
                if (biddingLevel >= 13 && handAnalyzer.matchesLengths(shape, (byte) 2, new int[]{6, 7})) {
                    return 32;
                }
                if (biddingLevel >= 13 && handAnalyzer.matchesLengths(shape, (byte) 3, new int[]{6, 7})) {
                    return 33;
                }
                if (bidCodec.isMinorSuit(wCode)) {
                    // The test is exact equality. With biddingLevel 9, adjustedPoints for wCode
                    // must be exactly 9 here, and exactly 13 in the +4 test below.
                    if (handAnalyzer.adjustedPoints(shape, new byte[]{wCode}) == biddingLevel) {
                        if (handAnalyzer.countOf(shape, wCode) >= 7 && handAnalyzer.hasHonors(shape, (byte) -1, "AK", 2)) {
                            return 34;
                        }
                        if (handAnalyzer.countOf(shape, wCode) >= 7 && handAnalyzer.hasHonors(shape, (byte) -1, "AKQ", 2)
                                && handAnalyzer.hasHonors(shape, wCode, "AKQJT98", 4)) {
                            return bidCodec.bidFor(3, wCode);
                        }
                        if (handAnalyzer.countOf(shape, wCode) >= 6 && handAnalyzer.hasHonors(shape, (byte) -1, "AKQ", 2)
                                && handAnalyzer.hasHonors(shape, wCode, "AKQJT9", 4)) {
                            return bidCodec.bidFor(3, wCode);
                        }
                    }
                    if (handAnalyzer.adjustedPoints(shape, new byte[]{wCode}) == biddingLevel + 4
                            && handAnalyzer.isSolidSuit(shape, wCode) && handAnalyzer.countOf(shape, wCode) >= 6
                            && handAnalyzer.hasHonors(shape, (byte) -1, "AKQ", 2)
                            && handAnalyzer.hasHonors(shape, wCode, "AKQJT9", 4)) {
                        return 34;
                    }
                }
                // Up to 7 points with a 6-card minor transfers before any major transfer is
                // considered, so a weak hand holding both takes the minor route.
                if (biddingLevel <= 7 && handAnalyzer.hasLongMinor(shape, 6)) {
                    setNote("Minor transfer.");
                    return 23;
                }
                // A transfer answers one code below the suit held: 21 for suit 2 and 22 for suit
                // 3. It needs fewer than four in the other suit, so a 6-4 in those two suits goes
                // on to the later rules.
                if (handAnalyzer.countOf(shape, (byte) 2) >= 6 && handAnalyzer.countOf(shape, (byte) 3) < 4) {
                    setNote("Jacoby transfer.");
                    return 21;
                }
                if (handAnalyzer.countOf(shape, (byte) 3) >= 6 && handAnalyzer.countOf(shape, (byte) 2) < 4) {
                    setNote("Jacoby transfer.");
                    return 22;
                }
                // Balanced 8+ hands go to Stayman before the five-card transfers below are tried.
                if (biddingLevel >= 8 && handAnalyzer.isBalanced(shape)) {
                    setNote("Stayman.");
                    return 20;
                }
                // && binds tighter than ||, so matchesLengthPair alone triggers the transfer
                // whatever biddingLevel is. The same grouping holds for the next test.
                if (biddingLevel >= 5 && handAnalyzer.countOf(shape, (byte) 2) >= 5
                        || handAnalyzer.matchesLengthPair(shape, (byte) 2, 5, 3, 6, 1)) {
                    setNote("Jacoby transfer.");
                    return 21;
                }
                if (biddingLevel >= 5 && handAnalyzer.countOf(shape, (byte) 3) >= 5
                        || handAnalyzer.matchesLengthPair(shape, (byte) 3, 5, 3, 6, 1)) {
                    setNote("Jacoby transfer.");
                    return 22;
                }
                // There are two independent alternatives here. The first is 8+ points,
                // three-suited and not "4333". The second is at most 4 points with at most one
                // card in suit 0, four or more in suit 1, at most three in suit 2 and three or
                // more in suit 3. This test reads currentHand, not shape.
                if (biddingLevel >= 8 && handAnalyzer.isThreeSuited(currentHand)
                        && !handAnalyzer.shapeString(currentHand).equals("4333")
                        || biddingLevel <= 4
                        && handAnalyzer.countOf(currentHand, (byte) 0) <= 1
                        && handAnalyzer.countOf(currentHand, (byte) 1) >= 4
                        && handAnalyzer.countOf(currentHand, (byte) 2) <= 3
                        && handAnalyzer.countOf(currentHand, (byte) 3) >= 3) {
                    setNote("Stayman.");
                    return 20;
                }
                // The remaining hands are matched by point range alone, and the first range that
                // fits decides the bid.
                if (biddingLevel >= 8 && biddingLevel <= 9) {
                    return 24;
                }
                if (biddingLevel >= 10 && biddingLevel <= 15) {
                    return 34;
                }
                if (biddingLevel >= 22) {
                    return 74;
                }
                if (biddingLevel >= 20 && biddingLevel <= 21) {
                    return 54;
                }
                if (biddingLevel >= 18 && biddingLevel <= 19) {
                    return 64;
                }
                if (biddingLevel >= 16 && biddingLevel <= 17) {
                    return 44;
                }
                return 99;
            }
            if (previousBid == 24) {
                // A 6-6 two-suiter in wCode with 11+ points asks for aces with 40 before any
                // transfer is considered.
                if (handAnalyzer.matchesLengths(shape, wCode, new int[]{6, 6}) && biddingLevel >= 11) {
                    setNote("Gerber (04123).");
                    return 40;
                }
                if (handAnalyzer.countOf(shape, (byte) 2) >= 5) {
                    setNote("Jacoby transfer.");
                    return 31;
                }
                if (handAnalyzer.countOf(shape, (byte) 3) >= 5) {
                    setNote("Jacoby transfer.");
                    return 32;
                }
                if (GameUtils.inRange(biddingLevel, 5, 11) && handAnalyzer.isThreeSuited(shape)) {
                    setNote("Stayman.");
                    return 30;
                }
                // A notrump-like or semi-balanced hand is answered by point range alone. At 4 or
                // fewer it passes, and from 5 upward every value maps to a bid.
                if (handAnalyzer.isNotrumpShape(shape, false) || handAnalyzer.isSemiBalanced(shape, false)) {
                    if (biddingLevel <= 4) {
                        return 99;
                    }
                    if (biddingLevel >= 5 && biddingLevel <= 11) {
                        return 34;
                    }
                    if (biddingLevel == 12) {
                        return 44;
                    }
                    if (biddingLevel >= 13 && biddingLevel <= 15) {
                        return 64;
                    }
                    if (biddingLevel == 16) {
                        return 54;
                    }
                    if (biddingLevel >= 17) {
                        return 74;
                    }
                }
                // These are reached only by hands that are neither notrump-shaped nor
                // semi-balanced, or by semi-balanced hands that found no range above.
                if (biddingLevel >= 5 && handAnalyzer.hasLongSuit(shape, 4)) {
                    setNote("Stayman.");
                    return 30;
                }
                if (biddingLevel >= 5 && handAnalyzer.holds(shape, 4)) {
                    setNote("Stayman.");
                    return 30;
                }
                byte fallbackBid;
                // chooseLevelBid returns -1 when it has no bid, and that case becomes Pass.
                if ((fallbackBid = chooseLevelBid(seat)) != -1) {
                    return fallbackBid;
                }
                return 99;
            }
            if (previousBid == 34) {
                // An unbalanced hand first tries the 4-level bids. Then both branches apply the
                // same point ladder, which passes below 6.
                if (!handAnalyzer.isNotrumpShape(shape, true) && !handAnalyzer.isSemiBalanced(shape, true)) {
                    if (handAnalyzer.hasLongSuit(shape, 5)) {
                        setNote("Stayman");
                        return 40;
                    }
                    if (handAnalyzer.countOf(shape, (byte) 2) >= 5) {
                        setNote("Transfer, request partner to bid 4H");
                        return 41;
                    }
                    if (handAnalyzer.countOf(shape, (byte) 3) >= 5) {
                        setNote("Transfer, request partner to bid 4S");
                        return 42;
                    }
                    if (biddingLevel >= 12) {
                        return 74;
                    }
                    if (biddingLevel >= 10) {
                        return 54;
                    }
                    if (biddingLevel >= 8) {
                        return 64;
                    }
                    if (biddingLevel >= 6) {
                        return 44;
                    }
                    return 99;
                }
                if (biddingLevel >= 12) {
                    return 74;
                }
                if (biddingLevel >= 10) {
                    return 54;
                }
                if (biddingLevel >= 8) {
                    return 64;
                }
                if (biddingLevel >= 6) {
                    return 44;
                }
                return 99;
            }
        }
        // -1 means no rule here applied: another opening type, or this seat has already bid.
        return -1;
    }
}
