/*
 * Sets a loaded drawable as the cover of its StyleBookCoverView unless BitmapUtils reports it
 * invalid. Unlike the avatar callback, it does no scaling or caching.
 */
package com.nd.android.pandareader.zone.style.view;

import android.graphics.drawable.Drawable;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.cache.PullDrawableListener;

final class StyleBookCoverLoadCallback implements PullDrawableListener {

	final StyleBookCoverView owner;
	
	StyleBookCoverLoadCallback(StyleBookCoverView owner) {
		this.owner = owner;
	}


	@Override
	public final void onDrawableLoaded(Drawable drawable, String url) {
		if (!BitmapUtils.isDrawableInvalid(drawable)) {
			this.owner.setBookCover(drawable);
		}
	}

}
