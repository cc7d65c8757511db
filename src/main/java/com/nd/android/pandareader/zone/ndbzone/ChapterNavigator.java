/*
 * Holds the state needed to open one chapter of a type-201 magazine. readIntentExtras resolves the
 * magazine id, name, database book id and start position from the intent. loadChapter then has the
 * ChapterLoadHandler built in the constructor fetch the chapter list. That handler reads and
 * changes these package fields as downloads finish. setIntent must be called first, because both
 * methods read the intent.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;

import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader.bookread.ndb.info.NdbBookInfo;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.parser.ndb.element.BookAttributes;
import com.nd.android.pandareader_ssj.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ChapterNavigator {
	Activity activity;
	/**
	 * Names of the current block of chapters, indexed by chapter index modulo 20 and filled by the
	 * load handler.
	 */
	List chapterNames;
	Intent intent = null;

	int chapterIndex;
	int action;
	int chapterPosition;
	String bookId;// 唯一ID(数据库)
	long magazineId;// 书或杂志ID
	String magazineName;
	long location = 0;
	/**
	 * -1 means no position is known; the handler passes location and sectOffset on only when this
	 * is 0 or more.
	 */
	int sectOffset = -1;

	int lastChapterIndex;

	int totalChapters;

	/**
	 * Built in the constructor with a back reference to this navigator.
	 */
	MagazineDownloader loader;

	public ChapterNavigator(Activity activity) {
		this.loader = new ChapterLoadHandler(this);
		this.activity = activity;
	}

	// 解析形如 "``:位置/段偏移" 的定位信息
	private void parseChapterKey(BookAttributes bookAttribute) {
		if (bookAttribute != null) {
			String key = bookAttribute.getCoverImage();
			if (key != null && key.startsWith("``:")) {
				try {
					// For a key like "``:1200/5", location becomes 1200 (the text between the
					// prefix and the last slash) and sectOffset becomes 5. If there is no slash,
					// both fields stay unchanged. If only the part after the slash is bad,
					// location is already updated.
					location = Long.parseLong(key.substring(3, key.lastIndexOf('/')));
					sectOffset = Integer.parseInt(key.substring(key.lastIndexOf('/') + 1));
				} catch (Exception e) {

				}
			}
		}
	}

	final String getChapterName() {
		String chapterName;
		// For example, chapter 25 reads slot 5. A null list, or one with too few entries, gives
		// null.
		int index = chapterIndex % 20;
		if (chapterNames != null && chapterNames.size() > index) {
			chapterName = (String) chapterNames.get(index);
		} else {
			chapterName = null;
		}

		return chapterName;
	}

	public final void loadChapter(int action) {
		// -1 is treated as the first chapter.
		if (chapterIndex == -1) {
			chapterIndex = 0;
		}

		// The action is stored as the loader's progress, and the handler reads it back to pick the
		// transition.
		loader.setProgress(action);
		loader.setChapterIndex(chapterIndex);

		loader.setSourceUrl(magazineName);
		loader.setActionUrl(intent.getStringExtra("key_primeval_url"));
		loader.openBookChapters(magazineId, 100);
	}

	public final void setIntent(Intent intent) {
		this.intent = intent;
	}

	/**
	 * 从 intent 中读取书籍与杂志信息, 找不到杂志ID时返回 false
	 */
	public final boolean readIntentExtras() {

		action = intent.getIntExtra("action", 0);
		chapterIndex = intent.getIntExtra("chapterIndex", 0);

		bookId = intent.getStringExtra("bookId");

		// The stored book is tried first. Its series must decode as type 201, otherwise bookId is
		// dropped and the id comes from the later fallbacks.
		if (bookId != null) {
			BookAttributes bookAttribute = MagazineStore.findByBookId(activity, bookId);
			if (bookAttribute != null) {
				parseChapterKey(bookAttribute);
				ReaderLocation id = new ReaderLocation(bookAttribute.getSeries());
				if (id.getType() != 201) {
					bookId = null;
				} else {
					magazineId = id.getOffset();
					magazineName = id.getSource();
				}
			}
		}

		// First fallback: the serialized magazine info, whose title becomes the id through
		// getConfigInt with default 0.
		if (magazineId <= 0) {
			NdbBookInfo book = (NdbBookInfo) intent.getSerializableExtra("magazine");
			if (book != null) {
				magazineId = ReaderUtils.getConfigInt(book.getTitle(), 0);
				magazineName = book.getDisplayName();
			}
		}

		// Last fallback decodes absolutePath. A type-201 path also supplies the chapter index, the
		// chapter offset and the line index.
		if (magazineId <= 0) {
			String magazinePath = intent.getStringExtra("absolutePath");
			ReaderLocation id = new ReaderLocation(magazinePath);
			if (id.getType() == 201) {
				magazineId = id.getOffset();
				magazineName = id.getSource();

				chapterIndex = id.getChapterIndex();
				location = id.getChapterOffset();
				sectOffset = id.getLineIndex();
			}
		}

		if (magazineId <= 0) {
			return false;
		}

		// Without a book id, the magazine is looked up by its encoded path. If no record is found,
		// one is added with the name, the path, today's date and zero chapters, and its returned
		// id is kept.
		if (bookId == null) {
			magazineName = magazineName == null ? null : magazineName.trim();
			String magazinePath = ReaderLocation.encode(201, magazineId, magazineName);
			BookAttributes bookAttribute = MagazineStore.findByPath(activity, magazinePath);
			if (bookAttribute != null) {
				bookId = bookAttribute.getId();

				// The cover key sets the position only when the chapter index is negative.
				if (chapterIndex < 0) {
					parseChapterKey(bookAttribute);
				}
			} else {
				bookAttribute = new BookAttributes();
				bookAttribute.setIsbn(magazineName);
				bookAttribute.setSeries(magazinePath);
				bookAttribute.markLoaded();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				bookAttribute.setCategory(DateFormat.format(activity.getString(R.string.date_format), calendar).toString());
				bookAttribute.setChapterCount(0);
				bookId = MagazineStore.addBook(activity, bookAttribute);
			}

			String ch = intent.getStringExtra("ndaction_chapter_index");

			// A numeric "ndaction_chapter_index" overrides the chapter and resets sectOffset and
			// location to 0.
			if (NumberUtils.isDigits(ch)) {
				chapterIndex = Integer.parseInt(ch);

				sectOffset = 0;

				location = 0;
			}
		}

		return true;
	}
}
