package com.nd.android.pandareader.download;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.util.FileOpener;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareaderlib.util.CommonUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.NetworkClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The clients that fetch over HTTP: a GET client (NetworkDownloader) or a POST client (UrlFetcher),
 * made by method. Their listeners run on one background looper shared by all clients. It also
 * tells the state of the network.
 */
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

	private static HandlerThread callbackThread;

	/** The file each running file download writes, by request id. */
	private static final HashMap<Integer, String> targets = new HashMap<Integer, String>();

	/** A client sending requests by the given method. */
	public static DownloadClient create(HttpMethod method) {
		if (method == HttpMethod.post) {
			return new UrlFetcher();
		}
		return new NetworkDownloader();
	}

	public static DownloadClient getInstance(HttpMethod method) {
		return create(method);
	}

	public static DownloadClient getClient(HttpMethod method) {
		return create(method);
	}

	public static DownloadClient forMethod(HttpMethod method) {
		return create(method);
	}

	public static DownloadClient newRequest(HttpMethod method) {
		return create(method);
	}

	public static DownloadClient createSender(HttpMethod method) {
		return create(method);
	}

	/** A POST client. */
	public static UrlFetcher getInstance() {
		return new UrlFetcher();
	}

	/** A GET client. */
	public static NetworkDownloader getDefault() {
		return new NetworkDownloader();
	}

	/** The looper that the clients' listeners run on, started on first use. */
	public static synchronized Looper getLooper() {
		if (callbackThread == null) {
			callbackThread = new HandlerThread("DownloadClient");
			callbackThread.start();
		}
		return callbackThread.getLooper();
	}

	public static Looper getClient() {
		return getLooper();
	}

	/** Keeps which file a running download writes. */
	static synchronized void trackTarget(int requestId, String path) {
		targets.put(Integer.valueOf(requestId), path);
	}

	/** Forgets the connection of a finished request. */
	public static void releaseSession(int requestId) {
		synchronized (DownloadClient.class) {
			targets.remove(Integer.valueOf(requestId));
		}
		NetworkClient.removeConnection(requestId);
	}

	/** Breaks off the running downloads whose file lies under the folder. */
	public static void cancelAll(String dir) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		synchronized (DownloadClient.class) {
			for (Map.Entry<Integer, String> entry : targets.entrySet()) {
				if (dir != null && entry.getValue() != null && entry.getValue().startsWith(dir)) {
					ids.add(entry.getKey());
				}
			}
			for (Integer id : ids) {
				targets.remove(id);
			}
		}
		for (Integer id : ids) {
			cancel(id.intValue());
		}
	}

	/** Breaks off a running request and forgets its connection. */
	public static void cancel(int requestId) {
		synchronized (DownloadClient.class) {
			targets.remove(Integer.valueOf(requestId));
		}
		try {
			HttpURLConnection connection = NetworkClient.getConnection(requestId);
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		NetworkClient.removeConnection(requestId);
	}

	/**
	 * The extension (with its dot) of the file a url names; when it names none, ".apk" for a
	 * software download (type 1) and "" for any other.
	 */
	public static String getFileExtension(String url, int type) {
		if (url == null) {
			return type == 1 ? ".apk" : "";
		}
		int end = url.length();
		int query = url.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		String path = url.substring(0, end);
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return type == 1 ? ".apk" : "";
		}
		return name.substring(dot);
	}

	/**
	 * Starts downloading the software an action names (its "software_name" and "software_url"
	 * parameters) through the download service. A required one (a forced update) is handed to the
	 * app when it ends; any other ends with a notice.
	 */
	public static void startDownload(Activity activity, NdActionLink action, boolean required) {
		String url = action.getParameter("software_url");
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String name = action.getParameter("software_name");
		final DownloadData data = new DownloadData();
		data.setRetryCount(13);
		data.setChecksum(CommonUtils.md5(url));
		data.setUrl(url);
		data.setTitle(name);
		data.setMimeType(name);
		data.setSavePath(DownloadData.buildFilePath(name, 13));
		data.setSpeedLimit(required ? 0 : 1);
		data.setPriority(-1);
		ServiceBinder.getInstance().bind(activity.getApplicationContext(), DownloadManagerService.class,
				new DownloadServiceConnection() {
					@Override
					public void onBound() {
						try {
							getDownloader().onTaskAdded(data);
						} catch (Exception e) {
							LogUtils.error(e);
						}
					}
				});
	}

	/** The message shown when a download of the given type ends. */
	public static String buildMessage(String name, int type) {
		return ApplicationInit.appContext.getString(R.string.title_download_end) + " "
				+ DownloadData.getLabelForType(type) + " " + (name == null ? "" : name);
	}

	/** Opens a downloaded file in the reader. */
	public static void openPath(Activity activity, String path) {
		FileOpener.openFile(activity, path, null, null);
	}

	private static NetworkInfo activeNetwork() {
		try {
			ConnectivityManager manager = (ConnectivityManager) ApplicationInit.appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return manager == null ? null : manager.getActiveNetworkInfo();
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return null;
	}

	/** Whether a network is connected. */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isAvailable() {
		return isNetworkAvailable();
	}

	public static boolean isConnected() {
		return isNetworkAvailable();
	}

	public static boolean isNetworkConnected() {
		return isNetworkAvailable();
	}

	public static boolean isNetworkReady() {
		return isNetworkAvailable();
	}

	public static boolean isOnline() {
		return isNetworkAvailable();
	}

	/** Whether the connected network is Wi-Fi. */
	public static boolean isWifiConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The type and state of the active network, for the log. */
	public static String getNetworkState() {
		NetworkInfo info = activeNetwork();
		if (info == null) {
			return "none";
		}
		return info.getTypeName() + " " + info.getState();
	}
}
