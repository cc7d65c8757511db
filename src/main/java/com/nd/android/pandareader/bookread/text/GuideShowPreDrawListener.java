/*
 * Shows the sliding guide just before the given view draws, removing itself from the tree observer
 * so it fires once.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.ViewTreeObserver;

import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;

final class GuideShowPreDrawListener implements android.view.ViewTreeObserver.OnPreDrawListener {
    private final View view;
    final TextViewerActivity activity;

    GuideShowPreDrawListener(TextViewerActivity textviewer, View view) {
        activity = textviewer;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        if (view != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            GuideManager.show(activity, GuideStep.sliding);
        }
        // Returning false cancels this draw pass.
        return false;
    }
}
