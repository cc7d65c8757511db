package com.nd.android.pandareader.bookshelf;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stores the current search text on the activity on every edit so new pages show the same key.
 */
final class SearchTextWatcher implements TextWatcher {
    final ShelfPagerAdapter adapter;

    SearchTextWatcher(ShelfPagerAdapter shelfPagerAdapter) {
        this.adapter = shelfPagerAdapter;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        this.adapter.activity.searchKey = editable.toString();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
