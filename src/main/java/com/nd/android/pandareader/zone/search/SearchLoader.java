/*
 * Handler that debounces and runs keyword-suggestion lookups off the UI thread, then delivers the
 * results back on the handler's own thread. scheduleLoad posts a start message (what 1000) 300 ms
 * ahead, and cancelLoad removes queued starts and cancels any running task for a keyword. On 1000,
 * handleMessage submits a SearchTask to a cached thread pool and remembers its Future by keyword.
 * The task reads and writes resultCache from a pool thread, then posts 1001 or 1002 back to this
 * handler. release tears all of this down, and afterwards the null checks make every later message
 * a no-op.
 */
package com.nd.android.pandareader.zone.search;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class SearchLoader extends Handler {
	private ThreadPoolExecutor executor;
	/**
	 * Maps each keyword to a WeakReference to its Future; once the Future is collected, get()
	 * returns null and the entry is ignored.
	 */
	private Map pendingTasks;
	/**
	 * Maps each keyword to a SoftReference to its suggestion list; the garbage collector may clear
	 * these under memory pressure, and the list is then fetched again.
	 */
	Map resultCache;
	
	private SearchLoader() {
		pendingTasks = new HashMap();
		resultCache = new HashMap();
		executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	}
	
	public static SearchLoader create() {
		return new SearchLoader();
	}
	
	public final void cancelLoad(String keyword, EntryActionListener listener) {
		// Drops every queued lookup, so only the latest scheduled request runs.
		removeMessages(1000);
		// Typing "a" and then "ab" within 300 ms: the second change cancels "a", removing its
		// queued start, so only the "ab" lookup ever runs.
		if (pendingTasks != null && pendingTasks.containsKey(keyword)) {
			Future future = (Future) ((Reference) pendingTasks.get(keyword)).get();
			if (future != null && (!future.isCancelled() || !future.isDone())) {
				future.cancel(true);
			}
			pendingTasks.remove(keyword);
		}
	}

	/**
	 * Cancels running tasks, empties both maps and shuts down the executor; the loader is not
	 * usable for lookups afterwards because the nulled fields are never recreated.
	 */
	public final void release() {
		if (pendingTasks != null) {
			if (!pendingTasks.isEmpty()) {
				Iterator iterator = pendingTasks.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					if (entry != null) {
						Future future = (Future) ((Reference) entry.getValue()).get();
						if (future != null && (!future.isCancelled() || !future.isDone())) {
							future.cancel(true);
						}
					}
				}
				pendingTasks.clear();
			}
			pendingTasks = null;
		}
		
		if (resultCache != null) {
			if (!resultCache.isEmpty()) {
				Iterator iterator = resultCache.entrySet().iterator();
				if (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					if (entry != null) {
						ArrayList list = (ArrayList) ((Reference) entry.getValue()).get();
						if (list != null && !list.isEmpty()) {
							list.clear();
						}
					}
				}
				resultCache.clear();
			}
			resultCache = null;
		}
		if (executor != null) {
			if (!executor.isShutdown()) {
				executor.shutdown();
			}
			executor = null;
		}
	}
	
	public final void scheduleLoad(String keyword, EntryActionListener listener) {
		// the lookup starts 300 ms later on the handler
		sendMessageDelayed(obtainMessage(1000, new SearchMessage(keyword, null, listener)), 300L);
	}

	// 1000: start a lookup, 1001: results found, 1002: nothing found
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1000:
				if (msg.obj != null && msg.obj instanceof SearchMessage) {
					SearchMessage searchMsg = (SearchMessage) msg.obj;
					if (searchMsg != null) {
						String kw = searchMsg.keyword;
						EntryActionListener listener = searchMsg.callback;
						if (executor != null) {
							// A second lookup for the same keyword replaces the earlier Future
							// reference, so cancelLoad can only reach the newest one.
							Future future = executor.submit(new SearchTask(this, kw, listener));
							if (pendingTasks != null) {
								pendingTasks.put(kw, new WeakReference(future));
							}
						}
					}
				}
				break;
			case 1001:
				if (msg.obj != null && msg.obj instanceof SearchMessage) {
					SearchMessage searchMsg = (SearchMessage) msg.obj;
					// The listener is invoked on this handler's thread, which is where the UI
					// adapter may safely be updated.
					if (searchMsg.callback != null) {
						searchMsg.callback.onResults(searchMsg.keyword, searchMsg.items);
					}
				}
				break;
			case 1002:
				if (msg.obj != null && msg.obj instanceof SearchMessage) {
					SearchMessage searchMsg = (SearchMessage) msg.obj;
					// No listener is called for an empty result, so the list keeps the history
					// rows shown when the text changed.
					if (searchMsg != null && searchMsg.callback != null) {
						EntryActionListener listener = searchMsg.callback;
						String kw = searchMsg.keyword;
					}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}
}
