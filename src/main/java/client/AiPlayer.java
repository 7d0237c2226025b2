/*
 * Plays one computer-controlled player on the territory board. Each method works out a single
 * action from the shared TerritoryGamePanel state and sends it as a type-20 packet through
 * game.game.sendBytes; none of them edits troop counts directly. placeRandomly claims or
 * reinforces a territory, and reinforce either trades a card set or spreads armies. planAttack
 * either plays out a whole attack locally with rollBattle or, when no attack qualifies, sends an
 * end-turn move. The sub-codes match the debug output: 1 attack, 2 XCHG_CARD, 3 PLACE and 4
 * END_TURN.
 */
package client;

import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;

final class AiPlayer
{
    private TerritoryGamePanel game;
    /**
     * Index of this player, compared with Territory.owner and sent in every packet.
     */
    private byte playerId;


    public AiPlayer(TerritoryGamePanel TerritoryGamePanel, byte paramByte)
    {
        this.game = TerritoryGamePanel;
        this.playerId = paramByte;
    }

    /**
     * Picks the highest-scoring attack, rolls its battles until one side can no longer go on, and
     * sends the outcome. If nothing scores above zero it sends an end-turn move with an optional
     * troop transfer instead, so each call sends exactly one packet.
     */
    final void planAttack()
    {
        // The best score starts at zero and the update test is strict. An attack scoring 0 is
        // never chosen, and on equal scores the first source and neighbour found wins.
        double bestScore = 0.0;
        TerritoryGamePanel board = game;
        game.attackTo = -1;
        board.attackFrom = -1;

        // Score every possible attack from an own territory and keep the best one.
        for (byte from = 0; from < 42; from++) {
            if ((game.territories[from].owner == playerId) && (game.territories[from].troops >= 2)) {
                for (byte i = 0; i < 6; i++) {
                    // Targets must be existing, enemy-owned neighbours, and after a conquest this
                    // turn the source needs at least 4 troops. Both counts are shorts, so the
                    // division is integer and passes only when the quotient is at least 2: 7
                    // against 3 gives 2 and qualifies, 5 against 3 gives 1 and does not.
                    if ((game.territories[from].neighbors[i] != -1) && (game.territories[game.territories[from].neighbors[i]].owner != playerId) && ((game.territories[from].troops >= 4) || (!game.conquered)) && (game.territories[from].troops / game.territories[game.territories[from].neighbors[i]].troops >= 1.2)) {
                        byte to = game.territories[from].neighbors[i];
                        double score = 0.0;
                        byte fromType = game.territories[from].type;
                        byte toType = game.territories[to].type;
                        byte continentIndex = TerritoryGamePanel.continentOwner(game, game.territories[to].type);
                        // A move into another continent scores 2 only when continentOwner reports
                        // an owner for it. Within one continent the score rises with the enemy
                        // territories there and falls with the troop total.
                        if (fromType != toType) {
                            if (continentIndex != -1) {
                                score = 2.0;
                            }
                        } else if (TerritoryGamePanel.leadingOwnTroops(game, fromType, playerId) + TerritoryGamePanel.enemyTroopsInContinent(game, fromType, playerId) != 0) {
                            score = 0.0 + (TerritoryGamePanel.enemyTerritoriesInContinent(game, fromType, playerId) + 1)
                                    / (TerritoryGamePanel.leadingOwnTroops(game, fromType, playerId) + TerritoryGamePanel.enemyTroopsInContinent(game, fromType, playerId));
                        } else {
                            TerritoryGamePanel.leadingOwnTroops(game, fromType, playerId);
                            TerritoryGamePanel.enemyTroopsInContinent(game, fromType, playerId);
                        }
                        // A target whose owner has no entry in the table's player list gains 10
                        // points whenever GameUtils.rollChance(1, 10) returns true.
                        if (game.game.currentPlayer.table.players[game.territories[to].owner] == null) {
                            score += GameUtils.rollChance(1, 10) ? 10.0 : 0.0;
                        }
                        // An owner with fewer than 4 territories left gets a flat 20 points, which
                        // outweighs every other term.
                        if (game.countTerritories(game.territories[to].owner) < 4) {
                            score += 20.0;
                        }
                        if (!game.conquered) {
                            // Before any conquest this turn, the integer troop ratio is added,
                            // e.g. 9 against 4 adds 2.0.
                            score += (double) (game.territories[from].troops / game.territories[to].troops);
                        }
                        double candidate = score;
                        if (score > bestScore) {
                            bestScore = candidate;
                            game.attackFrom = from;
                            game.attackTo = game.territories[from].neighbors[i];
                        }
                    }
                }
            }
        }

        if ((game.attackFrom != -1) && (game.attackTo != -1))
        {
            // Losses build up in one-element arrays passed to rollBattle each round. Each side's
            // current strength is read as its stored troops plus that value, so both arrays must
            // start at zero here.
            short[] attackerLosses = game.attackerLosses;
            game.defenderLosses[0] = 0;
            attackerLosses[0] = 0;
            game.moveArmies = 0;
            // Keep rolling until the attacker is down to one army or the defender is wiped out.
            while (game.territories[game.attackFrom].troops + game.attackerLosses[0] > 1
                    && game.territories[game.attackTo].troops + game.defenderLosses[0] > 0) {
                TerritoryGamePanel localBoardPanel3 = game;
                // The attacker rolls up to 3 dice but always leaves one army behind: strength 5
                // rolls 3, strength 3 rolls 2, strength 2 rolls 1. The defender rolls 2 dice while
                // its strength is above one.
                localBoardPanel3.rollBattle(game.attackDice = game.territories[game.attackFrom].troops + game.attackerLosses[0] > 3 ? (short) 3
                        : (short) (game.territories[game.attackFrom].troops + game.attackerLosses[0] - 1),
                        game.territories[game.attackTo].troops + game.defenderLosses[0] > 1 ? (short) 2 : (short) 1,
                        game.attackerLosses, game.defenderLosses);
            }
            if (game.territories[game.attackTo].troops + game.defenderLosses[0] == 0) {
                // After a conquest, the last attackDice value is the minimum move and all but one
                // army is the maximum; pickAttackCount chooses within that range.
                game.moveArmies = pickAttackCount(game.attackFrom, game.attackTo,
                        (short) (game.territories[game.attackFrom].troops + game.attackerLosses[0] - 1), game.attackDice);
            }
            if (game.debug) {
                System.err.println("Send, player" + playerId + ", attack from " + game.attackFrom + " to " + game.attackTo + ".");
            }

            // moveArmies stays 0 when the defender survived, and attackFrom and attackTo are
            // cleared after sending.
            game.game.sendBytes(PacketFactory.build(20, (byte)1, playerId, (short)game.attackFrom, (short)game.attackTo, game.attackerLosses[0], game.defenderLosses[0], game.moveArmies));
            game.attackFrom = -1;
            game.attackTo = -1;
            return;
        }

        TerritoryGamePanel localBoardPanel2 = game;
        game.attackTo = -1;
        localBoardPanel2.attackFrom = -1;
        AiPlayer localAiPlayer1 = this;
        byte k = -1;
        short j = 0;
        byte localByte2;
        // With no attack chosen, the turn ends with a transfer from the territory returned by
        // findAttackSource to a neighbouring own territory. A neighbour for which
        // hasHostileNeighbour is true is preferred over any other own neighbour.
        if ((localByte2 = localAiPlayer1.game.findAttackSource(localAiPlayer1.playerId, false)) >= 0)
        {
            for (byte localByte3 = 0; localByte3 < 6; localByte3++)
            {
                byte localByte4;
                if (((localByte4 = localAiPlayer1.game.territories[localByte2].neighbors[localByte3]) != -1) && (localAiPlayer1.game.territories[localByte4].owner == localAiPlayer1.playerId) && (localAiPlayer1.game.hasHostileNeighbour(localByte4)))
                {
                    k = localByte4;
                    break;
                }
            }
            if (k == -1) {
                for (byte localByte3 = 0; localByte3 < 6; localByte3++)
                {
                    byte localByte4;
                    if (((localByte4 = localAiPlayer1.game.territories[localByte2].neighbors[localByte3]) != -1) && (localAiPlayer1.game.territories[localByte4].owner == localAiPlayer1.playerId))
                    {
                        k = localByte4;
                        break;
                    }
                }
            }
            if (k >= 0) {
                // The transfer moves all but one army from the source.
                j = (short)(localAiPlayer1.game.territories[localByte2].troops - 1);
            }
        }
        if (localAiPlayer1.game.debug) {
            System.err.println("Send, player" + localAiPlayer1.playerId + ",END_TURN.");
        }
        // If findAttackSource returns a negative index, or no own neighbour exists, the target
        // stays -1 and the count 0. The fifth field is 0 after a conquest this turn and -1
        // otherwise.
        localAiPlayer1.game.game.sendBytes(PacketFactory.build(20, (byte)4, localAiPlayer1.playerId, (short)localByte2, (short)k, j, localAiPlayer1.game.conquered ? (short)0 : (short)-1, (short)0));
    }

