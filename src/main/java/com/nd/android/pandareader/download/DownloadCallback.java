/*
 * Callback for a client download: an error code with its exception, or a result with its response
 * text, plus optional progress.
 */
package com.nd.android.pandareader.download;

/**
 * 类DownloadCallback.java的实现描述：客户端下载回调抽象类
 */
public abstract class DownloadCallback
{

	public abstract void onError(int code, Exception e);

	public abstract void onSuccess(Object result, String responseText);

	public void onProgress(int percent)
	{

	}

}
