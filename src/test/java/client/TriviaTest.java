package client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class TriviaTest
{
	@Test
	void aBidInTheItemShopIsSent() throws Exception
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
			assertArrayEquals(new byte[] { 0, 0, 0, 0, 1, 0, 0, 0 }, panel.ownedCounts);
		}
	}
}
