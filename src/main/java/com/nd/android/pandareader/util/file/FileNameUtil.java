/*
 * Static file helpers whose only shared state is the two volatile flags of deleteFiles.
 * deleteFiles sets running and clears cancelled, then walks the tree in deleteUnder, checking
 * cancelled before each entry. In finally it clears running and calls the listener, even when the
 * walk stopped early or threw. Copying and moving share write, which creates the parent folders
 * and streams through an 8 KB buffer. apply does not touch files and forwards a brightness level
 * to the activity on top of ActivityStack.
 */
package com.nd.android.pandareader.util.file;

import android.content.Context;

import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.BrightnessRegulator;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * File chores: copying, moving, listing and deleting files and folders, names made from URLs
 * and made safe for files. A running delete stops when cancelled is set (or stop() is called).
 */
public final class FileNameUtil {

	/** Set to stop the delete that is running. */
	public static volatile boolean cancelled;

	private static volatile boolean running;

	public static boolean isRunning() {
		return running;
	}

	public static void stop() {
		cancelled = true;
	}

	/** Deletes the files under dir that the filter takes (all when it is null), then tells the listener. */
	public static void deleteFiles(File dir, FileFilter filter, FileProgressListener listener) {
		running = true;
		// cancelled is cleared on entry, so a stop() made before this call has no effect on it.
		cancelled = false;
		try {
			deleteUnder(dir, filter);
		} finally {
			running = false;
			if (listener != null) {
				listener.onFinished();
			}
		}
	}

	private static void deleteUnder(File dir, FileFilter filter) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (cancelled) {
				return;
			}
			if (f.isDirectory()) {
				deleteUnder(f, filter);
				// The folder is emptied first because File.delete fails on a folder that still
				// holds files. A folder the filter rejects is kept, but what it held may be gone.
				if (filter == null || filter.accept(f)) {
					f.delete();
				}
			} else if (filter == null || filter.accept(f)) {
				f.delete();
			}
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteFile(File file) {
		// Returns false for a missing file. For a folder the result is only that of deleting the
		// folder itself, after its contents.
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		return file.delete();
	}

	/** Deletes a file or folder on a thread of its own, then tells the listener. */
	public static void deleteFile(final File file, final FileProgressListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteFile(file);
				if (listener != null) {
					listener.onFinished();
				}
			}
		}).start();
	}

	/** Deletes the files under dir last changed longer than age milliseconds ago. */
	public static void deleteOlderThan(File dir, long age) throws IOException {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			// Unlike deleteUnder, a folder that cannot be listed raises IOException, at any depth
			// of the walk.
			throw new IOException("cannot list " + dir);
		}
		long limit = System.currentTimeMillis() - age;
		for (File f : files) {
			if (f.isDirectory()) {
				deleteOlderThan(f, age);
			} else if (f.lastModified() < limit) {
				// Only files are deleted, and folders stay even when emptied. An age of 86400000
				// removes files not changed for a day.
				f.delete();
			}
		}
	}

	/** The files in dir the filter takes, with those of its folders when recursive is set. */
	public static File[] listFiles(File dir, FileFilter filter, boolean recursive) {
		ArrayList<File> found = new ArrayList<File>();
		collect(dir, filter, recursive, found);
		return found.toArray(new File[found.size()]);
	}

	private static void collect(File dir, FileFilter filter, boolean recursive, ArrayList<File> found) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (filter == null || filter.accept(f)) {
				found.add(f);
			}
			// Recursion does not depend on the filter, so files inside a folder the filter rejects
			// are still found.
			if (recursive && f.isDirectory()) {
				collect(f, filter, true, found);
			}
		}
	}

	/** Copies a file; false when it could not be copied. */
	public static boolean copyFile(String from, String to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				write(in, to);
			} finally {
				// The input is closed even when write fails, and an IOException from either
				// becomes false.
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Moves a file, by renaming it or else by copying it and deleting the original; false when it
	 * could not be moved.
	 */
	public static boolean moveFile(String from, String to) {
		File target = new File(to);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		// renameTo can fail, for instance across mount points, so the copy-and-delete path
		// follows. It returns false when the copy is made but the original cannot be deleted.
		if (new File(from).renameTo(target)) {
			return true;
		}
		return copyFile(from, to) && new File(from).delete();
	}

	/** Copies an asset of the app to a file. */
	public static void copyAssetToFile(Context context, String asset, String to) throws IOException {
		InputStream in = context.getAssets().open(asset);
		try {
			write(in, to);
		} finally {
			in.close();
		}
	}

	private static void write(InputStream in, String to) throws IOException {
		File target = new File(to);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		// An existing file at the target is overwritten.
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	/** The file name at the end of a URL's path, or def when it has none. */
	public static String getFileName(String url, String def) {
		if (url == null) {
			return def;
		}
		String path = url;
		// The query is cut off first: "a/b/c.txt?x=1" gives "c.txt", and "a/b/" gives def because
		// nothing follows the last slash.
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : def;
	}

	/** The name with each character a file name may not hold replaced by '_'. */
	public static String sanitize(String name) {
		if (name == null) {
			return null;
		}
		// Differs from PathUtils.toSafeName only by trimming surrounding whitespace afterwards.
		return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
	}

	/** Applies a brightness level to the activity in front. */
	public static void apply(int level) {
		// Nothing happens when no activity is current.
		if (ActivityStack.getCurrent() != null) {
			BrightnessRegulator.applyBrightness(ActivityStack.getCurrent(), level);
		}
	}
}
