/*
 * Drawable that passes drawing, opacity, alpha and colour filter to a wrapped Drawable, and also
 * carries a boolean flag that callers can read back.
 */
package com.nd.android.pandareader.bookshelf;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public final class DrawableWrapper extends Drawable {
    private Drawable drawable;
    /**
     * Set only in the constructor; there is no setter.
     */
    private boolean flag;

    public DrawableWrapper(Drawable drawable, boolean flag) {
        this.drawable = drawable;
        this.flag = flag;
    }

    public final boolean isFlag() {
        return this.flag;
    }

    public final Drawable getDrawable() {
        return this.drawable;
    }

    @Override
    public final void draw(Canvas canvas) {
        // The wrapped drawable must be non-null. Bounds set on this wrapper are not forwarded, so
        // the inner drawable draws with its own bounds.
        this.drawable.draw(canvas);
    }

    @Override
    public final int getOpacity() {
        return this.drawable.getOpacity();
    }

    @Override
    public final void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.drawable.setColorFilter(colorFilter);
    }
}
