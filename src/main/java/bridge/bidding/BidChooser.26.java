package bridge.bidding;

import app.GameUtils;

public class BidChooser extends BidEvaluator {

	// Replays the calls up to start on a fresh client and checks that it scores 814 at the codec's position.
	private boolean matchesCode814(byte start) {
	    // Only starts from -1 through 51 are accepted; anything else returns false before the
	    // codec is touched.
	    if (start < -1 || start > 51) return false;
	
	    // advance() is repeated until position() is no greater than start.
	    BidCodec bidCodec = this.handAnalyzer.getCodec();
	    while (bidCodec.position() > start) bidCodec.advance();
		
		// Without call 44 at this point the replay is abandoned and nothing is consumed.
		if (!bidCodec.hasCall((byte) 44)) {
			return false;
		}
		bidCodec.consume((byte) 44);
		
		// The call read right after 44 becomes the seat of the replay client, so consume must come
		// first.
		byte seatValue = bidCodec.nextCall();
		ClientBase client = new ClientBase(seatValue);
		client.handAnalyzer = bidCodec;
		client.setBounds(this.seatCard((byte) 0), this.seatCard((byte) 1));
		client.reset();
		client.update();
		// The seat is assigned only after reset() and update(), so the replay scores with
		// seatValue.
		client.seat = seatValue;
		client.scanErrors();
		if (client.getScore(bidCodec.position()) != 814) {
			return false;
		}
		return true;
	}

	/**
	 * True only when the card at index is 40 and the score two places earlier is one of
	 * scoreCodes.
	 */
	private boolean isInList(byte index) {
		byte code = this.handAnalyzer.cardAt(index);
		int score = this.getScore(index - 2);
		if (code != 40) return false;
		return GameUtils.contains(score, scoreCodes);
	}

	// Same replay as matchesCode814, for call 40 and score 820.
	private boolean matchesCode820(byte start) {
		if (start < -1 || start > 51) return false;

		BidCodec bidCodec = this.handAnalyzer.getCodec();
		while (bidCodec.position() > start) bidCodec.advance();
		
		if (!bidCodec.hasCall((byte) 40)) {
			return false;
		}
		bidCodec.consume((byte) 40);
		
		byte seatValue = bidCodec.nextCall();
		ClientBase client = new ClientBase(seatValue);
		client.handAnalyzer = bidCodec;
		client.setBounds(this.seatCard((byte) 0), this.seatCard((byte) 1));
		client.reset();
		client.update();
		client.seat = seatValue;
		client.scanErrors();
		if (client.getScore(bidCodec.position()) != 820) {
			return false;
		}
		return true;
	}

	// Looks back in steps of four for an earlier card of the same suit that passes isStopper.
	private boolean hasMatchingEarlierCard(byte start) {
		if (start < -1 || start > this.handAnalyzer.position()) return false;
		if (BidCodec.isEmptyCall(this.handAnalyzer.cardAt(start))) return false;
		if (matchPattern3(start)) return false;
		
		int rankIndex = -1;
		// Starts four back and steps by four while i is not negative; from start 13 it checks 9, 5
		// and 1.
		byte i = (byte) (start - 4);
		while (i >= 0) {
			rankIndex = getScore(i);
			byte card = this.handAnalyzer.cardAt(i);
			if (isStopper(rankIndex, card) && BidCodec.getSuit(this.handAnalyzer.cardAt(start)) == BidCodec.getSuit(this.handAnalyzer.cardAt(i))) return true;
			i = (byte) (i - 4);
		}
		return false;
	}

