/*
 * Receives binder transactions addressed to the Client interface and turns each one into a call on
 * the abstract setters that a subclass implements. The constructor registers this object under the
 * interface descriptor. onTransact checks that same descriptor on each incoming parcel, reads one
 * argument and calls the matching setter. A sender must therefore use the same descriptor and the
 * same codes 1 to 6.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ClientStub extends Binder
  implements Client
{
  public ClientStub()
  {
    // Ties this binder to the descriptor, so a local caller can get this object back instead of a
    // proxy.
    attachInterface(this, "com.nd.android.pandareader.bookread.vipimage.Client");
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean flag = true;
    switch (code)
    {
    // This is the value of IBinder.INTERFACE_TRANSACTION; the reply carries the descriptor so a
    // caller can ask which interface this binder serves.
    case 1598968902:
      reply.writeString("com.nd.android.pandareader.bookread.vipimage.Client");
      break;

    case 6:
      // enforceInterface throws SecurityException if the parcel's token differs from the
      // descriptor, and it does so before any argument is read.
      data.enforceInterface("com.nd.android.pandareader.bookread.vipimage.Client");
      setText(data.readString());
      reply.writeNoException();
      break;

    case 5:
      data.enforceInterface("com.nd.android.pandareader.bookread.vipimage.Client");
      setMargin(data.readInt());
      reply.writeNoException();
      break;

    case 4:
      data.enforceInterface("com.nd.android.pandareader.bookread.vipimage.Client");
      setLineSpacing(data.readInt());
      reply.writeNoException();
      break;

    case 3:
      data.enforceInterface("com.nd.android.pandareader.bookread.vipimage.Client");
      setPageMode(data.readInt());
      reply.writeNoException();
      break;

    case 2:
      data.enforceInterface("com.nd.android.pandareader.bookread.vipimage.Client");
      setTitle(data.readString());
      reply.writeNoException();
      break;

    case 1:
      data.enforceInterface("com.nd.android.pandareader.bookread.vipimage.Client");
      setFontSize(data.readInt());
      reply.writeNoException();
      break;

    // Unknown codes fall through to Binder's own handling.
    default:
      flag = super.onTransact(code, data, reply, flags);
    }

    return flag;
  }
}
