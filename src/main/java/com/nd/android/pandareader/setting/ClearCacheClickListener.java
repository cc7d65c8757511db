/*
 * Handles the buttons of the clear-cache screen: cancel finishes the activity, confirm swaps the
 * notice for a progress layout and starts the clearing work on a new thread, and the progress
 * cancel button raises a static flag in FileNameUtil.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader_ssj.R;

final class ClearCacheClickListener implements android.view.View.OnClickListener {

	final ClearCacheActivity activity;

	ClearCacheClickListener(ClearCacheActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_clear_cancle:
			activity.finish();
			break;
		case R.id.btn_clear_ok:
			((LinearLayout) activity.findViewById(R.id.layout_clear_notice)).setVisibility(View.INVISIBLE);
			((LinearLayout) activity.findViewById(R.id.layout_clear_pg)).setVisibility(View.VISIBLE);
			if (activity.focusView != null) {
				activity.focusView.requestFocus();
				activity.focusView.requestFocusFromTouch();
			}
			// The clearing runs off the UI thread; the task is given this listener, whose activity
			// field leads back to the screen.
			new Thread(new ClearCacheTask(this)).start();
			break;
		case R.id.btn_pg_cancel:
			// Only raises the static flag; nothing here stops the thread directly.
			FileNameUtil.cancelled = true;
			break;
		}
	}
}
