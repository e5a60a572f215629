package Gameplay.level;

import gfx.TileSheet;
import javax.microedition.lcdui.Graphics;

// STUB
public class Shot {
	public boolean active;
	public byte kind;
	public Object target;
	public Entity owner;
	public byte effect;
	public int value;
	public int damage;
	public byte mode;
	public boolean isFinished() { return true; }
	public void update() {}
	public void destroy() {}
	public int getX() { return 0; }
	public int getY() { return 0; }
	public int getWidth() { return 0; }
	public int getHeight() { return 0; }
	public void paint(Graphics g, TileSheet sheet) {}
}
