/*
 * Everything a Tencent weibo share needs goes through these static methods. shareToTencent checks
 * the stored authorization with TencentAccountChecker. When it is valid, the share editor opens on
 * the "tengxun" channel. Otherwise authorizeTencent shows a ShareAuthDialog, and its listener
 * picks up the same share once authorization succeeds. fetchTencentInfo posts the text together
 * with the stored client id, token and open id, and logoutTencent wipes that store.
 */
package com.nd.android.pandareader.share.platform;

import java.net.URLEncoder;

import android.app.Activity;
import android.os.Bundle;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.share.ShareAuthDialog;
import com.nd.android.pandareader.share.ShareChannel;
import com.nd.android.pandareader.share.ShareSetActivity;
import com.nd.android.pandareader.share.tencent.TencentAccount;
import com.nd.android.pandareader.share.tencent.TencentAccountChecker;
import com.nd.android.pandareader.share.tencent.TencentAuthStore;
import com.nd.android.pandareader.share.tencent.TencentLoginHelper;
import com.nd.android.pandareader_ssj.R;

/**
 * Shares to Tencent weibo: the authorization page redirects to store.example with the token, which
 * ShareAuthDialog stores in TencentAuthStore; the text is posted with it.
 */
public final class TencentShareManager {
	/**
	 * response_type=token uses the OAuth 2.0 implicit grant: the access token comes back on the
	 * redirect itself, so no code has to be exchanged afterwards.
	 */
	static final String AUTHORIZE_URL = "http://t.example/cgi-bin/oauth2/authorize?client_id=YOUR_TENCENT_CLIENT_ID"
			+ "&response_type=token&redirect_uri=http://store.example/";
	static final String ADD_URL = "http://t.example/api/t/add";

	public static TencentAccountChecker initTencent(Activity activity) {
		return new TencentAccountChecker();
	}

	public static void shareToTencent(Activity activity, ShareData data) {
		// This is also true when the stored token has expired or its times cannot be parsed, so an
		// old login leads back to authorization, not to the editor.
		if (TencentAccountChecker.isNotAuthorized(activity)) {
			authorizeTencent(activity, data);
		} else {
			ShareAccountHelper.openEditor(activity, data, "tengxun");
		}
	}

	public static void authorizeTencent(final Activity activity, final ShareData data) {
		// TencentLoginHelper.show dismisses any login dialog still open from an earlier call
		// before it shows this one.
		TencentLoginHelper.show(activity, new ShareAuthDialog(activity, AUTHORIZE_URL, new AuthListener() {
			public void onComplete(Bundle values) {
			}

			public void onTencentComplete(String name, TencentAccount account) {
				// Every outcome hides the waiting indicator first, so no path leaves it showing.
				ShareAccountHelper.hideWaiting(activity);
				// On the share settings screen, success only marks the account as bound. Elsewhere
				// it resumes the share that started it, and with null data nothing more happens.
				if (activity instanceof ShareSetActivity) {
					((ShareSetActivity) activity).showTencentBound();
				} else if (data != null) {
					ShareAccountHelper.openEditor(activity, data, "tengxun");
				}
			}

			public void onCancel() {
				ShareAccountHelper.hideWaiting(activity);
			}

			public void onAuthError(AuthRedirectError error) {
				ShareAccountHelper.hideWaiting(activity);
				// A redirect error shows the server's own message, while a WebView failure below
				// shows the generic network failure text.
				ToastUtil.show(error.getMessage());
			}

			public void onWebViewError(AuthError error) {
				ShareAccountHelper.hideWaiting(activity);
				ToastUtil.show(R.string.common_message_netConnectFail);
			}
		}, ShareChannel.tencent));
	}

	public static void logoutTencent(Activity activity) {
		// Removing every stored value makes isNotAuthorized true, so the next shareToTencent
		// starts authorization again.
		TencentAuthStore.clear(activity);
	}

	/**
	 * 带上账号信息发送微博
	 */
	public static void fetchTencentInfo(Activity activity, String content) {
		try {
			// Each value is URL-encoded, so an & or = inside a token cannot split the form body. A
			// key missing from the store goes through String.valueOf and is sent as the text
			// "null".
			ShareAccountHelper.post(ADD_URL, "oauth_consumer_key="
					+ URLEncoder.encode(String.valueOf(TencentAuthStore.getValue(activity, "CLIENT_ID")), "UTF-8")
					+ "&access_token="
					+ URLEncoder.encode(String.valueOf(TencentAuthStore.getValue(activity, "ACCESS_TOKEN")), "UTF-8")
					+ "&openid="
					+ URLEncoder.encode(String.valueOf(TencentAuthStore.getValue(activity, "OPEN_ID")), "UTF-8")
					+ "&format=json&content=" + URLEncoder.encode(content, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
		}
	}
}
