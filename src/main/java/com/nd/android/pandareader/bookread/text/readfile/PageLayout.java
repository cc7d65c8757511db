/*
 * Lays out and draws one block of book text read from a RandomSource. create reads a
 * CharOffsetTable, copies its text, and asks TextLayout to fill an x position per character and a
 * start index per line. drawLines walks those arrays from the current start line and draws
 * characters, embedded images, note highlights, search hits and underlines onto a Canvas until the
 * view height is reached, recording where it stopped in lineIndex and usedHeight. The other
 * methods map between character indexes, lines, x positions and file offsets, move the start line,
 * and find sentence bounds. Note bitmaps are cached in static fields shared by all instances.
 */
package com.nd.android.pandareader.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.text.textpanel.PageBitmap;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.text.textpanel.TextLayout;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.file.BookFile;
import com.nd.android.pandareaderlib.file.CharOffsetTable;
import com.nd.android.pandareaderlib.file.RandomSource;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

public final class PageLayout {
	private StringBuffer text = null;
	/**
	 * Character index where each line begins. Slots not filled by layout hold -1, so every scan
	 * over this array skips -1 entries.
	 */
	private int[] lineStarts;
	/**
	 * X position of each character of text, or a TextLayout marker such as SKIP, HIDDEN, IMAGE_TAG
	 * or IMAGE_DATA; an x that does not increase from the previous character marks the start of a
	 * new line.
	 */
	private float[] charX;
	private AppSettings settings;
	private boolean drawUnderline = false;
	/**
	 * Weakly held gray note icon shared by all instances; it is reloaded whenever the referent has
	 * been collected.
	 */
	public static WeakReference noteIconRef;
	private String bookPath;
	private String bookName;
	private int lineSpacing;
	/**
	 * Slot in lineStarts of the first line to draw.
	 */
	private int startIndex = 0;
	/**
	 * After drawLines, the slot of the first line that did not fit, 0 after an image overflow, or
	 * -1 when the whole text was drawn.
	 */
	private int lineIndex = -1;
	/**
	 * Source positions before and after the character table was read, so the text spans startPos
	 * up to endPos.
	 */
	private long startPos = 0;
	private long endPos = 0;
	private float baseY;
	private float usedHeight = 0;
	private int lineCount = 0;
	/**
	 * Line count derived from an embedded image's height; -1 until getPageCount computes it.
	 */
	private int pageLineCount = -1;
	private static Bitmap startCircle = null;
	private static Bitmap startLine = null;
	private static Bitmap endCircle = null;
	private static Bitmap endLine = null;
	/**
	 * Start indexes of up to 300 matches found by searchText; only the first searchHitCount
	 * entries are valid.
	 */
	private int[] searchHits = null;
	private int searchHitCount = 0;
	private int searchLength = 0;
	private CharOffsetTable textData = null;
	/**
	 * Note icon centres recorded while drawing, used by getNoteIdAt for hit testing.
	 */
	private ArrayList notes;
	private boolean overflowed = false;
	/**
	 * Set when the text held a complete image block; getLineCount, isLastLine, getTimeAt and
	 * getBookKey then treat the text as a single image.
	 */
	private boolean isComplete;
	private boolean layoutDone = false;
	private boolean lineWrapped = false;
	/**
	 * Hit radius for note icons: half the icon height plus 5dp, computed on the first icon drawn.
	 */
	private int hitTolerance = 0;

	/**
	 * Copies the line and x arrays element by element so the copy's layout can be changed
	 * separately, while text, textData and settings stay shared. The notes list is new but holds
	 * the same NoteMark objects.
	 */
	public PageLayout(PageLayout other) {
		overflowed = false;
		this.text = other.text;
		this.lineStarts = new int[other.lineStarts.length];
		for (int i = 0; i < other.lineStarts.length; ++i) {
			this.lineStarts[i] = other.lineStarts[i];
		}
		this.charX = new float[other.charX.length];
		for (int i = 0; i < this.charX.length; ++i) {
			this.charX[i] = other.charX[i];
		}
		this.startIndex = other.startIndex;
		this.lineIndex = other.lineIndex;
		this.startPos = other.startPos;
		this.endPos = other.endPos;
		this.textData = other.textData;
		if (other.notes != null) {
			notes = new ArrayList();
			for (int i = 0, l = other.notes.size(); i < l; i++) {
				notes.add((NoteMark) other.notes.get(i));
			}
		} else {
			notes = other.notes;
		}
		this.settings = other.settings;
		this.bookPath = other.bookPath;
		this.bookName = other.bookName;
		this.isComplete = other.isComplete;
		this.lineCount = other.lineCount;
		this.usedHeight = other.usedHeight;
		this.pageLineCount = other.pageLineCount;
		this.layoutDone = other.layoutDone;
		this.lineWrapped = other.lineWrapped;
		this.hitTolerance = other.hitTolerance;
		loadSettings();
	}

	/**
	 * Lays out the text with an estimated line array; when computeCharX returns null, the array is
	 * doubled and layout runs once more. startIndex is then moved to the first filled slot, or 0
	 * when no slot was filled.
	 */
	private PageLayout(StringBuffer text, TextLayout layout, AppSettings mSetting, String bookPath, String bookName,
			int textHeight) {
		this.text = text;
		int len = text.length();
		this.lineStarts = allocateLineStarts(false);
		charX = layout.computeCharX(text, lineStarts, textHeight);
		if (charX == null) {
			len = text.length();
			lineStarts = allocateLineStarts(true);
			charX = layout.computeCharX(text, lineStarts, textHeight);
		}
		startIndex = 0;
		while (startIndex < lineStarts.length && lineStarts[startIndex] == -1) {
			++startIndex;
		}
		if (startIndex == lineStarts.length) {
			startIndex = 0;
		}
		this.settings = mSetting;
		this.bookPath = bookPath;
		this.bookName = bookName;
		overflowed = false;
		loadSettings();
	}

