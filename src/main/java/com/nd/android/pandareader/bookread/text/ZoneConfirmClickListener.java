/*
 * Whichever dialog button index arrives, sets the purchase task flags to true and false, then
 * exits the reader.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.zone.chapter.PurchaseUtil;

final class ZoneConfirmClickListener implements android.content.DialogInterface.OnClickListener {
    final TextViewerActivity activity;

    ZoneConfirmClickListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        PurchaseUtil.setTaskFlags(true, false);
        activity.exitReader();
    }
}
