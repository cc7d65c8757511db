/*
 * Immutable pair of placeholder drawables; DrawableCache fills both fields with the same drawable.
 */
package com.nd.android.pandareader.common;

import android.graphics.drawable.Drawable;

/**
 * The drawables shown while a picture loads and when it fails.
 */
public final class DrawableHolder {

	public final Drawable loadingDrawable;

	public final Drawable failedDrawable;

	public DrawableHolder(Drawable loadingDrawable, Drawable failedDrawable) {
		this.loadingDrawable = loadingDrawable;
		this.failedDrawable = failedDrawable;
	}
}
