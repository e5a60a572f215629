package app.ui;

import gfx.Rect;

import java.util.Vector;

// a screen on the screen stack; the top of the stack is updated, painted and gets the keys
public class Panel extends WidgetContainer {

	private static Vector stack = new Vector();
	private static Panel empty;
	private static Panel activeScreen;
	public static int defaultDisplayMode;
	public int displayMode;
	public int idleTime;
	// children take the inner width and the panel takes the height of its children
	public boolean autoWidth;
	public boolean autoHeight;
	// the panel uses FIRE itself
	private boolean busy;

	public Panel() {
		initScreen(null, false);
	}

	public Panel(Rect area, boolean busy) {
		initScreen(area, busy);
	}

	public void initScreen(Rect area, boolean busy) {
		if (area == null) {
			area = new Rect(0, 0, Gameplay.MainCanvas.screenWidth, Gameplay.MainCanvas.screenHeight);
		}
		setOffsetX(area.x);
		setOffsetY(area.y);
		setWidth(area.width);
		setHeight(area.height);
		this.busy = busy;
		// every screen starts with a back command on the right soft key
		addDecoration(new Command(null, (short) 3, 51, 1024));
	}

	// marks the panel as a menu screen
	public final void initialize() {
		kind = Widget.KIND_MENU;
	}

	public final void layoutCommands() {
		applyDecorations(getDecorations());
	}

	public void layout() {
		for (int i = 0; i < getChildren().size(); ++i) {
			Widget child = (Widget) getChildren().elementAt(i);
			if (!child.isLocked() && (autoWidth || child.getWidth() == 0)) {
				child.setWidth(getInnerWidth());
			}
		}
		super.layout();
		// children that are not locked stand one below the other
		int y = 0;
		for (int i = 0; i < getChildren().size(); ++i) {
			Widget child = (Widget) getChildren().elementAt(i);
			if (!child.isLocked()) {
				child.setOffsetY(y);
				y += child.getHeight();
			}
		}
		if (autoWidth || autoHeight) {
			setInnerHeight(y);
		}
	}

	public void update() {
		tick();
	}

	public void loadResources() {
	}

	public void releaseResources() {
	}

	public final boolean isBusy() {
		return busy;
	}

	public final Command[] getSoftKeys() {
		return getResolvedDecorations();
	}

	public static Panel current() {
		if (stack.size() == 0) {
			if (empty == null) {
				empty = new Panel();
			}
			return empty;
		}
		return (Panel) stack.lastElement();
	}

	// the top-most screen that is not a dialog
	public static Panel getDefault() {
		return activeScreen;
	}

	public static void showScreen(Panel panel) {
		if (panel == null) {
			return;
		}
		if (stack.size() > 0) {
			current().setActive(false);
		}
		stack.addElement(panel);
		panel.loadResources();
		panel.setActive(true);
		Gameplay.FocusAnimator.getInstance().clearFocus();
		findActiveScreen();
		Gameplay.MainCanvas.needsRedraw = true;
	}

	// removes every screen below the top one
	public static void pop() {
		while (stack.size() > 1) {
			Panel panel = (Panel) stack.elementAt(0);
			stack.removeElementAt(0);
			panel.releaseResources();
			panel.dispose();
		}
		findActiveScreen();
	}

	// removes this screen wherever it stands; the last screen stays
	public final void close() {
		int index = stack.indexOf(this);
		if (index < 0 || stack.size() < 2) {
			return;
		}
		stack.removeElementAt(index);
		releaseResources();
		dispose();
		if (index == stack.size()) {
			current().setActive(true);
			Gameplay.FocusAnimator.getInstance().clearFocus();
		}
		findActiveScreen();
		Gameplay.MainCanvas.needsRedraw = true;
	}

	private static void findActiveScreen() {
		activeScreen = null;
		for (int i = stack.size() - 1; i >= 0 && activeScreen == null; --i) {
			if (!(stack.elementAt(i) instanceof Dialog)) {
				activeScreen = (Panel) stack.elementAt(i);
			}
		}
	}
}