    /**
     * Chooses how many armies move into a conquered territory, between minimum and armies. It
     * moves all armies when only the new territory borders an enemy and the minimum when only the
     * source does. Otherwise it moves half, rounded down but never below the minimum: 10 armies
     * with minimum 3 gives 5, and 7 armies gives 3.
     */
    private short pickAttackCount(byte from, byte to, short armies, short minimum)
    {
        int fromHasEnemy = 0;
        int toHasEnemy = 0;

        // When armies do not exceed the minimum there is nothing to choose.
        if (armies <= minimum) {
            return armies;
        }
        for (byte n = 0; n < 6; n++) {
            // The target itself is excluded, so the territory just taken does not count as a
            // threat to the source.
            if (game.territories[from].neighbors[n] != -1 && game.territories[from].neighbors[n] != to && game.territories[game.territories[from].neighbors[n]].owner != game.territories[from].owner) {
                fromHasEnemy = 1;
                break;
            }
        }

        for (byte n = 0; n < 6; n++) {
            if (game.territories[to].neighbors[n] != -1 && game.territories[game.territories[to].neighbors[n]].owner != game.territories[from].owner) {
                toHasEnemy = 1;
                break;
            }
        }

        if (fromHasEnemy != 0 && toHasEnemy == 0) {
            return minimum;
        }
        if (fromHasEnemy == 0 && toHasEnemy != 0) {
            return armies;
        }
        if ((short) (armies / 2) <= minimum) {
            return minimum;
        }
        return (short)(armies / 2);
    }

