package bridge.bidding;

import app.GameUtils;

/**
 * Chooses calls by matching the score recorded for the previous call against fixed rule blocks.
 * The first block that returns decides, and -1 means no rule applied.
 */
public class BidChooser extends BidEvaluator {

    /**
     * Selects a bid for the next seat from the convention recorded for the
     * previous call, or -1 when no rule applies.
     */
    private byte nextBid(byte bid) {
        byte hand = HandAnalyzer.handOf(bid);
        byte partnerCode = HandAnalyzer.codeAt(bid - 1);
        byte suit = BidCodec.suitOf(partnerCode);
        byte currentState = HandAnalyzer.currentCode(bid);

        // #region Initial bids
        if (getScore(bid - 1) == 801 || getScore(bid - 1) == 1801 || (getScore(bid - 1) == 2801 && partnerCode == 20)) {
            // States 99 and 97 are treated alike. Suit 2 is preferred over suit 3 when both have
            // four or more cards.
            if (GameUtils.containsByte(currentState, new byte[]{99, 97})) {

                // Choose 4-card major.
                if (HandAnalyzer.suitCount(hand, (byte) 2) >= 4) {
                    return 22;
                } else if (HandAnalyzer.suitCount(hand, (byte) 3) >= 4) {
                    return 23;
                } else {
                    return 21;
                }
            }

            if (currentState == 21) {
                if (HandAnalyzer.suitLength(seat, 'H') >= 4) {
                    return 22;
                } else if (HandAnalyzer.suitLength(seat, 'S') >= 4) {
                    return 23;
                } else {
                    return 98;
                }
            }

            if (currentState == 22) {
                if (HandAnalyzer.suitLength(seat, 'H') >= 4) {
                    return 97;
                } else if (HandAnalyzer.suitLength(seat, 'S') >= 4) {
                    return 23;
                } else {
                    return 99;
                }
            }

            if (currentState == 23) {
                if (HandAnalyzer.suitLength(seat, 'S') >= 4) {
                    return 97;
                } else {
                    return 99;
                }
            }
        }

        // Skipped entirely when the auction is competitive. Only partner codes 31, 32 and 33 are
        // handled, and others fall through.
        if (GameUtils.containsInt(getScore(bid - 1), new int[]{847, 1828}) && !HandAnalyzer.isCompetitive(bid)) {

            // 5-5 in suits 2 and 3 satisfies the first test and gives 32. Without either 5-4
            // pattern, chooseLevelBid decides, and its -1 maps to 34.
            if (partnerCode == 31) {
                if (HandAnalyzer.suitCount(hand, (byte) 2) >= 5 && HandAnalyzer.suitCount(hand, (byte) 3) >= 4) {
                    return 32;
                } else if (HandAnalyzer.suitCount(hand, (byte) 3) >= 5 && HandAnalyzer.suitCount(hand, (byte) 2) >= 4) {
                    return 33;
                }
                byte levelBid = chooseLevelBid(bid);
                if (levelBid != -1) {
                    return levelBid;
                } else {
                    return 34;
                }
            }

            if (partnerCode == 32) {
                if (HandAnalyzer.suitCount(seat, (byte) 2) >= 4) {

                    // Show stoppers.
                    if (!hasSuitStop(hand, (byte) 2) && computeStrength(bid, hand) <  12) {
                        return 42;
                    } else {
                        // Every 44 in this block is paired with the same note. setNote runs before
                        // the return so the note belongs to this call.
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                } else if (HandAnalyzer.suitCount(seat, (byte) 3) >= 5) {
                    return 33;
                } else if (hasBidAtLevel(hand, (byte) -1, 33)) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return 34;
                }
            }

            if (partnerCode == 33) {
                if (HandAnalyzer.suitCount(seat, (byte) 3) >= 4) {

                    // Show stoppers.
                    if (!hasSuitStop(hand, (byte) 3) && computeStrength(bid, hand) < 12) {
                        return 43;
                    } else {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                } else if (HandAnalyzer.suitCount(seat, (byte) 2) >= 5) {
                    return 42;
                } else if (hasBidAtLevel(hand, (byte) -1, 33)) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return 34;
                }
            }
        }

        // With score 2801 and partner code 20, the initial block above returns only for states 99,
        // 97, 21, 22 and 23. Any other state falls through to here, as does 2801 with a different
        // partner code.
        if (getScore(bid - 1) == 2801) {
            if (!HandAnalyzer.isCompetitive(bid)) {
                if (HandAnalyzer.suitCount(hand, (byte) 2) >= 4) {

                    // Choose 4-card major.
                    return BidCodec.encode(BidCodec.levelOf(partnerCode), (byte) 2);
                } else if (HandAnalyzer.suitCount(hand, (byte) 3) >= 4) {
                    return BidCodec.encode(BidCodec.levelOf(partnerCode), (byte) 3);
                } else {
                    return BidCodec.encode(BidCodec.levelOf(partnerCode), (byte) 1);
                }
            }
        } else if (getScore(bid - 1) == 2802) {
            if (!HandAnalyzer.isCompetitive(bid)) {
                if (HandAnalyzer.codeAt(bid - 3) == 20) {
                    if (HandAnalyzer.codeAt(bid - 1) == 21) {
                        if (HandAnalyzer.suitCount(hand, HandAnalyzer.longestSuit(hand)) >= 5) {
                            return BidCodec.encode(2, HandAnalyzer.longestSuit(hand));
                        } else if (HandAnalyzer.suitCount(hand, (byte) 1) >= 5 && hasBalancedShape(hand, (byte) -1)) {
                            return 99;
                        }
                    } else if (HandAnalyzer.codeAt(bid - 1) == 22) {
                        if (HandAnalyzer.suitCount(hand, (byte) 2) >= 4) {
                            if (hasSolidSuit(hand, (byte) 2)) {
                                return 32;
                            } else {
                                return 99;
                            }
                        } else if (HandAnalyzer.suitCount(hand, (byte) 3) >= 5) {
                            return 23;
                        }
                    } else if (HandAnalyzer.codeAt(bid - 1) == 23) {
                        if (HandAnalyzer.suitCount(hand, (byte) 3) >= 4) {
                            if (hasSolidSuit(hand, (byte) 3)) {
                                return 33;
                            } else {
                                return 99;
                            }
                        } else if (HandAnalyzer.suitCount(hand, (byte) 2) >= 5 && hasSolidSuit(hand, (byte) 2) == true) {
                            return 32;
                        }
                    }
                    // Every path under codeAt(bid - 3) == 20 that did not return above ends here
                    // with 24.
                    return 24;
                }
                HandAnalyzer.codeAt(bid - 3);
            }
        }

        if (getScore(bid - 1) == 859) {
            if (!HandAnalyzer.isCompetitive(bid)) {
                if (HandAnalyzer.codeAt(bid - 1) == 41) {

                    if (HandAnalyzer.suitCount(seat, (byte) 2) >= 5 && HandAnalyzer.suitCount(seat, (byte) 3) >= 4) {
                        return 42;
                    } else if (HandAnalyzer.suitCount(seat, (byte) 3) >= 5 && HandAnalyzer.suitCount(seat, (byte) 2) >= 4) {
                        return 43;
                    } else {
                        return 44;
                    }

                } else if (HandAnalyzer.codeAt(bid - 1) == 42) {
                    if (HandAnalyzer.suitCount(seat, (byte) 2) >= 5) {
                        // 99 needs suit points under 33 and averagePoints above 8. For example, 30
                        // suit points with average 9 gives 99, while average 8 gives 44.
                        if (suitPoints(hand, (byte) 2) < 33 && !(HandAnalyzer.averagePoints(hand) <= 8)) {
                            return 99;
                        } else {
                            return 44;
                        }
                    } else if  (HandAnalyzer.suitCount(seat, (byte) 3) >= 5) {
                        return 43;
                    } else {
                        return 44;
                    }
                } else if (HandAnalyzer.bidAt(-1) == 43) {
                    if (HandAnalyzer.suitCount(seat, (byte) 3) >= 4) {
                        if (suitPoints(hand, (byte) 3) < 33 && !(HandAnalyzer.averagePoints(hand) <= 8)) {
                            return 99;
                        } else {
                            return 44;
                        }
                    } else {
                        return 44;
                    }
                }
            }
        }

        // Suits 2 and 3 need four cards, while suits 0 and 1 need five. They are tested in that
        // order, so the first suit that qualifies wins.
        if (getScore(bid - 1) == 2805) {
            if (!HandAnalyzer.isCompetitive(bid)) {
                if (HandAnalyzer.suitCount(hand, (byte) 2) >= 4) {
                    return 22;
                } else if (HandAnalyzer.suitCount(hand, (byte) 3) >= 4) {
                    return 23;
                } else if (HandAnalyzer.suitCount(hand, (byte) 0) >= 5) {
                    return 30;
                } else if (HandAnalyzer.suitCount(hand, (byte) 1) >= 5) {
                    return 31;
                } else {
                    return 24;
                }
            }
        } // #endregion

        // #region Competitive bids.

        if (GameUtils.containsInt(getScore(bid - 1), new int[]{846, 635})) {
            // Each of these three score groups acts only when currentState is not a contract bid.
            // Otherwise it returns -1 without trying later rules.
            if (!BidCodec.isContractBid(currentState)) {
                if (HandAnalyzer.suitCount(hand, (byte) 2) >= 4) {
                    return 32;
                } else if (HandAnalyzer.suitCount(hand, (byte) 3) >= 4) {
                    return 33;
                } else {
                    return 31;
                }
            }
        } else if (getScore(bid - 1) == 858) {
            if (!BidCodec.isContractBid(currentState)) {
                if (HandAnalyzer.suitCount(seat, (byte) 2) >= 4) {
                    return 42;
                } else if (HandAnalyzer.suitCount(seat, (byte) 3) >= 4) {
                    return 43;
                } else {
                    return 41;
                }
            }
        } else if (getScore(bid - 1) == 802) {
            if (!BidCodec.isContractBid(currentState)) {
                if (partnerCode == 21) {
                    // The biddingLevel tests run in ascending order, so each later test sees only
                    // values above the earlier limits. Line 255 is reached only for 5 to 9 without
                    // a 4+5 shape, and line 258 only for 10 and up.
                    if (biddingLevel <= 4) {
                        return 99;
                    }
                    byte longSuit = HandAnalyzer.longestSuit(hand);
                    // Two-suited hands bid their longest suit at level 2 when biddingLevel is 5 to
                    // 9, and at level 3 above that.
                    if (HandAnalyzer.hasSuitOfLength(hand, 4) && HandAnalyzer.suitCount(hand, longSuit) >= 5) {
                        if (biddingLevel <= 9) {
                            return BidCodec.encode(2, longSuit);
                        }
                        return BidCodec.encode(3, longSuit);
                    }
                    if (biddingLevel <= 9) {
                        return 24;
                    }
                    return 34;
                }
                if (partnerCode == 22) {
                    if (biddingLevel <= 4 && HandAnalyzer.suitCount(hand, (byte) 2) >= 3) {
                        return 99;
                    }
                    if (biddingLevel <= 9 && HandAnalyzer.suitCount(hand, (byte) 2) >= 4) {
                        if (HandAnalyzer.matchesDistribution(hand, (byte) 2, new int[]{5, 3}) && hasStrongSuit(hand, (byte) 2)) {
                            return 42;
                        }
                        return 32;
                    }
                    if (biddingLevel <= 9) {
                        return 24;
                    }
                    // For example, biddingLevel 14 with 3 bonus points reaches 17, and a 4-card
                    // holding then gives 40 with the note. This can only run once biddingLevel is
                    // 10 or more.
                    if (biddingLevel + HandAnalyzer.suitBonusPoints(hand, (byte) 2, 123) >= 17 && HandAnalyzer.suitCount(hand, (byte) 2) >= 4) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                    if (biddingLevel >= 13 && HandAnalyzer.suitCount(hand, (byte) 3) >= 4) {
                        return 33;
                    }
                    if (HandAnalyzer.suitCount(hand, (byte) 2) >= 4) {
                        return 42;
                    }
                    return 34;
                }
                if (partnerCode == 23) {
                    if (biddingLevel <= 4 && HandAnalyzer.suitCount(hand, (byte) 3) >= 3) {
                        return 99;
                    }
                    if (biddingLevel <= 9 && suitLengths[3] >= 4) {
                        if (HandAnalyzer.matchesDistribution(hand, (byte) 3, new int[]{5, 3}) && hasStrongSuit(hand, (byte) 3)) {
                            return 43;
                        }
                        return 33;
                    }
                    if (biddingLevel <= 9 && HandAnalyzer.suitCount(hand, (byte) 2) >= 6) {
                        return 32;
                    }
                    if (biddingLevel <= 9) {
                        return 24;
                    }
                    if (biddingLevel <= 12 && suitLengths[3] >= 4) {
                        return 43;
                    }
                    if (biddingLevel + HandAnalyzer.bonusPoints(hand, 'S', 123) >= 17 && HandAnalyzer.suitCount(seat, (byte) 3) >= 4) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                    if (HandAnalyzer.suitCount(hand, (byte) 2) >= 5 && biddingLevel >= 13) {
                        return 32;
                    }
                    if (HandAnalyzer.suitCount(hand, (byte) 3) >= 4) {
                        return 43;
                    }
                    return 34;
                }
            } else {
                // From here currentState is a contract bid. Low biddingLevel (4 or less) answers
                // 99 before the suit is looked at.
                if (biddingLevel <= 4) {
                    return 99;
                }
                byte currentSuit = BidCodec.suitOf(currentState);
                // Suit index 4 answers 97 at once and is never passed to suitCount. pickSuitBid
                // likewise never bids index 4.
                if (currentSuit == 4) {
                    return 97;
                }
                if (HandAnalyzer.suitCount(seat, currentSuit) >= 4) {
                    return 97;
                }
                if (HandAnalyzer.bidAt(-1) == 21) {
                    // Every candidate also asks canBid, so an unavailable call falls through to
                    // the next one. 99 ends the chain when none is available.
                    if (biddingLevel <= 9 && HandAnalyzer.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && HandAnalyzer.canBid((byte) 24)) {
                        return 24;
                    }
                    if (biddingLevel > 9 && HandAnalyzer.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && HandAnalyzer.canBid((byte) 34)) {
                        return 34;
                    }
                    if (HandAnalyzer.suitLength(seat, 'H') >= 5 && HandAnalyzer.holdsTopCards(seat, 'H', "AKQJ", 2) && HandAnalyzer.canBid((byte) 22)) {
                        return 22;
                    }
                    if (HandAnalyzer.suitLength(seat, 'S') >= 5 && HandAnalyzer.holdsTopCards(seat, 'S', "AKQJ", 2) && HandAnalyzer.canBid((byte) 23)) {
                        return 23;
                    }
                    // The level-13 tests for 'H' and 'S' come after the unconditioned 22 and 23
                    // tests on the same holding. They are reached only when canBid rejected the
                    // lower call.
                    if (biddingLevel >= 13 && HandAnalyzer.suitLength(seat, 'H') >= 5 && HandAnalyzer.holdsTopCards(seat, 'H', "AKQJ", 2) && HandAnalyzer.canBid((byte) 32)) {
                        return 32;
                    }
                    if (biddingLevel >= 13 && HandAnalyzer.suitLength(seat, 'S') >= 5 && HandAnalyzer.holdsTopCards(seat, 'S', "AKQJ", 2) && HandAnalyzer.canBid((byte) 33)) {
                        return 33;
                    }
                    if (biddingLevel >= 13 && HandAnalyzer.suitLength(seat, 'C') >= 5 && HandAnalyzer.holdsTopCards(seat, 'C', "AKQJ", 2) && HandAnalyzer.canBid((byte) 30)) {
                        return 30;
                    }
                    if (biddingLevel >= 13 && HandAnalyzer.suitLength(seat, 'D') >= 5 && HandAnalyzer.holdsTopCards(seat, 'D', "AKQJ", 2) && HandAnalyzer.canBid((byte) 31)) {
                        return 31;
                    }
                    return 99;
                }
                if (HandAnalyzer.bidAt(-1) == 22) {
                    if (biddingLevel <= 9 && HandAnalyzer.suitCount(seat, (byte) 2) >= 4 && HandAnalyzer.canBid((byte) 32)) {
                        return 32;
                    }
                    if (biddingLevel + HandAnalyzer.bonusPoints(seat, 'H', 123) >= 17 && HandAnalyzer.suitCount(seat, (byte) 2) >= 4 && HandAnalyzer.canBid((byte) 40)) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                    if (biddingLevel >= 10 && HandAnalyzer.suitCount(seat, (byte) 2) >= 4 && HandAnalyzer.canBid((byte) 42)) {
                        return 42;
                    }
                    if (biddingLevel >= 13 && HandAnalyzer.suitLength(seat, 'S') >= 5 && HandAnalyzer.holdsTopCards(seat, 'S', "AKQJ", 2) && HandAnalyzer.canBid((byte) 33)) {
                        return 33;
                    }
                    if (biddingLevel >= 13 && HandAnalyzer.suitLength(seat, 'C') >= 5 && HandAnalyzer.holdsTopCards(seat, 'C', "AKQJ", 2) && HandAnalyzer.canBid((byte) 30)) {
                        return 30;
                    }
                    if (biddingLevel >= 13 && HandAnalyzer.suitLength(seat, 'D') >= 5 && HandAnalyzer.holdsTopCards(seat, 'D', "AKQJ", 2) && HandAnalyzer.canBid((byte) 31)) {
                        return 31;
                    }
                    if (biddingLevel <= 9 && HandAnalyzer.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && HandAnalyzer.canBid((byte) 24)) {
                        return 24;
                    }
                    if (HandAnalyzer.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && HandAnalyzer.canBid((byte) 34)) {
                        return 34;
                    }
                    return 99;
                }
                if (HandAnalyzer.bidAt(-1) == 23) {
                    if (biddingLevel <= 9 && HandAnalyzer.suitCount(seat, (byte) 3) >= 4 && HandAnalyzer.canBid((byte) 33)) {
                        return 33;
                    }
                    if (biddingLevel + HandAnalyzer.bonusPoints(seat, 'S', 123) >= 17 && HandAnalyzer.suitCount(seat, (byte) 3) >= 4 && HandAnalyzer.canBid((byte) 40)) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                    if (biddingLevel >= 10 && HandAnalyzer.suitCount(seat, (byte) 3) >= 4 && HandAnalyzer.canBid((byte) 43)) {
                        return 43;
                    }
                    if (biddingLevel >= 13 && HandAnalyzer.suitLength(seat, 'H') >= 5 && HandAnalyzer.holdsTopCards(seat, 'H', "AKQJ", 2) && HandAnalyzer.canBid((byte) 32)) {
                        return 32;
                    }
                    if (biddingLevel >= 13 && HandAnalyzer.suitLength(seat, 'C') >= 5 && HandAnalyzer.holdsTopCards(seat, 'C', "AKQJ", 2) && HandAnalyzer.canBid((byte) 30)) {
                        return 30;
                    }
                    if (biddingLevel >= 13 && HandAnalyzer.suitLength(seat, 'D') >= 5 && HandAnalyzer.holdsTopCards(seat, 'D', "AKQJ", 2) && HandAnalyzer.canBid((byte) 31)) {
                        return 31;
                    }
                    if (biddingLevel <= 9 && HandAnalyzer.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && HandAnalyzer.canBid((byte) 24)) {
                        return 24;
                    }
                    if (HandAnalyzer.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && HandAnalyzer.canBid((byte) 34)) {
                        return 34;
                    }
                    return 99;
                }
            }
        } else if (getScore(bid - 1) == 804) {
            if (HandAnalyzer.bidAt(0) == 99 || HandAnalyzer.bidAt(0) == 97) {
                if (HandAnalyzer.bidAt(-1) == 22) {
                    // Only the exact levels 15, 16 and 17 are handled, plus 2-card support up to
                    // 16. For example, level 14 with three cards, or any level with fewer than two
                    // cards, matches no branch and returns -1.
                    if (biddingLevel == 15 && HandAnalyzer.suitCount(seat, (byte) 2) >= 3) {
                        return 99;
                    } else if (biddingLevel <= 16 && HandAnalyzer.suitCount(seat, (byte) 2) == 2) {
                        return 24;
                    } else if (biddingLevel == 16 && HandAnalyzer.suitCount(seat, (byte) 2) >= 3) {
                        // A 4333 shape, or no top honour among "AKQ", keeps the level-16 hand at
                        // 99 even with 3-card support.
                        if (!HandAnalyzer.shapeOf(seat).equals("4333") && HandAnalyzer.holdsTopCards(seat, 'H', "AKQ", 1)) {
                            return 42;
                        } else {
                            return 99;
                        }
                    } else if (biddingLevel == 17 && HandAnalyzer.suitCount(seat, (byte) 2) >= 3) {
                        return 42;
                    } else if (biddingLevel == 17 && HandAnalyzer.suitCount(seat, (byte) 2) == 2) {
                        return 34;
                    }
                } else if (HandAnalyzer.bidAt(-1) == 32) {
                    if (HandAnalyzer.suitCount(seat, (byte) 2) >= 3) {
                        return 42;
                    } else {
                        return 34;
                    }
                } else if (HandAnalyzer.bidAt(-1) == 23) {
                    if (biddingLevel == 15 && HandAnalyzer.suitCount(seat, (byte) 3) >= 3) {
                        return 99;
                    } else if (biddingLevel <= 16 && HandAnalyzer.suitCount(seat, (byte) 3) == 2) {
                        return 24;
                    } else if (biddingLevel == 16 && HandAnalyzer.suitCount(seat, (byte) 3) >= 3) {
                        if (!HandAnalyzer.shapeOf(seat).equals("4333") && HandAnalyzer.holdsTopCards(seat, 'S', "AKQ", 1)) {
                            return 43;
                        } else {
                            return 99;
                        }
                    } else if (biddingLevel == 17 && HandAnalyzer.suitCount(seat, (byte) 3) >= 3) {
                        return 43;
                    } else if (biddingLevel == 17 && HandAnalyzer.suitCount(seat, (byte) 3) == 2) {
                        return 34;
                    }
                } else if (HandAnalyzer.bidAt(-1) == 33) {
                    if (HandAnalyzer.suitCount(seat, (byte) 3) >= 3) {
                        return 43;
                    } else {
                        return 34;
                    }
                }
            }
        } else if (getScore(bid - 1) == 805) {

            byte lastCodeSuit = BidCodec.suitOf(partnerCode);

            // A matching distribution or strength of 10 or more both give the 4-level bid in
            // partner's suit. Other hands fall through to -1.
            if (HandAnalyzer.matchesDistribution(hand, lastCodeSuit, 5, 4, 6, 2)) {
                return BidCodec.encode(4, lastCodeSuit);

            } else if (computeStrength(bid, hand) >= 10)  {
                return BidCodec.encode(4, lastCodeSuit);
            }
        } else if (getScore(bid - 1) == 302 && getScore(bid - 3) == 802) {

            if (HandAnalyzer.isLegalBid(bid, (byte) 34)) {
                return 34;
            }
        } else if (getScore(bid - 1) == 1802) {
            // The four bands (up to 10, 11 to 12, 13 to 18, and 19 and above) are tested in that
            // order, so the 1802 branch always returns something except where the 19+ band defers
            // to chooseLevelBid.
            if (biddingLevel <= 10) {
                if (BidCodec.isSingleSuit(partnerCode) && HandAnalyzer.suitCount(hand, BidCodec.suitOf(partnerCode)) >= 4) {
                    return 99;
                } else if (partnerCode == 21 && HandAnalyzer.hasLengths(hand, 5, 4)) {
                    return codedBid(0, HandAnalyzer.bestSuitOf(hand, 1));
                } else if (HandAnalyzer.suitCount(hand, (byte) 0) >= 6) {
                    return 30;
                } else {
                    return 99;
                }
            } else if (GameUtils.isInRange(biddingLevel, 11, 12)) {
                if (BidCodec.isSingleSuit(partnerCode) && HandAnalyzer.suitCount(hand, BidCodec.suitOf(partnerCode)) >= 4) {
                    return codedBid(0, BidCodec.suitOf(partnerCode));
                } else {
                    return 24;
                }
            } else if (GameUtils.isInRange(biddingLevel, 13, 18)) {
                if (BidCodec.isSingleSuit(partnerCode) && HandAnalyzer.suitCount(hand, BidCodec.suitOf(partnerCode)) >= 4) {
                    return codedBid(1, BidCodec.suitOf(partnerCode));
                } else if (partnerCode == 21 && HandAnalyzer.hasLengths(hand, 5, 4)) {
                    return codedBid(1, HandAnalyzer.bestSuitOf(hand, 1));
                } else {
                    return 34;
                }
            } else if (biddingLevel >= 19) {
                // suit was taken from partnerCode at the top. isBidSuit guards both tests, so a
                // code without a real suit skips to the 5-4 test and then to 34.
                if (BidCodec.isBidSuit(suit) && HandAnalyzer.suitCount(hand, suit) < 4) {

                    return chooseLevelBid(bid);

                } else if (BidCodec.isBidSuit(suit) && HandAnalyzer.suitCount(hand, suit) >= 4) {

                    // Show fit with cuebid.
                    if (HandAnalyzer.holdsTopCards(hand, (byte) 0, "A", 1)) {
                        setNote("Cuebid.");
                        return codedBid(1, (byte) 0);
                    } else if (HandAnalyzer.holdsTopCards(hand, (byte) 1, "A", 1)) {
                        setNote("Cuebid.");
                        return codedBid(1, (byte) 1);
                    } else if (HandAnalyzer.holdsTopCards(hand, BidCodec.pairedSuit(suit), "A", 1)) {
                        setNote("Cuebid.");
                        return codedBid(1, BidCodec.pairedSuit(suit));
                    } else {
                        return codedBid(1, suit);
                    }
                } else if (partnerCode == 21 && HandAnalyzer.hasLengths(hand, 5, 4)) {

                    return codedBid(1, HandAnalyzer.bestSuitOf(hand, 1));

                } else {
                    return 34;
                }
            }
        } else if (getScore(bid - 1) == 1827) {

            // Same value as currentState. 99 and 97 share one answer.
            if (HandAnalyzer.currentCode(bid) == 99 || HandAnalyzer.currentCode(bid) == 97) {
                if (HandAnalyzer.suitCount(hand, (byte) 2) >= 4) {
                    return 32;
                } else if (HandAnalyzer.suitCount(hand, (byte) 3) >= 4) {
                    return 33;
                } else {
                    return 31;
                }

            } else if (HandAnalyzer.bidAt(0) == 31) {
                if (HandAnalyzer.suitLength(seat, 'H') >= 4) {
                    return 32;
                } else if (HandAnalyzer.suitLength(seat, 'S') >= 4) {
                    return 33;
                } else {
                    return 98;
                }
            } else if (HandAnalyzer.bidAt(0) == 32) {
                if (HandAnalyzer.suitLength(seat, 'H') >= 4) {
                    return 97;
                } else if (HandAnalyzer.suitLength(seat, 'S') >= 4) {
                    return 33;
                } else {
                    return 99;
                }
            } else if (HandAnalyzer.bidAt(0) == 33) {
                if (HandAnalyzer.suitLength(seat, 'S') >= 4) {
                    return 97;
                } else {
                    return 99;
                }
            }
        } else if (getScore(bid - 1) == 1806) {

            if (hasStrongSuit(hand, BidCodec.suitOf(partnerCode))) {
            	byte bidToReturn = BidCodec.encode(4, BidCodec.suitOf(partnerCode));
                // The 4-level bid is returned only when isLegalBid accepts it. Otherwise the
                // method ends with -1.
                if (HandAnalyzer.isLegalBid(bidToReturn, bid)) {
                    return bidToReturn;
                }
            }
        } else if (getScore(bid - 1) == 1809) {
            
            // Three or more cards in partner's suit raise to level 4. Anything shorter answers 34.
            if(HandAnalyzer.suitCount(hand, BidCodec.suitOf(partnerCode)) >= 3) {
            	return BidCodec.encode(4, BidCodec.suitOf(partnerCode));
            } else {
            	return 34;
            }
        } else if (getScore(bid -1 ) == 1810) {
            if (!HandAnalyzer.isCompetitive(bid)) {
                // Non-competitive 1810 auctions are delegated whole to chooseBidByPoints.
                // Competitive ones fall to -1.
                return chooseBidByPoints(bid);
            }
        }
        
        // #endregion

        return -1;
    }

