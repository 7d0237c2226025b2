package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

/**
 * Part of the bid-making engine: responses to conventional bids (Blackwood, Stayman,
 * transfers) and suit responses.
 */

public class BidChooser extends BidEvaluator {

    // Returns the chosen bid code, or -1 when no rule applies.
    private byte conventionResponse(byte p) {
        // Returns -1 when the opcode at p - 1 is not handled here, or when its branch finds no
        // bid.
        byte playerIndex = analyzer.handOf(p);
        int lastBidName = opcodeAt(p - 1);

        if (lastBidName == 205) {
            if (biddingLevel >= 8) {
                // Suits are tried in the order 2, 3, 0, 1. The first pass needs five cards and two
                // of AKQ, and the second pass repeats it with length alone, so the earliest suit
                // that qualifies wins.
                if (analyzer.suitCount(playerIndex, (byte) 2) >= 5 && analyzer.hasTopHonors(playerIndex, (byte) 2, "AKQ", 2)) {
                    return 22;
                } else if (analyzer.suitCount(playerIndex, (byte) 3) >= 5 && analyzer.hasTopHonors(playerIndex, (byte) 3, "AKQ", 2)) {
                    return 23;
                } else if (analyzer.suitCount(playerIndex, (byte) 0) >= 5 && analyzer.hasTopHonors(playerIndex, (byte) 0, "AKQ", 2)) {
                    return 30;
                } else if (analyzer.suitCount(playerIndex, (byte) 1) >= 5 && analyzer.hasTopHonors(playerIndex, (byte) 1, "AKQ", 2)) {
                    return 31;
                } else if (analyzer.matchesShape(playerIndex, true)) {
                    return 24;
                } else if (analyzer.suitCount(playerIndex, (byte) 2) >= 5) {
                    return 22;
                } else if (analyzer.suitCount(playerIndex, (byte) 3) >= 5) {
                    return 23;
                } else if (analyzer.suitCount(playerIndex, (byte) 0) >= 5) {
                    return 30;
                } else if (analyzer.suitCount(playerIndex, (byte) 1) >= 5) {
                    return 31;
                }
            }
            // Every hand below level 8, and any hand that fails all the tests above, gets 21.
            setNote("Negative or waiting.");
            return 21;

        } else if (lastBidName == 311) {
            // Either a biddingLevel of 25 or more, or 10 or more HCP, allows the jump. For
            // example, six hearts with a suit total of 9 give 32.
            if (biddingLevel >= 25 || analyzer.hcpOf(playerIndex) >= 10.0F) {
                if (analyzer.suitCount(playerIndex, (byte) 2) >= 6 && analyzer.sumOfSuits(playerIndex, new byte[] { 2 }) >= 9) {
                    return 32;
                } else if (analyzer.suitCount(playerIndex, (byte) 3) >= 6 && analyzer.sumOfSuits(playerIndex, new byte[] { 3 }) >= 9) {
                    return 33;
                }
            }
            // These checks look the hand up by seat and suit letter, while the rest of this branch
            // uses playerIndex and numeric suit codes.
            if (analyzer.countSuit(seat, 'H') >= 5 && analyzer.hasTopHonorsByLetter(seat, 'H', "AKQ", 2)) {
                return 22;
            } else if (analyzer.countSuit(seat, 'S') >= 5 && analyzer.hasTopHonorsByLetter(seat, 'S', "AKQ", 2)) {
                return 23;
            } else if (analyzer.countSuit(seat, 'C') >= 5 && analyzer.hasTopHonorsByLetter(seat, 'C', "AKQ", 2) && !analyzer.matchesShape(playerIndex, false)) {
                return 30;
            } else if (analyzer.countSuit(seat, 'D') >= 5 && analyzer.hasTopHonorsByLetter(seat, 'D', "AKQ", 2) && !analyzer.matchesShape(playerIndex, false)) {
                return 31;
            } else if (biddingLevel >= 22 && biddingLevel <= 24) {
                return 24;
            } else if (biddingLevel >= 28 && biddingLevel <= 30) {
                return 34;
            } else if (biddingLevel >= 31 && biddingLevel <= 32) {
                return 44;
            } else if (biddingLevel >= 33 && biddingLevel <= 34) {
                return 54;
            } else if (biddingLevel >= 35 && biddingLevel <= 36) {
                return 64;
            } else if (biddingLevel >= 37) {
                return 74;
            }

        } else if (lastBidName == 313) {
            // A four-card major is checked before shape, so it bids 30 even with a matching shape.
            if (analyzer.hasMajor(playerIndex, 4)) {
                setNote("!Stayman.");
                return 30;
            } else if (analyzer.matchesShape(playerIndex, false)) {
                if (GameUtils.isInRange(biddingLevel, 22, 23)) {
                    return 34;
                } else if (biddingLevel == 24) {
                    return 44;
                } else if (biddingLevel == 28) {
                    return 54;
                } else if (biddingLevel >= 29) {
                    return 74;
                }
            }
            // A hand whose shape matches but whose level is below 22, or from 25 to 27, still
            // reaches this four-card check.
            if (analyzer.hasFourCard(playerIndex, 4)) {
                setNote("!Stayman.");
                return 30;
            }

        } else if (lastBidName == 312) {
            if (hasStrength(playerIndex, bidCodec.suitOf(analyzer.lastBid(p - 1)))) {
                if (biddingLevel >= 22) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return bidFor(0, secondCode);
                }
            } else if (analyzer.matchesShape(playerIndex, false)) {
                if (GameUtils.isInRange(biddingLevel, 22, 24) && analyzer.isSafeBid((byte) 24, p)) {
                    return 24;
                } else {
                    return notrumpResponse(p);
                }
            } else {
                return bidFor(0, secondCode);
            }

        } else if (lastBidName == 631) {
            // This reads the last bid of the whole auction, not the bid at p - 1, so the four
            // sub-branches below depend on where the auction stands rather than on position p.
            if (analyzer.lastBid(analyzer.bidCount() - 1) == 22) {
                if (biddingLevel <= 3) {
                    setNote("Double negative.");
                    return 30;
                } else if (suitLengths[2] >= 3) {
                    return 32;
                } else if (suitLengths[3] >= 5) {
                    return 23;
                } else if (suitLengths[1] >= 5) {
                    return 31;
                } else if (suitLengths[0] >= 6) {
                    return 40;
                } else {
                    return 24;
                }

            } else if (analyzer.lastBid(analyzer.bidCount() - 1) == 23) {
                if (biddingLevel <= 3) {
                    setNote("Double negative.");
                    return 30;
                } else if (suitLengths[3] >= 3) {
                    return 33;
                } else if (suitLengths[2] >= 5) {
                    return 32;
                } else if (suitLengths[1] >= 5) {
                    return 31;
                } else if (suitLengths[0] >= 6) {
                    return 40;
                } else {
                    return 24;
                }

            } else if (analyzer.lastBid(analyzer.bidCount() - 1) == 30) {
                if (biddingLevel <= 3) {
                    setNote("Double negative.");
                    return 31;
                } else if (suitLengths[0] >= 4) {
                    return 40;
                } else if (suitLengths[3] >= 5) {
                    return 33;
                } else if (suitLengths[2] >= 5) {
                    return 32;
                } else if (suitLengths[1] >= 6) {
                    return 41;
                } else {
                    return 34;
                }

            } else if (analyzer.lastBid(analyzer.bidCount() - 1) == 31) {
                if (biddingLevel <= 3) {
                    setNote("Double negative.");
                    return 34;
                } else if (suitLengths[1] >= 4) {
                    return 41;
                } else if (suitLengths[3] >= 5) {
                    return 33;
                } else if (suitLengths[2] >= 5) {
                    return 32;
                } else if (suitLengths[0] >= 6) {
                    return 40;
                } else {
                    return 34;
                }
            }

        } else if (lastBidName == 632) {
            if (analyzer.lastBid(p - 1) == 24) {
                // A biddingLevel below 3 always gives 99, whatever the suit lengths.
                if (biddingLevel < 3) {
                    return 99;
                }
                else if (analyzer.suitCount(playerIndex, (byte) 3) >= 4 && analyzer.suitCount(playerIndex, (byte) 2) >= 4) {
                    setNote("Stayman.");
                    return 30;
                } else if (analyzer.suitCount(playerIndex, (byte) 2) >= 5) {
                    setNote("Transfer.");
                    return 31;
                } else if (analyzer.suitCount(playerIndex, (byte) 3) >= 5) {
                    setNote("Transfer.");
                    return 32;
                }
            }
            byte texasBid;
            // slamResponse returns -1 when it has no answer, and the method then ends with -1.
            if ((texasBid = slamResponse(p)) != -1) {
                return texasBid;
            }

        } else if (lastBidName == 634) {
            if (GameUtils.containsByte(analyzer.lastBid(p - 1), new byte[] { 44, 54 })) {
                // slamResponse's own -1 is passed straight back as "no rule applies".
                return slamResponse(p);
            } else if (analyzer.lastBid(p - 1) == 34) {
                return notrumpResponse(p);
            }

        } else if (lastBidName == 718) {
            // The candidate stays -1 when the last bid is neither 30 nor 31. It is returned only
            // when isLegal accepts it; otherwise the method ends with -1.
            byte keycardBid = -1;

            if (analyzer.lastBid(p - 1) == 30) {
                if (analyzer.suitCount(playerIndex, secondCode) >= 6) {
                    keycardBid = bidFor(0, secondCode);
                } else if (analyzer.suitCount(playerIndex, thirdCode) >= 4 && thirdCode != 0) {
                    keycardBid = bidFor(0, thirdCode);
                } else if (analyzer.suitCount(playerIndex, secondCode) >= 5) {
                    keycardBid = bidFor(0, secondCode);
                } else {
                    keycardBid = 34;
                }

            } else if (analyzer.lastBid(p - 1) == 31) {
                if (analyzer.suitCount(playerIndex, thirdCode) >= 4 && bidCodec.isSuitCode(thirdCode)) {
                    keycardBid = bidFor(0, thirdCode);
                } else if (analyzer.suitCount(playerIndex, secondCode) >= 5) {
                    keycardBid = bidFor(0, secondCode);
                } else {
                    keycardBid = 34;
                }
            }
            if (analyzer.isLegal(keycardBid)) {
                return keycardBid;
            }

        } else if (lastBidName == 723) {
            byte kc5Suit;
            if ((kc5Suit = findSuit(playerIndex)) != -1) {
                if (needsBlackwood(playerIndex, kc5Suit)) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return bidCodec.bidAt(4, kc5Suit);
                }
            } else if (needsBlackwood(playerIndex, (byte) -1)) {
                setNote("Blackwood (04123).");
                return 44;
            }
            byte raiseBid;
            // Short-circuit evaluation means raiseBid is assigned only when the suit has five or
            // more cards. isSafeBid then checks that same three-level bid.
            if (analyzer.suitCount(playerIndex, secondCode) >= 5 && analyzer.isSafeBid(raiseBid = bidCodec.bidAt(3, secondCode), p)) {
                return raiseBid;
            } else {
                return 34;
            }

        } else if (lastBidName == 722) {
            if (GameUtils.containsByte(analyzer.lastBid(p - 1), new byte[] { 44, 54 })) {
                return slamResponse(p);
            }

        } else if (lastBidName == 636) {
            byte suit2;
            if ((suit2 = findSuit(playerIndex)) != -1) {
                if (needsBlackwood(playerIndex, suit2)) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return bidCodec.bidAt(4, suit2);
                }
            } else if (bidCodec.isSuitCode(suit2 = analyzer.suitOfBid(p - 1)) && analyzer.hasShapeIn(playerIndex, suit2, new int[] { 2, 2 })) {
                if (needsBlackwood(playerIndex, suit2)) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return bidCodec.bidAt(4, suit2);
                }
            }
            byte raiseBid;
            if (analyzer.suitCount(playerIndex, secondCode) >= 5 && analyzer.isSafeBid(raiseBid = bidCodec.bidAt(3, secondCode), p)) {
                return raiseBid;
            } else {
                return 34;
            }
        }
        return -1;
    }



    /**
     * Returns the chosen bid code, or -1. Each guard below rejects the position in turn, so every
     * one of them must pass before a suit response is considered.
     */
    private byte suitResponse(byte p) {
        byte indexInt = analyzer.handOf(p);
        int lastBidName = opcodeAt(p - 1);
        byte lastInt = analyzer.lastBid(p - 1);

        // The hand makes no suit response once its seat has already bid 99 before p.
        if (analyzer.containsBid(bidCodec.toSeat(indexInt), p - 1, new byte[] { 99 }))
            return -1;
        if (analyzer.currentHand() != indexInt) return -1;
        if (!analyzer.isOpened(p - 1)) return -1;
        if (analyzer.bidLevel(p - 1) != 2) return -1;
        if (bidCodec.isForcing(analyzer.lastBid(p - 5))) return -1;
        if (handLength(bidCodec.toSeat(indexInt), analyzer.suitOfBid(p - 1)) < 4) return -1;

        LinkedList oppSuits;
        // An empty list of suits bid from p - 2 means there is nothing to respond to.
        if ((oppSuits = analyzer.suitsBidBy(p - 2, (byte) 0)).size() == 0) return -1;
        if (!oppSuits.contains(bidCodec.suitOf(analyzer.lastBid(p - 1)))) return -1;

        LinkedList responderSuits = analyzer.suitsShown(p, (byte) 2);

        // This applies only after one of these three opcodes, with bid 14 at p - 3. The partner's
        // suit needs four cards, while the suit bid at p - 5 needs only three.
        if (GameUtils.containsInt(lastBidName, new int[] { 707, 710, 711 }) && analyzer.lastBid(p - 3) == 14) {
            byte kc5Suit;
            byte suit2;

            if (bidCodec.isSuitCode(kc5Suit = bidCodec.suitOf(lastInt)) && analyzer.suitCount(indexInt, kc5Suit) >= 4) {
                return bidFor(0, kc5Suit);
            } else if (bidCodec.isSuitCode(suit2 = analyzer.suitOfBid(p - 5)) && analyzer.suitCount(indexInt, suit2) >= 3) {
                return bidFor(0, suit2);
            }
        }

        if (analyzer.isFitKnown()) {
            byte chosenBid;
            byte suit2;

            // Only a -1 from findSuit leads to the responses below. Any other result falls through
            // to the final -1.
            if ((chosenBid = findSuit(indexInt)) == -1) {
                if (analyzer.hasSuitIn(indexInt, responderSuits, false)) {
                    return bidFor(0, (byte) 4);
                }

                // The first responder suit in list order with four or more cards is chosen.
                for (int s = 0; s < responderSuits.size(); s++) {
                    if (analyzer.suitCount(indexInt, (Byte) responderSuits.get(s)) >= 4) {
                        return bidFor(0, ((Byte) responderSuits.get(s)).byteValue());
                    }
                }
                if ((suit2 = findSuitAt(indexInt, 7)) != -1) {
                    return bidFor(0, suit2);
                } else {
                    return bidFor(0, secondCode);
                }
            }
        } else {
            // When no fit is known, the analyzer is reset to p and no bid is made.
            analyzer.resetTo(p);
        }
        return -1;

    }

}
