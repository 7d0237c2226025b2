package bridge.bidding;

import app.GameUtils;

public class BidChooser extends BidEvaluator {

    /**
     * 按前面记录的规则码匹配本次叫牌, 匹配到时记录新的规则码
     * @param pos 当前叫牌 索引
     * @return 是否匹配到规则
     */
    private boolean matchPattern2(final byte pos) {
        // Rules run top to bottom, and the first one that calls applyOpcode returns true, so an
        // earlier block shadows any later block that would accept the same call. Moving a block
        // changes which code is recorded, not only how fast a match is found.
        byte pairsuit = HandAnalyzer.suitAt(pos);
        byte currentCallByte = HandAnalyzer.codeAt(pos);
        // The call two positions back and its suit are read once here and reused by most later
        // rules. pos - 1, pos - 2 and pos - 4 are all read without a bounds check in this method.
        byte lastcall_2ByteCode = HandAnalyzer.callAt(pos - 2);
        byte lastcall_2suit = BidCodec.suitOf(lastcall_2ByteCode);
        // lastcall_2 is getScore(pos - 2) read once on entry. Later tests use this cached value
        // and fresh getScore(pos - 2) calls interchangeably.
        int lastcall_2 = getScore(pos - 2);
        // Holds lastSuit(), not a call code. Its only use is the final section, where it is
        // compared with pairsuit and passed to isRelatedSuit.
        byte lastcallByteCode = HandAnalyzer.lastSuit();
        // The opening table runs only when the score at pos - 1 is CODE_NO or 101. It maps exact
        // call bytes to 2201..2214, some pairs of bytes sharing a code, and it runs ahead of every
        // delegated matcher.
        if (getScore(pos - 1) == CODE_NO || getScore(pos - 1) == 101) {
            if (currentCallByte == 0x0A) {
                applyOpcode(pos, 2201);
                return true;
            } else if (currentCallByte == 0x0B) {
                applyOpcode(pos, 2202);
                return true;
            } else if (currentCallByte == 0x0C || currentCallByte == 0x0D) {
                applyOpcode(pos, 2203);
                return true;
            } else if (currentCallByte == 0x0E) {
                applyOpcode(pos, 2204);
                return true;
            } else if (currentCallByte == 0x14) {
                applyOpcode(pos, 2205);
                return true;
            } else if (currentCallByte == 0x15) {
                applyOpcode(pos, 2206);
                return true;
            } else if (currentCallByte == 0x16 || currentCallByte == 0x17) {
                applyOpcode(pos, 2207);
                return true;
            } else if (currentCallByte == 0x18) {
                applyOpcode(pos, 2208);
                return true;
            } else if (currentCallByte == 0x1E || currentCallByte == 0x1F) {
                applyOpcode(pos, 2209);
                return true;
            } else if (currentCallByte == 0x20 || currentCallByte == 0x21) {
                applyOpcode(pos, 2210);
                return true;
            } else if (currentCallByte == 0x22) {
                applyOpcode(pos, 2211);
                return true;
            } else if (currentCallByte == 0x28) {
                applyOpcode(pos, 2212);
                return true;
            } else if (currentCallByte == 0x29) {
                applyOpcode(pos, 2213);
                return true;
            } else if (currentCallByte == 0x2A || currentCallByte == 0x2B) {
                applyOpcode(pos, 2214);
                return true;
            }
        }
        // These delegated matchers are tried in this fixed order before any of the 22xx follow-up
        // rules below, so a call one of them accepts never reaches those rules.
        if (matchPattern3(pos)) {
            return true;
        }
        if (tryPawnRules(pos)) {
            return true;
        }
        if (tryPromotionRules(pos)) {
            return true;
        }
        if (matchPattern(pos)) {
            return true;
        }
        if (matchFirstPattern(pos)) {
            return true;
        }
        if (matchSpecialRule(pos)) {
            return true;
        }
        // All three conditions are needed: this call and the one before are both 0x63, and the
        // score two back is 2202 or 2203. The block sits after the delegated matchers, so they get
        // first chance at such a call.
        if (currentCallByte == 0x63 && HandAnalyzer.callAt(pos - 1) == 0x63 && GameUtils.containsInt(getScore(pos - 2), new int[] {
            2202, 2203 }) ) {
            applyOpcode(pos, 102);
            return true;
        }
        // From here to the 2212/2213 test is a single else-if chain keyed on the score two calls
        // back, each arm also requiring isDoubledAt(pos - 1) to be false. If the chosen arm
        // matches nothing, control continues at the doubled-2201 block.
        if (getScore(pos - 2) == 2201 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (HandAnalyzer.callAt(pos - 1) == 0x61) {
                if (currentCallByte == 0x63) {
                    applyOpcode(pos, 2339);
                    return true;
                } else if (currentCallByte == 0x0B) {
                    applyOpcode(pos, 2340);
                    return true;
                } else if (currentCallByte == 0x62) {
                    applyOpcode(pos, 2341);
                    return true;
                }
            } else if (currentCallByte == 0x0B) {
                applyOpcode(pos, 2301);
                return true;
            }
            // Both of these compare against the fixed code 0x0B, not against the call at pos - 2.
            // A result of 0 gives 2302 and 1 gives 2304.
            if (BidCodec.isSuitCode(currentCallByte) && BidCodec.compareCodes((byte)0x0B,currentCallByte) == 0) {
                applyOpcode(pos, 2302);
                return true;
            }
            if (BidCodec.isSuitCode(currentCallByte) && BidCodec.compareCodes((byte)0x0B, currentCallByte) == 1) {
                applyOpcode(pos, 2304);
                return true;
            }
            if (BidCodec.isMajor(BidCodec.suitOf(currentCallByte))) {
                // compareCodes results 2 and 3 lead to the same code, 2305. Only calls whose suit
                // passes isMajor reach this test.
                if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 2), currentCallByte) == 2) {
                    applyOpcode(pos, 2305);
                    return true;
                }
                if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 2), currentCallByte) == 3) {
                    applyOpcode(pos, 2305);
                    return true;
                }
            }
            if (BidCodec.isLevelCode(currentCallByte) && BidCodec.levelOf(currentCallByte) <= 3) {
                applyOpcode(pos, 2303);
                return true;
            }
        } else if (getScore(pos - 2) == 2202 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (currentCallByte == 0x0C || currentCallByte == 0x0D) {
                applyOpcode(pos, 2306);
                return true;
            } else if (currentCallByte == 0x0E) {
                applyOpcode(pos, 2307);
                return true;
            } else if (currentCallByte == 0x14 || currentCallByte == 0x15) {
                applyOpcode(pos, 2308);
                return true;
            } else if (currentCallByte == 0x1F) {
                applyOpcode(pos, 2309);
                return true;
            } else if (currentCallByte == 0x22) {
                applyOpcode(pos, 2312);
                return true;
            } else if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 2), currentCallByte) == 1) {
                applyOpcode(pos, 2310);
                return true;
            } else if (currentCallByte == 0x18) {
                applyOpcode(pos, 2311);
                return true;
            }
        } else if (getScore(pos - 2) == 2203 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (currentCallByte == 0x0D) {
                applyOpcode(pos, 2306);
                return true;
            }
            BidCodec.suitOf(HandAnalyzer.callAt(pos - 2));
            // When the suits match but compareCodes gives none of 0, 1 or 2, the different-suit
            // rules in the else part are not tried, and the block ends with no code applied.
            if (BidCodec.suitOf(lastcall_2ByteCode) == BidCodec.suitOf(currentCallByte)) {
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    applyOpcode(pos, 2313);
                    return true;
                }
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                    applyOpcode(pos, 2314);
                    return true;
                }
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 2) {
                    applyOpcode(pos, 2315);
                    return true;
                }
            } else {
                if (currentCallByte == 0x22) {
                    applyOpcode(pos, 2316);
                    return true;
                } else if (currentCallByte == 0x18) {
                    applyOpcode(pos, 2321);
                    return true;
                } else if (currentCallByte == 0x0E) {
                    applyOpcode(pos, 2319);
                    return true;
                } else if (BidCodec.isSuitCode(currentCallByte)) {
                    if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                        applyOpcode(pos, 2318);
                        return true;
                    }
                    if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                        applyOpcode(pos, 2320);
                        return true;
                    }
                    if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 2) {
                        applyOpcode(pos, 2317);
                        return true;
                    }
                }
            }
        } else if (getScore(pos - 2) == 2204 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            // In this arm isLevelCode is tested before the explicit byte list, so any byte it
            // accepts gets 2326 even if it also appears below.
            if (BidCodec.isLevelCode(currentCallByte)) {
                applyOpcode(pos, 2326);
                return true;
            }
            if (currentCallByte == 0x29 || currentCallByte == 0x2A) {
                applyOpcode(pos, 2807);
                return true;
            } else if (currentCallByte == 0x28) {
                applyOpcode(pos, 814);
                return true;
            } else if (currentCallByte == 0x20 || currentCallByte == 0x21) {
                applyOpcode(pos, 2325);
                return true;
            } else if (currentCallByte == 0x1E || currentCallByte == 0x1F) {
                applyOpcode(pos, 2323);
                return true;
            } else if (currentCallByte == 0x16 || currentCallByte == 0x17) {
                applyOpcode(pos, 2322);
                return true;
            } else if (currentCallByte == 0x14) {
                applyOpcode(pos, 2801);
                return true;
            } else if (currentCallByte == 0x15) {
                applyOpcode(pos, 2805);
                return true;
            }
        } else if (getScore(pos - 2) == 2205 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (currentCallByte == 0x15) {
                applyOpcode(pos, 2327);
                return true;
            } else if (currentCallByte == 0x16 || currentCallByte == 0x17) {
                applyOpcode(pos, 2328);
                return true;
            } else if (currentCallByte == 0x18) {
                applyOpcode(pos, 2329);
                return true;
            } else if (currentCallByte == 0x1E) {
                applyOpcode(pos, 2330);
                return true;
            } else if (BidCodec.isSuitAt(3, currentCallByte)) {
                applyOpcode(pos, 2331);
                return true;
            } else if (currentCallByte == 0x1E) {
                applyOpcode(pos, 2332);
                return true;
            }
        } else if (getScore(pos - 2) == 2206 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (BidCodec.isSuitCode(currentCallByte) && BidCodec.suitOf(currentCallByte) != 1 && BidCodec.compareCodes(HandAnalyzer.callAt(pos - 2), currentCallByte) == 0) {
                applyOpcode(pos, 2333);
                return true;
            }
            if (BidCodec.isSuitCode(currentCallByte) && BidCodec.suitOf(currentCallByte) != 1 && BidCodec.compareCodes(HandAnalyzer.callAt(pos - 2), currentCallByte) == 1) {
                applyOpcode(pos, 2334);
                return true;
            }
            if (BidCodec.isSuitCode(currentCallByte) && BidCodec.suitOf(currentCallByte) != 1 && BidCodec.compareCodes(HandAnalyzer.callAt(pos - 2), currentCallByte) == 2) {
                applyOpcode(pos, 2335);
                return true;
            }
            if (currentCallByte == 0x18) {
                applyOpcode(pos, 2336);
                return true;
            } else if (currentCallByte == 0x22) {
                applyOpcode(pos, 2336);
                return true;
            }
        } else if (getScore(pos - 2) == 2208 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (currentCallByte == 0x1E) {
                applyOpcode(pos, 2801);
                return true;
            } else if (currentCallByte == 0x1F || currentCallByte == 0x20) {
                applyOpcode(pos, 2809);
                return true;
            } else if (currentCallByte == 0x21) {
                applyOpcode(pos, 2811);
                return true;
            } else if (currentCallByte == 0x28) {
                applyOpcode(pos, 820);
                return true;
            } else if (BidCodec.isLevelCode(currentCallByte)) {
                applyOpcode(pos, 2338);
                return true;
            }
        } else if (GameUtils.containsInt(getScore(pos - 2), new int[] { 2212, 2213 })  && currentCallByte == BidCodec.codeFor(4, getScore(pos - 2) == 2212 ? (byte)2 : (byte)3)) {
            applyOpcode(pos, 909);
            return true;
        }
        // Counterpart of the 2201 arm for the case where isDoubledAt(pos - 1) is true. It also
        // requires the call at pos - 1 to have levelOf at most 2 and not be 0x18, and it records
        // the 12xxx codes.
        if (getScore(pos - 2) == 2201 && HandAnalyzer.isDoubledAt(pos - 1) && BidCodec.levelOf(HandAnalyzer.callAt(pos - 1)) <= 2 && HandAnalyzer.callAt(pos - 1) != 0x18) {
            if (currentCallByte == 0x63) {
                applyOpcode(pos, 12101);
                return true;
            }
            if (currentCallByte == 0x0E) {
                applyOpcode(pos, 12104);
                return true;
            } else if (currentCallByte == 0x18) {
                applyOpcode(pos, 12105);
                return true;
            } else if (currentCallByte == 0x22) {
                applyOpcode(pos, 12106);
                return true;
            } else if (currentCallByte == 0x61) {
                applyOpcode(pos, 12108);
                return true;
            } else if (BidCodec.isSuitCode(currentCallByte)) {
                // sameLevel is checked before compareCodes, so a suit call at the same level as
                // the call at pos - 1 always gets 12107, whatever compareCodes would return.
                if (BidCodec.sameLevel(currentCallByte, HandAnalyzer.callAt(pos - 1))) {
                    applyOpcode(pos, 12107);
                    return true;
                } else if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 1), currentCallByte) == 0) {
                    applyOpcode(pos, 12102);
                    return true;
                } else if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 1), currentCallByte) == 1) {
                    applyOpcode(pos, 12103);
                    return true;
                }
            }
        }
        // These matchers run after the 22xx follow-ups and before the 23xx/26xx follow-ups below,
        // so they only see calls the rules above rejected.
        if (matchThirdPattern(pos)) {
            return true;
        }
        if (tryCastleRules(pos)) {
            return true;
        }
        if (getScore(pos - 2) == 2301 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (BidCodec.isLevelCode(currentCallByte) && BidCodec.levelOf(currentCallByte) <= 3) {
                applyOpcode(pos, 2636);
                return true;
            }
            if (BidCodec.isSuitCode(currentCallByte)) {
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    applyOpcode(pos, 2633);
                    return true;
                }
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                    applyOpcode(pos, 2634);
                    return true;
                }
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 2) {
                    applyOpcode(pos, 2635);
                    return true;
                }
            }
        }
        if (getScore(pos - 2) == 2302 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (BidCodec.isLevelCode(currentCallByte)) {
                if (BidCodec.isMajor(lastcall_2suit) && currentCallByte == 0x22) {
                    applyOpcode(pos, 2654);
                    return true;
                }
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    applyOpcode(pos, 2652);
                    return true;
                }
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                    applyOpcode(pos, 2653);
                    return true;
                }
            }
            if (BidCodec.isSuitCode(currentCallByte)) {
                if (lastcall_2suit == BidCodec.suitOf(currentCallByte)) {
                    if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                        applyOpcode(pos, 2648);
                        return true;
                    }
                    if (BidCodec.isMajor(lastcall_2suit)) {
                        if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                            applyOpcode(pos, 2647);
                            return true;
                        }
                        if (BidCodec.levelOf(currentCallByte) == 4) {
                            applyOpcode(pos, 2646);
                            return true;
                        }
                    }
                } else {
                    if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                        applyOpcode(pos, 2649);
                        return true;
                    }
                    if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                        applyOpcode(pos, 2650);
                        return true;
                    }
                    if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 2) {
                        applyOpcode(pos, 2651);
                        return true;
                    }
                }
            }
        }
        if (getScore(pos - 2) == 2304 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (currentCallByte == 0x18 || currentCallByte == 0x22) {
                applyOpcode(pos, 2663);
                return true;
            }
            if (BidCodec.isSuitCode(currentCallByte)) {
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    applyOpcode(pos, 2664);
                    return true;
                }
                // Matches only when the call equals the code bidForSuit returns for its own suit.
                if (currentCallByte == BidCodec.bidForSuit(BidCodec.suitOf(currentCallByte))) {
                    applyOpcode(pos, 2662);
                    return true;
                }
            }
        }
        // Both rules require the current call to be at level 3, checked before either suit
        // comparison.
        if (getScore(pos - 2) == 2305 && !HandAnalyzer.isDoubledAt(pos - 1) && BidCodec.levelOf(currentCallByte) == 3) {
            if (BidCodec.suitOf(lastcall_2ByteCode) == BidCodec.suitOf(currentCallByte) && BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                applyOpcode(pos, 2665);
                return true;
            }
            if (BidCodec.suitOf(lastcall_2ByteCode) != BidCodec.suitOf(currentCallByte) && BidCodec.isSuitCode(currentCallByte) && BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                applyOpcode(pos, 2666);
                return true;
            }
        }
        if (getScore(pos - 2) == 2303 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            // The 2303 follow-up depends on the exact call at pos - 2. Values other than 0x0E,
            // 0x18 and 0x22 apply nothing here.
            if (lastcall_2ByteCode == 0x0E) {
                if (BidCodec.isLevelCode(currentCallByte)) {
                    applyOpcode(pos, 2656);
                    return true;
                }
                if (currentCallByte == 0x14) {
                    applyOpcode(pos, 2801);
                    return true;
                } else if (currentCallByte == 0x1E) {
                    applyOpcode(pos, 2655);
                    return true;
                } else if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    applyOpcode(pos, 2655);
                    return true;
                } else if (currentCallByte == 0x28) {
                    applyOpcode(pos, 820);
                    return true;
                }
            } else if (lastcall_2ByteCode == 0x18) {
                if (BidCodec.isLevelCode(currentCallByte)) {
                    applyOpcode(pos, 2658);
                    return true;
                }
                if (currentCallByte == 0x1E) {
                    applyOpcode(pos, 2801);
                    return true;
                }
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    applyOpcode(pos, 2657);
                    return true;
                }
                if (currentCallByte == 0x28) {
                    applyOpcode(pos, 820);
                    return true;
                }
            } else if (lastcall_2ByteCode == 0x22) {
                if (BidCodec.isLevelCode(currentCallByte)) {
                    applyOpcode(pos, 2661);
                    return true;
                }
                if (currentCallByte == 0x28) {
                    applyOpcode(pos, 820);
                    return true;
                }
                if (currentCallByte == 0x29) {
                    applyOpcode(pos, 2660);
                    return true;
                }
                if (currentCallByte == 0x2A || currentCallByte == 0x2B) {
                    applyOpcode(pos, 2659);
                    return true;
                }
            }
        }
        if (lastcall_2 == 2307 && !HandAnalyzer.isDoubledAt(pos - 1) && GameUtils.containsByte(currentCallByte, new byte[] {
            0x14, 0x15 })) {
            applyOpcode(pos, 2632);
            return true;
        }
        if (getScore(pos - 2) == 2306 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (BidCodec.suitOf(lastcall_2ByteCode) == BidCodec.suitOf(currentCallByte)) {
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    applyOpcode(pos, 2617);
                    return true;
                }
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                    applyOpcode(pos, 2623);
                    return true;
                }
            }
            if (currentCallByte == 0x0E || currentCallByte == 0x18) {
                applyOpcode(pos, 2622);
                return true;
            }
            if (hasMatchingEarlierCard(pos)) {
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    applyOpcode(pos, 2618);
                    return true;
                }
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                    applyOpcode(pos, 2625);
                    return true;
                }
            }
            if (currentCallByte == 0x0D) {
                applyOpcode(pos, 2619);
                return true;
            }
            // The 2306 rules split on the call four positions back. Minor-suit continuations apply
            // only when that call is not 0x0B.
            if (HandAnalyzer.callAt(pos - 4) == 0x0B) {
                if (currentCallByte == 0x14) {
                    applyOpcode(pos, 2621);
                    return true;
                }
                if (currentCallByte == 0x16 || currentCallByte == 0x17)
                {
                    applyOpcode(pos, 2624);
                    return true;
                }
                if (currentCallByte == 0x1E) {
                    applyOpcode(pos, 2631);
                    return true;
                }
            } else {
                if (BidCodec.isMinor(BidCodec.suitOf(currentCallByte))) {
                    if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                        applyOpcode(pos, 2620);
                        return true;
                    }
                    if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                        applyOpcode(pos, 2626);
                        return true;
                    }
                }
            }
        }
        // Once this block is entered, a code is always applied, with 2630 as the default. No later
        // rule ever sees a call that follows a 2320 when isDoubledAt(pos - 1) is false.
        if (lastcall_2 == 2320 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (BidCodec.sameLevel(lastcall_2ByteCode, currentCallByte)) {
                applyOpcode(pos, 2628);
                return true;
            }
            // Checked after sameLevel, so a same-level call gets 2628 even when hasCallBetween
            // would hold.
            if (HandAnalyzer.hasCallBetween(pos, pos - 4)) {
                applyOpcode(pos, 2627);
                return true;
            }
            if (BidCodec.isLevelCode(currentCallByte)) {
                applyOpcode(pos, 2629);
                return true;
            }
            applyOpcode(pos, 2630);
            return true;
        }

        // For suit codes, compareCodes results 0 and 1 always record something, with 2703 and 2707
        // as defaults. Other results, and level codes with other results, fall through.
        if (getScore(pos - 2) == 2649 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (BidCodec.isSuitCode(currentCallByte)) {
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    if (BidCodec.sameLevel(lastcall_2ByteCode, currentCallByte)) {
                        applyOpcode(pos, 2701);
                        return true;
                    }
                    if (hasMatchingEarlierCard(pos)) {
                        applyOpcode(pos, 2702);
                        return true;
                    }
                    applyOpcode(pos, 2703);
                    return true;
                }

                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                    if (BidCodec.sameLevel(lastcall_2ByteCode, currentCallByte)) {
                        applyOpcode(pos, 2705);
                        return true;
                    }
                    if (hasMatchingEarlierCard(pos)) {
                        applyOpcode(pos, 2706);
                        return true;
                    }
                    applyOpcode(pos, 2707);
                    return true;
                }
            } else if (BidCodec.isLevelCode(currentCallByte)) {
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    applyOpcode(pos, 2704);
                    return true;
                }

                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 1) {
                    applyOpcode(pos, 2708);
                    return true;
                }
            }
        }

        // Every suit code after 2313 ends here. 909 and 2601 apply when hasMatchingEarlierCard
        // holds, 2602 when compareCodes gives 0, and 302 otherwise.
        if (getScore(pos - 2) == 2313 && !HandAnalyzer.isDoubledAt(pos - 1) && BidCodec.isSuitCode(currentCallByte)) {
            if (hasMatchingEarlierCard(pos)) {
                if (BidCodec.isStrongCode(currentCallByte)) {
                    applyOpcode(pos, 909);
                    return true;
                }
                applyOpcode(pos, 2601);
                return true;
            }
            if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                applyOpcode(pos, 2602);
                return true;
            }
            applyOpcode(pos, 302);
            return true;
        }

        // Unlike the 2313 rule, a call that fails isStrongCode falls through to later rules
        // instead of getting a default code.
        if (getScore(pos - 2) == 2314 && !HandAnalyzer.isDoubledAt(pos - 1) && BidCodec.isSuitCode(currentCallByte) && hasMatchingEarlierCard(pos)) {
            if (BidCodec.isStrongCode(currentCallByte)) {
                applyOpcode(pos, 909);
                return true;
            }
        }
        if (getScore(pos - 2) == 2317 && !HandAnalyzer.isDoubledAt(pos - 1) && BidCodec.isSuitCode(currentCallByte) && hasMatchingEarlierCard(pos)) {
            if (BidCodec.isStrongCode(currentCallByte)) {
                applyOpcode(pos, 909);
                return true;
            }
        }
        if (getScore(pos - 2) == 2318 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (currentCallByte == 0x18) {
                applyOpcode(pos, 2616);
                return true;
            }
            if (hasMatchingEarlierCard(pos)) {
                // Inside this block comparisons are made against the call at pos - 4, not the one
                // at pos - 2.
                if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 4), currentCallByte) == 0) {
                    applyOpcode(pos, 2612);
                    return true;
                }
                if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 4), currentCallByte) == 1) {
                    applyOpcode(pos, 2614);
                    return true;
                }
            }
            if (BidCodec.suitOf(HandAnalyzer.callAt(pos - 2)) == BidCodec.suitOf(currentCallByte)) {
                if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 2), currentCallByte) == 0) {
                    applyOpcode(pos, 2610);
                    return true;
                }

                if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 2), currentCallByte) == 1) {
                    applyOpcode(pos, 2613);
                    return true;
                }
            }
            if (HandAnalyzer.callAt(pos - 4) == 0x0c && currentCallByte == 0x17) {
                applyOpcode(pos, 2615);
                return true;
            }
            // Needs a level-2 call whose suit differs from both the call at pos - 2 and the call
            // at pos - 4.
            if (BidCodec.suitOf(HandAnalyzer.callAt(pos - 2)) != BidCodec.suitOf(currentCallByte)
                && BidCodec.suitOf(HandAnalyzer.callAt(pos - 4)) != BidCodec.suitOf(currentCallByte)
                && BidCodec.levelOf(currentCallByte) == 2) {
                applyOpcode(pos, 2611);
                return true;
            }
        }
        if (getScore(pos - 2) == 2319 && !HandAnalyzer.isDoubledAt(pos - 1)) {
            if (HandAnalyzer.callAt(pos - 4) == 0x0C && currentCallByte == 0x17) {
                applyOpcode(pos, 2607);
                return true;
            }

            if (currentCallByte == 0x18) {
                applyOpcode(pos, 2609);
                return true;
            }
            if (BidCodec.isSuitCode(currentCallByte)) {
                // Comparison is with the call at pos - 4. Results 1 and 0 each always apply a
                // code. For result 0 the default 2605 covers suits that isMinor rejects.
                if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 4), currentCallByte) == 1) {
                    if (hasMatchingEarlierCard(pos)) {
                        applyOpcode(pos, 2606);
                        return true;
                    }
                    applyOpcode(pos, 2608);
                    return true;
                }

                if (BidCodec.compareCodes(HandAnalyzer.callAt(pos - 4), currentCallByte) == 0) {
                    if (hasMatchingEarlierCard(pos)) {
                        applyOpcode(pos, 2603);
                        return true;
                    }
                    if (BidCodec.isMinor(BidCodec.suitOf(currentCallByte))) {
                        applyOpcode(pos, 2604);
                        return true;
                    }
                    applyOpcode(pos, 2605);
                    return true;
                }
            }
        }
        if (getScore(pos - 2) == 2327 && !HandAnalyzer.isDoubledAt(pos - 1) && GameUtils.containsByte(currentCallByte, new byte[] {
            0x16, 0x17, 0x18, 0x1E, 0x1F, 0x22 })) {
            applyOpcode(pos, 2667);
            return true;
        }
        if (lastcall_2 == 2632 && !HandAnalyzer.isDoubledAt(pos - 1) && BidCodec.sameLevel(currentCallByte, lastcall_2ByteCode) && BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
            applyOpcode(pos, 2751);
            return true;
        }

        // Unlike the surrounding rules, this one does not test isDoubledAt(pos - 1).
        if (lastcall_2 == 2811 && currentCallByte == 0x28) {
            applyOpcode(pos, 2812);
            return true;
        }
        if (matchContinuationRules(pos)) {
            return true;
        }

        // Final section, reached only if every rule above failed. It branches on whether pairsuit
        // equals lastSuit(), is related to it per isRelatedSuit, or neither.
        if (pairsuit == lastcallByteCode) {
            if (BidCodec.isLevelCode(currentCallByte) && BidCodec.levelOf(currentCallByte) <= 3) {
                applyOpcode(pos, 603);
                return true;
            }
            if (BidCodec.isSuitCode(currentCallByte)) {
                // A suit call that hasLongSuit accepts for pairsuit always ends here: CODE_604
                // when countAlternatives is positive, otherwise 602.
                if (hasLongSuit(pairsuit, BidCodec.suitOf(currentCallByte))) {
                    if (countAlternatives(pos) > 0) {
                        applyOpcode(pos, CODE_604);
                        return true;
                    }
                    applyOpcode(pos, 602);
                    return true;
                }
                if (hasLongSuit(BidCodec.oppositeSuit(pairsuit), BidCodec.suitOf(currentCallByte))) {
                    applyOpcode(pos, 900);
                    return true;
                }
                // 900 requires both hasStrength for pairsuit and a pairCounts entry for pairsuit
                // that does not exceed the entry for oppositeSuit(pairsuit) in the same suit. For
                // example, counts of 3 and 3 qualify, 4 and 3 do not.
                if (hasStrength(pairsuit, BidCodec.suitOf(currentCallByte))
                        && pairCounts[pairsuit][BidCodec.suitOf(currentCallByte)]
                        <= pairCounts[BidCodec.oppositeSuit(pairsuit)][BidCodec.suitOf(currentCallByte)]) {
                    applyOpcode(pos, 900);
                    return true;
                }
                if (countAlternatives(pos) > 0) {
                    applyOpcode(pos, CODE_605);
                    return true;
                }
                if (hasMatchingEarlierCard(pos)) {
                    applyOpcode(pos, 602);
                    return true;
                }
                // Every suit code in the equal-suit case receives some code. Level codes above
                // level 3, and any call that is neither a level nor a suit code, fall out to
                // return false.
                applyOpcode(pos, 601);
                return true;
            }
        } else if (BidCodec.isRelatedSuit(pairsuit, lastcallByteCode)) {
            if (BidCodec.isLevelCode(currentCallByte)) {
                applyOpcode(pos, CODE_304);
                return true;
            }
            if (BidCodec.isSuitCode(currentCallByte)) {
                if (hasMatchingEarlierCard(pos)) {
                    if (BidCodec.isStrongCode(currentCallByte)) {
                        applyOpcode(pos, 909);
                        return true;
                    }
                    applyOpcode(pos, 303);
                    return true;
                }
                // The threshold is four in the oppositeSuit(pairsuit) row for the called suit.
                // Counts of 0..3 go on to 302.
                if (pairCounts[BidCodec.oppositeSuit(pairsuit)][BidCodec.suitOf(currentCallByte)] >= 4) {
                    applyOpcode(pos, 900);
                    return true;
                }
                applyOpcode(pos, 302);
                return true;
            }
        } else {
            // Only the case where pairsuit neither equals nor is related to lastSuit() reaches the
            // fallback matcher.
            if (matchPattern2Fallback(pos)) {
                return true;
            }
        }

        // Reached only when no rule here and no delegated matcher reported a match. The caller
        // then knows this method recorded no new code for pos.
        return false;
    }

}
