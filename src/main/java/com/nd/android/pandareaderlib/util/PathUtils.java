/*
 * Replaces each of \ : * ? " < > | with '_'; for example "a:b?c" becomes "a_b_c".
 */
package com.nd.android.pandareaderlib.util;

/**
 * File name helpers.
 */
public final class PathUtils {

	/**
	 * The path with each character a file name may not hold replaced by '_'; its separators '/'
	 * stay (the catalog cache gives it whole paths).
	 */
	public static String sanitizeFileName(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll("[\\\\:*?\"<>|]", "_");
	}
}
