/*
 * Builds tunnel packets in memory: a type byte, a two-byte big-endian length and a body. Each
 * builder writes through DataOutputStream into a ByteArrayOutputStream, using 0 as the length
 * placeholder. finishPacket then patches in the count of written bytes, which includes the three
 * header bytes. Login bodies hold two modified-UTF strings, ping packets have no body, and data
 * packets hold a count byte followed by length-prefixed frames.
 */
package net.calnelin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public final class PacketWriter extends DataOutputStream {
    private ByteArrayOutputStream buffer;

    private PacketWriter(final ByteArrayOutputStream byteStream) {
        super(byteStream);
        this.buffer = byteStream;
    }

    /**
     * headerSize is only the buffer's starting capacity; the buffer grows as the body is written.
     */
    private static PacketWriter newWriter(final int headerSize) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(headerSize);
        return new PacketWriter(baos);
    }

    public static byte[] buildLoginPacket(final String userName, final String password) {
        try {
            final PacketWriter packet1 = newWriter(3);
            packet1.writeByte(1);
            packet1.writeShort(0);
            packet1.writeUTF(userName);
            packet1.writeUTF(password);
            // Example: user "ab" and password "cd" give 3 + (2+2) + (2+2) = 11, so the length
            // bytes are 0x00 and 0x0B.
            return finishPacket(packet1.written, packet1.buffer.toByteArray());
        } catch (IOException ex) {
            return null;
        }
    }

    public static byte[] buildPingPacket() {
        try {
            final PacketWriter packet1 = newWriter(3);
            packet1.writeByte(4);
            packet1.writeShort(0);
            return finishPacket(packet1.written, packet1.buffer.toByteArray());
        } catch (IOException ex) {
            return null;
        }
    }

    public static byte[] buildDataPacket(final byte type, final LinkedList datagrams) {
        try {
            final PacketWriter packet1 = newWriter(3);
            packet1.writeByte(type);
            packet1.writeShort(0);
            if (datagrams == null)
                packet1.writeByte(0);
            else {
                // The frame count is cast to a byte and each frame length to a short, then the
                // frames follow in list order.
                packet1.writeByte((byte) datagrams.size());
                for (int i = 0; i < datagrams.size(); i ++) {
                    final byte[] frame = (byte[]) datagrams.get(i);
                    packet1.writeShort((short) frame.length);
                    packet1.write(frame, 0, frame.length);
                }
            }
            return finishPacket(packet1.written, packet1.buffer.toByteArray());
        } catch (IOException ex) {
            return null;
        }
    }

    // stores the written length in bytes 1 and 2 of the header
    private static byte[] finishPacket(final int length, final byte[] packet) {
        // Example: 300 gives 0x01 then 0x2C. Lengths above 65535 keep only their low 16 bits.
        packet[1] = (byte) ((length >> 8) & 0xff);
        packet[2] = (byte) length;
        return packet;
    }
}
