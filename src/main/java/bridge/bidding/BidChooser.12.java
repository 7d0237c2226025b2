package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

public class BidChooser extends BidEvaluator {

	// Returns -1 when none of the rules below applies.
	private byte chooseContinuationBid(byte index) {

		// Rules are tried in order and the first match wins, so moving a block changes the bid for
		// hands that satisfy several rules.
		byte seat = board.seatAt(index);

		byte partner = codec.partnerOf(seat);

		byte auctionType = board.auctionTypeAt(index);

		int currentMeaning = meaningAt((int) index);

		int previousMeaning = meaningAt(index - 1);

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
		if (GameUtils.isOneOf(meaningAt((int) index), new int[]{501, 502}) && board.matchesBids(index - 1, (byte) 99, (byte) 99)
				|| GameUtils.isOneOf(meaningAt(index - 2), new int[]{501, 502}) && board.matchesBidSequence(index, new byte[]{99, 99})) {

			byte earlierSuit = codec.suitOf(board.earlierBidAt(index));

			if (GameUtils.isInRange(board.suitLength(seat, earlierSuit), 1, 2)) {
				LinkedList otherSuits = codec.otherSuits(earlierSuit);
				if (board.hasLengthInAny(seat, otherSuits, 5)) {
					return 97;
				}
			}

			if (GameUtils.isInRange(points, 18, 19) && board.isBalanced(seat, true) && board.hasStopper(seat, earlierSuit, false)
					&& board.nextBid(1, (byte) 4) == 24) {
				return 24;
			}

			// Either 16 or more points or at most five losers qualifies, but the 6-4 shape in
			// longestSuit is required in both cases.
			if ((points >= 16 || board.loserCount(seat) <= 5.0F) && board.hasShape(seat, longestSuit, new int[]{6, 4})) {
				return bidWithJump(0, longestSuit);
			}
		}

		if (codec.isCompetitive(auctionType)) {

			if (GameUtils.isOneOf(meaningAt((int) index), new int[]{501, 502})) {

				// Majors are raised before the notrump checks and minors only after them. Both use
				// the same bands: up to 15 points gives a simple raise and 16 to 18 gives one
				// jump. Above 18 the hand falls through to later rules.
				if (codec.isMajor(previousSuit) && canRaise(seat, previousSuit)) {
					if (points <= 15) {
						return bidWithJump(0, previousSuit);
					}
					if (points <= 18) {
						return bidWithJump(1, previousSuit);
					}
				}

				if (codec.isSuit(suitThreeBack) && codec.isSuit(previousSuit)) {
					if (board.isNoTrumpShape(seat, true) && board.hasStoppersOutside(seat, suitThreeBack, previousSuit, false)) {
						if (hasInviteValues(seat, (byte) -1)) {
							return 24;
						}
						if (hasGameValues(seat, (byte) -1)) {
							return 34;
						}
					}
					// The suit from three bids back is rebid only when the hand holds more cards
					// in it than already shown and fits the 5-4 to 6-3 range.
					if (shownLength(seat, suitThreeBack) < board.suitLength(seat, suitThreeBack)
							&& board.hasShapeRange(seat, suitThreeBack, 5, 4, 6, 3)) {
						if (points <= 15) {
							return bidWithJump(0, suitThreeBack);
						}
						if (points <= 18) {
							return bidWithJump(1, suitThreeBack);
						}
					}
				}

				if (board.isBalanced(seat, true) && board.hasStopper(seat, bidSuits, false)) {
					// 14 is tried before 24. With 16 or more points the choice is 34 on game
					// values and 24 otherwise.
					if (board.canBid((byte) 14, index)) {
						if (points <= 15) {
							return 14;
						}
						if (hasGameValues(seat, (byte) -1)) {
							return 34;
						}
						return 24;
					}
					if (board.canBid((byte) 24, index)) {
						return 24;
					}
				}

				if (codec.isMinor(previousSuit) && canRaise(seat, previousSuit)) {
					if (points <= 15) {
						return bidWithJump(0, previousSuit);
					}
					if (points <= 18) {
						return bidWithJump(1, previousSuit);
					}
				}
			}

			if (currentMeaning == 551) {
				if (previousMeaning == 10105 && board.suitLength(seat, previousSuit) >= 3 && points <= 15) {
					return bidWithJump(0, previousSuit);
				}
				if (board.bidAt(index - 1) == 99) {
					byte rankedSuit = board.rankedSuit(seat, 1);
					byte level = codec.levelOf(board.nextBid(0, rankedSuit));
					// The shape needed grows with the level. If the next bid in rankedSuit is at
					// level 2, the hand needs 7-5 and at most 5 losers. At level 3 it needs 8-5
					// and at most 4.
					if (board.hasShape(seat, rankedSuit, new int[]{level + 5, 5}) && board.loserCount(seat) <= 7 - level) {
						return bidWithJump(0, rankedSuit);
					}
				}
			}

			if (previousMeaning == 10116) {
				// Partner's estimated points feed adjustedPoints. With a slam fit or 12 or more
				// adjusted points, the else branch returns 44 instead, when 44 is legal.
				if (!hasSlamFit(seat, previousSuit)
						&& !(board.adjustedPoints(seat, (float) estimatedPoints(index, codec.partnerOf(seat))) >= 12.0F)) {
					if (hasGameValues(seat, previousSuit)
							|| board.adjustedPoints(seat, (float) estimatedPoints(index, codec.partnerOf(seat))) >= (codec.isMajor(previousSuit) ? 10.0F : 11.0F)) {
						byte cueBid = codec.cueBid(previousSuit);
						// The cue bid comes first. A major with 11 or more adjusted points falls
						// back to the five-level bid only when the cue bid cannot be made.
						if (board.canBid(cueBid, index)) {
							return cueBid;
						}
						byte bid;
						if (codec.isMajor(previousSuit)
								&& board.adjustedPoints(seat, (float) estimatedPoints(index, codec.partnerOf(seat))) >= 11.0F
								&& board.canBid(bid = codec.makeBid(5, previousSuit), index)) {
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
				byte unbidSuit = codec.unbidSuit(suitThreeBack, suitTwoBack, previousSuit);
				if (points <= 15) {
					if (codec.isMajor(previousSuit) && canRaise(seat, previousSuit)) {
						return bidWithJump(0, previousSuit);
					}
					if (previousSuit == 2 && board.suitLength(seat, (byte) 3) >= 4) {
						return 13;
					}
					if (codec.isMinor(suitThreeBack) && board.suitLength(seat, suitThreeBack) >= 5) {
						return codec.makeBid(2, suitThreeBack);
					}
					return 14;
				}
				if (GameUtils.isInRange(points, 16, 18)) {
					if (codec.isMajor(previousSuit) && board.suitLength(seat, previousSuit) >= 4) {
						return bidWithJump(1, previousSuit);
					}
					if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, true)) {
						return 24;
					}
					if (board.suitLength(seat, unbidSuit) >= 4) {
						if (unbidSuit > suitThreeBack) {
							return bidWithJump(0, unbidSuit);
						}
						return bidWithJump(0, unbidSuit);
					}
					if (codec.isMinor(suitThreeBack) && board.suitLength(seat, suitThreeBack) >= 5) {
						return bidWithJump(1, suitThreeBack);
					}
					return bidWithJump(0, longestSuit);
				}
				if (codec.isMajor(previousSuit) && board.suitLength(currentSeat, previousSuit) >= 4) {
					return bidWithJump(1, previousSuit);
				}
				if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, true)) {
					return 34;
				}
				if (board.suitLength(seat, unbidSuit) >= 4) {
					if (unbidSuit > suitThreeBack) {
						return bidWithJump(0, unbidSuit);
					}
					return bidWithJump(1, unbidSuit);
				}
				if (codec.isMinor(suitThreeBack) && board.suitLength(seat, suitThreeBack) >= 5) {
					return bidWithJump(2, suitThreeBack);
				}
				return bidWithJump(1, (byte) 4);
			}

			if (previousMeaning == 10109) {
				if (bidsMadeBy(seat) == 1 && board.isBalanced(seat, false)) {
					if (GameUtils.isInRange(points, 15, 16) && board.isLegal((byte) 24)) {
						return 24;
					}
					if (GameUtils.isInRange(points, 17, 19) && board.isLegal((byte) 34)) {
						return 34;
					}
				}
				// With at most 15 points and a minor three bids back: fewer than six cards gives
				// 99, eight or more gives a jump, and six or seven gives a simple rebid.
				if (points <= 15 && codec.isMinor(suitThreeBack)) {
					if (board.suitLength(seat, suitThreeBack) < 6) {
						return 99;
					}
					if (board.suitLength(seat, suitThreeBack) >= 8) {
						return bidWithJump(1, suitThreeBack);
					}
					return bidWithJump(0, suitThreeBack);
				}
			} else {

				if (previousMeaning == 10105) {
					byte unbidSuit = codec.unbidSuit(suitThreeBack, suitTwoBack, previousSuit);
					if (points <= 15) {
						if (codec.isMajor(previousSuit) && canRaise(seat, previousSuit)) {
							return bidWithJump(0, previousSuit);
						}
						if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, true) && board.canBid((byte) 24, index)) {
							return 24;
						}
						if (board.suitLength(seat, previousSuit) >= 4) {
							return bidWithJump(0, previousSuit);
						}
						if (codec.isMajor(suitThreeBack) && board.suitLength(seat, suitThreeBack) > shownLength(seat, suitThreeBack)) {
							return bidWithJump(0, suitThreeBack);
						}
						if (codec.isMinor(suitThreeBack) && board.suitLength(seat, suitThreeBack) >= 5) {
							return bidWithJump(0, suitThreeBack);
						}
						// This applies only when partner has bid since this index. The first suit
						// in bidSuits order holding four cards is chosen.
						if (board.hasBidSince(partner, (int) index)) {
							for (int position = 0; position < bidSuits.size(); position++) {
								if (board.suitLength(seat, (Byte) bidSuits.get(position)) >= 4) {
									return bidWithJump(0, ((Byte) bidSuits.get(position)).byteValue());
								}
							}
						}
						return 99;
					}
					if (GameUtils.isInRange(points, 16, 18)) {
						if (codec.isMajor(previousSuit) && board.suitLength(seat, previousSuit) >= 4) {
							return bidWithJump(1, previousSuit);
						}
						if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, true)) {
							return 34;
						}
						if (board.suitLength(seat, unbidSuit) >= 4) {
							return bidWithJump(0, unbidSuit);
						}
						if (codec.isMajor(suitThreeBack) && board.suitLength(seat, suitThreeBack) > shownLength(seat, suitThreeBack)) {
							return bidWithJump(1, suitThreeBack);
						}
						if (codec.isMinor(suitThreeBack) && board.suitLength(seat, suitThreeBack) >= 5) {
							return bidWithJump(1, suitThreeBack);
						}
						return bidWithJump(0, longestSuit);
					}
					if (codec.isMajor(previousSuit) && board.suitLength(currentSeat, previousSuit) >= 4) {
						return bidWithJump(2, previousSuit);
					}
					if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, true)) {
						return 34;
					}
					if (board.suitLength(seat, unbidSuit) >= 4) {
						if (unbidSuit > suitThreeBack) {
							return bidWithJump(0, unbidSuit);
						}
						return bidWithJump(2, unbidSuit);
					}
					if (codec.isMajor(suitThreeBack) && board.suitLength(seat, suitThreeBack) >= 5) {
						return bidWithJump(2, suitThreeBack);
					}
					if (codec.isMinor(suitThreeBack) && board.suitLength(seat, suitThreeBack) >= 5) {
						return bidWithJump(2, suitThreeBack);
					}
					return bidWithJump(1, longestSuit);
				}

				if (previousMeaning == 10106) {
					if (codec.isMajor(previousSuit) && board.suitLength(seat, previousSuit) >= 3) {
						if (hasGameValues(seat, previousSuit)) {
							setNote("Blackwood (04123).");
							return 44;
						}
						byte bid;
						// The suit is raised only while the result stays at level 4 or below;
						// otherwise the method returns 99.
						if (codec.levelOf(bid = bidWithJump(0, previousSuit)) <= 4) {
							return bid;
						}
						return 99;
					}
					byte bid;
					if (board.isBalanced(seat, true) && board.hasStopper(seat, suitTwoBack, false)
							&& codec.levelOf(bid = bidWithJump(0, (byte) 4)) <= 3) {
						return bid;
					}
					if (codec.isMajor(suitThreeBack) && board.suitLength(seat, suitThreeBack) >= 6) {
						return bidWithJump(0, suitThreeBack);
					}
					if (codec.isMinor(suitThreeBack) && board.suitLength(seat, suitThreeBack) >= 5) {
						return bidWithJump(0, suitThreeBack);
					}
					if (codec.isMajor(previousSuit) && board.suitLength(seat, previousSuit) >= 3) {
						return bidWithJump(0, previousSuit);
					}
					if (board.suitLength(seat, secondSuit) >= 4 && secondSuit != suitThreeBack) {
						return bidWithJump(0, secondSuit);
					}
					return bidWithJump(0, longestSuit);
				}

				if (previousMeaning == 10110) {
					if (hasGameValues(seat, (byte) -1)) {
						if (codec.isMajor(suitThreeBack) && board.hasShape(seat, suitThreeBack, new int[]{6, 4})) {
							return codec.makeBid(3, suitThreeBack);
						}
						return 34;
					}
					return 99;
				}

				if (previousMeaning == 10114) {
					if (codec.isMajor(previousSuit) && board.suitLength(seat, previousSuit) >= 3) {
						return codec.makeBid(4, previousSuit);
					}
					if (codec.isMinor(previousSuit) && board.suitLength(seat, previousSuit) >= 3) {
						return codec.makeBid(4, previousSuit);
					}
					if (board.suitLength(seat, longestSuit) == 4 && board.hasStopper(seat, previousSuit, false)) {
						return 34;
					}
					byte bid;
					if (board.suitLength(seat, longestSuit) >= 4 && longestSuit != previousSuit && longestSuit != previousSuit
							&& board.isLegal(bid = codec.makeBid(3, longestSuit))) {
						return bid;
					}
					return 34;
				}

				if (previousMeaning == 448) {
					byte targetSuit;
					// Over a major two bids back the hand looks for the other major; otherwise it
					// uses the seat's best suit.
					if (!codec.isMajor(suitTwoBack)) {
						targetSuit = board.bestSuitOf(seat);
					} else {
						targetSuit = codec.otherMajor(suitTwoBack);
					}
					if (board.suitLength(seat, targetSuit) >= 4) {
						return bidWithJump(0, targetSuit);
					}
					if (board.suitLength(seat, longestSuit) >= 5 && longestSuit != suitTwoBack) {
						return bidWithJump(0, longestSuit);
					}
					if (board.hasStopper(seat, suitTwoBack, true) && board.canBid((byte) 24, index)) {
						return 24;
					}
					if (board.suitLength(seat, suitTwoBack) >= 4) {
						return 99;
					}
					if (longestSuit != suitTwoBack) {
						return bidWithJump(0, longestSuit);
					}
					return bidWithJump(0, secondSuit);
				}

				if (previousMeaning == 10112) {
					return answerRelay(index);
				}
			}

			if (meaningAt(index - 2) == 512 && previousBid == 99) {
				byte level;
				// Only levels 3 and 4 are handled. Vulnerability asks for more length or fewer
				// losers. For example, at level 3 non-vulnerable needs 7-5 with at most 6 losers,
				// while vulnerable needs 7-6 with at most 5.
				if ((level = codec.levelOf(board.lowestBidIn(suitThreeBack))) == 3) {
					if (board.hasShape(seat, suitThreeBack, new int[]{8, 6}) && board.loserCount(seat) <= 4.0F && codec.isMajor(suitThreeBack)) {
						return codec.makeBid(4, suitThreeBack);
					}
					if (!board.isVulnerable(seat)) {
						if (board.hasShape(seat, suitThreeBack, new int[]{7, 5}) && board.loserCount(seat) <= 6.0F) {
							return codec.makeBid((int) level, suitThreeBack);
						}
					} else if (board.hasShape(seat, suitThreeBack, new int[]{7, 6}) && board.loserCount(seat) <= 5.0F) {
						return codec.makeBid((int) level, suitThreeBack);
					}
				} else if (level == 4) {
					if (!board.isVulnerable(seat)) {
						if (board.hasShape(seat, suitThreeBack, new int[]{8, 5}) && board.loserCount(seat) <= 5.0F) {
							return codec.makeBid((int) level, suitThreeBack);
						}
					} else if (board.hasShape(seat, suitThreeBack, new int[]{8, 6}) && board.loserCount(seat) <= 4.0F) {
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

		board.seatAt(index);

		if (meaningAt(index - 1) == 10701 && !board.isContested((int) index)) {
			return answerRelay(index);
		}

		return -1;

	}

	/**
	 * Chooses among the suits in which partner has shown four or more cards, and only when there
	 * are at least two of them. Returns -1 whenever a guard fails.
	 */
	private byte chooseFourCardSuitBid(byte index) {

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
			if (codec.isSeat(partner)) {
				for (byte suit = 3; suit >= 0; suit--) {
					if (shownLength(partner, suit) >= 4) {
						partnerSuits.add(Byte.valueOf(suit));
					}
				}
			}
			byte preferred;
			// The choice must differ from the suit just bid and must not exceed level 4.
			if (partnerSuits.size() >= 2 && (preferred = bestSuit(seat, partnerSuits)) != -1 && preferred != board.suitAt(index - 1)
					&& codec.levelOf(bidWithJump(0, preferred)) <= 4) {
				return bidWithJump(0, preferred);
			}
		}

		if (!board.hasBidSince(codec.partnerOf(seat), (int) index)) {
			return -1;
		}

		if (codec.isCompetitive(board.auctionTypeAt(index))) {
			return -1;
		}

		// Suits run from 3 down to 0. A later suit replaces the choice only with strictly better
		// quality, or with equal quality and more points, so full ties keep the higher-numbered
		// suit.
		for (byte suit = 3; suit >= 0; suit--) {
			if (shownLength(codec.partnerOf(seat), suit) >= 4) {
				fourCardSuits++;
				if (chosenSuit == -1) {
					chosenSuit = suit;
					bestQuality = suitQuality(seat, chosenSuit);
				} else if (suitQuality(seat, suit) > bestQuality) {
					chosenSuit = suit;
					bestQuality = suitQuality(seat, chosenSuit);
				} else if (suitQuality(seat, suit) == bestQuality
						&& board.pointsIn(seat, new byte[]{suit}) > board.pointsIn(seat, new byte[]{chosenSuit})) {
					chosenSuit = suit;
					bestQuality = suitQuality(seat, chosenSuit);
				}
			}
		}

		if (fourCardSuits >= 2 && chosenSuit != -1) {
			if (chosenSuit == board.suitAt(index - 1)) {
				return -1;
			}
			if (board.hasBidSuit(seat, chosenSuit)) {
				return -1;
			}
			byte bid = bidWithJump(0, chosenSuit);
			// When its quality equals that of the suit just bid, the new bid must rank above the
			// previous bid.
			if (suitQuality(seat, chosenSuit) - suitQuality(seat, board.suitAt(index - 1)) == 0) {
				byte previousBid = board.bidAt(index - 1);
				if (codec.compareBids(previousBid, bid) >= 0) {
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

}
