/*
 * Commands a client sends to the split service: register a callback client, start a split, cancel
 * it, or exit.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.IInterface;
import android.os.RemoteException;

public interface SplitServiceInterface extends IInterface
{
	void setClient( SplitClientInterface client ) throws RemoteException;

	void cancelSplit() throws RemoteException;

	void startSplit() throws RemoteException;

	void exitSplit() throws RemoteException;
}
