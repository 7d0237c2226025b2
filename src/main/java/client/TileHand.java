/*
 * Models one seat's mahjong hand on the shared MahjongPanel table: tile indices and per-slot
 * states sit in parallel arrays, and a meld is recorded by writing its stack slot number into each
 * member's state and its type into stack. handleDraw pulls tiles from the table's wall, setting
 * bonus tiles aside, and claimTile forms claimed melds. tryImprove copies the hand into the
 * table's spareHandB, searches recursively over pair, triplet and sequence splits, and leaves the
 * best score in table.points with its arrangement in spareHandA. commitWin applies a win to the
 * table scores, rebuilds the hand from spareHandA and moves the table to phase 3.
 */
package client;

import app.PacketFactory;

/**
 * TileHand — A player's hand of tiles.
 *
 * TILE STATE (byte per slot):
 *   0    = tile just drawn
 *   1    = free tile in hand
 *   2    = bonus/flower tile, not counted
 *   >= 3 = member of the meld in that stack slot
 *
 * STACK (meld type per slot, slots start above 2):
 *   -1 = empty, 0 = sequence, 1 = triplet, 2 = claimed meld, 3 = pair
 */
final class TileHand {
    /**
     * Compared with table.dealerSeat to get relative positions, and written into a tile's variant
     * to mark that this seat owns it.
     */
    byte seat;
    /**
     * Number of used slots; only tiles[0..count) are read, and reset fills every slot with -1.
     */
    byte count;
    short[] tiles;      // tile indices in table.tiles
    byte[] states;      // tile state per slot, or meld slot ID
    /**
     * Starts at 2 after reset, so the first meld gets slot 3; a state of 3 or more therefore
     * doubles as an index into stack.
     */
    byte stackDepth;    // last used meld slot
    byte[] stack;       // meld type per slot
    /**
     * Holds the last result of tryImprove, copied from table.points, so -1 means no complete
     * arrangement was found.
     */
    byte score;
    final MahjongPanel table;

    /**
     * Arrays have fixed sizes: 26 tile slots and 8 stack slots, so with slots 0-2 unused by melds
     * at most five melds (slots 3 to 7) fit.
     */
    public TileHand(MahjongPanel t, byte s, short pc) {
        table = t;
        seat = s;
        tiles = new short[26];
        states = new byte[26];
        stack = new byte[8];
        reset();
    }

    // ═══════════════════════════════════════════════════════
    //  Tile Management
    // ═══════════════════════════════════════════════════════

    final void addTile(short tile, byte state) {
        // There is no bounds check, so count must stay below 26. Writing seat into variant marks
        // the tile as owned, which claimTile, hasFourWinds and hasFourDragons later read.
        tiles[count] = tile;
        states[count] = state;
        count++;
        table.tiles[tile].variant = seat;
    }

    /**
     * The tile always enters as free (state 1). tryImprove passes markOwner false so a candidate
     * tile can be tried in the scratch hand without claiming it on the table.
     */
    private void addTileMarked(short tile, byte state, boolean markOwner) {
        tiles[count] = tile;
        states[count] = 1;
        count++;
        if (markOwner) table.tiles[tile].variant = seat;
    }

    /**
     * Turns every slot holding clearState back into a free tile. handleDraw passes 0 so the
     * previous drawn tile becomes ordinary, and popStack passes a meld slot to undo that meld. A
     * clearState of 1 returns at once because there would be nothing to change.
     */
    final void clearStates(byte clearState, byte newState) {
        if (clearState == 1) return;
        for (byte i = 0; i < count; i++)
            if (states[i] == clearState)
                states[i] = 1;
    }

    /**
     * Resets the tile and state slots to -1 (empty) and every stack slot to -1, so no meld type is
     * set.
     */
    final void reset() {
        count = 0;
        for (byte i = 0; i < tiles.length; i++) {
            tiles[i] = -1;
            states[i] = -1;
        }
        for (byte i = 0; i < stack.length; i++)
            stack[i] = -1;
        stackDepth = 2;
    }

