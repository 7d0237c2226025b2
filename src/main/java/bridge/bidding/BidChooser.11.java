package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

/**
 * Chooses the bid to make at a given point of the auction from the hand and the bids made so far.
 */
public class BidChooser extends BidEvaluator {

	/**
	 * Picks a bid code for the call at index opening. Some lookups read opening and others opening
	 * - 1. The rule blocks are tried in order and the first return wins. The result is -1 for an
	 * illegal opening, or when nothing in the 510 branch applies.
	 */
	private byte chooseBid(byte opening) {
		byte currentCode = handAnalyzer.suitOf(opening);
		BidCodec.noteSuit(currentCode);
		byte currentLevel = handAnalyzer.levelOf(opening - 1);
		byte currentSuit = BidCodec.toBidLevel(currentLevel);
		int volume = getScore(opening);
		byte partnerSuit = handAnalyzer.bidSuitOf(opening);
		byte partnerCode = BidCodec.toBidLevel(partnerSuit);

		// An illegal opening ends the method with -1 before any rule is tried, even though the
		// values above are already computed.
		if (!handAnalyzer.isLegalOpening(opening - 1)) {
			return -1;
		}
		// If none of the returns in this block fires, control falls through to the volume tests
		// below.
		if (currentLevel == 14 && BidCodec.hasPair(2, partnerSuit)) {

			if (suitLength(BidCodec.strengthOf(currentCode), partnerCode) >= 4) {
				if (biddingLevel >= 21 - getScore(BidCodec.noteSuit(currentCode))) {
					if (BidCodec.isMinorSuit(partnerCode)) {
						if (handAnalyzer.hasLengthPattern(currentCode, 4, 4)) {
							return 97;
						}
					}
					if (BidCodec.isMajorSuit(partnerCode)) {
						if (handAnalyzer.lengthOf(currentCode, BidCodec.codeOf(partnerCode)) >= 4) {
							if (handAnalyzer.hasHonors(currentCode, 4)) {
								return 97;
							}
						}
					}
				}
			}

			// Only the first candidate that matches the shape counts, because every path inside
			// that match returns. The list order decides the result.
			LinkedList<Byte> mejors = handAnalyzer.candidateSuits(opening, (byte) 1);

			for (int i = 0; i < mejors.size(); i++) {

				// Once the shape matches, a bid is always returned: the three-level bid, the
				// two-level bid if allowed, or 99.
				if (handAnalyzer.matchesShape(currentCode, mejors.get(i), 5, 2, 6)) {
					if (hasLonger(currentCode, mejors.get(i))) {
						return BidCodec.bidAtLevel(3, mejors.get(i));
					}
					if (!hasShortage(currentCode, mejors.get(i)) && !hasMinorFit(currentCode, mejors.get(i))) {
						return (byte) 99;
					}
					byte bid;
					if (handAnalyzer.isAllowed(bid = BidCodec.bidAtLevel(2, mejors.get(i)))) {
						return bid;
					}
					return (byte) 99;
				}
			}

			if (handAnalyzer.isStrongHand(currentCode, false)) {

				byte levelBid;
				if ((levelBid = chooseLevelBid(opening)) != -1) {
					return levelBid;
				}

				if (allowsBid(currentCode, (byte) -1, 24)
						&& handAnalyzer.isAllowed((byte) 24)) {

					if (handAnalyzer.guardsSuit(currentCode, partnerCode, false)
							|| !isWeakFor(currentCode, partnerCode)) {
						return (byte) 24;
					}
				}
			}
		}
		// This block always returns, ending with 99, so the 512 and 510 tests only see other
		// volumes.
		if (GameUtils.containsInt(volume, new int[]{501, 502})) {

			if (BidCodec.isMajorSuit(currentSuit)) {
				if (hasStrength(currentCode, currentSuit)) {
					// The order matters. Levels 11 to 12 go first, then the special tests for 10
					// and 9. The 6 to 10 range only gets the levels those tests let through.
					if (GameUtils.isInRange(biddingLevel, 11, 12)) {
						return BidCodec.bidAtLevel(3, currentSuit);
					} else if (biddingLevel == 10 &&
							(handAnalyzer.pointCount(currentCode) <= 8.0F || GameUtils.isInRange(biddingLevel +
									handAnalyzer.supportPoints(currentCode, currentSuit), 11, 12))) {
						return BidCodec.bidAtLevel(3, currentSuit);
					} else if (biddingLevel == 9 && handAnalyzer.lengthOf(currentCode, currentSuit) >= 4 &&
							handAnalyzer.pointCount(currentCode) <= 7.0F) {
						return BidCodec.bidAtLevel(3, currentSuit);
					} else if (GameUtils.isInRange(biddingLevel, 6, 10)) {
						byte raised;
						if (handAnalyzer.isSafe(raised = BidCodec.bidAtLevel(2, currentSuit), opening)) {
							return raised;
						} else {
							return BidCodec.bidAtLevel(3, currentSuit);
						}
					} else if (biddingLevel >= 13) {
						setNote("!Cuebid.");
						return bidAt(0, partnerCode);
					}
				}
			}
			LinkedList<Byte> major = handAnalyzer.candidateSuits(opening, (byte) 5);
			for (int i = 0; i < major.size(); i++) {
				byte code = major.get(i);
				byte bid;
				// A one-rank bid needs level 6 or more, and a bid of two or more ranks needs 11 or
				// more.
				if (BidCodec.rankCount(bid = bidAt(0, code)) == 1 && biddingLevel >= 6) {
					// In this one case four cards are enough instead of five.
					if (currentLevel == 10 && partnerSuit == 11) {
						if (handAnalyzer.lengthOf(currentCode, code) >= 4)
							return bid;
					} else {
						if (handAnalyzer.lengthOf(currentCode, code) >= 5 &&
								handAnalyzer.lengthOf(currentCode, code) >= 5)
							return bid;
					}
				} else if (BidCodec.rankCount(bid) >= 2 && biddingLevel >= 11) {
					if (handAnalyzer.lengthOf(currentCode, code) >= 5)
						return bid;
				}
			}

			if (handAnalyzer.isStrongHand(currentCode, false) && (handAnalyzer.guardsSuit(currentCode, partnerCode,
							true) || handAnalyzer.matchesShape(currentCode, partnerCode, new int[]{3, 2}))) {
				// The ranges overlap at 10. There, code 14 wins only if it is safe; otherwise 24
				// is returned.
				if (GameUtils.isInRange(biddingLevel, 7, 10) && handAnalyzer.isSafe((byte) 14, opening)) {
					return (byte) 14;
				}
				if (GameUtils.isInRange(biddingLevel, 10, 12)) {
					return (byte) 24;
				}
				// Every level from 13 up returns 34.
				if (GameUtils.isInRange(biddingLevel, 13, 16)) {
					return (byte) 34;
				}
				if (biddingLevel >= 17) {
					return (byte) 34;
				}
			}

			major = handAnalyzer.candidateSuits(opening, (byte) 2);
			for (int i = 0; i < major.size(); i++) {
				byte code = major.get(i);
				if (handAnalyzer.lengthOf(currentCode, code) >= 5) {
					byte bid;
					if (BidCodec.rankCount(bid = bidAt(0, code)) == 1 && biddingLevel >= 6) {
						return bid;
					} else if (BidCodec.rankCount(bid) >= 2) {
						if (biddingLevel >= 11) {
							return bid;
						} else if (biddingLevel == 10 && handAnalyzer.pointCount(currentCode) <= 7.0F) {
							return bid;
						}
					}
				}
			}
			if (BidCodec.isMinorSuit(currentSuit) && hasStrength(currentCode, currentSuit)) {
				if (GameUtils.isInRange(biddingLevel, 6, 10)) {
					byte raised;
					if (handAnalyzer.isSafe(raised = BidCodec.bidAtLevel(2, currentSuit), opening)) {
						return raised;
					} else {
						return BidCodec.bidAtLevel(3, currentSuit);
					}
				} else if (GameUtils.isInRange(biddingLevel, 11, 12)) {
					return BidCodec.bidAtLevel(3, currentSuit);
				} else if (biddingLevel >= 13) {
					setNote("!Cuebid.");
					return bidAt(0, partnerCode);
				}
			}
			// Same level ladder as above, reached when the strong-hand test did not apply.
			if (BidCodec.isOpenable(partnerCode) && handAnalyzer.lengthOf(currentCode, partnerCode) >= 5
					&& handAnalyzer.guardsSuit(currentCode, partnerCode, false) &&
					handAnalyzer.lengthOf(currentCode, currentSuit) > 0) {

				if (GameUtils.isInRange(biddingLevel, 7, 10) && handAnalyzer.isSafe((byte) 14, opening)) {
					return (byte) 14;
				}
				if (GameUtils.isInRange(biddingLevel, 10, 12)) {
					return (byte) 24;
				}
				if (GameUtils.isInRange(biddingLevel, 13, 16)) {
					return (byte) 34;
				}
				if (biddingLevel >= 17) {
					return (byte) 34;
				}
			}
			return (byte) 99;
		}
		if (volume == 512) {

			if (BidCodec.isMajorSuit(currentSuit)) {
				if (hasStrength(currentCode, currentSuit)) {
					byte raised;
					// The 44 test runs before the other raises and needs 44 to be allowed.
					if (isBlackwoodCandidate(currentCode, currentSuit) && handAnalyzer.isAllowed((byte) 44)) {
						setNote("Blackwoord (04123");
						return (byte) 44;

					} else if (biddingLevel >= 13 || hasLonger(currentCode, currentSuit)) {
						// The cuebid is used only while its code is below the four-level raise.
						// Otherwise the raise itself is returned.
						if (bidAt(0, partnerCode) < BidCodec.bidAtLevel(4, currentSuit)) {
							setNote("!Cuebid.");
							return bidAt(0, partnerCode);
						} else {
							return BidCodec.bidAtLevel(4, currentSuit);
						}
					} else if (biddingLevel >= 5 && handAnalyzer.isAllowed(raised = BidCodec.bidAtLevel(3, currentSuit))) {
						return raised;
					}
				}
			}

			LinkedList<Byte> major = handAnalyzer.candidateSuits(opening, (byte) 1);

			for (int i = 0; i < major.size(); i++) {
				byte code = major.get(i);
				byte bid;
				// Two-rank bids need level 11 or more; three-rank bids need 13 or more and a
				// stricter shape.
				if (BidCodec.rankCount(bid = bidAt(0, code)) == 2 && biddingLevel >= 11
						&& handAnalyzer.matchesShape(currentCode, code, 5, 5, 6, 3)) {
					return bid;
				}
				if (BidCodec.rankCount(bid) == 3 && biddingLevel >= 13
						&& handAnalyzer.matchesShape(currentCode, code, 5, 6, 6, 4)) {
					return bid;
				}
			}
			if (handAnalyzer.isStrongHand(currentCode, false)) {
				if (handAnalyzer.guardsSuit(currentCode, partnerCode, true)) {

					// Levels outside 10 to 16, or a disallowed bid, fall through to the minor-suit
					// test.
					if (GameUtils.isInRange(biddingLevel, 10, 12)) {
						if (handAnalyzer.isAllowed((byte) 24)) {
							return (byte) 24;
						}
					} else if (GameUtils.isInRange(biddingLevel, 13, 16)) {
						if (handAnalyzer.isAllowed((byte) 34)) {
							return (byte) 34;
						}
					}
				}
			}
			if (BidCodec.isMinorSuit(currentSuit)) {
				if (hasStrength(currentCode, currentSuit)) {
					byte bid;
					if (BidCodec.rankCount(bid = bidAt(0, currentSuit)) == 2 && biddingLevel >= 6) {
						return bid;
					} else if (BidCodec.rankCount(bid) == 3 && biddingLevel >= 10) {
						return bid;
					}
				}
			}
			// The 512 block always returns, ending with 99.
			return (byte) 99;
		}
		if (volume == 510 && partnerSuit == 14) {

			// From here on the dealer seat's hand is read in place of the hand at opening.
			if (getScore(opening - 1) == 222) {

				byte seat = handAnalyzer.dealerSeat();
				byte declared = handAnalyzer.suitOf(seat);
				byte declaredLevel = handAnalyzer.levelOf(seat - 1);
				byte declaredSuit = BidCodec.toBidLevel(declaredLevel);

				byte code = -1;
				int score = 0;

				// Overwrites the volume from the start. The 222, 221 and 224 tests below use this
				// new value.
				volume = getScore(seat - 1);

				LinkedList<Byte> minor = handAnalyzer.candidateSuits(seat, (byte) 2);

				if (!handAnalyzer.isPassOut((int) seat)) {
					if (volume == 222) {
						if (biddingLevel >= 16) {
							// The first loop tries the jump bid, bidAt(1, ...). Only if no
							// candidate qualifies does the second loop try bidAt(0, ...).
							for (int i = 0; i < minor.size(); i++) {
								code = minor.get(i);
								if (handAnalyzer.matchesShape(declared, code, new int[]{6, 5})
										|| handAnalyzer.lengthOf(declared, code) >= 5 && handAnalyzer.matchesShape(declared, declaredSuit, 3, 3, 4, 2)
										|| handAnalyzer.lengthOf(declared, code) >= 5 && handAnalyzer.isStrongHand(declared, true)) {
									return bidAt(1, code);
								}
							}
							for (int i = 0; i < minor.size(); i++) {
								code = minor.get(i);
								// When declaredSuit is 3, suit 2 needs five cards instead of four.
								if (declaredSuit == 3 && code == 2) {
									if (handAnalyzer.lengthOf(declared, code) >= 5) {
										return bidAt(0, code);
									}
								} else {
									if (handAnalyzer.lengthOf(declared, code) >= 4) {
										return bidAt(0, code);
									}
								}
							}
							if (secondCode == declaredSuit || (declaredSuit == 3 && secondCode == 2)) {
								byte target = BidCodec.isMajorSuit(secondCode)
										? handAnalyzer.longerOf(declared, (byte) 0, (byte) 1)
										: BidCodec.toSuit(secondCode);
								return bidAt(0, target);
							}
						}
						if (BidCodec.isMajorSuit(declaredSuit) && handAnalyzer.lengthOf(declared, declaredSuit) >= 4) {
							// Together with the test below that biddingLevel is at least 8, the
							// effective range is 8 to 10.
							if (GameUtils.isInRange(biddingLevel, 6, 10)
									&& handAnalyzer.matchesShape(declared, declaredSuit, 4, 2, 5)
									&& handAnalyzer.pointCount(declared) <= 7.0F
									&& handAnalyzer.voidSuit(declared) == -1 && biddingLevel >= 8
									&& !handAnalyzer.hasSingleton(declared)) {
								return BidCodec.bidAtLevel(4, declaredSuit);
							}
							if (GameUtils.isInRange(biddingLevel, 6, 9)) {
								return BidCodec.bidAtLevel(2, declaredSuit);
							}
							if (GameUtils.isInRange(biddingLevel, 10, 12)) {
								// Levels 11 and 12 already return here. The splinter test below
								// can therefore only fire at 13 to 15.
								return BidCodec.bidAtLevel(3, declaredSuit);
							}
							if (GameUtils.isInRange(biddingLevel, 11, 15)) {
								code = handAnalyzer.suitAt(ownSeat, 4);
								if (handAnalyzer.lengthOf(declared, code) <= 1) {
									setNote("Splinter show shortage.");
									return bidAt(2, code);
								}
							}

							// Effectively 13 to 15, for the same reason.
							if (GameUtils.isInRange(biddingLevel, 12, 15)) {
								setNote("4 cards support for partner suit, no shortage.");
								return (byte) 34;
							}
						}

						// Leaving this block falls back to the no-trump or pass choice below.
						suitChoice:
						{
							if (biddingLevel >= 6) {
								if (handAnalyzer.shapePattern(declared).equals("4-3-3-3")) {
									if (secondCode == 2 && declaredSuit == 3
											|| biddingLevel <= 9 && secondCode != declaredSuit
											&& (declaredSuit > secondCode || secondCode == 1
											&& handAnalyzer.pointsIn(declared, new byte[]{secondCode}) <= 1)) {
										break suitChoice;
									}
									code = secondCode;
								} else if (handAnalyzer.shapePattern(declared).equals("4-4-4-1")) {
									for (int i = 1; i < 4; i++) {
										// Visits the other three suits, starting above
										// declaredSuit and wrapping. For declaredSuit 2 the order
										// is 3, 0, 1.
										byte suit = (byte) ((declaredSuit + i) % 4);
										if (handAnalyzer.lengthOf(declared, suit) >= 4
												&& (biddingLevel >= 9 || BidCodec.rankCount(bidAt(0, suit)) != 2)
												&& (declaredSuit != 3 || suit != 2)) {
											code = suit;
											break;
										}
									}
									if (code == -1) {
										if (handAnalyzer.lengthOf(declared, declaredSuit) >= 4) {
										}
										break suitChoice;
									}
								} else if (handAnalyzer.lengthOf(declared, secondCode)
										== handAnalyzer.lengthOf(declared, thirdCode)) {
									if (handAnalyzer.lengthOf(declared, secondCode) >= 5) {
										if (secondCode == declaredSuit) {
											code = thirdCode;
										} else if (thirdCode == declaredSuit) {
											code = secondCode;
										} else {
											// With five or more in both and neither being
											// declaredSuit, the higher suit code is taken.
											code = secondCode > thirdCode ? secondCode : thirdCode;
										}
									} else {
										// Otherwise declaredSuit is avoided and the suit with the
										// lower bid code is taken.
										code = secondCode == declaredSuit
												? thirdCode
												: thirdCode == declaredSuit
												? secondCode
												: bidAt(0, secondCode) < bidAt(0, thirdCode)
												? secondCode
												: thirdCode;
										// Suit 2 over declaredSuit 3 is swapped for the other
										// suit.
										if (code == 2 && declaredSuit == 3) {
											code = secondCode == code ? thirdCode : secondCode;
										}
									}
								} else if (handAnalyzer.lengthOf(declared, thirdCode) >= 4) {
									if (secondCode != declaredSuit) {
										byte bid = bidAt(0, secondCode);

										// A one-rank bid is made at any level. Longer ones need 13
										// or more.
										if (biddingLevel >= 13 || BidCodec.rankCount(bid) == 1) {
											return bid;
										}
									}
									for (int i = 1; i < 4; i++) {
										byte suit = (byte) ((declaredSuit + i) % 4);
										if (handAnalyzer.lengthOf(ownSeat, suit) >= 4
												&& (biddingLevel >= 9 || BidCodec.rankCount(bidAt(0, suit)) != 2)
												&& (declaredSuit != 3 || suit != 2 || handAnalyzer.lengthOf(ownSeat, (byte) 2) >= 5)) {
											code = suit;
											break;
										}
									}
									if (code == -1) {
										if (handAnalyzer.lengthOf(ownSeat, declaredSuit) >= 4) {
										}
										break suitChoice;
									}
								} else if (secondCode == declaredSuit) {
									// Above 15 this falls through to the general choice below.
									if (biddingLevel <= 9) {
										return BidCodec.bidAtLevel(2, declaredSuit);
									} else if (biddingLevel <= 12) {
										return BidCodec.bidAtLevel(3, declaredSuit);
									} else if (biddingLevel <= 15) {
										return BidCodec.bidAtLevel(4, declaredSuit);
									}
								} else {
									code = secondCode;
								}
								if (code == declaredSuit) {
									if (biddingLevel >= 6 && biddingLevel <= 9) {
										return BidCodec.bidAtLevel(2, declaredSuit);
									} else if (biddingLevel >= 10 && biddingLevel <= 12) {
										return BidCodec.bidAtLevel(3, declaredSuit);
									}
								}
								// A two-rank bid needs level 9 or more. Lower than that, control
								// reaches the no-trump or pass choice.
								if (biddingLevel >= 9 || BidCodec.rankCount(bidAt(0, code)) != 2) {
									return bidAt(0, code);
								}
							}
						}
						// Level 12 with a strong hand gives 24, since the first range includes 12.
						// Levels 10 to 12 without a strong hand give 99. Levels 6 to 9 give 14
						// whatever the strength.
						return biddingLevel >= 10 && biddingLevel <= 12 && handAnalyzer.isStrongHand(ownSeat, false) ? (byte) 24
								: biddingLevel >= 12 && biddingLevel <= 15 && handAnalyzer.isStrongHand(ownSeat, false) ? (byte) 34
								: biddingLevel >= 6 && biddingLevel <= 9 ? (byte) 14
								: (byte) 99;
					} else if (volume == 221 && declaredLevel == 14) {

						if (levels[BidCodec.indexOfSuit(declared)] == 2) {
							if (handAnalyzer.isStrongHand(declared, false)
									|| handAnalyzer.hasStopper(declared, false)
									&& !handAnalyzer.isFlat(declared)) {

								// Thresholds run from highest to lowest. At 20 to 21 with five or
								// more cards in secondCode nothing returns here, and control falls
								// through to the tests below.
								if (biddingLevel >= 25) {
									return (byte) 74;
								} else if (biddingLevel >= 22) {
									return (byte) 64;
								} else if (biddingLevel >= 20) {
									if (handAnalyzer.lengthOf(ownSeat, secondCode) < 5) {
										setNote("Two-way Baron.");
										return (byte) 23;
									}
								} else if (biddingLevel >= 13) {
									if ("4-3-3-3".equals(handAnalyzer.shapePattern(declared)) ||
											!handAnalyzer.isFlat(declared)) {
										return (byte) 34;
									}
								}
							}
							if (GameUtils.isInRange(biddingLevel, 11, 12) && !handAnalyzer.isFlat(declared)) {
								setNote("Two-way Baron.");
								return (byte) 23;
							} else if (biddingLevel >= 16 && handAnalyzer.pointsIn(ownSeat, new byte[]{secondCode}) >= 7
									&& handAnalyzer.lengthOf(ownSeat, secondCode) >= 6
									&& handAnalyzer.hasSolidSuit(ownSeat)) {
								return BidCodec.bidAtLevel(3, secondCode);
							} else if (biddingLevel >= 15 && handAnalyzer.pointsIn(ownSeat, new byte[]{secondCode}) >= 7
									&& handAnalyzer.lengthOf(ownSeat, secondCode) >= 7) {
								return BidCodec.bidAtLevel(3, secondCode);
							} else if (biddingLevel >= 12 && biddingLevel <= 15 && BidCodec.isMajorSuit(secondCode)
									&& handAnalyzer.lengthOf(ownSeat, secondCode) >= 6) {
								return BidCodec.bidAtLevel(4, secondCode);
							} else if (biddingLevel >= 6 && biddingLevel <= 10 && BidCodec.isMinorSuit(secondCode)
									&& handAnalyzer.lengthOf(ownSeat, secondCode) >= 6
									&& handAnalyzer.holdsHonors(ownSeat, secondCode, "AKQJ", 2)) {
								setNote("Minor transfer.");
								return (byte) 24;
							}
							// Code 20 applies at level 10 or lower for any of three shapes. The
							// first is five and four cards in two majors. The second is four or
							// more in each of suits 1, 2 and 3. The third is six or more in suit 0
							// with exactly four in suit 2 or suit 3.
							if (biddingLevel <= 10 &&
									(BidCodec.isMajorSuit(secondCode) && BidCodec.isMajorSuit(thirdCode)
											&& handAnalyzer.lengthOf(ownSeat, secondCode) >= 5
											&& handAnalyzer.lengthOf(ownSeat, thirdCode) >= 4
											|| handAnalyzer.lengthOf(ownSeat, (byte) 1) >= 4
											&& handAnalyzer.lengthOf(ownSeat, (byte) 2) >= 4
											&& handAnalyzer.lengthOf(ownSeat, (byte) 3) >= 4
											|| handAnalyzer.lengthOf(ownSeat, (byte) 0) >= 6
											&& (handAnalyzer.lengthOf(ownSeat, (byte) 2) == 4
											|| handAnalyzer.lengthOf(ownSeat, (byte) 3) == 4))) {
								setNote("Stayman.");
								return (byte) 20;
							} else if (biddingLevel >= 11 && handAnalyzer.matchesShape(declared, (byte) 2, new int[]{5})
									|| biddingLevel <= 10 && handAnalyzer.matchesShape(declared, (byte) 2, 5, 3, 6)) {
								setNote("Transfer.");
								return (byte) 21;
							} else if (biddingLevel >= 11 && handAnalyzer.matchesShape(declared, (byte) 3, new int[]{5})
									|| biddingLevel <= 10 && handAnalyzer.matchesShape(declared, (byte) 3, 5, 3, 6)) {
								setNote("Transfer.");
								return (byte) 22;
							} else if (biddingLevel >= 11
									&& (handAnalyzer.lengthOf(ownSeat, (byte) 2) == 4
									|| handAnalyzer.lengthOf(ownSeat, (byte) 3) == 4)) {
								setNote("Stayman.");
								return (byte) 20;
							} else {
								// Only at level 13 or more does a hand matching none of the rules
								// get 34. Below that it gets 99.
								return biddingLevel >= 13 ? (byte) 34 : (byte) 99;
							}
						} else if (levels[BidCodec.indexOfSuit(declared)] == 1) {
							if (GameUtils.isInRange(biddingLevel, 0, 10)) {
								if (secondCode != 0 && handAnalyzer.lengthOf(declared, secondCode) >= 5
										&& handAnalyzer.lengthOf(declared, thirdCode) <= 3) {
									return BidCodec.bidAtLevel(2, secondCode);
								}
								if (!handAnalyzer.hasLengthPattern(declared, 5, 4) &&
										(!handAnalyzer.hasGoodSuit(declared)
												|| !handAnalyzer.hasTopCard(declared, (byte) 0))
										&& handAnalyzer.lengthOf(declared, (byte) 0) < 6) {
									return (byte) 99;
								}
								setNote("Staymen.");
								return (byte) 20;
							} else if (GameUtils.isInRange(biddingLevel, 11, 12)) {
								if (handAnalyzer.matchesShape(declared, secondCode, new int[]{6, 5})
										&& BidCodec.isMajorSuit(secondCode) && handAnalyzer.pointCount(declared) <= 7.0F) {
									return BidCodec.bidAtLevel(4, secondCode);
								} else if (handAnalyzer.isFlat(declared)) {
									setNote("Staymen.");
									return (byte) 20;
								}
								return (byte) 24;
							} else {
								if (handAnalyzer.hasSingleSuit(declared)) {
									setNote("Staymen.");
									return (byte) 20;
								}
								if (handAnalyzer.isStrongHand(declared, false)) {

									if (biddingLevel >= 25) {
										return (byte) 74;
									} else if (GameUtils.isInRange(biddingLevel, 22, 24)) {
										return (byte) 64;
									} else if (GameUtils.isInRange(biddingLevel, 20, 21)) {
										return (byte) 44;
									} else if (GameUtils.isInRange(biddingLevel, 13, 19)) {
										return (byte) 34;
									}
								}
								if (handAnalyzer.isFlat(declared) && BidCodec.isMinorSuit(secondCode)) {
									setNote("Staymen.");
									return (byte) 20;
								} else {
									return handAnalyzer.lengthOf(declared, secondCode) >= 5 && BidCodec.isMajorSuit(secondCode)
											? BidCodec.bidAtLevel(3, secondCode) :
											handAnalyzer.lengthOf(declared, secondCode) >= 6 && BidCodec.isMinorSuit(secondCode)
													&& handAnalyzer.pointCount(declared) <= 6.0f
													? BidCodec.bidAtLevel(3, secondCode) :
													(byte) 34;
								}
							}
						}
					} else if (volume == 221 && declaredLevel == 24) {
						// At level 3 or lower the answer is always 99, whatever the hand.
						if (biddingLevel <= 3) {
							return (byte) 99;
						} else if (levels[BidCodec.indexOfSuit(declared)] == 2) {
							if (handAnalyzer.lengthOf(declared, secondCode) >= 6 &&
									handAnalyzer.holdsHonors(declared, secondCode,
											"AKQ", 2) && biddingLevel >= 10) {
								return BidCodec.bidAtLevel(4, secondCode);
							} else if (handAnalyzer.hasSingleSuit(declared)) {
								setNote("Stayman.");
								return (byte) 30;
							} else if (handAnalyzer.lengthOf(declared, (byte) 2) >= 5) {
								setNote("Red suit transfer.");
								return (byte) 31;
							} else if (handAnalyzer.lengthOf(declared, (byte) 3) >= 5) {
								setNote("Red suit transfer.");
								return (byte) 32;
							} else if (biddingLevel >= 4 && biddingLevel <= 10) {
								return (byte) 34;
							} else if (biddingLevel >= 11 && biddingLevel <= 12) {
								setNote("Baron.");
								return (byte) 33;
							} else if (biddingLevel >= 13 && biddingLevel <= 14) {
								return (byte) 64;
							} else if (biddingLevel >= 15 && biddingLevel <= 16) {
								setNote("Baron.");
								return (byte) 33;
							} else {
								return (byte) 74;
							}
						} else if (levels[BidCodec.indexOfSuit(declared)] == 1) {
							if (biddingLevel >= 17) {
								return (byte) 74;
							} else if (handAnalyzer.hasSuitOfLength(declared, 4)) {
								setNote("Stayman.");
								return (byte) 30;
							} else {
								// Tried in order: six-card major with 9 or more points, five-card
								// major, the shape in suit 1, then a ladder by level.
								return handAnalyzer.lengthOf(declared, secondCode) >= 6 && BidCodec.isMajorSuit(secondCode)
										&& handAnalyzer.pointCount(declared) >= 9.0F ? BidCodec.bidAtLevel(4, secondCode) :
										handAnalyzer.lengthOf(declared, secondCode) >= 5 && BidCodec.isMajorSuit(secondCode)
												? BidCodec.bidAtLevel(3, secondCode) :
												biddingLevel >= 7 && handAnalyzer.matchesShape(declared, (byte) 1, new int[]{5, 3})
														&& handAnalyzer.pointCount(declared) <= 8.0F
														? (byte) 31 :
														GameUtils.isInRange(biddingLevel, 11, 12) ? (byte) 44
																: GameUtils.isInRange(biddingLevel, 13, 14) ? (byte) 64
																: GameUtils.isInRange(biddingLevel, 15, 16) ? (byte) 54
																: (byte) 34;
							}
						}
					} else if (volume == 224) {
						if (biddingLevel <= 7) {
							if (handAnalyzer.lengthOf(declared, declaredSuit) >= 3
									&& handAnalyzer.countRank(declared, 'A') > 0) {
								return bidAt(0, declaredSuit);
							} else if (handAnalyzer.lengthOf(declared, declaredSuit) >= 4 &&
									(handAnalyzer.countRank(declared, 'K')
											== 2 || handAnalyzer.countRank(declared, 'K') == 1
											&& handAnalyzer.hasSolidSuit(declared))) {
								return bidAt(1, declaredSuit);
							}
							return (byte) 24;
						} else {
							code = handAnalyzer.suitAt(declared, 1);
							if (code != declaredSuit) {
								if (handAnalyzer.matchesShape(declared, code, new int[]{6, 9})) {
									return bidAt(1, code);
								} else if (handAnalyzer.matchesShape(declared, code, 5, 3, 6, 0)) {
									return bidAt(0, code);
								}
							}

							return handAnalyzer.lengthOf(declared, declaredSuit) >= 3
									? bidAt(0, code)
									: biddingLevel <= 11 && handAnalyzer.guardsSuit(declared, declaredSuit, false) ?
									(byte) 34
										: biddingLevel >= 12 ? bidAt(0, code)
											: (byte) 24;
						}
					}
				} else if (getScore(seat) == 510
						&& handAnalyzer.bidSuitOf(seat) == 14) {
					if (BidCodec.isMajorSuit(declaredSuit)) {
						if (handAnalyzer.lengthOf(declared, declaredSuit) >= 4) {
							if (GameUtils.isInRange(biddingLevel, 6, 10)
									&& handAnalyzer.matchesShape(declared, declaredSuit, 4, 2, 5)
									&& handAnalyzer.pointCount(declared) <= 7.0F) {
								return BidCodec.bidAtLevel(4, declaredSuit);
							}
							if (GameUtils.isInRange(biddingLevel, 6, 9)) {
								return BidCodec.bidAtLevel(2, declaredSuit);
							}
							if (biddingLevel >= 10) {
								return BidCodec.bidAtLevel(3, declaredSuit);
							}
						}
					}

					// At level 9, a 4-3-3-3 hand still goes to the length comparison. Below 9 the
					// result is 99.
					return biddingLevel >= 10 &&
							"4-3-3-3".equals(handAnalyzer.shapePattern(declared)) ? (byte) 24
							: biddingLevel >= 9
							? handAnalyzer.lengthOf(declared, secondCode) == handAnalyzer.lengthOf(declared, thirdCode)
							? handAnalyzer.lengthOf(declared, secondCode) >= 5 && handAnalyzer.lengthOf(declared, thirdCode) >= 5
							? bidAt(0, BidCodec.combinedSuit(secondCode, thirdCode))
							: bidAt(0, BidCodec.bestSuit((byte) 14, secondCode, thirdCode))
							: bidAt(0, secondCode)
							: (byte) 99;

				}
			}

			// Cannot hold when the 222 branch ran, since both test the same score. This branch
			// always returns.
			if (getScore(opening - 1) == 202) {
				if (handAnalyzer.lengthOf(currentCode, currentSuit) >= 3) {

					// Levels 6 to 10 with this shape and 7 points or fewer return the four-level
					// bid before the level ladder below.
					if (GameUtils.isInRange(biddingLevel, 6, 10)
							&& handAnalyzer.matchesShape(currentCode, currentSuit, 3, 2, 4, 2, 5)
							&& handAnalyzer.pointCount(currentCode) <= 7.0F) {
						return BidCodec.bidAtLevel(4, currentSuit);
					}
					if (GameUtils.isInRange(biddingLevel, 6, 9)) {
						return BidCodec.bidAtLevel(2, currentSuit);
					}
					if (biddingLevel >= 10) {
						return BidCodec.bidAtLevel(3, currentSuit);
					}
				}

				if (biddingLevel >= 9) {
					if (handAnalyzer.lengthOf(currentCode, secondCode) >= 5 &&
							handAnalyzer.lengthOf(currentCode, thirdCode) >= 5) {
						return bidAt(0, BidCodec.combinedSuit(secondCode, thirdCode));
					} else if (handAnalyzer.lengthOf(currentCode, secondCode) >= 6) {
						return bidAt(0, secondCode);
					}
				}

				if (biddingLevel >= 10) {
					return (byte) 97;
				} else {
					return (byte) 99;
				}
			}
		}
		// Reached only from the 510 branch, or when no volume branch matched.
		return -1;
	}

}
