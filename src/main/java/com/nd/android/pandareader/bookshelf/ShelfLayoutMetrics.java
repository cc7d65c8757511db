/*
 * Works out shelf grid sizes from the display. The constructor stores the shorter and longer
 * screen sides and sets the activity's rowCount from computeColumnCount. getColumnCount returns 3
 * after a layout check, and computeItemWidth divides the short side between those columns.
 * computeRowCount divides the height left on the long side by the activity helper's
 * computeColumnCount.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Build;

import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;

final class ShelfLayoutMetrics {
    final BookSelectActivity activity;
    private int columns;
    private int itemWidth;
    private int longSide;
    private int shortSide;

    public ShelfLayoutMetrics(BookSelectActivity activity) {
        this.itemWidth = 210;
        this.activity = activity;
        this.columns = 4;
        activity.getResources();
        // shortSide becomes the smaller of height and width and longSide the larger, so the
        // results do not depend on orientation.
        this.shortSide = activity.getResources().getDisplayMetrics().heightPixels;
        this.longSide = activity.getResources().getDisplayMetrics().widthPixels;
        this.shortSide = this.shortSide < this.longSide ? this.shortSide : this.longSide;
        this.longSide = activity.getResources().getDisplayMetrics().heightPixels;
        this.longSide = this.longSide > activity.getResources().getDisplayMetrics().widthPixels ? activity.getResources().getDisplayMetrics().heightPixels : activity.getResources().getDisplayMetrics().widthPixels;
        if (Build.MODEL.equals("Kindle Fire")) {
            // On this model 60 px of the long side is held back.
            this.longSide -= 60;
        }
        // The 130 dp width and 3 columns replace the 210 and 4 assigned earlier.
        this.itemWidth = ReaderUtils.dpToPixels(130.0f);
        this.columns = 3;
        activity.rowCount = computeColumnCount();
    }

    public final int getColumnCount() {
        int shortSide = this.shortSide;
        int longSide = this.longSide;
        AppSettings.load();
        BookFileUtils.checkLayout(shortSide, longSide, AppSettings.getShelfStyle());
        // The value is 3 whatever the layout check does.
        return 3;
    }

    public final int computeColumnCount() {
        int count;
        // For long sides of at least 1184 px, the usable height after the status bar, 44 dp and 50
        // dp is divided by 130 dp. For example, at density 2 with a 1280 px side and a 50 px bar:
        // 1280-50-88-100=1042, and 1042/260 gives 4.
        if (this.longSide >= 1184) {
            count = (this.longSide - StatusBarUtil.getStatusBarHeight(this.activity.activity)) - ReaderUtils.dpToPixels(44.0f);
            count = (count - ReaderUtils.dpToPixels(50.0f)) / ReaderUtils.dpToPixels(130.0f);
        } else {
            // Smaller screens get 2 below 480 px and 3 otherwise.
            count = this.longSide < 480 ? 2 : 3;
        }
        return count;
    }

    public final int computeItemWidth() {
        // Example at density 2 with a 720 px short side: (720-40)/3 = 226, minus 12 gives 214 px.
        return ((this.shortSide - (ReaderUtils.dpToPixels(10.0f) * 2)) / getColumnCount()) - ReaderUtils.dpToPixels(6.0f);
    }

    public final int computeRowCount() {
        // The height left after the status bar, 44 dp and 54 dp is divided by the helper's
        // computeColumnCount, not by getColumnCount.
        return (((this.longSide - StatusBarUtil.getStatusBarHeight(this.activity.activity)) - ReaderUtils.dpToPixels(44.0f)) - ReaderUtils.dpToPixels(54.0f)) / this.activity.layoutHelper.computeColumnCount();
    }
}
