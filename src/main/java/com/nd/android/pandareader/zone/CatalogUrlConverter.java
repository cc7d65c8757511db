/*
 * Splits the query of a catalog url on "&" and returns the first restype parameter as an int, or
 * -1 for anything missing or unparsable.
 */
package com.nd.android.pandareader.zone;

import android.text.TextUtils;

/**
 * Reads the resource type of a book out of its catalog url.
 */
public final class CatalogUrlConverter {

	/**
	 * The "restype=" value of the url's query; -1 when it has none.
	 */
	public static int convert(String catalogUrl) {
		if (TextUtils.isEmpty(catalogUrl)) {
			return -1;
		}
		int start = catalogUrl.indexOf('?');
		// Without a "?" the whole string is scanned as a query.
		String query = start >= 0 ? catalogUrl.substring(start + 1) : catalogUrl;
		for (String param : query.split("&")) {
			// The key matches in any case and the value is trimmed: "a?id=3&ResType= 2" gives 2,
			// "restype=x" gives -1.
			if (param.toLowerCase().startsWith("restype=")) {
				try {
					return Integer.parseInt(param.substring("restype=".length()).trim());
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}
}
