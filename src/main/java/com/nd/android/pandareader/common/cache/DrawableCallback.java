/*
 * Finishes a display load on the DrawableCache handler thread: it removes the key's pending set
 * and binds the drawable to each holder still asking for that URL.
 */
package com.nd.android.pandareader.common.cache;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;

import java.util.HashSet;

final class DrawableCallback implements PullDrawableListener {
    DrawableCallback(DrawableCache drawableLoader, String filePath) {
        this.owner = drawableLoader;
        this.filePath = filePath;
    }

    final DrawableCache owner;

    /**
     * Must equal the file path display used, or cacheKeyFor builds a different key and the pending
     * set is never found.
     */
    private final String filePath;

    @Override
    public final void onDrawableLoaded(Drawable drawable, String url) {
        // A failed load still clears its key from pendingHolders, so a later display call can
        // start a new load for it.
        if (TextUtils.isEmpty(url)) return;
        final String key = owner.cacheKeyFor(filePath, url);
        final HashSet pendingSet = (HashSet)owner.pendingHolders.remove(key);
        if (drawable == null || pendingSet == null || pendingSet.isEmpty()) return;
        for (Object item: pendingSet) {
            final ViewHolder viewHolder = (ViewHolder)item;
            // Skips holders whose view was reused for another URL while the load ran.
            if (viewHolder == null || viewHolder.imageView == null || !url.equals(viewHolder.imageUrl)) continue;

            // only rows that are still visible get the image bound
            if (viewHolder.absListView != null) {
                final int first = viewHolder.absListView.getFirstVisiblePosition();
                final int last  = viewHolder.absListView.getLastVisiblePosition();
                if (viewHolder.position >= first && viewHolder.position <= last) DrawableCache.bindDrawable(viewHolder, drawable);
            } else DrawableCache.bindDrawable(viewHolder, drawable);
            // The per-holder listener is called even when its row was off screen and not bound.
            if (viewHolder.pullDrawableListener != null) viewHolder.pullDrawableListener.onDrawableLoaded(drawable.mutate(), viewHolder.imageUrl);
        }
    }
}
