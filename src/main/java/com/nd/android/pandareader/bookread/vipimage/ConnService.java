/*
 * Bound service that hands out a ConnServiceBinder from onBind; that binder works on this
 * service's settings, client and favorites fields. settings is set in onCreate, and client stays
 * null until a caller registers one.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.setting.AppSettings;

public class ConnService extends Service
{
  AppSettings settings;
  Client client = null;
  FavoriteStore favorites = new FavoriteStore();
  TestServiceStub binder = new ConnServiceBinder(this);

  @Override
  public IBinder onBind(Intent intent) {
    Log.d("ConnSerivce", "begin to bind");
    return binder;
  }

  @Override
  public void onCreate() {
    this.settings = AppSettings.getInstance();
  }
}
