/*
 * Handles search callbacks from web content. openBookShopUrl builds a store URL, records it on the
 * activity as pendingUrl and opens it in a child browser activity; setTitleText copies text to the
 * activity's title label.
 */
package com.nd.android.pandareader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.thirdpart.SearchCallback;
import com.nd.android.pandareaderlib.util.LogUtils;

final class BrowserThirdPartCallback implements SearchCallback {
	final BaseBrowserActivity activity;
	
	private int lastIndex;
	
	BrowserThirdPartCallback(BaseBrowserActivity activity) {
		this.activity = activity;
		this.lastIndex = -1;
	}
	@Override
	public final void openBookShopUrl(String params) {
		// The URL is AppConfig.H with params appended unchanged, so params must already be in URL
		// form.
		StringBuffer sb = new StringBuffer(AppConfig.H);
		sb.append(params);
		activity.pendingUrl = sb.toString();
		String userId = ReaderUtils.getUserId();
		// User info is added only for a non-empty user id that the URL does not already contain,
		// so it is not appended twice.
		if ((!TextUtils.isEmpty(userId))
				&& (!activity.pendingUrl.contains(userId))) {
			activity.pendingUrl = UrlUtils.appendUserInfo(activity.pendingUrl);
		}
		LogUtils.info(activity.pendingUrl);
		Bundle bd = new Bundle();
		bd.putString("code_visit_url", activity.pendingUrl);
		bd.putBoolean("from_book_shop", true);
		ActivityGroupHelper.startChildActivity(activity,
				ShowInfoBrowserActivity.class, bd,
				Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	}

	@Override
	public final void setTitleText(String text) {
		if (activity.titleLabel != null) {
			activity.titleLabel.setText(text);
		}
	}
}
