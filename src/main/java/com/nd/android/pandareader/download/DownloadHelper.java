package com.nd.android.pandareader.download;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The download service as its clients see it. The transaction codes of the calls (1 to 7) are the
 * ones DownloadProxy sends and DownloadServiceStub reads.
 */
public interface DownloadHelper extends IInterface {

	/** Code 1: adds a task, or starts it again when it is known. */
	void onTaskAdded(DownloadServiceInterface download) throws RemoteException;

	/** Code 2: pauses a running task. */
	void onTaskStarted(int type, String checkSum) throws RemoteException;

	/** Code 3: removes a task. */
	void onTaskRemoved(int type, String checkSum) throws RemoteException;

	/** Code 4: starts a task from its url and referer. */
	void onTaskInfo(int type, String checkSum, String fileUrl, String referer) throws RemoteException;

	/** Code 5: starts a waiting or paused task. */
	void onTaskWaiting(int type, String checkSum) throws RemoteException;

	/** Code 6: sets the listener of the tasks' progress. */
	void setCallback(DownloadListener callback) throws RemoteException;

	/** Code 7: whether a pending task writes the file. */
	boolean hasTask(String fileName) throws RemoteException;
}
