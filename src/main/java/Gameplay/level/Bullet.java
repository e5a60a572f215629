package Gameplay.level;

import Gameplay.MainCanvas;
import anim.Sprite;
import gfx.GraphicsUtil;
import gfx.Rect;
import gfx.TileSheet;
import javax.microedition.lcdui.Graphics;

// a shot flying along a direction from where it was fired; speed is in pixels per 100 ms
public final class Bullet extends Shot {
	// piercing: the player can shoot it down; anchored: it follows its owner
	public boolean piercing, anchored;
	public int speed;
	// a frame of the pieces sheet, or -1 for an animation
	private byte frame;
	private int life;
	private String anim, res;
	private Sprite sprite;
	private boolean loop;
	// a missile turns towards its target every turn ms
	private PlayerData homing;
	private int turn;
	// direction x 1024
	private int dirX, dirY;
	private int startTime, born;
	private short[] origin;
	private int offX, offY;

	public Bullet(int angle, byte frame, int speed, int damage, int life, byte kind) {
		setAngle(angle);
		this.frame = frame;
		this.speed = speed;
		this.damage = damage;
		this.life = life;
		this.kind = kind;
		// pickups use the 20x20 frames
		if (frame >= 112) {
			width = height = 10;
		}
	}

	public Bullet(String anim, String res, int angle, boolean loop, int damage, byte kind, byte mode) {
		this(anim, angle, loop, damage, kind, mode);
		this.res = res;
	}

	// the animation comes from the owner's file
	public Bullet(String anim, int angle, boolean loop, int damage, byte kind, byte mode) {
		this(angle, (byte) -1, 10, damage, 100000, kind);
		this.anim = anim;
		this.loop = loop;
		this.mode = mode;
	}

	public Bullet(PlayerData target, int turn, String anim, int speed, int damage, byte kind) {
		this(anim, 0, true, damage, kind, (byte) 0);
		homing = target;
		this.turn = turn;
		this.speed = speed;
		life = 6000;
	}

	public Bullet(Bullet o) {
		kind = o.kind;
		owner = o.owner;
		effect = o.effect;
		damage = o.damage;
		mode = o.mode;
		width = o.width;
		height = o.height;
		piercing = o.piercing;
		anchored = o.anchored;
		speed = o.speed;
		frame = o.frame;
		life = o.life;
		anim = o.anim;
		res = o.res;
		loop = o.loop;
		homing = o.homing;
		turn = o.turn;
		dirX = o.dirX;
		dirY = o.dirY;
	}

	// degrees: 0 down the screen, 180 up
	public void setAngle(int a) {
		dirX = GraphicsUtil.sine(a);
		dirY = GraphicsUtil.sine(a + 90);
	}

	// one of 8 directions, 45 degrees apart
	public void setDirection(byte d) {
		setAngle(d * 45);
	}

	public void setStartTime(int t) {
		startTime = born = t;
	}

	public void setOrigin(short[] pos, int dx, int dy) {
		origin = anchored ? pos : new short[] { pos[0], pos[1] };
		offX = dx;
		offY = dy;
		if (anim != null) {
			String file = res != null ? res : owner.resources;
			sprite = Sprite.load(file, anim);
			EffectSprite box = EffectSprite.load(file, anim, true);
			if (box != null) {
				width = box.getWidth();
				height = box.getHeight();
			}
		}
		update();
	}

	public void aimAt(int dx, int dy) {
		int len = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
		if (len > 0) {
			dirX = dx * 1024 / len;
			dirY = dy * 1024 / len;
		}
	}

	public void update() {
		int t = GameScene.elapsedTime - startTime;
		if (homing != null && t >= turn) {
			origin = new short[] { (short) x, (short) y };
			offX = offY = 0;
			startTime = GameScene.elapsedTime;
			t = 0;
			aimAt(homing.position[0] - x, homing.position[1] - y);
		}
		x = origin[0] + offX + dirX * speed * t / 102400;
		y = origin[1] + offY + dirY * speed * t / 102400;
		if (GameScene.elapsedTime - born > life || x < -20 || y < -20 || x > MainCanvas.screenWidth + 20 || y > MainCanvas.screenHeight + 20) {
			destroy();
		}
		// an area shot touches again each frame
		active = !finished;
	}

	public void paint(Graphics g, TileSheet sheet) {
		if (frame >= 0) {
			Rect r = sheet.frames[frame];
			GraphicsUtil.drawTile(g, sheet, frame, false, x - r.width / 2, y - r.height / 2);
		} else if (Sprite.draw(g, sprite, false, x, y, GameScene.elapsedTime, born, loop, false)) {
			destroy();
		}
	}
}
