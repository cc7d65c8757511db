/*
 * String helpers for emptiness, lenient int parsing, suffix matching and readable file sizes.
 */
package com.nd.android.pandareaderlib.util;

public final class StringUtils {

	public static final boolean isEmpty(String str) {
		return ((str == null) || (str.equals("")));
	}


	/**
	 * Keeps at most two decimals for values under 100 and drops the decimals otherwise, or when
	 * they are ".0": 1.5 stays "1.5", 2.0 becomes "2", 512.25 becomes "512".
	 */
	private static String formatDecimal(double f) {
		String str = String.valueOf(f);
		int index = str.indexOf('.');
		if (index != -1) {
			if (index == 0) {
				str = "0" + str;
			}
			if (!str.endsWith(".0") && index < 3) {
				if(str.length() >= index + 3)
					str = str.substring(0, index + 3);
			}
			else
				str = str.substring(0, index);// 抛弃小数部分
		}
		return str;
	}

	/**
	 * Each unit divides the whole count of the unit below: 1536 gives "1.5KB", while MB and GB
	 * ignore the bytes left below a whole KB.
	 */
	public static String formatFileSize(long len) {
		if (len < 1024) {
			return String.valueOf(len) + "B";
		} else {
			long kb = len / 1024;
			if (kb < 1024) {
				return formatDecimal(len / 1024.0f) + "KB";
			} else {
				long mb = kb / 1024;
				if (mb < 1024) {
					return formatDecimal(kb / 1024.0f) + "MB";
				} else {
					return formatDecimal(mb / 1024.0f) + "GB";
				}
			}
		}
	}

	public static int parseIntSafe(String str) {
		try {
			return str != null ? Integer.parseInt(str) : 0;
		} catch (Exception ex) {
			return 0;
		}
	}

	public static boolean endsWithAny(String s, String[] matches) {
		for (String match: matches) {
			if (s.endsWith(match)) {
				return true;
			}
		}
		return false;
	}
 }
