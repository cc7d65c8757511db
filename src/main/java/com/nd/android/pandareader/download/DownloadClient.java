package com.nd.android.pandareader.download;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.NetworkClient;

import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;

public abstract class DownloadClient
{
	/**
	 * Returns null when the stream is null or parsing fails; the error is logged, not thrown.
	 */
	protected static Document parseDocument(InputStream in)
	{
		Document document = null;
		if (null != in)
		{
			try
			{
				document = XmlHelper.getDocumentBuilder().parse(in);
			}
			catch (Exception e)
			{
				LogUtils.error(e);
			}
		}
		return document;
	}

	/**
	 * Blocks the calling thread, so it must not run on the UI thread.
	 */
	protected static void waitForResult(ResultMessage result)
	{
		if (result == null)
		{
			return;
		}

		// poll until the result no longer reports code -90
		while (result.getCode() == -90)
		{
			try
			{
				// Interrupts are swallowed, so an interrupt does not end the wait.
				Thread.sleep(100L);
			}
			catch (Throwable e)
			{
			}
		}
	}

	public abstract void download(String url, DownloadCallback callback);

	public abstract void downloadTo(String url, String fileName, DownloadCallback callback);

	public abstract void downloadWithRetry(String url, String sessionId, boolean isSync, DownloadCallback callback, int retryTimes);

	public abstract Document readDocument(String url);

	public abstract byte[] readBytes(String url, int sessionId);

	public abstract String readString(String url, int httpStatus);

	public abstract InputStream openStream(String url);

	public abstract ResultMessage postForm(String url, String sessionId);

	public abstract ResultMessage postFormWithRetry(String url, String sessionId, boolean isSync, int retryTimes);

	public final void setHeaders(HashMap headers)
	{
		this.headers = headers;
	}

	public final void setResponseBody(byte[] responseBody)
	{
		this.responseBody = responseBody;
	}

	protected final int getConnectTimeout()
	{
		return connectTimeout;
	}

	protected final HashMap getHeaders()
	{
		return headers;
	}

	protected final byte[] getResponseBody()
	{
		return responseBody;
	}

	protected final int getReadTimeout()
	{
		return readTimeout;
	}

	protected final int getRetryCount()
	{
		return retryCount;
	}

	/**
	 * Sets the retry counter to zero and returns the new value, which is always 0.
	 */
	protected final int resetRetryCount()
	{
		retryCount = 0;
		return retryCount;
	}

	protected final void resetCache()
	{
		retryCount = 0;
		// getInstance is called first, likely to make sure the client exists before the static
		// setter runs.
		NetworkClient.getInstance();
		NetworkClient.setTimeout(0L);
	}

	private int retryCount = 0;

	/**
	 * Both timeouts are in milliseconds, so 30000 is 30 seconds.
	 */
	private int connectTimeout = 30000;

	private int readTimeout = 30000;

	private byte[] responseBody;

	private HashMap headers;
}
