package com.nd.android.pandareader.bookread.text.textpanel;

import android.graphics.Paint;
import android.graphics.Rect;

import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.setting.AppSettings;

import java.util.HashMap;

/**
 * Breaks a paragraph of book text into lines for a page width and a Paint. The result is one x
 * per character, measured from the left text margin (TextDraw.bottomOffset); a line starts where
 * x does not grow. Characters that are not drawn get a marker value at or above HIDDEN instead of
 * an x, and the first character index of every line goes into the caller's line-start array.
 * <p>
 * An image sits in the text as IMAGE_MARK, its path, IMAGE_MARK: the two marks get IMAGE_TAG and
 * the path IMAGE_DATA. A line whose full-width punctuation was drawn in its narrow ASCII form to
 * fit (see convertChar) is told apart by its first x: that x in hundredths of a pixel is odd,
 * and even on every other line.
 */
public final class TextLayout {

	/** A character laid out but not drawn: line feeds, controls, collapsed blanks. */
	public static final float HIDDEN = 65535.0F;

	/** A character left out completely: a blank paragraph merged into the blank one beside it. */
	public static final float SKIP = 65536.0F;

	/** The mark before and after an image path. */
	public static final float IMAGE_TAG = 65537.0F;

	/** A character of an image path. */
	public static final float IMAGE_DATA = 65538.0F;

	private static final char IMAGE_MARK = '\u0001';

	/** Indent of a paragraph's first line, in widths of a CJK character. */
	private static final int INDENT_CHARS = 2;

	/** Widths measured so far, for the text size they were measured at. */
	private static HashMap widthCache = new HashMap();

	private static float cachedTextSize = -1F;

	private final Paint paint;

	private final int width;

	private final int spacing;

	private float cjkWidth;

	public TextLayout(Paint paint, int width, int spacing) {
		this.paint = paint;
		this.width = width;
		this.spacing = spacing;
		prepare();
	}

	/**
	 * Forgets every measured width, for a new text size, typeface or spacing.
	 */
	public static synchronized void resetCache() {
		widthCache.clear();
		cachedTextSize = -1F;
	}

	/**
	 * The narrow ASCII form of full-width comma, colon, question and exclamation mark; any other
	 * character is returned as it is.
	 */
	public static char convertChar(char ch) {
		switch (ch) {
		case '，':
			return ',';
		case '：':
			return ':';
		case '？':
			return '?';
		case '！':
			return '!';
		default:
			return ch;
		}
	}

	/**
	 * Measures the reference width of a CJK character for the paint's current size; the width
	 * cache is dropped when the text size changed since it was filled.
	 */
	public final void prepare() {
		synchronized (TextLayout.class) {
			if (cachedTextSize != paint.getTextSize()) {
				widthCache.clear();
				cachedTextSize = paint.getTextSize();
			}
		}
		cjkWidth = measure('中');
	}

	private float measure(char ch) {
		Character key = Character.valueOf(ch);
		synchronized (TextLayout.class) {
			Float w = (Float) widthCache.get(key);
			if (w != null) {
				return w.floatValue();
			}
		}
		float w = paint.measureText(String.valueOf(ch));
		synchronized (TextLayout.class) {
			widthCache.put(key, Float.valueOf(w));
		}
		return w;
	}

	private static boolean isBlank(char ch) {
		return ch == ' ' || ch == '\t' || ch == '　' || ch == '\uFEFF';
	}

	private static boolean isHidden(char ch) {
		return ch == '\r' || ch == '\n' || ch == '\000' || ch == '\uFFFD' || ch == '\uFEFF';
	}

	/** Punctuation that must not start a line. */
	private static boolean isClosing(char ch) {
		return "，。、；：？！）》」』”’】〕…—,.;:?!)]}>".indexOf(ch) >= 0;
	}

	private static boolean isLatin(char ch) {
		return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '\''
				|| ch == '-';
	}

