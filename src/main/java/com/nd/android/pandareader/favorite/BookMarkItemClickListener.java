/*
 * Routes a tap on a bookmark list row to the owning fragment's onBookMarkClick, which opens that
 * bookmark. The BookMark comes from the row view's tag, so rows tagged with anything else are
 * ignored.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.favorite.model.BookMark;

final class BookMarkItemClickListener implements AdapterView.OnItemClickListener {
    final BookMarkListFragment owner;

    BookMarkItemClickListener(BookMarkListFragment bookMarkListFragment) {
        owner = bookMarkListFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof BookMark) {
            BookMark bookMark = (BookMark) tag;
            owner.onBookMarkClick(bookMark);
        }
    }
}
