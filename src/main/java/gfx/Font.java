package gfx;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import res.SheetLoader;

// a bitmap font: one glyph rect per char code, cut from one image
public class Font {

	// kind -> Font
	private static Hashtable fonts = new Hashtable();

	private byte kind;
	// frames indexed by char code; null for chars the font lacks
	private TileSheet glyphs = new TileSheet();
	private int height;

	// glyph lines: code,x,y,w,h
	public Font(String obj, String png, byte kind) {
		this.kind = kind;
		Vector rows = SheetLoader.readTable(obj);
		int last = 0;
		for (int i = 0; i < rows.size(); i++) {
			last = Math.max(last, Integer.parseInt(((String[]) rows.elementAt(i))[0]));
		}
		glyphs.frames = new Rect[last + 1];
		for (int i = 0; i < rows.size(); i++) {
			String[] f = (String[]) rows.elementAt(i);
			Rect r = new Rect(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
			glyphs.frames[Integer.parseInt(f[0])] = r;
			height = Math.max(height, r.height);
		}
		glyphs.image = GraphicsUtil.loadImage(png);
	}

	public static void registerFont(Font font) {
		fonts.put(new Integer(font.kind), font);
	}

	public static Font getFont(byte kind) {
		return (Font) fonts.get(new Integer(kind));
	}

	// the distance between two lines of text
	public int getHeight() {
		return height + 2;
	}

	// the height of the tallest glyph
	public int height() {
		return height;
	}

	// the height of a line without the gap below it
	public int lineHeight() {
		return height;
	}

	public int stringWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += charWidth(s.charAt(i)) + 1;
		}
		return w;
	}

	public int charWidth(char c) {
		return glyph(c).width;
	}

	// y is the vertical centre of the line; glyphs shorter than the line sit on its bottom
	public int drawChar(Graphics g, int x, int y, char c) {
		Rect r = glyph(c);
		if (r != glyphs.frames[' ']) {
			GraphicsUtil.drawTile(g, glyphs, c, false, x, y - height / 2 + height - r.height);
		}
		return r.width;
	}

	// chars the font lacks measure and draw as a space
	private Rect glyph(char c) {
		if (c < glyphs.frames.length && glyphs.frames[c] != null) {
			return glyphs.frames[c];
		}
		return glyphs.frames[' '];
	}
}
