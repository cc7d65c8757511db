/*
 * Builds request addresses. The book and ad links go through UrlUtils.buildUrl on AppConfig bases
 * with encoded values, while the magazine links add size and page parameters to a given base
 * through join.
 */
package com.nd.android.pandareader.util;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.UrlUtils;

/**
 * Builds the addresses of magazine pages and images, ads and book pages.
 */
public final class StringUtil {

	private static String join(String baseUrl, String params) {
		// The separator depends on whether a query has begun: "a" gives "a?width=320&height=480",
		// and "a?id=7" gives "a?id=7&width=320&height=480".
		return baseUrl + (baseUrl.indexOf('?') < 0 ? "?" : "&") + params;
	}

	/** The page of a book on the site, with the book's id and name. */
	public static String buildVisitUrl(String bookId, String bookName) {
		// The first parameter is appended with & directly, so bookInfoUrl must already hold a
		// query.
		return UrlUtils.buildUrl(AppConfig.bookInfoUrl + "&bookid=" + UrlUtils.encode(bookId) + "&bookname="
				+ UrlUtils.encode(bookName));
	}

	/** A magazine image scaled for a screen of width by height. */
	public static String buildImageUrl(String baseUrl, int width, int height) {
		// Width and height are ints, so they need no encoding.
		return join(baseUrl, "width=" + width + "&height=" + height);
	}

	/** A magazine chapter laid out for a screen of width by height. */
	public static String buildChapterUrl(String baseUrl, int width, int height) {
		return join(baseUrl, "width=" + width + "&height=" + height);
	}

	/** Page number page of a magazine laid out for a screen of width by height. */
	public static String buildPageUrl(String baseUrl, int page, int width, int height) {
		return join(baseUrl, "page=" + page + "&width=" + width + "&height=" + height);
	}

	/** The ad list newer than version, for the app and platform. */
	public static String buildAdUrl(String version, String appId, String platform) {
		return UrlUtils.buildUrl(AppConfig.URL_AD + "&adver=" + UrlUtils.encode(version) + "&appid="
				+ UrlUtils.encode(appId) + "&platform=" + UrlUtils.encode(platform));
	}
}
