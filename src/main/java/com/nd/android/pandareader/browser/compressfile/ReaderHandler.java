/*
 * Opens the entry a loader thread just extracted, choosing the viewer by the extracted path's
 * ending. Text and HTML go to TextViewerActivity, image endings go to VipImage after history is
 * recorded, and PDFs go to PdfViewActivity at a stored page. Branches are tested in that order and
 * the first match wins. Each branch passes the activity's parallel entry lists so the viewer can
 * step between entries, then finishes the browser. A null path, or an ending no branch matches,
 * only hides the waiting indicator.
 */
package com.nd.android.pandareader.browser.compressfile;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.bookread.pdf.view.PdfViewActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.common.db.SqlUtils;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

final class ReaderHandler extends Handler {
    final CompressFileActivity activity;

    ReaderHandler(CompressFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // The message content is not read; every message acts on the activity fields the loader
        // just set.
        if (null != this.activity.extractedPath) {
            if (ReaderUtils.endsWithAnyOf(this.activity.extractedPath, R.array.fileEndingText)) {
                Intent intent = new Intent(this.activity, TextViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putString("absolutePath", this.activity.archivePath);
                bundle.putString("chapterName", this.activity.currentEntry);
                if (this.activity.currentEntry != null) {
                    FavoriteStore favoriteStore = new FavoriteStore();
                    favoriteStore.open();
                    // Looks up a saved position for this archive and entry; columns 2, 3 and 15 of
                    // the first row become location, sectOffset and actualOffset, and none are put
                    // when there is no row.
                    Cursor cursor = favoriteStore.queryEntry(this.activity.archivePath, this.activity.currentEntry);
                    if (null != cursor && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bundle.putLong("location", cursor.getLong(2));
                        bundle.putInt("sectOffset", cursor.getInt(3));
                        bundle.putInt("actualOffset", cursor.getInt(15));
                        cursor.close();
                    } else if (null != cursor) {
                        cursor.close();
                    }

                    favoriteStore.close();
                }

                // The lists let the viewer move to neighbouring entries; chapterIndex is the
                // entry's id in listEntryNames, not its position in items.
                bundle.putStringArrayList("filePathList", this.activity.filePathList);
                bundle.putInt("filePosition", this.activity.selectedIndex);
                bundle.putString("compressFileAbsolutePath", this.activity.archivePath);
                bundle.putStringArrayList("fileList", this.activity.fileList);
                bundle.putStringArrayList("compressEntryIdList", this.activity.compressEntryIdList);
                bundle.putInt("chapterIndex", ((FileEntry) this.activity.items.get(this.activity.selectedIndex)).getState());
                bundle.putString("chapterName", ((FileEntry) this.activity.items.get(this.activity.selectedIndex)).getName());
                intent.putExtras(bundle);
                this.activity.startActivityForResult(intent, 1000);
                this.activity.finish();
            } else if (ReaderUtils.endsWithAnyOf(this.activity.extractedPath, R.array.fileEndingHTML)) {
                Intent intent = new Intent(this.activity, TextViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putString("absolutePath", this.activity.archivePath);
                bundle.putString("chapterName", this.activity.currentEntry);
                // For HTML no saved position is read; instead a read position of empty text and 0
                // is stored for the entry, with errors logged and the store closed in finally.
                if (null != this.activity.currentEntry) {
                    FavoriteStore favoriteStore = new FavoriteStore();

                    try {
                        favoriteStore.open();
                        favoriteStore.saveReadPosition(this.activity.archivePath, "", 0, this.activity.currentEntry);
                    } catch (Exception e) {
                        LogUtils.error(e);
                    } finally {
                        favoriteStore.close();
                    }
                }

                bundle.putStringArrayList("filePathList", this.activity.filePathList);
                bundle.putInt("filePosition", this.activity.selectedIndex);
                bundle.putString("compressFileAbsolutePath", this.activity.archivePath);
                bundle.putStringArrayList("fileList", this.activity.fileList);
                bundle.putStringArrayList("compressEntryIdList", this.activity.compressEntryIdList);
                bundle.putInt("chapterIndex", ((FileEntry) this.activity.items.get(this.activity.selectedIndex)).getState());
                bundle.putString("chapterName", ((FileEntry) this.activity.items.get(this.activity.selectedIndex)).getName());
                intent.putExtras(bundle);
                this.activity.startActivityForResult(intent, 1000);
                this.activity.finish();
            } else if (ReaderUtils.endsWithAnyOf(this.activity.extractedPath, R.array.fileEndingImage)) {
                FavoriteStore favoriteStore = new FavoriteStore();
                favoriteStore.open();
                favoriteStore.updateHistory(this.activity.archivePath);
                // Progress is saved as 100 only for the last entry: with 10 entries, index 9 is
                // not below 9, so 100, while any earlier index saves 0.
                boolean notLastEntry = this.activity.selectedIndex < this.activity.filePathList.size() - 1;

                favoriteStore.saveHistory(this.activity.archivePath, this.activity.currentEntry, System.currentTimeMillis(), notLastEntry ? 0 : 100, ((FileEntry) this.activity.items.get(this.activity.selectedIndex)).getState(), ((FileEntry) this.activity.items.get(this.activity.selectedIndex)).getName());
                favoriteStore.close();
                // The image viewer gets the extracted file itself as absolutePath, while the text
                // branches pass the archive path.
                Intent intent = new Intent(this.activity.getBaseContext(), VipImage.class);
                Bundle bundle = new Bundle();
                bundle.putString("absolutePath", this.activity.extractedPath);
                bundle.putString("from", "compressFile");
                bundle.putStringArrayList("filePathList", this.activity.filePathList);
                bundle.putInt("filePosition", this.activity.selectedIndex);
                bundle.putString("compressFileAbsolutePath", this.activity.archivePath);
                bundle.putStringArrayList("compressEntryIdList", this.activity.compressEntryIdList);
                bundle.putStringArrayList("fileList", this.activity.fileList);
                intent.putExtras(bundle);
                this.activity.startActivityForResult(intent, 1000);
                this.activity.finish();
            } else if (ReaderUtils.endsWithAnyOf(this.activity.extractedPath, R.array.fileEndingPDF)) {
                FavoriteStore store = null;
                int pageNumber = 0;
                try {
                    store = new FavoriteStore();
                    // 加载所需纪录
                    store.open();

                    // History is looked up by the extracted path with the storage root stripped
                    // and escaped for the SQL literal; column 9 of the first row is taken as the
                    // page.
                    String normalizedPath = StoragePaths.stripStorageRoot(this.activity.extractedPath);

                    Cursor cursor = store.db.rawQuery("select * from histroy where deleteFlag = 0 And AbsoluteFileName='"
                            + SqlUtils.escape(normalizedPath) + "';", null);

                    if (cursor != null) {
                        cursor.moveToFirst();
                        pageNumber = cursor.getInt(9);
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    // Any exception in the lookup is logged and leaves pageNumber at 0.
                    LogUtils.error(e);
                } finally {
                    if (store != null)
                        store.close();
                }
                // Opens at the page read from history, or at 0 when none was read.
                PdfViewActivity.openFile(this.activity,
                        this.activity.extractedPath, pageNumber);

                this.activity.finish();
            }
        }
        // Runs for every message, whether a viewer was started or nothing matched.
        this.activity.hideWaiting();
    }
}
