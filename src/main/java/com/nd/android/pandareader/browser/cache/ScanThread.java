/*
 * Worker loop for DirectoryScanner. It takes entries from the front of the owner's pending list
 * and appends each subdirectory's children to the back, so the walk is breadth-first. When the
 * list runs out it calls onScanFinished.
 */
package com.nd.android.pandareader.browser.cache;

import java.io.File;

final class ScanThread extends Thread {
	final DirectoryScanner owner;

	ScanThread(DirectoryScanner ds) {
		super();
		owner = ds;
	}

	public final void run() {
		while (!owner.pending.isEmpty()) {
			// A cancelled scan returns here without calling onScanFinished.
			if (owner.cancelled)
				return;
			File file = (File) owner.pending.remove(0);
			if (file.isDirectory()) {
				File[] arr = file.listFiles();
				// listFiles() returns null for directories that cannot be read
				if (arr != null)
					for (int i = 0; i < arr.length; i++)
						owner.pending.add(arr[i]);

			} else if (owner.fileFilter.accept(file)) {
				owner.listener.onFileFound(file.getAbsolutePath());
				try{
					// Pauses 50 ms after each reported file; an interruption is ignored.
					sleep(50L);
				} catch (Exception e) {}
			}
		}

		owner.listener.onScanFinished();
	}
}
