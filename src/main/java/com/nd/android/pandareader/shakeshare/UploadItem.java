/*
 * Holds the state of one file in the upload list: path, name, size, progress, sent bytes, whether
 * it can be resumed, its ResultHandler, callback, status and priority. The key is computed once in
 * the constructor as CloudSync.getBookMd5 of the path.
 */
package com.nd.android.pandareader.shakeshare;

import com.nd.android.pandareader.backup.CloudSync;
import com.nd.httpclient.ResultHandler;

public final class UploadItem
{
	/**
	 * Status codes kept in status and read through getStatus.
	 */
	static public int STATUS_NOT_STARTED = 0;
	static public int STATUS_UPLOADING = 1;
	static public int STATUS_FINISHED = 2;
	static public int STATUS_PENDING = 3;
	
	private String path = null;
	private String fileName = null;
	private long size = 0;
	private long sentBytes = 0;
	/**
	 * On the per-mille scale that UploadShareAdapter reads: 1000 means done, and 250 on a
	 * 2,000,000-byte file shows 500,000 bytes sent.
	 */
	private int progress = 0;
	private boolean continuable = false;
	private ResultHandler uploader = null;
	private UploadListCallback callback = null;

	/**
	 * A new item starts as STATUS_PENDING (3), not STATUS_NOT_STARTED.
	 */
	private int status = STATUS_PENDING;
	
	private int priority;
	private String key;

	// type
	static public String TYPE_UPLOAD_FILE = "uploadfile";
	static public String TYPE_NOT_UPLOADED = "unupload";
	private String type = TYPE_UPLOAD_FILE;

	public UploadItem(String path, String fileName, long size)
	{
		this.path = path;
		this.fileName = fileName;
		this.size = size;
		// Fixed at construction; path has no setter, so the key always matches it.
		key = CloudSync.getBookMd5(path);
	}
	
	public String getPath() {
		return path;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSentBytes(long sentBytes) {
		this.sentBytes = sentBytes;
	}

	public void setUploader(ResultHandler uploader) {
		this.uploader = uploader;
	}

	public void setCallback(UploadListCallback callback) {
		this.callback = callback;
	}

	public void setContinuable(boolean continuable) {
		this.continuable = continuable;
	}

	public String getFileName()
	{
		return fileName;

	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public String getKey()
	{
		return key;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getProgress()
	{
		return progress;
	}

	public long getSize()
	{
		return size;
	}

	public int getPriority()
	{
		return priority;
	}

	public ResultHandler getUploader()
	{
		return uploader;
	}

	public UploadListCallback getCallback()
	{
		return callback;
	}

	public boolean isContinuable()
	{
		return continuable;
	}
	
	public int getStatus() {
		return status;
	}
}
