package bridge.bidding;

import app.GameUtils;

public class BidChooser extends BidEvaluator {

    // ====================================================================
    // 叫牌规则匹配：依次尝试各条规则，命中则写入规则代码并返回 true
    // ====================================================================

    private boolean matchRule(byte i) {
        // 当前轮到叫牌的玩家
        byte currentSeat = HandAnalyzer.currentSeat();
        // 当前叫牌的玩家
        byte bidSeat = HandAnalyzer.seatAt(i);
        // 叫牌名称
        byte bidValue = HandAnalyzer.bidAt(i);
        // suit is taken once from bidValue and is later compared with partSuit and opponentSuit in
        // the block for codes 306 and 307.
        byte suit = BidCodec.strainOf(bidValue);

        // 前一手没有规则代码，或前一手代码为101
        if (opcodeAt(i - 1) == NO_VALUE || opcodeAt(i - 1) == 101) {
            if (bidValue == 10 || bidValue == 11) {
                applyOpcode(i, 201);
                return true;
            } else if (bidValue == 12 || bidValue == 13) {
                applyOpcode(i, 202);
                return true;
            } else if (BidCodec.nameOf(bidValue).matches("[123]N")) {
                applyOpcode(i, 203);
                return true;
            } else if (bidValue == 20) {
                applyOpcode(i, 205);
                return true;
            } else if (GameUtils.containsByte(bidValue,
                    new byte[]{21, 22, 23, 30, 31, 32, 33, 40, 41, 42, 43})) {
                applyOpcode(i, 206);
                return true;
            }
        }

        // 前两手叫牌的规则代码为311
        if (opcodeAt(i - 2) == 311 && BidCodec.isLevelBid(HandAnalyzer.bidAt(i))) {
            applyOpcode(i, 632);
            return true;
        }

        // The delegated matchers here run before all the inline sequence rules, so a match in any
        // of them takes priority over every block below.
        if (matchPattern3(i)) {
            return true;
        }

        if (tryPawnRules(i)) {
            return true;
        }

        if (tryPromotionRules(i)) {
            return true;
        }

        if (matchPattern(i)) {
            return true;
        }

        if (matchFirstPattern(i)) {
            return true;
        }

        if (matchSpecialRule(i)) {
            return true;
        }

        // Because && binds tighter than ||, this has two alternatives. The first is code 203 on
        // the previous call with bid 97 now. The second is code 203 three calls back, then two
        // calls with value 99, then bid 97.
        if (opcodeAt(i - 1) == 203 && bidValue == 97
                || opcodeAt(i - 3) == 203 && HandAnalyzer.valueAt(i - 2) == 99
                && HandAnalyzer.valueAt(i - 1) == 99 && bidValue == 97) {
            applyOpcode(i, 431);
            return true;
        }

        if (bidValue == 99 && HandAnalyzer.valueAt(i - 1) == 99
                && GameUtils.containsInt(opcodeAt(i - 2), new int[]{201, 202})) {
            applyOpcode(i, 102);
            return true;
        }

        // Every level bid and every suit bid returns inside this block, so only a call that is
        // neither falls through. The inner isDouble(i - 1) == false tests repeat the outer
        // condition, which leaves the step alone to decide.
        if (opcodeAt(i - 2) == 201 && !HandAnalyzer.isDouble(i - 1)) {
            if (BidCodec.isLevelBid(bidValue)) {
                if (BidCodec.levelOf(bidValue) <= 3) {
                    applyOpcode(i, 315);
                    return true;
                } else {
                    applyOpcode(i, CODE_304);
                    return true;
                }
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (BidCodec.isSameStrain(HandAnalyzer.valueAt(i - 2), bidValue)
                        && BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0) {
                    applyOpcode(i, 325);
                    return true;
                } else if (BidCodec.isSameStrain(HandAnalyzer.valueAt(i - 2), bidValue)
                        && BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 1) {
                    applyOpcode(i, 326);
                    return true;
                } else if (BidCodec.levelOf(bidValue) == 1) {
                    applyOpcode(i, 306);
                    // Label F1R is written in addition to code 306, and only when bidSeat has not
                    // opened yet.
                    if (!HandAnalyzer.hasOpened(bidSeat)) {
                        setLabel(i, "F1R", "");
                    }
                    return true;
                } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0
                        && HandAnalyzer.isDouble(i - 1) == false) {
                    applyOpcode(i, 307);
                    return true;
                } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 1
                        && HandAnalyzer.isDouble(i - 1) == false) {
                    // For a step-one bid, the call four back decides the code: value 99 gives 309
                    // and anything else gives 308.
                    if (HandAnalyzer.valueAt(i - 4) == 99) {
                        applyOpcode(i, 309);
                    } else {
                        applyOpcode(i, 308);
                    }
                    return true;
                } else {
                    applyOpcode(i, 302);
                    return true;
                }
            }
        }

        if (opcodeAt(i - 2) == 202 && !HandAnalyzer.isDouble(i - 1)) {
            if (BidCodec.isLevelBid(bidValue)) {
                // Bids 14 and 34 both map to 321, and any other level bid gets CODE_304.
                if (bidValue == 14) {
                    applyOpcode(i, 321);
                    return true;
                } else if (bidValue == 34) {
                    applyOpcode(i, 321);
                    return true;
                } else {
                    applyOpcode(i, CODE_304);
                    return true;
                }
            } else if (BidCodec.strainOf(bidValue) == BidCodec.strainOf(HandAnalyzer.valueAt(i - 2))
                    && BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0) {
                applyOpcode(i, 318);
                return true;
            } else if (BidCodec.strainOf(bidValue) == BidCodec.strainOf(HandAnalyzer.valueAt(i - 2))
                    && BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 1) {
                applyOpcode(i, 319);
                return true;
            } else if (BidCodec.strainOf(bidValue) == BidCodec.strainOf(HandAnalyzer.valueAt(i - 2))
                    && BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 2) {
                applyOpcode(i, 320);
                return true;
            } else if (BidCodec.strainOf(bidValue) == BidCodec.strainOf(HandAnalyzer.valueAt(i - 2))) {
                applyOpcode(i, 900);
                return true;
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (BidCodec.levelOf(bidValue) == 1) {
                    applyOpcode(i, 306);
                    return true;
                } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0
                        && HandAnalyzer.isDouble(i - 1) == false) {
                    applyOpcode(i, 307);
                    return true;
                } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 1
                        && HandAnalyzer.isDouble(i - 1) == false) {
                    applyOpcode(i, 308);
                    return true;
                } else {
                    applyOpcode(i, 302);
                    return true;
                }
            }
        }

        // Only the values 14, 24 and 34 two calls back are handled. For any other value, or for a
        // bid that fits none of the listed cases, the block falls through to the later rules.
        if (opcodeAt(i - 2) == 203 && !HandAnalyzer.isDouble(i - 1)) {
            if (HandAnalyzer.valueAt(i - 2) == 14) {
                if (GameUtils.containsByte(bidValue, new byte[]{30, 31})) {
                    applyOpcode(i, 316);
                    return true;
                } else if (bidValue == 32 || bidValue == 33) {
                    applyOpcode(i, 317);
                    return true;
                } else if (BidCodec.isLevelBid(HandAnalyzer.bidAt(i))) {
                    applyOpcode(i, 322);
                    return true;
                }
            } else if (HandAnalyzer.valueAt(i - 2) == 24 && BidCodec.isLevelBid(bidValue)) {
                applyOpcode(i, 323);
                return true;
            } else if (HandAnalyzer.valueAt(i - 2) == 34 && BidCodec.isLevelBid(bidValue)) {
                applyOpcode(i, 324);
                return true;
            }
        }

        if (matchSecondPattern(i)) {
            return true;
        }

        // Steps are measured from the call two back, and only steps 0 and 1 get a code. A suit bid
        // in a third strain is coded only at step 0, where its order against the strain four back
        // picks 628 or 624.
        if (HandAnalyzer.isDouble(i - 1) != true && opcodeAt(i - 2) == 308) {
            byte partAction = HandAnalyzer.valueAt(i - 4);
            byte pass = HandAnalyzer.valueAt(i - 2);
            if (BidCodec.isLevelBid(bidValue)) {
                if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0) {
                    applyOpcode(i, 626);
                    return true;
                } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 1) {
                    applyOpcode(i, 630);
                    return true;
                }
            } else if (BidCodec.isSameStrain(bidValue, partAction)) {
                if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0) {
                    applyOpcode(i, 625);
                    return true;
                } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 1) {
                    applyOpcode(i, 629);
                    return true;
                }
            } else if (BidCodec.isSameStrain(bidValue, pass)) {
                if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0) {
                    applyOpcode(i, 623);
                    return true;
                } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 1) {
                    applyOpcode(i, 627);
                    return true;
                }
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0) {
                    if (BidCodec.isLowerStrain(bidValue, partAction)) {
                        applyOpcode(i, 628);
                        return true;
                    } else {
                        applyOpcode(i, 624);
                        return true;
                    }
                }
            }
        }

        // The double test covers all three alternatives. Codes 306 and 307 qualify for any bid two
        // calls back, while 315 and 321 qualify only when that bid was 14 or 24.
        if (HandAnalyzer.isDouble(i - 1) != true
                && (GameUtils.containsInt(opcodeAt(i - 2), new int[]{306, 307})
                || opcodeAt(i - 2) == 315 && HandAnalyzer.bidIsOneOf(i - 2, new byte[]{14, 24})
                || opcodeAt(i - 2) == 321 && HandAnalyzer.bidIsOneOf(i - 2, new byte[]{14, 24}))) {
            byte partSuit = BidCodec.strainOf(HandAnalyzer.valueAt(i - 4));
            byte opponentSuit = BidCodec.strainOf(HandAnalyzer.valueAt(i - 2));
            // The enclosing test already requires that call i - 1 is not a double, so this always
            // takes valueAt(i - 2). Every step below is measured from that call.
            byte opponentBid = HandAnalyzer.isDouble(i - 1) ? HandAnalyzer.valueAt(i - 1) : HandAnalyzer.valueAt(i - 2);
            if (BidCodec.isLevelBid(bidValue)) {
                // The fixed pairs 14 then 24, 14 then 34, and 24 then 34 are checked before the
                // step tests, so they win even where a step rule would also fit.
                if (HandAnalyzer.valueAt(i - 2) == 14 && bidValue == 24) {
                    applyOpcode(i, 616);
                    return true;
                } else if (HandAnalyzer.valueAt(i - 2) == 14 && bidValue == 34) {
                    applyOpcode(i, 621);
                    return true;
                } else if (HandAnalyzer.valueAt(i - 2) == 24 && bidValue == 34) {
                    applyOpcode(i, 622);
                    return true;
                } else if (BidCodec.stepBetween(opponentBid, bidValue) == 0) {
                    applyOpcode(i, 607);
                    return true;
                } else if (BidCodec.stepBetween(opponentBid, bidValue) == 1) {
                    applyOpcode(i, 616);
                    return true;
                }
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (suit == partSuit) {
                    if (BidCodec.stepBetween(opponentBid, bidValue) == 0) {
                        applyOpcode(i, 608);
                        return true;
                    } else if (BidCodec.stepBetween(opponentBid, bidValue) == 1) {
                        applyOpcode(i, 611);
                        return true;
                    } else if (BidCodec.stepBetween(opponentBid, bidValue) == 2) {
                        applyOpcode(i, 614);
                        return true;
                    }
                } else if (suit == opponentSuit) {
                    if (BidCodec.stepBetween(opponentBid, bidValue) == 0) {
                        applyOpcode(i, 609);
                        return true;
                    } else if (BidCodec.stepBetween(opponentBid, bidValue) == 1) {
                        applyOpcode(i, 612);
                        return true;
                    } else if (BidCodec.stepBetween(opponentBid, bidValue) == 2) {
                        applyOpcode(i, 615);
                        return true;
                    }
                } else {
                    // Order matters here. A step-one bid gets 613 first. Next, a level-2 bid in a
                    // strain above partSuit gets 610 even at step 0. Only the step-0 bids left
                    // after that get 606.
                    if (BidCodec.stepBetween(opponentBid, bidValue) == 1) {
                        applyOpcode(i, 613);
                        return true;
                    } else if (BidCodec.levelOf(bidValue) == 2 && suit > partSuit) {
                        applyOpcode(i, 610);
                        return true;
                    } else if (BidCodec.stepBetween(opponentBid, bidValue) == 0) {
                        applyOpcode(i, 606);
                        return true;
                    }
                }
            }
        }

        // Only the exact level-4 bid in the strain of the call four back matches. It also sets
        // bidSeat's suit and card ranges before the code is written.
        if (opcodeAt(i - 2) == 321 && HandAnalyzer.valueAt(i - 2) == 34) {
            byte pname = BidCodec.strainOf(HandAnalyzer.valueAt(i - 4));
            if (bidValue == BidCodec.makeBid(4, pname)) {
                setSuitRange(bidSeat, -1, 15);
                setCardRange(bidSeat, pname, 6, -1);
                applyOpcode(i, 909);
                return true;
            }
        }

        if (opcodeAt(i - 2) == 318) {
            byte pname = BidCodec.strainOf(HandAnalyzer.valueAt(i - 4));
            if (bidValue == BidCodec.makeBid(3, pname)) {
                applyOpcode(i, 618);
                return true;
            }
            if (BidCodec.isSuitBid(bidValue) && BidCodec.strainOf(bidValue) != pname
                    && BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0) {
                applyOpcode(i, 619);
                return true;
            }
        }

        if (opcodeAt(i - 2) == 325) {
            byte pname = BidCodec.strainOf(HandAnalyzer.valueAt(i - 4));
            if (bidValue == BidCodec.makeBid(3, pname)) {
                applyOpcode(i, 620);
                return true;
            }
            // relationAt values other than 0 and 1 get no code here and fall through.
            if (BidCodec.isSuitBid(bidValue) && !HandAnalyzer.hasBidBetween(i - 4, i)) {
                if (HandAnalyzer.relationAt(i) == 0) {
                    applyOpcode(i, 606);
                    return true;
                } else if (HandAnalyzer.relationAt(i) == 1) {
                    applyOpcode(i, 613);
                    return true;
                }
            }
        }

        if (opcodeAt(i - 2) == 319 && !HandAnalyzer.isDouble(i - 1)
                && HandAnalyzer.isPreemptive(i) && HandAnalyzer.relationAt(i) == 0) {
            applyOpcode(i, 907);
            return true;
        }

        if (opcodeAt(i - 2) == 317) {
            if (bidValue == 34) {
                applyOpcode(i, 617);
                return true;
            }
            byte suitName = BidCodec.strainOf(HandAnalyzer.valueAt(i - 2));
            if (BidCodec.strainOf(bidValue) != suitName && bidValue != 4) {
                applyOpcode(i, 907);
                return true;
            }
        }

        if (opcodeAt(i - 2) == 313) {
            if (BidCodec.isLevelBid(bidValue)) {
                applyOpcode(i, 634);
                return true;
            }
            if (BidCodec.isSuitBid(bidValue)) {
                applyOpcode(i, 637);
                return true;
            }
        }

        // Code 606 has two blocks. If this one finds nothing, the later 606 block still gets a
        // chance, so a suit bid can end up with either set of codes depending on the hasBidBetween
        // tests.
        if (opcodeAt(i - 2) == 606 && BidCodec.isSuitBid(bidValue)) {
            if (BidCodec.levelOf(bidValue) == 2
                    && (HandAnalyzer.hasBidBetween(i - 2, i) || HandAnalyzer.hasBidBetween(i - 6, i))) {
                applyOpcode(i, 703);
                return true;
            }
            if (HandAnalyzer.hasBidBetween(i - 4, i)) {
                if (BidCodec.levelOf(bidValue) == 3) {
                    applyOpcode(i, 705);
                    return true;
                } else if (BidCodec.levelOf(bidValue) == 2) {
                    applyOpcode(i, 702);
                    return true;
                }
            }
        }

        if (opcodeAt(i - 2) == 619) {
            if (HandAnalyzer.bidIsOneOf(i, new byte[]{24, 34})) {
                applyOpcode(i, 729);
                return true;
            }
            if (BidCodec.isSuitBid(bidValue)) {
                if (BidCodec.isSameStrain(bidValue, HandAnalyzer.valueAt(i - 4))) {
                    if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 4), bidValue) == 0) {
                        applyOpcode(i, 726);
                        return true;
                    }
                    if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 4), bidValue) == 1) {
                        applyOpcode(i, 727);
                        return true;
                    }
                } else if (BidCodec.isSameStrain(bidValue, HandAnalyzer.valueAt(i - 2))) {
                    applyOpcode(i, 728);
                    return true;
                }
            }
        }

        // Code 626 two calls back leads to 716 only when a bid lies between i - 4 and i and
        // countAt(i) is zero.
        if (opcodeAt(i - 2) == 626 && HandAnalyzer.hasBidBetween(i - 4, i) && countAt(i) == 0) {
            applyOpcode(i, 716);
            return true;
        }
        // After a double at i - 1, steps are measured from the double's value. Otherwise the
        // sub-rules for value 14 are tried first. If none of them fits, countAt(i) of 1 or 0
        // chooses between parallel code sets: 705 or 702, 706 or 703, and 732 or 731.
        if (opcodeAt(i - 2) == 607) {
            if (HandAnalyzer.isDouble(i - 1)) {
                if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 1), bidValue) == 1) {
                    if (BidCodec.strainOf(HandAnalyzer.valueAt(i - 4)) == BidCodec.strainOf(bidValue)) {
                        applyOpcode(i, 705);
                        return true;
                    } else if (bidValue == 24) {
                        applyOpcode(i, 704);
                        return true;
                    } else if (BidCodec.strainOf(HandAnalyzer.valueAt(i - 6)) == BidCodec.strainOf(bidValue)) {
                        applyOpcode(i, 706);
                        return true;
                    }
                } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 1), bidValue) == 0) {
                    if (BidCodec.strainOf(HandAnalyzer.valueAt(i - 4)) == BidCodec.strainOf(bidValue)) {
                        applyOpcode(i, 702);
                        return true;
                    }
                }
            } else {
                if (HandAnalyzer.valueAt(i - 2) == 14) {
                    if (HandAnalyzer.bidAt(i) == 34) {
                        applyOpcode(i, 724);
                        return true;
                    } else if (HandAnalyzer.hasBidBetween(i - 6, i) && HandAnalyzer.lengthAt(i) == 4) {
                        applyOpcode(i, 725);
                        return true;
                    } else if (HandAnalyzer.isCompetitive(i) && HandAnalyzer.isPreemptive(i)) {
                        applyOpcode(i, 707);
                        return true;
                    }
                }
                // countAt(i) values other than 0 and 1 get no code in this branch.
                if (countAt(i) == 1) {
                    if (HandAnalyzer.hasBidBetween(i - 4, i)) {
                        applyOpcode(i, 705);
                        return true;
                    } else if (bidValue == 24) {
                        applyOpcode(i, 704);
                        return true;
                    } else if (HandAnalyzer.hasBidBetween(i - 6, i)) {
                        if (bidValue == 41 && HandAnalyzer.valueAt(i - 4) == 20) {
                            applyOpcode(i, 732);
                            return true;
                        } else {
                            applyOpcode(i, 706);
                            return true;
                        }
                    }
                } else if (countAt(i) == 0) {
                    if (HandAnalyzer.hasBidBetween(i - 4, i)) {
                        applyOpcode(i, 702);
                        return true;
                    } else if (bidValue == 24) {
                        applyOpcode(i, 704);
                        return true;
                    } else if (HandAnalyzer.hasBidBetween(i - 6, i)) {
                        if (bidValue == 31 && HandAnalyzer.valueAt(i - 4) == 20) {
                            applyOpcode(i, 731);
                            return true;
                        } else {
                            applyOpcode(i, 703);
                            return true;
                        }
                    }
                }
            }
        }

        if (opcodeAt(i - 2) == 608 && !HandAnalyzer.isDouble(i - 1)) {
            if (HandAnalyzer.bidAt(i) == 24) {
                applyOpcode(i, 704);
                return true;
            } else if (BidCodec.isSuitBid(HandAnalyzer.valueAt(i - 4))) {
                if (BidCodec.isSameStrain(HandAnalyzer.bidAt(i), HandAnalyzer.valueAt(i - 4))) {
                    if (BidCodec.levelOf(HandAnalyzer.bidAt(i)) == 2) {
                        applyOpcode(i, 702);
                        return true;
                    } else if (BidCodec.levelOf(HandAnalyzer.bidAt(i)) == 3) {
                        applyOpcode(i, 705);
                        return true;
                    }
                } else if (BidCodec.isSameStrain(HandAnalyzer.bidAt(i), HandAnalyzer.valueAt(i - 2))) {
                    if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), HandAnalyzer.bidAt(i)) == 0) {
                        applyOpcode(i, 706);
                        return true;
                    } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), HandAnalyzer.bidAt(i)) == 1
                            && BidCodec.isHighRank(HandAnalyzer.bidAt(i))) {
                        applyOpcode(i, 709);
                        return true;
                    }
                } else if (BidCodec.isSuitBid(HandAnalyzer.bidAt(i))) {
                    if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), HandAnalyzer.bidAt(i)) == 0) {
                        if (HandAnalyzer.hasOpened(bidSeat)) {
                            applyOpcode(i, 708);
                            return true;
                        } else if (BidCodec.isLowerStrain(HandAnalyzer.bidAt(i), HandAnalyzer.valueAt(i - 4))) {
                            applyOpcode(i, 711);
                            return true;
                        } else {
                            applyOpcode(i, 707);
                            return true;
                        }
                    } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), HandAnalyzer.bidAt(i)) == 1) {
                        applyOpcode(i, 710);
                        return true;
                    }
                }
            }
        }

        if (opcodeAt(i - 2) == 614 && !HandAnalyzer.isDouble(i - 1)
                && BidCodec.isSuitBid(HandAnalyzer.valueAt(i - 4)) && HandAnalyzer.sameSide(i, i - 4)) {
            applyOpcode(i, 730);
            return true;
        }

        // Bids 14 and 24 are tested first. Level-3 bids then depend on which side owns the calls
        // at i - 2, i - 4 and i - 6.
        if (opcodeAt(i - 2) == 606 && !HandAnalyzer.isDouble(i - 1)) {
            if (HandAnalyzer.bidAt(i) == 14) {
                applyOpcode(i, 701);
                return true;
            } else if (HandAnalyzer.bidAt(i) == 24) {
                applyOpcode(i, 704);
                return true;
            } else if (HandAnalyzer.sameSide(i, i - 2) && BidCodec.levelOf(bidValue) == 3) {
                applyOpcode(i, 706);
                return true;
            } else if (HandAnalyzer.sameSide(i, i - 4) && !HandAnalyzer.sameSide(i, i - 6) && BidCodec.levelOf(bidValue) == 3) {
                applyOpcode(i, 705);
                return true;
            }
        }

        if (opcodeAt(i - 2) == 609 && !HandAnalyzer.isDouble(i - 1)) {
            if (HandAnalyzer.hasBidBetween(i - 2, i) && countAt(i) == 0) {
                applyOpcode(i, 705);
                return true;
            } else if (HandAnalyzer.isCompetitive(i) && !HandAnalyzer.sameSide(i, i - 6) && !HandAnalyzer.sameSide(i, i - 2) && countAt(i) == 0) {
                if (BidCodec.isSingleSuit(HandAnalyzer.suitOf(i - 2))) {
                    applyOpcode(i, 734);
                    return true;
                } else {
                    applyOpcode(i, 733);
                    return true;
                }
            }
        }

        // This needs the exact history 201, 306 and 606 at six, four and two calls back. Bid 13 is
        // split only by whether bidSeat has opened.
        if (opcodeAt(i - 6) == 201 && opcodeAt(i - 4) == 306 && opcodeAt(i - 2) == 606 && !HandAnalyzer.isDouble(i - 1) && BidCodec.isSuitBid(bidValue)) {
            if (bidValue == 13) {
                if (!HandAnalyzer.hasOpened(bidSeat)) {
                    applyOpcode(i, 707);
                    return true;
                } else {
                    applyOpcode(i, 708);
                    return true;
                }
            } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0) {
                if (BidCodec.isSameStrain(bidValue, HandAnalyzer.valueAt(i - 4))) {
                    applyOpcode(i, 702);
                    return true;
                } else if (BidCodec.isSameStrain(bidValue, HandAnalyzer.valueAt(i - 6))) {
                    applyOpcode(i, 706);
                    return true;
                }
            } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 1) {
                if (BidCodec.isSameStrain(bidValue, HandAnalyzer.valueAt(i - 4))) {
                    applyOpcode(i, 705);
                    return true;
                }
            }
        }

        // This needs a fixed sequence: code 202 six calls back, and doubles at i - 4 and i - 2
        // where the i - 4 strain differs from the i - 6 strain. It also needs no double at i - 1
        // and a step-one bid back in the i - 6 strain.
        if (opcodeAt(i - 6) == 202 && HandAnalyzer.isDouble(i - 4)
                && BidCodec.strainOf(HandAnalyzer.valueAt(i - 6)) != BidCodec.strainOf(HandAnalyzer.valueAt(i - 4)) && HandAnalyzer.isDouble(i - 2)
                && !HandAnalyzer.isDouble(i - 1) && BidCodec.strainOf(HandAnalyzer.valueAt(i - 6)) == BidCodec.strainOf(bidValue)
                && BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 1) {
            if (HandAnalyzer.valueAt(i - 4) == 14 && BidCodec.levelOf(bidValue) == 4) {
                applyOpcode(i, 717);
                return true;
            } else {
                applyOpcode(i, 709);
                return true;
            }
        }

        if (opcodeAt(i - 2) == 617) {
            byte pname = BidCodec.strainOf(HandAnalyzer.valueAt(i - 4));
            if (BidCodec.strainOf(HandAnalyzer.bidAt(i)) == pname) {
                applyOpcode(i, 908);
                return true;
            } else if (BidCodec.isSuitBid(HandAnalyzer.bidAt(i))) {
                applyOpcode(i, 907);
                return true;
            }
        }

        if (opcodeAt(i - 2) == 611 && BidCodec.isSameStrain(HandAnalyzer.bidAt(i), HandAnalyzer.valueAt(i - 4))
                && BidCodec.isSuitBid(HandAnalyzer.bidAt(i)) && HandAnalyzer.isDouble(i - 1) != true) {
            applyOpcode(i, 705);
            return true;
        }

        if (opcodeAt(i - 2) == 610) {
            if (BidCodec.isSuitBid(BidCodec.strainOf(HandAnalyzer.bidAt(i)))
                    && BidCodec.strainOf(HandAnalyzer.bidAt(i)) == BidCodec.strainOf(HandAnalyzer.valueAt(i - 4))) {
                applyOpcode(i, 712);
                return true;
            } else if (GameUtils.containsByte(bidValue, new byte[]{24, 34})) {
                applyOpcode(i, 713);
                return true;
            }
        }

        if (opcodeAt(i - 2) == 616 && BidCodec.isLevelBid(bidValue)) {
            applyOpcode(i, 714);
            return true;
        }

        if (opcodeAt(i - 2) == 613 && !HandAnalyzer.isDouble(i - 1) && BidCodec.isSuitBid(BidCodec.strainOf(HandAnalyzer.bidAt(i)))
                && BidCodec.strainOf(HandAnalyzer.bidAt(i)) == BidCodec.strainOf(HandAnalyzer.valueAt(i - 4))
                && BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0) {
            applyOpcode(i, 702);
            return true;
        }

        // The call eight back must have a suit. The caller's side must own the calls at i - 4 and
        // i - 8 but not the calls at i - 2 and i - 6.
        if (HandAnalyzer.hasSuitAt(i - 8) && BidCodec.isSingleSuit(HandAnalyzer.suitOf(i))
                && HandAnalyzer.sameSide(i, i - 4) && HandAnalyzer.sameSide(i, i - 8)
                && !HandAnalyzer.sameSide(i, i - 2) && !HandAnalyzer.sameSide(i, i - 6)) {
            applyOpcode(i, 664);
            return true;
        }

        // Codes written here are read back two calls later. Code 311 is matched by its own block
        // and by the level-bid check near the top, and 312 and 313 each have a block further down.
        if (opcodeAt(i - 2) == 205) {
            if (bidValue == 21) {
                applyOpcode(i, 311);
                return true;
            } else if (bidValue == 22 || bidValue == 23 || bidValue == 30 || bidValue == 31) {
                applyOpcode(i, 312);
                return true;
            } else if (bidValue == 24) {
                applyOpcode(i, 313);
                return true;
            }
        }

        if (opcodeAt(i - 2) == 311) {
            if (GameUtils.containsByte(bidValue, new byte[]{22, 23, 30, 31})) {
                applyOpcode(i, 631);
                return true;
            } else if (GameUtils.containsByte(bidValue, new byte[]{32, 33, 40, 41})) {
                applyOpcode(i, 633);
                return true;
            }
        }

        if (opcodeAt(i - 2) == 312 && BidCodec.isSuitBid(bidValue)
                && !BidCodec.isSameStrain(bidValue, HandAnalyzer.valueAt(i - 2))) {
            applyOpcode(i, 636);
            return true;
        }

        if (opcodeAt(i - 2) == 631) {
            if (HandAnalyzer.bidIsOneOf(i - 2, new byte[]{22, 23}) && bidValue == 30
                    || HandAnalyzer.valueAt(i - 2) == 30 && bidValue == 31
                    || HandAnalyzer.valueAt(i - 2) == 31 && bidValue == 34) {
                applyOpcode(i, 718);
                return true;
            } else if (HandAnalyzer.bidIsOneOf(i - 2, new byte[]{22, 23}) && bidValue == 40
                    || HandAnalyzer.valueAt(i - 2) == 30 && bidValue == 41) {
                applyOpcode(i, 719);
                return true;
            } else if (BidCodec.isSuitBid(bidValue) && BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0) {
                if (BidCodec.isSameStrain(HandAnalyzer.valueAt(i - 2), bidValue)) {
                    applyOpcode(i, 720);
                    return true;
                } else {
                    applyOpcode(i, 719);
                    return true;
                }
            } else if (GameUtils.containsByte(bidValue, new byte[]{24, 34})) {
                applyOpcode(i, 721);
                return true;
            }
        }

        if (opcodeAt(i - 2) == 634 && HandAnalyzer.valueAt(i - 2) == 34 && BidCodec.isLevelBid(bidValue)) {
            applyOpcode(i, 722);
            return true;
        }

        if (GameUtils.containsInt(opcodeAt(i - 2), new int[]{707, 710, 711})
                && HandAnalyzer.valueAt(i - 4) == 14 && HandAnalyzer.isDeclarable(i) && HandAnalyzer.sameSide(i, i - 6)) {
            applyOpcode(i, 662);
            return true;
        }

        if (opcodeAt(i - 2) == 708 && HandAnalyzer.isCompetitive(i) && HandAnalyzer.sameSide(i, i - 6)) {
            applyOpcode(i, 910);
            return true;
        }

        if (HandAnalyzer.bidAt(i) == 24 && !HandAnalyzer.isDouble(i - 1) && opcodeAt(i - 2) == 707
                && HandAnalyzer.valueAt(i - 4) == 14 && HandAnalyzer.isCompetitive(i - 6) && HandAnalyzer.isCompetitive(i - 8)) {
            applyOpcode(i, 663);
            return true;
        }

        if (opcodeAt(i - 2) == 663 && !HandAnalyzer.isDouble(i - 1) && HandAnalyzer.sameSide(i, i - 8)) {
            applyOpcode(i, 741);
            return true;
        }

        // The delegated matchers here run only after every inline sequence rule above has failed,
        // and the seat-based fallbacks come after them.
        if (tryDirectionRules(i)) {
            return true;
        }

        if (tryCastleRules(i)) {
            return true;
        }

        if (matchThirdPattern(i)) {
            return true;
        }

        if (opcodeAt(i - 2) == 706 && !HandAnalyzer.isDouble(i - 1)
                && BidCodec.isStrong(HandAnalyzer.valueAt(i - 2)) && bidValue == 24) {
            applyOpcode(i, 661);
            return true;
        }

        // This applies only when the seat to act now is bidSeat's partner as given by partnerOf.
        if (HandAnalyzer.valueAt(i - 9) == -1 && HandAnalyzer.valueAt(i - 5) != -1 && HandAnalyzer.currentSeat() == BidCodec.partnerOf(bidSeat)) {
            if (HandAnalyzer.bidAt(i) == 13 && HandAnalyzer.valueAt(i - 2) == 12) {
                applyOpcode(i, 707);
                return true;
            } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 0
                    && HandAnalyzer.isSupported(bidSeat, i, true)
                    && !BidCodec.isSameStrain(HandAnalyzer.valueAt(i - 4), HandAnalyzer.valueAt(i - 6))
                    && !BidCodec.isSameStrain(HandAnalyzer.valueAt(i - 4), bidValue)
                    && !BidCodec.isSameStrain(bidValue, HandAnalyzer.valueAt(i - 6))
                    && !BidCodec.isSameStrain(bidValue, HandAnalyzer.valueAt(i - 2))
                    && BidCodec.isSuitBid(HandAnalyzer.valueAt(i - 4))
                    && BidCodec.isSuitBid(bidValue)
                    && BidCodec.isLowerStrain(bidValue, HandAnalyzer.valueAt(i - 2))) {
                if (HandAnalyzer.hasOpened(bidSeat)) {
                    applyOpcode(i, 708);
                    return true;
                } else {
                    applyOpcode(i, 711);
                    return true;
                }
            } else if (BidCodec.stepBetween(HandAnalyzer.valueAt(i - 2), bidValue) == 1
                    && BidCodec.isSuitBid(bidValue)
                    && matchRoleBetween(BidCodec.strainOf(bidValue), (byte) (i - 1))
                    && HandAnalyzer.isSupported(bidSeat, i, true)) {
                applyOpcode(i, 710);
                return true;
            }
        }

        // These are fallbacks for calls that no sequence rule matched, chosen by who made the
        // call. matchRule2 is reached only when bidSeat is neither the current seat nor on the
        // other side of it.
        if (bidSeat == currentSeat) {
            // A level bid above level 3 goes on to the suit test below. If that test fails,
            // nothing else is tried for this seat and the method returns false.
            if (BidCodec.isLevelBid(bidValue) && BidCodec.levelOf(bidValue) <= 3) {
                applyOpcode(i, 603);
                return true;
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (hasLongSuit(bidSeat, BidCodec.strainOf(bidValue))) {
                    if (countAt(i) > 0) {
                        applyOpcode(i, CODE_604);
                        return true;
                    } else {
                        applyOpcode(i, 602);
                        return true;
                    }
                } else if (hasLongSuit(BidCodec.partnerOf(bidSeat), BidCodec.strainOf(bidValue))) {
                    applyOpcode(i, 900);
                    return true;
                } else if (hasStrength(bidSeat, BidCodec.strainOf(bidValue))
                        && (suitLengths[bidSeat][BidCodec.strainOf(bidValue)] <= suitLengths[BidCodec.partnerOf(bidSeat)][BidCodec.strainOf(bidValue)])) {
                    applyOpcode(i, 900);
                    return true;
                } else {
                    // This is the last resort for own-seat suit bids. A positive countAt gives
                    // CODE_605, then a matching earlier card gives 602, and otherwise the code is
                    // 601.
                    if (countAt(i) > 0) {
                        applyOpcode(i, CODE_605);
                        return true;
                    } else if (hasMatchingEarlierCard(i)) {
                        applyOpcode(i, 602);
                        return true;
                    } else {
                        applyOpcode(i, 601);
                        return true;
                    }
                }
            }
        } else if (BidCodec.isOtherSide(bidSeat, currentSeat)) {
            if (BidCodec.isLevelBid(bidValue)) {
                applyOpcode(i, CODE_304);
                return true;
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (hasMatchingEarlierCard(i)) {
                    if (BidCodec.isSpecialBid(bidValue)) {
                        applyOpcode(i, 909);
                        return true;
                    } else {
                        applyOpcode(i, 303);
                        return true;
                    }
                } else if (suitLengths[BidCodec.partnerOf(bidSeat)][BidCodec.strainOf(bidValue)] >= 4) {
                    applyOpcode(i, 900);
                    return true;
                } else {
                    applyOpcode(i, 302);
                    return true;
                }
            }
        } else if (matchRule2(i)) {
            return true;
        }

        // This method writes no code on this path itself, since every applyOpcode call above is
        // followed by return true.
        return false;
    }

}
