package Gameplay.level;

import gfx.GraphicsUtil;

import java.util.Hashtable;

// the level texts read, kept until the level's scene is released
public final class LevelCache {

	private static Hashtable texts = new Hashtable();

	static String text(String name) {
		String t = (String) texts.get(name);
		if (t == null) {
			t = new String(GraphicsUtil.readResourceBytes(name));
			texts.put(name, t);
		}
		return t;
	}

	public static void clear() {
		texts.clear();
	}
}
