package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

/**
 * Chooses rebids for the hand at the current auction position. Every rule is an ordered test: the
 * first one that matches returns its bid, and later rules are never reached. -1 means no rule
 * matched.
 */
public class BidChooser extends BidEvaluator {

    /**
     * Picks a rebid from the last three calls of the auction and the
     * strength of the hand.
     *
     * @return the chosen bid, or -1 when no rule applies
     */
    private byte chooseBid3() {
        // opp2 is the current auction index, and earlier calls are read as fixed offsets back from
        // it. With four seats, a step of 2 moves to the other partnership and a step of 4 returns
        // to the same seat. That makes bid1 and bid3 the same seat's calls and bid2 the current
        // bidder's own earlier call.
        byte opp2 = handAnalyzer.bidIndex();
        byte opp1 = handAnalyzer.bidderAt(opp2);
        byte partner = bidCodec.partnerOf(opp1);

        // The code attached to the last call selects the branch below. Only exact matches count,
        // and a code with no branch falls through to -1.
        int score = getScore(opp2 - 1);

        int suitIndex1 = 0;
        int suitIndex2 = 0;

        LinkedList<Byte> allBids;
        // Every rule applies only when partner opened, the position nine calls back holds -1, and
        // the analyzer is active. Otherwise the method returns -1 straight away.
        if (handAnalyzer.openerSeat() == partner
                && handAnalyzer.bidAt(opp2 - 9) == -1 && handAnalyzer.isActive()) {
            byte bid1 = handAnalyzer.bidAt(opp2 - 5);
            byte bid2 = handAnalyzer.bidAt(opp2 - 3);
            byte bid3 = handAnalyzer.bidAt(opp2 - 1);
            byte bid1Suit = bidCodec.suitOf(bid1);
            byte bid2Suit = bidCodec.suitOf(bid2);
            byte partnerSuit = bidCodec.suitOf(bid3);

            // allBids is sized and indexed below without a null check. The fit search further down
            // is the only place that guards against null or an empty list.
            allBids = handAnalyzer.suitsBid(opp2, (byte) 0);
            if (score == 618) {
                // The first-call checks run in this order, so a first call of 97 returns 99 before
                // any point count is looked at.
                if (handAnalyzer.bidAtPosition(0) == 97) {
                    return 99;
                }
                if (handAnalyzer.bidAtPosition(0) == 99) {
                    // With a first call of 99, the level-4 bid goes out without an isSufficient
                    // test. In the other case it must also be sufficient.
                    if (suitPoints(opp1, bid1Suit) >= 25) {
                        return bidCodec.bidOf(4, bid1Suit);
                    }
                } else {
                    byte bid;
                    // The bid is assigned inside the condition. Because && short-circuits,
                    // isSufficient only runs after the point test has passed and the bid has been
                    // computed.
                    if (suitPoints(opp1, bid1Suit) >= 25
                            && handAnalyzer.isSufficient(bid = bidCodec.bidOf(4, bid1Suit))) {
                        return bid;
                    }
                }
            } else if (score == 619) {
                // At biddingLevel 9 or higher, the tests run in this order: a listed suit with 4+
                // cards and the "AK" honour test, then the shape test in bid1Suit, then a balanced
                // hand. The first listed suit that qualifies wins.
                if (biddingLevel >= 9) {
                    for (int i = 0; i < allBids.size(); i++) {
                        if (handAnalyzer.suitLength(opp1, allBids.get(i)) >= 4
                                && handAnalyzer.hasHonors(opp1, allBids.get(i).byteValue(), "AK", 1)) {
                            return lookupBid(0, allBids.get(i).byteValue());
                        }
                    }

                    if (handAnalyzer.hasShape(opp1, bid1Suit, 3, 2, 4, 0)) {
                        return lookupBid(1, bid1Suit);
                    }

                    if (handAnalyzer.isBalanced(opp1, true)) {
                        return lookupBid(0, (byte) 4);
                    }
                }

                // This is reached at any bidding level when nothing above returned.
                return lookupBid(0, bid1Suit);
            } else if (score == 621) {
                byte bid;
                // All four tests must hold: bid1Suit is a major, the hand has 2+ cards there,
                // biddingLevel is at least 8, and the level-4 bid is sufficient. If any fails,
                // control falls to -1.
                if (bidCodec.isMajor(bid1Suit) && handAnalyzer.suitLength(opp1, bid1Suit) >= 2
                        && biddingLevel >= 8
                        && handAnalyzer.isSufficient(bid = bidCodec.bidOf(4, bid1Suit))) {
                    return bid;
                }
            } else if (score == 622) {
                return 99;
            } else if (score == 616) {
                if (bidCodec.isTrumpSuit(bid2Suit)) {
                    byte bid;
                    // A trump suit of five cards or fewer tries a level bid first. A -1 from
                    // chooseLevelBid falls through rather than being returned. Because of this
                    // order, only a six-card or longer suit reaches the Gerber rule.
                    if (handAnalyzer.suitLength(opp1, bid2Suit) <= 5
                            && (bid = chooseLevelBid(opp2)) != -1) {
                        return bid;
                    }
                    if (handAnalyzer.suitLength(opp1, bid2Suit) >= 6
                            && hasSuitSupport(opp1, bid2Suit)
                            && bidCodec.isMajor(bid2Suit)
                            && handAnalyzer.canBid((byte) 40, opp2)) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                }

                // bid starts as the cheapest bid in the suit ranked first. It becomes 34 when the
                // hand fails the count-5 test or that bid is at level 4 or higher. When the count
                // test fails, lookupBid is never called because of short-circuit evaluation.
                if (bid2 == 14 && hasStrength(opp1, (byte) -1)) {
                    byte bid;
                    if (!handAnalyzer.hasCount(opp1, 5)
                            || bidCodec.levelOf(bid = lookupBid(0, handAnalyzer.suitRank(opp1, 1))) >= 4) {
                        bid = 34;
                    }

                    if (handAnalyzer.canBid(bid, opp2)) {
                        return bid;
                    }
                }
            } else if (score == 626) {
                if (bidCodec.isMajor(bid2Suit)
                        && handAnalyzer.matchesLengths(opp1, bid2Suit, new int[]{6, 7})) {
                    return lookupBid(0, bid2Suit);
                }
                return chooseLevelBid(opp2);
            } else if (score == 630) {
                return chooseLevelBid(opp2);
            } else if (inPhase(opp1, (byte) -1)) {
                if (score == 609) {
                    byte suit;
                    if (bidCodec.isMajor(suit = bidCodec.suitOf(bid3))) {
                        byte bid;
                        // The level-4 test comes first, so a hand meeting both thresholds takes
                        // the higher bid. Level 4 needs 25 suit points or at most 6.0 losers.
                        // Level 3 needs 26 total points or at most 7.0 losers. For a major, this
                        // path never returns -1.
                        if ((suitPoints(opp1, suit) >= 25 || handAnalyzer.loserCount(opp1) <= 6.0F)
                                && handAnalyzer.isSufficient(bid = bidCodec.bidOf(4, suit))) {
                            return bid;
                        }
                        byte lowerBid;
                        if ((totalPoints(opp1, suit) >= 26 || handAnalyzer.loserCount(opp1) <= 7.0F)
                                && handAnalyzer.isSufficient(lowerBid = bidCodec.bidOf(3, suit))) {
                            return lowerBid;
                        }
                        return 99;
                    }
                } else if (GameUtils.containsInt(score, new int[]{601, 606})) {
                    byte suit = bidCodec.suitOf(bid3);

                    // A four-card or longer major in partner's last suit always ends here, either
                    // with a raise or with 99.
                    if (handAnalyzer.suitLength(opp1, suit) >= 4 && bidCodec.isMajor(suit)) {
                        byte bid;
                        if (suitPoints(opp1, suit) >= 25
                                && handAnalyzer.isSufficient(bid = bidCodec.bidOf(4, suit))) {
                            return bid;
                        }
                        byte lowerBid;
                        if (totalPoints(opp1, suit) >= 26
                                && handAnalyzer.isSufficient(lowerBid = bidCodec.bidOf(3, suit))) {
                            return lowerBid;
                        }
                        return 99;
                    }
                    if (handAnalyzer.isBalanced(opp1, false) && handAnalyzer.isSufficient((byte) 14)) {
                        return 14;
                    }
                    byte bid;
                    // Our own suit needs 6+ cards and partner's last suit at most 2, and the
                    // cheapest bid must stay at level 2 or below.
                    if (handAnalyzer.suitLength(opp1, bid2Suit) >= 6
                            && handAnalyzer.suitLength(opp1, suit) <= 2
                            && bidCodec.levelOf(bid = lookupBid(0, bid2Suit)) <= 2) {
                        return bid;
                    }
                    // Fit size is our length plus partner's suitValue in the same suit. For
                    // example, 3 cards plus a suitValue of 4 gives 7, which meets the minimum.
                    // Because the test uses >=, a tie between the two suits goes to partner's last
                    // suit and returns 99.
                    if (bidCodec.isHearts(bid1)
                            && handAnalyzer.suitLength(opp1, partnerSuit)
                            + suitValue(bidCodec.partnerOf(opp1), partnerSuit)
                            >= handAnalyzer.suitLength(opp1, bid1Suit)
                            + suitValue(bidCodec.partnerOf(opp1), bid1Suit)
                            && handAnalyzer.suitLength(opp1, partnerSuit)
                            + suitValue(bidCodec.partnerOf(opp1), partnerSuit) >= 7) {
                        return 99;
                    }
                    byte otherBid;
                    // This test uses strict >, so ties have already been settled by the rule
                    // above. The bid is also capped at level 3.
                    if (bidCodec.isHearts(bid1)
                            && handAnalyzer.suitLength(opp1, bid1Suit)
                            + suitValue(bidCodec.partnerOf(opp1), bid1Suit)
                            > handAnalyzer.suitLength(opp1, partnerSuit)
                            + suitValue(bidCodec.partnerOf(seat), partnerSuit)
                            && handAnalyzer.suitLength(opp1, bid1Suit)
                            + suitValue(bidCodec.partnerOf(opp1), bid1Suit) >= 7
                            && bidCodec.levelOf(otherBid = lookupBid(0, bid1Suit)) <= 3) {
                        return otherBid;
                    }
                    if (handAnalyzer.isSufficient((byte) 14)) {
                        return 14;
                    }
                    return 99;
                } else if (score == 607) {
                    byte suit;
                    byte bid;
                    // With 6+ cards in our own suit and at most 2 in partner's last suit, we rebid
                    // our suit at level 2 or below. Failing that, a five-card holding in partner's
                    // first suit gets the cheapest bid at level 2 or below.
                    if (handAnalyzer.suitLength(opp1, suit = bidCodec.suitOf(bid2)) >= 6
                            && handAnalyzer.suitLength(opp1, bidCodec.suitOf(bid3)) <= 2
                            && bidCodec.levelOf(bid = lookupBid(0, suit)) <= 2) {
                        return bid;
                    }
                    byte openingSuit;
                    byte openingBid;
                    if (handAnalyzer.suitLength(opp1, openingSuit = bidCodec.suitOf(bid1)) >= 5
                            && bidCodec.levelOf(openingBid = lookupBid(0, openingSuit)) <= 2) {
                        return openingBid;
                    }
                    return 99;
                } else if (score == 608) {
                    // Both rebids here require shortness in partner's last suit. Without it, the
                    // result is 99.
                    if (handAnalyzer.isShort(opp1, partnerSuit)) {
                        byte bid = lookupBid(0, bid2Suit);
                        // The six-card rebid is accepted only at exactly level 2.
                        if (handAnalyzer.suitLength(opp1, bid2Suit) >= 6 && bidCodec.levelOf(bid) == 2) {
                            return bid;
                        }
                        if (bidCodec.isMinor(partnerSuit) && bidCodec.isMajor(bid2Suit)
                                && handAnalyzer.matchesLengths(opp1, bid2Suit, new int[]{5, 2})
                                && bidCodec.levelOf(bid) == 2) {
                            return bid;
                        }
                    }
                    return 99;
                }
            } else if (totalPoints(opp1, (byte) -1) >= 25
                    && GameUtils.isInRange(suitPoints(opp1, (byte) -1), 19, 24)) {
                if (bid2Suit == partnerSuit) {
                    byte fourthSuit;
                    // The fourth-suit rule needs three distinct trump suits already named and a
                    // fourth suit found by findFourthSuit.
                    if (bidCodec.isTrumpSuit(bid1Suit)
                            && bidCodec.isTrumpSuit(bid2Suit)
                            && bidCodec.isTrumpSuit(partnerSuit)
                            && bid1Suit != bid2Suit
                            && bid1Suit != partnerSuit
                            && bid2Suit != partnerSuit
                            && (fourthSuit = findFourthSuit(seat, handAnalyzer.bidIndex())) != -1) {
                        // With 4+ cards in the fourth suit and a stopper in its sibling suit, the
                        // choice is 24. Otherwise the fourth suit itself is bid.
                        if (handAnalyzer.suitLength(seat, fourthSuit) >= 4
                                && handAnalyzer.hasStopper(seat, bidCodec.siblingSuit(fourthSuit), true)) {
                            if (handAnalyzer.isSufficient((byte) 24)) {
                                return 24;
                            }
                        } else {
                            byte bid;
                            // A level-1 bid in the fourth suit is raised by one level. The result
                            // is used only up to level 3, together with the fourth-suit note.
                            if (bidCodec.levelOf(bid = lookupBid(0, fourthSuit)) == 1) {
                                bid = lookupBid(1, fourthSuit);
                            }
                            if (bidCodec.levelOf(bid) <= 3) {
                                noteFourthSuitForcing(fourthSuit);
                                return bid;
                            }
                        }
                    }
                    // Once partner's suit equals our major, this path always returns something.
                    // Level 4 needs 25 suit points, and level 3 needs only sufficiency.
                    if (bidCodec.isMajor(bid2Suit)) {
                        byte bid;
                        if (suitPoints(opp1, bid2Suit) >= 25
                                && handAnalyzer.isSufficient(bid = bidCodec.bidOf(4, bid2Suit))) {
                            return bid;
                        }
                        byte lowerBid;
                        if (handAnalyzer.isSufficient(lowerBid = bidCodec.bidOf(3, bid2Suit))) {
                            return lowerBid;
                        }
                        return 99;
                    }
                    if (bidCodec.isNoTrump(bid2Suit)) {
                        // Below biddingLevel 9, a no-trump fit returns 99 without further checks.
                        if (biddingLevel < 9) {
                            return 99;
                        }
                        if (handAnalyzer.isSufficient((byte) 34)) {
                            return 34;
                        }
                    } else {
                        byte longSuit;
                        byte bid;
                        if ((longSuit = findLongSuit(seat)) != -1
                                && bidCodec.levelOf(bid = lookupBid(0, longSuit)) <= 3) {
                            return bid;
                        }
                        byte fallbackBid;
                        if (bidCodec.levelOf(fallbackBid = lookupBid(0, longSuit)) <= 4) {
                            return fallbackBid;
                        }
                    }
                    return 99;
                } else if (score == 607) {
                    // Only a last call of 14 or 24 at biddingLevel 10 enters here, and the block
                    // always returns before the later rules.
                    if (GameUtils.containsByte(bid3, new byte[]{14, 24}) && biddingLevel == 10) {
                        if (bid1 == 13
                                && bid2 == 22
                                && handAnalyzer.suitLength(partner, bid2) <= 5) {
                            return 99;
                        }

                        if (bidCodec.isMajor(bid2Suit)
                                && handAnalyzer.hasShape(opp1, bid2Suit, 5, 2, 6, 0)) {
                            return bidCodec.bidOf(2, bid2Suit);
                        }
                        return 99;
                    }
                    if (bid2 == 20
                            && bid3 == 24
                            && bid1 == 11
                            && GameUtils.isInRange(biddingLevel, 11, 12)
                            && handAnalyzer.hasAces(opp1, 5)
                            && handAnalyzer.canBid((byte) 31, opp2)) {
                        return 31;
                    }
                    byte bid;
                    // A 5-4 length match goes to level 3 in bid2Suit. Otherwise stoppers in every
                    // listed suit allow 24.
                    if (handAnalyzer.matchesLengths(opp1, bid2Suit, new int[]{5, 4})
                            && handAnalyzer.isSufficient(bid = bidCodec.bidOf(3, bid2Suit))) {
                        return bid;
                    }
                    if (handAnalyzer.hasStoppers(opp1, allBids, true)
                            && handAnalyzer.isSufficient((byte) 24)) {
                        return 24;
                    }
                    if (bid1 == 10
                            && bid2 == 11
                            && bid3 == 14
                            && handAnalyzer.suitLength(opp1, (byte) 0) >= 4) {
                        return 30;
                    }
                    if (handAnalyzer.isBalanced(opp1, false)
                            && handAnalyzer.isSufficient((byte) 24)) {
                        return 24;
                    }
                } else if (score == 608) {
                    if (bidCodec.isMajor(partnerSuit) && isBiddableSuit(opp1, partnerSuit)) {
                        return lookupBid(0, partnerSuit);
                    }
                    if (bidCodec.isMajor(bid2Suit) && handAnalyzer.matchesLengths(opp1, bid2Suit, new int[]{6, 5})) {
                        return lookupBid(1, bid2Suit);
                    }
                    if (handAnalyzer.isBalancedFor(opp1, partnerSuit, false)
                            && handAnalyzer.isSufficient((byte) 24)) {
                        return 24;
                    }
                    if (bidCodec.isMinor(partnerSuit) && isBiddableSuit(opp1, partnerSuit)) {
                        return lookupBid(0, partnerSuit);
                    }
                    byte otherSuit;
                    // With a second four-card suit in a 4-4 hand, the other suit is bid only when
                    // its index is below bid2Suit.
                    if ((otherSuit = handAnalyzer.findOtherSuit(opp1, bid2Suit, 4)) != -1
                            && handAnalyzer.matchesLengths(opp1, bid2Suit, new int[]{4, 4})
                            && bid2Suit > otherSuit) {
                        return lookupBid(0, otherSuit);
                    }
                    if (bidCodec.isMajor(bid2Suit)
                            && handAnalyzer.hasShape(opp1, bid2Suit, 5, 4, 6, 2)) {
                        return lookupBid(1, bid2Suit);
                    }
                    // The band's lower bound of 25 total points means this holds only at exactly
                    // 25 points with no fit.
                    if (totalPoints(opp1, (byte) -1) <= 25
                            && !handAnalyzer.hasFitIn(opp1, bid2Suit, partnerSuit, true)) {
                        if (handAnalyzer.suitLength(opp1, bid2Suit) >= 5
                                && handAnalyzer.isShort(opp1, partnerSuit)) {
                            return lookupBid(0, bid2Suit);
                        }
                        return 99;
                    }
                    byte bid;
                    if (handAnalyzer.hasShape(opp1, bid2Suit, 7, 5, 8)
                            && bidCodec.levelOf(bid = lookupBid(0, bid2Suit)) <= 3) {
                        return bid;
                    }
                    byte noTrumpBid;
                    // A no-trump bid is used only at level 2 or below. Otherwise the result is
                    // always a jump in bid2Suit, so score 608 in this band never returns -1.
                    if (bidCodec.levelOf(noTrumpBid = lookupBid(0, (byte) 4)) <= 2) {
                        return noTrumpBid;
                    }
                    return lookupBid(1, bid2Suit);
                } else if (score == 606) {
                    if (bidCodec.isTrumpSuit(bid1Suit) && bidCodec.isTrumpSuit(bid2Suit)) {
                        // unbidSuit is the one suit named by none of the three calls.
                        byte unbidSuit = bidCodec.remainingSuit(bid1Suit, bid2Suit, partnerSuit);

                        if (bidCodec.isMajor(partnerSuit) && handAnalyzer.suitLength(opp1, partnerSuit) >= 4) {
                            return lookupBid(0, partnerSuit);
                        }
                        // The no-trump choice depends on biddingLevel: up to 10 gives 14, and 11
                        // or higher gives 24.
                        if (handAnalyzer.suitLength(opp1, unbidSuit) >= 3
                                && handAnalyzer.hasStopper(opp1, unbidSuit, true)
                                && handAnalyzer.isBalanced(opp1, true)) {
                            if (biddingLevel <= 10 && handAnalyzer.canBid(opp2, (byte) 14)) {
                                return 14;
                            }
                            if (biddingLevel >= 11 && handAnalyzer.canBid(opp2, (byte) 24)) {
                                return 24;
                            }
                        }
                        byte bid;
                        if (isBiddableSuit(opp1, bid1Suit)
                                && bidCodec.levelOf(bid = lookupBid(0, bid1Suit)) <= 3) {
                            return bid;
                        }
                        byte partnerBid;
                        if (isBiddableSuit(opp1, partnerSuit)
                                && bidCodec.levelOf(partnerBid = lookupBid(0, partnerSuit)) <= 3) {
                            return partnerBid;
                        }
                        if (handAnalyzer.matchesLengths(opp1, bid2Suit, new int[]{6, 3})) {
                            // At biddingLevel 11 or higher, a level-2 rebid is lifted one level.
                            // Otherwise the cheapest bid stands.
                            byte suitBid = lookupBid(0, bid2Suit);
                            if (biddingLevel >= 11 && bidCodec.levelOf(suitBid) <= 2) {
                                return lookupBid(1, bid2Suit);
                            }
                            return suitBid;
                        }
                        if (bid1 == 10 && bid3 == 12) {
                            if (handAnalyzer.suitLength(opp1, (byte) 3) >= 4) {
                                return 13;
                            }
                            if (biddingLevel <= 10) {
                                return 14;
                            }
                        }
                        if (bid3 == 13 && handAnalyzer.isBalanced(opp1, true)
                                && (handAnalyzer.hasStopper(opp1, unbidSuit, false)
                                || handAnalyzer.suitLength(opp1, unbidSuit) >= 4)) {
                            // biddingLevel from 11 to 12 chooses 24. Any other level chooses 14.
                            if (GameUtils.isInRange(biddingLevel, 11, 12)) {
                                return 24;
                            }
                            return 14;
                        }
                        byte openerBid;
                        if (bidCodec.isMinor(bid1Suit)
                                && handAnalyzer.suitLength(opp1, bid1Suit) >= 4
                                && bidCodec.levelOf(openerBid = lookupBid(0, bid1Suit)) == 2) {
                            return openerBid;
                        }
                        if (bid3 == 20
                                && bid1 == 11
                                && handAnalyzer.matchesLengths(opp1, (byte) 1, new int[]{3, 2})
                                && handAnalyzer.canBid((byte) 21, opp2)) {
                            return 21;
                        }
                        byte responseBid;
                        if (handAnalyzer.matchesLengths(opp1, bid2Suit, new int[]{5, 5})
                                && bidCodec.levelOf(responseBid = lookupBid(0, bid2Suit)) == 2) {
                            return responseBid;
                        }
                    }
                    if (bidCodec.isTrumpSuit(bid1Suit)
                            && !bidCodec.isTrumpSuit(bid2Suit)) {
                        if (bidCodec.isMajor(partnerSuit) && isBiddableSuit(opp1, partnerSuit)) {
                            return lookupBid(0, partnerSuit);
                        }
                        // handValue decides between partner's two suits. If the last suit values
                        // higher, the result is 99.
                        if (handValue(opp1, partnerSuit) > handValue(opp1, bid1Suit)) {
                            return 99;
                        }

                        if (handValue(opp1, partnerSuit) == handValue(opp1, bid1Suit)
                                && handValue(opp1, bid1Suit) >= 7) {
                            // On equal values of at least 7, the first suit is rebid only when it
                            // holds at least 2 more points than the last one. For example, 6
                            // against 4 rebids, while 5 against 4 returns 99.
                            if (handAnalyzer.pointsIn(opp1, new byte[]{bid1Suit})
                                    <= handAnalyzer.pointsIn(opp1, new byte[]{partnerSuit}) + 1) {
                                return 99;
                            }
                            return lookupBid(0, bid1Suit);
                        }

                        if (handValue(opp1, partnerSuit) < handValue(opp1, bid1Suit)
                                && handValue(opp1, bid1Suit) >= 7) {
                            return lookupBid(0, bid1Suit);
                        }
                    }
                } else if (score == 611) {
                    if (bidCodec.isMajor(bid1Suit)) {
                        byte bid;
                        // The six-card major rebid is tried before the level-4 bid in the first
                        // suit. Both need at most 7.0 losers.
                        if (bidCodec.isMajor(bid2Suit)
                                && handAnalyzer.suitLength(opp1, bid2Suit) >= 6
                                && handAnalyzer.loserCount(opp1) <= 7.0F
                                && handAnalyzer.isSufficient(bid = lookupBid(0, bid2Suit))
                                && bidCodec.levelOf(bid) <= 3) {
                            return bid;
                        }
                        byte gameBid;
                        if (handAnalyzer.suitLength(opp1, bid1Suit) >= 2
                                && handAnalyzer.loserCount(opp1) <= 7.0F
                                && handAnalyzer.isSufficient(gameBid = bidCodec.bidOf(4, bid1Suit))) {
                            return gameBid;
                        }
                    }
                } else if (score == 610) {
                    byte bid;
                    // Rules run from the cheapest commitment in partner's major up to a no-trump
                    // rebid with a stopper in the unbid suit. Every accepted bid is capped at
                    // level 3 or 4.
                    if (bidCodec.isMajor(partnerSuit)
                            && handAnalyzer.suitLength(opp1, partnerSuit) >= 4
                            && bidCodec.levelOf(bid = lookupBid(0, partnerSuit)) <= 4) {
                        return bid;
                    }
                    byte heartBid;
                    if (bidCodec.isHearts(bid2Suit)
                            && handAnalyzer.hasShape(opp1, bid2Suit, 5, 5, 6)
                            && bidCodec.levelOf(heartBid = lookupBid(0, bid2Suit)) <= 3) {
                        return heartBid;
                    }
                    byte unbidSuit;
                    byte noTrumpBid;
                    if (handAnalyzer.isNoTrumpHand(opp1, true)
                            && (unbidSuit = bidCodec.remainingSuit(bid1Suit, bid2Suit, partnerSuit)) != -1
                            && handAnalyzer.hasStopper(opp1, unbidSuit, true)
                            && bidCodec.levelOf(noTrumpBid = lookupBid(0, (byte) 4)) <= 3) {
                        return noTrumpBid;
                    }
                    byte minorBid;
                    if (bidCodec.isMinor(bid1Suit)
                            && handAnalyzer.suitLength(opp1, bid1Suit) >= 4
                            && bidCodec.levelOf(minorBid = lookupBid(0, bid1Suit)) <= 3) {
                        return minorBid;
                    }
                    byte majorBid;
                    if (bidCodec.isMajor(bid1Suit)
                            && handAnalyzer.suitLength(opp1, bid1Suit) >= 2
                            && bidCodec.levelOf(majorBid = lookupBid(0, bid1Suit)) <= 3) {
                        return majorBid;
                    }
                    if (bidCodec.isHearts(bid2Suit) && !bidCodec.isSupportOf(bid2, bid1)) {
                        byte otherSuit = bidCodec.remainingSuit(bid1Suit, bid2Suit, partnerSuit);
                        if (handAnalyzer.hasStopper(opp1, otherSuit, true)
                                && handAnalyzer.canBid((byte) 24, opp2)) {
                            return 24;
                        }
                    }
                }
            } else {
                // This band covers at least 25 suit points and under 30 total points. It always
                // returns a bid, ending with 34 or 99, and never returns -1.
                if (totalPoints(opp1, (byte) -1) < 30
                        && suitPoints(opp1, (byte) -1) >= 25) {
                    if (bid2 == 20
                            && bid3 == 24
                            && bid1 == 11
                            && handAnalyzer.hasAces(opp1, 5)) {
                        // biddingLevel 16 or higher prefers 41. Otherwise 51 is used if it can be
                        // bid.
                        if (biddingLevel >= 16 && handAnalyzer.canBid((byte) 41, opp2)) {
                            return 41;
                        }
                        if (handAnalyzer.canBid((byte) 51, opp2)) {
                            return 51;
                        }
                    }
                    if (isBiddableSuit(opp1, (byte) 2)
                            && handAnalyzer.isSufficient((byte) 42)) {
                        return 42;
                    }
                    if (isBiddableSuit(opp1, (byte) 3)
                            && handAnalyzer.isSufficient((byte) 43)) {
                        return 43;
                    }
                    if (handAnalyzer.isBalanced(opp1, false)
                            && handAnalyzer.hasStoppers(opp1, allBids, false)
                            && handAnalyzer.isSufficient((byte) 34)) {
                        return 34;
                    }

                    byte fiveCardSuit;
                    byte fiveCardBid;
                    // A five-card suit is searched before a four-card one, so the longer suit
                    // wins. Either is used only up to level 3.
                    if ((fiveCardSuit = findSuitAtLeast(opp1, 5)) != -1
                            && bidCodec.levelOf(fiveCardBid = handAnalyzer.cheapestBid(fiveCardSuit)) <= 3) {
                        return fiveCardBid;
                    }

                    byte fourCardSuit;
                    byte fourCardBid;
                    if ((fourCardSuit = findSuitAtLeast(opp1, 4)) != -1
                            && bidCodec.levelOf(fourCardBid = handAnalyzer.cheapestBid(fourCardSuit)) <= 3) {
                        return fourCardBid;
                    }

                    byte threeLevelBid;
                    if (handAnalyzer.isBalanced(opp1, true)
                            && handAnalyzer.isSufficient(threeLevelBid = bidCodec.bidOf(3, (byte) 4))) {
                        return threeLevelBid;
                    }

                    byte raiseBid;
                    if (bidCodec.isMajor(bid2Suit)
                            && handAnalyzer.hasShape(opp1, bid2Suit, 5, 5, 6, 4)
                            && bidCodec.levelOf(raiseBid = lookupBid(1, bid2Suit)) <= 3) {
                        return raiseBid;
                    }

                    byte mainSuit;
                    byte gameBid;
                    // A minor main suit goes to level 4 when playingTricks reaches 13, and to
                    // level 5 on 27 suit points. Otherwise any main suit takes a jump up to level
                    // 4.
                    if ((mainSuit = findSuit(opp1)) != -1
                            && bidCodec.isMinor(mainSuit)
                            && handAnalyzer.playingTricks(opp1) >= 13
                            && handAnalyzer.isSufficient(gameBid = bidCodec.bidOf(4, mainSuit))) {
                        return gameBid;
                    }

                    byte mainSuit1;
                    byte fiveLevelBid;
                    if ((mainSuit1 = findSuit(opp1)) != -1
                            && bidCodec.isMinor(mainSuit1)
                            && suitPoints(opp1, mainSuit1) >= 27
                            && handAnalyzer.isSufficient(fiveLevelBid = bidCodec.bidOf(5, mainSuit1))) {
                        return fiveLevelBid;
                    }

                    byte mainSuit2;
                    byte jumpBid;
                    if ((mainSuit2 = findSuit(opp1)) != -1
                            && bidCodec.levelOf(jumpBid = lookupBid(1, mainSuit2)) <= 4) {
                        return jumpBid;
                    }

                    byte fourthSuit;
                    byte fourthSuitBid;
                    if ((fourthSuit = findFourthSuit(opp1, opp2)) != -1
                            && bidCodec.levelOf(fourthSuitBid = handAnalyzer.cheapestBid(fourthSuit)) <= 3) {
                        return fourthSuitBid;
                    }

                    byte doubleRaise;
                    if (bidCodec.levelOf(doubleRaise = lookupBid(1, bid2Suit)) <= 3
                            && handAnalyzer.hasShape(opp1, bid2Suit, 5, 2, 6, 0)) {
                        return doubleRaise;
                    }
                    byte simpleRaise;
                    if (bidCodec.levelOf(simpleRaise = lookupBid(0, bid2Suit)) <= 3
                            && handAnalyzer.suitLength(opp1, bid2Suit) >= 5) {
                        return simpleRaise;
                    }

                    byte weakRaise;
                    // The cap here is level 4, for a weak suit with suitValue below 5.
                    if (bidCodec.levelOf(weakRaise = lookupBid(0, bid2Suit)) <= 4
                            && handAnalyzer.suitLength(opp1, bid2Suit) >= 5
                            && suitValue(opp1, bid2Suit) < 5) {
                        return weakRaise;
                    }

                    if (handAnalyzer.canBid((byte) 34, opp2)) {
                        return 34;
                    }
                    return 99;
                }
                // This band covers 30 or more total points. Here rules that find nothing fall
                // through, so the method can end with -1.
                if (totalPoints(opp1, (byte) -1) >= 30
                        && suitPoints(opp1, (byte) -1) >= 25) {
                    if (bid2 == 20
                            && bid3 == 24
                            && bid1 == 11
                            && handAnalyzer.hasAces(opp1, 5)) {
                        if (biddingLevel >= 16 && handAnalyzer.canBid((byte) 41, opp2)) {
                            return 41;
                        }
                        if (handAnalyzer.canBid((byte) 51, opp2)) {
                            return 51;
                        }
                    }

                    // getScore(opp2 - 3) is the code of our own previous call.
                    if (getScore(opp2 - 3) == 308) {
                        if (hasSuit(opp1)
                                && handAnalyzer.isSufficient((byte) 44)) {
                            setNote("Blackwood (04123).");
                            return 44;
                        }
                        if (GameUtils.containsByte(bid3, new byte[]{24, 34})) {
                            return chooseLevelBid(opp2);
                        }
                    }
                    // This requires score 601, a level-4 last call, our previous code 321, bid2
                    // equal to 34, and support or a better value in the first suit. The cheapest
                    // bid in the first suit must also land at exactly level 4.
                    if (score == 601
                            && bidCodec.levelOf(bid3) == 4
                            && getScore(opp2 - 3) == 321
                            && bid2 == 34
                            && (handAnalyzer.suitLength(opp1, bid1Suit) >= 3
                            || handValue(opp1, bid1Suit) > handValue(opp1, partnerSuit))
                            && bidCodec.levelOf(lookupBid(0, bid1Suit)) == 4) {
                        return lookupBid(0, bid1Suit);
                    }
                    byte mainSuit;
                    if (bidCodec.isMinor(mainSuit = findSuit(opp1))) {
                        // Four-card suit among suits 3 and 2 of the bid list; with both, the analyzer chooses
                        LinkedList<Byte> suitList = allBids;
                        int minLength = 4;
                        byte player = opp1;
                        BidEvaluator evaluator = this;
                        byte fitSuit;
                        // A null or empty list, or one without suits 3 and 2, leaves fitSuit at
                        // -1, and the rule is skipped.
                        if (suitList != null && suitList.size() != 0) {
                            if (suitList.contains((byte) 3) || suitList.contains((byte) 2)) {
                                if (suitList.contains((byte) 3) && evaluator.handAnalyzer.suitLength(player, (byte) 3) >= 4
                                        && suitList.contains((byte) 2) && evaluator.handAnalyzer.suitLength(player, (byte) 2) >= 4) {
                                    fitSuit = evaluator.handAnalyzer.preferredSuit(player);
                                } else if (suitList.contains((byte) 3) && evaluator.handAnalyzer.suitLength(player, (byte) 3) >= 4) {
                                    fitSuit = 3;
                                } else if (suitList.contains((byte) 2) && evaluator.handAnalyzer.suitLength(player, (byte) 2) >= 4) {
                                    fitSuit = 2;
                                } else {
                                    fitSuit = -1;
                                }
                            } else {
                                fitSuit = -1;
                            }
                        } else {
                            fitSuit = -1;
                        }
                        byte chosenSuit = fitSuit;
                        if (fitSuit != -1) {
                            return lookupBid(0, chosenSuit);
                        }
                    }
                    if (mainSuit == -1
                            && hasPointsAt(opp1, mainSuit, 37)) {
                        return 74;
                    }
                    // Blackwood with support in a trump main suit needs the 44 bid to be
                    // sufficient. When the main suit is 0, it also needs at least 2 "A" honours.
                    if (hasSuitSupport(opp1, mainSuit)
                            && bidCodec.isTrumpSuit(mainSuit)
                            && handAnalyzer.isSufficient((byte) 44)
                            && (mainSuit != 0
                            || handAnalyzer.countHonors(opp1, mainSuit, "A") >= 2)) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (score == 611
                            && hasSuitSupport(opp1, mainSuit)
                            && (bidCodec.isMajor(partnerSuit)
                            && handAnalyzer.suitLength(opp1, partnerSuit) >= 2
                            || handAnalyzer.matchesLengths(opp1, bid2Suit, new int[]{8, 10}))) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (score == 606 && bidCodec.isHearts(bid2)) {
                        if (handAnalyzer.isBalancedFor(opp1, bid1Suit, partnerSuit, false)) {
                            return 34;
                        }

                        byte unbidSuit = bidCodec.remainingSuit(bid1Suit, bid2Suit, partnerSuit);
                        byte bid;
                        // A cheapest bid of 13 in the unbid suit is kept only with 4+ cards in
                        // suit 3. Otherwise it is raised one level. Either way, the fourth-suit
                        // note is set.
                        if ((bid = lookupBid(0, unbidSuit)) == 13) {
                            if (handAnalyzer.suitLength(opp1, (byte) 3) >= 4) {
                                return bid;
                            }
                            bid = lookupBid(1, unbidSuit);
                        }
                        noteFourthSuitForcing(unbidSuit);
                        return bid;
                    }
                    if (score == 608
                            && bid2Suit != 4
                            && bidCodec.isMinor(partnerSuit)) {
                        // Listed suits are scanned from the last one back, and the first with 4+
                        // cards decides. If that suit is bid2Suit, the cheapest bid is used.
                        // Otherwise the bid jumps one level.
                        for (int i = allBids.size() - 1; i >= 0; i--) {
                            byte listedSuit = allBids.get(i);
                            if (handAnalyzer.suitLength(opp1, listedSuit) >= 4) {
                                if (bidCodec.sameSuit(allBids.get(i).byteValue(), bid2Suit)) {
                                    return lookupBid(0, listedSuit);
                                }
                                return lookupBid(1, listedSuit);
                            }
                        }
                    }
                    // These rules apply only from biddingLevel 14 upward.
                    if (biddingLevel >= 14) {
                        if (bid3 == 14) {
                            if (bid2 == 12) {
                                if (handAnalyzer.suitLength(opp1, (byte) 3) >= 4
                                        && handAnalyzer.isSufficient((byte) 23)) {
                                    return 23;
                                }

                                if (bid1 == 10
                                        && handAnalyzer.suitLength(opp1, (byte) 1) >= 4
                                        && handAnalyzer.isSufficient((byte) 31)) {
                                    return 31;
                                }

                                if (bid1 == 11
                                        && handAnalyzer.suitLength(opp1, (byte) 0) >= 4
                                        && handAnalyzer.isSufficient((byte) 30)) {
                                    return 30;
                                }
                            } else if (bid2 == 13) {
                                // Suits 0 to 2 other than the first suit are tried in index order.
                                // The first with 4+ cards gets a jump.
                                for (byte suit = 0; suit < 3; suit++) {
                                    if (suit != bid1Suit && handAnalyzer.suitLength(opp1, suit) >= 4) {
                                        return lookupBid(1, suit);
                                    }
                                }

                                if (handAnalyzer.suitLength(opp1, bid1Suit) >= 4) {
                                    return lookupBid(1, bid1Suit);
                                }

                                if (handAnalyzer.hasShape(opp1, (byte) 3, 6, 8, 7, 6, 8, 5)) {
                                    return lookupBid(2, (byte) 3);
                                }

                                if (handAnalyzer.isBalanced(opp1, false)) {
                                    return lookupBid(1, (byte) 4);
                                }

                                return lookupBid(1, (byte) 3);
                            }
                        }

                        // When the last call is forcing, the major rebid and the fourth-suit rule
                        // are skipped.
                        if (!bidCodec.isForcing(bid3)) {
                            if (bidCodec.isMajor(bid1Suit)
                                    && bid2Suit != bid1Suit
                                    && isBiddableSuit(opp1, bid1Suit)) {
                                byte bid;
                                // The jump is kept only up to level 4. Above that, the cheapest
                                // bid is used.
                                if (bidCodec.levelOf(bid = lookupBid(1, bid1Suit)) <= 4) {
                                    return bid;
                                }
                                return lookupBid(0, bid1Suit);
                            }

                            byte fourthSuit;
                            if (bidCodec.isTrumpSuit(bid1Suit)
                                    && bidCodec.isTrumpSuit(bid2Suit)
                                    && bidCodec.isTrumpSuit(partnerSuit)
                                    && bid1Suit != bid2Suit
                                    && bid1Suit != partnerSuit
                                    && bid2Suit != partnerSuit
                                    && (fourthSuit = findFourthSuit(opp1, handAnalyzer.bidIndex())) != -1) {
                                byte bid;
                                if (bidCodec.levelOf(bid = lookupBid(0, fourthSuit)) == 1) {
                                    bid = lookupBid(1, fourthSuit);
                                }
                                if (bidCodec.levelOf(bid) <= 3) {
                                    noteFourthSuitForcing(fourthSuit);
                                    return bid;
                                }
                            }
                        }
                    }
                    byte levelBid;
                    if (hasPointsAt(opp1, (byte) -1, 32)
                            && pickSuit(opp1, true) == -1
                            && GameUtils.containsByte(bid1, new byte[]{10, 11})
                            && bidCodec.isMinor(bid2Suit)
                            && handAnalyzer.isBalanced(opp1, false)
                            && GameUtils.containsByte(bid3, new byte[]{14, 24, 34})
                            && (levelBid = chooseLevelBid(opp2)) != -1) {
                        return levelBid;
                    }
                    byte continuation;
                    // selectContinuation is the last resort in this band. Its -1 falls through to
                    // the final return.
                    if ((continuation = selectContinuation(opp2)) != -1) {
                        return continuation;
                    }
                }
            }
        }
        // Reached when the opening condition fails or no rule in the chosen branch produced a bid.
        return -1;
    }

}
