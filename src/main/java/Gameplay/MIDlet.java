/*
 * Application entry point: the constructor stores the instance statically, the first startApp
 * builds, shows and starts the main canvas, pauseApp hides the current screen, and destroyApp
 * clears MainCanvas.running before exiting.
 */
package Gameplay;

import javax.microedition.lcdui.Display;

public final class MIDlet extends javax.microedition.midlet.MIDlet {

	private static MIDlet instance;
	private MainCanvas canvas;

	public MIDlet() {
		instance = this;
	}

	public static MIDlet getInstance() {
		return instance;
	}

	protected void startApp() {
		// startApp is called again on each resume, so this check builds and starts the canvas only
		// once.
		if (canvas == null) {
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		}
	}

	protected void pauseApp() {
		MainCanvas.hideCurrent();
	}

	protected void destroyApp(boolean unconditional) {
		MainCanvas.running = false;
		notifyDestroyed();
	}
}
