/*
 * Carries the ImageView an image is loaded into, together with the source File. The other fields
 * keep their starting values, except the loadable flag that markDone sets.
 */
package com.nd.android.pandareader.bookshelf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

public final class ImageLoadRequest {
    private Drawable drawable;
    /**
     * Null until setFile is called, so getFile returns null before then.
     */
    private File file = null;
    private ImageView imageView;
    private String label = null;
    private int mode = 0;
    private boolean loadable = true;

    public ImageLoadRequest(ImageView imageView) {
        this.imageView = imageView;
        this.drawable = null;
    }

    public final ImageView getImageView() {
        return this.imageView;
    }

    public final void setFile(File file) {
        this.file = file;
    }

    public final File getFile() {
        return this.file;
    }

    public final void markDone() {
        this.loadable = true;
    }
}
