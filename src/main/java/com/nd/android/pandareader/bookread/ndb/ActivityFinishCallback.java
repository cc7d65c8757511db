/*
 * Filter over open activities that matches by type alone. Any activity whose type is text_view
 * passes, whatever its state.
 */
package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * Matches the text reader, which is closed before a chapter opens in a new one.
 */
final class ActivityFinishCallback implements ActivityFilter {
    final NdbType1Activity activity;

    ActivityFinishCallback(NdbType1Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accept(BaseActivity candidate) {
        // Calling equals on the constant means a candidate with a null activity type simply fails
        // to match instead of throwing.
        return ActivityType.text_view.equals(candidate.getActivityType());
    }
}
