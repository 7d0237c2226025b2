package client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class TriviaTest
{
	@Test
	void aBidBuysItemsTheQuestionsAreScoredAndAfterTheLastRoundTheNextGameStarts() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 21))
		{
			TriviaGamePanel panel = table.panel(TriviaGamePanel.class);
			// The shop opens with the players' totals and a budget; its buttons exist once it is drawn.
			Ui.waitFor("the item shop", () -> panel.state == 1 && Ui.read(panel, "buyUpButtons") != null
					&& ((Rectangle[]) Ui.read(panel, "buyUpButtons"))[7] != null);
			assertEquals(1200, ((int[]) Ui.field(panel, "playerTotals"))[0]);
			assertEquals(950, ((int[]) Ui.field(panel, "playerTotals"))[1]);
			// Alice buys one of item 4 at its lowest price, then confirms her bid and waits for the others.
			Ui.click(panel, 290, 224);
			assertEquals(panel.prices[4], Ui.field(panel, "spent"));
			Ui.click(panel, 360, 285);
			Ui.waitFor("the bid sent", () -> panel.state == 2);
			// Once every seat has bid, the server grants alice her item and she chooses none to use.
			send(table, 4, new byte[8], new int[8]);
			Ui.waitFor("the item choice", () -> panel.state == 3);
			assertArrayEquals(new byte[] { 0, 0, 0, 0, 1, 0, 0, 0 }, panel.ownedCounts);
			Ui.click(panel, 360, 285);
			send(table, 6, new byte[] { -1, -1 }, new int[0]);
			// The first question: alice answers B, the right one; bob answers A with 12 seconds left, the
			// others let the time run out.
			Ui.waitFor("the first question", () -> panel.state == 5);
			assertEquals("How many legs has a spider?", Ui.field(panel, "questionText"));
			Ui.click(panel, 300, 305);
			table.peers.get(0).send(PacketFactory.build(36, (byte) 8, (byte) 1, (short) 3, new byte[] { 0, 0, 0 }, (short) 1,
					new int[] { 12 }, (short) 0, new String[0]));
			for (int seat = 2; seat < 6; seat++)
				table.peers.get(seat - 1).send(PacketFactory.build(36, (byte) 8, (byte) seat, (short) 3,
						new byte[] { 0, 0, -1 }, (short) 1, new int[] { 0 }, (short) 0, new String[0]));
			Ui.waitFor("the scores and the next question", () -> panel.state == 5 && panel.question == 1);
			int[] scores = (int[]) Ui.field(panel, "playerScores");
			assertTrue(scores[0] > 0);
			assertEquals(-12, scores[1]);
			assertEquals(0, scores[2]);
			// The other 29 questions of rounds 0 to 5: alice answers B, the others let the time run out; after
			// each round's fifth she confirms its results and chooses no item, and so do the others.
			for (int n = 1; n < 30; n++)
			{
				byte round = (byte) (n / 5), question = (byte) (n % 5);
				if (question == 0)
				{
					Ui.waitFor("round " + (round - 1) + "'s results", () -> panel.state == 7);
					Ui.click(panel, 250, 325);
					Ui.click(panel, 360, 285);
					send(table, 6, new byte[] { -1, -1 }, new int[0]);
				}
				Ui.waitFor("question " + question + " of round " + round,
						() -> panel.state == 5 && panel.round == round && panel.question == question);
				Ui.click(panel, 300, 305);
				send(table, 8, new byte[] { round, question, -1 }, new int[] { 0 });
			}
			// The final scores: everyone confirms them, and the server starts the next game at the item shop.
			Ui.waitFor("the final scores", () -> panel.state == 8);
			Ui.click(panel, 250, 325);
			send(table, 1, new byte[0], new int[0]);
			Ui.waitFor("game 2's item shop", () -> panel.state == 1 && scores[0] == 0);
		}
	}

	/** Each peer (seats 1 to 5) sends one trivia packet of the given sub-type. */
	private static void send(TableHarness table, int type, byte[] bytes, int[] ints) throws Exception
	{
		for (int seat = 1; seat < 6; seat++)
			table.peers.get(seat - 1).send(PacketFactory.build(36, (byte) type, (byte) seat, (short) bytes.length, bytes,
					(short) ints.length, ints, (short) 0, new String[0]));
	}
}
