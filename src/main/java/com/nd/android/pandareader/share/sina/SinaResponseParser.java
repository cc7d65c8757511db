/*
 * parseUrl runs decodeInto on the raw query and then on the raw fragment, so the fragment wins on
 * a clash. For "cb?a=1#access_token=x&a=2" the Bundle gets a="2" and access_token="x". A malformed
 * address is logged, and the Bundle comes back with whatever was read before the failure.
 */
package com.nd.android.pandareader.share.sina;

import java.net.URI;
import java.net.URLDecoder;

import android.os.Bundle;

import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Reads the parameters an authorization server puts on its redirect address.
 */
public final class SinaResponseParser {

	/**
	 * 解析回调地址：查询串与#后的参数都放入Bundle（后者同名时覆盖前者）
	 */
	public static Bundle parseUrl(String url) {
		Bundle bundle = new Bundle();
		try {
			URI uri = new URI(url);
			decodeInto(bundle, uri.getRawQuery());
			decodeInto(bundle, uri.getRawFragment());
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return bundle;
	}

	private static void decodeInto(Bundle bundle, String params) throws Exception {
		if (params == null) {
			return;
		}
		for (String pair : params.split("&")) {
			int index = pair.indexOf('=');
			// Pieces with no '=' or with an empty name, such as "flag" or "=x", are dropped.
			if (index > 0) {
				bundle.putString(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
						URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
			}
		}
	}
}