	/**
	 * Measures the ASCII counterpart of the full-width comma, colon, question mark and exclamation
	 * mark; every other character, '、' included, is measured as it is.
	 */
	private static float measureChar(Paint paint, char ch) {
		char c;
		switch (ch) {
		case '，':
			c = ',';
			break;
		case '：':
			c = ':';
			break;
		case '、':
			c = '、';
			break;
		case '？':
			c = '?';
			break;
		case '！':
			c = '!';
			break;
		default:
			c = ch;
			break;
		}
		return paint.measureText("" + c);
	}

	/**
	 * Returns null when the source is null or yields no text. The position is read before and
	 * after readCharTable so startPos and endPos bracket the bytes this block was built from; the
	 * source must be a BookFile.
	 */
	public static PageLayout create(RandomSource src, TextLayout layout, AppSettings mSetting, String bookPath,
			String bookName, int textHeight) throws IOException {
		if (src == null) {
			return null;
		}
		long startPos = src.getPosition();
		CharOffsetTable table = ((BookFile) src).readCharTable();
		StringBuffer text = null;
		if (table != null && table.getText() != null) {
			text = new StringBuffer(table.getText());
		}
		if (text == null)
			return null;
		PageLayout p = new PageLayout(text, layout, mSetting, bookPath, bookName, textHeight);
		p.startPos = startPos;
		p.endPos = src.getPosition();
		p.textData = table;

		return p;
	}

	/**
	 * Updates the mark with the same note id, or appends a new one; does nothing while notes is
	 * null.
	 */
	private void setNotePosition(int noteId, int x, int y) {
		if (notes != null) {
			boolean flag = false;
			int count = notes.size();
			for (int i = 0; i < count; i++) {
				if (((NoteMark) notes.get(i)).getNoteId() == noteId) {
					((NoteMark) notes.get(i)).setPosition(x, y);
					flag = true;
					break;
				}
			}
			if (!flag) {
				NoteMark mNoteMark = new NoteMark();
				mNoteMark.setNoteId(noteId);
				mNoteMark.setPosition(x, y);
				notes.add(mNoteMark);
			}
		}
	}