    /**
     * Copies element by element into this hand's own arrays, so the spare hands never share arrays
     * with the source; score and table are left alone. A null source leaves this hand unchanged.
     */
    private void copyFrom(TileHand other) {
        if (other == null) return;
        seat = other.seat;
        count = other.count;
        for (byte i = 0; i < tiles.length; i++)
            tiles[i] = other.tiles[i];
        for (byte i = 0; i < states.length; i++)
            states[i] = other.states[i];
        stackDepth = other.stackDepth;
        for (byte i = 0; i < stack.length; i++)
            stack[i] = other.stack[i];
    }

    /**
     * Draws the next wall tile into the hand; bonus tiles are set aside and replaced.
     * Returns false when the wall is empty.
     */
    final boolean handleDraw(boolean sort) {
        boolean result = true;
        // Empty wall: the client driving the bots (isStarted) also sends the no-winner end packet
        // before reporting false.
        if (table.wallPosition <= 0) {
            if (table.isStarted) {
                table.frame.sendBytes(PacketFactory.build((byte) -1, (byte) 0, (byte) 5, (short) 0, (short) 0, (short) 0, (short) 0));
            }
            return false;
        }
        clearStates((byte) 0, (byte) 1);
        // wallPosition counts the tiles left and the wall is read from its end; the new tile
        // enters with state 0, marking it as the tile just drawn.
        addTile(table.wall[--table.wallPosition], (byte) 0);
        // Reads the same wall entry again because wallPosition was already decremented. A row-6
        // tile is set aside as state 2 and replaced by a recursive draw; two bonus tiles in a row
        // give three nested calls, and the last call's result is returned.
        if (table.tiles[table.wall[table.wallPosition]].row == 6) {
            markBonusTiles();
            result = handleDraw(false);
        }
        // Nested calls pass false, so the hand is sorted only once, by the outermost call.
        if (sort) sortTiles();
        return result;
    }

    // ═══════════════════════════════════════════════════════
    //  Hand Queries
    // ═══════════════════════════════════════════════════════

    final byte getHandType() {
        // Row 6 tiles are ignored. Returns 0 when exactly one of rows 1-3 appears and rows 4 and 5
        // do not, 1 when exactly one of rows 1-3 appears together with row 4 or 5, and -1 in every
        // other case, including a hand holding only rows 4 and 5.
        boolean hasCharacter = false, hasCircle = false, hasBamboo = false, hasWind = false, hasDragon = false;
        for (byte i = 0; i < count; i++) {
            if (tiles[i] == -1) continue;
            if (table.tiles[tiles[i]].row == 1) hasCharacter = true;
            if (table.tiles[tiles[i]].row == 2) hasCircle = true;
            if (table.tiles[tiles[i]].row == 3) hasBamboo = true;
            if (table.tiles[tiles[i]].row == 4) hasWind = true;
            if (table.tiles[tiles[i]].row == 5) hasDragon = true;
        }
        if (hasCharacter && !hasCircle && !hasBamboo && !hasWind && !hasDragon) return 0; // 清一色
        if (!hasCharacter && hasCircle && !hasBamboo && !hasWind && !hasDragon) return 0;
        if (!hasCharacter && !hasCircle && hasBamboo && !hasWind && !hasDragon) return 0;
        if (hasCharacter && !hasCircle && !hasBamboo && (hasWind || hasDragon)) return 1; // 混一色
        if (!hasCharacter && hasCircle && !hasBamboo && (hasWind || hasDragon)) return 1;
        if (!hasCharacter && !hasCircle && hasBamboo && (hasWind || hasDragon)) return 1;
        return -1; // mixed
    }

    /**
     * State -1 counts copies whatever their state. With meldType 3 it returns 1 if any of ranks
     * 1-3 in row 5 has exactly two copies, else 0. With any other meldType it returns how many of
     * those ranks have at least three copies, from 0 to 3.
     */
    final byte countPairs(byte meldType) {
        byte result = 0;
        if (countMatching((byte) -1, (short) 5, (short) 1) >= 3) result += 1;
        if (countMatching((byte) -1, (short) 5, (short) 1) == 2 && meldType == 3) return 1;
        if (countMatching((byte) -1, (short) 5, (short) 2) >= 3) result += 1;
        if (countMatching((byte) -1, (short) 5, (short) 2) == 2 && meldType == 3) return 1;
        if (countMatching((byte) -1, (short) 5, (short) 3) >= 3) result += 1;
        if (countMatching((byte) -1, (short) 5, (short) 3) == 2 && meldType == 3) return 1;
        if (countMatching((byte) -1, (short) 5, (short) 3) != 2 && meldType == 3) return 0;
        return result;
    }

