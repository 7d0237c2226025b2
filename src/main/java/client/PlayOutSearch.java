/*
 * Picks a move for seat by random playouts. Each round redeals the hidden cards of the other three
 * seats, plays every candidate move on a copy of that deal, finishes the game with a fixed greedy
 * policy and adds the tricks seat won to that candidate's score. The best-scoring candidate
 * becomes roundState's current trick and is sent through game.game.
 */
package client;

import app.BridgePlayer;
import app.GameUtils;
import app.PacketFactory;

/*
 * Bewertet die moeglichen Deals, indem zufaellig verteilte Stellungen
 * bis zum Ende durchgespielt werden, und sendet den besten Deal.
 */
final class PlayOutSearch {
	/**
	 * Seat whose tricks won score the candidates; it is also written into the sent packet.
	 */
	private byte seat;
	private SkyDogPanel game;
	
	public PlayOutSearch(SkyDogPanel g, byte seat) {
		game = g;
		this.seat = seat;
	}
	
	final void chooseCard() {
		PlayOutSearch final_ = this;
		long started = System.currentTimeMillis();
		
		BridgePlayer boardState = new BridgePlayer();
		BridgePlayer boardClone = new BridgePlayer();

		final_.game.roundState.copyTo(boardState);

		byte currentPlayer;
				
		// From here trickHistory[0..trickCount - 1] of roundState are the candidate moves, each
		// with one slot in scores.
		final_.game.roundState.enumerateCombinations();

		int scores[] = null;
		GameUtils.fillInts(scores = new int[final_.game.roundState.trickCount], 0);
		
		byte cnt = 0;
		byte cardStockAll[] = new byte[24];
		byte cnts[] = null;
		
		// Stops after 1000 rounds, or at the end of the first round past 2000 ms, so the time
		// limit can be overrun by one round.
		for (int round = 0; round < 1000; round++) {	
			final_.game.roundState.copyTo(boardState);
			cnt = 0;
			
			cnts = new byte[4];
			
			// The seat to move keeps its own hand. Every other seat gives its hand cards, counted
			// in cnts, and its face-down discards to one pool; emptied slots are set to 99.
			currentPlayer = boardState.currentSeat();
			for (byte h = 0; h < 4; h++) {
				if (h != currentPlayer) {
					for (byte k = 0; k < 8; k++) {
						if (!(boardState.hands[h][k] == 99)) {
							cnts[h]++;
							cardStockAll[cnt++] = boardState.hands[h][k];
							boardState.hands[h][k] = 99;
						}
					}					
				
					for (byte k = 0; k < 8; k++) {
						// Cards discarded face down in trick k join the pool too, trickLength[k] of them.
						if (boardState.discarded[h][k]) {
							// Bekannte Farbkarten ebenfalls in den Stock
							for (byte z = 0; z < boardState.trickLength[k]; z++) {
								cardStockAll[cnt++] = boardState.trickCards[h][k][z];
							}
						}
					}
				}
			}
			GameUtils.shufflePrefix(cardStockAll, cnt);
			
			// Each seat takes back exactly as many hand cards and discard cards as it gave, from
			// the end of the pool, so cnt is 0 after the last seat; cnts 5, 6 and 6 with no
			// discards means a 17-card pool split 5, 6 and 6.
			for (byte h = 0; h < 4; h++) {
				if (h != currentPlayer) {
					// Zuerst sortieren ...
					GameUtils.sortBytesByKey(cardStockAll, 0, cnt - 1, true, BridgePlayer.cardRank);
					// Dann die HAelfte mal tauschen
					GameUtils.shuffleRange(cardStockAll, cnt / 2, cnt / 2);
					/* Und jetzt uebernehmen, indem wir von hinten nehmen und einfuellen */
					for (byte g = 0; g < cnts[h]; g++) {
						boardState.hands[h][g] = cardStockAll[--cnt];
					}
					// Absteigend sortieren ...
					GameUtils.sortBytesByKey(cardStockAll, 0, cnt - 1, false, BridgePlayer.cardRank);
					
					for (byte k = 0; k < 8; k++) {
						if (boardState.discarded[h][k]) {
							// Fuellen
							for (byte z = 0; z < boardState.trickLength[k]; z++) {
								boardState.trickCards[h][k][z] = cardStockAll[--cnt];
							}
						}
					}
					// Und noch mal sortieren ....
					GameUtils.sortBytes(boardState.hands[h], true);					
				}
			}

			for (int h = 0; h < final_.game.roundState.trickCount; h++) {
				
				// BoardState klonen ...
				boardState.copyTo(boardClone);
				
				// und mit dem entsprechenden potentiellen Blatt spielen
				boardClone.playCard(final_.game.roundState.trickHistory[h]);
						
				// Partie bis zum Ende durchspielen
				while (!boardClone.allTricksWon()) {
					byte seatToMove = boardClone.currentSeat();
					// Reset so that a nonzero trickCount after the searches below means they
					// stored a move; trickHistory[0] is then played.
					boardClone.trickCount = 0;
					// The count picks the search: with 0 the seat leads, trying quads, 6 with 3, K
					// with k, triples, pairs, then singles; with 1 to 4 it uses singles, pairs,
					// triples or quads, the true variant only when the false one finds nothing.
					if (boardClone.cardsInCurrentTrick() == 0) {
						if (!boardClone.searchQuads(seatToMove, false)) {
							if (BridgePlayer.matchesPattern(boardClone.hands[seatToMove], "63")) {
								boardClone.setCurrentTrick(BridgePlayer.cardIndex("6"), BridgePlayer.cardIndex("3"), (byte)99, (byte)99);
								boardClone.recordTrick(boardClone.getCurrentTrick());
							}
							else if (BridgePlayer.matchesPattern(boardClone.hands[seatToMove], "KK")) {
								boardClone.setCurrentTrick(BridgePlayer.cardIndex("K"), BridgePlayer.cardIndex("k"), (byte)99, (byte)99);
								boardClone.recordTrick(boardClone.getCurrentTrick());
							}
							else if (!boardClone.searchTriples(seatToMove, false) && !boardClone.searchPairs(seatToMove, false)) {
								boardClone.searchSingles(seatToMove, false);
							}
						}
					}
					else if (boardClone.cardsInCurrentTrick() == 1) {
						if (!boardClone.searchSingles(seatToMove, false))
							boardClone.searchSingles(seatToMove, true);
					}
					else if (boardClone.cardsInCurrentTrick() == 2) {
						if (!boardClone.searchPairs(seatToMove, false))
							boardClone.searchPairs(seatToMove, true);
					}
					else if (boardClone.cardsInCurrentTrick() == 3) {
						if (!boardClone.searchTriples(seatToMove, false))
							boardClone.searchTriples(seatToMove, true);
					}
					else if (boardClone.cardsInCurrentTrick() == 4 && !boardClone.searchQuads(seatToMove, false)) {
						boardClone.searchQuads(seatToMove, true);
					}
					
					// Ersten Kandidaten als Zug uebernehmen
					if (boardClone.trickCount > 0) {
						System.arraycopy(boardClone.trickHistory[0], 0, boardClone.getCurrentTrick(), 0, 4);
					}
					boardClone.playCard(boardClone.getCurrentTrick());
				}
				boardClone.recountTricks();
				
				// With candidate totals 40, 55 and 52 after all rounds, indexOfMax below picks
				// candidate 1.
				scores[h] += boardClone.tricksWon[seat];
			}
			
			if (System.currentTimeMillis() - started >= 2000)
				break;
			
		}
		
		int bestDeal = GameUtils.indexOfMax(scores);
		
		GameUtils.copyBytes(final_.game.roundState.trickHistory[bestDeal], final_.game.roundState.getCurrentTrick());
		
		final_.game.packet.clear();
		final_.game.packet.writeBytes(final_.game.roundState.getCurrentTrick());
		
		((SkyDogPanel)final_.game).game.sendBytes(PacketFactory.build(33, (byte)4, final_.seat, final_.game.packet));

	}
}
