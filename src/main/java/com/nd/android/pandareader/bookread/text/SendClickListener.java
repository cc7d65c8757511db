/*
 * On click, hides the keyboard for the clicked view and asks the activity's finishHandler for
 * message 2 after 200 ms, the code FinishHandler answers by finishing the activity.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class SendClickListener
    implements android.view.View.OnClickListener
{
    final HastenActivity activity;

    SendClickListener(HastenActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view) {
        ReaderUtils.hideSoftKeyboard(view);
        activity.finishHandler.sendEmptyMessageDelayed(2, 200L);
    }
}
