/*
 * Holds child widgets, lays them out, paints the visible ones inside its padded clip and routes
 * focus and keys to one focused child. Child positions are offsets from this container's padded
 * corner, shifted vertically by scrollOffset. nextFocusable and previousFocusable pick neighbours
 * among the direct children, stepping over containers, and focus moves the active state from the
 * old focused child to the new one.
 */
package app.ui;

import gfx.GraphicsUtil;
import gfx.Rect;
import gfx.WidgetList;
import javax.microedition.lcdui.Graphics;

public class WidgetContainer extends Widget {

	private WidgetList children;
	public boolean defaultSelected;
	public boolean drawBorder = true;
	public boolean loopNavigation = false;
	public boolean layoutEnabled = true;
	public int scrollOffset;
	public boolean clipped = true;
	public ProgressBar scrollBar;
	public Widget focused;

	public WidgetContainer() {
		this.markMeasured(true);
	}

	public final WidgetList getChildren() {
		// Created on first use with this container as owner, so it is never null afterwards.
		if (this.children == null) {
			this.children = new WidgetList(this);
		}

		return this.children;
	}

	public void layout() {
		if (this.layoutEnabled) {
			for (int i = 0; i < this.getChildren().size(); ++i) {
				Widget child;
				child = (Widget) this.getChildren().elementAt(i);
				child.layout();
				// Turns the unset state -1 into defaultSelected; set states are rewritten
				// unchanged.
				child.setSelected(child.getState() == -1 ? this.defaultSelected : child.isSelected());
			}

		}
	}

	public void tick() {
		super.tick();

		for (int i = 0; i < this.getChildren().size(); ++i) {
			((Widget) this.getChildren().elementAt(i)).tick();
		}

	}

	public boolean paint(Graphics g, int parentX, int parentY) {
		if (this.getChildren() != null && this.enabled) {
			if (!super.paint(g, parentX, parentY)) {
				return false;
			} else {
				if (this.clipped) {
					int clipX = parentX + this.getPadding();
					int clipY = parentY + this.getPadding();
					int clipW = this.getWidth() - 2 * this.getPadding();
					int clipH = this.getHeight() - 2 * this.getPadding();
					GraphicsUtil.pushClip(g, clipX, clipY, clipW, clipH, true);
				}

				int count = this.getChildren().size();
				int focusX = 0;
				int focusY = 0;
				boolean hasFocus = false;

				for (int i = 0; i < count; ++i) {
					Widget child = (Widget) this.getChildren().elementAt(i);
					Rect clip = GraphicsUtil.currentClip(g);
					boolean inClip;
					if (clip == null) {
						inClip = true;
					} else {
						// Children whose vertical span misses the current clip are skipped: top 90
						// and height 20 against a clip from 0 to 100 is drawn, top 100 is not.
						int top = parentY + this.getPadding() + child.getOffsetY() + this.scrollOffset;
						int bottom = top + child.getHeight();
						inClip = bottom > clip.y && top < clip.y + clip.height;
					}

					if (inClip) {
						int childX;
						int childY;
						// locked children keep absolute coordinates
						if (child.isLocked()) {
							childX = child.getOffsetX();
							childY = child.getOffsetY();
						} else {
							childX = parentX + this.getPadding() + child.getOffsetX();
							childY = parentY + this.getPadding() + child.getOffsetY() + this.scrollOffset;
						}

						// the focused child is painted last so it stays on top
						if (child == this.focused) {
							focusX = childX;
							focusY = childY;
							hasFocus = true;
						} else {
							child.paint(g, childX, childY);
						}
					}
				}

				if (hasFocus) {
					if (this.focused.isSelected()) {
						// The focus animator follows the focused child only while it is selected.
						Gameplay.FocusAnimator.getInstance().setTargetPosition(focusX, focusY);
					}

					this.focused.paint(g, focusX, focusY);
				}

				if (this.scrollBar != null) {
					// The bar sits right of the inner area, one padding beyond it.
					int barX = parentX + 2 * this.getPadding() + this.getInnerWidth();
					int barY = parentY + this.getPadding();
					this.scrollBar.paint(g, barX, barY);
				}

				if (this.clipped) {
					GraphicsUtil.popClip(g);
				}

				return true;
			}
		} else {
			return false;
		}
	}

