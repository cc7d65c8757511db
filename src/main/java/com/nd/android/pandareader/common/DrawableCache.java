/*
 * Lazy, synchronized cache of placeholder holders built from the application's resources.
 */
package com.nd.android.pandareader.common;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.nd.android.pandareader.ApplicationInit;

/**
 * Keeps the placeholder drawables of pictures by resource id: the resource's drawable stands in
 * both while the picture loads and when it fails.
 */
public final class DrawableCache {

	private static final SparseArray<DrawableHolder> holders = new SparseArray<DrawableHolder>();

	public static synchronized DrawableHolder get(int resId) {
		DrawableHolder holder = holders.get(resId);
		if (holder == null) {
			// Each resource id is loaded once and kept for the life of the process; the same
			// Drawable object serves as both the loading and the failed image, so every user of
			// that id shares it.
			Drawable d = ApplicationInit.appContext.getResources().getDrawable(resId);
			holder = new DrawableHolder(d, d);
			holders.put(resId, holder);
		}
		return holder;
	}
}
