/*
 * Decodes filePath on a worker thread into pageBitmap, then posts message 0 to layoutHandler so
 * the rebuild runs on the handler's thread after the bitmap is set. A file that cannot be decoded
 * leaves pageBitmap null.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.graphics.BitmapFactory;

/**
 * Decodes the picture again and lets the layout handler rebuild the screen.
 */
final class ReloadThread extends Thread {
	final VipImage image;

	ReloadThread(VipImage image) {
		this.image = image;
	}

	@Override
	public final void run() {
		image.pageBitmap = BitmapFactory.decodeFile(image.filePath);
		image.layoutHandler.sendEmptyMessage(0);
	}
}
