/*
 * String helpers for request URLs. buildUrl and its many aliases append clientParams through join,
 * which picks '?' or '&' depending on whether the URL already has a query; the user and session
 * helpers use the same join, and appendParam applies the same rule to a StringBuffer. The
 * remaining methods are conversions: UTF-8 form encoding and decoding, a lighter encodeUrl that
 * keeps the URL's structure, entity and whitespace cleanup, a swap to the backup host, and name
 * extraction for files.
 */
package com.nd.android.pandareader.common;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.util.ReaderUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Builds the URLs the app sends to its servers: each request carries the client's parameters
 * (product, version, channel, system version, device key, resolution and session), which the
 * build methods append to the address they are given.
 */
public final class UrlUtils {

	private static final String CHARSET = "UTF-8";

	/** The client parameters, starting with '&'. */
	private static String clientParams() {
		// The values are read fresh on every call, so a changed session id shows up in the next
		// URL; null values encode as empty.
		StringBuilder sb = new StringBuilder();
		sb.append("&pid=1");
		sb.append("&ver=").append(encode(ApplicationInit.appVersion));
		sb.append("&chl=").append(encode(ApplicationInit.channel));
		sb.append("&sysver=").append(encode(ApplicationInit.sysVersion));
		sb.append("&mobilekey=").append(encode(ApplicationInit.mobileKey));
		sb.append("&resolution=").append(encode(ApplicationInit.resolution));
		sb.append("&sessionid=").append(encode(ReaderUtils.getSessionId()));
		return sb.toString();
	}

	/** Joins the parameters (starting with '&') to the URL with '?' or '&' as it needs. */
	private static String join(String url, String params) {
		if (url == null) {
			return null;
		}
		// params.substring(1) drops the leading '&'. For example, "a" gives "a?pid=1…", "a?" gives
		// "a?pid=1…", and "a?x=1" gives "a?x=1&pid=1…".
		if (url.indexOf('?') < 0) {
			return url + "?" + params.substring(1);
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + params.substring(1);
		}
		return url + params;
	}

	/** The URL with the client parameters appended. */
	public static String buildUrl(String url) {
		return join(url, clientParams());
	}

	public static String buildUrl(Context context, String url) {
		return buildUrl(url);
	}

	public static String buildVisitUrl(Context context, String url) {
		return buildUrl(url);
	}

	public static String buildRequestUrl(String url) {
		return buildUrl(url);
	}

	public static String appendParams(String url) {
		return buildUrl(url);
	}

	public static String appendCommonParams(String url) {
		return buildUrl(url);
	}

	public static String appendUrlParams(String url) {
		return buildUrl(url);
	}

	/** The URL with the user's id and session appended. */
	public static String appendUserInfo(String url) {
		// Goes through join, so the same '?' or '&' rule applies; a session id is appended even if
		// the URL already holds one.
		return join(url, "&userid=" + encode(ReaderUtils.getUserId()) + "&sessionid="
				+ encode(ReaderUtils.getSessionId()));
	}

	/** Adds the user's id and session to a web URL; other URLs stay as they are. */
	public static String appendUserParams(String url) {
		// null and anything not starting with http, such as a local path, come back unchanged;
		// https also matches the prefix.
		if (url == null || !url.startsWith("http")) {
			return url;
		}
		return appendUserInfo(url);
	}

	public static String completeUrl(String url) {
		return buildUrl(url);
	}

	public static String toClientUrl(String url) {
		return buildUrl(url);
	}

	public static String resolveUrl(String url) {
		return buildUrl(url);
	}

	public static String processUrl(String url) {
		return appendUserParams(url);
	}

	public static String processUrl(Context context, String url) {
		// The URL is cleaned first, so the parameters are joined to a real '&'-separated query
		// rather than one still holding &amp;.
		return appendUserParams(normalizeUrl(url));
	}

	public static String formatUrl(String url) {
		return buildUrl(normalizeUrl(url));
	}

