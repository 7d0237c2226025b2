package bridge.bidding;
import app.GameUtils;
import java.util.LinkedList;

/**
 * Each chooser returns a call code, or -1 when none of its rules applies.
 */
public class BidChooser extends BidEvaluator {

    /**
     * This returns -1 for a limited hand and when no rule fires. Every rule that fires returns 97.
     */
    private byte getCompetitiveBid(byte seat) {
        LinkedList<Byte> oppSuits = handAnalyzer.unbidSuits(seat, (byte) 1);
        byte cards = handAnalyzer.playerOf(seat);
        if (handAnalyzer.isLimited(cards)) {
            return -1;
        }

        // Despite its name, pairedSuit holds the last contract bid code, and pairedRank is that
        // bid's level.
        byte pairedSuit = handAnalyzer.lastContractBid(seat);
        byte pairedRank = bidCodec.levelOf(pairedSuit);
        // With three unbid suits, remainingSuit gives the one left over. get(0) to get(2) are then
        // valid.
        if (oppSuits.size() == 3) {
            if (pairedRank >= 3 || pairedSuit >= 23) {
                return -1;
            }

            byte bridgeSuit = bidCodec.remainingSuit(oppSuits.get(0), oppSuits.get(1), oppSuits.get(2));
            if (biddingLevel >= 12 && bidCodec.isMinor(bridgeSuit)
                    && handAnalyzer.hasLengths(cards, 4, 4)
                    && handAnalyzer.cardCount(cards, bidCodec.otherSuitOfKind(bridgeSuit)) >= 3) {
                return 97;
            }

            if (biddingLevel >= 12 && handAnalyzer.cardCount(cards, bridgeSuit) <= 1 && handAnalyzer.isTakeoutShape(cards)) {
                return 97;
            }

            if (handAnalyzer.previousBid(seat) == 14 && biddingLevel >= 12
                    && handAnalyzer.shapeOf(cards).equals("5-4-3-1")
                    && handAnalyzer.hasHoldingIn(cards, bridgeSuit, true)) {
                return 97;
            }

            if (biddingLevel >= 17 && handAnalyzer.cardCount(cards, secondCode) >= 5 && secondCode != bridgeSuit) {
                return 97;
            }

            if (biddingLevel >= 17 && handAnalyzer.cardCount(cards, thirdCode) >= 5 && thirdCode != bridgeSuit) {
                return 97;
            }

            if (biddingLevel >= 17 && handAnalyzer.cardCount(cards, bridgeSuit) == 2
                    && suitName.equals("4-4-3-2")) {
                return 97;
            }
        }

        // This is checked after the three-suit block falls through, and also with two unbid suits.
        if (GameUtils.containsInt(oppSuits.size(), new int[]{2, 3}) && biddingLevel >= 19
                && handAnalyzer.isBalanced(cards, true)) {
            return 97;
        }

        return -1;
    }

