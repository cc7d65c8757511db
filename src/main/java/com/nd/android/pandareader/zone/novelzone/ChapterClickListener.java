/*
 * Click listener for chapter views that also offers a retry callback.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.View;

public abstract interface ChapterClickListener extends View.OnClickListener
{
    public abstract void onRetry();
}
