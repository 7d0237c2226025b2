package client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class TerritoryGameTest
{
	@Test
	void aClickClaimsATerritoryAndBobsClaimComesBack() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 5))
		{
			TerritoryGamePanel panel = table.panel(TerritoryGamePanel.class);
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

	@Test
	void fortifyingFromATwoArmyTerritoryKeepsTheSliderAtOne() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 5))
		{
			TerritoryGamePanel panel = table.panel(TerritoryGamePanel.class);
			// Ten rounds place the 60 starting armies: in slot j = round % 7 seat s takes territory 6 * j + s,
			// so alice holds 0, 6, ..., 36 and ends with 2 armies on Afghanistan (0) and China (6).
			for (int round = 0; round < 10; round++)
			{
				int t = round % 7 * 6;
				Ui.waitFor("alice's turn", () -> panel.ownSeat == 0 && (Boolean) Ui.read(panel, "myTurn"));
				Ui.click(panel, panel.territories[t].center.x, panel.territories[t].center.y);
				Ui.waitFor("alice's army", () -> panel.ownSeat == 1);
				for (int seat = 1; seat < 6; seat++)
					table.peers.get(seat - 1).send(PacketFactory.build(20, (byte) 0, (byte) seat, (short) (t + seat),
							(short) -1, (short) -1, (short) -1, (short) -1));
			}
			// Reinforcement: all 3 armies to China, then OK; in the attack phase Move, then a drag from
			// Afghanistan (2 armies) to China and a click on the move slider.
			Ui.waitFor("reinforcement", () -> (Byte) Ui.read(panel, "phase") == 4 && (Boolean) Ui.read(panel, "myTurn"));
			Ui.click(panel, panel.territories[6].center.x, panel.territories[6].center.y);
			Ui.click(panel, 170, 330);
			Ui.waitFor("attack phase", () -> (Byte) Ui.read(panel, "phase") == 5 && (Boolean) Ui.read(panel, "myTurn"));
			Ui.click(panel, 300, 270);
			Ui.drag(panel, panel.territories[0].center.x, panel.territories[0].center.y,
					panel.territories[6].center.x, panel.territories[6].center.y);
			assertEquals((byte) 8, Ui.field(panel, "phase"));
			assertDoesNotThrow(() -> Ui.click(panel, 140, 320));
			assertEquals(1, panel.moveArmies);
			assertTrue(table.errors.isEmpty(), table.errors.toString());
		}
	}
}
