/*
 * Declares the two remote calls clients make on the mode settings service: register a
 * ModeSetListener, and stop monitoring; either can throw RemoteException.
 */
package com.nd.android.pandareader.setting.settingservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The power-saving service as its clients see it.
 */
public interface ModeSettingsStore extends IInterface {

	public void registerClient(ModeSetListener listener) throws RemoteException;

	public void stopMonitoring() throws RemoteException;
}
