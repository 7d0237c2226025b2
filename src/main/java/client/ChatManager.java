/*
 * Keeps the client's list of joined chat channels and translates between user chat actions and
 * chat packets. Outgoing requests (join, leave, invite, decline) are written into the shared
 * outBuffer and sent as packet group 38 with a sub-type byte. handlePacket reads a sub-type byte,
 * skips one byte, loads the rest into inBuffer and dispatches on the sub-type. Local channel state
 * changes only in reply to server packets: a join request adds nothing until a type 3 arrives, and
 * a leave removes the channel only when a type 5 names this client's own id.
 */
package client;

import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

import app.GameConfig;
import app.PacketFactory;
import app.ParamBuffer;
import bridge.bidding.BidCodec;

final class ChatManager
{
	GameRoom client;

	/**
	 * ChatChannel objects in join order; both lookups return the first match, so with duplicate
	 * names or ids a later entry is never found.
	 */
	LinkedList channels = new LinkedList();

	/**
	 * Holds the body of the packet being handled; it is reused for every packet, so handlePacket
	 * reloads and rewinds it before each read.
	 */
	private ParamBuffer inBuffer = new ParamBuffer(80, 80, 80);

	/**
	 * Shared by every send in this class; each sender clears it first so fields from an earlier
	 * packet are not carried into the next one.
	 */
	ParamBuffer outBuffer = new ParamBuffer(80, 80, 80);

	public ChatManager(GameRoom client)
	{
		this.client = client;
	}

	private ChatChannel findChannelById(int id)
	{
		ListIterator iter = this.channels.listIterator(0);
		ChatChannel channel;
		while (iter.hasNext())
		{
			channel = (ChatChannel)iter.next();
			if (channel.id == id)
			{
				return channel;
			}
		}
		return null;
	}

	final ChatChannel findChannelByName(String name)
	{
		ListIterator iter = this.channels.listIterator(0);
		ChatChannel channel;
		while (iter.hasNext())
		{
			channel = (ChatChannel)iter.next();
			if (channel.name.equals(name))
			{
				return channel;
			}
		}
		return null;
	}

	final void invite(String playerName,String channelName)
	{
		if ((playerName == null) || (playerName.equals("")))
		{
			client.appendErrorText("Invalid player!");
			return;
		}
		ChatChannel channel = findChannelByName(channelName);
		if (channel == null)
		{
			client.appendErrorText("Invalid chat channel!");
			return;
		}
		// Membership is matched by label against the local member list, which type 3, 5 and 10
		// packets keep current.
		Player player = channel.findMember(playerName);
		if (player != null)
		{
			client.appendErrorText("Player is already in chat channel!");
			return;
		}

		if (player == client.currentPlayer)
		{
			client.appendErrorText("You can't invite yourself!");
			return;
		}

		// The body is channel id, this client's index, then the invitee's name, sent as sub-type
		// 7.
		this.outBuffer.clear();
		this.outBuffer.writeInt(channel.id);
		this.outBuffer.writeInt(client.currentPlayer.index);
		this.outBuffer.writeString(playerName);
		this.client.sendBytes(PacketFactory.build(38, (byte)7, (byte)0, this.outBuffer));
	}

