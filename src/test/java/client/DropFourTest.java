package client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class DropFourTest
{
	@Test
	void aClickDropsAStoneAndTheOpponentsStoneComesBack() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 15))
		{
			GamePanel panel = table.panel(GamePanel.class);
			// Game 1: seat 0 (alice) moves first. Her pointer over column 2 (x 170-210), then a click.
			Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "myTurn"));
			SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED,
					System.currentTimeMillis(), 0, 190, 200, 0, false)));
			Ui.click(panel, 190, 200);
			Ui.waitFor("alice's move handed back", () -> panel.ownSeat == 1);
			assertEquals(0, panel.board[3 * 14 + 5]);
			table.peers.get(0).send(PacketFactory.build(30, (byte) 4, (byte) 1, (short) 0, new byte[0], (short) 1, new int[] { 2 }));
			Ui.waitFor("bob's stone", () -> panel.board[4 * 14 + 5] == 1);
			assertEquals(0, panel.ownSeat);
			// Three more of bob's stones in column 2, as his client sends them, make four: alice's client, the one that
			// reports the result, tells the server, which starts game 2 with bob (seat 1) to move first.
			for (int i = 0; i < 3; i++)
				table.peers.get(0).send(PacketFactory.build(30, (byte) 4, (byte) 1, (short) 0, new byte[0], (short) 1, new int[] { 2 }));
			Ui.waitFor("bob's win", () -> ((byte[]) Ui.read(panel, "wins"))[1] == 1);
			Ui.waitFor("game 2", () -> panel.board[3 * 14 + 5] == -1 && panel.ownSeat == 1);
		}
	}

	@Test
	void aFullBoardWithNoFourInARowIsADraw() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 15))
		{
			GamePanel panel = table.panel(GamePanel.class);
			// 64 stones row by row, alice (even moves) clicking and bob sending; rows 3 and 7 go in swapped
			// pairs (1, 0, 3, 2 ...), so no line reaches four.
			for (int move = 0; move < 64; move++)
			{
				int col = move / 8 % 4 == 3 ? move % 8 ^ 1 : move % 8;
				if (move % 2 == 0)
				{
					Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "myTurn"));
					SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED,
							System.currentTimeMillis(), 0, 110 + 40 * col, 200, 0, false)));
					Ui.click(panel, 110 + 40 * col, 200);
					Ui.waitFor("alice's move handed back", () -> panel.ownSeat == 1);
				}
				else
					table.peers.get(0).send(PacketFactory.build(30, (byte) 4, (byte) 1, (short) 0, new byte[0], (short) 1, new int[] { col }));
			}
			// The last stone fills the board: alice's client counts a draw, and no one has won.
			Ui.waitFor("the draw", () -> (byte) Ui.read(panel, "draws") == 1);
			assertArrayEquals(new byte[2], (byte[]) Ui.read(panel, "wins"));
		}
	}
}
