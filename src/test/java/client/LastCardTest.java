package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.GameConfig;
import app.PacketFactory;

class LastCardTest
{
	@Test
	void aliceClicksAPlayableCardOntoThePileTheNextSeatDrawsAndAfterAWinTheNextGameIsDealt() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 9))
		{
			CardGamePanel panel = table.panel(CardGamePanel.class);
			Ui.waitFor("the deal", () -> panel.handSizes[3] == 7);
			// Alice (seat 0) opens game 1. With nothing to play her client asks for a card itself, and the turn moves on.
			Ui.waitFor("alice's turn or her drawn card", () -> (Boolean) Ui.read(panel, "canPlay") || panel.ownSeat == 1);
			if (panel.ownSeat == 1)
				assertEquals(8, panel.handSizes[0]);
			else
			{
				int slot = 0;
				while (!panel.canPlayCard(panel.hands[0][slot]))
					slot++;
				byte card = panel.hands[0][slot];
				Ui.click(panel, slot * 48 + 20, GameConfig.windowHeight - 40);
				if (CardGamePanel.cardValue(card) >= 11 && CardGamePanel.cardValue(card) <= 12)
					Ui.click(panel, 225, 125); // a wild asks for a colour: red
				Ui.waitFor("alice's card on the pile", () -> panel.handSizes[0] == 6 && panel.ownSeat != 0);
				assertEquals(card, Ui.field(panel, "lastCard"));
				assertEquals(CardGamePanel.cardValue(card) == 14 ? 2 : CardGamePanel.cardValue(card) == 15 ? 3 : 1, panel.ownSeat);
			}
			// The next seat asks for the cards it owes; the server deals them from the rest of the deck.
			byte next = panel.ownSeat, owed = panel.drawPenalty;
			table.peers.get(next - 1).send(PacketFactory.build(24, next, (byte) 2, (byte) 1, new byte[] { owed }));
			Ui.waitFor("the drawn cards", () -> panel.handSizes[next] == 7 + owed && panel.ownSeat != next);
			// Carol plays out her hand as the table shows it; her last card wins, and after a pause game 2, opened by bob.
			byte[] carol = Ui.waitFor("carol's hand", () -> Arrays.copyOf(panel.hands[2], panel.handSizes[2]));
			for (byte card : carol)
				table.peers.get(1).send(PacketFactory.build(24, (byte) 2, (byte) 1, (byte) 4,
						new byte[] { card, (byte) Math.max(0, CardGamePanel.colorOf(card)), 1, 0 }));
			Ui.waitFor("carol's win", () -> (Byte) Ui.read(panel, "winnerIndex") == 2);
			Ui.waitFor("game 2", () -> panel.seatIndex == 2 && panel.ownSeat == 1 && panel.handSizes[2] == 7);
		}
	}
}
