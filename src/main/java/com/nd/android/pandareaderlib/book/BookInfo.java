/*
 * Reads a text or HTML book through one SourceFile whose file pointer is the reading position all
 * methods share. readLine moves it forward a paragraph and records the paragraph's first byte as
 * the anchor. paragraphStart scans backward with the same end rule, so seek and previousParagraph
 * land where readLine would start. getText, countLines and getCharIndex put the pointer back after
 * moving it. Every offset is a byte offset in the file, any byte order mark included.
 */
package com.nd.android.pandareaderlib.book;

import com.nd.android.pandareaderlib.file.BaseFileReader;
import com.nd.android.pandareaderlib.file.BookFile;
import com.nd.android.pandareaderlib.file.CharOffsetTable;
import com.nd.android.pandareaderlib.file.SourceFile;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A plain text book opened for reading: its charset is told by its byte order mark (GBK when it
 * has none; an HTML page without one is in the charset its head declares, UTF-8 when it declares none),
 * and it is read a paragraph (line) at a time from any byte offset.
 */
public class BookInfo extends BaseFileReader implements TextSource, ChapterTextSource, BookFile {

	// The charset codes, as CharOffsetTable numbers them.
	public static final int CHARSET_GBK = 1;
	public static final int CHARSET_UTF16LE = 2;
	public static final int CHARSET_UTF8 = 3;
	public static final int CHARSET_UTF16BE = 4;
	public static final int CHARSET_BIG5 = 5;

	/**
	 * Indexed by charset code, so decode relies on this order; entry 0 has no constant of its own.
	 */
	private static final String[] CHARSET_NAMES = { "GBK", "GBK", "UTF-16LE", "UTF-8", "UTF-16BE", "Big5" };

	private int charset = CHARSET_GBK;

	/** The offset of the paragraph last read. */
	private long anchor;

	public BookInfo(String name, long length) {
		super(name, length);
		try {
			file = new SourceFile(name, "r");
			// the text starts at 0, as the reader expects: a byte order mark is read as a hidden first character
			readByteOrderMark();
			file.seek(0);
		} catch (IOException e) {
			LogUtils.error(e);
		}
		// A size of zero or less is replaced by the file's length; if opening failed, file stays
		// null.
		if (file != null && size <= 0) {
			size = file.length();
		}
	}

