/*
 * Updates the obtained-books list on the UI thread after a page load. Message 2 reloads the
 * activity's current page. Messages 0 and 1 refresh the list: the first refresh creates the
 * adapter from a copy of the items, after which 0 reattaches the adapter and 1 pushes a new copy
 * and redraws. Afterwards the header is shown or hidden, the footer is dropped on the last page
 * and the loading flag is cleared, or a network error is shown if the flag was already clear.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;

final class ObtainedListHandler extends Handler
{
  final ShakeShareObtainedActivity activity;

  ObtainedListHandler(ShakeShareObtainedActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    default:
      super.handleMessage(message);
      return;
    case 2:
      ShakeShareObtainedActivity.loadDataQuietly(this.activity, this.activity.page, false);
      return;
    case 0:
    case 1:
    }
    // The wait view stays up while hasMore is set.
    if ((this.activity.isWaiting()) && (!this.activity.hasMore))
      this.activity.hideWaiting();
    PullToRefreshListView refreshView = (PullToRefreshListView)this.activity.findViewById(R.id.listView);
    refreshView.resetHeader();
    if (this.activity.adapter == null)
    {
      this.activity.adapter = new ObtainedBookAdapter(this.activity.getBaseContext());
      // The adapter gets a copy, so later changes to the activity's list reach it only at the next
      // refresh.
      ArrayList books = new ArrayList(this.activity.items);
      this.activity.adapter.setBooks(books);
      this.activity.listView.setAdapter(this.activity.adapter);
    }
    else if (message.what == 0)
    {
      this.activity.listView.setAdapter(this.activity.adapter);
    }
    else
    {
      ArrayList books = new ArrayList(this.activity.items);
      this.activity.adapter.setBooks(books);
      this.activity.adapter.notifyDataSetChanged();
    }
    // With rows the header hides; with none, it shows only while loading is still set.
    if (this.activity.adapter.getCount() > 0)
      refreshView.hideHeader();
    else if (this.activity.loading)
      refreshView.showHeader();
    // Any exception from removing the footer is logged, and the flag handling below still runs.
    try
    {
      // last page reached: drop the "load more" footer
      if (this.activity.page >= this.activity.currentIndex)
        this.activity.listView.removeFooterView(this.activity.footerView);
    }
    catch (Exception e)
    {
      LogUtils.debug(e);
    }
    // A loading flag that is already false at this point is treated as a failed fetch.
    if (!this.activity.loading)
    {
      ToastUtil.showMessage(R.string.network_error);
      return;
    }
    this.activity.loading = false;
  }
}
