/*
 * Client-side Binder proxy for the download service. Each method writes the interface token and
 * then its arguments into a Parcel, sends them with its own transaction code, and waits for the
 * reply. Arguments are written in a fixed order that the receiving stub must read back the same
 * way. readException rethrows any exception the service wrote into the reply. Both Parcels go back
 * to the pool in finally, whether the call succeeds or throws.
 */
package com.nd.android.pandareader.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DownloadProxy implements DownloadHelper {
    /**
     * The remote service's binder. Every transaction goes through it, and asBinder returns it.
     */
    private IBinder binder;

    DownloadProxy(IBinder remote) {
        this.binder = remote;
    }

    @Override
    public final void onTaskRemoved(int bookID, String url) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            // The token must match the descriptor the receiving stub enforces, or the call fails
            // on the remote side.
            _data.writeInterfaceToken("com.nd.android.pandareader.download.DownloadService");
            // bookID comes before url, and the remote side must read them in that order.
            _data.writeInt(bookID);
            _data.writeString(url);
            // Code 3 selects onTaskRemoved on the remote side; the codes here are 1 to 7 and each
            // must stay distinct.
            this.binder.transact(3, _data, _reply, 0);
            // Rethrows an exception that the service recorded in the reply Parcel.
            _reply.readException();
        } finally {
            // Recycling in finally returns both Parcels even when transact or readException
            // throws. They must not be used after this point.
            _reply.recycle();
            _data.recycle();
        }

    }

    @Override
    public final void onTaskWaiting(int bookID, String url) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken("com.nd.android.pandareader.download.DownloadService");
            _data.writeInt(bookID);
            _data.writeString(url);
            // Flags 0 make this a two-way call that blocks until the service replies.
            this.binder.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    @Override
    public final void onTaskStarted(int bookID, String url) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken("com.nd.android.pandareader.download.DownloadService");
            _data.writeInt(bookID);
            _data.writeString(url);
            this.binder.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    @Override
    public final void onTaskInfo(int bookID, String url, String eKey, String filepath)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken("com.nd.android.pandareader.download.DownloadService");
            _data.writeInt(bookID);
            _data.writeString(url);
            // eKey and filepath follow bookID and url, so the remote reader must take four values
            // in this order.
            _data.writeString(eKey);
            _data.writeString(filepath);
            this.binder.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void setCallback(DownloadListener callback)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.nd.android.pandareader.download.DownloadService");
            // A null callback is sent as a null binder. Otherwise the listener's own binder is
            // sent, so the service can call back into this process.
            _data.writeStrongBinder((callback != null) ? callback.asBinder()
                    : null);
            this.binder.transact(6,
                    _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void onTaskAdded(DownloadServiceInterface callback)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.nd.android.pandareader.download.DownloadService");
            _data.writeStrongBinder((callback != null) ? callback.asBinder()
                    : null);
            this.binder.transact(1, _data,
                    _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean hasTask(String url)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result = false;

        try {
            _data.writeInterfaceToken("com.nd.android.pandareader.download.DownloadService");
            _data.writeString(url);
            this.binder.transact(7, _data, _reply, 0);
            _reply.readException();
            // The service answers with an int: any nonzero value means true, 0 means false. If
            // transact or readException throws, the exception propagates and the false default is
            // never returned.
            _result = 0 != _reply.readInt();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
