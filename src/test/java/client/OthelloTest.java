package client;

import java.awt.Point;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class OthelloTest
{
	@Test
	void aClickPlaysAMoveAndTheOpponentsMoveComesBack() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 2))
		{
			OthelloPanel panel = table.panel(OthelloPanel.class);
			byte[][] board = (byte[][]) Ui.field(panel, "board");
			Point[][] cells = (Point[][]) Ui.field(panel, "cellCenters");
			// Game 1: seat 0 (alice) plays black and moves first.
			Ui.click(panel, cells[2][3].x, cells[2][3].y);
			Ui.waitFor("alice's move", () -> board[2][3] == 0 && board[3][3] == 0);
			// Bob answers once the server has handed alice's move on: the turn passes to him.
			Ui.waitFor("alice's move back from the server", () -> (byte) Ui.read(panel, "currentPlayer2") == 1);
			table.peers.get(0).send(PacketFactory.createMove(2, (byte) 1, (byte) 2, (byte) 2, false, (byte) -1));
			// bob's disc, and alice's disc between it and bob's first one turned over
			Ui.waitFor("bob's move", () -> board[2][2] == 1 && board[3][3] == 1);
		}
	}
}
