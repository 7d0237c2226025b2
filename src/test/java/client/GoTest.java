package client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;

class GoTest
{
	@Test
	void theHostStartsAGameStonesArePlayedAndAfterTwoPassesTheCountIsAgreed() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 24))
		{
			GoBoardPanel panel = table.panel(GoBoardPanel.class);
			// Alice (seat 0) is the host: Start Game with the options shown (black, 9 x 9, no handicap).
			Ui.waitFor("the game options", () -> panel.startButton.isShowing());
			Ui.click(panel.startButton);
			Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "myTurn"));
			assertEquals(9, panel.board.boardSize);
			Point point = panel.board.points[4][4];
			Ui.click(panel.board, point.x, point.y);
			Ui.waitFor("alice's move handed back", () -> panel.ownSeat == 1);
			assertEquals(0, panel.board.stones[4][4].colour);
			// Bob answers on 5,4 (index 4 * 9 + 5), with the seconds he took.
			table.peers.get(0).send(PacketFactory.build(42, (byte) 1, (byte) 1, (short) 0, new byte[0], (short) 2,
					new int[] { 4 * 9 + 5, 3 }, (short) 0, new String[0]));
			Ui.waitFor("bob's stone", () -> panel.board.stones[5][4] != null);
			assertEquals(1, panel.board.stones[5][4].colour);
			// Both stones are drawn (a point beside the grid lines): black for alice, white for bob.
			Point bobs = panel.board.points[5][4];
			Ui.waitFor("alice's stone drawn", () -> Ui.pixel(panel.board, point.x + 4, point.y + 4) == 0);
			Ui.waitFor("bob's stone drawn", () -> Ui.pixel(panel.board, bobs.x + 4, bobs.y + 4) == 0xffffff);
			// Alice passes, then bob (the pass that ends play). Alice marks bob's stone dead and presses the message's OK;
			// bob marks none. Each is asked to confirm the other's marks; alice says Yes. Bob says No first: play resumes.
			Peer bob = table.peers.get(0);
			for (String answer : new String[] { "N", "Y" })
			{
				Ui.click(panel.passButton);
				Ui.waitFor("alice's pass", () -> panel.ownSeat == 1);
				bob.send(fromBob(3, new int[] { 2 }));
				Ui.waitFor("the marking", () -> panel.messageOkButton.isShowing());
				Ui.click(panel.board, bobs.x, bobs.y);
				Ui.click(panel.messageOkButton);
				bob.send(fromBob(8, new int[0], ""));
				Ui.waitFor("alice's marks sent to bob", () -> bob.bodies.get(87)[0] == 10);
				assertEquals("41", new String(bob.bodies.get(87), 10, 2)); // bob's stone: 5 + 4 * 9
				Ui.waitFor("bob's marks to confirm", () -> panel.yesButton.isShowing());
				Ui.click(panel.yesButton);
				bob.send(fromBob(11, new int[0], answer));
				if (answer.equals("N"))
					Ui.waitFor("play resumed", () -> (boolean) Ui.read(panel, "confirmPending") && !panel.board.marked[5][4]);
			}
			// Both said Yes: the marked stone is removed; alice (the host) counts and bob is sent her count with the ratings.
			Ui.waitFor("the removal", () -> panel.messageOkButton.isShowing());
			Ui.click(panel.messageOkButton);
			Ui.waitFor("the score", () -> panel.scoreOkButton.isShowing());
			JLabel[] totals = (JLabel[]) Ui.field(panel, "totalLabels");
			assertEquals("81.0 1.5", totals[0].getText() + " " + totals[1].getText()); // black's stone and 80 points; komi
			byte[] body = Ui.waitFor("bob's count", () -> bob.bodies.get(87)[0] == 4 ? bob.bodies.get(87) : null);
			ParamBuffer count = new ParamBuffer(); // after the action and seat bytes, read as the panel reads it
			count.readFromWithStrings(new DataInputStream(new ByteArrayInputStream(body, 2, body.length - 2)));
			assertArrayEquals(new int[] { 1, 0, 80, 0, 0, 6, 1200, 950 }, // stones, territory, komi; ratings
					Arrays.copyOf(count.intParams, count.intCount));
			Ui.click(panel.scoreOkButton);
			Ui.waitFor("the next game's options", () -> panel.startButton.isShowing());
			assertEquals(List.of(), table.errors);
		}
	}

	/** Bob's Go packet (type 42, seat 1) as his client writes it. */
	private static byte[] fromBob(int action, int[] ints, String... strings)
	{
		return PacketFactory.build(42, (byte) action, (byte) 1, (short) 0, new byte[0], (short) ints.length, ints,
				(short) strings.length, strings);
	}
}
