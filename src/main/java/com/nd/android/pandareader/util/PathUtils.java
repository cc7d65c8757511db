/*
 * Replaces each of the characters \ / : * ? " < > | with an underscore, so "a:b?" becomes "a_b_".
 */
package com.nd.android.pandareader.util;

/**
 * Names made safe to use as file or folder names.
 */
public final class PathUtils {

	/** The name with each character a file name may not hold replaced by '_'. */
	public static String toSafeName(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}
}
