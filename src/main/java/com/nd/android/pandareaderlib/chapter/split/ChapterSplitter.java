/*
 * Reads the file from its start one code unit at a time: one byte, or two for UTF-16. It collects
 * each line's bytes, decodes them in the chosen charset and records a ChapterEntry when the line
 * matches TITLE. The stop flags and progress are handled as the bytes go, so another thread can
 * watch or stop a split while it runs. split never clears the flags itself, so a splitter once
 * cancelled returns null until cancel(false) or setCancelled(false) is called.
 */
package com.nd.android.pandareaderlib.chapter.split;

import android.os.Handler;

import com.nd.android.pandareaderlib.file.SourceFile;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Splits a text book into chapters: each line that reads as a chapter title ("第…章", "第…节",
 * "Chapter 12" and the like) starts one. The handler gets the progress in percent as the
 * message's what while the file is read; cancel() or finish() stop the split.
 */
public final class ChapterSplitter {

	/**
	 * Matches the whole line. For example "  第十二章 归来" or "Chapter IV" matches, while a title with
	 * more than 30 characters after its number does not.
	 */
	private static final Pattern TITLE = Pattern.compile(
			"^\\s*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇].{0,30}|(chapter|CHAPTER|Chapter)\\s*[0-9IVXLC]+.{0,30})\\s*$");

	// Indexed by the charset codes as CharOffsetTable numbers them.
	private static final String[] CHARSETS = { "GBK", "GBK", "UTF-16LE", "UTF-8", "UTF-16BE", "Big5" };

	private final SourceFile file;

	private final int charset;

	private volatile Handler handler;

	private volatile boolean cancelled;

	private volatile boolean finished;

	/** @param charset the file's charset: 1 GBK, 2 UTF-16LE, 3 UTF-8, 4 UTF-16BE, 5 Big5 */
	public ChapterSplitter(SourceFile file, int charset) {
		this.file = file;
		// Codes outside 1 to 5, such as 0 or 6, fall back to GBK.
		this.charset = charset >= 1 && charset < CHARSETS.length ? charset : 1;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void cancel(boolean cancel) {
		this.cancelled = cancel;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void finish(boolean finish) {
		this.finished = finish;
	}

	/** The chapters found, in file order; null when the split was stopped or failed. */
	public ArrayList split() {
		ArrayList<ChapterEntry> chapters = new ArrayList<ChapterEntry>();
		try {
			long length = file.length();
			int unit = charset == 2 || charset == 4 ? 2 : 1;
			file.seek(0L);
			int lastPercent = -1;
			byte[] u = new byte[unit];
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			long lineStart = 0L;
			long pos = 0L;
			while (file.read(u, 0, unit) == unit) {
				// The flags are checked for each unit, so a stop takes effect at once and yields
				// null, never a partial list.
				if (cancelled || finished) {
					return null;
				}
				pos += unit;
				// A line feed is 0x0A in the byte charsets, 0A 00 in UTF-16LE and 00 0A in
				// UTF-16BE. A carriage return stays in the line; the pattern's trailing whitespace
				// and trim() absorb it.
				boolean newline = unit == 1 ? u[0] == '\n' : (charset == 2 ? u[0] == '\n' && u[1] == 0 : u[0] == 0 && u[1] == '\n');
				if (!newline) {
					line.write(u, 0, unit);
				}
				// The last line is flushed when pos reaches the length, even without a line feed.
				if (newline || pos >= length) {
					String text = decode(line.toByteArray());
					if (TITLE.matcher(text).matches()) {
						chapters.add(new ChapterEntry(text.trim(), lineStart));
					}
					line.reset();
					lineStart = pos;
					// For example, pos 512 of a 2048-byte file gives 25. Sending only when the
					// value changes keeps it to at most 101 messages.
					int percent = length > 0 ? (int) (pos * 100 / length) : 100;
					if (percent != lastPercent) {
						lastPercent = percent;
						// The volatile field is read once, so a concurrent setHandler(null) cannot
						// land between the check and the send.
						Handler h = handler;
						if (h != null) {
							h.sendEmptyMessage(percent);
						}
					}
				}
			}
		} catch (IOException e) {
			LogUtils.error(e);
			return null;
		}
		return chapters;
	}

	private String decode(byte[] bytes) {
		try {
			return new String(bytes, CHARSETS[charset]);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
