package app;

import app.ui.Widget;
import app.ui.WidgetContainer;

// a label with its value to the right ("Name: ____"); the pair is highlighted as one and its value holds the focus
public final class LabelPair extends WidgetContainer {

	public LabelPair(Item label, Item value) {
		this.getChildren().add(label);
		this.getChildren().add(value);
		this.focused = value;
		this.setSelected(true);
	}

	public final void layout() {
		super.layout();
		Widget label = (Widget) this.getChildren().elementAt(0);
		Widget value = (Widget) this.getChildren().elementAt(1);
		value.setOffsetX(label.getWidth());
		// the value gives way so that the pair fits in its width
		if (label.getWidth() + value.getWidth() > this.getInnerWidth()) {
			value.setWidth(this.getInnerWidth() - label.getWidth());
		}

		this.setInnerHeight(Math.max(label.getHeight(), value.getHeight()));
	}
}
