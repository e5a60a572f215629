/*
 * Loads .anm3 animation files and checks marker lookups, unloading and drawing. A sprite is looked
 * up by file and id only after the file itself is loaded. draw returns true once a non-looping
 * animation has run its course.
 */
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
	public void readsTheMarkersOfAFrameAsXThenY() {
		// Loading the file comes first; load with an id then finds the sprite in it.
		Sprite.load("interface.anm3");
		Sprite hud = Sprite.load("interface.anm3", "6");
		// mark,health,-92,-12
		assertEquals(-92, Sprite.getMarkerOffset(hud, true, 0, "health", true));
		assertEquals(-12, Sprite.getMarkerOffset(hud, false, 0, "health", true));
		// A missing marker and a null sprite both give 0.
		assertEquals(0, Sprite.getAnchor(hud, "no such marker", true));
		assertEquals(0, Sprite.getAnchor(null, "LOCATOR", true));
		assertNull(Sprite.load("interface.anm3", "5"));
		Sprite.unload("interface.anm3");
		// After unload, the same id is no longer found.
		assertNull(Sprite.load("interface.anm3", "6"));
		// a distance runs along x, an offset along y: s0 0,0 and s1 240,150
		Sprite.load("interface_win.anm3");
		Sprite map = Sprite.load("interface_win.anm3", "briefing");
		assertEquals(240, Sprite.getMarkerDistance(map, "s0", "s1"));
		assertEquals(150, Sprite.getOffset(map, "s0", "s1"));
	}

	@Test
	public void aNonLoopingAnimationEndsAfterItsDuration() throws Exception {
		// Drawing needs a current MIDlet and the sheet's texture set on interface.obj.
		MidpTestSupport.newMIDlet(MIDlet.class);
		SheetLoader.load("interface.obj");
		SheetLoader.setTexture("interface.obj", "interface_win.png");
		Sprite.load("interface_win.anm3");
		Sprite cursor = Sprite.load("interface_win.anm3", "cursor_br");
		Image img = Image.createImage(40, 40);
		Graphics g = img.getGraphics();
		assertFalse(Sprite.draw(g, cursor, false, 20, 20, 1199, 1000, false, false));
		// With these arguments, the cursor reports done from time 1200 on, not at 1199.
		assertTrue(Sprite.draw(g, cursor, false, 20, 20, 1200, 1000, false, false));
		// With the second-last flag true, draw never reports done, even at 99999.
		assertFalse(Sprite.draw(g, cursor, false, 20, 20, 99999, 1000, true, false));
		// A null sprite counts as done.
		assertTrue(Sprite.draw(g, null, false, 20, 20, 0, 0, false, false));
		// the 16x16 frame is drawn centred on the point
		int[] px = new int[1];
		img.getRGB(px, 0, 1, 13, 13, 1, 1);
		// Centred on (20, 20), the 16x16 frame spans 12 to 27. So (13, 13) is inside it, and (10,
		// 10) keeps the white of the new image.
		assertEquals(0xC8862A, px[0] & 0xFFFFFF);
		img.getRGB(px, 0, 1, 10, 10, 1, 1);
		assertEquals(0xFFFFFF, px[0] & 0xFFFFFF);
		// The briefing frame is 150 high, matching s1's y offset.
		assertEquals(150, Sprite.getFrameHeight(Sprite.load("interface_win.anm3", "briefing")));
	}
}
