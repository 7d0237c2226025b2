package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import app.GameConfig;
import app.PacketFactory;

class LastCardTest
{
	@Test
	void aliceClicksAPlayableCardOntoThePileTheNextSeatDrawsAndAfterAWinTheNextGameIsDealtAndPlaysTheCardClicked() throws Exception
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
			// Each seat draws in turn until alice holds 11 cards; she turns to her hand's second page, and draws once more.
			drawUntil(table, panel, alice -> alice.handSizes[0] >= 11);
			Ui.click(panel, 9 * 48 + 20, GameConfig.windowHeight - 40);
			Ui.waitFor("alice's second page", () -> (Byte) Ui.read(panel, "handPage") == 1);
			Ui.click(panel, 30, 270);
			// Carol plays out her hand as the table shows it; her last card wins, and after a pause game 2, opened by bob.
			byte[] carol = Ui.waitFor("carol's hand", () -> Arrays.copyOf(panel.hands[2], panel.handSizes[2]));
			for (byte card : carol)
				table.peers.get(1).send(PacketFactory.build(24, (byte) 2, (byte) 1, (byte) 4,
						new byte[] { card, (byte) Math.max(0, CardGamePanel.colorOf(card)), 1, 0 }));
			Ui.waitFor("carol's win", () -> (Byte) Ui.read(panel, "winnerIndex") == 2);
			Ui.waitFor("game 2", () -> panel.seatIndex == 2 && panel.ownSeat == 1 && panel.handSizes[2] == 7);
			// Alice closes the result and, on her turn, clicks a card she may play past her first: that card is played.
			Ui.click(panel, 240, 150);
			drawUntil(table, panel, alice -> playable(alice) > 0);
			int slot = playable(panel);
			byte card = panel.hands[0][slot];
			int held = panel.handSizes[0];
			Ui.click(panel, slot * 48 + 20, GameConfig.windowHeight - 40);
			if (CardGamePanel.cardValue(card) >= 11 && CardGamePanel.cardValue(card) <= 12)
				Ui.click(panel, 225, 125);
			Ui.waitFor("alice's card on the pile", () -> panel.handSizes[0] == held - 1);
			assertEquals(card, Ui.field(panel, "lastCard"));
		}
	}

	/**
	 * Turns go round by draws until it is alice's turn, she may play and her hand is ready: a peer asks for the cards
	 * it owes, alice clicks the draw button (her client draws by itself when she has no card to play).
	 */
	private static void drawUntil(TableHarness table, CardGamePanel panel, Predicate<CardGamePanel> ready) throws Exception
	{
		while (true)
		{
			byte seat = Ui.waitFor("the next turn", () -> panel.ownSeat != 0 || (Boolean) Ui.read(panel, "canPlay") ? panel.ownSeat : null);
			if (seat == 0 && ready.test(panel))
				return;
			if (seat == 0)
				Ui.click(panel, 30, 270);
			else
				table.peers.get(seat - 1).send(PacketFactory.build(24, seat, (byte) 2, (byte) 1, new byte[] { panel.drawPenalty }));
			Ui.waitFor("the turn passed on", () -> panel.ownSeat != seat);
		}
	}

	/** The last slot past the first whose card alice may play, or 0 when there is none. */
	private static int playable(CardGamePanel panel)
	{
		int slot = Math.min(panel.handSizes[0], 9) - 1;
		while (slot > 0 && !panel.canPlayCard(panel.hands[0][slot]))
			slot--;
		return slot;
	}
}
