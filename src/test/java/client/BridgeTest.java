package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import bridge.bidding.BidCodec;

class BridgeTest
{
	@Test
	void aliceBidsThroughTheBidPanelAndARobotBidsForALeavingPlayer() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 1))
		{
			GameType1Game panel = table.panel(GameType1Game.class);
			BidCodec auction = panel.bidState;
			// Board 1: North (alice, seat 0) deals and gets 13 different cards, face up.
			Ui.waitFor("the deal", () -> auction.deal.getDeckNo() == 1);
			Set<Byte> cards = new HashSet<>();
			for (byte card : auction.hands[0])
				if (card >= 0 && card < 52)
					cards.add(card);
			assertEquals(13, cards.size());
			assertTrue(((boolean[]) Ui.field(panel, "handRevealed"))[0]);
			// 1NT: level 1, then the notrump label.
			Rectangle[] levels = (Rectangle[]) Ui.field(panel.bidPanel, "bidRects");
			Rectangle[] strains = (Rectangle[]) Ui.field(panel.bidPanel, "bidLabelRects");
			Ui.click(panel, (int) levels[0].getCenterX(), (int) levels[0].getCenterY());
			Ui.click(panel, (int) strains[4].getCenterX(), (int) strains[4].getCenterY());
			Ui.waitFor("alice's bid back from the server", () -> panel.ownSeat == 1);
			assertEquals(0, auction.lastIndex());
			assertEquals(14, auction.bidAt(0));
			// Bob (East) leaves: alice's client, the lowest seat, gives his seat to a robot, which bids.
			table.peers.get(0).send(PacketFactory.seatRequest(0, (byte) -1, (byte) 1, (byte) 1));
			Ui.waitFor("the robot's bid back from the server", () -> panel.ownSeat == 2);
			assertEquals(1, auction.lastIndex());
			assertTrue(auction.isLegalAt(auction.bidAt(1), 0), "robot call " + auction.bidAt(1));
		}
	}
}
