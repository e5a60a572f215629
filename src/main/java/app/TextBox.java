package app;

import app.ui.Widget;
import gfx.Font;
import gfx.GraphicsUtil;
import javax.microedition.lcdui.Graphics;

// one line of text centred in its box; the owner sizes and places the box
public final class TextBox extends Widget {

	public TextBox(String text, Font font, int a, boolean b) {
		this.caption = text;
		this.font = font;
	}

	public final boolean paint(Graphics g, int x, int y) {
		if (!super.paint(g, x, y)) {
			return false;
		}

		GraphicsUtil.drawTextAligned(g, x + this.getWidth() / 2, y + this.getHeight() / 2, this.caption, this.font, Graphics.HCENTER | Graphics.VCENTER);
		return true;
	}
}
