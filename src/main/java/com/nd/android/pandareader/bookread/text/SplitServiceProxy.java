/*
 * Client-side proxy for the chapter-split service. Each command takes two pooled Parcels, writes
 * the service's interface token and makes a blocking transact with the stub's code. It then
 * rethrows any exception the remote side wrote into the reply. setClient also carries the client's
 * binder, and the three commands without arguments share one helper.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends service commands over the binder as synchronous transactions (flags 0), with the codes
 * SplitServiceStub answers.
 */
final class SplitServiceProxy implements SplitServiceInterface
{
	private IBinder remote;

	SplitServiceProxy( IBinder remote )
	{
		this.remote = remote;
	}

	public IBinder asBinder()
	{
		return remote;
	}

	public void setClient( SplitClientInterface client ) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken( "com.nd.android.pandareader.bookread.text.SmartSplitChapterService" );
			// A null client is written as a null binder.
			_data.writeStrongBinder( client != null ? client.asBinder() : null );
			remote.transact( SplitServiceStub.TRANSACTION_setClient, _data, _reply, 0 );
			// readException throws here if the service reported an exception for this call.
			_reply.readException();
		}
		finally
		{
			// The parcels are recycled in finally, so they go back to the pool even when transact
			// throws.
			_reply.recycle();
			_data.recycle();
		}
	}

	public void cancelSplit() throws RemoteException
	{
		call( SplitServiceStub.TRANSACTION_cancelSplit );
	}

	public void startSplit() throws RemoteException
	{
		call( SplitServiceStub.TRANSACTION_startSplit );
	}

	public void exitSplit() throws RemoteException
	{
		call( SplitServiceStub.TRANSACTION_exitSplit );
	}

	private void call( int code ) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken( "com.nd.android.pandareader.bookread.text.SmartSplitChapterService" );
			remote.transact( code, _data, _reply, 0 );
			_reply.readException();
		}
		finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}
}
