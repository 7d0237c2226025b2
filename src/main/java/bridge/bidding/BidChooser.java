package bridge.bidding;

import app.GameUtils;

/**
 * Bid-selection rules: decides which bid opcode to place in each slot.
 */
public class BidChooser extends BidEvaluator {

    /**
     * Applies the follow-up rules for a slot two positions after a 501/502 or 510 opcode.
     * Returns true when an opcode was placed.
     */
    private boolean matchSpecialRule(byte u) {
        byte level = HandEvaluator.getLevel(u);
        byte card = HandEvaluator.getCard(u);

        // Order matters: each rule returns on its first placement, and a pass is tested before any
        // rank comparison, so a pass always yields 553 whatever the ranks are.
        if (GameUtils.containsInt(opcodeAt(u - 2), new int[]{501, 502})) {
            if (!HandEvaluator.isEmpty(u - 1)) {
                if (HandEvaluator.areConnected(u - 2, u)) {
                    if (BidCodec.isPass(card)) {
                        applyOpcode(u, 553);
                        return true;
                    }
                    if (BidCodec.compareRank(HandEvaluator.getRank(u - 2), card) == 0) {
                        applyOpcode(u, 551);
                        return true;
                    }
                    // compareRank results other than 0 and 1 fall through to the card 14 and card
                    // 24 checks below.
                    if (BidCodec.compareRank(HandEvaluator.getRank(u - 2), card) == 1) {
                        applyOpcode(u, 552);
                        return true;
                    }
                } else {
                    if (BidCodec.isBid(card) && (HandEvaluator.areConnected(u - 3, u)
                            || HandEvaluator.areConnected(u - 5, u))) {
                        // The bounds take the suit two slots back and are set before the opcode is
                        // placed.
                        setTrickBounds(level, BidCodec.toSuit(HandEvaluator.getRank(u - 2)), 3, -1);
                        applyOpcode(u, 556);
                        return true;
                    } else if (BidCodec.isBid(card)) {
                        if (countMatches(u) > 0) {
                            applyOpcode(u, 555);
                            return true;
                        } else {
                            applyOpcode(u, 554);
                            return true;
                        }
                    }
                }
            } else {
                if (opcodeAt(u - 1) == 10101 && HandEvaluator.getCard(u) == 97) {
                    applyOpcode(u, 564);
                    return true;
                }
                if (BidCodec.toSuit(card) == BidCodec.toSuit(HandEvaluator.getRank(u - 2))) {
                    if (BidCodec.isPass(card)) {
                        applyOpcode(u, 553);
                        return true;
                    }
                    // With slot u-1 empty, this branch compares against the rank in u-1 rather
                    // than the one in u-2.
                    if (BidCodec.compareRank(HandEvaluator.getRank(u - 1), card) == 0) {
                        applyOpcode(u, 551);
                        return true;
                    }
                    if (BidCodec.compareRank(HandEvaluator.getRank(u - 1), card) == 1) {
                        applyOpcode(u, 552);
                        return true;
                    }
                } else {
                    if (BidCodec.isBid(card) && (HandEvaluator.isAdjacent(u, u - 1)
                            || HandEvaluator.isAdjacent(u, u - 3)
                            || HandEvaluator.isAdjacent(u, u - 5))) {
                        setTrickBounds(level, BidCodec.toSuit(HandEvaluator.getRank(u - 2)), 3, -1);
                        applyOpcode(u, 556);
                        return true;
                    } else if (BidCodec.isBid(card)) {
                        if (countMatches(u) > 0) {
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
                byte rank = BidCodec.toSuit(HandEvaluator.getRank(u - 2));
                if (BidCodec.isTrump(rank)) {
                    setTrickBounds(level, rank, -1, 2);
                }
                applyOpcode(u, 557);
                return true;
            } else if (card == 24 && opcodeAt(u - 2) == 501) {
                applyOpcode(u, 558);
                return true;
            }
        } else if (opcodeAt(u - 2) == 510
                && HandEvaluator.getRank(u - 2) == 14) {
            // Tested before the bid check, so a non-empty slot with card 20 gets 801 rather than
            // 562.
            if (!HandEvaluator.isEmpty((int) u) && card == 20) {
                applyOpcode(u, 801);
                return true;
            }
            if (BidCodec.isBid(card)) {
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
        if (HandEvaluator.isSequence(u, (byte) 97, (byte) 99, (byte) 99)) {
            // A non-bid at u-3 returns false even when u-4 holds 501 or 502.
            if (!BidCodec.isBid(HandEvaluator.getRank(u - 3)))
                return false;
            HandEvaluator.getLevel(u);

            // An honor carrying an excluded opcode returns false here instead of reaching the
            // fallback rules below.
            if (HandEvaluator.isHonor(u - 3) &&
                    GameUtils.containsInt(opcodeAt(u - 3), excludedOpcodes))
                return false;

            if (HandEvaluator.isHonor(u - 3)) {
                applyOpcode(u, 490);
                return true;
            }
            // When u-3 is empty, the honor is looked for two slots further back, behind a 99.
            if (HandEvaluator.isEmpty(u - 3) &&
                    HandEvaluator.getRank(u - 4) == 99 &&
                    HandEvaluator.isHonor(u - 5)) {
                applyOpcode(u, 490);
                return true;
            }
            if (GameUtils.containsInt(opcodeAt(u - 4), new int[]{501, 502})) {
                applyOpcode(u, 490);
                return true;
            }
        }
        return false;
    }

}
