/*
 * Shows the user's avatar once it has loaded asynchronously. If the avatar view still exists and a
 * drawable arrived, the image is scaled to the activity's avatarBitmap size, rounded through
 * BitmapUtils and displayed. UserInfoCallback creates this callback when no usable cached avatar
 * exists.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.cache.PullDrawableListener;

final class AvatarLoadCallback implements PullDrawableListener {

	final UserInfoCallback parent;

	AvatarLoadCallback(UserInfoCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable, String url) {
		// A null drawable leaves the current image as it is. Otherwise the drawable is expected to
		// be a BitmapDrawable.
		if (this.parent.activity.avatarView != null && drawable != null) {
			Bitmap mBitmap = ((BitmapDrawable)drawable).getBitmap();
			mBitmap = Bitmap.createScaledBitmap(mBitmap, this.parent.activity.avatarBitmap.width, this.parent.activity.avatarBitmap.height, true);
			mBitmap = BitmapUtils.roundBitmap(mBitmap, this.parent.activity.avatarBitmap.width, this.parent.activity.avatarBitmap.height);
			this.parent.activity.avatarView.setImageBitmap(mBitmap);
		}
	}

}
