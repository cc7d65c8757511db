/*
 * Tries three sources in order and returns a Drawable built with the application's resources.
 * Every step runs synchronously, including the network download, so a call can take as long as
 * that download.
 */
package com.nd.android.pandareader.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.util.ReaderUtils;

import java.io.File;

/**
 * Loads a picture on the calling thread: from the file when it is there, else from the URL, else
 * the default resource (0 for none).
 */
public final class ImageLoader {

	public Drawable loadDrawable(String filePath, String url, int defaultResId) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		// A file that exists but fails to decode leaves bitmap null, so the URL is still tried.
		if (bitmap == null && !TextUtils.isEmpty(url)) {
			bitmap = ReaderUtils.downloadBitmap(url);
		}
		if (bitmap != null) {
			return new BitmapDrawable(ApplicationInit.appContext.getResources(), bitmap);
		}
		return defaultResId != 0 ? ApplicationInit.appContext.getResources().getDrawable(defaultResId) : null;
	}
}
