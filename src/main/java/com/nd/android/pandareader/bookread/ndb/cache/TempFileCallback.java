/*
 * Finishes a download that was written to a ".temp" file for basePath, choosing internal storage
 * over external. Success renames the temp file to its name without the suffix, and failure deletes
 * it. Every path sends the owner message 2 with 0 or -9 and then calls finishDownload exactly
 * once.
 */
package com.nd.android.pandareader.bookread.ndb.cache;

import com.nd.android.pandareader.download.DownloadCallback;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;

final class TempFileCallback extends DownloadCallback {
    final MagazineDownloader owner;

    private final String basePath;

    TempFileCallback(MagazineDownloader magazineDownloader, String basePath) {
        owner = magazineDownloader;
        this.basePath = basePath;
    }

    @Override
    public final void onError(int cause, Exception e) {
        String targetPath = null;
        // onSuccess resolves the path the same way, so both callbacks act on the same temp file.
        StorageInfo storageInfo = StoragePaths.chooseStorage(basePath + ".temp", 0L);
        if (storageInfo.internalAvailable) {
            targetPath = storageInfo.internalPath;
        } else if (storageInfo.externalAvailable) {
            targetPath = storageInfo.externalPath;
        }
        if (targetPath != null) {
            File tempFile = new File(targetPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        owner.sendMessage(owner.obtainMessage(2, Integer.valueOf(-9)));
        MagazineDownloader.finishDownload(owner);
    }

    @Override
    public final void onSuccess(Object result, String responseText) {
        String targetPath = null;
        StorageInfo storageInfo = StoragePaths.chooseStorage(basePath + ".temp", 0L);
        if (storageInfo.internalAvailable) {
            targetPath = storageInfo.internalPath;
        } else if (storageInfo.externalAvailable) {
            targetPath = storageInfo.externalPath;
        }
        // Having no storage area available is reported as a failure.
        if (targetPath == null) {
            owner.sendMessage(owner.obtainMessage(2, Integer.valueOf(-9)));
            MagazineDownloader.finishDownload(owner);
            return;
        }
        
        File tempFile = new File(targetPath);
        boolean rename = false;
        // lastIndexOf strips only the final suffix, so "books/a.ndb.temp" becomes "books/a.ndb". A
        // missing temp file is not an error and still reports 0.
        if (tempFile.exists()) {
            String realPath = targetPath.substring(0, targetPath.lastIndexOf(".temp"));
            File realFile = new File(realPath);
            rename = tempFile.renameTo(realFile);
            if (!rename) {
                owner.sendMessage(owner.obtainMessage(2, Integer.valueOf(-9)));
                MagazineDownloader.finishDownload(owner);
                return;
            }
        }
        owner.sendMessage(owner.obtainMessage(2, Integer.valueOf(0)));
        MagazineDownloader.finishDownload(owner);
    }

}
