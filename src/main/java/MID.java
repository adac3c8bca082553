/*
 * MIDlet entry point that drives GameCore through the application lifecycle. The constructor loads
 * the sine table, the first startApp initialises the game, pause and resume toggle the game loop,
 * and destroyApp saves before exiting.
 */
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class MID extends MIDlet implements MessageListener {
	private boolean started;

	public MID() {
		GameCore.loadSinTable();
	}

	protected void startApp() {

		if (!started) {
			started = true;
			initGame();
		}
		if (GameCore.gameLoop != null)
			GameCore.gameLoop.setPaused(false);
	}

	protected void pauseApp() {
		if (GameCore.gameLoop != null) {
			// Pauses and reports the paused state only if the game is not already paused; onIdle
			// runs on every pause.
			if (!GameCore.gamePaused) {
				GameCore.gameLoop.setPaused(true);
				notifyPaused();
			}
		}
		GameCore.onIdle();
	}

	protected void destroyApp(boolean unconditional) {
		GameCore.saveAll();
		exitGame();
	}

	public void initGame() {
		try {
			GameCore.init(this);
		} catch (Exception e) {
			exitGame();
		}
	}

	public void exitGame() {
		try {
			GameCore.gameLoop.stop();
		} catch (Exception e) {
		}
		notifyDestroyed();
	}

	public void notifyIncomingMessage( MessageConnection conn) {
	}

}
