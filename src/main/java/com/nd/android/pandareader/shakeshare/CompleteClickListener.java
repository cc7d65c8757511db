/*
 * Packs the browser's selected paths into a result intent with RESULT_OK and finishes. The
 * activity that started the picker then receives the paths in onActivityResult under that key.
 */
package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Returns the selected files ("ShakeShare_SelectedFileList") to the shake-share screen.
 */
final class CompleteClickListener implements View.OnClickListener {
	final SelectFileActivity activity;

	CompleteClickListener(SelectFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent data = new Intent();
		data.putStringArrayListExtra("ShakeShare_SelectedFileList", activity.fileBrowser.getSelectedPaths());
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
