package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;

class PartnerBridgeTest
{
	@Test
	void theDeclarersFirstTrickScoresItsHonoursAndARobotPlaysOnlyForTheLeaver() throws Exception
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
			// Alice leads her first card (a click selects it, a second plays it), then bob plays.
			byte[][] hands = (byte[][]) Ui.field(panel, "hands");
			int x = (Integer) Ui.field(panel, "handOriginX") + 1, y = (Integer) Ui.field(panel, "handOriginY") + 1;
			Ui.click(panel, x, y);
			Ui.click(panel, x, y);
			Ui.waitFor("alice's card back", () -> panel.ownSeat == 1);
			table.peers.get(0).send(play(1, 1, hands[1][0], -1));
			Ui.waitFor("bob's card", () -> panel.ownSeat == 2);
			// Dave leaves while carol, who stays, is on turn: no robot plays for carol.
			table.peers.get(2).send(PacketFactory.seatRequest(0, (byte) -1, (byte) 0, (byte) 0));
			Ui.waitFor("dave gone", () -> table.room.currentPlayer.table.players[3] == null);
			assertEquals((byte) 1, Ui.field(panel, "playIndex"));
			// Carol plays, alice's client plays for dave's empty seat, and erin ends the trick, won by alice.
			table.peers.get(1).send(play(2, 2, hands[2][0], -1));
			Ui.waitFor("the robot's card for dave", () -> (Byte) Ui.read(panel, "playIndex") == 3);
			table.peers.get(3).send(play(4, 4, hands[4][0], 0));
			Ui.waitFor("the trick won", () -> ((int[]) Ui.read(panel, "tricksWon"))[0] == 1);
			Method honours = BridgeGamePanel.class.getDeclaredMethod("honorCount", int.class);
			honours.setAccessible(true);
			assertEquals(honours.invoke(panel, 0), ((int[]) Ui.field(panel, "trickPoints"))[0]);
		}
	}

	@Test
	void allFivePassAndTheNextDealComes() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 26))
		{
			BridgeGamePanel panel = table.panel(BridgeGamePanel.class);
			// Game 1: alice deals and passes, and so do the four others: "All Pass, wait for next game".
			JButton pass = (JButton) Ui.field(panel, "passButton");
			Ui.waitFor("the bid panel", pass::isShowing);
			byte[] first = ((byte[][]) Ui.field(panel, "hands"))[0].clone();
			Ui.click(pass);
			for (int seat = 1; seat < 5; seat++)
			{
				ParamBuffer call = new ParamBuffer();
				call.writeByte((byte) 99);
				call.writeByte((byte) -1);
				table.peers.get(seat - 1).send(PacketFactory.build(1050, (byte) 1, (byte) seat, call));
				byte calls = (byte) seat;
				Ui.waitFor("the pass on alice's table", () -> (Byte) Ui.read(panel, "bidIndex") == calls);
			}
			// The server deals game 2: bob deals and bids first, and alice holds new cards.
			Ui.waitFor("game 2", () -> (Byte) Ui.read(panel, "dealer") == 1 && (Byte) Ui.read(panel, "bidIndex") == -1);
			assertEquals(1, panel.ownSeat);
			assertFalse(Arrays.equals(first, ((byte[][]) Ui.field(panel, "hands"))[0]));
		}
	}

	private static byte[] play(int seat, int playIndex, byte card, int winner)
	{
		ParamBuffer play = new ParamBuffer();
		play.writeByte((byte) playIndex);
		play.writeByte(card);
		play.writeByte((byte) winner);
		return PacketFactory.build(1050, (byte) 2, (byte) seat, play);
	}
}
