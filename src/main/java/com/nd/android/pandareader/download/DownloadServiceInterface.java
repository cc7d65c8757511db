/*
 * Declares a binder interface, through android.os.IInterface, for reading and changing one
 * download's settings and status. The thirty methods form fifteen getter and setter pairs. The
 * pairs cover the request (url, cookie, referer, auth token), the target file (save path, file
 * name, mime type, checksum), transfer control (state, progress, priority, retry count, speed
 * limit, flags) and a title. Every method declares RemoteException, so each call site must handle
 * a failed remote call. Nothing here imposes an order on the setters.
 */
package com.nd.android.pandareader.download;

import android.os.IInterface;
import android.os.RemoteException;

public interface DownloadServiceInterface extends IInterface {

	public abstract void setTitle(String s) throws RemoteException;

	public abstract void setUrl(String s) throws RemoteException;

	public abstract void setRetryCount(int i) throws RemoteException;

	public abstract void setCookie(String s) throws RemoteException;

	public abstract String getMimeType() throws RemoteException;

	public abstract int getState() throws RemoteException;

	public abstract void setPriority(int i) throws RemoteException;

	public abstract void setSavePath(String s) throws RemoteException;

	public abstract int getPriority() throws RemoteException;

	public abstract int getRetryCount() throws RemoteException;

	public abstract void setMimeType(String s) throws RemoteException;

	public abstract String getFileName() throws RemoteException;

	public abstract String getSavePath() throws RemoteException;

	public abstract int getSpeedLimit() throws RemoteException;

	public abstract void setSpeedLimit(int i) throws RemoteException;

	public abstract int getFlags() throws RemoteException;

	public abstract String getTitle() throws RemoteException;

	public abstract void setFlags(int i) throws RemoteException;

	public abstract void setState(int i) throws RemoteException;

	public abstract String getUrl() throws RemoteException;

	public abstract String getCookie() throws RemoteException;

	public abstract void setReferer(String s) throws RemoteException;

	public abstract void setChecksum(String s) throws RemoteException;

	public abstract String getAuthToken() throws RemoteException;

	public abstract int getProgress() throws RemoteException;

	public abstract String getReferer() throws RemoteException;

	public abstract void setProgress(int i) throws RemoteException;

	public abstract void setFileName(String s) throws RemoteException;

	public abstract String getChecksum() throws RemoteException;

	public abstract void setAuthToken(String s) throws RemoteException;
}
