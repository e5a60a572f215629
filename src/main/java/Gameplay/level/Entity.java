package Gameplay.level;

import Gameplay.MainCanvas;
import anim.Sprite;
import gfx.GraphicsUtil;
import gfx.TileSheet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// an enemy of a level: the template read from the level file, and its pooled copies chained by next
public class Entity {
	public Entity next;
	public int typeId;
	public int count;
	public byte lane;
	public String tag;
	// health is 1000 per damage point of a bullet
	public int maxHealth, health, spawnGap, difficulty, dropValue;
	// the box: offsets from position to its centre, half sizes
	public EffectSprite bounds;
	public Attack[] parts = new Attack[0];
	// the centre
	public short[] position = new short[2];
	public boolean dieOnContact, hittable, visible;
	// set: drawn above the other shots (bosses)
	public Object overlay;
	// the .anm3 file of its animations
	public String resources;
	// attack delays are in level time units, like the spawn times
	public LevelLoader timeScale;
	public int timeDivisor;
	public EffectSprite graphicsSet;

	Sprite sprite;
	int startTime;
	Shot lastHit;
	int lastHitTime;
	private Hashtable data;
	private Vector attackData;
	private int spawnTime, speed, startX;
	private byte spawnType;
	private String anim;

	Entity() {
	}

	// the attributes of <e>: id, t (level time units), type (0 straight down, 1 weaving, 2 stops at the top),
	// lane (0..4), count, gap (ms between the copies), hp (bullet damage points), speed (pixels/s), res, anim,
	// cp (a checkpoint), contact (dies on contact without hurting), overlay
	Entity(Hashtable a, Vector attacks, LevelLoader loader) {
		data = a;
		attackData = attacks;
		timeScale = loader;
		typeId = LevelLoader.num(a, "id", 0);
		spawnTime = LevelLoader.num(a, "t", 0);
		spawnType = (byte) LevelLoader.num(a, "type", 0);
		lane = (byte) LevelLoader.num(a, "lane", 2);
		count = LevelLoader.num(a, "count", 1);
		spawnGap = LevelLoader.num(a, "gap", 0);
		maxHealth = LevelLoader.num(a, "hp", 1) * 1000;
		speed = LevelLoader.num(a, "speed", 60);
		resources = (String) a.get("res");
		anim = (String) a.get("anim");
		dieOnContact = a.get("contact") != null;
		overlay = a.get("overlay");
	}

	public Entity nextFree() {
		return next;
	}

	public void reset() {
		health = maxHealth;
		hittable = true;
		lastHit = null;
	}

	public void release() {
		for (Entity e = this; e != null; e = e.next) {
			for (int i = 0; i < e.parts.length; i++) {
				e.parts[i].clear();
			}
		}
	}

	public int getSpawnTime() {
		return spawnTime;
	}

	public byte getSpawnType() {
		return spawnType;
	}

	public void setSpawnType(byte t) {
		spawnType = t;
	}

	public String getTag() {
		return tag;
	}

	public void setMaxHealth(int h) {
		maxHealth = health = h;
	}

	// builds the sprite, the box, the attacks and count - 1 copies
	public void init() {
		timeDivisor = difficulty;
		sprite = Sprite.load(resources, anim);
		bounds = EffectSprite.load(resources, anim, true);
		parts = new Attack[attackData.size()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = attack((Hashtable) attackData.elementAt(i));
		}
		next = null;
		for (int i = 1; i < count; i++) {
			Entity e = new Entity(data, attackData, timeScale);
			e.count = 1;
			e.difficulty = difficulty;
			e.init();
			e.next = next;
			next = e;
		}
	}

