package com.nd.android.pandareader.bookread;

import android.view.View;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityStack;

final class EyestrainDismissListener
    implements android.view.View.OnClickListener
{

    EyestrainDismissListener(EyestrainActivity eyestrainactivity)
    {
        activity = eyestrainactivity;
    }

    public final void onClick(View view)
    {
        EyestrainManager.setArmed(true);
        ActivityStack.getInstance();
        BaseActivity baseactivity = ActivityStack.findMatchingActivity(new ExcludedActivityFilter(this));
        if(baseactivity != null)
            baseactivity.finish();
        activity.finish();
    }

    final EyestrainActivity activity;
}
