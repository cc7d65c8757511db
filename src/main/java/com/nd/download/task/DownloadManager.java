/*
 * Each send method takes a new id from a shared counter, queues a task on a pool of three threads
 * and returns the id at once. The task then calls the package-private helpers below to connect,
 * follow redirects, read the status, copy the body and close. State for each request lives in
 * static concurrent maps keyed by id, so every manager instance shares the connections, bound
 * handlers and saved headers. Every message goes through post, which prefers a handler bound with
 * setResultHandler. A request is cancelled by removing its registered connection and disconnecting
 * it.
 */
package com.nd.download.task;

import android.content.Context;
import android.os.Message;

import com.nd.httpclient.Payload;
import com.nd.httpclient.ResultHandler;
import com.nd.httpclient.Timeouts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs HTTP requests over HttpURLConnection on a pool of worker threads. Each request gets an id;
 * what happens to it is posted to its ResultHandler as messages: -2 cancelled, -1 error (arg2 the
 * error code, obj the exception), 0 progress (arg2 0: the connect status that the progress
 * listeners read, the transfer goes on; the percent comes with 4), 1 HTTP status, 2 connected, 3
 * finished (arg2 0 for success, else the error code), 4 bytes so far (obj Long[]{done, total}),
 * 5 a piece of the response text. A handler bound to an id later (setResultHandler) takes the
 * place of the one the request was sent with, and the request, if it runs, is stopped.
 */
public final class DownloadManager {

	/**
	 * Size of each read in copy; a byte message is posted after every read, so each report covers
	 * at most this many bytes.
	 */
	private static final int BUFFER = 8192;

	/**
	 * handleRedirect follows at most five hops and then returns the last answer, redirect or not.
	 */
	private static final int MAX_REDIRECTS = 5;

	/** The open connection of each running request. */
	static final Map<Integer, HttpURLConnection> connections = new ConcurrentHashMap<Integer, HttpURLConnection>();

	/**
	 * Handlers bound by setResultHandler. handlerFor looks here first, so a bound handler replaces
	 * the request's own handler for every later message.
	 */
	private static final Map<Integer, ResultHandler> handlers = new ConcurrentHashMap<Integer, ResultHandler>();

	/** The handler each request with an open connection was sent with. */
	private static final Map<Integer, ResultHandler> givenHandlers = new ConcurrentHashMap<Integer, ResultHandler>();

	/**
	 * Response headers for each request, stored by saveHeaders and read through getHeaders. Only
	 * release clears them.
	 */
	private static final Map<Integer, Map<String, List<String>>> headers = new ConcurrentHashMap<Integer, Map<String, List<String>>>();

	/**
	 * Static and volatile, so setCacheEnabled on any instance affects every connection opened
	 * afterwards, on any worker thread.
	 */
	private static volatile boolean useCaches;

	/**
	 * Static so that ids stay unique across managers; the first id is 1.
	 */
	private static final AtomicInteger nextId = new AtomicInteger(1);

	/**
	 * submit replaces it after release has shut it down.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Only copy reads this. It compares it with the time since that copy call began, not since the
	 * request was sent.
	 */
	private long timeout;

	/**
	 * A bound handler wins even when a given handler is passed; given is used only when nothing is
	 * bound.
	 */
	private static ResultHandler handlerFor(int id, ResultHandler given) {
		ResultHandler bound = handlers.get(id);
		return bound != null ? bound : given;
	}

	/**
	 * The id travels in arg1. When neither a bound nor a given handler exists, the event is
	 * dropped.
	 */
	private static void post(int what, int id, int arg2, Object obj, ResultHandler handler) {
		ResultHandler target = handlerFor(id, handler);
		if (target != null) {
			Message.obtain(target, what, id, arg2, obj).sendToTarget();
		}
	}

	/**
	 * After release has called shutdownNow, a new pool is made so the manager keeps working.
	 */
	private void submit(Runnable task) {
		if (executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(3);
		}
		executor.execute(task);
	}

	// ---- sending ----

