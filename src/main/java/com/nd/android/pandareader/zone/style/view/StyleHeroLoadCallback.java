/*
 * Receives a loaded image for a StyleHeroView, scales its bitmap to the view's frame, shows it in
 * the level view and caches it under the URL given at construction. Invalid or non-bitmap
 * drawables, or a view missing its frame or level view, are ignored.
 */
package com.nd.android.pandareader.zone.style.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.cache.PullDrawableListener;

final class StyleHeroLoadCallback implements PullDrawableListener {

	final StyleHeroView owner;
	private final String url;

	StyleHeroLoadCallback(StyleHeroView owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable, String url) {
		if (!BitmapUtils.isDrawableInvalid(drawable) && drawable instanceof BitmapDrawable && this.owner.frame != null
				&& this.owner.levelView != null) {
			// Unlike the avatar callback, this bitmap is only scaled, not rounded.
			Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), this.owner.frame.width,
					this.owner.frame.height, true);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			this.owner.levelView.setImageDrawable(bd);
			if (this.owner.drawableObserver != null && !TextUtils.isEmpty(this.url)) {
				this.owner.drawableObserver.put(this.url, bd);
			}
		}
	}

}
