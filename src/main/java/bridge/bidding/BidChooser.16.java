package bridge.bidding;
import app.GameUtils;

import java.util.LinkedList;

public class BidChooser extends BidEvaluator {
    private byte chooseBid2(byte seat) {
        byte hand = analyzer.handAt(seat);
        byte call = analyzer.callAt(seat - 1);
        int score = getScore(seat - 1);

        // Codes 99 and 98 carry no suit, so fall back to the partner's bid.
        if (call == 99) {
            call = analyzer.partnerBid();
        }

        if (call == 98) {
            call = analyzer.partnerBid();
        }

        byte altSuit = BidCodec.toSuit(call);
        byte suit;

        // Try the quick pick first and use findSuit only when it finds nothing.
        suit = pickSuitQuick(hand, true);
        if (suit == -1) {
            suit = findSuit(hand);
        }

        // The 37-point test comes first so the stronger bid wins; if neither can be bid,
        // evaluation continues below.
        if (getScore(seat - 1) == 714) {
            if (pointsFor(hand, (byte) -1) >= 37 && analyzer.canBid((byte) 74)) return 74;
            if (pointsFor(hand, (byte) -1) >= 33 && analyzer.canBid((byte) 64)) return 64;
        }

        if (getScore(seat - 1) == 707 && analyzer.callAt(seat - 5) != 14) {
            if (!analyzer.isKnownSuit(BidCodec.suitIndexOf(hand)) && !hasFitIn(hand, suit) && !isSuitFlagged(hand)) {
                if (suit != -1) return bidFor(0, suit);

                LinkedList<Byte> candidates = analyzer.candidatesAt(seat, (byte) 0);
                if (analyzer.matchesList(hand, candidates, false)) return bidFor(0, (byte) 4);

                // Suits whose length exceeds their strength, checked from suit 3 down to suit 0.
                LinkedList<Byte> fitSuits = new LinkedList<>();
                // Walking from 3 down means get(0) below returns the highest-numbered qualifying
                // suit.
                for (byte suitNumber = 3; suitNumber >= 0; suitNumber--) {
                    // A suit with 5 cards and strength 4 qualifies; 4 cards with strength 4 does
                    // not.
                    if (strengthOf(hand, suitNumber) >= 4 && analyzer.suitLength(hand, suitNumber) > strengthOf(hand, suitNumber)) {
                        fitSuits.add(suitNumber);
                    }
                }

                if (fitSuits.size() > 0) return bidFor(0, fitSuits.get(0));

                suit = findSuitAt(hand, 7);
                if (suit != -1) return bidFor(0, suit);

                return bidFor(0, secondCode);
            }
        }

        if (getScore(seat - 1) == 708 && analyzer.callAt(seat - 1) == 13) {
            if (analyzer.suitLength(hand, (byte) 3) >= 4) return 23;
            if (analyzer.hasLongSuit(hand, true)) {
                if (hasFitIn(hand, (byte) -1)) return 34;
                if (hasTwoSuitSpread(hand, (byte) -1)) return 24;
                if (hasSingleton(hand, (byte) -1)) return 14;
            } else {
                if (analyzer.suitLength(hand, (byte) 0) >= 5) return 20;
            }
        }

        if (score == 709) {
            suit = BidCodec.toSuit(call);
            if (analyzer.hcpRatio(hand) <= 5.0F && analyzer.matchesShape(hand, suit, new int[]{6, 5}) && analyzer.canBid((byte) 44)) {
                setNote("Blackwood (04123).");
                return 44;
            }
        }

        if (score == 708) {
            byte partnerCall = analyzer.suitAt(seat - 5);
            byte myCall = analyzer.suitAt(seat - 1);

            if (BidCodec.isCallable(partnerCall) && BidCodec.isCallable(myCall)) {
                if (hasStrength(hand, myCall) && hasFitIn(hand, myCall)) {
                    byte fourLevel;
                    // fourLevel is set only when myCall is a suit, because && short-circuits;
                    // otherwise 99 is returned.
                    if (BidCodec.isSuit(myCall) && analyzer.isAvailable(seat, fourLevel = BidCodec.bidAt(4, myCall))) {
                        return fourLevel;
                    }
                    return 99;
                }

                // betterSuit's result is stored in suit even when the whole condition fails, so
                // the later checks in this method see that value, not the one picked at the top.
                if (((suit = analyzer.betterSuit(hand, partnerCall, myCall)) == partnerCall || analyzer.suitLength(hand, partnerCall) == analyzer.suitLength(hand, myCall)) && BidCodec.sameSuit(partnerCall, myCall) && analyzer.suitLength(hand, partnerCall) >= 2) {
                    return bidFor(0, partnerCall);
                }
            }
        }

        if (score == 755) {
            if (isSlamInterest(hand, suit)) {
                if (analyzer.isAvailable((byte) 44, seat)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }

            } else if (hasFitIn(hand, (byte) -1) && analyzer.matchesShape(hand, suit = BidCodec.toSuit(analyzer.callAt(seat - 3)), new int[]{4, 2}) && analyzer.isAvailable((byte) 34, seat)) {
                return 34;
            }
        }

        if (score == 664 && isSlamInterest(hand, (byte) -1)) {
            suit = analyzer.suitAt(seat - 1);
            if (analyzer.hasShape(hand, suit, false)) {
                setNote("Blackwood (04123).");
                return 44;
            }
        }

        if (getScore(seat - 1) == 1725) {
            if (suit != -1) return bidFor(0, suit);

            LinkedList<Byte> candidates = analyzer.candidatesAt((byte) (seat - 1), (byte) 0);
            byte gerberBid;
            // gerberBid is computed only after the candidate list matches, and is used only up to
            // level 3.
            if (analyzer.matchesList(hand, candidates, true) && BidCodec.levelOf(gerberBid = bidFor(0, (byte) 4)) <= 3) {
                return gerberBid;
            }

            byte fallbackSuit = BidCodec.toSuit(analyzer.callAt(seat - 5));
            if (BidCodec.isSuit(fallbackSuit) && analyzer.suitLength(hand, fallbackSuit) >= 3) return bidFor(0, fallbackSuit);

            return bidFor(0, BidCodec.toSuit(analyzer.callAt(seat - 3)));
        }

        if (score == 2754 && analyzer.isAvailable((byte) 44, seat)) {
            setNote("Blackwood (04123).");
            return 44;
        }

        if (score == 2705) {
            suit = analyzer.suitAt(seat - 1);
            if (isSlamInterest(hand, suit) && analyzer.isAvailable((byte) 44, seat)) {
                setNote("Blackwood (04123).");
                return 44;
            }
        }

        // 37 points go straight to 74 before any slam-interest check.
        if (analyzer.callAt(seat - 1) == 34 && analyzer.isOpeningSide()) {
            if (pointsFor(hand, (byte) -1) >= 37) return 74;
            if (isSlamInterest(hand, (byte) -1)) {
                // Gerber when matchesCode820 holds, otherwise Blackwood.
                if (matchesCode820(seat)) {
                    setNote("Gerber (04123).");
                    return 40;
                }

                setNote("Blackwood (04123).");
                return 44;
            }
        }

        if (analyzer.hasBidRange(seat, (byte) 97, (byte) 99, (byte) 99)) return 99;

        if (!hasFitIn(hand, suit) && !isSuitFlagged(hand)) {
            if (isAlerted(BidCodec.suitIndexOf(hand))) {
                byte entry = selectContinuation(seat);

                if (entry != -1) return entry;
            } else if (!BidCodec.isNoTrump(call)) {
                if (BidCodec.isMajor(call)) {
                    if (analyzer.hasLongSuit(hand, false)) return 99;
                    if (findLongSuit(hand) != -1) return analyzer.bidOfSuit(findLongSuit(hand));
                } else if (!hasSupport(hand, altSuit)) {
                    byte level;
                    if (hasTwoSuitSpread(hand, suit) && isSuitRebiddable(hand, suit) && BidCodec.levelOf(level = bidFor(0, suit)) <= 3) {
                        return level;
                    }

                    // For example biddingLevel 10 plus a table value of 15 reaches 25 and passes.
                    if (findLongSuit(hand) != -1 && biddingLevel >= 8 && biddingLevel + pointTable[BidCodec.suitIndexOf(hand)] >= 25) {
                        if (suitFitsAt(hand, findLongSuit(ownHand), analyzer.currentIndex())) {
                            if (analyzer.canBid((byte) 14)) return 14;
                            if (analyzer.canBid((byte) 24)) return 24;
                            // Once the fit check passes, no other bid is tried here.
                            return -1;
                        }

                        // The long-suit bid is used only up to level 2; above that nothing is
                        // chosen.
                        return BidCodec.levelOf(analyzer.bidOfSuit(findLongSuit(hand))) <= 2 ? analyzer.bidOfSuit(findLongSuit(hand)) : -1;
                    }

                    // Bid the longest suit only with at most one card by countOf(altSuit) and only
                    // up to level 2.
                    return analyzer.countCards(hand, BidCodec.countOf(altSuit)) <= 1 && BidCodec.levelOf(analyzer.bidOfSuit(analyzer.longestSuit(hand, 1))) <= 2 ? analyzer.bidOfSuit(analyzer.longestSuit(hand, 1)) : -1;
                }
            }
        } else {
            byte entry = selectContinuation(seat);
            if (entry != -1) {
                // A continuation whose suit is not special is returned as is.
                if (!BidCodec.isSpecial(BidCodec.toSuit(entry))) return entry;

                if (pickSuitQuick(hand, true) != -1 || findSuit(hand) != suit) return entry;

                // Reload the last call, since call may have been replaced by the partner's bid at
                // the top of the method.
                call = analyzer.callAt(seat - 1);

                // When the last call ranks above the continuation and that continuation is at
                // level 3 or lower, bid our own suit instead.
                if (BidCodec.compareCodes(call, entry) > 0 && BidCodec.levelOf(entry) <= 3) {
                    return bidFor(0, suit);
                }

                return entry;
            }
        }

        // -1 means this method chose no bid.
        return -1;
    }

