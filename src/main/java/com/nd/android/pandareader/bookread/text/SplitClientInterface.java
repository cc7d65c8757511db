/*
 * Callbacks a split service uses to report progress and the final result code to its client.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.IInterface;
import android.os.RemoteException;

public interface SplitClientInterface extends IInterface
{
	void onSplitProgress( int progress ) throws RemoteException;

	void onSplitFinished( int iResultCode ) throws RemoteException;
}
