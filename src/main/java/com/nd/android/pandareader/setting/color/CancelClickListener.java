/*
 * Click handler that ends the typeface screen with RESULT_CANCELED; the result is set before
 * finish so it reaches the activity that started this screen.
 */
package com.nd.android.pandareader.setting.color;

import android.app.Activity;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	private final TypefaceActivity activity;

	CancelClickListener(TypefaceActivity typefaceActivity) {
		activity = typefaceActivity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
