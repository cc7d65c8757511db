/*
 * Declares the four calls the TTS service answers across processes, each returning an int;
 * TtsServiceProxy sends them from the caller's side as binder transactions.
 */
package com.quararex.tts.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The TTS service's binder interface ("com.quararex.tts.service.ITtsService"); TtsServiceStub
 * serves it and TtsServiceProxy calls it across processes.
 */
public interface TtsService extends IInterface {

	int getState() throws RemoteException;

	int submitTask(TtsTask task) throws RemoteException;

	int speakText(String text) throws RemoteException;

	int cancelText(String text) throws RemoteException;
}
