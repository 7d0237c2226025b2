package app;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds the packets the client sends. Every packet is framed as
 * {@code int type; short length (whole packet, header included); payload}, big-endian, so the
 * server can skip a type it does not know. A ParamBuffer is written in the order
 * ParamBuffer.readFromWithStrings reads it: bytes, ints, then strings, each led by a short count.
 */
public final class PacketFactory
{
	/** Packet types that no reader in the client fixes; the game packets use 15 + game kind. */
	public static final int LOGIN = 1;
	public static final int QUIT = 3;
	public static final int KEEPALIVE = 4;
	public static final int SEAT = 5;
	public static final int CHAT = 6;
	public static final int PLAY = 7;
	public static final int WORD_CHECK = 8;
	public static final int REPORT = 9;

	/** Why a player left the server, by the reason number of server packet 3. */
	public static String[] leaveReasons = { "logout", "connection lost", "idle too long", "kicked out",
			"logged in elsewhere" };

	/** Collects one packet's payload and frames it. */
	private static final class Writer extends DataOutputStream
	{
		private final int type;

		Writer(int type)
		{
			super(new ByteArrayOutputStream());
			this.type = type;
		}

		byte[] toPacket()
		{
			byte[] payload = ((ByteArrayOutputStream) out).toByteArray();
			ByteArrayOutputStream packet = new ByteArrayOutputStream(payload.length + 6);
			try (DataOutputStream header = new DataOutputStream(packet))
			{
				header.writeInt(type);
				header.writeShort(payload.length + 6);
				header.write(payload);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			return packet.toByteArray();
		}

		void writeBytes(short count, byte[] values) throws IOException
		{
			writeShort(count);
			write(values, 0, count);
		}

		void writeInts(short count, int[] values) throws IOException
		{
			writeShort(count);
			for (int i = 0; i < count; i++)
				writeInt(values[i]);
		}

		void writeStrings(short count, String[] values) throws IOException
		{
			writeShort(count);
			for (int i = 0; i < count; i++)
				writeUTF(values[i]);
		}
	}

	/** Writers only fill a byte array, so an IOException cannot happen. */
	private interface Payload
	{
		void writeTo(Writer out) throws IOException;
	}

