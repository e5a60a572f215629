package app;

import app.ui.Widget;

// STUB
public final class ImageSprite extends Widget {
	public ImageSprite(String name) {}
}
