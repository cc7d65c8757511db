/*
 * Runs one image load on the executor by calling fetchDrawable, then posts the result, which may
 * be null, to the DrawableCache handler. There its listener runs, and the same drawable is
 * returned through the Future.
 */
package com.nd.android.pandareader.common.cache;

import android.graphics.drawable.Drawable;

import java.util.concurrent.Callable;

final class DrawableLoadTask implements Callable {
    DrawableLoadTask(DrawableCache owner, int position, String filePath, String url, int drawbleResourceId, PullDrawableListener listener) {
        this.owner = owner;
        this.position = position;
        this.filePath = filePath;
        this.url = url;
        this.drawbleResourceId = drawbleResourceId;
        this.listener = listener;
    }
    
    final DrawableCache owner;
    private final String filePath;

    private final String url;

    private final int drawbleResourceId;

    private final PullDrawableListener listener;
    
    private final int position;

    @Override
    public final Object call() {
        Drawable result = owner.fetchDrawable(filePath, url, drawbleResourceId);
        // Sends with no generation check; only DrawableCache.cancel removing queued messages stops
        // delivery.
        owner.obtainMessage(DrawableCache.MSG_DRAWABLE_LOADED, new DrawableMessage(position, result, filePath, url, listener)).sendToTarget();
        return result;
    }
}
