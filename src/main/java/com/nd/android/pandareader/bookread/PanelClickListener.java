/*
 * Click handler with an empty body, kept together with the eye strain activity it was made for.
 */
package com.nd.android.pandareader.bookread;

import android.view.View;

/**
 * Takes taps on the listen panel, so they do not reach the eye strain screen beneath and close
 * it; only the panel's button acts.
 */
final class PanelClickListener
    implements android.view.View.OnClickListener
{

    PanelClickListener(EyestrainActivity eyestrainActivity)
    {
        activity = eyestrainActivity;
    }

    /**
     * Having a handler at all is what matters: the click is taken here and goes no further.
     */
    public final void onClick(View view)
    {
    }

    final EyestrainActivity activity;
}
