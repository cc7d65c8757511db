/*
 * Remote interface with one setter per reading value: font size, title, page mode, line spacing,
 * margin and text. Every method may throw RemoteException, since a binder call can fail across
 * processes.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which ConnService hands the reading settings to the viewer (the
 * transaction codes are those of ClientStub).
 */
public interface Client extends IInterface {
	void setFontSize(int size) throws RemoteException;

	void setTitle(String title) throws RemoteException;

	void setPageMode(int mode) throws RemoteException;

	void setLineSpacing(int spacing) throws RemoteException;

	void setMargin(int margin) throws RemoteException;

	void setText(String text) throws RemoteException;
}
