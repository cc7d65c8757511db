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

    EyestrainResumeFilter(EyestrainActivity eyestrainactivity)
    {
        activity = eyestrainactivity;
    }

    public final boolean accept(BaseActivity baseactivity)
    {
        return baseactivity != null && baseactivity.getActivityType() == ActivityType.text_view;
    }

    final EyestrainActivity activity;
}
