package app;

public final class BridgePlayer {
	// Identity order of the 32 cards
	private byte[] cardOrder = new byte[32];

	private byte lastCardIndex;
	public byte[][] hands = new byte[4][8];
	public byte[] tricksWon = new byte[4];
	public byte leadSeat;
	public byte sameLeadCount;
	public byte[][] trickHistory = new byte[200][4];
	public int trickCount = 0;
	private byte[] currentTrick = new byte[4];
	public byte cardsPlayed = -1;
	public byte[] trickLength = new byte[8];
	public byte[][][] trickCards = new byte[4][8][4];
	public boolean[][] discarded = new boolean[4][8];
	public byte[] trickWinners = new byte[8];
	private boolean[] suitPresent = new boolean[4];
	private int multiplier = 1;
	private boolean bonusActive = false;
	public int[] scores = new int[4];
	private int[] secondaryScores = new int[4];
	public int[] evaluation = new int[4];
	private int[] secondaryEvaluation = new int[4];
	private boolean[] allowed = null;
	// Symbol of each of the 32 cards
	public static final char[] cardSymbols;
	// Numeric rank of each card symbol used for ordering
	public static final byte[] cardRank;
	// card weights of each card value
	private static byte[] cardWeight;
	// card strengths of each card value
	public static final byte[] cardStrength;
	// bid patterns by size
	static private byte[][][] patterns;

	static {
		// The static tables are all indexed by card number 0 to 31.
		cardSymbols = new char[] { 'A', 'A', 'B', 'B', 'C', 'C', 'D', 'D', 'E', 'E', 'F', 'F', 'G', 'G', 'H', 'H',
				'I', 'I', 'J', 'J', 'K', 'K', '9', '9', '8', '8', '7', '7', '6', '5', '5', '3' };

		cardRank = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 12, 13, 14, 15,
				16, 17, 18, 19, 20 };

		cardWeight = new byte[] { 11, 11, 10, 10, 9, 9, 7, 7, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0, -1, -1, 11, 11, 10,
				10, 9, 9, 8, 7, 7, 6 };

		cardStrength = new byte[] { 11, 11, 10, 10, 9, 9, 7, 7, 4, 4, 3, 3, 2, 2, 1, 1, 5, 5, 6, 6, -1, -1, 11, 11, 10,
				10, 9, 9, 6, 7, 7, 6 };

