/*
 * Runnable posted to a cover view's queue, so a bitmap decoded on a worker thread is applied to
 * the view on the UI thread.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;

final class CoverSetTask implements Runnable
{
    final CoverLoadThread loader;
    private final Bitmap bitmap;
    private final RecommendCoverView coverView;

    CoverSetTask(CoverLoadThread loader, RecommendCoverView coverView, Bitmap bitmap)
    {
        this.loader = loader;
        this.coverView = coverView;
        this.bitmap = bitmap;
    }

    public final void run()
    {
        this.coverView.setImageBitmap(this.bitmap);
    }
}
