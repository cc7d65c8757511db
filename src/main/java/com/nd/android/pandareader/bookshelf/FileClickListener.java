/*
 * Handles taps on shelf file rows. The tapped view's tag must be a FileEntry; directories open as
 * folders by their entry type, and other files go to WXShareHelper together with the activity's
 * intent extras.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.wxapi.WXShareHelper;

import java.io.File;

final class FileClickListener implements View.OnClickListener {
    final BookSelectActivity activity;

    FileClickListener(BookSelectActivity bookSelectActivity) {
        this.activity = bookSelectActivity;
    }

    @Override
    public final void onClick(View view) {
        // This runs before the tag check, so even a tap on an untagged view scrolls.
        this.activity.scrollToTopIfNeeded();
        Object tag = view.getTag();
        if (tag instanceof FileEntry) {
            FileEntry fileEntry = (FileEntry) tag;
            int type = fileEntry.getType();
            File file = fileEntry.getFile();
            // Nothing happens for a null file or when ReaderUtils.checkPair rejects this view's
            // hash code with 2000.
            if (file != null && ReaderUtils.checkPair(view.hashCode(), 2000)) {
                if (file.isDirectory()) {
                    this.activity.openFolder(type);
                    return;
                }
                WXShareHelper.newInstance(this.activity.activity).handleRequest(file.getAbsolutePath(), this.activity.intentExtras);
            }
        }
    }
}
