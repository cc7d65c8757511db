/*
 * Gathers two values a chapter purchase needs before it starts: the session id taken from an
 * action url and the folder chapters are saved in. Both calls only delegate to shared helpers.
 */
package com.nd.android.pandareader.zone.purchase;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareaderlib.storage.StoragePaths;

/**
 * Values a chapter purchase takes from its urls and the storage.
 */
public final class PurchaseUrls {

	/**
	 * The session the action url was made for: its "sessionid" parameter ("" when it has none).
	 */
	public static String getSessionKey(String url) {
		return NdActionHelper.extractParam(url, "sessionid=");
	}

	/**
	 * The folder bought chapters are saved in, the download folder the chapter tasks use.
	 */
	public static String getBaseDir() {
		// Resolved on each call from the writable storage, with the subfolder "download/".
		return StoragePaths.resolveWritePath("download/");
	}
}
