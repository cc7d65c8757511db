/*
 * Dialog handler that dismisses the dialog, ends the purchase task, sets exitRequested and flushes
 * the pending record before finish, so that work happens while the activity is still alive.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.content.DialogInterface;

/**
 * 确认退出：取消购买任务并关闭目录
 */
final class ConfirmExitListener implements DialogInterface.OnClickListener {
    final ROChapterActivity activity;

    ConfirmExitListener(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.endPurchaseTask(true, false);
        activity.exitRequested = true;
        activity.flushPendingRecord();
        activity.finish();
    }
}
