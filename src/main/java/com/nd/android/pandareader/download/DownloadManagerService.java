/*
 * Service that owns the download list and drives transfers through the shared NetworkClient, with
 * a single ResultHandler (downloader) whose eight listeners are built around this service in
 * onCreate. States are plain ints: the code sets 1 on load and on shutdown, 3 for a waiting entry,
 * 4 once a request is sent and 5 after an error, and it looks up state 0 as a request to re-point.
 * activeTasks maps NetworkClient task ids to their DownloadData; it is static, so it is shared
 * across instances, and onDestroy clears it. Binding returns the DownloadServiceCallback binder,
 * and callback, when set, receives pause notices and is dropped on unbind.
 */
package com.nd.android.pandareader.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.httpclient.NetworkClient;
import com.nd.httpclient.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadManagerService extends Service {

	static HashMap activeTasks = new HashMap();

	/**
	 * Returns the first non-null entry whose getState() equals type, or null for a null list or
	 * when nothing matches.
	 */
	static DownloadData findByType(int type, ArrayList list) {
		if (list != null) {
			for (Object q1 : list) {
				DownloadData q = (DownloadData) q1;
				if (q != null && q.getState() == type)
					return q;
			}
		}
		return null;
	}

	/**
	 * Matches on checksum equality, and the first hit wins.
	 */
	static DownloadData findById(String id, ArrayList list) {
		if (list != null) {
			for (Object q1 : list) {
				DownloadData q = (DownloadData) q1;
				if (q != null && q.getChecksum().equals(id))
					return q;
			}
		}
		return null;
	}

	static DownloadData findDownloading(ArrayList list) {
		return findByType(4, list);
	}

	/**
	 * Starts the first waiting (state 3) entry with no timeout, writing to its save path plus
	 * ".temp", then marks it state 4 and files it in activeTasks under the returned id.
	 */
	static void resumePendingTask(Context context, ArrayList list,
										 ResultHandler callBack) {
		int id = 0;
		DownloadData d = findByType(3, list);
		if (d != null) {
			NetworkClient.getInstance().setTimeout(0L);
			id = NetworkClient.getInstance().sendRequestWithFlag(d.getUrl(),
					d.getSavePath() + ".temp", false, null, callBack,
					context);
			d.setState(4);
			d.setTaskId(id);
			activeTasks.put(d.getTaskId(), d);
		}
	}

	/**
	 * With checkRunning set, an entry with retry count 13 and speed limit 1 is parked in state 3
	 * while hasRunningTask finds such an entry active; any other entry moves to state 4 and is
	 * started.
	 */
	static void startTask(DownloadManagerService service, Context context, ArrayList list,
						  ResultHandler callBack, DownloadData data, boolean checkRunning) {
		if (data != null) {
			LogUtils.verbose("startTask where type=" + data.getRetryCount() + ",id=" + data.getChecksum());
			// a compressed download waits while another one is still running
			if (checkRunning && service.hasRunningTask() && data.getRetryCount() == 13 && data.getSpeedLimit() == 1) {
				data.setState(3);
			} else {
				// If some entry is in state 0, no new request is sent: taskMode becomes 2 and that
				// entry's existing request is handed callBack.
				DownloadData current = findByType(0, list);
				data.setState(4);
				if (current != null) {
					service.taskMode = 2;
					NetworkClient.getInstance().setResultHandler(current.getTaskId(), callBack);
				} else {
					// An empty save path falls back to the full path, so the temp file becomes
					// full path plus ".temp".
					if (TextUtils.isEmpty(data.getSavePath())) {
						data.setSavePath(data.getFullPath());
					}
					NetworkClient.getInstance().setTimeout(0L);
					data.setTaskId(NetworkClient.getInstance().sendRequestWithFlag(data.getUrl(),
							data.getSavePath() + ".temp", false, null, callBack, context));
					activeTasks.put(data.getTaskId(), data);
					LogUtils.verbose("startTask path=" + data.getSavePath() + ".temp");
					LogUtils.verbose("url=" + data.getUrl());
				}
			}
		}
	}

	/**
	 * Marks the entry state 5, saves it and notifies callback; a toast appears only when errorCode
	 * differs from lastErrorCode, so repeats of one code stay silent.
	 */
	static void handleError(DownloadManagerService service, DownloadData data, int result, int errorCode) {
		if (data != null) {
			LogUtils.verbose("Error download url=" + data.getUrl());
			data.setState(5);
			DownloadTaskStore.saveDownload(ApplicationInit.appContext, data);
			if (service.callback != null) {
				try {
					service.callback.onPausedUpdate(data.getRetryCount(), data.getChecksum());
				} catch (Exception e) {
					LogUtils.error(e);
				}
			}
			// -7: not enough storage space
			if (result == -7) {
				// For -7 the text depends on storage: the sdcard message when an sdcard is
				// available, the memory message otherwise.
				if (service.lastErrorCode != errorCode) {
					service.lastErrorCode = errorCode;
					int messageId = StoragePaths.isSdcardAvailable() ? R.string.space_insufficient_sdcard
							: R.string.space_insufficient_mem;
					Toast.makeText(service.getBaseContext(), messageId, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (service.lastErrorCode != errorCode) {
					service.lastErrorCode = errorCode;
					Toast.makeText(service.getBaseContext(),
							data.getTitle() + ":" + service.getText(R.string.toast_msg_download_index_fail),
							Toast.LENGTH_SHORT).show();
				}
				// Only errors other than -7 go on to start the next waiting entry.
				resumePendingTask(ApplicationInit.appContext, service.downloadList, service.downloader);
			}
		}
	}

	/**
	 * Starts at -1; startTask sets it to 2 when it reuses a state-0 request, and onDestroy sets it
	 * to 3 when it re-points live requests.
	 */
	int taskMode = -1;
	ResultHandler downloader = new ResultHandler();
	DownloadListener callback;
	/**
	 * Last error code that produced a toast; -1 until the first error.
	 */
	int lastErrorCode = -1;
	ArrayList downloadList;

	/**
	 * True when any entry has retry count 13, speed limit 1 and a state other than 1, 2 or 5; for
	 * example, such an entry in state 3 or 4 counts as running.
	 */
	final boolean hasRunningTask() {
		if (downloadList != null) {
			Iterator it = downloadList.iterator();
			while (it.hasNext()) {
				DownloadData dd = (DownloadData) it.next();
				if (dd != null
						&& dd.getRetryCount() == 13
						&& dd.getSpeedLimit() == 1 && dd.getState() != 1
						&& dd.getState() != 2 && dd.getState() != 5) {
					return true;
				}
			}
		}
		return false;
	}

	DownloadServiceStub binder = new DownloadServiceCallback(this);

	@Override
	public IBinder onBind(Intent intent) {

		LogUtils.info();

		return binder;
	}

	@Override
	public void onCreate() {
		LogUtils.info();
		// The client is reset (released, no timeout, cache on) before the list is loaded.
		NetworkClient.getInstance().release();
		NetworkClient.getInstance().setTimeout(0L);
		NetworkClient.getInstance().setCacheEnabled(true);
		downloadList = DownloadTaskStore.loadDownloads(ApplicationInit.appContext);
		if (downloadList == null)
			downloadList = new ArrayList();
		// Fills each empty save path with the entry's full path, so later requests have a target.
		for (int i = 0; i < downloadList.size(); i++) {
			if (TextUtils.isEmpty(((DownloadData) downloadList.get(i))
					.getSavePath())) {
				String path = ((DownloadData) downloadList.get(i)).getFullPath();
				((DownloadData) downloadList.get(i)).setSavePath(path);
			}
		}
		downloader.setStatusListener(new ConnectStatusListener(this));
		downloader.setErrorListener(new DownloadResponseListener(this));
		downloader.setStringListener(new ErrorMessageListener(this));
		downloader.setConnectListener(new SessionStatusListener(this));
		downloader.setProgressListener(new DownloadProgressListener(this));
		downloader.setResponseListener(new HttpErrorListener(this));
		downloader.setCancelListener(new DownloadCancelListener(this));
		downloader
				.setByteProgressListener(new DownloadByteProgressListener(this));

		Iterator<DownloadData> it = downloadList.iterator();
		while (it.hasNext()) {
			DownloadData data = it.next();
			// Every loaded entry is forced to state 1 and saved, so nothing appears to be running
			// when the service starts.
			if (data != null && data.getState() != 1) {
				data.setState(1);
				DownloadTaskStore.saveDownload(
						ApplicationInit.appContext,
						data);
			}
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Iterator<DownloadData> it = downloadList.iterator();
		while (it.hasNext()) {
			DownloadData data = it.next();
			if (data != null) {
				int state = data.getState();
				// Live entries (state 0 or 4) have their request handed back to downloader, then
				// are set to state 1 and saved.
				if (state == 0 || state == 4) {
					taskMode = 3;
					NetworkClient.getInstance().setResultHandler(data.getTaskId(),
							downloader);
					data.setState(1);
					DownloadTaskStore.saveDownload(
							ApplicationInit.appContext, data);
				}
				// Waiting entries are set to state 1, marked in the store with "1", saved, and
				// reported through callback.onPaused.
				if (state == 3) {
					data.setState(1);
					DownloadTaskStore.markDeleted(
							ApplicationInit.appContext, data.getRetryCount(), data
									.getChecksum(), "1");
					DownloadTaskStore.saveDownload(
							ApplicationInit.appContext, data);
					if (callback != null) {
						try {
							callback.onPaused(data.getRetryCount(), data.getChecksum());
						} catch (Exception e) {
							LogUtils.error(e);
						}
					}
				}
			}
		}
		// Pending requests are cleared only after every state has been saved.
		NetworkClient.getInstance().clearAll();

		// A non-empty list is cleared and dropped; an empty list keeps its reference.
		if (downloadList != null && downloadList.size() > 0) {
			downloadList.clear();
			downloadList = null;
		}
		activeTasks.clear();

	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		LogUtils.info();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {

		LogUtils.info();
		if (callback != null)
			callback = null;
		// Returning false means onRebind is not called on later binds.
		return false;
	}

}
