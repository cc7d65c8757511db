/*
 * Each call crosses a binder and so may throw RemoteException. TestServiceStub maps the methods to
 * transaction codes 1, 2 and 3 in declaration order.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of ConnService: a viewer registers as client, asks for the settings again,
 * and adds a file to the favorites.
 */
public interface TestService extends IInterface {
	void registerClient(Client client) throws RemoteException;

	void pushSettings() throws RemoteException;

	void addFavorite(String filePath, String fileName) throws RemoteException;
}
