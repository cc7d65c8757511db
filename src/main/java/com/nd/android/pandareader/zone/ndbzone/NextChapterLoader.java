/*
 * MagazineDownloader subclass that only keeps its ChapterNavigator owner; all download behaviour
 * comes from the base class.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;

/**
 * Fetches the chapter names' index page after the current one in the background; the page is kept in the
 * cache, so the name is found there the next time it is asked for.
 */
final class NextChapterLoader extends MagazineDownloader {
	final ChapterNavigator owner;

	NextChapterLoader(ChapterNavigator owner) {
		this.owner = owner;
	}
}
