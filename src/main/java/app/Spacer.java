/*
 * An empty widget of a fixed size, marked as a spacer.
 */
package app;

import app.ui.Widget;

public final class Spacer extends Widget {

	public Spacer(int width, int height) {
		super(width, height);
		kind = Widget.KIND_SPACER;
	}
}
