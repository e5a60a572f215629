/*
 * Drives the main menu headlessly with GameDriver key presses and checks which panel becomes
 * current and which MainCanvas statics change. All tests share the MainMenu captured in startGame
 * and inherit the game state left by earlier tests, so NAME_ASCENDING ordering makes a_ through f_
 * run in letter order. Each test ends back on the menu so the next one starts from it. Private
 * fields such as a popup's textBox and the menu's itemTexts are read by reflection.
 */
package Gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Gameplay.briefing.BriefingScreen;
import Gameplay.briefing.MainMenu;
import Gameplay.briefing.PopupScreen;
import app.Item;
import app.ScrollingText;
import app.ui.Dialog;
import app.ui.Form;
import app.ui.Panel;
import app.ui.Widget;
import gfx.Font;
import gfx.GraphicsUtil;

import javax.microedition.lcdui.Image;

// the main menu and its screens, driven with the keys a player uses
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * The menu every test returns to. It is taken from Panel.getDefault while the first dialog is
	 * still current.
	 */
	private static MainMenu menu;

	@BeforeClass
	public static void startGame() throws Exception {
		// Start, press FIRE and wait for a Dialog. This leaves the sound question of test a on
		// screen, with the menu already the default panel behind it.
		GameDriver.start();
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(Dialog.class);
		menu = (MainMenu) Panel.getDefault();
	}

	/**
	 * Reads the private textBox widget of a popup and returns its caption. The panel must be a
	 * PopupScreen, or Field.get throws IllegalArgumentException.
	 */
	private static String title(Panel popup) throws Exception {
		java.lang.reflect.Field title = PopupScreen.class.getDeclaredField("textBox");
		title.setAccessible(true);
		return ((app.ui.Widget) title.get(popup)).caption;
	}

	@Test
	public void a_theFirstMenuFramesAskForSound() throws Exception {
		assertTrue(Panel.current() instanceof Dialog);
		// LEFT_SOFT with the initial focus answers yes and turns sound on.
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertTrue(MainCanvas.soundEnabled);
		assertSame(menu, Panel.current());

		// Shows the dialog again. Answered with RIGHT then LEFT_SOFT at the end of the test, it
		// turns sound off.
		Panel.showScreen(Dialog.createByType((byte) 1));
		// the focus asked for last is the one the next frame shows
		GameDriver.frames(2);
		FocusAnimator animator = FocusAnimator.getInstance();
		Widget focused = animator.getFocus();
		// Moves the focus away and straight back before painting, to check that painting keeps the
		// last focus set.
		animator.setFocus(Panel.current());
		animator.setFocus(focused);
		animator.paint(Image.createImage(240, 320).getGraphics(), 150);
		assertSame(focused, animator.getFocus());
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertFalse(MainCanvas.soundEnabled);
		assertSame(menu, Panel.current());
	}

	@Test
	public void b_theCarouselTurnsAndOpensTheItemUnderTheCursor() throws Exception {
		// six items, the cursor on "new game": no progress and no "more games" page in the JAD
		java.lang.reflect.Field items = MainMenu.class.getDeclaredField("itemTexts");
		items.setAccessible(true);
		// The menu's live array, not a copy, so whatever is written into it is what paint draws.
		String[] texts = (String[]) items.get(menu);
		assertEquals(6, texts.length);
		assertEquals(0, GameDriver.field(menu, "selectedIndex"));
		// a label exactly as wide as its room is drawn still
		String label = texts[0];
		// The label's room is the screen width minus two widths of ui frame 51.
		int room = MainCanvas.screenWidth - 2 * MainCanvas.winUi.frames[51].width;
		Font font = Font.getFont((byte) 2);
		StringBuffer fit = new StringBuffer();
		// Grows the text one character at a time until its width reaches or passes room. Whether
		// '!' or ' ' is added depends on the remaining width mod 3.
		while (font.stringWidth(fit.toString()) < room) {
			fit.append((room - font.stringWidth(fit.toString())) % 3 == 0 ? '!' : ' ');
		}
		texts[0] = fit.toString();
		menu.paint(Image.createImage(240, 320).getGraphics(), 0, 0);
		// The real label must go back, or later tests and frames would draw the padded text.
		texts[0] = label;
		GameDriver.select(1);
		GameDriver.press(GameDriver.LEFT_SOFT);
		// Item 1 opened with LEFT_SOFT shows a popup titled with string 90.
		assertEquals(GraphicsUtil.getString(90), title(Panel.current()));
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertSame(menu, Panel.current());
	}

	@Test
	public void c_aNewGameAsksTheDifficultyThenShowsTheMap() throws Exception {
		GameDriver.select(0);
		GameDriver.press(GameDriver.FIRE);
		// New game first asks the difficulty, in a popup titled with string 98.
		assertEquals(GraphicsUtil.getString(98), title(Panel.current()));
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		// DOWN then FIRE stores selection 2 and opens the briefing at level 0.
		assertEquals(2, MainCanvas.lastSelection);
		assertTrue(Panel.current() instanceof BriefingScreen);
		assertEquals(0, MainCanvas.currentLevel);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertSame(menu, Panel.current());

		MainCanvas.unlockedLevel = 3;
		// Two frames let the menu pick up the new progress before the cursor is moved.
		GameDriver.frames(2);
		GameDriver.select(0);
		GameDriver.press(GameDriver.FIRE);
		// With levels unlocked, a new game first shows a confirmation Dialog. LEFT_SOFT clears the
		// progress to 0 and then the difficulty popup follows.
		assertTrue(Panel.current() instanceof Dialog);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(0, MainCanvas.unlockedLevel);
		assertEquals(GraphicsUtil.getString(98), title(Panel.current()));
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertSame(menu, Panel.current());
	}

	@Test
	public void d_continueMovesOverTheOpenLevelsOnly() throws Exception {
		MainCanvas.unlockedLevel = 2;
		GameDriver.frames(2);
		// Once a level is open, the cursor rests on the continue item.
		assertEquals(GameDriver.field(menu, "gameIndex"), GameDriver.field(menu, "selectedIndex"));
		GameDriver.press(GameDriver.FIRE);
		assertTrue(Panel.current() instanceof BriefingScreen);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.RIGHT);
		// Three RIGHT presses stop at level 2, the highest unlocked, instead of reaching 3.
		assertEquals(2, MainCanvas.currentLevel);
		GameDriver.press(GameDriver.LEFT);
		assertEquals(1, MainCanvas.currentLevel);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertSame(menu, Panel.current());
	}

	@Test
	public void e_optionsHelpAboutAndRecords() throws Exception {
		MainCanvas.unlockedLevel = 0;
		GameDriver.frames(2);
		GameDriver.select(1);
		GameDriver.press(GameDriver.FIRE);
		boolean sound = MainCanvas.soundEnabled;
		GameDriver.press(GameDriver.FIRE);
		// In the options, each FIRE flips the sound setting.
		assertEquals(!sound, MainCanvas.soundEnabled);
		GameDriver.press(GameDriver.RIGHT_SOFT);

		GameDriver.select(3);
		GameDriver.press(GameDriver.FIRE);
		ScrollingText help = (ScrollingText) Panel.current().getChildren().elementAt(0);
		GameDriver.press(GameDriver.DOWN);
		// One DOWN scrolls the help text off its start.
		assertFalse(help.atStart());
		GameDriver.press(GameDriver.RIGHT_SOFT);

		GameDriver.select(2);
		GameDriver.press(GameDriver.FIRE);
		String about = ((ScrollingText) Panel.current().getChildren().elementAt(0)).caption;
		// The about text includes the vendor and version that MidpTestSupport puts into the JAD. A
		// result above 0 also rules out either text standing first.
		assertTrue(about.indexOf("Shamrock") > 0 && about.indexOf("1.0.0") > 0);
		GameDriver.press(GameDriver.RIGHT_SOFT);

		MainCanvas.addRanked("AMY", 300);
		MainCanvas.addRanked("BOB", 900);
		GameDriver.select(4);
		GameDriver.press(GameDriver.FIRE);
		Form list = (Form) Panel.current().getChildren().elementAt(0);
		// BOB's 900 ranks above AMY's 300, although AMY was added first.
		assertEquals("1. BOB", ((Item) list.getChildren().elementAt(0)).caption);
		assertEquals("2. AMY", ((Item) list.getChildren().elementAt(1)).caption);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertSame(menu, Panel.current());
	}

	@Test
	public void f_exitAsksFirst() throws Exception {
		GameDriver.select(5);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(Panel.current() instanceof Dialog);
		// RIGHT then LEFT_SOFT declines the exit and returns to the menu.
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertSame(menu, Panel.current());

		// The cursor is still on exit, so FIRE reopens the dialog, and LEFT_SOFT now stops the
		// game.
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertFalse(MainCanvas.running);
	}
}
