package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

public class BidChooser extends BidEvaluator {

	/**
	 * Stores an opcode for the call at bidIndex, then narrows that caller's hand: point ranges
	 * through setRange and per-strain length bounds through setBounds. Throughout, -1 leaves that
	 * end of a range or bound open. An index outside scores is ignored, with no state touched.
	 */
	private void applyOpcode(int bidIndex, int opcode) {
		if (bidIndex < 0) return;
		if (bidIndex >= scores.length) return;

		// Alerts are cleared before recordAlerts, so a second opcode applied to the same index
		// replaces the earlier alerts instead of adding to them.
		alerts.get(bidIndex).clear();

		scores[bidIndex] = opcode;

		recordPoints(bidIndex);
		recordAlerts(bidIndex);

		// The (byte) cast means indexes above 127 wrap to negative values before they reach the
		// analyzer.
		byte partnerCall = analyzer.callAt((byte) bidIndex);

		byte callSuit = analyzer.callAt((byte) bidIndex);
		byte callSide = BidCodec.suitOf(callSuit);
		byte bidCode = analyzer.bidCodeAt(bidIndex);
		byte callStrain = BidCodec.strainOf(bidCode);
		byte prevBidCode = analyzer.bidCodeAt(bidIndex - 2);
		byte prevCallStrain = BidCodec.strainOf(prevBidCode);
		int prevOpcode = 0;
		int prevOpcode2 = 0;

		if (opcode == 101 && levels[BidCodec.toIndex(callSuit)] == 3) {
			setRange(callSuit, -1, 10);
		}

		// opcode-specific constraints; a break skips the trailing checks of this block
		rules: {
			if (opcode == 315) {
				if (bidCode == 14) {
					if (!analyzer.isPassed(bidIndex - 1)) {
						if (prevBidCode == 10) {
							setBounds(callSuit, (byte) 0, -1, 4);
							setBounds(callSuit, (byte) 1, -1, 3);
							setBounds(callSuit, (byte) 2, -1, 3);
							setBounds(callSuit, (byte) 3, -1, 3);
						} else {
							setBounds(callSuit, (byte) 1, -1, 4);
							setBounds(callSuit, (byte) 2, -1, 3);
							setBounds(callSuit, (byte) 3, -1, 3);
						}
					} else {
						byte prevCallStrain2 = BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 1));
						if (analyzer.bidCodeAt(bidIndex - 2) == 10) {
							setBounds(callSuit, (byte) 0, prevCallStrain2 == 0 ? 2 : -1, 4);
							setBounds(callSuit, (byte) 1, prevCallStrain2 == 1 ? 2 : -1, 3);
							setBounds(callSuit, (byte) 2, prevCallStrain2 == 2 ? 2 : -1, 3);
							setBounds(callSuit, (byte) 3, prevCallStrain2 == 3 ? 2 : -1, 3);
						} else {
							setBounds(callSuit, (byte) 1, prevCallStrain2 == 1 ? 2 : -1, 4);
							setBounds(callSuit, (byte) 2, prevCallStrain2 == 2 ? 2 : -1, 3);
							setBounds(callSuit, (byte) 3, prevCallStrain2 == 3 ? 2 : -1, 3);
						}
					}
				} else if (bidCode == 24) {
					setBounds(callSuit, (byte) 0, 2, 5);
					setBounds(callSuit, (byte) 1, 2, 5);
					setBounds(callSuit, (byte) 2, 2, 3);
					setBounds(callSuit, (byte) 3, 2, 3);
				} else if (bidCode == 34) {
					setBounds(callSuit, (byte) 0, 2, 5);
					setBounds(callSuit, (byte) 1, 2, 5);
					setBounds(callSuit, (byte) 2, 2, 3);
					setBounds(callSuit, (byte) 3, 2, 3);
				}
			} else if (opcode == 321) {
				if (bidCode == 14) {
					if (!analyzer.isPassed(bidIndex - 1)) {
						if (prevBidCode == 12) {
							setBounds(callSuit, (byte) 2, -1, 2);
							setBounds(callSuit, (byte) 3, -1, 3);
						} else {
							setBounds(callSuit, (byte) 2, -1, 3);
							setBounds(callSuit, (byte) 3, -1, 2);
						}
					} else {
						byte prevCallStrain2 = BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 1));
						if (analyzer.bidCodeAt(bidIndex - 2) == 12) {
							setBounds(callSuit, (byte) 2, prevCallStrain2 == 2 ? 2 : -1, 2);
							setBounds(callSuit, (byte) 3, prevCallStrain2 == 3 ? 2 : -1, 3);
						} else {
							setBounds(callSuit, (byte) 2, prevCallStrain2 == 2 ? 2 : -1, 3);
							setBounds(callSuit, (byte) 3, prevCallStrain2 == 3 ? 2 : -1, 2);
						}
					}
				} else if (bidCode == 34) {
					if (prevBidCode == 12) {
						setBounds(callSuit, (byte) 0, 2, 5);
						setBounds(callSuit, (byte) 1, 2, 5);
						setBounds(callSuit, (byte) 2, 2, 3);
						setBounds(callSuit, (byte) 3, 2, 3);
					} else {
						setBounds(callSuit, (byte) 0, 2, 5);
						setBounds(callSuit, (byte) 1, 2, 5);
						setBounds(callSuit, (byte) 2, 2, 3);
						setBounds(callSuit, (byte) 3, 2, 3);
					}
				}
			} else if (opcode == 3301) {
				setBounds(callSuit, BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 2)), -1, 3);
			} else if (opcode == 415) {
				// Leaving here skips both the per-opcode bounds and the two shared checks at the
				// end of the block.
				if (!BidCodec.isCallable(prevBidCode)) break rules;
				if (!analyzer.isPassed(bidIndex - 1)) {
					if (compareSuits(analyzer.bidCodeAt(bidIndex - 2), bidCode) == 0) {
						setRange(callSuit, 19, 21);
					} else if (compareSuits(analyzer.bidCodeAt(bidIndex - 2), bidCode) == 1) {
						setRange(callSuit, 21, 22);
					}
				} else {
					if (compareSuits(analyzer.bidCodeAt(bidIndex - 1), bidCode) == 0) {
						setRange(callSuit, 19, 21);
					} else if (compareSuits(analyzer.bidCodeAt(bidIndex - 1), bidCode) == 1) {
						setRange(callSuit, 21, 22);
					}
				}
			} else if (opcode == 617) {
				if (BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 2)) == 2) {
					setBounds(callSuit, (byte) 2, -1, 2);
				} else if (BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 2)) == 3) {
					setBounds(callSuit, (byte) 3, -1, 2);
				}
			} else if (opcode == 608) {
				if (BidCodec.isNonTrump(BidCodec.strainOf(analyzer.bidCodeAt(bidIndex)))) {
					if (BidCodec.isSuit(BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 2)))) {
						setBounds(callSuit, BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 2)), -1, 3);
					}
				}
			} else if (opcode == 606) {
				if (bidCode == 20) {
					if (analyzer.bidCodeAt(bidIndex - 4) == 11) {
						setBounds(callSuit, (byte) 1, 4, -1);
					}
				}
			} else if (opcode == 607) {
				if (BidCodec.isSuit(prevCallStrain)) {
					setBounds(callSuit, prevCallStrain, -1, 3);
				}
				if (bidCode == 24) {
					if (prevBidCode == 22) {
						if (analyzer.bidCodeAt(bidIndex - 4) == 13) {
							setBounds(callSuit, (byte) 2, -1, 2);
							setBounds(callSuit, (byte) 3, -1, 5);
						}
					}
				}
				if (bidCode == 14) {
					if (prevBidCode == 12) {
						setBounds(callSuit, (byte) 3, -1, 3);
					}
					if (prevBidCode == 11) {
						setBounds(callSuit, (byte) 2, -1, 3);
						setBounds(callSuit, (byte) 3, -1, 3);
					}
				}
			} else if (opcode == 621) {
				setBounds(callSuit, BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 4)), 6, -1);
			} else if (opcode == 626) {
				if (BidCodec.isSuit(prevCallStrain)) {
					setBounds(callSuit, prevCallStrain, -1, 2);
				}
			} else if (opcode == 2629) {
				setBounds(callSuit, BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 4)), -1, 5);
			} else if (opcode == 10104) {
				if (analyzer.matchesPair(bidIndex - 1, (byte) 11, (byte) 10)) {
					byte s = analyzer.suitAt(bidIndex);
					setBounds(callSuit, s, 4, -1);
					setBounds(callSuit, BidCodec.partnerOf(s), -1, 3);
				}
			} else if (opcode == 10105) {
				if (BidCodec.isSuit(prevCallStrain)) {
					if (holdingLength(callSide, prevCallStrain) >= 5) {
						setBounds(callSuit, prevCallStrain, -1, 2);
					}
				}
			} else if (opcode == 10112) {
				if (holdingLength(BidCodec.suitOf(callSuit), prevCallStrain) >= 5) {
					setBounds(callSuit, prevCallStrain, 3, -1);
				} else if (holdingLength(BidCodec.suitOf(callSuit), prevCallStrain) >= 4) {
					setBounds(callSuit, prevCallStrain, 4, -1);
				} else if (holdingLength(BidCodec.suitOf(callSuit), prevCallStrain) >= 2) {
					setBounds(callSuit, prevCallStrain, 5, -1);
				}

				if (analyzer.hasNote(callSuit)) {
					setRange(callSuit, 11, -1);
				}
			} else if (opcode == 10114) {
				// The range floor is 25 minus minLevel. A minLevel of 12 gives at least 13.
				setRange(callSuit, 25 - minLevel(BidCodec.suitOf(callSuit)), -1);
			} else if (opcode == 702) {
				setBounds(callSuit, prevCallStrain, -1, 3);
				byte earlierSuit;
				if (BidCodec.isSuit(earlierSuit = analyzer.suitAt(bidIndex - 6))
						&& holdingLength(BidCodec.suitOf(callSuit), earlierSuit) >= 5) {
					setBounds(callSuit, earlierSuit, -1, 1);
					setBounds(callSuit, callStrain, 6, -1);
				}
			} else if (opcode == 10224) {
				if (BidCodec.isSuit(prevCallStrain)) {
					// The cap is 8 minus the caller's holding minus 1. A holding of 5 gives a cap
					// of 2. A holding of 7 or more would make the cap zero or negative, so the end
					// is left open with -1 instead.
					setBounds(callSuit, prevCallStrain, -1, 8 - holdingLength(callSide, prevCallStrain) - 1 >= 0 ? 8 - holdingLength(callSide, prevCallStrain) - 1 : -1);
				}
			} else if (opcode == 703) {
				if (analyzer.bidsMatch(bidIndex - 2, bidIndex)) {
					setBounds(callSuit, callStrain, 4, -1);
				} else if (analyzer.bidsMatch(bidIndex - 6, bidIndex)) {
					if (BidCodec.isSuit(callStrain)) {
						setBounds(callSuit, callStrain, 2, -1);
					} else if (GameUtils.isBetween(holdingLength(BidCodec.suitOf(callSuit), callStrain), 2, 7)) {
						// This sets a minimum that tops the pair up to 7. A holding of 4 gives a
						// minimum of 3.
						setBounds(callSuit, callStrain, 7 - holdingLength(BidCodec.suitOf(callSuit), callStrain), -1);
					} else {
						setBounds(callSuit, callStrain, 5, -1);
					}
				}
			} else if (opcode == 706) {
				if (callStrain == BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 6)) && BidCodec.isNonTrump(callStrain)) {
					setBounds(callSuit, callStrain, 4, -1);
				} else {
					// The minimum is 8 minus the holding, but never below 2. A holding of 5 gives
					// 3, and a holding of 7 gives 2.
					setBounds(callSuit, callStrain, Math.max(2, 8 - holdingLength(BidCodec.suitOf(callSuit), callStrain)), -1);
				}
			} else if (opcode == 725) {
				byte p3 = analyzer.suitAt(bidIndex - 4);
				setBounds(callSuit, p3, -1, 4);
			} else if (opcode == 712) {
				setBounds(callSuit, prevCallStrain, -1, 3);
			} else if (opcode == 713) {
				for (byte b : analyzer.bidsAt(bidIndex, (byte) 0).toArray(new Byte[0])) {
					setBounds(callSuit, b, 1, -1);
				}

				byte p5 = analyzer.suitAt(bidIndex - 2);
				if (BidCodec.isSuit(p5)) {
					setBounds(callSuit, p5, -1, 3);
				}

				byte p4 = analyzer.suitAt(bidIndex - 6);
				if (BidCodec.isSuit(p4)) {
					setBounds(callSuit, p4, -1, 2);
				}
			} else if (opcode == 721) {
				setBounds(callSuit, BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 2)), -1, 2);
			} else if (opcode == 1308) {
				if (bidCode == 22) {
					if (prevBidCode == 13) {
						setBounds(callSuit, (byte) 2, 5, -1);
					}
				}
			} else if (opcode == 1309) {
				setBounds(callSuit, prevCallStrain, -1, 3);
			} else if (opcode == 1305) {
				setBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 1304) {
				setBounds(callSuit, prevCallStrain, 4, -1);
			} else if (GameUtils.isOneOf(opcode, 1604, 1613, 1611, 1612) && bidCount(callSuit) == 2) {
				byte strain = BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 4));
				setBounds(callSuit, strain, 5, -1);
			} else if (opcode == 806) {
				if (prevBidCode == 22) {
					setBounds(callSuit, (byte) 2, -1, 3);
					setBounds(callSuit, (byte) 3, 4, -1);
				} else if (prevBidCode == 23) {
					setBounds(callSuit, (byte) 2, 4, -1);
					setBounds(callSuit, (byte) 3, -1, 3);
				}
			} else if (opcode == 809) {
				if (bidCode == 24) {
					setBounds(BidCodec.suitOf(callSuit), BidCodec.partnerOf(BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 2))), -1, 5);
				}
			} else if (opcode == 813) {
				setBounds(callSuit, prevCallStrain, -1, 5);
			} else if (codeAt(bidIndex - 2) == 813 && analyzer.matchesPair(bidIndex, (byte) 99, (byte) 99)) {
				setBounds(callSuit, analyzer.suitAt(bidIndex - 4), -1, 3);
			} else if (opcode == 863) {
				LinkedList<Byte> l3 = analyzer.bidsAt(bidIndex - 1, (byte) 0);
				// The list needs at least two entries. With fewer, get(1) throws
				// IndexOutOfBoundsException.
				setBounds(callSuit, l3.get(0), 5, -1);
				setBounds(callSuit, l3.get(1), 5, -1);
			} else if (GameUtils.containsInt(opcode, new int[]{1803, 1809})) {
				setBounds(callSuit, BidCodec.partnerOf(BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 2))), 4, -1);
			} else if (GameUtils.containsInt(opcode, new int[]{1805, 1807, 1810})) {
				if (BidCodec.isForcing(prevBidCode)) {
					setBounds(callSuit, prevCallStrain, -1, 3);
					setBounds(callSuit, BidCodec.partnerOf(prevCallStrain), 4, -1);
				}
			} else if (opcode == 1811) {
				setBounds(callSuit, prevCallStrain, 4, -1);
				markSeen(bidIndex);
			} else if (opcode == 1826) {
				setBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 1701) {
				if (BidCodec.isForcing(prevBidCode)) {
					setBounds(callSuit, prevCallStrain, -1, 2);
				}
			} else if (opcode == 1838) {
				setBounds(callSuit, prevCallStrain, -1, 5);
			} else if (opcode == 1840) {
				setBounds(callSuit, prevCallStrain, -1, 5);
			} else if (opcode == 751) {
				if (BidCodec.levelOf(bidCode) >= 3) {
					setRange(callSuit, 9, -1);
				}
			} else if (opcode == 2651) {
				setBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 2652 || opcode == 2653) {
				setBounds(callSuit, prevCallStrain, 2, 3);
			} else if (opcode == 2654) {
				setBounds(callSuit, prevCallStrain, 0, 1);
			} else if (opcode == 2663) {
				// Every strain from 3 down to 0 is bounded. The previous strain gets at least 4,
				// and each other strain gets 0 to 3.
				for (byte i = 3; i >= 0; i--) {
					if (i == prevCallStrain) {
						setBounds(callSuit, i, 4, -1);
					} else {
						setBounds(callSuit, i, 0, 3);
					}
				}
			} else if (opcode == 2666) {
				setBounds(callSuit, prevCallStrain, 2, -1);
			} else if (opcode == 3608) {
				// && binds tighter than ||. The test therefore reads as strain 1, or strain 0
				// after prevBidCode 13.
				if (callStrain == 1 || callStrain == 0 && prevBidCode == 13) {
					setBounds(callSuit, callStrain, 3, -1);
				}
				setBounds(callSuit, BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 4)), -1, 5);
			} else if (opcode == 2318) {
				setBounds(callSuit, prevCallStrain, -1, 3);
			} else if (opcode == 2316) {
				setBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 2317) {
				setBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 2319) {
				setBounds(callSuit, prevCallStrain, -1, 2);
			} else if (opcode == 2622) {
				setBounds(callSuit, prevCallStrain, -1, 3);
				setBounds(callSuit, BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 4)), -1, 5);
			} else if (opcode == 2804) {
				setBounds(callSuit, prevCallStrain, -1, 3);
				setBounds(callSuit, BidCodec.partnerOf(prevCallStrain), 4, 4);
			} else if (opcode == 510) {
				if (bidCode == 14 && analyzer.hasDouble((byte) (bidIndex - 1))) {
					setValue(callSuit, 12);
				}
			} else if (opcode == 531) {
				byte q1 = BidCodec.strainOf(analyzer.bidAt((byte) (bidIndex - 1)));
				// The strain of the preceding call gets 0 to 1. Every other strain gets 4 to 5 if
				// isSuit holds for it, otherwise 3 to 5.
				for (byte i = 0; i <= 3; i++) {
					if (i == q1) {
						setBounds(callSuit, i, 0, 1);
					} else {
						if (BidCodec.isSuit(i)) {
							setBounds(callSuit, i, 4, 5);
						} else {
							setBounds(callSuit, i, 3, 5);
						}
					}
				}
			} else if (opcode == 535) {
				byte lastStrain = BidCodec.strainOf(analyzer.bidAt((byte) (bidIndex - 1)));
				if (BidCodec.isSuit(lastStrain)) {
					setBounds(callSuit, BidCodec.partnerOf(lastStrain), 5, -1);
				} else {
					setBounds(callSuit, (byte) 3, 5, -1);
					setBounds(callSuit, (byte) 2, 5, -1);
				}
			} else if (opcode == 2813) {
				// Gaps of 6 and 5 give marks 3 and 2. A gap of 4 gives mark 1. Gaps 5 and 4 also
				// require at least 6, and gaps 3 and 2 (marks 2 and 1) cap at 5. A gap of 1 passes
				// the guard but changes nothing.
				int i = BidCodec.gapToCallerRaise(prevBidCode, bidCode);
				if (i > 0 && i <= 6 && BidCodec.isValidSuit(prevCallStrain)) {
					if (i == 6) {
						suitMarks[callSuit][prevCallStrain] = 3;
					} else if (i == 5) {
						suitMarks[callSuit][prevCallStrain] = 2;
						setBounds(callSuit, prevCallStrain, 6, -1);
					} else if (i == 4) {
						suitMarks[callSuit][prevCallStrain] = 1;
						setBounds(callSuit, prevCallStrain, 6, -1);
					} else if (i == 3) {
						suitMarks[callSuit][prevCallStrain] = 2;
						setBounds(callSuit, prevCallStrain, -1, 5);
					} else if (i == 2) {
						suitMarks[callSuit][prevCallStrain] = 1;
						setBounds(callSuit, prevCallStrain, -1, 5);
					}
				}
			} else if (opcode == 1729) {
				if (BidCodec.isSignoff(bidCode)) {
					setBounds(callSuit, callStrain, 3, -1);

					if (BidCodec.isSuit(analyzer.suitAt(bidIndex - 4))) {
						setBounds(callSuit, analyzer.suitAt(bidIndex - 4), 5, -1);
					}
				} else {
					setBounds(callSuit, callStrain, 4, -1);
				}
			} else if (opcode == 3631) {
				setBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 3712) {
				setBounds(callSuit, prevCallStrain, 4, -1);
			} else if (opcode == 3709) {
				setBounds(callSuit, BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 6)), -1, 2);
			} else if (opcode == 3710) {
				if (BidCodec.isSuit(prevCallStrain)) {
					setBounds(callSuit, prevCallStrain, 4, -1);
				} else {
					setBounds(callSuit, prevCallStrain, 5, -1);
				}
				setBounds(callSuit, BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 6)), -1, 2);
			} else if (opcode == 3712) {
				setBounds(callSuit, prevCallStrain, 4, -1);
			} else if (GameUtils.containsInt(opcode, new int[]{3751, 3736, 3751})) {
				setBounds(callSuit, analyzer.suitAt(bidIndex - 6), -1, 2);
			} else if (opcode == 558) {
				addBound(callSuit, analyzer.suitAt(bidIndex - 2), 1, -1);
			} else if (opcode == 1833) {
				// Only strains above the previous one are capped at 3. When prevCallStrain is 3 or
				// higher, the loop body never runs.
				for (byte i = (byte) (prevCallStrain + 1); i <= 3; i++) {
					setBounds(callSuit, i, -1, 3);
				}
			} else if (opcode == 3802) {
				byte v6 = analyzer.suitAt(bidIndex - 6);
				if (v6 == 2) {
					setBounds(callSuit, v6, -1, 2);
				} else if (v6 == 3) {
					setBounds(callSuit, v6, -1, 2);
					setBounds(callSuit, (byte) 2, -1, 3);
				}
			} else if (opcode == 3803) {
				byte v2 = analyzer.suitAt(bidIndex - 6);
				if (v2 == 3) {
					setBounds(callSuit, (byte) 2, -1, 3);
				}
			} else if (GameUtils.containsInt(opcode, new int[]{3805, 3806})) {
				setBounds(callSuit, analyzer.suitAt(bidIndex - 6), -1, 2);
			} else if (opcode == 3808) {
				setBounds(callSuit, (byte) 2, -1, 2);
			} else if (opcode == 841) {
				if (holdingLength(callSide, (byte) 2) >= 5) {
					setBounds(callSuit, (byte) 2, -1, 2);
				}
				if (holdingLength(callSide, (byte) 3) >= 5) {
					setBounds(callSuit, (byte) 3, -1, 2);
				}
			} else if (opcode == 564) {
				for (byte k : analyzer.bidsAt(bidIndex, (byte) 0).toArray(new Byte[0])) {
					setBounds(callSuit, k, 4, -1);
				}
				if (BidCodec.isValidSuit(prevCallStrain)) {
					setBounds(callSuit, prevCallStrain, -1, 2);
				}
			} else if (opcode == 902) {
				int q = minLevel(BidCodec.suitOf(callSuit));
				int maxq = maxLevel(BidCodec.suitOf(callSuit));
				// A negative minLevel or maxLevel leaves nothing to subtract from, so every range
				// below is skipped.
				if (q < 0 || maxq < 0) break rules;
				if (bidCode == 34) {
					// With q = 12 and maxq = 15, bidCode 34 gives a range of 13 to 17.
					setRange(callSuit, 25 - q, 32 - maxq);
				} else if (bidCode == 44) {
					setRange(callSuit, 33 - maxq, 32 - q);
				} else if (bidCode == 54) {
					setRange(callSuit, 33 - q, -1);
					setRange(callSuit, 37 - maxq, 36 - q);
				} else if (bidCode == 64) {
					setRange(callSuit, 33 - q, 36 - maxq);
				} else if (bidCode == 74) {
					setRange(callSuit, 37 - q, -1);
				}
			} else if (opcode == 400) {
				if (codeAt(bidIndex - 1) == 510) {
					if (analyzer.bidCodeAt(bidIndex - 1) == 14) {
						setRange(callSuit, 9, -1);
						if (codeAt(bidIndex - 2) == 202) {
							setBounds(callSuit, analyzer.suitAt(bidIndex - 2), -1, 2);
						}
					}
				}
			} else if (opcode == 402) {
				if (bidCode == 11) {
					setBounds(callSuit, (byte) 2, -1, 3);
					setBounds(callSuit, (byte) 3, -1, 3);
				}
				if (GameUtils.containsByte(bidCode, new byte[]{12, 13})
						&& analyzer.matchesTriple(bidIndex - 1, (byte) 99, (byte) 97, (byte) 10)) {
					setBounds(callSuit, callStrain, 4, -1);
				}
			} else if (opcode == 441) {
				byte p2 = analyzer.bidCodeAt(bidIndex - 2);
				byte p3 = analyzer.bidCodeAt(bidIndex - 1);
				if (BidCodec.levelOf(p3) == 1) {
					setRange(callSuit, 6, -1);
				} else if (BidCodec.levelOf(p3) == 2) {
					setRange(callSuit, 8, -1);
				} else if (BidCodec.levelOf(p3) == 3) {
					setRange(callSuit, 10, -1);
				}
				if (p2 == 10) {
					if (BidCodec.strainOf(p3) == 1) {
						setBounds(callSuit, (byte) 2, 4, -1);
						setBounds(callSuit, (byte) 3, 4, -1);
					} else if (BidCodec.strainOf(p3) == 2) {
						setBounds(callSuit, (byte) 3, 4, 4);
					} else if (BidCodec.strainOf(p3) == 3) {
						setBounds(callSuit, (byte) 2, 4, -1);
					}
				} else if (p2 == 11) {
					if (BidCodec.strainOf(p3) == 2) {
						setBounds(callSuit, (byte) 3, 4, 4);
					} else if (BidCodec.strainOf(p3) == 3) {
						setBounds(callSuit, (byte) 2, 4, -1);
					}
				}
			} else if (opcode == 442) {
				if (BidCodec.isSuitBid(bidCode) && holdingLength(BidCodec.suitOf(callSuit), callStrain) < 4) {
					for (byte k = 0; k <= 3; k++) {
						if (holdingLength(BidCodec.suitOf(callSuit), k) >= 4) {
							setBounds(callSuit, k, -1, 3);
						}
					}
				}
			} else if (opcode == 448) {
				byte s3 = BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 1));
				setRange(callSuit, 21 - minLevel(BidCodec.suitOf(callSuit)), -1);

				if (BidCodec.isSuit(s3)) {
					setBounds(callSuit, BidCodec.partnerOf(s3), 4, -1);
				} else {
					setBounds(callSuit, (byte) 3, 4, -1);
					setBounds(callSuit, (byte) 2, 4, -1);
				}
			} else if (codeAt(bidIndex - 2) == 448) {
				if (!analyzer.isPassed(bidIndex - 1)) {
					byte s4;
					if (BidCodec.isSuit(s4 = BidCodec.strainOf(analyzer.priorBidAt(bidIndex - 2)))) {
						if (!BidCodec.isSuit(callStrain)) {
							setBounds(callSuit, BidCodec.partnerOf(s4), -1, 3);
						}
					} else if (!BidCodec.isSuit(callStrain)) {
						setBounds(callSuit, (byte) 3, -1, 3);
						setBounds(callSuit, (byte) 2, -1, 3);
					}
				}
			} else if (opcode == 470) {
				LinkedList<Byte> l2 = analyzer.bidsAt(bidIndex, (byte) 0);
				for (byte k : l2.toArray(new Byte[0])) {
					setBounds(callSuit, k, 3, -1);
				}
			} else if (opcode == 490) {
				LinkedList<Byte> l = analyzer.bidsAt(bidIndex, (byte) 0);
				for (byte k = 0; k <= 3; k++) {
					if (l.contains(k)) {
						setBounds(callSuit, k, 3, -1);
					}

					if (isWeakFor(callSuit, k) && holdingLength(callSuit, k) <= 2) {
						setBounds(callSuit, k, -1, 2);
					}
				}
			} else if (opcode == 900) {
				if (holdingLength(BidCodec.suitOf(callSuit), BidCodec.strainOf(bidCode)) >= 4) {
					// The minimum is 8 minus the caller's levelCounts entry for the bid strain. An
					// entry of 5 gives at least 3.
					setBounds(callSuit, BidCodec.strainOf(bidCode), 8 - levelCounts[BidCodec.suitOf(callSuit)][BidCodec.strainOf(bidCode)], -1);
				}
				if (GameUtils.containsInt(codeAt(bidIndex - 2), new int[]{711})) {
					if (codeAt(bidIndex - 4) == 608) {
						if (codeAt(bidIndex - 6) == 306) {
							if (analyzer.bidCodeAt(bidIndex - 6) == 12) {
								addBound(callSuit, BidCodec.strainOf(bidCode), 3, -1);
							}
						}
					}
				}
				if (codeAt(bidIndex - 2) == 3602) {
					setRange(callSuit, 10, -1);
				}
			} else if (opcode == 907) {
				if (codeAt(bidIndex - 2) == 317) {
					byte s = BidCodec.strainOf(analyzer.bidCodeAt(bidIndex - 2));
					// The minimum of 3 applies only if the new bid leaves strain s and its code is
					// not 4.
					if (BidCodec.strainOf(bidCode) != s && bidCode != 4) {
						setBounds(callSuit, s, 3, -1);
					}
				}
				markSeen(bidIndex);
			} else if (opcode == 909) {
				if (!analyzer.isPassed(bidIndex - 1) && codeAt(bidIndex - 2) == 3602) {
					setRange(callSuit, 10, -1);
				}
			} else if (opcode == 100 && !analyzer.isPassed(bidIndex - 1)) {
				if (codeAt(bidIndex - 2) == 203) {
					if (prevBidCode == 24) {
						setRange(callSuit, 0, 4);
					}
				} else if (codeAt(bidIndex - 2) == 2202) {
					setRange(callSuit, 0, 7);
				} else if (codeAt(bidIndex - 2) == 2203) {
					setRange(callSuit, 0, 7);
				} else if (codeAt(bidIndex - 2) == 2204) {
					setRange(callSuit, 0, 9);
				} else if (codeAt(bidIndex - 2) == 2205) {
					setRange(callSuit, 0, 7);
				} else if (codeAt(bidIndex - 2) == 2206) {
					setBounds(callSuit, (byte) 1, 6, -1);
					setRange(callSuit, 0, 9);
				} else if (codeAt(bidIndex - 2) == 2208) {
					setRange(callSuit, 0, 3);
				} else if (codeAt(bidIndex - 2) == 3605) {
					setRange(callSuit, 5, 8);
					setBounds(callSuit, (byte) 2, 3, -1);
					setBounds(callSuit, (byte) 3, -1, 1);
				} else if (codeAt(bidIndex - 2) == 3608) {
					setRange(callSuit, 5, 8);
					setBounds(callSuit, BidCodec.strainOf(analyzer.priorBidAt(bidIndex - 4)), -1, 1);
					setBounds(callSuit, prevCallStrain, 4, -1);
				} else if (codeAt(bidIndex - 2) == 1802) {
					setRange(callSuit, -1, 10);
					if (BidCodec.isForcing(prevBidCode)) {
						setBounds(callSuit, prevCallStrain, 3, -1);
					}
					if (BidCodec.isSignoff(prevBidCode)) {
						setBounds(callSuit, prevCallStrain, 5, -1);
					}
				}
			}

			// These two checks run after every branch that did not break out of rules, whatever
			// the opcode.
			if (callStrain == 0 && holdingLength(callSuit, callStrain) >= 4
					&& analyzer.bidCodeAt(bidIndex - 4) == 11 && codeAt(bidIndex - 4) == 201) {
				setBounds(callSuit, (byte) 1, 4, -1);
			}
			if (codeAt(bidIndex - 2) == 423 && GameUtils.containsByte(analyzer.bidCodeAt(bidIndex), new byte[]{24, 34})) {
				setRange(callSuit, 13, -1);
			}
		}

		// Label loops stop at the first match, so each label is set at most once per call.
		for (int i = 0; i < singleCodeB.length; i++) {
			if (singleCodeB[i] == opcode) {
				setLabel(bidIndex, "CB", "");
				break;
			}
		}

		for (int i = 0; i < gameForcingCodes.length; i++) {
			if (gameForcingCodes[i] == opcode) {
				// The flag index is the caller modulo 2, so callers of equal parity share one
				// game-forcing flag. Stopped flags, by contrast, are indexed by the full caller
				// value.
				forcedFlags[partnerCall % 2] = true;
				setLabel(bidIndex, "GF", "");
				break;
			}
		}
		for (int i = 0; i < stoppedCodes.length; i++) {
			if (stoppedCodes[i] == opcode) {
				stoppedFlags[partnerCall] = true;
				setLabel(bidIndex, "SI", "");
				break;
			}
		}
		if (GameUtils.containsInt(opcode, bhCodes)) {
			setLabel(bidIndex, "BH", "");
		}
		if (GameUtils.containsInt(opcode, ubhCodes)) {
			setLabel(bidIndex, "UBH", "");
		}
		if (GameUtils.containsInt(opcode, dafCodes)) {
			setLabel(bidIndex, "DAF", "");
		}
		if (GameUtils.containsInt(opcode, singleCodeA)) {
			for (byte i = 0; i <= 3; i++) {
				if (BidCodec.isSuit(i)) {
					if (holdingLength(BidCodec.suitOf(partnerCall), i) >= 4) {
						// This caps the partner so that the pair holds at most 7 in each suit
						// where the caller has 4 or more. A holding of 5 leaves the partner at
						// most 2. The guard stops a holding above 7 from producing a negative cap.
						// The DTF label is set only when at least one suit qualifies.
						if (7 - holdingLength(BidCodec.suitOf(partnerCall), i) >= 0) {
							setBounds(partnerCall, i, -1, 7 - holdingLength(BidCodec.suitOf(partnerCall), i));
							setLabel(bidIndex, "DTF", "");
						}
					}
				}
			}
		}
		// Unlike the loop above, this loop does not check isSuit, and DTF is set even if no strain
		// reaches 4.
		if (GameUtils.containsInt(opcode, tripleCodesA)) {
			for (byte i = 0; i <= 3; i++) {
				if (holdingLength(BidCodec.suitOf(partnerCall), i) >= 4) {
					if (7 - holdingLength(BidCodec.suitOf(partnerCall), i) >= 0) {
						setBounds(partnerCall, i, -1, 7 - holdingLength(BidCodec.suitOf(partnerCall), i));
					}
				}
			}
			setLabel(bidIndex, "DTF", "");
		}
		if (GameUtils.containsInt(opcode, dspCodes)) {
			setLabel(bidIndex, "DSP", "");
		}
		if (GameUtils.containsInt(opcode, doubleCodesA)) {
			setLabel(bidIndex, "DS", "");
		}
		if (GameUtils.containsInt(opcode, soCodes)) {
			setLabel(bidIndex, "SO", "");
		}
		if (GameUtils.containsInt(opcode, ivCodes)) {
			setLabel(bidIndex, "IV", "");
		}
		if (GameUtils.containsInt(opcode, pbCodes)) {
			setLabel(bidIndex, "PB", "");
		}

		for (int i = 0; i < rangeCapCodes.length; i++) {
			if (rangeCapCodes[i] == opcode) {
				// The caller's range is capped at 24 minus maxLevel. A maxLevel of 15 gives at
				// most 9.
				setRange(partnerCall, -1, 24 - maxLevel(BidCodec.suitOf(partnerCall)));
				break;
			}
		}
	}
}
