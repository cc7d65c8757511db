/*
 * Runnable that gets one result from OnlineBookApi.fetchBookList and hands it to the loader as a
 * message carrying a ResultHolder, so the callback runs on the thread where the loader handles
 * messages.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Message;

/**
 * Loads one page of online books from url on the loader's pool and posts the result back to the
 * loader: success for code "0", failure otherwise.
 */
final class BitmapLoadToCache implements Runnable {

	final BitmapLoader loader;

	private final String url;

	private final ResultCallback callback;

	BitmapLoadToCache(BitmapLoader loader, String url, ResultCallback callback) {
		this.loader = loader;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public final void run() {
		LoadResult result = OnlineBookApi.fetchBookList(url);
		Message msg;
		// A null result, or any code other than "0", sends the fail message with a null result but
		// the same callback, so the caller is told in both cases.
		if (result != null && "0".equals(result.getCode())) {
			msg = loader.obtainMessage(BitmapLoader.LOAD_FROM_NETWORK_SUCCESS,
					new ResultHolder(result, callback));
		} else {
			msg = loader.obtainMessage(BitmapLoader.LOAD_FROM_NETWORK_FAIL,
					new ResultHolder(null, callback));
		}
		loader.sendMessage(msg);
	}
}
