/*
 * Wraps URLEncoder.encode so that null gives null, and an unsupported charset gives the text back
 * instead of throwing.
 */
package com.nd.android.pandareaderlib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding of text in a given charset.
 */
public final class StringEncoder {

	/** The text URL-encoded in the charset; the text unchanged when the charset is unknown. */
	public static String encode(String text, String charset) {
		if (text == null) {
			return null;
		}
		try {
			// Example: "a b&c" in UTF-8 gives "a+b%26c".
			return URLEncoder.encode(text, charset);
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
