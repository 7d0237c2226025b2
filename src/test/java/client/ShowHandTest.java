package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;

class ShowHandTest
{
	@Test
	void aliceStartsAPracticeGameAndAfterTheAntesAndABettingRoundTheCardsAreDealt() throws Exception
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
			assertEquals(-2, ((int[]) Ui.field(panel, "chips"))[4]); // the ante and the call
		}
	}
}
