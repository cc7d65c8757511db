/*
 * Handles the end of a download that has a cached copy of its target file. On failure the cached
 * copy is moved back to the target path, and on success it is deleted. Either way the owner then
 * receives message 1 carrying -9 for failure or 0 for success.
 */
package com.nd.android.pandareader.bookread.ndb.cache;

import com.nd.android.pandareader.download.DownloadCallback;

import java.io.File;

final class FileMoveCallback extends DownloadCallback {
    final MagazineDownloader owner;

    private final File cacheFile;

    private final File targetFile;

    FileMoveCallback(MagazineDownloader magazineDownloader, File cacheFile, File targetFile) {
        owner = magazineDownloader;
        this.cacheFile = cacheFile;
        this.targetFile = targetFile;
    }

    @Override
    public final void onError(int cause, Exception e) {
        if (cacheFile.exists() && cacheFile.isFile()) {
            // The existing target is deleted first so that renameTo does not collide with a file
            // already at that path.
            if (targetFile.exists() && targetFile.isFile()) {
                targetFile.delete();
            }
            cacheFile.renameTo(targetFile);
        }
        owner.sendMessage(owner.obtainMessage(1, Integer.valueOf(-9)));
    }

    @Override
    public final void onSuccess(Object result, String responseText) {
        if (cacheFile.exists() && cacheFile.isFile()) {
            cacheFile.delete();
        }
        owner.sendMessage(owner.obtainMessage(1, Integer.valueOf(0)));
    }

}