	/**
	 * Only the first three bytes are compared. A page without a mark has its first 1024 bytes read
	 * as ISO-8859-1, one character per byte, and searched: charset=gb2312 gives GBK, big5 gives
	 * Big5, and any other name or none gives UTF-8. A plain file without a mark keeps GBK.
	 */
	private void readByteOrderMark() throws IOException {
		int b0 = file.read();
		int b1 = file.read();
		int b2 = file.read();
		if (b0 == 0xFF && b1 == 0xFE) {
			charset = CHARSET_UTF16LE;
		} else if (b0 == 0xFE && b1 == 0xFF) {
			charset = CHARSET_UTF16BE;
		} else if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
			charset = CHARSET_UTF8;
		} else if (isMarkup()) {
			byte[] head = new byte[1024];
			file.seek(0);
			java.util.regex.Matcher declared = DECLARED.matcher(new String(head, 0, Math.max(0, file.read(head)), "ISO-8859-1"));
			String name = declared.find() ? declared.group(1).toUpperCase() : "UTF-8";
			charset = name.startsWith("GB") ? CHARSET_GBK : name.startsWith("BIG5") ? CHARSET_BIG5 : CHARSET_UTF8;
		}
	}

	/** The encoding an HTML page declares: <?xml ... encoding="..."?>, <meta charset="..."> or <meta ... content="...; charset=..."> */
	private static final java.util.regex.Pattern DECLARED = java.util.regex.Pattern
			.compile("(?i)(?:encoding|charset)\\s*=\\s*[\"']?([\\w-]+)");

	private int unit() {
		return charset == CHARSET_UTF16LE || charset == CHARSET_UTF16BE ? 2 : 1;
	}

	/**
	 * A line feed fills a whole unit; in GBK, Big5 and UTF-8 the byte 0x0A never occurs inside a
	 * multi-byte character, so one byte suffices there.
	 */
	private boolean isNewline(byte[] u) {
		if (charset == CHARSET_UTF16LE) {
			return u[0] == '\n' && u[1] == 0;
		}
		if (charset == CHARSET_UTF16BE) {
			return u[0] == 0 && u[1] == '\n';
		}
		return u[0] == '\n';
	}

	/**
	 * Matched against a tag's lowercased inside without brackets: a closing p, div, h1 to h6, li,
	 * tr, title or blockquote, or br, br/ or br /. A tag with attributes, such as br class=x, does
	 * not match.
	 */
	private static final java.util.regex.Pattern BLOCK_END = java.util.regex.Pattern
			.compile("(/(p|div|h[1-6]|li|tr|title|blockquote)|br\\s*/?)");

	/** An HTML page (a CHM or EPUB page, or a web page) is read as text. */
	private boolean isMarkup() {
		String name = fileName == null ? "" : fileName.toLowerCase();
		return name.endsWith(".htm") || name.endsWith(".html") || name.endsWith(".xhtml");
	}

	/**
	 * Its tags are read as hidden characters, one for each, so that the text keeps the file's byte
	 * offsets (a tag's characters take one unit each in the file's charset, as '\0' does).
	 */
	private static String hideTags(String line) {
		// Every character from '<' through '>' becomes '\0', so a<b>c becomes a, three '\0' and c,
		// and the length is unchanged.
		StringBuilder text = new StringBuilder(line);
		boolean inTag = false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '<') {
				inTag = true;
			}
			if (inTag) {
				text.setCharAt(i, '\0');
			}
			if (ch == '>') {
				inTag = false;
			}
		}
		return text.toString();
	}

	private String decode(byte[] bytes, int len) {
		try {
			return new String(bytes, 0, len, CHARSET_NAMES[charset]);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, 0, len);
		}
	}

	@Override
	public final void seek(long pos, boolean exact) {
		if (file == null) {
			return;
		}
		try {
			// The target is clamped to 0..length; without exact, it moves back to the start of its
			// paragraph.
			long target = Math.max(0, Math.min(pos, file.length()));
			file.seek(exact ? target : paragraphStart(target));
		} catch (IOException e) {
			LogUtils.error(e);
		}
	}

	/**
	 * The offset of the paragraph that holds pos: just after the line break before it, or in an HTML page after
	 * the block end before it (readLine's rule).
	 */
	private long paragraphStart(long pos) throws IOException {
		int unit = unit();
		byte[] u = new byte[unit];
		boolean markup = isMarkup();
		StringBuilder tag = null;
		long tagEnd = 0;
		// an odd pos in a UTF-16 book lies inside a character (they start at even offsets, the mark's two bytes first)
		for (long p = pos - pos % unit - unit; p >= 0; p -= unit) {
			file.seek(p);
			file.readFully(u);
			if (isNewline(u)) {
				return p + unit;
			}
			if (markup) {
				// Scanning backward, '>' opens a tag whose characters are prepended until its '<';
				// tagEnd is just past the '>', where readLine stops.
				char ch = charOf(u);
				if (ch == '>') {
					tag = new StringBuilder();
					tagEnd = p + unit;
				} else if (ch == '<' && tag != null) {
					if (BLOCK_END.matcher(tag).matches()) {
						return tagEnd;
					}
					tag = null;
				} else if (tag != null) {
					tag.insert(0, Character.toLowerCase(ch));
				}
			}
		}
		return 0;
	}

	/** The character of a unit of markup (tags are ASCII). */
	private char charOf(byte[] u) {
		// A UTF-16 unit is judged by its low-order byte, the first byte in little-endian and the
		// second in big-endian.
		return (char) (u.length == 1 ? u[0] & 0xFF : charset == CHARSET_UTF16LE ? u[0] & 0xFF : u[1] & 0xFF);
	}

	@Override
	public final long length() {
		return file == null ? 0L : file.length();
	}

	@Override
	public final long getFileLength() {
		return length();
	}

	@Override
	public final long getSize() {
		return length();
	}

	@Override
	public final int getCharset() {
		return charset;
	}

	@Override
	public final long getAnchor() {
		return anchor;
	}

	@Override
	public final long getStartOffset() {
		return 0;
	}

	@Override
	public final long getEndOffset() {
		return length();
	}

	/** Reads the rest of the line with its line break; null at the end. */
	@Override
	public final String readLine() {
		if (file == null) {
			return null;
		}
		try {
			long from = file.getFilePointer();
			if (from >= file.length()) {
				return null;
			}
			anchor = from;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] u = new byte[unit()];
			boolean markup = isMarkup();
			StringBuilder tag = null;
			while (file.read(u, 0, u.length) == u.length) {
				// The unit is written before the checks, so the line break or a block's closing
				// '>' stays in the line.
				out.write(u, 0, u.length);
				if (isNewline(u)) {
					break;
				}
				if (markup) {
					// a page's paragraph also ends where a block of it ends (</p>, <br>, </h1>, ...)
					char ch = charOf(u);
					// Example: <p>Hi</p> followed by a line feed yields the tags p, which does not
					// match, and /p, which does. The line ends after that '>', and the next call
					// returns just the line feed.
					if (ch == '<') {
						tag = new StringBuilder();
					} else if (ch == '>' && tag != null) {
						if (BLOCK_END.matcher(tag).matches()) {
							break;
						}
						tag = null;
					} else if (tag != null) {
						tag.append(Character.toLowerCase(ch));
					}
				}
			}
			byte[] bytes = out.toByteArray();
			String line = decode(bytes, bytes.length);
			return markup ? hideTags(line) : line;
		} catch (IOException e) {
			LogUtils.error(e);
			return null;
		}
	}

	@Override
	public final boolean nextParagraph() {
		return readLine() != null;
	}

	@Override
	public final boolean previousParagraph() {
		if (file == null) {
			return false;
		}
		try {
			long pos = file.getFilePointer();
			if (pos <= 0) {
				return false;
			}
			// Steps over the line break that ends the paragraph before (if reading stands just after it),
			// then back to where that paragraph starts.
			long begin = paragraphStart(pos - unit());
			file.seek(begin);
			anchor = begin;
			return true;
		} catch (IOException e) {
			LogUtils.error(e);
			return false;
		}
	}

	@Override
	public final CharOffsetTable readCharTable() {
		// Taken before reading, so the table's offset is the line's first byte; the text keeps its
		// break.
		long from = getPosition();
		String text = readLine();
		if (text == null) {
			return null;
		}
		CharOffsetTable table = new CharOffsetTable();
		table.setCharset(charset);
		table.setOffset(from);
		table.setText(text);
		return table;
	}

	@Override
	public final String getText(long from, long to) {
		if (file == null || to <= from) {
			return "";
		}
		try {
			long keep = file.getFilePointer();
			// The range is clamped to the file and decoded raw, so tags are not hidden here as
			// they are in readLine.
			long begin = Math.max(0, from);
			int len = (int) (Math.min(to, file.length()) - begin);
			if (len <= 0) {
				return "";
			}
			byte[] bytes = new byte[len];
			file.seek(begin);
			file.readFully(bytes);
			file.seek(keep);
			return decode(bytes, len);
		} catch (IOException e) {
			LogUtils.error(e);
			return "";
		}
	}

	@Override
	public final int countLines(long from, long to) {
		long keep = getPosition();
		seek(from, true);
		int count = 0;
		// A line counts if it starts before to, even when it ends past it: ab, line feed, cd, line
		// feed with from 0 and to 4 counts 2.
		while (getPosition() < to && readLine() != null) {
			count++;
		}
		seek(keep, true);
		return count;
	}

	/** The index, in characters, of the offset within its paragraph (a plain text book is one chapter). */
	@Override
	public final int getCharIndex(int chapter, long offset) {
		try {
			// chapter is ignored. The bytes from the paragraph start to offset are decoded and
			// their Java characters counted, so a GBK paragraph holding one Chinese character then
			// c gives 1 at c's offset.
			long keep = file.getFilePointer();
			long from = paragraphStart(offset);
			file.seek(keep);
			return getText(from, offset).length();
		} catch (IOException e) {
			LogUtils.error(e);
			return 0;
		}
	}

	@Override
	public final boolean isAtLastPage() {
		return getPosition() >= length();
	}

	@Override
	public final String getPath() {
		return fileName;
	}

	@Override
	public final String getName() {
		return fileName == null ? null : new File(fileName).getName();
	}

	@Override
	public final File getFile() {
		return fileName == null ? null : new File(fileName);
	}

	@Override
	public final int getChapter() {
		return 0;
	}

	@Override
	public final void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				LogUtils.error(e);
			}
		}
	}
}