	public void focus(Widget widget) {
		if (widget != null) {
			// Focusing the current child again deactivates and reactivates it; null is ignored.
			if (widget.isSelected()) {
				Gameplay.FocusAnimator.getInstance().setFocus(widget);
			}

			if (this.focused != null) {
				this.focused.setActive(false);
			}

			widget.setActive(true);
			this.focused = widget;
		}
	}

	public void setActive(boolean value) {
		super.setActive(value);
		if (value) {
			// Focus that is unset or no longer among the children falls back to the first eligible
			// child.
			if (this.focused == null || this.getChildren() != null && !this.getChildren().contains(this.focused)) {
				this.focused = this.nextFocusable(null);
			}

			this.focus(this.focused);
		} else if (this.focused != null) {
			this.focused.setActive(false);
		}

	}

	public void focusChild(int index) {
		if (index >= 0 && index < this.getChildren().size()) {
			this.focus((Widget) this.getChildren().elementAt(index));
		}
	}

	public boolean atEnd() {
		return this.focused == null ? true : this.focused.atEnd();
	}

	public boolean atStart() {
		return this.focused == null ? true : this.focused.atStart();
	}

	/**
	 * Finds the next focusable widget, skipping containers.
	 *
	 * @param widget The currently focused widget.
	 * @return The next widget that should receive focus.
	 */
	public final Widget nextFocusable(Widget widget) {
		while (true) {
			Widget candidate = null;
			if (widget == null) {
				if (this.getChildren().size() > 0) {
					candidate = (Widget) this.getChildren().elementAt(0);
				}
			} else {
				// A child taller than the inner area whose bottom is still below the view keeps
				// focus: inner height 100 and a 150-tall child at offset 0 stays focused.
				if (widget.getHeight() > this.getInnerHeight()
						&& widget.getOffsetY() + widget.getHeight() + this.scrollOffset > this.getInnerHeight()) {
					return widget;
				}

				int currentIndex = this.getChildren().indexOf(widget);
				// At the last child the index stays, candidate equals widget and the loop ends; a
				// widget not in the list gives index 0.
				if (currentIndex + 1 != this.getChildren().size()) {
					++currentIndex;
				}

				candidate = (Widget) this.getChildren().elementAt(currentIndex);
			}

			if (candidate == null) {
				return widget;
			}

			// Containers are stepped over to the following sibling, unless the last child is
			// itself a container.
			if (candidate.kind != Widget.KIND_CONTAINER || widget == candidate) {
				return candidate;
			}

			widget = candidate;
		}
	}

	/**
	 * Finds the previous focusable widget (looks back through container).
	 *
	 * @param widget The currently focused widget.
	 * @return The previous widget that should receive focus.
	 */
	public final Widget previousFocusable(Widget widget) {
		while (true) {
			Widget candidate = null;
			if (widget == null) {
				if (this.getChildren().size() > 0) {
					candidate = (Widget) this.getChildren().elementAt(0);
				}
			} else {
				// Mirror of the check in nextFocusable: a tall child whose top is above the view
				// keeps focus.
				if (widget.getHeight() > this.getInnerHeight()
						&& widget.getOffsetY() + this.scrollOffset < 0) {
					return widget;
				}

				int currentIndex = this.getChildren().indexOf(widget);
				if (currentIndex - 1 >= 0) {
					--currentIndex;
					candidate = (Widget) this.getChildren().elementAt(currentIndex);
				}
			}

			if (candidate == null) {
				return widget;
			}

			// Stepping back over a container continues to its previous sibling; a container that
			// is the first child is returned.
			if (candidate.kind != Widget.KIND_CONTAINER) {
				return candidate;
			}

			widget = candidate;
		}
	}

	public void onKey(boolean reset, int time, int key) {
		if (reset) {
			this.repeatTimer = 0;
		}

		// Applies the same repeat timing as ScrollingText, then forwards the key with the original
		// reset and time to the focused child.
		if (key != 0 && Gameplay.MainCanvas.currentTime - time >= this.repeatTimer) {
			this.repeatTimer = this.repeatTimer == 0 ? this.repeatDelayFirst : this.repeatDelay;
			if (this.focused == null) {
				return;
			}

			this.focused.onKey(reset, time, key);
		}

	}

	public void dispose() {
		// Disposes children first, while their parent link still reaches here, then detaches the
		// list and this widget.
		int size = this.getChildren().size();

		for (int i = 0; i < size; ++i) {
			((Widget) this.getChildren().elementAt(i)).dispose();
		}

		this.getChildren().removeAllElements();
		this.getChildren().owner = null;
		this.focused = null;
		super.dispose();
	}
}