	/** A GET whose body goes to data and, as text, to the handler. */
	public int sendRequest(String url, Payload data, HashMap headers, ResultHandler handler, Context context) {
		// The id is returned before the task runs, so a caller can bind a handler or cancel before
		// any message is posted.
		int id = nextId.getAndIncrement();
		submit(new GetDownloadTask(this, context, url, headers, id, handler, data));
		return id;
	}

	/** A POST of the file at the path; the response goes to data. */
	public int sendRequestWithBody(String url, String filePath, Payload data, HashMap headers, ResultHandler handler,
			Context context) {
		int id = nextId.getAndIncrement();
		submit(new UploadFileTask(this, filePath, id, handler, context, url, headers, data));
		return id;
	}

	/** A GET saved to the file path, resumed from what the file holds when resume is set. */
	public int sendRequestWithFlag(String url, String filePath, boolean resume, HashMap headers, ResultHandler handler,
			Context context) {
		int id = nextId.getAndIncrement();
		submit(new RangeDownloadTask(this, context, url, headers, id, handler, filePath, resume));
		return id;
	}

	/** A POST of the bytes. */
	public int sendRequestWithBytes(String url, byte[] body, Payload data, HashMap headers, ResultHandler handler,
			Context context) {
		int id = nextId.getAndIncrement();
		submit(new RequestTask(this, context, url, headers, id, handler, body, data));
		return id;
	}

	/** A POST of the bytes whose response is saved to the file named by fileName. */
	public int sendRequestWithBytesAndType(String url, byte[] body, String fileName, HashMap headers,
			ResultHandler handler, Context context) {
		int id = nextId.getAndIncrement();
		submit(new UploadBytesTask(this, context, url, headers, id, handler, body, fileName));
		return id;
	}

	// ---- bookkeeping ----

	/**
	 * Binds the handler to the request and stops the request while it runs, as clearAll does: the
	 * handler hears it as cancelled (the download service stops a running download this way, to
	 * pause it, remove it or when it ends).
	 */
	public void setResultHandler(int requestId, ResultHandler handler) {
		// Passing null unbinds, so later messages go back to the handler the request was sent
		// with.
		if (handler == null) {
			handlers.remove(requestId);
		} else {
			handlers.put(requestId, handler);
		}
		// Only a request whose connection is still registered is reported cancelled. One that has
		// not yet connected, or has already been forgotten, is only rebound.
		HttpURLConnection conn = connections.remove(requestId);
		if (conn != null) {
			// With a null handler the binding was just removed, so this cancel message reaches the
			// original handler only if some other post looked it up; here handlerFor finds nothing
			// and the message is dropped.
			post(-2, requestId, 0, null, handler);
			conn.disconnect();
		}
	}

	/** How long a request may take in all, in milliseconds (0: no limit). */
	public void setTimeout(long time) {
		this.timeout = time;
	}

	public void setCacheEnabled(boolean enabled) {
		useCaches = enabled;
	}

