/*
 * Reads a binary tile map from a resource: a header, the tileset image names, then one byte grid
 * per layer, and optionally loads the tileset images. The format version read first decides which
 * optional header and layer fields are present. Missing resources and read errors leave load as
 * unchecked throws.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class TileMap {
	/**
	 * Indexed as [layer][row][column]; each entry is one byte read from the map stream.
	 */
	public byte[][][] tiles;

	public short width;

	public short height;

	public byte flags;

	public short revision;

	public Image[] images;

	public void load(String path, boolean loadImages) {
		try {
			if (tiles != null) {
				tiles = null;
			}
			if (images != null) {
				images = null;
			}
			InputStream stream = getClass().getResourceAsStream(path);
			if (stream == null) {
				throw new Exception(path);
			}
			DataInputStream ds = new DataInputStream(stream);
			// Header order is version, width, height and layer count as shorts, then tileset count
			// and flags as bytes; version 4 adds revision, and version 5 adds four skipped bytes.
			short formatVersion = ds.readShort();
			width = ds.readShort();
			height = ds.readShort();
			short layerCount = ds.readShort();
			byte tilesetCount = ds.readByte();
			flags = ds.readByte();
			if (formatVersion >= 4) {
				revision = ds.readShort();
			}
			if (formatVersion >= 5) {
				ds.readByte();
				ds.readByte();
				ds.readByte();
				ds.readByte();
			}
			tiles = new byte[layerCount][][];
			String[] imagePaths = new String[tilesetCount];
			for (int i = 0; i < tilesetCount; i++) {
				imagePaths[i] = ds.readUTF();
			}
			for (int i = 0; i < layerCount; i++) {
				boolean variableRows;
				// Version 7 layers carry a skipped byte and a row-layout flag; older layers carry
				// one skipped short and always use width-long rows.
				if (formatVersion >= 7) {
					ds.readByte();
					variableRows = ds.readBoolean();
				} else {
					ds.readShort();
					variableRows = false;
				}
				if (variableRows) {
					// each row is stored with its own length
					tiles[i] = new byte[height][];
					for (int y = 0; y < height; y++) {
						short rowLength = ds.readShort();
						tiles[i][y] = new byte[rowLength];
						for (int x = 0; x < rowLength; x++) {
							tiles[i][y][x] = ds.readByte();
						}
					}
				} else {
					tiles[i] = new byte[height][width];
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							tiles[i][y][x] = ds.readByte();
						}
					}
				}
			}
			ds.close();
			if (loadImages) {
				images = new Image[imagePaths.length];
				for (int i = 0; i < imagePaths.length; i++) {
					if (imagePaths[i] != null) {
						// Names from the map are resolved against the resource root by prefixing
						// "/".
						images[i] = Image.createImage("/" + imagePaths[i]);
					}
				}
			}
		} catch (Exception ex) {
			// Rethrown unchecked so load needs no throws clause; a missing resource surfaces with
			// its path as the message.
			throw sneakyThrow(ex);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates unchanged and no value is
		// ever returned.
		throw (T) thrown;
	}
}
