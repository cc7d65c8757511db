/*
 * Handler that EyestrainActivity posts once, 500 ms after creation, to set its panel visibility
 * from the activity stack. Every message is handled the same way. The panel shows when a text_view
 * activity is on the stack and the activity at index 1 is not a VipImage; otherwise it is hidden.
 */
package com.nd.android.pandareader.bookread;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.common.ActivityStack;

final class PanelUpdateHandler extends Handler
{

    PanelUpdateHandler(EyestrainActivity eyestrainActivity)
    {
        super();
        activity = eyestrainActivity;
    }

    public final void handleMessage(Message message)
    {
        ActivityStack.getInstance();
        BaseActivity baseActivity = ActivityStack.findMatchingActivity(new TextViewActivityFilter(this));
        ActivityStack.getInstance();
        BaseActivity baseactivity1 = ActivityStack.getActivityAt(1);
        int i;
        if(baseActivity != null && (baseactivity1 == null || !(baseactivity1 instanceof VipImage)))
            i = 1;
        else
            i = 0;
        if(activity.panel != null)
        {
            View view = activity.panel;
            int j;
            // The values 0 and 8 are View.VISIBLE and View.GONE.
            if(i != 0)
                j = 0;
            else
                j = 8;
            view.setVisibility(j);
        }
    }

    final EyestrainActivity activity;
}
