package com.nd.android.pandareader.bookread;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

final class TextViewActivityFilter
    implements ActivityFilter
{

    TextViewActivityFilter(PanelUpdateHandler panelupdatehandler)
    {
        handler = panelupdatehandler;
    }

    public final boolean accept(BaseActivity baseactivity)
    {
        ActivityType activitytype = baseactivity.getActivityType();
        return baseactivity != null && activitytype == ActivityType.text_view;
    }

    final PanelUpdateHandler handler;
}
