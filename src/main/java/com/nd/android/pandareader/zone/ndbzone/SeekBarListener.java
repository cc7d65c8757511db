/*
 * Drives page jumps from the page slider. While it moves, it updates the 1-based page indicator;
 * when the control panel is visible, it shows the indicator and reschedules its hiding. On release
 * it sets the jump direction in pageAction and starts downloading the chosen page.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;
import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CartoonOnlineActivity activity;

    SeekBarListener(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean z) {
        // Progress counts from 0, so progress 4 with 30 pages reads "5/30".
        activity.pageIndicator.setText(new StringBuilder(String.valueOf(String.valueOf(progress + 1))).append("/").append(activity.pageCount).toString());
        if (activity.controlPanel.getVisibility() == 0) {
            activity.pageIndicator.setVisibility(View.VISIBLE);
            // The pending hide is removed first, so the indicator disappears 1500 ms after the
            // last change.
            activity.uiHandler.removeCallbacks(activity.hideIndicatorTask);
            activity.uiHandler.postDelayed(activity.hideIndicatorTask, 1500);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing on the page already shown does nothing.
        if (seekBar.getProgress() != activity.currentPage) {
            activity.showLoading();
            if (activity.loadingView != null) {
                activity.loadingView.setVisibility(View.GONE);
                activity.loadingView.stopAnimation();
            }
            int progress = seekBar.getProgress();
            // 2 marks a forward jump and 1 a backward one, and the message handler uses this to
            // choose showNextPage or showPreviousPage.
            if (progress > activity.currentPage) {
                activity.pageAction = 2;
            } else {
                activity.pageAction = 1;
            }
            activity.pageLoader.startPageDownload(progress);
        }
    }
}
