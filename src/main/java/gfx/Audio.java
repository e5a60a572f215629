package gfx;

// STUB
public final class Audio {
	public static void setChannels(int n) {}
	public static void load(String name, int a, int loops) {}
	public static void play(int id) {}
	public static void stopAll() {}
}
