/*
 * Background thread that extracts the item at a fixed index of the activity's items. Zip entries
 * are extracted by name and entry id, others by name only. It stores the result in extractedPath
 * and currentEntry, then posts message 0 so ReaderHandler opens it.
 */
package com.nd.android.pandareader.browser.compressfile;

import com.nd.android.pandareader.browser.iconifiedText.FileEntry;

final class FileLoader extends Thread {
   final CompressFileActivity activity;
    private final int index;

    FileLoader(CompressFileActivity activity, int position) {
        this.activity = activity;
        index = position;
    }

    @Override
    public final void run() {
        activity.currentEntry = ((FileEntry) activity.items.get(index)).getName();
        if (activity.compressFile instanceof ZipCompressFile) {
            activity.extractedPath = ((ZipCompressFile) activity.compressFile).extractEntryAt(activity.currentEntry, ((FileEntry) activity.items.get(index)).getState());
        } else {
            activity.extractedPath = activity.compressFile.extractFile2(activity.currentEntry, false);
        }
        activity.handler.sendEmptyMessage(0);
    }
}
