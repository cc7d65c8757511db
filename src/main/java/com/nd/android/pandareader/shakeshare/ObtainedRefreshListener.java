package com.nd.android.pandareader.shakeshare;

/**
 * Pull-to-refresh restarts loading from page 1.
 */
final class ObtainedRefreshListener
  implements RefreshListener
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
    ShakeShareObtainedActivity.loadObtainedPage(this.activity, this.activity.page, true);
  }
}
