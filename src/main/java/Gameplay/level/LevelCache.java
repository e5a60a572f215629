package Gameplay.level;

// STUB
public final class LevelCache {
	public static void clear() {}
}