	/**
	 * Lays out text and fills lineStarts with the first character index of each line, the rest
	 * left -1. neighbourMode is the blank-line mode of the paragraph beside this one (1: the one
	 * before ends blank, -1: the one after starts blank): in layout mode 1 a blank paragraph next to
	 * a blank one is skipped whole. Returns null when lineStarts has too few slots.
	 */
	public final float[] computeCharX(StringBuffer text, int[] lineStarts, int neighbourMode) {
		int len = text.length();
		float[] charX = new float[len];
		for (int i = 0; i < lineStarts.length; i++) {
			lineStarts[i] = -1;
		}
		if (len == 0) {
			return charX;
		}
		AppSettings settings = AppSettings.getInstance();
		boolean compact = settings.getLayoutMode() == 1;
		boolean blank = true;
		for (int i = 0; i < len && blank; i++) {
			char ch = text.charAt(i);
			blank = isBlank(ch) || isHidden(ch);
		}
		if (compact && blank && (neighbourMode == 1 || neighbourMode == -1)) {
			for (int i = 0; i < len; i++) {
				charX[i] = SKIP;
			}
			return charX;
		}

		float left = TextDraw.bottomOffset;
		float right = width - TextDraw.bottomInset;
		if (settings.getIndentMode() == 1) {
			Rect box = PageCurlUtils.getBoxRect();
			right -= box.left + box.right;
		}

		int line = 0;
		int lineStart = -1;
		boolean converted = false;
		float x = left;
		int i = 0;
		// Leading blanks in layout mode 1 are hidden. With first-line indent on, the first of them
		// stays at the margin and the first visible character is indented past it.
		if (compact) {
			boolean indent = settings.isFirstLineIndent();
			boolean first = true;
			while (i < len && (isBlank(text.charAt(i)) || isHidden(text.charAt(i)))) {
				charX[i] = indent && first && isBlank(text.charAt(i)) ? left : HIDDEN;
				if (indent && first && isBlank(text.charAt(i))) {
					lineStart = i;
					first = false;
				}
				i++;
			}
			if (i < len && indent) {
				x = left + INDENT_CHARS * cjkWidth;
			}
		}

		while (i < len) {
			char ch = text.charAt(i);
			if (ch == IMAGE_MARK) {
				int end = i + 1;
				while (end < len && text.charAt(end) != IMAGE_MARK) {
					end++;
				}
				if (end < len) {
					// An image takes a line of its own.
					if (lineStart != -1) {
						if (line >= lineStarts.length) {
							return null;
						}
						lineStarts[line++] = lineStart;
					}
					charX[i] = IMAGE_TAG;
					for (int k = i + 1; k < end; k++) {
						charX[k] = IMAGE_DATA;
					}
					charX[end] = IMAGE_TAG;
					if (line >= lineStarts.length) {
						return null;
					}
					lineStarts[line++] = i;
					lineStart = -1;
					x = left;
					i = end + 1;
					continue;
				}
			}
			if (isHidden(ch)) {
				charX[i] = HIDDEN;
				i++;
				continue;
			}
			float w = measure(ch);
			if (lineStart == -1) {
				lineStart = i;
			} else if (x + w > right && i > lineStart) {
				int breakAt = findBreak(text, lineStart, i, x + w, right);
				if (breakAt > i) {
					// The closing punctuation stays on this line in its narrow form.
					charX[i] = x;
					x += measure(convertChar(ch)) + spacing;
					converted = true;
					i++;
					continue;
				}
				if (!converted) {
					justify(text, charX, lineStart, breakAt, right);
				}
				markLine(charX, lineStart, converted);
				converted = false;
				if (line >= lineStarts.length) {
					return null;
				}
				lineStarts[line++] = lineStart;
				x = left;
				if (breakAt == i && isBlank(ch)) {
					// A blank at the break stays at the end of the line it ends (at the right margin, past
					// its last character), and the new line starts after it.
					charX[i] = right;
					lineStart = -1;
					i++;
					continue;
				}
				// The characters after the break move to the start of the new line.
				lineStart = breakAt;
				for (int k = breakAt; k < i; k++) {
					if (charX[k] < HIDDEN) {
						charX[k] = x;
						x += measure(text.charAt(k)) + spacing;
					}
				}
			}
			charX[i] = x;
			x += w + spacing;
			i++;
		}
		if (lineStart != -1) {
			markLine(charX, lineStart, converted);
			if (line >= lineStarts.length) {
				return null;
			}
			lineStarts[line] = lineStart;
		}
		return charX;
	}

	/**
	 * Where the line from lineStart breaks before character end, which does not fit. A closing
	 * punctuation mark that fits in narrow form gives end + 1 (keep it on the line); otherwise a
	 * closing mark takes the character before it along, and a Latin word is not split unless it
	 * fills the whole line.
	 */
	private int findBreak(StringBuffer text, int lineStart, int end, float endX, float right) {
		char ch = text.charAt(end);
		if (isClosing(ch)) {
			if (endX - measure(ch) + measure(convertChar(ch)) <= right) {
				return end + 1;
			}
			if (end - 1 > lineStart) {
				return end - 1;
			}
			return end;
		}
		if (isLatin(ch) && isLatin(text.charAt(end - 1))) {
			int k = end - 1;
			while (k > lineStart && isLatin(text.charAt(k - 1))) {
				k--;
			}
			if (k > lineStart) {
				return k;
			}
		}
		return end;
	}

	/**
	 * Spreads the space left at the end of a wrapped line over the gaps between its characters, so
	 * the line ends at the right margin.
	 */
	private void justify(StringBuffer text, float[] charX, int lineStart, int lineEnd, float right) {
		int last = lineEnd - 1;
		while (last > lineStart && charX[last] >= HIDDEN) {
			last--;
		}
		int gaps = 0;
		for (int k = lineStart + 1; k <= last; k++) {
			if (charX[k] < HIDDEN) {
				gaps++;
			}
		}
		if (gaps == 0) {
			return;
		}
		float free = right - (charX[last] + measure(text.charAt(last)));
		if (free <= 0) {
			return;
		}
		float step = free / gaps;
		int n = 0;
		for (int k = lineStart + 1; k <= last; k++) {
			if (charX[k] < HIDDEN) {
				n++;
				charX[k] += step * n;
			}
		}
	}

	/**
	 * Rounds the x of a line's first character to hundredths, odd for a line with narrowed
	 * punctuation and even for any other.
	 */
	private static void markLine(float[] charX, int lineStart, boolean converted) {
		int k = lineStart;
		if (charX[k] >= HIDDEN) {
			return;
		}
		int hundredths = Math.round(charX[k] * 100);
		if (converted) {
			hundredths |= 1;
		} else {
			hundredths &= ~1;
		}
		charX[k] = hundredths / 100F;
	}
}
