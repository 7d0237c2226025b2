package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import org.junit.jupiter.api.Test;

import app.GameConfig;

class LastCardTest
{
	@Test
	void aliceClicksAPlayableCardOntoThePile() throws Exception
	{
		// Alice (seat 0) opens game 1. A deal that leaves her nothing to play (about one in twenty)
		// makes her client ask for a draw, which only a real server answers: that table is dealt anew.
		for (int deal = 0; deal < 5; deal++)
			try (TableHarness table = new TableHarness((byte) 9))
			{
				CardGamePanel panel = table.panel(CardGamePanel.class);
				Ui.waitFor("the deal", () -> panel.handSizes[3] == 7);
				int slot = 0;
				while (slot < 7 && !panel.canPlayCard(panel.hands[0][slot]))
					slot++;
				if (slot == 7)
					continue;
				byte card = panel.hands[0][slot];
				Ui.waitFor("alice's turn", () -> (Boolean) Ui.read(panel, "canPlay"));
				Ui.click(panel, slot * 48 + 20, GameConfig.windowHeight - 40);
				if (CardGamePanel.cardValue(card) >= 11 && CardGamePanel.cardValue(card) <= 12)
					Ui.click(panel, 225, 125); // a wild asks for a colour: red
				Ui.waitFor("alice's card on the pile", () -> panel.handSizes[0] == 6);
				assertEquals(card, Ui.field(panel, "lastCard"));
				assertEquals(CardGamePanel.cardValue(card) == 14 ? 2 : CardGamePanel.cardValue(card) == 15 ? 3 : 1, panel.ownSeat);
				return;
			}
		fail("five deals in a row left alice nothing to play");
	}
}
