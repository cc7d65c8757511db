/*
 * An immutable carrier that bundles a loaded drawable with its position, file path, source url and
 * the PullDrawableListener it is meant for, so that one object can be passed along in a single
 * step.
 */
package com.nd.android.pandareader.common.cache;

import android.graphics.drawable.Drawable;

/**
 * A drawable loaded in the background, on its way to the listener that asked for it.
 */
final class DrawableMessage {

	final int position;

	final Drawable drawable;

	final String filePath;

	final String url;

	final PullDrawableListener listener;

	DrawableMessage(int position, Drawable drawable, String filePath, String url, PullDrawableListener listener) {
		this.position = position;
		this.drawable = drawable;
		this.filePath = filePath;
		this.url = url;
		this.listener = listener;
	}
}
