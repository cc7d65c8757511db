/*
 * Copies each non-null platform location update into the share activity's static latitude,
 * longitude and altitude fields. Provider enable, disable and status events are ignored.
 */
package com.nd.android.pandareader.shakeshare;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener
  implements LocationListener
{
  @Override
  public final void onLocationChanged(Location location)
  {
    // A null update leaves the previous coordinates in place.
    if (location != null)
    {
      ShakeShareActivity.latitude = location.getLatitude();
      ShakeShareActivity.longitude = location.getLongitude();
      ShakeShareActivity.altitude = location.getAltitude();
    }
  }

  @Override
  public final void onProviderDisabled(String provider)
  {
  }

  @Override
  public final void onProviderEnabled(String provider)
  {
  }

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras)
  {
  }
}
