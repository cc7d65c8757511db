/*
 * Scan controller that handles a location result or error for the share activity. It stores the
 * coordinates in the activity's static fields, or falls back to a random location when needed.
 * Then it hides the wait view, loads the shake count, shows the start page and stops scanning.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.Context;

final class LocationTask extends ScanController
{
  final ShakeShareActivity activity;

  LocationTask(ShakeShareActivity activity, Context context, PageBuffer pageBuffer, WifiScanner wifiScanner)
  {
    super(context, pageBuffer, wifiScanner);
    this.activity = activity;
  }

  @Override
  public final void onLocationError()
  {
    ShakeShareActivity.randomizeLocation();
    activity.hideWaiting();
    activity.loadShakeCount();
    activity.showInitPage();
    stopScan();
  }

  @Override
  public final void onLocationReady()
  {
    // A latitude or longitude of exactly 0 counts as no fix and is replaced by a random location.
    if ((getLatitude() != 0.0D) && (getLongitude() != 0.0D))
    {
      ShakeShareActivity.latitude = getLatitude();
      ShakeShareActivity.longitude = getLongitude();
      ShakeShareActivity.altitude = getAltitude();
      activity.hideWaiting();
      activity.loadShakeCount();
      activity.showInitPage();
    }
    else
    {
      ShakeShareActivity.randomizeLocation();
      activity.hideWaiting();
      activity.loadShakeCount();
      activity.showInitPage();
    }
    stopScan();
  }
}
