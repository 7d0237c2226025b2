package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class TerritoryGameTest
{
	@Test
	void aClickClaimsATerritoryAndBobsClaimComesBack() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 5))
		{
			BoardPanel2 panel = table.panel(BoardPanel2.class);
			// Game 1: seat 0 (alice) claims first; she clicks China (territory 6).
			Ui.waitFor("alice's turn", () -> panel.ownSeat == 0 && (Boolean) Ui.read(panel, "myTurn"));
			Ui.click(panel, panel.territories[6].center.x, panel.territories[6].center.y);
			Ui.waitFor("alice's claim", () -> panel.territories[6].owner == 0 && panel.ownSeat == 1);
			table.peers.get(0).send(PacketFactory.build(20, (byte) 0, (byte) 1, (short) 31, (short) -1, (short) -1,
					(short) -1, (short) -1));
			Ui.waitFor("bob's claim", () -> panel.territories[31].owner == 1);
			assertEquals(1, panel.territories[31].troops);
			assertEquals(2, panel.ownSeat);
		}
	}
}
