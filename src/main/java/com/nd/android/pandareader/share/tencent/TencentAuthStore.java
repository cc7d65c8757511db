/*
 * Every value is a string in one private preferences file, fetched again on each call. A missing
 * key reads as null. Writes use commit, so they are on disk before the method returns. clear
 * removes every key at once, the client id included.
 */
package com.nd.android.pandareader.share.tencent;

import android.content.Context;

/**
 * Keeps the Tencent weibo authorization (ACCESS_TOKEN, EXPIRES_IN, OPEN_ID, OPEN_KEY, REFRESH_TOKEN,
 * NAME, NICK, CLIENT_ID, AUTHORIZETIME) in SharedPreferences.
 */
public final class TencentAuthStore {
	static final String PREFS_NAME = "tencent_weibo_auth";

	public static void save(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getValue(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
