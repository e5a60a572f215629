package app;

import app.ui.Widget;
import gfx.GraphicsUtil;
import gfx.Rect;
import javax.microedition.lcdui.Graphics;

// a frame of ui sheet frames around the widget's box, the inside filled with fillColor unless it is -1;
// the eight frame ids go clockwise from the top-left corner:
// top-left, top, top-right, right, bottom-right, bottom, bottom-left, left
public final class Highlight extends Widget {

	// cleared by the owner that sets the size itself (FocusAnimator); the frame never sizes itself
	public boolean autoSize;
	private int[] frames;

	public Highlight(int topLeft, int top, int topRight, int right, int bottomRight, int bottom, int bottomLeft, int left) {
		this.frames = new int[] {topLeft, top, topRight, right, bottomRight, bottom, bottomLeft, left};
	}

	public final boolean paint(Graphics g, int x, int y) {
		Rect[] sheet = Gameplay.MainCanvas.ui.frames;
		int leftWidth = sheet[this.frames[7]].width;
		int rightWidth = sheet[this.frames[3]].width;
		int topHeight = sheet[this.frames[0]].height;
		int bottomHeight = sheet[this.frames[6]].height;
		int middle = this.getHeight() - topHeight - bottomHeight;
		if (this.fillColor != -1) {
			int saved = g.getColor();
			g.setColor(this.fillColor);
			g.fillRect(x + leftWidth, y + topHeight, this.getWidth() - leftWidth - rightWidth, middle);
			g.setColor(saved);
		}

		if (middle > 0) {
			GraphicsUtil.drawFrameColumn(g, x, y + topHeight, middle, this.frames[7], this.frames[7], this.frames[7]);
			GraphicsUtil.drawFrameColumn(g, x + this.getWidth() - rightWidth, y + topHeight, middle, this.frames[3], this.frames[3], this.frames[3]);
		}

		GraphicsUtil.drawFrameRow(g, x, y, this.getWidth(), this.frames[0], this.frames[1], this.frames[2]);
		GraphicsUtil.drawFrameRow(g, x, y + this.getHeight() - bottomHeight, this.getWidth(), this.frames[6], this.frames[5], this.frames[4]);
		return true;
	}
}
