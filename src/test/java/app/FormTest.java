/*
 * Builds Forms with a width, a maximum height and children, and checks the layout: sizes of
 * unsized children, stacking, when a scroll bar appears and how focus and keys 1 (up) and 2 (down)
 * move the focus or the scroll. The helper form adds the children before calling layout, so sizes
 * are read only after layout.
 */
package app;

import static org.junit.Assert.*;

import app.ui.Form;
import app.ui.Widget;
import Gameplay.MainCanvas;
import Gameplay.MidpTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

public class FormTest {

	@BeforeClass
	public static void boot() throws Exception {
		// The emulator has to be running before any widget is built.
		MidpTestSupport.init();
	}

	static void press(Widget w, int key) {
		// Sends a key-down at the current game time.
		w.onKey(true, MainCanvas.currentTime, key);
	}

	static Form form(int width, int maxHeight, Widget[] children) {
		Form form = new Form();
		form.setWidth(width);
		form.setMaxHeight(maxHeight);
		for (int i = 0; i < children.length; ++i) {
			form.getChildren().add(children[i]);
		}
		form.layout();
		return form;
	}

	@Test
	public void layoutGivesUnsizedChildrenTheWidthAndStacksThem() {
		Widget wide = new Widget(0, 10);
		Widget narrow = new Widget(30, 8);
		Form form = form(100, 10000, new Widget[] {wide, narrow, new Spacer(5, 4)});
		// A width of 0 means unsized: such a child gets 100 minus a padding of 2 on each side. A
		// sized child keeps its 30.
		assertEquals(96, wide.getWidth());
		assertEquals(30, narrow.getWidth());
		// The second child starts right below the first one's 10 px.
		assertEquals(10, narrow.getOffsetY());
		// 10 + 8 + 4 of content plus 2 + 2 of padding.
		assertEquals(22 + 4, form.getHeight());
		assertNull(form.scrollBar);
	}

	@Test
	public void tallContentGetsScrollBarAndKeepsFocusInView() {
		Widget[] rows = new Widget[5];
		for (int i = 0; i < rows.length; ++i) {
			rows[i] = new Widget(0, 10);
		}
		Form form = form(100, 30, rows);
		assertNotNull(form.scrollBar);
		// 50 px of rows exceed 30, so the bar appears and the height is capped at 30.
		assertEquals(30, form.getHeight());
		// the rows make room for the bar: 100 - 3 * padding - bar
		assertEquals(100 - 6 - form.scrollBar.getWidth(), rows[0].getWidth());
		form.focus(rows[4]);
		// The inner view is 30 - 4 = 26 high. Focusing the last row, which ends at 50, scrolls to
		// 26 - 50 = -24.
		assertEquals(26 - 50, form.scrollOffset);
		form.focus(rows[1]);
		// Focusing an upper row puts its top, 10, at the top of the view.
		assertEquals(-10, form.scrollOffset);
	}

	@Test
	public void downAndUpSkipSpacersAndLetAMovableChildMoveFirst() {
		Widget a = new Widget(0, 10);
		Widget b = new Widget(0, 10);
		Widget c = new Widget(0, 10);
		Form inner = form(0, 10000, new Widget[] {a, b});
		Form outer = form(100, 10000, new Widget[] {inner, new Spacer(3, 4), c});
		outer.focus(inner);
		inner.focus(a);
		assertFalse(outer.atEnd());
		// The focused inner form moves first, from a to b, while outer keeps its focus on inner.
		press(outer, 2);
		assertSame(b, inner.focused);
		assertSame(inner, outer.focused);
		press(outer, 2);
		// The next down skips the spacer and lands on c, the last child.
		assertSame(c, outer.focused);
		assertTrue(outer.atEnd());
		press(outer, 1);
		assertSame(inner, outer.focused);
		assertSame(b, inner.focused);
		press(outer, 1);
		// Going up, inner takes b back and then a, which leaves outer at its start.
		assertSame(a, inner.focused);
		assertTrue(outer.atStart());
	}

	@Test
	public void listWithoutSelectionScrollsByRows() {
		Widget[] rows = new Widget[5];
		for (int i = 0; i < rows.length; ++i) {
			rows[i] = new Widget(0, 10);
		}
		Form form = form(100, 30, rows);
		form.selectable = false;
		form.focus(rows[0]);
		press(form, 2);
		// Without selection, each down scrolls one more row into view. First the bottom 30 and
		// then 40 meet the 26 px view, while the focus stays on rows[0].
		assertEquals(26 - 30, form.scrollOffset);
		press(form, 2);
		assertEquals(26 - 40, form.scrollOffset);
		press(form, 1);
		assertEquals(-10, form.scrollOffset);
		assertSame(rows[0], form.focused);
	}
}
