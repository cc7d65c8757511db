/*
 * On connect, wraps the binder as the service interface, stores it in the viewer and registers the
 * viewer's client stub. On disconnect, it clears the stored service.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Once ConnService is bound, the viewer registers its client to receive the settings.
 */
final class ConnectionListener implements ServiceConnection {
	final VipImage image;

	ConnectionListener(VipImage image) {
		this.image = image;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		image.service = TestServiceStub.asInterface(binder);
		try {
			image.service.registerClient(image.clientStub);
		} catch (RemoteException e) {
			LogUtils.error(e);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		image.service = null;
	}
}
