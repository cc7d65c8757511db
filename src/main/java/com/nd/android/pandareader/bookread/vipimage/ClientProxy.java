package com.nd.android.pandareader.bookread.vipimage;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side proxy for a Client in another process; it marshals each setter into a parcel with
 * ClientStub's transaction code and sends it to the remote binder.
 */
final class ClientProxy
  implements Client
{
  ClientProxy(IBinder iBinder)
  {
    this.remote = iBinder;
  }

  @Override
  public IBinder asBinder() {
    return this.remote;
  }

  @Override
  public final void setFontSize(int size)
    throws RemoteException
  {
    Parcel _data = obtain();
    _data.writeInt(size);
    send(1, _data);
  }

  @Override
  public final void setTitle(String title)
    throws RemoteException
  {
    Parcel _data = obtain();
    _data.writeString(title);
    send(2, _data);
  }

  @Override
  public final void setPageMode(int mode)
    throws RemoteException
  {
    Parcel _data = obtain();
    _data.writeInt(mode);
    send(3, _data);
  }

  @Override
  public final void setLineSpacing(int spacing)
    throws RemoteException
  {
    Parcel _data = obtain();
    _data.writeInt(spacing);
    send(4, _data);
  }

  @Override
  public final void setMargin(int margin)
    throws RemoteException
  {
    Parcel _data = obtain();
    _data.writeInt(margin);
    send(5, _data);
  }

  @Override
  public final void setText(String text)
    throws RemoteException
  {
    Parcel _data = obtain();
    _data.writeString(text);
    send(6, _data);
  }

  private static Parcel obtain()
  {
    Parcel _data = Parcel.obtain();
    _data.writeInterfaceToken("com.nd.android.pandareader.bookread.vipimage.Client");
    return _data;
  }

  private void send(int code, Parcel _data)
    throws RemoteException
  {
    Parcel _reply = Parcel.obtain();
    try {
      this.remote.transact(code, _data, _reply, 0);
      _reply.readException();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  private IBinder remote;
}
