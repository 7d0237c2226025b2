/*
 * Runs one client's view of a four-seat Big Two card game. It holds every seat's hand and last
 * table play, names and ranks card combinations, draws the table, and turns clicks into play
 * packets. The sender drives it through three handlers, each reading frame.inputStream in a fixed
 * field order: nextTurn starts a deal from received card data, startRound loads the full table
 * state, and endRound applies one seat's play and may settle scores. classifyPlay, beats and
 * findPlay form the rules core: classifyPlay names and reorders a five-slot play, beats compares
 * two plays, and findPlay searches a hand for a play of a kind that beats a given one. Clicks, the
 * hint buttons and autoPlay all build a play in selected or hint, then send it with penalties from
 * computeRoundScores. ownSeat tracks the seat to act and currentPlayer the local seat, while
 * seatMap and arrowDirs rotate seats so the local seat is drawn at the bottom.
 */
package client;

import app.Assets;
import app.Deck;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import app.cards.CardImages;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;

final class BigTwoPanel extends AbstractGamePanel {
    /**
     * Owning window: it supplies the input stream the round handlers read, sendBytes for outgoing
     * packets, the offscreen image that paint draws into, and the table's players.
     */
    private GameRoom frame;
    /**
     * Flag read near the end of endRound. When true, penalties have been settled, no next seat is
     * advanced, and drawSeatHand stops showing the PLAY banner; nextTurn resets it.
     */
    private boolean passed = false;
    /**
     * Set true only when the seat to act is the local seat and partnerMode is off. It gates all
     * click handling and the enabled look of the buttons, and it is cleared as soon as a play or
     * pass is sent.
     */
    private boolean myTurn;
    /**
     * Card images plus the per-card face, suit and character tables indexed by card number 0..51;
     * it is also the source that dealCards pops from.
     */
    private CardImages deck;
    /**
     * Key used by classifyPlay to order a play; the existing per-slot comment gives its layout.
     */
    private byte[] sortKeys = new byte[52];
    private byte[] strength = new byte[52];
    /**
     * Sort key sortHand uses when sortBySuit is false.
     */
    private byte[] displayOrder = new byte[52];
    /**
     * One row of 13 card numbers per seat, with -1 for a played card. Many loops stop at the first
     * -1, so sortHand must keep the remaining cards at the front.
     */
    private byte[][] hands = new byte[4][13];
    /**
     * Chooses the key for displayed hands: true makes sortHand use strength, false makes it use
     * displayOrder. The S button sets it true and the F button sets it false.
     */
    private boolean sortBySuit = true;
    /**
     * Scratch copy of a hand, so findPlay can re-sort freely without changing the order the player
     * sees.
     */
    private byte[] workHand = new byte[13];
    /**
     * Per-seat flag passed to the card-row drawing calls; nextTurn sets it only for the seat drawn
     * at the bottom position.
     */
    private boolean[] passedFlags = new boolean[4];
    /**
     * Up to five card numbers picked by the local player, -1 in empty slots. The hint buttons also
     * use it as the play to step upward from.
     */
    private byte[] selected = new byte[5];
    /**
     * Output buffer for findPlay searches and for the play autoPlay chooses.
     */
    private byte[] hint = new byte[5];
    /**
     * Each seat's last action in the current deal: -1 none yet, 0 pass, otherwise a classifyPlay
     * kind.
     */
    private byte[] playKind = new byte[5];
    /**
     * Cards of each seat's last play, five slots padded with -1; drawn in the centre box and used
     * as the play to beat.
     */
    private byte[][] tablePlays = new byte[4][5];
    /**
     * Running totals shown beside each seat; endRound changes them when a hand is settled.
     */
    private int[] scores = new int[4];
    /**
     * Per-seat penalty buffer, filled by computeRoundScores for outgoing packets and overwritten
     * by the values endRound reads.
     */
    private int[] penalties = new int[4];
    private int[] roundScores = new int[4];
    /**
     * Screen position of each seat (0 top, 1 right, 2 bottom, 3 left, going by the paint
     * coordinates); it is the inverse of seatMap.
     */
    private byte[] arrowDirs = new byte[4];
    /**
     * Seat drawn at each screen position, so seatMap[2], the bottom, is always the local seat.
     */
    private byte[] seatMap = new byte[4];
    /**
     * Button rectangles stacked at the right edge of the table. paint draws their labels in them,
     * and onMouseClick tests clicks against the same rectangles, so a moved button stays clickable
     * where it is drawn.
     */
    private Rectangle placeButton = new Rectangle(GameConfig.width - 170, 290, 80, 17);
    private Rectangle oneButton = new Rectangle(GameConfig.width - 170, 307, 20, 17);
    private Rectangle twoButton = new Rectangle(GameConfig.width - 150, 307, 20, 17);
    private Rectangle threeButton = new Rectangle(GameConfig.width - 130, 307, 20, 17);
    private Rectangle fourButton = new Rectangle(GameConfig.width - 110, 307, 20, 17);
    private Rectangle fiveButton = new Rectangle(GameConfig.width - 170, 324, 20, 17);
    private Rectangle suitButton = new Rectangle(GameConfig.width - 150, 324, 20, 17);
    private Rectangle rankButton = new Rectangle(GameConfig.width - 130, 324, 20, 17);
    private Rectangle clearButton = new Rectangle(GameConfig.width - 110, 324, 20, 17);
    private Rectangle passButton = new Rectangle(GameConfig.width - 170, 341, 80, 17);
    private final Color tableColor = new Color(0, 128, 0);
    private final Color textColor = new Color(0, 0, 0);
    private final Font smallFont8 = new Font("SansSerif", Font.PLAIN, 12);
    private final Font largeFont2 = new Font("SansSerif", Font.PLAIN, 20);

    public BigTwoPanel(GameRoom filled) {
        this.frame = filled;
        // updateSeatFlag reads this.frame, so the assignment above has to come first.
        this.updateSeatFlag();
        this.deck = new CardImages(this);

        // strength ranks every card with 3 lowest and 2 highest
        for (byte slot = 0; slot < 52; ++slot) {
            // displayOrder groups cards by suit, then by rank inside the suit. A 2 counts as 15 so
            // it follows the highest rank; bytSuits 1 with rank 3 gives 13.
            this.displayOrder[slot] = (byte)(CardImages.bytSuits[slot] * 13 + (CardImages.bytFaces[slot] == 2 ? 15 : CardImages.bytFaces[slot]) - 3);
            // sortKeys gives each rank four consecutive values, ordered by suit inside the rank,
            // so equal ranks end up adjacent after a key sort. Rank 3 with bytSuits 1 gives 4.
            this.sortKeys[slot] = (byte)((CardImages.bytFaces[slot] - 2) * 4 + CardImages.bytSuits[slot] - 1);
            // Subtracting 4 puts rank 3 at 0. Rank 2 falls below zero and is lifted by 52: rank 2
            // with bytSuits 1 has sortKeys 0, which becomes -4 and then 48.
            this.strength[slot] = (byte)(this.sortKeys[slot] - 4);
            if (this.strength[slot] < 0) {
                this.strength[slot] = (byte)(this.strength[slot] + 52);
            }
        }

        // Dealing here fills the hands before anything is drawn. Otherwise they would hold the
        // array default 0, which reads as card 0 rather than empty. nextTurn replaces this deal
        // with one built from received data.
        this.deck.shuffle();
        this.dealCards();
        this.setLayout(null);
        this.setSize(GameConfig.width, GameConfig.height);
        this.setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        this.setBackground(this.tableColor);
        this.frame.setTitle(GameConfig.titles[this.frame.currentPlayer.table.gameKind]);
        // The offscreen image takes the panel's size, so setSize has to run first; paint draws
        // everything into this image before copying it to the screen.
        this.frame.logStream = this.frame.createImage(this.getSize().width, this.getSize().height);
        this.frame.offscreenGraphics = this.frame.logStream.getGraphics();
        this.frame.topPanel.add(this);
        // A turnIndex below 4 is the player's own seat. Otherwise the seat comes from seatFlags
        // and partnerMode is set, which keeps myTurn false, so clicks never act in that mode.
        if (this.frame.currentPlayer.turnIndex < 4) {
            this.currentPlayer = this.frame.currentPlayer.turnIndex;
            this.partnerMode = false;
        } else {
            this.currentPlayer = this.frame.currentPlayer.table.seatFlags[this.frame.currentPlayer.turnIndex];
            this.partnerMode = true;
        }

        // With currentPlayer 1, seatMap becomes {3,0,1,2} and arrowDirs becomes {1,2,3,0}, so seat
        // 1 maps to position 2 and back. Adding 6, which is 2 mod 4, keeps the sum non-negative
        // before the modulo.
        for (byte slot = 0; slot < 4; ++slot) {
            this.arrowDirs[slot] = (byte)((slot + 6 - this.currentPlayer) % 4);
            this.seatMap[slot] = (byte)((slot + 6 + this.currentPlayer) % 4);
            this.passedFlags[slot] = false;
        }

        this.frame.lobbyPanel.hidePanel();
        this.setVisible(true);
        this.frame.focusInput();
        this.addMouseListener(new PanelMouseListener(this));
    }

