/*
 * Runs one weapon mounted on an entity. configure or setup turns a kind code into a prototype
 * bullet, a fan of per-barrel copies and a burst timing. startAttack arms a burst, update spawns
 * bullet copies into the bullets vector on a tick schedule, and draw picks the start, loop, firing
 * or idle sprite. Attacks chain through next, and reset and startAttack walk the whole chain. The
 * attack can also be shot: hit and applyDamage drain its power and, at zero, disable it and remove
 * it from GameScene.obstacles.
 */
package Gameplay.level;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import anim.Sprite;
import gfx.LimitedCounter;

public final class Attack {

	/**
	 * Every bullet fired is appended here; the copy constructor shares this vector with the source
	 * attack rather than making a new one.
	 */
	public Vector bullets = new Vector();
	public Entity owner;
	public byte kind;

	/**
	 * Time of the next due shot, measured from owner.getStartTime(); reset parks it at 100000000
	 * so nothing fires until startAttack rewinds it.
	 */
	private int nextFireTick;	
	private int fireInterval;	
	/**
	 * Burst progress: shotIndex counts shots fired in the current burst, and shotIndex ==
	 * shotCount means no burst is running, which is how stop, reset and applyDamage halt firing.
	 */
	private int shotIndex;		
	private int shotCount;		

	/**
	 * Up to ten one-shot trigger times, relative to the owner's start time, used only when period
	 * is -1; delayUsed marks which have already fired since the last reset.
	 */
	private int[] delays = new int[10];
	private boolean[] delayUsed = new boolean[10];
	private int delayCount;

	/**
	 * When not -1, update retriggers the attack every period ticks instead of using the delay
	 * list.
	 */
	public int period = -1;
	private int lastFireTick = -1;
	private PlayerData target;

	private Sprite startAnim, loopAnim, activeAnim, currentAnim, endAnim;
	private Sprite[] frames;
	/**
	 * Speed and interval multiplier in tenths: 10 leaves them unchanged, 20 doubles bullet speed
	 * and halves fireInterval.
	 */
	private int scale = 10;
	public LimitedCounter timer;

	public EffectSprite effect;
	private Bullet bulletProto = new Bullet(0, (byte)0, 10, 1, 100000, (byte)3);
	private Bullet[] shots;
	private int[] offset;
	private boolean enabled, enabledDefault;
	public boolean looping;
	public Attack next;

	private String startAnimName, loopAnimName, activeAnimName, endAnimName, effectName, soundName;
	private boolean animating;
	/**
	 * -1 means the animation is not playing; any other value is the elapsed time it started, which
	 * draw uses as the animation origin.
	 */
	private int startTime = -1, loopTime = -1;

	private boolean autoFire = true, autoFireDefault = true;
	private Bullet lastBullet;
	private boolean loopPending;
	private Shot lastHitBullet;
	private int lastHitTick = -1;

	private int power = 10, maxPower = 10;
	private Sprite defaultAnim;

	public Attack() {
	}

	/**
	 * Drops references so the attack and its sprites can be collected; the attack is unusable
	 * afterwards since update, draw and setup dereference several of these fields.
	 */
	public final void clear() {
		if (bullets != null) bullets.removeAllElements();
		bullets = null;
		owner = null;
		delays = null;
		delayUsed = null;
		target = null;
		startAnim = null;
		loopAnim = null;
		activeAnim = null;
		currentAnim = null;
		endAnim = null;
		frames = null;
		timer = null;
		effect = null;
		bulletProto = null;
		shots = null;
		offset = null;
		next = null;
	}

	/**
	 * Shares bullets, sprites, frames, offset and the chain link with the source, but gives this
	 * attack its own bulletProto copy and its own delays array.
	 */
	public Attack(Attack other) {
		target = other.target;
		owner = other.owner;
		kind = other.kind;
		bullets = other.bullets;
		if (delays != null) System.arraycopy(other.delays, 0, delays, 0, delays.length);
		delayCount = other.delayCount;
		period = other.period;
		bulletProto = new Bullet(other.bulletProto);
		loopAnim = other.loopAnim;
		activeAnim = other.activeAnim;
		startAnim = other.startAnim;
		currentAnim = other.currentAnim;
		soundName = other.soundName;
		startAnimName = other.startAnimName;
		loopAnimName = other.loopAnimName;
		activeAnimName = other.activeAnimName;
		endAnimName = other.endAnimName;
		frames = other.frames;
		next = other.next;
		enabled = other.enabled;
		looping = other.looping;
		offset = other.offset;
	}

