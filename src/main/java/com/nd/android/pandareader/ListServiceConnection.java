/*
 * Links the list activity to the setting service: on connect it stores the service interface on
 * the activity and registers the activity's modeSetListener with it.
 */
package com.nd.android.pandareader;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.nd.android.pandareader.setting.settingservice.SettingServiceStub;
import com.nd.android.pandareaderlib.util.LogUtils;

final class ListServiceConnection implements ServiceConnection {
	
	final BaseListActivity activity;

	ListServiceConnection(BaseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Stored before registering, so the activity holds the interface even if registration
		// throws; a RemoteException is only printed.
		activity.modeSettingsStore = SettingServiceStub.asInterface(service);
		LogUtils.info("connect");
		try {
			//注册省电通知接收器
			activity.modeSettingsStore.registerClient(activity.modeSetListener);			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		try {
			// Disconnect registers a null client only when skipPowerSave is true; otherwise it
			// does nothing.
			if (activity.skipPowerSave) {
				activity.modeSettingsStore.registerClient(null);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
