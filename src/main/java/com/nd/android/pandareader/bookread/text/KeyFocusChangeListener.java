/*
 * Only when the attached view gains focus and a text view exists does it call
 * setKeyWorkRequest(true). Losing focus does nothing.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class KeyFocusChangeListener implements android.view.View.OnFocusChangeListener {
    final TextViewerActivity activity;

    KeyFocusChangeListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        if (flag && activity.textDraw != null)
            activity.textDraw.setKeyWorkRequest(true);
    }
}