    final byte countFlowers() {
        byte result = 0;
        for (byte i = 0; i < count; i++)
            if (tiles[i] != -1)
                if (table.tiles[tiles[i]].row == 6 && (table.tiles[tiles[i]].column - 1) % 4 == (table.dealerSeat - seat + 4) % 4) result++;
        return result;
    }

    final byte countPeopleTiles() {
        byte result = 0;
        // One point for three or more of the row-4 rank roundWind+1, and one more for the row-4
        // rank given by this seat's offset from the dealer plus one. When both name the same rank,
        // that triple counts twice.
        if (countMatching((byte) -1, (short) 4, (short) (table.roundWind + 1)) >= 3) result = 1;
        if (countMatching((byte) -1, (short) 4, (short) ((table.dealerSeat - seat + 4) % 4 + 1)) >= 3) result++;
        return result;
    }

    /** Slot of the first drawn or free tile of this kind; the state argument is not consulted. */
    private byte findIndex(byte state, short index, byte rank) {
        // Returns the first matching drawn or free slot in array order, so the tile chosen depends
        // on the current sort order.
        for (byte i = 0; i < count; i++)
            if (states[i] == 1 || states[i] == 0)
                if (table.tiles[tiles[i]].row == index && table.tiles[tiles[i]].column == rank) return i;
        return -1;
    }

    /**
     * Callers must already know that such a tile exists, because a -1 from findIndex would make
     * the array access throw.
     */
    final short tileAtOffset(short tile, byte offset) {
        return tiles[findIndex((byte) 1, (short) table.tiles[tile].row, (byte) (table.tiles[tile].column + offset))];
    }

    /**
     * Returns the first tile whose state matches exactly, or -1. searchMelds asks for state 1 to
     * pick the next tile to place, and claimTile asks for state 0 to get the drawn tile.
     */
    private short tileWithState(byte state) {
        for (byte i = 0; i < count; i++)
            if (states[i] == state) return tiles[i];
        return -1;
    }

    // ═══════════════════════════════════════════════════════
    //  Scoring
    // ═══════════════════════════════════════════════════════

    private byte countState(byte state) {
        byte result = 0;
        for (byte i = 0; i < count; i++)
            if (states[i] == state) result++;
        return result;
    }

    private byte countMarked(byte mark) {
        byte result = 0;
        // Scans stack[0..stackDepth] inclusive. Slots 0-2 stay -1 from reset, so only meld slots
        // can match a type from 0 to 3.
        for (byte i = 0; i <= stackDepth; i++)
            if (stack[i] == mark) result++;
        return result;
    }

    private byte countActive() {
        byte result = 0;
        // Counts real tiles that were not set aside as bonus tiles; the seven-pairs and first-draw
        // checks need exactly 14.
        for (byte i = 0; i < count; i++)
            if (tiles[i] >= 0 && states[i] != 2) result++;
        return result;
    }

    final byte indexOf(short tile) {
        for (byte i = 0; i < count; i++)
            if (tiles[i] != -1 && tiles[i] == tile) return i;
        return -1;
    }

    /**
     * A state of -1 is a wildcard, so any tile of the given row and column is counted.
     */
    private byte countMatching(byte state, short index, short rank) {
        byte result = 0;
        for (byte i = 0; i < count; i++)
            if (states[i] == state || state == -1)
                if (table.tiles[tiles[i]].row == index)
                    if (table.tiles[tiles[i]].column == rank) result++;
        return result;
    }

