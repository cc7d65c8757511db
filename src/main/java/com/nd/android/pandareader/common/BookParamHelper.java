/*
 * Unwraps an action query to the URL-decoded address in its url parameter, falling back to the
 * whole query when that parameter is empty; null gives null.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

/**
 * The page address an action's query names in its "url" parameter, or the query itself.
 */
public final class BookParamHelper {

	public static String lookupBookParams(String query) {
		if (query == null) {
			return null;
		}
		String location = NdActionHelper.extractParam(query, "url=");
		return location.length() > 0 ? UrlUtils.decode(location) : query;
	}
}
