/*
 * Shows the loaded VIP level image. When the image exists, its intrinsic width is stored in the
 * activity's unusedCount and message 1000 is posted to the UI handler.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.graphics.drawable.Drawable;

import com.nd.android.pandareader.common.cache.PullDrawableListener;

final class VipImageCallback implements PullDrawableListener {

	final UserInfoCallback parent;

	VipImageCallback(UserInfoCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable, String url) {
		if (this.parent.activity.vipView != null) {
			// A null drawable is still set, which clears the badge, but it leaves unusedCount
			// unchanged and sends no message.
			this.parent.activity.vipView.setImageDrawable(drawable);
		}
		if (drawable != null) {
			this.parent.activity.unusedCount = drawable.getIntrinsicWidth();
			if (this.parent.activity.uiHandler != null) {
				this.parent.activity.uiHandler.sendEmptyMessage(1000);
			}
		}
	}

}
