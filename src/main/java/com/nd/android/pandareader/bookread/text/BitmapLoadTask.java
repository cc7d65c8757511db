/*
 * Runs on the loader's executor to fetch one cover bitmap, reusing a weakly cached copy when it
 * still passes the validity check and otherwise downloading and scaling it through
 * OnlineBookApi.loadCover. The outcome never goes to the callback directly: the task posts a
 * success or fail message carrying a ResultHolder back to the loader, and the loader's
 * handleMessage calls the callback on the loader's own thread.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;

import java.lang.ref.WeakReference;

final class BitmapLoadTask implements Runnable {

	final BitmapLoader loader;

	private final String url;

	private final ResultCallback callback;

	private final PageSize size;

	BitmapLoadTask(BitmapLoader loader, String url, ResultCallback callback,
			PageSize pageSize) {
		this.loader = loader;
		this.url = url;
		this.callback = callback;
		this.size = pageSize;
	}

	@Override
	public final void run() {
		if (!TextUtils.isEmpty(url) && loader.bitmapCache != null
				&& loader.bitmapCache.containsKey(url)) {
			WeakReference reference = (WeakReference) loader.bitmapCache
					.get(url);
			Bitmap bmp = (Bitmap) reference.get();
			// The weak reference may already be cleared, or the bitmap recycled by release. A
			// bitmap that fails the check falls through to a fresh download instead of being
			// reported.
			if (!BitmapUtils.isBitmapInvalid(bmp)) {
				LoadResult cached = new LoadResult();
				cached.setCode("0");
				cached.setData(bmp);
				Message msg = loader.obtainMessage(
						BitmapLoader.LOAD_FROM_NETWORK_SUCCESS,
						new ResultHolder(cached, callback));
				loader.sendMessage(msg);
				return;
			}
		}
		LoadResult result = OnlineBookApi.loadCover(url, size);
		// A "0" code only means the download worked. Data can still be null when decoding failed,
		// and success is posted anyway, so callbacks must cope with a null bitmap.
		if (result != null && "0".equals(result.getCode())) {
			Object data = result.getData();
			// The cache is checked for null again because release sets it to null, and release may
			// run while this task is still working.
			if (data != null && (data instanceof Bitmap)
					&& loader.bitmapCache != null) {
				Bitmap bmp = (Bitmap) data;
				loader.bitmapCache.put(url, new WeakReference(bmp));
			}
			Message msg = loader.obtainMessage(
					BitmapLoader.LOAD_FROM_NETWORK_SUCCESS, new ResultHolder(result,
							callback));
			loader.sendMessage(msg);
		} else {
			Message msg = loader.obtainMessage(
					BitmapLoader.LOAD_FROM_NETWORK_FAIL, new ResultHolder(null, callback));
			loader.sendMessage(msg);
		}
	}
}