	/** Cancels every running request. */
	public void clearAll() {
		// Removal goes through the entry-set iterator, which ConcurrentHashMap allows while
		// workers keep adding entries.
		Iterator<Map.Entry<Integer, HttpURLConnection>> it = connections.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, HttpURLConnection> e = it.next();
			e.getValue().disconnect();
			// The request's original handler is passed, but post still prefers a bound one.
			post(-2, e.getKey(), 0, null, givenHandlers.get(e.getKey()));
			it.remove();
		}
	}

	public HttpURLConnection getConnection(int requestId) {
		return connections.get(requestId);
	}

	public Map getHeaders(int requestId) {
		return headers.get(requestId);
	}

	/**
	 * Disconnects without posting anything, unlike setResultHandler and clearAll.
	 */
	public void removeConnection(int requestId) {
		HttpURLConnection conn = connections.remove(requestId);
		if (conn != null) {
			conn.disconnect();
		}
	}

	/** Cancels everything and stops the workers. */
	public void release() {
		// clearAll runs first because it needs the handler maps to post the cancel messages; only
		// then are the maps cleared.
		clearAll();
		executor.shutdownNow();
		handlers.clear();
		headers.clear();
	}

	// ---- used by the tasks ----

	/**
	 * Opens a connection to url with the headers and registers it before the handler hears of the
	 * connect (the handler drops a connect event of a request with no registered connection).
	 */
	static HttpURLConnection openConnection(Context context, String url, HashMap requestHeaders, int id,
			ResultHandler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A timeout of 0 or less leaves the connection's own default in place.
		if (Timeouts.connectTimeout > 0) {
			conn.setConnectTimeout(Timeouts.connectTimeout);
		}
		if (Timeouts.readTimeout > 0) {
			conn.setReadTimeout(Timeouts.readTimeout);
		}
		conn.setUseCaches(useCaches);
		if (requestHeaders != null) {
			// The map is raw, so keys and values are turned into text with String.valueOf.
			for (Object o : requestHeaders.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
		connections.put(id, conn);
		if (handler != null) {
			// Only a non-null handler is remembered. clearAll and closeConnection look up the
			// original handler here.
			givenHandlers.put(id, handler);
		}
		// openConnection does not call connect, so message 2 comes before any network traffic;
		// HttpURLConnection connects when the task first asks for the status or a stream.
		post(2, id, 0, null, handler);
		return conn;
	}

	/** Follows a redirect answer to its Location with the same request headers. */
	static HttpURLConnection handleRedirect(Context context, String url, HttpURLConnection conn, int responseCode,
			int id, ResultHandler handler, String method, Map<String, List<String>> requestHeaders) throws IOException {
		int hops = 0;
		String current = url;
		// The check runs before the increment, so hops 0 to 4 pass and at most five redirects are
		// followed. A sixth is returned to the caller as it is.
		while ((responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307
				|| responseCode == 308) && hops++ < MAX_REDIRECTS) {
			String location = conn.getHeaderField("Location");
			// A redirect with no Location stops the loop and is returned as the answer.
			if (location == null) {
				break;
			}
			// A relative Location is resolved against the URL of the previous hop, not the first
			// one.
			current = new URL(new URL(current), location).toString();
			conn.disconnect();
			conn = (HttpURLConnection) new URL(current).openConnection();
			// Automatic following is turned off on each new hop so that this loop sees, counts and
			// reports every redirect.
			conn.setInstanceFollowRedirects(false);
			if (Timeouts.connectTimeout > 0) {
				conn.setConnectTimeout(Timeouts.connectTimeout);
			}
			if (Timeouts.readTimeout > 0) {
				conn.setReadTimeout(Timeouts.readTimeout);
			}
			// The original method is kept on every hop, for 301 to 303 as for 307 and 308.
			conn.setRequestMethod(method);
			if (requestHeaders != null) {
				// Only the first value of each header is sent again; null keys and empty value
				// lists are skipped.
				for (Map.Entry<String, List<String>> e : requestHeaders.entrySet()) {
					if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
						conn.setRequestProperty(e.getKey(), e.getValue().get(0));
					}
				}
			}
			// Replacing the registered connection keeps a cancel aimed at the live hop.
			connections.put(id, conn);
			responseCode = conn.getResponseCode();
			post(1, id, responseCode, null, handler);
		}
		return conn;
	}

	int readResponseCode(int id, HttpURLConnection conn, ResultHandler handler) throws IOException {
		// getResponseCode connects if needed and blocks until the status line arrives.
		int code = conn.getResponseCode();
		post(1, id, code, null, handler);
		return code;
	}

	void saveHeaders(int id, Map<String, List<String>> fields) {
		// ConcurrentHashMap rejects null values, so a null map is skipped rather than stored.
		if (fields != null) {
			headers.put(id, fields);
		}
	}

	void notifyHeaders(int id, Map<String, List<String>> fields) {
		saveHeaders(id, fields);
	}

	void notifyState(int what, int id, int arg2, Object obj, ResultHandler handler) {
		post(what, id, arg2, obj, handler);
	}

	void sendMessage(int what, int id, int arg2, Object obj, ResultHandler handler) {
		post(what, id, arg2, obj, handler);
	}

	/** Reports the failure, then the end of the request with the same code. */
	void notifyError(int id, Exception e, int code, ResultHandler handler) {
		// A failure also ends with message 3, carrying the error code in place of 0, so listeners
		// that wait only for the end still hear of it.
		post(-1, id, code, e, handler);
		post(3, id, code, null, handler);
	}

	void sendError(int id, Exception e, int code, ResultHandler handler) {
		notifyError(id, e, code, handler);
	}

	/**
	 * Reads a 2xx answer into data and hands it to the handler as text, then ends the request
	 * with 0; any other status ends it with the status code.
	 */
	void handleResponse(int code, HttpURLConnection conn, int id, Payload data, long contentLength,
			ResultHandler handler) throws IOException {
		// Example: 304 or 404 posts message 3 with arg2 set to 304 or 404, and no body is read.
		if (code < 200 || code >= 300) {
			post(3, id, code, null, handler);
			return;
		}
		// The whole body is kept in memory, because it is handed over both as bytes and as text.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out, id, contentLength, 0L, handler);
		} finally {
			in.close();
		}
		byte[] bytes = out.toByteArray();
		if (data != null) {
			data.setData(bytes);
		}
		// An unknown charset name makes new String throw UnsupportedEncodingException out of this
		// method, before message 3 is posted.
		post(5, id, 0, new String(bytes, charsetOf(conn)), handler);
		post(3, id, 0, null, handler);
	}

	private static String charsetOf(HttpURLConnection conn) {
		String type = conn.getContentType();
		if (type != null) {
			// Example: "text/html; Charset=\"utf-8\"" gives utf-8; the key matches in any case,
			// and quotes are removed.
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	/** Copies in to out, posting progress against total (plus what was there before); an early end fails. */
	private void copy(InputStream in, OutputStream out, int id, long total, long before, ResultHandler handler)
			throws IOException {
		byte[] buffer = new byte[BUFFER];
		long done = before;
		// A total of 0 or less means the length is unknown; all is then -1, only byte messages are
		// sent, and neither percent nor completeness is checked.
		long all = total > 0 ? total + before : -1L;
		long started = System.currentTimeMillis();
		// Starting at -1 makes the first read always post a percent message.
		int lastPercent = -1;
		int n;
		while ((n = in.read(buffer)) != -1) {
			// Checked after each read, so shutdownNow on the pool stops a transfer at its next
			// chunk.
			if (Thread.currentThread().isInterrupted()) {
				throw new IOException("cancelled");
			}
			out.write(buffer, 0, n);
			done += n;
			// A new array is sent each time because the handler reads it later, on its own thread.
			post(4, id, 0, new Long[] { Long.valueOf(done), Long.valueOf(all) }, handler);
			if (all > 0) {
				// Example: 3,000 of 12,000 bytes gives 25. Message 0 is posted only when the whole
				// percent changes, so at most 101 times.
				int percent = (int) (done * 100 / all);
				if (percent != lastPercent) {
					lastPercent = percent;
					post(0, id, 0, null, handler);
				}
			}
			// The deadline is checked only after a read returns, so a read that stalls is bounded
			// by the read timeout, not by this one.
			if (timeout > 0 && System.currentTimeMillis() - started > timeout) {
				throw new IOException("timed out");
			}
		}
		// Example: with all 1,000 and the stream ending at 800, this throws "ended after 800 of
		// 1000 bytes".
		if (all > 0 && done < all) {
			throw new IOException("ended after " + done + " of " + all + " bytes");
		}
	}

	/** The file the response goes to: fileName, or the last part of the URL's path. */
	String fileName(String url, String fileName) {
		if (fileName != null && fileName.length() > 0) {
			return fileName;
		}
		// Example: "/dir/book.txt?x=1" gives "book.txt"; a path that ends in '/' gives an empty
		// name.
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Makes ready the file the response is written to: its folder is made, a file not to be
	 * resumed is emptied. Returns the bytes already there, or -1 (reported) when it cannot be
	 * written.
	 */
	long prepareLocalFile(String fileName, boolean resume, int id, ResultHandler handler) {
		File file = new File(fileName);
		File dir = file.getParentFile();
		// mkdirs failing matters only when the folder still does not exist afterwards.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			notifyError(id, new IOException("cannot create " + dir), -4, handler);
			return -1L;
		}
		// Without resume an existing file is deleted, so 0 is returned below; with resume it is
		// kept, and its length becomes the resume offset.
		if (!resume && file.exists() && !file.delete()) {
			notifyError(id, new IOException("cannot replace " + file), -4, handler);
			return -1L;
		}
		// Example: resuming a 4,096-byte file returns 4096, the offset notifyStream later writes
		// from.
		return file.exists() ? file.length() : 0L;
	}

	RandomAccessFile openLocalFile(String fileName, int id, ResultHandler handler) {
		try {
			// "rw" creates a missing file. On failure the error is posted with -4 and null is
			// returned, so the caller must check for null.
			return new RandomAccessFile(fileName, "rw");
		} catch (IOException e) {
			notifyError(id, e, -4, handler);
			return null;
		}
	}

	/**
	 * Writes a 2xx answer into the file from offset on (from 0 when the server ignored the range)
	 * and ends the request with 0; any other status ends it with the status code.
	 */
	void notifyStream(String fileName, final RandomAccessFile raf, HttpURLConnection conn, long offset, int id,
			ResultHandler handler) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				post(3, id, code, null, handler);
				return;
			}
			// Only 206 means the server honoured the range. Any other 2xx sends the whole file
			// again, so writing starts at 0 and the old bytes are cut off.
			long start = code == 206 ? offset : 0L;
			raf.seek(start);
			if (code != 206) {
				raf.setLength(0L);
			}
			InputStream in = conn.getInputStream();
			try {
				// RandomAccessFile is not an OutputStream, so this adapter lets copy write into
				// it. The content length covers only this response; copy adds start, so progress
				// counts the whole file. Example: 4,096 bytes kept and a 206 of 6,000 give a total
				// of 10,096.
				copy(in, new OutputStream() {
					@Override
					public void write(int b) throws IOException {
						raf.write(b);
					}

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						raf.write(b, off, len);
					}
				}, id, conn.getContentLength(), start, handler);
			} finally {
				in.close();
			}
			post(3, id, 0, null, handler);
		} finally {
			// The file is closed on every path, non-2xx included, so the caller must not use raf
			// afterwards.
			raf.close();
		}
	}

	/** Sends the body, posting progress, and closes both streams. */
	void writeBody(OutputStream out, InputStream body, int id, long size, ResultHandler handler) throws IOException {
		try {
			// A size of 0 or less gives byte messages only, with no percent and no length check.
			copy(body, out, id, size, 0L, handler);
			out.flush();
		} finally {
			body.close();
			out.close();
		}
	}

	void writeBytesBody(OutputStream out, InputStream body, int id, long size, ResultHandler handler)
			throws IOException {
		writeBody(out, body, id, size, handler);
	}

	void writeFileBody(OutputStream out, InputStream body, int id, long size, ResultHandler handler)
			throws IOException {
		writeBody(out, body, id, size, handler);
	}

	/**
	 * Ends a request: its connection is closed, and forgotten once its handler has taken what was
	 * posted before (the handler drops a byte report of a request with no registered connection).
	 */
	void closeConnection(HttpURLConnection conn, final int id) {
		if (conn != null) {
			conn.disconnect();
		}
		Runnable forget = new Runnable() {
			@Override
			public void run() {
				connections.remove(id);
			}
		};
		// The original handler is taken out of givenHandlers here, which ends that record.
		// Handler.post queues forget behind the messages already posted, so the connection stays
		// registered until the handler has taken them. Until then, setResultHandler or clearAll
		// still find it and post a cancel message.
		ResultHandler target = handlerFor(id, givenHandlers.remove(id));
		// Handler.post returns false when the handler's looper is quitting; the entry is then
		// removed at once.
		if (target == null || !target.post(forget)) {
			forget.run();
		}
	}
}