    private byte evaluateScore() {
        // isFirstDraw assigns 30 rather than adding, so it must stay the first check.
        byte curScore = 0;
        if (isFirstDraw()) curScore = 30;
        if (isSevenPairs()) curScore += 30;
        if (isSevenPairsOpen()) curScore += 30;
        if (isKokushi()) curScore += 30;
        if (isAllHonors()) curScore += 30;
        // Only one of these three applies. For example, two row-5 ranks with three copies and one
        // with two fail isAllTriplets and pass isMixedSets, which adds 3.
        if (isAllTriplets()) curScore += 30;
        else if (isMixedSets()) curScore += 3;
        else curScore += countPairs((byte) 1);
        switch (getHandType()) {
            case 0: curScore += 7; break;
            case 1: curScore += 3; break;
            default: break;
        }
        if (hasFourSecondThirdType()) curScore += 3;
        if (hasFourFirstType()) curScore++;
        curScore += countPeopleTiles();
        if (hasFourWinds()) curScore++;
        if (hasFourDragons()) curScore++;
        if (hasNoPairs()) curScore++;
        curScore += countFlowers();
        // The last three lines add table-wide bonuses: a self-drawn win, the table's flower count,
        // and a win made after the wall ran out.
        if (table.drawPending) curScore++;
        curScore += table.flowerCount;
        if (table.wallPosition <= 0) curScore++;
        return curScore;
    }

    // ═══════════════════════════════════════════════════════
    //  Meld Marking
    // ═══════════════════════════════════════════════════════

    /**
     * Mark candidate tiles as a meld of specified type.
     * @param targetType number of tiles to mark (2=pair, 3=triplet)
     */
    private boolean markSet(short triggerIdx, byte targetType) {
        // Only drawn and free tiles are counted, so tiles already in a meld cannot be reused.
        byte total = countMatching((byte) 1, (short) table.tiles[triggerIdx].row, (short) table.tiles[triggerIdx].column);
        byte needed = targetType;
        // Count drawn and free tiles of this kind
        total += countMatching((byte) 0, (short) table.tiles[triggerIdx].row, (short) table.tiles[triggerIdx].column);
        if (total < targetType) return false;

        // Pushes a new meld slot: type 3 for a pair, type 1 otherwise. The caller must undo it
        // with popStack.
        stackDepth++;
        stack[stackDepth] = (targetType == 2) ? (byte) 3 : 1;

        // Assigns the first targetType matching tiles in array order. With three free tiles of one
        // kind and targetType 2, the first two get the new slot and the third stays free.
        for (byte i = 0; i < count; i++) {
            if (states[i] == 1 || states[i] == 0)
                if (table.tiles[triggerIdx].row == table.tiles[tiles[i]].row)
                    if (table.tiles[triggerIdx].column == table.tiles[tiles[i]].column) {
                        states[i] = stackDepth;
                        needed--;
                    }
            if (needed <= 0) break;
        }
        return true;
    }

    /**
     * Check whether a suited tile can form a sequence with drawn or free tiles.
     * @param direction -1=any, 0/1/2 = tile is first/middle/last of the sequence
     */
    final boolean isSequenceAt(short triggerIdx, byte direction) {
        // Only rows 1-3 can form sequences. The trigger tile itself is not looked up, and only its
        // neighbours must be drawn or free; a neighbour column outside the suit simply finds no
        // match.
        if (!(table.tiles[triggerIdx].row == 1
                || table.tiles[triggerIdx].row == 2
                || table.tiles[triggerIdx].row == 3)) return false;

        if (direction == -1) {
            // Direction -1 succeeds if any of the three positions works.
            if (!(isSequenceAt(triggerIdx, (byte) 0) || isSequenceAt(triggerIdx, (byte) 1) || isSequenceAt(triggerIdx, (byte) 2)))
                return false;
            else return true;
        }
        if (direction == 0) {
            // Search forward: +1, +2
            if (findIndex((byte) 1, (short) table.tiles[triggerIdx].row, (byte)(table.tiles[triggerIdx].column + 1)) == -1) return false;
            if (findIndex((byte) 1, (short) table.tiles[triggerIdx].row, (byte)(table.tiles[triggerIdx].column + 2)) == -1) return false;
            else return true;
        } else if (direction == 1) {
            // Center sequence: -1, +1
            if (findIndex((byte) 1, (short) table.tiles[triggerIdx].row, (byte)(table.tiles[triggerIdx].column - 1)) == -1) return false;
            if (findIndex((byte) 1, (short) table.tiles[triggerIdx].row, (byte)(table.tiles[triggerIdx].column + 1)) == -1) return false;
            else return true;
        } else if (direction == 2) {
            // Search backward: -2, -1
            if (findIndex((byte) 1, (short) table.tiles[triggerIdx].row, (byte)(table.tiles[triggerIdx].column - 2)) == -1) return false;
            if (findIndex((byte) 1, (short) table.tiles[triggerIdx].row, (byte)(table.tiles[triggerIdx].column - 1)) == -1) return false;
            else return true;
        }
        return false;
    }

