package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

/**
 * Picks the next call from partner's previous call and the bidding level, using analyzer and codec
 * queries.
 */
public class BidChooser extends BidEvaluator {

    // Chooses the next call from the partner's last call and the bidding level; -1 when no rule applies.
    private byte selectBid(byte partnerBid) {
        byte b1;
        // Elements of the raw list are cast to Byte, so a list holding any other type throws
        // ClassCastException at the cast.
        LinkedList candidates;

        byte hand = analyzer.handOf(partnerBid);
        int partnerCode = getScore(partnerBid - 1);
        byte pCall;
        // mySuit comes from the call three from the end. pCall and pSuit come from the call at
        // partnerBid - 1, the same index whose score drives the switch.
        byte mySuit = codec.suitOf(analyzer.bidFromEnd(-3));
        byte pSuit = codec.suitOf(pCall = analyzer.bidAt(partnerBid - 1));

        // Dispatches on the score of partner's last call. A code with no case, or a case that
        // breaks out, returns -1. Cases 306, 309, 316, 318, 322, 323 and 324 return on every path.
        // 307, 315/321 and the 16/18 band of 308 can break out.
        switch (partnerCode) {
            case 306:
                // The three branches split biddingLevel into up to 15, 16 to 18, and 19 and above.
                // Every path in this case returns, so control never falls into case 307.
                if (biddingLevel <= 15) {
                    // isSuitCode skips this raise when pSuit is not a suit code.
                    if (codec.isSuitCode(pSuit) && analyzer.suitLength(hand, pSuit) >= 4) {
                        return codec.code(2, pSuit);
                    }
                    if (pSuit == 3 && mySuit == 2) {
                        if (analyzer.suitLength(hand, (byte) 0) >= 4) return 20;
                        if (analyzer.suitLength(hand, (byte) 1) >= 4) return 21;
                    }
                    if (pSuit == 3 && mySuit == 1)
                        if (analyzer.suitLength(hand, (byte) 0) >= 4) return 20;
                    if (pSuit == 2) {
                        if (analyzer.suitLength(hand, (byte) 3) >= 4) return 13;
                        if (mySuit == 1 && analyzer.suitLength(hand, (byte) 0) >= 5) return 20;
                    }
                    if (pSuit == 1) {
                        if (analyzer.suitLength(hand, (byte) 2) >= 4) return 12;
                        if (analyzer.suitLength(hand, (byte) 3) >= 4) return 13;
                        if (analyzer.suitLength(hand, (byte) 1) >= 4) return 21;
                    }
                    // Last resort of the low band: a six-card mySuit is rebid at level offset 2,
                    // otherwise 14.
                    if (analyzer.suitLength(hand, mySuit) >= 6) return codec.code(2, mySuit);
                    return 14;
                } else if (GameUtils.isInRange(biddingLevel, 16, 18)) {
                    if (codec.isSuitCode(pSuit) && analyzer.suitLength(hand, pSuit) >= 4) {
                        return makeBid(1, pSuit);
                    }
                    if (pSuit == 2 && analyzer.suitLength(hand, (byte) 3) >= 4) return makeBid(0, (byte) 3);
                    if (pSuit == 1) {
                        if (analyzer.suitLength(hand, (byte) 2) >= 4) return makeBid(0, (byte) 2);
                        if (analyzer.suitLength(hand, (byte) 3) >= 4) return makeBid(0, (byte) 3);
                        if (analyzer.suitLength(hand, (byte) 1) >= 4) return makeBid(1, (byte) 1);
                    }
                    if (pSuit == 3 && mySuit == 0) {
                        if (analyzer.suitLength(hand, (byte) 2) >= 4) return codec.code(2, (byte) 2);
                        if (analyzer.suitLength(hand, (byte) 1) >= 4) return codec.code(2, (byte) 1);
                    }
                    if (pSuit == 3 && mySuit == 1) if (analyzer.suitLength(hand, (byte) 2) >= 4) return codec.code(2, (byte) 2);
                    if (pSuit == 2 && mySuit == 0) if (analyzer.suitLength(hand, (byte) 1) >= 4) return codec.code(2, (byte) 1);
                    // Applies at exactly level 18, and only if 24 is allowed.
                    if (biddingLevel == 18 && analyzer.isStrong(hand, true) && analyzer.isAllowed((byte) 24)) {
                        return 24;
                    }
                    // The first candidate with four cards wins, so the order candidatesFor gives
                    // sets the priority.
                    candidates = analyzer.candidatesFor(partnerBid, (byte) 1);
                    for (int ix = 0; ix < candidates.size(); ix++) {
                        b1 = (Byte) candidates.get(ix);
                        if (analyzer.suitLength(hand, b1) >= 4) return makeBid(0, b1);
                    }
                    if (analyzer.suitLength(hand, mySuit) >= 5) return makeBid(1, mySuit);
                    return makeBid(0, secondCode);
                } else {
                    if (codec.isSuitCode(pSuit) && analyzer.suitLength(hand, pSuit) >= 4) {
                        return makeBid(2, pSuit);
                    }
                    if (pSuit == 2 && analyzer.suitLength(hand, (byte) 3) >= 4) return makeBid(1, (byte) 3);
                    if (pSuit == 1) {
                        if (analyzer.suitLength(hand, (byte) 2) >= 4) return makeBid(1, (byte) 2);
                        if (analyzer.suitLength(hand, (byte) 3) >= 4) return makeBid(1, (byte) 3);
                        if (analyzer.suitLength(hand, (byte) 1) >= 4) return makeBid(2, (byte) 1);
                    }
                    if (pSuit == 3 && mySuit == 0) {
                        if (analyzer.suitLength(hand, (byte) 2) >= 4) return codec.code(2, (byte) 2);
                        if (analyzer.suitLength(hand, (byte) 1) >= 4) return codec.code(2, (byte) 1);
                    }
                    if (pSuit == 3 && mySuit == 1) if (analyzer.suitLength(hand, (byte) 2) >= 4) return codec.code(2, (byte) 2);
                    if (pSuit == 3 && mySuit == 2) {
                        if (analyzer.suitLength(hand, (byte) 0) >= 4) return makeBid(1, (byte) 0);
                        if (analyzer.suitLength(hand, (byte) 1) >= 4) return makeBid(1, (byte) 1);
                    }
                    if (pSuit == 2 && mySuit == 0) if (analyzer.suitLength(hand, (byte) 1) >= 4) return codec.code(2, (byte) 1);
                    // b1 is overwritten only when every earlier operand holds, thanks to
                    // short-circuit evaluation. So the value returned is always the code that
                    // isAllowed just accepted.
                    if (codec.isSuitCode(mySuit) && analyzer.suitLength(hand, mySuit) >= 6 && analyzer.bidAt(partnerBid - 1) == 14 && analyzer.isAllowed((b1 = codec.code(4, mySuit)))) return b1;
                    if (analyzer.isStrong(hand, true)) return makeBid(1, (byte) 4);
                    candidates = analyzer.candidatesFor(partnerBid, (byte) 1);
                    for (int ix = 0; ix < candidates.size(); ix++) {
                        b1 = ((Byte) candidates.get(ix)).byteValue();
                        if (analyzer.hasShape(hand, b1, new int[]{4, 2})) return makeBid(1, b1);
                    }
                    if (analyzer.suitLength(hand, mySuit) >= 6) return makeBid(2, mySuit);
                    return makeBid(1, (byte) 4);
                }

            case 307:
                if (biddingLevel <= 15) {
                    if (analyzer.suitLength(hand, pSuit) >= 4 || (pSuit == 2 && analyzer.suitLength(hand, pSuit) >= 3)) {
                        b1 = makeBid(0, pSuit);
                        if (codec.rank(b1) <= codec.bidOf(pSuit)) return b1;
                    }
                    if (analyzer.isStrong(hand, true) && analyzer.isFitting(hand, mySuit, pSuit, false)) {
                        return 24;
                    }
                    if (mySuit == 3) {
                        for (byte s = 2; s >= 0; s--)
                            if (analyzer.hasSuitPattern(hand, s, 4, 4, 5)) {
                                b1 = makeBid(0, s);
                                // continue moves on to the next lower suit rather than take a bid
                                // of rank 3 or more with 7 or more points. If no suit passes, the
                                // mySuit bid below is used.
                                if (codec.rank(b1) >= 3 && analyzer.hcp(hand) >= 7) continue;
                                return b1;
                            }
                        return makeBid(0, mySuit);
                    } else if (mySuit == 2) {
                        for (byte s = 3; s >= 0; s--)
                            if (s != 3 && s != 2 && analyzer.hasSuitPattern(hand, s, 4, 4, 5)) {
                                b1 = makeBid(0, s);
                                if (codec.rank(b1) >= 3 && analyzer.hcp(hand) >= 7) continue;
                                return b1;
                            }
                        return makeBid(0, mySuit);
                    } else if (mySuit == 1) {
                        for (byte s = 3; s >= 0; s--) {
                            // Only s = 0 passes the exclusions. && binds tighter than ||, so the
                            // suit needs four cards with a total length of at least four, or five
                            // cards on its own.
                            if (s != 3 && s != 2 && s != 1
                                    && (analyzer.suitLength(hand, s) >= 4 && analyzer.totalLength(hand, new byte[]{s}) >= 4
                                    || analyzer.suitLength(hand, s) >= 5)) {
                                b1 = makeBid(0, s);
                                if (codec.rank(b1) <= 3) return b1;
                            }
                        }
                    }
                    if (analyzer.suitLength(hand, mySuit) >= 6) {
                        b1 = makeBid(0, mySuit);
                        if (codec.rank(b1) <= 3) return b1;
                    }
                    // If this bid is above 34, nothing is returned here and the case breaks out to
                    // -1.
                    if ((b1 = makeBid(0, (byte) 4)) <= 34) return b1;
                } else if (GameUtils.isInRange(biddingLevel, 16, 18)) {
                    if (analyzer.suitLength(seat, pSuit) >= 4) {
                        b1 = makeBid(1, pSuit);
                        if (codec.rank(b1) <= codec.bidOf(pSuit)) return b1;
                    }
                    if (mySuit == 3) for (byte s = 2; s >= 0; s--)
                        if (analyzer.suitLength(seat, s) >= 4) {
                            b1 = makeBid(0, s);
                            if (codec.rank(b1) <= 3) return b1;
                        }
                    if (mySuit == 2) for (byte s = 3; s >= 0; s--)
                        if (s != 2 && analyzer.suitLength(seat, s) >= 4) {
                            b1 = makeBid(0, s);
                            if (codec.rank(b1) <= 3) return b1;
                        }
                    if (mySuit == 1) for (byte s = 3; s >= 0; s--)
                        if (s != 1 && (analyzer.suitLength(seat, s) >= 4 && analyzer.totalLength(seat, new byte[]{s}) >= 4
                                || analyzer.suitLength(seat, s) >= 5)) {
                            b1 = makeBid(0, s);
                            if (codec.rank(b1) <= 3) return b1;
                        }
                    // Applies at exactly level 18.
                    if (biddingLevel == 18 && analyzer.isStrong(seat, false)) return makeBid(1, (byte) 4);
                    if (analyzer.suitLength(hand, mySuit) >= 4) {
                        b1 = makeBid(1, mySuit);
                        if (codec.rank(b1) <= 3) return b1;
                    }
                } else {
                    if (analyzer.suitLength(hand, pSuit) >= 4) {
                        b1 = makeBid(2, pSuit);
                        if (codec.rank(b1) <= codec.bidOf(pSuit)) return b1;
                    }
                    // Applies at exactly level 19.
                    if (biddingLevel == 19 && analyzer.isStrong(hand, false)) return makeBid(1, (byte) 4);
                    if (mySuit == 3) {
                        for (byte s = 2; s >= 0; s--)
                            if (analyzer.suitLength(hand, s) >= 4) {
                                b1 = makeBid(1, s);
                                if (codec.rank(b1) <= 3) return b1;
                            }
                        if (codec.rank(b1 = makeBid(2, mySuit)) <= 4) return b1;
                    }
                    if (mySuit == 2) {
                        for (byte s = 3; s >= 0; s--)
                            if (s != 2 && analyzer.suitLength(hand, s) >= 4) {
                                b1 = makeBid(1, s);
                                if (codec.rank(b1) <= 3) return b1;
                            }
                        if (codec.rank(b1 = makeBid(2, mySuit)) <= 4) return b1;
                    }
                    if (mySuit == 1) {
                        for (byte s = 3; s >= 0; s--)
                            if (s != 1 && analyzer.hasSuitPattern(hand, s, 4, 4, 5)) {
                                b1 = makeBid(1, s);
                                if (codec.rank(b1) <= 3) return b1;
                            }
                        if (analyzer.suitLength(hand, mySuit) >= 5) {
                            b1 = makeBid(2, mySuit);
                            if (codec.rank(b1) <= 4) return b1;
                        }
                    }
                }
                break;

            case 308:
                if (biddingLevel <= 15) {
                    if (codec.isSuitCode(pSuit) && analyzer.suitLength(hand, pSuit) >= 3) return makeBid(0, pSuit);
                    for (int step = 1; step < 4; step++) {
                        // Rotates through the other three suit codes, starting just above
                        // partner's: with pSuit 1, steps 1 to 3 give 2, 3 and 0. A suit qualifies
                        // only if its code is below mySuit.
                        if ((b1 = (byte) ((pSuit + step) % 4)) < mySuit && analyzer.hasShape(hand, b1, new int[]{4, 2})) {
                            return makeBid(0, b1);
                        }
                    }
                    if (codec.isSuitCode(mySuit) && analyzer.hasShape(hand, mySuit, new int[]{6, 2})) return makeBid(0, mySuit);
                    if (analyzer.suitLength(hand, pSuit) >= 3) return makeBid(0, pSuit);
                    if (analyzer.hasShape(hand, mySuit, new int[]{6, 2})) return makeBid(0, mySuit);
                    return makeBid(0, (byte) 4);
                }
                // Only levels 16 and 18 enter here. Level 17 matches neither this test nor the one
                // below, so it breaks out and the method returns -1. Level 18 returns 74 before
                // any hand is checked.
                if (GameUtils.isOneOf(biddingLevel, new int[]{16, 18})) {
                    if (biddingLevel == 18) return 74;
                    if (codec.isSuitCode(pSuit) && analyzer.suitLength(hand, pSuit) >= 3) return makeBid(1, pSuit);
                    for (int step = 1; step < 4; step++) {
                        // Same rotation as the lower band, but any suit other than mySuit
                        // qualifies. The reply stays at level offset 0.
                        if ((b1 = (byte) ((pSuit + step) % 4)) != mySuit && analyzer.hasShape(hand, b1, new int[]{4, 2})) {
                            return makeBid(0, b1);
                        }
                    }
                    if (codec.isSuitCode(mySuit) && analyzer.hasShape(hand, mySuit, new int[]{6, 2})) return makeBid(1, mySuit);
                    if (analyzer.suitLength(hand, pSuit) >= 3) return makeBid(1, pSuit);
                    if (analyzer.hasShape(hand, mySuit, new int[]{6, 2})) return makeBid(1, mySuit);
                } else if (biddingLevel >= 19) {
                    return 74;
                }
                break;

            // Each ladder below uses -1 to mean no call from that step, and the next step is then
            // tried. Any other value is returned at once. The slam-zone test comes before the game
            // test, so a hand meeting both gets 44.
            case 309: {
                byte raiseCall;
                if (analyzer.isOpener((int) partnerBid)) {
                    raiseCall = -1;
                } else if (!GameUtils.isAnyOf(pCall, new byte[]{22, 23, 32, 33})) {
                    raiseCall = -1;
                } else if (!hasSupport(hand, pSuit)) {
                    raiseCall = -1;
                } else if (isSlamZone(hand, pSuit)) {
                    setNote("Blackwood (04123).");
                    raiseCall = 44;
                } else if (isGame(hand, pSuit)) {
                    raiseCall = codec.bidOf(pSuit);
                } else if (isSmallSlam(hand, pSuit) && codec.rank(b1 = analyzer.lowestBid(0, pSuit)) <= 3) {
                    raiseCall = b1;
                } else {
                    raiseCall = 99;
                }
                if (raiseCall != -1) return raiseCall;

                if (codec.isSuitCode(mySuit) && analyzer.suitLength(hand, mySuit) >= 6
                        && codec.rank(b1 = analyzer.lowestBid(0, pSuit)) <= 3) {
                    return b1;
                }
                candidates = analyzer.candidatesFor(partnerBid, (byte) 1);
                if (biddingLevel >= 16) {
                    for (int ix = 0; ix < candidates.size(); ix++) {
                        byte candidate = (Byte) candidates.get(ix);
                        if (!codec.isMinor(candidate) && analyzer.suitLength(hand, candidate) >= 4
                                && codec.rank(b1 = analyzer.lowestBid(0, candidate)) <= 3) {
                            return b1;
                        }
                    }
                }

                // Second ladder, for suit code -1. 34 and 14 are returned only if isAvailable
                // accepts them after partner's call.
                byte noTrumpCall;
                if (isGame(hand, (byte) -1) && analyzer.isAvailable((byte) 34, partnerBid)) {
                    noTrumpCall = 34;
                } else if (isSmallSlam(hand, (byte) -1)) {
                    if (codec.rank(b1 = makeBid(0, (byte) 4)) <= 2) {
                        noTrumpCall = b1;
                    } else if (analyzer.bidAt(partnerBid - 1) == 24 && !analyzer.isOpener((int) partnerBid)) {
                        noTrumpCall = 99;
                    } else {
                        noTrumpCall = -1;
                    }
                } else if (isPartScore(hand, (byte) -1) && analyzer.isAvailable((byte) 14, partnerBid)) {
                    noTrumpCall = 14;
                } else {
                    noTrumpCall = -1;
                }
                if (noTrumpCall != -1) return noTrumpCall;

                // Reached only when neither ladder gave a call. Here 34 needs only isGame, without
                // the availability check used above.
                if (analyzer.isFitting(hand, mySuit, pSuit, false)) {
                    if (isGame(hand, (byte) -1)) return 34;
                    if (isSmallSlam(hand, (byte) -1) && analyzer.isAvailable((byte) 24, partnerBid)) return 24;
                }
                if (hasSupport(hand, pSuit)) {
                    if (isGame(hand, pSuit)) return codec.bidOf(pSuit);
                    if (isSmallSlam(hand, pSuit) && codec.rank(b1 = analyzer.lowestBid(0, pSuit)) <= 3) return b1;
                    // With or without support, a hand that gets this far returns 99.
                    return 99;
                }
                return 99;
            }

            case 318:
                if (analyzer.isOpener((int) partnerBid)) {
                    // b1 is assigned only when isGame holds, and is then checked with isAllowed.
                    if (isGame(hand, mySuit) && analyzer.isAllowed((b1 = codec.code(4, mySuit)))) return b1;
                    if (isSmallSlam(hand, mySuit) && analyzer.hcp(hand) <= 6.0F && analyzer.hasSuitPatternPair(hand, mySuit, 5, 4, 6, 3)
                            && analyzer.isAllowed((b1 = codec.code(3, mySuit)))) {
                        return b1;
                    }
                } else {
                    if (analyzer.hasShape(hand, mySuit, new int[]{5, 6}) && analyzer.hcp(hand) <= 3.0F) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (biddingLevel >= 16 && mySuit == 2 && analyzer.hasShape(hand, (byte) 3, new int[]{4, 2})) {
                        return codec.code(2, (byte) 3);
                    }
                    if (isGame(hand, mySuit)) return codec.code(4, mySuit);
                    if (analyzer.inPointRange(hand, 15, true, 37, false)) {
                        if (mySuit == 3 && analyzer.hasShape(hand, (byte) 2, new int[]{4, 2})) return codec.code(3, (byte) 2);
                        if (analyzer.hasShape(hand, mySuit, new int[]{5, 3})) {
                            return codec.code(3, mySuit);
                        }
                    }
                }
                return 99;

            case 316:
                if (analyzer.isStrongInSuit(hand, pSuit, false)
                        && analyzer.hasHonors(hand, pSuit, "AKQ", 1)
                        && analyzer.isAllowed((byte) 34)) {
                    return 34;
                }
                if (analyzer.hasShape(hand, pSuit, new int[]{3, 2}) && analyzer.hcp(hand) <= 5.0F
                        && analyzer.isAvailable(codec.code(5, pSuit), partnerBid)) {
                    return codec.code(5, pSuit);
                }
                return 99;

            case 321:
            case 315:
                if (!analyzer.isOpener((int) partnerBid)) {
                    // This is the same call as pCall. This branch handles 14 and the else-if below
                    // handles 24. Any other call breaks out, and the method returns -1.
                    if (analyzer.bidAt(partnerBid - 1) == 14) {
                        if (biddingLevel <= 15) {
                            if (analyzer.suitLength(hand, mySuit) >= 6) return makeBid(0, mySuit);
                            if (mySuit == secondCode) {
                                if (analyzer.suitLength(hand, thirdCode) >= 4 && codec.isSuitCode(thirdCode)
                                        && analyzer.hasHonors(hand, thirdCode, "AKQ", 1) && mySuit > thirdCode) {
                                    return makeBid(0, thirdCode);
                                }
                                if (analyzer.suitLength(hand, thirdCode) >= 5 && codec.isMinor(thirdCode)
                                        && analyzer.hasHonors(hand, thirdCode, "AKQ", 1)) {
                                    return makeBid(0, thirdCode);
                                }
                            } else {
                                if (analyzer.suitLength(hand, secondCode) >= 4 && codec.isSuitCode(secondCode)
                                        && analyzer.hasHonors(hand, secondCode, "AKQ", 1) && mySuit > secondCode) {
                                    return makeBid(0, secondCode);
                                }
                                if (analyzer.suitLength(hand, secondCode) >= 5 && codec.isMinor(secondCode)
                                        && analyzer.hasHonors(hand, secondCode, "AKQ", 1)) {
                                    return makeBid(0, secondCode);
                                }
                            }
                            return 99;
                        }
                        if (biddingLevel >= 16 && biddingLevel <= 18) {
                            if (analyzer.isFlat(hand, true) && analyzer.suitLength(hand, secondCode) >= 6
                                    && analyzer.hasHonors(hand, secondCode, "AKQ", 3)
                                    && analyzer.hasHonors(hand, secondCode, "JT9", 2)) {
                                return 34;
                            }
                            if (analyzer.suitLength(hand, mySuit) >= 6) return makeBid(1, mySuit);
                            if (analyzer.isStrong(hand, true)) return 24;
                            if (mySuit == secondCode) {
                                if (analyzer.suitLength(hand, thirdCode) >= 4) return makeBid(0, thirdCode);
                            } else {
                                if (analyzer.suitLength(hand, secondCode) >= 4) return makeBid(0, secondCode);
                            }
                        } else {
                            if (analyzer.suitLength(hand, mySuit) >= 6) return makeBid(2, mySuit);
                            if (analyzer.isStrong(hand, true)) return 24;
                            if (mySuit == secondCode) {
                                if (analyzer.suitLength(hand, thirdCode) >= 4) {
                                    // Level offset 0 when mySuit's code is below the new suit's, 1
                                    // otherwise.
                                    if (mySuit < thirdCode) return makeBid(0, thirdCode);
                                    return makeBid(1, thirdCode);
                                }
                            } else {
                                if (analyzer.suitLength(hand, secondCode) >= 4) {
                                    if (mySuit < secondCode) return makeBid(0, secondCode);
                                    return makeBid(1, secondCode);
                                }
                            }
                        }
                    } else if (pCall == 24) {
                        if (analyzer.isStrong(hand, true)) {
                            // Thresholds run highest first: 20 and above gives 64, 18 or 19 gives
                            // 44, anything lower gives 34.
                            if (biddingLevel >= 20) return 64;
                            if (biddingLevel >= 18) return 44;
                            return 34;
                        } else if (biddingLevel <= 15) {
                            // Only a hand that is not strong reaches this, at level 15 or below.
                            // Without five cards it falls through to the level-18 check and
                            // finally to 34.
                            if (analyzer.suitLength(hand, (byte) -1) >= 5) return codec.code(3, (byte) -1);
                        }
                        if (biddingLevel >= 18) {
                            for (byte s = 3; s >= 0; s--)
                                if (s != mySuit && analyzer.hasShape(hand, s, new int[]{4, 5})) return codec.code(3, s);
                        }
                        return 34;
                    }
                }
                break;

            case 322:
                // chooseBidByPoints reports no result with -1, which is turned into 99 here rather
                // than passed up.
                if ((b1 = chooseBidByPoints(partnerBid)) != -1) {
                    return b1;
                }
                return 99;

            case 323:
                if (pCall == 34) {
                    return 99;
                }
                // The level-21 tests come first, so at level 21 with pCall 54, 74 is tried before
                // the general 64 below.
                if (biddingLevel == 21 && pCall == 44 && analyzer.isAllowed((byte) 64)) {
                    return 64;
                }
                if (biddingLevel == 21 && pCall == 54 && analyzer.isAllowed((byte) 74)) {
                    return 74;
                }
                if (pCall == 54 && analyzer.isAllowed((byte) 64)) {
                    return 64;
                }
                // With no match, 97 is returned when isOpener holds for partnerBid, and 99
                // otherwise.
                if (analyzer.isOpener((int) partnerBid)) {
                    return 97;
                }
                return 99;

            case 324:
                // Same ladder as case 323, keyed on level 27 and without the early 99 for pCall
                // 34.
                if (biddingLevel == 27 && pCall == 44 && analyzer.isAllowed((byte) 64)) {
                    return 64;
                }
                if (biddingLevel == 27 && pCall == 54 && analyzer.isAllowed((byte) 74)) {
                    return 74;
                }
                if (pCall == 54 && analyzer.isAllowed((byte) 64)) {
                    return 64;
                }
                if (analyzer.isOpener((int) partnerBid)) {
                    return 97;
                }
                return 99;

            default:
                break;
        }
        return -1;
    }

}
