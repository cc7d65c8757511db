/*
 * Keeps each shelf page's scroll position and search box in order when the pager selects a page,
 * asks to show the top, or requests a scroll. Pages are looked up through the activity's pager
 * adapter. For a BookShelfTableLayout page, the table's grandparent is the scrolling view: it
 * jumps to 300 dp on selection or show-top and glides to 230 dp on a scroll request. Each method
 * returns true only when it actually moved that view.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;
import android.widget.ScrollView;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class BookSelectScrollListener implements ShowTopListener {
    final BookSelectActivity activity;

    BookSelectScrollListener(BookSelectActivity bookSelectActivity) {
        this.activity = bookSelectActivity;
    }

    @Override
    public final boolean onPageSelected(int position) {
        // A page the activity marked as pending only uses up that mark and keeps its scroll; a set
        // pendingRefresh flag is likewise cleared once and skips the reset.
        if (position == this.activity.pendingPosition) {
            this.activity.clearPendingPosition();
        } else if (this.activity.pendingRefresh) {
            this.activity.pendingRefresh = false;
        } else {
            View layoutAt = this.activity.pagerAdapter.getLayoutAt(position);
            if (layoutAt != null) {
                // The search box sits in the page's parent, so it loses focus and the keyboard
                // before the page is reset.
                if (((View) layoutAt.getParent()).findViewById(R.id.search_text) != null) {
                    ReaderUtils.hideSoftKeyboard(((View) layoutAt.getParent()).findViewById(R.id.search_text));
                    ((View) layoutAt.getParent()).findViewById(R.id.search_text).clearFocus();
                }
                if (layoutAt instanceof BookShelfTableLayout) {
                    // It scrolls only when the view is not already at 300 dp, so true means a move
                    // really happened.
                    if (((View) layoutAt.getParent().getParent()).getScrollY() != ReaderUtils.dpToPixels(300.0f)) {
                        ((View) layoutAt.getParent().getParent()).scrollTo(0, ReaderUtils.dpToPixels(300.0f));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onShowTop() {
        View layoutAt = this.activity.pagerAdapter.getLayoutAt(this.activity.pager.getCurrentItem());
        if (layoutAt == null) {
            return false;
        }
        if (((View) layoutAt.getParent()).findViewById(R.id.search_text) != null) {
            ReaderUtils.hideSoftKeyboard(((View) layoutAt.getParent()).findViewById(R.id.search_text));
            ((View) layoutAt.getParent()).findViewById(R.id.search_text).clearFocus();
            // Unlike page selection, show-top also moves focus to the activity's hide button after
            // clearing the search box.
            this.activity.focusHideButton();
        }
        if (!(layoutAt instanceof BookShelfTableLayout) || ((View) layoutAt.getParent().getParent()).getScrollY() == ReaderUtils.dpToPixels(300.0f)) {
            return false;
        }
        ((View) layoutAt.getParent().getParent()).scrollTo(0, ReaderUtils.dpToPixels(300.0f));
        return true;
    }

    @Override
    public final boolean onPageRequestScroll(int position) {
        View layoutAt = this.activity.pagerAdapter.getLayoutAt(position);
        if (layoutAt == null || !(layoutAt instanceof BookShelfTableLayout)) {
            return false;
        }
        // It returns false when the view already sits at 230 dp, a smaller offset than the 300 dp
        // used by the other two methods.
        if (((View) layoutAt.getParent().getParent()).getScrollY() == ReaderUtils.dpToPixels(230.0f)) {
            return false;
        }
        ((ScrollView) layoutAt.getParent().getParent()).smoothScrollTo(0, ReaderUtils.dpToPixels(230.0f));
        return true;
    }
}