	/**
	 * Highlights every stored note that overlaps the line at lineIndex. The line's file offset
	 * range runs from its first character to the character before the next line start (or the end
	 * of text); each note is narrowed to character indexes inside that range, filled with a
	 * translucent colour, and, when the note ends in this range, marked with an icon whose centre
	 * is saved for hit testing.
	 */
	private final void drawNotes(Canvas canvas, Paint paint, float lineY, float[] charX, int lineIndex, boolean recycle) {
		ArrayList items = ApplicationInit.getItems();
		if (items == null) {
			return;
		}
		int endCharIndex = this.text.length() - 1;
		// Finds the next usable line start, skipping slots that are -1 or 0; the character before
		// it ends this line.
		for (int j = lineIndex; j + 1 < this.lineStarts.length; j++) {
			if (this.lineStarts[((j + 1))] == -1 || this.lineStarts[((j + 1))] == 0) {
				continue;
			}
			endCharIndex = this.lineStarts[((j + 1))] - 1;
			break;
		}
		long startOffset = this.textData.getCharLocation(this.lineStarts[lineIndex]);
		long endOffset = this.textData.getCharLocation(endCharIndex + 1);

		// When recycle is true the canvas height serves as the right edge, matching the same
		// choice in drawLines and getTextEndX.
		int right = recycle ? canvas.getHeight() : canvas.getWidth();
		for (int i = 0; i < items.size(); i++) {
			NoteBean fbn = (NoteBean) items.get(i);
			// Skips notes lying wholly before or after this line's offsets.
			if ((fbn.getStartOffset() > endOffset || fbn.getEndOffset() < startOffset)) {
				continue;
			}
			int startIndex = 0;
			if (fbn.getStartOffset() <= startOffset) {
				startIndex = this.lineStarts[lineIndex];
			} else {
				startIndex = this.lineStarts[lineIndex];
				// Walks forward until the character's file location reaches the note's start
				// offset.
				while ((this.textData.getCharLocation(startIndex) < fbn.getStartOffset())
						&& startIndex <= this.textData.getLength()) {
					startIndex++;
				}
			}
			int endIndex = 0;
			if (fbn.getEndOffset() >= endOffset) {
				endIndex = endCharIndex;
				// The note runs past this line, so the end is pulled back over trailing HIDDEN
				// characters.
				while (endIndex >= 0 && this.charX[endIndex] == TextLayout.HIDDEN) {
					endIndex--;
				}
			} else {
				endIndex = endCharIndex;
				// Walks back while the location is beyond the note's end, then steps back one more
				// character.
				while (this.textData.getCharLocation(endIndex) > fbn.getEndOffset() && endIndex >= 0) {
					endIndex--;
				}
				endIndex--;
			}
			if (startIndex == 0) {
				startIndex = getLineFirstCharIndex(0);
			}
			// Stops handling the remaining notes once the start lies outside charX or past the
			// right edge.
			if (startIndex >= charX.length || charX[startIndex] > right) {
				break;
			}
			// A note whose start and end offsets are equal highlights one character; any other
			// reversed range ends the loop.
			if (startIndex > endIndex) {
				if (fbn.getStartOffset() == fbn.getEndOffset()) {
					endIndex = startIndex;
				} else {
					break;
				}
			}
			Paint p = new Paint();
			p.setColor(ApplicationInit.getNoteColors()[fbn.getColorIndex()]);
			p.setAlpha(150);
			// The highlight ends at the end character's right side; its width is measured as
			// drawn, including the substitution rule below.
			float bgRight = paint.measureText("" + text.charAt(endIndex));
			int endLineIndex = findLineIndex(endIndex);
			if (endLineIndex != -1) {
				// Scales the x of the end line's first character by 100 through BigDecimal from
				// its decimal string; when the integer result is odd the character is measured
				// with measureChar, matching the substitution drawLines applies under the same
				// test.
				float leftChar = new BigDecimal(Float.toString(this.charX[this.lineStarts[endLineIndex]])).multiply(
						new BigDecimal(100)).floatValue();
				if (this.lineStarts[endLineIndex] != -1 && ((int) leftChar) % 2 == 1) {
					bgRight = measureChar(paint, text.charAt(endIndex));
				}
			}
			bgRight += this.charX[endIndex];
			int rightInset = 0;
			int leftInset = 0;
			// Indent mode 1 also subtracts the left and right insets of the page box from the
			// usable width.
			if (settings.getIndentMode() == 1) {
				Rect rect = PageCurlUtils.getBoxRect();
				rightInset = rect.right;
				leftInset = rect.left;
			}
			if (bgRight > right - TextDraw.bottomInset - rightInset - leftInset) {
				bgRight = right - TextDraw.bottomInset - rightInset - leftInset;

			}
			canvas.drawRect(this.charX[startIndex], lineY - paint.getTextSize(), bgRight,
					lineY + ReaderUtils.dpToPixels(5.0F), p);
			if (fbn.getEndOffset() <= endOffset) {
				Bitmap bitmap;
				boolean recycleBitmap;
				// Notes without text use the shared gray icon, which is not recycled; notes with
				// text load a colour icon each time and recycle it after drawing.
				if (fbn.getContent() == null || fbn.getContent().trim().equals("")) {
					if (noteIconRef != null && noteIconRef.get() != null) {
						bitmap = (Bitmap) noteIconRef.get();
					} else {
						bitmap = ApplicationInit.loadNoteBitmap(R.drawable.note_gray);
						noteIconRef = new WeakReference(bitmap);
					}
					recycleBitmap = false;
				} else {
					bitmap = ApplicationInit.loadNoteBitmap(ApplicationInit.getNoteDrawables()[fbn.getColorIndex()]);
					recycleBitmap = true;
				}

				if (bitmap == null)
					continue;
				if (hitTolerance == 0) {
					hitTolerance = bitmap.getHeight() / 2 + ReaderUtils.dpToPixels(5.0F);
				}
				float leftx = paint.measureText("" + text.charAt(endIndex));
				int lineIndex2 = findLineIndex(endIndex);
				if (lineIndex2 != -1) {
					float leftChar = new BigDecimal(Float.toString(this.charX[this.lineStarts[lineIndex2]])).multiply(
							new BigDecimal(100)).floatValue();
					if (this.lineStarts[lineIndex2] != -1 && ((int) leftChar) % 2 == 1) {
						leftx = measureChar(paint, text.charAt(endIndex));
					}
				}
				// Centres the icon horizontally on the right side of the note's last character.
				leftx = leftx + this.charX[endIndex] - bitmap.getWidth() / 2;
				float topy = lineY - bitmap.getHeight() / 2;
				// Keeps the icon at least one pixel inside the right inset.
				if (bitmap.getWidth() + leftx >= right - rightInset - 1) {
					leftx = right - rightInset - 1 - bitmap.getWidth();
				}
				canvas.drawBitmap(bitmap, leftx, topy, paint);
				// Stores the icon centre so getNoteIdAt can match taps against it.
				setNotePosition(fbn.getId(), (int) leftx + bitmap.getWidth() / 2, (int) topy + bitmap.getHeight() / 2);
				if (recycleBitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Loads the selection circle bitmaps once and rebuilds the two line bitmaps, scaled vertically
	 * to text size plus 5dp, when they are missing, recycled or of another height than the test
	 * expects; startLine is rebuilt when its height differs from textSize minus startCircle's
	 * height plus 6, endLine when it differs from textSize.
	 */
	public static void loadNoteBitmaps(Paint mPaint) {
		if (startCircle == null || startCircle.isRecycled()) {
			startCircle = ApplicationInit.loadNoteBitmap(R.drawable.noting_start_circle);
		}
		if (endCircle == null || endCircle.isRecycled()) {
			endCircle = ApplicationInit.loadNoteBitmap(R.drawable.noting_end_circle);
		}
		if (startLine == null || startLine.isRecycled() || startLine.getHeight() != mPaint.getTextSize()
				- startCircle.getHeight() + 6) {
			if (startLine != null && !startLine.isRecycled()) {
				startLine.recycle();
			}
			Bitmap temp = ApplicationInit.loadNoteBitmap(R.drawable.noting_start_line);
			Matrix m = new Matrix();
			m.postScale((float) 1.0, (mPaint.getTextSize() + ReaderUtils.dpToPixels(5.0F)) / (float) temp.getHeight());
			Bitmap bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), m, true);
			startLine = bitmap;
		}
		if (endLine == null || endLine.isRecycled() || endLine.getHeight() != mPaint.getTextSize()) {
			if (endLine != null && !endLine.isRecycled()) {
				endLine.recycle();
			}
			Bitmap temp = ApplicationInit.loadNoteBitmap(R.drawable.noting_end_line);
			Matrix m = new Matrix();
			m.postScale((float) 1.0, (mPaint.getTextSize() + ReaderUtils.dpToPixels(5.0F)) / (float) temp.getHeight());
			Bitmap bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), m, true);
			endLine = bitmap;
		}
	}

