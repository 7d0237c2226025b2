/*
 * Holds one deal: four hands of thirteen byte card codes, the dealer, the vulnerability, a deck
 * set and number, and a creation time. readFrom fills a record from a binary stream in a fixed
 * field order, and copyTo transfers every field into another record. rotateHands moves whole hands
 * between seats. toString prints the fields along with a compact hand string that formatHand
 * builds, starting with the dealer's hand.
 */
package bridge.bidding;

import app.Deck;
import app.GameUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Timestamp;

// POD class for storing deal data.

public final class DealRecord {

	// constants

	private static String[] DIRECTION_NAMES = {"NIL", "N-S", "E-W", "BOTH"};

	// fields


	private int deckSet;

	/**
	 * Together with deckSet, this is -1 until readFrom or copyTo sets it.
	 */
	private int deckNo;

	/**
	 * Indexed [seat][slot]; -1 marks an empty slot, and the constructor fills every slot with it.
	 */
	public byte[][] hands;


	public byte dealer;
	public byte vulnerability;

	private long createTime;

	// constructors

	public DealRecord() {
		this.deckSet = -1;
		this.deckNo = -1;
		this.hands = new byte[4][13];
		GameUtils.fillByteMatrix(this.hands, (byte)-1);
	}

	/**
	 * A null target is ignored. The hands are passed to GameUtils.copyByteMatrix instead of being
	 * reassigned, so the other record keeps its own arrays.
	 */
	public final void copyTo(final DealRecord other) {
		if (other == null)
			return;
		other.deckSet = this.deckSet;
		other.deckNo = this.deckNo;
		GameUtils.copyByteMatrix(this.hands, other.hands);
		other.dealer = this.dealer;
		other.vulnerability = this.vulnerability;
		other.createTime = this.createTime;
	}

	// methods

	public final byte getDealer() {
		return this.dealer;
	}

	public final int getDeckNo() {
		return this.deckNo;
	}

	public final int getDeckSet() {
		return this.deckSet;
	}

	public final byte getVulnerability() {
		return this.vulnerability;
	}

	/**
	 * Valid indexes are 0 to 3, so 2 gives "E-W"; anything negative or above 3 gives "N/A".
	 */
	public static String directionName(final byte dir) {
		if (dir >= 0 && dir < DIRECTION_NAMES.length)
			return DIRECTION_NAMES[dir];
		else
			return "N/A";
	}

	/**
	 * The stream order is dealer byte, vulnerability byte, deckSet int, deckNo int, then 52 card
	 * bytes, one seat at a time. createTime is not read and keeps its previous value.
	 */
	public final void readFrom(final DataInputStream input) throws IOException {
		this.dealer = input.readByte();
		this.vulnerability = input.readByte();
		this.deckSet = input.readInt();
		this.deckNo = input.readInt();
		for (int i = 0; i < this.hands.length; i ++)
			for (int j = 0; j < this.hands[i].length; j ++)
				this.hands[i][j] = input.readByte();
	}

	// moves each hand shift seats on, or back when reverse is set
	public final void rotateHands(final int shift, final boolean reverse) {
		// Each hand moves to seat (i ± shift + 4) % 4. With shift 1 forward, seat 0's hand goes to
		// seat 1 and seat 3's goes to seat 0. Adding 4 keeps the index non-negative for reverse
		// shifts up to 4.
		final byte[][] shiftedHands = new byte[4][];
		for (int i = 0; i < 4; i ++)
			shiftedHands[(i + (reverse ? -shift : shift) + 4) % 4] = this.hands[i];
		for (int i = 0; i < 4; i ++)
			this.hands[i] = shiftedHands[i];
	}

	private String formatHand() {
		final byte[][] allHands = this.hands;
		final byte dealer = this.dealer;
		// A dealer outside -1..3 gives the placeholder string instead of indexing SEAT_NAMES out
		// of range.
		if (allHands.length != 4 || dealer < -1 || dealer > 3)
			return "N:- - - -";
		final StringBuilder buf = new StringBuilder();
		buf.append((dealer == -1 ? "N" : BidCodec.SEAT_NAMES[dealer].substring(0, 1)) + ":");
		for (int i = 0; i < 4; i ++) {
			// Hands are listed clockwise from the dealer. A dealer of -1 lists them from seat 0
			// and labels the string "N".
			final int j = dealer == -1 ? i : (i + dealer) % 4;
			// The hand is sorted on a clone, so the stored card order is left unchanged.
			byte[] cards = allHands[j].clone();
			BidCodec.sortHand(cards, false);
			// Suits go from index 3 down to 0, separated by dots, so a void suit shows as an empty
			// field between two dots. Slots holding -1 are skipped.
			for (byte suit = 3; suit >= 0; suit --) {
				for (int k = 0; k < cards.length; k ++)
					if (cards[k] != -1 && BidCodec.suitIndexOf(cards[k]) == suit)
						buf.append(Character.toString(Deck.rankCharOf(cards[k])));
				if (suit > 0) buf.append(".");
			}
			if (i < 3)
				buf.append(" ");
		}
		return buf.toString();
	}

	@Override
	public final String toString() {
		// createTime is treated as epoch milliseconds and printed through java.sql.Timestamp.
		return new StringBuilder("deckset=").append(this.deckSet).append(";deck_no=").append(this.deckNo)
				.append(";dealer=").append(this.dealer).append(";vul=").append(this.vulnerability)
				.append(";hand=").append(formatHand()).append(";create_datetime=")
				.append(new Timestamp(this.createTime)).append(".").toString();
	}

}
