package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class MahjongTest
{
	@Test
	void theDealerDiscardsTheNextSeatDrawsAndAfterNewGameTheNextHandIsDealt() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 7))
		{
			MahjongPanel panel = table.panel(MahjongPanel.class);
			// Game 1: alice (seat 0) deals and moves first, with 13 tiles and one drawn tile.
			TileHand hand = Ui.waitFor("the deal", () -> panel.phase == 1 ? panel.hands[0] : null);
			// A self-drawn win by alice, on turn: her Hu settles every seat this way, and the four sum to zero.
			assertEquals(panel.currentPlayer, panel.ownSeat);
			for (byte fans = 0; fans <= 10; fans++)
			{
				int sum = 0;
				for (byte seat = 0; seat < 4; seat++)
					sum += MahjongPanel.tileScore(fans, seat == panel.currentPlayer, true);
				assertEquals(0, sum, fans + " fans, self-drawn");
			}
			int slot = 0;
			while (hand.states[slot] > 1) // a flower set aside
				slot++;
			short tile = hand.tiles[slot];
			Ui.waitFor("the hand drawn", () -> panel.tiles[tile].bounds.width > 0);
			int tiles = hand.count;
			Ui.click(panel, panel.tiles[tile].bounds.x + 5, panel.tiles[tile].bounds.y + 5);
			Ui.waitFor("alice's discard", () -> panel.phase == 2 && panel.selectedTile == tile);
			assertEquals(tiles - 1, hand.count);
			// The three others pass; the server sends one outcome: the next seat, dave (3), draws.
			for (byte seat = 1; seat < 4; seat++)
				table.peers.get(seat - 1).send(PacketFactory.build(seat, (byte) 1, (byte) 1, (short) 0, (short) 0, (short) 0, (short) 0));
			Ui.waitFor("dave's turn", () -> panel.phase == 1 && panel.ownSeat == 3);
			assertEquals(1, panel.discardCount);
			assertEquals(-1, panel.selectedTile);
			// Bob's client tells the end of the hand without a winner, as the client that runs a table does at the end of
			// the wall. Every seat presses New Game, alice's with the next wind and dealer; the server deals the second hand.
			table.peers.get(0).send(PacketFactory.build((byte) -1, (byte) 0, (byte) 5, (short) 0, (short) 0, (short) 0, (short) 0));
			Ui.waitFor("the result", () -> panel.newGameOffered);
			for (byte seat = 1; seat < 4; seat++)
				table.peers.get(seat - 1).send(PacketFactory.build(seat, (byte) 2, (byte) 21, (short) -1, (short) -1, (short) -1, (short) -1));
			Ui.click(panel, 100, 275);
			Ui.waitFor("the second hand", () -> panel.phase == 1 && panel.discardCount == 0 && (Byte) Ui.read(panel, "turnState") == 2);
		}
	}
}
