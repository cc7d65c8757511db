/*
 * Fills the chapter list screen on the main thread. It looks up the book in favorites to find the
 * last-read chapter, derives that chapter's page and row, then redraws the list, pager, selection,
 * tab and page bar. The cursor and store are closed in finally even when the lookup fails.
 */
package com.nd.android.pandareader.bookread.unzip;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareaderlib.util.LogUtils;

final class ContentsHandler extends Handler {
    final NDZContents contents;

    ContentsHandler(NDZContents contents) {
        super();
        this.contents = contents;
    }

    @Override
    public final void handleMessage(Message msg) {
        Cursor cursor = null;
        FavoriteStore store = null;
        try {
            store = new FavoriteStore();
            store.open();
            cursor = store.queryByPath(contents.absolutePath);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 8 of the favorites row is the value compared against the chapter names.
                String chapterName = cursor.getString(8);
                for (int count = 0; count < contents.chapters.size(); count++) {
                    if (((String) contents.chapters.get(count)).equals(chapterName)) {
                        // Twenty chapters per page: the chapter at index 45 gives page 3 and row
                        // 5. There is no break, so the last matching name wins.
                        contents.selectedPage = (count / 20) + 1;
                        contents.currentPage = contents.selectedPage;
                        contents.selectedIndex = (count % 20);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (store != null && store.isOpen()) {
                store.close();
            }
        }

        contents.refreshList();
        contents.updatePager(contents.currentPage);
        if (contents.currentPage == contents.selectedPage) {
            contents.contentList.setSelection(contents.selectedIndex);
            contents.contentList.requestFocus();
        }
        contents.showListTab();
        contents.resetStatus();
        // The page bar shows only when the chapters exceed one page of 20.
        if (contents.totalChapters > 20) {
            contents.floorLayout.setVisibility(View.VISIBLE);
        } else {
            contents.floorLayout.setVisibility(View.GONE);
        }
    }
}
