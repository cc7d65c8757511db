/*
 * Only readWord moves pos here; bitBuffer and bitsLeft are left for the decoder's own code to
 * update.
 */
package com.nd.android.pandareaderlib.parser.chm;

/**
 * Input of the LZX decoder: the compressed bytes, the read position in them and the bit buffer
 * (bits left-aligned in its low 32 bits) with the count of bits it still holds.
 */
final class BitReader {
	final byte[] data;
	int pos;
	long bitBuffer;
	int bitsLeft;

	BitReader(byte[] data) {
		this.data = data;
	}

	/**
	 * Reads the next 16-bit little-endian word; past the end of the data it reads zeros, since
	 * the decoder allows a short overread.
	 */
	final int readWord() {
		int lo = pos < data.length ? data[pos] & 0xff : 0;
		int hi = pos + 1 < data.length ? data[pos + 1] & 0xff : 0;
		pos += 2;
		// For example, bytes 34 12 give 0x1234. pos advances by two even past the end, so it can
		// exceed data.length.
		return lo | (hi << 8);
	}
}
