/*
 * The constructor builds a fixed body, a progress spinner with a text beside it in one horizontal
 * row, and installs it through setCustomView. setMessage writes to that text, so callers change
 * the row's words with the usual dialog call.
 */
package com.nd.android.pandareader.common.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A CustomDialog with a spinning progress sign and a message, shown while work is going on.
 */
public class LoadingDialog extends CustomDialog {

	private final ProgressBar progress;

	private final TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 density-independent pixels turned into pixels, e.g. 32 at a density of 2.0; the cast
		// drops any fraction.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		messageView = new TextView(context);
		// Only a left padding, to set the text apart from the spinner.
		messageView.setPadding(pad, 0, 0, 0);
		layout.addView(progress);
		layout.addView(messageView);
		setCustomView(layout);
	}

	@Override
	public void setMessage(CharSequence message) {
		// Written into the row's own text rather than AlertDialog's message area, which would sit
		// apart from the spinner.
		messageView.setText(message);
	}

	public void setIndeterminate(boolean indeterminate) {
		progress.setIndeterminate(indeterminate);
	}

	/** Shows the progress sign (true) or hides it. */
	public void showProgress(boolean show) {
		progress.setVisibility(show ? ProgressBar.VISIBLE : ProgressBar.GONE);
	}
}
