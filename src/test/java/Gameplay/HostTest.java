/*
 * Tests the game's two calls out to the host: a text message sent through MainCanvas.sendSms, read
 * back from the outbox file named by the sms.outbox system property, and the more-games item of
 * the main menu, which must hand the application property's URL to a platform request.
 */
package Gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.junit.Test;

import app.ui.Panel;

// text messages and "more games" through the host
public class HostTest {

	@Test
	public void aTextMessageGoesToTheOutbox() throws Exception {
		File outbox = new File(System.getProperty("sms.outbox"));
		// Deleting the outbox first means the line read back can only come from this send.
		outbox.delete();
		assertTrue(MainCanvas.sendSms("+15550100", "level 3 done"));
		BufferedReader in = new BufferedReader(new FileReader(outbox));
		assertEquals("+15550100\tlevel 3 done", in.readLine());
		in.close();
		// An empty number or an empty text is refused with false.
		assertFalse(MainCanvas.sendSms("", "level 3 done"));
		assertFalse(MainCanvas.sendSms("+15550100", ""));
	}

	@Test
	public void moreGamesOpensTheUrlOfTheJad() throws Exception {
		MidpTestSupport.putAppProperty("MoreGames-URL", "http://localhost:8080/more-games");
		GameDriver.start();
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor(app.ui.Dialog.class);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		// The carousel turns until the item whose index the menu keeps in moreGamesIndex is under
		// the cursor.
		GameDriver.select(GameDriver.field(Panel.current(), "moreGamesIndex"));
		GameDriver.press(GameDriver.FIRE);
		assertEquals("[http://localhost:8080/more-games]", MidpTestSupport.platformRequests.toString());
	}
}
