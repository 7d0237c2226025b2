package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.cards.CardImages;

class BigTwoTest
{
	@Test
	void theDiamondThreeLeadsAliceFollowsWithHerLowestCardAndTheNextGameIsDealt() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 3))
		{
			BigTwoPanel panel = table.panel(BigTwoPanel.class);
			byte[][] hands = (byte[][]) Ui.field(panel, "hands");
			byte[] playKind = (byte[]) Ui.field(panel, "playKind");
			Ui.waitFor("the deal", () -> playKind[3] == -1);
			// The holder of the diamond 3 (card 41) leads it; if that is not alice, the seats up to hers
			// play as their clients would: the diamond 3 alone, then passes.
			for (byte seat = panel.ownSeat; seat != 0; seat = (byte) ((seat + 1) % 4))
			{
				byte[] cards = { (byte) (playKind[0] + playKind[1] + playKind[2] + playKind[3] == -4 ? 41 : -1), -1, -1, -1, -1 };
				table.peers.get(seat - 1).send(PacketFactory.createPlayPacket((byte) 1, seat, (byte) (cards[0] < 0 ? 0 : 1),
						cards, false, new int[4]));
				byte next = (byte) ((seat + 1) % 4);
				Ui.waitFor("seat " + seat + "'s play", () -> panel.ownSeat == next);
			}
			// Alice's lowest card (the diamond 3 if she holds it) is her first: a click selects it, a
			// second click plays it, and the table hands the play back.
			byte lowest = hands[0][0];
			Ui.waitFor("alice's turn", () -> (Boolean) Ui.read(panel, "myTurn"));
			int y = panel.getHeight() - CardImages.cardHeight + 17;
			Ui.click(panel, 95, y);
			Ui.click(panel, 95, y);
			Ui.waitFor("alice's play", () -> panel.ownSeat == 1);
			synchronized (panel) // endRound holds the panel until it is through
			{
				assertEquals(1, playKind[0]);
				assertEquals(lowest, ((byte[][]) Ui.field(panel, "tablePlays"))[0][0]);
				assertEquals(-1, hands[0][12]);
			}
			// Bob's client flags his play as the one that ends the deal, with each seat's penalty; alice's
			// client scores it (each seat gains the sum less four times its own), and the server deals game 2.
			int[] scores = (int[]) Ui.field(panel, "scores");
			int before = scores[0];
			table.peers.get(0).send(PacketFactory.createPlayPacket((byte) 1, (byte) 1, (byte) 1,
					new byte[] { hands[1][0], -1, -1, -1, -1 }, true, new int[] { 24, 0, 39, 39 }));
			Ui.waitFor("game 2", () -> panel.seatIndex == 2 && hands[0][12] != -1 && playKind[0] == -1);
			assertEquals(before + 102 - 4 * 24, scores[0]);
		}
	}

	@Test
	void aliceEndsTheDealByPlayingOutHerHandAndIsNotChargedForHerLastCard() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 3))
		{
			BigTwoPanel panel = table.panel(BigTwoPanel.class);
			byte[][] hands = (byte[][]) Ui.field(panel, "hands");
			byte[] playKind = (byte[]) Ui.field(panel, "playKind");
			int[] scores = (int[]) Ui.field(panel, "scores");
			Ui.waitFor("the deal", () -> playKind[3] == -1);
			// The seat with the diamond 3 leads it; at the end it holds 12 cards (24) and the others 13 (39).
			int[] before = scores.clone(), charge = { 0, 39, 39, 39 };
			charge[panel.ownSeat] -= panel.ownSeat == 0 ? 0 : 15;
			int y = panel.getHeight() - CardImages.cardHeight + 17;
			// Alice plays her lowest card thirteen times; the other seats pass whenever she leads.
			for (int turn = 0; turn < 13; turn++)
			{
				for (byte seat = panel.ownSeat; seat != 0; seat = (byte) ((seat + 1) % 4))
				{
					byte[] cards = { (byte) (playKind[0] + playKind[1] + playKind[2] + playKind[3] == -4 ? 41 : -1), -1, -1, -1, -1 };
					table.peers.get(seat - 1).send(PacketFactory.createPlayPacket((byte) 1, seat, (byte) (cards[0] < 0 ? 0 : 1),
							cards, false, new int[4]));
					byte next = (byte) ((seat + 1) % 4);
					Ui.waitFor("seat " + seat + "'s play", () -> panel.ownSeat == next);
				}
				Ui.waitFor("alice's turn", () -> (Boolean) Ui.read(panel, "myTurn"));
				Ui.click(panel, 95, y);
				Ui.click(panel, 95, y);
				Ui.waitFor("alice's play", () -> panel.ownSeat == 1 || (Boolean) Ui.read(panel, "passed"));
			}
			// Her last card ends the deal: each seat gains the sum of the penalties less four times its own.
			Ui.waitFor("game 2", () -> panel.seatIndex == 2 && hands[0][12] != -1 && playKind[0] == -1);
			for (int seat = 0; seat < 4; seat++)
				assertEquals(before[seat] + charge[1] + charge[2] + charge[3] - 4 * charge[seat], scores[seat], "seat " + seat);
		}
	}
}
