/*
 * Measures the screen once, in the constructor, as short and long sides so orientation does not
 * matter, and derives the page grid from them. getRowHeight and getNameWidth call getRowCount and
 * getColumnCount, so that work repeats on every call.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Build;

import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;

/**
 * The grid of the shelf's pages, from the screen: 3 columns, the rows that fit the long side, and
 * the width a book's name may take.
 */
final class PageMetrics {
	final BookShelfActivity activity;
	private int longSide;
	private int shortSide;

	PageMetrics(BookShelfActivity activity) {
		this.activity = activity;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		this.shortSide = Math.min(height, width);
		this.longSide = Math.max(height, width);
		// One device model, matched by its model string, has 60 px taken off the long side before
		// any of the sums below.
		if (Build.MODEL.equals("Kindle Fire")) {
			this.longSide -= 60;
		}
	}

	final int getColumnCount() {
		// Loads the settings and passes both sides and the shelf style to checkLayout on every
		// call. The count returned is 3 whatever those give.
		AppSettings.load();
		BookFileUtils.checkLayout(shortSide, longSide, AppSettings.getShelfStyle());
		return 3;
	}

	/** The rows of a page: 3 (2 under 480 px), or as many as fit on a long side of 1184 px and more. */
	final int getRowCount() {
		if (longSide >= 1184) {
			int free = longSide - StatusBarUtil.getStatusBarHeight(activity) - ReaderUtils.dpToPixels(44.0f)
					- ReaderUtils.dpToPixels(50.0f);
			// Example, if dpToPixels gives 1 px per dp: a long side of 1280 with a 25 px status
			// bar leaves 1280-25-44-50 = 1161, and 1161/130 gives 8 rows.
			return free / ReaderUtils.dpToPixels(130.0f);
		}
		return longSide < 480 ? 2 : 3;
	}

	/** The height of a row: the long side less the bars, shared by the rows. */
	final int getRowHeight() {
		// Example at 1 px per dp: with 3 rows, an 800 px long side and a 25 px status bar,
		// (800-25-44-54)/3 = 677/3 = 225 px per row.
		return (longSide - StatusBarUtil.getStatusBarHeight(activity) - ReaderUtils.dpToPixels(44.0f)
				- ReaderUtils.dpToPixels(54.0f)) / getRowCount();
	}

	/** The width of a book's name: a column less its margins. */
	final int getNameWidth() {
		// Example at 1 px per dp: a 480 px short side gives (480-20)/3 - 6 = 153 - 6 = 147 px.
		return (shortSide - ReaderUtils.dpToPixels(10.0f) * 2) / getColumnCount() - ReaderUtils.dpToPixels(6.0f);
	}
}
