package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class AeroplaneChessTest
{
	@Test
	void aRollPlaysAliceBobsPlaneTakesOffAndAfterHisWinTheNextGameStarts() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 8))
		{
			BoardPanel panel = table.panel(BoardPanel.class);
			byte[][] pieces = (byte[][]) Ui.field(panel, "pieces");
			// Seat 0 (alice) rolls first; a roll that lets a plane leave base asks for a plane.
			Ui.click(panel, 170, 170);
			if (panel.phase == 2)
				Ui.click(panel, 24, 24);
			Ui.waitFor("alice's roll played", () -> pieces[0][0] == 80 || panel.ownSeat == 1);
			assertEquals(panel.diceValue % 2 == 1, pieces[0][0] == 80);
			// Bob rolls a two and takes his first plane from its base to his start square.
			table.peers.get(0).send(PacketFactory.build(23, (byte) 3, (byte) 1, (byte) 2, new byte[] { 1, 91 }));
			Ui.waitFor("bob's plane on his start square", () -> pieces[1][0] == 90);
			// A request for the board at alice's seat (4) and the board sent back (5) put all of bob's planes
			// home; the roll that follows ends game 1, alice's client reports bob the winner, and game 2 starts.
			table.peers.get(0).send(PacketFactory.build(23, (byte) 4, (byte) 0, (byte) 0, new byte[0]));
			table.peers.get(0).send(PacketFactory.build(23, (byte) 5, (byte) 1, (byte) 16,
					new byte[] { 81, 82, 83, 84, 96, 97, 98, 99, 101, 102, 103, 104, 111, 112, 113, 114 }));
			table.peers.get(0).send(PacketFactory.build(23, (byte) 2, (byte) 1, (byte) 1, new byte[] { 0 }));
			Ui.waitFor("bob's win", () -> (Byte) Ui.read(panel, "winnerSeat") == 1);
			Ui.waitFor("game 2", () -> panel.seatIndex == 2 && pieces[1][0] == 91 && (Byte) Ui.read(panel, "winnerSeat") == -1);
		}
	}
}
