/*
 * Gives the tests one headless MicroEmulator running MID, started once per JVM however many test
 * classes call start, plus helpers that press and hold keys and poll conditions.
 */
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts MID in MicroEmulator without a window, once a test JVM, and presses the phone's keys.
class Phone {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	private static boolean started;

	// GameCore is first touched once the emulator stands, as its fonts need the device
	static void start() throws Exception {
		// A later call returns at once, so the MIDlet and its state carry over between test
		// classes.
		if (!started) {
			started = true;
			Headless.main(new String[] { "--usesystemclassloader", "MID" });
			waitFor("the loading bar after the splash screens", () -> GameCore.currentScene instanceof MenuCanvas && GameCore.gamePaused && menu().screenState >= 0);
		}
	}

	static MenuCanvas menu() {
		return (MenuCanvas) GameCore.currentScene;
	}

	/**
	 * Maps a game action to this device's key code.
	 */
	static int game(int action) {
		return GameCore.gameCanvas.getKeyCode(action);
	}

	static void hold(int keyCode, long millis) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(millis);
		display.keyReleased(keyCode);
		// The pause after release gives the game time to see the key before the next one.
		Thread.sleep(200);
	}

	static void holdUntil(int keyCode, String what, Condition condition) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		try {
			waitFor(what, condition);
		} finally {
			display.keyReleased(keyCode);
		}
	}

	static void press(int keyCode) throws InterruptedException {
		hold(keyCode, 200);
	}

	static void pressGame(int action) throws InterruptedException {
		press(game(action));
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(String what, Condition condition) throws Exception {
		// Polls every 50 ms for up to 40 seconds, then fails naming what was awaited.
		long end = System.currentTimeMillis() + 40000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}
