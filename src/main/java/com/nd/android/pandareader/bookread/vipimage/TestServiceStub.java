package com.nd.android.pandareader.bookread.vipimage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of TestService: transaction 1 registerClient, 2 pushSettings, 3 addFavorite
 * (as TestServiceProxy sends them).
 */
public abstract class TestServiceStub extends Binder implements TestService {
	static final String DESCRIPTOR = "com.nd.android.pandareader.bookread.vipimage.TestService";

	public TestServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/** The service behind binder: itself when in this process, else a proxy */
	public static TestService asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof TestService) {
			return (TestService) local;
		}
		return new TestServiceProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case 1: {
			data.enforceInterface(DESCRIPTOR);
			IBinder binder = data.readStrongBinder();
			IInterface client = binder == null ? null
					: binder.queryLocalInterface("com.nd.android.pandareader.bookread.vipimage.Client");
			// A client in another process has no local interface here: it is reached through a proxy.
			registerClient(client != null || binder == null ? (Client) client : new ClientProxy(binder));
			reply.writeNoException();
			return true;
		}
		case 2:
			data.enforceInterface(DESCRIPTOR);
			pushSettings();
			reply.writeNoException();
			return true;
		case 3:
			data.enforceInterface(DESCRIPTOR);
			String filePath = data.readString();
			String fileName = data.readString();
			addFavorite(filePath, fileName);
			reply.writeNoException();
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
