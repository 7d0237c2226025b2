package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;

class GBridgeTest
{
	@Test
	void aliceBidsByClickAndBobsBidComesBack() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 10))
		{
			GameType10Game panel = table.panel(GameType10Game.class);
			Ui.waitFor("the deal", () -> panel.handCounts[3] == 13);
			// Game 1: alice (seat 0) bids first; the bid boxes 0 to 13 are 15 pixels wide from x 158.
			Ui.waitFor("alice's turn", () -> (Boolean) Ui.read(panel, "myTurn"));
			Ui.click(panel, 158 + 2 * 15 + 7, 275);
			Ui.waitFor("alice's bid", () -> panel.bids[0] == 2);
			ParamBuffer bid = new ParamBuffer(80, 80, 80);
			bid.writeByte((byte) 3);
			table.peers.get(0).send(PacketFactory.build(25, (byte) 1, (byte) 1, bid));
			Ui.waitFor("bob's bid", () -> panel.bids[1] == 3);
			assertEquals(2, panel.ownSeat);
			assertEquals(-1, panel.bids[2]);
		}
	}
}
