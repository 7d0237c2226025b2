package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;
import app.cards.CardImages;

class GBridgeTest
{
	@Test
	void aliceBidsByClickBobsBidComesBackAndAfterTheLastCardTheNextDealComesThoughARobotPlaysALeftSeat() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 10))
		{
			GBridgePanel panel = table.panel(GBridgePanel.class);
			Ui.waitFor("the deal", () -> panel.handCounts[3] == 13);
			// Game 1: alice (seat 0) bids first; the bid boxes 0 to 13 are 15 pixels wide from x 158.
			Ui.waitFor("alice's turn", () -> (Boolean) Ui.read(panel, "myTurn"));
			Ui.click(panel, 158 + 2 * 15 + 7, 275);
			Ui.waitFor("alice's bid", () -> panel.bids[0] == 2);
			table.peers.get(0).send(PacketFactory.build(25, (byte) 1, (byte) 1, bidOf(3)));
			Ui.waitFor("bob's bid", () -> panel.bids[1] == 3);
			assertEquals(2, panel.ownSeat);
			assertEquals(-1, panel.bids[2]);
			// Carol and dave bid 0; the 52 cards are played, alice's by two clicks on the first card she may
			// play, the others' as their clients send them: a card that follows suit, with the trick's winner.
			// After the first trick dave's client ends, and the robot that alice's client runs plays his seat.
			table.peers.get(1).send(PacketFactory.build(25, (byte) 1, (byte) 2, bidOf(0)));
			table.peers.get(2).send(PacketFactory.build(25, (byte) 1, (byte) 3, bidOf(0)));
			byte[] trick = (byte[]) Ui.field(panel, "currentTrick");
			for (int left = 52; left > 0; left--)
			{
				if (left == 48)
					table.peers.get(2).close();
				int cards = left;
				Ui.waitFor("the next player", () -> cardsLeft(panel) < cards
						|| (Byte) Ui.read(panel, "gameStatus") == 2 && trick[panel.ownSeat] == -1);
				byte seat = panel.ownSeat;
				if (cardsLeft(panel) == cards && (seat != 3 || left > 48))
				{
					int index = 0;
					while (!panel.canPlayCard(panel.hands[seat][index]))
						index++;
					if (seat == 0)
						for (int click = 0; click < 2; click++)
							Ui.click(panel, 127 + index * 14 + 2, panel.getHeight() - CardImages.cardHeight + 10);
					else
					{
						ParamBuffer play = bidOf(panel.hands[seat][index]);
						play.writeByte(panel.findTrickWinner(panel.hands[seat][index]));
						table.peers.get(seat - 1).send(PacketFactory.build(25, (byte) 2, seat, play));
					}
				}
				Ui.waitFor("the card played", () -> cardsLeft(panel) < cards);
			}
			// The server deals game 2: thirteen cards each again, and bob bids first.
			Ui.waitFor("game 2", () -> panel.handCounts[0] == 13 && (Byte) Ui.read(panel, "gameStatus") == 1);
			assertEquals(1, panel.ownSeat);
			assertEquals(-1, panel.bids[0]);
		}
	}

	private static int cardsLeft(GBridgePanel panel)
	{
		return panel.handCounts[0] + panel.handCounts[1] + panel.handCounts[2] + panel.handCounts[3];
	}

	private static ParamBuffer bidOf(int value)
	{
		ParamBuffer buffer = new ParamBuffer(80, 80, 80);
		buffer.writeByte((byte) value);
		return buffer;
	}
}
