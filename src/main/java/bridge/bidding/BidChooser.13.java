package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

/**
 * 候叫選択クラス。
 */
public class BidChooser extends BidEvaluator {

    /**
     * 2巡目用の候叫を選択する。
     *
     * @param seat 座順
     * @return ビッドコード、該当なしの場合は -1
     */
    private byte selectBid2(final byte seat) {
        // Reads three earlier calls (seat - 5, seat - 3 and seat - 1) and their suits. The P and M
        // names below refer to these for the whole method.
        final byte PLAYER = handAnalyzer.getMember(seat);
        final byte N2 = handAnalyzer.cardAt(seat - 5);
        final byte P0 = bidCodec.suitOf(N2);
        final byte M1 = handAnalyzer.cardAt(seat - 3);
        final byte P1 = bidCodec.suitOf(M1);
        final byte M0 = handAnalyzer.cardAt(seat - 1);
        final byte P2 = bidCodec.suitOf(M0);
        // The opcode of the previous call picks the rule set. The first rule that returns wins, so
        // order inside each branch matters.
        final int OP0 = opcodeOf(seat - 1);
        if (OP0 == 10202) {
            if (!handAnalyzer.isAllPass(seat)) {
                if (level2 >= 13) {
                    if (bidCodec.isBidSuit(P1)) {
                        final byte PQ = bidCodec.higherSuit(P1);
                        // First argument 1 when PQ does not rank above P1, and 0 when it does.
                        if (!isWeakFor(PLAYER, PQ) && handAnalyzer.isLongField(PLAYER, PQ, new int[]{4, 3})) {
                            if (bidCodec.isHigherSuit(PQ, P1)) {
                                return bidFor(0, PQ);
                            }
                            return bidFor(1, PQ);
                        }
                    }
                    // Comes after the PQ test, so a fitting PQ suit is preferred over bid 34
                    // whenever both apply.
                    if (handAnalyzer.isOpenable(PLAYER, P2, false) && handAnalyzer.canBid((byte) 34)) {
                        return 34;
                    }
                    if (bidCodec.isBidSuit(P1) && handAnalyzer.isLongField(PLAYER, P1, new int[]{6, 4})) {
                        return bidFor(1, P1);
                    }
                    if (hasSupportFor(PLAYER, P2)) {
                        return bidFor(0, P2);
                    }
                    // With level2 at 13 or more this branch always returns. The lower-level rules
                    // are never reached for such hands.
                    return bidFor(0, P1);
                }
                if (level2 >= 11) {
                    if (bidCodec.isBidSuit(P1)) {
                        final byte PQ = bidCodec.higherSuit(P1);
                        if (!isWeakFor(PLAYER, PQ) && handAnalyzer.isLongField(PLAYER, PQ, new int[]{4, 3})
                                && !bidCodec.isHigherSuit(PQ, P1)) {
                            return bidFor(0, PQ);
                        }
                    }
                    if (handAnalyzer.canPlayNotrump(PLAYER, P1, P2, false) && handAnalyzer.canBid((byte) 24)) {
                        return 24;
                    }
                    if (bidCodec.isBidSuit(P1)) {
                        final byte raise = bidFor(0, P2);
                        // The 7-5 holding is tested first because it allows the result up to level
                        // 3. The 6-5 holding below only allows up to level 2.
                        if (handAnalyzer.isLongField(PLAYER, P1, new int[]{7, 5}) && bidCodec.levelOf(raise) <= 3) {
                            return raise;
                        }
                        if (handAnalyzer.isLongField(PLAYER, P1, new int[]{6, 5}) && bidCodec.levelOf(raise) <= 2) {
                            return raise;
                        }
                    }
                    if (hasSupportFor(PLAYER, P2)) {
                        return bidFor(0, P2);
                    }
                    if (bidCodec.isBidSuit(P1)) {
                        final byte raise = bidFor(0, P2);
                        if (handAnalyzer.isLongField(PLAYER, P1, 5, 5, 6, 4, 7, 3) && bidCodec.levelOf(raise) <= 2) {
                            return raise;
                        }
                    }
                    // Returns 99 rather than -1. The later checks in this method and the caller's
                    // fallback are skipped for this branch.
                    return 99;
                }
                if (level2 >= 6) {}
            }
        } else if (OP0 == 10203) {
            if (!handAnalyzer.isAllPass(seat)) {
                if (isBlackwoodAsk(PLAYER, P2)) {
                    if (handAnalyzer.canBidAt((byte) 44, seat)) {
                        addNote("Blackwood (04123).");
                        return 44;
                    }
                } else if (isBlackwoodAsk(PLAYER, P2)) {
                    byte gameBid;
                    if (bidCodec.isBidSuit(P2) && handAnalyzer.canBidAt(gameBid = bidCodec.bidOfLevel(4, P2), seat)) {
                        return gameBid;
                    }
                } else if (isMinorAsk(PLAYER, P2)) {
                    byte raise;
                    if (bidCodec.isBidSuit(P2) && bidCodec.levelOf(raise = bidFor(0, P2)) <= 3) {
                        return raise;
                    }
                } else if (isSignoffHand(PLAYER, P2)) {
                    return 99;
                }
            }
        } else if (OP0 == 10204) {
            // Computed once before the agreed-suit test, because both the agreed-suit path and the
            // generic path below reuse it.
            LinkedList unsupported = unsupportedSuits(PLAYER, true);
            byte agreed;
            // agreedSuit returns -1 when no suit is agreed. Control then goes to the generic tests
            // that pass -1 as the suit.
            if ((agreed = agreedSuit(PLAYER)) != -1) {
                if (needsAceAsk(PLAYER, agreed)) {
                    addNote("Blackwood (04123)");
                    return 44;
                }
                if (isBlackwoodAsk(PLAYER, agreed)) {
                    // When agreed is not a suit accepted by isBidSuit, the result is bid 34 or a
                    // level-5 bid. A level-4 bid is never built for it.
                    if (!bidCodec.isBidSuit(agreed)) {
                        if (handAnalyzer.hasShapeOf(PLAYER, unsupported, true) && handAnalyzer.canBid((byte) 34)) {
                            return 34;
                        }
                        return bidCodec.bidOfLevel(5, agreed);
                    }
                    byte gameBid;
                    if (handAnalyzer.canBidAt(gameBid = bidCodec.bidOfLevel(4, agreed), seat)) {
                        return gameBid;
                    }
                } else {
                    if (!isMinorAsk(PLAYER, agreed)) {
                        // Returns 99 only when the agreed suit is the one just bid and the auction
                        // is not all passes. Otherwise it tries a cheap raise.
                        if (agreed == bidCodec.suitOf(handAnalyzer.cardAt(seat - 1)) && !handAnalyzer.isAllPass(seat)) {
                            return 99;
                        }
                        byte raise;
                        if (bidCodec.levelOf(raise = bidFor(0, agreed)) <= 3) {
                            return raise;
                        }
                        return 99;
                    }
                    if (bidCodec.isBidSuit(agreed)) {
                        byte jump;
                        if (bidCodec.levelOf(jump = bidFor(1, agreed)) <= 3) {
                            return jump;
                        }
                        byte raise;
                        if (bidCodec.levelOf(raise = bidFor(0, agreed)) <= 3) {
                            return raise;
                        }
                    } else {
                        if (handAnalyzer.hasShapeOf(PLAYER, unsupported, true) && handAnalyzer.canBid((byte) 24)) {
                            return 24;
                        }
                        byte jump;
                        // The jump is allowed only with scoreOf at least 24. Smaller hands drop to
                        // the simple form.
                        if (scoreOf(PLAYER, agreed) >= 24 && bidCodec.levelOf(jump = bidFor(1, agreed)) <= 3) {
                            return jump;
                        }
                        byte raise;
                        if (bidCodec.levelOf(raise = bidFor(0, agreed)) <= 3) {
                            return raise;
                        }
                    }
                }
            }
            // These tests only run when the agreed-suit path did not return. That includes the
            // case where a suit was agreed but no level limit was met.
            if (isBlackwoodAsk(PLAYER, (byte) -1)) {
                if (handAnalyzer.hasShapeOf(PLAYER, unsupported, true) && handAnalyzer.canBid((byte) 34)) {
                    return 34;
                }
                if (bidCodec.isBidSuit(P1) && handAnalyzer.isLongField(PLAYER, P1, 5, 4, 6, 2)) {
                    return bidFor(1, P1);
                }
                // Requires both a combined length of 7 and at least 3 cards from supportCount.
                // Either alone is not enough.
                if (bidCodec.isBidSuit(P0) && hasCombinedLength(PLAYER, P0, 7)
                        && handAnalyzer.supportCount(PLAYER, new byte[]{P0}) >= 3) {
                    return bidFor(1, P0);
                }
                if (bidCodec.isBidSuit(P2) && hasCombinedLength(PLAYER, P2, 7)
                        && handAnalyzer.supportCount(PLAYER, new byte[]{P2}) >= 3) {
                    return bidFor(1, P2);
                }
            } else if (isMinorAsk(PLAYER, (byte) -1)) {
                if (handAnalyzer.hasShapeOf(PLAYER, unsupported, true) && handAnalyzer.canBid((byte) 24)) {
                    return 24;
                }
                if (bidCodec.isBidSuit(P1) && handAnalyzer.isLongField(PLAYER, P1, 5, 4, 6, 2)) {
                    return bidFor(0, P1);
                }
                if (bidCodec.isBidSuit(P0) && hasCombinedLength(PLAYER, P0, 7)
                        && handAnalyzer.supportCount(PLAYER, new byte[]{P0}) >= 3) {
                    return bidFor(0, P0);
                }
                if (bidCodec.isBidSuit(P2) && hasCombinedLength(PLAYER, P2, 7)
                        && handAnalyzer.supportCount(PLAYER, new byte[]{P2}) >= 3) {
                    return bidFor(0, P2);
                }
            }
            // Fires only for this exact pair of suit values, P0 == 1 and P2 == 0, checked after
            // the generic tests.
            if (bidCodec.isValid(P0) && P0 == 1 && P2 == 0) {
                if (handAnalyzer.countControls(PLAYER) == 1) {
                    return bidFor(0, (byte) 1);
                }
                if (handAnalyzer.cardCount(PLAYER, (byte) 1) == handAnalyzer.cardCount(PLAYER, (byte) 0)
                        && !handAnalyzer.hasStopperIn(PLAYER, (byte) 1) && !handAnalyzer.hasStopperIn(PLAYER, (byte) 0)) {
                    return bidFor(0, (byte) 1);
                }
            }
        } else {
            // OP0 is fixed, so at most one of these opcode blocks runs. A block that does not
            // return falls through to the checks after the else chain.
            if (OP0 == 10214 && !handAnalyzer.isAllPass(seat)) {
                if (bidCodec.isBidSuit(P1) && handAnalyzer.isLongField(PLAYER, P1, new int[]{6, 5})) {
                    if (isBlackwoodAsk(PLAYER, P1)) {
                        addNote("Gerber (04123).");
                        return 40;
                    }
                    return bidCodec.bidOfLevel(4, P1);
                }
                // Tests P1 == 1 directly instead of isBidSuit, and needs 7-5 length to go one
                // level higher than the 6-5 case above.
                if (P1 == 1 && handAnalyzer.isLongField(PLAYER, P1, new int[]{7, 5})) {
                    if (isBlackwoodAsk(PLAYER, P1)) {
                        addNote("Gerber (04123).");
                        return 40;
                    }
                    return bidCodec.bidOfLevel(5, P1);
                }
                // Any 10214 hand that matched neither long-suit rule is handed to
                // selectFallbackBid. The later rules in this method are never reached for it.
                return selectFallbackBid(seat);
            }
            if (OP0 == 10215 && !handAnalyzer.isAllPass(seat)) {
                if (needsAceAsk(PLAYER, P1)) {
                    addNote("Blackwood (04123).");
                    return 44;
                }
                return bidCodec.gameBidIn(P1);
            }
            if (OP0 == 10216 && !handAnalyzer.isAllPass(seat)) {
                if (bidCodec.isBidSuit(P2) && handAnalyzer.cardCount(PLAYER, P2) >= 4) {
                    if (isBlackwoodAsk(PLAYER, P2)) {
                        addNote("Blackwood (04123).");
                        return 44;
                    }
                    return bidCodec.gameBidIn(P2);
                }
                if (bidCodec.isBidSuit(P1) && handAnalyzer.isLongField(PLAYER, P1, new int[]{6, 5})) {
                    if (isBlackwoodAsk(PLAYER, P1)) {
                        addNote("Blackwood (04123).");
                        return 44;
                    }
                    return bidCodec.gameBidIn(P1);
                }
                if (!handAnalyzer.canPlayNotrump(PLAYER, P1, P2, false)) {
                    if (bidCodec.isMinorSuit(P1) && handAnalyzer.isLongField(PLAYER, P1, new int[]{7, 5})) {
                        // When P1 is 0, the ace-asking bid needs at least three aces as well.
                        if (isBlackwoodAsk(PLAYER, P1) && (P1 != 0 || handAnalyzer.countRank(PLAYER, 'A') >= 3)) {
                            addNote("Blackwood (04123).");
                            return 44;
                        }
                        return bidCodec.gameBidIn(P1);
                    }
                    return bidCodec.gameBidIn(P1);
                }
                if (handAnalyzer.canBid((byte) 34)) {
                    return 34;
                }
            }
        }
        // Checked after the chain above. It is reached only when OP0 is 10220, because every other
        // opcode tested there differs.
        if (OP0 == 10220) {
            if (!handAnalyzer.isAllPass(seat)) {
                byte fit;
                // bestFitSuit returns -1 when no suit reaches the threshold of 7. With level2
                // below 5, only a fit in P0 is bid.
                if ((fit = bestFitSuit(PLAYER, P0, P2, 7)) != -1) {
                    if (level2 >= 5) {
                        return bidFor(0, fit);
                    }
                    if (fit == P0) {
                        return bidFor(0, fit);
                    }
                }
                LinkedList candidates = handAnalyzer.candidateSuits(seat, (byte) 0);
                // The notrump and level-2 rules apply only with at most two cards in P2.
                if (handAnalyzer.cardCount(PLAYER, P2) <= 2) {
                    if (level2 >= 8 && handAnalyzer.hasNotrumpShape(PLAYER, false)
                            && handAnalyzer.canPlayNotrump(PLAYER, P0, P2, true) && handAnalyzer.canBidAt((byte) 14, seat)) {
                        return 14;
                    }
                    byte suit;
                    byte weakBid;
                    // The list holds Byte objects, so the element is cast and unboxed. Exactly one
                    // candidate suit is required.
                    if (level2 >= 8 && candidates.size() == 1
                            && handAnalyzer.hasRanks(PLAYER, suit = ((Byte) candidates.get(0)).byteValue(), bidCodec.topHonors, 3)
                            && handAnalyzer.cardCount(PLAYER, suit) >= 6 && handAnalyzer.canBidAt(weakBid = bidCodec.bidOfLevel(2, suit), seat)) {
                        return weakBid;
                    }
                }
                // The non-all-pass path always ends here. The competitive check below therefore
                // runs only when isAllPass(seat) is true.
                return 99;
            }
            // Needs a competitive auction with no intervention, neither earlier call contested,
            // and level2 of at least 4.
            if (handAnalyzer.isCompetitive(seat) && handAnalyzer.interventionCount(seat) == 0
                    && !handAnalyzer.isContestedAt(seat, seat - 1) && !handAnalyzer.isContestedAt(seat, seat - 5) && level2 >= 4) {
                byte firstSuit;
                if (handAnalyzer.cardCount(PLAYER, firstSuit = handAnalyzer.suitAt(seat - 5)) >= 4) {
                    return bidFor(0, firstSuit);
                }
                byte lastSuit;
                if (handAnalyzer.cardCount(PLAYER, lastSuit = handAnalyzer.suitAt(seat - 1)) >= 4) {
                    return bidFor(0, lastSuit);
                }
            }
        }
        if (OP0 == 601 && !handAnalyzer.isAllPass(seat)) {
            byte newSuit;
            if (bidCodec.isNotrumpBid(handAnalyzer.cardAt(seat - 1)) && (newSuit = analyzeSuits(PLAYER, true)) != -1) {
                return bidFor(0, newSuit);
            }
            // A supported partner suit always returns inside this block, with 99 as the last
            // resort. Only an unsupported suit reaches analyzeSuits.
            if (bidCodec.isSuitBid(handAnalyzer.cardAt(seat - 1))) {
                byte partnerSuit;
                if (hasSupportFor(PLAYER, partnerSuit = bidCodec.suitOf(handAnalyzer.cardAt(seat - 1)))) {
                    if (needsAceAsk(PLAYER, partnerSuit) && handAnalyzer.canBidAt((byte) 44, seat)) {
                        addNote("Blackwood (04123).");
                        return 44;
                    }
                    byte gameBid;
                    if (isBlackwoodAsk(PLAYER, partnerSuit) && handAnalyzer.canBidAt(gameBid = bidCodec.bidOfLevel(4, partnerSuit), seat)) {
                        return gameBid;
                    }
                    byte raise;
                    if (isMinorAsk(PLAYER, partnerSuit) && bidCodec.levelOf(raise = bidFor(0, partnerSuit)) <= 3) {
                        return raise;
                    }
                    return 99;
                }
                byte otherSuit;
                if ((otherSuit = analyzeSuits(PLAYER, true)) != -1) {
                    return bidFor(0, otherSuit);
                }
            }
            // The strength margin is 2 when P0 ranks above P2 and 3 otherwise. For example,
            // strengths 5 and 3 pass only in the first case.
            if (M1 == 99 && bidCodec.isBidSuit(P0)) {
                if (bidCodec.isHigherSuit(P0, P2)) {
                    if (suitStrength(PLAYER, P0) - suitStrength(PLAYER, P2) >= 2) {
                        return bidFor(0, P0);
                    }
                } else if (suitStrength(PLAYER, P0) - suitStrength(PLAYER, P2) >= 3) {
                    return bidFor(0, P0);
                }
            }
        }
        if (OP0 == 10212 && !handAnalyzer.isAllPass(seat)) {
            // Only M0 values 14 and 24 are handled. Any other previous call falls through.
            if (M0 == 14) {
                if (bidCodec.isBidSuit(P1) && handAnalyzer.isLongField(PLAYER, P1, 5, 4, 6, 2)) {
                    if (isSignoffHand(PLAYER, (byte) -1)) {
                        return 99;
                    }
                    if (isMinorAsk(PLAYER, (byte) -1)) {
                        return bidFor(0, P1);
                    }
                    return bidFor(1, P1);
                }
                if (handAnalyzer.hasShape(PLAYER, true)) {
                    if (isSignoffHand(PLAYER, (byte) -1)) {
                        return 99;
                    }
                    if (isMinorAsk(PLAYER, (byte) -1)) {
                        return 24;
                    }
                    return 34;
                }
            } else if (M0 == 24 && handAnalyzer.hasShape(PLAYER, true)) {
                if (!isSignoffHand(PLAYER, (byte) -1) && !isMinorAsk(PLAYER, (byte) -1)) {
                    return 34;
                }
                return 99;
            }
        }
        if (OP0 == 10223 && !handAnalyzer.isAllPass(seat) && hasSupportFor(PLAYER, P2)) {
            byte partnerLevel = bidCodec.levelOf(M0);
            if (bidCodec.isBidSuit(P2)) {
                // P2 accepted by isBidSuit goes to level 4 only. Other suits can also go to level
                // 5 with partner at level 4 and at most 7.0 losers.
                if (partnerLevel == 3 && handAnalyzer.losingTricks(PLAYER) <= 8.0F) {
                    return bidCodec.bidOfLevel(4, P2);
                }
            } else {
                if (partnerLevel == 3 && handAnalyzer.losingTricks(PLAYER) <= 8.0F) {
                    return bidCodec.bidOfLevel(4, P2);
                }
                if (partnerLevel == 4 && handAnalyzer.losingTricks(PLAYER) <= 7.0F) {
                    return bidCodec.bidOfLevel(5, P2);
                }
            }
        }
        if (OP0 == 10225 && !handAnalyzer.isAllPass(seat)) {
            // level2 of 11 or 12 leads to bid 24, and 13 or more to bid 34. Both need
            // hasShape(PLAYER, true).
            if (GameUtils.inRange(level2, 11, 12)) {
                if (handAnalyzer.hasShape(PLAYER, true)) {
                    return 24;
                }
            } else if (level2 >= 13 && handAnalyzer.hasShape(PLAYER, true)) {
                return 34;
            }
        }
        if (OP0 == 10226) {
            byte fit;
            if (!handAnalyzer.isAllPass(seat)
                    && bidCodec.isBidSuit(fit = bestFitSuit(PLAYER, handAnalyzer.suitAt(seat - 1), handAnalyzer.suitAt(seat - 5), 7))) {
                byte gameBid;
                // Own cards plus partner's suitPoints must reach 8, for example 4 + 4, and level2
                // must be at least 12. Level 3 needs only 7 and a suit other than the last one
                // bid.
                if (handAnalyzer.cardCount(PLAYER, fit) + suitPoints(bidCodec.partnerSeat(PLAYER), fit) >= 8
                        && handAnalyzer.canBidAt(gameBid = bidCodec.bidOfLevel(4, fit), seat) && level2 >= 12) {
                    return gameBid;
                }
                byte invite;
                if (handAnalyzer.cardCount(PLAYER, fit) + suitPoints(bidCodec.partnerSeat(PLAYER), fit) >= 7
                        && fit != handAnalyzer.suitAt(seat - 1) && handAnalyzer.canBidAt(invite = bidCodec.bidOfLevel(3, fit), seat)) {
                    return invite;
                }
            }
            // Reached whether or not a fit was found, as long as the fit bids above did not
            // return.
            if (level2 >= 12 && handAnalyzer.canBidAt((byte) 34, seat)) {
                return 34;
            }
        }
        byte raise;
        // The && chain short-circuits. bidFor runs only after the whole call sequence and hand
        // tests have passed.
        if (handAnalyzer.lastBidsAre(seat, new byte[]{99, 97}) && opcodeOf(seat - 2) == 551 && handAnalyzer.cardAt(seat - 3) == 99
                && GameUtils.contains(opcodeOf(seat - 4), new int[]{502, 501}) && bidCodec.isBidSuit(P0)
                && suitPoints(bidCodec.partnerSeat(PLAYER), P0) >= 5 && handAnalyzer.isLongField(PLAYER, P0, 4, 1, 5, 0)
                && handAnalyzer.losingTricks(PLAYER) <= 9.0F && bidCodec.levelOf(raise = bidFor(0, P0)) <= 3) {
            return raise;
        }
        // -1 means no rule matched. Several branches return 99 instead, which is a definite
        // choice.
        return -1;
    }

