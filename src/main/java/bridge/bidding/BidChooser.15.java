package bridge.bidding;
import java.util.LinkedList;
import app.GameUtils;

/**
 * BidChooser xac dinh loai goi bid (loai convention) can dung cho mot tinh huong.
 */
@SuppressWarnings("unchecked")
public class BidChooser extends BidEvaluator {

    /**
     * Returns the chosen bid code, or -1 when nothing applies. The checks read earlier bid codes
     * at fixed offsets back from handStart (-1, -3, -5), so each branch assumes at least five
     * earlier calls. Any hand where bidCountOf is not 4 is rejected at once.
     */
    private byte findMinorForcingBid(byte handStart) {
        byte hand = HandAnalyzer.handOf(handStart);
        if (bidCountOf(hand) != 4) {
            return -1;
        } else if (getScore(handStart - 1) == 607 && HandAnalyzer.bidCodeAt(handStart - 1) == 14 && BidCodec.isTwoLevel(HandAnalyzer.bidCodeAt(handStart - 5))
                && BidCodec.isSupport(HandAnalyzer.bidCodeAt(handStart - 3)) && !HandAnalyzer.hasOpened(handStart)) {
            // majorSupport is the strain of the call three positions back. oppBid is the opening
            // built from the strain five positions back, and New Minor Forcing bids it at the
            // cheapest level.
            byte majorSupport = BidCodec.strain(HandAnalyzer.bidCodeAt(handStart - 3));

            byte oppBid = BidCodec.openingOf(BidCodec.strain(HandAnalyzer.bidCodeAt(handStart - 5)));

            // Usual support bids
            if (GameUtils.isInRange(biddingLevel, 11, 12) && HandAnalyzer.matchesShape(hand, majorSupport, new int[] { 6, 4 })) {
                return BidCodec.encode(3, majorSupport);
            } else if (biddingLevel >= 13 && HandAnalyzer.matchesShape(hand, majorSupport, new int[] { 6, 4 }) && HandAnalyzer.pointCount(hand) >= 6) {
                return BidCodec.encode(4, majorSupport);
            } else if (biddingLevel >= 11 && HandAnalyzer.matchesShape(hand, majorSupport, new int[] { 5, 3 }) || (HandAnalyzer.cardCount(hand, majorSupport) == 4 && HandAnalyzer.cardCount(hand,
                    HandAnalyzer.nthSuit(hand, 1)) >= 6 && HandAnalyzer.pointCount(hand) <= 5)) {
                setNote("New Minor Forcing.");
                return bidAt(0, oppBid);
            } else if (biddingLevel <= 10 && HandAnalyzer.cardCount(hand, majorSupport) == 4 && HandAnalyzer.matchesShape(hand, oppBid, new int[] { 6, 2 })) {
                return bidAt(1, oppBid);
            } else if (biddingLevel >= 11) {
                setNote("New Minor Forcing.");
                return bidAt(0, oppBid);
            }
        }
        if (getScore(handStart - 1) == 3801 && !HandAnalyzer.hasOpened(handStart)) {
            byte bidMinor;
            // bidMinor is assigned inside the condition before the == 3 test. The else branch
            // depends on that assignment even when the first test fails.
            if ((bidMinor = BidCodec.strain(HandAnalyzer.bidCodeAt(handStart - 5))) == 3 && HandAnalyzer.cardCount(hand, (byte) 2) >= 4) {
                return 22;
            } else {
                // With 3+ cards in bidMinor this raises it, at level 2 up to biddingLevel 13 and
                // at level 3 above that.
                if (HandAnalyzer.cardCount(hand, bidMinor) >= 3) {
                    if (biddingLevel <= 13) {
                        return BidCodec.encode(2, bidMinor);
                    } else {
                        return BidCodec.encode(3, bidMinor);
                    }
                } else if (biddingLevel <= 13) {
                    if (bidMinor == 2 && HandAnalyzer.matchesAll(hand, (byte) 3, true)) {
                        return 23;
                    } else {
                        return 24;
                    }
                } else if (biddingLevel >= 14) {
                    return 34;
                }
            }
        }
        if (getScore(handStart - 1) == 3807 && !HandAnalyzer.hasOpened(handStart) && HandAnalyzer.cardCount(hand, (byte) 2) < 4) {
            // The 6-5 shape with biddingLevel 16 or more is tested before the 5-card check. A
            // strong 6-5 hand therefore returns 33, not 23.
            if (biddingLevel >= 16 && HandAnalyzer.matchesShape(hand, (byte) 3, new int[] { 6, 5 }))
                return 33;
            else if (biddingLevel <= 12 && HandAnalyzer.cardCount(hand, (byte) 3) >= 5) {
                return 23;
            } else
                return 34;
        }
        // Bid 43 is returned only when isSuitFit accepts it for this position. Otherwise the
        // method falls to -1.
        if (getScore(handStart - 1) == 3811 && HandAnalyzer.cardCount(hand, (byte) 3) == 3 && HandAnalyzer.nthSuit(hand, 4) <= 2 && HandAnalyzer.isSuitFit((byte) 43, handStart)) {
            return 43;
        }
        return -1;
    }

