/*
 * Opens the activity's sidebar on click. It catches and logs any Throwable, errors included, so
 * nothing is thrown back into click dispatch.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareaderlib.util.LogUtils;

final class RetryClickListener implements android.view.View.OnClickListener {
    final TextViewerActivity activity;

    RetryClickListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onClick(View view) {
        try {
            TextViewerActivity.openSidebar(activity);
        } catch (Throwable throwable) {
            LogUtils.error(throwable);
        }
    }
}
