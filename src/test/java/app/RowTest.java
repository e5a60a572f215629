/*
 * Checks how rows of widgets lay out and take focus. A Panel2 places its children side by side, an
 * Item built with a split marker becomes a two-column row, a LabelPair passes focus to its value,
 * and a ScrollingText copes with empty text. Each test builds widgets, lays them out through a
 * Form or the row itself, then checks offsets, sizes, the focused child and the Form's resolved
 * decorations. A single Font, read once after a MIDlet is created, serves every test.
 */
package app;

import static org.junit.Assert.*;

import app.ui.Command;
import app.ui.Form;
import app.ui.Panel2;
import app.ui.Widget;
import Gameplay.MainCanvas;
import Gameplay.MidpTestSupport;
import gfx.Font;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

// Panel2, Item and LabelPair: the rows the dialogs and lists are made of
public class RowTest {

	/**
	 * Set once in boot and shared by every test, so all text is measured with the same glyphs.
	 */
	static Font font;

	@BeforeClass
	public static void boot() throws Exception {
		// The MIDlet is created before the font files are read, so the font exists before any test
		// runs.
		MidpTestSupport.newMIDlet(Gameplay.MIDlet.class);
		font = new Font("font.obj", "font.png", (byte) 1);
	}

	/**
	 * Builds a selectable Item that carries the command and measures it here, so its size is
	 * already set when a test adds it to a row.
	 */
	static Item button(String text, Command command) {
		Item item = new Item((byte) 0, text, font, true, true, true);
		item.setCommand(command);
		item.measure();
		return item;
	}

	@Test
	public void rowStandsSideBySide() {
		Panel2 row = new Panel2();
		Widget a = new Widget(10, 5);
		Widget b = new Widget(20, 8);
		row.getChildren().add(a);
		row.getChildren().add(b);
		// b starts at 12, two pixels past a's width of 10; the row's 36 is that 32-pixel span plus
		// 4, and its 12 is the taller child's 8 plus 4.
		row.layout();
		assertEquals(12, b.getOffsetX());
		assertEquals(32 + 4, row.getWidth());
		assertEquals(8 + 4, row.getHeight());
	}

	@Test
	public void leftRightSkipTheSeparatorAndTheFocusedCommandIsTheSoftKey() {
		Command yes = new Command(null, (short) 52, 53);
		Command no = new Command(null, (short) 53, 53);
		Item left = button("Yes", yes);
		Item separator = new Item((byte) 0, "   ", font, true, true, true);
		// The separator is marked not selected, and the key steps below must pass over it.
		separator.setSelected(false);
		Item right = button("No", no);
		Panel2 row = new Panel2();
		row.getChildren().add(left);
		row.getChildren().add(separator);
		row.getChildren().add(right);
		Form form = new Form();
		form.getChildren().add(row);
		// Focus is set in the form and then inside the row, and the form's first resolved
		// decoration follows the focused item's command.
		form.focus(row);
		row.focus(left);
		assertSame(yes, form.getResolvedDecorations()[0]);
		// Key 8 moves focus from left past the separator to right, and the soft key follows to no;
		// a second 8 on the last item keeps it there; key 4 goes back to left.
		row.onKey(true, MainCanvas.currentTime, 8);
		assertSame(right, row.focused);
		assertSame(no, form.getResolvedDecorations()[0]);
		row.onKey(true, MainCanvas.currentTime, 8);
		assertSame(right, row.focused);
		row.onKey(true, MainCanvas.currentTime, 4);
		assertSame(left, row.focused);
	}

	@Test
	public void twoColumnRowSplitsAtTheSeparatorAndTakesTheFormWidth() {
		// The "}}" marker splits the text: caption keeps "Kills:", the row takes the form's 200
		// less 4, is one font line plus 4 high, and cannot be selected.
		Item row = new Item("Kills:}}3/10", "}}", font);
		Item button = button("OK", null);
		Form form = new Form();
		form.setWidth(200);
		form.getChildren().add(row);
		form.getChildren().add(button);
		form.layout();
		assertEquals("Kills:", row.caption);
		assertEquals(196, row.getWidth());
		assertEquals(font.getHeight() + 4, row.getHeight());
		assertFalse(row.isSelected());
		// a button is as wide as its text
		assertEquals(font.stringWidth("OK") + 4, button.getWidth());
	}

	@Test
	public void focusingThePairMakesTheValueCommandTheSoftKey() {
		// The value is set to 500 px, wider than the form, yet after layout the label and value
		// widths must add up to the pair's inner width.
		Command erase = new Command(null, (short) 2, 52, 1024, 4096);
		Item label = new Item((byte) 4, "Name: ", font, true, true, false);
		Item value = new Item((byte) 4, "", font, true, true, false);
		value.setCommand(erase);
		value.setWidth(500);
		LabelPair pair = new LabelPair(label, value);
		Form form = new Form();
		form.setWidth(200);
		form.getChildren().add(pair);
		form.getChildren().add(button("OK", new Command(null, (short) 69, 53)));
		form.layout();
		assertEquals(label.getWidth(), value.getOffsetX());
		assertEquals(pair.getInnerWidth(), label.getWidth() + value.getWidth());
		// Focusing the pair lands on the value, so the form's decoration at index 2 becomes the
		// value's erase command.
		form.focus(pair);
		assertSame(value, pair.focused);
		assertSame(erase, form.getResolvedDecorations()[2]);
	}

	@Test
	public void anEmptyTextLaysOutPaintsAndScrollsWithNoLines() {
		// Empty text is laid out twice, the second time after its height is set to the maximum.
		// Painting and key 2 must both run, and the text then counts as being at both start and
		// end.
		ScrollingText text = new ScrollingText("", font);
		text.setMaxHeight(50);
		text.setWidth(100);
		text.layout();
		text.setHeight(text.getMaxHeight());
		text.layout();
		text.paint(Image.createImage(100, 50).getGraphics(), 0, 0);
		text.onKey(true, MainCanvas.currentTime, 2);
		assertTrue(text.atStart() && text.atEnd());
	}
}
