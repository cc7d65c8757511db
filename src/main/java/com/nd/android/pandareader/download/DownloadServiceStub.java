/*
 * The service-side binder: the constructor ties this object to DESCRIPTOR, so a client in the same
 * process gets it back directly from fromBinder, while one in another process gets a
 * DownloadProxy. onTransact unpacks each coded call in the order the proxy writes its arguments
 * and calls the abstract DownloadHelper method.
 */
package com.nd.android.pandareader.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service side of DownloadHelper: reads the calls that DownloadProxy writes (codes 1 to 7) and
 * hands them to the service's implementation.
 */
public abstract class DownloadServiceStub extends Binder implements DownloadHelper {

	/**
	 * The interface token; each call checks it with enforceInterface, so it must match the one the
	 * proxy writes.
	 */
	static final String DESCRIPTOR = "com.nd.android.pandareader.download.DownloadService";

	protected DownloadServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/** The service itself when it runs in this process, else a proxy that calls it. */
	public static DownloadHelper fromBinder(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof DownloadHelper) {
			return (DownloadHelper) local;
		}
		return new DownloadProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 1: {
			data.enforceInterface(DESCRIPTOR);
			// A binder that is not a DownloadServiceInterface reaches onTaskAdded as null.
			IBinder binder = data.readStrongBinder();
			onTaskAdded(binder instanceof DownloadServiceInterface ? (DownloadServiceInterface) binder : null);
			reply.writeNoException();
			return true;
		}
		case 2:
			data.enforceInterface(DESCRIPTOR);
			onTaskStarted(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		case 3:
			data.enforceInterface(DESCRIPTOR);
			onTaskRemoved(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		case 4: {
			data.enforceInterface(DESCRIPTOR);
			// Read in the order the proxy writes them: type, checksum, url, referer.
			int type = data.readInt();
			String checkSum = data.readString();
			String fileUrl = data.readString();
			String referer = data.readString();
			onTaskInfo(type, checkSum, fileUrl, referer);
			reply.writeNoException();
			return true;
		}
		case 5:
			data.enforceInterface(DESCRIPTOR);
			onTaskWaiting(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		case 6: {
			data.enforceInterface(DESCRIPTOR);
			IBinder binder = data.readStrongBinder();
			// queryLocalInterface finds only a listener living in this process; for any other, the
			// callback is set to null.
			IInterface listener = binder == null ? null : binder.queryLocalInterface(DownloadListener.class.getName());
			setCallback(listener instanceof DownloadListener ? (DownloadListener) listener : null);
			reply.writeNoException();
			return true;
		}
		case 7: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = hasTask(data.readString());
			reply.writeNoException();
			// The result comes after writeNoException as 1 or 0, and the proxy must read it in
			// that order.
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		default:
			// Other codes, such as the system's interface queries, go to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