	// Picks a call from the rule of the previous call and the hand; -1 when no case applies.
	private byte chooseAction(byte index) {
		byte seatPosition = this.handAnalyzer.indexOf(index);
		byte i;
		// The rule read here is kept in i and tested by every branch below.
		if ((i = this.handAnalyzer.ruleAt(index - 1)) == 97) {
			byte longestSuit = this.handAnalyzer.suitOf(seatPosition);
			// The longest suit qualifies with {5,1}; the second suit needs {6,1}.
			if (this.handAnalyzer.isSuitAtLeast(seatPosition, longestSuit, new int[]{5,1})) return suitCall(0, longestSuit);
			byte secondSuit = this.handAnalyzer.secondSuit(seatPosition);
			if (this.handAnalyzer.isSuitAtLeast(seatPosition, secondSuit, new int[]{6,1})) return suitCall(0, secondSuit);
		} else if (i == 20) {
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 0) >= 6 && this.handAnalyzer.hasSuitIn(seatPosition, (byte) 0, BidCodec.SUIT_ORDER, 3)) {
				return 99;
			}
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 2) >= 5 && this.handAnalyzer.hasSuitIn(seatPosition, (byte) 2, BidCodec.SUIT_ORDER, 3) && biddingLevel >= 8) {
				return 22;
			} 
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 3) >= 5 && this.handAnalyzer.hasSuitIn(seatPosition, (byte) 3, BidCodec.SUIT_ORDER, 3) && biddingLevel >= 8) {
				return 23;
			} 
			if (this.handAnalyzer.hasStrength(seatPosition, false) && biddingLevel >= 11) {
				return 24;
			}
			// This note is set only when rule 20 finds no other case.
			setNote("Waiting.");
			return 21;
		} else if (i == 21) {
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 2) >= 4 && this.handAnalyzer.hasSuitIn(seatPosition, (byte) 2, "AKQJ", 2) && biddingLevel >= 10) {
				return 32;
			} 
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 3) >= 4 && this.handAnalyzer.hasSuitIn(seatPosition, (byte) 3, "AKQJ", 2) && biddingLevel >= 10) {
				return 33;
			} 
			// Needs seven cards in suit 0 and at most two in each of suits 2 and 3.
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 0) >= 7 && this.handAnalyzer.hasSuitIn(seatPosition, (byte) 3, "AKQJ", 3) && 
				(this.handAnalyzer.countSuit(seatPosition, (byte) 2) <= 2 & this.handAnalyzer.countSuit(seatPosition, (byte) 3) <= 2)) {
				return 30;
			} 
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 1) >= 6 && this.handAnalyzer.hasSuitIn(seatPosition, (byte) 1, BidCodec.SUIT_ORDER, 3)) {
				return 99;
			}
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 0) >= 6 && this.handAnalyzer.countSuit(seatPosition, (byte) 1) >= 6) {
				return 24;
			}
			// Rule 21 always returns here when no earlier case matches.
			return BidCodec.encode(2, this.handAnalyzer.strengthOf(this.seat, (byte) 2, (byte) 3));
		} else if (i == 22) {
			// && binds tighter than ||, so either the first pair or the whole three-part test
			// suffices.
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 2) >= 3 && biddingLevel >= 10 ||
				this.handAnalyzer.countSuit(seatPosition, (byte) 0) >= 3 && this.handAnalyzer.countSuit(seatPosition, (byte) 1) >= 3 && this.handAnalyzer.suitCount(seatPosition, 'H') < 2) {
				return 24;
			} else if (this.handAnalyzer.isSuitAtLeast(seatPosition, (byte) 2, 3, 2, 4, 0) && biddingLevel >= 7) {
				return 32;
			} else if (this.handAnalyzer.countSuit(seatPosition, (byte) 3) >= 6) {
				return 23;
			}
		} else if (i == 23) {
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 3) >= 3 && biddingLevel >= 10 ||
				this.handAnalyzer.countSuit(seatPosition, (byte) 0) >= 3 && this.handAnalyzer.countSuit(seatPosition, (byte) 1) >= 3 && this.handAnalyzer.suitCount(seat, 'S') < 2) {
				return 24;
			} else if (this.handAnalyzer.isSuitAtLeast(seatPosition, (byte) 3, 3, 2, 4, 0) && biddingLevel >= 7) {
				return 33;
			} 
		} else if (i == 24) {
			// Equal lengths fall to rankSum, and a further tie gives 30.
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 0) > this.handAnalyzer.countSuit(seatPosition, (byte) 1)) return 30;
			if (this.handAnalyzer.countSuit(seatPosition, (byte) 0) < this.handAnalyzer.countSuit(seatPosition, (byte) 1)) return 31;
			if (this.handAnalyzer.rankSum(seatPosition, new byte[]{1}) > this.handAnalyzer.rankSum(seatPosition, new byte[]{0})) return 31;
			return 30;
		}
		// Rules 97, 22 and 23 can reach here, as can any other rule.
		return -1;
	}

}
