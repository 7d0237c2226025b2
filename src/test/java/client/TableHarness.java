package client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import app.GameConfig;
import app.PacketFactory;
import server.StandInServer;

/**
 * A table of one game kind on the stand-in server: alice plays through the real GameRoom at seat
 * 0, bare-socket peers fill the other seats and ask to play, and the server starts the game.
 */
final class TableHarness implements AutoCloseable
{
	private static final String[] PEERS = { "bob", "carol", "dave", "erin", "frank" };

	final StandInServer server;
	final GameRoom room;
	final List<Peer> peers = new ArrayList<>();
	/** What the program threw and did not catch (on the event thread: a failed paint) while the table ran. */
	final List<Throwable> errors = new CopyOnWriteArrayList<>();

	TableHarness(byte kind) throws Exception
	{
		this(kind, false);
	}

	/** With selectGame, alice takes her seat as a user does: through the Select Game dialog. */
	TableHarness(byte kind, boolean selectGame) throws Exception
	{
		// Threads left from an earlier table (a countdown still ticking) are not this table's; the event thread is.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
			if (!earlier.contains(thread) || SwingUtilities.isEventDispatchThread())
				errors.add(error);
			error.printStackTrace();
		});
		server = new StandInServer(Path.of("stubs/accounts.txt"), 90);
		server.start(0, 0);
		room = Ui.openLoginWindow(server.port());
		Ui.logIn(room, "alice", "alice123");
		Ui.waitFor("the lobby", () -> room.playerLoggedIn && room.currentRoom != null);
		if (selectGame)
			Ui.selectGame(room, kind);
		else
			room.sendBytes(PacketFactory.seatRequest(0, (byte) 0, kind, (byte) 0));
		Ui.waitFor("alice seated", () -> room.currentPlayer.table != null);
		for (byte seat = 1; seat < GameConfig.seatCount(kind); seat++)
		{
			Peer peer = new Peer(server.port(), PEERS[seat - 1], PEERS[seat - 1] + "123");
			peers.add(peer);
			peer.send(PacketFactory.seatRequest(0, (byte) 0, kind, seat));
			peer.send(PacketFactory.play());
		}
	}

	/** Waits until the server has started the game and the room shows the kind's panel. */
	<T> T panel(Class<T> type) throws Exception
	{
		return type.cast(Ui.waitFor(type.getSimpleName(), () -> type.isInstance(room.gamePanel) ? room.gamePanel : null));
	}

	@Override
	public void close() throws Exception
	{
		for (Peer peer : peers)
			peer.close();
		Ui.shutDown(room, server);
		Thread.setDefaultUncaughtExceptionHandler(null);
	}
}