    private void updateSeatFlag() {
        // Sets isStarted only when some seat is empty and the lowest-numbered occupied seat holds
        // the local player. That client is the one whose endRound and nextTurn call autoPlay for
        // empty seats. With no empty seat, or with every seat empty, isStarted ends false.
        for (byte slot = 0; slot < 4; ++slot) {
            if (this.frame.currentPlayer.table.players[slot] == null) {
                byte nearest = 0;

                while (nearest < 4) {
                    if (this.frame.currentPlayer.table.players[nearest] != null) {
                        if (this.frame.currentPlayer.table.players[nearest] == this.frame.currentPlayer) {
                            this.isStarted = true;
                            return;
                        }

                        this.isStarted = false;
                        return;
                    }

                    ++nearest;
                }
            }
        }

        this.isStarted = false;
    }

    private static void clearCards(byte[] buf) {
        // -1 is the empty-slot marker that every scan in this class tests for.
        for (byte slot = 0; slot < buf.length; ++slot) {
            buf[slot] = -1;
        }

    }

    private boolean beats(byte[] candidate, byte[] opponent) {
        byte candKind;
        // Both plays go through classifyPlay, which reorders both arrays in place, the table's
        // play included. An invalid pattern on either side makes the candidate lose.
        if ((candKind = this.classifyPlay(candidate)) == -1) {
            return false;
        } else {
            byte oppKind;
            if ((oppKind = this.classifyPlay(opponent)) == -1) {
                return false;
            } else {
                // For singles, pairs, triples and four-card sets the kinds must match, and the
                // card at index kind-1 must have the higher strength. After classifyPlay's sort
                // that is the top suit of the set, so a pair of 9s beats another pair of 9s only
                // through the higher suit at index 1.
                if (candKind < 5) {
                    if (candKind != oppKind) {
                        return false;
                    }

                    switch (candKind) {
                        case 1:
                            if (this.strength[candidate[0]] <= this.strength[opponent[0]]) {
                                return false;
                            }
                            break;
                        case 2:
                            if (this.strength[candidate[1]] <= this.strength[opponent[1]]) {
                                return false;
                            }
                            break;
                        case 3:
                            if (this.strength[candidate[2]] <= this.strength[opponent[2]]) {
                                return false;
                            }
                            break;
                        case 4:
                            if (this.strength[candidate[3]] <= this.strength[opponent[3]]) {
                                return false;
                            }
                    }
                }

                // Past this point a higher kind wins outright, so five-card plays rank straight <
                // flush < full house < four of a kind < straight flush. Kinds 1 to 4 only get here
                // after passing the test above, so they return true.
                if (candKind < oppKind) {
                    return false;
                } else if (candKind > oppKind) {
                    return true;
                } else {
                    byte topCand;
                    byte topOpp;
                    switch (candKind) {
                        case 1 -> {
                            return true;
                        }
                        case 2 -> {
                            return true;
                        }
                        case 3 -> {
                            return true;
                        }
                        case 4 -> {
                            return true;
                        }
                        case 5 -> {
                            // After classifyPlay a straight holding a 2 has the 2 at index 0
                            // (2-3-4-5-6), or at index 1 once the ace is moved first (A-2-3-4-5).
                            // The 2 is then taken as the deciding card; otherwise index 4, the
                            // highest card, is used.
                            topCand = this.deck.numFaces[candidate[0]] == '2' ? candidate[0] : (this.deck.numFaces[candidate[1]] == '2' ? candidate[1] : candidate[4]);
                            topOpp = this.deck.numFaces[opponent[0]] == '2' ? opponent[0] : (this.deck.numFaces[opponent[1]] == '2' ? opponent[1] : opponent[4]);
                            if (this.deck.numFaces[topCand] == '2' && this.deck.numFaces[topOpp] == '2') {
                                // When both straights hold a 2, the first two face values decide.
                                // A-2-3-4-5 outranks 2-3-4-5-6 because the ace's face value sorts
                                // above 5 and so exceeds 3. An equal sum falls through to the
                                // strength of the two 2s, which is decided by suit.
                                if (this.deck.bytFaces[candidate[0]] + this.deck.bytFaces[candidate[1]] > this.deck.bytFaces[opponent[0]] + this.deck.bytFaces[opponent[1]]) {
                                    return true;
                                }

                                if (this.deck.bytFaces[candidate[0]] + this.deck.bytFaces[candidate[1]] < this.deck.bytFaces[opponent[0]] + this.deck.bytFaces[opponent[1]]) {
                                    return false;
                                }
                            }

                            if (this.strength[topCand] > this.strength[topOpp]) {
                                return true;
                            }

                            return false;
                        }
                        case 6 -> {
                            topCand = 0;
                            topOpp = 0;

                            // Finds the index of each flush's strongest card. That is usually
                            // index 4, but index 0 when a 2 is present, since a 2 sorts first by
                            // sortKeys but has the top strength.
                            for (byte slot = 1; slot < 5; ++slot) {
                                if (this.strength[candidate[slot]] > this.strength[candidate[topCand]]) {
                                    topCand = slot;
                                }

                                if (this.strength[opponent[slot]] > this.strength[opponent[topOpp]]) {
                                    topOpp = slot;
                                }
                            }

                            for (byte slot = 0; slot < 5; ++slot) {
                                // Walks both flushes downward from their strongest card, wrapping
                                // cyclically, and compares rank groups: strength / 4 is equal for
                                // the four suits of one rank. With a 2 at index 0 the order is 0,
                                // 4, 3, 2, 1. The first differing rank decides.
                                if ((byte)(this.strength[candidate[(topCand + 5 - slot) % 5]] / 4) > (byte)(this.strength[opponent[(topOpp + 5 - slot) % 5]] / 4)) {
                                    return true;
                                }

                                if ((byte)(this.strength[candidate[(topCand + 5 - slot) % 5]] / 4) < (byte)(this.strength[opponent[(topOpp + 5 - slot) % 5]] / 4)) {
                                    return false;
                                }
                            }

                            // All five ranks are equal, so the suit of the strongest card breaks
                            // the tie.
                            if (this.strength[candidate[topCand]] > this.strength[opponent[topOpp]]) {
                                return true;
                            }

                            return false;
                        }
                        case 7 -> {
                            // classifyPlay puts the triple of a full house at 0..2, so index 2 is
                            // its top card; the pair never matters.
                            if (this.strength[candidate[2]] <= this.strength[opponent[2]]) {
                                return false;
                            }

                            return true;
                        }
                        case 8 -> {
                            // The four matching cards sit at 0..3, with the odd card moved to
                            // index 4, so index 3 decides.
                            if (this.strength[candidate[3]] <= this.strength[opponent[3]]) {
                                return false;
                            }

                            return true;
                        }
                        case 9 -> {
                            // Straight flushes pick the deciding card the same way as straights,
                            // but without the face-sum tiebreak.
                            topCand = this.deck.numFaces[candidate[0]] == '2' ? candidate[0] : (this.deck.numFaces[candidate[1]] == '2' ? candidate[1] : candidate[4]);
                            topOpp = this.deck.numFaces[opponent[0]] == '2' ? opponent[0] : (this.deck.numFaces[opponent[1]] == '2' ? opponent[1] : opponent[4]);
                            if (this.strength[topCand] <= this.strength[topOpp]) {
                                return false;
                            }

                            return true;
                        }
                        default -> {
                            return true;
                        }
                    }
                }
            }
        }
    }

    private synchronized void dealCards() {
        // Deals round-robin, one card per seat on each of 13 passes, so every row gets 13 of
        // deck.pop's cards. Each hand is then sorted in the current mode.
        for (byte slot = 0; slot < 13; ++slot) {
            this.hands[0][slot] = this.deck.pop();
            this.hands[1][slot] = this.deck.pop();
            this.hands[2][slot] = this.deck.pop();
            this.hands[3][slot] = this.deck.pop();
        }

        this.sortHand(this.hands[0], this.sortBySuit);
        this.sortHand(this.hands[1], this.sortBySuit);
        this.sortHand(this.hands[2], this.sortBySuit);
        this.sortHand(this.hands[3], this.sortBySuit);
    }

    private byte findRankIndex(byte[] buf, byte rank, byte start, byte end) {
        // Scans buf from start to end inclusive for a card whose face value equals rank, stopping
        // early at the first empty slot. It returns that index, or -1 if there is none.
        for (byte slot = start; slot <= end && buf[slot] >= 0; ++slot) {
            if (this.deck.bytFaces[buf[slot]] == rank) {
                return slot;
            }
        }

        return -1;
    }

