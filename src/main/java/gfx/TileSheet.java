package gfx;

import javax.microedition.lcdui.Image;

// the frames of a frame table cut from one texture
public final class TileSheet {

	public Image image;
	public Rect[] frames;
}