    private byte chooseOpening(byte seat) {
        byte hand = analyzer.handAt(seat);

        if (GameUtils.isInRange(biddingLevel, 8, 10)) {
            if (analyzer.suitLength(hand, secondCode) >= 7 && analyzer.matchesPattern(ownHand, secondCode, "AKQ", 2)) {
                return BidCodec.bidAt(3, secondCode);
            }
        }

        if (GameUtils.isInRange(biddingLevel, 8, 14)) {
            // Both minors are checked before both majors, and both before the mixed pairs below.
            if (suitLengths[0] >= 5 && suitLengths[1] >= 5) {
                setNote("Double minor suits.");
                return 24;
            }

            if (suitLengths[2] >= 5 && suitLengths[3] >= 5) {
                setNote("Double major suits.");
                return 21;
            }

            // Suits 2 and 3 together were already caught above, so here suit 2 pairs with a minor.
            if (suitLengths[2] >= 5 && (suitLengths[0] >= 5 || suitLengths[1] >= 5 || suitLengths[3] >= 5)) return 22;
            // Reached only when suit 2 has fewer than 5 cards.
            if (suitLengths[3] >= 5 && (suitLengths[0] >= 5 || suitLengths[1] >= 5 || suitLengths[2] >= 5)) return 23;
            if (suitLengths[0] >= 6 || suitLengths[1] >= 6 || suitLengths[2] >= 6 || suitLengths[3] >= 6) {
                setNote("one-suit hand, unknown suit with 6+.");
                return 20;
            }
        } else {
            if (GameUtils.isInRange(biddingLevel, 15, 17)) {
                if (analyzer.hasLongSuit(hand, true)) return 97;
                if (analyzer.suitLength(hand, secondCode) >= 6 && analyzer.matchesPattern(hand, secondCode, "AKQ", 2))
                    return 97;
                // This empty branch means 97 is returned only when the hand lacks hasCount 5,
                // matches the 5/6 shape and has at least 2 by suitLength2; otherwise it falls to
                // the checks below.
                if (analyzer.hasCount(hand, 5) || !analyzer.matchesShape(hand, secondCode, new int[]{5, 6}) || analyzer.suitLength2(hand, secondCode) < 2)
                    ;
                else return 97;
            }
            // 18 or more always gives 97, whatever the shape.
            if (biddingLevel >= 18) return 97;
        }

        return 99;
    }

