package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class CrosswordTest
{
	@Test
	void alicePassesAndBobsWordLandsOnHerBoard() throws Exception
	{
		// Alice starts the table as a user does: Crossword in Select Game.
		try (TableHarness table = new TableHarness((byte) 0, true))
		{
			CrosswordPanel panel = table.panel(CrosswordPanel.class);
			// Game 1: seat 0 (alice) moves first; her pass comes back from the server and hands the turn to bob.
			Ui.waitFor("alice's turn", () -> panel.btnPass.isEnabled());
			Ui.click(panel.btnPass);
			Ui.waitFor("bob's turn", () -> panel.ownSeat == 1);
			// Bob places the first two tiles of his rack at (7, 7) and (7, 8) and draws none.
			byte[] bobsRack = ((byte[][]) Ui.field(panel, "rackTiles"))[1];
			byte[] tiles = { bobsRack[0], bobsRack[1], -1, -1, -1, -1, -1 };
			byte[] none = new byte[7];
			Arrays.fill(none, (byte) -1);
			table.peers.get(0).send(PacketFactory.createMovePacket((byte) 2, (byte) 1, (byte) 1, 4, 3, tiles,
					new byte[] { 7, 7, 0, 0, 0, 0, 0 }, new byte[] { 7, 8, 0, 0, 0, 0, 0 }, "**-----".toCharArray(), none));
			byte[][] cells = ((BoardPainter) Ui.field(panel, "board")).cellLetters;
			Ui.waitFor("bob's word", () -> cells[7][8] == tiles[1]);
			assertEquals(tiles[0], cells[7][7]);
			assertEquals(2, panel.ownSeat);
			assertEquals(4, panel.scoreStats[1][1]);
			assertEquals(List.of(), table.errors);
		}
	}
}
