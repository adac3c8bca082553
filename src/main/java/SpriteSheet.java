/*
 * Reads a frame table from a binary resource: a skipped int, the image file name, a frame count,
 * and four ints per frame for x, y, width and height, each kept as a short. The named image is
 * loaded only when requested. drawFrame copies one frame's rectangle from it to the screen,
 * anchored at the rectangle's top-left corner.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
	private String sourcePath;
	private short[][] frameRects;
	private Image image;

	public SpriteSheet() {
	}

	public SpriteSheet(String path, boolean load) {
		load(path, load);
	}

	public int getRectX(int frame) {
		return frameRects[frame][0];
	}

	public int getRectY(int frame) {
		return frameRects[frame][1];
	}

	public int getRectWidth(int frame) {
		return frameRects[frame][2];
	}

	public int getRectHeight(int frame) {
		return frameRects[frame][3];
	}

	public Image getImage() {
		return image;
	}

	public void load(String path, boolean loadImage) {
		try {
			InputStream stream = getClass().getResourceAsStream(path);
			DataInputStream data = new DataInputStream(stream);
			data.readInt();
			String sheetFile = data.readUTF();
			int frameCount = data.readInt();

			if (loadImage)
				image = Image.createImage("/" + sheetFile);

			frameRects = new short[frameCount][];
			for (int i = 0; i < frameCount; i++) {
				short[] rect = new short[4];
				rect[0] = (short) data.readInt();
				rect[1] = (short) data.readInt();
				rect[2] = (short) data.readInt();
				rect[3] = (short) data.readInt();
				frameRects[i] = rect;
			}
			data.close();

			// sourcePath is set only once the whole table has been read.
			sourcePath = path;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void unload() {
		// Drops the image and the frame table, so the accessors and drawFrame need a fresh load
		// afterwards.
		image = null;
		frameRects = null;
		sourcePath = null;
	}

	public void drawFrame(Graphics g, int frame, int dx, int dy) {
		g.drawRegion(image, frameRects[frame][0], frameRects[frame][1],
				frameRects[frame][2], frameRects[frame][3], 0, dx, dy,
				Graphics.TOP | Graphics.LEFT);
	}

	// passes any exception on unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
