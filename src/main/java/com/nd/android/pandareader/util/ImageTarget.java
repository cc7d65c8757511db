/*
 * Posts image changes for one ImageView to the main looper. It holds the view weakly, so a pending
 * load does not keep the view alive, and once the view is collected the posted changes do nothing.
 */
package com.nd.android.pandareader.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The ImageView a picture loaded in the background goes to, set on the main thread.
 */
final class ImageTarget {

	private final WeakReference<ImageView> view;

	private final Handler handler = new Handler(Looper.getMainLooper());

	ImageTarget(ImageView view) {
		this.view = new WeakReference<ImageView>(view);
	}

	void setImageResource(final int resId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ImageView v = view.get();
				// Resource id 0 is skipped, so a caller can pass 0 for no placeholder or no error
				// picture.
				if (v != null && resId != 0) {
					v.setImageResource(resId);
				}
			}
		});
	}

	void setImageBitmap(final Bitmap bitmap) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ImageView v = view.get();
				if (v != null) {
					v.setImageBitmap(bitmap);
				}
			}
		});
	}
}
