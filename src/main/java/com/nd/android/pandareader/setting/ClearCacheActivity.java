/*
 * Measures and clears cached files for the reader. calculateCacheSize stores the two book-cache
 * paths in static fields, sums the bytes under every directory from getCachePath, and saves the
 * total in cacheSize, which onCreate formats into the size label. getCacheFilter reads the same
 * static paths, so calculateCacheSize must run first or book directories are treated as image
 * directories. resetProgress and finishClear keep a static cleared-directory count, and
 * onClearFinished zeroes cacheSize, shows a toast and closes the screen.
 */
package com.nd.android.pandareader.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader.util.file.FileProgressListener;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;

/**
 * 清除缓存：书籍缓存和图片缓存所在的目录
 */
public class ClearCacheActivity extends BaseActivity {

	/**
	 * calculateCacheSize 算出的缓存大小（字节）
	 */
	public static long cacheSize = 0;

	private static String bookPath;

	private static String realPath;

	// 已清除的目录数
	private static int clearedCount;

	boolean clearBookCache = true;

	boolean clearImageCache = true;

	View focusView;

	private final Handler handler = new Handler();

	FileProgressListener progressListener = new ClearProgressListener(this);

	/**
	 * 计算缓存大小；两个路径为书籍缓存所在（可为空）
	 */
	public static void calculateCacheSize(String absolutePath, String real) {
		bookPath = absolutePath;
		realPath = real;
		long size = 0;
		for (String path : getCachePath()) {
			if (path != null)
				size += sizeOf(new File(path));
		}
		cacheSize = size;
	}

	/**
	 * Recurses into directories; listFiles gives null for unreadable entries, which then count as
	 * zero. Example: a folder with files of 10 and 20 bytes and an empty subfolder gives 30.
	 */
	private static long sizeOf(File file) {
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				size += sizeOf(child);
		}
		return size;
	}

	/**
	 * 要清除的目录：应用的临时目录、图片缓存目录，以及传入的书籍缓存路径
	 */
	public static LinkedList<String> getCachePath() {
		LinkedList<String> paths = new LinkedList<String>();
		String root = StoragePaths.getAppStorageDir();
		paths.add(root + File.separator + "temp");
		paths.add(root + File.separator + "cache");
		if (!TextUtils.isEmpty(bookPath))
			paths.add(bookPath);
		// realPath is added only when it differs from bookPath, so a shared directory is not
		// counted twice in the size.
		if (!TextUtils.isEmpty(realPath) && !realPath.equals(bookPath))
			paths.add(realPath);
		return paths;
	}

	/**
	 * 书籍缓存目录只在选了书籍缓存时清除，其他目录只在选了图片缓存时清除
	 */
	public static FileFilter getCacheFilter(String path, boolean clearBook, boolean clearImage) {
		// path must not be null. Matching is exact string equality, so the same directory written
		// differently, such as with a trailing separator, counts as an image path.
		final boolean isBookPath = path.equals(bookPath) || path.equals(realPath);
		final boolean accept = isBookPath ? clearBook : clearImage;
		return new CacheFileFilter(accept);
	}

	static void resetProgress() {
		clearedCount = 0;
		FileNameUtil.cancelled = false;
	}

	static void prepareClear() {
	}

	static void finishClear() {
		clearedCount++;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_cache_layout);
		View.OnClickListener clickListener = new ClearCacheClickListener(this);
		findViewById(R.id.btn_clear_ok).setOnClickListener(clickListener);
		findViewById(R.id.btn_clear_cancle).setOnClickListener(clickListener);
		findViewById(R.id.btn_pg_cancel).setOnClickListener(clickListener);
		focusView = findViewById(R.id.btn_pg_cancel);
		findViewById(R.id.layout_clear_pg).setVisibility(View.INVISIBLE);
		TextView sizeView = (TextView) findViewById(R.id.tv_cache_size);
		if (sizeView != null)
			sizeView.setText(android.text.format.Formatter.formatFileSize(this, cacheSize));
	}

	/**
	 * 清除完成：提示并关闭
	 */
	final void onClearFinished() {
		// Handler() binds to the creating thread's looper, so the reset, toast and finish run
		// there whatever thread calls this.
		handler.post(new Runnable() {
			public void run() {
				cacheSize = 0;
				ToastUtil.show(R.string.tv_cache_empty);
				finish();
			}
		});
	}

	static final class CacheFileFilter implements FileFilter {

		private final boolean accept;

		CacheFileFilter(boolean accept) {
			this.accept = accept;
		}

		/**
		 * The file itself is ignored: one directory is accepted wholly or not at all.
		 */
		public boolean accept(File file) {
			return accept;
		}
	}
}
