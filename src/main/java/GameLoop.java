/*
 * Runs the game on its own thread, started by start(): it shows a series of splash images, opens
 * the menu, then loops until running is cleared. While gamePaused is set, the loop only waits and
 * checks keys. Otherwise each pass ticks currentScene, paints it or a landscape warning, flushes,
 * and sleeps to fill the frame. startGame and showMenu swap currentScene between a game screen and
 * a fresh MenuCanvas, unloading the one being replaced. Scene, canvas, pause and music state are
 * inherited fields that other code also reads.
 */
import javax.microedition.lcdui.Image;

public class GameLoop extends GameCore implements Runnable {
	private MenuCanvas menu;

	private GameScreen3 game;

	private boolean running;

	/**
	 * Set by setPaused; the paused loop checks keys only once this is set, and a qualifying key
	 * press clears it together with gamePaused.
	 */
	private boolean redrawPending;

	private int errorCount = 0;

	/**
	 * With 0, the first exception in run calls exitGame: errorCount becomes 1, and 1 < 0 is false.
	 */
	private int maxErrors = 0;

	/**
	 * Target length of one loop pass in milliseconds; run sleeps away whatever the pass did not
	 * use.
	 */
	public static int frameMillis = 60;

	public static int lagBudget = 0 - frameMillis;

	public static boolean firstMenu = true;

	private static boolean resetPending;

	public GameLoop() {
		// Publishes this instance in the inherited gameLoop field so other code can reach the
		// loop.
		gameLoop = this;
	}

	public void start() {
		// Set before the thread starts so run enters its main loop after the splashes.
		running = true;
		Thread thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		// Saves before pausing, then clears running so run and tick return at their next check.
		saveAll();
		setPaused(true);
		running = false;
	}

