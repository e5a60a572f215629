package app.ui;

// STUB
public class Form extends WidgetContainer {
	public boolean selectable = true;
	public Form() {}
	public void reflow() {}
	public void reflowAll() {}
}
