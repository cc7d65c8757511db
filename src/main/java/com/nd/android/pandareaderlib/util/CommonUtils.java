/*
 * Static helpers for lenient number parsing, MD5 hex digests, file-name and suffix checks, a
 * title-mark test, and reading and writing one auto-login session string in the "setting"
 * preferences.
 */
package com.nd.android.pandareaderlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public final class CommonUtils {
	/**
	 * Any parse failure, including null or text like "12a", returns def instead of throwing;
	 * parseLongOrDefault behaves the same way.
	 */
	public static int parseIntOrDefault(String val, int def) {
		try {
			return Integer.parseInt(val);
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseLongOrDefault(String val, long def) {
		try {
			return Long.parseLong(val);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits, or null only if MD5 is unavailable.
	 */
	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			byte[] bts = md.digest();
			String rs = "";
			for (int i = 0; i < bts.length; i++) {
				String tmp = Integer.toHexString(bts[i] & 0xFF);
				// toHexString drops leading zeros, so byte 0x0a gives "a", which is padded to "0a"
				// to keep two digits per byte.
				if (tmp.length() == 1) {
					rs += "0";
				}
				rs += tmp;
			}
			return rs;
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}

	/**
	 * Removes : * ? < > | and then trims, so " a:b?.txt " becomes "ab.txt"; slashes and quotes
	 * stay.
	 */
	public static String sanitizeFileName(String fileName) {
		Pattern pattern = Pattern.compile("[:*?<>|]");
		return pattern.matcher(fileName)
				    .replaceAll("")
				    .trim();
	}

	/**
	 * Only s is lowercased, so matches must already be lowercase: "Book.TXT" matches ".txt" but
	 * not ".TXT". A null s gives false.
	 */
	public static boolean endsWithAnyIgnoreCase(String s, String[] matches) {
		if (s != null) {
			for (String match: matches) {
				if (s.toLowerCase().endsWith(match)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasBookTitleMarks(String s) {
		return s.contains("\u300a") && s.contains("\u300b");
	}

	  private static final String AUTOLOGIN_SESSION_PREF = "AutoLoginSession";

	  /**
	   * Both session methods are synchronized on the class and share one file and key, and commit
	   * writes before returning.
	   */
	  public static synchronized String getAutoLoginSession(Context context)
	  {
	    SharedPreferences prefs = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
	    return prefs.getString(AUTOLOGIN_SESSION_PREF, null);
	  }
	  public static synchronized void saveAutoLoginSession(String autoLoginSession, Context context)
	  {
	    LogUtils.debug();
	    SharedPreferences prefs = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
	    Editor editor = prefs.edit();
	    editor.putString(AUTOLOGIN_SESSION_PREF, autoLoginSession);
	    editor.commit();
	  }

	public static boolean hasTitleMarks(String s) {
		return hasBookTitleMarks(s);
	}
}
