/*
 * Declares static native unzip and entry-listing calls, with the unzip library loaded when the
 * class is first initialized.
 */
package com.nd.zip;

import com.nd.android.pandareader.util.ReaderUtils;

public class ZipJNIInterface {
	//解压缩
	public native static boolean UnZip(String file, String path, String filePath, String charset);
	
	//枚举Zip中所有文件
	public native static Object getZipEntries(String filePath);
	
	static
	{
		ReaderUtils.loadNativeLibrary("unzip");
	}
}
