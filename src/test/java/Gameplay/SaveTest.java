/*
 * Checks the progress MainCanvas keeps in the record store "options". saveOptions writes it, and
 * the private loadOptions, called by reflection, reads it back into the statics. Before each test
 * the stores are emptied, a new MIDlet is made current and the game and high-score names are
 * reset. This keeps one test's saved data from reaching the next. write saves under a chosen
 * MIDlet-Version and then restores "1.0.0", so load sees a record from another version.
 */
package Gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import Gameplay.level.Attack;

// the progress kept in the record store "options"
public class SaveTest {

	@Before
	public void freshStore() throws Exception {
		MidpTestSupport.resetRecordStores();
		MidpTestSupport.newMIDlet(MIDlet.class);
		MainCanvas.resetGame();
		// High-score names are cleared here besides resetGame, so a load that brings nothing back
		// leaves them null.
		MainCanvas.highScoreNames = null;
	}

	// what the game does at its start
	private static void load() throws Exception {
		Method load = MainCanvas.class.getDeclaredMethod("loadOptions");
		load.setAccessible(true);
		// loadOptions is a private instance method, so it is called on a fresh MainCanvas.
		load.invoke(new MainCanvas());
	}

	private static void write(String version, int unlockedLevel) throws Exception {
		MainCanvas.addRanked("ANN", 500);
		MainCanvas.unlockedLevel = unlockedLevel;
		MidpTestSupport.putAppProperty("MIDlet-Version", version);
		MainCanvas.saveOptions();
		// The version goes back to "1.0.0" before any load, so load compares the saved version
		// with the current one.
		MidpTestSupport.putAppProperty("MIDlet-Version", "1.0.0");
		MainCanvas.resetGame();
		MainCanvas.highScoreNames = null;
	}

	@Test
	public void everySavedValueComesBack() throws Exception {
		MainCanvas.addRanked("ANN", 500);
		MainCanvas.addRanked("BEN", 700);
		MainCanvas.currentLevel = 3;
		MainCanvas.unlockedLevel = 4;
		MainCanvas.moves = 120;
		MainCanvas.totalScore = 900;
		MainCanvas.lastSelection = 2;
		MainCanvas.optionFlag = false;
		MainCanvas.hardMode = true;
		MainCanvas.playerData.setArmor(5);
		MainCanvas.playerData.setAmmo((byte) 7);
		MainCanvas.playerData.addAttack((byte) 21);
		MainCanvas.playerData.setDifficulty((byte) 3);
		MainCanvas.saveOptions();

		MainCanvas.resetGame();
		MainCanvas.highScoreNames = null;
		// hardMode is set false so that only the load can make it true again.
		MainCanvas.hardMode = false;
		load();

		assertEquals("[BEN, ANN]", MainCanvas.highScoreNames.toString());
		assertEquals("[700, 500]", MainCanvas.highScores.toString());
		assertEquals(3, MainCanvas.currentLevel);
		assertEquals(4, MainCanvas.unlockedLevel);
		assertEquals(120, MainCanvas.moves);
		assertEquals(900, MainCanvas.totalScore);
		assertEquals(2, MainCanvas.lastSelection);
		assertFalse(MainCanvas.optionFlag);
		assertTrue(MainCanvas.hardMode);
		assertEquals(5, MainCanvas.playerData.armor);
		assertEquals(7, MainCanvas.playerData.ammo);
		assertEquals(3, MainCanvas.playerData.getDifficulty());
		String kinds = "";
		for (int i = 0; i < MainCanvas.playerData.attacks.length; i++) {
			Attack attack = MainCanvas.playerData.attacks[i];
			kinds += attack == null ? "" : attack.kind + " ";
		}
		// Kind 20 comes back in the first slot before the added 21. Empty slots are skipped.
		assertEquals("20 21 ", kinds);
	}

	@Test
	public void aRecordOfAnotherVersionGivesBackOnlyItsHighScores() throws Exception {
		write("0.9", 5);
		load();
		// A record saved as "0.9" restores ANN's score, but the unlocked level stays at the reset
		// value 0.
		assertEquals("[ANN]", MainCanvas.highScoreNames.toString());
		assertEquals(0, MainCanvas.unlockedLevel);
	}

	@Test
	public void aRecordThatCannotBeReadIsDeletedAndTheGameStartsFresh() throws Exception {
		write("1.0.0", 5);
		// the high scores start well: two are announced, the first is whole, the second breaks off
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("1.0.0");
		out.writeByte(2);
		out.writeUTF("ACE");
		out.writeInt(3748);
		// Overwrites record 1, the one saveOptions wrote, with the truncated data.
		RecordStore store = RecordStore.openRecordStore("options", false);
		store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		load();
		assertEquals(0, MainCanvas.unlockedLevel);
		assertEquals(null, MainCanvas.highScoreNames);
		// Afterwards no record store exists at all, and neither progress nor names were kept.
		assertEquals(null, RecordStore.listRecordStores());
	}

	@Test
	public void higherScoresRankFirstAndEqualScoresKeepTheirOrder() {
		MainCanvas.addRanked("A", 300);
		MainCanvas.addRanked("B", 900);
		MainCanvas.addRanked("C", 500);
		MainCanvas.addRanked("D", 900);
		MainCanvas.addRanked("E", 100);
		// B and D both have 900, and B stays first because it was added first. After them come
		// 500, 300 and 100.
		assertEquals("[B, D, C, A, E]", MainCanvas.highScoreNames.toString());
	}
}
