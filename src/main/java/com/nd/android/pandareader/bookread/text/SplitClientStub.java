/*
 * Receiving side of the client callbacks: unpacks each transaction's int and calls the matching
 * abstract method, which a subclass implements.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SplitClientStub extends Binder implements SplitClientInterface 
{
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch ( code )
		{
		// Answers descriptor queries with the same client descriptor that the proxy writes as its
		// token.
		case INTERFACE_TRANSACTION:
		{
			reply.writeString( "com.nd.android.pandareader.bookread.text.SmartSplitChapterClient" );
			return true;
		}
		case TRANSACTION_onSplitProgress:
		{
			data.enforceInterface( "com.nd.android.pandareader.bookread.text.SmartSplitChapterClient" );
			int _arg0;
			_arg0 = data.readInt();
			this.onSplitProgress( _arg0 );
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onSplitFinished:
		{
			data.enforceInterface( "com.nd.android.pandareader.bookread.text.SmartSplitChapterClient" );
			int _arg0 = data.readInt();
			this.onSplitFinished( _arg0 );
			reply.writeNoException();
			return true;
		}
		}

		// Unknown codes are left to Binder's default handling.
		return super.onTransact( code, data, reply, flags );
	}

	/**
	 * These codes must stay equal to the ones SplitClientProxy sends; changing either side alone
	 * sends calls to the wrong method.
	 */
	static final int TRANSACTION_onSplitProgress = ( IBinder.FIRST_CALL_TRANSACTION + 0 );
	static final int TRANSACTION_onSplitFinished = ( IBinder.FIRST_CALL_TRANSACTION + 1 );
}
