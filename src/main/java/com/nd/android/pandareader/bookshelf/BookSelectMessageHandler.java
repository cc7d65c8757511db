/*
 * Turns numbered messages into refresh steps on a BookSelectActivity, using the activity's list
 * view, view cache, current directory and pending path as shared state. Codes 0 and 3 only refresh
 * the pager, and code 2 refreshes the file list, the pager and the up-level button in that order.
 * Codes 1 and 4 rebuild the shelf list view, one from a file array and the other from the pending
 * path.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.nd.android.pandareader_ssj.R;

import java.io.File;

final class BookSelectMessageHandler extends Handler {
    final BookSelectActivity activity;

    BookSelectMessageHandler(BookSelectActivity bookSelectActivity) {
        this.activity = bookSelectActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        ListView listView;
        // Unknown codes go to the base Handler, and message.obj is read only for code 1.
        switch (message.what) {
            case 0:
                this.activity.refreshPager();
                return;
            case 1:
                listView = (ListView) this.activity.placeholderView.findViewById(R.id.shelf_listview);
                File[] fileArr = (File[]) message.obj;
                // The entries are cleared before loading, so the cache holds only the files from
                // this message; message.obj must be a File array or the cast throws.
                this.activity.viewCache.entries.clear();
                this.activity.viewCache.loadFiles(listView, this.activity.currentDir, fileArr);
                return;
            case 2:
                this.activity.refreshFileList();
                this.activity.refreshPager();
                this.activity.showUplevelButton();
                return;
            case 3:
                this.activity.refreshPager();
                return;
            case 4:
                listView = (ListView) this.activity.placeholderView.findViewById(R.id.shelf_listview);
                // pendingPath must be set before code 4 is sent, because a null String makes the
                // File constructor throw.
                this.activity.viewCache.attachListView(listView, new File(this.activity.pendingPath));
                listView.requestLayout();
                return;
            case 5:
                this.activity.reloadIfChanged();
                return;
            case 6:
                this.activity.applyRowColors();
                return;
            default:
                super.handleMessage(message);
                return;
        }
    }
}
