/*
 * Renders text from a glyph sheet image described by a companion .cfo file. load reads the glyph
 * widths, packs each glyph's position on the sheet, and reads extra character codes for glyphs
 * outside the contiguous range. getCharAdvance and drawChar turn a character into a glyph index,
 * either directly from its code or by searching those extra codes, and fall back to defaultWidth
 * when nothing matches. drawString and drawTextLayout walk a StringBuffer, moving an x offset on
 * by glyph width plus letterSpacing. drawTextLayout also wraps words and counts lines, keeping the
 * first count in totalLines until resetLineCount clears it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
	public int padding = 0;
	public int step = 1;
	private Image sheetImage;
	private int rowHeight;
	private short[] charX;
	private short[] charY;
	private byte[] charWidths;
	private char[] charCodes;
	/**
	 * Line number reached by the latest drawTextLayout pass, counted from 1.
	 */
	private int currentLine = 0;
	private int totalLines = 0;
	private int glyphCount;
	public byte letterSpacing = 1;
	private int firstChar = 33;
	private int lastChar = 127;
	private int defaultWidth = 0;
	/**
	 * When set, text is drawn twice, the second pass one pixel further right with spacing raised
	 * by one, and getStringWidth adds one pixel per character.
	 */
	private boolean doubleDraw = false;

	public BitmapFont(String filename, int color) {
		load(filename, true, color);
		// Shifts firstChar by 33 after load has set it; the direct-index test and c - firstChar in
		// getCharAdvance and drawChar both use this shifted value.
		firstChar += 33;
	}

	private void load(String base, boolean recolor, int color) {
		// Any exception during loading is dropped, leaving the fields as far as they had been set.
		try {
			if (recolor) {
				PngDecoder decoder = new PngDecoder("/" + base + ".png");
				// Replaces palette entries 0 and 1 with black and the requested colour, so a
				// two-colour sheet is drawn in that colour.
				decoder.setPalette(new int[] { 0, color });
				sheetImage = decoder.createImage();
			} else
				sheetImage = Image.createImage("/" + base + ".png");

			DataInputStream input = new DataInputStream(getClass()
					.getResourceAsStream("/" + base + ".cfo"));
			// The .cfo header is one skipped byte, then firstChar, lastChar, glyphCount, rowHeight
			// and defaultWidth as signed bytes, so values above 127 come out negative; one width
			// byte per glyph follows.
			input.readByte();
			firstChar = input.readByte();
			lastChar = input.readByte();
			glyphCount = input.readByte();
			rowHeight = input.readByte();
			defaultWidth = input.readByte();
			charWidths = new byte[glyphCount];
			charX = new short[glyphCount];
			charY = new short[glyphCount];

			int yPos = 0;
			int xPos = 0;
			for (int i = 0; i < charWidths.length; i++) {
				charWidths[i] = input.readByte();
				// Glyphs are packed left to right in rows of rowHeight, and a glyph that would
				// cross the sheet's right edge starts a new row. Example: a sheet 64 wide with
				// widths 30, 30, 10 gives x 0 and 30, then x 0 on the second row.
				if (xPos + charWidths[i] > sheetImage.getWidth()) {
					xPos = 0;
					yPos++;
				}
				charX[i] = (short) xPos;
				charY[i] = (short) (yPos * rowHeight);
				xPos += charWidths[i];
			}

			// Glyphs past the contiguous range get explicit codes, read as two-byte chars.
			// Example: firstChar 33, lastChar 126 and glyphCount 100 give 100 - 93 - 1 = 6 codes,
			// which map to the last 6 glyph indices.
			charCodes = new char[glyphCount - (lastChar - firstChar) - 1];
			for (int i = 0; i < charCodes.length; i++)
				charCodes[i] = input.readChar();
			input.close();
		} catch (Exception e) {
		}
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public int getCharAdvance(char c) {
		int charIndex = -1;
		// Codes inside the direct range index charWidths as c - firstChar; anything else is looked
		// up in charCodes, where entry i maps to glyph glyphCount - charCodes.length + i.
		if (c <= firstChar - 1 || c >= lastChar + 33) {
			for (int i = 0; i < charCodes.length; i++) {
				if (c == charCodes[i]) {
					charIndex = glyphCount - charCodes.length + i;
					break;
				}
			}
		} else {
			charIndex = c - firstChar;
		}

		// An unmatched character advances by defaultWidth, and every advance includes
		// letterSpacing.
		int width = (charIndex >= 0) ? charWidths[charIndex] : defaultWidth;
		return width + letterSpacing;
	}

	public int getStringWidth(StringBuffer str) {
		int width = 0;
		for (int i = 0; i < str.length(); i++) {
			width += getCharAdvance(str.charAt(i));
		}
		if (doubleDraw)
			width += str.length();
		return width;
	}

	public int drawChar(Graphics g, char c, int posX, int posY) {
		int charIndex = -1;
		if (c <= firstChar - 1 || c >= lastChar + 33) {
			for (int i = 0; i < charCodes.length; i++) {
				// Unlike getCharAdvance, this extra-code lookup compares only the low eight bits
				// of each code.
				if ((c & 0xFF) == (charCodes[i] & 0xFF)) {
					charIndex = glyphCount - charCodes.length + i;
					break;
				}
			}
		} else {
			charIndex = c - firstChar;
		}

		// Returns -1 without drawing when no glyph matches; callers then advance by defaultWidth.
		if (charIndex < 0)
			return charIndex;

		GameCore.drawRegionAt(g, sheetImage, charX[charIndex], charY[charIndex],
				charWidths[charIndex], rowHeight, posX, posY, 0);

		return charIndex;
	}

	public void drawString(Graphics g, StringBuffer str, int posX, int posY,
			int align) {
		int charIndex = 0;
		int startX = posX;
		byte prevSpacing = letterSpacing;

		// Alignment moves the start left by the full width for RIGHT or by half of it for HCENTER;
		// otherwise posX is the left edge.
		if ((align & Graphics.RIGHT) != 0) {
			startX -= getStringWidth(str);
		} else if ((align & Graphics.HCENTER) != 0) {
			startX -= getStringWidth(str) / 2;
		}

		int passes = 1;
		if (doubleDraw) {
			passes++;
			letterSpacing++;
		}

		for (int pass = 0; pass < passes; pass++) {
			// Each pass restarts at the aligned x, with pass 1 one pixel to the right of pass 0.
			posX = startX + pass;
			for (int i = 0; i < str.length(); i++) {
				charIndex = drawChar(g, str.charAt(i), posX, posY);
				if (charIndex < 0) {
					posX += defaultWidth + letterSpacing;
				} else
					posX += charWidths[charIndex] + letterSpacing;
			}
		}

		// Restores the spacing that was raised for double drawing.
		letterSpacing = prevSpacing;
	}

	/**
	 * Draws only lines startLine+1 through startLine+lineCount at their laid-out positions, or
	 * every line when lineCount is 0, and returns the line count.
	 */
	public int drawTextWrapped(Graphics g, StringBuffer str, int posX,
			int posY, int maxWidth, int startLine, int lineCount) {
		return drawTextLayout(g, str, posX, posY, maxWidth, 0, true, false,
				startLine, lineCount, false, null, 0, '0');
	}

	/**
	 * With enable and addToList both set, each line is drawn centred on posX. With enable alone,
	 * lines are drawn left-aligned, and with enable false nothing is drawn but lines are still
	 * counted.
	 */
	public int drawTextBoxed(Graphics g, StringBuffer str, int posX, int posY,
			int lineWidth, int lineSpacing, boolean enable, boolean addToList) {
		return drawTextLayout(g, str, posX, posY, lineWidth, lineSpacing,
				enable, addToList, 0, 0, false, null, 0, '0');
	}

	public int drawTextLayout(Graphics g, StringBuffer str, int posX, int posY,
			int lineWidth, int lineSpacing, boolean enable, boolean addToList,
			int startLine, int lineCount, boolean forMenu, SpriteSheet icons,
			int iconStartX, char delimiter) {
		// with enable and addToList set, each finished line is drawn centred
		// on the given x; with enable alone, characters are drawn as they are
		// laid out

		int charIndex = 0;
		int startX = posX;
		int startY = posY;
		StringBuffer lineText = new StringBuffer();
		int length = str.length();
		byte prevSpacing = letterSpacing;
		int passes = 1;
		if (doubleDraw) {
			passes++;
			letterSpacing++;
		}
		for (int pass = 0; pass < passes; pass++) {
			// Line numbering and the x offset restart for each pass; x is relative to startX.
			currentLine = 1;
			posX = 0 + pass;
			posY = startY;

			for (int i = 0; i < length; i++) {
				char c = str.charAt(i);
				// A newline ends the current line, except one at index 1, which is skipped without
				// breaking.
				if (c == '\n' && i != 1) {
					// startX - posX / 2 centres the finished line, whose width is posX, on startX.
					if (addToList && enable)
						drawString(g, lineText, startX - (posX / 2), posY,
								Graphics.LEFT);
					if (addToList && enable)
						lineText.setLength(0);
					posX = 0;
					posY += rowHeight + lineSpacing;
					currentLine++;
				} else if ((posX != 0 || c != ' ') && c != '\r' && c != '\n') {
					lineText.append(c);

					// Characters are drawn only when their line falls in the window after
					// startLine; all others are only measured.
					if (enable
							&& !addToList
							&& ((currentLine > startLine && currentLine <= startLine
									+ lineCount)
							|| (lineCount == 0))) {
						charIndex = drawChar(g, c, startX + posX, posY);

						if (charIndex < 0) {
							posX += defaultWidth + letterSpacing;
						} else {
							posX += charWidths[charIndex] + letterSpacing;
						}
					} else
						posX += getCharAdvance(c);
				}

				// At each space the next word is measured up to the following space or newline,
				// and if the line would then reach lineWidth it breaks before that word. Example:
				// with lineWidth 50, posX 40 after the space and a next word 12 wide, the total is
				// 52, so a new line starts.
				if (c == ' ') {
					// break before the next word if it would not fit
					int wordWidth = posX;
					boolean done = false;
					int offset = 1;
					while ((!done) && (i + offset < length)) {
						if ((str.charAt(i + offset) == ' ')
								|| (str.charAt(i + offset) == '\n')) {
							done = true;
							break;
						}
						wordWidth += getCharAdvance(str.charAt(i + offset));
						offset++;
					}
					if (lineWidth <= wordWidth) {
						if (addToList && enable)
							drawString(g, lineText, startX - (posX / 2), posY,
									Graphics.LEFT);
						if (addToList && enable)
							lineText.setLength(0);
						posX = 0;
						posY += rowHeight + lineSpacing;
						currentLine++;
					}
				}
				// A single word wider than lineWidth is broken mid-word once the offset passes
				// lineWidth.
				if (posX > lineWidth) {
					if (addToList && enable)
						drawString(g, lineText, startX - (posX / 2), posY,
								Graphics.LEFT);
					if (addToList && enable)
						lineText.setLength(0);
					posX = 0;
					posY += rowHeight + lineSpacing;
					currentLine++;
				}
			}

			// totalLines keeps the first count taken since the last resetLineCount; later layouts
			// leave it unchanged.
			if (totalLines == 0)
				totalLines = currentLine;
		}
		// Draws the last, unterminated line in centred mode.
		if (addToList && enable)
			drawString(g, lineText, startX - (posX / 2), posY, Graphics.LEFT);
		letterSpacing = prevSpacing;
		// Returns the lines counted in the last pass, including a partial final line.
		return currentLine;
	}

	public int getLineCount() {
		return totalLines;
	}

	public void resetLineCount() {
		totalLines = 0;
	}
}
