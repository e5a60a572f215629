/*
 * Shows one image as a widget, sized to the image in layout and drawn from its top-left corner in
 * paint.
 */
package app;

import app.ui.Widget;
import gfx.GraphicsUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a picture the size of its image
public final class ImageSprite extends Widget {

	private Image image;

	public ImageSprite(String name) {
		this.image = GraphicsUtil.loadImage(name);
	}

	public final void layout() {
		// The size is set before super.layout, so the base layout works with the image's
		// dimensions.
		this.setWidth(this.image.getWidth());
		this.setHeight(this.image.getHeight());
		super.layout();
	}

	public final boolean paint(Graphics g, int x, int y) {
		if (!super.paint(g, x, y)) {
			return false;
		}

		g.drawImage(this.image, x, y, Graphics.LEFT | Graphics.TOP);
		return true;
	}
}
