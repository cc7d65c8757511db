/*
 * Stack filter that accepts an activity whose type is note_share, ro_chapter, epub_info,
 * chm_viewer2 or ndz_chapter. EyestrainDismissListener passes it to
 * ActivityStack.findMatchingActivity to pick the screen it finishes together with the eye strain
 * screen.
 */
package com.nd.android.pandareader.bookread;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

final class ExcludedActivityFilter
    implements ActivityFilter
{

    ExcludedActivityFilter(EyestrainDismissListener eyestrainDismissListener)
    {
        listener = eyestrainDismissListener;
    }

    public final boolean accept(BaseActivity baseActivity)
    {
        ActivityType activityType = baseActivity.getActivityType();
        return baseActivity != null && (activityType == ActivityType.note_share || activityType == ActivityType.ro_chapter || activityType == ActivityType.epub_info || activityType == ActivityType.chm_viewer2 || activityType == ActivityType.ndz_chapter);
    }

    final EyestrainDismissListener listener;
}
