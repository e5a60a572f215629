/*
 * Checks the screen stack behind Panel. showScreen pushes a screen, pop drops the screens below
 * the top, and close and the back soft key remove one screen. Command.press sends actions to the
 * default screen. Screen records its load, release and dispose calls in order, so each lifecycle
 * can be compared as one string.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import Gameplay.MidpTestSupport;

public class StackTest {

	// a screen that notes what the stack does to it
	static class Screen extends Panel {
		/**
		 * Calls in order; Vector's toString gives the "[load, release, dispose]" form the asserts
		 * compare.
		 */
		final Vector events = new Vector();

		public void loadResources() {
			events.addElement("load");
		}

		public void releaseResources() {
			events.addElement("release");
		}

		public void dispose() {
			events.addElement("dispose");
			// Recording comes first and Panel's own disposal still runs afterwards.
			super.dispose();
		}
	}

	@BeforeClass
	public static void boot() throws Exception {
		MidpTestSupport.init();
		// Commands stay enabled for every test; the last test turns this off only briefly.
		Command.enabled = true;
	}

	@Test
	public void backClosesOnlyTheTopAndNeverTheLastScreen() {
		Screen first = new Screen(), second = new Screen();
		Panel.showScreen(first);
		// Popping straight after the first show drops whatever earlier tests left on the shared
		// static stack.
		Panel.pop();
		Panel.showScreen(second);
		// Soft key 2 closes second, which goes through load, release and dispose. Pressing it on
		// first, the only screen left, keeps first current.
		second.getSoftKeys()[2].press();
		assertSame(first, Panel.current());
		assertEquals("[load, release, dispose]", second.events.toString());
		first.getSoftKeys()[2].press();
		assertSame(first, Panel.current());
	}

	@Test
	public void popDropsEveryScreenBelowTheTopAndCloseWorksFromBelow() {
		Screen a = new Screen(), b = new Screen(), c = new Screen();
		Panel.showScreen(a);
		Panel.pop();
		Panel.showScreen(b);
		Panel.showScreen(c);
		// Closing b from below leaves c on top; the later pop drops c and a, and both are
		// disposed.
		b.close();
		assertSame(c, Panel.current());
		Panel.showScreen(b = new Screen());
		Panel.pop();
		assertSame(b, Panel.current());
		assertEquals("[load, release, dispose]", c.events.toString());
		assertEquals("[load, release, dispose]", a.events.toString());
	}

	@Test
	public void commandsWithNoTargetGoToTheScreenUnderTheDialogs() {
		final Vector ids = new Vector();
		Screen screen = new Screen() {
			public void onAction(int id) {
				ids.addElement(new Integer(id));
			}
		};
		Panel.showScreen(screen);
		Panel.pop();
		Panel.showScreen(new Dialog());
		assertSame(screen, Panel.getDefault());
		Command command = new Command((short) 74, 53);
		// A single press delivers the id 74 and then the key 72 to onAction.
		command.setKey((short) 72);
		command.press();
		assertEquals("[74, 72]", ids.toString());
		// While commands are disabled a press delivers nothing, so the count stays 2.
		Command.enabled = false;
		command.press();
		Command.enabled = true;
		assertEquals(2, ids.size());
	}
}
