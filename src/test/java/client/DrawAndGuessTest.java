package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;

class DrawAndGuessTest
{
	@Test
	void theFirstDrawersWordsAreGuessedAndTheNextSeatDraws() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 23))
		{
			DrawAndGuessPanel panel = table.panel(DrawAndGuessPanel.class);
			// A new game has no drawer yet: seat 0 (alice) is next, picks the word set and draws its ten words.
			Ui.waitFor("the set chooser", () -> panel.phase == 3);
			Ui.click(panel.startButton);
			Ui.waitFor("alice's round", () -> panel.isDrawer() && panel.phase == 0);
			String[] words = panel.words.clone();
			// The new round's guess list is cleared later on the event thread: let that happen first.
			SwingUtilities.invokeAndWait(() -> {});
			// Bob's miss shows in the list; carol finds all ten words, so alice's client asks for the next round.
			table.peers.get(0).send(guess(1, 0, "teapot"));
			Ui.waitFor("bob's miss", () -> panel.playerTableModel.getRowCount() == 1);
			assertEquals("teapot", panel.playerTableModel.getValueAt(0, 1));
			for (int word = 0; word < 10; word++)
				table.peers.get(1).send(guess(2, word, words[word]));
			Ui.waitFor("bob's round", () -> panel.drawerIndex == 1 && panel.phase == 0);
			assertEquals(100, ((int[][]) Ui.field(panel, "scores"))[1][2]);
			assertNotEquals(words[0], panel.words[0]);
			// Bob draws now, and alice sees his stroke.
			ParamBuffer stroke = new ParamBuffer();
			stroke.writeString("POLYLINE:10,20,30,40");
			table.peers.get(0).send(PacketFactory.build(40, (byte) 0, (byte) 1, stroke));
			List<?> commands = (List<?>) Ui.field(panel.canvas, "commands");
			Ui.waitFor("bob's stroke", () -> commands.contains("POLYLINE:10,20,30,40"));
		}
	}

	private static byte[] guess(int seat, int word, String text)
	{
		ParamBuffer guess = new ParamBuffer();
		guess.writeInt(word);
		guess.writeString(text);
		return PacketFactory.build(40, (byte) 2, (byte) seat, guess);
	}
}
