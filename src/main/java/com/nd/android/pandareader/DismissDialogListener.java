/*
 * Dialog button handler that only dismisses the dialog; the stored activity and the button index
 * are not used.
 */
package com.nd.android.pandareader;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;
	DismissDialogListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
