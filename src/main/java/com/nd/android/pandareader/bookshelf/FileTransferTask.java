/*
 * Runs off the UI thread. It copies source to target recursively and records the target path in
 * BookshelfCache only if the whole copy succeeds. It posts 7030 to the browser's handler even
 * after a failure, so the list is rebuilt either way.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file or folder into the shelf off the UI thread, then has the list made again.
 */
final class FileTransferTask implements Runnable {
	final BookshelfFileBrowser browser;
	private final File source;
	private final File target;

	FileTransferTask(BookshelfFileBrowser browser, File source, File target) {
		this.browser = browser;
		this.source = source;
		this.target = target;
	}

	@Override
	public final void run() {
		try {
			copy(source, target);
			BookshelfCache.insertFile(target.getAbsolutePath());
		} catch (IOException e) {
			LogUtils.error(e);
		}
		browser.handler.sendEmptyMessage(7030);
	}

	private static void copy(File from, File to) throws IOException {
		// mkdirs also creates any missing parents of the target. Each child is then copied under
		// its own name.
		if (from.isDirectory()) {
			to.mkdirs();
			File[] children = from.listFiles();
			if (children != null) {
				for (File child : children) {
					copy(child, new File(to, child.getName()));
				}
			}
			return;
		}
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The nested finally blocks close the output before the input, and the input is
				// still closed if opening the output throws.
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
