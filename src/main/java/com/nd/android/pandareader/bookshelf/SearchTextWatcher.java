/*
 * After each edit, copies the search box text into the owner's key field. That field is the
 * book-select activity's searchKey when the watcher was built from a pager adapter, and otherwise
 * the shelf's searchKeyword. The before and during callbacks do nothing.
 */
package com.nd.android.pandareader.bookshelf;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final ShelfPagerAdapter adapter;
    final BookShelfActivity shelf;

    SearchTextWatcher(ShelfPagerAdapter shelfPagerAdapter) {
        this.adapter = shelfPagerAdapter;
        this.shelf = null;
    }

    SearchTextWatcher(BookShelfActivity shelf) {
        this.adapter = null;
        this.shelf = shelf;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The adapter constructor leaves shelf null and the other constructor does the reverse, so
        // this branch picks the one non-null owner.
        if (this.adapter != null) {
            this.adapter.activity.searchKey = editable.toString();
        } else {
            this.shelf.searchKeyword = editable.toString();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
