/*
 * STAND-IN GAME SERVER. The game server is not part of this project; this small program stands in
 * for it so that the client can be started, logged in and tested on this machine. It keeps players,
 * rooms (a player lists them and moves between them) with tables, seats and watchers, and chat
 * channels in memory, checks logins against stubs/accounts.txt, relays chat, table invitations and
 * game packets, starts a table's game when its players ask, seats a watcher who asks for an empty
 * seat, keeps the calendar's events of stubs/events.txt with their sign-ups, each player's bridge
 * conventions and pairs, and each account's ignore list, settings and profile while it runs, and
 * serves the HTTP tunnel and plain ranking and announcement pages. It holds no game rules (the
 * client's panels and robots do that) beyond the server's own part between turns in bridge (the
 * close of a claim both defenders accept, the next board after the last card or that close, the
 * answers to a robot's requests to the client that runs it), crossword (words the client's own
 * dictionary lacks, looked up in stubs/dictionary.txt), trivia (questions from stubs/trivia.txt),
 * draw and guess (words from stubs/words.txt), partner bridge, Wetris, Mahjong, Last Card, Show
 * Hand and Go (the dead stones' confirmation and the ratings with the host's count once both players
 * pass), and the next hand or game where the client waits for it once one ends: Mahjong (once every
 * seat has pressed New Game), Last Card (once a seat has played its last card), Show Hand (after its
 * showdown), backgammon (on New Game), crossword (after the last move), Big Two, aeroplane chess,
 * GBridge, BBoss, SkyDog, trivia, partner bridge, and the board games whose client reports a game's
 * end (Othello, Gomoku, army chess, drop-four, checkers, snooker).
 *
 * Start: java stubs/server/StandInServer.java [-port 8888] [-http 80] [-accounts stubs/accounts.txt]
 *        [-idle 90]   (-http 0 serves no HTTP; -idle is the seconds a silent client is kept)
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

public final class StandInServer
{
	/** Client packet types, as app.PacketFactory writes them. */
	static final int LOGIN = 1, QUIT = 3, KEEPALIVE = 4, SEAT = 5, CHAT = 6, PLAY = 7, CHANNEL = 38, ROOM = 1052;

	static final int ROOM_ID = 0, TABLES = 8, SLOTS = 12;
	/** Seats of each game kind, as the client's GameConfig has them. */
	static final byte[] SEATS = { 4, 4, 2, 4, 2, 6, 2, 4, 4, 4, 4, 4, 6, 2, 4, 2, 2, 2, 4, 2, 2, 6, 6, 6, 2, 5, 5 };
	/** The server type that opens the game panel of kinds 0 to 12; the type after it updates the game. */
	static final int[] SWITCH = { 22, 29, 32, 35, 38, 41, 44, 47, 50, 53, 55, 57, 59 };

	final Map<String, String[]> accounts = new LinkedHashMap<>();
	final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
	final Room[] rooms = new Room[ROOM_NAMES.length];
	final SecureRandom random = new SecureRandom();
	final int idleMillis;
	/** Trivia questions (question, four answers, the right one's letter), the votes each answer got, and the word lists. */
	final List<String[]> questions, wordLists;
	/** Crossword: the words the server's dictionary holds beyond the client's own. */
	final Set<String> dictionary;
	final int[][] votes;
	ServerSocket serverSocket;
	ServerSocket http;
	int nextId = 1001;

	public StandInServer(Path accountsFile, int idleSeconds) throws IOException
	{
		for (String line : Files.readAllLines(accountsFile))
		{
			String[] fields = line.trim().split("\\s+");
			if (fields.length >= 4 && !fields[0].startsWith("#"))
				accounts.put(fields[0], fields);
		}
		for (int i = 0; i < rooms.length; i++)
			rooms[i] = new Room(i);
		idleMillis = idleSeconds * 1000;
		loadEvents(accountsFile.resolveSibling("events.txt"));
		questions = dataFile(accountsFile.resolveSibling("trivia.txt"));
		wordLists = dataFile(accountsFile.resolveSibling("words.txt"));
		dictionary = Set.copyOf(dataFile(accountsFile.resolveSibling("dictionary.txt")).stream().map(w -> w[0]).toList());
		votes = new int[questions.size()][4];
	}

	public static void main(String[] args) throws IOException
	{
		StandInServer server = new StandInServer(Path.of(option(args, "-accounts", "stubs/accounts.txt")),
				Integer.parseInt(option(args, "-idle", "90")));
		server.start(Integer.parseInt(option(args, "-port", "8888")), Integer.parseInt(option(args, "-http", "80")));
		System.out.println("Stand-in server on port " + server.serverSocket.getLocalPort());
	}

	static String option(String[] args, String key, String fallback)
	{
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals(key))
				return args[i + 1];
		return fallback;
	}

	/** Port 0 takes a free port; an HTTP port of 0 serves no HTTP. */
	public void start(int port, int httpPort) throws IOException
	{
		serverSocket = new ServerSocket(port);
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed())
			{
				try
				{
					new Thread(new Session(serverSocket.accept())).start();
				}
				catch (IOException e)
				{
					return;
				}
			}
		}, "stand-in acceptor");
		acceptor.start();
		if (httpPort > 0)
		{
			http = new ServerSocket(httpPort);
			Tunnel tunnel = new Tunnel(serverSocket.getLocalPort());
			new Thread(() -> {
				while (!http.isClosed())
				{
					try
					{
						Socket client = http.accept();
						new Thread(() -> serveHttp(client, tunnel)).start();
					}
					catch (IOException e)
					{
						return;
					}
				}
			}, "stand-in http").start();
		}
	}

	public int port()
	{
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException
	{
		serverSocket.close();
		if (http != null)
			http.close();
		for (Session session : sessions.values())
			session.socket.close();
	}

	// ---------------------------------------------------------------- packets the client reads

	interface Body
	{
		void write(DataOutputStream out) throws IOException;
	}

	/** Server types 30, 48, 50-52, 54, 56, 58 and 60 up carry a short length after the type. */
	static boolean hasLength(int type)
	{
		return type == 30 || type == 48 || (type >= 50 && type <= 52) || type == 54 || type == 56 || type == 58
				|| type >= 60;
	}

	static byte[] packet(int type, Body body)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes))
		{
			body.write(out);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		byte[] payload = bytes.toByteArray();
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(framed))
		{
			out.writeInt(type);
			if (hasLength(type))
				out.writeShort(payload.length + 6);
			out.write(payload);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return framed.toByteArray();
	}

	/** A ParamBuffer block with strings, as ParamBuffer.readFromWithStrings reads it. */
	static void params(DataOutputStream out, byte[] bytes, int[] ints, String... strings) throws IOException
	{
		out.writeShort(bytes.length);
		out.write(bytes);
		out.writeShort(ints.length);
		for (int value : ints)
			out.writeInt(value);
		out.writeShort(strings.length);
		for (String value : strings)
			out.writeUTF(value);
	}

	/** A ParamBuffer block without strings, as ParamBuffer.readFrom reads it. */
	static void block(DataOutputStream out, byte[] bytes, int[] ints) throws IOException
	{
		out.writeShort(bytes.length);
		out.write(bytes);
		out.writeShort(ints.length);
		for (int value : ints)
			out.writeInt(value);
	}

	static byte[] command(int type, int action, byte[] bytes, int[] ints, String... strings)
	{
		return packet(type, out -> {
			out.writeByte(action);
			out.writeByte(0);
			params(out, bytes, ints, strings);
		});
	}

	static int switchType(int kind)
	{
		return kind <= 12 ? SWITCH[kind] : kind <= 22 ? 61 + 2 * (kind - 13) : new int[] { 83, 86, 90, 95 }[kind - 23];
	}

	/** The server type that hands a game packet on to the panel. */
	static int forwardType(int kind)
	{
		return kind == 0 ? 26 : switchType(kind) + 1;
	}

	/** The game kind of a client game packet (15 + kind; 40, 42, 1045 and 1050 for kinds 23 to 26). */
	static int kindOf(int type)
	{
		if (type >= 15 && type <= 37)
			return type - 15;
		int index = Arrays.asList(40, 42, 1045, 1050).indexOf(type);
		return index < 0 ? -1 : 23 + index;
	}

	// ---------------------------------------------------------------- room state

	final class Table
	{
		final int index;
		byte kind = -1;
		final int[] slots = new int[SLOTS];
		final byte[] watched = new byte[SLOTS];
		final Set<Integer> ready = new HashSet<>();
		boolean started;
		int games;
		/** The start packet and every game packet since, so a new watcher can catch up. */
		final List<byte[]> history = new ArrayList<>();
		/** The server's own part in this game, new at each start. */
		Part part = new Part();

		Table(int index)
		{
			this.index = index;
			Arrays.fill(slots, -1);
		}

		int seats()
		{
			return kind < 0 ? 0 : SEATS[kind];
		}

		int seated()
		{
			int count = 0;
			for (int i = 0; i < seats(); i++)
				if (slots[i] != -1)
					count++;
			return count;
		}

		/** A seat's rating as the game's packets send it: 0 for a seat that was left, which a robot plays. */
		int rating(int seat)
		{
			return slots[seat] == -1 ? 0 : sessions.get(slots[seat]).score;
		}

		void sendToMembers(byte[] packet)
		{
			for (int id : slots)
				if (id != -1 && sessions.containsKey(id))
					sessions.get(id).send(packet);
		}

		/** Hands a game packet's body to the table's panels and keeps it for new watchers. */
		void toGame(Body body)
		{
			toGame(packet(forwardType(kind), body));
		}

		/** Sends a game packet to the table and keeps it for later watchers. */
		void toGame(byte[] forward)
		{
			history.add(forward);
			sendToMembers(forward);
		}
	}

	void broadcast(byte[] packet)
	{
		for (Session session : sessions.values())
			if (session.name != null)
				session.send(packet);
	}

	synchronized List<Session> online()
	{
		List<Session> list = new ArrayList<>();
		for (Session session : sessions.values())
			if (session.name != null)
				list.add(session);
		return list;
	}

	// ---------------------------------------------------------------- one connected client

	final class Session implements Runnable
	{
		final Socket socket;
		final DataOutputStream out;
		final int id;
		final String salt;
		String name;
		int score;
		byte image;
		Table table;
		Room room;

		Session(Socket socket) throws IOException
		{
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
			synchronized (StandInServer.this)
			{
				this.id = nextId++;
			}
			this.salt = Long.toHexString(random.nextLong());
		}

		void send(byte[] packet)
		{
			synchronized (out)
			{
				try
				{
					out.write(packet);
					out.flush();
				}
				catch (IOException e)
				{
					close();
				}
			}
		}

		void close()
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				System.err.println("close: " + e);
			}
		}

		@Override
		public void run()
		{
			int reason = 1;
			try
			{
				socket.setSoTimeout(idleMillis);
				DataInputStream in = new DataInputStream(socket.getInputStream());
				sessions.put(id, this);
				send(packet(0, o -> {
					o.writeInt(id);
					o.writeUTF(salt);
				}));
				while (true)
				{
					int type = in.readInt();
					byte[] payload = new byte[in.readShort() - 6];
					in.readFully(payload);
					if (type == QUIT)
					{
						reason = 0;
						break;
					}
					synchronized (StandInServer.this)
					{
						handle(type, payload, new DataInputStream(new java.io.ByteArrayInputStream(payload)));
					}
				}
			}
			catch (SocketTimeoutException e)
			{
				reason = 2;
			}
			catch (EOFException e)
			{
				reason = 1;
			}
			catch (IOException e)
			{
				System.err.println("session " + id + ": " + e);
			}
			synchronized (StandInServer.this)
			{
				leave(reason);
			}
			close();
		}

		void handle(int type, byte[] payload, DataInputStream in) throws IOException
		{
			if (type == LOGIN)
			{
				login(in);
				return;
			}
			if (name == null)
				return;
			switch (type)
			{
				case KEEPALIVE:
					break;
				case CHAT:
					chat(in.readByte(), in.readUTF());
					break;
				case SEAT:
					seat(in.readInt(), in.readByte(), in.readByte(), in.readByte());
					break;
				case PLAY:
					play();
					break;
				case CHANNEL:
					channel(this, Command.read(in));
					break;
				case EVENT:
					event(this, Command.read(in));
					break;
				case CONVENTION:
					convention(this, Command.read(in));
					break;
				case PAIR:
					pair(this, Command.read(in));
					break;
				case IGNORE:
					ignore(this, Command.read(in));
					break;
				case SETTINGS:
					settings.put(name, Command.read(in));
					break;
				case PROFILE:
					showProfile(this, Command.read(in));
					break;
				case SAVE_PROFILE:
					saveProfile(this, Command.read(in));
					break;
				case 22: // Mahjong, Last Card and Show Hand moves: the server's part between turns
				case 24:
				case 1045:
					if (table != null && table.kind == kindOf(type))
						serverPart(table, payload);
					break;
				case 41:
					takeSeat(in);
					break;
				case WORD_CHECK:
					checkWord(this, in.readUTF());
					break;
				case ROOM:
					room(this, Command.read(in));
					break;
				case INVITE:
				case INVITE_REPLY:
					invitation(this, type, Command.read(in));
					break;
				case 29: // Wetris, trivia, draw and guess, Go, partner bridge: the server's own part, if any, comes first
				case 36:
				case 40:
				case 42:
				case 1050:
					if (table != null && kindOf(type) == table.kind && serverPart(table, id, Command.read(in)))
						break;
				case 16: // bridge: a robot's request is answered to its sender; the others are handed on
					if (answerBridge(payload))
						break;
				default:
					int kind = kindOf(type);
					if (table != null && kind == table.kind)
					{
						byte[] forward = packet(forwardType(kind), o -> o.write(payload));
						table.history.add(forward);
						table.sendToMembers(forward);
						handEnd(table, payload);
					}
			}
		}

		/**
		 * Bridge (kind 1). A robot's request is answered to its sender alone, as the client that
		 * runs the robot reads it: the status request (action 21) comes back as sent, with the
		 * robot's request number and the flag that leaves the call to the robot; the ready request
		 * (action 23) is answered with action 24. When both defenders have accepted a claim (action
		 * 3; each reply is action 4), the claim goes to the table as action 5, which closes the board
		 * (BridgeTablePanel.endRound); a rejected claim is only handed on. After the 52nd card, an
		 * auction passed out (contract 99) or an accepted claim, the next board is dealt. True when
		 * the packet was answered here.
		 */
		boolean answerBridge(byte[] payload)
		{
			Table t = table;
			if (t == null || t.kind != 1)
				return false;
			if (payload[0] == 21 || payload[0] == 23)
			{
				byte[] answer = payload.clone();
				answer[0] = (byte) (payload[0] == 23 ? 24 : 21);
				send(packet(forwardType(1), o -> o.write(answer)));
				return true;
			}
			// the history holds the deal, then the board's packets: type 30, length, action, seat, block
			long cards = t.history.stream().skip(1).filter(p -> p[6] == 2).count();
			int claim = t.history.size() - 1;
			while (claim > 0 && t.history.get(claim)[6] != 3)
				claim--;
			// a claim's reply (4) has the claim's two counts, then whether it is accepted
			long accepted = t.history.stream().skip(claim).filter(p -> p[6] == 4 && p[12] == 1).count();
			if (payload[0] == 4 && payload[6] == 1 && claim > 0 && accepted == 1)
			{
				byte[] closed = t.history.get(claim).clone();
				closed[6] = 5;
				t.toGame(o -> o.write(payload));
				t.toGame(closed);
				nextHand(t, t.games, HAND_PAUSE);
				return true;
			}
			if (payload[0] == 2 && cards == 51 || payload[0] == 1 && payload[5] == 1 && payload[7] == 99)
				nextHand(t, t.games, HAND_PAUSE);
			return false;
		}

		void login(DataInputStream in) throws IOException
		{
			in.readByte();
			String user = in.readUTF();
			byte[] secret = new byte[in.readShort()];
			in.readFully(secret);
			String[] account = accounts.get(user);
			int result = account == null ? 4 : Arrays.equals(secret, sha1(salt, account[1])) ? 0 : 2;
			send(packet(1, o -> o.writeByte(result)));
			if (result != 0)
				return;
			name = user;
			score = Integer.parseInt(account[2]);
			image = Byte.parseByte(account[3]);
			room = rooms[ROOM_ID];
			sendRoom(this);
			for (Session other : room.players())
				send(other.playerInfo(false));
			byte[] announce = playerInfo(true);
			for (Session other : room.players())
				if (other != this)
					other.send(announce);
			sendTables(this);
			sendKept(this);
		}

		byte[] playerInfo(boolean announce)
		{
			return packet(2, o -> {
				o.writeInt(id);
				o.writeUTF(name);
				o.writeByte(image);
				o.writeUTF("");
				o.writeInt(score);
				o.writeBoolean(announce);
				o.writeShort(0);
				o.writeUTF("stand-in");
				o.writeUTF("1");
			});
		}

		void chat(byte channel, String text)
		{
			byte[] message = packet(6, o -> {
				o.writeByte(channel == 0 ? 5 : channel);
				o.writeInt(channel == 0 ? -1 : id);
				o.writeUTF(channel == 0 ? "The stand-in server knows no command: " + text : text);
			});
			if (channel == 0)
				send(message);
			else if (channel == 1 && table != null)
				table.sendToMembers(message);
			else if (channel == 4)
				room.broadcast(message);
		}

		void seat(int index, byte action, byte kind, byte seat)
		{
			if (index >> 7 != room.id || (index & 127) >= TABLES)
				return;
			Table wanted = room.tables[index & 127];
			if (action == -1)
			{
				if (table == wanted)
					standUp();
				return;
			}
			if (table != null)
				standUp();
			if (action == 0)
			{
				if (wanted.kind == -1 && kind >= 0 && kind < SEATS.length)
					wanted.kind = kind;
				if (seat < 0 || seat >= wanted.seats() || wanted.slots[seat] != -1 || wanted.started)
					return;
				wanted.slots[seat] = id;
				table = wanted;
				room.broadcast(seatPacket(wanted, seat, id));
			}
			else if (action == 1 && wanted.kind != -1 && seat >= 0 && seat < wanted.seats() && wanted.slots[seat] != -1)
			{
				for (int slot = wanted.seats(); slot < SLOTS; slot++)
					if (wanted.slots[slot] == -1)
					{
						wanted.slots[slot] = id;
						wanted.watched[slot] = seat;
						table = wanted;
						room.broadcast(watchPacket(wanted, slot));
						if (wanted.started)
							wanted.history.forEach(this::send);
						return;
					}
			}
		}

		void standUp()
		{
			Table t = table;
			table = null;
			for (int slot = 0; slot < SLOTS; slot++)
				if (t.slots[slot] == id)
				{
					t.slots[slot] = -1;
					int freed = slot;
					room.broadcast(packet(5, o -> {
						o.writeInt(t.index);
						o.writeByte(freed);
						o.writeByte(t.kind);
						o.writeInt(-1);
					}));
				}
			t.ready.remove(id);
			if (t.seated() == 0)
			{
				for (int slot = 0; slot < SLOTS; slot++)
					if (t.slots[slot] != -1)
						sessions.get(t.slots[slot]).standUpQuietly(t, slot);
				t.kind = -1;
				t.started = false;
				t.ready.clear();
			}
			else if (t.started)
			{
				t.started = false;
				t.ready.clear();
				room.broadcast(packet(25, o -> o.writeInt(t.index)));
			}
		}

		/** A watcher left behind at a table whose players are all gone. */
		void standUpQuietly(Table t, int slot)
		{
			t.slots[slot] = -1;
			table = null;
			room.broadcast(packet(5, o -> {
				o.writeInt(t.index);
				o.writeByte(slot);
				o.writeByte(t.kind);
				o.writeInt(-1);
			}));
		}

		void play()
		{
			Table t = table;
			if (t == null || t.started || !isSeated(t))
				return;
			t.ready.add(id);
			if (t.seated() < t.seats() || t.ready.size() < t.seated())
				return;
			t.part = new Part();
			byte[] start = startPacket(t);
			if (start == null)
			{
				t.sendToMembers(packet(6, o -> {
					o.writeByte(1);
					o.writeInt(-1);
					o.writeUTF("The stand-in server cannot start " + t.kind + " games yet.");
				}));
				return;
			}
			t.started = true;
			t.games++;
			room.broadcast(packet(24, o -> o.writeInt(t.index)));
			t.history.clear();
			t.history.add(start);
			t.sendToMembers(start);
		}

		boolean isSeated(Table t)
		{
			for (int i = 0; i < t.seats(); i++)
				if (t.slots[i] == id)
					return true;
			return false;
		}

		void leave(int reason)
		{
			sessions.remove(id);
			if (name == null)
				return;
			if (table != null)
				standUp();
			leaveChannels(this);
			broadcast(packet(3, o -> {
				o.writeInt(id);
				o.writeInt(reason);
			}));
		}

		/**
		 * A watcher asks for a seat (type 41, the seat in the last byte, as ShowHandTable sends it; -1, as
		 * draw and guess sends it, for any): an empty seat is given and the room is told by type 85 (player, table, kind, from, to); else seat -1 to it alone.
		 */
		void takeSeat(DataInputStream in) throws IOException
		{
			in.skipBytes(2);
			byte[] bytes = in.readNBytes(in.readShort());
			Table t = table;
			if (t == null)
				return;
			int slot = 0;
			while (t.slots[slot] != id)
				slot++;
			int from = slot, asked = bytes.length == 0 ? -1 : bytes[bytes.length - 1];
			int to = asked >= 0 ? asked : IntStream.range(0, t.seats()).filter(i -> t.slots[i] == -1).findFirst().orElse(-1);
			boolean free = from >= t.seats() && to >= 0 && to < t.seats() && t.slots[to] == -1;
			byte[] answer = packet(85, o -> {
				o.writeShort(0);
				block(o, new byte[0], new int[] { id, t.index, t.kind, from, free ? to : -1 });
			});
			if (!free)
			{
				send(answer);
				return;
			}
			t.slots[to] = id;
			t.slots[from] = -1;
			room.broadcast(answer);
		}
	}

	// ---------------------------------------------------------------- rooms, table invitations, chat channels

	/** The rooms, by id; a player enters room ROOM_ID at login. */
	static final String[] ROOM_NAMES = { "Lobby", "East Room", "West Room" };
	/** The players a room list shows as its room's capacity; the stand-in turns no one away. */
	static final int ROOM_CAPACITY = 100;
	static final int INVITE = 43, INVITE_REPLY = 44;

	/**
	 * A command or game packet as PacketFactory.build(type, action, arg, ParamBuffer) writes it: the
	 * action, the arg (a game packet's seat), then the ParamBuffer block (strings where it has them).
	 */
	record Command(byte action, byte seat, byte[] bytes, int[] ints, String[] strings)
	{
		static Command read(DataInputStream in) throws IOException
		{
			byte action = in.readByte();
			byte seat = in.readByte();
			byte[] bytes = new byte[in.readShort()];
			in.readFully(bytes);
			int[] ints = new int[in.readShort()];
			for (int i = 0; i < ints.length; i++)
				ints[i] = in.readInt();
			String[] strings = new String[in.available() > 0 ? in.readShort() : 0];
			for (int i = 0; i < strings.length; i++)
				strings[i] = in.readUTF();
			return new Command(action, seat, bytes, ints, strings);
		}
	}

	/** A room with its own tables (numbered room id * 128 + index, as the client lays them out). */
	final class Room
	{
		final int id;
		final Table[] tables = new Table[TABLES];

		Room(int id)
		{
			this.id = id;
			for (int i = 0; i < TABLES; i++)
				tables[i] = new Table(id << 7 | i);
		}

		List<Session> players()
		{
			List<Session> list = new ArrayList<>();
			for (Session session : online())
				if (session.room == this)
					list.add(session);
			return list;
		}

		void broadcast(byte[] packet)
		{
			for (Session session : players())
				session.send(packet);
		}
	}

	/** What the client reads on entering its room: the room (98/2) and its name and game kinds (98/6). */
	static void sendRoom(Session player)
	{
		int id = player.room.id;
		player.send(command(98, 2, new byte[0], new int[] { id, id, TABLES }));
		player.send(command(98, 6, new byte[] { 0, 0 }, new int[] { id }, ROOM_NAMES[id], "", kindList()));
	}

	/** Who sits at and watches each table of the player's room, and which games are on. */
	void sendTables(Session player)
	{
		for (Table t : player.room.tables)
		{
			for (int slot = 0; slot < SLOTS; slot++)
				if (t.slots[slot] != -1)
					player.send(slot < t.seats() ? seatPacket(t, slot, t.slots[slot]) : watchPacket(t, slot));
			if (t.started)
				player.send(packet(24, o -> o.writeInt(t.index)));
		}
	}

	/** 98/1: a player in a room; an entering player is announced to the others there. */
	static byte[] roomEntry(Session player, boolean entering)
	{
		return command(98, 1, new byte[] { (byte) (entering ? 1 : 0), player.image },
				new int[] { player.room.id, player.id, player.score, 0 }, player.name, "", "stand-in", "1");
	}

	/** Room commands (1052): 5 lists the rooms (the client leaves out its own), 7 moves the player to a room. */
	void room(Session player, Command command)
	{
		if (command.action() == 5)
		{
			int[] ints = new int[1 + 3 * rooms.length];
			String[] strings = new String[2 * rooms.length];
			ints[0] = rooms.length;
			for (Room r : rooms)
			{
				ints[1 + 3 * r.id] = r.id;
				ints[2 + 3 * r.id] = r.players().size();
				ints[3 + 3 * r.id] = ROOM_CAPACITY;
				strings[2 * r.id] = ROOM_NAMES[r.id];
				strings[2 * r.id + 1] = "";
			}
			player.send(command(98, 5, new byte[0], ints, strings));
			return;
		}
		if (command.action() != 7)
			return;
		int id = command.ints()[0];
		if (id < 0 || id >= rooms.length || player.table != null)
		{
			player.send(command(98, 8, new byte[] { 0 }, new int[] { id },
					player.table != null ? "You are at a table." : "No such room."));
			return;
		}
		Room from = player.room;
		player.room = rooms[id];
		from.broadcast(command(98, 3, new byte[0], new int[] { from.id, player.id }));
		sendRoom(player);
		byte[] arrival = roomEntry(player, true);
		for (Session other : player.room.players())
		{
			player.send(roomEntry(other, false));
			if (other != player)
				other.send(arrival);
		}
		sendTables(player);
	}

	/**
	 * A table invitation (43) goes to the invitee as 88 (without strings); the answer (44) goes back
	 * to the inviter as 89, and an invitee who accepts sits at the inviter's table.
	 */
	void invitation(Session player, int type, Command command)
	{
		Session other = sessions.get(command.ints()[type == INVITE ? 1 : 0]);
		if (other == null || other.name == null)
			return;
		if (type == INVITE)
		{
			other.send(packet(88, o -> {
				o.writeByte(0);
				o.writeByte(0);
				block(o, command.bytes(), command.ints());
			}));
			return;
		}
		other.send(command(89, command.action(), command.bytes(), command.ints(), command.strings()));
		Table t = other.table;
		if (command.action() == 0 && t != null)
			for (byte seat = 0; seat < t.seats(); seat++)
				if (t.slots[seat] == -1)
				{
					player.seat(t.index, (byte) 0, t.kind, seat);
					return;
				}
	}

	/** A chat channel; its first member is its controller. */
	static final class Channel
	{
		final int id;
		final String name;
		final String key;
		final List<Session> members = new ArrayList<>();

		Channel(int id, String name, String key)
		{
			this.id = id;
			this.name = name;
			this.key = key;
		}

		void send(byte[] packet)
		{
			for (Session member : members)
				member.send(packet);
		}
	}

	final Map<String, Channel> channels = new LinkedHashMap<>();
	int nextChannelId = 1;

	Channel channelById(int id)
	{
		for (Channel channel : channels.values())
			if (channel.id == id)
				return channel;
		return null;
	}

	Session playerNamed(String name)
	{
		for (Session session : online())
			if (session.name.equals(name))
				return session;
		return null;
	}

	static byte[] channelError(String text)
	{
		return command(81, 2, new byte[0], new int[0], text);
	}

	/**
	 * Chat-channel commands (38): 1 join (a new name opens the channel with the password given), 4
	 * leave, 6 a message to the members, 7 an invitation, 8 a declined invitation, 9 a whisper, 11
	 * the channel list.
	 */
	void channel(Session player, Command command)
	{
		int[] ints = command.ints();
		String[] strings = command.strings();
		Channel channel = command.action() == 6 || command.action() == 7 ? channelById(ints[0]) : null;
		switch (command.action())
		{
			case 1:
				joinChannel(player, strings[0], strings[1]);
				break;
			case 4:
				leaveChannel(player, channels.get(strings[0]));
				break;
			case 6:
				if (channel != null && channel.members.contains(player))
					channel.send(command(81, 6, new byte[0], new int[] { channel.id, player.id }, player.name, strings[0]));
				break;
			case 7:
				Session invitee = playerNamed(strings[0]);
				if (channel == null || !channel.members.contains(player))
					player.send(channelError("Invalid chat channel!"));
				else if (invitee == null)
					player.send(channelError("No such player: " + strings[0]));
				else
					invitee.send(command(81, 7, new byte[0], new int[] { channel.id, player.id }, channel.name, channel.key,
							player.name));
				break;
			case 8:
				Session inviter = sessions.get(ints[1]);
				if (inviter != null)
					inviter.send(command(81, 8, new byte[0], new int[] { player.id, ints[0] }, strings[0]));
				break;
			case 9:
				Session target = playerNamed(strings[0]);
				if (target == null)
				{
					player.send(channelError("No such player: " + strings[0]));
					return;
				}
				byte[] whisper = command(81, 9, new byte[0], new int[] { player.id, target.id }, player.name, target.name,
						strings[1]);
				target.send(whisper);
				if (target != player)
					player.send(whisper);
				break;
			case 11:
				player.send(command(81, 11, new byte[0], new int[0], channels.keySet().toArray(new String[0])));
				break;
		}
	}

	/** 81/3 to every member (the joiner included), then 81/10, the roster and controller, to the joiner. */
	void joinChannel(Session player, String name, String key)
	{
		Channel channel = channels.computeIfAbsent(name, n -> new Channel(nextChannelId++, n, key));
		if (channel.members.contains(player))
			return;
		if (!channel.key.equals(key))
		{
			player.send(channelError("Wrong password for channel [" + name + "]."));
			return;
		}
		channel.members.add(player);
		channel.send(command(81, 3, new byte[] { (byte) (channel.key.isEmpty() ? 0 : 1) },
				new int[] { channel.id, player.id }, channel.name, player.name));
		int[] ints = new int[3 + channel.members.size()];
		String[] strings = new String[2 + channel.members.size()];
		ints[0] = channel.id;
		ints[1] = channel.members.get(0).id;
		ints[2] = channel.members.size();
		strings[0] = channel.name;
		strings[1] = channel.members.get(0).name;
		for (int i = 0; i < channel.members.size(); i++)
		{
			ints[3 + i] = channel.members.get(i).id;
			strings[2 + i] = channel.members.get(i).name;
		}
		player.send(command(81, 10, new byte[0], ints, strings));
	}

	/** 81/5 to the leaver and the members left, with the controller after the leave; an empty channel is dropped. */
	void leaveChannel(Session player, Channel channel)
	{
		if (channel == null || !channel.members.remove(player))
			return;
		Session controller = channel.members.isEmpty() ? null : channel.members.get(0);
		byte[] left = command(81, 5, new byte[0], new int[] { channel.id, player.id, controller == null ? -1 : controller.id },
				channel.name, controller == null ? "" : controller.name);
		player.send(left);
		channel.send(left);
		if (controller == null)
			channels.remove(channel.name);
	}

	void leaveChannels(Session player)
	{
		for (Channel channel : new ArrayList<>(channels.values()))
			leaveChannel(player, channel);
	}

	byte[] seatPacket(Table t, int slot, int playerId)
	{
		return packet(5, o -> {
			o.writeInt(t.index);
			o.writeByte(slot);
			o.writeByte(t.kind);
			o.writeInt(playerId);
		});
	}

	byte[] watchPacket(Table t, int slot)
	{
		return packet(27, o -> {
			o.writeInt(t.index);
			o.writeByte(slot);
			o.writeByte(t.watched[slot]);
			o.writeInt(t.slots[slot]);
		});
	}

	// ---------------------------------------------------------------- the server's part between turns
	// Trivia (kind 21), draw and guess (23), crossword (0), partner bridge (26), Wetris (14), Go (24), and below
	// Mahjong (7), Last Card (9) and Show Hand (25): what the server itself answers, from what the table's clients
	// sent, its own deck and the data files beside accounts.txt.

	/** The lines of a data file beside accounts.txt, split at '|'; lines starting with '#' are notes. */
	static List<String[]> dataFile(Path file) throws IOException
	{
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(file))
			if (!line.isBlank() && !line.startsWith("#"))
				lines.add(line.split("\\|"));
		return lines;
	}

	static byte[] gamePacket(int type, int action, int seat, byte[] bytes, int[] ints, String... strings)
	{
		return packet(type, out -> {
			out.writeByte(action);
			out.writeByte(seat);
			params(out, bytes, ints, strings);
		});
	}

	/** The server's own part in a game packet from a player; false when the packet is to be handed on as it came. */
	boolean serverPart(Table t, int player, Command m)
	{
		if (m.seat() < 0 || m.seat() >= t.seats())
			return false;
		if (t.kind == 21 && (m.action() == 1 || m.action() == 4 || m.action() == 6 || m.action() == 8))
			trivia(t, m);
		else if (t.kind == 23 && (m.action() == 2 || m.action() == 6))
			drawAndGuess(t, m);
		else if (t.kind == 26 && m.action() == 2)
			bridgePlay(t, m);
		else if (t.kind == 24 && (m.action() == 4 || m.action() == 8 || m.action() == 11))
			goCount(t, m);
		else
		{
			if (t.kind == 14 && m.action() == 8 && t.slots[m.seat()] == player)
				wetrisScore(t, m);
			return false;
		}
		return true;
	}

	/**
	 * Trivia: when every seat has sent its bid, each gets the items it bid for (78/5); when every
	 * seat has chosen its item, the round's next question goes out (78/7). Each answer's time is
	 * shown to all (78/9); when every seat has answered, the scores (78/10): a right answer gains
	 * the seconds that were left, a wrong one loses them. Items are reported, not applied. When every
	 * seat has confirmed the final scores after the sixth round (36/1), the next game starts.
	 */
	void trivia(Table t, Command m)
	{
		Part p = t.part;
		if (m.action() != p.waitFor)
			return;
		p.sent.put((int) m.seat(), m);
		if (m.action() == 8)
			t.toGame(gamePacket(78, 9, m.seat(), new byte[0], new int[] { m.ints()[0] }));
		if (p.sent.size() < t.seated())
			return;
		if (m.action() == 1)
		{
			nextHand(t, t.games, 0);
			return;
		}
		int index = (p.round * 5 + p.question) % questions.size();
		int right = "ABCD".indexOf(questions.get(index)[5]);
		for (Command sent : p.sent.values())
		{
			int seat = sent.seat();
			if (m.action() == 4 && t.slots[seat] != -1)
				sessions.get(t.slots[seat]).send(gamePacket(78, 5, seat, sent.bytes(), new int[0]));
			else if (m.action() == 6)
				System.arraycopy(sent.bytes(), 0, p.results, 2 + 2 * seat, 2);
			else if (m.action() == 8)
			{
				int answer = sent.bytes()[2];
				int outcome = answer == right ? 0 : answer == -1 ? 2 : 1; // right, wrong, missed
				p.scores[seat] += outcome == 0 ? sent.ints()[0] : outcome == 1 ? -sent.ints()[0] : 0;
				p.results[14 + 3 * seat + outcome]++;
				if (answer >= 0 && answer < 4)
					votes[index][answer]++;
			}
		}
		p.sent.clear();
		p.waitFor = 6;
		if (m.action() == 4)
			return;
		if (m.action() == 8)
		{
			p.results[0] = (byte) p.round;
			p.results[1] = (byte) p.question;
			t.toGame(gamePacket(78, 10, 0, p.results, p.scores));
			p.question = (p.question + 1) % 5;
			if (p.question == 0)
			{
				p.round++;
				p.waitFor = p.round > 5 ? 1 : 6;
				return;
			}
		}
		index = (p.round * 5 + p.question) % questions.size();
		String[] next = questions.get(index);
		p.waitFor = 8;
		t.toGame(gamePacket(78, 7, 0, new byte[] { (byte) p.round, (byte) p.question, (byte) "ABCD".indexOf(next[5]) },
				votes[index], Arrays.copyOf(next, 5)));
	}

	/**
	 * Draw and guess: the drawer's word set (from the first drawer, or the drawer whose round is
	 * over) starts the next seat's round with the next ten words of that set (84/9 for a new game
	 * every six rounds, else 84/7); a guess of the word the guesser was shown either finds it
	 * (84/3) or is a miss (84/4).
	 */
	void drawAndGuess(Table t, Command m)
	{
		Part p = t.part;
		if (m.action() == 6 && (p.drawer == -1 || m.seat() == p.drawer))
		{
			List<String[]> lists = wordLists.stream().filter(w -> w[0].equals(String.valueOf(m.ints()[0]))).toList();
			if (lists.isEmpty())
				return;
			do
				p.drawer = (p.drawer + 1) % t.seats();
			while (t.slots[p.drawer] == -1);
			p.drawRound++;
			p.words = Arrays.copyOfRange(lists.get(p.drawRound % lists.size()), 1, 11);
			Arrays.fill(p.found, false);
			int[] ints = new int[8];
			ints[0] = p.drawRound;
			for (int i = 0; i < 6; i++)
				ints[1 + i] = t.rating(i);
			ints[7] = m.ints()[0];
			t.toGame(gamePacket(84, p.drawRound % 6 == 1 ? 9 : 7, p.drawer, new byte[0], ints, p.words));
		}
		else if (m.action() == 2 && p.words != null && m.seat() != p.drawer)
		{
			int word = m.ints()[0];
			String guess = m.strings()[0];
			if (word >= 0 && word < 10 && !p.found[word]
					&& p.words[word].replace(" ", "").equalsIgnoreCase(guess.replace(" ", "")))
			{
				p.found[word] = true;
				t.toGame(gamePacket(84, 3, m.seat(), new byte[0], new int[] { p.drawRound, word, m.seat() }, p.words[word]));
			}
			else
				t.toGame(gamePacket(84, 4, m.seat(), new byte[0], new int[0], guess));
		}
	}

	static final int WORD_CHECK = 8;

	/**
	 * Crossword: a word the client's own dictionary lacks (8, the word) is looked up in stubs/dictionary.txt; the
	 * answer (28) is the word and whether it is there, as DictionaryLoader.onWordReply reads it.
	 */
	void checkWord(Session player, String word)
	{
		player.send(packet(28, o -> {
			o.writeUTF(word);
			o.writeBoolean(dictionary.contains(word));
		}));
	}

	/**
	 * Partner bridge: each play is handed on with the honour points of its trick so far (an ace
	 * 2, a king, queen or jack 1, as the client's honorCount counts them); the client adds them
	 * to the winner of the trick's last card. After the deal's last card (ten tricks of five) the
	 * next deal follows, as the client's result screen asks.
	 */
	void bridgePlay(Table t, Command m)
	{
		int card = m.bytes()[1];
		t.part.points = (m.bytes()[0] % t.seats() == 0 ? 0 : t.part.points) + (card % 13 == 0 ? 2 : card % 13 >= 10 ? 1 : 0);
		t.toGame(gamePacket(forwardType(26), 2, m.seat(), m.bytes(), new int[] { t.part.points }));
		if (m.bytes()[0] == t.seats() * 10 - 1)
			nextHand(t, t.games, HAND_PAUSE);
	}

	/**
	 * Go's count once both players have passed: when both seats have sent the stones they marked dead (42/8), each is
	 * asked to confirm the other's (42/10); when both have answered (42/11, Y or N), all the marked stones are removed
	 * (42/9) if both said Y, else play resumes (42/12: -1 for a seat that said N). The host's count (42/4: each
	 * colour's stones, territory and komi) is handed on with both seats' ratings.
	 */
	void goCount(Table t, Command m)
	{
		if (m.action() == 4)
		{
			int[] ints = Arrays.copyOf(m.ints(), 8);
			for (int seat = 0; seat < 2; seat++)
				ints[6 + seat] = t.rating(seat);
			t.toGame(gamePacket(forwardType(24), 4, m.seat(), m.bytes(), ints, m.strings()));
			return;
		}
		Map<Integer, Command> sent = t.part.sent;
		int step = m.action() == 8 ? 0 : 2;
		sent.put(step + m.seat(), m);
		if (!sent.containsKey(step + 1 - m.seat()))
			return;
		String[] marks = { sent.get(0).strings()[0], sent.get(1).strings()[0] };
		if (step == 0)
		{
			for (int seat = 0; seat < 2; seat++)
				if (t.slots[seat] != -1)
					sessions.get(t.slots[seat]).send(gamePacket(forwardType(24), 10, 1 - seat, new byte[0], new int[0],
							marks[1 - seat]));
			return;
		}
		int[] said = { sent.get(2).strings()[0].equals("Y") ? 0 : -1, sent.get(3).strings()[0].equals("Y") ? 0 : -1 };
		sent.clear();
		if (said[0] + said[1] == 0)
			t.toGame(gamePacket(forwardType(24), 9, 0, new byte[0], new int[0], (marks[0] + " " + marks[1]).trim()));
		else
			t.toGame(gamePacket(forwardType(24), 12, 0, new byte[0], said));
	}

	/**
	 * Wetris: when every seated field's final score is in, as its own player's client sent it, the
	 * table is told who won (the highest score).
	 */
	void wetrisScore(Table t, Command m)
	{
		if (t.part.sent.putIfAbsent((int) m.seat(), m) != null || t.part.sent.size() < t.seated())
			return;
		int best = t.part.sent.values().stream().mapToInt(move -> move.ints()[0]).max().getAsInt();
		StringBuilder winners = new StringBuilder(), scores = new StringBuilder();
		for (Command field : t.part.sent.values())
		{
			String name = t.slots[field.seat()] == -1 ? "seat " + (field.seat() + 1) : sessions.get(t.slots[field.seat()]).name;
			if (field.ints()[0] == best)
				winners.append(winners.length() == 0 ? "" : " and ").append(name);
			scores.append(scores.length() == 0 ? "" : ", ").append(name).append(' ').append(field.ints()[0]);
		}
		String text = "Game over. Winner: " + winners + " (" + scores + ")";
		t.sendToMembers(packet(6, o -> {
			o.writeByte(1);
			o.writeInt(-1);
			o.writeUTF(text);
		}));
	}

	/** The cards 0 to size - 1 in an order shuffled with the server's random. */
	byte[] shuffledDeck(int size)
	{
		byte[] cards = new byte[size];
		for (int i = 0; i < size; i++)
		{
			int j = random.nextInt(i + 1);
			cards[i] = cards[j];
			cards[j] = (byte) i;
		}
		return cards;
	}

	/** The packet that opens a game at the table's client, or null for a kind not handled yet. */
	byte[] startPacket(Table t)
	{
		if (t.kind == 0) // crossword: seat to move, letter table (7 tiles to each rack, the rest in stock), no scores or times, ratings
			return packet(switchType(0), o -> {
				byte[] bag = shuffledDeck(100);
				byte[][] table = new byte[100][];
				for (int i = 0; i < 100; i++)
					table[bag[i]] = i < 28 ? new byte[] { 1, (byte) (i / 7), (byte) (i % 7), -1 } : new byte[] { 0, -1, -1, -1 };
				o.writeByte(t.games % 4);
				for (byte[] tile : table)
					o.write(tile);
				o.writeChar('*');
				o.writeChar('*');
				for (int i = 0; i < 24; i++)
					o.writeInt(0);
				for (int i = 0; i < 4; i++)
					o.writeInt(t.rating(i));
			});
		if (t.kind == 22) // war game: two seat bytes, no bytes, then each seat's rating
			return packet(switchType(22), o -> {
				o.writeByte(0);
				o.writeByte(0);
				o.writeShort(0);
				o.writeShort(6);
				for (int i = 0; i < 6; i++)
					o.writeInt(t.rating(i));
			});
		if (t.kind == 23) // draw and guess: a byte, no drawer yet (-1: seat 0 picks the word set), a ParamBuffer of the ratings
			return packet(switchType(23), o -> {
				o.writeByte(0);
				o.writeByte(-1);
				params(o, new byte[0], IntStream.range(0, 6).map(t::rating).toArray());
			});
		if (t.kind == 1) // bridge: game id, then a DealRecord: dealer, vulnerability, deck set, deck no, 4 hands of 13
			return packet(switchType(1), o -> {
				int board = t.games % 16; // the dealer and vulnerability of boards 1 to 16, repeated
				o.writeInt(t.games + 1);
				o.writeByte(board % 4);
				o.writeByte((board + board / 4) % 4);
				o.writeInt(0);
				o.writeInt(t.games + 1);
				o.write(shuffledDeck(52));
			});
		if (t.kind == 2)
			return packet(switchType(2), o -> {
				o.writeInt(t.games + 1);
				o.writeInt(t.rating(0));
				o.writeInt(t.rating(1));
			});
		if (t.kind == 3) // Big Two: game number (in game 1 the diamond 3 must lead), the seat holding the diamond 3 leads,
			// the deck (dealt from its end, card 51 - k to seat k % 4), ratings
			return packet(switchType(3), o -> {
				byte[] deck = shuffledDeck(52);
				int lead = 0;
				for (int i = 0; i < 52; i++)
					if (deck[i] == 41)
						lead = (51 - i) % 4;
				o.writeByte(t.games + 1);
				o.writeByte(lead);
				o.write(deck);
				for (int i = 0; i < 4; i++)
					o.writeInt(t.rating(i));
			});
		if (t.kind == 9) // Last Card: game number, first seat (alternating), direction 1, the first number card turned up,
			// its colour, draw count 1, ratings, then 7 cards to each hand. The 108 cards: 4 wild +4 (0), 4 wild (5), and
			// for colour c from 17 + 20c: +2, skip, reverse, 0 to 9 (one 0, two of the others)
			return packet(switchType(9), o -> {
				byte[] cards = new byte[108];
				for (int i = 0, n = 8; i < 4; i++)
				{
					cards[2 * i + 1] = 5;
					for (int k = 0; k < 13; k++)
						for (int copy = k == 3 ? 1 : 2; copy > 0; copy--)
							cards[n++] = (byte) (17 + 20 * i + k);
				}
				byte[] deck = shuffledDeck(108);
				for (int i = 0; i < 108; i++)
					deck[i] = cards[deck[i]];
				int up = 28;
				while (deck[up] < 20 || deck[up] % 20 > 9)
					up++;
				for (int i = 28; i < 108; i++) // the rest of the deck, drawn from later; the card turned up starts the pile
					(i == up ? t.part.pile : t.part.deck).add(deck[i]);
				o.writeByte(t.games + 1);
				o.writeByte(t.games % 4);
				o.writeByte(1);
				o.writeByte(deck[up]);
				o.writeByte((deck[up] - 17) / 20);
				o.writeByte(1);
				for (int i = 0; i < 4; i++)
					o.writeInt(t.rating(i));
				for (int i = 0; i < 4; i++)
				{
					o.writeByte(7);
					o.write(deck, 7 * i, 7);
				}
			});
		if (t.kind == 10) // GBridge: game number, first bidder (alternating), trump (the suit of the last card dealt), 13
			// tricks; 13 cards to each hand, no bids (-1), no tricks won, no last or current trick (-1), no points, ratings
			return packet(switchType(10), o -> {
				byte[] deck = shuffledDeck(52);
				o.writeInt(t.games + 1);
				o.writeByte(t.games % 4);
				o.writeByte(deck[51] / 13);
				o.writeByte(13);
				o.write(new byte[] { 13, 13, 13, 13 });
				o.write(deck);
				o.write(new byte[] { -1, -1, -1, -1, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1 });
				for (int i = 0; i < 8; i++)
					o.writeInt(0);
				for (int i = 0; i < 4; i++)
					o.writeInt(t.rating(i));
			});
		if (t.kind == 25) // Show Hand: a block of {game mode: 0 at the first hand, none chosen yet, so the host's options
			// open; then the mode chosen, so each panel antes again; a spare byte} and {the game number}; the cards come
			// later, a round at a time
			return command(switchType(25), 0, new byte[] { t.part.mode, 0 }, new int[] { t.games + 1 });
		if (t.kind == 26) // partner bridge: a block of {dealer (bids first, alternating), 5 hands of 10 from the deck without
			// C4 (29) and D4 (42)} and {a seed, 5 totals of 0, 5 ratings}
		{
			byte[] bytes = new byte[51];
			bytes[0] = (byte) (t.games % 5);
			int n = 1;
			for (byte card : shuffledDeck(52))
				if (card != 29 && card != 42)
					bytes[n++] = card;
			int[] ints = new int[11];
			ints[0] = random.nextInt();
			for (int i = 0; i < 5; i++)
				ints[6 + i] = t.rating(i);
			return command(switchType(26), 0, bytes, ints);
		}
		if (t.kind == 4)
			return packet(switchType(4), o -> {
				o.writeInt(t.games + 1);
				o.writeInt(t.rating(0));
				o.writeInt(t.rating(1));
			});
		if (t.kind == 17) // chess: the seat that plays white (alternating), then both ratings
			return packet(switchType(17), o -> {
				o.writeByte(t.games % 2);
				o.writeInt(t.rating(0));
				o.writeInt(t.rating(1));
			});
		if (t.kind == 12) // Chinese checkers: the game number (it picks the first seat), then each seat's rating
			return packet(switchType(12), o -> {
				o.writeInt(t.games + 1);
				for (int i = 0; i < t.seats(); i++)
					o.writeInt(t.rating(i));
			});
		if (t.kind == 6) // Gomoku: game number (1 or 2: seat (number + 1) % 2 moves first), rule type 0 (free), ratings
			return packet(switchType(6), o -> {
				o.writeByte(t.games % 2 + 1);
				o.writeByte(0);
				o.writeInt(t.rating(0));
				o.writeInt(t.rating(1));
			});
		if (t.kind == 15 || t.kind == 16 || t.kind == 24) // drop-four, checkers, Go: two bytes, then a block without
			// strings: bytes {the seat that moves first, alternating; none for Go, whose host picks}, ints {ratings}
			return packet(switchType(t.kind), o -> {
				o.writeByte(0);
				o.writeByte(0);
				o.writeShort(t.kind == 24 ? 0 : 1);
				if (t.kind != 24)
					o.writeByte(t.games % 2);
				o.writeShort(2);
				o.writeInt(t.rating(0));
				o.writeInt(t.rating(1));
			});
		if (t.kind == 7) // Mahjong: round number, wind and dealer seat, three dice, the shuffled wall of 144 tiles. The table's
			// first hand: east wind, seat 0 deals; a next hand: as the New Game of the client that ran the last one gave them
			// (MahjongPanel.handleClick; the other clients send -1)
			return packet(switchType(7), o -> {
				List<byte[]> hand = t.started ? t.history : List.of(); // at the table's start, the history is an earlier game's
				byte[] newGame = hand.stream().skip(1).filter(h -> h[7] == 2 && h[8] == 21 && h[10] >= 0).findFirst()
						.orElse(new byte[13]);
				o.writeByte(t.games + 1);
				o.writeByte(newGame[10]);
				o.writeByte(newGame[12]);
				for (int i = 0; i < 3; i++)
					o.writeByte(1 + random.nextInt(6));
				for (byte tile : shuffledDeck(144))
					o.writeShort(tile & 0xFF);
			});
		if (t.kind == 18) // SkyDog: 4 hands of 8 from the 32 shuffled tiles, dealer seat 0 (lead count 0); deal number, ratings
			return command(switchType(18), 0, Arrays.copyOf(shuffledDeck(32), 34),
					new int[] { t.games + 1, t.rating(0), t.rating(1), t.rating(2), t.rating(3) });
		if (t.kind == 13 || t.kind == 19) // army chess, snooker: action and seat bytes, seat 0 first, both ratings
			return packet(switchType(t.kind), o -> {
				o.writeShort(0);
				block(o, new byte[] { 0 }, new int[] { t.rating(0), t.rating(1) });
			});
		if (t.kind == 14) // Wetris: action and seat bytes, an empty block
			return packet(switchType(14), o -> {
				o.writeShort(0);
				block(o, new byte[0], new int[0]);
			});
		if (t.kind == 21) // trivia: seat bytes, 2 of each item to buy; 6 seats' totals (scores), budgets of 1000, lowest prices of 100
			return packet(switchType(21), o -> {
				int[] ints = new int[20];
				for (int i = 0; i < 6; i++)
					ints[i] = i < t.seats() ? t.rating(i) : 0;
				Arrays.fill(ints, 6, 12, 1000);
				Arrays.fill(ints, 12, 20, 100);
				o.writeShort(0);
				block(o, new byte[] { 2, 2, 2, 2, 2, 2, 2, 2 }, ints);
			});
		if (t.kind == 8 || t.kind == 11) // aeroplane chess, BBoss: the game number (seat 0 moves first)
			return packet(switchType(t.kind), o -> o.writeByte(t.games + 1));
		if (t.kind == 5) // territory game: game number, players, first seat, a spare byte, the shuffled 44 cards, 42 territories
			return packet(switchType(5), o -> {
				o.writeByte(t.games + 1);
				o.writeByte(t.seats());
				o.writeByte(t.games % t.seats());
				o.writeByte(0);
				o.write(shuffledDeck(44));
				o.write(shuffledDeck(42));
			});
		if (t.kind == 20) // backgammon: game number, the seat that moves first (alternating), a ParamBuffer of the ratings
			return packet(switchType(20), o -> {
				o.writeByte(t.games + 1);
				o.writeByte(t.games % 2);
				o.writeShort(0);
				o.writeShort(2);
				o.writeInt(t.rating(0));
				o.writeInt(t.rating(1));
			});
		return null;
	}

	/** Milliseconds between the end of a hand (a bridge board, a deal, a game), while its result shows, and the next. */
	static final int HAND_PAUSE = 3000;

	/**
	 * The end of a hand or game in a game packet just handed on, where the client then only waits for the next
	 * start: a crossword move without a next seat, Big Two's play flagged as the deal's end (its client scores it),
	 * aeroplane chess's and BBoss's report of the winner (23/1, 26/7), GBridge's 52nd card (25/2), SkyDog's 32nd
	 * tile (33/4, up to four tiles, 99 for none), partner bridge's fifth call when all five have passed (99; a bid
	 * ends the auction at once), Othello's last move (game over set), Gomoku's request for the next game after a
	 * five (kind 1), and the result (action 1) that the client driving army chess, drop-four, checkers and snooker
	 * reports. The next hand follows after the pause in which the clients show the result; backgammon's next game
	 * at once on New Game.
	 */
	void handEnd(Table t, byte[] move) throws IOException
	{
		Command m = t.kind == 10 || t.kind == 18 || t.kind == 26
				? Command.read(new DataInputStream(new ByteArrayInputStream(move))) : null;
		if (t.kind == 10 && m.action() == 2)
			t.part.played++;
		if (t.kind == 18 && m.action() == 4)
			for (byte tile : m.bytes())
				t.part.played += tile == 99 ? 0 : 1;
		if (t.kind == 0 && move[0] == -1 || t.kind == 2 && move[7] != 0 || t.kind == 3 && move[8] != 0
				|| t.kind == 6 && move[5] == 1 || t.kind == 11 && move[0] == 7
				|| (t.kind == 8 || t.kind == 13 || t.kind == 15 || t.kind == 16 || t.kind == 19) && move[0] == 1
				|| t.kind == 10 && t.part.played == 52 && m.action() == 2 || t.kind == 18 && t.part.played == 32 && m.action() == 4
				|| t.kind == 26 && m.action() == 1 && m.bytes()[0] == 99
						&& t.history.stream().skip(1).filter(p -> p[6] == 1).count() == t.seats())
			nextHand(t, t.games, HAND_PAUSE);
		if (t.kind == 20 && move[0] == 1) // backgammon's New Game (the winner's seat), pressed once the result is seen
			nextHand(t, t.games, 0);
	}

	/**
	 * The table's next hand (board, deal, game), after a pause in milliseconds where the client shows the last
	 * one's result first, unless the table was emptied or restarted since: the game's state starts anew and the
	 * kind's start packet goes out with the game number one higher.
	 */
	void nextHand(Table t, int games, int pause)
	{
		byte kind = t.kind;
		Thread dealer = new Thread(() -> {
			try
			{
				Thread.sleep(pause);
			}
			catch (InterruptedException e)
			{
				return;
			}
			synchronized (StandInServer.this)
			{
				if (t.kind != kind || t.games != games)
					return;
				t.part = t.part.next();
				byte[] start = startPacket(t);
				t.games++;
				t.history.clear();
				t.history.add(start);
				t.sendToMembers(start);
				if (kind == 25)
					takeAntes(t);
			}
		}, "stand-in dealer");
		dealer.setDaemon(true);
		dealer.start();
	}

	/** One game's state at a table: what the server has collected and what it has sent. */
	final class Part
	{
		/**
		 * Per seat, what it sent for the step the server waits on: trivia bids, items or answers, Wetris scores;
		 * Go's marks (seats 0 and 1) and answers (2 and 3).
		 */
		final Map<Integer, Command> sent = new TreeMap<>();
		/** Trivia: the sub-type awaited (4 bids, 6 items, 8 answers, 1 the final scores seen), round 0-5, question 0-4, scores. */
		int waitFor = 4, round, question;
		final int[] scores = new int[6];
		/** Trivia: round, question, each seat's item and target, then each seat's right, wrong and missed answers. */
		final byte[] results = new byte[32];
		/** Draw and guess: the drawer's seat, the round (from 1), its ten words and which are found. */
		int drawer = -1, drawRound;
		String[] words;
		final boolean[] found = new boolean[10];
		/** Partner bridge: the honour points of the trick being played. */
		int points;
		/** GBridge and SkyDog: the cards or tiles played in this deal. */
		int played;
		/** Mahjong: the seat that discarded, the answers in and the highest claim so far. */
		int discarder, answers;
		byte[] claim;
		/** Last Card and Show Hand: the cards still to deal; Last Card's played cards, the top one last. */
		final List<Byte> deck = new ArrayList<>(), pile = new ArrayList<>();
		/** Last Card: the cards each seat holds, 7 at the deal. */
		final int[] held = { 7, 7, 7, 7 };
		/** Show Hand: the antes in, the round dealt, the bet to match and the pot; each seat's chips and bet this round. */
		int antes, dealt = -1, toMatch, pot;
		/** Show Hand: the game mode the host chose (1 practice, 2 gold, 3 competition; 0 none yet). */
		byte mode;
		final int[] chips = new int[8], bets = new int[8];
		final byte[] status = new byte[8];
		final boolean[] acted = new boolean[8];
		final byte[][] cards = new byte[8][5];

		/** Takes n cards; when the deck runs out, the played cards but the top one are shuffled into it. */
		byte[] draw(int n)
		{
			byte[] drawn = new byte[n];
			int k = 0;
			for (; k < n; k++)
			{
				if (deck.isEmpty())
				{
					List<Byte> played = pile.subList(0, pile.size() - 1);
					deck.addAll(played);
					played.clear();
					java.util.Collections.shuffle(deck, random);
				}
				if (deck.isEmpty())
					break;
				drawn[k] = deck.remove(deck.size() - 1);
			}
			return Arrays.copyOf(drawn, k);
		}

		/** The state the table's next hand starts from: Show Hand's game mode and chips go on. */
		Part next()
		{
			Part next = new Part();
			next.mode = mode;
			System.arraycopy(chips, 0, next.chips, 0, chips.length);
			return next;
		}

		/** A Show Hand seat still in the hand: taken, and not dropped (5). */
		boolean in(Table t, int seat)
		{
			return seat < t.seats() && t.slots[seat] != -1 && status[seat] != 5;
		}
	}

	void serverPart(Table t, byte[] move) throws IOException
	{
		if (t.kind == 7)
			mahjong(t, move);
		else if (t.kind == 9)
			lastCard(t, move);
		else
			showHand(t, move);
	}

	/**
	 * Mahjong (seat, action, target, four values): after a discard (0, 0) the three others answer (1; 1 pass, 2
	 * chow, 3 pung, 4 kong, 5 win). Each answer is shown as given (target 11); after the third comes one outcome:
	 * the highest claim, in the order TurnPlayer.playTurn tries them (the first of equal ones), or everyone passed
	 * (1, 1) and the next seat, (discarder + 3) % 4 as the panel offers it the chow, draws. At a hand's end (a win,
	 * or the wall run out) each seat's New Game (2, 21; a robot's from the client that runs it) is handed on, and
	 * once all four are in, the next hand is dealt (startPacket takes its wind and dealer from them).
	 */
	void mahjong(Table t, byte[] move)
	{
		Part p = t.part;
		if (move[1] != 1 || move[2] < 1 || move[2] > 5 || p.answers == 3)
		{
			if (move[1] == 0 && move[2] == 0)
			{
				p.discarder = move[0];
				p.answers = 0;
				p.claim = null;
			}
			t.toGame(o -> o.write(move));
			// the history holds the deal, then the hand's packets: type 48, length, seat, action, target, values
			if (move[1] == 2 && move[2] == 21 && t.history.stream().skip(1).filter(h -> h[7] == 2 && h[8] == 21)
					.map(h -> h[6]).distinct().count() == t.seats())
				nextHand(t, t.games, 0);
			return;
		}
		byte[] answered = move.clone();
		answered[2] = 11;
		t.toGame(o -> o.write(answered));
		if (move[2] > 1 && (p.claim == null || move[2] > p.claim[2]))
			p.claim = move;
		byte[] outcome = p.claim != null ? p.claim : new byte[] { (byte) ((p.discarder + 3) % 4), 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 };
		if (++p.answers == 3)
			t.toGame(o -> o.write(outcome));
	}

	/**
	 * Last Card (seat, move, length, data): a draw request (2, the count owed) is answered from the deck with
	 * (seat, 3, n, the n cards); a play (1: card, colour, penalty, count) that leaves one card without Last Card
	 * pressed (count 2) gets those two cards added. A play puts down one card; the seat that plays its last has
	 * won, and after a pause (the clients show the result) the next hand is dealt.
	 */
	void lastCard(Table t, byte[] move)
	{
		Part p = t.part;
		boolean penalty = move[1] == 1 && move[2] == 4 && move[6] == 2;
		if (move[1] == 1)
		{
			p.pile.add(move[3]);
			p.held[move[0]]--;
		}
		if (move[1] != 2 && !penalty)
		{
			t.toGame(o -> o.write(move));
			if (move[1] == 1 && p.held[move[0]] == 0)
				nextHand(t, t.games, HAND_PAUSE);
			return;
		}
		byte[] drawn = p.draw(penalty ? 2 : move[3]);
		p.held[move[0]] += drawn.length;
		byte[] head = penalty ? Arrays.copyOf(move, 7) : new byte[] { move[0], 3, (byte) drawn.length };
		if (penalty)
		{
			head[2] = (byte) (4 + drawn.length);
			head[6] = (byte) drawn.length;
		}
		t.toGame(o -> {
			o.write(head);
			o.write(drawn);
		});
	}

	/**
	 * Show Hand (action, seat, a block), as ShowHandTable.endRound reads it. An ante (2) is answered with every
	 * seat's chips; a gold or competition game's options (1) have the server take the antes of 1. Once all are in
	 * the first two cards are dealt (4), and one more after each betting round. A bet (3: 2 open, 3 call, 4 raise,
	 * 5 drop) is answered with the round, the action, the next seat to act (-1: the round is over), and the amount,
	 * the bet to match, the seat's chips and its bet. A round is over when each seat still in has acted and
	 * matched; the hand when one seat is left or the fifth card's round is over (7), and the next hand starts once
	 * the countdown sent with it is over.
	 */
	void showHand(Table t, byte[] move) throws IOException
	{
		Part p = t.part;
		Command m = Command.read(new DataInputStream(new ByteArrayInputStream(move)));
		byte action = m.action(), seat = m.seat();
		byte[] bytes = m.bytes();
		int[] ints = m.ints();
		if (action == 2)
			ante(t, seat, ints[0]);
		if (action != 2 && action != 3)
			t.toGame(o -> o.write(move));
		if (action == 1)
		{
			p.mode = bytes[0];
			takeAntes(t);
		}
		if (action != 3)
			return;
		byte bet = bytes[0];
		int amount = ints.length > 0 ? ints[0] : 0, before = p.bets[seat], left = 0, next = -1;
		if (bet == 2 || bet == 4)
			p.toMatch = (bet == 4 ? p.toMatch : 0) + amount;
		if (bet != 5)
			p.bets[seat] = p.toMatch;
		p.chips[seat] -= p.bets[seat] - before;
		p.pot += p.bets[seat] - before;
		p.status[seat] = bet;
		p.acted[seat] = true;
		for (int s = 0; s < t.seats(); s++)
			if (p.in(t, s))
				left++;
		for (int i = 1; i < t.seats() && left > 1 && next < 0; i++)
		{
			int s = (seat + i) % t.seats();
			if (p.in(t, s) && (!p.acted[s] || p.bets[s] < p.toMatch))
				next = s;
		}
		showHandPacket(t, 3, seat, new byte[] { (byte) p.dealt, bet, 0, (byte) next },
				new int[] { amount, p.toMatch, p.chips[seat], p.bets[seat] });
		if (next < 0 && left > 1 && p.dealt < 4)
			deal(t);
		else if (next < 0)
			showdown(t, left);
	}

	void showHandPacket(Table t, int action, int seat, byte[] bytes, int[] ints)
	{
		t.toGame(gamePacket(forwardType(t.kind), action, seat, bytes, ints));
	}

	/** In a gold or competition game the server takes each seat's ante of 1 (a practice game's panels ante). */
	void takeAntes(Table t)
	{
		if (t.part.mode > 1)
			for (int s = 0; s < t.seats(); s++)
				ante(t, s, 1);
	}

	void ante(Table t, int seat, int bet)
	{
		Part p = t.part;
		p.chips[seat] -= bet;
		p.pot += bet;
		showHandPacket(t, 2, seat, new byte[0], IntStream.concat(IntStream.of(bet), Arrays.stream(p.chips)).toArray());
		if (++p.antes < t.seats())
			return;
		for (byte card : shuffledDeck(52))
			p.deck.add(card);
		deal(t);
		deal(t);
	}

	/** The next round's card to each seat still in (-1 to the others); the first seat still in opens the betting. */
	void deal(Table t)
	{
		Part p = t.part;
		p.dealt++;
		p.toMatch = 0;
		Arrays.fill(p.bets, 0);
		Arrays.fill(p.acted, false);
		byte[] cards = new byte[9];
		cards[0] = (byte) p.dealt;
		int first = -1;
		for (int s = 0; s < 8; s++)
		{
			cards[s + 1] = -1;
			if (p.in(t, s))
				cards[s + 1] = p.cards[s][p.dealt] = p.deck.remove(p.deck.size() - 1);
			if (first < 0 && p.in(t, s))
				first = s;
		}
		showHandPacket(t, 4, first, cards, new int[0]);
	}

	/**
	 * The hand's end: the pot to the last seat in, or to the best hand; the round, the seconds to the next hand, the
	 * amount won, the pot left (none: the panel shows it on into the next hand) and the chips.
	 */
	void showdown(Table t, int left)
	{
		Part p = t.part;
		int winner = -1;
		for (int s = 0; s < t.seats(); s++)
			if (p.in(t, s) && (winner < 0 || left > 1 && handValue(p.cards[s]) > handValue(p.cards[winner])))
				winner = s;
		p.chips[winner] += p.pot;
		showHandPacket(t, 7, winner, new byte[] { (byte) p.dealt, HAND_PAUSE / 1000 },
				IntStream.concat(IntStream.of(p.pot, 0), Arrays.stream(p.chips)).toArray());
		p.pot = 0;
		nextHand(t, t.games, HAND_PAUSE);
	}

	/**
	 * A five-card hand's worth: the class ShowHandTable names it by (9 straight flush down to 1 high card), then
	 * its faces, the most frequent first and then the higher (the ace high).
	 */
	static int handValue(byte[] cards)
	{
		int[] count = new int[15];
		boolean flush = true;
		for (byte card : cards)
		{
			count[card % 13 == 0 ? 14 : card % 13 + 1]++;
			flush &= card / 13 == cards[0] / 13;
		}
		int faces = 0, most = 0, pairs = 0;
		for (int n = 4; n > 0; n--)
			for (int face = 14; face > 1; face--)
				if (count[face] == n)
				{
					for (int k = 0; k < n; k++)
						faces = faces << 4 | face;
					most = Math.max(most, n);
					pairs += n == 2 ? 1 : 0;
				}
		boolean straight = most == 1 && ((faces >> 16) - (faces & 15) == 4 || faces == 0xE5432);
		int rank = straight && flush ? 9 : most == 4 ? 8 : most == 3 && pairs == 1 ? 7 : flush ? 6 : straight ? 5
				: most == 3 ? 4 : pairs == 2 ? 3 : pairs + 1;
		return rank << 20 | faces;
	}

	static String kindList()
	{
		StringBuilder kinds = new StringBuilder();
		for (int kind = 0; kind < SEATS.length; kind++)
			kinds.append(kind == 0 ? "" : ",").append(kind);
		return kinds.toString();
	}

	static byte[] sha1(String salt, String password)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(salt.getBytes());
			digest.update(password.getBytes());
			return digest.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- calendar events, bridge profiles

	static final int CONVENTION = 1048, PAIR = 1049, EVENT = 1051;

	/** The three lists of a ParamBuffer, each filled in the order the client's handler reads it. */
	static final class Params
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final List<Integer> ints = new ArrayList<>();
		final List<String> strings = new ArrayList<>();

		Params b(int value)
		{
			bytes.write(value);
			return this;
		}

		Params i(int... values)
		{
			for (int value : values)
				ints.add(value);
			return this;
		}

		/** A long as ParamBuffer.writeLong writes it: the high int, then the low int. */
		Params l(long value)
		{
			return i((int) (value >>> 32), (int) value);
		}

		Params s(String... values)
		{
			strings.addAll(Arrays.asList(values));
			return this;
		}

		byte[] packet(int type, int action)
		{
			return command(type, action, bytes.toByteArray(), ints.stream().mapToInt(Integer::intValue).toArray(),
					strings.toArray(new String[0]));
		}
	}

	/** A calendar event of stubs/events.txt; its participants map names to J(oined), I(nvited), A(ccepted), R(ejected). */
	static final class Event
	{
		int id, quota;
		byte kind, rule;
		String status, controller, title, remarks;
		long start, end;
		final Map<String, String> entries = new LinkedHashMap<>();
		/** The sessions that opened the event; they are told of each change to it. */
		final Set<Integer> viewers = new HashSet<>();
	}

	final Map<Integer, Event> events = new LinkedHashMap<>();

	/**
	 * Each line: id | first day, in days from the day the server starts (0 is today) | days | game kind |
	 * rule | players quota | status (0 public, 1 public join, 2 public apply, 3 by invitation) | controller |
	 * title | remarks. An event runs from the first day's midnight to the end of its last day.
	 */
	void loadEvents(Path file) throws IOException
	{
		java.time.LocalDate today = java.time.LocalDate.now();
		for (String line : Files.readAllLines(file))
		{
			String[] fields = line.split("\\s*\\|\\s*");
			if (fields.length < 10 || line.startsWith("#"))
				continue;
			Event event = new Event();
			event.id = Integer.parseInt(fields[0].trim());
			java.time.ZonedDateTime first = today.plusDays(Integer.parseInt(fields[1]))
					.atStartOfDay(java.time.ZoneId.systemDefault());
			event.start = first.toInstant().toEpochMilli();
			event.end = first.plusDays(Integer.parseInt(fields[2])).toInstant().toEpochMilli() - 1;
			event.kind = Byte.parseByte(fields[3]);
			event.rule = Byte.parseByte(fields[4]);
			event.quota = Integer.parseInt(fields[5]);
			event.status = fields[6];
			event.controller = fields[7];
			event.title = fields[8];
			event.remarks = fields[9].trim();
			events.put(event.id, event);
		}
	}

	/** 1051: 0 the events of a month, 1 one event, 2 to 6 join, remove, accept, reject and invite a player. */
	void event(Session session, Command command)
	{
		Params reply = new Params();
		if (command.action() == 0)
		{
			long time = (long) command.ints()[0] << 32 | command.ints()[1] & 0xFFFFFFFFL;
			java.time.ZonedDateTime month = java.time.Instant.ofEpochMilli(time).atZone(java.time.ZoneId.systemDefault())
					.toLocalDate().withDayOfMonth(1).atStartOfDay(java.time.ZoneId.systemDefault());
			long from = month.toInstant().toEpochMilli(), to = month.plusMonths(1).toInstant().toEpochMilli();
			reply.l(time);
			for (Event event : events.values())
				if (event.start < to && event.end >= from)
					reply.s(event.id + "," + event.title + "," + event.start + "," + event.end);
			session.send(reply.packet(97, 0));
			return;
		}
		Event event = events.get(command.ints()[0]);
		if (event == null)
			return;
		if (command.action() == 1)
		{
			event.viewers.add(session.id);
			StringBuilder entries = new StringBuilder();
			event.entries.forEach((name, code) -> entries.append(entries.length() == 0 ? "" : ",").append(name).append(',')
					.append(code));
			session.send(reply.b(0).b(event.kind).b(event.rule).i(event.id).s(event.title, event.title).i(event.quota)
					.s(event.status).l(event.start).l(event.end).l(0).l(0).s(event.remarks, event.controller).i(0, 0)
					.s(entries.toString()).packet(97, 1));
			return;
		}
		String name = command.strings()[0];
		if (command.action() == 3)
			event.entries.remove(name);
		else
			event.entries.put(name, String.valueOf("  J ARI".charAt(command.action())));
		reply.b(0).i(event.id).s(name);
		if (command.action() == 2)
			reply.s("J");
		event.viewers.add(session.id);
		for (int viewer : event.viewers)
			if (sessions.containsKey(viewer))
				sessions.get(viewer).send(reply.packet(97, command.action()));
	}

	/** A bridge convention; its tree is the XML that the client's GraphicsUtil.fromXml decodes. */
	record Convention(int sequence, String owner, String title, String tree, long created)
	{
		/** As LogEntry.readFrom reads it: sequence, label, kind "T" (the label is shown), detail, two times, note. */
		void writeTo(Params params)
		{
			params.i(sequence).s(title, "T", owner).l(created).l(created).s("");
		}
	}

	final List<Convention> conventions = new ArrayList<>();

	/** A new convention's tree: one node with the convention's title, as XMLEncoder would write it. */
	static String conventionTree(String title)
	{
		return "<java class=\"java.beans.XMLDecoder\"><object class=\"javax.swing.tree.DefaultMutableTreeNode\">"
				+ "<object class=\"client.BridgeConventionNode\"><string>"
				+ title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</string></object></object></java>";
	}

	/** 1048: 9 a player's conventions, 10 one convention's tree, 16 a new convention, 18 a copy of one. */
	void convention(Session session, Command command)
	{
		Params reply = new Params();
		if (command.action() == 9)
		{
			List<Convention> owned = conventions.stream().filter(c -> c.owner().equals(command.strings()[0])).toList();
			reply.s(command.strings()[0]).i(owned.size());
			owned.forEach(c -> c.writeTo(reply));
			session.send(reply.packet(93, 9));
			return;
		}
		Convention convention = null;
		for (Convention c : conventions)
			if (command.action() != 16 && c.sequence() == command.ints()[0])
				convention = c;
		if (command.action() == 16 || command.action() == 18 && convention != null)
		{
			String title = command.action() == 16 ? command.strings()[0] : convention.title();
			convention = new Convention(conventions.size() + 1, session.name, title,
					command.action() == 16 ? conventionTree(title) : convention.tree(), System.currentTimeMillis());
			conventions.add(convention);
		}
		if (convention == null)
			return;
		convention.writeTo(reply);
		session.send(reply.s(convention.tree()).packet(93, command.action()));
	}

	/** A bridge pair: its name, the player who made it and the partner who accepted an invitation. */
	static final class Pair
	{
		int id;
		String title, first, second = "";
		long created;

		/** As SessionHeader.readFrom reads it: id, name, both players, token, two times, three ints, a string. */
		void writeTo(Params params)
		{
			params.i(id).s(title, first, second, "").l(created).l(created).i(0, 0, -1).s("");
		}
	}

	final List<Pair> pairs = new ArrayList<>();

	Pair findPair(String title)
	{
		for (Pair pair : pairs)
			if (pair.title.equals(title))
				return pair;
		return null;
	}

	/** 1049: 12 make a pair, 13 a player's pairs, 14 invite a partner (handed on to the invitee), 15 the answer. */
	void pair(Session session, Command command)
	{
		Params reply = new Params();
		if (command.action() == 13)
		{
			List<Pair> listed = pairs.stream()
					.filter(p -> p.first.equals(command.strings()[0]) || p.second.equals(command.strings()[0])).toList();
			reply.i(listed.size());
			listed.forEach(p -> p.writeTo(reply));
			session.send(reply.packet(94, 13));
		}
		else if (command.action() == 12)
		{
			String title = command.strings()[0];
			if (findPair(title) != null)
			{
				session.send(reply.b(1).s(title + " is taken.").packet(94, 12));
				return;
			}
			Pair pair = new Pair();
			pair.id = pairs.size() + 1;
			pair.title = title;
			pair.first = session.name;
			pair.created = System.currentTimeMillis();
			pairs.add(pair);
			pair.writeTo(reply.b(0));
			session.send(reply.packet(94, 12));
		}
		else if (command.action() == 14)
		{
			String invitee = command.strings()[0], title = command.strings()[1];
			Pair pair = findPair(title);
			Session target = playerNamed(invitee);
			String error = pair == null || !pair.first.equals(session.name) || !pair.second.isEmpty()
					? "You have no pair named " + title + " waiting for a partner."
					: target == null ? invitee + " is not online." : null;
			if (error != null)
				session.send(reply.b(3).i(session.id, command.ints()[1]).s(invitee, title, error).packet(94, 15));
			else
				target.send(reply.i(session.id, target.id).s(invitee, title).packet(94, 14));
		}
		else if (command.action() == 15 && sessions.containsKey(command.ints()[0]))
		{
			Pair pair = findPair(command.strings()[1]);
			reply.b(command.bytes()[0]).i(command.ints()[0], command.ints()[1]).s(command.strings()[0], command.strings()[1]);
			if (command.bytes()[0] == 0)
			{
				pair.second = session.name;
				pair.writeTo(reply);
			}
			sessions.get(command.ints()[0]).send(reply.packet(94, 15));
		}
	}

	// ---------------------------------------------------------------- ignore lists, settings and profiles

	/** Client types: the settings (39), a profile asked for (1046), one's own saved (1047), the ignore list (1053). */
	static final int SETTINGS = 39, PROFILE = 1046, SAVE_PROFILE = 1047, IGNORE = 1053;

	/** Kept for each account while the stand-in runs: its ignore list, last settings and saved {location, remarks}. */
	final Map<String, List<String>> ignoreLists = new HashMap<>();
	final Map<String, Command> settings = new HashMap<>();
	final Map<String, String[]> profiles = new HashMap<>();

	/**
	 * The ignore list's actions, each answered as 99 with the owner's name first: 1 and 2 list it (2 is the quiet
	 * one at login), 3 adds the named players who are online (a result byte each: 0, or 1 for offline), 4 takes the
	 * named players off (a byte each: 0, or 1 for one not listed), 5 clears it.
	 */
	void ignore(Session s, Command c)
	{
		List<String> list = ignoreLists.computeIfAbsent(s.name, owner -> new ArrayList<>());
		if (c.action() == 5)
			list.clear();
		List<String> names = c.action() == 1 || c.action() == 2 ? list
				: List.of(c.strings()).subList(1, c.strings().length);
		byte[] results = new byte[c.action() == 3 || c.action() == 4 ? names.size() : 0];
		for (int i = 0; i < results.length; i++)
		{
			String other = names.get(i);
			if (c.action() == 4)
				results[i] = (byte) (list.remove(other) ? 0 : 1);
			else if (playerNamed(other) == null)
				results[i] = 1;
			else if (!list.contains(other))
				list.add(other);
		}
		List<String> reply = new ArrayList<>(List.of(s.name));
		reply.addAll(names);
		s.send(command(99, c.action(), results, new int[0], reply.toArray(new String[0])));
	}

	/** At login: the player's own profile, then the settings last saved, if any. */
	void sendKept(Session s)
	{
		s.send(profile(s));
		Command kept = settings.get(s.name);
		if (kept != null)
			s.send(command(82, 0, kept.bytes(), kept.ints(), kept.strings()));
	}

	/**
	 * A profile as 92: the avatar; the id, the join date (ms, high and low int) and the score; the name, location
	 * and remarks. The join date is the account's fifth column (yyyy-mm-dd), from midnight here.
	 */
	byte[] profile(Session s)
	{
		String[] account = accounts.get(s.name);
		long joined = account.length > 4
				? LocalDate.parse(account[4]).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() : 0;
		String[] saved = profiles.getOrDefault(s.name, new String[] { "--", "" });
		return command(92, 0, new byte[] { s.image }, new int[] { s.id, (int) (joined >> 32), (int) joined, s.score },
				s.name, saved[0], saved[1]);
	}

	/** 1046 (ints {id}, strings {name}): the profile of that player, if online, to the one who asked. */
	void showProfile(Session asker, Command c)
	{
		Session shown = sessions.get(c.ints()[0]);
		if (shown != null && shown.name != null && shown.name.equals(c.strings()[0]))
			asker.send(profile(shown));
	}

	/** 1047 (bytes {avatar}, strings {name, location, remarks}): one's own profile; the avatar is the account's now. */
	void saveProfile(Session s, Command c)
	{
		s.image = c.bytes()[0];
		accounts.get(s.name)[3] = String.valueOf(s.image);
		profiles.put(s.name, new String[] { c.strings()[1], c.strings()[2] });
	}

	// ---------------------------------------------------------------- HTTP: pages and tunnel

	/** One HTTP request: its path, its session cookie and its body. */
	record Exchange(String path, String session, DataInputStream body, OutputStream out)
	{
	}

	/**
	 * Answers one request and closes the connection. The headers are written by hand: the client
	 * looks for "Set-Cookie" with exactly that case.
	 */
	void serveHttp(Socket client, Tunnel tunnel)
	{
		try (client)
		{
			BufferedInputStream in = new BufferedInputStream(client.getInputStream());
			String[] request = line(in).split(" ");
			String session = null;
			int length = 0;
			for (String header; !(header = line(in)).isEmpty();)
			{
				String name = header.substring(0, Math.max(0, header.indexOf(':'))).trim().toLowerCase();
				String value = header.substring(header.indexOf(':') + 1).trim();
				if (name.equals("content-length"))
					length = Integer.parseInt(value);
				else if (name.equals("cookie") && value.contains("JSESSIONID="))
					session = value.replaceAll(".*JSESSIONID=([0-9a-f]+).*", "$1");
			}
			byte[] body = in.readNBytes(length);
			Exchange exchange = new Exchange(request[1], session,
					new DataInputStream(new ByteArrayInputStream(body)), client.getOutputStream());
			// through a proxy (Setup > Connection) the request names the whole URL
			if (exchange.path().contains("/servlet/HttpTunnelServlet"))
				tunnel.handle(exchange);
			else
				page(exchange);
		}
		catch (IOException | RuntimeException e)
		{
			System.err.println("http: " + e);
		}
	}

	static String line(InputStream in) throws IOException
	{
		StringBuilder text = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				text.append((char) c);
		return text.toString();
	}

	/** Ranking pages list the accounts by score; the announcement page says who is online. */
	void page(Exchange exchange) throws IOException
	{
		StringBuilder html = new StringBuilder("<html><body>");
		if (exchange.path().contains("rank"))
		{
			html.append("<h2>Ranking</h2><table><tr><th>Player</th><th>Score</th></tr>");
			accounts.values().stream().sorted((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]))
					.forEach(a -> html.append("<tr><td>").append(a[0]).append("</td><td>").append(a[2]).append("</td></tr>"));
			html.append("</table>");
		}
		else
		{
			html.append("<h2>Announcement</h2><p>").append(online().size()).append(" player(s) online:");
			for (Session session : online())
				html.append(' ').append(session.name);
			html.append("</p>");
		}
		reply(exchange, "text/html", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), null);
	}

	static void reply(Exchange exchange, String type, byte[] body, String cookie) throws IOException
	{
		String headers = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ (cookie == null ? "" : "\r\nSet-Cookie: JSESSIONID=" + cookie + "; Path=/")
				+ "\r\nConnection: close\r\n\r\n";
		exchange.out().write(headers.getBytes(StandardCharsets.ISO_8859_1));
		exchange.out().write(body);
		exchange.out().flush();
	}

	/**
	 * The HTTP tunnel: each tunnel session is a socket connection to this server; upstream
	 * datagrams are written to it, and what it sends back is returned in answer to the polls.
	 */
	final class Tunnel
	{
		final int port;
		final Map<String, Socket> connections = new ConcurrentHashMap<>();
		final Map<String, ByteArrayOutputStream> pending = new ConcurrentHashMap<>();

		Tunnel(int port)
		{
			this.port = port;
		}

		void handle(Exchange exchange) throws IOException
		{
			DataInputStream in = exchange.body();
			byte kind = in.readByte();
			in.readShort();
			String session = exchange.session();
			if (kind == 1)
			{
				String user = in.readUTF();
				String[] account = accounts.get(user);
				if (account == null || !account[1].equals(in.readUTF()))
				{
					reply(exchange, "application/octet-stream", new byte[] { 3, 0, 4, 2 }, null);
					return;
				}
				String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				open(id);
				reply(exchange, "application/octet-stream", new byte[] { 5, 0, 4, 0 }, id);
				return;
			}
			Socket socket = session == null ? null : connections.get(session);
			if (socket == null || kind == 4)
			{
				if (socket != null)
					socket.close();
				reply(exchange, "application/octet-stream", new byte[] { 3, 0, 4, 5 }, null);
				return;
			}
			int count = in.readByte();
			for (int i = 0; i < count; i++)
			{
				byte[] datagram = new byte[in.readShort()];
				in.readFully(datagram);
				socket.getOutputStream().write(datagram);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			out.writeByte(2);
			out.writeShort(0);
			byte[] waiting = new byte[0];
			if (kind == 6)
			{
				ByteArrayOutputStream buffer = pending.get(session);
				synchronized (buffer)
				{
					waiting = buffer.toByteArray();
					buffer.reset();
				}
			}
			int chunks = (waiting.length + 1023) / 1024;
			out.writeByte(chunks);
			for (int i = 0; i < chunks; i++)
			{
				int length = Math.min(1024, waiting.length - i * 1024);
				out.writeShort(length);
				out.write(waiting, i * 1024, length);
			}
			reply(exchange, "application/octet-stream", body.toByteArray(), null);
		}

		void open(String id) throws IOException
		{
			Socket socket = new Socket("localhost", port);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			connections.put(id, socket);
			pending.put(id, buffer);
			new Thread(() -> {
				byte[] chunk = new byte[4096];
				try (InputStream in = socket.getInputStream())
				{
					for (int n; (n = in.read(chunk)) > 0;)
						synchronized (buffer)
						{
							buffer.write(chunk, 0, n);
						}
				}
				catch (IOException e)
				{
					System.err.println("tunnel " + id + ": " + e);
				}
				connections.remove(id);
			}, "tunnel " + id).start();
		}
	}
}
