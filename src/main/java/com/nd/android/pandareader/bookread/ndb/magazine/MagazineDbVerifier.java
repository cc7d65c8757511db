/*
 * Checks the local stores at startup. It opens the "E-ZINE" database, checks the magazine and
 * ebook tables, removes stale tables and closes the database, then initializes and closes a
 * FavoriteStore. It returns true only when all three checks succeed. An exception in either step
 * is logged and counts as failure.
 */
package com.nd.android.pandareader.bookread.ndb.magazine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareaderlib.util.LogUtils;

public final class MagazineDbVerifier {
	public static synchronized boolean verifyDatabases(Context context) {
		boolean bookStoreOk = false;
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("E-ZINE", 0, null);
			LogUtils.info(Integer.valueOf(db.getVersion()));
			boolean magazineOk = MagazineStore.verifyMagazineTable(db);
			boolean ebookOk = MagazineStore.verifyEbookTable(db);
			MagazineStore.removeStaleTables(db);
			db.close();
			bookStoreOk = magazineOk && ebookOk;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		FavoriteStore store = null;
		try {
			store = new FavoriteStore();
			boolean favoriteOk = store.initialize();
			bookStoreOk = bookStoreOk && favoriteOk;
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (store != null) {
				store.close();
			}
		}
		return bookStoreOk;
	}
}
