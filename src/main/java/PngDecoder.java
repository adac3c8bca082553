/*
 * Loads a PNG resource into a byte array so its palette can be rewritten before decoding. The
 * constructor reads the resource once to count its bytes, then reads it again. On the second read
 * it copies every byte through readByte into buffer while walking the chunks and noting where the
 * PLTE data starts. setPalette overwrites palette entries in buffer and recomputes that chunk's
 * CRC, and createImage decodes the edited bytes.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PngDecoder {
	private byte[] buffer;
	private int bufferPos;
	private int dataOffset;
	private int paletteSize;
	/**
	 * CRC-32 table for polynomial 0xEDB88320, as PNG chunks use; masking with 0x7FFFFFFF makes the
	 * signed shift behave as an unsigned one.
	 */
	private static int[] CRC_TABLE = new int[256];
	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 1) != 0) {
					c = ((c >> 1) & 0x7FFFFFFF) ^ 0xEDB88320;
				} else {
					c = (c >> 1) & 0x7FFFFFFF;
				}
			}
			CRC_TABLE[n] = c;
		}
	}

	private static final int IHDR = 0x49484452;
	private static final int IEND = 0x49454e44;
	private static final int PLTE = 0x504c5445;

	// copies the whole file into buffer while walking its chunks and
	// remembers where the palette data starts
	public PngDecoder(String path) {
		try {
			InputStream rawStream;
			{
				rawStream = getClass().getResourceAsStream(path);
				if (rawStream == null) {
					throw new Exception("Could not load png file:" + path);
				}
			}
			int bufferSize = 0;
			try {
				// The first pass only counts bytes to size buffer; the stream is then reopened to
				// read from the start.
				for (;;) {
					if (rawStream.read() < 0) { break; }
					bufferSize++;
				}
			} catch (Exception e) {
			}
			{
				rawStream.close();
				buffer = new byte[bufferSize];
			}
			{
				rawStream = getClass().getResourceAsStream(path);
			}

			// The eight-byte PNG signature must open the file.
			int[] pngHeader = { 0x89, 0x50, 0x4e, 0x47, 0xD, 0xA, 0x1A, 0xA };
			for (int i = 0; i < pngHeader.length; i++) {
				if (readByte(rawStream) != pngHeader[i]) {
					throw new Exception("Not a png file:" + path);
				}
			}

			boolean endProcessed = false;
			while (!endProcessed) {
				int length = readInt(rawStream);
				int typeInt = readInt(rawStream);

				// Each chunk is a length, a type, its data and a four-byte CRC, all copied into
				// buffer as they are skipped.
				switch (typeInt) {
					case IHDR:
						skipBytes(length, rawStream);
						readInt(rawStream);
						break;
					case PLTE:
						paletteSize = length / 3;
						// bufferPos now points just past the type field, at the first palette
						// byte; each palette entry is three bytes.
						dataOffset = bufferPos;
						skipBytes(length, rawStream);
						readInt(rawStream);
						break;
					case IEND:
						// Stops at IEND; any bytes after that chunk are not copied and stay zero
						// in buffer.
						endProcessed = true;
						skipBytes(length, rawStream);
						readInt(rawStream);
						break;
					default:
						skipBytes(length, rawStream);
						readInt(rawStream);
						break;
				}
			}
			rawStream.close();
			rawStream = null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private int computeCrc(byte[] buffer, int offset, int length) {
		int c = 0xffffffff;
		for (int n = offset; n < offset + length; n++) {
			// Table-driven CRC over buffer[offset] to buffer[offset+length-1], starting from all
			// ones and inverted at the end.
			c = (CRC_TABLE[(c ^ buffer[n]) & 0xff]) ^ ((c >> 8) & 0xffffff);
		}
		return ~c;
	}

	private void writeChunkCrc() {
		// The chunk CRC covers the type and the data, so it starts four bytes before dataOffset
		// and is written big-endian right after the palette data.
		int crc = computeCrc(buffer, dataOffset - 4, (paletteSize * 3) + 4);
		int pos = dataOffset + paletteSize * 3;
		buffer[pos + 0] = (byte) ((crc >> 24) & 0xff);
		buffer[pos + 1] = (byte) ((crc >> 16) & 0xff);
		buffer[pos + 2] = (byte) ((crc >> 8) & 0xff);
		buffer[pos + 3] = (byte) ((crc >> 0) & 0xff);
	}

	public void setPalette(int[] colors) {
		// Colours are 0xRRGGBB, and entries past colors.length or paletteSize keep their values.
		// Example: {0, color} on a two-entry palette sets both entries.
		int count = Math.min(colors.length, paletteSize);
		for (int i = 0; i < count; i++) {
			int offset = i * 3;
			buffer[dataOffset + offset + 0] = (byte) ((colors[i] >> 16) & 0xff);
			buffer[dataOffset + offset + 1] = (byte) ((colors[i] >> 8) & 0xff);
			buffer[dataOffset + offset + 2] = (byte) ((colors[i] >> 0) & 0xff);
		}
		writeChunkCrc();
	}

	public Image createImage() {
		return Image.createImage(buffer, 0, buffer.length);
	}

	private int readInt(InputStream rawStream) {
		// Big-endian 32-bit read; each of the four bytes is also copied into buffer.
		return ((readByte(rawStream) << 24) & 0xff000000) | ((readByte(rawStream) << 16) & 0xff0000) | ((readByte(rawStream) << 8) & 0xff00) | (readByte(rawStream));
	}

	private void skipBytes(int amount, InputStream rawStream) {
		for (int i = 0; i < amount; i++)
			readByte(rawStream);
	}

	private int readByte(InputStream rawStream) {
		try {
			int b = rawStream.read();
			// Every byte read is mirrored into buffer, so bufferPos tracks the file offset.
			buffer[bufferPos++] = (byte) b;
			return b;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// passes any exception on unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
