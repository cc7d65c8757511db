/*
 * Fetches one file from url into a directory chosen by StoragePaths, writing first to the file
 * name plus ".temp". The fetch is skipped when a ".txt" twin of the file already exists in either
 * storage. A fetched archive with exactly one entry is unpacked into a file named after that
 * entry's extension, with a UTF-8 byte-order mark written first; any other result is renamed to
 * the target. stop() clears running, which ends the copy loop and makes download() return false.
 */
package com.nd.android.pandareader.download;

import android.content.Context;

import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.util.net.PageBuffer;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import b.a.b.a.r;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

public final class DownloadTask {
	private Context context;
	private String url;
	private String dirName;
	private String fileName;

	private boolean running = true;

	public DownloadTask(Context context, String url, String dirName, String fileName) {
		this.context = context;
		this.url = url;
		this.dirName = dirName;
		this.fileName = fileName;
		running = true;
	}

	/**
	 * Only flips the flag; download() checks it between 1024-byte chunks.
	 */
	public final void stop() {
		if (running)
			running = false;
	}

	public final void deleteTempFiles() {
		// Removes the temp file from both internal and external storage wherever it exists.
		StorageInfo p = StoragePaths.chooseStorage(dirName + "/" + fileName + ".temp", 0L);
		if (p.internalExists || p.externalExists) {
			if (p.internalExists) {
				new File(p.internalPath).delete();
			}
			if (p.externalExists) {
				new File(p.externalPath).delete();
			}
		}
	}

	public final String getTargetPath() {
		return dirName + "/" + fileName;
	}

	public final boolean download() {

		StorageInfo p = StoragePaths.chooseStorage(dirName, 0L);

		// When the directory exists in neither place, it is created in both external and internal
		// storage.
		if (!p.internalExists && !p.externalExists) {
			new File(StoragePaths.externalDir + StoragePaths.getFolderName()
					+ "/" + dirName).mkdir();
			new File(StoragePaths.internalDir
					+ StoragePaths.getInternalDataPath() + "/" + dirName).mkdir();
		}

		// For example, "book.zip" becomes "book.txt"; if that file exists, fileName takes that
		// name and true is returned without any network access.
		String txtFullPath = fileName.replace(".zip", ".txt");
		p = StoragePaths.chooseStorage(dirName + "/" + txtFullPath, 0L);

		if ((!p.internalExists && !p.externalExists)) {

			InputStream dataInputStream = null;
			File targetFile = null;
			File tempfile = null;
			// The loop body runs once: it breaks after a finished copy or an exception, and
			// returns false on a null stream or a stop.
			for (;;) {
				try {

					dataInputStream = PageBuffer.openStream(url);
					if (dataInputStream == null)
						return false;

					// The stream's available() count is passed as the size hint for choosing a
					// storage location.
					String fullPath = StoragePaths.resolveFilePath(dirName + "/"
							+ fileName + ".temp", dataInputStream.available());

					tempfile = new File(fullPath);
					if (!tempfile.exists()) {
						File parent = tempfile.getParentFile();
						parent.mkdirs();
					}

					fullPath = StoragePaths
							.resolveFilePath(dirName + "/" + fileName,
									dataInputStream.available());
					targetFile = new File(fullPath);
					FileOutputStream dataOutPutStream = new FileOutputStream(
							tempfile);

					byte[] data = new byte[1024];
					int read = 0;
					while (running) {
						read = dataInputStream.read(data);
						if (read == -1)
							break;
						dataOutPutStream.write(data, 0, read);
					}
					dataOutPutStream.flush();
					dataInputStream.close();
					dataOutPutStream.close();
					// A stopped copy returns false and leaves the partial temp file in place.
					if (!running)
						return false;
					break;
				}

				catch (Exception e) {
					LogUtils.error(e);
					break;
				}
			}
			// Returns false if an exception happened before tempfile was set.
			if (tempfile == null || !tempfile.exists())
				return false;
			try {
				ZipCompressFile zipFile = new ZipCompressFile(
						tempfile.getAbsolutePath());
				Enumeration e = null;
				e = zipFile.entries();

				r zipEntryObj = null;
				int count = 0;
				while (e.hasMoreElements()) {
					zipEntryObj = (r) e.nextElement();
					count++;
				}
				// an archive with a single entry is unpacked, anything else is kept as it is
				if (count != 0 && count <= 1) {
					// For example, fileName "book.zip" with entry "a.txt" gives "book.txt".
					String zipName = zipEntryObj.getName();
					fileName = fileName.substring(0, fileName.lastIndexOf('.') + 1)
							+ zipName.substring(zipName.lastIndexOf('.') + 1);
					InputStream dis = zipFile.getEntryStream(zipEntryObj);

					String innerPath = StoragePaths.resolveFilePath(dirName + "/"
							+ fileName, dis.available());

					File chBISFile = new File(innerPath);
					if (!chBISFile.exists()) {
						File parent = chBISFile.getParentFile();
						parent.mkdirs();
					}

					FileOutputStream bos = new FileOutputStream(chBISFile);

					// UTF-8的文件头
					bos.write(0xef);
					bos.write(0xbb);
					bos.write(0xbf);

					byte[] b = new byte[512];
					int count1;
					while ((count1 = dis.read(b)) != -1) {
						bos.write(b, 0, count1);
					}

					dis.close();
					bos.close();
					dis.close();
					zipFile.close();
					// After unpacking, the temp archive is deleted and targetFile is never
					// written.
					tempfile.delete();
				} else {
					tempfile.renameTo(targetFile);
					return true;
				}
				running = false;
				return true;
			} catch (Exception e) {
				// Any failure while reading or unpacking the archive returns false and clears
				// running.
				running = false;
				return false;
			}

		} else {
			LogUtils.debug("exit");
			fileName = txtFullPath;
			return true;
		}

	}
}
