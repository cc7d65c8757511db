/*
 * Writes every page of an opened book into a temp folder, on external storage when available and
 * internal storage otherwise. A text book goes out in a single savePage call; other books are
 * saved page by page under names built from a zero-padded number and the chapter title. IO and
 * data-format errors are swallowed.
 */
package com.nd.android.pandareaderlib.parser.umd;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;

public final class BookFileExporter {
	public static void exportBook(String path, BookDocument parser) {
		try {
			int slash = path.lastIndexOf("/");
			StorageInfo info = StoragePaths.chooseStorage("/temp/", 0L);
			String externalLocation;

			if (info.isExternal) {
				externalLocation = info.externalPath;
			} else {
				externalLocation = info.internalPath;
			}

			File textFile = null;

			if (parser.getCatalog() == BookType.BookType_Text) {
				// Named after the part of the path between the last slash and the last dot.
				parser.savePage(externalLocation
						+ path.substring(slash + 1, path
								.lastIndexOf(".")), 0);
			} else {
				textFile = new File(externalLocation
						+ path.substring(slash + 1, path
								.lastIndexOf("."))
						+ ".txt");
				textFile.createNewFile();

				File folder = new File(externalLocation);
				if (!folder.exists()) {
					folder.mkdir();
				}

				int page_cnt = parser.getBlockCount();
				int chapter_cnt = parser.getChapterCount();
				String curSaveName = null;

				// Without chapters, pages are numbered from 1 and padded to three digits: page 7
				// becomes "d007" followed by bookPath and "(7)".
				if (chapter_cnt == 0) {
					for (int num = 1; num < page_cnt + 1; num++) {
						if (num / 10 > 0 && num / 100 == 0) {
							curSaveName = externalLocation + "d0" + num
									+ parser.getBookPath() + "(" + num + ")";
							parser.savePage(curSaveName, num - 1);
						}
						if (num / 10 == 0) {
							curSaveName = externalLocation + "d00" + num
									+ parser.getBookPath() + "(" + num + ")";
							parser.savePage(curSaveName, num - 1);
						}
						if (num / 100 > 0) {
							curSaveName = externalLocation + "d" + num
									+ parser.getBookPath() + "(" + num + ")";
							parser.savePage(curSaveName, num - 1);
						}
					}

				} else {
					String curChapter = null;
					int offset = 0;

					for (int cc_index = 0; cc_index < chapter_cnt; cc_index++) {
						int chapter_pages;
						if (cc_index == chapter_cnt - 1) {
							// A chapter's page count is the difference of the offsets one index
							// ahead, so chapter 0 spans getOffset(1) to getOffset(2); the last
							// chapter runs to page_cnt.
							chapter_pages = page_cnt - parser.getOffset(cc_index + 1);
						} else {
							chapter_pages = parser.getOffset(cc_index + 2)
									- parser.getOffset(cc_index + 1);
						}

						// The chapter index is padded to three digits the same way and followed by
						// the title with its separators replaced.
						if (cc_index / 10 > 0 && cc_index / 100 == 0) {
							curChapter = "d0"
									+ cc_index
									+ toFileNamePart(((TextLabel) parser.getChapters().get(cc_index))
											.getText());
						}
						if (cc_index / 10 == 0) {
							curChapter = "d00"
									+ cc_index
									+ toFileNamePart(((TextLabel) parser.getChapters().get(cc_index))
											.getText());
						}

						if (cc_index / 100 > 0) {
							curChapter = "d" + cc_index
									+ toFileNamePart(((TextLabel) parser.getChapters().get(cc_index))
											.getText());
						}

						// offset counts pages across all chapters. A one-page chapter gets no
						// suffix; chapters under 10 pages number their pages as "(01)", longer
						// ones as "(1)".
						if (chapter_pages == 1) {
							parser.savePage(externalLocation + curChapter,
									offset);
							offset++;
						} else {
							for (int pageNum = 1; pageNum < chapter_pages + 1; pageNum++) {
								if (chapter_pages / 10 > 0 && chapter_pages / 100 == 0) {
									curSaveName = externalLocation
											+ curChapter + "(" + pageNum + ")";
								}
								if (chapter_pages / 10 == 0) {
									curSaveName = externalLocation
											+ curChapter + "(0" + pageNum + ")";
								}
								if (chapter_pages / 100 > 0) {
									curSaveName = externalLocation
											+ curChapter + "(" + pageNum + ")";
								}

								parser.savePage(curSaveName, offset);
								offset++;
							}

						}

					}

				}

			}
		} catch (DataFormatException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Replaces forward slashes, backslashes and the platform separator with underscores; null
	 * stays null.
	 */
	private static String toFileNamePart(String text) {
		if (text == null) {
			return null;
		}
		return text.replace('/', '_').replace('\\', '_')
				.replace(File.separatorChar, '_');
	}

	/**
	 * Returns 1 for a text book, 2 for any other type, and 0 when opening fails.
	 */
	public static int getBookType(String path, BookDocument parser) {
		try {
			if (parser.open(path)) {
				return parser.getCatalog() == BookType.BookType_Text ? 1 : 2;
			}
		} catch (IOException e) {
			LogUtils.debug(e);
		}
		return 0;
	}
}