    /**
     * Collects the distinct kinds of drawn or free tiles that can be melded
     * into table.claimTiles.
     * Returns true if any candidates found.
     */
    final boolean collectCandidates() {
        boolean result = false;
        // Up to three distinct kinds are stored; unused entries keep -1.
        for (byte h = 0; h < 3; h++)
            table.claimTiles[h] = -1;
        for (byte i = 0; i < count; i++) {
            // Keeps the first drawn or free tile of each useful kind in array order. Later copies
            // of a kind stop at the matching entry without being stored again.
            if (states[i] == 0 || states[i] == 1)
                if (isUseful(tiles[i])) {
                    byte h = 0;
                    while (true) {
                        if (h >= 3 || table.claimTiles[h] == -1) {
                            table.claimTiles[h] = tiles[i];
                            result = true;
                            break;
                        }
                        // Kind already collected
                        if (table.tiles[tiles[i]].row == table.tiles[table.claimTiles[h]].row
                                && table.tiles[tiles[i]].column == table.tiles[table.claimTiles[h]].column) break;
                        h++;
                    }
                }
        }
        return result;
    }

    /**
     * Is this tile a fourth copy? True for the selected tile with three free
     * copies in hand, four drawn or free copies, or a tile matching a triplet slot.
     */
    final boolean isUseful(short tile) {
        // For the selected tile, more than two free copies in hand are needed. For any other tile,
        // four drawn or free copies qualify, or a tile of the same kind sitting in a slot whose
        // stack type is 1. States 0-2 index stack slots that stay -1, so only meld slots can
        // match.
        if (tile == table.selectedTile) {
            if (countMatching((byte) 1, (short) table.tiles[tile].row, (short) table.tiles[tile].column) > 2) return true;
        } else {
            if (countMatching((byte) 0, (short) table.tiles[tile].row, (short) table.tiles[tile].column)
                    + countMatching((byte) 1, (short) table.tiles[tile].row, (short) table.tiles[tile].column) > 3) return true;
            // Check if tile matches a triplet slot
            for (byte i = 0; i < count; i++)
                if (states[i] >= 0 && tiles[i] >= 0)
                    if (stack[states[i]] == 1)
                        if (table.tiles[tile].row == table.tiles[tiles[i]].row)
                            if (table.tiles[tile].column == table.tiles[tiles[i]].column) return true;
        }
        return false;
    }

    /**
     * True if any entry in the discard history so far was made by this seat.
     */
    private boolean discardedBySeat() {
        for (short i = 0; i < table.discardCount; i++)
            if (table.discardSeats[i] == seat) return true;
        return false;
    }

    /**
     * True when at least two drawn or free tiles of the given tile's kind are in hand.
     */
    final boolean isDuplicate(short tile) {
        if (countMatching((byte) 1, (short) table.tiles[tile].row, (short) table.tiles[tile].column)
                + countMatching((byte) 0, (short) table.tiles[tile].row, (short) table.tiles[tile].column) > 1) return true;
        else return false;
    }

    // ═══════════════════════════════════════════════════════
    //  Win Evaluation
    // ═══════════════════════════════════════════════════════

