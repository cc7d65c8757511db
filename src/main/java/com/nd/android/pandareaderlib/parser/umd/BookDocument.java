/*
 * open resets all parsed state, checks the magic and walks the records to the end of the file. It
 * sends each '#' record to readRecord, and each '$' record to readData with the id of the '#'
 * record before it. readData stores chapter offsets, titles, the cover's place and the content
 * blocks; savePage then reopens the file to write one block or the whole inflated text.
 * findPosition and createPageLayer each open a fresh BookDocument per call and convert between
 * absolute offsets and chapter-relative ones through offsets.
 */
package com.nd.android.pandareaderlib.parser.umd;

import com.nd.android.pandareaderlib.parser.ndb.BookInfo;
import com.nd.android.pandareaderlib.parser.ndb.BookPosition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * UMD book parser. The file starts with the magic 0xDE9A9B89, then holds records: '#' records
 * (short id, byte flag, byte total length, data) and '$' data records (int check, int total
 * length, data). A '#' record of id 0x81 to 0x87 is followed by the '$' record holding its data.
 * Text books keep their UTF-16LE text in zlib-compressed '$' blocks; comics keep one image per
 * '$' block.
 */
public class BookDocument extends BookBase {
	private static final int MAGIC = 0xDE9A9B89;

	/** length of the text, from record 0x0b */
	private int contentLength;

	public BookDocument() {
		super();
	}

	/**
	 * Reads the records of the book at path: type, titles, chapters, blocks and cover. Returns
	 * false when the file is not a UMD book.
	 */
	public boolean open(String path) throws IOException {
		this.filePath = path;
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// For example, novel.umd gives novel; a name whose only dot comes first keeps its whole
		// name.
		this.bookPath = dot > 0 ? name.substring(0, dot) : name;
		// Cleared first, so a second open on the same instance does not append to the previous
		// book's lists.
		this.chapters.clear();
		this.blocks.clear();
		this.offsets = new int[0];
		this.catalog = BookType.BookType_Text;

		if (!reader.open(path)) {
			return false;
		}
		try {
			if (reader.readInt() != MAGIC) {
				// Returning inside try still closes the reader through finally.
				return false;
			}
			int lastId = 0;
			long length = new File(path).length();
			while (reader.getPosition() < length) {
				byte tag = reader.readByte();
				if (tag == '#') {
					lastId = reader.readShort() & 0xffff;
					reader.readByte(); // flag
					// The length byte counts the whole record, and the 5 header bytes read so far
					// are '#', the id, the flag and the length. For example, a length of 9 leaves
					// 4 data bytes.
					int size = (reader.readByte() & 0xff) - 5;
					if (size < 0) {
						return false;
					}
					readRecord(lastId, size);
				}
				else if (tag == '$') {
					reader.readInt(); // check value
					// The header is '$' plus two ints, 9 bytes; for example, a total of 109 leaves
					// 100 data bytes.
					int size = reader.readInt() - 9;
					if (size < 0) {
						return false;
					}
					readData(lastId, size);
					// Each record 0x81 to 0x87 owns only the data record after it; the data
					// records that follow hold the content.
					lastId = 0;
				}
				else {
					return false;
				}
			}
		}
		finally {
			reader.close();
		}
		return true;
	}

	private void readRecord(int id, int size) throws IOException {
		switch (id) {
		case 0x01:
			// As used here, seek mode 1 moves relative to the current position and mode 0 to an
			// absolute one. Here the rest of the record after the type byte is skipped.
			this.catalog = reader.readByte() == 2 ? BookType.BookType_Comic : BookType.BookType_Text;
			reader.seek(size - 1, 1);
			break;
		case 0x02:
			this.title = reader.readUnicodeString(size);
			break;
		case 0x03:
			this.author = reader.readUnicodeString(size);
			break;
		case 0x08:
			this.publisher = reader.readUnicodeString(size);
			break;
		case 0x0b:
			this.contentLength = reader.readInt();
			reader.seek(size - 4, 1);
			break;
		default:
			reader.seek(size, 1);
			break;
		}
	}