	/** The URL with the session id appended. */
	public static String appendSessionId(String url) {
		return join(url, "&sessionid=" + encode(ReaderUtils.getSessionId()));
	}

	/** Appends name=value (the values joined by ',') to the query in sb. */
	public static void appendParam(StringBuffer sb, String name, String[] values) {
		// Follows the same joining rule as join, but on a buffer. With null values the result ends
		// in name= with nothing after it. The joined values are encoded, so ["a","b"] gives
		// name=a%2Cb.
		if (sb.indexOf("?") < 0) {
			sb.append('?');
		} else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
			sb.append('&');
		}
		sb.append(name).append('=');
		if (values != null) {
			sb.append(encode(TextUtils.join(",", values)));
		}
	}

	/** The same URL on the backup host instead of the service host. */
	public static String getBackupUrl(String url) {
		// Only a URL that begins with the service prefix is rewritten, and the rest of it is kept;
		// for example, serviceUrl + "x?y" becomes backupUrl + "x?y".
		if (url != null && url.startsWith(ApplicationInit.serviceUrl)) {
			return ApplicationInit.backupUrl + url.substring(ApplicationInit.serviceUrl.length());
		}
		return url;
	}

	/** A trimmed text, "" for null. */
	public static String normalize(String text) {
		return text == null ? "" : text.trim();
	}

	/** A trimmed URL with its HTML entities (&amp;amp;) undone. */
	public static String normalizeUrl(String url) {
		if (url == null) {
			return null;
		}
		// Only &amp; is undone; other entities stay as they are.
		return url.trim().replace("&amp;", "&");
	}

	/** The URL as it can be requested: normalized, its raw spaces and non-ASCII encoded. */
	public static String toRealUrl(String url) {
		return encodeUrl(normalizeUrl(url));
	}

	/** A script parameter made safe to put between single quotes. */
	public static String formatParam(String param) {
		if (param == null) {
			return "";
		}
		String p = param;
		// Strips one pair of matching outer quotes, then escapes backslashes before quotes so the
		// backslashes it adds are not doubled; for example, 'it's' becomes it\'s.
		if (p.length() > 1 && (p.charAt(0) == '\'' || p.charAt(0) == '"') && p.charAt(p.length() - 1) == p.charAt(0)) {
			p = p.substring(1, p.length() - 1);
		}
		return p.replace("\\", "\\\\").replace("'", "\\'");
	}

	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			// URLEncoder does form encoding, so a space becomes '+', not %20.
			return URLEncoder.encode(text, CHARSET);
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/** Encodes the characters a URL may not hold raw (spaces, non-ASCII), leaving its structure. */
	public static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Only spaces and characters above 127 change; reserved characters such as ?, & and /
			// pass through, so the URL keeps its structure.
			if (c == ' ') {
				sb.append("%20");
			} else if (c > 127) {
				// Each such character is UTF-8 encoded on its own; for example, 'é' becomes
				// %C3%A9.
				sb.append(encode(String.valueOf(c)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String decode(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Any failure, such as a malformed % escape, returns the input unchanged; a '+'
			// decodes to a space.
			return URLDecoder.decode(text, CHARSET);
		} catch (Exception e) {
			return text;
		}
	}

	/** The last part of a path or URL, without its query and extension. */
	public static String extractName(String path) {
		if (path == null) {
			return null;
		}
		String name = path;
		// The query is cut off first so that a '/' or '.' inside it is not taken for part of the
		// path; for example, "dir/book.txt?x=1" gives "book".
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		// Both kinds of slash count; with neither present, lastIndexOf gives -1 and the whole
		// string is kept.
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot, such as ".cfg", whole.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** A file name made from a URL: the characters a file name may not hold become '_'. */
	public static String toFileName(String url) {
		if (url == null) {
			return null;
		}
		// Each of \ / : * ? " < > | & = becomes '_', so "a/b?c=d" becomes "a_b_c_d".
		return url.replaceAll("[\\\\/:*?\"<>|&=]", "_");
	}
}
