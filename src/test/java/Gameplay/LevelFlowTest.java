/*
 * Plays the first levels through the real game loop, driven by key presses and by fields set
 * directly. The tests run in name order on one game started once, and each starts on the screen
 * the previous one left, so their order and their final key presses matter. A level is won by
 * emptying its spawn schedule and lost by setting the player's health to zero. Times are checked
 * against GameScene.elapsedTime, and saved progress through the record stores.
 */
package Gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Gameplay.briefing.BriefingScreen;
import Gameplay.briefing.MainMenu;
import Gameplay.briefing.PopupScreen;
import Gameplay.level.GameScene;
import app.Item;
import app.ui.Dialog;
import app.ui.Form;
import app.ui.Panel;

// a level from the map: pause, restart, the end of a level and of a run
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelFlowTest {

	@BeforeClass
	public static void startGame() throws Exception {
		// Goes from the title past the first dialog to the briefing of the first level.
		GameDriver.start();
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(Dialog.class);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
	}

	private static GameScene play() throws Exception {
		GameDriver.waitFor(BriefingScreen.class);
		// On the briefing the left soft key starts the level; the scene is returned once it is on
		// top.
		GameDriver.press(GameDriver.LEFT_SOFT);
		return (GameScene) GameDriver.waitFor(GameScene.class);
	}

	// every scheduled enemy has come and gone
	private static void clearSchedule(GameScene scene) throws Exception {
		Field count = GameScene.class.getDeclaredField("scheduledCount");
		Field index = GameScene.class.getDeclaredField("spawnIndex");
		Field active = GameScene.class.getDeclaredField("activeEntities");
		count.setAccessible(true);
		index.setAccessible(true);
		active.setAccessible(true);
		// Both changes are made under the canvas lock, so code that takes the same lock cannot see
		// one without the other; activeEntities is static, hence get(null).
		synchronized (GameDriver.canvas) {
			index.setInt(scene, count.getInt(scene));
			((java.util.Vector) active.get(null)).removeAllElements();
		}
	}

	@Test
	public void a_theMapStartsTheLevelAndThePauseStopsItsClock() throws Exception {
		GameScene scene = play();
		assertEquals(0, MainCanvas.currentLevel);
		GameDriver.frames(10);
		// Ten frames after the scene appears, the loading bar has finished.
		assertFalse(MainCanvas.loadingBar.isActive());
		assertSame(scene, Panel.current());
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertTrue(Panel.current() instanceof PopupScreen);
		// The clock is read while paused and a second of real time passes; after resuming, it has
		// moved less than half a second, so the pause did not count.
		int stopped = GameScene.elapsedTime;
		Thread.sleep(1000);
		GameDriver.press(GameDriver.FIRE);
		assertSame(scene, Panel.current());
		GameDriver.frames(2);
		assertTrue(GameScene.elapsedTime - stopped < 500);
	}

	@Test
	public void b_thePauseMenuRestartsAfterAConfirm() throws Exception {
		// Sixty frames let the clock run, so that its reset by the restart shows.
		GameDriver.frames(60);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		// DOWN moves to the second pause item; FIRE asks for a confirmation dialog and the next
		// FIRE confirms it.
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(Panel.current() instanceof Dialog);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(Panel.current() instanceof GameScene);
		assertTrue(GameScene.elapsedTime < 500);
	}

	@Test
	public void c_aCompletedLevelShowsItsResultsThenTheMapWithTheNextLevelOpen() throws Exception {
		// With the schedule empty the level ends and its results dialog appears, with the next
		// level unlocked.
		clearSchedule(GameScene.instance);
		GameDriver.waitFor(Dialog.class);
		assertEquals(1, MainCanvas.unlockedLevel);
		GameDriver.press(GameDriver.FIRE);
		Form results = (Form) Panel.current().getChildren().elementAt(0);
		assertEquals(3, results.getChildren().size());
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertTrue(Panel.current() instanceof BriefingScreen);
		assertEquals(1, MainCanvas.currentLevel);
		// The progress is saved into exactly one record store.
		assertTrue(javax.microedition.rms.RecordStore.listRecordStores().length == 1);
	}

	@Test
	public void d_deathOffersARetryOrLeavingTheLevel() throws Exception {
		GameScene scene = play();
		// Zero health kills the player; the dialog stays, and FIRE retries the same scene with
		// health restored.
		MainCanvas.playerData.health = 0;
		Panel dialog = GameDriver.waitFor(Dialog.class);
		GameDriver.frames(10);
		assertSame(dialog, Panel.current());
		GameDriver.press(GameDriver.FIRE);
		assertSame(scene, Panel.current());
		assertTrue(MainCanvas.playerData.health > 0);

		MainCanvas.playerData.health = 0;
		GameDriver.waitFor(Dialog.class);
		// RIGHT moves to the other choice, which leaves the level for the briefing.
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(Panel.current() instanceof BriefingScreen);
	}

	@Test
	public void e_theEndOfTheRunTakesANameForTheRecords() throws Exception {
		// Starting from the last level with a known score makes this win end the run.
		MainCanvas.currentLevel = MainCanvas.maxLevel;
		MainCanvas.unlockedLevel = MainCanvas.maxLevel;
		MainCanvas.totalScore = 4321;
		clearSchedule(play());
		GameDriver.waitFor(Dialog.class);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(Panel.current() instanceof PopupScreen);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(Panel.current() instanceof Dialog);
		// These presses enter the name AB, which the records then list first beside the score.
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		for (int i = 0; i < 8; i++) {
			GameDriver.press(GameDriver.DOWN);
		}
		GameDriver.press(GameDriver.LEFT_SOFT);
		Form records = (Form) Panel.current().getChildren().elementAt(0);
		assertEquals("1. AB", ((Item) records.getChildren().elementAt(0)).caption);
		assertEquals("[4321]", MainCanvas.highScores.toString());
	}

	@Test
	public void f_thePauseMenuGoesToTheMainMenuAfterAConfirm() throws Exception {
		// The two right soft presses lead back to the briefing that play() waits for.
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		play();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		// Four DOWN presses reach the pause item for the main menu; FIRE picks it and FIRE
		// confirms.
		for (int i = 0; i < 4; i++) {
			GameDriver.press(GameDriver.DOWN);
		}
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(Panel.current() instanceof MainMenu);
	}
}
