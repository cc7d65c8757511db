/*
 * Each instance wraps one private preferences file, chosen by name. saveSession takes a Bundle of
 * authorization parameters, either parsed from a redirect address or passed in through
 * handleActivityResult. isSessionValid and getToken read those values back, and clear empties the
 * file.
 */
package com.nd.android.pandareader.share.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The token of one weibo account (Sina or Sohu), kept in its own SharedPreferences file.
 */
public final class SinaAuthHelper {
	public static final String KEY_TOKEN = "access_token";
	public static final String KEY_EXPIRES_IN = "expires_in";
	public static final String KEY_EXPIRES_TIME = "expires_time";
	public static final String KEY_UID = "uid";
	public static final String KEY_USER_NAME = "user_name";

	private final SharedPreferences prefs;

	public SinaAuthHelper(Context context, String prefsName) {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * 有令牌且未过期
	 */
	public boolean isSessionValid() {
		long expiresTime = prefs.getLong(KEY_EXPIRES_TIME, 0L);
		// An expiry time of 0 means no lifetime was given, so any non-empty token counts as valid.
		return !TextUtils.isEmpty(getToken()) && (expiresTime == 0L || System.currentTimeMillis() < expiresTime);
	}

	public String getToken() {
		return prefs.getString(KEY_TOKEN, null);
	}

	/**
	 * 保存授权结果（回调地址或客户端授权返回的参数）
	 */
	public void saveSession(Bundle values) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_TOKEN, values.getString(KEY_TOKEN));
		String expiresIn = values.getString(KEY_EXPIRES_IN);
		long expiresTime = 0L;
		if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
			// expires_in is in seconds and is stored as an absolute time in milliseconds: "7200"
			// saved at time t becomes t + 7,200,000. A missing or non-digit value such as "-1"
			// stores 0.
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
		editor.putLong(KEY_EXPIRES_TIME, expiresTime);
		editor.putString(KEY_UID, values.getString(KEY_UID));
		// The user name is written only when it is present, so a later result without one keeps
		// the name stored before.
		if (values.containsKey(KEY_USER_NAME)) {
			editor.putString(KEY_USER_NAME, values.getString(KEY_USER_NAME));
		}
		editor.commit();
	}

	public String getUserName() {
		return prefs.getString(KEY_USER_NAME, "");
	}

	public void clear() {
		prefs.edit().clear().commit();
	}

	/**
	 * 客户端授权（另一应用）返回时，结果在 data 的附加参数中
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result that carries a non-empty token replaces the session; a
		// cancelled or empty result leaves the stored one unchanged.
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
				&& !TextUtils.isEmpty(data.getStringExtra(KEY_TOKEN))) {
			saveSession(data.getExtras());
		}
	}
}
