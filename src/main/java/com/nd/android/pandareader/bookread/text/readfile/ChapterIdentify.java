/*
 * Builds the chapter list of a plain text file. onCreate reads the path and charset code from the
 * intent, shows loading status 2 and scans the whole file on a background thread. The results are
 * posted through a Handler to the UI thread, which fills the list or shows status 1 when none were
 * found. Titles and byte offsets are kept in two parallel lists indexed by list position, and a
 * tap returns the matching offset.
 */
package com.nd.android.pandareader.bookread.text.readfile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The contents of a plain text book: the file ("absolutePath", read in the charset "code": 1 GBK,
 * 2 UTF-16LE, 3 UTF-8, 4 UTF-16BE, 5 Big5) is scanned for chapter heading lines, which are listed;
 * picking one returns result 45 with the heading's byte offset as "location".
 */
public class ChapterIdentify extends ContentActivity {

	/**
	 * Matches a numbered Chinese heading, "chapter" in three casings followed by digits or Roman
	 * numerals, or a few fixed heading words. The whole trimmed line must match.
	 */
	private static final Pattern HEADING = Pattern.compile(
			"^(第[0-9０-９零一二三四五六七八九十百千万两〇]+[章节回卷集部篇].*|(chapter|CHAPTER|Chapter)\\s*[0-9IVXLC]+.*|序章.*|楔子.*|尾声.*|后记.*)$");

	/**
	 * A line that matches but is longer than this counts as body text.
	 */
	private static final int MAX_HEADING_LENGTH = 40;

	private final ArrayList titles = new ArrayList();

	private final ArrayList offsets = new ArrayList();

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String path = getIntent().getStringExtra("absolutePath");
		final String charset = charsetOf(getIntent().getIntExtra("code", 1));
		setStatus(2);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList foundTitles = new ArrayList();
				final ArrayList foundOffsets = new ArrayList();
				try {
					scan(path, charset, foundTitles, foundOffsets);
				} catch (IOException e) {
					LogUtils.error(e);
				}
				// Headings are gathered in the thread's own lists and handed over in one post, so
				// the member lists are touched only on the UI thread. After an IOException,
				// whatever was found before it is still posted.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showChapters(foundTitles, foundOffsets);
					}
				});
			}
		}).start();
	}

	private void showChapters(ArrayList foundTitles, ArrayList foundOffsets) {
		titles.addAll(foundTitles);
		offsets.addAll(foundOffsets);
		// With no headings no adapter is set, and only the empty status shows.
		if (titles.isEmpty()) {
			setStatus(1);
			return;
		}
		contentList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, titles));
		setStatus(0);
	}

	@Override
	protected void onListItemClick(AdapterView parent, View view, int position, long id) {
		// Positions outside the offsets list are ignored.
		if (position < 0 || position >= offsets.size()) {
			return;
		}
		Intent data = new Intent();
		// scan stores offsets as Long, so this cast matches what was added.
		data.putExtra("location", ((Long) offsets.get(position)).longValue());
		data.putExtra("sectOffset", 0);
		data.putExtra("actualOffset", 0);
		setResult(45, data);
		finish();
	}

	/**
	 * Code 1, any unknown code and a missing extra (the default is 1) all give GBK.
	 */
	private static String charsetOf(int code) {
		switch (code) {
		case 2:
			return "UTF-16LE";
		case 3:
			return "UTF-8";
		case 4:
			return "UTF-16BE";
		case 5:
			return "Big5";
		default:
			return "GBK";
		}
	}

	/**
	 * Splits the file into lines at the charset's line feed and keeps the lines that look like a
	 * chapter heading, with the byte offset where each starts.
	 */
	private static void scan(String path, String charset, ArrayList foundTitles, ArrayList foundOffsets)
			throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				// A read that ends early stops the loop, and the unread tail stays zero bytes.
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		boolean wide = charset.startsWith("UTF-16");
		boolean bigEndian = "UTF-16BE".equals(charset);
		int unit = wide ? 2 : 1;
		int start = 0;
		// A byte order mark is not part of the first line.
		if (wide && data.length >= 2 && ((data[0] & 0xFF) == 0xFF || (data[0] & 0xFF) == 0xFE)) {
			start = 2;
		} else if (!wide && data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB
				&& (data[2] & 0xFF) == 0xBF) {
			start = 3;
		}
		int lineStart = start;
		// Steps one code unit at a time, 1 byte or 2. For UTF-16 a line feed is byte 0x0A paired
		// with 0 in the order of the endianness. In UTF-16LE, "A\n" is 41 00 0A 00, and the feed
		// is found at i=2.
		for (int i = start; i + unit <= data.length; i += unit) {
			boolean lineFeed = wide ? (bigEndian ? data[i] == 0 && data[i + 1] == '\n'
					: data[i] == '\n' && data[i + 1] == 0) : data[i] == '\n';
			// last is true on the final unit, so a file without a trailing line feed still yields
			// its last line. For example, with length 10 and unit 2, i=8 gives 8+4>10.
			boolean last = i + 2 * unit > data.length;
			if (lineFeed || last) {
				// The line feed is left out of the line, but a final unit that is not a feed is
				// kept.
				int end = lineFeed ? i : i + unit;
				String line = new String(data, lineStart, end - lineStart, charset).trim();
				// Full-width spaces are not removed by trim.
				line = line.replace('\u3000', ' ').trim();
				if (line.length() > 0 && line.length() <= MAX_HEADING_LENGTH && HEADING.matcher(line).matches()) {
					foundTitles.add(line);
					// The offset counts bytes from the start of the file, including any byte order
					// mark.
					foundOffsets.add(Long.valueOf(lineStart));
				}
				// The next line begins right after the feed unit.
				lineStart = i + unit;
			}
		}
	}
}
