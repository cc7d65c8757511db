/*
 * Wraps a native unrar library, loaded in the static block, to list and extract the entries of one
 * RAR archive at a time. The path, the instance and the entry cache are all static and shared.
 * getInstance replaces them when a different path is requested, and getArchivedFiles fills the
 * cache on first use.
 */
package com.nd.unrar;

import com.nd.android.pandareader.util.ReaderUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RARFile {
	private native boolean loadList(String filePath, String charset);
	private native boolean extraFile(String filePath, String fileToExtract, String outputPath, String charset);
	public boolean extractFile(String entry, String output) {
		// The archive path and the gbk charset are always passed to the native call.
		return extraFile(rarFilePath, entry, output, "gbk");
	}
	
	/**
	 * 调用后添加一条信息
	 */
	private void addFile(String fileName, long size) {
		filelist.add(new ArchivedFile(fileName, size));
	}
	
	public RARFile(String file) throws FileNotFoundException {
		rarFilePath = file;
		File rar = new File(file);
		if (!rar.exists()) {
			throw new FileNotFoundException("Could not find " + rarFilePath);
		}
	}
	
	/**
	 * 将RAR压缩文件的文件句柄哄这个类，一次只能有一个文件被记录
	 */
	public static RARFile getInstance(String file) throws FileNotFoundException {
		// Asking again for the same path returns the cached instance with its entry list. A
		// different path, such as b.rar after a.rar, builds a new instance and empties the list.
		if ((rarFile == null) || (rarFilePath == null) ||!rarFilePath.equals(file)) {
			rarFile = null;	//如果文件句柄没存在的话，或者请求的文件不是当前文件，则是新文件，需要清除缓存(毕竟现在只缓存一个RAR文件)
			rarFile = new RARFile(file);
			// 清除缓存
			filelist.clear();
		}
		return rarFile;
	}
	
	public ArrayList getArchivedFiles() {
		String sGbkCharset = "gbk";
		if (filelist.size() <= 0) {
			loadList(rarFilePath, sGbkCharset);
		}
		
		ArrayList list = new ArrayList();
		for (int i = 0; i < filelist.size(); i++) {
			ArchivedFile record = (ArchivedFile) filelist.get(i);
			list.add(record.getFileName());
		}
		return list;
	}
	
	private static RARFile rarFile = null;
	private static String   rarFilePath;
	private static ArrayList filelist = new ArrayList();

	static {
		ReaderUtils.loadNativeLibrary("unrar");
	}
}
