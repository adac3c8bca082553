/*
 * Runs one platform level at a time. load builds the player sprite and, for a new game, resets
 * physics, lives and score; startLevel then reads the level map and places the player. Each update
 * reads keys, applies gravity and moves the 12 by 16 player box through move and solid. It then
 * checks the tiles the box touches for coins, hazards and the exit, which lead to loseLife,
 * levelDone or endRun. Position, level, score, lives and taken coins sit in static fields so a
 * saved game can restore them.
 */
import javax.microedition.lcdui.Graphics;

// the game screen: a small platform game over the level maps
public class GameScreen2 extends GameScreen3 {
	public static boolean hasKeptGame;
	public static byte musicVolume;
	public static byte savedStyle;
	public static int gravity;
	public static int maxSpeed;
	public static byte jumpPower;
	public static byte fallSpeed;
	public static int playerX;
	public static int playerY;
	public static byte savedMode;
	public static int frameCount2;
	public static long score;
	public static short combo;
	public static byte lives;
	public static byte healthA;
	public static byte healthB;
	public static byte ammo;
	public static byte savedTimer;
	public static byte coins2;
	public static byte keys;
	public static int savedRoundCount;
	public static int savedStepCounter;
	public static int savedSlotA;
	public static int savedSlotB;
	public static boolean hasSaved;
	public static byte saveMode;
	public static byte currentLevel;
	public static byte saveX;
	public static int saveY;
	/**
	 * One bit per map column, 32 columns to an int, for up to 20 rows and 64 columns; a set bit
	 * marks a coin taken, so a resumed level removes it again.
	 */
	public static int[][] takenCoins = new int[20][2];
	public static int[][] savedOptionTable = new int[1][1];
	public static final byte[] nextLevel = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
	public static byte selectedLevel;

	private static final int TILE = 16;
	private static final int WIDTH = 12;
	private static final int HEIGHT = 16;
	// map tiles; the tileset image holds tiles 1 to 4 side by side
	private static final byte SOLID = 1;
	private static final byte COIN = 2;
	private static final byte HAZARD = 3;
	private static final byte EXIT = 4;
	private static final byte START = 5;

	private boolean resume;
	private TileMap map;
	private SpriteAnimation animation;
	private SpritePlayer player;
	private int speedY;
	private boolean standing;
	private StringBuffer hud = new StringBuffer();

	public GameScreen2(boolean resume) {
		this.resume = resume;
	}

	public void load() {
		// Until frameCount reaches 3, paint shows a loading bar at frameCount * 100 / maxFrames
		// percent, for example 33 after one step.
		maxFrames = 3;
		frameCount = 0;
		nextFrame();
		animation = new SpriteAnimation("/player.ani", true);
		player = new SpritePlayer();
		player.setAnimation(animation);
		nextFrame();
		if (!resume) {
			hasKeptGame = false;
			gravity = 1;
			maxSpeed = 3;
			jumpPower = 11;
			fallSpeed = 8;
			lives = 3;
			score = 0;
		}
		startLevel(resume ? currentLevel : selectedLevel, resume);
		nextFrame();
	}

	// loads the level's map; a new start puts the player on the start tile,
	// a resumed one keeps the position and the coins already taken
	private void startLevel(int level, boolean resumed) {
		currentLevel = (byte) level;
		map = new TileMap();
		map.load("/" + level + ".map", true);
		speedY = 0;
		for (int y = 0; y < map.height; y++) {
			for (int x = 0; x < map.width; x++) {
				int bit = 1 << (x & 31);
				if (!resumed) {
					takenCoins[y][x >> 5] &= ~bit;
					if (map.tiles[0][y][x] == START) {
						// Centres the 12 pixel wide player on the 16 pixel tile: a start tile in
						// column 1 gives 16 + 2 = 18.
						playerX = x * TILE + ((TILE - WIDTH) >> 1);
						playerY = y * TILE;
					}
				} else if ((takenCoins[y][x >> 5] & bit) != 0) {
					map.tiles[0][y][x] = 0;
				}
			}
		}
	}

	public void update() {
		if (isKeyPressed(131072)) {
			hasKeptGame = true;
			saveAll();
			gameLoop.showMenu(MenuCanvas.STATE_MAIN, false);
			return;
		}
		int speedX = 0;
		if (isKeyHeld(4)) {
			speedX = -maxSpeed;
		} else if (isKeyHeld(32)) {
			speedX = maxSpeed;
		}
		if (standing && (isKeyPressed(256) || isKeyPressed(2))) {
			speedY = -jumpPower;
		}
		// Gravity adds 1 each update, capped at fallSpeed; with the new-game values a jump starts
		// at -11 + 1 = -10 and rises 10 + 9 + ... + 1 = 55 pixels.
		speedY = Math.min(speedY + gravity, fallSpeed);
		// Horizontal and vertical moves are separate, so a wall stops only the horizontal part.
		move(speedX, false);
		standing = false;
		// At rest speedY becomes 1 each update, and the blocked one-pixel step down sets standing
		// again; a blocked upward move clears speedY without standing.
		if (!move(speedY, true)) {
			standing = speedY > 0;
			speedY = 0;
		}
		player.playLooped(standing && speedX != 0 ? "walk" : "stand");
		player.update();
		if (playerY >= map.height * TILE) {
			loseLife();
			return;
		}
		for (int ty = Math.max(0, playerY / TILE); ty <= (playerY + HEIGHT - 1) / TILE && ty < map.height; ty++) {
			for (int tx = playerX / TILE; tx <= (playerX + WIDTH - 1) / TILE; tx++) {
				// Only the tile's central 8 by 8 square counts, so a box that only grazes a tile's
				// edge doesn't touch it.
				if (rectsOverlap(playerX, playerY, WIDTH, HEIGHT, tx * TILE + 4, ty * TILE + 4, TILE - 8, TILE - 8)) {
					byte tile = map.tiles[0][ty][tx];
					if (tile == COIN) {
						map.tiles[0][ty][tx] = 0;
						takenCoins[ty][tx >> 5] |= 1 << (tx & 31);
						score += 250;
					} else if (tile == HAZARD) {
						loseLife();
						return;
					} else if (tile == EXIT) {
						levelDone();
						return;
					}
				}
			}
		}
	}

