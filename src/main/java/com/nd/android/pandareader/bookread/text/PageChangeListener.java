/*
 * Passes each new page index from the paged view straight to the activity's selectEndTab.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.widget.PagedView.PagedView;

final class PageChangeListener implements PagedView.OnPageChangeListener {
    final TextViewerActivity activity;

    PageChangeListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onPageChanged(int i) {
        activity.selectEndTab(i);
    }
}
