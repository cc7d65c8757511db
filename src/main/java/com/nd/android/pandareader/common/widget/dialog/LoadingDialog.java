package com.nd.android.pandareader.common.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A dialog with a message and a spinning progress sign, shown while work is going on.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/** Shows the progress sign spinning (true) or not. */
	public void showProgress(boolean show) {
		setIndeterminate(show);
	}
}
