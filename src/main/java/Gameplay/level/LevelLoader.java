package Gameplay.level;

import java.util.Hashtable;
import java.util.Vector;

// reads lvlN.xml: one <e .../> per entity template, in ascending t, each with its <a .../> attacks before </e>
public final class LevelLoader {
	public GameScene sceneRef;
	private String name;
	private Vector entities = new Vector();

	public LevelLoader(String name) {
		this.name = name;
	}

	public boolean load() {
		String text = LevelCache.text(name);
		Vector attacks = null;
		int i = 0;
		while ((i = text.indexOf('<', i)) != -1) {
			int end = text.indexOf('>', i);
			String tag = text.substring(i + 1, end);
			i = end + 1;
			if (tag.startsWith("e ")) {
				attacks = new Vector();
				entities.addElement(new Entity(attributes(tag), attacks, this));
			} else if (tag.startsWith("a ")) {
				attacks.addElement(attributes(tag));
			}
		}
		return entities.size() > 0;
	}

	public GameScene create() {
		sceneRef = new GameScene();
		for (int i = 0; i < entities.size(); i++) {
			sceneRef.addEntity((Entity) entities.elementAt(i));
		}
		return sceneRef;
	}

	// level time units to ms times the difficulty (the time is then divided by it)
	public int convert(int t) {
		return t * 400;
	}

	private static Hashtable attributes(String tag) {
		Hashtable a = new Hashtable();
		int q = tag.indexOf("=\"");
		while (q != -1) {
			int k = q;
			while (tag.charAt(k - 1) > ' ') {
				k--;
			}
			int end = tag.indexOf('"', q + 2);
			a.put(tag.substring(k, q), tag.substring(q + 2, end));
			q = tag.indexOf("=\"", end);
		}
		return a;
	}

	static int num(Hashtable a, String key, int value) {
		String v = (String) a.get(key);
		return v == null ? value : Integer.parseInt(v);
	}
}
