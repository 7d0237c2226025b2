package client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;
import server.StandInServer;

class IgnoreListTest
{
	/**
	 * Sets the text and submits it inside invokeAndWait, so both happen on the event thread and
	 * are finished before the caller's next wait starts.
	 */
	private static void type(GameRoom room, String text) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			room.inputField.setText(text);
			room.sendChatInput();
		});
	}

	@Test
	void anIgnoredPlayersChatAndWhispersStopShowingUntilTheListIsCleared() throws Exception
	{
		StandInServer server = new StandInServer(Path.of("stubs/accounts.txt"), 90);
		server.start(0, 0);
		GameRoom room = Ui.openLoginWindow(server.port());
		Ui.logIn(room, "alice", "alice123");
		Ui.waitFor("the lobby", () -> room.playerLoggedIn);
		// The try block closes bob's socket before the shutdown below, even when a wait inside it
		// fails.
		try (Peer bob = new Peer(server.port(), "bob", "bob123"))
		{
			Ui.waitFor("bob in the lobby", () -> room.currentRoom.findByName("bob"));
			SocialWindow social = room.friendsWindow;
			// Clicked with invokeLater so the test thread is not held while the add dialog is up;
			// the dialog and its combo are then found by polling.
			SwingUtilities.invokeLater(((JButton) Ui.field(social, "addButton"))::doClick);
			JComboBox<?> offered = Ui.waitFor("the add dialog", () -> ((JDialog) Ui.read(social, "ignoreDialog")).isShowing()
					? (JComboBox<?>) Ui.read(social, "ignoreCombo") : null);
			// Bob must be the selected choice before OK is pressed, so that OK adds him and not
			// some other player.
			Ui.waitFor("bob offered", () -> "bob".equals(offered.getSelectedItem()));
			SwingUtilities.invokeAndWait(((JButton) Ui.field(social, "ignoreOkButton"))::doClick);
			Ui.waitFor("bob ignored", () -> room.ignoreList.contains("bob"));
			SwingUtilities.invokeAndWait(((JButton) Ui.field(social, "ignoreCancelButton"))::doClick);
			SwingUtilities.invokeLater(((JButton) Ui.field(social, "addButton"))::doClick);
			// The combo is read afresh after reopening rather than reused; with bob already
			// ignored, it must end up with no entries.
			JComboBox<?> again = Ui.waitFor("the add dialog again", () -> Ui.read(social, "ignoreDialog") == null ? null
					: (JComboBox<?>) Ui.read(social, "ignoreCombo"));
			Ui.waitFor("nobody left to offer", () -> again.isShowing() && again.getItemCount() == 0);
			SwingUtilities.invokeAndWait(((JButton) Ui.field(social, "ignoreCancelButton"))::doClick);

			ParamBuffer whisper = new ParamBuffer();
			whisper.writeInt(bob.id);
			whisper.writeString("alice");
			whisper.writeString("muted whisper");
			// A whisper to alice with the same type and params as the one LobbyTest sees
			// displayed; here it has to stay hidden.
			bob.send(PacketFactory.build(38, (byte) 9, (byte) 0, whisper));
			bob.send(PacketFactory.chat((byte) 4, "muted line"));
			// Bob receiving his own line back shows the server has relayed it, so alice's client
			// has had the chance to show it too.
			Ui.waitFor("bob's line relayed", () -> bob.chat.contains("muted line"));
			// Clears the list through the chat command handling rather than through the dialog.
			type(room, "/ignore -clearall");
			Ui.waitFor("the list cleared", () -> room.ignoreList.isEmpty());
			bob.send(PacketFactory.chat((byte) 4, "heard line"));
			// Bob sent the muted whisper and line earlier on the same connection; once this later
			// line shows, their absence means they were dropped.
			Ui.waitFor("bob heard again", () -> room.chatPane.getText().contains("heard line"));
			assertFalse(room.chatPane.getText().contains("muted"));
		}
		Ui.shutDown(room, server);
	}
}