    /**
     * Returns a response bid code, or -1. partnerBidCode starts at handStart. It is reassigned to
     * handStart - 1 inside the condition at 119, so every branch from 187 on sees handStart - 1,
     * until the competitive branch resets it.
     */
    private byte findOvercallResponse(byte handStart) {
        byte hand = HandAnalyzer.handOf(handStart);
        byte bidSuit;
        int partnerBidCode = handStart;
        // When this first block returns nothing, control continues into the if/else chain below
        // instead of leaving the method.
        if (getScore(partnerBidCode) == 840 && getScore(partnerBidCode - 1) == 222) {
            bidSuit = HandAnalyzer.suitOf(handStart);
            if (GameUtils.isInRange(biddingLevel, 10, 12) && BidCodec.isMajor(bidSuit) && HandAnalyzer.cardCount(hand, bidSuit) >= 4) {
                return bidAt(0, bidSuit);
            } else if (GameUtils.isInRange(biddingLevel, 10, 13) && HandAnalyzer.isBalancedHand(hand, false) && HandAnalyzer.isStrong(hand, bidSuit, false)) {
                return 24;
            } else if (biddingLevel >= 13) {
                // secondCode and thirdCode are tried in that order, and the partner's own suit is
                // skipped. The first 5+ card suit is bid.
                if (HandAnalyzer.cardCount(hand, secondCode) >= 5 && bidSuit != secondCode) {
                    return bidAt(0, secondCode);
                } else if (HandAnalyzer.cardCount(hand, thirdCode) >= 5 && bidSuit != thirdCode) {
                    return bidAt(0, thirdCode);
                }
            }
        }
        if (getScore(handStart - 1) == 841) {
            bidSuit = HandAnalyzer.suitPair(seat, (byte) 1, (byte) 0);
            // bidSuit changes here from a strain to a bid code. The cheapest playable bid is
            // returned only if its rank is at most 5.
            if (HandAnalyzer.isPlayable(bidSuit = bidAt(0, bidSuit))) {
                if (BidCodec.rankOf(bidSuit) <= 5)
                    return bidSuit;
            }
        } else if (getScore(handStart - 1) == 851) {
            byte bs = BidCodec.strain(HandAnalyzer.bidCodeAt(handStart - 1));
            if (biddingLevel >= 16 && BidCodec.isMajor(bs)) {
                bidSuit = bidAt(0, bs);
                if (BidCodec.rankOf(bidSuit) <= 4)
                    return bidSuit;
            }
            // bidSuit may still hold the bid from 101. It is only overwritten when every earlier
            // condition holds, because && short-circuits.
            if (HandAnalyzer.hasOpened(handStart) && HandAnalyzer.cardCount(hand, bs) >= 6 && (HandAnalyzer.handValue(hand) >= 9 || HandAnalyzer.pointCount(hand) <= 5) && BidCodec.rankOf(bidSuit = bidAt(0, bs)) <= 3)
                return bidSuit;
        } else if (getScore(handStart - 1) == 853) {
            if (BidCodec.isMinor(bidSuit = HandAnalyzer.suitOf(handStart - 1))) {
                byte pairSuit = HandAnalyzer.suitPair(hand, (byte) 3, (byte) 2);
                // The pair suit is tried first and its complement second. Each must stay at rank 4
                // or below.
                if (BidCodec.rankOf(bidSuit = bidAt(0, pairSuit)) <= 4)
                    return bidSuit;
                else if (BidCodec.rankOf(bidSuit = bidAt(0, BidCodec.complement(pairSuit))) <= 4)
                    return bidSuit;
            } else {
                bidSuit = HandAnalyzer.suitPair(hand, (byte) 0, (byte) 1);
                if (BidCodec.rankOf(bidSuit = bidAt(0, bidSuit)) <= 4)
                    return bidSuit;
            }
        } else if (getScore(partnerBidCode = handStart - 1) == 840) {
            if (BidCodec.isMajor(bidSuit = HandAnalyzer.suitOf(handStart - 1))) {
                byte other = BidCodec.complement(bidSuit);
                // After opening, the other major is bid only with 3+ cards, a playable bid and
                // rank 3 or below. If not, 24 is asked for when suits 0 and 1 both have 4+ cards.
                if (HandAnalyzer.hasOpened(handStart)) {
                    if (HandAnalyzer.cardCount(hand, other) >= 3 && HandAnalyzer.isPlayable(bidSuit = bidAt(0, other)) && BidCodec.rankOf(bidSuit) <= 3)
                        return bidSuit;
                    else {
                        if (HandAnalyzer.cardCount(hand, (byte) 0) >= 4 && HandAnalyzer.cardCount(seat, (byte) 1) >= 4 && HandAnalyzer.isPlayable((byte) 24)) {
                            setNote("Request partner to bid minor suit.");
                            return (byte) 24;
                        }
                    }
                } else {
                    // The order runs from strongest to weakest. A game force comes first when
                    // biddingLevel plus extraPoints for the other major reaches 16, then a jump,
                    // then simple support, then own long suits.
                    if (biddingLevel + HandAnalyzer.extraPoints(hand, other) >= 16 && HandAnalyzer.cardCount(hand, other) >= 4) {
                        setNote("Game forcing, slam interest.");
                        return bidAt(0, bidSuit);
                    } else if (biddingLevel >= 8 && HandAnalyzer.cardCount(hand, other) >= 4 && other == 3) {
                        return bidAt(1, other);
                    } else if (HandAnalyzer.cardCount(hand, other) >= 3)
                        return bidAt(0, other); // Simple invitations
                    else {
                        byte suit = HandAnalyzer.nthSuit(hand, 1);
                        // A long suit of the hand is only bid when it has 6+ cards, differs from
                        // the partner's suit and sumCards gives at least 5. The first and second
                        // longest are checked in turn.
                        if (HandAnalyzer.cardCount(hand, suit) >= 6 && suit != bidSuit && HandAnalyzer.sumCards(hand, new byte[] { suit }) >= 5)
                            return bidAt(0, suit);
                        suit = HandAnalyzer.nthSuit(hand, 2);
                        if (HandAnalyzer.cardCount(hand, suit) >= 6 && suit != bidSuit && HandAnalyzer.sumCards(hand, new byte[] { suit }) >= 5)
                            return bidAt(0, suit);
                        else if (HandAnalyzer.hasLength(hand, 4)) {
                            setNote("Request partner to bid minor suit.");
                            return (byte) 24;
                        } else if (HandAnalyzer.cardCount(hand, other) >= 2)
                            return bidAt(0, other);
                        else {
                            suit = HandAnalyzer.secondSuit(hand);
                            if (HandAnalyzer.hasLength(hand, 2) || HandAnalyzer.matchesPattern(hand, suit, 3, 2, 4, 1, 5)) {
                                setNote("Request partner to bid minor suit.");
                                return (byte) 24;
                            }
                        }
                    }
                }
            } else {
                byte pairSuit = HandAnalyzer.suitPair(hand, (byte) 3, (byte) 2);
                if (HandAnalyzer.hasOpened(handStart)) {
                    if (HandAnalyzer.cardCount(hand, pairSuit) >= 3 && HandAnalyzer.isPlayable(bidSuit = bidAt(0, pairSuit)) && BidCodec.rankOf(bidSuit) <= 3)
                        return bidSuit;
                } else {
                    if (biddingLevel + HandAnalyzer.extraPoints(hand, pairSuit) >= 16 && HandAnalyzer.cardCount(hand, pairSuit) >= 4) {
                        setNote("Game forcing, slam interest.");
                        // This bids bidSuit, the partner's suit from 120, even though the test
                        // used pairSuit.
                        return bidAt(0, bidSuit);
                    } else if (biddingLevel >= 8 && HandAnalyzer.cardCount(hand, pairSuit) >= 4) { // Jump family invitations
                        return bidAt(1, pairSuit);
                    } else if (HandAnalyzer.cardCount(hand, pairSuit) > 2)
                        return bidAt(0, pairSuit); // Simple invitations
                    else if (HandAnalyzer.cardCount(hand, (byte) 3) == 2 && HandAnalyzer.cardCount(hand, (byte) 2) == 2)
                        return 22;
                    else {
                        byte suit = HandAnalyzer.nthSuit(hand, 1);
                        if (HandAnalyzer.matchesPattern(hand, suit, 6, 5, 7) && suit != bidSuit)
                            return bidAt(0, suit);
                        suit = HandAnalyzer.nthSuit(hand, 2);
                        if (HandAnalyzer.matchesPattern(hand, suit, 6, 5, 7) && suit != bidSuit)
                            return bidAt(0, suit);
                        else
                            return bidAt(0, HandAnalyzer.suitPair(hand, (byte) 3, (byte) 2));
                    }
                }
            }
        } else if (getScore(partnerBidCode) == 842) {
            // The raw list collects the suits (0 to 3, boxed as Byte) in which the partner has
            // fewer than 5 cards. 34 needs the hand to meet matchesAll on all of them and
            // biddingLevel 13 or more.
            LinkedList list = new LinkedList();
            for (byte i = 0; i <= 3; i++)
                if (suitLength(BidCodec.partnerOf(hand), i) < 5)
                    list.add(i);
            if (HandAnalyzer.matchesAll(hand, list, true) && biddingLevel >= 13)
                return 34;
            else {
                if (HandAnalyzer.matchesShape(hand, (bidSuit = HandAnalyzer.suitOf(partnerBidCode)), new int[] { 4, 2 }) && biddingLevel >= 10 && HandAnalyzer.pointCount(hand) <= 6
                        && BidCodec.rankOf(bidSuit = bidAt(0, bidSuit)) <= 4)
                    return bidSuit;
            }
        } else {
            // Competitive bids
            partnerBidCode = handStart;
            if (GameUtils.isInRange(getScore(partnerBidCode), new int[] { 201, 202, 222 })) {
                bidSuit = HandAnalyzer.suitOf(handStart);
            } else if (GameUtils.isInRange(getScore(partnerBidCode - 2), new int[] { 201, 202, 222 }) && !HandAnalyzer.hasOpened(handStart - 1) && HandAnalyzer.levelAt(handStart) == 14) {
                bidSuit = HandAnalyzer.suitOf(partnerBidCode - 2);
            } else
                return -1;
            if (HandAnalyzer.cardCount(hand, thirdCode) >= 5) {
                if (BidCodec.isMinor(bidSuit)) {
                    // Because && binds tighter than ||, there are three alternatives. One is
                    // biddingLevel 16+. Another is 8 to 10 with a sum of at least 7. The last is 6
                    // to 7 with the sum exactly equal to biddingLevel (for example 7 at level 7)
                    // and 6+ cards in secondCode.
                    if (HandAnalyzer.hasMajorLength(hand, 5)
                            && (biddingLevel >= 16
                                    || GameUtils.isInRange(biddingLevel, 8, 10) && HandAnalyzer.sumCards(hand, new byte[] { 2, 3 }) >= 7 || GameUtils
                                    .isInRange(biddingLevel, 6, 7)
                                    && HandAnalyzer.sumCards(hand, new byte[] { 2, 3 }) == biddingLevel && HandAnalyzer.cardCount(hand, secondCode) >= 6)) {
                        setNote("Michaels, 5-5 or better in majors.");
                        // The cue bid is at level 2 in the opponent's own strain.
                        return BidCodec.encode(2, bidSuit);
                    }
                } else {
                    if (BidCodec.isMajor(bidSuit) && HandAnalyzer.cardCount(hand, bidSuit) < 5
                            && HandAnalyzer.cardCount(hand, BidCodec.complement(bidSuit)) >= 5
                            && (biddingLevel >= 16
                                    || GameUtils.isInRange(biddingLevel, 8, 10)
                                    && HandAnalyzer.sumCards(hand, new byte[] { secondCode, thirdCode }) >= 7 || GameUtils.isInRange(biddingLevel, 6, 7)
                                    && HandAnalyzer.sumCards(hand, new byte[] { secondCode, thirdCode }) == biddingLevel && HandAnalyzer.cardCount(hand, secondCode) >= 6)) {
                        setNote("Michaels, 5-5 or better in the other major and an unspecified minor.");
                        return BidCodec.encode(2, bidSuit);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns only 97 or -1. The guards run in order: minimum biddingLevel 6, a non-empty hand, a
     * score of 201/202/222 one position back without 840 at handStart, and a real bid at
     * handStart.
     */
    private byte findSupportResponse(byte handStart) {
        byte hand = HandAnalyzer.handOf(handStart);
        if ((biddingLevel < 6))
            return -1;
        if (HandAnalyzer.isEmpty(hand))
            return -1;
        if ((!GameUtils.isInRange(getScore(handStart - 1), new int[] { 201, 202, 222 })) || getScore(handStart) == 840)
            return -1;
        if (BidCodec.isNotBid(HandAnalyzer.levelAt(handStart)))
            return -1;
        byte handSuit = HandAnalyzer.suitOf(handStart - 1);
        byte partnerSuit = HandAnalyzer.suitOf(handStart);
        LinkedList allSuits = HandAnalyzer.suitsAt(handStart, (byte) 1);
        if (HandAnalyzer.shapeCount(handStart) == 1) {
            if (handSuit == 0) {
                if (partnerSuit == 1) {
                    if (HandAnalyzer.cardCount(hand, (byte) 2) >= 4 && HandAnalyzer.cardCount(hand, (byte) 3) >= 4) {
                        return 97;
                    }
                } else if (partnerSuit == 2) {
                    if (HandAnalyzer.cardCount(hand, (byte) 3) == 4 && HandAnalyzer.cardCount(hand, (byte) 2) < 4) {
                        return 97;
                    }
                } else if (partnerSuit == 3) {
                    // For suit 2, exactly four cards qualify at any level. Five or more qualify
                    // only up to biddingLevel 10, and only while suit 3 stays below four.
                    if (HandAnalyzer.cardCount(hand, (byte) 2) == 4 && HandAnalyzer.cardCount(hand, (byte) 3) < 4) {
                        return 97;
                    } else if (HandAnalyzer.cardCount(hand, (byte) 2) >= 4 && HandAnalyzer.cardCount(hand, (byte) 3) < 4 && biddingLevel <= 10) {
                        return 97;
                    }
                }
            } else if (handSuit == 1) {
                if (partnerSuit == 2) {
                    if (HandAnalyzer.cardCount(hand, (byte) 3) == 4 && HandAnalyzer.cardCount(hand, (byte) 2) < 4) {
                        return 97;
                    }
                } else if (partnerSuit == 3) {
                    if (HandAnalyzer.cardCount(hand, (byte) 2) == 4 && HandAnalyzer.cardCount(hand, (byte) 3) < 4) {
                        return 97;
                    } else if (HandAnalyzer.cardCount(hand, (byte) 2) >= 4 && HandAnalyzer.cardCount(hand, (byte) 3) < 4 && biddingLevel <= 10) {
                        return 97;
                    }
                }
            }
        } else if ((HandAnalyzer.shapeCount(handStart) == 2)) {
            // In the two-shape case the hand needs biddingLevel 8+. It is also rejected with 3+
            // cards in a major handSuit, or with a 5-card major among allSuits at level 10+.
            if (biddingLevel < 8)
                return -1;
            if (BidCodec.isMajor(handSuit) && HandAnalyzer.cardCount(hand, handSuit) >= 3) {
                return -1;
            } else if (biddingLevel >= 10
                    && ((allSuits.contains(secondCode) && BidCodec.isMajor(secondCode) && HandAnalyzer.cardCount(hand, secondCode) >= 5) || (allSuits.contains(thirdCode)
                            && BidCodec.isMajor(thirdCode) && HandAnalyzer.cardCount(hand, thirdCode) >= 5))) {
                return -1;
            } else if (HandAnalyzer.cardCount(hand, secondCode) >= 4 && HandAnalyzer.cardCount(hand, thirdCode) >= 4 && (BidCodec.isMajor(secondCode) || BidCodec.isMajor(thirdCode))
                    && !GameUtils.isInRange(partnerSuit, new byte[] { secondCode, thirdCode }) && !GameUtils.isInRange(handSuit, new byte[] { secondCode, thirdCode })) {
                return 97;
            }
        }
        return -1;
    }

    /**
     * Works from HandAnalyzer.currentIndex() rather than a passed index. Returns a bid code, 99 or
     * -1.
     */
    private byte findRebidBid() {
        byte handStart = HandAnalyzer.currentIndex();
        byte hand = HandAnalyzer.handOf(handStart), bidSuit, suit;
        if (getScore(handStart - 1) == 441) {
            byte oppBid = HandAnalyzer.bidCodeAt(handStart - 3);
            byte m_bid = HandAnalyzer.bidCodeAt(handStart - 2);
            byte midSuit = BidCodec.strain(m_bid), levelAt = HandAnalyzer.levelAt(handStart);
            LinkedList suits;
            // The strength bands are as follows. Below 16, single bids up to rank 3. From 16 to
            // 18, jumps up to rank 4. Above 18, 34 with a balanced hand and no void.
            if (biddingLevel < 16) {
                // Suits are tried from 3 down to 0, so when several suits qualify the highest one
                // is bid.
                for (suit = 3; suit >= 0; suit--) {
                    if (hasStrength(hand, suit) && BidCodec.rankOf(bidSuit = bidAt(0, suit)) <= 3 && HandAnalyzer.isPlayable(bidSuit))
                        return bidSuit;
                }
                if (levelAt == 99 || levelAt == 98) {
                    if (HandAnalyzer.shapeOf(hand).equals("4-3-3-3") && (HandAnalyzer.matchesAll(hand, midSuit, true) || HandAnalyzer.matchesShape(hand, midSuit, new int[] { 4, 2 }))
                            && HandAnalyzer.isPlayable((byte) 14))
                        return 14;
                    else {
                        for (suit = 3; suit >= 0; suit--) {
                            if (suit != BidCodec.strain(oppBid) && suit != midSuit && HandAnalyzer.cardCount(hand, suit) >= 4 && BidCodec.rankOf(bidSuit = bidAt(0, suit)) <= 3)
                                return bidSuit;
                        }
                        if (HandAnalyzer.matchesPattern(hand, BidCodec.strain(oppBid), 5, 3, 6) && BidCodec.rankOf(bidSuit = bidAt(0, BidCodec.strain(oppBid))) <= 3)
                            return bidSuit;
                        else if (HandAnalyzer.matchesAll(hand, midSuit, true) || HandAnalyzer.matchesShape(hand, midSuit, new int[] { 4, 2 }))
                            return bidAt(0, (byte) 4);
                        else if (secondCode != midSuit)
                            return bidAt(0, secondCode);
                        else if (thirdCode != midSuit && HandAnalyzer.cardCount(hand, thirdCode) >= 4)
                            return bidAt(0, thirdCode);
                        else if ((suits = HandAnalyzer.suitsAt(handStart, (byte) 4)).size() == 2)
                            return bidAt(0, HandAnalyzer.longestSuit(hand));
                        else if (suits.size() == 1 && HandAnalyzer.cardCount(hand, (Byte) suits.getFirst()) >= 3)
                            return bidAt(0, (Byte) suits.getFirst());
                        else
                            return 99;
                    }
                }
            } else if (biddingLevel <= 18) {
                for (suit = 3; suit >= 0; suit--) {
                    if (hasStrength(hand, suit) && BidCodec.rankOf(bidSuit = bidAt(1, suit)) <= 4 && HandAnalyzer.isPlayable(bidSuit))
                        return bidSuit;
                }
                if (levelAt == 99 || levelAt == 98) {
                    if (HandAnalyzer.shapeOf(seat).equals("4-3-3-3") && HandAnalyzer.matchesAll(hand, BidCodec.holdingsOf(BidCodec.strain(m_bid)), true)) {
                        if (HandAnalyzer.isPlayable((byte) 14))
                            return 14;
                        if (HandAnalyzer.isPlayable((byte) 24))
                            return 24;
                    }
                    for (suit = 3; suit >= 0; suit--) {
                        if (suit != BidCodec.strain(oppBid) && suit != BidCodec.strain(m_bid) && HandAnalyzer.cardCount(hand, suit) >= 4 && BidCodec.rankOf(bidSuit = bidAt(1, suit)) <= 4)
                            return bidSuit;
                    }
                    if (HandAnalyzer.matchesPattern(hand, BidCodec.strain(oppBid), 6, 4, 7) && BidCodec.rankOf(bidSuit = bidAt(1, BidCodec.strain(oppBid))) <= 4)
                        return bidSuit;
                }
            } else {
                if (HandAnalyzer.isBalancedHand(seat, false) && !HandAnalyzer.isVoidy(seat) && HandAnalyzer.isPlayable((byte) 34))
                    return 34;
                else if (HandAnalyzer.isPlayable(bidSuit = bidAt(0, midSuit)) && BidCodec.rankOf(bidSuit) <= 3)
                    return bidSuit;
            }

        } else if (getScore(handStart - 1) == 444) {
            if (!HandAnalyzer.hasOpened(handStart)) {
                LinkedList suits = HandAnalyzer.suitsAt(handStart, (byte) 2);
                // Suits are tried in the order suitsAt returns them. A minor needs 4+ cards and a
                // major 5+.
                for (int i = 0; i < suits.size(); i++) {
                    if (BidCodec.isMinor((Byte) suits.get(i)) && HandAnalyzer.cardCount(hand, (Byte) suits.get(i)) >= 4) {
                        return bidAt(0, (Byte) suits.get(i));
                    } else if (BidCodec.isMajor((Byte) suits.get(i)) && HandAnalyzer.cardCount(hand, (Byte) suits.get(i)) >= 5) {
                        return bidAt(0, (Byte) suits.get(i));
                    }
                }
            }
        } else if (getScore(handStart - 1) == 442) {
            byte oppBid = HandAnalyzer.bidCodeAt(handStart - 1);
            byte handSuit;
            byte strain = BidCodec.strain(oppBid);
            if (!HandAnalyzer.hasOpened(handStart)) {
                if (BidCodec.hasSupport(oppBid)) {
                    if (HandAnalyzer.cardCount(hand, strain) < 4) {
                        // findSuit signals no suitable suit with -1. Only then is the balanced
                        // fallback tried.
                        if ((handSuit = findSuit(hand)) != -1) {
                            return bidAt(0, handSuit);
                        }
                        LinkedList suits = HandAnalyzer.suitsAt(handStart, (byte) 0);
                        if (isBalanced(handStart) && HandAnalyzer.matchesAll(hand, suits, false))
                            return bidAt(0, (byte) 4);
                    } else {
                        // A major is raised to game with few points or a fit. A minor needs 5+
                        // cards before going to level 5.
                        if (BidCodec.isMajor(strain) && (HandAnalyzer.pointCount(hand) <= 7 || isFitted(hand, strain)) && HandAnalyzer.isPlayable(BidCodec.encode(4, strain))) {
                            return BidCodec.encode(4, strain);
                        } else if (BidCodec.isMinor(strain) && HandAnalyzer.cardCount(hand, strain) >= 5 && (HandAnalyzer.pointCount(hand) <= 6 || isFitted(hand, strain))
                                && HandAnalyzer.isPlayable(BidCodec.encode(5, strain))) {
                            return BidCodec.encode(5, strain);
                        }
                    }
                }
            } else if (HandAnalyzer.isSequence(handStart, handStart - 4) && hasStrength(hand, strain)) {
                if (isFitted(hand, strain)) {
                    byte reverse = BidCodec.reverseOf(strain);
                    if (HandAnalyzer.isSuitFit(reverse, handStart))
                        return reverse;
                } else if (hasSecondSuit(hand, strain)) {
                    // The jump is kept only if it stays at least one rank below the reverse bid.
                    // Otherwise the single-level bid gets the same limit.
                    if (BidCodec.rankOf(bidSuit = bidAt(1, strain)) <= BidCodec.rankOf(BidCodec.reverseOf(strain)) - 1)
                        return bidSuit;
                    else if (BidCodec.rankOf(bidSuit = bidAt(0, strain)) <= BidCodec.rankOf(BidCodec.reverseOf(strain)) - 1)
                        return bidSuit;
                } else if (isRebid(hand, strain) && BidCodec.rankOf(bidSuit = bidAt(0, strain)) <= 3)
                    return bidSuit;
            }
        }
        return -1;
    }
}
