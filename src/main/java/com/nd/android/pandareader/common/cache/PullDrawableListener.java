/*
 * Receives the result of an image load, possibly null, with its URL.
 */
package com.nd.android.pandareader.common.cache;

import android.graphics.drawable.Drawable;

public interface PullDrawableListener {
    void onDrawableLoaded(Drawable drawable, String url);
}
