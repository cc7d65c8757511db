/*
 * Checks the view's tag before it shows a finished avatar or cover. Example: a load starts for row
 * 2, the list reuses the view for row 5 so its FileEntry tag reports 5, and the row-2 bitmap is
 * dropped. A result that is not a Bitmap is dropped too.
 */
package com.nd.android.pandareader.shakeshare;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.nd.android.pandareader.bookshelf.FileEntry;

/**
 * Puts a loaded image (msg.obj) into its view, unless the view has since been reused for another
 * row (its FileEntry tag carries the row position).
 */
final class ImageLoadCallback extends Handler {
	final ShareListAdapter adapter;
	private final ImageView imageView;
	private final int position;

	ImageLoadCallback(ShareListAdapter adapter, ImageView imageView, int position) {
		this.adapter = adapter;
		this.imageView = imageView;
		this.position = position;
	}

	@Override
	public final void handleMessage(Message msg) {
		Object tag = imageView.getTag();
		if (msg.obj instanceof Bitmap && tag instanceof FileEntry && ((FileEntry) tag).getType() == position) {
			imageView.setImageBitmap((Bitmap) msg.obj);
		}
	}
}