    private static byte countCards(byte[] buf) {
        byte count = 0;

        // Counts every filled slot across the whole array, including slots after a gap, unlike the
        // scans that stop at the first -1.
        for (byte slot = 0; slot < buf.length; ++slot) {
            if (buf[slot] >= 0) {
                ++count;
            }
        }

        return count;
    }

    private boolean findPlay(byte patternKind, byte[] hand, byte[] tableTop, byte[] result) {
        // Works on a copy, so sorting for the search leaves the displayed order alone. A null
        // tableTop, or one with an empty first slot, means a lead: the first play found is
        // returned. Otherwise each candidate must pass beats. result may be partly overwritten
        // even when false comes back, and beats may reorder tableTop.
        System.arraycopy(hand, 0, this.workHand, 0, 13);
        boolean followUp = tableTop == null ? false : tableTop[0] >= 0;
        byte slot;
        switch (patternKind) {
            case 1 -> {
                this.sortHand(this.workHand, true);

                // After the strength sort the weakest card comes first. A lead returns it; a
                // follow returns the first, and so the weakest, card stronger than tableTop[0]. An
                // empty hand returns false.
                for (slot = 0; slot < 13 && this.workHand[slot] >= 0; ++slot) {
                    if (!followUp) {
                        clearCards(result);
                        result[0] = this.workHand[0];
                        return true;
                    }

                    if (followUp && this.strength[this.workHand[slot]] > this.strength[tableTop[0]]) {
                        clearCards(result);
                        result[0] = this.workHand[slot];
                        return true;
                    }
                }

                return false;
            }
            case 2 -> {
                this.sortHand(this.workHand, true);

                // The strength sort keeps each rank's cards together, so pairs show up as adjacent
                // equal faces. The upward scan returns the lowest pair that beats the table.
                for (slot = 0; slot < 12 && this.workHand[slot] >= 0 && this.workHand[slot + 1] >= 0; ++slot) {
                    if (this.deck.numFaces[this.workHand[slot]] == this.deck.numFaces[this.workHand[slot + 1]]) {
                        result[0] = this.workHand[slot];
                        result[1] = this.workHand[slot + 1];
                        result[4] = -1;
                        result[3] = -1;
                        result[2] = -1;
                        if (!followUp) {
                            return true;
                        }

                        if (followUp && this.beats(result, tableTop)) {
                            return true;
                        }
                    }
                }

                return false;
            }
            case 3 -> {
                this.sortHand(this.workHand, true);

                // Same scan as pairs, over three adjacent cards of one face.
                for (slot = 0; slot < 11 && this.workHand[slot] >= 0 && this.workHand[slot + 1] >= 0 && this.workHand[slot + 2] >= 0; ++slot) {
                    if (this.deck.numFaces[this.workHand[slot]] == this.deck.numFaces[this.workHand[slot + 1]] && this.deck.numFaces[this.workHand[slot + 1]] == this.deck.numFaces[this.workHand[slot + 2]]) {
                        result[0] = this.workHand[slot];
                        result[1] = this.workHand[slot + 1];
                        result[2] = this.workHand[slot + 2];
                        result[4] = -1;
                        result[3] = -1;
                        if (!followUp) {
                            return true;
                        }

                        if (followUp && this.beats(result, tableTop)) {
                            return true;
                        }
                    }
                }

                return false;
            }
            case 4 -> {
                this.sortHand(this.workHand, true);

                // Same scan over four adjacent cards of one face, which makes a four-card play of
                // kind 4.
                for (slot = 0; slot < 10 && this.workHand[slot] >= 0 && this.workHand[slot + 1] >= 0 && this.workHand[slot + 2] >= 0 && this.workHand[slot + 3] >= 0; ++slot) {
                    if (this.deck.numFaces[this.workHand[slot]] == this.deck.numFaces[this.workHand[slot + 1]] && this.deck.numFaces[this.workHand[slot + 1]] == this.deck.numFaces[this.workHand[slot + 2]] && this.deck.numFaces[this.workHand[slot + 2]] == this.deck.numFaces[this.workHand[slot + 3]]) {
                        result[0] = this.workHand[slot];
                        result[1] = this.workHand[slot + 1];
                        result[2] = this.workHand[slot + 2];
                        result[3] = this.workHand[slot + 3];
                        result[4] = -1;
                        if (!followUp) {
                            return true;
                        }

                        if (followUp && this.beats(result, tableTop)) {
                            return true;
                        }
                    }
                }

                return false;
            }
            case 5 -> {
                this.sortHand(this.workHand, true);

                for (slot = 0; slot < 13 && this.workHand[slot] >= 0; ++slot) {
                    byte f3;
                    byte f5;
                    byte f7;
                    byte f9;
                    // For a start card other than an ace, looks for the next four face values,
                    // each in a window that ends at 9, 10, 11 or 12 so later cards still fit. For
                    // example, a 6 at slot 2 needs a 7 in slots 3..9, an 8 in slots 4..10, and so
                    // on.
                    if (this.deck.numFaces[this.workHand[slot]] != 'A') {
                        if ((f3 = this.findRankIndex(this.workHand, (byte)(this.deck.bytFaces[this.workHand[slot]] + 1), (byte)(slot + 1), (byte)9)) > 0 && (f5 = this.findRankIndex(this.workHand, (byte)(this.deck.bytFaces[this.workHand[slot]] + 2), (byte)(slot + 2), (byte)10)) > 0 && (f7 = this.findRankIndex(this.workHand, (byte)(this.deck.bytFaces[this.workHand[slot]] + 3), (byte)(slot + 3), (byte)11)) > 0 && (f9 = this.findRankIndex(this.workHand, (byte)(this.deck.bytFaces[this.workHand[slot]] + 4), (byte)(slot + 4), (byte)12)) > 0) {
                            result[0] = this.workHand[slot];
                            result[1] = this.workHand[f3];
                            result[2] = this.workHand[f5];
                            result[3] = this.workHand[f7];
                            result[4] = this.workHand[f9];
                            if (!followUp) {
                                return true;
                            }

                            if (followUp && this.beats(result, tableTop)) {
                                return true;
                            }
                        }
                    } else if ((f3 = this.findRankIndex(this.workHand, (byte)2, (byte)0, (byte)8)) > 0 && (f5 = this.findRankIndex(this.workHand, (byte)3, (byte)1, (byte)9)) > 0 && (f7 = this.findRankIndex(this.workHand, (byte)4, (byte)2, (byte)10)) > 0 && (f9 = this.findRankIndex(this.workHand, (byte)5, (byte)3, (byte)11)) > 0) {
                        result[0] = this.workHand[slot];
                        result[1] = this.workHand[f3];
                        result[2] = this.workHand[f5];
                        result[3] = this.workHand[f7];
                        result[4] = this.workHand[f9];
                        if (!followUp) {
                            return true;
                        }

                        if (followUp && this.beats(result, tableTop)) {
                            return true;
                        }
                    }
                }

                return false;
            }
            case 6 -> {
                // Sorts by raw card number. Five filled slots whose end cards share a suit are
                // taken as a flush, which relies on that numbering keeping each suit's cards
                // contiguous.
                GameUtils.sortDescending(this.workHand);

                for (slot = 0; slot < 9 && this.workHand[slot] >= 0; ++slot) {
                    if (this.deck.charSuits[this.workHand[slot]] == 'D' && this.workHand[slot + 4] >= 0 && this.deck.charSuits[this.workHand[slot + 4]] == 'D') {
                        for (byte f11 = 0; f11 < 5; ++f11) {
                            result[f11] = this.workHand[slot + f11];
                        }

                        // On a lead the result is returned without going through beats, so this
                        // call is what puts it into classifyPlay's order.
                        this.classifyPlay(result);
                        if (!followUp) {
                            return true;
                        }

                        if (followUp && this.beats(result, tableTop)) {
                            return true;
                        }
                    } else if (this.deck.charSuits[this.workHand[slot]] == 'C' && this.workHand[slot + 4] >= 0 && this.deck.charSuits[this.workHand[slot + 4]] == 'C') {
                        for (byte f11 = 0; f11 < 5; ++f11) {
                            result[f11] = this.workHand[slot + f11];
                        }

                        this.classifyPlay(result);
                        if (!followUp) {
                            return true;
                        }

                        if (followUp && this.beats(result, tableTop)) {
                            return true;
                        }
                    } else if (this.deck.charSuits[this.workHand[slot]] == 'H' && this.workHand[slot + 4] >= 0 && this.deck.charSuits[this.workHand[slot + 4]] == 'H') {
                        for (byte f11 = 0; f11 < 5; ++f11) {
                            result[f11] = this.workHand[slot + f11];
                        }

                        this.classifyPlay(result);
                        if (!followUp) {
                            return true;
                        }

                        if (followUp && this.beats(result, tableTop)) {
                            return true;
                        }
                    } else if (this.deck.charSuits[this.workHand[slot]] == 'S' && this.workHand[slot + 4] >= 0 && this.deck.charSuits[this.workHand[slot + 4]] == 'S') {
                        for (byte f11 = 0; f11 < 5; ++f11) {
                            result[f11] = this.workHand[slot + f11];
                        }

                        this.classifyPlay(result);
                        if (!followUp) {
                            return true;
                        }

                        if (followUp && this.beats(result, tableTop)) {
                            return true;
                        }
                    }
                }

                return false;
            }
            case 7 -> {
                this.sortHand(this.workHand, true);

                for (slot = 0; slot < 11 && this.workHand[slot] >= 0 && this.workHand[slot + 1] >= 0 && this.workHand[slot + 2] >= 0; ++slot) {
                    if (this.deck.numFaces[this.workHand[slot]] == this.deck.numFaces[this.workHand[slot + 1]] && this.deck.numFaces[this.workHand[slot + 1]] == this.deck.numFaces[this.workHand[slot + 2]]) {
                        // Pairs the triple with the first pair of a different face. beats only
                        // compares the triple's top card, so other pairs could not change the
                        // outcome; break moves on to the next triple.
                        for (byte idx = 0; idx < 12 && this.workHand[idx] >= 0 && this.workHand[idx + 1] >= 0; ++idx) {
                            if (this.deck.numFaces[this.workHand[idx]] != this.deck.numFaces[this.workHand[slot]] && this.deck.numFaces[this.workHand[idx]] == this.deck.numFaces[this.workHand[idx + 1]]) {
                                result[0] = this.workHand[slot];
                                result[1] = this.workHand[slot + 1];
                                result[2] = this.workHand[slot + 2];
                                result[3] = this.workHand[idx];
                                result[4] = this.workHand[idx + 1];
                                if (!followUp) {
                                    return true;
                                }

                                if (this.beats(result, tableTop)) {
                                    return true;
                                }

                                break;
                            }
                        }
                    }
                }

                return false;
            }
            case 8 -> {
                this.sortHand(this.workHand, true);

                for (slot = 0; slot < 10 && this.workHand[slot] >= 0 && this.workHand[slot + 1] >= 0 && this.workHand[slot + 2] >= 0 && this.workHand[slot + 3] >= 0; ++slot) {
                    if (this.deck.numFaces[this.workHand[slot]] == this.deck.numFaces[this.workHand[slot + 1]] && this.deck.numFaces[this.workHand[slot + 1]] == this.deck.numFaces[this.workHand[slot + 2]] && this.deck.numFaces[this.workHand[slot + 2]] == this.deck.numFaces[this.workHand[slot + 3]]) {
                        // Uses the first card of another face as the fifth card. As with full
                        // houses, only the four matching cards matter to beats, so one kicker per
                        // set is enough.
                        for (byte idx = 0; idx < 13 && this.workHand[idx] >= 0; ++idx) {
                            if (this.deck.numFaces[this.workHand[idx]] != this.deck.numFaces[this.workHand[slot]]) {
                                result[0] = this.workHand[slot];
                                result[1] = this.workHand[slot + 1];
                                result[2] = this.workHand[slot + 2];
                                result[3] = this.workHand[slot + 3];
                                result[4] = this.workHand[idx];
                                if (!followUp) {
                                    return true;
                                }

                                if (this.beats(result, tableTop)) {
                                    return true;
                                }

                                break;
                            }
                        }
                    }
                }

                return false;
            }
            default -> {
                return false;
            }
        }
    }

