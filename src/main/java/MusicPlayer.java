/*
 * Plays one bundled MIDI resource at a time through a Mobile Media API Player. playTrack resumes
 * the existing player when the index matches; otherwise it stops and closes it and builds a new
 * one. mode decides whether anything may start, and currentTrack is -1 whenever no player is held,
 * which GameLoop reads to start track 1 again.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer extends GameCore {
	private String[] trackFiles = { };

	/**
	 * playTrack indexes this array; an index outside it throws, and the catch resets currentTrack
	 * to -1.
	 */
	private String[] midiFiles = { "/0.mid", "/1.mid", "/01.mid", "/02.mid" };

	private int volume = 100;

	private int volumeLimit = 50;

	private Vector trackQueue = new Vector(8);

	private Vector playedTracks = new Vector(8);

	public int lastTrack = -1;

	private static StringBuffer[] scratchBuffers = new StringBuffer[4];

	public byte mode = 1;

	private Player player;

	private VolumeControl volumeControl;
	
	public int currentTrack = -1;
	
	private final byte defaultMode;

	public MusicPlayer() {
		defaultMode = 1;
	}

	public void reset() {
	}

	public void setMuted(boolean muted) {
		if (muted) {
			stopTrack();
		}
	}

	public void playTrack(int index, int loopCount) {
		if (volumeLimit <= 0) {
			return;
		}
		// Only modes 1, 3 and 5 may start playback.
		if (mode != 1 && mode != 3 && mode != 5) {
			return;
		}
		try {
			if (player != null && currentTrack == index) {
				if (player.getState() != Player.STARTED) {
					player.start();
				}
				return;
			}
			stopTrack();
			player = createPlayer(midiFiles[index]);
			if (player != null) {
				currentTrack = index;
				player.realize();
				// The loop count is set before start, and -1 repeats the track indefinitely; the
				// volume level of 11 is on the 0 to 100 scale.
				player.setLoopCount(loopCount);
				player.prefetch();
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				if (volumeControl != null) {
					volumeControl.setLevel(11);
				}
				player.start();
			}
		} catch (Exception ex) {
			currentTrack = -1;
			player = null;
		}
	}

	/**
	 * Releases the player and sets currentTrack to -1, so GameLoop may start track 1 again on its
	 * next unpaused frame.
	 */
	public void stopTrack() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception ex) {}
			player.deallocate();
			player.close();
			player = null;
			volumeControl = null;
			currentTrack = -1;
		}
	}

	private Player createPlayer(String path) {
		InputStream stream = getClass().getResourceAsStream(path);
		if (stream != null) {
			try {
				return Manager.createPlayer(stream, "audio/midi");
			} catch (Exception ex) {
				// Creation failures are drawn at (40, 40) on the canvas and null is returned, so
				// playTrack starts nothing.
				gameCanvas.graphics.drawString(ex.getMessage(), 40, 40, 0);
				gameCanvas.flushGraphics();
			}
		}
		return null;
	}

	public void setMode(int newMode) {
		// Normalises the requested mode: 2 or 3 become 0, 5 stays, and -1 becomes 1. Mode 0 stops
		// the track, mode 5 also stops it, and mode 1 leaves playback as it is.
		if (newMode > 1 && newMode != 5) {
			newMode = 0;
		}
		if (newMode < 0) {
			newMode = 1;
		}
		if (mode != newMode) {
			mode = (byte) newMode;
			if (mode == 1) {
				setMuted(false);
			} else if (mode == 0 || mode == 2) {
				setMuted(true);
			} else if ((mode & 1) != 0) {
				stopTrack();
			}
		}
	}

	public int getMode() {
		return mode;
	}
}
