package gfx;

import java.util.Vector;

import app.ui.Widget;
import app.ui.WidgetContainer;

// the children of a container; adding a child makes the container its parent
public final class WidgetList extends Vector {

	public WidgetContainer owner;

	public WidgetList(WidgetContainer owner) {
		this.owner = owner;
	}

	public final void add(Widget child) {
		child.parent = owner;
		addElement(child);
	}
}
