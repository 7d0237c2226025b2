package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class BackgammonTest
{
	@Test
	void aliceRollsAndMovesThenBobsMoveComesBackAndAfterHisWinNewGameStartsGameTwo() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 20))
		{
			BackgammonPanel panel = table.panel(BackgammonPanel.class);
			byte[][] counts = ((Evaluator) Ui.field(panel, "board")).letterCounts;
			byte[][] hints = (byte[][]) Ui.field(panel, "hintCounts");
			Rectangle[][] points = (Rectangle[][]) Ui.field(panel, "pointHitRects");
			// Game 1: seat 0 (alice) moves first. She rolls, then takes the first hinted point
			// until her roll is used up and sent.
			Ui.waitFor("alice's turn", () -> (Boolean) Ui.read(panel, "canAct"));
			Ui.click(panel, 100, 139);
			while (Ui.waitFor("a hint or bob's turn", () -> panel.ownSeat == 1 ? "sent"
					: (Boolean) Ui.read(panel, "canAct") && (Byte) Ui.read(panel, "phase") == 2 ? "hints" : null)
					.equals("hints"))
				for (int i = 0, clicked = 0; i < 52 && clicked == 0; i++)
					if (hints[i % 2][i / 2] != 0)
					{
						Rectangle r = points[i % 2][i / 2];
						Ui.click(panel, r.x + r.width / 2, r.y + r.height / 2);
						clicked = 1;
					}
			assertEquals(15, sum(counts[0]));
			// Bob's move comes back: one checker from point 12 to 14; then it is alice's turn again.
			table.peers.get(0).send(PacketFactory.build(35, (byte) 7, (byte) 1, (short) 7,
					new byte[] { 1, 0, 1, 1, 12, 14, 0 }, (short) 0, new int[0]));
			Ui.waitFor("bob's move", () -> counts[1][14] == 1 && panel.ownSeat == 0);
			assertEquals(4, counts[1][12]);
			// Bob bears off his 15 checkers, four moves a packet: alice's panel shows him the winner, and her New
			// Game starts game 2, in which seat 1 moves first, from the starting position.
			byte[] bobs = { 1, 1, 12, 12, 12, 12, 14, 17, 17, 17, 19, 19, 19, 19, 19 };
			for (int i = 0; i < bobs.length; i += 4)
			{
				byte[] moves = new byte[19];
				moves[0] = moves[1] = 5;
				moves[2] = (byte) Math.min(4, bobs.length - i);
				for (int k = 0; k < moves[2]; k++)
					System.arraycopy(new byte[] { 1, bobs[i + k], 25, 0 }, 0, moves, 3 + 4 * k, 4);
				table.peers.get(0).send(PacketFactory.build(35, (byte) 7, (byte) 1, (short) 19, moves, (short) 0, new int[0]));
			}
			Ui.waitFor("half of bob's checkers off", () -> counts[1][25] >= 8);
			Ui.waitFor("bob's win", () -> (Byte) Ui.read(panel, "phase") == 4 && (Boolean) Ui.read(panel, "canAct"));
			assertEquals(15, counts[1][25]);
			Ui.click(panel, 245, 215);
			Ui.waitFor("game 2", () -> panel.seatIndex == 2 && counts[1][1] == 2);
			assertEquals(1, panel.ownSeat);
			assertEquals(0, counts[1][25]);
		}
	}

	private static int sum(byte[] values)
	{
		int total = 0;
		for (byte value : values)
			total += value;
		return total;
	}
}
