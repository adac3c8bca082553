/*
 * Checks GameScreen2's physics and tile rules by calling update directly with chosen key bits,
 * outside the menu flow. play starts a fresh game on a level, and update shifts the current key
 * states into lastKeyStates before each step so every step sees old and new states. find reads a
 * level's map to locate tiles, so the tests follow each level's layout.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Movement and collision rules, updating a game screen by hand while the MIDlet waits at its first loading bar.
public class GameRulesTest {
	private static final int FIRE = 256;
	private static final int LEFT = 4;
	private static final int RIGHT = 32;
	private static final int GROUND = 17 * 16; // top of the row the levels start on

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	private static GameScreen2 play(int level) {
		GameScreen2.selectedLevel = (byte) level;
		GameScreen2 game = new GameScreen2(false);
		game.load();
		return game;
	}

	private static void update(GameScreen2 game, int keys, int times) {
		for (int i = 0; i < times; i++) {
			GameCore.lastKeyStates = GameCore.keyStates;
			GameCore.keyStates = keys;
			game.update();
		}
	}

	// the topmost tile of the kind in the level's map, as {column, row}
	private static int[] find(int level, int tile) {
		TileMap map = new TileMap();
		map.load("/" + level + ".map", false);
		for (int y = 0; y < map.height; y++) {
			for (int x = 0; x < map.width; x++) {
				if (map.tiles[0][y][x] == tile) {
					return new int[] { x, y };
				}
			}
		}
		return null;
	}

	@Test
	public void gravityPullsDownToSolidGroundAndOnlyGroundGivesAJump() {
		GameScreen2 game = play(0);
		// 40 pixels above ground and not standing, so FIRE gives no jump and the player falls.
		GameScreen2.playerY = GROUND - 40;
		update(game, FIRE, 1);
		assertTrue(GameScreen2.playerY > GROUND - 40);
		// 30 updates are enough to land, since falling is capped at 8 pixels per update.
		update(game, 0, 30);
		assertEquals(GROUND, GameScreen2.playerY);
		update(game, FIRE, 1);
		assertTrue(GameScreen2.playerY < GROUND);

		GameScreen2.playerY = -40; // above the map, which is open
		// Nothing above the map is solid, so the player falls back in and lands.
		update(game, 0, 80);
		assertEquals(GROUND, GameScreen2.playerY);
	}

	@Test
	public void theMapSidesAndSolidTilesStopThePlayer() {
		GameScreen2 game = play(0);
		// The map's left side stops the player at x 0; one step right then moves maxSpeed, 3
		// pixels.
		update(game, LEFT, 20);
		assertEquals(0, GameScreen2.playerX);
		update(game, RIGHT, 1);
		assertEquals(3, GameScreen2.playerX);

		int level = 1;
		// Picks a level whose topmost solid tile lies in row 14, whose underside at 240 lies
		// within the 55 pixel jump from 272.
		while (find(level, 1)[1] != 14) {
			level++;
		}
		int[] platform = find(level, 1);
		game = play(level);
		GameScreen2.playerX = platform[0] * 16;
		update(game, 0, 30);
		update(game, FIRE, 1);
		int highest = GameScreen2.playerY;
		for (int i = 0; i < 10; i++) {
			update(game, 0, 1);
			highest = Math.min(highest, GameScreen2.playerY);
		}
		// The jump is stopped by the platform's underside at 15 * 16 = 240.
		assertEquals(15 * 16, highest);
	}

	@Test
	public void anOldFormatMapLoadsEveryLayerAndItsTileset() {
		TileMap map = new TileMap();
		map.load("/old.map", true);
		assertEquals(2, map.tiles.length);
		assertEquals(4, map.tiles[1][0][1]);
		assertNotNull(map.images[0]);
	}

	@Test
	public void aNewAnimationStopsThePlayingOneAndOneWithoutItsSheetIsReleased() {
		SpriteAnimation animation = new SpriteAnimation("/player.ani", false);
		SpritePlayer player = new SpritePlayer();
		player.setAnimation(animation);
		player.playLooped("walk");
		// Setting the same animation again stops the looping walk, so one update reports it
		// finished.
		player.setAnimation(animation);
		player.update();
		assertTrue(player.isFinished());
		animation.release();
	}

	@Test
	public void aCoinScoresOnceAndStaysTakenInAResumedGame() {
		int[] coin = find(0, 2);
		GameScreen2 game = play(0);
		GameScreen2.playerX = coin[0] * 16;
		GameScreen2.playerY = coin[1] * 16;
		update(game, 0, 1);
		assertEquals(250, GameScreen2.score);
		new GameScreen2(true).load();
		GameScreen2.playerX = coin[0] * 16;
		GameScreen2.playerY = coin[1] * 16;
		update(game, 0, 1);
		assertEquals(250, GameScreen2.score);
	}

	@Test
	public void aHazardOrAFallOutOfTheMapCostsALifeAndRestartsTheLevel() {
		int level = 3;
		// Searches from level 3 for the first level with a hazard.
		while (find(level, 3) == null) {
			level++;
		}
		int[] hazard = find(level, 3);
		GameScreen2 game = play(level);
		GameScreen2.playerX = hazard[0] * 16;
		GameScreen2.playerY = hazard[1] * 16;
		update(game, 0, 1);
		assertEquals(2, GameScreen2.lives);
		// The restart puts the player back on the start tile at 18.
		assertEquals(18, GameScreen2.playerX);
		assertEquals(level, GameScreen2.currentLevel);

		GameScreen2.playerY = 20 * 16;
		update(game, 0, 1);
		assertEquals(1, GameScreen2.lives);
		// The fall restarts the level too, with the player back at ground level.
		assertEquals(GROUND, GameScreen2.playerY);
	}

	@Test
	public void theLastLevelsExitEndsTheRun() {
		int[] exit = find(16, 4);
		GameScreen2 game = play(16);
		// Preset values that endRun must clear and copy into lastScore.
		GameScreen2.hasKeptGame = true;
		GameScreen2.score = 100;
		GameScreen2.playerX = exit[0] * 16;
		GameScreen2.playerY = exit[1] * 16;
		update(game, 0, 1);
		assertFalse(GameScreen2.hasKeptGame);
		assertEquals(100, GameCore.lastScore);
		// A score of 100 doesn't qualify for the table, so the main menu opens instead of name
		// entry.
		assertEquals(MenuCanvas.STATE_MAIN, ((MenuCanvas) GameCore.currentScene).screenState);
	}
}
