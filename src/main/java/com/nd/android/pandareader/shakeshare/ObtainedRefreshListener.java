/*
 * Pull-to-refresh handler that resets the obtained list to page 1 and reloads that page with the
 * flag set to true.
 */
package com.nd.android.pandareader.shakeshare;

final class ObtainedRefreshListener
  implements OnRefreshListener
{
  final ShakeShareObtainedActivity activity;

  ObtainedRefreshListener(ShakeShareObtainedActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onRefresh()
  {
    this.activity.page = 1;
    ShakeShareObtainedActivity.loadDataQuietly(this.activity, this.activity.page, true);
  }
}
