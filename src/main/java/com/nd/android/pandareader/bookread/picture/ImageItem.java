/*
 * Wraps a file uri and decodes it with BitmapFactory in two passes: the first reads only the size,
 * the second decodes at the chosen power-of-two sample.
 */
package com.nd.android.pandareader.bookread.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * One image of an ImageList: a file, decoded on demand.
 */
public final class ImageItem {
	private final Uri uri;

	ImageItem(Uri uri) {
		this.uri = uri;
	}

	public final Uri getUri() {
		return uri;
	}

	/**
	 * Decodes the image, halved as often as needed so neither side exceeds maxSide; null when
	 * the file cannot be decoded.
	 */
	final Bitmap loadBitmap(int maxSide) {
		String path = uri.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 4000 by 3000 with maxSide 2000 gives sample 2, because 4000/2 is not above
		// 2000, so the decoded bitmap is 2000 by 1500.
		while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
