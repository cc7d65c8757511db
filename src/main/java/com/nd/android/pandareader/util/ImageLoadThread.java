/*
 * Runs one download on its own thread and hands each result to an ImageTarget, which posts it to
 * the main thread.
 */
package com.nd.android.pandareader.util;

import android.graphics.Bitmap;

/**
 * Downloads a picture and puts it in its target: the placeholder shows meanwhile, the error
 * picture when the download fails.
 */
final class ImageLoadThread extends Thread {

	private final String url;

	private final int placeholder;

	private final int error;

	private final ImageTarget target;

	ImageLoadThread(String url, int placeholder, int error, ImageTarget target) {
		this.url = url;
		this.placeholder = placeholder;
		this.error = error;
		this.target = target;
	}

	@Override
	public void run() {
		// The placeholder is posted before the download starts. The handler runs posts in order,
		// so the final picture always replaces it.
		target.setImageResource(placeholder);
		Bitmap bitmap = null;
		try {
			bitmap = ReaderUtils.downloadBitmap(url);
		} catch (Exception e) {
			bitmap = null;
		}
		if (bitmap != null) {
			target.setImageBitmap(bitmap);
		} else {
			target.setImageResource(error);
		}
	}
}
