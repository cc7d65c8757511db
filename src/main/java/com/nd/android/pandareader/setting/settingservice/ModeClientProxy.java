/*
 * Client-side Binder proxy for the mode listener: notifyModeChanged sends an empty call with the
 * ModeClient interface token as transaction code 1 to the remote object, and rethrows any
 * exception the other side reported.
 */
package com.nd.android.pandareader.setting.settingservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ModeClientProxy implements ModeSetListener {

	private IBinder remote;

	ModeClientProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void notifyModeChanged() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.nd.android.pandareader.setting.settingservice.ModeClient");
			this.remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

}