    private byte getResponseBid(byte seat) {
        int i = 0;
        int j = 0;
        byte bid = -1;
        byte cards = handAnalyzer.playerOf(seat);
        byte clearSuit;
        // clearSuit starts as the call at seat - 3 but is reused below as a scratch suit. Only
        // partnerSuit keeps the original call's suit.
        byte partnerSuit = bidCodec.suitOf(clearSuit = handAnalyzer.callAt(seat - 3));
        String handShape = handAnalyzer.shapeOf(cards);
        byte lastSuit = bidCodec.suitOf(handAnalyzer.callAt(seat - 4));
        byte partnerLast = bidCodec.suitOf(handAnalyzer.callAt(seat - 1));
        byte thirdLast = bidCodec.suitOf(handAnalyzer.callAt(seat - 2));
        byte oppBid;
        byte oppSuit = bidCodec.suitOf(oppBid = handAnalyzer.previousBid(seat));
        LinkedList<Byte> oppSuits = handAnalyzer.unbidSuits(seat, (byte) 1);
        if (bidAt(seat - 1) == 401) {
            if (bidCodec.isContractBid(oppBid)) {
                // The two tests on seat - 4 cancel out, so this branch runs exactly when seat - 4
                // passed and seat - 2 is active. Every other case goes to the else branch.
                if (handAnalyzer.isPassAt(seat - 4)
                        && (!handAnalyzer.isPassAt(seat - 4) || handAnalyzer.isActiveAt(seat - 2))) {
                    byte reserve;
                    byte makeLevel1;
                    byte makeLevel2;
                    // The loop tries the first and second longest suits, skipping any suit named
                    // at seat - 4, at seat - 2, or by the opponent. A jump needs five cards at
                    // level 10 or more. A plain bid needs four. Both are capped at level 3.
                    for (int k = 1; k <= 2; ++k) {
                        reserve = handAnalyzer.longestSuit(cards, k);
                        if (reserve != lastSuit && reserve != thirdLast && reserve != oppSuit) {
                            if (biddingLevel >= 10 && handAnalyzer.cardCount(cards, reserve) >= 5
                                    && bidCodec.levelOf(makeLevel1 = chooseBidFor(1, reserve)) <= 3) {
                                return makeLevel1;
                            }
                            if ((biddingLevel >= 6
                                    || bidCodec.evaluate(handAnalyzer.hands[cards]) <= 9.0F)
                                    && handAnalyzer.cardCount(cards, reserve) >= 4
                                    && bidCodec.levelOf(makeLevel2 = chooseBidFor(0, reserve)) <= 3) {
                                return makeLevel2;
                            }
                        }
                    }
                } else {
                    byte partnerBid = !handAnalyzer.isPassAt(seat - 4) ? thirdLast : lastSuit;
                    if (biddingLevel >= 13
                            || (biddingLevel >= 10 && handAnalyzer.coversSuits(cards, oppSuits) && oppSuits.size() >= 2)) {
                        printLine("Cuebid.");
                        return chooseBidFor(0, partnerBid);
                    }

                    // partnerBid is reassigned on each pass. After the loop it holds the last suit
                    // in oppSuits, or the value from line 98 if the list is empty. The stopper
                    // test at line 133 uses that value.
                    for (byte s : oppSuits) {
                        partnerBid = s;
                        if (bidCodec.isMajor(partnerBid)) {
                            for (int k = 6; k >= 4; k--) {
                                if (handAnalyzer.cardCount(cards, partnerBid) >= k) {
                                    if (biddingLevel >= 10 && bidCodec.levelOf(bid = chooseBidFor(1, partnerBid)) <= 3) {
                                        return bid;
                                    } else if (biddingLevel >= 6 && handAnalyzer.pointsOf(cards) <= 9.0F
                                            && bidCodec.levelOf(bid = chooseBidFor(0, partnerBid)) <= 3) {
                                        return bid;
                                    }
                                }
                            }
                        }
                        if (bidCodec.isMinor(partnerBid)) {
                            for (int k = 6; k >= 4; k--) {
                                if (handAnalyzer.cardCount(cards, partnerBid) >= k) {
                                    if (biddingLevel >= 10 && bidCodec.levelOf(bid = chooseBidFor(1, partnerBid)) <= 3) {
                                        return bid;
                                    } else if (biddingLevel >= 6 && handAnalyzer.pointsOf(cards) <= 9.0F
                                            && bidCodec.levelOf(bid = chooseBidFor(0, partnerBid)) <= 3) {
                                        return bid;
                                    }
                                }
                            }
                        }
                    }

                    // Both suits need three cards and a stopper in their related suit. The bid
                    // then steps down from 34 to 24, and finally to chooseBidFor capped at level
                    // 2.
                    if (bidCodec.isSuit(oppSuit) && handAnalyzer.cardCount(cards, oppSuit) >= 3
                            && handAnalyzer.hasStopper(cards, bidCodec.relatedSuit(oppSuit), true)
                            && handAnalyzer.cardCount(cards, partnerBid) >= 3
                            && handAnalyzer.hasStopper(cards, bidCodec.relatedSuit(partnerBid), true)) {
                        if (biddingLevel >= 13 && handAnalyzer.isLegal((byte) 34)) {
                            return 34;
                        }
                        if (biddingLevel >= 11 && handAnalyzer.isLegal((byte) 24)) {
                            return 24;
                        }
                        if (bidCodec.levelOf(bid = chooseBidFor(0, (byte) 4)) <= 2) {
                            return bid;
                        }
                    }
                }

                if (biddingLevel >= 10 && bidCodec.isSuit(oppSuit)
                        && handAnalyzer.cardCount(currentPlayer, oppSuit) >= 5
                        && bidCodec.levelOf(oppSuit) >= 2) {
                    return 97;
                }

                // This branch always returns. The rest of the 401 handling below runs only when
                // oppBid is not a contract bid.
                return 99;
            }

            // If nothing here returns, the general rules at line 176 still apply.
            if (bidAt(seat - 2) == 512) {
                for (byte h : oppSuits) {
                    if (bidCodec.isMajor(h) && handAnalyzer.cardCount(cards, h) >= 4) {
                        return chooseBidFor(0, h);
                    }
                }

                // && binds tighter than ||. This reads as a major longer than suitLength, or a
                // minor of five or more cards.
                if (bidCodec.isMajor(partnerSuit)
                        && handAnalyzer.cardCount(cards, partnerSuit) > this.suitLength(cards, partnerSuit)
                        || bidCodec.isMinor(partnerSuit) && handAnalyzer.cardCount(cards, partnerSuit) >= 5) {
                    return chooseBidFor(0, partnerSuit);
                }

                if (handAnalyzer.hasStopper(cards, thirdLast, true)) {
                    return chooseBidFor(0, (byte) 4);
                }
            }

            // This is true when seat - 4 bid or seat - 2 is inactive. If it is false, control
            // drops to the secondCode and thirdCode fallbacks at line 254.
            if (!handAnalyzer.isPassAt(seat - 4)
                    || (handAnalyzer.isPassAt(seat - 4) && !handAnalyzer.isActiveAt(seat - 2))) {
                byte partnerBid = !handAnalyzer.isPassAt(seat - 4) ? thirdLast : lastSuit;
                // containsInt matches only the exact values 13 and 16, not the range between them.
                // Levels 14 and 15 skip this rule.
                if (GameUtils.containsInt(biddingLevel, new int[]{13, 16}) && handAnalyzer.isBalanced(cards, false)
                        && !handAnalyzer.isSemiBalanced(cards) && handAnalyzer.hasStopper(cards, partnerBid, true)) {
                    return 34;
                }
                if (biddingLevel >= 13) {
                    return chooseBidFor(0, partnerBid);
                }

                if (biddingLevel >= 10 && handAnalyzer.cardCount(cards, partnerBid) <= 2
                        && "5-4-4-0,4-4-4-1,4-4-3-2".contains(handShape)) {
                    return chooseBidFor(0, partnerBid);
                }

                // This is checked before the 6 to 10 rule. A level-10 hand meeting both gets 24.
                if (GameUtils.isInRange(biddingLevel, 10, 12) && handAnalyzer.isBalanced(cards, false)
                        && !handAnalyzer.isSemiBalanced(cards) && handAnalyzer.hasStopper(cards, partnerBid, true)) {
                    return 24;
                }

                if (GameUtils.isInRange(biddingLevel, 6, 10) && handAnalyzer.isBalanced(cards, true) && (secondCode == partnerBid)
                        && handAnalyzer.hasStopper(cards, partnerBid, false) && handAnalyzer.isLegalAt((byte) 14, seat)) {
                    return 14;
                }

                // If the preferred suit was already bid, its alternate is tried. The contains
                // checks still guard both uses, since the alternate may be bid too.
                clearSuit = handAnalyzer.preferredSuit(cards);
                if (!oppSuits.contains(clearSuit)) {
                    clearSuit = bidCodec.alternateSuit(clearSuit);
                }

                if (handAnalyzer.cardCount(cards, clearSuit) >= 5 && oppSuits.contains(clearSuit)) {
                    if (biddingLevel >= 12) {
                        // The four-level bid is used only if legal. Otherwise a level of 10 or
                        // more falls to the jump below.
                        byte tmp = bidCodec.makeBid(4, clearSuit);
                        if (handAnalyzer.isLegal(tmp)) {
                            return tmp;
                        }
                    }
                    if (biddingLevel >= 10) {
                        return chooseBidFor(1, clearSuit);
                    }
                }

                if (handAnalyzer.cardCount(cards, clearSuit) >= 4 && oppSuits.contains(clearSuit)) {
                    if (biddingLevel >= 10) {
                        return chooseBidFor(1, clearSuit);
                    } else {
                        return chooseBidFor(0, clearSuit);
                    }
                }

                if (bidCodec.isSuit(clearSuit = handAnalyzer.bestSuitAmong(cards, oppSuits))
                        && handAnalyzer.cardCount(cards, clearSuit) >= 4) {
                    if (biddingLevel >= 10) {
                        return chooseBidFor(1, clearSuit);
                    } else {
                        return chooseBidFor(0, clearSuit);
                    }
                }

                for(byte os : oppSuits) {
                    if (!bidCodec.isMajor(os) && handAnalyzer.cardCount(cards, os) >= 3) {
                        return chooseBidFor(0, os);
                    }
                }

                // This returns whenever secondCode differs from partnerBid. Lines 246 to 251
                // therefore only run when the two are equal.
                if(secondCode != partnerBid) {
                    return chooseBidFor(0, secondCode);
                }

                if (biddingLevel >= 6 && handAnalyzer.isBalanced(cards, false)
                        && handAnalyzer.hasHonors(cards, partnerBid, bidCodec.topHonors, 2)
                        && handAnalyzer.isLegal((byte) 14)) {
                    return 14;
                }
                return chooseBidFor(0, thirdCode);
            }

            if ((secondCode != lastSuit) && (secondCode != thirdLast)) {
                if (biddingLevel >= 10 && handAnalyzer.cardCount(currentPlayer, secondCode) >= 5) {
                    return chooseBidFor(1, secondCode);
                }

                return chooseBidFor(0, secondCode);
            }

            // thirdCode is bid only when secondCode was already named by seat - 4 or seat - 2.
            if ((thirdCode != lastSuit) && (thirdCode != thirdLast)) {
                if (biddingLevel >= 10 && handAnalyzer.cardCount(currentPlayer, secondCode) >= 5) {
                    return chooseBidFor(1, thirdCode);
                }

                return chooseBidFor(0, thirdCode);
            }
        } else if (bidAt(seat - 1) == 531) {
            clearSuit = handAnalyzer.preferredSuit(cards);
            if (!this.isWeakFor(cards, clearSuit) && handAnalyzer.cardCount(cards, clearSuit) >= 5) {
                if (this.hasGrandSlam(cards, clearSuit) && handAnalyzer.isLegalAt((byte) 44, seat)) {
                    printLine("Blackwood (04123).");
                    return 44;
                }

                if (this.isSlamOk(cards, clearSuit) && handAnalyzer.isLegalAt(bidCodec.makeBid(4, clearSuit), seat)) {
                    return bidCodec.makeBid(4, clearSuit);
                }
            }

            // This is reached only when the slam tries above did not return.
            if (!this.isWeakFor(cards, clearSuit = handAnalyzer.longestSuit(cards, 1))
                    && handAnalyzer.hasPattern(cards, clearSuit, 7, 6, 6, 7)) {
                return chooseBidFor(0, clearSuit);
            }

            // Only when this seat did not pass. Otherwise control drops to the checks after the
            // branch chain.
            if (!handAnalyzer.isPassAt((int) seat)) {
                clearSuit = handAnalyzer.preferredSuit(cards);
                if (!this.isWeakFor(cards, clearSuit)
                        && handAnalyzer.cardCount(cards, clearSuit) >= 4) {
                    return chooseBidFor(0, clearSuit);
                }

                clearSuit = handAnalyzer.longestSuit(cards, 1);
                if (!this.isWeakFor(cards, clearSuit)
                        && handAnalyzer.cardCount(cards, clearSuit) >= 3) {
                    return chooseBidFor(0, clearSuit);
                }

                if (handAnalyzer.matchesLengths(cards, thirdLast, new int[]{5, 3})) {
                    return 99;
                }

                if (biddingLevel >= 12 && handAnalyzer.hasStopper(cards, thirdLast, true)) {
                    return 34;
                }

                return chooseBidFor(0, handAnalyzer.longestSuit(cards, 2));
            }
        } else if (GameUtils.containsInt(bidAt(seat - 1), new int[]{402, 403})) {
            // After a natural contract bid by the opponent, this block always returns.
            if (bidCodec.isContractBid(oppBid) && bidCodec.isNaturalBid(oppBid)) {
                if (bidCodec.isForcingBid(oppBid) && this.biddingLevel >= 18) {
                    return 97;
                }

                if (this.biddingLevel >= 17 && handAnalyzer.cardCount(cards, oppSuit) >= 4) {
                    return 97;
                }

                return 99;
            }

            if (this.biddingLevel >= 21 && bidCodec.isSuit(partnerLast)
                    && handAnalyzer.matchesLengths(cards, partnerLast, new int[]{5, 5})
                    && handAnalyzer.pointsOf(cards) <= 3.0F) {
                // 74 marks that no cue bid has been found. Each later candidate replaces runs only
                // if chooseBidFor gives a smaller code, so runs ends as the smallest code among
                // the eligible suits. It is returned only if it changed and its level is at most
                // 3.
                byte runs = 74;
                // The first candidate is assigned without comparing, since runs still holds the 74
                // marker.
                if (bidCodec.isSuit(oppSuit) && oppSuit != partnerLast) {
                    runs = chooseBidFor(0, oppSuit);
                }

                if (bidCodec.isSuit(lastSuit) && lastSuit != partnerLast && runs > chooseBidFor(0, lastSuit)) {
                    runs = chooseBidFor(0, lastSuit);
                }

                if (bidCodec.isSuit(thirdLast) && thirdLast != partnerLast && runs > chooseBidFor(0, thirdLast)) {
                    runs = chooseBidFor(0, thirdLast);
                }

                if (runs != 74 && bidCodec.levelOf(runs) <= 3) {
                    this.printLine("Cuebid: slam interst");
                    return runs;
                }
            }

            // Every bidding level from 12 to 16 returns inside this block. The rules below apply
            // only outside that range.
            if (GameUtils.isInRange(this.biddingLevel, 12, 16)) {
                if ((handAnalyzer.isPassAt(seat - 2) || handAnalyzer.isPassAt((int) seat))
                        && bidCodec.isSuit(partnerLast) && handAnalyzer.cardCount(cards, partnerLast) >= 4
                        && bidCodec.levelOf(bid = chooseBidFor(0, partnerLast)) <= 3) {
                    return bid;
                } else {
                    return 99;
                }
            }

            // Unlike the levelOf checks elsewhere, this compares the bid code itself against
            // maxBidFor.
            if (GameUtils.isInRange(this.biddingLevel, 17, 18) && bidCodec.isSuit(partnerLast) && handAnalyzer.cardCount(currentPlayer, partnerLast) >= 4 && (bid = chooseBidFor(0, partnerLast)) <= bidCodec.maxBidFor(partnerLast)) {
                return bid;
            }

            if (GameUtils.isInRange(this.biddingLevel, 19, 21) && bidCodec.isSuit(partnerLast) && handAnalyzer.cardCount(currentPlayer, partnerLast) >= 4 && bidCodec.isMajor(partnerLast) && (bid = chooseBidFor(1, partnerLast)) <= bidCodec.maxBidFor(partnerLast)) {
                return bid;
            }

            // suitCounts is indexed by player, then suit. The suit must be held four or more times
            // by neither opponent.
            if (GameUtils.isInRange(this.biddingLevel, 17, 20) && handAnalyzer.cardCount(currentPlayer, secondCode) >= 5 && secondCode != partnerLast && this.suitCounts[bidCodec.leftOpponentOf(currentPlayer)][secondCode] < 4 && this.suitCounts[bidCodec.rightOpponentOf(currentPlayer)][secondCode] < 4 && (bid = chooseBidFor(0, secondCode)) <= bidCodec.maxBidFor(secondCode)) {
                return bid;
            }

            if (GameUtils.isInRange(this.biddingLevel, 17, 20) && handAnalyzer.cardCount(currentPlayer, secondCode) >= 6 && handAnalyzer.hasHonors(currentPlayer, secondCode, "AKQ", 2) && secondCode != partnerLast && this.suitCounts[bidCodec.leftOpponentOf(currentPlayer)][secondCode] < 4 && this.suitCounts[bidCodec.rightOpponentOf(currentPlayer)][secondCode] < 4 && (bid = chooseBidFor(1, secondCode)) <= bidCodec.maxBidFor(secondCode)) {
                return bid;
            }

            if (GameUtils.isInRange(this.biddingLevel, 18, 19) && handAnalyzer.isBalanced(cards, false) && handAnalyzer.isLegal((byte) 14)) {
                return 14;
            }

            if (GameUtils.isInRange(this.biddingLevel, 19, 21) && handAnalyzer.isBalanced(cards, false) && (bid = chooseBidFor(0, (byte) 4)) == 24) {
                return bid;
            }

            if (GameUtils.isInRange(this.biddingLevel, 21, 22) && handAnalyzer.isBalanced(cards, false) && (bid = chooseBidFor(1, (byte) 4)) == 24) {
                return bid;
            }

            if (GameUtils.isInRange(this.biddingLevel, 19, 21) && bidCodec.isSuit(partnerLast) && handAnalyzer.cardCount(currentPlayer, partnerLast) >= 4 && bidCodec.isMinor(partnerLast) && (bid = chooseBidFor(1, partnerLast)) <= bidCodec.maxBidFor(partnerLast)) {
                return bid;
            }

            // These rules repeat the ranges tried above, but only when 14 is legal at this seat.
            // At level 20, five points or fewer gives 24, otherwise 14.
            if (handAnalyzer.isLegalAt((byte) 14, seat)) {
                if (GameUtils.isInRange(this.biddingLevel, 18, 19)) {
                    return 14;
                }

                if (GameUtils.isInRange(this.biddingLevel, 21, 22)) {
                    return 24;
                }

                if (this.biddingLevel == 20) {
                    if (handAnalyzer.pointsOf(cards) <= 5.0F) {
                        return 24;
                    }

                    return 14;
                }
            } else if (handAnalyzer.isLegalAt((byte) 24, seat) && GameUtils.isInRange(this.biddingLevel, 19, 21)) {
                return 24;
            }

            return 99;
        } else if (bidAt(seat - 1) == 405) {
            // Without strength in a major, only a five-card unbid suit at level 17 or more is bid,
            // at the three level.
            if (this.hasStrength(cards, partnerLast) && bidCodec.isMajor(partnerLast)) {
                if (this.hasGrandSlam(cards, partnerLast) && handAnalyzer.isLegal((byte) 44)) {
                    printLine("Blackwood (04123).");
                    return 44;
                }

                if (this.isSlamOk(cards, partnerLast) && handAnalyzer.isLegalAt(bidCodec.makeBid(4, partnerLast), seat)) {
                    return bidCodec.makeBid(4, partnerLast);
                }

                if (this.isGrandSlamCandidate(cards, partnerLast) && handAnalyzer.isLegalAt(bidCodec.makeBid(3, partnerLast), seat)) {
                    return bidCodec.makeBid(3, partnerLast);
                }

                return 99;
            } else {
                if (this.biddingLevel >= 17) {
                    for(int k = 0; k < oppSuits.size(); ++k) {
                        if (handAnalyzer.cardCount(cards, oppSuits.get(k)) >= 5 && handAnalyzer.isLegalAt(bidCodec.makeBid(3, oppSuits.get(k)), seat)) {
                            return bidCodec.makeBid(3, oppSuits.get(k));
                        }
                    }
                }
            }
        } else if (bidAt(seat - 1) == 406) {
            if (bidCodec.isContractBid(oppBid) && bidCodec.isNaturalBid(oppBid)) {
                // The threshold applies to biddingLevel plus the bidAt value for the partner of
                // cards, not to biddingLevel alone.
                if (bidCodec.isForcingBid(oppBid) && this.biddingLevel + bidAt(bidCodec.partnerOf(cards)) >= 18) {
                    return 97;
                }

                if (this.biddingLevel + bidAt(bidCodec.partnerOf(cards)) >= 17 && handAnalyzer.cardCount(cards, oppSuit) >= 4) {
                    return 97;
                }
            }

            if (this.biddingLevel >= 17 && handAnalyzer.cardCount(cards, secondCode) >= 5 && !this.isWeakFor(cards, secondCode)) {
                return chooseBidFor(1, secondCode);
            } else {
                // If both suits are weak, bid keeps its initial -1 going into the comparison
                // below.
                if (!this.isWeakFor(cards, secondCode)) {
                    bid = chooseBidFor(0, secondCode);
                } else if (!this.isWeakFor(cards, thirdCode)) {
                    bid = chooseBidFor(0, thirdCode);
                }

                return bid > bidCodec.maxBidFor(bidCodec.suitOf(bid)) ? 99 : bid;
            }
        } else if (bidAt(seat - 1) == 418) {
            if (handAnalyzer.isPassAt((int) seat)) {
                return 99;
            }

            // Prefer the longest suit that neither opponent holds four cards in.
            for(int k = 1; k <= 4; ++k) {
                byte suit = handAnalyzer.longestSuit(cards, k);
                if (this.suitLength(bidCodec.leftOpponentOf(cards), suit) < 4 && this.suitLength(bidCodec.rightOpponentOf(cards), suit) < 4) {
                    return chooseBidFor(0, suit);
                }
            }

            return 99;
        } else if (bidAt(seat - 1) == 417) {
            oppSuits = handAnalyzer.unbidSuits(seat, (byte) 1);
            if (!bidCodec.isContractBid(oppBid)) {
                if (biddingLevel >= 4) {
                    // suitWithLength returns -1 when no unbid suit has four cards. In that case
                    // the jump in partnerSuit is used.
                    bid = handAnalyzer.suitWithLength(cards, oppSuits, 4);
                    if (bid != -1) {
                        return chooseBidFor(0, bid);
                    } else {
                        return chooseBidFor(1, partnerSuit);
                    }
                } else {
                    return chooseBidFor(0, partnerSuit);
                }
            }
        } else if (bidAt(seat - 1) == 414) {
            oppSuits = handAnalyzer.unbidSuits(seat, (byte) 1);
            if (!bidCodec.isContractBid(oppBid)) {
                bid = handAnalyzer.suitWithLength(cards, oppSuits, 5);
                if (bid != -1) {
                    return chooseBidFor(0, bid);
                } else if (this.biddingLevel <= 5) {
                    return 99;
                } else {
                    // Levels up to 5 are handled above. Exactly 6 gives 24, and 7 or more gives
                    // 34.
                    return (byte) (this.biddingLevel == 6 ? 24 : 34);
                }
            }
        }

        // Any branch above that did not return falls through to here, whatever the call at seat -
        // 1 was.
        if (bidAt(seat - 1) == 433 && !handAnalyzer.isPassAt(seat - 1) && bidAt(seat - 3) == 825 && handAnalyzer.callAt(seat - 3) == 20) {
            clearSuit = handAnalyzer.longestSuit(cards, 1);
            if(bidCodec.suitOf(handAnalyzer.callAt(seat - 2)) != clearSuit) {
                return chooseBidFor(0, clearSuit);
            }
            return 99;
        }
        // This looks back nine calls. It only applies when the calls at seat - 5 and seat - 1 were
        // both suit bids.
        if (bidAt(seat - 9) == 401 && (handAnalyzer.isSuitBidAt(seat - 5) && handAnalyzer.isSuitBidAt(seat - 1))) {
            byte b = chooseSuitFor(cards, handAnalyzer.suitAt(seat - 5), handAnalyzer.suitAt(seat - 1), 6);
            if (bidCodec.isSuit(b) && b != handAnalyzer.suitAt(seat - 1)) {
                return chooseBidFor(0, b);
            }
        }
        return -1;
    }

