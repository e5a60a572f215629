package Gameplay.level;

import gfx.TileSheet;
import javax.microedition.lcdui.Graphics;

// anything that moves and collides: bullets of both sides and pickups
public abstract class Shot {
	public boolean active = true;
	// 1 and 3 die on contact, 2 is a beam hitting the nearest, 4 an area hitting all it covers
	public byte kind;
	public Object target;
	public Entity owner;
	// the effect queued where it hits
	public byte effect = 3;
	// a pickup adds value / 1000 to the score
	public int value;
	public int damage;
	// 2: continuous damage for the time it touches
	public byte mode;
	// the centre and the half size of its box
	int x, y, width = 4, height = 4;
	boolean finished;

	public boolean isFinished() {
		return finished;
	}

	public abstract void update();

	public void destroy() {
		active = false;
		finished = true;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public abstract void paint(Graphics g, TileSheet sheet);
}