		// Each group lists cards in ascending index order, which findPattern requires of the
		// probe.
		patterns = new byte[][][] { { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 },
				{ 11 }, { 12 }, { 13 }, { 14 }, { 15 }, { 16 }, { 17 }, { 18 }, { 19 }, { 20 }, { 21 } },
				// Single numbered cards
				{ { 22 }, { 23 }, { 24 }, { 25 }, { 26 }, { 27 }, { 28 }, { 29 }, { 30 }, { 31 } },
				// 6 and 3
				{ { 28, 31 } },
				// Lettered card with numbered card
				{ { 0, 22 }, { 1, 22 }, { 0, 23 }, { 1, 23 }, { 2, 24 }, { 3, 24 }, { 2, 25 }, { 3, 25 }, { 4, 26 },
						{ 5, 26 }, { 4, 27 }, { 5, 27 }, { 6, 29 }, { 7, 29 }, { 6, 30 }, { 7, 30 } },
				// Doubles (A-K)
				{ { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 8, 9 }, { 10, 11 }, { 12, 13 }, { 14, 15 }, { 16, 17 },
						{ 18, 19 }, { 20, 21 } },
				// Numbered pairs
				{ { 22, 23 }, { 24, 25 }, { 26, 27 }, { 29, 30 } }, { { 0, 1, 22 }, { 0, 1, 23 }, { 2, 3, 24 },
						{ 2, 3, 25 }, { 4, 5, 26 }, { 4, 5, 27 }, { 6, 7, 29 }, { 6, 7, 30 } },
				{ { 0, 22, 23 }, { 1, 22, 23 }, { 2, 24, 25 }, { 3, 24, 25 }, { 4, 26, 27 }, { 5, 26, 27 },
						{ 6, 29, 30 }, { 7, 29, 30 } },
				{ { 0, 1, 22, 23 }, { 2, 3, 24, 25 }, { 4, 5, 26, 27 }, { 6, 7, 29, 30 } } };

	}

	public BridgePlayer() {
		// lastCardIndex is 31, and cardOrder starts as the identity 0 to 31.
		lastCardIndex = (byte) (cardOrder.length - 1);
		// Assign each card a value
		for (byte i = 0; i <= lastCardIndex; i++)
			cardOrder[i] = i;
	}// Constructor

	/**
	 * Appends a copy of the first four cards of the play to the trick history.
	 * 
	 * @param trick
	 *            The play to record.
	 */
	public final void recordTrick(byte[] trick) {
		// The trick must have at least four entries. More than 200 records before trickCount is
		// cleared run past trickHistory.
		System.arraycopy(trick, 0, trickHistory[trickCount++], 0, 4);
	}// recordTrick()

	/**
	 * Moves points from one seat to another in the scores.
	 * 
	 * @param seat0
	 *            The seat receiving the points.
	 * @param seat1
	 *            The seat giving the points.
	 * @param increase
	 *            The number of points moved.
	 */
	private void adjustScore(int seat0, int seat1, int increase) {
		// Points move between two seats, so the total of scores never changes. The secondary
		// totals move only when both seats are flagged in suitPresent.
		int value = 0;
		byte playerWithCard = (byte) seat0;
		byte seat2 = (byte) seat1;

		value = increase;
		scores[playerWithCard] += value;
		scores[seat2] -= value;

		if (suitPresent[playerWithCard] && suitPresent[seat2]) {
			secondaryScores[playerWithCard] += value;
			secondaryScores[seat2] -= value;
		}
	}// adjustScore()

	/**
	 * Moves points from one seat to another in the evaluation.
	 * 
	 * @param seat0
	 *            The seat receiving the points.
	 * @param seat1
	 *            The seat giving the points.
	 * @param increase
	 *            The number of points moved.
	 */
	private void adjustEvaluation(byte seat0, byte seat1, int increase) {
		int value = 0;

		value = increase;
		evaluation[seat0] += value;
		evaluation[seat1] -= value;

		if (suitPresent[seat0] && suitPresent[seat1]) {
			secondaryEvaluation[seat0] += value;
			secondaryEvaluation[seat1] -= value;
		}
	}// adjustEvaluation()

	/**
	 * Same as {@link #adjustEvaluation(byte, byte, int)} for integer seats.
	 * 
	 * @param seat0
	 *            The seat receiving the points.
	 * @param seat1
	 *            The seat giving the points.
	 * @param increase
	 *            The number of points moved.
	 */
	private void adjustEvaluationInts(int seat0, int seat1, int increase) {
		int value = 0;
		byte playerWithCard = (byte) seat0;
		byte seat2 = (byte) seat1;

		value = increase;
		adjustEvaluation(playerWithCard, seat2, value);

	}// adjustEvaluationInts()

	/**
	 * Resets the game.
	 */
	public final void reset() {
		// hands, leadSeat, sameLeadCount, trickHistory and evaluation keep their values.
		// trickCards are refilled with 99 and trickWinners with -1, meaning no winner yet.
		cardsPlayed = -1;
		GameUtils.fillBytes(trickLength, (byte) 0);
		GameUtils.fillByteCube(trickCards, (byte) 99);
		GameUtils.clearBooleanMatrix(discarded, false);
		GameUtils.fillBytes(trickWinners, (byte) -1);
		multiplier = 1;
		bonusActive = false;

		GameUtils.fillBytes(tricksWon, (byte) 0);
		GameUtils.fillInts(scores, 0);
		GameUtils.fillInts(secondaryScores, 0);
		GameUtils.fillInts(secondaryEvaluation, 0);
	}// reset()

	/**
	 * Performs a copy of the current state of the object onto the object passed.
	 * 
	 * @param match
	 *            The object that is being copied to.
	 */
	public final void copyTo(final BridgePlayer match) {
		// allowed is shared by reference, not copied, so changes to that array show in both
		// objects. cardOrder is not copied.
		GameUtils.copyByteMatrix(hands, match.hands);
		GameUtils.copyBytes(tricksWon, match.tricksWon);
		match.leadSeat = this.leadSeat;
		match.sameLeadCount = this.sameLeadCount;

		GameUtils.copyByteMatrix(this.trickHistory, match.trickHistory);
		match.trickCount = this.trickCount;
		match.trickCount = this.trickCount;
		match.cardsPlayed = this.cardsPlayed;
		GameUtils.copyBytes(trickLength, match.trickLength);
		GameUtils.copyByteCube(trickCards, match.trickCards);
		GameUtils.copyBooleanMatrix(discarded, match.discarded);
		GameUtils.copyBytes(trickWinners, match.trickWinners);

		match.setSuitPresent(suitPresent[0], suitPresent[1], suitPresent[2], suitPresent[3]);
		match.multiplier = this.multiplier;
		match.bonusActive = this.bonusActive;

		GameUtils.copyInts(scores, match.scores);
		GameUtils.copyInts(secondaryScores, match.secondaryScores);
		GameUtils.copyInts(evaluation, match.evaluation);
		GameUtils.copyInts(secondaryEvaluation, match.secondaryEvaluation);
		match.allowed = this.allowed;
	}// copyTo()

	/**
	 * Copies the scores into the evaluation and applies the settlement of the
	 * current trick winner to it, then updates the leading seat.
	 */
	public final void evaluateMoves() {
		// Both values come from the trick holding the last card played. previous is the winner of
		// the trick before it, or leadSeat for trick 0.
		byte winner = trickWinners[(byte) (cardsPlayed / 4)];
		byte previous = previousWinner((byte) (cardsPlayed / 4));

		// Evaluation is rebuilt from the scores on every call, so repeated calls do not
		// accumulate.
		for (int x = 0; x < 4; x++) {
			evaluation[x] = scores[x];
			secondaryEvaluation[x] = secondaryScores[x];
		}

		// Every other seat settles with the winner by the negated scoreDelta of its card count. A
		// seat holding 0 cards gives 5, multiplied by (sameLeadCount + 2) when the winner is
		// leadSeat or when that seat is leadSeat with a negative delta. So with sameLeadCount 0
		// and multiplier 1 it pays 10. A seat holding 6 cards gets a negative amount, so the
		// winner pays it 2 in the plain case.
		for (int seat = 0; seat < 4; seat++) {
			if (seat != winner) {
				if (winner == leadSeat) {
					// With bonusActive and flag 6 set, the amount is taken from previous instead
					// of from this seat.
					if (bonusActive && isAllowed(6))
						adjustEvaluation(winner, previous,
								-scoreDelta(tricksWon[seat]) * (sameLeadCount + 2) * multiplier);
					else
						adjustEvaluationInts(winner, seat, -scoreDelta(tricksWon[seat]) * (sameLeadCount + 2) * multiplier);
				} else if (seat == leadSeat && scoreDelta(tricksWon[seat]) < 0) {
					if (bonusActive && isAllowed(6))
						adjustEvaluation(winner, previous,
								-scoreDelta(tricksWon[seat]) * (sameLeadCount + 2) * multiplier);
					else
						adjustEvaluationInts(winner, seat, -scoreDelta(tricksWon[seat]) * (sameLeadCount + 2) * multiplier);
				} else {
					if (bonusActive && isAllowed(6)) {
						// Here nothing moves for leadSeat when previous is also leadSeat.
						if (seat != leadSeat || previous != leadSeat) {
							adjustEvaluation(winner, previous, -scoreDelta(tricksWon[seat]) * multiplier);
						}
					} else
						adjustEvaluationInts(winner, seat, -scoreDelta(tricksWon[seat]) * multiplier);
				}
			}
		}

		// This runs after the settlement, so the settlement uses the leadSeat and sameLeadCount in
		// force during the trick. A repeat winner raises sameLeadCount and with it the factor on
		// the next call.
		if (leadSeat == lastWinner())
			sameLeadCount++;
		else {
			leadSeat = lastWinner();
			sameLeadCount = 0;
		}
		return;
	}// evaluateMoves()

	/**
	 * Calculates the combinations of potential plays that are available with
	 * current hand and other information passed.
	 * <p>
	 * If the most recent play is incomplete then combinations will be calculated to
	 * complete that trick.
	 * <p>
	 * Creates combinations of single cards, pairs, triples and quadruples.
	 */
	public final void enumerateCombinations() {
		// trickHistory is reused as the candidate list: it is cleared here and each recordTrick
		// appends one play. Eight cards give at most 8 + 28 + 56 + 70 = 162 candidates, within its
		// 200 rows.
		trickCount = 0;
		byte trick = currentTrickIndex();
		byte playerWithCard = currentSeat();

		// Collect single card plays
		if ((isTrickComplete() || cardsInCurrentTrick() == 1)) {
			// Consider all single card combinations
			for (int first = 0; first < 8; first++) {
				// 99 marks an empty slot in hands and tricks. isValidCard rejects it because it
				// lies outside 0 to 31.
				if (hands[playerWithCard][first] != 99) {
					setCurrentTrick(hands[playerWithCard][first], (byte) 99, (byte) 99, (byte) 99);
					recordTrick(currentTrick);
				}
			}
		}

		// Collect pair plays
		if (isTrickComplete() || cardsInCurrentTrick() == 2) {
			// Consider all pair card combinations
			for (int first = 0; first < 7; first++) {
				if (hands[playerWithCard][first] != 99) {
					for (int second = 1; second < 8; second++) {
						if (second > first && hands[playerWithCard][second] != 99) {
							setCurrentTrick(hands[playerWithCard][first], hands[playerWithCard][second], (byte) 99,
									(byte) 99);
							// When leading, only combinations matching a pattern are offered. When
							// following, every combination of the trick's size is offered and
							// judging it is left to the caller.
							if ((isTrickComplete() && isKnownPattern(currentTrick)) || !isTrickComplete())
								recordTrick(currentTrick);
						}
					}
				}
			}
		}

		// Collect triple plays
		if (isTrickComplete() || cardsInCurrentTrick() == 3) {
			// Consider all triple card combinations
			for (int first = 0; first < 6; first++) {
				if (hands[playerWithCard][first] != 99) {
					// When leading, a triple must start with an A, B, C or D card, as every
					// three-card pattern does. The break below stops at the first other card,
					// which relies on lower card indexes coming first in the hand.
					if (!isTrickComplete() || cardSymbols[hands[playerWithCard][first]] == 'A'
							|| cardSymbols[hands[playerWithCard][first]] == 'B'
							|| cardSymbols[hands[playerWithCard][first]] == 'C'
							|| cardSymbols[hands[playerWithCard][first]] == 'D') {
						for (int second = 1; second < 7; second++) {
							if (second > first && hands[playerWithCard][second] != 99) {
								for (int third = second + 1; third < 8; third++) {
									if (hands[playerWithCard][third] != 99) {
										setCurrentTrick(hands[playerWithCard][first], hands[playerWithCard][second],
												hands[playerWithCard][third], (byte) 99);
										if ((isTrickComplete() && isKnownPattern(currentTrick)) || !isTrickComplete())
											recordTrick(currentTrick);
									}
								}
							}
						}
					} else
						break;
				}
			}
		}

		// Collect quadruple plays
		if (isTrickComplete() || cardsInCurrentTrick() == 4) {
			// Consider all quadruple card combinations
			for (int first = 0; first < 5; first++) {
				if (hands[playerWithCard][first] != 99) {
					// Same A to D rule as for triples. Here the return ends the whole enumeration,
					// since quadruples are the last step.
					if (!isTrickComplete() || cardSymbols[hands[playerWithCard][first]] == 'A'
							|| cardSymbols[hands[playerWithCard][first]] == 'B'
							|| cardSymbols[hands[playerWithCard][first]] == 'C'
							|| cardSymbols[hands[playerWithCard][first]] == 'D') {
						for (int second = 1; second < 6; second++) {
							if (second > first && hands[playerWithCard][second] != 99) {
								for (int third = second + 1; third < 7; third++) {
									if (hands[playerWithCard][third] != 99) {
										for (int fourth = third + 1; fourth < 8; fourth++) {
											if (hands[playerWithCard][fourth] != 99) {
												setCurrentTrick(hands[playerWithCard][first], hands[playerWithCard][second],
														hands[playerWithCard][third], hands[playerWithCard][fourth]);
												// When following, any four cards are offered; when
												// leading, only known patterns are.
												if (trickLength[trick] != 0 || isKnownPattern(currentTrick))
													recordTrick(currentTrick);
											}
										}
									}
								}
							}
						}
					} else
						return;
				}
			}
		}
		return;
	}// enumerateCombinations()

	/**
	 * Records every single card in the playing hand that can be played against
	 * the current trick.
	 * <p>
	 * If the lowest card is required then only the lowest single card is
	 * recorded.
	 * 
	 * @param playerWithCard
	 *            The player for whom we are locating the combination
	 * @param findLowestCard
	 *            Whether we are looking for the lowest card rather than a higher
	 *            play.
	 * @return True - if we found a match.
	 */

	public final boolean searchSingles(byte playerWithCard, boolean findLowestCard) {
		boolean foundMatch = false;
		byte first = 0;
		byte trickIndex = currentTrickIndex();

		if (findLowestCard) {
			// Locate the lowest card in the hand
			for (byte next = 1; next < 8; next++) {
				// Slot 0 is the starting candidate, so it must hold a card and not 99.
				if (hands[playerWithCard][next] != 99
						&& cardStrength[hands[playerWithCard][first]] > cardStrength[hands[playerWithCard][next]])
					first = next;
			}
			// The lowest-card path records the card without checking it against the trick and
			// always returns false. The return value reports only a beating play.
			setCurrentTrick(hands[playerWithCard][first], (byte) 99, (byte) 99, (byte) 99);
			recordTrick(currentTrick);
			return false;
		} else {
			// Consider all single cards in hand order
			for (first = 0; first < 8; first++) {
				// Verify that a valid card is located at this hand position
				if (hands[playerWithCard][first] != 99) {
					setCurrentTrick(hands[playerWithCard][first], (byte) 99, (byte) 99, (byte) 99);
					// An empty trick is led freely; otherwise the card must beat the play
					// currently winning. trickCardsAt is reached only once the trick has cards,
					// because trickWinners holds -1 before the lead.
					if (trickLength[trickIndex] == 0 || beats(trickCardsAt(trickIndex), currentTrick)) {
						// Record and accept the card
						recordTrick(currentTrick);
						foundMatch = true;
					}
				}
			}
		}
		return foundMatch;
	}// searchSingles()

	/**
	 * Locates a possible pair combination in the specified hand for the specified
	 * opponent that beats the existing card pair.
	 * 
	 * @param playerWithCard
	 *            The player we are locating the pair combination for.
	 * @param findLowestCard
	 *            Whether we are looking for the lowest card rather than a higher
	 *            play.
	 * @return True - if such a pair is located, otherwise - false.
	 */
	public final boolean searchPairs(byte playerWithCard, boolean findLowestCard) {
		boolean foundMatch = false;
		byte first = 0;
		byte second = 0;
		byte[] filled = new byte[2];
		byte trickIndex = currentTrickIndex();

		if (findLowestCard) {
			filled[0] = 0;
			filled[1] = 1;
			// Slots 0 and 1 must both hold cards. The diagnostic prints the hand, but the starting
			// sum below is still taken from those slots.
			if (hands[playerWithCard][0] == 99 || hands[playerWithCard][1] == 99)
				GameUtils.printBytes(hands[playerWithCard], 8, "Exception:hand[" + playerWithCard + "]=",
						true);
			// The lowest pair is the one with the smallest summed cardStrength. Ties keep the
			// earlier pair because the test is strict.
			int bestVal = (cardStrength[hands[playerWithCard][0]] + cardStrength[hands[playerWithCard][1]]);
			int currentVal = 0;

			for (first = 0; first < 7; first++) {
				if (hands[playerWithCard][first] != 99) {
					for (second = 1; second < 8; second++) {
						if (first < second && hands[playerWithCard][second] != 99) {
							currentVal = (cardStrength[hands[playerWithCard][first]]
									+ cardStrength[hands[playerWithCard][second]]);
							if (currentVal < bestVal) {
								bestVal = currentVal;
								filled[0] = first;
								filled[1] = second;
							}
						}
					}
				}
			}
			setCurrentTrick(hands[playerWithCard][filled[0]], hands[playerWithCard][filled[1]], (byte) 99, (byte) 99);
			recordTrick(currentTrick);
			return false;
		} else {
			// Consider all pairs in hand order
			for (first = 0; first < 7; first++) {
				// Verify that a valid card is located at this hand position
				if (hands[playerWithCard][first] != 99)
					for (second = 1; second < 8; second++) {
						if (second > first && hands[playerWithCard][second] != 99) {
							setCurrentTrick(hands[playerWithCard][first], hands[playerWithCard][second], (byte) 99,
									(byte) 99);
							if (trickLength[trickIndex] == 0) {
								if (isKnownPattern(currentTrick)) {
									// Record and accept the card
									recordTrick(currentTrick);
									foundMatch = true;
								}
							} else if (beats(trickCardsAt(trickIndex), currentTrick)) {
								// Record and accept the card
								recordTrick(currentTrick);
								foundMatch = true;
							}
						}
					}
			}
		}
		return foundMatch;
	}// searchPairs()

	/**
	 * Locates a possible triple combination in the specified hand for the specified
	 * opponent that beats the existing card combination.
	 * 
	 * @param playerWithCard
	 *            The player we are locating the combination for.
	 * @param findLowestCard
	 *            Whether we are looking for the lowest card rather than a higher
	 *            play.
	 * @return True - if such a triple is located, otherwise - false.
	 */
	public final boolean searchTriples(byte playerWithCard, boolean findLowestCard) {
		boolean foundMatch = false;
		byte first = 0;
		byte second = 0;
		byte[] order = new byte[8];
		byte[] keys = new byte[8];

		byte trickIndex = currentTrickIndex();

		if (findLowestCard) {
			for (first = 0; first < 8; first++) {
				order[first] = first;
				// Empty slots get key 100, above every cardStrength value, so an ascending sort
				// puts them last and order[0..2] name the three weakest cards.
				if (hands[playerWithCard][first] == 99)
					keys[first] = 100;
				else
					keys[first] = (cardStrength[hands[playerWithCard][first]]);
			}
			GameUtils.sortBytesByKey(order, 0, 7, true, keys);
			// This triple is not checked against any pattern.
			setCurrentTrick(hands[playerWithCard][order[0]], hands[playerWithCard][order[1]],
					hands[playerWithCard][order[2]], (byte) 99);
			recordTrick(currentTrick);
			return false;
		} else {
			// Consider all triples in hand order
			for (first = 0; first < 6; first++) {
				// Verify that a valid card is located at this hand position
				if (hands[playerWithCard][first] != 99) {
					if (cardSymbols[hands[playerWithCard][first]] == 'A'
							|| cardSymbols[hands[playerWithCard][first]] == 'B'
							|| cardSymbols[hands[playerWithCard][first]] == 'C'
							|| cardSymbols[hands[playerWithCard][first]] == 'D')
						for (second = 1; second < 7; second++) {
							if (second > first && hands[playerWithCard][second] != 99) {
								for (int third = second + 1; third < 8; third++) {
									if (hands[playerWithCard][third] != 99) {
										setCurrentTrick(hands[playerWithCard][first], hands[playerWithCard][second],
												hands[playerWithCard][third], (byte) 99);
										if (trickLength[trickIndex] == 0) {
											if (isKnownPattern(currentTrick)) {
												// Record and accept the card
												recordTrick(currentTrick);
												foundMatch = true;
											}
										} else if (beats(trickCardsAt(trickIndex), currentTrick)) {
											// Record and accept the card
											recordTrick(currentTrick);
											foundMatch = true;
										}
									}
								}
							}
						}
					else
						return foundMatch;
				}
			}
		}
		return foundMatch;
	}// searchTriples()

	/**
	 * Locates a possible quadruple combination in the specified hand for the
	 * specified opponent that beats the existing card combination.
	 * 
	 * @param playerWithCard
	 *            The player we are locating the combination for.
	 * @param findLowestCard
	 *            Whether we are looking for the lowest card rather than a higher
	 *            play.
	 * @return True - if such a quadruple is located, otherwise - false.
	 */
	public final boolean searchQuads(byte playerWithCard, boolean findLowestCard) {
		boolean foundMatch = false;
		byte first = 0;
		byte second = 0;
		byte[] order = new byte[8];
		byte[] keys = new byte[8];

		byte trickIndex = currentTrickIndex();

		if (findLowestCard) {
			for (first = 0; first < 8; first++) {
				order[first] = first;
				if (hands[playerWithCard][first] == 99)
					keys[first] = 100;
				else
					keys[first] = (cardStrength[hands[playerWithCard][first]]);
			}
			GameUtils.sortBytesByKey(order, 0, 7, true, keys);
			setCurrentTrick(hands[playerWithCard][order[0]], hands[playerWithCard][order[1]],
					hands[playerWithCard][order[2]], hands[playerWithCard][order[3]]);
			recordTrick(currentTrick);
			return false;
		} else {
			// Consider all quadruples in hand order
			for (first = 0; first < 5; first++) {
				// Verify that a valid card is located at this hand position
				if (hands[playerWithCard][first] != 99) {
					if (cardSymbols[hands[playerWithCard][first]] == 'A'
							|| cardSymbols[hands[playerWithCard][first]] == 'B'
							|| cardSymbols[hands[playerWithCard][first]] == 'C'
							|| cardSymbols[hands[playerWithCard][first]] == 'D')
						for (second = 1; second < 6; second++) {
							if (second > first && hands[playerWithCard][second] != 99) {
								for (int third = second + 1; third < 7; third++) {
									if (hands[playerWithCard][third] != 99) {
										for (int fourth = third + 1; fourth < 8; fourth++) {
											if (hands[playerWithCard][fourth] != 99) {
												setCurrentTrick(hands[playerWithCard][first],
														hands[playerWithCard][second], hands[playerWithCard][third],
														hands[playerWithCard][fourth]);
												if (trickLength[trickIndex] == 0) {
													if (isKnownPattern(currentTrick)) {
														// Record and accept the card
														recordTrick(currentTrick);
														foundMatch = true;
													}
												} else if (beats(trickCardsAt(trickIndex), currentTrick)) {
													// Record and accept the card
													recordTrick(currentTrick);
													foundMatch = true;
												}

											}
										}
									}
								}
							}
						}
					else
						return foundMatch;
				}
			}
		}
		return foundMatch;
	}// searchQuads()

	/**
	 * Determines the bid type based on the specified cards.
	 * 
	 * @param cards
	 *            The cards that are being matched to available templates.
	 * @return Bid pattern identifier.
	 */
	private static byte findPattern(byte[] cards) {
		// Groups 0 and 1 hold single cards, 2 to 5 pairs, 6 and 7 triples and 8 quadruples.
		// Matching is by position, so the valid cards must come first and in the pattern's order.
		// {28, 31, 99, 99} matches group 2, while {31, 28, 99, 99} matches nothing. The first
		// matching group is returned, and -1 means no pattern.
		byte patternIndex = -1;
		byte cardLength = 0;
		byte patternCardLength = 0;
		// Determine length of the input
		cardLength = countValidCards(cards);
		for (patternIndex = 0; patternIndex < patterns.length; patternIndex++) {
			if (patternIndex == 0 || patternIndex == 1)
				patternCardLength = 1;
			else if (patternIndex >= 2 && patternIndex <= 5)
				patternCardLength = 2;
			else if (patternIndex >= 6 && patternIndex <= 7)
				patternCardLength = 3;
			else
				patternCardLength = 4;
			// Check this pattern if size matches
			if (patternCardLength == cardLength) {
				for (byte allowedCardIndex = 0; allowedCardIndex < patterns[patternIndex].length; allowedCardIndex++) {
					boolean allowed = true;
					for (byte cardPosition = 0; cardPosition < cardLength; cardPosition++) {
						if (patterns[patternIndex][allowedCardIndex][cardPosition] != cards[cardPosition]) {
							allowed = false;
							break;
						}
					}
					if (allowed)
						return patternIndex;
				}
			}
		}
		return -1;
	}// findPattern()

	/**
	 * Counts the number of cards which are valid in the array.
	 * 
	 * @param cards
	 *            An array of card indexes to be checked for validity.
	 * @return The count of cards in the array which are valid.
	 */
	private static byte countValidCards(byte[] cards) {
		byte count = 0;

		for (byte x = 0; x < cards.length; x++)
			if (isValidCard(cards[x]))
				count++;
		return count;
	}// countValidCards()

	/**
	 * Calculates the current seat based on available trick and player information.
	 * 
	 * @return Index of whose play will be made on the turn requested.
	 */
	public final byte currentSeat() {
		// The seat is the trick's leader plus the cards played since the trick began. With
		// leadSeat 2 and cardsPlayed -1 this gives (2 + 1 - 1) % 4 = 2, the leader, and after one
		// card it gives 3. At the start of a later trick cardsPlayed + 1 is a multiple of 4, so
		// the previous trick's winner leads.
		return (byte) ((previousWinner(currentTrickIndex()) + 1 + cardsPlayed) % 4);
	}// currentSeat()

	/**
	 * Gets the current trick index for the players current play.
	 * 
	 * @return Integer value indicating the current trick index.
	 */
	public final byte currentTrickIndex() {
		// cardsPlayed starts at -1, so values -1 to 2 map to trick 0 and 3 to 6 map to trick 1.
		// This is the trick the next card goes into.
		return (byte) ((cardsPlayed + 1) / 4);
	}// currentTrickIndex()

	/**
	 * Calculates the number of cards available to the specified player.
	 * 
	 * @param seat
	 *            The hand being investigated for the number of cards.
	 * @return Integer value indicating the number of cards in that seat.
	 */
	public final byte cardCount(byte seat) {
		byte count = 0;
		for (byte x = 0; x < 8; x++) {
			if (hands[seat][x] != 99)
				count++;
		}
		return count;
	}// cardCount()

	/**
	 * Returns the winner of the last complete play.
	 */
	private byte lastWinner() {
		// Same index as trickIndex(), so after the fourth card of a trick this is that trick's
		// winner.
		byte trickIndex = (byte) (cardsPlayed / 4);
		return trickWinners[trickIndex];
	}// lastWinner()

	/**
	 * Calculates the weight of all the cards listed in the array passed.
	 * 
	 * @param cards
	 *            The cards we want to sum the value for.
	 * @return The weight of cards in units as whole numbers.
	 */
	private static int sumWeights(byte[] cards) {
		int weight = 0;

		for (byte x = 0; x < cards.length; x++)
			if (isValidCard(cards[x]))
				weight += cardWeight[cards[x]];
		return weight;
	}// sumWeights()

	/**
	 * Returns the number of cards found in the current trick.
	 * 
	 * @return Numeric value indicating the number of cards in the last trick.
	 */
	public final byte cardsInCurrentTrick() {
		byte index = currentTrickIndex();
		return trickLength[index];
	}// cardsInCurrentTrick()

	/**
	 * Returns the trick index base on the number of cards already played.
	 * 
	 * @return Byte value indicating the trick index as a byte.
	 */
	public final byte trickIndex() {
		// Unlike currentTrickIndex, this names the trick the last card went into. Java division
		// truncates toward zero, so cardsPlayed -1 also gives 0.
		return (byte) (cardsPlayed / 4);
	}

	/**
	 * Converts a card designation string into the internal integer format for that
	 * specific card identifier in the symbol array.
	 * 
	 * @param symbol
	 *            Contains the card that we are attempting to lookup.
	 * @return Index of the card match in the array of symbols.
	 */
	public static byte cardIndex(String symbol) {
		// indexOf returns -1 when there is no match, and any result outside 0 to 31 maps to 99.
		byte index = (byte) "AaBbCcDdEeFfGgHhIiJjKk9(8*7&65%3".indexOf(symbol);
		if (isValidCard(index))
			return index;
		else
			return (byte) 99;
	}// cardIndex()

	/**
	 * Translates a list of cards to their respective symbols.
	 * 
	 * @param cards
	 *            The card indices that we're attempting to consolidate into a
	 *            string.
	 * @return The symbols of the valid cards joined together.
	 */
	private static String toCardString(byte[] cards) {
		String output = "";
		for (int cardIndex = 0; cardIndex < cards.length; cardIndex++) {
			byte value = cards[cardIndex];
			// Indexes outside the symbol table, including 99 and -1, add nothing to the string.
			output += (value < 0 || value >= cardSymbols.length) ? "" : Character.toString(cardSymbols[value]);
		}// for
		return output;
	}// toCardString()

	private byte previousWinner(byte trick) {
		// Trick 0 is led by leadSeat; every later trick is led by the previous trick's winner.
		return trick == 0 ? leadSeat : trickWinners[(byte) (trick - 1)];
	}// previousWinner()

	/**
	 * @param relatedTrick
	 *            The trick index.
	 * @return The seat currently winning that trick.
	 */
	public final byte trickWinnerAt(byte relatedTrick) {
		return trickWinners[relatedTrick];
	}

	/**
	 * @param trickIndex
	 *            The trick index.
	 * @return The cards played by the seat currently winning that trick.
	 */
	private byte[] trickCardsAt(byte trickIndex) {
		// Requires trickWinners[trickIndex] to be set, which happens when the trick is led.
		return trickCards[trickWinners[trickIndex]][trickIndex];
	}

	/**
	 * @param cardCount
	 *            The number of cards won by a seat.
	 * @return The score delta for that number of cards.
	 */
	private static byte scoreDelta(byte cardCount) {
		// Four cards is neutral, and any count outside 0 to 8 also gives 0.
		switch (cardCount) {
		case 0:
			return -5;
		case 1:
			return -3;
		case 2:
			return -2;
		case 3:
			return -1;
		case 4:
			return 0;
		case 5:
			return 1;
		case 6:
			return 2;
		case 7:
			return 3;
		case 8:
			return 4;
		default:
			return 0;
		}// switch
	}// scoreDelta()

	/**
	 * Gets the current trick array itself.
	 * 
	 * @return The current trick array.
	 */
	public final byte[] getCurrentTrick() {
		return currentTrick;
	}// getCurrentTrick()

	/**
	 * Used to calculate whether all tricks have been won.
	 * 
	 * @return True - if all tricks have been won, otherwise - false.
	 */
	public final boolean allTricksWon() {
		// Counts cards credited, not tricks; eight is the size of one hand.
		if ((tricksWon[0] + tricksWon[1] + tricksWon[2] + tricksWon[3]) == 8)
			return true;
		else
			return false;
	}// allTricksWon()

	/**
	 * Determines if the play specified beats the existing play and returns the
	 * result.
	 * 
	 * @param opponentCards
	 *            The play currently winning the trick.
	 * @param comparisonCards
	 *            Candidate to be compared against the existing combination.
	 * @return True - if the comparison combination is a better play than the
	 *         existing play.
	 */
	private boolean beats(byte[] opponentCards, byte[] comparisonCards) {
		// These are the leader's cards for this trick. The special cases compare against them as
		// well as against the play currently winning.
		byte trick = (byte) (cardsPlayed / 4);
		byte[] existingCards = trickCards[previousWinner(trick)][trick];

		// Plays of different patterns never beat each other
		if (!sameRank(opponentCards, comparisonCards))
			return false;
		// A KK pair can only be beaten by JJ
		else if (toCardString(opponentCards).equals("KK") && isAllowed(0))
			if (isAllowed(1)) {
				if (toCardString(comparisonCards).equals("JJ"))
					return true;
				else
					return false;
			} else
				return false;
		// A JJ that took a led KK cannot be beaten
		else if (toCardString(opponentCards).equals("JJ") && isAllowed(1) && toCardString(existingCards).equals("KK"))
			return false;
		// Special cases on the last trick
		else if (isAllowed(4) && (tricksWon[0] + tricksWon[1] + tricksWon[2] + tricksWon[3] + trickLength[trick])
				== 8) {
			// This block applies when the cards already credited plus this trick's size make 8,
			// for example 7 credited and a one-card trick. Its checks run in order, so a 6 over a
			// led 3 wins before any weights are compared.
			if (toCardString(comparisonCards).equals("6") && toCardString(existingCards).equals("3"))
				return true;
			else if (toCardString(opponentCards).equals("6") && toCardString(existingCards).equals("3"))
				return false;
			else if (toCardString(opponentCards).equals("J") && toCardString(existingCards).equals("K"))
				return false;
			else if (toCardString(comparisonCards).equals("J") && toCardString(existingCards).equals("K"))
				return true;
			// Weight must strictly increase: an equal sum leaves the current winner in place.
			if (sumWeights(opponentCards) < sumWeights(comparisonCards))
				return true;
			else
				return false;
		} else if (sumWeights(opponentCards) < sumWeights(comparisonCards))
			return true;
		else
			return false;
	}// beats()

	/**
	 * Calculates whether the current trick is complete.
	 * 
	 * @return True - if the trick is completed otherwise - false.
	 */
	private boolean isTrickComplete() {
		if (allTricksWon())
			return true;
		// Unlike atTrickStart, this is also true before any card is played, so leading plays are
		// offered at the start.
		if ((cardsPlayed + 1) % 4 == 0)
			return true;
		return false;
	}// isTrickComplete()

	/**
	 * Performs a check to see if the probe cards match those in the pattern
	 * specified.
	 * 
	 * @param probe
	 *            The cards being checked.
	 * @param pattern
	 *            The pattern the string must match.
	 * @return True - if the card pattern provided is a match, False - if it isn't.
	 */
	public static boolean matchesPattern(byte[] probe, String pattern) {
		String probeString = toCardString(probe);

		// This checks containment, not equality, so the probe may hold other cards. A
		// four-character pattern is split into two halves, and a three-character one into its pair
		// and single in whichever order the pattern shows them.
		if (pattern.length() == 4) {
			// Attempt to match two pairs from one hand
			if (matchesPattern(probe, pattern.substring(0, 2)) && matchesPattern(probe, pattern.substring(2, 4)))
				return true;
			else
				return false;
		} else if (pattern.length() == 3) {
			// Attempt to match a pair and single
			if (pattern.substring(0, 1).equals(pattern.substring(1, 2))) {
				if (matchesPattern(probe, pattern.substring(0, 2)) && matchesPattern(probe, pattern.substring(2, 3)))
					return true;
				else
					return false;
			} else if (matchesPattern(probe, pattern.substring(0, 1)) && matchesPattern(probe, pattern.substring(1, 3)))
				return true;
			else
				return false;
		} else if (probeString.indexOf(pattern) >= 0)
			return true;
		else
			return false;
	}// matchesPattern()

	/**
	 * Identifies whether the two plays match the same bid pattern.
	 * 
	 * @param opponentCards
	 *            Cards that are being used to calculate whether rank will be
	 *            matched.
	 * @param checkingCards
	 *            Cards that are being compared with opponentCards for whether their
	 *            types match.
	 * @return Boolean result indicating whether the two cards would match in rank.
	 */
	private boolean sameRank(byte[] opponentCards, byte[] checkingCards) {
		// Two plays that both match no pattern each get -1 and so count as the same rank.
		if (findPattern(opponentCards) == findPattern(checkingCards))
			return true;
		else
			return false;
	}// sameRank()

	/**
	 * Method used to determine whether the index specified corresponds to an
	 * allowed comparison flag. If no restrictions exist then all values are allowed
	 * as legal comparisons.
	 * 
	 * @param index
	 *            A zero-based index to the collection of flags.
	 * @return True - if the play index specified is found withing the allowed
	 *         playlist or there are no play restrictions set, otherwise - false.
	 */
	private boolean isAllowed(int index) {
		// No array, or an index beyond its end, counts as allowed.
		if (allowed == null)
			return true;
		else if (index >= 0 && index < allowed.length)
			return allowed[index];
		else
			return true;
	}// isAllowed(()

	/**
	 * Determines whether a new trick is about to start after at least one card has
	 * been played.
	 * 
	 * @return True - if a trick has just been completed, otherwise - false.
	 */
	public final boolean atTrickStart() {
		// False before any card is played, even though (cardsPlayed + 1) % 4 is 0 then.
		if (cardsPlayed == -1)
			return false;
		else if ((cardsPlayed + 1) % 4 == 0)
			return true;
		else
			return false;
	}// atTrickStart()

	/**
	 * Performs a check to see if the probe cards match a known pattern.
	 * 
	 * @param probeCards
	 *            The cards being checked.
	 * @return True - if the card pattern provided is a match, False - if it isn't.
	 */
	public final boolean isKnownPattern(byte[] probeCards) {
		if (findPattern(probeCards) != -1)
			return true;
		else
			return false;
	}// isKnownPattern()

	/**
	 * Determines whether the parameter index is a valid index range.
	 * 
	 * @param index
	 *            An index value for that card.
	 * @return True if <code>index</code> is a valid card index, otherwise - false.
	 */
	public static boolean isValidCard(byte index) {
		if (index >= 0 && index <= 31)
			return true;
		else
			return false;
	}// isValidCard()

	/**
	 * Removes the specified cards from the current seat's hand and resets those
	 * locations to accomodate the removal.
	 * <p>
	 * Places the cards removed into the trick at the trick index location pointed
	 * to by the current card play index.
	 * <p>
	 * Increments the number of cards that have been played.
	 * 
	 * @param cards
	 *            The cards to be removed from the seat identified.
	 */
	public final void playCard(byte[] cards) {
		byte trick = currentTrickIndex();
		byte seat = previousWinner(trick);
		byte playerWithCard = currentSeat();

		// Remove the selected cards from the players hand
		for (byte x = 0; x < cards.length; x++) {
			// Each card clears every slot holding the same index. 99 entries are skipped, so a
			// padded play removes only its real cards.
			if (cards[x] != 99) {
				for (byte y = 0; y < 8; y++) {
					if (hands[playerWithCard][y] == cards[x]) {
						hands[playerWithCard][y] = 99;
					}
				}
			}
		}
		// The combination searches walk hands by slot and stop early on card order, so the hand is
		// re-sorted after every removal.
		GameUtils.sortBytes(hands[playerWithCard], true);

		if (playerWithCard == seat) {
			// Exactly four entries are copied, so cards must have at least four. A shorter play is
			// padded with 99.
			System.arraycopy(cards, 0, trickCards[playerWithCard][trick], 0, 4);
			cardsPlayed++;
			// The leader's play sets the number of cards in the trick
			trickLength[trick] = countValidCards(cards);
			// Accept the bid as a successful play, again because this is leader
			discarded[playerWithCard][trick] = false;
			// The leader holds the trick until someone beats it.
			trickWinners[trick] = seat;
		} else {
			System.arraycopy(cards, 0, trickCards[playerWithCard][trick], 0, 4);
			cardsPlayed++;
			// See if current bidder wins if there's a loss then bidder is discarded
			if (beats(trickCards[trickWinners[trick]][trick], trickCards[playerWithCard][trick])) {
				// When the leader has no cards left, the trick is a single card and this seat has
				// won nothing, even a beating card is discarded and the trick stays with its
				// current holder.
				if (cardCount(seat) == 0 && trickLength[trick] == 1 && tricksWon[playerWithCard] == 0) {
					// Following card must fall to previous trick winner
					discarded[playerWithCard][trick] = true;
				} else {
					discarded[playerWithCard][trick] = false;
					trickWinners[trick] = playerWithCard;
				}
			} else {
				// When a card doesn't beat a trick it is discarded but remains part of the
				// trick
				discarded[playerWithCard][trick] = true;
			}
		}

		// Check for end of trick
		if (playerWithCard == ((seat + 3) % 4)) {
			// Credit the trick's cards to its winner
			tricksWon[trickWinners[trick]] += trickLength[trick];
			// Reached after the fourth seat from the leader has played. tricksWon counts cards,
			// not tricks, so allTricksWon() means 8 cards have been credited. toCardString drops
			// 99 entries, so "63" is the winning play {28, 31} in that order.
			if (toCardString(trickCards[trickWinners[trick]][trick]).equals("63")) {
				if (allTricksWon() && isAllowed(5)) {
					multiplier = 2;
				} else if (isAllowed(2)) {
					// Each other seat pays the winner 2, or 2 * (sameLeadCount + 2) when the
					// winner or that seat is leadSeat. With sameLeadCount 1 that is 6.
					for (int seat2 = 0; seat2 < 4; seat2++) {
						if (seat2 == trickWinners[trick])
							continue;
						else if (trickWinners[trick] != leadSeat && seat2 != leadSeat)
							adjustScore(trickWinners[trick], seat2, 2);
						else
							adjustScore(trickWinners[trick], seat2, 2 * (sameLeadCount + 2));
					}
				}
			}
			if (toCardString(trickCards[trickWinners[trick]][trick]).equals("KK")
					&& isAllowed(0)) {
				if (allTricksWon() && isAllowed(5)) {
					multiplier = 2;
				} else if (isAllowed(2)) {
					for (int seat2 = 0; seat2 < 4; seat2++) {
						if (seat2 == trickWinners[trick])
							continue;
						else if (trickWinners[trick] != leadSeat && seat2 != leadSeat)
							adjustScore(trickWinners[trick], seat2, 2);
						else
							adjustScore(trickWinners[trick], seat2, 2 * (sameLeadCount + 2));
					}
				}
			}
			if (toCardString(trickCards[trickWinners[trick]][trick]).equals("JJ")
					&& isAllowed(1)
					&& toCardString(trickCards[previousWinner(trick)][trick]).equals("KK")) {
				if (allTricksWon() && isAllowed(5)) {
					bonusActive = true;
					multiplier = 4;
				} else if (isAllowed(2)) {
					for (int seat2 = 0; seat2 < 4; seat2++) {
						if (seat2 == trickWinners[trick])
							continue;
						else if (trickWinners[trick] != leadSeat && seat2 != leadSeat)
							adjustScore(trickWinners[trick], seat2, 2);
						else
							adjustScore(trickWinners[trick], seat2, 2 * (sameLeadCount + 2));
					}
				}
			}
			// A four-card trick pays 4 per other seat, or 4 * (sameLeadCount + 2) when leadSeat is
			// involved.
			if (trickLength[trick] == 4) {
				if (allTricksWon() && isAllowed(7))
					multiplier = 4;
				else if (isAllowed(3)) {
					for (int seat2 = 0; seat2 < 4; seat2++) {
						if (seat2 == trickWinners[trick])
							continue;
						else if (trickWinners[trick] != leadSeat && seat2 != leadSeat)
							adjustScore(trickWinners[trick], seat2, 4);
						else
							adjustScore(trickWinners[trick], seat2, 4 * (sameLeadCount + 2));
					}
				}
			}
			if ((toCardString(trickCards[trickWinners[trick]][trick]).equals("3") ||
					toCardString(trickCards[trickWinners[trick]][trick]).equals("K"))
					&& allTricksWon() && isAllowed(4))
				multiplier = 2;
			if (toCardString(trickCards[trickWinners[trick]][trick]).equals("J") &&
					toCardString(trickCards[previousWinner(trick)][trick]).equals("K") &&
					allTricksWon() && isAllowed(4)) {
				bonusActive = true;
				multiplier = 4;
			}
			if (toCardString(trickCards[trickWinners[trick]][trick]).equals("6") &&
					toCardString(trickCards[previousWinner(trick)][trick]).equals("3") &&
					allTricksWon() && isAllowed(4)) {
				// A 5 in the same trick that was not discarded cancels the bonus.
				boolean mercyRule = false;
				for (int seat2 = 0; seat2 < 4; seat2++) {
					if (toCardString(trickCards[seat2][trick]).equals("5") && !discarded[seat2][trick]) {
						mercyRule = true;
						break;
					}
				}
				if (!mercyRule) {
					bonusActive = true;
					multiplier = 4;
				}
			}
			byte[] hand = new byte[4];
			// These checks run in order, and later ones overwrite multiplier or, here, shift it. A
			// multiplier of 4 set above becomes 16 with the double shift or 8 with the single
			// shift.
			if (tricksWon[trickWinners[trick]] == 8 && isAllowed(8)) {
				if (trickLength[trick] == 1) {
					// Padding so the probe counts as a single card for findPattern and sumWeights.
					hand[1] = 99;
					hand[2] = 99;
					hand[3] = 99;
					boolean grandSlam = true;
					// Look for any single card of another seat that outweighs the winning card
					ForLabel: for (int tid = 0; tid <= trick; tid++) {
						for (int card0 = 0; card0 < trickLength[tid]; card0++) {
							for (int r = 1; r < 4; r++) {
								int hid = (trickWinners[trick] + r) % 4;
								hand[0] = trickCards[hid][tid][card0];
								if (sameRank(trickCardsAt(trick), hand)
										&& sumWeights(trickCardsAt(trick)) < sumWeights(hand)) {
									grandSlam = false;
									break ForLabel;
								}
							}
						}
					} // for - hands iterator
					if (grandSlam == true)
						multiplier <<= 2;
					else
						multiplier <<= 1;
				} else
					multiplier <<= 2;
			}
		}
		return;
	}// playCard()

	public final void setSuitPresent(boolean s0, boolean s1, boolean s2, boolean s3) {
		suitPresent[0] = s0;
		suitPresent[1] = s1;
		suitPresent[2] = s2;
		suitPresent[3] = s3;
	}// setSuitPresent()

	/**
	 * Clears the flag of the specified seat if it is in range.
	 * 
	 * @param s
	 *            The seat index.
	 * @param overrideThreshold
	 *            Not used.
	 */
	public final void clearSuitPresent(byte s, boolean overrideThreshold) {
		if (s >= 0 && s < suitPresent.length)
			suitPresent[s] = false;
	}// clearSuitPresent()

	/**
	 * Set the allowed play options.
	 * 
	 * @param newAllowed
	 *            Flags indicating which bid combos are to be allowed.
	 */
	public final void setAllowed(boolean[] newAllowed) {
		allowed = newAllowed;
	}// setAllowed()

	/**
	 * Sets the four cards of the current trick array.
	 */
	public final void setCurrentTrick(byte c0, byte c1, byte c2, byte c3) {
		currentTrick[0] = c0;
		currentTrick[1] = c1;
		currentTrick[2] = c2;
		currentTrick[3] = c3;
	}// setCurrentTrick()

	/**
	 * Recalculates the cards won by each seat from the completed tricks.
	 */
	public final void recountTricks() {
		GameUtils.fillBytes(this.tricksWon, (byte) 0);
		// Only tricks with all four cards are counted: cardsPlayed 3 to 6 give max 0, and 7 gives
		// 1. Below 3 the loop does not run.
		byte max = (byte) (cardsPlayed < 3 ? -1 : (cardsPlayed - 3) / 4);

		for (byte t = 0; t <= max; t++)
			this.tricksWon[trickWinners[t]] += trickLength[t];

	}
}
