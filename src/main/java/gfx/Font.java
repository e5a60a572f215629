package gfx;

import javax.microedition.lcdui.Graphics;

// STUB
public class Font {
	public Font(String obj, String png, byte kind) {}
	public static void registerFont(Font font) {}
	public static Font getFont(byte kind) { return null; }
	public int getHeight() { return 0; }
	public int height() { return 0; }
	public int lineHeight() { return 0; }
	public int stringWidth(String s) { return 0; }
	public int charWidth(char c) { return 0; }
	public int drawChar(Graphics g, int x, int y, char c) { return 0; }
}
