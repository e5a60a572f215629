/*
 * Launches the game, waits for the splash to load its logo, and checks its pixels in a painted
 * frame. It then moves to the title and checks that a key press makes the main menu the default
 * panel.
 */
package Gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import Gameplay.briefing.MainMenu;
import app.ImageSprite;
import app.ScrollingText;
import app.ui.Panel;

public class StartTest {

	/**
	 * Reads one pixel and masks off the alpha byte, leaving 0xRRGGBB.
	 */
	private static int rgb(Image img, int x, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xFFFFFF;
	}

	@Test
	public void theTitleFollowsTheSplashAndAnyKeyOpensTheMenu() throws Exception {
		GameDriver.launch();
		// the splash, from the loading of its logo: the 96 px logo centred on white
		java.lang.reflect.Field logo = MainCanvas.class.getDeclaredField("logoImg");
		logo.setAccessible(true);
		// The logo is loaded on the game's own thread. This polls at most 500 times 10 ms, about 5
		// s.
		for (int i = 0; i < 500 && logo.get(GameDriver.canvas) == null; i++) {
			Thread.sleep(10);
		}
		Image splash = Image.createImage(240, 320);
		GameDriver.canvas.paint(splash.getGraphics());
		// A 96 px logo centred on 240 px starts at x = (240 - 96) / 2 = 72. So x 71 is still white
		// background and x 72 is the logo's edge.
		assertEquals(0xFFFFFF, rgb(splash, 71, 160));
		assertEquals(0x2E9A48, rgb(splash, 72, 160));

		GameDriver.title();
		Panel title = Panel.current();
		assertEquals("Press any key", ((ScrollingText) title.getChildren().elementAt(0)).caption);
		assertTrue(title.getChildren().elementAt(1) instanceof ImageSprite);
		assertTrue(title.getBackground() != null);

		// Any key leaves the title; DOWN is just one of them.
		GameDriver.press(GameDriver.DOWN);
		assertTrue(Panel.getDefault() instanceof MainMenu);
	}
}
