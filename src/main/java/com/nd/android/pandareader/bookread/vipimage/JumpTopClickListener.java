/*
 * Handles a touch on either jump bar. Both bars are hidden first, then the view's id picks the
 * direction: the head bar goes back a chapter and any other view goes forward. Both directions use
 * seek.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * "Other chapter" on a jump bar: the top bar goes to the end of the previous chapter, the bottom
 * bar to the start of the next.
 */
final class JumpTopClickListener implements View.OnClickListener {
	final VipImage image;

	JumpTopClickListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideJumpTop();
		image.hideJumpBottom();
		if (v.getId() == R.id.jumpother_head) {
			VipImage.prevChapterWithSeek(image);
		} else {
			VipImage.nextChapterWithSeek(image);
		}
	}
}
