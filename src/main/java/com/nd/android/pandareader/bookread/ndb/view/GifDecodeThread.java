/*
 * Sets the view's frame source and size from a background thread, then marks loading as done and
 * asks for a redraw.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.graphics.Movie;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF off the UI thread into the frames the view plays, then closes the stream.
 */
final class GifDecodeThread extends Thread {
    final GifView view;
    private final InputStream stream;

    GifDecodeThread(GifView view, InputStream stream) {
        this.view = view;
        this.stream = stream;
    }

    @Override
    public final void run() {
        // Movie.decodeStream returns null for data it cannot decode. In that case the view keeps
        // its old frame source, but loading still ends.
        Movie movie = Movie.decodeStream(stream);
        if (movie != null) {
            view.frameProvider = new FrameSource(movie, 250);
            view.frameWidth = movie.width();
            view.frameHeight = movie.height();
        }
        view.loading = false;
        // postInvalidate is used because this runs off the UI thread, where invalidate may not be
        // called.
        view.postInvalidate();
        try {
            // The stream is closed here in every case, so ownership passes to this thread.
            stream.close();
        } catch (IOException e) {
            LogUtils.warn(e);
        }
    }
}
