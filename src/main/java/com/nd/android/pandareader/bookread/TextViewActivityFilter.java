/*
 * Stack filter that accepts only activities of type text_view. PanelUpdateHandler passes it to
 * findMatchingActivity to decide whether the eye strain panel shows.
 */
package com.nd.android.pandareader.bookread;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

final class TextViewActivityFilter
    implements ActivityFilter
{

    TextViewActivityFilter(PanelUpdateHandler panelUpdateHandler)
    {
        handler = panelUpdateHandler;
    }

    public final boolean accept(BaseActivity baseActivity)
    {
        ActivityType activityType = baseActivity.getActivityType();
        return baseActivity != null && activityType == ActivityType.text_view;
    }

    final PanelUpdateHandler handler;
}
