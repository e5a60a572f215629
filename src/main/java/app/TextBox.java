package app;

import app.ui.Widget;
import gfx.Font;

// STUB
public final class TextBox extends Widget {
	public TextBox(String text, Font font, int a, boolean b) {}
}
