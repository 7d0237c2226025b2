package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;
import app.cards.LocaleManager;

class SkyDogTest
{
	@Test
	void aliceLeadsATileBobFollowsAndAfterTheLastTrickTheNextDealComes() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 18))
		{
			SkyDogPanel panel = table.panel(SkyDogPanel.class);
			// On the first deal alice (the lowest seat) confirms the options before the hands show.
			JButton ok = Ui.waitFor("the options", () -> {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing())
						return Ui.find(((JDialog) window).getContentPane(), JButton.class, LocaleManager.bundle.getString("ok"));
				return null;
			});
			Ui.click(ok);
			// The options come back from the server once the deal has been taken in.
			Ui.waitFor("the options echoed", () -> Ui.read(panel, "optionEnabled"));
			byte[][] hands = panel.roundState.hands;
			// Alice (the dealer, seat 0) leads the tile in her first slot.
			Ui.click(panel, 105, 300);
			Ui.click(panel, 510, 340);
			Ui.waitFor("alice's lead", () -> panel.ownSeat == 1);
			assertEquals(7, panel.roundState.cardCount((byte) 0));
			ParamBuffer play = new ParamBuffer();
			play.writeBytes(new byte[] { hands[1][0], 99, 99, 99 });
			table.peers.get(0).send(PacketFactory.build(33, (byte) 4, (byte) 1, play));
			Ui.waitFor("bob's tile", () -> panel.ownSeat == 2);
			assertEquals(7, panel.roundState.cardCount((byte) 1));
			// The other 30 tiles, one a play: alice's by a click on her first tile and Play (her last one is
			// chosen for her), the others' as their clients send them; a trick's winner leads the next.
			boolean[] selected = (boolean[]) Ui.field(panel, "selectedCards");
			byte[] won = panel.roundState.tricksWon;
			byte next = 2;
			for (int left = 29; left >= 0; left--)
			{
				byte seat = next;
				int slot = 0;
				if (seat == 0)
					Ui.waitFor("alice's turn", () -> Ui.read(panel, "myTurn"));
				while (hands[seat][slot] == 99)
					slot++;
				if (seat == 0)
				{
					if (!selected[slot])
						Ui.click(panel, 105 + 31 * slot, 300);
					Ui.click(panel, 510, 340);
				}
				else
				{
					ParamBuffer tile = new ParamBuffer();
					tile.writeBytes(new byte[] { hands[seat][slot], 99, 99, 99 });
					table.peers.get(seat - 1).send(PacketFactory.build(33, (byte) 4, seat, tile));
				}
				int tiles = left;
				// the play is in once it is counted, and a trick's last play once the trick is credited to its winner
				Ui.waitFor("the tile played", () -> panel.roundState.cardsPlayed == 31 - tiles
						&& won[0] + won[1] + won[2] + won[3] == (32 - tiles) / 4);
				next = left % 4 == 0 ? panel.roundState.trickWinnerAt(panel.roundState.trickIndex()) : (byte) ((seat + 1) % 4);
				byte turn = next;
				if (left > 0)
					Ui.waitFor("the next turn", () -> panel.ownSeat == turn && !(Boolean) Ui.read(panel, "showingTrick"));
			}
			// The server deals the second deal: eight tiles each again.
			Ui.waitFor("deal 2", () -> (Integer) Ui.read(panel, "tricksPlayed") == 2 && panel.roundState.cardCount((byte) 0) == 8);
			// Alice leaves first: her client would start robots for the seats the peers leave.
			table.room.sendBytes(PacketFactory.seatRequest(0, (byte) -1, (byte) 0, (byte) 0));
			Ui.waitFor("alice back in the lobby", () -> table.room.gamePanel == null);
		}
	}

	@Test
	void aLeadersCandidatePlaysIncludeATripleFromSlotsOneTwoAndSeven() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 18))
		{
			SkyDogPanel panel = table.panel(SkyDogPanel.class);
			Ui.click(Ui.waitFor("the options", () -> {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing())
						return Ui.find(((JDialog) window).getContentPane(), JButton.class, LocaleManager.bundle.getString("ok"));
				return null;
			}));
			Ui.waitFor("the options echoed", () -> Ui.read(panel, "optionEnabled"));
			// Alice leads the first trick, holding A B B F G H I 8: the triple B B 8 sits in slots 1, 2 and 7.
			List<String> offered = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				panel.roundState.hands[0] = new byte[] { 0, 2, 3, 10, 12, 14, 16, 24 };
				panel.roundState.enumerateCombinations();
				for (int i = 0; i < panel.roundState.trickCount; i++)
					offered.add(Arrays.toString(panel.roundState.trickHistory[i]));
			});
			// 8 singles, the pairs B B, B 8 and B 8, and the triple B B 8
			assertTrue(offered.contains("[2, 3, 24, 99]"), "the triple B B 8 among " + offered);
			assertEquals(12, offered.size(), offered.toString());
		}
	}
}
