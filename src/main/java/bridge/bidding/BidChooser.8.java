package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

/**
 * Bid selection for the robot bidder.
 */
public class BidChooser extends BidEvaluator {

    /**
     * Chooses a bid for the current call.
     * Dispatches by the bidder's role: opener, responder, competitive bidding or a slam try.
     * Inside each role the rules are tried in order; a rule that does not apply yields -1.
     *
     * @return the chosen bid (99 is a pass).
     */
    public final byte chooseBid() {
        byte bidIndex = analyzer.currentBid();
        if (analyzer.isOpener()) {
            byte hand = analyzer.handOf(bidIndex);
            // Without a stopper at index 0 or 1, the opener only preempts. It makes a three-level
            // bid on shape or, if the hand is not strong, a two-level bid on a six-card suit with
            // the listed honours. Every other path here passes, so the later opening rules are
            // never reached.
            if (!analyzer.hasStopper(hand, true) && bidIndex <= 1) {
                byte openerHand = analyzer.handOf(bidIndex);
                if (biddingLevel >= 5) {
                    // Suits are tried from 3 downward, so the highest qualifying suit is chosen.
                    for (byte suit = 3; suit >= 0; suit--) {
                        if (analyzer.hasShapeRange(openerHand, suit, 7, 4, 8, 3)) {
                            return BidUtils.makeBid(3, suit);
                        }
                    }
                    if (!analyzer.isStrong(openerHand)) {
                        // The loop stops before suit 0, so suit 0 is never opened at the two level
                        // here.
                        for (byte suit = 3; suit > 0; suit--) {
                            if (analyzer.suitLength(openerHand, suit) >= 6 && (analyzer.hasHolding(openerHand, suit, "AKQ", 2) || analyzer.hasHolding(openerHand, suit, "AKQJT", 3))) {
                                return BidUtils.makeBid(2, suit);
                            }
                        }
                        return 99;
                    }
                    return 99;
                }
                return 99;
            }
            // With bidIndex 2, an unbalanced hand passes unless strongShape is set. At any other
            // index strongShape has no effect.
            if (!analyzer.isFlat(hand)) {
                boolean strongShape;
                if (analyzer.hasShape(hand, (byte) 2, 5, 3, 6) && analyzer.hcpOf(hand) >= 13) {
                    strongShape = true;
                } else if (analyzer.hcpOf(hand) >= 12) {
                    if (analyzer.hasShapeIn(hand, (byte) 2, new int[]{6, 5})) {
                        strongShape = true;
                    } else if ("5-5-3-0".equals(analyzer.shapeOf(hand)) && analyzer.countCards(hand, 'A') > 0) {
                        strongShape = true;
                    } else {
                        strongShape = false;
                    }
                } else {
                    strongShape = false;
                }
                if (!strongShape && bidIndex == 2) {
                    return 99;
                }
            }
            // These ranges are tested before the suit rules. A hand in range that passes hasFit
            // opens 14, 24 or 34 even if it has a five-card suit, and values outside the ranges
            // fall through.
            if (GameUtils.isBetween(biddingLevel, 15, 17) && analyzer.hasFit(hand, true)) {
                // The notes on 24 (Jacoby 2NT) and 44 (Blackwood) show bid codes written as level
                // followed by strain, with strain 4 meaning notrump.
                return 14;
            }
            if (GameUtils.isBetween(biddingLevel, 20, 21) && analyzer.hasFit(hand, true)) {
                return 24;
            }
            if (GameUtils.isBetween(biddingLevel, 25, 27) && analyzer.hasFit(hand, true)) {
                return 34;
            }
            // && binds tighter than ||, so any biddingLevel of 22 or more returns 20 by itself;
            // the shape, HCP and loser tests only matter below 22. secondCode is a field that this
            // branch never sets, so the test reads whatever value the field holds when the call
            // starts.
            if (biddingLevel >= 22
                    || analyzer.hasShapeIn(hand, secondCode, new int[]{6, 7}) && analyzer.getHcp(hand) >= 9.0F && analyzer.getLosers(hand) <= 3.0F) {
                return 20;
            }
            // Ties between suits 3 and 2 go to 13.
            if (analyzer.hasLength(hand, 5)) {
                if (analyzer.suitLength(hand, (byte) 3) >= analyzer.suitLength(hand, (byte) 2)) {
                    return 13;
                }
                return 12;
            }
            // The result is 10 when suit 1 is shorter than suit 0, or when both hold exactly three
            // cards, and 11 otherwise. For example, lengths 3-3 give 10, 4-4 give 11, and 2 in
            // suit 1 with 4 in suit 0 give 10.
            if (analyzer.suitLength(hand, (byte) 1) <= analyzer.suitLength(hand, (byte) 0)) {
                if (analyzer.suitLength(hand, (byte) 1) < analyzer.suitLength(hand, (byte) 0)) {
                    return 10;
                }
                if (analyzer.suitLength(hand, (byte) 1) == 3 && analyzer.suitLength(hand, (byte) 0) == 3) {
                    return 10;
                }
            }
            return 11;
        }
        if (analyzer.isResponder()) {
            byte hand = analyzer.handOf(bidIndex);
            byte previousBid = analyzer.bidAt(bidIndex - 1);
            byte previousSuit = BidUtils.suitOf(previousBid);
            byte bid;
            // Each rule group is a labelled block. break decided leaves it with bid set, and bid
            // == -1 afterwards means the group did not apply, so the next group is tried. The
            // groups run in a fixed order and the first result other than -1 wins, so moving a
            // group changes which bid is made.
            decided:
            {
                // && binds tighter than ||: the branch runs for score 206 with a two-level
                // previous bid, or for score 2207 at any level.
                if (getScore(bidIndex - 1) == 206 && BidUtils.levelOf(previousBid) == 2 || getScore(bidIndex - 1) == 2207) {
                    if (!analyzer.isBlocked(bidIndex)) {
                        if (biddingLevel >= 13) {
                            for (byte step = 1; step < 4; step++) {
                                // This visits the three other suits in rotation above the previous
                                // one. For previousSuit 2 the order is 3, 0, 1, and the first suit
                                // with the shape wins.
                                byte suit = (byte) ((previousSuit + step) % 4);
                                if (analyzer.hasShapeRange(hand, suit, 5, 6, 6, 5)) {
                                    bid = suitBid(0, suit);
                                    break decided;
                                }
                            }
                            if (hasStrength(hand, previousSuit) || biddingLevel >= 16) {
                                setNote("13+ HCP, ask for side suit feature, force 1 round.");
                                bid = 24;
                                break decided;
                            }
                        }
                        // The raise is tiered by biddingLevel: 10+ with four cards, 8+ with three,
                        // and 6+ with the shape and at most 9 losers. Anything else passes, so
                        // this unblocked path never returns -1.
                        bid = biddingLevel >= 10 && analyzer.suitLength(hand, previousSuit) >= 4 ? suitBid(1, previousSuit)
                                : biddingLevel >= 8 && analyzer.suitLength(hand, previousSuit) >= 3 ? suitBid(0, previousSuit)
                                : biddingLevel >= 6 && analyzer.hasShape(hand, previousSuit, 4, 2, 5) && analyzer.getLosers(hand) <= 9.0F ? suitBid(0, previousSuit)
                                : (byte) 99;
                    } else {
                        // This is the blocked variant of the rules above. When no other suit has
                        // the shape, the loop ends at step 4 and offers 24 without the hasStrength
                        // or 16+ test the unblocked path needs. Any candidate must pass isAllowed;
                        // otherwise -1 hands the call on to later groups.
                        byte candidate = -1;
                        if (biddingLevel >= 13) {
                            byte step = 1;
                            while (true) {
                                if (step >= 4) {
                                    candidate = 24;
                                    break;
                                }
                                byte suit = (byte) ((previousSuit + step) % 4);
                                if (analyzer.hasShapeRange(hand, suit, 5, 6, 6, 5)) {
                                    candidate = suitBid(0, suit);
                                    break;
                                }
                                step++;
                            }
                        } else if (biddingLevel >= 10 && analyzer.suitLength(hand, previousSuit) >= 4) {
                            candidate = suitBid(1, previousSuit);
                        } else if (biddingLevel >= 8 && analyzer.suitLength(hand, previousSuit) >= 3) {
                            candidate = suitBid(0, previousSuit);
                        }
                        if (candidate != -1 && analyzer.isAllowed(candidate)) {
                            bid = candidate;
                        } else {
                            bid = -1;
                        }
                    }
                } else if (getScore(bidIndex - 1) == 333) {
                    byte suitThreeBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 3));
                    byte candidate = suitBid(0, suitThreeBack);
                    if (analyzer.hasShape(hand, previousSuit, 2, 2, 3)) {
                        candidate = suitBid(0, previousSuit);
                    } else if (biddingLevel >= 9) {
                        byte secondSuit = analyzer.suitByRank(hand, 2);
                        if (analyzer.hasShapeIn(hand, secondSuit, new int[]{5, 2})) {
                            candidate = suitBid(0, secondSuit);
                        } else if (analyzer.countSuits(hand, new byte[]{suitThreeBack}) >= 9) {
                            candidate = suitBid(0, (byte) 4);
                        }
                    }
                    // The default is a bid in the suit from three calls back. It is kept only at
                    // level 4 or below; otherwise -1 passes the call on to later groups.
                    if (BidUtils.levelOf(candidate) <= 4) {
                        bid = candidate;
                    } else {
                        bid = -1;
                    }
                } else if (getScore(bidIndex - 1) == 334) {
                    byte suitThreeBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 3));
                    if (!analyzer.isBlocked(bidIndex)) {
                        byte honorSuit;
                        bid = biddingLevel <= 8 ? suitBid(0, suitThreeBack)
                                : (honorSuit = analyzer.findSuitWithHonors(hand, (byte) 0, suitThreeBack, "A\\w*,K\\w+")) != -1 ? suitBid(0, honorSuit) : (byte) 34;
                    } else {
                        bid = -1;
                    }
                } else if (getScore(bidIndex - 1) == 641) {
                    // Blackwood (44) is chosen when isBlackwood holds, or when losers are at most
                    // 4, at least 3 aces are held and the previous suit has 2 or more cards. The
                    // test is written as !(x <= 4.0F), so a NaN loser count also takes the
                    // non-Blackwood path.
                    if (!isBlackwood(hand, previousSuit) && (!(analyzer.getLosers(hand) <= 4.0F) || analyzer.countCards(hand, 'A') < 3 || analyzer.suitLength(hand, previousSuit) < 2)) {
                        bid = hasGameValue(hand, (byte) -1) && analyzer.hasFitWith(hand, previousSuit, true) && analyzer.hasHolding(hand, previousSuit, "AKQ", 1) ? (byte) 34
                                : hasGameValue(hand, previousSuit) ? BidUtils.cueBidOf(previousSuit) : (byte) 99;
                    } else {
                        setNote("Blackwoord (04123).");
                        bid = 44;
                    }
                } else if (getScore(bidIndex - 1) == 642) {
                    byte suitFiveBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 5));
                    // Blackwood is chosen when isBlackwood holds for the suit five calls back, or
                    // when the {3, 3} shape test passes with at most 5 losers.
                    if (!isBlackwood(hand, suitFiveBack) && (!analyzer.hasShapeIn(hand, suitFiveBack, new int[]{3, 3}) || !(analyzer.getLosers(hand) <= 5.0F))) {
                        bid = hasGameValue(hand, suitFiveBack) ? hasStrength(hand, suitFiveBack) ? BidUtils.cueBidOf(suitFiveBack) : hasStrength(hand, previousSuit) ? BidUtils.cueBidOf(previousSuit) : (byte) 34
                                : suitBid(0, suitFiveBack);
                    } else {
                        setNote("Blackwoord (04123).");
                        bid = 44;
                    }
                } else if (getScore(bidIndex - 1) == 643) {
                    byte suitFiveBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 5));
                    if (!isBlackwood(hand, suitFiveBack) && !(analyzer.getLosers(hand) <= 5.0F)) {
                        // With game values the hand passes if it fits that suit and the suit is a
                        // bid suit, and cue-bids it otherwise. Without game values it bids the
                        // suit.
                        bid = hasGameValue(hand, suitFiveBack) ? analyzer.hasFitWith(hand, suitFiveBack, true) && BidUtils.isBidSuit(suitFiveBack) ? (byte) 99 : BidUtils.cueBidOf(suitFiveBack) : suitBid(0, suitFiveBack);
                    } else {
                        setNote("Blackwoord (04123).");
                        bid = 44;
                    }
                } else if (getScore(bidIndex - 1) == 645) {
                    // A fitSuit of -1 is treated as no suit, and that case passes instead of
                    // falling through.
                    byte fitSuit = findBid(hand, BidUtils.suitOf(analyzer.bidAt(bidIndex - 1)), BidUtils.suitOf(analyzer.bidAt(bidIndex - 5)), 8);
                    // When blocked the group yields -1 even though fitSuit has already been
                    // computed.
                    if (!analyzer.isBlocked(bidIndex)) {
                        if (fitSuit != -1) {
                            if (isBlackwood(hand, fitSuit)) {
                                setNote("Blackwood (04123).");
                                bid = 44;
                            } else if (hasGameValue(hand, fitSuit)) {
                                bid = BidUtils.cueBidOf(fitSuit);
                            } else if (BidUtils.isHigherSuit(analyzer.bidAt(bidIndex - 1), suitBid(0, fitSuit))) {
                                bid = suitBid(0, fitSuit);
                            } else {
                                bid = 99;
                            }
                        } else {
                            bid = 99;
                        }
                    } else {
                        bid = -1;
                    }
                } else if (getScore(bidIndex - 1) == 648) {
                    byte suitFiveBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 5));
                    byte suitThreeBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 3));
                    if (analyzer.hasShape(hand, suitFiveBack, 2, 1, 3)) {
                        if (isBlackwood(hand, suitFiveBack)) {
                            setNote("Blackwood (04123).");
                            bid = 44;
                        } else if (hasGameValue(hand, suitFiveBack) || analyzer.getLosers(hand) <= 6.0F) {
                            byte cueBid = BidUtils.cueBidOf(suitFiveBack);
                            // A cue bid that is not allowed at this index falls back to a plain
                            // bid in the same suit.
                            if (analyzer.isAllowedAt(cueBid, bidIndex)) {
                                bid = cueBid;
                            } else {
                                bid = suitBid(0, suitFiveBack);
                            }
                        } else {
                            bid = suitBid(0, suitFiveBack);
                        }
                    } else {
                        bid = analyzer.hasShapeRange(hand, suitThreeBack, 6, 5, 7, 4) && analyzer.suitLength(hand, suitFiveBack) < 2 ? suitBid(0, suitThreeBack) : suitBid(0, suitFiveBack);
                    }
                } else {
                    bid = -1;
                }
            }
            if (bid != -1) {
                return bid;
            }
            if ((bid = findRebidBid(bidIndex)) != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            // The one-element array makes containsInt an equality test, so only score 206 with a
            // four-level previous call enters.
            if (GameUtils.containsInt(getScore(bidIndex - 1), new int[]{206}) && analyzer.levelAt(bidIndex - 1) == 4) {
                byte suit = analyzer.secondSuitOf(bidIndex - 1);
                if (!analyzer.isBlocked(bidIndex)) {
                    if (BidUtils.isBidSuit(suit)) {
                        // In both branches Blackwood needs at least two cards in the suit, two or
                        // more aces and at most 6 losers. For a bid suit the next step is the
                        // five-level bid; otherwise the hand passes.
                        if (analyzer.suitLength(hand, suit) >= 2) {
                            if (analyzer.countCards(hand, 'A') >= 2 && analyzer.getLosers(hand) <= 6.0F) {
                                setNote("Blackwood (04123).");
                                bid = 44;
                            } else if (hasGameValue(hand, suit) || analyzer.getLosers(hand) <= 7.0F) {
                                bid = BidUtils.makeBid(5, suit);
                            } else {
                                bid = 99;
                            }
                        } else {
                            bid = 99;
                        }
                    } else if (analyzer.suitLength(hand, suit) >= 2 && analyzer.countCards(hand, 'A') >= 2 && analyzer.getLosers(hand) <= 6.0F) {
                        setNote("Blackwood (04123).");
                        bid = 44;
                    } else {
                        bid = 99;
                    }
                } else {
                    bid = -1;
                }
            } else {
                bid = -1;
            }
            if (bid != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            previousBid = analyzer.bidAt(bidIndex - 1);
            decided:
            {
                // The raise ladder needs all of these: the bid three calls back was not a pass,
                // the score is 202, bidAfter(bidIndex) is a pass, and the previous bid is 12 or
                // 13.
                if (levels[BidUtils.suitIndex(hand)] == 4 && analyzer.bidAt(bidIndex - 3) != 99 && getScore(bidIndex - 1) == 202 && analyzer.bidAfter(bidIndex) == 99
                        && GameUtils.containsByte(previousBid, new byte[]{12, 13})) {
                    byte suit = BidUtils.suitOf(previousBid);
                    if (biddingLevel >= 13 && analyzer.suitLength(hand, suit) >= 4) {
                        setNote("Jacoby 2NT");
                        bid = 24;
                    } else if (GameUtils.isBetween(biddingLevel, 2, 8) && analyzer.suitLength(hand, suit) >= 5 && analyzer.getLosers(hand) <= 7.0F
                            && analyzer.hasLongSuit(hand, suit)) {
                        bid = BidUtils.makeBid(4, suit);
                    } else if (GameUtils.isBetween(biddingLevel, 9, 10) && analyzer.suitLength(hand, suit) >= 5 && analyzer.getLosers(hand) <= 7.0F) {
                        bid = BidUtils.makeBid(4, suit);
                    } else if (analyzer.hasPointsRange(hand, 9, true, 12, false) && analyzer.suitLength(hand, suit) >= 4) {
                        bid = BidUtils.makeBid(3, suit);
                    } else if (analyzer.hasPointsRange(hand, 5, true, 9, false) && analyzer.suitLength(hand, suit) >= 3) {
                        bid = BidUtils.makeBid(2, suit);
                    } else if (biddingLevel == 5 && analyzer.hasShapeIn(hand, suit, new int[]{4, 2})) {
                        bid = BidUtils.makeBid(2, suit);
                    } else {
                        // With 12+ points a new suit is tried before the fallbacks below. When the
                        // previous suit is not 2, the hand bids suit 2 with five cards, else suit
                        // 1 with four, else suit 0. When it is 2, the hand bids 13 on the suit-3
                        // lengths, else the longer of suits 0 and 1 if that suit has four cards.
                        if (analyzer.hasPointsRange(hand, 12, true, 37, false)) {
                            if (suit != 2) {
                                bid = analyzer.suitLength(hand, (byte) 2) >= 5 ? suitBid(0, (byte) 2)
                                        : analyzer.suitLength(hand, (byte) 1) >= 4 ? suitBid(0, (byte) 1) : suitBid(0, (byte) 0);
                                break decided;
                            }
                            if (analyzer.suitLength(hand, (byte) 3) >= 4 && analyzer.suitLength(hand, (byte) 2) < 3
                                    || analyzer.suitLength(hand, (byte) 3) >= 5) {
                                bid = 13;
                                break decided;
                            }
                            byte longerSuit = analyzer.longestSuit(hand, (byte) 0, (byte) 1);
                            if (analyzer.suitLength(hand, longerSuit) >= 4) {
                                bid = suitBid(0, longerSuit);
                                break decided;
                            }
                        }
                        // This is reached when no earlier rule fired, including 12+ hands with no
                        // four-card suit. The last default is 14 for 5 to 12 points and a pass
                        // otherwise, so once the preconditions hold this group never yields -1.
                        bid = biddingLevel >= 6 && suit == 2 && (analyzer.suitLength(hand, (byte) 3) >= 4 && analyzer.suitLength(hand, (byte) 2) < 3
                                || analyzer.suitLength(hand, (byte) 3) >= 5) ? (byte) 13
                                : biddingLevel >= 13 && analyzer.suitLength(hand, (byte) 3) >= 4 ? (byte) 13
                                : analyzer.hasPointsRange(hand, 5, true, 12, true) ? (byte) 14 : (byte) 99;
                    }
                } else {
                    bid = -1;
                }
            }
            if (bid != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            int score = getScore(bidIndex - 1);
            byte suitThreeBack = BidUtils.suitOf(analyzer.lastBid(-3));
            previousBid = analyzer.bidAt(bidIndex - 1);
            previousSuit = BidUtils.suitOf(previousBid);
            decided:
            {
                if (levels[BidUtils.suitIndex(hand)] == 4) {
                    if (GameUtils.containsInt(score, new int[]{3302, 3303, 3304})) {
                        if (analyzer.hasPointsRange(hand, 15, true, 18, true) && analyzer.hasFit(hand, true)) {
                            bid = 34;
                        } else if (analyzer.hasFit(hand, true) && analyzer.hasFitWithEither(hand, suitThreeBack, previousSuit, false)) {
                            bid = 24;
                        } else if (analyzer.hasPointsRange(hand, 14, true, 37, false) && analyzer.hasFourCards(hand)
                                && analyzer.hasShapeIn(hand, previousSuit, new int[]{4, 4})) {
                            bid = suitBid(1, analyzer.suitByRank(hand, 4));
                        } else if (BidUtils.isPreferredSuit(previousSuit) && analyzer.suitLength(hand, previousSuit) >= 4) {
                            bid = suitBid(0, previousSuit);
                        } else {
                            // The loop starts at step 0, which is previousSuit itself; the test
                            // skips it along with suitThreeBack. Only level 2 or level 3
                            // candidates are taken. Level 3 needs 14+ points or five cards, and
                            // level 2 needs a preferred suit.
                            for (int step = 0; step < 4; step++) {
                                byte suit = (byte) ((previousSuit + step) % 4);
                                if (suit != suitThreeBack && suit != previousSuit && analyzer.suitLength(hand, suit) >= 4) {
                                    byte candidate = suitBid(0, suit);
                                    if (BidUtils.levelOf(candidate) == 3) {
                                        if (analyzer.hasPointsRange(hand, 14, true, 37, false)) {
                                            bid = candidate;
                                            break decided;
                                        }
                                        if (analyzer.suitLength(hand, suit) >= 5) {
                                            bid = candidate;
                                            break decided;
                                        }
                                    }
                                    if (BidUtils.levelOf(candidate) == 2 && BidUtils.isPreferredSuit(suit)) {
                                        bid = candidate;
                                        break decided;
                                    }
                                }
                            }
                            // This is the fallback when the loop finds nothing. Its last choice is
                            // a bid in suitThreeBack, so this path never returns -1.
                            bid = analyzer.hasPointsRange(hand, 15, true, 37, false) && analyzer.hasShapeIn(hand, suitThreeBack, new int[]{6, 6}) ? suitBid(1, suitThreeBack)
                                    : analyzer.isAllowedAt((byte) 21, bidIndex) && analyzer.hasShapeIn(hand, (byte) 1, new int[]{3, 6}) ? (byte) 21
                                    : analyzer.hasPointsRange(hand, 14, true, 37, false) && analyzer.hasShapeIn(hand, previousSuit, new int[]{3, 4})
                                    ? suitBid(0, previousSuit) : suitBid(0, suitThreeBack);
                        }
                    } else if (score == 3305) {
                        // When blocked, each target is checked with isAllowed, and the hand passes
                        // if neither is allowed. The unblocked path below makes no such check.
                        if (analyzer.isBlocked(bidIndex)) {
                            byte gameBid;
                            if (biddingLevel >= 16 && analyzer.isAllowed(gameBid = BidUtils.makeBid(4, suitThreeBack))) {
                                bid = gameBid;
                            } else {
                                byte inviteBid;
                                if (analyzer.isAllowed(inviteBid = BidUtils.makeBid(3, suitThreeBack))) {
                                    bid = inviteBid;
                                } else {
                                    bid = 99;
                                }
                            }
                        } else if (suitStrength(hand, suitThreeBack) >= 25) {
                            bid = BidUtils.makeBid(4, suitThreeBack);
                        } else if (GameUtils.isBetween(biddingLevel, 15, 18) || analyzer.getLosers(hand) <= 6.0F && analyzer.hasShapeRange(hand, suitThreeBack, 5, 5, 6, 4)) {
                            bid = BidUtils.makeBid(3, suitThreeBack);
                        } else {
                            bid = 99;
                        }
                    } else if (score == 3306) {
                        // The thresholds on computeStrength are 12 or more for 44, 10 or more for
                        // game in suitThreeBack, and below 10 the group yields -1.
                        if (computeStrength(bidIndex, hand) >= 12.0F) {
                            setNote("Blackwood (04123).");
                            bid = 44;
                        } else if (computeStrength(bidIndex, hand) >= 10.0F) {
                            bid = BidUtils.makeBid(4, suitThreeBack);
                        } else {
                            bid = -1;
                        }
                    } else {
                        bid = -1;
                    }
                } else {
                    bid = -1;
                }
            }
            if (bid != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            if (getScore(bidIndex - 1) == 3702 && !analyzer.isBlocked(bidIndex)) {
                LinkedList list = analyzer.getList(bidIndex, (byte) 0);
                if (!analyzer.hasFourCards(hand) && biddingLevel >= 17 && analyzer.holdsAll(hand, list, false) && analyzer.isAllowedAt((byte) 24, bidIndex)) {
                    bid = 24;
                } else {
                    bid = -1;
                }
            } else {
                bid = -1;
            }
            if (bid != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            score = getScore(bidIndex - 1);
            if (levels[BidUtils.suitIndex(hand)] == 4 && !analyzer.isBlocked(bidIndex)) {
                if (score == 3301) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 3));
                    // The first matching line wins. The tail never yields -1: it gives 20 when
                    // suit 0 has three cards, 21 when only suit 1 does, and 20 when neither does.
                    bid = analyzer.hasShapeIn(hand, bidSuit, new int[]{7, 8}) && GameUtils.isWithinTolerance(analyzer.getHcp(hand), 10.0F, 11.0F) ? BidUtils.makeBid(4, bidSuit)
                            : biddingLevel >= 16 && analyzer.hasShapeIn(hand, bidSuit, new int[]{6, 6}) ? BidUtils.makeBid(3, bidSuit)
                            : biddingLevel <= 15 && analyzer.hasShapeIn(hand, bidSuit, new int[]{6}) ? BidUtils.makeBid(2, bidSuit)
                            : biddingLevel >= 16 && bidSuit == 2 && analyzer.suitLength(hand, (byte) 2) >= analyzer.suitLength(hand, (byte) 3)
                            && analyzer.suitLength(hand, (byte) 3) >= 4 ? (byte) 23
                            : biddingLevel <= 18 && bidSuit == 3 && analyzer.suitLength(hand, (byte) 2) >= 4 ? (byte) 22
                            : GameUtils.isBetween(biddingLevel, 18, 19) && analyzer.shapeOf(hand).equals("5-3-3-2") ? (byte) 24
                            : biddingLevel >= 19
                            ? analyzer.suitByRank(hand, 1) == bidSuit ? suitBid(1, analyzer.suitByRank(hand, 2)) : suitBid(1, analyzer.suitByRank(hand, 1))
                            : analyzer.suitLength(hand, (byte) 0) >= 3 ? (byte) 20
                            : analyzer.suitLength(hand, (byte) 1) >= 3 ? (byte) 21 : (byte) 20;
                } else if (score == 3601) {
                    // Hands at biddingLevel 9 or less pass at once.
                    if (biddingLevel <= 9) {
                        bid = 99;
                    } else {
                        byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 1));
                        if (analyzer.suitLength(hand, bidSuit) == 3 && analyzer.hasPointsRange(hand, 10, true, 12, false)) {
                            bid = BidUtils.makeBid(4, bidSuit);
                        } else if (analyzer.suitLength(hand, bidSuit) >= 2) {
                            bid = BidUtils.makeBid(3, bidSuit);
                        } else {
                            // This assigns the secondCode field, not a local, so the value
                            // outlives this call. The 3602 to 3608 branches below and the opener
                            // rule read the field without setting it, so they see whatever it
                            // holds at that moment.
                            secondCode = analyzer.suitByRank(hand, 1);
                            bid = analyzer.hasShapeIn(hand, secondCode, new int[]{6, 5}) && BidUtils.isPreferredSuit(secondCode) ? suitBid(0, secondCode)
                                    : analyzer.hasFitWith(hand, bidSuit, true) ? (byte) 24
                                    : analyzer.hasShapeIn(hand, secondCode, new int[]{6}) ? suitBid(0, secondCode)
                                    : analyzer.hasShapeIn(hand, secondCode, new int[]{5, 5}) && BidUtils.pairOk(secondCode, bidSuit) ? suitBid(0, secondCode)
                                    : (byte) 99;
                        }
                    }
                } else if (score == 3602) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 1));
                    bid = analyzer.suitLength(hand, bidSuit) >= 2 && analyzer.hasPointsRange(hand, 8, true, 12, false) ? BidUtils.makeBid(4, bidSuit)
                            : analyzer.suitLength(hand, bidSuit) >= 2 ? (byte) 99
                            : analyzer.hasShapeIn(hand, secondCode, new int[]{6, 5}) && BidUtils.pairOk(secondCode, bidSuit) ? suitBid(0, secondCode)
                            : analyzer.hasFitWith(hand, bidSuit, true) ? (byte) 34 : (byte) 99;
                } else if (score == 3603) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 1));
                    if (analyzer.suitLength(hand, bidSuit) >= 2 && analyzer.getHcp(hand) >= 2.0F) {
                        setNote("Backwood (04123).");
                        bid = 44;
                    } else {
                        bid = 99;
                    }
                } else if (score == 3604) {
                    bid = analyzer.suitLength(hand, (byte) 2) >= 3 && analyzer.hasPointsRange(hand, 8, true, 12, false) ? (byte) 42
                            : analyzer.suitLength(hand, (byte) 3) >= 4 && analyzer.hasPointsRange(hand, 8, true, 12, false) ? (byte) 43
                            : analyzer.suitLength(hand, (byte) 2) >= 3 ? (byte) 32
                            : analyzer.suitLength(hand, (byte) 3) >= 4 ? (byte) 33
                            : analyzer.hasFitWithEither(hand, (byte) 3, (byte) 2, false) ? (byte) 24 : suitBid(0, analyzer.suitByRank(hand, 1));
                } else if (score == 3605) {
                    // The outer ternary splits on 5 to 9 points. Its first arm only chooses
                    // between 23 and a pass.
                    bid = analyzer.hasPointsRange(hand, 5, true, 9, true)
                            ? analyzer.suitLength(hand, (byte) 3) >= 3 ? (byte) 23
                            : analyzer.suitLength(hand, (byte) 2) >= 4 ? (byte) 99
                            : analyzer.suitLength(hand, (byte) 3) >= 2 ? (byte) 23 : (byte) 99
                            : analyzer.suitLength(hand, (byte) 3) >= 3 ? (byte) 33
                            : analyzer.suitLength(hand, (byte) 2) >= 4 ? (byte) 32
                            : analyzer.hasFitWithEither(hand, (byte) 3, (byte) 2, false) ? (byte) 24
                            : analyzer.hasShapeIn(hand, secondCode, new int[]{6, 5}) ? suitBid(0, secondCode)
                            : analyzer.suitLength(hand, (byte) 3) >= 2 ? (byte) 23 : (byte) 99;
                } else if (score == 3606) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 1));
                    bid = analyzer.suitLength(hand, bidSuit) >= 3 ? BidUtils.makeBid(4, bidSuit)
                            : analyzer.suitLength(hand, bidSuit) >= 2 ? BidUtils.makeBid(3, bidSuit)
                            : analyzer.hasPointsRange(hand, 6, true, 12, false)
                            ? analyzer.hasShapeIn(hand, secondCode, new int[]{5, 4}) && BidUtils.isPreferredSuit(secondCode) ? suitBid(0, secondCode)
                            : analyzer.hasShapeIn(hand, secondCode, new int[]{6}) ? suitBid(0, secondCode) : (byte) 34 : (byte) 99;
                } else if (score == 3607) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 5));
                    bid = analyzer.suitLength(hand, bidSuit) >= 3 ? BidUtils.makeBid(4, bidSuit)
                            : analyzer.suitLength(hand, bidSuit) >= 2 ? BidUtils.makeBid(3, bidSuit)
                            : analyzer.hasShapeIn(hand, secondCode, new int[]{6}) ? suitBid(0, secondCode)
                            : analyzer.hasFit(hand, false) ? suitBid(0, (byte) 4) : suitBid(0, secondCode);
                } else if (score == 3608) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 5));
                    byte lastSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 1));
                    if (analyzer.hasPointsRange(hand, 5, true, 9, true)) {
                        bid = analyzer.suitLength(hand, bidSuit) >= 2 ? BidUtils.makeBid(2, bidSuit)
                                : analyzer.suitLength(hand, lastSuit) >= 5 ? (byte) 99
                                : analyzer.suitLength(hand, secondCode) >= 5 ? suitBid(0, secondCode) : (byte) 99;
                    } else if (analyzer.suitLength(hand, bidSuit) >= 3) {
                        bid = BidUtils.makeBid(3, bidSuit);
                    } else if (analyzer.hasShapeIn(hand, secondCode, new int[]{6, 5}) && BidUtils.pairOk(secondCode, lastSuit)) {
                        bid = suitBid(1, secondCode);
                    } else if (analyzer.hasFitWithEither(hand, bidSuit, lastSuit, false)) {
                        bid = 24;
                    } else if (analyzer.hasShape(hand, lastSuit, 5, 3, 6)) {
                        bid = suitBid(0, lastSuit);
                    } else if (bidSuit == 2 && !analyzer.hasSuit(hand, (byte) 3, false) && analyzer.hasShapeRange(hand, lastSuit, 4, 3, 5, 1)) {
                        setNote("9+ to 12- HCP, deny a stopper in spade, but a fit in partner's rebid suit.");
                        bid = 23;
                    } else {
                        bid = analyzer.hasShapeIn(hand, lastSuit, new int[]{5}) ? suitBid(0, lastSuit)
                                : analyzer.hasShapeIn(hand, secondCode, new int[]{5}) && BidUtils.pairOk(secondCode, lastSuit) ? suitBid(0, secondCode) : (byte) 99;
                    }
                } else if (score == 3712) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 3));
                    if (analyzer.hasSuit(hand, (byte) 3, true)) {
                        bid = hasGameValue(hand, (byte) -1) ? (byte) 34 : hasSecondSuit(hand, (byte) -1) ? (byte) 24 : suitBid(0, bidSuit);
                    } else if (hasStrength(hand, bidSuit)) {
                        if (hasGameValue(hand, bidSuit)) {
                            bid = BidUtils.makeBid(5, bidSuit);
                        } else {
                            if (hasSecondSuit(hand, bidSuit)) {
                                BidUtils.makeBid(4, bidSuit);
                            }
                            bid = suitBid(0, bidSuit);
                        }
                    } else {
                        if (analyzer.suitLength(hand, bidSuit) == 2) {
                            suitBid(0, (byte) 2);
                        }
                        bid = suitBid(0, bidSuit);
                    }
                } else {
                    bid = -1;
                }
            } else {
                bid = -1;
            }
            if (bid != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            score = getScore(bidIndex - 1);
            byte bidFiveBack = analyzer.bidAt(bidIndex - 5);
            byte bidThreeBack = analyzer.bidAt(bidIndex - 3);
            previousBid = analyzer.bidAt(bidIndex - 1);
            byte suitFiveBack = BidUtils.suitOf(bidFiveBack);
            suitThreeBack = BidUtils.suitOf(bidThreeBack);
            previousSuit = BidUtils.suitOf(previousBid);
            decided:
            {
                if (levels[BidUtils.suitIndex(hand)] == 4 && !analyzer.isBlocked(bidIndex)) {
                    // These scores can fall through. If neither raise fires, 3632, 3634 and 3637
                    // still reach the 3630 to 3637 rules below, and so does 3633 after its own
                    // checks.
                    if (GameUtils.containsInt(score, new int[]{3637, 3634, 3632})) {
                        if (analyzer.hasPointsRange(hand, 15, true, 37, false) && analyzer.hasShapeIn(hand, suitFiveBack, new int[]{3, 2})) {
                            bid = BidUtils.makeBid(3, suitFiveBack);
                            break decided;
                        }
                        if (analyzer.hasPointsRange(hand, 12, true, 15, true) && analyzer.hasShapeIn(hand, suitFiveBack, new int[]{3, 0})) {
                            bid = BidUtils.makeBid(4, suitFiveBack);
                            break decided;
                        }
                    }
                    if (score == 3633) {
                        if (analyzer.hasPointsRange(hand, 15, true, 37, false) && analyzer.hasShapeIn(hand, suitFiveBack, new int[]{3, 2})) {
                            bid = BidUtils.makeBid(3, suitFiveBack);
                            break decided;
                        }
                        if (analyzer.hasShapeIn(hand, suitFiveBack, new int[]{3, 0})) {
                            if (analyzer.isAllowed(BidUtils.makeBid(2, suitFiveBack))) {
                                LinkedList between = BidUtils.bidsBetween(suitFiveBack, suitThreeBack);
                                boolean noneHeld = true;
                                // Any card from the bids between the two suits, or a countSuits
                                // result of 2 or more for one of them, clears noneHeld. The loop
                                // does not stop early, but the outcome is the same.
                                for (int index = 0; index < between.size(); index++) {
                                    if (analyzer.holdsCard(hand, ((Byte) between.get(index)).byteValue())
                                            || analyzer.countSuits(hand, new byte[]{((Byte) between.get(index)).byteValue()}) >= 2) {
                                        noneHeld = false;
                                    }
                                }
                                // When noneHeld is set the hand goes straight to the four-level
                                // bid. Otherwise 12 to 15 points settle for the two-level bid.
                                if (noneHeld) {
                                    bid = BidUtils.makeBid(4, suitFiveBack);
                                    break decided;
                                }
                                if (analyzer.hasPointsRange(hand, 12, true, 15, true)) {
                                    bid = BidUtils.makeBid(2, suitFiveBack);
                                    break decided;
                                }
                            }
                            if (analyzer.hasPointsRange(hand, 12, true, 15, true) && analyzer.hasShapeIn(hand, suitFiveBack, new int[]{3, 0})) {
                                bid = BidUtils.makeBid(4, suitFiveBack);
                                break decided;
                            }
                        }
                        if (analyzer.hasPointsRange(hand, 15, true, 18, true) && analyzer.suitLength(hand, suitFiveBack) <= 2
                                && analyzer.hasSuit(hand, BidUtils.pickSuit(bidFiveBack, suitThreeBack, previousSuit), false)) {
                            bid = 34;
                            break decided;
                        }
                        if (analyzer.hasFit(hand, true)) {
                            bid = 24;
                            break decided;
                        }
                    }
                    if (GameUtils.inSet(score, 3630, 3631, 3632, 3633, 3634, 3635, 3636, 3637)) {
                        if (analyzer.suitLength(hand, suitThreeBack) >= 6) {
                            bid = suitBid(0, suitThreeBack);
                            break decided;
                        }
                        byte pickedSuit;
                        if (analyzer.suitLength(hand, pickedSuit = BidUtils.pickSuit(bidFiveBack, suitThreeBack, previousSuit)) >= 4) {
                            bid = suitBid(0, pickedSuit);
                            break decided;
                        }
                    }
                    if (score == 3636 && hasStrength(hand, previousSuit)) {
                        // Blackwood is used only if 44 is allowed at this index; otherwise the
                        // hand bids previousSuit.
                        if (isBlackwood(hand, previousSuit) && analyzer.isAllowedAt((byte) 44, bidIndex)) {
                            setNote("Blackwood (04123).");
                            bid = 44;
                        } else {
                            bid = suitBid(0, previousSuit);
                        }
                    } else {
                        bid = -1;
                    }
                } else {
                    bid = -1;
                }
            }
            if (bid != -1) {
                return bid;
            }

            // The remaining responder rules run in a fixed order. The first that does not return
            // -1 decides, and a pass closes the chain.
            if ((bid = chooseResponse()) != -1) {
                return bid;
            }
            if ((bid = selectBid(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = selectDefaultBid()) != -1) {
                return bid;
            }
            if ((bid = selectCueReply(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = chooseSpecialCode(analyzer.currentBid())) != -1) {
                return bid;
            }
            if ((bid = conventionResponse(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = selectConventionReply(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = nextBid(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = findMinorForcingBid(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = suitResponse(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = chooseConventionBid(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = chooseLateBid()) != -1) {
                return bid;
            }
            if ((bid = chooseFinalBid(bidIndex)) != -1) {
                return bid;
            }
            return 99;
        }
        // This is reached only when the bidder is neither opener nor responder; the slam-try check
        // comes after the competitive check.
        if (analyzer.isCompetitive()) {
            return chooseCompetitiveBid();
        }
        if (analyzer.isSlamTry(bidIndex)) {
            return chooseTrumpBid(bidIndex);
        }
        if (bidIndex == 2 && analyzer.isBlocked(bidIndex) && analyzer.bidAt(bidIndex - 1) == 99 && analyzer.isBlocked(bidIndex - 2)) {
            return chooseCompetitiveBid();
        }
        return chooseFallbackBid();
    }
}
