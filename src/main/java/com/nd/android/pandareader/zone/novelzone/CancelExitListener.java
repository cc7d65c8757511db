/*
 * Negative button of ROChapterActivity's exit prompt: it only dismisses the dialog, so the
 * activity and its work keep running.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.content.DialogInterface;

/**
 * 不退出，购买任务继续
 */
final class CancelExitListener implements DialogInterface.OnClickListener {
    final ROChapterActivity activity;

    CancelExitListener(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
