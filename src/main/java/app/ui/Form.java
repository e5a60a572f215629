package app.ui;

// a vertical list; up and down move the focus, and the list scrolls to keep it in view
public class Form extends WidgetContainer {

	// false: up and down scroll the list and no child is highlighted
	public boolean selectable = true;
	private int contentHeight;

	public Form() {
	}

	public void layout() {
		// The first pass assumes there is no scroll bar.
		this.setInnerWidthOnly(this.getWidth() - 2 * this.getPadding());
		this.scrollBar = null;
		// children with no width take the width of the form before they lay out
		boolean[] stretch = new boolean[this.getChildren().size()];
		for (int i = 0; i < stretch.length; ++i) {
			// Recorded before arranging, because arrange gives these children a width and the
			// second pass must stretch the same ones again.
			stretch[i] = ((Widget) this.getChildren().elementAt(i)).getWidth() == 0;
		}

		this.arrange(stretch);
		if (this.contentHeight > this.getMaxHeight() - 2 * this.getPadding()) {
			// too tall: make room for a scroll bar and lay out again in the narrower space
			this.scrollBar = new ProgressBar(this.getMaxHeight() - 2 * this.getPadding(), this.contentHeight);
			// For example, width 100, padding 4 and a bar 6 wide give an inner width of 82.
			this.setInnerWidthOnly(this.getWidth() - 3 * this.getPadding() - this.scrollBar.getWidth());
			this.arrange(stretch);
		}

		this.setInnerHeight(this.contentHeight);
		this.centerInParent();
		// The sizes may have changed, so the focused child is brought back into view.
		this.show(this.focused);
	}

	// lays the children out one below the other
	private void arrange(boolean[] stretch) {
		for (int i = 0; i < stretch.length; ++i) {
			if (stretch[i]) {
				((Widget) this.getChildren().elementAt(i)).setWidth(this.getInnerWidth());
			}
		}

		// The container lays out the children first, so their heights are known before the offsets
		// are stacked.
		super.layout();
		this.contentHeight = 0;
		for (int i = 0; i < stretch.length; ++i) {
			Widget child = (Widget) this.getChildren().elementAt(i);
			child.setOffsetY(this.contentHeight);
			this.contentHeight += child.getHeight();
		}
	}

	public void focus(Widget widget) {
		super.focus(widget);
		this.show(widget);
	}

	// scrolls as little as needed to bring the child into view (its top when it is taller than the view)
	private void show(Widget child) {
		if (child != null) {
			int top = child.getOffsetY();
			// A child shows at its offset plus scrollOffset. For example, a view 100 high and a
			// child at 120 that is 20 high give an offset of -40.
			if (top + child.getHeight() + this.scrollOffset > this.getInnerHeight()) {
				this.scrollOffset = this.getInnerHeight() - top - child.getHeight();
			}

			// This check runs second, so a child taller than the view ends with its top at the top
			// of the view.
			if (top + this.scrollOffset < 0) {
				this.scrollOffset = -top;
			}
		}

		if (this.scrollBar != null) {
			this.scrollBar.setProgress(this.getInnerHeight(), this.scrollOffset);
		}
	}

	// a child takes the focus unless it is a spacer, hidden, or a text with nothing to scroll
	private boolean takesFocus(Widget child) {
		return child.kind != Widget.KIND_SPACER && child.visible && child.enabled
				&& !(child.kind == Widget.KIND_TEXT && child.atStart() && child.atEnd());
	}

	// the nearest child after (step 1) or before (step -1) the focused one that takes the focus, or null
	private Widget nextFocus(int step) {
		// The index is -1 when the focused widget is not a child, so stepping down then starts at
		// the first child.
		int i = this.getChildren().indexOf(this.focused) + step;
		for (; i >= 0 && i < this.getChildren().size(); i += step) {
			Widget child = (Widget) this.getChildren().elementAt(i);
			if (this.takesFocus(child)) {
				return child;
			}
		}

		return null;
	}

	// moves the focus down
	public void focusNext() {
		Widget next = this.nextFocus(1);
		if (next != null) {
			this.focus(next);
		}
	}

	// moves the focus up
	public void focusPrevious() {
		Widget previous = this.nextFocus(-1);
		if (previous != null) {
			this.focus(previous);
		}
	}

	public boolean atEnd() {
		// The end is reached only when no later child takes the focus and the focused child has
		// nothing more to scroll.
		return this.focused == null || this.nextFocus(1) == null && this.focused.atEnd();
	}

	public boolean atStart() {
		return this.focused == null || this.nextFocus(-1) == null && this.focused.atStart();
	}

	public void onKey(boolean reset, int time, int key) {
		if (reset) {
			this.repeatTimer = 0;
		}

		// Key repeat works like this: reset restarts the wait, the first repeat waits
		// repeatDelayFirst, and later repeats wait repeatDelay.
		if (key != 0 && Gameplay.MainCanvas.currentTime - time >= this.repeatTimer) {
			this.repeatTimer = this.repeatTimer == 0 ? this.repeatDelayFirst : this.repeatDelay;
			if (!this.selectable && (key == 1 || key == 2)) {
				// bring in the next row below (down) or above (up) the view
				int count = this.getChildren().size();
				for (int i = 0; i < count; ++i) {
					Widget child = (Widget) this.getChildren().elementAt(key == 2 ? i : count - 1 - i);
					if (key == 2 ? child.getOffsetY() + child.getHeight() + this.scrollOffset > this.getInnerHeight()
							: child.getOffsetY() + this.scrollOffset < 0) {
						this.show(child);
						return;
					}
				}
			} else if (this.focused == null) {
				return;
			} else if (key == 2 && this.focused.atEnd()) {
				this.focusNext();
			} else if (key == 1 && this.focused.atStart()) {
				this.focusPrevious();
			} else {
				this.focused.onKey(reset, time, key);
				// The child may have scrolled or grown, so it is kept in view.
				this.show(this.focused);
			}
		}
	}
}
