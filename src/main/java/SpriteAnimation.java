/*
 * Loads named animations from a binary resource and, optionally, the SpriteSheet it names. Each
 * animation is an array of frames. A frame is a short array whose element 0 holds its duration,
 * followed by one frameStride-wide slot per sprite holding x, y and a packed sprite index and
 * depth. SpritePlayer reads these slots with its own stride of 3, so frameStride must stay equal
 * to it.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class SpriteAnimation {

	public SpriteSheet sheet;
	private short[][][] frames;
	private String[] names;
	public static int frameStride = 3;

	public SpriteAnimation() {
	}

	public SpriteAnimation(String path, boolean loadSprite) {
		load(path, loadSprite);
	}

	public final void load(String path, boolean loadSprite) {
		try {
			InputStream stream = getClass().getResourceAsStream(path);
			DataInputStream data = new DataInputStream(stream);
			// The layout is a version byte of at least 1, the sheet name and the animation count,
			// then for each animation its name, frame count and sprites per frame.
			if (data.readByte() < 1)
				throw new Exception("Bad version number in SpriteAnimation file ["
						+ path + "].");
			String spriteName = data.readUTF();
			if (loadSprite)
				sheet = new SpriteSheet(spriteName, true);
			int animCount = data.readInt();
			frames = new short[animCount][][];
			names = new String[animCount];

			for (int size = 0; size < animCount; size++) {
				// Names are stored in lower case, so getFrames matches only lower-case keys.
				names[size] = data.readUTF().toLowerCase();
				short frameCount = data.readShort();
				short spriteCount = data.readShort();
				frames[size] = new short[frameCount][(spriteCount * frameStride) + 1];
				for (int sprite = 0; sprite < frameCount; sprite++) {
					short[] frame = getFrame(size, sprite);
					frame[0] = data.readByte();
					for (int spr = 0; spr < spriteCount; spr++) {
						int x = data.readShort();
						int y = data.readShort();
						int spriteIndex = data.readByte();
						// Depth is shifted into bits 1 to 7 and truncated to a byte, and bit 0
						// holds the boolean flag that follows.
						int zIndex = (byte) (data.readByte() << 1);
						if (data.readBoolean())
							zIndex |= 0x1;
						setFrameSlot(frame, spr, x, y, spriteIndex, zIndex);
					}
				}
			}
			data.close();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private void setFrameSlot(short[] frame, int field, int x, int y,
			int spriteIndex, int zIndex) {
		int idx = (field * frameStride) + 1;
		frame[idx] = (short) x;
		frame[idx + 1] = (short) y;
		// Packs the sprite index into the high byte and the depth into the low byte. Example:
		// index 5 and depth 3 with the flag set give depth 7 and 0x0507.
		frame[idx + 2] = (short) (((spriteIndex << 8) | (zIndex & 0xFF)) & 0xFFFF);
	}

	public final void release() {
		if (sheet != null)
			sheet.unload();
		frames = null;
		names = null;
		sheet = null;
	}

	public int getMaxFrameCount() {
		int maxCount = 0;
		for (int size = 0; size < frames.length; size++) {
			// Counts the sprite slots in each animation's first frame and returns the largest;
			// SpritePlayer sizes its buffer from this.
			int count = ((frames[size][0].length - 1) / frameStride);
			if (count > maxCount)
				maxCount = count;
		}
		return maxCount;
	}

	public short[][] getFrames(String name) {
		int len = names.length;
		for (int size = 0; size < len; size++)
			if (names[size].equals(name))
				return frames[size];
		return null;
	}

	public short[] getFrame(int sequence, int frame) {
		return frames[sequence][frame];
	}

	// passes any exception on unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
