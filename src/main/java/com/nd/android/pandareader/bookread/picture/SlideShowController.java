/*
 * A single-thread executor decodes one image at a time. loadImage first cancels the waiting task
 * and removes queued results with what 0, so normally only the newest request reaches
 * ImageHandler.
 */
package com.nd.android.pandareader.bookread.picture;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Decodes the images of the viewer on a worker thread and hands each one to the UI thread
 * through the activity's image handler.
 */
final class SlideShowController {
	final ViewImage activity;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private Future pending;

	SlideShowController(ViewImage activity) {
		this.activity = activity;
	}

	/** Loads image index; callback gets it on the UI thread, with null when it cannot be read */
	final void loadImage(final int index, final PageChangeCallback callback) {
		stopTimer();
		final ImageItem image = activity.imageList.getImageAt(index);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Example: a 1080 by 1920 screen gives maxSide 3840, so an image 5000 px wide is decoded
		// at half size.
		final int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels) * 2;
		pending = worker.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = image == null ? null : image.loadBitmap(maxSide);
				// A missing item still sends a message, with a null bitmap.
				activity.imageHandler.obtainMessage(0, index, 0, new Object[] { callback, bitmap }).sendToTarget();
			}
		});
	}

	/** Drops the load still waiting, if any */
	final void stopTimer() {
		if (pending != null) {
			// cancel(false) lets a running decode finish; if its message arrives after
			// removeMessages, PageChangeCallback drops it only when the position has changed.
			pending.cancel(false);
			pending = null;
		}
		activity.imageHandler.removeMessages(0);
	}

	final void release() {
		// Call this last: the executor takes no further tasks, and a running decode is
		// interrupted.
		worker.shutdownNow();
	}
}
