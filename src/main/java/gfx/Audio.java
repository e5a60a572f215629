package gfx;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// the game's sounds: ids in load order; a sound that fails to load or play stays silent
public final class Audio {

	private static Player[] players;
	private static int count;

	public static void setChannels(int n) {
		// Call this before load, since n bounds the number of sounds that can load.
		players = new Player[n];
		count = 0;
	}

	// loops: the player's loop count, -1 for ever; the second argument is 0 in every call
	public static void load(String name, int unused, int loops) {
		Player p = null;
		try {
			p = Manager.createPlayer(GraphicsUtil.openResource(name + ".wav"), "audio/x-wav");
			p.realize();
			p.prefetch();
			p.setLoopCount(loops);
			players[count] = p;
		} catch (Exception e) {
			// no sound device: the game goes on without this sound
			if (p != null) {
				p.close();
			}
		}
		// Runs on failure too, so a failed sound leaves a null slot and later ids keep their load
		// order.
		count++;
	}

	public static void play(int id) {
		if (players[id] == null) {
			return;
		}
		try {
			// Rewinds, so a sound that plays again starts over.
			players[id].setMediaTime(0);
			players[id].start();
		} catch (Exception e) {
		}
	}

	public static void stopAll() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].stop();
				} catch (Exception e) {
				}
			}
		}
	}
}
