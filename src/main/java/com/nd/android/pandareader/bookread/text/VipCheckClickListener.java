/*
 * On click, shows dialog 460 while a purchase task is still running, and otherwise exits the
 * reader at once.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.zone.chapter.PurchaseUtil;

final class VipCheckClickListener implements android.view.View.OnClickListener {
    final TextViewerActivity activity;

    VipCheckClickListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onClick(View view) {
        if (PurchaseUtil.isTaskAlive())
            activity.showDialog(460);
        else
            activity.exitReader();
    }
}
