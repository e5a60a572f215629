/*
 * Lays out a string one character per item, packed into rows of Panel2s no wider than maxWidth,
 * and keeps the column when focus moves between rows. focusNext and focusPrevious record the
 * absolute x of the focused character, let Form move focus to another row, then selectNearest
 * focuses that row's item closest to the recorded x. Each focused child must be a WidgetContainer.
 */
package app;

import app.ui.Form;
import app.ui.Panel2;
import app.ui.Widget;
import app.ui.WidgetContainer;
import gfx.Font;
import java.util.Vector;

public final class WrappedText extends Form {

	private String text;
	private int maxWidth;

	public WrappedText(String text, Font font, int maxWidth, int height) {
		this.text = text;
		this.font = font;
		this.maxWidth = maxWidth;
		this.setPadding(2);
		this.setSelected(true);

		Panel2 panel;
		(panel = new Panel2()).setSelected(true);
		panel.setPadding(this.getPadding());

		int rowWidth = 0;

		for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
			Item item;
			(item = new Item((byte) 4, "" + text.charAt(charIndex), font, true, true, true)).setPadding(this.getPadding());
			item.measure();

			// start a new row when the character no longer fits
			if ((item.getWidth() + rowWidth) > this.maxWidth) {
				rowWidth = 0;
				this.getChildren().add(panel);
				(panel = new Panel2()).setSelected(true);
				panel.setCenterVertical(true);
				panel.setPadding(this.getPadding());
			}

			// Example with maxWidth 20, items 8 wide and padding 2: the row sums 10, then 20, and
			// the third item (8 + 20 = 28) opens a new row.
			rowWidth += item.getWidth() + panel.getPadding();
			panel.getChildren().add(item);
		}

		if (rowWidth != 0) {
			this.getChildren().add(panel);
		}

		this.setInnerWidth(this.maxWidth);
	}

	public final void focusNext() {
		int offset = this.focused.getOffsetX() + ((WidgetContainer) this.focused).focused.getOffsetX();
		super.focusNext();
		this.selectNearest(offset);
	}

	public final void focusPrevious() {
		int offset = this.focused.getOffsetX() + ((WidgetContainer) this.focused).focused.getOffsetX();
		super.focusPrevious();
		this.selectNearest(offset);
	}

	// Focuses the child of the focused row whose horizontal position is closest to the given offset
	private void selectNearest(int offset) {
		Vector children = ((WidgetContainer) this.focused).getChildren();
		int minDist = 100000;
		int i = 0;

		// Stops at the first child whose distance no longer shrinks and focuses the one before it,
		// which relies on children ordered left to right; running past the end focuses the last
		// child. Example: offsets 0, 10, 20 and target 12 give distances 12, 2, 8, so index 1.
		while (true) {
			if (i < children.size()) {
				Widget child = (Widget) children.elementAt(i);
				int dist = Math.abs(this.focused.getOffsetX() + child.getOffsetX() - offset);
				if (dist < minDist) {
					minDist = dist;
					++i;
					continue;
				}

				if (i - 1 >= 0) {
					((WidgetContainer) this.focused).focusChild(i - 1);
					break;
				}

				((WidgetContainer) this.focused).focusChild(0);
				break;
			}

			((WidgetContainer) this.focused).focusChild(children.size() - 1);
			break;
		}

	}
}
