package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.CodeTable;
import app.PacketFactory;

class CrosswordTest
{
	@Test
	void bobsWordLandsOnAlicesBoardHerWordsAreCheckedByTheServerAndTheNextGameFollows() throws Exception
	{
		// Alice starts the table as a user does: Crossword in Select Game.
		try (TableHarness table = new TableHarness((byte) 0, true))
		{
			CrosswordPanel panel = table.panel(CrosswordPanel.class);
			// Game 1: seat 0 (alice) moves first; her pass comes back from the server and hands the turn to bob.
			Ui.waitFor("alice's turn", () -> panel.btnPass.isEnabled());
			Ui.click(panel.btnPass);
			Ui.waitFor("bob's turn", () -> panel.ownSeat == 1);
			// Bob, carol and dave each lay their rack's letters (not a blank) in a row (7, 11 and 3) from (row, 7), and draw none.
			byte[][] racks = (byte[][]) Ui.field(panel, "rackTiles");
			byte[][] cells = ((BoardPainter) Ui.field(panel, "board")).cellLetters;
			byte[] none = new byte[7], bobsTiles = null;
			Arrays.fill(none, (byte) -1);
			for (byte seat = 1; seat < 4; seat++)
			{
				byte[] tiles = none.clone(), rows = new byte[7], cols = new byte[7];
				int n = 0;
				for (byte tile : racks[seat])
					if (CodeTable.symbols[tile] != '*')
					{
						rows[n] = (byte) ((3 + 4 * seat) % 12);
						cols[n] = (byte) (7 + n);
						tiles[n++] = tile;
					}
				bobsTiles = seat == 1 ? tiles : bobsTiles;
				byte next = (byte) ((seat + 1) % 4);
				table.peers.get(seat - 1).send(PacketFactory.createMovePacket(next, seat, (byte) 1, 4, 3, tiles, rows, cols,
						"*******".toCharArray(), none));
				Ui.waitFor("the move of seat " + seat, () -> panel.ownSeat == next);
			}
			assertEquals(bobsTiles[0], cells[7][7]);
			assertEquals(4, panel.scoreStats[1][1]);
			// One of alice's tiles above (row 2, 6, 10) or below (4, 8, 12) one of theirs makes two words of two letters:
			// one the stand-in's list has, one that neither that list nor her own dictionary has.
			List<String> list = Files.readAllLines(Path.of("stubs/dictionary.txt"));
			int slot = -1;
			int[] found = null, refused = null;
			while (found == null || refused == null)
			{
				found = refused = null;
				char mine = CodeTable.symbols[racks[0][++slot]];
				for (int r = 2; r <= 12 && mine != '*'; r += 2)
					for (int c = 7; c < 14; c++)
					{
						byte other = cells[r % 4 == 2 ? r + 1 : r - 1][c];
						if (other == -1)
							continue;
						String word = (r % 4 == 2 ? mine + "" + CodeTable.symbols[other] : CodeTable.symbols[other] + "" + mine).toLowerCase();
						if (list.contains(word))
							found = new int[] { r, c };
						else if (!DictionaryLoader.knownWords.containsKey(word))
							refused = new int[] { r, c };
					}
			}
			// She picks her tile, puts it at the refused word's cell and places it: the turn stays hers.
			Ui.click(panel, 93 + 45 * slot + 20, 315 + 20);
			Ui.click(panel, 100 + 21 * refused[0], 10 + 21 * refused[1]);
			Ui.click(panel.btnPlace);
			assertEquals((byte) 1, Ui.field(panel, "force_pass"));
			assertTrue(panel.btnPlace.isEnabled());
			// She takes it back to the found word's cell: the server's list has it, and her move goes out.
			Ui.click(panel, 100 + 21 * refused[0], 10 + 21 * refused[1]);
			Ui.click(panel, 100 + 21 * found[0], 10 + 21 * found[1]);
			Ui.click(panel.btnPlace);
			int[] cell = found;
			Ui.waitFor("alice's word", () -> cells[cell[0]][cell[1]] != -1 && panel.ownSeat == 1);
			// Bob's move without a next seat (his rack left empty) ends the game; the server starts the next, where bob moves first.
			table.peers.get(0).send(PacketFactory.createMovePacket((byte) -1, (byte) 1, (byte) 1, 0, 1, none, none, none,
					"*******".toCharArray(), none));
			Ui.waitFor("game 2", () -> panel.roundIndex == 2 && panel.ownSeat == 1 && cells[7][7] == -1);
			assertEquals(List.of(), table.errors);
		}
	}
}