	/**
	 * Returns inclusive start and end indexes of the sentence around index. For example, for
	 * "Hello. World. Again." and index 8, the last ". " before index 8 is at 5, giving start 7,
	 * and the next one at 12 gives end 13, so the bounds cover "World. ". With hyphenatePageBottom
	 * set, commas and line breaks also end a sentence.
	 */
	public static int[] findSentenceBounds(int index, final StringBuffer text, boolean hyphenatePageBottom) {
		int[] bounds = new int[2];
		int k;
		int l;
		int i;
		// Finds the first character that is not a byte order mark, ASCII space or ideographic
		// space.
		for (i = 0; i < text.length(); ++i) {
			if (text.charAt(i) != '\uFEFF' && text.charAt(i) != ' ' && text.charAt(i) != '　') {
				break;
			}
		}
		// Texts of 14 characters or fewer are taken whole, starting at the first non-blank
		// character.
		if (text.length() <= 10 + 4) {
			bounds[1] = text.length() - 1;
			bounds[0] = i;
			if (bounds[0] == -1) {
				bounds[0] = 0;
			}
		} else {

			bounds[0] = i;
			String[] endOfSentenceList;
			if (!hyphenatePageBottom)
				endOfSentenceList = new String[] { ". ",
						"。", "。\"", "。”",
						"!", "!\"", "!”",
						"！", "！\"", "！”",
						"?", "?\"", "?”",
						"？", "？”", "？\"",
						";", "；", "..." };
			else
				endOfSentenceList = new String[] { ", ", "，", "， ", "\n", "\r",
						". ", "。", "。\"", "。”",
						"!", "!\"", "!”",
						"！", "！\"", "！”",
						"?", "?\"", "?”",
						"？", "？”", "？\"",
						";", "；", "..." };
			int j = 0;
			// For each terminator found before index whose end does not fall before the current
			// start, the start moves to just after that terminator.
			if (index > 1) {

				for (i = 0; i < endOfSentenceList.length; ++i) {

					l = text.lastIndexOf(endOfSentenceList[i], index - 1);
					if (l == -1 || l + endOfSentenceList[i].length() < bounds[0]) {
						continue;
					}
					bounds[0] = l + endOfSentenceList[i].length();
				}
			}
			bounds[1] = text.length() - 1;
			// For each terminator found at or after index and not beyond the current end, the end
			// moves to that terminator's last character.
			for (i = j; i < endOfSentenceList.length; ++i) {
				k = text.indexOf(endOfSentenceList[i], index);
				if (k == -1 || k > bounds[1]) {
					continue;
				}
				bounds[1] = k + endOfSentenceList[i].length() - 1;
			}
		}
		// Trims line breaks from the end of the range.
		while (bounds[1] > 0 && (text.charAt(bounds[1]) == '\r' || text.charAt(bounds[1]) == '\n')) {
			--bounds[1];
		}
		return bounds;
	}

	/**
	 * @param force
	 *            分配更多的行的空间
	 */
	private int[] allocateLineStarts(boolean force) {
		// Estimates the line count as text length / 3 + 5 for fonts above 30, else length / 5,
		// plus length / 4 when 80 minus both margins exceeds 30, plus 2, capped at the text
		// length. For 1000 characters, font 20 and margins of 10 each: 200 + 250 + 2 = 452. A
		// forced call doubles the current size. The field is replaced and every slot set to -1.
		int numLines;
		if ((lineStarts != null) && (force)) {
			numLines = 2 * lineStarts.length;
		} else {
			if (AppSettings.getInstance().getFontSize() > 30) {
				numLines = text.length() / 3 + 5;
			} else {
				numLines = text.length() / 5;
			}
			if (80 - (AppSettings.getInstance().getLeftMargin() + AppSettings.getInstance().getRightMargin()) > 30) {
				numLines += text.length() / 4;
			}
			numLines += 2;
			if (numLines > text.length()) {
				numLines = text.length();

			}
		}
		lineStarts = new int[numLines];
		for (int i = 0; i < numLines; ++i) {
			lineStarts[i] = -1;
		}
		return lineStarts;
	}

	public static Bitmap getStartCircle() {
		return startCircle;
	}

	/**
	 * 返回实际的CharX数组索引为传递线第一个角色
	 * 
	 */
	private int getLineFirstCharIndex(int lineIndex) {
		// For the first filled line, scans forward while x keeps increasing and returns the first
		// character lying beyond TextDraw.bottomOffset, or one at that offset followed by such a
		// character; other lines, or a scan that reaches a line break, fall back to the stored
		// start, and a -1 slot gives 0.
		if (lineStarts[lineIndex] == -1)
			return 0;
		int firstlineIndex = 0;
		for (int i = 0; i < lineStarts.length; i++) {
			if (lineStarts[i] != -1) {
				firstlineIndex = i;
				break;
			}
		}
		if (lineIndex == firstlineIndex) {
			int index = lineStarts[lineIndex];
			while (index < this.text.length() && index < this.charX.length && index + 1 < this.charX.length) {
				if (this.charX[index] > this.charX[(index + 1)]) {
					break;
				}
				if ((this.charX[index] < TextDraw.bottomOffset + 0.0001 && index + 1 < this.text.length() && this.charX[(index + 1)] > TextDraw.bottomOffset + 1)
						|| this.charX[index] > TextDraw.bottomOffset + 1) {
					return index;
				}

				index++;
			}
		}
		return lineStarts[lineIndex];
	}

	public static Bitmap getStartLine() {
		return startLine;
	}

	public static Bitmap getEndCircle() {
		return endCircle;
	}

	private final boolean isSearchHit(int index) {
		// True when index lies in the half-open range from a hit's start to start plus
		// searchLength.
		for (int i = 0; i < searchHitCount; ++i) {
			if (index < searchHits[i] || index >= searchHits[i] + searchLength) {
				continue;
			}
			return true;
		}
		return false;
	}

	private int findLineIndex(int charIndex) {
		// Returns the first filled slot whose range from its start to the next slot's start
		// contains charIndex; when the next slot is -1 or the slot is the last, the range has no
		// upper end. Returns -1 when charIndex precedes every start.
		for (int i = 0; i < lineStarts.length; ++i) {
			if (lineStarts[i] == -1) {
				continue;
			}
			if (i + 1 < lineStarts.length) {
				if (lineStarts[i + 1] == -1) {
					if (lineStarts[i] > charIndex) {
						continue;
					}
				} else if (lineStarts[i] > charIndex || lineStarts[(i + 1)] <= charIndex) {
					continue;
				}
			} else if (lineStarts[i] > charIndex) {
				continue;
			}
			return i;
		}
		return -1;
	}

	public static Bitmap getEndLine() {
		return endLine;
	}

	private void loadSettings() {
		// Underlines are drawn whenever any bookmark style is set.
		this.lineSpacing = settings.getLineSpacing();
		if (settings.getBookmarkStyle() != null)
			drawUnderline = true;
		else
			drawUnderline = false;
	}

