/*
 * Applies a finished render on the view's thread. It shows the bitmap in the target view if there
 * is one and records the rendered size and area on the owning PageView.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.nd.android.pandareader.common.PageSize;

final class RenderResultRunnable implements Runnable {
	private final Bitmap bitmap;
	private final Rect destRect;
	private final PageSize pageSize;
	private final PageBitmapView target;
	final RenderCallable owner;

	RenderResultRunnable(RenderCallable owner,
			PageBitmapView target,
			Bitmap bitmap, PageSize pageSize,
			Rect destRect) {
		this.owner = owner;
		this.target = target;
		this.bitmap = bitmap;
		this.pageSize = pageSize;
		this.destRect = destRect;
	}

	public final void run() {
		if (this.target != null) {
			this.target.setImageBitmap(this.bitmap);
			this.target.invalidate();
		}

		this.owner.view.renderedSize = this.pageSize;
		this.owner.view.renderedArea = this.destRect;
		// Moves renderedView to the new destination rectangle so it lines up with the bitmap, then
		// the page is redrawn.
		if (this.owner.view.renderedView != null)
			this.owner.view.renderedView.layout(this.owner.view.renderedArea.left,
					this.owner.view.renderedArea.top,
					this.owner.view.renderedArea.right,
					this.owner.view.renderedArea.bottom);
		this.owner.view.invalidate();
	}
}
