/*
 * Picks a bid and a card to play for one seat of the GBridgePanel game. adjustTarget scores the
 * seat's hand and sends a bid; assignSlot collects the playable cards and sends one. Each waits
 * 500 ms first, and candidates is a 13-card scratch buffer refilled on every play.
 */
package client;

import app.GameUtils;
import app.cards.CardImages;

final class SelectionPlanner {

    private byte slot;
    private byte[] candidates;
    private byte count;
    private GBridgePanel state;

    public SelectionPlanner(GBridgePanel game, byte slot) {
        this.state = game;
        this.candidates = new byte[13];
        this.count = 0;
        this.slot = slot;
    }

    /**
     * Turns a hand score into a bid.
     */
    final void adjustTarget() {
        byte tgt;
        int points = 0;
        GameUtils.sleepMillis(500);
        // Estimate the bid from high cards and trump cards in hand
        for (tgt = 0; tgt
                < state.handCounts[slot]; ++tgt) {
            // Faces 9 and 10 score 4, 11 and 12 score 6, 13 and 14 score 8, and any other face
            // scores nothing.
            switch (CardImages.bytFaces[state.hands[slot][tgt]]) {
                case 9:
                case 10: {
                    points += 4;
                    break;
                }
                case 11:
                case 12: {
                    points += 6;
                    break;
                }
                case 13:
                case 14: {
                    points += 8;
                    break;
                }
                default: {
                    break;
                }
            }
            // card / 13 gives the suit, so a trump card adds 3 on top of its face points.
            if (state.hands[slot][tgt] / 13 != state.trumpSuit) {
                continue;
            }
            points += 3;
        }
        // Rounds up only when the remainder is over 5: 26 points bids 3, 25 bids 2.
        tgt = (byte) (points / 10);
        if (points % 10 > 5) {
            ++tgt;
        }
        if (tgt > state.handCounts[slot]) {
            tgt = state.handCounts[slot];
        }
        // The bid may not equal the forbidden hook bid
        byte remainder = state.getHookBid();
        // A clash with the hook bid moves the bid down one, except that a clash at 0 moves it up
        // to 1; bid 3 against hook 3 becomes 2.
        if (remainder == tgt) {
            if (remainder == 0) {
                ++tgt;
            } else {
                --tgt;
            }
        }
        state.sendBid(slot, tgt);
    }

    final void assignSlot() {
        GameUtils.sleepMillis(500);
        this.count = 0;
        for (byte i = 0; i < state.handCounts[slot]; ++i) {
            if (!state.canPlayCard(state.hands[slot][i])) {
                continue;
            }
            this.candidates[this.count++] = state.hands[slot][i];
        }
        byte selected = -1;
        // Try to win the trick while short of the bid, otherwise try to lose it
        if (this.state.bids[slot] > this.state.tricksWon[this.slot]) {
            // Sorted by face, then the first card with which this seat would win the trick is
            // taken.
            GameUtils.sortBytesByKey(this.candidates, 0, this.count - 1, true, CardImages.bytFaces);
            for (byte i = 0; i < this.count; ++i) {
                if (this.state.findLeadWinner(this.slot, this.candidates[i]) != this.slot) {
                    continue;
                }
                selected = this.candidates[i];
                break;
            }
        } else {
            // Same sort with the flag flipped, then the first card that would not win is taken.
            GameUtils.sortBytesByKey(this.candidates, 0, this.count - 1, false, CardImages.bytFaces);
            for (byte i = 0; i < this.count; ++i) {
                if (this.state.findLeadWinner(this.slot, this.candidates[i]) == this.slot) {
                    continue;
                }
                selected = this.candidates[i];
                break;
            }
        }
        // -1 means no card met the goal, so a random playable card is sent instead.
        if (selected == -1) {
            selected = this.candidates[GameUtils.randomByte(this.count)];
        }
        this.state.sendPlay(this.slot, selected, this.state.findTrickWinner(selected));
    }
}
