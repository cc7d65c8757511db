/*
 * Receives a loaded avatar image for a StyleAvatarView and scales its bitmap to the view's frame
 * size. It then rounds the bitmap, sets it on the view and stores it in the view's drawable cache
 * under the URL given at construction. Invalid drawables, non-bitmap drawables, and a view without
 * a frame or avatar image are ignored.
 */
package com.nd.android.pandareader.zone.style.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.cache.PullDrawableListener;

final class StyleAvatarLoadCallback implements PullDrawableListener {

	final StyleAvatarView owner;
	private final String url;

	StyleAvatarLoadCallback(StyleAvatarView owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable, String url) {
		if (!BitmapUtils.isDrawableInvalid(drawable)) {
			if (drawable instanceof BitmapDrawable) {
				if (this.owner.frame != null) {
					if (this.owner.avatarImage != null) {
						Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(),
								this.owner.frame.width, this.owner.frame.height, true);
						
						bitmap = BitmapUtils.roundBitmap(bitmap, this.owner.frame.width, this.owner.frame.height);
						
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						this.owner.setAvatarDrawable(bd);
						if (this.owner.drawableObserver != null && !TextUtils.isEmpty(this.url)) {
							// The entry is keyed by the URL stored at construction, not by the
							// callback's url argument; an empty URL is not cached.
							this.owner.drawableObserver.put(this.url, bd);
						}
					}
				}
			}
		}
	}

}