	// the attributes of <a>: kind, x and y (from the centre), delay (level time units after the spawn, "a,b"),
	// period (ms), look (its animation), box (the animation of the destroyed part: makes it a part to shoot off)
	// and power (bullet damage points)
	private Attack attack(Hashtable s) {
		Attack a = new Attack(this, MainCanvas.playerData, (byte) LevelLoader.num(s, "kind", 5));
		if (s.get("delay") != null) {
			String[] d = GraphicsUtil.splitOnComma((String) s.get("delay"), ',');
			for (int j = 0; j < d.length; j++) {
				a.addDelay(Integer.parseInt(d[j]));
			}
		}
		a.setAnimations(null, null, (String) s.get("look"), null);
		if (s.get("box") != null) {
			a.setEffect((String) s.get("box"), LevelLoader.num(s, "power", 1) * 1000);
		}
		a.setScale(difficulty);
		a.configure();
		int x = LevelLoader.num(s, "x", 0);
		int y = LevelLoader.num(s, "y", 0);
		a.setOffset(x, y);
		if (a.effect != null) {
			a.effect.offsetX += x;
			a.effect.offsetY += y;
		}
		a.period = LevelLoader.num(s, "period", a.period);
		a.bullets = GameScene.enemyShots;
		return a;
	}

	public void prepare() {
		startX = MainCanvas.screenWidth * (2 * lane + 1) / 10;
		position[0] = (short) startX;
		position[1] = (short) -bounds.getHeight();
	}

	public void start() {
		startTime = GameScene.elapsedTime;
		for (int i = 0; i < parts.length; i++) {
			parts[i].reset();
		}
	}

	public boolean isCheckpoint() {
		return data.get("cp") != null;
	}

	public boolean isLocked() {
		return false;
	}

	// below the screen
	public boolean isFinished() {
		return position[1] - bounds.getHeight() > MainCanvas.screenHeight;
	}

	public void update() {
		int t = GameScene.elapsedTime - startTime;
		int y = -bounds.getHeight() + speed * t / 1000;
		if (spawnType == 1) {
			position[0] = (short) (startX + 30 * GraphicsUtil.sine(t * 18 / 100) / 1024);
		} else if (spawnType == 2 && y > MainCanvas.screenHeight / 4) {
			y = MainCanvas.screenHeight / 4;
		}
		position[1] = (short) y;
		for (int i = 0; i < parts.length; i++) {
			parts[i].update();
		}
	}

	// alive and on the screen
	public boolean isActive() {
		return health > 0 && position[1] + bounds.getHeight() > 0;
	}

	// the player's kill: explosion, score, kill count and the drop
	public void damage(int d) {
		if (health <= 0) {
			return;
		}
		health -= d;
		if (health <= 0) {
			hittable = false;
			GameScene.levelScore++;
			GameScene.score += maxHealth / 100;
			GameScene.queueEffect((byte) (overlay != null ? 4 : 1), position[0], position[1]);
			if (dropValue > 0) {
				Bullet drop = new Bullet(0, (byte) 121, 5, 0, 10000, (byte) 1);
				drop.value = dropValue;
				drop.setStartTime(GameScene.elapsedTime);
				drop.setOrigin(position, 0, 0);
				GameScene.pickups.addElement(drop);
			}
		}
	}

	// a shot of mode 2 deals its damage per ms while it keeps touching
	public void hit(Shot s) {
		Shot last = lastHit;
		lastHit = s;
		if (s.mode != 2) {
			damage(s.damage * 1000);
		} else if (s == last) {
			damage(s.damage * (GameScene.elapsedTime - lastHitTime));
		}
		lastHitTime = GameScene.elapsedTime;
		GameScene.applyHit(s, this);
	}

	// true while one of its parts is still there to shoot off
	final boolean hasParts() {
		for (int i = 0; i < parts.length; i++) {
			if (GameScene.obstacles.contains(parts[i])) {
				return true;
			}
		}
		return false;
	}

	public void paint(Graphics g, TileSheet s) {
		Sprite.draw(g, sprite, false, position[0], position[1], GameScene.elapsedTime, startTime, true, false);
		for (int i = 0; i < parts.length; i++) {
			parts[i].draw(g);
		}
	}

	public int getStartTime() {
		return startTime;
	}
}
