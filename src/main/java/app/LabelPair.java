package app;

import app.ui.WidgetContainer;

// STUB
public final class LabelPair extends WidgetContainer {
	public LabelPair(Item label, Item value) {}
}