	private void readData(int id, int size) throws IOException {
		int start = reader.getPosition();
		switch (id) {
		case 0x83: // chapter offsets
			// Bytes beyond a multiple of 4 are not read; the seek at the end passes over them.
			this.offsets = new int[size / 4];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = reader.readInt();
			}
			break;
		case 0x84: // chapter titles
			while (reader.getPosition() < start + size) {
				// Each title is prefixed by one unsigned length byte.
				int len = reader.readByte() & 0xff;
				this.chapters.add(new TextLabel(reader.readUnicodeString(len)));
			}
			break;
		case 0x82: // cover image
			readPosition.setOffset(start);
			readPosition.setSize(size);
			break;
		case 0x81: // order of the content blocks
		case 0x85:
		case 0x86:
		case 0x87: // page offsets of one screen size
			break;
		default: // content block: compressed text or a comic page
			// Blocks are kept in file order as {start, size}, and savePage writes them in that
			// order.
			this.blocks.add(new int[] { start, size });
			break;
		}
		// Seeking to the record's end keeps the walk aligned, however much the case above read.
		reader.seek(start + size, 0);
	}

	/**
	 * Comics write page index as name.jpg; text books write their whole text as name.txt
	 * (UTF-16LE with its byte order mark).
	 */
	public void savePage(String name, int index) throws IOException, DataFormatException {
		if (!reader.open(filePath)) {
			return;
		}
		try {
			if (this.catalog == BookType.BookType_Comic) {
				// An index outside the blocks writes nothing.
				if (index < 0 || index >= blocks.size()) {
					return;
				}
				int[] block = (int[]) blocks.get(index);
				reader.seek(block[0], 0);
				reader.copyToFile(name + ".jpg", block[1]);
			}
			else {
				FileOutputStream out = new FileOutputStream(name + ".txt");
				try {
					out.write(0xff);
					out.write(0xfe);
					for (int i = 0; i < blocks.size(); i++) {
						int[] block = (int[]) blocks.get(i);
						byte[] data = new byte[block[1]];
						reader.seek(block[0], 0);
						reader.readBytes(block[1], data);
						// Each block is a separate zlib stream, inflated and appended in file
						// order.
						out.write(inflate(data));
					}
				}
				finally {
					out.close();
				}
			}
		}
		finally {
			reader.close();
		}
	}

	private static byte[] inflate(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(32768);
		byte[] buffer = new byte[8192];
		while (!inflater.finished()) {
			int n = inflater.inflate(buffer);
			// Stops on a stream that ends early or needs a dictionary, keeping what was already
			// produced, instead of looping on zero output.
			if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				break;
			}
			out.write(buffer, 0, n);
		}
		inflater.end();
		return out.toByteArray();
	}

	/** Index of the chapter holding offset, -1 before the first chapter */
	private int findChapter(long offset) {
		int index = -1;
		// Assumes the offsets ascend; for example, offsets {0, 1000, 5000} and offset 1200 give 1.
		for (int i = 0; i < offsets.length && offsets[i] <= offset; i++) {
			index = i;
		}
		return index;
	}

	/**
	 * Maps an offset in the book (text offset, or page for comics) to a chapter index, the offset
	 * inside that chapter and the percentage read inside it.
	 */
	public static BookPosition findPosition(String path, long offset, int pos) {
		BookDocument doc = new BookDocument();
		try {
			if (!doc.open(path)) {
				return null;
			}
		}
		catch (IOException e) {
			return null;
		}
		int index = doc.findChapter(offset);
		if (index < 0) {
			// Before the first chapter, the offset and the caller's pos pass through unchanged.
			return new BookPosition(path, -1, offset, pos);
		}
		// The last chapter ends at the text length, or at the block count for comics.
		long end = index + 1 < doc.offsets.length ? doc.offsets[index + 1]
				: (doc.catalog == BookType.BookType_Comic ? doc.blocks.size() : doc.contentLength);
		long chapterOffset = offset - doc.offsets[index];
		long chapterLength = end - doc.offsets[index];
		// For example, with offsets {0, 1000, 5000}, text length 8000 and offset 6000: chapter 2,
		// 1000 into a chapter 3000 long, 33 percent.
		int percent = chapterLength > 0 ? (int) (chapterOffset * 100 / chapterLength) : 0;
		return new BookPosition(path, index, chapterOffset, percent);
	}

	/**
	 * The reverse of findPosition: the offset in the book of a chapter index and offset inside it.
	 */
	public static BookInfo createPageLayer(BookPosition pos) {
		BookDocument doc = new BookDocument();
		try {
			if (!doc.open(pos.getPath())) {
				return null;
			}
		}
		catch (IOException e) {
			return null;
		}
		// An index of -1 from findPosition, or one past the table, gives null.
		if (pos.getIndex() < 0 || pos.getIndex() >= doc.offsets.length) {
			return null;
		}
		// For example, chapter 2 starting at 5000 plus an offset of 1000 gives 6000, which undoes
		// findPosition.
		return new BookInfo(pos.getPath(), doc.offsets[pos.getIndex()] + pos.getOffset(), pos.getPercent());
	}
}