    private byte previousActiveSeat() {
        // Looks back over the other three seats, nearest first, for the last real play (kind above
        // 0). With ownSeat 0 the order is 3, 2, 1. If every other seat passed or has not played,
        // it returns ownSeat.
        for (byte slot = 1; slot < 4; ++slot) {
            if (this.playKind[(4 + this.ownSeat - slot) % 4] > 0) {
                return (byte)((4 + this.ownSeat - slot) % 4);
            }
        }

        return this.ownSeat;
    }

    private void findHighest(byte[] hand, byte[] result) {
        // The hand must hold at least one card, since result[0] is read through best.
        byte best = -1;
        clearCards(result);

        for (byte slot = 0; slot < hand.length; ++slot) {
            if (hand[slot] != -1) {
                if (best == -1) {
                    best = slot;
                } else if (this.strength[hand[slot]] > this.strength[hand[best]]) {
                    best = slot;
                }
            }
        }

        result[0] = hand[best];
    }

    private byte lastPlayType() {
        // Same backward scan as previousActiveSeat, but it returns the kind, with every five-card
        // kind folded to 5: a full house, 7, reports 5. It returns 0 when nobody else has a play
        // standing, which means the acting seat leads.
        for (byte slot = 1; slot < 4; ++slot) {
            if (this.playKind[(4 + this.ownSeat - slot) % 4] > 0) {
                return this.playKind[(4 + this.ownSeat - slot) % 4] < 5 ? this.playKind[(4 + this.ownSeat - slot) % 4] : 5;
            }
        }

        return 0;
    }

    private byte countSelected() {
        byte count = 0;

        for (byte slot = 0; slot < this.selected.length; ++slot) {
            if (this.selected[slot] >= 0) {
                ++count;
            }
        }

        return count;
    }

    @Override
    public final synchronized void startRound() throws IOException {
        // myTurn stays false after a full state load until endRound or nextTurn decides whose turn
        // it is.
        this.myTurn = false;
        this.frame.focusInput();
        // Stream order: seat index byte, acting seat byte, 4×13 hand bytes, 4 kind bytes, 4×5 play
        // bytes, then 4 score ints. It must match what the sender writes, or every later read is
        // misaligned.
        this.seatIndex = this.frame.inputStream.readByte();
        this.ownSeat = this.frame.inputStream.readByte();

        for (byte slot = 0; slot < 4; ++slot) {
            this.frame.inputStream.readFully(this.hands[slot], 0, 13);
        }

        this.frame.inputStream.readFully(this.playKind, 0, 4);

        for (byte slot = 0; slot < 4; ++slot) {
            this.frame.inputStream.readFully(this.tablePlays[slot], 0, 5);
        }

        for (byte slot = 0; slot < 4; ++slot) {
            this.scores[slot] = this.frame.inputStream.readInt();
        }

        this.repaint();
    }

