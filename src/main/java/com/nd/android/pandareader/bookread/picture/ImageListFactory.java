/*
 * Builds a list of at most one item. The uri's path must pass File.isFile, so a directory, a
 * missing file or a uri without a path gives an empty list.
 */
package com.nd.android.pandareader.bookread.picture;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Builds the image list of the viewer from the uri it was started with: the image file it names,
 * or nothing when there is no such file. A single image needs no sorting, so sort is not used.
 */
public final class ImageListFactory {
	public static ImageList createImageList(Uri uri, Context context, int sort) {
		ImageList list = new ImageList();
		String path = uri.getPath();
		if (path != null && new File(path).isFile()) {
			// The item's uri is rebuilt as a file uri from the path, whatever scheme the given uri
			// had.
			list.add(new ImageItem(Uri.fromFile(new File(path))));
		}
		return list;
	}
}
