/*
 * Caches BitmapDrawable objects by URL behind soft references, so the garbage collector may
 * reclaim a cached drawable when memory runs low. get and put are synchronized on the instance,
 * and both ignore empty URLs.
 */
package com.nd.android.pandareader.zone.style;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * TODO: 没有考虑Drawable数量溢出
 *
 */
public final class BitmapDrawableCache {
    
    /**
     * Maps each URL to a SoftReference wrapping its drawable; the map uses raw types, so values
     * are cast when read.
     */
    private Map cache = new HashMap();
    
    public static BitmapDrawableCache create() {
        return new BitmapDrawableCache();
    }
    
    private BitmapDrawableCache() {
    }
    
    /**
     * Returns null for an empty URL, an unknown URL, or an entry whose drawable has already been
     * collected; such cleared entries stay in the map.
     */
    public synchronized BitmapDrawable get(String url) {
        BitmapDrawable drawable = null;
        
        if (!TextUtils.isEmpty(url) && cache != null && cache.containsKey(url)) {
            Reference reference = (Reference) cache.get(url);
            if (reference != null) {
                drawable = (BitmapDrawable) reference.get();
            }
        }

        return drawable;
    }

    /**
     * A null drawable is wrapped too, so a later get for that URL returns null; an existing entry
     * for the same URL is replaced.
     */
    public synchronized void put(String url, BitmapDrawable drawable) {
        if (!TextUtils.isEmpty(url) && cache != null) {
            cache.put(url, new SoftReference<BitmapDrawable>(drawable));
        }
    }

}
