package anim;

import gfx.GraphicsUtil;
import gfx.TileSheet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import res.SheetLoader;

// an animation of a .anm3 file: frames of a sheet cut by interface.obj, each with an offset, a duration and markers
public final class Sprite {

	// file -> Hashtable of name -> Sprite
	private static Hashtable files = new Hashtable();

	// the texture the frames are cut from
	private String texture;
	// per frame: sheet frame id (-1 = nothing), dx, dy, ms
	private int[][] frames;
	// per frame: marker name -> int[] {x, y}
	private Hashtable[] markers;
	private int duration;

	public static void load(String file) {
		Vector rows = SheetLoader.readTable(file);
		if (rows == null) {
			return;
		}
		Hashtable anims = new Hashtable();
		String texture = null;
		Sprite s = null;
		Vector frames = new Vector();
		Vector markers = new Vector();
		for (int i = 0; i < rows.size(); i++) {
			String[] f = (String[]) rows.elementAt(i);
			if (f[0].equals("sheet")) {
				texture = f[1];
			} else if (f[0].equals("anim")) {
				if (s != null) {
					s.finish(frames, markers);
				}
				s = new Sprite();
				s.texture = texture;
				anims.put(f[1], s);
				frames.removeAllElements();
				markers.removeAllElements();
				markers.addElement(new Hashtable());
			} else if (f[0].equals("frame")) {
				if (!frames.isEmpty()) {
					markers.addElement(new Hashtable());
				}
				frames.addElement(new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])});
			} else if (f[0].equals("mark")) {
				((Hashtable) markers.lastElement()).put(f[1], new int[] {Integer.parseInt(f[2]), Integer.parseInt(f[3])});
			}
		}
		if (s != null) {
			s.finish(frames, markers);
		}
		files.put(file, anims);
	}

	private void finish(Vector frameList, Vector markerList) {
		frames = new int[frameList.size()][];
		frameList.copyInto(frames);
		markers = new Hashtable[markerList.size()];
		markerList.copyInto(markers);
		for (int i = 0; i < frames.length; i++) {
			duration += frames[i][3];
		}
	}

	public static void unload(String file) {
		files.remove(file);
	}

	// the named animation of a loaded file; null when absent
	public static Sprite load(String file, String name) {
		Hashtable anims = (Hashtable) files.get(file);
		return anims == null ? null : (Sprite) anims.get(name);
	}

	// the x or y of a marker of a frame; 0 when it is missing
	public static int getMarkerOffset(Sprite s, boolean xAxis, int frame, String marker, boolean b) {
		if (s == null || frame >= s.markers.length) {
			return 0;
		}
		int[] m = (int[]) s.markers[frame].get(marker);
		return m == null ? 0 : m[xAxis ? 0 : 1];
	}

	public static int getAnchor(Sprite s, String marker, boolean xAxis) {
		return getMarkerOffset(s, xAxis, 0, marker, true);
	}

	// horizontal distance from marker a to marker b
	public static int getMarkerDistance(Sprite s, String a, String b) {
		return getAnchor(s, b, true) - getAnchor(s, a, true);
	}

	// vertical distance from marker a to marker b
	public static int getOffset(Sprite s, String a, String b) {
		return getAnchor(s, b, false) - getAnchor(s, a, false);
	}

	// the height of the sheet frame of the first frame
	public static int getFrameHeight(Sprite s) {
		TileSheet sheet = s == null ? null : SheetLoader.loadSheet("interface.obj", s.texture);
		if (sheet == null || s.frames.length == 0 || s.frames[0][0] == -1) {
			return 0;
		}
		return sheet.frames[s.frames[0][0]].height;
	}

	// draws the frame shown at time - start; true once a non-looping animation has run its whole duration
	public static boolean draw(Graphics g, Sprite s, boolean flip, int x, int y, long time, long start, boolean loop, boolean b) {
		if (s == null || s.frames.length == 0) {
			return true;
		}
		long t = time - start;
		boolean ended = !loop && s.duration > 0 && t >= s.duration;
		if (s.duration > 0) {
			t = loop ? t % s.duration : Math.min(t, s.duration - 1);
		}
		int i = 0;
		while (i < s.frames.length - 1 && t >= s.frames[i][3]) {
			t -= s.frames[i][3];
			i++;
		}
		int[] f = s.frames[i];
		TileSheet sheet = SheetLoader.loadSheet("interface.obj", s.texture);
		if (f[0] != -1 && sheet != null) {
			GraphicsUtil.drawTile(g, sheet, f[0], flip, x + f[1], y + f[2]);
		}
		return ended;
	}

	// frames follow the clock the callers pass to draw, so there is nothing to rewind
	public static void restart(Sprite s) {
	}
}
