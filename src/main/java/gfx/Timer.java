package gfx;

import javax.microedition.lcdui.Graphics;

// STUB
public final class Timer {
	public Timer(int a, int b, int c, int max, boolean clock, byte style) {}
	public Timer(int a, int b, int c, int max, byte style) {}
	public void start() {}
	public void tick() {}
	public boolean isActive() { return false; }
	public void finish() {}
	public void reset() {}
	public void setValue(int v) {}
	public void paint(Graphics g, int x, int y) {}
}