    /**
     * Slam 宣言を探す。
     *
     * @param seat ビッド番号
     * @return ビッドコード、該当なしの場合は -1
     */
    private byte findSlamBid(final byte seat) {
        final byte PLAYER = handAnalyzer.getMember(seat);
        // Every result of this method is bid 97. If that bid is not allowed, nothing else is
        // checked.
        if (!handAnalyzer.canBid((byte) 97)) {
            return -1;
        }
        final byte N0 = handAnalyzer.topCard(seat);
        final byte S = bidCodec.suitOf(N0);
        // isBidder compares the owner value for PLAYER with countMember for the top card's suit.
        final boolean isBidder = bidCodec.ownerOf(PLAYER) == handAnalyzer.countMember(seat, S, bidCodec.seatIndex(PLAYER));
        if (bidCodec.levelOf(N0) == 7) {
            // At level 7 a long suit needs the ace, or both K and Q, in that suit. Either is
            // enough.
            if (bidCodec.isLongSuit(N0)) {
                if (handAnalyzer.hasRanks(PLAYER, S, "A", 1)) {
                    return 97;
                }
                if (handAnalyzer.hasRanks(PLAYER, S, "KQ", 2)) {
                    return 97;
                }
            }
            if (bidCodec.isWeakSuit(N0) && isBidder && handAnalyzer.countRank(PLAYER, 'A') > 0) {
                return 97;
            }
        }
        if (bidCodec.levelOf(N0) == 6) {
            // At level 6 a long suit also needs A and K in the suit, plus a forcing partner or a
            // second suit.
            if (bidCodec.isLongSuit(N0) && (isForcing(bidCodec.partnerOf(PLAYER), S) || handAnalyzer.hasSecondSuit(seat))
                    && handAnalyzer.hasRanks(PLAYER, S, "AK", 2)) {
                return 97;
            }
            if (bidCodec.isWeakSuit(N0)) {
                // The weak-suit cases at level 6 need isBidder as well as the honour or ace
                // condition.
                if (isBidder && handAnalyzer.hasHonors(PLAYER, '*', "AK", 2)) {
                    return 97;
                }
                if (isBidder && handAnalyzer.countRank(PLAYER, 'A') > 1) {
                    return 97;
                }
            }
        }
        return -1;
    }

