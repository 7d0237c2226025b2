/*
 * Represents one chat channel as a Player subclass: id and name identify it, score holds a player
 * index, and cards holds the member Player objects, searched under the object's lock.
 */
package client;

import java.util.LinkedList;
import java.util.ListIterator;

final class ChatChannel extends app.Player
{
	public boolean persistent = false;

	private ChatChannel(int id,String name,Player player)
	{
		this.id = id;
		this.name = name;

		// score starts as the creating player's index; ChatManager later replaces it from type 5
		// and 10 packets.
		score = player.index;
		cards = new LinkedList();
		cards.add(player);
	}

	ChatChannel(int id,String name,Player player,boolean persist)
	{
		this(id,name,player);
		persistent = persist;
	}

	final synchronized Player findMember(String name)
	{
		ListIterator iter = this.cards.listIterator(0);
		Player player;
		while (iter.hasNext())
		{
			player = (Player)iter.next();
			if (player.label.equals(name))
			{
				return player;
			}
		}
		return null;
	}

	final synchronized Player findMemberById(int playerId)
	{
		// An id of -1 returns null without scanning; otherwise the first member with a matching
		// index wins.
		if (playerId == -1)
		{
			return null;
		}
		Player player;
		ListIterator iter = this.cards.listIterator(0);
		while (iter.hasNext())
		{
			player = (Player)iter.next();
			if (player.index == playerId)
			{
				return player;
			}
		}
		return null;
	}
}
