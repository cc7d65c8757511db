/*
 * Puts a finished library download under pluginDir, named by mapLibraryName of activity.plugIn's
 * package name, so plugIn must be set. It then posts HANDLE_MESSAGE_1300 so the detail screen
 * refreshes, whether or not the copy worked.
 */
package com.nd.android.pandareader.plugin;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 下载完成后安装库类增强器：zip 包取出其中的库文件，否则直接复制，然后刷新状态
 */
final class PlugInInstallTask extends Thread {

	final PlugInDetailActivity activity;

	private final DownloadData data;

	PlugInInstallTask(PlugInDetailActivity activity, DownloadData data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public final void run() {
		String fileName = System.mapLibraryName(activity.plugIn.getPackageName());
		File source = new File(data.getSavePath());
		File target = new File(PlugInHelper.pluginDir + fileName);
		// The extension check ignores case, so a ".ZIP" file is unpacked too; any other file is
		// copied as it is.
		if (source.getName().toLowerCase().endsWith(".zip")) {
			ZipFile zip = null;
			try {
				zip = new ZipFile(source);
				// The entry is looked up by the bare mapped name at the archive root. An archive
				// holding it inside a folder installs nothing, yet the refresh message is still
				// sent.
				ZipEntry entry = zip.getEntry(fileName);
				if (entry != null) {
					target.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream out = new FileOutputStream(target);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0)
						out.write(buffer, 0, n);
					out.close();
					in.close();
				}
			} catch (Exception e) {
				LogUtils.error(e);
			} finally {
				try {
					if (zip != null)
						zip.close();
				} catch (Exception e) {
					LogUtils.error(e);
				}
			}
		} else {
			PlugInHelper.copy(source, target);
		}
		activity.handler.sendEmptyMessage(PlugInCenterHandler.HANDLE_MESSAGE_1300);
	}
}
