/*
 * shareToSina opens the editor when the stored session is valid. Otherwise authorizeSina shows
 * ShareAuthDialog, whose AuthListener saves the session from the redirect values and then
 * continues to the editor or the settings screen. postStatus sends the stored token and the text
 * as a URL-encoded form through ShareAccountHelper.post.
 */
package com.nd.android.pandareader.share.platform;

import java.net.URLEncoder;

import android.app.Activity;
import android.os.Bundle;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.share.ShareAuthDialog;
import com.nd.android.pandareader.share.ShareChannel;
import com.nd.android.pandareader.share.ShareSetActivity;
import com.nd.android.pandareader.share.sina.SinaAuthHelper;
import com.nd.android.pandareader.share.tencent.TencentAccount;
import com.nd.android.pandareader_ssj.R;

/**
 * Shares to Sina weibo: signs in through the authorization page (redirecting to portal.example) and
 * posts the text with the stored token.
 */
public final class SinaShareManager {
	static final String AUTHORIZE_URL = "http://weibo.example/oauth2/authorize?client_id=YOUR_SINA_APP_KEY"
			+ "&response_type=token&display=mobile&redirect_uri=http://portal.example";
	static final String UPDATE_URL = "http://weibo.example/2/statuses/update.json";

	/** 当前授权（客户端授权返回时由 onActivityResult 交给它） */
	public static SinaAuthHelper sinaAuthorizer;

	public static void reset() {
		sinaAuthorizer = null;
	}

	/**
	 * 已授权时打开编辑页，否则先授权
	 */
	public static void shareToSina(Activity activity, ShareData data) {
		if (ShareAccountHelper.getSinaAuth(activity).isSessionValid()) {
			ShareAccountHelper.openEditor(activity, data, "sina");
		} else {
			authorizeSina(activity, data);
		}
	}

	/**
	 * 显示授权页；data 不为空时授权后接着分享
	 */
	public static void authorizeSina(final Activity activity, final ShareData data) {
		// Set before the dialog shows, so the dialog callback and onActivityResult use the same
		// helper object.
		sinaAuthorizer = ShareAccountHelper.getSinaAuth(activity);
		new ShareAuthDialog(activity, AUTHORIZE_URL, new AuthListener() {
			public void onComplete(Bundle values) {
				sinaAuthorizer.saveSession(values);
				// The session is saved and the waiting view hidden before any screen change.
				ShareAccountHelper.hideWaiting(activity);
				// On the settings screen the account is shown as bound. Elsewhere the share
				// continues only when data was given, so authorizeSina(activity, null) only signs
				// in.
				if (activity instanceof ShareSetActivity) {
					((ShareSetActivity) activity).showSinaBound();
					((ShareSetActivity) activity).requestSinaRefresh();
				} else if (data != null) {
					ShareAccountHelper.openEditor(activity, data, "sina");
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
		}, ShareChannel.sina).show();
	}

	/**
	 * 发送微博
	 */
	public static void postStatus(Activity activity, String status) {
		try {
			// Token and status must not be null: URLEncoder.encode throws on null, and only the
			// encoding exception is caught. A status of "a b&c" is sent as "a+b%26c", so & and =
			// in the text cannot split the form.
			ShareAccountHelper.post(UPDATE_URL, "access_token="
					+ URLEncoder.encode(ShareAccountHelper.getSinaAuth(activity).getToken(), "UTF-8") + "&status="
					+ URLEncoder.encode(status, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
		}
	}
}
