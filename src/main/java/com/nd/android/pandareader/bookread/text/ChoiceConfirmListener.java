package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

/**
 * Confirms auto-scroll. In turn-page mode 0 the selected index becomes the mode; in any other mode
 * it is forced to 3.
 */
final class ChoiceConfirmListener implements DialogInterface.OnClickListener {
	ChoiceConfirmListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if(this.activity.settings.getTurnPageMode()==0){
			this.activity.settings.setAutoScrollMode(this.activity.scrollStyleIndex);
		}else{
			this.activity.settings.setAutoScrollMode(3);
		}

		dialog.dismiss();
		this.activity.showScrollToast(true);
		// The flag is set before the background task starts so that the task sees it from the
		// first moment.
		this.activity.chapterLoading = true;
		this.activity.startBackgroundTask();
		// The helper hears of the run's start; false: a delayed start that may still be queued is
		// dropped.
		if (this.activity.autoScrollHelper != null)
			this.activity.autoScrollHelper.setRunning(false);
	}

	final TextViewerActivity activity;
}