    private byte chooseRebid() {
        byte seat = analyzer.currentIndex();
        byte hand = analyzer.handAt(seat);

        if (getScore(seat - 1) == 825) {
            if (analyzer.callOf(seat) == 99) {
                // 825 with any call other than 99 or 97 chooses nothing.
                if (chooseAction(seat) != -1) return chooseAction(seat);
            } else if (analyzer.callOf(seat) == 97) {
                if (analyzer.callAt(seat - 1) == 20 && analyzer.hasLongSuit(ownHand, false) && biddingLevel >= 7) return 98;
                if (chooseAction(seat) != -1) return chooseAction(seat);
            } else {
                return -1;
            }
        } else if (getScore(seat - 1) == 827) {
            if (analyzer.callAt(seat - 1) == 21) {
                if (BidCodec.toSuit(analyzer.callOf(seat)) == secondCode) return 97;

                byte rebidLevel = bidFor(0, secondCode);
                if (BidCodec.levelOf(rebidLevel) <= 3) return rebidLevel;

                return 99;
            }
        } else if (getScore(analyzer.currentIndex() - 1) == 828) {
            if (analyzer.callOf(seat) == 99) {
                return analyzer.callAt(seat - 1) == 24 ? (byte) bidFor(0, analyzer.suitBidOf(hand)) : 99;
            }
        } else if (getScore(seat - 1) == 829) {
            if (analyzer.callOf(seat) == 99) {
                return analyzer.callAt(seat - 1) == 24 ? (byte) bidFor(0, analyzer.altSuitBidOf(hand)) : 99;
            }
        } else if (getScore(seat - 1) == 830) {
            return analyzer.callAt(seat - 1) == 24 ? (byte) bidFor(0, analyzer.altSuitBidOf(hand)) : 99;
        } else if (getScore(seat - 1) == 831) {
            if (!analyzer.isLocked((int) seat)) {
                byte suit = BidCodec.toSuit(analyzer.callAt(seat - 5));
                return GameUtils.isInRange(biddingLevel, 10, 12) && analyzer.suitLength(hand, suit) >= 3 ? BidCodec.bidAt(3, suit) : 99;
            }
        } else if (getScore(seat - 1) == 832 && !analyzer.isLocked((int) seat)) {
            if (analyzer.callAt(seat - 1) == 22) {
                if (analyzer.suitLength(hand, (byte) 2) >= 3) {
                    // With 3+ cards in suit 2: 9 or less passes with 99, 10 to 12 bids 32, higher
                    // chooses nothing.
                    if (biddingLevel <= 9) return 99;
                    if (biddingLevel <= 12) return 32;
                }
            } else if (analyzer.callAt(seat - 1) == 23) {
                // Unlike 22, this needs no length check in suit 2.
                if (biddingLevel <= 9) return 99;
                if (biddingLevel <= 12) return 33;
            }
        }

        return -1;
    }

