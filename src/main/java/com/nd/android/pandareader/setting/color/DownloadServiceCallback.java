/*
 * Service connection created by TypefaceActivity.onResume. Once the download service is bound, it
 * stores the service's downloader on the activity and registers the activity's download listener
 * on it.
 */
package com.nd.android.pandareader.setting.color;

import android.os.RemoteException;

import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.LogUtils;

final class DownloadServiceCallback extends DownloadServiceConnection
{

    DownloadServiceCallback(TypefaceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onBound()
    {
        super.onBound();
        // A RemoteException is logged and swallowed, so downloadBinder can be set even when the
        // callback registration on it failed.
        try {
          activity.downloadBinder = getDownloader();
          activity.downloadBinder.setCallback(activity.downloadListener);
        }catch(RemoteException e) {
            LogUtils.error(e);
        }
    }

    final TypefaceActivity activity;
}
