package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.StandInServer;

class LoginTest
{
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
		Ui.waitFor("the lobby", () -> room.playerLoggedIn && room.currentRoom != null);
		assertEquals("GameHub: Lobby", room.getTitle());
		assertEquals("alice", room.currentPlayer.label);
	}
}