	// moves the player pixel by pixel along one axis; false when a solid tile stops it
	private boolean move(int distance, boolean vertical) {
		int sign = distance < 0 ? -1 : 1;
		for (int i = Math.abs(distance); --i >= 0;) {
			int x = vertical ? playerX : playerX + sign;
			int y = vertical ? playerY + sign : playerY;
			// Four corners suffice because the box is no larger than a tile either way, so no
			// solid tile can lie between them.
			if (solid(x, y) || solid(x + WIDTH - 1, y) || solid(x, y + HEIGHT - 1) || solid(x + WIDTH - 1, y + HEIGHT - 1)) {
				return false;
			}
			playerX = x;
			playerY = y;
		}
		return true;
	}

	// the map's sides are walls; above and below it is open
	private boolean solid(int x, int y) {
		if (x < 0 || x >= map.width * TILE) {
			return true;
		}
		// Only SOLID blocks; coins, hazards, the exit and the start tile can be passed through.
		return y >= 0 && y < map.height * TILE && map.tiles[0][y / TILE][x / TILE] == SOLID;
	}

	private void loseLife() {
		lives--;
		// Otherwise the level restarts with its coins back and the player on the start tile,
		// keeping the score.
		if (lives <= 0) {
			endRun(false);
		} else {
			startLevel(currentLevel, false);
		}
	}

	private void levelDone() {
		if (currentLevel == 16) {
			endRun(true);
			return;
		}
		locked[nextLevel[currentLevel]] = false;
		startLevel(currentLevel + 1, false);
		// Saves after the next level starts, so the unlocked level and fresh position are stored.
		saveAll();
	}

	private void endRun(boolean won) {
		hasKeptGame = false;
		lastScore = score;
		saveAll();
		gameLoop.showMenu(MenuCanvas.qualifiesForScore(lastScore) ? MenuCanvas.STATE_ENTERNAME : MenuCanvas.STATE_MAIN, won);
	}

	public void paint(Graphics g) {
		if (frameCount < maxFrames) {
			drawProgressBar(g, frameCount * 100 / maxFrames);
			return;
		}
		// Centres the camera on the player, clamped to the map: x 18 in a 240 wide view gives 18 +
		// 6 - 120 = -96, clamped to 0.
		int cameraX = Math.max(0, Math.min(playerX + (WIDTH >> 1) - (gameWidth >> 1), map.width * TILE - gameWidth));
		int cameraY = Math.max(0, Math.min(playerY + (HEIGHT >> 1) - (gameHeight >> 1), map.height * TILE - gameHeight));
		g.setClip(offsetX, offsetY, gameWidth, gameHeight);
		g.setColor(backgroundColor);
		g.fillRect(offsetX, offsetY, gameWidth, gameHeight);
		// The bounds include the partly shown edge tiles; empty and start tiles aren't drawn.
		for (int ty = cameraY / TILE; ty <= (cameraY + gameHeight) / TILE && ty < map.height; ty++) {
			for (int tx = cameraX / TILE; tx <= (cameraX + gameWidth) / TILE && tx < map.width; tx++) {
				int tile = map.tiles[0][ty][tx];
				if (tile > 0 && tile < START) {
					drawRegionAt(g, map.images[0], (tile - 1) * TILE, 0, TILE, TILE, offsetX + tx * TILE - cameraX, offsetY + ty * TILE - cameraY, 0);
				}
			}
		}
		player.draw(g, offsetX + playerX - cameraX, offsetY + playerY - cameraY);
		hud.setLength(0);
		hud.append(labels[23]).append(' ').append(score);
		drawOutlinedText(g, hud, offsetX + 4, offsetY + 4, 0, whiteText, blackText, true);
		hud.setLength(0);
		hud.append(labels[15]).append(' ').append(currentLevel);
		drawOutlinedText(g, hud, offsetX + (gameWidth >> 1), offsetY + 4, Graphics.HCENTER, whiteText, blackText, true);
		hud.setLength(0);
		hud.append(labels[24]).append(' ').append(lives);
		drawOutlinedText(g, hud, offsetX + gameWidth - 4, offsetY + 4, Graphics.RIGHT, whiteText, blackText, true);
	}

	public void show() {
		musicPlayer.setMuted(true);
	}

	public void hide() {
		musicPlayer.playTrack(1, -1);
		endFrame();
	}

	public void unload() {
		map = null;
		animation.release();
		animation = null;
		player = null;
	}
}