    /**
     * Scores the best arrangement of this hand (plus the given tile, if any)
     * into table.points and table.spareHandA; true if it reaches table.minFans.
     */
    final boolean tryImprove(short tile) {
        // Set before any scoring because evaluateScore and the seven-pairs checks read
        // drawPending. points starts at -1, so any arrangement scoring zero or more replaces it.
        table.drawPending = (table.phase == 1);
        table.points = -1;
        // spareHandB is a scratch copy, so the search never disturbs this hand. spareHandA keeps
        // its old contents if nothing better is found.
        table.spareHandB.copyFrom(this);
        if (tile != -1) {
            table.spareHandB.addTileMarked(tile, (byte) 1, false);
        }
        // A thirteen-orphans hand is scored as a whole and skips the meld search.
        if (table.spareHandB.isKokushi()) {
            if (table.spareHandB.evaluateScore() > table.points) {
                table.points = table.spareHandB.evaluateScore();
                table.spareHandA.copyFrom(table.spareHandB);
            }
        } else {
            // The search writes points and spareHandA only when an arrangement places every drawn
            // and free tile.
            table.spareHandB.searchMelds(false);
        }
        score = table.points;
        if (table.points < 0 || table.points < table.minFans) return false;
        return true;
    }

    /** The 13 orphans / 國士 (kokushi musou) check */
    final boolean isKokushi() {
        // Row 6 tiles are skipped, and any tile that is not a terminal of rows 1-3 or a row 4 or 5
        // tile rejects the hand. Copies set the same bit, so a duplicate is allowed. Row 4 column
        // 1 sets 64 and row 5 column 3 sets 4096, and 8191 requires all 13 low bits.
        int found = 0;
        for (byte i = 0; i < count; i++) {
            if (tiles[i] >= 0) {
                if (table.tiles[tiles[i]].row == 6) continue;
                if (table.tiles[tiles[i]].row == 1 && table.tiles[tiles[i]].column == 1) found |= 1;
                else if (table.tiles[tiles[i]].row == 1 && table.tiles[tiles[i]].column == 9) found |= 2;
                else if (table.tiles[tiles[i]].row == 2 && table.tiles[tiles[i]].column == 1) found |= 4;
                else if (table.tiles[tiles[i]].row == 2 && table.tiles[tiles[i]].column == 9) found |= 8;
                else if (table.tiles[tiles[i]].row == 3 && table.tiles[tiles[i]].column == 1) found |= 16;
                else if (table.tiles[tiles[i]].row == 3 && table.tiles[tiles[i]].column == 9) found |= 32;
                else if (table.tiles[tiles[i]].row == 4) found |= 32 << table.tiles[tiles[i]].column;
                else if (table.tiles[tiles[i]].row == 5) found |= 512 << table.tiles[tiles[i]].column;
                else return false;
            }
        }
        if (found != 8191) return false;
        return true;
    }

    final boolean hasFourWinds() {
        // True only when the four table entries 136 to 139 all carry this seat as their owner
        // mark.
        if (table.tiles[136].variant == seat)
            if (table.tiles[137].variant == seat)
                if (table.tiles[138].variant == seat)
                    if (table.tiles[139].variant == seat) return true;
        return false;
    }

    final boolean hasFourDragons() {
        // True only when the four table entries 140 to 143 all carry this seat as their owner
        // mark.
        if (table.tiles[140].variant == seat)
            if (table.tiles[141].variant == seat)
                if (table.tiles[142].variant == seat)
                    if (table.tiles[143].variant == seat) return true;
        return false;
    }

    final boolean hasFourFirstType() {
        // Exactly four meld slots of type 0.
        if (countMarked((byte) 0) == 4) return true;
        return false;
    }

    final boolean hasFourSecondThirdType() {
        // Triplet slots (type 1) plus claimed melds (type 2) must total exactly four.
        if (countMarked((byte) 1) + countMarked((byte) 2) == 4) return true;
        return false;
    }

    final boolean isAllHonors() {
        // Every real tile index must be 108 or more; an empty hand passes.
        for (byte i = 0; i < count; i++)
            if (tiles[i] >= 0)
                if (tiles[i] < 108) return false;
        return true;
    }

    final boolean isAllTriplets() {
        // True when all three of ranks 1-3 in row 5 have at least three copies.
        if (countPairs((byte) 1) == 3) return true;
        return false;
    }

    final boolean isSevenPairs() {
        // Requires 14 active tiles, no discard ever made by this seat, a seat other than the
        // dealer, and a self-draw. isSevenPairsOpen is the same except for needing no self-draw,
        // so at most one of the two is true.
        if (countActive() != 14) return false;
        if (discardedBySeat()) return false;
        if (seat == table.dealerSeat) return false;
        if (!(table.drawPending)) return false;
        return true;
    }

