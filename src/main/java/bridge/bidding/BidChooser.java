package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;
import java.util.stream.IntStream;

/**
 * Bid-selection rules: decides which bid opcode to place in each slot.
 */
@SuppressWarnings("unchecked")
public class BidChooser extends BidEvaluator {

    /**
     * Applies the follow-up rules for a slot two positions after a 501/502 or 510 opcode.
     * Returns true when an opcode was placed.
     */
    private boolean matchSpecialRule(byte u) {
        byte level = rules.seatAt(u);
        byte card = rules.bidAt(u);

        // Order matters: each rule returns on its first placement, and a pass is tested before any
        // rank comparison, so a pass always yields 553 whatever the ranks are.
        if (GameUtils.containsInt(getScore(u - 2), new int[]{501, 502})) {
            if (!rules.isPassAt(u - 1)) {
                if (rules.isSameSide(u - 2, u)) {
                    if (BidCodec.isPass(card)) {
                        applyOpcode(u, 553);
                        return true;
                    }
                    if (BidCodec.jumpOver(rules.bidAt(u - 2), card) == 0) {
                        applyOpcode(u, 551);
                        return true;
                    }
                    // compareRank results other than 0 and 1 fall through to the card 14 and card
                    // 24 checks below.
                    if (BidCodec.jumpOver(rules.bidAt(u - 2), card) == 1) {
                        applyOpcode(u, 552);
                        return true;
                    }
                } else {
                    if (BidCodec.isSuitCall(card) && (rules.isSameSide(u - 3, u)
                            || rules.isSameSide(u - 5, u))) {
                        // The bounds take the suit two slots back and are set before the opcode is
                        // placed.
                        setTrickBounds(level, BidCodec.suitOf(rules.bidAt(u - 2)), 3, -1);
                        applyOpcode(u, 556);
                        return true;
                    } else if (BidCodec.isSuitCall(card)) {
                        if (pointsOf(u) > 0) {
                            applyOpcode(u, 555);
                            return true;
                        } else {
                            applyOpcode(u, 554);
                            return true;
                        }
                    }
                }
            } else {
                if (getScore(u - 1) == 10101 && rules.bidAt(u) == 97) {
                    applyOpcode(u, 564);
                    return true;
                }
                if (BidCodec.suitOf(card) == BidCodec.suitOf(rules.bidAt(u - 2))) {
                    if (BidCodec.isPass(card)) {
                        applyOpcode(u, 553);
                        return true;
                    }
                    // With slot u-1 empty, this branch compares against the rank in u-1 rather
                    // than the one in u-2.
                    if (BidCodec.jumpOver(rules.bidAt(u - 1), card) == 0) {
                        applyOpcode(u, 551);
                        return true;
                    }
                    if (BidCodec.jumpOver(rules.bidAt(u - 1), card) == 1) {
                        applyOpcode(u, 552);
                        return true;
                    }
                } else {
                    if (BidCodec.isSuitCall(card) && (rules.isSameSide(u, u - 1)
                            || rules.isSameSide(u, u - 3)
                            || rules.isSameSide(u, u - 5))) {
                        setTrickBounds(level, BidCodec.suitOf(rules.bidAt(u - 2)), 3, -1);
                        applyOpcode(u, 556);
                        return true;
                    } else if (BidCodec.isSuitCall(card)) {
                        if (pointsOf(u) > 0) {
                            applyOpcode(u, 555);
                            return true;
                        } else {
                            applyOpcode(u, 554);
                            return true;
                        }
                    }
                }
            }

            // Reached only when no rule above placed an opcode for this card.
            if (card == 14) {
                byte rank = BidCodec.suitOf(rules.bidAt(u - 2));
                if (BidCodec.isSuit(rank)) {
                    setTrickBounds(level, rank, -1, 2);
                }
                applyOpcode(u, 557);
                return true;
            } else if (card == 24 && getScore(u - 2) == 501) {
                applyOpcode(u, 558);
                return true;
            }
        } else if (getScore(u - 2) == 510
                && rules.bidAt(u - 2) == 14) {
            // Tested before the bid check, so a non-empty slot with card 20 gets 801 rather than
            // 562.
            if (!rules.isPassAt((int) u) && card == 20) {
                applyOpcode(u, 801);
                return true;
            }
            if (BidCodec.isSuitCall(card)) {
                applyOpcode(u, 562);
                return true;
            }
            if (card == 24) {
                applyOpcode(u, 560);
                return true;
            }
            if (card == 34) {
                applyOpcode(u, 561);
                return true;
            }
        }
        return false;
    }

    /**
     * Places opcode 490 when the slot ends the 97/99/99 sequence after a bid.
     */
    private boolean matchPattern(byte u) {
        if (rules.matchesCalls(u, (byte) 97, (byte) 99, (byte) 99)) {
            // A non-bid at u-3 returns false even when u-4 holds 501 or 502.
            if (!BidCodec.isSuitCall(rules.bidAt(u - 3)))
                return false;
            rules.seatAt(u);

            // An honor carrying an excluded opcode returns false here instead of reaching the
            // fallback rules below.
            if (rules.hasBidAt(u - 3) &&
                    GameUtils.containsInt(getScore(u - 3), excludedOpcodes))
                return false;

            if (rules.hasBidAt(u - 3)) {
                applyOpcode(u, 490);
                return true;
            }
            // When u-3 is empty, the honor is looked for two slots further back, behind a 99.
            if (rules.isPassAt(u - 3) &&
                    rules.bidAt(u - 4) == 99 &&
                    rules.hasBidAt(u - 5)) {
                applyOpcode(u, 490);
                return true;
            }
            if (GameUtils.containsInt(getScore(u - 4), new int[]{501, 502})) {
                applyOpcode(u, 490);
                return true;
            }
        }
        return false;
    }



    /**
     * Runs in three passes. The first resets the tables if nothing has a level yet, the second
     * records every card, and the third assigns opcodes. Because every card is recorded before any
     * rule runs, rules at early positions already see codec state for the whole sequence.
     */
    public final void scanErrors() {
        final BidCodec analyzer = rules;
        // True only when every index from 0 to lastIndex() has no level. If lastIndex() is below 0
        // the range is empty, so this is true, the tables are reset and no opcode is assigned.
        boolean cleanInput = IntStream.rangeClosed(0, analyzer.lastIndex())
                                      .mapToObj(i -> (byte) i)
                                      .noneMatch(i -> levelOf(i) != NO_VALUE);
        // Reset the per-seat tables when no bid has been leveled yet
        if (cleanInput) {
            for (int i = 0; i < 4; i++) {
                // counts is cleared only on this path. Otherwise the loop below adds the 99 cards
                // to the totals that are already there.
                GameUtils.fillInts(counts, 0);
                flagsA[i] = false;
                minPoints[i] = 0;
                maxPoints[i] = 37;
                minTricks[i][0] = minTricks[i][1] = minTricks[i][2] = minTricks[i][3] = 0;
                maxTricks[i][0] = maxTricks[i][1] = maxTricks[i][2] = maxTricks[i][3] = 13;
            }
        }
        for (byte i = 0; i <= analyzer.lastIndex(); i++) {
            byte suit = rules.seatAt(i);
            byte card = rules.bidAt(i);
            if (card == 99) counts[suit] += 1;
        }
        // Positions whose level is anything but 0, including NO_VALUE, are left as they are.
        for (byte i = 0; i <= analyzer.lastIndex(); i++) {
            byte suit = rules.seatAt(i);
            byte card = rules.bidAt(i);

            if (levelOf(i) == 0) {
                // A 99 card that opens the sequence, or follows only 101s, becomes 101. A run of
                // such cards at the start therefore all get 101.
                if (card == 99 && (getScore(i - 1) == NO_VALUE || getScore(i - 1) == 101)) {
                    applyOpcode(i, 101);
                    continue;
                }
                // The handler is chosen by the level of this position's suit: 0, 1 or 2, 3, or 4.
                // Any other level skips straight to the default below.
                if (levels[BidCodec.partnershipOf(suit)] == 0) {
                    if (matchRule(i)) continue;
                }
                else if (GameUtils.containsInt(levels[BidCodec.partnershipOf(suit)], new int[]{1, 2})) {
                    if (run(i)) {
                        continue;
                    }
                } else if (levels[BidCodec.partnershipOf(suit)] == 3) {
                    if (matchPattern2(i)) continue;
                } else if (levels[BidCodec.partnershipOf(suit)] == 4) {
                    if (runLevelFour(i)) continue;
                }


                // Reached when the chosen handler returned false or the level is outside 0 to 4,
                // so every level-0 position ends with some opcode.
                if (card == 97) applyOpcode(i, 400);
                else if (card == 99) applyOpcode(i, 100);
                else applyOpcode(i, DEFAULT_OPCODE);
            }
        }
    }

    // Rules for suits on level 1 or 2; returns true once an opcode has been assigned.
    // A rule group whose inner checks all fail falls through to the next group.
    private boolean run(byte i) {
        final BidCodec analyzer = rules;
        final BidCodec codec = rules;
        byte suit = rules.seatAt(i);
        byte card = rules.bidAt(i);
        byte cardTwoBack = rules.bidAt(i - 2);
        byte trumpSuit = rules.currentSeat();
        // Opening rules, used only when the position before has no opcode or has 101. Checks run
        // in order and the first match wins, so a card in more than one set gets the earlier
        // opcode.
        if (getScore(i - 1) == NO_VALUE || getScore(i - 1) == 101) {
            if (BidCodec.isLevel(1, card)) {
                applyOpcode(i, 222);
                return true;
            }
            if (card == 14 || card == 24) {
                applyOpcode(i, 221);
                return true;
            }
            if (card == 20) {
                applyOpcode(i, 223);
                return true;
            }
            if (BidCodec.isLevel(2, card)) {
                applyOpcode(i, 224);
                return true;
            }
            if (BidCodec.isLevel(3, card)) {
                applyOpcode(i, 225);
                return true;
            }
            if (card == 34) {
                applyOpcode(i, 226);
                return true;
            }
        }
        // After the opening rules, the shared pattern helpers run in this order; the first to
        // return true ends the method.
        if (matchPattern3(i)) {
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
        // Two 99 cards ending here, with 222 two positions back, give 102.
        if (rules.matchesCalls(i, new byte[]{99, 99}) && GameUtils.containsInt(getScore(i - 2), new int[]{222})) {
            applyOpcode(i, 102);
            return true;
        }
        // From here on most rules read the opcode two positions back, together with the cards at
        // i-2, i-4 and i-6. They apply only when position i-1 is not a pass, unless a rule says
        // otherwise.
        if (getScore(i - 2) == 222 && !rules.isPassAt(i - 1)) {
            if (codec.isDouble(card)) {
                // Checked before the general 14/24/34 rule, so a 34 at side level 2 over a high
                // suit gets 1305 and not 1309.
                if (getCount(suit) == 2 && card == 34 && BidCodec.isMajorSuit(BidCodec.suitOf(cardTwoBack))) {
                    applyOpcode(i, 1305);
                    return true;
                }
                if (GameUtils.containsByte(card, new byte[]{14, 24, 34})) {
                    applyOpcode(i, 1309);
                    return true;
                }
                applyOpcode(i, CODE_304);
                return true;
            }
            // The same suit as the card two back is classed by level difference: 0 gives 1301 and
            // 1 gives 1302. Other cases give 900 unless the suit is high and the strength is 4.
            if (codec.suitOf(card) == codec.suitOf(cardTwoBack)) {
                if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                    applyOpcode(i, 1301);
                    return true;
                }
                if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                    applyOpcode(i, 1302);
                    return true;
                }
                if (!BidCodec.isMajorSuit(BidCodec.suitOf(card)) || BidCodec.levelOf(card) != 4) {
                    applyOpcode(i, 900);
                    return true;
                }
                applyOpcode(i, 1303);
            } else if (codec.isSuitBid(card)) {
                if (BidCodec.levelOf(card) == 1) {
                    applyOpcode(i, 1307);
                    return true;
                }
                // Strength 2 with a level difference of 0 gives 1308. Any card with a level
                // difference of 1 gives 1330, and the high-suit, difference-2 case gives 1304.
                if (BidCodec.levelOf(card) == 2 && (BidCodec.jumpOver(rules.bidAt(i - 2), card) == 0)) {
                    applyOpcode(i, 1308);
                    return true;
                }
                if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                    applyOpcode(i, 1330);
                    return true;
                }
                if (BidCodec.isMajorSuit(BidCodec.suitOf(cardTwoBack))
                        && BidCodec.jumpOver(cardTwoBack, card) == 2) {
                    applyOpcode(i, 1304);
                    return true;
                }
                applyOpcode(i, 302);
                return true;
            }
        }
        // The 221 responses are split by which card earned 221 two positions back, 14 here and 24
        // in the next block.
        if (getScore(i - 2) == 221 && cardTwoBack == 14 && !rules.isPassAt(i - 1)) {
            if (GameUtils.containsByte(card, new byte[]{34, 64, 74})) {
                applyOpcode(i, 1310);
                return true;
            }
            if (levels[BidCodec.partnershipOf(suit)] == 1) {
                if (card == 24) {
                    applyOpcode(i, 1232);
                    return true;
                }
                if (GameUtils.containsByte(card, new byte[]{21, 22, 23})) {
                    applyOpcode(i, 1331);
                    return true;
                }
                if (GameUtils.containsByte(card, new byte[]{30, 31})) {
                    applyOpcode(i, 1234);
                    return true;
                }
                if (GameUtils.containsByte(card, new byte[]{33, 32})) {
                    applyOpcode(i, 1235);
                    return true;
                }
            }
            // Level-2 suit only: a strength-3 suit bid gives 1317. Anything else falls through to
            // the later rules.
            if (levels[BidCodec.partnershipOf(suit)] == 2 && BidCodec.levelOf(card) == 3 && BidCodec.isSuitBid(card)) {
                applyOpcode(i, 1317);
                return true;
            }
        }
        if (getScore(i - 2) == 221 && cardTwoBack == 24 && !rules.isPassAt(i - 1)) {
            if (GameUtils.containsByte(card, new byte[]{34, 64, 74})) {
                applyOpcode(i, 1311);
                return true;
            }
            if (levels[BidCodec.partnershipOf(suit)] == 1) {
                if (card == 31) {
                    applyOpcode(i, 1236);
                    return true;
                }
                if (GameUtils.containsByte(card, new byte[]{32, 33})) {
                    applyOpcode(i, 1237);
                    return true;
                }
                if (GameUtils.containsByte(card, new byte[]{42, 43})) {
                    applyOpcode(i, 1238);
                    return true;
                }
            }
        }
        // 1829 and 1830 form a chain: 1829 two back gives 1830 here, and 1830 two back gives 1831
        // for a suit bid.
        if (getScore(i - 2) == 1829 && !rules.isPassAt(i - 1)) {
            applyOpcode(i, 1830);
            return true;
        }
        if (getScore(i - 2) == 1830 && !rules.isPassAt(i - 1) && BidCodec.isSuitBid(card)) {
            applyOpcode(i, 1831);
            return true;
        }
        if (getScore(i - 2) == 223 && !rules.isPassAt(i - 1)) {
            if (card == 21) {
                applyOpcode(i, 1312);
                return true;
            }
            if (card == 24) {
                applyOpcode(i, 1313);
                return true;
            }
            if (BidCodec.isSuitBid(card) && BidCodec.jumpOver(cardTwoBack, card) == 0) {
                applyOpcode(i, 1314);
                return true;
            }
            // At a level difference of 1, suit 1 stays 1314 and other suits get 1315. At a
            // difference of 2, only suit 1 gives 1315.
            if ((BidCodec.isSuitBid(card) && BidCodec.jumpOver(cardTwoBack, card) == 1)) {
                if (codec.suitOf(card) == 1) {
                    applyOpcode(i, 1314);
                } else {
                    applyOpcode(i, 1315);
                }
                return true;
            }
            if (BidCodec.isSuitBid(card) && BidCodec.jumpOver(cardTwoBack, card) == 2
                    && codec.suitOf(card) == 1) {
                applyOpcode(i, 1315);
                return true;
            }
        }
        if (getScore(i - 2) == 224 && !rules.isPassAt(i - 1)) {
            if (card == 24) {
                applyOpcode(i, 1318);
                return true;
            }
            // Card 24 is matched before the suit comparison, so it always gives 1318 here. Card 34
            // gives 1323 only when it is neither the same suit code nor a suit bid.
            if (BidCodec.sameStrain(card, cardTwoBack)) {
                if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                    applyOpcode(i, 1319);
                    return true;
                }
                if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                    applyOpcode(i, 1320);
                    return true;
                }
            } else if (BidCodec.isSuitBid(card) && !BidCodec.sameStrain(card, cardTwoBack)) {
                if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                    applyOpcode(i, 1321);
                    return true;
                }
                if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                    applyOpcode(i, 1322);
                    return true;
                }
            } else if (card == 34) {
                applyOpcode(i, 1323);
                return true;
            }
        }
        if (matchSecondPattern(i)) {
            return true;
        }
        if (getScore(i - 2) == 1301 && !rules.isPassAt(i - 1) && BidCodec.isSuitBid(card)) {
            if ((codec.suitOf(card) != codec.suitOf(cardTwoBack))) {
                if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                    if (BidCodec.isLevel(1, cardTwoBack)) {
                        applyOpcode(i, 1601);
                        return true;
                    }
                    applyOpcode(i, 1605);
                    return true;
                }
            }
            else if (rules.sameStrainAt(i, i - 2)   // same suit
                    && BidCodec.jumpOver(cardTwoBack, card) == 0
                    && BidCodec.isLevel(1, cardTwoBack)) {
                applyOpcode(i, 1609);
                return true;
            }
        }
        // Shared follow-up to 1307, 1308 and 1330.
        if (GameUtils.containsInt(getScore(i - 2), new int[]{1307, 1308, 1330})
                && !analyzer.isPassAt(i - 1)) {
            if (codec.suitOf(card) == codec.suitOf(cardTwoBack)) {
                if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                    applyOpcode(i, 1603);
                    return true;
                }
                // Tested after the level-difference-0 rule, so a same-level bid gives 1603 even
                // when 1308 is two back.
                if (getScore(i - 2) == 1308 && BidCodec.levelOf(card) == 4 && BidCodec.isMajorSuit(BidCodec.suitOf(card))) {
                    applyOpcode(i, 1610);
                    return true;
                }
                if ((BidCodec.jumpOver(cardTwoBack, card) == 1)) {
                    applyOpcode(i, 1608);
                    return true;
                }
            } else {
                if (codec.isDouble(card)) {
                    applyOpcode(i, 1692);
                    return true;
                }
                if (codec.suitOf(card) != codec.suitOf(cardTwoBack) &&
                        (BidCodec.suitOf(card) == BidCodec.suitOf(rules.bidAt(i - 4)))) {
                    if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        applyOpcode(i, 1606);
                        return true;
                    }
                    if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                        applyOpcode(i, 1607);
                        return true;
                    }
                } else if (codec.suitOf(card) != codec.suitOf(cardTwoBack) &&
                        BidCodec.suitOf(card) != BidCodec.suitOf(rules.bidAt(i - 4))) {
                    if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        // After 1307, 1308 or 1330, strength 1 always gives 1604. The 1309 branch
                        // below decides on suit order alone.
                        if (BidCodec.suitOf(card) >= BidCodec.suitOf(rules.bidAt(i - 4))
                        && BidCodec.levelOf(card) != 1) {
                            applyOpcode(i, 1613);
                            return true;
                        }
                        applyOpcode(i, 1604);
                        return true;
                    }
                    if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                        if (getScore(i - 2) == 1308) {
                            applyOpcode(i, 1612);
                            return true;
                        }
                        applyOpcode(i, 1611);
                        return true;
                    }
                }
            }
        }
        // The response depends on whether 14 or 24 was the card two back. Only the 14 branch maps
        // 24 and 34 to 1692. Anything unmatched falls through to the later rules.
        if (GameUtils.containsInt(getScore(i - 2), new int[]{1309, 10109})
                && !analyzer.isPassAt(i - 1)) {
            if (rules.bidAt(i - 2) == 14) {
                if ((BidCodec.suitOf(card) == BidCodec.suitOf(rules.bidAt(i - 4)))) {
                    if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        applyOpcode(i, 1606);
                        return true;
                    }
                    if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                        applyOpcode(i, 1607);
                        return true;
                    }
                } else if (BidCodec.isSuitBid(card) && BidCodec.suitOf(card) != BidCodec.suitOf(rules.bidAt(i - 4))) {
                    if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        if (BidCodec.suitOf(card) < BidCodec.suitOf(rules.bidAt(i - 4))) {
                            applyOpcode(i, 1604);
                            return true;
                        }
                        applyOpcode(i, 1613);
                        return true;
                    }
                    if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                        applyOpcode(i, 1611);
                        return true;
                    }
                } else if (GameUtils.containsByte(card, new byte[]{24, 34})) {
                    applyOpcode(i, 1692);
                    return true;
                }
            } else if (rules.bidAt(i - 2) == 24) {
                if ((BidCodec.suitOf(card) == BidCodec.suitOf(rules.bidAt(i - 4)))) {
                    if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        applyOpcode(i, 1606);
                        return true;
                    }
                    if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                        applyOpcode(i, 1607);
                        return true;
                    }
                } else if (BidCodec.isSuitBid(card) && BidCodec.suitOf(card) != BidCodec.suitOf(rules.bidAt(i - 4))) {
                    if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        if (BidCodec.suitOf(card) < BidCodec.suitOf(rules.bidAt(i - 4))) {
                            applyOpcode(i, 1604);
                            return true;
                        }
                        applyOpcode(i, 1613);
                        return true;
                    }
                    if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                        applyOpcode(i, 1611);
                        return true;
                    }
                }
            }
        }
        if (getScore(i - 2) == 1316 && !rules.isPassAt(i - 1)) {
            applyOpcode(i, 1624);
            return true;
        }
        if (getScore(i - 2) == 1312 && !rules.isPassAt(i - 1)) {
            if (card == 24) {
                applyOpcode(i, 1614);
                return true;
            }
            if (codec.isDouble(card)) {
                applyOpcode(i, 1615);
                return true;
            }
        }
        // The 1313, 1318 and 1622 follow-ups apply even when position i-1 is a pass.
        if (getScore(i - 2) == 1313) {
            if (codec.isSuitBid(card)) {
                applyOpcode(i, 1622);
                return true;
            }
            if (codec.isDouble(card)) {
                applyOpcode(i, 1623);
                return true;
            }
        }
        if (getScore(i - 2) == 1318 && BidCodec.isSuitBid(card)) {
            if (BidCodec.sameStrain(card, rules.bidAt(i - 4))) {
                applyOpcode(i, 1625);
            } else {
                applyOpcode(i, 1626);
            }
            return true;
        }
        if (getScore(i - 2) == 1624 && !rules.isPassAt(i - 1)) {
            applyOpcode(i, 1702);
            return true;
        }
        if (getScore(i - 2) == 1604 && !rules.isPassAt(i - 1)) {
            if (card == 99 || card == 14) {
                applyOpcode(i, 1703);
                return true;
            }
            if (card == 24) {
                applyOpcode(i, 1709);
                return true;
            }
            if (card == 34) {
                applyOpcode(i, 1712);
                return true;
            }
            // Checked from the farthest back (i-6) to the nearest (i-2). A suit that matches
            // several earlier cards is classed by the farthest one.
            if (BidCodec.suitOf(card) == BidCodec.suitOf(rules.bidAt(i - 6))) {        // Three steps back
                if (BidCodec.jumpOver(rules.bidAt(i - 2), card) == 0) {
                    applyOpcode(i, 1704);
                    return true;
                }
                if (BidCodec.jumpOver(rules.bidAt(i - 2), card) == 2) {
                    applyOpcode(i, 1706);
                    return true;
                }
                if (BidCodec.isNoTrumpBid(card)) {
                    applyOpcode(i, 1710);
                    return true;
                }
            } else if (BidCodec.suitOf(card) == BidCodec.suitOf(rules.bidAt(i - 4))) {        // Two steps back
                if (BidCodec.jumpOver(rules.bidAt(i - 2), card) == 0) {
                    applyOpcode(i, 1705);
                    return true;
                }
                if (BidCodec.jumpOver(rules.bidAt(i - 2), card) == 1) {
                    applyOpcode(i, 1708);
                    return true;
                }
                if (BidCodec.isNoTrumpBid(card)) {
                    applyOpcode(i, 1711);
                    return true;
                }
            } else if (BidCodec.suitOf(card) == BidCodec.suitOf(rules.bidAt(i - 2))) {        // One step back
                if (BidCodec.jumpOver(rules.bidAt(i - 2), card) == 0) {
                    applyOpcode(i, 1707);
                    return true;
                }
                if (BidCodec.isNoTrumpBid(card)) {
                    applyOpcode(i, 1711);
                    return true;
                }
            } else if (codec.isSuitBid(card)
                    && isUniqueSuit(suit, BidCodec.suitOf(card), (byte) (i - 1))) {
                applyOpcode(i, 781);
                return true;
            }
        }
        // Applies only to the last player, with 1692 earned by a 14 two positions back.
        if (getScore(i - 2) == 1692 && !rules.isPassAt(i - 1) && rules
                .bidAt(i - 2) == 14
                && codec.isSuitBid(card) && analyzer.isLastPlayer(i)) {
            if (BidCodec.jumpOver(rules.bidAt(i - 2), card) == 0) {
                if (BidCodec.sameLevel(card, rules.bidAt(i - 4))) {
                    applyOpcode(i, 1728);
                    return true;
                }
                applyOpcode(i, 1727);
                return true;
            }
            if (BidCodec.jumpOver(rules.bidAt(i - 2), card) == 1) {
                applyOpcode(i, 1729);
                return true;
            }
        }
        if (getScore(i - 2) == 1622 && BidCodec.isSuitBid(card)
                && !BidCodec.sameStrain(rules.bidAt(i - 2), card)) {
            applyOpcode(i, 1701);
            return true;
        }
        // Classed by whether the rank matches the cards at i-2 and i-4. Matching both assigns
        // nothing here.
        if (getScore(i - 2) == 1606 && !rules.isPassAt(i - 1) && BidCodec
                .isSuitBid(rules.bidAt(i))) {

            if (!rules.sameLevelAt(i - 2, i) && rules.sameLevelAt(i - 4, i)) {
                if (BidCodec.jumpOver(rules.bidAt(i - 2), rules
                        .bidAt(i)) == 0) {
                    applyOpcode(i, 1723);
                    return true;
                }
                if (BidCodec.jumpOver(rules.bidAt(i - 2), rules
                        .bidAt(i)) == 1) {
                    applyOpcode(i, 1724);
                    return true;
                }
            }
            if (!rules.sameLevelAt(i - 2, i) && !rules
                    .sameLevelAt(i - 4, i)
                    && BidCodec.jumpOver(rules.bidAt(i - 2), rules
                        .bidAt(i)) == 0) {
                applyOpcode(i, 1725);
                return true;
            }
            if (rules.sameLevelAt(i - 2, i) && !rules
                    .sameLevelAt(i - 4, i)
                    && BidCodec.jumpOver(rules.bidAt(i - 2), rules
                        .bidAt(i)) == 0) {
                applyOpcode(i, 1726);
                return true;
            }
        }
        // No pass check here: a high-suit card in the same suit as i-2 with countOf 3 gives 1730.
        if (getScore(i - 2) == 1603 && BidCodec.isMajorSuit(rules.strainAt(i))
                && rules.sameStrainAt(i, i - 2) && rules.levelAt(i) == 3) {

            applyOpcode(i, 1730);
            return true;
        }
        if (getScore(i - 2) == 1613 && !rules.isPassAt(i - 1)) {
            if (BidCodec.isSuitBid(rules.bidAt(i))) {  // Trump Card
                // With a count of 0, i-6 is checked before i-4. With a count of 1, i-2 is checked
                // before i-4.
                if (pointsOf(i) == 0) {
                    if (rules.sameStrainAt(i, i - 6)) {
                        applyOpcode(i, 1733);
                        return true;
                    }
                    if (rules.sameStrainAt(i, i - 4)) {
                        applyOpcode(i, 1734);
                        return true;
                    }
                } else if (pointsOf(i) == 1) {
                    if (rules.sameStrainAt(i, i - 2)) {
                        applyOpcode(i, 1735);
                        return true;
                    }
                    if (rules.sameStrainAt(i, i - 4)) {
                        applyOpcode(i, 1736);
                        return true;
                    }
                }
            } else if (rules.isWeakCard(i) && rules.levelAt(i) <= 3) {
                applyOpcode(i, 1732);
                return true;
            }
        }
        if (getScore(i - 2) == 1626 && !rules.isPassAt(i - 1)
                && rules.sameStrainAt(i, i - 6) && pointsOf(i) == 0) {
            applyOpcode(i, 1731);
            return true;
        }
        if (matchThirdPattern(i)) {
            return true;
        }
        if (tryCastleRules(i)) {
            return true;
        }
        if (tryCaptureRules(i)) {
            return true;
        }
        // Final grouping by how this suit relates to the trump suit. A non-double card that is not
        // a suit bid returns false, so the caller's default opcode applies.
        if (suit == trumpSuit) {
            if (BidCodec.isDouble(card) && BidCodec.levelOf(card) <= 3) {
                applyOpcode(i, 603);
            } else if (codec.isSuitBid(card)) {
                // A long holding in this suit gives 604 or 602, depending on countAt. A long
                // holding in the opposite suit gives 900 instead.
                if (hasLongSuit(suit, codec.suitOf(card))) {
                    if (pointsOf(i) > 0) {
                        applyOpcode(i, CODE_604);
                    } else {
                        applyOpcode(i, 602);
                    }
                } else if (hasLongSuit(BidCodec.partnerOf(suit), BidCodec.suitOf(card))) {
                    applyOpcode(i, 900);
                } else {
                    if (pointsOf(i) > 0) applyOpcode(i, CODE_605);
                    else if (hasMatchingEarlierCard(i)) {
                        applyOpcode(i, 602);
                    } else {
                        applyOpcode(i, 601);
                    }
                }

            } else {
                return false;
            }
        } else if (BidCodec.sameSide(suit, trumpSuit)) {
            if (codec.isDouble(card)) {
                applyOpcode(i, CODE_304);
            } else if (codec.isSuitBid(card)) {
                if (hasMatchingEarlierCard(i)) {
                    if (BidCodec.isNoTrumpBid(card)) {
                        applyOpcode(i, 909);
                    } else {
                        applyOpcode(i, 303);
                    }
                } else if (minTricks[BidCodec.partnerOf(suit)][BidCodec.suitOf(card)] >= 4) {
                   applyOpcode(i, 900);
                } else {
                    applyOpcode(i, 302);
                }
            } else {
                return false;
            }
        } else if (matchFinalRule(i)) {

        } else {
            return false;
        }
        return true;
    }

    // Rules for suits on level 4; returns true once an opcode has been assigned.
    private boolean runLevelFour(byte i) {
        final BidCodec analyzer = rules;
        final BidCodec codec = rules;
        rules.seatAt(i);
        byte card = rules.bidAt(i);
        byte cardTwoBack = rules.bidAt(i - 2);
        rules.currentSeat();

        // Responses to 202, used only when the card at i-4 is not 99.
        if (getScore(i - 2) == 202 && rules.bidAt(i - 4) != 99 && !rules.isPassAt(i - 1)) {
            if (codec.suitOf(cardTwoBack) == codec.suitOf(card)) {
                if (BidCodec.levelOf(card) == 2) {
                    applyOpcode(i, 3305);
                    return true;
                }
                if (BidCodec.levelOf(card) == 3) {
                    applyOpcode(i, 3306);
                    return true;
                }
                if (BidCodec.levelOf(card) == 4) {
                    applyOpcode(i, 3307);
                    return true;
                }
            } else {
                if (card == 14) {
                    applyOpcode(i, 3301);
                    return true;
                }
                if (BidCodec.isSuitBid(card) && BidCodec.jumpOver(cardTwoBack, card) == 0) {
                    // After a 12, both 20 and 21 give 3303. Otherwise 20, 21 and 22 give 3302,
                    // 3303 and 3304.
                    if (cardTwoBack == 12) {
                        if (GameUtils.containsByte(card, new byte[]{20, 21})) {
                            applyOpcode(i, 3303);
                            return true;
                        }
                    } else {
                        if (card == 20) {
                            applyOpcode(i, 3302);
                            return true;
                        }
                        if (card == 21) {
                            applyOpcode(i, 3303);
                            return true;
                        }
                        if (card == 22) {
                            applyOpcode(i, 3304);
                            return true;
                        }
                    }
                }
            }
        } else if (getScore(i - 2) == 3301 && !rules.isPassAt(i - 1)) {
            BidCodec.suitOf(rules.bidAt(i - 4));
            // After 3301, a rank that repeats the card at i-4 is classed by strength. Otherwise it
            // is classed by the specific pairs and steps below.
            if (rules.sameLevelAt(i - 4, i)) {
                if (BidCodec.levelOf(rules.bidAt(i)) == 2) {
                    applyOpcode(i, 3601);
                    return true;
                }
                if (BidCodec.levelOf(rules.bidAt(i)) == 3) {
                    applyOpcode(i, 3602);
                    return true;
                }
                if (BidCodec.levelOf(rules.bidAt(i)) == 4) {
                    applyOpcode(i, 3603);
                    return true;
                }
            } else {
                if (rules.bidAt(i - 4) == 12 && rules.bidAt(i) == 23) {
                    applyOpcode(i, 3604);
                    return true;
                }
                if (rules.bidAt(i - 4) == 13 && rules.bidAt(i) == 22) {
                    applyOpcode(i, 3605);
                    return true;
                }
                if (rules.bidAt(i) == 24) {
                    applyOpcode(i, 3606);
                    return true;
                }
                if (BidCodec.isSuitBid(rules.bidAt(i - 4))
                        && BidCodec.jumpOver(rules.bidAt(i - 4), rules.bidAt(i)) == 1) {
                    applyOpcode(i, 3607);
                    return true;
                }
                if (GameUtils.containsByte(rules.bidAt(i), new byte[]{20, 21})) {
                    applyOpcode(i, 3608);
                    return true;
                }
            }
        }
        // Whether or not the block above matched, a pass at i-1 skips every follow-up rule and
        // goes straight to matchRule.
        if (!analyzer.isPassAt(i - 1)) {
            if (getScore(i - 2) == 3601 && BidCodec.sameStrain(card, cardTwoBack)) {
                if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                    applyOpcode(i, 3705);
                    return true;
                }
                if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                    applyOpcode(i, 3706);
                    return true;
                }
            }
            if (getScore(i - 2) == 3607 && BidCodec.sameStrain(card, rules.bidAt(i - 6))
                    && BidCodec.sameStrain(card, cardTwoBack)) {
                if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                    applyOpcode(i, 3707);
                    return true;
                }
                if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                    applyOpcode(i, 3708);
                    return true;
                }
            }
            if (GameUtils.containsInt(getScore(i - 2), new int[]{3608, 3605, 3604})) {
                if (BidCodec.sameStrain(card, rules.bidAt(i - 6))) {
                    if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3701);
                        return true;
                    }
                    if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                        applyOpcode(i, 3704);
                        return true;
                    }
                } else if (BidCodec.sameStrain(card, cardTwoBack)) {
                    if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3710);
                        return true;
                    }
                } else {
                    if (card == 23 && rules.bidAt(i - 6) == 12) {
                        applyOpcode(i, 3712);
                        return true;
                    }
                    if (card == 24) {
                        applyOpcode(i, 3709);
                        return true;
                    }
                    if (BidCodec.isLevel(2, card)) {
                        applyOpcode(i, 3702);
                        return true;
                    }
                    if (BidCodec.isLevel(3, card)) {
                        if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                            applyOpcode(i, 3703);
                            return true;
                        }
                        if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                            applyOpcode(i, 3711);
                            return true;
                        }
                    }
                }
            }
            // Checked before the general 3630 to 3637 group. A 3637, 3634 or 3632 two back reaches
            // that group only when the specific rule assigns nothing.
            if (GameUtils.containsInt(getScore(i - 2), new int[]{3637, 3634, 3632})
                    && BidCodec.sameStrain(card, rules.bidAt(i - 6))) {
                if (BidCodec.levelOf(card) == 3) {
                    applyOpcode(i, 3730);
                    return true;
                }
                if (BidCodec.levelOf(card) == 4) {
                    applyOpcode(i, 3731);
                    return true;
                }
            }
            if (getScore(i - 2) == 3633) {
                if (BidCodec.sameStrain(card, rules.bidAt(i - 6))) {
                    if (BidCodec.levelOf(card) == 2) {
                        applyOpcode(i, 3732);
                        return true;
                    }
                    if (BidCodec.levelOf(card) == 3) {
                        applyOpcode(i, 3733);
                        return true;
                    }
                    if (BidCodec.levelOf(card) == 4) {
                        applyOpcode(i, 3734);
                        return true;
                    }
                }
                if (card == 24) {
                    applyOpcode(i, 3735);
                    return true;
                }
                if (card == 34) {
                    applyOpcode(i, 3736);
                    return true;
                }
            }
            // Catch-all for the 3630 to 3637 opcodes set by the block below. For example, 3302 at
            // position i can give 3633 at i+2, which can give 3732 to 3736 or 3750/3751 at i+4.
            if (GameUtils.containsInt(getScore(i - 2), 3630, 3631, 3632, 3633, 3634, 3635, 3636, 3637)) {
                if (BidCodec.sameStrain(card, rules.bidAt(i - 4))) {
                    applyOpcode(i, 3750);
                    return true;
                }
                if (BidCodec.isSuitBid(card) && !BidCodec.sameStrain(card, cardTwoBack)
                        && !BidCodec.sameStrain(card, rules.bidAt(i - 4))
                        && !BidCodec.sameStrain(card, rules.bidAt(i - 6))) {
                    applyOpcode(i, 3751);
                    return true;
                }
            }
            if (getScore(i - 2) == 3702 && card == 24) {
                applyOpcode(i, 3638);
                return true;
            }
            // Produces the 3630 to 3637 opcodes that the rules above read two positions later.
            if (GameUtils.containsInt(getScore(i - 2), new int[]{3302, 3303, 3304})) {
                if (BidCodec.sameStrain(card, rules.bidAt(i - 4))) {
                    if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3637);
                        return true;
                    }
                    if (BidCodec.jumpOver(cardTwoBack, card) == 1) {
                        applyOpcode(i, 3636);
                        return true;
                    }
                } else if (BidCodec.sameStrain(card, cardTwoBack)) {
                    if (BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3630);
                        return true;
                    }
                } else {
                    if (card == 24) {
                        applyOpcode(i, 3634);
                        return true;
                    }
                    if (card == 34) {
                        applyOpcode(i, 3635);
                        return true;
                    }
                    if (BidCodec.isLevel(2, card) && BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3633);
                        return true;
                    }
                    if (BidCodec.isLevel(3, card) && BidCodec.jumpOver(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3632);
                        return true;
                    }
                    if (BidCodec.isSuitBid(card) && BidCodec.jumpOver(cardTwoBack, card) == 1) {
                        applyOpcode(i, 3631);
                        return true;
                    }
                }
            }
            // 3305, for a same-suit bid at the same level, gives 618.
            if (getScore(i - 2) == 3305 && BidCodec.sameStrain(card, cardTwoBack)
                    && BidCodec.jumpOver(cardTwoBack, card) == 0) {
                applyOpcode(i, 618);
                return true;
            }
            return matchRule(i);
        }
        return matchRule(i);
    }


    /**
     * 按前面记录的规则码匹配本次叫牌, 匹配到时记录新的规则码
     * @param pos 当前叫牌 索引
     * @return 是否匹配到规则
     */
    private boolean matchPattern2(final byte pos) {
        // Rules run top to bottom, and the first one that calls applyOpcode returns true, so an
        // earlier block shadows any later block that would accept the same call. Moving a block
        // changes which code is recorded, not only how fast a match is found.
        byte pairsuit = rules.seatAt(pos);
        byte currentCallByte = rules.bidAt(pos);
        // The call two positions back and its suit are read once here and reused by most later
        // rules. pos - 1, pos - 2 and pos - 4 are all read without a bounds check in this method.
        byte lastcall_2ByteCode = rules.bidAt(pos - 2);
        byte lastcall_2suit = BidCodec.suitOf(lastcall_2ByteCode);
        // lastcall_2 is getScore(pos - 2) read once on entry. Later tests use this cached value
        // and fresh getScore(pos - 2) calls interchangeably.
        int lastcall_2 = getScore(pos - 2);
        // Holds lastSuit(), not a call code. Its only use is the final section, where it is
        // compared with pairsuit and passed to isRelatedSuit.
        byte lastcallByteCode = rules.currentSeat();
        // The opening table runs only when the score at pos - 1 is NO_VALUE or 101. It maps exact
        // call bytes to 2201..2214, some pairs of bytes sharing a code, and it runs ahead of every
        // delegated matcher.
        if (getScore(pos - 1) == NO_VALUE || getScore(pos - 1) == 101) {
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
        if (currentCallByte == 0x63 && rules.bidAt(pos - 1) == 0x63 && GameUtils.containsInt(getScore(pos - 2), new int[] {
            2202, 2203 }) ) {
            applyOpcode(pos, 102);
            return true;
        }
        // From here to the 2212/2213 test is a single else-if chain keyed on the score two calls
        // back, each arm also requiring isDoubledAt(pos - 1) to be false. If the chosen arm
        // matches nothing, control continues at the doubled-2201 block.
        if (getScore(pos - 2) == 2201 && !rules.isInterferenceAt(pos - 1)) {
            if (rules.bidAt(pos - 1) == 0x61) {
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
            if (BidCodec.isSuitCall(currentCallByte) && BidCodec.compareCodes((byte)0x0B,currentCallByte) == 0) {
                applyOpcode(pos, 2302);
                return true;
            }
            if (BidCodec.isSuitCall(currentCallByte) && BidCodec.compareCodes((byte)0x0B, currentCallByte) == 1) {
                applyOpcode(pos, 2304);
                return true;
            }
            if (BidCodec.isMajorSuit(BidCodec.suitOf(currentCallByte))) {
                // compareCodes results 2 and 3 lead to the same code, 2305. Only calls whose suit
                // passes isMajor reach this test.
                if (BidCodec.compareCodes(rules.bidAt(pos - 2), currentCallByte) == 2) {
                    applyOpcode(pos, 2305);
                    return true;
                }
                if (BidCodec.compareCodes(rules.bidAt(pos - 2), currentCallByte) == 3) {
                    applyOpcode(pos, 2305);
                    return true;
                }
            }
            if (BidCodec.isSuitCall(currentCallByte) && BidCodec.levelOf(currentCallByte) <= 3) {
                applyOpcode(pos, 2303);
                return true;
            }
        } else if (getScore(pos - 2) == 2202 && !rules.isInterferenceAt(pos - 1)) {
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
            } else if (BidCodec.compareCodes(rules.bidAt(pos - 2), currentCallByte) == 1) {
                applyOpcode(pos, 2310);
                return true;
            } else if (currentCallByte == 0x18) {
                applyOpcode(pos, 2311);
                return true;
            }
        } else if (getScore(pos - 2) == 2203 && !rules.isInterferenceAt(pos - 1)) {
            if (currentCallByte == 0x0D) {
                applyOpcode(pos, 2306);
                return true;
            }
            BidCodec.suitOf(rules.bidAt(pos - 2));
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
                } else if (BidCodec.isSuitCall(currentCallByte)) {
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
        } else if (getScore(pos - 2) == 2204 && !rules.isInterferenceAt(pos - 1)) {
            // In this arm isLevelCode is tested before the explicit byte list, so any byte it
            // accepts gets 2326 even if it also appears below.
            if (BidCodec.isSuitCall(currentCallByte)) {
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
        } else if (getScore(pos - 2) == 2205 && !rules.isInterferenceAt(pos - 1)) {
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
            } else if (BidCodec.suitOf(currentCallByte) == 3) {
                applyOpcode(pos, 2331);
                return true;
            } else if (currentCallByte == 0x1E) {
                applyOpcode(pos, 2332);
                return true;
            }
        } else if (getScore(pos - 2) == 2206 && !rules.isInterferenceAt(pos - 1)) {
            if (BidCodec.isSuitCall(currentCallByte) && BidCodec.suitOf(currentCallByte) != 1 && BidCodec.compareCodes(rules.bidAt(pos - 2), currentCallByte) == 0) {
                applyOpcode(pos, 2333);
                return true;
            }
            if (BidCodec.isSuitCall(currentCallByte) && BidCodec.suitOf(currentCallByte) != 1 && BidCodec.compareCodes(rules.bidAt(pos - 2), currentCallByte) == 1) {
                applyOpcode(pos, 2334);
                return true;
            }
            if (BidCodec.isSuitCall(currentCallByte) && BidCodec.suitOf(currentCallByte) != 1 && BidCodec.compareCodes(rules.bidAt(pos - 2), currentCallByte) == 2) {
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
        } else if (getScore(pos - 2) == 2208 && !rules.isInterferenceAt(pos - 1)) {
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
            } else if (BidCodec.isSuitCall(currentCallByte)) {
                applyOpcode(pos, 2338);
                return true;
            }
        } else if (GameUtils.containsInt(getScore(pos - 2), new int[] { 2212, 2213 })  && currentCallByte == BidCodec.makeBid(4, getScore(pos - 2) == 2212 ? (byte)2 : (byte)3)) {
            applyOpcode(pos, 909);
            return true;
        }
        // Counterpart of the 2201 arm for the case where isDoubledAt(pos - 1) is true. It also
        // requires the call at pos - 1 to have levelOf at most 2 and not be 0x18, and it records
        // the 12xxx codes.
        if (getScore(pos - 2) == 2201 && rules.isInterferenceAt(pos - 1) && BidCodec.levelOf(rules.bidAt(pos - 1)) <= 2 && rules.bidAt(pos - 1) != 0x18) {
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
            } else if (BidCodec.isSuitCall(currentCallByte)) {
                // sameLevel is checked before compareCodes, so a suit call at the same level as
                // the call at pos - 1 always gets 12107, whatever compareCodes would return.
                if (BidCodec.sameLevel(currentCallByte, rules.bidAt(pos - 1))) {
                    applyOpcode(pos, 12107);
                    return true;
                } else if (BidCodec.compareCodes(rules.bidAt(pos - 1), currentCallByte) == 0) {
                    applyOpcode(pos, 12102);
                    return true;
                } else if (BidCodec.compareCodes(rules.bidAt(pos - 1), currentCallByte) == 1) {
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
        if (getScore(pos - 2) == 2301 && !rules.isInterferenceAt(pos - 1)) {
            if (BidCodec.isSuitCall(currentCallByte) && BidCodec.levelOf(currentCallByte) <= 3) {
                applyOpcode(pos, 2636);
                return true;
            }
            if (BidCodec.isSuitCall(currentCallByte)) {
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
        if (getScore(pos - 2) == 2302 && !rules.isInterferenceAt(pos - 1)) {
            if (BidCodec.isSuitCall(currentCallByte)) {
                if (BidCodec.isMajorSuit(lastcall_2suit) && currentCallByte == 0x22) {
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
            if (BidCodec.isSuitCall(currentCallByte)) {
                if (lastcall_2suit == BidCodec.suitOf(currentCallByte)) {
                    if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                        applyOpcode(pos, 2648);
                        return true;
                    }
                    if (BidCodec.isMajorSuit(lastcall_2suit)) {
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
        if (getScore(pos - 2) == 2304 && !rules.isInterferenceAt(pos - 1)) {
            if (currentCallByte == 0x18 || currentCallByte == 0x22) {
                applyOpcode(pos, 2663);
                return true;
            }
            if (BidCodec.isSuitCall(currentCallByte)) {
                if (BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                    applyOpcode(pos, 2664);
                    return true;
                }
                // Matches only when the call is the cheapest bid of its own suit.
                if (rules.jumpAt(pos) == 0) {
                    applyOpcode(pos, 2662);
                    return true;
                }
            }
        }
        // Both rules require the current call to be at level 3, checked before either suit
        // comparison.
        if (getScore(pos - 2) == 2305 && !rules.isInterferenceAt(pos - 1) && BidCodec.levelOf(currentCallByte) == 3) {
            if (BidCodec.suitOf(lastcall_2ByteCode) == BidCodec.suitOf(currentCallByte) && BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                applyOpcode(pos, 2665);
                return true;
            }
            if (BidCodec.suitOf(lastcall_2ByteCode) != BidCodec.suitOf(currentCallByte) && BidCodec.isSuitCall(currentCallByte) && BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
                applyOpcode(pos, 2666);
                return true;
            }
        }
        if (getScore(pos - 2) == 2303 && !rules.isInterferenceAt(pos - 1)) {
            // The 2303 follow-up depends on the exact call at pos - 2. Values other than 0x0E,
            // 0x18 and 0x22 apply nothing here.
            if (lastcall_2ByteCode == 0x0E) {
                if (BidCodec.isSuitCall(currentCallByte)) {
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
                if (BidCodec.isSuitCall(currentCallByte)) {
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
                if (BidCodec.isSuitCall(currentCallByte)) {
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
        if (lastcall_2 == 2307 && !rules.isInterferenceAt(pos - 1) && GameUtils.containsByte(currentCallByte, new byte[] {
            0x14, 0x15 })) {
            applyOpcode(pos, 2632);
            return true;
        }
        if (getScore(pos - 2) == 2306 && !rules.isInterferenceAt(pos - 1)) {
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
            if (rules.bidAt(pos - 4) == 0x0B) {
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
                if (BidCodec.isMinorSuit(BidCodec.suitOf(currentCallByte))) {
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
        if (lastcall_2 == 2320 && !rules.isInterferenceAt(pos - 1)) {
            if (BidCodec.sameLevel(lastcall_2ByteCode, currentCallByte)) {
                applyOpcode(pos, 2628);
                return true;
            }
            // Checked after sameLevel, so a same-level call gets 2628 even when hasCallBetween
            // would hold.
            if (rules.hasBidBetween(pos, pos - 4)) {
                applyOpcode(pos, 2627);
                return true;
            }
            if (BidCodec.isSuitCall(currentCallByte)) {
                applyOpcode(pos, 2629);
                return true;
            }
            applyOpcode(pos, 2630);
            return true;
        }

        // For suit codes, compareCodes results 0 and 1 always record something, with 2703 and 2707
        // as defaults. Other results, and level codes with other results, fall through.
        if (getScore(pos - 2) == 2649 && !rules.isInterferenceAt(pos - 1)) {
            if (BidCodec.isSuitCall(currentCallByte)) {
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
            } else if (BidCodec.isSuitCall(currentCallByte)) {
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
        if (getScore(pos - 2) == 2313 && !rules.isInterferenceAt(pos - 1) && BidCodec.isSuitCall(currentCallByte)) {
            if (hasMatchingEarlierCard(pos)) {
                if (BidCodec.isSpecialBid(currentCallByte)) {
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
        if (getScore(pos - 2) == 2314 && !rules.isInterferenceAt(pos - 1) && BidCodec.isSuitCall(currentCallByte) && hasMatchingEarlierCard(pos)) {
            if (BidCodec.isSpecialBid(currentCallByte)) {
                applyOpcode(pos, 909);
                return true;
            }
        }
        if (getScore(pos - 2) == 2317 && !rules.isInterferenceAt(pos - 1) && BidCodec.isSuitCall(currentCallByte) && hasMatchingEarlierCard(pos)) {
            if (BidCodec.isSpecialBid(currentCallByte)) {
                applyOpcode(pos, 909);
                return true;
            }
        }
        if (getScore(pos - 2) == 2318 && !rules.isInterferenceAt(pos - 1)) {
            if (currentCallByte == 0x18) {
                applyOpcode(pos, 2616);
                return true;
            }
            if (hasMatchingEarlierCard(pos)) {
                // Inside this block comparisons are made against the call at pos - 4, not the one
                // at pos - 2.
                if (BidCodec.compareCodes(rules.bidAt(pos - 4), currentCallByte) == 0) {
                    applyOpcode(pos, 2612);
                    return true;
                }
                if (BidCodec.compareCodes(rules.bidAt(pos - 4), currentCallByte) == 1) {
                    applyOpcode(pos, 2614);
                    return true;
                }
            }
            if (BidCodec.suitOf(rules.bidAt(pos - 2)) == BidCodec.suitOf(currentCallByte)) {
                if (BidCodec.compareCodes(rules.bidAt(pos - 2), currentCallByte) == 0) {
                    applyOpcode(pos, 2610);
                    return true;
                }

                if (BidCodec.compareCodes(rules.bidAt(pos - 2), currentCallByte) == 1) {
                    applyOpcode(pos, 2613);
                    return true;
                }
            }
            if (rules.bidAt(pos - 4) == 0x0c && currentCallByte == 0x17) {
                applyOpcode(pos, 2615);
                return true;
            }
            // Needs a level-2 call whose suit differs from both the call at pos - 2 and the call
            // at pos - 4.
            if (BidCodec.suitOf(rules.bidAt(pos - 2)) != BidCodec.suitOf(currentCallByte)
                && BidCodec.suitOf(rules.bidAt(pos - 4)) != BidCodec.suitOf(currentCallByte)
                && BidCodec.levelOf(currentCallByte) == 2) {
                applyOpcode(pos, 2611);
                return true;
            }
        }
        if (getScore(pos - 2) == 2319 && !rules.isInterferenceAt(pos - 1)) {
            if (rules.bidAt(pos - 4) == 0x0C && currentCallByte == 0x17) {
                applyOpcode(pos, 2607);
                return true;
            }

            if (currentCallByte == 0x18) {
                applyOpcode(pos, 2609);
                return true;
            }
            if (BidCodec.isSuitCall(currentCallByte)) {
                // Comparison is with the call at pos - 4. Results 1 and 0 each always apply a
                // code. For result 0 the default 2605 covers suits that isMinor rejects.
                if (BidCodec.compareCodes(rules.bidAt(pos - 4), currentCallByte) == 1) {
                    if (hasMatchingEarlierCard(pos)) {
                        applyOpcode(pos, 2606);
                        return true;
                    }
                    applyOpcode(pos, 2608);
                    return true;
                }

                if (BidCodec.compareCodes(rules.bidAt(pos - 4), currentCallByte) == 0) {
                    if (hasMatchingEarlierCard(pos)) {
                        applyOpcode(pos, 2603);
                        return true;
                    }
                    if (BidCodec.isMinorSuit(BidCodec.suitOf(currentCallByte))) {
                        applyOpcode(pos, 2604);
                        return true;
                    }
                    applyOpcode(pos, 2605);
                    return true;
                }
            }
        }
        if (getScore(pos - 2) == 2327 && !rules.isInterferenceAt(pos - 1) && GameUtils.containsByte(currentCallByte, new byte[] {
            0x16, 0x17, 0x18, 0x1E, 0x1F, 0x22 })) {
            applyOpcode(pos, 2667);
            return true;
        }
        if (lastcall_2 == 2632 && !rules.isInterferenceAt(pos - 1) && BidCodec.sameLevel(currentCallByte, lastcall_2ByteCode) && BidCodec.compareCodes(lastcall_2ByteCode, currentCallByte) == 0) {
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
            if (BidCodec.isSuitCall(currentCallByte) && BidCodec.levelOf(currentCallByte) <= 3) {
                applyOpcode(pos, 603);
                return true;
            }
            if (BidCodec.isSuitCall(currentCallByte)) {
                // A suit call that hasLongSuit accepts for pairsuit always ends here: CODE_604
                // when countAlternatives is positive, otherwise 602.
                if (hasLongSuit(pairsuit, BidCodec.suitOf(currentCallByte))) {
                    if (pointsOf(pos) > 0) {
                        applyOpcode(pos, CODE_604);
                        return true;
                    }
                    applyOpcode(pos, 602);
                    return true;
                }
                if (hasLongSuit(BidCodec.partnerOf(pairsuit), BidCodec.suitOf(currentCallByte))) {
                    applyOpcode(pos, 900);
                    return true;
                }
                // 900 requires both hasStrength for pairsuit and a pairCounts entry for pairsuit
                // that does not exceed the entry for oppositeSuit(pairsuit) in the same suit. For
                // example, counts of 3 and 3 qualify, 4 and 3 do not.
                if (hasStrength(pairsuit, BidCodec.suitOf(currentCallByte))
                        && minTricks[pairsuit][BidCodec.suitOf(currentCallByte)]
                        <= minTricks[BidCodec.partnerOf(pairsuit)][BidCodec.suitOf(currentCallByte)]) {
                    applyOpcode(pos, 900);
                    return true;
                }
                if (pointsOf(pos) > 0) {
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
        } else if (BidCodec.isOpponent(pairsuit, lastcallByteCode)) {
            if (BidCodec.isSuitCall(currentCallByte)) {
                applyOpcode(pos, CODE_304);
                return true;
            }
            if (BidCodec.isSuitCall(currentCallByte)) {
                if (hasMatchingEarlierCard(pos)) {
                    if (BidCodec.isSpecialBid(currentCallByte)) {
                        applyOpcode(pos, 909);
                        return true;
                    }
                    applyOpcode(pos, 303);
                    return true;
                }
                // The threshold is four in the oppositeSuit(pairsuit) row for the called suit.
                // Counts of 0..3 go on to 302.
                if (minTricks[BidCodec.partnerOf(pairsuit)][BidCodec.suitOf(currentCallByte)] >= 4) {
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



    // ====================================================================
    // 叫牌规则匹配：依次尝试各条规则，命中则写入规则代码并返回 true
    // ====================================================================

    private boolean matchRule(byte i) {
        final BidCodec HandAnalyzer = rules;
        // 当前轮到叫牌的玩家
        byte currentSeat = HandAnalyzer.currentSeat();
        // 当前叫牌的玩家
        byte bidSeat = HandAnalyzer.seatAt(i);
        // 叫牌名称
        byte bidValue = HandAnalyzer.bidAt(i);
        // suit is taken once from bidValue and is later compared with partSuit and opponentSuit in
        // the block for codes 306 and 307.
        byte suit = BidCodec.suitOf(bidValue);

        // 前一手没有规则代码，或前一手代码为101
        if (getScore(i - 1) == NO_VALUE || getScore(i - 1) == 101) {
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
        if (getScore(i - 2) == 311 && BidCodec.isSuitCall(rules.bidAt(i))) {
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
        if (getScore(i - 1) == 203 && bidValue == 97
                || getScore(i - 3) == 203 && rules.bidAt(i - 2) == 99
                && rules.bidAt(i - 1) == 99 && bidValue == 97) {
            applyOpcode(i, 431);
            return true;
        }

        if (bidValue == 99 && rules.bidAt(i - 1) == 99
                && GameUtils.containsInt(getScore(i - 2), new int[]{201, 202})) {
            applyOpcode(i, 102);
            return true;
        }

        // Every level bid and every suit bid returns inside this block, so only a call that is
        // neither falls through. The inner isDouble(i - 1) == false tests repeat the outer
        // condition, which leaves the step alone to decide.
        if (getScore(i - 2) == 201 && !rules.isInterferenceAt(i - 1)) {
            if (BidCodec.isSuitCall(bidValue)) {
                if (BidCodec.levelOf(bidValue) <= 3) {
                    applyOpcode(i, 315);
                    return true;
                } else {
                    applyOpcode(i, CODE_304);
                    return true;
                }
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (BidCodec.sameStrain(rules.bidAt(i - 2), bidValue)
                        && BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0) {
                    applyOpcode(i, 325);
                    return true;
                } else if (BidCodec.sameStrain(rules.bidAt(i - 2), bidValue)
                        && BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 1) {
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
                } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0
                        && rules.isInterferenceAt(i - 1) == false) {
                    applyOpcode(i, 307);
                    return true;
                } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 1
                        && rules.isInterferenceAt(i - 1) == false) {
                    // For a step-one bid, the call four back decides the code: value 99 gives 309
                    // and anything else gives 308.
                    if (rules.bidAt(i - 4) == 99) {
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

        if (getScore(i - 2) == 202 && !rules.isInterferenceAt(i - 1)) {
            if (BidCodec.isSuitCall(bidValue)) {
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
            } else if (BidCodec.suitOf(bidValue) == BidCodec.suitOf(rules.bidAt(i - 2))
                    && BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0) {
                applyOpcode(i, 318);
                return true;
            } else if (BidCodec.suitOf(bidValue) == BidCodec.suitOf(rules.bidAt(i - 2))
                    && BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 1) {
                applyOpcode(i, 319);
                return true;
            } else if (BidCodec.suitOf(bidValue) == BidCodec.suitOf(rules.bidAt(i - 2))
                    && BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 2) {
                applyOpcode(i, 320);
                return true;
            } else if (BidCodec.suitOf(bidValue) == BidCodec.suitOf(rules.bidAt(i - 2))) {
                applyOpcode(i, 900);
                return true;
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (BidCodec.levelOf(bidValue) == 1) {
                    applyOpcode(i, 306);
                    return true;
                } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0
                        && rules.isInterferenceAt(i - 1) == false) {
                    applyOpcode(i, 307);
                    return true;
                } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 1
                        && rules.isInterferenceAt(i - 1) == false) {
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
        if (getScore(i - 2) == 203 && !rules.isInterferenceAt(i - 1)) {
            if (rules.bidAt(i - 2) == 14) {
                if (GameUtils.containsByte(bidValue, new byte[]{30, 31})) {
                    applyOpcode(i, 316);
                    return true;
                } else if (bidValue == 32 || bidValue == 33) {
                    applyOpcode(i, 317);
                    return true;
                } else if (BidCodec.isSuitCall(rules.bidAt(i))) {
                    applyOpcode(i, 322);
                    return true;
                }
            } else if (rules.bidAt(i - 2) == 24 && BidCodec.isSuitCall(bidValue)) {
                applyOpcode(i, 323);
                return true;
            } else if (rules.bidAt(i - 2) == 34 && BidCodec.isSuitCall(bidValue)) {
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
        if (rules.isInterferenceAt(i - 1) != true && getScore(i - 2) == 308) {
            byte partAction = rules.bidAt(i - 4);
            byte pass = rules.bidAt(i - 2);
            if (BidCodec.isSuitCall(bidValue)) {
                if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0) {
                    applyOpcode(i, 626);
                    return true;
                } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 1) {
                    applyOpcode(i, 630);
                    return true;
                }
            } else if (BidCodec.sameStrain(bidValue, partAction)) {
                if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0) {
                    applyOpcode(i, 625);
                    return true;
                } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 1) {
                    applyOpcode(i, 629);
                    return true;
                }
            } else if (BidCodec.sameStrain(bidValue, pass)) {
                if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0) {
                    applyOpcode(i, 623);
                    return true;
                } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 1) {
                    applyOpcode(i, 627);
                    return true;
                }
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0) {
                    if ((BidCodec.compareStrains(bidValue, partAction) < 0)) {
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
        if (rules.isInterferenceAt(i - 1) != true
                && (GameUtils.containsInt(getScore(i - 2), new int[]{306, 307})
                || getScore(i - 2) == 315 && rules.bidIsOneOf(i - 2, new byte[]{14, 24})
                || getScore(i - 2) == 321 && rules.bidIsOneOf(i - 2, new byte[]{14, 24}))) {
            byte partSuit = BidCodec.suitOf(rules.bidAt(i - 4));
            byte opponentSuit = BidCodec.suitOf(rules.bidAt(i - 2));
            // The enclosing test already requires that call i - 1 is not a double, so this always
            // takes valueAt(i - 2). Every step below is measured from that call.
            byte opponentBid = rules.isInterferenceAt(i - 1) ? rules.bidAt(i - 1) : rules.bidAt(i - 2);
            if (BidCodec.isSuitCall(bidValue)) {
                // The fixed pairs 14 then 24, 14 then 34, and 24 then 34 are checked before the
                // step tests, so they win even where a step rule would also fit.
                if (rules.bidAt(i - 2) == 14 && bidValue == 24) {
                    applyOpcode(i, 616);
                    return true;
                } else if (rules.bidAt(i - 2) == 14 && bidValue == 34) {
                    applyOpcode(i, 621);
                    return true;
                } else if (rules.bidAt(i - 2) == 24 && bidValue == 34) {
                    applyOpcode(i, 622);
                    return true;
                } else if (BidCodec.jumpOver(opponentBid, bidValue) == 0) {
                    applyOpcode(i, 607);
                    return true;
                } else if (BidCodec.jumpOver(opponentBid, bidValue) == 1) {
                    applyOpcode(i, 616);
                    return true;
                }
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (suit == partSuit) {
                    if (BidCodec.jumpOver(opponentBid, bidValue) == 0) {
                        applyOpcode(i, 608);
                        return true;
                    } else if (BidCodec.jumpOver(opponentBid, bidValue) == 1) {
                        applyOpcode(i, 611);
                        return true;
                    } else if (BidCodec.jumpOver(opponentBid, bidValue) == 2) {
                        applyOpcode(i, 614);
                        return true;
                    }
                } else if (suit == opponentSuit) {
                    if (BidCodec.jumpOver(opponentBid, bidValue) == 0) {
                        applyOpcode(i, 609);
                        return true;
                    } else if (BidCodec.jumpOver(opponentBid, bidValue) == 1) {
                        applyOpcode(i, 612);
                        return true;
                    } else if (BidCodec.jumpOver(opponentBid, bidValue) == 2) {
                        applyOpcode(i, 615);
                        return true;
                    }
                } else {
                    // Order matters here. A step-one bid gets 613 first. Next, a level-2 bid in a
                    // strain above partSuit gets 610 even at step 0. Only the step-0 bids left
                    // after that get 606.
                    if (BidCodec.jumpOver(opponentBid, bidValue) == 1) {
                        applyOpcode(i, 613);
                        return true;
                    } else if (BidCodec.levelOf(bidValue) == 2 && suit > partSuit) {
                        applyOpcode(i, 610);
                        return true;
                    } else if (BidCodec.jumpOver(opponentBid, bidValue) == 0) {
                        applyOpcode(i, 606);
                        return true;
                    }
                }
            }
        }

        // Only the exact level-4 bid in the strain of the call four back matches. It also sets
        // bidSeat's suit and card ranges before the code is written.
        if (getScore(i - 2) == 321 && rules.bidAt(i - 2) == 34) {
            byte pname = BidCodec.suitOf(rules.bidAt(i - 4));
            if (bidValue == BidCodec.makeBid(4, pname)) {
                setPointBounds(bidSeat, -1, 15);
                setTrickBounds(bidSeat, pname, 6, -1);
                applyOpcode(i, 909);
                return true;
            }
        }

        if (getScore(i - 2) == 318) {
            byte pname = BidCodec.suitOf(rules.bidAt(i - 4));
            if (bidValue == BidCodec.makeBid(3, pname)) {
                applyOpcode(i, 618);
                return true;
            }
            if (BidCodec.isSuitBid(bidValue) && BidCodec.suitOf(bidValue) != pname
                    && BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0) {
                applyOpcode(i, 619);
                return true;
            }
        }

        if (getScore(i - 2) == 325) {
            byte pname = BidCodec.suitOf(rules.bidAt(i - 4));
            if (bidValue == BidCodec.makeBid(3, pname)) {
                applyOpcode(i, 620);
                return true;
            }
            // relationAt values other than 0 and 1 get no code here and fall through.
            if (BidCodec.isSuitBid(bidValue) && !HandAnalyzer.hasBidBetween(i - 4, i)) {
                if (rules.jumpAt(i) == 0) {
                    applyOpcode(i, 606);
                    return true;
                } else if (rules.jumpAt(i) == 1) {
                    applyOpcode(i, 613);
                    return true;
                }
            }
        }

        if (getScore(i - 2) == 319 && !rules.isInterferenceAt(i - 1)
                && (rules.levelAt(i) >= 3) && rules.jumpAt(i) == 0) {
            applyOpcode(i, 907);
            return true;
        }

        if (getScore(i - 2) == 317) {
            if (bidValue == 34) {
                applyOpcode(i, 617);
                return true;
            }
            byte suitName = BidCodec.suitOf(rules.bidAt(i - 2));
            if (BidCodec.suitOf(bidValue) != suitName && bidValue != 4) {
                applyOpcode(i, 907);
                return true;
            }
        }

        if (getScore(i - 2) == 313) {
            if (BidCodec.isSuitCall(bidValue)) {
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
        if (getScore(i - 2) == 606 && BidCodec.isSuitBid(bidValue)) {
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

        if (getScore(i - 2) == 619) {
            if (HandAnalyzer.bidIsOneOf(i, new byte[]{24, 34})) {
                applyOpcode(i, 729);
                return true;
            }
            if (BidCodec.isSuitBid(bidValue)) {
                if (BidCodec.sameStrain(bidValue, rules.bidAt(i - 4))) {
                    if (BidCodec.jumpOver(rules.bidAt(i - 4), bidValue) == 0) {
                        applyOpcode(i, 726);
                        return true;
                    }
                    if (BidCodec.jumpOver(rules.bidAt(i - 4), bidValue) == 1) {
                        applyOpcode(i, 727);
                        return true;
                    }
                } else if (BidCodec.sameStrain(bidValue, rules.bidAt(i - 2))) {
                    applyOpcode(i, 728);
                    return true;
                }
            }
        }

        // Code 626 two calls back leads to 716 only when a bid lies between i - 4 and i and
        // countAt(i) is zero.
        if (getScore(i - 2) == 626 && rules.hasBidBetween(i - 4, i) && pointsOf(i) == 0) {
            applyOpcode(i, 716);
            return true;
        }
        // After a double at i - 1, steps are measured from the double's value. Otherwise the
        // sub-rules for value 14 are tried first. If none of them fits, countAt(i) of 1 or 0
        // chooses between parallel code sets: 705 or 702, 706 or 703, and 732 or 731.
        if (getScore(i - 2) == 607) {
            if (rules.isInterferenceAt(i - 1)) {
                if (BidCodec.jumpOver(rules.bidAt(i - 1), bidValue) == 1) {
                    if (BidCodec.suitOf(rules.bidAt(i - 4)) == BidCodec.suitOf(bidValue)) {
                        applyOpcode(i, 705);
                        return true;
                    } else if (bidValue == 24) {
                        applyOpcode(i, 704);
                        return true;
                    } else if (BidCodec.suitOf(rules.bidAt(i - 6)) == BidCodec.suitOf(bidValue)) {
                        applyOpcode(i, 706);
                        return true;
                    }
                } else if (BidCodec.jumpOver(rules.bidAt(i - 1), bidValue) == 0) {
                    if (BidCodec.suitOf(rules.bidAt(i - 4)) == BidCodec.suitOf(bidValue)) {
                        applyOpcode(i, 702);
                        return true;
                    }
                }
            } else {
                if (rules.bidAt(i - 2) == 14) {
                    if (HandAnalyzer.bidAt(i) == 34) {
                        applyOpcode(i, 724);
                        return true;
                    } else if (rules.hasBidBetween(i - 6, i) && rules.levelAt(i) == 4) {
                        applyOpcode(i, 725);
                        return true;
                    } else if (rules.isContested(i) && (rules.levelAt(i) >= 3)) {
                        applyOpcode(i, 707);
                        return true;
                    }
                }
                // countAt(i) values other than 0 and 1 get no code in this branch.
                if (pointsOf(i) == 1) {
                    if (HandAnalyzer.hasBidBetween(i - 4, i)) {
                        applyOpcode(i, 705);
                        return true;
                    } else if (bidValue == 24) {
                        applyOpcode(i, 704);
                        return true;
                    } else if (HandAnalyzer.hasBidBetween(i - 6, i)) {
                        if (bidValue == 41 && rules.bidAt(i - 4) == 20) {
                            applyOpcode(i, 732);
                            return true;
                        } else {
                            applyOpcode(i, 706);
                            return true;
                        }
                    }
                } else if (pointsOf(i) == 0) {
                    if (HandAnalyzer.hasBidBetween(i - 4, i)) {
                        applyOpcode(i, 702);
                        return true;
                    } else if (bidValue == 24) {
                        applyOpcode(i, 704);
                        return true;
                    } else if (HandAnalyzer.hasBidBetween(i - 6, i)) {
                        if (bidValue == 31 && rules.bidAt(i - 4) == 20) {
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

        if (getScore(i - 2) == 608 && !rules.isInterferenceAt(i - 1)) {
            if (HandAnalyzer.bidAt(i) == 24) {
                applyOpcode(i, 704);
                return true;
            } else if (BidCodec.isSuitBid(rules.bidAt(i - 4))) {
                if (BidCodec.sameStrain(rules.bidAt(i), rules.bidAt(i - 4))) {
                    if (BidCodec.levelOf(HandAnalyzer.bidAt(i)) == 2) {
                        applyOpcode(i, 702);
                        return true;
                    } else if (BidCodec.levelOf(HandAnalyzer.bidAt(i)) == 3) {
                        applyOpcode(i, 705);
                        return true;
                    }
                } else if (BidCodec.sameStrain(rules.bidAt(i), rules.bidAt(i - 2))) {
                    if (BidCodec.jumpOver(rules.bidAt(i - 2), rules.bidAt(i)) == 0) {
                        applyOpcode(i, 706);
                        return true;
                    } else if (BidCodec.jumpOver(rules.bidAt(i - 2), rules.bidAt(i)) == 1
                            && BidCodec.isMajorSuit(BidCodec.suitOf(rules.bidAt(i)))) {
                        applyOpcode(i, 709);
                        return true;
                    }
                } else if (BidCodec.isSuitBid(HandAnalyzer.bidAt(i))) {
                    if (BidCodec.jumpOver(rules.bidAt(i - 2), rules.bidAt(i)) == 0) {
                        if (HandAnalyzer.hasOpened(bidSeat)) {
                            applyOpcode(i, 708);
                            return true;
                        } else if ((BidCodec.compareStrains(rules.bidAt(i), rules.bidAt(i - 4)) < 0)) {
                            applyOpcode(i, 711);
                            return true;
                        } else {
                            applyOpcode(i, 707);
                            return true;
                        }
                    } else if (BidCodec.jumpOver(rules.bidAt(i - 2), rules.bidAt(i)) == 1) {
                        applyOpcode(i, 710);
                        return true;
                    }
                }
            }
        }

        if (getScore(i - 2) == 614 && !rules.isInterferenceAt(i - 1)
                && BidCodec.isSuitBid(rules.bidAt(i - 4)) && rules.sameStrainAt(i, i - 4)) {
            applyOpcode(i, 730);
            return true;
        }

        // Bids 14 and 24 are tested first. Level-3 bids then depend on which side owns the calls
        // at i - 2, i - 4 and i - 6.
        if (getScore(i - 2) == 606 && !rules.isInterferenceAt(i - 1)) {
            if (HandAnalyzer.bidAt(i) == 14) {
                applyOpcode(i, 701);
                return true;
            } else if (HandAnalyzer.bidAt(i) == 24) {
                applyOpcode(i, 704);
                return true;
            } else if (rules.sameStrainAt(i, i - 2) && BidCodec.levelOf(bidValue) == 3) {
                applyOpcode(i, 706);
                return true;
            } else if (rules.sameStrainAt(i, i - 4) && !rules.sameStrainAt(i, i - 6) && BidCodec.levelOf(bidValue) == 3) {
                applyOpcode(i, 705);
                return true;
            }
        }

        if (getScore(i - 2) == 609 && !rules.isInterferenceAt(i - 1)) {
            if (rules.hasBidBetween(i - 2, i) && pointsOf(i) == 0) {
                applyOpcode(i, 705);
                return true;
            } else if (rules.isContested(i) && !rules.sameStrainAt(i, i - 6) && !rules.sameStrainAt(i, i - 2) && pointsOf(i) == 0) {
                if (BidCodec.isSuit(rules.strainAt(i - 2))) {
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
        if (getScore(i - 6) == 201 && getScore(i - 4) == 306 && getScore(i - 2) == 606 && !rules.isInterferenceAt(i - 1) && BidCodec.isSuitBid(bidValue)) {
            if (bidValue == 13) {
                if (!HandAnalyzer.hasOpened(bidSeat)) {
                    applyOpcode(i, 707);
                    return true;
                } else {
                    applyOpcode(i, 708);
                    return true;
                }
            } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0) {
                if (BidCodec.sameStrain(bidValue, rules.bidAt(i - 4))) {
                    applyOpcode(i, 702);
                    return true;
                } else if (BidCodec.sameStrain(bidValue, rules.bidAt(i - 6))) {
                    applyOpcode(i, 706);
                    return true;
                }
            } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 1) {
                if (BidCodec.sameStrain(bidValue, rules.bidAt(i - 4))) {
                    applyOpcode(i, 705);
                    return true;
                }
            }
        }

        // This needs a fixed sequence: code 202 six calls back, and doubles at i - 4 and i - 2
        // where the i - 4 strain differs from the i - 6 strain. It also needs no double at i - 1
        // and a step-one bid back in the i - 6 strain.
        if (getScore(i - 6) == 202 && rules.isInterferenceAt(i - 4)
                && BidCodec.suitOf(rules.bidAt(i - 6)) != BidCodec.suitOf(rules.bidAt(i - 4)) && rules.isInterferenceAt(i - 2)
                && !rules.isInterferenceAt(i - 1) && BidCodec.suitOf(rules.bidAt(i - 6)) == BidCodec.suitOf(bidValue)
                && BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 1) {
            if (rules.bidAt(i - 4) == 14 && BidCodec.levelOf(bidValue) == 4) {
                applyOpcode(i, 717);
                return true;
            } else {
                applyOpcode(i, 709);
                return true;
            }
        }

        if (getScore(i - 2) == 617) {
            byte pname = BidCodec.suitOf(rules.bidAt(i - 4));
            if (BidCodec.suitOf(rules.bidAt(i)) == pname) {
                applyOpcode(i, 908);
                return true;
            } else if (BidCodec.isSuitBid(HandAnalyzer.bidAt(i))) {
                applyOpcode(i, 907);
                return true;
            }
        }

        if (getScore(i - 2) == 611 && BidCodec.sameStrain(rules.bidAt(i), rules.bidAt(i - 4))
                && BidCodec.isSuitBid(rules.bidAt(i)) && rules.isInterferenceAt(i - 1) != true) {
            applyOpcode(i, 705);
            return true;
        }

        if (getScore(i - 2) == 610) {
            if (BidCodec.isSuitBid(BidCodec.suitOf(rules.bidAt(i)))
                    && BidCodec.suitOf(rules.bidAt(i)) == BidCodec.suitOf(rules.bidAt(i - 4))) {
                applyOpcode(i, 712);
                return true;
            } else if (GameUtils.containsByte(bidValue, new byte[]{24, 34})) {
                applyOpcode(i, 713);
                return true;
            }
        }

        if (getScore(i - 2) == 616 && BidCodec.isSuitCall(bidValue)) {
            applyOpcode(i, 714);
            return true;
        }

        if (getScore(i - 2) == 613 && !rules.isInterferenceAt(i - 1) && BidCodec.isSuitBid(BidCodec.suitOf(rules.bidAt(i)))
                && BidCodec.suitOf(rules.bidAt(i)) == BidCodec.suitOf(rules.bidAt(i - 4))
                && BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0) {
            applyOpcode(i, 702);
            return true;
        }

        // The call eight back must have a suit. The caller's side must own the calls at i - 4 and
        // i - 8 but not the calls at i - 2 and i - 6.
        if (rules.hasBidAt(i - 8) && BidCodec.isSuit(rules.strainAt(i))
                && rules.sameStrainAt(i, i - 4) && rules.sameStrainAt(i, i - 8)
                && !rules.sameStrainAt(i, i - 2) && !rules.sameStrainAt(i, i - 6)) {
            applyOpcode(i, 664);
            return true;
        }

        // Codes written here are read back two calls later. Code 311 is matched by its own block
        // and by the level-bid check near the top, and 312 and 313 each have a block further down.
        if (getScore(i - 2) == 205) {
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

        if (getScore(i - 2) == 311) {
            if (GameUtils.containsByte(bidValue, new byte[]{22, 23, 30, 31})) {
                applyOpcode(i, 631);
                return true;
            } else if (GameUtils.containsByte(bidValue, new byte[]{32, 33, 40, 41})) {
                applyOpcode(i, 633);
                return true;
            }
        }

        if (getScore(i - 2) == 312 && BidCodec.isSuitBid(bidValue)
                && !BidCodec.sameStrain(bidValue, rules.bidAt(i - 2))) {
            applyOpcode(i, 636);
            return true;
        }

        if (getScore(i - 2) == 631) {
            if (HandAnalyzer.bidIsOneOf(i - 2, new byte[]{22, 23}) && bidValue == 30
                    || rules.bidAt(i - 2) == 30 && bidValue == 31
                    || rules.bidAt(i - 2) == 31 && bidValue == 34) {
                applyOpcode(i, 718);
                return true;
            } else if (HandAnalyzer.bidIsOneOf(i - 2, new byte[]{22, 23}) && bidValue == 40
                    || rules.bidAt(i - 2) == 30 && bidValue == 41) {
                applyOpcode(i, 719);
                return true;
            } else if (BidCodec.isSuitBid(bidValue) && BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0) {
                if (BidCodec.sameStrain(rules.bidAt(i - 2), bidValue)) {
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

        if (getScore(i - 2) == 634 && rules.bidAt(i - 2) == 34 && BidCodec.isSuitCall(bidValue)) {
            applyOpcode(i, 722);
            return true;
        }

        if (GameUtils.containsInt(getScore(i - 2), new int[]{707, 710, 711})
                && rules.bidAt(i - 4) == 14 && rules.isDeclarable(i) && rules.sameStrainAt(i, i - 6)) {
            applyOpcode(i, 662);
            return true;
        }

        if (getScore(i - 2) == 708 && rules.isContested(i) && rules.sameStrainAt(i, i - 6)) {
            applyOpcode(i, 910);
            return true;
        }

        if (rules.bidAt(i) == 24 && !rules.isInterferenceAt(i - 1) && getScore(i - 2) == 707
                && rules.bidAt(i - 4) == 14 && rules.isContested(i - 6) && rules.isContested(i - 8)) {
            applyOpcode(i, 663);
            return true;
        }

        if (getScore(i - 2) == 663 && !rules.isInterferenceAt(i - 1) && rules.sameStrainAt(i, i - 8)) {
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

        if (getScore(i - 2) == 706 && !rules.isInterferenceAt(i - 1)
                && BidCodec.isMajorSuit(BidCodec.suitOf(rules.bidAt(i - 2))) && bidValue == 24) {
            applyOpcode(i, 661);
            return true;
        }

        // This applies only when the seat to act now is bidSeat's partner as given by partnerOf.
        if (rules.bidAt(i - 9) == -1 && rules.bidAt(i - 5) != -1 && rules.currentSeat() == BidCodec.partnerOf(bidSeat)) {
            if (rules.bidAt(i) == 13 && rules.bidAt(i - 2) == 12) {
                applyOpcode(i, 707);
                return true;
            } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 0
                    && rules.isRaiseAt(i)
                    && !BidCodec.sameStrain(rules.bidAt(i - 4), rules.bidAt(i - 6))
                    && !BidCodec.sameStrain(rules.bidAt(i - 4), bidValue)
                    && !BidCodec.sameStrain(bidValue, rules.bidAt(i - 6))
                    && !BidCodec.sameStrain(bidValue, rules.bidAt(i - 2))
                    && BidCodec.isSuitBid(rules.bidAt(i - 4))
                    && BidCodec.isSuitBid(bidValue)
                    && (BidCodec.compareStrains(bidValue, rules.bidAt(i - 2)) < 0)) {
                if (HandAnalyzer.hasOpened(bidSeat)) {
                    applyOpcode(i, 708);
                    return true;
                } else {
                    applyOpcode(i, 711);
                    return true;
                }
            } else if (BidCodec.jumpOver(rules.bidAt(i - 2), bidValue) == 1
                    && BidCodec.isSuitBid(bidValue)
                    && matchRoleBetween(BidCodec.suitOf(bidValue), (byte) (i - 1))
                    && rules.isRaiseAt(i)) {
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
            if (BidCodec.isSuitCall(bidValue) && BidCodec.levelOf(bidValue) <= 3) {
                applyOpcode(i, 603);
                return true;
            } else if (BidCodec.isSuitBid(bidValue)) {
                if (hasLongSuit(bidSeat, BidCodec.suitOf(bidValue))) {
                    if (pointsOf(i) > 0) {
                        applyOpcode(i, CODE_604);
                        return true;
                    } else {
                        applyOpcode(i, 602);
                        return true;
                    }
                } else if (hasLongSuit(BidCodec.partnerOf(bidSeat), BidCodec.suitOf(bidValue))) {
                    applyOpcode(i, 900);
                    return true;
                } else if (hasStrength(bidSeat, BidCodec.suitOf(bidValue))
                        && (minTricks[bidSeat][BidCodec.suitOf(bidValue)] <= minTricks[BidCodec.partnerOf(bidSeat)][BidCodec.suitOf(bidValue)])) {
                    applyOpcode(i, 900);
                    return true;
                } else {
                    // This is the last resort for own-seat suit bids. A positive countAt gives
                    // CODE_605, then a matching earlier card gives 602, and otherwise the code is
                    // 601.
                    if (pointsOf(i) > 0) {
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
        } else if (BidCodec.isOpponent(bidSeat, currentSeat)) {
            if (BidCodec.isSuitCall(bidValue)) {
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
                } else if (minTricks[BidCodec.partnerOf(bidSeat)][BidCodec.suitOf(bidValue)] >= 4) {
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



    /**
     * Checks the call at {@code pos} against sequences following an opening
     * or overcall; records the rule code and returns true on a match.
     */
    private boolean matchFirstPattern(byte pos) {
        final BidCodec HandEvaluator = rules;
        // Every matching branch calls applyOpcode and returns at once, so at most one code is
        // recorded per call, and test order decides which one. Reads reach back to pos - 3.
        byte seatToBid = rules.seatAt(pos);
        byte bidToCheck = HandEvaluator.bidAt(pos);
        int bc = 0;
        int partnerPass = 0;
        int leftPass = 0;
        byte seatIndex = BidCodec.partnershipOf(seatToBid);
        // && binds tighter than ||, so each pos - 3 test needs the call at pos - 2 to equal 99
        // only within its own alternative. The pos - 1 tests and the final 205 test match on their
        // own.
        if (GameUtils.containsInt(getScore(pos - 1), new int[]{201, 202}) || GameUtils.containsInt(getScore(pos - 3), new int[]{201, 202}) && rules.bidAt(pos - 2) == 99 || getScore(pos - 1) == 222 || getScore(pos - 3) == 222 && rules.bidAt(pos - 2) == 99 || GameUtils.containsInt(getScore(pos - 1), 2201, 2202, 2203, 2205) || GameUtils.containsInt(getScore(pos - 3), 2201, 2202, 2203, 2205) && rules.bidAt(pos - 2) == 99 || getScore(pos - 1) == 205) {

            // Must stay ahead of the plain 97 test below, which would otherwise record 401 for
            // strong suits too.
            if (bidToCheck == 97 && BidCodec.isMajorSuit(BidCodec.suitOf(rules.bidAt(pos)))) {
                applyOpcode(pos, 400);
                return true;
            }

            if (bidToCheck == 97) {
                applyOpcode(pos, 401);
                return true;
            }

            if (bidToCheck == 14) {
                applyOpcode(pos, 510);
                return true;
            }

            if (bidToCheck == 34) {
                applyOpcode(pos, 506);
                return true;
            }

            // Any positive compareSuit result counts here, and the bid may go up to level 4. The
            // side of the call at pos - 1 chooses 543 over 512.
            if (BidCodec.isSuitBid(rules.bidAt(pos)) && BidCodec.compareSuit(rules.bidAt((byte) (pos - 1)), rules.bidAt(pos)) > 0 && BidCodec.levelOf(rules.bidAt(pos)) <= 4) {

                if (HandEvaluator.isOpenerSide((byte) (pos - 1))) {
                    applyOpcode(pos, 543);
                } else {
                    applyOpcode(pos, 512);
                }
                return true;
            }

            // Reached only when nothing above matched. Levels other than 1 and 2 fall through to
            // the blocks further down.
            if (BidCodec.levelOf(bidToCheck) == 1) {
                applyOpcode(pos, 501);
                return true;
            }

            if (BidCodec.levelOf(bidToCheck) == 2) {
                applyOpcode(pos, 502);
                return true;
            }
        }
        // The same score set is tested again at 76. Calls caught here, such as 97 after 221 (code
        // 432), never reach the 1501 rule.
        if (GameUtils.containsInt(getScore(pos - 1), new int[]{203, 221, 2204})) {
            if (BidCodec.compareSuit(rules.bidAt((byte) (pos - 1)), rules.bidAt(pos)) > 0 && BidCodec.levelOf(rules.bidAt(pos)) <= 4) {
                applyOpcode(pos, 512);
                return true;
            }
            if (getScore(pos - 1) == 221 && bidToCheck == 97) {
                applyOpcode(pos, 432);
                return true;
            }
        }
        // The score must sit either at pos - 1 with 14 there, or at pos - 3 with 14 there followed
        // by two calls of 99. In both cases levels[seatIndex] must be 1 or 2.
        if ((GameUtils.containsInt(getScore(pos - 1), new int[]{203, 221, 2204}) && rules.bidAt(pos - 1) == 14 || GameUtils.containsInt(getScore(pos - 3), new int[]{203, 221, 2204}) && rules.bidAt(pos - 3) == 14 && rules.bidAt(pos - 2) == 99 && rules.bidAt(pos - 1) == 99) && GameUtils.containsInt(levels[seatIndex], new int[]{1, 2})) {
            if (bidToCheck == 97) {
                applyOpcode(pos, 1501);
                return true;
            }
            if (bidToCheck == 20) {
                applyOpcode(pos, 1842);
                return true;
            }
            if (BidCodec.isLevel(2, bidToCheck)) {
                applyOpcode(pos, 1502);
                return true;
            }
            if (BidCodec.isLevel(3, bidToCheck)) {
                applyOpcode(pos, 1503);
                return true;
            }
        }
        // Precedence again splits this. The pos - 1 alternative checks nothing at pos - 2. The pos
        // - 3 alternative needs both calls at pos - 1 and pos - 2 to equal 99.
        if (BidCodec.levelOf(rules.bidAt(pos - 1)) == 3 && GameUtils.containsInt(getScore(pos - 1), 206, 225, 2209, 2210) || BidCodec.levelOf(rules.bidAt(pos - 3)) == 3 && GameUtils.containsInt(getScore(pos - 3), 206, 225, 2209, 2210) && rules.bidAt(pos - 1) == 99 && rules.bidAt(pos - 2) == 99) {
            byte low = rules.bidAt((byte) (pos - 1));
            byte suit = BidCodec.suitOf(low);
            if (bidToCheck == 34) {
                applyOpcode(pos, 534);
                return true;
            }
            if (bidToCheck == 97) {
                applyOpcode(pos, 531);
                return true;
            }
            if (BidCodec.isSuitBid(bidToCheck)) {
                byte suit2 = BidCodec.suitOf(bidToCheck);
                // The same-suit test comes before the compareSuit tests, so 535 wins over 532 and
                // 533. compareSuit results other than 0 and 1 record nothing.
                if (suit2 == suit) {
                    applyOpcode(pos, 535);
                    return true;
                }
                if (BidCodec.compareSuit(low, bidToCheck) == 0) {
                    applyOpcode(pos, 532);
                    return true;
                }
                if (BidCodec.compareSuit(low, bidToCheck) == 1) {
                    applyOpcode(pos, 533);
                    return true;
                }
            }
        }
        if (getScore(pos - 1) == 334 && BidCodec.isSuitBid(bidToCheck)) {
            if (BidCodec.levelOf(bidToCheck) == 3) {
                applyOpcode(pos, 503);
                return true;
            }
            if (BidCodec.levelOf(bidToCheck) == 4) {
                applyOpcode(pos, 504);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the call at {@code pos} against the sequences built on rule
     * codes 441 to 447; records the rule code and returns true on a match.
     */
    private boolean matchSecondPattern(byte pos) {
        final BidCodec HandEvaluator = rules;
        byte seatToBid = rules.seatAt(pos);
        byte bidToCheck = HandEvaluator.bidAt(pos);
        byte suit = BidCodec.suitOf(bidToCheck);
        // 441 requires a score of 201, 202 or 222 two back, then a suit bid at level 2 or lower at
        // pos - 1, then 97 at pos.
        if (GameUtils.containsInt(getScore(pos - 2), new int[]{201, 202, 222}) && BidCodec.isSuitBid(rules.bidAt(pos - 1)) && BidCodec.levelOf(rules.bidAt(pos - 1)) <= 2 && bidToCheck == 97) {
            applyOpcode(pos, 441);
            return true;
        }
        if (getScore(pos - 2) == 441) {
            if (BidCodec.isSuitBid(bidToCheck)) {
                // A suit already held at pos - 3 or pos - 1 gives 444 before any level comparison.
                if (rules.sameStrainAt(pos - 3, pos) || rules.sameStrainAt(pos - 1, pos)) {
                    applyOpcode(pos, 444);
                    return true;
                }
                // The comparison is made against the double at pos - 1 when there is one,
                // otherwise against the call at pos - 3. Result 0 gives 442 and 1 gives 443.
                if (rules.isInterferenceAt(pos - 1)) {
                    if (BidCodec.compareSuit(rules.bidAt(pos - 1), bidToCheck) == 0) {
                        applyOpcode(pos, 442);
                        return true;
                    }
                    if (BidCodec.compareSuit(rules.bidAt(pos - 1), bidToCheck) == 1) {
                        applyOpcode(pos, 443);
                        return true;
                    }
                } else {
                    if (BidCodec.compareSuit(rules.bidAt(pos - 3), bidToCheck) == 0) {
                        applyOpcode(pos, 442);
                        return true;
                    }
                    if (BidCodec.compareSuit(rules.bidAt(pos - 3), bidToCheck) == 1) {
                        applyOpcode(pos, 443);
                        return true;
                    }
                }
            } else if (BidCodec.isDouble(bidToCheck));

        }
        // isWeakFor is checked against the call at pos - 1. A major suit gives 446, any other suit
        // 445.
        if (getScore(pos - 2) == 444 && BidCodec.isSuitBid(bidToCheck) && isWeakFor(suit, (byte) (pos - 1))) {
            if (BidCodec.isMajorSuit(suit)) {
                applyOpcode(pos, 446);
            } else {
                applyOpcode(pos, 445);
            }
            return true;
        }
        // Needs history reaching eight positions back.
        if (GameUtils.containsInt(getScore(pos - 2), new int[]{446, 445}) && BidCodec.isSuitBid(bidToCheck) && BidCodec.sameStrain(bidToCheck, rules.bidAt(pos - 8))) {
            applyOpcode(pos, 447);
            return true;
        }
        return false;
    }

    /**
     * Checks the call at {@code pos} against the rebid and continuation
     * sequences; records the rule code and returns true on a match.
     */
    private boolean matchThirdPattern(byte pos) {
        final BidCodec HandEvaluator = rules;
        byte seatToBid = rules.seatAt(pos);
        byte bidToCheck = HandEvaluator.bidAt(pos);
        byte suit = BidCodec.suitOf(bidToCheck);
        byte partnerCall = rules.bidAt(pos - 2);
        byte suit2 = BidCodec.suitOf(partnerCall);
        byte lastCall = rules.bidAt(pos - 1);
        byte suit3 = BidCodec.suitOf(lastCall);
        byte suit4 = BidCodec.suitOf(rules.bidAt(pos - 3));
        byte ownCall = rules.bidAt(pos - 4);
        byte suit5 = BidCodec.suitOf(ownCall);
        // Records the same 401 code as matchFirstPattern, but here only after a 512 whose call is
        // not strong.
        if (bidToCheck == 97 && getScore(pos - 1) == 512 && !BidCodec.isMajorSuit(BidCodec.suitOf(lastCall))) {
            applyOpcode(pos, 401);
            return true;
        }
        // Both 910 rules below share this gate. The call at pos - 8 must equal 99, this seat must
        // not have called at pos - 1, pos - 2 must be a low bid, and pos - 1 must not be a double.
        if (rules.bidAt(pos - 8) == 99 && !rules.hasBidBefore(seatToBid, pos - 1) && (rules.hasBidAt(pos - 2) && rules.levelAt(pos - 2) <= 2) && !rules.isInterferenceAt(pos - 1)) {
            if (rules.hasBidBefore(BidCodec.partnerOf(seatToBid), pos - 1) && getMinTricks(BidCodec.partnerOf(seatToBid), rules.strainAt(pos)) >= 4) {
                applyOpcode(pos, 910);
                return true;
            }
            // Both suitScore values, at pos - 2 and at pos, must reach 4, and the two bids must be
            // in different suits.
            if (!rules.sameStrainAt(pos, pos - 2) && getMinTricks(BidCodec.partnerOf(seatToBid), rules.strainAt(pos - 2)) >= 4 && getMinTricks(BidCodec.partnerOf(seatToBid), rules.strainAt(pos)) >= 4) {
                applyOpcode(pos, 910);
                return true;
            }
        }
        if (rules.isOpeningAt(pos - 2) && partnerCall == 14 && BidCodec.isLevel(2, lastCall)) {
            // 448 needs both the suitScore threshold of 4 and a bid of 97. Otherwise only level 2
            // (10113) or level 3 (10114) match.
            if (getMinTricks(BidCodec.leftOf(seatToBid), suit3) >= 4 && bidToCheck == 97) {
                applyOpcode(pos, 448);
                return true;
            }
            if (BidCodec.isLevel(2, bidToCheck)) {
                applyOpcode(pos, 10113);
                return true;
            }
            if (BidCodec.isLevel(3, bidToCheck)) {
                applyOpcode(pos, 10114);
                return true;
            }
        }
        if (getScore(pos - 1) == 512) {
            // Same suit as pos - 1 wins first. Low bids are then split on whether they repeat the
            // suit at pos - 2.
            if (rules.sameStrainAt(pos, pos - 1)) {
                applyOpcode(pos, 10112);
                return true;
            }
            if ((rules.hasBidAt(pos) && rules.levelAt(pos) <= 2) && !rules.sameStrainAt(pos, pos - 2)) {
                applyOpcode(pos, 10115);
                return true;
            }
            if ((rules.hasBidAt(pos) && rules.levelAt(pos) <= 2) && rules.sameStrainAt(pos, pos - 2)) {
                applyOpcode(pos, 10116);
                return true;
            }
        }
        // The exact bids 14, 24 and 34 are tested first. New suits come next: compareSuit 0 gives
        // 10104 at level 1 and 10105 above it, and 1 gives 10106. Raises of the suit at pos - 2
        // come last.
        if (rules.isOpeningAt(pos - 2) && GameUtils.containsInt(getScore(pos - 1), new int[]{501, 502}) && BidCodec.isSuitBid(partnerCall) && BidCodec.isSuitCall(bidToCheck)) {
            if (bidToCheck == 14) {
                applyOpcode(pos, 10109);
                return true;
            }
            if (bidToCheck == 24) {
                applyOpcode(pos, 10110);
                return true;
            }
            if (bidToCheck == 34) {
                applyOpcode(pos, 10111);
                return true;
            }
            if (!BidCodec.sameStrain(bidToCheck, lastCall) && !BidCodec.sameStrain(bidToCheck, partnerCall) && BidCodec.compareSuit(lastCall, bidToCheck) == 0) {
                if (BidCodec.levelOf(bidToCheck) == 1) {
                    applyOpcode(pos, 10104);
                    return true;
                }
                applyOpcode(pos, 10105);
                return true;
            }
            if (!BidCodec.sameStrain(bidToCheck, lastCall) && !BidCodec.sameStrain(bidToCheck, partnerCall) && BidCodec.compareSuit(lastCall, bidToCheck) == 1) {
                applyOpcode(pos, 10106);
                return true;
            }
            if (BidCodec.sameStrain(bidToCheck, partnerCall) && BidCodec.isMajorSuit(BidCodec.suitOf(bidToCheck))) {
                if (BidCodec.levelOf(bidToCheck) == 2) {
                    // A getCount of 1 or 2 for this seat selects the 111xx code in place of the
                    // 101xx code. The same split repeats for each level and for minors.
                    if (GameUtils.containsInt(getCount(seatToBid), new int[]{1, 2})) {
                        applyOpcode(pos, 11101);
                        return true;
                    }
                    applyOpcode(pos, 10101);
                    return true;
                }
                if (BidCodec.levelOf(bidToCheck) == 3) {
                    if (GameUtils.containsInt(getCount(seatToBid), new int[]{1, 2})) {
                        applyOpcode(pos, 11102);
                        return true;
                    }
                    applyOpcode(pos, 10102);
                    return true;
                }
            } else if (BidCodec.sameStrain(bidToCheck, partnerCall) && BidCodec.isMinorSuit(BidCodec.suitOf(bidToCheck))) {
                if (BidCodec.levelOf(bidToCheck) == 2) {
                    if (GameUtils.containsInt(getCount(seatToBid), new int[]{1, 2})) {
                        applyOpcode(pos, 11104);
                        return true;
                    }
                    applyOpcode(pos, 10107);
                    return true;
                }
                if (BidCodec.levelOf(bidToCheck) == 3) {
                    if (GameUtils.containsInt(getCount(seatToBid), new int[]{1, 2})) {
                        applyOpcode(pos, 11105);
                        return true;
                    }
                    applyOpcode(pos, 10108);
                    return true;
                }
            }
        }
        if (getScore(pos - 2) == 222 && getScore(pos - 1) == 840) {
            if (rules.sameStrainAt(pos, pos - 1) && rules.jumpAt(pos) == 0) {
                applyOpcode(pos, 11109);
                return true;
            }
            if (BidCodec.isNoTrumpBid(rules.bidAt(pos)) && rules.jumpAt(pos) == 0) {
                applyOpcode(pos, 11110);
                return true;
            }
            if (HandEvaluator.bidAt(pos) == 24) {
                applyOpcode(pos, 11108);
                return true;
            }
        }
        if (getScore(pos - 1) == 510 && rules.bidAt(pos - 1) == 14 && getScore(pos - 2) == 222) {
            if (bidToCheck == 24) {
                applyOpcode(pos, 11107);
                return true;
            }
            if (BidCodec.isCompetitive(suit) && suit2 != suit) {
                applyOpcode(pos, 11106);
                return true;
            }
        }
        // Precedence makes this two alternatives. One needs all four of the first terms. The other
        // needs a score of 10104 or 10105 two back and no double at pos - 1.
        if (BidCodec.isSuitCall(bidToCheck) && rules.hasBidAt(pos - 2) && GameUtils.containsInt(getScore(pos - 1), new int[]{501, 502}) && BidCodec.isSuitBid(partnerCall) || GameUtils.containsInt(getScore(pos - 2), new int[]{10104, 10105}) && !rules.isInterferenceAt(pos - 1)) {
            byte hld = BidCodec.suitOf(rules.bidAt(pos - 4));
            // The double at pos - 1 is the reference when present, otherwise the call at pos - 2.
            // Every comparison below uses it.
            byte opener = rules.isInterferenceAt(pos - 1) ? rules.bidAt(pos - 1) : rules.bidAt(pos - 2);
            if (BidCodec.isDouble(bidToCheck)) {
                // A bid of 14 gives 10212 without any comparison.
                if (bidToCheck == 14) {
                    applyOpcode(pos, 10212);
                    return true;
                }
                if (BidCodec.compareSuit(opener, bidToCheck) == 0) {
                    applyOpcode(pos, 10212);
                    return true;
                }
                if (BidCodec.compareSuit(opener, bidToCheck) == 1) {
                    applyOpcode(pos, 10213);
                    return true;
                }
            } else if (BidCodec.isSuitBid(bidToCheck)) {
                byte suit6 = BidCodec.suitOf(bidToCheck);
                // The suit at pos - 4 (major, then minor) is checked before the suit at pos - 2.
                // Result 2 gives 10210 for both majors and minors.
                if (suit6 == hld && BidCodec.isMajorSuit(suit6)) {
                    if (BidCodec.compareSuit(opener, bidToCheck) == 0) {
                        applyOpcode(pos, 10201);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 1) {
                        applyOpcode(pos, 10206);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 2) {
                        applyOpcode(pos, 10210);
                        return true;
                    }
                } else if (suit6 == hld && BidCodec.isMinorSuit(suit6)) {
                    if (BidCodec.compareSuit(opener, bidToCheck) == 0) {
                        applyOpcode(pos, 10202);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 1) {
                        applyOpcode(pos, 10207);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 2) {
                        applyOpcode(pos, 10210);
                        return true;
                    }
                } else if (suit6 == suit2) {
                    if (BidCodec.compareSuit(opener, bidToCheck) == 0) {
                        applyOpcode(pos, 10203);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 1) {
                        applyOpcode(pos, 10208);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 2) {
                        applyOpcode(pos, 10211);
                        return true;
                    }
                } else {
                    // A level-2 bid whose raw suit value exceeds hld gives 10205 before any
                    // compareSuit test.
                    if (BidCodec.levelOf(bidToCheck) == 2 && suit6 > hld) {
                        applyOpcode(pos, 10205);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 0) {
                        applyOpcode(pos, 10204);
                        return true;
                    }
                    if (BidCodec.compareSuit(opener, bidToCheck) == 1) {
                        applyOpcode(pos, 10209);
                        return true;
                    }
                }
            }

        }
        // A one-element set, so this is an equality test with 10109.
        if (GameUtils.containsInt(getScore(pos - 2), new int[]{10109})) {
            // Reuses 10204, the code also given to new suits at 393.
            if (rules.bidAt(pos - 1) == 99 && BidCodec.isSuitBid(bidToCheck) && (BidCodec.compareSuit(rules.bidAt(pos - 2), bidToCheck) == 0) && !BidCodec.sameStrain(rules.bidAt(pos - 4), bidToCheck) && !BidCodec.sameStrain(rules.bidAt(pos - 3), bidToCheck)) {
                applyOpcode(pos, 10204);
                return true;
            }
            if (rules.sameStrainAt(pos, pos - 4) && rules.jumpAt(pos) > 0) {
                applyOpcode(pos, 10221);
                return true;
            }
        }
        if (getScore(pos - 2) == 10110 && !rules.isInterferenceAt(pos - 1) && BidCodec.isNoTrumpBid(rules.bidAt(pos)) && rules.levelAt(pos - 3) == 1 && rules.jumpAt(pos) == 0) {
            applyOpcode(pos, 10226);
            return true;
        }
        if (getScore(pos - 2) == 10114 && !BidCodec.isSuitCall(lastCall)) {
            if (bidToCheck == 34) {
                applyOpcode(pos, 10214);
                return true;
            }
            if (BidCodec.isSuitBid(bidToCheck)) {
                if (BidCodec.sameStrain(bidToCheck, partnerCall)) {
                    applyOpcode(pos, 10215);
                    return true;
                }
                if (!hasLongSuit(seatToBid, suit)) {
                    applyOpcode(pos, 10216);
                    return true;
                }
            }
        }
        if (getScore(pos - 1) == 522 && (rules.hasBidAt(pos) && rules.levelAt(pos) <= 2) && rules.sameStrainAt(pos, pos - 4)) {
            applyOpcode(pos, 10709);
            return true;
        }
        // A higher suit than the one at pos - 4 gives 10205; any other suit gives 10204.
        // countAt(pos) must be 0.
        if (getScore(pos - 2) == 306 && lastCall == 14 && !BidCodec.sameStrain(bidToCheck, partnerCall) && !BidCodec.sameStrain(bidToCheck, ownCall) && pointsOf(pos) == 0) {
            if (BidCodec.isHigherSuit(suit, suit5)) {
                applyOpcode(pos, 10205);
                return true;
            }
            applyOpcode(pos, 10204);
            return true;
        }
        if (rules.isOpeningAt(pos - 4) && partnerCall == 99) {
            if (rules.hasCallBefore((byte) 14, pos - 1) && bidToCheck == 24) {
                applyOpcode(pos, 10222);
                return true;
            }
            // The third alternative accepts 14 at either pos - 1 or pos - 3. The code is 10218
            // when the suit repeats the call at pos - 4, otherwise 10220.
            if (BidCodec.isSuitBid(ownCall) && BidCodec.isSuitBid(bidToCheck) && (GameUtils.containsInt(getScore(pos - 1), new int[]{501, 502, 512}) || GameUtils.containsInt(getScore(pos - 3), new int[]{501, 502, 512}) || GameUtils.containsByte((byte) 14, new byte[]{rules.bidAt(pos - 1), rules.bidAt(pos - 3)}))) {
                if (BidCodec.sameStrain(ownCall, bidToCheck)) {
                    applyOpcode(pos, 10218);
                } else {
                    applyOpcode(pos, 10220);
                }
                return true;
            }
            // The argument order is reversed from the other calls. This asks whether 501 appears
            // among the scores at pos - 1 and pos - 3.
            if (bidToCheck == 14 && GameUtils.containsInt(getScore(pos - 4), new int[]{202, 201}) && GameUtils.containsInt(501, new int[]{getScore(pos - 1), getScore(pos - 3)})) {
                applyOpcode(pos, 10225);
                return true;
            }
        }
        if (getScore(pos - 2) == 10225 && !rules.isInterferenceAt(pos - 1) && bidToCheck == 24) {
            applyOpcode(pos, 10705);
            return true;
        }
        if (getScore(pos - 4) == 10218 && rules.sameStrainAt(pos - 4, pos) && rules.bidAt(pos - 2) == 99) {
            applyOpcode(pos, 10219);
            return true;
        }
        if (getScore(pos - 2) == 10202 && !rules.isInterferenceAt(pos - 1) && BidCodec.isSuitBid(bidToCheck)) {
            // hasSuitAt takes precedence. If it holds but countAt(pos) is not 0, this block
            // records nothing and the later showsSuit test is skipped.
            if (rules.sameStrainAt(pos - 2, pos)) {
                if (pointsOf(pos) == 0) {
                    applyOpcode(pos, 10703);
                    return true;
                }
            } else if (!hasLongSuit(seatToBid, suit) && suit != BidCodec.suitOf(rules.bidAt(pos - 4))) {
                applyOpcode(pos, 10701);
                return true;
            }
        }
        if (getScore(pos - 2) == 10701 && getScore(pos - 4) == 10202 && rules.sameStrainAt(pos, pos - 6)) {
            applyOpcode(pos, 662);
            return true;
        }
        // A 501 or 502 one or three positions back qualifies, each paired with its own
        // matchCallsAt check for two 99 calls.
        if (rules.bidAt(pos) == 97 && (GameUtils.containsInt(getScore(pos - 1), new int[]{501, 502}) && rules.matchesCalls(pos - 2, (byte) 99, (byte) 99) || GameUtils.containsInt(getScore(pos - 3), new int[]{501, 502}) && rules.matchesCalls(pos - 1, (byte) 99, (byte) 99))) {
            applyOpcode(pos, 470);
            return true;
        }
        if (getScore(pos - 2) == 606 && rules.isInterferenceAt(pos - 1)) {
            // contains() autoboxes the byte from suitOf to Byte. Only Byte elements in the list
            // can equal it, so an Integer element holding the same number never matches.
            LinkedList suitList = rules.suitsBid(pos - 1, (byte) 0);
            if (BidCodec.isSuitBid(rules.bidAt(pos)) && suitList.contains(BidCodec.suitOf(rules.bidAt(pos))) && !BidCodec.isDouble(rules.bidAt(pos - 4))) {
                if (BidCodec.compareSuit(rules.bidAt(pos - 1), rules.bidAt(pos)) == 0) {
                    applyOpcode(pos, 10701);
                    return true;
                }
                if (BidCodec.compareSuit(rules.bidAt(pos - 1), rules.bidAt(pos)) == 1) {
                    applyOpcode(pos, 10702);
                    return true;
                }
            }
        }
        if (getScore(pos - 2) == 10101 && !rules.isInterferenceAt(pos - 1) && BidCodec.sameStrain(bidToCheck, partnerCall) && BidCodec.levelOf(bidToCheck) == 3) {
            applyOpcode(pos, 10217);
            return true;
        }
        if (getScore(pos - 2) == 10220) {
            // Without a double, a repeat of the suit at pos - 6 gives 910. With a double, pos - 1
            // must be a low bid with runLength 0, and pos - 6 is tried before pos - 2.
            if (!rules.isInterferenceAt(pos - 1)) {
                if (BidCodec.isSuitBid(bidToCheck) && BidCodec.sameStrain(bidToCheck, rules.bidAt(pos - 6))) {
                    applyOpcode(pos, 910);
                    return true;
                }
            } else if ((rules.hasBidAt(pos - 1) && rules.levelAt(pos - 1) <= 2) && rules.jumpAt(pos - 1) == 0) {
                if (rules.sameStrainAt(pos, pos - 6)) {
                    applyOpcode(pos, 10706);
                    return true;
                }
                if (rules.sameStrainAt(pos, pos - 2)) {
                    applyOpcode(pos, 10707);
                    return true;
                }
            }
        }
        if (getScore(pos - 1) == 551 && getScore(pos - 2) == 10104 && BidCodec.sameStrain(bidToCheck, partnerCall) && (BidCodec.compareSuit(lastCall, bidToCheck) == 0)) {
            applyOpcode(pos, 10203);
            return true;
        }
        if (getScore(pos - 2) == 10115 && rules.sameStrainAt(pos, pos - 4)) {
            applyOpcode(pos, 10224);
            return true;
        }
        if (getScore(pos - 2) == 10226 && !rules.isInterferenceAt(pos - 1) && rules.sameStrainAt(pos, pos - 6)) {
            applyOpcode(pos, 10721);
            return true;
        }
        if (rules.matchesCalls(pos - 1, (byte) 99, (byte) 99) && getScore(pos - 3) == 507 && getScore(pos - 6) == 306 && rules.sameStrainAt(pos, pos - 6)) {
            applyOpcode(pos, 905);
            return true;
        }
        if (getScore(pos - 3) == 512 && rules.matchesCalls(pos - 1, (byte) 99, (byte) 99) && rules.sameStrainAt(pos - 4, pos)) {
            applyOpcode(pos, 10223);
            return true;
        }
        if (getScore(pos - 2) == 10204 && rules.hasBidAt(pos - 6) && rules.hasBidAt(pos - 2) && rules.sameStrainAt(pos - 6, pos) && pointsOf(pos) == 0) {
            applyOpcode(pos, 910);
            return true;
        }
        if (BidCodec.isNoTrumpBid(rules.bidAt(pos)) && getScore(pos - 2) == 556) {
            applyOpcode(pos, 907);
            return true;
        }
        if (rules.bidAt(pos - 1) == 99 && getScore(pos - 2) == 601 && rules.isOpeningAt(pos - 6) && rules.bidAt(pos - 4) == 99 && (rules.hasBidAt(pos) && rules.levelAt(pos) <= 2) && rules.sameStrainAt(pos, pos - 6)) {
            applyOpcode(pos, 910);
            return true;
        }
        // No rule matched, and no code was recorded.
        return false;
    }


    /**
     * Rules for a suit call or a double. Nothing is applied, and false is returned, when there is
     * no last card (-1) or isSameBid holds for it and this seat.
     */
    private boolean tryCaptureRules(byte cardCode) {
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        byte seat = rules.seatAt(cardCode);
        byte prevCard;
        if ((prevCard = handAnalyzer.lastCard()) == -1 || bidCodec.isSameBid(prevCard, seat)) {
            return false;
        }
        byte myCall = rules.bidAt(cardCode);
        Object myBidScore = null;
        // A double is accepted before the suit test, so doubles never reach the suit rules below.
        if(bidCodec.isDouble(myCall)){
            this.applyOpcode((int) cardCode, 510);
            return true;
        }
        if(!bidCodec.isSuit(myCall)){
            return false;
        }
        byte mySuit = bidCodec.suitOf(myCall);
        // If neither inner rule matches, control falls through to the checks below rather than
        // returning. A 507 two back can still lead to 509, 544 or a later rule.
        if (getScore(cardCode - 2) == 507) {
            if (!rules.isPassAt(cardCode - 1) && GameUtils.containsInt(getScore(cardCode - 6), new int[]{501, 502})
                    && rules.bidAt(cardCode - 4) == 99 && BidCodec.isSuit(mySuit)) {
                this.applyOpcode((int) cardCode, 563);
                return true;
            }
            LinkedList openSuits = rules.suitsBid(cardCode - 1, (byte) 1);
            if (getScore(cardCode - 4) == 556 && openSuits.contains(bidCodec.suitOf(myCall))) {
                this.applyOpcode((int) cardCode, 569);
                return true;
            }
        }
        // 554 and 555 share the 544 rule. Only 554 first tries the span match for 509, so 509 wins
        // over 544 when both hold.
        if (getScore(cardCode - 2) == 554 && !rules.isPassAt(cardCode - 1)) {
            if (rules.sameStrainAt(cardCode, cardCode - 2)) {
                this.applyOpcode((int) cardCode, 509);
                return true;
            }
            if (rules.isFinalCall(cardCode) && BidCodec.isMajorSuit(BidCodec.suitOf(rules.bidAt(cardCode - 4))) && GameUtils.containsInt(getScore(cardCode - 4), new int[]{501, 502})) {
                this.applyOpcode((int) cardCode, 544);
                return true;
            }
        }       
        if (getScore(cardCode - 2) == 555 && !rules.isPassAt(cardCode - 1) && rules.isFinalCall(cardCode) && BidCodec.isMajorSuit(BidCodec.suitOf(rules.bidAt(cardCode - 4))) && GameUtils.containsInt(getScore(cardCode - 4), new int[]{501, 502})) {
            this.applyOpcode((int) cardCode, 544);
            return true;
        }
        if (getScore(cardCode - 3) == 10218 && !rules.isPassAt(cardCode - 1) && !rules.isPassAt(cardCode - 2) && rules.hasBidAt(cardCode) && rules.sameStrainAt(cardCode, cardCode - 6)) {
            this.applyOpcode((int) cardCode, 873);
            return true;
        }
        if (getScore(cardCode - 4) == 522 && rules.bidAt(cardCode - 2) == 99 && rules.sameStrainAt(cardCode, cardCode - 4)) {
            this.applyOpcode((int) cardCode, 523);
            return true;
        }
        if (getScore(cardCode - 2) == 544 && rules.sameStrainAt(cardCode, cardCode - 6)) {
            this.applyOpcode((int) cardCode, 874);
            return true;
        }
        if (getScore(cardCode - 2) == 556) {
            LinkedList openSuits = rules.suitsBid(cardCode - 1, (byte) 1);
            if (!rules.isPassAt(cardCode - 1) && getScore(cardCode - 4) == 501
                    && BidCodec.isSpecialBid(rules.bidAt(cardCode - 4)) && rules.sameStrainAt(cardCode - 4, cardCode)) {
                // The level-2 bid in this call's suit is built only to test isPartnerFixed. Opcode
                // 542 additionally needs this call to be at level 3, otherwise 541 is applied.
                if (!rules.isPartnerFixed(BidCodec.makeBid(2, BidCodec.suitOf(rules.bidAt(cardCode))), cardCode - 1) && BidCodec.levelOf(rules.bidAt(cardCode)) == 3) {
                    this.applyOpcode((int) cardCode, 542);
                    return true;
                }
                this.applyOpcode((int) cardCode, 541);
                return true;
            }
            // With the earlier checks failed, a suit among the candidates one back gives 507.
            // Otherwise four or more sTricks for this seat gives 906.
            if (openSuits.contains(bidCodec.suitOf(myCall))) {
                this.applyOpcode((int) cardCode, 507);
                return true;
            }
            if (minTricks[seat][BidCodec.suitOf(myCall)] >= 4) {
                this.applyOpcode((int) cardCode, 906);
            }
        } else if (this.hasMatchingEarlierCard(cardCode)) {
            // The 522/524 split needs a 501 or 502 score four back and fewer than 3 minimum tricks
            // for the partner seat in this suit. Zero points gives 522, any other value gives 524.
            if (GameUtils.containsInt(this.getScore(cardCode - 4), new int[]{501, 502}) && getMinTricks(BidCodec.partnerOf(seat), mySuit) < 3) {
                if (this.pointsOf((int) cardCode) == 0) {
                    this.applyOpcode((int) cardCode, 522);
                } else {
                    this.applyOpcode((int) cardCode, 524);
                }
            } else if (!BidCodec.isMinorSuit(BidCodec.suitOf(myCall))) {
                this.applyOpcode((int) cardCode, 508);
            }
        } else if (minTricks[BidCodec.partnerOf(seat)][BidCodec.suitOf(myCall)] >= 4) {
            this.applyOpcode((int) cardCode, 900);
        } else {
            this.applyOpcode((int) cardCode, 507);
        }
        // Reaching here returns true even when no opcode was applied. That happens in the 556
        // branch when sTricks is below 4, and for a minor call in the earlier-card branch. Either
        // way, later rule groups are not tried for this call.
        return true;
    }

    /**
     * Both rules need 470 two back, a non-blank slot one back and an open position. isFinalCall is
     * tested first, so 471 wins over 472 when both hold.
     */
    private boolean tryCastleRules(byte cardCode) {
        final BidCodec handAnalyzer = rules;
        if (getScore(cardCode - 2) == 470 && !rules.isPassAt(cardCode - 1) && rules.hasBidAt(cardCode)) {
            if (handAnalyzer.isFinalCall(cardCode)) {
                this.applyOpcode((int) cardCode, 471);
                return true;
            }
            if (rules.sameStrainAt(cardCode, cardCode - 6)) {
                this.applyOpcode((int) cardCode, 472);
                return true;
            }
        }
        return false;
    }

    /**
     * Direction rules keyed on the score two back. The first match applies its opcode and returns.
     * When no rule matches, the method returns false with the call still marked.
     */
    private boolean tryDirectionRules(byte cardCode) {
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        byte seat = rules.seatAt(cardCode);
        byte myCall = rules.bidAt(cardCode);
        byte partnerCall = handAnalyzer.bidAt(cardCode - 2);
        byte prevCall = handAnalyzer.bidAt(cardCode - 1);
        int count = 0;
        byte mySuit5 = bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 5)),
                nextSuit3 = bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 3)),
                nextSuit2 = bidCodec.suitOf(prevCall),
                mySuit = bidCodec.suitOf(myCall);
        // The call is marked before any rule is tested, and the mark is not undone when this
        // method returns false because nothing matched.
        handAnalyzer.markCall(cardCode, (byte) 1);
        // Scores 401 and 490 are handled identically.
        if (GameUtils.containsInt(getScore(cardCode - 2), new int[]{401, 490})) {
            if (rules.isPassAt(cardCode - 1)) {
                if (rules.isPassAt(cardCode - 5) && (!rules.isPassAt(cardCode - 5) || BidCodec.isSuit(rules.bidAt(cardCode - 3)))) {
                    if (BidCodec.isSuit(mySuit)) {
                        if (nextSuit2 == mySuit || nextSuit3 == mySuit || mySuit5 == mySuit) {
                            this.applyOpcode((int) cardCode, 406);
                            return true;
                        }
                        // compareCall results 0, 1 and 2 each select their own opcode. Any other
                        // result falls through to the end of the method.
                        if (bidCodec.compareCall(nextSuit2, rules.bidAt(cardCode)) == 0) {
                            this.applyOpcode((int) cardCode, 403);
                            return true;
                        }
                        if (bidCodec.compareCall(nextSuit2, rules.bidAt(cardCode)) == 1) {
                            this.applyOpcode((int) cardCode, 405);
                            return true;
                        }
                        if (bidCodec.compareCall(nextSuit2, rules.bidAt(cardCode)) == 2) {
                            this.applyOpcode((int) cardCode, 407);
                            return true;
                        }
                    } else if (mySuit == 4 && bidCodec.levelOf(myCall) <= 3) {
                        this.applyOpcode((int) cardCode, 404);
                        return true;
                    }
                } else {
                    // Takes the call five back when that slot is blank, otherwise the call three
                    // back.
                    byte nextCall5 = rules.isPassAt(cardCode - 5) ? rules.bidAt(cardCode - 5) : rules.bidAt(cardCode - 3);
                    if (BidCodec.isSuit(mySuit)) {
                        if (bidCodec.suitOf(nextCall5) == mySuit || nextSuit2 == mySuit) {
                            this.applyOpcode((int) cardCode, 406);
                            return true;
                        }
                        if (bidCodec.compareCall(prevCall, myCall) == 0) {
                            this.applyOpcode((int) cardCode, 403);
                            return true;
                        }
                        if (bidCodec.compareCall(prevCall, myCall) == 1) {
                            this.applyOpcode((int) cardCode, 405);
                            return true;
                        }
                        if (bidCodec.compareCall(prevCall, myCall) == 2) {
                            this.applyOpcode((int) cardCode, 407);
                            return true;
                        }
                    } else if (mySuit == 4 && bidCodec.levelOf(myCall) <= 3) {
                        this.applyOpcode((int) cardCode, 404);
                        return true;
                    }
                }
            } else {
                if (getScore(cardCode - 3) == 512 && handAnalyzer.isFinalCall(cardCode) && pointsOf((int) cardCode) == 0) {
                    this.applyOpcode((int) cardCode, 451);
                    return true;
                }
                if (rules.isPassAt(cardCode - 5) && (!rules.isPassAt(cardCode - 5) || BidCodec.isSuit(rules.bidAt(cardCode - 3)))) {
                    if (BidCodec.isSuit(mySuit)) {
                        BidCodec.isSuit(nextSuit3);
                        if (mySuit == mySuit5 || mySuit == nextSuit3) {
                            this.applyOpcode((int) cardCode, 406);
                            return true;
                        }
                        // Unlike the blank-slot branch, this comparison is against -1 rather than
                        // an earlier call.
                        if (bidCodec.compareCall((byte) -1, rules.bidAt(cardCode)) == 0) {
                            this.applyOpcode((int) cardCode, 402);
                            return true;
                        }
                        if (bidCodec.compareCall((byte) -1, rules.bidAt(cardCode)) == 1) {
                            this.applyOpcode((int) cardCode, 405);
                            return true;
                        }
                        if (bidCodec.compareCall((byte) -1, rules.bidAt(cardCode)) == 2) {
                            this.applyOpcode((int) cardCode, 407);
                            return true;
                        }
                    } else if (mySuit == 4 && bidCodec.levelOf(myCall) <= 3) {
                        this.applyOpcode((int) cardCode, 404);
                        return true;
                    }
                } else {
                    byte nextCall5 = rules.isPassAt(cardCode - 5) ? rules.bidAt(cardCode - 5) : rules.bidAt(cardCode - 3);
                    if (BidCodec.isSuit(mySuit)) {
                        if (bidCodec.suitOf(nextCall5) == mySuit) {
                            this.applyOpcode((int) cardCode, 406);
                            return true;
                        }
                        if (bidCodec.compareCall(nextCall5, rules.bidAt(cardCode)) == 0) {
                            this.applyOpcode((int) cardCode, 402);
                            return true;
                        }
                        if (bidCodec.compareCall(nextCall5, rules.bidAt(cardCode)) == 1) {
                            this.applyOpcode((int) cardCode, 405);
                            return true;
                        }
                        if (bidCodec.compareCall(nextCall5, rules.bidAt(cardCode)) == 2) {
                            this.applyOpcode((int) cardCode, 407);
                            return true;
                        }
                    } else if (mySuit == 4 && bidCodec.levelOf(myCall) <= 3) {
                        this.applyOpcode((int) cardCode, 404);
                        return true;
                    }
                }
            }
        } else if (getScore(cardCode - 2) == 402 || getScore(cardCode - 2) == 403) {
            // Calls 99, 97 and 98 are settled before any suit comparison.
            if (myCall == 99) {
                this.applyOpcode((int) cardCode, 409);
                return true;
            }
            if (myCall == 97) {
                this.applyOpcode((int) cardCode, 400);
                return true;
            }
            if (myCall == 98) {
                this.applyOpcode((int) cardCode, 460);
                return true;
            }
            // Only this branch tests isForced before the 14/24/34 checks, so 426 takes precedence
            // here. When the slot one back is blank, isForced is never consulted.
            if (!rules.isPassAt(cardCode - 1)) {
                if (mySuit == bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 2))) {
                    if (bidCodec.compareCall(rules.bidAt(cardCode - 2), myCall) == 0) {
                        this.applyOpcode((int) cardCode, 410);
                        return true;
                    }
                    if (bidCodec.compareCall(rules.bidAt(cardCode - 2), myCall) == 1) {
                        this.applyOpcode((int) cardCode, 411);
                        return true;
                    }
                } else if (mySuit == 4) {
                    if (handAnalyzer.isForced(seat)) {
                        this.applyOpcode((int) cardCode, 426);
                        return true;
                    }
                    if (myCall == 14) {
                        this.applyOpcode((int) cardCode, 414);
                        return true;
                    }
                    if (myCall == 24) {
                        this.applyOpcode((int) cardCode, 415);
                        return true;
                    }
                    if (myCall == 34) {
                        this.applyOpcode((int) cardCode, 416);
                        return true;
                    }
                } else {
                    // Four or more sTricks for either side seat gives 417 before the level
                    // comparison is reached.
                    if (minTricks[BidCodec.leftOf(seat)][mySuit] >= 4 || minTricks[BidCodec.rightOf(seat)][mySuit] >= 4) {
                        this.applyOpcode((int) cardCode, 417);
                        return true;
                    }
                    if (bidCodec.compareCall(rules.bidAt(cardCode - 2), myCall) == 0) {
                        this.applyOpcode((int) cardCode, 412);
                        return true;
                    }
                    if (bidCodec.compareCall(rules.bidAt(cardCode - 2), myCall) == 1) {
                        this.applyOpcode((int) cardCode, 413);
                        return true;
                    }
                }
            } else if (mySuit == bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 2))) {
                if (bidCodec.compareCall(rules.bidAt(cardCode - 1), myCall) != 0
                        && bidCodec.compareCall(rules.bidAt(cardCode - 1), myCall) == 1) {
                    this.applyOpcode((int) cardCode, 411);
                    return true;
                }
            } else if (mySuit == 4) {
                if (myCall == 14) {
                    this.applyOpcode((int) cardCode, 414);
                    return true;
                }
                if (myCall == 24) {
                    this.applyOpcode((int) cardCode, 415);
                    return true;
                }
                if (myCall == 34) {
                    this.applyOpcode((int) cardCode, 416);
                    return true;
                }
            } else {
                if (minTricks[BidCodec.leftOf(seat)][mySuit] >= 4 || minTricks[BidCodec.rightOf(seat)][mySuit] >= 4) {
                    this.applyOpcode((int) cardCode, 417);
                    return true;
                }
                if (bidCodec.compareCall(rules.bidAt(cardCode - 2), myCall) == 0) {
                    this.applyOpcode((int) cardCode, 412);
                    return true;
                }
                if (bidCodec.compareCall(rules.bidAt(cardCode - 2), myCall) == 1) {
                    this.applyOpcode((int) cardCode, 413);
                    return true;
                }
            }
        } else if (getScore(cardCode - 2) == 405) {
            if (handAnalyzer.isFinalCall(cardCode) && pointsOf((int) cardCode) == 0) {
                this.applyOpcode((int) cardCode, 425);
                return true;
            }
        } else if (getScore(cardCode - 2) == 406) {
            if (!rules.isPassAt(cardCode - 1) && BidCodec.isSuit(mySuit) && suitFitsAt(mySuit, (byte) (cardCode - 3))) {
                if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                    this.applyOpcode((int) cardCode, 423);
                    return true;
                }
                if (bidCodec.compareCall(partnerCall, myCall) == 1) {
                    this.applyOpcode((int) cardCode, 424);
                    return true;
                }
            }
        } else if (getScore(cardCode - 2) == 417) {
            if (!rules.isPassAt(cardCode - 1)) {
                if (BidCodec.sameStrain(rules.bidAt(cardCode - 4), rules.bidAt(cardCode))) {
                    if (bidCodec.compareCall(rules.bidAt(cardCode - 2), rules.bidAt(cardCode)) == 0) {
                        this.applyOpcode((int) cardCode, 420);
                        return true;
                    }
                    if (bidCodec.compareCall(rules.bidAt(cardCode - 2), rules.bidAt(cardCode)) == 1) {
                        this.applyOpcode((int) cardCode, 421);
                        return true;
                    }
                } else if (BidCodec.isSuit(rules.bidAt(cardCode - 2)) && !BidCodec.sameStrain(rules.bidAt(cardCode - 4), rules.bidAt(cardCode))) {
                    this.applyOpcode((int) cardCode, 422);
                    return true;
                }
            }
        } else {
            // 418 requires all of the following: call 97 here, 401 four back, call 99 two back,
            // and a contract of level 2 or lower that is not a double.
            if (rules.bidAt(cardCode) == 97 && getScore(cardCode - 4) == 401 && rules.bidAt(cardCode - 2) == 99
                    && BidCodec.levelOf(rules.lastBidBefore(cardCode)) <= 2 && !BidCodec.isDouble(rules.lastBidBefore(cardCode))) {
                this.applyOpcode((int) cardCode, 418);
                return true;
            }
            // This rule needs this position itself to be blank and the slot one back to be
            // non-blank.
            if (getScore(cardCode - 2) == 418 && !rules.isPassAt(cardCode - 1) && rules.isPassAt((int) cardCode)) {
                this.applyOpcode((int) cardCode, 419);
                return true;
            }
        }
        return false;
    }

    /**
     * Promotion rules for a level-2 call scored 206, 225 or 2207. The call qualifies either one
     * back, or three back with call 99 in both slots between.
     */
    private boolean tryPromotionRules(byte cardCode) {
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        // This captures the score two back once, so the 531 check below compares the same value
        // that getScore(cardCode - 2) gives elsewhere in this method.
        int myBidScore = getScore(cardCode - 2);
        byte declaredSuit;
        if((GameUtils.containsInt(getScore(cardCode - 1), new int[]{206, 225, 2207}) && bidCodec.levelOf(handAnalyzer.bidAt(cardCode-1)) == 2)
                || (GameUtils.containsInt(getScore(cardCode - 3), new int[]{206, 225, 2207}) && handAnalyzer.bidAt(cardCode - 2) == 99
                && handAnalyzer.bidAt(cardCode - 1) == 99 && bidCodec.levelOf(handAnalyzer.bidAt(cardCode - 3)) == 2)){
            byte bid;
            // When the score one back is in the set, that call is used even if the level test
            // matched through the three-back path.
            if(GameUtils.containsInt(getScore(cardCode - 1), new int[]{206, 225, 2207})){
                bid = handAnalyzer.bidAt(cardCode - 1);
                declaredSuit = bidCodec.suitOf(bid);
            }else{
                bid = handAnalyzer.bidAt(cardCode - 3);
                declaredSuit = bidCodec.suitOf(bid);
            }
            if(BidCodec.isSuit(rules.bidAt(cardCode))){
                byte mySuit = BidCodec.suitOf(rules.bidAt(cardCode));
                // Repeating the declared suit gives 518 before any level comparison.
                if(mySuit == declaredSuit){
                    this.applyOpcode((int) cardCode, 518);
                    return true;
                }else{
                    if(bidCodec.compareCall(bid, rules.bidAt(cardCode)) == 1){
                        this.applyOpcode((int) cardCode, 514);
                        return true;
                    }
                    if(bidCodec.compareCall(bid, rules.bidAt(cardCode)) == 0){
                        this.applyOpcode((int) cardCode, 513);
                        return true;
                    }
                }
            }else{
                if(rules.bidAt(cardCode) == 24){
                    this.applyOpcode((int) cardCode, 515);
                    return true;
                }
                if(rules.bidAt(cardCode) == 34){
                    this.applyOpcode((int) cardCode, 516);
                    return true;
                }
                if(rules.bidAt(cardCode) == 97){
                    this.applyOpcode((int) cardCode, 517);
                    return true;
                }
            }
        }else if(getScore(cardCode - 2) == 517){
            if(!rules.isPassAt(cardCode - 1)){
                if(BidCodec.isSuit(rules.bidAt(cardCode))){
                    if(BidCodec.levelOf(rules.bidAt(cardCode)) == 2){
                        this.applyOpcode((int) cardCode, 565);
                        return true;
                    }
                    if(BidCodec.levelOf(rules.bidAt(cardCode)) == 3){
                        if(pointsOf((int) cardCode) == 0){
                            this.applyOpcode((int) cardCode, 566);
                            return true;
                        }
                        if(pointsOf((int) cardCode) == 1){
                            this.applyOpcode((int) cardCode, 567);
                            return true;
                        }
                    }
                }else if(rules.bidAt(cardCode) == 24){
                    this.applyOpcode((int) cardCode, 849);
                    return true;
                }
            }
        }else if(getScore(cardCode - 2) == 513){
            if(!rules.isPassAt(cardCode - 1)){
                if(rules.sameStrainAt(cardCode - 2, cardCode)){
                    this.applyOpcode((int) cardCode, 568);
                    return true;
                }
            }else{
                // With a blank slot one back, 900 also requires openingCount to be zero. The
                // non-blank case only needs isConsistent.
                if(rules.sameStrainAt(cardCode - 2, cardCode) && rules.openingCount(cardCode) == 0){
                    this.applyOpcode((int) cardCode, 900);
                    return true;
                }
            }
        }else if(getScore(cardCode - 2) == 515){
            if(BidCodec.isDouble(rules.bidAt(cardCode))){
                this.applyOpcode((int) cardCode, 902);
                return true;
            }
        }else if(getScore(cardCode - 2) == 849){
            if(handAnalyzer.bidAt(cardCode - 1) == 99 || handAnalyzer.bidAt(cardCode - 1) == 98){
                if(rules.bidAt(cardCode) == 30){
                    this.applyOpcode((int) cardCode, 850);
                    return true;
                }
            }
        }else if(getScore(cardCode - 4) == 517){
            if(BidCodec.isSuit(rules.bidAt(cardCode))){
                LinkedList support = rules.suitsBid(cardCode - 1, (byte) 0);
                if(support.contains(rules.strainAt((int) cardCode))){
                    this.applyOpcode((int) cardCode, 521);
                    return true;
                }
            }
            // Calls 24 and 34 give 519 only after the support-list check has not matched.
            if(GameUtils.containsByte(rules.bidAt(cardCode), new byte[]{24, 34})){
                this.applyOpcode((int) cardCode, 519);
                return true;
            }
        }
        if(getScore(cardCode - 2) == 565 && !rules.isPassAt(cardCode - 1)){
            if(rules.sameStrainAt(cardCode - 2, cardCode) && rules.openingCount(cardCode) == 0){
                this.applyOpcode((int) cardCode, 520);
                return true;
            }
        }
        // The 565 and 531 checks run whenever no branch of the chain above returned, even if that
        // branch's outer condition matched. Adding a return inside the chain would skip them.
        if(myBidScore == 531){
            if(rules.hasBidAt(cardCode)){
                byte myCard = rules.bidAt((int) cardCode);
                int myPoint = pointsOf((int) cardCode);
                // Zero points gives 570. One point gives 571 for a high card and 570 otherwise.
                // Any other point count applies nothing.
                if(!rules.isPassAt(cardCode - 1)){
                    if(myPoint == 0){
                        this.applyOpcode((int) cardCode, 570);
                        return true;
                    }else if(myPoint == 1){
                        if(BidCodec.isMajorSuit(BidCodec.suitOf(myCard))){
                            this.applyOpcode((int) cardCode, 571);
                            return true;
                        }else{
                            this.applyOpcode((int) cardCode, 570);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pawn rules keyed on the score two back, read alongside the call two back (partnerCall).
     */
    private boolean tryPawnRules(byte cardCode) {
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        byte myCall = rules.bidAt(cardCode);
        byte partnerCall = handAnalyzer.bidAt(cardCode - 2);
        if (GameUtils.containsInt(getScore(cardCode - 2), new int[]{2207, 225, 206}) && BidCodec.levelOf(partnerCall) == 2 && !rules.isPassAt(cardCode - 1)) {
            if (myCall == 24) {
                this.applyOpcode((int) cardCode, 334);
                return true;
            }
            if (myCall == 34) {
                this.applyOpcode((int) cardCode, 335);
                return true;
            }
            if (bidCodec.isSuit(myCall)) {
                if (bidCodec.suitOf(myCall) == bidCodec.suitOf(partnerCall)) {
                    if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                        this.applyOpcode((int) cardCode, 331);
                        return true;
                    }
                    if (bidCodec.compareCall(partnerCall, myCall) == 1) {
                        this.applyOpcode((int) cardCode, 332);
                        return true;
                    }
                    // Same suit with a compareCall result other than 0 or 1 still applies 909, so
                    // this branch always returns true.
                    this.applyOpcode((int) cardCode, 909);
                    return true;
                }
                // A different suit counts only when compareCall gives 0. Other results drop to the
                // final return false.
                if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                    this.applyOpcode((int) cardCode, 333);
                    return true;
                }
            }
        } else if (getScore(cardCode - 2) == 333) {
            if (!rules.isPassAt(cardCode - 1)) {
                if (bidCodec.suitOf(partnerCall) == bidCodec.suitOf(myCall)) {
                    if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                        this.applyOpcode((int) cardCode, 645);
                        return true;
                    }
                } else if (bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 4)) == bidCodec.suitOf(myCall)) {
                    if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                        this.applyOpcode((int) cardCode, 646);
                        return true;
                    }
                } else {
                    if (bidCodec.isDouble(myCall)) {
                        this.applyOpcode((int) cardCode, 647);
                        return true;
                    }
                    if (BidCodec.isSuit(myCall) && bidCodec.compareCall(partnerCall, myCall) == 0) {
                        this.applyOpcode((int) cardCode, 648);
                        return true;
                    }
                }
            }
        } else if (getScore(cardCode - 2) == 334) {
            if (!rules.isPassAt(cardCode - 1)) {
                if (bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 4)) == bidCodec.suitOf(myCall)) {
                    if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                        this.applyOpcode((int) cardCode, 641);
                        return true;
                    }
                } else {
                    if (myCall == 34) {
                        this.applyOpcode((int) cardCode, 643);
                        return true;
                    }
                    if (bidCodec.isSuit(myCall)) {
                        if (BidCodec.isMajorSuit(BidCodec.suitOf(myCall)) && bidCodec.compareCall(partnerCall, myCall) == 1) {
                            this.applyOpcode((int) cardCode, 644);
                            return true;
                        }
                        if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                            this.applyOpcode((int) cardCode, 642);
                            return true;
                        }
                    }
                }
            }
        } else if (GameUtils.containsInt(getScore(cardCode - 2), 2209, 2210, 225, 206) && BidCodec.levelOf(partnerCall) == 3 && !rules.isPassAt(cardCode - 1)) {
            if (BidCodec.isMajorSuit(BidCodec.suitOf(partnerCall)) && GameUtils.containsByte(myCall, new byte[]{32, 33})) {
                this.applyOpcode((int) cardCode, 336);
                return true;
            }
        }
        return false;
    }

    // Returns -1 when no special call applies.
    private byte chooseSpecialCode(byte cardCode) {
        byte mySeat = rules.handOf(cardCode);
        // Only the score one back selects a special code. Codes 30 and 31 are returned only when
        // isDeclared confirms them for this position.
        if (getScore(cardCode - 1) == 843) {
            if (rules.hasCallBefore((byte) 30, cardCode)) {
                return 30;
            }
        } else if (getScore(cardCode - 1) == 844) {
            // The countSuit test for suit 0 runs first and needs no isDeclared check. It gives 99
            // even when the suit-1 condition also holds.
            if (rules.suitLength(mySeat, (byte) 0) >= 5) {
                return 99;
            }
            if (rules.suitLength(mySeat, (byte) 1) >= 5 && rules.hasCallBefore((byte) 31, cardCode)) {
                return 31;
            }
        }
        return -1;
    }


    /**
     * 在满贯叫牌序列中选择叫牌.<p>
     *
     * @param code 有效叫牌代码
     * @return 如果不适合, 则为-1, 否则为叫牌代码
     */
    private byte chooseSlamBid(byte code) {
        final BidCodec evaluator = rules;
        byte hand = rules.handOf(code);
        int longestSuit = 0;
        LinkedList list = rules.suitsBid(code, (byte) 1);

        // Everything below runs only when the score recorded for the previous code is 490. Any
        // other score falls through to -1, which the Javadoc defines as "not suitable".
        if (getScore(code - 1) == 490) {
            if (!rules.isAlertAt((int) code)) {
                if (evaluator.hasBidAt(code - 4)) {
                    byte agreedBid = rules.lastBidBefore(code + 1);
                    if (isBelowGame(hand, BidCodec.suitOf(agreedBid))) {
                        return (byte) 99;
                    }
                    // When suits 3 and 2 are both in the list, the preferred suit is tried first.
                    // Otherwise the first four-card suit in list order wins.
                    if (list.contains((byte) 3)
                            && list.contains((byte) 2)) {
                        byte preferred = rules.suitByRank(hand, 1);
                        if (evaluator.suitLength(hand, preferred) >= 4) {
                            return lookupCard(0, preferred);
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (evaluator.suitLength(hand, (Byte) list.get(i)) >= 4) {
                            return lookupCard(0, ((Byte) list.get(i)).byteValue());
                        }
                    }
                    // This 14 is considered before three-card support. It needs level 9 or more, a
                    // balanced hand, a stopper in the agreed strain and a valid bid.
                    if (biddingLevel >= 9
                            && evaluator.isBalanced(hand, false)
                            && rules.hasStopper(hand, BidCodec.suitOf(agreedBid), true)
                            && rules.isLegalAt((byte) 14, code)) {
                        return (byte) 14;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (evaluator.suitLength(hand, (Byte) list.get(i)) >= 3) {
                            return lookupCard(0, ((Byte) list.get(i)).byteValue());
                        }
                    }
                    // With no three-card support either, the next bid after the agreed bid is
                    // returned.
                    return BidCodec.makeBid(BidCodec.levelOf(agreedBid) + 1, BidCodec.suitOf(agreedBid));
                }
                if (GameUtils.containsInt(getScore(code - 5), new int[]{501, 502})) {
                    byte shortSuit = evaluator.bidAt(code - 5);
                    if (BidCodec.isMinorSuit(BidCodec.suitOf(shortSuit)) && hasStrength(hand, shortSuit)) {
                        return lookupCard(0, shortSuit);
                    }
                    byte fitSuit;
                    if ((fitSuit = evaluator.findFit(hand, list, true, 6, 0, 5, 0, 4, 0)) != -1) {
                        return lookupCard(0, fitSuit);
                    }
                }

                byte bidVal;
                if ((bidVal = selectResponse(code)) != -1) {
                    return bidVal;
                }

                // 按花色顺序寻找满贯花色
                int slamSuit = -1;
                // Suits are tried in the fixed order 1, 0, 3, 2, and the first one with strength
                // wins. If none qualifies, slamSuit stays -1, so slamBid becomes -1 and the search
                // continues.
                if (hasStrength(hand, (byte) 1)) {
                    slamSuit = 1;
                } else if (hasStrength(hand, (byte) 0)) {
                    slamSuit = 0;
                } else if (hasStrength(hand, (byte) 3)) {
                    slamSuit = 3;
                } else if (hasStrength(hand, (byte) 2)) {
                    slamSuit = 2;
                }
                byte slamBid;
                if (!BidCodec.isSuit((byte) slamSuit)) {
                    slamBid = -1;
                } else if (isGrandSlam(hand, (byte) slamSuit) && matchesCode814(code)) {
                    setNote("Blackwood (04123).");
                    slamBid = 44;
                } else {
                    byte fiveLevelBid;
                    // Because of short-circuit evaluation, fiveLevelBid is assigned only when
                    // hasFit holds, and it is read only in that case.
                    slamBid = hasSupport(hand, (byte) slamSuit)
                            && rules.isLegal(fiveLevelBid = BidCodec.makeBid(5, (byte) slamSuit))
                            ? fiveLevelBid : lookupCard(0, (byte) slamSuit);
                }
                if (slamBid != -1) {
                    return slamBid;
                }

                // 从高到低寻找价值足够的花色
                for (int minValue = 8; minValue >= 6; minValue--) {
                    for (byte suit = 3; suit >= 0; suit--) {
                        if (getMinTricks(hand, suit) >= minValue) {
                            return lookupCard(0, suit);
                        }
                    }
                }

                // The top-ranked suit only needs not to be weak. Ranks 2 to 4 also need at least
                // three cards.
                bidVal = evaluator.suitByRank(hand, 1);
                if (!isWeakFor(hand, bidVal)) {
                    return lookupCard(0, bidVal);
                }

                bidVal = evaluator.suitByRank(hand, 2);
                if (!isWeakFor(hand, bidVal)
                        && evaluator.suitLength(hand, bidVal) >= 3) {
                    return lookupCard(0, bidVal);
                }

                bidVal = evaluator.suitByRank(hand, 3);
                if (!isWeakFor(hand, bidVal)
                        && evaluator.suitLength(hand, bidVal) >= 3) {
                    return lookupCard(0, bidVal);
                }

                bidVal = evaluator.suitByRank(hand, 4);
                if (!isWeakFor(hand, bidVal)
                        && evaluator.suitLength(hand, bidVal) >= 3) {
                    return lookupCard(0, bidVal);
                }

                // If every rank is weak, the top-ranked suit is bid anyway.
                return lookupCard(0, rules.suitByRank(hand, 1));
            }
            if (evaluator.hasBidAt(code - 4)) {
                evaluator.bidAt(code - 4);
                byte priorBid = evaluator.lastBidBefore(code);
                if (isBelowGame(hand, BidCodec.suitOf(priorBid))) {
                    return (byte) 99;
                }
                // Below level 8, and whenever the chosen bid would be above level 2, 99 is
                // returned.
                if (biddingLevel >= 8) {
                    byte bidVal;
                    if (list.contains((byte) 3)
                            && list.contains((byte) 2)) {
                        byte preferred = rules.suitByRank(hand, 1);
                        if (evaluator.suitLength(hand, preferred) >= 4
                                && BidCodec.levelOf(bidVal = lookupCard(0, preferred)) <= 2) {
                            return bidVal;
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (evaluator.suitLength(hand, (Byte) list.get(i)) >= 4
                                && BidCodec.levelOf(bidVal = lookupCard(0, ((Byte) list.get(i)).byteValue())) <= 2) {
                            return bidVal;
                        }
                    }
                }

                return (byte) 99;
            }
        }
        return -1;
    }

    /**
     * 选择将牌相关的叫牌.<p>
     *
     * @param code 有效叫牌代码
     * @return 有效叫牌代码
     */
    private byte chooseTrumpBid(byte code) {
        final BidCodec evaluator = rules;
        byte hand = rules.handOf(code);
        final byte trumpSuit = BidCodec.suitOf(rules.lastBidBefore(rules.nextIndex()));

        byte bidVal;
        // A response from chooseResponse takes precedence over every rule below.
        if ((bidVal = chooseResponse(code)) != -1) {
            return bidVal;
        }

        // Score 203 with bid 14 two codes back, followed by two 99s, sends this hand to
        // chooseOpening.
        if (getScore(code - 2) == 203
                && evaluator.bidAt(code - 2) == 14
                && evaluator.bidAt(code - 1) == 99
                && evaluator.lastBidBefore(code) == 99) {
            return chooseOpening(code);
        }

        if (evaluator.bidAt(code - 3) == -1) {
            // The shapes are matched as exact regular expressions against the shape string.
            if (biddingLevel >= 9
                    && evaluator.shapeOf(hand).matches("4-4-4-1|5-4-4-0")
                    && BidCodec.isMajorSuit(trumpSuit)
                    && (rules.suitLength(hand, trumpSuit) <= 1)
                    && rules.isLegalAt((byte) 97, code)) {
                return (byte) 97;
            }
            if (biddingLevel >= 16
                    && evaluator.shapeOf(hand).matches("4-4-3-2")
                    && BidCodec.isMajorSuit(trumpSuit)
                    && evaluator.suitLength(hand, trumpSuit) == 2
                    && !evaluator.hasStopper(hand, trumpSuit, false)
                    && rules.isLegalAt((byte) 97, code)) {
                return (byte) 97;
            }

            // 有至少5张的非将牌花色
            if (secondCode != trumpSuit && evaluator.suitLength(hand, secondCode) >= 5
                    || thirdCode != trumpSuit && evaluator.suitLength(hand, thirdCode) >= 5) {
                byte longSuit;
                if (secondCode != trumpSuit) {
                    longSuit = secondCode;
                } else {
                    longSuit = thirdCode;
                }
                // The stricter jump with pickBid(1, ...) needs a 6-5 pattern and level 13, and is
                // capped at level 3.
                if (biddingLevel >= 13
                        && rules.hasSuitQuality(hand, longSuit, new int[]{6, 5})
                        && BidCodec.levelOf(bidVal = lookupCard(1, longSuit)) <= 3) {
                    return bidVal;
                }
                if (biddingLevel >= 10
                        && evaluator.pointsIn(hand, new byte[]{longSuit}) >= 2
                        && BidCodec.levelOf(bidVal = lookupCard(0, longSuit)) <= 2) {
                    return bidVal;
                }
                // For example, level 9 with 3 points in trumps gives 6, which passes the test of
                // at least 5.
                if (biddingLevel - evaluator.pointsIn(hand, new byte[]{trumpSuit}) >= 5
                        && BidCodec.isSuit(trumpSuit)
                        && evaluator.suitLength(hand, trumpSuit) <= 2
                        && evaluator.hasMinimum(hand, 4)
                        && evaluator.hasSuitQuality(hand, longSuit, 5, 2, 6)
                        && BidCodec.levelOf(bidVal = lookupCard(0, longSuit)) == 1) {
                    return bidVal;
                }
            } else if (GameUtils.isInRange(biddingLevel, 15, 18)
                    && evaluator.isBalanced(hand, true)
                    && rules.isLegal((byte) 14)) {
                return (byte) 14;
            }
            if (GameUtils.isInRange(biddingLevel, 12, 14)
                    && evaluator.suitLength(hand, secondCode) <= 4
                    && evaluator.isBalanced(hand, true)
                    && BidCodec.isMajorSuit(trumpSuit)
                    && evaluator.hasStopper(hand, trumpSuit, false)
                    && rules.isLegal((byte) 14)) {
                return (byte) 14;
            }
            if (biddingLevel >= 19
                    && evaluator.isBalanced(hand, false)
                    && rules.isLegalAt((byte) 97, code)) {
                return (byte) 97;
            }
        } else {
            byte fitSuit = BidCodec.suitOf(evaluator.bidAt(code - 4));
            // This branch reads seat and suitLengths rather than hand.
            if (secondCode != trumpSuit
                    && trumpSuit == fitSuit
                    && suitLengths[secondCode] >= 5) {
                if (biddingLevel >= 12
                        && evaluator.pointsIn(seat, new byte[]{secondCode}) >= 5
                        && evaluator.suitLength(seat, secondCode) >= 6
                        && BidCodec.levelOf(bidVal = lookupCard(1, secondCode)) <= 3) {
                    return bidVal;
                }

                if (biddingLevel >= 8
                        && evaluator.pointsIn(seat, new byte[]{secondCode}) >= 2
                        && BidCodec.levelOf(bidVal = lookupCard(0, secondCode)) <= 2) {
                    return bidVal;
                }
            }
        }
        // When no rule matches, 99 is returned, so this method does not return -1 itself.
        return (byte) 99;
    }



    /**
     * Chooses a bid for the current call.
     * Dispatches by the bidder's role: opener, responder, competitive bidding or a slam try.
     * Inside each role the rules are tried in order; a rule that does not apply yields -1.
     *
     * @return the chosen bid (99 is a pass).
     */
    public final byte chooseBid() {
        final BidCodec analyzer = rules;
        final BidCodec BidUtils = rules;
        byte bidIndex = rules.currentIndex();
        if (analyzer.isOpener()) {
            byte hand = analyzer.handOf(bidIndex);
            // Without a stopper at index 0 or 1, the opener only preempts. It makes a three-level
            // bid on shape or, if the hand is not strong, a two-level bid on a six-card suit with
            // the listed honours. Every other path here passes, so the later opening rules are
            // never reached.
            if (!analyzer.hasStopper(hand, true) && bidIndex <= 1) {
                byte openerHand = analyzer.handOf(bidIndex);
                if (biddingLevel >= 5) {
                    // Suits are tried from 3 downward, so the highest qualifying suit is chosen.
                    for (byte suit = 3; suit >= 0; suit--) {
                        if (rules.hasSuitQuality(openerHand, suit, 7, 4, 8, 3)) {
                            return BidUtils.makeBid(3, suit);
                        }
                    }
                    if (!rules.isStrong(openerHand, false)) {
                        // The loop stops before suit 0, so suit 0 is never opened at the two level
                        // here.
                        for (byte suit = 3; suit > 0; suit--) {
                            if (rules.suitLength(openerHand, suit) >= 6 && (rules.hasHonors(openerHand, suit, "AKQ", 2) || rules.hasHonors(openerHand, suit, "AKQJT", 3))) {
                                return BidUtils.makeBid(2, suit);
                            }
                        }
                        return 99;
                    }
                    return 99;
                }
                return 99;
            }
            // With bidIndex 2, an unbalanced hand passes unless strongShape is set. At any other
            // index strongShape has no effect.
            if (!analyzer.isFlat(hand)) {
                boolean strongShape;
                if (rules.hasSuitQuality(hand, (byte) 2, 5, 3, 6) && rules.hcp(hand) >= 13) {
                    strongShape = true;
                } else if (rules.hcp(hand) >= 12) {
                    if (rules.hasSuitQuality(hand, (byte) 2, new int[]{6, 5})) {
                        strongShape = true;
                    } else if ("5-5-3-0".equals(rules.shapeOf(hand)) && rules.countRank(hand, 'A') > 0) {
                        strongShape = true;
                    } else {
                        strongShape = false;
                    }
                } else {
                    strongShape = false;
                }
                if (!strongShape && bidIndex == 2) {
                    return 99;
                }
            }
            // These ranges are tested before the suit rules. A hand in range that passes hasFit
            // opens 14, 24 or 34 even if it has a five-card suit, and values outside the ranges
            // fall through.
            if (GameUtils.isInRange(biddingLevel, 15, 17) && rules.isBalanced(hand, true)) {
                // The notes on 24 (Jacoby 2NT) and 44 (Blackwood) show bid codes written as level
                // followed by strain, with strain 4 meaning notrump.
                return 14;
            }
            if (GameUtils.isInRange(biddingLevel, 20, 21) && rules.isBalanced(hand, true)) {
                return 24;
            }
            if (GameUtils.isInRange(biddingLevel, 25, 27) && rules.isBalanced(hand, true)) {
                return 34;
            }
            // && binds tighter than ||, so any biddingLevel of 22 or more returns 20 by itself;
            // the shape, HCP and loser tests only matter below 22. secondCode is a field that this
            // branch never sets, so the test reads whatever value the field holds when the call
            // starts.
            if (biddingLevel >= 22
                    || rules.hasSuitQuality(hand, secondCode, new int[]{6, 7}) && rules.hcp(hand) >= 9.0F && rules.loserCount(hand) <= 3.0F) {
                return 20;
            }
            // Ties between suits 3 and 2 go to 13.
            if (rules.hasMajorLength(hand, 5)) {
                if (analyzer.suitLength(hand, (byte) 3) >= analyzer.suitLength(hand, (byte) 2)) {
                    return 13;
                }
                return 12;
            }
            // The result is 10 when suit 1 is shorter than suit 0, or when both hold exactly three
            // cards, and 11 otherwise. For example, lengths 3-3 give 10, 4-4 give 11, and 2 in
            // suit 1 with 4 in suit 0 give 10.
            if (analyzer.suitLength(hand, (byte) 1) <= analyzer.suitLength(hand, (byte) 0)) {
                if (analyzer.suitLength(hand, (byte) 1) < analyzer.suitLength(hand, (byte) 0)) {
                    return 10;
                }
                if (analyzer.suitLength(hand, (byte) 1) == 3 && analyzer.suitLength(hand, (byte) 0) == 3) {
                    return 10;
                }
            }
            return 11;
        }
        if (analyzer.isResponder()) {
            byte hand = analyzer.handOf(bidIndex);
            byte previousBid = analyzer.bidAt(bidIndex - 1);
            byte previousSuit = BidUtils.suitOf(previousBid);
            byte bid;
            // Each rule group is a labelled block. break decided leaves it with bid set, and bid
            // == -1 afterwards means the group did not apply, so the next group is tried. The
            // groups run in a fixed order and the first result other than -1 wins, so moving a
            // group changes which bid is made.
            decided:
            {
                // && binds tighter than ||: the branch runs for score 206 with a two-level
                // previous bid, or for score 2207 at any level.
                if (getScore(bidIndex - 1) == 206 && BidUtils.levelOf(previousBid) == 2 || getScore(bidIndex - 1) == 2207) {
                    if (!rules.isContested(bidIndex)) {
                        if (biddingLevel >= 13) {
                            for (byte step = 1; step < 4; step++) {
                                // This visits the three other suits in rotation above the previous
                                // one. For previousSuit 2 the order is 3, 0, 1, and the first suit
                                // with the shape wins.
                                byte suit = (byte) ((previousSuit + step) % 4);
                                if (rules.hasSuitQuality(hand, suit, 5, 6, 6, 5)) {
                                    bid = lookupCard(0, suit);
                                    break decided;
                                }
                            }
                            if (hasStrength(hand, previousSuit) || biddingLevel >= 16) {
                                setNote("13+ HCP, ask for side suit feature, force 1 round.");
                                bid = 24;
                                break decided;
                            }
                        }
                        // The raise is tiered by biddingLevel: 10+ with four cards, 8+ with three,
                        // and 6+ with the shape and at most 9 losers. Anything else passes, so
                        // this unblocked path never returns -1.
                        bid = biddingLevel >= 10 && rules.suitLength(hand, previousSuit) >= 4 ? lookupCard(1, previousSuit)
                                : biddingLevel >= 8 && rules.suitLength(hand, previousSuit) >= 3 ? lookupCard(0, previousSuit)
                                : biddingLevel >= 6 && rules.hasSuitQuality(hand, previousSuit, 4, 2, 5) && rules.loserCount(hand) <= 9.0F ? lookupCard(0, previousSuit)
                                : (byte) 99;
                    } else {
                        // This is the blocked variant of the rules above. When no other suit has
                        // the shape, the loop ends at step 4 and offers 24 without the hasStrength
                        // or 16+ test the unblocked path needs. Any candidate must pass isAllowed;
                        // otherwise -1 hands the call on to later groups.
                        byte candidate = -1;
                        if (biddingLevel >= 13) {
                            byte step = 1;
                            while (true) {
                                if (step >= 4) {
                                    candidate = 24;
                                    break;
                                }
                                byte suit = (byte) ((previousSuit + step) % 4);
                                if (rules.hasSuitQuality(hand, suit, 5, 6, 6, 5)) {
                                    candidate = lookupCard(0, suit);
                                    break;
                                }
                                step++;
                            }
                        } else if (biddingLevel >= 10 && analyzer.suitLength(hand, previousSuit) >= 4) {
                            candidate = lookupCard(1, previousSuit);
                        } else if (biddingLevel >= 8 && analyzer.suitLength(hand, previousSuit) >= 3) {
                            candidate = lookupCard(0, previousSuit);
                        }
                        if (candidate != -1 && rules.isLegal(candidate)) {
                            bid = candidate;
                        } else {
                            bid = -1;
                        }
                    }
                } else if (getScore(bidIndex - 1) == 333) {
                    byte suitThreeBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 3));
                    byte candidate = lookupCard(0, suitThreeBack);
                    if (rules.hasSuitQuality(hand, previousSuit, 2, 2, 3)) {
                        candidate = lookupCard(0, previousSuit);
                    } else if (biddingLevel >= 9) {
                        byte secondSuit = analyzer.suitByRank(hand, 2);
                        if (rules.hasSuitQuality(hand, secondSuit, new int[]{5, 2})) {
                            candidate = lookupCard(0, secondSuit);
                        } else if (rules.pointsIn(hand, new byte[]{suitThreeBack}) >= 9) {
                            candidate = lookupCard(0, (byte) 4);
                        }
                    }
                    // The default is a bid in the suit from three calls back. It is kept only at
                    // level 4 or below; otherwise -1 passes the call on to later groups.
                    if (BidUtils.levelOf(candidate) <= 4) {
                        bid = candidate;
                    } else {
                        bid = -1;
                    }
                } else if (getScore(bidIndex - 1) == 334) {
                    byte suitThreeBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 3));
                    if (!rules.isContested(bidIndex)) {
                        byte honorSuit;
                        bid = biddingLevel <= 8 ? lookupCard(0, suitThreeBack)
                                : (honorSuit = rules.findSuitWithHonors(hand, (byte) 0, suitThreeBack, "A\\w*,K\\w+")) != -1 ? lookupCard(0, honorSuit) : (byte) 34;
                    } else {
                        bid = -1;
                    }
                } else if (getScore(bidIndex - 1) == 641) {
                    // Blackwood (44) is chosen when isBlackwood holds, or when losers are at most
                    // 4, at least 3 aces are held and the previous suit has 2 or more cards. The
                    // test is written as !(x <= 4.0F), so a NaN loser count also takes the
                    // non-Blackwood path.
                    if (!isGrandSlam(hand, previousSuit) && (!(rules.loserCount(hand) <= 4.0F) || rules.countRank(hand, 'A') < 3 || rules.suitLength(hand, previousSuit) < 2)) {
                        bid = isGame(hand, (byte) -1) && rules.hasFitWith(hand, previousSuit, true) && rules.hasHonors(hand, previousSuit, "AKQ", 1) ? (byte) 34
                                : isGame(hand, previousSuit) ? BidCodec.cueBid(previousSuit) : (byte) 99;
                    } else {
                        setNote("Blackwoord (04123).");
                        bid = 44;
                    }
                } else if (getScore(bidIndex - 1) == 642) {
                    byte suitFiveBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 5));
                    // Blackwood is chosen when isBlackwood holds for the suit five calls back, or
                    // when the {3, 3} shape test passes with at most 5 losers.
                    if (!isGrandSlam(hand, suitFiveBack) && (!rules.hasSuitQuality(hand, suitFiveBack, new int[]{3, 3}) || !(rules.loserCount(hand) <= 5.0F))) {
                        bid = isGame(hand, suitFiveBack) ? hasStrength(hand, suitFiveBack) ? BidCodec.cueBid(suitFiveBack) : hasStrength(hand, previousSuit) ? BidCodec.cueBid(previousSuit) : (byte) 34
                                : lookupCard(0, suitFiveBack);
                    } else {
                        setNote("Blackwoord (04123).");
                        bid = 44;
                    }
                } else if (getScore(bidIndex - 1) == 643) {
                    byte suitFiveBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 5));
                    if (!isGrandSlam(hand, suitFiveBack) && !(rules.loserCount(hand) <= 5.0F)) {
                        // With game values the hand passes if it fits that suit and the suit is a
                        // bid suit, and cue-bids it otherwise. Without game values it bids the
                        // suit.
                        bid = isGame(hand, suitFiveBack) ? rules.hasFitWith(hand, suitFiveBack, true) && BidCodec.isSuit(suitFiveBack) ? (byte) 99 : BidCodec.cueBid(suitFiveBack) : lookupCard(0, suitFiveBack);
                    } else {
                        setNote("Blackwoord (04123).");
                        bid = 44;
                    }
                } else if (getScore(bidIndex - 1) == 645) {
                    // A fitSuit of -1 is treated as no suit, and that case passes instead of
                    // falling through.
                    byte fitSuit = findBid(hand, BidUtils.suitOf(analyzer.bidAt(bidIndex - 1)), BidUtils.suitOf(analyzer.bidAt(bidIndex - 5)), 8);
                    // When blocked the group yields -1 even though fitSuit has already been
                    // computed.
                    if (!rules.isContested(bidIndex)) {
                        if (fitSuit != -1) {
                            if (isGrandSlam(hand, fitSuit)) {
                                setNote("Blackwood (04123).");
                                bid = 44;
                            } else if (isGame(hand, fitSuit)) {
                                bid = BidCodec.cueBid(fitSuit);
                            } else if (BidCodec.isHigherSuit(rules.bidAt(bidIndex - 1), lookupCard(0, fitSuit))) {
                                bid = lookupCard(0, fitSuit);
                            } else {
                                bid = 99;
                            }
                        } else {
                            bid = 99;
                        }
                    } else {
                        bid = -1;
                    }
                } else if (getScore(bidIndex - 1) == 648) {
                    byte suitFiveBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 5));
                    byte suitThreeBack = BidUtils.suitOf(analyzer.bidAt(bidIndex - 3));
                    if (rules.hasSuitQuality(hand, suitFiveBack, 2, 1, 3)) {
                        if (isGrandSlam(hand, suitFiveBack)) {
                            setNote("Blackwood (04123).");
                            bid = 44;
                        } else if (isGame(hand, suitFiveBack) || rules.loserCount(hand) <= 6.0F) {
                            byte cueBid = BidCodec.cueBid(suitFiveBack);
                            // A cue bid that is not allowed at this index falls back to a plain
                            // bid in the same suit.
                            if (rules.isLegalAt(cueBid, bidIndex)) {
                                bid = cueBid;
                            } else {
                                bid = lookupCard(0, suitFiveBack);
                            }
                        } else {
                            bid = lookupCard(0, suitFiveBack);
                        }
                    } else {
                        bid = rules.hasSuitQuality(hand, suitThreeBack, 6, 5, 7, 4) && rules.suitLength(hand, suitFiveBack) < 2 ? lookupCard(0, suitThreeBack) : lookupCard(0, suitFiveBack);
                    }
                } else {
                    bid = -1;
                }
            }
            if (bid != -1) {
                return bid;
            }
            if ((bid = findRebidBid()) != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            // The one-element array makes containsInt an equality test, so only score 206 with a
            // four-level previous call enters.
            if (GameUtils.containsInt(getScore(bidIndex - 1), new int[]{206}) && analyzer.levelAt(bidIndex - 1) == 4) {
                byte suit = rules.strainAt(bidIndex - 1);
                if (!rules.isContested(bidIndex)) {
                    if (BidCodec.isSuit(suit)) {
                        // In both branches Blackwood needs at least two cards in the suit, two or
                        // more aces and at most 6 losers. For a bid suit the next step is the
                        // five-level bid; otherwise the hand passes.
                        if (analyzer.suitLength(hand, suit) >= 2) {
                            if (rules.countRank(hand, 'A') >= 2 && rules.loserCount(hand) <= 6.0F) {
                                setNote("Blackwood (04123).");
                                bid = 44;
                            } else if (isGame(hand, suit) || rules.loserCount(hand) <= 7.0F) {
                                bid = BidUtils.makeBid(5, suit);
                            } else {
                                bid = 99;
                            }
                        } else {
                            bid = 99;
                        }
                    } else if (rules.suitLength(hand, suit) >= 2 && rules.countRank(hand, 'A') >= 2 && rules.loserCount(hand) <= 6.0F) {
                        setNote("Blackwood (04123).");
                        bid = 44;
                    } else {
                        bid = 99;
                    }
                } else {
                    bid = -1;
                }
            } else {
                bid = -1;
            }
            if (bid != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            previousBid = analyzer.bidAt(bidIndex - 1);
            decided:
            {
                // The raise ladder needs all of these: the bid three calls back was not a pass,
                // the score is 202, bidAfter(bidIndex) is a pass, and the previous bid is 12 or
                // 13.
                if (levels[BidCodec.partnershipOf(hand)] == 4 && rules.bidAt(bidIndex - 3) != 99 && getScore(bidIndex - 1) == 202 && rules.bidAfter(bidIndex) == 99
                        && GameUtils.containsByte(previousBid, new byte[]{12, 13})) {
                    byte suit = BidUtils.suitOf(previousBid);
                    if (biddingLevel >= 13 && analyzer.suitLength(hand, suit) >= 4) {
                        setNote("Jacoby 2NT");
                        bid = 24;
                    } else if (GameUtils.isInRange(biddingLevel, 2, 8) && rules.suitLength(hand, suit) >= 5 && rules.loserCount(hand) <= 7.0F
                            && rules.hasSuit(hand, suit, true)) {
                        bid = BidUtils.makeBid(4, suit);
                    } else if (GameUtils.isInRange(biddingLevel, 9, 10) && rules.suitLength(hand, suit) >= 5 && rules.loserCount(hand) <= 7.0F) {
                        bid = BidUtils.makeBid(4, suit);
                    } else if (analyzer.hasPointsRange(hand, 9, true, 12, false) && analyzer.suitLength(hand, suit) >= 4) {
                        bid = BidUtils.makeBid(3, suit);
                    } else if (analyzer.hasPointsRange(hand, 5, true, 9, false) && analyzer.suitLength(hand, suit) >= 3) {
                        bid = BidUtils.makeBid(2, suit);
                    } else if (biddingLevel == 5 && rules.hasSuitQuality(hand, suit, new int[]{4, 2})) {
                        bid = BidUtils.makeBid(2, suit);
                    } else {
                        // With 12+ points a new suit is tried before the fallbacks below. When the
                        // previous suit is not 2, the hand bids suit 2 with five cards, else suit
                        // 1 with four, else suit 0. When it is 2, the hand bids 13 on the suit-3
                        // lengths, else the longer of suits 0 and 1 if that suit has four cards.
                        if (analyzer.hasPointsRange(hand, 12, true, 37, false)) {
                            if (suit != 2) {
                                bid = rules.suitLength(hand, (byte) 2) >= 5 ? lookupCard(0, (byte) 2)
                                        : rules.suitLength(hand, (byte) 1) >= 4 ? lookupCard(0, (byte) 1) : lookupCard(0, (byte) 0);
                                break decided;
                            }
                            if (analyzer.suitLength(hand, (byte) 3) >= 4 && analyzer.suitLength(hand, (byte) 2) < 3
                                    || analyzer.suitLength(hand, (byte) 3) >= 5) {
                                bid = 13;
                                break decided;
                            }
                            byte longerSuit = rules.longerSuit(hand, (byte) 0, (byte) 1);
                            if (analyzer.suitLength(hand, longerSuit) >= 4) {
                                bid = lookupCard(0, longerSuit);
                                break decided;
                            }
                        }
                        // This is reached when no earlier rule fired, including 12+ hands with no
                        // four-card suit. The last default is 14 for 5 to 12 points and a pass
                        // otherwise, so once the preconditions hold this group never yields -1.
                        bid = biddingLevel >= 6 && suit == 2 && (analyzer.suitLength(hand, (byte) 3) >= 4 && analyzer.suitLength(hand, (byte) 2) < 3
                                || analyzer.suitLength(hand, (byte) 3) >= 5) ? (byte) 13
                                : biddingLevel >= 13 && analyzer.suitLength(hand, (byte) 3) >= 4 ? (byte) 13
                                : analyzer.hasPointsRange(hand, 5, true, 12, true) ? (byte) 14 : (byte) 99;
                    }
                } else {
                    bid = -1;
                }
            }
            if (bid != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            int score = getScore(bidIndex - 1);
            byte suitThreeBack = BidCodec.suitOf(rules.recentCall(-3));
            previousBid = analyzer.bidAt(bidIndex - 1);
            previousSuit = BidUtils.suitOf(previousBid);
            decided:
            {
                if (levels[BidCodec.partnershipOf(hand)] == 4) {
                    if (GameUtils.containsInt(score, new int[]{3302, 3303, 3304})) {
                        if (rules.hasPointsRange(hand, 15, true, 18, true) && rules.isBalanced(hand, true)) {
                            bid = 34;
                        } else if (rules.isBalanced(hand, true) && (rules.hasFitWith(hand, suitThreeBack, false) || rules.hasFitWith(hand, previousSuit, false))) {
                            bid = 24;
                        } else if (rules.hasPointsRange(hand, 14, true, 37, false) && rules.hasSuitOfLength(hand, 4)
                                && rules.hasSuitQuality(hand, previousSuit, new int[]{4, 4})) {
                            bid = lookupCard(1, rules.suitByRank(hand, 4));
                        } else if (BidUtils.isPreferredSuit(previousSuit) && analyzer.suitLength(hand, previousSuit) >= 4) {
                            bid = lookupCard(0, previousSuit);
                        } else {
                            // The loop starts at step 0, which is previousSuit itself; the test
                            // skips it along with suitThreeBack. Only level 2 or level 3
                            // candidates are taken. Level 3 needs 14+ points or five cards, and
                            // level 2 needs a preferred suit.
                            for (int step = 0; step < 4; step++) {
                                byte suit = (byte) ((previousSuit + step) % 4);
                                if (suit != suitThreeBack && suit != previousSuit && analyzer.suitLength(hand, suit) >= 4) {
                                    byte candidate = lookupCard(0, suit);
                                    if (BidUtils.levelOf(candidate) == 3) {
                                        if (analyzer.hasPointsRange(hand, 14, true, 37, false)) {
                                            bid = candidate;
                                            break decided;
                                        }
                                        if (analyzer.suitLength(hand, suit) >= 5) {
                                            bid = candidate;
                                            break decided;
                                        }
                                    }
                                    if (BidUtils.levelOf(candidate) == 2 && BidUtils.isPreferredSuit(suit)) {
                                        bid = candidate;
                                        break decided;
                                    }
                                }
                            }
                            // This is the fallback when the loop finds nothing. Its last choice is
                            // a bid in suitThreeBack, so this path never returns -1.
                            bid = rules.hasPointsRange(hand, 15, true, 37, false) && rules.hasSuitQuality(hand, suitThreeBack, new int[]{6, 6}) ? lookupCard(1, suitThreeBack)
                                    : rules.isLegalAt((byte) 21, bidIndex) && rules.hasSuitQuality(hand, (byte) 1, new int[]{3, 6}) ? (byte) 21
                                    : rules.hasPointsRange(hand, 14, true, 37, false) && rules.hasSuitQuality(hand, previousSuit, new int[]{3, 4})
                                    ? lookupCard(0, previousSuit) : lookupCard(0, suitThreeBack);
                        }
                    } else if (score == 3305) {
                        // When blocked, each target is checked with isAllowed, and the hand passes
                        // if neither is allowed. The unblocked path below makes no such check.
                        if (rules.isContested(bidIndex)) {
                            byte gameBid;
                            if (biddingLevel >= 16 && rules.isLegal(gameBid = BidCodec.makeBid(4, suitThreeBack))) {
                                bid = gameBid;
                            } else {
                                byte inviteBid;
                                if (rules.isLegal(inviteBid = BidCodec.makeBid(3, suitThreeBack))) {
                                    bid = inviteBid;
                                } else {
                                    bid = 99;
                                }
                            }
                        } else if (minScore(hand, suitThreeBack) >= 25) {
                            bid = BidUtils.makeBid(4, suitThreeBack);
                        } else if (GameUtils.isInRange(biddingLevel, 15, 18) || rules.loserCount(hand) <= 6.0F && rules.hasSuitQuality(hand, suitThreeBack, 5, 5, 6, 4)) {
                            bid = BidUtils.makeBid(3, suitThreeBack);
                        } else {
                            bid = 99;
                        }
                    } else if (score == 3306) {
                        // The thresholds on computeStrength are 12 or more for 44, 10 or more for
                        // game in suitThreeBack, and below 10 the group yields -1.
                        if (computeStrength(bidIndex, hand) >= 12.0F) {
                            setNote("Blackwood (04123).");
                            bid = 44;
                        } else if (computeStrength(bidIndex, hand) >= 10.0F) {
                            bid = BidUtils.makeBid(4, suitThreeBack);
                        } else {
                            bid = -1;
                        }
                    } else {
                        bid = -1;
                    }
                } else {
                    bid = -1;
                }
            }
            if (bid != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            if (getScore(bidIndex - 1) == 3702 && !rules.isContested(bidIndex)) {
                LinkedList list = rules.suitsBid(bidIndex, (byte) 0);
                if (!rules.hasSuitOfLength(hand, 4) && biddingLevel >= 17 && rules.stopsAll(hand, list, false) && rules.isLegalAt((byte) 24, bidIndex)) {
                    bid = 24;
                } else {
                    bid = -1;
                }
            } else {
                bid = -1;
            }
            if (bid != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            score = getScore(bidIndex - 1);
            if (levels[BidCodec.partnershipOf(hand)] == 4 && !rules.isContested(bidIndex)) {
                if (score == 3301) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 3));
                    // The first matching line wins. The tail never yields -1: it gives 20 when
                    // suit 0 has three cards, 21 when only suit 1 does, and 20 when neither does.
                    bid = rules.hasSuitQuality(hand, bidSuit, new int[]{7, 8}) && GameUtils.isWithinTolerance(rules.hcp(hand), 10.0F, 11.0F) ? BidCodec.makeBid(4, bidSuit)
                            : biddingLevel >= 16 && rules.hasSuitQuality(hand, bidSuit, new int[]{6, 6}) ? BidCodec.makeBid(3, bidSuit)
                            : biddingLevel <= 15 && rules.hasSuitQuality(hand, bidSuit, new int[]{6}) ? BidCodec.makeBid(2, bidSuit)
                            : biddingLevel >= 16 && bidSuit == 2 && analyzer.suitLength(hand, (byte) 2) >= analyzer.suitLength(hand, (byte) 3)
                            && analyzer.suitLength(hand, (byte) 3) >= 4 ? (byte) 23
                            : biddingLevel <= 18 && bidSuit == 3 && analyzer.suitLength(hand, (byte) 2) >= 4 ? (byte) 22
                            : GameUtils.isInRange(biddingLevel, 18, 19) && rules.shapeOf(hand).equals("5-3-3-2") ? (byte) 24
                            : biddingLevel >= 19
                            ? rules.suitByRank(hand, 1) == bidSuit ? lookupCard(1, rules.suitByRank(hand, 2)) : lookupCard(1, rules.suitByRank(hand, 1))
                            : analyzer.suitLength(hand, (byte) 0) >= 3 ? (byte) 20
                            : analyzer.suitLength(hand, (byte) 1) >= 3 ? (byte) 21 : (byte) 20;
                } else if (score == 3601) {
                    // Hands at biddingLevel 9 or less pass at once.
                    if (biddingLevel <= 9) {
                        bid = 99;
                    } else {
                        byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 1));
                        if (analyzer.suitLength(hand, bidSuit) == 3 && analyzer.hasPointsRange(hand, 10, true, 12, false)) {
                            bid = BidUtils.makeBid(4, bidSuit);
                        } else if (analyzer.suitLength(hand, bidSuit) >= 2) {
                            bid = BidUtils.makeBid(3, bidSuit);
                        } else {
                            // This assigns the secondCode field, not a local, so the value
                            // outlives this call. The 3602 to 3608 branches below and the opener
                            // rule read the field without setting it, so they see whatever it
                            // holds at that moment.
                            secondCode = analyzer.suitByRank(hand, 1);
                            bid = rules.hasSuitQuality(hand, secondCode, new int[]{6, 5}) && BidCodec.isPreferredSuit(secondCode) ? lookupCard(0, secondCode)
                                    : analyzer.hasFitWith(hand, bidSuit, true) ? (byte) 24
                                    : rules.hasSuitQuality(hand, secondCode, new int[]{6}) ? lookupCard(0, secondCode)
                                    : rules.hasSuitQuality(hand, secondCode, new int[]{5, 5}) && BidCodec.pairOk(secondCode, bidSuit) ? lookupCard(0, secondCode)
                                    : (byte) 99;
                        }
                    }
                } else if (score == 3602) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 1));
                    bid = analyzer.suitLength(hand, bidSuit) >= 2 && analyzer.hasPointsRange(hand, 8, true, 12, false) ? BidUtils.makeBid(4, bidSuit)
                            : analyzer.suitLength(hand, bidSuit) >= 2 ? (byte) 99
                            : rules.hasSuitQuality(hand, secondCode, new int[]{6, 5}) && BidCodec.pairOk(secondCode, bidSuit) ? lookupCard(0, secondCode)
                            : analyzer.hasFitWith(hand, bidSuit, true) ? (byte) 34 : (byte) 99;
                } else if (score == 3603) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 1));
                    if (rules.suitLength(hand, bidSuit) >= 2 && rules.hcp(hand) >= 2.0F) {
                        setNote("Backwood (04123).");
                        bid = 44;
                    } else {
                        bid = 99;
                    }
                } else if (score == 3604) {
                    bid = analyzer.suitLength(hand, (byte) 2) >= 3 && analyzer.hasPointsRange(hand, 8, true, 12, false) ? (byte) 42
                            : analyzer.suitLength(hand, (byte) 3) >= 4 && analyzer.hasPointsRange(hand, 8, true, 12, false) ? (byte) 43
                            : analyzer.suitLength(hand, (byte) 2) >= 3 ? (byte) 32
                            : analyzer.suitLength(hand, (byte) 3) >= 4 ? (byte) 33
                            : (rules.hasFitWith(hand, (byte) 3, false) || rules.hasFitWith(hand, (byte) 2, false)) ? (byte) 24 : lookupCard(0, rules.suitByRank(hand, 1));
                } else if (score == 3605) {
                    // The outer ternary splits on 5 to 9 points. Its first arm only chooses
                    // between 23 and a pass.
                    bid = analyzer.hasPointsRange(hand, 5, true, 9, true)
                            ? analyzer.suitLength(hand, (byte) 3) >= 3 ? (byte) 23
                            : analyzer.suitLength(hand, (byte) 2) >= 4 ? (byte) 99
                            : analyzer.suitLength(hand, (byte) 3) >= 2 ? (byte) 23 : (byte) 99
                            : analyzer.suitLength(hand, (byte) 3) >= 3 ? (byte) 33
                            : analyzer.suitLength(hand, (byte) 2) >= 4 ? (byte) 32
                            : (rules.hasFitWith(hand, (byte) 3, false) || rules.hasFitWith(hand, (byte) 2, false)) ? (byte) 24
                            : rules.hasSuitQuality(hand, secondCode, new int[]{6, 5}) ? lookupCard(0, secondCode)
                            : analyzer.suitLength(hand, (byte) 3) >= 2 ? (byte) 23 : (byte) 99;
                } else if (score == 3606) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 1));
                    bid = analyzer.suitLength(hand, bidSuit) >= 3 ? BidUtils.makeBid(4, bidSuit)
                            : analyzer.suitLength(hand, bidSuit) >= 2 ? BidUtils.makeBid(3, bidSuit)
                            : analyzer.hasPointsRange(hand, 6, true, 12, false)
                            ? rules.hasSuitQuality(hand, secondCode, new int[]{5, 4}) && BidCodec.isPreferredSuit(secondCode) ? lookupCard(0, secondCode)
                            : rules.hasSuitQuality(hand, secondCode, new int[]{6}) ? lookupCard(0, secondCode) : (byte) 34 : (byte) 99;
                } else if (score == 3607) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 5));
                    bid = analyzer.suitLength(hand, bidSuit) >= 3 ? BidUtils.makeBid(4, bidSuit)
                            : analyzer.suitLength(hand, bidSuit) >= 2 ? BidUtils.makeBid(3, bidSuit)
                            : rules.hasSuitQuality(hand, secondCode, new int[]{6}) ? lookupCard(0, secondCode)
                            : rules.isBalanced(hand, false) ? lookupCard(0, (byte) 4) : lookupCard(0, secondCode);
                } else if (score == 3608) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 5));
                    byte lastSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 1));
                    if (analyzer.hasPointsRange(hand, 5, true, 9, true)) {
                        bid = analyzer.suitLength(hand, bidSuit) >= 2 ? BidUtils.makeBid(2, bidSuit)
                                : analyzer.suitLength(hand, lastSuit) >= 5 ? (byte) 99
                                : rules.suitLength(hand, secondCode) >= 5 ? lookupCard(0, secondCode) : (byte) 99;
                    } else if (analyzer.suitLength(hand, bidSuit) >= 3) {
                        bid = BidUtils.makeBid(3, bidSuit);
                    } else if (rules.hasSuitQuality(hand, secondCode, new int[]{6, 5}) && BidCodec.pairOk(secondCode, lastSuit)) {
                        bid = lookupCard(1, secondCode);
                    } else if ((rules.hasFitWith(hand, bidSuit, false) || rules.hasFitWith(hand, lastSuit, false))) {
                        bid = 24;
                    } else if (rules.hasSuitQuality(hand, lastSuit, 5, 3, 6)) {
                        bid = lookupCard(0, lastSuit);
                    } else if (bidSuit == 2 && !rules.hasSuit(hand, (byte) 3, false) && rules.hasSuitQuality(hand, lastSuit, 4, 3, 5, 1)) {
                        setNote("9+ to 12- HCP, deny a stopper in spade, but a fit in partner's rebid suit.");
                        bid = 23;
                    } else {
                        bid = rules.hasSuitQuality(hand, lastSuit, new int[]{5}) ? lookupCard(0, lastSuit)
                                : rules.hasSuitQuality(hand, secondCode, new int[]{5}) && BidCodec.pairOk(secondCode, lastSuit) ? lookupCard(0, secondCode) : (byte) 99;
                    }
                } else if (score == 3712) {
                    byte bidSuit = BidUtils.suitOf(analyzer.bidAt(bidIndex - 3));
                    if (analyzer.hasSuit(hand, (byte) 3, true)) {
                        bid = isGame(hand, (byte) -1) ? (byte) 34 : hasSecondSuit(hand, (byte) -1) ? (byte) 24 : lookupCard(0, bidSuit);
                    } else if (hasStrength(hand, bidSuit)) {
                        if (isGame(hand, bidSuit)) {
                            bid = BidUtils.makeBid(5, bidSuit);
                        } else {
                            if (hasSecondSuit(hand, bidSuit)) {
                                BidUtils.makeBid(4, bidSuit);
                            }
                            bid = lookupCard(0, bidSuit);
                        }
                    } else {
                        if (analyzer.suitLength(hand, bidSuit) == 2) {
                            lookupCard(0, (byte) 2);
                        }
                        bid = lookupCard(0, bidSuit);
                    }
                } else {
                    bid = -1;
                }
            } else {
                bid = -1;
            }
            if (bid != -1) {
                return bid;
            }

            hand = analyzer.handOf(bidIndex);
            score = getScore(bidIndex - 1);
            byte bidFiveBack = analyzer.bidAt(bidIndex - 5);
            byte bidThreeBack = analyzer.bidAt(bidIndex - 3);
            previousBid = analyzer.bidAt(bidIndex - 1);
            byte suitFiveBack = BidUtils.suitOf(bidFiveBack);
            suitThreeBack = BidUtils.suitOf(bidThreeBack);
            previousSuit = BidUtils.suitOf(previousBid);
            decided:
            {
                if (levels[BidCodec.partnershipOf(hand)] == 4 && !rules.isContested(bidIndex)) {
                    // These scores can fall through. If neither raise fires, 3632, 3634 and 3637
                    // still reach the 3630 to 3637 rules below, and so does 3633 after its own
                    // checks.
                    if (GameUtils.containsInt(score, new int[]{3637, 3634, 3632})) {
                        if (rules.hasPointsRange(hand, 15, true, 37, false) && rules.hasSuitQuality(hand, suitFiveBack, new int[]{3, 2})) {
                            bid = BidUtils.makeBid(3, suitFiveBack);
                            break decided;
                        }
                        if (rules.hasPointsRange(hand, 12, true, 15, true) && rules.hasSuitQuality(hand, suitFiveBack, new int[]{3, 0})) {
                            bid = BidUtils.makeBid(4, suitFiveBack);
                            break decided;
                        }
                    }
                    if (score == 3633) {
                        if (rules.hasPointsRange(hand, 15, true, 37, false) && rules.hasSuitQuality(hand, suitFiveBack, new int[]{3, 2})) {
                            bid = BidUtils.makeBid(3, suitFiveBack);
                            break decided;
                        }
                        if (rules.hasSuitQuality(hand, suitFiveBack, new int[]{3, 0})) {
                            if (rules.isLegal(BidCodec.makeBid(2, suitFiveBack))) {
                                LinkedList between = BidUtils.bidsBetween(suitFiveBack, suitThreeBack);
                                boolean noneHeld = true;
                                // Any card from the bids between the two suits, or a countSuits
                                // result of 2 or more for one of them, clears noneHeld. The loop
                                // does not stop early, but the outcome is the same.
                                for (int index = 0; index < between.size(); index++) {
                                    if (analyzer.holdsCard(hand, ((Byte) between.get(index)).byteValue())
                                            || rules.pointsIn(hand, new byte[]{((Byte) between.get(index)).byteValue()}) >= 2) {
                                        noneHeld = false;
                                    }
                                }
                                // When noneHeld is set the hand goes straight to the four-level
                                // bid. Otherwise 12 to 15 points settle for the two-level bid.
                                if (noneHeld) {
                                    bid = BidUtils.makeBid(4, suitFiveBack);
                                    break decided;
                                }
                                if (analyzer.hasPointsRange(hand, 12, true, 15, true)) {
                                    bid = BidUtils.makeBid(2, suitFiveBack);
                                    break decided;
                                }
                            }
                            if (rules.hasPointsRange(hand, 12, true, 15, true) && rules.hasSuitQuality(hand, suitFiveBack, new int[]{3, 0})) {
                                bid = BidUtils.makeBid(4, suitFiveBack);
                                break decided;
                            }
                        }
                        if (analyzer.hasPointsRange(hand, 15, true, 18, true) && analyzer.suitLength(hand, suitFiveBack) <= 2
                                && analyzer.hasSuit(hand, BidUtils.pickSuit(bidFiveBack, suitThreeBack, previousSuit), false)) {
                            bid = 34;
                            break decided;
                        }
                        if (rules.isBalanced(hand, true)) {
                            bid = 24;
                            break decided;
                        }
                    }
                    if (GameUtils.containsInt(score, 3630, 3631, 3632, 3633, 3634, 3635, 3636, 3637)) {
                        if (analyzer.suitLength(hand, suitThreeBack) >= 6) {
                            bid = lookupCard(0, suitThreeBack);
                            break decided;
                        }
                        byte pickedSuit;
                        if (analyzer.suitLength(hand, pickedSuit = BidUtils.pickSuit(bidFiveBack, suitThreeBack, previousSuit)) >= 4) {
                            bid = lookupCard(0, pickedSuit);
                            break decided;
                        }
                    }
                    if (score == 3636 && hasStrength(hand, previousSuit)) {
                        // Blackwood is used only if 44 is allowed at this index; otherwise the
                        // hand bids previousSuit.
                        if (isGrandSlam(hand, previousSuit) && rules.isLegalAt((byte) 44, bidIndex)) {
                            setNote("Blackwood (04123).");
                            bid = 44;
                        } else {
                            bid = lookupCard(0, previousSuit);
                        }
                    } else {
                        bid = -1;
                    }
                } else {
                    bid = -1;
                }
            }
            if (bid != -1) {
                return bid;
            }

            // The remaining responder rules run in a fixed order. The first that does not return
            // -1 decides, and a pass closes the chain.
            if ((bid = chooseResponse()) != -1) {
                return bid;
            }
            if ((bid = selectBid(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = selectDefaultBid()) != -1) {
                return bid;
            }
            if ((bid = selectCueReply(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = chooseSpecialCode(rules.currentIndex())) != -1) {
                return bid;
            }
            if ((bid = conventionResponse(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = selectConventionReply(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = nextBid(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = findMinorForcingBid(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = suitResponse(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = chooseConventionBid(bidIndex)) != -1) {
                return bid;
            }
            if ((bid = chooseBid3()) != -1) {
                return bid;
            }
            if ((bid = chooseBid2(bidIndex)) != -1) {
                return bid;
            }
            return 99;
        }
        // This is reached only when the bidder is neither opener nor responder; the slam-try check
        // comes after the competitive check.
        if (analyzer.isCompetitive()) {
            return chooseBid2();
        }
        if (analyzer.isSlamTry(bidIndex)) {
            return chooseTrumpBid(bidIndex);
        }
        if (bidIndex == 2 && rules.isContested(bidIndex) && rules.bidAt(bidIndex - 1) == 99 && rules.isContested(bidIndex - 2)) {
            return chooseBid2();
        }
        return selectBid();
    }


    /**
     * Chooses the next bid. Each rule set below yields -1 when it does not apply,
     * so the first one that yields a bid wins; 99 is returned when nothing fits.
     */
    private byte selectBid() {
        final BidCodec analyzer = rules;
        byte seat = analyzer.currentIndex();
        byte hand = analyzer.handOf(seat);
        byte[] suitsWithCards = collectSuits(hand, true);
        positionFlag = rules.auctionTypeAt(rules.nextIndex()) == 2 ? 1 : 0;

        byte handVal = analyzer.handOf(seat);
        int partnerResponse;
        byte bidResult;
        // The score one seat back is read once into partnerResponse, and both the 1842 and 1843
        // tests use that value.
        if ((partnerResponse = getScore(seat - 1)) == 1842) {
            if (!rules.isPassAt((int) seat)) {
                byte bestSuit = analyzer.longerSuit(handVal, (byte) 2, (byte) 3);
                if (biddingLevel > 10 && analyzer.suitLength(handVal, bestSuit) >= 4) {
                    // Level above 10 with 4 or more cards: a strength of 10 or more takes the
                    // four-level bid, and less takes the three-level bid.
                    bidResult = computeStrength(seat, handVal) >= 10 ? BidCodec.makeBid(4, bestSuit) : BidCodec.makeBid(3, bestSuit);
                } else if (analyzer.suitLength(handVal, (byte) 2) == analyzer.suitLength(handVal, (byte) 3)) {
                    // With the two suits of equal length, neither is preferred, so the fixed 21 is
                    // returned.
                    setNote("!Equal length in major");
                    bidResult = 21;
                } else {
                    bidResult = BidCodec.makeBid(2, bestSuit);
                }
            } else {
                bidResult = -1;
            }
        } else if (partnerResponse == 1843) {
            byte bestSuit = analyzer.longerSuit(handVal, (byte) 2, (byte) 3);
            if (!rules.isPassAt((int) seat)) {
                // Each recognised last call maps to one outcome. 99 ends the search, and -1 lets
                // the later rule sets decide.
                if (rules.bidAt(seat - 1) == 21) {
                    bidResult = biddingLevel >= 14 ? BidCodec.makeBid(3, bestSuit) : BidCodec.makeBid(2, bestSuit);
                } else if (rules.bidAt(seat - 1) == 22) {
                    // A 32 needs level 13 or more and 5 or more cards in suit 2. Otherwise the
                    // hand stops at 99.
                    bidResult = biddingLevel >= 13 && analyzer.suitLength(handVal, (byte) 2) >= 5 ? (byte) 32 : (byte) 99;
                } else if (rules.bidAt(seat - 1) == 23) {
                    bidResult = biddingLevel >= 13 && analyzer.suitLength(handVal, (byte) 3) >= 5 ? (byte) 33 : (byte) 99;
                } else if (rules.bidAt(seat - 1) == 32) {
                    bidResult = computeStrength(seat, handVal) >= 10 && analyzer.suitLength(handVal, (byte) 2) >= 5 ? (byte) 42 : (byte) 99;
                } else if (rules.bidAt(seat - 1) == 33) {
                    bidResult = computeStrength(seat, handVal) >= 10 && analyzer.suitLength(handVal, (byte) 3) >= 5 ? (byte) 43 : (byte) 99;
                } else if (GameUtils.containsByte(rules.bidAt(seat - 1), new byte[]{42, 43})) {
                    bidResult = 99;
                } else {
                    bidResult = -1;
                }
            } else {
                bidResult = -1;
            }
        } else {
            bidResult = -1;
        }
        if (bidResult != -1) {
            return bidResult;
        }

        // The helpers run in a fixed order and the first one that does not return -1 decides.
        // Moving a call changes which rule wins when several apply.
        byte result = chooseBackwoodBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseResponse(seat);
        if (result != -1) {
            return result;
        }
        result = chooseMichaelsOrBlackwood(seat);
        if (result != -1) {
            return result;
        }

        handVal = analyzer.handOf(seat);
        int lastBidFromPartner = getScore(seat - 1);
        LinkedList responseCandidates = rules.suitsBid(seat, (byte) 1);
        byte earlierBid = rules.strainAt(seat - 4);
        byte ownPreviousBid = rules.strainAt(seat - 2);
        byte bidAtCurrentSeat = rules.strainAt((int) seat);
        byte callSuit = BidCodec.suitOf(rules.bidAt(seat));
        byte previousSuit = BidCodec.suitOf(rules.bidAt(seat - 1));
        byte responseBid;
        // Every path through this labeled block assigns responseBid before it breaks or reaches
        // the end. -1 means the block does not apply and later rules run. 99 ends the search.
        response: {
            if (GameUtils.containsInt(lastBidFromPartner, new int[]{501, 502})) {
                if (GameUtils.isInRange(biddingLevel, 6, 10)) {
                    if (biddingLevel == 10 && rules.suitLength(handVal, previousSuit) >= 4 && rules.hcp(handVal) <= 8.0F) {
                        if (callSuit == previousSuit) {
                            responseBid = BidCodec.levelOf(rules.bidAt(rules.openingIndex())) >= 3 ? (byte) 97 : lookupCard(0, previousSuit);
                            break response;
                        }
                        // The value starts at 74 and is replaced whenever a candidate bid has a
                        // lower code. The cheapest candidate therefore survives, and it is used
                        // only if its level is 3 or below.
                        byte proposedBid = 74;
                        if (BidCodec.isSuit(earlierBid)) {
                            proposedBid = lookupCard(0, earlierBid);
                        }
                        if (BidCodec.isSuit(ownPreviousBid) && proposedBid > lookupCard(0, ownPreviousBid)) {
                            proposedBid = lookupCard(0, ownPreviousBid);
                        }
                        if (BidCodec.isSuit(ownPreviousBid) && proposedBid > lookupCard(0, callSuit)) {
                            proposedBid = lookupCard(0, callSuit);
                        }
                        if (BidCodec.levelOf(proposedBid) <= 3) {
                            setNote("Cuebid, limit raise or better for partner's suit.");
                            responseBid = proposedBid;
                            break response;
                        }
                    }
                    if (analyzer.suitLength(handVal, previousSuit) >= 4) {
                        byte jumpRaise;
                        // A jump accepted up to level 3 needs the shape test. A four-level jump
                        // needs either 6 points or fewer, or a handScore of 25 or more.
                        if (BidCodec.levelOf(jumpRaise = lookupCard(1, previousSuit)) <= 3 && rules.hasSuitQuality(handVal, previousSuit, 4, 2, 5)) {
                            responseBid = jumpRaise;
                            break response;
                        }
                        if (BidCodec.levelOf(jumpRaise) == 4 && (rules.hcp(handVal) <= 6.0F || minScore(handVal, previousSuit) >= 25)) {
                            responseBid = jumpRaise;
                            break response;
                        }
                        byte simpleRaise;
                        if (BidCodec.levelOf(simpleRaise = lookupCard(0, previousSuit)) == 4 && (rules.hcp(handVal) <= 6.0F || minScore(handVal, previousSuit) >= 25)) {
                            responseBid = simpleRaise;
                            break response;
                        }
                        // The one-step bid in the partner suit is the last resort for a 4-card
                        // fit, capped at level 3.
                        if (BidCodec.levelOf(simpleRaise) <= 3) {
                            responseBid = simpleRaise;
                            break response;
                        }
                    } else {
                        byte simpleRaise;
                        // With exactly 3 cards, the cap is level 2 when isShortSuit holds and
                        // level 3 otherwise.
                        if (rules.suitLength(handVal, previousSuit) == 3 && BidCodec.levelOf(simpleRaise = lookupCard(0, previousSuit)) <= ((rules.suitLength(handVal, previousSuit) <= 1) ? 2 : 3)) {
                            responseBid = simpleRaise;
                            break response;
                        }
                        byte jumpBid;
                        // This needs 7 or more cards with two of A, K, Q, J, a count under 4 in
                        // both shortSuitOf and longSuitOf, and a jump of level 3 or less.
                        if (analyzer.suitLength(handVal, secondCode) >= 7 && analyzer.hasHonors(handVal, secondCode, "AKQJ", 2)
                                && getMinTricks(BidCodec.rightOf(handVal), secondCode) < 4 && getMinTricks(BidCodec.leftOf(handVal), secondCode) < 4
                                && BidCodec.levelOf(jumpBid = lookupCard(1, secondCode)) <= 3) {
                            responseBid = jumpBid;
                            break response;
                        }
                        byte oneLevelBid;
                        if (biddingLevel >= 8 && analyzer.suitLength(handVal, secondCode) >= 5 && analyzer.hasHonors(handVal, secondCode, "AKQ", 1)
                                && BidCodec.isSuit(secondCode) && rules.isLegal(oneLevelBid = BidCodec.makeBid(1, secondCode)) && earlierBid != secondCode && ownPreviousBid != secondCode
                                && callSuit != secondCode) {
                            responseBid = oneLevelBid;
                            break response;
                        }
                        if (biddingLevel >= 8 && rules.isBalanced(handVal, true) && rules.isLegal((byte) 14)) {
                            responseBid = 14;
                            break response;
                        }
                    }
                    if (!rules.isPassAt((int) seat) && rules.hasSuit(handVal, previousSuit, false)) {
                        for (int index = 0; index < responseCandidates.size(); index++) {
                            if (rules.hasSuitQuality(handVal, ((Byte) responseCandidates.get(index)).byteValue(), 5, 3, 6)) {
                                responseBid = lookupCard(0, ((Byte) responseCandidates.get(index)).byteValue());
                                break response;
                            }
                        }
                    }
                    if (biddingLevel >= 8) {
                        byte strongSuit = rules.suitByRank(handVal, 1);
                        // The one-level tries run in order: the strongest suit, then suit 3, then
                        // suit 2, each needing 4 or more cards and a legal bid.
                        if (rules.suitLength(handVal, strongSuit) >= 4 && rules.isLegalAt(BidCodec.makeBid(1, strongSuit), seat)) {
                            responseBid = BidCodec.makeBid(1, strongSuit);
                            break response;
                        }
                        if (rules.suitLength(handVal, (byte) 3) >= 4 && rules.isLegalAt(BidCodec.makeBid(1, (byte) 3), seat)) {
                            responseBid = BidCodec.makeBid(1, (byte) 3);
                            break response;
                        }
                        if (rules.suitLength(handVal, (byte) 2) >= 4 && rules.isLegalAt(BidCodec.makeBid(1, (byte) 2), seat)) {
                            responseBid = BidCodec.makeBid(1, (byte) 2);
                            break response;
                        }
                    }
                    // Within the 6 to 10 band, nothing matched, so this returns 99 rather than -1.
                    // That stops the whole search: none of the later rule sets ever sees this
                    // auction.
                    responseBid = 99;
                    break response;
                }
                if (biddingLevel >= 11) {
                    byte proposedBid;
                    if (!BidCodec.isSuit(previousSuit) && rules.suitLength(handVal, secondCode) >= 5 && BidCodec.isSuit(secondCode) && responseCandidates.contains(secondCode)
                            && BidCodec.levelOf(proposedBid = lookupCard(0, secondCode)) <= 3) {
                        responseBid = proposedBid;
                        break response;
                    }
                    if (analyzer.suitLength(handVal, previousSuit) >= 3) {
                        if (callSuit == previousSuit) {
                            responseBid = BidCodec.levelOf(rules.bidAt(rules.openingIndex())) >= 3 ? (byte) 97 : lookupCard(0, previousSuit);
                            break response;
                        }
                        // The shape tests pair with their own level caps. A six-five shape allows
                        // up to level 2, and a seven-five shape allows up to level 3.
                        if (!BidCodec.isSuit(previousSuit) && BidCodec.isSuit(secondCode) && responseCandidates.contains(secondCode) && (rules.hasSuitQuality(handVal, secondCode,
                                new int[]{6, 5}) && BidCodec.levelOf(lookupCard(0, secondCode)) <= 2
                                || rules.hasSuitQuality(handVal, secondCode, new int[]{7, 5}) && BidCodec.levelOf(lookupCard(0, secondCode)) <= 3)) {
                            // This deliberately yields -1 even though a suit qualifies, so the
                            // decision passes on to the later rule sets instead of being fixed
                            // here.
                            responseBid = -1;
                            break response;
                        }
                        // This follows the same lowest-code selection as the cue bid in the 6 to
                        // 10 band, applied here to hands of 11 or more.
                        byte cueBid = 74;
                        if (BidCodec.isSuit(earlierBid)) {
                            cueBid = lookupCard(0, earlierBid);
                        }
                        if (BidCodec.isSuit(ownPreviousBid) && cueBid > lookupCard(0, ownPreviousBid)) {
                            cueBid = lookupCard(0, ownPreviousBid);
                        }
                        if (BidCodec.isSuit(ownPreviousBid) && cueBid > lookupCard(0, callSuit)) {
                            cueBid = lookupCard(0, callSuit);
                        }
                        if (BidCodec.levelOf(cueBid) <= 3) {
                            setNote("Cuebid, limit raise or better for partner's suit.");
                            responseBid = cueBid;
                            break response;
                        }
                    } else if (analyzer.suitLength(handVal, secondCode) >= 5) {
                        if (callSuit == secondCode && BidCodec.levelOf(rules.bidAt(rules.openingIndex())) >= 3) {
                            responseBid = 97;
                            break response;
                        }
                        if (earlierBid != secondCode && ownPreviousBid != secondCode && callSuit != secondCode && BidCodec.levelOf(lookupCard(0, secondCode)) <= 3) {
                            responseBid = lookupCard(0, secondCode);
                            break response;
                        }
                        if (analyzer.suitLength(this.seat, thirdCode) >= 5) {
                            if (callSuit == thirdCode && BidCodec.levelOf(rules.bidAt(rules.openingIndex())) >= 3) {
                                responseBid = 97;
                                break response;
                            }
                            if (earlierBid != thirdCode && ownPreviousBid != thirdCode && callSuit != thirdCode && BidCodec.levelOf(lookupCard(0, thirdCode)) <= 3) {
                                responseBid = lookupCard(0, thirdCode);
                                break response;
                            }
                        }
                        responseBid = 99;
                        break response;
                    }
                    // This applies to balanced or 4-4-4-1 hands with at most 2 cards in partner's
                    // suit. The bands below differ only in the first hasSuit flag and in the
                    // target bid.
                    if ((rules.isBalanced(handVal, true) || "4-4-4-1".equals(rules.shapeOf(handVal))) && rules.suitLength(handVal, previousSuit) <= 2) {
                        if (GameUtils.isInRange(biddingLevel, 11, 13)) {
                            responseBid = analyzer.hasSuit(handVal, earlierBid, false) && analyzer.hasSuit(handVal, ownPreviousBid, true) && analyzer.hasSuit(handVal, bidAtCurrentSeat, false)
                                    && rules.isLegalAt((byte) 24, seat) ? (byte) 24
                                    : rules.isLegalAt((byte) 14, seat) ? (byte) 14 : (byte) 99;
                            break response;
                        }
                        if (GameUtils.isInRange(biddingLevel, 14, 16)) {
                            responseBid = analyzer.hasSuit(handVal, earlierBid, false) && analyzer.hasSuit(handVal, ownPreviousBid, false) && analyzer.hasSuit(handVal, bidAtCurrentSeat, false)
                                    && rules.isLegalAt((byte) 24, seat) ? (byte) 24
                                    : rules.isLegalAt((byte) 14, seat) ? (byte) 14 : (byte) 99;
                            break response;
                        }
                        // At level 17 or more, 34 is preferred and 24 is the fallback. The lower
                        // bands prefer 24 and fall back to 14.
                        if (biddingLevel >= 17) {
                            responseBid = analyzer.hasSuit(handVal, earlierBid, false) && analyzer.hasSuit(handVal, ownPreviousBid, false) && analyzer.hasSuit(handVal, bidAtCurrentSeat, false)
                                    && rules.isLegalAt((byte) 34, seat) ? (byte) 34
                                    : rules.isLegalAt((byte) 24, seat) ? (byte) 24 : (byte) 99;
                            break response;
                        }
                    }
                }
            } else if (getScore(seat - 1) == 510) {
                if (rules.bidAt(seat - 1) == 14) {
                    if (!rules.isPassAt((int) seat) && biddingLevel >= 8 && rules.hasSuitOfLength(handVal, 4)) {
                        setNote("Stayman.");
                        responseBid = 20;
                        break response;
                    }
                    if (analyzer.isBalanced(handVal, false)) {
                        if (GameUtils.isInRange(biddingLevel, 8, 10)) {
                            responseBid = 24;
                            break response;
                        }
                        if (GameUtils.isInRange(biddingLevel, 11, 14)) {
                            responseBid = 34;
                            break response;
                        }
                    }
                    // Either condition is enough: level 6 or more, or at most 9 points.
                    if (biddingLevel >= 6 || rules.hcp(handVal) <= 9.0F) {
                        byte proposedSuit;
                        // With a 5-card suit, the longer of suits 3 and 2 is considered. Otherwise
                        // longestSuit picks the candidate.
                        if (rules.hasSuitOfLength(handVal, 5)) {
                            proposedSuit = analyzer.longerSuit(handVal, (byte) 3, (byte) 2);
                        } else {
                            proposedSuit = rules.suitByRank(handVal, 1);
                        }
                        if (rules.suitLength(handVal, proposedSuit) >= 5 && rules.pointsIn(handVal, new byte[]{proposedSuit}) >= 3 && getMinTricks(BidCodec.leftOf(handVal), proposedSuit) < 4
                                && getMinTricks(BidCodec.rightOf(handVal), proposedSuit) < 4) {
                            responseBid = proposedSuit == 0 && rules.isLegalAt((byte) 20, seat) ? (byte) 30 : lookupCard(0, proposedSuit);
                            break response;
                        }
                    }
                }
            } else if (lastBidFromPartner == 512) {
                if (!rules.isPassAt((int) seat)) {
                    if (hasStrength(handVal, previousSuit) && rules.hasSuitQuality(handVal, previousSuit, new int[]{2, 2}) && biddingLevel >= 12) {
                        int range;
                        // range is assigned as the left operand of &&, so it is always set before
                        // the isLegal check. That is what lets the later tests reuse it. If the
                        // order of the two operands were swapped, range would not be definitely
                        // assigned and the later tests would not compile.
                        if ((range = computeRange(seat, handVal, !!rules.isBalanced(handVal, true))) >= 12 && rules.isLegalAt((byte) 44, seat)) {
                            setNote("Blackwood (04123).");
                            responseBid = 44;
                            break response;
                        }
                        byte gameBid;
                        // The four-level bid is tried before the five-level bid. The five-level
                        // bid needs range 11 or more and is not limited to a real suit.
                        if (range >= 10 && BidCodec.isSuit(previousSuit) && rules.isLegal(gameBid = BidCodec.makeBid(4, previousSuit))) {
                            responseBid = gameBid;
                            break response;
                        }
                        byte fiveLevelBid;
                        if (range >= 11 && rules.isLegal(fiveLevelBid = BidCodec.makeBid(5, previousSuit))) {
                            responseBid = fiveLevelBid;
                            break response;
                        }
                    } else {
                        // This is read as level 12 or more, or level 10 or more with a rich hand.
                        // It also requires a seven-five shape in secondCode, a suit different from
                        // previousSuit, and no weakness in it.
                        if (rules.hasSuitQuality(handVal, secondCode, new int[]{7, 5}) && (biddingLevel >= 12 || biddingLevel >= 10 && rules.isStrong(handVal, false))
                                && (secondCode != previousSuit) && !isWeakFor(handVal, secondCode)) {
                            responseBid = lookupCard(0, secondCode);
                            break response;
                        }
                        if (hasStrength(handVal, previousSuit) && rules.hasSuitQuality(handVal, previousSuit, new int[]{3, 1}) && biddingLevel >= 6 && !!rules.isBalanced(handVal, true)) {
                            responseBid = lookupCard(0, previousSuit);
                            break response;
                        }
                    }
                } else {
                    byte raise;
                    if (hasStrength(handVal, previousSuit) && rules.hasSuitQuality(handVal, previousSuit, new int[]{3, 1}) && biddingLevel >= 6 && !!rules.isBalanced(handVal, true)
                            && BidCodec.levelOf(raise = lookupCard(0, previousSuit)) <= 4) {
                        responseBid = raise;
                        break response;
                    }
                }
            } else if (lastBidFromPartner == 518) {
                // && binds tighter than ||. A 4-card holding checked with hasSuit(..., false)
                // qualifies, and so does hasSuit(..., true) on its own. Either way, level 7 or
                // more and a legal 34 are still required.
                if ((analyzer.suitLength(handVal, previousSuit) >= 4 && analyzer.hasSuit(handVal, previousSuit, false) || analyzer.hasSuit(handVal, previousSuit, true)) && biddingLevel >= 7
                        && rules.isLegalAt((byte) 34, seat)) {
                    responseBid = 34;
                    break response;
                }
                byte proposedBid;
                if (secondCode != previousSuit && rules.hasSuitQuality(handVal, secondCode, new int[]{5}) && BidCodec.levelOf(proposedBid = lookupCard(0, secondCode)) <= 4) {
                    responseBid = proposedBid;
                    break response;
                }
                byte majorSuit;
                byte majorBid;
                if ((majorSuit = analyzer.longerSuit(handVal, (byte) 3, (byte) 2)) != previousSuit && analyzer.suitLength(handVal, majorSuit) >= 4
                        && BidCodec.levelOf(majorBid = lookupCard(0, majorSuit)) <= 4) {
                    responseBid = majorBid;
                    break response;
                }
                // Suits are scanned from code 3 down to 0, so the highest code with 4 or more
                // cards wins.
                for (byte suit = 3; suit >= 0; suit--) {
                    byte suitBid;
                    if (suit != previousSuit && rules.suitLength(handVal, suit) >= 4 && BidCodec.levelOf(suitBid = lookupCard(0, suit)) <= 4) {
                        responseBid = suitBid;
                        break response;
                    }
                }
                byte fallbackBid;
                if (BidCodec.levelOf(fallbackBid = lookupCard(0, thirdCode)) <= 4) {
                    responseBid = fallbackBid;
                    break response;
                }
            }
            // lastBidFromPartner holds a single value, so 432 can match only when none of the
            // branches above applied.
            if (lastBidFromPartner == 432 && !rules.isPassAt((int) seat)) {
                byte longSuit;
                if (rules.suitLength(handVal, longSuit = rules.suitByRank(handVal, 1)) >= 6 && BidCodec.isSuit(longSuit)) {
                    // Level 4 or less makes the zero-step bid and level 8 or more makes the
                    // one-step bid. Levels 5 to 7 stop at 99.
                    if (biddingLevel <= 4) {
                        responseBid = lookupCard(0, longSuit);
                    } else if (biddingLevel >= 8) {
                        responseBid = lookupCard(1, longSuit);
                    } else {
                        responseBid = 99;
                    }
                } else {
                    responseBid = 99;
                }
            } else {
                responseBid = -1;
            }
        }
        if (responseBid != -1) {
            return responseBid;
        }

        handVal = analyzer.handOf(seat);
        int priorScore = getScore(seat - 1);
        byte overcallBid;
        overcall: {
            if (priorScore == 507 && !rules.isPassAt((int) seat)) {
                // Only a choice equal to the suit bid five seats back produces a bid. Any other
                // chosen suit gives 99 and ends the search.
                if (GameUtils.containsInt(getScore(seat - 5), new int[]{501, 502}) && rules.bidAt(seat - 3) == 99 && biddingLevel <= 5) {
                    byte chosenSuit;
                    overcallBid = (chosenSuit = chooseSuit(handVal, BidCodec.suitOf(rules.bidAt(seat - 5)), BidCodec.suitOf(rules.bidAt(seat - 1)), 7))
                            == BidCodec.suitOf(rules.bidAt(seat - 5)) ? lookupCard(0, chosenSuit) : (byte) 99;
                    break overcall;
                }
                LinkedList overcallCandidates = rules.suitsBid(seat, (byte) 1);
                if (getScore(seat - 3) == 556) {
                    for (int index = 0; index < overcallCandidates.size(); index++) {
                        byte candidateSuit;
                        byte candidateBid = lookupCard(0, candidateSuit = ((Byte) overcallCandidates.get(index)).byteValue());
                        // The required length grows with the level of the bid. A two-level
                        // candidate needs 4 cards, a three-level one needs 5, and a four-level one
                        // needs 6.
                        if (rules.suitLength(handVal, candidateSuit) >= 4 + BidCodec.levelOf(candidateBid) - 2) {
                            overcallBid = candidateBid;
                            break overcall;
                        }
                    }
                }
            }
            byte partnerBidSuit;
            byte gameBid;
            if (priorScore == 509 && BidCodec.isSuit(partnerBidSuit = rules.strainAt(seat - 1)) && rules.hasSuitQuality(handVal, partnerBidSuit, 5, 4, 6)
                    && (rules.hcp(handVal) <= 7.0F || biddingLevel >= 13) && rules.isLegal(gameBid = BidCodec.makeBid(4, partnerBidSuit))) {
                overcallBid = gameBid;
            } else {
                byte raisedSuit;
                byte raise;
                if (getScore(seat - 3) == 569 && rules.sameStrainAt(seat - 1, seat - 3) && BidCodec.isSuit(raisedSuit = BidCodec.suitOf(rules.bidAt(seat - 1)))
                        && rules.hcp(handVal) <= 7.0F && BidCodec.levelOf(raise = lookupCard(0, raisedSuit)) <= 4) {
                    overcallBid = raise;
                } else {
                    if (priorScore == 523) {
                        byte cueSuit = rules.strainAt(seat - 1);
                        // Three ways qualify here: any ace; 2 or more cards in the cue suit with a
                        // solid hand; or 3 or more cards with a two-suited hand.
                        if (rules.countRank(handVal, 'A') > 0 || rules.suitLength(handVal, cueSuit) >= 2 && rules.isStrong(handVal, false)
                                || rules.suitLength(handVal, cueSuit) >= 3 && rules.hasTwoSuits(handVal, 5, 4)) {
                            byte cueRaise = lookupCard(0, cueSuit);
                            if (BidCodec.isSuit(cueSuit) && BidCodec.levelOf(cueRaise) <= 4) {
                                overcallBid = cueRaise;
                                break overcall;
                            }
                        }
                    }
                    if (priorScore == 544 && !rules.isPassAt((int) seat)) {
                        byte fifthBackSuit;
                        byte thirdBackSuit;
                        // The first choice is the suit from five seats back with 2 or more cards.
                        // The next is the suit from three seats back when its length reaches
                        // suitCount. Otherwise the result is 99.
                        overcallBid = rules.suitLength(handVal, fifthBackSuit = rules.strainAt(seat - 5)) >= 2 ? lookupCard(0, fifthBackSuit)
                                : BidCodec.isSuit(thirdBackSuit = rules.strainAt(seat - 3)) && rules.suitLength(handVal, thirdBackSuit) >= getMinTricks(handVal, thirdBackSuit) ? lookupCard(0, thirdBackSuit)
                                : (byte) 99;
                    } else if (getScore(seat - 2) == 10218 && !rules.isPassAt(seat - 1) && !rules.isPassAt((int) seat)) {
                        byte openingSuit = rules.strainAt(seat - 5);
                        if (!rules.isPassAt(seat - 3) && BidCodec.isSuit(openingSuit)) {
                            byte supportBid = lookupCard(0, openingSuit);
                            // 3 or more cards with at most 9 points may support up to level 2. 4
                            // or more cards with at most 8 points may go to level 3.
                            if (rules.suitLength(handVal, openingSuit) >= 3 && rules.hcp(handVal) <= 9.0F && BidCodec.levelOf(supportBid) <= 2) {
                                overcallBid = supportBid;
                                break overcall;
                            }
                            if (rules.suitLength(handVal, openingSuit) >= 4 && rules.hcp(handVal) <= 8.0F && BidCodec.levelOf(supportBid) <= 3) {
                                overcallBid = supportBid;
                                break overcall;
                            }
                        }
                        if (getScore(seat - 3) == 554 && BidCodec.isSuit(openingSuit)) {
                            byte supportBid = lookupCard(0, openingSuit);
                            // Strength allows support up to level 3. Reaching the target of 7
                            // allows it only up to level 2.
                            if (hasStrength(handVal, openingSuit) && BidCodec.levelOf(supportBid) <= 3) {
                                overcallBid = lookupCard(0, openingSuit);
                            } else if (reachesTarget(handVal, openingSuit, 7) && BidCodec.levelOf(supportBid) <= 2) {
                                overcallBid = lookupCard(0, openingSuit);
                            } else {
                                overcallBid = -1;
                            }
                        } else {
                            overcallBid = -1;
                        }
                    } else {
                        overcallBid = -1;
                    }
                }
            }
        }
        if (overcallBid != -1) {
            return overcallBid;
        }

        result = selectCueReply(seat);
        if (result != -1) {
            return result;
        }
        result = chooseSpecialCode(seat);
        if (result != -1) {
            return result;
        }
        result = findOvercallResponse(seat);
        if (result != -1) {
            return result;
        }
        result = getUnusual2NTBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseRebid();
        if (result != -1) {
            return result;
        }
        result = chooseConventionBid(seat);
        if (result != -1) {
            return result;
        }
        result = nextBid(seat);
        if (result != -1) {
            return result;
        }
        result = findSupportResponse(seat);
        if (result != -1) {
            return result;
        }
        result = findRebidBid();
        if (result != -1) {
            return result;
        }
        result = getResponseBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseSlamBid(seat);
        if (result != -1) {
            return result;
        }

        handVal = analyzer.handOf(seat);
        byte rebidResult;
        rebid: {
            if (getScore(seat - 1) == 470) {
                if (!rules.isPassAt((int) seat)) {
                    byte herBid;
                    byte herSuit = BidCodec.suitOf(herBid = rules.bidAt(seat));
                    // A void in that bid ends the search at 99.
                    if ((rules.suitLength(handVal, BidCodec.suitOf(herBid)) == 0)) {
                        rebidResult = 99;
                    } else {
                        byte foundSuit;
                        if ((foundSuit = findSuit(handVal)) != -1) {
                            byte jumpBid;
                            // The jump needs 5 or more cards, at most 8 points, a real suit, and
                            // level 4 or less. Otherwise the zero-step bid in foundSuit is made
                            // with no level cap.
                            rebidResult = rules.suitLength(handVal, foundSuit) >= 5 && rules.hcp(handVal) <= 8.0F && BidCodec.isSuit(foundSuit)
                                    && rules.isLegal(jumpBid = lookupCard(1, foundSuit)) && BidCodec.levelOf(jumpBid) <= 4 ? jumpBid : lookupCard(0, foundSuit);
                        } else {
                            // The scan runs from code 3 down, skipping herSuit, and takes the
                            // first suit with 4 or more cards.
                            for (byte suit = 3; suit >= 0; suit--) {
                                if (analyzer.suitLength(handVal, suit) >= 4 && suit != herSuit) {
                                    rebidResult = lookupCard(0, suit);
                                    break rebid;
                                }
                            }
                            byte sevenCardSuit;
                            // The fallback order is a seven-card suit, then secondCode, then
                            // thirdCode when secondCode is herSuit.
                            rebidResult = (sevenCardSuit = findSuitAt(handVal, 7)) != -1 ? lookupCard(0, sevenCardSuit)
                                    : secondCode != herSuit ? lookupCard(0, secondCode) : lookupCard(0, thirdCode);
                        }
                    }
                } else {
                    byte foundSuit;
                    if ((foundSuit = findSuit(handVal)) != -1) {
                        byte jumpBid;
                        // In this branch, the zero-step bid is capped at level 3. Above that, -1
                        // lets the later rules decide.
                        if (rules.suitLength(handVal, foundSuit) >= 5 && rules.hcp(handVal) <= 8.0F && BidCodec.isSuit(foundSuit)
                                && rules.isLegal(jumpBid = lookupCard(1, foundSuit)) && BidCodec.levelOf(jumpBid) <= 4) {
                            rebidResult = jumpBid;
                        } else {
                            byte simpleBid;
                            if (BidCodec.levelOf(simpleBid = lookupCard(0, foundSuit)) <= 3) {
                                rebidResult = simpleBid;
                            } else {
                                rebidResult = -1;
                            }
                        }
                    } else {
                        rebidResult = -1;
                    }
                }
            } else {
                rebidResult = -1;
            }
        }
        if (rebidResult != -1) {
            return rebidResult;
        }

        result = chooseShortageBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseBid(seat);
        if (result != -1) {
            return result;
        }
        result = selectBid2(seat);
        if (result != -1) {
            return result;
        }
        result = chooseContinuationBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseRelayContinuation(seat);
        if (result != -1) {
            return result;
        }
        result = chooseFourCardSuitBid(seat);
        if (result != -1) {
            return result;
        }
        result = findSlamBid(seat);
        if (result != -1) {
            return result;
        }
        result = chooseOvercall(seat);
        if (result != -1) {
            return result;
        }
        if (suitsWithCards == null && !hasStrength(hand, (byte) 3) && !hasStrength(hand, (byte) 2) && !hasStrength(hand, (byte) 1)) {
            hasStrength(hand, (byte) 0);
        }
        result = selectResponse(seat);
        if (result != -1) {
            return result;
        }

        if (getScore(seat - 1) == 607 && getScore(seat - 3) == 306) {
            byte partnerSuit = BidCodec.suitOf(rules.bidAt(seat - 3));
            // Without opposition, only a shaped raise up to level 2 is allowed. Otherwise the
            // result is 99.
            if (!hasOpposition(hand, (byte) -1)) {
                byte raise;
                if (rules.hasSuitQuality(hand, partnerSuit, 5, 4, 6) && BidCodec.levelOf(raise = lookupCard(0, partnerSuit)) <= 2) {
                    return raise;
                }
                return 99;
            }
            byte jumpRaise;
            // With opposition, 6 or more cards jump up to level 3 and 5 or more cards bid up to
            // level 2. 24 comes last, when it can be bid.
            if (rules.suitLength(hand, partnerSuit) >= 6 && BidCodec.levelOf(jumpRaise = lookupCard(1, partnerSuit)) <= 3) {
                return jumpRaise;
            }
            byte simpleRaise;
            if (rules.suitLength(hand, partnerSuit) >= 5 && BidCodec.levelOf(simpleRaise = lookupCard(0, partnerSuit)) <= 2) {
                return simpleRaise;
            }
            if (rules.isLegal((byte) 24)) {
                return 24;
            }
        }

        // The two branches mirror each other. When matchesRule holds, one-level bids need 4 cards
        // and level 6. Otherwise they need 5 cards and level 8.
        if (analyzer.matchesRule(BidCodec.partnerSuitOf(hand))) {
            byte secondBid;
            if (rules.suitLength(hand, secondCode) >= 4 && biddingLevel >= 6 && rules.isLegal(secondBid = BidCodec.makeBid(1, secondCode))) {
                return secondBid;
            }
            byte thirdBid;
            if (rules.suitLength(hand, thirdCode) >= 4 && biddingLevel >= 6 && rules.isLegal(thirdBid = BidCodec.makeBid(1, thirdCode))) {
                return thirdBid;
            }
            // The three suitCount limits select the shape rule used for the two-level bid. When
            // any limit is reached, a six-four shape at level 11 or more is required instead.
            if (getMinTricks(hand, secondCode) < 5 && getMinTricks(BidCodec.leftOf(hand), secondCode) < 4 && getMinTricks(BidCodec.rightOf(hand), secondCode) < 4) {
                byte jumpBid;
                if (rules.hasSuitQuality(hand, secondCode, 5, 4, 6, 3) && biddingLevel >= 10 && rules.isLegal(jumpBid = BidCodec.makeBid(2, secondCode))) {
                    return jumpBid;
                }
            } else {
                byte jumpBid;
                if (biddingLevel >= 11 && rules.hasSuitQuality(hand, secondCode, new int[]{6, 4}) && rules.isLegal(jumpBid = BidCodec.makeBid(2, secondCode))) {
                    return jumpBid;
                }
            }
            if (getMinTricks(hand, thirdCode) < 5 && getMinTricks(BidCodec.leftOf(hand), thirdCode) < 4 && getMinTricks(BidCodec.rightOf(hand), thirdCode) < 4) {
                byte jumpBid;
                // This indexes suitLengths directly by thirdCode, so thirdCode must be a valid
                // index into that array.
                if (suitLengths[thirdCode] >= 5 && biddingLevel >= 10 && rules.isLegal(jumpBid = BidCodec.makeBid(2, thirdCode))) {
                    return jumpBid;
                }
            } else {
                byte jumpBid;
                if (biddingLevel >= 11 && rules.hasSuitQuality(hand, thirdCode, new int[]{6, 4}) && rules.isLegal(jumpBid = BidCodec.makeBid(2, thirdCode))) {
                    return jumpBid;
                }
            }
            if (GameUtils.isInRange(biddingLevel, 8, 10) && rules.isLegal((byte) 14)) {
                return 14;
            }
        } else {
            byte secondBid;
            if (rules.suitLength(hand, secondCode) >= 5 && biddingLevel >= 8 && rules.isLegal(secondBid = BidCodec.makeBid(1, secondCode))) {
                return secondBid;
            }
            byte thirdBid;
            if (rules.suitLength(hand, thirdCode) >= 5 && biddingLevel >= 8 && rules.isLegal(thirdBid = BidCodec.makeBid(1, thirdCode))) {
                return thirdBid;
            }
            if (getMinTricks(hand, secondCode) < 5 && getMinTricks(BidCodec.leftOf(hand), secondCode) < 4 && getMinTricks(BidCodec.rightOf(hand), secondCode) < 4) {
                byte jumpBid;
                if (biddingLevel >= 11 && rules.hasSuitQuality(hand, secondCode, new int[]{5, 4}) && rules.isLegal(jumpBid = BidCodec.makeBid(2, secondCode))) {
                    return jumpBid;
                }
            } else {
                byte jumpBid;
                if (biddingLevel >= 11 && rules.hasSuitQuality(hand, secondCode, new int[]{6, 4}) && rules.isLegal(jumpBid = BidCodec.makeBid(2, secondCode))) {
                    return jumpBid;
                }
            }
            if (getMinTricks(hand, thirdCode) < 5 && getMinTricks(BidCodec.leftOf(hand), thirdCode) < 4 && getMinTricks(BidCodec.rightOf(hand), thirdCode) < 4) {
                byte jumpBid;
                if (biddingLevel >= 11 && rules.hasSuitQuality(hand, thirdCode, new int[]{5, 4}) && rules.isLegal(jumpBid = BidCodec.makeBid(2, thirdCode))) {
                    return jumpBid;
                }
            } else {
                byte jumpBid;
                if (biddingLevel >= 11 && rules.hasSuitQuality(hand, thirdCode, new int[]{6, 4}) && rules.isLegal(jumpBid = BidCodec.makeBid(2, thirdCode))) {
                    return jumpBid;
                }
            }
        }

        if (rules.isPassAt((int) seat)) {
            // A call at level 3 or above returns 97 in two cases. A no-trump call needs a
            // handScore of 18 or more. A suit call needs 22 or more plus the shape, or a suitCount
            // of 5 or more.
            if (BidCodec.levelOf(rules.bidAt(seat)) >= 3) {
                if (BidCodec.isNoTrump(rules.bidAt(seat))) {
                    if (minScore(hand, (byte) -1) >= 18) {
                        return 97;
                    }
                } else {
                    byte ownBid = rules.strainAt((int) seat);
                    if (minScore(hand, (byte) -1) >= 22 && (rules.hasSuitQuality(hand, ownBid, 4, 3, 5) || getMinTricks(BidCodec.partnerSuitOf(hand), ownBid) >= 5)) {
                        return 97;
                    }
                }
            }
            if (positionFlag == 1) {
                if (rules.isBalanced(hand, true) && biddingLevel >= 15 && biddingLevel <= 18 && rules.hasHonors(hand, BidCodec.suitOf(BidCodec.suitOf(rules.bidAt(rules.openingIndex()))), "AK", 2)
                        && rules.isLegal((byte) 14)) {
                    return 14;
                }
                if (suitLengths[secondCode] >= 5 && biddingLevel >= 8 && biddingLevel <= 16 && rules.hasHonors(hand, letterCode, BidCodec.HONORS, 2) && rules.isLegal(BidCodec.makeBid(1, secondCode))) {
                    return BidCodec.makeBid(1, secondCode);
                }
                if (rules.hasSuitQuality(hand, secondCode, new int[]{5, 3}) && GameUtils.isInRange(biddingLevel, 10, 16) && !isWeakFor(hand, secondCode) && rules.isLegal(BidCodec.makeBid(2, secondCode))) {
                    return BidCodec.makeBid(2, secondCode);
                }
                // After a 12, the level bands are checked in order. Levels 11 to 12 with an honour
                // give 32, levels 6 to 10 give 22, and level 13 or more with 4 cards gives 24.
                if (rules.bidAt(seat - 1) == 12) {
                    if (suitLengths[2] >= 3 && biddingLevel >= 11 && biddingLevel <= 12 && analyzer.hasHonors(hand, 'H', "AKQ", 1)) {
                        return 32;
                    }
                    if (suitLengths[2] >= 3 && biddingLevel >= 6 && biddingLevel <= 10 && analyzer.hasHonors(hand, 'H', "AKQJ", 1)) {
                        return 22;
                    }
                    if (suitLengths[2] >= 4 && biddingLevel >= 13) {
                        return 24;
                    }
                }
            }
        } else if (rules.isPassAt(seat - 1)) {
            rules.bidAt(seat);
            byte preferredSuit;
            if (getScore(seat - 1) == 556 && biddingLevel <= 13 && BidCodec.isSuit(preferredSuit = pickBestSuit(hand, true))) {
                return lookupCard(0, preferredSuit);
            }
        } else if (rules.isPassAt(seat - 2)) {
            // This uses the same thresholds as the block above, 18 for no trump and 22 for a suit,
            // but each 97 is also checked with canBid.
            if (BidCodec.levelOf(rules.bidAt(seat - 2)) >= 3) {
                if (BidCodec.isNoTrump(rules.bidAt(seat - 2))) {
                    if (minScore(hand, (byte) -1) >= 18 && rules.isLegal((byte) 97)) {
                        return 97;
                    }
                } else {
                    byte openerSuit = BidCodec.suitOf(rules.bidAt(seat - 2));
                    if (rules.hasSuitQuality(hand, openerSuit, 4, 2, 5) && minScore(hand, (byte) -1) >= 22 && rules.isLegal((byte) 97)) {
                        return 97;
                    }
                }
            }
        } else {
            rules.isPassAt(seat - 3);
        }
        BidCodec.suitOf(rules.bidAt(seat - 1));
        if (hasOpposition(hand, (byte) -1) || isSuitFlagged(hand)) {
            byte continuation;
            // A four-level continuation whose suit passes isTrumpLevel ends at 99 when the hand is
            // the same and not simple.
            if (BidCodec.isSameHand(hand, rules.ownBid(seat)) && BidCodec.levelOf(continuation = selectContinuation(seat)) == 4 && BidCodec.isTrumpLevel(BidCodec.suitOf(continuation))
                    && !analyzer.isSimpleHand()) {
                return 99;
            }
            byte nextContinuation;
            // The continuation is taken only when it can be bid. For the same hand, it also needs
            // a level below 3, a found suit, or a handScore above 25.
            if ((nextContinuation = selectContinuation(seat)) != -1 && rules.isLegal(nextContinuation)
                    && (!BidCodec.isSameHand(hand, rules.ownBid(seat)) || BidCodec.levelOf(nextContinuation) < 3 || findSuit(hand) != -1 || minScore(hand, (byte) -1) > 25)) {
                return nextContinuation;
            }
        }
        // 99 is the result when no rule set produced a bid.
        return 99;
    }


    private byte chooseBid2() {
        final BidCodec analyzer = rules;
        final BidCodec bidCodec = rules;

        // With seat2 at -1 the method passes at once, before any analysis.
        if (seat2 == -1) {
            return 99;
        }

        byte n = analyzer.currentIndex();
        byte v = rules.handOf(n);
        rules.currentSeat();
        BidCodec.suitOf(rules.currentSeat());

        LinkedList originalList = rules.suitsBid(n, (byte) 1);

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

            byte nextSuit = rules.handOf(n);
            byte candidateSuit = rules.suitByRank(nextSuit, 1);
            byte bid = -1;

            if (GameUtils.isInRange(rules.hcp(nextSuit), 8, 10)
                    && (rules.hasHonors(nextSuit, candidateSuit, BidCodec.HONORS, 3) || rules.hasHonors(nextSuit, candidateSuit, "AKQ", 2))) {
                // If the length is none of 6, 7 or 8, bid stays -1 and is still handed to isLegal.
                if (rules.suitLength(nextSuit, candidateSuit) == 6) {
                    bid = bidCodec.makeBid(2, candidateSuit);
                } else if (rules.suitLength(seat, candidateSuit) == 7) {
                    bid = bidCodec.makeBid(3, candidateSuit);
                } else if (rules.suitLength(seat, candidateSuit) == 8) {
                    bid = bidCodec.makeBid(4, candidateSuit);
                }

                if (rules.isLegalAt(bid, n)) {
                    // ensure this bid is higher
                    if (BidCodec.jumpOver(rules.bidAt(n), bid) > 0) {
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
                byte levelBid = lookupCard(0, suitBid);
                if (biddingLevel >= 10 || BidCodec.levelOf(levelBid) == 1) {
                    return levelBid;
                }
            }

            if (GameUtils.isInRange(biddingLevel, 15, 18) && rules.isBalanced(v, true)
                    && analyzer.hasStrength(v, commonSuits(bidCodec.highestSuit(v)), false)) {
                return 14;
            }

            if (biddingLevel >= 17) {
                return 97;
            }
        } else {
            // Because && binds tighter than ||, this holds either when the first code matches and
            // this seat's bid is 14, or when the whole second chain holds.
            if (GameUtils.containsInt(getScore((int) n), new int[]{203, 221, 2204}) && rules.bidAt(n) == 14
                    || GameUtils.containsInt(getScore(n - 2), new int[]{203, 221, 2204}) && rules.bidAt(n - 2) == 14
                    && rules.bidAt(n - 1) == 99 && rules.bidAt(n) == 99) {

                // A pattern of 0, 3 or 4 goes to chooseOpening; 1 or 2 goes to the Landry
                // handling, which otherwise passes.
                if (GameUtils.containsInt(patterns[BidCodec.partnershipOf(v)], new int[]{0, 4})) {
                    return chooseOpening(n);
                }

                if (GameUtils.containsInt(patterns[BidCodec.partnershipOf(v)], new int[]{1, 2})) {
                    byte hand = rules.handOf(n);

                    // landry
                    if (biddingLevel >= 10) {
                        if (rules.hasSuitQuality(hand, 5, 4)) {
                            setNote("Landry: 10+ HCP, at least 5-4 in major.");
                            return 20;
                        }

                        byte rank = rules.suitByRank(hand, 1);

                        // Shapes are tried longest first, so the first match decides between a
                        // jump and a plain bid.
                        if (rules.hasSuitQuality(hand, rank, 7, 5, 8)) {
                            return lookupCard(1, rank);
                        }
                        if (rules.hasSuitQuality(hand, rank, 6, 4, 7) && rank != 0) {
                            return lookupCard(0, rank);
                        }
                        if (rules.hasSuitQuality(hand, rank, new int[]{5, 5}) && !rules.hasVoid(hand)
                                && !analyzer.hasSingleton(hand) && rank != 0) {
                            return lookupCard(0, rank);
                        }
                        // With 16 or more and no fitting shape, 97 is returned instead of a pass.
                        if (biddingLevel >= 16) {
                            return 97;
                        }
                    }

                    // pass
                    return 99;
                }

                if (patterns[BidCodec.partnershipOf(v)] == 3) {
                    return chooseOpening(n);
                }
            } else if (rules.bidAt(n) == 14 && rules.hasBidAt(n - 2)) {

                byte eastBid = BidCodec.suitOf(rules.bidAt(n - 2));
                byte bid;

                if ((bid = getCompetitiveBid(n)) != -1) {
                    return bid;
                }

                // The same test applies whether preferredSuit ranks above or below eastBid; a
                // preferredSuit that is not a suit needs 12 or more and a 6-4 shape.
                if (secondCode != eastBid) {
                    if (BidCodec.isSuit(secondCode) && secondCode > eastBid) {
                        if (biddingLevel >= 10 && rules.hasSuitQuality(v, secondCode, 5, 5, 6, 3, 7, 1, 8)) {
                            return lookupCard(0, secondCode);
                        }
                    } else if (BidCodec.isSuit(secondCode) && secondCode < eastBid) {
                        if (biddingLevel >= 10 && rules.hasSuitQuality(v, secondCode, 5, 5, 6, 3, 7, 1, 8)) {
                            return lookupCard(0, secondCode);
                        }
                    } else if (biddingLevel >= 12 && rules.hasSuitQuality(v, secondCode, new int[]{6, 4})) {
                        return lookupCard(0, secondCode);
                    }
                }
            }
        }

        byte bid;

        if (GameUtils.containsInt(getScore((int) n), new int[]{318, 1301, 3305}) && (bid = getCompetitiveBid(n)) != -1) {
            return bid;
        }

        byte rank = rules.suitByRank(v, 1);
        byte newSeat;

        if (BidCodec.levelOf(newSeat = lookupCard(0, rank)) == 2) {
            if (biddingLevel >= 10 && rules.hasSuitQuality(v, rank, 5, 5, 6, 4, 7) && originalList.contains(rank)) {
            }
        } else if (BidCodec.levelOf(newSeat) == 3) {
            // At level three an 8+ card suit with honors keeps the level when distribution is 4.0
            // or more, and goes one level higher otherwise.
            if (rules.suitLength(v, rank) >= 8 && rules.hasHonors(v, rank, BidCodec.HONORS, 5)) {
                if (rules.distributionPoints(v, -1) >= 4.0F) {
                    return newSeat;
                }
                return lookupCard(1, rank);
            }
        } else if (BidCodec.levelOf(newSeat) == 4 && rules.suitLength(v, rank) >= 8
                && rules.hasHonors(v, rank, BidCodec.HONORS, 5) && rules.distributionPoints(v, -1) <= 4.0F) {
            return newSeat;
        }

        return 99;
    }


	/**
	 * Picks a bid code for the call at index opening. Some lookups read opening and others opening
	 * - 1. The rule blocks are tried in order and the first return wins. The result is -1 for an
	 * illegal opening, or when nothing in the 510 branch applies.
	 */
	private byte chooseBid(byte opening) {
        final BidCodec handAnalyzer = rules;
		byte currentCode = rules.handOf(opening);
		BidCodec.noteSuit(currentCode);
		byte currentLevel = rules.bidAt(opening - 1);
		byte currentSuit = BidCodec.suitOf(currentLevel);
		int volume = getScore(opening);
		byte partnerSuit = rules.bidAt(opening);
		byte partnerCode = BidCodec.suitOf(partnerSuit);

		// An illegal opening ends the method with -1 before any rule is tried, even though the
		// values above are already computed.
		if (!rules.isOpeningAt(opening - 1)) {
			return -1;
		}
		// If none of the returns in this block fires, control falls through to the volume tests
		// below.
		if (currentLevel == 14 && BidCodec.isLevel(2, partnerSuit)) {

			if (getMinTricks(BidCodec.partnerOf(currentCode), partnerCode) >= 4) {
				if (biddingLevel >= 21 - getScore(BidCodec.noteSuit(currentCode))) {
					if (BidCodec.isMinorSuit(partnerCode)) {
						if (rules.hasTwoSuits(currentCode, 4, 4)) {
							return 97;
						}
					}
					if (BidCodec.isMajorSuit(partnerCode)) {
						if (rules.suitLength(currentCode, BidCodec.codeOf(partnerCode)) >= 4) {
							if (handAnalyzer.hasHonors(currentCode, 4)) {
								return 97;
							}
						}
					}
				}
			}

			// Only the first candidate that matches the shape counts, because every path inside
			// that match returns. The list order decides the result.
			LinkedList<Byte> mejors = rules.suitsBid(opening, (byte) 1);

			for (int i = 0; i < mejors.size(); i++) {

				// Once the shape matches, a bid is always returned: the three-level bid, the
				// two-level bid if allowed, or 99.
				if (rules.hasSuitQuality(currentCode, mejors.get(i), 5, 2, 6)) {
					if (hasLonger(currentCode, mejors.get(i))) {
						return BidCodec.makeBid(3, mejors.get(i));
					}
					if (!(rules.suitLength(currentCode, mejors.get(i)) <= 1) && !hasSupport(currentCode, mejors.get(i))) {
						return (byte) 99;
					}
					byte bid;
					if (rules.isLegal(bid = BidCodec.makeBid(2, mejors.get(i)))) {
						return bid;
					}
					return (byte) 99;
				}
			}

			if (rules.isStrong(currentCode, false)) {

				byte levelBid;
				if ((levelBid = chooseLevelBid(opening)) != -1) {
					return levelBid;
				}

				if (allowsBid(currentCode, (byte) -1, 24)
						&& rules.isLegal((byte) 24)) {

					if (rules.hasStopper(currentCode, partnerCode, false)
							|| !isWeakFor(currentCode, partnerCode)) {
						return (byte) 24;
					}
				}
			}
		}
		// This block always returns, ending with 99, so the 512 and 510 tests only see other
		// volumes.
		if (GameUtils.containsInt(volume, new int[]{501, 502})) {

			if (BidCodec.isMajorSuit(currentSuit)) {
				if (hasStrength(currentCode, currentSuit)) {
					// The order matters. Levels 11 to 12 go first, then the special tests for 10
					// and 9. The 6 to 10 range only gets the levels those tests let through.
					if (GameUtils.isInRange(biddingLevel, 11, 12)) {
						return BidCodec.makeBid(3, currentSuit);
					} else if (biddingLevel == 10 &&
							(rules.hcp(currentCode) <= 8.0F || GameUtils.isInRange(biddingLevel +
									rules.distributionPoints(currentCode, currentSuit), 11, 12))) {
						return BidCodec.makeBid(3, currentSuit);
					} else if (biddingLevel == 9 && rules.suitLength(currentCode, currentSuit) >= 4 &&
							rules.hcp(currentCode) <= 7.0F) {
						return BidCodec.makeBid(3, currentSuit);
					} else if (GameUtils.isInRange(biddingLevel, 6, 10)) {
						byte raised;
						if (rules.isLegalAt(raised = BidCodec.makeBid(2, currentSuit), opening)) {
							return raised;
						} else {
							return BidCodec.makeBid(3, currentSuit);
						}
					} else if (biddingLevel >= 13) {
						setNote("!Cuebid.");
						return lookupCard(0, partnerCode);
					}
				}
			}
			LinkedList<Byte> major = rules.suitsBid(opening, (byte) 5);
			for (int i = 0; i < major.size(); i++) {
				byte code = major.get(i);
				byte bid;
				// A one-rank bid needs level 6 or more, and a bid of two or more ranks needs 11 or
				// more.
				if (BidCodec.levelOf(bid = lookupCard(0, code)) == 1 && biddingLevel >= 6) {
					// In this one case four cards are enough instead of five.
					if (currentLevel == 10 && partnerSuit == 11) {
						if (rules.suitLength(currentCode, code) >= 4)
							return bid;
					} else {
						if (rules.suitLength(currentCode, code) >= 5 &&
								rules.suitLength(currentCode, code) >= 5)
							return bid;
					}
				} else if (BidCodec.levelOf(bid) >= 2 && biddingLevel >= 11) {
					if (rules.suitLength(currentCode, code) >= 5)
						return bid;
				}
			}

			if (rules.isStrong(currentCode, false) && (rules.hasStopper(currentCode, partnerCode,
							true) || rules.hasSuitQuality(currentCode, partnerCode, new int[]{3, 2}))) {
				// The ranges overlap at 10. There, code 14 wins only if it is safe; otherwise 24
				// is returned.
				if (GameUtils.isInRange(biddingLevel, 7, 10) && rules.isLegalAt((byte) 14, opening)) {
					return (byte) 14;
				}
				if (GameUtils.isInRange(biddingLevel, 10, 12)) {
					return (byte) 24;
				}
				// Every level from 13 up returns 34.
				if (GameUtils.isInRange(biddingLevel, 13, 16)) {
					return (byte) 34;
				}
				if (biddingLevel >= 17) {
					return (byte) 34;
				}
			}

			major = rules.suitsBid(opening, (byte) 2);
			for (int i = 0; i < major.size(); i++) {
				byte code = major.get(i);
				if (rules.suitLength(currentCode, code) >= 5) {
					byte bid;
					if (BidCodec.levelOf(bid = lookupCard(0, code)) == 1 && biddingLevel >= 6) {
						return bid;
					} else if (BidCodec.levelOf(bid) >= 2) {
						if (biddingLevel >= 11) {
							return bid;
						} else if (biddingLevel == 10 && rules.hcp(currentCode) <= 7.0F) {
							return bid;
						}
					}
				}
			}
			if (BidCodec.isMinorSuit(currentSuit) && hasStrength(currentCode, currentSuit)) {
				if (GameUtils.isInRange(biddingLevel, 6, 10)) {
					byte raised;
					if (rules.isLegalAt(raised = BidCodec.makeBid(2, currentSuit), opening)) {
						return raised;
					} else {
						return BidCodec.makeBid(3, currentSuit);
					}
				} else if (GameUtils.isInRange(biddingLevel, 11, 12)) {
					return BidCodec.makeBid(3, currentSuit);
				} else if (biddingLevel >= 13) {
					setNote("!Cuebid.");
					return lookupCard(0, partnerCode);
				}
			}
			// Same level ladder as above, reached when the strong-hand test did not apply.
			if (BidCodec.isOpenable(partnerCode) && rules.suitLength(currentCode, partnerCode) >= 5
					&& rules.hasStopper(currentCode, partnerCode, false) &&
					rules.suitLength(currentCode, currentSuit) > 0) {

				if (GameUtils.isInRange(biddingLevel, 7, 10) && rules.isLegalAt((byte) 14, opening)) {
					return (byte) 14;
				}
				if (GameUtils.isInRange(biddingLevel, 10, 12)) {
					return (byte) 24;
				}
				if (GameUtils.isInRange(biddingLevel, 13, 16)) {
					return (byte) 34;
				}
				if (biddingLevel >= 17) {
					return (byte) 34;
				}
			}
			return (byte) 99;
		}
		if (volume == 512) {

			if (BidCodec.isMajorSuit(currentSuit)) {
				if (hasStrength(currentCode, currentSuit)) {
					byte raised;
					// The 44 test runs before the other raises and needs 44 to be allowed.
					if (isGrandSlam(currentCode, currentSuit) && rules.isLegal((byte) 44)) {
						setNote("Blackwoord (04123");
						return (byte) 44;

					} else if (biddingLevel >= 13 || hasLonger(currentCode, currentSuit)) {
						// The cuebid is used only while its code is below the four-level raise.
						// Otherwise the raise itself is returned.
						if (lookupCard(0, partnerCode) < BidCodec.makeBid(4, currentSuit)) {
							setNote("!Cuebid.");
							return lookupCard(0, partnerCode);
						} else {
							return BidCodec.makeBid(4, currentSuit);
						}
					} else if (biddingLevel >= 5 && rules.isLegal(raised = BidCodec.makeBid(3, currentSuit))) {
						return raised;
					}
				}
			}

			LinkedList<Byte> major = rules.suitsBid(opening, (byte) 1);

			for (int i = 0; i < major.size(); i++) {
				byte code = major.get(i);
				byte bid;
				// Two-rank bids need level 11 or more; three-rank bids need 13 or more and a
				// stricter shape.
				if (BidCodec.levelOf(bid = lookupCard(0, code)) == 2 && biddingLevel >= 11
						&& rules.hasSuitQuality(currentCode, code, 5, 5, 6, 3)) {
					return bid;
				}
				if (BidCodec.levelOf(bid) == 3 && biddingLevel >= 13
						&& rules.hasSuitQuality(currentCode, code, 5, 6, 6, 4)) {
					return bid;
				}
			}
			if (rules.isStrong(currentCode, false)) {
				if (rules.hasStopper(currentCode, partnerCode, true)) {

					// Levels outside 10 to 16, or a disallowed bid, fall through to the minor-suit
					// test.
					if (GameUtils.isInRange(biddingLevel, 10, 12)) {
						if (rules.isLegal((byte) 24)) {
							return (byte) 24;
						}
					} else if (GameUtils.isInRange(biddingLevel, 13, 16)) {
						if (rules.isLegal((byte) 34)) {
							return (byte) 34;
						}
					}
				}
			}
			if (BidCodec.isMinorSuit(currentSuit)) {
				if (hasStrength(currentCode, currentSuit)) {
					byte bid;
					if (BidCodec.levelOf(bid = lookupCard(0, currentSuit)) == 2 && biddingLevel >= 6) {
						return bid;
					} else if (BidCodec.levelOf(bid) == 3 && biddingLevel >= 10) {
						return bid;
					}
				}
			}
			// The 512 block always returns, ending with 99.
			return (byte) 99;
		}
		if (volume == 510 && partnerSuit == 14) {

			// From here on the dealer seat's hand is read in place of the hand at opening.
			if (getScore(opening - 1) == 222) {

				byte seat = rules.dealer;
				byte declared = rules.seatAt(seat);
				byte declaredLevel = rules.bidAt(seat - 1);
				byte declaredSuit = BidCodec.suitOf(declaredLevel);

				byte code = -1;
				int score = 0;

				// Overwrites the volume from the start. The 222, 221 and 224 tests below use this
				// new value.
				volume = getScore(seat - 1);

				LinkedList<Byte> minor = rules.suitsBid(seat, (byte) 2);

				if (!rules.isAllPass((int) seat)) {
					if (volume == 222) {
						if (biddingLevel >= 16) {
							// The first loop tries the jump bid, bidAt(1, ...). Only if no
							// candidate qualifies does the second loop try bidAt(0, ...).
							for (int i = 0; i < minor.size(); i++) {
								code = minor.get(i);
								if (rules.hasSuitQuality(declared, code, new int[]{6, 5})
										|| rules.suitLength(declared, code) >= 5 && rules.hasSuitQuality(declared, declaredSuit, 3, 3, 4, 2)
										|| rules.suitLength(declared, code) >= 5 && rules.isStrong(declared, true)) {
									return lookupCard(1, code);
								}
							}
							for (int i = 0; i < minor.size(); i++) {
								code = minor.get(i);
								// When declaredSuit is 3, suit 2 needs five cards instead of four.
								if (declaredSuit == 3 && code == 2) {
									if (rules.suitLength(declared, code) >= 5) {
										return lookupCard(0, code);
									}
								} else {
									if (rules.suitLength(declared, code) >= 4) {
										return lookupCard(0, code);
									}
								}
							}
							if (secondCode == declaredSuit || (declaredSuit == 3 && secondCode == 2)) {
								byte target = BidCodec.isMajorSuit(secondCode)
										? rules.longerSuit(declared, (byte) 0, (byte) 1)
										: BidCodec.suitOf(secondCode);
								return lookupCard(0, target);
							}
						}
						if (BidCodec.isMajorSuit(declaredSuit) && rules.suitLength(declared, declaredSuit) >= 4) {
							// Together with the test below that biddingLevel is at least 8, the
							// effective range is 8 to 10.
							if (GameUtils.isInRange(biddingLevel, 6, 10)
									&& rules.hasSuitQuality(declared, declaredSuit, 4, 2, 5)
									&& rules.hcp(declared) <= 7.0F
									&& handAnalyzer.voidSuit(declared) == -1 && biddingLevel >= 8
									&& !handAnalyzer.hasSingleton(declared)) {
								return BidCodec.makeBid(4, declaredSuit);
							}
							if (GameUtils.isInRange(biddingLevel, 6, 9)) {
								return BidCodec.makeBid(2, declaredSuit);
							}
							if (GameUtils.isInRange(biddingLevel, 10, 12)) {
								// Levels 11 and 12 already return here. The splinter test below
								// can therefore only fire at 13 to 15.
								return BidCodec.makeBid(3, declaredSuit);
							}
							if (GameUtils.isInRange(biddingLevel, 11, 15)) {
								code = rules.suitByRank(seat, 4);
								if (rules.suitLength(declared, code) <= 1) {
									setNote("Splinter show shortage.");
									return lookupCard(2, code);
								}
							}

							// Effectively 13 to 15, for the same reason.
							if (GameUtils.isInRange(biddingLevel, 12, 15)) {
								setNote("4 cards support for partner suit, no shortage.");
								return (byte) 34;
							}
						}

						// Leaving this block falls back to the no-trump or pass choice below.
						suitChoice:
						{
							if (biddingLevel >= 6) {
								if (rules.shapeOf(declared).equals("4-3-3-3")) {
									if (secondCode == 2 && declaredSuit == 3
											|| biddingLevel <= 9 && secondCode != declaredSuit
											&& (declaredSuit > secondCode || secondCode == 1
											&& handAnalyzer.pointsIn(declared, new byte[]{secondCode}) <= 1)) {
										break suitChoice;
									}
									code = secondCode;
								} else if (rules.shapeOf(declared).equals("4-4-4-1")) {
									for (int i = 1; i < 4; i++) {
										// Visits the other three suits, starting above
										// declaredSuit and wrapping. For declaredSuit 2 the order
										// is 3, 0, 1.
										byte suit = (byte) ((declaredSuit + i) % 4);
										if (rules.suitLength(declared, suit) >= 4
												&& (biddingLevel >= 9 || BidCodec.levelOf(lookupCard(0, suit)) != 2)
												&& (declaredSuit != 3 || suit != 2)) {
											code = suit;
											break;
										}
									}
									if (code == -1) {
										if (rules.suitLength(declared, declaredSuit) >= 4) {
										}
										break suitChoice;
									}
								} else if (rules.suitLength(declared, secondCode)
										== rules.suitLength(declared, thirdCode)) {
									if (rules.suitLength(declared, secondCode) >= 5) {
										if (secondCode == declaredSuit) {
											code = thirdCode;
										} else if (thirdCode == declaredSuit) {
											code = secondCode;
										} else {
											// With five or more in both and neither being
											// declaredSuit, the higher suit code is taken.
											code = secondCode > thirdCode ? secondCode : thirdCode;
										}
									} else {
										// Otherwise declaredSuit is avoided and the suit with the
										// lower bid code is taken.
										code = secondCode == declaredSuit
												? thirdCode
												: thirdCode == declaredSuit
												? secondCode
												: lookupCard(0, secondCode) < lookupCard(0, thirdCode)
												? secondCode
												: thirdCode;
										// Suit 2 over declaredSuit 3 is swapped for the other
										// suit.
										if (code == 2 && declaredSuit == 3) {
											code = secondCode == code ? thirdCode : secondCode;
										}
									}
								} else if (rules.suitLength(declared, thirdCode) >= 4) {
									if (secondCode != declaredSuit) {
										byte bid = lookupCard(0, secondCode);

										// A one-rank bid is made at any level. Longer ones need 13
										// or more.
										if (biddingLevel >= 13 || BidCodec.levelOf(bid) == 1) {
											return bid;
										}
									}
									for (int i = 1; i < 4; i++) {
										byte suit = (byte) ((declaredSuit + i) % 4);
										if (rules.suitLength(seat, suit) >= 4
												&& (biddingLevel >= 9 || BidCodec.levelOf(lookupCard(0, suit)) != 2)
												&& (declaredSuit != 3 || suit != 2 || rules.suitLength(seat, (byte) 2) >= 5)) {
											code = suit;
											break;
										}
									}
									if (code == -1) {
										if (rules.suitLength(seat, declaredSuit) >= 4) {
										}
										break suitChoice;
									}
								} else if (secondCode == declaredSuit) {
									// Above 15 this falls through to the general choice below.
									if (biddingLevel <= 9) {
										return BidCodec.makeBid(2, declaredSuit);
									} else if (biddingLevel <= 12) {
										return BidCodec.makeBid(3, declaredSuit);
									} else if (biddingLevel <= 15) {
										return BidCodec.makeBid(4, declaredSuit);
									}
								} else {
									code = secondCode;
								}
								if (code == declaredSuit) {
									if (biddingLevel >= 6 && biddingLevel <= 9) {
										return BidCodec.makeBid(2, declaredSuit);
									} else if (biddingLevel >= 10 && biddingLevel <= 12) {
										return BidCodec.makeBid(3, declaredSuit);
									}
								}
								// A two-rank bid needs level 9 or more. Lower than that, control
								// reaches the no-trump or pass choice.
								if (biddingLevel >= 9 || BidCodec.levelOf(lookupCard(0, code)) != 2) {
									return lookupCard(0, code);
								}
							}
						}
						// Level 12 with a strong hand gives 24, since the first range includes 12.
						// Levels 10 to 12 without a strong hand give 99. Levels 6 to 9 give 14
						// whatever the strength.
						return biddingLevel >= 10 && biddingLevel <= 12 && rules.isStrong(seat, false) ? (byte) 24
								: biddingLevel >= 12 && biddingLevel <= 15 && rules.isStrong(seat, false) ? (byte) 34
								: biddingLevel >= 6 && biddingLevel <= 9 ? (byte) 14
								: (byte) 99;
					} else if (volume == 221 && declaredLevel == 14) {

						if (levels[BidCodec.partnershipOf(declared)] == 2) {
							if (rules.isStrong(declared, false)
									|| handAnalyzer.hasStopper(declared, false)
									&& !handAnalyzer.isFlat(declared)) {

								// Thresholds run from highest to lowest. At 20 to 21 with five or
								// more cards in secondCode nothing returns here, and control falls
								// through to the tests below.
								if (biddingLevel >= 25) {
									return (byte) 74;
								} else if (biddingLevel >= 22) {
									return (byte) 64;
								} else if (biddingLevel >= 20) {
									if (rules.suitLength(seat, secondCode) < 5) {
										setNote("Two-way Baron.");
										return (byte) 23;
									}
								} else if (biddingLevel >= 13) {
									if ("4-3-3-3".equals(rules.shapeOf(declared)) ||
											!handAnalyzer.isFlat(declared)) {
										return (byte) 34;
									}
								}
							}
							if (GameUtils.isInRange(biddingLevel, 11, 12) && !handAnalyzer.isFlat(declared)) {
								setNote("Two-way Baron.");
								return (byte) 23;
							} else if (biddingLevel >= 16 && rules.pointsIn(seat, new byte[]{secondCode}) >= 7
									&& rules.suitLength(seat, secondCode) >= 6
									&& rules.hasSolidSuit(seat)) {
								return BidCodec.makeBid(3, secondCode);
							} else if (biddingLevel >= 15 && rules.pointsIn(seat, new byte[]{secondCode}) >= 7
									&& rules.suitLength(seat, secondCode) >= 7) {
								return BidCodec.makeBid(3, secondCode);
							} else if (biddingLevel >= 12 && biddingLevel <= 15 && BidCodec.isMajorSuit(secondCode)
									&& rules.suitLength(seat, secondCode) >= 6) {
								return BidCodec.makeBid(4, secondCode);
							} else if (biddingLevel >= 6 && biddingLevel <= 10 && BidCodec.isMinorSuit(secondCode)
									&& rules.suitLength(seat, secondCode) >= 6
									&& rules.hasHonors(seat, secondCode, "AKQJ", 2)) {
								setNote("Minor transfer.");
								return (byte) 24;
							}
							// Code 20 applies at level 10 or lower for any of three shapes. The
							// first is five and four cards in two majors. The second is four or
							// more in each of suits 1, 2 and 3. The third is six or more in suit 0
							// with exactly four in suit 2 or suit 3.
							if (biddingLevel <= 10 &&
									(BidCodec.isMajorSuit(secondCode) && BidCodec.isMajorSuit(thirdCode)
											&& rules.suitLength(seat, secondCode) >= 5
											&& rules.suitLength(seat, thirdCode) >= 4
											|| rules.suitLength(seat, (byte) 1) >= 4
											&& rules.suitLength(seat, (byte) 2) >= 4
											&& rules.suitLength(seat, (byte) 3) >= 4
											|| rules.suitLength(seat, (byte) 0) >= 6
											&& (rules.suitLength(seat, (byte) 2) == 4
											|| rules.suitLength(seat, (byte) 3) == 4))) {
								setNote("Stayman.");
								return (byte) 20;
							} else if (biddingLevel >= 11 && rules.hasSuitQuality(declared, (byte) 2, new int[]{5})
									|| biddingLevel <= 10 && rules.hasSuitQuality(declared, (byte) 2, 5, 3, 6)) {
								setNote("Transfer.");
								return (byte) 21;
							} else if (biddingLevel >= 11 && rules.hasSuitQuality(declared, (byte) 3, new int[]{5})
									|| biddingLevel <= 10 && rules.hasSuitQuality(declared, (byte) 3, 5, 3, 6)) {
								setNote("Transfer.");
								return (byte) 22;
							} else if (biddingLevel >= 11
									&& (rules.suitLength(seat, (byte) 2) == 4
									|| rules.suitLength(seat, (byte) 3) == 4)) {
								setNote("Stayman.");
								return (byte) 20;
							} else {
								// Only at level 13 or more does a hand matching none of the rules
								// get 34. Below that it gets 99.
								return biddingLevel >= 13 ? (byte) 34 : (byte) 99;
							}
						} else if (levels[BidCodec.partnershipOf(declared)] == 1) {
							if (GameUtils.isInRange(biddingLevel, 0, 10)) {
								if (secondCode != 0 && rules.suitLength(declared, secondCode) >= 5
										&& rules.suitLength(declared, thirdCode) <= 3) {
									return BidCodec.makeBid(2, secondCode);
								}
								if (!rules.hasTwoSuits(declared, 5, 4) &&
										(!handAnalyzer.hasGoodSuit(declared)
												|| !rules.hasHonors(declared, (byte) 0, "AK", 1))
										&& rules.suitLength(declared, (byte) 0) < 6) {
									return (byte) 99;
								}
								setNote("Staymen.");
								return (byte) 20;
							} else if (GameUtils.isInRange(biddingLevel, 11, 12)) {
								if (rules.hasSuitQuality(declared, secondCode, new int[]{6, 5})
										&& BidCodec.isMajorSuit(secondCode) && rules.hcp(declared) <= 7.0F) {
									return BidCodec.makeBid(4, secondCode);
								} else if (handAnalyzer.isFlat(declared)) {
									setNote("Staymen.");
									return (byte) 20;
								}
								return (byte) 24;
							} else {
								if (rules.hasSuitOfLength(declared, 6)) {
									setNote("Staymen.");
									return (byte) 20;
								}
								if (rules.isStrong(declared, false)) {

									if (biddingLevel >= 25) {
										return (byte) 74;
									} else if (GameUtils.isInRange(biddingLevel, 22, 24)) {
										return (byte) 64;
									} else if (GameUtils.isInRange(biddingLevel, 20, 21)) {
										return (byte) 44;
									} else if (GameUtils.isInRange(biddingLevel, 13, 19)) {
										return (byte) 34;
									}
								}
								if (handAnalyzer.isFlat(declared) && BidCodec.isMinorSuit(secondCode)) {
									setNote("Staymen.");
									return (byte) 20;
								} else {
									return rules.suitLength(declared, secondCode) >= 5 && BidCodec.isMajorSuit(secondCode)
											? BidCodec.makeBid(3, secondCode) :
											rules.suitLength(declared, secondCode) >= 6 && BidCodec.isMinorSuit(secondCode)
													&& rules.hcp(declared) <= 6.0f
													? BidCodec.makeBid(3, secondCode) :
													(byte) 34;
								}
							}
						}
					} else if (volume == 221 && declaredLevel == 24) {
						// At level 3 or lower the answer is always 99, whatever the hand.
						if (biddingLevel <= 3) {
							return (byte) 99;
						} else if (levels[BidCodec.partnershipOf(declared)] == 2) {
							if (rules.suitLength(declared, secondCode) >= 6 &&
									rules.hasHonors(declared, secondCode,
											"AKQ", 2) && biddingLevel >= 10) {
								return BidCodec.makeBid(4, secondCode);
							} else if (rules.hasSuitOfLength(declared, 6)) {
								setNote("Stayman.");
								return (byte) 30;
							} else if (rules.suitLength(declared, (byte) 2) >= 5) {
								setNote("Red suit transfer.");
								return (byte) 31;
							} else if (rules.suitLength(declared, (byte) 3) >= 5) {
								setNote("Red suit transfer.");
								return (byte) 32;
							} else if (biddingLevel >= 4 && biddingLevel <= 10) {
								return (byte) 34;
							} else if (biddingLevel >= 11 && biddingLevel <= 12) {
								setNote("Baron.");
								return (byte) 33;
							} else if (biddingLevel >= 13 && biddingLevel <= 14) {
								return (byte) 64;
							} else if (biddingLevel >= 15 && biddingLevel <= 16) {
								setNote("Baron.");
								return (byte) 33;
							} else {
								return (byte) 74;
							}
						} else if (levels[BidCodec.partnershipOf(declared)] == 1) {
							if (biddingLevel >= 17) {
								return (byte) 74;
							} else if (handAnalyzer.hasSuitOfLength(declared, 4)) {
								setNote("Stayman.");
								return (byte) 30;
							} else {
								// Tried in order: six-card major with 9 or more points, five-card
								// major, the shape in suit 1, then a ladder by level.
								return rules.suitLength(declared, secondCode) >= 6 && BidCodec.isMajorSuit(secondCode)
										&& rules.hcp(declared) >= 9.0F ? BidCodec.makeBid(4, secondCode) :
										rules.suitLength(declared, secondCode) >= 5 && BidCodec.isMajorSuit(secondCode)
												? BidCodec.makeBid(3, secondCode) :
												biddingLevel >= 7 && rules.hasSuitQuality(declared, (byte) 1, new int[]{5, 3})
														&& rules.hcp(declared) <= 8.0F
														? (byte) 31 :
														GameUtils.isInRange(biddingLevel, 11, 12) ? (byte) 44
																: GameUtils.isInRange(biddingLevel, 13, 14) ? (byte) 64
																: GameUtils.isInRange(biddingLevel, 15, 16) ? (byte) 54
																: (byte) 34;
							}
						}
					} else if (volume == 224) {
						if (biddingLevel <= 7) {
							if (rules.suitLength(declared, declaredSuit) >= 3
									&& handAnalyzer.countRank(declared, 'A') > 0) {
								return lookupCard(0, declaredSuit);
							} else if (rules.suitLength(declared, declaredSuit) >= 4 &&
									(handAnalyzer.countRank(declared, 'K')
											== 2 || handAnalyzer.countRank(declared, 'K') == 1
											&& handAnalyzer.hasSolidSuit(declared))) {
								return lookupCard(1, declaredSuit);
							}
							return (byte) 24;
						} else {
							code = rules.suitByRank(declared, 1);
							if (code != declaredSuit) {
								if (rules.hasSuitQuality(declared, code, new int[]{6, 9})) {
									return lookupCard(1, code);
								} else if (rules.hasSuitQuality(declared, code, 5, 3, 6, 0)) {
									return lookupCard(0, code);
								}
							}

							return rules.suitLength(declared, declaredSuit) >= 3
									? lookupCard(0, code)
									: biddingLevel <= 11 && rules.hasStopper(declared, declaredSuit, false) ?
									(byte) 34
										: biddingLevel >= 12 ? lookupCard(0, code)
											: (byte) 24;
						}
					}
				} else if (getScore(seat) == 510
						&& rules.bidAt(seat) == 14) {
					if (BidCodec.isMajorSuit(declaredSuit)) {
						if (rules.suitLength(declared, declaredSuit) >= 4) {
							if (GameUtils.isInRange(biddingLevel, 6, 10)
									&& rules.hasSuitQuality(declared, declaredSuit, 4, 2, 5)
									&& rules.hcp(declared) <= 7.0F) {
								return BidCodec.makeBid(4, declaredSuit);
							}
							if (GameUtils.isInRange(biddingLevel, 6, 9)) {
								return BidCodec.makeBid(2, declaredSuit);
							}
							if (biddingLevel >= 10) {
								return BidCodec.makeBid(3, declaredSuit);
							}
						}
					}

					// At level 9, a 4-3-3-3 hand still goes to the length comparison. Below 9 the
					// result is 99.
					return biddingLevel >= 10 &&
							"4-3-3-3".equals(rules.shapeOf(declared)) ? (byte) 24
							: biddingLevel >= 9
							? rules.suitLength(declared, secondCode) == rules.suitLength(declared, thirdCode)
							? rules.suitLength(declared, secondCode) >= 5 && rules.suitLength(declared, thirdCode) >= 5
							? lookupCard(0, BidCodec.combinedSuit(secondCode, thirdCode))
							: lookupCard(0, BidCodec.bestSuit((byte) 14, secondCode, thirdCode))
							: lookupCard(0, secondCode)
							: (byte) 99;

				}
			}

			// Cannot hold when the 222 branch ran, since both test the same score. This branch
			// always returns.
			if (getScore(opening - 1) == 202) {
				if (rules.suitLength(currentCode, currentSuit) >= 3) {

					// Levels 6 to 10 with this shape and 7 points or fewer return the four-level
					// bid before the level ladder below.
					if (GameUtils.isInRange(biddingLevel, 6, 10)
							&& rules.hasSuitQuality(currentCode, currentSuit, 3, 2, 4, 2, 5)
							&& rules.hcp(currentCode) <= 7.0F) {
						return BidCodec.makeBid(4, currentSuit);
					}
					if (GameUtils.isInRange(biddingLevel, 6, 9)) {
						return BidCodec.makeBid(2, currentSuit);
					}
					if (biddingLevel >= 10) {
						return BidCodec.makeBid(3, currentSuit);
					}
				}

				if (biddingLevel >= 9) {
					if (rules.suitLength(currentCode, secondCode) >= 5 &&
							rules.suitLength(currentCode, thirdCode) >= 5) {
						return lookupCard(0, BidCodec.combinedSuit(secondCode, thirdCode));
					} else if (rules.suitLength(currentCode, secondCode) >= 6) {
						return lookupCard(0, secondCode);
					}
				}

				if (biddingLevel >= 10) {
					return (byte) 97;
				} else {
					return (byte) 99;
				}
			}
		}
		// Reached only from the 510 branch, or when no volume branch matched.
		return -1;
	}



	// Returns -1 when none of the rules below applies.
	private byte chooseContinuationBid(byte index) {
        final BidCodec board = rules;
        final BidCodec codec = rules;

		// Rules are tried in order and the first match wins, so moving a block changes the bid for
		// hands that satisfy several rules.
		byte seat = board.seatAt(index);

		byte partner = codec.partnerOf(seat);

		byte auctionType = board.auctionTypeAt(index);

		int currentMeaning = getScore((int) index);

		int previousMeaning = getScore(index - 1);

		byte previousBid = board.bidAt(index - 1);

		byte previousSuit = codec.suitOf(previousBid);

		byte suitTwoBack = codec.suitOf(board.bidAt(index - 2));

		byte suitThreeBack = codec.suitOf(board.bidAt(index - 3));

		// Every rule below depends on the bid three positions back, so without that bid none of
		// them applies.
		if (!board.hasBidAt(index - 3)) {
			return -1;
		}

		LinkedList bidSuits = board.suitsBid((byte) (index - 1), (byte) 0);

		// This needs meaning 501 or 502 at this position or two back, together with the matching
		// pair of 99 bids. The suit of the earlier bid then drives the checks that follow.
		if (GameUtils.containsInt(getScore((int) index), new int[]{501, 502}) && rules.matchesCalls(index - 1, (byte) 99, (byte) 99)
				|| GameUtils.containsInt(getScore(index - 2), new int[]{501, 502}) && rules.matchesCalls(index, new byte[]{99, 99})) {

			byte earlierSuit = BidCodec.suitOf(rules.lastBidBefore(index + 1));

			if (GameUtils.isInRange(board.suitLength(seat, earlierSuit), 1, 2)) {
				LinkedList otherSuits = codec.otherSuits(earlierSuit);
				if (board.hasLengthInAny(seat, otherSuits, 5)) {
					return 97;
				}
			}

			if (GameUtils.isInRange(biddingLevel, 18, 19) && rules.isBalanced(seat, true) && rules.hasStopper(seat, earlierSuit, false)
					&& rules.cheapestBid(1, (byte) 4) == 24) {
				return 24;
			}

			// Either 16 or more points or at most five losers qualifies, but the 6-4 shape in
			// longestSuit is required in both cases.
			if ((biddingLevel >= 16 || rules.loserCount(seat) <= 5.0F) && rules.hasSuitQuality(seat, secondCode, new int[]{6, 4})) {
				return lookupCard(0, secondCode);
			}
		}

		if (codec.isCompetitive(auctionType)) {

			if (GameUtils.containsInt(getScore((int) index), new int[]{501, 502})) {

				// Majors are raised before the notrump checks and minors only after them. Both use
				// the same bands: up to 15 points gives a simple raise and 16 to 18 gives one
				// jump. Above 18 the hand falls through to later rules.
				if (BidCodec.isMajorSuit(previousSuit) && hasSupport(seat, previousSuit)) {
					if (biddingLevel <= 15) {
						return lookupCard(0, previousSuit);
					}
					if (biddingLevel <= 18) {
						return lookupCard(1, previousSuit);
					}
				}

				if (codec.isSuit(suitThreeBack) && codec.isSuit(previousSuit)) {
					if (rules.isBalanced(seat, true) && rules.hasStoppersOutside(seat, suitThreeBack, previousSuit, false)) {
						if (isSmallSlam(seat, (byte) -1)) {
							return 24;
						}
						if (isGame(seat, (byte) -1)) {
							return 34;
						}
					}
					// The suit from three bids back is rebid only when the hand holds more cards
					// in it than already shown and fits the 5-4 to 6-3 range.
					if (getMinTricks(seat, suitThreeBack) < rules.suitLength(seat, suitThreeBack)
							&& rules.hasSuitQuality(seat, suitThreeBack, 5, 4, 6, 3)) {
						if (biddingLevel <= 15) {
							return lookupCard(0, suitThreeBack);
						}
						if (biddingLevel <= 18) {
							return lookupCard(1, suitThreeBack);
						}
					}
				}

				if (rules.isBalanced(seat, true) && rules.stopsAll(seat, bidSuits, false)) {
					// 14 is tried before 24. With 16 or more points the choice is 34 on game
					// values and 24 otherwise.
					if (rules.isLegalAt((byte) 14, index)) {
						if (biddingLevel <= 15) {
							return 14;
						}
						if (isGame(seat, (byte) -1)) {
							return 34;
						}
						return 24;
					}
					if (rules.isLegalAt((byte) 24, index)) {
						return 24;
					}
				}

				if (BidCodec.isMinorSuit(previousSuit) && hasSupport(seat, previousSuit)) {
					if (biddingLevel <= 15) {
						return lookupCard(0, previousSuit);
					}
					if (biddingLevel <= 18) {
						return lookupCard(1, previousSuit);
					}
				}
			}

			if (currentMeaning == 551) {
				if (previousMeaning == 10105 && rules.suitLength(seat, previousSuit) >= 3 && biddingLevel <= 15) {
					return lookupCard(0, previousSuit);
				}
				if (board.bidAt(index - 1) == 99) {
					byte rankedSuit = rules.suitByRank(seat, 1);
					byte level = BidCodec.levelOf(rules.cheapestBid(0, rankedSuit));
					// The shape needed grows with the level. If the next bid in rankedSuit is at
					// level 2, the hand needs 7-5 and at most 5 losers. At level 3 it needs 8-5
					// and at most 4.
					if (rules.hasSuitQuality(seat, rankedSuit, new int[]{level + 5, 5}) && rules.loserCount(seat) <= 7 - level) {
						return lookupCard(0, rankedSuit);
					}
				}
			}

			if (previousMeaning == 10116) {
				// Partner's estimated points feed adjustedPoints. With a slam fit or 12 or more
				// adjusted points, the else branch returns 44 instead, when 44 is legal.
				if (!isGrandSlam(seat, previousSuit)
						&& !(rules.adjustedPoints(seat, (float) getMinPoints(BidCodec.partnerOf(seat))) >= 12.0F)) {
					if (isGame(seat, previousSuit)
							|| rules.adjustedPoints(seat, (float) getMinPoints(BidCodec.partnerOf(seat))) >= (BidCodec.isMajorSuit(previousSuit) ? 10.0F : 11.0F)) {
						byte cueBid = codec.cueBid(previousSuit);
						// The cue bid comes first. A major with 11 or more adjusted points falls
						// back to the five-level bid only when the cue bid cannot be made.
						if (rules.isLegalAt(cueBid, index)) {
							return cueBid;
						}
						byte bid;
						if (BidCodec.isMajorSuit(previousSuit)
								&& rules.adjustedPoints(seat, (float) getMinPoints(BidCodec.partnerOf(seat))) >= 11.0F
								&& rules.isLegalAt(bid = BidCodec.makeBid(5, previousSuit), index)) {
							return bid;
						}
					}
				} else if (board.isLegal((byte) 44)) {
					setNote("Blackwood (04123).");
					return 44;
				}
			}

		} else {

			// There are three point bands and each one returns before the next can run, so the
			// final block handles 19 points and up.
			if (previousMeaning == 10104) {
				byte unbidSuit = BidCodec.remainingSuit(suitThreeBack, suitTwoBack, previousSuit);
				if (biddingLevel <= 15) {
					if (BidCodec.isMajorSuit(previousSuit) && hasSupport(seat, previousSuit)) {
						return lookupCard(0, previousSuit);
					}
					if (previousSuit == 2 && board.suitLength(seat, (byte) 3) >= 4) {
						return 13;
					}
					if (BidCodec.isMinorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) >= 5) {
						return codec.makeBid(2, suitThreeBack);
					}
					return 14;
				}
				if (GameUtils.isInRange(biddingLevel, 16, 18)) {
					if (BidCodec.isMajorSuit(previousSuit) && rules.suitLength(seat, previousSuit) >= 4) {
						return lookupCard(1, previousSuit);
					}
					if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, true)) {
						return 24;
					}
					if (board.suitLength(seat, unbidSuit) >= 4) {
						if (unbidSuit > suitThreeBack) {
							return lookupCard(0, unbidSuit);
						}
						return lookupCard(0, unbidSuit);
					}
					if (BidCodec.isMinorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) >= 5) {
						return lookupCard(1, suitThreeBack);
					}
					return lookupCard(0, secondCode);
				}
				if (BidCodec.isMajorSuit(previousSuit) && rules.suitLength(seat, previousSuit) >= 4) {
					return lookupCard(1, previousSuit);
				}
				if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, true)) {
					return 34;
				}
				if (board.suitLength(seat, unbidSuit) >= 4) {
					if (unbidSuit > suitThreeBack) {
						return lookupCard(0, unbidSuit);
					}
					return lookupCard(1, unbidSuit);
				}
				if (BidCodec.isMinorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) >= 5) {
					return lookupCard(2, suitThreeBack);
				}
				return lookupCard(1, (byte) 4);
			}

			if (previousMeaning == 10109) {
				if (bidsMadeBy(seat) == 1 && board.isBalanced(seat, false)) {
					if (GameUtils.isInRange(biddingLevel, 15, 16) && rules.isLegal((byte) 24)) {
						return 24;
					}
					if (GameUtils.isInRange(biddingLevel, 17, 19) && rules.isLegal((byte) 34)) {
						return 34;
					}
				}
				// With at most 15 points and a minor three bids back: fewer than six cards gives
				// 99, eight or more gives a jump, and six or seven gives a simple rebid.
				if (biddingLevel <= 15 && BidCodec.isMinorSuit(suitThreeBack)) {
					if (board.suitLength(seat, suitThreeBack) < 6) {
						return 99;
					}
					if (board.suitLength(seat, suitThreeBack) >= 8) {
						return lookupCard(1, suitThreeBack);
					}
					return lookupCard(0, suitThreeBack);
				}
			} else {

				if (previousMeaning == 10105) {
					byte unbidSuit = BidCodec.remainingSuit(suitThreeBack, suitTwoBack, previousSuit);
					if (biddingLevel <= 15) {
						if (BidCodec.isMajorSuit(previousSuit) && hasSupport(seat, previousSuit)) {
							return lookupCard(0, previousSuit);
						}
						if (rules.isBalanced(seat, true) && rules.hasStopper(seat, suitTwoBack, true) && rules.isLegalAt((byte) 24, index)) {
							return 24;
						}
						if (board.suitLength(seat, previousSuit) >= 4) {
							return lookupCard(0, previousSuit);
						}
						if (BidCodec.isMajorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) > getMinTricks(seat, suitThreeBack)) {
							return lookupCard(0, suitThreeBack);
						}
						if (BidCodec.isMinorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) >= 5) {
							return lookupCard(0, suitThreeBack);
						}
						// This applies only when partner has bid since this index. The first suit
						// in bidSuits order holding four cards is chosen.
						if (rules.hasBidBefore(partner, (int) index)) {
							for (int position = 0; position < bidSuits.size(); position++) {
								if (board.suitLength(seat, (Byte) bidSuits.get(position)) >= 4) {
									return lookupCard(0, ((Byte) bidSuits.get(position)).byteValue());
								}
							}
						}
						return 99;
					}
					if (GameUtils.isInRange(biddingLevel, 16, 18)) {
						if (BidCodec.isMajorSuit(previousSuit) && rules.suitLength(seat, previousSuit) >= 4) {
							return lookupCard(1, previousSuit);
						}
						if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, true)) {
							return 34;
						}
						if (board.suitLength(seat, unbidSuit) >= 4) {
							return lookupCard(0, unbidSuit);
						}
						if (BidCodec.isMajorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) > getMinTricks(seat, suitThreeBack)) {
							return lookupCard(1, suitThreeBack);
						}
						if (BidCodec.isMinorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) >= 5) {
							return lookupCard(1, suitThreeBack);
						}
						return lookupCard(0, secondCode);
					}
					if (BidCodec.isMajorSuit(previousSuit) && rules.suitLength(seat, previousSuit) >= 4) {
						return lookupCard(2, previousSuit);
					}
					if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, true)) {
						return 34;
					}
					if (board.suitLength(seat, unbidSuit) >= 4) {
						if (unbidSuit > suitThreeBack) {
							return lookupCard(0, unbidSuit);
						}
						return lookupCard(2, unbidSuit);
					}
					if (BidCodec.isMajorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) >= 5) {
						return lookupCard(2, suitThreeBack);
					}
					if (BidCodec.isMinorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) >= 5) {
						return lookupCard(2, suitThreeBack);
					}
					return lookupCard(1, secondCode);
				}

				if (previousMeaning == 10106) {
					if (BidCodec.isMajorSuit(previousSuit) && rules.suitLength(seat, previousSuit) >= 3) {
						if (isGame(seat, previousSuit)) {
							setNote("Blackwood (04123).");
							return 44;
						}
						byte bid;
						// The suit is raised only while the result stays at level 4 or below;
						// otherwise the method returns 99.
						if (BidCodec.levelOf(bid = lookupCard(0, previousSuit)) <= 4) {
							return bid;
						}
						return 99;
					}
					byte bid;
					if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, false)
							&& BidCodec.levelOf(bid = lookupCard(0, (byte) 4)) <= 3) {
						return bid;
					}
					if (BidCodec.isMajorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) >= 6) {
						return lookupCard(0, suitThreeBack);
					}
					if (BidCodec.isMinorSuit(suitThreeBack) && rules.suitLength(seat, suitThreeBack) >= 5) {
						return lookupCard(0, suitThreeBack);
					}
					if (BidCodec.isMajorSuit(previousSuit) && rules.suitLength(seat, previousSuit) >= 3) {
						return lookupCard(0, previousSuit);
					}
					if (rules.suitLength(seat, thirdCode) >= 4 && thirdCode != suitThreeBack) {
						return lookupCard(0, thirdCode);
					}
					return lookupCard(0, secondCode);
				}

				if (previousMeaning == 10110) {
					if (isGame(seat, (byte) -1)) {
						if (BidCodec.isMajorSuit(suitThreeBack) && rules.hasSuitQuality(seat, suitThreeBack, new int[]{6, 4})) {
							return codec.makeBid(3, suitThreeBack);
						}
						return 34;
					}
					return 99;
				}

				if (previousMeaning == 10114) {
					if (BidCodec.isMajorSuit(previousSuit) && rules.suitLength(seat, previousSuit) >= 3) {
						return codec.makeBid(4, previousSuit);
					}
					if (BidCodec.isMinorSuit(previousSuit) && rules.suitLength(seat, previousSuit) >= 3) {
						return codec.makeBid(4, previousSuit);
					}
					if (rules.suitLength(seat, secondCode) == 4 && rules.hasStopper(seat, previousSuit, false)) {
						return 34;
					}
					byte bid;
					if (rules.suitLength(seat, secondCode) >= 4 && secondCode != previousSuit && secondCode != previousSuit
							&& rules.isLegal(bid = BidCodec.makeBid(3, secondCode))) {
						return bid;
					}
					return 34;
				}

				if (previousMeaning == 448) {
					byte targetSuit;
					// Over a major two bids back the hand looks for the other major; otherwise it
					// uses the seat's best suit.
					if (!BidCodec.isMajorSuit(suitTwoBack)) {
						targetSuit = rules.suitByRank(seat, 1);
					} else {
						targetSuit = BidCodec.complementOf(suitTwoBack);
					}
					if (board.suitLength(seat, targetSuit) >= 4) {
						return lookupCard(0, targetSuit);
					}
					if (rules.suitLength(seat, secondCode) >= 5 && secondCode != suitTwoBack) {
						return lookupCard(0, secondCode);
					}
					if (rules.hasStopper(seat, suitTwoBack, true) && rules.isLegalAt((byte) 24, index)) {
						return 24;
					}
					if (board.suitLength(seat, suitTwoBack) >= 4) {
						return 99;
					}
					if (secondCode != suitTwoBack) {
						return lookupCard(0, secondCode);
					}
					return lookupCard(0, thirdCode);
				}

				if (previousMeaning == 10112) {
					return answerRelay(index);
				}
			}

			if (getScore(index - 2) == 512 && previousBid == 99) {
				byte level;
				// Only levels 3 and 4 are handled. Vulnerability asks for more length or fewer
				// losers. For example, at level 3 non-vulnerable needs 7-5 with at most 6 losers,
				// while vulnerable needs 7-6 with at most 5.
				if ((level = BidCodec.levelOf(rules.cheapestBid(0, suitThreeBack))) == 3) {
					if (rules.hasSuitQuality(seat, suitThreeBack, new int[]{8, 6}) && rules.loserCount(seat) <= 4.0F && BidCodec.isMajorSuit(suitThreeBack)) {
						return codec.makeBid(4, suitThreeBack);
					}
					if (!board.isVulnerable(seat)) {
						if (rules.hasSuitQuality(seat, suitThreeBack, new int[]{7, 5}) && rules.loserCount(seat) <= 6.0F) {
							return codec.makeBid((int) level, suitThreeBack);
						}
					} else if (rules.hasSuitQuality(seat, suitThreeBack, new int[]{7, 6}) && rules.loserCount(seat) <= 5.0F) {
						return codec.makeBid((int) level, suitThreeBack);
					}
				} else if (level == 4) {
					if (!board.isVulnerable(seat)) {
						if (rules.hasSuitQuality(seat, suitThreeBack, new int[]{8, 5}) && rules.loserCount(seat) <= 5.0F) {
							return codec.makeBid((int) level, suitThreeBack);
						}
					} else if (rules.hasSuitQuality(seat, suitThreeBack, new int[]{8, 6}) && rules.loserCount(seat) <= 4.0F) {
						return codec.makeBid((int) level, suitThreeBack);
					}
				}
			}
		}

		return -1;

	}

	/**
	 * A relay is answered only when the previous bid carries meaning 10701 and the auction at this
	 * index is uncontested.
	 */
	private byte chooseRelayContinuation(byte index) {
        final BidCodec board = rules;

		board.seatAt(index);

		if (getScore(index - 1) == 10701 && !rules.isContested((int) index)) {
			return answerRelay(index);
		}

		return -1;

	}

	/**
	 * Chooses among the suits in which partner has shown four or more cards, and only when there
	 * are at least two of them. Returns -1 whenever a guard fails.
	 */
	private byte chooseFourCardSuitBid(byte index) {
        final BidCodec board = rules;
        final BidCodec codec = rules;

		byte seat = board.seatAt(index);

		byte partner = codec.partnerOf(seat);

		byte chosenSuit = -1;

		int fourCardSuits = 0;

		int bestQuality = 0;

		// The bid seven positions back must equal 99.
		if (board.bidAt(index - 7) != 99) {
			return -1;
		}

		if (board.isLimited(seat, index)) {
			return -1;
		}

		if (!board.isNewSuitAt(index - 1)) {
			return -1;
		}

		if (!board.isContested((int) index)) {
			// Suits in which partner has shown at least four cards.
			LinkedList partnerSuits = new LinkedList<>();
			if (BidCodec.isValidSeat(partner)) {
				for (byte suit = 3; suit >= 0; suit--) {
					if (getMinTricks(partner, suit) >= 4) {
						partnerSuits.add(Byte.valueOf(suit));
					}
				}
			}
			byte preferred;
			// The choice must differ from the suit just bid and must not exceed level 4.
			if (partnerSuits.size() >= 2 && (preferred = pickFromList(seat, partnerSuits)) != -1 && preferred != rules.strainAt(index - 1)
					&& BidCodec.levelOf(lookupCard(0, preferred)) <= 4) {
				return lookupCard(0, preferred);
			}
		}

		if (!rules.hasBidBefore(BidCodec.partnerOf(seat), (int) index)) {
			return -1;
		}

		if (codec.isCompetitive(board.auctionTypeAt(index))) {
			return -1;
		}

		// Suits run from 3 down to 0. A later suit replaces the choice only with strictly better
		// quality, or with equal quality and more points, so full ties keep the higher-numbered
		// suit.
		for (byte suit = 3; suit >= 0; suit--) {
			if (getMinTricks(BidCodec.partnerOf(seat), suit) >= 4) {
				fourCardSuits++;
				if (chosenSuit == -1) {
					chosenSuit = suit;
					bestQuality = rules.pointsIn(seat, new byte[]{chosenSuit});
				} else if (rules.pointsIn(seat, new byte[]{suit}) > bestQuality) {
					chosenSuit = suit;
					bestQuality = rules.pointsIn(seat, new byte[]{chosenSuit});
				} else if (rules.pointsIn(seat, new byte[]{suit}) == bestQuality
						&& board.pointsIn(seat, new byte[]{suit}) > board.pointsIn(seat, new byte[]{chosenSuit})) {
					chosenSuit = suit;
					bestQuality = rules.pointsIn(seat, new byte[]{chosenSuit});
				}
			}
		}

		if (fourCardSuits >= 2 && chosenSuit != -1) {
			if (chosenSuit == rules.strainAt(index - 1)) {
				return -1;
			}
			if (rules.hasBidSuit(seat, chosenSuit, rules.nextIndex())) {
				return -1;
			}
			byte bid = lookupCard(0, chosenSuit);
			// When its quality equals that of the suit just bid, the new bid must rank above the
			// previous bid.
			if (rules.pointsIn(seat, new byte[]{chosenSuit}) - rules.pointsIn(seat, new byte[]{rules.strainAt(index - 1)}) == 0) {
				byte previousBid = board.bidAt(index - 1);
				if (BidCodec.compareCalls(previousBid, bid) >= 0) {
					return -1;
				}
			}
			// Bids above level 4 are refused.
			if (codec.levelOf(bid) <= 4) {
				return bid;
			}
			return -1;
		}

		return -1;

	}



    /**
     * 2巡目用の候叫を選択する。
     *
     * @param seat 座順
     * @return ビッドコード、該当なしの場合は -1
     */
    private byte selectBid2(final byte seat) {
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        // Reads three earlier calls (seat - 5, seat - 3 and seat - 1) and their suits. The P and M
        // names below refer to these for the whole method.
        final byte PLAYER = rules.handOf(seat);
        final byte N2 = rules.bidAt(seat - 5);
        final byte P0 = bidCodec.suitOf(N2);
        final byte M1 = rules.bidAt(seat - 3);
        final byte P1 = bidCodec.suitOf(M1);
        final byte M0 = rules.bidAt(seat - 1);
        final byte P2 = bidCodec.suitOf(M0);
        // The opcode of the previous call picks the rule set. The first rule that returns wins, so
        // order inside each branch matters.
        final int OP0 = getScore(seat - 1);
        if (OP0 == 10202) {
            if (!handAnalyzer.isAllPass(seat)) {
                if (biddingLevel >= 13) {
                    if (BidCodec.isSuit(P1)) {
                        final byte PQ = bidCodec.higherSuit(P1);
                        // First argument 1 when PQ does not rank above P1, and 0 when it does.
                        if (!isWeakFor(PLAYER, PQ) && rules.hasSuitQuality(PLAYER, PQ, new int[]{4, 3})) {
                            if (bidCodec.isHigherSuit(PQ, P1)) {
                                return lookupCard(0, PQ);
                            }
                            return lookupCard(1, PQ);
                        }
                    }
                    // Comes after the PQ test, so a fitting PQ suit is preferred over bid 34
                    // whenever both apply.
                    if (rules.isOpenable(PLAYER, P2, false) && rules.isLegal((byte) 34)) {
                        return 34;
                    }
                    if (BidCodec.isSuit(P1) && rules.hasSuitQuality(PLAYER, P1, new int[]{6, 4})) {
                        return lookupCard(1, P1);
                    }
                    if (hasSupport(PLAYER, P2)) {
                        return lookupCard(0, P2);
                    }
                    // With level2 at 13 or more this branch always returns. The lower-level rules
                    // are never reached for such hands.
                    return lookupCard(0, P1);
                }
                if (biddingLevel >= 11) {
                    if (BidCodec.isSuit(P1)) {
                        final byte PQ = bidCodec.higherSuit(P1);
                        if (!isWeakFor(PLAYER, PQ) && rules.hasSuitQuality(PLAYER, PQ, new int[]{4, 3})
                                && !bidCodec.isHigherSuit(PQ, P1)) {
                            return lookupCard(0, PQ);
                        }
                    }
                    if (rules.canPlayNotrump(PLAYER, P1, P2, false) && rules.isLegal((byte) 24)) {
                        return 24;
                    }
                    if (BidCodec.isSuit(P1)) {
                        final byte raise = lookupCard(0, P2);
                        // The 7-5 holding is tested first because it allows the result up to level
                        // 3. The 6-5 holding below only allows up to level 2.
                        if (rules.hasSuitQuality(PLAYER, P1, new int[]{7, 5}) && BidCodec.levelOf(raise) <= 3) {
                            return raise;
                        }
                        if (rules.hasSuitQuality(PLAYER, P1, new int[]{6, 5}) && BidCodec.levelOf(raise) <= 2) {
                            return raise;
                        }
                    }
                    if (hasSupport(PLAYER, P2)) {
                        return lookupCard(0, P2);
                    }
                    if (BidCodec.isSuit(P1)) {
                        final byte raise = lookupCard(0, P2);
                        if (rules.hasSuitQuality(PLAYER, P1, 5, 5, 6, 4, 7, 3) && BidCodec.levelOf(raise) <= 2) {
                            return raise;
                        }
                    }
                    // Returns 99 rather than -1. The later checks in this method and the caller's
                    // fallback are skipped for this branch.
                    return 99;
                }
                if (biddingLevel >= 6) {}
            }
        } else if (OP0 == 10203) {
            if (!handAnalyzer.isAllPass(seat)) {
                if (isGrandSlam(PLAYER, P2)) {
                    if (rules.isLegalAt((byte) 44, seat)) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                } else if (isGame(PLAYER, P2)) {
                    byte gameBid;
                    if (BidCodec.isSuit(P2) && rules.isLegalAt(gameBid = BidCodec.makeBid(4, P2), seat)) {
                        return gameBid;
                    }
                } else if (isSmallSlam(PLAYER, P2)) {
                    byte raise;
                    if (BidCodec.isSuit(P2) && BidCodec.levelOf(raise = lookupCard(0, P2)) <= 3) {
                        return raise;
                    }
                } else if (isBelowGame(PLAYER, P2)) {
                    return 99;
                }
            }
        } else if (OP0 == 10204) {
            // Computed once before the agreed-suit test, because both the agreed-suit path and the
            // generic path below reuse it.
            LinkedList unsupported = unsupportedSuits(PLAYER, true);
            byte agreed;
            // agreedSuit returns -1 when no suit is agreed. Control then goes to the generic tests
            // that pass -1 as the suit.
            if ((agreed = findSuit(PLAYER)) != -1) {
                if (isGrandSlam(PLAYER, agreed)) {
                    setNote("Blackwood (04123)");
                    return 44;
                }
                if (isGame(PLAYER, agreed)) {
                    // When agreed is not a suit accepted by isBidSuit, the result is bid 34 or a
                    // level-5 bid. A level-4 bid is never built for it.
                    if (!BidCodec.isSuit(agreed)) {
                        if (rules.stopsAll(PLAYER, unsupported, true) && rules.isLegal((byte) 34)) {
                            return 34;
                        }
                        return BidCodec.makeBid(5, agreed);
                    }
                    byte gameBid;
                    if (rules.isLegalAt(gameBid = BidCodec.makeBid(4, agreed), seat)) {
                        return gameBid;
                    }
                } else {
                    if (!isSmallSlam(PLAYER, agreed)) {
                        // Returns 99 only when the agreed suit is the one just bid and the auction
                        // is not all passes. Otherwise it tries a cheap raise.
                        if (agreed == BidCodec.suitOf(rules.bidAt(seat - 1)) && !rules.isAllPass(seat)) {
                            return 99;
                        }
                        byte raise;
                        if (BidCodec.levelOf(raise = lookupCard(0, agreed)) <= 3) {
                            return raise;
                        }
                        return 99;
                    }
                    if (BidCodec.isSuit(agreed)) {
                        byte jump;
                        if (BidCodec.levelOf(jump = lookupCard(1, agreed)) <= 3) {
                            return jump;
                        }
                        byte raise;
                        if (BidCodec.levelOf(raise = lookupCard(0, agreed)) <= 3) {
                            return raise;
                        }
                    } else {
                        if (rules.stopsAll(PLAYER, unsupported, true) && rules.isLegal((byte) 24)) {
                            return 24;
                        }
                        byte jump;
                        // The jump is allowed only with scoreOf at least 24. Smaller hands drop to
                        // the simple form.
                        if (minScore(PLAYER, agreed) >= 24 && BidCodec.levelOf(jump = lookupCard(1, agreed)) <= 3) {
                            return jump;
                        }
                        byte raise;
                        if (BidCodec.levelOf(raise = lookupCard(0, agreed)) <= 3) {
                            return raise;
                        }
                    }
                }
            }
            // These tests only run when the agreed-suit path did not return. That includes the
            // case where a suit was agreed but no level limit was met.
            if (isGrandSlam(PLAYER, (byte) -1)) {
                if (rules.stopsAll(PLAYER, unsupported, true) && rules.isLegal((byte) 34)) {
                    return 34;
                }
                if (BidCodec.isSuit(P1) && rules.hasSuitQuality(PLAYER, P1, 5, 4, 6, 2)) {
                    return lookupCard(1, P1);
                }
                // Requires both a combined length of 7 and at least 3 cards from supportCount.
                // Either alone is not enough.
                if (BidCodec.isSuit(P0) && reachesTarget(PLAYER, P0, 7)
                        && rules.pointsIn(PLAYER, new byte[]{P0}) >= 3) {
                    return lookupCard(1, P0);
                }
                if (BidCodec.isSuit(P2) && reachesTarget(PLAYER, P2, 7)
                        && rules.pointsIn(PLAYER, new byte[]{P2}) >= 3) {
                    return lookupCard(1, P2);
                }
            } else if (isSmallSlam(PLAYER, (byte) -1)) {
                if (rules.stopsAll(PLAYER, unsupported, true) && rules.isLegal((byte) 24)) {
                    return 24;
                }
                if (BidCodec.isSuit(P1) && rules.hasSuitQuality(PLAYER, P1, 5, 4, 6, 2)) {
                    return lookupCard(0, P1);
                }
                if (BidCodec.isSuit(P0) && reachesTarget(PLAYER, P0, 7)
                        && rules.pointsIn(PLAYER, new byte[]{P0}) >= 3) {
                    return lookupCard(0, P0);
                }
                if (BidCodec.isSuit(P2) && reachesTarget(PLAYER, P2, 7)
                        && rules.pointsIn(PLAYER, new byte[]{P2}) >= 3) {
                    return lookupCard(0, P2);
                }
            }
            // Fires only for this exact pair of suit values, P0 == 1 and P2 == 0, checked after
            // the generic tests.
            if (BidCodec.isSuit(P0) && P0 == 1 && P2 == 0) {
                if (handAnalyzer.countControls(PLAYER) == 1) {
                    return lookupCard(0, (byte) 1);
                }
                if (rules.suitLength(PLAYER, (byte) 1) == rules.suitLength(PLAYER, (byte) 0)
                        && !rules.hasStopper(PLAYER, (byte) 1, false) && !rules.hasStopper(PLAYER, (byte) 0, false)) {
                    return lookupCard(0, (byte) 1);
                }
            }
        } else {
            // OP0 is fixed, so at most one of these opcode blocks runs. A block that does not
            // return falls through to the checks after the else chain.
            if (OP0 == 10214 && !handAnalyzer.isAllPass(seat)) {
                if (BidCodec.isSuit(P1) && rules.hasSuitQuality(PLAYER, P1, new int[]{6, 5})) {
                    if (isGrandSlam(PLAYER, P1)) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                    return BidCodec.makeBid(4, P1);
                }
                // Tests P1 == 1 directly instead of isBidSuit, and needs 7-5 length to go one
                // level higher than the 6-5 case above.
                if (P1 == 1 && rules.hasSuitQuality(PLAYER, P1, new int[]{7, 5})) {
                    if (isGrandSlam(PLAYER, P1)) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                    return BidCodec.makeBid(5, P1);
                }
                // Any 10214 hand that matched neither long-suit rule is handed to
                // selectFallbackBid. The later rules in this method are never reached for it.
                return selectFallbackBid(seat);
            }
            if (OP0 == 10215 && !handAnalyzer.isAllPass(seat)) {
                if (isGrandSlam(PLAYER, P1)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                return bidCodec.gameBidIn(P1);
            }
            if (OP0 == 10216 && !handAnalyzer.isAllPass(seat)) {
                if (BidCodec.isSuit(P2) && rules.suitLength(PLAYER, P2) >= 4) {
                    if (isGrandSlam(PLAYER, P2)) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    return bidCodec.gameBidIn(P2);
                }
                if (BidCodec.isSuit(P1) && rules.hasSuitQuality(PLAYER, P1, new int[]{6, 5})) {
                    if (isGrandSlam(PLAYER, P1)) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    return bidCodec.gameBidIn(P1);
                }
                if (!handAnalyzer.canPlayNotrump(PLAYER, P1, P2, false)) {
                    if (BidCodec.isMinorSuit(P1) && rules.hasSuitQuality(PLAYER, P1, new int[]{7, 5})) {
                        // When P1 is 0, the ace-asking bid needs at least three aces as well.
                        if (isGrandSlam(PLAYER, P1) && (P1 != 0 || rules.countRank(PLAYER, 'A') >= 3)) {
                            setNote("Blackwood (04123).");
                            return 44;
                        }
                        return bidCodec.gameBidIn(P1);
                    }
                    return bidCodec.gameBidIn(P1);
                }
                if (rules.isLegal((byte) 34)) {
                    return 34;
                }
            }
        }
        // Checked after the chain above. It is reached only when OP0 is 10220, because every other
        // opcode tested there differs.
        if (OP0 == 10220) {
            if (!handAnalyzer.isAllPass(seat)) {
                byte fit;
                // bestFitSuit returns -1 when no suit reaches the threshold of 7. With level2
                // below 5, only a fit in P0 is bid.
                if ((fit = bestFitSuit(PLAYER, P0, P2, 7)) != -1) {
                    if (biddingLevel >= 5) {
                        return lookupCard(0, fit);
                    }
                    if (fit == P0) {
                        return lookupCard(0, fit);
                    }
                }
                LinkedList candidates = rules.suitsBid(seat, (byte) 0);
                // The notrump and level-2 rules apply only with at most two cards in P2.
                if (rules.suitLength(PLAYER, P2) <= 2) {
                    if (biddingLevel >= 8 && rules.isBalanced(PLAYER, false)
                            && rules.canPlayNotrump(PLAYER, P0, P2, true) && rules.isLegalAt((byte) 14, seat)) {
                        return 14;
                    }
                    byte suit;
                    byte weakBid;
                    // The list holds Byte objects, so the element is cast and unboxed. Exactly one
                    // candidate suit is required.
                    if (biddingLevel >= 8 && candidates.size() == 1
                            && rules.hasHonors(PLAYER, suit = ((Byte) candidates.get(0)).byteValue(), BidCodec.HONORS, 3)
                            && rules.suitLength(PLAYER, suit) >= 6 && rules.isLegalAt(weakBid = BidCodec.makeBid(2, suit), seat)) {
                        return weakBid;
                    }
                }
                // The non-all-pass path always ends here. The competitive check below therefore
                // runs only when isAllPass(seat) is true.
                return 99;
            }
            // Needs a competitive auction with no intervention, neither earlier call contested,
            // and level2 of at least 4.
            if (rules.isContested(seat) && rules.interventionCount(seat) == 0
                    && !rules.isContested(seat - 1) && !rules.isContested(seat - 5) && biddingLevel >= 4) {
                byte firstSuit;
                if (rules.suitLength(PLAYER, firstSuit = rules.strainAt(seat - 5)) >= 4) {
                    return lookupCard(0, firstSuit);
                }
                byte lastSuit;
                if (rules.suitLength(PLAYER, lastSuit = rules.strainAt(seat - 1)) >= 4) {
                    return lookupCard(0, lastSuit);
                }
            }
        }
        if (OP0 == 601 && !handAnalyzer.isAllPass(seat)) {
            byte newSuit;
            if (BidCodec.isNoTrumpBid(rules.bidAt(seat - 1)) && (newSuit = analyzeSuits(PLAYER, true)) != -1) {
                return lookupCard(0, newSuit);
            }
            // A supported partner suit always returns inside this block, with 99 as the last
            // resort. Only an unsupported suit reaches analyzeSuits.
            if (BidCodec.isSuitBid(rules.bidAt(seat - 1))) {
                byte partnerSuit;
                if (hasSupport(PLAYER, partnerSuit = BidCodec.suitOf(rules.bidAt(seat - 1)))) {
                    if (isGrandSlam(PLAYER, partnerSuit) && rules.isLegalAt((byte) 44, seat)) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    byte gameBid;
                    if (isGrandSlam(PLAYER, partnerSuit) && rules.isLegalAt(gameBid = BidCodec.makeBid(4, partnerSuit), seat)) {
                        return gameBid;
                    }
                    byte raise;
                    if (isSmallSlam(PLAYER, partnerSuit) && BidCodec.levelOf(raise = lookupCard(0, partnerSuit)) <= 3) {
                        return raise;
                    }
                    return 99;
                }
                byte otherSuit;
                if ((otherSuit = analyzeSuits(PLAYER, true)) != -1) {
                    return lookupCard(0, otherSuit);
                }
            }
            // The strength margin is 2 when P0 ranks above P2 and 3 otherwise. For example,
            // strengths 5 and 3 pass only in the first case.
            if (M1 == 99 && BidCodec.isSuit(P0)) {
                if (bidCodec.isHigherSuit(P0, P2)) {
                    if (minScore(PLAYER, P0) - minScore(PLAYER, P2) >= 2) {
                        return lookupCard(0, P0);
                    }
                } else if (minScore(PLAYER, P0) - minScore(PLAYER, P2) >= 3) {
                    return lookupCard(0, P0);
                }
            }
        }
        if (OP0 == 10212 && !handAnalyzer.isAllPass(seat)) {
            // Only M0 values 14 and 24 are handled. Any other previous call falls through.
            if (M0 == 14) {
                if (BidCodec.isSuit(P1) && rules.hasSuitQuality(PLAYER, P1, 5, 4, 6, 2)) {
                    if (isBelowGame(PLAYER, (byte) -1)) {
                        return 99;
                    }
                    if (isSmallSlam(PLAYER, (byte) -1)) {
                        return lookupCard(0, P1);
                    }
                    return lookupCard(1, P1);
                }
                if (rules.isBalanced(PLAYER, true)) {
                    if (isBelowGame(PLAYER, (byte) -1)) {
                        return 99;
                    }
                    if (isSmallSlam(PLAYER, (byte) -1)) {
                        return 24;
                    }
                    return 34;
                }
            } else if (M0 == 24 && rules.isBalanced(PLAYER, true)) {
                if (!isBelowGame(PLAYER, (byte) -1) && !isSmallSlam(PLAYER, (byte) -1)) {
                    return 34;
                }
                return 99;
            }
        }
        if (OP0 == 10223 && !rules.isAllPass(seat) && hasSupport(PLAYER, P2)) {
            byte partnerLevel = bidCodec.levelOf(M0);
            if (BidCodec.isSuit(P2)) {
                // P2 accepted by isBidSuit goes to level 4 only. Other suits can also go to level
                // 5 with partner at level 4 and at most 7.0 losers.
                if (partnerLevel == 3 && rules.loserCount(PLAYER) <= 8.0F) {
                    return BidCodec.makeBid(4, P2);
                }
            } else {
                if (partnerLevel == 3 && rules.loserCount(PLAYER) <= 8.0F) {
                    return BidCodec.makeBid(4, P2);
                }
                if (partnerLevel == 4 && rules.loserCount(PLAYER) <= 7.0F) {
                    return BidCodec.makeBid(5, P2);
                }
            }
        }
        if (OP0 == 10225 && !handAnalyzer.isAllPass(seat)) {
            // level2 of 11 or 12 leads to bid 24, and 13 or more to bid 34. Both need
            // hasShape(PLAYER, true).
            if (GameUtils.isInRange(biddingLevel, 11, 12)) {
                if (rules.isBalanced(PLAYER, true)) {
                    return 24;
                }
            } else if (biddingLevel >= 13 && rules.isBalanced(PLAYER, true)) {
                return 34;
            }
        }
        if (OP0 == 10226) {
            byte fit;
            if (!handAnalyzer.isAllPass(seat)
                    && BidCodec.isSuit(fit = bestFitSuit(PLAYER, rules.strainAt(seat - 1), rules.strainAt(seat - 5), 7))) {
                byte gameBid;
                // Own cards plus partner's suitPoints must reach 8, for example 4 + 4, and level2
                // must be at least 12. Level 3 needs only 7 and a suit other than the last one
                // bid.
                if (rules.suitLength(PLAYER, fit) + getMinTricks(BidCodec.partnerOf(PLAYER), fit) >= 8
                        && rules.isLegalAt(gameBid = BidCodec.makeBid(4, fit), seat) && biddingLevel >= 12) {
                    return gameBid;
                }
                byte invite;
                if (rules.suitLength(PLAYER, fit) + getMinTricks(BidCodec.partnerOf(PLAYER), fit) >= 7
                        && fit != rules.strainAt(seat - 1) && rules.isLegalAt(invite = BidCodec.makeBid(3, fit), seat)) {
                    return invite;
                }
            }
            // Reached whether or not a fit was found, as long as the fit bids above did not
            // return.
            if (biddingLevel >= 12 && rules.isLegalAt((byte) 34, seat)) {
                return 34;
            }
        }
        byte raise;
        // The && chain short-circuits. bidFor runs only after the whole call sequence and hand
        // tests have passed.
        if (rules.lastBidsAre(seat, new byte[]{99, 97}) && getScore(seat - 2) == 551 && rules.bidAt(seat - 3) == 99
                && GameUtils.containsInt(getScore(seat - 4), new int[]{502, 501}) && BidCodec.isSuit(P0)
                && getMinTricks(BidCodec.partnerOf(PLAYER), P0) >= 5 && rules.hasSuitQuality(PLAYER, P0, 4, 1, 5, 0)
                && rules.loserCount(PLAYER) <= 9.0F && BidCodec.levelOf(raise = lookupCard(0, P0)) <= 3) {
            return raise;
        }
        // -1 means no rule matched. Several branches return 99 instead, which is a definite
        // choice.
        return -1;
    }

    /**
     * Slam 宣言を探す。
     *
     * @param seat ビッド番号
     * @return ビッドコード、該当なしの場合は -1
     */
    private byte findSlamBid(final byte seat) {
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        final byte PLAYER = rules.handOf(seat);
        // Every result of this method is bid 97. If that bid is not allowed, nothing else is
        // checked.
        if (!rules.isLegal((byte) 97)) {
            return -1;
        }
        final byte N0 = handAnalyzer.topCard(seat);
        final byte S = bidCodec.suitOf(N0);
        // isBidder compares the owner value for PLAYER with countMember for the top card's suit.
        final boolean isBidder = BidCodec.ownerOf(PLAYER) == rules.countMember(seat, S, BidCodec.partnershipOf(PLAYER));
        if (bidCodec.levelOf(N0) == 7) {
            // At level 7 a long suit needs the ace, or both K and Q, in that suit. Either is
            // enough.
            if (bidCodec.isLongSuit(N0)) {
                if (rules.hasHonors(PLAYER, S, "A", 1)) {
                    return 97;
                }
                if (rules.hasHonors(PLAYER, S, "KQ", 2)) {
                    return 97;
                }
            }
            if (bidCodec.isWeakSuit(N0) && isBidder && handAnalyzer.countRank(PLAYER, 'A') > 0) {
                return 97;
            }
        }
        if (bidCodec.levelOf(N0) == 6) {
            // At level 6 a long suit also needs A and K in the suit, plus a forcing partner or a
            // second suit.
            if (bidCodec.isLongSuit(N0) && (isForcing(bidCodec.partnerOf(PLAYER), S) || handAnalyzer.hasSecondSuit(seat))
                    && rules.hasHonors(PLAYER, S, "AK", 2)) {
                return 97;
            }
            if (bidCodec.isWeakSuit(N0)) {
                // The weak-suit cases at level 6 need isBidder as well as the honour or ace
                // condition.
                if (isBidder && handAnalyzer.hasHonors(PLAYER, '*', "AK", 2)) {
                    return 97;
                }
                if (isBidder && handAnalyzer.countRank(PLAYER, 'A') > 1) {
                    return 97;
                }
            }
        }
        return -1;
    }

    /**
     * コンティニューを判断する。
     *
     * @param seat 座順
     * @return ビッドコード、該当なしの場合は -1
     */
    private byte selectContinuation(final byte seat) {
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        final byte PLAYER = rules.handOf(seat);
        int FLAG1 = 0;
        int FLAG2 = 0;
        byte lastBid = BidCodec.suitOf(rules.lastBidBefore(rules.nextIndex()));
        byte lastBidder = rules.seatAt(rules.lastBidIndexBefore(rules.nextIndex()));
        // With no suit bid yet, the result is 99 at once and none of the analysis below runs.
        if (lastBid == -1) {
            return 99;
        }
        final byte C1 = bidCodec.suitOf(lastBid);
        analyzeSuits(bidCodec.partnerOf(PLAYER), true);
        LinkedList candidates = rules.suitsBid(seat, (byte) 1);
        if ((PLAYER == lastBidder)) {
            if (PLAYER == lastBidder && !(BidCodec.levelOf(lastBid) >= 6)) {
                byte ownSuit;
                // && binds tighter than ||. The agreed suit replaces ownSuit when ownSuit is -1,
                // or when it is a minor and the agreed suit passes isBidSuit.
                if (BidCodec.isMinorSuit(ownSuit = findBidAt(PLAYER, true)) && BidCodec.isSuit(findSuit(PLAYER)) || ownSuit == -1) {
                    ownSuit = findSuit(PLAYER);
                }
                // This branch is taken only with a weak last bid and no own suit. Every other case
                // goes to the game-bid test on C1.
                if (bidCodec.isWeakSuit(lastBid) && ownSuit == -1) {
                    if (rules.isBalanced(PLAYER, true) && rules.isLegal((byte) 34)) {
                        return 34;
                    }
                } else {
                    byte gameBid;
                    if (BidCodec.isSuit(C1) && (hasSuitBid(PLAYER, C1, true) || hasSupport(PLAYER, C1))
                            && rules.isLegal(gameBid = BidCodec.makeBid(4, C1))) {
                        return gameBid;
                    }
                }
                byte gameBid;
                if (ownSuit != -1 && BidCodec.isSuit(ownSuit) && rules.isLegal(gameBid = BidCodec.makeBid(4, ownSuit))) {
                    return gameBid;
                }
                if (isGrandSlam(PLAYER, (byte) -1)
                        && (rules.stopsAll(PLAYER, unsupportedSuits(PLAYER, true), false) || GameUtils.containsInt(getScore(seat - 1), new int[]{661}))
                        && rules.isLegal((byte) 34)) {
                    return 34;
                }
                if (isSmallSlam(PLAYER, (byte) -1) && rules.stopsAll(PLAYER, unsupportedSuits(PLAYER, true), false)
                        && rules.isLegal((byte) 24)) {
                    return 24;
                }
                byte minorGame;
                if (BidCodec.isMinorSuit(C1) && hasSupport(PLAYER, C1) && rules.isLegal(minorGame = BidCodec.makeBid(5, C1))) {
                    return minorGame;
                }
                byte fiveCardSuit;
                byte fiveCardBid;
                // cheapestBidIn returns 99 when no bid is possible. Such suits are skipped, as are
                // bids above level 3.
                if ((fiveCardSuit = findSuitAtLeast(PLAYER, 5)) != -1 && (fiveCardBid = rules.cheapestBid(0, fiveCardSuit)) != 99
                        && bidCodec.levelOf(fiveCardBid) <= 3) {
                    return fiveCardBid;
                }
                if (rules.isBalanced(PLAYER, true) && (isBalanced(seat) || rules.hasBidBefore(BidCodec.partnerOf(PLAYER), seat))
                        && rules.isLegal((byte) 34)) {
                    return 34;
                }
                byte fourCardSuit;
                byte fourCardBid;
                if ((fourCardSuit = findSuitAtLeast(PLAYER, 4)) != -1 && (fourCardBid = rules.cheapestBid(0, fourCardSuit)) != 99
                        && bidCodec.levelOf(fourCardBid) <= 3) {
                    return fourCardBid;
                }
                byte[] fits;
                // A null result from fitSuits leads to the search below. A non-null result must
                // hold at least one element, because fits[0] is read.
                if ((fits = commonSuits(PLAYER)) == null) {
                    // 最終ビッドのスートの次から順に、合計 7 枚以上のスートを探す
                    for (byte offset = 0; offset < 4; offset++) {
                        // Walks the other three suits and ends with the last-bid suit. For last
                        // suit 2 the order is 3, 0, 1, 2.
                        byte suit = (byte) ((bidCodec.suitOf(lastBid) + offset + 1) % 4);
                        if (rules.suitLength(PLAYER, suit) + getMinTricks(BidCodec.partnerOf(PLAYER), suit) >= 7) {
                            return lookupCard(0, suit);
                        }
                    }
                    // At 37 or more only bid 74 is tried. If it cannot be bid, bid 64 is not tried
                    // either, and the code moves on to the later checks.
                    if (minScore(PLAYER, (byte) -1) >= 37) {
                        if (rules.isLegal((byte) 74)) {
                            return 74;
                        }
                    } else if (minScore(PLAYER, (byte) -1) >= 33 && rules.isLegal((byte) 64)) {
                        return 64;
                    }
                    if (rules.isLegal((byte) 34) && (isBalanced(seat) || rules.hasBidBefore(BidCodec.partnerOf(PLAYER), seat))) {
                        return 34;
                    }
                    byte first = rules.suitByRank(PLAYER, 1);
                    // A suit qualifies when its suitPoints is below its card count. The second and
                    // third ranked suits also need 5 and 4 cards.
                    if (getMinTricks(PLAYER, first) < rules.suitLength(PLAYER, first)) {
                        return lookupCard(0, first);
                    }
                    byte second = rules.suitByRank(PLAYER, 2);
                    if (rules.suitLength(PLAYER, second) >= 5 && getMinTricks(PLAYER, second) < rules.suitLength(PLAYER, second)) {
                        return lookupCard(0, second);
                    }
                    byte third = rules.suitByRank(PLAYER, 3);
                    if (rules.suitLength(PLAYER, third) >= 4 && getMinTricks(PLAYER, third) < rules.suitLength(PLAYER, third)) {
                        return lookupCard(0, third);
                    }
                    // Always returns the top-ranked suit once the stricter tests fail, so the
                    // fitSuits-null path never reaches -1.
                    return lookupCard(0, rules.suitByRank(PLAYER, 1));
                }
                if (BidCodec.isSuit(fits[0]) && rules.isLegal(BidCodec.makeBid(4, fits[0]))) {
                    return BidCodec.makeBid(4, fits[0]);
                }
                if (rules.isLegal(BidCodec.makeBid(5, fits[0]))) {
                    return BidCodec.makeBid(5, fits[0]);
                }
            }
        } else {
            byte slamBid;
            // If findSlamBid finds nothing, a slam-level last bid skips every rule below and ends
            // at -1.
            if ((BidCodec.levelOf(lastBid) >= 6) && (slamBid = findSlamBid(seat)) != -1) {
                return slamBid;
            }
            if (!(BidCodec.levelOf(lastBid) >= 6)) {
                byte[] suits;
                if ((suits = listSuits(PLAYER)) != null) {
                    // All level-4 candidates are tried before any level-5 one. A later suit at
                    // level 4 beats an earlier suit at level 5.
                    for (byte k = 0; k < suits.length; k++) {
                        if (BidCodec.isSuit(suits[k]) && rules.isLegal(BidCodec.makeBid(4, suits[k]))) {
                            return BidCodec.makeBid(4, suits[k]);
                        }
                    }
                    for (byte k = 0; k < suits.length; k++) {
                        if (rules.isLegal(BidCodec.makeBid(5, suits[k]))) {
                            return BidCodec.makeBid(5, suits[k]);
                        }
                    }
                } else {
                    byte[] collected;
                    if ((collected = listCollects(PLAYER)) != null) {
                        if (BidCodec.isSuit(collected[0]) && rules.isLegal(BidCodec.makeBid(4, collected[0]))) {
                            return BidCodec.makeBid(4, collected[0]);
                        }
                        if (bidCodec.isMinorSuit(collected[0])) {
                            if (bidCodec.isLongSuit(lastBid) && handAnalyzer.hasSuitFlag(PLAYER, bidCodec.suitOf(lastBid), true)
                                    && rules.stopsAll(PLAYER, candidates, true) && rules.isLegalAt((byte) 34, seat)) {
                                return 34;
                            }
                            if (isGrandSlam(PLAYER, collected[0]) && rules.isLegal(BidCodec.makeBid(5, collected[0]))) {
                                return BidCodec.makeBid(5, collected[0]);
                            }
                            if (isGrandSlam(PLAYER, (byte) -1) && rules.isLegal(BidCodec.makeBid(3, collected[0]))) {
                                return BidCodec.makeBid(3, collected[0]);
                            }
                            if (isGrandSlam(PLAYER, (byte) -1) && rules.isLegal(BidCodec.makeBid(4, collected[0]))) {
                                return BidCodec.makeBid(4, collected[0]);
                            }
                        }
                    }
                }
                byte longSuit;
                byte raise;
                // The suit must have at least 5 cards with a combined length below 7. The bid must
                // stay at level 3 or lower.
                if ((longSuit = findSuitAtLeast(PLAYER, 5)) != -1 && partnershipMinTricks(PLAYER, longSuit) < 7
                        && BidCodec.levelOf(raise = lookupCard(0, longSuit)) <= 3) {
                    return raise;
                }
                // Hands that fail the shape or balance test end here with 99 at the latest. Bids
                // 24 and 34 are tried only for balanced hands of the right shape.
                if (!rules.isBalanced(PLAYER, true) || !isBalanced(seat)) {
                    byte fourCardSuit;
                    byte fourCardRaise;
                    if ((fourCardSuit = findSuitAtLeast(PLAYER, 4)) != -1 && !isWeakFor(PLAYER, fourCardSuit)
                            && BidCodec.levelOf(fourCardRaise = lookupCard(0, fourCardSuit)) <= 3) {
                        return fourCardRaise;
                    }
                    byte[] fits;
                    if ((fits = commonSuits(PLAYER)) != null) {
                        for (byte k = 0; k < fits.length; k++) {
                            byte gameBid;
                            if (BidCodec.isSuit(fits[k]) && rules.isLegal(gameBid = BidCodec.makeBid(4, fits[k]))) {
                                return gameBid;
                            }
                        }
                        for (byte k = 0; k < fits.length; k++) {
                            byte gameBid;
                            if (rules.isLegal(gameBid = BidCodec.makeBid(5, fits[k]))) {
                                return gameBid;
                            }
                        }
                    } else {
                        byte longFit;
                        byte longFitBid;
                        // Here a level-4 result is still accepted, one level above the other raise
                        // limits.
                        if ((longFit = findSuitAt(PLAYER, 7)) != -1 && BidCodec.levelOf(longFitBid = lookupCard(0, longFit)) <= 4) {
                            return longFitBid;
                        }
                    }
                    return 99;
                }
                if (rules.isLegal((byte) 24)) {
                    return 24;
                }
                if (rules.isLegal((byte) 34)) {
                    return 34;
                }
            }
        }
        return -1;
    }


    private byte selectResponse(byte bidIdx) {
        byte w = rules.handOf(bidIdx);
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
        if (isGame(w, (byte) N) && rules.isLegal((bid = BidCodec.makeBid(4, (byte) N)))) {
            return bid;
        }
        int n = 22;

        // The 3-level threshold rises from 22 to 24 only for this pairing of the previous score
        // and the current bid.
        if (getScore(bidIdx - 1) == 905 && rules.bidAt(bidIdx) == 99) {
            n = 24;
        }

        if (isInRange(w, (byte) N, n) && rules.isLegal((bid = BidCodec.makeBid(3, (byte) N)))) {
            return bid;
        }
        // lookupCard comes last in this chain, so it only runs once the strength and strain tests
        // have passed. Its result is accepted only at level 3 or below.
        if (minScore(w, (byte) N) >= 21
                && BidCodec.suitOf(rules.lastBidBefore(bidIdx + 1)) != N
                && !BidCodec.sameSide(w, rules.seatAt(rules.lastBidIndexBefore(bidIdx + 1)))
                && BidCodec.levelOf((bid = lookupCard(0, (byte) N))) <= 3) {
            return bid;
        }

        // Did partner bid suit N with one of the codes in codesU or codesV?
        boolean fiveFourFit = false;
        byte M = BidCodec.partnerOf(w);
        // The scan includes lastIndex and stops at the first partner bid of suit N that carries a
        // code from codesU or codesV.
        for (byte k = 0; k <= rules.lastIndex(); k++) {
            if (rules.seatAt(k) == M && BidCodec.suitOf(rules.bidAt(k)) == N) {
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
                if (rules.hasSuitQuality(w, (byte) N, 9, 5) && rules.loserCount(w) <= 2 && rules.isLegal((byte) 44)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }

                if (rules.hasSuitQuality(w, (byte) N, 9, 5) && rules.loserCount(w) <= 3 && rules.isLegal((bid = BidCodec.makeBid(4, (byte) N)))) {
                    return bid;
                }

                if (rules.hasSuitQuality(w, (byte) N, 8, 5) && rules.loserCount(w) <= 4 && rules.isLegal((bid = BidCodec.makeBid(3, (byte) N)))) {
                    return bid;
                }
            }

            if (minScore(w, (byte) N) >= 18
                    && !rules.isLimited(w)) {
                if (rules.hasSuitQuality(w, (byte) N, 7, 5) && rules.loserCount(w) <= 5 && rules.isLegal((bid = BidCodec.makeBid(2, (byte) N)))) {
                    return bid;
                }
                // Only reached when the 2-level bid above was unavailable, since at most 4 losers
                // also passes the at-most-5 test. Swapping the two tests would stop the 2-level
                // bid from ever being chosen for these hands.
                if (rules.hasSuitQuality(w, (byte) N, 7, 5) && rules.loserCount(w) <= 4 && rules.isLegal((bid = BidCodec.makeBid(3, (byte) N)))) {
                    return bid;
                }
            }
        }

        return -1;
    }

    private byte answerRelay(byte bidIdx) {
        byte w = rules.handOf(bidIdx);
        int N = 0;
        byte bid;
        LinkedList<Byte> allS = rules.suitsBid(bidIdx, (byte) 4);


        // The order of allS decides the result: the first shown suit in which w holds four or more
        // cards is bid.
        for (int c = 0; c < allS.size(); c++) {
            byte s = allS.get(c);
            if (BidCodec.isSuit(s) && rules.suitLength(w, s) >= 4) {
                return lookupCard(0, s);
            }
        }

        if (rules.isBalanced(w, false) && isBalanced(bidIdx) && rules.stopsAll(w, allS, false)) {
            return lookupCard(0, (byte) 4);
        }
        // Stop is reused below for the results of findSuit and findSuitAt.
        byte Stop = pickSuitQuick(w, true);
        if (Stop != -1) {

            if (BidCodec.isSuit(Stop)) {
                if (isGrandSlam(w, Stop) && rules.isLegalAt((byte) 44, bidIdx)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                if (isGame(w, Stop) && rules.isLegalAt((bid = BidCodec.makeBid(4, Stop)), bidIdx)) {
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
        byte w = rules.handOf(rules.lastIndex());
        byte M = BidCodec.suitOf(rules.bidAt(rules.lastIndex() - 1));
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
            if ((rules.hasBidSuit(BidCodec.partnerOf(w), (byte) 0, rules.lastIndex()) || rules.hasBidSuit(BidCodec.partnerOf(w), (byte) 1, rules.lastIndex())) && rules.hasStopper(w, M, false) && BidCodec.levelOf((bid = lookupCard(0, (byte) 4))) <= 3) {
                return (bid);
            }
            if (rules.hasBidSuit(w, (byte) 0, rules.lastIndex()) && rules.hasBidSuit(w, (byte) 1, rules.lastIndex()) && rules.hasStopper(w, M, false) && BidCodec.levelOf((bid = lookupCard(0, (byte) 4))) <= 3) {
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
            if (GameUtils.containsByte(rules.bidAt(rules.lastIndex() - 7), new byte[]{10}) && rules.suitLength(w, (byte) 0) >= 4 && BidCodec.levelOf((bid = lookupCard(0, (byte) 0))) <= 3) {
                return (bid);
            }
            if (GameUtils.containsByte(rules.bidAt(rules.lastIndex() - 7), new byte[]{11}) && rules.suitLength(w, (byte) 1) >= 4 && BidCodec.levelOf((bid = lookupCard(0, (byte) 1))) <= 3) {
                return (bid);
            }
            // This checks one exact sequence at every second call back from the last.
            if (rules.bidAt(rules.lastIndex() - 1) == 40
                    && rules.bidAt(rules.lastIndex() - 3) == 31
                    && rules.bidAt(rules.lastIndex() - 5) == 22
                    && rules.bidAt(rules.lastIndex() - 7) == 13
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
            if (BidCodec.isSuit(M_ = BidCodec.suitOf(rules.bidAt(rules.lastIndex() - 5))) && rules.suitLength(w, M_) >= 3) {
                return lookupCard(0, M_);
            }
            // Every path through this block except the allowed 34 ends in lookupCard(0, 4),
            // whether or not isGame holds.
            if (rules.hasStopper(w, M, false)) {
                if (isGame(w, (byte) -1)) {
                    if (rules.isLegalAt((byte) 34, rules.lastIndex())) {
                        return (byte) 34;
                    }
                } else return lookupCard(0, (byte) 4);
                return lookupCard(0, (byte) 4);
            }
            M_ = BidCodec.suitOf(rules.bidAt(rules.lastIndex() - 3));
            if (rules.suitLength(w, M_) >= 5) {
                return lookupCard(0, M_);
            }
            M_ = BidCodec.suitOf(rules.bidAt(rules.lastIndex() - 7));
            if (rules.suitLength(w, M_) >= 5) {
                return lookupCard(0, M_);
            }
            M_ = BidCodec.suitOf(rules.bidAt(rules.lastIndex() - 1));
            if (rules.suitLength(w, M_) >= 4) {
                return lookupCard(0, M_);
            }
            // The final fallback has no length check on that suit.
            return lookupCard(0, BidCodec.suitOf(rules.bidAt(rules.lastIndex() - 5)));
        }
        return -1;
    }

    private byte selectConventionReply(byte bidIdx) {
        int n;
        byte s;

        // n keeps the score from this test, and every later branch compares against it.
        if ((n = getScore(bidIdx - 1)) == 824) {
            byte M_ = BidCodec.suitOf(rules.bidAt(bidIdx - 3));
            byte d1 = rules.currentSeat();

            // This strength test comes before the shape tests, so a strong hand never reaches the
            // 5-5 or shortage choices.
            if (biddingLevel >= 18) {
                return BidCodec.makeBid(3, M_);
            }
            if (rules.isBalanced(d1, true) || "5-4-2-2".equals(rules.shapeOf(d1))) {
                // A balanced hand at 14 or less falls through to the 4-level bid in M_.
                if (biddingLevel > 14) {
                    return 34;
                }

            } else {
                // Only suits numbered below M_ are tried for a 5-5 two-suiter.
                for (s = 0; s < M_; s++) {
                    if (rules.hasSuitQuality(d1, s, new int[]{5, 5})) {
                        return BidCodec.makeBid(4, s);
                    }
                }
                for (s = 0; s <= 3; s++) {
                    if (s != M_ && (rules.suitLength(d1, s) <= 1)) {
                        setNote("Shortage.");
                        return BidCodec.makeBid(3, s);
                    }
                }
            }
            return BidCodec.makeBid(4, M_);
        } else if (n == 835) {
            // The total of biddingLevel and the support points decides here. If it is under 16,
            // this branch returns -1.
            if (biddingLevel + rules.distributionPoints(seat, BidCodec.suitOf(rules.recentCall(-5))) >= 16) {
                setNote("Blackwood (04123).");
                return 44;
            }
        } else if (n == 836) {
            return 44;
        } else if (n == 837) {
            if (biddingLevel + rules.distributionPoints(seat, BidCodec.suitOf(rules.recentCall(-5))) >= 16) {
                setNote("Blackwood (04123).");
                return 44;
            }
            return BidCodec.makeBid(4, BidCodec.suitOf(rules.recentCall(-5)));

        } else if (n == 838) {
            if (biddingLevel + rules.distributionPoints(seat, BidCodec.suitOf(rules.recentCall(-5))) >= 16) {
                setNote("Blackwood (04123).");
                return 44;
            }
            return BidCodec.makeBid(4, BidCodec.suitOf(rules.recentCall(-5)));

        } else if (n == 839) {
            // This code needs 18 where the codes above need 16.
            if (biddingLevel + rules.distributionPoints(seat, BidCodec.suitOf(rules.recentCall(-5))) >= 18)
                return 44;
            else return 99;
        }
        return -1;
    }

    private byte selectCueReply(byte bidIdx) {
        byte w = rules.handOf(bidIdx);

        int n = getScore(bidIdx - 1);
        byte M_;
        // M_ keeps the raw previous call and M its suit. Several branches below overwrite M with
        // the suit of the call three back.
        byte M = BidCodec.suitOf(M_ = rules.bidAt(bidIdx - 1));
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
            if (M_ == 41 && rules.isLegalAt((byte) 42, bidIdx)) {
                return 42;
            }
            if (M_ == 42 && rules.isLegalAt((byte) 43, bidIdx)) {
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


                if (isGrandSlam(w, M) && rules.hasSuitQuality(w, (byte) M, 6, 6)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                if (minScore(w, (byte) -1) >= 28 && rules.hasSuitQuality(w, M, 7, 5, 8, 4) && rules.loserCount(w) <= 5 && rules.countRank(w, 'A') >= 2) {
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
            M = BidCodec.suitOf(rules.bidAt(bidIdx - 3));
            if (M_ == 23) {
                if (isGame(w, (byte) 2) && hasStrength(w, (byte) 2)) {
                    return 42;
                } else if (isGame(w, (byte) 3) && hasStrength(w, (byte) 3)) {
                    return 43;
                }

                if (biddingLevel == 16 && rules.hasSuitQuality(w, (byte) 3, 3, 2, 4, 0)) {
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
                if (biddingLevel >= 16 && rules.hasSuitQuality(w, (byte) 2, 3, 2)) {
                    // 98 is preferred and 42 is the fallback. If neither is available, the method
                    // falls through to -1.
                    if (rules.isLegal((byte) 98))
                        return 98;
                    else if (rules.isLegal((byte) 42))
                        return 42;
                }
            }

            if (M_ == 33) {
                if (biddingLevel >= 16 && rules.hasSuitQuality(w, (byte) 3, 3, 2)) {
                    if (rules.isLegal((byte) 98))
                        return 98;
                    else if (rules.isLegal((byte) 43))
                        return 43;
                }
            }

            if (M_ == 24) {
                // The choice depends on the exact value of biddingLevel: 15, 16, or any other
                // value.
                if (biddingLevel == 15) {
                    if (rules.suitLength(w, M) <= 2) {
                        return 99;
                    } else if (rules.suitLength(w, M) >= 4 && !rules.shapeOf(w).equals("4-3-3-3") && rules.isLegal((bid = BidCodec.makeBid(4, M)))) {
                        return bid;
                    } else if (rules.isLegal((bid = BidCodec.makeBid(3, M)))) {
                        return bid;
                    }
                } else if (biddingLevel == 16) {
                    if (rules.suitLength(w, M) == 3 && rules.shapeOf(w).equals("4-3-3-3")) {
                        return 99;
                    } else if (rules.suitLength(w, M) <= 2 && rules.isLegal((byte) 34)) {
                        return 34;
                    } else if (rules.suitLength(w, M) >= 3 && rules.isLegal((bid = BidCodec.makeBid(4, M)))) {
                        return bid;
                    }

                } else {
                    if (rules.suitLength(w, M) <= 2 && rules.isLegal((byte) 34)) {
                        return 34;
                    } else if (rules.suitLength(w, M) >= 3 && rules.isLegal((bid = BidCodec.makeBid(4, M)))) {
                        return bid;
                    }
                }
            }
        }
        if (n == 810) {
            M = BidCodec.suitOf(rules.bidAt(bidIdx - 3));
            if (M_ == 34) {
                if (rules.hasSuitQuality(w, M, 3) && rules.isLegal((bid = BidCodec.makeBid(4, M)))) {
                    return bid;
                }
            } else if (BidCodec.levelOf(M_) == 3) {
                if (rules.hasSuitQuality(w, M, 3, 2, 4) && rules.isLegal((bid = lookupCard(0, M))) && BidCodec.levelOf(bid) <= 4) {
                    return bid;
                }
                if (rules.suitLength(w, M) <= 2 && rules.isLegal((byte) 34)) {
                    return 34;
                }
                return 99;
            }
        }
        if (n == 811) {
            if (rules.bidAt(bidIdx - 1) == 31) {
                if (rules.isLegal((byte) 32)) {
                    return 32;
                }
            } else if (rules.bidAt(bidIdx - 1) == 32) {
                if (rules.isLegal((byte) 33)) {
                    return 33;
                }
            }
        }
        if (n == 812) {
            if (isGame(w, (byte) -1)) {
                M = rules.suitByRank(w, 1);
                if (isGrandSlam(w, M) && rules.hasSuitQuality(w, M, 6, 4)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                M = BidCodec.suitOf(rules.bidAt(bidIdx - 1));
                if (rules.suitLength(w, M) <= 5 && rules.isLegalAt((byte) 34, bidIdx)) {
                    return 34;
                }
                if (BidCodec.isSuit(M) && rules.isLegal(bid = BidCodec.makeBid(4, M))) {
                    return bid;
                }
                if (rules.isLegal((byte) 34)) {
                    return 34;
                }
            } else return 99;
        }
        if (n == 813) {
            M = BidCodec.suitOf(rules.bidAt(bidIdx - 3));
            if (rules.hasSuitQuality(w, M, 3, 2, 4) && rules.isLegalAt((bid = BidCodec.makeBid(4, M)), bidIdx)) {
                return bid;
            }
            if (rules.isWeakIn(w, M, false)) {
                return 99;
            }

            if (rules.suitLength(w, M) >= 3 && rules.isLegalAt((bid = BidCodec.makeBid(4, M)), bidIdx)) {
                return bid;
            }
        }
        // This repeats the code-811 step for code 2809.
        if (n == 2809) {
            if (rules.bidAt(bidIdx - 1) == 31) {
                if (rules.isLegal((byte) 32)) {
                    return 32;
                }
            } else if (rules.bidAt(bidIdx - 1) == 32) {
                if (rules.isLegal((byte) 33)) {
                    return 33;
                }
            }
        }
        if (n == 2810) {
            // This reads the bid at fixed index 1, not at bidIdx. The 34 check below also uses
            // index 1.
            M = BidCodec.suitOf(rules.bidAt((byte) 1));
            if (isGame(w, M)) {
                if (isGrandSlam(w, M) && rules.hasSuitQuality(w, M, 6, 4)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                if (rules.suitLength(w, M) <= 5 && rules.isLegalAt((byte) 34, (byte) 1)) {
                    return 34;
                }
                if (BidCodec.isSuit(M) && rules.isLegal(bid = BidCodec.makeBid(4, M))) {
                    return bid;
                }
                if (rules.isLegal((byte) 34)) {
                    return 34;
                }
            } else return 99;
        }
        return -1;
    }


    /**
     * Returns the chosen bid code, or -1 when nothing applies. The checks read earlier bid codes
     * at fixed offsets back from handStart (-1, -3, -5), so each branch assumes at least five
     * earlier calls. Any hand where bidCountOf is not 4 is rejected at once.
     */
    private byte findMinorForcingBid(byte handStart) {
        byte hand = rules.handOf(handStart);
        if (bidCountOf(hand) != 4) {
            return -1;
        } else if (getScore(handStart - 1) == 607 && rules.bidAt(handStart - 1) == 14 && BidCodec.isLevel(2, rules.bidAt(handStart - 5))
                && BidCodec.isSupport(rules.bidAt(handStart - 3)) && !rules.hasOpened(rules.seatAt(handStart))) {
            // majorSupport is the strain of the call three positions back. oppBid is the opening
            // built from the strain five positions back, and New Minor Forcing bids it at the
            // cheapest level.
            byte majorSupport = BidCodec.suitOf(rules.bidAt(handStart - 3));

            byte oppBid = BidCodec.openingOf(BidCodec.suitOf(rules.bidAt(handStart - 5)));

            // Usual support bids
            if (GameUtils.isInRange(biddingLevel, 11, 12) && rules.hasSuitQuality(hand, majorSupport, new int[] { 6, 4 })) {
                return BidCodec.makeBid(3, majorSupport);
            } else if (biddingLevel >= 13 && rules.hasSuitQuality(hand, majorSupport, new int[] { 6, 4 }) && rules.hcp(hand) >= 6) {
                return BidCodec.makeBid(4, majorSupport);
            } else if (biddingLevel >= 11 && rules.hasSuitQuality(hand, majorSupport, new int[] { 5, 3 }) || (rules.suitLength(hand, majorSupport) == 4 && rules.suitLength(hand,
                    rules.suitByRank(hand, 1)) >= 6 && rules.hcp(hand) <= 5)) {
                setNote("New Minor Forcing.");
                return lookupCard(0, oppBid);
            } else if (biddingLevel <= 10 && rules.suitLength(hand, majorSupport) == 4 && rules.hasSuitQuality(hand, oppBid, new int[] { 6, 2 })) {
                return lookupCard(1, oppBid);
            } else if (biddingLevel >= 11) {
                setNote("New Minor Forcing.");
                return lookupCard(0, oppBid);
            }
        }
        if (getScore(handStart - 1) == 3801 && !rules.hasOpened(rules.seatAt(handStart))) {
            byte bidMinor;
            // bidMinor is assigned inside the condition before the == 3 test. The else branch
            // depends on that assignment even when the first test fails.
            if ((bidMinor = BidCodec.suitOf(rules.bidAt(handStart - 5))) == 3 && rules.suitLength(hand, (byte) 2) >= 4) {
                return 22;
            } else {
                // With 3+ cards in bidMinor this raises it, at level 2 up to biddingLevel 13 and
                // at level 3 above that.
                if (rules.suitLength(hand, bidMinor) >= 3) {
                    if (biddingLevel <= 13) {
                        return BidCodec.makeBid(2, bidMinor);
                    } else {
                        return BidCodec.makeBid(3, bidMinor);
                    }
                } else if (biddingLevel <= 13) {
                    if (bidMinor == 2 && rules.hasStopper(hand, (byte) 3, true)) {
                        return 23;
                    } else {
                        return 24;
                    }
                } else if (biddingLevel >= 14) {
                    return 34;
                }
            }
        }
        if (getScore(handStart - 1) == 3807 && !rules.hasOpened(rules.seatAt(handStart)) && rules.suitLength(hand, (byte) 2) < 4) {
            // The 6-5 shape with biddingLevel 16 or more is tested before the 5-card check. A
            // strong 6-5 hand therefore returns 33, not 23.
            if (biddingLevel >= 16 && rules.hasSuitQuality(hand, (byte) 3, new int[] { 6, 5 }))
                return 33;
            else if (biddingLevel <= 12 && rules.suitLength(hand, (byte) 3) >= 5) {
                return 23;
            } else
                return 34;
        }
        // Bid 43 is returned only when isSuitFit accepts it for this position. Otherwise the
        // method falls to -1.
        if (getScore(handStart - 1) == 3811 && rules.suitLength(hand, (byte) 3) == 3 && rules.suitByRank(hand, 4) <= 2 && rules.isLegalAt((byte) 43, handStart)) {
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
        final BidCodec HandAnalyzer = rules;
        byte hand = HandAnalyzer.handOf(handStart);
        byte bidSuit;
        int partnerBidCode = handStart;
        // When this first block returns nothing, control continues into the if/else chain below
        // instead of leaving the method.
        if (getScore(partnerBidCode) == 840 && getScore(partnerBidCode - 1) == 222) {
            bidSuit = rules.strainAt(handStart);
            if (GameUtils.isInRange(biddingLevel, 10, 12) && BidCodec.isMajorSuit(bidSuit) && rules.suitLength(hand, bidSuit) >= 4) {
                return lookupCard(0, bidSuit);
            } else if (GameUtils.isInRange(biddingLevel, 10, 13) && rules.isBalanced(hand, false) && rules.hasSuit(hand, bidSuit, false)) {
                return 24;
            } else if (biddingLevel >= 13) {
                // secondCode and thirdCode are tried in that order, and the partner's own suit is
                // skipped. The first 5+ card suit is bid.
                if (rules.suitLength(hand, secondCode) >= 5 && bidSuit != secondCode) {
                    return lookupCard(0, secondCode);
                } else if (rules.suitLength(hand, thirdCode) >= 5 && bidSuit != thirdCode) {
                    return lookupCard(0, thirdCode);
                }
            }
        }
        if (getScore(handStart - 1) == 841) {
            bidSuit = rules.longerSuit(seat, (byte) 1, (byte) 0);
            // bidSuit changes here from a strain to a bid code. The cheapest playable bid is
            // returned only if its rank is at most 5.
            if (rules.isLegal(bidSuit = lookupCard(0, bidSuit))) {
                if (BidCodec.levelOf(bidSuit) <= 5)
                    return bidSuit;
            }
        } else if (getScore(handStart - 1) == 851) {
            byte bs = BidCodec.suitOf(rules.bidAt(handStart - 1));
            if (biddingLevel >= 16 && BidCodec.isMajorSuit(bs)) {
                bidSuit = lookupCard(0, bs);
                if (BidCodec.levelOf(bidSuit) <= 4)
                    return bidSuit;
            }
            // bidSuit may still hold the bid from 101. It is only overwritten when every earlier
            // condition holds, because && short-circuits.
            if (rules.hasOpened(rules.seatAt(handStart)) && rules.suitLength(hand, bs) >= 6 && (rules.hcp(hand) >= 9 || rules.hcp(hand) <= 5) && BidCodec.levelOf(bidSuit = lookupCard(0, bs)) <= 3)
                return bidSuit;
        } else if (getScore(handStart - 1) == 853) {
            if (BidCodec.isMinorSuit(bidSuit = rules.strainAt(handStart - 1))) {
                byte pairSuit = rules.longerSuit(hand, (byte) 3, (byte) 2);
                // The pair suit is tried first and its complement second. Each must stay at rank 4
                // or below.
                if (BidCodec.levelOf(bidSuit = lookupCard(0, pairSuit)) <= 4)
                    return bidSuit;
                else if (BidCodec.levelOf(bidSuit = lookupCard(0, BidCodec.complementOf(pairSuit))) <= 4)
                    return bidSuit;
            } else {
                bidSuit = rules.longerSuit(hand, (byte) 0, (byte) 1);
                if (BidCodec.levelOf(bidSuit = lookupCard(0, bidSuit)) <= 4)
                    return bidSuit;
            }
        } else if (getScore(partnerBidCode = handStart - 1) == 840) {
            if (BidCodec.isMajorSuit(bidSuit = rules.strainAt(handStart - 1))) {
                byte other = BidCodec.complementOf(bidSuit);
                // After opening, the other major is bid only with 3+ cards, a playable bid and
                // rank 3 or below. If not, 24 is asked for when suits 0 and 1 both have 4+ cards.
                if (rules.hasOpened(rules.seatAt(handStart))) {
                    if (rules.suitLength(hand, other) >= 3 && rules.isLegal(bidSuit = lookupCard(0, other)) && BidCodec.levelOf(bidSuit) <= 3)
                        return bidSuit;
                    else {
                        if (rules.suitLength(hand, (byte) 0) >= 4 && rules.suitLength(seat, (byte) 1) >= 4 && rules.isLegal((byte) 24)) {
                            setNote("Request partner to bid minor suit.");
                            return (byte) 24;
                        }
                    }
                } else {
                    // The order runs from strongest to weakest. A game force comes first when
                    // biddingLevel plus extraPoints for the other major reaches 16, then a jump,
                    // then simple support, then own long suits.
                    if (biddingLevel + rules.distributionPoints(hand, other) >= 16 && rules.suitLength(hand, other) >= 4) {
                        setNote("Game forcing, slam interest.");
                        return lookupCard(0, bidSuit);
                    } else if (biddingLevel >= 8 && rules.suitLength(hand, other) >= 4 && other == 3) {
                        return lookupCard(1, other);
                    } else if (rules.suitLength(hand, other) >= 3)
                        return lookupCard(0, other); // Simple invitations
                    else {
                        byte suit = rules.suitByRank(hand, 1);
                        // A long suit of the hand is only bid when it has 6+ cards, differs from
                        // the partner's suit and sumCards gives at least 5. The first and second
                        // longest are checked in turn.
                        if (rules.suitLength(hand, suit) >= 6 && suit != bidSuit && rules.pointsIn(hand, new byte[] { suit }) >= 5)
                            return lookupCard(0, suit);
                        suit = rules.suitByRank(hand, 2);
                        if (rules.suitLength(hand, suit) >= 6 && suit != bidSuit && rules.pointsIn(hand, new byte[] { suit }) >= 5)
                            return lookupCard(0, suit);
                        else if (rules.hasSuitOfLength(hand, 4)) {
                            setNote("Request partner to bid minor suit.");
                            return (byte) 24;
                        } else if (rules.suitLength(hand, other) >= 2)
                            return lookupCard(0, other);
                        else {
                            suit = rules.suitByRank(hand, 2);
                            if (rules.hasSuitOfLength(hand, 2) || rules.hasSuitQuality(hand, suit, 3, 2, 4, 1, 5)) {
                                setNote("Request partner to bid minor suit.");
                                return (byte) 24;
                            }
                        }
                    }
                }
            } else {
                byte pairSuit = rules.longerSuit(hand, (byte) 3, (byte) 2);
                if (rules.hasOpened(rules.seatAt(handStart))) {
                    if (rules.suitLength(hand, pairSuit) >= 3 && rules.isLegal(bidSuit = lookupCard(0, pairSuit)) && BidCodec.levelOf(bidSuit) <= 3)
                        return bidSuit;
                } else {
                    if (biddingLevel + rules.distributionPoints(hand, pairSuit) >= 16 && rules.suitLength(hand, pairSuit) >= 4) {
                        setNote("Game forcing, slam interest.");
                        // This bids bidSuit, the partner's suit from 120, even though the test
                        // used pairSuit.
                        return lookupCard(0, bidSuit);
                    } else if (biddingLevel >= 8 && rules.suitLength(hand, pairSuit) >= 4) { // Jump family invitations
                        return lookupCard(1, pairSuit);
                    } else if (rules.suitLength(hand, pairSuit) > 2)
                        return lookupCard(0, pairSuit); // Simple invitations
                    else if (rules.suitLength(hand, (byte) 3) == 2 && rules.suitLength(hand, (byte) 2) == 2)
                        return 22;
                    else {
                        byte suit = rules.suitByRank(hand, 1);
                        if (rules.hasSuitQuality(hand, suit, 6, 5, 7) && suit != bidSuit)
                            return lookupCard(0, suit);
                        suit = rules.suitByRank(hand, 2);
                        if (rules.hasSuitQuality(hand, suit, 6, 5, 7) && suit != bidSuit)
                            return lookupCard(0, suit);
                        else
                            return lookupCard(0, rules.longerSuit(hand, (byte) 3, (byte) 2));
                    }
                }
            }
        } else if (getScore(partnerBidCode) == 842) {
            // The raw list collects the suits (0 to 3, boxed as Byte) in which the partner has
            // fewer than 5 cards. 34 needs the hand to meet matchesAll on all of them and
            // biddingLevel 13 or more.
            LinkedList list = new LinkedList();
            for (byte i = 0; i <= 3; i++)
                if (getMinTricks(BidCodec.partnerOf(hand), i) < 5)
                    list.add(i);
            if (rules.stopsAll(hand, list, true) && biddingLevel >= 13)
                return 34;
            else {
                if (rules.hasSuitQuality(hand, (bidSuit = rules.strainAt(partnerBidCode)), new int[] { 4, 2 }) && biddingLevel >= 10 && rules.hcp(hand) <= 6
                        && BidCodec.levelOf(bidSuit = lookupCard(0, bidSuit)) <= 4)
                    return bidSuit;
            }
        } else {
            // Competitive bids
            partnerBidCode = handStart;
            if (GameUtils.containsInt(getScore(partnerBidCode), new int[] { 201, 202, 222 })) {
                bidSuit = rules.strainAt(handStart);
            } else if (GameUtils.containsInt(getScore(partnerBidCode - 2), new int[] { 201, 202, 222 }) && !rules.hasOpened(rules.seatAt(handStart - 1)) && rules.bidAt(handStart) == 14) {
                bidSuit = rules.strainAt(partnerBidCode - 2);
            } else
                return -1;
            if (rules.suitLength(hand, thirdCode) >= 5) {
                if (BidCodec.isMinorSuit(bidSuit)) {
                    // Because && binds tighter than ||, there are three alternatives. One is
                    // biddingLevel 16+. Another is 8 to 10 with a sum of at least 7. The last is 6
                    // to 7 with the sum exactly equal to biddingLevel (for example 7 at level 7)
                    // and 6+ cards in secondCode.
                    if (HandAnalyzer.hasMajorLength(hand, 5)
                            && (biddingLevel >= 16
                                    || GameUtils.isInRange(biddingLevel, 8, 10) && rules.pointsIn(hand, new byte[] { 2, 3 }) >= 7 || GameUtils
                                    .isInRange(biddingLevel, 6, 7)
                                    && rules.pointsIn(hand, new byte[] { 2, 3 }) == biddingLevel && rules.suitLength(hand, secondCode) >= 6)) {
                        setNote("Michaels, 5-5 or better in majors.");
                        // The cue bid is at level 2 in the opponent's own strain.
                        return BidCodec.makeBid(2, bidSuit);
                    }
                } else {
                    if (BidCodec.isMajorSuit(bidSuit) && rules.suitLength(hand, bidSuit) < 5
                            && rules.suitLength(hand, BidCodec.complementOf(bidSuit)) >= 5
                            && (biddingLevel >= 16
                                    || GameUtils.isInRange(biddingLevel, 8, 10)
                                    && rules.pointsIn(hand, new byte[] { secondCode, thirdCode }) >= 7 || GameUtils.isInRange(biddingLevel, 6, 7)
                                    && rules.pointsIn(hand, new byte[] { secondCode, thirdCode }) == biddingLevel && rules.suitLength(hand, secondCode) >= 6)) {
                        setNote("Michaels, 5-5 or better in the other major and an unspecified minor.");
                        return BidCodec.makeBid(2, bidSuit);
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
        final BidCodec HandAnalyzer = rules;
        byte hand = HandAnalyzer.handOf(handStart);
        if ((biddingLevel < 6))
            return -1;
        if (HandAnalyzer.isEmpty(hand))
            return -1;
        if ((!GameUtils.containsInt(getScore(handStart - 1), new int[] { 201, 202, 222 })) || getScore(handStart) == 840)
            return -1;
        if (!BidCodec.isSuitCall(rules.bidAt(handStart)))
            return -1;
        byte handSuit = rules.strainAt(handStart - 1);
        byte partnerSuit = rules.strainAt(handStart);
        LinkedList allSuits = rules.suitsBid(handStart, (byte) 1);
        if (rules.levelAt(handStart) == 1) {
            if (handSuit == 0) {
                if (partnerSuit == 1) {
                    if (rules.suitLength(hand, (byte) 2) >= 4 && rules.suitLength(hand, (byte) 3) >= 4) {
                        return 97;
                    }
                } else if (partnerSuit == 2) {
                    if (rules.suitLength(hand, (byte) 3) == 4 && rules.suitLength(hand, (byte) 2) < 4) {
                        return 97;
                    }
                } else if (partnerSuit == 3) {
                    // For suit 2, exactly four cards qualify at any level. Five or more qualify
                    // only up to biddingLevel 10, and only while suit 3 stays below four.
                    if (rules.suitLength(hand, (byte) 2) == 4 && rules.suitLength(hand, (byte) 3) < 4) {
                        return 97;
                    } else if (rules.suitLength(hand, (byte) 2) >= 4 && rules.suitLength(hand, (byte) 3) < 4 && biddingLevel <= 10) {
                        return 97;
                    }
                }
            } else if (handSuit == 1) {
                if (partnerSuit == 2) {
                    if (rules.suitLength(hand, (byte) 3) == 4 && rules.suitLength(hand, (byte) 2) < 4) {
                        return 97;
                    }
                } else if (partnerSuit == 3) {
                    if (rules.suitLength(hand, (byte) 2) == 4 && rules.suitLength(hand, (byte) 3) < 4) {
                        return 97;
                    } else if (rules.suitLength(hand, (byte) 2) >= 4 && rules.suitLength(hand, (byte) 3) < 4 && biddingLevel <= 10) {
                        return 97;
                    }
                }
            }
        } else if ((rules.levelAt(handStart) == 2)) {
            // In the two-shape case the hand needs biddingLevel 8+. It is also rejected with 3+
            // cards in a major handSuit, or with a 5-card major among allSuits at level 10+.
            if (biddingLevel < 8)
                return -1;
            if (BidCodec.isMajorSuit(handSuit) && rules.suitLength(hand, handSuit) >= 3) {
                return -1;
            } else if (biddingLevel >= 10
                    && ((allSuits.contains(secondCode) && BidCodec.isMajorSuit(secondCode) && rules.suitLength(hand, secondCode) >= 5) || (allSuits.contains(thirdCode)
                            && BidCodec.isMajorSuit(thirdCode) && rules.suitLength(hand, thirdCode) >= 5))) {
                return -1;
            } else if (rules.suitLength(hand, secondCode) >= 4 && rules.suitLength(hand, thirdCode) >= 4 && (BidCodec.isMajorSuit(secondCode) || BidCodec.isMajorSuit(thirdCode))
                    && !GameUtils.containsByte(partnerSuit, new byte[] { secondCode, thirdCode }) && !GameUtils.containsByte(handSuit, new byte[] { secondCode, thirdCode })) {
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
        final BidCodec HandAnalyzer = rules;
        byte handStart = HandAnalyzer.currentIndex();
        byte hand = HandAnalyzer.handOf(handStart), bidSuit, suit;
        if (getScore(handStart - 1) == 441) {
            byte oppBid = rules.bidAt(handStart - 3);
            byte m_bid = rules.bidAt(handStart - 2);
            byte midSuit = BidCodec.suitOf(m_bid), levelAt = rules.bidAt(handStart);
            LinkedList suits;
            // The strength bands are as follows. Below 16, single bids up to rank 3. From 16 to
            // 18, jumps up to rank 4. Above 18, 34 with a balanced hand and no void.
            if (biddingLevel < 16) {
                // Suits are tried from 3 down to 0, so when several suits qualify the highest one
                // is bid.
                for (suit = 3; suit >= 0; suit--) {
                    if (hasStrength(hand, suit) && BidCodec.levelOf(bidSuit = lookupCard(0, suit)) <= 3 && rules.isLegal(bidSuit))
                        return bidSuit;
                }
                if (levelAt == 99 || levelAt == 98) {
                    if (rules.shapeOf(hand).equals("4-3-3-3") && (rules.hasStopper(hand, midSuit, true) || rules.hasSuitQuality(hand, midSuit, new int[] { 4, 2 }))
                            && rules.isLegal((byte) 14))
                        return 14;
                    else {
                        for (suit = 3; suit >= 0; suit--) {
                            if (suit != BidCodec.suitOf(oppBid) && suit != midSuit && rules.suitLength(hand, suit) >= 4 && BidCodec.levelOf(bidSuit = lookupCard(0, suit)) <= 3)
                                return bidSuit;
                        }
                        if (rules.hasSuitQuality(hand, BidCodec.suitOf(oppBid), 5, 3, 6) && BidCodec.levelOf(bidSuit = lookupCard(0, BidCodec.suitOf(oppBid))) <= 3)
                            return bidSuit;
                        else if (rules.hasStopper(hand, midSuit, true) || rules.hasSuitQuality(hand, midSuit, new int[] { 4, 2 }))
                            return lookupCard(0, (byte) 4);
                        else if (secondCode != midSuit)
                            return lookupCard(0, secondCode);
                        else if (thirdCode != midSuit && rules.suitLength(hand, thirdCode) >= 4)
                            return lookupCard(0, thirdCode);
                        else if ((suits = rules.suitsBid(handStart, (byte) 4)).size() == 2)
                            return lookupCard(0, rules.suitByRank(hand, 1));
                        else if (suits.size() == 1 && rules.suitLength(hand, (Byte) suits.getFirst()) >= 3)
                            return lookupCard(0, (Byte) suits.getFirst());
                        else
                            return 99;
                    }
                }
            } else if (biddingLevel <= 18) {
                for (suit = 3; suit >= 0; suit--) {
                    if (hasStrength(hand, suit) && BidCodec.levelOf(bidSuit = lookupCard(1, suit)) <= 4 && rules.isLegal(bidSuit))
                        return bidSuit;
                }
                if (levelAt == 99 || levelAt == 98) {
                    if (rules.shapeOf(seat).equals("4-3-3-3") && rules.hasStopper(hand, BidCodec.holdingsOf(BidCodec.suitOf(m_bid)), true)) {
                        if (rules.isLegal((byte) 14))
                            return 14;
                        if (rules.isLegal((byte) 24))
                            return 24;
                    }
                    for (suit = 3; suit >= 0; suit--) {
                        if (suit != BidCodec.suitOf(oppBid) && suit != BidCodec.suitOf(m_bid) && rules.suitLength(hand, suit) >= 4 && BidCodec.levelOf(bidSuit = lookupCard(1, suit)) <= 4)
                            return bidSuit;
                    }
                    if (rules.hasSuitQuality(hand, BidCodec.suitOf(oppBid), 6, 4, 7) && BidCodec.levelOf(bidSuit = lookupCard(1, BidCodec.suitOf(oppBid))) <= 4)
                        return bidSuit;
                }
            } else {
                if (rules.isBalanced(seat, false) && !rules.hasVoid(seat) && rules.isLegal((byte) 34))
                    return 34;
                else if (rules.isLegal(bidSuit = lookupCard(0, midSuit)) && BidCodec.levelOf(bidSuit) <= 3)
                    return bidSuit;
            }

        } else if (getScore(handStart - 1) == 444) {
            if (!rules.hasOpened(rules.seatAt(handStart))) {
                LinkedList suits = rules.suitsBid(handStart, (byte) 2);
                // Suits are tried in the order suitsAt returns them. A minor needs 4+ cards and a
                // major 5+.
                for (int i = 0; i < suits.size(); i++) {
                    if (BidCodec.isMinorSuit((Byte) suits.get(i)) && rules.suitLength(hand, (Byte) suits.get(i)) >= 4) {
                        return lookupCard(0, (Byte) suits.get(i));
                    } else if (BidCodec.isMajorSuit((Byte) suits.get(i)) && rules.suitLength(hand, (Byte) suits.get(i)) >= 5) {
                        return lookupCard(0, (Byte) suits.get(i));
                    }
                }
            }
        } else if (getScore(handStart - 1) == 442) {
            byte oppBid = rules.bidAt(handStart - 1);
            byte handSuit;
            byte strain = BidCodec.suitOf(oppBid);
            if (!rules.hasOpened(rules.seatAt(handStart))) {
                if (BidCodec.hasSupport(oppBid)) {
                    if (rules.suitLength(hand, strain) < 4) {
                        // findSuit signals no suitable suit with -1. Only then is the balanced
                        // fallback tried.
                        if ((handSuit = findSuit(hand)) != -1) {
                            return lookupCard(0, handSuit);
                        }
                        LinkedList suits = rules.suitsBid(handStart, (byte) 0);
                        if (isBalanced(handStart) && rules.stopsAll(hand, suits, false))
                            return lookupCard(0, (byte) 4);
                    } else {
                        // A major is raised to game with few points or a fit. A minor needs 5+
                        // cards before going to level 5.
                        if (BidCodec.isMajorSuit(strain) && (rules.hcp(hand) <= 7 || hasSupport(hand, strain)) && rules.isLegal(BidCodec.makeBid(4, strain))) {
                            return BidCodec.makeBid(4, strain);
                        } else if (BidCodec.isMinorSuit(strain) && rules.suitLength(hand, strain) >= 5 && (rules.hcp(hand) <= 6 || hasSupport(hand, strain))
                                && rules.isLegal(BidCodec.makeBid(5, strain))) {
                            return BidCodec.makeBid(5, strain);
                        }
                    }
                }
            } else if (rules.sameStrainAt(handStart, handStart - 4) && hasStrength(hand, strain)) {
                if (hasSupport(hand, strain)) {
                    byte reverse = BidCodec.reverseOf(strain);
                    if (rules.isLegalAt(reverse, handStart))
                        return reverse;
                } else if (hasSecondSuit(hand, strain)) {
                    // The jump is kept only if it stays at least one rank below the reverse bid.
                    // Otherwise the single-level bid gets the same limit.
                    if (BidCodec.levelOf(bidSuit = lookupCard(1, strain)) <= BidCodec.levelOf(BidCodec.reverseOf(strain)) - 1)
                        return bidSuit;
                    else if (BidCodec.levelOf(bidSuit = lookupCard(0, strain)) <= BidCodec.levelOf(BidCodec.reverseOf(strain)) - 1)
                        return bidSuit;
                } else if (isRebid(hand, strain) && BidCodec.levelOf(bidSuit = lookupCard(0, strain)) <= 3)
                    return bidSuit;
            }
        }
        return -1;
    }

    private byte chooseBid2(byte seat) {
        final BidCodec analyzer = rules;
        byte hand = rules.handOf(seat);
        byte call = rules.bidAt(seat - 1);
        int score = getScore(seat - 1);

        // Codes 99 and 98 carry no suit, so fall back to the partner's bid.
        if (call == 99) {
            call = analyzer.partnerBid();
        }

        if (call == 98) {
            call = analyzer.partnerBid();
        }

        byte altSuit = BidCodec.suitOf(call);
        byte suit;

        // Try the quick pick first and use findSuit only when it finds nothing.
        suit = pickSuitQuick(hand, true);
        if (suit == -1) {
            suit = findSuit(hand);
        }

        // The 37-point test comes first so the stronger bid wins; if neither can be bid,
        // evaluation continues below.
        if (getScore(seat - 1) == 714) {
            if (minScore(hand, (byte) -1) >= 37 && rules.isLegal((byte) 74)) return 74;
            if (minScore(hand, (byte) -1) >= 33 && rules.isLegal((byte) 64)) return 64;
        }

        if (getScore(seat - 1) == 707 && rules.bidAt(seat - 5) != 14) {
            if (!rules.isKnownSuit(BidCodec.partnershipOf(hand)) && !hasSupport(hand, suit) && !isSuitFlagged(hand)) {
                if (suit != -1) return lookupCard(0, suit);

                LinkedList<Byte> candidates = rules.suitsBid(seat, (byte) 0);
                if (rules.matchesList(hand, candidates, false)) return lookupCard(0, (byte) 4);

                // Suits whose length exceeds their strength, checked from suit 3 down to suit 0.
                LinkedList<Byte> fitSuits = new LinkedList<>();
                // Walking from 3 down means get(0) below returns the highest-numbered qualifying
                // suit.
                for (byte suitNumber = 3; suitNumber >= 0; suitNumber--) {
                    // A suit with 5 cards and strength 4 qualifies; 4 cards with strength 4 does
                    // not.
                    if (minScore(hand, suitNumber) >= 4 && rules.suitLength(hand, suitNumber) > minScore(hand, suitNumber)) {
                        fitSuits.add(suitNumber);
                    }
                }

                if (fitSuits.size() > 0) return lookupCard(0, fitSuits.get(0));

                suit = findSuitAt(hand, 7);
                if (suit != -1) return lookupCard(0, suit);

                return lookupCard(0, secondCode);
            }
        }

        if (getScore(seat - 1) == 708 && rules.bidAt(seat - 1) == 13) {
            if (analyzer.suitLength(hand, (byte) 3) >= 4) return 23;
            if (rules.hasSuitOfLength(hand, 6)) {
                if (hasSupport(hand, (byte) -1)) return 34;
                if (hasTwoSuitSpread(hand, (byte) -1)) return 24;
                if (rules.hasSingleton(hand)) return 14;
            } else {
                if (analyzer.suitLength(hand, (byte) 0) >= 5) return 20;
            }
        }

        if (score == 709) {
            suit = BidCodec.suitOf(call);
            if (rules.loserCount(hand) <= 5.0F && rules.hasSuitQuality(hand, suit, new int[]{6, 5}) && rules.isLegal((byte) 44)) {
                setNote("Blackwood (04123).");
                return 44;
            }
        }

        if (score == 708) {
            byte partnerCall = rules.strainAt(seat - 5);
            byte myCall = rules.strainAt(seat - 1);

            if (BidCodec.isSuit(partnerCall) && BidCodec.isSuit(myCall)) {
                if (hasStrength(hand, myCall) && hasSupport(hand, myCall)) {
                    byte fourLevel;
                    // fourLevel is set only when myCall is a suit, because && short-circuits;
                    // otherwise 99 is returned.
                    if (BidCodec.isSuit(myCall) && rules.isLegal(fourLevel = BidCodec.makeBid(4, myCall))) {
                        return fourLevel;
                    }
                    return 99;
                }

                // betterSuit's result is stored in suit even when the whole condition fails, so
                // the later checks in this method see that value, not the one picked at the top.
                if (((suit = rules.longerSuit(hand, partnerCall, myCall)) == partnerCall || rules.suitLength(hand, partnerCall) == rules.suitLength(hand, myCall)) && BidCodec.sameStrain(partnerCall, myCall) && rules.suitLength(hand, partnerCall) >= 2) {
                    return lookupCard(0, partnerCall);
                }
            }
        }

        if (score == 755) {
            if (isGrandSlam(hand, suit)) {
                if (rules.isLegal((byte) 44)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }

            } else if (hasSupport(hand, (byte) -1) && rules.hasSuitQuality(hand, suit = BidCodec.suitOf(rules.bidAt(seat - 3)), new int[]{4, 2}) && rules.isLegal((byte) 34)) {
                return 34;
            }
        }

        if (score == 664 && isGrandSlam(hand, (byte) -1)) {
            suit = rules.strainAt(seat - 1);
            if (analyzer.hasShape(hand, suit, false)) {
                setNote("Blackwood (04123).");
                return 44;
            }
        }

        if (getScore(seat - 1) == 1725) {
            if (suit != -1) return lookupCard(0, suit);

            LinkedList<Byte> candidates = rules.suitsBid((byte) (seat - 1), (byte) 0);
            byte gerberBid;
            // gerberBid is computed only after the candidate list matches, and is used only up to
            // level 3.
            if (rules.matchesList(hand, candidates, true) && BidCodec.levelOf(gerberBid = lookupCard(0, (byte) 4)) <= 3) {
                return gerberBid;
            }

            byte fallbackSuit = BidCodec.suitOf(rules.bidAt(seat - 5));
            if (BidCodec.isSuit(fallbackSuit) && rules.suitLength(hand, fallbackSuit) >= 3) return lookupCard(0, fallbackSuit);

            return lookupCard(0, BidCodec.suitOf(rules.bidAt(seat - 3)));
        }

        if (score == 2754 && rules.isLegal((byte) 44)) {
            setNote("Blackwood (04123).");
            return 44;
        }

        if (score == 2705) {
            suit = rules.strainAt(seat - 1);
            if (isGrandSlam(hand, suit) && rules.isLegal((byte) 44)) {
                setNote("Blackwood (04123).");
                return 44;
            }
        }

        // 37 points go straight to 74 before any slam-interest check.
        if (rules.bidAt(seat - 1) == 34 && rules.isOpenerSide(rules.nextIndex())) {
            if (minScore(hand, (byte) -1) >= 37) return 74;
            if (isGrandSlam(hand, (byte) -1)) {
                // Gerber when matchesCode820 holds, otherwise Blackwood.
                if (matchesCode820(seat)) {
                    setNote("Gerber (04123).");
                    return 40;
                }

                setNote("Blackwood (04123).");
                return 44;
            }
        }

        if (rules.matchesCalls(seat, (byte) 97, (byte) 99, (byte) 99)) return 99;

        if (!hasSupport(hand, suit) && !isSuitFlagged(hand)) {
            if (isAlerted(BidCodec.partnershipOf(hand))) {
                byte entry = selectContinuation(seat);

                if (entry != -1) return entry;
            } else if (!BidCodec.isNoTrump(call)) {
                if (BidCodec.isMajorSuit(call)) {
                    if (rules.hasSuitOfLength(hand, 5)) return 99;
                    if (findSuit(hand) != -1) return rules.cheapestBid(0, findSuit(hand));
                } else if (!hasSupport(hand, altSuit)) {
                    byte level;
                    if (hasTwoSuitSpread(hand, suit) && isSuitRebiddable(hand, suit) && BidCodec.levelOf(level = lookupCard(0, suit)) <= 3) {
                        return level;
                    }

                    // For example biddingLevel 10 plus a table value of 15 reaches 25 and passes.
                    if (findSuit(hand) != -1 && biddingLevel >= 8 && biddingLevel + pointTable[BidCodec.partnerOf(hand)] >= 25) {
                        if (suitFitsAt(hand, findSuit(seat), rules.currentIndex())) {
                            if (rules.isLegal((byte) 14)) return 14;
                            if (rules.isLegal((byte) 24)) return 24;
                            // Once the fit check passes, no other bid is tried here.
                            return -1;
                        }

                        // The long-suit bid is used only up to level 2; above that nothing is
                        // chosen.
                        return BidCodec.levelOf(rules.cheapestBid(0, findSuit(hand))) <= 2 ? rules.cheapestBid(0, findSuit(hand)) : -1;
                    }

                    // Bid the longest suit only with at most one card by countOf(altSuit) and only
                    // up to level 2.
                    return rules.countCards(hand, BidCodec.countOf(altSuit)) <= 1 && BidCodec.levelOf(rules.cheapestBid(0, rules.suitByRank(hand, 1))) <= 2 ? rules.cheapestBid(0, rules.suitByRank(hand, 1)) : -1;
                }
            }
        } else {
            byte entry = selectContinuation(seat);
            if (entry != -1) {
                // A continuation whose suit is not special is returned as is.
                if (!BidCodec.isSpecial(BidCodec.suitOf(entry))) return entry;

                if (pickSuitQuick(hand, true) != -1 || findSuit(hand) != suit) return entry;

                // Reload the last call, since call may have been replaced by the partner's bid at
                // the top of the method.
                call = rules.bidAt(seat - 1);

                // When the last call ranks above the continuation and that continuation is at
                // level 3 or lower, bid our own suit instead.
                if (BidCodec.compareCodes(call, entry) > 0 && BidCodec.levelOf(entry) <= 3) {
                    return lookupCard(0, suit);
                }

                return entry;
            }
        }

        // -1 means this method chose no bid.
        return -1;
    }

    private byte chooseOpening(byte seat) {
        byte hand = rules.handOf(seat);

        if (GameUtils.isInRange(biddingLevel, 8, 10)) {
            if (rules.suitLength(hand, secondCode) >= 7 && rules.hasHonors(seat, secondCode, "AKQ", 2)) {
                return BidCodec.makeBid(3, secondCode);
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
                if (rules.hasSuitOfLength(hand, 6)) return 97;
                if (rules.suitLength(hand, secondCode) >= 6 && rules.hasHonors(hand, secondCode, "AKQ", 2))
                    return 97;
                // This empty branch means 97 is returned only when the hand lacks hasCount 5,
                // matches the 5/6 shape and has at least 2 by suitLength2; otherwise it falls to
                // the checks below.
                if (rules.hasSuitOfLength(hand, 5) || !rules.hasSuitQuality(hand, secondCode, new int[]{5, 6}) || rules.suitLength(hand, secondCode) < 2)
                    ;
                else return 97;
            }
            // 18 or more always gives 97, whatever the shape.
            if (biddingLevel >= 18) return 97;
        }

        return 99;
    }

    private byte chooseRebid() {
        final BidCodec analyzer = rules;
        byte seat = analyzer.currentIndex();
        byte hand = rules.handOf(seat);

        if (getScore(seat - 1) == 825) {
            if (rules.bidAt(seat) == 99) {
                // 825 with any call other than 99 or 97 chooses nothing.
                if (chooseAction(seat) != -1) return chooseAction(seat);
            } else if (rules.bidAt(seat) == 97) {
                if (rules.bidAt(seat - 1) == 20 && rules.hasSuitOfLength(seat, 5) && biddingLevel >= 7) return 98;
                if (chooseAction(seat) != -1) return chooseAction(seat);
            } else {
                return -1;
            }
        } else if (getScore(seat - 1) == 827) {
            if (rules.bidAt(seat - 1) == 21) {
                if (BidCodec.suitOf(rules.bidAt(seat)) == secondCode) return 97;

                byte rebidLevel = lookupCard(0, secondCode);
                if (BidCodec.levelOf(rebidLevel) <= 3) return rebidLevel;

                return 99;
            }
        } else if (getScore(analyzer.currentIndex() - 1) == 828) {
            if (rules.bidAt(seat) == 99) {
                return rules.bidAt(seat - 1) == 24 ? (byte) lookupCard(0, rules.suitBidOf(hand)) : 99;
            }
        } else if (getScore(seat - 1) == 829) {
            if (rules.bidAt(seat) == 99) {
                return rules.bidAt(seat - 1) == 24 ? (byte) lookupCard(0, rules.altSuitBidOf(hand)) : 99;
            }
        } else if (getScore(seat - 1) == 830) {
            return rules.bidAt(seat - 1) == 24 ? (byte) lookupCard(0, rules.altSuitBidOf(hand)) : 99;
        } else if (getScore(seat - 1) == 831) {
            if (!analyzer.isLocked((int) seat)) {
                byte suit = BidCodec.suitOf(rules.bidAt(seat - 5));
                return GameUtils.isInRange(biddingLevel, 10, 12) && rules.suitLength(hand, suit) >= 3 ? BidCodec.makeBid(3, suit) : 99;
            }
        } else if (getScore(seat - 1) == 832 && !analyzer.isLocked((int) seat)) {
            if (rules.bidAt(seat - 1) == 22) {
                if (analyzer.suitLength(hand, (byte) 2) >= 3) {
                    // With 3+ cards in suit 2: 9 or less passes with 99, 10 to 12 bids 32, higher
                    // chooses nothing.
                    if (biddingLevel <= 9) return 99;
                    if (biddingLevel <= 12) return 32;
                }
            } else if (rules.bidAt(seat - 1) == 23) {
                // Unlike 22, this needs no length check in suit 2.
                if (biddingLevel <= 9) return 99;
                if (biddingLevel <= 12) return 33;
            }
        }

        return -1;
    }

    private byte chooseOvercall(byte seat) {
        final BidCodec analyzer = rules;
        byte hand = rules.handOf(seat);
        byte suitIndex = BidCodec.partnershipOf(hand);

        byte partnerCall = rules.bidAt(seat - 3);
        byte partnerSuit = BidCodec.suitOf(partnerCall);
        byte opponentCall = rules.bidAt(seat - 1);
        byte opponentSuit = BidCodec.suitOf(opponentCall);
        int lastScore = getScore(seat - 1);
        byte call = rules.bidAt(seat);

        int bid = 0;
        int size = 0;

        // Every overcall rule applies only after a 501 or 502 score three seats back; otherwise
        // -1.
        if (GameUtils.containsInt(getScore(seat - 3), new int[]{501, 502})) {
            partnerSuit = BidCodec.suitOf(rules.bidAt(seat - 3));
            if (rules.bidAt(seat - 1) == 99) {
                if (biddingLevel >= 13 && BidCodec.isSuit(partnerSuit)) {
                    byte fourLevel;
                    byte threeLevel;

                    // The 9/5 shape with a ratio at most 3.0 is tried before 8/5 at most 4.0, so
                    // the four-level bid wins when both fit.
                    if (rules.hasSuitQuality(hand, partnerSuit, new int[]{9, 5}) && rules.loserCount(hand) <= 3.0F && rules.isLegal(fourLevel = BidCodec.makeBid(4, partnerSuit))) {
                        return fourLevel;
                    }

                    if (rules.hasSuitQuality(hand, partnerSuit, new int[]{8, 5}) && rules.loserCount(hand) <= 4.0F && rules.isLegal(threeLevel = BidCodec.makeBid(3, partnerSuit))) {
                        return threeLevel;
                    }
                }

                byte level;
                if (biddingLevel >= 11 && rules.hasSuitQuality(hand, partnerSuit, new int[]{6, 3})) {
                    if (BidCodec.levelOf(level = lookupCard(0, partnerSuit)) <= 2) return level;
                }

                if (biddingLevel >= 11 && rules.hasSuitQuality(hand, partnerSuit, new int[]{7, 3})) {
                    boolean isFlat = rules.isFlat(hand);

                    // Flat hands need a ratio of at most 5.0, other hands at most 6.0.
                    if (isFlat && rules.loserCount(hand) <= 5.0F || !isFlat && rules.loserCount(hand) <= 6.0F) {
                        if (BidCodec.levelOf(level = lookupCard(0, partnerSuit)) <= 3) return level;
                    }
                }

                return 99;
            }

            if (lastScore == 551 && rules.isLocked((int) seat) && !rules.isLocked(seat - 2) && rules.isOpeningAt(seat - 4) && BidCodec.isOpenable(rules.bidAt(seat)) && rules.isBetween(seat - 4, seat)) {
                byte level;
                if (rules.loserCount(hand) <= 5.0F && rules.hasSuitQuality(hand, partnerSuit, 5, 5, 6, 4) && BidCodec.levelOf(level = lookupCard(0, partnerSuit)) <= 3) {
                    return level;
                }

                return 99;
            }

            // && binds tighter than ||, so the last test is ratio at most 6.0 together with 6+
            // cards and an alerted hand; a fit or a ratio at most 5.0 alone is enough.
            if (lastScore == 552 && !BidCodec.isMinorSuit(call) && BidCodec.isSuit(opponentSuit) && BidCodec.levelOf(opponentCall) == 3 && (hasSupport(hand, opponentSuit) || rules.loserCount(hand) <= 5.0F || rules.loserCount(hand) <= 6.0F && rules.suitLength(hand, opponentSuit) >= 6 && rules.isAlertedHand(hand))) {
                return BidCodec.makeBid(4, opponentSuit);
            }

            if (getScore(seat - 1) == 554) {
                if (analyzer.isKnownSuit(suitIndex) && pointsOf(suitIndex) < 12 && biddingLevel <= 13) {
                    if (rules.suitLength(hand, opponentSuit) >= 3 && rules.loserCount(hand) <= 6.0F) {
                        return lookupCard(0, opponentSuit);
                    }

                    if ((rules.suitLength(hand, opponentSuit) <= 1) && BidCodec.isOpenable(partnerCall) && rules.hasSuitQuality(hand, partnerSuit, new int[]{6, 5})) {
                        return lookupCard(0, partnerSuit);
                    }

                    return 99;
                }

                byte level;
                // Order matters: 4+ cards at level 4 or lower come first, then the partner's 6/2
                // shape, then 3-card support.
                if (rules.suitLength(hand, opponentSuit) >= 4 && BidCodec.levelOf(level = lookupCard(0, opponentSuit)) <= 4) {
                    return level;
                }

                if (rules.hasSuitQuality(hand, partnerSuit, new int[]{6, 2}) && BidCodec.levelOf(level = lookupCard(0, partnerSuit)) <= 3) {
                    return level;
                }

                if (rules.suitLength(hand, opponentSuit) >= 3 && BidCodec.levelOf(level = lookupCard(0, opponentSuit)) <= 4) {
                    return level;
                }

                if (rules.hasFit(hand, partnerSuit, opponentSuit, true) && rules.isLegal((byte) 24)) {
                    return 24;
                }

                if (biddingLevel >= 13 && rules.hasFit(hand, partnerSuit, opponentSuit, true) && rules.isLegal((byte) 34)) {
                    return 34;
                }

                byte fitSuit = rules.findSuitCode(hand, rules.suitsBid(seat, (byte) 1), 4);
                if (fitSuit != -1 && rules.hasSuitQuality(hand, fitSuit, 4, 2, 5) && !rules.isLocked((int) seat)) {
                    return lookupCard(0, fitSuit);
                }

                // A locked seat passes instead of bidding the partner's suit.
                if (analyzer.isLocked((int) seat)) return 99;

                return lookupCard(0, partnerSuit);
            }

            if (getScore(seat - 1) == 556) {
                if (BidCodec.isSuit(partnerSuit) && getScore(seat - 3) == 501) {
                    byte fourLevel;
                    if (biddingLevel >= 14 && rules.isLegal(fourLevel = BidCodec.makeBid(4, partnerSuit))) {
                        return fourLevel;
                    }

                    byte twoLevel;
                    if (biddingLevel <= 10 && rules.isLegal(twoLevel = BidCodec.makeBid(2, partnerSuit))) {
                        return twoLevel;
                    }

                    byte threeLevel;
                    // containsInt matches only the listed values, so biddingLevel 11 or 13 gets
                    // the three-level bid while 12 skips it and falls to the lock check below.
                    if (GameUtils.containsInt(biddingLevel, new int[]{11, 13}) && rules.isLegal(threeLevel = BidCodec.makeBid(3, partnerSuit))) {
                        return threeLevel;
                    }

                    if (analyzer.isLocked((int) seat)) return 99;

                    return lookupCard(0, partnerSuit);
                }
            }

            if (getScore(seat - 1) == 564 && !analyzer.isLocked((int) seat)) {
                LinkedList<Byte> candidates = rules.suitsBid(seat - 1, (byte) 1);

                byte selected = pickFromList(hand, candidates);
                // A found suit needs at least 2 cards; otherwise fall back to the suit of the call
                // three seats back.
                if (selected != -1 && analyzer.suitLength(hand, selected) >= 2) {
                    return lookupCard(0, selected);
                }

                return lookupCard(0, BidCodec.suitOf(rules.bidAt(seat - 3)));
            }
        }

        return -1;
    }

    private byte chooseShortageBid(byte seat) {
        final BidCodec analyzer = rules;
        byte hand = rules.handOf(seat);

        int score = getScore(seat - 1);
        byte call = rules.bidAt(seat);
        byte suit = (byte) (BidCodec.suitOf(call));

        LinkedList<Byte> candidates = rules.suitsBid(seat, (byte) 2);

        if (score == 2201 && BidCodec.isMinorSuit(call) && BidCodec.levelOf(call) <= 2 && call != 24) {
            // With biddingLevel 4 or less this always passes.
            if (biddingLevel <= 4) return 99;

            if (GameUtils.isInRange(biddingLevel, 5, 8)) {
                // The first candidate suit with 5 or more cards decides; 5 cards bid with
                // bidFor(0), 6 or more with bidFor(1).
                for (int i = 0; i < candidates.size(); i++) {
                    byte candidateSuit = candidates.get(i);

                    if (rules.suitLength(hand, candidateSuit) == 5) return lookupCard(0, candidateSuit);
                    if (rules.suitLength(hand, candidateSuit) >= 6) return lookupCard(1, candidateSuit);
                }

                // Suit 0 is tried only when the call's own suit is not 0.
                if (suit != 0) {
                    if (analyzer.suitLength(hand, (byte) 0) == 5)
                        return lookupCard(0, (byte) 0);
                    if (analyzer.suitLength(hand, (byte) 0) >= 6)
                        return lookupCard(1, (byte) 0);
                }
            }

            if (rules.hasSuitOfLength(hand, 6) && rules.hasSuitFor(hand, suit, false)) {
                // If 14 is not available, 6 to 8 falls through to the note and 97.
                if (GameUtils.isInRange(biddingLevel, 6, 8) && rules.isLegal((byte) 14)) {
                    return 14;
                }

                if (GameUtils.isInRange(biddingLevel, 9, 11)) return 24;
                if (GameUtils.isInRange(biddingLevel, 12, 14)) return 34;
            }

            // The note does not change the result; 97 is still returned.
            if (biddingLevel >= 9 && (rules.suitLength(hand, suit) <= 1)) {
                setNote("!Shortage.");
            }

            return 97;
        }

        return -1;
    }

    private byte chooseLevelBid(byte seat) {
        byte hand = rules.handOf(seat);

        if (minScore(hand, (byte) -1) >= 37 && rules.isLegal((byte) 74)) return 74;
        // Order matters: 33 points with a maximum of 37 takes 54 here before the 64 branch is
        // tried; 34 points with a maximum of 36 falls through to 64.
        if (minScore(hand, (byte) -1) >= 33 && maxScore(hand, (byte) -1) >= 37 && rules.isLegal((byte) 54))
            return 54;
        if (minScore(hand, (byte) -1) >= 33 && maxScore(hand, (byte) -1) <= 36 && rules.isLegal((byte) 64))
            return 64;
        if (minScore(hand, (byte) -1) >= 25 && maxScore(hand, (byte) -1) <= 32 && rules.isLegal((byte) 34))
            return 34;
        if (minScore(hand, (byte) -1) <= 24) return 99;
        // Reached only with 25 to 33 points after the earlier branches failed; for example 30
        // points with a maximum of 35 misses the 34 branch (maximum above 32) and gets 44 if it
        // can be bid.
        if (minScore(hand, (byte) -1) <= 33 && maxScore(hand, (byte) -1) >= 33 && rules.isLegal((byte) 44))
            return 44;

        return -1;
    }

    private byte chooseBidByPoints(byte seat) {
        byte hand = rules.handOf(seat);

        int bid;
        // For example 35 points gives 64, 24 points gives 99.
        if (minScore(hand, (byte) -1) >= 37) {
            bid = 74;
        } else if (minScore(hand, (byte) -1) >= 33) {
            bid = 64;
        } else if (minScore(hand, (byte) -1) >= 25) {
            bid = 34;
        } else {
            bid = 99;
        }

        // An unavailable bid gives -1; no lower bid is tried.
        return rules.isLegal((byte) bid) ? (byte) bid : -1;
    }


    /**
     * 应叫选择逻辑。
     *
     * 返回叫品编码（十位为阶数，个位为花色，4 为无将）；
     * 99 表示 Pass，-1 表示此处不处理。
     */
    private byte chooseResponse() {
        final BidCodec handAnalyzer = rules;

        byte seat = handAnalyzer.currentIndex();
        byte shape = rules.handOf(seat);

        // 上一位的叫品及其花色
        byte previousBid;
        // previousBid is the actual bid of the seat before, so it is partner's opening. pattern is
        // that bid's suit, and the rules below use it as partner's suit.
        byte pattern = BidCodec.suitOf(previousBid = rules.bidAt(seat - 1));

        int count1 = 0;
        int count2 = 0;

        int lastBid;

        // ───────────────────────────────────────
        // 同伴开叫低花
        // ───────────────────────────────────────
        if ((lastBid = getScore(seat - 1)) == 201) {
            if (!handAnalyzer.isOpened((int) seat)) {
                // Under 5 points the response is always Pass. At exactly 5 points a reply depends
                // on shape only.
                if (biddingLevel < 5) {
                    return 99;
                }
                if (biddingLevel == 5) {
                    if (rules.suitLength(shape, pattern) >= 5) {
                        return 99;
                    }
                    // An unbalanced hand with more than 8 points, or one that fails holds(shape,
                    // 5), passes unless the narrow 6-card case below applies. A balanced hand, or
                    // one with at most 8 points that passes holds, bids its longest suit.
                    if (!rules.isBalanced(shape, false)
                            && (!(rules.hcp(shape) <= 8.0F) || !rules.hasSuitOfLength(shape, 5))) {
                        byte testBid;
                        if (rules.suitLength(shape, pattern) <= 2
                                && rules.suitLength(shape, secondCode) >= 6
                                && BidCodec.levelOf(testBid = lookupCard(0, secondCode)) == 1) {
                            return testBid;
                        }
                        return 99;
                    }
                    return lookupCard(0, rules.suitByRank(shape, 1));
                }
                if (previousBid == 10) {
                    // The 2-level jump is never made in suit 0, even with 19+ points and five of
                    // it.
                    if (biddingLevel >= 19 && rules.suitLength(shape, secondCode) >= 5 && secondCode != 0) {
                        return BidCodec.makeBid(2, secondCode);
                    }
                    if (GameUtils.isInRange(biddingLevel, 16, 17) && !rules.isThreeSuited(shape)
                            && rules.isBalanced(shape, true)) {
                        return 34;
                    }
                    if (GameUtils.isInRange(biddingLevel, 13, 15) && !rules.isThreeSuited(shape)
                            && rules.isBalanced(shape, true)) {
                        return 24;
                    }
                    // Five-card suits are tried from code 3 down, so with two of them the higher
                    // code is bid.
                    if (rules.suitLength(shape, (byte) 3) >= 5) {
                        return 13;
                    }
                    if (rules.suitLength(shape, (byte) 2) >= 5) {
                        return 12;
                    }
                    if (rules.suitLength(shape, (byte) 1) >= 5) {
                        return 11;
                    }
                    // These read the suitCounts field rather than querying shape. Their order is
                    // 1, then 2, then 3, with a strength test between 1 and 2.
                    if (suitLengths[1] >= 4) {
                        return 11;
                    }
                    if (rules.suitLength(shape, 'H') >= 4
                            && rules.suitLength(shape, 'S') > rules.suitLength(shape, 'H')) {
                        return 13;
                    }
                    if (suitLengths[2] >= 4) {
                        return 12;
                    }
                    if (suitLengths[3] >= 4) {
                        return 13;
                    }
                    if (GameUtils.isInRange(biddingLevel, 6, 10) && rules.suitLength(shape, (byte) 0) >= 5) {
                        // This is a special case inside the 6-10 range. At exactly 10 with 6-4
                        // lengths in suit 0 and pointCount at most 7, the bid is 30 instead of 20.
                        // biddingLevel and pointCount are separate measures.
                        if (biddingLevel == 10 && rules.hasSuitQuality(shape, (byte) 0, new int[]{6, 4})
                                && rules.hcp(shape) <= 7.0F) {
                            return 30;
                        }
                        return 20;
                    }
                    if (GameUtils.isInRange(biddingLevel, 11, 12) && rules.suitLength(shape, (byte) 0) >= 5) {
                        return 30;
                    }
                    if (GameUtils.isInRange(biddingLevel, 13, 15) && rules.isBalanced(shape, true)) {
                        return 24;
                    }
                    if (GameUtils.isInRange(biddingLevel, 16, 17) && rules.isBalanced(shape, true)) {
                        return 34;
                    }
                    if (biddingLevel >= 18 && rules.isBalanced(shape, false)) {
                        return 11;
                    }
                    if (GameUtils.isInRange(biddingLevel, 13, 18) && rules.suitLength(shape, (byte) 0) >= 5) {
                        return 30;
                    }
                    return 14;
                }
                if (previousBid == 11) {
                    if (biddingLevel >= 19) {
                        byte longest = rules.suitByRank(shape, 1);
                        if (rules.suitLength(shape, longest) >= 5) {
                            return lookupCard(1, longest);
                        }
                        if (rules.suitLength(shape, (byte) 0) >= 5) {
                            return lookupCard(1, (byte) 0);
                        }
                    }
                    if (rules.isBalanced(shape, false)) {
                        if (GameUtils.isInRange(biddingLevel, 16, 17) && !rules.isThreeSuited(shape)) {
                            return 34;
                        }
                        if (GameUtils.isInRange(biddingLevel, 13, 15) && !rules.isThreeSuited(shape)) {
                            return 24;
                        }
                    }
                    // The long-suit test runs before the 4-card checks. With 13+ the bid is 12,
                    // otherwise 13.
                    if (rules.hasSuitOfLength(shape, 5)) {
                        if (biddingLevel >= 13) {
                            return 12;
                        }
                        return 13;
                    }
                    if (rules.suitLength(shape, (byte) 3) >= 5 && rules.suitLength(shape, (byte) 2) == 4) {
                        return 13;
                    }
                    if (rules.suitLength(shape, (byte) 2) >= 4) {
                        return 12;
                    }
                    if (rules.suitLength(shape, (byte) 3) >= 4) {
                        return 13;
                    }
                    if (handAnalyzer.meetsRequirement(shape, 6, 10, (byte) 1, 4, -1)) {
                        if (biddingLevel == 10 && rules.hasSuitQuality(shape, (byte) 1, new int[]{6, 4})
                                && rules.hcp(shape) <= 7.0F) {
                            return 31;
                        }
                        return 21;
                    }
                    if (handAnalyzer.meetsRequirement(shape, 11, -1, (byte) 0, 5, -1)) {
                        return 20;
                    }
                    if (handAnalyzer.meetsRequirement(shape, 11, 12, (byte) 1, 4, -1)) {
                        return 31;
                    }
                    if (biddingLevel >= 18 && rules.hasSuitQuality(shape, (byte) 1, new int[]{6, 5})) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (GameUtils.isInRange(biddingLevel, 16, 17) && !rules.isThreeSuited(shape)) {
                        return 34;
                    }
                    if (GameUtils.isInRange(biddingLevel, 13, 15) && !rules.isThreeSuited(shape)) {
                        return 24;
                    }
                    if (biddingLevel >= 21) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (biddingLevel >= 18) {
                        return 34;
                    }
                    return 14;
                }
            }
        }
        // ───────────────────────────────────────
        // 同伴开叫高花
        // ───────────────────────────────────────
        else if (lastBid == 202) {
            if (!handAnalyzer.isOpened((int) seat)) {
                // With five or more in partner's suit and at most 9 points the response jumps to
                // the 4-level in that suit. pointCount must also be at most 7.
                if (rules.meetsRequirement(shape, -1, 9, pattern, 5, -1) && rules.hcp(shape) <= 7.0F) {
                    return BidCodec.makeBid(4, pattern);
                }
                if (rules.meetsRequirement(shape, 9, 9, pattern, 4, -1) && rules.hcp(shape) <= 6.0F) {
                    return BidCodec.makeBid(4, pattern);
                }
                if (biddingLevel <= 5 && rules.hasSuitQuality(shape, pattern, new int[]{4, 2})
                        && rules.hcp(shape) <= 8.0F) {
                    return BidCodec.makeBid(2, pattern);
                }
                if (biddingLevel == 5
                        && rules.suitLength(shape, pattern) >= 4
                        && handAnalyzer.supportValue(shape, pattern) >= 0
                        && !rules.isBalanced(shape, false)) {
                    return BidCodec.makeBid(2, pattern);
                }
                // This is reached only when none of the raises above applied. Hands of up to 5
                // points pass here.
                if (biddingLevel <= 5) {
                    return 99;
                }
                // This block returns on every path, so the rules after it only see 11 or more
                // points.
                if (GameUtils.isInRange(biddingLevel, 6, 10)) {
                    if (rules.suitLength(shape, pattern) >= 3) {
                        if (biddingLevel == 10 && rules.hcp(shape) <= 8.0F) {
                            return BidCodec.makeBid(3, pattern);
                        }
                        return BidCodec.makeBid(2, pattern);
                    }
                    if (pattern == 2 && rules.suitLength(shape, (byte) 3) >= 4) {
                        return 13;
                    }
                    if (biddingLevel == 10 && rules.hcp(shape) <= 8.0F
                            && rules.matchesSuitPattern(shape, secondCode, 5, 4, 6, 3, 7)) {
                        return BidCodec.makeBid(2, secondCode);
                    }
                    return 14;
                }
                // Because the 6-10 block always returns, this ace-asking bid is only made with 11+
                // points.
                if (rules.hasSuitQuality(shape, pattern, new int[]{5, 3})
                        && rules.hcp(shape) <= 4.0F
                        && handAnalyzer.countRank(shape, 'A') > 0) {
                    setNote("Blackwood (04123).");
                    return 44;
                }
                if (GameUtils.isInRange(biddingLevel, 11, 12)) {
                    if (rules.suitLength(shape, pattern) >= 3) {
                        return BidCodec.makeBid(3, pattern);
                    }
                    if (pattern == 2 && rules.suitLength(shape, (byte) 3) >= 4 && secondCode == 3) {
                        return 13;
                    }
                    if (pattern == 3 && rules.suitLength(shape, secondCode) == 4 && secondCode == 2) {
                        return BidCodec.makeBid(2, thirdCode);
                    }
                    return BidCodec.makeBid(2, secondCode);
                }
                // Four-card support at 13+ takes Jacoby 2NT before the 3NT raise and the 13-18
                // new-suit rules. Those rules therefore only see hands with at most three cards in
                // partner's suit.
                if (biddingLevel >= 13 && rules.suitLength(shape, pattern) >= 4) {
                    setNote("Jacoby 2NT.");
                    return 24;
                }
                if (GameUtils.isInRange(biddingLevel, 15, 17) && rules.isBalanced(shape, false)
                        && handAnalyzer.suitFits(shape, pattern, false)) {
                    return 34;
                }
                if (GameUtils.isInRange(biddingLevel, 13, 18)) {
                    if (pattern == 2 && secondCode == 3) {
                        return 13;
                    }
                    if (pattern == 3 && secondCode == 2 && rules.suitLength(shape, secondCode) == 4) {
                        // The exact "4-3-3-3" string gets 2NT. Other shapes with four in wCode bid
                        // the second longest suit instead.
                        if ("4-3-3-3".equals(rules.shapeOf(shape))) {
                            setNote("Jacoby 2NT.");
                            return 24;
                        }
                        return BidCodec.makeBid(2, rules.suitByRank(shape, 2));
                    }
                    return BidCodec.makeBid(2, secondCode);
                }
                // This is reached only with fewer than four in partner's suit, because the 13+
                // four-card case has already returned.
                if (biddingLevel >= 19) {
                    if (pattern == 2 && rules.suitLength(shape, (byte) 3) >= 5) {
                        return 23;
                    }
                    if (rules.suitLength(shape, secondCode) >= 5 && secondCode != pattern) {
                        return lookupCard(1, secondCode);
                    }
                    if (pattern == 2 && rules.suitLength(shape, (byte) 3) >= 4) {
                        return 13;
                    }
                    return BidCodec.makeBid(2, secondCode);
                }
            }
        }
        // ───────────────────────────────────────
        // 同伴开叫无将
        // ───────────────────────────────────────
        else if (lastBid == 203 && !handAnalyzer.isOpened((int) seat)) {
            if (previousBid == 14) {
                if (biddingLevel >= 22 && rules.isBalanced(shape, true)) {
                    return 74;
                }
                if (biddingLevel >= 20 && biddingLevel <= 21 && rules.isBalanced(shape, true)) {
                    return 54;
                }
                if (biddingLevel >= 18 && biddingLevel <= 19 && rules.isBalanced(shape, true)) {
                    return 64;
                }
                if (biddingLevel >= 16 && biddingLevel <= 17 && rules.isBalanced(shape, true)) {
                    return 44;
                }
                if (biddingLevel >= 13 && rules.hasSuitQuality(shape, (byte) 2, new int[]{6, 7})) {
                    return 32;
                }
                if (biddingLevel >= 13 && rules.hasSuitQuality(shape, (byte) 3, new int[]{6, 7})) {
                    return 33;
                }
                if (BidCodec.isMinorSuit(secondCode)) {
                    // The test is exact equality. With biddingLevel 9, adjustedPoints for wCode
                    // must be exactly 9 here, and exactly 13 in the +4 test below.
                    if (rules.adjustedPoints(shape, new byte[]{secondCode}) == biddingLevel) {
                        if (rules.suitLength(shape, secondCode) >= 7 && rules.hasHonors(shape, (byte) -1, "AK", 2)) {
                            return 34;
                        }
                        if (rules.suitLength(shape, secondCode) >= 7 && rules.hasHonors(shape, (byte) -1, "AKQ", 2)
                                && rules.hasHonors(shape, secondCode, "AKQJT98", 4)) {
                            return BidCodec.makeBid(3, secondCode);
                        }
                        if (rules.suitLength(shape, secondCode) >= 6 && rules.hasHonors(shape, (byte) -1, "AKQ", 2)
                                && rules.hasHonors(shape, secondCode, "AKQJT9", 4)) {
                            return BidCodec.makeBid(3, secondCode);
                        }
                    }
                    if (rules.adjustedPoints(shape, new byte[]{secondCode}) == biddingLevel + 4
                            && rules.isSolidSuit(shape, secondCode) && rules.suitLength(shape, secondCode) >= 6
                            && handAnalyzer.hasHonors(shape, (byte) -1, "AKQ", 2)
                            && rules.hasHonors(shape, secondCode, "AKQJT9", 4)) {
                        return 34;
                    }
                }
                // Up to 7 points with a 6-card minor transfers before any major transfer is
                // considered, so a weak hand holding both takes the minor route.
                if (biddingLevel <= 7 && handAnalyzer.hasLongMinor(shape, 6)) {
                    setNote("Minor transfer.");
                    return 23;
                }
                // A transfer answers one code below the suit held: 21 for suit 2 and 22 for suit
                // 3. It needs fewer than four in the other suit, so a 6-4 in those two suits goes
                // on to the later rules.
                if (rules.suitLength(shape, (byte) 2) >= 6 && rules.suitLength(shape, (byte) 3) < 4) {
                    setNote("Jacoby transfer.");
                    return 21;
                }
                if (rules.suitLength(shape, (byte) 3) >= 6 && rules.suitLength(shape, (byte) 2) < 4) {
                    setNote("Jacoby transfer.");
                    return 22;
                }
                // Balanced 8+ hands go to Stayman before the five-card transfers below are tried.
                if (biddingLevel >= 8 && rules.isBalanced(shape, false)) {
                    setNote("Stayman.");
                    return 20;
                }
                // && binds tighter than ||, so matchesLengthPair alone triggers the transfer
                // whatever biddingLevel is. The same grouping holds for the next test.
                if (biddingLevel >= 5 && rules.suitLength(shape, (byte) 2) >= 5
                        || rules.hasSuitQuality(shape, (byte) 2, 5, 3, 6, 1)) {
                    setNote("Jacoby transfer.");
                    return 21;
                }
                if (biddingLevel >= 5 && rules.suitLength(shape, (byte) 3) >= 5
                        || rules.hasSuitQuality(shape, (byte) 3, 5, 3, 6, 1)) {
                    setNote("Jacoby transfer.");
                    return 22;
                }
                // There are two independent alternatives here. The first is 8+ points,
                // three-suited and not "4333". The second is at most 4 points with at most one
                // card in suit 0, four or more in suit 1, at most three in suit 2 and three or
                // more in suit 3. This test reads currentHand, not shape.
                if (biddingLevel >= 8 && rules.isThreeSuited(seat)
                        && !rules.shapeOf(seat).equals("4333")
                        || biddingLevel <= 4
                        && rules.suitLength(seat, (byte) 0) <= 1
                        && rules.suitLength(seat, (byte) 1) >= 4
                        && rules.suitLength(seat, (byte) 2) <= 3
                        && rules.suitLength(seat, (byte) 3) >= 3) {
                    setNote("Stayman.");
                    return 20;
                }
                // The remaining hands are matched by point range alone, and the first range that
                // fits decides the bid.
                if (biddingLevel >= 8 && biddingLevel <= 9) {
                    return 24;
                }
                if (biddingLevel >= 10 && biddingLevel <= 15) {
                    return 34;
                }
                if (biddingLevel >= 22) {
                    return 74;
                }
                if (biddingLevel >= 20 && biddingLevel <= 21) {
                    return 54;
                }
                if (biddingLevel >= 18 && biddingLevel <= 19) {
                    return 64;
                }
                if (biddingLevel >= 16 && biddingLevel <= 17) {
                    return 44;
                }
                return 99;
            }
            if (previousBid == 24) {
                // A 6-6 two-suiter in wCode with 11+ points asks for aces with 40 before any
                // transfer is considered.
                if (rules.hasSuitQuality(shape, secondCode, new int[]{6, 6}) && biddingLevel >= 11) {
                    setNote("Gerber (04123).");
                    return 40;
                }
                if (rules.suitLength(shape, (byte) 2) >= 5) {
                    setNote("Jacoby transfer.");
                    return 31;
                }
                if (rules.suitLength(shape, (byte) 3) >= 5) {
                    setNote("Jacoby transfer.");
                    return 32;
                }
                if (GameUtils.isInRange(biddingLevel, 5, 11) && rules.isThreeSuited(shape)) {
                    setNote("Stayman.");
                    return 30;
                }
                // A notrump-like or semi-balanced hand is answered by point range alone. At 4 or
                // fewer it passes, and from 5 upward every value maps to a bid.
                if (rules.isBalanced(shape, false) || rules.isBalanced(shape, false)) {
                    if (biddingLevel <= 4) {
                        return 99;
                    }
                    if (biddingLevel >= 5 && biddingLevel <= 11) {
                        return 34;
                    }
                    if (biddingLevel == 12) {
                        return 44;
                    }
                    if (biddingLevel >= 13 && biddingLevel <= 15) {
                        return 64;
                    }
                    if (biddingLevel == 16) {
                        return 54;
                    }
                    if (biddingLevel >= 17) {
                        return 74;
                    }
                }
                // These are reached only by hands that are neither notrump-shaped nor
                // semi-balanced, or by semi-balanced hands that found no range above.
                if (biddingLevel >= 5 && rules.hasSuitOfLength(shape, 4)) {
                    setNote("Stayman.");
                    return 30;
                }
                if (biddingLevel >= 5 && rules.hasSuitOfLength(shape, 4)) {
                    setNote("Stayman.");
                    return 30;
                }
                byte fallbackBid;
                // chooseLevelBid returns -1 when it has no bid, and that case becomes Pass.
                if ((fallbackBid = chooseLevelBid(seat)) != -1) {
                    return fallbackBid;
                }
                return 99;
            }
            if (previousBid == 34) {
                // An unbalanced hand first tries the 4-level bids. Then both branches apply the
                // same point ladder, which passes below 6.
                if (!rules.isBalanced(shape, true) && !rules.isBalanced(shape, true)) {
                    if (rules.hasSuitOfLength(shape, 5)) {
                        setNote("Stayman");
                        return 40;
                    }
                    if (rules.suitLength(shape, (byte) 2) >= 5) {
                        setNote("Transfer, request partner to bid 4H");
                        return 41;
                    }
                    if (rules.suitLength(shape, (byte) 3) >= 5) {
                        setNote("Transfer, request partner to bid 4S");
                        return 42;
                    }
                    if (biddingLevel >= 12) {
                        return 74;
                    }
                    if (biddingLevel >= 10) {
                        return 54;
                    }
                    if (biddingLevel >= 8) {
                        return 64;
                    }
                    if (biddingLevel >= 6) {
                        return 44;
                    }
                    return 99;
                }
                if (biddingLevel >= 12) {
                    return 74;
                }
                if (biddingLevel >= 10) {
                    return 54;
                }
                if (biddingLevel >= 8) {
                    return 64;
                }
                if (biddingLevel >= 6) {
                    return 44;
                }
                return 99;
            }
        }
        // -1 means no rule here applied: another opening type, or this seat has already bid.
        return -1;
    }


    // Returns the chosen bid code, or -1 when no rule applies.
    private byte conventionResponse(byte p) {
        final BidCodec analyzer = rules;
        // Returns -1 when the opcode at p - 1 is not handled here, or when its branch finds no
        // bid.
        byte playerIndex = analyzer.handOf(p);
        int lastBidName = getScore(p - 1);

        if (lastBidName == 205) {
            if (biddingLevel >= 8) {
                // Suits are tried in the order 2, 3, 0, 1. The first pass needs five cards and two
                // of AKQ, and the second pass repeats it with length alone, so the earliest suit
                // that qualifies wins.
                if (rules.suitLength(playerIndex, (byte) 2) >= 5 && rules.hasHonors(playerIndex, (byte) 2, "AKQ", 2)) {
                    return 22;
                } else if (rules.suitLength(playerIndex, (byte) 3) >= 5 && rules.hasHonors(playerIndex, (byte) 3, "AKQ", 2)) {
                    return 23;
                } else if (rules.suitLength(playerIndex, (byte) 0) >= 5 && rules.hasHonors(playerIndex, (byte) 0, "AKQ", 2)) {
                    return 30;
                } else if (rules.suitLength(playerIndex, (byte) 1) >= 5 && rules.hasHonors(playerIndex, (byte) 1, "AKQ", 2)) {
                    return 31;
                } else if (rules.isBalanced(playerIndex, true)) {
                    return 24;
                } else if (rules.suitLength(playerIndex, (byte) 2) >= 5) {
                    return 22;
                } else if (rules.suitLength(playerIndex, (byte) 3) >= 5) {
                    return 23;
                } else if (rules.suitLength(playerIndex, (byte) 0) >= 5) {
                    return 30;
                } else if (rules.suitLength(playerIndex, (byte) 1) >= 5) {
                    return 31;
                }
            }
            // Every hand below level 8, and any hand that fails all the tests above, gets 21.
            setNote("Negative or waiting.");
            return 21;

        } else if (lastBidName == 311) {
            // Either a biddingLevel of 25 or more, or 10 or more HCP, allows the jump. For
            // example, six hearts with a suit total of 9 give 32.
            if (biddingLevel >= 25 || rules.hcp(playerIndex) >= 10.0F) {
                if (rules.suitLength(playerIndex, (byte) 2) >= 6 && rules.pointsIn(playerIndex, new byte[] { 2 }) >= 9) {
                    return 32;
                } else if (rules.suitLength(playerIndex, (byte) 3) >= 6 && rules.pointsIn(playerIndex, new byte[] { 3 }) >= 9) {
                    return 33;
                }
            }
            // These checks look the hand up by seat and suit letter, while the rest of this branch
            // uses playerIndex and numeric suit codes.
            if (rules.suitLength(seat, 'H') >= 5 && rules.hasHonors(seat, 'H', "AKQ", 2)) {
                return 22;
            } else if (rules.suitLength(seat, 'S') >= 5 && rules.hasHonors(seat, 'S', "AKQ", 2)) {
                return 23;
            } else if (rules.suitLength(seat, 'C') >= 5 && rules.hasHonors(seat, 'C', "AKQ", 2) && !rules.isBalanced(playerIndex, false)) {
                return 30;
            } else if (rules.suitLength(seat, 'D') >= 5 && rules.hasHonors(seat, 'D', "AKQ", 2) && !rules.isBalanced(playerIndex, false)) {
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
            if (rules.hasMajorLength(playerIndex, 4)) {
                setNote("!Stayman.");
                return 30;
            } else if (rules.isBalanced(playerIndex, false)) {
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
            if (rules.hasSuitOfLength(playerIndex, 4)) {
                setNote("!Stayman.");
                return 30;
            }

        } else if (lastBidName == 312) {
            if (hasStrength(playerIndex, BidCodec.suitOf(rules.bidAt(p - 1)))) {
                if (biddingLevel >= 22) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return lookupCard(0, secondCode);
                }
            } else if (rules.isBalanced(playerIndex, false)) {
                if (GameUtils.isInRange(biddingLevel, 22, 24) && analyzer.isSafeBid((byte) 24, p)) {
                    return 24;
                } else {
                    return notrumpResponse(p);
                }
            } else {
                return lookupCard(0, secondCode);
            }

        } else if (lastBidName == 631) {
            // This reads the last bid of the whole auction, not the bid at p - 1, so the four
            // sub-branches below depend on where the auction stands rather than on position p.
            if (rules.bidAt(rules.currentIndex() - 1) == 22) {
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

            } else if (rules.bidAt(rules.currentIndex() - 1) == 23) {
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

            } else if (rules.bidAt(rules.currentIndex() - 1) == 30) {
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

            } else if (rules.bidAt(rules.currentIndex() - 1) == 31) {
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
            if (rules.bidAt(p - 1) == 24) {
                // A biddingLevel below 3 always gives 99, whatever the suit lengths.
                if (biddingLevel < 3) {
                    return 99;
                }
                else if (rules.suitLength(playerIndex, (byte) 3) >= 4 && rules.suitLength(playerIndex, (byte) 2) >= 4) {
                    setNote("Stayman.");
                    return 30;
                } else if (rules.suitLength(playerIndex, (byte) 2) >= 5) {
                    setNote("Transfer.");
                    return 31;
                } else if (rules.suitLength(playerIndex, (byte) 3) >= 5) {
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
            if (GameUtils.containsByte(rules.bidAt(p - 1), new byte[] { 44, 54 })) {
                // slamResponse's own -1 is passed straight back as "no rule applies".
                return slamResponse(p);
            } else if (rules.bidAt(p - 1) == 34) {
                return notrumpResponse(p);
            }

        } else if (lastBidName == 718) {
            // The candidate stays -1 when the last bid is neither 30 nor 31. It is returned only
            // when isLegal accepts it; otherwise the method ends with -1.
            byte keycardBid = -1;

            if (rules.bidAt(p - 1) == 30) {
                if (rules.suitLength(playerIndex, secondCode) >= 6) {
                    keycardBid = lookupCard(0, secondCode);
                } else if (rules.suitLength(playerIndex, thirdCode) >= 4 && thirdCode != 0) {
                    keycardBid = lookupCard(0, thirdCode);
                } else if (rules.suitLength(playerIndex, secondCode) >= 5) {
                    keycardBid = lookupCard(0, secondCode);
                } else {
                    keycardBid = 34;
                }

            } else if (rules.bidAt(p - 1) == 31) {
                if (rules.suitLength(playerIndex, thirdCode) >= 4 && BidCodec.isSuit(thirdCode)) {
                    keycardBid = lookupCard(0, thirdCode);
                } else if (rules.suitLength(playerIndex, secondCode) >= 5) {
                    keycardBid = lookupCard(0, secondCode);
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
                if (isGrandSlam(playerIndex, kc5Suit)) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return BidCodec.makeBid(4, kc5Suit);
                }
            } else if (isGrandSlam(playerIndex, (byte) -1)) {
                setNote("Blackwood (04123).");
                return 44;
            }
            byte raiseBid;
            // Short-circuit evaluation means raiseBid is assigned only when the suit has five or
            // more cards. isSafeBid then checks that same three-level bid.
            if (rules.suitLength(playerIndex, secondCode) >= 5 && rules.isSafeBid(raiseBid = BidCodec.makeBid(3, secondCode), p)) {
                return raiseBid;
            } else {
                return 34;
            }

        } else if (lastBidName == 722) {
            if (GameUtils.containsByte(rules.bidAt(p - 1), new byte[] { 44, 54 })) {
                return slamResponse(p);
            }

        } else if (lastBidName == 636) {
            byte suit2;
            if ((suit2 = findSuit(playerIndex)) != -1) {
                if (isGrandSlam(playerIndex, suit2)) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return BidCodec.makeBid(4, suit2);
                }
            } else if (BidCodec.isSuit(suit2 = rules.strainAt(p - 1)) && rules.hasSuitQuality(playerIndex, suit2, new int[] { 2, 2 })) {
                if (isGrandSlam(playerIndex, suit2)) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return BidCodec.makeBid(4, suit2);
                }
            }
            byte raiseBid;
            if (rules.suitLength(playerIndex, secondCode) >= 5 && rules.isSafeBid(raiseBid = BidCodec.makeBid(3, secondCode), p)) {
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
        final BidCodec analyzer = rules;
        final BidCodec bidCodec = rules;
        byte indexInt = analyzer.handOf(p);
        int lastBidName = getScore(p - 1);
        byte lastInt = rules.bidAt(p - 1);

        // The hand makes no suit response once its seat has already bid 99 before p.
        if (analyzer.containsBid(bidCodec.toSeat(indexInt), p - 1, new byte[] { 99 }))
            return -1;
        if (rules.currentSeat() != indexInt) return -1;
        if (!analyzer.isOpened(p - 1)) return -1;
        if (rules.levelAt(p - 1) != 2) return -1;
        if (BidCodec.isForcing(rules.bidAt(p - 5))) return -1;
        if (handLength(BidCodec.toSeat(indexInt), rules.strainAt(p - 1)) < 4) return -1;

        LinkedList oppSuits;
        // An empty list of suits bid from p - 2 means there is nothing to respond to.
        if ((oppSuits = rules.suitsBid(p - 2, (byte) 0)).size() == 0) return -1;
        if (!oppSuits.contains(BidCodec.suitOf(rules.bidAt(p - 1)))) return -1;

        LinkedList responderSuits = rules.suitsBid(p, (byte) 2);

        // This applies only after one of these three opcodes, with bid 14 at p - 3. The partner's
        // suit needs four cards, while the suit bid at p - 5 needs only three.
        if (GameUtils.containsInt(lastBidName, new int[] { 707, 710, 711 }) && rules.bidAt(p - 3) == 14) {
            byte kc5Suit;
            byte suit2;

            if (BidCodec.isSuit(kc5Suit = BidCodec.suitOf(lastInt)) && rules.suitLength(indexInt, kc5Suit) >= 4) {
                return lookupCard(0, kc5Suit);
            } else if (BidCodec.isSuit(suit2 = rules.strainAt(p - 5)) && rules.suitLength(indexInt, suit2) >= 3) {
                return lookupCard(0, suit2);
            }
        }

        if (analyzer.isFitKnown()) {
            byte chosenBid;
            byte suit2;

            // Only a -1 from findSuit leads to the responses below. Any other result falls through
            // to the final -1.
            if ((chosenBid = findSuit(indexInt)) == -1) {
                if (analyzer.hasSuitIn(indexInt, responderSuits, false)) {
                    return lookupCard(0, (byte) 4);
                }

                // The first responder suit in list order with four or more cards is chosen.
                for (int s = 0; s < responderSuits.size(); s++) {
                    if (rules.suitLength(indexInt, (Byte) responderSuits.get(s)) >= 4) {
                        return lookupCard(0, ((Byte) responderSuits.get(s)).byteValue());
                    }
                }
                if ((suit2 = findSuitAt(indexInt, 7)) != -1) {
                    return lookupCard(0, suit2);
                } else {
                    return lookupCard(0, secondCode);
                }
            }
        } else {
            // When no fit is known, the analyzer is reset to p and no bid is made.
            analyzer.resetTo(p);
        }
        return -1;

    }



    /**
     * Picks a rebid from the last three calls of the auction and the
     * strength of the hand.
     *
     * @return the chosen bid, or -1 when no rule applies
     */
    private byte chooseBid3() {
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        // opp2 is the current auction index, and earlier calls are read as fixed offsets back from
        // it. With four seats, a step of 2 moves to the other partnership and a step of 4 returns
        // to the same seat. That makes bid1 and bid3 the same seat's calls and bid2 the current
        // bidder's own earlier call.
        byte opp2 = rules.currentIndex();
        byte opp1 = rules.handOf(opp2);
        byte partner = bidCodec.partnerOf(opp1);

        // The code attached to the last call selects the branch below. Only exact matches count,
        // and a code with no branch falls through to -1.
        int score = getScore(opp2 - 1);

        int suitIndex1 = 0;
        int suitIndex2 = 0;

        LinkedList<Byte> allBids;
        // Every rule applies only when partner opened, the position nine calls back holds -1, and
        // the analyzer is active. Otherwise the method returns -1 straight away.
        if (rules.seatAt(rules.openingIndex()) == partner
                && handAnalyzer.bidAt(opp2 - 9) == -1 && handAnalyzer.isActive()) {
            byte bid1 = handAnalyzer.bidAt(opp2 - 5);
            byte bid2 = handAnalyzer.bidAt(opp2 - 3);
            byte bid3 = handAnalyzer.bidAt(opp2 - 1);
            byte bid1Suit = bidCodec.suitOf(bid1);
            byte bid2Suit = bidCodec.suitOf(bid2);
            byte partnerSuit = bidCodec.suitOf(bid3);

            // allBids is sized and indexed below without a null check. The fit search further down
            // is the only place that guards against null or an empty list.
            allBids = handAnalyzer.suitsBid(opp2, (byte) 0);
            if (score == 618) {
                // The first-call checks run in this order, so a first call of 97 returns 99 before
                // any point count is looked at.
                if (rules.bidAt(0) == 97) {
                    return 99;
                }
                if (rules.bidAt(0) == 99) {
                    // With a first call of 99, the level-4 bid goes out without an isSufficient
                    // test. In the other case it must also be sufficient.
                    if (getMinTricks(opp1, bid1Suit) >= 25) {
                        return BidCodec.makeBid(4, bid1Suit);
                    }
                } else {
                    byte bid;
                    // The bid is assigned inside the condition. Because && short-circuits,
                    // isSufficient only runs after the point test has passed and the bid has been
                    // computed.
                    if (getMinTricks(opp1, bid1Suit) >= 25
                            && rules.isLegal(bid = BidCodec.makeBid(4, bid1Suit))) {
                        return bid;
                    }
                }
            } else if (score == 619) {
                // At biddingLevel 9 or higher, the tests run in this order: a listed suit with 4+
                // cards and the "AK" honour test, then the shape test in bid1Suit, then a balanced
                // hand. The first listed suit that qualifies wins.
                if (biddingLevel >= 9) {
                    for (int i = 0; i < allBids.size(); i++) {
                        if (handAnalyzer.suitLength(opp1, allBids.get(i)) >= 4
                                && handAnalyzer.hasHonors(opp1, allBids.get(i).byteValue(), "AK", 1)) {
                            return lookupCard(0, allBids.get(i).byteValue());
                        }
                    }

                    if (rules.hasSuitQuality(opp1, bid1Suit, 3, 2, 4, 0)) {
                        return lookupCard(1, bid1Suit);
                    }

                    if (handAnalyzer.isBalanced(opp1, true)) {
                        return lookupCard(0, (byte) 4);
                    }
                }

                // This is reached at any bidding level when nothing above returned.
                return lookupCard(0, bid1Suit);
            } else if (score == 621) {
                byte bid;
                // All four tests must hold: bid1Suit is a major, the hand has 2+ cards there,
                // biddingLevel is at least 8, and the level-4 bid is sufficient. If any fails,
                // control falls to -1.
                if (BidCodec.isMajorSuit(bid1Suit) && rules.suitLength(opp1, bid1Suit) >= 2
                        && biddingLevel >= 8
                        && rules.isLegal(bid = BidCodec.makeBid(4, bid1Suit))) {
                    return bid;
                }
            } else if (score == 622) {
                return 99;
            } else if (score == 616) {
                if (BidCodec.isSuit(bid2Suit)) {
                    byte bid;
                    // A trump suit of five cards or fewer tries a level bid first. A -1 from
                    // chooseLevelBid falls through rather than being returned. Because of this
                    // order, only a six-card or longer suit reaches the Gerber rule.
                    if (handAnalyzer.suitLength(opp1, bid2Suit) <= 5
                            && (bid = chooseLevelBid(opp2)) != -1) {
                        return bid;
                    }
                    if (handAnalyzer.suitLength(opp1, bid2Suit) >= 6
                            && hasSupport(opp1, bid2Suit)
                            && BidCodec.isMajorSuit(bid2Suit)
                            && rules.isLegalAt((byte) 40, opp2)) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                }

                // bid starts as the cheapest bid in the suit ranked first. It becomes 34 when the
                // hand fails the count-5 test or that bid is at level 4 or higher. When the count
                // test fails, lookupBid is never called because of short-circuit evaluation.
                if (bid2 == 14 && hasStrength(opp1, (byte) -1)) {
                    byte bid;
                    if (!rules.hasSuitOfLength(opp1, 5)
                            || BidCodec.levelOf(bid = lookupCard(0, rules.suitByRank(opp1, 1))) >= 4) {
                        bid = 34;
                    }

                    if (rules.isLegalAt(bid, opp2)) {
                        return bid;
                    }
                }
            } else if (score == 626) {
                if (BidCodec.isMajorSuit(bid2Suit)
                        && rules.hasSuitQuality(opp1, bid2Suit, new int[]{6, 7})) {
                    return lookupCard(0, bid2Suit);
                }
                return chooseLevelBid(opp2);
            } else if (score == 630) {
                return chooseLevelBid(opp2);
            } else if (inPhase(opp1, (byte) -1)) {
                if (score == 609) {
                    byte suit;
                    if (BidCodec.isMajorSuit(suit = BidCodec.suitOf(bid3))) {
                        byte bid;
                        // The level-4 test comes first, so a hand meeting both thresholds takes
                        // the higher bid. Level 4 needs 25 suit points or at most 6.0 losers.
                        // Level 3 needs 26 total points or at most 7.0 losers. For a major, this
                        // path never returns -1.
                        if ((getMinTricks(opp1, suit) >= 25 || rules.loserCount(opp1) <= 6.0F)
                                && rules.isLegal(bid = BidCodec.makeBid(4, suit))) {
                            return bid;
                        }
                        byte lowerBid;
                        if ((minScore(opp1, suit) >= 26 || rules.loserCount(opp1) <= 7.0F)
                                && rules.isLegal(lowerBid = BidCodec.makeBid(3, suit))) {
                            return lowerBid;
                        }
                        return 99;
                    }
                } else if (GameUtils.containsInt(score, new int[]{601, 606})) {
                    byte suit = bidCodec.suitOf(bid3);

                    // A four-card or longer major in partner's last suit always ends here, either
                    // with a raise or with 99.
                    if (rules.suitLength(opp1, suit) >= 4 && BidCodec.isMajorSuit(suit)) {
                        byte bid;
                        if (getMinTricks(opp1, suit) >= 25
                                && rules.isLegal(bid = BidCodec.makeBid(4, suit))) {
                            return bid;
                        }
                        byte lowerBid;
                        if (minScore(opp1, suit) >= 26
                                && rules.isLegal(lowerBid = BidCodec.makeBid(3, suit))) {
                            return lowerBid;
                        }
                        return 99;
                    }
                    if (rules.isBalanced(opp1, false) && rules.isLegal((byte) 14)) {
                        return 14;
                    }
                    byte bid;
                    // Our own suit needs 6+ cards and partner's last suit at most 2, and the
                    // cheapest bid must stay at level 2 or below.
                    if (handAnalyzer.suitLength(opp1, bid2Suit) >= 6
                            && handAnalyzer.suitLength(opp1, suit) <= 2
                            && BidCodec.levelOf(bid = lookupCard(0, bid2Suit)) <= 2) {
                        return bid;
                    }
                    // Fit size is our length plus partner's suitValue in the same suit. For
                    // example, 3 cards plus a suitValue of 4 gives 7, which meets the minimum.
                    // Because the test uses >=, a tie between the two suits goes to partner's last
                    // suit and returns 99.
                    if (bidCodec.isHearts(bid1)
                            && handAnalyzer.suitLength(opp1, partnerSuit)
                            + getMinTricks(BidCodec.partnerOf(opp1), partnerSuit)
                            >= handAnalyzer.suitLength(opp1, bid1Suit)
                            + getMinTricks(BidCodec.partnerOf(opp1), bid1Suit)
                            && handAnalyzer.suitLength(opp1, partnerSuit)
                            + getMinTricks(BidCodec.partnerOf(opp1), partnerSuit) >= 7) {
                        return 99;
                    }
                    byte otherBid;
                    // This test uses strict >, so ties have already been settled by the rule
                    // above. The bid is also capped at level 3.
                    if (bidCodec.isHearts(bid1)
                            && handAnalyzer.suitLength(opp1, bid1Suit)
                            + getMinTricks(BidCodec.partnerOf(opp1), bid1Suit)
                            > handAnalyzer.suitLength(opp1, partnerSuit)
                            + getMinTricks(BidCodec.partnerOf(seat), partnerSuit)
                            && handAnalyzer.suitLength(opp1, bid1Suit)
                            + getMinTricks(BidCodec.partnerOf(opp1), bid1Suit) >= 7
                            && BidCodec.levelOf(otherBid = lookupCard(0, bid1Suit)) <= 3) {
                        return otherBid;
                    }
                    if (rules.isLegal((byte) 14)) {
                        return 14;
                    }
                    return 99;
                } else if (score == 607) {
                    byte suit;
                    byte bid;
                    // With 6+ cards in our own suit and at most 2 in partner's last suit, we rebid
                    // our suit at level 2 or below. Failing that, a five-card holding in partner's
                    // first suit gets the cheapest bid at level 2 or below.
                    if (handAnalyzer.suitLength(opp1, suit = bidCodec.suitOf(bid2)) >= 6
                            && handAnalyzer.suitLength(opp1, bidCodec.suitOf(bid3)) <= 2
                            && BidCodec.levelOf(bid = lookupCard(0, suit)) <= 2) {
                        return bid;
                    }
                    byte openingSuit;
                    byte openingBid;
                    if (handAnalyzer.suitLength(opp1, openingSuit = bidCodec.suitOf(bid1)) >= 5
                            && BidCodec.levelOf(openingBid = lookupCard(0, openingSuit)) <= 2) {
                        return openingBid;
                    }
                    return 99;
                } else if (score == 608) {
                    // Both rebids here require shortness in partner's last suit. Without it, the
                    // result is 99.
                    if ((rules.suitLength(opp1, partnerSuit) <= 1)) {
                        byte bid = lookupCard(0, bid2Suit);
                        // The six-card rebid is accepted only at exactly level 2.
                        if (handAnalyzer.suitLength(opp1, bid2Suit) >= 6 && bidCodec.levelOf(bid) == 2) {
                            return bid;
                        }
                        if (BidCodec.isMinorSuit(partnerSuit) && BidCodec.isMajorSuit(bid2Suit)
                                && rules.hasSuitQuality(opp1, bid2Suit, new int[]{5, 2})
                                && bidCodec.levelOf(bid) == 2) {
                            return bid;
                        }
                    }
                    return 99;
                }
            } else if (minScore(opp1, (byte) -1) >= 25
                    && GameUtils.isInRange(getMinTricks(opp1, (byte) -1), 19, 24)) {
                if (bid2Suit == partnerSuit) {
                    byte fourthSuit;
                    // The fourth-suit rule needs three distinct trump suits already named and a
                    // fourth suit found by findFourthSuit.
                    if (BidCodec.isSuit(bid1Suit)
                            && BidCodec.isSuit(bid2Suit)
                            && BidCodec.isSuit(partnerSuit)
                            && bid1Suit != bid2Suit
                            && bid1Suit != partnerSuit
                            && bid2Suit != partnerSuit
                            && (fourthSuit = findFourthSuit(seat, rules.currentIndex())) != -1) {
                        // With 4+ cards in the fourth suit and a stopper in its sibling suit, the
                        // choice is 24. Otherwise the fourth suit itself is bid.
                        if (handAnalyzer.suitLength(seat, fourthSuit) >= 4
                                && rules.hasStopper(seat, BidCodec.complementOf(fourthSuit), true)) {
                            if (rules.isLegal((byte) 24)) {
                                return 24;
                            }
                        } else {
                            byte bid;
                            // A level-1 bid in the fourth suit is raised by one level. The result
                            // is used only up to level 3, together with the fourth-suit note.
                            if (BidCodec.levelOf(bid = lookupCard(0, fourthSuit)) == 1) {
                                bid = lookupCard(1, fourthSuit);
                            }
                            if (bidCodec.levelOf(bid) <= 3) {
                                noteFourthSuit(fourthSuit);
                                return bid;
                            }
                        }
                    }
                    // Once partner's suit equals our major, this path always returns something.
                    // Level 4 needs 25 suit points, and level 3 needs only sufficiency.
                    if (BidCodec.isMajorSuit(bid2Suit)) {
                        byte bid;
                        if (getMinTricks(opp1, bid2Suit) >= 25
                                && rules.isLegal(bid = BidCodec.makeBid(4, bid2Suit))) {
                            return bid;
                        }
                        byte lowerBid;
                        if (rules.isLegal(lowerBid = BidCodec.makeBid(3, bid2Suit))) {
                            return lowerBid;
                        }
                        return 99;
                    }
                    if (bidCodec.isNoTrump(bid2Suit)) {
                        // Below biddingLevel 9, a no-trump fit returns 99 without further checks.
                        if (biddingLevel < 9) {
                            return 99;
                        }
                        if (rules.isLegal((byte) 34)) {
                            return 34;
                        }
                    } else {
                        byte longSuit;
                        byte bid;
                        if ((longSuit = findSuit(seat)) != -1
                                && BidCodec.levelOf(bid = lookupCard(0, longSuit)) <= 3) {
                            return bid;
                        }
                        byte fallbackBid;
                        if (BidCodec.levelOf(fallbackBid = lookupCard(0, longSuit)) <= 4) {
                            return fallbackBid;
                        }
                    }
                    return 99;
                } else if (score == 607) {
                    // Only a last call of 14 or 24 at biddingLevel 10 enters here, and the block
                    // always returns before the later rules.
                    if (GameUtils.containsByte(bid3, new byte[]{14, 24}) && biddingLevel == 10) {
                        if (bid1 == 13
                                && bid2 == 22
                                && handAnalyzer.suitLength(partner, bid2) <= 5) {
                            return 99;
                        }

                        if (BidCodec.isMajorSuit(bid2Suit)
                                && rules.hasSuitQuality(opp1, bid2Suit, 5, 2, 6, 0)) {
                            return BidCodec.makeBid(2, bid2Suit);
                        }
                        return 99;
                    }
                    if (bid2 == 20
                            && bid3 == 24
                            && bid1 == 11
                            && GameUtils.isInRange(biddingLevel, 11, 12)
                            && handAnalyzer.hasAces(opp1, 5)
                            && rules.isLegalAt((byte) 31, opp2)) {
                        return 31;
                    }
                    byte bid;
                    // A 5-4 length match goes to level 3 in bid2Suit. Otherwise stoppers in every
                    // listed suit allow 24.
                    if (rules.hasSuitQuality(opp1, bid2Suit, new int[]{5, 4})
                            && rules.isLegal(bid = BidCodec.makeBid(3, bid2Suit))) {
                        return bid;
                    }
                    if (rules.stopsAll(opp1, allBids, true)
                            && rules.isLegal((byte) 24)) {
                        return 24;
                    }
                    if (bid1 == 10
                            && bid2 == 11
                            && bid3 == 14
                            && handAnalyzer.suitLength(opp1, (byte) 0) >= 4) {
                        return 30;
                    }
                    if (handAnalyzer.isBalanced(opp1, false)
                            && rules.isLegal((byte) 24)) {
                        return 24;
                    }
                } else if (score == 608) {
                    if (BidCodec.isMajorSuit(partnerSuit) && rules.hasSuit(opp1, partnerSuit, false)) {
                        return lookupCard(0, partnerSuit);
                    }
                    if (BidCodec.isMajorSuit(bid2Suit) && rules.hasSuitQuality(opp1, bid2Suit, new int[]{6, 5})) {
                        return lookupCard(1, bid2Suit);
                    }
                    if (handAnalyzer.isBalancedFor(opp1, partnerSuit, false)
                            && rules.isLegal((byte) 24)) {
                        return 24;
                    }
                    if (BidCodec.isMinorSuit(partnerSuit) && rules.hasSuit(opp1, partnerSuit, false)) {
                        return lookupCard(0, partnerSuit);
                    }
                    byte otherSuit;
                    // With a second four-card suit in a 4-4 hand, the other suit is bid only when
                    // its index is below bid2Suit.
                    if ((otherSuit = handAnalyzer.findOtherSuit(opp1, bid2Suit, 4)) != -1
                            && rules.hasSuitQuality(opp1, bid2Suit, new int[]{4, 4})
                            && bid2Suit > otherSuit) {
                        return lookupCard(0, otherSuit);
                    }
                    if (BidCodec.isMajorSuit(bid2Suit)
                            && rules.hasSuitQuality(opp1, bid2Suit, 5, 4, 6, 2)) {
                        return lookupCard(1, bid2Suit);
                    }
                    // The band's lower bound of 25 total points means this holds only at exactly
                    // 25 points with no fit.
                    if (minScore(opp1, (byte) -1) <= 25
                            && !handAnalyzer.hasFitIn(opp1, bid2Suit, partnerSuit, true)) {
                        if (handAnalyzer.suitLength(opp1, bid2Suit) >= 5
                                && (rules.suitLength(opp1, partnerSuit) <= 1)) {
                            return lookupCard(0, bid2Suit);
                        }
                        return 99;
                    }
                    byte bid;
                    if (rules.hasSuitQuality(opp1, bid2Suit, 7, 5, 8)
                            && BidCodec.levelOf(bid = lookupCard(0, bid2Suit)) <= 3) {
                        return bid;
                    }
                    byte noTrumpBid;
                    // A no-trump bid is used only at level 2 or below. Otherwise the result is
                    // always a jump in bid2Suit, so score 608 in this band never returns -1.
                    if (BidCodec.levelOf(noTrumpBid = lookupCard(0, (byte) 4)) <= 2) {
                        return noTrumpBid;
                    }
                    return lookupCard(1, bid2Suit);
                } else if (score == 606) {
                    if (BidCodec.isSuit(bid1Suit) && BidCodec.isSuit(bid2Suit)) {
                        // unbidSuit is the one suit named by none of the three calls.
                        byte unbidSuit = bidCodec.remainingSuit(bid1Suit, bid2Suit, partnerSuit);

                        if (BidCodec.isMajorSuit(partnerSuit) && rules.suitLength(opp1, partnerSuit) >= 4) {
                            return lookupCard(0, partnerSuit);
                        }
                        // The no-trump choice depends on biddingLevel: up to 10 gives 14, and 11
                        // or higher gives 24.
                        if (handAnalyzer.suitLength(opp1, unbidSuit) >= 3
                                && handAnalyzer.hasStopper(opp1, unbidSuit, true)
                                && handAnalyzer.isBalanced(opp1, true)) {
                            if (biddingLevel <= 10 && rules.isLegalAt((byte) 14, opp2)) {
                                return 14;
                            }
                            if (biddingLevel >= 11 && rules.isLegalAt((byte) 24, opp2)) {
                                return 24;
                            }
                        }
                        byte bid;
                        if (rules.hasSuit(opp1, bid1Suit, false)
                                && BidCodec.levelOf(bid = lookupCard(0, bid1Suit)) <= 3) {
                            return bid;
                        }
                        byte partnerBid;
                        if (rules.hasSuit(opp1, partnerSuit, false)
                                && BidCodec.levelOf(partnerBid = lookupCard(0, partnerSuit)) <= 3) {
                            return partnerBid;
                        }
                        if (rules.hasSuitQuality(opp1, bid2Suit, new int[]{6, 3})) {
                            // At biddingLevel 11 or higher, a level-2 rebid is lifted one level.
                            // Otherwise the cheapest bid stands.
                            byte suitBid = lookupCard(0, bid2Suit);
                            if (biddingLevel >= 11 && bidCodec.levelOf(suitBid) <= 2) {
                                return lookupCard(1, bid2Suit);
                            }
                            return suitBid;
                        }
                        if (bid1 == 10 && bid3 == 12) {
                            if (handAnalyzer.suitLength(opp1, (byte) 3) >= 4) {
                                return 13;
                            }
                            if (biddingLevel <= 10) {
                                return 14;
                            }
                        }
                        if (bid3 == 13 && handAnalyzer.isBalanced(opp1, true)
                                && (handAnalyzer.hasStopper(opp1, unbidSuit, false)
                                || handAnalyzer.suitLength(opp1, unbidSuit) >= 4)) {
                            // biddingLevel from 11 to 12 chooses 24. Any other level chooses 14.
                            if (GameUtils.isInRange(biddingLevel, 11, 12)) {
                                return 24;
                            }
                            return 14;
                        }
                        byte openerBid;
                        if (BidCodec.isMinorSuit(bid1Suit)
                                && handAnalyzer.suitLength(opp1, bid1Suit) >= 4
                                && BidCodec.levelOf(openerBid = lookupCard(0, bid1Suit)) == 2) {
                            return openerBid;
                        }
                        if (bid3 == 20
                                && bid1 == 11
                                && rules.hasSuitQuality(opp1, (byte) 1, new int[]{3, 2})
                                && rules.isLegalAt((byte) 21, opp2)) {
                            return 21;
                        }
                        byte responseBid;
                        if (rules.hasSuitQuality(opp1, bid2Suit, new int[]{5, 5})
                                && BidCodec.levelOf(responseBid = lookupCard(0, bid2Suit)) == 2) {
                            return responseBid;
                        }
                    }
                    if (BidCodec.isSuit(bid1Suit)
                            && !BidCodec.isSuit(bid2Suit)) {
                        if (BidCodec.isMajorSuit(partnerSuit) && rules.hasSuit(opp1, partnerSuit, false)) {
                            return lookupCard(0, partnerSuit);
                        }
                        // handValue decides between partner's two suits. If the last suit values
                        // higher, the result is 99.
                        if (minScore(opp1, partnerSuit) > minScore(opp1, bid1Suit)) {
                            return 99;
                        }

                        if (minScore(opp1, partnerSuit) == minScore(opp1, bid1Suit)
                                && minScore(opp1, bid1Suit) >= 7) {
                            // On equal values of at least 7, the first suit is rebid only when it
                            // holds at least 2 more points than the last one. For example, 6
                            // against 4 rebids, while 5 against 4 returns 99.
                            if (handAnalyzer.pointsIn(opp1, new byte[]{bid1Suit})
                                    <= handAnalyzer.pointsIn(opp1, new byte[]{partnerSuit}) + 1) {
                                return 99;
                            }
                            return lookupCard(0, bid1Suit);
                        }

                        if (minScore(opp1, partnerSuit) < minScore(opp1, bid1Suit)
                                && minScore(opp1, bid1Suit) >= 7) {
                            return lookupCard(0, bid1Suit);
                        }
                    }
                } else if (score == 611) {
                    if (BidCodec.isMajorSuit(bid1Suit)) {
                        byte bid;
                        // The six-card major rebid is tried before the level-4 bid in the first
                        // suit. Both need at most 7.0 losers.
                        if (BidCodec.isMajorSuit(bid2Suit)
                                && handAnalyzer.suitLength(opp1, bid2Suit) >= 6
                                && handAnalyzer.loserCount(opp1) <= 7.0F
                                && rules.isLegal(bid = lookupCard(0, bid2Suit))
                                && bidCodec.levelOf(bid) <= 3) {
                            return bid;
                        }
                        byte gameBid;
                        if (handAnalyzer.suitLength(opp1, bid1Suit) >= 2
                                && handAnalyzer.loserCount(opp1) <= 7.0F
                                && rules.isLegal(gameBid = BidCodec.makeBid(4, bid1Suit))) {
                            return gameBid;
                        }
                    }
                } else if (score == 610) {
                    byte bid;
                    // Rules run from the cheapest commitment in partner's major up to a no-trump
                    // rebid with a stopper in the unbid suit. Every accepted bid is capped at
                    // level 3 or 4.
                    if (BidCodec.isMajorSuit(partnerSuit)
                            && handAnalyzer.suitLength(opp1, partnerSuit) >= 4
                            && BidCodec.levelOf(bid = lookupCard(0, partnerSuit)) <= 4) {
                        return bid;
                    }
                    byte heartBid;
                    if (bidCodec.isHearts(bid2Suit)
                            && rules.hasSuitQuality(opp1, bid2Suit, 5, 5, 6)
                            && BidCodec.levelOf(heartBid = lookupCard(0, bid2Suit)) <= 3) {
                        return heartBid;
                    }
                    byte unbidSuit;
                    byte noTrumpBid;
                    if (handAnalyzer.isBalanced(opp1, true)
                            && (unbidSuit = bidCodec.remainingSuit(bid1Suit, bid2Suit, partnerSuit)) != -1
                            && handAnalyzer.hasStopper(opp1, unbidSuit, true)
                            && BidCodec.levelOf(noTrumpBid = lookupCard(0, (byte) 4)) <= 3) {
                        return noTrumpBid;
                    }
                    byte minorBid;
                    if (BidCodec.isMinorSuit(bid1Suit)
                            && handAnalyzer.suitLength(opp1, bid1Suit) >= 4
                            && BidCodec.levelOf(minorBid = lookupCard(0, bid1Suit)) <= 3) {
                        return minorBid;
                    }
                    byte majorBid;
                    if (BidCodec.isMajorSuit(bid1Suit)
                            && handAnalyzer.suitLength(opp1, bid1Suit) >= 2
                            && BidCodec.levelOf(majorBid = lookupCard(0, bid1Suit)) <= 3) {
                        return majorBid;
                    }
                    if (bidCodec.isHearts(bid2Suit) && !bidCodec.isSupportOf(bid2, bid1)) {
                        byte otherSuit = bidCodec.remainingSuit(bid1Suit, bid2Suit, partnerSuit);
                        if (handAnalyzer.hasStopper(opp1, otherSuit, true)
                                && rules.isLegalAt((byte) 24, opp2)) {
                            return 24;
                        }
                    }
                }
            } else {
                // This band covers at least 25 suit points and under 30 total points. It always
                // returns a bid, ending with 34 or 99, and never returns -1.
                if (minScore(opp1, (byte) -1) < 30
                        && getMinTricks(opp1, (byte) -1) >= 25) {
                    if (bid2 == 20
                            && bid3 == 24
                            && bid1 == 11
                            && handAnalyzer.hasAces(opp1, 5)) {
                        // biddingLevel 16 or higher prefers 41. Otherwise 51 is used if it can be
                        // bid.
                        if (biddingLevel >= 16 && rules.isLegalAt((byte) 41, opp2)) {
                            return 41;
                        }
                        if (rules.isLegalAt((byte) 51, opp2)) {
                            return 51;
                        }
                    }
                    if (rules.hasSuit(opp1, (byte) 2, false)
                            && rules.isLegal((byte) 42)) {
                        return 42;
                    }
                    if (rules.hasSuit(opp1, (byte) 3, false)
                            && rules.isLegal((byte) 43)) {
                        return 43;
                    }
                    if (handAnalyzer.isBalanced(opp1, false)
                            && rules.stopsAll(opp1, allBids, false)
                            && rules.isLegal((byte) 34)) {
                        return 34;
                    }

                    byte fiveCardSuit;
                    byte fiveCardBid;
                    // A five-card suit is searched before a four-card one, so the longer suit
                    // wins. Either is used only up to level 3.
                    if ((fiveCardSuit = findSuitAtLeast(opp1, 5)) != -1
                            && BidCodec.levelOf(fiveCardBid = rules.cheapestBid(0, fiveCardSuit)) <= 3) {
                        return fiveCardBid;
                    }

                    byte fourCardSuit;
                    byte fourCardBid;
                    if ((fourCardSuit = findSuitAtLeast(opp1, 4)) != -1
                            && BidCodec.levelOf(fourCardBid = rules.cheapestBid(0, fourCardSuit)) <= 3) {
                        return fourCardBid;
                    }

                    byte threeLevelBid;
                    if (handAnalyzer.isBalanced(opp1, true)
                            && rules.isLegal(threeLevelBid = BidCodec.makeBid(3, (byte) 4))) {
                        return threeLevelBid;
                    }

                    byte raiseBid;
                    if (BidCodec.isMajorSuit(bid2Suit)
                            && rules.hasSuitQuality(opp1, bid2Suit, 5, 5, 6, 4)
                            && BidCodec.levelOf(raiseBid = lookupCard(1, bid2Suit)) <= 3) {
                        return raiseBid;
                    }

                    byte mainSuit;
                    byte gameBid;
                    // A minor main suit goes to level 4 when playingTricks reaches 13, and to
                    // level 5 on 27 suit points. Otherwise any main suit takes a jump up to level
                    // 4.
                    if ((mainSuit = findSuit(opp1)) != -1
                            && BidCodec.isMinorSuit(mainSuit)
                            && handAnalyzer.playingTricks(opp1) >= 13
                            && rules.isLegal(gameBid = BidCodec.makeBid(4, mainSuit))) {
                        return gameBid;
                    }

                    byte mainSuit1;
                    byte fiveLevelBid;
                    if ((mainSuit1 = findSuit(opp1)) != -1
                            && BidCodec.isMinorSuit(mainSuit1)
                            && getMinTricks(opp1, mainSuit1) >= 27
                            && rules.isLegal(fiveLevelBid = BidCodec.makeBid(5, mainSuit1))) {
                        return fiveLevelBid;
                    }

                    byte mainSuit2;
                    byte jumpBid;
                    if ((mainSuit2 = findSuit(opp1)) != -1
                            && BidCodec.levelOf(jumpBid = lookupCard(1, mainSuit2)) <= 4) {
                        return jumpBid;
                    }

                    byte fourthSuit;
                    byte fourthSuitBid;
                    if ((fourthSuit = findFourthSuit(opp1, opp2)) != -1
                            && BidCodec.levelOf(fourthSuitBid = rules.cheapestBid(0, fourthSuit)) <= 3) {
                        return fourthSuitBid;
                    }

                    byte doubleRaise;
                    if (BidCodec.levelOf(doubleRaise = lookupCard(1, bid2Suit)) <= 3
                            && rules.hasSuitQuality(opp1, bid2Suit, 5, 2, 6, 0)) {
                        return doubleRaise;
                    }
                    byte simpleRaise;
                    if (BidCodec.levelOf(simpleRaise = lookupCard(0, bid2Suit)) <= 3
                            && handAnalyzer.suitLength(opp1, bid2Suit) >= 5) {
                        return simpleRaise;
                    }

                    byte weakRaise;
                    // The cap here is level 4, for a weak suit with suitValue below 5.
                    if (BidCodec.levelOf(weakRaise = lookupCard(0, bid2Suit)) <= 4
                            && handAnalyzer.suitLength(opp1, bid2Suit) >= 5
                            && getMinTricks(opp1, bid2Suit) < 5) {
                        return weakRaise;
                    }

                    if (rules.isLegalAt((byte) 34, opp2)) {
                        return 34;
                    }
                    return 99;
                }
                // This band covers 30 or more total points. Here rules that find nothing fall
                // through, so the method can end with -1.
                if (minScore(opp1, (byte) -1) >= 30
                        && getMinTricks(opp1, (byte) -1) >= 25) {
                    if (bid2 == 20
                            && bid3 == 24
                            && bid1 == 11
                            && handAnalyzer.hasAces(opp1, 5)) {
                        if (biddingLevel >= 16 && rules.isLegalAt((byte) 41, opp2)) {
                            return 41;
                        }
                        if (rules.isLegalAt((byte) 51, opp2)) {
                            return 51;
                        }
                    }

                    // getScore(opp2 - 3) is the code of our own previous call.
                    if (getScore(opp2 - 3) == 308) {
                        if (hasSuit(opp1)
                                && rules.isLegal((byte) 44)) {
                            setNote("Blackwood (04123).");
                            return 44;
                        }
                        if (GameUtils.containsByte(bid3, new byte[]{24, 34})) {
                            return chooseLevelBid(opp2);
                        }
                    }
                    // This requires score 601, a level-4 last call, our previous code 321, bid2
                    // equal to 34, and support or a better value in the first suit. The cheapest
                    // bid in the first suit must also land at exactly level 4.
                    if (score == 601
                            && bidCodec.levelOf(bid3) == 4
                            && getScore(opp2 - 3) == 321
                            && bid2 == 34
                            && (handAnalyzer.suitLength(opp1, bid1Suit) >= 3
                            || minScore(opp1, bid1Suit) > minScore(opp1, partnerSuit))
                            && BidCodec.levelOf(lookupCard(0, bid1Suit)) == 4) {
                        return lookupCard(0, bid1Suit);
                    }
                    byte mainSuit;
                    if (BidCodec.isMinorSuit(mainSuit = findSuit(opp1))) {
                        // Four-card suit among suits 3 and 2 of the bid list; with both, the analyzer chooses
                        LinkedList<Byte> suitList = allBids;
                        int minLength = 4;
                        byte player = opp1;
                        BidEvaluator evaluator = this;
                        byte fitSuit;
                        // A null or empty list, or one without suits 3 and 2, leaves fitSuit at
                        // -1, and the rule is skipped.
                        if (suitList != null && suitList.size() != 0) {
                            if (suitList.contains((byte) 3) || suitList.contains((byte) 2)) {
                                if (suitList.contains((byte) 3) && evaluator.rules.suitLength(player, (byte) 3) >= 4
                                        && suitList.contains((byte) 2) && evaluator.rules.suitLength(player, (byte) 2) >= 4) {
                                    fitSuit = evaluator.rules.suitByRank(player, 1);
                                } else if (suitList.contains((byte) 3) && evaluator.rules.suitLength(player, (byte) 3) >= 4) {
                                    fitSuit = 3;
                                } else if (suitList.contains((byte) 2) && evaluator.rules.suitLength(player, (byte) 2) >= 4) {
                                    fitSuit = 2;
                                } else {
                                    fitSuit = -1;
                                }
                            } else {
                                fitSuit = -1;
                            }
                        } else {
                            fitSuit = -1;
                        }
                        byte chosenSuit = fitSuit;
                        if (fitSuit != -1) {
                            return lookupCard(0, chosenSuit);
                        }
                    }
                    if (mainSuit == -1
                            && reachesTarget(opp1, mainSuit, 37)) {
                        return 74;
                    }
                    // Blackwood with support in a trump main suit needs the 44 bid to be
                    // sufficient. When the main suit is 0, it also needs at least 2 "A" honours.
                    if (hasSupport(opp1, mainSuit)
                            && BidCodec.isSuit(mainSuit)
                            && rules.isLegal((byte) 44)
                            && (mainSuit != 0
                            || handAnalyzer.countHonors(opp1, mainSuit, "A") >= 2)) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (score == 611
                            && hasSupport(opp1, mainSuit)
                            && (BidCodec.isMajorSuit(partnerSuit)
                            && handAnalyzer.suitLength(opp1, partnerSuit) >= 2
                            || rules.hasSuitQuality(opp1, bid2Suit, new int[]{8, 10}))) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (score == 606 && bidCodec.isHearts(bid2)) {
                        if (handAnalyzer.isBalancedFor(opp1, bid1Suit, partnerSuit, false)) {
                            return 34;
                        }

                        byte unbidSuit = bidCodec.remainingSuit(bid1Suit, bid2Suit, partnerSuit);
                        byte bid;
                        // A cheapest bid of 13 in the unbid suit is kept only with 4+ cards in
                        // suit 3. Otherwise it is raised one level. Either way, the fourth-suit
                        // note is set.
                        if ((bid = lookupCard(0, unbidSuit)) == 13) {
                            if (handAnalyzer.suitLength(opp1, (byte) 3) >= 4) {
                                return bid;
                            }
                            bid = lookupCard(1, unbidSuit);
                        }
                        noteFourthSuit(unbidSuit);
                        return bid;
                    }
                    if (score == 608
                            && bid2Suit != 4
                            && BidCodec.isMinorSuit(partnerSuit)) {
                        // Listed suits are scanned from the last one back, and the first with 4+
                        // cards decides. If that suit is bid2Suit, the cheapest bid is used.
                        // Otherwise the bid jumps one level.
                        for (int i = allBids.size() - 1; i >= 0; i--) {
                            byte listedSuit = allBids.get(i);
                            if (handAnalyzer.suitLength(opp1, listedSuit) >= 4) {
                                if (BidCodec.sameStrain(allBids.get(i).byteValue(), bid2Suit)) {
                                    return lookupCard(0, listedSuit);
                                }
                                return lookupCard(1, listedSuit);
                            }
                        }
                    }
                    // These rules apply only from biddingLevel 14 upward.
                    if (biddingLevel >= 14) {
                        if (bid3 == 14) {
                            if (bid2 == 12) {
                                if (handAnalyzer.suitLength(opp1, (byte) 3) >= 4
                                        && rules.isLegal((byte) 23)) {
                                    return 23;
                                }

                                if (bid1 == 10
                                        && handAnalyzer.suitLength(opp1, (byte) 1) >= 4
                                        && rules.isLegal((byte) 31)) {
                                    return 31;
                                }

                                if (bid1 == 11
                                        && handAnalyzer.suitLength(opp1, (byte) 0) >= 4
                                        && rules.isLegal((byte) 30)) {
                                    return 30;
                                }
                            } else if (bid2 == 13) {
                                // Suits 0 to 2 other than the first suit are tried in index order.
                                // The first with 4+ cards gets a jump.
                                for (byte suit = 0; suit < 3; suit++) {
                                    if (suit != bid1Suit && handAnalyzer.suitLength(opp1, suit) >= 4) {
                                        return lookupCard(1, suit);
                                    }
                                }

                                if (handAnalyzer.suitLength(opp1, bid1Suit) >= 4) {
                                    return lookupCard(1, bid1Suit);
                                }

                                if (rules.hasSuitQuality(opp1, (byte) 3, 6, 8, 7, 6, 8, 5)) {
                                    return lookupCard(2, (byte) 3);
                                }

                                if (handAnalyzer.isBalanced(opp1, false)) {
                                    return lookupCard(1, (byte) 4);
                                }

                                return lookupCard(1, (byte) 3);
                            }
                        }

                        // When the last call is forcing, the major rebid and the fourth-suit rule
                        // are skipped.
                        if (!bidCodec.isForcing(bid3)) {
                            if (BidCodec.isMajorSuit(bid1Suit)
                                    && bid2Suit != bid1Suit
                                    && rules.hasSuit(opp1, bid1Suit, false)) {
                                byte bid;
                                // The jump is kept only up to level 4. Above that, the cheapest
                                // bid is used.
                                if (BidCodec.levelOf(bid = lookupCard(1, bid1Suit)) <= 4) {
                                    return bid;
                                }
                                return lookupCard(0, bid1Suit);
                            }

                            byte fourthSuit;
                            if (BidCodec.isSuit(bid1Suit)
                                    && BidCodec.isSuit(bid2Suit)
                                    && BidCodec.isSuit(partnerSuit)
                                    && bid1Suit != bid2Suit
                                    && bid1Suit != partnerSuit
                                    && bid2Suit != partnerSuit
                                    && (fourthSuit = findFourthSuit(opp1, rules.currentIndex())) != -1) {
                                byte bid;
                                if (BidCodec.levelOf(bid = lookupCard(0, fourthSuit)) == 1) {
                                    bid = lookupCard(1, fourthSuit);
                                }
                                if (bidCodec.levelOf(bid) <= 3) {
                                    noteFourthSuit(fourthSuit);
                                    return bid;
                                }
                            }
                        }
                    }
                    byte levelBid;
                    if (reachesTarget(opp1, (byte) -1, 32)
                            && pickBestSuit(opp1, true) == -1
                            && GameUtils.containsByte(bid1, new byte[]{10, 11})
                            && BidCodec.isMinorSuit(bid2Suit)
                            && handAnalyzer.isBalanced(opp1, false)
                            && GameUtils.containsByte(bid3, new byte[]{14, 24, 34})
                            && (levelBid = chooseLevelBid(opp2)) != -1) {
                        return levelBid;
                    }
                    byte continuation;
                    // selectContinuation is the last resort in this band. Its -1 falls through to
                    // the final return.
                    if ((continuation = selectContinuation(opp2)) != -1) {
                        return continuation;
                    }
                }
            }
        }
        // Reached when the opening condition fails or no rule in the chosen branch produced a bid.
        return -1;
    }



    // Chooses the next call from the partner's last call and the bidding level; -1 when no rule applies.
    private byte selectBid(byte partnerBid) {
        final BidCodec analyzer = rules;
        final BidCodec codec = rules;
        byte b1;
        // Elements of the raw list are cast to Byte, so a list holding any other type throws
        // ClassCastException at the cast.
        LinkedList candidates;

        byte hand = analyzer.handOf(partnerBid);
        int partnerCode = getScore(partnerBid - 1);
        byte pCall;
        // mySuit comes from the call three from the end. pCall and pSuit come from the call at
        // partnerBid - 1, the same index whose score drives the switch.
        byte mySuit = BidCodec.suitOf(rules.recentCall(-3));
        byte pSuit = codec.suitOf(pCall = analyzer.bidAt(partnerBid - 1));

        // Dispatches on the score of partner's last call. A code with no case, or a case that
        // breaks out, returns -1. Cases 306, 309, 316, 318, 322, 323 and 324 return on every path.
        // 307, 315/321 and the 16/18 band of 308 can break out.
        switch (partnerCode) {
            case 306:
                // The three branches split biddingLevel into up to 15, 16 to 18, and 19 and above.
                // Every path in this case returns, so control never falls into case 307.
                if (biddingLevel <= 15) {
                    // isSuitCode skips this raise when pSuit is not a suit code.
                    if (BidCodec.isSuit(pSuit) && rules.suitLength(hand, pSuit) >= 4) {
                        return BidCodec.makeBid(2, pSuit);
                    }
                    if (pSuit == 3 && mySuit == 2) {
                        if (analyzer.suitLength(hand, (byte) 0) >= 4) return 20;
                        if (analyzer.suitLength(hand, (byte) 1) >= 4) return 21;
                    }
                    if (pSuit == 3 && mySuit == 1)
                        if (analyzer.suitLength(hand, (byte) 0) >= 4) return 20;
                    if (pSuit == 2) {
                        if (analyzer.suitLength(hand, (byte) 3) >= 4) return 13;
                        if (mySuit == 1 && analyzer.suitLength(hand, (byte) 0) >= 5) return 20;
                    }
                    if (pSuit == 1) {
                        if (analyzer.suitLength(hand, (byte) 2) >= 4) return 12;
                        if (analyzer.suitLength(hand, (byte) 3) >= 4) return 13;
                        if (analyzer.suitLength(hand, (byte) 1) >= 4) return 21;
                    }
                    // Last resort of the low band: a six-card mySuit is rebid at level offset 2,
                    // otherwise 14.
                    if (rules.suitLength(hand, mySuit) >= 6) return BidCodec.makeBid(2, mySuit);
                    return 14;
                } else if (GameUtils.isInRange(biddingLevel, 16, 18)) {
                    if (BidCodec.isSuit(pSuit) && rules.suitLength(hand, pSuit) >= 4) {
                        return lookupCard(1, pSuit);
                    }
                    if (pSuit == 2 && rules.suitLength(hand, (byte) 3) >= 4) return lookupCard(0, (byte) 3);
                    if (pSuit == 1) {
                        if (rules.suitLength(hand, (byte) 2) >= 4) return lookupCard(0, (byte) 2);
                        if (rules.suitLength(hand, (byte) 3) >= 4) return lookupCard(0, (byte) 3);
                        if (rules.suitLength(hand, (byte) 1) >= 4) return lookupCard(1, (byte) 1);
                    }
                    if (pSuit == 3 && mySuit == 0) {
                        if (rules.suitLength(hand, (byte) 2) >= 4) return BidCodec.makeBid(2, (byte) 2);
                        if (rules.suitLength(hand, (byte) 1) >= 4) return BidCodec.makeBid(2, (byte) 1);
                    }
                    if (pSuit == 3 && mySuit == 1) if (rules.suitLength(hand, (byte) 2) >= 4) return BidCodec.makeBid(2, (byte) 2);
                    if (pSuit == 2 && mySuit == 0) if (rules.suitLength(hand, (byte) 1) >= 4) return BidCodec.makeBid(2, (byte) 1);
                    // Applies at exactly level 18, and only if 24 is allowed.
                    if (biddingLevel == 18 && rules.isStrong(hand, true) && rules.isLegal((byte) 24)) {
                        return 24;
                    }
                    // The first candidate with four cards wins, so the order candidatesFor gives
                    // sets the priority.
                    candidates = rules.suitsBid(partnerBid, (byte) 1);
                    for (int ix = 0; ix < candidates.size(); ix++) {
                        b1 = (Byte) candidates.get(ix);
                        if (rules.suitLength(hand, b1) >= 4) return lookupCard(0, b1);
                    }
                    if (rules.suitLength(hand, mySuit) >= 5) return lookupCard(1, mySuit);
                    return lookupCard(0, secondCode);
                } else {
                    if (BidCodec.isSuit(pSuit) && rules.suitLength(hand, pSuit) >= 4) {
                        return lookupCard(2, pSuit);
                    }
                    if (pSuit == 2 && rules.suitLength(hand, (byte) 3) >= 4) return lookupCard(1, (byte) 3);
                    if (pSuit == 1) {
                        if (rules.suitLength(hand, (byte) 2) >= 4) return lookupCard(1, (byte) 2);
                        if (rules.suitLength(hand, (byte) 3) >= 4) return lookupCard(1, (byte) 3);
                        if (rules.suitLength(hand, (byte) 1) >= 4) return lookupCard(2, (byte) 1);
                    }
                    if (pSuit == 3 && mySuit == 0) {
                        if (rules.suitLength(hand, (byte) 2) >= 4) return BidCodec.makeBid(2, (byte) 2);
                        if (rules.suitLength(hand, (byte) 1) >= 4) return BidCodec.makeBid(2, (byte) 1);
                    }
                    if (pSuit == 3 && mySuit == 1) if (rules.suitLength(hand, (byte) 2) >= 4) return BidCodec.makeBid(2, (byte) 2);
                    if (pSuit == 3 && mySuit == 2) {
                        if (rules.suitLength(hand, (byte) 0) >= 4) return lookupCard(1, (byte) 0);
                        if (rules.suitLength(hand, (byte) 1) >= 4) return lookupCard(1, (byte) 1);
                    }
                    if (pSuit == 2 && mySuit == 0) if (rules.suitLength(hand, (byte) 1) >= 4) return BidCodec.makeBid(2, (byte) 1);
                    // b1 is overwritten only when every earlier operand holds, thanks to
                    // short-circuit evaluation. So the value returned is always the code that
                    // isAllowed just accepted.
                    if (BidCodec.isSuit(mySuit) && rules.suitLength(hand, mySuit) >= 6 && rules.bidAt(partnerBid - 1) == 14 && rules.isLegal((b1 = BidCodec.makeBid(4, mySuit)))) return b1;
                    if (rules.isStrong(hand, true)) return lookupCard(1, (byte) 4);
                    candidates = rules.suitsBid(partnerBid, (byte) 1);
                    for (int ix = 0; ix < candidates.size(); ix++) {
                        b1 = ((Byte) candidates.get(ix)).byteValue();
                        if (rules.hasSuitQuality(hand, b1, new int[]{4, 2})) return lookupCard(1, b1);
                    }
                    if (rules.suitLength(hand, mySuit) >= 6) return lookupCard(2, mySuit);
                    return lookupCard(1, (byte) 4);
                }

            case 307:
                if (biddingLevel <= 15) {
                    if (analyzer.suitLength(hand, pSuit) >= 4 || (pSuit == 2 && analyzer.suitLength(hand, pSuit) >= 3)) {
                        b1 = lookupCard(0, pSuit);
                        if (BidCodec.levelOf(b1) <= BidCodec.bidOf(pSuit)) return b1;
                    }
                    if (analyzer.isStrong(hand, true) && analyzer.isFitting(hand, mySuit, pSuit, false)) {
                        return 24;
                    }
                    if (mySuit == 3) {
                        for (byte s = 2; s >= 0; s--)
                            if (rules.hasSuitQuality(hand, s, 4, 4, 5)) {
                                b1 = lookupCard(0, s);
                                // continue moves on to the next lower suit rather than take a bid
                                // of rank 3 or more with 7 or more points. If no suit passes, the
                                // mySuit bid below is used.
                                if (BidCodec.levelOf(b1) >= 3 && rules.hcp(hand) >= 7) continue;
                                return b1;
                            }
                        return lookupCard(0, mySuit);
                    } else if (mySuit == 2) {
                        for (byte s = 3; s >= 0; s--)
                            if (s != 3 && s != 2 && rules.hasSuitQuality(hand, s, 4, 4, 5)) {
                                b1 = lookupCard(0, s);
                                if (BidCodec.levelOf(b1) >= 3 && rules.hcp(hand) >= 7) continue;
                                return b1;
                            }
                        return lookupCard(0, mySuit);
                    } else if (mySuit == 1) {
                        for (byte s = 3; s >= 0; s--) {
                            // Only s = 0 passes the exclusions. && binds tighter than ||, so the
                            // suit needs four cards with a total length of at least four, or five
                            // cards on its own.
                            if (s != 3 && s != 2 && s != 1
                                    && (rules.suitLength(hand, s) >= 4 && rules.pointsIn(hand, new byte[]{s}) >= 4
                                    || analyzer.suitLength(hand, s) >= 5)) {
                                b1 = lookupCard(0, s);
                                if (BidCodec.levelOf(b1) <= 3) return b1;
                            }
                        }
                    }
                    if (analyzer.suitLength(hand, mySuit) >= 6) {
                        b1 = lookupCard(0, mySuit);
                        if (BidCodec.levelOf(b1) <= 3) return b1;
                    }
                    // If this bid is above 34, nothing is returned here and the case breaks out to
                    // -1.
                    if ((b1 = lookupCard(0, (byte) 4)) <= 34) return b1;
                } else if (GameUtils.isInRange(biddingLevel, 16, 18)) {
                    if (analyzer.suitLength(seat, pSuit) >= 4) {
                        b1 = lookupCard(1, pSuit);
                        if (BidCodec.levelOf(b1) <= BidCodec.bidOf(pSuit)) return b1;
                    }
                    if (mySuit == 3) for (byte s = 2; s >= 0; s--)
                        if (analyzer.suitLength(seat, s) >= 4) {
                            b1 = lookupCard(0, s);
                            if (BidCodec.levelOf(b1) <= 3) return b1;
                        }
                    if (mySuit == 2) for (byte s = 3; s >= 0; s--)
                        if (s != 2 && analyzer.suitLength(seat, s) >= 4) {
                            b1 = lookupCard(0, s);
                            if (BidCodec.levelOf(b1) <= 3) return b1;
                        }
                    if (mySuit == 1) for (byte s = 3; s >= 0; s--)
                        if (s != 1 && (rules.suitLength(seat, s) >= 4 && rules.pointsIn(seat, new byte[]{s}) >= 4
                                || analyzer.suitLength(seat, s) >= 5)) {
                            b1 = lookupCard(0, s);
                            if (BidCodec.levelOf(b1) <= 3) return b1;
                        }
                    // Applies at exactly level 18.
                    if (biddingLevel == 18 && rules.isStrong(seat, false)) return lookupCard(1, (byte) 4);
                    if (analyzer.suitLength(hand, mySuit) >= 4) {
                        b1 = lookupCard(1, mySuit);
                        if (BidCodec.levelOf(b1) <= 3) return b1;
                    }
                } else {
                    if (analyzer.suitLength(hand, pSuit) >= 4) {
                        b1 = lookupCard(2, pSuit);
                        if (BidCodec.levelOf(b1) <= BidCodec.bidOf(pSuit)) return b1;
                    }
                    // Applies at exactly level 19.
                    if (biddingLevel == 19 && rules.isStrong(hand, false)) return lookupCard(1, (byte) 4);
                    if (mySuit == 3) {
                        for (byte s = 2; s >= 0; s--)
                            if (analyzer.suitLength(hand, s) >= 4) {
                                b1 = lookupCard(1, s);
                                if (BidCodec.levelOf(b1) <= 3) return b1;
                            }
                        if (BidCodec.levelOf(b1 = lookupCard(2, mySuit)) <= 4) return b1;
                    }
                    if (mySuit == 2) {
                        for (byte s = 3; s >= 0; s--)
                            if (s != 2 && analyzer.suitLength(hand, s) >= 4) {
                                b1 = lookupCard(1, s);
                                if (BidCodec.levelOf(b1) <= 3) return b1;
                            }
                        if (BidCodec.levelOf(b1 = lookupCard(2, mySuit)) <= 4) return b1;
                    }
                    if (mySuit == 1) {
                        for (byte s = 3; s >= 0; s--)
                            if (s != 1 && rules.hasSuitQuality(hand, s, 4, 4, 5)) {
                                b1 = lookupCard(1, s);
                                if (BidCodec.levelOf(b1) <= 3) return b1;
                            }
                        if (analyzer.suitLength(hand, mySuit) >= 5) {
                            b1 = lookupCard(2, mySuit);
                            if (BidCodec.levelOf(b1) <= 4) return b1;
                        }
                    }
                }
                break;

            case 308:
                if (biddingLevel <= 15) {
                    if (BidCodec.isSuit(pSuit) && rules.suitLength(hand, pSuit) >= 3) return lookupCard(0, pSuit);
                    for (int step = 1; step < 4; step++) {
                        // Rotates through the other three suit codes, starting just above
                        // partner's: with pSuit 1, steps 1 to 3 give 2, 3 and 0. A suit qualifies
                        // only if its code is below mySuit.
                        if ((b1 = (byte) ((pSuit + step) % 4)) < mySuit && rules.hasSuitQuality(hand, b1, new int[]{4, 2})) {
                            return lookupCard(0, b1);
                        }
                    }
                    if (BidCodec.isSuit(mySuit) && rules.hasSuitQuality(hand, mySuit, new int[]{6, 2})) return lookupCard(0, mySuit);
                    if (rules.suitLength(hand, pSuit) >= 3) return lookupCard(0, pSuit);
                    if (rules.hasSuitQuality(hand, mySuit, new int[]{6, 2})) return lookupCard(0, mySuit);
                    return lookupCard(0, (byte) 4);
                }
                // Only levels 16 and 18 enter here. Level 17 matches neither this test nor the one
                // below, so it breaks out and the method returns -1. Level 18 returns 74 before
                // any hand is checked.
                if (GameUtils.containsInt(biddingLevel, new int[]{16, 18})) {
                    if (biddingLevel == 18) return 74;
                    if (BidCodec.isSuit(pSuit) && rules.suitLength(hand, pSuit) >= 3) return lookupCard(1, pSuit);
                    for (int step = 1; step < 4; step++) {
                        // Same rotation as the lower band, but any suit other than mySuit
                        // qualifies. The reply stays at level offset 0.
                        if ((b1 = (byte) ((pSuit + step) % 4)) != mySuit && rules.hasSuitQuality(hand, b1, new int[]{4, 2})) {
                            return lookupCard(0, b1);
                        }
                    }
                    if (BidCodec.isSuit(mySuit) && rules.hasSuitQuality(hand, mySuit, new int[]{6, 2})) return lookupCard(1, mySuit);
                    if (rules.suitLength(hand, pSuit) >= 3) return lookupCard(1, pSuit);
                    if (rules.hasSuitQuality(hand, mySuit, new int[]{6, 2})) return lookupCard(1, mySuit);
                } else if (biddingLevel >= 19) {
                    return 74;
                }
                break;

            // Each ladder below uses -1 to mean no call from that step, and the next step is then
            // tried. Any other value is returned at once. The slam-zone test comes before the game
            // test, so a hand meeting both gets 44.
            case 309: {
                byte raiseCall;
                if (rules.isOpeningAt((int) partnerBid)) {
                    raiseCall = -1;
                } else if (!GameUtils.containsByte(pCall, new byte[]{22, 23, 32, 33})) {
                    raiseCall = -1;
                } else if (!hasSupport(hand, pSuit)) {
                    raiseCall = -1;
                } else if (isGrandSlam(hand, pSuit)) {
                    setNote("Blackwood (04123).");
                    raiseCall = 44;
                } else if (isGame(hand, pSuit)) {
                    raiseCall = codec.bidOf(pSuit);
                } else if (isSmallSlam(hand, pSuit) && BidCodec.levelOf(b1 = rules.cheapestBid(0, pSuit)) <= 3) {
                    raiseCall = b1;
                } else {
                    raiseCall = 99;
                }
                if (raiseCall != -1) return raiseCall;

                if (BidCodec.isSuit(mySuit) && rules.suitLength(hand, mySuit) >= 6
                        && BidCodec.levelOf(b1 = rules.cheapestBid(0, pSuit)) <= 3) {
                    return b1;
                }
                candidates = rules.suitsBid(partnerBid, (byte) 1);
                if (biddingLevel >= 16) {
                    for (int ix = 0; ix < candidates.size(); ix++) {
                        byte candidate = (Byte) candidates.get(ix);
                        if (!BidCodec.isMinorSuit(candidate) && rules.suitLength(hand, candidate) >= 4
                                && BidCodec.levelOf(b1 = rules.cheapestBid(0, candidate)) <= 3) {
                            return b1;
                        }
                    }
                }

                // Second ladder, for suit code -1. 34 and 14 are returned only if isAvailable
                // accepts them after partner's call.
                byte noTrumpCall;
                if (isGame(hand, (byte) -1) && rules.isLegal((byte) 34)) {
                    noTrumpCall = 34;
                } else if (isSmallSlam(hand, (byte) -1)) {
                    if (BidCodec.levelOf(b1 = lookupCard(0, (byte) 4)) <= 2) {
                        noTrumpCall = b1;
                    } else if (rules.bidAt(partnerBid - 1) == 24 && !rules.isOpeningAt((int) partnerBid)) {
                        noTrumpCall = 99;
                    } else {
                        noTrumpCall = -1;
                    }
                } else if (isBelowGame(hand, (byte) -1) && rules.isLegal((byte) 14)) {
                    noTrumpCall = 14;
                } else {
                    noTrumpCall = -1;
                }
                if (noTrumpCall != -1) return noTrumpCall;

                // Reached only when neither ladder gave a call. Here 34 needs only isGame, without
                // the availability check used above.
                if (analyzer.isFitting(hand, mySuit, pSuit, false)) {
                    if (isGame(hand, (byte) -1)) return 34;
                    if (isSmallSlam(hand, (byte) -1) && rules.isLegal((byte) 24)) return 24;
                }
                if (hasSupport(hand, pSuit)) {
                    if (isGame(hand, pSuit)) return codec.bidOf(pSuit);
                    if (isSmallSlam(hand, pSuit) && BidCodec.levelOf(b1 = rules.cheapestBid(0, pSuit)) <= 3) return b1;
                    // With or without support, a hand that gets this far returns 99.
                    return 99;
                }
                return 99;
            }

            case 318:
                if (rules.isOpeningAt((int) partnerBid)) {
                    // b1 is assigned only when isGame holds, and is then checked with isAllowed.
                    if (isGame(hand, mySuit) && rules.isLegal((b1 = BidCodec.makeBid(4, mySuit)))) return b1;
                    if (isSmallSlam(hand, mySuit) && rules.hcp(hand) <= 6.0F && rules.hasSuitQuality(hand, mySuit, 5, 4, 6, 3)
                            && rules.isLegal((b1 = BidCodec.makeBid(3, mySuit)))) {
                        return b1;
                    }
                } else {
                    if (rules.hasSuitQuality(hand, mySuit, new int[]{5, 6}) && rules.hcp(hand) <= 3.0F) {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                    if (biddingLevel >= 16 && mySuit == 2 && rules.hasSuitQuality(hand, (byte) 3, new int[]{4, 2})) {
                        return BidCodec.makeBid(2, (byte) 3);
                    }
                    if (isGame(hand, mySuit)) return BidCodec.makeBid(4, mySuit);
                    if (rules.hasPointsRange(hand, 15, true, 37, false)) {
                        if (mySuit == 3 && rules.hasSuitQuality(hand, (byte) 2, new int[]{4, 2})) return BidCodec.makeBid(3, (byte) 2);
                        if (rules.hasSuitQuality(hand, mySuit, new int[]{5, 3})) {
                            return BidCodec.makeBid(3, mySuit);
                        }
                    }
                }
                return 99;

            case 316:
                if (rules.hasSuit(hand, pSuit, false)
                        && analyzer.hasHonors(hand, pSuit, "AKQ", 1)
                        && rules.isLegal((byte) 34)) {
                    return 34;
                }
                if (rules.hasSuitQuality(hand, pSuit, new int[]{3, 2}) && rules.hcp(hand) <= 5.0F
                        && rules.isLegal(BidCodec.makeBid(5, pSuit))) {
                    return BidCodec.makeBid(5, pSuit);
                }
                return 99;

            case 321:
            case 315:
                if (!rules.isOpeningAt((int) partnerBid)) {
                    // This is the same call as pCall. This branch handles 14 and the else-if below
                    // handles 24. Any other call breaks out, and the method returns -1.
                    if (analyzer.bidAt(partnerBid - 1) == 14) {
                        if (biddingLevel <= 15) {
                            if (rules.suitLength(hand, mySuit) >= 6) return lookupCard(0, mySuit);
                            if (mySuit == secondCode) {
                                if (rules.suitLength(hand, thirdCode) >= 4 && BidCodec.isSuit(thirdCode)
                                        && analyzer.hasHonors(hand, thirdCode, "AKQ", 1) && mySuit > thirdCode) {
                                    return lookupCard(0, thirdCode);
                                }
                                if (rules.suitLength(hand, thirdCode) >= 5 && BidCodec.isMinorSuit(thirdCode)
                                        && analyzer.hasHonors(hand, thirdCode, "AKQ", 1)) {
                                    return lookupCard(0, thirdCode);
                                }
                            } else {
                                if (rules.suitLength(hand, secondCode) >= 4 && BidCodec.isSuit(secondCode)
                                        && analyzer.hasHonors(hand, secondCode, "AKQ", 1) && mySuit > secondCode) {
                                    return lookupCard(0, secondCode);
                                }
                                if (rules.suitLength(hand, secondCode) >= 5 && BidCodec.isMinorSuit(secondCode)
                                        && analyzer.hasHonors(hand, secondCode, "AKQ", 1)) {
                                    return lookupCard(0, secondCode);
                                }
                            }
                            return 99;
                        }
                        if (biddingLevel >= 16 && biddingLevel <= 18) {
                            if (rules.isBalanced(hand, true) && rules.suitLength(hand, secondCode) >= 6
                                    && analyzer.hasHonors(hand, secondCode, "AKQ", 3)
                                    && analyzer.hasHonors(hand, secondCode, "JT9", 2)) {
                                return 34;
                            }
                            if (rules.suitLength(hand, mySuit) >= 6) return lookupCard(1, mySuit);
                            if (analyzer.isStrong(hand, true)) return 24;
                            if (mySuit == secondCode) {
                                if (rules.suitLength(hand, thirdCode) >= 4) return lookupCard(0, thirdCode);
                            } else {
                                if (rules.suitLength(hand, secondCode) >= 4) return lookupCard(0, secondCode);
                            }
                        } else {
                            if (rules.suitLength(hand, mySuit) >= 6) return lookupCard(2, mySuit);
                            if (analyzer.isStrong(hand, true)) return 24;
                            if (mySuit == secondCode) {
                                if (analyzer.suitLength(hand, thirdCode) >= 4) {
                                    // Level offset 0 when mySuit's code is below the new suit's, 1
                                    // otherwise.
                                    if (mySuit < thirdCode) return lookupCard(0, thirdCode);
                                    return lookupCard(1, thirdCode);
                                }
                            } else {
                                if (analyzer.suitLength(hand, secondCode) >= 4) {
                                    if (mySuit < secondCode) return lookupCard(0, secondCode);
                                    return lookupCard(1, secondCode);
                                }
                            }
                        }
                    } else if (pCall == 24) {
                        if (analyzer.isStrong(hand, true)) {
                            // Thresholds run highest first: 20 and above gives 64, 18 or 19 gives
                            // 44, anything lower gives 34.
                            if (biddingLevel >= 20) return 64;
                            if (biddingLevel >= 18) return 44;
                            return 34;
                        } else if (biddingLevel <= 15) {
                            // Only a hand that is not strong reaches this, at level 15 or below.
                            // Without five cards it falls through to the level-18 check and
                            // finally to 34.
                            if (rules.suitLength(hand, (byte) -1) >= 5) return BidCodec.makeBid(3, (byte) -1);
                        }
                        if (biddingLevel >= 18) {
                            for (byte s = 3; s >= 0; s--)
                                if (s != mySuit && rules.hasSuitQuality(hand, s, new int[]{4, 5})) return BidCodec.makeBid(3, s);
                        }
                        return 34;
                    }
                }
                break;

            case 322:
                // chooseBidByPoints reports no result with -1, which is turned into 99 here rather
                // than passed up.
                if ((b1 = chooseBidByPoints(partnerBid)) != -1) {
                    return b1;
                }
                return 99;

            case 323:
                if (pCall == 34) {
                    return 99;
                }
                // The level-21 tests come first, so at level 21 with pCall 54, 74 is tried before
                // the general 64 below.
                if (biddingLevel == 21 && pCall == 44 && rules.isLegal((byte) 64)) {
                    return 64;
                }
                if (biddingLevel == 21 && pCall == 54 && rules.isLegal((byte) 74)) {
                    return 74;
                }
                if (pCall == 54 && rules.isLegal((byte) 64)) {
                    return 64;
                }
                // With no match, 97 is returned when isOpener holds for partnerBid, and 99
                // otherwise.
                if (rules.isOpeningAt((int) partnerBid)) {
                    return 97;
                }
                return 99;

            case 324:
                // Same ladder as case 323, keyed on level 27 and without the early 99 for pCall
                // 34.
                if (biddingLevel == 27 && pCall == 44 && rules.isLegal((byte) 64)) {
                    return 64;
                }
                if (biddingLevel == 27 && pCall == 54 && rules.isLegal((byte) 74)) {
                    return 74;
                }
                if (pCall == 54 && rules.isLegal((byte) 64)) {
                    return 64;
                }
                if (rules.isOpeningAt((int) partnerBid)) {
                    return 97;
                }
                return 99;

            default:
                break;
        }
        return -1;
    }



        /**
         * Picks a bid in conventional auctions, keyed on the score code getScore gives for the
         * previous call, and returns -1 when no rule applies. Sections run in order: the per-score
         * rules, replies to ace and king asks, a check two calls back, then Blackwood replies. A
         * per-score rule that finds nothing falls through to the later sections rather than
         * returning.
         */
        private byte chooseConventionBid(byte func) {
                final BidCodec analyzer = rules;
                byte suit = rules.handOf(func);
                // Every branch of the first section dispatches on this score code of the call just
                // before func.
                int score = getScore(func - 1);
                if (score == 317) {
                        // Here trump is taken from the call one before the current index.
                        byte trump = BidCodec.suitOf(analyzer.bidAt(analyzer.currentIndex() - 1));
                        if (!analyzer.isOpponentBid(func)) {
                                // Two or fewer cards of trump in seat's hand end the choice with
                                // 34.
                                if (rules.suitLength(seat, trump) <= 2) {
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
                                if (rules.suitLength(suit, trump) == 2
                                                && rules.isLegal((byte) 34)) {
                                        return 34;
                                }
                                // Four or more cards in the suit of the latest call give 97.
                                if (rules.suitLength(suit, BidCodec.suitOf(rules
                                                .recentCall(0))) >= 4) {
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
                                        if ((other = (byte) ((trump + i) % 5)) != 4 && rules.hasHonors(seat, other, "A", 1)
                                                        && BidCodec.levelOf(temp = lookupCard(0, other)) <= 4) {
                                                setNote("Cuebid for control.");
                                                return temp;
                                        }
                                }
                                // If no side ace qualifies, trump at the cheapest level is used,
                                // but only while its weight stays at most 4. Otherwise control
                                // passes to the later sections.
                                byte temp = lookupCard(0, trump);
                                if (BidCodec.levelOf(temp) <= 4) {
                                        return temp;
                                }
                        }
                } else if (score == 617) {
                        // For this code the trump comes from three calls back.
                        byte trump = BidCodec.suitOf(analyzer.bidAt(analyzer.currentIndex() - 3));
                        rules.recentCall(-1);
                        byte temp;
                        if ((temp = pickSuitBid(analyzer.currentIndex(), trump)) != -1) {
                                if (BidCodec.suitOf(temp) != trump) {
                                        setNote("Cuebid for control.");
                                        return temp;
                                } else {
                                        // Only a trump-suit result can become 44, and only with at
                                        // least nine cards counted in trump and 44 legal.
                                        // Otherwise the trump bid itself is returned.
                                        if (rules.pointsIn(seat, new byte[] { trump }) >= 9 && rules.isLegal((byte) 44)) {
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
                                if (isGrandSlam(suit, (byte) -1) && rules.isLegal((byte) 40)) {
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
                                        if (rules.isLegalAt((byte) 34, func)) {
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
                                if (rules.suitLength(suit, trump) >= 2 && rules.hcp(suit) <= 8.0F) {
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
                                if (GameUtils.containsByte(rules.bidAt(func - 1), new byte[] { 42, 43 }) && isGrandSlam(suit, trump) && isForcing(suit, trump) && rules.hasHonors(suit, trump, "AKQ", 1) && rules.isLegal((byte) 44)) {
                                        setNote("Blackwood (04123).");
                                        return 44;
                                }
                                // A second route to 44 applies to minor trumps when the previous
                                // call is not special. Either a slam holding or a computeStrength
                                // of 12 or more is enough.
                                if (BidCodec.isMinorSuit(trump) && (!BidCodec.isSpecialBid(rules.bidAt(func - 1))) && (isGrandSlam(suit, trump) || computeStrength(func, suit) >= 12) && isForcing(suit, trump) && rules.isLegal((byte) 44)) {
                                        setNote("Blackwood (04123).");
                                        return 44;
                                }
                        }
                } else if (score == 909) {
                        if (!analyzer.isOpponentBid(func)
                                        && (analyzer.bidAt(func - 1) == 42 || analyzer.bidAt(func - 1) == 43)) {
                                byte trump = BidCodec.suitOf(analyzer.bidAt(func - 1));
                                if (isGrandSlam(suit, trump) && isForcing(suit, trump)
                                                && rules.hasHonors(suit, trump, "AKQ", 1) && rules.isLegal((byte) 44)) {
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
                                if (rules.isLegal(bid)) {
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
                        byte mSuit = rules.handOf(func);
                        byte[] arr = listSuits(mSuit);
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
                                if ((count = rules.countRank(mSuit, 'A')) == 0 || count == 4) {
                                        if (rules.isLegal((byte) 41)) {
                                                pick = 41;
                                        } else if (rules.bidAt(func) == 41) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 1) {
                                        if (rules.isLegal((byte) 42)) {
                                                pick = 42;
                                        } else if (rules.bidAt(func) == 42) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 2) {
                                        if (rules.isLegal((byte) 43)) {
                                                pick = 43;
                                        } else if (rules.bidAt(func) == 43) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 3) {
                                        if (rules.isLegal((byte) 44)) {
                                                pick = 44;
                                        } else if (rules.bidAt(func) == 44) {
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
                                        count = rules.countRank(seat, 'A') <= 0 ? 4 : 0;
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
                                        if (rules.countRank(seat, 'A') + count == 4) {
                                                setNote("Gerber (04123).");
                                                pick = 50;
                                        } else {
                                                // If the last call already named oval, 99 is chosen.
                                                // Otherwise oval is bid at the cheapest level.
                                                pick = rules.bidAt(func - 1) == oval ? (byte) 99 : lookupCard(0, oval);
                                        }
                                } else if (rules.isLegal(BidCodec.makeBid(4, oval))) {
                                        pick = BidCodec.makeBid(4, oval);
                                } else if (rules.isLegal(BidCodec.makeBid(5, oval))) {
                                        pick = BidCodec.makeBid(5, oval);
                                } else if (rules.suitLength(seat, BidCodec.suitOf(rules
                                                .recentCall(0))) >= 4) {
                                        pick = 97;
                                } else if (rules.isLegal(BidCodec.makeBid(6, oval))) {
                                        pick = BidCodec.makeBid(6, oval);
                                } else {
                                        pick = -1;
                                }
                        } else if (getScore(func - 1) == 822) {
                                // The king ask uses the same ladder as the ace ask, on codes 51 to
                                // 54.
                                if ((count = rules.countRank(mSuit, 'K')) == 0 || count == 4) {
                                        if (rules.isLegal((byte) 51)) {
                                                pick = 51;
                                        } else if (rules.bidAt(func) == 51) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 1) {
                                        if (rules.isLegal((byte) 52)) {
                                                pick = 52;
                                        } else if (rules.bidAt(func) == 52) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 2) {
                                        if (rules.isLegal((byte) 53)) {
                                                pick = 53;
                                        } else if (rules.bidAt(func) == 53) {
                                                pick = 97;
                                        } else {
                                                pick = 99;
                                        }
                                } else if (count == 3) {
                                        if (rules.isLegal((byte) 54)) {
                                                pick = 54;
                                        } else if (rules.bidAt(func) == 54) {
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
                                        count = rules.countRank(seat, 'K') <= 0 ? 4 : 0;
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
                                if (minScore(mSuit, (byte) -1) >= 37 || minScore(mSuit, (byte) -1) >= 36 && suitLength(mSuit) + rules.countRank(mSuit, 'A') == 4
                                                && rules.countRank(mSuit, 'K') + count == 4) {
                                        pick = 74;
                                } else if (BidCodec.isSuitBid(oval)) {
                                        // A grand in oval needs all four kings, scoreOf(mSuit,
                                        // oval) at least 36 and suit length plus aces equal to 4.
                                        if (rules.countRank(mSuit, 'K') + count == 4 &&
                                        minScore(mSuit, oval) >= 36 && rules.countRank(mSuit, 'A') + suitLength(mSuit) == 4
                                                        && rules.isLegal(BidCodec.makeBid(7, oval))) {
                                                pick = BidCodec.makeBid(7, oval);
                                        } else if (oval == BidCodec.suitOf(BidCodec.suitOf(rules.lastBidBefore(rules.nextIndex())))) {
                                                pick = 99;
                                        } else if (rules.isLegal(BidCodec.makeBid(6, oval))) {
                                                pick = BidCodec.makeBid(6, oval);
                                        } else if (rules.isLegal((byte) 64)) {
                                                pick = 64;
                                        } else {
                                                pick = -1;
                                        }
                                } else if (rules.countRank(mSuit, 'K') + count >= 4 &&
                                                minScore(mSuit, (byte) -1) >= 36 &&
                                                rules.countRank(mSuit, 'A') + suitLength(mSuit) == 4 && rules.isLegal(BidCodec.makeBid(7, oval))) {
                                        pick = BidCodec.makeBid(7, oval);
                                } else if (rules.isLegal((byte) 64)) {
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
                        byte hand = rules.handOf(func);
                        // The grand is chosen when at least two of the top three honors in
                        // trumpSuit are held; otherwise the small slam is chosen. Only a code
                        // other than -1 from makeBid is returned.
                        byte slam = rules.hasHonors(hand, findSuit(hand), "AKQ", 2) ? BidCodec.makeBid(7, findSuit(hand))
                                        : BidCodec.makeBid(6, findSuit(hand));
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
                                byte hand = rules.handOf(func);
                                byte[] fits = collectSuits(hand, false);
                                int count = 0;
                                byte strain;
                                if (fits != null) {
                                        // A major fit is preferred. If the first fit is not a
                                        // major, fitSuits is asked again with true.
                                        if (!BidCodec.isMajorSuit(fits[0])) {
                                                fits = collectSuits(hand, true);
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
                                        if ((aces = rules.countRank(hand, 'A')) != 0 && aces != 4) {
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
                                                } else if (rules.countRank(hand, 'A') <= 0) {
                                                        count = 4;
                                                } else {
                                                        count = 0;
                                                }
                                        } else if (getScore(func - 1) == 816) {
                                                int aces = rules.countRank(hand, 'A');
                                                count = 0;
                                                // After partner's 99, one is credited, or three when
                                                // this hand has at most one ace and partner is
                                                // estimated at 15 or more.
                                                if (analyzer.bidAt(func - 1) == 99) {
                                                        count = 1;
                                                        if (aces <= 1 && getMinPoints(BidCodec.partnerOf(hand)) >= 15) {
                                                                count = 3;
                                                        }
                                                } else if (analyzer.bidAt(func - 1) == 97) {
                                                        if (aces < 3) {
                                                                if (aces != 2 && aces != 1) {
                                                                        if (rules.countControls(BidCodec.partnerOf(hand)) >= 7) {
                                                                                if (getMinPoints(BidCodec.partnerOf(hand)) >= 12) {
                                                                                        count = 2;
                                                                                } else if (getMinPoints(BidCodec.partnerOf(hand)) >= 19) {
                                                                                        count = 4;
                                                                                } else {
                                                                                        count = 0;
                                                                                }
                                                                        } else {
                                                                                count = 0;
                                                                        }
                                                                } else if (rules.countControls(BidCodec.partnerOf(hand)) >= 7) {
                                                                        if (getMinPoints(BidCodec.partnerOf(hand)) >= 12) {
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
                                                if (rules.countRank(hand, 'A') + count == 4) {
                                                        setNote("Blackwood (04123).");
                                                        reply = 54;
                                                } else if (rules.countRank(hand, 'A') + count == 3) {
                                                        if (minScore(hand, (byte) -1) >= 37 && !BidCodec.isSuitBid(strain)) {
                                                                reply = 64;
                                                        } else if (minScore(hand, (byte) -1) >= 34 && BidCodec.isSuitBid(strain)) {
                                                                reply = BidCodec.makeBid(6, strain);
                                                        } else if (BidCodec.isSuitBid(strain)) {
                                                                reply = rules.bidAt(func - 1) != strain ? lookupCard(0, strain) : (byte) 99;
                                                        } else {
                                                                // Suits are scanned from index 3 down to 0, so the
                                                                // highest index with seven or more cards wins.
                                                                for (byte s = 3; s >= 0; s--) {
                                                                        if ((rules.suitLength(hand, s) >= 7)) {
                                                                                reply = lookupCard(0, s);
                                                                                break answer;
                                                                        }
                                                                }
                                                                reply = 64;
                                                        }
                                                } else {
                                                        if (!BidCodec.isSuitBid(strain)) {
                                                                // Without a suit strain, a suit of seven or more
                                                                // from findLongSuit is tried.
                                                                strain = findSuitAtLeast(hand, 7);
                                                        }
                                                        if (BidCodec.isSuitBid(strain)) {
                                                                // If the previous call already names strain, the
                                                                // reply is 99. Otherwise the 5 level is used if
                                                                // legal, else the 6 level, which is not checked for
                                                                // legality here.
                                                                reply = BidCodec.suitOf(analyzer.bidAt(func - 1)) == strain ? (byte) 99
                                                                                : rules.isLegal(BidCodec.makeBid(5, strain)) ? BidCodec.makeBid(5, strain) : BidCodec.makeBid(6, strain);
                                                        } else {
                                                                reply = -1;
                                                        }
                                                }
                                        } else if (rules.isLegal(BidCodec.makeBid(5, strain))) {
                                                reply = BidCodec.makeBid(5, strain);
                                        } else if (rules.suitLength(seat, BidCodec.suitOf(rules.recentCall(0))) >= 4) {
                                                reply = 97;
                                        } else if (rules.isLegal(BidCodec.makeBid(6, strain))) {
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
                                        if ((kings = rules.countRank(hand, 'K')) != 0 && kings != 4) {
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
                                                if (rules.recentCall(-1) != 60) {
                                                        if (rules.recentCall(-1) == 61) {
                                                                count = 1;
                                                        } else if (rules.recentCall(-1) == 62) {
                                                                count = 2;
                                                        } else if (rules.recentCall(-1) == 63) {
                                                                count = 3;
                                                        } else {
                                                                count = 0;
                                                        }
                                                } else if (rules.countRank(seat, 'K') <= 0) {
                                                        count = 4;
                                                } else {
                                                        count = 0;
                                                }
                                        } else if (getScore(func - 1) == 819) {
                                                int kings = rules.countRank(hand, 'K');
                                                count = 0;
                                                // After partner's 99 or 97, kings are credited with
                                                // the same rules used for aces after 816.
                                                if (analyzer.bidAt(func - 1) == 99) {
                                                        count = 1;
                                                        if (kings <= 1 && getMinPoints(BidCodec.partnerOf(hand)) >= 15) {
                                                                count = 3;
                                                        }
                                                } else if (analyzer.bidAt(func - 1) == 97) {
                                                        if (kings < 3) {
                                                                if (kings != 2 && kings != 1) {
                                                                        if (rules.countControls(BidCodec.partnerOf(hand)) >= 7) {
                                                                                if (getMinPoints(BidCodec.partnerOf(hand)) >= 12) {
                                                                                        count = 2;
                                                                                } else if (getMinPoints(BidCodec.partnerOf(hand)) >= 19) {
                                                                                        count = 4;
                                                                                } else {
                                                                                        count = 0;
                                                                                }
                                                                        } else {
                                                                                count = 0;
                                                                        }
                                                                } else if (rules.countControls(BidCodec.partnerOf(hand)) >= 7) {
                                                                        if (getMinPoints(BidCodec.partnerOf(hand)) >= 12) {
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
                                        if (minScore(hand, (byte) -1) >= 37 && getMinTricks(hand, (byte) 0) + rules.countRank(hand, 'A') == 4) {
                                                reply = 74;
                                        } else if (rules.countRank(hand, 'K') + count == 4 && rules.suitLength(hand, findSuit(hand)) >= 7
                                                        && rules.hasHonors(hand, findSuit(hand), "QJT", 3)) {
                                                reply = 74;
                                        } else if (BidCodec.isSuitBid(strain)) {
                                                if (rules.countRank(hand, 'K') + count == 4 && minScore(hand, strain) >= 36 && rules.isLegal(BidCodec.makeBid(7, strain))) {
                                                        reply = BidCodec.makeBid(7, strain);
                                                } else if (rules.countRank(hand, 'K') + count == 4 && computeStrength(func, hand) >= 12
                                                                && (partnershipMinTricks(hand, strain) >= 9 || rules.hasHonors(hand, strain, "AKQJ", 1)) && rules.isLegal(BidCodec.makeBid(7, strain))) {
                                                        reply = BidCodec.makeBid(7, strain);
                                                } else if ((BidCodec.isMinorSuit(strain) || rules.suitLength(hand, strain) + getMinTricks(BidCodec.partnerOf(hand), strain) <= 8)
                                                                && biddingLevel + Math.max((getMinTricks(hand, (byte) 0) << 2) + count * 3, getMinPoints(BidCodec.partnerOf(hand))) >= 34
                                                                && rules.isLegalAt((byte) 64, func)) {
                                                        reply = 64;
                                                } else if (strain == BidCodec.suitOf(BidCodec.suitOf(rules.lastBidBefore(rules.nextIndex())))) {
                                                        reply = 99;
                                                } else if (rules.isLegal(BidCodec.makeBid(6, strain))) {
                                                        reply = BidCodec.makeBid(6, strain);
                                                } else if (rules.isLegal((byte) 64)) {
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
                                                if (rules.isLegalAt((byte) 74, func) && getMinTricks(hand, (byte) 0) + rules.countRank(hand, 'A') == 4) {
                                                        if (rules.countRank(hand, 'K') + count >= 3 && minScore(hand, strain) >= 36) {
                                                                reply = 74;
                                                                break answer;
                                                        }
                                                        if (rules.countRank(hand, 'K') + count >= 4 && (minScore(hand, strain) >= 35 && rules.hasSuitQuality(hand, 5, 4)
                                                                        || rules.suitLength(hand, findSuit(hand)) >= 7 && rules.hasHonors(hand, findSuit(hand), BidCodec.HONORS, 5))) {
                                                                reply = 74;
                                                                break answer;
                                                        }
                                                }
                                                if (rules.isLegal((byte) 64)) {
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



    /**
     * Selects a bid for the next seat from the convention recorded for the
     * previous call, or -1 when no rule applies.
     */
    private byte nextBid(byte bid) {
        final BidCodec HandAnalyzer = rules;
        byte hand = HandAnalyzer.handOf(bid);
        byte partnerCode = rules.bidAt(bid - 1);
        byte suit = BidCodec.suitOf(partnerCode);
        byte currentState = rules.bidAt(bid);

        // #region Initial bids
        if (getScore(bid - 1) == 801 || getScore(bid - 1) == 1801 || (getScore(bid - 1) == 2801 && partnerCode == 20)) {
            // States 99 and 97 are treated alike. Suit 2 is preferred over suit 3 when both have
            // four or more cards.
            if (GameUtils.containsByte(currentState, new byte[]{99, 97})) {

                // Choose 4-card major.
                if (rules.suitLength(hand, (byte) 2) >= 4) {
                    return 22;
                } else if (rules.suitLength(hand, (byte) 3) >= 4) {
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
        if (GameUtils.containsInt(getScore(bid - 1), new int[]{847, 1828}) && !rules.isContested(bid)) {

            // 5-5 in suits 2 and 3 satisfies the first test and gives 32. Without either 5-4
            // pattern, chooseLevelBid decides, and its -1 maps to 34.
            if (partnerCode == 31) {
                if (rules.suitLength(hand, (byte) 2) >= 5 && rules.suitLength(hand, (byte) 3) >= 4) {
                    return 32;
                } else if (rules.suitLength(hand, (byte) 3) >= 5 && rules.suitLength(hand, (byte) 2) >= 4) {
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
                if (rules.suitLength(seat, (byte) 2) >= 4) {

                    // Show stoppers.
                    if (!rules.hasStopper(hand, (byte) 2, false) && computeStrength(bid, hand) <  12) {
                        return 42;
                    } else {
                        // Every 44 in this block is paired with the same note. setNote runs before
                        // the return so the note belongs to this call.
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                } else if (rules.suitLength(seat, (byte) 3) >= 5) {
                    return 33;
                } else if (reachesTarget(hand, (byte) -1, 33)) {
                    setNote("Blackwood (04123).");
                    return 44;
                } else {
                    return 34;
                }
            }

            if (partnerCode == 33) {
                if (rules.suitLength(seat, (byte) 3) >= 4) {

                    // Show stoppers.
                    if (!rules.hasStopper(hand, (byte) 3, false) && computeStrength(bid, hand) < 12) {
                        return 43;
                    } else {
                        setNote("Blackwood (04123).");
                        return 44;
                    }
                } else if (rules.suitLength(seat, (byte) 2) >= 5) {
                    return 42;
                } else if (reachesTarget(hand, (byte) -1, 33)) {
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
            if (!rules.isContested(bid)) {
                if (rules.suitLength(hand, (byte) 2) >= 4) {

                    // Choose 4-card major.
                    return BidCodec.makeBid(BidCodec.levelOf(partnerCode), (byte) 2);
                } else if (rules.suitLength(hand, (byte) 3) >= 4) {
                    return BidCodec.makeBid(BidCodec.levelOf(partnerCode), (byte) 3);
                } else {
                    return BidCodec.makeBid(BidCodec.levelOf(partnerCode), (byte) 1);
                }
            }
        } else if (getScore(bid - 1) == 2802) {
            if (!rules.isContested(bid)) {
                if (rules.bidAt(bid - 3) == 20) {
                    if (rules.bidAt(bid - 1) == 21) {
                        if (rules.suitLength(hand, rules.suitByRank(hand, 1)) >= 5) {
                            return BidCodec.makeBid(2, rules.suitByRank(hand, 1));
                        } else if (rules.suitLength(hand, (byte) 1) >= 5 && rules.isBalanced(hand, false)) {
                            return 99;
                        }
                    } else if (rules.bidAt(bid - 1) == 22) {
                        if (rules.suitLength(hand, (byte) 2) >= 4) {
                            if (hasStrength(hand, (byte) 2)) {
                                return 32;
                            } else {
                                return 99;
                            }
                        } else if (rules.suitLength(hand, (byte) 3) >= 5) {
                            return 23;
                        }
                    } else if (rules.bidAt(bid - 1) == 23) {
                        if (rules.suitLength(hand, (byte) 3) >= 4) {
                            if (hasStrength(hand, (byte) 3)) {
                                return 33;
                            } else {
                                return 99;
                            }
                        } else if (rules.suitLength(hand, (byte) 2) >= 5 && hasStrength(hand, (byte) 2) == true) {
                            return 32;
                        }
                    }
                    // Every path under codeAt(bid - 3) == 20 that did not return above ends here
                    // with 24.
                    return 24;
                }
                rules.bidAt(bid - 3);
            }
        }

        if (getScore(bid - 1) == 859) {
            if (!rules.isContested(bid)) {
                if (rules.bidAt(bid - 1) == 41) {

                    if (rules.suitLength(seat, (byte) 2) >= 5 && rules.suitLength(seat, (byte) 3) >= 4) {
                        return 42;
                    } else if (rules.suitLength(seat, (byte) 3) >= 5 && rules.suitLength(seat, (byte) 2) >= 4) {
                        return 43;
                    } else {
                        return 44;
                    }

                } else if (rules.bidAt(bid - 1) == 42) {
                    if (rules.suitLength(seat, (byte) 2) >= 5) {
                        // 99 needs suit points under 33 and averagePoints above 8. For example, 30
                        // suit points with average 9 gives 99, while average 8 gives 44.
                        if (getMinTricks(hand, (byte) 2) < 33 && !(rules.hcp(hand) <= 8)) {
                            return 99;
                        } else {
                            return 44;
                        }
                    } else if  (rules.suitLength(seat, (byte) 3) >= 5) {
                        return 43;
                    } else {
                        return 44;
                    }
                } else if (HandAnalyzer.bidAt(bid - 1) == 43) {
                    if (rules.suitLength(seat, (byte) 3) >= 4) {
                        if (getMinTricks(hand, (byte) 3) < 33 && !(rules.hcp(hand) <= 8)) {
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
            if (!rules.isContested(bid)) {
                if (rules.suitLength(hand, (byte) 2) >= 4) {
                    return 22;
                } else if (rules.suitLength(hand, (byte) 3) >= 4) {
                    return 23;
                } else if (rules.suitLength(hand, (byte) 0) >= 5) {
                    return 30;
                } else if (rules.suitLength(hand, (byte) 1) >= 5) {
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
            if (!BidCodec.isSuitCall(currentState)) {
                if (rules.suitLength(hand, (byte) 2) >= 4) {
                    return 32;
                } else if (rules.suitLength(hand, (byte) 3) >= 4) {
                    return 33;
                } else {
                    return 31;
                }
            }
        } else if (getScore(bid - 1) == 858) {
            if (!BidCodec.isSuitCall(currentState)) {
                if (rules.suitLength(seat, (byte) 2) >= 4) {
                    return 42;
                } else if (rules.suitLength(seat, (byte) 3) >= 4) {
                    return 43;
                } else {
                    return 41;
                }
            }
        } else if (getScore(bid - 1) == 802) {
            if (!BidCodec.isSuitCall(currentState)) {
                if (partnerCode == 21) {
                    // The biddingLevel tests run in ascending order, so each later test sees only
                    // values above the earlier limits. Line 255 is reached only for 5 to 9 without
                    // a 4+5 shape, and line 258 only for 10 and up.
                    if (biddingLevel <= 4) {
                        return 99;
                    }
                    byte longSuit = rules.suitByRank(hand, 1);
                    // Two-suited hands bid their longest suit at level 2 when biddingLevel is 5 to
                    // 9, and at level 3 above that.
                    if (rules.hasSuitOfLength(hand, 4) && rules.suitLength(hand, longSuit) >= 5) {
                        if (biddingLevel <= 9) {
                            return BidCodec.makeBid(2, longSuit);
                        }
                        return BidCodec.makeBid(3, longSuit);
                    }
                    if (biddingLevel <= 9) {
                        return 24;
                    }
                    return 34;
                }
                if (partnerCode == 22) {
                    if (biddingLevel <= 4 && rules.suitLength(hand, (byte) 2) >= 3) {
                        return 99;
                    }
                    if (biddingLevel <= 9 && rules.suitLength(hand, (byte) 2) >= 4) {
                        if (rules.hasSuitQuality(hand, (byte) 2, new int[]{5, 3}) && hasStrength(hand, (byte) 2)) {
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
                    if (biddingLevel + rules.distributionPoints(hand, (byte) 2) >= 17 && rules.suitLength(hand, (byte) 2) >= 4) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                    if (biddingLevel >= 13 && rules.suitLength(hand, (byte) 3) >= 4) {
                        return 33;
                    }
                    if (rules.suitLength(hand, (byte) 2) >= 4) {
                        return 42;
                    }
                    return 34;
                }
                if (partnerCode == 23) {
                    if (biddingLevel <= 4 && rules.suitLength(hand, (byte) 3) >= 3) {
                        return 99;
                    }
                    if (biddingLevel <= 9 && suitLengths[3] >= 4) {
                        if (rules.hasSuitQuality(hand, (byte) 3, new int[]{5, 3}) && hasStrength(hand, (byte) 3)) {
                            return 43;
                        }
                        return 33;
                    }
                    if (biddingLevel <= 9 && rules.suitLength(hand, (byte) 2) >= 6) {
                        return 32;
                    }
                    if (biddingLevel <= 9) {
                        return 24;
                    }
                    if (biddingLevel <= 12 && suitLengths[3] >= 4) {
                        return 43;
                    }
                    if (biddingLevel + rules.distributionPoints(hand, "CDHS".indexOf('S')) >= 17 && rules.suitLength(seat, (byte) 3) >= 4) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                    if (rules.suitLength(hand, (byte) 2) >= 5 && biddingLevel >= 13) {
                        return 32;
                    }
                    if (rules.suitLength(hand, (byte) 3) >= 4) {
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
                if (rules.suitLength(seat, currentSuit) >= 4) {
                    return 97;
                }
                if (HandAnalyzer.bidAt(bid - 1) == 21) {
                    // Every candidate also asks canBid, so an unavailable call falls through to
                    // the next one. 99 ends the chain when none is available.
                    if (biddingLevel <= 9 && rules.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && rules.isLegal((byte) 24)) {
                        return 24;
                    }
                    if (biddingLevel > 9 && rules.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && rules.isLegal((byte) 34)) {
                        return 34;
                    }
                    if (rules.suitLength(seat, 'H') >= 5 && rules.hasHonors(seat, 'H', "AKQJ", 2) && rules.isLegal((byte) 22)) {
                        return 22;
                    }
                    if (rules.suitLength(seat, 'S') >= 5 && rules.hasHonors(seat, 'S', "AKQJ", 2) && rules.isLegal((byte) 23)) {
                        return 23;
                    }
                    // The level-13 tests for 'H' and 'S' come after the unconditioned 22 and 23
                    // tests on the same holding. They are reached only when canBid rejected the
                    // lower call.
                    if (biddingLevel >= 13 && rules.suitLength(seat, 'H') >= 5 && rules.hasHonors(seat, 'H', "AKQJ", 2) && rules.isLegal((byte) 32)) {
                        return 32;
                    }
                    if (biddingLevel >= 13 && rules.suitLength(seat, 'S') >= 5 && rules.hasHonors(seat, 'S', "AKQJ", 2) && rules.isLegal((byte) 33)) {
                        return 33;
                    }
                    if (biddingLevel >= 13 && rules.suitLength(seat, 'C') >= 5 && rules.hasHonors(seat, 'C', "AKQJ", 2) && rules.isLegal((byte) 30)) {
                        return 30;
                    }
                    if (biddingLevel >= 13 && rules.suitLength(seat, 'D') >= 5 && rules.hasHonors(seat, 'D', "AKQJ", 2) && rules.isLegal((byte) 31)) {
                        return 31;
                    }
                    return 99;
                }
                if (HandAnalyzer.bidAt(bid - 1) == 22) {
                    if (biddingLevel <= 9 && rules.suitLength(seat, (byte) 2) >= 4 && rules.isLegal((byte) 32)) {
                        return 32;
                    }
                    if (biddingLevel + rules.distributionPoints(seat, "CDHS".indexOf('H')) >= 17 && rules.suitLength(seat, (byte) 2) >= 4 && rules.isLegal((byte) 40)) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                    if (biddingLevel >= 10 && rules.suitLength(seat, (byte) 2) >= 4 && rules.isLegal((byte) 42)) {
                        return 42;
                    }
                    if (biddingLevel >= 13 && rules.suitLength(seat, 'S') >= 5 && rules.hasHonors(seat, 'S', "AKQJ", 2) && rules.isLegal((byte) 33)) {
                        return 33;
                    }
                    if (biddingLevel >= 13 && rules.suitLength(seat, 'C') >= 5 && rules.hasHonors(seat, 'C', "AKQJ", 2) && rules.isLegal((byte) 30)) {
                        return 30;
                    }
                    if (biddingLevel >= 13 && rules.suitLength(seat, 'D') >= 5 && rules.hasHonors(seat, 'D', "AKQJ", 2) && rules.isLegal((byte) 31)) {
                        return 31;
                    }
                    if (biddingLevel <= 9 && rules.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && rules.isLegal((byte) 24)) {
                        return 24;
                    }
                    if (rules.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && rules.isLegal((byte) 34)) {
                        return 34;
                    }
                    return 99;
                }
                if (HandAnalyzer.bidAt(bid - 1) == 23) {
                    if (biddingLevel <= 9 && rules.suitLength(seat, (byte) 3) >= 4 && rules.isLegal((byte) 33)) {
                        return 33;
                    }
                    if (biddingLevel + rules.distributionPoints(seat, "CDHS".indexOf('S')) >= 17 && rules.suitLength(seat, (byte) 3) >= 4 && rules.isLegal((byte) 40)) {
                        setNote("Gerber (04123).");
                        return 40;
                    }
                    if (biddingLevel >= 10 && rules.suitLength(seat, (byte) 3) >= 4 && rules.isLegal((byte) 43)) {
                        return 43;
                    }
                    if (biddingLevel >= 13 && rules.suitLength(seat, 'H') >= 5 && rules.hasHonors(seat, 'H', "AKQJ", 2) && rules.isLegal((byte) 32)) {
                        return 32;
                    }
                    if (biddingLevel >= 13 && rules.suitLength(seat, 'C') >= 5 && rules.hasHonors(seat, 'C', "AKQJ", 2) && rules.isLegal((byte) 30)) {
                        return 30;
                    }
                    if (biddingLevel >= 13 && rules.suitLength(seat, 'D') >= 5 && rules.hasHonors(seat, 'D', "AKQJ", 2) && rules.isLegal((byte) 31)) {
                        return 31;
                    }
                    if (biddingLevel <= 9 && rules.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && rules.isLegal((byte) 24)) {
                        return 24;
                    }
                    if (rules.hasStopper(seat, BidCodec.suitLetter(currentSuit), true) && rules.isLegal((byte) 34)) {
                        return 34;
                    }
                    return 99;
                }
            }
        } else if (getScore(bid - 1) == 804) {
            if (HandAnalyzer.bidAt(bid) == 99 || HandAnalyzer.bidAt(bid) == 97) {
                if (HandAnalyzer.bidAt(bid - 1) == 22) {
                    // Only the exact levels 15, 16 and 17 are handled, plus 2-card support up to
                    // 16. For example, level 14 with three cards, or any level with fewer than two
                    // cards, matches no branch and returns -1.
                    if (biddingLevel == 15 && rules.suitLength(seat, (byte) 2) >= 3) {
                        return 99;
                    } else if (biddingLevel <= 16 && rules.suitLength(seat, (byte) 2) == 2) {
                        return 24;
                    } else if (biddingLevel == 16 && rules.suitLength(seat, (byte) 2) >= 3) {
                        // A 4333 shape, or no top honour among "AKQ", keeps the level-16 hand at
                        // 99 even with 3-card support.
                        if (!rules.shapeOf(seat).equals("4333") && rules.hasHonors(seat, 'H', "AKQ", 1)) {
                            return 42;
                        } else {
                            return 99;
                        }
                    } else if (biddingLevel == 17 && rules.suitLength(seat, (byte) 2) >= 3) {
                        return 42;
                    } else if (biddingLevel == 17 && rules.suitLength(seat, (byte) 2) == 2) {
                        return 34;
                    }
                } else if (HandAnalyzer.bidAt(bid - 1) == 32) {
                    if (rules.suitLength(seat, (byte) 2) >= 3) {
                        return 42;
                    } else {
                        return 34;
                    }
                } else if (HandAnalyzer.bidAt(bid - 1) == 23) {
                    if (biddingLevel == 15 && rules.suitLength(seat, (byte) 3) >= 3) {
                        return 99;
                    } else if (biddingLevel <= 16 && rules.suitLength(seat, (byte) 3) == 2) {
                        return 24;
                    } else if (biddingLevel == 16 && rules.suitLength(seat, (byte) 3) >= 3) {
                        if (!rules.shapeOf(seat).equals("4333") && rules.hasHonors(seat, 'S', "AKQ", 1)) {
                            return 43;
                        } else {
                            return 99;
                        }
                    } else if (biddingLevel == 17 && rules.suitLength(seat, (byte) 3) >= 3) {
                        return 43;
                    } else if (biddingLevel == 17 && rules.suitLength(seat, (byte) 3) == 2) {
                        return 34;
                    }
                } else if (HandAnalyzer.bidAt(bid - 1) == 33) {
                    if (rules.suitLength(seat, (byte) 3) >= 3) {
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
            if (rules.hasSuitQuality(hand, lastCodeSuit, 5, 4, 6, 2)) {
                return BidCodec.makeBid(4, lastCodeSuit);

            } else if (computeStrength(bid, hand) >= 10)  {
                return BidCodec.makeBid(4, lastCodeSuit);
            }
        } else if (getScore(bid - 1) == 302 && getScore(bid - 3) == 802) {

            if (rules.isLegalAt((byte) 34, bid)) {
                return 34;
            }
        } else if (getScore(bid - 1) == 1802) {
            // The four bands (up to 10, 11 to 12, 13 to 18, and 19 and above) are tested in that
            // order, so the 1802 branch always returns something except where the 19+ band defers
            // to chooseLevelBid.
            if (biddingLevel <= 10) {
                if (BidCodec.isSuit(partnerCode) && rules.suitLength(hand, BidCodec.suitOf(partnerCode)) >= 4) {
                    return 99;
                } else if (partnerCode == 21 && rules.hasTwoSuits(hand, 5, 4)) {
                    return lookupCard(0, rules.suitByRank(hand, 1));
                } else if (rules.suitLength(hand, (byte) 0) >= 6) {
                    return 30;
                } else {
                    return 99;
                }
            } else if (GameUtils.isInRange(biddingLevel, 11, 12)) {
                if (BidCodec.isSuit(partnerCode) && rules.suitLength(hand, BidCodec.suitOf(partnerCode)) >= 4) {
                    return lookupCard(0, BidCodec.suitOf(partnerCode));
                } else {
                    return 24;
                }
            } else if (GameUtils.isInRange(biddingLevel, 13, 18)) {
                if (BidCodec.isSuit(partnerCode) && rules.suitLength(hand, BidCodec.suitOf(partnerCode)) >= 4) {
                    return lookupCard(1, BidCodec.suitOf(partnerCode));
                } else if (partnerCode == 21 && rules.hasTwoSuits(hand, 5, 4)) {
                    return lookupCard(1, rules.suitByRank(hand, 1));
                } else {
                    return 34;
                }
            } else if (biddingLevel >= 19) {
                // suit was taken from partnerCode at the top. isBidSuit guards both tests, so a
                // code without a real suit skips to the 5-4 test and then to 34.
                if (BidCodec.isSuit(suit) && rules.suitLength(hand, suit) < 4) {

                    return chooseLevelBid(bid);

                } else if (BidCodec.isSuit(suit) && rules.suitLength(hand, suit) >= 4) {

                    // Show fit with cuebid.
                    if (rules.hasHonors(hand, (byte) 0, "A", 1)) {
                        setNote("Cuebid.");
                        return lookupCard(1, (byte) 0);
                    } else if (rules.hasHonors(hand, (byte) 1, "A", 1)) {
                        setNote("Cuebid.");
                        return lookupCard(1, (byte) 1);
                    } else if (rules.hasHonors(hand, BidCodec.complementOf(suit), "A", 1)) {
                        setNote("Cuebid.");
                        return lookupCard(1, BidCodec.complementOf(suit));
                    } else {
                        return lookupCard(1, suit);
                    }
                } else if (partnerCode == 21 && rules.hasTwoSuits(hand, 5, 4)) {

                    return lookupCard(1, rules.suitByRank(hand, 1));

                } else {
                    return 34;
                }
            }
        } else if (getScore(bid - 1) == 1827) {

            // Same value as currentState. 99 and 97 share one answer.
            if (rules.bidAt(bid) == 99 || rules.bidAt(bid) == 97) {
                if (rules.suitLength(hand, (byte) 2) >= 4) {
                    return 32;
                } else if (rules.suitLength(hand, (byte) 3) >= 4) {
                    return 33;
                } else {
                    return 31;
                }

            } else if (HandAnalyzer.bidAt(bid) == 31) {
                if (HandAnalyzer.suitLength(seat, 'H') >= 4) {
                    return 32;
                } else if (HandAnalyzer.suitLength(seat, 'S') >= 4) {
                    return 33;
                } else {
                    return 98;
                }
            } else if (HandAnalyzer.bidAt(bid) == 32) {
                if (HandAnalyzer.suitLength(seat, 'H') >= 4) {
                    return 97;
                } else if (HandAnalyzer.suitLength(seat, 'S') >= 4) {
                    return 33;
                } else {
                    return 99;
                }
            } else if (HandAnalyzer.bidAt(bid) == 33) {
                if (HandAnalyzer.suitLength(seat, 'S') >= 4) {
                    return 97;
                } else {
                    return 99;
                }
            }
        } else if (getScore(bid - 1) == 1806) {

            if (hasStrength(hand, BidCodec.suitOf(partnerCode))) {
            	byte bidToReturn = BidCodec.makeBid(4, BidCodec.suitOf(partnerCode));
                // The 4-level bid is returned only when isLegalBid accepts it. Otherwise the
                // method ends with -1.
                if (rules.isLegalAt(bidToReturn, bid)) {
                    return bidToReturn;
                }
            }
        } else if (getScore(bid - 1) == 1809) {
            
            // Three or more cards in partner's suit raise to level 4. Anything shorter answers 34.
            if(rules.suitLength(hand, BidCodec.suitOf(partnerCode)) >= 3) {
            	return BidCodec.makeBid(4, BidCodec.suitOf(partnerCode));
            } else {
            	return 34;
            }
        } else if (getScore(bid -1 ) == 1810) {
            if (!rules.isContested(bid)) {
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
        
        byte hand = rules.handOf(bid);

        if (suit == -1) suit = pickSuitQuick(hand, true);
        
        if (suit == -1) return -1;

        byte nextSuit;

        // Without competition the scan starts after the suit of the previous call. In competition
        // it starts after the suit of the current code.
        if (!rules.isContested(bid)) {
            nextSuit = BidCodec.suitOf(rules.bidAt(bid - 1));
        } else {
            nextSuit = BidCodec.suitOf(rules.bidAt(bid));
        }
        
        // First pass: unmarked suits held with the ace or void.

        for (int i = 1; i <= 5; i++) {
            byte iSuit;

            // (nextSuit + i) % 5 walks all five suit indices, starting just above the previous
            // suit and ending on it at i = 5. For example, nextSuit 2 visits 3, 4, 0, 1, 2. Index
            // 4 and the target suit are always skipped, so each pass tests at most three suits.
            if ((iSuit = (byte) ((nextSuit + i) % 5)) != 4 && iSuit != suit) {
                byte newBid = lookupCard(0, iSuit);

                if (rules.isLegalAt(newBid, bid)) {
                	
                    // The first pass accepts a suit only if neither this hand nor its partner has
                    // mark [0] set to 1, and this seat holds the ace or is void there.
                    if (suitLevelMarks[hand][iSuit][0] != 1 &&
                    		suitLevelMarks[BidCodec.partnerOf(hand)][iSuit][0] != 1) {
                    	
                        if (rules.hasHonors(seat, iSuit, "A", 1) || rules.suitLength(seat, iSuit) == 0) {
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
                byte newBid = lookupCard(0, iSuit);

                if (rules.isLegalAt(newBid, bid)) {
                    
                    // The second pass needs mark [0] set by at least one of the pair, and mark [1]
                    // set by neither. A suit bid in the first pass therefore never qualifies here
                    // in the same call.
                    if ((suitLevelMarks[hand][iSuit][0] == 1 || suitLevelMarks[BidCodec.partnerOf(hand)][iSuit][0] == 1) &&
							suitLevelMarks[hand][iSuit][1] != 1 &&
							suitLevelMarks[BidCodec.partnerOf(hand)][iSuit][1] != 1) { 
							
                		// && binds tighter than ||, so this reads as king held, or else a
                		// singleton without the ace.
                		if (rules.hasHonors(seat, iSuit, "K", 1) || 
                				rules.suitLength(seat, iSuit) == 1 && !rules.hasHonors(seat, iSuit, "A", 1)) {
                			return newBid;
                		}
                	} 
                }
            }
        }
       
        // If no control suit qualifies, the target suit itself is tried at level 0. The result is
        // -1 when even that is illegal.
        byte suitBid = lookupCard(0, suit);
        if (rules.isLegalAt(suitBid, bid)) {
            return suitBid;
        }
        
        return -1;
    }



    /**
     * This returns -1 for a limited hand and when no rule fires. Every rule that fires returns 97.
     */
    private byte getCompetitiveBid(byte seat) {
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        LinkedList<Byte> oppSuits = handAnalyzer.unbidSuits(seat, (byte) 1);
        byte cards = rules.handOf(seat);
        if (handAnalyzer.isLimited(cards)) {
            return -1;
        }

        // Despite its name, pairedSuit holds the last contract bid code, and pairedRank is that
        // bid's level.
        byte pairedSuit = rules.lastBidBefore(seat + 1);
        byte pairedRank = bidCodec.levelOf(pairedSuit);
        // With three unbid suits, remainingSuit gives the one left over. get(0) to get(2) are then
        // valid.
        if (oppSuits.size() == 3) {
            if (pairedRank >= 3 || pairedSuit >= 23) {
                return -1;
            }

            byte bridgeSuit = bidCodec.remainingSuit(oppSuits.get(0), oppSuits.get(1), oppSuits.get(2));
            if (biddingLevel >= 12 && BidCodec.isMinorSuit(bridgeSuit)
                    && rules.hasTwoSuits(cards, 4, 4)
                    && rules.suitLength(cards, BidCodec.complementOf(bridgeSuit)) >= 3) {
                return 97;
            }

            if (biddingLevel >= 12 && rules.suitLength(cards, bridgeSuit) <= 1 && rules.isTakeoutShape(cards)) {
                return 97;
            }

            if (rules.lastBidBefore(seat + 1) == 14 && biddingLevel >= 12
                    && handAnalyzer.shapeOf(cards).equals("5-4-3-1")
                    && rules.hasStopper(cards, bridgeSuit, true)) {
                return 97;
            }

            if (biddingLevel >= 17 && rules.suitLength(cards, secondCode) >= 5 && secondCode != bridgeSuit) {
                return 97;
            }

            if (biddingLevel >= 17 && rules.suitLength(cards, thirdCode) >= 5 && thirdCode != bridgeSuit) {
                return 97;
            }

            if (biddingLevel >= 17 && rules.suitLength(cards, bridgeSuit) == 2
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
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        int i = 0;
        int j = 0;
        byte bid = -1;
        byte cards = rules.handOf(seat);
        byte clearSuit;
        // clearSuit starts as the call at seat - 3 but is reused below as a scratch suit. Only
        // partnerSuit keeps the original call's suit.
        byte partnerSuit = BidCodec.suitOf(clearSuit = rules.bidAt(seat - 3));
        String handShape = handAnalyzer.shapeOf(cards);
        byte lastSuit = BidCodec.suitOf(rules.bidAt(seat - 4));
        byte partnerLast = BidCodec.suitOf(rules.bidAt(seat - 1));
        byte thirdLast = BidCodec.suitOf(rules.bidAt(seat - 2));
        byte oppBid;
        byte oppSuit = BidCodec.suitOf(oppBid = rules.lastBidBefore(seat + 1));
        LinkedList<Byte> oppSuits = handAnalyzer.unbidSuits(seat, (byte) 1);
        if (getScore(seat - 1) == 401) {
            if (BidCodec.isSuitCall(oppBid)) {
                // The two tests on seat - 4 cancel out, so this branch runs exactly when seat - 4
                // passed and seat - 2 is active. Every other case goes to the else branch.
                if (handAnalyzer.isPassAt(seat - 4)
                        && (!rules.isPassAt(seat - 4) || !rules.isPassAt(seat - 2))) {
                    byte reserve;
                    byte makeLevel1;
                    byte makeLevel2;
                    // The loop tries the first and second longest suits, skipping any suit named
                    // at seat - 4, at seat - 2, or by the opponent. A jump needs five cards at
                    // level 10 or more. A plain bid needs four. Both are capped at level 3.
                    for (int k = 1; k <= 2; ++k) {
                        reserve = rules.suitByRank(cards, k);
                        if (reserve != lastSuit && reserve != thirdLast && reserve != oppSuit) {
                            if (biddingLevel >= 10 && rules.suitLength(cards, reserve) >= 5
                                    && BidCodec.levelOf(makeLevel1 = lookupCard(1, reserve)) <= 3) {
                                return makeLevel1;
                            }
                            if ((biddingLevel >= 6
                                    || bidCodec.evaluate(handAnalyzer.hands[cards]) <= 9.0F)
                                    && rules.suitLength(cards, reserve) >= 4
                                    && BidCodec.levelOf(makeLevel2 = lookupCard(0, reserve)) <= 3) {
                                return makeLevel2;
                            }
                        }
                    }
                } else {
                    byte partnerBid = !handAnalyzer.isPassAt(seat - 4) ? thirdLast : lastSuit;
                    if (biddingLevel >= 13
                            || (biddingLevel >= 10 && rules.stopsAll(cards, oppSuits, false) && oppSuits.size() >= 2)) {
                        setNote("Cuebid.");
                        return lookupCard(0, partnerBid);
                    }

                    // partnerBid is reassigned on each pass. After the loop it holds the last suit
                    // in oppSuits, or the value from line 98 if the list is empty. The stopper
                    // test at line 133 uses that value.
                    for (byte s : oppSuits) {
                        partnerBid = s;
                        if (BidCodec.isMajorSuit(partnerBid)) {
                            for (int k = 6; k >= 4; k--) {
                                if (rules.suitLength(cards, partnerBid) >= k) {
                                    if (biddingLevel >= 10 && BidCodec.levelOf(bid = lookupCard(1, partnerBid)) <= 3) {
                                        return bid;
                                    } else if (biddingLevel >= 6 && rules.hcp(cards) <= 9.0F
                                            && BidCodec.levelOf(bid = lookupCard(0, partnerBid)) <= 3) {
                                        return bid;
                                    }
                                }
                            }
                        }
                        if (BidCodec.isMinorSuit(partnerBid)) {
                            for (int k = 6; k >= 4; k--) {
                                if (rules.suitLength(cards, partnerBid) >= k) {
                                    if (biddingLevel >= 10 && BidCodec.levelOf(bid = lookupCard(1, partnerBid)) <= 3) {
                                        return bid;
                                    } else if (biddingLevel >= 6 && rules.hcp(cards) <= 9.0F
                                            && BidCodec.levelOf(bid = lookupCard(0, partnerBid)) <= 3) {
                                        return bid;
                                    }
                                }
                            }
                        }
                    }

                    // Both suits need three cards and a stopper in their related suit. The bid
                    // then steps down from 34 to 24, and finally to chooseBidFor capped at level
                    // 2.
                    if (BidCodec.isSuit(oppSuit) && rules.suitLength(cards, oppSuit) >= 3
                            && rules.hasStopper(cards, BidCodec.complementOf(oppSuit), true)
                            && rules.suitLength(cards, partnerBid) >= 3
                            && rules.hasStopper(cards, BidCodec.complementOf(partnerBid), true)) {
                        if (biddingLevel >= 13 && handAnalyzer.isLegal((byte) 34)) {
                            return 34;
                        }
                        if (biddingLevel >= 11 && handAnalyzer.isLegal((byte) 24)) {
                            return 24;
                        }
                        if (BidCodec.levelOf(bid = lookupCard(0, (byte) 4)) <= 2) {
                            return bid;
                        }
                    }
                }

                if (biddingLevel >= 10 && bidCodec.isSuit(oppSuit)
                        && rules.suitLength(seat, oppSuit) >= 5
                        && bidCodec.levelOf(oppSuit) >= 2) {
                    return 97;
                }

                // This branch always returns. The rest of the 401 handling below runs only when
                // oppBid is not a contract bid.
                return 99;
            }

            // If nothing here returns, the general rules at line 176 still apply.
            if (getScore(seat - 2) == 512) {
                for (byte h : oppSuits) {
                    if (BidCodec.isMajorSuit(h) && rules.suitLength(cards, h) >= 4) {
                        return lookupCard(0, h);
                    }
                }

                // && binds tighter than ||. This reads as a major longer than suitLength, or a
                // minor of five or more cards.
                if (BidCodec.isMajorSuit(partnerSuit)
                        && rules.suitLength(cards, partnerSuit) > this.getMinTricks(cards, partnerSuit)
                        || BidCodec.isMinorSuit(partnerSuit) && rules.suitLength(cards, partnerSuit) >= 5) {
                    return lookupCard(0, partnerSuit);
                }

                if (handAnalyzer.hasStopper(cards, thirdLast, true)) {
                    return lookupCard(0, (byte) 4);
                }
            }

            // This is true when seat - 4 bid or seat - 2 is inactive. If it is false, control
            // drops to the secondCode and thirdCode fallbacks at line 254.
            if (!handAnalyzer.isPassAt(seat - 4)
                    || (rules.isPassAt(seat - 4) && !!rules.isPassAt(seat - 2))) {
                byte partnerBid = !handAnalyzer.isPassAt(seat - 4) ? thirdLast : lastSuit;
                // containsInt matches only the exact values 13 and 16, not the range between them.
                // Levels 14 and 15 skip this rule.
                if (GameUtils.containsInt(biddingLevel, new int[]{13, 16}) && handAnalyzer.isBalanced(cards, false)
                        && !rules.isBalanced(cards, true) && rules.hasStopper(cards, partnerBid, true)) {
                    return 34;
                }
                if (biddingLevel >= 13) {
                    return lookupCard(0, partnerBid);
                }

                if (biddingLevel >= 10 && rules.suitLength(cards, partnerBid) <= 2
                        && "5-4-4-0,4-4-4-1,4-4-3-2".contains(handShape)) {
                    return lookupCard(0, partnerBid);
                }

                // This is checked before the 6 to 10 rule. A level-10 hand meeting both gets 24.
                if (GameUtils.isInRange(biddingLevel, 10, 12) && handAnalyzer.isBalanced(cards, false)
                        && !rules.isBalanced(cards, true) && rules.hasStopper(cards, partnerBid, true)) {
                    return 24;
                }

                if (GameUtils.isInRange(biddingLevel, 6, 10) && handAnalyzer.isBalanced(cards, true) && (secondCode == partnerBid)
                        && handAnalyzer.hasStopper(cards, partnerBid, false) && handAnalyzer.isLegalAt((byte) 14, seat)) {
                    return 14;
                }

                // If the preferred suit was already bid, its alternate is tried. The contains
                // checks still guard both uses, since the alternate may be bid too.
                clearSuit = rules.suitByRank(cards, 1);
                if (!oppSuits.contains(clearSuit)) {
                    clearSuit = BidCodec.complementOf(clearSuit);
                }

                if (rules.suitLength(cards, clearSuit) >= 5 && oppSuits.contains(clearSuit)) {
                    if (biddingLevel >= 12) {
                        // The four-level bid is used only if legal. Otherwise a level of 10 or
                        // more falls to the jump below.
                        byte tmp = bidCodec.makeBid(4, clearSuit);
                        if (handAnalyzer.isLegal(tmp)) {
                            return tmp;
                        }
                    }
                    if (biddingLevel >= 10) {
                        return lookupCard(1, clearSuit);
                    }
                }

                if (rules.suitLength(cards, clearSuit) >= 4 && oppSuits.contains(clearSuit)) {
                    if (biddingLevel >= 10) {
                        return lookupCard(1, clearSuit);
                    } else {
                        return lookupCard(0, clearSuit);
                    }
                }

                if (BidCodec.isSuit(clearSuit = pickFromList(cards, oppSuits))
                        && rules.suitLength(cards, clearSuit) >= 4) {
                    if (biddingLevel >= 10) {
                        return lookupCard(1, clearSuit);
                    } else {
                        return lookupCard(0, clearSuit);
                    }
                }

                for(byte os : oppSuits) {
                    if (!BidCodec.isMajorSuit(os) && rules.suitLength(cards, os) >= 3) {
                        return lookupCard(0, os);
                    }
                }

                // This returns whenever secondCode differs from partnerBid. Lines 246 to 251
                // therefore only run when the two are equal.
                if(secondCode != partnerBid) {
                    return lookupCard(0, secondCode);
                }

                if (biddingLevel >= 6 && handAnalyzer.isBalanced(cards, false)
                        && rules.hasHonors(cards, partnerBid, BidCodec.HONORS, 2)
                        && handAnalyzer.isLegal((byte) 14)) {
                    return 14;
                }
                return lookupCard(0, thirdCode);
            }

            if ((secondCode != lastSuit) && (secondCode != thirdLast)) {
                if (biddingLevel >= 10 && rules.suitLength(seat, secondCode) >= 5) {
                    return lookupCard(1, secondCode);
                }

                return lookupCard(0, secondCode);
            }

            // thirdCode is bid only when secondCode was already named by seat - 4 or seat - 2.
            if ((thirdCode != lastSuit) && (thirdCode != thirdLast)) {
                if (biddingLevel >= 10 && rules.suitLength(seat, secondCode) >= 5) {
                    return lookupCard(1, thirdCode);
                }

                return lookupCard(0, thirdCode);
            }
        } else if (getScore(seat - 1) == 531) {
            clearSuit = rules.suitByRank(cards, 1);
            if (!this.isWeakFor(cards, clearSuit) && rules.suitLength(cards, clearSuit) >= 5) {
                if (this.isGrandSlam(cards, clearSuit) && rules.isLegalAt((byte) 44, seat)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }

                if (this.isGrandSlam(cards, clearSuit) && rules.isLegalAt(BidCodec.makeBid(4, clearSuit), seat)) {
                    return bidCodec.makeBid(4, clearSuit);
                }
            }

            // This is reached only when the slam tries above did not return.
            if (!this.isWeakFor(cards, clearSuit = rules.suitByRank(cards, 1))
                    && rules.hasSuitQuality(cards, clearSuit, 7, 6, 6, 7)) {
                return lookupCard(0, clearSuit);
            }

            // Only when this seat did not pass. Otherwise control drops to the checks after the
            // branch chain.
            if (!handAnalyzer.isPassAt((int) seat)) {
                clearSuit = rules.suitByRank(cards, 1);
                if (!this.isWeakFor(cards, clearSuit)
                        && rules.suitLength(cards, clearSuit) >= 4) {
                    return lookupCard(0, clearSuit);
                }

                clearSuit = rules.suitByRank(cards, 1);
                if (!this.isWeakFor(cards, clearSuit)
                        && rules.suitLength(cards, clearSuit) >= 3) {
                    return lookupCard(0, clearSuit);
                }

                if (rules.hasSuitQuality(cards, thirdLast, new int[]{5, 3})) {
                    return 99;
                }

                if (biddingLevel >= 12 && handAnalyzer.hasStopper(cards, thirdLast, true)) {
                    return 34;
                }

                return lookupCard(0, rules.suitByRank(cards, 2));
            }
        } else if (GameUtils.containsInt(getScore(seat - 1), new int[]{402, 403})) {
            // After a natural contract bid by the opponent, this block always returns.
            if (BidCodec.isSuitCall(oppBid) && BidCodec.isNaturalBid(oppBid)) {
                if (bidCodec.isForcingBid(oppBid) && this.biddingLevel >= 18) {
                    return 97;
                }

                if (this.biddingLevel >= 17 && rules.suitLength(cards, oppSuit) >= 4) {
                    return 97;
                }

                return 99;
            }

            if (this.biddingLevel >= 21 && bidCodec.isSuit(partnerLast)
                    && rules.hasSuitQuality(cards, partnerLast, new int[]{5, 5})
                    && rules.hcp(cards) <= 3.0F) {
                // 74 marks that no cue bid has been found. Each later candidate replaces runs only
                // if chooseBidFor gives a smaller code, so runs ends as the smallest code among
                // the eligible suits. It is returned only if it changed and its level is at most
                // 3.
                byte runs = 74;
                // The first candidate is assigned without comparing, since runs still holds the 74
                // marker.
                if (bidCodec.isSuit(oppSuit) && oppSuit != partnerLast) {
                    runs = lookupCard(0, oppSuit);
                }

                if (BidCodec.isSuit(lastSuit) && lastSuit != partnerLast && runs > lookupCard(0, lastSuit)) {
                    runs = lookupCard(0, lastSuit);
                }

                if (BidCodec.isSuit(thirdLast) && thirdLast != partnerLast && runs > lookupCard(0, thirdLast)) {
                    runs = lookupCard(0, thirdLast);
                }

                if (runs != 74 && bidCodec.levelOf(runs) <= 3) {
                    this.setNote("Cuebid: slam interst");
                    return runs;
                }
            }

            // Every bidding level from 12 to 16 returns inside this block. The rules below apply
            // only outside that range.
            if (GameUtils.isInRange(this.biddingLevel, 12, 16)) {
                if ((handAnalyzer.isPassAt(seat - 2) || handAnalyzer.isPassAt((int) seat))
                        && BidCodec.isSuit(partnerLast) && rules.suitLength(cards, partnerLast) >= 4
                        && BidCodec.levelOf(bid = lookupCard(0, partnerLast)) <= 3) {
                    return bid;
                } else {
                    return 99;
                }
            }

            // Unlike the levelOf checks elsewhere, this compares the bid code itself against
            // maxBidFor.
            if (GameUtils.isInRange(this.biddingLevel, 17, 18) && BidCodec.isSuit(partnerLast) && rules.suitLength(seat, partnerLast) >= 4 && (bid = lookupCard(0, partnerLast)) <= BidCodec.gameBidIn(partnerLast)) {
                return bid;
            }

            if (GameUtils.isInRange(this.biddingLevel, 19, 21) && BidCodec.isSuit(partnerLast) && rules.suitLength(seat, partnerLast) >= 4 && BidCodec.isMajorSuit(partnerLast) && (bid = lookupCard(1, partnerLast)) <= BidCodec.gameBidIn(partnerLast)) {
                return bid;
            }

            // suitCounts is indexed by player, then suit. The suit must be held four or more times
            // by neither opponent.
            if (GameUtils.isInRange(this.biddingLevel, 17, 20) && rules.suitLength(seat, secondCode) >= 5 && secondCode != partnerLast && this.minTricks[BidCodec.leftOf(seat)][secondCode] < 4 && this.minTricks[BidCodec.rightOf(seat)][secondCode] < 4 && (bid = lookupCard(0, secondCode)) <= BidCodec.gameBidIn(secondCode)) {
                return bid;
            }

            if (GameUtils.isInRange(this.biddingLevel, 17, 20) && rules.suitLength(seat, secondCode) >= 6 && rules.hasHonors(seat, secondCode, "AKQ", 2) && secondCode != partnerLast && this.minTricks[BidCodec.leftOf(seat)][secondCode] < 4 && this.minTricks[BidCodec.rightOf(seat)][secondCode] < 4 && (bid = lookupCard(1, secondCode)) <= BidCodec.gameBidIn(secondCode)) {
                return bid;
            }

            if (GameUtils.isInRange(this.biddingLevel, 18, 19) && handAnalyzer.isBalanced(cards, false) && handAnalyzer.isLegal((byte) 14)) {
                return 14;
            }

            if (GameUtils.isInRange(this.biddingLevel, 19, 21) && rules.isBalanced(cards, false) && (bid = lookupCard(0, (byte) 4)) == 24) {
                return bid;
            }

            if (GameUtils.isInRange(this.biddingLevel, 21, 22) && rules.isBalanced(cards, false) && (bid = lookupCard(1, (byte) 4)) == 24) {
                return bid;
            }

            if (GameUtils.isInRange(this.biddingLevel, 19, 21) && BidCodec.isSuit(partnerLast) && rules.suitLength(seat, partnerLast) >= 4 && BidCodec.isMinorSuit(partnerLast) && (bid = lookupCard(1, partnerLast)) <= BidCodec.gameBidIn(partnerLast)) {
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
                    if (rules.hcp(cards) <= 5.0F) {
                        return 24;
                    }

                    return 14;
                }
            } else if (handAnalyzer.isLegalAt((byte) 24, seat) && GameUtils.isInRange(this.biddingLevel, 19, 21)) {
                return 24;
            }

            return 99;
        } else if (getScore(seat - 1) == 405) {
            // Without strength in a major, only a five-card unbid suit at level 17 or more is bid,
            // at the three level.
            if (this.hasStrength(cards, partnerLast) && BidCodec.isMajorSuit(partnerLast)) {
                if (this.isGrandSlam(cards, partnerLast) && rules.isLegal((byte) 44)) {
                    setNote("Blackwood (04123).");
                    return 44;
                }

                if (this.isGrandSlam(cards, partnerLast) && rules.isLegalAt(BidCodec.makeBid(4, partnerLast), seat)) {
                    return bidCodec.makeBid(4, partnerLast);
                }

                if (this.isGrandSlam(cards, partnerLast) && rules.isLegalAt(BidCodec.makeBid(3, partnerLast), seat)) {
                    return bidCodec.makeBid(3, partnerLast);
                }

                return 99;
            } else {
                if (this.biddingLevel >= 17) {
                    for(int k = 0; k < oppSuits.size(); ++k) {
                        if (rules.suitLength(cards, oppSuits.get(k)) >= 5 && rules.isLegalAt(BidCodec.makeBid(3, oppSuits.get(k)), seat)) {
                            return bidCodec.makeBid(3, oppSuits.get(k));
                        }
                    }
                }
            }
        } else if (getScore(seat - 1) == 406) {
            if (BidCodec.isSuitCall(oppBid) && BidCodec.isNaturalBid(oppBid)) {
                // The threshold applies to biddingLevel plus the bidAt value for the partner of
                // cards, not to biddingLevel alone.
                if (BidCodec.isForcingBid(oppBid) && this.biddingLevel + getScore(BidCodec.partnerOf(cards)) >= 18) {
                    return 97;
                }

                if (this.biddingLevel + getScore(BidCodec.partnerOf(cards)) >= 17 && rules.suitLength(cards, oppSuit) >= 4) {
                    return 97;
                }
            }

            if (this.biddingLevel >= 17 && rules.suitLength(cards, secondCode) >= 5 && !this.isWeakFor(cards, secondCode)) {
                return lookupCard(1, secondCode);
            } else {
                // If both suits are weak, bid keeps its initial -1 going into the comparison
                // below.
                if (!this.isWeakFor(cards, secondCode)) {
                    bid = lookupCard(0, secondCode);
                } else if (!this.isWeakFor(cards, thirdCode)) {
                    bid = lookupCard(0, thirdCode);
                }

                return bid > BidCodec.gameBidIn(BidCodec.suitOf(bid)) ? 99 : bid;
            }
        } else if (getScore(seat - 1) == 418) {
            if (handAnalyzer.isPassAt((int) seat)) {
                return 99;
            }

            // Prefer the longest suit that neither opponent holds four cards in.
            for(int k = 1; k <= 4; ++k) {
                byte suit = rules.suitByRank(cards, k);
                if (this.getMinTricks(BidCodec.leftOf(cards), suit) < 4 && this.getMinTricks(BidCodec.rightOf(cards), suit) < 4) {
                    return lookupCard(0, suit);
                }
            }

            return 99;
        } else if (getScore(seat - 1) == 417) {
            oppSuits = handAnalyzer.unbidSuits(seat, (byte) 1);
            if (!BidCodec.isSuitCall(oppBid)) {
                if (biddingLevel >= 4) {
                    // suitWithLength returns -1 when no unbid suit has four cards. In that case
                    // the jump in partnerSuit is used.
                    bid = handAnalyzer.suitWithLength(cards, oppSuits, 4);
                    if (bid != -1) {
                        return lookupCard(0, bid);
                    } else {
                        return lookupCard(1, partnerSuit);
                    }
                } else {
                    return lookupCard(0, partnerSuit);
                }
            }
        } else if (getScore(seat - 1) == 414) {
            oppSuits = handAnalyzer.unbidSuits(seat, (byte) 1);
            if (!BidCodec.isSuitCall(oppBid)) {
                bid = handAnalyzer.suitWithLength(cards, oppSuits, 5);
                if (bid != -1) {
                    return lookupCard(0, bid);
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
        if (getScore(seat - 1) == 433 && !rules.isPassAt(seat - 1) && getScore(seat - 3) == 825 && rules.bidAt(seat - 3) == 20) {
            clearSuit = rules.suitByRank(cards, 1);
            if(BidCodec.suitOf(rules.bidAt(seat - 2)) != clearSuit) {
                return lookupCard(0, clearSuit);
            }
            return 99;
        }
        // This looks back nine calls. It only applies when the calls at seat - 5 and seat - 1 were
        // both suit bids.
        if (getScore(seat - 9) == 401 && (rules.hasBidAt(seat - 5) && rules.hasBidAt(seat - 1))) {
            byte b = chooseSuitFor(cards, rules.strainAt(seat - 5), rules.strainAt(seat - 1), 6);
            if (BidCodec.isSuit(b) && b != rules.strainAt(seat - 1)) {
                return lookupCard(0, b);
            }
        }
        return -1;
    }

    private byte getUnusual2NTBid(byte seat) {
        final BidCodec handAnalyzer = rules;
        final BidCodec bidCodec = rules;
        byte cards = rules.handOf(seat);
        byte first;
        // String.matches must match the whole text. Only a one-level suit bid, or a pass in the
        // second form, qualifies.
        if ((rules.isDirectSeat(seat) && BidCodec.nameOf(rules.lastBidBefore(seat + 1)).matches("1[SHDC]"))
                || (rules.isOpenedAt(seat - 2) && rules.bidAt(seat - 1) == (byte) 99 && BidCodec.nameOf(rules.lastBidBefore(seat + 1)).matches("P|1[SHDC]"))) {
            // get(0) and get(1) require at least two unbid suits. LinkedList.get throws if fewer
            // are returned.
            LinkedList<Byte> oppSuits = handAnalyzer.unbidSuits(seat, (byte) 0);
            first = oppSuits.get(0);
            // Levels 11 to 16 are excluded, so only the low and high ranges reach the 2NT.
            if (rules.suitLength(cards, first) >= 5 && rules.suitLength(cards, oppSuits.get(1)) >= 5
                    && (this.biddingLevel <= 10 || this.biddingLevel >= 17)
                    && rules.hcp(cards) <= (rules.shortSuit(cards) == (byte) -1 ? 7 : 6)) {
                setNote("!Unusual 2NT: 6-10 or 17+ HCP, at least 5-5 in lower-ranking unbid suits.");
                return 24;
            }
        }

        byte partnerBid;
        // oppSuits here is taken from seat - 2's point of view, not this seat's.
        if (getScore(seat - 1) == 863) {
            LinkedList<Byte> oppSuits = rules.unbidSuits(seat - 2, (byte) 0);
            // When the seat did not pass, the four-level major is returned without a legality
            // check. The passed-seat path below checks isLegalAt first.
            if (!handAnalyzer.isPassAt((int) seat)) {
                partnerBid = rules.longerSuit(cards, oppSuits.get(0), oppSuits.get(1));
                if (BidCodec.isMajorSuit(partnerBid) && rules.suitLength(cards, partnerBid) >= 3
                        && rules.hcp(cards) <= 7.0F) {
                    return bidCodec.makeBid(4, partnerBid);
                } else {
                    return lookupCard(0, partnerBid);
                }
            } else if (BidCodec.isMajorSuit(partnerBid = rules.longerSuit(cards, oppSuits.get(0), oppSuits.get(1)))
                    && rules.suitLength(cards, partnerBid) >= 3 && rules.hcp(cards) <= 7.0F
                    && handAnalyzer.isLegalAt(first = bidCodec.makeBid(4, partnerBid), seat)) {
                return first;
            } else if (BidCodec.levelOf(first = lookupCard(0, partnerBid)) == 3) {
                return first;
            }

            return 99;
        }
        return -1;
    }


  // Calls are coded as bytes: 99 = pass, 97 = double. Returns -1 when no rule applies.
  private byte chooseResponse(byte b) {
        final BidCodec table = rules;
    byte hand = table.handOf(b);
    byte prevSuit = BidCodec.suitOf(rules.bidAt(b-2));
    byte currCall = rules.bidAt(b);
    byte currSuit = BidCodec.suitOf(currCall);
    
    // && binds tighter than ||, so this reads as (score at b listed and that call at level 2) or
    // (score at b-2 listed, both calls since are passes, and that earlier call at level 2).
    if (
      GameUtils.containsInt(getScore(b), new int[] {206, 225, 2207}) 
      && BidCodec.levelOf(rules.bidAt(b)) == 2
      ||
      GameUtils.containsInt(getScore(b-2), new int[] {206, 225, 2207})
      && rules.matchesCalls(b, new byte[] {99, 99}) 
      && BidCodec.levelOf(rules.bidAt(b-2)) == 2
      ) {
      byte suit;
      // The b test runs first, so when both positions qualify the suit comes from b.
      if (GameUtils.containsInt(getScore(b), new int[] {206, 225, 2207})) {
        suit = rules.strainAt(b);
      } else {
        suit = rules.strainAt(b-2);
      }
     
      if (biddingLevel >= 14 && table.shapeOf(hand).matches("4-4-4-1|5-4-4-0|5-4-3-1") && table.suitLength(hand, suit) <= 1) {
        return 97;
      }
      if (biddingLevel >= 14 && rules.shapeOf(hand).equals("4-4-3-2") && rules.pointsIn(hand, new byte[] {rules.suitByRank(hand, 3)}) >= 4 
        && rules.suitLength(hand, suit) <= 2 && rules.pointsIn(hand, new byte[] {suit}) <= 1) 
      {
        return 97;
      }
      if (table.isStrong(hand, true)
          && rules.hasSuit(hand, suit, true)) 
      {
        // These are exact values, not ranges. 16 and 18 give 24, 21 and 22 give 34, and 19, 20 and
        // 23 or more give a double. 17 gets none of these.
        if (GameUtils.containsInt(biddingLevel, new int[] {16, 18})) {
          return 24;
        } else if (GameUtils.containsInt(biddingLevel, new int[] {21, 22})) {
          return 34;
        } else if (biddingLevel >= 19) {
          return 97;
        }
      }
      if (table.isStrong(hand, true)
          && rules.hasSuit(hand, suit, false) 
          && biddingLevel >= 20) 
      {
        return 97;
      }
      // Running tricks are rounded up, so 6.5 counts as 7 and qualifies.
      if (biddingLevel >= 19 && (int)Math.ceil(table.runningTricks(hand)) >= 7 && table.suitLength(hand, suit) <= 2) {
          setNote("Strong hand (19+ HCP), forcing, at least 7 running tricks.");
          return lookupCard(0, suit);
      }
      if (secondCode != suit) {
        if (biddingLevel >= 16 
            && rules.hasSuitQuality(hand, secondCode, new int[] {6, 6})) 
        {
          return lookupCard(1, secondCode);
        }
        if (table.shapeOf(hand).equals("5-4-2-2")
            && table.suitLength(hand, suit) == 2
            && rules.hasSuit(hand, suit, true)) 
        {
          if (GameUtils.containsInt(biddingLevel, new int[] {16, 18})) {
            return 24;
          } else if (GameUtils.containsInt(biddingLevel, new int[] {21, 22})) {
            return 34;
          } else if (biddingLevel >= 19) {
            return 97;
          }
        }
        if (biddingLevel >= 19 && table.suitLength(hand, secondCode) == 5) {
          return 97;
        }
        
        
        if (biddingLevel >= 10 && rules.hasSuitQuality(hand, secondCode, 5, 5, 6, 4)){
          return lookupCard(0, secondCode);
        }
      }
      // Once the branch at 16 matches it always ends here or earlier, so the check at 286 never
      // runs for it.
      return 99;
    } else if (getScore(b-1) == 517) {
      if (!table.hasOpponentBid(b)) {
        byte call;
        // This repeats the b-2 score test from 16 to decide which earlier call is the doubled one.
        // Otherwise it is the call four positions back.
        if (GameUtils.containsInt(getScore(b - 2), new int[]{206, 225, 2207})) {
          call = rules.bidAt(b - 2);
            } else {
          call = rules.bidAt(b - 4);
        }
        byte doubles = BidCodec.suitOf(call);
        // HCP bands are 0-7, 8-11 and 12+. The 8-11 band can fall through to 158 because the 12+
        // block does not apply to it.
        if (biddingLevel <= 7) {
          byte bid;
              // Short-circuit means bid is only assigned when the length test passes. The level
              // test then accepts only a cheapest bid that lands at level 2.
              if (secondCode != doubles && table.suitLength(hand, secondCode) >= 4
              && BidCodec.levelOf(bid = lookupCard(0, secondCode)) == 2) 
          {
                return bid;
              } 
          if (thirdCode != doubles && table.suitLength(hand, thirdCode) >= 4
              && BidCodec.levelOf(bid = lookupCard(0, thirdCode)) == 2) 
          {
            return bid;
          } 
          setNote("Lebensohl, 0-7 HCP, ask partner to bid 3C and make correction.");
          return 24;
        } else if (biddingLevel <= 11) {
          byte bid;
          if (secondCode != doubles && table.suitLength(hand, secondCode) >= 4
          && BidCodec.levelOf(bid = lookupCard(0, secondCode)) == 2) {
            return bid;
          } 
          if (thirdCode != doubles && table.suitLength(hand, thirdCode) >= 4
          && BidCodec.levelOf(bid = lookupCard(0, thirdCode)) == 2) {
            return bid;
          } 
          if (secondCode != doubles && table.suitLength(hand, secondCode) >= 4
          && BidCodec.levelOf(bid = lookupCard(0, secondCode)) == 3) {
            return bid;
          } 
          if (thirdCode != doubles && table.suitLength(hand, thirdCode) >= 4
          && BidCodec.levelOf(bid = lookupCard(0, thirdCode)) == 3) {
            return bid;
          } 
          // With four or more cards in the doubled suit and no four-card suit to show, the
          // response is a pass.
          if (rules.hasSuitQuality(hand, doubles, new int[] {4})) {
            return 99;
          }
          
        } 
        if (biddingLevel >= 12) {
          byte bid;
          if (secondCode != doubles && table.suitLength(hand, secondCode) >= 4
          && BidCodec.levelOf(bid = lookupCard(1, secondCode)) == 3) {
            return bid;
          } 
          if (thirdCode != doubles && table.suitLength(hand, thirdCode) >= 4
          && BidCodec.levelOf(bid = lookupCard(1, thirdCode)) == 3) {
            return bid;
          } 

          if (table.isStrong(hand, false)
          && rules.hasSuit(hand, doubles, true)) 
          {
            return 34;
          }
          if (rules.hasSuitQuality(hand, doubles, 5, 4, 6, 3, 7)) {
            return 99;
          }
          
          if (rules.hasSuit(hand, doubles, true)) {
            return 34;
          }
        }
        // This last resort never bids the doubled suit. When secondCode is that suit, thirdCode is
        // used instead.
        if (secondCode != doubles) {
            return lookupCard(0, secondCode);
        } else {      
            return lookupCard(0, thirdCode);
        }
      } else {
        // Only a level-3 call in currSuit is answered here. Anything else falls through to 286.
        if (currCall == BidCodec.makeBid(3, currSuit)) {
          if (BidCodec.isMajorSuit(currSuit)) {
            byte suit = rules.suitByRank(hand, 1);
            if (table.suitLength(hand, suit) >= 4
                && (biddingLevel >= 5 || 
                    rules.loserCount(hand) <= 8)) 
            {
              return lookupCard(0, suit);
            }
          } else {
            if (currSuit == 2 && table.suitLength(hand, (byte) 3) >= 4
                && (biddingLevel >= 5 
                || rules.loserCount(hand) <= 8)) 
            {
              return lookupCard(0, (byte) 3);
            }
          }
        }
      }
    } else if (getScore(b-1) == 513) {
      byte suit = rules.strainAt(b - 1);
      if (table.suitLength(hand, suit) >= 3 && BidCodec.isSuit(suit)) {
        // Every return in this block is guarded by canBid, so an illegal call falls through to the
        // next rule rather than being returned.
        if (isGrandSlam(hand, suit)
            && rules.isLegalAt((byte) 44, b)
            ) {
          setNote("Blackwood (04123).");
          return 44;
        }
        byte bid;
        if (isGrandSlam(hand, suit) 
            && rules.isLegalAt(bid = BidCodec.makeBid(4, suit), b))
        {
          return bid;
        } 
        if ((biddingLevel >= 10 
            || isGrandSlam(hand, suit))
            && rules.isLegalAt(bid = BidCodec.makeBid(3, suit), b))
        {
          return bid;
        }
        
      }
      // This also runs when the condition at 185 failed, since suit is read again here.
      byte bid;
      if (table.hasOpponentBid(b)
          && table.suitLength(hand, suit) >= 3
          && biddingLevel >= 6
          && rules.isLegalAt(bid = BidCodec.makeBid(3, suit), b)) 
      {
        return bid;
      }
    } else if (getScore(b-1) == 515) {
      if (!BidCodec.isDouble(currCall)) {
        if (biddingLevel >= 5 
            && secondCode != prevSuit 
            && BidCodec.isSuit(secondCode) 
            && rules.hasSuitQuality(hand, secondCode, 5, 4, 6, 0)) 
        {
          return lookupCard(0, secondCode);
        } 
        return chooseLevelBid(b);
      } else {
          // The same cheapest secondCode bid serves every branch below. The caps are level 3 for
          // the 5-4 shape test and level 4 for the 6-4 test.
          byte bid = lookupCard(0, secondCode);
          if (currSuit == prevSuit) {
            if (biddingLevel >= 5 && secondCode != prevSuit) {
              if (rules.hasSuitQuality(hand, secondCode, 5, 4, 6, 0) && BidCodec.levelOf(bid) <= 3) {
                return bid;
              }
              if (rules.hasSuitQuality(hand, secondCode, 6, 4, 7, 3) && BidCodec.levelOf(bid) <= 4) {
                return bid;
              }
            }
          } else if (!BidCodec.isCompetitive(currCall)) {
            if (biddingLevel >= 5) {
              if (secondCode != prevSuit && secondCode != currSuit) {
                if (rules.hasSuitQuality(hand, secondCode, 5, 4, 6, 0) && BidCodec.levelOf(bid) <= 3) {
                  return bid;
                }
                if (rules.hasSuitQuality(hand, secondCode, 6, 4, 7, 3) && BidCodec.levelOf(bid) <= 4) {
                  return bid;
                }
                
              }
            }
          }
          byte fallback;
          // If chooseLevelBid gives a call that cannot be made, the result is a pass.
          if (rules.isLegalAt(fallback = chooseLevelBid(b), b)) {
            return fallback;
          } 
          return 99;
      } 
    } else if (getScore(b-1) == 849) {
      if (rules.bidAt(b) == 99 
          || rules.bidAt(b) == 97) 
      {
        setNote("Lebensohl 3C relay, artificial.");
        return 30;
      } 
    } else if (getScore(b-1) == 850) {
      if (rules.bidAt(b) == 99 
          || rules.bidAt(b) == 97) 
        {
        if (getMinTricks(BidCodec.leftOf(hand), secondCode) <= 4 
            && getMinTricks(BidCodec.rightOf(hand), secondCode) <= 4) 
        {
          // A secondCode of 0 produces a pass instead of a level-3 bid. The same applies to
          // thirdCode at 273.
          if (secondCode == 0) {
            return 99;
          }
          return BidCodec.makeBid(3, secondCode);
        }
        if (thirdCode == 0) {
          return 99;
        } else {
          return BidCodec.makeBid(3, thirdCode);
        }
      } 
    } else if (getScore(b-1) == 565 && !table.hasOpponentBid(b)){
      byte suit = BidCodec.suitOf(rules.bidAt(b-1));
      if (rules.hasSuitQuality(hand, suit, new int[]{4}) 
          && rules.loserCount(hand) <= 6) 
      { return lookupCard(0, suit); }
    } 
    
    // This check is reached only when nothing above returned. It looks three calls back.
    if (getScore(b-3) == 517) {
      LinkedList doubles = commonSuitList(BidCodec.leftOf(hand));
      // Levels 21 and 22 are excluded here.
      if ((GameUtils.containsInt(biddingLevel, 19, 20) || biddingLevel >= 23) && table.isStrong(hand, true)
          && rules.stopsAll(hand, doubles, false)
          ) {
        // 24 is preferred. 34 is tried only if 24 cannot be made, and if neither is legal the
        // method returns -1.
        if (rules.isLegalAt((byte) 24, b)) {
          return 24;
        } else if (rules.isLegalAt((byte) 34, b)) {
          return 34;
        }
      }
    }
    return -1;
  }

  // Returns -1 when no rule applies.
  private byte chooseMichaelsOrBlackwood(byte b) {
        final BidCodec table = rules;
    byte hand = table.handOf(b);
   
    // The same precedence applies here: (type 3 and listed score at b) or (type 3, listed score at
    // b-2, then two passes).
    if (rules.levelAt(b) == 3 
        && GameUtils.containsInt(getScore(b), 206, 225, 2209, 2210)
        || rules.levelAt(b-2) == 3
        && GameUtils.containsInt(getScore(b-2), 206, 225, 2209, 2210)
        && rules.bidAt(b) == 99
        && rules.bidAt(b-1) == 99) 
    {
      byte suit = BidCodec.suitOf(rules.lastBidBefore(b + 1));
      if (table.hcp(hand) >= 13
          && table.shapeOf(hand).matches("4-4-4-1|5-4-3-1|5-4-4-0")
          && rules.suitByRank(hand, 4) == suit) 
      {
        return 97;
      }
      if (table.hcp(hand) >= 17
          && table.hasTwoSuits(hand, 5, 5)
          && (
          BidCodec.isMajorSuit(suit) && rules.hasSuitOfLength(hand, 5)
              || BidCodec.isSuit(suit) && !!rules.hasSuitOfLength(hand, 5) 
              && table.suitLength(hand, suit) < 5
              )) 
      {
        setNote("17+ HCP, Micheals cubid.");
        return lookupCard(0,suit);
      }
      byte bid;
      if (biddingLevel >= 17 
          && rules.hasSuit(hand, suit, true)
          && BidCodec.isMajorSuit(bid = rules.suitByRank(hand, 1)) 
          && table.suitLength(hand, bid) >= 6
          && table.holdsFromTable(hand, bid, BidCodec.codeTable, 4))
      {
        return 34;
      }
      if (biddingLevel >= 12 
          && (bid = rules.suitByRank(hand, 1)) != suit
          && rules.hasSuitQuality(hand, bid, new int[] {8, 6})
          && rules.loserCount(hand) <= 3) 
      {
        return lookupCard(1, bid);
      }
      if (biddingLevel >= 10 
          && rules.loserCount(hand) <= 4 
          && (bid = rules.suitByRank(hand, 1)) != suit
          && rules.hasSuitQuality(hand, bid, new int[] {7, 5})) 
      {
        return lookupCard(0, bid);
      }
      // bid holds a suit code until the final clause, which overwrites it with the cheapest call
      // in that suit. It is returned only when that call is at level 3.
      if ((biddingLevel >= 15 
          && rules.loserCount(hand) <= 6
          && rules.countRank(hand, 'A') >= 2
          || biddingLevel >= 16 
          && rules.loserCount(hand) <= 5)
          && (bid = rules.suitByRank(hand, 1)) != suit
          && table.suitLength(hand, bid) >= 6
          && table.holdsFromTable(hand, bid, BidCodec.codeTable, 4)
          && BidCodec.levelOf(bid = lookupCard(0, bid)) == 3) 
      {
        return bid;
      }
      if (table.hcp(hand) >= 17
          && table.shapeOf(hand).matches("4-4-3-2")
          && rules.suitByRank(hand, 4) == suit 
          && BidCodec.isMajorSuit(suit)) 
      {
        return 97;
      }
    }
      
    
    // This is reached when the block above did not return, including when it matched but no rule
    // fired.
    if (getScore(b-1) == 535) {
      byte suit = BidCodec.suitOf(rules.bidAt(b - 1));
      if (!table.hasOpponentBid(b)) {
        if (BidCodec.isMajorSuit(suit)) {
          byte bid = rules.longerSuit(hand, (byte) 2, (byte) 3);
          if (rules.hasSuitQuality(hand, bid, new int[] {4, 3})
              && rules.loserCount(hand) <= 6) 
          {
            setNote("Backwood (04123).");
            return 44; 
          }
          // This returns without a canBid check, unlike the branch at 412.
          return lookupCard(0, bid);
        }
        if (suit == 2) {
          if (rules.hasSuitQuality(hand, (byte) 3, new int[] {4, 3}) 
              && rules.loserCount(hand) <= 6) 
          {
            setNote("Backwood (04123).");
            return 44;
          }
          if (table.suitLength(hand, (byte) 3) >= 3) {
            return lookupCard(0, (byte) 3);
          } 
          if (secondCode != suit) {
            return lookupCard(0, secondCode);
          } 
          return lookupCard(0, thirdCode);
        }
        if (table.suitLength(hand, (byte) 2) >= 3) {
          return lookupCard(0, (byte) 2);
        }
        if (secondCode != suit) {
          return lookupCard(0, secondCode);
        }
        return lookupCard(0, thirdCode);
      }
    }
    if (getScore(b-1) == 532) {
      byte suit = BidCodec.suitOf(rules.bidAt(b-1));
      if (!table.hasOpponentBid(b) && BidCodec.isSuit(suit)) {
        if (rules.hasSuitQuality(hand, suit, 2, 2, 3) 
            && rules.loserCount(hand) <= 5
            && rules.isLegalAt((byte) 44, b)) 
        {
          setNote("Blackwood (04123).");
          return 44;
        } 
        
        // The grouping is (shape and (points 10+ or card points 12+)) or (holdsAtLeast and card
        // points 10+).
        if (rules.hasSuitQuality(hand, suit, 2, 2, 3) 
            && (minScore(b, hand) >= 10
            || rules.hcp(hand) >= 12)
          || rules.hasSuitQuality(hand, suit, new int[] {4, 1})
            && rules.hcp(hand) >= 10) 
        {
          // The suit is raised only while the previous call is below level 4. Otherwise the result
          // is a pass.
          if (BidCodec.levelOf(rules.bidAt(b-1)) < 4) {
            return lookupCard(0, suit);
          }
          return 99;
        }
      }
    }
    return -1;
  }

  // Returns -1 when no rule applies.
  private byte chooseBackwoodBid(byte b) {
        final BidCodec table = rules;
    byte hand = table.handOf(b);
    // This applies only when the call at b-1 has type 3 and a score of 206 or 225.
    if (GameUtils.containsInt(getScore(b-1), new int[]{206, 225}) 
        && rules.levelAt(b-1) == 3) {
      byte suit = rules.strainAt(b-1);
      if (!table.hasOpponentBid(b)) {
        if (BidCodec.isMajorSuit(suit)) {
          if (rules.hasSuitQuality(hand, suit, 2, 3, 3, 2, 4)
              && rules.loserCount(hand) <= 5
              && rules.countRank(hand, 'A') >= 3) 
          {
            setNote("Backwood (04123).");
            return 44;
          } else if (table.suitLength(hand, suit) >= 2
              && table.hasHonors(hand, suit, "AKQ", 1)
              && rules.hasSuit(hand, suit, true) 
              && biddingLevel >= 13) 
          {
            return 34;
          } else if (table.suitLength(hand, suit) >= 2
              && table.hasHonors(hand, suit, "AKQ", 1)
              && rules.hasSuit(hand, suit, false) 
              && biddingLevel >= 18) 
          {
            return 34;
          }
          if (biddingLevel >= 16 
              && rules.hasSuitQuality(hand, secondCode, new int[] {6, 6})
              && secondCode != suit)
          {
            return lookupCard(0, secondCode);
          }
          if (biddingLevel >= 16 
              && rules.hasSuitQuality(hand, suit, 2, 3, 3, 2, 4)) {
            return lookupCard(0, suit);
          }
        }
        else {
          if (rules.hasSuitQuality(hand, suit, 2, 2, 3, 0)
              && rules.loserCount(hand) <= 5
              && rules.countRank(hand, 'A') >= 3) 
          {
            setNote("Backwood (04123).");
            return 44;
          } else if (table.suitLength(hand, suit) >= 2
              && table.hasHonors(hand, suit, "AKQ", 1)
              && rules.hasSuit(hand, suit, true) 
              && biddingLevel >= 13) 
          {
            return 34;
          } else if (rules.hasSuitQuality(hand, suit, new int[] {1, 2})
              && rules.loserCount(hand) <= 7
              || rules.hasSuitQuality(hand, suit, new int[] {2})
              && rules.loserCount(hand) <= 5) 
          {
            return BidCodec.makeBid(4, suit);
          }
          if (biddingLevel >= 16 
              && rules.hasSuitQuality(hand, secondCode, new int[] {6, 6})
              && secondCode != suit)
          {
            return lookupCard(0, secondCode);
          }
        }
        // Without an opponent bid this branch always returns, so -1 is never reached from it.
        return 99;
      } else if (getScore(b) == 535
          && rules.isOpponentAt(b-1)) 
      {
        // This reuses the suit variable from 444, replacing it with the suit of the previous call.
        suit = BidCodec.suitOf(rules.bidAt(b-1));
        if (rules.hcp(hand) >= 12) {
          if (rules.hasSuitQuality(hand, suit, new int[] {3, 4}) && rules.loserCount(hand) <= 7) {
            return lookupCard(0, suit);
          }
          if (rules.hasSuitQuality(hand, suit, new int[] {4, 2}) && rules.loserCount(hand) <= 8) {
            return lookupCard(0, suit);
          }
        }
      }
    } else if (getScore(b-1) == 336 && !table.hasOpponentBid(b)) {
      byte suit = BidCodec.suitOf(rules.bidAt(b-1));
      byte bid;
      // The suit is bid only if the cheapest call in it stays at level 5 or lower.
      if (table.suitLength(hand, suit) >= 2
          && BidCodec.levelOf(bid = lookupCard(0, suit)) <= 5) 
      { return bid; }
      if (table.suitLength(hand, suit) < 2
          && rules.isLegal((byte) 34))
      { return 34; }
      return 99;
    }
    // -1 means no rule applied.
    return -1;
  }

   
    // Records the code of the first rule whose pattern matches the auction at position b.
    private boolean matchPattern3(byte b) {
        final BidCodec bidCodec = rules;
        final BidCodec handAnalyzer = rules;
        byte partner = rules.seatAt(b);        
        byte bidAtoMinusX = rules.bidAt(b);
        byte suitAtoMinusX = bidCodec.suitOf(bidAtoMinusX);
        byte bidAtoMinusZ = handAnalyzer.bidAt(b - 2);
        byte suitAtoCurrentBid = bidCodec.suitOf(bidAtoMinusZ);
        int codeAtoMinusZ = getScore(b - 2);        
        byte partnerNumber = BidCodec.partnershipOf(partner);
        
      if (isInList(b)) {
            applyOpcode(b, 820);
            return true;
      }

      if (getScore(b - 2) == 751) {
            if (BidCodec.isMajorSuit(suitAtoMinusX) && getMinTricks(partner, suitAtoMinusX) < 3 && getMinTricks(BidCodec.partnerOf(partner), suitAtoMinusX) >= 4) {
                applyOpcode(b, 752);
                return true;
            } 
            if (GameUtils.containsByte(bidAtoMinusX, new byte[] {})) {
                applyOpcode(b, 753);
                return true;
            }
            if (BidCodec.sameStrain(bidAtoMinusX, rules.bidAt(b - 8)) == true && BidCodec.isMinorSuit(BidCodec.suitOf(rules.bidAt(b - 8))) == true) {
                applyOpcode(b, 755);
                return true;
            }
            if (BidCodec.sameStrain(bidAtoMinusX, rules.bidAt(b - 4)) == true || BidCodec.sameStrain(bidAtoMinusX, rules.bidAt(b - 8)) == true) {
                applyOpcode(b, 754);
                return true;
            }

        }

      if (getScore(b - 4) == 751 && BidCodec.isMajorSuit(suitAtoMinusX) && !BidCodec.isJumpBid(bidAtoMinusX))
      {        
            if (getMinTricks(BidCodec.partnerOf(partner), suitAtoMinusX) >= 4) {
                applyOpcode(b, 761);
                return true;
            }
            else if (getMinTricks(partner, suitAtoMinusX) >= 4) {
                applyOpcode(b, 762);
                return true;
            }
             
        }

       
        if ((GameUtils.containsInt(getScore(b - 1), new int[] {}) == true) && rules.isSameSide(b - 1, b) && BidCodec.levelOf(bidAtoMinusX) == 2) {
            applyOpcode(b, 840);
            return true;
        }
        
        if ((GameUtils.containsInt(getScore(b - 3), new int[] {}) == true) && bidAtoMinusZ == 99 && (GameUtils.containsByte(rules.bidAt(b - 1), new byte[] {}) == true) &&  rules.isSameSide(b - 3, b) && BidCodec.levelOf(bidAtoMinusX) == 2) {
            applyOpcode(b, 840);
            return true;
        }
       

        if (codeAtoMinusZ == 840 && (bidAtoMinusX == 24 || bidAtoMinusX == 40 && handAnalyzer.hasBidAt(b - 1) && handAnalyzer.bidAt(b - 1) >= 24 || bidAtoMinusX == 44 && handAnalyzer.hasBidAt(b - 1) && handAnalyzer.bidAt(b - 1) >= 40)) {
            applyOpcode(b, 841);
            return true;
        }

        if (getScore(b - 2) == 840&& !handAnalyzer.hasBidAt(b - 1)) {
            if (bidAtoMinusZ == 20) {
                if (bidAtoMinusX == 21) {
                    applyOpcode(b, 854);
                    return true;
                } else if (bidAtoMinusX == 22 || bidAtoMinusX == 23) {
                    applyOpcode(b, 851);
                    return true;
                } else if (bidAtoMinusX == 30) {
                    applyOpcode(b, 853);
                    return true;
                } else if (bidAtoMinusX == 32 || bidAtoMinusX == 33) {
                    applyOpcode(b, 852);
                    return true;
                }
            }
            if (bidAtoMinusZ == 21) {
                if (bidAtoMinusX == 22 || bidAtoMinusX == 23) {
                    applyOpcode(b, 851);
                    return true;
                } else if (bidAtoMinusX == 30) {
                    applyOpcode(b, 854);
                    return true;
                } else if (bidAtoMinusX == 31) {
                    applyOpcode(b, 853);
                    return true;
                } else if (bidAtoMinusX == 32 || bidAtoMinusX == 33) {
                    applyOpcode(b, 852);
                    return true;
                }
            }
            if (bidAtoMinusZ == 22) {
                if (bidAtoMinusX == 23) {
                    applyOpcode(b, 851);
                    return true;
                } else if (bidAtoMinusX == 30 || bidAtoMinusX == 31) {
                    applyOpcode(b, 854);
                    return true;
                } else if (bidAtoMinusX == 32) {
                    applyOpcode(b, 853);
                    return true;
                } else if (bidAtoMinusX == 33) {
                    applyOpcode(b, 852);
                    return true;
                }
            }

            if (bidAtoMinusZ == 23) {
                if (bidAtoMinusX == 30 || bidAtoMinusX == 31) {
                    applyOpcode(b, 854);
                    return true;
                } else if (bidAtoMinusX == 32) {
                    applyOpcode(b, 851);
                    return true;
                } else if (bidAtoMinusX == 33) {
                    applyOpcode(b, 853);
                    return true;
                }
            }
        }

        if (((codeAtoMinusZ == 841) && BidCodec.isSuitBid(rules.bidAt(b)) && BidCodec.isMinorSuit(BidCodec.suitOf(rules.bidAt(b))))) {
            applyOpcode(b, 842);
            return true;
        }

        if ((getScore(b - 2) == 851 && (rules.isSameSide(b - 2, b) && BidCodec.jumpOver(rules.bidAt(b - 2), rules.bidAt(b)) == 0))) {
            if (handAnalyzer.hasBidAt(b - 1) == false) {
                applyOpcode(b, 855);
                return true;
            } else {
                applyOpcode(b, 857);
                return true;
            }
        }

        if ((getScore(b - 2) == 853 && BidCodec.isMinorSuit(BidCodec.suitOf(rules.bidAt(b))) && (BidCodec.jumpOver(rules.bidAt(b - 2), rules.bidAt(b)) == 0) && (rules.hasBidAt(b - 1) == false))) {
            applyOpcode(b, 856);
            return true;
        }        

        if (bidAtoMinusX == 24) {
            if ((rules.isAlertAt(b - 3) & BidCodec.nameOf(rules.bidAt(b - 3)).matches("")) && rules.isEligible(b)) {
                applyOpcode(b, 511);
                return true;
            } else if ((rules.isAlertAt(b - 1) && BidCodec.nameOf(rules.bidAt(b - 1)).matches("")) || (rules.isAlertAt(b - 3) && BidCodec.nameOf(rules.bidAt(b - 3)).matches("")) && rules.bidAt(b - 2) == 99 && BidCodec.nameOf(rules.bidAt(b - 1)).matches("")) {
                applyOpcode(b, 863);
                return true;
            }
        }   

        if (((getScore(b - 2) == 1813) && bidCodec.levelOf(bidAtoMinusZ) == 3 && (handAnalyzer.hasBidAt(b - 1) == false))) {
            if (bidAtoMinusX == 99) {
                applyOpcode(b, 1836);
                return true;
            }

            if (bidAtoMinusX == 34) {
                applyOpcode(b, 1838);
                return true;
            }

            if (bidAtoMinusX == 44) {
                applyOpcode(b, 1840);
                return true;
            }

            if (BidCodec.jumpOver(bidAtoMinusZ, bidAtoMinusX) == 0 && BidCodec.suitOf(bidAtoMinusX) != BidCodec.suitOf(bidAtoMinusZ)) {
                applyOpcode(b, 1837);
                return true;
            }

            if (BidCodec.jumpOver(bidAtoMinusZ, bidAtoMinusX) == 0 && BidCodec.suitOf(bidAtoMinusX) == BidCodec.suitOf(bidAtoMinusZ)) {
                applyOpcode(b, 1839);
                return true;
            }
        }

        if (codeAtoMinusZ == 1837 && handAnalyzer.isSameSide(b - 4, b) && handAnalyzer.stateOf(b) == 0 && handAnalyzer.hasBidAt(b - 1) == false) {
            applyOpcode(b, 1841);
            return true;
        }

        if (((matchesLevel(partner, 1829) || matchesLevel(bidCodec.partnerOf(partner), 1829)) && bidAtoMinusX == 44)) {
            applyOpcode(b, 1833);
            return true;
        }

               
       if (getScore(b - 2) == 203 && ((handAnalyzer.bidAt(b - 2) == 34) == true)) {
            if (bidAtoMinusX == 40) {
                applyOpcode(b, 858);
                return true;
            } else if ((GameUtils.containsByte(bidAtoMinusX, new byte[] {}) == true)) {
                applyOpcode(b, 860);
                return true;
            }
        }
        
        if (getScore(b - 2) == 203) {
            if (((handAnalyzer.bidAt(b - 2) == 14) && (bidAtoMinusX == 20) == true)) {
                applyOpcode(b, 801);
                return true;
            }
            if (((handAnalyzer.bidAt(b - 2) == 14) && (handAnalyzer.hasBidAt(b - 1) == false))) {
                if ((bidAtoMinusX == 21)) {
                    applyOpcode(b, 807);
                    return true;
                } else if ((bidAtoMinusX == 22)) {
                    applyOpcode(b, 807);
                    return true;
                } else if (bidAtoMinusX == 23) {
                    applyOpcode(b, 843);
                    return true;
                }
            }
            if ((bidAtoMinusZ == 24 && bidAtoMinusX == 30) == true) {
                applyOpcode(b, 846);
                return true;
            }
            if ((bidAtoMinusZ == 24 && handAnalyzer.hasBidAt(b - 1) == false && (bidAtoMinusX == 31 || bidAtoMinusX == 32))) {
                applyOpcode(b, 811);
                return true;
            }
        }
        
               if (getScore(b - 2) == 632 && handAnalyzer.bidAt(b - 2) == 24)
        {
            if (rules.bidAt(b) == 30)
            {
                applyOpcode(b, 846);
                return true;
            }
            
                if (rules.bidAt(b) == 31 || rules.bidAt(b) == 32)
                {
                    applyOpcode(b, 811);
                    return true;
                }        
        }

        if (getScore(b - 2) == 510 && ((handAnalyzer.bidAt(b - 2) == 14) && (handAnalyzer.hasBidAt(b - 1) == false))) {
            if ((bidAtoMinusX == 20)) {
                applyOpcode(b, 801);
                return true;
            }
        }
        if (getScore(b - 2) == 313 && bidAtoMinusX == 30) {
            applyOpcode(b, 635);
            return true;
        }

        if ((getScore(b - 2) == 801) && handAnalyzer.bidAt((b - 1)) == 99) {
            applyOpcode(b, 802);
            return true;
        }

        if ((getScore(b - 2) == 846) && handAnalyzer.bidAt((b - 1)) == 99) {
            applyOpcode(b, 847);
            return true;
        }

        if ((getScore(b - 2) == 858) && handAnalyzer.bidAt((b - 1)) == 99) {
            applyOpcode(b, 859);
            return true;
        }

        if ((getScore(b - 2) == 635) && (GameUtils.containsByte(bidAtoMinusX, new byte[] {}) == true)) {
            applyOpcode(b, 723);
            return true;
        }
        
        if (getScore(b - 2) == 802 && (handAnalyzer.bidAt(b - 1) == 99 || handAnalyzer.bidAt(b - 1) == 97))
        {
            if (handAnalyzer.bidAt(b - 2) == 21)
            {
            if ((rules.bidAt(b) == 99))
            {
                setPointBounds(partner, 0, 4);
                setDefaultBounds(partner, -1, 1, 3, -1, 3, -1, 3, -1);
                return true;
            }
            
            else if (BidCodec.nameOf(bidAtoMinusX).matches("") == true) {
                applyOpcode(b, 804);
                return true;
            }
            else if ((rules.bidAt(b) == 24)) {
                applyOpcode(b, 806);
                return true;
            }
            }

            else if (handAnalyzer.bidAt(b - 2) == 22) {
            if ((rules.bidAt(b) == 24)) {
                applyOpcode(b, 806);
                return true;
            }
            else if ((rules.bidAt(b) == 32)) {
                applyOpcode(b, 805);
                return true;
            }
            else if ((rules.bidAt(b) == 42)) {
                setPointBounds(partner, 10, 15);
                setTrickBounds(partner, (byte) 2, 4, -1);
            } }

            else if (handAnalyzer.bidAt(b - 2) == 23)
            {
            if  ((rules.bidAt(b) == 24)) {
                applyOpcode(b, 806);
                return true;
            }
            else if ((rules.bidAt(b) == 33)) {
                applyOpcode(b, 805);
                return true;
            }
            else if ((rules.bidAt(b) == 43)) {
                setPointBounds(partner, 10, 15);
                setTrickBounds(partner, (byte) 3, 4, -1);
            }
        }}

        if ((getScore(b - 2) == 805) && (GameUtils.containsByte(rules.bidAt(b), new byte[] {}) == true)) {
            applyOpcode(b, 909);
            return true;
        }

        if ((getScore(b - 2) == 847) && (GameUtils.containsByte(rules.bidAt(b), new byte[] {}) == true)) {
            notePlayer(rules.seatAt(b));
            applyOpcode(b, 848);
            return true;
        }
        
        if (getScore(b-2) == 807 && (rules.bidAt(b - 1) == 99) && (GameUtils.containsByte(bidAtoMinusX, new byte[] {}) == true))
        {
            applyOpcode(b, 808);
            return true;            
        }

        if ((getScore(b - 2) == 811) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if (bidAtoMinusX == 32 || bidAtoMinusX == 33) {
                applyOpcode(b, 812);
                return true;
            }
        }

        if ((getScore(b - 2) == 2809) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if ((GameUtils.containsByte(bidAtoMinusX, new byte[] {}) == true)) {
                applyOpcode(b, 2810);
                return true;
            }
        }

		if (getScore(b - 2) == 808) {
            if ((rules.bidAt(b - 2) == 22 && rules.bidAt(b) == 23) || (rules.bidAt(b - 2) == 22 && rules.bidAt(b) == 32) || (rules.bidAt(b - 2) == 23 && rules.bidAt(b) == 33) ||  (rules.bidAt(b) == 24)) {
                applyOpcode(b, 809);
                return true;
            } else if ((GameUtils.containsByte(rules.bidAt(b), new byte[] {}) == true)) {
                applyOpcode(b, 909);
                return true;
            } else if((BidCodec.levelOf(rules.bidAt(b)) == 3)){
                applyOpcode(b, 810);
                return true;
            }
        }

		if (getScore(b - 2) == 812) {
                        if  ((rules.bidAt(b) == 34)) {
                applyOpcode(b, 813);
                return true;
            }
            
        }
                      	if (getScore(b - 2) == 860) {
                        if (rules.hasBidAt(b-1) == false && GameUtils.containsByte(rules.bidAt(b), new byte[] {})){
                applyOpcode(b, 861);
                return true;
            }
            
        }

        if (getScore(b - 2) == 843 && (rules.bidAt(b) == 30)) {
            applyOpcode(b, 844);
            return true;
        }
        if (getScore(b - 2) == 844 && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if ((rules.bidAt(b) == 99)) {
                applyOpcode(b, 845);
                return true;
            }
            if (rules.bidAt(b) == 31) {
                applyOpcode(b, 845);
                return true;
            }
        }

        if ((getScore(b - 2) == 202) && (handAnalyzer.bidAt(b - 1) == 99 || handAnalyzer.bidAt(b - 1) == 97) && bidAtoMinusX == 24) {
            setTrickBounds(partner, BidCodec.suitOf(rules.bidAt(b - 2)), 4, -1);
            applyOpcode(b, 824);
            return true;
        }

        if (getScore(b - 2) == 824) {
            if (handAnalyzer.bidAt(b - 4) == 12) {
                if (bidAtoMinusX == 30 || bidAtoMinusX == 31 || bidAtoMinusX == 33) {
                    applyOpcode(b, 835);
                    return true;
                } else if (bidAtoMinusX == 32) {
                    applyOpcode(b, 836);
                    return true;
                } else if (bidAtoMinusX == 34) {
                    applyOpcode(b, 837);
                    return true;
                } else if (bidAtoMinusX == 40 || bidAtoMinusX == 41) {
                    applyOpcode(b, 838);
                    return true;
                } else if (bidAtoMinusX == 42) {
                    applyOpcode(b, 839);
                    return true;
                }
            } else if (handAnalyzer.bidAt(b - 4) == 13) {
                if (bidAtoMinusX == 30 || bidAtoMinusX == 31 || bidAtoMinusX == 32) {
                    applyOpcode(b, 835);
                    return true;
                } else if (bidAtoMinusX == 33) {
                    applyOpcode(b, 836);
                    return true;
                } else if (bidAtoMinusX == 34) {
                    applyOpcode(b, 837);
                    return true;
                } else if (bidAtoMinusX == 40 || bidAtoMinusX == 41 || bidAtoMinusX == 42) {
                    applyOpcode(b, 838);
                    return true;
                } else if (bidAtoMinusX == 43) {
                    applyOpcode(b, 839);
                    return true;
                }
            }
        }

        if (((rules.bidAt(b - 1) == 14 && (GameUtils.containsInt(getScore(b - 1), new int[] {}) == true)) || (rules.bidAt(b - 3) == 14 && GameUtils.containsInt(getScore(b - 3), new int[] {})) && rules.bidAt(b - 2) == 99 && rules.bidAt(b - 1) == 99) && GameUtils.containsInt(getCount(partnerNumber), new int[] {})&& (bidAtoMinusX == 97 || BidCodec.levelOf(bidAtoMinusX) == 2)) {
            applyOpcode(b, 825);
            return true;
        }

        if ((getScore(b - 2) == 825)) {
            if ((bidAtoMinusZ == 97)) {
                if (GameUtils.containsByte(rules.bidAt(b - 1), new byte[] {}) == true && BidCodec.isSuitBid(bidAtoMinusX)) {
                    applyOpcode(b, 826);
                    return true;
                }
            } else if ((handAnalyzer.bidAt(b - 2) == 20)) {
                if (handAnalyzer.bidAt(b - 1) == 99) {
                    if (bidAtoMinusX == 99 || bidCodec.levelOf(bidAtoMinusX) == 2) {
                        applyOpcode(b, 827);
                        return true;
                    }
                } else if (handAnalyzer.bidAt(b - 1) == 97) {
                    applyOpcode(b, 827);
                    return true;
                } else if (rules.bidAt(b) == 97) {
                    applyOpcode(b, 433);
                    return true;
                }
            } else if (handAnalyzer.bidAt(b - 2) == 21) {
                if (handAnalyzer.bidAt((b - 1)) == 99) {
                    if ((bidAtoMinusX == 99) || (bidAtoMinusX == 98) || (BidCodec.levelOf(bidAtoMinusX) == 2) || (BidCodec.nameOf(bidAtoMinusX).matches(""))) {
                        applyOpcode(b, 828);
                        return true;
                    }
                } else if (handAnalyzer.bidAt((b - 1)) == 97) {
                    applyOpcode(b, 828);
                    return true;
                }
            } else if (handAnalyzer.bidAt(b - 2) == 22) {
                if (handAnalyzer.bidAt((b - 1)) == 99) {
                    if ((bidAtoMinusX == 99) || (bidAtoMinusX == 98) || (BidCodec.levelOf(bidAtoMinusX) == 2) || (BidCodec.nameOf(bidAtoMinusX).matches(""))) {
                        applyOpcode(b, 829);
                        return true;
                    }
                } else if (handAnalyzer.bidAt((b - 1)) == 97) {
                    applyOpcode(b, 829);
                    return true;
                }
            } else if (handAnalyzer.bidAt(b - 2) == 23) {
                if (handAnalyzer.bidAt((b - 1)) == 99) {
                    if ((bidAtoMinusX == 99) || (bidAtoMinusX == 98) || (BidCodec.levelOf(bidAtoMinusX) == 2) || (BidCodec.nameOf(bidAtoMinusX).matches(""))) {
                        applyOpcode(b, 830);
                        return true;
                   }
                } else if (handAnalyzer.bidAt((b - 1)) == 97) {
                    applyOpcode(b, 830);
                    return true;
                }
            }
        }

        if (getScore(b - 2) == 827){ 
            if ((handAnalyzer.bidAt(b - 1) == 99 || handAnalyzer.bidAt(b - 1) == 97)&& handAnalyzer.bidAt(b - 2) == 21) {
                if (rules.bidAt(b) == 99) {
                    setTrickBounds(partner, (byte) 1, 6, -1);                    
                }

                if (rules.bidAt(b) == 22) {
                    applyOpcode(b, 832);
                    return true;
                }
                if (rules.bidAt(b) == 23) {
                    applyOpcode(b, 832);
                    return true;
                }
                if (rules.bidAt(b) == 30) {
                    applyOpcode(b, 832);
                    return true;
                }
            }
            if (handAnalyzer.bidAt(b - 2) == 98 && bidCodec.isSuitBid(bidAtoMinusX)) {
                applyOpcode(b, 832);
                return true;
            }
        }

        if ((getScore(b - 2) == 830) && (rules.bidAt(b - 1) == 99 || rules.bidAt(b - 1) == 97) && rules.bidAt(b - 2) == 24 && BidCodec.nameOf(bidAtoMinusX).matches("")) {
            applyOpcode(b, 831);
            return true;
        }

        if ((GameUtils.containsInt(getScore(b - 2), new int[] {}) == true) && (rules.bidAt(b - 2) == 24) && (GameUtils.containsByte(rules.bidAt(b), new byte[] {}) == true)) {
            applyOpcode(b, 831);
            return true;
        }

        if (getScore(b - 2) == 831 && !rules.hasBidAt(b - 1) && rules.sameStrainAt(b, b - 6) && rules.roundOf(b) == 3) {
            applyOpcode(b, 834);
            return true;
        }
        if (getScore(b - 2) == 832 && !rules.hasBidAt(b - 1) && rules.sameStrainAt(b, b - 2) && rules.roundOf(b) == 3) {
            applyOpcode(b, 834);
            return true;
        }

        if (GameUtils.containsInt(getScore(b - 2), codesA)) {
            byte s = pickSuitQuick(partner, true);            
            if (BidCodec.suitOf(rules.bidAt(b)) == s) {
                applyOpcode(b, 908);
                return true;
            } else if (BidCodec.isSuitBid(rules.bidAt(b))) {
                applyOpcode(b, 907);
                return true;
            }
        }

        if ((getScore(b - 2) == 221)) {
            if (handAnalyzer.bidAt((b - 2)) == 14) {
                if (bidAtoMinusX == 20) {
                    applyOpcode(b, 1801);
                    return true;
                } else if (getCount(partnerNumber) == 2 && handAnalyzer.hasBidAt(b - 1) == false) {
                    if (GameUtils.containsByte(bidAtoMinusX, new byte[] {})) {
                        applyOpcode(b, 1812);
                        return true;
                    } else if (bidAtoMinusX == 23) {
                        applyOpcode(b, 1820);
                        return true;
                    }
                    else if (bidAtoMinusX == 24) {
                        applyOpcode(b, 1316);
                        return true;
                    } }
            } else if (handAnalyzer.bidAt((b - 2)) == 24) {
                if ((bidAtoMinusX == 30)) {
                    applyOpcode(b, 1827);
                    return true;
                } else if (getCount(partnerNumber) == 2) {
                    if (GameUtils.containsByte(bidAtoMinusX, new byte[] {})) {
                        applyOpcode(b, 1812);
                        return true;
                    } else if ((bidAtoMinusX == 33)) {
                        applyOpcode(b, 1829);
                        return true;
                    }
                }
            }
        }

        if ((getScore(b - 2) == 1801) && handAnalyzer.bidAt((b - 1)) == 99) {
            applyOpcode(b, 1802);
            return true;
        }

        if ((getScore(b - 2) == 1802) && handAnalyzer.bidAt((b - 1)) == 99) {
            if (bidAtoMinusX == 24) {
                applyOpcode(b, 1805);
                return true;
            }
            if (bidAtoMinusX == 34) {
                applyOpcode(b, 1807);
                return true;
            }
            if (bidAtoMinusX == 30) {
                applyOpcode(b, 1804);
                return true;
            }
            if (bidAtoMinusZ == 21) {
                if (GameUtils.containsByte(bidAtoMinusX, new byte[] {})) {
                    applyOpcode(b, 1803);
                    return true;
                }
                if (GameUtils.containsByte(bidAtoMinusX, new byte[] {})) {
                    applyOpcode(b, 1809);
                    return true;
                }
            }
            if (GameUtils.containsByte(rules.bidAt(b - 2), new byte[] {})) {
                if (BidCodec.sameStrain(bidAtoMinusX, bidAtoMinusZ)) {
                    if (bidCodec.levelOf(bidAtoMinusX) == 3) {
                        applyOpcode(b, 1806);
                        return true;
                    }
                    if (bidCodec.levelOf(bidAtoMinusX) == 4) {
                        applyOpcode(b, 1808);
                        return true;
                    }
                }
                if (BidCodec.isSuitBid(bidAtoMinusX) && !BidCodec.sameStrain(bidAtoMinusX, bidAtoMinusZ) && BidCodec.jumpOver(bidAtoMinusZ, bidAtoMinusX) == 1) {
                    applyOpcode(b, 1811);
                    return true;
                }
                if (bidAtoMinusX == 44) {
                    applyOpcode(b, 1810);
                    return true;
                }
            }
        }

        if ((getScore(b - 2) == 1827) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            applyOpcode(b, 1828);
            return true;
        }

        if ((getScore(b - 2) == 1812) && handAnalyzer.bidAt(b - 1) == 99 && (bidAtoMinusX == 22 || bidAtoMinusX == 23 || bidAtoMinusX == 32 || bidAtoMinusX == 33)) {
            applyOpcode(b, 1813);
            return true;
        }
        if ((getScore(b - 2) == 1813) && bidCodec.levelOf(bidAtoMinusZ) == 2 && handAnalyzer.bidAt(b - 1) == 99) {
            if (bidAtoMinusX == 99) {
                applyOpcode(b, 1814);
                return true;
            }
            if (bidAtoMinusX == 24 || bidAtoMinusX == 34) {
                applyOpcode(b, 1815);
                return true;
            }
            if (bidAtoMinusX == 23) {
                applyOpcode(b, 1816);
                return true;
            }
            if ((bidAtoMinusZ == 22 && bidAtoMinusX == 32) || (bidAtoMinusZ == 23 && bidAtoMinusX == 33)) {
                applyOpcode(b, 1817);
                return true;
            }
            if ((bidAtoMinusZ == 22 && bidAtoMinusX == 42) || (bidAtoMinusZ == 23 && bidAtoMinusX == 43)) {
                applyOpcode(b, 1819);
                return true;
            }
            if (bidCodec.isSuitBid(bidAtoMinusX) && bidCodec.levelOf(bidAtoMinusX) == 3) {
                applyOpcode(b, 1818);
                return true;
            }
        }

        if ((getScore(b - 2) == 1820) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if (bidAtoMinusX == 24) {
                applyOpcode(b, 1821);
                return true;
            }
            if (bidCodec.isSuitBid(bidAtoMinusZ) && bidCodec.levelOf(bidAtoMinusX) == 3) {
                applyOpcode(b, 1822);
                return true;
            }
        }

        if ((getScore(b - 2) == 1821) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if (bidAtoMinusX == 34) {
                applyOpcode(b, 1823);
                return true;
            }
            if (BidCodec.isSuitBid(bidAtoMinusX) && BidCodec.levelOf(bidAtoMinusX) == 3) {
                applyOpcode(b, 1824);
                return true;
            }
        }

        if ((getScore(b - 2) == 1822) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if (bidAtoMinusX == 34) {
                applyOpcode(b, 1823);
                return true;
            } 
            if (bidCodec.isSuitBid(bidAtoMinusX) && bidCodec.suitOf(bidAtoMinusX) == bidCodec.suitOf(bidAtoMinusZ)) {
                applyOpcode(b, 1825);
                return true;
            }
            if (bidCodec.isSuitBid(bidAtoMinusX) && bidCodec.suitOf(bidAtoMinusX) != bidCodec.suitOf(bidAtoMinusZ)) {
                if (BidCodec.jumpOver(bidAtoMinusZ, bidAtoMinusX) == 0) {
                    applyOpcode(b, 1824);
                    return true;
                } else if (BidCodec.jumpOver(bidAtoMinusZ, bidAtoMinusX) == 1) {
                    applyOpcode(b, 1826);
                    return true;
                }
            }
        }

        if ((getScore(b - 2) == 1842) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if ((BidCodec.isSuitBid(bidAtoMinusX) && BidCodec.levelOf(bidAtoMinusZ) == 2) || (BidCodec.isMajorSuit(BidCodec.suitOf(bidAtoMinusX)) && BidCodec.levelOf(bidAtoMinusZ) <= 4)) {
                applyOpcode(b, 1843);
                return true;
            }
        }

        if ((getScore(b - 2) == 1843) && (handAnalyzer.hasBidAt(b - 1) == false) && handAnalyzer.bidAt(b - 2) == 21) {
           byte c = bidCodec.suitOf(bidAtoMinusX);
            if (BidCodec.isMajorSuit(c) && BidCodec.levelOf(bidAtoMinusZ) <= 3) {
                applyOpcode(b, 1844);
                return true;
            }
        }

        if (getScore(b - 2) == 2204 && bidAtoMinusX == 20 || getScore(b - 2) == 2208 && bidAtoMinusX == 20) {
            applyOpcode(b, 2801);
            return true;
        }

        if (getScore(b - 2) == 2801 && handAnalyzer.bidAt(b - 1) == 99) {
            applyOpcode(b, 2802);
            return true;
        }

        if (getScore(b - 2) == 2802) {
            if (rules.bidAt(b - 2) == 21 && (GameUtils.containsByte(rules.bidAt(b), new byte[] {}) == true)) {
                applyOpcode(b, 2803);
                return true;
            } else if ((GameUtils.containsByte(rules.bidAt(b - 2), new byte[] {}) == true) && rules.bidAt(b) == 24) {
                applyOpcode(b, 2804);
                return true;
            }
        }

        if (getScore(b - 2) == 2204 && bidAtoMinusX == 21) {
            applyOpcode(b, 2805);
            return true;
        }

        if (getScore(b - 2) == 2805 && handAnalyzer.bidAt(b - 1) == 99) {
            applyOpcode(b, 2806);
            return true;
        }

        if (getScore(b - 2) == 2648) {
            if (handAnalyzer.bidAt(b - 1) == 99) {
                int difCo = BidCodec.jumpOver(rules.bidAt(b - 2), rules.bidAt(b));
                if (difCo > 0 && difCo <= 6) {
                    applyOpcode(b, 2813);
                    return true;
                }
            }
        }

        if (getCount(partner) == 4 && handAnalyzer.hasBidAt(b - 1) == false) {
            if (getScore(b - 2) == 607) {
                if (handAnalyzer.bidAt((b - 2)) == 14) {
                    if (BidCodec.isNaturalBid(rules.bidAt(b - 6)) && (BidCodec.isArtificialBid(rules.bidAt(b - 4))) && BidCodec.isNaturalBid(rules.bidAt(b)) && !rules.isSameSide(b - 6, b)) {
                        if (BidCodec.levelOf(rules.bidAt(b)) == 2) {
                            applyOpcode(b, 3801);
                            return true;
                        }
                        else if (BidCodec.levelOf(rules.bidAt(b)) == 3) {
                            applyOpcode(b, 3752);
                            return true;
                        }
                        
                    }
                }
            }
        }
        
        if (getScore(b - 2) == 3801 && handAnalyzer.hasBidAt(b - 1) == false) {
            byte sAtoMinusX = bidCodec.suitOf(handAnalyzer.bidAt(b - 6));
            
            if (bidAtoMinusX == 21) {
                applyOpcode(b, 3802);
                return true;
            }
            
            else if (bidAtoMinusX == 24) {
                applyOpcode(b, 3805);
                return true;
            }
            
            else if (bidAtoMinusX == 34) {
                applyOpcode(b, 3806);
                return true;
            }
            
            else if (bidAtoMinusX == bidCodec.makeBid(2,sAtoMinusX)) {
                applyOpcode(b, 3803);
                return true;
            }
            
            else if (bidAtoMinusX == bidCodec.makeBid(3,sAtoMinusX)) {
                applyOpcode(b, 3804);
                return true;
            }
            
            else if (sAtoMinusX == 3 && bidAtoMinusX == 22) {
                applyOpcode(b, 3807);
                return true;
            }
            
            else if (sAtoMinusX == 2 && bidAtoMinusX == 23) {
                applyOpcode(b, 3808);
                return true;
            }        
        }
        if (getScore(b - 2) == 3807 && handAnalyzer.hasBidAt(b - 1) == false) {
            if (bidAtoMinusX == 23) {
                applyOpcode(b, 3809);
                return true;
            }
            
            else if (bidAtoMinusX == 33) {
                applyOpcode(b, 3810);
                return true;
            }
            else if (bidAtoMinusX == 34) {
                applyOpcode(b, 3811);
                return true;
            }
            
        }

        if (((GameUtils.containsInt(getScore(b - 1), new int[] {}) == true) && (rules.isSameSide(b - 1, b) == true) && BidCodec.isMajorSuit(suitAtoCurrentBid))) {
            if (getMinTricks(BidCodec.partnerOf(partner), suitAtoCurrentBid) >= 2) {
            applyOpcode(b, 10112);
                return true;
        }}

       if ((BidCodec.isSuitBid(bidAtoMinusX)) && BidCodec.levelOf(bidAtoMinusX) >= 2 && rules.isFirstToBid (partner, b, true) == true && rules.hasBidBefore(BidCodec.partnershipOf(partner), b) == false && canShowSuit(partner,  BidCodec.suitOf(bidAtoMinusX), b) && !matchesLevel(partner, 751) && !matchesLevel(partner, 781)) {                
            if (GameUtils.containsInt(playerCodes[BidCodec.partnershipOf(partner)], new int[] {})) {
            applyOpcode(b, 781);
            }
            else {
                applyOpcode(b, 751);               
                }
            return true;
        }


        if (bidAtoMinusX == 40) {
            if ((getScore(b - 2) == 802) && (handAnalyzer.bidAt(b - 2) == 22 || handAnalyzer.bidAt(b - 2) == 23)) {
                applyOpcode(b, 820);
                return true;
            } else if (getScore(b - 2) == 753) {
                applyOpcode(b, 820);
                return true;
            }
        }

        if ((getScore(b - 2) == 820) && (bidAtoMinusX >= 41 && bidAtoMinusX <= 44)) {
            applyOpcode(b, 821);
            return true;
        }

        if (bidAtoMinusX == 50 && getScore(b - 2) == 821) {
            applyOpcode(b, 822);
            return true;
        }

        if ((getScore(b - 2) == 822) && (bidAtoMinusX >= 51 && bidAtoMinusX <= 54)) {
            applyOpcode(b, 823);
            return true;
        }

        if (
                (((GameUtils.containsInt(getScore(b - 2), new int[] {}) == true) || GameUtils.containsInt(getScore(b - 2), codesO) == true)
                && GameUtils.containsByte(bidAtoMinusX, new byte[] {}))) {
            applyOpcode(b, 902);
            return true;
        }
        if (
                getCount(partner) == 1 && (getScore(b - 2) == 221)
                && (rules.matchesCalls(b - 1, (byte) 99, (byte) 24)) == true
                && BidCodec.nameOf(bidAtoMinusX).matches("")) {
            applyOpcode(b, 902);
            return true;
        }
        if ((GameUtils.containsInt(getScore(b - 2), new int[] {}) == true) && (bidAtoMinusX == 54)) {
            applyOpcode(b, 862);
            return true;
        }
        if (((bidAtoMinusX == 44) && (GameUtils.containsInt(getScore(b - 2), codesO) == false && (GameUtils.containsInt(getScore(b - 2), codesP) == false && !matchesLevel(partner, 820) && !matchesLevel(BidCodec.partnerOf(partner), 820))))) {
            applyOpcode(b, 814);
            return true;
        }
        if (getScore(b - 2) == 814) {
            if (rules.hasBidAt(b - 1) && (GameUtils.containsByte(rules.bidAt(b), new byte[] {})) == true) {
                applyOpcode(b, 816);
                return true;
            } else if (bidCodec.levelOf(bidAtoMinusX) == 5) {
                applyOpcode(b, 815);
                return true;
            }
        }
        if (((bidAtoMinusX == 54))
                && ((GameUtils.containsInt(getScore(b - 2), codesO) == false)
                && (getScore(b - 4) == 814 || pickSuitQuick(partner, true) != -1
                || !matchesLevel(partner, 203) && !matchesLevel(partner, 204) && !matchesLevel(bidCodec.partnerOf(partner), 203) && !matchesLevel(bidCodec.partnerOf(partner), 204) && !matchesLevel(partner, 820) && !matchesLevel(bidCodec.partnerOf(partner), 820)))
                && ((GameUtils.containsInt(getScore(b - 2), new int[] {}) == false))) {
            applyOpcode(b, 817);
            return true;
        }
        if (getScore(b - 2) == 817) {
            if (rules.hasBidAt(b - 1) && (GameUtils.containsByte(rules.bidAt(b), new byte[] {})) == true) {
                applyOpcode(b, 819);
                return true;
            } else if (bidCodec.levelOf(bidAtoMinusX) == 6) {
                applyOpcode(b, 818);
                return true;
            }
        }
        if (((getScore(b - 2) == 815) || (getScore(b - 2) == 818)) && (BidCodec.isSuitBid(rules.bidAt(b)))) {
            applyOpcode(b, 909);
            return true;
        }
        return false;
    }
        


	// Replays the calls up to start on a fresh client and checks that it scores 814 at the codec's position.
	private boolean matchesCode814(byte start) {
	    // Only starts from -1 through 51 are accepted; anything else returns false before the
	    // codec is touched.
	    if (start < -1 || start > 51) return false;
	
	    // The copy of the auction is cut back call by call until its last index is no greater than start.
	    BidCodec bidCodec = new BidCodec();
	    this.rules.copyTo(bidCodec);
	    while (bidCodec.lastIndex() > start) bidCodec.undoCall();
		
		// Without call 44 at this point the replay is abandoned.
		if (bidCodec.bidAt(bidCodec.lastIndex()) != 44) {
			return false;
		}
		
		// The seat that made the 44 becomes the seat of the replay client.
		byte seatValue = bidCodec.seatAt(bidCodec.lastIndex());
		ClientBase client = new ClientBase(seatValue);
		client.rules = bidCodec;
		client.setLevels(this.getCount((byte) 0), this.getCount((byte) 1));
		client.reset();
		client.update();
		// The seat is assigned only after reset() and update(), so the replay scores with
		// seatValue.
		client.seat = seatValue;
		client.scanErrors();
		if (client.getScore(bidCodec.lastIndex()) != 814) {
			return false;
		}
		return true;
	}

	/**
	 * True only when the card at index is 40 and the score two places earlier is one of
	 * scoreCodes.
	 */
	private boolean isInList(byte index) {
		byte code = this.rules.bidAt(index);
		int score = this.getScore(index - 2);
		if (code != 40) return false;
		return GameUtils.containsInt(score, scoreCodes);
	}

	// Same replay as matchesCode814, for call 40 and score 820.
	private boolean matchesCode820(byte start) {
		if (start < -1 || start > 51) return false;

		BidCodec bidCodec = new BidCodec();
		this.rules.copyTo(bidCodec);
		while (bidCodec.lastIndex() > start) bidCodec.undoCall();
		
		if (bidCodec.bidAt(bidCodec.lastIndex()) != 40) {
			return false;
		}
		
		byte seatValue = bidCodec.seatAt(bidCodec.lastIndex());
		ClientBase client = new ClientBase(seatValue);
		client.rules = bidCodec;
		client.setLevels(this.getCount((byte) 0), this.getCount((byte) 1));
		client.reset();
		client.update();
		client.seat = seatValue;
		client.scanErrors();
		if (client.getScore(bidCodec.lastIndex()) != 820) {
			return false;
		}
		return true;
	}

	// Looks back in steps of four for an earlier card of the same suit that passes isStopper.
	private boolean hasMatchingEarlierCard(byte start) {
		if (start < -1 || start > this.rules.lastIndex()) return false;
		if ((this.rules.bidAt(start) < 0)) return false;
		if (matchPattern3(start)) return false;
		
		int rankIndex = -1;
		// Starts four back and steps by four while i is not negative; from start 13 it checks 9, 5
		// and 1.
		byte i = (byte) (start - 4);
		while (i >= 0) {
			rankIndex = getScore(i);
			byte card = this.rules.bidAt(i);
			if (isStopper(rankIndex, card) && BidCodec.suitOf(this.rules.bidAt(start)) == BidCodec.suitOf(this.rules.bidAt(i))) return true;
			i = (byte) (i - 4);
		}
		return false;
	}

	// Picks a call from the rule of the previous call and the hand; -1 when no case applies.
	private byte chooseAction(byte index) {
		byte seatPosition = this.rules.handOf(index);
		byte i;
		// The rule read here is kept in i and tested by every branch below.
		if ((i = this.rules.bidAt(index - 1)) == 97) {
			byte longestSuit = this.rules.suitByRank(seatPosition, 1);
			// The longest suit qualifies with {5,1}; the second suit needs {6,1}.
			if (this.rules.hasSuitQuality(seatPosition, longestSuit, new int[]{5,1})) return lookupCard(0, longestSuit);
			byte secondSuit = this.rules.suitByRank(seatPosition, 2);
			if (this.rules.hasSuitQuality(seatPosition, secondSuit, new int[]{6,1})) return lookupCard(0, secondSuit);
		} else if (i == 20) {
			if (this.rules.suitLength(seatPosition, (byte) 0) >= 6 && this.rules.hasHonors(seatPosition, (byte) 0, BidCodec.HONORS, 3)) {
				return 99;
			}
			if (this.rules.suitLength(seatPosition, (byte) 2) >= 5 && this.rules.hasHonors(seatPosition, (byte) 2, BidCodec.HONORS, 3) && biddingLevel >= 8) {
				return 22;
			} 
			if (this.rules.suitLength(seatPosition, (byte) 3) >= 5 && this.rules.hasHonors(seatPosition, (byte) 3, BidCodec.HONORS, 3) && biddingLevel >= 8) {
				return 23;
			} 
			if (this.rules.isBalanced(seatPosition, false) && biddingLevel >= 11) {
				return 24;
			}
			// This note is set only when rule 20 finds no other case.
			setNote("Waiting.");
			return 21;
		} else if (i == 21) {
			if (this.rules.suitLength(seatPosition, (byte) 2) >= 4 && this.rules.hasHonors(seatPosition, (byte) 2, "AKQJ", 2) && biddingLevel >= 10) {
				return 32;
			} 
			if (this.rules.suitLength(seatPosition, (byte) 3) >= 4 && this.rules.hasHonors(seatPosition, (byte) 3, "AKQJ", 2) && biddingLevel >= 10) {
				return 33;
			} 
			// Needs seven cards in suit 0 and at most two in each of suits 2 and 3.
			if (this.rules.suitLength(seatPosition, (byte) 0) >= 7 && this.rules.hasHonors(seatPosition, (byte) 3, "AKQJ", 3) && 
				(this.rules.suitLength(seatPosition, (byte) 2) <= 2 & this.rules.suitLength(seatPosition, (byte) 3) <= 2)) {
				return 30;
			} 
			if (this.rules.suitLength(seatPosition, (byte) 1) >= 6 && this.rules.hasHonors(seatPosition, (byte) 1, BidCodec.HONORS, 3)) {
				return 99;
			}
			if (this.rules.suitLength(seatPosition, (byte) 0) >= 6 && this.rules.suitLength(seatPosition, (byte) 1) >= 6) {
				return 24;
			}
			// Rule 21 always returns here when no earlier case matches.
			return BidCodec.makeBid(2, this.rules.longerSuit(this.seat, (byte) 2, (byte) 3));
		} else if (i == 22) {
			// && binds tighter than ||, so either the first pair or the whole three-part test
			// suffices.
			if (this.rules.suitLength(seatPosition, (byte) 2) >= 3 && biddingLevel >= 10 ||
				this.rules.suitLength(seatPosition, (byte) 0) >= 3 && this.rules.suitLength(seatPosition, (byte) 1) >= 3 && this.rules.suitLength(seatPosition, 'H') < 2) {
				return 24;
			} else if (this.rules.hasSuitQuality(seatPosition, (byte) 2, 3, 2, 4, 0) && biddingLevel >= 7) {
				return 32;
			} else if (this.rules.suitLength(seatPosition, (byte) 3) >= 6) {
				return 23;
			}
		} else if (i == 23) {
			if (this.rules.suitLength(seatPosition, (byte) 3) >= 3 && biddingLevel >= 10 ||
				this.rules.suitLength(seatPosition, (byte) 0) >= 3 && this.rules.suitLength(seatPosition, (byte) 1) >= 3 && this.rules.suitLength(seat, 'S') < 2) {
				return 24;
			} else if (this.rules.hasSuitQuality(seatPosition, (byte) 3, 3, 2, 4, 0) && biddingLevel >= 7) {
				return 33;
			} 
		} else if (i == 24) {
			// Equal lengths fall to rankSum, and a further tie gives 30.
			if (this.rules.suitLength(seatPosition, (byte) 0) > this.rules.suitLength(seatPosition, (byte) 1)) return 30;
			if (this.rules.suitLength(seatPosition, (byte) 0) < this.rules.suitLength(seatPosition, (byte) 1)) return 31;
			if (this.rules.pointsIn(seatPosition, new byte[]{1}) > this.rules.pointsIn(seatPosition, new byte[]{0})) return 31;
			return 30;
		}
		// Rules 97, 22 and 23 can reach here, as can any other rule.
		return -1;
	}



	/**
	 * Stores an opcode for the call at bidIndex, then narrows that caller's hand: point ranges
	 * through setRange and per-strain length bounds through setBounds. Throughout, -1 leaves that
	 * end of a range or bound open. An index outside scores is ignored, with no state touched.
	 */
	private void applyOpcode(int bidIndex, int opcode) {
        final BidCodec analyzer = rules;
		if (bidIndex < 0) return;
		if (bidIndex >= scores.length) return;

		// Alerts are cleared before recordAlerts, so a second opcode applied to the same index
		// replaces the earlier alerts instead of adding to them.
		((java.util.Map) alerts.get(bidIndex)).clear();

		scores[bidIndex] = opcode;

		recordPoints(bidIndex);
		recordAlerts(bidIndex);

		// The (byte) cast means indexes above 127 wrap to negative values before they reach the
		// analyzer.
		byte partnerCall = rules.seatAt((byte) bidIndex);

		byte callSuit = rules.seatAt((byte) bidIndex);
		byte callSide = BidCodec.suitOf(callSuit);
		byte bidCode = rules.bidAt(bidIndex);
		byte callStrain = BidCodec.suitOf(bidCode);
		byte prevBidCode = rules.bidAt(bidIndex - 2);
		byte prevCallStrain = BidCodec.suitOf(prevBidCode);
		int prevOpcode = 0;
		int prevOpcode2 = 0;

		if (opcode == 101 && levels[BidCodec.partnershipOf(callSuit)] == 3) {
			setPointBounds(callSuit, -1, 10);
		}

		// opcode-specific constraints; a break skips the trailing checks of this block
		rules: {
			if (opcode == 315) {
				if (bidCode == 14) {
					if (!rules.isPassAt(bidIndex - 1)) {
						if (prevBidCode == 10) {
							setTrickBounds(callSuit, (byte) 0, -1, 4);
							setTrickBounds(callSuit, (byte) 1, -1, 3);
							setTrickBounds(callSuit, (byte) 2, -1, 3);
							setTrickBounds(callSuit, (byte) 3, -1, 3);
						} else {
							setTrickBounds(callSuit, (byte) 1, -1, 4);
							setTrickBounds(callSuit, (byte) 2, -1, 3);
							setTrickBounds(callSuit, (byte) 3, -1, 3);
						}
					} else {
						byte prevCallStrain2 = BidCodec.suitOf(rules.bidAt(bidIndex - 1));
						if (rules.bidAt(bidIndex - 2) == 10) {
							setTrickBounds(callSuit, (byte) 0, prevCallStrain2 == 0 ? 2 : -1, 4);
							setTrickBounds(callSuit, (byte) 1, prevCallStrain2 == 1 ? 2 : -1, 3);
							setTrickBounds(callSuit, (byte) 2, prevCallStrain2 == 2 ? 2 : -1, 3);
							setTrickBounds(callSuit, (byte) 3, prevCallStrain2 == 3 ? 2 : -1, 3);
						} else {
							setTrickBounds(callSuit, (byte) 1, prevCallStrain2 == 1 ? 2 : -1, 4);
							setTrickBounds(callSuit, (byte) 2, prevCallStrain2 == 2 ? 2 : -1, 3);
							setTrickBounds(callSuit, (byte) 3, prevCallStrain2 == 3 ? 2 : -1, 3);
						}
					}
				} else if (bidCode == 24) {
					setTrickBounds(callSuit, (byte) 0, 2, 5);
					setTrickBounds(callSuit, (byte) 1, 2, 5);
					setTrickBounds(callSuit, (byte) 2, 2, 3);
					setTrickBounds(callSuit, (byte) 3, 2, 3);
				} else if (bidCode == 34) {
					setTrickBounds(callSuit, (byte) 0, 2, 5);
					setTrickBounds(callSuit, (byte) 1, 2, 5);
					setTrickBounds(callSuit, (byte) 2, 2, 3);
					setTrickBounds(callSuit, (byte) 3, 2, 3);
				}
			} else if (opcode == 321) {
				if (bidCode == 14) {
					if (!rules.isPassAt(bidIndex - 1)) {
						if (prevBidCode == 12) {
							setTrickBounds(callSuit, (byte) 2, -1, 2);
							setTrickBounds(callSuit, (byte) 3, -1, 3);
						} else {
							setTrickBounds(callSuit, (byte) 2, -1, 3);
							setTrickBounds(callSuit, (byte) 3, -1, 2);
						}
					} else {
						byte prevCallStrain2 = BidCodec.suitOf(rules.bidAt(bidIndex - 1));
						if (rules.bidAt(bidIndex - 2) == 12) {
							setTrickBounds(callSuit, (byte) 2, prevCallStrain2 == 2 ? 2 : -1, 2);
							setTrickBounds(callSuit, (byte) 3, prevCallStrain2 == 3 ? 2 : -1, 3);
						} else {
							setTrickBounds(callSuit, (byte) 2, prevCallStrain2 == 2 ? 2 : -1, 3);
							setTrickBounds(callSuit, (byte) 3, prevCallStrain2 == 3 ? 2 : -1, 2);
						}
					}
				} else if (bidCode == 34) {
					if (prevBidCode == 12) {
						setTrickBounds(callSuit, (byte) 0, 2, 5);
						setTrickBounds(callSuit, (byte) 1, 2, 5);
						setTrickBounds(callSuit, (byte) 2, 2, 3);
						setTrickBounds(callSuit, (byte) 3, 2, 3);
					} else {
						setTrickBounds(callSuit, (byte) 0, 2, 5);
						setTrickBounds(callSuit, (byte) 1, 2, 5);
						setTrickBounds(callSuit, (byte) 2, 2, 3);
						setTrickBounds(callSuit, (byte) 3, 2, 3);
					}
				}
			} else if (opcode == 3301) {
				setTrickBounds(callSuit, BidCodec.suitOf(rules.bidAt(bidIndex - 2)), -1, 3);
			} else if (opcode == 415) {
				// Leaving here skips both the per-opcode bounds and the two shared checks at the
				// end of the block.
				if (!BidCodec.isSuitCall(prevBidCode)) break rules;
				if (!rules.isPassAt(bidIndex - 1)) {
					if (compareSuits(rules.bidAt(bidIndex - 2), bidCode) == 0) {
						setPointBounds(callSuit, 19, 21);
					} else if (compareSuits(rules.bidAt(bidIndex - 2), bidCode) == 1) {
						setPointBounds(callSuit, 21, 22);
					}
				} else {
					if (compareSuits(rules.bidAt(bidIndex - 1), bidCode) == 0) {
						setPointBounds(callSuit, 19, 21);
					} else if (compareSuits(rules.bidAt(bidIndex - 1), bidCode) == 1) {
						setPointBounds(callSuit, 21, 22);
					}
				}
			} else if (opcode == 617) {
				if (BidCodec.suitOf(rules.bidAt(bidIndex - 2)) == 2) {
					setTrickBounds(callSuit, (byte) 2, -1, 2);
				} else if (BidCodec.suitOf(rules.bidAt(bidIndex - 2)) == 3) {
					setTrickBounds(callSuit, (byte) 3, -1, 2);
				}
			} else if (opcode == 608) {
				if (BidCodec.isSuit(BidCodec.suitOf(rules.bidAt(bidIndex)))) {
					if (BidCodec.isSuit(BidCodec.suitOf(rules.bidAt(bidIndex - 2)))) {
						setTrickBounds(callSuit, BidCodec.suitOf(rules.bidAt(bidIndex - 2)), -1, 3);
					}
				}
			} else if (opcode == 606) {
				if (bidCode == 20) {
					if (rules.bidAt(bidIndex - 4) == 11) {
						setTrickBounds(callSuit, (byte) 1, 4, -1);
					}
				}
			} else if (opcode == 607) {
				if (BidCodec.isSuit(prevCallStrain)) {
					setTrickBounds(callSuit, prevCallStrain, -1, 3);
				}
				if (bidCode == 24) {
					if (prevBidCode == 22) {
						if (rules.bidAt(bidIndex - 4) == 13) {
							setTrickBounds(callSuit, (byte) 2, -1, 2);
							setTrickBounds(callSuit, (byte) 3, -1, 5);
						}
					}
				}
				if (bidCode == 14) {
					if (prevBidCode == 12) {
						setTrickBounds(callSuit, (byte) 3, -1, 3);
					}
					if (prevBidCode == 11) {
						setTrickBounds(callSuit, (byte) 2, -1, 3);
						setTrickBounds(callSuit, (byte) 3, -1, 3);
					}
				}
			} else if (opcode == 621) {
				setTrickBounds(callSuit, BidCodec.suitOf(rules.bidAt(bidIndex - 4)), 6, -1);
			} else if (opcode == 626) {
				if (BidCodec.isSuit(prevCallStrain)) {
					setTrickBounds(callSuit, prevCallStrain, -1, 2);
				}
			} else if (opcode == 2629) {
				setTrickBounds(callSuit, BidCodec.suitOf(rules.bidAt(bidIndex - 4)), -1, 5);
			} else if (opcode == 10104) {
				if (analyzer.matchesPair(bidIndex - 1, (byte) 11, (byte) 10)) {
					byte s = rules.strainAt(bidIndex);
					setTrickBounds(callSuit, s, 4, -1);
					setTrickBounds(callSuit, BidCodec.partnerOf(s), -1, 3);
				}
			} else if (opcode == 10105) {
				if (BidCodec.isSuit(prevCallStrain)) {
					if (getMinTricks(callSide, prevCallStrain) >= 5) {
						setTrickBounds(callSuit, prevCallStrain, -1, 2);
					}
				}
			} else if (opcode == 10112) {
				if (getMinTricks(BidCodec.suitOf(callSuit), prevCallStrain) >= 5) {
					setTrickBounds(callSuit, prevCallStrain, 3, -1);
				} else if (getMinTricks(BidCodec.suitOf(callSuit), prevCallStrain) >= 4) {
					setTrickBounds(callSuit, prevCallStrain, 4, -1);
				} else if (getMinTricks(BidCodec.suitOf(callSuit), prevCallStrain) >= 2) {
					setTrickBounds(callSuit, prevCallStrain, 5, -1);
				}

				if (analyzer.hasNote(callSuit)) {
					setPointBounds(callSuit, 11, -1);
				}
			} else if (opcode == 10114) {
				// The range floor is 25 minus minLevel. A minLevel of 12 gives at least 13.
				setPointBounds(callSuit, 25 - minLevel(BidCodec.suitOf(callSuit)), -1);
			} else if (opcode == 702) {
				setTrickBounds(callSuit, prevCallStrain, -1, 3);
				byte earlierSuit;
				if (BidCodec.isSuit(earlierSuit = rules.strainAt(bidIndex - 6))
						&& getMinTricks(BidCodec.suitOf(callSuit), earlierSuit) >= 5) {
					setTrickBounds(callSuit, earlierSuit, -1, 1);
					setTrickBounds(callSuit, callStrain, 6, -1);
				}
			} else if (opcode == 10224) {
				if (BidCodec.isSuit(prevCallStrain)) {
					// The cap is 8 minus the caller's holding minus 1. A holding of 5 gives a cap
					// of 2. A holding of 7 or more would make the cap zero or negative, so the end
					// is left open with -1 instead.
					setTrickBounds(callSuit, prevCallStrain, -1, 8 - getMinTricks(callSide, prevCallStrain) - 1 >= 0 ? 8 - getMinTricks(callSide, prevCallStrain) - 1 : -1);
				}
			} else if (opcode == 703) {
				if (rules.sameStrainAt(bidIndex - 2, bidIndex)) {
					setTrickBounds(callSuit, callStrain, 4, -1);
				} else if (rules.sameStrainAt(bidIndex - 6, bidIndex)) {
					if (BidCodec.isSuit(callStrain)) {
						setTrickBounds(callSuit, callStrain, 2, -1);
					} else if (GameUtils.isInRange(getMinTricks(BidCodec.suitOf(callSuit), callStrain), 2, 7)) {
						// This sets a minimum that tops the pair up to 7. A holding of 4 gives a
						// minimum of 3.
						setTrickBounds(callSuit, callStrain, 7 - getMinTricks(BidCodec.suitOf(callSuit), callStrain), -1);
					} else {
						setTrickBounds(callSuit, callStrain, 5, -1);
					}
				}
			} else if (opcode == 706) {
				if (callStrain == BidCodec.suitOf(rules.bidAt(bidIndex - 6)) && BidCodec.isSuit(callStrain)) {
					setTrickBounds(callSuit, callStrain, 4, -1);
				} else {
					// The minimum is 8 minus the holding, but never below 2. A holding of 5 gives
					// 3, and a holding of 7 gives 2.
					setTrickBounds(callSuit, callStrain, Math.max(2, 8 - getMinTricks(BidCodec.suitOf(callSuit), callStrain)), -1);
				}
			} else if (opcode == 725) {
				byte p3 = rules.strainAt(bidIndex - 4);
				setTrickBounds(callSuit, p3, -1, 4);
			} else if (opcode == 712) {
				setTrickBounds(callSuit, prevCallStrain, -1, 3);
			} else if (opcode == 713) {
				for (byte b : rules.suitsBid(bidIndex, (byte) 0).toArray(new Byte[0])) {
					setTrickBounds(callSuit, b, 1, -1);
				}

				byte p5 = rules.strainAt(bidIndex - 2);
				if (BidCodec.isSuit(p5)) {
					setTrickBounds(callSuit, p5, -1, 3);
				}

				byte p4 = rules.strainAt(bidIndex - 6);
				if (BidCodec.isSuit(p4)) {
					setTrickBounds(callSuit, p4, -1, 2);
				}
			} else if (opcode == 721) {
				setTrickBounds(callSuit, BidCodec.suitOf(rules.bidAt(bidIndex - 2)), -1, 2);
			} else if (opcode == 1308) {
				if (bidCode == 22) {
					if (prevBidCode == 13) {
						setTrickBounds(callSuit, (byte) 2, 5, -1);
					}
				}
			} else if (opcode == 1309) {
				setTrickBounds(callSuit, prevCallStrain, -1, 3);
			} else if (opcode == 1305) {
				setTrickBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 1304) {
				setTrickBounds(callSuit, prevCallStrain, 4, -1);
			} else if (GameUtils.containsInt(opcode, 1604, 1613, 1611, 1612) && bidCount(callSuit) == 2) {
				byte strain = BidCodec.suitOf(rules.bidAt(bidIndex - 4));
				setTrickBounds(callSuit, strain, 5, -1);
			} else if (opcode == 806) {
				if (prevBidCode == 22) {
					setTrickBounds(callSuit, (byte) 2, -1, 3);
					setTrickBounds(callSuit, (byte) 3, 4, -1);
				} else if (prevBidCode == 23) {
					setTrickBounds(callSuit, (byte) 2, 4, -1);
					setTrickBounds(callSuit, (byte) 3, -1, 3);
				}
			} else if (opcode == 809) {
				if (bidCode == 24) {
					setTrickBounds(BidCodec.suitOf(callSuit), BidCodec.partnerOf(BidCodec.suitOf(rules.bidAt(bidIndex - 2))), -1, 5);
				}
			} else if (opcode == 813) {
				setTrickBounds(callSuit, prevCallStrain, -1, 5);
			} else if (getScore(bidIndex - 2) == 813 && rules.matchesPair(bidIndex, (byte) 99, (byte) 99)) {
				setTrickBounds(callSuit, rules.strainAt(bidIndex - 4), -1, 3);
			} else if (opcode == 863) {
				LinkedList<Byte> l3 = rules.suitsBid(bidIndex - 1, (byte) 0);
				// The list needs at least two entries. With fewer, get(1) throws
				// IndexOutOfBoundsException.
				setTrickBounds(callSuit, l3.get(0), 5, -1);
				setTrickBounds(callSuit, l3.get(1), 5, -1);
			} else if (GameUtils.containsInt(opcode, new int[]{1803, 1809})) {
				setTrickBounds(callSuit, BidCodec.partnerOf(BidCodec.suitOf(rules.bidAt(bidIndex - 2))), 4, -1);
			} else if (GameUtils.containsInt(opcode, new int[]{1805, 1807, 1810})) {
				if (BidCodec.isForcing(prevBidCode)) {
					setTrickBounds(callSuit, prevCallStrain, -1, 3);
					setTrickBounds(callSuit, BidCodec.partnerOf(prevCallStrain), 4, -1);
				}
			} else if (opcode == 1811) {
				setTrickBounds(callSuit, prevCallStrain, 4, -1);
				markSuitSeen(bidIndex);
			} else if (opcode == 1826) {
				setTrickBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 1701) {
				if (BidCodec.isForcing(prevBidCode)) {
					setTrickBounds(callSuit, prevCallStrain, -1, 2);
				}
			} else if (opcode == 1838) {
				setTrickBounds(callSuit, prevCallStrain, -1, 5);
			} else if (opcode == 1840) {
				setTrickBounds(callSuit, prevCallStrain, -1, 5);
			} else if (opcode == 751) {
				if (BidCodec.levelOf(bidCode) >= 3) {
					setPointBounds(callSuit, 9, -1);
				}
			} else if (opcode == 2651) {
				setTrickBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 2652 || opcode == 2653) {
				setTrickBounds(callSuit, prevCallStrain, 2, 3);
			} else if (opcode == 2654) {
				setTrickBounds(callSuit, prevCallStrain, 0, 1);
			} else if (opcode == 2663) {
				// Every strain from 3 down to 0 is bounded. The previous strain gets at least 4,
				// and each other strain gets 0 to 3.
				for (byte i = 3; i >= 0; i--) {
					if (i == prevCallStrain) {
						setTrickBounds(callSuit, i, 4, -1);
					} else {
						setTrickBounds(callSuit, i, 0, 3);
					}
				}
			} else if (opcode == 2666) {
				setTrickBounds(callSuit, prevCallStrain, 2, -1);
			} else if (opcode == 3608) {
				// && binds tighter than ||. The test therefore reads as strain 1, or strain 0
				// after prevBidCode 13.
				if (callStrain == 1 || callStrain == 0 && prevBidCode == 13) {
					setTrickBounds(callSuit, callStrain, 3, -1);
				}
				setTrickBounds(callSuit, BidCodec.suitOf(rules.bidAt(bidIndex - 4)), -1, 5);
			} else if (opcode == 2318) {
				setTrickBounds(callSuit, prevCallStrain, -1, 3);
			} else if (opcode == 2316) {
				setTrickBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 2317) {
				setTrickBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 2319) {
				setTrickBounds(callSuit, prevCallStrain, -1, 2);
			} else if (opcode == 2622) {
				setTrickBounds(callSuit, prevCallStrain, -1, 3);
				setTrickBounds(callSuit, BidCodec.suitOf(rules.bidAt(bidIndex - 4)), -1, 5);
			} else if (opcode == 2804) {
				setTrickBounds(callSuit, prevCallStrain, -1, 3);
				setTrickBounds(callSuit, BidCodec.partnerOf(prevCallStrain), 4, 4);
			} else if (opcode == 510) {
				if (bidCode == 14 && analyzer.hasDouble((byte) (bidIndex - 1))) {
					setValue(callSuit, 12);
				}
			} else if (opcode == 531) {
				byte q1 = BidCodec.suitOf(rules.bidAt((byte) (bidIndex - 1)));
				// The strain of the preceding call gets 0 to 1. Every other strain gets 4 to 5 if
				// isSuit holds for it, otherwise 3 to 5.
				for (byte i = 0; i <= 3; i++) {
					if (i == q1) {
						setTrickBounds(callSuit, i, 0, 1);
					} else {
						if (BidCodec.isSuit(i)) {
							setTrickBounds(callSuit, i, 4, 5);
						} else {
							setTrickBounds(callSuit, i, 3, 5);
						}
					}
				}
			} else if (opcode == 535) {
				byte lastStrain = BidCodec.suitOf(rules.bidAt((byte) (bidIndex - 1)));
				if (BidCodec.isSuit(lastStrain)) {
					setTrickBounds(callSuit, BidCodec.partnerOf(lastStrain), 5, -1);
				} else {
					setTrickBounds(callSuit, (byte) 3, 5, -1);
					setTrickBounds(callSuit, (byte) 2, 5, -1);
				}
			} else if (opcode == 2813) {
				// Gaps of 6 and 5 give marks 3 and 2. A gap of 4 gives mark 1. Gaps 5 and 4 also
				// require at least 6, and gaps 3 and 2 (marks 2 and 1) cap at 5. A gap of 1 passes
				// the guard but changes nothing.
				int i = BidCodec.gapToCallerRaise(prevBidCode, bidCode);
				if (i > 0 && i <= 6 && BidCodec.isSuit(prevCallStrain)) {
					if (i == 6) {
						suitMarks[callSuit][prevCallStrain] = 3;
					} else if (i == 5) {
						suitMarks[callSuit][prevCallStrain] = 2;
						setTrickBounds(callSuit, prevCallStrain, 6, -1);
					} else if (i == 4) {
						suitMarks[callSuit][prevCallStrain] = 1;
						setTrickBounds(callSuit, prevCallStrain, 6, -1);
					} else if (i == 3) {
						suitMarks[callSuit][prevCallStrain] = 2;
						setTrickBounds(callSuit, prevCallStrain, -1, 5);
					} else if (i == 2) {
						suitMarks[callSuit][prevCallStrain] = 1;
						setTrickBounds(callSuit, prevCallStrain, -1, 5);
					}
				}
			} else if (opcode == 1729) {
				if (BidCodec.isSignoff(bidCode)) {
					setTrickBounds(callSuit, callStrain, 3, -1);

					if (BidCodec.isSuit(rules.strainAt(bidIndex - 4))) {
						setTrickBounds(callSuit, rules.strainAt(bidIndex - 4), 5, -1);
					}
				} else {
					setTrickBounds(callSuit, callStrain, 4, -1);
				}
			} else if (opcode == 3631) {
				setTrickBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 3712) {
				setTrickBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 3709) {
				setTrickBounds(callSuit, BidCodec.suitOf(rules.bidAt(bidIndex - 6)), -1, 2);
			} else if (opcode == 3710) {
				if (BidCodec.isSuit(prevCallStrain)) {
					setTrickBounds(callSuit, prevCallStrain, 4, -1);
				} else {
					setTrickBounds(callSuit, prevCallStrain, 5, -1);
				}
				setTrickBounds(callSuit, BidCodec.suitOf(rules.bidAt(bidIndex - 6)), -1, 2);
			} else if (opcode == 3712) {
				setTrickBounds(callSuit, prevCallStrain, 4, -1);
			} else if (GameUtils.containsInt(opcode, new int[]{3751, 3736, 3751})) {
				setTrickBounds(callSuit, rules.strainAt(bidIndex - 6), -1, 2);
			} else if (opcode == 558) {
				setTrickBounds(callSuit, rules.strainAt(bidIndex - 2), 1, -1);
			} else if (opcode == 1833) {
				// Only strains above the previous one are capped at 3. When prevCallStrain is 3 or
				// higher, the loop body never runs.
				for (byte i = (byte) (prevCallStrain + 1); i <= 3; i++) {
					setTrickBounds(callSuit, i, -1, 3);
				}
			} else if (opcode == 3802) {
				byte v6 = rules.strainAt(bidIndex - 6);
				if (v6 == 2) {
					setTrickBounds(callSuit, v6, -1, 2);
				} else if (v6 == 3) {
					setTrickBounds(callSuit, v6, -1, 2);
					setTrickBounds(callSuit, (byte) 2, -1, 3);
				}
			} else if (opcode == 3803) {
				byte v2 = rules.strainAt(bidIndex - 6);
				if (v2 == 3) {
					setTrickBounds(callSuit, (byte) 2, -1, 3);
				}
			} else if (GameUtils.containsInt(opcode, new int[]{3805, 3806})) {
				setTrickBounds(callSuit, rules.strainAt(bidIndex - 6), -1, 2);
			} else if (opcode == 3808) {
				setTrickBounds(callSuit, (byte) 2, -1, 2);
			} else if (opcode == 841) {
				if (getMinTricks(callSide, (byte) 2) >= 5) {
					setTrickBounds(callSuit, (byte) 2, -1, 2);
				}
				if (getMinTricks(callSide, (byte) 3) >= 5) {
					setTrickBounds(callSuit, (byte) 3, -1, 2);
				}
			} else if (opcode == 564) {
				for (byte k : rules.suitsBid(bidIndex, (byte) 0).toArray(new Byte[0])) {
					setTrickBounds(callSuit, k, 4, -1);
				}
				if (BidCodec.isSuit(prevCallStrain)) {
					setTrickBounds(callSuit, prevCallStrain, -1, 2);
				}
			} else if (opcode == 902) {
				int q = minLevel(BidCodec.suitOf(callSuit));
				int maxq = maxLevel(BidCodec.suitOf(callSuit));
				// A negative minLevel or maxLevel leaves nothing to subtract from, so every range
				// below is skipped.
				if (q < 0 || maxq < 0) break rules;
				if (bidCode == 34) {
					// With q = 12 and maxq = 15, bidCode 34 gives a range of 13 to 17.
					setPointBounds(callSuit, 25 - q, 32 - maxq);
				} else if (bidCode == 44) {
					setPointBounds(callSuit, 33 - maxq, 32 - q);
				} else if (bidCode == 54) {
					setPointBounds(callSuit, 33 - q, -1);
					setPointBounds(callSuit, 37 - maxq, 36 - q);
				} else if (bidCode == 64) {
					setPointBounds(callSuit, 33 - q, 36 - maxq);
				} else if (bidCode == 74) {
					setPointBounds(callSuit, 37 - q, -1);
				}
			} else if (opcode == 400) {
				if (getScore(bidIndex - 1) == 510) {
					if (rules.bidAt(bidIndex - 1) == 14) {
						setPointBounds(callSuit, 9, -1);
						if (getScore(bidIndex - 2) == 202) {
							setTrickBounds(callSuit, rules.strainAt(bidIndex - 2), -1, 2);
						}
					}
				}
			} else if (opcode == 402) {
				if (bidCode == 11) {
					setTrickBounds(callSuit, (byte) 2, -1, 3);
					setTrickBounds(callSuit, (byte) 3, -1, 3);
				}
				if (GameUtils.containsByte(bidCode, new byte[]{12, 13})
						&& analyzer.matchesTriple(bidIndex - 1, (byte) 99, (byte) 97, (byte) 10)) {
					setTrickBounds(callSuit, callStrain, 4, -1);
				}
			} else if (opcode == 441) {
				byte p2 = rules.bidAt(bidIndex - 2);
				byte p3 = rules.bidAt(bidIndex - 1);
				if (BidCodec.levelOf(p3) == 1) {
					setPointBounds(callSuit, 6, -1);
				} else if (BidCodec.levelOf(p3) == 2) {
					setPointBounds(callSuit, 8, -1);
				} else if (BidCodec.levelOf(p3) == 3) {
					setPointBounds(callSuit, 10, -1);
				}
				if (p2 == 10) {
					if (BidCodec.suitOf(p3) == 1) {
						setTrickBounds(callSuit, (byte) 2, 4, -1);
						setTrickBounds(callSuit, (byte) 3, 4, -1);
					} else if (BidCodec.suitOf(p3) == 2) {
						setTrickBounds(callSuit, (byte) 3, 4, 4);
					} else if (BidCodec.suitOf(p3) == 3) {
						setTrickBounds(callSuit, (byte) 2, 4, -1);
					}
				} else if (p2 == 11) {
					if (BidCodec.suitOf(p3) == 2) {
						setTrickBounds(callSuit, (byte) 3, 4, 4);
					} else if (BidCodec.suitOf(p3) == 3) {
						setTrickBounds(callSuit, (byte) 2, 4, -1);
					}
				}
			} else if (opcode == 442) {
				if (BidCodec.isSuitBid(bidCode) && getMinTricks(BidCodec.suitOf(callSuit), callStrain) < 4) {
					for (byte k = 0; k <= 3; k++) {
						if (getMinTricks(BidCodec.suitOf(callSuit), k) >= 4) {
							setTrickBounds(callSuit, k, -1, 3);
						}
					}
				}
			} else if (opcode == 448) {
				byte s3 = BidCodec.suitOf(rules.bidAt(bidIndex - 1));
				setPointBounds(callSuit, 21 - minLevel(BidCodec.suitOf(callSuit)), -1);

				if (BidCodec.isSuit(s3)) {
					setTrickBounds(callSuit, BidCodec.partnerOf(s3), 4, -1);
				} else {
					setTrickBounds(callSuit, (byte) 3, 4, -1);
					setTrickBounds(callSuit, (byte) 2, 4, -1);
				}
			} else if (getScore(bidIndex - 2) == 448) {
				if (!rules.isPassAt(bidIndex - 1)) {
					byte s4;
					if (BidCodec.isSuit(s4 = BidCodec.suitOf(rules.lastBidBefore(bidIndex - 2)))) {
						if (!BidCodec.isSuit(callStrain)) {
							setTrickBounds(callSuit, BidCodec.partnerOf(s4), -1, 3);
						}
					} else if (!BidCodec.isSuit(callStrain)) {
						setTrickBounds(callSuit, (byte) 3, -1, 3);
						setTrickBounds(callSuit, (byte) 2, -1, 3);
					}
				}
			} else if (opcode == 470) {
				LinkedList<Byte> l2 = rules.suitsBid(bidIndex, (byte) 0);
				for (byte k : l2.toArray(new Byte[0])) {
					setTrickBounds(callSuit, k, 3, -1);
				}
			} else if (opcode == 490) {
				LinkedList<Byte> l = rules.suitsBid(bidIndex, (byte) 0);
				for (byte k = 0; k <= 3; k++) {
					if (l.contains(k)) {
						setTrickBounds(callSuit, k, 3, -1);
					}

					if (isWeakFor(callSuit, k) && getMinTricks(callSuit, k) <= 2) {
						setTrickBounds(callSuit, k, -1, 2);
					}
				}
			} else if (opcode == 900) {
				if (getMinTricks(BidCodec.suitOf(callSuit), BidCodec.suitOf(bidCode)) >= 4) {
					// The minimum is 8 minus the caller's levelCounts entry for the bid strain. An
					// entry of 5 gives at least 3.
					setTrickBounds(callSuit, BidCodec.suitOf(bidCode), 8 - levelCounts[BidCodec.suitOf(callSuit)][BidCodec.suitOf(bidCode)], -1);
				}
				if (GameUtils.containsInt(getScore(bidIndex - 2), new int[]{711})) {
					if (getScore(bidIndex - 4) == 608) {
						if (getScore(bidIndex - 6) == 306) {
							if (rules.bidAt(bidIndex - 6) == 12) {
								setTrickBounds(callSuit, BidCodec.suitOf(bidCode), 3, -1);
							}
						}
					}
				}
				if (getScore(bidIndex - 2) == 3602) {
					setPointBounds(callSuit, 10, -1);
				}
			} else if (opcode == 907) {
				if (getScore(bidIndex - 2) == 317) {
					byte s = BidCodec.suitOf(rules.bidAt(bidIndex - 2));
					// The minimum of 3 applies only if the new bid leaves strain s and its code is
					// not 4.
					if (BidCodec.suitOf(bidCode) != s && bidCode != 4) {
						setTrickBounds(callSuit, s, 3, -1);
					}
				}
				markSuitSeen(bidIndex);
			} else if (opcode == 909) {
				if (!rules.isPassAt(bidIndex - 1) && getScore(bidIndex - 2) == 3602) {
					setPointBounds(callSuit, 10, -1);
				}
			} else if (opcode == 100 && !rules.isPassAt(bidIndex - 1)) {
				if (getScore(bidIndex - 2) == 203) {
					if (prevBidCode == 24) {
						setPointBounds(callSuit, 0, 4);
					}
				} else if (getScore(bidIndex - 2) == 2202) {
					setPointBounds(callSuit, 0, 7);
				} else if (getScore(bidIndex - 2) == 2203) {
					setPointBounds(callSuit, 0, 7);
				} else if (getScore(bidIndex - 2) == 2204) {
					setPointBounds(callSuit, 0, 9);
				} else if (getScore(bidIndex - 2) == 2205) {
					setPointBounds(callSuit, 0, 7);
				} else if (getScore(bidIndex - 2) == 2206) {
					setTrickBounds(callSuit, (byte) 1, 6, -1);
					setPointBounds(callSuit, 0, 9);
				} else if (getScore(bidIndex - 2) == 2208) {
					setPointBounds(callSuit, 0, 3);
				} else if (getScore(bidIndex - 2) == 3605) {
					setPointBounds(callSuit, 5, 8);
					setTrickBounds(callSuit, (byte) 2, 3, -1);
					setTrickBounds(callSuit, (byte) 3, -1, 1);
				} else if (getScore(bidIndex - 2) == 3608) {
					setPointBounds(callSuit, 5, 8);
					setTrickBounds(callSuit, BidCodec.suitOf(rules.lastBidBefore(bidIndex - 4)), -1, 1);
					setTrickBounds(callSuit, prevCallStrain, 4, -1);
				} else if (getScore(bidIndex - 2) == 1802) {
					setPointBounds(callSuit, -1, 10);
					if (BidCodec.isForcing(prevBidCode)) {
						setTrickBounds(callSuit, prevCallStrain, 3, -1);
					}
					if (BidCodec.isSignoff(prevBidCode)) {
						setTrickBounds(callSuit, prevCallStrain, 5, -1);
					}
				}
			}

			// These two checks run after every branch that did not break out of rules, whatever
			// the opcode.
			if (callStrain == 0 && getMinTricks(callSuit, callStrain) >= 4
					&& rules.bidAt(bidIndex - 4) == 11 && getScore(bidIndex - 4) == 201) {
				setTrickBounds(callSuit, (byte) 1, 4, -1);
			}
			if (getScore(bidIndex - 2) == 423 && GameUtils.containsByte(rules.bidAt(bidIndex), new byte[]{24, 34})) {
				setPointBounds(callSuit, 13, -1);
			}
		}

		// Label loops stop at the first match, so each label is set at most once per call.
		for (int i = 0; i < singleCodeB.length; i++) {
			if (singleCodeB[i] == opcode) {
				setLabel(bidIndex, "CB", "");
				break;
			}
		}

		for (int i = 0; i < gameForcingCodes.length; i++) {
			if (gameForcingCodes[i] == opcode) {
				// The flag index is the caller modulo 2, so callers of equal parity share one
				// game-forcing flag. Stopped flags, by contrast, are indexed by the full caller
				// value.
				forcedFlags[partnerCall % 2] = true;
				setLabel(bidIndex, "GF", "");
				break;
			}
		}
		for (int i = 0; i < stoppedCodes.length; i++) {
			if (stoppedCodes[i] == opcode) {
				stoppedFlags[partnerCall] = true;
				setLabel(bidIndex, "SI", "");
				break;
			}
		}
		if (GameUtils.containsInt(opcode, bhCodes)) {
			setLabel(bidIndex, "BH", "");
		}
		if (GameUtils.containsInt(opcode, ubhCodes)) {
			setLabel(bidIndex, "UBH", "");
		}
		if (GameUtils.containsInt(opcode, dafCodes)) {
			setLabel(bidIndex, "DAF", "");
		}
		if (GameUtils.containsInt(opcode, singleCodeA)) {
			for (byte i = 0; i <= 3; i++) {
				if (BidCodec.isSuit(i)) {
					if (getMinTricks(BidCodec.suitOf(partnerCall), i) >= 4) {
						// This caps the partner so that the pair holds at most 7 in each suit
						// where the caller has 4 or more. A holding of 5 leaves the partner at
						// most 2. The guard stops a holding above 7 from producing a negative cap.
						// The DTF label is set only when at least one suit qualifies.
						if (7 - getMinTricks(BidCodec.suitOf(partnerCall), i) >= 0) {
							setTrickBounds(partnerCall, i, -1, 7 - getMinTricks(BidCodec.suitOf(partnerCall), i));
							setLabel(bidIndex, "DTF", "");
						}
					}
				}
			}
		}
		// Unlike the loop above, this loop does not check isSuit, and DTF is set even if no strain
		// reaches 4.
		if (GameUtils.containsInt(opcode, tripleCodesA)) {
			for (byte i = 0; i <= 3; i++) {
				if (getMinTricks(BidCodec.suitOf(partnerCall), i) >= 4) {
					if (7 - getMinTricks(BidCodec.suitOf(partnerCall), i) >= 0) {
						setTrickBounds(partnerCall, i, -1, 7 - getMinTricks(BidCodec.suitOf(partnerCall), i));
					}
				}
			}
			setLabel(bidIndex, "DTF", "");
		}
		if (GameUtils.containsInt(opcode, dspCodes)) {
			setLabel(bidIndex, "DSP", "");
		}
		if (GameUtils.containsInt(opcode, doubleCodesA)) {
			setLabel(bidIndex, "DS", "");
		}
		if (GameUtils.containsInt(opcode, soCodes)) {
			setLabel(bidIndex, "SO", "");
		}
		if (GameUtils.containsInt(opcode, ivCodes)) {
			setLabel(bidIndex, "IV", "");
		}
		if (GameUtils.containsInt(opcode, pbCodes)) {
			setLabel(bidIndex, "PB", "");
		}

		for (int i = 0; i < rangeCapCodes.length; i++) {
			if (rangeCapCodes[i] == opcode) {
				// The caller's range is capped at 24 minus maxLevel. A maxLevel of 15 gives at
				// most 9.
				setPointBounds(partnerCall, -1, 24 - maxLevel(BidCodec.suitOf(partnerCall)));
				break;
			}
		}
	}

	// ---------------------------------------------------------------- names the pieces use

	/** a call that no rule explains gets opcode 1, which no table row narrows */
	private static final int DEFAULT_OPCODE = ONE;

	/** codes of artificial 0-4 point replies (BidEvaluator's unused pairedCodes): a double of them left in is no penalty pass */
	private static final int[] excludedOpcodes = {2339, 12101};

	/** label lists of applyOpcode */
	private static final int[] gameForcingCodes = codesK;
	private static final int[] stoppedCodes = codesL;
	private static final int[] bhCodes = codesQ;
	private static final int[] ubhCodes = codesN;
	private static final int[] soCodes = codesM;
	private static final int[] rangeCapCodes = codesZ;
	/** invitational codes: the ones whose point range in the rules table is 10-12, 11-12 or 10-11 */
	private static final int[] ivCodes = {319, 326, 405, 704, 705, 706, 707, 731, 834, 1232, 1302, 1706, 1707, 1708,
			1709, 1724, 1726, 1805, 1806, 1817, 1823, 1840, 2329, 3809, 10102, 10108, 10110, 10705, 11102, 11105,
			11108, 11109};
	/** no opcode is known to carry the DAF, DSP or PB label */
	private static final int[] dafCodes = {};
	private static final int[] dspCodes = {};
	private static final int[] pbCodes = {};

	/** codes after which a bid in the agreed suit gets 908 and another suit bid 907 */
	private static final int[] codesA = {317, 319, 556, 617, 10204};

	/** notrump codes after which 4C is Gerber */
	private static final int[] scoreCodes = codesQ;

	/** partnership levels (see setLevels) */
	private final int[] patterns = levels;
	private final int[] playerCodes = levels;

	/** length bounds of each seat in each suit */
	private final int[][] levelCounts = minTricks;

	/** the points each seat has shown at least */
	private final int[] pointTable = minPoints;

	/** 1 when the other side has bid and the robot's side not yet (an overcall), else 0; set by selectBid */
	private int positionFlag;

	/** the fallback for a call by the side that is not to call next: a raise (900), a rebid of the bidder's suit (602) or a new suit (302) */
	private boolean matchFinalRule(byte i) {
		byte bidder = rules.seatAt(i);
		byte call = rules.bidAt(i);
		if (!BidCodec.isSuitBid(call))
			return false;
		if (getMinTricks(BidCodec.partnerOf(bidder), BidCodec.suitOf(call)) >= 4) {
			applyOpcode(i, 900);
		} else if (hasLongSuit(bidder, BidCodec.suitOf(call))) {
			applyOpcode(i, 602);
		} else {
			applyOpcode(i, 302);
		}
		return true;
	}

	private boolean matchRule2(byte i) {
		return matchFinalRule(i);
	}

	private boolean matchPattern2Fallback(byte pos) {
		return matchFinalRule(pos);
	}

	/** the 441 to 447 sequences, which run and matchRule also try */
	private boolean matchContinuationRules(byte pos) {
		return matchSecondPattern(pos);
	}

	/** true when the other side of the bidder after the index has not named the suit up to the index */
	private boolean matchRoleBetween(byte suit, byte index) {
		for (int i = 0; i <= index; i++)
			if (rules.strainAt(i) == suit && !rules.isSameSide(i, index + 1))
				return false;
		return true;
	}

	private boolean suitFitsAt(byte suit, byte index) {
		return noOpponentSuit(suit, index);
	}

	private boolean suitFitsAt(byte seat, byte suit, byte index) {
		return isUniqueSuit(seat, suit, index);
	}

	/** true when the seat's side has not yet named the suit before the index */
	private boolean canShowSuit(byte seat, byte suit, byte index) {
		for (int i = 0; i < index; i++)
			if (rules.strainAt(i) == suit && BidCodec.sameSide(rules.seatAt(i), seat))
				return false;
		return true;
	}

	private byte findBid(byte seat, byte first, byte second, int target) {
		return chooseSuit(seat, first, second, target);
	}

	private byte bestFitSuit(byte seat, byte first, byte second, int target) {
		return chooseSuit(seat, first, second, target);
	}

	/** chooseSuit over the strains of two calls */
	private byte chooseSuitFor(byte seat, byte first, byte second, int target) {
		return chooseSuit(seat, BidCodec.suitOf(first), BidCodec.suitOf(second), target);
	}

	private byte analyzeSuits(byte seat, boolean useHolding) {
		return pickBestSuit(seat, useHolding);
	}

	private byte findBidAt(byte seat, boolean useHolding) {
		return pickSuitQuick(seat, useHolding);
	}

	private boolean hasSuitBid(byte seat, byte suit, boolean useHolding) {
		return isSuitBid(seat, suit, useHolding);
	}

	private byte[] listCollects(byte seat) {
		return listOptions(seat);
	}

	private byte findFourthSuit(byte seat, byte lastBid) {
		return findSuitFor(seat, lastBid);
	}

	/** invitational values (see isSmallSlam) */
	private boolean hasSecondSuit(byte seat, byte select) {
		return isSmallSlam(seat, select);
	}

	private boolean hasTwoSuitSpread(byte seat, byte select) {
		return isSmallSlam(seat, select);
	}

	/** game still within reach */
	private boolean hasOpposition(byte seat, byte select) {
		return !isBelowGame(seat, select);
	}

	private boolean inPhase(byte seat, byte select) {
		return !isBelowGame(seat, select);
	}

	private boolean allowsBid(byte seat, byte select, int target) {
		return reachesMinimum(seat, select, target);
	}

	/** a nine-card fit */
	private boolean hasLonger(byte seat, byte suit) {
		return reachesTarget(seat, suit, 9);
	}

	/** a suit to rebid: five cards with four points in it, or six */
	private boolean isSuitRebiddable(byte seat, byte suit) {
		return rules.hasSuitQuality(seat, suit, 5, 4, 6);
	}

	private boolean isRebid(byte seat, byte suit) {
		return isSuitRebiddable(seat, suit);
	}

	private int bidCountOf(byte seat) {
		return getCount(seat);
	}

	private int bidCount(byte seat) {
		return getCount(seat);
	}

	/** the contract calls the seat has made */
	private int bidsMadeBy(byte seat) {
		int count = 0;
		for (int i = 0; i <= rules.lastIndex(); i++)
			if (rules.seatAt(i) == seat && rules.hasBidAt(i))
				count++;
		return count;
	}

	private int handLength(byte seat, byte call) {
		return rules.suitLength(seat, BidCodec.suitOf(call));
	}

	/** the aces the seat's partner showed in reply to the seat's Blackwood */
	private int suitLength(byte seat) {
		return evaluateJump(seat, BidCodec.partnerOf(seat));
	}

	private int compareSuits(byte call, byte other) {
		return BidCodec.jumpOver(call, other);
	}

	private int minLevel(byte seat) {
		return getMinPoints(seat);
	}

	private int maxLevel(byte seat) {
		return getMaxPoints(seat);
	}

	private void setValue(byte seat, int min) {
		setMinPoints(seat, min);
	}

	private boolean isStopper(int score, byte call) {
		return suitLevelAtLeastMark(score, call);
	}

	/** marks the seat (flagsA) */
	private void notePlayer(byte seat) {
		if (BidCodec.isValidSeat(seat))
			flagsA[seat] = true;
	}

	/** the level of the final notrump contract by the partnership's points */
	private byte slamResponse(byte index) {
		return chooseLevelBid(index);
	}

	private byte notrumpResponse(byte index) {
		return chooseBidByPoints(index);
	}

	private byte selectFallbackBid(byte index) {
		return chooseBidByPoints(index);
	}
}
