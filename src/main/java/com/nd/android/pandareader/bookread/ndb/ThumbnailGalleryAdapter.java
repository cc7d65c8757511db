/*
 * Adapter over a fixed array of drawables for a Gallery. Each position maps to the same index in
 * the array and gets an ImageView that fits the picture inside the thumbnail size.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The page thumbnails of the jump panel's strip.
 */
final class ThumbnailGalleryAdapter extends BaseAdapter {
    /** size the thumbnails are loaded and shown at */
    static final int thumbWidth = 90;
    static final int thumbHeight = 120;

    private final Context context;
    private final Drawable[] thumbs;

    ThumbnailGalleryAdapter(Context context, Drawable[] thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    @Override
    public final int getCount() {
        // A null array counts as empty, so the strip shows nothing instead of failing.
        return thumbs == null ? 0 : thumbs.length;
    }

    @Override
    public final Object getItem(int position) {
        return thumbs[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is reused when it is an ImageView. Layout params and scale type are
        // set on every call, so a reused view is fully reset.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A null entry in the array leaves that slot blank.
        view.setImageDrawable(thumbs[position]);
        return view;
    }
}
