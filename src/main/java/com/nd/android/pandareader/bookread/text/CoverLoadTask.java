/*
 * Background job run on the adapter's cover loader thread. It fetches a scaled cover for one list
 * row and stores it in the adapter's soft-reference cache. It then hands the bitmap to a
 * CoverApplyTask on the UI thread, but only if the row's view still belongs to the same position.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nd.android.pandareader.bookshelf.FileEntry;
import com.nd.android.pandareader.bookshelf.ShelfCoverCache;
import com.nd.android.pandareader.common.BitmapUtils;

import java.lang.ref.SoftReference;

final class CoverLoadTask implements Runnable {
	
	final UnfinishedListAdapter owner;
    private final String   path;
    private final String   title;
    private final ImageView imageView;
    private final int       position;

    CoverLoadTask(UnfinishedListAdapter owner, String path, String title, ImageView imageView, int position) {
        this.owner = owner;
        this.path = path;
        this.title = title;
        this.imageView = imageView;
        this.position = position;
    }

    public void run() {
        // 获取封面
        final Bitmap bitmap = ShelfCoverCache.getInstance().getScaledCover(path, title, owner.coverWidth, owner.coverHeight);
    
        // update Cache
        if (BitmapUtils.isBitmapInvalid(bitmap)) {
            // An invalid cover is neither cached nor shown, so the row keeps the default cover and
            // the next bind queues another load.
            return;
        }
        // The key is the path, or the title when the path is empty, which is the same key getView
        // looks up, so later binds of this row hit the cache; the soft reference lets the drawable
        // be reclaimed under memory pressure.
        owner.coverCache.put(UnfinishedListAdapter.firstNonEmpty(path, title), new SoftReference(BitmapUtils.toDrawable(bitmap)));
    
        // update view
        Object tag = imageView.getTag();
        if (owner.activity != null && tag != null && tag instanceof FileEntry) {
            FileEntry e = (FileEntry)tag;
            // The FileEntry tag's type holds the position set in getView; if the view was recycled
            // for another row, the positions differ and the stale cover is not applied, though it
            // stays cached.
            if (e.getType() == position) { // 防止重用 convertView 带来的下载后错位问题
                owner.activity.runOnUiThread(new CoverApplyTask(this, imageView, bitmap));
            }
        }
    }
};
