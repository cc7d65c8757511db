/*
 * Two string helpers and an alias: escape doubles each single quote and unescape turns each pair
 * back into one, so unescape(escape(s)) returns s for any non-null s.
 */
package com.nd.android.pandareader.common.db;

/**
 * Quoting of text put between single quotes in SQL: a quote is doubled on the way in and
 * halved on the way out.
 */
public final class SqlUtils {

	/** The text with each ' doubled; "" for null. */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		// For example, it's becomes it''s.
		return text.replace("'", "''");
	}

	public static String escapeSql(String text) {
		return escape(text);
	}

	/** Undoes escape; "" for null. */
	public static String unescape(String text) {
		if (text == null) {
			return "";
		}
		// Pairs are replaced from left to right, so it''s becomes it's and a run of four quotes
		// becomes two.
		return text.replace("''", "'");
	}
}
