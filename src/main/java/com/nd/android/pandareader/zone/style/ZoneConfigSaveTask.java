/*
 * Background job for the first configuration load: copies the bundled zone.cfg asset to the target
 * path, then submits the configuration request with the caller's loader and listener.
 */
package com.nd.android.pandareader.zone.style;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareaderlib.util.LogUtils;

final class ZoneConfigSaveTask implements Runnable {
    private final String zoneFilePath;
    private final NdDataLoader requestClient;
    private final PullListener callback;

    ZoneConfigSaveTask(String zoneFilePath, NdDataLoader requestClient, PullListener callback) {
        this.zoneFilePath = zoneFilePath;
        this.requestClient = requestClient;
        this.callback = callback;
    }

    public final void run() {

        try {
            FileNameUtil.copyAssetToFile(ApplicationInit.appContext, "zone.cfg", zoneFilePath);
        } catch (Exception ex) {
            LogUtils.error(ex);
        }

        // The request is made even when the copy failed, and its own failures are only logged, so
        // the listener gets no error call from this task.
        try {
            FormViewPool.requestZoneConfig(requestClient, zoneFilePath, callback);
        } catch (Exception ex) {
            LogUtils.error(ex);
        }
    }
}