    private byte chooseOvercall(byte seat) {
        byte hand = analyzer.handAt(seat);
        byte suitIndex = BidCodec.suitIndexOf(hand);

        byte partnerCall = analyzer.callAt(seat - 3);
        byte partnerSuit = BidCodec.toSuit(partnerCall);
        byte opponentCall = analyzer.callAt(seat - 1);
        byte opponentSuit = BidCodec.toSuit(opponentCall);
        int lastScore = getScore(seat - 1);
        byte call = analyzer.callOf(seat);

        int bid = 0;
        int size = 0;

        // Every overcall rule applies only after a 501 or 502 score three seats back; otherwise
        // -1.
        if (GameUtils.containsInt(getScore(seat - 3), new int[]{501, 502})) {
            partnerSuit = BidCodec.toSuit(analyzer.callAt(seat - 3));
            if (analyzer.callAt(seat - 1) == 99) {
                if (biddingLevel >= 13 && BidCodec.isSuit(partnerSuit)) {
                    byte fourLevel;
                    byte threeLevel;

                    // The 9/5 shape with a ratio at most 3.0 is tried before 8/5 at most 4.0, so
                    // the four-level bid wins when both fit.
                    if (analyzer.matchesShape(hand, partnerSuit, new int[]{9, 5}) && analyzer.hcpRatio(hand) <= 3.0F && analyzer.canBid(fourLevel = BidCodec.bidAt(4, partnerSuit))) {
                        return fourLevel;
                    }

                    if (analyzer.matchesShape(hand, partnerSuit, new int[]{8, 5}) && analyzer.hcpRatio(hand) <= 4.0F && analyzer.canBid(threeLevel = BidCodec.bidAt(3, partnerSuit))) {
                        return threeLevel;
                    }
                }

                byte level;
                if (biddingLevel >= 11 && analyzer.matchesShape(hand, partnerSuit, new int[]{6, 3})) {
                    if (BidCodec.levelOf(level = bidFor(0, partnerSuit)) <= 2) return level;
                }

                if (biddingLevel >= 11 && analyzer.matchesShape(hand, partnerSuit, new int[]{7, 3})) {
                    boolean isFlat = analyzer.isFlatHand(hand);

                    // Flat hands need a ratio of at most 5.0, other hands at most 6.0.
                    if (isFlat && analyzer.hcpRatio(hand) <= 5.0F || !isFlat && analyzer.hcpRatio(hand) <= 6.0F) {
                        if (BidCodec.levelOf(level = bidFor(0, partnerSuit)) <= 3) return level;
                    }
                }

                return 99;
            }

            if (lastScore == 551 && analyzer.isLocked((int) seat) && !analyzer.isLocked(seat - 2) && analyzer.isOpener(seat - 4) && BidCodec.isOpenable(analyzer.callOf(seat)) && analyzer.isBetween(seat - 4, seat)) {
                byte level;
                if (analyzer.hcpRatio(hand) <= 5.0F && analyzer.matchesPattern4(hand, partnerSuit, 5, 5, 6, 4) && BidCodec.levelOf(level = bidFor(0, partnerSuit)) <= 3) {
                    return level;
                }

                return 99;
            }

            // && binds tighter than ||, so the last test is ratio at most 6.0 together with 6+
            // cards and an alerted hand; a fit or a ratio at most 5.0 alone is enough.
            if (lastScore == 552 && !BidCodec.isMinor(call) && BidCodec.isSuit(opponentSuit) && BidCodec.levelOf(opponentCall) == 3 && (hasFitIn(hand, opponentSuit) || analyzer.hcpRatio(hand) <= 5.0F || analyzer.hcpRatio(hand) <= 6.0F && analyzer.suitLength(hand, opponentSuit) >= 6 && analyzer.isAlertedHand(hand))) {
                return BidCodec.bidAt(4, opponentSuit);
            }

            if (getScore(seat - 1) == 554) {
                if (analyzer.isKnownSuit(suitIndex) && pointsOf(suitIndex) < 12 && biddingLevel <= 13) {
                    if (analyzer.suitLength(hand, opponentSuit) >= 3 && analyzer.hcpRatio(hand) <= 6.0F) {
                        return bidFor(0, opponentSuit);
                    }

                    if (analyzer.hasShortage(hand, opponentSuit) && BidCodec.isOpenable(partnerCall) && analyzer.matchesShape(hand, partnerSuit, new int[]{6, 5})) {
                        return bidFor(0, partnerSuit);
                    }

                    return 99;
                }

                byte level;
                // Order matters: 4+ cards at level 4 or lower come first, then the partner's 6/2
                // shape, then 3-card support.
                if (analyzer.suitLength(hand, opponentSuit) >= 4 && BidCodec.levelOf(level = bidFor(0, opponentSuit)) <= 4) {
                    return level;
                }

                if (analyzer.matchesShape(hand, partnerSuit, new int[]{6, 2}) && BidCodec.levelOf(level = bidFor(0, partnerSuit)) <= 3) {
                    return level;
                }

                if (analyzer.suitLength(hand, opponentSuit) >= 3 && BidCodec.levelOf(level = bidFor(0, opponentSuit)) <= 4) {
                    return level;
                }

                if (analyzer.hasFit(hand, partnerSuit, opponentSuit, true) && analyzer.isAvailable((byte) 24, seat)) {
                    return 24;
                }

                if (biddingLevel >= 13 && analyzer.hasFit(hand, partnerSuit, opponentSuit, true) && analyzer.isAvailable((byte) 34, seat)) {
                    return 34;
                }

                byte fitSuit = analyzer.findSuitCode(hand, analyzer.candidatesAt(seat, (byte) 1), 4);
                if (fitSuit != -1 && analyzer.matchesLengths(hand, fitSuit, 4, 2, 5) && !analyzer.isLocked((int) seat)) {
                    return bidFor(0, fitSuit);
                }

                // A locked seat passes instead of bidding the partner's suit.
                if (analyzer.isLocked((int) seat)) return 99;

                return bidFor(0, partnerSuit);
            }

            if (getScore(seat - 1) == 556) {
                if (BidCodec.isSuit(partnerSuit) && getScore(seat - 3) == 501) {
                    byte fourLevel;
                    if (biddingLevel >= 14 && analyzer.isAvailable(fourLevel = BidCodec.bidAt(4, partnerSuit), seat)) {
                        return fourLevel;
                    }

                    byte twoLevel;
                    if (biddingLevel <= 10 && analyzer.isAvailable(twoLevel = BidCodec.bidAt(2, partnerSuit), seat)) {
                        return twoLevel;
                    }

                    byte threeLevel;
                    // containsInt matches only the listed values, so biddingLevel 11 or 13 gets
                    // the three-level bid while 12 skips it and falls to the lock check below.
                    if (GameUtils.containsInt(biddingLevel, new int[]{11, 13}) && analyzer.isAvailable(threeLevel = BidCodec.bidAt(3, partnerSuit), seat)) {
                        return threeLevel;
                    }

                    if (analyzer.isLocked((int) seat)) return 99;

                    return bidFor(0, partnerSuit);
                }
            }

            if (getScore(seat - 1) == 564 && !analyzer.isLocked((int) seat)) {
                LinkedList<Byte> candidates = analyzer.candidatesBefore(seat - 1, (byte) 1);

                byte selected = analyzer.findSuitIn(hand, candidates);
                // A found suit needs at least 2 cards; otherwise fall back to the suit of the call
                // three seats back.
                if (selected != -1 && analyzer.suitLength(hand, selected) >= 2) {
                    return bidFor(0, selected);
                }

                return bidFor(0, BidCodec.toSuit(analyzer.callAt(seat - 3)));
            }
        }

        return -1;
    }

