/*
 * Dismisses the batch-download dialog, then on button 0 notifies the owner's status listener and
 * on button 1 its view callback.
 */
package com.nd.android.pandareader.zone.chapter;

import android.content.DialogInterface;

final class ChapterDialogListener implements DialogInterface.OnClickListener {
	
	final BatchDownloadButton owner;

	ChapterDialogListener(BatchDownloadButton button) {
		owner = button;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Other button indexes only dismiss the dialog.
		switch (which) {
			case 0:
				owner.dismissDialog();
				if (owner.statusListener != null) {
					owner.statusListener.onDone();
				}
				break;
			case 1:
				owner.dismissDialog();
				if (owner.viewCallback != null) {
					owner.viewCallback.onFinished();
				}
				break;
		}
	}
}
