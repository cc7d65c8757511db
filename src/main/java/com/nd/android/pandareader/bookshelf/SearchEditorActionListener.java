/*
 * Closes the soft keyboard when the search box reports the done action or a null action, then
 * moves focus to the hide button of whichever owner built the listener. Exactly one of adapter and
 * shelf is set, depending on which constructor was used.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final ShelfPagerAdapter adapter;
    final BookShelfActivity shelf;

    SearchEditorActionListener(ShelfPagerAdapter shelfPagerAdapter) {
        this.adapter = shelfPagerAdapter;
        this.shelf = null;
    }

    SearchEditorActionListener(BookShelfActivity shelf) {
        this.adapter = null;
        this.shelf = shelf;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
            ReaderUtils.hideSoftKeyboard(textView);
            if (this.adapter != null) {
                this.adapter.activity.focusHideButton();
            } else {
                this.shelf.focusHideButton();
            }
        }
        // Returns true for every action, so each editor action counts as handled here.
        return true;
    }
}
