package res;

import gfx.TileSheet;

// STUB
public final class SheetLoader {
	public static void load(String obj) {}
	public static void setTexture(String obj, String png) {}
	public static TileSheet loadSheet(String obj, String png) { return null; }
	public static void unloadTexture(String obj, String png) {}
}
