/*
 * ResultCallback that does nothing on start or on failure. On success it shows the result's data
 * in the image view, but only when that data is a Bitmap, so a null result or other data is
 * ignored.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a loaded cover into its image view; a failed load leaves the view as it was.
 */
final class BrightnessCallback implements ResultCallback {

	private final ImageView view;

	BrightnessCallback(ImageView view) {
		this.view = view;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onSuccess(LoadResult result) {
		if (result != null && result.getData() instanceof Bitmap) {
			view.setImageBitmap((Bitmap) result.getData());
		}
	}

	@Override
	public final void onFail() {
	}
}
