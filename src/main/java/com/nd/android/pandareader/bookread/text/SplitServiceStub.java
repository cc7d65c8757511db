/*
 * Binder base for the split service: turns incoming transactions into calls on the four command
 * methods. It also converts a binder into a SplitServiceInterface for callers. The descriptor
 * string ties the two sides together, and the transaction codes fix the wire order of the
 * commands.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SplitServiceStub extends Binder implements SplitServiceInterface
{
	public SplitServiceStub()
	{
		// Registering under the service descriptor lets queryLocalInterface return this object to
		// callers in the same process.
		this.attachInterface( this, "com.nd.android.pandareader.bookread.text.SmartSplitChapterService" );
	}

	public static SplitServiceInterface asInterface( IBinder obj )
	{
		if ( ( obj == null ) )
		{
			return null;
		}
		// A local object is returned directly; otherwise calls are wrapped in a SplitServiceProxy.
		IInterface iin = (IInterface)obj.queryLocalInterface( "com.nd.android.pandareader.bookread.text.SmartSplitChapterService" );
		if ( ( iin != null ) && ( iin instanceof SplitServiceInterface ) )
		{
			return (SplitServiceInterface) iin;
		}

		return new SplitServiceProxy( obj );
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException
	{
		switch ( code )
		{
		case INTERFACE_TRANSACTION:
		{
			reply.writeString( "com.nd.android.pandareader.bookread.text.SmartSplitChapterService" );
			return true;
		}
		case TRANSACTION_setClient:
		{
			data.enforceInterface( "com.nd.android.pandareader.bookread.text.SmartSplitChapterService" );
			IBinder clientBinder = data.readStrongBinder();
			SplitClientInterface _arg0;
			// A null binder becomes a null client. A local client object is used as is, and a
			// remote one is wrapped in SplitClientProxy.
			if ( clientBinder == null )
			{
				_arg0 = null;
			}
			else
			{
				IInterface clientIin = clientBinder.queryLocalInterface( "com.nd.android.pandareader.bookread.text.SmartSplitChapterClient" );
				_arg0 = ( clientIin != null && clientIin instanceof SplitClientInterface ) ? (SplitClientInterface) clientIin : new SplitClientProxy( clientBinder );
			}
			this.setClient( _arg0 );
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_startSplit:
		{
			data.enforceInterface( "com.nd.android.pandareader.bookread.text.SmartSplitChapterService" );
			this.startSplit();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_cancelSplit:
		{
			data.enforceInterface( "com.nd.android.pandareader.bookread.text.SmartSplitChapterService" );
			this.cancelSplit();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_exitSplit:
		{
			data.enforceInterface( "com.nd.android.pandareader.bookread.text.SmartSplitChapterService" );
			this.exitSplit();
			reply.writeNoException();
			return true;
		}
		}

		// Codes other than the four commands and the descriptor query fall through to Binder.
		return super.onTransact( code, data, reply, flags );
	}

	/**
	 * These values must match what the proxy sends for each command; reordering them changes which
	 * method a call reaches.
	 */
	static final int TRANSACTION_setClient = ( IBinder.FIRST_CALL_TRANSACTION + 0 );

	static final int TRANSACTION_startSplit = ( IBinder.FIRST_CALL_TRANSACTION + 1 );

	static final int TRANSACTION_cancelSplit = ( IBinder.FIRST_CALL_TRANSACTION + 2 );

    static final int TRANSACTION_exitSplit = ( IBinder.FIRST_CALL_TRANSACTION + 3 );
}
