package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;
import server.StandInServer;

/** Alice in the real client, bob on a bare socket: switching rooms, table invitations, chat channels. */
class RoomsInvitationsChannelsTest
{
	private StandInServer server;
	private GameRoom room;
	/**
	 * Connected only after alice is in the lobby, so the wait in logIn can see him arrive.
	 */
	private Peer bob;

	@BeforeEach
	void logIn() throws Exception
	{
		server = new StandInServer(Path.of("stubs/accounts.txt"), 90);
		server.start(0, 0);
		room = Ui.openLoginWindow(server.port());
		Ui.logIn(room, "alice", "alice123");
		Ui.waitFor("the lobby", () -> room.playerLoggedIn);
		bob = new Peer(server.port(), "bob", "bob123");
		Ui.waitFor("bob in the lobby", () -> room.currentRoom.findByName("bob"));
	}

	@AfterEach
	void shutDown() throws Exception
	{
		bob.close();
		Ui.shutDown(room, server);
	}

	private boolean chatShows(String text)
	{
		return room.chatPane.getText().contains(text);
	}

	/**
	 * Runs on the event thread and waits for it, so the line has been submitted before the
	 * caller's next step.
	 */
	private void say(String text) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			room.inputField.setText(text);
			room.sendChatInput();
		});
	}

	/** A command packet, as the client's PacketFactory builds it. */
	private static byte[] command(int type, int action, byte[] bytes, int[] ints, String... strings)
	{
		// Parameters always go in this order: every byte, then every int, then the strings; the
		// second header byte is always 0.
		ParamBuffer params = new ParamBuffer();
		params.writeBytes(bytes);
		params.writeInts(ints);
		for (String value : strings)
			params.writeString(value);
		return PacketFactory.build(type, (byte) action, (byte) 0, params);
	}

	@Test
	void switchToAnotherRoom() throws Exception
	{
		Ui.click(room.roomButton);
		RoomSelectorDialog selector = (RoomSelectorDialog) Ui.field(room, "roomSelector");
		// Waits until the selector has listed two rooms, so the click below lands on a filled
		// list.
		Ui.waitFor("the other rooms", () -> selector.roomList.getModel().getSize() == 2);
		JButton switchButton = Ui.find(selector.getContentPane(), JButton.class, "Switch");
		Ui.click(selector.roomList); // the first entry, room 1
		Ui.waitFor("a room to switch to", switchButton::isEnabled);
		Ui.click(switchButton);
		Ui.waitFor("alice in room 1", () -> chatShows("You have entered the East Room") && room.currentRoom.getId() == 1);
		// Action 7 of type 1052 with the room id as its one int moves bob to room 1, where alice
		// sees him enter; the same packet with 0 later takes him back.
		bob.send(command(1052, 7, new byte[0], new int[] { 1 }));
		Ui.waitFor("bob arriving", () -> chatShows("bob entered the room."));
		// Room 1's tables are numbered from 128, as the client lays them out.
		bob.send(PacketFactory.seatRequest(128, (byte) 0, (byte) 2, (byte) 0));
		Ui.waitFor("bob at room 1's first table", () -> room.currentRoom.getSlot(128).players[0] != null);
		// Seat -1 takes bob off the table before he leaves room 1.
		bob.send(PacketFactory.seatRequest(128, (byte) -1, (byte) 0, (byte) 0));
		bob.send(command(1052, 7, new byte[0], new int[] { 0 }));
		Ui.waitFor("bob leaving", () -> chatShows("bob left the room."));
	}

	@Test
	void acceptATableInvitation() throws Exception
	{
		bob.send(PacketFactory.seatRequest(0, (byte) 0, (byte) 2, (byte) 0));
		Ui.waitFor("bob at table 0", () -> room.currentRoom.getSlot(0).players[0] != null);
		// Type 43 with game kind 2, then the ids of bob as inviter and alice as invitee; the bytes
		// are kept so the same invitation can be sent twice.
		byte[] invite = command(43, 0, new byte[] { 2 }, new int[] { bob.id, room.myPlayerId });
		bob.send(invite);
		Ui.click(Ui.waitFor("the invitation", () -> Ui.dialogButton("Accept")));
		Ui.waitFor("alice at bob's table", () -> room.currentPlayer.table == room.currentRoom.getSlot(0));
		// Now at a table, alice's client turns the next invitation down and says why, in its only string.
		bob.send(invite);
		// Bob's reader keeps the last type 89 body; only one whose first byte is 10 is taken as
		// alice's refusal.
		byte[] answer = Ui.waitFor("alice's answer", () -> bob.bodies.containsKey(89) && bob.bodies.get(89)[0] == 10
				? bob.bodies.get(89) : null);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(answer));
		in.skipBytes(15); // the answer, a spare byte, the game kind and the two ids, with their counts
		// One string follows: its count, then its text.
		assertEquals(1, in.readShort());
		assertEquals("Invalid player information.", in.readUTF());
	}

	@Test
	void joinTalkLeaveAndAcceptAnInvitationToAChannel() throws Exception
	{
		// Alice joins games first with the password secret, which bob must then match.
		say("/join games secret");
		Ui.waitFor("alice in games", () -> chatShows("You joined channel [games]."));
		// Action 1 on type 38 is bob's join; a wrong password must come back as a type 81 body
		// whose first byte is 2.
		bob.send(command(38, 1, new byte[0], new int[] { bob.id }, "games", "wrong"));
		Ui.waitFor("bob's wrong password turned down", () -> bob.bodies.containsKey(81) && bob.bodies.get(81)[0] == 2);
		bob.send(command(38, 1, new byte[0], new int[] { bob.id }, "games", "secret"));
		Ui.waitFor("bob in games", () -> chatShows("bob joined channel [games]."));
		// Ctrl+A in the input field makes the channel the chat target.
		SwingUtilities.invokeAndWait(() -> room.inputField.dispatchEvent(new KeyEvent(room.inputField,
				KeyEvent.KEY_RELEASED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'a')));
		say("hello games");
		Ui.waitFor("the channel message", () -> chatShows("[games] [alice]: hello games"));
		// The channel id is read while alice is still in the channel, because the invitation below
		// must name it.
		int games = room.chatCommands.findChannelByName("games").id;
		say("/leave games");
		Ui.waitFor("alice out of games", () -> chatShows("You left channel [games]."));
		// Action 7: bob invites alice by name into the channel, giving the channel id and his own
		// id.
		bob.send(command(38, 7, new byte[0], new int[] { games, bob.id }, "alice"));
		Ui.click(Ui.waitFor("bob's invitation", () -> Ui.dialogButton("Accept")));
		// Two member cards means alice is back and bob is still there.
		Ui.waitFor("alice back in games, with bob", () -> room.chatCommands.findChannelByName("games") != null
				&& room.chatCommands.findChannelByName("games").cards.size() == 2);
		// The member list comes from the server: bob, who stayed, now controls the channel.
		say("/chatwho games");
		// The star before bob's name marks him as controller, and alice, who rejoined, is listed
		// after him.
		Ui.waitFor("the member list", () -> chatShows("Channel [games] member list: *bob, alice."));
	}
}
