/*
 * Parses the whole GIF in the constructor, walking its blocks in file order. The header gives the
 * canvas size and an optional global color table. Each graphic control extension sets disposal,
 * delay and transparent index for the next image only. Each image descriptor is LZW-decoded and
 * painted onto one shared ARGB canvas, which then becomes a new bitmap. After each frame, disposal
 * method 2 or 3 changes the canvas before the next frame draws. Malformed or truncated data ends
 * in IOException, and results are read from frames and delays after construction.
 */
package com.ixvator.sdk.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Decodes every frame of a GIF (87a or 89a) into a full-size bitmap, composed as the frames'
 * disposal methods say, with each frame's delay in milliseconds.
 */
final class GifDecoder {
	/**
	 * frames and delays always have the same length, one delay per frame at the same index.
	 */
	Bitmap[] frames;
	int[] delays;

	private final byte[] data;
	private int pos = 0;

	GifDecoder(byte[] data) throws IOException {
		this.data = data;
		// 13 bytes is the 6-byte signature and version plus the 7-byte logical screen descriptor.
		// Only "GIF" is checked, and pos = 6 skips the version bytes.
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			throw new IOException("not a gif");
		}
		pos = 6;
		int width = readShort();
		int height = readShort();
		int flags = readByte();
		int background = readByte();
		// The pixel aspect ratio byte is read and ignored.
		readByte();
		// The table size is 2 << n, i.e. 2^(n+1): low bits 0 give 2 entries, and 7 give 256.
		int[] globalTable = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : null;
		// The canvas starts all zero, i.e. fully transparent, and carries over from frame to
		// frame.
		int[] canvas = new int[width * height];
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		ArrayList<Integer> frameDelays = new ArrayList<Integer>();
		int disposal = 0;
		int transparent = -1;
		// Used when an image has no control extension before it.
		int delay = 100;
		while (pos < data.length) {
			int block = readByte();
			// 0x3B ends the file, 0x21 starts an extension and 0x2C an image. Any other byte stops
			// reading but keeps the frames decoded so far.
			if (block == 0x3B) {
				break;
			} else if (block == 0x21) {
				int label = readByte();
				if (label == 0xF9 && readByte() >= 4) {
					int control = readByte();
					// Disposal is bits 2 to 4 of the packed byte, and bit 0 says whether the index
					// read next is transparent. The delay is in hundredths of a second, so 5
					// becomes 50 ms.
					disposal = (control >> 2) & 7;
					delay = readShort() * 10;
					int index = readByte();
					transparent = (control & 1) != 0 ? index : -1;
				}
				skipBlocks();
			} else if (block == 0x2C) {
				int x = readShort();
				int y = readShort();
				int w = readShort();
				int h = readShort();
				int imageFlags = readByte();
				int[] table = (imageFlags & 0x80) != 0
						? readColorTable(2 << (imageFlags & 7)) : globalTable;
				if (table == null) {
					throw new IOException("gif without colors");
				}
				byte[] pixels = decodeLzw(w * h);
				// Disposal 3 means restore to the previous canvas, so a snapshot is taken before
				// this frame draws.
				int[] previous = disposal == 3 ? canvas.clone() : null;
				boolean interlaced = (imageFlags & 0x40) != 0;
				for (int row = 0; row < h; row++) {
					// Interlaced data stores rows pass by pass, so stored row numbers must be
					// mapped to display lines.
					int line = interlaced ? interlacedRow(row, h) : row;
					int cy = y + line;
					// Parts of the frame outside the canvas are clipped, not treated as errors.
					if (cy >= height) {
						continue;
					}
					for (int col = 0; col < w && x + col < width; col++) {
						int index = pixels[row * w + col] & 0xFF;
						// Transparent pixels and indexes beyond the table leave the canvas pixel
						// from earlier frames.
						if (index != transparent && index < table.length) {
							canvas[cy * width + x + col] = table[index];
						}
					}
				}
				// Each frame gets a bitmap built from the canvas as it stands now, before disposal
				// changes it.
				bitmaps.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				// Delays under 20 ms become 100 ms. A stored 1 (10 ms) or 0 becomes 100, while 2
				// (20 ms) is kept.
				frameDelays.add(delay < 20 ? 100 : delay);
				if (disposal == 2) {
					// The frame's rectangle is cleared to 0 (transparent) when the frame had a
					// transparent index, there is no global table, or the background index is out
					// of range. Otherwise it gets the global background color.
					int fill = transparent >= 0 || globalTable == null || background >= globalTable.length
							? 0 : globalTable[background];
					for (int row = y; row < y + h && row < height; row++) {
						for (int col = x; col < x + w && col < width; col++) {
							canvas[row * width + col] = fill;
						}
					}
				} else if (previous != null) {
					canvas = previous;
				}
				// The control extension applies to one image only, so the defaults come back for
				// the next one.
				disposal = 0;
				transparent = -1;
				delay = 100;
			} else {
				break;
			}
		}
		if (bitmaps.isEmpty()) {
			throw new IOException("gif without frames");
		}
		frames = bitmaps.toArray(new Bitmap[bitmaps.size()]);
		delays = new int[frameDelays.size()];
		for (int i = 0; i < delays.length; i++) {
			delays[i] = frameDelays.get(i);
		}
	}

	private static int interlacedRow(int row, int h) {
		int[] starts = {0, 4, 2, 1};
		int[] steps = {8, 8, 4, 2};
		for (int pass = 0; pass < 4; pass++) {
			int count = (h - starts[pass] + steps[pass] - 1) / steps[pass];
			if (row < count) {
				return starts[pass] + row * steps[pass];
			}
			row -= count;
		}
		return row;
	}

	private int readByte() throws IOException {
		if (pos >= data.length) {
			throw new IOException("gif truncated");
		}
		return data[pos++] & 0xFF;
	}

	private int readShort() throws IOException {
		// Little-endian: the bytes 0x40 0x01 give 320.
		return readByte() | (readByte() << 8);
	}

	private int[] readColorTable(int size) throws IOException {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			// Each entry is an RGB triplet made fully opaque.
			table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return table;
	}

	/**
	 * Skips data sub-blocks up to the zero-length terminator. A size that runs past the end shows
	 * up as "gif truncated" on the next read.
	 */
	private void skipBlocks() throws IOException {
		int size;
		while ((size = readByte()) > 0) {
			pos += size;
		}
	}

	/** The image's color indexes, from the LZW code stream in its data sub-blocks. */
	private byte[] decodeLzw(int count) throws IOException {
		// The minimum code size must be 1 to 11, so the first code width never exceeds 12 bits.
		int minSize = readByte();
		if (minSize < 1 || minSize > 11) {
			throw new IOException("bad gif code size");
		}
		byte[] pixels = new byte[count];
		// 4096 entries cover every 12-bit code. length lets a code's string be written from its
		// last byte back to its first by following prefix.
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		int[] length = new int[4096];
		// For minSize 2: clear is 4, end-of-information is 5, the first free entry is 6, and codes
		// start 3 bits wide.
		int clear = 1 << minSize;
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
			length[code] = 1;
		}
		int codeSize = minSize + 1;
		int next = clear + 2;
		int old = -1;
		int out = 0;
		int bits = 0;
		int datum = 0;
		int blockLeft = 0;
		while (out < count) {
			// Codes are packed least significant bit first across sub-blocks, and blockLeft counts
			// the bytes left in the current sub-block. A zero-length block ends the data early and
			// returns the pixels decoded so far; the rest stay index 0.
			while (bits < codeSize) {
				if (blockLeft == 0) {
					blockLeft = readByte();
					if (blockLeft == 0) {
						return pixels;
					}
				}
				datum |= readByte() << bits;
				bits += 8;
				blockLeft--;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;
			// A clear code resets the code width and the table, and the next code starts over with
			// no previous string.
			if (code == clear) {
				codeSize = minSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1) {
				break;
			}
			// The first code after a clear is written out as is and adds no entry.
			if (old == -1) {
				pixels[out++] = suffix[code];
				old = code;
				continue;
			}
			// A code not yet in the table can only be the one being defined. Its string is the
			// previous string plus that string's first byte, so old's string is written here and
			// the byte is appended below.
			int known = code < next ? code : old;
			int len = length[known];
			int end = out + len;
			int at = known;
			for (int i = len - 1; i >= 0; i--) {
				// Bytes that would land past count are dropped, so a stream with extra data cannot
				// overrun pixels.
				if (out + i < count) {
					pixels[out + i] = suffix[at];
				}
				at = prefix[at];
			}
			// The first byte of the string just written; the min keeps the read inside the array
			// once out has reached count.
			byte first = pixels[Math.min(out, count - 1)];
			out = Math.min(end, count);
			if (code >= next && out < count) {
				pixels[out++] = first;
			}
			// The new entry is the old string plus first. Once 4096 entries exist, no more are
			// added. The width grows when next reaches 2^codeSize: with minSize 2, codes go from 3
			// to 4 bits when next hits 8, and never exceed 12.
			if (next < 4096) {
				prefix[next] = old;
				suffix[next] = first;
				length[next] = length[old] + 1;
				next++;
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = code;
		}
		// Skips what is left of the current sub-block and all further ones, so pos lands on the
		// next block even when the image ended early.
		pos += blockLeft;
		skipBlocks();
		return pixels;
	}
}