	public final float getUsedHeight() {
		return usedHeight;
	}

	public final float getCharX(int index, float xOffset) {
		int x = findIndexAt(index, xOffset);
		return charX[x];
	}

	/**
	 * Returns the right end of the character found at index and xOffset: the next character's x
	 * within a line, the text area's right edge when the next character begins a new line, or the
	 * character's own x plus pageX when it is the last character or the next one is HIDDEN.
	 */
	public final float getTextEndX(Canvas canvas, int index, float xOffset, int pageX, boolean recycle) {
		float result;
		int t = findIndexAt(index, xOffset);
		if (t + 1 >= charX.length) {
			result = charX[t] + pageX;
		} else if (charX[(t + 1)] != TextLayout.HIDDEN) {
			if (charX[t] > charX[(t + 1)]) {
				int padding = PageBitmap.getPadding();
				int right = recycle ? canvas.getHeight() : canvas.getWidth();
				int rightInset = right - padding;
				if (settings.getIndentMode() == 1) {
					Rect rect = PageCurlUtils.getBoxRect();
					int leftInset = rect.left;
					rightInset -= leftInset + rect.right;
				}
				result = rightInset - TextDraw.bottomInset;
			} else {
				result = charX[t + 1];
			}
		} else {
			result = charX[t] + pageX;
		}
		return result;
	}

	/**
	 * The bottom margin is added only when the whole text fitted, that is when drawLines left
	 * lineIndex at -1.
	 */
	public final float drawPage(final Canvas c, final Paint paint, final float baseY, final int viewHeight, boolean recycle) {
		float y = drawLines(c, paint, baseY, false, viewHeight, recycle);
		if (lineIndex == -1) {
			y += AppSettings.getInstance().getBottomMargin();
		}
		return y;
	}

	/**
	 * Draws from the start line downward and returns the baseline after the last drawn line. It
	 * stops early when the next baseline reaches viewHeight, or when an image does not fit and
	 * paginating is false; lineIndex and usedHeight record where it stopped for getRemainingChars
	 * and the caller.
	 */
	public final float drawLines(final Canvas canvas, final Paint paint, float baseY, final boolean paginating,
			final int viewHeight, boolean recycle) {
		if (charX.length <= 0) {
			return baseY;
		}
		layoutDone = false;
		lineWrapped = false;
		// Note positions are rebuilt on every draw, so stale marks must not survive.
		if (notes == null) {
			notes = new ArrayList();
		} else {
			notes.clear();
		}
		int padding = PageBitmap.getPadding();
		int right = !recycle ? canvas.getWidth() : canvas.getHeight();
		int rInset = right - padding;
		if (settings.getIndentMode() == 1) {
			Rect rect = PageCurlUtils.getBoxRect();
			int leftInset = rect.left;
			rInset -= leftInset + rect.right;
		}
		if (settings.getBoldStyle() != null) {
			paint.setFakeBoldText(true);
		} else {
			paint.setFakeBoldText(false);
		}
		if (settings.getSkewStyle() != null) {
			paint.setTextSkewX(-0.3F);
		} else {
			paint.setTextSkewX(0);
		}
		float tSize = paint.getTextSize();
		this.baseY = baseY;
		if (startIndex == -1) {
			startIndex = 0;
		}
		lineIndex = startIndex;

		boolean lineStart = true;
		int firstLineIndex = this.lineStarts[startIndex];
		// An empty start slot moves to the next filled slot; when none exists nothing is drawn and
		// baseY returns unchanged.
		if (firstLineIndex == -1) {
			for (int i = startIndex + 1; i < lineStarts.length && firstLineIndex == -1; i++) {
				firstLineIndex = this.lineStarts[i];
				lineIndex = i;
			}
			if (firstLineIndex == -1) {
				return baseY;
			}
		}
		for (int i = firstLineIndex; i < text.length(); i++) {
			// SKIP characters take no part in layout or drawing.
			if (this.charX[i] == TextLayout.SKIP) {
				continue;
			}
			if (this.charX[i] < TextLayout.HIDDEN) {
				// At the first character and at each x that does not increase, the line about to
				// begin gets its notes and underline. Its baseline is baseY for the first line,
				// otherwise one line below, since baseY is advanced only further down the loop.
				if (lineStart || charX[i] <= charX[(i - 1)]) {
					float curLineY = 0f;
					if (lineStart) {
						curLineY = baseY;
					} else {
						curLineY = (baseY + tSize) + lineSpacing;
					}
					if (curLineY < viewHeight) {
						int curLineIndex = getPageAt(i);
						lineStart = false;
						drawNotes(canvas, paint, curLineY, charX, curLineIndex, recycle);
						if (drawUnderline) {
							float endX = rInset - TextDraw.bottomInset;
							// On the last line the underline ends one text size past the last
							// visible character, clamped to the right edge.
							if (curLineIndex == getLineCount() - 1) {
								int endIndex = charX.length - 1;
								while (endIndex >= i && charX[endIndex] > TextLayout.HIDDEN - 0.1) {
									endIndex--;
								}
								endX = charX[endIndex] + tSize;
								if (endX > rInset - TextDraw.bottomInset) {
									endX = rInset - TextDraw.bottomInset;
								}
							}
							canvas.drawLine(charX[getLineFirstCharIndex(curLineIndex)], curLineY + ReaderUtils.dpToPixels(3.0F),
									endX, curLineY + ReaderUtils.dpToPixels(3.0F), paint);
						}
					}
				}
			}
			// HIDDEN characters can start line decoration above but are never drawn.
			if (this.charX[i] == TextLayout.HIDDEN) {
				continue;
			}
			char drawChar = text.charAt(i);
			// Applies the same odd hundredths-of-x test used in drawNotes to the current line's
			// first character and, when it holds, draws TextLayout.convertChar of the character
			// instead.
			if (lineIndex < lineStarts.length && lineIndex >= 0 && lineStarts[lineIndex] < charX.length
					&& lineStarts[lineIndex] >= 0) {
				float theCharX = new BigDecimal(Float.toString(charX[lineStarts[lineIndex]])).multiply(
						new BigDecimal(100)).floatValue();
				if (lineStarts[lineIndex] != -1 && ((int) theCharX) % 2 == 1) {
					drawChar = TextLayout.convertChar(text.charAt(i));
				}
			}
			// An image block is an IMAGE_TAG, IMAGE_DATA characters forming the image name, and a
			// closing IMAGE_TAG. Without the closing tag the loop simply jumps to the last data
			// character.
			if (this.charX[i] == TextLayout.IMAGE_TAG) {
				StringBuilder sb = new StringBuilder(text.length());
				int endIndex = i;
				while (endIndex + 1 < this.charX.length && this.charX[(++endIndex)] == TextLayout.IMAGE_DATA) {
					sb.append(text.charAt(endIndex));
				}
				if (this.charX[endIndex] == TextLayout.IMAGE_TAG) {
					BitmapUtils.setViewHeight(viewHeight);
					int realHeight = BitmapUtils.drawScaledBitmap(canvas, paint, sb.toString(), bookPath, bookName,
							baseY, paginating, recycle);
					baseY += realHeight;
					// When the image does not fit and this is not a pagination pass, the page is
					// marked overflowed and incomplete and drawing stops.
					if (baseY > viewHeight && !paginating) {
						overflowed = true;
						isComplete = false;
						usedHeight = baseY - this.baseY;
						lineIndex = 0;
						return baseY;
					}
					overflowed = false;
					lineIndex += endIndex - i;
					isComplete = true;
					// Converts the image height to lines: height 300 with text size 30 and spacing
					// 10 gives 1 + 300 / 40 = 8.
					this.lineCount = 1 + (int) (realHeight / (tSize + this.lineSpacing));
					i = endIndex;
					firstLineIndex = endIndex;
					continue;
				}
				i = endIndex;
			}

			// A new line begins when x does not increase and the previous character was visible;
			// the baseline moves down one line, and reaching viewHeight ends the pass with
			// lineIndex on the first undrawn line.
			if (i != firstLineIndex && charX[i] <= charX[(i - 1)] && charX[i - 1] != TextLayout.HIDDEN) {
				++this.lineIndex;
				baseY += this.lineSpacing + tSize;
				if (baseY >= viewHeight) {
					this.usedHeight = baseY - this.baseY;
					return baseY;
				}
			}
			if (drawChar != '\uFFFD' && drawChar != '\000') {
				// Search hits get a box in the current paint colour, then the colour is flipped by
				// the bit expression for the character and the same expression is applied again
				// after it.
				if ((this.searchLength != 0) && (isSearchHit(i))) {
					canvas.drawRect(charX[i] - 1, baseY - paint.getTextSize() + 4, charX[i]
							+ paint.measureText("" + this.text.charAt(i)) + 1, baseY + 4, paint);
					paint.setColor((0xFF << 24) | (~(paint.getColor() << 2) >> 2));
					canvas.drawText("" + drawChar, charX[i], baseY, paint);
					paint.setColor((0xFF << 24) | (~(paint.getColor() << 2) >> 2));
				} else {
					canvas.drawText("" + drawChar, charX[i], baseY, paint);
				}
			}
		}
		// Everything was drawn, so lineIndex becomes -1 and one more line of height is counted.
		this.lineIndex = -1;
		baseY += this.lineSpacing + tSize;
		usedHeight = baseY - this.baseY;
		return baseY;
	}

