package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class ArmyChessTest
{
	@Test
	void setupsStartPlayAndBothMovesAreApplied() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 13))
		{
			ArmySetupBoard panel = table.panel(ArmySetupBoard.class);
			byte[] locations = panel.pieceLocations;
			byte[] squares = (byte[]) Ui.field(panel, "squarePiece");
			byte[] ranks = (byte[]) Ui.field(panel, "pieceRank");
			Point[] points = (Point[]) Ui.field(panel, "squarePoints");
			// Alice presses Automatic Setup, then End Setup; the echo of her layout leaves her waiting for bob's.
			Ui.click(panel, 300, 240);
			Ui.click(panel, 380, 170);
			Ui.waitFor("alice's layout echoed", () -> (byte) Ui.read(panel, "phase") == 2);
			// Bob's layout as his client sends it: his 25 squares (30 to 59 but the camps), the flag on 58.
			byte[] layout = new byte[25];
			layout[0] = 58;
			for (int piece = 1, square = 30; piece < 25; square++)
				if (square != 36 && square != 38 && square != 42 && square != 46 && square != 48 && square != 58)
					layout[piece++] = (byte) square;
			table.peers.get(0).send(PacketFactory.build(28, (byte) 2, (byte) 1, (short) 25, layout, (short) 0, new int[0]));
			Ui.waitFor("play", () -> (byte) Ui.read(panel, "phase") == 3);
			assertEquals(58, locations[25]);
			// Alice, who moves first, drags a piece that can move (not the flag, not a mine) to an empty square.
			byte[][] adjacency = (byte[][]) Ui.field(panel, "adjacency");
			int from = -1, to = -1;
			for (int s = 0; s < 30; s++)
				for (byte c : adjacency[s])
					if (from == -1 && squares[s] != -1 && ranks[squares[s]] > 0 && ranks[squares[s]] < 11 && squares[c] == -1)
					{
						from = s;
						to = c;
					}
			byte piece = squares[from];
			Ui.drag(panel, points[from].x, points[from].y, points[to].x, points[to].y);
			int target = to;
			Ui.waitFor("alice's move", () -> locations[piece] == target && panel.ownSeat == 1);
			// Bob's piece on 35 (piece 25 + 6) takes alice's flag (piece 0), as his client sends the move: bob wins,
			// and alice's client, the one that reports the result, tells the server, which starts game 2.
			byte flag = locations[0];
			table.peers.get(0).send(PacketFactory.build(28, (byte) 3, (byte) 1, (short) 2, new byte[] { 31, flag }, (short) 0, new int[0]));
			Ui.waitFor("bob's win", () -> locations[0] >= 70 && (byte) Ui.read(panel, "pendingTurn") == 1);
			Ui.waitFor("game 2: the setup again", () -> (byte) Ui.read(panel, "phase") == 1 && (byte) Ui.read(panel, "pendingTurn") == -1);
		}
	}
}
