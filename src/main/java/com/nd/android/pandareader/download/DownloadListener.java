/*
 * Callbacks the download service makes to a client, each naming the task by type and id (its
 * checksum, as the service's listeners pass it); progress comes in tenths of a percent, size as
 * bytes done and the total.
 */
package com.nd.android.pandareader.download;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the download service tells its client about a task (by type and id): started, waiting,
 * paused, its progress, rate and size, and that it was removed.
 */
public interface DownloadListener extends IInterface {

	void onPausedUpdate(int type, String id) throws RemoteException;

	void onPaused(int type, String id) throws RemoteException;

	void onStarted(int type, String id) throws RemoteException;

	void onWaiting(int type, String id) throws RemoteException;

	void refreshList() throws RemoteException;

	void updateProgress(int type, String id, int progress) throws RemoteException;

	void updateRate(int type, String id, long rate) throws RemoteException;

	void updateSize(int type, String id, long sizeCompleted, long sizeTotal) throws RemoteException;

	void removeTask(int type, String id) throws RemoteException;
}
