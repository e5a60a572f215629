package app;

import app.ui.Command;
import app.ui.Widget;
import gfx.Font;

// STUB
public final class Item extends Widget {
	public Item(byte kind) {}
	public Item(byte kind, String text, Font font, boolean a, boolean b, boolean selected) {}
	public Item(String text, String separator, Font font) {}
	public final void setWrap(boolean wrap) {}
	public final void measure() {}
	public final void setCommand(Command command) {}
	public final Widget getWidget() { return this; }
}
