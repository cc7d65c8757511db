/*
 * Owned by ViewImage and the target of SlideShowController's messages with what 0, which stopTimer
 * removes. The callback itself drops results for a position the viewer has left.
 */
package com.nd.android.pandareader.bookread.picture;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Receives decoded images on the UI thread: arg1 is the position, obj the callback and the
 * bitmap.
 */
final class ImageHandler extends Handler {
	final ViewImage activity;

	ImageHandler(ViewImage activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Object[] result = (Object[]) msg.obj;
		((PageChangeCallback) result[0]).onImageLoaded(msg.arg1, (Bitmap) result[1]);
	}
}
