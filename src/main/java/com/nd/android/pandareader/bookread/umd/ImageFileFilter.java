/*
 * Keeps files whose lower-cased name ends with one of the endings in the fileEndingImage string
 * array. The array is read from resources for each file tested.
 */
package com.nd.android.pandareader.bookread.umd;

import com.nd.android.pandareader_ssj.R;

import java.io.File;

/**
 * 图片文件过滤
 */
public final class ImageFileFilter 
	implements	java.io.FileFilter {
	
	final ImageBrowser browser;
	
	public ImageFileFilter( ImageBrowser browser ) {
		this.browser = browser;
	}
	
	@Override
	public final boolean accept( File file ) {
		String fileName = file.getName().toLowerCase();
		
		ImageBrowser items = browser;
		String [] imageEndings = browser.getResources().getStringArray( R.array.fileEndingImage );
		
		return ImageBrowser.endsWithAny( fileName, imageEndings );
	}
}
