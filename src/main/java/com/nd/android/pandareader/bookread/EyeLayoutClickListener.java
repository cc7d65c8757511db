/*
 * Click handler that finishes the held eye strain activity on any tap, closing the screen.
 */
package com.nd.android.pandareader.bookread;

import android.view.View;

/**
 * A tap on the eye strain screen closes it.
 */
final class EyeLayoutClickListener
    implements android.view.View.OnClickListener
{

    EyeLayoutClickListener(EyestrainActivity eyestrainActivity)
    {
        activity = eyestrainActivity;
    }

    public final void onClick(View view)
    {
        activity.finish();
    }

    final EyestrainActivity activity;
}
