/*
 * Hides both the top and the bottom jump bar and changes nothing else.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.View;

/**
 * The other button of a jump bar closes the bars and stays in this chapter.
 */
final class JumpBottomClickListener implements View.OnClickListener {
	final VipImage image;

	JumpBottomClickListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onClick(View v) {
		image.hideJumpTop();
		image.hideJumpBottom();
	}
}
