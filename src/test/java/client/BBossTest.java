package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BBossTest
{
	@Test
	void aRollMovesAlicesToken() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 11))
		{
			GameType11Game panel = table.panel(GameType11Game.class);
			byte[] tokens = (byte[]) Ui.field(panel, "tokenPos");
			byte[] dice = (byte[]) Ui.field(panel, "diceValues");
			// Seat 0 (alice) moves first: she presses the roll button in the middle of the board.
			Ui.waitFor("alice's turn", () -> (Boolean) Ui.read(panel, "canAct"));
			Ui.click(panel, 175, 180);
			// The echoed roll walks her token one square at a time, two dice faces (0-5) plus two.
			Ui.waitFor("alice's token moved", () -> tokens[0] != 0 && tokens[0] == dice[0] + dice[1] + 2);
			assertEquals(0, tokens[1]);
		}
	}
}
