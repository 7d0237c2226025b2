package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

/**
 * Chooses the next bid from a fixed order of rule sets, built on the evaluation helpers inherited
 * from BidEvaluator.
 */
public class BidChooser extends BidEvaluator {

    /**
     * Chooses the next bid. Each rule set below yields -1 when it does not apply,
     * so the first one that yields a bid wins; 99 is returned when nothing fits.
     */
    private byte selectBid() {
        byte seat = analyzer.currentSeat();
        byte hand = analyzer.handOf(seat);
        byte[] suitsWithCards = collectSuits(hand, true);

        byte handVal = analyzer.handOf(seat);
        int partnerResponse;
        byte bidResult;
        // The score one seat back is read once into partnerResponse, and both the 1842 and 1843
        // tests use that value.
        if ((partnerResponse = getScore(seat - 1)) == 1842) {
            if (!analyzer.isPassed((int) seat)) {
                byte bestSuit = analyzer.longerSuit(handVal, (byte) 2, (byte) 3);
                if (biddingLevel > 10 && analyzer.suitLength(handVal, bestSuit) >= 4) {
                    // Level above 10 with 4 or more cards: a strength of 10 or more takes the
                    // four-level bid, and less takes the three-level bid.
                    bidResult = computeStrength(seat, handVal) >= 10 ? BidCodec.makeBid(4, bestSuit) : BidCodec.makeBid(3, bestSuit);
                } else if (analyzer.suitLength(handVal, (byte) 2) == analyzer.suitLength(handVal, (byte) 3)) {
                    // With the two suits of equal length, neither is preferred, so the fixed 21 is
                    // returned.
                    setNote("!Equal length in major");
                    bidResult = 21;
                } else {
                    bidResult = BidCodec.makeBid(2, bestSuit);
                }
            } else {
                bidResult = -1;
            }
        } else if (partnerResponse == 1843) {
            byte bestSuit = analyzer.longerSuit(handVal, (byte) 2, (byte) 3);
            if (!analyzer.isPassed((int) seat)) {
                // Each recognised last call maps to one outcome. 99 ends the search, and -1 lets
                // the later rule sets decide.
                if (analyzer.lastBid(seat - 1) == 21) {
                    bidResult = biddingLevel >= 14 ? BidCodec.makeBid(3, bestSuit) : BidCodec.makeBid(2, bestSuit);
                } else if (analyzer.lastBid(seat - 1) == 22) {
                    // A 32 needs level 13 or more and 5 or more cards in suit 2. Otherwise the
                    // hand stops at 99.
                    bidResult = biddingLevel >= 13 && analyzer.suitLength(handVal, (byte) 2) >= 5 ? (byte) 32 : (byte) 99;
                } else if (analyzer.lastBid(seat - 1) == 23) {
                    bidResult = biddingLevel >= 13 && analyzer.suitLength(handVal, (byte) 3) >= 5 ? (byte) 33 : (byte) 99;
                } else if (analyzer.lastBid(seat - 1) == 32) {
                    bidResult = computeStrength(seat, handVal) >= 10 && analyzer.suitLength(handVal, (byte) 2) >= 5 ? (byte) 42 : (byte) 99;
                } else if (analyzer.lastBid(seat - 1) == 33) {
                    bidResult = computeStrength(seat, handVal) >= 10 && analyzer.suitLength(handVal, (byte) 3) >= 5 ? (byte) 43 : (byte) 99;
                } else if (GameUtils.containsByte(analyzer.lastBid(seat - 1), new byte[]{42, 43})) {
                    bidResult = 99;
                } else {
                    bidResult = -1;
                }
            } else {
                bidResult = -1;
            }
        } else {
            bidResult = -1;
        }
        if (bidResult != -1) {
            return bidResult;
        }

        // The helpers run in a fixed order and the first one that does not return -1 decides.
        // Moving a call changes which rule wins when several apply.
        byte result = chooseBackwoodBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseResponse(seat);
        if (result != -1) {
            return result;
        }
        result = chooseMichaelsOrBlackwood(seat);
        if (result != -1) {
            return result;
        }

        handVal = analyzer.handOf(seat);
        int lastBidFromPartner = getScore(seat - 1);
        LinkedList responseCandidates = analyzer.candidatesAt(seat, (byte) 1);
        byte earlierBid = analyzer.bidCode(seat - 4);
        byte ownPreviousBid = analyzer.bidCode(seat - 2);
        byte bidAtCurrentSeat = analyzer.bidCode((int) seat);
        byte callSuit = BidCodec.bidSuit(analyzer.callAt(seat));
        byte previousSuit = BidCodec.bidSuit(analyzer.lastBid(seat - 1));
        byte responseBid;
        // Every path through this labeled block assigns responseBid before it breaks or reaches
        // the end. -1 means the block does not apply and later rules run. 99 ends the search.
        response: {
            if (GameUtils.containsInt(lastBidFromPartner, new int[]{501, 502})) {
                if (GameUtils.isInRange(biddingLevel, 6, 10)) {
                    if (biddingLevel == 10 && analyzer.suitLength(handVal, previousSuit) >= 4 && analyzer.pointCount(handVal) <= 8.0F) {
                        if (callSuit == previousSuit) {
                            responseBid = BidCodec.bidLevel(analyzer.openingBid(0)) >= 3 ? (byte) 97 : bidAt(0, previousSuit);
                            break response;
                        }
                        // The value starts at 74 and is replaced whenever a candidate bid has a
                        // lower code. The cheapest candidate therefore survives, and it is used
                        // only if its level is 3 or below.
                        byte proposedBid = 74;
                        if (BidCodec.isSuitCode(earlierBid)) {
                            proposedBid = bidAt(0, earlierBid);
                        }
                        if (BidCodec.isSuitCode(ownPreviousBid) && proposedBid > bidAt(0, ownPreviousBid)) {
                            proposedBid = bidAt(0, ownPreviousBid);
                        }
                        if (BidCodec.isSuitCode(ownPreviousBid) && proposedBid > bidAt(0, callSuit)) {
                            proposedBid = bidAt(0, callSuit);
                        }
                        if (BidCodec.bidLevel(proposedBid) <= 3) {
                            setNote("Cuebid, limit raise or better for partner's suit.");
                            responseBid = proposedBid;
                            break response;
                        }
                    }
                    if (analyzer.suitLength(handVal, previousSuit) >= 4) {
                        byte jumpRaise;
                        // A jump accepted up to level 3 needs the shape test. A four-level jump
                        // needs either 6 points or fewer, or a handScore of 25 or more.
                        if (BidCodec.bidLevel(jumpRaise = bidAt(1, previousSuit)) <= 3 && analyzer.hasShape(handVal, previousSuit, 4, 2, 5)) {
                            responseBid = jumpRaise;
                            break response;
                        }
                        if (BidCodec.bidLevel(jumpRaise) == 4 && (analyzer.pointCount(handVal) <= 6.0F || handScore(handVal, previousSuit) >= 25)) {
                            responseBid = jumpRaise;
                            break response;
                        }
                        byte simpleRaise;
                        if (BidCodec.bidLevel(simpleRaise = bidAt(0, previousSuit)) == 4 && (analyzer.pointCount(handVal) <= 6.0F || handScore(handVal, previousSuit) >= 25)) {
                            responseBid = simpleRaise;
                            break response;
                        }
                        // The one-step bid in the partner suit is the last resort for a 4-card
                        // fit, capped at level 3.
                        if (BidCodec.bidLevel(simpleRaise) <= 3) {
                            responseBid = simpleRaise;
                            break response;
                        }
                    } else {
                        byte simpleRaise;
                        // With exactly 3 cards, the cap is level 2 when isShortSuit holds and
                        // level 3 otherwise.
                        if (analyzer.suitLength(handVal, previousSuit) == 3 && BidCodec.bidLevel(simpleRaise = bidAt(0, previousSuit)) <= (isShortSuit(handVal, previousSuit) ? 2 : 3)) {
                            responseBid = simpleRaise;
                            break response;
                        }
                        byte jumpBid;
                        // This needs 7 or more cards with two of A, K, Q, J, a count under 4 in
                        // both shortSuitOf and longSuitOf, and a jump of level 3 or less.
                        if (analyzer.suitLength(handVal, secondCode) >= 7 && analyzer.hasHonors(handVal, secondCode, "AKQJ", 2)
                                && suitCount(BidCodec.shortSuitOf(handVal), secondCode) < 4 && suitCount(BidCodec.longSuitOf(handVal), secondCode) < 4
                                && BidCodec.bidLevel(jumpBid = bidAt(1, secondCode)) <= 3) {
                            responseBid = jumpBid;
                            break response;
                        }
                        byte oneLevelBid;
                        if (biddingLevel >= 8 && analyzer.suitLength(handVal, secondCode) >= 5 && analyzer.hasHonors(handVal, secondCode, "AKQ", 1)
                                && BidCodec.isRealSuit(secondCode) && analyzer.canBid(oneLevelBid = BidCodec.makeBid(1, secondCode)) && earlierBid != secondCode && ownPreviousBid != secondCode
                                && callSuit != secondCode) {
                            responseBid = oneLevelBid;
                            break response;
                        }
                        if (biddingLevel >= 8 && analyzer.isBalanced(handVal, true) && analyzer.canBid((byte) 14)) {
                            responseBid = 14;
                            break response;
                        }
                    }
                    if (!analyzer.isPassed((int) seat) && analyzer.hasPattern(handVal, previousSuit)) {
                        for (int index = 0; index < responseCandidates.size(); index++) {
                            if (analyzer.hasShape(handVal, ((Byte) responseCandidates.get(index)).byteValue(), 5, 3, 6)) {
                                responseBid = bidAt(0, ((Byte) responseCandidates.get(index)).byteValue());
                                break response;
                            }
                        }
                    }
                    if (biddingLevel >= 8) {
                        byte strongSuit = analyzer.strongestSuit(handVal);
                        // The one-level tries run in order: the strongest suit, then suit 3, then
                        // suit 2, each needing 4 or more cards and a legal bid.
                        if (analyzer.suitLength(handVal, strongSuit) >= 4 && analyzer.isLegal(BidCodec.makeBid(1, strongSuit), seat)) {
                            responseBid = BidCodec.makeBid(1, strongSuit);
                            break response;
                        }
                        if (analyzer.suitLength(handVal, (byte) 3) >= 4 && analyzer.isLegal(BidCodec.makeBid(1, (byte) 3), seat)) {
                            responseBid = BidCodec.makeBid(1, (byte) 3);
                            break response;
                        }
                        if (analyzer.suitLength(handVal, (byte) 2) >= 4 && analyzer.isLegal(BidCodec.makeBid(1, (byte) 2), seat)) {
                            responseBid = BidCodec.makeBid(1, (byte) 2);
                            break response;
                        }
                    }
                    // Within the 6 to 10 band, nothing matched, so this returns 99 rather than -1.
                    // That stops the whole search: none of the later rule sets ever sees this
                    // auction.
                    responseBid = 99;
                    break response;
                }
                if (biddingLevel >= 11) {
                    byte proposedBid;
                    if (!BidCodec.isRealSuit(previousSuit) && analyzer.suitLength(handVal, secondCode) >= 5 && BidCodec.isRealSuit(secondCode) && responseCandidates.contains(secondCode)
                            && BidCodec.bidLevel(proposedBid = bidAt(0, secondCode)) <= 3) {
                        responseBid = proposedBid;
                        break response;
                    }
                    if (analyzer.suitLength(handVal, previousSuit) >= 3) {
                        if (callSuit == previousSuit) {
                            responseBid = BidCodec.bidLevel(analyzer.openingBid(0)) >= 3 ? (byte) 97 : bidAt(0, previousSuit);
                            break response;
                        }
                        // The shape tests pair with their own level caps. A six-five shape allows
                        // up to level 2, and a seven-five shape allows up to level 3.
                        if (!BidCodec.isRealSuit(previousSuit) && BidCodec.isRealSuit(secondCode) && responseCandidates.contains(secondCode) && (analyzer.hasShape(handVal, secondCode,
                                new int[]{6, 5}) && BidCodec.bidLevel(bidAt(0, secondCode)) <= 2
                                || analyzer.hasShape(handVal, secondCode, new int[]{7, 5}) && BidCodec.bidLevel(bidAt(0, secondCode)) <= 3)) {
                            // This deliberately yields -1 even though a suit qualifies, so the
                            // decision passes on to the later rule sets instead of being fixed
                            // here.
                            responseBid = -1;
                            break response;
                        }
                        // This follows the same lowest-code selection as the cue bid in the 6 to
                        // 10 band, applied here to hands of 11 or more.
                        byte cueBid = 74;
                        if (BidCodec.isSuitCode(earlierBid)) {
                            cueBid = bidAt(0, earlierBid);
                        }
                        if (BidCodec.isSuitCode(ownPreviousBid) && cueBid > bidAt(0, ownPreviousBid)) {
                            cueBid = bidAt(0, ownPreviousBid);
                        }
                        if (BidCodec.isSuitCode(ownPreviousBid) && cueBid > bidAt(0, callSuit)) {
                            cueBid = bidAt(0, callSuit);
                        }
                        if (BidCodec.bidLevel(cueBid) <= 3) {
                            setNote("Cuebid, limit raise or better for partner's suit.");
                            responseBid = cueBid;
                            break response;
                        }
                    } else if (analyzer.suitLength(handVal, secondCode) >= 5) {
                        if (callSuit == secondCode && BidCodec.bidLevel(analyzer.openingBid(0)) >= 3) {
                            responseBid = 97;
                            break response;
                        }
                        if (earlierBid != secondCode && ownPreviousBid != secondCode && callSuit != secondCode && BidCodec.bidLevel(bidAt(0, secondCode)) <= 3) {
                            responseBid = bidAt(0, secondCode);
                            break response;
                        }
                        if (analyzer.suitLength(this.seat, thirdCode) >= 5) {
                            if (callSuit == thirdCode && BidCodec.bidLevel(analyzer.openingBid(0)) >= 3) {
                                responseBid = 97;
                                break response;
                            }
                            if (earlierBid != thirdCode && ownPreviousBid != thirdCode && callSuit != thirdCode && BidCodec.bidLevel(bidAt(0, thirdCode)) <= 3) {
                                responseBid = bidAt(0, thirdCode);
                                break response;
                            }
                        }
                        responseBid = 99;
                        break response;
                    }
                    // This applies to balanced or 4-4-4-1 hands with at most 2 cards in partner's
                    // suit. The bands below differ only in the first hasSuit flag and in the
                    // target bid.
                    if ((analyzer.isBalanced(handVal, true) || "4-4-4-1".equals(analyzer.shapeString(handVal))) && analyzer.suitLength(handVal, previousSuit) <= 2) {
                        if (GameUtils.isInRange(biddingLevel, 11, 13)) {
                            responseBid = analyzer.hasSuit(handVal, earlierBid, false) && analyzer.hasSuit(handVal, ownPreviousBid, true) && analyzer.hasSuit(handVal, bidAtCurrentSeat, false)
                                    && analyzer.isLegal((byte) 24, seat) ? (byte) 24
                                    : analyzer.isLegal((byte) 14, seat) ? (byte) 14 : (byte) 99;
                            break response;
                        }
                        if (GameUtils.isInRange(biddingLevel, 14, 16)) {
                            responseBid = analyzer.hasSuit(handVal, earlierBid, false) && analyzer.hasSuit(handVal, ownPreviousBid, false) && analyzer.hasSuit(handVal, bidAtCurrentSeat, false)
                                    && analyzer.isLegal((byte) 24, seat) ? (byte) 24
                                    : analyzer.isLegal((byte) 14, seat) ? (byte) 14 : (byte) 99;
                            break response;
                        }
                        // At level 17 or more, 34 is preferred and 24 is the fallback. The lower
                        // bands prefer 24 and fall back to 14.
                        if (biddingLevel >= 17) {
                            responseBid = analyzer.hasSuit(handVal, earlierBid, false) && analyzer.hasSuit(handVal, ownPreviousBid, false) && analyzer.hasSuit(handVal, bidAtCurrentSeat, false)
                                    && analyzer.isLegal((byte) 34, seat) ? (byte) 34
                                    : analyzer.isLegal((byte) 24, seat) ? (byte) 24 : (byte) 99;
                            break response;
                        }
                    }
                }
            } else if (getScore(seat - 1) == 510) {
                if (analyzer.lastBid(seat - 1) == 14) {
                    if (!analyzer.isPassed((int) seat) && biddingLevel >= 8 && analyzer.hasMinLength(handVal, 4)) {
                        setNote("Stayman.");
                        responseBid = 20;
                        break response;
                    }
                    if (analyzer.isBalanced(handVal, false)) {
                        if (GameUtils.isInRange(biddingLevel, 8, 10)) {
                            responseBid = 24;
                            break response;
                        }
                        if (GameUtils.isInRange(biddingLevel, 11, 14)) {
                            responseBid = 34;
                            break response;
                        }
                    }
                    // Either condition is enough: level 6 or more, or at most 9 points.
                    if (biddingLevel >= 6 || analyzer.pointCount(handVal) <= 9.0F) {
                        byte proposedSuit;
                        // With a 5-card suit, the longer of suits 3 and 2 is considered. Otherwise
                        // longestSuit picks the candidate.
                        if (analyzer.hasLengthAtLeast(handVal, 5)) {
                            proposedSuit = analyzer.longerSuit(handVal, (byte) 3, (byte) 2);
                        } else {
                            proposedSuit = analyzer.longestSuit(handVal, 1);
                        }
                        if (analyzer.suitLength(handVal, proposedSuit) >= 5 && analyzer.countSuits(handVal, new byte[]{proposedSuit}) >= 3 && suitCount(BidCodec.longSuitOf(handVal), proposedSuit) < 4
                                && suitCount(BidCodec.shortSuitOf(handVal), proposedSuit) < 4) {
                            responseBid = proposedSuit == 0 && analyzer.isLegal((byte) 20, seat) ? (byte) 30 : bidAt(0, proposedSuit);
                            break response;
                        }
                    }
                }
            } else if (lastBidFromPartner == 512) {
                if (!analyzer.isPassed((int) seat)) {
                    if (hasStrength(handVal, previousSuit) && analyzer.hasShape(handVal, previousSuit, new int[]{2, 2}) && biddingLevel >= 12) {
                        int range;
                        // range is assigned as the left operand of &&, so it is always set before
                        // the isLegal check. That is what lets the later tests reuse it. If the
                        // order of the two operands were swapped, range would not be definitely
                        // assigned and the later tests would not compile.
                        if ((range = computeRange(seat, handVal, !analyzer.isUnbalanced(handVal))) >= 12 && analyzer.isLegal((byte) 44, seat)) {
                            setNote("Blackwood (04123).");
                            responseBid = 44;
                            break response;
                        }
                        byte gameBid;
                        // The four-level bid is tried before the five-level bid. The five-level
                        // bid needs range 11 or more and is not limited to a real suit.
                        if (range >= 10 && BidCodec.isRealSuit(previousSuit) && analyzer.canBid(gameBid = BidCodec.makeBid(4, previousSuit))) {
                            responseBid = gameBid;
                            break response;
                        }
                        byte fiveLevelBid;
                        if (range >= 11 && analyzer.canBid(fiveLevelBid = BidCodec.makeBid(5, previousSuit))) {
                            responseBid = fiveLevelBid;
                            break response;
                        }
                    } else {
                        // This is read as level 12 or more, or level 10 or more with a rich hand.
                        // It also requires a seven-five shape in secondCode, a suit different from
                        // previousSuit, and no weakness in it.
                        if (analyzer.hasShape(handVal, secondCode, new int[]{7, 5}) && (biddingLevel >= 12 || biddingLevel >= 10 && analyzer.isRich(handVal))
                                && BidCodec.differsFrom(secondCode, previousSuit) && !hasWeakFor(handVal, secondCode)) {
                            responseBid = bidAt(0, secondCode);
                            break response;
                        }
                        if (hasStrength(handVal, previousSuit) && analyzer.hasShape(handVal, previousSuit, new int[]{3, 1}) && biddingLevel >= 6 && !analyzer.isUnbalanced(handVal)) {
                            responseBid = bidAt(0, previousSuit);
                            break response;
                        }
                    }
                } else {
                    byte raise;
                    if (hasStrength(handVal, previousSuit) && analyzer.hasShape(handVal, previousSuit, new int[]{3, 1}) && biddingLevel >= 6 && !analyzer.isUnbalanced(handVal)
                            && BidCodec.bidLevel(raise = bidAt(0, previousSuit)) <= 4) {
                        responseBid = raise;
                        break response;
                    }
                }
            } else if (lastBidFromPartner == 518) {
                // && binds tighter than ||. A 4-card holding checked with hasSuit(..., false)
                // qualifies, and so does hasSuit(..., true) on its own. Either way, level 7 or
                // more and a legal 34 are still required.
                if ((analyzer.suitLength(handVal, previousSuit) >= 4 && analyzer.hasSuit(handVal, previousSuit, false) || analyzer.hasSuit(handVal, previousSuit, true)) && biddingLevel >= 7
                        && analyzer.isLegal((byte) 34, seat)) {
                    responseBid = 34;
                    break response;
                }
                byte proposedBid;
                if (secondCode != previousSuit && analyzer.hasShape(handVal, secondCode, new int[]{5}) && BidCodec.bidLevel(proposedBid = bidAt(0, secondCode)) <= 4) {
                    responseBid = proposedBid;
                    break response;
                }
                byte majorSuit;
                byte majorBid;
                if ((majorSuit = analyzer.longerSuit(handVal, (byte) 3, (byte) 2)) != previousSuit && analyzer.suitLength(handVal, majorSuit) >= 4
                        && BidCodec.bidLevel(majorBid = bidAt(0, majorSuit)) <= 4) {
                    responseBid = majorBid;
                    break response;
                }
                // Suits are scanned from code 3 down to 0, so the highest code with 4 or more
                // cards wins.
                for (byte suit = 3; suit >= 0; suit--) {
                    byte suitBid;
                    if (suit != previousSuit && analyzer.suitLength(handVal, suit) >= 4 && BidCodec.bidLevel(suitBid = bidAt(0, suit)) <= 4) {
                        responseBid = suitBid;
                        break response;
                    }
                }
                byte fallbackBid;
                if (BidCodec.bidLevel(fallbackBid = bidAt(0, thirdCode)) <= 4) {
                    responseBid = fallbackBid;
                    break response;
                }
            }
            // lastBidFromPartner holds a single value, so 432 can match only when none of the
            // branches above applied.
            if (lastBidFromPartner == 432 && !analyzer.isPassed((int) seat)) {
                byte longSuit;
                if (analyzer.suitLength(handVal, longSuit = analyzer.longestSuit(handVal, 1)) >= 6 && BidCodec.isRealSuit(longSuit)) {
                    // Level 4 or less makes the zero-step bid and level 8 or more makes the
                    // one-step bid. Levels 5 to 7 stop at 99.
                    if (biddingLevel <= 4) {
                        responseBid = bidAt(0, longSuit);
                    } else if (biddingLevel >= 8) {
                        responseBid = bidAt(1, longSuit);
                    } else {
                        responseBid = 99;
                    }
                } else {
                    responseBid = 99;
                }
            } else {
                responseBid = -1;
            }
        }
        if (responseBid != -1) {
            return responseBid;
        }

        handVal = analyzer.handOf(seat);
        int priorScore = getScore(seat - 1);
        byte overcallBid;
        overcall: {
            if (priorScore == 507 && !analyzer.isPassed((int) seat)) {
                // Only a choice equal to the suit bid five seats back produces a bid. Any other
                // chosen suit gives 99 and ends the search.
                if (GameUtils.containsInt(getScore(seat - 5), new int[]{501, 502}) && analyzer.lastBid(seat - 3) == 99 && biddingLevel <= 5) {
                    byte chosenSuit;
                    overcallBid = (chosenSuit = chooseSuit(handVal, BidCodec.bidSuit(analyzer.lastBid(seat - 5)), BidCodec.bidSuit(analyzer.lastBid(seat - 1)), 7))
                            == BidCodec.bidSuit(analyzer.lastBid(seat - 5)) ? bidAt(0, chosenSuit) : (byte) 99;
                    break overcall;
                }
                LinkedList overcallCandidates = analyzer.candidatesAt(seat, (byte) 1);
                if (getScore(seat - 3) == 556) {
                    for (int index = 0; index < overcallCandidates.size(); index++) {
                        byte candidateSuit;
                        byte candidateBid = bidAt(0, candidateSuit = ((Byte) overcallCandidates.get(index)).byteValue());
                        // The required length grows with the level of the bid. A two-level
                        // candidate needs 4 cards, a three-level one needs 5, and a four-level one
                        // needs 6.
                        if (analyzer.suitLength(handVal, candidateSuit) >= 4 + BidCodec.bidLevel(candidateBid) - 2) {
                            overcallBid = candidateBid;
                            break overcall;
                        }
                    }
                }
            }
            byte partnerBidSuit;
            byte gameBid;
            if (priorScore == 509 && BidCodec.isRealSuit(partnerBidSuit = analyzer.bidCode(seat - 1)) && analyzer.hasShape(handVal, partnerBidSuit, 5, 4, 6)
                    && (analyzer.pointCount(handVal) <= 7.0F || biddingLevel >= 13) && analyzer.canBid(gameBid = BidCodec.makeBid(4, partnerBidSuit))) {
                overcallBid = gameBid;
            } else {
                byte raisedSuit;
                byte raise;
                if (getScore(seat - 3) == 569 && analyzer.bidsMatch(seat - 1, seat - 3) && BidCodec.isRealSuit(raisedSuit = BidCodec.bidSuit(analyzer.lastBid(seat - 1)))
                        && analyzer.pointCount(handVal) <= 7.0F && BidCodec.bidLevel(raise = bidAt(0, raisedSuit)) <= 4) {
                    overcallBid = raise;
                } else {
                    if (priorScore == 523) {
                        byte cueSuit = analyzer.bidCode(seat - 1);
                        // Three ways qualify here: any ace; 2 or more cards in the cue suit with a
                        // solid hand; or 3 or more cards with a two-suited hand.
                        if (analyzer.countRank(handVal, 'A') > 0 || analyzer.suitLength(handVal, cueSuit) >= 2 && analyzer.isSolidHand(handVal)
                                || analyzer.suitLength(handVal, cueSuit) >= 3 && analyzer.isTwoSuited(handVal)) {
                            byte cueRaise = bidAt(0, cueSuit);
                            if (BidCodec.isRealSuit(cueSuit) && BidCodec.bidLevel(cueRaise) <= 4) {
                                overcallBid = cueRaise;
                                break overcall;
                            }
                        }
                    }
                    if (priorScore == 544 && !analyzer.isPassed((int) seat)) {
                        byte fifthBackSuit;
                        byte thirdBackSuit;
                        // The first choice is the suit from five seats back with 2 or more cards.
                        // The next is the suit from three seats back when its length reaches
                        // suitCount. Otherwise the result is 99.
                        overcallBid = analyzer.suitLength(handVal, fifthBackSuit = analyzer.bidCode(seat - 5)) >= 2 ? bidAt(0, fifthBackSuit)
                                : BidCodec.isRealSuit(thirdBackSuit = analyzer.bidCode(seat - 3)) && analyzer.suitLength(handVal, thirdBackSuit) >= suitCount(handVal, thirdBackSuit) ? bidAt(0, thirdBackSuit)
                                : (byte) 99;
                    } else if (getScore(seat - 2) == 10218 && !analyzer.isPassed(seat - 1) && !analyzer.isPassed((int) seat)) {
                        byte openingSuit = analyzer.bidCode(seat - 5);
                        if (!analyzer.isPassed(seat - 3) && BidCodec.isRealSuit(openingSuit)) {
                            byte supportBid = bidAt(0, openingSuit);
                            // 3 or more cards with at most 9 points may support up to level 2. 4
                            // or more cards with at most 8 points may go to level 3.
                            if (analyzer.suitLength(handVal, openingSuit) >= 3 && analyzer.pointCount(handVal) <= 9.0F && BidCodec.bidLevel(supportBid) <= 2) {
                                overcallBid = supportBid;
                                break overcall;
                            }
                            if (analyzer.suitLength(handVal, openingSuit) >= 4 && analyzer.pointCount(handVal) <= 8.0F && BidCodec.bidLevel(supportBid) <= 3) {
                                overcallBid = supportBid;
                                break overcall;
                            }
                        }
                        if (getScore(seat - 3) == 554 && BidCodec.isSuitCode(openingSuit)) {
                            byte supportBid = bidAt(0, openingSuit);
                            // Strength allows support up to level 3. Reaching the target of 7
                            // allows it only up to level 2.
                            if (hasStrength(handVal, openingSuit) && BidCodec.bidLevel(supportBid) <= 3) {
                                overcallBid = bidAt(0, openingSuit);
                            } else if (reachesTarget(handVal, openingSuit, 7) && BidCodec.bidLevel(supportBid) <= 2) {
                                overcallBid = bidAt(0, openingSuit);
                            } else {
                                overcallBid = -1;
                            }
                        } else {
                            overcallBid = -1;
                        }
                    } else {
                        overcallBid = -1;
                    }
                }
            }
        }
        if (overcallBid != -1) {
            return overcallBid;
        }

        result = selectCueReply(seat);
        if (result != -1) {
            return result;
        }
        result = chooseSpecialCode(seat);
        if (result != -1) {
            return result;
        }
        result = findOvercallResponse(seat);
        if (result != -1) {
            return result;
        }
        result = getUnusual2NTBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseRebid();
        if (result != -1) {
            return result;
        }
        result = chooseConventionBid(seat);
        if (result != -1) {
            return result;
        }
        result = nextBid(seat);
        if (result != -1) {
            return result;
        }
        result = findSupportResponse(seat);
        if (result != -1) {
            return result;
        }
        result = findRebidBid();
        if (result != -1) {
            return result;
        }
        result = getResponseBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseSlamBid(seat);
        if (result != -1) {
            return result;
        }

        handVal = analyzer.handOf(seat);
        byte rebidResult;
        rebid: {
            if (getScore(seat - 1) == 470) {
                if (!analyzer.isPassed((int) seat)) {
                    byte herBid;
                    byte herSuit = BidCodec.bidSuit(herBid = analyzer.suitOfBid(seat));
                    // A void in that bid ends the search at 99.
                    if (analyzer.isVoidIn(handVal, herBid)) {
                        rebidResult = 99;
                    } else {
                        byte foundSuit;
                        if ((foundSuit = findSuit(handVal)) != -1) {
                            byte jumpBid;
                            // The jump needs 5 or more cards, at most 8 points, a real suit, and
                            // level 4 or less. Otherwise the zero-step bid in foundSuit is made
                            // with no level cap.
                            rebidResult = analyzer.suitLength(handVal, foundSuit) >= 5 && analyzer.pointCount(handVal) <= 8.0F && BidCodec.isRealSuit(foundSuit)
                                    && analyzer.canBid(jumpBid = bidAt(1, foundSuit)) && BidCodec.bidLevel(jumpBid) <= 4 ? jumpBid : bidAt(0, foundSuit);
                        } else {
                            // The scan runs from code 3 down, skipping herSuit, and takes the
                            // first suit with 4 or more cards.
                            for (byte suit = 3; suit >= 0; suit--) {
                                if (analyzer.suitLength(handVal, suit) >= 4 && suit != herSuit) {
                                    rebidResult = bidAt(0, suit);
                                    break rebid;
                                }
                            }
                            byte sevenCardSuit;
                            // The fallback order is a seven-card suit, then secondCode, then
                            // thirdCode when secondCode is herSuit.
                            rebidResult = (sevenCardSuit = findSuitAt(handVal, 7)) != -1 ? bidAt(0, sevenCardSuit)
                                    : secondCode != herSuit ? bidAt(0, secondCode) : bidAt(0, thirdCode);
                        }
                    }
                } else {
                    byte foundSuit;
                    if ((foundSuit = findSuit(handVal)) != -1) {
                        byte jumpBid;
                        // In this branch, the zero-step bid is capped at level 3. Above that, -1
                        // lets the later rules decide.
                        if (analyzer.suitLength(handVal, foundSuit) >= 5 && analyzer.pointCount(handVal) <= 8.0F && BidCodec.isRealSuit(foundSuit)
                                && analyzer.canBid(jumpBid = bidAt(1, foundSuit)) && BidCodec.bidLevel(jumpBid) <= 4) {
                            rebidResult = jumpBid;
                        } else {
                            byte simpleBid;
                            if (BidCodec.bidLevel(simpleBid = bidAt(0, foundSuit)) <= 3) {
                                rebidResult = simpleBid;
                            } else {
                                rebidResult = -1;
                            }
                        }
                    } else {
                        rebidResult = -1;
                    }
                }
            } else {
                rebidResult = -1;
            }
        }
        if (rebidResult != -1) {
            return rebidResult;
        }

        result = chooseShortageBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseLeadMove(seat);
        if (result != -1) {
            return result;
        }
        result = chooseFollowUpBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseFinalMove(seat);
        if (result != -1) {
            return result;
        }
        result = chooseSuitMove(seat);
        if (result != -1) {
            return result;
        }
        result = findSlamBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseOvercall(seat);
        if (result != -1) {
            return result;
        }
        if (suitsWithCards == null && !hasStrength(hand, (byte) 3) && !hasStrength(hand, (byte) 2) && !hasStrength(hand, (byte) 1)) {
            hasStrength(hand, (byte) 0);
        }
        result = selectResponse(seat);
        if (result != -1) {
            return result;
        }

        if (getScore(seat - 1) == 607 && getScore(seat - 3) == 306) {
            byte partnerSuit = BidCodec.bidSuit(analyzer.lastBid(seat - 3));
            // Without opposition, only a shaped raise up to level 2 is allowed. Otherwise the
            // result is 99.
            if (!hasOpposition(hand, (byte) -1)) {
                byte raise;
                if (analyzer.hasShape(hand, partnerSuit, 5, 4, 6) && BidCodec.bidLevel(raise = bidAt(0, partnerSuit)) <= 2) {
                    return raise;
                }
                return 99;
            }
            byte jumpRaise;
            // With opposition, 6 or more cards jump up to level 3 and 5 or more cards bid up to
            // level 2. 24 comes last, when it can be bid.
            if (analyzer.suitLength(hand, partnerSuit) >= 6 && BidCodec.bidLevel(jumpRaise = bidAt(1, partnerSuit)) <= 3) {
                return jumpRaise;
            }
            byte simpleRaise;
            if (analyzer.suitLength(hand, partnerSuit) >= 5 && BidCodec.bidLevel(simpleRaise = bidAt(0, partnerSuit)) <= 2) {
                return simpleRaise;
            }
            if (analyzer.canBid((byte) 24)) {
                return 24;
            }
        }

        // The two branches mirror each other. When matchesRule holds, one-level bids need 4 cards
        // and level 6. Otherwise they need 5 cards and level 8.
        if (analyzer.matchesRule(BidCodec.partnerSuitOf(hand))) {
            byte secondBid;
            if (analyzer.suitLength(hand, secondCode) >= 4 && biddingLevel >= 6 && analyzer.canBid(secondBid = BidCodec.makeBid(1, secondCode))) {
                return secondBid;
            }
            byte thirdBid;
            if (analyzer.suitLength(hand, thirdCode) >= 4 && biddingLevel >= 6 && analyzer.canBid(thirdBid = BidCodec.makeBid(1, thirdCode))) {
                return thirdBid;
            }
            // The three suitCount limits select the shape rule used for the two-level bid. When
            // any limit is reached, a six-four shape at level 11 or more is required instead.
            if (suitCount(hand, secondCode) < 5 && suitCount(BidCodec.longSuitOf(hand), secondCode) < 4 && suitCount(BidCodec.shortSuitOf(hand), secondCode) < 4) {
                byte jumpBid;
                if (analyzer.hasShape(hand, secondCode, 5, 4, 6, 3) && biddingLevel >= 10 && analyzer.canBid(jumpBid = BidCodec.makeBid(2, secondCode))) {
                    return jumpBid;
                }
            } else {
                byte jumpBid;
                if (biddingLevel >= 11 && analyzer.hasShape(hand, secondCode, new int[]{6, 4}) && analyzer.canBid(jumpBid = BidCodec.makeBid(2, secondCode))) {
                    return jumpBid;
                }
            }
            if (suitCount(hand, thirdCode) < 5 && suitCount(BidCodec.longSuitOf(hand), thirdCode) < 4 && suitCount(BidCodec.shortSuitOf(hand), thirdCode) < 4) {
                byte jumpBid;
                // This indexes suitLengths directly by thirdCode, so thirdCode must be a valid
                // index into that array.
                if (suitLengths[thirdCode] >= 5 && biddingLevel >= 10 && analyzer.canBid(jumpBid = BidCodec.makeBid(2, thirdCode))) {
                    return jumpBid;
                }
            } else {
                byte jumpBid;
                if (biddingLevel >= 11 && analyzer.hasShape(hand, thirdCode, new int[]{6, 4}) && analyzer.canBid(jumpBid = BidCodec.makeBid(2, thirdCode))) {
                    return jumpBid;
                }
            }
            if (GameUtils.isInRange(biddingLevel, 8, 10) && analyzer.canBid((byte) 14)) {
                return 14;
            }
        } else {
            byte secondBid;
            if (analyzer.suitLength(hand, secondCode) >= 5 && biddingLevel >= 8 && analyzer.canBid(secondBid = BidCodec.makeBid(1, secondCode))) {
                return secondBid;
            }
            byte thirdBid;
            if (analyzer.suitLength(hand, thirdCode) >= 5 && biddingLevel >= 8 && analyzer.canBid(thirdBid = BidCodec.makeBid(1, thirdCode))) {
                return thirdBid;
            }
            if (suitCount(hand, secondCode) < 5 && suitCount(BidCodec.longSuitOf(hand), secondCode) < 4 && suitCount(BidCodec.shortSuitOf(hand), secondCode) < 4) {
                byte jumpBid;
                if (biddingLevel >= 11 && analyzer.hasShape(hand, secondCode, new int[]{5, 4}) && analyzer.canBid(jumpBid = BidCodec.makeBid(2, secondCode))) {
                    return jumpBid;
                }
            } else {
                byte jumpBid;
                if (biddingLevel >= 11 && analyzer.hasShape(hand, secondCode, new int[]{6, 4}) && analyzer.canBid(jumpBid = BidCodec.makeBid(2, secondCode))) {
                    return jumpBid;
                }
            }
            if (suitCount(hand, thirdCode) < 5 && suitCount(BidCodec.longSuitOf(hand), thirdCode) < 4 && suitCount(BidCodec.shortSuitOf(hand), thirdCode) < 4) {
                byte jumpBid;
                if (biddingLevel >= 11 && analyzer.hasShape(hand, thirdCode, new int[]{5, 4}) && analyzer.canBid(jumpBid = BidCodec.makeBid(2, thirdCode))) {
                    return jumpBid;
                }
            } else {
                byte jumpBid;
                if (biddingLevel >= 11 && analyzer.hasShape(hand, thirdCode, new int[]{6, 4}) && analyzer.canBid(jumpBid = BidCodec.makeBid(2, thirdCode))) {
                    return jumpBid;
                }
            }
        }

        if (analyzer.isPassed((int) seat)) {
            // A call at level 3 or above returns 97 in two cases. A no-trump call needs a
            // handScore of 18 or more. A suit call needs 22 or more plus the shape, or a suitCount
            // of 5 or more.
            if (BidCodec.bidLevel(analyzer.callAt(seat)) >= 3) {
                if (BidCodec.isNoTrump(analyzer.callAt(seat))) {
                    if (handScore(hand, (byte) -1) >= 18) {
                        return 97;
                    }
                } else {
                    byte ownBid = analyzer.bidCode((int) seat);
                    if (handScore(hand, (byte) -1) >= 22 && (analyzer.hasShape(hand, ownBid, 4, 3, 5) || suitCount(BidCodec.partnerSuitOf(hand), ownBid) >= 5)) {
                        return 97;
                    }
                }
            }
            if (positionFlag == 1) {
                if (analyzer.isBalanced(hand, true) && biddingLevel >= 15 && biddingLevel <= 18 && analyzer.hasHonors(hand, BidCodec.suitOfCode(BidCodec.bidSuit(analyzer.openingBid(0))), "AK", 2)
                        && analyzer.canBid((byte) 14)) {
                    return 14;
                }
                if (suitLengths[secondCode] >= 5 && biddingLevel >= 8 && biddingLevel <= 16 && analyzer.hasHonors(hand, letterCode, BidCodec.suitPatterns, 2) && analyzer.canBid(BidCodec.makeBid(1, secondCode))) {
                    return BidCodec.makeBid(1, secondCode);
                }
                if (analyzer.hasShape(hand, secondCode, new int[]{5, 3}) && GameUtils.isInRange(biddingLevel, 10, 16) && !hasWeakFor(hand, secondCode) && analyzer.canBid(BidCodec.makeBid(2, secondCode))) {
                    return BidCodec.makeBid(2, secondCode);
                }
                // After a 12, the level bands are checked in order. Levels 11 to 12 with an honour
                // give 32, levels 6 to 10 give 22, and level 13 or more with 4 cards gives 24.
                if (analyzer.lastBid(seat - 1) == 12) {
                    if (suitLengths[2] >= 3 && biddingLevel >= 11 && biddingLevel <= 12 && analyzer.hasHonors(hand, 'H', "AKQ", 1)) {
                        return 32;
                    }
                    if (suitLengths[2] >= 3 && biddingLevel >= 6 && biddingLevel <= 10 && analyzer.hasHonors(hand, 'H', "AKQJ", 1)) {
                        return 22;
                    }
                    if (suitLengths[2] >= 4 && biddingLevel >= 13) {
                        return 24;
                    }
                }
            }
        } else if (analyzer.isPassed(seat - 1)) {
            analyzer.callAt(seat);
            byte preferredSuit;
            if (getScore(seat - 1) == 556 && biddingLevel <= 13 && BidCodec.isSuitCode(preferredSuit = pickSuit(hand, true))) {
                return bidAt(0, preferredSuit);
            }
        } else if (analyzer.isPassed(seat - 2)) {
            // This uses the same thresholds as the block above, 18 for no trump and 22 for a suit,
            // but each 97 is also checked with canBid.
            if (BidCodec.bidLevel(analyzer.lastBid(seat - 2)) >= 3) {
                if (BidCodec.isNoTrump(analyzer.lastBid(seat - 2))) {
                    if (handScore(hand, (byte) -1) >= 18 && analyzer.canBid((byte) 97)) {
                        return 97;
                    }
                } else {
                    byte openerSuit = BidCodec.bidSuit(analyzer.lastBid(seat - 2));
                    if (analyzer.hasShape(hand, openerSuit, 4, 2, 5) && handScore(hand, (byte) -1) >= 22 && analyzer.canBid((byte) 97)) {
                        return 97;
                    }
                }
            }
        } else {
            analyzer.isPassed(seat - 3);
        }
        BidCodec.bidSuit(analyzer.lastBid(seat - 1));
        if (hasOpposition(hand, (byte) -1) || isSuitFlagged(hand)) {
            byte continuation;
            // A four-level continuation whose suit passes isTrumpLevel ends at 99 when the hand is
            // the same and not simple.
            if (BidCodec.isSameHand(hand, analyzer.ownBid(seat)) && BidCodec.bidLevel(continuation = selectContinuation(seat)) == 4 && BidCodec.isTrumpLevel(BidCodec.bidSuit(continuation))
                    && !analyzer.isSimpleHand()) {
                return 99;
            }
            byte nextContinuation;
            // The continuation is taken only when it can be bid. For the same hand, it also needs
            // a level below 3, a found suit, or a handScore above 25.
            if ((nextContinuation = selectContinuation(seat)) != -1 && analyzer.canBid(nextContinuation)
                    && (!BidCodec.isSameHand(hand, analyzer.ownBid(seat)) || BidCodec.bidLevel(nextContinuation) < 3 || findSuit(hand) != -1 || handScore(hand, (byte) -1) > 25)) {
                return nextContinuation;
            }
        }
        // 99 is the result when no rule set produced a bid.
        return 99;
    }
}
