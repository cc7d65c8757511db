/*
 * Server-side binder base for the TTS service. asInterface gives callers either the in-process
 * implementation or a proxy. onTransact unpacks each incoming call and runs the matching abstract
 * method, which subclasses implement. It then writes a no-exception marker followed by the int
 * result.
 */
package com.quararex.tts.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * {@hide}
 */
public abstract class TtsServiceStub extends Binder implements TtsService {
	/**
	 * Cast an IBinder object into an ITtsService interface, generating a proxy
	 * if needed.
	 */
	public static TtsService asInterface(IBinder iBinder) {
		if (iBinder == null) {
			return null;
		}
		IInterface localInterface = iBinder.queryLocalInterface("com.quararex.tts.service.ITtsService");
		return (localInterface instanceof TtsService) ? ((TtsService) localInterface)
				: new TtsServiceProxy(iBinder);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// Codes 1 to 4 select getState, submitTask, speakText and cancelText, and each first
		// checks the interface descriptor. Any other code falls back to Binder's default handling.
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("com.quararex.tts.service.ITtsService");
			return true;
		case 1: // getState
			data.enforceInterface("com.quararex.tts.service.ITtsService");
			int state = getState();
			reply.writeNoException();
			reply.writeInt(state);
			return true;
		case 2: // submitTask
			data.enforceInterface("com.quararex.tts.service.ITtsService");
			TtsTask task;
			// A leading 0 marks a null task; any other value means a TtsTask follows in the
			// parcel.
			if (data.readInt() == 0) {
				task = null;
			} else {
				task = (TtsTask) TtsTask.CREATOR.createFromParcel(data);
			}
			int submitTaskResult = submitTask(task);
			reply.writeNoException();
			reply.writeInt(submitTaskResult);
			return true;
		case 3: // speakText
			data.enforceInterface("com.quararex.tts.service.ITtsService");
			int speakTextResult = speakText(data.readString());
			reply.writeNoException();
			reply.writeInt(speakTextResult);
			return true;
		case 4: // cancelText
			data.enforceInterface("com.quararex.tts.service.ITtsService");
			int cancelTextResult = cancelText(data.readString());
			reply.writeNoException();
			reply.writeInt(cancelTextResult);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
