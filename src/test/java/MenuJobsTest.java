/*
 * Walks the menus as a first-time user would on one emulator start: language, sound prompt, main
 * menu, options, high scores, credits, level select, pausing, screen size and exit. Tests run in
 * name order and each starts in the menu state the one before left, so renaming one can break the
 * chain. The z prefix keeps the exit test last because it ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The menu jobs in the order a new user meets them, on one start of the MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	private static void waitForState(int state) throws Exception {
		Phone.waitFor("menu state " + state, () -> GameCore.currentScene instanceof MenuCanvas && Phone.menu().screenState == state);
	}

	@Test
	public void a_aKeyAfterTheLoadingBarOpensTheLanguageChoice() throws Exception {
		// On this first start the key after the loading bar both resumes the menu and opens the
		// language choice.
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_LANG);
		assertFalse(GameCore.gamePaused);
	}

	@Test
	public void b_theChosenLanguageIsUsedAndKeptForTheNextStart() throws Exception {
		// Choosing the second entry sets language 1, whose texts are checked below.
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_SOUND);
		assertEquals("elegir", GameCore.labels[0].toString());
		assertEquals("¿Activar el sonido?", GameCore.tips[0].toString());

		// Clears the choice in memory so loadAll must read both values back from storage.
		GameCore.language = 0;
		MenuCanvas.languageChosen = false;
		GameCore.loadAll();
		assertEquals(1, GameCore.language);
		assertTrue(MenuCanvas.languageChosen);
	}

	@Test
	public void c_yesToTheSoundPromptPlaysMusic() throws Exception {
		// Fire answers yes, so music mode 1 is set and a track starts.
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_MAIN);
		assertEquals(1, GameCore.musicPlayer.getMode());
		Phone.waitFor("music", () -> GameCore.musicPlayer.currentTrack != -1);
	}

	@Test
	public void d_theMainMenuWrapsOpensItsEntriesAndAsksBeforeExit() throws Exception {
		// Up from the first entry wraps to about, and down from about wraps back to levels.
		Phone.pressGame(Canvas.UP);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_ABOUT);
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_MAIN);
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_LEVELS);
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_MAIN);
		// In the main menu the right soft key asks before exiting; pressed again it cancels.
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_EXIT);
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_MAIN);
	}

	@Test
	public void e_optionsSwitchMusicResetScoresAndChangeLanguage() throws Exception {
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_OPTIONS);
		// Fire on the first option switches music off, with no track, and a second fire switches
		// it back on.
		Phone.pressGame(Canvas.FIRE);
		Phone.waitFor("music off", () -> GameCore.musicPlayer.getMode() == 0 && GameCore.musicPlayer.currentTrack == -1);
		Phone.pressGame(Canvas.FIRE);
		Phone.waitFor("music on", () -> GameCore.musicPlayer.getMode() == 1 && GameCore.musicPlayer.currentTrack != -1);

		// Sets progress, a kept game and a changed score slot so the reset can be seen to undo
		// each one.
		GameCore.locked[5] = false;
		GameScreen2.hasKeptGame = true;
		GameCore.slotNames[0].setLength(0);
		GameCore.slotNames[0].append("zz");
		GameCore.slotTimes[0] = 200000;
		GameCore.slotFlags[0] = true;
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_RESET);
		// The left soft key confirms the reset: levels lock again except level 1, the kept game is
		// dropped, and the table returns to its defaults.
		Phone.press(Phone.LEFT_SOFT);
		waitForState(MenuCanvas.STATE_OPTIONS);
		assertTrue(GameCore.locked[5]);
		assertFalse(GameCore.locked[1]);
		assertFalse(GameScreen2.hasKeptGame);
		assertEquals("Aguila", GameCore.slotNames[0].toString());
		assertEquals(150000, GameCore.slotTimes[0]);

		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_LANG);
		// Two downs pick the third language, 2.
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_MAIN);
		assertEquals(2, GameCore.language);
		assertEquals("escolher", GameCore.labels[0].toString());
	}

	@Test
	public void f_highScoresShowTheDefaultNamesHighestFirst() throws Exception {
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.FIRE);
		waitForState(62); // MenuCanvas.STATE_SCORES
		// These default names differ from the ones after the reset above because they follow the
		// language chosen since.
		String[] names = { "Aguia", "Bala", "Cometa", "Dardo", "Eco", "Faisca" };
		long[] scores = { 150000, 100000, 80000, 40000, 20000, 5000 };
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], GameCore.slotNames[i].toString());
			assertEquals(scores[i], GameCore.slotTimes[i]);
		}
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_MAIN);
	}

	@Test
	public void g_creditsScrollWithTheirArrowsAndAboutEndsWithTheVersion() throws Exception {
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_CREDITS);
		// Credits start with offset 0; holding down for a second scrolls them, making it negative.
		assertEquals(0, GameCore.scrollOffset);
		assertTrue(GameCore.canScrollUp);
		Phone.hold(Phone.game(Canvas.DOWN), 1000);
		assertTrue(GameCore.scrollOffset < 0);
		assertTrue(GameCore.canScrollDown);
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_MAIN);
		assertTrue(GameCore.aboutText.toString().endsWith("Versão 1.0.6"));
	}

	@Test
	public void h_levelSelectStartsOpenLevelsOnly() throws Exception {
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_LEVELS);
		// Two steps right reach a locked level, so fire stays in the menu; one step back reaches
		// level 1, which the reset left open.
		Phone.pressGame(Canvas.RIGHT);
		Phone.pressGame(Canvas.RIGHT);
		Phone.pressGame(Canvas.FIRE);
		Thread.sleep(500);
		assertTrue(GameCore.currentScene instanceof MenuCanvas);
		Phone.pressGame(Canvas.LEFT);
		Phone.pressGame(Canvas.FIRE);
		Phone.waitFor("the game screen", () -> GameCore.currentScene instanceof GameScreen2);
		assertEquals(1, GameScreen2.currentLevel);
		// Leaving the game by the soft key returns to a paused main menu, so a left press resumes
		// it.
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_MAIN);
		Phone.pressGame(Canvas.LEFT);
		Phone.waitFor("the menu running", () -> !GameCore.gamePaused);
	}

	@Test
	public void i_hidingPausesUntilAKeyAndStopsTheMusic() throws Exception {
		// hideNotify pauses and stops the music; showNotify alone doesn't resume, only a key does.
		GameCore.gameCanvas.hideNotify();
		assertTrue(GameCore.gamePaused);
		assertEquals(-1, GameCore.musicPlayer.currentTrack);
		GameCore.gameCanvas.showNotify();
		Thread.sleep(500);
		assertTrue(GameCore.gamePaused);
		Phone.pressGame(Canvas.LEFT);
		Phone.waitFor("the menu running", () -> !GameCore.gamePaused);
		Phone.waitFor("music", () -> GameCore.musicPlayer.currentTrack != -1);
	}

	@Test
	public void j_aWideScreenShowsTheLandscapeWarning() throws Exception {
		// A landscape size shows the warning, seen as a white pixel near the top centre; back in
		// portrait the menu colour returns.
		GameCore.gameCanvas.sizeChanged(320, 240);
		Thread.sleep(300);
		assertEquals(0xffffff, screenPixel(GameCore.gameCanvas.getWidth() >> 1, 2));
		GameCore.gameCanvas.sizeChanged(240, 320);
		Thread.sleep(300);
		assertEquals(0x3c78b4, screenPixel(GameCore.gameCanvas.getWidth() >> 1, 2));
	}

	/**
	 * Reads one pixel from GameCanvas's private offscreenBuffer field by reflection, so it depends
	 * on that field's name.
	 */
	private static int screenPixel(int x, int y) throws Exception {
		java.lang.reflect.Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
		buffer.setAccessible(true);
		int[] pixel = new int[1];
		((Image) buffer.get(GameCore.gameCanvas)).getRGB(pixel, 0, 1, x, y, 1, 1);
		// Drops alpha so the colour compares as 0xRRGGBB.
		return pixel[0] & 0xffffff;
	}

	@Test
	public void z_exitIsConfirmedSavesAndEndsTheMidlet() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_EXIT);
		// Deleting the store first means the record read below can only come from the exit's own
		// save.
		RecordStore.deleteRecordStore("m");
		Phone.pressGame(Canvas.FIRE);
		Phone.waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameCore.midlet);
		RecordStore store = RecordStore.openRecordStore("m", false);
		assertEquals(2, store.getRecord(1)[1]);
	}
}
