/*
 * Provides the Huffman and bit-reading machinery used for LZX decoding. Bits arrive through
 * refillBits as 16-bit words packed into a 32-bit buffer, whose next unread bit is the top bit.
 * Code lengths read by readCodeLengths feed buildTable, which fills the lookup table that
 * decodeSymbol walks. All tables live in state, which is created by the constructor and cleared by
 * resetState.
 */
package com.nd.android.pandareaderlib.parser.chm;

public abstract class LzxDecoder {

	protected DecoderState state;

	/**
	 * Indexed by position slot: slotBase holds the slot's base match offset, and slotBits the
	 * number of extra bits that follow it.
	 */
	protected static final int[] slotBase = 
	{ 0, 1, 2, 3, 4, 6, 8, 12, 16, 24, 32, 48, 64, 96, 128, 192, 256, 384, 512,
			768, 1024, 1536, 2048, 3072, 4096, 6144, 8192, 12288, 16384, 24576,
			32768, 49152, 65536, 98304, 131072, 196608, 262144, 393216,
			524288, 655360, 786432, 917504, 1048576, 1179648, 1310720,
			1441792, 1572864, 1703936, 1835008, 1966080, 2097152 };

	protected static final byte[] slotBits = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4,
			4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13,
			14, 14, 15, 15, 16, 16, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17,
			17, 17, 17, 17, 17 };

	public LzxDecoder(int windowBits) {
		setWindowSize(windowBits);
	}

	/**
	 * Places words below the bits already held until at least count bits are buffered. Starting
	 * from empty, 0xABCD is shifted by 16 to give 0xABCD0000, and a second word fills the low
	 * half.
	 */
	protected static int refillBits(BitReader bstr, int count) {
		int val = 0;
		while (bstr.bitsLeft < count) {
			val = bstr.readWord();
			bstr.bitBuffer = (bstr.bitBuffer | ((long) val << (16 - bstr.bitsLeft))) & 0xFFFFFFFFL;
			bstr.bitsLeft += 16;
		}
		return val;
	}

	/**
	 * Little-endian: bytes 01 02 03 04 give 0x04030201.
	 */
	public static int readIntLE(byte[] data, int pos) {
		int b0 = data[pos] & 0xff;
		int b1 = data[pos + 1] & 0xff;
		int b2 = data[pos + 2] & 0xff;
		int b3 = data[pos + 3] & 0xff;
		return (b0 | (b1 << 8) | (b2 << 16) | (b3 << 24));
	}

	/**
	 * Clamps count to the room left in both arrays; for example, dst length 10 at dstPos 8 copies
	 * at most 2 bytes.
	 */
	public static void copyBytes(byte[] dst, byte[] src, int count,
			int dstPos, int srcPos) {
		count = Math.min(count, dst.length - dstPos);
		count = Math.min(count, src.length - srcPos);
		System.arraycopy(src, srcPos, dst, dstPos, count);
	}

	protected static int readBits(BitReader bstr, int count) {
		refillBits(bstr, count);
		int val = peekBits(bstr, count);
		consumeBits(bstr, count);
		return val;
	}

	private static void consumeBits(BitReader bstr, int count) {
		bstr.bitBuffer = (bstr.bitBuffer << count) & 0xFFFFFFFFL;
		bstr.bitsLeft -= count;
	}

	/**
	 * Windows of 2^15 to 2^21 bytes are accepted; otherwise state stays null and false is
	 * returned. For 16 bits this gives a 65536-byte window, 32 extra slots and mainElements of
	 * 32*8+256 = 512.
	 */
	private boolean setWindowSize(int windowBits) {
		int windowSize = 1 << windowBits;

		state = null;

		if (windowBits < 15 || windowBits > 21) {
			return false;
		}

		state = new DecoderState();
		state.window = new byte[windowSize];
		state.windowSize = windowSize;
		state.actualSize = windowSize;

		int extra_slots = (windowBits == 20) ? 42
				: (windowBits == 21) ? 50 : (windowBits << 1);

		state.r2 = state.r1 = state.r0 = 1;
		state.mainElements = (extra_slots << 3) + 256;
		state.headerRead = state.framesRead = state.blockRemaining = state.blockType = 0;
		state.intelCurPos = state.intelStarted = state.windowPosition = 0;
		for (int i = 0; i < 656; i++) {
			getSymbolLengths(1)[i] = 0;
		}
		for (int i = 0; i < 250; i++) {
			getSymbolLengths(2)[i] = 0;
		}
		return true;
	}

	private int getTableBits(int t) {
		return state.tables[t].tableBits;
	}

	private static int peekBits(BitReader bstr, int count) {

		return (int) ((bstr.bitBuffer & 0xFFFFFFFFL) >> (32 - count));
	}

	private int getTableMaxCode(int t) {
		return state.tables[t].maxSymbols;
	}

	private short[] getTableCodes(int t) {
		return state.tables[t].codes;
	}

	final void resetState() {
		state.r2 = state.r1 = state.r0 = 1;
		state.headerRead = state.framesRead = state.blockRemaining = state.blockType = 0;
		state.intelCurPos = state.intelStarted = state.windowPosition = 0;

		for (int i = 0; i < 720; i++) {
			getSymbolLengths(1)[i] = 0;
		}
		for (int i = 0; i < 314; i++) {
			getSymbolLengths(2)[i] = 0;
		}
	}

	/**
	 * Reads 20 four-bit pretree lengths, builds table 0 from them, and then decodes the lengths
	 * from start up to n. Each length is coded as a change from the value already in the array,
	 * which is why resetState clears the arrays.
	 */
	protected final void readCodeLengths(BitReader bstr, int which, int start,
			int n) {
		DecoderState s = state;
		byte[] lengths = getSymbolLengths(which);

		for (int i = 0; i < 20; i++) {
			int len = readBits(bstr, 4);
			getSymbolLengths(0)[i] = (byte) (len & 0xFF);
		}

		buildTable(0);

		int end = Math.min(n, lengths.length);
		for (int i = start; i < end;) {
			int z = decodeSymbol(bstr, 0);
			int y;

			// 17 writes 4 to 19 zeros, 18 writes 20 to 51 zeros, and 19 repeats one delta-coded
			// length 4 or 5 times.
			if (z == 17) {
				y = readBits(bstr, 4) + 4;
				while (y-- != 0 && i < end) {
					lengths[i++] = 0;
				}

			} else if (z == 18) {
				y = readBits(bstr, 5) + 20;
				while (y-- != 0 && i < end) {
					lengths[i++] = 0;
				}

			} else if (z == 19) {
				y = readBits(bstr, 1) + 4;
				z = decodeSymbol(bstr, 0);
				z = lengths[i] - z;
				if (z < 0)
					z += 17;
				while (y-- != 0 && i < end) {
					lengths[i++] = (byte) z;
				}

			} else {
				// Delta modulo 17: an old length of 3 with symbol 5 gives 3 - 5 + 17 = 15.
				z = lengths[i] - z;
				if (z < 0)
					z += 17;
				lengths[i++] = (byte) z;
			}
		}
	}

	protected final byte[] getSymbolLengths(int t) {
		return state.tables[t].lengths;
	}

	/**
	 * Builds a canonical Huffman decoding table. A code of length L up to tableBits fills
	 * 2^(tableBits-L) direct entries, so with 6 table bits a 2-bit code fills 16 entries.
	 * Overfilling the code space throws.
	 */
	protected final void buildTable(int t) {
		int max_symbol = getTableMaxCode(t);
		int table_bits = getTableBits(t);
		byte[] lengths = getSymbolLengths(t);
		short[] codes = getTableCodes(t);
		int pos = 0;
		int table_mask = 1 << table_bits;
		int bit_mask = table_mask >> 1;
		int next_symbol = bit_mask;
		boolean error = false;

		for (int bit_num = 1; bit_num <= table_bits; bit_num++) {

			for (short symbol = 0; symbol < max_symbol; symbol++) {
				if (lengths[symbol] == bit_num) {

					/* fill as many entries as possible starting at pos */
					if ((pos + bit_mask) > table_mask)
						throw new LzxException("BUILD_TABLE");
					int maxfill = bit_mask;
					for (int fill = 0; fill < maxfill; fill++) {
						codes[pos + fill] = symbol;
					}

					/* advance */
					pos += bit_mask;
				}
			}
			bit_mask >>= 1;
		}
		if (pos == table_mask)
			return;

		// Longer codes hang off tree nodes. Node n's children are codes[2n] and codes[2n+1], and
		// nodes are numbered from half the table size, so they sit just past the direct area. pos
		// carries 16 fraction bits.
		for (int symbol = pos; symbol < table_mask; symbol++) {
			codes[symbol] = 0;
		}
		pos <<= 16;
		table_mask <<= 16;
		bit_mask = 32768;
		for (int bit_num = table_bits + 1; bit_num <= 16; bit_num++) {
			for (short symbol = 0; symbol < max_symbol; symbol++) {
				if (lengths[symbol] != bit_num)
					continue;

				int leaf = pos >> 16;
				for (int fill = 0; fill < (bit_num - table_bits); fill++) {

					if (codes[leaf] == 0) {
						codes[(next_symbol << 1)] = 0;
						codes[(next_symbol << 1) + 1] = 0;
						codes[leaf] = (short) next_symbol++;
					}

					leaf = (codes[leaf] & 0xffff) << 1;
					if (((pos >> (15 - fill)) & 1) != 0)
						leaf++;
				}
				codes[leaf] = symbol;

				pos += bit_mask;
				if (pos > table_mask) {
					error = true;
					break;
				}
			}
			if (error)
				break;

			bit_mask >>= 1;
		}

		// An incomplete code is accepted only when every length is zero.
		if (!error && pos != table_mask) {
			for (int symbol = 0; symbol < max_symbol; symbol++) {
				if (lengths[symbol] != 0) {
					error = true;
					break;
				}
			}
		}

		if (error)
			throw new LzxException("BUILD_TABLE");
	}

	/**
	 * Looks up the top tableBits bits. A value of at least maxSymbols is a tree node, which is
	 * walked one bit at a time below those bits. Only the symbol's own length is then consumed.
	 */
	protected final int decodeSymbol(BitReader bstr, int t) {
		refillBits(bstr, 16);

		short[] codes = getTableCodes(t);
		short sym = codes[peekBits(bstr, getTableBits(t))];

		if (sym >= getTableMaxCode(t)) {
			int bit_mask_i = 1 << (32 - getTableBits(t));

			do {
				boolean bit = (bstr.bitBuffer & (bit_mask_i >>= 1)) != 0;
				int index = (sym << 1) | (bit ? 1 : 0);
				if (!(bit_mask_i != 0))
					throw new LzxException("READ_HUFFSYM");
				sym = codes[index];
			} while (sym >= getTableMaxCode(t));
		}
		consumeBits(bstr, getSymbolLengths(t)[sym]);
		return sym;
	}

	/**
	 * For example, -1 gives 65535.
	 */
	public static int toUnsigned16(int val) {
		return val & 0xFFFF;
	}

}