	/**
	 * Draws a splash image centred in splashColor, optionally fades it in, waits delay ms,
	 * optionally fades it out, then releases it; any exception ends the splash silently.
	 */
	private void showSplash(String image, int delay, boolean fadeIn,
			boolean fadeOut) {
		try {
			background = Image.createImage(image);
			if (image == "/gameSplash.png") {
				try {
					if (midlet.getAppProperty("default-lang") != null
							&& !MenuCanvas.languageChosen) {
						Integer.parseInt(midlet.getAppProperty("default-lang"));
					}
					// Language codes 2, 1 and 0 each pick one overlay image; any other code leaves
					// overlay unchanged.
					if (language == 2) {
						overlay = Image.createImage("/sub_pt.png");
					} else if (language == 1) {
						overlay = Image.createImage("/sub_es.png");
					} else if (language == 0) {
						overlay = Image.createImage("/sub_en.png");
					}
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
			int fadeValue = 200;
			int fadeOffset = 0;
			if (fadeIn) {
				// 200 fade steps pass fadeValue/10 from 19 down to 0 while fadeOffset grows by 14
				// each step, to 2800.
				while (fadeValue > 0) {
					fadeOffset += 14;
					fadeValue--;
					gameCanvas.graphics.setColor(splashColor);
					gameCanvas.graphics.fillRect(0, 0, gameCanvas.getWidth(),
							gameCanvas.getHeight());
					// Centres the gameWidth area on the canvas, then the image inside it: canvas
					// 240, gameWidth 176, image 100 gives 120 - 88 + 38 = 70.
					drawImageStrip(gameCanvas.graphics, background, 10,
							fadeValue / 10, fadeOffset, gameCanvas.getWidth()
									/ 2 - gameWidth / 2
									+ (gameWidth - background.getWidth() >> 1),
							gameCanvas.getHeight() / 2 - gameHeight / 2
									+ (gameHeight - background.getHeight() >> 1));
					if (image == "/gameSplash.png") {
						drawImageStrip(gameCanvas.graphics, overlay, 10,
								fadeValue / 10, fadeOffset, gameCanvas
										.getWidth()
										/ 2
										- gameWidth
										/ 2
										+ (gameWidth - overlay.getWidth() >> 1),
								gameCanvas.getHeight() - overlay.getHeight());
					}
					gameCanvas.flushGraphics();
				}
			} else {
				gameCanvas.graphics.setColor(splashColor);
				gameCanvas.graphics.fillRect(0, 0, gameCanvas.getWidth(),
						gameCanvas.getHeight());
				gameCanvas.graphics.setColor(splashColor);
				gameCanvas.graphics.fillRect(0, 0, gameCanvas.getWidth(),
						gameCanvas.getHeight());
				// Anchor 3 is HCENTER|VCENTER, so the image is centred on the canvas midpoint;
				// anchor 20 below is TOP|LEFT.
				gameCanvas.graphics.drawImage(background,
						gameCanvas.getWidth() / 2, gameCanvas.getHeight() / 2,
						3);
				if (image == "/gameSplash.png") {
					gameCanvas.graphics.drawImage(overlay, 0,
							gameCanvas.getHeight() - overlay.getHeight(), 20);
				}
			}
			gameCanvas.flushGraphics();
			Thread.sleep(delay);
			if (fadeOut) {
				int i = 0;
				while (i < 200) {
					fadeOffset += 14;
					i++;
					gameCanvas.graphics.setColor(splashColor);
					gameCanvas.graphics.fillRect(0, 0, gameCanvas.getWidth(),
							gameCanvas.getHeight());
					drawImageStrip(gameCanvas.graphics, background, 10, i / 10,
							fadeOffset, gameCanvas.getWidth() / 2 - gameWidth
									/ 2
									+ (gameWidth - background.getWidth() >> 1),
							gameCanvas.getHeight() / 2 - gameHeight / 2
									+ (gameHeight - background.getHeight() >> 1));
					if (image == "/gameSplash.png") {
						drawImageStrip(gameCanvas.graphics, overlay, 10,
								i / 10, fadeOffset, gameCanvas.getWidth() / 2
										- gameWidth / 2
										+ (gameWidth - overlay.getWidth() >> 1),
								gameCanvas.getHeight() - overlay.getHeight());
					}
					gameCanvas.flushGraphics();
				}
			}
			if (image == "/gameSplash.png") {
				overlay = null;
			}
			// Dropping the references lets each splash image be reclaimed before the next one
			// loads.
			background = null;
			onIdle();
		} catch (Exception error) {
		}
	}

	@Override
	public void run() {
		updateScreenSize();
		int skippedFrames = 0;
		splashColor = 0xCBDE34;
		int defaultLanguage = 0;
		// The default-lang application property counts only while no language has been chosen in
		// the menu.
		if (midlet.getAppProperty("default-lang") != null
				&& !MenuCanvas.languageChosen) {
			defaultLanguage = Integer.parseInt(midlet.getAppProperty("default-lang"));
		}
		if (language == 2 || defaultLanguage == 2) {
			showSplash("/LOGP.png", 3000, false, false);
		} else {
			showSplash("/LOGC.png", 3000, false, false);
		}
		splashColor = 0x000000;
		showSplash("/px.png", 3000, false, false);
		splashColor = 0xFFFFFF;
		splashColor = backgroundColor;
		showSplash("/splash.png", 2000, true, true);
		splashColor = 0x000000;
		showSplash("/gameSplash.png", 4000, false, false);
		showMenu((byte) -1, false);
		try {
			while (running) {
				// Wakes every 300 ms; once redrawPending is set, any of seven key codes resumes
				// play and calls hide on the current scene.
				while (gamePaused) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException error) {
					}
					if (redrawPending) {
						pollKeys();
						if (isKeyPressed(32)
								|| isKeyPressed(4)
								|| isKeyPressed(2)
								|| isKeyPressed(64)
								|| isKeyPressed(256)
								|| isKeyPressed(65536)
								|| isKeyPressed(131072)) {
							redrawPending = false;
							gamePaused = false;
							if (currentScene != null) {
								currentScene.hide();
							}
						}
					}
				}
				// When no track is playing and play is not paused, track 1 is started with loop
				// count -1, which repeats it indefinitely.
				if (musicPlayer.currentTrack == -1
						&& !gamePaused) {
					musicPlayer.playTrack(1, -1);
				}
				long frameStart = System.currentTimeMillis();
				if (currentScene != null) {
					while (running
							&& lagBudget > frameMillis
							&& skippedFrames < 0) {
						tick();
						lagBudget -= frameMillis;
						skippedFrames++;
					}
					lagBudget = 0;
					skippedFrames = 0;
					// Each frame calls tick once, and tick runs two updates.
					tick();
					frameTotal += 1;
					if (!running) {
						return;
					}
					// Skips painting for this one frame and clears the flag so the next pass draws
					// normally.
					if (resetPending) {
						resetPending = false;
						continue;
					}
					if (gameCanvas.landscape) {
						gameCanvas.drawLandscapeWarning();
					} else {
						currentScene.paint(gameCanvas.graphics);
					}
					gameCanvas.flushGraphics();
				}
				Thread.sleep(1);
				// A 25 ms pass sleeps 35 ms more; an 80 ms pass adds 20 to lagBudget, but only
				// when frameCount equals maxFrames.
				long elapsed = System.currentTimeMillis() - frameStart;
				if (elapsed < frameMillis) {
					Thread.sleep(frameMillis - elapsed);
				} else if (frameCount == maxFrames) {
					lagBudget += elapsed - frameMillis;
				}
			}
		} catch (Exception error) {
			// Any exception ends the loop: below maxErrors the thread sleeps 100 ms and run
			// returns, otherwise the game exits.
			errorCount++;
			if (errorCount < maxErrors) {
				try {
					Thread.sleep(100);
				} catch (Exception error2) {
				}
			} else {
				midlet.exitGame();
			}
		}
	}

