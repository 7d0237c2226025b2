package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

public class BidChooser extends BidEvaluator {

    private byte selectResponse(byte bidIdx) {
        byte w = rules.bidderFor(bidIdx);
        int N = -1;    //N意思是花色

        // Suits are tried from 3 down to 0, so when several qualify the highest-numbered one wins.
        if (hasStrength(w, (byte) 3))
            N = 3;
        else if (hasStrength(w, (byte) 2))
            N = 2;
        else if (hasStrength(w, (byte) 1))
            N = 1;
        else if (hasStrength(w, (byte) 0))
            N = 0;

        // N is still -1 when hasStrength failed for every suit. Every later call treats N as a
        // strain, so this guard must stay before them.
        if (!BidCodec.isSuit((byte) N)) {
            return -1;
        }
        // Checks run from the strongest action to the weakest: slam conventions, then the 4-level,
        // then the 3-level. The first one that matches decides the call, so their order is part of
        // the logic.
        if (isGrandSlam(w, (byte) N)) {

            if (matchesCode820(bidIdx)) {
                setNote("Gerber (04123).");
                return 40;                // 4C

            }

            if (matchesCode814(bidIdx)) {
                setNote("Blackwood (04123).");
                return 44;       // 4NT

            }
        }

        byte bid;
        // The bid is assigned inside the condition, so it holds a value only when isGame passed.
        // The same short-circuit pattern runs through this class; never read bid after a failed
        // test.
        if (isGame(w, (byte) N) && rules.isAvailable((bid = BidCodec.makeBid(4, (byte) N)))) {
            return bid;
        }
        int n = 22;

        // The 3-level threshold rises from 22 to 24 only for this pairing of the previous score
        // and the current bid.
        if (getScore(bidIdx - 1) == 905 && rules.bidAt(bidIdx) == 99) {
            n = 24;
        }

        if (isInRange(w, (byte) N, n) && rules.isAvailable((bid = BidCodec.makeBid(3, (byte) N)))) {
            return bid;
        }
        // lookupCard comes last in this chain, so it only runs once the strength and strain tests
        // have passed. Its result is accepted only at level 3 or below.
        if (minScore(w, (byte) N) >= 21
                && BidCodec.strainOf(rules.earlierBid(bidIdx)) != N
                && !BidCodec.sameSide(w, rules.earlierBidder(bidIdx))
                && BidCodec.levelOf((bid = lookupCard(0, (byte) N))) <= 3) {
            return bid;
        }

        // Did partner bid suit N with one of the codes in codesU or codesV?
        boolean fiveFourFit = false;
        byte M = BidCodec.partnerOf(w);
        // The scan includes lastIndex and stops at the first partner bid of suit N that carries a
        // code from codesU or codesV.
        for (byte k = 0; k <= rules.lastIndex(); k++) {
            if (rules.bidderAt(k) == M && BidCodec.suitOf(rules.bidAt(k)) == N) {
                if (GameUtils.containsInt(getScore(k), codesU) || GameUtils.containsInt(getScore(k), codesV)) {
                    fiveFourFit = true;
                    break;
                }
            }
        }

        boolean suitAgreed = getMinTricks(BidCodec.partnerOf(w), (byte) N) >= 3 && fiveFourFit;
        boolean cappedTricks = getMinTricks(BidCodec.partnerOf(w), (byte) N) <= 2 && BidCodec.isSuit((byte) N);
        if (!suitAgreed && cappedTricks) {

            // The loser limit widens as the bid gets lower: at most 2 losers gives Blackwood, at
            // most 3 gives the 4-level, and at most 4 gives the 3-level.
            if (biddingLevel >= 13) {
                if (rules.matchesLengths(w, (byte) N, 9, 5) && rules.loserCount(w) <= 2 && rules.isAvailable((byte) 44)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }

                if (rules.matchesLengths(w, (byte) N, 9, 5) && rules.loserCount(w) <= 3 && rules.isAvailable((bid = BidCodec.makeBid(4, (byte) N)))) {
                    return bid;
                }

                if (rules.matchesLengths(w, (byte) N, 8, 5) && rules.loserCount(w) <= 4 && rules.isAvailable((bid = BidCodec.makeBid(3, (byte) N)))) {
                    return bid;
                }
            }

            if (minScore(w, (byte) N) >= 18
                    && !rules.isLimited(w)) {
                if (rules.matchesLengths(w, (byte) N, 7, 5) && rules.loserCount(w) <= 5 && rules.isAvailable((bid = BidCodec.makeBid(2, (byte) N)))) {
                    return bid;
                }
                // Only reached when the 2-level bid above was unavailable, since at most 4 losers
                // also passes the at-most-5 test. Swapping the two tests would stop the 2-level
                // bid from ever being chosen for these hands.
                if (rules.matchesLengths(w, (byte) N, 7, 5) && rules.loserCount(w) <= 4 && rules.isAvailable((bid = BidCodec.makeBid(3, (byte) N)))) {
                    return bid;
                }
            }
        }

        return -1;
    }

