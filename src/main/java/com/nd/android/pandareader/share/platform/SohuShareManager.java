/*
 * shareToSohu opens the editor with source "souhu" when the stored session is valid, and otherwise
 * shows ShareAuthDialog. The dialog's callback saves the redirect values through a fresh helper
 * over SOHU_PREFS. postStatus posts the stored token with the text, and logout clears the stored
 * account.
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
import com.nd.android.pandareader_ssj.R;

/**
 * Shares to Sohu weibo: the portal signs in and redirects to its SohuRedirect page with the token;
 * the text is posted with the stored token.
 */
public final class SohuShareManager {
	static final String AUTHORIZE_URL = "http://portal.example/MobileSohuTwitter/SohuLogin.aspx";
	static final String UPDATE_URL = "http://sohu.example/statuses/update.json";

	public static void shareToSohu(Activity activity, ShareData data) {
		if (ShareAccountHelper.getSohuAuth(activity).isSessionValid()) {
			ShareAccountHelper.openEditor(activity, data, "souhu");
		} else {
			authorizeSohu(activity, data);
		}
	}

	public static void authorizeSohu(final Activity activity, final ShareData data) {
		// No helper is kept in a static field here. Each callback builds its own from
		// ShareAccountHelper.
		new ShareAuthDialog(activity, AUTHORIZE_URL, new AuthListener() {
			public void onComplete(Bundle values) {
				ShareAccountHelper.getSohuAuth(activity).saveSession(values);
				ShareAccountHelper.hideWaiting(activity);
				if (activity instanceof ShareSetActivity) {
					((ShareSetActivity) activity).showSohuBound();
					((ShareSetActivity) activity).requestTencentRefresh();
				} else if (data != null) {
					// Elsewhere, the share continues only when data was given, so
					// authorizeSohu(activity, null) only signs in.
					ShareAccountHelper.openEditor(activity, data, "souhu");
				}
			}

			public void onTencentComplete(String name, TencentAccount account) {
			}

			public void onCancel() {
				ShareAccountHelper.hideWaiting(activity);
			}

			public void onAuthError(AuthRedirectError error) {
				ShareAccountHelper.hideWaiting(activity);
				ToastUtil.show(error.getMessage());
			}

			public void onWebViewError(AuthError error) {
				ShareAccountHelper.hideWaiting(activity);
				ToastUtil.show(R.string.common_message_netConnectFail);
			}
		}, ShareChannel.souhu).show();
	}

	public static void logout(Activity activity) {
		// Clears the stored account, so the next shareToSohu finds no valid session and asks for
		// sign-in again.
		ShareAccountHelper.getSohuAuth(activity).clear();
	}

	public static void postStatus(Activity activity, String status) {
		try {
			// Token and status must not be null, because URLEncoder.encode throws on null and only
			// the encoding exception is caught.
			ShareAccountHelper.post(UPDATE_URL, "access_token="
					+ URLEncoder.encode(ShareAccountHelper.getSohuAuth(activity).getToken(), "UTF-8") + "&status="
					+ URLEncoder.encode(status, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
		}
	}
}