    @Override
    public final synchronized void endRound() throws IOException {
        this.frame.focusInput();
        // The first two bytes are read and discarded, keeping the stream aligned with the fields
        // that follow.
        this.frame.inputStream.readByte();
        this.frame.inputStream.readByte();
        this.playKind[this.ownSeat] = this.frame.inputStream.readByte();
        // read can return fewer than five bytes. In that case a message packet is sent, and
        // processing continues with whatever arrived.
        if (this.frame.inputStream.read(this.tablePlays[this.ownSeat], 0, 5) != 5) {
            this.frame.sendBytes(PacketFactory.createMessage((byte)2, "read problem!!!"));
        }

        // Cards are removed only for a real play (kind above 0). The hand is re-sorted afterwards
        // so the remaining cards stay packed at the front.
        if (this.playKind[this.ownSeat] > 0) {
            Deck.removeCards(this.hands[this.ownSeat], this.tablePlays[this.ownSeat]);
            this.sortHand(this.hands[this.ownSeat], this.sortBySuit);
        }

        this.passed = this.frame.inputStream.readBoolean();

        for (byte slot = 0; slot < 4; ++slot) {
            this.penalties[slot] = this.frame.inputStream.readInt();
        }

        // Each seat gains the sum of all penalties minus four times its own, which keeps the total
        // at zero. With penalties {0,5,3,2} the sum is 10, so the changes are +10, -10, -2 and +2.
        if (this.passed) {
            for (byte slot = 0; slot < 4; ++slot) {
                for (byte pen = 0; pen < 4; ++pen) {
                    this.scores[slot] += this.penalties[pen] - this.penalties[slot];
                }
            }

            this.repaint();

            try {
                // Holds the settled table on screen for a second. The method is synchronized, so
                // the other synchronized handlers here wait out the pause.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
        } else {
            // Moves the turn to the next seat number, wrapping 3 to 0, and drops any half-made
            // selection.
            this.ownSeat = (byte)((this.ownSeat + 1) % 4);
            clearCards(this.selected);
            this.myTurn = this.ownSeat == this.currentPlayer && !this.partnerMode;
            this.repaint();
            // An empty seat is played by autoPlay, but only on the one client where updateSeatFlag
            // set isStarted, so the robot move is sent once.
            if (this.frame.currentPlayer.table.players[this.ownSeat] == null && this.isStarted) {
                this.autoPlay();
            }
        }

    }

    @Override
    public final void playCard(byte idx, byte start) {
    }

    // Returns true when the play empties the current hand; the penalties then follow the cards left in each hand.
    private boolean computeRoundScores(byte[] played, int[] script) {
        // Zeroed first, so a false result still leaves all-zero penalties for the packet.
        for (byte slot = 0; slot < 4; ++slot) {
            script[slot] = 0;
        }

        byte diff;
        // Cards left in the hand after this play mean it is not finished, so there is nothing to
        // score. A play that empties the hand gives a difference of 0 and goes on to the
        // penalties.
        if ((diff = (byte)(countCards(this.hands[this.ownSeat]) - countCards(played))) > 0) {
            return false;
        } else {
            for (byte slot = 0; slot < 4; ++slot) {
                byte cards;
                // Per hand, under 10 cards counts once, 10 to 12 doubles and 13 triples: 9 gives
                // 9, 10 gives 20, 13 gives 39. The acting hand still holds the played cards here,
                // since endRound removes them later, so they are subtracted from its count.
                script[slot] = (cards = (byte)(countCards(this.hands[slot]) - (slot == this.ownSeat ? countCards(played) : 0))) < 0 ? 0 : (cards < 10 ? cards : (cards < 13 ? cards << 1 : cards * 3));
            }

            return true;
        }
    }

    @Override
    public final synchronized void nextTurn() throws IOException {
        // Stream order: seat index byte, acting seat byte, the deck's card data, then 4
        // round-score ints. dealCards pops from the freshly read deck, so the hands follow the
        // received data.
        this.seatIndex = this.frame.inputStream.readByte();
        this.ownSeat = this.frame.inputStream.readByte();
        this.deck.readCardData(this.frame.inputStream);

        for (byte slot = 0; slot < 4; ++slot) {
            this.roundScores[slot] = this.frame.inputStream.readInt();
        }

        this.dealCards();
        clearCards(this.selected);

        for (byte slot = 0; slot < 4; ++slot) {
            // -1 rather than 0: 0 would draw as PASS in drawSeatHand, while -1 draws nothing.
            this.playKind[slot] = -1;

            for (byte twocard = 0; twocard < 5; ++twocard) {
                this.tablePlays[slot][twocard] = -1;
            }
        }

        this.passed = false;

        for (byte slot = 0; slot < 4; ++slot) {
            // Only the seat drawn at the bottom, the local seat, gets the flag that the card-row
            // drawing calls receive.
            if (slot == 2) {
                this.passedFlags[this.seatMap[2]] = true;
            } else {
                this.passedFlags[this.seatMap[slot]] = false;
            }
        }

        this.myTurn = this.ownSeat == this.currentPlayer && !this.partnerMode;
        this.repaint();
        if (this.frame.currentPlayer.table.players[this.ownSeat] == null && this.isStarted) {
            this.autoPlay();
        }

    }

    @Override
    public final void paint(Graphics g) {
        // Everything is drawn into frame's offscreen image and copied to the screen in one
        // drawImage at the end.
        this.frame.offscreenGraphics.setColor(this.tableColor);
        this.frame.offscreenGraphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
        this.frame.offscreenGraphics.setColor(this.textColor);
        // Screen positions 0 top, 1 right, 2 bottom and 3 left. The bottom row is drawn with the
        // selection so picked cards stand out; the side rows use the vertical layout value 1.
        this.deck.drawCardRow(this.frame.offscreenGraphics, this.hands[this.seatMap[0]], 92, 3, (byte)0, this.passedFlags[this.seatMap[0]]);
        this.deck.drawCardRow(this.frame.offscreenGraphics, this.hands[this.seatMap[1]], 330, 74, (byte)1, this.passedFlags[this.seatMap[1]]);
        this.deck.drawHighlightedCards(this.frame.offscreenGraphics, this.hands[this.seatMap[2]], 92, this.getSize().height - CardImages.cardHeight - 3, (byte)0, this.passedFlags[this.seatMap[2]], this.selected);
        this.deck.drawCardRow(this.frame.offscreenGraphics, this.hands[this.seatMap[3]], 5, 74, (byte)1, this.passedFlags[this.seatMap[3]]);
        Graphics offscreen = this.frame.offscreenGraphics;
        offscreen.setColor(Color.orange);
        offscreen.fill3DRect(84, 80, 239, 187, true);
        // Each screen position's last play goes into the orange centre box at a matching spot:
        // top, left, right, then bottom.
        this.drawSeatHand(offscreen, (byte)0, 150, 84);
        this.drawSeatHand(offscreen, (byte)3, 89, 137);
        this.drawSeatHand(offscreen, (byte)1, 211, 137);
        this.drawSeatHand(offscreen, (byte)2, 150, 190);
        Graphics labels = this.frame.offscreenGraphics;
        // Labels are drawn in their enabled look only while myTurn is true, matching the fact that
        // clicks are ignored otherwise.
        GraphicsUtil.drawCenteredLabel(labels, this.placeButton, "Place", this.smallFont8, this.myTurn);
        GraphicsUtil.drawCenteredLabel(labels, this.oneButton, "1", this.smallFont8, this.myTurn);
        GraphicsUtil.drawCenteredLabel(labels, this.twoButton, "2", this.smallFont8, this.myTurn);
        GraphicsUtil.drawCenteredLabel(labels, this.threeButton, "3", this.smallFont8, this.myTurn);
        GraphicsUtil.drawCenteredLabel(labels, this.fourButton, "4", this.smallFont8, this.myTurn);
        GraphicsUtil.drawCenteredLabel(labels, this.fiveButton, "5", this.smallFont8, this.myTurn);
        GraphicsUtil.drawCenteredLabel(labels, this.suitButton, "S", this.smallFont8, this.myTurn);
        GraphicsUtil.drawCenteredLabel(labels, this.rankButton, "F", this.smallFont8, this.myTurn);
        GraphicsUtil.drawCenteredLabel(labels, this.clearButton, "X", this.smallFont8, this.myTurn);
        GraphicsUtil.drawCenteredLabel(labels, this.passButton, "Pass", this.smallFont8, this.myTurn);
        Graphics g2 = this.frame.offscreenGraphics;
        if (this.frame.currentPlayer.table != null) {
            g2.setFont(tinyFont);
            byte index = 0;
            int x = GameConfig.width - 80;

            // The three other seats get 109-pixel panels stacked from the top. index counts only
            // drawn panels, so they sit at y 0, 109 and 218, each with an avatar image or a
            // crossed box for an empty seat.
            for (byte slot = 0; slot < 4; ++slot) {
                byte seat;
                if ((seat = this.seatMap[slot]) != this.currentPlayer) {
                    int elementY = index * 109;
                    g2.setColor(Color.pink);
                    g2.fill3DRect(x, elementY, 80, 109, true);
                    if (this.frame.currentPlayer.table.players[seat] != null) {
                        g2.drawImage(Assets.suitImages[this.frame.currentPlayer.table.players[seat].imageIndex], GameConfig.width - 68 - 3, elementY + 2, 68, 76, this);
                    } else {
                        GraphicsUtil.drawCrossedBox(g2, GameConfig.width - 68 - 3, elementY + 2, 68, 76);
                    }

                    this.drawSeatName(g2, seat, x + 13, elementY + 80);
                    g2.setColor(Color.black);
                    g2.fill3DRect(x + 33, elementY + 94, 44, 12, false);
                    g2.drawString("Score", x + 4, elementY + 94 + GraphicsUtil.textBaseline(g2, 10));
                    g2.setColor(Color.white);
                    g2.drawString(Integer.toString(this.scores[seat]), x + 35, elementY + 94 + GraphicsUtil.textBaseline(g2, 10));
                    ++index;
                }
            }

            // The local seat's panel sits at the bottom of the column, with name and score only.
            int y = GameConfig.height - 33;
            g2.setColor(Color.pink);
            g2.fill3DRect(x, y, 80, 33, true);
            this.drawSeatName(g2, this.currentPlayer, x + 13, y + 3);
            g2.setColor(Color.black);
            g2.fill3DRect(x + 33, y + 18, 44, 12, false);
            g2.drawString("Score", x + 4, y + 18 + GraphicsUtil.textBaseline(g2, 10));
            g2.setColor(Color.white);
            g2.drawString(Integer.toString(this.scores[this.currentPlayer]), x + 35, y + 18 + GraphicsUtil.textBaseline(g2, 10));
        }

        g.drawImage(this.frame.logStream, 0, 0, this);
    }

    private void drawSeatHand(Graphics canvas, byte playerSeat, int x, int y) {
        // The seat to act shows a PLAY banner unless the hand has just been settled. Otherwise its
        // last action is shown: a PASS block for kind 0, or the cards shifted right 7 pixels per
        // card short of five, so a single starts at x+28.
        if (this.ownSeat == this.seatMap[playerSeat] && !this.passed) {
            canvas.setColor(Color.white);
            canvas.fillRect(x + 20, y + 20, 60, 25);
            canvas.setColor(Color.red);
            canvas.setFont(this.largeFont2);
            canvas.drawString("PLAY", x + 25, y + 40);
        } else if (this.playKind[this.seatMap[playerSeat]] != -1) {
            switch (this.playKind[this.seatMap[playerSeat]]) {
                case 0:
                    canvas.setColor(Color.black);
                    canvas.fillRect(x + 20, y + 20, 60, 25);
                    canvas.setColor(Color.white);
                    canvas.setFont(this.largeFont2);
                    canvas.drawString("PASS", x + 25, y + 40);
                    break;
                case 1:
                    this.deck.drawCardRow(canvas, this.tablePlays[this.seatMap[playerSeat]], x + 28, y, (byte)0, true);
                    break;
                case 2:
                    this.deck.drawCardRow(canvas, this.tablePlays[this.seatMap[playerSeat]], x + 21, y, (byte)0, true);
                    break;
                case 3:
                    this.deck.drawCardRow(canvas, this.tablePlays[this.seatMap[playerSeat]], x + 14, y, (byte)0, true);
                    break;
                case 4:
                    this.deck.drawCardRow(canvas, this.tablePlays[this.seatMap[playerSeat]], x + 7, y, (byte)0, true);
                    break;
                default:
                    this.deck.drawCardRow(canvas, this.tablePlays[this.seatMap[playerSeat]], x, y, (byte)0, true);
            }
        }

    }

    private void drawSeatName(Graphics canvas, byte playerSeat, int x, int y) {
        boolean isTurn = playerSeat == this.ownSeat;
        // The red triangle's direction follows the seat's screen position. The name box is raised
        // and white with red text for the seat whose turn it is, and an empty seat is labelled
        // Robot.
        switch (this.arrowDirs[playerSeat]) {
            case 0:
                GraphicsUtil.fillTriangle(canvas, x - 6, y, -5, 10, 5, 10, Color.red);
                break;
            case 1:
                GraphicsUtil.fillTriangle(canvas, x - 2, y + 5, -8, -5, -8, 5, Color.red);
                break;
            case 2:
                GraphicsUtil.fillTriangle(canvas, x - 6, y + 11, -5, -10, 5, -10, Color.red);
                break;
            case 3:
                GraphicsUtil.fillTriangle(canvas, x - 10, y + 5, 8, -5, 8, 5, Color.red);
        }

        canvas.setColor(isTurn ? Color.white : Color.black);
        canvas.fill3DRect(x, y, 64, 12, isTurn);
        canvas.setColor(isTurn ? Color.red : Color.white);
        if (this.frame.currentPlayer.table.players[playerSeat] == null) {
            canvas.drawString("Robot", x + 1, y + GraphicsUtil.textBaseline(canvas, 10));
        } else {
            canvas.drawString(this.frame.currentPlayer.table.players[playerSeat].label, x + 1, y + GraphicsUtil.textBaseline(canvas, 10));
        }

    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onSeatChanged(byte seatsNum) {
    }

    private void autoPlay() {
        // Picks a move for the empty seat at ownSeat, building it in hint; passSelected ends true
        // when nothing suitable is found.
        boolean passSelected = true;
        byte ownCount = 0;
        byte nextType;
        switch (this.lastPlayType()) {
            case 0:
                // All 52 cards still in the hands together with seatIndex 1 marks the first lead
                // of the deal. The robot then leads its weakest single, the strength-0 end of its
                // hand.
                ownCount = (byte)(countCards(this.hands[0]) + countCards(this.hands[1]) + countCards(this.hands[2]) + countCards(this.hands[3]));
                if (ownCount == 52 && this.seatIndex == 1) {
                    passSelected = !this.findPlay((byte)1, this.hands[this.ownSeat], (byte[])null, this.hint);
                } else if (this.findPlay((byte)5, this.hands[this.ownSeat], (byte[])null, this.hint)) {
                    passSelected = false;
                } else if (this.findPlay((byte)6, this.hands[this.ownSeat], (byte[])null, this.hint)) {
                    passSelected = false;
                } else if (this.findPlay((byte)7, this.hands[this.ownSeat], (byte[])null, this.hint)) {
                    passSelected = false;
                } else if (this.findPlay((byte)8, this.hands[this.ownSeat], (byte[])null, this.hint)) {
                    passSelected = false;
                } else if (this.findPlay((byte)2, this.hands[this.ownSeat], (byte[])null, this.hint)) {
                    passSelected = false;
                } else if (countCards(this.hands[(this.ownSeat + 1) % 4]) == 1) {
                    this.findHighest(this.hands[this.ownSeat], this.hint);
                    passSelected = false;
                } else {
                    passSelected = !this.findPlay((byte)1, this.hands[this.ownSeat], (byte[])null, this.hint);
                }
                break;
            case 1:
                nextType = this.previousActiveSeat();
                // When the next seat is down to one card, only the robot's strongest single is
                // tried, and it passes if that cannot beat the table.
                if (countCards(this.hands[(this.ownSeat + 1) % 4]) == 1) {
                    this.findHighest(this.hands[this.ownSeat], this.hint);
                    passSelected = !this.beats(this.hint, this.tablePlays[nextType]);
                } else {
                    passSelected = !this.findPlay((byte)1, this.hands[this.ownSeat], this.tablePlays[nextType], this.hint);
                }
                break;
            case 2:
                nextType = this.previousActiveSeat();
                passSelected = !this.findPlay((byte)2, this.hands[this.ownSeat], this.tablePlays[nextType], this.hint);
                break;
            case 3:
                nextType = this.previousActiveSeat();
                passSelected = !this.findPlay((byte)3, this.hands[this.ownSeat], this.tablePlays[nextType], this.hint);
                break;
            case 4:
                nextType = this.previousActiveSeat();
                passSelected = !this.findPlay((byte)4, this.hands[this.ownSeat], this.tablePlays[nextType], this.hint);
                break;
            case 5:
                nextType = this.previousActiveSeat();
                // Any five-card kind may answer a five-card play. Each findPlay call goes through
                // beats, where a higher kind wins outright, so a flush can answer a straight.
                passSelected = true;
                if (this.findPlay((byte)5, this.hands[this.ownSeat], this.tablePlays[nextType], this.hint)) {
                    passSelected = false;
                } else if (this.findPlay((byte)6, this.hands[this.ownSeat], this.tablePlays[nextType], this.hint)) {
                    passSelected = false;
                } else if (this.findPlay((byte)7, this.hands[this.ownSeat], this.tablePlays[nextType], this.hint)) {
                    passSelected = false;
                } else if (this.findPlay((byte)8, this.hands[this.ownSeat], this.tablePlays[nextType], this.hint)) {
                    passSelected = false;
                }
        }

        if (passSelected) {
            // A pass sends an all-empty card list with kind 0.
            clearCards(this.hint);
        }

        // Penalties are computed before the send, so a robot play that empties its hand ends the
        // deal just as a human play would.
        boolean ok = this.computeRoundScores(this.hint, this.penalties);
        this.frame.sendBytes(PacketFactory.createPlayPacket(this.seatIndex, this.ownSeat, passSelected ? (byte)0 : this.classifyPlay(this.hint), this.hint, ok, this.penalties));
    }

    // Kinds: 1 single, 2 pair, 3 triple, 4 four cards, 5 straight, 6 flush,
    // 7 full house, 8 four of a kind, 9 straight flush, -1 invalid.
    private byte classifyPlay(byte[] cardIndices) {
        // Besides naming the kind, reorders cardIndices in place. Sets and straights are left
        // ascending by sortKeys, with the wheel's ace moved first. Four of a kind has its odd card
        // moved to index 4, and a full house has the triple at 0..2 and the pair at 3..4. An empty
        // play counts 0 and is invalid.
        byte count = 0;

        for (byte slot = 0; slot < 5; ++slot) {
            if (cardIndices[slot] >= 0) {
                ++count;
            }
        }

        switch (count) {
            case 1 -> {
                GameUtils.sortBytesByKey(cardIndices, 0, 4, false, this.sortKeys);
                return 1;
            }
            case 2 -> {
                // The second sort orders only the filled prefix, so index 1 ends up with the
                // pair's higher suit, the card beats compares.
                GameUtils.sortBytesByKey(cardIndices, 0, 4, false, this.sortKeys);
                GameUtils.sortBytesByKey(cardIndices, 0, 1, true, this.sortKeys);
                if (this.deck.bytFaces[cardIndices[0]] == this.deck.bytFaces[cardIndices[1]]) {
                    return 2;
                }

                return -1;
            }
            case 3 -> {
                GameUtils.sortBytesByKey(cardIndices, 0, 4, false, this.sortKeys);
                GameUtils.sortBytesByKey(cardIndices, 0, 2, true, this.sortKeys);
                if (this.deck.bytFaces[cardIndices[0]] == this.deck.bytFaces[cardIndices[1]] && this.deck.bytFaces[cardIndices[1]] == this.deck.bytFaces[cardIndices[2]]) {
                    return 3;
                }

                return -1;
            }
            case 4 -> {
                GameUtils.sortBytesByKey(cardIndices, 0, 4, false, this.sortKeys);
                GameUtils.sortBytesByKey(cardIndices, 0, 3, true, this.sortKeys);
                if (this.deck.bytFaces[cardIndices[0]] == this.deck.bytFaces[cardIndices[1]] && this.deck.bytFaces[cardIndices[1]] == this.deck.bytFaces[cardIndices[2]] && this.deck.bytFaces[cardIndices[2]] == this.deck.bytFaces[cardIndices[3]]) {
                    return 4;
                }

                return -1;
            }
            case 5 -> {
                // Sorting all five by sortKeys lets consecutive face values be checked pairwise,
                // and makes same-face cards adjacent for the set checks below.
                GameUtils.sortBytesByKey(cardIndices, 0, 4, true, this.sortKeys);
                if (this.deck.bytSuits[cardIndices[0]] == this.deck.bytSuits[cardIndices[1]] && this.deck.bytSuits[cardIndices[1]] == this.deck.bytSuits[cardIndices[2]] && this.deck.bytSuits[cardIndices[2]] == this.deck.bytSuits[cardIndices[3]] && this.deck.bytSuits[cardIndices[3]] == this.deck.bytSuits[cardIndices[4]]) {
                    if (this.deck.bytFaces[cardIndices[0]] + 1 == this.deck.bytFaces[cardIndices[1]] && this.deck.bytFaces[cardIndices[1]] + 1 == this.deck.bytFaces[cardIndices[2]] && this.deck.bytFaces[cardIndices[2]] + 1 == this.deck.bytFaces[cardIndices[3]] && this.deck.bytFaces[cardIndices[3]] + 1 == this.deck.bytFaces[cardIndices[4]]) {
                        return 9;
                    }

                    // A 2-3-4-5-A run arrives with the ace last. Rotating right puts it first, as
                    // A-2-3-4-5, which is the layout beats expects when it looks for a 2 at index
                    // 1.
                    if (this.deck.numFaces[cardIndices[0]] == '2' && this.deck.numFaces[cardIndices[1]] == '3' && this.deck.numFaces[cardIndices[2]] == '4' && this.deck.numFaces[cardIndices[3]] == '5' && this.deck.numFaces[cardIndices[4]] == 'A') {
                        byte tmp = cardIndices[4];
                        cardIndices[4] = cardIndices[3];
                        cardIndices[3] = cardIndices[2];
                        cardIndices[2] = cardIndices[1];
                        cardIndices[1] = cardIndices[0];
                        cardIndices[0] = tmp;
                        return 9;
                    }

                    return 6;
                }

                // A plain run also counts here: 2-3-4-5-6 has faces 2..6 and sorts with the 2
                // first, since a 2 has the lowest sortKeys.
                if (this.deck.bytFaces[cardIndices[0]] + 1 == this.deck.bytFaces[cardIndices[1]] && this.deck.bytFaces[cardIndices[1]] + 1 == this.deck.bytFaces[cardIndices[2]] && this.deck.bytFaces[cardIndices[2]] + 1 == this.deck.bytFaces[cardIndices[3]] && this.deck.bytFaces[cardIndices[3]] + 1 == this.deck.bytFaces[cardIndices[4]]) {
                    return 5;
                }

                if (this.deck.numFaces[cardIndices[0]] == '2' && this.deck.numFaces[cardIndices[1]] == '3' && this.deck.numFaces[cardIndices[2]] == '4' && this.deck.numFaces[cardIndices[3]] == '5' && this.deck.numFaces[cardIndices[4]] == 'A') {
                    byte tmp = cardIndices[4];
                    cardIndices[4] = cardIndices[3];
                    cardIndices[3] = cardIndices[2];
                    cardIndices[2] = cardIndices[1];
                    cardIndices[1] = cardIndices[0];
                    cardIndices[0] = tmp;
                    return 5;
                }

                // After sorting, the four matching faces are either first or last. The second case
                // is rotated left, so [5,9,9,9,9] becomes [9,9,9,9,5].
                if (this.deck.numFaces[cardIndices[0]] == this.deck.numFaces[cardIndices[1]] && this.deck.numFaces[cardIndices[1]] == this.deck.numFaces[cardIndices[2]] && this.deck.numFaces[cardIndices[2]] == this.deck.numFaces[cardIndices[3]]) {
                    return 8;
                }

                if (this.deck.numFaces[cardIndices[1]] == this.deck.numFaces[cardIndices[2]] && this.deck.numFaces[cardIndices[2]] == this.deck.numFaces[cardIndices[3]] && this.deck.numFaces[cardIndices[3]] == this.deck.numFaces[cardIndices[4]]) {
                    byte tmp = cardIndices[0];
                    cardIndices[0] = cardIndices[1];
                    cardIndices[1] = cardIndices[2];
                    cardIndices[2] = cardIndices[3];
                    cardIndices[3] = cardIndices[4];
                    cardIndices[4] = tmp;
                    return 8;
                }

                if (this.deck.numFaces[cardIndices[0]] == this.deck.numFaces[cardIndices[1]] && this.deck.numFaces[cardIndices[1]] == this.deck.numFaces[cardIndices[2]] && this.deck.numFaces[cardIndices[3]] == this.deck.numFaces[cardIndices[4]]) {
                    return 7;
                }

                // A pair-first full house [p,p,t,t,t] is rotated left twice, giving [t,t,t,p,p],
                // so beats always finds the triple's top card at index 2.
                if (this.deck.numFaces[cardIndices[0]] == this.deck.numFaces[cardIndices[1]] && this.deck.numFaces[cardIndices[2]] == this.deck.numFaces[cardIndices[3]] && this.deck.numFaces[cardIndices[3]] == this.deck.numFaces[cardIndices[4]]) {
                    byte tmp = cardIndices[0];
                    cardIndices[0] = cardIndices[1];
                    cardIndices[1] = cardIndices[2];
                    cardIndices[2] = cardIndices[3];
                    cardIndices[3] = cardIndices[4];
                    cardIndices[4] = tmp;
                    tmp = cardIndices[0];
                    cardIndices[0] = cardIndices[1];
                    cardIndices[1] = cardIndices[2];
                    cardIndices[2] = cardIndices[3];
                    cardIndices[3] = cardIndices[4];
                    cardIndices[4] = tmp;
                    return 7;
                }

                return -1;
            }
            default -> {
                return -1;
            }
        }
    }

    private void sortHand(byte[] hand, boolean useSuit) {
        byte count = 0;

        for (byte slot = 0; slot < hand.length; ++slot) {
            if (hand[slot] >= 0) {
                ++count;
            }
        }

        GameUtils.sortDescending(hand);
        // The key sort covers only the first count slots, which relies on sortDescending leaving
        // the empty -1 slots after the cards. useSuit true selects strength, false selects
        // displayOrder.
        GameUtils.sortBytesByKey(hand, 0, count - 1, true, useSuit ? this.strength : this.displayOrder);
    }

    @Override
    public final void update(Graphics canvas) {
        // A repaint goes straight to paint, which rebuilds the whole area from the offscreen
        // image.
        this.paint(canvas);
    }

    private boolean validatePlay(byte playType, byte[] cards) {
        // classifyPlay's -1 means the selection is not a valid pattern.
        if (playType < 0) {
            this.frame.appendErrorFrom("Invalid pattern!", "Big2");
            return false;
        } else {
            // While all 52 cards are still in the hands and seatIndex is 1, the first play must
            // include the diamond 3; the scan reports an error if no slot holds it.
            if (countCards(this.hands[0]) + countCards(this.hands[1]) + countCards(this.hands[2]) + countCards(this.hands[3]) == 52 && this.seatIndex == 1) {
                byte slot = 0;

                while (true) {
                    if (slot >= 5) {
                        this.frame.appendErrorFrom("Must place cards with diamond 3!", "Big2");
                        return false;
                    }

                    if (cards[slot] >= 0 && this.deck.charSuits[cards[slot]] == 'D' && this.deck.numFaces[cards[slot]] == '3') {
                        break;
                    }

                    ++slot;
                }
            }

            // When the next seat has one card left, a single must be the strongest card in hand.
            // Any stronger card still held rejects it, so selecting that strongest card itself
            // passes.
            if (countCards(this.hands[(this.ownSeat + 1) % 4]) == 1 && playType == 1) {
                for (byte slot = 0; slot < 13; ++slot) {
                    if (this.hands[this.ownSeat][slot] >= 0 && this.strength[this.hands[this.ownSeat][slot]] > this.strength[cards[0]]) {
                        this.frame.appendErrorFrom("Play biggest for singleton!", "Big2");
                        return false;
                    }
                }
            }

            byte lastKind;
            // Leading accepts any valid pattern. When following, kinds 1 to 4 must match the table
            // exactly, a five-card play needs a five-card play on the table, and the play must
            // then beat the last real play.
            if ((lastKind = this.lastPlayType()) == 0) {
                return true;
            } else if (playType > 0 && lastKind > 0) {
                if (playType < 5 && lastKind != playType) {
                    this.frame.appendErrorFrom("Follow table pattern!", "Big2");
                    return false;
                } else if (playType >= 5 && lastKind < 5) {
                    this.frame.appendErrorFrom("Follow table pattern!", "Big2");
                    return false;
                } else if (!this.beats(cards, this.tablePlays[this.previousActiveSeat()])) {
                    this.frame.appendErrorFrom("Play greater than table!", "Big2");
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    final void onMouseClick(MouseEvent mouse) {
        boolean hitCard = true;
        int px = mouse.getX();
        int py = mouse.getY();
        if (this.myTurn) {
            // Scans cards from right to left, since each card is drawn 14 pixels right of the
            // previous one and overlaps it, so the topmost card under the pointer wins. Selected
            // cards are drawn 14 pixels higher, so their hit box moves up too; card 3 spans from x
            // 134.
            byte clicked = 12;

            byte card;
            for (card = -1; clicked >= 0; --clicked) {
                if (this.hands[this.ownSeat][clicked] != -1) {
                    if (this.hands[this.ownSeat][clicked] == this.selected[0] || this.hands[this.ownSeat][clicked] == this.selected[1] || this.hands[this.ownSeat][clicked] == this.selected[2] || this.hands[this.ownSeat][clicked] == this.selected[3] || this.hands[this.ownSeat][clicked] == this.selected[4]) {
                        if (GameUtils.isInsideRect(px, py, 92 + clicked * 14, this.getSize().height - CardImages.cardHeight - 3 - 14, CardImages.cardWidth, CardImages.cardHeight)) {
                            card = this.hands[this.ownSeat][clicked];
                            break;
                        }
                    } else if (GameUtils.isInsideRect(px, py, 92 + clicked * 14, this.getSize().height - CardImages.cardHeight - 3, CardImages.cardWidth, CardImages.cardHeight)) {
                        card = this.hands[this.ownSeat][clicked];
                        break;
                    }
                }
            }

            byte next;
            if (card != -1) {
                for (next = 0; next < 5; ++next) {
                    if (this.selected[next] == card) {
                        hitCard = false;
                        break;
                    }
                }

                // Clicking an already selected card deselects it. The exception is when leading or
                // answering a single with just that card selected: then the click plays it, and an
                // invalid play deselects it instead.
                if (!hitCard) {
                    if (this.lastPlayType() <= 1 && this.countSelected() == 1) {
                        card = this.classifyPlay(this.selected);
                        if (this.validatePlay(card, this.selected)) {
                            this.myTurn = false;
                            boolean amount = this.computeRoundScores(this.selected, this.penalties);
                            this.frame.sendBytes(PacketFactory.createPlayPacket(this.seatIndex, this.ownSeat, card, this.selected, amount, this.penalties));
                            return;
                        }

                        this.selected[next] = -1;
                        this.repaint();
                        return;
                    }

                    this.selected[next] = -1;
                    this.repaint();
                    return;
                }

                // When answering a single, a new click replaces the one selected card rather than
                // adding a second.
                if (this.lastPlayType() == 1 && this.countSelected() == 1) {
                    for (next = 0; next < 5; ++next) {
                        this.selected[next] = -1;
                    }
                }

                // The card goes into the first empty slot. With all five slots full nothing is
                // added, and the click falls through to the button tests.
                for (next = 0; next < 5; ++next) {
                    if (this.selected[next] < 0) {
                        this.selected[next] = card;
                        this.repaint();
                        return;
                    }
                }
            }

            // card is reused here to hold the kind from classifyPlay.
            if (GraphicsUtil.rectContains(px, py, this.placeButton)) {
                card = this.classifyPlay(this.selected);
                if (this.validatePlay(card, this.selected)) {
                    this.myTurn = false;
                    boolean amount = this.computeRoundScores(this.selected, this.penalties);
                    this.frame.sendBytes(PacketFactory.createPlayPacket(this.seatIndex, this.ownSeat, card, this.selected, amount, this.penalties));
                }
            } else if (GraphicsUtil.rectContains(px, py, this.passButton)) {
                // Leading may not pass. A pass sends kind 0, the cleared selection, a not-finished
                // flag and zero penalties.
                if (this.lastPlayType() == 0) {
                    this.frame.appendErrorFrom("Pass not allowed!", "Big2");
                    return;
                }

                this.myTurn = false;
                clearCards(this.selected);

                for (next = 0; next < 4; ++next) {
                    this.penalties[next] = 0;
                }

                this.frame.sendBytes(PacketFactory.createPlayPacket(this.seatIndex, this.ownSeat, (byte)0, this.selected, false, this.penalties));
            } else if (GraphicsUtil.rectContains(px, py, this.oneButton)) {
                // Without a single selected, this picks the weakest single that beats the table's
                // single, or the weakest single if none does. With a single selected, it steps to
                // the next stronger one and wraps to the weakest, so repeated clicks cycle through
                // the hand.
                if (this.classifyPlay(this.selected) != 1) {
                    clearCards(this.selected);
                    if (this.lastPlayType() == 1) {
                        if (this.findPlay((byte)1, this.hands[this.ownSeat], this.tablePlays[this.previousActiveSeat()], this.hint)) {
                            System.arraycopy(this.hint, 0, this.selected, 0, 5);
                        } else {
                            this.findPlay((byte)1, this.hands[this.ownSeat], (byte[])null, this.selected);
                        }
                    } else {
                        this.findPlay((byte)1, this.hands[this.ownSeat], (byte[])null, this.selected);
                    }
                } else {
                    if (this.findPlay((byte)1, this.hands[this.ownSeat], this.selected, this.hint)) {
                        System.arraycopy(this.hint, 0, this.selected, 0, 5);
                    } else {
                        this.findPlay((byte)1, this.hands[this.ownSeat], (byte[])null, this.selected);
                    }
                }

                this.repaint();
            } else if (GraphicsUtil.rectContains(px, py, this.twoButton)) {
                // The pair, triple and four-card buttons step upward from the current selection,
                // not from the table. A cleared selection has an empty first slot, so findPlay
                // treats it as a lead and returns the lowest set. Only the pair button wraps back
                // to the lowest pair when the top is reached.
                if (this.classifyPlay(this.selected) != 2) {
                    clearCards(this.selected);
                }

                if (this.findPlay((byte)2, this.hands[this.ownSeat], this.selected, this.hint)) {
                    System.arraycopy(this.hint, 0, this.selected, 0, 5);
                    this.repaint();
                } else if (this.findPlay((byte)2, this.hands[this.ownSeat], (byte[])null, this.hint)) {
                    System.arraycopy(this.hint, 0, this.selected, 0, 5);
                    this.repaint();
                }
            } else if (GraphicsUtil.rectContains(px, py, this.threeButton)) {
                if (this.classifyPlay(this.selected) != 3) {
                    clearCards(this.selected);
                }

                if (this.findPlay((byte)3, this.hands[this.ownSeat], this.selected, this.hint)) {
                    System.arraycopy(this.hint, 0, this.selected, 0, 5);
                    this.repaint();
                }
            } else if (GraphicsUtil.rectContains(px, py, this.fourButton)) {
                if (this.classifyPlay(this.selected) != 4) {
                    clearCards(this.selected);
                }

                if (this.findPlay((byte)4, this.hands[this.ownSeat], this.selected, this.hint)) {
                    System.arraycopy(this.hint, 0, this.selected, 0, 5);
                    this.repaint();
                }
            } else if (GraphicsUtil.rectContains(px, py, this.fiveButton)) {
                // Anything other than a five-card selection is cleared, then the next five-card
                // play above it is sought: straight first, then flush, full house and four of a
                // kind.
                if (this.classifyPlay(this.selected) < 5) {
                    clearCards(this.selected);
                }

                if (this.findPlay((byte)5, this.hands[this.ownSeat], this.selected, this.hint)) {
                    System.arraycopy(this.hint, 0, this.selected, 0, 5);
                    this.repaint();
                } else if (this.findPlay((byte)6, this.hands[this.ownSeat], this.selected, this.hint)) {
                    System.arraycopy(this.hint, 0, this.selected, 0, 5);
                    this.repaint();
                } else if (this.findPlay((byte)7, this.hands[this.ownSeat], this.selected, this.hint)) {
                    System.arraycopy(this.hint, 0, this.selected, 0, 5);
                    this.repaint();
                } else if (this.findPlay((byte)8, this.hands[this.ownSeat], this.selected, this.hint)) {
                    System.arraycopy(this.hint, 0, this.selected, 0, 5);
                    this.repaint();
                }
            } else if (GraphicsUtil.rectContains(px, py, this.suitButton)) {
                // Re-sorting the acting seat's hand is enough here, since myTurn means that seat
                // is the local player's.
                this.sortBySuit = true;
                this.sortHand(this.hands[this.ownSeat], this.sortBySuit);
                this.repaint();
            } else if (GraphicsUtil.rectContains(px, py, this.rankButton)) {
                this.sortBySuit = false;
                this.sortHand(this.hands[this.ownSeat], this.sortBySuit);
                this.repaint();
            } else if (GraphicsUtil.rectContains(px, py, this.clearButton)) {
                clearCards(this.selected);
                this.repaint();
            }
        }

    }
}
