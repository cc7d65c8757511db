/*
 * Draws one centered picture, which is a still Bitmap, a Movie looped over elapsed time, or frames
 * from a FrameSource chosen by a fixed interval. setGif wraps the input in a 32 KB buffered stream
 * and marks its start. While no Movie is set it starts a GifDecodeThread and raises loading, and
 * onDraw shows a loading text and redraws until loading is cleared. If that start throws, the
 * stream is rewound and decoded as a still bitmap instead.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    private Bitmap bitmap;

    /**
     * Milliseconds per FrameSource frame; setInterval only accepts 20 to 10000.
     */
    private int interval = 250;
    private long startTime;
    private Movie movie;
    FrameSource frameProvider;

    int frameWidth;

    int frameHeight;
    boolean loading = false;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading) {
            Paint paint = new Paint();
            canvas.drawText("Loading ...", 20, 30, paint);
            invalidate();
            return;
        }
        // Centers the frame: a 300-pixel-wide view and a 200-pixel frame give left = 50.
        float left = (getWidth() - frameWidth) / 2f;
        float top = (getHeight() - frameHeight) / 2f;

        if (bitmap != null) {
            // still image
            canvas.drawBitmap(bitmap, left, top, null);
            return;
        }

        long curTime = System.currentTimeMillis();
        // Elapsed time is counted from the first animated draw.
        if (startTime == 0) startTime = curTime;

        int interval2 = (int) (curTime - startTime);
        if (movie == null) {
            if (frameProvider == null) return;

            // No clamping happens here: 1100 ms elapsed at 250 ms gives frame 4, and getFrame
            // decides what an index past the end yields.
            int frame = interval2 / interval;
            Bitmap bm = frameProvider.getFrame(frame);
            if (bm != null) {
                canvas.drawBitmap(bm, left, top, null);
            }
        } else {
            // animated gif
            int duration = movie.duration();
            // The movie loops: 2500 ms elapsed with a 1000 ms duration plays position 500.
            int mod = interval2 % duration;
            movie.setTime(mod);
            movie.draw(canvas, left, top);
        }
        // Invalidating after each animated frame keeps onDraw running for continuous playback.
        invalidate();
    }

    public void setGif(int resId) {
        InputStream inputStream = getContext().getResources().openRawResource(resId);
        setGif(inputStream);
    }

    public void setGif(InputStream inputStream) {
        final BufferedInputStream stream = new BufferedInputStream(inputStream, 32768);
        // The mark lets reset rewind to the start, provided no more than 32768 bytes were read
        // since.
        stream.mark(32768);
        try {
            if (movie == null) {
                stream.reset();
                loading = true;
                // The stream is handed to the decoder thread open, which is why it is not closed
                // below while loading.
                new GifDecodeThread(this, stream).start();
            } else {
                frameWidth = movie.width();
                frameHeight = movie.height();
            }
        } catch (Exception ex0) {
            LogUtils.warn(ex0);
            frameProvider = null;
            movie = null;
            try {
                stream.reset();
                // not a gif
                bitmap = BitmapFactory.decodeStream(stream);
                frameWidth = bitmap.getWidth();
                frameHeight = bitmap.getHeight();
            } catch (Exception ex2) {
                LogUtils.warn(ex2);
            }
        }

        try {
            // Closes the stream only when no decoder thread has taken it over.
            if (!loading) {
                stream.close();
            }
        } catch (IOException ex0) {
        }
    }

    public void setGif(String filePath) throws FileNotFoundException {
        setGif(new FileInputStream(filePath));
    }

    public void setInterval(int interval) {
        // Values outside 20 to 10000 are ignored silently and the old interval stays.
        if (interval < 20 || interval > 10000) return;
        this.interval = interval;
    }
}
