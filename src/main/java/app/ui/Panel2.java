package app.ui;

// STUB
public final class Panel2 extends WidgetContainer {
	public Panel2() {}
}
