/*
 * Checks that packets built by PacketFactory read back field by field with a DataInputStream. Each
 * packet starts with its int type and a short length. The open helper reads and asserts that
 * header, so each test then reads from the first payload byte. The tests cover a command packet
 * built from a ParamBuffer with a string, a game packet built from byte and int arrays, and a
 * login packet.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class PacketFactoryTest
{
	private static DataInputStream open(byte[] packet, int type) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
		assertEquals(type, in.readInt());
		// The length field counts the whole packet, header included, so it equals the array
		// length.
		assertEquals(packet.length, in.readShort());
		return in;
	}

	@Test
	void commandPacketReadsBackWithParamBuffer() throws IOException
	{
		ParamBuffer sent = new ParamBuffer();
		sent.writeByte((byte) 3);
		sent.writeInt(1001);
		sent.writeInt(-7);
		sent.writeString("Lobby");
		DataInputStream in = open(PacketFactory.build(38, (byte) 7, (byte) -1, sent), 38);
		assertEquals(7, in.readByte());
		assertEquals(-1, in.readByte());
		ParamBuffer read = new ParamBuffer();
		read.readFromWithStrings(in);
		// count is the number of byte params: one byte was written here, beside two ints and one
		// string.
		assertEquals(1, read.count);
		assertEquals(3, read.byteParams[0]);
		assertArrayEquals(new int[] { 1001, -7 }, java.util.Arrays.copyOf(read.intParams, read.intCount));
		assertEquals(1, read.stringCount);
		assertEquals("Lobby", read.stringParams[0]);
		assertEquals(0, in.available());
	}

	@Test
	void gamePacketWithoutStringsReadsBackWithReadFrom() throws IOException
	{
		// The counts 2 and 1 send only the first two bytes and the first int, so 7 and 43 are
		// never written.
		DataInputStream in = open(PacketFactory.build(30, (byte) 2, (byte) 1, (short) 2, new byte[] { 5, 6, 7 },
				(short) 1, new int[] { 42, 43 }), 30);
		assertEquals(2, in.readByte());
		assertEquals(1, in.readByte());
		ParamBuffer read = new ParamBuffer();
		read.readFrom(in);
		assertEquals(2, read.count);
		assertEquals(6, read.byteParams[1]);
		assertEquals(1, read.intCount);
		assertEquals(42, read.intParams[0]);
		assertEquals(0, in.available());
	}

	@Test
	void loginPacketCarriesNameAndSecret() throws Exception
	{
		byte[] secret = GameUtils.sha1Hash("salt", "pw");
		DataInputStream in = open(PacketFactory.createLoginPacket((byte) 1, "alice", secret, (byte) 0, "Generic Client",
				"1.16.0", "Checksum not used!"), PacketFactory.LOGIN);
		assertEquals(1, in.readByte());
		assertEquals("alice", in.readUTF());
		// The secret goes out as a short length followed by its raw bytes.
		byte[] read = new byte[in.readShort()];
		in.readFully(read);
		assertArrayEquals(secret, read);
		assertEquals(0, in.readByte());
		assertEquals("Generic Client", in.readUTF());
		assertEquals("1.16.0", in.readUTF());
		assertEquals("Checksum not used!", in.readUTF());
	}
}
