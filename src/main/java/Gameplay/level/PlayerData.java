package Gameplay.level;

import Gameplay.MainCanvas;
import anim.Sprite;
import app.ui.Dialog;
import app.ui.Panel;
import gfx.TileSheet;

import javax.microedition.lcdui.Graphics;

// the player's ship; it lives across the levels and its attacks are the guns it owns
public final class PlayerData extends Entity {
	public int maxY, armor, weaponLevel;
	public byte ammo;
	public Attack[] attacks = new Attack[0];
	// the key bits of this frame: 1 up, 2 down, 4 left, 8 right, 0x200 fire
	public int keys;
	private boolean armed, controllable;
	private int immuneUntil, deathTime, lastUpdate;
	private boolean dialogShown;

	public PlayerData() {
		maxHealth = 10000;
	}

	// the weapon level follows the progress; from level 2 on it adds side guns
	public void init() {
		// The weapon level goes up every four levels, e.g. currentLevel 9 gives 3. Levels 0 to 3
		// give 1, which adds no side guns.
		weaponLevel = 1 + MainCanvas.currentLevel / 4;
		// Each level from 2 to 3 adds a gun pair of kinds 28+w and 31+w. Levels above 3 add
		// nothing more.
		for (int w = 2; w <= weaponLevel && w <= 3; w++) {
			addAttack((byte) (28 + w));
			addAttack((byte) (31 + w));
		}
		// parts is the same array as attacks here. A later addAttack replaces attacks, and parts
		// does not see that gun until init runs again.
		parts = attacks;
	}

	public void reset() {
		super.reset();
		controllable = true;
		position[0] = (short) (MainCanvas.screenWidth / 2);
		position[1] = (short) (maxY - 24);
		// A fresh ship is immune for 1.5 seconds.
		immuneUntil = GameScene.elapsedTime + 1500;
		// Restarts the clock so the first update moves the ship no distance.
		lastUpdate = GameScene.elapsedTime;
		dialogShown = false;
		keys = 0;
		for (int i = 0; i < parts.length; i++) {
			parts[i].reset();
		}
	}

	// Not controllable (the mini-games): the ship keeps its row and only steers left and right to dodge
	// and catch what falls; the mini-game ends when the whole schedule has passed.
	public void update() {
		// The speed is 150 units a second, e.g. 40 ms since the last update gives a step of 6.
		int step = 150 * (GameScene.elapsedTime - lastUpdate) / 1000;
		lastUpdate = GameScene.elapsedTime;
		if (isDead()) {
			// The dialog opens once, and only after the explosion's second has passed.
			if (isDestroyed() && !dialogShown) {
				dialogShown = true;
				Panel.showScreen(Dialog.createByType((byte) 3));
			}
			return;
		}
		int x = position[0] + ((keys & 8) != 0 ? step : 0) - ((keys & 4) != 0 ? step : 0);
		int y = position[1];
		if (controllable) {
			y += ((keys & 2) != 0 ? step : 0) - ((keys & 1) != 0 ? step : 0);
		}
		// Keeps the ship at least its own width from either side, and its own height from the top
		// and from maxY.
		position[0] = (short) Math.max(bounds.getWidth(), Math.min(MainCanvas.screenWidth - bounds.getWidth(), x));
		position[1] = (short) Math.max(bounds.getHeight(), Math.min(maxY - bounds.getHeight(), y));
		// The guns only update in frames where fire is held and the ship is armed.
		if (armed && (keys & 0x200) != 0) {
			for (int i = 0; i < parts.length; i++) {
				parts[i].update();
			}
		}
		// Keys hold for one frame only; a held key must be set again before the next update.
		keys = 0;
	}

	public void paint(Graphics g, TileSheet s) {
		// blinks while immune
		if (!isDead() && (!isImmune() || GameScene.elapsedTime / 100 % 2 == 0)) {
			Sprite.draw(g, sprite, false, position[0], position[1], GameScene.elapsedTime, 0, true, false);
		}
	}

	public boolean isImmune() {
		return GameScene.elapsedTime < immuneUntil;
	}

	// dead and its explosion over
	public boolean isDestroyed() {
		return isDead() && GameScene.elapsedTime - deathTime >= 1000;
	}

	public boolean isDead() {
		return health <= 0;
	}

	// each hit makes the ship immune for a second
	public void damage(int d) {
		if (isImmune() || isDead()) {
			return;
		}
		health -= d;
		// Hits that land while the ship is immune are ignored, so a burst of bullets costs one
		// hit.
		immuneUntil = GameScene.elapsedTime + 1000;
		lastHit = null;
		if (health <= 0) {
			deathTime = GameScene.elapsedTime;
			GameScene.queueEffect((byte) 4, position[0], position[1]);
		}
	}

	public void setArmed(boolean a) {
		armed = a;
	}

	// in points of 1000
	public void setHealth(int h) {
		// For example, 3 becomes 3000.
		health = h * 1000;
	}

	// the ship: 1 the fighter, 2 and 3 the craft of the mini-games
	public void setSubtype(byte s) {
		sprite = Sprite.load("in_game.anm3", "ship_" + s);
		bounds = EffectSprite.load("in_game.anm3", "ship_" + s, true);
	}

	public void setControllable(boolean c) {
		controllable = c;
	}

	public void setWeaponLevel(int w) {
		weaponLevel = w;
	}

	public void setArmor(int a) {
		armor = a;
	}

	// a gun of that kind, once
	public void addAttack(byte kind) {
		for (int i = 0; i < attacks.length; i++) {
			if (attacks[i].kind == kind) {
				return;
			}
		}
		// Negative kinds are ignored. Each new gun makes a copy of the array that is one longer.
		if (kind < 0) {
			return;
		}
		Attack a = new Attack(this, null, kind);
		a.configure();
		// Kinds 30 to 32 sit 8 to the left and kinds from 33 up sit 8 to the right. Lower kinds
		// sit centred, 12 above the ship.
		a.setOffset(kind >= 33 ? 8 : kind >= 30 ? -8 : 0, kind >= 30 ? 0 : -12);
		a.bullets = GameScene.playerBullets;
		Attack[] list = new Attack[attacks.length + 1];
		System.arraycopy(attacks, 0, list, 0, attacks.length);
		list[attacks.length] = a;
		attacks = list;
	}

	public void setDifficulty(byte d) {
		difficulty = d;
	}

	public void setAmmo(byte a) {
		ammo = a;
	}

	// the ship of a new game
	public void setCharacter(byte c) {
		setSubtype(c);
	}

	public byte getDifficulty() {
		return (byte) difficulty;
	}

	public void onPointer(int x, int y) {
		// A touch moves the ship at once; it is kept inside the bounds again only at the next
		// update.
		position[0] = (short) x;
		if (controllable) {
			position[1] = (short) y;
		}
	}
}