    private byte chooseShortageBid(byte seat) {
        byte hand = analyzer.handAt(seat);

        int score = getScore(seat - 1);
        byte call = analyzer.callOf(seat);
        byte suit = (byte) (BidCodec.toSuit(call));

        LinkedList<Byte> candidates = analyzer.candidatesAt(seat, (byte) 2);

        if (score == 2201 && BidCodec.isMinor(call) && BidCodec.levelOf(call) <= 2 && call != 24) {
            // With biddingLevel 4 or less this always passes.
            if (biddingLevel <= 4) return 99;

            if (GameUtils.isInRange(biddingLevel, 5, 8)) {
                // The first candidate suit with 5 or more cards decides; 5 cards bid with
                // bidFor(0), 6 or more with bidFor(1).
                for (int i = 0; i < candidates.size(); i++) {
                    byte candidateSuit = candidates.get(i);

                    if (analyzer.suitLength(hand, candidateSuit) == 5) return bidFor(0, candidateSuit);
                    if (analyzer.suitLength(hand, candidateSuit) >= 6) return bidFor(1, candidateSuit);
                }

                // Suit 0 is tried only when the call's own suit is not 0.
                if (suit != 0) {
                    if (analyzer.suitLength(hand, (byte) 0) == 5)
                        return bidFor(0, (byte) 0);
                    if (analyzer.suitLength(hand, (byte) 0) >= 6)
                        return bidFor(1, (byte) 0);
                }
            }

            if (analyzer.hasLongSuit(hand, true) && analyzer.hasSuitFor(hand, suit, false)) {
                // If 14 is not available, 6 to 8 falls through to the note and 97.
                if (GameUtils.isInRange(biddingLevel, 6, 8) && analyzer.isAvailable((byte) 14, seat)) {
                    return 14;
                }

                if (GameUtils.isInRange(biddingLevel, 9, 11)) return 24;
                if (GameUtils.isInRange(biddingLevel, 12, 14)) return 34;
            }

            // The note does not change the result; 97 is still returned.
            if (biddingLevel >= 9 && analyzer.hasShortage(hand, suit)) {
                setNote("!Shortage.");
            }

            return 97;
        }

        return -1;
    }

