/*
 * Abstract screen for the loop: updated and painted each frame, shown and hidden, loaded and
 * unloaded.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen3 extends GameCore {
	public byte state;

	public GameScreen3() {
		state = -1;
	}

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void show();

	public abstract void hide();

	public abstract void load();

	public abstract void unload();
}
