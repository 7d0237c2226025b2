package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class BBossTest
{
	@Test
	void aRollMovesAlicesTokenAndAfterBobsWinTheNextGameStarts() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 11))
		{
			BBossPanel panel = table.panel(BBossPanel.class);
			byte[] tokens = (byte[]) Ui.field(panel, "tokenPos");
			byte[] dice = (byte[]) Ui.field(panel, "diceValues");
			// Seat 0 (alice) moves first: she presses the roll button in the middle of the board.
			Ui.waitFor("alice's turn", () -> (Boolean) Ui.read(panel, "canAct"));
			Ui.click(panel, 175, 180);
			// The echoed roll walks her token one square at a time, two dice faces (0-5) plus two.
			Ui.waitFor("alice's token moved", () -> tokens[0] != 0 && tokens[0] == dice[0] + dice[1] + 2);
			assertEquals(0, tokens[1]);
			// A request for the board at alice's seat (11) and the board sent back (12: bytes of homes, squares,
			// hospital and bankrupt flags, then owners, home flags, levels, token masks and loans; ints of money,
			// holdings, prices, laps and the jackpot) give bob $30,001, a $35 second stock and a $150 jackpot; his
			// roll ends game 1, alice's client reports him the winner, and game 2 starts everyone at $1000 on
			// square 0 with every stock at $10 and an empty jackpot.
			byte[] board = new byte[216];
			Arrays.fill(board, (byte) -1);
			Arrays.fill(board, 4, 8, (byte) 0);
			Arrays.fill(board, 12, 16, (byte) 0);
			Arrays.fill(board, 56, 176, (byte) 0);
			int[] values = new int[29];
			values[1] = 30001;
			values[0] = values[2] = values[3] = 1000;
			Arrays.fill(values, 20, 24, 10);
			values[21] = 35;
			values[28] = 150;
			table.peers.get(0).send(PacketFactory.build(26, (byte) 11, (byte) 0, (short) 0, new byte[0], (short) 0, new int[0]));
			table.peers.get(0).send(PacketFactory.build(26, (byte) 12, (byte) 1, (short) 216, board, (short) 29, values));
			int[] prices = (int[]) Ui.field(panel, "stockPrices");
			Ui.waitFor("the board", () -> prices[1] == 35 && (Integer) Ui.read(panel, "jackpot") == 150);
			table.peers.get(0).send(PacketFactory.build(26, (byte) 1, (byte) 1, (short) 2, new byte[] { 0, 0 }, (short) 0, new int[0]));
			Ui.waitFor("bob's win", () -> (Byte) Ui.read(panel, "winner") == 1);
			int[] money = (int[]) Ui.field(panel, "playerMoney");
			Ui.waitFor("game 2", () -> panel.seatIndex == 2 && (Byte) Ui.read(panel, "winner") == -1);
			assertEquals(1000, money[1]);
			assertEquals(0, tokens[0]);
			assertEquals("[10, 10, 10, 10]", Arrays.toString(prices));
			assertEquals(0, Ui.read(panel, "jackpot"));
		}
	}
}