	final void handlePacket()
		throws IOException
	{
		byte packetType = this.client.inputStream.readByte();
		// The second header byte is read and discarded.
		this.client.inputStream.readByte();
		this.inBuffer.readFromWithStrings(this.client.inputStream);
		// Rewinds the read positions so the fields below are read from the start, in the order the
		// server wrote them.
		this.inBuffer.resetPositions();
		if (packetType == 2)
		{
			this.client.appendErrorText(this.inBuffer.readString());
		}
		else if (packetType == 3) //  channeljoinresponse
		{
			int channelId = this.inBuffer.readInt();
			int playerId = this.inBuffer.readInt();
			String channelName = this.inBuffer.readString();
			String playerName = this.inBuffer.readString();
			boolean persist = this.inBuffer.readBoolean();

			// The channel is matched by name, not id: the first join creates it with the joining
			// player as sole member and score holder, and later joins append the player to its
			// members.
			ChatChannel channel = findChannelByName(channelName);
			Player player = Player.getOrCreate(this.client, playerId, playerName);

			if (channel == null)
			{
				this.channels.add(channel = new ChatChannel(channelId, channelName, player, persist));
				this.client.channelListModel.addElement(channelName);
				this.client.addChannelMenuItem("[" + channelName + "]");
			}
			else
			{
				channel.cards.add(player);
			}

			// A join by this client uses the one-argument message; a join by anyone else names the
			// player too.
			if (playerId != this.client.myPlayerId)
			{
				this.client.appendNoticeText(">> " +
                                                     GraphicsUtil.formatMessage2("joinchannel2",
									    player.label,
									    channelName));
			}
			else
			{
				this.client.appendNoticeText(">> " + GraphicsUtil.formatMessage("joinchannel1",channelName));
			}
			if (this.client.friendsWindow != null)
			{
				// Refreshes the friends window with this channel, whether new or existing.
				this.client.friendsWindow.onPlayerSelected(channel);
			}
		}else if (packetType == 5) //  confirmleavechannel
		{
			int channelId = this.inBuffer.readInt();
			int playerId = this.inBuffer.readInt();
			int scoreId = this.inBuffer.readInt();
			// This string is skipped; only the score player's name that follows is used.
			this.inBuffer.readString();
			String scoreName = this.inBuffer.readString();

			GraphicsUtil.debugPrint(5, "confirmLeaveChannel(" + channelId + "," + playerId + "," + scoreId + ")");

			ChatChannel channel = findChannelById(channelId);
			// findById may return null, in which case nothing is removed and the notice shows "?"
			// as the name.
			Player player = Player.findById(playerId);

			if (channel != null)
			{
				if (player != null)
				{
					channel.cards.remove(player);
				}

				if (playerId != this.client.myPlayerId)
				{
					this.client.appendNoticeText(">> " +
							GraphicsUtil.formatMessage2("leftchannel2",
									player != null ? player.label : "?",
									channel.name));
					// A scoreId that differs from the stored score means the score holder changed;
					// a negative id or empty name leaves scorePlayer null, shown as empty in the
					// window and as SYSTEM in the notice.
					if (scoreId != channel.score)
					{
						Player scorePlayer = null;
						if ((scoreId >= 0) && (!scoreName.equals("")))
						{
							scorePlayer = Player.getOrCreate(this.client, scoreId, scoreName);
						}
						channel.setScore(scoreId);
						if ((this.client.friendsWindow != null)
								&& (channel.name.equals(this.client.friendsWindow.channelNameLabel.getText())))
						{
							this.client.friendsWindow.controllerNameLabel.setText(scorePlayer != null ? scorePlayer.label : "");
						}
						this.client.appendNoticeText(">> " +
								GraphicsUtil.formatMessage2("control2",
										channel.name,
										scorePlayer != null ? scorePlayer.label : "SYSTEM"));
					}
				}
				else
				{
					this.client.appendNoticeText(">> " + GraphicsUtil.formatMessage("leftchannel1",channel.name));
					// On this client's own departure the channel is dropped from the list, the
					// list model and the menu, and the details are cleared if the window shows it;
					// channel.name is still readable after removal.
					this.channels.remove(channel);
					this.client.channelListModel.removeElement(channel.name);
					if ((this.client.friendsWindow != null)
							&& (channel.name.equals(this.client.friendsWindow.channelNameLabel.getText())))
					{
						this.client.friendsWindow.clearDetails();
					}
					this.client.removeChannelMenuItem("[" + channel.name + "]");
				}

				if (this.client.friendsWindow != null)
				{
					this.client.friendsWindow.onPlayerSelected(channel);
				}
			}
		}else if (packetType == 6) //  channeltext
		{
			int channelId = this.inBuffer.readInt();
			int playerId = this.inBuffer.readInt();
			String localeName = this.inBuffer.readString();
			String text = this.inBuffer.readString();

			ChatChannel channel = findChannelById(channelId);
			String channelName = channel != null ? channel.name : "?";
			// Registers the sender under this id and name so later lookups by id find it; the
			// return value is not needed here.
			Player.getOrCreate(this.client, playerId, localeName);
			this.client.appendChannelMessage(channelName, localeName, text);
		}else if (packetType == 7) //  chatinvitenotify
		{
			int channelId = this.inBuffer.readInt();
			int chanId = this.inBuffer.readInt();
			String chanName = this.inBuffer.readString();
			String key = this.inBuffer.readString();
			String chanMaster = this.inBuffer.readString();

			// chanId and chanMaster are the inviter's id and name, used for the dialog text and
			// for the decline.
			Player player = Player.getOrCreate(this.client, chanId, chanMaster);

			Object[] options = {
					"Accept","Reject"
			};

			int n = JOptionPane.showOptionDialog(this.client,player.label +
					" invite you to join chat channel [" + chanName + "]",
							"Chat Invitation",
							0,3,null,options,options[0]);

			// Any answer but Accept (index 0), including closing the dialog (-1), sends a sub-type
			// 8 decline with channel id, inviter id and channel name; Accept goes through
			// joinChannel, which still refuses if the channel is already joined.
			if (n != 0)
			{
				this.outBuffer.clear();
				this.outBuffer.writeInt(channelId);
				this.outBuffer.writeInt(chanId);
				this.outBuffer.writeString(chanName);
				this.client.sendBytes(PacketFactory.build(38, (byte)8, (byte)0, this.outBuffer));
			}
			else
			{
				this.joinChannel(channelId, chanName, key);
			}
		}else if (packetType == 8) //  chatdeclinenotify
		{
			int playerId = this.inBuffer.readInt();
			this.inBuffer.readInt();
			String channelName = this.inBuffer.readString();
			Player player = Player.findById(playerId);
			if (player == null)
			{
				return;
			}
			this.client.appendNoticeText(">> " + player.label +
					" refuses to join [" + channelName + "].");
		}
		else if (packetType == 9) //  instantmessage2
		{
			int senderId = this.inBuffer.readInt();
			int receiverId = this.inBuffer.readInt();
			String senderName = this.inBuffer.readString();
			String receiverName = this.inBuffer.readString();
			String text = this.inBuffer.readString();

			Player senderPlayer = Player.getOrCreate(this.client, senderId, senderName);
			Player receiverPlayer = Player.getOrCreate(this.client, receiverId, receiverName);
			// Whispers from labels on the ignore list are dropped before anything is shown.
			if ((senderPlayer != null) &&
					(this.client.ignoreList.contains(senderPlayer.label)))
			{
				return;
			}
			// A sender other than this client means an incoming whisper; otherwise the packet
			// echoes one this client sent and is shown as addressed to the receiver.
			if (this.client.currentPlayer != senderPlayer)
			{
				try
				{
					// Whispers between teammates seated at the same table are blocked
					if ((senderPlayer.table != null) && (senderPlayer.table.gameKind == 1) &&
							(receiverPlayer.table.getIndex() == senderPlayer.table.getIndex()) &&
							(receiverPlayer.table.state == 2) && (receiverPlayer.table.isValidSeat(receiverPlayer.turnIndex)) && (senderPlayer.table.isValidSeat(senderPlayer.turnIndex)) &&
							BidCodec.sameSide(receiverPlayer.turnIndex,senderPlayer.turnIndex))
					{
						this.client.appendInfoText("[Whisper] [" + senderPlayer.label + "]: ***Message blocked***");
					}
					else
					{
						this.client.appendInfoText("[Whisper] [" + senderPlayer.label + "]: " + text);
					}
				}
				catch (Exception e)
				{
					// Any exception in the block check, such as the receiver having no table,
					// shows the text unblocked.
					this.client.appendInfoText("[Whisper] [" + senderPlayer.label + "]: " + text);
				}
				return;
			}
			this.client.appendInfoText("[Whisper] to [" + receiverPlayer.label + "]: " + text);
		}
		else if (packetType == 10) //  channelscoreresponse
		{
			int channelId = this.inBuffer.readInt();
			ChatChannel channel = findChannelById(channelId);
			if (channel == null)
			{
				return;
			}
			this.inBuffer.readString();
			// The field order is channel id, a skipped string, score id, score name, member count,
			// then one id and name pair per member.
			channel.score = this.inBuffer.readInt();
			String scoreName = this.inBuffer.readString();

			Player.getOrCreate(this.client, channel.score, scoreName);
			// Members are replaced wholesale; a null from getOrCreate is left out.
			channel.cards.clear();
			int playerCount = this.inBuffer.readInt();
			for (int i = 0; i < playerCount; i++)
			{
				Player player = Player.getOrCreate(this.client, this.inBuffer.readInt(), this.inBuffer.readString());
				if (player != null)
				{
					channel.cards.add(player);
				}
			}
		}
		else if (packetType == 11) //  channellistresponse
		{
			StringBuffer buf = new StringBuffer("Channel list:");
			// Every string in the buffer is read. Example: names a and b give "Channel list: a,
			// b." because ": " appears only after the first append, so the first name gets no
			// comma.
			for (int i = 0; i < this.inBuffer.stringCount; i++)
			{
				buf.append((buf.indexOf(": ") >= 0 ? "," : "") + " " + this.inBuffer.readString());
			}
			buf.append(".");
			this.client.appendNoticeText(buf.toString());
		}
		else if (packetType == 12)
		{
			String playerName = this.inBuffer.readString();

			String awardMsg = this.inBuffer.readString();
			this.client.appendErrorFrom(playerName, awardMsg);
		}
		else if (packetType == 13) //  bulletin
		{
			int tableId = this.inBuffer.readInt();
			String msg = this.inBuffer.readString();
			try
			{
				// Any failure, such as no slot for the id or a gameKind outside gameNames, drops
				// the bulletin silently.
				Seat table = this.client.currentRoom.getSlot(tableId);
				this.client.appendNoticeText("[" + GameConfig.gameNames[table.gameKind] + "]: " + msg);
			}
			catch (Exception e)
			{
			}
		}
	}

