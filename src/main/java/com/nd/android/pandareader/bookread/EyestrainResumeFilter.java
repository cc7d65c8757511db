/*
 * Activity filter that accepts only a non-null activity whose type is ActivityType.text_view; any
 * other activity, or null, is rejected.
 */
package com.nd.android.pandareader.bookread;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * Accepts the text reader, so the listen panel is shown on resume only while a text book is open
 * beneath the eye strain screen.
 */
final class EyestrainResumeFilter
    implements ActivityFilter
{

    EyestrainResumeFilter(EyestrainActivity eyestrainActivity)
    {
        activity = eyestrainActivity;
    }

    public final boolean accept(BaseActivity baseActivity)
    {
        // The null check comes first, so a missing activity yields false instead of failing.
        return baseActivity != null && baseActivity.getActivityType() == ActivityType.text_view;
    }

    final EyestrainActivity activity;
}
