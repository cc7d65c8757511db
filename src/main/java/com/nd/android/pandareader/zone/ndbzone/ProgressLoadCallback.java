/*
 * Handles a finished catalog lookup by hiding the loading view, jumping to the chosen entry's
 * page, and then moving pageSeekBar to the new currentPage so the slider matches. The Integer
 * result indexes catalogPages, and loadCurrentPage runs with pageAction -1.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class ProgressLoadCallback extends Callback {
    final CartoonOnlineActivity activity;

    ProgressLoadCallback(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onSuccess(Object obj) {
        Integer integer = (Integer) obj;
        if (activity.loadingView.getVisibility() == 0) {
            activity.loadingView.setVisibility(View.GONE);
            activity.loadingView.stopAnimation();
        }
        int position = integer.intValue();
        // Position 0 opens page 0. Negative positions, and positions at or past
        // catalogTitles.size(), change nothing, including the slider.
        if (position <= 0 || position >= activity.catalogTitles.size()) {
            if (position == 0) {
                CartoonOnlineActivity cartoonOnlineActivity = activity;
                CartoonOnlineActivity cartoonOnlineActivity2 = activity;
                cartoonOnlineActivity2.currentPage = 0;
                cartoonOnlineActivity.pageAction = -1;
                activity.loadCurrentPage();
                activity.pageSeekBar.setProgress(activity.currentPage);
                return;
            }
            return;
        }
        CartoonOnlineActivity cartoonOnlineActivity3 = activity;
        CartoonOnlineActivity cartoonOnlineActivity4 = activity;
        // catalogPages holds page numbers as strings, so an entry that is not numeric throws
        // NumberFormatException.
        cartoonOnlineActivity4.currentPage = Integer.parseInt((String) activity.catalogPages.get(position));
        cartoonOnlineActivity3.pageAction = -1;
        activity.loadCurrentPage();
        // The slider is set after loading starts, from the page number just parsed.
        activity.pageSeekBar.setProgress(activity.currentPage);
    }
}
