package engine;

import static org.junit.Assert.*;

import Gameplay.MidpTestSupport;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BackgroundTest {

	private static int rgb(Image img, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, 5, y, 1, 1);
		return px[0] & 0xFFFFFF;
	}

	@Test
	public void bandsScrollAndWrap() throws Exception {
		MidpTestSupport.init();
		Background.load("/1.dmp2");
		// The size and the enabled flag are set before paint, which relies on both.
		Background.setSize(10, 320);
		Background.setEnabled(true);
		Image img = Image.createImage(10, 320);
		// the first band (200 px) starts at the offset
		Background.paint(img.getGraphics(), 0, -100, 0);
		assertEquals(0x2F5D2A, rgb(img, 99));
		// The colour changes between rows 99 and 100, at the edge of the first band.
		assertEquals(0x3B6E31, rgb(img, 100));
		// near the end of the map the last band (288 px) is followed by the first one again
		Background.paint(img.getGraphics(), 0, -1000, 0);
		assertEquals(0x56863F, rgb(img, 7));
		assertEquals(0x2F5D2A, rgb(img, 8));
		Background.unload();
		Image blank = Image.createImage(10, 320);
		Background.paint(blank.getGraphics(), 0, 0, 0);
		// After unload paint draws nothing, and the new image stays white.
		assertEquals(0xFFFFFF, rgb(blank, 0));
	}

	@Test(expected = IOException.class)
	public void aMissingMapFails() throws Exception {
		MidpTestSupport.init();
		// A map that cannot be found throws instead of leaving an empty background.
		Background.load("/99.dmp2");
	}
}
