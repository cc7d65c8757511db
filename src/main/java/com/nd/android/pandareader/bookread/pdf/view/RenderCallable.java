/*
 * Renders one region of a page into a given bitmap on a worker thread. It then posts a
 * RenderResultRunnable to the view to show the result, and call returns the PageTag it was created
 * with.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.concurrent.Callable;

final class RenderCallable implements Callable {
	private final Bitmap bitmap;
	private final Rect destRect;
	private final PageTag pageTag;
	private final PageSize pageSize;
	private final Rect sourceRect;
	private final PageBitmapView target;
	final PageView view;

	RenderCallable(PageView view, Rect sourceRect,
			Bitmap bitmap, PageSize pageSize,
			PageTag pageTag, PageBitmapView target,
			Rect destRect) {
		this.view = view;
		this.sourceRect = sourceRect;
		this.bitmap = bitmap;
		this.pageSize = pageSize;
		this.pageTag = pageTag;
		this.target = target;
		this.destRect = destRect;
	}

	private PageTag render() {
		synchronized (this) {
			try {
				// Drawing is skipped when the region is null or the bitmap is missing or recycled,
				// and any drawing exception is logged. The result runnable is posted in every
				// case.
				if ((sourceRect != null) && (bitmap != null)
						&& (!bitmap.isRecycled()))
					view.drawPage(bitmap, pageSize.width, pageSize.height,
							sourceRect.left, sourceRect.top,
							sourceRect.width(), sourceRect.height());
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
		this.view.post(new RenderResultRunnable(this, this.target,
				this.bitmap, this.pageSize, this.destRect));
		return pageTag;
	}

	public final Object call() {
		return render();
	}

}
