/*
 * Book cover layout whose image is requested by URL from a DrawableCache loader, which must be set
 * first; the request passes this view to a StyleBookCoverLoadCallback.
 */
package com.nd.android.pandareader.zone.style.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.view.BookCoverLayout;

public class StyleBookCoverView extends BookCoverLayout
{
    private DrawableCache drawablePullover;

    public StyleBookCoverView(Context context)
    {
        super(context);
    }

    public StyleBookCoverView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    public void setDrawablePullover(DrawableCache drawablecache)
    {
        drawablePullover = drawablecache;
    }

    public void setImageUrl(String s)
    {
        // Nothing is requested when no loader is set or the URL is null or empty.
        if (drawablePullover != null && !TextUtils.isEmpty(s))
            drawablePullover.submitLoad(s, 0, new StyleBookCoverLoadCallback(this));
    }
}
