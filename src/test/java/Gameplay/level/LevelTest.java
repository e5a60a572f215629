package Gameplay.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Gameplay.MainCanvas;
import app.ui.Dialog;
import app.ui.Panel;

public class LevelTest {

	@Test
	public void aLevelLoadsItsEnemiesScrollsAndLeavesRoomForTheHud() throws Exception {
		GameScene scene = Play.start(0);
		// The level cannot be paused right at its start.
		assertFalse(scene.canPause());
		// The ship's lowest position stays above the screen bottom, leaving the HUD room.
		assertTrue(Play.player().maxY < MainCanvas.screenHeight);
		Object offset = Play.get(scene, "backgroundOffset");
		// the first fighters come at 25 units of 40 ms
		Play.run(scene, 960, 0);
		assertTrue(scene.isPlaying());
		assertNull(Play.spawned(1));
		// 25 × 40 = 1000 ms: none by 960 ms, one by 1040.
		Play.run(scene, 80, 0);
		Entity fighter = Play.spawned(1);
		assertNotNull(fighter);
		// 3/10 of the width: 72 on a 240 px screen.
		assertEquals(MainCanvas.screenWidth * 3 / 10, fighter.position[0]);
		assertFalse(offset.equals(Play.get(scene, "backgroundOffset")));
		// the HUD after a kill and a hit, the ship's first immunity over: the score "0" turns "10",
		// and the last 4 of the 40 px of the health bar, 8 px high, are left empty
		Play.run(scene, 480, 0);
		int digits = Play.count(0xA8E0FF, 120, 239), empty = Play.count(0, 0, 119);
		Play.shot(GameScene.playerBullets, fighter.position[0], fighter.position[1], 1);
		Play.shot(GameScene.enemyShots, Play.player().position[0], Play.player().position[1], 1);
		Play.run(scene, 40, 0);
		assertTrue(Play.count(0xA8E0FF, 120, 239) > digits);
		// 4 × 8 = 32 more black pixels from the emptied part of the bar.
		assertEquals(empty + 4 * 8, Play.count(0, 0, 119));
	}

	@Test
	public void everyLevelCanBePlayedToItsEndAndCompletesOnce() throws Exception {
		for (int level = 0; level < 12; level++) {
			GameScene scene = Play.start(level);
			// In 400 ms steps, at most 60000 ms of game time per level.
			for (int t = 0; t < 60000 && !scene.levelCompleted; t += 400) {
				Play.run(scene, 400, 0x200, true);
			}
			assertTrue("level " + level, scene.levelCompleted);
			int next = MainCanvas.currentLevel;
			Panel dialog = Panel.current();
			assertTrue(dialog instanceof Dialog);
			// Another 400 ms after completion must not complete again: same level, same dialog.
			Play.run(scene, 400, 0, true);
			assertEquals(next, MainCanvas.currentLevel);
			assertSame(dialog, Panel.current());
			assertEquals(GameScene.score, MainCanvas.totalScore);
		}
	}

	@Test
	public void spawnTimesScaleWithTheDifficulty() throws Exception {
		int[] intervals = { 8, 10, 12, 14 };
		for (int selection = 0; selection < 4; selection++) {
			int[] times = (int[]) Play.get(Play.start(0, selection), "scheduledTimes");
			// 25 × 400 / 8 = 1250 ms for selection 0; 25 × 400 / 14 = 714 for selection 3.
			assertEquals(25 * 400 / intervals[selection], times[0]);
			// the copies of a group follow each other by its gap
			assertEquals(times[0] + 700, times[1]);
		}
		// the mini-game of level 4 runs at the fastest rate
		assertEquals(20 * 400 / 8, ((int[]) Play.get(Play.start(4, 1), "scheduledTimes"))[0]);
	}

	@Test
	public void aRetryStartsAgainFromTheLastCheckpoint() throws Exception {
		GameScene scene = Play.start(0);
		// the heavy ship, the checkpoint, comes at 260 units
		Play.run(scene, 10440, 0x200, true);
		assertNotNull(Play.spawned(3));
		int score = GameScene.score;
		Play.run(scene, 2000, 0x200, true);
		GameScene.score += 100;
		// The 100 points added after the checkpoint must be lost.
		scene.resetLevel();
		// The retry puts the clock 1000 ms before the checkpoint, so the heavy ship comes again
		// 1040 ms later.
		assertEquals(10400 - 1000, GameScene.elapsedTime);
		assertEquals(score, GameScene.score);
		assertNull(Play.spawned(3));
		Play.run(scene, 1040, 0);
		assertNotNull(Play.spawned(3));
	}

	@Test
	public void aBossTakesItsHealthFromTheLevelAndFallsWithItsParts() throws Exception {
		GameScene scene = Play.start(3);
		// the level holds 40 hits of health; the first boss gets 8/10 of it
		Play.run(scene, 12400, 0, true);
		Entity boss = Play.spawned(24);
		assertEquals(32000, boss.maxHealth);
		assertEquals(2, GameScene.obstacles.size());
		// 40 hits are 40000, so the boss gets 32000; this part falls as an obstacle and the boss
		// health stays whole.
		Play.shot(GameScene.playerBullets, boss.position[0] - 22, boss.position[1] + 18, 10);
		Play.run(scene, 40, 0, true);
		assertEquals(1, GameScene.obstacles.size());
		assertEquals(32000, boss.health);
		// With its second part down, the boss falls too.
		Play.shot(GameScene.playerBullets, boss.position[0] + 22, boss.position[1] + 18, 10);
		Play.run(scene, 40, 0, true);
		assertTrue(boss.health <= 0);
	}

	@Test
	public void theMiniGameShipOnlySteersAndCannotFire() throws Exception {
		GameScene scene = Play.start(4);
		PlayerData ship = Play.player();
		int x = ship.position[0], y = ship.position[1];
		Play.run(scene, 400, 1 | 8 | 0x200);
		assertTrue(ship.position[0] > x);
		assertEquals(y, ship.position[1]);
		assertEquals(0, GameScene.playerBullets.size());
		// a star dies on contact: score, and no harm
		// the first star comes at 60 units of 50 ms
		Play.run(scene, 2640, 0);
		// 400 + 2640 = 3040 ms, one frame past 60 × 50 = 3000.
		Entity star = Play.spawned(8);
		int health = ship.health, score = GameScene.score;
		// Putting the ship on the star makes the contact happen in the next frame.
		ship.position[0] = star.position[0];
		ship.position[1] = star.position[1];
		Play.run(scene, 40, 0);
		assertEquals(health, ship.health);
		assertEquals(score + 50, GameScene.score);
	}
}
