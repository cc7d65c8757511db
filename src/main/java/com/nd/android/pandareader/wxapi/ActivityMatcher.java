/*
 * An ActivityFilter over the activity stack that accepts only ShareActivity instances; the
 * WXEntryActivity it is built with is stored but not read by accept.
 */
package com.nd.android.pandareader.wxapi;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;
import com.nd.android.pandareader.share.ShareActivity;

/**
 * Picks the share screen out of the activity stack, so that it closes once WeChat has answered.
 */
final class ActivityMatcher implements ActivityFilter {

    final WXEntryActivity activity;

    ActivityMatcher(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accept(BaseActivity baseActivity) {
        // Subclasses of ShareActivity match too, since instanceof is used.
        return baseActivity instanceof ShareActivity;
    }
}