    final boolean isFirstDraw() {
        // Requires that no discard has been made yet, that this seat is the dealer, a self-draw,
        // and 14 active tiles.
        if (table.discardCount > 0) return false;
        if (seat != table.dealerSeat) return false;
        if (!(table.drawPending)) return false;
        if (countActive() != 14) return false;
        return true;
    }

    final boolean isSevenPairsOpen() {
        if (countActive() != 14) return false;
        if (discardedBySeat()) return false;
        if (seat == table.dealerSeat) return false;
        if (table.drawPending) return false;
        return true;
    }

    final boolean hasNoPairs() {
        // True when no slot is in state 2, meaning no bonus tile has been set aside.
        if (countState((byte) 2) == 0) return true;
        return false;
    }

    final boolean isMixedSets() {
        if (countPairs((byte) 1) == 2)
            if (countPairs((byte) 3) == 1) return true;
        return false;
    }

    // ═══════════════════════════════════════════════════════
    //  Recursive tile combination search
    // ═══════════════════════════════════════════════════════

    private void searchMelds(boolean exceeded) {
        // Counts tiles not yet placed in a meld; the next tile to place is the first free one.
        byte totalSets = (byte)(countState((byte) 0) + countState((byte) 1));
        short head = tileWithState((byte) 1);

        // With nothing left unplaced the arrangement is complete and is kept if it beats
        // table.points. A single leftover tile can form nothing, so the branch ends.
        if (totalSets == 0) {
            if (evaluateScore() > table.points) {
                table.points = evaluateScore();
                table.spareHandA.copyFrom(this);
            }
            return;
        } else if (totalSets < 2) return;
        // Pair (将牌), only one per hand
        if (!exceeded && markSet(head, (byte) 2)) {
            searchMelds(true);
            popStack();
        }
        if (totalSets < 3) return;
        // Triplet (刻子)
        if (markSet(head, (byte) 3)) {
            // Each branch marks a meld, recurses, and pops it again, so states and stack are back
            // as they were before the next branch is tried.
            searchMelds(exceeded);
            popStack();
        }

        // Sequences
        for (byte d = 0; d < 3; d++) {
            boolean marked;
            if (!isSequenceAt(head, d)) {
                marked = false;
            } else {
                // Pushes a sequence slot (type 0). Each findIndex takes the first drawn or free
                // tile of that kind, and isSequenceAt has already confirmed the neighbours exist.
                stack[++stackDepth] = 0;
                switch (d) {
                    case 0:
                        states[findIndex((byte) 1, (short) table.tiles[head].row, table.tiles[head].column)] = stackDepth;
                        states[findIndex((byte) 1, (short) table.tiles[head].row, (byte) (table.tiles[head].column + 1))] = stackDepth;
                        states[findIndex((byte) 1, (short) table.tiles[head].row, (byte) (table.tiles[head].column + 2))] = stackDepth;
                        break;
                    case 1:
                        states[findIndex((byte) 1, (short) table.tiles[head].row, table.tiles[head].column)] = stackDepth;
                        states[findIndex((byte) 1, (short) table.tiles[head].row, (byte) (table.tiles[head].column - 1))] = stackDepth;
                        states[findIndex((byte) 1, (short) table.tiles[head].row, (byte) (table.tiles[head].column + 1))] = stackDepth;
                        break;
                    case 2:
                        states[findIndex((byte) 1, (short) table.tiles[head].row, table.tiles[head].column)] = stackDepth;
                        states[findIndex((byte) 1, (short) table.tiles[head].row, (byte) (table.tiles[head].column - 1))] = stackDepth;
                        states[findIndex((byte) 1, (short) table.tiles[head].row, (byte) (table.tiles[head].column - 2))] = stackDepth;
                        break;
                    default:
                        break;
                }
                marked = true;
            }
            if (marked) {
                searchMelds(exceeded);
                popStack();
            }
        }
    }

