/*
 * Keeps everything an LZX decoder carries from one frame to the next, so one instance serves a run
 * of frames until it is reset. window and windowPosition hold the output history that later frames
 * refer back to.
 */
package com.nd.android.pandareaderlib.parser.chm;

/**
 * State the LZX decoder keeps between frames: the sliding window, the repeated offsets, the
 * current block and the Intel E8 translation, with the four Huffman tables (0 pretree, 1 main
 * tree, 2 length tree, 3 aligned offset tree).
 */
final class DecoderState {
	byte[] window;
	int windowSize;
	int actualSize;
	int windowPosition;
	int r0, r1, r2;
	int mainElements;
	int headerRead;
	int framesRead;
	int blockRemaining;
	int blockSize;
	short blockType;
	int intelCurPos;
	int intelStarted;
	int intelFileSize;

	/**
	 * The arguments are maxSymbols, tableBits and the number of code lengths kept. The main and
	 * length tables keep more lengths than they have symbols.
	 */
	final Table[] tables = { new Table(20, 6, 20), new Table(656, 12, 720), new Table(249, 12, 314), new Table(8, 7, 8) };

	/** One Huffman table: decoding entries (direct lookups then tree nodes) and code lengths */
	static final class Table {
		final int maxSymbols;
		final int tableBits;
		final short[] codes;
		final byte[] lengths;

		Table(int maxSymbols, int tableBits, int lengthCount) {
			this.maxSymbols = maxSymbols;
			this.tableBits = tableBits;
			// Holds direct entries for every tableBits-bit prefix, then two slots per symbol for
			// tree nodes; the pretree gets 64 + 40 = 104.
			this.codes = new short[(1 << tableBits) + (maxSymbols << 1)];
			this.lengths = new byte[lengthCount];
		}
	}
}
