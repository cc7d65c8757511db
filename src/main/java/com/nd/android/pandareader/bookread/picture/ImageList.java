/*
 * An ordered list of ImageItem filled through the package-private add. After close it is empty, so
 * getCount is 0 and every lookup gives null.
 */
package com.nd.android.pandareader.bookread.picture;

import java.util.ArrayList;
import java.util.List;

/**
 * The images the viewer pages through.
 */
public final class ImageList {
	private final List items = new ArrayList();

	final void add(ImageItem item) {
		items.add(item);
	}

	public final int getCount() {
		return items.size();
	}

	/** The image at index, null outside the list */
	public final ImageItem getImageAt(int index) {
		return index >= 0 && index < items.size() ? (ImageItem) items.get(index) : null;
	}

	public final void close() {
		items.clear();
	}
}
