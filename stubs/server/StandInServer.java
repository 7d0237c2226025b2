/*
 * STAND-IN GAME SERVER. The game server is not part of this project; this small program stands in
 * for it so that the client can be started, logged in and tested on this machine. It keeps players,
 * one room with tables, seats and watchers in memory, checks logins against stubs/accounts.txt,
 * relays chat and game packets, starts a table's game when its players ask, and serves the HTTP
 * tunnel and plain ranking and announcement pages. It holds no game rules (the client's panels and
 * robots do that) beyond the server's own part between turns in Mahjong, Last Card and Show Hand, and
 * seats a watcher who asks for an empty seat.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
	final Table[] tables = new Table[TABLES];
	final SecureRandom random = new SecureRandom();
	final int idleMillis;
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
		for (int i = 0; i < TABLES; i++)
			tables[i] = new Table(i);
		idleMillis = idleSeconds * 1000;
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
		/** The server's own part in this game (Mahjong, Last Card, Show Hand), new at each start. */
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

		void sendToMembers(byte[] packet)
		{
			for (int id : slots)
				if (id != -1 && sessions.containsKey(id))
					sessions.get(id).send(packet);
		}

		/** Hands a game packet's body to the table's panels and keeps it for new watchers. */
		void toGame(Body body)
		{
			byte[] forward = packet(forwardType(kind), body);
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
					channel(in);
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
				case ROOM:
					if (in.readByte() == 5)
						send(command(98, 5, new byte[0], new int[] { 1, ROOM_ID, online().size(), 100 }, "Lobby", ""));
					break;
				default:
					int kind = kindOf(type);
					if (table != null && kind == table.kind)
					{
						byte[] forward = packet(forwardType(kind), o -> o.write(payload));
						table.history.add(forward);
						table.sendToMembers(forward);
					}
			}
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
			send(command(98, 2, new byte[0], new int[] { ROOM_ID, ROOM_ID, TABLES }));
			send(command(98, 6, new byte[] { 0, 0 }, new int[] { ROOM_ID }, "Lobby", "", kindList()));
			for (Session other : online())
				send(other.playerInfo(false));
			byte[] announce = playerInfo(true);
			for (Session other : online())
				if (other != this)
					other.send(announce);
			for (Table t : tables)
			{
				for (int slot = 0; slot < SLOTS; slot++)
					if (t.slots[slot] != -1)
						send(slot < t.seats() ? seatPacket(t, slot, t.slots[slot]) : watchPacket(t, slot));
				if (t.started)
					send(packet(24, o -> o.writeInt(t.index)));
			}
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
				broadcast(message);
		}

		/** Chat-channel operations; the stand-in keeps no channels and only delivers whispers (9). */
		void channel(DataInputStream in) throws IOException
		{
			byte action = in.readByte();
			in.readByte();
			short bytes = in.readShort();
			in.skipBytes(bytes);
			int[] ints = new int[in.readShort()];
			for (int i = 0; i < ints.length; i++)
				ints[i] = in.readInt();
			String[] strings = new String[in.readShort()];
			for (int i = 0; i < strings.length; i++)
				strings[i] = in.readUTF();
			if (action != 9)
			{
				send(command(81, 2, new byte[0], new int[0], "Chat channels are not kept by the stand-in server."));
				return;
			}
			Session target = null;
			for (Session other : online())
				if (other.name.equals(strings[0]))
					target = other;
			if (target == null)
			{
				send(command(81, 2, new byte[0], new int[0], "No such player: " + strings[0]));
				return;
			}
			byte[] whisper = command(81, 9, new byte[0], new int[] { id, target.id }, name, target.name, strings[1]);
			target.send(whisper);
			if (target != this)
				send(whisper);
		}

		void seat(int index, byte action, byte kind, byte seat)
		{
			if (index < 0 || index >= TABLES)
				return;
			Table wanted = tables[index];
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
				broadcast(seatPacket(wanted, seat, id));
			}
			else if (action == 1 && wanted.kind != -1 && seat >= 0 && seat < wanted.seats() && wanted.slots[seat] != -1)
			{
				for (int slot = wanted.seats(); slot < SLOTS; slot++)
					if (wanted.slots[slot] == -1)
					{
						wanted.slots[slot] = id;
						wanted.watched[slot] = seat;
						table = wanted;
						broadcast(watchPacket(wanted, slot));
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
					broadcast(packet(5, o -> {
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
				broadcast(packet(25, o -> o.writeInt(t.index)));
			}
		}

		/** A watcher left behind at a table whose players are all gone. */
		void standUpQuietly(Table t, int slot)
		{
			t.slots[slot] = -1;
			table = null;
			broadcast(packet(5, o -> {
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
			broadcast(packet(24, o -> o.writeInt(t.index)));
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
			broadcast(packet(3, o -> {
				o.writeInt(id);
				o.writeInt(reason);
			}));
		}

		/**
		 * A watcher asks for a seat (type 41, the seat in the last byte, as ShowHandTable sends it): an empty
		 * seat is given and the room is told by type 85 (player, table, kind, from, to); else seat -1 to it alone.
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
			int from = slot, to = bytes.length == 0 ? -1 : bytes[bytes.length - 1];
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
			broadcast(answer);
		}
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
					o.writeInt(sessions.get(t.slots[i]).score);
			});
		if (t.kind == 22) // war game: two seat bytes, no bytes, then each seat's rating
			return packet(switchType(22), o -> {
				o.writeByte(0);
				o.writeByte(0);
				o.writeShort(0);
				o.writeShort(6);
				for (int i = 0; i < 6; i++)
					o.writeInt(sessions.get(t.slots[i]).score);
			});
		if (t.kind == 23) // draw and guess: a byte, no drawer yet (-1: seat 0 picks the word set), a ParamBuffer of the ratings
			return packet(switchType(23), o -> {
				o.writeByte(0);
				o.writeByte(-1);
				params(o, new byte[0], Arrays.stream(t.slots, 0, 6).map(id -> sessions.get(id).score).toArray());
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
				o.writeInt(sessions.get(t.slots[0]).score);
				o.writeInt(sessions.get(t.slots[1]).score);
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
					o.writeInt(sessions.get(t.slots[i]).score);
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
					o.writeInt(sessions.get(t.slots[i]).score);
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
					o.writeInt(sessions.get(t.slots[i]).score);
			});
		if (t.kind == 25) // Show Hand: a block of {game mode 0: none chosen yet, so the host's options open; a spare byte} and
			// {the game number}; the cards come later, a round at a time
			return command(switchType(25), 0, new byte[] { 0, 0 }, new int[] { t.games + 1 });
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
				ints[6 + i] = sessions.get(t.slots[i]).score;
			return command(switchType(26), 0, bytes, ints);
		}
		if (t.kind == 4)
			return packet(switchType(4), o -> {
				o.writeInt(t.games + 1);
				o.writeInt(sessions.get(t.slots[0]).score);
				o.writeInt(sessions.get(t.slots[1]).score);
			});
		if (t.kind == 17) // chess: the seat that plays white (alternating), then both ratings
			return packet(switchType(17), o -> {
				o.writeByte(t.games % 2);
				o.writeInt(sessions.get(t.slots[0]).score);
				o.writeInt(sessions.get(t.slots[1]).score);
			});
		if (t.kind == 12) // Chinese checkers: the game number (it picks the first seat), then each seat's rating
			return packet(switchType(12), o -> {
				o.writeInt(t.games + 1);
				for (int i = 0; i < t.seats(); i++)
					o.writeInt(t.slots[i] == -1 ? 0 : sessions.get(t.slots[i]).score);
			});
		if (t.kind == 6) // Gomoku: game number (1 or 2: seat (number + 1) % 2 moves first), rule type 0 (free), ratings
			return packet(switchType(6), o -> {
				o.writeByte(t.games % 2 + 1);
				o.writeByte(0);
				o.writeInt(sessions.get(t.slots[0]).score);
				o.writeInt(sessions.get(t.slots[1]).score);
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
				o.writeInt(sessions.get(t.slots[0]).score);
				o.writeInt(sessions.get(t.slots[1]).score);
			});
		if (t.kind == 7) // Mahjong: round number, east wind, dealer seat 0, three dice, the shuffled wall of 144 tiles
			return packet(switchType(7), o -> {
				o.writeByte(t.games + 1);
				o.writeByte(0);
				o.writeByte(0);
				for (int i = 0; i < 3; i++)
					o.writeByte(1 + random.nextInt(6));
				for (byte tile : shuffledDeck(144))
					o.writeShort(tile & 0xFF);
			});
		if (t.kind == 18) // SkyDog: 4 hands of 8 from the 32 shuffled tiles, dealer seat 0 (lead count 0); deal number, ratings
			return command(switchType(18), 0, Arrays.copyOf(shuffledDeck(32), 34), new int[] { t.games + 1,
					sessions.get(t.slots[0]).score, sessions.get(t.slots[1]).score, sessions.get(t.slots[2]).score,
					sessions.get(t.slots[3]).score });
		if (t.kind == 13 || t.kind == 19) // army chess, snooker: action and seat bytes, seat 0 first, both ratings
			return packet(switchType(t.kind), o -> {
				o.writeShort(0);
				block(o, new byte[] { 0 }, new int[] { sessions.get(t.slots[0]).score, sessions.get(t.slots[1]).score });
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
					ints[i] = i < t.seats() && t.slots[i] != -1 ? sessions.get(t.slots[i]).score : 0;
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
				o.writeInt(sessions.get(t.slots[0]).score);
				o.writeInt(sessions.get(t.slots[1]).score);
			});
		return null;
	}

	// ---------------------------------------------------------------- the server's part between turns

	/** What the stand-in keeps of one game for its own part in Mahjong, Last Card and Show Hand. */
	final class Part
	{
		/** Mahjong: the seat that discarded, the answers in and the highest claim so far. */
		int discarder, answers;
		byte[] claim;
		/** Last Card and Show Hand: the cards still to deal; Last Card's played cards, the top one last. */
		final List<Byte> deck = new ArrayList<>(), pile = new ArrayList<>();
		/** Show Hand: the antes in, the round dealt, the bet to match and the pot; each seat's chips and bet this round. */
		int antes, round = -1, toMatch, pot;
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
	 * (1, 1) and the next seat, (discarder + 3) % 4 as the panel offers it the chow, draws.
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
	 * pressed (count 2) gets those two cards added.
	 */
	void lastCard(Table t, byte[] move)
	{
		Part p = t.part;
		boolean penalty = move[1] == 1 && move[2] == 4 && move[6] == 2;
		if (move[1] == 1)
			p.pile.add(move[3]);
		if (move[1] != 2 && !penalty)
		{
			t.toGame(o -> o.write(move));
			return;
		}
		byte[] drawn = p.draw(penalty ? 2 : move[3]);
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
	 * matched; the hand when one seat is left or the fifth card's round is over (7).
	 */
	void showHand(Table t, byte[] move) throws IOException
	{
		Part p = t.part;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(move));
		byte action = in.readByte(), seat = in.readByte();
		byte[] bytes = in.readNBytes(in.readShort());
		int[] ints = new int[in.readShort()];
		for (int i = 0; i < ints.length; i++)
			ints[i] = in.readInt();
		if (action == 2)
			ante(t, seat, ints[0]);
		if (action != 2 && action != 3)
			t.toGame(o -> o.write(move));
		if (action == 1 && bytes[0] != 1)
			for (int s = 0; s < t.seats(); s++)
				ante(t, s, 1);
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
		showHandPacket(t, 3, seat, new byte[] { (byte) p.round, bet, 0, (byte) next },
				new int[] { amount, p.toMatch, p.chips[seat], p.bets[seat] });
		if (next < 0 && left > 1 && p.round < 4)
			deal(t);
		else if (next < 0)
			showdown(t, left);
	}

	void showHandPacket(Table t, int action, int seat, byte[] bytes, int[] ints)
	{
		t.toGame(o -> {
			o.writeByte(action);
			o.writeByte(seat);
			params(o, bytes, ints);
		});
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
		p.round++;
		p.toMatch = 0;
		Arrays.fill(p.bets, 0);
		Arrays.fill(p.acted, false);
		byte[] cards = new byte[9];
		cards[0] = (byte) p.round;
		int first = -1;
		for (int s = 0; s < 8; s++)
		{
			cards[s + 1] = -1;
			if (p.in(t, s))
				cards[s + 1] = p.cards[s][p.round] = p.deck.remove(p.deck.size() - 1);
			if (first < 0 && p.in(t, s))
				first = s;
		}
		showHandPacket(t, 4, first, cards, new int[0]);
	}

	/** The hand's end: the pot to the last seat in, or to the best hand; the round, 10 seconds to the next, the chips. */
	void showdown(Table t, int left)
	{
		Part p = t.part;
		int winner = -1;
		for (int s = 0; s < t.seats(); s++)
			if (p.in(t, s) && (winner < 0 || left > 1 && handValue(p.cards[s]) > handValue(p.cards[winner])))
				winner = s;
		p.chips[winner] += p.pot;
		showHandPacket(t, 7, winner, new byte[] { (byte) p.round, 10 },
				IntStream.concat(IntStream.of(0, p.pot), Arrays.stream(p.chips)).toArray());
		p.pot = 0;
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
		for (int kind = 1; kind < SEATS.length; kind++)
			kinds.append(kind == 1 ? "" : ",").append(kind);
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
			if (exchange.path().startsWith("/servlet/HttpTunnelServlet"))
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
