package Gameplay.level;

// STUB
public final class EffectSprite {
	public int offsetX, offsetY;
	public Object images;
	public static EffectSprite load(String res, String name, boolean b) { return null; }
	public void bind(Object images, String sound) {}
	public int getWidth() { return 0; }
	public int getHeight() { return 0; }
}