    /**
     * Picks a level-0 bid in a side suit that shows a control, or else in the target suit. A suit
     * of -1 is first replaced by pickSuitQuick. If that is also -1, nothing is chosen. Marks are
     * read for hand and its partner, and holdings are read for seat.
     */
    private byte pickSuitBid(byte bid, byte suit) {
        
        byte hand = HandAnalyzer.handOf(bid);

        if (suit == -1) suit = pickSuitQuick(hand, true);
        
        if (suit == -1) return -1;

        byte nextSuit;

        // Without competition the scan starts after the suit of the previous call. In competition
        // it starts after the suit of the current code.
        if (!HandAnalyzer.isCompetitive(bid)) {
            nextSuit = BidCodec.suitOf(HandAnalyzer.codeAt(bid - 1));
        } else {
            nextSuit = BidCodec.suitOf(HandAnalyzer.currentCode(bid));
        }
        
        // First pass: unmarked suits held with the ace or void.

        for (int i = 1; i <= 5; i++) {
            byte iSuit;

            // (nextSuit + i) % 5 walks all five suit indices, starting just above the previous
            // suit and ending on it at i = 5. For example, nextSuit 2 visits 3, 4, 0, 1, 2. Index
            // 4 and the target suit are always skipped, so each pass tests at most three suits.
            if ((iSuit = (byte) ((nextSuit + i) % 5)) != 4 && iSuit != suit) {
                byte newBid = codedBid(0, iSuit);

                if (HandAnalyzer.isLegalBid(newBid, bid)) {
                	
                    // The first pass accepts a suit only if neither this hand nor its partner has
                    // mark [0] set to 1, and this seat holds the ace or is void there.
                    if (suitLevelMarks[hand][iSuit][0] != 1 &&
                    		suitLevelMarks[BidCodec.partnerOf(hand)][iSuit][0] != 1) {
                    	
                        if (HandAnalyzer.holdsTopCards(seat, iSuit, "A", 1) || HandAnalyzer.suitCount(seat, iSuit) == 0) {
                            return newBid;
                        }
                    }
                }
            }
        }

        // Second pass: suits marked once, held with the king or a singleton without the ace.

        for (int i = 1; i <= 5; i++) {
            byte iSuit;

            if ((iSuit = (byte) ((nextSuit + i) % 5)) != 4 && iSuit != suit) {
                byte newBid = codedBid(0, iSuit);

                if (HandAnalyzer.isLegalBid(newBid, bid)) {
                    
                    // The second pass needs mark [0] set by at least one of the pair, and mark [1]
                    // set by neither. A suit bid in the first pass therefore never qualifies here
                    // in the same call.
                    if ((suitLevelMarks[hand][iSuit][0] == 1 || suitLevelMarks[BidCodec.partnerOf(hand)][iSuit][0] == 1) &&
							suitLevelMarks[hand][iSuit][1] != 1 &&
							suitLevelMarks[BidCodec.partnerOf(hand)][iSuit][1] != 1) { 
							
                		// && binds tighter than ||, so this reads as king held, or else a
                		// singleton without the ace.
                		if (HandAnalyzer.holdsTopCards(seat, iSuit, "K", 1) || 
                				HandAnalyzer.suitCount(seat, iSuit) == 1 && !HandAnalyzer.holdsTopCards(seat, iSuit, "A", 1)) {
                			return newBid;
                		}
                	} 
                }
            }
        }
       
        // If no control suit qualifies, the target suit itself is tried at level 0. The result is
        // -1 when even that is illegal.
        byte suitBid = codedBid(0, suit);
        if (HandAnalyzer.isLegalBid(suitBid, bid)) {
            return suitBid;
        }
        
        return -1;
    }

}
