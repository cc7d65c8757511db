/*
 * Builds one plain-text message and sends it with ACTION_SEND, restricted to a single package. No
 * account or token is used.
 */
package com.nd.android.pandareader.share.platform;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares to QQ: hands the text and link to the QQ app (the menu shows QQ only when it is installed).
 */
public final class TencentShare {

	public static void shareToTencent(Activity activity, ShareData data) {
		String text = data.getSummary();
		// An empty summary falls back to the title.
		if (TextUtils.isEmpty(text)) {
			text = data.getTitle();
		}
		// The link is appended only when the text does not already contain it, so summary "read
		// this" with link L gives "read this L".
		if (!TextUtils.isEmpty(data.getTargetUrl()) && (text == null || text.indexOf(data.getTargetUrl()) < 0)) {
			text = text + " " + data.getTargetUrl();
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("com.tencent.mobileqq");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(intent);
		// The waiting view is hidden right after the send intent starts. Nothing here waits for
		// the other app.
		ShareAccountHelper.hideWaiting(activity);
	}
}