    private byte chooseLevelBid(byte seat) {
        byte hand = analyzer.handAt(seat);

        if (pointsFor(hand, (byte) -1) >= 37 && analyzer.canBid((byte) 74)) return 74;
        // Order matters: 33 points with a maximum of 37 takes 54 here before the 64 branch is
        // tried; 34 points with a maximum of 36 falls through to 64.
        if (pointsFor(hand, (byte) -1) >= 33 && maxPointsFor(hand, (byte) -1) >= 37 && analyzer.canBid((byte) 54))
            return 54;
        if (pointsFor(hand, (byte) -1) >= 33 && maxPointsFor(hand, (byte) -1) <= 36 && analyzer.canBid((byte) 64))
            return 64;
        if (pointsFor(hand, (byte) -1) >= 25 && maxPointsFor(hand, (byte) -1) <= 32 && analyzer.canBid((byte) 34))
            return 34;
        if (pointsFor(hand, (byte) -1) <= 24) return 99;
        // Reached only with 25 to 33 points after the earlier branches failed; for example 30
        // points with a maximum of 35 misses the 34 branch (maximum above 32) and gets 44 if it
        // can be bid.
        if (pointsFor(hand, (byte) -1) <= 33 && maxPointsFor(hand, (byte) -1) >= 33 && analyzer.canBid((byte) 44))
            return 44;

        return -1;
    }

    private byte chooseBidByPoints(byte seat) {
        byte hand = analyzer.handAt(seat);

        int bid;
        // For example 35 points gives 64, 24 points gives 99.
        if (pointsFor(hand, (byte) -1) >= 37) {
            bid = 74;
        } else if (pointsFor(hand, (byte) -1) >= 33) {
            bid = 64;
        } else if (pointsFor(hand, (byte) -1) >= 25) {
            bid = 34;
        } else {
            bid = 99;
        }

        // An unavailable bid gives -1; no lower bid is tried.
        return analyzer.isAvailable((byte) bid, seat) ? (byte) bid : -1;
    }
}
