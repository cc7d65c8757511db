/*
 * Click handler shared by two panels. A view with the id jumpother_head hides the top panel, and
 * any other view it is set on hides the bottom one.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * The other button on the chapter-start and chapter-end panels: it stays in this article and
 * slides its panel away.
 */
final class ColorClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	ColorClickListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.jumpother_head) {
			activity.hideJumpTop();
		} else {
			activity.hideJumpBottom();
		}
	}
}
