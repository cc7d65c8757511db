/*
 * MagazineDownloader subclass that only keeps its MagazineChapterController owner; all download
 * behaviour comes from the base class.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;

/**
 * Fetches the next index page of the chapter names in the background; the page is kept in the
 * cache, so the name is found there the next time it is asked for.
 */
final class NextPageIndexLoader extends MagazineDownloader {
	final MagazineChapterController owner;

	NextPageIndexLoader(MagazineChapterController owner) {
		this.owner = owner;
	}
}
