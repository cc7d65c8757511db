/*
 * Renders a Movie into one reused bitmap. Each getFrame call sets the movie time from the index
 * and redraws, so any frame returned earlier is overwritten.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

/**
 * The frames of an animated GIF: frame n is the picture at n times the frame interval, looping.
 */
final class FrameSource {
    private final Movie movie;
    private final int interval;
    private final Bitmap frame;

    FrameSource(Movie movie, int interval) {
        this.movie = movie;
        this.interval = interval;
        // Each side is at least 1, because Bitmap.createBitmap rejects zero sizes.
        this.frame = Bitmap.createBitmap(Math.max(1, movie.width()), Math.max(1, movie.height()), Bitmap.Config.ARGB_8888);
    }

    final Bitmap getFrame(int index) {
        int duration = movie.duration();
        // With interval 250 and a 1000 ms movie, index 5 gives 1250 % 1000 = 250. A movie with no
        // duration stays at time 0.
        movie.setTime(duration > 0 ? (index * interval) % duration : 0);
        // The bitmap is cleared to transparent so the previous frame does not show through.
        frame.eraseColor(0);
        movie.draw(new Canvas(frame), 0, 0);
        return frame;
    }
}
