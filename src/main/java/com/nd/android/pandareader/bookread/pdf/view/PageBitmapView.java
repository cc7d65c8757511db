/*
 * ImageView for the sharp patch of a zoomed page; FIT_XY stretches its bitmap to whatever bounds
 * PageView gives it, so the patch fills exactly that area.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows the sharp rendering of the visible part of a zoomed page, laid out over the page image.
 */
final class PageBitmapView extends ImageView {
	PageBitmapView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}
}
