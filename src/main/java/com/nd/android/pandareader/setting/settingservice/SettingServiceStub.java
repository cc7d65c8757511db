/*
 * Dispatches incoming binder calls to registerClient and stopMonitoring, which a subclass
 * implements. The constructor attaches this object under DESCRIPTOR, so asInterface in the owning
 * process gets the object back directly, while other processes get a ModeServiceProxy around the
 * binder. Every call checks the interface token before it reads any arguments.
 */
package com.nd.android.pandareader.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of ModeSettingsStore: code 1 registers a client, code 2 stops monitoring, matching
 * ModeServiceProxy.
 */
public abstract class SettingServiceStub extends Binder implements ModeSettingsStore {

	static final String DESCRIPTOR = "com.nd.android.pandareader.setting.settingservice.ModeService";

	static final String CLIENT_DESCRIPTOR = "com.nd.android.pandareader.setting.settingservice.ModeClient";

	public SettingServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * The local object when the service runs in this process, a proxy otherwise.
	 */
	public static ModeSettingsStore asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		// queryLocalInterface finds the object attached in the constructor only when the binder
		// lives in this process.
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local != null && local instanceof ModeSettingsStore) {
			return (ModeSettingsStore) local;
		}
		return new ModeServiceProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 1: {
			data.enforceInterface(DESCRIPTOR);
			IBinder binder = data.readStrongBinder();
			// A listener binder from this process is used directly, and one from elsewhere is
			// wrapped in ModeClientProxy; a null binder registers null.
			ModeSetListener listener = null;
			if (binder != null) {
				IInterface local = binder.queryLocalInterface(CLIENT_DESCRIPTOR);
				listener = (local != null && local instanceof ModeSetListener) ? (ModeSetListener) local
						: new ModeClientProxy(binder);
			}
			registerClient(listener);
			reply.writeNoException();
			return true;
		}
		case 2:
			data.enforceInterface(DESCRIPTOR);
			stopMonitoring();
			reply.writeNoException();
			return true;
		// Answers with the descriptor alone, without enforceInterface, so a caller can ask which
		// interface this binder serves.
		case 1598968902:
			reply.writeString(DESCRIPTOR);
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
