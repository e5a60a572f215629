package app;

import app.ui.Widget;

// STUB
public final class Highlight extends Widget {
	public boolean autoSize;
	public Highlight(int a, int b, int c, int d, int e, int f, int g, int h) {}
}