	/**
	 * Returns the line slot holding the character index, scanning from startIndex up to
	 * getLineCount. The last filled slot matches any index reaching it; an index before the start
	 * line, or one not found, gives 0.
	 */
	public final int getPageAt(int index) {
		if (index < this.lineStarts[startIndex]) {
			return 0;
		}
		for (int i = startIndex; i <= getLineCount(); ++i) {
			if (lineStarts[i] == -1) {
				continue;
			}
			int ii;
			for (ii = lineStarts.length - 1; ii >= 0; --ii) {
				if (lineStarts[ii] != -1) {
					break;
				}
			}
			if (i == ii) {
				return i;
			}
			if (index < lineStarts[i] || i + 1 >= lineStarts.length || index >= lineStarts[(i + 1)]) {
				continue;
			}
			return i;
		}
		return 0;
	}

	/**
	 * Counts lines only for texts holding an image block: the line count is the image height
	 * rounded up to whole lines plus one, so height 300 with text size 30 and spacing 10 gives 1 +
	 * 339 / 40 = 9. The result is cached, and a text without an image yields 0.
	 */
	public final int getPageCount(int tSize, String path) {
		if (this.pageLineCount == -1) {
			for (int i = 0; i < charX.length; ++i) {
				if (this.charX[i] == TextLayout.IMAGE_TAG) {
					StringBuilder sb = new StringBuilder(text.length());
					while (this.charX[(++i)] == TextLayout.IMAGE_DATA) {
						sb.append(text.charAt(i));
					}
					if (this.charX[i] == TextLayout.IMAGE_TAG) {
						isComplete = true;
						int realHeight = BitmapUtils.getBitmapHeight(sb.toString(), path, bookName);
						this.pageLineCount = 1 + (int) ((float) (realHeight + tSize + this.lineSpacing - 1)
								/ (float) (tSize + this.lineSpacing));
					}
				}
			}
		}
		if (this.pageLineCount == -1) {
			this.pageLineCount = 0;
		}
		return this.pageLineCount;
	}