    private byte getUnusual2NTBid(byte seat) {
        byte cards = handAnalyzer.playerOf(seat);
        byte first;
        // String.matches must match the whole text. Only a one-level suit bid, or a pass in the
        // second form, qualifies.
        if ((handAnalyzer.isDirectSeat(seat) && bidCodec.bidText(handAnalyzer.previousBid(seat)).matches("1[SHDC]"))
                || (handAnalyzer.isOpenedAt(seat - 2) && handAnalyzer.callAt(seat - 1) == (byte) 99 && bidCodec.bidText(handAnalyzer.previousBid(seat)).matches("P|1[SHDC]"))) {
            // get(0) and get(1) require at least two unbid suits. LinkedList.get throws if fewer
            // are returned.
            LinkedList<Byte> oppSuits = handAnalyzer.unbidSuits(seat, (byte) 0);
            first = oppSuits.get(0);
            // Levels 11 to 16 are excluded, so only the low and high ranges reach the 2NT.
            if (handAnalyzer.cardCount(cards, first) >= 5 && handAnalyzer.cardCount(cards, oppSuits.get(1)) >= 5
                    && (this.biddingLevel <= 10 || this.biddingLevel >= 17)
                    && handAnalyzer.pointsOf(cards) <= (handAnalyzer.shortSuit(cards) == (byte) -1 ? 7 : 6)) {
                printLine("!Unusual 2NT: 6-10 or 17+ HCP, at least 5-5 in lower-ranking unbid suits.");
                return 24;
            }
        }

        byte partnerBid;
        // oppSuits here is taken from seat - 2's point of view, not this seat's.
        if (bidAt(seat - 1) == 863) {
            LinkedList<Byte> oppSuits = handAnalyzer.unbidSuitsAt(seat - 2, (byte) 0);
            // When the seat did not pass, the four-level major is returned without a legality
            // check. The passed-seat path below checks isLegalAt first.
            if (!handAnalyzer.isPassAt((int) seat)) {
                partnerBid = handAnalyzer.betterSuit(cards, oppSuits.get(0), oppSuits.get(1));
                if (bidCodec.isMajor(partnerBid) && handAnalyzer.cardCount(cards, partnerBid) >= 3
                        && handAnalyzer.pointsOf(cards) <= 7.0F) {
                    return bidCodec.makeBid(4, partnerBid);
                } else {
                    return chooseBidFor(0, partnerBid);
                }
            } else if (bidCodec.isMajor(partnerBid = handAnalyzer.betterSuit(cards, oppSuits.get(0), oppSuits.get(1)))
                    && handAnalyzer.cardCount(cards, partnerBid) >= 3 && handAnalyzer.pointsOf(cards) <= 7.0F
                    && handAnalyzer.isLegalAt(first = bidCodec.makeBid(4, partnerBid), seat)) {
                return first;
            } else if (bidCodec.levelOf(first = chooseBidFor(0, partnerBid)) == 3) {
                return first;
            }

            return 99;
        }
        return -1;
    }
}
