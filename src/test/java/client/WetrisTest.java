package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class WetrisTest
{
	@Test
	void theOpponentsLockedPieceLandsOnItsField() throws Exception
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
		}
	}
}
