/*
 * Accepts an activity only when it is non-null and its getActivityType() is
 * ActivityType.bookshelf. HistoryOpener uses it to find a bookshelf activity on the ActivityStack
 * to act as the PDF viewer's parent.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;

final class BookshelfActivityFilter implements ActivityFilter {

    final HistoryOpener owner;

    BookshelfActivityFilter(HistoryOpener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(BaseActivity activity) {
        boolean bking = (activity != null);
        if (bking) {
            bking = activity.getActivityType() == ActivityType.bookshelf;
        }
        return bking;
    }
}
