/*
 * Runs on the handler's thread with a loaded cover. Only a Bitmap is shown, so a failed load that
 * delivers null or another object leaves the view unchanged.
 */
package com.nd.android.pandareader.shakeshare;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Puts a loaded cover (msg.obj) into its image view.
 */
final class CoverHandler extends Handler {
	final ShakeShareActivity activity;
	private final ImageView coverView;

	CoverHandler(ShakeShareActivity activity, ImageView coverView) {
		this.activity = activity;
		this.coverView = coverView;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.obj instanceof Bitmap) {
			coverView.setImageBitmap((Bitmap) msg.obj);
		}
	}
}
