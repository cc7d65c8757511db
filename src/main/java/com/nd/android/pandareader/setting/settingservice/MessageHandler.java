/*
 * Each message, whatever its content, asks the registered modeClient to reapply the mode; with no
 * client it is dropped, and a failed remote call is only logged.
 */
package com.nd.android.pandareader.setting.settingservice;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

/**
 * Tells the registered client that the power-saving mode has to be applied again.
 */
final class MessageHandler extends Handler {

	final ModeSetService service;

	MessageHandler(ModeSetService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (service.modeClient != null) {
			try {
				service.modeClient.notifyModeChanged();
			} catch (RemoteException e) {
				Log.e("ModeSetService", "notify", e);
			}
		}
	}
}
