/*
 * Handles a finished catalog lookup by hiding the loading view and jumping to the chosen entry's
 * page. The Integer result indexes catalogPages, whose string is parsed into currentPage before
 * loadCurrentPage runs with pageAction -1.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class ProgressJumpCallback extends Callback {
    final CartoonOnlineActivity activity;

    ProgressJumpCallback(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onSuccess(Object obj) {
        Integer integer = (Integer) obj;
        // A visibility of 0 is View.VISIBLE.
        if (activity.loadingView.getVisibility() == 0) {
            activity.loadingView.setVisibility(View.GONE);
            activity.loadingView.stopAnimation();
        }
        int position = integer.intValue();
        // Position 0 opens page 0 directly. Negative positions, and positions at or past
        // catalogTitles.size(), do nothing. For example, position 3 with 10 titles loads the page
        // stored at index 3.
        if (position <= 0 || position >= activity.catalogTitles.size()) {
            if (position == 0) {
                CartoonOnlineActivity cartoonOnlineActivity = activity;
                CartoonOnlineActivity cartoonOnlineActivity2 = activity;
                cartoonOnlineActivity2.currentPage = 0;
                cartoonOnlineActivity.pageAction = -1;
                activity.loadCurrentPage();
                return;
            }
            return;
        }
        CartoonOnlineActivity cartoonOnlineActivity3 = activity;
        CartoonOnlineActivity cartoonOnlineActivity4 = activity;
        cartoonOnlineActivity4.currentPage = Integer.parseInt((String) activity.catalogPages.get(position));
        cartoonOnlineActivity3.pageAction = -1;
        activity.loadCurrentPage();
    }
}
