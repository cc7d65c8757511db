/*
 * Pull-to-refresh callback that flags the activity as refreshing, which blocks scroll paging. It
 * then calls refreshList to hide the extra item and queue a reload.
 */
package com.nd.android.pandareader.setting.color;

import com.nd.android.pandareader.shakeshare.OnRefreshListener;

final class PullRefreshListener
    implements OnRefreshListener
{

    PullRefreshListener(TypefaceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onRefresh()
    {
        activity.refreshing = true;
        TypefaceActivity.refreshList(activity);
    }

    final TypefaceActivity activity;
}
