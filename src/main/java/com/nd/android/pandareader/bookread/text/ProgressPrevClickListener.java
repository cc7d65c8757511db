/*
 * Jumps the reader to the previous stored position in the text config's back history, then updates
 * the progress bar, the percent field and the history buttons. With no text view it only shows a
 * loading toast. Pending message 114 is removed first, so a deferred jump queued earlier cannot
 * land after this one.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

final class ProgressPrevClickListener implements android.view.View.OnClickListener {
    final TextViewerActivity activity;

    ProgressPrevClickListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onClick(View view) {
        if (activity.textDraw != null) {
            if (activity.chapterLoadHandler != null)
                activity.chapterLoadHandler.removeMessages(114);
            // During a page-turn animation the position goes to chapterLoadHandler as message 114
            // after 500 ms. Only the progress display changes now.
            if (activity.textDraw.isPageTurning()) {
                // while the page is animating, the jump itself is deferred to the handler
                try {
                    PagePosition pageposition = activity.textDraw.getTextConfig().back();
                    if (pageposition != null) {
                        if (activity.chapterLoadHandler != null)
                            activity.chapterLoadHandler.sendMessageDelayed(activity.chapterLoadHandler.obtainMessage(114, pageposition), 500L);
                        // The bar counts tenths of a percent of the book size. An offset of 8000
                        // in 32000 gives 25.0 percent and a progress of 250.
                        float percent = (float)Math.round(((float)pageposition.getActualOffset() / (float)activity.bookInfo.getSize()) * 100F * 100F) / 100F;
                        activity.progressBar.setProgress(Math.round(percent * 10F));
                        if (activity.editText != null)
                            activity.editText.setText((new StringBuilder(String.valueOf(percent))).toString());
                        activity.updateHistoryButtons();
                    }
                } catch (Exception exception) {
                    LogUtils.error(exception);
                }
            } else
                try {
                    PagePosition pageposition = activity.textDraw.getTextConfig().back();
                    if (pageposition != null) {
                        long offset = pageposition.getActualOffset();
                        // The offset is set directly, and the view is redrawn after the progress
                        // controls and history buttons are updated.
                        activity.textDraw.setOffset(offset, 0, false, true);
                        float percent = (float)Math.round(((float)offset / (float)activity.bookInfo.getSize()) * 100F * 100F) / 100F;
                        activity.progressBar.setProgress(Math.round(percent * 10F));
                        if (activity.editText != null)
                            activity.editText.setText((new StringBuilder(String.valueOf(percent))).toString());
                        activity.updateHistoryButtons();
                        activity.refreshTextView();
                    }
                } catch (Exception exception) {
                    LogUtils.error(exception);
                }
        } else {
            ToastUtil.showToast(R.string.common_message_isLoading);
        }
    }
}