	private void tick() {
		// Runs the body twice, with i = 1 and then 0, checking running before each update so stop
		// takes effect between them.
		for (int i = 2; --i >= 0;) {
			if (!running) {
				return;
			}
			tickTotal += 1;
			pollKeys();
			currentScene.update();
			// The held flags are cleared after every update, so each press counts for one update
			// only.
			gameCanvas.leftHeld = false;
			gameCanvas.rightHeld = false;
		}
	}

	public void setPaused(boolean paused) {
		// Passing false does not clear gamePaused; only the key check in run resumes play. Pausing
		// also calls show on the current scene.
		redrawPending = true;
		if (paused) {
			gamePaused = true;
		}
		if (paused && currentScene != null) {
			currentScene.show();
		}
	}

	public void startGame(boolean resume) {
		drawBackground();
		// Draws the background and an empty progress bar before the menu is unloaded and the game
		// screen loads.
		drawProgressBar(gameCanvas.graphics, 0);
		if (menu != null) {
			menu.unload();
			menu = null;
		}
		game = new GameScreen2(resume);
		// The new screen becomes currentScene before load, with onIdle called before and after
		// loading.
		setSceneAndReset(game);
		onIdle();
		currentScene.load();
		onIdle();
	}

	public void showMenu(byte state, boolean won) {
		setPaused(true);
		// The old menu, which may be null, is made current before the game is unloaded, so an
		// unloaded game never stays the current scene.
		setSceneAndReset(menu);
		if (game != null) {
			game.unload();
			game = null;
		}
		if (won) {
			try {
				// A win shows the /yay.png image at the screen offset for 7 seconds before the
				// menu is built.
				background = Image.createImage("/yay.png");
				gameCanvas.graphics.drawImage(background, offsetX, offsetY, 0);
				gameCanvas.flushGraphics();
				Thread.sleep(7000);
			} catch (Exception error) {
			}
		}
		onIdle();
		// A fresh MenuCanvas is built each time, installed, loaded, and then given the requested
		// state.
		menu = new MenuCanvas();
		setSceneAndReset(menu);
		menu.load();
		menu.setState(state);
		onIdle();
	}
}
