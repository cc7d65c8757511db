/*
 * Click handler for the go-to button. It arms EyestrainManager, finishes the activity that
 * findMatchingActivity returns for ExcludedActivityFilter, if there is one, and then finishes the
 * eye strain screen itself.
 */
package com.nd.android.pandareader.bookread;

import android.view.View;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityStack;

final class EyestrainDismissListener
    implements android.view.View.OnClickListener
{

    EyestrainDismissListener(EyestrainActivity eyestrainActivity)
    {
        activity = eyestrainActivity;
    }

    public final void onClick(View view)
    {
        EyestrainManager.setArmed(true);
        ActivityStack.getInstance();
        BaseActivity baseActivity = ActivityStack.findMatchingActivity(new ExcludedActivityFilter(this));
        if(baseActivity != null)
            baseActivity.finish();
        activity.finish();
    }

    final EyestrainActivity activity;
}
