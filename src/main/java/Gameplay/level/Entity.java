package Gameplay.level;

import gfx.TileSheet;
import javax.microedition.lcdui.Graphics;

// STUB
public class Entity {
	public Entity next;
	public int typeId;
	public int count;
	public byte lane;
	public String tag;
	public int maxHealth, health, spawnGap, difficulty, dropValue;
	public EffectSprite bounds;
	public Attack[] parts = new Attack[0];
	public short[] position = new short[2];
	public boolean dieOnContact, hittable, visible;
	public Object overlay;
	public String resources;
	public LevelLoader timeScale;
	public int timeDivisor;
	public EffectSprite graphicsSet;
	public Entity nextFree() { return next; }
	public void reset() {}
	public void release() {}
	public int getSpawnTime() { return 0; }
	public byte getSpawnType() { return 0; }
	public void setSpawnType(byte t) {}
	public String getTag() { return tag; }
	public void setMaxHealth(int h) {}
	public void init() {}
	public void prepare() {}
	public void start() {}
	public boolean isCheckpoint() { return false; }
	public boolean isLocked() { return false; }
	public boolean isFinished() { return true; }
	public void update() {}
	public boolean isActive() { return false; }
	public void damage(int d) {}
	public void hit(Shot s) {}
	public void paint(Graphics g, TileSheet s) {}
	public int getStartTime() { return 0; }
}
