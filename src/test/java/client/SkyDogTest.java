package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;
import app.cards.LocaleManager;

class SkyDogTest
{
	@Test
	void aliceLeadsATileAndBobFollows() throws Exception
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
			// Alice leaves first: her client would start robots for the seats the peers leave.
			table.room.sendBytes(PacketFactory.seatRequest(0, (byte) -1, (byte) 0, (byte) 0));
			Ui.waitFor("alice back in the lobby", () -> table.room.gamePanel == null);
		}
	}
}
