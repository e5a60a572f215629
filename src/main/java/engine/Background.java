package engine;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;

// STUB
public final class Background {
	public static void load(String name) throws IOException {}
	public static void setSize(int w, int h) {}
	public static void setMirrored(boolean m) {}
	public static void setEnabled(boolean e) {}
	public static void paint(Graphics g, int x, int y, int time) {}
	public static void unload() {}
}
