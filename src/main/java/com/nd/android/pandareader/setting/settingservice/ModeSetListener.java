/*
 * Binder-style callback the service calls on its client; RemoteException means the call could not
 * reach the client.
 */
package com.nd.android.pandareader.setting.settingservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the power-saving service: told when the mode must be applied again.
 */
public interface ModeSetListener extends IInterface {

	public void notifyModeChanged() throws RemoteException;
}
