/*
 * Only a page action: it overrides the WebView step alone. Run without a WebView, the base chain
 * returns 0 and nothing opens.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.nd.android.pandareader.bookshelf.usergrade.SmsDetailActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.netprotocol.NdMessageData;

/**
 * Opens the conversation with a user of the store: the link's query gives the user's id
 * ("userid") and nickname ("nickname"), "avatar_url" the picture. Needs a login.
 */
public class ReaduserMessageNdAction extends NdAction {

	@Override
	protected final int handleAction(WebView webView, NdActionLink action, ActionHandler handler) {
		// The base page step only returns 0; its value is ignored here.
		super.handleAction(webView, action, handler);
		Activity activity = getActivity();
		// Without an activity, or when checkLogin reports no login, nothing opens; the result is 0
		// either way.
		if (activity == null || !NdActionHelper.checkLogin(activity)) {
			return 0;
		}
		NdMessageData.Entry entry = new NdMessageData.Entry();
		entry.sendId = SessionManager.getUserId();
		entry.sendNickName = SessionManager.getLoginName();
		entry.recId = action.getParam("userid");
		entry.recNickName = action.getParam("nickname");
		entry.recHeadImg = action.getParam("avatar_url");

		Intent intent = new Intent(activity, SmsDetailActivity.class);
		// The sender's id and name go in as separate extras next to the whole entry; the
		// receiver's id, nickname and picture travel only inside the entry.
		intent.putExtra("user_id", entry.sendId);
		intent.putExtra("nickname", entry.sendNickName);
		intent.putExtra("detail", entry);
		activity.startActivity(intent);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "readusermessage";
	}
}
