package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;

class DrawAndGuessTest
{
	@Test
	void theFirstDrawerPicksASetAndSeesTheOthersStrokes() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 23))
		{
			GamePanel2 panel = table.panel(GamePanel2.class);
			// A new game has no drawer yet: seat 0 (alice) is next and picks the word set.
			Ui.waitFor("the set chooser", () -> panel.phase == 3);
			Ui.click(panel.startButton);
			assertEquals(1, panel.phase);
			ParamBuffer stroke = new ParamBuffer();
			stroke.writeString("POLYLINE:10,20,30,40");
			table.peers.get(0).send(PacketFactory.build(40, (byte) 0, (byte) 1, stroke));
			List<?> commands = (List<?>) Ui.field(panel.canvas, "commands");
			Ui.waitFor("bob's stroke", () -> commands.contains("POLYLINE:10,20,30,40"));
		}
	}
}
