package Gameplay.level;

// STUB
public final class LevelLoader {
	public Object sceneRef;
	public LevelLoader(String name) {}
	public boolean load() { return false; }
	public Object create() { return null; }
	public int convert(int t) { return t; }
}
