package bridge.bidding;

import java.util.stream.IntStream;

import app.GameUtils;

/**
 * Assigns an opcode to each level-0 position of the analyzer's sequence. The rule set is chosen by
 * the level of that position's suit, and a default is used when no rule matches.
 */
public class BidChooser extends BidEvaluator {

    /**
     * Runs in three passes. The first resets the tables if nothing has a level yet, the second
     * records every card, and the third assigns opcodes. Because every card is recorded before any
     * rule runs, rules at early positions already see codec state for the whole sequence.
     */
    public final void scanErrors() {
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
                opened[i] = false;
                minLevels[i] = 0;
                limits[i] = 37;
                levelRows[i][0] = levelRows[i][1] = levelRows[i][2] = levelRows[i][3] = 0;
                suitRows[i][0] = suitRows[i][1] = suitRows[i][2] = suitRows[i][3] = 13;
            }
        }
        for (byte i = 0; i <= analyzer.lastIndex(); i++) {
            byte suit = analyzer.suitAt(i);
            byte card = analyzer.rankAt(i);
            codec.recordCard(card);
            if (card == 99) counts[suit] += 1;
        }
        // Positions whose level is anything but 0, including NO_VALUE, are left as they are.
        for (byte i = 0; i <= analyzer.lastIndex(); i++) {
            byte suit = analyzer.suitAt(i);
            byte card = analyzer.rankAt(i);

            if (levelOf(i) == 0) {
                // A 99 card that opens the sequence, or follows only 101s, becomes 101. A run of
                // such cards at the start therefore all get 101.
                if (card == 99 && (opcodeAt(i - 1) == NO_VALUE || opcodeAt(i - 1) == 101)) {
                    applyOpcode(i, 101);
                    continue;
                }
                // The handler is chosen by the level of this position's suit: 0, 1 or 2, 3, or 4.
                // Any other level skips straight to the default below.
                if (levels[codec.suitIndex(suit)] == 0) {
                    if (matchRule(i)) continue;
                }
                else if (GameUtils.containsInt(levels[codec.suitIndex(suit)], new int[]{1, 2})) {
                    if (run(i)) {
                        continue;
                    }
                } else if (levels[codec.suitIndex(suit)] == 3) {
                    if (matchPattern2(i)) continue;
                } else if (levels[codec.suitIndex(suit)] == 4) {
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
        byte suit = analyzer.suitAt(i);
        byte card = analyzer.rankAt(i);
        byte cardTwoBack = analyzer.valueAt(i - 2);
        byte trumpSuit = analyzer.trumpSuit();
        // Opening rules, used only when the position before has no opcode or has 101. Checks run
        // in order and the first match wins, so a card in more than one set gets the earlier
        // opcode.
        if (opcodeAt(i - 1) == NO_VALUE || opcodeAt(i - 1) == 101) {
            if (codec.isInGroup(1, card)) {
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
            if (codec.isInGroup(2, card)) {
                applyOpcode(i, 224);
                return true;
            }
            if (codec.isInGroup(3, card)) {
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
        if (analyzer.matchesSequence(i, new byte[]{99, 99}) && GameUtils.containsInt(opcodeAt(i - 2), new int[]{222})) {
            applyOpcode(i, 102);
            return true;
        }
        // From here on most rules read the opcode two positions back, together with the cards at
        // i-2, i-4 and i-6. They apply only when position i-1 is not a pass, unless a rule says
        // otherwise.
        if (opcodeAt(i - 2) == 222 && !analyzer.isPassAt(i - 1)) {
            if (codec.isDouble(card)) {
                // Checked before the general 14/24/34 rule, so a 34 at side level 2 over a high
                // suit gets 1305 and not 1309.
                if (sideLevel(suit) == 2 && card == 34 && codec.isHighSuit(codec.suitOf(cardTwoBack))) {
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
                if (levelDiff(cardTwoBack, card) == 0) {
                    applyOpcode(i, 1301);
                    return true;
                }
                if (levelDiff(cardTwoBack, card) == 1) {
                    applyOpcode(i, 1302);
                    return true;
                }
                if (!codec.isHighSuit(codec.suitOf(card)) || codec.strengthOf(card) != 4) {
                    applyOpcode(i, 900);
                    return true;
                }
                applyOpcode(i, 1303);
            } else if (codec.isSuitBid(card)) {
                if (codec.strengthOf(card) == 1) {
                    applyOpcode(i, 1307);
                    return true;
                }
                // Strength 2 with a level difference of 0 gives 1308. Any card with a level
                // difference of 1 gives 1330, and the high-suit, difference-2 case gives 1304.
                if (codec.strengthOf(card) == 2 && (levelDiff(analyzer.valueAt(i - 2), card) == 0)) {
                    applyOpcode(i, 1308);
                    return true;
                }
                if (levelDiff(cardTwoBack, card) == 1) {
                    applyOpcode(i, 1330);
                    return true;
                }
                if (codec.isHighSuit(codec.suitOf(cardTwoBack))
                        && levelDiff(cardTwoBack, card) == 2) {
                    applyOpcode(i, 1304);
                    return true;
                }
                applyOpcode(i, 302);
                return true;
            }
        }
        // The 221 responses are split by which card earned 221 two positions back, 14 here and 24
        // in the next block.
        if (opcodeAt(i - 2) == 221 && cardTwoBack == 14 && !analyzer.isPassAt(i - 1)) {
            if (GameUtils.containsByte(card, new byte[]{34, 64, 74})) {
                applyOpcode(i, 1310);
                return true;
            }
            if (levels[codec.suitIndex(suit)] == 1) {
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
            if (levels[codec.suitIndex(suit)] == 2 && codec.strengthOf(card) == 3 && codec.isSuitBid(card)) {
                applyOpcode(i, 1317);
                return true;
            }
        }
        if (opcodeAt(i - 2) == 221 && cardTwoBack == 24 && !analyzer.isPassAt(i - 1)) {
            if (GameUtils.containsByte(card, new byte[]{34, 64, 74})) {
                applyOpcode(i, 1311);
                return true;
            }
            if (levels[codec.suitIndex(suit)] == 1) {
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
        if (opcodeAt(i - 2) == 1829 && !analyzer.isPassAt(i - 1)) {
            applyOpcode(i, 1830);
            return true;
        }
        if (opcodeAt(i - 2) == 1830 && !analyzer.isPassAt(i - 1) && codec.isSuitBid(card)) {
            applyOpcode(i, 1831);
            return true;
        }
        if (opcodeAt(i - 2) == 223 && !analyzer.isPassAt(i - 1)) {
            if (card == 21) {
                applyOpcode(i, 1312);
                return true;
            }
            if (card == 24) {
                applyOpcode(i, 1313);
                return true;
            }
            if (codec.isSuitBid(card) && levelDiff(cardTwoBack, card) == 0) {
                applyOpcode(i, 1314);
                return true;
            }
            // At a level difference of 1, suit 1 stays 1314 and other suits get 1315. At a
            // difference of 2, only suit 1 gives 1315.
            if ((codec.isSuitBid(card) && levelDiff(cardTwoBack, card) == 1)) {
                if (codec.suitOf(card) == 1) {
                    applyOpcode(i, 1314);
                } else {
                    applyOpcode(i, 1315);
                }
                return true;
            }
            if (codec.isSuitBid(card) && levelDiff(cardTwoBack, card) == 2
                    && codec.suitOf(card) == 1) {
                applyOpcode(i, 1315);
                return true;
            }
        }
        if (opcodeAt(i - 2) == 224 && !analyzer.isPassAt(i - 1)) {
            if (card == 24) {
                applyOpcode(i, 1318);
                return true;
            }
            // Card 24 is matched before the suit comparison, so it always gives 1318 here. Card 34
            // gives 1323 only when it is neither the same suit code nor a suit bid.
            if (codec.isSameSuitCode(card, cardTwoBack)) {
                if (levelDiff(cardTwoBack, card) == 0) {
                    applyOpcode(i, 1319);
                    return true;
                }
                if (levelDiff(cardTwoBack, card) == 1) {
                    applyOpcode(i, 1320);
                    return true;
                }
            } else if (codec.isSuitBid(card) && !codec.isSameSuitCode(card, cardTwoBack)) {
                if (levelDiff(cardTwoBack, card) == 0) {
                    applyOpcode(i, 1321);
                    return true;
                }
                if (levelDiff(cardTwoBack, card) == 1) {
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
        if (opcodeAt(i - 2) == 1301 && !analyzer.isPassAt(i - 1) && codec.isSuitBid(card)) {
            if ((codec.suitOf(card) != codec.suitOf(cardTwoBack))) {
                if (levelDiff(cardTwoBack, card) == 0) {
                    if (codec.isSingleton(cardTwoBack)) {
                        applyOpcode(i, 1601);
                        return true;
                    }
                    applyOpcode(i, 1605);
                    return true;
                }
            }
            else if (analyzer.sameSuit(i, i - 2)   // same suit
                    && levelDiff(cardTwoBack, card) == 0
                    && codec.isSingleton(cardTwoBack)) {
                applyOpcode(i, 1609);
                return true;
            }
        }
        // Shared follow-up to 1307, 1308 and 1330.
        if (GameUtils.containsInt(opcodeAt(i - 2), new int[]{1307, 1308, 1330})
                && !analyzer.isPassAt(i - 1)) {
            if (codec.suitOf(card) == codec.suitOf(cardTwoBack)) {
                if (levelDiff(cardTwoBack, card) == 0) {
                    applyOpcode(i, 1603);
                    return true;
                }
                // Tested after the level-difference-0 rule, so a same-level bid gives 1603 even
                // when 1308 is two back.
                if (opcodeAt(i - 2) == 1308 && codec.strengthOf(card) == 4 && codec.isStrong(card)) {
                    applyOpcode(i, 1610);
                    return true;
                }
                if ((levelDiff(cardTwoBack, card) == 1)) {
                    applyOpcode(i, 1608);
                    return true;
                }
            } else {
                if (codec.isDouble(card)) {
                    applyOpcode(i, 1692);
                    return true;
                }
                if (codec.suitOf(card) != codec.suitOf(cardTwoBack) &&
                        (codec.suitOf(card) == codec.suitOf(analyzer.valueAt(i - 4)))) {
                    if (levelDiff(cardTwoBack, card) == 0) {
                        applyOpcode(i, 1606);
                        return true;
                    }
                    if (levelDiff(cardTwoBack, card) == 1) {
                        applyOpcode(i, 1607);
                        return true;
                    }
                } else if (codec.suitOf(card) != codec.suitOf(cardTwoBack) &&
                        codec.suitOf(card) != codec.suitOf(analyzer.valueAt(i - 4))) {
                    if (levelDiff(cardTwoBack, card) == 0) {
                        // After 1307, 1308 or 1330, strength 1 always gives 1604. The 1309 branch
                        // below decides on suit order alone.
                        if (codec.suitOf(card) >= codec.suitOf(analyzer.valueAt(i - 4))
                        && codec.strengthOf(card) != 1) {
                            applyOpcode(i, 1613);
                            return true;
                        }
                        applyOpcode(i, 1604);
                        return true;
                    }
                    if (levelDiff(cardTwoBack, card) == 1) {
                        if (opcodeAt(i - 2) == 1308) {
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
        if (GameUtils.containsInt(opcodeAt(i - 2), new int[]{1309, 10109})
                && !analyzer.isPassAt(i - 1)) {
            if (analyzer.valueAt(i - 2) == 14) {
                if ((codec.suitOf(card) == codec.suitOf(analyzer.valueAt(i - 4)))) {
                    if (levelDiff(cardTwoBack, card) == 0) {
                        applyOpcode(i, 1606);
                        return true;
                    }
                    if (levelDiff(cardTwoBack, card) == 1) {
                        applyOpcode(i, 1607);
                        return true;
                    }
                } else if (codec.isSuitBid(card) && codec.suitOf(card) != codec.suitOf(analyzer.valueAt(i - 4))) {
                    if (levelDiff(cardTwoBack, card) == 0) {
                        if (codec.suitOf(card) < codec.suitOf(analyzer.valueAt(i - 4))) {
                            applyOpcode(i, 1604);
                            return true;
                        }
                        applyOpcode(i, 1613);
                        return true;
                    }
                    if (levelDiff(cardTwoBack, card) == 1) {
                        applyOpcode(i, 1611);
                        return true;
                    }
                } else if (GameUtils.containsByte(card, new byte[]{24, 34})) {
                    applyOpcode(i, 1692);
                    return true;
                }
            } else if (analyzer.valueAt(i - 2) == 24) {
                if ((codec.suitOf(card) == codec.suitOf(analyzer.valueAt(i - 4)))) {
                    if (levelDiff(cardTwoBack, card) == 0) {
                        applyOpcode(i, 1606);
                        return true;
                    }
                    if (levelDiff(cardTwoBack, card) == 1) {
                        applyOpcode(i, 1607);
                        return true;
                    }
                } else if (codec.isSuitBid(card) && codec.suitOf(card) != codec.suitOf(analyzer.valueAt(i - 4))) {
                    if (levelDiff(cardTwoBack, card) == 0) {
                        if (codec.suitOf(card) < codec.suitOf(analyzer.valueAt(i - 4))) {
                            applyOpcode(i, 1604);
                            return true;
                        }
                        applyOpcode(i, 1613);
                        return true;
                    }
                    if (levelDiff(cardTwoBack, card) == 1) {
                        applyOpcode(i, 1611);
                        return true;
                    }
                }
            }
        }
        if (opcodeAt(i - 2) == 1316 && !analyzer.isPassAt(i - 1)) {
            applyOpcode(i, 1624);
            return true;
        }
        if (opcodeAt(i - 2) == 1312 && !analyzer.isPassAt(i - 1)) {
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
        if (opcodeAt(i - 2) == 1313) {
            if (codec.isSuitBid(card)) {
                applyOpcode(i, 1622);
                return true;
            }
            if (codec.isDouble(card)) {
                applyOpcode(i, 1623);
                return true;
            }
        }
        if (opcodeAt(i - 2) == 1318 && codec.isSuitBid(card)) {
            if (codec.isSameSuitCode(card, analyzer.valueAt(i - 4))) {
                applyOpcode(i, 1625);
            } else {
                applyOpcode(i, 1626);
            }
            return true;
        }
        if (opcodeAt(i - 2) == 1624 && !analyzer.isPassAt(i - 1)) {
            applyOpcode(i, 1702);
            return true;
        }
        if (opcodeAt(i - 2) == 1604 && !analyzer.isPassAt(i - 1)) {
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
            if (codec.suitOf(card) == codec.suitOf(analyzer.valueAt(i - 6))) {        // Three steps back
                if (levelDiff(analyzer.valueAt(i - 2), card) == 0) {
                    applyOpcode(i, 1704);
                    return true;
                }
                if (levelDiff(analyzer.valueAt(i - 2), card) == 2) {
                    applyOpcode(i, 1706);
                    return true;
                }
                if (codec.isNoTrumpCode(card)) {
                    applyOpcode(i, 1710);
                    return true;
                }
            } else if (codec.suitOf(card) == codec.suitOf(analyzer.valueAt(i - 4))) {        // Two steps back
                if (levelDiff(analyzer.valueAt(i - 2), card) == 0) {
                    applyOpcode(i, 1705);
                    return true;
                }
                if (levelDiff(analyzer.valueAt(i - 2), card) == 1) {
                    applyOpcode(i, 1708);
                    return true;
                }
                if (codec.isNoTrumpCode(card)) {
                    applyOpcode(i, 1711);
                    return true;
                }
            } else if (codec.suitOf(card) == codec.suitOf(analyzer.valueAt(i - 2))) {        // One step back
                if (levelDiff(analyzer.valueAt(i - 2), card) == 0) {
                    applyOpcode(i, 1707);
                    return true;
                }
                if (codec.isNoTrumpCode(card)) {
                    applyOpcode(i, 1711);
                    return true;
                }
            } else if (codec.isSuitBid(card)
                    && isUniqueSuitAt(suit, codec.suitOf(card), (byte) (i - 1))) {
                applyOpcode(i, 781);
                return true;
            }
        }
        // Applies only to the last player, with 1692 earned by a 14 two positions back.
        if (opcodeAt(i - 2) == 1692 && !analyzer.isPassAt(i - 1) && analyzer
                .valueAt(i - 2) == 14
                && codec.isSuitBid(card) && analyzer.isLastPlayer(i)) {
            if (levelDiff(analyzer.valueAt(i - 2), card) == 0) {
                if (codec.isSameLevel(card, analyzer.valueAt(i - 4))) {
                    applyOpcode(i, 1728);
                    return true;
                }
                applyOpcode(i, 1727);
                return true;
            }
            if (levelDiff(analyzer.valueAt(i - 2), card) == 1) {
                applyOpcode(i, 1729);
                return true;
            }
        }
        if (opcodeAt(i - 2) == 1622 && codec.isSuitBid(card)
                && !codec.isSameSuitCode(analyzer.valueAt(i - 2), card)) {
            applyOpcode(i, 1701);
            return true;
        }
        // Classed by whether the rank matches the cards at i-2 and i-4. Matching both assigns
        // nothing here.
        if (opcodeAt(i - 2) == 1606 && !analyzer.isPassAt(i - 1) && codec
                .isSuitBid(analyzer.rankAt(i))) {

            if (!analyzer.isSameRank(i - 2, i) && analyzer.isSameRank(i - 4, i)) {
                if (levelDiff(analyzer.valueAt(i - 2), analyzer
                        .rankAt(i)) == 0) {
                    applyOpcode(i, 1723);
                    return true;
                }
                if (levelDiff(analyzer.valueAt(i - 2), analyzer
                        .rankAt(i)) == 1) {
                    applyOpcode(i, 1724);
                    return true;
                }
            }
            if (!analyzer.isSameRank(i - 2, i) && !analyzer
                    .isSameRank(i - 4, i)
                    && levelDiff(analyzer.valueAt(i - 2), analyzer
                        .rankAt(i)) == 0) {
                applyOpcode(i, 1725);
                return true;
            }
            if (analyzer.isSameRank(i - 2, i) && !analyzer
                    .isSameRank(i - 4, i)
                    && levelDiff(analyzer.valueAt(i - 2), analyzer
                        .rankAt(i)) == 0) {
                applyOpcode(i, 1726);
                return true;
            }
        }
        // No pass check here: a high-suit card in the same suit as i-2 with countOf 3 gives 1730.
        if (opcodeAt(i - 2) == 1603 && codec.isHighSuit(analyzer.cardOf(i))
                && analyzer.sameSuit(i, i - 2) && analyzer.countOf(i) == 3) {

            applyOpcode(i, 1730);
            return true;
        }
        if (opcodeAt(i - 2) == 1613 && !analyzer.isPassAt(i - 1)) {
            if (analyzer.isTrump(i)) {  // Trump Card
                // With a count of 0, i-6 is checked before i-4. With a count of 1, i-2 is checked
                // before i-4.
                if (countAt(i) == 0) {
                    if (analyzer.sameSuit(i, i - 6)) {
                        applyOpcode(i, 1733);
                        return true;
                    }
                    if (analyzer.sameSuit(i, i - 4)) {
                        applyOpcode(i, 1734);
                        return true;
                    }
                } else if (countAt(i) == 1) {
                    if (analyzer.sameSuit(i, i - 2)) {
                        applyOpcode(i, 1735);
                        return true;
                    }
                    if (analyzer.sameSuit(i, i - 4)) {
                        applyOpcode(i, 1736);
                        return true;
                    }
                }
            } else if (analyzer.isWeakCard(i) && analyzer.countOf(i) <= 3) {
                applyOpcode(i, 1732);
                return true;
            }
        }
        if (opcodeAt(i - 2) == 1626 && !analyzer.isPassAt(i - 1)
                && analyzer.sameSuit(i, i - 6) && countAt(i) == 0) {
            applyOpcode(i, 1731);
            return true;
        }
        if (matchThirdPattern(i)) {
            return true;
        }
        if (tryCastleRules(i)) {
            return true;
        }
        if (matchLateRule(i)) {
            return true;
        }
        // Final grouping by how this suit relates to the trump suit. A non-double card that is not
        // a suit bid returns false, so the caller's default opcode applies.
        if (suit == trumpSuit) {
            if (codec.isDouble(card) && codec.strengthOf(card) <= 3) {
                applyOpcode(i, 603);
            } else if (codec.isSuitBid(card)) {
                // A long holding in this suit gives 604 or 602, depending on countAt. A long
                // holding in the opposite suit gives 900 instead.
                if (hasLongSuit(suit, codec.suitOf(card))) {
                    if (countAt(i) > 0) {
                        applyOpcode(i, CODE_604);
                    } else {
                        applyOpcode(i, 602);
                    }
                } else if (hasLongSuit(codec.oppositeSuit(suit), codec.suitOf(card))) {
                    applyOpcode(i, 900);
                } else {
                    if (countAt(i) > 0) applyOpcode(i, CODE_605);
                    else if (hasMatchingEarlierCard(i)) {
                        applyOpcode(i, 602);
                    } else {
                        applyOpcode(i, 601);
                    }
                }

            } else {
                return false;
            }
        } else if (codec.isPartnerPair(suit, trumpSuit)) {
            if (codec.isDouble(card)) {
                applyOpcode(i, CODE_304);
            } else if (codec.isSuitBid(card)) {
                if (hasMatchingEarlierCard(i)) {
                    if (codec.isNoTrumpCode(card)) {
                        applyOpcode(i, 909);
                    } else {
                        applyOpcode(i, 303);
                    }
                } else if (levelRows[codec.oppositeSuit(suit)][codec.suitOf(card)] >= 4) {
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
        analyzer.suitAt(i);
        byte card = analyzer.rankAt(i);
        byte cardTwoBack = analyzer.valueAt(i - 2);
        analyzer.trumpSuit();

        // Responses to 202, used only when the card at i-4 is not 99.
        if (opcodeAt(i - 2) == 202 && analyzer.valueAt(i - 4) != 99 && !analyzer.isPassAt(i - 1)) {
            if (codec.suitOf(cardTwoBack) == codec.suitOf(card)) {
                if (codec.strengthOf(card) == 2) {
                    applyOpcode(i, 3305);
                    return true;
                }
                if (codec.strengthOf(card) == 3) {
                    applyOpcode(i, 3306);
                    return true;
                }
                if (codec.strengthOf(card) == 4) {
                    applyOpcode(i, 3307);
                    return true;
                }
            } else {
                if (card == 14) {
                    applyOpcode(i, 3301);
                    return true;
                }
                if (codec.isSuitBid(card) && levelDiff(cardTwoBack, card) == 0) {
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
        } else if (opcodeAt(i - 2) == 3301 && !analyzer.isPassAt(i - 1)) {
            codec.suitOf(analyzer.valueAt(i - 4));
            // After 3301, a rank that repeats the card at i-4 is classed by strength. Otherwise it
            // is classed by the specific pairs and steps below.
            if (analyzer.isSameRank(i - 4, i)) {
                if (codec.strengthOf(analyzer.rankAt(i)) == 2) {
                    applyOpcode(i, 3601);
                    return true;
                }
                if (codec.strengthOf(analyzer.rankAt(i)) == 3) {
                    applyOpcode(i, 3602);
                    return true;
                }
                if (codec.strengthOf(analyzer.rankAt(i)) == 4) {
                    applyOpcode(i, 3603);
                    return true;
                }
            } else {
                if (analyzer.valueAt(i - 4) == 12 && analyzer.rankAt(i) == 23) {
                    applyOpcode(i, 3604);
                    return true;
                }
                if (analyzer.valueAt(i - 4) == 13 && analyzer.rankAt(i) == 22) {
                    applyOpcode(i, 3605);
                    return true;
                }
                if (analyzer.rankAt(i) == 24) {
                    applyOpcode(i, 3606);
                    return true;
                }
                if (codec.isSuitBid(analyzer.valueAt(i - 4))
                        && levelDiff(analyzer.valueAt(i - 4), analyzer.rankAt(i)) == 1) {
                    applyOpcode(i, 3607);
                    return true;
                }
                if (GameUtils.containsByte(analyzer.rankAt(i), new byte[]{20, 21})) {
                    applyOpcode(i, 3608);
                    return true;
                }
            }
        }
        // Whether or not the block above matched, a pass at i-1 skips every follow-up rule and
        // goes straight to matchRule.
        if (!analyzer.isPassAt(i - 1)) {
            if (opcodeAt(i - 2) == 3601 && codec.isSameSuitCode(card, cardTwoBack)) {
                if (levelDiff(cardTwoBack, card) == 0) {
                    applyOpcode(i, 3705);
                    return true;
                }
                if (levelDiff(cardTwoBack, card) == 1) {
                    applyOpcode(i, 3706);
                    return true;
                }
            }
            if (opcodeAt(i - 2) == 3607 && codec.isSameSuitCode(card, analyzer.valueAt(i - 6))
                    && codec.isSameSuitCode(card, cardTwoBack)) {
                if (levelDiff(cardTwoBack, card) == 0) {
                    applyOpcode(i, 3707);
                    return true;
                }
                if (levelDiff(cardTwoBack, card) == 1) {
                    applyOpcode(i, 3708);
                    return true;
                }
            }
            if (GameUtils.containsInt(opcodeAt(i - 2), new int[]{3608, 3605, 3604})) {
                if (codec.isSameSuitCode(card, analyzer.valueAt(i - 6))) {
                    if (levelDiff(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3701);
                        return true;
                    }
                    if (levelDiff(cardTwoBack, card) == 1) {
                        applyOpcode(i, 3704);
                        return true;
                    }
                } else if (codec.isSameSuitCode(card, cardTwoBack)) {
                    if (levelDiff(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3710);
                        return true;
                    }
                } else {
                    if (card == 23 && analyzer.valueAt(i - 6) == 12) {
                        applyOpcode(i, 3712);
                        return true;
                    }
                    if (card == 24) {
                        applyOpcode(i, 3709);
                        return true;
                    }
                    if (codec.isInGroup(2, card)) {
                        applyOpcode(i, 3702);
                        return true;
                    }
                    if (codec.isInGroup(3, card)) {
                        if (levelDiff(cardTwoBack, card) == 0) {
                            applyOpcode(i, 3703);
                            return true;
                        }
                        if (levelDiff(cardTwoBack, card) == 1) {
                            applyOpcode(i, 3711);
                            return true;
                        }
                    }
                }
            }
            // Checked before the general 3630 to 3637 group. A 3637, 3634 or 3632 two back reaches
            // that group only when the specific rule assigns nothing.
            if (GameUtils.containsInt(opcodeAt(i - 2), new int[]{3637, 3634, 3632})
                    && codec.isSameSuitCode(card, analyzer.valueAt(i - 6))) {
                if (codec.strengthOf(card) == 3) {
                    applyOpcode(i, 3730);
                    return true;
                }
                if (codec.strengthOf(card) == 4) {
                    applyOpcode(i, 3731);
                    return true;
                }
            }
            if (opcodeAt(i - 2) == 3633) {
                if (codec.isSameSuitCode(card, analyzer.valueAt(i - 6))) {
                    if (codec.strengthOf(card) == 2) {
                        applyOpcode(i, 3732);
                        return true;
                    }
                    if (codec.strengthOf(card) == 3) {
                        applyOpcode(i, 3733);
                        return true;
                    }
                    if (codec.strengthOf(card) == 4) {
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
            if (GameUtils.containsInt(opcodeAt(i - 2), 3630, 3631, 3632, 3633, 3634, 3635, 3636, 3637)) {
                if (codec.isSameSuitCode(card, analyzer.valueAt(i - 4))) {
                    applyOpcode(i, 3750);
                    return true;
                }
                if (codec.isSuitBid(card) && !codec.isSameSuitCode(card, cardTwoBack)
                        && !codec.isSameSuitCode(card, analyzer.valueAt(i - 4))
                        && !codec.isSameSuitCode(card, analyzer.valueAt(i - 6))) {
                    applyOpcode(i, 3751);
                    return true;
                }
            }
            if (opcodeAt(i - 2) == 3702 && card == 24) {
                applyOpcode(i, 3638);
                return true;
            }
            // Produces the 3630 to 3637 opcodes that the rules above read two positions later.
            if (GameUtils.containsInt(opcodeAt(i - 2), new int[]{3302, 3303, 3304})) {
                if (codec.isSameSuitCode(card, analyzer.valueAt(i - 4))) {
                    if (levelDiff(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3637);
                        return true;
                    }
                    if (levelDiff(cardTwoBack, card) == 1) {
                        applyOpcode(i, 3636);
                        return true;
                    }
                } else if (codec.isSameSuitCode(card, cardTwoBack)) {
                    if (levelDiff(cardTwoBack, card) == 0) {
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
                    if (codec.isInGroup(2, card) && levelDiff(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3633);
                        return true;
                    }
                    if (codec.isInGroup(3, card) && levelDiff(cardTwoBack, card) == 0) {
                        applyOpcode(i, 3632);
                        return true;
                    }
                    if (codec.isSuitBid(card) && levelDiff(cardTwoBack, card) == 1) {
                        applyOpcode(i, 3631);
                        return true;
                    }
                }
            }
            // 3305, for a same-suit bid at the same level, gives 618.
            if (opcodeAt(i - 2) == 3305 && codec.isSameSuitCode(card, cardTwoBack)
                    && levelDiff(cardTwoBack, card) == 0) {
                applyOpcode(i, 618);
                return true;
            }
            return matchRule(i);
        }
        return matchRule(i);
    }
}
