package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MahjongTest
{
	@Test
	void theDealerDiscardsATileFromTheDealtHand() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 7))
		{
			MahjongPanel panel = table.panel(MahjongPanel.class);
			// Game 1: alice (seat 0) deals and moves first, with 13 tiles and one drawn tile.
			TileHand hand = Ui.waitFor("the deal", () -> panel.phase == 1 ? panel.hands[0] : null);
			int slot = 0;
			while (hand.states[slot] > 1) // a flower set aside
				slot++;
			short tile = hand.tiles[slot];
			Ui.waitFor("the hand drawn", () -> panel.tiles[tile].bounds.width > 0);
			int tiles = hand.count;
			Ui.click(panel, panel.tiles[tile].bounds.x + 5, panel.tiles[tile].bounds.y + 5);
			Ui.waitFor("alice's discard", () -> panel.phase == 2 && panel.selectedTile == tile);
			assertEquals(tiles - 1, hand.count);
		}
	}
}