	private static byte[] packet(int type, Payload payload)
	{
		Writer out = new Writer(type);
		try
		{
			payload.writeTo(out);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return out.toPacket();
	}

	/** Keep-alive, sent every 30 seconds while in the lobby. */
	public static byte[] build()
	{
		return packet(KEEPALIVE, out -> {
		});
	}

	/** A command packet: two header bytes, then the whole ParamBuffer with its strings. */
	public static byte[] build(int type, byte action, byte arg, ParamBuffer params)
	{
		return build(type, action, arg, params.count, params.byteParams, params.intCount, params.intParams,
				params.stringCount, params.stringParams);
	}

	/** A game packet read with ParamBuffer.readFrom: bytes and ints only. */
	public static byte[] build(int type, byte action, byte seat, short byteCount, byte[] bytes, short intCount,
			int[] ints)
	{
		return packet(type, out -> {
			out.writeByte(action);
			out.writeByte(seat);
			out.writeBytes(byteCount, bytes);
			out.writeInts(intCount, ints);
		});
	}

	/** A game packet read with ParamBuffer.readFromWithStrings. */
	public static byte[] build(int type, byte action, byte seat, short byteCount, byte[] bytes, short intCount,
			int[] ints, short stringCount, String[] strings)
	{
		return packet(type, out -> {
			out.writeByte(action);
			out.writeByte(seat);
			out.writeBytes(byteCount, bytes);
			out.writeInts(intCount, ints);
			out.writeStrings(stringCount, strings);
		});
	}

	/** Mode 1 logs in with SHA-1(salt, password); mode 0 registers with the password's bytes. */
	public static byte[] createLoginPacket(byte mode, String user, byte[] secret, byte flag, String client,
			String version, String checksum)
	{
		return packet(LOGIN, out -> {
			out.writeByte(mode);
			out.writeUTF(user);
			out.writeShort(secret.length);
			out.write(secret);
			out.writeByte(flag);
			out.writeUTF(client);
			out.writeUTF(version);
			out.writeUTF(checksum);
		});
	}

	/** Channel 0 passes a slash command on, 1 is the table, 4 the lobby. */
	public static byte[] chat(byte channel, String text)
	{
		return packet(CHAT, out -> {
			out.writeByte(channel);
			out.writeUTF(text);
		});
	}

	/** Asks the server to start the game at the player's table. */
	public static byte[] play()
	{
		return packet(PLAY, out -> {
		});
	}

	public static byte[] disconnect()
	{
		return packet(QUIT, out -> {
		});
	}

	/** Action 0 sits at seat, 1 watches it, -1 leaves the table; kind is the game chosen. */
	public static byte[] seatRequest(int table, byte action, byte kind, byte seat)
	{
		return packet(SEAT, out -> {
			out.writeInt(table);
			out.writeByte(action);
			out.writeByte(kind);
			out.writeByte(seat);
		});
	}

	/** Asks whether a crossword word is in the server's dictionary. */
	public static byte[] wordCheckPacket(String word)
	{
		return packet(WORD_CHECK, out -> out.writeUTF(word));
	}

	/** Old-style game packet: action, seat, then length and that many data bytes. */
	public static byte[] build(int type, byte action, byte seat, byte length, byte[] data)
	{
		return packet(type, out -> {
			out.writeByte(action);
			out.writeByte(seat);
			out.writeByte(length);
			out.write(data, 0, length);
		});
	}

	/** Territory game (kind 5, type 20) command with five short arguments, as TerritoryGamePanel.endRound reads it. */
	public static byte[] build(int type, byte action, byte player, short a1, short a2, short a3, short a4, short a5)
	{
		return build(type, action, player, new short[] { a1, a2, a3, a4, a5 });
	}

	/** Territory game (kind 5, type 20) placement: the new army total of every territory. */
	public static byte[] build(int type, byte action, byte player, short[] armies)
	{
		return packet(type, out -> {
			out.writeByte(action);
			out.writeByte(player);
			for (short count : armies)
				out.writeShort(count);
		});
	}

	/**
	 * Othello (kind 2) move, relayed to the table as server type 33 and read there by
	 * OthelloPanel.endRound: move number, mover's seat, row, column, game over, winner seat (-1 draw).
	 */
	public static byte[] createMove(int moveNo, byte seat, byte row, byte col, boolean gameOver, byte winner)
	{
		return packet(17, out -> {
			out.writeInt(moveNo);
			out.writeByte(seat);
			out.writeByte(row);
			out.writeByte(col);
			out.writeBoolean(gameOver);
			out.writeByte(winner);
		});
	}

	/**
	 * Gomoku (kind 6) packet, read by GomokuPanel.endRound: game number, seat to move, kind. Kind 0
	 * is a stone and goes on with square, seconds used and move type (-1 ordinary, 0 five in a row,
	 * 2 board full), which endRound reads only for kind 0. Kind 1 asks for the next game; the
	 * server starts it with the rule type it chose itself, so nothing more is sent.
	 */
	public static byte[] createMove(byte gameNo, byte seat, byte kind, short square, int elapsed, byte moveType)
	{
		return packet(21, out -> {
			out.writeInt(gameNo);
			out.writeByte(seat);
			out.writeByte(kind);
			if (kind == 0)
			{
				out.writeShort(square);
				out.writeInt(elapsed);
				out.writeByte(moveType);
			}
		});
	}

	/**
	 * Big Two (kind 3) play, read by BigTwoPanel.endRound: two seat bytes, the play kind (0 a
	 * pass), five card slots (-1 empty), whether the deal is over, and the four seats' penalties.
	 */
	public static byte[] createPlayPacket(byte seatIndex, byte seat, byte playKind, byte[] cards, boolean dealOver,
			int[] penalties)
	{
		return packet(18, out -> {
			out.writeByte(seatIndex);
			out.writeByte(seat);
			out.writeByte(playKind);
			out.write(cards, 0, 5);
			out.writeBoolean(dealOver);
			for (int i = 0; i < 4; i++)
				out.writeInt(penalties[i]);
		});
	}

	/**
	 * A game's report to the server, such as "read problem!!!" when a packet came in short. It has
	 * a type of its own, so the server does not hand it on to the table as a move.
	 */
	public static byte[] createMessage(byte code, String text)
	{
		return packet(REPORT, out -> {
			out.writeByte(code);
			out.writeUTF(text);
		});
	}

	/**
	 * Mahjong (kind 7, type 22) action, as MahjongPanel.endRound reads it: seat, action type and
	 * target code, then four tile or score values.
	 */
	public static byte[] build(byte seat, byte action, byte target, short t1, short t2, short t3, short t4)
	{
		return packet(22, out -> {
			out.writeByte(seat);
			out.writeByte(action);
			out.writeByte(target);
			out.writeShort(t1);
			out.writeShort(t2);
			out.writeShort(t3);
			out.writeShort(t4);
		});
	}

	/**
	 * Crossword (kind 0, type 15) move, relayed to the table as server type 26 and read there by
	 * CrosswordPanel.endRound: next seat (-1 ends the game), mover, move code (0 pass, 1 place,
	 * 2 redraw), score, seconds used, then seven each of tile codes, rows, columns, blank letters
	 * and the tiles drawn from the stock in their place.
	 */
	public static byte[] createMovePacket(byte nextSeat, byte mover, byte moveCode, int score, int seconds,
			byte[] tiles, byte[] rows, byte[] cols, char[] letters, byte[] drawn)
	{
		return packet(15, out -> {
			out.writeByte(nextSeat);
			out.writeByte(mover);
			out.writeByte(moveCode);
			out.writeInt(score);
			out.writeInt(seconds);
			out.write(tiles, 0, 7);
			out.write(rows, 0, 7);
			out.write(cols, 0, 7);
			for (int i = 0; i < 7; i++)
				out.writeChar(letters[i]);
			out.write(drawn, 0, 7);
		});
	}
}
