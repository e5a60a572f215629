/*
 * Reads a Font after creating a MIDlet and checks its character widths. It covers widths that are
 * zero for line breaks, a char that measures as a space, where centred text lands in pixels, and
 * how text wraps when one char is wider than the line.
 */
package gfx;

import static org.junit.Assert.*;

import Gameplay.MIDlet;
import Gameplay.MidpTestSupport;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FontTest {

	@Test
	public void measuresAndDrawsText() throws Exception {
		MidpTestSupport.newMIDlet(MIDlet.class);
		Font font = new Font("font.obj", "font.png", (byte) 2);
		// each char is its width plus a gap of 1
		assertEquals(6 + 6 + 4, font.stringWidth("AB "));
		assertEquals(0, font.charWidth('\r'));
		assertEquals(0, font.charWidth('\n'));
		// The euro sign measures the same as a space.
		assertEquals(font.charWidth(' '), font.charWidth('\u20ac'));
		Image img = Image.createImage(40, 20);
		GraphicsUtil.drawTextAligned(img.getGraphics(), 20, 10, "A a", font, 3);
		int[] row = new int[40];
		img.getRGB(row, 0, 40, 0, 10, 40, 1);
		// "A a" is 15 px wide, centred on x = 20: A at 13..17, the space, a at 23..26
		assertEquals(0xFFFFFF, row[12] & 0xFFFFFF);
		assertEquals(0xF4ECD0, row[13] & 0xFFFFFF);
		assertEquals(0xF4ECD0, row[17] & 0xFFFFFF);
		assertEquals(0xFFFFFF, row[18] & 0xFFFFFF);
		assertEquals(0xFFFFFF, row[22] & 0xFFFFFF);
		assertEquals(0xF4ECD0, row[23] & 0xFFFFFF);
	}

	/**
	 * The timeout fails the test if wrapText never ends when no char fits in 3 px; the expected
	 * result puts each char on its own line.
	 */
	@Test(timeout = 10000)
	public void aCharWiderThanTheLineTakesALineOfItsOwn() throws Exception {
		MidpTestSupport.newMIDlet(MIDlet.class);
		Font font = new Font("font.obj", "font.png", (byte) 2);
		assertEquals("[A, B]", java.util.Arrays.asList(GraphicsUtil.wrapText("AB", font, 3, null)).toString());
	}
}
