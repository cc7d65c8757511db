/*
 * Listener wrapper that stores a pulled zone configuration in FormViewPool's static field and then
 * forwards it; errors are passed through untouched.
 */
package com.nd.android.pandareader.zone.style;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdZoneConfigData;

final class ZoneConfigPullCallback implements PullListener {
    private final PullListener delegate;

    ZoneConfigPullCallback(PullListener delegate) {
        this.delegate = delegate;
    }

    public final void onError(int taskId, int errCode, RequestFlag flag) {
        if (delegate != null) {
            delegate.onError(taskId, errCode, flag);
        }
    }

    public final void onPulled(int taskId, Object data, RequestFlag flag) {
        NdZoneConfigData config = (NdZoneConfigData) data;
        // Stored before the delegate runs, so the delegate can already read the new values; a null
        // result clears the stored configuration.
        FormViewPool.setZoneConfig(config);

        if (delegate != null) {
            delegate.onPulled(taskId, config, flag);
        }
    }
}
