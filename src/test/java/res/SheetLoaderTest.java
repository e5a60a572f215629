/*
 * Checks that SheetLoader cuts several textures with the one frame table of interface.obj, returns
 * the same sheet object on each call, and drops a texture on unload. It also checks that the
 * string table returns entries by index.
 */
package res;

import static org.junit.Assert.*;

import Gameplay.MIDlet;
import Gameplay.MidpTestSupport;
import gfx.GraphicsUtil;
import gfx.Rect;
import gfx.TileSheet;

import org.junit.Test;

public class SheetLoaderTest {

	@Test
	public void cutsEveryTextureWithTheOneFrameTable() throws Exception {
		MidpTestSupport.newMIDlet(MIDlet.class);
		SheetLoader.load("interface.obj");
		// No sheet exists for a texture until setTexture has been called for it.
		assertNull(SheetLoader.loadSheet("interface.obj", "pieces.png"));
		String[] textures = {"interface.png", "interface_win.png", "pieces.png"};
		for (int t = 0; t < textures.length; t++) {
			SheetLoader.setTexture("interface.obj", textures[t]);
			TileSheet sheet = SheetLoader.loadSheet("interface.obj", textures[t]);
			// A second loadSheet call returns the same object.
			assertSame(sheet, SheetLoader.loadSheet("interface.obj", textures[t]));
			assertTrue(sheet.frames.length >= 128);
			for (int i = 0; i < sheet.frames.length; i++) {
				Rect r = sheet.frames[i];
				// Every frame rectangle must lie within the bounds of its texture image.
				assertTrue(textures[t] + " frame " + i, r.x + r.width <= sheet.image.getWidth() && r.y + r.height <= sheet.image.getHeight());
			}
		}
		TileSheet pieces = SheetLoader.loadSheet("interface.obj", "pieces.png");
		// Spot checks of single frame sizes in pieces.png.
		assertEquals(20, pieces.frames[110].width);
		assertEquals(20, pieces.frames[51].width);
		assertEquals(24, pieces.frames[112].height);
		assertEquals(64, pieces.frames[124].width);
		assertTrue(pieces.frames[0].width <= 6 && pieces.frames[0].height <= 10);
		SheetLoader.unloadTexture("interface.obj", "pieces.png");
		// After unloading, loadSheet returns null again, as it did before setTexture.
		assertNull(SheetLoader.loadSheet("interface.obj", "pieces.png"));
	}

	@Test
	public void stringTableHoldsTheTexts() throws Exception {
		MIDlet m = MidpTestSupport.newMIDlet(MIDlet.class);
		// The table is read through the MIDlet from /en.str.
		GraphicsUtil.loadStringTable(m, "/en.str");
		// an empty entry keeps its place, and the table is read to the last of its count
		assertEquals("", GraphicsUtil.getString(27));
		assertEquals("Level complete!", GraphicsUtil.getString(28));
		assertEquals("More games", GraphicsUtil.getString(119));
	}
}