	public final void joinChannel(int id,String name,String key)
	{
		if ((name == null) || (name.equals("")))
		{
			this.client.appendErrorText("Invalid channel name!");
			return;
		}
		ChatChannel channel = findChannelByName(name);
		if (channel != null)
		{
			this.client.appendErrorText("Already joined channel!");
			return;
		}
		if (key == null)
		{
			// A null key is sent as an empty string.
			key = "";
		}
		this.outBuffer.clear();
		// Sent as sub-type 1; the channel is added locally only when the server answers with type
		// 3.
		this.outBuffer.writeInt(id);
		this.outBuffer.writeString(name);
		this.outBuffer.writeString(key);
		this.client.sendBytes(PacketFactory.build(38, (byte)1, (byte)-1, this.outBuffer));
	}

	public final void leaveChannel(String name)
	{
		ChatChannel channel = findChannelByName(name);
		if (channel == null)
		{
			this.client.appendNoticeText("Invalid chat channel!");
			return;
		}
		this.outBuffer.clear();
		// Sent as sub-type 4 with this client's id and the channel name; the local entry stays
		// until a type 5 names this client.
		this.outBuffer.writeInt(this.client.myPlayerId);
		this.outBuffer.writeString(name);

		this.client.sendBytes(PacketFactory.build(38, (byte)4, (byte)-1, this.outBuffer));
	}
}
