/*
 * Client-side proxy for the mode service: each call writes the ModeService interface token, sends
 * one synchronous transaction to the remote binder and rethrows any reported exception. Both
 * parcels are recycled in finally, whether or not the call fails. registerClient uses code 1 and
 * stopMonitoring uses code 2.
 */
package com.nd.android.pandareader.setting.settingservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ModeServiceProxy implements ModeSettingsStore {

	private IBinder remote;

	ModeServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void stopMonitoring() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.nd.android.pandareader.setting.settingservice.ModeService");

			this.remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public void registerClient(ModeSetListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.nd.android.pandareader.setting.settingservice.ModeService");
			// A null listener is sent as a null binder instead of failing on asBinder.
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			this.remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
