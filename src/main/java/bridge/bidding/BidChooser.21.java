package bridge.bidding;

import app.GameUtils;

public class BidChooser extends BidEvaluator {

        /**
         * Picks a bid in conventional auctions, keyed on the score code getScore gives for the
         * previous call, and returns -1 when no rule applies. Sections run in order: the per-score
         * rules, replies to ace and king asks, a check two calls back, then Blackwood replies. A
         * per-score rule that finds nothing falls through to the later sections rather than
         * returning.
         */
        private byte chooseConventionBid(byte func) {
                byte suit = analyzer.bidSuit(func);
                // Every branch of the first section dispatches on this score code of the call just
                // before func.
                int score = getScore(func - 1);
                if (score == 317) {
                        // Here trump is taken from the call one before the current index.
                        byte trump = BidCodec.suitOf(analyzer.bidAt(analyzer.currentIndex() - 1));
                        if (!analyzer.isOpponentBid(func)) {
                                // Two or fewer cards of trump in seat's hand end the choice with
                                // 34.
                                if (analyzer.cardCount(seat, trump) <= 2) {
                                        return 34;
                                }
                                byte temp;
                                // pickSuitBid returns -1 when it finds nothing. Any other result
                                // is returned, with a control note when it is not in trump.
                                if ((temp = pickSuitBid(analyzer.currentIndex(), trump)) != -1) {
                                        if (BidCodec.suitOf(temp) != trump) {
                                                setNote("Cuebid for control.");
                                        }
                                        return temp;
                                }
                        } else {
                                // Exactly two cards of trump, not two or more, is needed for 34,
                                // and only when 34 is legal here.
                                if (analyzer.cardCount(suit, trump) == 2
                                                && analyzer.isBidAllowed((byte) 34)) {
                                        return 34;
                                }
                                // Four or more cards in the suit of the latest call give 97.
                                if (analyzer.cardCount(suit, BidCodec.suitOf(analyzer
                                                .relativeBid(0))) >= 4) {
                                        return 97;
                                }
                                for (int i = 1; i < 5; i++) {
                                        byte other;
                                        byte temp;
                                        // (trump + i) % 5 for i = 1..4 visits the other four
                                        // strain indices in rotation, skipping index 4. For
                                        // example, trump 2 gives 3, 4 (skipped), 0, 1. The first
                                        // strain holding an ace whose cheapest bid has weight at
                                        // most 4 is chosen.
                                        if ((other = (byte) ((trump + i) % 5)) != 4 && analyzer.holdsHonors(seat, other, "A", 1)
                                                        && BidCodec.weightOf(temp = bidAtLevel(0, other)) <= 4) {
                                                setNote("Cuebid for control.");
                                                return temp;
                                        }
                                }
                                // If no side ace qualifies, trump at the cheapest level is used,
                                // but only while its weight stays at most 4. Otherwise control
                                // passes to the later sections.
                                byte temp = bidAtLevel(0, trump);
                                if (BidCodec.weightOf(temp) <= 4) {
                                        return temp;
                                }
                        }
                } else if (score == 617) {
                        // For this code the trump comes from three calls back.
                        byte trump = BidCodec.suitOf(analyzer.bidAt(analyzer.currentIndex() - 3));
                        analyzer.relativeBid(-1);
                        byte temp;
                        if ((temp = pickSuitBid(analyzer.currentIndex(), trump)) != -1) {
                                if (BidCodec.suitOf(temp) != trump) {
                                        setNote("Cuebid for control.");
                                        return temp;
                                } else {
                                        // Only a trump-suit result can become 44, and only with at
                                        // least nine cards counted in trump and 44 legal.
                                        // Otherwise the trump bid itself is returned.
                                        if (analyzer.countInSuits(seat, new byte[] { trump }) >= 9 && analyzer.isBidAllowed((byte) 44)) {
                                                setNote("Blackwood (04123).");
                                                return 44;
                                        }
                                        return temp;
                                }
                        }
                } else if (score == 753) {
                        if (!analyzer.isOpponentBid(func)) {
                                // A slam holding with no trump given (-1) goes first, to 40,
                                // before any level bid is tried.
                                if (hasSlamHolding(suit, (byte) -1) && analyzer.isBidAllowed((byte) 40)) {
                                        setNote("Gerber (04123).");
                                        return 40;
                                }
                                byte temp;
                                if ((temp = chooseLevelBid(func)) != -1) {
                                        return temp;
                                }
                                // When chooseLevelBid finds nothing but game is reached, the
                                // result is 34 if canBid allows it, else 99.
                                if (isGame(suit, (byte) -1)) {
                                        if (analyzer.canBid((byte) 34, func)) {
                                                return 34;
                                        } else {
                                                return 99;
                                        }
                                }
                        }
                } else if (score == 633) {
                        if (!analyzer.isOpponentBid(func)) {
                                byte trump = BidCodec.suitOf(analyzer.bidAt(func - 1));
                                // Asking needs at least two trumps and a handStrength of 8.0 or
                                // less.
                                if (analyzer.cardCount(suit, trump) >= 2 && analyzer.handStrength(suit) <= 8.0F) {
                                        setNote("Blackwood (04123).");
                                        return 44;
                                }
                        }
                } else if (score == 900) {
                        if (!analyzer.isOpponentBid(func)) {
                                byte trump = BidCodec.suitOf(analyzer.bidAt(func - 1));
                                // The preceding call must be 42 or 43, with a slam holding,
                                // forcing values and at least one of the top three honors in
                                // trump.
                                if (GameUtils.containsByte(analyzer.bidAt(func - 1), new byte[] { 42, 43 }) && hasSlamHolding(suit, trump) && isForcing(suit, trump) && analyzer.holdsHonors(suit, trump, "AKQ", 1) && analyzer.isBidAllowed((byte) 44)) {
                                        setNote("Blackwood (04123).");
                                        return 44;
                                }
                                // A second route to 44 applies to minor trumps when the previous
                                // call is not special. Either a slam holding or a computeStrength
                                // of 12 or more is enough.
                                if (BidCodec.isMinorSuit(trump) && (!BidCodec.isSpecialBid(analyzer.bidAt(func - 1))) && (hasSlamHolding(suit, trump) || computeStrength(func, suit) >= 12) && isForcing(suit, trump) && analyzer.isBidAllowed((byte) 44)) {
                                        setNote("Blackwood (04123).");
                                        return 44;
                                }
                        }
                } else if (score == 909) {
                        if (!analyzer.isOpponentBid(func)
                                        && (analyzer.bidAt(func - 1) == 42 || analyzer.bidAt(func - 1) == 43)) {
                                byte trump = BidCodec.suitOf(analyzer.bidAt(func - 1));
                                if (hasSlamHolding(suit, trump) && isForcing(suit, trump)
                                                && analyzer.holdsHonors(suit, trump, "AKQ", 1) && analyzer.isBidAllowed((byte) 44)) {
                                        setNote("Blackwood (04123).");
                                        return 44;
                                }
                        }
                } else if (GameUtils.containsInt(score, pairCodesA)) {
                        byte trump;
                        // pickSuitQuick returns -1 when no suit fits. The derived bid is only
                        // returned if it is legal.
                        if ((trump = pickSuitQuick(suit, true)) != -1) {
                                byte bid = pickSuitBid(analyzer.currentIndex(), trump);
                                if (analyzer.isBidAllowed(bid)) {
                                        if (BidCodec.suitOf(bid) != trump) {
                                                setNote("Cuebid for control.");
                                        }
                                        return bid;
                                }
                        }
                } else {
                        // These two codes hand the choice to the point-count rules.
                        if (score == 715) {
                                return chooseBidByPoints(func);
                        }
                        if (score == 902) {
                                return chooseBidByPoints(func);
                        }
                }

                // Replies to ace and king asking after partner's previous bid
                byte pick;
                if (GameUtils.containsInt(getScore(func - 1), 820, 821, 822, 823)) {
                        byte mSuit = analyzer.bidSuit(func);
                        byte[] arr = suitsFor(mSuit);
                        byte oval = 4;
                        int count;
                        // The target strain comes from suitsFor, then from seat's listed suits,
                        // and falls back to 4 when neither gives a list.
                        if (arr != null) {
                                oval = arr[0];
                        } else if ((arr = listSuits(seat)) != null) {
                                oval = arr[0];
                        }
                        if (getScore(func - 1) == 820) {
                                // Ask replies follow the same ladder: zero or four gives 41, one
                                // 42, two 43, three 44. When the step is illegal, 97 is picked if
                                // this side's last call already was that code, otherwise 99.
                                if ((count = analyzer.honorCount(mSuit, 'A')) == 0 || count == 4) {
                                        if (analyzer.isBidAllowed((byte) 41)) {
                                                pick = 41;
                                        } else if (analyzer.lastBidBy(func) == 41) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 1) {
                                        if (analyzer.isBidAllowed((byte) 42)) {
                                                pick = 42;
                                        } else if (analyzer.lastBidBy(func) == 42) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 2) {
                                        if (analyzer.isBidAllowed((byte) 43)) {
                                                pick = 43;
                                        } else if (analyzer.lastBidBy(func) == 43) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 3) {
                                        if (analyzer.isBidAllowed((byte) 44)) {
                                                pick = 44;
                                        } else if (analyzer.lastBidBy(func) == 44) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else {
                                        pick = 99;
                                }
                        } else if (getScore(func - 1) == 821) {
                                // Aces shown by partner's reply
                                if (analyzer.bidAt(func - 1) == 41) {
                                        // The zero-or-four reply (41) is shared by both counts, so
                                        // the asker settles it from its own aces. If it holds
                                        // none, partner has all four; otherwise partner has none.
                                        count = analyzer.honorCount(seat, 'A') <= 0 ? 4 : 0;
                                } else if (analyzer.bidAt(func - 1) == 42) {
                                        count = 1;
                                } else if (analyzer.bidAt(func - 1) == 43) {
                                        count = 2;
                                } else if (analyzer.bidAt(func - 1) == 44) {
                                        count = 3;
                                } else {
                                        count = 0;
                                }
                                if (!analyzer.isOpponentBid(func)) {
                                        // With all four aces between the two hands, 50 is bid.
                                        if (analyzer.honorCount(seat, 'A') + count == 4) {
                                                setNote("Gerber (04123).");
                                                pick = 50;
                                        } else {
                                                // If the last call already named oval, 99 is chosen.
                                                // Otherwise oval is bid at the cheapest level.
                                                pick = analyzer.lastBid(func - 1) == oval ? (byte) 99 : bidAtLevel(0, oval);
                                        }
                                } else if (analyzer.isBidAllowed(BidCodec.makeBid(4, oval))) {
                                        pick = BidCodec.makeBid(4, oval);
                                } else if (analyzer.isBidAllowed(BidCodec.makeBid(5, oval))) {
                                        pick = BidCodec.makeBid(5, oval);
                                } else if (analyzer.cardCount(seat, BidCodec.suitOf(analyzer
                                                .relativeBid(0))) >= 4) {
                                        pick = 97;
                                } else if (analyzer.isBidAllowed(BidCodec.makeBid(6, oval))) {
                                        pick = BidCodec.makeBid(6, oval);
                                } else {
                                        pick = -1;
                                }
                        } else if (getScore(func - 1) == 822) {
                                // The king ask uses the same ladder as the ace ask, on codes 51 to
                                // 54.
                                if ((count = analyzer.honorCount(mSuit, 'K')) == 0 || count == 4) {
                                        if (analyzer.isBidAllowed((byte) 51)) {
                                                pick = 51;
                                        } else if (analyzer.lastBidBy(func) == 51) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 1) {
                                        if (analyzer.isBidAllowed((byte) 52)) {
                                                pick = 52;
                                        } else if (analyzer.lastBidBy(func) == 52) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 2) {
                                        if (analyzer.isBidAllowed((byte) 53)) {
                                                pick = 53;
                                        } else if (analyzer.lastBidBy(func) == 53) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 3) {
                                        if (analyzer.isBidAllowed((byte) 54)) {
                                                pick = 54;
                                        } else if (analyzer.lastBidBy(func) == 54) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else {
                                        pick = 99;
                                }
                        } else if (getScore(func - 1) == 823) {
                                // Kings shown by partner's reply
                                if (analyzer.bidAt(func - 1) == 51) {
                                        // The king reply 51 is shared by zero and four, settled
                                        // the same way: no kings here means partner holds four,
                                        // otherwise none.
                                        count = analyzer.honorCount(seat, 'K') <= 0 ? 4 : 0;
                                } else if (analyzer.bidAt(func - 1) == 52) {
                                        count = 1;
                                } else if (analyzer.bidAt(func - 1) == 53) {
                                        count = 2;
                                } else if (analyzer.bidAt(func - 1) == 54) {
                                        count = 3;
                                } else {
                                        count = 0;
                                }
                                // Because && binds tighter than ||, a scoreOf of 37 or more picks
                                // 74 on its own. The king-total and length-plus-ace tests only
                                // qualify the 36 case.
                                if (scoreOf(mSuit, (byte) -1) >= 37 || scoreOf(mSuit, (byte) -1) >= 36 && suitLength(mSuit) + analyzer.honorCount(mSuit, 'A') == 4
                                                && analyzer.honorCount(mSuit, 'K') + count == 4) {
                                        pick = 74;
                                } else if (BidCodec.isSuitBid(oval)) {
                                        // A grand in oval needs all four kings, scoreOf(mSuit,
                                        // oval) at least 36 and suit length plus aces equal to 4.
                                        if (analyzer.honorCount(mSuit, 'K') + count == 4 &&
                                        scoreOf(mSuit, oval) >= 36 && analyzer.honorCount(mSuit, 'A') + suitLength(mSuit) == 4
                                                        && analyzer.isBidAllowed(BidCodec.makeBid(7, oval))) {
                                                pick = BidCodec.makeBid(7, oval);
                                        } else if (oval == BidCodec.suitOf(analyzer.lastSuitBid())) {
                                                pick = 99;
                                        } else if (analyzer.isBidAllowed(BidCodec.makeBid(6, oval))) {
                                                pick = BidCodec.makeBid(6, oval);
                                        } else if (analyzer.isBidAllowed((byte) 64)) {
                                                pick = 64;
                                        } else {
                                                pick = -1;
                                        }
                                } else if (analyzer.honorCount(mSuit, 'K') + count >= 4 &&
                                                scoreOf(mSuit, (byte) -1) >= 36 &&
                                                analyzer.honorCount(mSuit, 'A') + suitLength(mSuit) == 4 && analyzer.isBidAllowed(BidCodec.makeBid(7, oval))) {
                                        pick = BidCodec.makeBid(7, oval);
                                } else if (analyzer.isBidAllowed((byte) 64)) {
                                        pick = 64;
                                } else {
                                        pick = -1;
                                }
                        } else {
                                pick = -1;
                        }
                } else {
                        pick = -1;
                }
                // A result from the ask-reply section ends the method. Otherwise the next section
                // runs.
                if (pick != -1) {
                        return pick;
                }

                // This check looks two calls back, not one.
                if (getScore(func - 2) == 862) {
                        byte hand = analyzer.bidSuit(func);
                        // The grand is chosen when at least two of the top three honors in
                        // trumpSuit are held; otherwise the small slam is chosen. Only a code
                        // other than -1 from makeBid is returned.
                        byte slam = analyzer.holdsHonors(hand, trumpSuit, "AKQ", 2) ? BidCodec.makeBid(7, trumpSuit)
                                        : BidCodec.makeBid(6, trumpSuit);
                        if (slam != -1) {
                                return slam;
                        }
                }

                // Replies to Blackwood and continuations after them
                byte reply;
                // Branches leave this block through "break answer" with reply already set. That
                // skips the remaining tests and goes straight to the reply check below.
                answer: {
                        if (GameUtils.containsInt(getScore(func - 1), 814, 815, 816, 817, 818, 819)) {
                                byte hand = analyzer.bidSuit(func);
                                byte[] fits = fitSuits(hand, false);
                                int count = 0;
                                byte strain;
                                if (fits != null) {
                                        // A major fit is preferred. If the first fit is not a
                                        // major, fitSuits is asked again with true.
                                        if (!BidCodec.isMajorSuit(fits[0])) {
                                                fits = fitSuits(hand, true);
                                        }
                                        strain = fits[0];
                                } else {
                                        byte[] listed;
                                        if ((listed = listSuits(hand)) != null) {
                                                strain = listed[0];
                                        } else {
                                                // With neither a fit nor a listed suit, the strain
                                                // falls back to 4.
                                                strain = 4;
                                        }
                                }
                                if (getScore(func - 1) == 814) {
                                        boolean opponent = analyzer.isOpponentBid(func);
                                        int aces;
                                        // Zero and four aces share reply 50. One, two and three
                                        // map to 51, 52 and 53. After an opponent's call, odd
                                        // counts give 99 and even counts give 97, with the DEPO
                                        // note set.
                                        if ((aces = analyzer.honorCount(hand, 'A')) != 0 && aces != 4) {
                                                if (aces == 1) {
                                                        if (opponent) {
                                                                setNote("Blackwood reply (DEPO).");
                                                                reply = 99;
                                                        } else {
                                                                reply = 51;
                                                        }
                                                } else if (aces == 2) {
                                                        if (opponent) {
                                                                setNote("Blackwood reply (DEPO).");
                                                                reply = 97;
                                                        } else {
                                                                reply = 52;
                                                        }
                                                } else if (aces == 3) {
                                                        if (opponent) {
                                                                setNote("Blackwood reply (DEPO).");
                                                                reply = 99;
                                                        } else {
                                                                reply = 53;
                                                        }
                                                } else {
                                                        reply = 99;
                                                }
                                        } else if (opponent) {
                                                setNote("Blackwood reply (DEPO).");
                                                reply = 97;
                                        } else {
                                                reply = 50;
                                        }
                                } else if (GameUtils.containsInt(getScore(func - 1), new int[] { 815, 816 })) {
                                        if (getScore(func - 1) == 815) {
                                                if (analyzer.bidAt(func - 1) != 50) {
                                                        if (analyzer.bidAt(func - 1) == 51) {
                                                                count = 1;
                                                        } else if (analyzer.bidAt(func - 1) == 52) {
                                                                count = 2;
                                                        } else if (analyzer.bidAt(func - 1) == 53) {
                                                                count = 3;
                                                        } else {
                                                                count = 0;
                                                        }
                                                } else if (analyzer.honorCount(hand, 'A') <= 0) {
                                                        count = 4;
                                                } else {
                                                        count = 0;
                                                }
                                        } else if (getScore(func - 1) == 816) {
                                                int aces = analyzer.honorCount(hand, 'A');
                                                count = 0;
                                                // After partner's 99, one is credited, or three when
                                                // this hand has at most one ace and partner is
                                                // estimated at 15 or more.
                                                if (analyzer.bidAt(func - 1) == 99) {
                                                        count = 1;
                                                        if (aces <= 1 && estimatedPoints(BidCodec.partnerOf(hand)) >= 15) {
                                                                count = 3;
                                                        }
                                                } else if (analyzer.bidAt(func - 1) == 97) {
                                                        if (aces < 3) {
                                                                if (aces != 2 && aces != 1) {
                                                                        if (estimatedControls(BidCodec.partnerOf(hand)) >= 7) {
                                                                                if (estimatedPoints(BidCodec.partnerOf(hand)) >= 12) {
                                                                                        count = 2;
                                                                                } else if (estimatedPoints(BidCodec.partnerOf(hand)) >= 19) {
                                                                                        count = 4;
                                                                                } else {
                                                                                        count = 0;
                                                                                }
                                                                        } else {
                                                                                count = 0;
                                                                        }
                                                                } else if (estimatedControls(BidCodec.partnerOf(hand)) >= 7) {
                                                                        if (estimatedPoints(BidCodec.partnerOf(hand)) >= 12) {
                                                                                count = 2;
                                                                        } else {
                                                                                count = 0;
                                                                        }
                                                                } else {
                                                                        count = 0;
                                                                }
                                                        } else {
                                                                count = 0;
                                                        }
                                                }
                                        }
                                        // The combined total decides the reply: four gives 54, and
                                        // three chooses among 64, a 6-level strain bid and a
                                        // cheaper continuation.
                                        if (!analyzer.isOpponentBid(func)) {
                                                if (analyzer.honorCount(hand, 'A') + count == 4) {
                                                        setNote("Blackwood (04123).");
                                                        reply = 54;
                                                } else if (analyzer.honorCount(hand, 'A') + count == 3) {
                                                        if (scoreOf(hand, (byte) -1) >= 37 && !BidCodec.isSuitBid(strain)) {
                                                                reply = 64;
                                                        } else if (scoreOf(hand, (byte) -1) >= 34 && BidCodec.isSuitBid(strain)) {
                                                                reply = BidCodec.makeBid(6, strain);
                                                        } else if (BidCodec.isSuitBid(strain)) {
                                                                reply = analyzer.lastBid(func - 1) != strain ? bidAtLevel(0, strain) : (byte) 99;
                                                        } else {
                                                                // Suits are scanned from index 3 down to 0, so the
                                                                // highest index with seven or more cards wins.
                                                                for (byte s = 3; s >= 0; s--) {
                                                                        if (hasSuitLength(hand, s, 7)) {
                                                                                reply = bidAtLevel(0, s);
                                                                                break answer;
                                                                        }
                                                                }
                                                                reply = 64;
                                                        }
                                                } else {
                                                        if (!BidCodec.isSuitBid(strain)) {
                                                                // Without a suit strain, a suit of seven or more
                                                                // from findLongSuit is tried.
                                                                strain = findLongSuit(hand, 7);
                                                        }
                                                        if (BidCodec.isSuitBid(strain)) {
                                                                // If the previous call already names strain, the
                                                                // reply is 99. Otherwise the 5 level is used if
                                                                // legal, else the 6 level, which is not checked for
                                                                // legality here.
                                                                reply = BidCodec.suitOf(analyzer.bidAt(func - 1)) == strain ? (byte) 99
                                                                                : analyzer.isBidAllowed(BidCodec.makeBid(5, strain)) ? BidCodec.makeBid(5, strain) : BidCodec.makeBid(6, strain);
                                                        } else {
                                                                reply = -1;
                                                        }
                                                }
                                        } else if (analyzer.isBidAllowed(BidCodec.makeBid(5, strain))) {
                                                reply = BidCodec.makeBid(5, strain);
                                        } else if (analyzer.cardCount(seat, BidCodec.suitOf(analyzer.relativeBid(0))) >= 4) {
                                                reply = 97;
                                        } else if (analyzer.isBidAllowed(BidCodec.makeBid(6, strain))) {
                                                reply = BidCodec.makeBid(6, strain);
                                        } else {
                                                reply = -1;
                                        }
                                } else if (getScore(func - 1) == 817) {
                                        boolean opponent = analyzer.isOpponentBid(func);
                                        int kings;
                                        // The king ladder mirrors the ace ladder one step higher.
                                        // Zero or four gives 60, and one to three give 61 to 63.
                                        // After an opponent's call, odd counts give 99 and even
                                        // counts give 97.
                                        if ((kings = analyzer.honorCount(hand, 'K')) != 0 && kings != 4) {
                                                if (kings == 1) {
                                                        if (opponent) {
                                                                setNote("Blackwood reply (DEPO).");
                                                                reply = 99;
                                                        } else {
                                                                reply = 61;
                                                        }
                                                } else if (kings == 2) {
                                                        if (opponent) {
                                                                setNote("Blackwood reply (DEPO).");
                                                                reply = 97;
                                                        } else {
                                                                reply = 62;
                                                        }
                                                } else if (kings == 3) {
                                                        if (opponent) {
                                                                setNote("Blackwood reply (DEPO).");
                                                                reply = 99;
                                                        } else {
                                                                reply = 63;
                                                        }
                                                } else {
                                                        reply = 99;
                                                }
                                        } else if (opponent) {
                                                setNote("Blackwood reply (DEPO).");
                                                reply = 97;
                                        } else {
                                                reply = 60;
                                        }
                                } else if (GameUtils.containsInt(getScore(func - 1), new int[] { 818, 819 })) {
                                        if (getScore(func - 1) == 818) {
                                                // This branch reads the previous call through
                                                // relativeBid(-1), while the 815 branch uses
                                                // bidAt(func - 1). Keep the two in step when
                                                // changing either.
                                                if (analyzer.relativeBid(-1) != 60) {
                                                        if (analyzer.relativeBid(-1) == 61) {
                                                                count = 1;
                                                        } else if (analyzer.relativeBid(-1) == 62) {
                                                                count = 2;
                                                        } else if (analyzer.relativeBid(-1) == 63) {
                                                                count = 3;
                                                        } else {
                                                                count = 0;
                                                        }
                                                } else if (analyzer.honorCount(seat, 'K') <= 0) {
                                                        count = 4;
                                                } else {
                                                        count = 0;
                                                }
                                        } else if (getScore(func - 1) == 819) {
                                                int kings = analyzer.honorCount(hand, 'K');
                                                count = 0;
                                                // After partner's 99 or 97, kings are credited with
                                                // the same rules used for aces after 816.
                                                if (analyzer.bidAt(func - 1) == 99) {
                                                        count = 1;
                                                        if (kings <= 1 && estimatedPoints(BidCodec.partnerOf(hand)) >= 15) {
                                                                count = 3;
                                                        }
                                                } else if (analyzer.bidAt(func - 1) == 97) {
                                                        if (kings < 3) {
                                                                if (kings != 2 && kings != 1) {
                                                                        if (estimatedControls(BidCodec.partnerOf(hand)) >= 7) {
                                                                                if (estimatedPoints(BidCodec.partnerOf(hand)) >= 12) {
                                                                                        count = 2;
                                                                                } else if (estimatedPoints(BidCodec.partnerOf(hand)) >= 19) {
                                                                                        count = 4;
                                                                                } else {
                                                                                        count = 0;
                                                                                }
                                                                        } else {
                                                                                count = 0;
                                                                        }
                                                                } else if (estimatedControls(BidCodec.partnerOf(hand)) >= 7) {
                                                                        if (estimatedPoints(BidCodec.partnerOf(hand)) >= 12) {
                                                                                count = 2;
                                                                        } else {
                                                                                count = 0;
                                                                        }
                                                                } else {
                                                                        count = 0;
                                                                }
                                                        } else {
                                                                count = 0;
                                                        }
                                                }
                                        }
                                        // A scoreOf of 37 or more, with lengthCount plus aces
                                        // equal to 4, gives 74.
                                        if (scoreOf(hand, (byte) -1) >= 37 && lengthCount(hand, (byte) 0) + analyzer.honorCount(hand, 'A') == 4) {
                                                reply = 74;
                                        } else if (analyzer.honorCount(hand, 'K') + count == 4 && analyzer.cardCount(hand, trumpSuit) >= 7
                                                        && analyzer.holdsHonors(hand, trumpSuit, "QJT", 3)) {
                                                reply = 74;
                                        } else if (BidCodec.isSuitBid(strain)) {
                                                if (analyzer.honorCount(hand, 'K') + count == 4 && scoreOf(hand, strain) >= 36 && analyzer.isBidAllowed(BidCodec.makeBid(7, strain))) {
                                                        reply = BidCodec.makeBid(7, strain);
                                                } else if (analyzer.honorCount(hand, 'K') + count == 4 && computeStrength(func, hand) >= 12
                                                                && (suitTotal(hand, strain) >= 9 || analyzer.holdsHonors(hand, strain, "AKQJ", 1)) && analyzer.isBidAllowed(BidCodec.makeBid(7, strain))) {
                                                        reply = BidCodec.makeBid(7, strain);
                                                } else if ((BidCodec.isMinorSuit(strain) || analyzer.cardCount(hand, strain) + estimatedLength(BidCodec.partnerOf(hand), strain) <= 8)
                                                                && handPoints + Math.max((lengthCount(hand, (byte) 0) << 2) + count * 3, estimatedPoints(BidCodec.partnerOf(hand))) >= 34
                                                                && analyzer.canBid((byte) 64, func)) {
                                                        reply = 64;
                                                } else if (strain == BidCodec.suitOf(analyzer.lastSuitBid())) {
                                                        reply = 99;
                                                } else if (analyzer.isBidAllowed(BidCodec.makeBid(6, strain))) {
                                                        reply = BidCodec.makeBid(6, strain);
                                                } else if (analyzer.isBidAllowed((byte) 64)) {
                                                        reply = 64;
                                                } else {
                                                        reply = -1;
                                                }
                                        } else {
                                                // Without a suit strain, 74 needs canBid for 74 and
                                                // lengthCount plus aces equal to 4. It also needs
                                                // either at least three kings with scoreOf 36 or
                                                // more, or at least four kings with extra shape or
                                                // trump quality.
                                                if (analyzer.canBid((byte) 74, func) && lengthCount(hand, (byte) 0) + analyzer.honorCount(hand, 'A') == 4) {
                                                        if (analyzer.honorCount(hand, 'K') + count >= 3 && scoreOf(hand, strain) >= 36) {
                                                                reply = 74;
                                                                break answer;
                                                        }
                                                        if (analyzer.honorCount(hand, 'K') + count >= 4 && (scoreOf(hand, strain) >= 35 && analyzer.hasDistribution(hand, 5, 4)
                                                                        || analyzer.cardCount(hand, trumpSuit) >= 7 && analyzer.holdsHonors(hand, trumpSuit, BidCodec.HONORS, 5))) {
                                                                reply = 74;
                                                                break answer;
                                                        }
                                                }
                                                if (analyzer.isBidAllowed((byte) 64)) {
                                                        reply = 64;
                                                } else {
                                                        reply = -1;
                                                }
                                        }
                                } else {
                                        reply = -1;
                                }
                        } else {
                                reply = -1;
                        }
                }
                // -1 from every section means no convention bid applies.
                if (reply != -1) {
                        return reply;
                }
                return -1;
        }

}