    private byte selectRebid(byte bidIdx) {
        byte w = rules.bidderFor(bidIdx);
        int N = 0;
        byte bid;
        LinkedList<Byte> allS = rules.shownSuits(bidIdx, (byte) 4);


        // The order of allS decides the result: the first shown suit in which w holds four or more
        // cards is bid.
        for (int c = 0; c < allS.size(); c++) {
            byte s = allS.get(c);
            if (BidCodec.isSuit(s) && rules.suitLength(w, s) >= 4) {
                return lookupCard(0, s);
            }
        }

        if (rules.isBalancedShape(w, false) && isBalanced(bidIdx) && rules.stopsAll(w, allS, false)) {
            return lookupCard(0, (byte) 4);
        }
        // Stop is reused below for the results of findSuit and findSuitAt.
        byte Stop = pickSuitQuick(w, true);
        if (Stop != -1) {

            if (BidCodec.isSuit(Stop)) {
                if (isGrandSlam(w, Stop) && rules.isAllowedAt((byte) 44, bidIdx)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                if (isGame(w, Stop) && rules.isAllowedAt((bid = BidCodec.makeBid(4, Stop)), bidIdx)) {
                    return bid;
                }
            }
            return lookupCard(0, Stop);
        }

        if ((Stop = findSuit(w)) != -1) {
            return lookupCard(0, Stop);
        }
        for (byte m = 3; m >= 0; m--) { // prefer the higher suit
            if (rules.suitLength(w, m) > getMinTricks(w, m) && rules.suitLength(w, m) >= 4) {
                return lookupCard(0, m);
            }
        }
        if (BidCodec.isSuit((Stop = findSuitAt(w, 7)))) {
            return lookupCard(0, Stop);
        }

        // Last resort: the secondCode suit is bid when the auction is not balanced.
        if (isBalanced(bidIdx))
            return lookupCard(0, (byte) 4);
        else return lookupCard(0, secondCode);
    }

    private byte selectDefaultBid() {
        byte w = rules.bidderFor(rules.lastIndex());
        byte M = BidCodec.suitOf(rules.callAt(rules.lastIndex() - 1));
        byte M_ = -1;
        int n = 0;
        byte bid;
        // Every test in this branch reads calls up to seven positions before the last one, so the
        // history must reach back that far.
        if (getScore(rules.lastIndex() - 1) == 751) {

            if (getMinTricks(BidCodec.partnerOf(w), (byte) 3) >= 4
                    && rules.suitLength(w, (byte) 3) >= 3 && BidCodec.levelOf((bid = lookupCard(0, (byte) 3))) <= 4
            ) {
                return (bid);
            }
            if (getMinTricks(BidCodec.partnerOf(w), (byte) 2) >= 4
                    && rules.suitLength(w, (byte) 2) >= 3 && BidCodec.levelOf((bid = lookupCard(0, (byte) 2))) <= 4
            ) {
                return (bid);
            }
            if ((rules.hasBidSuit(BidCodec.partnerOf(w), (byte) 0, rules.lastIndex()) || rules.hasBidSuit(BidCodec.partnerOf(w), (byte) 1, rules.lastIndex())) && rules.stops(w, M, false) && BidCodec.levelOf((bid = lookupCard(0, (byte) 4))) <= 3) {
                return (bid);
            }
            if (rules.hasBidSuit(w, (byte) 0, rules.lastIndex()) && rules.hasBidSuit(w, (byte) 1, rules.lastIndex()) && rules.stops(w, M, false) && BidCodec.levelOf((bid = lookupCard(0, (byte) 4))) <= 3) {
                return (bid);
            }
            if (getMinTricks(w, (byte) 3) < 5
                    && rules.suitLength(w, (byte) 3) >= 5 && BidCodec.levelOf((bid = lookupCard(0, (byte) 4))) <= 3
            ) {
                return (bid);
            }
            if (getMinTricks(w, (byte) 2) < 5
                    && rules.suitLength(w, (byte) 2) >= 5 && BidCodec.levelOf((bid = lookupCard(0, (byte) 4))) <= 3
            ) {
                return (bid);
            }
            if (rules.suitLength(w, thirdCode) >= 5 && BidCodec.levelOf((bid = lookupCard(0, thirdCode))) <= 3) {
                return (bid);
            }
            if (rules.suitLength(w, secondCode) >= 5 && BidCodec.levelOf((bid = lookupCard(0, secondCode))) <= 3) {
                return (bid);
            }
            if (rules.suitLength(w, M) >= 4 && BidCodec.levelOf((bid = lookupCard(0, M))) <= 3) {
                return (bid);
            }
            if (GameUtils.containsByte(rules.callAt(rules.lastIndex() - 7), new byte[]{10}) && rules.suitLength(w, (byte) 0) >= 4 && BidCodec.levelOf((bid = lookupCard(0, (byte) 0))) <= 3) {
                return (bid);
            }
            if (GameUtils.containsByte(rules.callAt(rules.lastIndex() - 7), new byte[]{11}) && rules.suitLength(w, (byte) 1) >= 4 && BidCodec.levelOf((bid = lookupCard(0, (byte) 1))) <= 3) {
                return (bid);
            }
            // This checks one exact sequence at every second call back from the last.
            if (rules.callAt(rules.lastIndex() - 1) == 40
                    && rules.callAt(rules.lastIndex() - 3) == 31
                    && rules.callAt(rules.lastIndex() - 5) == 22
                    && rules.callAt(rules.lastIndex() - 7) == 13
            ) {

                if (rules.suitLength(w, (byte) 2) >= 3) {
                    return 42;
                }
                // Reached only with fewer than three cards in suit 2. For example, lengths of 4 in
                // suit 1 and 4 in suit 3 give 41 here, before the 6-card test on suit 3.
                if (rules.suitLength(w, (byte) 1) >= rules.suitLength(w, (byte) 3)) {
                    return 41;
                }
                if (rules.suitLength(w, (byte) 3) >= 6) {
                    return 43;
                }
                // At this point suit 2 can only hold exactly two cards.
                if (rules.suitLength(w, (byte) 2) >= 2) {
                    return 42;
                }
                return 43;

            }

            // A contested auction takes the secondCode suit at any level. Uncontested, it is taken
            // only at level 3 or below; otherwise the method returns -1.
            if (rules.isContested(rules.lastIndex())) {
                return lookupCard(0, secondCode);
            }

            if (BidCodec.levelOf(bid = lookupCard(0, secondCode)) <= 3) {
                return (bid);
            }
        } else if (getScore(rules.lastIndex() - 1) == 781 && !rules.isContested(rules.lastIndex())) {
            if (BidCodec.isSuit(M_ = BidCodec.suitOf(rules.callAt(rules.lastIndex() - 5))) && rules.suitLength(w, M_) >= 3) {
                return lookupCard(0, M_);
            }
            // Every path through this block except the allowed 34 ends in lookupCard(0, 4),
            // whether or not isGame holds.
            if (rules.stops(w, M, false)) {
                if (isGame(w, (byte) -1)) {
                    if (rules.isAllowedAt((byte) 34, rules.lastIndex())) {
                        return (byte) 34;
                    }
                } else return lookupCard(0, (byte) 4);
                return lookupCard(0, (byte) 4);
            }
            M_ = BidCodec.suitOf(rules.callAt(rules.lastIndex() - 3));
            if (rules.suitLength(w, M_) >= 5) {
                return lookupCard(0, M_);
            }
            M_ = BidCodec.suitOf(rules.callAt(rules.lastIndex() - 7));
            if (rules.suitLength(w, M_) >= 5) {
                return lookupCard(0, M_);
            }
            M_ = BidCodec.suitOf(rules.callAt(rules.lastIndex() - 1));
            if (rules.suitLength(w, M_) >= 4) {
                return lookupCard(0, M_);
            }
            // The final fallback has no length check on that suit.
            return lookupCard(0, BidCodec.suitOf(rules.callAt(rules.lastIndex() - 5)));
        }
        return -1;
    }

    private byte selectConventionReply(byte bidIdx) {
        int n;
        byte s;

        // n keeps the score from this test, and every later branch compares against it.
        if ((n = getScore(bidIdx - 1)) == 824) {
            byte M_ = BidCodec.strainOf(rules.callAt(bidIdx - 3));
            byte d1 = rules.currentPlayer();

            // This strength test comes before the shape tests, so a strong hand never reaches the
            // 5-5 or shortage choices.
            if (biddingLevel >= 18) {
                return BidCodec.makeBid(3, M_);
            }
            if (rules.isBalancedShape(d1, true) || "5-4-2-2".equals(rules.shapeOf(d1))) {
                // A balanced hand at 14 or less falls through to the 4-level bid in M_.
                if (biddingLevel > 14) {
                    return 34;
                }

            } else {
                // Only suits numbered below M_ are tried for a 5-5 two-suiter.
                for (s = 0; s < M_; s++) {
                    if (rules.matchesLengths(d1, s, new int[]{5, 5})) {
                        return BidCodec.makeBid(4, s);
                    }
                }
                for (s = 0; s <= 3; s++) {
                    if (s != M_ && rules.hasShortage(d1, s)) {
                        setNote("Shortage.");
                        return BidCodec.makeBid(3, s);
                    }
                }
            }
            return BidCodec.makeBid(4, M_);
        } else if (n == 835) {
            // The total of biddingLevel and the support points decides here. If it is under 16,
            // this branch returns -1.
            if (biddingLevel + rules.supportPoints(seat, BidCodec.suitOf(rules.recentCall(-5)), 123) >= 16) {
                setNote("Blackwood (04123).");
                return 44;
            }
        } else if (n == 836) {
            return 44;
        } else if (n == 837) {
            if (biddingLevel + rules.supportPoints(seat, BidCodec.suitOf(rules.recentCall(-5)), 123) >= 16) {
                setNote("Blackwood (04123).");
                return 44;
            }
            return BidCodec.makeBid(4, BidCodec.suitOf(rules.recentCall(-5)));

        } else if (n == 838) {
            if (biddingLevel + rules.supportPoints(seat, BidCodec.suitOf(rules.recentCall(-5)), 123) >= 16) {
                setNote("Blackwood (04123).");
                return 44;
            }
            return BidCodec.makeBid(4, BidCodec.suitOf(rules.recentCall(-5)));

        } else if (n == 839) {
            // This code needs 18 where the codes above need 16.
            if (biddingLevel + rules.supportPoints(seat, BidCodec.suitOf(rules.recentCall(-5)), 123) >= 18)
                return 44;
            else return 99;
        }
        return -1;
    }

    private byte selectCueReply(byte bidIdx) {
        byte w = rules.bidderFor(bidIdx);

        int n = getScore(bidIdx - 1);
        byte M_;
        // M_ keeps the raw previous call and M its suit. Several branches below overwrite M with
        // the suit of the call three back.
        byte M = BidCodec.suitOf(M_ = rules.callAt(bidIdx - 1));
        byte N = rules.bidAt(bidIdx);
        byte bid;


        // This is the same score as n. When the auction is contested, only the pairs listed below
        // produce a call.
        if (getScore(bidIdx - 1) == 807) {
            if ((!rules.isContested(bidIdx))) {
                if (M_ == 21) {
                    if (biddingLevel >= 17 && rules.suitLength(w, (byte) 2) >= 4) {
                        return 32;
                    }
                    return 22;
                } else if (M_ == 22) {
                    if (biddingLevel >= 17 && rules.suitLength(w, (byte) 3) >= 4) {
                        return 33;
                    }
                    return 23;
                }
            }


            if (M_ == 21 && N == 22) {
                return 97;
            } else if (M_ == 22 && N == 23) {
                return 97;
            }
            return -1;
        }


        // Only the block whose code equals n can return. A block that finds no call falls through
        // the remaining code tests to -1.
        if (n == 860) {
            if (M_ == 41 && rules.isAllowedAt((byte) 42, bidIdx)) {
                return 42;
            }
            if (M_ == 42 && rules.isAllowedAt((byte) 43, bidIdx)) {
                return 43;
            }
            return -1;
        }
        if (n == 861) {
            if (isGrandSlam(w, M))
            {
                setNote("Blackwood (04123).");
                return 44;
            }
            return 99;
        }
        if (n == 808) {
            if (GameUtils.containsByte(M_, new byte[]{22, 23})) {


                if (isGrandSlam(w, M) && rules.matchesLengths(w, (byte) M, 6, 6)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                if (minScore(w, (byte) -1) >= 28 && rules.matchesLengths(w, M, 7, 5, 8, 4) && rules.loserCount(w) <= 5 && rules.countRank(w, 'A') >= 2) {
                    setNote("Blackwood (04123).");
                    return 44;
                }

                // bid briefly holds a suit from findSuitWithLength and is then turned into a
                // 3-level bid.
                if (biddingLevel >= 10 && (bid = rules.findSuitWithLength(w, M, 4)) != -1) {
                    return BidCodec.makeBid(3, bid);
                }

                // These tests overlap: a 6-card suit with 7 or fewer losers is caught here, before
                // the isGame test on 6 cards below.
                if (rules.loserCount(w) <= 7 && rules.suitLength(w, M) >= 6) {
                    return BidCodec.makeBid(4, M);
                }
                if (isGame(w, (byte) -1) && rules.suitLength(w, M) == 5) {
                    return 34;
                }

                if (isGame(w, M) && rules.suitLength(w, M) == 6) {
                    return BidCodec.makeBid(4, M);
                }
                if (biddingLevel > 6 && rules.suitLength(w, M) >= 6) {
                    return BidCodec.makeBid(3, M);
                }
                if (isSmallSlam(w, (byte) -1) && rules.suitLength(w, M) == 5) {
                    return 24;
                }
                return 99;
            }


            if (GameUtils.containsByte(M_, new byte[]{32, 33})) {
                if (!BidCodec.isPass(N)) {
                    if (isGrandSlam(w, M)) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (isGame(w, M) || rules.loserCount(w) <= 8) {
                        return BidCodec.makeBid(4, M);
                    } else return 99;
                }
            }
        }
        if (n == 809) {
            M = BidCodec.suitOf(rules.callAt(bidIdx - 3));
            if (M_ == 23) {
                if (isGame(w, (byte) 2) && hasStrength(w, (byte) 2)) {
                    return 42;
                } else if (isGame(w, (byte) 3) && hasStrength(w, (byte) 3)) {
                    return 43;
                }

                if (biddingLevel == 16 && rules.matchesLengths(w, (byte) 3, 3, 2, 4, 0)) {
                    return 33;
                }
                if (rules.suitLength(w, (byte) 2) == 2 && rules.suitLength(w, (byte) 3) == 2) {
                    return 24;
                }

                if (rules.shortSuitCount(w) == 2) {
                    return 32;
                }

                return 99;
            }

            if (M_ == 32) {
                if (biddingLevel >= 16 && rules.matchesLengths(w, (byte) 2, 3, 2)) {
                    // 98 is preferred and 42 is the fallback. If neither is available, the method
                    // falls through to -1.
                    if (rules.isAvailable((byte) 98))
                        return 98;
                    else if (rules.isAvailable((byte) 42))
                        return 42;
                }
            }

            if (M_ == 33) {
                if (biddingLevel >= 16 && rules.matchesLengths(w, (byte) 3, 3, 2)) {
                    if (rules.isAvailable((byte) 98))
                        return 98;
                    else if (rules.isAvailable((byte) 43))
                        return 43;
                }
            }

            if (M_ == 24) {
                // The choice depends on the exact value of biddingLevel: 15, 16, or any other
                // value.
                if (biddingLevel == 15) {
                    if (rules.suitLength(w, M) <= 2) {
                        return 99;
                    } else if (rules.suitLength(w, M) >= 4 && !rules.shapeOf(w).equals("4-3-3-3") && rules.isAvailable((bid = BidCodec.makeBid(4, M)))) {
                        return bid;
                    } else if (rules.isAvailable((bid = BidCodec.makeBid(3, M)))) {
                        return bid;
                    }
                } else if (biddingLevel == 16) {
                    if (rules.suitLength(w, M) == 3 && rules.shapeOf(w).equals("4-3-3-3")) {
                        return 99;
                    } else if (rules.suitLength(w, M) <= 2 && rules.isAvailable((byte) 34)) {
                        return 34;
                    } else if (rules.suitLength(w, M) >= 3 && rules.isAvailable((bid = BidCodec.makeBid(4, M)))) {
                        return bid;
                    }

                } else {
                    if (rules.suitLength(w, M) <= 2 && rules.isAvailable((byte) 34)) {
                        return 34;
                    } else if (rules.suitLength(w, M) >= 3 && rules.isAvailable((bid = BidCodec.makeBid(4, M)))) {
                        return bid;
                    }
                }
            }
        }
        if (n == 810) {
            M = BidCodec.suitOf(rules.callAt(bidIdx - 3));
            if (M_ == 34) {
                if (rules.matchesLengths(w, M, 3) && rules.isAvailable((bid = BidCodec.makeBid(4, M)))) {
                    return bid;
                }
            } else if (BidCodec.levelOf(M_) == 3) {
                if (rules.matchesLengths(w, M, 3, 2, 4) && rules.isAvailable((bid = lookupCard(0, M))) && BidCodec.levelOf(bid) <= 4) {
                    return bid;
                }
                if (rules.suitLength(w, M) <= 2 && rules.isAvailable((byte) 34)) {
                    return 34;
                }
                return 99;
            }
        }
        if (n == 811) {
            if (rules.callAt(bidIdx - 1) == 31) {
                if (rules.isAvailable((byte) 32)) {
                    return 32;
                }
            } else if (rules.callAt(bidIdx - 1) == 32) {
                if (rules.isAvailable((byte) 33)) {
                    return 33;
                }
            }
        }
        if (n == 812) {
            if (isGame(w, (byte) -1)) {
                M = rules.suitByLength(w, 1);
                if (isGrandSlam(w, M) && rules.matchesLengths(w, M, 6, 4)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                M = BidCodec.suitOf(rules.callAt(bidIdx - 1));
                if (rules.suitLength(w, M) <= 5 && rules.isAllowedAt((byte) 34, bidIdx)) {
                    return 34;
                }
                if (BidCodec.isSuit(M) && rules.isAvailable(bid = BidCodec.makeBid(4, M))) {
                    return bid;
                }
                if (rules.isAvailable((byte) 34)) {
                    return 34;
                }
            } else return 99;
        }
        if (n == 813) {
            M = BidCodec.suitOf(rules.callAt(bidIdx - 3));
            if (rules.matchesLengths(w, M, 3, 2, 4) && rules.isAllowedAt((bid = BidCodec.makeBid(4, M)), bidIdx)) {
                return bid;
            }
            if (rules.isWeakIn(w, M, false)) {
                return 99;
            }

            if (rules.suitLength(w, M) >= 3 && rules.isAllowedAt((bid = BidCodec.makeBid(4, M)), bidIdx)) {
                return bid;
            }
        }
        // This repeats the code-811 step for code 2809.
        if (n == 2809) {
            if (rules.callAt(bidIdx - 1) == 31) {
                if (rules.isAvailable((byte) 32)) {
                    return 32;
                }
            } else if (rules.callAt(bidIdx - 1) == 32) {
                if (rules.isAvailable((byte) 33)) {
                    return 33;
                }
            }
        }
        if (n == 2810) {
            // This reads the bid at fixed index 1, not at bidIdx. The 34 check below also uses
            // index 1.
            M = BidCodec.suitOf(rules.bidAt((byte) 1));
            if (isGame(w, M)) {
                if (isGrandSlam(w, M) && rules.matchesLengths(w, M, 6, 4)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                if (rules.suitLength(w, M) <= 5 && rules.isAllowedAt((byte) 34, (byte) 1)) {
                    return 34;
                }
                if (BidCodec.isSuit(M) && rules.isAvailable(bid = BidCodec.makeBid(4, M))) {
                    return bid;
                }
                if (rules.isAvailable((byte) 34)) {
                    return 34;
                }
            } else return 99;
        }
        return -1;
    }
}
