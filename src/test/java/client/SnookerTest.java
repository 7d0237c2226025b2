package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class SnookerTest
{
	@Test
	void aGentleShotMovesTheWhiteAndPassesTheTurn() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 19))
		{
			GameBoard panel = table.panel(GameBoard.class);
			double[][] balls = panel.ballPos;
			Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "isMyTurn"));
			// Alice aims from the right of the white (at 93, 78 on the table, 133, 118 on the panel), sets a low power
			// on the bar and presses Shoot: the white rolls left and stops short of every ball.
			Ui.click(panel, 160, 118);
			Ui.click(panel, 75, 352);
			Ui.click(panel, 200, 320);
			Ui.waitFor("the white to roll", () -> balls[0][0] < 90);
			// When the balls stop her client sends the table; its echo scores the miss and hands the turn to bob.
			Ui.waitFor("bob's turn", () -> panel.ownSeat == 1);
			assertTrue(balls[0][0] < 90 && balls[0][0] > 60);
			assertEquals(78.0, balls[0][1], 0.5);
			assertEquals(-4, ((int[]) Ui.field(panel, "totals"))[0]);
			// Bob's client sends the table after his shot (cue velocity 0; his score and total; the 22 balls; the white
			// alone on the table, the 21 others potted): the frame is over, bob ahead. Alice's client, the one that
			// reports the result, tells the server, which starts game 2 with all the balls back.
			int[] table2 = new int[73];
			table2[5] = 75000;
			table2[6] = 78000;
			table2[49] = 1;
			table2[51] = 21;
			for (int ball = 1; ball <= 21; ball++)
				table2[51 + ball] = ball;
			table.peers.get(0).send(PacketFactory.build(34, (byte) 4, (byte) 1, (short) 3, new byte[] { 0, 2, 7 }, (short) 73, table2));
			Ui.waitFor("bob's win", () -> (byte) Ui.read(panel, "lastResult") == 1);
			Ui.waitFor("game 2", () -> (int) Ui.read(panel, "onTableCount") == 22 && (byte) Ui.read(panel, "lastResult") == -1);
		}
	}
}
