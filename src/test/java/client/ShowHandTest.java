package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;
import app.cards.CardImages;

class ShowHandTest
{
	@Test
	void aliceStartsAPracticeGameAndAfterTheAntesAndABettingRoundTheCardsAreDealtThenTheNextHand() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 25))
		{
			ShowHandTable panel = table.panel(ShowHandTable.class);
			// A new table has no game mode yet: alice, the first seat, gets the options and starts.
			JButton start = (JButton) Ui.field(panel, "startGameButton");
			Ui.waitFor("the options", start::isShowing);
			Ui.click(start);
			int[][] bets = (int[][]) Ui.field(panel, "bets");
			Ui.waitFor("alice's ante", () -> bets[0][0] == 1);
			assertEquals((byte) 1, Ui.field(panel, "gameMode"));
			ParamBuffer ante = new ParamBuffer(80, 80, 80);
			ante.writeInt(1);
			table.peers.get(0).send(PacketFactory.build(1045, (byte) 2, (byte) 1, ante));
			Ui.waitFor("bob's ante", () -> bets[1][0] == 1);
			// The other antes in, the server deals two cards a seat; alice, the first seat in, opens the betting.
			for (byte seat = 2; seat < 5; seat++)
				table.peers.get(seat - 1).send(PacketFactory.build(1045, (byte) 2, seat, ante));
			JButton open = (JButton) Ui.field(panel, "raiseButton");
			Ui.waitFor("alice's turn to open", open::isEnabled);
			assertEquals("Open", open.getText());
			Ui.click(open);
			Ui.waitFor("alice's bet", () -> bets[0][1] == 1);
			// Everyone calls: the round is over and the third card is dealt.
			ParamBuffer call = new ParamBuffer(80, 80, 80);
			call.writeByte((byte) 3);
			call.writeInt(0);
			for (byte seat = 1; seat < 5; seat++)
			{
				table.peers.get(seat - 1).send(PacketFactory.build(1045, (byte) 3, seat, call));
				byte caller = seat;
				Ui.waitFor("a call", () -> bets[caller][1] == 1);
			}
			byte[][] cards = (byte[][]) Ui.field(panel, "holeCards");
			Ui.waitFor("the third cards", () -> cards[4][2] != -1);
			for (int seat = 0; seat < 8; seat++)
				assertEquals(seat < 5, cards[seat][2] != -1);
			// Another seat's card is drawn whole at half size: its right edge is the card's black border.
			BufferedImage half = new BufferedImage(27, 36, BufferedImage.TYPE_INT_RGB);
			((CardImages) Ui.field(panel, "cardRenderer")).drawCardScaled(half.getGraphics(), cards[1][2], 0, 0, (byte) 0, true, 0.5F);
			for (int y = 0; y < 36; y++)
				assertEquals(0, half.getRGB(26, y) & 0xffffff, "row " + y);
			int[] chips = (int[]) Ui.field(panel, "chips");
			assertEquals(-2, chips[4]); // the ante and the call
			// Alice opens the next round and the others drop: the pot is hers. After the countdown the next hand
			// starts in the mode she chose, so her panel antes again, with her chips carried over.
			Ui.waitFor("alice's turn to open", open::isEnabled);
			Ui.click(open);
			Ui.waitFor("alice's bet", () -> bets[0][2] == 1);
			ParamBuffer drop = new ParamBuffer(80, 80, 80);
			drop.writeByte((byte) 5);
			byte[] status = (byte[]) Ui.field(panel, "playerStatus");
			for (byte seat = 1; seat < 5; seat++)
			{
				table.peers.get(seat - 1).send(PacketFactory.build(1045, (byte) 3, seat, drop));
				byte dropped = seat;
				Ui.waitFor("a drop", () -> status[dropped] == 5);
			}
			Ui.waitFor("the showdown", () -> (Byte) Ui.read(panel, "state") == 7);
			Ui.waitFor("alice's ante in the second hand", () -> bets[0][0] == 1);
			assertEquals(7, chips[0]); // the pot of 11, less her 3 in it and the new ante
			assertEquals(0, Ui.field(panel, "pot")); // the last hand's went to alice
		}
	}
}
