/*
 * Receiving side of the ModeClient listener: subclasses implement notifyModeChanged, and
 * onTransact runs it for transaction code 1 after checking the interface token, matching what
 * ModeClientProxy sends.
 */
package com.nd.android.pandareader.setting.settingservice;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ModeClientStub extends Binder implements ModeSetListener {

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 1:
			data.enforceInterface("com.nd.android.pandareader.setting.settingservice.ModeClient");
			notifyModeChanged();
			reply.writeNoException();
			return true;
		// Answers this code with the interface descriptor string; unknown codes go to Binder.
		case 1598968902:
			reply.writeString("com.nd.android.pandareader.setting.settingservice.ModeClient");
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}

}
