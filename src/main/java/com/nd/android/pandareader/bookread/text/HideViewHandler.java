/*
 * Hides the activity's adImage view whenever any message arrives, whatever its code, and does
 * nothing if the view is null.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class HideViewHandler extends Handler
{
    final TextViewerActivity activity;

    HideViewHandler(final TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        if (activity.adImage != null)
        {
        	activity.adImage.setVisibility(View.GONE);
        }
    }

}
