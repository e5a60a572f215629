package anim;

import static org.junit.Assert.*;

import Gameplay.MIDlet;
import Gameplay.MidpTestSupport;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import res.SheetLoader;

public class SpriteTest {

	@Test
	public void readsTheMarkersTheScreensLayOutWith() {
		Sprite.load("interface.anm3");
		Sprite menu = Sprite.load("interface.anm3", "1");
		// the selected carousel slot sits in front, above the label
		assertEquals(0, Sprite.getMarkerOffset(menu, true, 0, "7_0", true));
		assertTrue(Sprite.getMarkerOffset(menu, false, 0, "7_0", true) < Sprite.getMarkerOffset(menu, false, 0, "text", true));
		assertEquals(-110, Sprite.getAnchor(menu, "sb_1", true));
		assertEquals(0, Sprite.getAnchor(menu, "no such marker", true));
		assertEquals(152, Sprite.getMarkerDistance(Sprite.load("interface.anm3", "2"), "st_0", "st_1"));
		Sprite hud = Sprite.load("interface.anm3", "6");
		assertEquals(-92, Sprite.getMarkerOffset(hud, true, 0, "health", true));
		assertEquals(-12, Sprite.getMarkerOffset(hud, false, 0, "health", true));
		assertNull(Sprite.load("interface.anm3", "5"));
		assertEquals(0, Sprite.getAnchor(null, "LOCATOR", true));
		Sprite.unload("interface.anm3");
		assertNull(Sprite.load("interface.anm3", "1"));
	}

	@Test
	public void levelMarkersLieOnTheMap() {
		Sprite.load("interface_win.anm3");
		Sprite map = Sprite.load("interface_win.anm3", "briefing");
		assertEquals(240, Sprite.getMarkerDistance(map, "s0", "s1"));
		assertEquals(150, Sprite.getOffset(map, "s0", "s1"));
		for (int i = 1; i <= 12; i++) {
			int x = Sprite.getAnchor(map, "" + i, true), y = Sprite.getAnchor(map, "" + i, false);
			assertTrue(x > 0 && x < 240 && y > 0 && y < 150);
		}
	}

	@Test
	public void aNonLoopingAnimationEndsAfterItsDuration() throws Exception {
		MidpTestSupport.newMIDlet(MIDlet.class);
		SheetLoader.load("interface.obj");
		SheetLoader.setTexture("interface.obj", "interface_win.png");
		Sprite.load("interface_win.anm3");
		Sprite cursor = Sprite.load("interface_win.anm3", "cursor_br");
		Image img = Image.createImage(40, 40);
		Graphics g = img.getGraphics();
		assertFalse(Sprite.draw(g, cursor, false, 20, 20, 1199, 1000, false, false));
		assertTrue(Sprite.draw(g, cursor, false, 20, 20, 1200, 1000, false, false));
		assertFalse(Sprite.draw(g, cursor, false, 20, 20, 99999, 1000, true, false));
		assertTrue(Sprite.draw(g, null, false, 20, 20, 0, 0, false, false));
		// the 16x16 frame is drawn centred on the point
		int[] px = new int[1];
		img.getRGB(px, 0, 1, 13, 13, 1, 1);
		assertEquals(0xC8862A, px[0] & 0xFFFFFF);
		img.getRGB(px, 0, 1, 10, 10, 1, 1);
		assertEquals(0xFFFFFF, px[0] & 0xFFFFFF);
		assertEquals(150, Sprite.getFrameHeight(Sprite.load("interface_win.anm3", "briefing")));
	}
}
