/*
 * Extracts restype from a book's action link: the link is parsed with NdActionLink and its
 * parameter string is split on "&"; the first restype key, in any case, gives the type, and 5 is
 * the fallback.
 */
package com.nd.android.pandareader.zone;

import android.text.TextUtils;

import com.nd.android.pandareader.zone.ndaction.NdActionLink;

/**
 * Reads values out of the action link a book was opened with.
 */
public final class UrlParser {
	/** The type of an online book when its link gives none. */
	private static final int DEFAULT_TYPE = 5;

	/**
	 * The resource type of the chapters ("restype=" of the link's url); 5 when it gives none.
	 */
	public static int parseChapterType(String ndUrl) {
		if (TextUtils.isEmpty(ndUrl)) {
			return DEFAULT_TYPE;
		}
		NdActionLink action = NdActionLink.parse(ndUrl);
		// When the link does not parse, the raw string itself is scanned as the parameter list.
		String query = action == null ? ndUrl : action.getParameters();
		for (String param : query.split("&")) {
			if (param.toLowerCase().startsWith("restype=")) {
				try {
					// E.g. "restype=3" gives 3, while "restype=abc" falls back to 5.
					return Integer.parseInt(param.substring("restype=".length()).trim());
				} catch (NumberFormatException e) {
					return DEFAULT_TYPE;
				}
			}
		}
		return DEFAULT_TYPE;
	}
}