    /**
     * While any territory is unowned, claims the lowest-numbered one; once every territory is
     * owned, reinforces a random territory of this player. The choice is sent with sub-code 0.
     */
    final void placeRandomly()
    {
        byte chosen = -1;
        for (byte n = 0; n < 42; n++) {
            if (game.territories[n].owner == -1) {
                chosen = n;
                break;
            }
        }
        if (chosen < 0) {
            // Math.abs of the remainder keeps the index within 0..41. The loop stops only on a
            // territory this player owns, so the player must own at least one.
            do chosen = (byte)(Math.abs(GameConfig.random.nextInt() % 42)); while (game.territories[chosen].owner != playerId);
        }
        game.game.sendBytes(PacketFactory.build(20, (byte)0, playerId, (short)chosen, (short)-1, (short)-1, (short)-1, (short)-1));
    }

    /**
     * Trades a card set when one can be formed, and does nothing else in that call. Otherwise it
     * puts all remaining armies on the own territory facing the strongest enemy neighbour, adds
     * fixed continent placements, and sends totals for all 42 territories.
     */
    final void reinforce()
    {
        AiPlayer self = this;
        byte strongest = -1;
        short maxNeighbor = 0;
        if (self.game.canFormCardSet(self.playerId)) {
            if (self.game.debug) {
                System.err.println("Send, player" + self.playerId + ",XCHG_CARD.");
            }
            self.game.game.sendBytes(PacketFactory.build(20, (byte)2, self.playerId, (short)self.game.selectedCards[0], (short)self.game.selectedCards[1], (short)self.game.selectedCards[2], (short)self.game.selectedCardMask(self.playerId), (short)-1));
            // The card selection is reset to -1 once it has been sent.
            self.game.selectedCards[0] = self.game.selectedCards[1] = self.game.selectedCards[2] = -1;
            return;
        }
        // The comparison is strict and starts at 0, so on ties the first own territory next to the
        // largest enemy troop count is kept.
        for (byte x = 0; x < 42; x++) {
            if (self.game.territories[x].owner == self.playerId) {
                for (byte n = 0; n < 6; n++) {
                    if (self.game.territories[x].neighbors[n] != -1 && self.game.territories[self.game.territories[x].neighbors[n]].owner != self.playerId && self.game.territories[self.game.territories[x].neighbors[n]].troops > maxNeighbor) {
                        strongest = x;
                        maxNeighbor = self.game.territories[self.game.territories[x].neighbors[n]].troops;
                    }
                }
            }
        }
        // This bonus is zeroed before the continent blocks, which may set it again, and armiesLeft
        // is added afterwards, so the territory can receive both.
        self.game.territories[strongest].bonus = 0;
        // Each continent with a positive armiesPerContinent entry has fixed bonuses set on listed
        // territories. The entry is then zeroed so the same armies are not placed twice.
        if (self.game.armiesPerContinent[0] > 0) {
            self.game.territories[8].bonus = 1;
            self.game.territories[11].bonus = 1;
            self.game.territories[24].bonus = 1;
            self.game.armiesPerContinent[0] = 0;
        }
        if (self.game.armiesPerContinent[1] > 0) {
            self.game.territories[0].bonus = 1;
            self.game.territories[19].bonus = 2;
            self.game.territories[21].bonus = 2;
            self.game.territories[31].bonus = 1;
            self.game.territories[36].bonus = 1;
            self.game.armiesPerContinent[1] = 0;
        }
        if (self.game.armiesPerContinent[2] > 0) {
            self.game.territories[16].bonus = 2;
            self.game.armiesPerContinent[2] = 0;
        }
        if (self.game.armiesPerContinent[3] > 0) {
            self.game.territories[14].bonus = 1;
            self.game.territories[34].bonus = 1;
            self.game.territories[35].bonus = 2;
            self.game.territories[39].bonus = 1;
            self.game.armiesPerContinent[3] = 0;
        }
        if (self.game.armiesPerContinent[4] > 0) {
            self.game.territories[1].bonus = 2;
            self.game.territories[5].bonus = 1;
            self.game.territories[13].bonus = 2;
            self.game.armiesPerContinent[4] = 0;
        }
        if (self.game.armiesPerContinent[5] > 0) {
            self.game.territories[4].bonus = 1;
            self.game.territories[37].bonus = 1;
            self.game.armiesPerContinent[5] = 0;
        }
        self.game.territories[strongest].bonus += self.game.armiesLeft;
        self.game.armiesLeft = 0;
        for (byte t = 0; t < 42; t++) {
            // The packet carries absolute totals, stored troops plus bonus, not increments.
            self.game.territoryArmyCounts[t] = (short)(self.game.territories[t].troops + self.game.territories[t].bonus);
        }
        if (self.game.debug) {
            System.err.println("Send, player" + self.playerId + ",PLACE.");
        }
        self.game.game.sendBytes(PacketFactory.build(20, (byte)3, self.playerId, self.game.territoryArmyCounts));
    }
}
