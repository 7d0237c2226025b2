package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class PartnerBridgeTest
{
	@Test
	void theDealerBidsATrumpAndAPartnersCard() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 26))
		{
			BridgeGamePanel panel = table.panel(BridgeGamePanel.class);
			// Game 1: alice (seat 0) deals and bids first: spades, with the first card she does not hold.
			JButton[] suits = (JButton[]) Ui.field(panel, "suitButtons");
			JButton[] cards = (JButton[]) Ui.field(panel, "cardButtons");
			byte[] cardIndexes = (byte[]) Ui.field(panel, "cardIndexes");
			Ui.waitFor("the bid panel", suits[3]::isShowing);
			int card = 0;
			while (!cards[card].isEnabled())
				card++;
			Ui.click(suits[3]);
			Ui.click(cards[card]);
			Ui.click((JButton) Ui.field(panel, "okButton"));
			Ui.waitFor("the bid", () -> (Byte) Ui.read(panel, "declarer") == 0);
			assertEquals((byte) 3, Ui.field(panel, "trumpSuit"));
			assertEquals(cardIndexes[card], Ui.field(panel, "partnerCard"));
			assertEquals((byte) 1, Ui.field(panel, "phase"));
		}
	}
}
