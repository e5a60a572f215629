package Gameplay;

import java.lang.reflect.Field;


import app.ui.Panel;

// runs the game headless; the host paints each frame the game loop asks for
final class GameDriver {

	/**
	 * Negative codes stand for the device's soft, direction and fire keys and go straight to
	 * keyPressed.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static MIDlet midlet;
	static MainCanvas canvas;

	// starts the MIDlet and waits for the title screen
	static void start() throws Exception {
		launch();
		title();
	}

	// starts the MIDlet: the splash comes first
	static void launch() throws Exception {
		MidpTestSupport.init();
		midlet = MidpTestSupport.newMIDlet(MIDlet.class);
		midlet.startApp();
		canvas = MainCanvas.instance;
	}

	// the splash stays for three seconds, then the title takes keys
	static void title() throws Exception {
		Field splash = MainCanvas.class.getDeclaredField("startTime");
		splash.setAccessible(true);
		// Gives up after about ten seconds; the title is up once the top screen has children and
		// startTime reads -1.
		for (int i = 0; i < 1000 && (Panel.current().getChildren().size() == 0 || splash.getInt(canvas) != -1); i++) {
			Thread.sleep(10);
		}
		frames(2);
	}

	// the game loop runs one frame for each paint of the host
	static void frames(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			int time = MainCanvas.currentTime;
			// A frame has passed once currentTime changes; each wait stops after about 2000 sleeps
			// of 1 ms, so a stalled loop cannot hang the test.
			for (int j = 0; j < 2000 && time == MainCanvas.currentTime; j++) {
				Thread.sleep(1);
			}
		}
	}

	// a key held for a few frames
	static void press(int keyCode) throws InterruptedException {
		canvas.keyPressed(keyCode);
		frames(3);
		canvas.keyReleased(keyCode);
		frames(3);
	}

	static int field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(object);
	}

	// turns the carousel of the main menu on top until that item is under the cursor
	static void select(int item) throws Exception {
		Panel menu = Panel.current();
		// At most ten turns, so an index the carousel never reaches still ends the loop.
		for (int i = 0; i < 10 && field(menu, "selectedIndex") != item; i++) {
			press(RIGHT);
			// The next turn waits for the scroll to finish, which scrollStartTime marks with -1.
			while (field(menu, "scrollStartTime") != -1) {
				frames(1);
			}
		}
	}

	// waits until a screen of that class is on top
	static Panel waitFor(Class type) throws InterruptedException {
		// Stops waiting after about five seconds and returns whatever is on top, so callers check
		// the type.
		for (int i = 0; i < 500 && !type.isInstance(Panel.current()); i++) {
			Thread.sleep(10);
		}
		return Panel.current();
	}
}
