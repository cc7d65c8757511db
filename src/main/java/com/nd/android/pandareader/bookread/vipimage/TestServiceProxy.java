/*
 * Caller-side TestService that packs each call into a parcel and sends it through the remote
 * binder, using code 1 for registerClient, 2 for pushSettings and 3 for addFavorite. Each call
 * writes the TestService descriptor first and waits for the reply. readException rethrows any
 * exception the service reported. Both parcels are recycled in finally, even when transact throws.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class TestServiceProxy
  implements TestService
{
  TestServiceProxy(IBinder iBinder)
  {
    this.remote = iBinder;
  }

  @Override
  public IBinder asBinder() {
    return this.remote;
  }

  @Override
  public final void pushSettings()
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.nd.android.pandareader.bookread.vipimage.TestService");
      this.remote.transact(2, _data, _reply, 0);
      _reply.readException();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public final void registerClient(Client client)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.nd.android.pandareader.bookread.vipimage.TestService");
      // Sends the client's binder so the service can call it back through a ClientStub; a null
      // client is sent as a null binder.
      _data.writeStrongBinder(client != null ? client.asBinder() : null);
      this.remote.transact(1, _data, _reply, 0);
      _reply.readException();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
  }
  
  @Override
  public final void addFavorite(String filePath, String fileName)
    throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.nd.android.pandareader.bookread.vipimage.TestService");  
      // The receiving side must read the strings in this order: path, then name.
      _data.writeString(filePath);
      _data.writeString(fileName);
      this.remote.transact(3, _data, _reply, 0);    
      _reply.readException();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  private IBinder remote;
}
