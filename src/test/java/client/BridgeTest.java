package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;
import app.cards.CardImages;
import bridge.bidding.BidCodec;

class BridgeTest
{
	@Test
	void aliceBidsRobotsTakeTheLeaversSeatsAndTheBoardIsPlayedToItsEnd() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 1))
		{
			BridgeTablePanel panel = table.panel(BridgeTablePanel.class);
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
			// Carol and dave leave too; alice passes and plays her cards, the robots the rest.
			table.peers.get(1).send(PacketFactory.seatRequest(0, (byte) -1, (byte) 1, (byte) 2));
			table.peers.get(2).send(PacketFactory.seatRequest(0, (byte) -1, (byte) 1, (byte) 3));
			Rectangle pass = (Rectangle) Ui.field(panel.bidPanel, "passButton");
			Point[] rows = (Point[]) Ui.field(panel, "seatPositions");
			while (Ui.waitFor("alice's turn or the end of the board", () -> panel.status == 4 || panel.myTurn) && panel.status != 4)
			{
				if (panel.status == 0)
				{
					Ui.click(panel, (int) pass.getCenterX(), (int) pass.getCenterY());
					continue;
				}
				// the declarer plays dummy's cards from the top row, everyone else from the bottom row
				byte[] hand = auction.hands[panel.ownSeat];
				Point row = rows[panel.ownSeat == auction.dummy() ? 0 : 2];
				int index = 0;
				while (!auction.isPlayable(hand[index], panel.ownSeat))
					index++;
				for (int click = 0; click < 2; click++)
					Ui.click(panel, row.x + CardImages.getCardWidth() * index + 2, row.y + CardImages.cardHeight / 2);
			}
			// All 52 cards counted once: 13 tricks, each won by a seat and counted for its side.
			assertEquals(51, auction.playedCount());
			int declarerSide = 0;
			for (byte winner : auction.trickWinners)
				declarerSide += winner >= 0 && winner % 2 == auction.declarer() % 2 ? 1 : 0;
			assertEquals(13, auction.teamCounts[0] + auction.teamCounts[1]);
			assertEquals(declarerSide, auction.teamCounts[auction.declarer() % 2]);
			assertEquals(declarerSide, panel.tricksMade[panel.lastBoardIndex]);
			// The server deals the next board: East (a robot) deals.
			Ui.waitFor("board 2", () -> auction.deal.getDeckNo() == 2 && panel.status == 0);
		}
	}

	@Test
	void aBoardPassedOutByAllFourIsScoredAllPassAndAClaimBothDefendersAcceptClosesTheNext() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 1))
		{
			BridgeTablePanel panel = table.panel(BridgeTablePanel.class);
			Ui.waitFor("the deal", () -> panel.bidState.deal.getDeckNo() == 1);
			Rectangle pass = (Rectangle) Ui.field(panel.bidPanel, "passButton");
			Ui.click(panel, (int) pass.getCenterX(), (int) pass.getCenterY());
			Ui.waitFor("alice's pass back from the server", () -> panel.ownSeat == 1);
			// East, South and West pass as a client sends it: the last pass ends the auction, contract 99
			for (byte seat = 1; seat < 4; seat++)
			{
				table.peers.get(seat - 1).send(bridge(1, seat, new int[] { 0 }, 99, seat == 3 ? 1 : 0, -1, seat == 3 ? 99 : 0, 0));
				byte calls = seat;
				Ui.waitFor("the pass on alice's table", () -> panel.bidState.lastIndex() == calls);
			}
			Ui.waitFor("board 2", () -> panel.bidState.deal.getDeckNo() == 2 && panel.status == 0);
			// the score board's row of board 1 reads "All Pass"
			assertEquals(99, panel.bidCodes[panel.lastBoardIndex]);
			// Board 2: East (bob) deals and opens 1NT, South and West pass, alice passes: East declares.
			for (byte seat = 1; seat < 4; seat++)
			{
				table.peers.get(seat - 1).send(bridge(1, seat, new int[] { 0 }, seat == 1 ? 14 : 99, 0, 0, 0, 0));
				byte calls = (byte) (seat - 1);
				Ui.waitFor("the call on alice's table", () -> panel.bidState.lastIndex() == calls);
			}
			Ui.click(panel, (int) pass.getCenterX(), (int) pass.getCenterY());
			Ui.waitFor("the play", () -> panel.status == 1 && panel.bidState.declarer() == 1);
			// Bob claims all 13 tricks; alice accepts in her dialog, carol (South) with her client's reply.
			table.peers.get(0).send(bridge(3, 1, new int[] { 2, 77 }, 0, 13));
			Ui.click(Ui.waitFor("the claim", () -> Ui.dialogButton("Accept")));
			table.peers.get(1).send(bridge(4, 2, new int[] { 2, 77 }, 0, 13, 1));
			Ui.waitFor("the board closed by the claim", () -> panel.status == 4);
			assertEquals(13, panel.tricksMade[panel.lastBoardIndex]);
			Ui.waitFor("board 3", () -> panel.bidState.deal.getDeckNo() == 3 && panel.status == 0);
			assertTrue(table.errors.isEmpty(), table.errors.toString());
		}
	}

	/** A bridge packet (16) as a client builds it: the action, the seat, then the ints and the bytes. */
	static byte[] bridge(int action, int seat, int[] ints, int... bytes)
	{
		ParamBuffer block = new ParamBuffer();
		for (int value : ints)
			block.writeInt(value);
		for (int value : bytes)
			block.writeByte((byte) value);
		return PacketFactory.build(16, (byte) action, (byte) seat, block);
	}
}
