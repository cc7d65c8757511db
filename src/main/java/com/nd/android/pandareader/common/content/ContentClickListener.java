/*
 * Routes clicks from the top bar and both tab rows by view id. Back calls onBackClicked and the
 * right button opens the options menu. The first row calls showTab with 0 to 2, and the second row
 * calls showContentTab with 0 or 1.
 */
package com.nd.android.pandareader.common.content;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class ContentClickListener implements View.OnClickListener {
	final ContentActivity activity;

	ContentClickListener(ContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_back:
			this.activity.onBackClicked();
			break;
		case R.id.right_view:
			this.activity.openOptionsMenu();
			break;
		case R.id.content_1:
			this.activity.showTab(0);
			break;
		case R.id.bookmark_1:
			this.activity.showTab(1);
			break;
		case R.id.booknote_1:
			this.activity.showTab(2);
			break;
		case R.id.content_2:
			this.activity.showContentTab(0);
			break;
		case R.id.bookmark_2:
			this.activity.showContentTab(1);
			break;
		}
	}
}
