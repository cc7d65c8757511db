/*
 * Extracts parts of a packaged book into storage: a per-book BookInfo.xml, the entry the reader
 * opens, and a cover image. unzipEntry does the native extraction and skips targets that already
 * exist. When a nested .zip cannot be unpacked that way, extractBook reads its first entry through
 * writeEntry instead.
 */
package com.nd.android.pandareader.bookread.unzip;

import b.a.b.a.r;
import b.a.b.a.t;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.zip.ZipJNIInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public final class BookUnzipper
{
	static
	{
		ReaderUtils.loadNativeLibrary("unzip");
	}

	/**
	 * Returns 2 for a .gif or any non-.zip entry, and 0 when a nested archive yields no usable
	 * text or gif. It returns 1 for text, and also when readFileName is null or extraction fails.
	 * The cache key is the file name without its extension followed by the size: a 1024-byte
	 * /books/abc.ndz gives abc1024.
	 */
	public static int extractBook(String bookFilePath, String readFileName)
	{
		int ret = 1;
		
		//判断是否已将解压缩书籍信息
		String bookName = bookFilePath.substring(bookFilePath.lastIndexOf("/") + 1, bookFilePath.lastIndexOf("."));
		File f = new File(bookFilePath);
		long fileSize = f.length();
		String bookInfoPath = bookName + fileSize;

		boolean bookInfoExist;
		String bookInfoName = "BookInfo.xml";
		StorageInfo si = StoragePaths.chooseStorage("/temp/NDZ/" + bookInfoPath + "/" + bookInfoName, 0);
		bookInfoExist = (si.hasInternal || si.hasExternal);

		StorageInfo zipExtractionPath = StoragePaths.chooseStorage("/temp/NDZ/" + bookInfoPath + "/", 0);
		String path = zipExtractionPath.getInternalDataPath();
		String tempDir = StoragePaths.findExistingPath("/temp/");

		// On first extraction, the entries directly inside the extraction path's parent are
		// deleted before BookInfo.xml is unpacked.
		if (!bookInfoExist)
		{
			File tempFile = new File(path);
			if (!tempFile.getParentFile().exists())
			{
				tempFile.mkdirs();
			}
			else
			{
				File[] files = tempFile.getParentFile().listFiles();
				for (int i = 0; i < files.length; i++)
				{
					files[i].delete();
				}
			}
			
			//解压出书籍相关信息文件
			unzipEntry(bookFilePath, bookInfoName, path + "/" + bookInfoName);
		}

		if (readFileName != null)
		{
			//删除出书籍以外的内容
			int index = readFileName.lastIndexOf(".");
			index = (index != -1) ? index : readFileName.length();
			String prefixName = readFileName.substring(0, index);

			// Removes .gif and .zip leftovers from other entries, along with the .txt made from
			// each such .zip. Files whose names contain prefixName are kept.
			File[] files = new File(tempDir).listFiles();
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].getName().indexOf(prefixName) == -1)
				{
					if (files[i].getName().endsWith(".gif"))
					{
						files[i].delete();
					}
					else if (files[i].getName().endsWith(".zip"))
					{
						files[i].delete();
						String txtFilePath = files[i].getPath().replace(".zip", ".txt");
						File txtFile = new File(txtFilePath);
						txtFile.delete();
					}
				}
			}

			//解压出要阅读的文件
			if (isInsideDir(tempDir, tempDir + readFileName) && unzipEntry(bookFilePath, readFileName, tempDir + readFileName))
			{
				if (readFileName.endsWith(".zip"))
				{
					String txtFileName = prefixName + ".txt";
					if (unzipEntry(tempDir + readFileName, txtFileName, tempDir + txtFileName))
					{
						ret = 1;
						return ret;
					}

					//二级压缩解压失败时，改用zip库读取其中的文件
					try
					{
						// Fallback for inner archives the native call could not handle; only the
						// first entry is used, and an empty archive returns 0.
						t zip = new t(tempDir + readFileName);
						Enumeration<?> entries = zip.b();
						//只取第一个子文件
						r zipEntry = entries.hasMoreElements() ? (r)entries.nextElement() : null;
						if (zipEntry == null)
						{
							ret = 0;
						}
						else if (zipEntry.getName().endsWith(".gif"))
						{
							String gifFileName = readFileName.substring(0, readFileName.lastIndexOf("."));
							writeEntry(zip, zipEntry, tempDir + gifFileName + ".gif");
							ret = 2;
						}
						else if (zipEntry.getName().endsWith(".txt"))
						{
							writeEntry(zip, zipEntry, tempDir + txtFileName);
							ret = 1;
						}
						else
						{
							ret = 0;
						}
					}
					catch (IOException e)
					{
						ret = 0;
						e.printStackTrace();
					}
				}
				else
				{
					ret = 2;
				}
			}
		}

		return ret;
	}

	/**
	 * Targets covers/<book name>.jpg and extracts the book's cover.jpg entry only if that file is
	 * absent. The path is returned even when extraction fails.
	 */
	public static String getCoverPath(String bookFilePath)
	{
		String fileExt = ".jpg";
		String coverFileName = bookFilePath.substring(bookFilePath.lastIndexOf("/") + 1, bookFilePath.lastIndexOf("."));
		coverFileName = coverFileName + fileExt;
		
		String targetPath = StoragePaths.resolveWritePath("/covers/" + coverFileName);

		File coverFile = new File(targetPath);
		if (!coverFile.exists())
		{
			unzipEntry(bookFilePath, "cover" + fileExt, targetPath);
		}

		return targetPath;
	}

	/**
	 * Copies the entry in 2048-byte chunks, writing the UTF-8 byte order mark EF BB BF first for a
	 * .txt target. An IOException ends the copy silently.
	 */
	private static void writeEntry(t zip, r entry, String targetPath)
	{
		try
		{
			BufferedInputStream reader = new BufferedInputStream(zip.a(entry));
			int bufSiz = 2048;
			byte[] buf = new byte[bufSiz];
			FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
			if (targetPath.endsWith(".txt"))
			{
				fileOutputStream.write(0xEF);
				fileOutputStream.write(0xBB);
				fileOutputStream.write(0xBF);
			}

			BufferedOutputStream writer = new BufferedOutputStream(fileOutputStream, 2048);
			while (true)
			{
				int read = reader.read(buf, 0, bufSiz);
				if (read == -1)
				{
					break;
				}
				writer.write(buf, 0, read);
			}
			writer.flush();
			writer.close();
			reader.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Adds a trailing separator to the base before comparing, so /temp/../x and a sibling such as
	 * /temp2 both fail. A path that cannot be resolved also fails.
	 */
	private static boolean isInsideDir(String baseDir, String targetPath)
	{
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(targetPath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Returns true at once when the target already exists. Otherwise it creates the parent folders
	 * and extracts the entry natively with the GBK charset argument. On failure it deletes any
	 * partial file and returns false.
	 */
	private static boolean unzipEntry(String bookFilePath, String fileName, String targetPath)
	{
		boolean ret = true;
		File targetFile = new File(targetPath);
		if (!targetFile.exists())
		{
			targetFile.getParentFile().mkdirs();
			if (!ZipJNIInterface.UnZip(bookFilePath, fileName, targetPath, "GBK"))
			{
				targetFile.delete();
				ret = false;
			}
		}

		return ret;
	}
}
