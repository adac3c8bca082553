/*
 * Drives the whole MIDlet through its menus and the game screen with key presses, each test
 * starting where the one before left off. NAME_ASCENDING runs the tests in letter order, so each
 * name's prefix fixes its place in the chain. startPhone takes the menu past the sound prompt to
 * the main menu, and the tests wait on polled conditions rather than fixed delays where they can.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The game's jobs, played through the menus on one start of the MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
		Phone.pressGame(Canvas.LEFT);
		// The menu waits paused after the loading bar until a first key resumes it.
		Phone.waitFor("the menu running", () -> !GameCore.gamePaused);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_SOUND);
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_MAIN);
	}

	/**
	 * Polls until the current scene is the menu in the given state.
	 */
	private static void waitForState(int state) throws Exception {
		Phone.waitFor("menu state " + state, () -> GameCore.currentScene instanceof MenuCanvas && Phone.menu().screenState == state);
	}

	@Test
	public void a_aLevelPlayedToItsExitOpensTheNext() throws Exception {
		// Locks level 1 so the test can show that reaching level 0's exit unlocks it.
		GameCore.locked[1] = true;
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_LEVELS);
		Phone.pressGame(Canvas.FIRE);
		Phone.waitFor("the game screen", () -> GameCore.currentScene instanceof GameScreen2);
		assertEquals(0, GameScreen2.currentLevel);
		// Holding right walks level 0 to its exit, and levelDone then starts level 1.
		Phone.holdUntil(Phone.game(Canvas.RIGHT), "level 1", () -> GameScreen2.currentLevel == 1);
		assertFalse(GameCore.locked[1]);
		assertEquals(3, GameScreen2.lives);
	}

	@Test
	public void b_fallingIntoAPitCostsALifeAndRestartsTheLevel() throws Exception {
		// Holding right on level 1 walks into a pit; loseLife restarts the level.
		Phone.holdUntil(Phone.game(Canvas.RIGHT), "a life lost", () -> GameScreen2.lives == 2);
		assertEquals(1, GameScreen2.currentLevel);
		// 18 is column 1's left edge, 16, plus 2, centring the 12 pixel player on the tile.
		assertEquals(18, GameScreen2.playerX); // on the start tile
	}

	@Test
	public void c_aGameLeftWithTheSoftKeyContinuesAfterARestart() throws Exception {
		// Walks off the start tile so the kept position differs from a fresh start.
		Phone.hold(Phone.game(Canvas.RIGHT), 300);
		Thread.sleep(500);
		GameScreen2.score = 750;
		int x = GameScreen2.playerX;
		int y = GameScreen2.playerY;
		// The right soft key during play keeps the game, saves it and opens the main menu.
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_MAIN);
		assertTrue(GameScreen2.hasKeptGame);

		// Clears the static game state, so the values checked below must come back through
		// loadAll.
		GameScreen2.hasKeptGame = false;
		GameScreen2.playerX = 0;
		GameScreen2.playerY = 0;
		GameScreen2.score = 0;
		GameScreen2.lives = 0;
		GameScreen2.currentLevel = 0;
		GameCore.loadAll();
		Phone.pressGame(Canvas.LEFT);
		Phone.waitFor("the menu running", () -> !GameCore.gamePaused);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_CONTINUE);
		Phone.pressGame(Canvas.FIRE);
		Phone.waitFor("the game screen", () -> GameCore.currentScene instanceof GameScreen2);
		Thread.sleep(300);
		assertEquals(1, GameScreen2.currentLevel);
		assertEquals(x, GameScreen2.playerX);
		assertEquals(y, GameScreen2.playerY);
		assertEquals(750, GameScreen2.score);
		// Lives stay at 2 from the pit in test b.
		assertEquals(2, GameScreen2.lives);
	}

	@Test
	public void d_aNewGameOverTheKeptOneAsksFirst() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		waitForState(MenuCanvas.STATE_MAIN);
		Phone.pressGame(Canvas.LEFT);
		Phone.waitFor("the menu running", () -> !GameCore.gamePaused);
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_CONTINUE);
		// The entry below continue asks before replacing the kept game.
		Phone.pressGame(Canvas.DOWN);
		Phone.pressGame(Canvas.FIRE);
		waitForState(45); // MenuCanvas.STATE_NEWGAME
		Phone.pressGame(Canvas.FIRE);
		waitForState(MenuCanvas.STATE_LEVELS);
		Phone.pressGame(Canvas.RIGHT);
		Phone.pressGame(Canvas.FIRE);
		Phone.waitFor("the game screen", () -> GameCore.currentScene instanceof GameScreen2);
		// Starting the new game drops the kept one and resets lives and score.
		assertFalse(GameScreen2.hasKeptGame);
		assertEquals(3, GameScreen2.lives);
		assertEquals(0, GameScreen2.score);
	}

	@Test
	public void e_aRunEndingWithAHighScoreEntersTheNameInTheTable() throws Exception {
		// A high score and one life make the pit end the run with a score that qualifies for the
		// table.
		GameScreen2.score = 120000;
		GameScreen2.lives = 1;
		Phone.holdUntil(Phone.game(Canvas.RIGHT), "the name entry", () -> GameCore.currentScene instanceof MenuCanvas);
		waitForState(MenuCanvas.STATE_ENTERNAME);
		assertEquals(120000, GameCore.lastScore);
		Phone.pressGame(Canvas.LEFT);
		Phone.waitFor("the menu running", () -> !GameCore.gamePaused);
		for (int i = 0; i < 4; i++) {
			Phone.press('2'); // on to the key's last letter
		}
		Phone.pressGame(Canvas.LEFT); // delete: the next press starts at the first letter
		Phone.press('2');
		Phone.press('2');
		Phone.pressGame(Canvas.FIRE);
		waitForState(62); // MenuCanvas.STATE_SCORES
		// Clears the name in memory so the check reads it back through loadAll.
		GameCore.slotNames[1].setLength(0);
		GameCore.loadAll();
		assertEquals("b", GameCore.slotNames[1].toString());
		assertEquals(120000, GameCore.slotTimes[1]);
		// The entry that held slot 1 moves down to slot 2.
		assertEquals("Bolt", GameCore.slotNames[2].toString());
	}
}
