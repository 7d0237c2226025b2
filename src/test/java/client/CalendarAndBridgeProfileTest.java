/*
 * Runs the client's calendar and bridge-profile dialogs end to end against a StandInServer. Each
 * test acts through alice's real GameRoom widgets, sends bob's answers as hand-built packets on
 * his Peer socket, and polls alice's client state until the server's replies show up. Setup runs
 * in a fixed order: the server starts, then alice's window logs in and reaches the lobby, and only
 * then does bob connect. That way his arrival reaches her player list, which the invite steps
 * need.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.PacketFactory;
import app.ParamBuffer;
import server.StandInServer;

/** Alice in the real GameRoom, bob on a bare socket, both in the stand-in's lobby. */
class CalendarAndBridgeProfileTest
{
	private StandInServer server;
	private GameRoom room;
	private Peer bob;

	@BeforeEach
	void logInAliceAndBob() throws Exception
	{
		server = new StandInServer(Path.of("stubs/accounts.txt"), 90);
		// The ports are read back through port() rather than fixed, so the window and the peer
		// connect wherever the server listened.
		server.start(0, 0);
		room = Ui.openLoginWindow(server.port());
		Ui.logIn(room, "alice", "alice123");
		Ui.waitFor("the lobby", () -> room.playerLoggedIn && room.currentRoom != null);
		bob = new Peer(server.port(), "bob", "bob123");
		// The lambda returns the Player or null, and the wait ends only when alice's client knows
		// bob by name.
		Ui.waitFor("bob in the lobby", () -> Player.findByName("bob"));
	}

	@AfterEach
	void logOut() throws Exception
	{
		bob.close();
		// Bob's socket is closed before the room and server shut down.
		Ui.shutDown(room, server);
	}

	private static Object entry(GameEventDialog events, String name)
	{
		Vector entry = events.selectedEvent.findEntry(name);
		// Element 1 of the entry is its status letter. An absent entry yields "none", so the waits
		// can call equals without a null check.
		return entry == null ? "none" : entry.get(1);
	}

	@Test
	void markedDayOpensAnEventWherePlayersAreInvitedAcceptAndLeave() throws Exception
	{
		SwingUtilities.invokeAndWait(((JMenuItem) Ui.field(room, "calendarItem"))::doClick);
		// A day with an event ends in a check mark. Labels are cached per month under monthKey
		// plus "D", so on the 15th this reads days[14].
		JLabel today = Ui.waitFor("today marked", () -> {
			JLabel[] days = (JLabel[]) ((CalendarDialog) Ui.read(room, "calendarDialog")).panelCache
					.get(CalendarDialog.monthKey(System.currentTimeMillis()) + "D");
			JLabel day = days[Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1];
			return day.getText().endsWith("\u2714") ? day : null;
		});
		Ui.click(today);
		GameEventDialog events = Ui.waitFor("the day's event", () -> room.gameEventWindow != null
				&& room.gameEventWindow.selectedEvent != null && room.gameEventWindow.selectedEvent.status != null
						? room.gameEventWindow : null);
		// Today's event opens with invitation-only status.
		assertEquals("By invitation", events.selectedEvent.describeStatus());

		SwingUtilities.invokeAndWait(() -> {
			room.playerList.setSelectedValue(Player.findByName("bob"), false);
			((JButton) Ui.read(events, "inviteButton")).doClick();
		});
		Ui.waitFor("bob invited", () -> entry(events, "bob").equals("I"));
		// Bob's answer names the event and himself. The same buffer is reused for both sends:
		// action 4 turns his "I" into "A", and action 3 removes his entry.
		ParamBuffer answer = new ParamBuffer();
		answer.writeInt(events.selectedEvent.id);
		answer.writeString("bob");
		bob.send(PacketFactory.build(1051, (byte) 4, (byte) 0, answer));
		Ui.waitFor("bob accepted", () -> entry(events, "bob").equals("A"));
		bob.send(PacketFactory.build(1051, (byte) 3, (byte) 0, answer));
		Ui.waitFor("bob left", () -> entry(events, "bob").equals("none"));
	}

	/** The player list's right-click menu: Bridge Profile, for the player selected. */
	private BridgeProfileDialog openProfile(Player player) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			room.playerList.setSelectedValue(player, false);
			for (Component item : ((JPopupMenu) Ui.read(room, "playerPopup")).getComponents())
				if (((JMenuItem) item).getText().equals("Bridge Profile"))
					((JMenuItem) item).doClick();
		});
		return Ui.waitFor("the bridge profile", () -> room.bridgeProfileDialog);
	}

	private static String treeRoot(BridgeProfileDialog profile)
	{
		return ((JTree) Ui.read(profile, "conventionTree")).getModel().getRoot().toString();
	}

	@Test
	void conventionWithItsTreeAndAPairWithAnInvitedPartner() throws Exception
	{
		BridgeProfileDialog profile = openProfile(room.currentPlayer);
		ParamBuffer title = new ParamBuffer();
		title.writeString("Precision <strong club>");
		// Sends exactly the packet the New button sends. The angle brackets must come back
		// unchanged as the tree root's text.
		room.sendBytes(PacketFactory.build(1048, (byte) 16, (byte) 0, title)); // what New sends
		Ui.waitFor("the new convention's tree", () -> treeRoot(profile).equals("Precision <strong club>"));
		// Reopening the dialog checks that the listed convention shows the same tree.
		openProfile(room.currentPlayer);
		Ui.waitFor("the listed convention's tree", () -> treeRoot(profile).equals("Precision <strong club>"));

		SwingUtilities.invokeAndWait(() -> {
			((JTextField) Ui.read(profile, "pairNameField")).setText("North Stars");
			((JButton) Ui.read(profile, "createButton")).doClick();
		});
		DefaultListModel pairs = (DefaultListModel) Ui.field(profile, "pairModel");
		// A pair is listed as its name with both members, leaving the partner slot empty until
		// someone joins.
		Ui.waitFor("the pair", () -> pairs.contains("North Stars (alice, )"));
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) Ui.read(profile, "pairNameField")).setText("North Stars");
			((JTextField) Ui.read(profile, "inviteField")).setText("bob");
			((JButton) Ui.read(profile, "inviteButton")).doClick();
		});
		// Bob's acceptance carries alice's index, his id and name, and the pair name. The invite
		// button must be enabled again once he joins.
		ParamBuffer accept = new ParamBuffer();
		accept.writeByte((byte) 0);
		accept.writeInt(room.currentPlayer.index);
		accept.writeInt(bob.id);
		accept.writeString("bob");
		accept.writeString("North Stars");
		bob.send(PacketFactory.build(1049, (byte) 15, (byte) 0, accept));
		Ui.waitFor("bob in the pair", () -> pairs.contains("North Stars (alice, bob)")
				&& ((JButton) Ui.read(profile, "inviteButton")).isEnabled());
	}
}
