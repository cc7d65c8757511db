/*
 * Holds what is saved for one cached view: its URL, extras bundle, sparse state array, index, list
 * position and y value. Its toString prints the index, url, position and y but not the bundle or
 * the state.
 */
package com.nd.android.pandareader.zone.style.view;

import android.os.Bundle;
import android.util.SparseArray;

/**
 * 视图缓存实体信息
 */
public final class ViewCacheEntry {

    public Bundle extras;
    public SparseArray sparseState;
    public int index;
    public int position;
    public int y;
    public String url;

    public ViewCacheEntry(String url) {
        this.url = url;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("index: ");
        builder.append(this.index);
        builder.append(", url: ");
        builder.append(this.url);
        builder.append(", position: ");
        builder.append(this.position);
        builder.append(", y: ");
        builder.append(this.y);
        return builder.toString();
    }

}
