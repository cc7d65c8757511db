/*
 * Opens a book through BookDocument and serves its pages as drawables. Construction reads the
 * chapter count, chapters, page count and bookPath once. getPageImage reuses a JPEG in the umdtemp
 * folder when one exists and otherwise has the parser write it there before decoding it. open
 * hides construction failures by returning null.
 */
package com.nd.android.pandareaderlib.parser.umd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.IOException;

public final class UmdReader {
	private BookDocument parser = new BookDocument();

	private int pageCount;

	private int chapterCount;

	private TocList chapters;

	private String bookPath;

	private UmdReader(String path) throws IOException {
		super();

		this.parser = new BookDocument();
		this.parser.open(path);
		this.chapterCount = this.parser.getChapterCount();
		this.chapters = this.parser.getChapters();
		this.pageCount = this.parser.getTotalCount();
		this.bookPath = this.parser.getBookPath();
	}

	/**
	 * Any exception during parsing yields null instead of a reader.
	 */
	public static UmdReader open(String path) {
		UmdReader reader;

		try {
			reader = new UmdReader(path);
		} catch (Exception e) {
			reader = null;
		}

		return reader;
	}

	/**
	 * Reads the parser's count afresh, while getPageImage checks against the count cached at
	 * construction.
	 */
	public final int getPageCount() {
		return this.parser.getTotalCount();
	}

	/**
	 * Returns null for indexes outside 0 to pageCount - 1 and when any step throws. Files are
	 * named bookPath plus the page index plus ".jpg", so page 3 is cached as bookPath + "3.jpg".
	 */
	public final Drawable getPageImage(int pageIndex) {
		if (pageIndex >= 0) {
			if (pageIndex < this.pageCount) {
				Drawable drawable = null;

				try {
					String strFictionCoverPath = StoragePaths
							.findExistingPath("/temp/umdtemp/" + bookPath
									+ pageIndex + ".jpg");
					String strFictionImgPath;
					if ((!TextUtils.isEmpty(strFictionCoverPath))
							&& new File(strFictionCoverPath).exists()) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// ARGB_4444 stores two bytes per pixel, half of what ARGB_8888 needs.
						opt.inPreferredConfig = Bitmap.Config.ARGB_4444;

						Bitmap bitmap = BitmapFactory.decodeFile(
								strFictionCoverPath, opt);
						drawable = new BitmapDrawable(
								ApplicationInit.appContext.getResources(),
								bitmap);
					} else {
						strFictionCoverPath = StoragePaths
								.resolveFilePath("/temp/umdtemp/",
										20971520L);
						File coverPath = new File(strFictionCoverPath);
						if (!coverPath.exists()) {
							coverPath.mkdir();
						}

						strFictionCoverPath = strFictionCoverPath + bookPath
								+ pageIndex;
						strFictionImgPath = strFictionCoverPath + ".jpg";
						// savePage gets the path without an extension; the decode below expects
						// the file at that path plus ".jpg".
						parser.savePage(strFictionCoverPath, pageIndex);
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
						Bitmap bitmap = BitmapFactory.decodeFile(
								strFictionImgPath, opt);
						drawable = new BitmapDrawable(
								ApplicationInit.appContext.getResources(),
								bitmap);
					}
				} catch (Exception e) {
				}

				return drawable;
			}
		}

		return null;
	}

	public final String getBookPath() {
		return this.bookPath;
	}

	public final TocList getChapters() {
		return this.chapters;
	}

	/**
	 * Copies each chapter's offset from the parser; returns null when the book has no chapters.
	 */
	public final int[] getOffsets() {
		int nChapterCount = parser.getChapterCount();
		if (nChapterCount <= 0) {
			return null;
		}

		int[] nRetOffset = new int[nChapterCount];
		for (int nIndex = 0; nIndex < nChapterCount; ++nIndex) {
			nRetOffset[nIndex] = parser.getOffset(nIndex);
		}

		return nRetOffset;
	}
}
