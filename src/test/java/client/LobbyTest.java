/*
 * Logs alice into the real client and connects bob as a bare-socket peer. It then checks lobby
 * chat in both directions and a whisper from bob. It also checks bob taking seat 0 at table 0 with
 * game kind 2, and bob dropping off alice's player list once his socket closes.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;
import server.StandInServer;

class LobbyTest
{
	/**
	 * Matches by prefix because an entry's text may hold more than the name, so "bob" would also
	 * match any name starting with "bob".
	 */
	private static boolean lists(GameRoom room, String name)
	{
		for (int i = 0; i < room.playerList.getModel().getSize(); i++)
			if (room.playerList.getModel().getElementAt(i).toString().startsWith(name))
				return true;
		return false;
	}

	private static boolean chatShows(GameRoom room, String text)
	{
		return room.chatPane.getText().contains(text);
	}

	@Test
	void playersChatWhisperSitAndLeave() throws Exception
	{
		StandInServer server = new StandInServer(Path.of("stubs/accounts.txt"), 90);
		server.start(0, 0);
		GameRoom room = Ui.openLoginWindow(server.port());
		Ui.logIn(room, "alice", "alice123");
		Ui.waitFor("the lobby", () -> room.playerLoggedIn && lists(room, "alice"));
		try (Peer bob = new Peer(server.port(), "bob", "bob123"))
		{
			Ui.waitFor("bob in alice's lobby", () -> lists(room, "bob"));

			bob.send(PacketFactory.chat((byte) 4, "hello from bob"));
			Ui.waitFor("bob's lobby chat", () -> chatShows(room, "hello from bob"));
			SwingUtilities.invokeAndWait(() -> {
				room.inputField.setText("hello from alice");
				room.sendChatInput();
			});
			Ui.waitFor("alice's lobby chat at bob", () -> bob.chat.contains("hello from alice"));

			ParamBuffer whisper = new ParamBuffer();
			whisper.writeInt(bob.id);
			whisper.writeString("alice");
			whisper.writeString("just for you");
			bob.send(PacketFactory.build(38, (byte) 9, (byte) 0, whisper));
			Ui.waitFor("bob's whisper", () -> chatShows(room, "just for you"));

			// Table 0, seat 0, game kind 2; the assertion below expects the table to echo that
			// kind.
			bob.send(PacketFactory.seatRequest(0, (byte) 0, (byte) 2, (byte) 0));
			Ui.waitFor("bob at table 0", () -> room.currentRoom.getSlot(0).players[0] != null);
			assertEquals(2, room.currentRoom.getSlot(0).gameKind);
		}
		// Closing bob's socket at the end of the try block is what removes him; alice's list must
		// then lose his entry.
		Ui.waitFor("bob gone from the lobby", () -> !lists(room, "bob"));
		Ui.shutDown(room, server);
	}
}
