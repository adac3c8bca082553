/*
 * Plays one animation sequence from a SpriteAnimation, moving one step per update call. Starting
 * or advancing a frame copies its sprite slots into frameData, sorted by depth, and draw renders
 * frameData from the animation's sheet at an offset. setAnimation must be called before playing,
 * since it sizes frameData and resets the current sequence.
 */
import javax.microedition.lcdui.Graphics;

public class SpritePlayer extends GameCore {
	private short[][] frames;
	public SpriteAnimation animation;
	private short[] currentFrame;
	public short[] frameData;
	private int dataLength;
	private boolean playing;
	public static int FIELD_STRIDE = 3;
	private int speed;
	private int frameTicks;
	private int tickCounter;
	private int frameIndex;
	private boolean looping;
	private int loopCount;
	private int loopLimit;

	public final void setAnimation(SpriteAnimation anim) {
		animation = anim;
		frames = null;
		playing = false;

		int size = anim.getMaxFrameCount() * FIELD_STRIDE;
		if (frameData == null || frameData.length < size)
			frameData = new short[size];
	}

	public void update() {
		if (!playing)
			return;

		tickCounter += 1;
		if (tickCounter >= frameTicks) {
			tickCounter = 0;
			frameIndex++;
			if (frameIndex >= frames.length) {
				if (looping) {
					loopCount++;
					// A negative loopLimit loops forever; otherwise the sequence plays loopLimit
					// times in all. Example: loopLimit 2 restarts once, then stops with loopCount
					// at 2.
					if ((loopCount < loopLimit) || (loopLimit < 0)) {
						frameIndex = 0;
						currentFrame = frames[frameIndex];
						frameTicks = (currentFrame[0] << 16) / speed;
					} else
						playing = false;
				} else
					playing = false;
			} else {
				currentFrame = frames[frameIndex];
				frameTicks = (currentFrame[0] << 16) / speed;
			}
			// After playing stops, frameData still holds the last frame, so draw keeps showing it.
			if (playing)
				sortByDepth(currentFrame, frameData);
		}
	}

	public void play(String id) {
		startFrames(animation.getFrames(id), 65536);
	}

	private void startFrames(short[][] newFrames, int rate) {
		looping = false;
		if (newFrames != null && newFrames.length > 0) {
			frames = newFrames;

			currentFrame = frames[0];
			sortByDepth(currentFrame, frameData);

			speed = rate;
			tickCounter = 0;
			frameIndex = 0;
			// Speed is 16.16 fixed point, so frameTicks is the frame duration divided by the rate.
			// Example: duration 4 at 65536 gives 4 updates, and at 131072 it gives 2.
			frameTicks = (frames[0][0] << 16) / rate;
			playing = true;
		} else {
			playing = false;
		}
	}

	public void playLooped(String id) {
		playSequence(animation.getFrames(id), -1, 65536);
	}

	public void playSequence(short[][] fr, int loop, int rate) {
		// Calling again with the same frames leaves the running sequence untouched.
		if (frames != fr) {
			startFrames(fr, rate);
			loopLimit = loop;
			loopCount = 0;
			looping = true;
		}
	}

	public boolean isFinished() {
		return !playing;
	}

	public void draw(Graphics g, int x, int y) {
		SpriteSheet sheet = animation.sheet;
		for (int field = 0; field < dataLength;) {
			// Each slot is x, y and the packed word whose high byte is the sheet frame; depth is
			// ignored here because frameData is already sorted.
			sheet.drawFrame(g, (frameData[field + 2] >> 8) & 0xFF,
					x + frameData[field], y + frameData[field + 1]);
			field += FIELD_STRIDE;
		}
	}

	public SpriteSheet getSheet() {
		return animation.sheet;
	}

	// copies the frame's slots into dst and bubble-sorts them by depth
	public void sortByDepth(short[] src, short[] dst) {
		dataLength = src.length - 1;
		for (int i = 0; i < dataLength; i++) {
			dst[i] = src[i + 1];
		}
		boolean changed = true;
		short t1, t2, t3;
		while (changed) {
			changed = false;
			for (int i = 0; i < dataLength - FIELD_STRIDE; i += FIELD_STRIDE) {
				// Compares depth without the flag bit. Shifting it into the top byte makes depths
				// of 0x80 and above negative, so they sort first. Swaps happen only on strictly
				// greater values, keeping equal depths in file order.
				if (((dst[i + 2] & 0xFE) << 24) > ((dst[i + FIELD_STRIDE + 2] & 0xFE) << 24)) {
					t1 = dst[i];
					t2 = dst[i + 1];
					t3 = dst[i + 2];
					dst[i] = dst[i + FIELD_STRIDE];
					dst[i + 1] = dst[i + FIELD_STRIDE + 1];
					dst[i + 2] = dst[i + FIELD_STRIDE + 2];
					dst[i + FIELD_STRIDE] = t1;
					dst[i + FIELD_STRIDE + 1] = t2;
					dst[i + FIELD_STRIDE + 2] = t3;
					changed = true;
				}
			}
		}
	}
}
