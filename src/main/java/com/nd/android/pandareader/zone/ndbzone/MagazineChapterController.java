/*
 * Resolves which online magazine and chapter to open from a Bundle, then starts the chapter list
 * download through its ChapterControllerHandler. start resets chapterIndex to -1 and calls
 * loadMagazineInfo. loadMagazineInfo looks for a positive magazineId in a stored book, a
 * serialized "magazine" extra, then an "absolutePath" location. When no bookId results, it finds
 * or creates a stored book record and may restore the reading position from favorites. The
 * package-private fields are read and updated by ChapterControllerHandler, which launches the
 * viewer.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.info.NdbBookInfo;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.parser.ndb.element.BookAttributes;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class MagazineChapterController {
    Bundle bundle;
    String bookId;
    Activity activity;
    /**
     * Static, so every controller shares it; ChapterFinishHandler finishes it and sets it back to
     * null.
     */
    static Activity activeViewer = null;
    /**
     * Holds only the loaded index page of names, so ChapterControllerHandler indexes it by
     * chapterIndex % 20.
     */
    List<String> chapterNames;
    int chapterCount;
    long magazineId;
    String magazineName;
    long location;
    /**
     * Negative values mean no saved position: the viewer gets a location only when sectOffset or
     * actualOffset is at least 0.
     */
    int sectOffset = -2;
    int actualOffset = -1;
    int pageIndex;
    int chapterIndex;
    int lastChapterIndex;
    
    int openType;
    
    /**
     * Download results for this controller arrive on this handler, which updates the fields above.
     */
    MagazineDownloader loader = new ChapterControllerHandler(this);

    public MagazineChapterController(Activity theActivity, Bundle theBundle) {
        this.activity = theActivity;
        this.bundle = theBundle;
    }

    /**
     * Returns false when no source yields a magazineId above 0, in which case start stops without
     * downloading.
     */
    private boolean loadMagazineInfo() {
        bookId = bundle.getString("bookId");
		if (bookId != null) {
		    BookAttributes bi = MagazineStore.findByBookId(this.activity.getBaseContext(), bookId);
		    if (bi != null) {
		        ReaderLocation location = new ReaderLocation(bi.getSeries());
		        // Only a series location of type 201 is used. Any other type drops bookId, so the
		        // stored record is looked up again by encoded path below.
		        if (location.getType() == 201) {
		            this.magazineId = location.getOffset();
		            this.magazineName = location.getSource();
		            if (openType == 0)
		                this.chapterIndex = bi.getChapterCount();
		        } else
		            bookId = null;
	        }
		 }
		if (this.magazineId <= 0) {
            NdbBookInfo magazine = (NdbBookInfo) bundle.getSerializable("magazine");
            if (magazine != null) {
                this.magazineId = ReaderUtils.getConfigInt(magazine.getTitle(), 0);
                this.magazineName = magazine.getDisplayName();
            }
        }
        if (this.magazineId <= 0) {
            String href = bundle.getString("absolutePath");
            ReaderLocation location = new ReaderLocation(href);
            if (location.getType() == 201) {
                this.magazineId = location.getOffset();
                this.magazineName = location.getSource();
                this.chapterIndex = location.getChapterIndex();
                this.location = location.getChapterOffset();
                this.sectOffset = location.getLineIndex();
            }
        }
        if (this.magazineId <= 0)
            return false;
        
		if (bookId == null) {
            magazineName = magazineName == null ? null : magazineName.trim();
            // Magazine id and trimmed name are encoded into the path, so the same magazine always
            // maps to the same stored record.
            String path = ReaderLocation.encode(201, magazineId, magazineName);
            BookAttributes bi = MagazineStore.findByPath(this.activity.getBaseContext(), path);
            if (bi != null) {
                this.bookId = bi.getId();
                // The favorite lookup runs only if no chapter was resolved yet. Its row gives the
                // chapter from column 9, and actualOffset from column 15 when the bundle's
                // opentype is 0. Without a favorite, the book's chapter count is used.
                if (this.chapterIndex < 0 && this.openType == 0) {
					FavoriteStore favoStore = new FavoriteStore();
					Cursor c = null;
					try {
						favoStore.open();
						c = favoStore.query(String.valueOf(this.magazineId), 2);
						if (c != null && c.getCount() > 0) {
							c.moveToFirst();
							path = c.getString(0);

							ReaderLocation loc = new ReaderLocation(path);
							if (loc.getType() == 201) {
								this.chapterIndex = c.getInt(9);
								if (this.bundle.getInt("opentype", 0) == 0)
									this.actualOffset = c.getInt(15);
							} else
								this.chapterIndex = bi.getChapterCount();
						} else
							this.chapterIndex = bi.getChapterCount();
					} catch (Exception e) {
						LogUtils.error(e);
					} finally {
						if (c != null)
							c.close();
					    favoStore.close();
					}
				}
            } else {
                // A new record is created with chapter count 0 and today's date, formatted by
                // date_format, as its category; addBook returns its id.
                bi = new BookAttributes();
                bi.setIsbn(magazineName);
                bi.setSeries(path);
                bi.markLoaded();
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                bi.setCategory(DateFormat.format(this.activity.getString(R.string.date_format), cal)
                        .toString());
                bi.setChapterCount(0);
                this.bookId = MagazineStore.addBook(this.activity, bi);
                if (this.openType == 0) {
					FavoriteStore favoStore = new FavoriteStore();
					Cursor c = null;
					try {
						favoStore.open();
						c = favoStore.query(String.valueOf(this.magazineId), 2);
						// With no favorite row, chapterIndex stays -1 here, and start later turns
						// it into 0.
						if (c != null && c.getCount() > 0) {
							c.moveToFirst();
							path = c.getString(0);
							ReaderLocation loc = new ReaderLocation(path);
							if (loc.getType() == 201) {
								this.chapterIndex = c.getInt(9);
								if (this.bundle.getInt("opentype", 0) == 0)
									this.actualOffset = c.getInt(15);
							} else
								this.chapterIndex = bi.getChapterCount();
						}
					} catch (Exception e) {
						LogUtils.error(e);
					} finally {
						FavoriteStore.closeCursor(c);
					    favoStore.close();
					}
                }
			}
            // A numeric ndaction_chapter_index overrides any restored chapter and resets the
            // position to the chapter start; this runs only when bookId had to be resolved by
            // path.
            String s = bundle.getString("ndaction_chapter_index");
            if (NumberUtils.isDigits(s)) {
                this.chapterIndex = Integer.parseInt(s);
                this.sectOffset = 0;
                this.location = 0;
            }
        }
        return true;
    }

    public final void start() {
        // -1 marks the chapter as unresolved, which is what allows the favorite lookup in
        // loadMagazineInfo to run.
        this.chapterIndex = -1;

        if (!loadMagazineInfo()) {
            if (this.activity != null && this.activity instanceof BaseActivity) {
                ((BaseActivity) this.activity).hideWaiting();
            }
            return;
        }

        if (this.chapterIndex == -1)
            this.chapterIndex = 0;

        this.loader.setChapterIndex(this.chapterIndex);
        this.loader.setSourceUrl(this.magazineName);
        this.loader.setActionUrl(bundle.getString("key_primeval_url"));
        this.loader.openBookChapters(this.magazineId, 100);
    }
}
