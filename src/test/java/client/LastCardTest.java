package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.GameConfig;
import app.PacketFactory;

class LastCardTest
{
	@Test
	void aliceClicksAPlayableCardOntoThePileAndTheNextSeatDrawsFromTheDeck() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 9))
		{
			CardGamePanel panel = table.panel(CardGamePanel.class);
			Ui.waitFor("the deal", () -> panel.handSizes[3] == 7);
			// Alice (seat 0) opens game 1. With nothing to play her client asks for a card itself.
			int slot = 0;
			while (slot < 7 && !panel.canPlayCard(panel.hands[0][slot]))
				slot++;
			if (slot == 7)
				Ui.waitFor("alice's drawn card", () -> panel.handSizes[0] == 8 && panel.ownSeat == 1);
			else
			{
				byte card = panel.hands[0][slot];
				Ui.waitFor("alice's turn", () -> (Boolean) Ui.read(panel, "canPlay"));
				Ui.click(panel, slot * 48 + 20, GameConfig.windowHeight - 40);
				if (CardGamePanel.cardValue(card) >= 11 && CardGamePanel.cardValue(card) <= 12)
					Ui.click(panel, 225, 125); // a wild asks for a colour: red
				Ui.waitFor("alice's card on the pile", () -> panel.handSizes[0] == 6);
				assertEquals(card, Ui.field(panel, "lastCard"));
				assertEquals(CardGamePanel.cardValue(card) == 14 ? 2 : CardGamePanel.cardValue(card) == 15 ? 3 : 1, panel.ownSeat);
			}
			// The next seat asks for the cards it owes; the server deals them from the rest of the deck.
			byte next = panel.ownSeat, owed = panel.drawPenalty;
			table.peers.get(next - 1).send(PacketFactory.build(24, next, (byte) 2, (byte) 1, new byte[] { owed }));
			Ui.waitFor("the drawn cards", () -> panel.handSizes[next] == 7 + owed);
		}
	}
}
