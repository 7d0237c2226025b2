package client;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.GameUtils;
import app.PacketFactory;

/** A second client on a bare socket, speaking with PacketFactory and keeping what it is sent. */
final class Peer implements AutoCloseable
{
	final Socket socket;
	final DataInputStream in;
	final List<String> chat = new CopyOnWriteArrayList<>();
	/** The last body of each packet type with a length (98, 81, 89 ...), by type. */
	final Map<Integer, byte[]> bodies = new ConcurrentHashMap<>();
	int id;

	Peer(int port, String name, String password) throws Exception
	{
		socket = new Socket("localhost", port);
		in = new DataInputStream(socket.getInputStream());
		in.readInt();
		id = in.readInt();
		send(PacketFactory.createLoginPacket((byte) 1, name, GameUtils.sha1Hash(in.readUTF(), password), (byte) 0,
				"test peer", "1.16.0", ""));
		Thread reader = new Thread(this::read);
		reader.setDaemon(true);
		reader.start();
	}

	void send(byte[] packet) throws IOException
	{
		socket.getOutputStream().write(packet);
	}

	/** Reads what the stand-in sends a client; the chat lines (type 6) are kept. */
	private void read()
	{
		try
		{
			while (true)
			{
				int type = in.readInt();
				if (type >= 60 || type == 30 || type == 48 || (type >= 50 && type <= 52) || type == 54 || type == 56
						|| type == 58)
					bodies.put(type, in.readNBytes(in.readShort() - 6));
				else if (type == 1)
					in.readByte();
				else if (type == 2)
				{
					in.readInt();
					in.readUTF();
					in.readByte();
					in.readUTF();
					in.readInt();
					in.readBoolean();
					in.readShort();
					in.readUTF();
					in.readUTF();
				}
				else if (type == 3 || type == 5 || type == 27)
					in.skipBytes(type == 3 ? 8 : 10);
				else if (type == 6)
				{
					in.readByte();
					in.readInt();
					chat.add(in.readUTF());
				}
				else if (type == 24 || type == 25)
					in.readInt();
				else
					return; // a game packet without a length: this peer plays no game
			}
		}
		catch (IOException e)
		{
			// the socket was closed
		}
	}

	@Override
	public void close() throws IOException
	{
		socket.close();
	}
}