	public Attack(Entity owner, PlayerData target, byte kind) {
		this.owner = owner;
		this.target = target;
		this.kind = kind;
	}

	/**
	 * Maps the kind code to a bullet prototype and firing pattern. The setup arguments are start
	 * angle, spread, barrel count, interval between shots and shots per burst; kinds that only
	 * call initOwner fire one straight shot per burst.
	 */
	public final void configure() {
		switch (kind) {
			case 0:
				// Eight barrels round a full circle: setup spaces them 45 apart, at angles 0, 45,
				// ..., 315.
				setup(owner, target, 0, 360, 8, 0, 1);
				return;
			case 1:
				// Single barrel, three shots per burst spaced 200 ticks apart.
				setup(owner, target, 0, 0, 1, 200, 3);
				return;
			case 2:
				// Eight barrels fanned over 160 from -80; update fires one barrel per step, 400
				// ticks apart, sweeping the fan.
				setup(owner, target, -80, 160, 8, 400, 8);
				return;
			case 3:
				// update aims this kind at the target and skips a shot when the target is above
				// the owner.
				setup(owner, target, 0, 180, 1, 0, 1);
				return;
			case 4:
				setup(owner, target, -70, 140, 5, 0, 1);
				return;
			case 5:
				setup(owner, target, 0, 0, 1, 0, 1);
				return;
			case 6:
				bulletProto = new Bullet("boss_1_gun_1", owner.resources, 0, false, 15, (byte) 4, (byte) 2);
				startAnimName = "boss_1_gun_1a";
				initOwner(owner);
				return;
			case 7:
				bulletProto = new Bullet(target, 300, "missile", 5, 5, (byte) 2);
				bulletProto.piercing = true;
				initOwner(owner);
				return;
			case 8:
			case 9:
			case 16:
			case 17:
			case 18:
			case 19:
			case 28:
			case 29:
			default:
				return;
			case 10:
				bulletProto = new Bullet("geyser_2", 0, false, 15, (byte) 4, (byte) 2);
				bulletProto.anchored = true;
				startAnimName = "geyser_1";
				loopAnimName = "geyser_3";
				initOwner(owner);
				return;
			case 11:
				setup(owner, target, 0, 0, 1, 500, 5);
				return;
			case 12:
				// Mirror of kind 2: the fan starts at 80 and sweeps with a negative step.
				setup(owner, target, 80, -160, 8, 400, 8);
				return;
			case 13:
				bulletProto = new Bullet("boss_2_gun_1", owner.resources, 0, false, 15, (byte) 4, (byte) 2);
				initOwner(owner);
				return;
			case 14:
				bulletProto = new Bullet("boss_1_gun_1", owner.resources, 0, false, 15, (byte) 4, (byte) 2);
				startAnimName = "boss_1_gun_1a";
				initOwner(owner);
				return;
			case 15:
				bulletProto = new Bullet("boss_3_gun_5b", owner.resources, 0, false, 15, (byte) 4, (byte) 2);
				initOwner(owner);
				return;
			case 20:
				bulletProto = new Bullet(0, (byte) 8, 20, 1, 10000, (byte) 3);
				// Repeating kinds pass a null target and use period instead of the delay list.
				setup(owner, null, 180, 0, 1, 0, 1);
				period = 350;
				return;
			case 21:
				bulletProto = new Bullet(0, (byte) 11, 20, 1, 10000, (byte) 3);
				setup(owner, null, 180, 0, 1, 0, 1);
				period = 300;
				return;
			case 22:
				bulletProto = new Bullet(0, (byte) 11, 20, 1, 10000, (byte) 3);
				setup(owner, null, 180, 0, 1, 0, 1);
				period = 200;
				return;
			case 23:
				bulletProto = new Bullet("fire_2", 0, true, 10, (byte) 2, (byte) 2);
				bulletProto.anchored = true;
				initOwner(owner);
				return;
			case 24:
				bulletProto = new Bullet("lightning", 0, true, 15, (byte) 2, (byte) 2);
				bulletProto.anchored = true;
				initOwner(owner);
				return;
			case 25:
				// Kinds 25 to 27 differ only in the fourth Bullet argument and the timer limit;
				// startAttack also holds them back while their last bullet is unfinished.
				bulletProto = new Bullet("fire_1b", 0, false, 25, (byte) 4, (byte) 2);
				startAnimName = "fire_1a";
				initOwner(owner);
				timer = new LimitedCounter(40000, false);
				timer.expire();
				return;
			case 26:
				bulletProto = new Bullet("fire_1b", 0, false, 50, (byte) 4, (byte) 2);
				startAnimName = "fire_1a";
				initOwner(owner);
				timer = new LimitedCounter(30000, false);
				timer.expire();
				return;
			case 27:
				bulletProto = new Bullet("fire_1b", 0, false, 100, (byte) 4, (byte) 2);
				startAnimName = "fire_1a";
				initOwner(owner);
				timer = new LimitedCounter(20000, false);
				timer.expire();
				return;
			case 30:
				bulletProto = new Bullet(0, (byte) 12, 13, 1, 400, (byte) 3);
				bulletProto.anchored = true;
				setup(owner, null, 210, 0, 1, 0, 1);
				period = 1500;
				return;
			case 31:
				bulletProto = new Bullet(0, (byte) 12, 14, 3, 450, (byte) 3);
				bulletProto.anchored = true;
				setup(owner, null, 210, 0, 1, 0, 1);
				period = 1000;
				return;
			case 32:
				bulletProto = new Bullet(0, (byte) 14, 15, 5, 400, (byte) 3);
				bulletProto.anchored = true;
				setup(owner, null, 210, 0, 1, 0, 1);
				period = 1000;
				return;
			case 33:
				bulletProto = new Bullet(0, (byte) 13, 13, 1, 400, (byte) 3);
				bulletProto.anchored = true;
				setup(owner, null, 150, 0, 1, 0, 1);
				period = 1500;
				return;
			case 34:
				bulletProto = new Bullet(0, (byte) 13, 14, 3, 450, (byte) 3);
				bulletProto.anchored = true;
				setup(owner, null, 150, 0, 1, 0, 1);
				period = 1000;
				return;
			case 35:
				bulletProto = new Bullet(0, (byte) 15, 15, 5, 400, (byte) 3);
				bulletProto.anchored = true;
				setup(owner, null, 150, 0, 1, 0, 1);
				period = 700;
				return;
		}
	}

