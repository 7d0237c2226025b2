package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;

class ShowHandTest
{
	@Test
	void aliceStartsAPracticeGameAndTheAntesComeBack() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 25))
		{
			ShowHandTable panel = table.panel(ShowHandTable.class);
			// A new table has no game mode yet: alice, the first seat, gets the options and starts.
			JButton start = (JButton) Ui.field(panel, "startGameButton");
			Ui.waitFor("the options", start::isShowing);
			Ui.click(start);
			int[][] bets = (int[][]) Ui.field(panel, "bets");
			Ui.waitFor("alice's ante", () -> bets[0][0] == 1);
			assertEquals((byte) 1, Ui.field(panel, "gameMode"));
			ParamBuffer ante = new ParamBuffer(80, 80, 80);
			ante.writeInt(1);
			table.peers.get(0).send(PacketFactory.build(1045, (byte) 2, (byte) 1, ante));
			Ui.waitFor("bob's ante", () -> bets[1][0] == 1);
		}
	}
}
