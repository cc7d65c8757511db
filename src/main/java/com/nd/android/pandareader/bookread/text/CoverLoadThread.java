/*
 * Loads one recommended book's cover away from the UI thread. run gets the bitmap from
 * RecommendAdapter.loadCoverBitmap and posts a CoverSetTask only if the view still shows the same
 * position. It then stores the bitmap in the adapter's bitmapCache as a soft-referenced drawable,
 * so later binds of that URL can reuse it.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;

import com.nd.android.pandareader.common.BitmapUtils;

import java.lang.ref.SoftReference;

final class CoverLoadThread extends Thread
{
    final RecommendAdapter adapter;
    private final String coverKey;
    private final RecommendCoverView coverView;
    /**
     * This is the row the load started for; recycled views can be rebound to another row while the
     * thread is still running.
     */
    private final int position;
 
    CoverLoadThread(RecommendAdapter adapter, String coverKey, RecommendCoverView coverView, int position)
    {
        super();
        this.adapter = adapter;
        this.coverKey = coverKey;
        this.coverView = coverView;
        this.position = position;
    }

    public final void run() {
        Bitmap bitmap = RecommendAdapter.loadCoverBitmap(this.coverKey);
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            // Only show the cover if the view still displays the same item
            if ((this.coverView != null) && (this.coverView.getPosition() == this.position))
                this.coverView.post(new CoverSetTask(this, this.coverView, bitmap));
            adapter.bitmapCache.put(this.coverKey, new SoftReference(BitmapUtils.toDrawable(bitmap)));
        }
    }



}
