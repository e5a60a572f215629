package Gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Gameplay.briefing.MainMenu;
import app.ImageSprite;
import app.ScrollingText;
import app.ui.Panel;
import gfx.GraphicsUtil;

public class StartTest {

	@Test
	public void theTitleFollowsTheSplashAndAnyKeyOpensTheMenu() throws Exception {
		GameDriver.start();
		Panel title = Panel.current();
		assertEquals(GraphicsUtil.getString(4), ((ScrollingText) title.getChildren().elementAt(0)).caption);
		assertTrue(title.getChildren().elementAt(1) instanceof ImageSprite);
		assertTrue(title.getBackground() != null);

		GameDriver.press(GameDriver.DOWN);
		assertTrue(Panel.getDefault() instanceof MainMenu);
	}
}
