package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class WetrisTest
{
	@Test
	void theOpponentsLockedPieceLandsOnItsFieldAndTheHighestFinalScoreWins() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 14))
		{
			GameBoardPanel panel = table.panel(GameBoardPanel.class);
			PlayerField alice = ((PlayerField[]) Ui.field(panel, "players"))[0];
			PlayerField bob = ((PlayerField[]) Ui.field(panel, "players"))[1];
			// Alice presses the left arrow in the room's input field: her falling piece steps left.
			int x = alice.activePiece.position.x;
			SwingUtilities.invokeAndWait(() -> table.room.inputField.dispatchEvent(new KeyEvent(table.room.inputField,
					KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
			assertEquals(x - 1, alice.activePiece.position.x);
			// Bob's client locks a flat piece (one row of four blocks) at column 3 of the bottom row, with a bonus of 5.
			table.peers.get(0).send(PacketFactory.build(29, (byte) 1, (byte) 1, (short) 1, new byte[] { 5 }, (short) 6,
					new int[] { 3, 0, 0x1111, 0, 0, 0 }));
			Ui.waitFor("bob's piece", () -> bob.cells[3][0] == 1 && bob.cells[6][0] == 1);
			assertEquals(0, bob.cells[7][0]);
			assertEquals(5, bob.score);
			// Each field's own client reports its final score (bob's report of dave's field is not his to give);
			// alice holds the down key until her field tops out, and the table is told the winner.
			table.peers.get(0).send(finalScore(3, 5000));
			int[] scores = { 0, 900, 100, 500 };
			for (int seat = 1; seat < 4; seat++)
				table.peers.get(seat - 1).send(finalScore(seat, scores[seat]));
			SwingUtilities.invokeAndWait(() -> table.room.inputField.dispatchEvent(new KeyEvent(table.room.inputField,
					KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
			Ui.waitFor("the winner", () -> table.room.chatPane.getText().contains("Winner: bob (alice " + alice.score
					+ ", bob 900, carol 100, dave 500)"));
		}
	}

	private static byte[] finalScore(int seat, int score)
	{
		return PacketFactory.build(29, (byte) 8, (byte) seat, (short) 0, new byte[0], (short) 1, new int[] { score });
	}
}
