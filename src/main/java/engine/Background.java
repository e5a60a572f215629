package engine;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import res.SheetLoader;

// the level's scrolling map: colour bands stacked from the top, wrapping vertically
public final class Background {

	private static int[] colours;
	private static int[] heights;
	// the height of the whole map
	private static int total;
	private static int width, height;
	private static boolean enabled;

	// lines rrggbb,height
	public static void load(String name) throws IOException {
		Vector rows = SheetLoader.readTable(name);
		if (rows == null) {
			throw new IOException(name);
		}
		colours = new int[rows.size()];
		heights = new int[rows.size()];
		total = 0;
		for (int i = 0; i < colours.length; i++) {
			String[] band = (String[]) rows.elementAt(i);
			colours[i] = Integer.parseInt(band[0], 16);
			heights[i] = Integer.parseInt(band[1]);
			total += heights[i];
		}
	}

	public static void setSize(int w, int h) {
		width = w;
		height = h;
	}

	// the bands span the whole width, so a mirrored map looks the same
	public static void setMirrored(boolean m) {
	}

	public static void setEnabled(boolean e) {
		enabled = e;
	}

	// the map's top is at yOffset, and again every map height below it
	public static void paint(Graphics g, int x, int yOffset, int time) {
		if (colours == null || !enabled) {
			return;
		}
		int y = yOffset % total;
		if (y > 0) {
			y -= total;
		}
		while (y < height) {
			for (int i = 0; i < colours.length; i++) {
				if (y + heights[i] > 0 && y < height) {
					g.setColor(colours[i]);
					g.fillRect(x, y, width, heights[i]);
				}
				y += heights[i];
			}
		}
	}

	public static void unload() {
		colours = null;
	}
}
