package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class GoTest
{
	@Test
	void theHostStartsAGameAndStonesArePlayed() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 24))
		{
			GoBoardPanel panel = table.panel(GoBoardPanel.class);
			// Alice (seat 0) is the host: Start Game with the options shown (black, 9 x 9, no handicap).
			Ui.waitFor("the game options", () -> panel.startButton.isShowing());
			Ui.click(panel.startButton);
			Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "myTurn"));
			assertEquals(9, panel.board.boardSize);
			Point point = panel.board.points[4][4];
			Ui.click(panel.board, point.x, point.y);
			Ui.waitFor("alice's move handed back", () -> panel.ownSeat == 1);
			assertEquals(0, panel.board.stones[4][4].colour);
			// Bob answers on 5,4 (index 4 * 9 + 5), with the seconds he took.
			table.peers.get(0).send(PacketFactory.build(42, (byte) 1, (byte) 1, (short) 0, new byte[0], (short) 2,
					new int[] { 4 * 9 + 5, 3 }, (short) 0, new String[0]));
			Ui.waitFor("bob's stone", () -> panel.board.stones[5][4] != null);
			assertEquals(1, panel.board.stones[5][4].colour);
			// Both stones are drawn (a point beside the grid lines): black for alice, white for bob.
			Point bobs = panel.board.points[5][4];
			Ui.waitFor("alice's stone drawn", () -> Ui.pixel(panel.board, point.x + 4, point.y + 4) == 0);
			Ui.waitFor("bob's stone drawn", () -> Ui.pixel(panel.board, bobs.x + 4, bobs.y + 4) == 0xffffff);
			assertEquals(List.of(), table.errors);
		}
	}
}
