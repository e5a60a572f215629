package anim;

import javax.microedition.lcdui.Graphics;

// STUB
public final class Sprite {
	public static void load(String file) {}
	public static void unload(String file) {}
	public static Sprite load(String file, String name) { return null; }
	public static int getMarkerOffset(Sprite s, boolean xAxis, int frame, String marker, boolean b) { return 0; }
	public static int getAnchor(Sprite s, String marker, boolean xAxis) { return 0; }
	public static int getMarkerDistance(Sprite s, String a, String b) { return 0; }
	public static int getOffset(Sprite s, String a, String b) { return 0; }
	public static int getFrameHeight(Sprite s) { return 0; }
	public static boolean draw(Graphics g, Sprite s, boolean flip, int x, int y, long time, long start, boolean loop, boolean b) { return true; }
	public static void restart(Sprite s) {}
}
