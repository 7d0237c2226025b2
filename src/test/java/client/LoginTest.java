package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.GameFlags;
import server.StandInServer;

class LoginTest
{
	/**
	 * Some tests replace these (a new server, a new window after Start), so stop shuts down
	 * whichever objects are current.
	 */
	private StandInServer server;
	private GameRoom room;

	@BeforeEach
	void start() throws Exception
	{
		server = new StandInServer(Path.of("stubs/accounts.txt"), 90);
		server.start(0, 0);
		room = Ui.openLoginWindow(server.port());
	}

	@AfterEach
	void stop() throws Exception
	{
		Ui.shutDown(room, server);
	}

	private void expectMessage(String message) throws Exception
	{
		// Polls the login panel until a label shows this text; the text also serves as the wait's
		// description on timeout.
		Ui.waitFor(message, () -> Ui.find(room.loginPanel, JLabel.class, message));
	}

	@Test
	void emptyNameIsRefusedAndAWrongPasswordToo() throws Exception
	{
		Ui.logIn(room, "", "alice123");
		expectMessage("Invalid username.");
		Ui.logIn(room, "alice", "wrong");
		expectMessage("Bad password.");
		Ui.logIn(room, "nobody", "alice123");
		expectMessage("No such player.");
	}

	@Test
	void accountFromTheFileOpensTheLobby() throws Exception
	{
		Ui.logIn(room, "alice", "alice123");
		// The network thread sets playerLoggedIn a few lines before it names the player.
		Ui.waitFor("the lobby", () -> room.playerLoggedIn && room.currentRoom != null && room.currentPlayer.label != null);
		assertEquals("GameHub: Lobby", room.getTitle());
		assertEquals("alice", room.currentPlayer.label);
	}

	/** A server slow to send the name leaves the login window answering, so Cancel can end the wait. */
	@Test
	void aServerSlowToAnswerLeavesTheWindowAnswering() throws Exception
	{
		// A socket that listens but never writes: the client's connection succeeds, yet no
		// greeting ever arrives.
		try (ServerSocket silent = new ServerSocket(0))
		{
			room.serverPort = silent.getLocalPort();
			// Fails the test if logIn blocks instead of returning while the client waits on the
			// silent server.
			assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Ui.logIn(room, "alice", "alice123"));
			expectMessage("Waiting for the server to respond...");
			Ui.click(room.loginPanel.cancelButton);
			Ui.waitFor("the closed window", () -> !room.isDisplayable());
		}
	}

	/** Closing the lobby and answering Yes logs out; Start then logs in again in the same program. */
	@Test
	void aLogoutEndsTheSessionAndStartLogsInAgain() throws Exception
	{
		accountFromTheFileOpensTheLobby();
		Thread network = room.networkThread;
		SwingUtilities.invokeLater(() -> room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING)));
		Ui.click(Ui.waitFor("Confirm quit server", () -> Ui.dialogButton("Yes")));
		// The timeout makes a stuck thread fail the assertion below instead of hanging the test.
		network.join(10000);
		assertFalse(network.isAlive(), "the old session's network thread is left in its clean-up");
		// Start yields a new window, so the field is replaced for the second login and for stop.
		room = Ui.pressStart();
		accountFromTheFileOpensTheLobby();
	}

	/**
	 * The tunnel always asks port 80, so the proxy setting of Setup > Connection leads it to the
	 * stand-in's HTTP port here.
	 */
	@Test
	void aSecondTryThroughTheTunnelOpensTheLobby() throws Exception
	{
		int httpPort;
		try (ServerSocket free = new ServerSocket(0))
		{
			httpPort = free.getLocalPort();
		}
		server.stop();
		server = new StandInServer(Path.of("stubs/accounts.txt"), 90);
		server.start(0, httpPort);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(httpPort));
		System.setProperty("http.nonProxyHosts", "");
		// A static flag, reset in finally together with the proxy properties.
		GameFlags.debugMode = true;
		try
		{
			// Over the tunnel a wrong password shows the tunnel failure message instead of "Bad
			// password.".
			Ui.logIn(room, "alice", "wrong");
			expectMessage("Http tunnel connection failed!");
			Ui.logIn(room, "alice", "alice123");
			Ui.waitFor("the lobby", () -> room.playerLoggedIn && room.currentRoom != null);
			// Drops the tunnelled session before the flag and proxy properties are reset.
			room.onConnectionLost();
		}
		finally
		{
			GameFlags.debugMode = false;
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}
}
