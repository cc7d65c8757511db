/*
 * Sends client callbacks across a binder. Each call writes the client descriptor and one int,
 * makes a synchronous transaction, and rethrows any exception the other side reported.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SplitClientProxy implements SplitClientInterface
{
	private IBinder remote;
	
	SplitClientProxy( IBinder remote )
	{
		this.remote = remote;
	}

	public void onSplitProgress( int progress ) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken( "com.nd.android.pandareader.bookread.text.SmartSplitChapterClient" );
			_data.writeInt( progress );
			// The code and descriptor must match SplitClientStub, which enforces the same
			// descriptor before reading the int.
			remote.transact( SplitClientStub.TRANSACTION_onSplitProgress, _data, _reply, 0 );
			_reply.readException();
		}
		finally
		{
			// Both parcels are recycled even when transact or readException throws.
			_reply.recycle();
			_data.recycle();
		}
	}
	
	public IBinder asBinder()
	{
		return remote;
	}

	public void onSplitFinished( int iResultCode ) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken( "com.nd.android.pandareader.bookread.text.SmartSplitChapterClient" );
			_data.writeInt( iResultCode );
			remote.transact( SplitClientStub.TRANSACTION_onSplitFinished, _data, _reply, 0 );
			_reply.readException();
		}
		finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}
}
