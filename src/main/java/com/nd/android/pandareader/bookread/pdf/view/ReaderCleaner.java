/*
 * A static helper with no state. Call clear only when nothing still needs the outline or the
 * pooled bitmaps, since OutlineData and the BitmapPool instance are shared by every user.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import com.nd.android.pandareaderlib.util.BitmapPool;

/**
 * Drops what the PDF reader keeps after it closes: the outline and the pooled page bitmaps.
 */
final class ReaderCleaner {
	static void clear() {
		com.nd.android.pandareader.bookread.pdf.OutlineData.clear();
		BitmapPool.getInstance().clear();
	}
}
