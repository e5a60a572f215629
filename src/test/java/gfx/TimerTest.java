/*
 * Paints Timer bars into an image and reads back single pixels to check where the cap, the filled
 * track, the empty track and the border land. Both tests load the interface sheet into
 * MainCanvas.ui before they build a Timer. One test drives a loading bar with
 * MainCanvas.currentTime; the other sets a value on a HUD bar.
 */
package gfx;

import static org.junit.Assert.*;

import Gameplay.MIDlet;
import Gameplay.MainCanvas;
import Gameplay.MidpTestSupport;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import res.SheetLoader;

public class TimerTest {

	/**
	 * Reads one pixel at x on row 20, the row both tests paint through, with the alpha byte masked
	 * off.
	 */
	private static int rgb(Image img, int x) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, 20, 1, 1);
		return px[0] & 0xFFFFFF;
	}

	@Test
	public void theLoadingBarFillsWithTheClockAndFitsItsBox() throws Exception {
		MidpTestSupport.newMIDlet(MIDlet.class);
		SheetLoader.load("interface.obj");
		SheetLoader.setTexture("interface.obj", "interface.png");
		// MainCanvas.ui holds the sheet before any Timer is built or painted.
		MainCanvas.ui = SheetLoader.loadSheet("interface.obj", "interface.png");
		Timer bar = new Timer(5, 11, -1, 10000, true, (byte) 2);
		// The clock reads 1000 at start and 6000 at tick, so 5000 of 10000 ms have passed and half
		// the 160 px track is filled: pixel 121 is filled and 123 is empty.
		MainCanvas.currentTime = 1000;
		bar.start();
		assertTrue(bar.isActive());
		MainCanvas.currentTime = 6000;
		bar.tick();
		Image img = Image.createImage(240, 40);
		bar.paint(img.getGraphics(), 120, 20);
		// 4 px cap and 160 px of track centred on 120: 38..201 in a 1 px border, half of the track filled
		assertEquals(0xFFFFFF, rgb(img, 36));
		assertEquals(0x000000, rgb(img, 37));
		assertEquals(0x4A6A9A, rgb(img, 40));
		assertEquals(0x4A6A9A, rgb(img, 121));
		assertEquals(0x000000, rgb(img, 123));
		assertEquals(0x000000, rgb(img, 202));
		assertEquals(0xFFFFFF, rgb(img, 203));
		// Finishing the bar makes it inactive again.
		bar.finish();
		assertFalse(bar.isActive());
	}

	@Test
	public void aHudBarShowsItsValue() throws Exception {
		MidpTestSupport.newMIDlet(MIDlet.class);
		SheetLoader.load("interface.obj");
		SheetLoader.setTexture("interface.obj", "interface.png");
		MainCanvas.ui = SheetLoader.loadSheet("interface.obj", "interface.png");
		Timer armor = new Timer(6, 108, 109, 4, (byte) 2);
		armor.reset();
		// Value 1 of 4 fills a quarter of the 40 px track, 10 px from 80 to 89.
		armor.setValue(1);
		Image img = Image.createImage(240, 40);
		armor.paint(img.getGraphics(), 100, 20);
		// cap 76..79, a quarter of 40 px filled 80..89, end cap 90..93, empty track up to 123, border 124
		assertEquals(0x4A6A9A, rgb(img, 89));
		assertEquals(0x4A6A9A, rgb(img, 93));
		assertEquals(0x000000, rgb(img, 94));
		assertEquals(0x000000, rgb(img, 124));
		assertEquals(0xFFFFFF, rgb(img, 125));
	}
}
