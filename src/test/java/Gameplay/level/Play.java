package Gameplay.level;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Gameplay.MainCanvas;
import Gameplay.MidpTestSupport;
import anim.Sprite;
import gfx.Audio;
import gfx.Font;
import gfx.GraphicsUtil;
import res.SheetLoader;

// a level run headless: what MainCanvas loads first, then the level, then frames of 40 ms
final class Play {

	/**
	 * The MIDlet, fonts, sheets and frame are static and set up once, on the first start; every
	 * later start only resets the game, so all tests in one run share them.
	 */
	private static Gameplay.MIDlet midlet;
	private static Graphics g;
	private static Image frame;

	static GameScene start(int level) throws Exception {
		return start(level, -1);
	}

	// the level index, the difficulty chosen in the menu (-1 none)
	static GameScene start(int level, int selection) throws Exception {
		if (midlet == null) {
			MidpTestSupport.init();
			midlet = MidpTestSupport.newMIDlet(Gameplay.MIDlet.class);
			Audio.setChannels(3);
			Audio.load("/menu", 0, -1);
			Audio.load("/win", 0, 1);
			Audio.load("/lose", 0, 1);
			SheetLoader.load("interface.obj");
			SheetLoader.setTexture("interface.obj", "interface.png");
			MainCanvas.ui = SheetLoader.loadSheet("interface.obj", "interface.png");
			Sprite.load("interface.anm3");
			Font.registerFont(new Font("font.obj", "font.png", (byte) 1));
			Font.registerFont(new Font("font2.obj", "font2.png", (byte) 0));
			Font.registerFont(new Font("font.obj", "font.png", (byte) 2));
			GraphicsUtil.loadStringTable(midlet, "/en.str");
			frame = Image.createImage(240, 320);
			g = frame.getGraphics();
		}
		MainCanvas.resetGame();
		MainCanvas.currentLevel = level;
		// A selection of -1 stays -1 after the cast to byte.
		MainCanvas.lastSelection = (byte) selection;
		// Levels count from 0 but the files from 1: level 0 loads lvl1.xml.
		LevelLoader loader = new LevelLoader("lvl" + (level + 1) + ".xml");
		assertTrue(loader.load());
		GameScene scene = loader.create();
		scene.loadResources();
		return scene;
	}

	static PlayerData player() {
		return MainCanvas.playerData;
	}

	// frames for ms milliseconds, the keys held; an immortal ship while god
	static void run(GameScene scene, int ms, int keys) {
		run(scene, ms, keys, false);
	}

	static void run(GameScene scene, int ms, int keys, boolean god) {
		// A time that is not a multiple of 40 rounds up: 1100 ms runs 28 frames, 1120 ms.
		for (int t = 0; t < ms; t += 40) {
			if (god) {
				// The health is restored before every frame, so whatever a frame takes is given
				// back before the next one.
				player().health = 1000000000;
			}
			// The clock moves first, so this frame's keys and update see the new time.
			MainCanvas.currentTime += 40;
			scene.onKey(false, 0, keys);
			scene.update();
			scene.paint(g, 0, 0);
		}
	}

	// the pixels of that colour in the columns x0 to x1 of the HUD, in the last frame painted
	static int count(int colour, int x0, int x1) {
		int n = 0;
		int[] px = new int[1];
		// The ship is kept above maxY, so these rows are the HUD. Before any run the frame is
		// still blank.
		for (int y = player().maxY; y < MainCanvas.screenHeight; y++) {
			for (int x = x0; x <= x1; x++) {
				frame.getRGB(px, 0, 1, x, y, 1, 1);
				// The alpha is dropped, so colour must be given as 0xRRGGBB.
				n += (px[0] & 0xFFFFFF) == colour ? 1 : 0;
			}
		}
		return n;
	}

	// the entity of that type on the screen
	static Entity spawned(int typeId) throws Exception {
		// activeEntities is static, hence the null object. The first match in list order is
		// returned, and null when none has that type.
		java.util.Vector v = (java.util.Vector) get(null, "activeEntities");
		for (int i = 0; i < v.size(); i++) {
			if (((Entity) v.elementAt(i)).typeId == typeId) {
				return (Entity) v.elementAt(i);
			}
		}
		return null;
	}

	// a bullet standing still at (x, y), on that list
	static Bullet shot(java.util.Vector list, int x, int y, int damage) {
		Bullet b = new Bullet(180, (byte) 8, 0, damage, 10000, (byte) 3);
		b.setStartTime(GameScene.elapsedTime);
		b.setOrigin(new short[] { (short) x, (short) y }, 0, 0);
		list.addElement(b);
		return b;
	}

	// a field of the scene (null: a static one)
	static Object get(Object o, String name) throws Exception {
		// Only fields declared on GameScene itself are found; a wrong name throws
		// NoSuchFieldException.
		Field f = GameScene.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
