/*
 * Works out plug-in state from what is on disk or installed, and moves plug-in files into place.
 * Library plug-ins are looked for under pluginDir by their platform library name, then in the
 * download folder. App plug-ins all share one downloaded apk path. Poster images are cached as
 * files, fetched on a background thread when missing, and posted back to their view on its UI
 * thread.
 */
package com.nd.android.pandareader.plugin;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.setting.color.TypefaceManager;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdPlugInData.PlugInData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 增强器的安装位置与状态。
 * <p>
 * Type 1 is a native library kept in pluginDir, type 2 a typeface, type 3 an app (apk). The state
 * is 2 when installed, 1 when downloaded but not installed, 0 otherwise.
 */
public final class PlugInHelper {

	/**
	 * 库类增强器的安装目录
	 */
	public static final String pluginDir = ApplicationInit.appContext.getFilesDir().getAbsolutePath() + File.separator
			+ "plugin" + File.separator;

	/**
	 * 下载完成的应用类增强器
	 */
	public static String getPluginFilePath() {
		// Passes the same 20 * 1024 * 1024 = 20971520 figure used for library downloads below;
		// every app plug-in resolves to this one path.
		String path = StoragePaths.resolveFilePath("/download/plugin.apk", 20 * 1024 * 1024);
		// the download is moved here: its folder must be there
		new File(path).getParentFile().mkdirs();
		return path;
	}

	public static int getPluginState(int type, String name) {
		switch (type) {
		case 1: {
			// mapLibraryName gives the platform file name, for example "pdf" becomes "libpdf.so"
			// on Android, so name must be the bare library name. PlugInInstallTask maps the
			// package name the same way.
			String fileName = System.mapLibraryName(name);
			// An installed copy wins, so 2 is returned even when the downloaded file is still
			// present.
			if (new File(pluginDir + fileName).exists())
				return 2;
			File downloaded = new File(StoragePaths.resolveFilePath("/download/" + fileName, 20 * 1024 * 1024));
			return downloaded.isFile() ? 1 : 0;
		}
		case 2:
			return TypefaceManager.isInstalled(name) ? 2 : 0;
		case 3:
			if (isPackageInstalled(name))
				return 2;
			return new File(getPluginFilePath()).isFile() ? 1 : 0;
		default:
			return 0;
		}
	}

	public static boolean isInstalled(PlugInData plugIn) {
		if (plugIn == null)
			return false;
		// Typefaces are matched by name; libraries and apps are matched by package name.
		return getPluginState(plugIn.getType(), plugIn.getType() == 2 ? plugIn.getName() : plugIn.getPackageName()) == 2;
	}

	/**
	 * 安装已下载的增强器
	 */
	public static void installPlugin(int type) {
		// Only type 3 acts, and only when the shared apk path is a regular file. Library plug-ins
		// are put in place by the copy threads instead, and other types do nothing.
		switch (type) {
		case 3: {
			File file = new File(getPluginFilePath());
			if (file.isFile())
				ReaderUtils.installApk(ApplicationInit.appContext, file.getAbsolutePath());
			break;
		}
		}
	}

	/**
	 * 显示增强器图标：先读本地缓存，没有时从 posterUrl 下载并缓存
	 */
	public static void loadPoster(final PlugInData plugIn, final ImageView view) {
		if (plugIn == null || view == null)
			return;
		final String cachePath = TextUtils.isEmpty(plugIn.getPosterPath()) ? StoragePaths.getAppStorageDir()
				+ File.separator + "temp" + File.separator + "plugin_" + plugIn.getId() + ".png" : plugIn.getPosterPath();
		// The tag records which poster this view should show. A recycled view that gets a newer
		// tag before the load ends ignores the older image.
		view.setTag(cachePath);
		new Thread() {
			@Override
			public void run() {
				File file = new File(cachePath);
				try {
					// Downloads only when nothing is cached and a URL is given. Any error is
					// logged by the catch below and no image is set.
					if (!file.isFile() && !TextUtils.isEmpty(plugIn.getPosterUrl()))
						download(plugIn.getPosterUrl(), file);
					if (file.isFile()) {
						final Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
						if (bitmap != null) {
							view.post(new Runnable() {
								public void run() {
									if (cachePath.equals(view.getTag()))
										view.setImageBitmap(bitmap);
								}
							});
						}
					}
				} catch (Exception e) {
					LogUtils.error(e);
				}
			}
		}.start();
	}

	/**
	 * 把下载的文件复制到 target
	 */
	static boolean copy(File source, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			target.getParentFile().mkdirs();
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop; each write covers only the n
			// bytes just read.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			// True only after a full copy. Any exception, a missing source included, is logged and
			// returns false, and both streams are closed in finally.
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}

	private static void download(String url, File file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			out.close();
			in.close();
		} finally {
			connection.disconnect();
		}
	}

	private static boolean isPackageInstalled(String packageName) {
		try {
			ApplicationInit.appContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
