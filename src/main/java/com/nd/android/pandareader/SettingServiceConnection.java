/*
 * Connects the activity to the settings service. On connect it wraps the binder into activity.mc
 * and registers activity.client with it; on disconnect the main activity registers null instead.
 * Exceptions from either call are logged, not thrown.
 */
package com.nd.android.pandareader;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nd.android.pandareader.setting.settingservice.SettingServiceStub;
import com.nd.android.pandareaderlib.util.LogUtils;

final class SettingServiceConnection implements ServiceConnection {
    final BaseActivity activity;

    SettingServiceConnection(BaseActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name,
            IBinder binder) {
        activity.mc = SettingServiceStub.asInterface(binder);
        try {
            activity.mc.registerClient(activity.client);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        try {
            // Only the main activity unregisters; for any other activity, a disconnect leaves the
            // registration untouched.
            if (activity.isMainActivity())
                activity.mc.registerClient(null);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }
}
