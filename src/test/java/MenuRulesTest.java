/*
 * Tests the menu's supporting rules directly, without key presses: text loading per language,
 * high-score ordering, saving and loading, font metrics, palette recolouring of a PNG and ARGB
 * scaling. The tests change GameCore's shared statics, such as the table and the language, and
 * only some set them back afterwards.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules under the menu jobs; the MIDlet waits at its first loading bar meanwhile.
public class MenuRulesTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	@Test
	public void textPartsComeInEachLanguageAndAMissingPartIsEmpty() {
		GameCore core = new GameCore();
		String[] play = { "play", "jugar", "jogar" };
		for (byte language = 0; language < 3; language++) {
			GameCore.language = language;
			// Each part of /m splits into a fixed number of entries in every language, checked
			// here for parts 1, 2, 4 and 7.
			StringBuffer[] entries = core.loadTextParts("/m", 1);
			assertEquals(13, entries.length);
			assertEquals(play[language], entries[0].toString());
			assertEquals(25, core.loadTextParts("/m", 2).length);
			assertEquals(19, core.loadTextParts("/m", 4).length);
			assertEquals(6, core.loadTextParts("/m", 7).length);
		}
		assertEquals("não", core.loadTextParts("/m", 2)[7].toString());
		// A part the file lacks gives an empty buffer rather than an error.
		assertEquals(0, core.loadText("/m", 9).length());
		// Restores the default language for later tests.
		GameCore.language = 0;
	}

	@Test
	public void aScoreLandsInOrderAndPushesTheLowestOut() throws Exception {
		long[] scores = { 150000, 100000, 80000, 40000, 20000, 5000 };
		for (int i = 0; i < 6; i++) {
			GameCore.slotNames[i].setLength(0);
			GameCore.slotNames[i].append("n" + i);
			GameCore.slotTimes[i] = scores[i];
		}
		assertFalse(MenuCanvas.qualifiesForScore(4999));
		// The lowest score in the table, 5000, is enough to qualify; one less isn't.
		assertTrue(MenuCanvas.qualifiesForScore(5000));
		// insertScore is private, so it is called by reflection.
		Method insert = MenuCanvas.class.getDeclaredMethod("insertScore", byte[].class, long.class, boolean.class);
		insert.setAccessible(true);
		// A zero byte ends the 12-byte name at "ab"; 90000 lands between 100000 and 80000 and
		// pushes 5000 out, while 1000 is too low to enter.
		insert.invoke(new MenuCanvas(), new byte[] { 'a', 'b', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 90000L, true);
		insert.invoke(new MenuCanvas(), new byte[12], 1000L, true);
		String[] names = { "n0", "n1", "ab", "n2", "n3", "n4" };
		long[] ordered = { 150000, 100000, 90000, 80000, 40000, 20000 };
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], GameCore.slotNames[i].toString());
			assertEquals(ordered[i], GameCore.slotTimes[i]);
		}
		// The new entry's flag is set.
		assertTrue(GameCore.slotFlags[2]);
	}

	@Test
	public void saveAndLoadKeepTheTableTheLevelsAndTheKeptGame() {
		GameCore.slotNames[3].setLength(0);
		GameCore.slotNames[3].append("kept");
		GameCore.slotTimes[3] = 1234;
		GameCore.locked[7] = false;
		GameScreen2.hasKeptGame = true;
		GameScreen2.playerX = 77;
		GameScreen2.score = 5555;
		GameScreen2.takenCoins[2][1] = 9;
		GameCore.saveAll();
		// Every value set above is wiped here, so the asserts show it came back from storage.
		GameCore.slotNames[3].setLength(0);
		GameCore.slotTimes[3] = 0;
		GameCore.locked[7] = true;
		GameScreen2.playerX = 0;
		GameScreen2.score = 0;
		GameScreen2.takenCoins[2][1] = 0;
		GameCore.loadAll();
		assertEquals("kept", GameCore.slotNames[3].toString());
		assertEquals(1234, GameCore.slotTimes[3]);
		assertFalse(GameCore.locked[7]);
		assertEquals(77, GameScreen2.playerX);
		assertEquals(5555, GameScreen2.score);
		assertEquals(9, GameScreen2.takenCoins[2][1]);

		// With no kept game, loadAll leaves the game state as it is, so playerX keeps the 1 set
		// after saving.
		GameScreen2.hasKeptGame = false;
		GameCore.saveAll();
		GameScreen2.playerX = 1;
		GameCore.loadAll();
		assertEquals(1, GameScreen2.playerX);
	}

	@Test
	public void fontMetricsMeasureGlyphsAccentsAndUnknownCharacters() {
		BitmapFont font = GameCore.whiteText;
		assertEquals(14, font.getRowHeight());
		int a = font.getCharAdvance('a');
		int space = font.getCharAdvance(' ');
		// A string's width is the sum of its characters' advances.
		assertTrue(a > space && space > 1);
		assertEquals(a + space + a, font.getStringWidth(new StringBuffer("a a")));
		// An accented letter advances like its base letter, and a character outside the font like
		// a space.
		assertEquals(font.getCharAdvance('c'), font.getCharAdvance('ç'));
		assertEquals(space, font.getCharAdvance('\u4e00'));
	}

	@Test
	public void thePaletteRecolouringPaintsGlyphsAndKeepsTheirBackgroundClear() {
		PngDecoder decoder = new PngDecoder("/9.png");
		// Palette index 1 paints the glyph pixels red; every other pixel must be fully
		// transparent.
		decoder.setPalette(new int[] { 0x123456, 0xff0000 });
		Image image = decoder.createImage();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int glyph = 0;
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == 0xffff0000) {
				glyph++;
			} else {
				assertEquals(0, pixels[i] >>> 24);
			}
		}
		assertTrue(glyph > 1000);
	}

	@Test
	public void scalingWithAlphaKeepsEachTickColourAndPaintsTheRest() {
		int[] src = { 0xff112233, 0xff445566, 0xff778899, 0 };
		// Pixels matching a listed colour keep it; other opaque pixels become green at alpha 0x80;
		// the transparent pixel stays 0.
		int[] scaled = GameCore.scaleArgb(src, 4, 1, 4, 1, 0x80, 0x00ff00, true, new int[] { 0x112233, 0x445566 }, false, 0);
		assertArrayEquals(new int[] { 0xff112233, 0xff445566, 0x8000ff00, 0 }, scaled);
	}
}
