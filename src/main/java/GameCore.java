/*
 * Central static hub for a MIDP game: it keeps the shared display, canvas, current scene, key
 * masks, screen geometry, fonts, text tables and save-slot data that other classes read directly.
 * init builds the canvas, restores the record store through loadAll, then creates the music player
 * and starts the game loop, so the other helpers assume gameCanvas exists. pollKeys must run once
 * per frame before isKeyPressed so the previous mask is current. Text comes from a marked-up
 * resource picked by language and part id, a save is one record whose byte layout saveAll and
 * loadAll must keep in step, and the rest are drawing and 16.16 fixed-point math helpers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCore {
	 
	public static MusicPlayer musicPlayer;
	public static MID midlet;
	 
	public static Display display;
	 
	public static GameLoop gameLoop;
	public static GameScreen gameCanvas;
	/**
	 * Bit mask from the canvas's getKeyStates as of the latest pollKeys; lastKeyStates holds the
	 * mask from the poll before, and isKeyPressed compares the two.
	 */
	public static int keyStates;
	public static int lastKeyStates;
	public static GameScreen3 currentScene;
	 
	public static int leftSoftKey;
	public static int rightSoftKey;
	public static long tickTotal;
	public static long frameTotal;
	/**
	 * nextFrame paints the scene only while frameCount is below this limit; while it stays at its
	 * default 0, no scene is painted.
	 */
	public static int maxFrames;
	public static int frameCount;
	private static Random random;
	 
	public static String newline;
	 
	public static int screenHeight;
	public static int screenWidth;
	public static int offsetX;
	public static int offsetY;
	/**
	 * Size of the logical play area set by updateScreenSize; offsetX and offsetY place it centred
	 * on the real screen, and the draw helpers add them to their coordinates.
	 */
	public static int gameWidth;
	public static int gameHeight;
	 
	public static BitmapFont whiteText;
	public static BitmapFont blackText;
	public static int splashColor;
	/**
	 * Mapped through the display's getDisplayColor in init, then used by drawBackground to fill
	 * the play area.
	 */
	public static int backgroundColor;
	 
	public static StringBuffer labels[];
	public static StringBuffer tips[];
	public static StringBuffer creditsText;
	public static StringBuffer aboutText;
	/**
	 * Six save slots: each name is stored as 12 bytes, and slotTimes and slotFlags are saved and
	 * loaded at the same index.
	 */
	public static StringBuffer slotNames[];
	public static long slotTimes[];
	public static boolean slotFlags[];
	public static long lastScore;
	/**
	 * Seventeen lock flags; init sets entries 2 and up to true, leaving 0 and 1 open, and loadAll
	 * may replace all of them.
	 */
	public static boolean locked[];
	public static boolean gamePaused;
	/**
	 * Index into languageIds; loadTextPart matches languageIds[language] against the number after
	 * a '^' marker, so index 0 selects sections tagged 1.
	 */
	public static byte language;
	public static final byte languageIds[] =
	 {
	    1, 2, 3, 4, 5, 6
	};
	 
	public static boolean hasSave;
	/**
	 * Id of the single record in store "m" that holds the whole save.
	 */
	private static byte recordId = 1;
	 
	public static SpriteSheet menuSprites;
	public static Image background;
	public static Image overlay;
	public static boolean waitForKey;
	public static int scrollOffset;
	public static boolean canScrollUp;
	public static boolean canScrollDown;
	 
	 
	/**
	 * Defaults that hold until init and loadAll run; backgroundColor is remapped to a displayable
	 * colour in init.
	 */
	static
	{
		random = new Random(System.currentTimeMillis());
		newline = "\n";
		whiteText = new BitmapFont("9", 0xffffff);
		blackText = new BitmapFont("9", 0);
		splashColor = 0;
		backgroundColor = 0xf074ab;
		labels = new StringBuffer[6];
		tips = new StringBuffer[10];
		slotNames = new StringBuffer[6];
		slotTimes = new long[6];
		slotFlags = new boolean[6];
		locked = new boolean[17];
		gamePaused = false;
		language = 0;
		hasSave = false;
		waitForKey = false;
		scrollOffset = 0;
	}
	 
	/**
	 * Switches the active scene and clears the canvas's last-key and soft-key hold flags along
	 * with both masks, so input recorded for the old scene does not carry into the new one.
	 */
	public static void setSceneAndReset(GameScreen3 scene)
	{
		currentScene = scene;
		gameCanvas.lastKeyPressed = 0;
		gameCanvas.leftHeld = false;
		gameCanvas.rightHeld = false;
		keyStates = 0;
		lastKeyStates = 0;
	}
	 
	 
	public static void pollKeys()
	{
		// Shifting before reading keeps the previous mask for the edge test in isKeyPressed.
		lastKeyStates = keyStates;
		keyStates = 0;
		keyStates = gameCanvas.getKeyStates();
		// A held soft key replaces the whole mask with a single bit: 65536 for the left, 131072
		// for the right; when both are held the right one wins because it is checked last, and any
		// game keys in the mask are dropped.
		if(gameCanvas.leftHeld)
		{
			keyStates = 65536;
		}
		if(gameCanvas.rightHeld)
		{
			keyStates = 131072;
		}
	}
		 
	/**
	 * Polls the keys and then clears the masks and all canvas input flags, so after this call
	 * isKeyHeld and isKeyPressed return false until the next pollKeys.
	 */
	public void endFrame()
	{
		pollKeys();
		gameCanvas.lastKeyPressed = 0;
		gameCanvas.lastKeyReleased = 0;
		gameCanvas.leftHeld = false;
		gameCanvas.rightHeld = false;
		keyStates = 0;
		lastKeyStates = 0;
	}
	 
	public static boolean isKeyHeld(int i)
	{
		// True when any bit of mask i is set; i may combine several keys.
		return(keyStates & i) != 0;
	}
	 
	public static boolean isKeyPressed(int i)
	{
		// Rising edge only: true on the first poll where the key appears. A key held across three
		// polls returns true, false, false.
		return (keyStates &i) != 0 && (lastKeyStates &i) == 0;
	}
	 
	 
	 
	public static int nextRandom(int i)
	{
		// Guards the modulo against division by zero.
		if(i==0)
		{
			return 0;
		} else 
		{
			// A raw draw of -17 becomes 17, and 17 % 6 = 5, so nextRandom(6) gives a value from 0
			// to 5.
			return Math.abs(random.nextInt()) %(i);
		}
	}
	 
	 
	public static void init(MID mid)
	{
		midlet = mid;
		gameCanvas = new GameScreen();
		// initGraphics must run before graphics is used to map backgroundColor below.
		gameCanvas.initGraphics();
		display = Display.getDisplay(midlet);
		display.setCurrent(gameCanvas);
		backgroundColor = gameCanvas.graphics.getDisplayColor(backgroundColor);
		// The name buffers must exist before loadAll, which clears and refills them in place.
		for(int i2 = slotNames.length; --i2 >= 0;)
		{
			slotNames[i2] = new StringBuffer();
		}
 
		// All lock flags from index 2 up start true; a stored save read by loadAll replaces these
		// defaults.
		for(int i = 2; i < locked.length; i++)
		{
			locked[i] = true;
		}
 
		// Loading comes before the music player and loop are created, so the restored fields are
		// already set when either starts.
		loadAll();
		musicPlayer = new MusicPlayer();
		musicPlayer.reset();
		musicPlayer.setMode(0);
		gameLoop = new GameLoop();
		gameLoop.start();
	}
	 
	 
	/**
	 * Reads the real canvas size and parses a fixed "WxH" string for the play area: characters
	 * before 'x' give the width and those after give the height, so "240x320" yields 240 by 320.
	 * If parsing throws, 352 by 416 is used instead.
	 */
	public static final void updateScreenSize()
	{
		screenWidth = gameCanvas.getWidth();
		screenHeight = gameCanvas.getHeight();
		try
		{
			StringBuffer gameWidthStr;
			StringBuffer stringbuffer1;
			int index;
			for(gameWidthStr = new StringBuffer("240x320"), stringbuffer1 = new StringBuffer(), index = 0; gameWidthStr.charAt(index) != 'x'; index++)
			{
				stringbuffer1.append(gameWidthStr.charAt(index));
			}
 
			gameWidth = Integer.parseInt(stringbuffer1.toString());
			stringbuffer1.setLength(0);
			for(int i = index + 1; i < gameWidthStr.length(); i++)
			{
				stringbuffer1.append(gameWidthStr.charAt(i));
			}
 
			gameHeight = Integer.parseInt(stringbuffer1.toString());
		}
         catch(Exception excep)
		{
			gameWidth = 352;
			gameHeight = 416;
		}
		// Centres the play area; on a 176x208 screen with a 240x320 area, offsetX is 88 - 120 =
		// -32 and offsetY is 104 - 160 = -56, so the area overhangs equally on both sides.
		offsetX = screenWidth / 2 - gameWidth / 2;
		offsetY = screenHeight / 2 - gameHeight / 2;
	}
	 
	 
	public static void drawRegionAt(Graphics g, Image image, int srcX, int srcY, int srcW, int srcH, int x, int y, int anchor)
	{
		// Draws the region with no transform; the anchor is passed straight to Graphics.
		g.drawRegion(image, srcX, srcY, srcW, srcH, 0, x, y, anchor);
	}
	 
	 
	private static int readChar(InputStreamReader inputstreamreader)
        throws IOException
	{
		return inputstreamreader.read();
	}
 
 
	/**
	 * Same as loadTextPart; a negative partId returns the text right after the language header.
	 */
	public StringBuffer loadText(String resourcePath, int partId)
	{
		return loadTextPart(resourcePath, partId);
	}
	 
	/**
	 * Splits one text part on '|'. The count pass gives pipes + 1 segments, so "A|B|" yields "A",
	 * "B" and an empty third segment.
	 */
	public StringBuffer[] loadTextParts(String resourcePath, int partId)
	{
		StringBuffer buffer = loadTextPart(resourcePath, partId);
		int segmentCount = 1;
		int index = 0;
		for(int i = buffer.length(); --i >= 0;)
		{
			if(buffer.charAt(i) == '|')
			{
				segmentCount++;
			}
		}
 
		StringBuffer[] segments = new StringBuffer[segmentCount];
		for(int i = 0; i < segmentCount; i++)
		{
			segments[i] = new StringBuffer();
			boolean done = false;
			while(!done)
			{
				// Each segment stops at a pipe or at the end of the buffer; index moves past the
				// pipe either way so the next segment starts after it.
				if(index < buffer.length() && buffer.charAt(index) != '|')
				{
					segments[i].append(buffer.charAt(index));
					index++;
				} else 
				{
					done = true;
					index++;
				}
			}
		}
 
		return segments;
	}
 
	/**
	 * Reads a resource laid out as language sections opened by '^' id '~', each holding parts
	 * opened by '#' id '~', with each text ended by '~'. It first finds the section whose id
	 * equals languageIds[language], then the part whose id equals targetId, and returns that text.
	 * A failure is printed and the empty buffer is returned.
	 */
	public StringBuffer loadTextPart(String resourcePath, int targetId)
	{
		StringBuffer result = new StringBuffer();
		try
		{
			boolean langFound = false;
			InputStream inputStream = getClass().getResourceAsStream(resourcePath);
			// ISO8859_1 maps each byte to one char, so markers and digits compare directly.
			InputStreamReader reader = new InputStreamReader(inputStream, "ISO8859_1");
			int ch = readChar(reader);
			while (ch != -1 && !langFound)
			{
				if(ch == '^')
				{
					// readUntil consumes the id and its closing '~'; a non-matching section is
					// then skipped character by character.
					int langId = Integer.parseInt(readUntil(reader, (byte)'~').toString());
					if(langId == languageIds[language])
					{
						langFound = true;
					}
				}
				if(!langFound)
				{
					ch = readChar(reader);
				}
			}
			if(ch == -1)
			{
				throw new Exception(new StringBuffer().append("unknown language").append(languageIds[language]).append(" @ part=").append(targetId).toString());
			}
			boolean foundPart = false;
			// Resetting ch lets the part search start even though the last char read was the '^'.
			ch = 0;
			// A negative id returns the text straight after the language header, up to the next
			// '~'.
			if(targetId < 0)
			{
				return readUntil(reader, (byte)'~');
			}
			// The part search also stops at a '^', the start of the next language section.
			while (ch != -1 && !foundPart && ch != '^')
			{
				if(ch == '#')
				{
					int partId = Integer.parseInt(readUntil(reader, (byte)'~').toString());
					if(partId == targetId)
					{
						foundPart = true;
					}
				}
				if(!foundPart)
				{
					ch = readChar(reader);
				}
			}
			if(ch == -1)
			{
				throw new Exception(new StringBuffer().append("Unknown part of file").append(targetId).toString());
			}
			result = readUntil(reader, (byte)'~');
		}
        catch (Exception e)
		{
			System.out.println(new StringBuffer().append("Part File Read Error: ").append(e).toString());
			e.printStackTrace();
		}
		return result;
	}
	 
	/**
	 * Collects characters up to target, consuming target without storing it. End of stream returns
	 * what was gathered; an IOException returns null.
	 */
	private StringBuffer readUntil(InputStreamReader inputstreamreader, byte target)
	{
		StringBuffer result = new StringBuffer();
        try
		{
			int ch = readChar(inputstreamreader);
			while (ch != -1)
			{
				if(ch == target)
				{
					return result;
				}
				result.append((char)ch);
				ch = readChar(inputstreamreader);
			}
		} catch(IOException ioexception)
		{
			return null;
		}
		return result;
	}
	 
	/**
	 * Rebuilds store "m" from scratch and writes one record: hasSave, language, six 12-byte names,
	 * six slot times, six slot flags, 17 lock flags, then the GameScreen2 state block and its two
	 * int tables in row order. loadAll reads the same sequence with the same widths, so any field
	 * added or reordered here must change there too.
	 */
	public static void saveAll() {
		System.out.println("<saveAll>");
		RecordStore recordstore = null;
		try
		{
			try
			{
				// Deleting first means the fresh store has no record yet; a missing store is
				// ignored.
				RecordStore.deleteRecordStore("m");
			}
             catch(RecordStoreNotFoundException recordstorenotfoundexception)
			{
			}
			recordstore = RecordStore.openRecordStore("m", true);
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			// hasSave is set before writing, so the stored copy is always true.
			hasSave = true;
			dataoutputstream.writeBoolean(hasSave);
			dataoutputstream.writeByte(language);
			System.out.println(language);
			byte slotData[] = new byte[12];
			for(int i = 0; i < 6; i++)
			{
				for(int l = slotData.length; --l >= 0;)
				{
					slotData[l] = 0;
				}
 
				// Each char is cut to its low byte; unused bytes stay 0 from the reset above, and
				// loadAll drops those zeros.
				for(int j1 = 0; j1 < slotNames[i].length(); j1++)
				{
					slotData[j1] = (byte)slotNames[i].charAt(j1);
				}
 
				for(int i2 = 0; i2 < slotData.length; i2++)
				{
					dataoutputstream.writeByte(slotData[i2]);
				}
			}
 
			for(int j = 0; j < slotTimes.length; j++)
			{
				dataoutputstream.writeLong(slotTimes[j]);
			}
 
			for(int k = 0; k < slotFlags.length; k++)
			{
				dataoutputstream.writeBoolean(slotFlags[k]);
			}
 
			for(int l1 = 0; l1 < locked.length; l1++)
			{
				dataoutputstream.writeBoolean(locked[l1]);
			}
 
			// hasKeptGame comes first because loadAll reads the remaining fields only when it is
			// true.
			dataoutputstream.writeBoolean(GameScreen2.hasKeptGame);
			dataoutputstream.writeByte(GameScreen2.musicVolume);
			dataoutputstream.writeByte(GameScreen2.savedStyle);
			dataoutputstream.writeInt(GameScreen2.gravity);
			dataoutputstream.writeInt(GameScreen2.maxSpeed);
			dataoutputstream.writeByte(GameScreen2.jumpPower);
			dataoutputstream.writeByte(GameScreen2.fallSpeed);
			dataoutputstream.writeInt(GameScreen2.playerX);
			dataoutputstream.writeInt(GameScreen2.playerY);
			dataoutputstream.writeByte(GameScreen2.savedMode);
			dataoutputstream.writeInt(GameScreen2.frameCount2);
			dataoutputstream.writeLong(GameScreen2.score);
			dataoutputstream.writeShort(GameScreen2.combo);
			dataoutputstream.writeByte(GameScreen2.lives);
			dataoutputstream.writeByte(GameScreen2.healthA);
			dataoutputstream.writeByte(GameScreen2.healthB);
			dataoutputstream.writeByte(GameScreen2.ammo);
			dataoutputstream.writeByte(GameScreen2.savedTimer);
			dataoutputstream.writeByte(GameScreen2.coins2);
			dataoutputstream.writeByte(GameScreen2.keys);
			dataoutputstream.writeInt(GameScreen2.savedRoundCount);
			dataoutputstream.writeInt(GameScreen2.savedStepCounter);
			dataoutputstream.writeInt(GameScreen2.savedSlotA);
			dataoutputstream.writeInt(GameScreen2.savedSlotB);
			dataoutputstream.writeBoolean(GameScreen2.hasSaved);
			dataoutputstream.writeByte(GameScreen2.saveMode);
			dataoutputstream.writeByte(GameScreen2.currentLevel);
			dataoutputstream.writeByte(GameScreen2.saveX);
			dataoutputstream.writeInt(GameScreen2.saveY);
			for(int i1 = 0; i1 < GameScreen2.takenCoins.length; i1++)
			{
				for(int k2 = 0; k2 < GameScreen2.takenCoins[i1].length; k2++)
				{
					dataoutputstream.writeInt(GameScreen2.takenCoins[i1][k2]);
				}
 
			}
 
			for(int j2 = 0; j2 < GameScreen2.savedOptionTable.length; j2++)
			{
				for(int l2 = 0; l2 < GameScreen2.savedOptionTable[j2].length; l2++)
				{
					dataoutputstream.writeInt(GameScreen2.savedOptionTable[j2][l2]);
				}
 
			}
 
			dataoutputstream.flush();
			byte saveData[] = bytearrayoutputstream.toByteArray();
			try
			{
				// On the new store record 1 does not exist yet, so setRecord throws
				// InvalidRecordIDException and addRecord creates it; the first record added to a
				// new MIDP store gets id 1, matching recordId.
				recordstore.setRecord(recordId, saveData, 0, saveData.length);
			}
            catch(InvalidRecordIDException _ex)
			{
				recordstore.addRecord(saveData, 0, saveData.length);
			}
			dataoutputstream.close();
			bytearrayoutputstream.close();
		} catch(Exception saveexception)
		{
			saveexception.printStackTrace();
		}
		finally
		{
			// The store is closed even when writing failed; errors from closing are ignored.
			try
			{
				if(recordstore != null)
				{
					recordstore.closeRecordStore();
				}
			}
			catch(Exception lException4) {}
		}
	}
 
	/**
	 * Restores the fields written by saveAll in the same order. The store is opened with create
	 * set, so on first run it is empty and getRecord throws; the empty catch then leaves all
	 * defaults. A record cut short leaves the fields read before the error updated and the rest
	 * unchanged.
	 */
	public static void loadAll() {
		System.out.println("<loadAll>");
		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore("m", true);
			byte saveData[] = recordstore.getRecord(recordId);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(saveData);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			hasSave = datainputstream.readBoolean();
			language = datainputstream.readByte();
			// Reading a stored language sets the menu's choice flag, so a restored save counts as
			// a language already picked.
			MenuCanvas.languageChosen = true;
			for(int i = 0; i < 6; i++)
			{
				slotNames[i].setLength(0);
				for(int j1 = 0; j1 < 12; j1++)
				{
					byte b = datainputstream.readByte();
					// Zero bytes are padding from saveAll and are skipped.
					if(b != 0)
					{
						slotNames[i].append((char)b);
					}
				}
			}
 
			for(int j = 0; j < 6; j++)
			{
				slotTimes[j] = datainputstream.readLong();
			}
 
			for(int k = 0; k < 6; k++)
			{
				slotFlags[k] = datainputstream.readBoolean();
			}
 
			for(int l = 0; l < locked.length; l++)
			{
				locked[l] = datainputstream.readBoolean();
			}
 
			GameScreen2.hasKeptGame = datainputstream.readBoolean();
			// The game-state block is read only when a kept game was saved; otherwise those
			// GameScreen2 fields keep their current values.
			if(GameScreen2.hasKeptGame)
			{
				GameScreen2.musicVolume = datainputstream.readByte();
				GameScreen2.savedStyle = datainputstream.readByte();
				GameScreen2.gravity = datainputstream.readInt();
				GameScreen2.maxSpeed = datainputstream.readInt();
				GameScreen2.jumpPower = datainputstream.readByte();
				GameScreen2.fallSpeed = datainputstream.readByte();
				GameScreen2.playerX = datainputstream.readInt();
				GameScreen2.playerY = datainputstream.readInt();
				GameScreen2.savedMode = datainputstream.readByte();
				GameScreen2.frameCount2 = datainputstream.readInt();
				GameScreen2.score = datainputstream.readLong();
				GameScreen2.combo = datainputstream.readShort();
				GameScreen2.lives = datainputstream.readByte();
				GameScreen2.healthA = datainputstream.readByte();
				GameScreen2.healthB = datainputstream.readByte();
				GameScreen2.ammo = datainputstream.readByte();
				GameScreen2.savedTimer = datainputstream.readByte();
				GameScreen2.coins2 = datainputstream.readByte();
				GameScreen2.keys = datainputstream.readByte();
				GameScreen2.savedRoundCount = datainputstream.readInt();
				GameScreen2.savedStepCounter = datainputstream.readInt();
				GameScreen2.savedSlotA = datainputstream.readInt();
				GameScreen2.savedSlotB = datainputstream.readInt();
				GameScreen2.hasSaved = datainputstream.readBoolean();
				GameScreen2.saveMode = datainputstream.readByte();
				GameScreen2.currentLevel = datainputstream.readByte();
				GameScreen2.saveX = datainputstream.readByte();
				GameScreen2.saveY = datainputstream.readInt();
				for(int i1 = 0; i1 < GameScreen2.takenCoins.length; i1++)
				{
					for(int l1 = 0; l1 < GameScreen2.takenCoins[i1].length; l1++)
					{
						GameScreen2.takenCoins[i1][l1] = datainputstream.readInt();
					}
 
				}
 
				for(int j2 = 0; j2 < GameScreen2.savedOptionTable.length; j2++)
				{
					for(int k2 = 0; k2 < GameScreen2.savedOptionTable[j2].length; k2++)
					{
						GameScreen2.savedOptionTable[j2][k2] = datainputstream.readInt();
					}
 
				}
 
			}
			datainputstream.close();
			bytearrayinputstream.close();
		} catch(Exception loadexception)
		{
		}
		finally
		{
			try
			{
				if(recordstore != null)
				{
					recordstore.closeRecordStore();
				}
			}
			catch(Exception lException4) {}
		}
	}
	 
	/**
	 * Advances the frame counter, paints currentScene onto the canvas graphics while under
	 * maxFrames, flushes every time, then calls the empty onIdle hook.
	 */
	public static void nextFrame()
	{
		frameCount++;
		if(currentScene != null && frameCount < maxFrames)
		{
			currentScene.paint(gameCanvas.graphics);
		}
		gameCanvas.flushGraphics();
		onIdle();
	}
	 
	/**
	 * Draws a segmented loading bar near the play area bottom and flushes it at once. With a
	 * 240x320 area: boxSize 15, a track 225 - 225 % 17 + 2 = 223 wide at x 8, y 281, holding 13
	 * cells; progress 50 fills 6 cells, a green gradient 2 + 17 * 6 = 104 pixels wide.
	 */
	public static void drawProgressBar(Graphics g, int progress)
	{
		int boxSize = gameWidth >> 4;
		int innerSize = boxSize - 2;
		int spacing = 2;
		int maxWidth = gameWidth - boxSize;
		// Rounds the track down to whole cells of box plus gap, then adds one gap for the leading
		// edge.
		int trackWidth = maxWidth - maxWidth % (boxSize + 2);
		trackWidth += spacing;
		int startX = (gameWidth - trackWidth) >> 1;
		int trackY = gameHeight - innerSize * 3;
		g.setColor(0xff0000);
		g.fillRect(offsetX + startX, offsetY + trackY, trackWidth, innerSize + 4);
		int filledWidth = (progress * trackWidth) / 100;
		int blockCount = trackWidth / (boxSize + 2);
		int filledBlocks = (progress * blockCount) / 100;
		int gradientWidth = spacing + (spacing + boxSize) * filledBlocks;
		// Base colour 0x008000, lightening by 20 per channel for each 2-row band.
		fillGradientRect(g, offsetX + startX, offsetY + trackY, gradientWidth, innerSize + 4, 32768, 20, 20, 20, 2);
		g.setColor(0);
		g.drawRect(offsetX + startX, offsetY + trackY, gradientWidth, innerSize + 4);
		g.setColor(0);
		g.drawRect(offsetX + startX, offsetY + trackY, trackWidth, innerSize + 4);
		int currentX = startX + spacing;
		// Each cell gets a two-pixel grey frame grown outward, then a black outline on top.
		while (currentX < trackWidth)
		{
			g.setColor(0xc0c0c0);
			for(int i1 = 0; i1 < 2; i1++)
			{
				g.drawRect((offsetX + currentX) - i1, (offsetY + trackY + spacing) - i1, boxSize + (i1 << 1), innerSize + (i1 << 1));
			}
 
			g.setColor(0);
			g.drawRect(offsetX + currentX, offsetY + trackY + spacing, boxSize, innerSize);
			currentX += spacing + boxSize;
		}
		// The caption is drawn only when labels has at least 18 entries and entry 17 is set.
		if(whiteText != null && blackText != null && labels != null && labels.length >= 18 && labels[17] != null)
		{
			drawOutlinedText(g, labels[17], offsetX + (gameWidth >> 1), (offsetY + trackY) - (whiteText.getRowHeight() << 1), 3, whiteText, blackText, true);
		}
		gameCanvas.flushGraphics();
	}
	 
	/**
	 * Moves scrollOffset by 3 pixels per call: UP_PRESSED (2) raises it toward 0 and DOWN_PRESSED
	 * (64) lowers it. The canScroll flags come from the last drawTextPanel, so movement stops once
	 * the panel reports an end.
	 */
	public static void handleScroll()
	{
		if(isKeyHeld(2) && canScrollDown)
		{
			scrollOffset += 3;
		} else if(isKeyHeld(64) && canScrollUp)
		{
			scrollOffset -= 3;
		}
	}
	 
	/**
	 * Draws a scrollable text box with title, clipped wrapped body, scroll bar and two arrow
	 * sprites, and records for handleScroll whether more scrolling is possible. The box is 7/8 of
	 * the play width and 3/4 of the play height rounded down to whole black rows, its bottom two
	 * white rows above the play area's bottom. scrollOffset is 0 at the top and negative as the
	 * body moves up.
	 */
	public static void drawTextPanel(Graphics g, StringBuffer title, StringBuffer body, int nextFrame, int scrollUpFrame, int scrollDownFrame, int scrollUpIdleFrame)
	{
		int boxWidth = gameWidth - (gameWidth >> 3);
		int boxHeight = gameHeight - (gameHeight >> 2);
		boxHeight -= boxHeight % blackText.getRowHeight();
		int boxX = offsetX + ((gameWidth - boxWidth) >> 1);
		int boxY = (offsetY + gameHeight - (whiteText.getRowHeight() << 1)) - boxHeight;
		int padding = 9;
		fillGradientRect(g, boxX, boxY, boxWidth, boxHeight, 0xffff7d, 0, 0, 8, 6);
		g.setColor(0);
		g.drawRect(boxX, boxY, boxWidth, boxHeight);
		blackText.drawString(g, title, offsetX + (gameWidth >> 1), boxY + padding, 1);
		boxX += padding;
		boxY += blackText.getRowHeight() << 1;
		int textAreaWidth = (boxWidth - (padding + menuSprites.getRectWidth(scrollUpFrame) + 4));
		int textAreaHeight = boxHeight - (blackText.getRowHeight() * 3);
		int rowCount = textAreaHeight / blackText.getRowHeight();
		// The body is clipped to the text area; afterwards the clip is reset to the full play
		// area, not to the caller's previous clip.
		g.setClip(boxX, boxY, textAreaWidth, textAreaHeight);
		blackText.resetLineCount();
		// Passes the first visible row, -scrollOffset / rowHeight, and one row more than fits in
		// the area.
		blackText.drawTextWrapped(g, body, boxX, boxY + scrollOffset, textAreaWidth, -scrollOffset / blackText.getRowHeight(), rowCount + 1);
		g.setClip(offsetX, offsetY, gameWidth, gameHeight);
		// maxScroll is how far the body extends past the visible area, and the thumb size is the
		// visible share of lines: 10 visible rows of 40 lines in a 200-pixel area give 25%, a
		// 50-pixel thumb.
		int maxScroll = blackText.getLineCount() * blackText.getRowHeight() - textAreaHeight;
		int thumbHeight = (rowCount * 100) / blackText.getLineCount();
		thumbHeight = (thumbHeight * textAreaHeight) / 100;
		int thumbOffset;
		if(scrollOffset == 0)
		{
			thumbOffset = 0;
		} else
		{
			// Position as a percent of maxScroll scaled into the free track: scrollOffset -75 with
			// maxScroll 300 gives -25, then -25 * 150 / 100 = -37, negated to 37 pixels down.
			thumbOffset = (scrollOffset * 100) / maxScroll;
			thumbOffset = (thumbOffset * (textAreaHeight - thumbHeight)) / 100;
			thumbOffset = -thumbOffset;
		}
		int scrollBarWidth = padding;
		int scrollBarX = boxX + textAreaWidth + ((menuSprites.getRectWidth(nextFrame) - scrollBarWidth) >> 1);
		g.setColor(0xc0c0c0);
		g.fillRect(scrollBarX, boxY, scrollBarWidth, textAreaHeight);
		g.setColor(0);
		g.drawRect(scrollBarX, boxY, scrollBarWidth, textAreaHeight);
		fillGradientRect(g, scrollBarX, boxY + thumbOffset, scrollBarWidth, thumbHeight, 0xff8000, 10, 10, 10, 4);
		g.setColor(0);
		g.drawRect(scrollBarX, boxY + thumbOffset, scrollBarWidth, thumbHeight);
		// More text below: the bottom arrow uses scrollUpFrame and handleScroll may lower
		// scrollOffset; otherwise the idle frame is shown.
		if(scrollOffset > -maxScroll)
		{
			canScrollUp = true;
			menuSprites.drawFrame(g, scrollUpFrame, boxX + textAreaWidth, boxY + textAreaHeight + 2);
		} else
		{
			canScrollUp = false;
			menuSprites.drawFrame(g, scrollUpIdleFrame, boxX + textAreaWidth, boxY + textAreaHeight + 2);
		}
		// Below the top: the upper arrow uses nextFrame and scrolling back toward 0 is allowed.
		if(scrollOffset < 0)
		{
			canScrollDown = true;
			menuSprites.drawFrame(g, nextFrame, boxX + textAreaWidth, (boxY - menuSprites.getRectHeight(nextFrame)) - 1);
		} else
		{
			canScrollDown = false;
			menuSprites.drawFrame(g, scrollDownFrame, boxX + textAreaWidth, (boxY - menuSprites.getRectHeight(scrollDownFrame)) - 1);
		}
	}
	 
	/**
	 * Fills the play area with backgroundColor, draws background at its top-left if it is loaded,
	 * and flushes.
	 */
	public void drawBackground()
	{
		GameCore.gameCanvas.graphics.setColor(backgroundColor);
		GameCore.gameCanvas.graphics.fillRect(offsetX, offsetY, gameWidth, gameHeight);
		if(background != null)
		{
			GameCore.gameCanvas.graphics.drawImage(background, offsetX, offsetY, 0);
		}
		GameCore.gameCanvas.flushGraphics();
	}
	
	 
    /**
     * 451 ints read from cossin.bin: cos reads index deg and sin reads deg + 90, so 0 to 450
     * covers both for degrees 0 to 360. loadSinTable must run before either; a read error is
     * swallowed and leaves the unread entries 0.
     */
    public static int sinTable [];
    /**
     * 1.0 in 16.16 fixed point.
     */
    private static final int FIXED_ONE = 65536;
    public static void loadSinTable(){
    	
			try{
				sinTable = new int[451];
				// The resource is resolved through BitmapFont's class.
				DataInputStream input= new DataInputStream(whiteText.getClass().getResourceAsStream("cossin.bin"));
				for(int i=0;i<sinTable.length;i++){
					sinTable[i]= input.readInt();
				}
			}catch(Exception lException){
				
			}
       
    }
    /**
     * 16.16 multiply: signs are split off, magnitudes multiplied in a long and shifted back by 16.
     * 2.0 * 1.5 is 131072 * 98304 >> 16 = 196608, which is 3.0.
     */
    public static final int mulFixed (int a, int b)
    {
        if (a == FIXED_ONE)
            return b;
        if (b == FIXED_ONE)
            return a;
        // The result is negative when exactly one sign bit is set.
        boolean neg = ((a ^ b) & 0x80000000) != 0;
		if (a < 0)
		 a = -a;
		if (b < 0)
		 b = -b;
        long result = ((long)a * b) >> 16;
        return (neg) ? (int)(-result) : (int) result;
    }
    /**
     * 16.16 divide: the dividend is widened and shifted before dividing, so 1.0 / 4.0 gives (65536
     * << 16) / 262144 = 16384, which is 0.25. Division by zero returns 0.
     */
    public static final int divFixed (int a, int b)
    {
        if (b == 0)
            return 0;
        boolean sign = ((a ^ b) & 0x80000000) != 0;
        if (a < 0)
         a = -a;
        if (b < 0)
         b = -b;
        long result = ((long)a << 16) / b;
        return (sign) ? (int)(-result) : (int)(result);
    }
    /**
     * Degrees above 360 are reduced modulo 360; 360 itself is kept and indexes the table directly.
     */
    public static final int sin (int deg)
    {
        if (deg > 360)
            deg = deg % 360;
        return sinTable[deg + 90];
    }
    /**
     * Same wrapping as sin, read at index deg.
     */
    public static final int cos(int deg){
		 if (deg > 360)
	            deg = deg % 360;
		        return sinTable[deg];
    }
    /**
     * Approximates the angle of vector (x, y), both 16.16, as 16.16 degrees measured from the
     * positive y axis: (0,1) gives about 0, (1,1) gives 45, (1,0) gives 90, (0,-1) about 180, and
     * negative x negates the result. It scales 45 degrees by the ratio (y - r) / (y + r), or (y +
     * r) / (r - y) below the axis, where r is |x|.
     */
    public static final int angleOf (int x, int y)
    {
        int deg45 = (45 << 16);
        int deg135 = 3 * deg45;
        int r = Math.abs(x);
        // r is at least 1 raw unit, so the divisor stays nonzero when x and y are both 0.
        r = (r == 0) ? 1 : r;
        int angle;
        if (y >= 0)
        {
            angle = deg45 - mulFixed (deg45,divFixed (y - r, y + r));
           
        }
        else
        {
            angle = deg135 - mulFixed (deg45, divFixed(y + r, r - y));
        }
        
        return (x < 0) ? -angle : angle;
    }
    public static final int angleBetween (int px, int py, int qx, int qy)
    {
    	 // Both differences are halved before conversion to 16.16; their ratio is kept, so the
    	 // angle is the same up to rounding. Negative angles are wrapped by adding 360, giving a
    	 // result from 0 up to 360.
    	 int ret = angleOf((qx-px)>>1<<16, (qy-py)>>1<<16);
         if (ret < 0) ret = (360<<16) + ret;
         return ret;
    }
    /**
     * Edges are compared strictly, so rectangles that only touch do not overlap: (0,0,10,10) and
     * (10,0,5,5) give false since 10 > 10 fails.
     */
    public static final boolean rectsOverlap (int x, int y, int w, int h, int rx, int ry, int rw, int rh)
    {
        if (y + h > ry && y < ry + rh && x + w > rx && x < rx + rw)
            return true;
        return false;
    }
    /**
     * When transform is true the outline font is drawn at the four one-pixel neighbours first, and
     * the main font last so it sits on top.
     */
    public static final void drawOutlinedText (Graphics g, StringBuffer string, int x, int y, int position, BitmapFont frame, BitmapFont outlines, boolean transform)
    {
         if (transform == true)
         {
          
			outlines.drawString (g, string, x - 1, y, position);
            outlines.drawString (g, string, x + 1, y, position);
          
            outlines.drawString (g, string, x    , y + 1, position);
            outlines.drawString (g, string, x    , y - 1, position);
         }
         frame.drawString (g, string, x, y, position);
     }
    /**
     * Forwards to drawOutlinedTextFxFull with transformed set to true.
     */
    public static final void drawOutlinedTextFx (Graphics g, StringBuffer string, int x, int y, BitmapFont Frame, BitmapFont Outlines, boolean transform, int width, boolean wordWrap)
    {
        drawOutlinedTextFxFull (g, string, x, y, Frame,Outlines, transform, width, wordWrap, true);
    }
    /**
     * Boxed variant of drawOutlinedText: each copy is wrapped into width by the font's
     * drawTextBoxed.
     */
    public static final void drawOutlinedTextFxFull (Graphics g, StringBuffer string, int x, int y, BitmapFont Frame, BitmapFont Outlines, boolean transform, int width, boolean wordWrap, boolean transformed)
    {
         if (transform == true)
         {
        	 Outlines.drawTextBoxed (g, string, x - 1, y, width, 0, transformed, wordWrap);
        	 Outlines.drawTextBoxed (g, string, x + 1, y, width, 0, transformed, wordWrap);
           	 Outlines.drawTextBoxed (g, string, x    , y + 1, width, 0, transformed, wordWrap);
        	 Outlines.drawTextBoxed (g, string, x    , y - 1, width, 0, transformed, wordWrap);
         }
         Frame.drawTextBoxed (g, string, x, y, width, 0, transformed, wordWrap);
    }
    /**
     * Draws a thick line as 2 * (size >> 1) parallel one-pixel lines, offset vertically when the
     * line is more horizontal than vertical and horizontally otherwise. Size 6 gives offsets 2
     * down to -3; an odd size such as 5 gives the same four lines as size 4.
     */
    public static final void drawShadedThickLine (Graphics g, int x0, int y0, int x1, int y1, int size, boolean antAlias, boolean useColor, int r, int greeN, int bLue, int rg, int gg, int bg)
    {
         int xdiff = x0 - x1;
		if (xdiff < 0) xdiff = -xdiff;
		int ydiff = y0 - y1;
		if (ydiff < 0) ydiff = -ydiff;
		
         int offset = size >> 1;
         int a = 0;
		
         boolean horizontal = xdiff > ydiff;
		
         for (a = offset; --a >= -offset;)
         {
            // With shading, each line first steps the colour: up by rg, gg, bg for offsets 0 and
            // above, down for negative ones, clamped to 0 to 255. The steps add up, so colours
            // drift from the start values across the lines.
            if (useColor == true)
            {
             if (a < 0)
             {
              r -= rg;
              greeN -= gg;
              bLue -= bg;
             }
             else
             {
              r += rg;
              greeN += gg;
              bLue += bg;
             }
             if (r > 0xff)r = 0xff;
             if (greeN > 0xff)greeN = 0xff;
             if (bLue > 0xff)bLue = 0xff;
             if (r < 0)r = 0;
             if (greeN < 0)greeN = 0;
             if (bLue < 0)bLue = 0;
             g.setColor (r, greeN, bLue);
            }
            if (horizontal)g.drawLine (x0, y0+a, x1, y1+a);
            else g.drawLine (x0+a, y0, x1+a, y1);
         }
         // Round caps: filled circles of diameter 2 * offset centred on each end, in whatever
         // colour was set last.
         if (antAlias == true)
         {
            g.fillArc (x0 - offset, y0 - offset, offset << 1, offset << 1, 0, 360);
            g.fillArc (x1 - offset, y1 - offset, offset << 1, offset << 1, 0, 360);
         }
    }
    public static final void drawThickLine (Graphics g, int x0, int y0, int x1, int y1, int size, boolean smooth)
    {
         // Unshaded: the Graphics' current colour is used for every line.
         drawShadedThickLine(g, x0, y0, x1, y1, size, smooth, false, 0, 0, 0, 0, 0, 0);
    }
    /**
     * Returns an nWidth x nHeight ARGB copy of src scaled by nearest neighbour: dest (x, y) reads
     * src at column width * x / nWidth and row height * y / nHeight, so halving a 10-wide image
     * maps dest column 3 to source column 6. alpha is moved into the top byte before use.
     */
    public static final int [] scaleArgb (int [] src, int width, int height, int nWidth, int nHeight, int alpha, int colour, boolean setAlpha, int [] ticks, boolean makeTransparent, int transparent)
    {
         alpha <<= 24;
         int dest[] = new int [nWidth * nHeight];
         int x = 0;
         int y = 0;
         for (y = nHeight; --y >= 0;)
         {
            for (x = nWidth; --x >= 0;)
            {
				// pixels whose rgb matches the transparent colour become fully transparent
               if (makeTransparent == true && (transparent & 0xffffff) == (0xffffff & src [((height * y / nHeight) * width) + (width * x / nWidth)]))
               {
                  dest [(y * nWidth) + x] = 0;
               }
               else 
              	{
            	   if (setAlpha)
            		{
						// only pixels with some alpha are painted, the rest become transparent
            		   if (((-16777216&src [((height * y / nHeight) * width) + (width * x / nWidth)]) >>> 24) != 0)
						{
						// without ticks every painted pixel takes the given colour
							if(ticks == null)
							{
								dest [(y * nWidth) + x] = alpha | colour;
							}
							else
							{
									for(int z = 0; z < ticks.length; z++)
									{
										// ticks hold RGB values; the source pixel forced opaque is
										// compared against 0xff000000 plus each tick.
										if((0xff000000 | src [((height * y / nHeight) * width) + (width * x / nWidth)]) == (-1<<24)+ticks[z])
										{
											dest [(y * nWidth) + x] = src [((height * y / nHeight) * width) + (width * x / nWidth)];
											break; // a matching tick keeps the source colour
										}
										else 
											{
											// A non-matching tick writes the flat colour, and a
											// later match overwrites it, so the pixel keeps its
											// source colour if any tick matches.
											dest [(y * nWidth) + x] = alpha | colour;
										}
									}
							}
						}
						else
						{
							  dest [(y * nWidth) + x] = 0;
						}
            		}
                  else
                  {
						// keep the source colour and apply the given alpha
                     dest [(y * nWidth) + x] = src [((height * y / nHeight) * width) + (width * x / nWidth)] & (0xffffff | alpha);
                  }
              }
          }
       }
       return dest;
    }
    /**
     * Splits a 0xRRGGBB colour into components; the alpha byte is ignored.
     */
    public static final void fillGradientRect (Graphics g, int sx, int sy, int width, int height, int argb, int dr, int dg, int db, int blockHeight)
    {
        int r = (argb & 0xff0000) >> 16;
        int gs = (argb & 0x00ff00) >> 8;
        int b = argb & 0xff;
        fillGradientRectStep (g, sx, sy, width, height, r, gs, b, dr, dg, db, blockHeight);
    }
    /**
     * Fills the rectangle with horizontal bands blockHeight tall, stepping the colour by dr, dg,
     * db before each band and clamping to 0 to 255, so even the first band is offset from the
     * base. height / blockHeight + 1 bands are drawn and the clip trims the last: height 20 with
     * blockHeight 6 gives bands at rows 0, 6, 12 and 18, the last cut to 2 rows.
     */
    public static final void fillGradientRectStep (Graphics g, int sx, int sy, int width, int height, int r, int gs, int b, int dr, int dg, int db, int blockHeight)
    {
         int clx = g.getClipX ();
         int cly = g.getClipY ();
         int clw = g.getClipWidth ();
         int clh = g.getClipHeight ();
         // setClip replaces the caller's clip for the fill; the saved clip is restored at the end.
         g.setClip(sx, sy, width, height);
         int bx = sx;
         int bh = blockHeight;
         int nyy = height / blockHeight + 1;
         for (int yy = 0; yy < nyy; yy++)
         {
            r += dr;
            if (r > 0xff)
             r = 0xff;
            else if (r < 0)
             r = 0;
            gs += dg;
            if (gs > 0xff)
             gs = 0xff;
            else if (gs < 0)
             gs = 0;
            b  += db;
            if (b > 0xff)
             b = 0xff;
            else if (b < 0)
             b = 0;
            g.setColor (r,gs,b);
            g.fillRect (bx, (sy+(yy*bh)), width, bh);
         }
         g.setClip(clx,cly,clw,clh);
    }
     /**
      * Applies the wave over the whole image height.
      */
     public static final void drawImageStrip (Graphics g, Image image, int freq, int amplitude, int phase, int x, int y)
     {
          drawSegmentedImage (g, image, freq, amplitude, phase, x, y, 0, image.getHeight ());
     }
     /**
      * Draws the rows above start and from end down unshifted, and the rows between as 4-pixel
      * slices, each shifted sideways by amplitude * cos(phase + i * freq) >> 16. loadSinTable must
      * have run first. Slices number |end - start| / 4, so start 0 and end 30 gives 7 slices
      * covering rows 0 to 27.
      */
     public static final void drawSegmentedImage (Graphics g, Image image, int freq, int amplitude, int phase, int x, int y, int start, int end)
     {
         int blockHeight = 2 << 1;
         int slices = (Math.max (start, end) - Math.min (start, end)) / blockHeight;
         int width = image.getWidth ();
         if (start > 0)
          g.drawRegion (image, 0, 0, width, start, 0, x, y, 0);
         if (end < image.getHeight ())
          g.drawRegion (image, 0, end, width, image.getHeight () - end, 0, x, y + end, 0);
         for (int i = 0; i < slices; i++)
         {
            g.drawRegion (image, 0, start + (i * blockHeight), width, blockHeight, 0, x + ((amplitude * cos (phase + (i * freq))) >> 16), y + start + (i * blockHeight), 0);
         }
     }
     
     /**
      * Empty hook run at the end of every nextFrame.
      */
     public static final void onIdle() {}
	}
