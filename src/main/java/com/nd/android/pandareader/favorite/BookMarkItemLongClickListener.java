/*
 * Routes a long press on a bookmark list row to the owning fragment, asking it to show option set
 * 2 for the BookMark stored in the row view's tag.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.favorite.model.BookMark;

final class BookMarkItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookMarkListFragment owner;

    BookMarkItemLongClickListener(BookMarkListFragment bookMarkListFragment) {
        owner = bookMarkListFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof BookMark) {
            BookMark bookMark = (BookMark) tag;
            owner.showOptions(2, bookMark);
        }
        // Returning true consumes the long press, so no ordinary click follows, even when the row
        // carried no BookMark tag.
        return true;
    }
}
