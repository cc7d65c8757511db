/*
 * open builds an instance by reading the ITSF header and the PMGL chunks into entries, then the
 * LZXC control data and the reset table into the LZX fields; every later read uses those.
 * extractFile is the entry point for callers: it reads section 0 bytes directly, or decompresses
 * section 1 through readCompressed, then writes the local file once. The cached instance is static
 * and shared, so open and clear are synchronized, but extraction on one instance is not.
 */
package com.nd.android.pandareaderlib.parser.chm;

import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A CHM (ITSF) file: its directory of entries, read from the PMGL chunks, and the files in it,
 * stored plain (section 0) or LZX compressed (section 1). Files are extracted to a temporary
 * folder named after the book. The book opened last is kept, so opening it again costs nothing.
 */
public final class ChmBytes {
	private static final String CONTENT = "::DataSpace/Storage/MSCompressed/Content";
	private static final String CONTROL_DATA = "::DataSpace/Storage/MSCompressed/ControlData";
	private static final String RESET_TABLE = "::DataSpace/Storage/MSCompressed/Transform/"
			+ "{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable";

	/**
	 * The single cached book. Each open of another path replaces it, and a failed open sets it to
	 * null.
	 */
	private static ChmBytes current;

	private final String path;
	private final String extractDir;
	/** entry name to {section, offset, length} */
	private final Map entries = new LinkedHashMap();
	/**
	 * File offset where section data starts; entry offsets are added to it.
	 */
	private long contentOffset;

	private String[] imageExtensions;
	private boolean imagesExtracted;

	/* LZX section */
	private int windowBits;
	/**
	 * Number of blocks from one reset point to the next, never less than 1.
	 */
	private long resetBlockCount;
	private long blockLength;
	private long uncompressedLength;
	private long compressedLength;
	/**
	 * Start of each compressed block, relative to compressedStart.
	 */
	private long[] resetTable;
	private long compressedStart;

