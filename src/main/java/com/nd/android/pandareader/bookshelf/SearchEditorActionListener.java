package com.nd.android.pandareader.bookshelf;

import android.view.KeyEvent;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Actions 0 (unspecified) and 6 (done) hide the keyboard; every action is reported as handled.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final ShelfPagerAdapter adapter;

    SearchEditorActionListener(ShelfPagerAdapter shelfPagerAdapter) {
        this.adapter = shelfPagerAdapter;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == 0 || i == 6) {
            ReaderUtils.hideSoftKeyboard(textView);
            this.adapter.activity.focusHideButton();
        }
        return true;
    }
}
