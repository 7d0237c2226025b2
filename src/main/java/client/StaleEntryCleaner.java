package client;

import java.util.ListIterator;
import java.util.Map;

import app.PacketFactory;

/**
 * Every 30 s sends a packet, then drops registry players idle for at least 10 minutes. A player
 * stays if they are in the current room or in any chat channel.
 */
final class StaleEntryCleaner extends Thread {
	private GameRoom table = null;
	private volatile boolean running = true;
	
	public StaleEntryCleaner(GameRoom table) {
		this.table = table;
	}
	
	public final void run() {
		while (running) {
			table.sendBytes(PacketFactory.build());
			
			Player cp;
			// The registry stays locked for the whole scan.
			synchronized (Player.registry) {
				int val;			
				/* Alle aktiven Spieler die sich nicht in einem Raum befinden, mal wieder
				 * sehen -- sonst loeschen wir sie!
				 */
				for (Map.Entry<Integer, Player> entry : Player.registry.entrySet()) {
					// Und jetzt checken, wann der Spieler das letzte Mal aktiv war ...
					
					cp = entry.getValue();
					
					// 10 * 60 seconds; players active more recently are skipped.
					if ((val = (int)((System.currentTimeMillis() - cp.getLastTime()) / 1000)) < 10 * 60) {
						continue;
					}
					// Es ist also mindestens 10 Minuten her, dass er aktiv war ...
					try {
						if (table != null) {
							if (table.currentRoom.get(cp.index) != null) {
								continue;
							}
							
							// Ansonsten suchen wir mal, ob er nicht in irgendeinem Channel drinsitzt
							ListIterator iterator = table.chatCommands.channels.listIterator(0);
							boolean found = false;
							while (iterator.hasNext()) {
								ChatChannel channel;
								if ((channel = (ChatChannel)iterator.next()) != null && channel.findMemberById(cp.index) != null) {
									found = true;
									break;
								}
							}
							if (found) {
								continue;
							}

							Player.registry.remove(Integer.valueOf(cp.index));
							continue;
						}
					}
					catch (Exception falsch) {
						// Any failure while checking keeps that player and moves on to the next.
						continue;
					}
					// Ohne Tisch wird die Pruefung abgebrochen
					break;
				}
			}
			
			// An interrupt during the sleep ends the loop.
			try {
				sleep(30 * 1000);
			}
			catch (InterruptedException interruption) { break; }
		}
	}
	
	/**
	 * The interrupt wakes the sleep so the thread stops now instead of after up to 30 s.
	 */
	public final void requestStop() {
		running = false;
		this.interrupt();
	}
}
