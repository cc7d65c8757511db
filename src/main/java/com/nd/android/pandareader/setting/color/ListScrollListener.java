/*
 * Drives paging for the typeface list. The last reported scroll state is kept on the activity, and
 * scrolling to the end raises the row limit by ten and posts message 1000 to the activity's
 * handler.
 */
package com.nd.android.pandareader.setting.color;

import android.widget.AbsListView;

final class ListScrollListener
    implements AbsListView.OnScrollListener
{

    ListScrollListener(TypefaceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
          // Loads the next page once the end of the list is reached while scrolling
          if(firstVisibleItem + visibleItemCount >= totalItemCount && activity.scrollState != 0 && !activity.isWaiting() && !activity.refreshing && System.currentTimeMillis() - activity.lastLoadTime > 200L) {
              // The 200 ms gap against lastLoadTime, plus the refreshing and waiting checks, keep
              // repeated onScroll calls near the bottom from queuing several loads; for example,
              // loadedCount goes from 10 to 20 on the first trigger.
              activity.lastLoadTime = System.currentTimeMillis();
              activity.loadedCount += 10;
              activity.handler.sendEmptyMessage(1000);
          }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // A state of 0 is AbsListView.SCROLL_STATE_IDLE, so onScroll pages only while the list is
        // being scrolled or flung.
        activity.scrollState = scrollState;
    }

    final TypefaceActivity activity;
}
