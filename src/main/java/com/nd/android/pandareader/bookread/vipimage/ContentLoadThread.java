/*
 * Runs off the UI thread. It decodes the bitmap from the file path only when none is held,
 * collects the neighbouring files and clears the waiting flag, then sends message 0 to the layout
 * handler.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.graphics.BitmapFactory;

/**
 * Decodes the picture when it is not yet, finds the pictures beside it and lets the layout
 * handler build the screen.
 */
final class ContentLoadThread extends Thread {
	final VipImage image;

	ContentLoadThread(VipImage image) {
		this.image = image;
	}

	@Override
	public final void run() {
		if (image.pageBitmap == null) {
			image.pageBitmap = BitmapFactory.decodeFile(image.filePath);
		}
		VipImage.findNeighbourFiles(image);
		image.waitingForLoad = false;
		image.layoutHandler.sendEmptyMessage(0);
	}
}
