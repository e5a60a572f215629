package app;

import app.ui.Command;
import app.ui.Selection;
import app.ui.Widget;
import gfx.Font;
import gfx.GraphicsUtil;
import javax.microedition.lcdui.Graphics;

// a text label or a button; the align bits are the Graphics anchors: 1 centres the text across, 2 down
public final class Item extends Widget {

	private boolean wrap;
	private String[] lines;
	// the right-aligned column of a two-column row
	private String right;

	public Item(byte kind) {
		this.kind = kind;
	}

	public Item(byte kind, String text, Font font, boolean a, boolean b, boolean selected) {
		this.kind = kind;
		this.caption = text;
		this.font = font;
		this.setSelected(selected);
	}

	// a row of two columns, the text split at the separator: "Kills:}}3/10"
	public Item(String text, String separator, Font font) {
		int at = text.indexOf(separator);
		if (at < 0) {
			this.caption = text;
		} else {
			this.caption = text.substring(0, at);
			this.right = text.substring(at + separator.length());
		}

		this.font = font;
		this.setSelected(false);
	}

	// the caption breaks into lines over the width of the item
	public final void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	// sizes the item to its text; a width already set wider is kept
	public final void measure() {
		if (this.wrap) {
			if (this.getWidth() == 0) {
				this.setWidth(this.parent.getInnerWidth());
			}

			this.lines = GraphicsUtil.wrapText(this.caption, this.font, this.getInnerWidth(), null);
			this.setInnerHeight(this.lines.length * this.font.getHeight());
		} else {
			int textWidth = this.font.stringWidth(this.caption) + (this.right == null ? 0 : this.font.stringWidth(this.right));
			if (textWidth + 2 * this.getPadding() > this.getWidth()) {
				this.setInnerWidth(textWidth);
			}

			this.setInnerHeight(this.font.getHeight());
		}

		this.markMeasured(true);
	}

	// the action of the button: its command becomes the soft key while it has the focus
	public final void setCommand(Command command) {
		this.addDecoration(command);
	}

	public final Widget getWidget() {
		return this;
	}

	public final void layout() {
		if (!this.isMeasured()) {
			this.measure();
		}

		super.layout();
	}

	public final boolean paint(Graphics g, int x, int y) {
		if (!super.paint(g, x, y)) {
			return false;
		}

		// the selection stands behind the focused button
		if (this.isSelected() && this.isActive()) {
			Selection.highlight.setWidth(this.getWidth());
			Selection.highlight.setHeight(this.getHeight());
			Selection.highlight.paint(g, x, y);
		}

		int count = this.lines == null ? 1 : this.lines.length;
		int left = x + this.getPadding();
		int top = y + this.getPadding();
		int anchor = Graphics.LEFT | Graphics.TOP;
		if ((this.getAlign() & 1) != 0) {
			left = x + this.getWidth() / 2;
			anchor = Graphics.HCENTER | Graphics.TOP;
		}

		if ((this.getAlign() & 2) != 0) {
			top = y + (this.getHeight() - count * this.font.getHeight()) / 2;
		}

		for (int i = 0; i < count; ++i) {
			GraphicsUtil.drawTextAligned(g, left, top + i * this.font.getHeight(), this.lines == null ? this.caption : this.lines[i], this.font, anchor);
		}

		if (this.right != null) {
			GraphicsUtil.drawTextAligned(g, x + this.getWidth() - this.getPadding(), top, this.right, this.font, Graphics.RIGHT | Graphics.TOP);
		}

		return true;
	}
}