	/**
	 * Maps a character index to its file location through the character table, clamping to the
	 * last character. An index equal to the table length returns the last character's location
	 * negated. A line break or NUL returns -1 unless noSplit is set; with noSplit it returns the
	 * location just after the nearest earlier character that is not one.
	 */
	public final long getCharOffset(int charIndex, boolean noSplit) {
		if (textData == null || textData.getLength() == 0) {
			return -1;
		}
		int charArea;
		if (charIndex >= textData.getLength()) {
			charArea = textData.getLength() - 1;
		} else {
			charArea = charIndex;
		}
		if (textData.getText().charAt(charArea) != '\n' && textData.getText().charAt(charArea) != '\r'
				&& textData.getText().charAt(charArea) != '\000') {

			if (charIndex == textData.getLength()) {
				return -1 * textData.getCharLocation(charArea);

			} else {
				return textData.getCharLocation(charArea);

			}
		} else if (noSplit) {
			for (int k = charArea - 1; k >= 0; k--) {
				if (k < 0) {
					k = 0;
				}
				if (textData.getText().charAt(k) != '\n' && textData.getText().charAt(k) != '\r'
						&& textData.getText().charAt(k) != '\000') {
					return textData.getCharLocation(k + 1);
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the id of the first mark whose centre is within hitTolerance of the point on both
	 * axes, using positions from the most recent draw.
	 */
	public final String getNoteIdAt(float x, float y) {
		if (notes != null) {
			String noteId = null;
			int count = notes.size();
			for (int i = 0; i < count; i++) {
				NoteMark noteMark = (NoteMark) notes.get(i);
				if (Math.abs(noteMark.getX() - x) <= hitTolerance && Math.abs(noteMark.getY() - y) <= hitTolerance) {
					noteId = String.valueOf(noteMark.getNoteId());
					return noteId;
				}
			}
		}
		return null;
	}

	/**
	 * Records up to 300 non-overlapping match starts; each search resumes after the previous match
	 * ends. With an empty string every hit is 0 and searchLength is 0, so drawLines highlights
	 * nothing.
	 */
	public final void searchText(String search) {
		int index = text.indexOf(search, 0);
		searchLength = search.length();
		searchHits = new int[300];
		searchHitCount = 0;
		for (;;) {
			if (searchHitCount >= 300) {
				break;
			}
			if (index == -1) {
				break;
			}
			searchHits[searchHitCount] = index;
			searchHitCount++;
			index = text.indexOf(search, index + search.length());
		}
	}

	/**
	 * For image texts returns the count set while drawing; otherwise counts filled slots once and
	 * caches the total in lineCount, recounting only while it is still 0.
	 */
	public final int getLineCount() {
		if (isComplete) {
			return lineCount;
		} else {
			if (lineCount == 0) {
				for (int i = 0; i < this.lineStarts.length; i++) {
					if (lineStarts[i] != -1) {
						this.lineCount++;
					}
				}
			}
		}
		return this.lineCount;

	}

	/**
	 * Returns the character at or after index whose position matches x: x falls between it and the
	 * next character, it ends a line and x is at or past it, or it is a line's leading character
	 * and x is at or before it. Because index is clamped and the last position always matches, the
	 * result lies inside charX whenever charX is non-empty.
	 */
	public final int findIndexAt(int index, float x) {
		if (charX == null || charX.length == 0) {
			return 0;
		}
		int startIndex = index;
		if (startIndex >= charX.length) {
			startIndex = charX.length - 1;
		}
		if (startIndex < 0) {
			startIndex = 0;
		}

		int theIndex = index;
		for (int pos = startIndex; pos < charX.length; pos++) {
			if ((pos + 1 > charX.length - 1)
					|| (pos == 0 && charX[pos] > TextDraw.bottomOffset && x <= charX[pos])
					|| (charX[pos] == TextDraw.bottomOffset && x <= charX[pos]) || (charX[pos] <= x && charX[pos + 1] > x)
					|| (charX[pos] <= x && charX[pos + 1] <= x && charX[pos] >= charX[pos + 1])) {
				theIndex = pos;
				break;
			}
		}

		return theIndex;

	}

	/**
	 * 设置查看位置的起始行，如果行开始是-1则不设置并返回false
	 */
	public final boolean setCurrentLine(int nLine) {
		if (nLine < 0)
			nLine = 0;
		if (nLine >= lineStarts.length)
			nLine = lineStarts.length - 1;
		boolean flag = false;
		if (lineStarts[nLine] != -1) {
			startIndex = nLine;
			flag = true;
		}
		return flag;
	}

	public final int getStartIndex() {
		return startIndex;
	}

	/**
	 * Picks the slot whose start equals index, or the slot before the first slot that is empty or
	 * starts after index. With starts {0, 10, 20, -1}, index 15 selects slot 1 and index 25 slot
	 * 2; an index before slot 0's start leaves -1, which drawLines resets to 0.
	 */
	public final void selectLineAt(int index) {
		for (int i = 0; i < lineStarts.length; ++i) {
			if (index == lineStarts[i]) {
				startIndex = i;
				break;
			}
			if (lineStarts[i] != -1 && index >= lineStarts[i]) {
				continue;
			}
			startIndex = (i - 1);
			break;
		}
	}

	public final int getCurrentLineStart() {
		return getLineStart(startIndex);
	}

	/**
	 * @param line
	 *            行index（0-基于）
	 * @return 行开始index
	 */
	public final int getLineStart(int line) {
		if (line >= 0 && line < lineStarts.length) {
			return lineStarts[line];
		}
		return 0;
	}

	/**
	 * Returns the slot reached by counting skip filled lines from startIndex, with skip capped at
	 * one less than the line count. With starts {0, 10, 20, -1}, startIndex 0 and skip 2, the
	 * result is slot 2. Landing past the array or on an empty slot falls back to slot lineCount -
	 * 1 when that is filled and not above the landing slot, else to startIndex.
	 */
	public final int advanceLines(int skip) {
		int nSkipped = 0;
		int lineCount = this.getLineCount();
		if (lineCount <= 0 || lineCount > lineStarts.length) {
			return 0;
		}
		if (skip >= lineCount) {
			skip = lineCount - 1;
		}
		int i;
		for (i = startIndex; i < lineStarts.length; ++i) {
			if (nSkipped >= skip) {
				break;
			}
			if (lineStarts[i] == -1) {
				continue;
			}
			++nSkipped;
		}
		if (i == lineStarts.length || lineStarts[i] == -1) {
			if (i < lineCount || lineStarts[(i = lineCount - 1)] == -1) {
				i = startIndex;
			}
		}
		return i;
	}

	public final void clearSearch() {
		searchHits = null;
		searchLength = 0;
		searchHitCount = 0;
	}

	public final float getLineStartX(int line) {
		// Uses the cached lineCount field, which stays 0 until getLineCount has run, so every line
		// then gives 0.
		if (line >= 0 && line < this.lineCount) {
			int index = getLineFirstCharIndex(line);
			if (index < charX.length && index >= 0) {
				return charX[index];
			}
		}
		return 0;
	}

	/**
	 * For image texts only, builds a path from the book's base image path and the text between the
	 * first character with code 30 and the first character with code 23; other texts give an empty
	 * string.
	 */
	public final String getBookKey() {
		if (!isComplete) {
			return "";
		}
		String content = text.toString();
		int index1 = 0;
		int index2 = 0;
		while (index2 < content.length() && content.charAt(index2) != 30) {
			++index2;
		}
		while (index1 < content.length() && content.charAt(index1) != 23) {
			++index1;
		}
		StringBuilder add = new StringBuilder(String.valueOf(BitmapUtils.getBasePath(bookPath, bookName)));
		add.append("/").append(content.substring(index2 + 1, index1));
		return add.toString();
	}

	/**
	 * Only the last line is answered, with the x of the last visible character; other lines give
	 * 0.
	 */
	public final float getLastLineX(int line) {
		if (line == lineCount - 1) {
			int index;
			for (index = charX.length - 1; index >= 0; --index) {
				if (charX[index] != TextLayout.HIDDEN) {
					break;
				}
			}
			if (index >= 0) {
				return charX[index];
			}
		}
		return 0;
	}

	public final long getStartPos() {
		return startPos;
	}

	public final StringBuffer getText() {
		return text;
	}

	/**
	 * Every line counts as the last one for an image text.
	 */
	public final boolean isLastLine(int line) {
		return line == lineCount - 1 || isComplete;

	}

	public final long getEndPos() {
		return endPos;
	}

	/**
	 * Returns the file location of a line's first character, or of the text's first character for
	 * an image text; slots outside the array give 0.
	 */
	public final long getTimeAt(int pos) {
		if (isComplete && textData.getLength() > 0) {
			return textData.getCharLocation(0);
		}
		if (pos < 0 || pos >= lineStarts.length) {
			return 0;
		}
		return textData.getCharLocation(lineStarts[pos]);
	}

	public final int getLineIndex() {
		return lineIndex;
	}

	/**
	 * Counts characters from pos up to where the last draw stopped: the start of the first undrawn
	 * line, or the end of the text when everything fitted. A pos before the current start line is
	 * logged and gives 0, except when startIndex is 0.
	 */
	public final int getRemainingChars(int pos) {
		if (startIndex != 0 && pos < lineStarts[startIndex]) {
			LogUtils.error();
			return 0;
		}
		if (lineIndex == -1) {
			return text.length() - pos;
		}
		return lineStarts[lineIndex] - pos;
	}

	public final String getLineText(int i) {
		// The result runs from the line's start to the end of the whole text, not just to the end
		// of that line.
		if (lineStarts[i] == -1) {
			return "";
		}
		return text.substring(lineStarts[i], text.length());
	}

	public final boolean isComplete() {
		return isComplete;
	}

	/**
	 * Returns the x of the first non-HIDDEN character at or after j, or -1 when j is negative or
	 * none is found.
	 */
	public final float getNextCharX(int j) {
		float x = -1;
		while (true) {
			if (j < 0) {
				break;
			} else if (j >= charX.length) {
				break;
			} else if (charX[j] != TextLayout.HIDDEN) {
				x = charX[j];
				break;
			}
			j++;
		}
		return x;
	}

	public final boolean isOverflowed() {
		return overflowed;
	}

	public final int[] findSentenceBoundsAt(int i) {
		return findSentenceBounds(i, text, false);
	}

	/**
	 * Returns 2 unless layout mode is 1. Otherwise checks only the first filled line: when every
	 * character from its start to the end of the text is a space, tab, NUL or line break, the
	 * result is -1, else 0.
	 */
	public final int getLeadingIndentMode() {
		if (settings.getLayoutMode() != 1) {
			return 2;
		}
		boolean blankLine = false;
		if (lineStarts.length > 0) {
			for (int i = 0; i < lineStarts.length; ++i) {
				if (lineStarts[i] < 0) {
					continue;
				}
				boolean onlyBlanks = true;
				for (int j = lineStarts[i]; j < text.length(); ++j) {
					if (text.charAt(j) == '　' || text.charAt(j) == '\t'
							|| text.charAt(j) == ' ' || text.charAt(j) == '\000'
							|| text.charAt(j) == '\r' || text.charAt(j) == '\n') {
						continue;
					}
					onlyBlanks = false;
					break;
				}
				if (!onlyBlanks) {
					break;
				}
				blankLine = true;
				break;
			}
		}
		return blankLine ? -1 : 0;
	}

	/**
	 * Mirrors getLeadingIndentMode but checks the last filled line, returning 1 when the text from
	 * its start to the end is blank and 0 otherwise.
	 */
	public final int getTrailingIndentMode() {
		if (settings.getLayoutMode() != 1) {
			return 2;
		}
		boolean blankLine = false;
		if (lineStarts.length > 0) {
			for (int i = lineStarts.length - 1; i >= 0; --i) {
				if (lineStarts[i] < 0) {
					continue;
				}
				boolean onlyBlanks = true;
				for (int j = lineStarts[i]; j < text.length(); ++j) {
					if (text.charAt(j) == '　' || text.charAt(j) == '\t'
							|| text.charAt(j) == ' ' || text.charAt(j) == '\000'
							|| text.charAt(j) == '\r' || text.charAt(j) == '\n') {
						continue;
					}
					onlyBlanks = false;
					break;
				}
				if (!onlyBlanks) {
					break;
				}
				blankLine = true;
				break;
			}
		}
		return blankLine ? 1 : 0;
	}
}