	public final void setSound(String name) {
		soundName = name;
	}

	public final String getSound() {
		return soundName;
	}

	public final void setEnabled(boolean on) {
		enabled = on;
		enabledDefault = on;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setAnimations(String startName, String loopName, String activeName, String endName) {
		startAnimName = startName;
		loopAnimName = loopName;
		activeAnimName = activeName;
		endAnimName = endName;
	}

	public final void setLoopingAnimations(String startName, String loopName, String activeName, String endName, boolean looping) {
		startAnimName = startName;
		loopAnimName = loopName;
		activeAnimName = activeName;
		endAnimName = endName;
		this.looping = looping;
	}

	public final void setEffect(String name, int power) {
		effectName = name;
		setPower(power);
	}

	public final void setFrames(String first, String second, String third) {
		frames = new Sprite[]{
			Sprite.load(owner.resources, first),
			Sprite.load(owner.resources, second),
			Sprite.load(owner.resources, third)
		};
	}

	public final void clearFrames() {
		frames = null;
		currentAnim = null;
	}

	public final void selectFrame(int index) {
		if (frames != null && index < frames.length) {
			currentAnim = frames[index];
		}
	}

	public final void setOffset(int x, int y) {
		offset = new int[]{x, y};
	}

	/**
	 * Restores each link of the chain to its idle state, so calling it on the head resets every
	 * chained attack.
	 */
	public final void reset() {
		Attack a = this;
		do {
			a.delayUsed = new boolean[10];
			a.shotIndex = a.shotCount;
			a.startTime = -1;
			a.loopTime = -1;
			a.lastBullet = null;
			a.power = a.maxPower;
			a.activeAnim = a.defaultAnim;
			a.setAutoFire(a.autoFireDefault);
			a.startTime = -1;
			a.nextFireTick = 100000000;
			a.animating = false;
			a.enabled = a.enabledDefault;

			// Players start with no previous fire time, so a periodic player attack fires on its
			// first update; owners of type 24 to 26 count periods from their start time, and
			// others from 0.
			if (a.owner instanceof PlayerData) {
				a.lastFireTick = -1;
			} else if (a.owner.typeId == 24 || a.owner.typeId == 25 || a.owner.typeId == 26) {
				a.lastFireTick = a.owner.getStartTime();
			} else {
				a.lastFireTick = 0;
			}

			a = a.next;
		} while (a != null);
	}

	public final void setTarget(PlayerData target) {
		this.target = target;
	}

	/**
	 * Once ten delays are stored the count is pinned at 9, so each further call overwrites the
	 * last slot instead of growing the list.
	 */
	public final void addDelay(int delay) {
		delays[delayCount] = delay;
		delayCount++;
		if (delayCount >= delays.length) {
			delayCount = delays.length - 1;
		}
	}

	public final void setBulletSpeed(int speed) {
		bulletProto.speed = speed;
	}

	public final void setBulletKind(byte kind) {
		bulletProto.kind = kind;
	}

	public final void setBulletPiercing(boolean piercing) {
		bulletProto.piercing = piercing;
	}

	public final void setBulletDirection(byte direction) {
		bulletProto.setDirection(direction);
	}

	private void initOwner(Entity owner) {
		setup(owner, target, 0, 0, 1, 0, 1);
	}

	/**
	 * Delays are converted through the current owner's timeScale before the owner is replaced.
	 * With spread 160 and count 8 the step is 160 / 7 = 22 by integer division, giving angles -80,
	 * -58, ..., 74. A full 360 spread divides by count instead, so the last barrel does not land
	 * on the first.
	 */
	private void setup(Entity owner, PlayerData target, int startAngle, int spread, int count, int interval, int totalShots) {
		if (delayCount > 0) {
			for (int i = 0; this.owner.timeScale != null && i < delayCount; i++) {
				delays[i] = this.owner.timeScale.convert(delays[i]) / this.owner.timeDivisor;
			}
		}

		this.target = target;
		this.owner = owner;

		bulletProto.owner = owner;
		// Applied on every setup call, so the scale should be set before configure.
		bulletProto.speed = bulletProto.speed * scale / 10;

		if (count == 1) {
			// A single barrel uses the prototype itself rather than a copy.
			shots = new Bullet[]{bulletProto};
			bulletProto.setAngle(startAngle);
		} else {
			shots = new Bullet[count];
			int step = spread / (count - 1);
			// a full circle spaces the shots evenly without repeating the first angle
			if (spread == 360) {
				step = spread / count;
			}

			for (int i = 0; i < count; i++) {
				shots[i] = new Bullet(bulletProto);
				shots[i].setAngle(startAngle + i * step);
			}
		}

		if (startAnimName != null) {
			startAnim = Sprite.load(owner.resources, startAnimName);
		}

		if (loopAnimName != null) {
			loopAnim = Sprite.load(owner.resources, loopAnimName);
		}

		if (endAnimName != null) {
			// The end animation name loads into currentAnim, the sprite draw shows while a shot is
			// being fired.
			currentAnim = Sprite.load(owner.resources, endAnimName);
		}

		if (activeAnimName != null) {
			activeAnim = Sprite.load(owner.resources, activeAnimName);
			defaultAnim = activeAnim;
		}

		if (effectName != null) {
			// The effect name provides both the sprite shown once power runs out and the
			// EffectSprite whose size drives the offset getters.
			endAnim = Sprite.load(owner.resources, effectName);
			effect = EffectSprite.load(owner.resources, effectName, false);

			if (owner != null && owner.graphicsSet != null && owner.graphicsSet.images != null) {
				effect.bind(owner.graphicsSet.images, soundName);
			}
		}

		// With interval 400 and scale 20, shots come every 200 ticks.
		fireInterval = interval * 10 / scale;
		shotCount = totalShots;
		shotIndex = shotCount;
	}

	public final void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Arms a burst on each link of the chain. An early return stops the walk, so later links are
	 * not armed either.
	 */
	public final void startAttack() {
		Attack a = this;
		do {
			if (a.timer != null) {
				// If the timer's limit check is not satisfied, no burst starts; otherwise the
				// timer is reset.
				if (!a.timer.consumeLimitReached()) {
					return;
				}
				a.timer.reset();
			}

			// A start animation still playing means the previous request has not finished.
			if (a.startTime != -1) {
				return;
			}

			if ((a.kind == 25 || a.kind == 26 || a.kind == 27) && a.lastBullet != null && !a.lastBullet.isFinished()) {
				return;
			}

			if (a.startAnim != null) {
				// With a start animation, update waits until draw finishes it before firing.
				a.startTime = GameScene.elapsedTime;
			}

			a.shotIndex = 0;
			// Rewinding the schedule one tick before now makes the first shot due on the next
			// update.
			a.nextFireTick = GameScene.elapsedTime - a.owner.getStartTime() - 1;
			a.animating = true;

			if (a.next != null) {
				a.next.startTime = -1;
			}
			a = a.next;
		} while (a != null);
	}

	public final void stop() {
		startTime = -1;
		shotIndex = shotCount;
	}

	/**
	 * Also records the value as the default that reset restores.
	 */
	public final void setAutoFire(boolean on) {
		autoFire = on;
		autoFireDefault = autoFire;
		if (autoFire) {
			startAttack();
		} else {
			shotIndex = shotCount;
		}
	}

	/**
	 * Nothing is drawn without an offset. The sprites are tried in priority order: start, loop,
	 * firing, idle. Only one is drawn per call.
	 */
	public final void draw(Graphics graphics) {
		if (offset == null) return;

		if (startAnim != null && startTime != -1) {
			// When the start animation finishes, the first shot fires at once and the schedule is
			// realigned so the following shot is due on the next update.
			if (Sprite.draw(graphics, startAnim, false, owner.position[0] + offset[0], owner.position[1] + offset[1], GameScene.elapsedTime, startTime, false, false)) {
				startTime = -1;
				update();
				nextFireTick = GameScene.elapsedTime - owner.getStartTime() - 1;
			}
			animating = false;
			return;
		}

		if (loopAnim != null && loopTime != -1) {
			if (Sprite.draw(graphics, loopAnim, false, owner.position[0] + offset[0], owner.position[1] + offset[1], GameScene.elapsedTime, loopTime, false, false)) {
				loopTime = -1;
			}
			animating = false;
			return;
		}

		if (currentAnim != null && animating) {
			if (looping) {
				Sprite.draw(graphics, currentAnim, false, owner.position[0] + offset[0], owner.position[1] + offset[1], GameScene.elapsedTime, 0L, true, false);
			} else {
				// A non-looping firing sprite is drawn at its first frame for a single call, then
				// draw falls back to the idle sprite.
				Sprite.draw(graphics, currentAnim, false, owner.position[0] + offset[0], owner.position[1] + offset[1], 0L, 0L, false, false);
				animating = false;
			}
			return;
		}

		if (activeAnim != null) {
			Sprite.draw(graphics, activeAnim, false, owner.position[0] + offset[0], owner.position[1] + offset[1], GameScene.elapsedTime, 0L, true, false);
		}
	}

	/**
	 * Called each tick. It first lets auto-fire start bursts, then fires at most one step of the
	 * running burst if that step is due.
	 */
	public final void update() {
		if (owner == null || shots == null || startTime != -1) {
			return;
		}

		if (owner instanceof PlayerData && ((PlayerData)owner).isDead()) {
			stop();
			return;
		}

		if (timer != null) {
			timer.updateFromClock();
		}

		if (loopPending) {
			loopTime = GameScene.elapsedTime;
			loopPending = false;
		}

		if (autoFire) {
			int i;
			if (period == -1) {
				// Only one pending delay triggers per update. A zero delay never triggers, so
				// unused slots stay inert.
				for (i = 0; i < delays.length; i++) {
					if (!delayUsed[i] && delays[i] != 0 && delays[i] + owner.getStartTime() <= GameScene.elapsedTime) {
						delayUsed[i] = true;
						startAttack();
						break;
					}
				}
			} else if (lastFireTick == -1 || lastFireTick + period < GameScene.elapsedTime) {
				lastFireTick = GameScene.elapsedTime;
				startAttack();
			}
		}

		if (startTime != -1) {
			return;
		}

		// The shot is due only once elapsed time passes owner start + nextFireTick.
		if (shotIndex >= shotCount || GameScene.elapsedTime <= owner.getStartTime() + nextFireTick) {
			return;
		}

		for (int i = 0; i < shots.length; i++) {
			// spread attacks fire one barrel per step
			if ((kind == 2 || kind == 12) && shotIndex != i) {
				continue;
			}

			Bullet shot = shots[i];
			int[] off = offset;

			// While the last bullet is an unfinished mode-2 bullet, new bullets are held back, but
			// the step is still used up.
			if ((lastBullet == null || lastBullet.isFinished() || lastBullet.mode != 2) && startTime == -1) {
				if (off == null) {
					off = new int[2];
				}

				// Each fired bullet is a copy of its barrel, stamped with the scheduled fire time
				// rather than the current time.
				if (kind != 3 || target.position[1] >= owner.position[1]) {
					Bullet copy = new Bullet(shot);
					copy.setStartTime(owner.getStartTime() + nextFireTick);
					copy.setOrigin(owner.position, off[0], off[1]);

					if (kind == 3) {
						copy.aimAt(target.position[0] - (owner.position[0] + off[0]), target.position[1] - (owner.position[1] + off[1]));
					}

					bullets.addElement(copy);

					if (copy.piercing) {
						// Piercing bullets are also registered where other code can shoot them.
						GameScene.shootableShots.addElement(copy);
					}

					lastBullet = copy;
					// Firing the final shot of a burst queues the loop animation, which update
					// starts on its next call.
					if (shotIndex == shotCount - 1 && loopAnim != null) {
						loopPending = true;
					}
				}
			}
			animating = true;
		}

		// Advances the schedule even when no bullet was spawned. For example, kind 1 puts its
		// three shots at +0, +200 and +400.
		nextFireTick += fireInterval;
		shotIndex++;
	}

	/**
	 * Returns 0 without an effect; otherwise the effect's width plus its own x offset.
	 */
	public final int getOffsetX() {
		if (effect == null || owner.position == null) {
			return 0;
		}
		return effect.getWidth() + effect.offsetX;
	}

	public final int getOffsetY() {
		if (effect == null || owner.position == null) {
			return 0;
		}
		return effect.getHeight() + effect.offsetY;
	}

	public final int getHeight() {
		if (effect == null || owner.position == null) {
			return 0;
		}
		return effect.getHeight();
	}

	public final int getY() {
		return owner.position[1] + getOffsetY();
	}

	/**
	 * A discrete hit costs damage × 1000 power. A mode-2 bullet drains damage × ticks since its
	 * previous contact, and only when the same bullet hit last: damage 2 with contacts at 1000 and
	 * 1050 drains 100, while first contact only records the time. Always returns false.
	 */
	public final boolean hit(Shot bullet) {
		if (bullet.mode != 2) {
			applyDamage(bullet.damage * 1000);
		} else {
			// continuous hits deal damage for the time since the previous hit
			if (bullet == lastHitBullet) {
				applyDamage(bullet.damage * (GameScene.elapsedTime - lastHitTick));
			}
			lastHitTick = GameScene.elapsedTime;
		}

		lastHitBullet = bullet;
		if (owner.position != null && owner.position != null) {
			GameScene.applyHitAt(bullet, owner.position[1] + getOffsetY());
		}
		return false;
	}

	/**
	 * Also sets the maximum that reset restores.
	 */
	public final void setPower(int value) {
		maxPower = value;
		power = value;
	}

	/**
	 * At zero or below, the attack swaps to its end sprite, stops firing and disables itself. The
	 * previous enabled state becomes the default for reset. If the owner has no other parts, it is
	 * dealt 1000000000 damage.
	 */
	private boolean applyDamage(int amount) {
		power -= amount;
		if (power <= 0) {
			activeAnim = endAnim;
			startTime = -1;
			loopTime = -1;
			shotIndex = shotCount;
			autoFire = false;
			enabledDefault = enabled;
			enabled = false;

			if (owner.position != null && owner.position != null) {
				GameScene.queueEffect((byte) 1, owner.position[0] + getOffsetX(), owner.position[1] + getOffsetY());
			}

			GameScene.obstacles.removeElement(this);
			if (!owner.hasParts()) {
				owner.damage(1000000000);
			}
		}
		return false;
	}

	/**
	 * Returns the owner's own position array, so changes to it move the owner; returns null when
	 * there is no owner or position.
	 */
	public final short[] getPosition() {
		if (owner != null && owner.position != null && owner.position != null) {
			return owner.position;
		}
		return null;
	}
}
