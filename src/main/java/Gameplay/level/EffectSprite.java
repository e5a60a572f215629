package Gameplay.level;

import anim.Sprite;

// the box of an animation, read from its marker "box" (half width, half height around the point it is drawn at)
public final class EffectSprite {
	// the centre of the box, or its top-left corner when not loaded centred
	public int offsetX, offsetY;
	public Object images;
	private int width, height;

	// null when the animation is not loaded
	public static EffectSprite load(String res, String name, boolean centred) {
		Sprite s = Sprite.load(res, name);
		if (s == null) {
			return null;
		}
		EffectSprite e = new EffectSprite();
		e.width = Sprite.getMarkerOffset(s, true, 0, "box", false);
		e.height = Sprite.getMarkerOffset(s, false, 0, "box", false);
		if (!centred) {
			e.offsetX = -e.width;
			e.offsetY = -e.height;
		}
		return e;
	}

	// the in-game sprites have no image sets or sounds of their own
	public void bind(Object images, String sound) {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
