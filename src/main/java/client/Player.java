/*
 * Client-side player records, held in a static concurrent map keyed by id and looked up by id or
 * label. getOrCreate adds entries on demand, register stores a given object, and clearRegistry
 * detaches every entry from its table and room before emptying the map. Each player also draws its
 * label and image at its lobby position.
 */
package client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.StopWatch;

/**
 * Client-side player object, kept in the static {@code registry} by id.
 */
final class Player extends StopWatch
{
	public static final ConcurrentHashMap<Integer, Player> registry = new ConcurrentHashMap<>();
	public byte imageIndex = -1;
	public byte slotLimit = 5;
	public byte kind = 0;
	public int column = 0;
	public int randomY = (int) (300 * GameConfig.random.nextFloat());
	private GameRoom game = null;
	public Seat table = null;
	public byte turnIndex = -1;
	public int score = 0;
	public short status = 0;
	public String bidText = "--";
	public String lastBid = null;
	public long lastUpdateTime = 0L;
	public String label2;
	public String sessionKey;
	/** The step of the figure's random walk across the lobby floor, in pixels per frame. */
	public byte drawX = 0;
	public byte drawY = 0;
	private static Color textColor = new Color(255, 255, 255);
	private static Font labelFont = new Font("SansSerif", Font.PLAIN, 9);

	public Player(GameRoom game)
	{
		this.game = game;
	}

	/**
	 * Stores the player under its index, replacing any entry with that key, then touches it; null
	 * is ignored.
	 */
	public static void register(Player audi)
	{
		synchronized (registry)
		{
			if (audi != null)
			{
				if (registry.contains(audi.index))
				{
					registry.remove(audi.index);
				}
				registry.put(audi.index, audi);
				audi.touch();
			}
		}
	}

	/**
	 * A known id is returned through findById, which also touches it. A new entry needs a non-null
	 * name and a non-negative id: getOrCreate(game, 7, "Ann") creates player 7 once and later
	 * calls return it whatever name they pass.
	 */
	public static Player getOrCreate(GameRoom game, int playerId, String name)
	{
		synchronized (registry)
		{
			if (!registry.containsKey(playerId))
			{
				if (name == null)
				{
					return null;
				}
				if (playerId < 0)
				{
					return null;
				}
				else
				{
					Player player = new Player(game);
					player.index = playerId;
					player.label = name;
					registry.put(playerId, player);
					return player;
				}
			}
			else
			{
				return (Player) findById(playerId);
			}
		}
	}


	public static void clearRegistry()
	{
		synchronized (registry)
		{
			for (Iterator it = registry.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry entry = (Map.Entry) it.next();
				Player value = (Player) entry.getValue();
				if (value == null)
				{
					continue;
				}
				Player p = value;
				value.table = null;
				p.game = null;
			}
			registry.clear();
		}
	}


	public static Player findById(int uid)
	{
		Player audi;
		if ((audi = (Player) registry.get(uid)) == null)
		{
			return null;
		}
		audi.touch();
		return audi;
	}


	/**
	 * Returns the first player whose label equals name; if labels repeat, which one is found
	 * depends on the map's iteration order.
	 */
	public static Player findByName(String name)
	{
		if (name == null)
		{
			return null;
		}
		synchronized (registry)
		{
			for (Iterator iter = registry.entrySet().iterator(); iter.hasNext(); )
			{
				Map.Entry entry = (Map.Entry) iter.next();
				Player value;
				if ((value = (Player) entry.getValue()).label.equals(name))
				{
					return value;
				}
			}
			return null;
		}
	}

	public final void draw(Graphics g)
	{
		if (this.game.lobbyPanel == null)
		{
			return;
		}
		if (!GameUtils.isInsideRect(this.column, this.randomY, -32, this.game.lobbyPanel.scrollOffset - 64, GameConfig.width + 64,
		                            GameConfig.height + 132))
		{
			return;
		}
		g.setFont(labelFont);
		g.setColor(textColor);
		g.drawString(this.label, this.game.lobbyPanel.mapX(this.column), this.game.lobbyPanel.mapY(this.randomY));
		// Label and image share one mapped point; imageIndex starts at -1, so it must be set to a
		// valid index before drawing.
		g.drawImage(Assets.suitImagesAlt[this.imageIndex], this.game.lobbyPanel.mapX(this.column),
		            this.game.lobbyPanel.mapY(this.randomY), null);
	}

	/**
	 * A player labelled Ann at table 3 gives "Ann [T3]" when gameKind is -1, otherwise "Ann [T3:"
	 * plus gameNames[gameKind] and "]"; without a table it is just the label.
	 */
	@Override
	public final String toString()
	{
		if (table == null)
		{
			return this.label;
		}
		if (table.gameKind == -1)
		{
			return this.label + " [T" + table.getId() + "]";
		}
		return this.label + " [T" + table.getId() + ":" + GameConfig.gameNames[table.gameKind] + "]";
	}
}
