package res;

import gfx.GraphicsUtil;
import gfx.Rect;
import gfx.TileSheet;

import java.util.Hashtable;
import java.util.Vector;

// frame tables (.obj) and the textures they cut
public final class SheetLoader {

	// obj -> Rect[]
	private static Hashtable tables = new Hashtable();
	// obj + "|" + png -> TileSheet
	private static Hashtable sheets = new Hashtable();

	// the data lines of a text resource split on ',' ('#' lines and blank lines skipped); null when missing
	public static Vector readTable(String name) {
		byte[] data = GraphicsUtil.readResourceBytes(name);
		if (data.length == 0) {
			return null;
		}
		String text = new String(data);
		Vector rows = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			start = end + 1;
			if (line.length() != 0 && line.charAt(0) != '#') {
				rows.addElement(GraphicsUtil.splitOnComma(line, ','));
			}
		}
		return rows;
	}

	// one frame per line: x,y,w,h
	public static void load(String obj) {
		Vector rows = readTable(obj);
		Rect[] frames = new Rect[rows.size()];
		for (int i = 0; i < frames.length; i++) {
			String[] f = (String[]) rows.elementAt(i);
			frames[i] = new Rect(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
		}
		tables.put(obj, frames);
	}

	public static void setTexture(String obj, String png) {
		if (sheets.get(obj + "|" + png) != null) {
			return;
		}
		TileSheet sheet = new TileSheet();
		sheet.image = GraphicsUtil.loadImage(png);
		sheet.frames = (Rect[]) tables.get(obj);
		sheets.put(obj + "|" + png, sheet);
	}

	public static TileSheet loadSheet(String obj, String png) {
		return (TileSheet) sheets.get(obj + "|" + png);
	}

	public static void unloadTexture(String obj, String png) {
		sheets.remove(obj + "|" + png);
	}
}
