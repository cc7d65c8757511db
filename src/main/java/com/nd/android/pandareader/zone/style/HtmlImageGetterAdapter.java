/*
 * Adapts a DrawableCache to Html.ImageGetter, so that Html.fromHtml resolves each img source
 * through the cache. Every drawable it returns is given bounds equal to its own intrinsic size.
 */
package com.nd.android.pandareader.zone.style;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.nd.android.pandareader.common.cache.DrawableCache;

final class HtmlImageGetterAdapter implements Html.ImageGetter {
    
    private final DrawableCache imageLoader;

    HtmlImageGetterAdapter(DrawableCache imageLoader) {
        this.imageLoader = imageLoader;
    }
    
    @Override
    public Drawable getDrawable(String url) {
        Drawable d = null;
        if (imageLoader != null) {
            // With no cache, or when the cache has no drawable for the URL, null is passed back to
            // Html unchanged.
            d = imageLoader.fetchDrawable(null, url, 0);
        }

        if (d != null) {
            // A Drawable starts with empty bounds, so the bounds must be set for the image span to
            // take any space; using intrinsic size means no scaling.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        
        return d;
    }

}
