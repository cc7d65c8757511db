/*
 * Refreshes the list of other users' shares in the share activity on the UI thread. Message 2
 * reloads the page at otherPageIndex. Messages 0 and 1 rebuild the list: the first time, a new
 * adapter is filled from a copy of otherShareList; after that, 0 reattaches the adapter and 1
 * swaps in a fresh copy and redraws. Then the footer is dropped on the last page, and
 * isLoadingShareOut is cleared, or a network error is shown if it was already clear.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;

final class OtherListHandler extends Handler
{
  final ShakeShareActivity activity;

  OtherListHandler(ShakeShareActivity activity)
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
      ShakeShareActivity.loadShareListSilently(this.activity, this.activity.otherPageIndex, false);
      return;
    case 0:
    case 1:
    }
    // The wait view is hidden whenever it is showing, whatever pages remain.
    if (this.activity.isWaiting())
      this.activity.hideWaiting();
    PullToRefreshListView refreshView = (PullToRefreshListView)this.activity.findViewById(R.id.refreshOtherListView);
    refreshView.resetHeader();
    // The pull-to-refresh view wraps the list, so adapter and footer changes go to the inner
    // ListView.
    ListView listView = (ListView)refreshView.getAdapterView();
    if (this.activity.shareInTask == null)
    {
      this.activity.shareInTask = new ShareListAdapter(this.activity.getApplicationContext(), false);
      ArrayList items = new ArrayList(this.activity.otherShareList);
      this.activity.shareInTask.setItems(items);
      listView.setAdapter(this.activity.shareInTask);
    }
    else if (message.what == 0)
    {
      listView.setAdapter(this.activity.shareInTask);
    }
    else
    {
      ArrayList items = new ArrayList(this.activity.otherShareList);
      this.activity.shareInTask.setItems(items);
      this.activity.shareInTask.notifyDataSetChanged();
    }
    // Errors from removing the footer are only logged and do not stop the flag handling below.
    try
    {
      // last page reached: drop the "load more" footer
      if (this.activity.otherPageIndex >= this.activity.otherPageSize)
        listView.removeFooterView(this.activity.otherFooter);
    }
    catch (Exception e)
    {
      LogUtils.debug(e);
    }
    // A clear loading flag at this point means the fetch failed.
    if (!this.activity.isLoadingShareOut)
    {
      ToastUtil.showMessage(R.string.network_error);
      return;
    }
    this.activity.isLoadingShareOut = false;
  }
}
