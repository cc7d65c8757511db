package com.nd.android.pandareader.bookread;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

final class ExcludedActivityFilter
    implements ActivityFilter
{

    ExcludedActivityFilter(EyestrainDismissListener eyestraindismisslistener)
    {
        listener = eyestraindismisslistener;
    }

    public final boolean accept(BaseActivity baseactivity)
    {
        ActivityType activitytype = baseactivity.getActivityType();
        return baseactivity != null && (activitytype == ActivityType.note_share || activitytype == ActivityType.ro_chapter || activitytype == ActivityType.epub_info || activitytype == ActivityType.chm_viewer2 || activitytype == ActivityType.ndz_chapter);
    }

    final EyestrainDismissListener listener;
}
