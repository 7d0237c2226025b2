package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChineseChessTest
{
	/** The screen position of a point (row * 9 + column) for red, who sees the board unturned. */
	private static void clickPoint(ChineseChessPanel panel, int point) throws Exception
	{
		Ui.click(panel, 34 + 42 * (point % 9), 36 + 42 * (point / 9));
	}

	@Test
	void aSoldierStepsButDoesNotJump() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 4))
		{
			ChineseChessPanel panel = table.panel(ChineseChessPanel.class);
			byte[] board = panel.board.key;
			// Game 1: seat 0 (alice) plays red and moves first. Her soldier on 54 may not go two points on.
			Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "inputEnabled"));
			clickPoint(panel, 54);
			clickPoint(panel, 36);
			assertEquals(ChineseChessPanel.SOLDIER, board[54]);
			assertEquals(0, board[36]);
			assertEquals(-1, Ui.field(panel, "selected"));
			// One point on is legal.
			clickPoint(panel, 54);
			clickPoint(panel, 45);
			assertEquals(ChineseChessPanel.SOLDIER, board[45]);
			assertEquals(0, board[54]);
			Ui.waitFor("alice's move handed back", () -> panel.ownSeat == 1);
		}
	}
}
