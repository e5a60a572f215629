/*
 * Runs levels through Play, 40 ms a frame with a key mask held, and checks the ship's movement and
 * limits, its guns, what a kill yields, shooting a missile and damage with the immunity that
 * follows. Each test starts a fresh level with Play.start and reads GameScene's static lists and
 * scores.
 */
package Gameplay.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShipTest {

	@Test
	public void theShipMovesInsideTheScreenAboveTheHudAndFires() throws Exception {
		GameScene scene = Play.start(0);
		PlayerData ship = Play.player();
		int x = ship.position[0], y = ship.position[1];
		// Ten frames with 8 held move the ship 60 px right, 6 px a frame, and leave bullets in
		// flight.
		Play.run(scene, 400, 8 | 0x200);
		assertEquals(x + 60, ship.position[0]);
		assertEquals(y, ship.position[1]);
		assertTrue(GameScene.playerBullets.size() > 0);
		Play.run(scene, 3000, 4 | 1, true);
		// Held long enough with 4 | 1, the ship stops at x = its bounds' width and y = its bounds'
		// height.
		assertEquals(ship.bounds.getWidth(), ship.position[0]);
		assertEquals(ship.bounds.getHeight(), ship.position[1]);
		Play.run(scene, 3000, 2, true);
		// Going down, the ship stops with its bounds' height above maxY, the top of the HUD.
		assertEquals(ship.maxY - ship.bounds.getHeight(), ship.position[1]);
	}

	@Test
	public void theWeaponLevelAddsSideGunsAndTheSavedGunsComeOnce() throws Exception {
		GameScene scene = Play.start(5);
		PlayerData ship = Play.player();
		// Level 5 starts at weapon level 2, and a single frame of fire puts 3 bullets out.
		assertEquals(2, ship.weaponLevel);
		Play.run(scene, 40, 0x200);
		assertEquals(3, GameScene.playerBullets.size());
		ship.addAttack((byte) 20);
		ship.addAttack((byte) -1);
		// Adding kind 20 and -1 leaves the attack slots at 3.
		assertEquals(3, ship.attacks.length);
	}

	@Test
	public void bulletsKillEnemiesWhichExplodeScoreAndDropAPickup() throws Exception {
		GameScene scene = Play.start(0);
		Play.run(scene, 1100, 0);
		Entity fighter = Play.spawned(1);
		// With dropValue raised to 5000, the kill below leaves a pickup in GameScene.pickups.
		fighter.dropValue = 5000;
		Play.shot(GameScene.playerBullets, fighter.position[0], fighter.position[1], 1);
		Play.run(scene, 40, 0);
		assertTrue(fighter.health <= 0);
		assertEquals(1, GameScene.levelScore);
		assertEquals(10, GameScene.score);
		// The kill adds 1 to levelScore and 10 to score, and its first effect is of type 1.
		assertEquals(1, ((byte[]) Play.get(null, "effectTypes"))[0]);
		Shot drop = (Shot) GameScene.pickups.elementAt(0);
		PlayerData ship = Play.player();
		ship.position[0] = (short) drop.getX();
		ship.position[1] = (short) drop.getY();
		Play.run(scene, 40, 0);
		// Moving the ship onto the drop collects it: the score goes from 10 to 15 and the drop
		// finishes.
		assertEquals(15, GameScene.score);
		assertTrue(drop.isFinished());
	}

	@Test
	public void thePlayerShootsDownMissiles() throws Exception {
		GameScene scene = Play.start(8);
		Play.run(scene, 200, 0);
		Bullet missile = new Bullet(Play.player(), 300, "missile", 5, 5, (byte) 2);
		missile.piercing = true;
		// The missile needs an owner with resources set. Listing it in shootableShots as well as
		// enemyShots lets player bullets hit it.
		missile.owner = new Entity();
		missile.owner.resources = "en_set_3.anm3";
		missile.setStartTime(GameScene.elapsedTime);
		missile.setOrigin(new short[] { 100, 100 }, 0, 0);
		GameScene.enemyShots.addElement(missile);
		GameScene.shootableShots.addElement(missile);
		Bullet bullet = Play.shot(GameScene.playerBullets, 100, 100, 1);
		Play.run(scene, 40, 0);
		assertTrue(missile.isFinished());
		assertTrue(bullet.isFinished());
	}

	@Test
	public void shotsAndContactHurtTheShipWhichIsThenImmuneForASecond() throws Exception {
		GameScene scene = Play.start(0);
		PlayerData ship = Play.player();
		// Far enough into the level that the ship's first immunity is over.
		Play.run(scene, 1520, 0);
		assertFalse(ship.isImmune());
		Bullet shot = Play.shot(GameScene.enemyShots, ship.position[0], ship.position[1], 1);
		Play.run(scene, 40, 0);
		assertEquals(9000, ship.health);
		assertTrue(shot.isFinished());
		assertTrue(ship.isImmune());
		shot = Play.shot(GameScene.enemyShots, ship.position[0], ship.position[1], 1);
		Play.run(scene, 40, 0);
		// A second shot during the immunity leaves health at 9000.
		assertEquals(9000, ship.health);
		// The unused shot is ended by hand so it cannot hit once the immunity is over.
		shot.destroy();
		// a fighter (one hit) rammed after the immunity: it dies, the ship loses its health
		Play.run(scene, 1000, 0);
		Entity fighter = Play.spawned(1);
		ship.position[0] = fighter.position[0];
		ship.position[1] = (short) (fighter.position[1] + 10);
		Play.run(scene, 40, 0);
		assertTrue(fighter.health <= 0);
		// Ramming costs the same 1000 as a shot: 9000 becomes 8000.
		assertEquals(8000, ship.health);
	}
}