	private ChmBytes(String path) throws IOException {
		this.path = path;
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// For example, book.chm extracts under a folder named book. A name whose only dot comes
		// first, such as .chm, keeps its whole name.
		this.extractDir = StoragePaths.resolveFilePath("/temp/chmtemp/", 20971520L)
				+ (dot > 0 ? name.substring(0, dot) : name);
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			readDirectory(file);
			readCompression(file);
		}
		finally {
			file.close();
		}
	}

	/**
	 * The book at path, or null when it cannot be read as a CHM file.
	 */
	public static synchronized ChmBytes open(String path) {
		// Reopening the same path returns the cached instance, with its entries and its image flag
		// as they stand.
		if (current != null && current.path.equals(path)) {
			return current;
		}
		try {
			current = new ChmBytes(path);
		}
		catch (Exception e) {
			LogUtils.error(e);
			current = null;
		}
		return current;
	}

	public static ChmBytes read(String path) {
		return open(path);
	}

	public static ChmBytes getInstance(String path) {
		return open(path);
	}

	/** Forgets the book opened last */
	public static synchronized void clear() {
		current = null;
	}

	/**
	 * Throws when the little-endian int does not hold the four characters of tag.
	 */
	public static void checkTag(int value, String tag) {
		for (int i = 0; i < 4; i++) {
			// Byte i of the little-endian int must equal character i; for "ITSF" the lowest byte
			// must be 'I'.
			if (((value >> (i * 8)) & 0xff) != tag.charAt(i)) {
				throw new IllegalStateException("not a " + tag + " block");
			}
		}
	}

	public static int readIntLE(byte[] data, int pos) {
		return LzxDecoder.readIntLE(data, pos);
	}

	private static long readLongLE(byte[] data, int pos) {
		// The low word is masked to unsigned so its sign bit does not spread into the high half.
		return (readIntLE(data, pos) & 0xffffffffL) | ((long) readIntLE(data, pos + 4) << 32);
	}

	/** Reads a CHM variable-length number: 7 bits a byte, high bit set while more follow */
	private static long readEncInt(byte[] data, ReadCursor cursor) {
		long value = 0;
		int b;
		do {
			b = data[cursor.offset++] & 0xff;
			// For example, bytes 81 00 give (1 << 7) | 0 = 128. A single byte below 0x80 is its
			// own value.
			value = (value << 7) | (b & 0x7f);
		} while ((b & 0x80) != 0);
		return value;
	}

	private static byte[] readAt(RandomAccessFile file, long offset, int length) throws IOException {
		byte[] data = new byte[length];
		file.seek(offset);
		file.readFully(data);
		return data;
	}

	private void readDirectory(RandomAccessFile file) throws IOException {
		byte[] header = readAt(file, 0, 0x58);
		checkTag(readIntLE(header, 0), "ITSF");
		int version = readIntLE(header, 4);
		long dirOffset = readLongLE(header, 0x48);
		long dirLength = readLongLE(header, 0x50);
		// From version 3 the header stores the content offset at 0x58; earlier files place the
		// content right after the directory.
		this.contentOffset = version >= 3 ? readLongLE(readAt(file, 0x58, 8), 0) : dirOffset + dirLength;

		byte[] itsp = readAt(file, dirOffset, 0x54);
		checkTag(readIntLE(itsp, 0), "ITSP");
		int headerLength = readIntLE(itsp, 8);
		int chunkSize = readIntLE(itsp, 0x10);
		int chunk = readIntLE(itsp, 0x20);
		int chunkCount = readIntLE(itsp, 0x2c);

		// PMGL chunks are chained through nextChunk; -1 ends the chain.
		for (int n = 0; chunk >= 0 && n < chunkCount; n++) {
			// The chunkCount bound also ends a chain that loops back on itself.
			byte[] data = readAt(file, dirOffset + headerLength + (long) chunk * chunkSize, chunkSize);
			ReadCursor cursor = new ReadCursor(0);
			PmglHeader pmgl = new PmglHeader();
			pmgl.read(data, cursor);
			pmgl.checkSignature();
			// Entries stop where the quick-reference area at the chunk's end begins.
			int end = chunkSize - pmgl.quickRefSize;
			while (cursor.offset < end) {
				int nameLength = (int) readEncInt(data, cursor);
				String name = new String(data, cursor.offset, nameLength, "UTF-8");
				cursor.offset += nameLength;
				long section = readEncInt(data, cursor);
				long offset = readEncInt(data, cursor);
				long length = readEncInt(data, cursor);
				// A name seen again replaces its earlier entry. The LinkedHashMap keeps
				// first-insertion order, which getIndexPath and collectIndexes follow.
				entries.put(name, new long[] { section, offset, length });
			}
			chunk = pmgl.nextChunk;
		}
	}

	private void readCompression(RandomAccessFile file) throws IOException {
		long[] content = (long[]) entries.get(CONTENT);
		long[] control = (long[]) entries.get(CONTROL_DATA);
		long[] reset = (long[]) entries.get(RESET_TABLE);
		// Without these three entries resetTable stays null, so only section 0 entries can be
		// read, and readCompressed throws for any other.
		if (content == null || control == null || reset == null) {
			return;
		}
		byte[] lzxc = readAt(file, contentOffset + control[1], (int) control[2]);
		checkTag(readIntLE(lzxc, 4), "LZXC");
		long resetInterval = readIntLE(lzxc, 12) & 0xffffffffL;
		long windowSize = readIntLE(lzxc, 16) & 0xffffffffL;
		long windowsPerReset = readIntLE(lzxc, 20) & 0xffffffffL;
		// Control data version 2 counts these sizes in units of 0x8000 bytes.
		if (readIntLE(lzxc, 8) == 2) {
			resetInterval *= 0x8000;
			windowSize *= 0x8000;
		}
		// For example, a window of 0x10000 gives 16 bits.
		this.windowBits = Long.numberOfTrailingZeros(windowSize);
		// For example, an interval of 0x10000, a window of 0x10000 and one window per reset give
		// 0x10000 / 0x8000 * 1 = 2 blocks per reset. A window under 2 makes the division throw,
		// which open turns into null.
		this.resetBlockCount = Math.max(1, resetInterval / (windowSize / 2) * Math.max(1, windowsPerReset));

		byte[] table = readAt(file, contentOffset + reset[1], (int) reset[2]);
		int count = readIntLE(table, 4);
		int entrySize = readIntLE(table, 8);
		int tableOffset = readIntLE(table, 12);
		this.uncompressedLength = readLongLE(table, 16);
		this.compressedLength = readLongLE(table, 24);
		this.blockLength = readLongLE(table, 32);
		this.resetTable = new long[count];
		for (int i = 0; i < count; i++) {
			// Entries are 8 or 4 bytes wide; 4-byte entries are read unsigned.
			resetTable[i] = entrySize == 8 ? readLongLE(table, tableOffset + i * 8)
					: readIntLE(table, tableOffset + i * 4) & 0xffffffffL;
		}
		this.compressedStart = contentOffset + content[1];
	}

	/** The bytes of an entry, or null when the book holds no such entry */
	private byte[] readEntry(String name) throws IOException {
		long[] entry = (long[]) entries.get(name);
		if (entry == null) {
			return null;
		}
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			// Section 0 is stored plain; any other section goes through the LZX path.
			if (entry[0] == 0) {
				return readAt(file, contentOffset + entry[1], (int) entry[2]);
			}
			return readCompressed(file, entry[1], (int) entry[2]);
		}
		finally {
			file.close();
		}
	}

	/**
	 * Decompresses the blocks holding [offset, offset + length) of section 1, starting at the
	 * reset point before them.
	 */
	private byte[] readCompressed(RandomAccessFile file, long offset, int length) throws IOException {
		if (resetTable == null) {
			throw new IOException("no compressed section");
		}
		byte[] result = new byte[length];
		if (length == 0) {
			return result;
		}
		// For example, with blockLength 0x8000, 2 blocks per reset, offset 0x19000 and length
		// 0x100: first = last = 3, and decoding starts at block 2, whose output only primes the
		// decoder. Block 3 then supplies bytes 0x1000 to 0x1100 of its output.
		long first = offset / blockLength;
		long last = (offset + length - 1) / blockLength;
		long block = first - first % resetBlockCount;
		LzxDecompressor lzx = LzxDecompressor.setWindowSize(windowBits);
		byte[] output = new byte[(int) blockLength];
		for (; block <= last; block++) {
			// Decoder state carries from block to block and is reset only at reset points, which
			// is why decoding cannot start at first itself.
			if (block % resetBlockCount == 0) {
				lzx.resetState();
			}
			long start = resetTable[(int) block];
			// The last block runs to the end of the compressed data.
			long end = block + 1 < resetTable.length ? resetTable[(int) block + 1] : compressedLength;
			byte[] input = readAt(file, compressedStart + start, (int) (end - start));
			// The final block may be shorter than blockLength.
			int outLength = (int) Math.min(blockLength, uncompressedLength - block * blockLength);
			if (lzx.decompress(input, output, outLength) != 0) {
				throw new IOException("bad LZX block " + block);
			}
			if (block >= first) {
				long blockStart = block * blockLength;
				int from = (int) Math.max(0, offset - blockStart);
				int to = (int) Math.min(outLength, offset + length - blockStart);
				// Copies the part of this block that overlaps the request into its place in
				// result.
				System.arraycopy(output, from, result, (int) (blockStart + from - offset), to - from);
			}
		}
		return result;
	}

	/**
	 * Writes the entry named name (with or without its leading slash) under the extract folder
	 * and returns the local path, or null when the book holds no such entry.
	 */
	public final String extractFile(String name) throws IOException {
		// Entry names in the directory carry a leading slash.
		if (!name.startsWith("/")) {
			name = "/" + name;
		}
		if (imageExtensions != null && !imagesExtracted) {
			// The flag is set before the pass because the pass calls extractFile for each image
			// and would otherwise recurse without end. The pass runs once per instance.
			imagesExtracted = true;
			extractFilesByEnding(imageExtensions);
		}
		File local = new File(extractDir + name);
		String root = new File(extractDir).getCanonicalPath() + File.separator;
		// A name whose canonical path leaves the extract folder, such as one with .. segments,
		// yields null, and nothing is written.
		if (!local.getCanonicalPath().startsWith(root)) {
			return null;
		}
		// An existing local file is reused without being compared to the entry.
		if (local.exists()) {
			return local.getAbsolutePath();
		}
		byte[] data = readEntry(name);
		if (data == null) {
			return null;
		}
		local.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(local);
		try {
			out.write(data);
		}
		finally {
			out.close();
		}
		return local.getAbsolutePath();
	}

	/** Extracts every entry whose name ends with one of endings (case ignored) */
	public final void extractFilesByEnding(String[] endings) throws IOException {
		for (Iterator i = entries.keySet().iterator(); i.hasNext();) {
			String name = (String) i.next();
			String lower = name.toLowerCase();
			for (String ending : endings) {
				// The break makes an entry extract only once, even when several endings match.
				if (lower.endsWith(ending.toLowerCase())) {
					extractFile(name);
					break;
				}
			}
		}
	}

	/** Image files are extracted along with the first page, so pages show their pictures */
	public final void setImageExtensions(String[] extensions) {
		this.imageExtensions = extensions;
	}

	/**
	 * Extracts the table of contents (.hhc) and returns its local path; null when the book has
	 * none.
	 */
	public final String getIndexPath() throws IOException {
		for (Iterator i = entries.keySet().iterator(); i.hasNext();) {
			String name = (String) i.next();
			// Only the first .hhc in directory order is used. Internal names such as the
			// ::DataSpace ones lack the leading slash and are skipped.
			if (name.startsWith("/") && name.toLowerCase().endsWith(".hhc")) {
				return extractFile(name);
			}
		}
		return null;
	}

	/**
	 * One index item for each file of the book whose lower-case name the filter accepts, in
	 * directory order.
	 */
	public final ArrayList collectIndexes(NameFileFilter filter) throws IOException {
		ArrayList items = new ArrayList();
		for (Iterator i = entries.keySet().iterator(); i.hasNext();) {
			String name = (String) i.next();
			// Names ending in a slash are folders and are left out.
			if (name.startsWith("/") && !name.endsWith("/") && filter.matchesName(name.toLowerCase())) {
				items.add(new CHMIndex(name));
			}
		}
		return items;
	}
}
