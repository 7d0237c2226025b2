package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

/**
 * Matches the bidding history around a position against known call
 * sequences and records the matching rule code for that position.
 */
public class BidChooser extends BidEvaluator {

    /**
     * Checks the call at {@code pos} against sequences following an opening
     * or overcall; records the rule code and returns true on a match.
     */
    private boolean matchFirstPattern(byte pos) {
        // Every matching branch calls applyOpcode and returns at once, so at most one code is
        // recorded per call, and test order decides which one. Reads reach back to pos - 3.
        byte seatToBid = HandEvaluator.seatOf(pos);
        byte bidToCheck = HandEvaluator.bidAt(pos);
        int bc = 0;
        int partnerPass = 0;
        int leftPass = 0;
        byte seatIndex = BidCodec.tableIndex(seatToBid);
        // && binds tighter than ||, so each pos - 3 test needs the call at pos - 2 to equal 99
        // only within its own alternative. The pos - 1 tests and the final 205 test match on their
        // own.
        if (GameUtils.containsInt(getScore(pos - 1), new int[]{201, 202}) || GameUtils.containsInt(getScore(pos - 3), new int[]{201, 202}) && HandEvaluator.callAt(pos - 2) == 99 || getScore(pos - 1) == 222 || getScore(pos - 3) == 222 && HandEvaluator.callAt(pos - 2) == 99 || GameUtils.containsAnyInt(getScore(pos - 1), 2201, 2202, 2203, 2205) || GameUtils.containsAnyInt(getScore(pos - 3), 2201, 2202, 2203, 2205) && HandEvaluator.callAt(pos - 2) == 99 || getScore(pos - 1) == 205) {

            // Must stay ahead of the plain 97 test below, which would otherwise record 401 for
            // strong suits too.
            if (bidToCheck == 97 && BidCodec.isStrong(HandEvaluator.suitAt(pos))) {
                applyOpcode(pos, 400);
                return true;
            }

            if (bidToCheck == 97) {
                applyOpcode(pos, 401);
                return true;
            }

            if (bidToCheck == 14) {
                applyOpcode(pos, 510);
                return true;
            }

            if (bidToCheck == 34) {
                applyOpcode(pos, 506);
                return true;
            }

            // Any positive compareSuit result counts here, and the bid may go up to level 4. The
            // side of the call at pos - 1 chooses 543 over 512.
            if (BidCodec.isSuitBid(HandEvaluator.bidAt(pos)) && BidCodec.compareSuit(HandEvaluator.suitAt((byte) (pos - 1)), HandEvaluator.bidAt(pos)) > 0 && BidCodec.levelOf(HandEvaluator.bidAt(pos)) <= 4) {

                if (HandEvaluator.isOpenerSide((byte) (pos - 1))) {
                    applyOpcode(pos, 543);
                } else {
                    applyOpcode(pos, 512);
                }
                return true;
            }

            // Reached only when nothing above matched. Levels other than 1 and 2 fall through to
            // the blocks further down.
            if (BidCodec.levelOf(bidToCheck) == 1) {
                applyOpcode(pos, 501);
                return true;
            }

            if (BidCodec.levelOf(bidToCheck) == 2) {
                applyOpcode(pos, 502);
                return true;
            }
        }
        // The same score set is tested again at 76. Calls caught here, such as 97 after 221 (code
        // 432), never reach the 1501 rule.
        if (GameUtils.containsInt(getScore(pos - 1), new int[]{203, 221, 2204})) {
            if (BidCodec.compareSuit(HandEvaluator.suitAt((byte) (pos - 1)), HandEvaluator.bidAt(pos)) > 0 && BidCodec.levelOf(HandEvaluator.bidAt(pos)) <= 4) {
                applyOpcode(pos, 512);
                return true;
            }
            if (getScore(pos - 1) == 221 && bidToCheck == 97) {
                applyOpcode(pos, 432);
                return true;
            }
        }
        // The score must sit either at pos - 1 with 14 there, or at pos - 3 with 14 there followed
        // by two calls of 99. In both cases levels[seatIndex] must be 1 or 2.
        if ((GameUtils.containsInt(getScore(pos - 1), new int[]{203, 221, 2204}) && HandEvaluator.callAt(pos - 1) == 14 || GameUtils.containsInt(getScore(pos - 3), new int[]{203, 221, 2204}) && HandEvaluator.callAt(pos - 3) == 14 && HandEvaluator.callAt(pos - 2) == 99 && HandEvaluator.callAt(pos - 1) == 99) && GameUtils.containsInt(levels[seatIndex], new int[]{1, 2})) {
            if (bidToCheck == 97) {
                applyOpcode(pos, 1501);
                return true;
            }
            if (bidToCheck == 20) {
                applyOpcode(pos, 1842);
                return true;
            }
            if (BidCodec.isLevel(2, bidToCheck)) {
                applyOpcode(pos, 1502);
                return true;
            }
            if (BidCodec.isLevel(3, bidToCheck)) {
                applyOpcode(pos, 1503);
                return true;
            }
        }
        // Precedence again splits this. The pos - 1 alternative checks nothing at pos - 2. The pos
        // - 3 alternative needs both calls at pos - 1 and pos - 2 to equal 99.
        if (BidCodec.levelOf(HandEvaluator.callAt(pos - 1)) == 3 && GameUtils.containsAnyInt(getScore(pos - 1), 206, 225, 2209, 2210) || BidCodec.levelOf(HandEvaluator.callAt(pos - 3)) == 3 && GameUtils.containsAnyInt(getScore(pos - 3), 206, 225, 2209, 2210) && HandEvaluator.callAt(pos - 1) == 99 && HandEvaluator.callAt(pos - 2) == 99) {
            byte low = HandEvaluator.suitAt((byte) (pos - 1));
            byte suit = BidCodec.suitOf(low);
            if (bidToCheck == 34) {
                applyOpcode(pos, 534);
                return true;
            }
            if (bidToCheck == 97) {
                applyOpcode(pos, 531);
                return true;
            }
            if (BidCodec.isSuitBid(bidToCheck)) {
                byte suit2 = BidCodec.suitOf(bidToCheck);
                // The same-suit test comes before the compareSuit tests, so 535 wins over 532 and
                // 533. compareSuit results other than 0 and 1 record nothing.
                if (suit2 == suit) {
                    applyOpcode(pos, 535);
                    return true;
                }
                if (BidCodec.compareSuit(low, bidToCheck) == 0) {
                    applyOpcode(pos, 532);
                    return true;
                }
                if (BidCodec.compareSuit(low, bidToCheck) == 1) {
                    applyOpcode(pos, 533);
                    return true;
                }
            }
        }
        if (getScore(pos - 1) == 334 && BidCodec.isSuitBid(bidToCheck)) {
            if (BidCodec.levelOf(bidToCheck) == 3) {
                applyOpcode(pos, 503);
                return true;
            }
            if (BidCodec.levelOf(bidToCheck) == 4) {
                applyOpcode(pos, 504);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the call at {@code pos} against the sequences built on rule
     * codes 441 to 447; records the rule code and returns true on a match.
     */
    private boolean matchSecondPattern(byte pos) {
        byte seatToBid = HandEvaluator.seatOf(pos);
        byte bidToCheck = HandEvaluator.bidAt(pos);
        byte suit = BidCodec.suitOf(bidToCheck);
        // 441 requires a score of 201, 202 or 222 two back, then a suit bid at level 2 or lower at
        // pos - 1, then 97 at pos.
        if (GameUtils.containsInt(getScore(pos - 2), new int[]{201, 202, 222}) && BidCodec.isSuitBid(HandEvaluator.callAt(pos - 1)) && BidCodec.levelOf(HandEvaluator.callAt(pos - 1)) <= 2 && bidToCheck == 97) {
            applyOpcode(pos, 441);
            return true;
        }
        if (getScore(pos - 2) == 441) {
            if (BidCodec.isSuitBid(bidToCheck)) {
                // A suit already held at pos - 3 or pos - 1 gives 444 before any level comparison.
                if (HandEvaluator.hasSuitAt(pos - 3, pos) || HandEvaluator.hasSuitAt(pos - 1, pos)) {
                    applyOpcode(pos, 444);
                    return true;
                }
                // The comparison is made against the double at pos - 1 when there is one,
                // otherwise against the call at pos - 3. Result 0 gives 442 and 1 gives 443.
                if (HandEvaluator.isDoubleAt(pos - 1)) {
                    if (BidCodec.compareSuit(HandEvaluator.callAt(pos - 1), bidToCheck) == 0) {
                        applyOpcode(pos, 442);
                        return true;
                    }
                    if (BidCodec.compareSuit(HandEvaluator.callAt(pos - 1), bidToCheck) == 1) {
                        applyOpcode(pos, 443);
                        return true;
                    }
                } else {
                    if (BidCodec.compareSuit(HandEvaluator.callAt(pos - 3), bidToCheck) == 0) {
                        applyOpcode(pos, 442);
                        return true;
                    }
                    if (BidCodec.compareSuit(HandEvaluator.callAt(pos - 3), bidToCheck) == 1) {
                        applyOpcode(pos, 443);
                        return true;
                    }
                }
            } else if (BidCodec.isDouble(bidToCheck));

        }
        // isWeakFor is checked against the call at pos - 1. A major suit gives 446, any other suit
        // 445.
        if (getScore(pos - 2) == 444 && BidCodec.isSuitBid(bidToCheck) && isWeakFor(suit, (byte) (pos - 1))) {
            if (BidCodec.isMajor(suit)) {
                applyOpcode(pos, 446);
            } else {
                applyOpcode(pos, 445);
            }
            return true;
        }
        // Needs history reaching eight positions back.
        if (GameUtils.containsInt(getScore(pos - 2), new int[]{446, 445}) && BidCodec.isSuitBid(bidToCheck) && BidCodec.isSameSuitAs(bidToCheck, HandEvaluator.callAt(pos - 8))) {
            applyOpcode(pos, 447);
            return true;
        }
        return false;
    }

    /**
     * Checks the call at {@code pos} against the rebid and continuation
     * sequences; records the rule code and returns true on a match.
     */
    private boolean matchThirdPattern(byte pos) {
        byte seatToBid = HandEvaluator.seatOf(pos);
        byte bidToCheck = HandEvaluator.bidAt(pos);
        byte suit = BidCodec.suitOf(bidToCheck);
        byte partnerCall = HandEvaluator.callAt(pos - 2);
        byte suit2 = BidCodec.suitOf(partnerCall);
        byte lastCall = HandEvaluator.callAt(pos - 1);
        byte suit3 = BidCodec.suitOf(lastCall);
        byte suit4 = BidCodec.suitOf(HandEvaluator.callAt(pos - 3));
        byte ownCall = HandEvaluator.callAt(pos - 4);
        byte suit5 = BidCodec.suitOf(ownCall);
        // Records the same 401 code as matchFirstPattern, but here only after a 512 whose call is
        // not strong.
        if (bidToCheck == 97 && getScore(pos - 1) == 512 && !BidCodec.isStrong(lastCall)) {
            applyOpcode(pos, 401);
            return true;
        }
        // Both 910 rules below share this gate. The call at pos - 8 must equal 99, this seat must
        // not have called at pos - 1, pos - 2 must be a low bid, and pos - 1 must not be a double.
        if (HandEvaluator.callAt(pos - 8) == 99 && !HandEvaluator.seatCalledAt(seatToBid, pos - 1) && HandEvaluator.isLowBid(pos - 2) && !HandEvaluator.isDoubleAt(pos - 1)) {
            if (HandEvaluator.hasBidBy(BidCodec.trumpOf(seatToBid), pos - 1) && suitScore(BidCodec.trumpOf(seatToBid), HandEvaluator.strengthAt(pos)) >= 4) {
                applyOpcode(pos, 910);
                return true;
            }
            // Both suitScore values, at pos - 2 and at pos, must reach 4, and the two bids must be
            // in different suits.
            if (!HandEvaluator.isSameSuit(pos, pos - 2) && suitScore(BidCodec.trumpOf(seatToBid), HandEvaluator.strengthAt(pos - 2)) >= 4 && suitScore(BidCodec.trumpOf(seatToBid), HandEvaluator.strengthAt(pos)) >= 4) {
                applyOpcode(pos, 910);
                return true;
            }
        }
        if (HandEvaluator.hasOpening(pos - 2) && partnerCall == 14 && BidCodec.isLevel(2, lastCall)) {
            // 448 needs both the suitScore threshold of 4 and a bid of 97. Otherwise only level 2
            // (10113) or level 3 (10114) match.
            if (suitScore(BidCodec.partnerSuit(seatToBid), suit3) >= 4 && bidToCheck == 97) {
                applyOpcode(pos, 448);
                return true;
            }
            if (BidCodec.isLevel(2, bidToCheck)) {
                applyOpcode(pos, 10113);
                return true;
            }
            if (BidCodec.isLevel(3, bidToCheck)) {
                applyOpcode(pos, 10114);
                return true;
            }
        }
        if (getScore(pos - 1) == 512) {
            // Same suit as pos - 1 wins first. Low bids are then split on whether they repeat the
            // suit at pos - 2.
            if (HandEvaluator.isSameSuit(pos, pos - 1)) {
                applyOpcode(pos, 10112);
                return true;
            }
            if (HandEvaluator.isLowBid(pos) && !HandEvaluator.isSameSuit(pos, pos - 2)) {
                applyOpcode(pos, 10115);
                return true;
            }
            if (HandEvaluator.isLowBid(pos) && HandEvaluator.isSameSuit(pos, pos - 2)) {
                applyOpcode(pos, 10116);
                return true;
            }
        }
        // The exact bids 14, 24 and 34 are tested first. New suits come next: compareSuit 0 gives
        // 10104 at level 1 and 10105 above it, and 1 gives 10106. Raises of the suit at pos - 2
        // come last.
        if (HandEvaluator.hasOpening(pos - 2) && GameUtils.containsInt(getScore(pos - 1), new int[]{501, 502}) && BidCodec.isSuitBid(partnerCall) && BidCodec.isCall(bidToCheck)) {
            if (bidToCheck == 14) {
                applyOpcode(pos, 10109);
                return true;
            }
            if (bidToCheck == 24) {
                applyOpcode(pos, 10110);
                return true;
            }
            if (bidToCheck == 34) {
                applyOpcode(pos, 10111);
                return true;
            }
            if (!BidCodec.isSameSuitAs(bidToCheck, lastCall) && !BidCodec.isSameSuitAs(bidToCheck, partnerCall) && BidCodec.compareSuit(lastCall, bidToCheck) == 0) {
                if (BidCodec.levelOf(bidToCheck) == 1) {
                    applyOpcode(pos, 10104);
                    return true;
                }
                applyOpcode(pos, 10105);
                return true;
            }
            if (!BidCodec.isSameSuitAs(bidToCheck, lastCall) && !BidCodec.isSameSuitAs(bidToCheck, partnerCall) && BidCodec.compareSuit(lastCall, bidToCheck) == 1) {
                applyOpcode(pos, 10106);
                return true;
            }
            if (BidCodec.isSameSuitAs(bidToCheck, partnerCall) && BidCodec.isMajor(BidCodec.suitOf(bidToCheck))) {
                if (BidCodec.levelOf(bidToCheck) == 2) {
                    // A getCount of 1 or 2 for this seat selects the 111xx code in place of the
                    // 101xx code. The same split repeats for each level and for minors.
                    if (GameUtils.containsInt(getCount(seatToBid), new int[]{1, 2})) {
                        applyOpcode(pos, 11101);
                        return true;
                    }
                    applyOpcode(pos, 10101);
                    return true;
                }
                if (BidCodec.levelOf(bidToCheck) == 3) {
                    if (GameUtils.containsInt(getCount(seatToBid), new int[]{1, 2})) {
                        applyOpcode(pos, 11102);
                        return true;
                    }
                    applyOpcode(pos, 10102);
                    return true;
                }
            } else if (BidCodec.isSameSuitAs(bidToCheck, partnerCall) && BidCodec.isMinor(BidCodec.suitOf(bidToCheck))) {
                if (BidCodec.levelOf(bidToCheck) == 2) {
                    if (GameUtils.containsInt(getCount(seatToBid), new int[]{1, 2})) {
                        applyOpcode(pos, 11104);
                        return true;
                    }
                    applyOpcode(pos, 10107);
                    return true;
                }
                if (BidCodec.levelOf(bidToCheck) == 3) {
                    if (GameUtils.containsInt(getCount(seatToBid), new int[]{1, 2})) {
                        applyOpcode(pos, 11105);
                        return true;
                    }
                    applyOpcode(pos, 10108);
                    return true;
                }
            }
        }
        if (getScore(pos - 2) == 222 && getScore(pos - 1) == 840) {
            if (HandEvaluator.isSameSuit(pos, pos - 1) && HandEvaluator.runLength(pos) == 0) {
                applyOpcode(pos, 11109);
                return true;
            }
            if (HandEvaluator.isBalancedAt(pos) && HandEvaluator.runLength(pos) == 0) {
                applyOpcode(pos, 11110);
                return true;
            }
            if (HandEvaluator.bidAt(pos) == 24) {
                applyOpcode(pos, 11108);
                return true;
            }
        }
        if (getScore(pos - 1) == 510 && HandEvaluator.callAt(pos - 1) == 14 && getScore(pos - 2) == 222) {
            if (bidToCheck == 24) {
                applyOpcode(pos, 11107);
                return true;
            }
            if (BidCodec.isCompetitive(suit) && suit2 != suit) {
                applyOpcode(pos, 11106);
                return true;
            }
        }
        // Precedence makes this two alternatives. One needs all four of the first terms. The other
        // needs a score of 10104 or 10105 two back and no double at pos - 1.
        if (BidCodec.isCall(bidToCheck) && HandEvaluator.isCalledAt(pos - 2) && GameUtils.containsInt(getScore(pos - 1), new int[]{501, 502}) && BidCodec.isSuitBid(partnerCall) || GameUtils.containsInt(getScore(pos - 2), new int[]{10104, 10105}) && !HandEvaluator.isDoubleAt(pos - 1)) {
            byte hld = BidCodec.suitOf(HandEvaluator.callAt(pos - 4));
            // The double at pos - 1 is the reference when present, otherwise the call at pos - 2.
            // Every comparison below uses it.
            byte opener = HandEvaluator.isDoubleAt(pos - 1) ? HandEvaluator.callAt(pos - 1) : HandEvaluator.callAt(pos - 2);
            if (BidCodec.isDouble(bidToCheck)) {
                // A bid of 14 gives 10212 without any comparison.
                if (bidToCheck == 14) {
                    applyOpcode(pos, 10212);
                    return true;
                }
                if (BidCodec.compareSuit(opener, bidToCheck) == 0) {
                    applyOpcode(pos, 10212);
                    return true;
                }
                if (BidCodec.compareSuit(opener, bidToCheck) == 1) {
                    applyOpcode(pos, 10213);
                    return true;
                }
            } else if (BidCodec.isSuitBid(bidToCheck)) {
                byte suit6 = BidCodec.suitOf(bidToCheck);
                // The suit at pos - 4 (major, then minor) is checked before the suit at pos - 2.
                // Result 2 gives 10210 for both majors and minors.
                if (suit6 == hld && BidCodec.isMajor(suit6)) {
                    if (BidCodec.compareSuit(opener, bidToCheck) == 0) {
                        applyOpcode(pos, 10201);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 1) {
                        applyOpcode(pos, 10206);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 2) {
                        applyOpcode(pos, 10210);
                        return true;
                    }
                } else if (suit6 == hld && BidCodec.isMinor(suit6)) {
                    if (BidCodec.compareSuit(opener, bidToCheck) == 0) {
                        applyOpcode(pos, 10202);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 1) {
                        applyOpcode(pos, 10207);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 2) {
                        applyOpcode(pos, 10210);
                        return true;
                    }
                } else if (suit6 == suit2) {
                    if (BidCodec.compareSuit(opener, bidToCheck) == 0) {
                        applyOpcode(pos, 10203);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 1) {
                        applyOpcode(pos, 10208);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 2) {
                        applyOpcode(pos, 10211);
                        return true;
                    }
                } else {
                    // A level-2 bid whose raw suit value exceeds hld gives 10205 before any
                    // compareSuit test.
                    if (BidCodec.levelOf(bidToCheck) == 2 && suit6 > hld) {
                        applyOpcode(pos, 10205);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 0) {
                        applyOpcode(pos, 10204);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 1) {
                        applyOpcode(pos, 10209);
                        return true;
                    }
                }
            }

        }
        // A one-element set, so this is an equality test with 10109.
        if (GameUtils.containsInt(getScore(pos - 2), new int[]{10109})) {
            // Reuses 10204, the code also given to new suits at 393.
            if (HandEvaluator.callAt(pos - 1) == 99 && BidCodec.isSuitBid(bidToCheck) && (BidCodec.compareSuit(HandEvaluator.callAt(pos - 2), bidToCheck) == 0) && !BidCodec.isSameSuitAs(HandEvaluator.callAt(pos - 4), bidToCheck) && !BidCodec.isSameSuitAs(HandEvaluator.callAt(pos - 3), bidToCheck)) {
                applyOpcode(pos, 10204);
                return true;
            }
            if (HandEvaluator.isSameSuit(pos, pos - 4) && HandEvaluator.runLength(pos) > 0) {
                applyOpcode(pos, 10221);
                return true;
            }
        }
        if (getScore(pos - 2) == 10110 && !HandEvaluator.isDoubleAt(pos - 1) && HandEvaluator.isBalancedAt(pos) && HandEvaluator.bidCount(pos - 3) == 1 && HandEvaluator.runLength(pos) == 0) {
            applyOpcode(pos, 10226);
            return true;
        }
        if (getScore(pos - 2) == 10114 && !BidCodec.isCall(lastCall)) {
            if (bidToCheck == 34) {
                applyOpcode(pos, 10214);
                return true;
            }
            if (BidCodec.isSuitBid(bidToCheck)) {
                if (BidCodec.isSameSuitAs(bidToCheck, partnerCall)) {
                    applyOpcode(pos, 10215);
                    return true;
                }
                if (!showsSuit(seatToBid, suit)) {
                    applyOpcode(pos, 10216);
                    return true;
                }
            }
        }
        if (getScore(pos - 1) == 522 && HandEvaluator.isLowBid(pos) && HandEvaluator.isSameSuit(pos, pos - 4)) {
            applyOpcode(pos, 10709);
            return true;
        }
        // A higher suit than the one at pos - 4 gives 10205; any other suit gives 10204.
        // countAt(pos) must be 0.
        if (getScore(pos - 2) == 306 && lastCall == 14 && !BidCodec.isSameSuitAs(bidToCheck, partnerCall) && !BidCodec.isSameSuitAs(bidToCheck, ownCall) && countAt(pos) == 0) {
            if (BidCodec.isHigherSuit(suit, suit5)) {
                applyOpcode(pos, 10205);
                return true;
            }
            applyOpcode(pos, 10204);
            return true;
        }
        if (HandEvaluator.hasOpening(pos - 4) && partnerCall == 99) {
            if (HandEvaluator.hasCard((byte) 14, pos - 1) && bidToCheck == 24) {
                applyOpcode(pos, 10222);
                return true;
            }
            // The third alternative accepts 14 at either pos - 1 or pos - 3. The code is 10218
            // when the suit repeats the call at pos - 4, otherwise 10220.
            if (BidCodec.isSuitBid(ownCall) && BidCodec.isSuitBid(bidToCheck) && (GameUtils.containsInt(getScore(pos - 1), new int[]{501, 502, 512}) || GameUtils.containsInt(getScore(pos - 3), new int[]{501, 502, 512}) || GameUtils.containsByte((byte) 14, new byte[]{HandEvaluator.callAt(pos - 1), HandEvaluator.callAt(pos - 3)}))) {
                if (BidCodec.isSameSuitAs(ownCall, bidToCheck)) {
                    applyOpcode(pos, 10218);
                } else {
                    applyOpcode(pos, 10220);
                }
                return true;
            }
            // The argument order is reversed from the other calls. This asks whether 501 appears
            // among the scores at pos - 1 and pos - 3.
            if (bidToCheck == 14 && GameUtils.containsInt(getScore(pos - 4), new int[]{202, 201}) && GameUtils.containsInt(501, new int[]{getScore(pos - 1), getScore(pos - 3)})) {
                applyOpcode(pos, 10225);
                return true;
            }
        }
        if (getScore(pos - 2) == 10225 && !HandEvaluator.isDoubleAt(pos - 1) && bidToCheck == 24) {
            applyOpcode(pos, 10705);
            return true;
        }
        if (getScore(pos - 4) == 10218 && HandEvaluator.hasSuitAt(pos - 4, pos) && HandEvaluator.callAt(pos - 2) == 99) {
            applyOpcode(pos, 10219);
            return true;
        }
        if (getScore(pos - 2) == 10202 && !HandEvaluator.isDoubleAt(pos - 1) && BidCodec.isSuitBid(bidToCheck)) {
            // hasSuitAt takes precedence. If it holds but countAt(pos) is not 0, this block
            // records nothing and the later showsSuit test is skipped.
            if (HandEvaluator.hasSuitAt(pos - 2, pos)) {
                if (countAt(pos) == 0) {
                    applyOpcode(pos, 10703);
                    return true;
                }
            } else if (!showsSuit(seatToBid, suit) && suit != BidCodec.suitOf(HandEvaluator.callAt(pos - 4))) {
                applyOpcode(pos, 10701);
                return true;
            }
        }
        if (getScore(pos - 2) == 10701 && getScore(pos - 4) == 10202 && HandEvaluator.isSameSuit(pos, pos - 6)) {
            applyOpcode(pos, 662);
            return true;
        }
        // A 501 or 502 one or three positions back qualifies, each paired with its own
        // matchCallsAt check for two 99 calls.
        if (HandEvaluator.bidAt(pos) == 97 && (GameUtils.containsInt(getScore(pos - 1), new int[]{501, 502}) && HandEvaluator.matchCallsAt(pos - 2, (byte) 99, (byte) 99) || GameUtils.containsInt(getScore(pos - 3), new int[]{501, 502}) && HandEvaluator.matchCallsAt(pos - 1, (byte) 99, (byte) 99))) {
            applyOpcode(pos, 470);
            return true;
        }
        if (getScore(pos - 2) == 606 && HandEvaluator.isDoubleAt(pos - 1)) {
            // contains() autoboxes the byte from suitOf to Byte. Only Byte elements in the list
            // can equal it, so an Integer element holding the same number never matches.
            LinkedList suitList = HandEvaluator.cardsInSuit(pos - 1, (byte) 0);
            if (BidCodec.isSuitBid(HandEvaluator.bidAt(pos)) && suitList.contains(BidCodec.suitOf(HandEvaluator.bidAt(pos))) && !BidCodec.isDouble(HandEvaluator.callAt(pos - 4))) {
                if (BidCodec.compareSuit(HandEvaluator.callAt(pos - 1), HandEvaluator.bidAt(pos)) == 0) {
                    applyOpcode(pos, 10701);
                    return true;
                }
                if (BidCodec.compareSuit(HandEvaluator.callAt(pos - 1), HandEvaluator.bidAt(pos)) == 1) {
                    applyOpcode(pos, 10702);
                    return true;
                }
            }
        }
        if (getScore(pos - 2) == 10101 && !HandEvaluator.isDoubleAt(pos - 1) && BidCodec.isSameSuitAs(bidToCheck, partnerCall) && BidCodec.levelOf(bidToCheck) == 3) {
            applyOpcode(pos, 10217);
            return true;
        }
        if (getScore(pos - 2) == 10220) {
            // Without a double, a repeat of the suit at pos - 6 gives 910. With a double, pos - 1
            // must be a low bid with runLength 0, and pos - 6 is tried before pos - 2.
            if (!HandEvaluator.isDoubleAt(pos - 1)) {
                if (BidCodec.isSuitBid(bidToCheck) && BidCodec.isSameSuitAs(bidToCheck, HandEvaluator.callAt(pos - 6))) {
                    applyOpcode(pos, 910);
                    return true;
                }
            } else if (HandEvaluator.isLowBid(pos - 1) && HandEvaluator.runLength(pos - 1) == 0) {
                if (HandEvaluator.isSameSuit(pos, pos - 6)) {
                    applyOpcode(pos, 10706);
                    return true;
                }
                if (HandEvaluator.isSameSuit(pos, pos - 2)) {
                    applyOpcode(pos, 10707);
                    return true;
                }
            }
        }
        if (getScore(pos - 1) == 551 && getScore(pos - 2) == 10104 && BidCodec.isSameSuitAs(bidToCheck, partnerCall) && (BidCodec.compareSuit(lastCall, bidToCheck) == 0)) {
            applyOpcode(pos, 10203);
            return true;
        }
        if (getScore(pos - 2) == 10115 && HandEvaluator.isSameSuit(pos, pos - 4)) {
            applyOpcode(pos, 10224);
            return true;
        }
        if (getScore(pos - 2) == 10226 && !HandEvaluator.isDoubleAt(pos - 1) && HandEvaluator.isSameSuit(pos, pos - 6)) {
            applyOpcode(pos, 10721);
            return true;
        }
        if (HandEvaluator.matchCallsAt(pos - 1, (byte) 99, (byte) 99) && getScore(pos - 3) == 507 && getScore(pos - 6) == 306 && HandEvaluator.isSameSuit(pos, pos - 6)) {
            applyOpcode(pos, 905);
            return true;
        }
        if (getScore(pos - 3) == 512 && HandEvaluator.matchCallsAt(pos - 1, (byte) 99, (byte) 99) && HandEvaluator.hasSuitAt(pos - 4, pos)) {
            applyOpcode(pos, 10223);
            return true;
        }
        if (getScore(pos - 2) == 10204 && HandEvaluator.isNaturalAt(pos - 6) && HandEvaluator.isNaturalAt(pos - 2) && HandEvaluator.hasSuitAt(pos - 6, pos) && countAt(pos) == 0) {
            applyOpcode(pos, 910);
            return true;
        }
        if (HandEvaluator.isBalancedAt(pos) && getScore(pos - 2) == 556) {
            applyOpcode(pos, 907);
            return true;
        }
        if (HandEvaluator.callAt(pos - 1) == 99 && getScore(pos - 2) == 601 && HandEvaluator.hasOpening(pos - 6) && HandEvaluator.callAt(pos - 4) == 99 && HandEvaluator.isLowBid(pos) && HandEvaluator.isSameSuit(pos, pos - 6)) {
            applyOpcode(pos, 910);
            return true;
        }
        // No rule matched, and no code was recorded.
        return false;
    }

}