    /**
     * Forms a claimed meld from the given tile (or the drawn tile when negative)
     * together with all matching tiles in hand.
     */
    final void claimTile(short tile) {
        // A negative argument means the claim uses the drawn tile.
        short claimed = tile >= 0 ? tile : tileWithState((byte) 0);
        byte slot = -1;
        byte i = 0;
        while (i < count) {
            // Skips the claimed tile's own slot and tiles of other kinds, stopping at the first
            // other copy.
            if (tiles[i] == claimed || table.tiles[tiles[i]].row != table.tiles[claimed].row || table.tiles[tiles[i]].column != table.tiles[claimed].column) {
                i++;
                continue;
            }
            // Reuse the slot of an existing meld of this kind
            if (states[i] <= 2) slot = ++stackDepth;
            else slot = states[i];
            break;
        }
        // A tile this seat already owns, such as its drawn tile, is already in the hand and is not
        // added again.
        if (table.tiles[claimed].variant != seat)
            addTile(claimed, slot);
        // Every copy of the kind, the claimed tile included, joins the slot, which is then typed
        // 2.
        for (byte k = 0; k < count; k++)
            if (table.tiles[tiles[k]].row == table.tiles[claimed].row)
                if (table.tiles[tiles[k]].column == table.tiles[claimed].column) states[k] = slot;
        stack[slot] = 2;
        sortTiles();
    }

    // ═══════════════════════════════════════════════════════
    //  Stack & Sort Utilities
    // ═══════════════════════════════════════════════════════

    private void popStack() {
        // Undoes the newest meld: its members go back to free and its slot type to -1. Calls must
        // pair with pushes in last-in, first-out order.
        clearStates(stackDepth, (byte) 1);
        stack[stackDepth] = -1;
        stackDepth--;
    }

    final void markBonusTiles() {
        // Every row-6 tile in hand is set aside as state 2, including any already marked earlier.
        for (byte i = 0; i < count; i++)
            if (table.tiles[tiles[i]].row == 6) states[i] = 2;
    }

    final void sortTiles() {
        // First pass: insertion sort of the used slots by tile value, ascending.
        for (byte i = 1; i < count; i++)
            for (byte k = i; k > 0; k--)
                if (table.tiles[tiles[k]].value < table.tiles[tiles[k - 1]].value) swapTiles(k, (byte) (k - 1));
                else break;
        // Second pass: a stable insertion sort over all 26 slots by state, descending. Meld
        // members come first (higher slots first), then set-aside bonus tiles, free tiles, the
        // drawn tile, and empty slots, with value order kept inside each group.
        for (byte i = 1; i < tiles.length; i++)
            for (byte k = i; k > 0; k--)
                if (states[k] > states[k - 1]) swapTiles(k, (byte) (k - 1));
                else break;
    }

    /**
     * Tile and state move together so each slot's state stays with its tile.
     */
    final void swapTiles(byte a, byte b) {
        short tmp = tiles[a];
        tiles[a] = tiles[b];
        tiles[b] = tmp;
        byte tmp2 = states[a];
        states[a] = states[b];
        states[b] = tmp2;
    }

    // ═══════════════════════════════════════════════════════
    //  Win & End Game
    // ═══════════════════════════════════════════════════════

    final void commitWin(short fans, short p1, short p2, short p3) {
        // Phase 1 is treated as a self-draw, so the winner also becomes prevailingSeat.
        table.scores[0] += fans;
        table.scores[1] += p1;
        table.scores[2] += p2;
        table.scores[3] += p3;
        table.winnerSeat = seat;
        if (table.phase == 1) table.prevailingSeat = seat;
        else {
            // Won on a discard: take the last discarded tile into the hand
            table.prevailingSeat = table.discardSeats[table.discardCount - 1];
            addTileMarked(table.discardHistory[table.discardCount - 1], (byte) 1, true);
        }
        // Scores the completed hand again, then replaces this hand with the best arrangement from
        // spareHandA, melds included.
        tryImprove((short) -1);
        copyFrom(table.spareHandA);
        sortTiles();
        if (!table.partnerMode) table.newGameOffered = true;
        // Moves the table to phase 3 and lets every bot seat pass its turn.
        table.phase = 3;
        for (byte i = 0; i < 4; i++)
            if (table.bots[i] != null) table.bots[i].passTurn();
    }
}
