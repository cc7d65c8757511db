/*
 * Reads the token, the authorization time and the lifetime as strings from TencentAuthStore.
 */
package com.nd.android.pandareader.share.tencent;

import android.content.Context;
import android.text.TextUtils;

/**
 * Tells whether the stored Tencent weibo authorization is missing or has expired.
 */
public class TencentAccountChecker {

	/**
	 * 没有令牌，或授权时间加有效期已过
	 */
	public static boolean isNotAuthorized(Context context) {
		String token = TencentAuthStore.getValue(context, "ACCESS_TOKEN");
		if (TextUtils.isEmpty(token)) {
			return true;
		}
		try {
			long authorizeTime = Long.parseLong(TencentAuthStore.getValue(context, "AUTHORIZETIME"));
			long expiresIn = Long.parseLong(TencentAuthStore.getValue(context, "EXPIRES_IN"));
			// Both values are in seconds. With authorizeTime 1000 and expiresIn 3600,
			// authorization counts as missing once the current time passes 4600.
			return System.currentTimeMillis() / 1000L > authorizeTime + expiresIn;
		} catch (NumberFormatException e) {
			return true;
		}
	}
}
