/*
 * Shows a caption as wrapped lines that scroll one line at a time inside a box of limited height.
 * layout wraps the text through paginate and sizes the visible window firstIndex..lastIndex, onKey
 * slides that window, and paint draws it top-aligned, or bottom-aligned once it reaches the last
 * line, reporting the pixel position to the scroll bar. paint reads offsets, which only paginate
 * creates.
 */
package app;

import app.ui.Director;
import app.ui.ProgressBar;
import app.ui.Widget;
import gfx.Font;
import gfx.GraphicsUtil;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends Director {

	private String[] lines = new String[0];
	private int[] offsets;
	private int firstIndex;
	private int lastIndex;
	private ProgressBar scrollBar;
	private boolean centered;

	public ScrollingText() {
		kind = Widget.KIND_TEXT;
	}

	public ScrollingText(String caption) {
		kind = Widget.KIND_TEXT;
		this.caption = caption;
	}

	public ScrollingText(String caption, Font font) {
		kind = Widget.KIND_TEXT;
		this.caption = caption;
		this.font = font;
	}

	public final void setCenterVertical(boolean value) {
		this.centered = value;
	}

	public final void layout() {
		this.paginate(true);
		if (this.firstIndex == 0) {
			// The window is resized only while at the top; a scrolled window keeps its indices.
			// Example: inner height 50, font height 12 and 10 lines give min(4, 10) - 1 = 3.
			this.lastIndex = Math.min(this.getInnerHeight() / this.font.getHeight(), this.lines.length) - 1;
		}

	}

	private void paginate(boolean fitScrollBar) {
		// Runs at most twice: the second pass rewraps in the width left beside the new scroll bar
		// and then returns. An empty caption or a zero inner width keeps the previous lines.
		while (this.caption != null && this.caption.length() != 0 && this.getInnerWidth() != 0) {
			this.lines = GraphicsUtil.wrapText(this.caption, this.font, this.getInnerWidth(), null);
			this.offsets = new int[this.lines.length];
			if (this.centered) {
				for (int i = 0; i < this.lines.length; ++i) {
					// Inner width 100 and a 60-pixel line give (100 - 60) >> 1 = 20.
					this.offsets[i] = (this.getInnerWidth() - this.font.stringWidth(this.lines[i]) >> 1);
				}
			}

			int textHeight = this.font.getHeight() * this.lines.length;
			this.setInnerHeight(textHeight);
			if (textHeight == 0 || textHeight <= this.getInnerHeight()) {
				return;
			}

			// text does not fit: add a scroll bar and wrap again in the narrower space
			this.scrollBar = new ProgressBar(this.getInnerHeight(), textHeight);
			this.setHeight(this.getMaxHeight());
			if (!fitScrollBar) {
				return;
			}

			// Only innerWidth shrinks, leaving room for the bar and one padding between text and
			// bar.
			this.setInnerWidthOnly(this.getWidth() - 3 * this.getPadding() - this.scrollBar.getWidth());
			fitScrollBar = false;
		}

	}

	public final boolean paint(Graphics g, int x, int y) {
		if (!super.paint(g, x, y)) {
			return false;
		} else {
			int left = x + this.getPadding();
			int top = y + this.getPadding();
			GraphicsUtil.pushClip(g, left, top, this.getWidth() - 2 * this.getPadding(), this.getInnerHeight(), true);
			int scrollPosition;
			// Away from the end, the line after lastIndex is also drawn so a partial row fills the
			// bottom under the clip.
			if (this.lastIndex != this.lines.length - 1) {
				int lineY = 0;
				int stop = this.lastIndex + 1;
				scrollPosition = -this.firstIndex * this.font.getHeight();

				for (int i = this.firstIndex; i <= stop; ++i) {
					GraphicsUtil.drawText(g, left + this.offsets[i], top + lineY, this.lines[i], this.font);
					lineY += this.font.getHeight();
				}
			} else {
				// at the end of the text the lines are drawn upwards from the bottom edge
				int lineY = -this.font.getHeight();
				int stop = this.firstIndex;
				if (this.firstIndex != 0) {
					--stop;
				}

				// Inner height 50 with 10 lines of 12 gives 50 - 120 = -70.
				scrollPosition = this.getInnerHeight() - this.lines.length * this.font.getHeight();

				for (int i = this.lastIndex; i >= stop; --i) {
					GraphicsUtil.drawText(g, left + this.offsets[i], top + this.getInnerHeight() + lineY, this.lines[i], this.font);
					lineY -= this.font.getHeight();
				}
			}

			if (this.scrollBar != null) {
				this.scrollBar.setProgress(this.getInnerHeight(), scrollPosition);
				this.scrollBar.paint(g, left + this.getPadding() + this.getInnerWidth(), top);
			}

			GraphicsUtil.popClip(g);
			return true;
		}
	}

	public final boolean atEnd() {
		return this.lastIndex == this.lines.length - 1 ? true : false;
	}

	public final boolean atStart() {
		return this.firstIndex == 0;
	}

	public final void onKey(boolean reset, int time, int key) {
		if (reset) {
			this.repeatTimer = 0;
		}

		// A call acts once currentTime - time reaches repeatTimer: at once after a reset, which
		// arms repeatDelayFirst, and each later action arms repeatDelay.
		if (key != 0 && Gameplay.MainCanvas.currentTime - time >= this.repeatTimer) {
			this.repeatTimer = this.repeatTimer == 0 ? this.repeatDelayFirst : this.repeatDelay;
			if (key == 2) {
				if (this.lastIndex < this.lines.length - 1) {
					++this.firstIndex;
					++this.lastIndex;
				}
			} else if (key == 1 && this.firstIndex > 0) {
				--this.firstIndex;
				--this.lastIndex;
			}

		}
	}
}
