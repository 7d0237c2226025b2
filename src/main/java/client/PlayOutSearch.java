package client;

import app.BoardState;
import app.GameUtils;
import app.PacketFactory;

/*
 * Bewertet die moeglichen Deals, indem zufaellig verteilte Stellungen
 * bis zum Ende durchgespielt werden, und sendet den besten Deal.
 */
final class PlayOutSearch {
	private byte seat;
	private SkyDogPanel game;
	
	public PlayOutSearch(SkyDogPanel g, byte seat) {
		game = g;
		this.seat = seat;
	}
	
	/**
	 * Samples up to 1000 random layouts of the other seats' cards or about 2 s, whichever comes
	 * first. Each deal is played out on every sample and the trick counts for seat are summed; the
	 * best deal is then sent.
	 */
	final void chooseCard() {
		PlayOutSearch final_ = this;
		long started = System.currentTimeMillis();
		
		BoardState boardState = new BoardState();
		BoardState boardClone = new BoardState();

		final_.game.roundState.fillState(boardState);

		byte currentPlayer;
				
		final_.game.roundState.reset();

		int scores[] = null;
		GameUtils.fillInts(scores = new int[final_.game.roundState.dealCount], 0);
		
		byte cnt = 0;
		// Pool for all cards taken from the other three seats; it must hold at most 24.
		byte cardStockAll[] = new byte[24];
		byte cnts[] = null;
		
		for (int round = 0; round < 1000; round++) {	
			// Restores the real position each pass, since the previous sample overwrote the hands.
			final_.game.roundState.fillState(boardState);
			cnt = 0;
			
			// Per-seat counts, so every seat gets back exactly as many cards as it gave up.
			cnts = new byte[4];
			
			currentPlayer = boardState.currentSeat();
			for (byte h = 0; h < 4; h++) {
				if (h != currentPlayer) {
					for (byte k = 0; k < 8; k++) {
						// 99 marks an empty slot. Each taken card leaves 99 behind, so its slot
						// refills from the pool.
						if (!(boardState.hands[h][k] == 99)) {
							cnts[h]++;
							cardStockAll[cnt++] = boardState.hands[h][k];
							boardState.hands[h][k] = 99;
						}
					}					
				
					for (byte k = 0; k < 8; k++) {
						// Cards in known suits join the pool too, suitLengths[k] of them per suit.
						if (boardState.suitKnown[h][k]) {
							// Bekannte Farbkarten ebenfalls in den Stock
							for (byte z = 0; z < boardState.suitLengths[k]; z++) {
								cardStockAll[cnt++] = boardState.suitCards[h][k][z];
							}
						}
					}
				}
			}
			// Only the first cnt entries are live, so only they are shuffled.
			GameUtils.shufflePrefix(cardStockAll, cnt);
			
			// Before each seat draws, the pool is re-sorted and partly shuffled. Cards are then
			// taken from its end, so cnt falls by that seat's share.
			for (byte h = 0; h < 4; h++) {
				if (h != currentPlayer) {
					// Zuerst sortieren ...
					GameUtils.sortBytesByKey(cardStockAll, 0, cnt - 1, true, BoardState.RANK_ORDER);
					// Dann die HAelfte mal tauschen
					GameUtils.shuffleRange(cardStockAll, cnt / 2, cnt / 2);
					/* Und jetzt uebernehmen, indem wir von hinten nehmen und einfuellen */
					for (byte g = 0; g < cnts[h]; g++) {
						boardState.hands[h][g] = cardStockAll[--cnt];
					}
					// Absteigend sortieren ...
					GameUtils.sortBytesByKey(cardStockAll, 0, cnt - 1, false, BoardState.RANK_ORDER);
					
					for (byte k = 0; k < 8; k++) {
						if (boardState.suitKnown[h][k]) {
							// Fuellen
							for (byte z = 0; z < boardState.suitLengths[k]; z++) {
								boardState.suitCards[h][k][z] = cardStockAll[--cnt];
							}
						}
					}
					// Und noch mal sortieren ....
					GameUtils.sortBytes(boardState.hands[h], true);					
				}
			}

			// Every deal plays on a fresh copy of the same sample, so totals compare like for
			// like.
			for (int h = 0; h < final_.game.roundState.dealCount; h++) {
				
				// BoardState klonen ...
				boardState.copyTo(boardClone);
				
				// und mit dem entsprechenden potentiellen Blatt spielen
				boardClone.setDeal(final_.game.roundState.deals[h]);
						
				// Partie bis zum Ende durchspielen
				while (!boardClone.isFinished()) {
					byte seatToMove = boardClone.currentSeat();
					boardClone.candidateCount = 0;
					// Fixed move order for the play-out: phase 0 tries a quad, then two fixed
					// holdings, then triple, pair, single. Phases 1..4 try the matching size with
					// false, then with true.
					if (boardClone.phase() == 0) {
						if (!boardClone.tryQuad(seatToMove, false)) {
							if (BoardState.holds(boardClone.hands[seatToMove], "63")) {
								boardClone.setMove(BoardState.parseCard("6"), BoardState.parseCard("3"), (byte)99, (byte)99);
								boardClone.addCandidate(boardClone.moveBuffer());
							}
							else if (BoardState.holds(boardClone.hands[seatToMove], "KK")) {
								boardClone.setMove(BoardState.parseCard("K"), BoardState.parseCard("k"), (byte)99, (byte)99);
								boardClone.addCandidate(boardClone.moveBuffer());
							}
							else if (!boardClone.tryTriple(seatToMove, false) && !boardClone.tryPair(seatToMove, false)) {
								boardClone.trySingle(seatToMove, false);
							}
						}
					}
					else if (boardClone.phase() == 1) {
						if (!boardClone.trySingle(seatToMove, false))
							boardClone.trySingle(seatToMove, true);
					}
					else if (boardClone.phase() == 2) {
						if (!boardClone.tryPair(seatToMove, false))
							boardClone.tryPair(seatToMove, true);
					}
					else if (boardClone.phase() == 3) {
						if (!boardClone.tryTriple(seatToMove, false))
							boardClone.tryTriple(seatToMove, true);
					}
					else if (boardClone.phase() == 4 && !boardClone.tryQuad(seatToMove, false)) {
						boardClone.tryQuad(seatToMove, true);
					}
					
					// Ersten Kandidaten als Zug uebernehmen
					if (boardClone.candidateCount > 0) {
						System.arraycopy(boardClone.candidates[0], 0, boardClone.moveBuffer(), 0, 4);
					}
					boardClone.setDeal(boardClone.moveBuffer());
				}
				boardClone.countTricks();
				
				// Adds the tricks won by this instance's seat, not the seat to move.
				scores[h] += boardClone.tricksWon[seat];
			}
			
			// Time is checked only after a full sample, so the search can run one sample past 2000
			// ms.
			if (System.currentTimeMillis() - started >= 2000)
				break;
			
		}
		
		int bestDeal = GameUtils.indexOfMax(scores);
		
		// The winning deal becomes the current cards before they are written out.
		GameUtils.copyBytes(final_.game.roundState.deals[bestDeal], final_.game.roundState.currentCards());
		
		// Cleared first so no earlier content goes out with the cards.
		final_.game.packet.clear();
		final_.game.packet.writeCards(final_.game.roundState.currentCards());
		
		((SkyDogPanel)final_.game).client.send(PacketFactory.build(33, (byte)4, final_.seat, final_.game.packet));

	}
}
