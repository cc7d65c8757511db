/*
 * Background thread that extracts the entry at the activity's selectedIndex, which
 * onActivityResult has already advanced; zip readers also get the entry id. It writes
 * extractedPath and currentEntry, then posts message 0 so ReaderHandler opens the viewer.
 */
package com.nd.android.pandareader.browser.compressfile;

import com.nd.android.pandareader.browser.iconifiedText.FileEntry;

final class NextFileLoader extends Thread {
   final CompressFileActivity activity;

    NextFileLoader(CompressFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.currentEntry = ((FileEntry) this.activity.items.get(this.activity.selectedIndex)).getName();
        if (this.activity.compressFile instanceof ZipCompressFile)
            this.activity.extractedPath = ((ZipCompressFile) this.activity.compressFile).extractEntryAt(this.activity.currentEntry, ((FileEntry) this.activity.items.get(this.activity.selectedIndex)).getState());
        else
            this.activity.extractedPath = this.activity.compressFile.extractFile2(this.activity.currentEntry, false);

        this.activity.handler.sendEmptyMessage(0);
    }
}
