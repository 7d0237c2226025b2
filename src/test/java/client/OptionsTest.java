/*
 * Logs alice in, opens the Option button's dialog and checks that its choices take effect. A
 * language and sound choice saved with OK come back at the next login. A new avatar shows as
 * alice's own. Bob's profile, saved through a raw packet, shows its remarks, join date and avatar
 * in alice's profile dialog. stop resets the static settings the tests change.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.Assets;
import app.GameConfig;
import app.PacketFactory;
import app.ParamBuffer;
import app.cards.LocaleManager;
import server.StandInServer;

/** The Option button's dialog: the interface settings and My Profile. */
class OptionsTest
{
	private StandInServer server;
	private GameRoom room;
	/**
	 * The dialog the room keeps in its optionsDialog field, read once the Option button has been
	 * clicked.
	 */
	private OptionsDialog options;

	@BeforeEach
	void openTheOptions() throws Exception
	{
		server = new StandInServer(Path.of("stubs/accounts.txt"), 90);
		server.start(0, 0);
		room = Ui.openLoginWindow(server.port());
		Ui.logIn(room, "alice", "alice123");
		Ui.waitFor("the lobby", () -> room.playerLoggedIn);
		Ui.click(room.optionButton);
		options = (OptionsDialog) Ui.field(room, "optionsDialog");
		Ui.waitFor("the options", options::isShowing);
	}

	@AfterEach
	void stop() throws Exception
	{
		// Language and sound are static GameConfig state, so without this reset the changed values
		// would carry into later tests.
		LocaleManager.setLanguage("def");
		GameConfig.soundEnabled = true;
		Ui.shutDown(room, server);
	}

	@Test
	void theChosenLanguageAndSoundComeBackAtTheNextLogin() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox<?>) Ui.read(options, "languageCombo")).setSelectedIndex(1);
			((JCheckBox) Ui.read(options, "soundCheckBox")).setSelected(false);
		});
		Ui.click(options.okButton);
		// The thread is taken before the connection drops, so the test can wait for that session
		// to end before logging in again.
		Thread network = room.networkThread;
		room.onConnectionLost();
		network.join(10000);
		room.dispose();

		// Set back to the defaults, so the values seen after the next login cannot be leftovers
		// from this session.
		GameConfig.language = "def";
		GameConfig.soundEnabled = true;
		room = Ui.openLoginWindow(server.port());
		Ui.logIn(room, "alice", "alice123");
		Ui.waitFor("the kept settings", () -> GameConfig.language.equals("en") && !GameConfig.soundEnabled);
	}

	@Test
	void myNewAvatarIsMineAndAnotherPlayersSavedProfileShows() throws Exception
	{
		// Avatar index 3; the assertion below expects the same index in Assets.suitImages.
		SwingUtilities.invokeAndWait(() -> ((JScrollBar) Ui.read(options, "avatarScrollBar")).setValue(3));
		Ui.click(options.okButton);
		assertSame(Assets.suitImages[3], ((ImageIcon) room.selfAvatar.getIcon()).getImage());

		try (Peer bob = new Peer(server.port(), "bob", "bob123"))
		{
			ParamBuffer saved = new ParamBuffer();
			// The leading byte 5 is what the final check matches against Assets.suitImages[5].
			saved.writeByte((byte) 5);
			saved.writeInt(bob.id);
			saved.writeString("bob");
			saved.writeString("GB");
			saved.writeString("likes chess");
			bob.send(PacketFactory.build(1047, (byte) 0, (byte) 0, saved));
			// Bob hearing this line back shows the server has handled the profile packet sent
			// before it on the same connection.
			bob.send(PacketFactory.chat((byte) 4, "saved"));
			Ui.waitFor("bob's profile saved", () -> bob.chat.contains("saved"));
			// Selection is retried inside the wait until bob's entry exists in the list to be
			// selected.
			Ui.waitFor("bob in the list, selected", () -> {
				room.playerList.setSelectedValue(Player.findByName("bob"), false);
				return room.playerList.getSelectedValue() != null;
			});
			// The popup's first item opens the profile dialog for the selected player, which the
			// following lines read.
			SwingUtilities.invokeAndWait(((JMenuItem) ((JPopupMenu) Ui.field(room, "playerPopup")).getComponent(0))::doClick);
			Object profile = Ui.field(room, "profileDialog");
			Ui.waitFor("bob's remarks", () -> ((JTextArea) Ui.read(profile, "remarksArea")).getText().equals("likes chess"));
			// The join date is not in the packet above, so it comes from the server's own data for
			// bob.
			assertEquals("2019-07-02", ((JLabel) Ui.field(profile, "joinDateValue")).getText());
			assertSame(Assets.suitImages[5], ((ImageIcon) ((JLabel) Ui.field(profile, "avatarLabel")).getIcon()).getImage());
		}
	}
}
