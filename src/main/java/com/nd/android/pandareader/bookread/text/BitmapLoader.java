/*
 * Loads cover bitmaps off the main thread and delivers each outcome as a Handler message, so
 * callbacks run on the thread whose Looper this handler was bound to when create() was called.
 * Each load posts a start message, hands a BitmapLoadTask or BitmapLoadToCache to a cached thread
 * pool, and records a weak reference to its Future. The tasks read and fill bitmapCache and post
 * success or fail back here. release() tears all of this down, and any load after it reports
 * failure.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class BitmapLoader extends Handler {
	
	/**
	 * Message codes shared with the load tasks. handleMessage maps them to the onFail, onSuccess
	 * and onStart methods of the callback held in a ResultHolder.
	 */
	static final int LOAD_FROM_NETWORK_FAIL = 10002;
	static final int LOAD_FROM_NETWORK_SUCCESS = 10001;
	static final int LOAD_FROM_NETWORK_START = 10000;

	private ThreadPoolExecutor executor;

	/**
	 * Keyed by the decimal string of a hash code, with weak references to futures so release can
	 * cancel work still running.
	 */
	private Map futures;

	/**
	 * Maps a url to a WeakReference of its bitmap. It is package-private so load tasks can read
	 * and fill it, and release sets it to null.
	 */
	Map bitmapCache;
	
	private BitmapLoader() {
		executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		futures = new HashMap();
		bitmapCache = new HashMap();
	}

	public static BitmapLoader create() {
		return new BitmapLoader();
	}

	/**
	 * Keys the future by the task's hash code, so submitting the same task object again replaces
	 * the earlier entry. Returns null when the task is null or the executor is gone after release.
	 */
	public final Future submit(Runnable task) {
		Future future = null;
		if (executor != null && task != null) {
			future = executor.submit(task);
			if (futures != null) {
				futures.put(String.valueOf(task.hashCode()), new WeakReference(
						future));
			}
		}
		return future;
	}

	/**
	 * The start message is queued before the task is submitted, so onStart arrives ahead of any
	 * result from the same load. Futures are keyed by the url's hash, so loading the same url
	 * twice keeps only the later future for release to cancel.
	 */
	public final Future load(String url, ResultCallback callback) {
		Future future = null;
		ResultHolder result = new ResultHolder(null, callback);
		sendMessage(obtainMessage(LOAD_FROM_NETWORK_START, result));
		if (executor != null) {
			BitmapLoadToCache task = new BitmapLoadToCache(this, url, callback);
			future = executor.submit(task);
			if (futures != null) {
				futures.put(String.valueOf(url.hashCode()), new WeakReference(
						future));
			}
		} else {
			sendMessage(obtainMessage(LOAD_FROM_NETWORK_FAIL, result));
		}
		 return future;
	}

	/**
	 * Same flow as the two-argument load, but with a BitmapLoadTask that scales to pageSize. After
	 * release the executor is null, so the caller gets onStart, then onFail, and a null Future.
	 */
	public final Future load(String url, PageSize pageSize,
			ResultCallback callback) {
		Future future = null;
		ResultHolder result = new ResultHolder(null, callback);
		sendMessage(obtainMessage(LOAD_FROM_NETWORK_START, result));
		if (executor != null) {
			BitmapLoadTask task = new BitmapLoadTask(this, url, callback, pageSize);
			future = executor.submit(task);
			if (futures != null) {
				futures.put(String.valueOf(url.hashCode()), new WeakReference(
						future));
			}
		} else {
			sendMessage(obtainMessage(LOAD_FROM_NETWORK_FAIL, result));
		}
		return future;
	}

	public final void release() {
		// Only pending result messages are dropped; a queued start message is still delivered.
		removeMessages(LOAD_FROM_NETWORK_SUCCESS);
		removeMessages(LOAD_FROM_NETWORK_FAIL);
		if (futures != null) {
			if (!futures.isEmpty()) {
				Iterator it = futures.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					if (entry != null) {
						WeakReference reference = (WeakReference) entry
								.getValue();
						Future f = (Future) reference.get();
						if (f != null && (!f.isCancelled() || !f.isDone())) {
							// cancel(true) interrupts tasks that are running. Entries whose Future
							// has already been garbage collected give null and are skipped.
							f.cancel(true);
						}
					}
				}
				futures.clear();
			}
			futures = null;
		}
		if (bitmapCache != null) {
			if (!bitmapCache.isEmpty()) {
				Iterator it = bitmapCache.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					if (entry != null) {
						WeakReference reference = (WeakReference) entry
								.getValue();
						Bitmap bmp = (Bitmap) reference.get();
						if (!BitmapUtils.isBitmapInvalid(bmp)) {
							// Cached bitmaps are recycled here, so a view still showing one must
							// not draw it after release.
							bmp.recycle();
						}
					}
				}
				bitmapCache.clear();
			}
			// With the map set to null, tasks still running skip caching, because they check
			// bitmapCache for null.
			bitmapCache = null;
		}
		if (executor != null) {
			if (!executor.isShutdown()) {
				// shutdown lets tasks already running finish. With executor null, later load calls
				// post onFail at once.
				executor.shutdown();
			}
			executor = null;
		}
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case LOAD_FROM_NETWORK_SUCCESS:
			if (msg.obj != null && msg.obj instanceof ResultHolder) {
				ResultHolder result = (ResultHolder) msg.obj;
				if (result != null && result.callback != null) {
					result.callback.onSuccess(result.loadResult);
				}
			}
			break;
		case LOAD_FROM_NETWORK_FAIL:
			if (msg.obj != null && msg.obj instanceof ResultHolder) {
				ResultHolder result = (ResultHolder) msg.obj;
				if (result != null && result.callback != null) {
					result.callback.onFail();
				}
			}
			break;
		case LOAD_FROM_NETWORK_START:
			if (msg.obj != null && msg.obj instanceof ResultHolder) {
				ResultHolder result = (ResultHolder) msg.obj;
				if (result != null && result.callback != null) {
					result.callback.onStart();
				}
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
