package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class GomokuTest
{
	@Test
	void aClickPlacesAStoneAndTheOpponentsStoneComesBack() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 6))
		{
			GomokuPanel panel = table.panel(GomokuPanel.class);
			byte[] cells = ((CellGrid) Ui.field(panel, "board")).cells;
			Point[][] points = (Point[][]) Ui.field(panel, "gridPoints");
			// Game 1: seat 0 (alice) moves first; the stone is placed when the server hands the move back.
			Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "awaitingMove"));
			Ui.click(panel, points[7][7].x, points[7][7].y);
			Ui.waitFor("alice's stone", () -> cells[7 * 15 + 7] == 0);
			table.peers.get(0).send(PacketFactory.createMove((byte) 1, (byte) 1, (byte) 0, (short) (7 * 15 + 8), 0, (byte) -1));
			Ui.waitFor("bob's stone", () -> cells[7 * 15 + 8] == 1);
			assertEquals(true, Ui.field(panel, "awaitingMove"));
			// Both stones are drawn (a point beside the grid lines): black for alice, white for bob.
			Ui.waitFor("alice's stone drawn", () -> Ui.pixel(panel, points[7][7].x + 4, points[7][7].y + 4) == 0);
			Ui.waitFor("bob's stone drawn", () -> Ui.pixel(panel, points[8][7].x + 4, points[8][7].y + 4) == 0xffffff);
			// After alice's next stone, bob's makes five, as his client sends it (move type 0); with the win counted his
			// client asks for the next game (kind 1, game 2): the server starts it, and bob moves first.
			Ui.click(panel, points[6][7].x, points[6][7].y);
			Ui.waitFor("alice's second stone", () -> cells[7 * 15 + 6] == 0);
			table.peers.get(0).send(PacketFactory.createMove((byte) 1, (byte) 1, (byte) 0, (short) (7 * 15 + 9), 0, (byte) 0));
			Ui.waitFor("bob's win", () -> ((byte[]) Ui.read(panel, "scores"))[1] == 1);
			table.peers.get(0).send(PacketFactory.createMove((byte) 2, (byte) 1, (byte) 1, (short) 0, 0, (byte) 0));
			Ui.waitFor("game 2", () -> panel.seatIndex == 2 && cells[7 * 15 + 7] == -1);
			assertEquals(false, Ui.field(panel, "awaitingMove"));
			assertEquals(List.of(), table.errors);
		}
	}
}
