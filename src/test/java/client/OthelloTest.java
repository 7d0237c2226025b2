package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
			// His client reports that the game is over with it (as on a full board), bob the winner.
			table.peers.get(0).send(PacketFactory.createMove(2, (byte) 1, (byte) 2, (byte) 2, true, (byte) 1));
			// bob's disc, and alice's disc between it and bob's first one turned over
			Ui.waitFor("bob's move", () -> board[2][2] == 1 && board[3][3] == 1);
			Ui.waitFor("bob's win counted", () -> ((int[]) Ui.read(panel, "wins"))[1] == 1);
			// The server starts game 2: a new board, and bob (seat 1) plays black and moves first.
			Ui.waitFor("game 2", () -> (int) Ui.read(panel, "moveNumber") == 2 && board[2][2] == -1);
			assertEquals(1, panel.currentPlayer2);
		}
	}
}
