package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

public class BidChooser extends BidEvaluator {

    private byte chooseBid2() {

        // With seat2 at -1 the method passes at once, before any analysis.
        if (seat2 == -1) {
            return 99;
        }

        byte n = analyzer.currentSeat();
        byte v = analyzer.suitOf(n);
        analyzer.nextSeat();
        bidCodec.toSuit(analyzer.nextSeat());

        LinkedList originalList = analyzer.getCardsFor(n, (byte) 1);

        // Each helper returns -1 when it has no bid, so the first helper to produce one wins and
        // their order sets priority.
        byte nextBid;

        // pick a suit
        if ((nextBid = chooseResponse(n)) != -1) {
            return nextBid;
        } else if ((nextBid = chooseMichaelsOrBlackwood(n)) != -1) {
            return nextBid;
        } else if ((nextBid = findOvercallResponse(n)) != -1) {
            return nextBid;
        } else if ((nextBid = getUnusual2NTBid(n)) != -1) {
            return nextBid;
        }

        // Once the helpers give nothing, a biddingLevel below 8 always passes.
        if (biddingLevel < 8) {
            return 99;
        }

        if (seat2 == 1) {

            byte nextSuit = analyzer.suitOf(n);
            byte candidateSuit = analyzer.getSuitRank(nextSuit, 1);
            byte bid = -1;

            if (GameUtils.between(analyzer.secondCode(nextSuit), 8, 10)
                    && (analyzer.hasHonors(nextSuit, candidateSuit, bidCodec.honors, 3) || analyzer.hasHonors(nextSuit, candidateSuit, "AKQ", 2))) {
                // If the length is none of 6, 7 or 8, bid stays -1 and is still handed to isLegal.
                if (analyzer.getSuitLength(nextSuit, candidateSuit) == 6) {
                    bid = bidCodec.makeBid(2, candidateSuit);
                } else if (analyzer.getSuitLength(seat, candidateSuit) == 7) {
                    bid = bidCodec.makeBid(3, candidateSuit);
                } else if (analyzer.getSuitLength(seat, candidateSuit) == 8) {
                    bid = bidCodec.makeBid(4, candidateSuit);
                }

                if (analyzer.isLegal(bid, n)) {
                    // ensure this bid is higher
                    if (bidCodec.compareBids(analyzer.getLength(n), bid) > 0) {
                        return bid;
                    }
                }
            }

            if ((nextBid = getCompetitiveBid(n)) != -1) {
                return nextBid;
            }

            byte suitBid;
            if ((suitBid = analyzer.pickSuitBid(v, originalList, 5)) != -1) {
                // The level-adjusted suit bid is kept only with biddingLevel 10 or more, or when
                // it still sits at level one.
                byte levelBid = setLevels(0, suitBid);
                if (biddingLevel >= 10 || bidCodec.getBidLevel(levelBid) == 1) {
                    return levelBid;
                }
            }

            if (GameUtils.between(biddingLevel, 15, 18) && analyzer.isSolid(v, true)
                    && analyzer.hasStrength(v, commonSuits(bidCodec.highestSuit(v)), false)) {
                return 14;
            }

            if (biddingLevel >= 17) {
                return 97;
            }
        } else {
            // Because && binds tighter than ||, this holds either when the first code matches and
            // this seat's bid is 14, or when the whole second chain holds.
            if (GameUtils.isOneOf(auctionCode((int) n), new int[]{203, 221, 2204}) && analyzer.getBid(n) == 14
                    || GameUtils.isOneOf(auctionCode(n - 2), new int[]{203, 221, 2204}) && analyzer.getCard(n - 2) == 14
                    && analyzer.getCard(n - 1) == 99 && analyzer.getBid(n) == 99) {

                // A pattern of 0, 3 or 4 goes to chooseOpening; 1 or 2 goes to the Landry
                // handling, which otherwise passes.
                if (GameUtils.isOneOf(patterns[bidCodec.patternIndex(v)], new int[]{0, 4})) {
                    return chooseOpening(n);
                }

                if (GameUtils.isOneOf(patterns[bidCodec.patternIndex(v)], new int[]{1, 2})) {
                    byte hand = analyzer.suitOf(n);

                    // landry
                    if (biddingLevel >= 10) {
                        if (analyzer.hasDistribution(hand, 5, 4)) {
                            setNote("Landry: 10+ HCP, at least 5-4 in major.");
                            return 20;
                        }

                        byte rank = analyzer.getSuitRank(hand, 1);

                        // Shapes are tried longest first, so the first match decides between a
                        // jump and a plain bid.
                        if (analyzer.hasDistribution(hand, rank, 7, 5, 8)) {
                            return setLevels(1, rank);
                        }
                        if (analyzer.hasDistribution(hand, rank, 6, 4, 7) && rank != 0) {
                            return setLevels(0, rank);
                        }
                        if (analyzer.hasDistribution(hand, rank, new int[]{5, 5}) && !analyzer.hasVoid(hand)
                                && !analyzer.hasSingleton(hand) && rank != 0) {
                            return setLevels(0, rank);
                        }
                        // With 16 or more and no fitting shape, 97 is returned instead of a pass.
                        if (biddingLevel >= 16) {
                            return 97;
                        }
                    }

                    // pass
                    return 99;
                }

                if (patterns[bidCodec.patternIndex(v)] == 3) {
                    return chooseOpening(n);
                }
            } else if (analyzer.getBid(n) == 14 && analyzer.isBidMade(n - 2)) {

                byte eastBid = bidCodec.toSuit(analyzer.getCard(n - 2));
                byte bid;

                if ((bid = getCompetitiveBid(n)) != -1) {
                    return bid;
                }

                // The same test applies whether preferredSuit ranks above or below eastBid; a
                // preferredSuit that is not a suit needs 12 or more and a 6-4 shape.
                if (preferredSuit != eastBid) {
                    if (bidCodec.isSuit(preferredSuit) && preferredSuit > eastBid) {
                        if (biddingLevel >= 10 && analyzer.hasDistribution(v, preferredSuit, 5, 5, 6, 3, 7, 1, 8)) {
                            return setLevels(0, preferredSuit);
                        }
                    } else if (bidCodec.isSuit(preferredSuit) && preferredSuit < eastBid) {
                        if (biddingLevel >= 10 && analyzer.hasDistribution(v, preferredSuit, 5, 5, 6, 3, 7, 1, 8)) {
                            return setLevels(0, preferredSuit);
                        }
                    } else if (biddingLevel >= 12 && analyzer.hasDistribution(v, preferredSuit, new int[]{6, 4})) {
                        return setLevels(0, preferredSuit);
                    }
                }
            }
        }

        byte bid;

        if (GameUtils.isOneOf(auctionCode((int) n), new int[]{318, 1301, 3305}) && (bid = getCompetitiveBid(n)) != -1) {
            return bid;
        }

        byte rank = analyzer.getSuitRank(v, 1);
        byte newSeat;

        if (bidCodec.getBidLevel(newSeat = setLevels(0, rank)) == 2) {
            if (biddingLevel >= 10 && analyzer.hasDistribution(v, rank, 5, 5, 6, 4, 7) && originalList.contains(rank)) {
            }
        } else if (bidCodec.getBidLevel(newSeat) == 3) {
            // At level three an 8+ card suit with honors keeps the level when distribution is 4.0
            // or more, and goes one level higher otherwise.
            if (analyzer.getSuitLength(v, rank) >= 8 && analyzer.hasHonors(v, rank, bidCodec.honors, 5)) {
                if (analyzer.getDistribution(v) >= 4.0F) {
                    return newSeat;
                }
                return setLevels(1, rank);
            }
        } else if (bidCodec.getBidLevel(newSeat) == 4 && analyzer.getSuitLength(v, rank) >= 8
                && analyzer.hasHonors(v, rank, bidCodec.honors, 5) && analyzer.getDistribution(v) <= 4.0F) {
            return newSeat;
        }

        return 99;
    }
}
