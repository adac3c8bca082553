/*
 * Full-screen canvas that records the last key pressed and released and tracks whether either soft
 * key is held. It pauses and resumes GameCore.gameLoop when hidden or shown, and while wider than
 * tall it can paint a warning over the screen. initGraphics must run before drawLandscapeWarning,
 * since it fetches the Graphics that method draws with and sets the soft-key codes that the key
 * handlers compare against.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {

	public Graphics graphics;

	boolean leftHeld;

	boolean rightHeld;

	public int lastKeyPressed = 0;

	public int lastKeyReleased = 0;

	public boolean landscape = false;

	public GameScreen() {
		super(false);
		setFullScreenMode(true);
		// Sets landscape from the starting size.
		sizeChanged(getWidth(), getHeight());
	}

	public void initGraphics() {
		graphics = getGraphics();
		assignKeyCodes();
	}

	protected void sizeChanged(int w, int h) {
		landscape = w > h;
	}

	protected void hideNotify() {
		if (GameCore.gameLoop != null) {
			GameCore.gameLoop.setPaused(true);
		}
	}

	protected void showNotify() {
		if (GameCore.gameLoop != null) {
			GameCore.gameLoop.setPaused(false);
		}
	}

	protected void keyPressed(int keyCode) {
		lastKeyPressed = keyCode;
		if (keyCode == GameCore.leftSoftKey) {
			leftHeld = true;
		} else if (keyCode == GameCore.rightSoftKey) {
			rightHeld = true;
		} else {
			// On press, only keys other than the soft keys reach GameCanvas; releases of every key
			// reach it.
			super.keyPressed(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		lastKeyReleased = keyCode;
		if (keyCode == GameCore.leftSoftKey) {
			leftHeld = false;
		} else if (keyCode == GameCore.rightSoftKey) {
			rightHeld = false;
		}
		super.keyReleased(keyCode);
	}

	public void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
	}

	private final void assignKeyCodes() {
		GameCore.leftSoftKey = -6;
		GameCore.rightSoftKey = -7;
	}

	public void drawLandscapeWarning() {
		Graphics g = graphics;
		if (landscape) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0);
			g.drawString("Landscape Mode", getWidth() >> 1, 10, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("not supported!", getWidth() >> 1, 40, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("Please return", getWidth() >> 1, 90, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("to normal mode", getWidth() >> 1, 120, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("to continue.", getWidth() >> 1, 150, Graphics.HCENTER
					| Graphics.TOP);
		}
	}
}