    /**
     * コンティニューを判断する。
     *
     * @param seat 座順
     * @return ビッドコード、該当なしの場合は -1
     */
    private byte selectContinuation(final byte seat) {
        final byte PLAYER = handAnalyzer.getMember(seat);
        int FLAG1 = 0;
        int FLAG2 = 0;
        byte lastBid = handAnalyzer.lastBidSuit();
        byte lastBidder = handAnalyzer.lastBidSeat();
        // With no suit bid yet, the result is 99 at once and none of the analysis below runs.
        if (lastBid == -1) {
            return 99;
        }
        final byte C1 = bidCodec.suitOf(lastBid);
        analyzeSuits(bidCodec.partnerOf(PLAYER), true);
        LinkedList candidates = handAnalyzer.candidateSuits(seat, (byte) 1);
        if (bidCodec.isSeatMatch(PLAYER, lastBidder)) {
            if (PLAYER != lastBidder && !bidCodec.isSlamBid(lastBid)) {
                byte ownSuit;
                // && binds tighter than ||. The agreed suit replaces ownSuit when ownSuit is -1,
                // or when it is a minor and the agreed suit passes isBidSuit.
                if (bidCodec.isMinorSuit(ownSuit = findBidAt(PLAYER, true)) && bidCodec.isBidSuit(agreedSuit(PLAYER)) || ownSuit == -1) {
                    ownSuit = agreedSuit(PLAYER);
                }
                // This branch is taken only with a weak last bid and no own suit. Every other case
                // goes to the game-bid test on C1.
                if (bidCodec.isWeakSuit(lastBid) && ownSuit == -1) {
                    if (handAnalyzer.hasShape(PLAYER, true) && handAnalyzer.canBid((byte) 34)) {
                        return 34;
                    }
                } else {
                    byte gameBid;
                    if (bidCodec.isBidSuit(C1) && (hasSuitBid(PLAYER, C1, true) || hasSupport(PLAYER, C1))
                            && handAnalyzer.canBid(gameBid = bidCodec.bidOfLevel(4, C1))) {
                        return gameBid;
                    }
                }
                byte gameBid;
                if (ownSuit != -1 && bidCodec.isBidSuit(ownSuit) && handAnalyzer.canBid(gameBid = bidCodec.bidOfLevel(4, ownSuit))) {
                    return gameBid;
                }
                if (isBlackwoodAsk(PLAYER, (byte) -1)
                        && (handAnalyzer.hasShapeOf(PLAYER, unsupportedSuits(PLAYER, true), false) || GameUtils.contains(opcodeOf(seat - 1), new int[]{661}))
                        && handAnalyzer.canBid((byte) 34)) {
                    return 34;
                }
                if (isMinorAsk(PLAYER, (byte) -1) && handAnalyzer.hasShapeOf(PLAYER, unsupportedSuits(PLAYER, true), false)
                        && handAnalyzer.canBid((byte) 24)) {
                    return 24;
                }
                byte minorGame;
                if (bidCodec.isMinorSuit(C1) && hasSupportFor(PLAYER, C1) && handAnalyzer.canBid(minorGame = bidCodec.bidOfLevel(5, C1))) {
                    return minorGame;
                }
                byte fiveCardSuit;
                byte fiveCardBid;
                // cheapestBidIn returns 99 when no bid is possible. Such suits are skipped, as are
                // bids above level 3.
                if ((fiveCardSuit = findSuitOfLength(PLAYER, 5)) != -1 && (fiveCardBid = handAnalyzer.cheapestBidIn(fiveCardSuit)) != 99
                        && bidCodec.levelOf(fiveCardBid) <= 3) {
                    return fiveCardBid;
                }
                if (handAnalyzer.hasShape(PLAYER, true) && (isBalanced(seat) || handAnalyzer.wasBid(bidCodec.partnerSeat(PLAYER), seat))
                        && handAnalyzer.canBid((byte) 34)) {
                    return 34;
                }
                byte fourCardSuit;
                byte fourCardBid;
                if ((fourCardSuit = findSuitOfLength(PLAYER, 4)) != -1 && (fourCardBid = handAnalyzer.cheapestBidIn(fourCardSuit)) != 99
                        && bidCodec.levelOf(fourCardBid) <= 3) {
                    return fourCardBid;
                }
                byte[] fits;
                // A null result from fitSuits leads to the search below. A non-null result must
                // hold at least one element, because fits[0] is read.
                if ((fits = fitSuits(PLAYER)) == null) {
                    // 最終ビッドのスートの次から順に、合計 7 枚以上のスートを探す
                    for (byte offset = 0; offset < 4; offset++) {
                        // Walks the other three suits and ends with the last-bid suit. For last
                        // suit 2 the order is 3, 0, 1, 2.
                        byte suit = (byte) ((bidCodec.suitOf(lastBid) + offset + 1) % 4);
                        if (handAnalyzer.cardCount(PLAYER, suit) + suitPoints(bidCodec.partnerSeat(PLAYER), suit) >= 7) {
                            return bidFor(0, suit);
                        }
                    }
                    // At 37 or more only bid 74 is tried. If it cannot be bid, bid 64 is not tried
                    // either, and the code moves on to the later checks.
                    if (scoreOf(PLAYER, (byte) -1) >= 37) {
                        if (handAnalyzer.canBid((byte) 74)) {
                            return 74;
                        }
                    } else if (scoreOf(PLAYER, (byte) -1) >= 33 && handAnalyzer.canBid((byte) 64)) {
                        return 64;
                    }
                    if (handAnalyzer.canBid((byte) 34) && (isBalanced(seat) || handAnalyzer.wasBid(bidCodec.partnerSeat(PLAYER), seat))) {
                        return 34;
                    }
                    byte first = handAnalyzer.suitRank(PLAYER, 1);
                    // A suit qualifies when its suitPoints is below its card count. The second and
                    // third ranked suits also need 5 and 4 cards.
                    if (suitPoints(PLAYER, first) < handAnalyzer.cardCount(PLAYER, first)) {
                        return bidFor(0, first);
                    }
                    byte second = handAnalyzer.suitRank(PLAYER, 2);
                    if (handAnalyzer.cardCount(PLAYER, second) >= 5 && suitPoints(PLAYER, second) < handAnalyzer.cardCount(PLAYER, second)) {
                        return bidFor(0, second);
                    }
                    byte third = handAnalyzer.suitRank(PLAYER, 3);
                    if (handAnalyzer.cardCount(PLAYER, third) >= 4 && suitPoints(PLAYER, third) < handAnalyzer.cardCount(PLAYER, third)) {
                        return bidFor(0, third);
                    }
                    // Always returns the top-ranked suit once the stricter tests fail, so the
                    // fitSuits-null path never reaches -1.
                    return bidFor(0, handAnalyzer.suitRank(PLAYER, 1));
                }
                if (bidCodec.isBidSuit(fits[0]) && handAnalyzer.canBid(bidCodec.bidOfLevel(4, fits[0]))) {
                    return bidCodec.bidOfLevel(4, fits[0]);
                }
                if (handAnalyzer.canBid(bidCodec.bidOfLevel(5, fits[0]))) {
                    return bidCodec.bidOfLevel(5, fits[0]);
                }
            }
        } else {
            byte slamBid;
            // If findSlamBid finds nothing, a slam-level last bid skips every rule below and ends
            // at -1.
            if (bidCodec.isSlamBid(lastBid) && (slamBid = findSlamBid(seat)) != -1) {
                return slamBid;
            }
            if (!bidCodec.isSlamBid(lastBid)) {
                byte[] suits;
                if ((suits = suitsFor(PLAYER)) != null) {
                    // All level-4 candidates are tried before any level-5 one. A later suit at
                    // level 4 beats an earlier suit at level 5.
                    for (byte k = 0; k < suits.length; k++) {
                        if (bidCodec.isBidSuit(suits[k]) && handAnalyzer.canBid(bidCodec.bidOfLevel(4, suits[k]))) {
                            return bidCodec.bidOfLevel(4, suits[k]);
                        }
                    }
                    for (byte k = 0; k < suits.length; k++) {
                        if (handAnalyzer.canBid(bidCodec.bidOfLevel(5, suits[k]))) {
                            return bidCodec.bidOfLevel(5, suits[k]);
                        }
                    }
                } else {
                    byte[] collected;
                    if ((collected = listCollects(PLAYER)) != null) {
                        if (bidCodec.isBidSuit(collected[0]) && handAnalyzer.canBid(bidCodec.bidOfLevel(4, collected[0]))) {
                            return bidCodec.bidOfLevel(4, collected[0]);
                        }
                        if (bidCodec.isMinorSuit(collected[0])) {
                            if (bidCodec.isLongSuit(lastBid) && handAnalyzer.hasSuitFlag(PLAYER, bidCodec.suitOf(lastBid), true)
                                    && handAnalyzer.hasShapeOf(PLAYER, candidates, true) && handAnalyzer.canBidAt((byte) 34, seat)) {
                                return 34;
                            }
                            if (isBlackwoodAsk(PLAYER, collected[0]) && handAnalyzer.canBid(bidCodec.bidOfLevel(5, collected[0]))) {
                                return bidCodec.bidOfLevel(5, collected[0]);
                            }
                            if (isBlackwoodAsk(PLAYER, (byte) -1) && handAnalyzer.canBid(bidCodec.bidOfLevel(3, collected[0]))) {
                                return bidCodec.bidOfLevel(3, collected[0]);
                            }
                            if (isBlackwoodAsk(PLAYER, (byte) -1) && handAnalyzer.canBid(bidCodec.bidOfLevel(4, collected[0]))) {
                                return bidCodec.bidOfLevel(4, collected[0]);
                            }
                        }
                    }
                }
                byte longSuit;
                byte raise;
                // The suit must have at least 5 cards with a combined length below 7. The bid must
                // stay at level 3 or lower.
                if ((longSuit = findSuitOfLength(PLAYER, 5)) != -1 && combinedLength(PLAYER, longSuit) < 7
                        && bidCodec.levelOf(raise = bidFor(0, longSuit)) <= 3) {
                    return raise;
                }
                // Hands that fail the shape or balance test end here with 99 at the latest. Bids
                // 24 and 34 are tried only for balanced hands of the right shape.
                if (!handAnalyzer.hasShape(PLAYER, true) || !isBalanced(seat)) {
                    byte fourCardSuit;
                    byte fourCardRaise;
                    if ((fourCardSuit = findSuitOfLength(PLAYER, 4)) != -1 && !isWeakFor(PLAYER, fourCardSuit)
                            && bidCodec.levelOf(fourCardRaise = bidFor(0, fourCardSuit)) <= 3) {
                        return fourCardRaise;
                    }
                    byte[] fits;
                    if ((fits = fitSuits(PLAYER)) != null) {
                        for (byte k = 0; k < fits.length; k++) {
                            byte gameBid;
                            if (bidCodec.isBidSuit(fits[k]) && handAnalyzer.canBid(gameBid = bidCodec.bidOfLevel(4, fits[k]))) {
                                return gameBid;
                            }
                        }
                        for (byte k = 0; k < fits.length; k++) {
                            byte gameBid;
                            if (handAnalyzer.canBid(gameBid = bidCodec.bidOfLevel(5, fits[k]))) {
                                return gameBid;
                            }
                        }
                    } else {
                        byte longFit;
                        byte longFitBid;
                        // Here a level-4 result is still accepted, one level above the other raise
                        // limits.
                        if ((longFit = findLongFit(PLAYER, 7)) != -1 && bidCodec.levelOf(longFitBid = bidFor(0, longFit)) <= 4) {
                            return longFitBid;
                        }
                    }
                    return 99;
                }
                if (handAnalyzer.canBid((byte) 24)) {
                    return 24;
                }
                if (handAnalyzer.canBid((byte) 34)) {
                    return 34;
                }
            }
        }
        return -1;
    }
}
