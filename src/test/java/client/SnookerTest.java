package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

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
		}
	}
}
