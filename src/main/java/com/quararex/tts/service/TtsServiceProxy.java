/*
 * Marshals each TtsService call into a Parcel and sends it through the remote binder with
 * transact. It then rethrows any exception the service side wrote and reads back an int result.
 * The interface token always goes first, so the receiving side can check that the call is meant
 * for this interface. getState sends nothing more, submitTask sends a presence flag and the task,
 * and speakText and cancelText each send one string through callWithString.
 */
package com.quararex.tts.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls a TtsService in another process through its binder, with the transaction codes that
 * TtsServiceStub.onTransact answers: 1 getState, 2 submitTask, 3 speakText, 4 cancelText.
 */
final class TtsServiceProxy implements TtsService {

	private final IBinder remote;

	TtsServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public int getState() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.quararex.tts.service.ITtsService");
			remote.transact(1, data, reply, 0);
			// readException must come before readInt, because a failure on the far side is written
			// into the reply ahead of any result and is rethrown here.
			reply.readException();
			return reply.readInt();
		} finally {
			// Both parcels go back to the pool on every path, including when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int submitTask(TtsTask task) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.quararex.tts.service.ITtsService");
			// A leading int of 0 marks a null task, as the stub reads it.
			if (task != null) {
				data.writeInt(1);
				task.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(2, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int speakText(String text) throws RemoteException {
		return callWithString(3, text);
	}

	@Override
	public int cancelText(String text) throws RemoteException {
		return callWithString(4, text);
	}

	/**
	 * Shared by speakText and cancelText, which differ only in the transaction code, 3 or 4; a
	 * null text is written as it comes.
	 */
	private int callWithString(int code, String text) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.quararex.tts.service.ITtsService");
			data.writeString(text);
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
